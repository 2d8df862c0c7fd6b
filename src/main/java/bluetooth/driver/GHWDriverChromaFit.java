package bluetooth.driver;

import android.content.Context;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.R;

@BluetoothDeviceInfo(hardwareIds = {"SBS Chroma.*", "ChromaFit.*"}, requiredServicesIds = 2800)
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@DeviceRepresentation(iconId = R.drawable.ic_device_beat_sbs_sftp, name = "Chroma Fit", titleId = R.string.device_chroma_fit)
public class GHWDriverChromaFit extends GHWDriverBeatSmart {

    public GHWDriverChromaFit(Context context, String address) {
        super(context, address);
    }
}

package bluetooth.driver;

import android.content.Context;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.R;

/**
 * BM15 body composition scales: they only advertise their readings, which ScalesBroadcastActivity receives through the
 * WBY service.
 */
@BluetoothDeviceInfo(hardwareIds = {"bm15"}, requiredServicesIds = {})
@DeviceProfileId("876155BF-D3F0-4264-9FFF-2BA3EE49A58D")
@DeviceRepresentation(iconId = R.drawable.ic_device_nutrition_scales_cassetto, name = "Body composition scales", titleId = R.string.device_broadcast_scales)
public class GHWDriverBroadcastScales extends GHWBluetoothDriver {

    public GHWDriverBroadcastScales(Context context, String address) {
        super(context, address);
    }
}

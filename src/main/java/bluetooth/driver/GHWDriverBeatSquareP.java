/*
 * Declares a device variant with no behaviour of its own; everything comes from GHWDriverBeatSQRD,
 * and the annotations supply only its name patterns, required services and display resources.
 */
package bluetooth.driver;

import android.content.Context;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.R;

@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@BluetoothDeviceInfo(hardwareIds = {"Square P*", "T17F"}, requiredServicesIds = {0x55FF, 0x6002, 0x180F})
@DeviceRepresentation(name = "Square P", titleId = R.string.device_beat_squarep_name, iconId = R.drawable.ic_device_beat_squarek_cassetto)
public class GHWDriverBeatSquareP extends GHWDriverBeatSQRD {

    public GHWDriverBeatSquareP(Context context, String address) {
        super(context, address);
    }
}

/*
 * Declares a device variant whose behaviour is all inherited from GHWDriverBeatProBase; the class
 * adds only its name pattern, required service 0xFEE7 and display resources through annotations.
 */
package bluetooth.driver;

import android.content.Context;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beatpro.GHWDriverBeatProBase;

import it.brilavik.golife.R;

@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@BluetoothDeviceInfo(hardwareIds = {"SBSFTPRO.*"}, requiredServicesIds = 0xFEE7)
@DeviceRepresentation(iconId = R.drawable.ic_device_beat_elite_cassetto, name = "Fitness Tracker Pro", titleId = R.string.device_fitness_tracker_pro)
public class GHWDriverBeatPro extends GHWDriverBeatProBase {

    public GHWDriverBeatPro(Context context, String address) {
        super(context, address);
    }
}

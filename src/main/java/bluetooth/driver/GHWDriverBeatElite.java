/*
 * Driver for a fitness tracker model. Its annotations give the device profile id, the required
 * service and hardware ids used to match the device, and its title and icon. All of its behaviour
 * comes from GHWDriverBeatProBase.
 */
package bluetooth.driver;

import android.content.Context;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beatpro.GHWDriverBeatProBase;

import it.brilavik.golife.R;

@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@BluetoothDeviceInfo(requiredServicesIds = 65255, hardwareIds = "SBSEFTH")
@DeviceRepresentation(titleId = R.string.device_fitness_tracker_elite, iconId = R.drawable.ic_device_beat_elite_cassetto, name = "Fitness Tracker Pro")
public class GHWDriverBeatElite extends GHWDriverBeatProBase {

    public GHWDriverBeatElite(Context context, String address) {
        super(context, address);
    }
}

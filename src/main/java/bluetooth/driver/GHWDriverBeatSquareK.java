/*
 * Registers a model matched by two hardware-id name patterns and three required service ids. All
 * behaviour comes from GHWDriverBeatSQRD; only the annotations set its match rules, icon and
 * titles.
 */
package bluetooth.driver;

import android.content.Context;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.R;

@BluetoothDeviceInfo(
        hardwareIds = {"Beatsquare*", "One Track*"},
        requiredServicesIds = {22015, 24578, 6159}
)


@DeviceRepresentation(
        iconId = R.drawable.ic_device_beat_squarek_cassetto,
        name = "One Track",
        titleId = R.string.device_beat_squarek_name
)
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
public class GHWDriverBeatSquareK extends GHWDriverBeatSQRD{
    public GHWDriverBeatSquareK(Context context, String hwId) {
        super(context, hwId);
    }
}

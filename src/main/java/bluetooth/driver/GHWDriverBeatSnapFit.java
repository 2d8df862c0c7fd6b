/*
 * Driver for a model that requires service id 65255. It reuses GHWDriverBeatLux and replaces only
 * how the serial number is read and how a device id is generated.
 */
package bluetooth.driver;

import android.content.Context;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beatpro.DeviceInformation;
import bluetooth.driver.beatpro.Operation;

import it.brilavik.golife.R;

import rx.Single;

import timber.log.Timber;

@BluetoothDeviceInfo(
        hardwareIds = {"SBSSNAP"},
        requiredServicesIds = 65255
)
@DeviceRepresentation(
        iconId = R.drawable.ic_device_beat_snap_fit_cassetto,
        name = "Fitness Tracker Snap",
        titleId = R.string.device_fitness_tracker_snap
)
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
public class GHWDriverBeatSnapFit extends GHWDriverBeatLux {

    private static final String TAG = "GHWDriverBeatSnapFit";

    public GHWDriverBeatSnapFit(Context context, String hwid) {
        super(context, hwid);
    }

    // overrides

    @Override
    protected Single<DeviceInformation> commandGetDeviceSerialNumber(DeviceInformation deviceInfo) {
        Timber.i("commandGetDeviceSerialNumber");

        // Builds a 10-byte ASCII serial: '1' in bytes 0-3, reply bytes 0-3 in bytes 4-7, and '0'
        // in bytes 8-9. A reply starting with ABCD gives 1111ABCD00.
        return performConfigRequest(Operation.kOperationGetSetSerial, data -> {
            byte[] serial = new byte[10];
            for (int i = 0; i < 10; ++i) {
                serial[i] = '0';
                if (i > 3 && i < 8)
                    serial[i] = data[i - 4];
                else if (i < 4)
                    serial[i] = '1';
            }

            return deviceInfo.setDeviceSerialNumber(serial);
        });
    }

    @Override
    protected String generateDeviceId() {
        // The random value, 0 to 9998, is multiplied by 100 and zero-padded to six digits after
        // 1111. So 42 gives 1111004200, and the last two digits are always 00.
        int id = (int)(Math.random() * 9999.0) * 100;
        return String.format("1111%06d",  id);
    }


}

/*
 * Driver for a fitness tracker without heart rate. It inherits its behaviour from
 * GHWDriverBeatIWearable and changes only a few hooks: hasHeartRate reports false, and the sync
 * transformer passes the builder on unchanged.
 */
package bluetooth.driver;

import android.content.Context;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beat.SyncData;

import it.brilavik.golife.R;
import it.brilavik.golife.workoutnew.WorkoutBeatSmartDescriptor;

import java.util.List;

import rx.Single;

/**
 * Matched by the single hardware id below, and requires service id 2800.
 */
@BluetoothDeviceInfo(
        hardwareIds = "SBSFT1",
        requiredServicesIds = 2800
)
@DeviceRepresentation(
        iconId = R.drawable.ic_device_beat_no_hr_cassetto,
        name = "Fitness Tracker",
        titleId = R.string.device_fitness_tracker
)
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
public class GHWDriverBeatSleep extends GHWDriverBeatIWearable {

    public GHWDriverBeatSleep(Context context, String address) {
        super(context, address);
    }

    @Override
    protected boolean hasHeartRate() {
        return false;
    }

    @Override
    protected Single.Transformer<SyncData.Builder, SyncData.Builder> getSyncTransformer(boolean rangeIsDays) {
        // Identity transformer: the SyncData builder flows through without any extra sync
        // commands.
        return single -> single;
    }

    @Override
    public Single<Boolean> commandSetDoNotDisturbAlarm(Boolean startTime, int startHour, int startMin, int endHour, int endMin) {
        return null;
    }

    @Override
    public Single<Boolean> commandSetSportShortcut(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> shortcuts) {
        return null;
    }
}

/*
 * Adapts the shared base driver to a device that takes text payloads sent through
 * performConfigRequest. Commands are overridden one by one. Device information is gathered by
 * three sequential requests that fill one object. Saving settings writes time, step goal,
 * anti-lost and two alarm slots in order, and pairing binds, activates, sets the time and
 * vibrates. The syncing flag is answered locally without any request.
 */
package bluetooth.driver;

import android.content.Context;
import android.util.Pair;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beat.DeviceTime;
import bluetooth.driver.beatpro.DeviceInformation;
import bluetooth.driver.beatpro.GHWDriverBeatProBase;
import bluetooth.driver.beatpro.Operation;

import it.brilavik.golife.R;

import java.util.List;
import java.util.Locale;

import org.joda.time.LocalTime;

import rx.Single;

/**
 * Beat Style: Beat Pro protocol with numeric command codes.
 */
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@BluetoothDeviceInfo(hardwareIds = {"SBSSTYLE.*", "Beat Style.*"}, requiredServicesIds = 0xFEE7)
@DeviceRepresentation(iconId = R.drawable.ic_device_beat_lux_cassetto, name = "Beat Style", titleId = R.string.device_beat_style)
public class GHWDriverBeatStyle extends GHWDriverBeatProBase {

    public GHWDriverBeatStyle(Context context, String address) {
        super(context, address);
    }

    @Override
    public Single<DeviceInformation> commandGetDeviceInformation() {
        // One DeviceInformation object is shared by the three requests; each answer goes to one of
        // its setters, one request after another.
        DeviceInformation info = new DeviceInformation();
        return performConfigRequest(Operation.kStyleOperationGetVersion, info::setFirmwareVersion)
                .flatMap(i -> performConfigRequest(Operation.kStyleOperationGetBattery, info::setBatteryStatus))
                .flatMap(i -> performConfigRequest(Operation.kStyleOperationGetSerialNumber, info::setDeviceSerialNumber));
    }

    @Override
    public Single<Boolean> commandReboot() {
        return performConfigRequest(Operation.kStyleOperationReset, b -> true);
    }

    @Override
    protected Single<Boolean> commandSetTime(DeviceTime time) {
        // Fourteen digits, year through second, each field zero-padded; for example, hour 9
        // becomes 09.
        String payload = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", time.year, time.month, time.day, time.hour, time.minute, time.second);
        return performConfigRequest(Operation.kStyleOperationSetTime, payload, b -> true);
    }

    @Override
    public Single<Boolean> commandSetAntilost(boolean enabled) {
        return performConfigRequest(Operation.kStyleOperationSetAntilost, enabled ? "1" : "0", b -> true);
    }

    @Override
    public Single<Boolean> commandVibrate() {
        return performConfigRequest(Operation.kStyleOperationVibrate, b -> true);
    }

    @Override
    public Single<Boolean> commandSetStepsGoal(int steps) {
        return performConfigRequest(Operation.kStyleOperationSetStepsGoal, String.valueOf(steps), b -> true);
    }

    @Override
    protected Single<Boolean> commandSetAlarm(int index, boolean isEnabled, Pair<LocalTime, Integer> alarm) {
        // Seven characters: an enable flag, two-digit hour and minute, then alarm.second as two
        // uppercase hex digits. For example, an enabled 07:30 alarm with 0x1F gives 107301F, and a
        // missing alarm sends 0000000.
        String payload = alarm == null ? "0000000"
                : String.format(Locale.US, "%s%02d%02d%02X", isEnabled ? "1" : "0", alarm.first.getHourOfDay(), alarm.first.getMinuteOfHour(), alarm.second);
        // Index 0 selects the first alarm slot; any other index selects the second.
        return performConfigRequest(index == 0 ? Operation.kStyleOperationSetAlarm1 : Operation.kStyleOperationSetAlarm2, payload, b -> true);
    }

    @Override
    public Single<Boolean> commandSaveSettings(String deviceName, int steps, double weight, int heightCm,
                                               boolean wristFlag, boolean phonePair, boolean smsAlert, boolean smartAlert, boolean sedentaryOn,
                                               LocalTime start, LocalTime end, int minutes, List<Pair<LocalTime, Integer>> alarms) {
        // A slot is enabled only when the list holds an alarm for it, so an empty list clears both
        // slots.
        return commandSyncTime()
                .flatMap(b -> commandSetStepsGoal(steps))
                .flatMap(b -> commandSetAntilost(phonePair))
                .flatMap(b -> commandSetAlarm(0, alarms.size() >= 1, alarms.size() >= 1 ? alarms.get(0) : null))
                .flatMap(b -> commandSetAlarm(1, alarms.size() >= 2, alarms.size() >= 2 ? alarms.get(1) : null));
    }

    @Override
    protected Single<Boolean> pairDevice() {
        // Bind and activate must succeed before the time is set; the vibration comes last.
        return performConfigRequest(Operation.kStyleOperationBind, b -> true)
                .flatMap(b -> performConfigRequest(Operation.kStyleOperationActivate, b1 -> true))
                .flatMap(b -> commandSyncTime())
                .flatMap(b -> commandVibrate());
    }

    @Override
    protected Operation getDataOperation() {
        // Tells the base class which operation to use for reading data.
        return Operation.kStyleOperationGetData;
    }

    @Override
    protected Operation getStepsOperation() {
        // Tells the base class which operation to use for reading and setting steps.
        return Operation.kStyleOperationGetSetSteps;
    }

    @Override
    public Single<Boolean> commandSetSyncing(boolean syncing) {
        // Reports success at once without sending any request.
        return Single.just(true);
    }
}

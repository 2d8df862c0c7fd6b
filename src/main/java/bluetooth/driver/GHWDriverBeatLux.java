/*
 * Adapts the Pro driver to the Lux tracker. It converts alarm weekday masks into the Lux bit
 * layout and builds alarm commands as text. It sends the 12/24-hour format before setting the
 * time, and defines the Lux pairing and settings sequences. pairDevice and commandSaveSettings are
 * flatMap chains opened by commandSetSyncing(true) and closed by commandSetSyncing(false). Each
 * command therefore waits for the previous reply, and an error skips the rest of the chain,
 * including the closing call.
 */
package bluetooth.driver;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Pair;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beatpro.DeviceInformation;
import bluetooth.driver.beat.DeviceTime;
import bluetooth.driver.beatpro.Operation;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalTime;

import rx.Single;

import timber.log.Timber;

import utils.UnitLocale;

@BluetoothDeviceInfo(hardwareIds = {"SBSFTLUX"}, requiredServicesIds = {0xfee7})
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@DeviceRepresentation(iconId = R.drawable.ic_device_beat_lux_cassetto, name = "Fitness Tracker Lux", titleId = R.string.device_fitness_tracker_lux)
public class GHWDriverBeatLux extends GHWDriverBeatPro {

    private static final String TAG = "GHWDriverBeatLux";

    public GHWDriverBeatLux(Context context, String macAddress) {
        super(context, macAddress);
    }

    @Override
    protected Single<DeviceInformation> commandGetDeviceSerialNumber(DeviceInformation info) {
        Timber.i("commandGetDeviceSerialNumber");
        return performConfigRequest(Operation.kOperationGetSetSerial, vals -> {
            vals[4] = '0';
            return info.setDeviceSerialNumber(vals);
        });
    }

    // Bit 0 becomes the enable flag. Pro bit 6 moves to 0x80, and Pro bits 0 to 5 map to 0x40 down
    // to 0x02. Pro bit 7 is dropped. Example: mask 0x41 with the flag set gives 0x01 | 0x80 | 0x40
    // = 0xC1.
    public Integer getLuxWeekMaskGivenProWeekMaskAndEnableFlag(int proWeekMask, boolean enabledBit) {
        return
                (enabledBit ? 0x1 : 0x0) |
                        (((proWeekMask & 0x40) == 0x40) ? 0x80 : 0x0) |
                        (((proWeekMask & 0x01) == 0x01) ? 0x40 : 0x0) |
                        (((proWeekMask & 0x02) == 0x02) ? 0x20 : 0x0) |
                        (((proWeekMask & 0x04) == 0x04) ? 0x10 : 0x0) |
                        (((proWeekMask & 0x08) == 0x08) ? 0x08 : 0x0) |
                        (((proWeekMask & 0x10) == 0x10) ? 0x04 : 0x0) |
                        (((proWeekMask & 0x20) == 0x20) ? 0x02 : 0x0);


    }

    @Override
    protected Single<Boolean> commandSetAlarm(int index, boolean isEnabled, Pair<LocalTime, Integer> alarm) {
        Timber.i("commandSetAlarm: %s (%s) ", index, isEnabled);

        boolean enabledBit = isEnabled;
        int hh, mm, days;
        if (alarm != null) {
            days = getLuxWeekMaskGivenProWeekMaskAndEnableFlag(alarm.second, enabledBit);
            hh = alarm.first.getHourOfDay();
            mm = alarm.first.getMinuteOfHour();
        } else {
            days = 0;
            hh = 0;
            mm = 0;
        }


        // The alarm slot is selected by the command prefix
        String option = index == 0 ? "01" : "02";

        String command = String.format(Locale.US, option.concat("%02d%02d%02X"), hh, mm, days);


        // Both slots are sent through the alarm-1 operation, and any reply counts as success.
        return performConfigRequest(Operation.kOperationSetAlarm1, command, bytes -> true);
    }

    @Override
    public Single<Boolean> commandSaveSettings(String deviceName, int steps, double weight, int heightCm,
                                               boolean WristFlag, boolean AntiLostFlag, boolean findphone, boolean vibrate, boolean isUp, LocalTime start, LocalTime end, int under, List<Pair<LocalTime, Integer>> alarms) {
        return this.commandSetSyncing(true)
                .flatMap(bytes -> commandSyncTime())
                .flatMap(date -> this.commandSetStepsGoal(steps))
                .flatMap(aBoolean -> this.commandSetName(deviceName))
                .flatMap(aBoolean -> this.commandSetHeight(heightCm))
                .flatMap(date -> this.commandSetWeight(weight))
                .flatMap(aBoolean -> this.commandSetAntilost(AntiLostFlag))
                .flatMap(aBoolean -> this.commandSetWristSense(WristFlag))
                .flatMap(aBoolean -> this.commandSetFindPhone(findphone))
                .flatMap(bytes -> this.commandSetAlarm(0, alarms.size() >= 1, alarms.size() >= 1 ? alarms.get(0) : null))
                .flatMap(bytes -> this.commandSetAlarm(1, alarms.size() >= 2, alarms.size() >= 2 ? alarms.get(1) : null))
                .flatMap(bytes -> this.commandSetUnit(UnitLocale.isMetric(null)))
                .flatMap(bytes -> this.commandSetUnit(UnitLocale.isMetric(null)))
                .flatMap(bytes -> commandSetSedentaryReminder(isUp, under, start, end))
                .flatMap(bytes -> this.commandSetSyncing(false));
    }

    // Returns a zero-padded five-digit random multiple of 10 from 0 to 99980. A draw of 0.5 gives
    // 4999 * 10, which is "49990", and draws below 1/9999 give "00000".
    protected String generateDeviceId() {
        return String.format("%05d", ((int) (Math.random() * 9999)) * 10);
    }

    @Override
    protected Single<Boolean> pairDevice() {
        UserProfile user = new UserProfile();
        final String name = user.getNome(GoLifeApplication.instance().getApplicationContext());
        final int heightCm = user.getAltezza(GoLifeApplication.instance().getApplicationContext());
        final double weightKg = user.getPeso(GoLifeApplication.instance().getApplicationContext());
        String deviceId = generateDeviceId();
        Timber.d("deviceID: %s", deviceId);
        final boolean isMetric = UnitLocale.isMetric(null);

        return this.commandSetSyncing(true)
                .flatMap(bytes -> this.commandActivate())
                .flatMap(bytes -> this.commandSetDeviceSerialNumber(deviceId))
                .flatMap(bytes -> this.commandSetLanguage("0"))
                .flatMap(bytes -> this.commandSetUnit(isMetric))
                .flatMap(bytes -> this.commandStepStore())
                .flatMap(bytes -> this.commandSetSteps(0))
                .flatMap(bytes -> this.commandStepStore())
                .flatMap(bytes -> this.commandSetPace(true))
                .flatMap(bytes -> this.commandSaveUserProfile(name, 10000, heightCm, weightKg))
                .flatMap(bytes -> this.commandVibrate())
                .delay(1, TimeUnit.SECONDS)
                .flatMap(bytes -> this.commandVibrate())
                .delay(1, TimeUnit.SECONDS)
                .flatMap(bytes -> this.commandVibrate())
                .delay(1, TimeUnit.SECONDS)
                .flatMap(bytes -> this.commandSetSyncing(false));
    }

    @Override
    protected Single<Boolean> commandSetTime(DeviceTime deviceTime) {

        // "1" is sent for a 24-hour phone clock and "0" for 12-hour. The Pro time setting only
        // starts once this request succeeds, and the request's reply is ignored.
        String timeFormat = DateFormat.is24HourFormat(GoLifeApplication.instance()) ? "1" : "0";

        // Set if we're in 12 or 24 hours mode
        return performConfigRequest(Operation.kOperationSetTimeFormat, timeFormat, (e) -> true)
                .flatMap(aBoolean -> super.commandSetTime(deviceTime)); // Sets the actual time
    }
}

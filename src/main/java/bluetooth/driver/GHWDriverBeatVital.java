/*
 * Drives the Beat Vital bracelet over one GATT service: it writes binary requests through an
 * Endpoint and turns the answers into settings results and database rows. onServicesDiscovered
 * must run first, because it binds the endpoint to the device and installs a filter that turns
 * unsolicited find-phone and live heart rate messages into broadcasts. Every command goes through
 * performRequest, which strips the 13 byte header and hands back the payload. Multi-step commands
 * chain their requests with flatMap, so each one waits for the previous answer. sync and
 * backgroundSync both end in syncDays, which sets the clock and then pulls steps, sleep and heart
 * rate day by day, oldest day first, writing each answer to the database as it arrives.
 */
package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.format.DateFormat;

import bluetooth.GHWSyncProgressListener;
import bluetooth.PedometerSyncParamContainer;
import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beatvital.DeviceInfo;
import bluetooth.driver.beatvital.Endpoint;
import bluetooth.driver.beatvital.HeartRateSyncData;
import bluetooth.driver.beatvital.Operation;
import bluetooth.driver.beatvital.PedometerSyncData;
import bluetooth.driver.beatvital.Request;
import bluetooth.driver.beatvital.Response;
import bluetooth.driver.beatvital.SleepSyncData;
import bluetooth.others.GUserProfile;

import database.DatabaseAdapter;

import device.BeatDeviceContainer;

import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.WeatherResponse;
import it.brilavik.golife.menu.UserProfile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import rx.Observable;
import rx.Single;

import utils.UnitLocale;

/**
 * Beat Vital: messages of a 13 byte header (0xBA, family, command, sequence, length) and a little endian payload.
 * A day's data (0 today) is asked by sync steps, sleep and heart rate with the day as payload; answers:
 * steps: steps, calories, distance, active seconds (int32 each), then hours of hour, mode, steps (int16), active
 * minutes, calories, distance (int16); sleep: start hour and minute, then phases of status (1 awake, 2 light, 3 deep)
 * and minutes (int16); heart rate: measurements of hour, minute, bpm.
 */
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@BluetoothDeviceInfo(hardwareIds = {"BEATVITAL", "Beat Vital"}, requiredServicesIds = 0xFE50)
@DeviceRepresentation(iconId = R.mipmap.ic_beat_air_cassetto, name = "BEATVITAL", titleId = R.string.device_beat_vital)
public class GHWDriverBeatVital extends GHWBluetoothDriver {

    private static final int kServiceId = 0xFE50;
    private static final int kCharacteristicWriteId = 0xFE51;
    private static final int kCharacteristicNotifyId = 0xFE52;
    private static final int kHeaderLength = 13;

    // Shared by every command; it is built in the constructor but can carry requests only after
    // onServicesDiscovered has set it up with the device.
    private final Endpoint endpoint;

    public GHWDriverBeatVital(Context context, String address) {
        super(context, address);
        endpoint = new Endpoint("EndpointVital", kServiceId, kCharacteristicNotifyId, kCharacteristicWriteId);
    }

    @Override
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        super.onServicesDiscovered(services);
        // Setup and the response filter are installed inside withDevice, so they happen only once
        // the driver has a device to hand over.
        withDevice(device -> {
            endpoint.setupDevice(device, operationErrorListener);
            // Answers that do not parse are dropped. A find-phone message raises
            // PHONE_FINDER_INTENT. A real-time heart rate message raises HR_MEASUREMENT_INTENT
            // with its first payload byte read unsigned, so 0xB4 gives 180 bpm rather than -76; a
            // zero first byte is not broadcast.
            endpoint.setResponseFilter(data -> {
                Response response = Response.fromData(data);
                if (response == null) return;
                if (response.operation == Operation.kWOpFindPhone) {
                    broadcastIntent(PHONE_FINDER_INTENT, getAddress());
                } else if (response.operation == Operation.kWOpRealHr && response.payload.length > 0 && response.payload[0] != 0) {
                    HashMap<String, Object> extras = new HashMap<>();
                    extras.put(HR_MEASUREMENT_EXTRA, response.payload[0] & 0xFF);
                    broadcastIntent(HR_MEASUREMENT_INTENT, getAddress(), extras);
                }
            });
        });
    }

    // the answer's payload: the endpoint hands the whole message, or an empty one when it stands in for a missing answer
    private Single<byte[]> performRequest(Operation operation, byte[] payload) {
        // Example: a 17 byte answer yields its last 4 bytes, while an answer of 13 bytes or fewer
        // yields an empty array, which the parsers below treat as too short. toSingle turns the
        // answer stream into one value.
        return endpoint.sendRequest(operation, payload, Request.Type.Simple)
                .map(response -> response.payload.length > kHeaderLength ? Arrays.copyOfRange(response.payload, kHeaderLength, response.payload.length) : new byte[0])
                .toSingle();
    }

    // Every multi-byte field exchanged with the device is little endian, so 300 as a short is
    // written 0x2C 0x01. The size must match the bytes put, because array() returns the whole
    // backing array, unused bytes included.
    private static ByteBuffer payload(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    // Asks for the firmware version first and the battery second, one after the other. The version
    // bytes become a dotted string, and the battery answer's second and first bytes are passed in
    // that order, each 0 when the answer is too short. The first DeviceInfo argument is always 0.
    public Single<DeviceInfo> commandGetDeviceInformation() {
        return performRequest(Operation.kWOpGetFirmwareVersion, new byte[0])
                .flatMap(version -> performRequest(Operation.kWOpGetBattery, new byte[0])
                        .map(battery -> new DeviceInfo(0, versionString(version),
                                battery.length > 1 ? battery[1] : 0, battery.length > 0 ? battery[0] : 0)));
    }

    // Joins the bytes, read unsigned, with dots: {1, 2, 200} gives "1.2.200", and an empty payload
    // gives an empty string.
    private static String versionString(byte[] version) {
        StringBuilder builder = new StringBuilder();
        for (byte b : version) {
            if (builder.length() > 0) builder.append('.');
            builder.append(b & 0xFF);
        }
        return builder.toString();
    }

    public Single<Boolean> commandReboot() {
        return performRequest(Operation.kWOpReboot, new byte[0]).map(p -> true);
    }

    // makes the bracelet ring so that the user can find it
    public Single<Boolean> commandFindPhone() {
        return performRequest(Operation.kWOpFindDevice, new byte[]{1}).map(p -> true);
    }

    // Seven bytes: year as int16, then month, day, hour, minute and second at one byte each.
    // Calendar months count from 0, hence the +1, so March is sent as 3.
    public Single<Boolean> commandSetTime() {
        Calendar now = Calendar.getInstance();
        byte[] time = payload(7).putShort((short) now.get(Calendar.YEAR)).put((byte) (now.get(Calendar.MONTH) + 1))
                .put((byte) now.get(Calendar.DAY_OF_MONTH)).put((byte) now.get(Calendar.HOUR_OF_DAY))
                .put((byte) now.get(Calendar.MINUTE)).put((byte) now.get(Calendar.SECOND)).array();
        return performRequest(Operation.kWOpSetTime, time).map(p -> true);
    }

    // Only two values are ever sent: 1 when the default locale's language is Italian and 0 for any
    // other. Only saveAfterReboot calls this.
    private Single<Boolean> commandSetLanguage() {
        boolean italian = Locale.getDefault().getLanguage().equals("it");
        return performRequest(Operation.kWOpSetLanguage, new byte[]{(byte) (italian ? 1 : 0)}).map(p -> true);
    }

    // Two bytes: 0 for metric and 1 otherwise, then 0 for a 24-hour clock and 1 for a 12-hour one,
    // taken from the system setting of the context.
    private Single<Boolean> commandSetUnits() {
        boolean format24h = DateFormat.is24HourFormat(getContext());
        return performRequest(Operation.kWOpSetUnit, new byte[]{(byte) (UnitLocale.isMetric(null) ? 0 : 1), (byte) (format24h ? 0 : 1)}).map(p -> true);
    }

    // Eight bytes: gender (0 for male, 1 for anything else), age, height, weight in kg cast to a
    // byte so the fraction is dropped (72.9 sends 72), then stridesPerDay as int32. The profile is
    // rebuilt from the stored user profile on every call.
    private Single<Boolean> commandSetProfile() {
        GUserProfile profile = new GUserProfile(getContext(), new UserProfile());
        byte[] data = payload(8).put((byte) (profile.gender == GUserProfile.Gender.Male ? 0 : 1)).put(profile.ageYears)
                .put(profile.height).put((byte) profile.getWeightInKg()).putInt(profile.stridesPerDay).array();
        return performRequest(Operation.kWOpSetProfile, data).map(p -> true);
    }

    // One bit per day, from Monday at bit 0 to Sunday at bit 6; Monday and Friday give 0x01 | 0x10
    // = 0x11.
    private static int weekMask(boolean mo, boolean tu, boolean we, boolean th, boolean fr, boolean sa, boolean su) {
        return (mo ? 0x01 : 0) | (tu ? 0x02 : 0) | (we ? 0x04 : 0) | (th ? 0x08 : 0) | (fr ? 0x10 : 0) | (sa ? 0x20 : 0) | (su ? 0x40 : 0);
    }

    // Writes the five bytes of an on/off window: active flag, start hour and minute, end hour and
    // minute. Callers append their own trailing fields.
    private static ByteBuffer putPeriod(ByteBuffer buffer, boolean active, LocalTime start, LocalTime end) {
        return buffer.put((byte) (active ? 1 : 0)).put((byte) start.getHourOfDay()).put((byte) start.getMinuteOfHour())
                .put((byte) end.getHourOfDay()).put((byte) end.getMinuteOfHour());
    }

    // The payload is a count byte, then four bytes per alarm (active, hour, minute, day mask). A
    // null or empty list sends a single 0 byte, and two alarms need 1 + 2 * 4 = 9 bytes.
    private Single<Boolean> commandSetAlarms(ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarms) {
        int count = alarms == null ? 0 : alarms.size();
        ByteBuffer data = payload(1 + count * 4).put((byte) count);
        for (int i = 0; i < count; i++) {
            BeatDeviceContainer.BeatWearableSettings.Alarm alarm = alarms.get(i);
            data.put((byte) (alarm.isActive() ? 1 : 0)).put((byte) alarm.getTime().getHourOfDay()).put((byte) alarm.getTime().getMinuteOfHour())
                    .put((byte) weekMask(alarm.isOnMonday(), alarm.isOnTuesday(), alarm.isOnWednesday(), alarm.isOnThursday(),
                            alarm.isOnFriday(), alarm.isOnSaturday(), alarm.isOnSunday()));
        }
        return performRequest(Operation.kWOpSetAlarms, data.array()).map(p -> true);
    }

    // Eight bytes: the five byte window from putPeriod, the reminder interval in minutes as int16,
    // and the day mask.
    private Single<Boolean> commandSetSedentaryReminder(BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm alarm) {
        byte[] data = putPeriod(payload(8), alarm.isActive(), alarm.getTimeOn(), alarm.getTimeOff())
                .putShort((short) alarm.getReminderFrequencyInMinutes())
                .put((byte) weekMask(alarm.isOnMonday(), alarm.isOnTuesday(), alarm.isOnWednesday(), alarm.isOnThursday(),
                        alarm.isOnFriday(), alarm.isOnSaturday(), alarm.isOnSunday())).array();
        return performRequest(Operation.kWOpSetSedentaryReminder, data).map(p -> true);
    }

    // Five bytes, the window only. The stored hours and minutes are first turned into Joda
    // LocalTime values, which reject out-of-range numbers with an exception.
    private Single<Boolean> commandSetDoNotDisturb(BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm alarm) {
        byte[] data = putPeriod(payload(5), alarm.isActive(), new LocalTime(alarm.getStartHour(), alarm.getStartMinute()),
                new LocalTime(alarm.getEndHour(), alarm.getEndMinute())).array();
        return performRequest(Operation.kWOpSetDoNotDisturb, data).map(p -> true);
    }

    // Same eight byte layout as the sedentary reminder, with the drink interval in minutes.
    private Single<Boolean> commandSetDrinkReminder(BeatDeviceContainer.BeatWearableSettings.DrinkReminder reminder) {
        byte[] data = putPeriod(payload(8), reminder.isActive(), reminder.getTimeStart(), reminder.getTimeEnd())
                .putShort((short) reminder.getReminderDrinkInMinutes())
                .put((byte) weekMask(reminder.isOnMonday(), reminder.isOnTuesday(), reminder.isOnWednesday(), reminder.isOnThursday(),
                        reminder.isOnFriday(), reminder.isOnSaturday(), reminder.isOnSunday())).array();
        return performRequest(Operation.kWOpSetDrink, data).map(p -> true);
    }

    // Sends the settings in a fixed order, each request only after the previous one has answered.
    // A failing request ends the chain with its error, and the later settings are not sent. The
    // sedentary, do-not-disturb and drink reminders are skipped when null, passing the previous
    // result along instead. Alarms are always sent, so a null list still sends a count of 0.
    public Single<Boolean> commandSaveSettings(boolean wristSense, ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarms,
                                               BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryAlarm,
                                               BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm,
                                               BeatDeviceContainer.BeatWearableSettings.DrinkReminder drinkReminder) {
        return commandSetTime()
                .flatMap(b -> commandSetUnits())
                .flatMap(b -> commandSetProfile())
                .flatMap(b -> performRequest(Operation.kWOpSetWristSense, new byte[]{(byte) (wristSense ? 1 : 0)}).map(p -> true))
                .flatMap(b -> commandSetAlarms(alarms))
                .flatMap(b -> sedentaryAlarm != null ? commandSetSedentaryReminder(sedentaryAlarm) : Single.just(b))
                .flatMap(b -> doNotDisturbAlarm != null ? commandSetDoNotDisturb(doNotDisturbAlarm) : Single.just(b))
                .flatMap(b -> drinkReminder != null ? commandSetDrinkReminder(drinkReminder) : Single.just(b));
    }

    // Restores clock, language, units and profile in that order. This is the only place the
    // language is sent.
    public Single<Boolean> saveAfterReboot() {
        return commandSetTime()
                .flatMap(b -> commandSetLanguage())
                .flatMap(b -> commandSetUnits())
                .flatMap(b -> commandSetProfile());
    }

    // Five bytes: the weather id divided by 100 with the remainder dropped (804 sends 8), then the
    // current, minimum and maximum temperature and the humidity, each rounded and cast to one
    // signed byte.
    public Single<Boolean> commandSendWeather(WeatherResponse weather) {
        byte[] data = payload(5).put((byte) (weather.weather_id / 100)).put((byte) Math.round(weather.temp))
                .put((byte) Math.round(weather.temp_min)).put((byte) Math.round(weather.temp_max)).put((byte) Math.round(weather.humidity)).array();
        return performRequest(Operation.kWOpSendWeather, data).map(p -> true);
    }

    // An answer under 16 bytes emits false and stores nothing. After the four int32 totals, a
    // trailing piece shorter than 8 bytes is ignored, so an answer of 16 + 8 * 3 + 5 bytes gives
    // three hourly records.
    private Single<Boolean> commandSyncSteps(LocalDate day, int offset) {
        return performRequest(Operation.kWOpSyncSteps, new byte[]{(byte) offset}).map(data -> {
            if (data.length < 16) return false;
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int steps = buffer.getInt(), calories = buffer.getInt(), distance = buffer.getInt(), active = buffer.getInt();
            List<PedometerSyncData.Item> history = new ArrayList<>();
            while (buffer.remaining() >= 8) {
                // The hour byte is read before the Item constructor, and Java evaluates
                // constructor arguments left to right, so the reads on the next line must stay in
                // the record's byte order.
                LocalDateTime hour = day.toLocalDateTime(new LocalTime(buffer.get(), 0));
                history.add(new PedometerSyncData.Item(buffer.get(), buffer.getShort() & 0xFFFF, buffer.get(), buffer.get() & 0xFF, buffer.getShort() & 0xFFFF, hour.toDate()));
            }
            DatabaseAdapter db = new DatabaseAdapter(getContext()).open();
            db.updatePedometerHistoryVitalFit(new PedometerSyncData(day.toDate(), steps, calories, distance, active, history));
            db.close();
            return true;
        });
    }

    // the night that ends on the day: a start after noon is of the evening before
    private Single<Boolean> commandSyncSleep(LocalDate day, int offset) {
        return performRequest(Operation.kWOpSyncSleep, new byte[]{(byte) offset}).map(data -> {
            // Needs at least the start hour, the start minute and one 3 byte phase; otherwise it
            // emits false and stores nothing.
            if (data.length < 5) return false;
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            LocalDateTime start = day.toLocalDateTime(new LocalTime(buffer.get(), buffer.get()));
            // Example: a 23:30 start for the asked day becomes 23:30 of the day before, while a
            // 01:15 start stays on the asked day.
            if (start.getHourOfDay() >= 12) start = start.minusDays(1);
            List<SleepSyncData.Item> history = new ArrayList<>();
            int[] minutes = new int[4];
            while (buffer.remaining() >= 3) {
                SleepSyncData.Item item = new SleepSyncData.Item(buffer.get(), buffer.getShort());
                // Minutes are summed per status, indexed by the status's low two bits. The end
                // time adds every phase including awake, but the sleep total counts only light and
                // deep: phases 1/10, 2/200 and 3/90 give an end 300 minutes after the start and
                // 290 minutes of sleep.
                minutes[item.sleepStatus & 3] += item.sleepMinutes;
                history.add(item);
            }
            DatabaseAdapter db = new DatabaseAdapter(getContext()).open();
            db.updateSleepHistoryVitalFit(new SleepSyncData(day.toDate(), start.toDate(),
                    start.plusMinutes(minutes[1] + minutes[2] + minutes[3]).toDate(), minutes[2] + minutes[3], minutes[2], minutes[3], history));
            db.close();
            return true;
        });
    }

    // Each measurement is three bytes (hour, minute, bpm read unsigned), and a trailing piece of
    // one or two bytes is skipped, so 7 bytes give two measurements. Only measurements later than
    // lastStored are kept. The day's list is handed to the database even when it is empty.
    private Single<Boolean> commandSyncHeartRate(LocalDate day, int offset, LocalDateTime lastStored) {
        return performRequest(Operation.kWOpSyncHr, new byte[]{(byte) offset}).map(data -> {
            List<HeartRateSyncData> history = new ArrayList<>();
            for (int i = 0; i + 2 < data.length; i += 3) {
                LocalDateTime time = day.toLocalDateTime(new LocalTime(data[i], data[i + 1]));
                if (time.isAfter(lastStored)) history.add(new HeartRateSyncData(data[i + 2] & 0xFF, time.toDate()));
            }
            DatabaseAdapter db = new DatabaseAdapter(getContext()).open();
            db.updateHrHistoryVitalFit(day.toDate(), history);
            db.close();
            return true;
        });
    }

    // the days from the last one stored (at most a week) to today
    private Single<Boolean> syncDays(LocalDateTime lastSteps, LocalDateTime lastHeartRate) {
        LocalDate today = LocalDate.now();
        // Counts the whole days between the last stored step record and today, capped at 6, so at
        // most seven days are fetched. A last record three days ago gives days = 3 and offsets 3,
        // 2, 1, 0.
        int days = Math.min(6, Days.daysBetween(lastSteps.toLocalDate(), today).getDays());
        // The clock is set first. concatMap then runs each day's steps, sleep and heart rate
        // requests one day after the other, oldest first, and last() keeps the result of today's
        // heart rate step.
        return commandSetTime()
                .flatMap(b -> Observable.range(0, days + 1).map(i -> days - i).concatMap(offset -> commandSyncSteps(today.minusDays(offset), offset)
                        .flatMap(s -> commandSyncSleep(today.minusDays(offset), offset))
                        .flatMap(s -> commandSyncHeartRate(today.minusDays(offset), offset, lastHeartRate)).toObservable())
                        .last().toSingle());
    }

    @Override
    public Single<Boolean> sync(PedometerSyncParamContainer syncParamContainer, GHWSyncProgressListener progressListener) {
        // onSyncStarted fires as soon as sync is called, before anything is subscribed; finish and
        // failure are reported only when the returned Single ends.
        progressListener.onSyncStarted(1);
        return syncDays(syncParamContainer.getLastPedometerSyncDate(), syncParamContainer.getLastHeartRateSyncDate())
                .doOnSuccess(b -> progressListener.onSyncFinished())
                .doOnError(progressListener::onSyncFailed);
    }

    @Override
    public Single<Boolean> backgroundSync() {
        // Reads the newest stored steps and heart rate times. When there are none, the epoch is
        // used, so the day count hits the cap of 6 and every fetched heart rate measurement counts
        // as new.
        DatabaseAdapter db = new DatabaseAdapter(getContext()).open();
        LocalDateTime lastSteps = db.getLastPedometerHistoryRecordByDate();
        LocalDateTime lastHeartRate = db.getLastHeartRateHistoryRecordByDate();
        db.close();
        return syncDays(lastSteps == null ? new LocalDateTime(0) : lastSteps, lastHeartRate == null ? new LocalDateTime(0) : lastHeartRate);
    }
}

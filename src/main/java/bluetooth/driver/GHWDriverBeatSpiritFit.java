/*
 * Talks to a watch-type tracker that frames its own packets: performRequest adds a five-byte
 * header before sending and strips it from answers. A response filter broadcasts each non-zero
 * heart-rate reading it sees in notifications. Settings and weather are plain chained requests.
 * Sync sets the clock and then stores step totals for three days, today's sleep and today's heart
 * rate in three parts, writing to the database as each answer arrives.
 */
package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import bluetooth.GHWSyncProgressListener;
import bluetooth.PedometerSyncParamContainer;
import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beatspirit.DeviceInfo;
import bluetooth.driver.beatspirit.Endpoint;
import bluetooth.driver.beatspirit.Operation;
import bluetooth.driver.beatspirit.Request;
import bluetooth.driver.beatspirit.SleepSyncData;
import bluetooth.driver.beatvital.HeartRateSyncData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import database.DatabaseAdapter;

import device.BeatDeviceContainer;

import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.WeatherResponse;
import it.brilavik.golife.menu.UserProfile;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import rx.Observable;
import rx.Single;

/**
 * Beat Spirit Fit: packets 0xFE 0xEA 0x10 length opcode payload, written to 0xFEE2 and notified on 0xFEE3.
 * Steps of a day (0 today): day, steps, distance, calories (3 bytes each, little endian); sleep: entries of type
 * (0 awake, 1 light, 2 deep), hour, minute, the last one the wake up; heart rate: part, 96 values one every 5 minutes.
 */
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@BluetoothDeviceInfo(hardwareIds = {"SBS Spirit.*", "SpiritFit.*"}, requiredServicesIds = 0xFEEA)
@DeviceRepresentation(iconId = R.drawable.ic_device_golifewatch_cassetto, name = "Spirit Fit", titleId = R.string.device_spirit_fit)
public class GHWDriverBeatSpiritFit extends GHWBluetoothDriver {

    private static final int kServiceId = 0xFEEA;
    private static final int kCharacteristicWriteId = 0xFEE2;
    private static final int kCharacteristicNotifyId = 0xFEE3;
    // Three fixed bytes, the length byte and the opcode; payloads in both directions start at this
    // offset.
    private static final int kHeaderLength = 5;

    private final Endpoint endpoint;

    public GHWDriverBeatSpiritFit(Context context, String address) {
        super(context, address);
        endpoint = new Endpoint("[SPIRIT]", kServiceId, kCharacteristicNotifyId, kCharacteristicWriteId);
    }

    @Override
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        super.onServicesDiscovered(services);
        withDevice(device -> {
            endpoint.setupDevice(device, operationErrorListener);
            endpoint.setResponseFilter(data -> {
                // Byte 4 is the opcode and byte 5 the first payload byte. Only heart-rate opcodes
                // with a non-zero reading are broadcast, and the reading is sent as unsigned.
                if (data.length > kHeaderLength && (data[4] == Operation.kWOpHeartRate.getIdOperation()
                        || data[4] == Operation.kWOpSingleHeartRateMeasurement.getIdOperation()) && data[kHeaderLength] != 0) {
                    HashMap<String, Object> extras = new HashMap<>();
                    extras.put(HR_MEASUREMENT_EXTRA, data[kHeaderLength] & 0xFF);
                    broadcastIntent(HR_MEASUREMENT_INTENT, getAddress(), extras);
                }
            });
        });
    }

    // returns the payload of the answer, without its header
    private Single<byte[]> performRequest(Operation operation, byte... payload) {
        // The length byte counts the header too. For example, commandFindDevice sends FE EA 10 06,
        // then the opcode and 01.
        byte[] packet = ByteBuffer.allocate(kHeaderLength + payload.length).put((byte) 0xFE).put((byte) 0xEA).put((byte) 0x10)
                .put((byte) (kHeaderLength + payload.length)).put(operation.getIdOperation()).put(payload).array();
        // Answers of five bytes or fewer give an empty payload instead of failing.
        return endpoint.sendRequest(operation, packet, Request.Type.Simple)
                .map(response -> response.payload.length > kHeaderLength ? java.util.Arrays.copyOfRange(response.payload, kHeaderLength, response.payload.length) : new byte[0])
                .toSingle();
    }

    public Single<DeviceInfo> commandGetDeviceInfo() {
        // Two sequential requests; the first byte of each answer is used, or 0 when that answer is
        // empty.
        return performRequest(Operation.kWOpGetDial)
                .flatMap(dial -> performRequest(Operation.kWOpGetTimeSystem)
                        .map(timeSystem -> new DeviceInfo(dial.length > 0 ? dial[0] : 0, timeSystem.length > 0 ? timeSystem[0] : 0)));
    }

    public Single<Boolean> commandFindDevice() {
        return performRequest(Operation.kWOpFindDevice, (byte) 1).map(p -> true);
    }

    public Single<Boolean> commandGetSingleHeartRateMeasurement() {
        return performRequest(Operation.kWOpSingleHeartRateMeasurement, (byte) 1).map(p -> true);
    }

    public Single<Boolean> commandSetTime() {
        Calendar now = Calendar.getInstance();
        // The year is sent minus 2000 and the zero-based Calendar month plus 1, one byte each.
        return performRequest(Operation.kOpSetTime, (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.SECOND)).map(p -> true);
    }

    // Sends every alarm in one packet: a count byte, then four bytes per alarm (active, hour,
    // minute, day bits from Monday 0x01 to Sunday 0x40). Two alarms make a 9-byte payload, and a
    // null list sends only the count 0.
    private Single<Boolean> commandSetAlarms(ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarms) {
        int count = alarms == null ? 0 : alarms.size();
        ByteBuffer data = ByteBuffer.allocate(1 + count * 4).put((byte) count);
        for (int i = 0; i < count; i++) {
            BeatDeviceContainer.BeatWearableSettings.Alarm alarm = alarms.get(i);
            int days = (alarm.isOnMonday() ? 0x01 : 0) | (alarm.isOnTuesday() ? 0x02 : 0) | (alarm.isOnWednesday() ? 0x04 : 0) | (alarm.isOnThursday() ? 0x08 : 0)
                    | (alarm.isOnFriday() ? 0x10 : 0) | (alarm.isOnSaturday() ? 0x20 : 0) | (alarm.isOnSunday() ? 0x40 : 0);
            data.put((byte) (alarm.isActive() ? 1 : 0)).put((byte) alarm.getTime().getHourOfDay()).put((byte) alarm.getTime().getMinuteOfHour()).put((byte) days);
        }
        return performRequest(Operation.kWOpSetAlarms, data.array()).map(p -> true);
    }

    public Single<Boolean> commandSaveSettings(int wristSense, int stepsGoal, int dial, int timeSystem, int sedentary,
                                               ArrayList alarms, BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm) {
        // Every value is truncated to one byte except the step goal, which goes in three
        // big-endian bytes (10000 becomes 00 27 10). Do-not-disturb is sent only when one is
        // given, as an active flag, start hour and minute, and end hour and minute.
        return commandSetTime()
                .flatMap(b -> performRequest(Operation.kWOpWristSense, (byte) wristSense))
                .flatMap(b -> performRequest(Operation.kWOpSetTargetSteps, (byte) (stepsGoal >> 16), (byte) (stepsGoal >> 8), (byte) stepsGoal))
                .flatMap(b -> performRequest(Operation.kWOpSetDial, (byte) dial))
                .flatMap(b -> performRequest(Operation.kWOpSetTimeSystem, (byte) timeSystem))
                .flatMap(b -> performRequest(Operation.kWOpSetSedentaryReminder, (byte) sedentary))
                .flatMap(b -> commandSetAlarms(alarms))
                .flatMap(b -> doNotDisturbAlarm == null ? Single.just(b) : performRequest(Operation.kWOpSetDnd,
                        (byte) (doNotDisturbAlarm.isActive() ? 1 : 0), (byte) doNotDisturbAlarm.getStartHour(), (byte) doNotDisturbAlarm.getStartMinute(),
                        (byte) doNotDisturbAlarm.getEndHour(), (byte) doNotDisturbAlarm.getEndMinute()).map(p -> true));
    }

    // sends today's forecast last received from the backend
    public Single<Boolean> commandSyncWeather() {
        String weather = new UserProfile().getLastWeatherConditions(getContext());
        // With no stored forecast, nothing is sent and the result is false.
        if (weather.equals("")) return Single.just(false);
        List<WeatherResponse> forecasts = new Gson().fromJson(weather, new TypeToken<List<WeatherResponse>>() {
        }.getType());
        // The first forecast in the stored list is taken as today's, so the list must not be
        // empty.
        WeatherResponse today = forecasts.get(0);
        // The weather id is divided with integer division (801 becomes 8), and temperatures are
        // rounded to whole degrees.
        return performRequest(Operation.kWOpWeatherToday, (byte) (today.weather_id / 100), (byte) Math.round(today.temp),
                (byte) Math.round(today.temp_min), (byte) Math.round(today.temp_max)).map(p -> true);
    }

    private static int uint24(byte[] data, int offset) {
        // Little-endian 24-bit unsigned value; for example, 0x10 0x27 0x00 gives 10000.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16;
    }

    private Single<Boolean> commandSyncSteps(int day) {
        // The answer must hold at least 10 bytes; steps, distance and calories start at offsets 1,
        // 4 and 7. They are stored under the date that lies day days before today.
        return performRequest(Operation.kWOpGetStepHistory, (byte) day).map(data -> {
            DatabaseAdapter db = new DatabaseAdapter(getContext()).open();
            db.updatePedometerStatsPro(LocalDate.now().minusDays(day).toDate(), uint24(data, 1), uint24(data, 4), uint24(data, 7), 0,
                    Collections.emptyList(), false);
            db.close();
            return true;
        });
    }

    // minutes from today's midnight: entries after noon are of yesterday evening
    private static int minuteOfNight(SleepSyncData.Item entry) {
        // For example, 23:30 gives 1410 − 1440 = −30 and 06:15 gives 375, so that night spans 405
        // minutes. Noon itself already counts as the previous day (−720).
        return entry.getHours() * 60 + entry.getMinutes() - (entry.getHours() >= 12 ? 1440 : 0);
    }

    private Single<Boolean> commandSyncSleep() {
        return performRequest(Operation.kWOpGetTodaySleep).map(data -> {
            List<SleepSyncData.Item> entries = new ArrayList<>();
            // Each entry is three bytes (type, hour, minute), passed to the Item constructor as
            // hour, minute, status; any incomplete trailing bytes are dropped.
            for (int i = 0; i + 2 < data.length; i += 3) entries.add(new SleepSyncData.Item(data[i + 1], data[i + 2], data[i]));
            // At least two entries are needed to form an interval; otherwise nothing is stored and
            // the result is false.
            if (entries.size() < 2) return false;
            ArrayList<bluetooth.driver.beatvital.SleepSyncData.Item> history = new ArrayList<>();
            int[] minutes = new int[3];
            // Each interval is credited to the status of the entry that starts it, so the last
            // entry only marks an end. Status must be 0–2 to index minutes, and it is stored plus
            // 1 (awake 1, light 2, deep 3).
            for (int i = 0; i + 1 < entries.size(); i++) {
                int duration = minuteOfNight(entries.get(i + 1)) - minuteOfNight(entries.get(i));
                minutes[entries.get(i).getStatus()] += duration;
                history.add(new bluetooth.driver.beatvital.SleepSyncData.Item(entries.get(i).getStatus() + 1, duration));
            }
            LocalDateTime midnight = LocalDate.now().toLocalDateTime(LocalTime.MIDNIGHT);
            DatabaseAdapter db = new DatabaseAdapter(getContext()).open();
            // Start and end are offsets from today's midnight, so negative minutes fall on the
            // previous evening. The total counts only light and deep minutes.
            db.updateSleepHistoryVitalFit(new bluetooth.driver.beatvital.SleepSyncData(midnight.toDate(),
                    midnight.plusMinutes(minuteOfNight(entries.get(0))).toDate(), midnight.plusMinutes(minuteOfNight(entries.get(entries.size() - 1))).toDate(),
                    minutes[1] + minutes[2], minutes[1], minutes[2], history));
            db.close();
            return true;
        });
    }

    // today's measurements after the last one stored
    private Single<Boolean> commandSyncHeartRate(int part, LocalDateTime lastStored) {
        return performRequest(Operation.kWOpGetHeartRateHistory, (byte) part).map(data -> {
            List<HeartRateSyncData> history = new ArrayList<>();
            // Byte 0 of each part is skipped; value i − 1 of part p lies (p·96 + i − 1)·5 minutes
            // after midnight. For example, part 1 with i = 1 gives 480 minutes, which is 08:00,
            // and the three parts together cover 1440 minutes.
            for (int i = 1; i < data.length; i++) {
                LocalDateTime time = LocalDate.now().toLocalDateTime(LocalTime.MIDNIGHT).plusMinutes((part * 96 + i - 1) * 5);
                // Zero values and readings not after the last stored time are left out, so a
                // repeated sync does not store them again.
                if (data[i] != 0 && time.isAfter(lastStored)) history.add(new HeartRateSyncData(data[i] & 0xFF, time.toDate()));
            }
            DatabaseAdapter db = new DatabaseAdapter(getContext()).open();
            db.updateHrHistoryVitalFit(LocalDate.now().toDate(), history);
            db.close();
            return true;
        });
    }

    @Override
    public Single<Boolean> sync(PedometerSyncParamContainer syncParamContainer, GHWSyncProgressListener progressListener) {
        // Progress starts before any request is sent; three steps are reported, as in the other
        // sync drivers.
        progressListener.onSyncStarted(3);
        // concatMap over 2 − day asks for days 2, 1 and 0 one after another, oldest first, and
        // last() waits for every answer. A false result from the sleep step does not stop the
        // chain; all three heart-rate parts use the same last-sync time.
        return commandSetTime()
                .flatMap(b -> Observable.range(0, 3).concatMap(day -> commandSyncSteps(2 - day).toObservable()).last().toSingle())
                .doOnSuccess(b -> progressListener.onSyncProgress())
                .flatMap(b -> commandSyncSleep())
                .doOnSuccess(b -> progressListener.onSyncProgress())
                .flatMap(b -> Observable.range(0, 3).concatMap(part -> commandSyncHeartRate(part, syncParamContainer.getLastHeartRateSyncDate())
                        .toObservable()).last().toSingle())
                .doOnSuccess(b -> progressListener.onSyncFinished())
                .doOnError(progressListener::onSyncFailed);
    }
}

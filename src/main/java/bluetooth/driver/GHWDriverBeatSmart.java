/*
 * Drives a heart-rate band by building 18-byte payloads for units, do-not-disturb, sport
 * shortcuts, music control, weather and pairing, and sends each through the inherited
 * performConfigRequest. getSyncTransformer pulls stored workouts before the parent's sync steps
 * run. To do this, performSyncOperation requests one multi-part workout record,
 * readWorkoutSyncData decodes it, and commandSyncLastWorkout repeats the exchange until an empty
 * record ends it. processHRData writes each workout's heart-rate samples to a compressed log.
 * onDevicePaired runs unpair, pair, time, profile and heart-rate-mode setup in order and emits
 * false on the first failure.
 */
package bluetooth.driver;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beat.HeartRateMode;
import bluetooth.driver.beat.MessageType;
import bluetooth.driver.beat.Operation;
import bluetooth.driver.beat.Request;
import bluetooth.driver.beat.SyncData;
import bluetooth.driver.beatgpscolhr.WorkoutSyncData;
import bluetooth.others.GUserProfile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.WeatherResponse;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutnew.SensorPod;
import it.brilavik.golife.workoutnew.WorkoutBeatSmartDescriptor;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.tuple.MutablePair;
import org.joda.time.DateTime;

import rx.Observable;
import rx.Single;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

import timber.log.Timber;

import utils.UnitLocale;
import utils.track.SensorState;

/**
 * Either hardware id below selects this driver; service id 2800 is required.
 */
@BluetoothDeviceInfo(
        hardwareIds = {"ID107Plus HR", "SBSSFTP"},
        requiredServicesIds = 2800
)
@DeviceRepresentation(
        iconId = R.drawable.ic_device_beat_sbs_sftp,
        name = "Smart Fit",
        titleId = R.string.device_fitness_tracker_smart_fit
)
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
public class GHWDriverBeatSmart extends GHWDriverBeatHR {

    private static final String TAG = "GHWDriverBeatSmart";
    Date dada = new Date();

    // These are sent as the first two bytes of the pairing payload, and pairDevice casts the SDK
    // level to a single byte.
    private static final int kOSType = 2;
    private static final int kOSVersion = Build.VERSION.SDK_INT;

    public GHWDriverBeatSmart(Context context, String hwId) {
        super(context, hwId);
    }

    // data utils

    protected static Date dateFromPayload(ByteBuffer data, int offset) {

        // Reads six unsigned bytes from offset: year as an offset from 2000, month, day, hour,
        // minute and second. Only these fields are set, so any other Calendar field keeps the
        // value taken from the current time.
        Calendar calendar = Calendar.getInstance();

        int calendarYear = 2000 + (data.get(offset) & 0xFF);
        int calendarMonth = data.get(offset + 1) & 0xFF;
        // The payload counts months from 1 while Calendar counts from 0, so a month byte of 3
        // becomes index 2; a zero byte stays 0 instead of going negative.
        calendarMonth -= (calendarMonth > 0) ? 1 : 0;

        int calendarDay = data.get(offset + 2) & 0xFF;
        int calendarHour = data.get(offset + 3) & 0xFF;
        int calendarMinute = data.get(offset + 4) & 0xFF;
        int calendarSecond = data.get(offset + 5) & 0xFF;

        calendar.set(calendarYear, calendarMonth, calendarDay, calendarHour, calendarMinute, calendarSecond);

        return calendar.getTime();
    }

    protected Single<SyncData.Builder> commandSyncLastWorkout(SyncData.Builder builder) {

        Timber.i("commandSyncWorkout");

        // Reads one workout record per round. repeat re-subscribes after each acknowledged record,
        // and takeUntil stops after the first empty map, which readWorkoutSyncData returns for a
        // short payload. The maps are merged by date, so a later record with the same date
        // replaces an earlier one.
        return performSyncOperation(Operation.kWSyncOpLastWorkouts, this::readWorkoutSyncData)
                .toObservable()
                .repeat()
                .takeUntil(Map::isEmpty)
                .collect(HashMap::new, (map, x) -> {

                    // The empty map that ends the loop still reaches the collector; this check
                    // keeps it out of the result.
                    if (!x.isEmpty()) {
                        Timber.d("Adding workout data to  workout history: %s", x);
                        map.putAll(x);
                    }
                })
                .toSingle()
                .map(builder::setWorkoutHistory);
    }

    @Override
    protected <T> Single<T> performSyncOperation(Operation operation, Func1<byte[], T> dataParser) {
        // Only the last-workouts operation gets its own exchange here; every other operation uses
        // the parent's handling.
        if (operation != Operation.kWSyncOpLastWorkouts) {
            return super.performSyncOperation(operation, dataParser);
        } else {

            // The request has first byte 1; the ACK below differs only in having first byte 0.
            byte[] message = ByteBuffer.allocate(18)
                    .put(0, (byte) 0x01)
                    .array();
            byte[] ACK = ByteBuffer.allocate(18)
                    .put(0, (byte) 0x00)
                    .array();

            // Sends the request expecting a multi-part reply and parses the joined payload. It
            // then sends the ACK and, once that is answered, emits the parsed value instead of the
            // ACK's reply.
            return data.sendRequest(operation, message, Request.Type.MultiPartResponse)
                    .map(response -> response.payload)
                    .map(dataParser)
                    .flatMap(dataParsed -> data.sendRequest(operation, ACK).map(response -> dataParsed))
                    .toSingle();
        }
    }

    @Override
    protected Single.Transformer<SyncData.Builder, SyncData.Builder> getSyncTransformer(boolean rangeIsDays) {
        // Workout history is collected into the builder before the parent's sync steps run on it.
        return single -> single
                .flatMap(this::commandSyncLastWorkout)
                .compose(super.getSyncTransformer(rangeIsDays));
    }

    // Decodes one workout record into a single-entry map keyed by its start date. Multi-byte
    // fields are assembled by hand, low byte first, so the buffer's byte order does not affect
    // these single-byte reads.
    protected Map<Date, WorkoutSyncData> readWorkoutSyncData(byte[] data) {

        WorkoutSyncData.Builder workout = new WorkoutSyncData.Builder();
        Map<Date, WorkoutSyncData> workoutList = new HashMap<>();

        int sportTypeOffset = 17;
        // A shorter payload yields an empty map, which is also what ends the repeat loop in
        // commandSyncLastWorkout.
        int minimumDataSize = hasHeartRate() ? 54 : 51;

        if (data.length < minimumDataSize) {
            Timber.e("Workout data can not be less than  %s bytes", minimumDataSize);
            return workoutList;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        Date date = dateFromPayload(buffer, 1);

        // Bytes 12 and 13, low byte first: 0x10 followed by 0x01 gives 0x0110, which is 272.
        int timelineNumPackets = (buffer.get(12) & 0xFF)
                | (buffer.get(13) << 8 & 0xFF00);
        // With sportTypeOffset at 17, sport type is byte 18, steps are bytes 19-20, and the packed
        // duration and calories occupy bytes 21-25.
        int sportType = buffer.get(sportTypeOffset + 1) & 0xFF;

        int steps = buffer.get(sportTypeOffset + 2) & 0xFF
                | (buffer.get(sportTypeOffset + 3) << 8 & 0xFF00);

        // Duration takes the top six bits of byte 21, all of byte 22 and the low six bits of byte
        // 23. For bytes 0x04, 0x01, 0x00 it is 1 | 64 = 65.
        int duration = (buffer.get(sportTypeOffset + 4) >> 2 & 0x03F)
                | (buffer.get(sportTypeOffset + 5) << 6 & 0x03FC0)
                | (buffer.get(sportTypeOffset + 6) << 14 & 0x0FF000);

        // Calories continue with the top two bits of byte 23, then all of bytes 24 and 25, giving
        // an 18-bit value.
        int calories = (buffer.get(sportTypeOffset + 6) >> 6 & 0x003)
                | (buffer.get(sportTypeOffset + 7) << 2 & 0x003FC)
                | (buffer.get(sportTypeOffset + 8) << 10 & 0x03FC00);

        int distance = (buffer.get(sportTypeOffset + 9) & 0xFF)
                | (buffer.get(sportTypeOffset + 10) << 8 & 0x00FF00);

        // These heart-rate fields stay 0 when hasHeartRate is false.
        int averageHeartRate = 0;
        int maxHeartRate = 0;
        int minHeartRate = 0;
        int hrInterval = 0;
        int minutesFat = 0;
        int minutesAerobic = 0;
        int minutesMax = 0;
        int hrItemsCount = 0;

        ArrayList<Integer> hrList = new ArrayList<>();

        if (hasHeartRate()) {

            averageHeartRate = buffer.get(sportTypeOffset + 18) & 0xFF;
            maxHeartRate = buffer.get(sportTypeOffset + 19) & 0xFF;

            // heart rate hrInterval in seconds
            hrInterval = (buffer.get(sportTypeOffset - 9) & 0xFF)
                    | (buffer.get(sportTypeOffset - 8) << 8 & 0x00FF00);
            // One is added to the raw two-byte value, so a raw 4 gives an interval of 5 seconds.
            hrInterval += 1;

            hrItemsCount = (buffer.get(sportTypeOffset - 7) & 0xFF)
                    | (buffer.get(sportTypeOffset - 6) << 8 & 0x00FF00);

            minutesFat = (buffer.get(sportTypeOffset + 20) & 0xFF)
                    | (buffer.get(sportTypeOffset + 21) << 8 & 0xFF00);

            minutesAerobic = (buffer.get(sportTypeOffset + 22) & 0xFF)
                    | (buffer.get(sportTypeOffset + 23) << 8 & 0xFF00);

            minutesMax = (buffer.get(sportTypeOffset + 24) & 0xFF)
                    | (buffer.get(sportTypeOffset + 25) << 8 & 0xFF00);

            // Starts at 255, so any smaller sample replaces it; if there are no samples, the
            // minimum stays 255.
            minHeartRate = 0x000000FF;
            int chunkStart = sportTypeOffset + 34;

            // heart rate samples come in 17-byte chunks: a length byte followed by the values
            while (chunkStart < (buffer.capacity() - 1)) {

                // A chunk at byte 51 with length byte 3 yields samples from bytes 52-54. The next
                // chunk starts at 68 whatever this chunk's length is.
                int chunkSize = buffer.get(chunkStart) & 0xFF;
                int itemStart = chunkStart + 1;

                for (int item = itemStart; item < itemStart + chunkSize; ++item) {
                    int hr = buffer.get(item) & 0xFF;
                    minHeartRate = hr < minHeartRate ? hr : minHeartRate;
                    hrList.add(hr);
                }

                chunkStart += 17;
            }
        }

        workout.setDate(date);
        workout.setSteps(steps);
        workout.setAverageHeartRate(averageHeartRate);
        workout.setMaxHeartRate(maxHeartRate);
        workout.setMinHeartRate(minHeartRate);
        workout.setDuration(duration);
        workout.setCalories(calories);
        workout.setDistance(distance);
        workout.setTotalPackets(timelineNumPackets);
        workout.setSportType(sportType);

        // The sport's descriptor title becomes the name of the heart-rate log.
        String heartRateFileName = WorkoutBeatSmartDescriptor.fromSmartSportTypeWorkoutDescriptor(sportType).getTitle();

        if (hasHeartRate()) {

            // Stores the written log's path; it is an empty string if the log could not be opened
            // or written.
            workout.setTapeFileName(
                    processHRData(date, heartRateFileName, hrInterval, averageHeartRate, hrList)
            );
            workout.setHrItemsCount(hrItemsCount);
            workout.setMinutesFat(minutesFat);
            workout.setMinutesAerobic(minutesAerobic);
            workout.setMinutesMax(minutesMax);
            workout.setHrList(hrList);
            workout.setHrInterval(hrInterval);
        }

        WorkoutSyncData workoutSyncData = workout.build();
        Timber.d("Got workout data: %s", workoutSyncData);
        // Keying by start date lets the merge in commandSyncLastWorkout replace records that share
        // a date.
        workoutList.put(date, workoutSyncData);

        return workoutList;
    }

    // Writes each sample as one sensor-state row to a new log and compresses it. Returns the two
    // compressed path parts joined by a slash, or an empty string if the stream is null or an
    // IOException occurs.
    public String processHRData(Date date, String heartRateFileName, int interval, int average, ArrayList<Integer> hrList) {

        String relativePath = "";
        SensorState sensorState = new SensorState();
        MutablePair<String, String> hrPair = new MutablePair<>();

        // The log is named from the current date and time; the workout date is used only for
        // sample timestamps.
        DateTime today = new DateTime();

        try {

            DataOutputStream stream = SensorPod.openLogForGivenDate(
                    GoLifeApplication.getContext(),
                    heartRateFileName,
                    today.toLocalDate(),
                    today.toLocalTime(),
                    (relative, absolute) -> {

                        // The callback captures the new log's relative and absolute paths, which
                        // compressPodState needs after writing.
                        hrPair.setLeft(relative);
                        hrPair.setRight(absolute);
                    }
            );

            if (stream == null) {
                return relativePath;
            }

            int currentInterval = 0;

            for (Integer hr : hrList) {

                // Offsets accumulate, so the first sample is stamped one interval after the
                // workout start. With interval 5, samples fall at +5 s, +10 s and so on.
                currentInterval += interval;
                sensorState.heartRateCurrent = hr.shortValue();
                // Max and min are running values over the samples written so far, while every row
                // carries the same device-reported average.
                sensorState.heartRateMax = hr.shortValue() > sensorState.heartRateMax ? hr.shortValue() : sensorState.heartRateMax;
                sensorState.heartRateMin = hr.shortValue() < sensorState.heartRateMin ? hr.shortValue() : sensorState.heartRateMin;
                sensorState.heartRateAverage = (short) Math.round(average);
                sensorState.heartRateAvailable = true;
                sensorState.write(stream, 1, date.getTime() + currentInterval * 1000, (int) Math.floor(0.0f));
            }

            // The stream is closed before its paths are handed to compressPodState.
            stream.close();
            Pair<String, String> paths = SensorPod.compressPodState(GoLifeApplication.getContext(), hrPair.getLeft(), hrPair.getRight());
            hrPair.setLeft(paths.first);
            hrPair.setRight(paths.second);
            relativePath = hrPair.getLeft() + "/" + hrPair.getRight();

        } catch (IOException ignored) {
        }

        return relativePath;
    }

    @Override
    public Single<Boolean> commandSetSportShortcut(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> sportShortcut) {

        Timber.i("commandSetSportShortcut: %s", sportShortcut.toString());

        // Three 6-byte sections make an 18-byte payload. Each shortcut ORs its mask into byte
        // referenceByte - 1, so shortcuts sharing a byte combine and a repeated shortcut changes
        // nothing; referenceByte must lie in 1-18.
        final int sections = 3;
        final int bytesInSection = 6;

        byte[] payload = new byte[sections * bytesInSection];

        for (WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport shortcut : sportShortcut) {
            int index = shortcut.referenceByte - 1;
            payload[index] |= shortcut.mask;
        }

        Operation operation = Operation.kWOpSetSportShortCut;

        // Any reply counts as success.
        return performConfigRequest(operation, payload, p -> true);
    }

    @Override
    protected Single<Boolean> setUnits(boolean isMetric, boolean is24) {

        // Only the default locale's language is used; any language not listed falls back to code
        // 0x02.
        String language = Locale.getDefault().getLanguage();
        Timber.d("setUnits: %s is24: %s language: %s", isMetric, is24, language);

        // language code understood by the band
        byte iso_language;

        switch (language) {
            case "zh":
                iso_language = 0x01;
                break;
            case "fr":
                iso_language = 0x03;
                break;
            case "de":
                iso_language = 0x04;
                break;
            case "it":
                iso_language = 0x05;
                break;
            case "es":
                iso_language = 0x06;
                break;
            case "ja":
                iso_language = 0x07;
                break;
            default:
                iso_language = 0x02;
                break;
        }

        byte temp_silo = 0x02;
        byte dist_silo = 0x02;
        byte weight_silo = 0x02;
        byte date_time_silo = 2;

        // When metric, bytes 0-2 are set to 1, otherwise to 2. Byte 5 is 1 for 24-hour time and 2
        // otherwise, and bytes 3 and 6-17 stay 0.
        byte[] unitsSettings = ByteBuffer.allocate(18)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(0, isMetric ? (byte) 0x01 : temp_silo)
                .put(1, isMetric ? (byte) 0x01 : dist_silo)
                .put(2, isMetric ? (byte) 0x01 : weight_silo)
                .put(4, iso_language)
                .put(5, is24 ? (byte) 0x01 : date_time_silo)
                .array();


        return performConfigRequest(
                Operation.kWOpUnitSetting,
                unitsSettings,
                p -> true);
    }

    @Override
    public Single<Boolean> commandSetDoNotDisturbAlarm(Boolean enabled, int fromHours, int fromMinutes, int toHours, int toMinutes) {
        Timber.i("commandSetDoNotDisturb");

        // 0xAA enables and 0x55 disables, the same flag pair the music and weather switches use.
        byte flags = (byte) (enabled ? 0xAA : 0x55);

        // Hours and minutes are cast straight to bytes, so the values must fit in one byte.
        byte[] doNotDisturbSettings = ByteBuffer.allocate(18)
                .put(0, flags)
                .put(1, (byte) fromHours)    // sleep time start hour
                .put(2, (byte) fromMinutes)  // sleep time start minutes
                .put(3, (byte) toHours)      // sleep time end hour
                .put(4, (byte) toMinutes)    // sleep time end minutes
                .array();

        Operation operation = Operation.kWOpSetDoNotDisturbeAlarm;

        return performConfigRequest(operation, doNotDisturbSettings, p -> true);
    }

    @Override
    public Single<Boolean> pairDevice() {
        Timber.d("pairDevice");
        dada = null;

        // The payload holds the OS type, the SDK level truncated to one byte, and a constant 1.
        byte[] pairingData = ByteBuffer.allocate(18)
                .put(0, (byte) kOSType)
                .put(1, (byte) kOSVersion)
                .put(2, (byte) 1)
                .array();

        Operation operation = Operation.kWOpPairDevice;

        // Unlike the other requests here, success depends on the reply: only a first byte of 0
        // counts.
        return performConfigRequest(operation, pairingData, r -> r[0] == 0);
    }

    @Override
    public Single<Boolean> sendMessageAlert(MessageType type, String sender, String subject, String body) {
        // Adds at most one trailing space before the parent builds the alert: to a non-empty
        // subject, otherwise to a non-empty sender.
        boolean hasSubject = false;

        if (subject != null && !subject.isEmpty()) {
            subject = subject + " ";
            hasSubject = true;
        }
        if (!hasSubject && sender != null && !sender.isEmpty()) {
            sender = sender + " ";
        }
        return super.sendMessageAlert(type, sender, subject, body);
    }

    @Override
    public Observable<Boolean> onDevicePaired(GHWDriverExecutionTarget target) {
        Timber.i("onDevicePaired");

        // Each setup step is scheduled through target only after the previous step succeeds:
        // unpair, pair, set time, sync the profile, then set automatic heart-rate mode when
        // hasHeartRate is true. The first error emits false and completes; reaching the end emits
        // true. The observable is stored in isPairing, and the chain runs on each subscription.
        isPairing = Observable.create(subscriber -> {
            Action1<Throwable> failed = error -> {
                subscriber.onNext(false);
                subscriber.onCompleted();
            };
            target.execute("unpairDevice", unpairDevice().doOnError(failed).doOnSuccess(unpaired -> {
                Timber.d("unpair: %s", unpaired);
                target.execute("commandPair", pairDevice().doOnError(failed).doOnSuccess(paired -> {
                    target.execute("commandSetTime", commandSetTime().doOnError(failed).doOnSuccess(timeSet -> {
                        // Clock style and unit system are read from the phone's current settings
                        // when this step runs.
                        boolean is24HourStyle = DateFormat.is24HourFormat(GHardwareManager.getContext());
                        boolean isMetric = UnitLocale.isMetric(null);
                        target.execute("syncUserProfile", syncUserProfile(new GUserProfile(GHardwareManager.getContext(), new UserProfile()), isMetric, is24HourStyle).doOnError(failed).doOnSuccess(
                                profileSynced -> {
                                    if (hasHeartRate()) {
                                        target.execute("commandSetHeartRateMode", commandSetHeartRateMode(HeartRateMode.Automatic).doOnError(failed).doOnSuccess(res -> {
                                            subscriber.onNext(true);
                                            subscriber.onCompleted();
                                        }));
                                    } else {
                                        subscriber.onNext(true);
                                        subscriber.onCompleted();
                                    }
                                }
                        ));
                    }));
                }));
            }));
        });
        return isPairing;
    }

    @Override
    public Single<Boolean> commandSetMusicControl(Boolean enable) {
        Timber.i("commandSetMusicControl: %s", enable);

        byte flag = (byte) (enable ? 0xAA : 0x55);
        byte[] musicControlFlag = ByteBuffer.allocate(18)
                .put(0, flag)
                .array();

        Operation operation = Operation.kWMusicControlEnable;
        // Sends the enable flag first, then calls commandSwitchMusic with the same boolean and
        // returns that call's result.
        return performConfigRequest(operation, musicControlFlag, p -> true).flatMap(v -> commandSwitchMusic(enable));
    }

    public Single<Boolean> commandSwitchMusic(Boolean pause) {
        Timber.i("commandSwitchMusic: %s", pause);

        // The byte is 1 when pause is false and 0 when it is true.
        byte command = (byte) (!pause ? 1 : 0);
        byte[] switchMusicPlayer = ByteBuffer.allocate(18)
                .put(0, command)
                .array();

        Operation operation = Operation.kWMusicControlActive;
        return performConfigRequest(operation, switchMusicPlayer, p -> true);
    }

    public Single<Boolean> commandEnableWeather(Boolean enable) {
        Timber.i("commandEnableWeather: %s", enable);

        byte flag = (byte) (enable ? 0xAA : 0x55);
        byte[] weatherFlagOnByte = ByteBuffer.allocate(18)
                .put(0, flag)
                .array();

        Operation operation = Operation.kwOpSetEnableWeather;
        return performConfigRequest(operation, weatherFlagOnByte, p -> true);
    }

    public Single<Boolean> commandSetWeather(List<WeatherResponse> weatherForecasts) {

        // Needs at least four forecasts. Index 0 fills bytes 0-6 with icon, current temperature,
        // max, min, humidity and two zero bytes; indexes 1-3 each fill an icon, max and min in
        // bytes 7-15. Temperatures are truncated to int and then to a byte, so values outside -128
        // to 127 wrap.
        byte[] weatherByteArray = ByteBuffer.allocate(18)
                .put(0, (byte) getWeatherIcon(weatherForecasts.get(0).weather_id))
                .put(1, (byte) (int) weatherForecasts.get(0).temp)
        .put(2, (byte) (int) weatherForecasts.get(0).temp_max) //today max temp
        .put(3, (byte) (int) weatherForecasts.get(0).temp_min)
        .put(4, (byte) (int) weatherForecasts.get(0).humidity)
        .put(5, (byte) 0) // ultraviolet
        .put(6, (byte) 0) // moon phase

        .put(7, (byte) getWeatherIcon(weatherForecasts.get(1).weather_id))
        .put(8, (byte) (int) weatherForecasts.get(1).temp_max) //Tomorrow
        .put(9, (byte) (int) weatherForecasts.get(1).temp_min)

        .put(10, (byte) getWeatherIcon(weatherForecasts.get(2).weather_id))
        .put(11, (byte) (int) weatherForecasts.get(2).temp_max)//Two days from today
        .put(12, (byte) (int) weatherForecasts.get(2).temp_min)

                .put(13, (byte) getWeatherIcon(weatherForecasts.get(3).weather_id))
        .put(14, (byte) (int) weatherForecasts.get(3).temp_max) //3 days from today
        .put(15, (byte) (int) weatherForecasts.get(3).temp_min)
        .array();

        Operation operation = Operation.kwOpSetWeather;
        return performConfigRequest(operation, weatherByteArray, r -> true);
    }

    @Override
    public void finalizeConnection(GHWDriverExecutionTarget target, Action0 onCompleted) {
        // Pauses music first. The parent's finalizeConnection runs only if that succeeds; on error
        // the failure is only logged and onCompleted is not passed on.
        target.execute("commandSwitchMusic", commandSwitchMusic(true).doOnSuccess(result -> super.finalizeConnection(target, onCompleted))
                .doOnError(err -> Timber.e(Log.getStackTraceString(err))));
    }

    @Override
    protected Single<SyncData.Builder> commandWeather(SyncData.Builder builder) {
        // get weather list
        List<WeatherResponse> weatherForecasts;
        // An empty stored string skips the upload and goes straight to the parent step. Otherwise
        // the JSON list is parsed, weather is switched on and the forecasts are sent before the
        // parent step runs.
        String weather = new UserProfile().getLastWeatherConditions(getContext());
        if (!weather.equals("")) {
            weatherForecasts = new Gson().fromJson(weather, new TypeToken<List<WeatherResponse>>() {
            }.getType());
            return commandEnableWeather(true).flatMap(v -> commandSetWeather(weatherForecasts)).flatMap(v -> super.commandWeather(builder));
        }

        return super.commandWeather(builder);
    }

    // Maps a condition code to a band icon number using ranges and exact values, and returns 0
    // when nothing matches, as for 450 or 750. For example, 802 gives 19 and 550 gives 4.
    public int getWeatherIcon(float openWeatherCode){

        int imageId = 0;

        if (openWeatherCode >= 200 && openWeatherCode < 300) {
            imageId = 5;
        } else if (openWeatherCode >= 200 && openWeatherCode < 300) {
            imageId = 6;
        }else if (openWeatherCode >= 300 && openWeatherCode < 400) {
            imageId = 18;
        } else if (openWeatherCode >= 500 && openWeatherCode < 600) {
            imageId = 4;
        }
        else if (openWeatherCode >= 600 && openWeatherCode < 700) {
            imageId = 7;
        }
        else if (openWeatherCode == 701 || openWeatherCode == 741) {
            imageId = 18;
        } else if (openWeatherCode == 731 || openWeatherCode == 761) {
            imageId = 10;
        } else if (openWeatherCode == 781) {
            imageId = 9;
        } else if (openWeatherCode == 800) {
            imageId = 1;
        } else if (openWeatherCode == 801 || openWeatherCode == 802) {
            imageId = 19;
        } else if (openWeatherCode == 803 || openWeatherCode == 804) {
            imageId = 2;
        }

        return imageId;
    }
}

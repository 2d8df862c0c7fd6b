/*
 * Base driver for the Beat Pro family, talking over one config endpoint. onServicesDiscovered
 * binds the endpoint and installs a filter that turns device notifications into heart rate,
 * find-phone and music broadcasts. Every command goes through performConfigRequest. The pairing,
 * settings and sync flows run their requests one after another, between commandSetSyncing(true)
 * and commandSetSyncing(false). Sync pulls data blocks into a SyncData.Builder until it reports no
 * more, adds the step counter, builds the result and writes it to the database. Subclasses can
 * swap the data and steps operations and the serial number query.
 */
package bluetooth.driver.beatpro;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Pair;

import bluetooth.GHWSyncProgressListener;
import bluetooth.PedometerSyncParamContainer;
import bluetooth.driver.GHWBluetoothDriver;
import bluetooth.driver.GHWDriverExecutionTarget;
import bluetooth.driver.beat.DeviceTime;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import database.DatabaseAdapter;

import it.brilavik.golife.menu.UserProfile;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import utils.UnitLocale;

/**
 * Base driver of the Beat Pro family: text commands "AT+CMD=payload\r\n", answers "AT+CMD:value", notifications "NT+CMD:value".
 */
public abstract class GHWDriverBeatProBase extends GHWBluetoothDriver {

    protected static final int kServiceId = 0xFEE7;
    private static final int kCharacteristicOutId = 0xFEC7;
    private static final int kCharacteristicInId = 0xFEC8;

    /**
     * Used for every request and notification; it can carry requests only after
     * onServicesDiscovered has set it up.
     */
    protected final Endpoint config;

    protected GHWDriverBeatProBase(Context context, String address) {
        super(context, address);
        config = new Endpoint("[CONFIG]", kServiceId, kCharacteristicInId, kCharacteristicOutId);
    }

    @Override
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        super.onServicesDiscovered(services);
        withDevice(device -> {
            config.setupDevice(device, operationErrorListener);
            config.setResponseFilter(data -> {
                // The trailing CR LF is stripped before parsing. Messages that do not parse are
                // dropped, and operations without a case below are ignored.
                Response notification = Response.fromData(Response.stripCrLf(data));
                if (notification == null) return;
                switch (notification.operation) {
                    case kNOperationHeart:
                        HashMap<String, Object> extras = new HashMap<>();
                        // The heart rate payload is text, trimmed and parsed as a decimal integer,
                        // so " 72" gives 72.
                        extras.put(HR_MEASUREMENT_EXTRA, Integer.valueOf(Response.payloadToString(notification.payload).trim()));
                        broadcastIntent(HR_MEASUREMENT_INTENT, getAddress(), extras);
                        break;
                    case kNOperationFindPhone: broadcastIntent(PHONE_FINDER_INTENT, getAddress()); break;
                    case kNOperationPlayMusic: broadcastIntent(PLAY_MUSIC_INTENT, getAddress()); break;
                    case kNOPerationPauseMusic: broadcastIntent(PAUSE_MUSIC_INTENT, getAddress()); break;
                    case kNOperationNextTrack: broadcastIntent(NEXT_TRACK_INTENT, getAddress()); break;
                    case kNOperationPrevTrack: broadcastIntent(PREV_TRACK_INTENT, getAddress()); break;
                    default: break;
                }
            });
        });
    }

    /**
     * Shorthand for commands without a payload: it sends an empty string.
     */
    protected <T> Single<T> performConfigRequest(Operation operation, Func1<byte[], T> transform) {
        return performConfigRequest(operation, "", transform);
    }

    /**
     * Sends the command with its text payload and applies transform to the raw answer bytes; the
     * transform's result is what the Single emits.
     */
    protected <T> Single<T> performConfigRequest(Operation operation, String payload, Func1<byte[], T> transform) {
        return config.sendRequest(operation, payload)
                .map(response -> response.payload)
                .map(transform)
                .toSingle();
    }

    /**
     * Booleans are sent as the characters 1 and 0.
     */
    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * One DeviceInformation object is filled step by step: version, then battery, then serial,
     * each request after the previous answer. The setters' return values carry the object along,
     * and the result is whatever the serial step returns.
     */
    public Single<DeviceInformation> commandGetDeviceInformation() {
        DeviceInformation info = new DeviceInformation();
        return performConfigRequest(Operation.kOperationGetVersion, info::setFirmwareVersion)
                .flatMap(i -> performConfigRequest(Operation.kOperationGetBattery, info::setBatteryStatus))
                .flatMap(this::commandGetDeviceSerialNumber);
    }

    /**
     * Protected so a subclass can change how the serial number is read; the same operation with a
     * payload writes it.
     */
    protected Single<DeviceInformation> commandGetDeviceSerialNumber(DeviceInformation info) {
        return performConfigRequest(Operation.kOperationGetSetSerial, info::setDeviceSerialNumber);
    }

    public Single<Boolean> commandSetDeviceSerialNumber(String serial) {
        return performConfigRequest(Operation.kOperationGetSetSerial, serial, b -> true);
    }

    public Single<Boolean> commandReboot() {
        return performConfigRequest(Operation.KOperationReset, b -> true);
    }

    public Single<Boolean> commandSyncTime() {
        return commandSetTime(new DeviceTime(Calendar.getInstance()));
    }

    /**
     * The payload is fourteen zero-padded digits: four for the year and two each for month, day,
     * hour, minute and second, so 9:05:07 ends in 090507.
     */
    protected Single<Boolean> commandSetTime(DeviceTime time) {
        String payload = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", time.year, time.month, time.day, time.hour, time.minute, time.second);
        return performConfigRequest(Operation.kOperationSetTime, payload, b -> true);
    }

    public Single<Boolean> commandHeartRateMeasurment() {
        return performConfigRequest(Operation.kOperationSetHRMeasurement, "1", b -> true);
    }

    /**
     * commandSaveSettings, pairDevice and sync send true before their first command and false
     * after their last.
     */
    public Single<Boolean> commandSetSyncing(boolean syncing) {
        return performConfigRequest(Operation.kOperationSetSync, flag(syncing), b -> true);
    }

    public Single<Boolean> commandActivate() {
        return performConfigRequest(Operation.kOperationActivate, b -> true);
    }

    public Single<Boolean> commandSetLanguage(String language) {
        return performConfigRequest(Operation.kOperationSetLanguage, language, b -> true);
    }

    /**
     * The flag is inverted: metric sends "0" and imperial sends "1".
     */
    public Single<Boolean> commandSetUnit(boolean metric) {
        return performConfigRequest(Operation.kOperationSetUnit, flag(!metric), b -> true);
    }

    public Single<Boolean> commandStepStore() {
        return performConfigRequest(Operation.kOperationSetStepStore, b -> true);
    }

    public Single<Boolean> commandSetSteps(int steps) {
        return performConfigRequest(Operation.kOperationGetSetSteps, String.valueOf(steps), b -> true);
    }

    /**
     * Reads the answer as trimmed decimal text; text that is not a number gives 0 rather than an
     * error. The operation comes from getStepsOperation, so a subclass can change it.
     */
    public Single<Integer> commandGetSteps() {
        return performConfigRequest(getStepsOperation(), b -> {
            try {
                return Integer.valueOf(Response.payloadToString(b).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        });
    }

    public Single<Boolean> commandSetPace(boolean enabled) {
        return performConfigRequest(Operation.kOperationSetPace, flag(enabled), b -> true);
    }

    public Single<Boolean> commandSetStepsGoal(int steps) {
        return performConfigRequest(Operation.kOperationSetTarget, String.valueOf(steps), b -> true);
    }

    public Single<Boolean> commandSetName(String name) {
        return performConfigRequest(Operation.kOperationSetName, name, b -> true);
    }

    public Single<Boolean> commandSetHeight(int heightCm) {
        return performConfigRequest(Operation.kOperationSetHeight, String.valueOf(heightCm), b -> true);
    }

    public Single<Boolean> commandSetWeight(double weightKg) {
        // Rounded to whole kilograms: 72.6 sends "73".
        return performConfigRequest(Operation.kOperationSetWeight, String.valueOf((int) Math.round(weightKg)), b -> true);
    }

    public Single<Boolean> commandSaveUserProfile(String name, int stepsGoal, int heightCm, double weightKg) {
        // Comma-separated name, goal, height and rounded weight, for example name,10000,170,65.
        return performConfigRequest(Operation.kOperationSetUserProfile,
                String.format(Locale.US, "%s,%d,%d,%d", name, stepsGoal, heightCm, (int) Math.round(weightKg)), b -> true);
    }

    public Single<Boolean> commandSetAntilost(boolean enabled) {
        return performConfigRequest(Operation.kOperationSetAntilost, flag(enabled), b -> true);
    }

    public Single<Boolean> commandSetWristSense(boolean enabled) {
        return performConfigRequest(Operation.kOperationSetWristSense, flag(enabled), b -> true);
    }

    public Single<Boolean> commandSetFindPhone(boolean enabled) {
        return performConfigRequest(Operation.kOperationSetFindPhone, flag(enabled), b -> true);
    }

    public Single<Boolean> commandSetMusic(boolean enabled) {
        return performConfigRequest(Operation.kOperationSetMusic, flag(enabled), b -> true);
    }

    public Single<Boolean> commandVibrate() {
        return performConfigRequest(Operation.kOperationVibrate, b -> true);
    }

    public Single<Boolean> commandSetSedentaryReminder(boolean enabled, int minutes, LocalTime start, LocalTime end) {
        // Example: enabled, every 60 minutes, from 09:00 to 18:00 gives "1,60,0900,1800".
        return performConfigRequest(Operation.kOperationSetSedentary,
                String.format(Locale.US, "%s,%d,%02d%02d,%02d%02d", flag(enabled), minutes, start.getHourOfDay(), start.getMinuteOfHour(), end.getHourOfDay(), end.getMinuteOfHour()), b -> true);
    }

    // alarm days: bit 0 Monday ... bit 6 Sunday
    protected Single<Boolean> commandSetAlarm(int index, boolean isEnabled, Pair<LocalTime, Integer> alarm) {
        // A null alarm sends an all-zero payload with the flag off. Otherwise the payload is the
        // time as HHmm, the day mask as two uppercase hex digits and the flag, so 07:30 Monday to
        // Friday (0x1F) enabled gives "0730,1F,1". Index 0 selects the first alarm slot and any
        // other index the second.
        String payload = alarm == null ? "0000,00,0"
                : String.format(Locale.US, "%02d%02d,%02X,%s", alarm.first.getHourOfDay(), alarm.first.getMinuteOfHour(), alarm.second, flag(isEnabled));
        return performConfigRequest(index == 0 ? Operation.kOperationSetAlarm1 : Operation.kOperationSetAlarm2, payload, b -> true);
    }

    public Single<Boolean> commandSaveSettings(String deviceName, int steps, double weight, int heightCm,
                                               boolean wristFlag, boolean callAlert, boolean smsAlert, boolean smartAlert, boolean sedentaryOn,
                                               LocalTime start, LocalTime end, int minutes, List<Pair<LocalTime, Integer>> alarms) {
        // The first two list entries fill the two alarm slots, and a slot without an entry gets
        // the zero payload. The sedentary reminder is sent only when both times are set. Each
        // request waits for the previous answer, and an error ends the chain.
        return commandSetSyncing(true)
                .flatMap(b -> commandSyncTime())
                .flatMap(b -> commandSetStepsGoal(steps))
                .flatMap(b -> commandSetWristSense(wristFlag))
                .flatMap(b -> commandSetAntilost(callAlert))
                .flatMap(b -> commandSetMusic(smartAlert))
                .flatMap(b -> commandSetAlarm(0, alarms.size() >= 1, alarms.size() >= 1 ? alarms.get(0) : null))
                .flatMap(b -> commandSetAlarm(1, alarms.size() >= 2, alarms.size() >= 2 ? alarms.get(1) : null))
                .flatMap(b -> start != null && end != null ? commandSetSedentaryReminder(sedentaryOn, minutes, start, end) : Single.just(b))
                .flatMap(b -> commandSetSyncing(false));
    }

    /**
     * Activates the device, sets units from the locale, stores name, steps goal, height and weight
     * from the user profile, then vibrates, all inside the syncing bracket.
     */
    protected Single<Boolean> pairDevice() {
        UserProfile user = new UserProfile();
        Context context = getContext();
        return commandSetSyncing(true)
                .flatMap(b -> commandActivate())
                .flatMap(b -> commandSetUnit(UnitLocale.isMetric(null)))
                .flatMap(b -> commandSaveUserProfile(user.getNome(context), user.getStepsGoal(context), user.getAltezza(context), user.getPeso(context)))
                .flatMap(b -> commandVibrate())
                .flatMap(b -> commandSetSyncing(false));
    }

    @Override
    public Observable<Boolean> onDevicePaired(GHWDriverExecutionTarget target) {
        // The clock is set once more after pairing, and the Single is turned into the Observable
        // this override returns.
        return pairDevice().flatMap(b -> commandSyncTime()).toObservable();
    }

    ///////////////////////////////////
    //            SYNC
    ///////////////////////////////////
    protected Operation getDataOperation() {
        // Hook for subclasses with a different data command; sync uses it for every block.
        return Operation.kOperationGetData;
    }

    protected Operation getStepsOperation() {
        // Hook read by commandGetSteps.
        return Operation.kOperationGetSetSteps;
    }

    /**
     * Fetches block blockIndex, lets the builder parse it, then recurses to the next index while
     * the builder reports more blocks. Blocks are therefore asked strictly in order, one answer at
     * a time, and the same builder is carried through.
     */
    private Single<SyncData.Builder> commandGetData(SyncData.Builder builder, int blockIndex) {
        return config.sendRequest(getDataOperation(), String.valueOf(blockIndex))
                .toSingle()
                .map(response -> builder.parsePacket(blockIndex, response))
                .flatMap(b -> b.hasMoreBlocks(blockIndex + 1) ? commandGetData(b, blockIndex + 1) : Single.just(b));
    }

    @Override
    public Single<Boolean> sync(PedometerSyncParamContainer params, GHWSyncProgressListener progressListener) {
        // The builder is created with the last sync times and the user's height and weight taken
        // from params.
        SyncData.Builder builder = new SyncData.Builder(params.getLastSync(), params.getUserHeight(), params.getUserWeight(),
                params.getLastPedometerSyncDate(), params.getLastHeartRateSyncDate(), params.getLastSleepSyncDate());
        // Order: syncing on, clock, data blocks from index 1, step counter, build, syncing off,
        // then save. The 120 second timeout covers everything up to the end of the block download
        // but not the later steps. Subscription happens on the computation scheduler.
        // onSyncStarted(3) is followed by two onSyncProgress calls and then onSyncFinished.
        return commandSetSyncing(true)
                .subscribeOn(Schedulers.computation())
                .doOnSuccess(b -> progressListener.onSyncStarted(3))
                .flatMap(b -> commandSyncTime())
                .flatMap(b -> commandGetData(builder, 1))
                .timeout(120, TimeUnit.SECONDS)
                .doOnSuccess(b -> progressListener.onSyncProgress())
                .flatMap(b -> commandGetSteps())
                .doOnSuccess(b -> progressListener.onSyncProgress())
                .map(builder::build)
                .flatMap(data -> commandSetSyncing(false).map(b -> saveOnDatabase(data)))
                .doOnSuccess(b -> progressListener.onSyncFinished())
                .doOnError(progressListener::onSyncFailed);
    }

    /**
     * Writes each part that is present and skips null maps. Active seconds become whole minutes,
     * so 150 s gives 2. Today's totals use the device step counter, with distance and calories
     * from today's history entry, or 0 when there is none. Heart rate entries are converted to the
     * Beat Vital type and stored with the same database call the Beat Vital driver uses. Returns
     * true whenever no exception is thrown.
     */
    private boolean saveOnDatabase(SyncData data) {
        DatabaseAdapter adapter = new DatabaseAdapter(getContext());
        adapter.open();
        if (data.activityHistory != null) {
            for (ActivitySyncData day : data.activityHistory.values()) {
                adapter.updatePedometerStatsPro(day.date, day.steps, day.distance, day.calories, day.activeSeconds / 60, day.history, true);
            }
            ActivitySyncData today = data.activityHistory.get(new LocalDate());
            adapter.updateStatsForTodayPro(data.todaySteps, today != null ? today.distance : 0, today != null ? today.calories : 0);
        }
        if (data.sleepHistory != null) {
            for (SleepSyncData night : data.sleepHistory.values()) {
                adapter.updateSleepMonitorStatsPro(night.date, night.sleep, night.wakeup, night.sleepMinutes,
                        night.deepSleepMinutes, night.lightSleepMinutes, night.history);
            }
        }
        if (data.heartRateHistory != null) {
            for (HeartRateSyncData day : data.heartRateHistory.values()) {
                adapter.updateHrHistoryVitalFit(day.date, Stream.of(day.history)
                        .map(e -> new bluetooth.driver.beatvital.HeartRateSyncData(e.heartRate, e.timestamp.toDate()))
                        .collect(Collectors.toList()));
            }
        }
        adapter.close();
        Timber.d("Saved stats");
        return true;
    }
}

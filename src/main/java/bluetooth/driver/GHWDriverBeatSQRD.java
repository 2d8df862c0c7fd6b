/*
 * Base driver for trackers that share one protocol: a write characteristic and a notify
 * characteristic on service 0x55FF. Settings are plain chained writes that come after setting the
 * clock. A response filter collects every notified data frame into a per-operation map. Sync asks
 * for steps, sleep and heart rate in turn, clearing each operation's frames before asking.
 * saveOnDatabase then parses the collected frames day by day and writes them to the database.
 */
package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import bluetooth.GHWSyncProgressListener;
import bluetooth.PedometerSyncParamContainer;
import bluetooth.driver.beatsqrd.DeviceInfo;
import bluetooth.driver.beatsqrd.Endpoint;
import bluetooth.driver.beatsqrd.HRItem;
import bluetooth.driver.beatsqrd.Operation;
import bluetooth.driver.beatsqrd.Request;
import bluetooth.driver.beatsqrd.Response;
import bluetooth.driver.beatsqrd.SleepItem;
import bluetooth.driver.beatsqrd.SleepMode;
import bluetooth.driver.beatsqrd.SportItem;
import bluetooth.driver.beatvital.HeartRateSyncData;
import bluetooth.driver.beatvital.PedometerSyncData;
import bluetooth.driver.beatvital.SleepSyncData;
import bluetooth.others.GUserProfile;

import database.DatabaseAdapter;

import device.BeatDeviceContainer;

import it.brilavik.golife.menu.UserProfile;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Single;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Base driver of the SQRD trackers (Track Round, One Track, Square P): one byte command followed by its payload.
 */
public abstract class GHWDriverBeatSQRD extends GHWBluetoothDriver {

    private static final int kServiceId = 0x55FF;
    private static final int kCharacteristicWriteId = 0x33F1;
    private static final int kCharacteristicNotifyId = 0x33F2;

    /**
     * Protected so that subclasses can send their own requests through the same endpoint.
     */
    protected final Endpoint endpoint;

    // the data frames of a sync, by operation: CD, length, command, version 1, the day (year, month, day), its items
    private final Map<Operation, List<byte[]>> frames = new HashMap<>();

    public GHWDriverBeatSQRD(Context context, String address) {
        super(context, address);
        endpoint = new Endpoint("EndpointT17F", kServiceId, kCharacteristicNotifyId, kCharacteristicWriteId);
    }

    @Override
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        super.onServicesDiscovered(services);
        withDevice(device -> {
            endpoint.setupDevice(device, operationErrorListener);
            // Frames longer than 9 bytes that start with 0xCD are parsed, and their payload is
            // appended under their operation; other data adds nothing to the map. The map is
            // shared with commandSync, which clears entries, and with saveOnDatabase, which reads
            // them.
            endpoint.setResponseFilter(data -> {
                Response frame = data.length > 9 && data[0] == (byte) 0xCD ? Response.fromData(data) : null;
                if (frame != null) {
                    frames.computeIfAbsent(frame.operation, o -> new ArrayList<>()).add(frame.payload);
                }
            });
        });
    }


    /**
     * The request type is passed through to the endpoint, and only the response payload is kept.
     */
    protected Single<byte[]> performRequest(Operation operation, byte[] payload, Request.Type type) {
        return endpoint.sendRequest(operation, payload, type).map(response -> response.payload).toSingle();
    }

    /**
     * The second payload byte becomes the third DeviceInfo argument, or 0 when the payload is
     * shorter than two bytes; the other two arguments are constants.
     */
    public Single<DeviceInfo> commandGetDeviceInformation() {
        return performRequest(Operation.kWOpSyncBattery, null, Request.Type.Simple)
                .map(payload -> new DeviceInfo(0, "1", payload.length > 1 ? payload[1] : 0));
    }

    public Single<Boolean> commandSetTime() {
        Calendar now = Calendar.getInstance();
        // Calendar months are zero-based, hence +1, and the year is sent minus 2000 to fit in one
        // byte.
        byte[] payload = {(byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
        return performRequest(Operation.kWOpSetTime, payload, Request.Type.NoResponse).map(p -> true);
    }

    private Single<Boolean> commandSetUserProfile() {
        // The profile is built from the stored user profile; the weight is truncated to whole
        // kilograms in one byte.
        GUserProfile profile = new GUserProfile(getContext(), new UserProfile());
        byte[] payload = {(byte) (profile.gender == GUserProfile.Gender.Male ? 1 : 0), profile.ageYears, profile.height, (byte) profile.getWeightInKg()};
        // stridesPerDay is sent as the daily goal in three big-endian bytes, so 10000 (0x002710)
        // becomes 0x00 0x27 0x10.
        int steps = profile.stridesPerDay;
        return performRequest(Operation.kWOpSetUserProfile, payload, Request.Type.NoResponse)
                .flatMap(p -> performRequest(Operation.kWOpSetUserDailyStepGoal, new byte[]{(byte) (steps >> 16), (byte) (steps >> 8), (byte) steps}, Request.Type.NoResponse))
                .map(p -> true);
    }

    private Single<Boolean> commandSetWristLift(boolean enabled) {
        // One flag byte: 1 enabled, 0 disabled.
        return performRequest(Operation.kWOpSetReminderTurnOnScreen, new byte[]{(byte) (enabled ? 1 : 0)}, Request.Type.NoResponse).map(p -> true);
    }

    private Single<Boolean> commandSetNotifications(boolean enabled) {
        // One flag byte, in the same form as the wrist-lift setting.
        return performRequest(Operation.kWOpSetNotify, new byte[]{(byte) (enabled ? 1 : 0)}, Request.Type.NoResponse).map(p -> true);
    }

    // alarm days: bit 0 Monday ... bit 6 Sunday
    private Single<Boolean> commandSetAlarms(ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarms, int index) {
        // Sends one alarm per request, carrying its list index as the slot, then recurses to the
        // next one. A null list or a passed end finishes with true.
        if (alarms == null || index >= alarms.size()) return Single.just(true);
        BeatDeviceContainer.BeatWearableSettings.Alarm alarm = alarms.get(index);
        // For example, an alarm set on Monday and Friday gives 0x01 | 0x10 = 0x11.
        int days = (alarm.isOnMonday() ? 0x01 : 0) | (alarm.isOnTuesday() ? 0x02 : 0) | (alarm.isOnWednesday() ? 0x04 : 0) | (alarm.isOnThursday() ? 0x08 : 0)
                | (alarm.isOnFriday() ? 0x10 : 0) | (alarm.isOnSaturday() ? 0x20 : 0) | (alarm.isOnSunday() ? 0x40 : 0);
        byte[] payload = {(byte) index, (byte) (alarm.isActive() ? 1 : 0), (byte) alarm.getTime().getHourOfDay(), (byte) alarm.getTime().getMinuteOfHour(), (byte) days};
        return performRequest(Operation.kWOpSetAlarms, payload, Request.Type.NoResponse).flatMap(p -> commandSetAlarms(alarms, index + 1));
    }

    /**
     * wristLift and notifications must be non-null because they are unboxed. The raw alarms list
     * is expected to hold Alarm objects, since commandSetAlarms casts them to that type.
     */
    public Single<Boolean> commandSaveSettings(Boolean wristLift, Boolean notifications, ArrayList alarms) {
        Timber.d("commandSaveSettings");
        return commandSetTime()
                .flatMap(b -> commandSetUserProfile())
                .flatMap(b -> commandSetWristLift(wristLift))
                .flatMap(b -> commandSetNotifications(notifications))
                .flatMap(b -> commandSetAlarms(alarms, 0));
    }

    /**
     * Runs the first three steps of commandSaveSettings and leaves notifications and alarms
     * unchanged.
     */
    public Single<Boolean> saveAfterReboot(Boolean wristLift) {
        return commandSetTime()
                .flatMap(b -> commandSetUserProfile())
                .flatMap(b -> commandSetWristLift(wristLift));
    }

    public Single<Boolean> commandFindDevice() {
        // A single 0xFF byte is sent as the payload.
        return performRequest(Operation.kWOpSetFindDevice, new byte[]{(byte) 0xFF}, Request.Type.NoResponse).map(p -> true);
    }

    // asks for the frames of an operation; the device sends them, then answers with the operation's command
    private Single<Boolean> commandSync(Operation operation) {
        // Dropping earlier frames first keeps only those sent for this request, so a repeated sync
        // does not save old frames twice.
        frames.remove(operation);
        // If no answer arrives within 30 seconds, the Single fails and the sync stops with an
        // error.
        return performRequest(operation, null, Request.Type.Simple).timeout(30, TimeUnit.SECONDS).map(p -> true);
    }

    @Override
    public Single<Boolean> sync(PedometerSyncParamContainer params, GHWSyncProgressListener progressListener) {
        // Runs on the computation scheduler and reports three progress steps: progress after steps
        // and after sleep, and finished after the save. Frames are saved only after all three
        // operations have answered, and any failure reaches onSyncFailed.
        return commandSetTime()
                .subscribeOn(Schedulers.computation())
                .doOnSuccess(b -> progressListener.onSyncStarted(3))
                .flatMap(b -> commandSync(Operation.kWOpSyncSteps))
                .doOnSuccess(b -> progressListener.onSyncProgress())
                .flatMap(b -> commandSync(Operation.kWOpSyncSleep))
                .doOnSuccess(b -> progressListener.onSyncProgress())
                .flatMap(b -> commandSync(Operation.kWOpSyncHr))
                .map(b -> saveOnDatabase())
                .doOnSuccess(b -> progressListener.onSyncFinished())
                .doOnError(progressListener::onSyncFailed);
    }

    private static Calendar dayOf(byte[] frame) {
        // The year is a big-endian short at bytes 2–3, the default order of ByteBuffer. The month
        // byte is 1-based, so 1 becomes Calendar.JANUARY (0); the day of the month is at byte 5.
        return new GregorianCalendar(ByteBuffer.wrap(frame).getShort(2), frame[4] - 1, frame[5]);
    }

    private static Date plus(Calendar day, int field, int amount) {
        // Works on a clone, so the day calendar passed in is left unchanged.
        Calendar time = (Calendar) day.clone();
        time.add(field, amount);
        return time.getTime();
    }

    /**
     * Opens one adapter for all three kinds of data. An operation with no frames is treated as an
     * empty list, and the method always returns true.
     */
    private boolean saveOnDatabase() {
        DatabaseAdapter adapter = new DatabaseAdapter(getContext());
        adapter.open();
        for (byte[] frame : frames.getOrDefault(Operation.kWOpSyncSteps, new ArrayList<>())) {
            List<PedometerSyncData.Item> items = new ArrayList<>();
            int steps = 0;
            int distance = 0;
            // Reads 8-byte sport items starting at offset 6, after the frame's day bytes. Each
            // item's time is the frame's day plus the item's offset in minutes, and totals are
            // summed per frame for one database update.
            for (int i = 6; i + 8 <= frame.length; i += 8) {
                SportItem item = new SportItem(Arrays.copyOfRange(frame, i, i + 8));
                items.add(new PedometerSyncData.Item(0, item.getStepsCount(), 0, 0, item.getDistance(), plus(dayOf(frame), Calendar.MINUTE, item.getOffset())));
                steps += item.getStepsCount();
                distance += item.getDistance();
            }
            adapter.updatePedometerHistoryVitalFit(new PedometerSyncData(dayOf(frame).getTime(), steps, 0, distance, 0, items));
        }
        // each sleep item holds the phase since the previous one
        for (byte[] frame : frames.getOrDefault(Operation.kWOpSyncSleep, new ArrayList<>())) {
            List<SleepSyncData.Item> items = new ArrayList<>();
            int[] minutes = new int[4];
            Date start = null;
            Date end = null;
            for (int i = 6; i + 4 <= frame.length; i += 4) {
                SleepItem item = new SleepItem(Arrays.copyOfRange(frame, i, i + 4), dayOf(frame));
                // Deep sleep maps to 3, light sleep to 2 and anything else to 1; these values
                // index the minutes array, where slot 0 stays unused.
                int status = item.getMode() == SleepMode.deep_sleep ? 3 : item.getMode() == SleepMode.light_sleep ? 2 : 1;
                // The first item has no predecessor, so it adds 0. For each later item, the
                // minutes since the previous item's time are added to its own status; for example,
                // times 30 minutes apart add 30.
                int duration = end == null ? 0 : (int) ((item.getTime().getTime() - end.getTime()) / 60000);
                minutes[status] += duration;
                items.add(new SleepSyncData.Item(status, duration));
                start = start == null ? item.getTime() : start;
                end = item.getTime();
            }
            // A frame without items has no start time and is not stored.
            if (start != null) {
                // The total is the sum of the three statuses; the light (2) and deep (3) minutes
                // are also passed separately.
                adapter.updateSleepHistoryVitalFit(new SleepSyncData(dayOf(frame).getTime(), start, end, minutes[1] + minutes[2] + minutes[3],
                        minutes[2], minutes[3], items));
            }
        }
        for (byte[] frame : frames.getOrDefault(Operation.kWOpSyncHr, new ArrayList<>())) {
            List<HeartRateSyncData> rates = new ArrayList<>();
            // Reads 8-byte heart-rate items; each time is the frame's day plus the item's seconds.
            for (int i = 6; i + 8 <= frame.length; i += 8) {
                HRItem item = new HRItem(Arrays.copyOfRange(frame, i, i + 8));
                rates.add(new HeartRateSyncData(item.getHeartRate(), plus(dayOf(frame), Calendar.SECOND, item.getSeconds())));
            }
            adapter.updateHrHistoryVitalFit(dayOf(frame).getTime(), rates);
        }
        adapter.close();
        return true;
    }

    public Single<Boolean> commandReset() {
        // Sent with no payload and no awaited answer.
        return performRequest(Operation.kwOpReset, null, Request.Type.NoResponse).map(p -> true);
    }
}

/*
 * Adds heart-rate support on top of the parent wearable driver. It decodes the device's heart-rate
 * records into HeartRateSyncData and feeds today's data, and optionally the history, into the
 * SyncData.Builder chain through getSyncTransformer. It also sets the heart-rate mode and the zone
 * limits. onDevicePaired runs unpair, pair, set time, user profile and automatic heart-rate mode
 * strictly one after another through the execution target. sync pushes the zones before it hands
 * over to the parent sync. Each command and sync step checks hasHeartRate, which here returns
 * true, so an override returning false turns those steps into pass-throughs.
 */
package bluetooth.driver;

import android.content.Context;
import android.text.format.DateFormat;

import bluetooth.GHWSyncProgressListener;
import bluetooth.PedometerSyncParamContainer;
import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beat.HeartRateMode;
import bluetooth.driver.beat.HeartRateSyncData;
import bluetooth.driver.beat.Operation;
import bluetooth.driver.beat.SyncData;
import bluetooth.others.GUserProfile;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutnew.WorkoutBeatSmartDescriptor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Single;
import rx.functions.Action1;

import timber.log.Timber;

import utils.UnitLocale;

@BluetoothDeviceInfo(hardwareIds = {"SBSFTH"}, requiredServicesIds = {0xAF0})
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@DeviceRepresentation(iconId = R.drawable.ic_device_beat_hr_cassetto, name = "Fitness Tracker HR", titleId = R.string.device_fitness_tracker_hr)
public class GHWDriverBeatHR extends GHWDriverBeatIWearable {

    private static final String TAG = "GHWDriverBeatIWearable";

    public GHWDriverBeatHR(Context context, String deviceMacAddress) {
        super(context, deviceMacAddress);
    }

    @Override
    protected boolean hasHeartRate() {
        return true;
    }

    // Runs the today sync operation and parses its reply with readHeartRateSyncData. The result is
    // stored through setHeartRateToday. Without heart rate, the builder is emitted unchanged.
    protected Single<SyncData.Builder> commandSyncTodayHeartRate(SyncData.Builder base) {

        if (!hasHeartRate()) {
            return Single.create(subscriber -> subscriber.onSuccess(base));
        }
        Timber.i("commandSyncTodayHeartRate");
        return performSyncOperation(Operation.kWSyncOpTodayHeartRate, this::readHeartRateSyncData).map(base::setHeartRateToday);
    }

    // Splits a history payload into day records through readHistory. Each record is parsed with
    // readHeartRateSyncData and is sized as 32 header bytes plus two bytes per entry, so a day
    // with 10 entries spans 52 bytes. Records are keyed by their date.
    protected Map<Date, HeartRateSyncData> readHeartRateHistorySyncData(byte[] bytes) {
        return readHistory(bytes, this::readHeartRateSyncData
                , d -> 32 + 2 * d.history.size(), t -> t.date);
    }

    // Decodes one day record: a 32-byte header followed by two-byte entries. Returns null when the
    // buffer is shorter than the header, or shorter than the entries the header announces.
    protected HeartRateSyncData readHeartRateSyncData(byte[] bytes) {
        // Multi-byte fields are little-endian, so the bytes 0x3C 0x00 at offset 4 give an offset
        // of 60.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 32) {
            Timber.e("Heart rate data can not be less than 32 bytes");
            return null;
        }
        HeartRateSyncData.Builder data = new HeartRateSyncData.Builder();
        data.setDate(dateFromPayload(byteBuffer, 0));
        // Masking with 0xFFFF or 0xFF reads fields as unsigned, so 0xFF at byte 6 yields 255
        // rather than -1.
        data.setOffset(byteBuffer.getShort(4) & 0xFFFF);
        data.setRestingSegments(byteBuffer.get(6) & 0xFF);
        // The entry count in bytes 7-8 drives both the length check and the loop below.
        data.setHrItemsCount(byteBuffer.getShort(7) & 0xFFFF);
        data.setTotalPackets(byteBuffer.get(9) & 0xFF);
        // Bytes 10-15 are not read; bytes 16-18 hold the three zone thresholds and bytes 19-24
        // hold the minutes per zone as unsigned shorts.
        data.setZoneFatTS(byteBuffer.get(16) & 0xFF);
        data.setZoneAerobicTS(byteBuffer.get(17) & 0xFF);
        data.setZoneMaxTS(byteBuffer.get(18) & 0xFF);
        data.setMinutesFat(byteBuffer.getShort(19) & 0xFFFF);
        data.setMinutesAerobic(byteBuffer.getShort(21) & 0xFFFF);
        data.setMinutesMax(byteBuffer.getShort(23) & 0xFFFF);
        // 32-byte header followed by two bytes per heart rate entry
        if (bytes.length < 32 + 2 * data.getHrItemsCount()) {
            Timber.w("no data for the day");
            return null;
        }
        // Entry i reads bytes 32+2i and 33+2i as unsigned values, so entry 0 uses bytes 32-33 and
        // entry 1 uses bytes 34-35.
        data.setHistory(Stream.ofRange(0, data.getHrItemsCount()).map(i ->
                new HeartRateSyncData.Entry(byteBuffer.get(32 + (i * 2)) & 0xFF, byteBuffer.get(33 + (i * 2)) & 0xFF)
        ).collect(Collectors.toList()));
        HeartRateSyncData heartRateSyncData = data.build();
        Timber.d("Got heart rate data: %s", heartRateSyncData);
        return heartRateSyncData;
    }

    // Resubscribes to the history sync operation, one batch of day records per reply, until a
    // batch parses to an empty map. All batches are merged into one HashMap, with a later batch
    // overwriting an earlier one for the same date. The merged map is stored through
    // setHeartRateHistory.
    protected Single<SyncData.Builder> commandSyncHistoryHeartRate(SyncData.Builder base) {

        if (!hasHeartRate()) {
            return Single.create(subscriber -> subscriber.onSuccess(base));
        }
        Timber.i("commandSyncHistoryHeartRate");
        return performSyncOperation(Operation.kWSyncOpHistoryHeartRate, this::readHeartRateHistorySyncData)
                .toObservable().repeat().takeUntil(Map::isEmpty)
                .collect(HashMap::new, (map, m) -> {
                    Timber.d("Adding data to history: %s", m);
                    map.putAll(m);
                }).toSingle().map(base::setHeartRateHistory);
    }

    @Override
    protected Single.Transformer<SyncData.Builder, SyncData.Builder> getSyncTransformer(boolean includeHistory) {
        if (!hasHeartRate()) {
            return objectSingle -> objectSingle;
        }
        return baseSingle -> baseSingle.flatMap(this::commandSyncTodayHeartRate)
                .compose(doWhen(includeHistory, this::commandSyncHistoryHeartRate));
    }

    @Override
    public Observable<Boolean> onDevicePaired(GHWDriverExecutionTarget target) {
        if (!hasHeartRate()) {
            return super.onDevicePaired(target);
        }
        Timber.i("onDevicePaired");
        return isPairing = Observable.create(emitter -> {
            // Every step shares this handler, so a failure at any step ends pairing with a single
            // false and completion.
            Action1<Throwable> failed = error -> {
                emitter.onNext(false);
                emitter.onCompleted();
            };
            target.execute("unpairDevice", unpairDevice().doOnError(failed)
                    .doOnSuccess(unpair -> {
                        Timber.d("unpair: %s", unpair);
                        target.execute("pairDevice", pairDevice().doOnError(failed)
                                .doOnSuccess(pair -> {
                                    final String SYNC_FUNCTION_NAME = "commandSetTime";
                                    target.execute(SYNC_FUNCTION_NAME, commandSetTime().doOnError(failed)
                                            .doOnSuccess(time -> {
                                                        // The clock format and unit system are read from the
                                                        // phone at this moment and sent along with the
                                                        // profile.
                                                        boolean is24HourFormat = DateFormat.is24HourFormat(GHardwareManager.getContext());
                                                        boolean isMetric = UnitLocale.isMetric(null);
                                                        target.execute("syncUserProfile", syncUserProfile(new GUserProfile(GHardwareManager.getContext(), new UserProfile()), isMetric, is24HourFormat).doOnError(failed)
                                                                .doOnSuccess(user -> {
                                                                    target.execute("commandSetHeartRateMode", commandSetHeartRateMode(HeartRateMode.Automatic).doOnError(failed)
                                                                            .doOnSuccess(mode -> {
                                                                                emitter.onNext(true);
                                                                                emitter.onCompleted();
                                                                            }));
                                                                }));

                                            })
                                            );
                                })
                        );
                    })
            );
        });
    }

    @Override
    public Single<Boolean> sync(PedometerSyncParamContainer params, GHWSyncProgressListener syncProgressListener) {
        Single<Boolean> base = Single.just(hasHeartRate());
        base = base.flatMap(h -> {
            if (h) {
                commandSetHeartRateMode(HeartRateMode.Automatic);
                bluetooth.grafici.charts.data.UserProfile userProfile = params.getUserProfile().getHeartRateZonesUserProfile(getContext());
                // Profile zone minimums 2, 3 and 5 become the fat, aerobic and maximum limits. The
                // byte cast wraps 150 to -106, which the unsigned masks downstream read back as
                // 150.
                return commandSetHeartRateZones(
                        (byte) userProfile.getHRZoneMinValue(2),
                        (byte) userProfile.getHRZoneMinValue(3),
                        (byte) userProfile.getHRZoneMinValue(5)
                );
            } else
                return Single.just(h);
        });
        return base.flatMap(h -> super.sync(params, syncProgressListener));
    }

    // Sends three limits as unsigned bytes in positions 0-2 of an 18-byte zero-filled block. The
    // limits must rise strictly (fat < aerobic < max, compared unsigned). Otherwise it emits false
    // without contacting the device, so 120, 140, 140 is rejected.
    public Single<Boolean> commandSetHeartRateZones(byte zoneFatMax, byte zoneAerobicMax, byte zoneMaxMax) {
        if (!hasHeartRate()) {
            return Single.create(subscriber -> subscriber.onSuccess(true));
        }
        Timber.i("commandSetHeartRateZones: fatBurning: %s  aerobic: %s  max: %s", zoneFatMax & 0xFF,
                zoneAerobicMax & 0xFF, zoneMaxMax & 0xFF);
        if ((zoneFatMax & 0xFF) >= (zoneAerobicMax & 0xFF) || (zoneAerobicMax & 0xFF) >= (zoneMaxMax & 0xFF)) {
            Timber.e("Invalid arguments");
            return Single.just(false);
        }
        byte[] args = ByteBuffer.allocate(18)
                .put(0, zoneFatMax)
                .put(1, zoneAerobicMax)
                .put(2, zoneMaxMax).array();
        // Any reply counts as success; its bytes are ignored.
        return config.sendRequest(Operation.kWOpSetHRZones, args).map(bytes -> true).toSingle();
    }

    // Encodes the mode as one byte in position 0 of an 18-byte zero-filled block. Off, Automatic
    // and On each map to their own value, and any other mode leaves 0.
    public Single<Boolean> commandSetHeartRateMode(HeartRateMode heartRateMode) {
        if (!hasHeartRate()) {
            return Single.create(subscriber -> subscriber.onSuccess(true));
        }
        Timber.i("commandSetHeartRateMode: %s", heartRateMode);
        int params = 0;
        switch (heartRateMode) {
            case Off:
                params = 0x55;
                break;
            case Automatic:
                params = 0x88;
                break;
            case On:
                params = 0xAA;
                break;
        }
        byte[] args = ByteBuffer.allocate(18).put(0, (byte) params).array();

        return config.sendRequest(Operation.kWOpSetHRMode, args).map(bytes -> true).toSingle();
    }

    @Override
    public Single<Boolean> commandSetSportShortcut(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> shortcuts) {
        return null;
    }

    @Override
    public Single<Boolean> commandSetDoNotDisturbAlarm(Boolean enabled, int startH, int startM, int endH, int endM) {
        return null;
    }
}

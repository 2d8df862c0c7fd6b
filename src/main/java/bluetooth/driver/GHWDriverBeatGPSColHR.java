/*
 * Drives the RunMate wristband over one GATT service. Each command builds a byte payload, sends it
 * through the Endpoint with its length, and maps the answer's payload to a result. Settings
 * commands are chained so that each waits for the previous answer. sync runs three phases in
 * order, GPS, health and ECG; each phase first reads the table of stored days and then asks for
 * the records of the kept days, one sequence range at a time. One SyncData.Builder collects data
 * across the phases, and the results go to the database, sleep and ECG files or saved tracks. The
 * sync marks kept in the PedometerSyncParamContainer are persisted only once the ECG phase has
 * finished.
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
import bluetooth.driver.annotations.ManualInfoRappresentation;
import bluetooth.driver.beat.AlarmSettings;
import bluetooth.driver.beatgps.Coordinate;
import bluetooth.driver.beatgps.Filename;
import bluetooth.driver.beatgpscolhr.DeviceInfoRecap;
import bluetooth.driver.beatgpscolhr.ECGSyncData;
import bluetooth.driver.beatgpscolhr.Endpoint;
import bluetooth.driver.beatgpscolhr.FatigueSyncData;
import bluetooth.driver.beatgpscolhr.GPSSyncData;
import bluetooth.driver.beatgpscolhr.HeartRateSyncData;
import bluetooth.driver.beatgpscolhr.Operation;
import bluetooth.driver.beatgpscolhr.PedometerSyncData;
import bluetooth.driver.beatgpscolhr.SyncData;
import bluetooth.driver.beatgpscolhr.SyncDataTable;
import bluetooth.driver.beatgpscolhr.WorkoutSyncData;
import bluetooth.others.GUserProfile;

import database.DatabaseAdapter;

import device.BeatDeviceContainer;

import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.WeatherResponse;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import name.velmevik.ble.Utils;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;

import timber.log.Timber;

import utils.UnitLocale;

/**
 * RunMate: iWOWN protocol wristband (packets 0x21 0xFF command length payload, answers 0x23 0xFF command length payload).
 * Health, GPS and ECG data: payload 0 asks the table of the stored days, entries of year - 2000, month, day, first and
 * end sequence (uint16); payload 1, year, month, day, first and end sequence asks their records: 0x23 0xFF command
 * length, control, sequence (uint16), year - 2000, month, day, hour, minute, then
 * health: flags and the blocks flagged: 0x01 pedometer (8 bytes), 0x02 sleep level (1: 3 deep, 4 light), 0x04 heart
 * rate (min, max, average uint16), 0x08 heart rate variability (14 bytes);
 * GPS: the number of points (up to 15) and the points (14 bytes); ECG: a byte, then the samples (int16).
 */
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@BluetoothDeviceInfo(hardwareIds = {"RunMate.*", "SBS RunMate.*"}, requiredServicesIds = GHWDriverBeatGPSColHR.kServiceId)
@DeviceRepresentation(name = "RunMate", titleId = R.string.device_runmate, iconId = R.drawable.ic_device_beat_hr_cassetto)
@ManualInfoRappresentation(image = R.drawable.device_manual_runmate, url = R.string.device_runmate_manual_link)
public class GHWDriverBeatGPSColHR extends GHWBluetoothDriver {

    // Package-private because the class annotation names it as the service a device must offer
    // before this driver is chosen for it.
    static final int kServiceId = 0xFF20;
    private static final int kWriteCharacteristicId = 0xFF21;
    private static final int kIndicateCharacteristicId = 0xFF23;

    // Carries every request and answer of this driver; it is built in the constructor but is wired
    // to a device only in onServicesDiscovered.
    private final Endpoint endpoint;

    public GHWDriverBeatGPSColHR(Context context, String address) {
        super(context, address);
        endpoint = new Endpoint("[RUNMATE]", kServiceId, kIndicateCharacteristicId, kWriteCharacteristicId);
    }

    @Override
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        // The endpoint is set up after the base class has handled the discovered services, and its
        // operation errors go to operationErrorListener.
        super.onServicesDiscovered(services);
        withDevice(device -> {
            endpoint.setupDevice(device, operationErrorListener);
        });
    }

    // The length byte is always the payload length, so an empty payload sends length 0, and only
    // the answer's payload reaches transform. toSingle makes the result fail unless exactly one
    // answer is emitted.
    private <T> Single<T> performRequest(Operation operation, byte[] payload, Func1<byte[], T> transform) {
        return endpoint.sendRequest(operation, (byte) payload.length, payload)
                .map(response -> response.payload)
                .map(transform)
                .toSingle();
    }

    public Single<DeviceInfoRecap> commandGetDeviceInformation() {
        Timber.d("commandGetDeviceInformation");
        // Two requests in a row: the device info answer builds the recap, then the battery answer
        // is passed to setBatteryStatus, whose result is what the Single emits.
        return performRequest(Operation.kWOpGetDevInfo, new byte[0], DeviceInfoRecap::new)
                .flatMap(recap -> performRequest(Operation.kWOpGetBatteryLevel, new byte[0], recap::setBatteryStatus));
    }

    public Single<Boolean> commandSetTime() {
        Calendar now = Calendar.getInstance();
        // Month is sent as Calendar gives it, counted from 0, and the day is lowered by one so it
        // also counts from 0; the year is the offset from 2000. Example: day 15 of month 3 at
        // 09:05:30 sends month 2, day 14, then 9, 5, 30.
        byte[] payload = {(byte) (now.get(Calendar.YEAR) - 2000), (byte) now.get(Calendar.MONTH), (byte) (now.get(Calendar.DAY_OF_MONTH) - 1),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
        // The answer content is not checked: any answer counts as success, here and in the other
        // setting commands.
        return performRequest(Operation.kWOpSetTime, payload, p -> true);
    }

    public Single<Boolean> commandReboot() {
        Timber.i("commandReboot");
        return performRequest(Operation.kWOpReboot, new byte[]{0}, p -> true);
    }

    public Single<Boolean> commandVibrateDevice(int times) {
        Timber.i("commandVibrateDevice: %s", times);
        // First byte 2 here and 1 in commandSetVibration select two forms of the same operation;
        // here the second byte is the number of vibrations.
        return performRequest(Operation.kWOpVibrationSetting, new byte[]{2, (byte) times, 1}, p -> true);
    }

    public Single<Boolean> commandFindDevice() {
        // Finding the band is ten vibrations.
        return commandVibrateDevice(10);
    }

    public Single<Boolean> commandSetWeather(WeatherResponse weather) {
        // The unit follows the locale, and the same flag goes into the payload so that the band
        // knows which unit the number is in.
        boolean celsius = UnitLocale.isMetric(null);
        // Fahrenheit is derived from the Celsius value: 20 gives 68, and -10 gives 14.
        int temp = Math.round(celsius ? weather.temp : weather.temp * 9 / 5 + 32);
        // Negative values are sent as sign and magnitude, not as two's complement: -5 becomes
        // 0x8005, sent low byte first as 0x05, 0x80.
        if (temp < 0) temp = 0x8000 | -temp;
        // Layout: temperature low and high byte, unit (0 Celsius, 1 Fahrenheit), weather type,
        // then two zero bytes.
        byte[] payload = {(byte) (temp & 0xFF), (byte) (temp >> 8 & 0xFF), (byte) (celsius ? 0 : 1), (byte) getWeatherType(weather.weather_id), 0, 0};
        return performRequest(Operation.kWOpSetWeather, payload, p -> true);
    }

    // 0 sunny, 1 cloudy, 2 overcast, 3 rain, 4 heavy rain, 5 thunderstorm, 6 snow, 7 sleet, 8 typhoon, 9 dust/haze
    private static int getWeatherType(int weatherId) {
        if (weatherId >= 200 && weatherId < 300) return 5;
        if (weatherId >= 300 && weatherId < 500) return 3;
        // Within 500–599, ids 500 and 501 count as rain, and 502 and above as heavy rain.
        if (weatherId >= 500 && weatherId < 600) return weatherId >= 502 ? 4 : 3;
        // This range must be tested before the wider 600–699 one, otherwise 611–619 would map to
        // snow instead of sleet.
        if (weatherId >= 611 && weatherId < 620) return 7;
        if (weatherId >= 600 && weatherId < 700) return 6;
        // Only 781 maps to 8; every other id from 700 to 799 maps to 9.
        if (weatherId >= 700 && weatherId < 800) return weatherId == 781 ? 8 : 9;
        if (weatherId == 800) return 0;
        // 801 and 802 give 1; every id left, including those above 802 and below 200, gives 2.
        return weatherId == 801 || weatherId == 802 ? 1 : 2;
    }

    public Single<Boolean> commandSaveSettings(GUserProfile userProfile, boolean farToFarAlarm, boolean warnOnDisconnection,
                                               BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryAlarm,
                                               BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm,
                                               ArrayList<AlarmSettings> alarms, int vibration) {
        // The steps run strictly one after another, each sent only when the previous answer has
        // arrived; a failing step ends the chain with its error, and the steps after it are not
        // sent. A null sedentary or do-not-disturb setting is skipped by passing the previous
        // result on.
        return commandSetTime()
                .flatMap(b -> commandSetUserProfile(userProfile))
                .flatMap(b -> commandSetOptions(farToFarAlarm, warnOnDisconnection))
                .flatMap(b -> commandSetAlarms(alarms, 0))
                .flatMap(b -> sedentaryAlarm != null ? commandSetSedentary(sedentaryAlarm) : Single.just(b))
                .flatMap(b -> doNotDisturbAlarm != null ? commandSetDoNotDisturb(doNotDisturbAlarm) : Single.just(b))
                .flatMap(b -> commandSetVibration(vibration));
    }

    private Single<Boolean> commandSetUserProfile(GUserProfile userProfile) {
        int steps = userProfile.stridesPerDay;
        // Height and age go as the profile's bytes, weight is cut to a whole-kg byte, and gender
        // is 0 for male and 1 otherwise. The daily goal is a little-endian uint16, so 10000
        // (0x2710) is sent as 0x10, 0x27.
        byte[] payload = {userProfile.height, (byte) userProfile.getWeightInKg(), (byte) (userProfile.gender == GUserProfile.Gender.Male ? 0 : 1),
                userProfile.ageYears, (byte) (steps & 0xFF), (byte) (steps >>> 8)};
        return performRequest(Operation.kWOpSetPersonalParam, payload, p -> true);
    }

    // options: wrist lift, metric units, 24h format, anti-lost alerts
    private Single<Boolean> commandSetOptions(boolean farToFarAlarm, boolean warnOnDisconnection) {
        boolean format24h = DateFormat.is24HourFormat(GHardwareManager.getContext());
        // The first byte is always 1. For units and clock, 0 means metric and 24-hour and 1 the
        // others; each alert flag is 1 when on.
        byte[] payload = {1, (byte) (UnitLocale.isMetric(null) ? 0 : 1), (byte) (format24h ? 0 : 1), (byte) (farToFarAlarm ? 1 : 0), (byte) (warnOnDisconnection ? 1 : 0)};
        return performRequest(Operation.kWOpSetOptions, payload, p -> true);
    }

    private Single<Boolean> commandSetAlarms(ArrayList<AlarmSettings> alarms, int index) {
        // Ends the recursion: a null list, or an index past the last alarm, answers true without a
        // request, so an empty list sends nothing.
        if (alarms == null || index >= alarms.size()) return Single.just(true);
        AlarmSettings alarm = alarms.get(index);
        // One bit per weekday, from Monday 0x01 to Sunday 0x40, plus 0x80 for enabled: Monday and
        // Friday enabled gives 0x91.
        int days = (alarm.monday ? 0x01 : 0) | (alarm.tuesday ? 0x02 : 0) | (alarm.wednesday ? 0x04 : 0) | (alarm.thursday ? 0x08 : 0)
                | (alarm.friday ? 0x10 : 0) | (alarm.saturday ? 0x20 : 0) | (alarm.sunday ? 0x40 : 0) | (alarm.enabled ? 0x80 : 0);
        byte[] payload = {(byte) index, (byte) days, (byte) alarm.hour, (byte) alarm.minute, 0, 0};
        // Each alarm uses its list index as slot, and the next one is sent only after this answer,
        // so slots go out in order 0, 1, 2 and so on.
        return performRequest(Operation.kWOpSetAlarms, payload, p -> true).flatMap(b -> commandSetAlarms(alarms, index + 1));
    }

    private Single<Boolean> commandSetSedentary(BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm alarm) {
        // Reminder frequency is counted in 5-minute steps: at least 1 when active, 0 when not. 60
        // minutes gives 12, and 3 minutes gives 1 rather than 0.
        byte[] payload = {(byte) alarm.getTimeOn().getHourOfDay(), (byte) alarm.getTimeOn().getMinuteOfHour(),
                (byte) alarm.getTimeOff().getHourOfDay(), (byte) alarm.getTimeOff().getMinuteOfHour(),
                (byte) (alarm.isActive() ? Math.max(1, alarm.getReminderFrequencyInMinutes() / 5) : 0), 0, 0};
        return performRequest(Operation.kWOpSetSedentary, payload, p -> true);
    }

    private Single<Boolean> commandSetDoNotDisturb(BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm alarm) {
        // The first byte is always 0; the second is 1 when active and 2 when not.
        byte[] payload = {0, (byte) (alarm.isActive() ? 1 : 2), (byte) alarm.getStartHour(), (byte) alarm.getStartMinute(),
                (byte) alarm.getEndHour(), (byte) alarm.getEndMinute()};
        return performRequest(Operation.kWOpSetDnd, payload, p -> true);
    }

    private Single<Boolean> commandSetVibration(int vibration) {
        return performRequest(Operation.kWOpVibrationSetting, new byte[]{1, (byte) vibration}, p -> true);
    }

    private static int uint16(byte[] data, int offset) {
        // Little-endian: bytes 0x34, 0x12 give 0x1234. Masking keeps bytes above 0x7F from turning
        // negative.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    private static LocalDateTime recordTime(byte[] record) {
        // Year, month, day, hour and minute sit at bytes 7 to 11, after the answer header, the
        // control byte and the two sequence bytes.
        return new LocalDateTime(2000 + record[7], record[8], record[9], record[10], record[11]);
    }

    // the stored days from the given one
    private Single<ArrayList<SyncDataTable>> commandGetTables(Operation operation, SyncDataTable.TYPE type, LocalDate from) {
        // Payload 0 asks for the table of stored days instead of records.
        return performRequest(operation, new byte[]{0}, data -> {
            ArrayList<SyncDataTable> tables = new ArrayList<>();
            // Entries are 7 bytes long, and the condition stops before a trailing partial entry:
            // an 18-byte answer yields two entries and ignores the last 4 bytes.
            for (int i = 0; i + 6 < data.length; i += 7) {
                LocalDateTime date = new LocalDateTime(2000 + data[i], data[i + 1], data[i + 2], 0, 0);
                // Days before from are dropped, and so is any day whose first and end sequence are
                // equal.
                if (!date.toLocalDate().isBefore(from) && uint16(data, i + 3) != uint16(data, i + 5)) {
                    tables.add(new SyncDataTable(date, type, uint16(data, i + 3), uint16(data, i + 5)));
                }
            }
            return tables;
        });
    }

    // the records of a table, asked in its sequences
    private Single<List<byte[]>> commandGetRecords(Operation operation, SyncDataTable table) {
        // The table's date goes into every request, each request carrying one sequence range from
        // the table's iterator.
        LocalDateTime date = table.getDate();
        List<SyncDataTable.SyncDataTableSequence> sequences = new ArrayList<>();
        table.getSequenceIterator().forEachRemaining(sequences::add);
        // concatMap sends one range at a time and keeps the answers in range order. The length
        // byte 8 matches the payload: 1, year - 2000, month, day, then start and end as
        // little-endian uint16.
        return Observable.from(sequences)
                .concatMap(sequence -> endpoint.sendRequest(operation, (byte) 8, new byte[]{1, (byte) (date.getYear() - 2000), (byte) date.getMonthOfYear(),
                        (byte) date.getDayOfMonth(), (byte) sequence.start, (byte) (sequence.start >> 8), (byte) sequence.end, (byte) (sequence.end >> 8)}))
                .flatMapIterable(response -> {
                    List<byte[]> records = new ArrayList<>();
                    // One answer can carry several records back to back; the condition makes sure
                    // byte 13 exists before a length is derived from it.
                    for (int i = 0; i + 13 < response.payload.length; ) {
                        // A record is its 4 header bytes plus its length byte. GPS records drop 14
                        // bytes for each of the 15 point slots not used, taken from the count at
                        // byte 13. Example: length byte 220 with 3 points gives 4 + 220 - 168 = 56
                        // bytes, which is 14 header bytes plus 3 points; a health record with
                        // length byte 20 takes 24 bytes.
                        int length = 4 + (response.payload[i + 3] & 0xFF)
                                - (operation == Operation.kWGOpGPSDataSync ? 14 * (15 - (response.payload[i + 13] & 0xFF)) : 0);
                        records.add(Arrays.copyOfRange(response.payload, i, i + length));
                        i += length;
                    }
                    return records;
                })
                .toList().toSingle();
    }

    private Single<List<List<byte[]>>> commandGetRecords(Operation operation, SyncData.Builder builder, SyncDataTable.TYPE type) {
        List<SyncDataTable> tables = new ArrayList<>();
        builder.getIteratorForTableOfType(type).forEachRemaining(tables::add);
        // Tables are read one after another in iterator order, and the result holds one list of
        // records per table.
        return Observable.from(tables).concatMap(table -> commandGetRecords(operation, table).toObservable()).toList().toSingle();
    }

    // a number for the sleep analysis, which reads it after the last '-' of the device id
    private String deviceIdentifier() {
        // Masking the sign bit keeps the number non-negative, so no '-' enters it and the last '-'
        // remains the separator the sleep analysis looks for. The same address always gives the
        // same number.
        return String.valueOf(getAddress().hashCode() & Integer.MAX_VALUE);
    }

    private void addHealthRecords(SyncData.Builder builder, List<List<byte[]>> tables) {
        for (List<byte[]> records : tables) {
            for (byte[] record : records) {
                LocalDateTime time = recordTime(record);
                // Flags are at byte 12. count is the offset of the next optional block, moved by
                // the size of each block present. Example: flags 0x0D puts heart rate at offset 8
                // and variability at 14; flags 0x0E puts them at 1 and 7.
                int flags = record[12], count = 0;
                if ((flags & 0x01) != 0) {
                    builder.addToPedometerHistory(time, new PedometerSyncData(record));
                    count += 8;
                }
                if ((flags & 0x02) != 0) {
                    // an evening belongs to the night of the next day
                    LocalDate night = time.plusHours(6).toLocalDate();
                    // The whole record, in hex, goes to the night's sleep file, and the night is
                    // flagged for the analysis that sync runs after all records are added.
                    builder.writeToSyncFileWithDateForDeviceId(night, deviceIdentifier(), Utils.toHex(record), true);
                    builder.setHasSleep(night, true);
                    count += 1;
                }
                if ((flags & 0x04) != 0) {
                    builder.addToHeartRateHistory(time, new HeartRateSyncData(record, count));
                    count += 6;
                }
                if ((flags & 0x08) != 0) {
                    builder.addToFatigueHistory(time, new FatigueSyncData(record, count));
                }
            }
        }
    }

    // runs of records of the same sport (activity type 2 and more) make workouts
    private void addWorkouts(SyncData.Builder builder) {
        WorkoutSyncData.Builder workout = null;
        LocalDateTime start = null;
        // Records are walked in the history's iteration order; consecutive records with the same
        // non-zero descriptor form one workout.
        for (Map.Entry<LocalDateTime, PedometerSyncData> entry : builder.getPedometerHistory().entrySet()) {
            PedometerSyncData record = entry.getValue();
            // A change of sport closes the open workout, keyed by the time of its first record; a
            // 0 descriptor closes it and opens nothing.
            if (workout != null && record.workoutDescriptor != workout.getSportType()) {
                builder.addToWorkoutHistory(start, workout.build());
                workout = null;
            }
            if (record.workoutDescriptor == 0) continue;
            if (workout == null) {
                start = entry.getKey();
                // Minimum heart rate starts at Integer.MAX_VALUE so that the first measure
                // replaces it; saveHealth writes 0 when no measure came.
                workout = new WorkoutSyncData.Builder().setDate(start.toDate()).setSportType(record.workoutDescriptor).setMinHeartRate(Integer.MAX_VALUE);
            }
            // Totals add up record by record, with calories, distance and seconds rounded each
            // time.
            workout.setSteps(workout.getSteps() + record.steps).setCalories(workout.getCalories() + Math.round(record.calories))
                    .setDistance(workout.getDistance() + (int) Math.round(record.distance)).setDuration(workout.getDuration() + Math.round(record.seconds));
            // Heart rate is matched only by the exact time of the pedometer record. The average
            // field holds a running sum here, which saveHealth divides by hrItemsCount.
            HeartRateSyncData heartRate = builder.getHeartRateHistory().get(entry.getKey());
            if (heartRate != null && heartRate.averageHeartRate > 0) {
                workout.setHrItemsCount(workout.getHrItemsCount() + 1).setMaxHeartRate(Math.max(workout.getMaxHeartRate(), heartRate.averageHeartRate))
                        .setMinHeartRate(Math.min(workout.getMinHeartRate(), heartRate.averageHeartRate))
                        .setAverageHeartRate(workout.getAverageHeartRate() + heartRate.averageHeartRate);
            }
        }
        // The last run has no following record to close it, so it is closed here.
        if (workout != null) builder.addToWorkoutHistory(start, workout.build());
    }

    // a track a day, its points 10 s apart from the first record
    private void saveTracks(List<List<byte[]>> tables, LocalDateTime lastStored) {
        // Current zone offset in minutes, stored little-endian in two bytes of the file name: +120
        // gives 0x78, 0x00.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        for (List<byte[]> records : tables) {
            // A day is saved only when its first record is later than the last GPS sync; empty
            // tables are skipped before records.get(0) is read.
            if (records.isEmpty() || !recordTime(records.get(0)).isAfter(lastStored)) continue;
            ArrayList<Coordinate> coordinates = new ArrayList<>();
            for (byte[] record : records) {
                // Byte 13 is the point count, and points follow in 14-byte blocks from byte 14:
                // point 0 is bytes 14–27, point 1 is bytes 28–41.
                for (int i = 0; i < record[13]; i++) {
                    GPSSyncData point = new GPSSyncData(Arrays.copyOfRange(record, 14 + 14 * i, 28 + 14 * i));
                    // The direction fields give each coordinate its sign.
                    coordinates.add(new Coordinate(point.latDegrees * point.latDirection, point.longDegrees * point.longDirection, point.altitude));
                }
            }
            byte[] first = records.get(0);
            // The file name takes the first record's year, month, day, hour and minute, followed
            // by the zone offset.
            Filename filename = Filename.GPSFilename(new byte[]{first[7], first[8], first[9], first[10], first[11], (byte) offset, (byte) (offset >> 8)});
            // The coordinates are handed to the GPS builder, which splits them into the tracks
            // that are saved.
            for (bluetooth.driver.beatgps.SyncData.Track track : new bluetooth.driver.beatgps.SyncData.Builder().setGPSFileContents(filename, coordinates).build().getTracks()) {
                track.saveTrack(1, getContext(), new UserProfile(), 25, getName(), o -> {
                });
            }
        }
    }

    private void saveECGs(List<List<byte[]>> tables, SyncData.Builder builder, PedometerSyncParamContainer param) {
        // One database connection serves all ECGs and is closed after the loop.
        DatabaseAdapter db = new DatabaseAdapter(getContext()).open();
        for (List<byte[]> records : tables) {
            // Each table is one ECG, skipped unless its first record is later than the last stored
            // ECG time.
            if (records.isEmpty() || !recordTime(records.get(0)).isAfter(param.getRunMateLastECGDateTime())) continue;
            ECGSyncData ecg = new ECGSyncData();
            // A failing record is logged, and processing goes on with the content added so far.
            try {
                for (byte[] record : records) ecg.addContent(record);
            } catch (IOException e) {
                Timber.e(e);
            }
            ecg.processData();
            LocalDateTime time = recordTime(records.get(0));
            // The name joins the device number with the start time to the second, so two ECGs on
            // one day get different files.
            String name = builder.writeToSyncFileWithDateForDeviceId(time.toLocalDate(), deviceIdentifier() + "_" + time.toString("yyyyMMddHHmmss"),
                    ecg.getSerializedRawECGValueString(), false);
            db.insertECG(time, name, ecg.getAvgBpm());
            // Moving the mark after each ECG keeps later syncs from storing it again, once the
            // mark is persisted.
            param.setRunMateLastECGDateTime(time);
        }
        db.close();
    }

    private void saveHealth(SyncData data, PedometerSyncParamContainer param) {
        DatabaseAdapter db = new DatabaseAdapter(getContext()).open();
        LocalDate day = null;
        List<bluetooth.driver.beatvital.PedometerSyncData.Item> items = new ArrayList<>();
        // Per-day sums: steps, calories, distance and seconds, in that order.
        int[] totals = new int[4];
        for (Map.Entry<LocalDateTime, PedometerSyncData> entry : data.pedometerHistory.entrySet()) {
            PedometerSyncData record = entry.getValue();
            // A new date flushes the previous day's items and totals; day is null only before the
            // first record.
            if (!entry.getKey().toLocalDate().equals(day)) {
                if (day != null) db.updatePedometerHistoryVitalFit(new bluetooth.driver.beatvital.PedometerSyncData(day.toDate(), totals[0], totals[1], totals[2], totals[3], items));
                day = entry.getKey().toLocalDate();
                items = new ArrayList<>();
                totals = new int[4];
            }
            // Each item keeps its own time; its minutes come from the record's seconds.
            items.add(new bluetooth.driver.beatvital.PedometerSyncData.Item(record.activityType, record.steps, Math.round(record.seconds / 60),
                    Math.round(record.calories), (int) Math.round(record.distance), entry.getKey().toDate()));
            totals[0] += record.steps;
            totals[1] += Math.round(record.calories);
            totals[2] += (int) Math.round(record.distance);
            totals[3] += Math.round(record.seconds);
        }
        // Flushes the last day, which no later date change closes.
        if (day != null) db.updatePedometerHistoryVitalFit(new bluetooth.driver.beatvital.PedometerSyncData(day.toDate(), totals[0], totals[1], totals[2], totals[3], items));
        for (Map.Entry<LocalDateTime, HeartRateSyncData> entry : data.heartRateHistory.entrySet()) {
            // Only heart rates above 0 and later than the last heart rate sync are written, one
            // row each.
            if (entry.getValue().averageHeartRate > 0 && entry.getKey().isAfter(param.getLastHeartRateSyncDate())) {
                db.updateHrHistoryVitalFit(entry.getKey().toDate(), Arrays.asList(new bluetooth.driver.beatvital.HeartRateSyncData(entry.getValue().averageHeartRate, entry.getKey().toDate())));
            }
        }
        for (Map.Entry<LocalDateTime, FatigueSyncData> entry : data.fatigueHistory.entrySet()) {
            FatigueSyncData fatigue = entry.getValue();
            if (entry.getKey().isAfter(param.getLastFatigueSyncDate())) {
                db.insertFatigueMeasurement(entry.getKey(), fatigue.sdnn, fatigue.rmssd, fatigue.pnn50, fatigue.mean_hrv, fatigue.fatigue);
            }
        }
        for (WorkoutSyncData workout : data.workoutHistory.values()) {
            // A workout is skipped when an exercise already lies between its start and its start
            // plus duration in seconds, so a day read again does not add it twice.
            if (!db.checkExerciseExistBetweenStartAndEndTime(workout.date.getTime(), workout.date.getTime() + workout.duration * 1000L)) {
                int serial = db.getSerialForDateCreateIfNeeded(workout.date);
                int measures = workout.hrItemsCount;
                // The heart rate flag is 1 when there are measures. The average is the summed
                // rates divided by their count, so 100 and 120 give 110. The minimum is 0 without
                // measures, in place of the MAX_VALUE start.
                db.insertExerciseAddWorkoutWithHRDataAndSteps(serial, measures > 0 ? 1 : 0, 1, new LocalDateTime(workout.date).toString(), workout.sportType,
                        workout.duration / 60d, workout.calories, measures > 0 ? workout.averageHeartRate / measures : 0, workout.maxHeartRate,
                        measures > 0 ? workout.minHeartRate : 0, null, workout.steps);
                // The day totals take whole minutes, so 150 s adds 2.
                db.updateDayWithExerciseInfos(serial, workout.duration / 60, workout.calories);
            }
        }
        db.close();
    }

    @Override
    public Single<Boolean> sync(PedometerSyncParamContainer param, GHWSyncProgressListener progressListener) {
        SyncData.Builder builder = new SyncData.Builder();
        // Three progress steps: one after GPS, one after health, and onSyncFinished after ECG.
        progressListener.onSyncStarted(3);
        // The clock is set before any data is read. Any error of any later step reaches
        // onSyncFailed and is still passed on to the subscriber.
        return commandSetTime()
                .flatMap(b -> commandGetTables(Operation.kWGOpGPSDataSync, SyncDataTable.TYPE.GPS, param.getRunMateSyncGPSDate()))
                .map(tables -> builder.addSyncDataTablesOfType(tables, SyncDataTable.TYPE.GPS))
                .flatMap(b -> commandGetRecords(Operation.kWGOpGPSDataSync, builder, SyncDataTable.TYPE.GPS))
                .map(tables -> {
                    // GPS days are listed from the stored GPS date, but only days whose first
                    // record is later than the last GPS sync become tracks.
                    saveTracks(tables, param.getLastGPSSyncDate());
                    progressListener.onSyncProgress();
                    return tables;
                })
                .flatMap(b -> commandGetTables(Operation.kWGOpHealthDataSync, SyncDataTable.TYPE.HEALTH, param.getRunMateSyncHealthDate()))
                .map(tables -> {
                    // a day already read to its end is not asked again
                    LocalDate lastDate = param.getRunMateSyncHealthDate();
                    // The mark ends as the last table of this list, and it is persisted only at
                    // the end of sync.
                    int lastStart = param.getRunMateLastHealthStartId(), lastEnd = param.getRunMateLastHealthEndId();
                    for (SyncDataTable table : tables) {
                        // A table equal to the mark in date, first and end sequence is skipped; a
                        // day whose range has changed since then is read again in full.
                        if (!(table.getDate().toLocalDate().equals(lastDate) && table.getStartSequence() == lastStart && table.getEndSequence() == lastEnd)) {
                            builder.addSyncDataTablesOfType(new ArrayList<>(Arrays.asList(table)), SyncDataTable.TYPE.HEALTH);
                        }
                        param.setRunMateSyncHealthDate(table.getDate().toLocalDate());
                        param.setRunMateStartSyncHealthId(table.getStartSequence());
                        param.setRunMateEndSyncHealthId(table.getEndSequence());
                    }
                    return builder;
                })
                .flatMap(b -> commandGetRecords(Operation.kWGOpHealthDataSync, builder, SyncDataTable.TYPE.HEALTH))
                .map(tables -> {
                    // Order matters: the records fill the histories, workouts are built from those
                    // histories, and everything is written before the sleep analysis runs.
                    addHealthRecords(builder, tables);
                    addWorkouts(builder);
                    saveHealth(builder.build(), param);
                    for (SyncDataTable table : builder.healthSyncDataTables) {
                        // Both a table's day and the next day are checked, since evening records
                        // were filed under the next night.
                        for (LocalDate night : Arrays.asList(table.getDate().toLocalDate(), table.getDate().toLocalDate().plusDays(1))) {
                            if (builder.hasSleepForDate(night)) builder.elaborateSleepData(night.toLocalDateTime(LocalTime.MIDNIGHT), deviceIdentifier());
                            // Clearing the flag keeps a night shared by two tables from being
                            // analysed twice.
                            builder.setHasSleep(night, false);
                        }
                    }
                    builder.purgeSleepDataFiles();
                    progressListener.onSyncProgress();
                    return tables;
                })
                .flatMap(b -> commandGetTables(Operation.kWGOpECGDataSync, SyncDataTable.TYPE.ECG, param.getRunMateLastECGDateTime().toLocalDate()))
                .map(tables -> builder.addSyncDataTablesOfType(tables, SyncDataTable.TYPE.ECG))
                .flatMap(b -> commandGetRecords(Operation.kWGOpECGDataSync, builder, SyncDataTable.TYPE.ECG))
                .map(tables -> {
                    // ECG days are listed from the date of the last stored ECG, and saveECGs skips
                    // the ones not later than its time.
                    saveECGs(tables, builder, param);
                    // This is the only place the sync marks changed above are persisted, so a sync
                    // that fails earlier never reaches it.
                    param.saveRunMateSync();
                    progressListener.onSyncFinished();
                    return true;
                })
                .doOnError(progressListener::onSyncFailed);
    }
}

/*
 * Drives a wearable over BLE by sending framed byte requests through one configuration Endpoint
 * and reading the replies as RxJava Singles. Each command builds a small payload with ByteBuffer
 * and passes it to performRequest, which sends it and maps the reply payload with a per-command
 * mapper. After service discovery, a response filter on the same endpoint picks out pushed
 * heart-rate packets, which are broadcast as intents, and battery packets, which go into a
 * BehaviorSubject. Pairing, connection setup, saving settings and sync each run their commands as
 * ordered chains. Sync feeds multi-part replies into one shared Builder, then writes the built
 * totals to the local database.
 */
package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;

import bluetooth.GHWSyncProgressListener;
import bluetooth.PedometerSyncParamContainer;
import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beat.AlarmSettings;
import bluetooth.driver.beat.RealtimeData;
import bluetooth.driver.beatnextwatch.Builder;
import bluetooth.driver.beatnextwatch.DeviceInfoRecap;
import bluetooth.driver.beatnextwatch.Endpoint;
import bluetooth.driver.beatnextwatch.Operation;
import bluetooth.driver.beatnextwatch.PedometerTotal;
import bluetooth.driver.beatnextwatch.Request;
import bluetooth.driver.beatnextwatch.SleepSyncDataEntry;
import bluetooth.driver.beatnextwatch.SleepTotal;
import bluetooth.driver.beatnextwatch.SyncData;
import bluetooth.driver.beatpro.ActivitySyncData;
import bluetooth.others.GUserProfile;

import database.DatabaseAdapter;

import device.BeatDeviceContainer;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import name.velmevik.ble.Utils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import rx.Observable;
import rx.Single;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

import utils.UnitLocale;

@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@BluetoothDeviceInfo(hardwareIds = {"T4.*", "SBS Next"}, requiredServicesIds = 0xFEE7)
@DeviceRepresentation(name = "Next Watch", titleId = R.string.device_fitness_tracker_next, iconId = R.drawable.ic_device_nextwatch_cassetto)
public class GHWDriverBeatNextWatch extends GHWBluetoothDriver {

  // Service and characteristic ids given to the config Endpoint; the constructor passes the In id
  // before the Out id.
  private static final int kWearableServiceId = 0x0001;
  private static final int kWearableCharacteristicConfigOutId = 0x0002;
  private static final int kWearableCharacteristicConfigInId = 0x0003;

  // Carries every request in this driver; it only gets its device and response filter in
  // onServicesDiscovered.
  private final Endpoint configEndpoint;
  // Keeps the latest two-byte battery packet (charging flag, level) and replays it to each new
  // subscriber of getBatteryLevelObservable.
  private final BehaviorSubject<byte[]> batteryListenerSubject = BehaviorSubject.create();

  public GHWDriverBeatNextWatch(Context context, String address) {
    super(context, address);
    configEndpoint = new Endpoint("[CONFIG]", kWearableServiceId, kWearableCharacteristicConfigInId, kWearableCharacteristicConfigOutId);
  }

  @Override
  protected void onServicesDiscovered(List<BluetoothGattService> servicesList) {
    // Base discovery runs first, and only then is the endpoint bound to the device.
    super.onServicesDiscovered(servicesList);

    // Fixed prefix that a packet must start with before the filter will look at it.
    final byte[] headerBytes = {(byte) 0xab, (byte) 0x00, (byte) 0x05, (byte) 0xff};

    withDevice(bleDevice -> {
      configEndpoint.setupDevice(bleDevice, operationErrorListener);
      configEndpoint.setResponseFilter(responsePacket -> {
        // The packet must be longer than the header so that the kind byte at index 4 exists.
        if (responsePacket.length <= headerBytes.length)
          return false;

        final byte[] responseHeader = Arrays.copyOfRange(responsePacket, 0, headerBytes.length);

        if (!Arrays.equals(headerBytes, responseHeader))
          return false;

        // The byte right after the four-byte header selects the packet kind.
        final byte byteAt7AfterHeader = responsePacket[responseHeader.length];
        switch(byteAt7AfterHeader) {
          // heart rate live data
          case (byte) 0x31: {
            // Heart rate is read as an unsigned value from the second-to-last byte; a zero reading
            // is not broadcast but the packet still counts as handled.
            int frequency = responsePacket[responsePacket.length-2] & 0xFF;
            if (frequency > 0) {
              HashMap<String, Object> extras = new HashMap<>();
              extras.put("hr.frequency", frequency);
              broadcastIntent("beat.wearable.hr", getAddress(), extras);
            }
            return true;
          }
          // battery level
          case (byte) 0x91: {
            // Indices 6 and 7 are read below, so shorter battery packets are rejected.
            if (responsePacket.length < 8)
              return false;
            // Copies byte 6 (charging flag, 1 means charging) and byte 7 (level) into a new array,
            // e.g. ...91 xx 01 50 gives {0x01, 0x50}: charging, level 80.
            ByteBuffer bb = ByteBuffer.allocate(2);
            bb.put(responsePacket[6]);
            bb.put(responsePacket[7]);

            Timber.d("Battery is %s", responsePacket[6] == 1 ? "charging" : "not charging");
            Timber.d("Battery is %s", responsePacket[7]);
            batteryListenerSubject.onNext(bb.array());
            return true;
          }
          default:
            return false;
        }
      });
    });
  }

  // Same as performRequest but asks for a multi-part reply; the length byte is the payload length
  // plus the operation's command length, cut to 8 bits.
  private  <T> Single<T> performSyncRequest(final Operation operation, final byte[] payload, final Func1<byte[], T> responseMapper) {
    return performRequest(operation, (byte) (payload.length + operation.getCommandLength()), payload, Request.Type.MultiPartResponse, responseMapper);
  }

  private <T> Single<T> performRequest(final Operation operation, final byte[] payload, final Func1<byte[], T> responseMapper) {
    return performRequest(operation, (byte) (payload.length + operation.getCommandLength()), payload, Request.Type.Simple, responseMapper);
  }

  // Sends the request, keeps only the reply payload, applies the mapper and turns the result into
  // a Single, which fails unless exactly one item arrives.
  private  <T> Single<T> performRequest(final Operation operation, final byte requestPacketLength, final byte[] payload, final Request.Type requestType, final Func1<byte[], T> responseMapper) {
    return configEndpoint.sendRequest(operation, requestPacketLength, payload, requestType)
        .map(response -> response.payload)
        .map(responseMapper)
        .toSingle();
  }

  // Wraps the raw info payload in DeviceInfoRecap and, after it succeeds, calls
  // commandGetBatteryInfo; battery packets reach callers through getBatteryLevelObservable.
  public Single<DeviceInfoRecap> commandGetDeviceInformation() {
    return commandGetDeviceInfo()
        .map(DeviceInfoRecap::new)
        .doOnSuccess(deviceInfoRecap -> commandGetBatteryInfo());
  }

  // The mapper is the identity, so callers get the raw reply payload.
  private Single<byte[]> commandGetDeviceInfo() {
    final byte[] payload = new byte[]{(byte) 0x80};
    Timber.d("commandGetDeviceInfo --> payload: %s", Utils.toHex(payload));
    return performRequest(Operation.kWOpGetDevInfo, payload, responsePayload -> responsePayload);
  }

  private void commandGetBatteryInfo() {
    final byte[] payload = new byte[]{(byte) 0x80};
    Timber.d("commandGetBatteryInfo");
    performRequest(Operation.kWOpGetBatteryLevel, payload, byte1 -> byte1);
  }

  // The payload is empty, so the length byte is the command length alone.
  private Single<Object> commandHandShakeInit() {
    final byte[] payload = new byte[0];

    Timber.d("commandHandShakeInit --> payload: %s", Utils.toHex(payload));
    return performRequest(Operation.kWOpHandshake, payload, responsePayload -> responsePayload);
  }

  // The payload is fixed at 0x80 0x01 and any reply maps to true.
  private Single<Boolean> commandSetLanguage() {
    String suffix = GoLifeApplication.getContext().getString(R.string.language_backend);
    final byte[] payload = ByteBuffer.allocate(2).put((byte) 0x80).put((byte) 0x01).array();
    Timber.d("commandSetLanguage --> payload: %s", Utils.toHex(payload));
    return performRequest(Operation.kWOpSetLanguage, payload, responsePayload -> true);
  }

  // The nine-byte payload is 0x80, 0x00, the year as a big-endian short (the ByteBuffer default),
  // then month, day, hour, minute and second, one byte each, taken from the phone's local clock.
  public Single<Boolean> commandSetTime() {
    LocalDateTime ldt = new LocalDateTime();
    final byte[] payload =
        ByteBuffer.allocate(9)
            .put((byte) 0x80)
            .put((byte) 0x00)
            .putShort((short) ldt.getYear())
            .put((byte) (ldt.getMonthOfYear() & 0xFF))
            .put((byte) (ldt.getDayOfMonth() & 0xFF))
            .put((byte) (ldt.getHourOfDay() & 0xFF))
            .put((byte) (ldt.getMinuteOfHour() & 0xFF))
            .put((byte) (ldt.getSecondOfMinute() & 0xFF))
            .array();
    Timber.d("commandSetTime --> payload: %s", Utils.toHex(payload));
    return performRequest(Operation.kWOpSetTime, payload, responsePayload -> true);
  }

  // The two-byte payload is fixed and any reply maps to true.
  public Single<Boolean> commandVibrateDevice() {
    Operation op = Operation.kWOpVibrationSetting;
    byte guts[] = new byte[]{(byte) 0x80, 0x01};
    Timber.d("commandVibrateDevice --> payload: %s", Utils.toHex(guts));
    return performRequest(op, guts, responsePayload -> true);
  }

  // Sends an empty payload; the reply is not parsed.
  public Single<Object> commandFindDevice() {
    Operation op = Operation.kWOpFindDevice;
    byte guts[] = new byte[0];
    Timber.d("commandFindDevice --> payload: %s", Utils.toHex(guts));
    return performRequest(op, guts, responsePayload -> true);
  }

  // Reads the name from the DeviceRepresentation annotation of the runtime class.
  @Override
  public String getName() {
    DeviceRepresentation annotation = this.getClass().getAnnotation(DeviceRepresentation.class);
    return annotation.name();
  }

  // No new request is sent here; a subscriber gets the last battery packet at once, if one has
  // arrived, and then each later one.
  public Observable<byte[]> getBatteryLevelObservable() {
    return batteryListenerSubject
        .doOnSubscribe(() -> Timber.d("Subscribed on Battery Level"))
        .doOnUnsubscribe(() -> Timber.d("Unsubscribed from Battery Level"));
  }

  // Runs handshake, set time, time format and vibrate in that order; each step starts only after
  // the one before succeeds, and an error ends the chain.
  @Override
  public Observable<Boolean> onDevicePaired(final GHWDriverExecutionTarget executionTarget) {
    return super.onDevicePaired(executionTarget)
        .filter(aBoolean -> aBoolean)
        .compose(upstream -> commandHandShakeInit()
            .flatMap(o -> commandSetTime())
            .flatMap(aBoolean -> commandSetTimeFormat())
            .flatMap(response -> commandVibrateDevice())
            .toObservable());
  }

  // The body is cut to 9 characters plus "...", so at most 12 characters. For example, "Hello
  // world!" becomes "Hello wor...", 12 bytes, giving a 15-byte payload of 0x80, the type's low
  // byte, 0x02 and the text. Multi-byte characters make the byte count larger than the character
  // count.
  public Single<Boolean> commandSendMessage(String body, int type) {
    int size = 9;
    String substring = body.length() > size ? body.substring(0, size) + "..." : body;
    byte[] bytes = substring.getBytes();
    byte[] payload = ByteBuffer.allocate(bytes.length + 3)
        .put((byte) 0x80)
        .put((byte) type)
        .put((byte) 0x02)
        .put(bytes)
        .array();
    Timber.d("commandSendMessage with messageType %s --> payload:%s ", type, Utils.toHex(payload));
    return performRequest(Operation.kWOpSendNotificationAlert, payload, responsePayload -> true);
  }

  // The one-byte payload is sent as a multi-part request; the reply is only logged.
  private Single<Boolean> commandClearData() {
    DateTime dt = new DateTime();
    final byte[] payload = ByteBuffer
        .allocate(1)
        .put((byte) 0x80)
        .array();
    Timber.d("commandClearData  --> payload:%s ", Utils.toHex(payload));
    return performSyncRequest(Operation.kWOpClearData, payload, byte1 -> {
      Timber.d("commandClearData  --> response is : %s", Utils.toHex(byte1));
      return true;
    });
  }

  // Steps run in order: set time, pedometer data, sleep data, database write. Each device step has
  // a 60-second timeout. Progress is reported as started with 3, two progress calls, then
  // finished. An error at any step goes to onSyncFailed and ends the chain.
  @Override
  public Single<Boolean> sync(PedometerSyncParamContainer pedometerSyncParamContainer, final GHWSyncProgressListener syncProgressListener) {
    // One Builder is shared by both sync steps and collects their packets; it is built only in
    // syncDataOnDatabase.
    final Builder syncDataBuilder = new Builder(
        pedometerSyncParamContainer.getUserProfile().getStrideLengthCm(),
        pedometerSyncParamContainer.getUserWeight());
    return commandSetTime()
        .timeout(60, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.computation())
        .doOnSuccess(ignored -> syncProgressListener.onSyncStarted(3))
        .flatMap(aBoolean -> commandSyncPedometerData(syncDataBuilder).timeout(60, TimeUnit.SECONDS))
        .doOnSuccess(ignored -> syncProgressListener.onSyncProgress())
        .flatMap(aBoolean -> commandSyncSleepData(syncDataBuilder).timeout(60, TimeUnit.SECONDS))
        .doOnSuccess(ignored -> syncProgressListener.onSyncProgress())
        .flatMap(aBoolean -> syncDataOnDatabase(syncDataBuilder, pedometerSyncParamContainer))
        .doOnSuccess(ignored -> syncProgressListener.onSyncFinished())
        .doOnError(syncProgressListener::onSyncFailed);
  }

  // Runs in full when flatMap calls it, then returns an already-finished Single. It writes today's
  // live totals first. Then, for each date, it overwrites stored data only when the device reports
  // more, so repeating a sync with the same data changes nothing.
  private Single<Boolean> syncDataOnDatabase(Builder syncDataBuilder, PedometerSyncParamContainer pedometerSyncParamContainer) {
    DatabaseAdapter databaseAdapter = new DatabaseAdapter(getContext());

    final SyncData syncData = syncDataBuilder.build();
    final Map<LocalDate, Pair<SleepTotal, List<SleepSyncDataEntry>>> sleepEntryHistory = syncData.getSleepEntryHistory();
    final Map<LocalDate, Pair<PedometerTotal, List<ActivitySyncData.Entry>>> activityHistoryMap = syncData.getActivityHistoryMap();

    databaseAdapter.open();
    databaseAdapter.updateStatsForTodayPro(
        syncData.getCurrentSteps(),
        (long) syncData.getCurrentDistance(),
        syncData.getCurrentCalories());
    for (Map.Entry<LocalDate, Pair<SleepTotal, List<SleepSyncDataEntry>>> sleepData : sleepEntryHistory.entrySet()) {
      Date currentDate = sleepData.getKey().toDate();
      final SleepTotal sleepTotal = sleepData.getValue().first;
      // Stored sleep is looked up by the day of sleepEndTime, not by the map key. For example, 420
      // device minutes against 400 stored is written; 400 against 400 is skipped.
      final int totalMinutes = databaseAdapter.getSleepMinutesForDate(sleepTotal.sleepEndTime.toDate());
      if (sleepTotal.totalMinutes > totalMinutes) {
        List<SleepSyncDataEntry> list = sleepData.getValue().second;
        databaseAdapter.updateSleepMonitorStatsPro(
            sleepTotal.sleepEndTime.toDate(),
            sleepTotal.sleepStartTime.toDate(),
            sleepTotal.sleepEndTime.toDate(),
            sleepTotal.totalMinutes,
            sleepTotal.totalDeepSleepMinutes,
            sleepTotal.totalLightSleepMinutes,
            list);
      }
    }
    for (Map.Entry<LocalDate, Pair<PedometerTotal, List<ActivitySyncData.Entry>>> activityData : activityHistoryMap.entrySet()) {
      Date currentDate = activityData.getKey().toDate();
      PedometerTotal pedometerTotal = activityData.getValue().first;
      List<ActivitySyncData.Entry> list = activityData.getValue().second;

      // Activity is written only if the device has more steps than are stored and the day has at
      // least one entry.
      int totalSteps = databaseAdapter.getPedometerStepsForDate(currentDate);
      if (pedometerTotal.steps > totalSteps && !list.isEmpty()) {
        databaseAdapter.updatePedometerStatsPro(
            currentDate,
            pedometerTotal.steps,
            pedometerTotal.distance,
            pedometerTotal.calories,
            pedometerTotal.activeMinutes,
            list,
            true);
      }
    }
    databaseAdapter.close();
    return Single.just(true);
  }

  // Steps run in order: wrist sense (30-second timeout), time, time format, user profile (no
  // timeout), alarms, sedentary reminder and do-not-disturb. A null sedentaryAlarm skips its step
  // and passes the previous result on. doNotDisturbAlarm is dereferenced, so it must not be null.
  // Errors are printed and then passed on.
  public Single<Boolean> commandSaveSettings(
      GUserProfile userProfile,
      boolean wristLift,
      BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryAlarm,
      BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm,
      ArrayList<AlarmSettings> alarmList) {
    return commandSetWristSenseEnabled(wristLift)
        .timeout(30, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.computation())
        .flatMap(aBoolean -> commandSetTime().timeout(60, TimeUnit.SECONDS))
        .flatMap(aBoolean -> commandSetTimeFormat().timeout(60, TimeUnit.SECONDS))
        .flatMap(aBoolean -> commandSetUserProfile(userProfile))
        .flatMap(aBoolean -> commandSendAlarms(alarmList).timeout(60, TimeUnit.SECONDS))
        .flatMap(aBoolean -> sedentaryAlarm != null ? commandSetSedentaryReminder(sedentaryAlarm).timeout(60, TimeUnit.SECONDS) : Single.just(aBoolean))
        .flatMap(aBoolean -> commandSetDoNotDisturb(doNotDisturbAlarm).timeout(60, TimeUnit.SECONDS))
        .doOnError(Throwable::printStackTrace);
  }

  // Stride length comes from a new UserProfile, not from the given profile. Age and height are
  // written as given. Weight is cut to a byte, and steps per day are sent in whole thousands, e.g.
  // 12500 becomes 12. The metric flag is 1 for metric.
  private Single<Boolean> commandSetUserProfile(GUserProfile userProfile) {
    final UserProfile userProfileMetrics = new UserProfile();
    final byte[] payload =
        ByteBuffer.allocate(9)
            .put((byte) 0x80)
            .put((byte) userProfileMetrics.getStrideLengthCm())
            .put(userProfile.ageYears)
            .put(userProfile.height)
            .put((byte) userProfile.getWeightInKg())
            .put((byte) 0x00)
            .put((byte) 0x00)
            .put(UnitLocale.isMetric(null) ? (byte) 0x01 : (byte) 0x00)
            .put((byte) (userProfile.stridesPerDay / 1000))
            .array();
    Timber.d("commandSetUserProfile with  payload:%s ", Utils.toHex(payload));
    return performRequest(Operation.kWOpSetPersonalParam, payload, responsePayload -> true);
  }

  // Seven bytes are allocated but six are written, so the last byte stays zero.
  private Single<Boolean> commandSetDoNotDisturb(BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm DoNotDisturbAlarm) {
    final byte[] payload =
        ByteBuffer.allocate(7)
            .put((byte) 0x80)
            .put(DoNotDisturbAlarm.isActive() ? (byte) 0x01 : (byte) 0x00)
            .put((byte) DoNotDisturbAlarm.getStartHour())
            .put((byte) DoNotDisturbAlarm.getStartMinute())
            .put((byte) DoNotDisturbAlarm.getEndHour())
            .put((byte) DoNotDisturbAlarm.getEndMinute())
            .array();
    Timber.d("commandSetDoNotDisturb  --> payload:%s ", Utils.toHex(payload));
    return performRequest(Operation.kWOpSetDnd, payload, responsePayload -> true);
  }

  // The payload is 0x80, the active flag, on hour and minute, off hour and minute, then the
  // reminder interval cut to one byte, e.g. 60 minutes gives 0x3C.
  private Single<Boolean> commandSetSedentaryReminder(BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryAlarm) {
    final byte[] payload =
        ByteBuffer.allocate(7)
            .put((byte) 0x80)
            .put(sedentaryAlarm.isActive() ? (byte) 0x01 : (byte) 0x00)
            .put((byte) sedentaryAlarm.getTimeOn().getHourOfDay())
            .put((byte) sedentaryAlarm.getTimeOn().getMinuteOfHour())
            .put((byte) sedentaryAlarm.getTimeOff().getHourOfDay())
            .put((byte) sedentaryAlarm.getTimeOff().getMinuteOfHour())
            .put((byte) sedentaryAlarm.getReminderFrequencyInMinutes())
            .array();

    Timber.d("commandSetSedentaryReminder  --> payload:%s ", Utils.toHex(payload));
    return performRequest(Operation.kWOpSetSedentaryAlarm, payload, responsePayload -> true);
  }

  public Single<Boolean> commandReboot() {
    return null;
  }

  // Asks for sleep data with 0x80, year minus 2000, month and day of the current date; each packet
  // in the reply is stored as sleep history.
  private Single<Boolean> commandSyncSleepData(Builder syncDataBuilder) {
    DateTime dt = new DateTime();
    final byte[] payload =
        ByteBuffer.allocate(4)
            .put((byte) 0x80)
            .put((byte) (dt.getYear() - 2000))
            .put((byte) dt.getMonthOfYear())
            .put((byte) dt.getDayOfMonth())
            .array();
    Timber.d("commandSyncSleepData  --> payload:%s ", Utils.toHex(payload));
    return performSyncRequest(Operation.kWOpGetSleepData, payload, byteResponse -> {
      Timber.d("commandSyncSleepData  --> response is : %s", Utils.toHex(byteResponse));
      processSyncData(byteResponse, Operation.kWOpGetSleepData, syncDataBuilder);
      return true;
    });
  }

  // Like the sleep request, but with the current hour appended; reply packets are sorted by type
  // in processPacket.
  private Single<Boolean> commandSyncPedometerData(Builder syncDataBuilder) {
    DateTime dt = new DateTime();
    final byte[] payload =
        ByteBuffer.allocate(5)
            .put((byte) 0x80)
            .put((byte) (dt.getYear() - 2000))
            .put((byte) dt.getMonthOfYear())
            .put((byte) dt.getDayOfMonth())
            .put((byte) dt.getHourOfDay())
            .array();
    Timber.d("commandSyncPedometerData  --> payload:%s ", Utils.toHex(payload));
    return performSyncRequest(Operation.kWOpGetData, payload, byteResponse -> {
      Timber.d("commandSyncPedometerData  --> response is : %s", Utils.toHex(byteResponse));
      processSyncData(byteResponse, Operation.kWOpGetData, syncDataBuilder);
      return true;
    });
  }

  // Splits a multi-part reply into packets. Each one has a big-endian 16-bit size at offset 1 and
  // a total length of size + 3, e.g. a size of 0x0004 gives a 7-byte packet. The loop needs 3
  // bytes left so getShort stays in bounds. copyOfRange pads a cut-off last packet with zeros, and
  // the index always moves forward by at least 3.
  private void processSyncData(byte[] byteResponse, Operation operation, Builder syncDataBuilder) {
    final ByteBuffer byteBuffer = ByteBuffer.wrap(byteResponse);
    for (int index = 0; index + 3 <= byteResponse.length; ) {
      byteBuffer.position(index + 1);
      int dataSize = byteBuffer.getShort() & 0xFFFF;
      int packetLenght = 0x02 + dataSize + 1;
      final byte[] packet = Arrays.copyOfRange(byteResponse, index, index + packetLenght);
      processPacket(packet, operation, syncDataBuilder);
      index += packet.length;
    }
  }

  // Packets of 5 bytes or fewer are ignored; the type is at index 5. For pedometer replies only
  // types 0x20, 0x08 and 0x11 are kept, and for sleep replies every packet goes to sleep history
  // whatever its type.
  private void processPacket(byte[] byteArray, Operation operation, Builder syncDataBuilder) {
    if (byteArray.length <= 5)
      return;
    final byte packetType = byteArray[5];
    if (operation == Operation.kWOpGetData) {
      switch (packetType) {
        case 0x20: {
          syncDataBuilder.addPacketToHistory(SyncData.SyncDataType.PEDOMETER, byteArray);
          break;
        }
        case 0x08: {
          syncDataBuilder.setCurrentData(byteArray);
          Timber.d(syncDataBuilder.toString());
          break;
        }
        case 0x11:
          syncDataBuilder.addPacketToHistory(SyncData.SyncDataType.HEARTRATE, byteArray);
          break;
        default:
          break;
      }
    } else if (operation == Operation.kWOpGetSleepData) {
      syncDataBuilder.addPacketToHistory(SyncData.SyncDataType.SLEEP, byteArray);
    }
  }

  // Uses the same operation as the live heart-rate switch, with 0x09 as the first byte instead of
  // 0x0a.
  private Single<Boolean> commandEnableHeartRatePassiveMeasure() {
    final byte[] payload = ByteBuffer.allocate(2).put((byte) 0x09).put((byte) 0x01).array();
    Timber.d("commandEnableHeartRatePassiveMeasure: %s", Utils.toHex(payload));
    return performRequest(Operation.kWOpSetHRLiveData, payload, byteResponse -> true);
  }

  // The payload is 0x80 then 1 or 0 for wrist lift.
  private Single<Boolean> commandSetWristSenseEnabled(boolean wristLift) {
    Timber.d("commandSetWristSenseEnabled: %s", wristLift);
    final byte[] payload = ByteBuffer
        .allocate(2)
        .put((byte) 0x80)
        .put(wristLift ? (byte) 0x01 : (byte) 0x00).array();
    return performRequest(Operation.kWOpSetWristSense, payload, byteResponse -> true);
  }

  // Each command is handed to executionTarget only after the one before succeeds: handshake,
  // language, time, time format, then switching live heart rate off. super.finalizeConnection is
  // reached only if all of them succeed. The error log is attached to the handshake Single alone.
  @Override
  public void finalizeConnection(GHWDriverExecutionTarget executionTarget, Action0 callback) {
    executionTarget.execute("commandHandShakeInit", commandHandShakeInit()
        .doOnSuccess(aBoolean -> executionTarget.execute("commandSetLanguage", commandSetLanguage()
        .doOnSuccess(aBoolean13 -> executionTarget.execute("commandSetTime", commandSetTime()
        .doOnSuccess(aBoolean1 -> executionTarget.execute("commandSetTimeFormat", commandSetTimeFormat()
        .doOnSuccess(aBoolean12 -> executionTarget.execute("commandSwitchLiveHRMeasurement", commandSwitchLiveHRMeasurement(false)
        .doOnSuccess(aBoolean21 -> super.finalizeConnection(executionTarget, callback))))))))))
        .doOnError(throwable -> Timber.e(Log.getStackTraceString(throwable))));
  }

  // Sends 0x0a then 1 to turn live heart rate on or 0 to turn it off; only the heart-rate packets
  // handled by the response filter carry readings.
  private Single<Boolean> commandSwitchLiveHRMeasurement(boolean activate) {
    byte[] payload = ByteBuffer.allocate(2)
        .put((byte) 0x0a)
        .put((byte) (activate ? 1 : 0)).array();
    Timber.d("commandSwitchLiveHRMeasurement --> payload: %s", Utils.toHex(payload));
    return performRequest(Operation.kWOpSetHRLiveData, payload, responsePayload -> true);
  }

  // Turns live heart rate on, waits 30 seconds, turns it off, then emits a RealtimeData built from
  // 20 zero bytes; readings taken during the window go out as intents from the response filter.
  public Single<RealtimeData> getRealtimeData() {
    RealtimeData realtimeData = new RealtimeData(ByteBuffer.allocate(20).array());
    return commandSwitchLiveHRMeasurement(true)
        .delay(30, TimeUnit.SECONDS)
        .flatMap(aBoolean -> commandSwitchLiveHRMeasurement(false))
        .flatMap(aBoolean -> Single.just(realtimeData));
  }

  // Sends alarms one at a time by recursion, each with a 6-second timeout, and starts the next
  // only after the one before succeeds; an empty iterator gives true at once.
  private Single<Boolean> commandSendAlarm(Iterator<byte[]> alarmDataIterator) {
    if (alarmDataIterator.hasNext())
      return commandSendAlarm(alarmDataIterator.next())
          .timeout(6, TimeUnit.SECONDS)
          .flatMap(aBoolean -> commandSendAlarm(alarmDataIterator));
    else
      return Single.just(true);
  }

  // Sets one bit per day, Monday in bit 0 through Sunday in bit 6, e.g. Monday and Friday give
  // 0b00010001 = 17.
  private Integer getAlarmDaySetting(AlarmSettings alarm) {
    return (alarm.monday ? 0b00000001 : 0b00000000) |
        (alarm.tuesday ? 0b00000010 : 0b00000000) |
        (alarm.wednesday ? 0b00000100 : 0b00000000) |
        (alarm.thursday ? 0b00001000 : 0b00000000) |
        (alarm.friday ? 0b00010000 : 0b00000000) |
        (alarm.saturday ? 0b00100000 : 0b00000000) |
        (alarm.sunday ? 0b01000000 : 0b00000000);
  }

  private Single<Boolean> commandSendAlarm(final byte[] payload) {
    return performRequest(Operation.kWOpSetAlarm, payload, responsePayload -> true);
  }

  // Each payload is 0x80, slot, enabled, hour, minute and day mask. The slot comes from indexOf,
  // so alarms that compare equal share the first one's slot. A null list sends nothing and gives
  // true.
  private Single<Boolean> commandSendAlarms(ArrayList<AlarmSettings> socialAlarms) {
    final List<byte[]> alarmPayloads = new ArrayList<>();
    if (socialAlarms != null) {
      for (AlarmSettings alarm : socialAlarms) {
        final ByteBuffer payloadBuffer = ByteBuffer.allocate(6);
        payloadBuffer.put((byte) 0x80);
        payloadBuffer.put((byte) socialAlarms.indexOf(alarm));
        payloadBuffer.put(alarm.enabled ? (byte) 0x01 : (byte) 0x00);
        payloadBuffer.put((byte) alarm.hour);
        payloadBuffer.put((byte) alarm.minute);
        payloadBuffer.put((byte) getAlarmDaySetting(alarm).intValue());
        alarmPayloads.add(payloadBuffer.array());
      }
      return commandSendAlarm(alarmPayloads.iterator());
    }
    return commandSendAlarm(alarmPayloads.iterator());
  }

  // The flag is inverted before sending: a 24-hour phone sends 0x00 and a 12-hour phone sends
  // 0x01.
  private Single<Boolean> commandSetTimeFormat() {
    final boolean is24Hours = DateFormat.is24HourFormat(GHardwareManager.getContext());
    final byte is24Hours1 = is24Hours ? (byte) 0x01 : (byte) 0x00;
    final byte[] payload = ByteBuffer.allocate(2).put((byte) 0x80).put((byte) (is24Hours1 ^ 1)).array();
    Timber.d("commandSetTimeFormat --> payload: %s", Utils.toHex(payload));
    return performRequest(Operation.kWOPSetTimeFormat, payload, responsePayload -> true);
  }

}

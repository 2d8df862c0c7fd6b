/*
 * Drives a Bluetooth LE wearable through two request/response channels on one GATT service. A
 * configuration channel carries settings, alerts, pairing and device-originated events, and a data
 * channel carries activity and sleep synchronization. Many commands build a fixed 18-byte payload,
 * send it through performConfigRequest and map the reply payload to a value or a boolean. Both
 * endpoints are bound to the device in onServicesDiscovered and reset whenever the connection
 * drops. sync chains the steps in a fixed order, decodes the device's packed binary records into
 * SyncData, writes them to the local database and can mirror new workouts to Google Fit.
 */
package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import bluetooth.GHWSyncProgressListener;
import bluetooth.PedometerSyncParamContainer;
import bluetooth.driver.beat.ActivitySyncData;
import bluetooth.driver.beat.AlarmSettings;
import bluetooth.driver.beat.CallAlertStatus;
import bluetooth.driver.beat.DeviceInfo;
import bluetooth.driver.beat.DeviceTime;
import bluetooth.driver.beat.Endpoint;
import bluetooth.driver.beat.MessageType;
import bluetooth.driver.beat.Notification;
import bluetooth.driver.beat.NotificationSettings;
import bluetooth.driver.beat.Operation;
import bluetooth.driver.beat.RealtimeData;
import bluetooth.driver.beat.Request;
import bluetooth.driver.beat.SleepSyncData;
import bluetooth.driver.beat.SupportedFunctions;
import bluetooth.driver.beat.SyncData;
import bluetooth.driver.beatgpscolhr.WorkoutSyncData;
import bluetooth.others.GUserProfile;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import database.DatabaseAdapter;

import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.NutritionGoal;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutcompleted.StatsHrBigActivity;
import it.brilavik.golife.workoutnew.WorkoutBeatSmartDescriptor;
import it.brilavik.golife.workoutnew.WorkoutDescriptor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import name.velmevik.ble.BleDevice;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import rx.Observable;
import rx.Single;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import utils.UnitLocale;
import utils.track_downsampling.SampleCharts;

/**
 * Abstract driver implementation that allows performing BLE IWearable operations on Beat wearable devices.
 */
public abstract class GHWDriverBeatIWearable extends GHWBluetoothDriver {

  private static final String TAG = "GHWDriverBeatIWearable";
  /**
   * GATT service and characteristic ids. For both channels the In id is passed as the third
   * Endpoint constructor argument and the Out id as the fourth.
   */
  protected static final int kWearableServiceId = 0x0AF0;
  protected static final int kWearableCharacteristicConfigOutId = 0x0AF6;
  protected static final int kWearableCharacteristicConfigInId = 0x0AF7;
  protected static final int kWearableCharacteristicDataOutId = 0x0AF1;
  protected static final int kWearableCharacteristicDataInId = 0x0AF2;

  // operating system parameters
  private static final int kOSType = 2;
  /**
   * Sent together with kOSType as the first two bytes of the pairing and setOS payloads, cast to a
   * single byte when written.
   */
  private static final int kOSVersion = Build.VERSION.SDK_INT;

  // endpoints
  protected final Endpoint data;
  /**
   * The config channel handles settings commands and listens for device-originated events. The
   * data channel declared above carries the sync start, the per-stream transfers and the sync
   * finish.
   */
  protected final Endpoint config;

  // pairing flag
  protected Observable<Boolean> isPairing;

  private Single<SupportedFunctions> supportedFuncs;

  // maximum number of alarms supported by the platform
  private int maxAlarmCount = 0;

  // cleanup
  private final Subscription cleanup;

  /**
   * Builds both endpoints and subscribes to connection changes for the driver's lifetime. Each
   * Disconnected state resets both endpoints, so every new connection starts from reset endpoints.
   */
  public GHWDriverBeatIWearable(Context context, String address) {
    super(context, address);
    this.config = new Endpoint("[CONFIG]", kWearableServiceId, kWearableCharacteristicConfigInId, kWearableCharacteristicConfigOutId);
    this.data = new Endpoint("[DATA]", kWearableServiceId, kWearableCharacteristicDataInId, kWearableCharacteristicDataOutId);

    // cleanup
    this.cleanup = getConnectionStateObservable()
      .filter(state -> state == BleDevice.State.Disconnected)
      .subscribe(state -> {
        this.config.reset();
        this.data.reset();
      }, e -> Timber.e(Log.getStackTraceString(e)));
  }

  @Override
  protected void onServicesDiscovered(List<BluetoothGattService> services) {
    Timber.d("got services: %s", services);
    // Both endpoints receive the device and the shared error listener here. The config endpoint's
    // filter for unsolicited messages is installed after that.
    withDevice(device -> {
      this.config.setupDevice(device, this.operationErrorListener);
      this.data.setupDevice(device, this.operationErrorListener);
      // Decodes unsolicited config messages from the wearable. Messages shorter than three bytes
      // are dropped. [7, 2, 0] broadcasts a find-phone intent, and [7, 1, x] broadcasts a music
      // command chosen by x; unknown values of x are ignored.
      config.setResponseFilter(payload -> {
        if(payload.length < 3) return; // ignore
        if(payload[0] == 7 && payload[1] == 2 && payload[2] == 0) {
          broadcastIntent("beat.wearable.find-phone", getAddress());
        } else if(payload[0] == 7 && payload[1] == 1) {
          switch (payload[2]) {
            case 9: broadcastIntent("beat.wearable.music-volume-down", getAddress()); break;
            case 8: broadcastIntent("beat.wearable.music-volume-up", getAddress()); break;
            case 5: broadcastIntent("beat.wearable.music-next", getAddress()); break;
            case 4: broadcastIntent("beat.wearable.music-prev", getAddress()); break;
            case 2: broadcastIntent("beat.wearable.music-pause", getAddress()); break;
            // Code 1 is a toggle: the current audio state decides between pause and play, so
            // pressing it while music plays yields music-pause. Nothing is broadcast when no
            // Context is available.
            case 1:
              if(getContext() != null) {
                final AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.isMusicActive())
                  broadcastIntent("beat.wearable.music-pause", getAddress());
                else
                  broadcastIntent("beat.wearable.music-play", getAddress());
              }
              break;
          }
        }
      });
    });
  }

  public Single<DeviceInfo> getDeviceInformation() {
    Timber.d("getDeviceInformation");
    return performConfigRequest(Operation.kWOpGetDevInfo, Request.kPayloadZero, DeviceInfo::new);
  }

  /**
   * Besides returning the decoded capabilities, it stores maxAlarmCount, which setAlarms uses to
   * pad the alarm list. Until this runs the count stays 0 and no padding happens.
   */
  public Single<SupportedFunctions> getSupportedFunctionality() {
    Timber.d("getSupportedFunctionality");
    return config.sendRequest(Operation.kWOpGetSupportedFunctions, Request.kPayloadZero, Request.Type.Simple)
      .map(msg -> msg.payload)
      .map(SupportedFunctions::new)
      .map(f -> {
        this.maxAlarmCount = f.maxAlarmCount;
        return f;
      })
      .toSingle();
  }

  public Single<NotificationSettings> getNotificationSettings() {
    Timber.d("getNotificationSettings");
    return performConfigRequest(Operation.kWOpGetNotificationsStatus, Request.kPayloadZero, NotificationSettings::new);
  }

  /**
   * Reads the device clock and writes the phone's current time only when DeviceTime.equals reports
   * a difference. Otherwise it resolves to true without a write.
   */
  public Single<Boolean> synchronizeTime() {
    Timber.d("synchronizeTime");
    return commandGetTime().flatMap(dt -> {
      final DeviceTime otherDt = new DeviceTime(Calendar.getInstance());
      if(dt.equals(otherDt)) return Observable.just(Boolean.TRUE).toSingle();
      return commandSetTime(otherDt);
    });
  }

  public Single<Boolean> setWristSenseEnabled(boolean enabled) {
    Timber.d("setWristSenseEnabled: %s", enabled);
    // Byte 0 is 0xAA when enabling and 0x55 when disabling, and byte 1 is fixed at 7. The reply is
    // not inspected, so any reply yields true.
    return performConfigRequest(Operation.kWOpWristSense, ByteBuffer.allocate(18).put(0, (byte)(enabled ? 0xAA : 0x55)).put(1, (byte)7).array(), d -> true);
  }

  public Single<Boolean> setAntilostAlarmEnabled(boolean enabled) {
    Timber.d("setAntilostAlarmEnabled: %s", enabled);
    // Byte 0 is 3 to enable and 0 to disable; the remaining bytes stay zero.
    return performConfigRequest(Operation.kWOpAntilostAlarm, ByteBuffer.allocate(18).put(0, (byte)(enabled ? 3 : 0)).array(), d -> true);
  }

  public Single<RealtimeData> getRealtimeData() {
    Timber.d("getRealtimeData");
    // The clock is written first and only then are realtime values requested. An error in the time
    // write prevents the request.
    return commandSetTime().flatMap(b -> requestRealTimeData());
  }

  public Single<Boolean> commandSetSedentaryReminder(boolean on, LocalTime from, LocalTime to, int seconds,
                                                     boolean m, boolean t, boolean w, boolean th, boolean f, boolean st, boolean su) {
    Timber.i("commandSetSedentaryReminder");
    // Bit 0 is the on/off switch and bits 1 to 7 are Monday to Sunday. An enabled reminder on
    // Monday and Friday gives 1 | 2 | 0x20 = 0x23.
    final int weekFlags = (on ? 1 : 0) | (m ? 2 : 0) | (t ? 4 : 0) | (w ? 8 : 0) |
                          (th ? 0x10 : 0) | (f ? 0x20 : 0) | (st ? 0x40 : 0) | (su ? 0x80 : 0);

    // Layout: start hour and minute, end hour and minute, the interval in seconds as a
    // little-endian 16-bit value, then the week flags. For 3600 seconds, bytes 4 and 5 are 0x10
    // and 0x0E; values above 65535 keep only their low 16 bits.
    return performConfigRequest(Operation.kWOpSetSedentaryReminder, ByteBuffer
      .allocate(18)
      .put(0, (byte) from.getHourOfDay())
      .put(1, (byte) from.getMinuteOfHour())
      .put(2, (byte) to.getHourOfDay())
      .put(3, (byte) to.getMinuteOfHour())
      .put(4, (byte) (seconds & 0xFF))
      .put(5, (byte) ((seconds >> 8) & 0xFF))
      .put(6, (byte) (weekFlags & 0xFF))
      .array(), d -> true);
  }

  /**
   * Runs goals, profile and units strictly in sequence. Each step's boolean is ignored, so only an
   * error stops the chain, and the result is that of setUnits.
   */
  public Single<Boolean> syncUserProfile(GUserProfile userProfile, boolean metricUnits, boolean format24h) {
    Timber.d("syncUserProfile");
    return setGoals(userProfile)
      .flatMap(b -> setUserProfile(userProfile))
      .flatMap(b -> setUnits(metricUnits, format24h));
  }

  public Single<Boolean> pairDevice() {
    Timber.d("pairDevice");
    // Only a reply whose first payload byte is 0 counts as success. Any other value resolves to
    // false rather than an error.
    return performConfigRequest(Operation.kWOpPairDevice, ByteBuffer
                         .allocate(18)
                         .put(0, (byte)kOSType)
                         .put(1, (byte)kOSVersion)
                         .put(2, (byte)0x55)
                         .put(3, (byte)0xAA)
                         .array(), payload -> payload[0] == 0);
  }

  public Single<Boolean> unpairDevice() {
    Timber.d("unpairDevice");
    return performConfigRequest(Operation.kWOpUnPairDevice, ByteBuffer
      .allocate(18)
      .put(0, (byte) 0x55)
      .put(1, (byte) 0xAA)
      .put(2, (byte) 0x55)
      .put(3, (byte) 0xAA)
      .array(), payload -> true);
  }

  /**
   * Order: the device is unpaired and paired again, told the phone's OS, given the current time
   * and then the profile. As in syncUserProfile, a false from a step does not stop the chain; only
   * an error does.
   */
  public Single<Boolean> initialize(GUserProfile userProfile, boolean metricUnits, boolean format24h) {
    return unpairDevice()
      .flatMap(b -> pairDevice())
      .flatMap(b -> setOS())
      .flatMap(b -> commandSetTime())
      .flatMap(b -> syncUserProfile(userProfile, metricUnits, format24h));
  }

  /**
   * After the reboot command it waits for the link to drop, pauses five seconds, reconnects and
   * waits until the config channel reports active. It then restores the time and sends the one-key
   * restore, whose result is returned.
   */
  public Single<Boolean> reboot() {
    Timber.d("reboot");
    return
      commandReboot()
      .flatMap(b -> getConnectionStateObservable().first(s -> s == BleDevice.State.Disconnected).toSingle())
       // wait a little bit before attempting to reconnect
      .delay(5, TimeUnit.SECONDS)
      .doOnSuccess(b -> connect())
      .flatMap(b -> config.isActive().first(v -> v).toSingle())
      .flatMap(b -> commandSetTime())
      .flatMap(b -> commandOneKeyRestore());
  }

  /**
   * The payload is the name's byte length, the number's byte length, then both strings in the
   * platform default encoding. Each length is stored in one byte, so lengths above 255 wrap. The
   * payload goes as a multi-part request since its size is not bounded to 18 bytes.
   */
  public Single<Boolean> sendCallAlert(String name, String phoneNumber) {
    Timber.d("sendCallAlert: %s  phoneNumber: %s", name, phoneNumber);
    final ByteBuffer buffer = ByteBuffer
      .allocate(2 + name.getBytes().length + phoneNumber.getBytes().length)
      .put(0, (byte) name.getBytes().length)
      .put(1, (byte) phoneNumber.getBytes().length);
    buffer.position(2);
    byte[] payload = buffer
      .put(name.getBytes())
      .put(phoneNumber.getBytes())
      .array();

    return performConfigRequest(Operation.kWOpCallAlert, payload, Request.Type.MultiPartRequest, b -> true);
  }

  public Single<Boolean> setCallAlertStatus(CallAlertStatus status) {
    Timber.d("setCallAlertStatus: %s", status);
    // PickedUp is sent as 1 and every other status as 2.
    return performConfigRequest(Operation.kWOpCallAlertStatus, ByteBuffer
      .allocate(18)
      .put(0, (byte)(status != CallAlertStatus.PickedUp ? 2 : 1))
      .array(), d -> true);
  }

  public Single<Boolean> sendMessageAlert(MessageType type, String phoneNumber, String contact, String msg) {
    Timber.d("sendMessageAlert: %s  phoneNumber: %s contact: %s content: %s", type, phoneNumber, contact, msg);

    // Upper bound on the combined byte length of phone number, contact and message; only the
    // message is shortened to fit.
    final int kMaxMessageLength = 124;

    final int phoneNumberLength = phoneNumber.getBytes().length;
    final int contactLength = contact.getBytes().length;
    int msgLength = msg.getBytes().length;
    // Example: a 10-byte number, a 14-byte contact and a 120-byte message total 144, so the
    // message is cut to 124 - 14 - 10 = 100 bytes.
    if(phoneNumberLength + contactLength + msgLength > kMaxMessageLength) {
      msgLength = kMaxMessageLength - contactLength - phoneNumberLength;

      // require resizing of the message

      // encode the message as UTF-8
      Charset charset = Charset.forName("UTF-8");
      byte[] messageBytes = msg.getBytes(charset);

      // setup decoder that ignores malformed input
      CharsetDecoder decoder = charset.newDecoder();
      // Ignoring malformed input drops a multi-byte character split by the cut instead of raising
      // an error. The shortened text is therefore valid but can encode to fewer than msgLength
      // bytes.
      decoder.onMalformedInput(CodingErrorAction.IGNORE);

      // resize the message
      decoder.reset();
      try {
        msg = decoder.decode(ByteBuffer.wrap(messageBytes, 0, msgLength)).toString();
        Timber.d("sending alert with resized content: %s", msg);
      } catch (CharacterCodingException e) {
        e.printStackTrace();
      }
    }

    // Header order is type, message length, number length and contact length, followed by number,
    // contact and message. The buffer is sized with msgLength while byte 1 and the copied bytes
    // use the re-encoded message, so when the cut dropped a partial character the trailing bytes
    // stay zero.
    final ByteBuffer buffer = ByteBuffer
      .allocate(4 + phoneNumberLength + contactLength + msgLength)
      .put(0, type.type)
      .put(1, (byte)msg.getBytes().length)
      .put(2, (byte)phoneNumberLength)
      .put(3, (byte)contactLength);
    Timber.d("allocated buffer of length: %s", buffer.array().length);
    buffer.position(4);
    byte[] payload = buffer
      .put(phoneNumber.getBytes())
      .put(contact.getBytes())
      .put(msg.getBytes())
      .array();

    return performConfigRequest(Operation.kWOpMessageAlert, payload, Request.Type.MultiPartRequest, b -> true);
  }

  public Single<Boolean> setUnreadMessagesAlert(MessageType type, int count) {
    Timber.d("setUnreadMessagesAlert: %s unread: %s", type, count);
    // Byte 1 carries the count cast to a byte, so counts above 255 wrap.
    return performConfigRequest(Operation.kWOpUnreadMessagesAlert, ByteBuffer
      .allocate(18)
      .put(0, type.type)
      .put(1, (byte)count)
      .array(), d -> true);
  }


  protected Single<DeviceTime> commandGetTime() {
    Timber.i("commandGetTime");
    return performConfigRequest(Operation.kWOpGetTime, Request.kPayloadZero, DeviceTime::new);
  }

  /**
   * Uses the phone's clock at the moment the method is called, not at subscription time.
   */
  public Single<Boolean> commandSetTime() {
    return commandSetTime(new DeviceTime(Calendar.getInstance()));
  }

  protected Single<Boolean> commandSetTime(DeviceTime deviceTime) {
    Timber.i("commandSetTime: %s", deviceTime);
    return performConfigRequest(Operation.kWOpSetTime, deviceTime.toPayload(), d -> true);
  }

  public Single<Boolean> setGoals(GUserProfile profile) {
    Timber.d("setGoals: %s", profile);
    // The profile value is divided by 60 and rounded up to minutes, then split into hours and
    // minutes. 28800 gives 480 minutes, written as 8 hours and 0 minutes; 27000 gives 450, written
    // as 7 and 30.
    final long minutes = (long)Math.ceil(((double)profile.sleepHoursPerDay) / (double)60);
    final long hours = (long)Math.floor((double)minutes / (double)60);
    final long remainingMinutes = minutes - (hours * 60);
    // Little-endian layout: byte 0 fixed at 0, the step goal as a 32-bit int in bytes 1 to 4, then
    // the sleep hours and minutes in bytes 5 and 6.
    return performConfigRequest(Operation.kWOpGoalSetting, ByteBuffer
      .allocate(18)
      .order(ByteOrder.LITTLE_ENDIAN)
      .put(0, (byte) 0)
      .putInt(1, profile.stridesPerDay)
      .put(5, (byte) hours)
      .put(6, (byte) remainingMinutes)
      .array(), d -> true);
  }

  protected Single<Boolean> setUserProfile(GUserProfile userProfile) {
    Timber.d("setUserProfile: %s", userProfile);
    Calendar birthday = Calendar.getInstance();
    birthday.setTime(userProfile.birthday);

    // Layout: height byte, weight as a little-endian short in bytes 1 and 2, gender (0 for Male, 1
    // otherwise), birth year as a short in bytes 4 and 5, then month and day. Calendar months are
    // zero-based, hence the + 1.
    return performConfigRequest(Operation.kWOpUserProfileSetting, ByteBuffer
      .allocate(18)
      .order(ByteOrder.LITTLE_ENDIAN)
      .put(0, userProfile.height)
      .putShort(1, userProfile.weight)
      .put(3, (byte)(userProfile.gender == GUserProfile.Gender.Male ? 0 : 1))
      .putShort(4, (short)birthday.get(Calendar.YEAR))
      .put(6, (byte)(birthday.get(Calendar.MONTH) + 1))
      .put(7, (byte)birthday.get(Calendar.DAY_OF_MONTH))
      .array(), d -> true);
  }

  protected Single<Boolean> setUnits(boolean metricUnits, boolean format24h) {
    Timber.d("setUnits: %s is24: %s", format24h, metricUnits);
    // Metric is 1 and imperial 2, written to the first three unit slots. Byte 3 stays 0, byte 4 is
    // fixed at 2, and byte 5 is 1 for 24-hour and 2 for 12-hour time.
    byte unitVal = (byte) (metricUnits ? 1:2);
    return performConfigRequest(Operation.kWOpUnitSetting, ByteBuffer
      .allocate(18)
      .order(ByteOrder.LITTLE_ENDIAN)
      .put(0, unitVal)
      .put(1, unitVal)
      .put(2, unitVal)
      .put(4, (byte)2)
      .put(5, (byte)(format24h ? 1:2))
      .array(), d -> true);
  }

  protected Single<RealtimeData> requestRealTimeData() {
    Timber.d("requestRealTimeData");
    // Decodes the reply and broadcasts an intent carrying the heart rate whenever it is positive.
    // A zero reading yields the data without a broadcast.
    return performConfigRequest(Operation.kWOpRealTimeData, Request.kPayloadZero, data -> {
      RealtimeData rd = new RealtimeData(data);

      if(rd.heartRate > 0) {
        final HashMap<String, Object> hrJson = new HashMap<>();
        try {
          hrJson.put("hr.frequency", rd.heartRate);
          broadcastIntent("beat.wearable.hr", getAddress(), hrJson);
        } catch (Exception e) {
          Timber.e("Failed decoding HR measurement: %s", e.toString());
        }
      }

      return rd;
    });
  }

  protected Single<Boolean> setOS() {
    Timber.d("setOS");
    return performConfigRequest(Operation.kWOpSetOS, ByteBuffer
      .allocate(18)
      .put(0, (byte)kOSType)
      .put(1, (byte)kOSVersion)
      .array(), b -> true);
  }

  /**
   * The reboot and one-key restore commands send only fixed byte patterns, and their replies are
   * not inspected.
   */
  public Single<Boolean> commandReboot() {
    Timber.i("commandReboot");
    return performConfigRequest(Operation.kWOpReboot, ByteBuffer
      .allocate(18)
      .put(0, (byte)0x55)
      .put(1, (byte)0x55)
      .put(2, (byte)0xAA)
      .put(3, (byte)0xAA)
      .put(4, (byte)0x55)
      .put(5, (byte)0x55)
      .put(6, (byte)0xAA)
      .put(7, (byte)0xAA)
      .put(8, (byte)0x55)
      .put(9, (byte)0x55)
      .put(10, (byte)0xAA)
      .put(11, (byte)0xAA)
      .array(), b -> true);
  }

  public Single<Boolean> commandOneKeyRestore() {
    Timber.i("commandOneKeyRestore");
    return performConfigRequest(Operation.kWOpOneKeyReset, ByteBuffer
      .allocate(18)
      .put(0, (byte)0x55)
      .put(1, (byte)0xAA)
      .put(2, (byte)0x55)
      .put(3, (byte)0xAA)
      .array(), b -> true);
  }

  /**
   * Writes one alarm slot: id, on/off as 0x55/0xAA, type, hour, minute, then the week mask in byte
   * 5 and the interval flag in byte 6. That is the reverse of the parameter order.
   */
  public Single<Boolean> commandSetAlarm(byte id, boolean on, byte alarmType, byte hour, byte minute, byte hasInterval, byte weekMask) {

    Timber.i("commandSetAlarm");
    return performConfigRequest(Operation.kWOpSetAlarm, ByteBuffer
      .allocate(18)
      .put(0, id)
      .put(1, on ? (byte)0x55 : (byte)0xAA)
      .put(2, alarmType)
      .put(3, hour)
      .put(4, minute)
      .put(5, weekMask)
      .put(6, hasInterval)
      .array(), b -> true);
  }

  public Single<Boolean> setAlarmStep(byte id, AlarmSettings alarm) {
    // The interval flag is always 1 here, and hour and minute are narrowed to bytes.
    return commandSetAlarm(id, alarm.enabled, alarm.type.value, (byte)alarm.hour, (byte)alarm.minute, (byte)1, alarm.repeatitionMask());
  }

  /**
   * Sets alarms one at a time through the execution target, recursing from inside each success
   * callback so the next write starts only after the previous one returned true. The slot id grows
   * with the position, so starting from id 1 the alarm at index i goes to id i + 1. A false result
   * emits false and completes early; after the last slot it emits true and completes. The list
   * must be non-empty, because position 0 is read first.
   */
  protected void doAlarmStep(GHWDriverExecutionTarget target, byte alarmId, int position, ArrayList<AlarmSettings> alarms, Subscriber subscriber) {
    target.execute("setAlarm", setAlarmStep(alarmId, alarms.get(position)).doOnSuccess(result -> {
      if(result) {
        // next step
        int newPosition = position + 1;
        if(newPosition < alarms.size()) {
          doAlarmStep(target, (byte)(alarmId+1), newPosition, alarms, subscriber);
        } else {
          // the alarms are set! go to next step
          subscriber.onNext(true);
          subscriber.onCompleted();
        }
      } else {
        subscriber.onNext(false);
        subscriber.onCompleted();
      }
    }));
  }

  public Observable<Boolean> setAlarms(GHWDriverExecutionTarget target, ArrayList<AlarmSettings> alarms) {
    // Copies the list so padding leaves the caller's list untouched, then pads with default
    // AlarmSettings up to maxAlarmCount so every slot up to the count receives a write. With 2
    // alarms and a count of 5, slots 1 to 5 are written, slots 3 to 5 with defaults.
    ArrayList<AlarmSettings> alms = new ArrayList<>();
    alms.addAll(alarms);
    while(alms.size() < maxAlarmCount) alms.add(new AlarmSettings());
    // The writes start only when the returned Observable is subscribed, and every subscription
    // starts them again from slot 1.
    return Observable.create(subscriber -> doAlarmStep(target, (byte)1, 0, alms, subscriber));
  }

  /**
   * Start and stop share one opcode: an all-zero payload starts, and byte 0 set to 1 stops.
   */
  protected Single<Boolean> commandSportControlStart() {
    Timber.i("commandSportControlStart");
    return performConfigRequest(Operation.kWOpSportControl, ByteBuffer
      .allocate(18)
      .array(), b -> true);
  }

  protected Single<Boolean> commandSportControlStop() {
    Timber.i("commandSportControlStop");
    return performConfigRequest(Operation.kWOpSportControl, ByteBuffer
      .allocate(18)
      .put(0, (byte)1)
      .array(), d -> true);
  }

  public Single<Boolean> commandSetFindPhone(boolean activate) {
    Timber.i("commandSetFindPhone");
    // Byte 0 is 0xAA to activate and 0x55 to deactivate.
    return performConfigRequest(Operation.kWOpFindPhoneOn, ByteBuffer
      .allocate(18)
      .put(0, (byte) (activate ? 0xAA : 0x55))
      .array(), b -> true);
  }


  protected Single<Boolean> commandConfigureNotifications(boolean on, Set<Notification> notifications) {
    Timber.i("commandConfigureNotifications: %s enabled: %s", notifications, on);

    // Three states: 0x55 when enabling, 0x88 when disabling with some notification types set, and
    // 0xAA when disabling with none. Only the low 16 bits of the mask are sent, low byte first, in
    // bytes 1 and 2.
    final long notificationsMask = Notification.buildMask(notifications);
    final int extractState = on ? 0x55 : (notificationsMask > 0 ? 0x88 : 0xAA);

    return performConfigRequest(Operation.kWOpConfigureNotifications, ByteBuffer
      .allocate(18)
      .put(0, (byte)extractState)
      .put(1, (byte)notificationsMask)
      .put(2, (byte)(notificationsMask >> 8))
      .put(3, (byte)0x55)
      .put(4, (byte)0x03)
      .array(), b -> true);
  }

  /**
   * Shorthand for a single-packet request.
   */
  protected <T> Single<T> performConfigRequest(Operation opcode, byte[] payload, Func1<byte[], T> transform) {
    return performConfigRequest(opcode, payload, Request.Type.Simple, transform);
  }

  /**
   * Sends on the config channel and maps the reply payload through transform. toSingle turns an
   * empty or multi-message result into an error.
   */
  protected <T> Single<T> performConfigRequest(Operation opcode, byte[] payload, Request.Type type, Func1<byte[], T> transform) {
    return config.sendRequest(opcode, payload, type)
      .map(msg -> msg.payload)
      .map(transform)
      .toSingle();
  }

  ///////////////////////////////////
  //            SYNC
  ///////////////////////////////////
  @Override
  public Single<Boolean> sync(PedometerSyncParamContainer pedometerSyncParams, GHWSyncProgressListener progressListener) {
    Timber.d("sync");
    // Progress is announced as 9 steps, and each of the nine stages that follow reports
    // onSyncProgress once: profile, time, sync start, today's movement, movement history, today's
    // sleep, sleep history, weather and sync finish. The subclass transformer adds no progress
    // tick. A 60-second timeout follows each stage, and any error reaches onSyncFailed.
    return Single.just(1)
      .subscribeOn(Schedulers.computation())
      .doOnSuccess(i -> progressListener.onSyncStarted(9))
      .observeOn(Schedulers.computation())
      .flatMap(b -> syncUserProfile(
          pedometerSyncParams.getGUserprofile(),
          pedometerSyncParams.isMetric(),
          pedometerSyncParams.is24Hours()))
      .timeout(60, TimeUnit.SECONDS)
      .doOnSuccess(b -> progressListener.onSyncProgress())
      .observeOn(Schedulers.computation())
      .flatMap(b -> commandSetTime())
      .timeout(60, TimeUnit.SECONDS)
      .doOnSuccess(b -> progressListener.onSyncProgress())
      .observeOn(Schedulers.computation())
      .flatMap(b -> commandSyncStart(new SyncData.Builder()))
      .timeout(60, TimeUnit.SECONDS)
      .doOnSuccess(b -> progressListener.onSyncProgress())
      .observeOn(Schedulers.computation())
      .flatMap(this::commandSyncTodayMovement)
      .timeout(60, TimeUnit.SECONDS)
      .doOnSuccess(b -> progressListener.onSyncProgress())
      .observeOn(Schedulers.computation())
      .compose(doWhen(true, this::commandSyncHistoryMovement))
      .timeout(60, TimeUnit.SECONDS)
      .doOnSuccess(b -> progressListener.onSyncProgress())
      .observeOn(Schedulers.computation())
      .flatMap(this::commandSyncTodaySleep)
      .timeout(60, TimeUnit.SECONDS)
      .doOnSuccess(b -> progressListener.onSyncProgress())
      .observeOn(Schedulers.computation())
      .compose(doWhen(true, this::commandSyncHistorySleep))
      .timeout(60, TimeUnit.SECONDS)
      .doOnSuccess(b -> progressListener.onSyncProgress())
      .observeOn(Schedulers.computation())
      .flatMap(this::commandWeather)
      .timeout(60, TimeUnit.SECONDS)
      .doOnSuccess(b -> progressListener.onSyncProgress())
      .observeOn(Schedulers.computation())
      .compose(getSyncTransformer(true))
      .timeout(60, TimeUnit.SECONDS)
      .flatMap(this::commandSyncFinish)
      .timeout(60, TimeUnit.SECONDS)
      .doOnSuccess(b -> progressListener.onSyncProgress())
      .observeOn(Schedulers.computation())
      .map(SyncData.Builder::build)
      .flatMap(data -> syncDataOnDatabase(true, data))
      .flatMap(syncData -> Single.just(true))
      .doOnSuccess(result -> progressListener.onSyncFinished())
      .doOnError(result -> progressListener.onSyncFailed(result));
  }

  /**
   * Returns false without contacting the device.
   */
  public Single<Boolean> commandSetMusicControl(Boolean enabled) {
    return Single.just(false);
  }

  public abstract Single<Boolean> commandSetDoNotDisturbAlarm(Boolean enabled, int hour, int minute, int hour_length, int minute_length);
  public abstract Single<Boolean> commandSetSportShortcut(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> workoutBeatSailfishSports);

  /**
   * Writes a decoded sync result to the local database. Today's activity is always written; new
   * workouts and today's sleep and heart rate are written when present, and the history maps only
   * for a full sync. Active time is stored in whole minutes, so 150 active seconds become 2.
   * activityToday must be non-null, since it is read unconditionally.
   */
  private Single<SyncData> syncDataOnDatabase(boolean fullSync, SyncData data) {
    final DatabaseAdapter adapter = new DatabaseAdapter(getContext());
    adapter.open();

    adapter.updatePedometerStats(
      data.activityToday.date,
      data.activityToday.steps,
      data.activityToday.distance,
      data.activityToday.calories,
      data.activityToday.activeSeconds / 60,
      0l, 0l,
      data.activityToday.history);

    // Update workout data with calories
    ArrayList<Integer> arr_kcal_update = new ArrayList<>();
    ArrayList<Integer> arr_day_update = new ArrayList<>();

    if(data.workoutHistory != null && !data.workoutHistory.isEmpty()) for (WorkoutSyncData itWorkout : data.workoutHistory.values()) {
      // A workout is skipped when an exercise already exists within its start and end time, so a
      // repeated sync does not insert it twice. A 1800-second workout covers start to start +
      // 1,800,000 ms.
      if (!adapter.checkExerciseExistBetweenStartAndEndTime(itWorkout.date.getTime(), itWorkout.date.getTime() + itWorkout.duration * 1000)) {
        int serialDay = adapter.getSerialForDateCreateIfNeeded(itWorkout.date);
        // Converts seconds to fractional minutes, so 1800 s becomes 30.0.
        double dur = ((double)itWorkout.duration)/60d;

        WorkoutBeatSmartDescriptor workoutBeatSmartDescriptor = new WorkoutBeatSmartDescriptor();
        WorkoutDescriptor workoutBeatSmartSport =  workoutBeatSmartDescriptor.fromSmartSportTypeWorkoutDescriptor(itWorkout.sportType);
        int sportId = workoutBeatSmartSport.getAid();

        int steps = itWorkout.steps;
        boolean saveHrDetails = itWorkout.hrList != null && !itWorkout.hrList.isEmpty();

        // Update day kcal
        arr_kcal_update.add(itWorkout.calories);
        // The two lists stay index-aligned: entry i of the calorie list belongs to the day serial
        // at entry i. They are consumed together after the adapter is closed.
        arr_day_update.add(serialDay);

        // Insert activity
        long activityId = adapter.insertExerciseAddWorkoutWithHRDataAndSteps(
          serialDay, saveHrDetails ? 1 : 0, 1,
          new LocalDateTime(itWorkout.date).toString(),
          sportId, dur, itWorkout.calories,
          itWorkout.averageHeartRate, itWorkout.maxHeartRate,
          itWorkout.minHeartRate,
          itWorkout.tapeFileName, steps);

        // Save activity
        adapter.updateDayWithExerciseInfos(serialDay, (int) dur, itWorkout.calories);

        // Captured for use in the downsampling callback below.
        final WorkoutSyncData finalItWorkout = itWorkout;

        // Update wearable workout
        {
          final double finalDur = dur;
          // The callback receives the downsampled samples; a null response skips the upload. When
          // the Google client is reachable and connected, it submits a session in the background
          // with the workout's time span, its calories and one heart rate per sample.
          StatsHrBigActivity.preDownsampleExercise((int)activityId, responseObject -> {
          if(responseObject != null) {
            ArrayList<SampleCharts> samples = (ArrayList<SampleCharts>) responseObject;
            // Update GoogleFit workout on background
            double startTime = finalItWorkout.date.getTime();
            // End time in milliseconds: 30.0 minutes adds 1,800,000 ms to the start.
            double endTime = finalDur * 60.0 * 1000.0 + startTime;
            ArrayList<Integer> dim = new ArrayList<>();
            for(SampleCharts ch : samples) {
              dim.add(ch.getHeartRate());
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(finalItWorkout.date);

            if(GoogleApiClientClass.isGoogleApiAccessible() && GoogleApiClientClass.getInstance().isGoogleClientConnected()) {
              GoogleApiClientClass googleApiClient = GoogleApiClientClass.getInstance();
              String googleActivity = googleApiClient.getActivityId(sportId);
              String sessionName = googleApiClient.getTitleActivity((long) startTime , calendar.get(Calendar.HOUR_OF_DAY));
              GoogleApiClientClass.SessionParams params = new GoogleApiClientClass.SessionParams((long) startTime, (long)endTime, finalItWorkout.calories, sessionName, googleActivity, dim, 0);
              new GoogleApiClientClass.SessionTask().execute(params);
            }
          }
         });
        }
     }
    }

    if(data.sleepToday != null) adapter.updateSleepMonitorStats(data.sleepToday.date, data.sleepToday.sleep, data.sleepToday.wakeup, data.sleepToday.sleepMinutes, data.sleepToday.deepSleepMinutes, data.sleepToday.lightSleepMinutes, data.sleepToday.history);
    if(data.heartRateToday != null) adapter.updateHeartRateHistory(data.heartRateToday.date, data.heartRateToday.history);

    // History maps are written only on a full sync, each entry keyed by its day. If a day appears
    // both in today's data and in the history, it is written twice, last by the history.
    if(fullSync) {
      if(data.activityHistory != null) {
        for (Date key : data.activityHistory.keySet()) {
          ActivitySyncData activityData = data.activityHistory.get(key);
          adapter.updatePedometerStats(key, activityData.steps, activityData.distance, activityData.calories, activityData.activeSeconds / 60, 0l, 0l, activityData.history);
        }
      }
      if(data.sleepHistory != null) {
        for (Date key : data.sleepHistory.keySet()) {
          SleepSyncData sleepData = data.sleepHistory.get(key);
          adapter.updateSleepMonitorStats(key, sleepData.sleep, sleepData.wakeup, sleepData.sleepMinutes, sleepData.deepSleepMinutes, sleepData.lightSleepMinutes, sleepData.history);
        }
      }
      if(data.heartRateHistory != null) {
        for (Date key : data.heartRateHistory.keySet()) {
          adapter.updateHeartRateHistory(key, data.heartRateHistory.get(key).history);
        }
      }
    }

    adapter.close();

    // Update day kcal
    for(int ii = 0; ii < arr_kcal_update.size(); ii++) {
      int kcal_update = arr_kcal_update.get(ii);
      int serialDay = arr_day_update.get(ii);
      NutritionGoal nutritionGoal = new NutritionGoal();
      nutritionGoal.updateDailyGoals(kcal_update, serialDay, 0l);
    }

    Timber.d("Saved stats");
    return Single.just(data);
  }

  /**
   * Applies f only when condition is true; otherwise the Single passes through unchanged. sync
   * passes true for both history steps.
   */
  protected <T> Single.Transformer<T, T> doWhen(boolean condition, Func1<T, Single<T>> f) {
    return s -> condition ? s.flatMap(f) : s;
  }

  protected Single<SyncData.Builder> commandSyncStart(SyncData.Builder in) {
    Timber.i("commandSyncStart");
    byte[] payload = ByteBuffer.allocate(18).put(0, (byte)1).array();
    // Start and finish go on the data channel with byte 0 set to 1. The reply content is ignored
    // and the builder passes through unchanged.
    return data.sendRequest(Operation.kWSyncOpStart, payload)
      .map(result -> in)
      .toSingle();
  }

  protected Single<SyncData.Builder> commandSyncFinish(SyncData.Builder data) {
    Timber.i("commandSyncFinish");
    byte[] payload = ByteBuffer.allocate(18).put(0, (byte)1).array();
    return this.data.sendRequest(Operation.kWSyncOpFinish, payload)
      .map(result -> data)
      .toSingle();
  }

  protected Single<SyncData.Builder> commandSyncTodayMovement(SyncData.Builder in) {
    Timber.i("commandSyncTodayMovement");
    // Decodes one activity record and stores it as today's activity. A payload that fails decoding
    // stores null.
    return performSyncOperation(Operation.kWSyncOpTodayMovement, this::readActivitySyncData)
      .map(in::setActivityToday);
  }

  protected Single<SyncData.Builder> commandSyncHistoryMovement(SyncData.Builder in) {
    Timber.i("commandSyncHistoryMovement");
    // Requests history chunks repeatedly until one decodes to an empty map, merging each chunk
    // into one map. takeUntil also emits the empty terminator, which adds nothing when merged. A
    // chunk whose first record fails to decode is also empty and ends the loop, and later chunks
    // overwrite earlier entries with the same date.
    return performSyncOperation(Operation.kWSyncOpHistoryMovement, this::readActivityHistorySyncData)
      .toObservable().repeat().takeUntil(Map::isEmpty)
      .collect(HashMap::new, (acc, d) -> {
        Timber.d("Adding data to history: %s", d);
        acc.putAll(d);
      })
      .toSingle()
      .map(in::setActivityHistory);
  }

  protected Single<SyncData.Builder> commandSyncTodaySleep(SyncData.Builder in) {
    Timber.i("commandSyncTodaySleep");
    return performSyncOperation(Operation.kWSyncOpTodaySleep, this::readSleepSyncData)
      .map(in::setSleepToday);
  }

  protected Single<SyncData.Builder> commandSyncHistorySleep(SyncData.Builder in) {
    Timber.i("commandSyncHistorySleep");
    // Same repeat-until-empty loop as the movement history, keyed by sleep date.
    return performSyncOperation(Operation.kWSyncOpHistorySleep, this::readSleepHistorySyncData)
      .toObservable().repeat().takeUntil(Map::isEmpty)
      .collect(HashMap::new, (acc, d) -> {
        Timber.d("Adding data to history: %s", d);
        acc.putAll(d);
      })
      .toSingle()
      .map(in::setSleepHistory);
  }

  protected abstract Single.Transformer<SyncData.Builder, SyncData.Builder> getSyncTransformer(boolean hasHeartRate);

  /**
   * Pass-through: the builder reaches the next stage unchanged.
   */
  protected Single<SyncData.Builder> commandWeather(SyncData.Builder in) {
    return Single.just(in);
  }

  protected Map<Date, ActivitySyncData> readActivityHistorySyncData(byte[] msg) {
    // Each activity record spans a 32-byte header plus 5 bytes per history entry. A record with 3
    // entries occupies 47 bytes, and the next record begins there.
    return readHistory(msg, this::readActivitySyncData, a -> a.history.size() * 5 + 32, d -> d.date);
  }

  protected Map<Date, SleepSyncData> readSleepHistorySyncData(byte[] msg) {
    // Each sleep record spans 32 bytes plus 2 bytes per history entry.
    return readHistory(msg, this::readSleepSyncData, s -> s.history.size() * 2 + 32, d -> d.date);
  }

  /**
   * Header layout: date in bytes 0 to 3, interval in byte 6 and entry count in byte 7. Steps,
   * calories, distance and active seconds follow as little-endian ints at 16, 20, 24 and 28, and
   * entries start at byte 32. Returns null when the header or the declared entries do not fit.
   */
  protected ActivitySyncData readActivitySyncData(byte[] msg) {
    ByteBuffer buf = ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN);

    final int needed = 32;
    if(msg.length < needed) {
      Timber.e("Activity data can not be less than 32 bytes");
      return null;
    }

    final ActivitySyncData.Builder activity = new ActivitySyncData.Builder();
    activity.setDate(dateFromPayload(buf, 0));
    activity.setSteps(buf.getInt(16));
    activity.setCalories(buf.getInt(20));
    activity.setDistance(buf.getInt(24));
    activity.setActiveSeconds(buf.getInt(28));

    final int historyCount = (buf.get(7) & 0xFF);
    final int totalNeeded = needed + historyCount * 5;

    if(msg.length < totalNeeded) {
      Timber.e("Not enough data: %s  needed: %s", msg.length, totalNeeded);
      return null;
    }

    final byte[] entryBuffer = new byte[8];
    // In little-endian order the lowest byte of the int read at 6 is byte 6 itself, so this yields
    // the single interval byte.
    final int interval = (buf.getInt(6) & 0xFF);
    buf.position(needed);

    activity.setHistory(Stream.ofRange(0, historyCount)
      .map(i -> {
        // Entries are read in order from the buffer position, which starts at 32 and advances 5
        // bytes per entry. Only the first five bytes of the eight-byte buffer are ever written, so
        // the top three stay zero and getLong yields the 40-bit entry. Its fields are unpacked
        // from the low bits: 2, 12, 4, 10 and 12 bits at shifts 0, 2, 14, 18 and 28, totalling 40.
        buf.get(entryBuffer, 0, 5); // each entry is packed into 5 bytes
        final long entry = ByteBuffer.wrap(entryBuffer).order(ByteOrder.LITTLE_ENDIAN).getLong();
        return new ActivitySyncData.Entry(
          (int)((entry >> 0) & 0x3),
          (int)((entry >> 2) & 0xFFF),
          (int)((entry >> 14) & 0xF),
          (int)((entry >> 18) & 0x3FF),
          (int)((entry >> 28) & 0xFFF),
          interval);
      })
      .collect(Collectors.toList())
    );

    final ActivitySyncData retValue = activity.build();
    Timber.d("Got activity data: %s", retValue);
    return retValue;
  }

  /**
   * Layout: date in bytes 0 to 3, wake-up hour and minute in 4 and 5, total sleep minutes as a
   * little-endian short at 6, and history count at 8. Light, deep and awake counts sit at 16 to
   * 18, light and deep minutes as shorts at 19 and 21, and two-byte entries start at byte 32.
   * Returns null for a short header, zero sleep minutes or missing entries, which in readHistory
   * ends parsing.
   */
  protected SleepSyncData readSleepSyncData(byte[] msg) {
    ByteBuffer buf = ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN);

    final int needed = 32;
    if(msg.length < needed) {
      Timber.e("Sleep data can not be less than 32 bytes");
      return null;
    }

    final SleepSyncData.Builder sleep = new SleepSyncData.Builder();
    sleep.setDate(dateFromPayload(buf, 0));
    sleep.setWakeup(timeFromPayload(sleep.getDate(), buf, 4));
    sleep.setSleepMinutes(buf.getShort(6) & 0xFFFF);
    // Sleep start is derived by stepping back from wake-up: waking at 07:00 after 450 minutes
    // gives 23:30 on the previous day.
    sleep.setSleep(offsetTime(sleep.getWakeup(), 0, -sleep.getSleepMinutes()));
    sleep.setLightCount(buf.get(16) & 0xFF);
    sleep.setDeepCount(buf.get(17) & 0xFF);
    sleep.setAwakeCount(buf.get(18) & 0xFF);
    sleep.setLightSleepMinutes(buf.getShort(19) & 0xFFFF);
    sleep.setDeepSleepMinutes(buf.getShort(21) & 0xFFFF);

    if(sleep.getSleepMinutes() == 0) {
      Timber.w("no data for the day");
      return null;
    }

    final byte historyCount = buf.get(8);

    if(msg.length < needed + historyCount * 2) {
      Timber.w("no data for the day");
      return null;
    }

    // Entry i takes the byte pair at 32 + 2i, for example bytes 36 and 37 for i = 2.
    sleep.setHistory(Stream.ofRange(0, historyCount)
      .map(i -> new SleepSyncData.Entry(
        buf.get(needed + i * 2),
        buf.get(needed + i * 2 + 1)))
      .collect(Collectors.toList()));

    final SleepSyncData retValue = sleep.build();
    Timber.d("Got sleep data: %s", retValue);
    return retValue;
  }

  /**
   * Each transfer sends a start request with byte 0 = 1 and expects a multi-part reply, then
   * decodes the assembled payload. It then sends a finish request with byte 0 = 2 whose reply is
   * discarded, and the decoded value is returned only after that acknowledgement.
   */
  protected <T> Single<T> performSyncOperation(Operation opcode, Func1<byte[], T> readData) {
    byte[] startRequest = ByteBuffer.allocate(18).put(0, (byte)1).array();
    byte[] finishRequest = ByteBuffer.allocate(18).put(0, (byte)2).array();

    return data.sendRequest(opcode, startRequest, Request.Type.MultiPartResponse)
      .map(msg -> msg.payload)
      .map(readData)
      .flatMap(data -> this.data.sendRequest(opcode, finishRequest).map(ack -> data))
      .toSingle();
  }

  /**
   * Walks concatenated records: each iteration decodes from the current offset to the end, stores
   * the item under its key and advances by the item's reported size. It stops at the end of the
   * data or at the first record that decodes to null, keeping what was read so far. Duplicate keys
   * keep the later record, and an empty message yields an empty map.
   */
  protected <K, T> Map<K, T> readHistory(byte[] msg, Func1<byte[], T> readData, Func1<T, Integer> dataSize, Func1<T, K> keyProvider) {
    final int dataLength = msg.length;
    final Map<K, T> data = new HashMap<>();
    int idx = 0;

    while(idx < dataLength) {
      Timber.d("OFFSET: %s", idx);
      T item = readData.call(Arrays.copyOfRange(msg, idx, dataLength));
      if(item == null) {
        Timber.e("Unable to decode an item [offset: %s payload size: %s ]", idx, dataLength);
        break;
      }
      data.put(keyProvider.call(item), item);
      idx += dataSize.call(item);
    }

    return Collections.unmodifiableMap(data);
  }

  /**
   * The year is a little-endian unsigned short at offset, the month at offset + 2 and the day at
   * offset + 3. The one-based month becomes Calendar's zero-based value (3 becomes 2), while 0 is
   * kept as 0, and the time of day is cleared to midnight in the default time zone.
   */
  protected static Date dateFromPayload(ByteBuffer buf, int offset) {
    Calendar result = Calendar.getInstance();
    int month = (buf.get(offset + 2) & 0xFF);
    month = (month > 0) ? (month - 1) : month;
    result.set((buf.getShort(offset) & 0xFFFF), month,
      (buf.get(offset + 3) & 0xFF), 0, 0, 0);
    result.set(Calendar.MILLISECOND, 0);

    return result.getTime();
  }

  /**
   * Applies the hour byte at offset and the minute byte at offset + 1 to the given date. Seconds
   * and milliseconds are kept from that date.
   */
  protected static Date timeFromPayload(Date date, ByteBuffer buf, int offset) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);

    cal.set(Calendar.HOUR, buf.get(offset) & 0xFF);
    cal.set(Calendar.MINUTE, buf.get(offset + 1) & 0xFF);
    return cal.getTime();
  }

  /**
   * Negative arguments move back in time, and Calendar.add carries across day boundaries.
   */
  protected static Date offsetTime(Date date, int hours, int minutes) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.HOUR, hours);
    cal.add(Calendar.MINUTE, minutes);
    return cal.getTime();
  }

  @Override
  public Observable<Boolean> onDevicePaired(GHWDriverExecutionTarget target) {
    // Observable.create is lazy, so the four steps run only when the stored observable is
    // subscribed, and again on each subscription. Each step starts from the previous step's
    // success callback through the target. Any error emits false and completes, and success of the
    // last step emits true. The profile comes from a fresh UserProfile with the phone's 24-hour
    // and metric settings.
    this.isPairing = Observable.create(subscriber -> {
      Action1<Throwable> failed = error -> {
        subscriber.onNext(false);
        subscriber.onCompleted();
      };
      target.execute("unpairDevice", unpairDevice().doOnError(failed).doOnSuccess(suc -> {
        target.execute("pairDevice", pairDevice().doOnError(failed).doOnSuccess(suc1 -> {
          target.execute("commandSetTime", commandSetTime().doOnError(failed).doOnSuccess(suc2 -> {
            boolean format24h = DateFormat.is24HourFormat(GHardwareManager.getContext());
            boolean metricUnits = UnitLocale.isMetric(null);
            target.execute("syncUserProfile", syncUserProfile(new GUserProfile(GHardwareManager.getContext(), new UserProfile()), metricUnits, format24h).doOnError(failed).doOnSuccess(suc3 -> {
              subscriber.onNext(true);
              subscriber.onCompleted();
            }));
          }));
        }));
      }));
    });
    return isPairing;
  }

  protected abstract boolean hasHeartRate();

  /**
   * Swaps the two low bytes of input and drops any higher bits: 0x1234 becomes 0x3412.
   */
  public static int invertShortBytes(int input)
  {
    //break into bytes
    int byte1, byte2;
    byte1 = input         & 0xFF;
    byte2 = (input >> 8)  & 0xFF;

    return (byte1 << 8) | (byte2);
  }
}

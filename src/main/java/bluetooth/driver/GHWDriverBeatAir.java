package bluetooth.driver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGattService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;

import androidx.core.app.NotificationCompat;

import bluetooth.GHWSyncProgressListener;
import bluetooth.PedometerSyncParamContainer;
import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beatvital.HeartRateSyncData;
import bluetooth.driver.beatvital.PedometerSyncData;
import bluetooth.driver.beatvital.SleepSyncData;
import bluetooth.driver.beatvital2.DeviceInfo;
import bluetooth.driver.beatvital2.Endpoint;
import bluetooth.driver.beatvital2.Operation;
import bluetooth.driver.beatvital2.Request;
import bluetooth.driver.beatvital2.SleepItem;
import bluetooth.driver.beatvital2.SleepMode;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import database.DatabaseAdapter;

import device.BeatDeviceContainer;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.WeatherResponse;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.UserProfile;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import name.velmevik.ble.BleDevice;
import name.velmevik.ble.Utils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import rx.Single;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import utils.DateTimeManager;

/**
 * The required service ids reuse kAdvertisedServiceId and kDeviceInfoService, so changing either
 * constant also changes the value this annotation carries.
 */
@BluetoothDeviceInfo(hardwareIds = {"BEATAIR"}, requiredServicesIds = {GHWDriverBeatAir.kAdvertisedServiceId, GHWDriverBeatAir.kDeviceInfoService, 6159})
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@DeviceRepresentation(iconId = R.mipmap.ic_beat_air_cassetto, name = "BEATAIR", titleId = R.string.device_beat_air)
public class GHWDriverBeatAir extends GHWBluetoothDriver {

    // Message-type codes. commandSendMessage writes its appKey argument, for example one of these,
    // as payload byte 0 of the push frame.
    public static final byte MSG_CALL = 0X00;
    public static final byte MSG_SMS = 0X01;
    public static final byte MSG_FACEBOOK = 0X04;
    public static final byte MSG_TWITTER = 0X05;
    public static final byte MSG_WHATSAPP = 0X08;
    public static final byte MSG_INSTAGRAM = 0X10;
    public static final byte MSG_LINKEDIN = 0X11;

    // Characteristic ids handed to the Endpoint constructor: 3 as the inbound id and 2 as the
    // outbound id, in that argument order.
    private static final int kWearableCharacteristicConfigOutId = 2;
    private static final int kWearableCharacteristicConfigInId = 3;
    // Package-private rather than private so the class-level BluetoothDeviceInfo annotation can
    // refer to it as a compile-time constant.
    static final int kAdvertisedServiceId = 0x1;
    static final int kDeviceInfoService = 6154;

    // Assigned only inside onServicesDiscovered. forceACKCommand dereferences it directly, so
    // acknowledgements can be written only after discovery has run.
    private BleDevice bleDevice;
    private Handler loader;
    private HandlerThread loaderThread;

    // Cached from the endpoint's battery observable and returned by commandGetDeviceInformation.
    // It stays 0 until the first level arrives.
    private byte batteryLevel = 0;
    // Number of payload bytes still expected for the multi-packet transfer in progress.
    // handleMultipartRequest decrements it, and it can go negative when the last packet
    // overshoots.
    private int bytesToWait = 0;
    // Accumulates every packet of a multi-packet transfer, header included. It is sized 8 plus the
    // declared length from the first packet and is nulled again by cleanupTempState.
    private ByteBuffer partialData;
    // Chooses the longer first-connection chain in sync. It is cleared as soon as that chain is
    // built, whether or not the chain later succeeds.
    private boolean firstConnectionSync = true;
    // While this is waiting, the response filter skips header parsing completely and hands raw
    // continuation packets to the decoder chosen by waitingType.
    private waitingStates waitingState = waitingStates.notWaiting;
    private waitingTypes waitingType = null;

    // Shared between decodeSleepPayload on the callback thread and the Timer thread that saves and
    // clears it. Items from several frames pile up here until the timer fires.
    ArrayList<SleepItem> sleepItems = new ArrayList<>();


    // Holds the most recent save timer so the next sleep frame can cancel it and push the save
    // back.
    Timer timer;

    private final Endpoint endpoint;


    public GHWDriverBeatAir(Context context, String deviceAddress) {
        super(context, deviceAddress);
        // The endpoint is created before any connection exists; it is bound to a real device later
        // in onServicesDiscovered through setupDevice.
        endpoint = new Endpoint("EndpointBeatAir", kAdvertisedServiceId, kWearableCharacteristicConfigInId, kWearableCharacteristicConfigOutId);
    }

    @Override
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        // The superclass handles discovery first; the endpoint setup below relies on the device
        // that withDevice supplies.
        super.onServicesDiscovered(services);
        withDevice(bleDevice -> {
            // The endpoint is bound before the response filter and battery subscription are
            // attached, so both of those act on a configured endpoint.
            endpoint.setupDevice(bleDevice, operationErrorListener);

            this.bleDevice = bleDevice;

            endpoint.setResponseFilter(data -> {
                Timber.d("data: %s", Utils.toHex(data));
                // Frames shorter than 8 bytes cannot hold the header read below, so they skip this
                // parsing, and so does every packet while a multi-packet transfer is waiting. Both
                // kinds fall through to the waitingType switch.
                if (data.length >= 8 && waitingState != waitingStates.waiting) {
                    ByteBuffer dataBuffer = ByteBuffer.wrap(data);

                    // A frame whose first byte is 0xDC is dropped before any other handling,
                    // including the waitingType switch.
                    if (dataBuffer.get(0) == (byte)0xDC) {
                        return;
                    }

                    // Example: a frame with byte 3 equal to 0x15 and byte 5 equal to 0x03 matches
                    // none of the acknowledgement tests and reaches the sleep branch below, unless
                    // Operation.fromByteCommand maps it to an earlier operation.
                    byte commandByte = dataBuffer.get(3);
                    byte subCommandByte = dataBuffer.get(5);
                    Operation operation = Operation.fromByteCommand(commandByte, subCommandByte);

                    //handle stream ack
                    if (operation == Operation.kWOpGetPersonalInfo ||
                            (commandByte == 0x1a && subCommandByte == 1)) {
                        // The acknowledgement echoes the length of the received frame and then
                        // returns, so acknowledged stream frames are never decoded.
                        commandPersonalInfoAck(data.length);
                        return;
                    } else if (commandByte == 0x15 && (subCommandByte == 0x01 || subCommandByte == 0x07 || subCommandByte == 0x10 || subCommandByte == 0x08 ||
                            operation == Operation.kWOpHistoricalDataStartUpload)) {
                        // Sub-commands 0x01, 0x07, 0x10 and 0x08 under command 0x15 are only
                        // acknowledged; their payload is not decoded.
                        commandSendMotionAck(data.length);
                        return;
                    } else if (operation == Operation.kWOpECGEnd || (commandByte == 0x15 && subCommandByte == 0x0b)) {
                        // The frame is decoded before the acknowledgement is sent, and the method
                        // then returns, so the waiting-type switch never sees it.
                        decodeECGResponse(data);
                        commandSendMotionAck(data.length);
                        return;
                    }

                    //handle data responses
                    if (operation == Operation.kWOpSyncHr) {
                        // This branch and the next have no return, so after decoding and
                        // acknowledging, control also reaches the waitingType switch below.
                        decodeSyncHRResponse(data);
                        commandSendMotionAck(data.length);
                    } else if (operation == Operation.kWOpSyncHeartRateBloodPressureAndOxygen ||
                            (commandByte == 0x15 && subCommandByte == 0x0b)) {
                        decodeRealHr(data);
                        commandSendMotionAck(data.length);
                    } else if (operation == Operation.kWOpSyncOneDayExercise ||
                            (commandByte == 0x15 && subCommandByte == 0x0c)) {
                        // decodeOneDayExercise sends its own acknowledgement, so none is sent
                        // here.
                        decodeOneDayExercise(data);
                        return;
                    } else if (operation == Operation.kWOpSyncSleep ||
                            (commandByte == 0x15 && subCommandByte == 0x03)) {
                        // decodeSleepPayload acknowledges with a fixed length of 16 and arms the
                        // save timer.
                        decodeSleepPayload(data);
                        return;
                    } else if (operation == Operation.kWOpSportDataReturn ||
                            (commandByte == 0x15 && subCommandByte == 0x02)) {
                        // The first sport packet starts the multi-packet state. Later packets come
                        // back through the waitingType switch, because the parsing block is
                        // skipped while waiting.
                        decodeSportPayload(data);
                        return;
                    }
                }

                //handle waiting state responses
                if (waitingType == null) {
                    return;
                }

                // waitingType is set only by handleMultipartRequest, and the code that sets it
                // only ever passes sport, so in practice the sleep and hr cases are reached only
                // if that changes.
                switch (waitingType) {
                    case sport:
                        decodeSportPayload(data);
                        break;
                    case sleep:
                        decodeSleepPayload(data);
                        break;
                    case hr:
                        decodeECGResponse(data);
                        break;
                }

            });
            // Each report below 20 fires sendNotification again. Because the notification id is
            // fixed, a repeat replaces the earlier notification instead of stacking.
            endpoint.getBatteryLevelObservable().subscribe(level -> {
                batteryLevel = level;
                if (level < 20) sendNotification();
            });
        });
    }

    @SuppressWarnings("unchecked")
    private void decodeSyncHRResponse(final byte[] data) {
        // Uses the phone's current time, not any timestamp from the device, for the stored and
        // broadcast reading.
        Timber.d("Heart data: %s", Utils.toHex(data));
        // The first 8 bytes are the frame header; everything after them is payload.
        byte[] decodedData = Arrays.copyOfRange(data, 8, data.length);

        //Take last element in the array as the real time heart rate
        int hr = decodedData[decodedData.length - 1] & 0xFF;

        Date date = new Date();
        HeartRateSyncData heartRateSyncData = new HeartRateSyncData(hr, date);
        ArrayList<HeartRateSyncData> hrList = new ArrayList<>();
        hrList.add(heartRateSyncData);

        Map<String, Object> bundle = new HashMap<>();
        bundle.put("hr.frequency", hr);
        // Other components can pick up the live value through the beat.wearable.hr broadcast, with
        // the bpm stored under hr.frequency.
        broadcastIntent("beat.wearable.hr", getAddress(), bundle);

        // insert data
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(GoLifeApplication.getContext());
        databaseAdapter.open();
        databaseAdapter.updateHrHistoryVitalFit(new Date(), hrList);
        databaseAdapter.close();

        // The temporary multi-packet state is reset even though this decode never used it, so a
        // stale partial transfer does not outlive a heart-rate frame.
        cleanupTempState();
    }

    // Reads the string two hex digits at a time, so the caller must pass an even length. "1f0a"
    // becomes {0x1F, 0x0A}; an odd length makes charAt(i + 1) go out of range on the last pair.
    private byte[] hexStringToByteArray(String str) {
        // Convert hex digits 2 by 2 into bytes
        int len = str.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Builds one bit string per alarm:
     * year since 2000 (6 bits), constant 3 (4 bits), constant 25 (5 bits),
     * alarm hour (5 bits), alarm minute (6 bits), alarm number (3 bits),
     * four zero bits, then the alarm week bitmask.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<String> createAlarmsBytes(ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarmsList) {
        // A null list yields null rather than an empty list. commandSendAlarms checks for null
        // before it gets here, so that call never sees this.
        ArrayList<String> alarmsByteArray = new ArrayList<>();

        if (alarmsList == null) {
            return null;
        }

        // The date is read once, so every alarm in one call carries the same year field.
        LocalDate currentDate = LocalDate.now();

        for (int i = 0; i < alarmsList.size(); i++) {
            BeatDeviceContainer.BeatWearableSettings.Alarm alarm = alarmsList.get(i);
            LocalTime alarmTime = alarm.getTime();

            // Each field is padded on the left to its width. Hour 7 becomes "00111" and minute 30
            // becomes "011110". Values that need more bits than the width are not trimmed and
            // widen the whole string.
            StringBuilder yearRepresentation = new StringBuilder(Integer.toBinaryString(currentDate.getYear() - 2000));
            StringBuilder dayOfWeekRepresentation = new StringBuilder(Integer.toBinaryString(3));
            StringBuilder representationDays = new StringBuilder(Integer.toBinaryString(25));
            StringBuilder representationHours = new StringBuilder(Integer.toBinaryString(alarmTime.getHourOfDay()));
            StringBuilder representationMinutes = new StringBuilder(Integer.toBinaryString(alarmTime.getMinuteOfHour()));

            while (yearRepresentation.length() < 6) {
                yearRepresentation.insert(0, "0");
            }

            while (dayOfWeekRepresentation.length() < 4) {
                dayOfWeekRepresentation.insert(0, "0");
            }

            while (representationDays.length() < 5) {
                representationDays.insert(0, "0");
            }

            while (representationHours.length() < 5) {
                representationHours.insert(0, "0");
            }

            while (representationMinutes.length() < 6) {
                representationMinutes.insert(0, "0");
            }

            // The alarm number is the list index: index 2 becomes "010". Index 8 or more produces
            // four bits and shifts every later field by one position.
            StringBuilder alarmNumber = new StringBuilder(Integer.toBinaryString(i));

            while (alarmNumber.length() < 3) {
                alarmNumber.insert(0, "0");
            }

            // The fixed part is 6+4+5+5+6+3+4 = 33 bits. A seven-character week mask brings the
            // total to 40 bits, which is 5 bytes after hex conversion.
            String alarmString = "" + yearRepresentation + dayOfWeekRepresentation + representationDays + representationHours + representationMinutes
                    + alarmNumber + "0000" + alarm.getWeekBitmask();

            alarmsByteArray.add(alarmString);
        }
        return alarmsByteArray;
    }

    private String getNowTimeBitString() {
        // One DateTime snapshot feeds every field, so the fields cannot straddle a minute or
        // second boundary.
        DateTime currentDateTime = new DateTime();

        // The widths are 6+4+5+5+6+6 = 32 bits, year offset first. For example, month 3 gives
        // "0011", day 9 gives "01001", hour 14 gives "01110", minute 5 gives "000101" and second 0
        // gives "000000".
        StringBuilder yearRepresentation = new StringBuilder(Integer.toBinaryString(currentDateTime.getYear() - 2000));
        StringBuilder monthRepresentation = new StringBuilder(Integer.toBinaryString(currentDateTime.getMonthOfYear()));
        StringBuilder representationDays = new StringBuilder(Integer.toBinaryString(currentDateTime.getDayOfMonth()));
        StringBuilder representationHours = new StringBuilder(Integer.toBinaryString(currentDateTime.getHourOfDay()));
        StringBuilder representationMinutes = new StringBuilder(Integer.toBinaryString(currentDateTime.getMinuteOfHour()));
        StringBuilder representationSeconds = new StringBuilder(Integer.toBinaryString(currentDateTime.getSecondOfMinute()));

        while (yearRepresentation.length() < 6) {
            yearRepresentation.insert(0, "0");
        }

        while (monthRepresentation.length() < 4) {
            monthRepresentation.insert(0, "0");
        }

        while (representationDays.length() < 5) {
            representationDays.insert(0, "0");
        }

        while (representationHours.length() < 5) {
            representationHours.insert(0, "0");
        }

        while (representationMinutes.length() < 6) {
            representationMinutes.insert(0, "0");
        }

        while (representationSeconds.length() < 6) {
            representationSeconds.insert(0, "0");
        }

        return "" + yearRepresentation + monthRepresentation + representationDays + representationHours + representationMinutes + representationSeconds;
    }

    private byte getLanguage() {
        byte language;

        // The language comes from the backend-language string resource. Anything not listed, such
        // as "en" or "nl", falls to the default 0x02.
        switch (GoLifeApplication.getContext().getString(R.string.language_backend)) {
            case "de":
                language = 0x06;
                break;
            case "es":
                language = 0x07;
                break;
            case "fr":
                language = 0x08;
                break;
            case "it":
                language = 0x12;
                break;
            case "pl":
                language = 0x0c;
                break;
            case "pt":
                language = 0x0d;
                break;
            case "ru":
                language = 0x0e;
                break;
            case "tr":
                language = 0x0b;
                break;
            default:
                language = 0x02;
                break;
        }

        return language;
    }

    // The steps run in a fixed order: time, language, user profile, then temperature unit. Each
    // flatMap ignores the Boolean it receives, so a false result still moves on; only an error or
    // a timeout ends the chain, and doOnError prints it.
    public Single<Boolean> saveAfterReboot() {
        // commandSetTime builds its payload when this method is called, so the time bits reflect
        // the moment the chain is assembled. The later commands are built lazily inside flatMap.
        return commandSetTime()
                .timeout(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .flatMap((success) -> commandSetLanguage().timeout(60, TimeUnit.SECONDS))
                .flatMap((success) -> commandSetUserProfile().timeout(60, TimeUnit.SECONDS))
                .flatMap(success -> commandSetTemperatureUnit().timeout(60, TimeUnit.SECONDS))
                .doOnError(Throwable::printStackTrace);
    }

    // Runs ten commands one after another with a 30-second timeout each. A null alarms list or a
    // null sedentaryAlarm yields Single.just(false) and the chain carries on. DoNotDisturbAlarm
    // must not be null, because commandSetDNDMode reads its fields when its step is built.
    public Single<Boolean> commandSaveSettings(boolean wristSwitchEnabled, byte[] messageSwitch, ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarms, BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryAlarm, BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm DoNotDisturbAlarm) {
        return commandSetTime()
                .timeout(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .flatMap((success) -> commandSetDailyStepsGoal().timeout(30, TimeUnit.SECONDS))
                .flatMap(success -> commandSetTemperatureUnit().timeout(30, TimeUnit.SECONDS))
                .flatMap(success -> commandSetWristSwitch(wristSwitchEnabled).timeout(30, TimeUnit.SECONDS))
                .flatMap(success -> commandSetLanguage().timeout(30, TimeUnit.SECONDS))
                .flatMap((success) -> commandSetUserProfile().timeout(30, TimeUnit.SECONDS))
                .flatMap(success -> commandSetMessageSwitch(messageSwitch).timeout(30, TimeUnit.SECONDS))
                .flatMap((success) -> commandSendAlarms(alarms).timeout(30, TimeUnit.SECONDS))
                .flatMap(success -> commandSedentaryReminder(sedentaryAlarm).timeout(30, TimeUnit.SECONDS))
                .flatMap(success -> commandSetDNDMode(DoNotDisturbAlarm).timeout(30, TimeUnit.SECONDS))
                .doOnError(Throwable::printStackTrace);
    }

    @Override
    public Single<Boolean> sync(PedometerSyncParamContainer argument, GHWSyncProgressListener progressListener) {
        // Later syncs fetch exercise data and then send the second command, reporting two steps
        // through onSyncStarted(2) and then onSyncFinished.
        if (!firstConnectionSync) {
            return commandGetOneDayExerciseData() //Get pedometer data
                    .timeout(60, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .doOnSuccess(aBoolean -> {
                        // The progress callbacks run only after the first request succeeds; a
                        // timeout or error here means neither callback fires.
                        progressListener.onSyncStarted(2); //start progress listener
                    })
                    .flatMap(aBoolean -> commandAskSleepData().timeout(30, TimeUnit.SECONDS)) //get sleep data
                    .doOnSuccess(aBoolean -> {
                        progressListener.onSyncFinished(); //finish progress listener
                    });
        } else { //First sync after connecting: also set time, language and weather
            // The flag is cleared before the chain is subscribed, so if this first chain fails,
            // the next call still takes the shorter path.
            firstConnectionSync = false;
            return commandSetTime()
                    .timeout(30, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .doOnSuccess(aBoolean -> {
                        // Declares five steps. Three onSyncProgress calls follow the language,
                        // weather and second-fetch steps, and onSyncFinished follows the last one.
                        progressListener.onSyncStarted(5); //start progress listener
                    })
                    .flatMap((success) -> commandSetLanguage().timeout(30, TimeUnit.SECONDS))
                    .doOnSuccess(integer -> {
                        progressListener.onSyncProgress();
                    })
                    .flatMap(success -> commandSetWeather().timeout(30, TimeUnit.SECONDS))
                    .doOnSuccess(integer -> {
                        progressListener.onSyncProgress();
                    })
                    .flatMap((success) -> commandAskSleepData().timeout(30, TimeUnit.SECONDS))
                    .doOnSuccess(integer -> {
                        progressListener.onSyncProgress();
                    })
                    .flatMap(success -> commandGetOneDayExerciseData().timeout(30, TimeUnit.SECONDS))
                    .doOnSuccess(aBoolean -> {
                        progressListener.onSyncFinished(); //finish progress listener
                    });
        }
    }

    // Writes a 4-byte acknowledgement frame straight to the outbound characteristic, bypassing the
    // endpoint's request matching, and only logs the result. The payload contributes only its
    // length to the buffer size; its bytes are never copied.
    private void forceACKCommand(Operation operation, byte[] payload, int dataLength) {
        int length = payload != null ? payload.length : 0;

        // Layout: operation key, then dataLength as a big-endian short. Acknowledging a 20-byte
        // frame gives key, 0x00, 0x14, then 0x01.
        ByteBuffer dataBuffer = ByteBuffer.allocate(3 + length)
                .put(0, operation.getKey())
                .putShort(1, (short) dataLength);

        dataBuffer.put(3, (byte) 0x01);
        Request request = new Request(operation, dataBuffer.array(), Request.Type.ACK);
        byte[] data = request.getData();
        // The write is fire-and-forget: neither callback reports back to the caller, and callers
        // return success before the write completes.
        bleDevice.write(endpoint.getOutChara(), data,
                (bluetoothGattCharacteristic) -> Timber.d("Forced packet written: %s", Utils.toHex(data)),
                (error) -> Timber.d("Error forced packet"));
    }

    // Frames every outgoing command as operation key, 2-byte big-endian payload length, then the
    // payload. For example, the language payload {0x06} becomes key, 0x00, 0x01, 0x06.
    private Single<Boolean> buildAndSendCommand(Operation operation, byte[] payload, Request.Type type) {
        //Operations without a key are sent without a payload
        if (!operation.hasKey()) {
            // Operations without a key skip framing completely: the request carries a null body
            // and maps any reply to true.
            return performRequest(operation, null, (byte[] data) -> true);
        }

        //In this case we just send an ack packet
        if (type == Request.Type.ACK) {
            // The ACK path always writes a length of 0x08 and a 0x01 marker, whatever the payload.
            // Its result mapper yields false, so a chained caller would see false even after a
            // reply.
            int length = payload != null ? payload.length : 0;

            ByteBuffer dataBuffer = ByteBuffer.allocate(3 + length)
                    .put(0, operation.getKey())
                    .putShort(1, (short) 0x08);

            dataBuffer.put(3, (byte) 0x01);
            Timber.d("invio ack con payload: %s", Utils.toHex(dataBuffer.array()));
            return performRequestWithType(operation, dataBuffer.array(), (byte[] data) -> false, type);
        } else {
            int length = payload != null ? payload.length : 0;

            // With a null payload the frame is just key plus 0x0000, 3 bytes in total, which is
            // what the parameterless getters send.
            ByteBuffer dataBuffer = ByteBuffer.allocate(3 + length)
                    .put(0, operation.getKey())
                    .putShort(1, (short) length);

            // copy all payload bytes into packet
            if (payload != null) {
                // Copies payload byte i into frame byte i + 3; the loop stops once all length
                // bytes are placed.
                for (int i = 3; i - 3 < length; i++) {
                    dataBuffer.put(i, payload[i - 3]);
                }
            }

            // A null type means a Simple request through performRequest. Any explicit type, such
            // as MultiPartRequest, is forwarded unchanged.
            if (type != null) {
                return performRequestWithType(operation, dataBuffer.array(), (byte[] data) -> true, type);
            } else {
                return performRequest(operation, dataBuffer.array(), (byte[] data) -> true);
            }
        }
    }

    private Single<Boolean> commandSetForeground(boolean isActive) {
        // The state is sent as a single byte: 1 for active, 0 otherwise.
        int i = isActive ? 1 : 0;
        byte[] payload = ByteBuffer.allocate(1).put(0, (byte) i).array();
        return buildAndSendCommand(Operation.kWOpAppForegroundOrBackGround, payload, null);
    }

    private Single<Boolean> commandSyncContacts() {
        // Keyed by display name, so when one contact has several numbers, or two contacts share a
        // name, only the last number read is kept.
        Map<String, String> namePerNumberDict = new HashMap<>();

        ContentResolver cr = GoLifeApplication.getContext().getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        // A null cursor counts as zero rows, so the whole contact scan is skipped without error.
        if ((cur != null ? cur.getCount() : 0) > 0) {
            int idIndex = cur.getColumnIndex(
                    ContactsContract.Contacts._ID);
            int nameIndex = cur.getColumnIndex(
                    ContactsContract.Contacts.DISPLAY_NAME);
            int phoneIndex = cur.getColumnIndex(
                    ContactsContract.Contacts.HAS_PHONE_NUMBER);

            while (cur.moveToNext()) {
                String id = cur.getString(idIndex);
                String name = cur.getString(nameIndex);

                // Phone rows are queried only for contacts whose HAS_PHONE_NUMBER value parses
                // above zero. This costs one extra query per such contact.
                if (Integer.parseInt(cur.getString(phoneIndex)) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);

                    if (pCur != null) {
                        int numberIndex = pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER);

                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(numberIndex);
                            namePerNumberDict.put(name, phoneNo);
                        }

                        // Each per-contact cursor is closed inside the loop, and the outer cursor
                        // is closed once the scan ends.
                        pCur.close();
                    }


                }
            }
            cur.close();
        }

        try {
            byte[] bytes = "Tester_1234567891".getBytes("UTF-8");
            int length = bytes.length;
            ByteBuffer dataBuffer = ByteBuffer.allocate(length);

            for (int i = 0; i < length; i++) {
                dataBuffer.put(i, bytes[i]);
            }

            byte[] payload = dataBuffer.array();

            // Sent as a multi-part request, unlike most setters, which go out as Simple requests.
            return buildAndSendCommand(Operation.kWOpSetSyncContacts, payload, Request.Type.MultiPartRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Single.just(false);
        }
    }

    private Single<Boolean> commandGetAudioMAC() {
        // The getters send no payload and map any reply to true, so the emitted value confirms
        // only that a response arrived. The reply bytes are not returned.
        return buildAndSendCommand(Operation.kWOpGetAudioBluetoothMAC, null, null);
    }

    private Single<Boolean> commandGetAudioName() {
        return buildAndSendCommand(Operation.kWOpGetAudioBluetoothName, null, null);
    }

    private Single<Boolean> commandGetTemperatureUnit() {
        return buildAndSendCommand(Operation.kWOpGetTemperatureUnit, null, null);
    }

    private Single<Boolean> commandGetPersonalInfo() {
        return buildAndSendCommand(Operation.kWOpGetPersonalInfo, null, null);
    }

    private Single<Boolean> commandGetMovementTarget() {
        return buildAndSendCommand(Operation.kWOpGetMovementTargetValue, null, null);
    }

    private Single<Boolean> commandSetTime() {
        String timeBitString = getNowTimeBitString();
        // Parsing the 32-bit string as base 2 and printing it as hex packs four bits per digit.
        // hexStringToByteArray then groups the digits two at a time into bytes.
        BigInteger timeBigInt = new BigInteger(timeBitString, 2); // create a BigInteger from the string
        String timeHexString = timeBigInt.toString(16); // convert to hex string
        byte[] payload = hexStringToByteArray(timeHexString);
        return buildAndSendCommand(Operation.kWOpSetTime, payload, null);

    }
    
    public Single<Boolean> commandSetLanguage() {
        byte language = getLanguage();

        switch (GoLifeApplication.getContext().getString(R.string.language_backend)) {
            case "de":
                language = 0x06;
                break;
            case "es":
                language = 0x07;
                break;
            case "fr":
                language = 0x08;
                break;
            case "it":
                language = 0x12;
                break;
            case "pl":
                language = 0x0c;
                break;
            case "pt":
                language = 0x0d;
                break;
            case "ru":
                language = 0x0e;
                break;
            case "tr":
                language = 0x0b;
                break;
            default:
                language = 0x02;
                break;
        }

        // The wire payload is the single language byte chosen above.
        byte[] payload = ByteBuffer.allocate(1).put(0, language).array();
        return buildAndSendCommand(Operation.kWOpSetLanguage, payload, null);
    }

    private Single<Boolean> commandStartPairing() {
        byte[] payload = ByteBuffer.allocate(1).put(0, (byte) 0x02).array();
        return buildAndSendCommand(Operation.kWOpSetStartPairing, payload, null);
    }

    private Single<Boolean> commandStartBonding() {
        return buildAndSendCommand(Operation.kWOpSetBind, null, null);
    }

    public Single<Boolean> commandSetTemperatureUnit() {
        // A single zero byte is sent as the unit setting.
        byte[] payload = ByteBuffer.allocate(1).put(0, (byte) 0).array();
        return buildAndSendCommand(Operation.kWOpSetTemperatureUnit, payload, null);
    }

    public Single<Boolean> commandSetWeather() {
        // The last weather report is kept as a JSON string; an empty string means nothing is
        // cached, and the method emits false without contacting the device.
        String weatherConditions = new UserProfile().getLastWeatherConditions(getContext());

        if (!weatherConditions.equals("")) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<WeatherResponse>>(){}.getType();
            // Only the first list entry is used, so the cached list must hold at least one element
            // or get(0) throws.
            List<WeatherResponse> weatherList = gson.fromJson(weatherConditions, listType);

            // The cast truncates toward zero: 12.7 becomes 12 and -3.4 becomes -3.
            int temMin = (int) weatherList.get(0).temp_min;
            int temMax = (int) weatherList.get(0).temp_max;
            byte weatherElement = translateWeatherId(weatherList.get(0).weather_id);

            // Byte.decode accepts only -128 to 127, so a temperature outside that range throws
            // NumberFormatException instead of being sent.
            byte[] payload = ByteBuffer.allocate(4)
                    .put(0, Byte.decode(Integer.toString(temMin)))
                    .put(1, Byte.decode(Integer.toString(temMax)))
                    .put(2, weatherElement)
                    .put(3, (byte) 0).array();
            return buildAndSendCommand(Operation.kWOpSetWeather, payload, null);
        } else {
            return Single.just(false);
        }
    }

    private Single<Boolean> commandSetAutoHR(boolean enable, boolean hrv, short period, short start, short end) {
        int enableInt = enable ? 1 : 0;
        int hrvInt = hrv ? 1 : 0;

        byte[] payload = ByteBuffer.allocate(5)
                .put(0, (byte) enableInt)
                .put(1, (byte) hrvInt)
                .putShort(2, period)
                .putShort(3, start)
                .putShort(4, end).array();

        return buildAndSendCommand(Operation.kWOpSetWeather, payload, null);
    }

    private Single<Boolean> commandSetUserProfile() {
        UserProfile userProfile = new UserProfile();

        // Field widths are 1+7+9+10+5 = 32 bits in the order gender, age, height, weight and unit.
        // For a male aged 35 with height 180 and weight 72, this gives "1", "0100011",
        // "010110100", "0001001000" and "00001".
        String genderBitString = userProfile.isMale() ? "1" : "0";
        String heightBitString = Integer.toBinaryString(userProfile.getAltezza(GoLifeApplication.getContext()));
        // Weight is truncated to a whole number before encoding; 72.9 is sent as 72.
        String weightBitString = Integer.toBinaryString((int) userProfile.getPeso(GoLifeApplication.getContext()));
        String ageBitString = Integer.toBinaryString(DateTimeManager.getAgeFromBirthday(userProfile.getDataDiNascita(GoLifeApplication.getContext())));

        while (heightBitString.length() < 9) {
            heightBitString = "0" + heightBitString;
        }
        while (weightBitString.length() < 10) {
            weightBitString = "0" + weightBitString;
        }
        while (ageBitString.length() < 7) {
            ageBitString = "0" + ageBitString;
        }

        String unitBit = "00001";
        String dataToSend = genderBitString + ageBitString + heightBitString + weightBitString + unitBit;

        BigInteger dataBigInt = new BigInteger(dataToSend, 2); // create a BigInteger from the string
        // The width is 32 / 4 = 8, so "%08x" keeps leading zeros and always yields eight hex
        // digits, which is 4 bytes. Height of 512 or more, weight of 1024 or more, or age of 128
        // or more lengthens the string and changes that count.
        String dataHexString = String.format("%0" + (dataToSend.length() / 4) + "x", dataBigInt); // convert to hex string
        byte[] payload = hexStringToByteArray(dataHexString);
        return buildAndSendCommand(Operation.kWOpSetUserProfile, payload, null);
    }

    public Single<DeviceInfo> commandGetDeviceInformation() {
        // Answered locally, with no Bluetooth traffic. The battery value is whatever the last
        // battery report cached, or 0 before any report.
        return Single.just(new DeviceInfo(0, "1", batteryLevel));
    }

    @SuppressWarnings("unchecked")
    private Single<Boolean> commandSendAlarms(ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarms) {
        if (alarms == null) {
            return Single.just(false);
        }

        // Each alarm's bit string is parsed as base 2, converted to hex and then to bytes. The
        // resulting byte arrays are packed end to end in list order.
        ArrayList<String> alarmsByte = createAlarmsBytes(alarms);
        ArrayList<byte[]> alarmsHex = new ArrayList<>();

        for (int i = 0; i < alarmsByte.size(); i++) {
            BigInteger alarmBigInt = new BigInteger(alarmsByte.get(i), 2); // create a BigInteger from the string
            String alarmHexString = alarmBigInt.toString(16); // convert to hex string
            alarmsByte.set(i, alarmHexString);
        }

        for (String alarmHex : alarmsByte) {
            alarmsHex.add(hexStringToByteArray(alarmHex));
        }

        //position in dataBuffer
        int pos = 0;

        int totalLength = 0;
        // The buffer size is the sum of the per-alarm byte counts. Two alarms of 5 bytes each give
        // a 10-byte payload.
        for (byte[] element : alarmsHex) {
            totalLength += element.length;
        }

        ByteBuffer dataBuffer = ByteBuffer.allocate(totalLength);
        for (int i = 0; i < alarmsHex.size(); i++) {
            byte[] ba = alarmsHex.get(i);
            for (int j = 0; j < ba.length; j++) {
                // pos marks where the current alarm starts; it advances by that alarm's byte count
                // after each copy.
                dataBuffer.put(pos + j, ba[j]);
            }
            pos += ba.length;
        }

        byte[] payload = dataBuffer.array();
        return buildAndSendCommand(Operation.kWOpSetAlarms, payload, null);
    }

    private Single<Boolean> commandSedentaryReminder(BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm alarm) {
        if (alarm == null) {
            return Single.just(false);
        }

        // Payload layout: enable flag, a zero byte, a big-endian short, then frequency, start
        // hour, end hour and repeat mask, 8 bytes in all.
        int alarmEnabledInt = alarm.isActive() ? 1 : 0;
        int steps = new UserProfile().getStepsGoal(GoLifeApplication.getContext());

        Timber.d("STEPS: %d", steps);

        String weekBitmask = alarm.getWeekBitmask();

        byte[] payload = ByteBuffer.allocate(8)
                .put(0, (byte) alarmEnabledInt) //enable toggle
                .put(1, (byte) 0) //period unused
                .putShort(2, (short) 100) //stepsGoal (never changes)
                .put(4, (byte) alarm.getReminderFrequencyInMinutes()) //reminderFreq
                .put(5, (byte) alarm.getTimeOn().getHourOfDay()) //reminderStart
                .put(6, (byte) alarm.getTimeOff().getHourOfDay()) //reminderEnd
                .put(7, (byte) Integer.parseInt(weekBitmask, 2)) //reminderRepeat
                .array();

        return buildAndSendCommand(Operation.kWOpSetSedentaryReminder, payload, null);
    }

    private Single<Boolean> commandSetDailyStepsGoal() {
        int steps = new UserProfile().getStepsGoal(GoLifeApplication.getContext());
        Timber.d("STEPS: %d", steps);
        // The goal goes out as a 4-byte big-endian int: 10000 becomes 00 00 27 10.
        byte[] payload = ByteBuffer.allocate(4).putInt(steps).array();
        return buildAndSendCommand(Operation.kWOpSetUserDailyStepGoal, payload, null);
    }

    public Single<Boolean> commandFindDevice() {
        byte[] payload = ByteBuffer.allocate(1).put((byte) 1).array();
        return buildAndSendCommand(Operation.kWOpSetFindDevice, payload, null);
    }

    private Single<Boolean> commandSetWristSwitch(boolean wristEnabled) {
        int wristEnabledInt = wristEnabled ? 1 : 0;

        //start equals 08:00 of the day
        short start = (short) 480;

        //end equals 22:00 of the day
        short end = (short) 1320;

        // Five bytes: flag, big-endian start, big-endian end. Enabled gives 01 01 E0 05 28.
        byte[] payload = ByteBuffer.allocate(5)
                .put(0, (byte) wristEnabledInt)
                .putShort(1, start)
                .putShort(3, end)
                .array();

        return buildAndSendCommand(Operation.kWOpSetReminderTurnOnScreen, payload, null);
    }

    public Single<Boolean> commandSetECGToggle(boolean enable) {
        byte[] payload = ByteBuffer.allocate(1)
                .put((byte) (enable ? 1 : 0))
                .array();

        return buildAndSendCommand(Operation.kWOpSetECGStatus, payload, null);
    }

    public Single<Boolean> commandSetMessageSwitch(byte[] appSettings) {
        // The caller's array becomes the payload as is. A null array sends a frame with length 0.
        return buildAndSendCommand(Operation.kWOpSetMessagePushSwitch, appSettings, null);
    }

    public Single<Boolean> commandPushCall(String message) {
        try {
            // Frame layout is 0x01, 0x01, then the UTF-8 text. "abc" gives a 5-byte payload. The
            // length counts bytes, not characters, so accented text adds more than one per
            // character.
            byte[] bytes = message.getBytes("UTF-8");
            Timber.d("BYTES %s", Utils.toHex(bytes));
            int length = bytes.length;
            ByteBuffer dataBuffer = ByteBuffer.allocate(length + 2);
            // first byte is '1' to indicate its phone packet
            dataBuffer.put(0, (byte) 0x01);
            // second byte is '1' to indicate first packet
            dataBuffer.put(1, (byte) 0x01);

            //payload starts at byte 2
            int arrayPos = 2;

            for (byte aByte : bytes) {
                dataBuffer.put(arrayPos, aByte);
                arrayPos++;
            }

            byte[] payload = dataBuffer.array();

            // Sent as a Simple request, unlike commandSendMessage, which uses MultiPartRequest.
            return buildAndSendCommand(Operation.kWOpSetPhoneCallPush, payload, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Single.just(false);
    }

    public Single<Boolean> commandSendMessage(byte appKey, String message) {
        try {
            byte[] bytes = message.getBytes("UTF-8");
            Timber.d("BYTES %s", Utils.toHex(bytes));
            int length = bytes.length;
            // The three prefix bytes hold the app key and two zero bytes. A 10-byte message makes
            // a 13-byte payload.
            ByteBuffer dataBuffer = ByteBuffer.allocate(length + 3);
            // first byte is the app key of the incoming message
            dataBuffer.put(0, appKey);
            // second byte indicates first packet
            dataBuffer.put(1, (byte) 0);
            // third byte is always 0
            dataBuffer.put(2, (byte) 0);
            //packet starts at byte 3

            int arrayPos = 3;

            for (byte aByte : bytes) {
                dataBuffer.put(arrayPos, aByte);
                arrayPos++;
            }

            byte[] payload = dataBuffer.array();

            // Sent as a multi-part request, so long texts are handed to the endpoint's multi-part
            // handling.
            return buildAndSendCommand(Operation.kWOpSetPhoneMessagePush, payload, Request.Type.MultiPartRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Single.just(false);
    }

    private Single<Boolean> commandSetDNDMode(BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm DoNotDisturbAlarm) {
        //bytes are 'deviceStatus', 'dndSettings', 'dndStart', 'dndEnd'

        int DNDEnabledInt = DoNotDisturbAlarm.isActive() ? 1 : 0;
        // Fixed settings value written as a short. Start and end are minutes since midnight, so
        // 22:30 becomes 1350 and 07:00 becomes 420.
        int dndSettings = 5;
        int dndStart = (DoNotDisturbAlarm.getStartHour() * 60) + DoNotDisturbAlarm.getStartMinute();
        int dndEnd = (DoNotDisturbAlarm.getEndHour() * 60) + DoNotDisturbAlarm.getEndMinute();

        // Seven bytes: flag, then three big-endian shorts at offsets 1, 3 and 5.
        byte[] dataBuffer = ByteBuffer.allocate(1 + 2 + 2 + 2)
                .put(0, (byte) DNDEnabledInt)
                .putShort(1, (short)dndSettings)
                .putShort(3, (short)dndStart)
                .putShort(5, (short)dndEnd).array();

        return buildAndSendCommand(Operation.kWOpSetDoNotDisturb, dataBuffer, null);
    }

    public Single<Boolean> commandReset() {
        return buildAndSendCommand(Operation.kwOpReset, null, null);
    }

    private Single<Boolean> commandShutdown() {
        byte[] payload = ByteBuffer.allocate(1).put((byte) 0).array();
        return buildAndSendCommand(Operation.kWOpSetShutdownCmd2, payload, null);
    }

    private Single<Boolean> commandGetOneDayExerciseData() {
        // Relative put writes at position 0 of a fresh buffer, so this is the one-byte payload
        // {1}.
        byte[] payload = ByteBuffer.allocate(1).put((byte) 1).array();
        return buildAndSendCommand(Operation.kWOpSyncOneDayExercise, payload, null);
    }

    private Single<Boolean> commandGetSleepData() {
        return buildAndSendCommand(Operation.kWOpSyncSleep, null, null);
    }

    private Single<Boolean> commandGetSportData() {
        return buildAndSendCommand(Operation.kWOpStartRequestMotionData, null, null);
    }

    public Single<Boolean> commandGetHeartBloodPressureAndOxygen() {
        byte[] payload = { 1 };
        return buildAndSendCommand(Operation.kWOpSetHeartBloodPressureAndOxygenTest, payload, null);
    }

    private Single<Boolean> commandMarkAndroidSystem() {
        byte[] payload = ByteBuffer.allocate(1).put((byte) 1).array();
        return buildAndSendCommand(Operation.kWOpSetMarkAndroidSystem, payload, null);
    }

    private Single<Boolean> commandReturnHistoricalData() {
        byte[] payload = ByteBuffer.allocate(1).put((byte) 1).array();
        return buildAndSendCommand(Operation.kWOpHistoricalDataEndUpload, payload, null);
    }

    private Single<Boolean> commandSyncSteps() {
        byte[] payload = ByteBuffer.allocate(1).put((byte) 1).array();
        return buildAndSendCommand(Operation.kWOpSyncSteps, payload, null);
    }

    private Single<Boolean> commandSendMotionAck(int length) {
        // Returns true at once; the acknowledgement write happens asynchronously in
        // forceACKCommand, and its outcome is only logged.
        Timber.d("ack");
        byte[] payload = ByteBuffer.allocate(1).put((byte) 1).array();
        forceACKCommand(Operation.kWOpStartRequestMotionData, payload, length);
        return Single.just(true);
    }

    private Single<Boolean> commandPersonalInfoAck(int length) {
        Timber.d("ack");
        byte[] payload = ByteBuffer.allocate(1).put((byte) 1).array();
        forceACKCommand(Operation.kWOpGetPersonalInfo, payload, length);
        return Single.just(true);
    }

    private Single<Boolean> commandAskSleepData() {
        // Sends the same one-day-exercise operation as commandGetOneDayExerciseData, but with no
        // payload, so the frame carries length 0.
        return buildAndSendCommand(Operation.kWOpSyncOneDayExercise, null, null);
    }

    private void testSleepResponse() {
        byte[] thirdData = ByteBuffer.allocate(4)
                .put(0, (byte) 0x01)
                .put(1, (byte) 0x94)
                .put(2, (byte) 0x00)
                .put(3, (byte) 0x02)
                .array();

        byte[] secondData = ByteBuffer.allocate(20)
                .put(0, (byte) 0x00)
                .put(1, (byte) 0xf9)
                .put(2, (byte) 0x00)
                .put(3, (byte) 0x02)
                .put(4, (byte) 0x01)
                .put(5, (byte) 0x05)
                .put(6, (byte) 0x00)
                .put(7, (byte) 0x01)
                .put(8, (byte) 0x01)
                .put(9, (byte) 0x6d)
                .put(10, (byte) 0x00)
                .put(11, (byte) 0x02)
                .put(12, (byte) 0x01)
                .put(13, (byte) 0x7d)
                .put(14, (byte) 0x00)
                .put(15, (byte) 0x01)
                .array();

        byte[] firstData = ByteBuffer.allocate(20)
                .put(0, (byte) 0xcd)
                .put(1, (byte) 0x00)
                .put(2, (byte) 0x29)
                .put(3, (byte) 0x15)
                .put(4, (byte) 0x01)
                .put(5, (byte) 0x03)
                .put(6, (byte) 0x00)
                .put(7, (byte) 0x24)
                .put(8, (byte) 0x2c)
                .put(9, (byte) 0xf3)
                .put(10, (byte) 0x00)
                .put(11, (byte) 0x08)
                .put(12, (byte) 0x00)
                .put(13, (byte) 0x8d)
                .put(14, (byte) 0x00)
                .put(15, (byte) 0x02)
                .put(16, (byte) 0x00)
                .put(17, (byte) 0xa5)
                .put(18, (byte) 0x00)
                .put(19, (byte) 0x01).array();

        decodeSleepPayload(firstData);
        decodeSleepPayload(secondData);
        decodeSleepPayload(thirdData);
    }

    // RxJava 1 toSingle requires exactly one emission from the endpoint; none or more than one
    // becomes an error. The function turns the reply payload into the emitted value.
    private <T> Single<T> performRequest(Operation operation, byte[] data, Func1<byte[], T> func) {
        return endpoint
                .sendRequest(operation, data, Request.Type.Simple)
                .map(response -> response.payload)
                .map(func)
                .toSingle();
    }

    private <T> Single<T> performRequestWithType(Operation operation, byte[] data, Func1<byte[], T> func, Request.Type type) {
        return endpoint
                .sendRequest(operation, data, type)
                .map(response -> response.payload)
                .map(func)
                .toSingle();
    }

    private void handleMultipartRequest(final byte[] data, waitingTypes type) {
        // While waiting, each packet is appended whole and counted against bytesToWait. When the
        // count reaches zero or below, the state becomes finished and waitingType is cleared.
        if (waitingState == waitingStates.waiting) {
            try {
                partialData.put(data);
            } catch (BufferOverflowException e) {
                Timber.e(e);
                return;
            }

            bytesToWait -= data.length;
            if (bytesToWait <= 0) {
                waitingState = waitingStates.finished;
                waitingType = null;
            }
        } else if (waitingState == waitingStates.notWaiting) { //do not reset here because if so it could overwrite last state
            //receive data
            ByteBuffer dataBuffer = ByteBuffer.wrap(data);
            // The declared payload length is the big-endian short at bytes 6 and 7 of the first
            // packet.
            short length = dataBuffer.getShort(6);
            Timber.d("value length: %d", length);
            // The buffer is allocated only if none exists, so after a transfer ends the next
            // transfer needs cleanupTempState to null it first.
            if (partialData == null) {
                partialData = ByteBuffer.allocate(8 + length);
                partialData.put(data);
            }


            // A declared length of 12 or less counts as complete in one packet (a 20-byte packet
            // minus the 8-byte header leaves 12). Example: a 20-byte first packet declaring 40
            // leaves 40 − 12 = 28 bytes to wait for. Packets of 20 and then 8 bytes bring that to
            // 8 and then 0, finishing the transfer.
            if (length > (12)) {
                waitingState = waitingStates.waiting;
                waitingType = type;
                bytesToWait += length - (data.length - 8);
            }
        }
    }

    private void cleanupTempState() {
        // waitingType is not reset here; on a completed transfer handleMultipartRequest has
        // already nulled it.
        waitingState = waitingStates.notWaiting;
        partialData = null;
        bytesToWait = 0;
    }

    private enum waitingStates {notWaiting, waiting, finished}

    private enum waitingTypes {sport, sleep, hr}

    private void decodeRealHr(final byte[] data) {
        Timber.d("Heart data: %s", Utils.toHex(data));

        byte[] decodedData;
        short avgCount;
        byte[] bytes;

        int avg;

        try {
            // Layout after the 8-byte header: a 4-byte block whose short at offset 2 is the record
            // count, then the records. A frame too short for these reads is logged and abandoned.
            decodedData = Arrays.copyOfRange(data, 8, data.length);
            bytes = Arrays.copyOfRange(decodedData, 0, 4); //should be flag, headerLength
            decodedData = Arrays.copyOfRange(decodedData, 4, decodedData.length);
            avgCount = ByteBuffer.wrap(bytes).getShort(2); //should be avgCount
            avg = 0;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Timber.e("Vital2 heart rate decode error: %s", e.getMessage());
            cleanupTempState();
            return;
        }

        // sum heart rate values placed every 7 bytes
        int i = 0;
        int count = 0;
        // The index advances 7 before each read, so samples come from offsets 7, 14, 21 and so on.
        // The loop stops at the declared count or when the next offset would pass the end.
        while (count < avgCount && i + 7 < decodedData.length) {
            i += 7;
            avg += decodedData[i] & 0xFF;
            count++;
        }

        // With no samples read, nothing is stored or broadcast, which also avoids dividing by zero
        // below.
        if (count == 0) {
            cleanupTempState();
            return;
        }

        // Integer division truncates: samples of 70 and 81 average to 75.
        int avgHr = avg / count;

        Date date = new Date();
        HeartRateSyncData heartRateSyncData = new HeartRateSyncData(avgHr, date);
        ArrayList<HeartRateSyncData> hrList = new ArrayList<>();
        hrList.add(heartRateSyncData);

        Map<String, Object> bundle = new HashMap<>();
        bundle.put("hr.frequency", avgHr);
        broadcastIntent("beat.wearable.hr", getAddress(), bundle);

        // insert data
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(GoLifeApplication.getContext());
        databaseAdapter.open();
        databaseAdapter.updateHrHistoryVitalFit(new Date(), hrList);
        databaseAdapter.close();

        cleanupTempState();
    }

    private void decodeECGResponse(final byte[] data) {
        Timber.d("real hr %s", Utils.toHex(data));
        // Only the first payload byte after the 8-byte header is read, unsigned, as the bpm value.
        byte[] decodedData = Arrays.copyOfRange(data, 8, data.length);
        int hr = decodedData[0] & 0xFF;
        Date date = new Date();

        HeartRateSyncData heartRateSyncData = new HeartRateSyncData(hr, date);
        ArrayList<HeartRateSyncData> hrList = new ArrayList<>();
        hrList.add(heartRateSyncData);

        Map<String, Object> bundle = new HashMap<>();
        bundle.put("hr.frequency", hr);
        broadcastIntent("beat.wearable.hr", getAddress(), bundle);

        // insert data
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(GoLifeApplication.getContext());
        databaseAdapter.open();
        databaseAdapter.updateHrHistoryVitalFit(new Date(), hrList);
        databaseAdapter.close();

        cleanupTempState();
    }

    // Each item's mode credits the minutes since the previous item. For items at 23:00 light,
    // 23:40 deep and 00:10 no_sleep, that gives light 0, deep 40 and awake 30. The night starts at
    // the first item's time and ends at the last item's time.
    private void saveSleepData(Calendar dateCalendar, ArrayList<SleepItem> items) {
        List<SleepSyncData.Item> sleepSyncItemList = new ArrayList<>();
        Timestamp currentTimestamp = new Timestamp(dateCalendar.getTimeInMillis());
        Timestamp previousTimestamp = new Timestamp(dateCalendar.getTimeInMillis());
        boolean firstIterationFlag = true;

        int awake_time = 0;
        int sleep_time = 0;
        int deep_time = 0;
        int light_time = 0;
        // Starts at 2, and an item whose mode matches none of the switch cases reuses the status
        // of the item before it.
        int status = 2;

        for (SleepItem sleepItem : items) {
            Timber.d("new sleep item: %s", sleepItem.toString());

            SleepMode sleepMode = sleepItem.getMode();

            // get first sleep item original begin time
            if (firstIterationFlag) {
                // The first item is its own predecessor, so it always contributes 0 minutes.
                previousTimestamp = sleepItem.getTime();
                currentTimestamp = previousTimestamp;
                firstIterationFlag = false;
            }

            // get time differences between sleep items
            int minutes = (int) ((sleepItem.getTime().getTime() - previousTimestamp.getTime()) / 60000);
            // The absolute value means items out of time order still add positive minutes.
            minutes = Math.abs(minutes);
            Timber.d("difference in minutes %d", minutes);

            switch (sleepMode) {
                case no_sleep:
                    awake_time += minutes;
                    status = 1;
                    break;
                case light_sleep:
                    light_time += minutes;
                    status = 2;
                    break;
                case deep_sleep:
                    deep_time += minutes;
                    status = 3;
                    break;
            }

            previousTimestamp = sleepItem.getTime();

            SleepSyncData.Item dataItem = new SleepSyncData.Item(status, minutes);
            sleepSyncItemList.add(dataItem);
        }

        // if no sleep data (deep or light) exist then discard this data
        if (deep_time <= 0 && light_time <= 0) {
            return;
        }

        // data discarded if awake overcomes sleep
        if (awake_time < deep_time || awake_time < light_time) {
            // save data
            sleep_time = deep_time + light_time + awake_time;

            Timber.d("awake_time %d", awake_time);
            Timber.d("deep_time %d", deep_time);
            Timber.d("light_time %d", light_time);
            Timber.d("Final sleep time: %s", previousTimestamp.toString());
            Timber.d("Total sleep minutes: %d", sleep_time);

            // The record date is moved to the start of its hour and minute; seconds and
            // milliseconds are left as they were.
            dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
            dateCalendar.set(Calendar.MINUTE, 0);

            SleepSyncData sleepSyncData = new SleepSyncData(dateCalendar.getTime(), currentTimestamp,
                    new Date(previousTimestamp.getTime()), sleep_time, light_time, deep_time, sleepSyncItemList);

            DatabaseAdapter databaseAdapter = new DatabaseAdapter(GoLifeApplication.getContext());
            databaseAdapter.open();
            databaseAdapter.updateSleepHistoryVitalFit(sleepSyncData);
            databaseAdapter.close();
        }
    }

    private void decodeSleepPayload(final byte[] data) {
        Timber.d("Sleep Payload: %s", Utils.toHex(data));

        // Cancelling the pending save means each new sleep frame pushes the save back, so items
        // from consecutive frames are saved together.
        cancelTimer();

        byte[] decodedData = Arrays.copyOfRange(data, 8, data.length);
        byte[] bytes = Arrays.copyOfRange(decodedData, 0, 4);

        StringBuilder binary = new StringBuilder();

        // Expands the first 4 payload bytes into 32 characters of '0' and '1', most significant
        // bit first; negative bytes still produce the correct bits through the mask.
        for (byte b : bytes) {
            int val = b;
            for (int i = 0; i < 8; i++) {
                binary.append((val & 128) == 0 ? 0 : 1);
                val <<= 1;
            }
        }

        String datestring = String.format("%8s", binary.toString());
        datestring = datestring.substring(0, 16);
        // Of the first 16 bits, bit 0 is skipped, bits 1 to 6 are the year offset, 7 to 10 the
        // month and 11 to 15 the day. Bits "0011" give month 3, stored as Calendar month 2, and
        // "01001" gives day 9.
        int year = Integer.parseInt(datestring.substring(1, 7), 2) + 2000;
        int month = Integer.parseInt(datestring.substring(7, 11), 2);
        int day = Integer.parseInt(datestring.substring(11, 16), 2);

        Timber.d("datestring = %s, %d/%d/%d", datestring, year, month, day);

        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the calendar keeps the current time of day.
        calendar.set(year, month - 1, day);

        //first 4 bytes are the date
        decodedData = Arrays.copyOfRange(decodedData, 4, decodedData.length);

        int i = 0;
        int itemIndex = 0;
        int start, end;

        // each sleep item takes 4 bytes
        while (i < decodedData.length) {
            start = i;
            end = i + 4;

            sleepItems.add(new SleepItem(Arrays.copyOfRange(decodedData, start, end), calendar));
            Timber.d(sleepItems.get(itemIndex).toString());
            itemIndex++;
            i = end;
        }

        //wait for possibly new incoming sleep data
        timer = new Timer();
        // The task runs on the Timer's own thread 5000 ms after the last frame. It saves with that
        // last frame's calendar and then empties the shared list.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Timber.d("Saving sleep items: %s", sleepItems);

                saveSleepData(calendar, sleepItems);
                sleepItems.clear();
            }
        }, 5000);

        // Acknowledges with a fixed length of 16, not the received frame length.
        commandSendMotionAck(16);
    }

    public void cancelTimer() {
        // Stops a save that has not started yet. A save already running finishes, and the field
        // still points at the cancelled Timer afterwards.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void decodeOneDayExercise(final byte[] data) {
        Timber.d("One Day Exercise: %s", Utils.toHex(data));
        // The acknowledgement is sent before decoding, so even a frame that fails to decode is
        // acknowledged.
        commandSendMotionAck(data.length);
        byte[] decodedData;
        int s;
        int d;
        short b;

        try {
            decodedData = Arrays.copyOfRange(data, 8, data.length);
            // Skips the 8-byte header and 2 more bytes, then reads a big-endian int at 0, an int
            // at 4 and a short at 8. The payload therefore needs at least 10 bytes after the skip,
            // so the frame needs at least 20 bytes, or the method logs and returns.
            decodedData = Arrays.copyOfRange(decodedData, 2, decodedData.length);
            ByteBuffer dataBuffer = ByteBuffer.wrap(decodedData);
            s = dataBuffer.getInt(0);
            d = dataBuffer.getInt(4);
            b = dataBuffer.getShort(8);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Timber.e("Vital2 one day exercise error: %s", e.getMessage());
            cleanupTempState();
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        ArrayList<PedometerSyncData.Item> pedometerSyncDataItems = new ArrayList<>();
        // The log below labels s as steps, b as calories and d as distance. The record is stamped
        // with the phone's current time, and active time is written as 0.
        pedometerSyncDataItems.add(new PedometerSyncData.Item(0, s, 0, b, d, calendar.getTime()));

        Timber.d("Sport data: Steps: %d, Calories: %d, Distance: %dm, Active Time: %d", s, b, d, 0);
        PedometerSyncData pedometerSyncData = new PedometerSyncData(calendar.getTime(), s, b, d, 0, pedometerSyncDataItems);

        DatabaseAdapter databaseAdapter = new DatabaseAdapter(GoLifeApplication.getContext());
        databaseAdapter.open();
        databaseAdapter.updatePedometerHistoryVitalFit(pedometerSyncData);
        databaseAdapter.close();
    }

    private void decodeSportPayload(final byte[] data) {
        Timber.d("Sport Payload: %s", Utils.toHex(data));
        // The first packet starts the multi-packet state and later packets add to it; while the
        // state is waiting, this returns without an acknowledgement.
        handleMultipartRequest(data, waitingTypes.sport);

        if (waitingState == waitingStates.waiting) {
            return;
        }
        Timber.d("Sport Total Payload: %s, %d", Utils.toHex(partialData.array()), partialData.array().length);
        // One acknowledgement covers the whole transfer and carries the total byte count buffered,
        // header included.
        commandSendMotionAck(partialData.array().length);

        cleanupTempState();
    }

    private void sendNotification() {

        Context context = GoLifeApplication.getContext();
        NotificationManager notificationManager = (NotificationManager) GoLifeApplication.instance().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {

            String NOTIFICATION_CHANNEL_ID = "some_channel_id";

            // Channels exist only from Android O on. Creating one with an id that already exists
            // leaves it as it is, so calling this on every low-battery report is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Some Channel", importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            String bigText = context.getString(R.string.battery_level_message);
            String remoteText = context.getString(R.string.battery_level_message_notification);
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(remoteText);

            Intent intent = new Intent(context, CoreActivity.class);
            intent.putExtra("started_sleep_monitor_notification", true);
            // The tapped notification opens CoreActivity with the
            // started_sleep_monitor_notification extra set.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);

            Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The fixed id 0 means each new low-battery alert replaces the previous one instead of
            // adding another.
            notificationManager.notify(0, new NotificationCompat.Builder(GoLifeApplication.instance(), NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_logo_branded_launch)
                    .setContentTitle(bigText)
                    .setStyle(bigStyle)
                    .setSound(defaultRingtoneUri)
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build());

        }

    }

    private byte translateWeatherId(float indoorWeatherId) {
        byte weatherId;

        // Maps weather ids by range, or by exact id within the 700s and 800s. For example, 502
        // becomes 4, 615 becomes 9 and 804 becomes 3.
        if (indoorWeatherId >= 200 && indoorWeatherId < 300) {
            weatherId = 7;
        } else if (indoorWeatherId >= 300 && indoorWeatherId < 400) {
            weatherId = 3;
        } else if (indoorWeatherId >= 500 && indoorWeatherId < 600) {
            weatherId = 4;
        } else if (indoorWeatherId >= 600 && indoorWeatherId < 700) {
            weatherId = 9;
        } else if (indoorWeatherId == 701 || indoorWeatherId == 741) {
            weatherId = 12;
        } else if (indoorWeatherId == 731 || indoorWeatherId == 761) {
            weatherId = 14;
        } else if (indoorWeatherId == 781) { //tornado
            weatherId = 18;
        } else if (indoorWeatherId == 800) { //sunny
            weatherId = 1;
        } else if (indoorWeatherId == 801 || indoorWeatherId == 802) { //cloudy
            weatherId = 2;
        } else if (indoorWeatherId == 803 || indoorWeatherId == 804) { //overcast
            weatherId = 3;
        } else {
            // Any id not listed, including the 400s and most of the 700s, becomes -1, which goes
            // out as the byte 0xFF.
            weatherId = -1;
        }

        return weatherId;
    }

}

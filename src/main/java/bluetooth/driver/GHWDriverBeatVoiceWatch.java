/*
 * Drives a BLE wrist wearable. After service discovery, a response filter on the shared endpoint
 * reads each notification's 8-byte header (command id at byte 3, response id at byte 5) and routes
 * it to a decoder. The decoders store heart rate, sleep or daily exercise through DatabaseAdapter,
 * and heart-rate decoders also broadcast the value. Outgoing commands are framed by
 * buildAndSendCommand as a 1-byte operation key, a 2-byte big-endian size and the payload, then
 * chained by sync, saveAfterReboot and commandSaveSettings as RxJava Singles with a timeout on
 * each step. Multi-packet responses share waitingState, waitingType, partialData and bytesToWait
 * between handleMultipartRequest, the filter and cleanupTempState. Sleep samples pile up in
 * sleepItems and a timer saves them 5 seconds after the last sleep packet.
 */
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
 * Matches devices whose hardware id is one of the three listed and that expose service 0x01, the
 * standard Device Information service 0x180A and the standard Battery service 0x180F. Each
 * instance keeps one endpoint on service 0x01 and caches the battery level, multi-packet state and
 * pending sleep samples.
 */
@BluetoothDeviceInfo(
        hardwareIds = {"GT3PRO", "VOICEWATCH", "SBSVital3"},
        requiredServicesIds = {GHWDriverBeatVoiceWatch.kAdvertisedServiceId, GHWDriverBeatVoiceWatch.kDeviceInfoService, 0x180F}
)
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@DeviceRepresentation(
        name = "VOICEWATCH",
        titleId = R.string.device_voice_watch,
        iconId = R.drawable.ic_voice_watch_cassetto)
public class GHWDriverBeatVoiceWatch extends GHWBluetoothDriver {

    // App-type codes that go in byte 0 of a commandSendMessage payload. The values are sparse, so
    // pass one of these constants rather than a running index.
    public static final byte MSG_CALL = 0;
    public static final byte MSG_SMS = 1;
    public static final byte MSG_FACEBOOK = 4;
    public static final byte MSG_TWITTER = 5;
    public static final byte MSG_WHATSAPP = 8;
    public static final byte MSG_INSTAGRAM = 16;
    public static final byte MSG_LINKEDIN = 17;

    // Service 0x01 is both a required service for matching and the service the endpoint talks to.
    // In this class, 0x180A is used only in the matching annotation.
    static final int kAdvertisedServiceId = 0x01;
    static final int kDeviceInfoService = 0x180A;

    // Passed to the Endpoint constructor in this order, after the service id.
    private static final int kWearableCharacteristicConfigInId = 0x03;
    private static final int kWearableCharacteristicConfigOutId = 0x02;

    // Created in the constructor and bound to the device in onServicesDiscovered, which also
    // installs the response filter that every incoming notification passes through.
    private final Endpoint endpoint;
    // Set in onServicesDiscovered and used by forceACKCommand to write ACKs directly. It is null
    // until discovery has run.
    private BleDevice bleDevice;

    // Last value from the endpoint's battery observable. It stays 0 until the first reading
    // arrives and is what commandGetDeviceInformation reports.
    private byte batteryLevel = 0;

    // Payload bytes still expected for the multi-packet response being collected. It is raised by
    // the announced size minus what the first packet carried, then lowered by each continuation
    // packet's length.
    private int bytesToWait = 0;
    // Buffer for a multi-packet response. It is sized from the first packet's size field plus 8
    // header bytes and set back to null by cleanupTempState.
    private ByteBuffer partialData;
    // True until the first sync call on this instance; that call takes the longer setup chain and
    // clears the flag.
    private boolean firstConnectionSync = true;
    // While this is waiting, the response filter skips header parsing and sends every packet to
    // the decoder chosen by waitingType.
    private waitingStates waitingState = waitingStates.notWaiting;
    // Decoder that continuation packets are routed to. Null means the filter does no continuation
    // routing.
    private waitingTypes waitingType = null;

    //sleep info
    ArrayList<SleepItem> sleepItems = new ArrayList<>();
    // Pending save of sleepItems. Each new sleep packet cancels it and schedules a fresh one, so
    // the save runs 5 s after the last packet of a burst.
    Timer timer;

    private HandlerThread loaderThread;
    private Handler loader;

    // notWaiting means the next packet may start a response. waiting means more packets are due.
    // finished means all announced bytes have arrived, and the state stays that way until
    // cleanupTempState resets it to notWaiting.
    private enum waitingStates {
        notWaiting,
        waiting,
        finished
    }

    // Selects the branch of the filter's final switch that handles continuation packets.
    private enum waitingTypes {
        sport,
        sleep,
        hr,
    }

    // Only builds the endpoint descriptor; no BLE traffic happens until services are discovered.
    public GHWDriverBeatVoiceWatch(Context context, String address) {
        super(context, address);
        endpoint = new Endpoint("EndpointVoiceWatch", kAdvertisedServiceId, kWearableCharacteristicConfigInId, kWearableCharacteristicConfigOutId);
    }

    // Runs the base discovery first. Then, inside withDevice, it binds the endpoint, stores the
    // device for raw ACK writes, installs the routing filter and subscribes to battery updates.
    @Override
    protected void onServicesDiscovered(List<BluetoothGattService> services) {

        super.onServicesDiscovered(services);

        withDevice(device -> {

            endpoint.setupDevice(device, operationErrorListener);
            bleDevice = device;
            // Every notification lands here. A packet of at least 8 bytes is treated as a fresh
            // response and routed by its header ids. Shorter packets, and all packets while a
            // multi-packet response is pending, fall through to the waitingType switch at the end.
            endpoint.setResponseFilter((data) -> {

                Timber.d("data: %s", Utils.toHex(data));

                // While a transfer is pending, bytes 3 and 5 of a continuation packet are payload
                // rather than header, so header routing is skipped.
                if (data.length >= 8 && waitingState != waitingStates.waiting) {

                    ByteBuffer buffer = ByteBuffer.wrap(data);

                    // A first byte of 0xDC drops the packet here, before the waitingType switch is
                    // reached.
                    if (buffer.get(0) == (byte) 0xDC)
                        return;

                    // Operation.fromByteCommand maps the command/response pair to a known
                    // operation. The raw id comparisons below match packets by value alongside
                    // that mapped operation.
                    byte commandId = buffer.get(3);
                    byte responseId = buffer.get(5);

                    Operation operation = Operation.fromByteCommand(commandId, responseId);

                    // Personal-info responses, and command 0x1A with response 1, only get an
                    // acknowledgement carrying the received packet length; nothing is decoded.
                    if (operation == Operation.kWOpGetPersonalInfo || (commandId == 0x1A && responseId == 1)) {
                        commandPersonalInfoAck(data.length);
                        return;
                    } else if (commandId == 0x15) {
                        // For command 0x15, response ids 1, 7, 8 and 16 and the historical-upload
                        // start are acknowledged and then dropped, so they never reach the
                        // decoders below.
                        if (responseId == 1 || responseId == 7 || responseId == 16 || responseId == 8 || operation == Operation.kWOpHistoricalDataStartUpload) {
                            commandSendMotionAck(data.length);
                            return;
                        }
                    }

                    // ECG end, or command 0x15 with response 0x0B, is decoded as a single reading
                    // from the first payload byte and then acknowledged with the packet length.
                    if (operation == Operation.kWOpECGEnd || (commandId == 0x15 && responseId == 0x0B)) {
                        decodeECGResponse(data);
                        commandSendMotionAck(data.length);
                        return;
                    }

                    // This branch and the next one do not return, so after decoding and acking,
                    // control still reaches the waitingType check. If waitingType is set at that
                    // point, the packet is also handed to that decoder.
                    if (operation == Operation.kWOpSyncHr) {

                        decodeSyncHRResponse(data);
                        commandSendMotionAck(data.length);

                    } else if (operation == Operation.kWOpSyncHeartRateBloodPressureAndOxygen || (commandId == 0x15 && responseId == 0x0B)) {

                        // Reached for the combined heart, blood pressure and oxygen operation. A
                        // raw 0x15/0x0B pair has already been taken by the ECG branch above, so
                        // only the mapped operation gets here.
                        decodeRealHr(data);
                        commandSendMotionAck(data.length);

                    } else if (operation == Operation.kWOpSyncOneDayExercise || (commandId == 0x15 && responseId == 0x0C)) {

                        // decodeOneDayExercise sends its own ACK, so none is sent here.
                        decodeOneDayExercise(data);
                        return;

                    } else if (operation == Operation.kWOpSyncSleep || (commandId == 0x15 && responseId == 0x03)) {

                        // decodeSleepPayload acknowledges with a fixed length of 16 and leaves
                        // saving to its timer.
                        decodeSleepPayload(data);
                        return;

                    } else if (operation == Operation.kWOpSportDataReturn || (commandId == 0x15 && responseId == 0x02)) {

                        // Sport responses may span several packets. decodeSportPayload starts
                        // collection through handleMultipartRequest and can switch the filter into
                        // waiting mode.
                        decodeSportPayload(data);
                        return;
                    }

                }
                // Short packets and continuation packets are decoded only when a multi-packet
                // transfer has set waitingType.
                if (waitingType == null)
                    return;
                // In this class only decodeSportPayload calls handleMultipartRequest, the one
                // place that sets waitingType. The hr and sleep cases still route to their
                // decoders if it holds those values.
                switch (waitingType) {
                    case hr:
                        decodeECGResponse(data);
                        break;
                    case sleep:
                        decodeSleepPayload(data);
                        break;
                    case sport:
                        decodeSportPayload(data);
                        break;
                }

            });
            // Each update overwrites batteryLevel. Every reading below 20 posts a notification,
            // and since the notification id is always 0, repeated low readings replace one
            // another.
            endpoint.getBatteryLevelObservable().subscribe(batteryData -> {
                batteryLevel = batteryData;
                if (batteryData < 20) sendNotification();
            });
        });
    }

    // Expects at least one payload byte after the 8-byte header and uses the last one as the heart
    // rate. For example, a final byte 0x48 gives 72. The value is broadcast as hr.frequency and
    // stored.
    private void decodeSyncHRResponse(byte[] bytes) {

        Timber.d("Heart data: %s", Utils.toHex(bytes));

        // Payload without the 8 byte header
        byte[] rx_pack = Arrays.copyOfRange(bytes, 8, bytes.length);
        // Last byte is the heart rate
        int new_hr = rx_pack[rx_pack.length - 1];
        // Java bytes are signed, so the mask keeps 0..255. Without it, 0xB4 would read as -76
        // instead of 180.
        new_hr &= 0xFF;
        // The reading is stamped with the phone's current time; no timestamp is read from the
        // packet.
        Date d = new Date();
        HeartRateSyncData hr = new HeartRateSyncData(new_hr, d);

        ArrayList<HeartRateSyncData> hrtArray = new ArrayList<>();
        hrtArray.add(hr);
        HashMap<String, Object> userData = new HashMap<>();
        userData.put("hr.frequency", new_hr);

        broadcastIntent("beat.wearable.hr", getAddress(), userData);

        DatabaseAdapter dbAdapter = new DatabaseAdapter(GoLifeApplication.getContext());
        dbAdapter.open();
        dbAdapter.updateHrHistoryVitalFit(new Date(), hrtArray);
        dbAdapter.close();

        // Resets the collection state but not waitingType, so any transfer routing still in place
        // is kept.
        cleanupTempState();
    }

    // Converts pairs of hex digits into bytes, e.g. "1f0a" gives {0x1F, 0x0A}. The input must have
    // an even length. Callers pass BigInteger.toString(16) output, which has no leading zeros, so
    // the byte count follows the value's top bits; commandSetUserProfile zero-pads with
    // String.format first.
    private byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    // Builds one bit string per alarm: year-2000 (6 bits), month (4), day (5), hour (5), minute
    // (6), slot index (3), four zero bits, then the alarm's week bitmask string. Returns null for
    // a null list and an empty list for an empty one. Padding only adds zeros, so a value wider
    // than its field lengthens the string.
    private ArrayList<String> createAlarmsBytes(ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarms) {

        ArrayList<String> alarmsBytes = new ArrayList<>();
        if (alarms == null)
            return null;

        // Only the year is read from this date; month and day are the literals below.
        LocalDate today = LocalDate.now();

        for (int i = 0; i < alarms.size(); i++) {

            BeatDeviceContainer.BeatWearableSettings.Alarm alarm = alarms.get(i);
            LocalTime alarmTime = alarm.getTime();
            StringBuilder year = new StringBuilder(Integer.toBinaryString(today.getYear() - 2000));
            StringBuilder month = new StringBuilder(Integer.toBinaryString(3));
            StringBuilder day = new StringBuilder(Integer.toBinaryString(25));
            StringBuilder hour = new StringBuilder(Integer.toBinaryString(alarmTime.getHourOfDay()));
            StringBuilder minute = new StringBuilder(Integer.toBinaryString(alarmTime.getMinuteOfHour()));

            while (year.length() < 6)
                year.insert(0, "0");

            while (month.length() < 4)
                month.insert(0, "0");

            while (day.length() < 5)
                day.insert(0, "0");

            while (hour.length() < 5)
                hour.insert(0, "0");

            while (minute.length() < 6)
                minute.insert(0, "0");

            // The slot is the alarm's position in the list, so reordering the list changes which
            // slot each alarm fills. From the ninth alarm on, the index needs more than 3 bits and
            // the string grows.
            StringBuilder position = new StringBuilder(Integer.toBinaryString(i));

            while (position.length() < 3)
                position.insert(0, "0");

            // The fixed fields total 33 bits, and the week bitmask string is appended as-is. The
            // total length, and the byte count after conversion, therefore depends on the mask's
            // length. For 07:30 in slot 0 of 2024 the prefix is 011000 0011 11001 00111 011110 000
            // 0000.
            alarmsBytes.add("" + year + month + day + hour + minute + position + "0000" + alarm.getWeekBitmask());
        }
        return alarmsBytes;
    }

    // Packs the current local time into 32 bits: year-2000 (6), month 1-12 (4), day (5), hour (5),
    // minute (6), second (6). For example, 2024-03-05 14:07:09 gives 011000 0011 00101 01110
    // 000111 001001.
    private String getNowTimeBitString() {
        DateTime now = new DateTime();

        StringBuilder year = new StringBuilder(Integer.toBinaryString(now.getYear() - 2000));
        StringBuilder month = new StringBuilder(Integer.toBinaryString(now.getMonthOfYear()));
        StringBuilder day = new StringBuilder(Integer.toBinaryString(now.getDayOfMonth()));
        StringBuilder hour = new StringBuilder(Integer.toBinaryString(now.getHourOfDay()));
        StringBuilder minute = new StringBuilder(Integer.toBinaryString(now.getMinuteOfHour()));
        StringBuilder second = new StringBuilder(Integer.toBinaryString(now.getSecondOfMinute()));
        while (year.length() < 6)
            year.insert(0, "0");

        while (month.length() < 4)
            month.insert(0, "0");

        while (day.length() < 5)
            day.insert(0, "0");

        while (hour.length() < 5)
            hour.insert(0, "0");

        while (minute.length() < 6)
            minute.insert(0, "0");

        while (second.length() < 6)
            second.insert(0, "0");

        return "" + year + month + day + hour + minute + second;
    }

    // Maps the backend language string to the device's language code, falling back to 2 for
    // English or any unlisted language. The codes match the switch in commandSetLanguage; e.g.
    // "it" gives 18, which is 0x12.
    private byte getLanguage() {

        Byte current = 2;

        String language = GoLifeApplication.getContext().getString(R.string.language_backend);

        switch (language) {
            case "de":
                current = 6;
                break; //tedesco
            case "it":
                current = 18;
                break; //italiano
            case "fr":
                current = 8;
                break; //francese
            case "es":
                current = 7;
                break; //spagnolo
            case "pt":
                current = 13;
                break; //portoghese
            case "ru":
                current = 14;
                break; //russo
            case "pl":
                current = 12;
                break; //polacco
            case "tr":
                current = 11;
                break; //turco
            case "en":
            default:
                break; //inglese/default
        }

        return current;
    }

    // Resends time, language, user profile and temperature unit, in that order, each after the
    // previous Single succeeds. The first error or timeout (30 s for time, 60 s for the rest) ends
    // the chain; its stack trace is printed and the error passes on to the subscriber. subscribeOn
    // makes the first command start on the computation scheduler.
    public Single<Boolean> saveAfterReboot() {

        return commandSetTime()
                .timeout(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .flatMap((result) -> commandSetLanguage().timeout(60, TimeUnit.SECONDS))
                .flatMap((result) -> commandSetUserProfile().timeout(60, TimeUnit.SECONDS))
                .flatMap((result) -> commandSetTemperatureUnit().timeout(60, TimeUnit.SECONDS))
                .doOnError(Throwable::printStackTrace);
    }

    // Pushes the settings as ten chained commands with a 30 s timeout each. Each step's boolean is
    // ignored, so a step that emits false (null alarms or a null sedentary alarm) does not stop
    // the chain; only errors do. A null dndModeAlarm fails the last step with a
    // NullPointerException.
    public Single<Boolean> commandSaveSettings(boolean isWristoEnabled, byte[] messageNotificationsSettings, ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarms, BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryAlarm, BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm dndModeAlarm) {

        return commandSetTime()
                .timeout(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .flatMap((result) -> commandSetDailyStepsGoal().timeout(30, TimeUnit.SECONDS))
                .flatMap((result) -> commandSetTemperatureUnit().timeout(30, TimeUnit.SECONDS))
                .flatMap((result) -> commandSetWristSwitch(isWristoEnabled).timeout(30, TimeUnit.SECONDS))
                .flatMap((result) -> commandSetLanguage().timeout(30, TimeUnit.SECONDS))
                .flatMap((result) -> commandSetUserProfile().timeout(30, TimeUnit.SECONDS))
                .flatMap((result) -> commandSetMessageSwitch(messageNotificationsSettings).timeout(30, TimeUnit.SECONDS))
                .flatMap((result) -> commandSendAlarms(alarms).timeout(30, TimeUnit.SECONDS))
                .flatMap((result) -> commandSedentaryReminder(sedentaryAlarm).timeout(30, TimeUnit.SECONDS))
                .flatMap((result) -> commandSetDNDMode(dndModeAlarm).timeout(30, TimeUnit.SECONDS))
                .doOnError(Throwable::printStackTrace);
    }

    // The first call on an instance sets time, language and weather, then sends the sleep step and
    // the exercise request, reporting 5 steps to the listener. Later calls send only the exercise
    // request and then the sleep step, reporting 2 steps. Decoding and storing happen in the
    // response filter, not in this chain.
    @Override
    public Single<Boolean> sync(PedometerSyncParamContainer syncParamContainer, GHWSyncProgressListener progressListener) {

        if (!firstConnectionSync) {

            return commandGetOneDayExerciseData()
                    .timeout(60, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .doOnSuccess((result) -> progressListener.onSyncStarted(2))
                    .flatMap((result) -> commandAskSleepData().timeout(30, TimeUnit.SECONDS))
                    .doOnSuccess((result) -> progressListener.onSyncFinished());

        } else { //Prima connessione

            // Cleared before the chain runs, so even a failed first sync sends the next call down
            // the short path.
            firstConnectionSync = false;

            return commandSetTime()
                    .timeout(30, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .doOnSuccess((result) -> progressListener.onSyncStarted(5))
                    .flatMap((result) -> commandSetLanguage().timeout(30, TimeUnit.SECONDS))
                    .doOnSuccess((result) -> progressListener.onSyncProgress())
                    .flatMap((result) -> commandSetWeather().timeout(30, TimeUnit.SECONDS))
                    .doOnSuccess((result) -> progressListener.onSyncProgress())
                    .flatMap((result) -> commandAskSleepData().timeout(30, TimeUnit.SECONDS))
                    .doOnSuccess((result) -> progressListener.onSyncProgress())
                    .flatMap((result) -> commandGetOneDayExerciseData().timeout(30, TimeUnit.SECONDS))
                    .doOnSuccess((result) -> progressListener.onSyncFinished());
        }
    }

    // Writes an ACK straight to the out characteristic, bypassing Endpoint.sendRequest, so nothing
    // waits for a reply. The message is the operation key, the received byte count as a big-endian
    // short and a 1 at index 3. payloadData only sizes the buffer and must be at least one byte
    // long. For example, 20 received bytes give {key, 0x00, 0x14, 0x01} before Request wraps it.
    private void forceACKCommand(Operation operationKey, byte[] payloadData, int bytesReceived) {

        int payloadSize;

        if (payloadData != null) {
            payloadSize = payloadData.length;
        } else {
            payloadSize = 0;
        }

        int finalSize = 3 + payloadSize; //3 = 1 byte per il comando + 2 byte per il campo size

        ByteBuffer message = ByteBuffer.allocate(finalSize)
                .put(0, operationKey.getKey())
                .putShort(1, (short) bytesReceived)
                .put(3, (byte) 1);

        Request request = new Request(operationKey, message.array(), Request.Type.ACK);
        byte[] finalData = request.getData();
        // The write result is only logged; a failed ACK is not retried.
        bleDevice.write(endpoint.getOutChara(),
                finalData,
                (value) -> Timber.d("Forced packet written: %s", Utils.toHex(finalData)),
                (error) -> Timber.d("Error forced packet")
        );
    }

    // Frames an outgoing command and sends it through the endpoint. ACK frames carry the key, a
    // fixed size of 8 and a 1 at index 3, and map any reply to false. Other frames carry the key,
    // the payload length and the payload, and map any reply to true. For example, the Italian
    // language command becomes {key, 0x00, 0x01, 0x12}.
    private Single<Boolean> buildAndSendCommand(Operation operationKey, byte[] payloadData, Request.Type packageType) {

        // Operations without a key ignore payloadData and packageType and go out as a Simple
        // request with no payload.
        if (!operationKey.hasKey())
            return performRequest(operationKey, null, (result) -> true);

        if (packageType == Request.Type.ACK) {
            int payloadSize;

            if (payloadData != null) {
                payloadSize = payloadData.length;
            } else {
                payloadSize = 0;
            }

            int finalSize = 3 + payloadSize; //3 = 1 byte per il comando + 2 byte per il campo size

            ByteBuffer message = ByteBuffer.allocate(finalSize)
                    .put(0, operationKey.getKey())
                    .putShort(1, (short) 8) //0x08
                    .put(3, (byte) 1); //0x01

            Timber.d("invio ack con payload: %s", Utils.toHex(message.array()));

            // No command in this class passes Request.Type.ACK here; ACKs for incoming data go
            // through forceACKCommand instead.
            return performRequestWithType(operationKey, message.array(), (result) -> false, packageType);

        } else {
            int payloadSize;

            if (payloadData != null) {
                payloadSize = payloadData.length;
            } else {
                payloadSize = 0;
            }

            int finalSize = 3 + payloadSize; //3 = 1 byte per il comando + 2 byte per il campo size

            // The payload length is cast to a short and written big-endian at index 1; a null
            // payload gives the 3-byte frame {key, 0x00, 0x00}.
            ByteBuffer message = ByteBuffer.allocate(finalSize)
                    .put(0, operationKey.getKey())
                    .putShort(1, (short) payloadSize);

            if (payloadData != null) {
                for (int i = 3; i < payloadSize + 3; i++) {
                    message.put(i, payloadData[i - 3]);
                }
            }
            // A non-null type, which is MultiPartRequest for contacts and message push, is passed
            // to the endpoint unchanged. A null type falls back to a Simple request.
            if (packageType != null) {
                return performRequestWithType(operationKey, message.array(), (result) -> true, packageType);
            } else {
                return performRequest(operationKey, message.array(), (result) -> true);
            }
        }

    }

    // For example, foreground true is framed as {key, 0x00, 0x01, 0x01}.
    private Single<Boolean> commandSetForeground(boolean foreground) {

        //1 = true;
        //0 = false;

        byte foregroundFlag = 0;

        if (foreground) {
            foregroundFlag = 1;
        }

        byte[] payloadData = ByteBuffer.allocate(1)
                .put(0, foregroundFlag)
                .array();

        return buildAndSendCommand(Operation.kWOpAppForegroundOrBackGround, payloadData, null);

    }

    private Single<Boolean> commandSyncContacts() {

        Map<String, String> contactList = new HashMap<>();
        ContentResolver cr = GoLifeApplication.getContext().getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // A null cursor or one with no rows skips the contact scan.
        if (cur != null && cur.getCount() > 0) {
            int idColumnIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
            int nameColumnIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int hasPhoneNumColumnIndex = cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            while (cur.moveToNext()) {
                String id = cur.getString(idColumnIndex);
                String name = cur.getString(nameColumnIndex);

                // HAS_PHONE_NUMBER is read as text and parsed, and only contacts with a positive
                // value get a phone query.
                if (Integer.parseInt(cur.getString(hasPhoneNumColumnIndex)) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    if (pCur != null) {
                        int phoneIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        while (pCur.moveToNext()) {
                            String phone = pCur.getString(phoneIndex);
                            contactList.put(name, phone);
                        }
                        pCur.close();
                    }
                }
            }
            cur.close();
        }
        try {
            byte[] asciiName = "Contact_1234567891".getBytes("UTF-8");
            ByteBuffer data = ByteBuffer.allocate(asciiName.length);
            for (int i = 0; i < asciiName.length; i++) {
                data.put(i, asciiName[i]);
            }
            // Sent as a MultiPartRequest with the UTF-8 bytes of the fixed literal above as its
            // payload.
            return buildAndSendCommand(Operation.kWOpSetSyncContacts, data.array(), Request.Type.MultiPartRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Single.just(false);
        }
    }

    // The query commands here and below send a frame with an empty payload. Their Single emits
    // true for any reply, and the reply content is discarded by the mapper.
    private Single<Boolean> commandGetAudioMAC() {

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

    // Converts the 32-bit time string into bytes through BigInteger and hex. This gives four bytes
    // whenever the top nibble of the year field is non-zero, which holds from 2004 on. For
    // example, 2024-03-05 14:07:09 becomes 60 CA E1 C9.
    private Single<Boolean> commandSetTime() {

        String bitStringDate = getNowTimeBitString();

        byte[] payloadData;
        BigInteger dateBigInteger = new BigInteger(bitStringDate, 2);
        String hexString = dateBigInteger.toString(16);
        payloadData = hexStringToByteArray(hexString);

        return buildAndSendCommand(Operation.kWOpSetTime, payloadData, null);
    }

    // Sends a one-byte language code chosen from the backend language string, e.g. "it" sends 0x12
    // and anything unlisted sends 0x02.
    public Single<Boolean> commandSetLanguage() {

        int languageId = 0x02;

        String language = GoLifeApplication.getContext().getString(R.string.language_backend);
        byte langId = getLanguage();

        switch (language) {
            case "de":
                languageId = 0x06;
                break; //tedesco
            case "it":
                languageId = 0x12;
                break; //italiano
            case "fr":
                languageId = 0x08;
                break; //francese
            case "es":
                languageId = 0x07;
                break; //spagnolo
            case "pt":
                languageId = 0x0D;
                break; //portoghese
            case "ru":
                languageId = 0x0E;
                break; //russo
            case "pl":
                languageId = 0x0C;
                break; //polacco
            case "tr":
                languageId = 0x0B;
                break; //turco
            case "en":
            default:
                languageId = 0x02;
                break; //inglese/default
        }

        byte[] payloadData = ByteBuffer.allocate(1)
                .put(0, (byte) languageId)
                .array();

        return buildAndSendCommand(Operation.kWOpSetLanguage, payloadData, null);
    }

    private Single<Boolean> commandStartPairing() {

        byte[] payloadData = ByteBuffer.allocate(1)
                .put(0, (byte) 2)
                .array();

        return buildAndSendCommand(Operation.kWOpSetStartPairing, payloadData, null);
    }

    private Single<Boolean> commandStartBonding() {
        return buildAndSendCommand(Operation.kWOpSetBind, null, null);
    }


    // 0 == gradi celsius
    public Single<Boolean> commandSetTemperatureUnit() {

        byte[] payloadData = ByteBuffer.allocate(1)
                .put(0, (byte) 0)
                .array();

        return buildAndSendCommand(Operation.kWOpSetTemperatureUnit, payloadData, null);
    }

    // Reads the last stored weather JSON, parses it as a list and uses its first entry. An empty
    // stored string emits false without contacting the device, and an empty JSON list throws. The
    // min and max temperatures are truncated toward zero, e.g. 18.7 becomes 18 and -2.5 becomes
    // -2.
    public Single<Boolean> commandSetWeather() {

        byte result;

        UserProfile mProfile = new UserProfile();
        String mes = mProfile.getLastWeatherConditions(this.getContext());

        if (!mes.equals("")) {
            Gson gson = new Gson();
            List<WeatherResponse> weatherServiceResult = gson.fromJson(mes,
                    new TypeToken<List<WeatherResponse>>() {
                    }.getType());
            WeatherResponse WeatherResponseObj = weatherServiceResult.get(0);

            int tMin = (int) WeatherResponseObj.temp_min;
            int tMax = (int) WeatherResponseObj.temp_max;
            float weatherId = WeatherResponseObj.weather_id;
            // Condition codes with no mapping become -1, which is sent as 0xFF.
            result = translateWeatherId(weatherId);

            // Byte.decode of the decimal string stores each temperature as a signed byte, so -5
            // goes out as 0xFB. A value outside -128..127 throws NumberFormatException.
            byte[] payloadData = ByteBuffer.allocate(4)
                    .put(0, Byte.decode(Integer.toString(tMin)))
                    .put(1, Byte.decode(Integer.toString(tMax)))
                    .put(2, result)
                    .put(3, (byte) 0)
                    .array();
            //temp min, temp max, weatherId, unit (0 celsius)
            return buildAndSendCommand(Operation.kWOpSetWeather, payloadData, null);
        } else {
            // The sync chain keeps going after this false, because flatMap ignores the value.
            return Single.just(false);
        }
    }

    private Single<Boolean> commandSetAutoHR(boolean isEnabled, boolean isOnBrightScreenOnly, short startTime, short endTime, short interval) {

        byte[] payloadData = ByteBuffer.allocate(5)
                .put(0, (byte) (isEnabled ? 1 : 0))
                .put(1, (byte) (isOnBrightScreenOnly ? 1 : 0))
                .putShort(2, startTime)
                .putShort(3, endTime)
                .putShort(4, interval)
                .array();

        return buildAndSendCommand(Operation.kWOpSetWeather, payloadData, null);
    }

    // Packs gender (1 bit, 1 for male), age (7 bits), height (9), the integer part of weight (10)
    // and a 5-bit clock field fixed to 1 into 32 bits. For example, male, 30, 175 and 70 give 1
    // 0011110 010101111 0001000110 00001, which is 0x9E5788C1.
    private Single<Boolean> commandSetUserProfile() {

        UserProfile user = new UserProfile();
        String genderBitString = user.isMale() ? "1" : "0";

        StringBuilder heightBitString = new StringBuilder(Integer.toBinaryString(user.getAltezza(GoLifeApplication.getContext())));
        while (heightBitString.length() < 9) {
            heightBitString.insert(0, "0");
        }

        StringBuilder weightBitString = new StringBuilder(Integer.toBinaryString((int) user.getPeso(GoLifeApplication.getContext())));
        while (weightBitString.length() < 10) {
            weightBitString.insert(0, "0");
        }

        StringBuilder ageBitString = new StringBuilder(Integer.toBinaryString(DateTimeManager.getAgeFromBirthday(user.getDataDiNascita(GoLifeApplication.getContext()))));
        while (ageBitString.length() < 7) {
            ageBitString.insert(0, "0");
        }

        String clockBitString = "00001"; //clockBitString 12og 24 //24h

        String profileResultBC = genderBitString + ageBitString + heightBitString + weightBitString + clockBitString;

        BigInteger profileBigInteger = new BigInteger(profileResultBC, 2);
        // The width is length/4, i.e. 8 hex digits. This keeps the leading zero of a female
        // profile, which BigInteger.toString would drop and which would shorten the byte array.
        String hexString = String.format("%0" + (profileResultBC.length() / 4) + "x", profileBigInteger);
        byte[] hexBytes = hexStringToByteArray(hexString);

        return buildAndSendCommand(Operation.kWOpSetUserProfile, hexBytes, null);
    }

    // Answers locally without any BLE traffic, using a DeviceInfo built from 0, "1" and the last
    // cached battery level.
    public Single<DeviceInfo> commandGetDeviceInformation() {

        Single<DeviceInfo> deviceInfoSingle;

        deviceInfoSingle = Single.just(new DeviceInfo(0, "1", batteryLevel));
        return deviceInfoSingle;
    }

    // Converts each alarm bit string into bytes and concatenates them into one payload sent as a
    // single command. A null list emits false, and an empty list sends a zero-length payload.
    // Current years make the top bits non-zero, so a 40-bit string becomes 10 hex digits and 5
    // bytes.
    private Single<Boolean> commandSendAlarms(ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarms) {

        if (alarms == null)
            return Single.just(false);

        ArrayList<String> alarmBitStrings = createAlarmsBytes(alarms);

        ArrayList<byte[]> byteAlarms = new ArrayList<>();

        for (int i = 0; i < alarmBitStrings.size(); i++) {

            BigInteger dateBigInteger = new BigInteger(alarmBitStrings.get(i), 2);
            String hexString = dateBigInteger.toString(16);

            // The list entry is replaced by its hex form; the list was created by
            // createAlarmsBytes, so only this loop sees the change.
            alarmBitStrings.set(i, hexString);
            byte[] alarmBytes = hexStringToByteArray(alarmBitStrings.get(i));

            byteAlarms.add(alarmBytes);
        }
        int totalLength = 0;

        for (byte[] alarmBytes : byteAlarms) {

            totalLength += alarmBytes.length;
        }

        ByteBuffer byteBufferAlarms = ByteBuffer.allocate(totalLength);

        // Running offset, so alarms sit back-to-back in list order with no separators.
        int currentAlarmEnd = 0;

        for (int i = 0; i < byteAlarms.size(); i++) {

            byte[] currentAlarms = byteAlarms.get(i);

            for (int j = 0; j < currentAlarms.length; j++) {

                byteBufferAlarms.put(currentAlarmEnd + j, currentAlarms[j]);
            }
            currentAlarmEnd += currentAlarms.length;
        }

        byte[] alarmsPayload = byteBufferAlarms.array();

        return buildAndSendCommand(Operation.kWOpSetAlarms, alarmsPayload, null);
    }

    // A null alarm emits false without sending anything. The step threshold sent is the constant
    // 100. The week bitmask string is parsed as binary, e.g. "1111100" gives 124. The byte casts
    // keep only the low 8 bits, so a 200-minute frequency is sent as 0xC8.
    private Single<Boolean> commandSedentaryReminder(BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryAlarm) {

        if (sedentaryAlarm == null)
            return Single.just(false);

        UserProfile user = new UserProfile();
        int steps_goal = user.getStepsGoal(GoLifeApplication.getContext());

        Timber.d("STEPS: %d", steps_goal);

        int steps_goal_watch = 100;
        String weekBitString = sedentaryAlarm.getWeekBitmask();
        int weekInt = Integer.parseInt(weekBitString, 2);

        byte[] payloadData = ByteBuffer.allocate(8)
                .put(0, (byte) (sedentaryAlarm.isActive() ? 1 : 0)) //(0|1)
                .put(1, (byte) 0) //Not used, ignore
                .putShort(2, (short) steps_goal_watch)    //Restart after x steps in the passed interval
                .put(4, (byte) sedentaryAlarm.getReminderFrequencyInMinutes()) //Check each X minutes
                .put(5, (byte) sedentaryAlarm.getTimeOn().getHourOfDay()) //From h
                .put(6, (byte) sedentaryAlarm.getTimeOff().getHourOfDay()) //To h
                .put(7, (byte) weekInt)  //Binary day (0 | 1) from monday
                .array();

        return buildAndSendCommand(Operation.kWOpSetSedentaryReminder, payloadData, null);
    }

    // Sends the profile step goal as a 4-byte big-endian int, e.g. 10000 becomes 00 00 27 10.
    private Single<Boolean> commandSetDailyStepsGoal() {

        UserProfile user = new UserProfile();
        int steps_goal = user.getStepsGoal(GoLifeApplication.getContext());
        Timber.d("STEPS: %d", steps_goal);

        byte[] payloadData = ByteBuffer.allocate(4)
                .putInt(steps_goal)
                .array();

        return buildAndSendCommand(Operation.kWOpSetUserDailyStepGoal, payloadData, null);
    }

    public Single<Boolean> commandFindDevice() {

        byte[] payloadData = ByteBuffer.allocate(1)
                .put((byte) 1)
                .array();

        return buildAndSendCommand(Operation.kWOpSetFindDevice, payloadData, null);
    }

    // Sends the enable flag plus a fixed window in minutes since midnight, 480 (08:00) to 1320
    // (22:00), as big-endian shorts. When enabled, the payload is 01 01 E0 05 28.
    private Single<Boolean> commandSetWristSwitch(boolean isWristoEnabled) {

        //1 = true;
        //0 = false;

        int starthour = 8 * 60;
        int endHour = 22 * 60;

        byte[] payloadData = ByteBuffer.allocate(5)
                .put(0, (byte) (isWristoEnabled ? 1 : 0))
                .putShort(1, (short) starthour)
                .putShort(3, (short) endHour)
                .array();

        return buildAndSendCommand(Operation.kWOpSetReminderTurnOnScreen, payloadData, null);
    }

    public Single<Boolean> commandSetECGToggle(boolean isEnabled) {

        //1 = true;

        //0 = false;

        byte[] payloadData = ByteBuffer.allocate(1)
                .put((byte) (isEnabled ? 1 : 0))
                .array();

        return buildAndSendCommand(Operation.kWOpSetECGStatus, payloadData, null);
    }

    // The caller's array is sent as-is and its layout is up to the caller; a null array sends a
    // zero-length payload.
    public Single<Boolean> commandSetMessageSwitch(byte[] messagePushBytesSwitch) {

        return buildAndSendCommand(Operation.kWOpSetMessagePushSwitch, messagePushBytesSwitch, null);
    }

    // The payload is two bytes of 1 followed by the caller name's UTF-8 bytes. A null name throws
    // NullPointerException from getBytes, which the catch below does not cover. Every Java
    // platform must support UTF-8, so the catch branch is not expected to run.
    public Single<Boolean> commandPushCall(String callerName) {//Push call name to wearable.

        try {
            byte[] callerNameAscii = callerName.getBytes("UTF-8");

            Timber.d("BYTES %s", Utils.toHex(callerNameAscii));

            ByteBuffer data = ByteBuffer.allocate(callerNameAscii.length + 2)
                    .put(0, (byte) 1) //Not used, ignore
                    .put(1, (byte) 1); //Not used, ignore

            int initializer = 2;

            for (int i = 0; i < callerNameAscii.length; i++) {

                data.put(initializer, callerNameAscii[i]);
                initializer++;
            }

            byte[] dataArray = data.array();

            return buildAndSendCommand(Operation.kWOpSetPhoneCallPush, dataArray, null);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Single.just(false);
        }
    }

    // The payload is the app type, two zero bytes, then the UTF-8 text. Non-ASCII characters take
    // 2 to 4 bytes each, so the length can exceed the character count. For example, SMS "Hi" gives
    // {0x01, 0x00, 0x00, 0x48, 0x69}, sent as a MultiPartRequest.
    public Single<Boolean> commandSendMessage(byte appType, String content) {

        //appType:
        // - MSG_CALL = 0;
        // - MSG_SMS = 1;
        // - MSG_FACEBOOK = 4;
        // - MSG_TWITTER = 5;
        // - MSG_WHATSAPP = 8;
        // - MSG_INSTAGRAM = 16;
        // - MSG_LINKEDIN = 17

        try {
            byte[] messageAscii = content.getBytes("UTF-8");

            Timber.d("BYTES %s", Utils.toHex(messageAscii));

            ByteBuffer data = ByteBuffer.allocate(messageAscii.length + 3)
                    .put(0, appType)
                    .put(1, (byte) 0) //Iteration number (if multi part this id to reconstruct the sms)
                    .put(2, (byte) 0); //Piece number

            int initializer = 3;

            for (int i = 0; i < messageAscii.length; i++) {

                data.put(initializer, messageAscii[i]);
                initializer++;
            }

            byte[] dataArray = data.array();

            return buildAndSendCommand(Operation.kWOpSetPhoneMessagePush, dataArray, Request.Type.MultiPartRequest);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Single.just(false);
        }
    }

    // Start and end go out as minutes since midnight, e.g. 22:30 becomes 1350 (0x0546) and 07:00
    // becomes 420 (0x01A4). Byte 0 is the on flag and bytes 1-2 hold the constant 5. A null alarm
    // throws NullPointerException.
    private Single<Boolean> commandSetDNDMode(BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm dndAlarm) {

        int dndModeStatus = dndAlarm.isActive() ? 1 : 0;

        int startTime = dndAlarm.getStartHour() * 60 + dndAlarm.getStartMinute();
        int endTime = dndAlarm.getEndHour() * 60 + dndAlarm.getEndMinute();

        byte[] dndModePayload = ByteBuffer.allocate(7)
                .put(0, (byte) dndModeStatus)
                .putShort(1, (short) 0x0005)
                .putShort(3, (short) startTime)
                .putShort(5, (short) endTime)
                .array();

        return buildAndSendCommand(Operation.kWOpSetDoNotDisturb, dndModePayload, null);
    }

    public Single<Boolean> commandReset() {

        return buildAndSendCommand(Operation.kwOpReset, null, null);
    }

    private Single<Boolean> commandShutdown() {

        byte[] payloadData = ByteBuffer.allocate(1)
                .put((byte) 0)
                .array();

        return buildAndSendCommand(Operation.kWOpSetShutdownCmd2, payloadData, null);
    }

    // Asks for today's totals with payload 0x01; the response is handled by decodeOneDayExercise
    // in the filter.
    private Single<Boolean> commandGetOneDayExerciseData() {

        byte[] todayCmd = new byte[]{0x01};

        return buildAndSendCommand(Operation.kWOpSyncOneDayExercise, todayCmd, null);
    }

    private Single<Boolean> commandGetSleepData() {

        return buildAndSendCommand(Operation.kWOpSyncSleep, null, null);
    }

    private Single<Boolean> commandGetSportData() {

        return buildAndSendCommand(Operation.kWOpStartRequestMotionData, null, null);
    }

    public Single<Boolean> commandGetHeartBloodPressureAndOxygen() {

        byte[] startCommandPayload = new byte[]{0x01};

        return buildAndSendCommand(Operation.kWOpSetHeartBloodPressureAndOxygenTest, startCommandPayload, null);
    }

    private Single<Boolean> commandMarkAndroidSystem() {

        //1 == android
        //0 == ios

        byte[] payloadData = ByteBuffer.allocate(1)
                .put((byte) 1)
                .array();

        return buildAndSendCommand(Operation.kWOpSetMarkAndroidSystem, payloadData, null);
    }

    private Single<Boolean> commandReturnHistoricalData() {

        byte[] payloadData = ByteBuffer.allocate(1)
                .put((byte) 1)
                .array();

        return buildAndSendCommand(Operation.kWOpHistoricalDataEndUpload, payloadData, null);
    }

    private Single<Boolean> commandSyncSteps() {

        byte[] payloadData = ByteBuffer.allocate(1).put((byte) 1).array();

        return buildAndSendCommand(Operation.kWOpSyncSteps, payloadData, null);
    }

    // The ACK is written immediately when this method is called, not on subscription, and the
    // returned Single is already complete. It is always sent against kWOpStartRequestMotionData,
    // whichever response it acknowledges.
    private Single<Boolean> commandSendMotionAck(int byteLength) {

        Timber.d("ack");

        byte[] byteData = ByteBuffer.allocate(1)
                .put((byte) 0x01)
                .array();

        forceACKCommand(Operation.kWOpStartRequestMotionData, byteData, byteLength);

        return Single.just(true);
    }

    // Works like commandSendMotionAck but keys the ACK to kWOpGetPersonalInfo.
    private Single<Boolean> commandPersonalInfoAck(int byteLength) {

        Timber.d("ack");

        byte[] byteData = ByteBuffer.allocate(1)
                .put((byte) 0x01)
                .array();

        forceACKCommand(Operation.kWOpGetPersonalInfo, byteData, byteLength);

        return Single.just(true);
    }

    private Single<Boolean> commandAskSleepData() {
        return buildAndSendCommand(Operation.kWOpSyncOneDayExercise, null, null);
    }

    //Really usefull for testing responses from the strap (you have to manually paste the byte array form notify response)
    //You have to be absolutely sure that the byteBuffer sizes are right otherwise it will throw and index out of bounds exception.
    private void testSleepResponse() {

        byte[] sleepResponse = ByteBuffer.allocate(20)
                .put(0, (byte) 0xCD)//cmd
                .put(1, (byte) 0x00)
                .put(2, (byte) 0x29)//Len
                .put(3, (byte) 0x15)//cmdId
                .put(4, (byte) 0x01)
                .put(5, (byte) 0x03)
                .put(6, (byte) 0x00)
                .put(7, (byte) 0x24)
                .put(8, (byte) 0x2C)
                .put(9, (byte) 0xF3)
                .put(10, (byte) 0x00)//Packet 1
                .put(11, (byte) 0x08)
                .put(12, (byte) 0x00)
                .put(13, (byte) 0x8D)
                .put(14, (byte) 0x00)
                .put(15, (byte) 0x02)
                .put(16, (byte) 0x00)
                .put(17, (byte) 0xA5)
                .put(18, (byte) 0x00)
                .put(19, (byte) 0x01)
                .array();

        byte[] sleepResponse2 = ByteBuffer.allocate(20)
                .put(0, (byte) 0x00)
                .put(1, (byte) 0xF9)
                .put(2, (byte) 0x00)
                .put(3, (byte) 0x02)
                .put(4, (byte) 0x01)
                .put(5, (byte) 0x05)
                .put(6, (byte) 0x00)
                .put(7, (byte) 0x01)
                .put(8, (byte) 0x01)
                .put(9, (byte) 0x6D)
                .put(10, (byte) 0x00)
                .put(11, (byte) 0x02)
                .put(12, (byte) 0x01)
                .put(13, (byte) 0x7D)
                .put(14, (byte) 0x00)
                .put(15, (byte) 0x01)
                .array();

        byte[] sleepResponse3 = ByteBuffer.allocate(4)
                .put(0, (byte) 0x01)
                .put(1, (byte) 0x94)
                .put(2, (byte) 0x00)
                .put(3, (byte) 0x02)
                .array();

        // Each call cancels and reschedules the sleep save timer and sends an ACK through
        // bleDevice, so a connected device is needed.
        decodeSleepPayload(sleepResponse);
        decodeSleepPayload(sleepResponse2);
        decodeSleepPayload(sleepResponse3);
    }

    // Sends a Simple request and passes the response payload through check. The endpoint's stream
    // must emit exactly one response, because toSingle fails when it emits none or more than one.
    private <T> Single<T> performRequest(Operation operation, byte[] payload, Func1<byte[], T> check) {

        return endpoint.sendRequest(operation, payload, Request.Type.Simple)
                .map((response) -> response.payload)
                .map(check)
                .toSingle();
    }

    // Same as performRequest, but with the caller-chosen request type.
    private <T> Single<T> performRequestWithType(Operation operation, byte[] payload, Func1<byte[], T> check, Request.Type type) {

        return endpoint.sendRequest(operation, payload, type)
                .map((response) -> response.payload)
                .map(check)
                .toSingle();
    }

    // On the first packet (notWaiting), reads the payload size from bytes 6-7, allocates size+8
    // bytes and stores the packet. If the size exceeds 12, it switches to waiting and records how
    // many payload bytes are still due. Continuation packets are appended until the count reaches
    // zero or below, which sets finished and clears waitingType. For example, size 40 in a 20-byte
    // first packet leaves 28 bytes due, then 8, then -12.
    private void handleMultipartRequest(byte[] data, waitingTypes type) {

        if (waitingState == waitingStates.waiting) {

            try {
                // More bytes than announced: the packet is logged and dropped, and the state stays
                // waiting with bytesToWait unchanged.
                partialData.put(data);
            } catch (BufferOverflowException e) {
                Timber.e(e);
                return;
            }

            bytesToWait = bytesToWait - data.length;

            if (bytesToWait <= 0) {

                waitingState = waitingStates.finished;
                waitingType = null;
            }

        } else if (waitingState == waitingStates.notWaiting) {

            ByteBuffer buffer = ByteBuffer.wrap(data);

            // Big-endian signed short read from header bytes 6-7.
            short expectedSize = buffer.getShort(6); //Expected payload size
            Timber.d("value length: %d", expectedSize);

            // Allocated only when no buffer is held; a buffer left over from an unfinished
            // transfer keeps its old contents.
            if (partialData == null) {

                partialData = ByteBuffer.allocate(expectedSize + 8); //Max array size
                partialData.put(data);
            }

            // Sizes of 12 or less never enter waiting, so the response counts as complete after
            // its first packet.
            if (expectedSize > 12) {
                waitingState = waitingStates.waiting;
                waitingType = type;
                // Uses += here; the value starts from whatever cleanupTempState last left, which
                // is 0.
                bytesToWait += expectedSize - (data.length - 8);
            }
        }
    }

    // Resets the collection state but leaves waitingType alone; handleMultipartRequest clears that
    // itself when a transfer finishes.
    private void cleanupTempState() {

        waitingState = waitingStates.notWaiting;
        partialData = null;
        bytesToWait = 0;
    }

    // After the 8-byte header, bytes 2-3 of a 4-byte sub-header give the sample count. The reading
    // is the integer average of one byte every 7 bytes, at indexes 7, 14, 21 and so on of the
    // rest; index 0 is never read. For example, a count of 2 with 70 and 81 gives 75. A count of
    // 0, or too little data, stores nothing.
    private void decodeRealHr(byte[] bytes) {
        Timber.d("Heart data: %s", Utils.toHex(bytes));
        int hrCount;
        byte[] hr_bytes;
        try {
            // Payload without the 8 byte header
            byte[] interResponse = Arrays.copyOfRange(bytes, 8, bytes.length);

            byte[] header = Arrays.copyOfRange(interResponse, 0, 4);
            byte[] buffer = Arrays.copyOfRange(interResponse, 4, interResponse.length);

            // getShort reads big-endian, so sub-header bytes 00 03 mean 3 samples.
            hrCount = ByteBuffer.wrap(header).getShort(2);

            hr_bytes = buffer;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // A payload shorter than 4 bytes makes the second copyOfRange throw
            // IllegalArgumentException. The state is reset and nothing is stored.
            Timber.e("Vital2 heart rate decode error: %s", e.getMessage());
            cleanupTempState();
            return;
        }

        int len_count = 0;
        int hr_sum = 0;
        int samples = 0;

        // Sum a heart rate sample every 7 bytes, then average over the sample count
        while (samples < hrCount && len_count + 7 < hr_bytes.length) {
            len_count += 7;
            hr_sum += hr_bytes[len_count] & 0xff;
            samples++;
        }
        if (samples == 0) {
            cleanupTempState();
            return;
        }
        int new_hr = hr_sum / samples;

        Date d = new Date();
        HeartRateSyncData hr = new HeartRateSyncData(new_hr, d);

        ArrayList<HeartRateSyncData> hrtArray = new ArrayList<>();
        hrtArray.add(hr);
        HashMap<String, Object> userData = new HashMap<>();
        userData.put("hr.frequency", new_hr);

        broadcastIntent("beat.wearable.hr", getAddress(), userData);

        DatabaseAdapter dbAdapter = new DatabaseAdapter(GoLifeApplication.getContext());
        dbAdapter.open();
        dbAdapter.updateHrHistoryVitalFit(new Date(), hrtArray);
        dbAdapter.close();

        cleanupTempState();
    }

    // Needs at least one payload byte after the header and uses the first one as the reading,
    // unsigned; e.g. 0x5A stores 90. When waitingType is hr, every continuation packet is also
    // decoded here.
    private void decodeECGResponse(byte[] bytes) {

        Timber.d("real hr %s", Utils.toHex(bytes));
        // Payload without the 8 byte header
        byte[] rx_pack = Arrays.copyOfRange(bytes, 8, bytes.length);
        int new_hr = rx_pack[0];
        new_hr &= 0xFF;
        Date d = new Date();
        HeartRateSyncData hr = new HeartRateSyncData(new_hr, d);

        ArrayList<HeartRateSyncData> hrtArray = new ArrayList<>();
        hrtArray.add(hr);
        HashMap<String, Object> userData = new HashMap<>();
        userData.put("hr.frequency", new_hr);

        broadcastIntent("beat.wearable.hr", getAddress(), userData);

        DatabaseAdapter dbAdapter = new DatabaseAdapter(GoLifeApplication.getContext());
        dbAdapter.open();
        dbAdapter.updateHrHistoryVitalFit(new Date(), hrtArray);
        dbAdapter.close();

        cleanupTempState();
    }

    // Turns the samples into segments. Each sample's duration is the absolute minutes since the
    // previous sample, credited to that sample's own mode (light 2, deep 3, awake 1). The first
    // sample adds 0 minutes and sets the start. For example, 23:00 light, 23:40 deep and 00:30
    // light give light 0+50=50 and deep 40.
    private void saveSleepData(Calendar c, ArrayList<SleepItem> sleepItems) {

        List<SleepSyncData.Item> rItems = new ArrayList<>();
        boolean firstSleepItem = true;
        int deep_time = 0;
        int light_time = 0;
        int awake_time = 0;
        Timestamp firstStamp = new Timestamp(c.getTimeInMillis());
        Timestamp lastTimestamp = new Timestamp(c.getTimeInMillis());

        // Mode code stored with each segment. If a mode matches none of the three cases, the value
        // from the previous item is kept.
        int index = 2;

        for (SleepItem item : sleepItems) {
            Timber.d("new sleep item: %s", item.toString());

            SleepMode currentMode = item.getMode();

            if (firstSleepItem) {
                firstSleepItem = false;
                lastTimestamp = item.getTime();
                firstStamp = lastTimestamp;
            }

            int diff_in_min = (int) ((item.getTime().getTime() - lastTimestamp.getTime()) / 60000);
            diff_in_min = Math.abs(diff_in_min); // It has to be positive anyway

            Timber.d("difference in minutes %d", diff_in_min);

            switch (currentMode) {
                case light_sleep:
                    light_time += diff_in_min;
                    index = 2;
                    break;
                case deep_sleep:
                    deep_time += diff_in_min;
                    index = 3;
                    break;
                case no_sleep:
                    awake_time += diff_in_min;
                    index = 1;
                    break;
            }

            lastTimestamp = item.getTime();
            SleepSyncData.Item sleepItem = new SleepSyncData.Item(index, diff_in_min);
            rItems.add(sleepItem);
        }

        if (deep_time > 0 || light_time > 0) {

            // A record is stored only when awake time is below the deep total or the light total.
            // For example, 30 awake with 20 deep and 50 light is stored, but 60 awake with the
            // same totals is not.
            if (awake_time < deep_time || awake_time < light_time) {

                int total_sleep_time = deep_time + light_time + awake_time;

                Timber.d("awake_time %d", awake_time);
                Timber.d("deep_time %d", deep_time);
                Timber.d("light_time %d", light_time);

                Timber.d("Final sleep time: %s", lastTimestamp.toString());
                Timber.d("Total sleep minutes: %d", total_sleep_time);

                // Midnight of the packet's date is the day key; seconds and milliseconds keep the
                // values Calendar.getInstance gave them.
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);

                // Stored with the first sample as start, the last as end, and total = light + deep
                // + awake minutes.
                SleepSyncData sleep = new SleepSyncData(
                        c.getTime(),
                        firstStamp,
                        new Date(lastTimestamp.getTime()),
                        total_sleep_time,
                        light_time,
                        deep_time,
                        rItems
                );

                DatabaseAdapter dbAdapter = new DatabaseAdapter(GoLifeApplication.getContext());
                dbAdapter.open();
                dbAdapter.updateSleepHistoryVitalFit(sleep);
                dbAdapter.close();
            }
        }
    }

    // Reads the date from the first 16 bits after the header: bit 0 is skipped, then year-2000 (6
    // bits), month (4) and day (5). For example, 0x30 0x65 gives 2024-03-05. The bytes after the
    // 4-byte date field are taken as 4-byte sleep samples.
    private void decodeSleepPayload(byte[] data) {

        Timber.d("Sleep Payload: %s", Utils.toHex(data));
        // Cancelling first means only the last packet's timer survives, so all packets of a burst
        // are saved together 5 s after the last one.
        cancelTimer();

        // Payload without the 8 byte header
        byte[] interResponse = Arrays.copyOfRange(data, 8, data.length);
        byte[] header = Arrays.copyOfRange(interResponse, 0, 4);

        StringBuilder header_bits = new StringBuilder();

        // Create the header bits
        for (byte b : header) {
            header_bits.append(String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0'));
        }

        String header_bits_string = header_bits.toString();
        String truncated_array = header_bits_string.substring(0, 16);
        String year = truncated_array.substring(1, 7);
        String month = truncated_array.substring(7, 11);
        String day = truncated_array.substring(11, 16);

        int year_int = Integer.parseInt(year, 2);
        int month_int = Integer.parseInt(month, 2);
        int day_int = Integer.parseInt(day, 2);

        year_int = year_int + 2000;

        Timber.d("datestring = %s, %d/%d/%d", truncated_array, year_int, month_int, day_int);

        Calendar c = Calendar.getInstance();
        c.set(year_int, month_int - 1, day_int);

        // Sleep samples, 4 bytes each
        byte[] hr_bytes = Arrays.copyOfRange(interResponse, 4, interResponse.length);

        int current_count = 0;

        int aid = 0;
        while (current_count < hr_bytes.length) {

            // A trailing group shorter than 4 bytes is zero-padded by copyOfRange rather than
            // skipped.
            byte[] sampleArray = Arrays.copyOfRange(hr_bytes, current_count, current_count + 4);
            current_count = current_count + 4; //Update count
            // Each sample is built with this packet's calendar.
            sleepItems.add(new SleepItem(sampleArray, c));
            Timber.d(sleepItems.get(aid).toString());
            aid++;
        }

        timer = new Timer();
        // Saves with the calendar of the packet that scheduled the task, then clears the list for
        // the next burst.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                Timber.d("Saving sleep items: %s", sleepItems);
                saveSleepData(c, sleepItems);
                sleepItems.clear();
            }
        }, 5000);

        // Always acknowledges with the fixed length 16, whatever the packet's size.
        commandSendMotionAck(16);
    }

    // Stops a pending sleep save; the timer object stays referenced until the next sleep packet
    // replaces it.
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    // Sends the ACK first, then reads three big-endian fields starting at payload offset 2: steps
    // (int), distance (int at +4) and calories (short at +8). For example, 00 00 1F 40 00 00 17 70
    // 01 2C gives 8000, 6000 and 300. The payload must be at least 12 bytes long, or the decode
    // throws and nothing is stored.
    private void decodeOneDayExercise(byte[] data) {

        Timber.d("One Day Exercise: %s", Utils.toHex(data));

        int total_steps;
        int total_distance;
        short total_calories;

        commandSendMotionAck(data.length);

        try {

            byte[] interResponse = Arrays.copyOfRange(data, 8, data.length);
            byte[] buffer = Arrays.copyOfRange(interResponse, 2, interResponse.length);
            ByteBuffer wrapped = ByteBuffer.wrap(buffer); // big-endian by default
            total_steps = wrapped.getInt();
            total_distance = wrapped.getInt(4);
            total_calories = wrapped.getShort(8);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Timber.e("Vital2 one day exercise error: %s", e.getMessage());
            cleanupTempState();
            return;
        }

        int active_time = 0;

        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);

        // Pedometer sync
        ArrayList<PedometerSyncData.Item> pedometerItems = new ArrayList<>();
        // Stored as a single item dated now, with active time 0.
        PedometerSyncData.Item pedometerItem = new PedometerSyncData.Item(0, total_steps, 0, total_calories, total_distance, cal.getTime());
        pedometerItems.add(pedometerItem);

        Timber.d("Sport data: Steps: %d, Calories: %d, Distance: %dm, Active Time: %d", total_steps, total_calories, total_distance, active_time);

        PedometerSyncData pedometerData = new PedometerSyncData(cal.getTime(), total_steps, total_calories, total_distance, active_time, pedometerItems);

        DatabaseAdapter dbAdapter = new DatabaseAdapter(GoLifeApplication.getContext());
        dbAdapter.open();
        dbAdapter.updatePedometerHistoryVitalFit(pedometerData);
        dbAdapter.close();
    }

    // Collects packets through handleMultipartRequest. Once no longer waiting, it logs the buffer,
    // acknowledges with its capacity (announced size + 8) and resets the collection state.
    private void decodeSportPayload(byte[] data) {

        Timber.d("Sport Payload: %s", Utils.toHex(data));

        handleMultipartRequest(data, waitingTypes.sport);

        if (waitingState == waitingStates.waiting)//Still waiting for packages, don't touch
            return;

        Timber.d("Sport Total Payload: %s, %d", Utils.toHex(partialData.array()), partialData.array().length);

        commandSendMotionAck(partialData.array().length);
        cleanupTempState();
    }

    // Posts a low-battery notification with id 0, so each new one replaces the previous. On API 26
    // and up, the channel is created on every call; Android leaves an existing channel in place
    // apart from name and description updates. Tapping opens CoreActivity with a boolean extra.
    private void sendNotification() {

        Context ctx = GoLifeApplication.getContext();

        NotificationManager mNotifyMgr = (NotificationManager) GoLifeApplication.instance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr == null)
            return;

        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "some_channel_id"; // The id of the channel.
            CharSequence name = "Some Channel"; // The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mNotifyMgr.createNotificationChannel(mChannel);
        }

        String title = ctx.getString(R.string.battery_level_message);

        String text = ctx.getString(R.string.battery_level_message_notification);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();

        bigText.bigText(text);

        Intent gotoIntent = new Intent(ctx, CoreActivity.class);

        gotoIntent.putExtra("started_sleep_monitor_notification", true);

        PendingIntent gotoPendingIntent = PendingIntent.getActivity(ctx, 0, gotoIntent, PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(GoLifeApplication.instance(), "some_channel_id")
                        .setSmallIcon(R.drawable.ic_logo_branded_launch)
                        .setContentTitle(title)
                        .setStyle(bigText)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setContentIntent(gotoPendingIntent);

        mNotifyMgr.notify(0, mBuilder.build());
    }

    // Maps condition codes by range: 2xx to 7, 3xx to 3, 5xx to 4 and 6xx to 9. Listed 7xx and 80x
    // codes get their own values, and anything else (4xx, unlisted 7xx) gives -1. For example, 502
    // gives 4 and 803 gives 3.
    private byte translateWeatherId(float heathWeatherCondition) {
        byte result;

        if ((heathWeatherCondition >= 200 && heathWeatherCondition < 300)) {//thunder
            result = 0x07;
        } else if ((heathWeatherCondition >= 300 && heathWeatherCondition < 400)) {//rain shower
            result = 0x03;
        } else if ((heathWeatherCondition >= 500 && heathWeatherCondition < 600)) {//rain
            result = 0x04;
        } else if ((heathWeatherCondition >= 600 && heathWeatherCondition < 700)) {//snow
            result = 0x09;
        } else if ((heathWeatherCondition == 701 || heathWeatherCondition == 741)) {
            result = 0x0C; //Mist weather id
        } else if ((heathWeatherCondition == 731 || heathWeatherCondition == 761)) {
            result = 0x0E;
        } else if ((heathWeatherCondition == 781)) {
            result = 0x12;
        } else if ((heathWeatherCondition == 800)) {
            result = 0x01;
        } else if ((heathWeatherCondition == 801 || heathWeatherCondition == 802)) {
            result = 0x02;
        } else if ((heathWeatherCondition == 803 || heathWeatherCondition == 804)) {
            result = 0x03; //clouds
        } else {
            result = -1;
        }
        return result;
    }
}

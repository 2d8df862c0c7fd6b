package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beatspirit.DeviceInfo;
import bluetooth.driver.beatspirit.Endpoint;
import bluetooth.driver.beatspirit.Operation;
import bluetooth.driver.beatspirit.Request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import device.BeatDeviceContainer;

import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.WeatherResponse;
import it.brilavik.golife.menu.UserProfile;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import rx.Single;

/**
 * Beat Spirit Fit: packets 0xFE 0xEA flags length opcode payload.
 */
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@BluetoothDeviceInfo(hardwareIds = {"SBS Spirit.*", "SpiritFit.*"}, requiredServicesIds = 0xFEEA)
@DeviceRepresentation(iconId = R.drawable.ic_device_golifewatch_cassetto, name = "Spirit Fit", titleId = R.string.device_spirit_fit)
public class GHWDriverBeatSpiritFit extends GHWBluetoothDriver {

    private static final int kServiceId = 0xFEEA;
    private static final int kCharacteristicWriteId = 0xFEE1;
    private static final int kCharacteristicNotifyId = 0xFEE2;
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
        byte[] packet = ByteBuffer.allocate(kHeaderLength + payload.length).put((byte) 0xFE).put((byte) 0xEA).put((byte) 0x10)
                .put((byte) (kHeaderLength + payload.length)).put(operation.getIdOperation()).put(payload).array();
        return endpoint.sendRequest(operation, packet, Request.Type.Simple)
                .map(response -> response.payload.length > kHeaderLength ? java.util.Arrays.copyOfRange(response.payload, kHeaderLength, response.payload.length) : new byte[0])
                .toSingle();
    }

    public Single<DeviceInfo> commandGetDeviceInfo() {
        return performRequest(Operation.kWOpGetDial)
                .flatMap(dial -> performRequest(Operation.kWOpGetTimeSystem)
                        .map(timeSystem -> new DeviceInfo(0, "1", (byte) 0, (byte) 0,
                                dial.length > 0 ? dial[0] : 0, timeSystem.length > 0 ? timeSystem[0] : 0)));
    }

    public Single<Boolean> commandFindDevice() {
        return performRequest(Operation.kWOpFindDevice, (byte) 1).map(p -> true);
    }

    public Single<Boolean> commandGetSingleHeartRateMeasurement() {
        return performRequest(Operation.kWOpSingleHeartRateMeasurement, (byte) 1).map(p -> true);
    }

    public Single<Boolean> commandSetTime() {
        Calendar now = Calendar.getInstance();
        return performRequest(Operation.kOpSetTime, (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.SECOND)).map(p -> true);
    }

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
        if (weather.equals("")) return Single.just(false);
        List<WeatherResponse> forecasts = new Gson().fromJson(weather, new TypeToken<List<WeatherResponse>>() {
        }.getType());
        WeatherResponse today = forecasts.get(0);
        return performRequest(Operation.kWOpWeatherToday, (byte) (today.weather_id / 100), (byte) Math.round(today.temp),
                (byte) Math.round(today.temp_min), (byte) Math.round(today.temp_max)).map(p -> true);
    }
}

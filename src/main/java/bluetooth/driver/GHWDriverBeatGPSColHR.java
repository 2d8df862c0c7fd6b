package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.format.DateFormat;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beat.AlarmSettings;
import bluetooth.driver.beatgpscolhr.DeviceInfoRecap;
import bluetooth.driver.beatgpscolhr.Endpoint;
import bluetooth.driver.beatgpscolhr.Operation;
import bluetooth.others.GUserProfile;

import device.BeatDeviceContainer;

import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.WeatherResponse;
import it.brilavik.golife.hardware.GHardwareManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Single;
import rx.functions.Func1;

import timber.log.Timber;

import utils.UnitLocale;

/**
 * RunMate: iWOWN protocol wristband (packets 0x21 0xFF command length payload).
 */
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@BluetoothDeviceInfo(hardwareIds = {"RunMate.*", "SBS RunMate.*"}, requiredServicesIds = GHWDriverBeatGPSColHR.kServiceId)
@DeviceRepresentation(name = "RunMate", titleId = R.string.device_runmate, iconId = R.drawable.ic_device_beat_hr_cassetto)
public class GHWDriverBeatGPSColHR extends GHWBluetoothDriver {

    static final int kServiceId = 0xFF20;
    private static final int kWriteCharacteristicId = 0xFF21;
    private static final int kIndicateCharacteristicId = 0xFF23;

    private final Endpoint endpoint;

    public GHWDriverBeatGPSColHR(Context context, String address) {
        super(context, address);
        endpoint = new Endpoint("[RUNMATE]", kServiceId, kIndicateCharacteristicId, kWriteCharacteristicId);
    }

    @Override
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        super.onServicesDiscovered(services);
        withDevice(device -> {
            endpoint.setupDevice(device, operationErrorListener);
        });
    }

    private <T> Single<T> performRequest(Operation operation, byte[] payload, Func1<byte[], T> transform) {
        return endpoint.sendRequest(operation, (byte) payload.length, payload)
                .map(response -> response.payload)
                .map(transform)
                .toSingle();
    }

    public Single<DeviceInfoRecap> commandGetDeviceInformation() {
        Timber.d("commandGetDeviceInformation");
        return performRequest(Operation.kWOpGetDevInfo, new byte[0], DeviceInfoRecap::new)
                .flatMap(recap -> performRequest(Operation.kWOpGetBatteryLevel, new byte[0], recap::setBatteryStatus));
    }

    public Single<Boolean> commandSetTime() {
        Calendar now = Calendar.getInstance();
        byte[] payload = {(byte) (now.get(Calendar.YEAR) - 2000), (byte) now.get(Calendar.MONTH), (byte) (now.get(Calendar.DAY_OF_MONTH) - 1),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
        return performRequest(Operation.kWOpSetTime, payload, p -> true);
    }

    public Single<Boolean> commandReboot() {
        Timber.i("commandReboot");
        return performRequest(Operation.kWOpReboot, new byte[]{0}, p -> true);
    }

    public Single<Boolean> commandVibrateDevice(int times) {
        Timber.i("commandVibrateDevice: %s", times);
        return performRequest(Operation.kWOpVibrationSetting, new byte[]{2, (byte) times, 1}, p -> true);
    }

    public Single<Boolean> commandFindDevice() {
        return commandVibrateDevice(10);
    }

    public Single<Boolean> commandSetWeather(WeatherResponse weather) {
        boolean celsius = UnitLocale.isMetric(null);
        int temp = (int) Math.round(celsius ? weather.temp : weather.temp * 9 / 5 + 32);
        if (temp < 0) temp = 0x8000 | -temp;
        byte[] payload = {(byte) (temp & 0xFF), (byte) (temp >> 8 & 0xFF), (byte) (celsius ? 0 : 1), (byte) getWeatherType(weather.weather_id), 0, 0};
        return performRequest(Operation.kWOpSetWeather, payload, p -> true);
    }

    // 0 sunny, 1 cloudy, 2 overcast, 3 rain, 4 heavy rain, 5 thunderstorm, 6 snow, 7 sleet, 8 typhoon, 9 dust/haze
    private static int getWeatherType(int weatherId) {
        if (weatherId >= 200 && weatherId < 300) return 5;
        if (weatherId >= 300 && weatherId < 500) return 3;
        if (weatherId >= 500 && weatherId < 600) return weatherId >= 502 ? 4 : 3;
        if (weatherId >= 611 && weatherId < 620) return 7;
        if (weatherId >= 600 && weatherId < 700) return 6;
        if (weatherId >= 700 && weatherId < 800) return weatherId == 781 ? 8 : 9;
        if (weatherId == 800) return 0;
        return weatherId == 801 || weatherId == 802 ? 1 : 2;
    }

    public Single<Boolean> commandSaveSettings(GUserProfile userProfile, boolean farToFarAlarm, boolean warnOnDisconnection,
                                               BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryAlarm,
                                               BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm,
                                               ArrayList<AlarmSettings> alarms, int vibration) {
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
        byte[] payload = {userProfile.height, (byte) userProfile.getWeightInKg(), (byte) (userProfile.gender == GUserProfile.Gender.Male ? 0 : 1),
                userProfile.ageYears, (byte) (steps & 0xFF), (byte) (steps >>> 8)};
        return performRequest(Operation.kWOpSetPersonalParam, payload, p -> true);
    }

    // options: wrist lift, metric units, 24h format, anti-lost alerts
    private Single<Boolean> commandSetOptions(boolean farToFarAlarm, boolean warnOnDisconnection) {
        boolean format24h = DateFormat.is24HourFormat(GHardwareManager.getContext());
        byte[] payload = {1, (byte) (UnitLocale.isMetric(null) ? 0 : 1), (byte) (format24h ? 0 : 1), (byte) (farToFarAlarm ? 1 : 0), (byte) (warnOnDisconnection ? 1 : 0)};
        return performRequest(Operation.kWOpSetOptions, payload, p -> true);
    }

    private Single<Boolean> commandSetAlarms(ArrayList<AlarmSettings> alarms, int index) {
        if (alarms == null || index >= alarms.size()) return Single.just(true);
        AlarmSettings alarm = alarms.get(index);
        int days = (alarm.monday ? 0x01 : 0) | (alarm.tuesday ? 0x02 : 0) | (alarm.wednesday ? 0x04 : 0) | (alarm.thursday ? 0x08 : 0)
                | (alarm.friday ? 0x10 : 0) | (alarm.saturday ? 0x20 : 0) | (alarm.sunday ? 0x40 : 0) | (alarm.enabled ? 0x80 : 0);
        byte[] payload = {(byte) index, (byte) days, (byte) alarm.hour, (byte) alarm.minute, 0, 0};
        return performRequest(Operation.kWOpSetAlarms, payload, p -> true).flatMap(b -> commandSetAlarms(alarms, index + 1));
    }

    private Single<Boolean> commandSetSedentary(BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm alarm) {
        byte[] payload = {(byte) alarm.getTimeOn().getHourOfDay(), (byte) alarm.getTimeOn().getMinuteOfHour(),
                (byte) alarm.getTimeOff().getHourOfDay(), (byte) alarm.getTimeOff().getMinuteOfHour(),
                (byte) (alarm.isActive() ? Math.max(1, alarm.getReminderFrequencyInMinutes() / 5) : 0), 0, 0};
        return performRequest(Operation.kWOpSetSedentary, payload, p -> true);
    }

    private Single<Boolean> commandSetDoNotDisturb(BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm alarm) {
        byte[] payload = {0, (byte) (alarm.isActive() ? 1 : 2), (byte) alarm.getStartHour(), (byte) alarm.getStartMinute(),
                (byte) alarm.getEndHour(), (byte) alarm.getEndMinute()};
        return performRequest(Operation.kWOpSetDnd, payload, p -> true);
    }

    private Single<Boolean> commandSetVibration(int vibration) {
        return performRequest(Operation.kWOpVibrationSetting, new byte[]{1, (byte) vibration}, p -> true);
    }
}

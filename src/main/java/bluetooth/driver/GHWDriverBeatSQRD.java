package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import bluetooth.driver.beatsqrd.DeviceInfo;
import bluetooth.driver.beatsqrd.Endpoint;
import bluetooth.driver.beatsqrd.Operation;
import bluetooth.driver.beatsqrd.Request;
import bluetooth.others.GUserProfile;

import device.BeatDeviceContainer;

import it.brilavik.golife.menu.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Single;

import timber.log.Timber;

/**
 * Base driver of the SQRD trackers (Track Round, One Track, Square P): one byte command followed by its payload.
 */
public abstract class GHWDriverBeatSQRD extends GHWBluetoothDriver {

    private static final int kServiceId = 0x55FF;
    private static final int kCharacteristicWriteId = 0x33F1;
    private static final int kCharacteristicNotifyId = 0x33F2;

    protected final Endpoint endpoint;

    public GHWDriverBeatSQRD(Context context, String address) {
        super(context, address);
        endpoint = new Endpoint("EndpointT17F", kServiceId, kCharacteristicNotifyId, kCharacteristicWriteId);
    }

    @Override
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        super.onServicesDiscovered(services);
        withDevice(device -> {
            endpoint.setupDevice(device, operationErrorListener);
        });
    }

    protected Single<byte[]> performRequest(Operation operation, byte[] payload, Request.Type type) {
        return endpoint.sendRequest(operation, payload, type).map(response -> response.payload).toSingle();
    }

    public Single<DeviceInfo> commandGetDeviceInformation() {
        return performRequest(Operation.kWOpSyncBattery, null, Request.Type.Simple)
                .map(payload -> new DeviceInfo(0, "1", payload.length > 1 ? payload[1] : 0));
    }

    public Single<Boolean> commandSetTime() {
        Calendar now = Calendar.getInstance();
        byte[] payload = {(byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
        return performRequest(Operation.kWOpSetTime, payload, Request.Type.NoResponse).map(p -> true);
    }

    private Single<Boolean> commandSetUserProfile() {
        GUserProfile profile = new GUserProfile(getContext(), new UserProfile());
        byte[] payload = {(byte) (profile.gender == GUserProfile.Gender.Male ? 1 : 0), profile.ageYears, profile.height, (byte) profile.getWeightInKg()};
        int steps = profile.stridesPerDay;
        return performRequest(Operation.kWOpSetUserProfile, payload, Request.Type.NoResponse)
                .flatMap(p -> performRequest(Operation.kWOpSetUserDailyStepGoal, new byte[]{(byte) (steps >> 16), (byte) (steps >> 8), (byte) steps}, Request.Type.NoResponse))
                .map(p -> true);
    }

    private Single<Boolean> commandSetWristLift(boolean enabled) {
        return performRequest(Operation.kWOpSetReminderTurnOnScreen, new byte[]{(byte) (enabled ? 1 : 0)}, Request.Type.NoResponse).map(p -> true);
    }

    private Single<Boolean> commandSetNotifications(boolean enabled) {
        return performRequest(Operation.kWOpSetNotify, new byte[]{(byte) (enabled ? 1 : 0)}, Request.Type.NoResponse).map(p -> true);
    }

    // alarm days: bit 0 Monday ... bit 6 Sunday
    private Single<Boolean> commandSetAlarms(ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarms, int index) {
        if (alarms == null || index >= alarms.size()) return Single.just(true);
        BeatDeviceContainer.BeatWearableSettings.Alarm alarm = alarms.get(index);
        int days = (alarm.isOnMonday() ? 0x01 : 0) | (alarm.isOnTuesday() ? 0x02 : 0) | (alarm.isOnWednesday() ? 0x04 : 0) | (alarm.isOnThursday() ? 0x08 : 0)
                | (alarm.isOnFriday() ? 0x10 : 0) | (alarm.isOnSaturday() ? 0x20 : 0) | (alarm.isOnSunday() ? 0x40 : 0);
        byte[] payload = {(byte) index, (byte) (alarm.isActive() ? 1 : 0), (byte) alarm.getTime().getHourOfDay(), (byte) alarm.getTime().getMinuteOfHour(), (byte) days};
        return performRequest(Operation.kWOpSetAlarms, payload, Request.Type.NoResponse).flatMap(p -> commandSetAlarms(alarms, index + 1));
    }

    public Single<Boolean> commandSaveSettings(Boolean wristLift, Boolean notifications, ArrayList alarms) {
        Timber.d("commandSaveSettings");
        return commandSetTime()
                .flatMap(b -> commandSetUserProfile())
                .flatMap(b -> commandSetWristLift(wristLift))
                .flatMap(b -> commandSetNotifications(notifications))
                .flatMap(b -> commandSetAlarms(alarms, 0));
    }

    public Single<Boolean> saveAfterReboot(Boolean wristLift) {
        return commandSetTime()
                .flatMap(b -> commandSetUserProfile())
                .flatMap(b -> commandSetWristLift(wristLift));
    }

    public Single<Boolean> commandFindDevice() {
        return performRequest(Operation.kWOpSetFindDevice, new byte[]{(byte) 0xFF}, Request.Type.NoResponse).map(p -> true);
    }

    public Single<Boolean> commandReset() {
        return performRequest(Operation.kwOpReset, null, Request.Type.NoResponse).map(p -> true);
    }
}

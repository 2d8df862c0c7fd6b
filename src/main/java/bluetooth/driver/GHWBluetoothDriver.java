/*
 * Base class for Bluetooth Low Energy wearable drivers, wrapping one BleDevice for one address.
 * connect asks the device to connect, onDeviceConnected then starts service discovery, and
 * onServicesDiscovered is the hook where subclasses continue. Connection states reported by the
 * device and GATT error codes are republished through two BehaviorSubjects, and either error
 * listener also drops the link at once. Once disconnect has cleared the device, every device call
 * only logs and returns false. Sync, pairing and finalize steps are defaults here that report
 * failure, success or completion straight away.
 */
package bluetooth.driver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import bluetooth.GHWSyncProgressListener;
import bluetooth.PedometerSyncParamContainer;
import bluetooth.Syncable;

import it.brilavik.golife.GoLifeApplication;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import name.velmevik.ble.BleDevice;
import name.velmevik.ble.Utils;

import rx.Observable;
import rx.Single;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

public abstract class GHWBluetoothDriver implements GHWDriver, Syncable {

    /**
     * Action names for the intents that drivers broadcast through broadcastIntent, so that other
     * parts of the app can react to button or sensor events from the wearable.
     */
    public static final String MUSIC_VOLUME_UP = "beat.wearable.music-volume-up";
    public static final String MUSIC_VOLUME_DOWN = "beat.wearable.music-volume-down";
    public static final String PHONE_FINDER_INTENT = "beat.wearable.find-phone";
    public static final String INTENT_EXTRA_SENDER = "beat.wearable.sender";
    public static final String HR_MEASUREMENT_INTENT = "beat.wearable.hr";
    public static final String END_PHONE_CALL = "beat.wearable.end-phone-call";
    public static final String HR_MEASUREMENT_EXTRA = "hr.frequency";
    public static final String PLAY_MUSIC_INTENT = "beat.wearable.music-play";
    public static final String PAUSE_MUSIC_INTENT = "beat.wearable.music-pause";
    public static final String NEXT_TRACK_INTENT = "beat.wearable.music-next";
    public static final String PREV_TRACK_INTENT = "beat.wearable.music-prev";

    /**
     * 16-bit ids from the Bluetooth standard for the Battery service and its Battery Level
     * characteristic, turned into full UUIDs by Utils.uuid.
     */
    protected static final int kBatteryServiceId = 0x180F;
    protected static final UUID kBatteryServiceUUID = Utils.uuid(kBatteryServiceId);
    protected static final int kBatteryLevelCharacteristicId = 0x2A19;
    protected final static java.util.UUID kBatteryLevelCharacteristicUUID = Utils.uuid(kBatteryLevelCharacteristicId);

    private static final String TAG = "GHWBluetoothDriver";

    private final Context context;
    /**
     * The field is not final because disconnect sets it to null; each method copies it to a local
     * first, so a concurrent disconnect cannot clear it between the null check and the use.
     */
    private BleDevice device;

    /**
     * Starts as Disconnected, so a new subscriber and isConnected always get a value even before
     * the device reports anything.
     */
    private final BehaviorSubject<BleDevice.State> connectionState = BehaviorSubject.create(BleDevice.State.Disconnected);
    /**
     * Has no initial value: subscribers get the most recent GATT error status, or nothing until
     * the first error.
     */
    private final BehaviorSubject<Integer> gattStatus = BehaviorSubject.create();

    @Override
    public Context getContext() {
        return context;
    }

    protected GHWBluetoothDriver(Context context, String address) {
        this.context = context;

        // The state callback pushes every state change the device reports into connectionState,
        // and getConnectionStateObservable and isConnected read from there.
        device = BleDevice.create(context, address, (o, state) -> {
            Timber.d("State changed from %s to %s", o, state);
            connectionState.onNext(state);
        });
    }

    public String getName() {
        BleDevice device = this.device;
        return device != null? device.getName(): null;
    }

    public String getAddress() {
        BleDevice device = this.device;
        return device != null? device.getAddress(): null;
    }

    public BluetoothDevice getBluetoothDevice() {
        BleDevice device = this.device;
        return device != null? device.getBluetoothDevice(): null;
    }

    public boolean isConnected() {
        return connectionState.getValue() == BleDevice.State.Connected;
    }

    public Observable<BleDevice.State> getConnectionStateObservable() {
        return connectionState.asObservable()
            .doOnSubscribe(() -> Timber.d("Subscribed on Connection State"))
            .doOnUnsubscribe(() -> Timber.d("Unsubscribed from Connection State"));
    }

    public Observable<Integer> getGattStatusObservable() {
        return gattStatus.asObservable()
            .doOnSubscribe(() -> Timber.d("Subscribed on GATT Status"))
            .doOnUnsubscribe(() -> Timber.d("Unsubscribed from GATT Status"));
    }

    @Override
    public void connect() {
        Timber.i("connect");
        // The result is false and the call only logs an error if disconnect has already cleared
        // the device; a disconnected driver cannot reconnect.
        withDevice(device -> {
            device.connect(false, this::onDeviceConnected, connectionErrorListener);
        });
    }

    @Override
    public void disconnect() {
        Timber.i("disconnect");
        withDevice(BleDevice::disconnectImmediately);
        // Clearing the field makes the driver unusable for further device operations.
        device = null;
    }

    public void disconnectAndNotify() {
        Timber.i("disconnectAndNotify");
        // Disconnected is emitted before the teardown, so subscribers see it even if the device
        // reports nothing more once the field is cleared.
        connectionState.onNext(BleDevice.State.Disconnected);
        disconnect();
    }

    /**
     * Returns false without running the action when no device is present; otherwise it returns
     * whatever the action returns.
     */
    protected boolean withDevice(Func1<BleDevice, Boolean> action) {
        BleDevice device = this.device;
        if (device == null) {
            Timber.e("device is not available");
            return false;
        }

        return action.call(device);
    }

    /**
     * For actions that return nothing: a present device counts as success and yields true.
     */
    protected boolean withDevice(Action1<BleDevice> action) {
        return withDevice(device -> {
            action.call(device);
            return true;
        });
    }

    protected void onDeviceConnected() {
        Timber.i("onDeviceConnected");

        BleDevice device = this.device;
        if (device != null) {
            // Discovery failures go to operationErrorListener, which publishes the status and
            // drops the link.
            device.discoverServices(this::onServicesDiscovered, operationErrorListener);
        }
        else {
            // The device was cleared while connecting, so the state is forced to Disconnected
            // instead of leaving it at what the device last reported.
            connectionState.onNext(BleDevice.State.Disconnected);
        }
    }

    /**
     * Default does nothing beyond logging; subclasses override it to find their services and start
     * talking to the device.
     */
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        Timber.i("onServicesDiscovered: %s", services);
    }

    /**
     * Default pairing step succeeds at once: it emits true and then completes, unless the
     * subscriber has already left.
     */
    public Observable<Boolean> onDevicePaired(GHWDriverExecutionTarget target) {
        return Observable.create(subscriber -> {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });
    }

    protected static boolean broadcastIntent(String action, String sender, Map<String, Object> parameters) {
        // The intent is built and sent later on the main thread, so the true returned below only
        // means it was posted, not delivered.
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(action);
            intent.putExtra(INTENT_EXTRA_SENDER, sender);
            // Strings, Integers and Floats keep their type as extras, for example {"hr.frequency":
            // 72} becomes the int extra 72; any other value is stored as its toString text.
            if (parameters != null && parameters.size() > 0) {
                for (String key: parameters.keySet()) {
                    Object parameter = parameters.get(key);
                    if (parameter instanceof String) {
                        String string = (String) parameter;
                        intent.putExtra(key, string);
                    }
                    else if (parameter instanceof Integer) {
                        Integer integer = (Integer) parameter;
                        intent.putExtra(key, integer.intValue());
                    }
                    else if (parameter instanceof Float) {
                        Float number = (Float) parameter;
                        intent.putExtra(key, number.floatValue());
                    }
                    else {
                        intent.putExtra(key, parameter.toString());
                    }
                }
            }

            GoLifeApplication.instance().sendBroadcast(intent);
        });
        return true;
    }

    protected static boolean broadcastIntent(String action, String sender) {
        Timber.i("broacasting intent: %s for sender %s", action, sender);
        return broadcastIntent(action, sender, null);
    }

    /**
     * Reports the failed connection status to gattStatus subscribers and then drops the link at
     * once.
     */
    protected final BleDevice.ErrorCallback connectionErrorListener = status -> {
        Timber.e("connection error %s", Utils.dumpGattStatus(status));
        gattStatus.onNext(status);
        withDevice(BleDevice::disconnectImmediately);
    };

    /**
     * Handles failures after connection, such as service discovery, the same way as connection
     * errors.
     */
    protected final BleDevice.ErrorCallback operationErrorListener = status -> {
        Timber.e("operation error %s", Utils.dumpGattStatus(status));
        gattStatus.onNext(status);
        withDevice(BleDevice::disconnectImmediately);
    };

    // Syncable interface
    @Override
    public Single<Boolean> sync(PedometerSyncParamContainer syncParamContainer, GHWSyncProgressListener syncProgressListener) {
        // Default for drivers without sync support: it emits false at once, which Syncable defines
        // as a failed sync.
        return Single.just(false);
    }

    public Single<Boolean> backgroundSync() {
        return Single.just(false);
    }

    /**
     * Default has no teardown step and runs the callback at once on the calling thread.
     */
    public void finalizeConnection(GHWDriverExecutionTarget target, Action0 callback) {
        callback.call();
    }
}

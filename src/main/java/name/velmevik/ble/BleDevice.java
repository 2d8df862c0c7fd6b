/*
 * Wraps one remote Bluetooth LE device and turns each public request into a BleAction placed on a
 * shared ActionsQueue, which later calls execute with this device as executor. execute starts the
 * GATT operation. Most operations complete only when the matching GattCallback method fires and
 * calls notifyActionSender, which checks the action on top of the queue, retries or reports, and
 * dequeues it. Write-without-response and find-characteristic finish inside execute and dequeue
 * themselves. Connection state lives in the state field and is reported through changeState. The
 * gatt handle exists from the delayed connectGatt until closeGatt nulls it.
 */
package name.velmevik.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import timber.log.Timber;

@SuppressWarnings("unused")
public class BleDevice implements BleAction.Executor {
    /**
     * Negative codes passed to ErrorCallback in place of a GATT status when an action cannot start
     * or a lookup fails.
     */
    public static final int ERROR_NOT_CONNECTED = -1;
    public static final int ERROR_SERVICE_NOT_FOUND = -2;
    public static final int ERROR_CHARACTERISTIC_NOT_FOUND = -3;

    private static final String TAG = "BleDevice";
    /**
     * Counts retries after the first failure, so a failing action runs at most three times before
     * its error callback fires; Connect and Disconnect are never retried.
     */
    private static final int MAX_RETRIES = 2;

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"); //Client Characteristic Configuration Descriptor

    private final Context context;
    private final BluetoothDevice device;
    private final DeviceStateCallback deviceStateCallback;
    private BluetoothGatt gatt;
    /**
     * Static, so it is shared by every BleDevice. The first connect waits 2000 ms, and once any
     * action of any device succeeds in notifyActionSender, all later connects wait 500 ms.
     */
    private static long preConnectionDelay = 2000;

    /**
     * Base delay kept here so notifyActionSender can lengthen it for retries.
     */
    private int delayBetweenActions;
    /**
     * Counts retries of the action currently on top of the queue; it is reset to zero whenever
     * that action finally succeeds or fails.
     */
    private int retryNumber;

    /**
     * Shared queue from ActionsQueue.instance(); every call into it passes this device as the
     * executor.
     */
    private final ActionsQueue queue = ActionsQueue.instance();
    /**
     * Notification handlers that stay registered until unsubscribe; they are looked up in
     * onCharacteristicChanged.
     */
    private final HashMap<BluetoothGattCharacteristic, BleAction.CharacteristicUpdateCallback> subscriptions = new HashMap<>();
    /**
     * One-shot read handlers: each is removed after onCharacteristicRead delivers a value to it.
     */
    private final HashMap<BluetoothGattCharacteristic, BleAction.CharacteristicUpdateCallback> readers = new HashMap<>();

    public enum State {
        Disconnected,
        Connecting,
        Connected,
        Disconnecting
    }

    /**
     * Changed only through changeState, so the DeviceStateCallback sees each transition once.
     */
    private State state = State.Disconnected;

    private BleDevice(Context context, BluetoothDevice device, DeviceStateCallback deviceStateCallback) {
        this.context = context;
        this.device = device;
        this.deviceStateCallback = deviceStateCallback;
    }

    /**
     * Returns null, after logging, when the default adapter is disabled; otherwise wraps the
     * remote device for the address, starting Disconnected with no gatt.
     */
    public static BleDevice create(Context context, String address, DeviceStateCallback deviceStateCallback) {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            Timber.e("BT is not enabled");
            return null;
        }
        return new BleDevice(context, bluetoothAdapter.getRemoteDevice(address), deviceStateCallback);
    }

    /**
     * Returns null when reading the name throws SecurityException, as when the Bluetooth
     * permission is not granted; toString then shows "null".
     */
    public String getName() {
        String deviceName = null;
        try {
            deviceName = device.getName();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return deviceName;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    /**
     * Sets both the queue's delay and the base used by notifyActionSender; for example, 100 ms
     * gives retry delays of 300 ms, then 500 ms.
     */
    public void setDelayBetweenActions(int delayInMs) {
        Timber.d("setDelayBetweenActions: %s", delayInMs);
        this.delayBetweenActions = delayInMs;
        queue.setDelayBetweenActions(delayInMs);
    }

    /**
     * Only enqueues. The actual connectGatt runs in execute after preConnectionDelay, and the
     * callbacks fire once the Connect action completes in notifyActionSender.
     */
    public void connect(boolean autoConnect, ConnectCallback connectCallback, ErrorCallback errorCallback) {
        Timber.d("connect");
        queue.enqueue(BleAction.connect(autoConnect, this, connectCallback, errorCallback));
    }

    public void disconnect(DisconnectCallback disconnectCallback, ErrorCallback errorCallback) {
        Timber.d("disconnect");
        queue.enqueue(BleAction.disconnect(this, disconnectCallback, errorCallback));
    }

    /**
     * Does not enqueue a Disconnect action: the cleanup is passed as the callback of
     * queue.removeExecutor.
     */
    public void disconnectImmediately() {
        Timber.d("disconnectImmediately: %s", this);
        queue.removeExecutor(this, () -> {
            Timber.d("gatt: %s state: %s device: %s", gatt, state, this);
            if (gatt == null) {
                changeState(State.Disconnected);
                return;
            }
            // Read before disconnectGatt, which moves the state to Disconnecting. A Connected gatt
            // is left for onConnectionStateChange to close when STATE_DISCONNECTED arrives; in any
            // other state it is closed here at once.
            boolean connected = state == State.Connected;
            disconnectGatt();
            if (!connected) {
                closeGatt();
            }
        });
    }

    /**
     * Write with response: completes when onCharacteristicWrite reports, and may be retried on
     * failure.
     */
    public void write(BluetoothGattCharacteristic characteristic, byte[] data, CharacteristicCallback characteristicCallback, ErrorCallback errorCallback) {
        Timber.d("write: %s", characteristic.getUuid().toString());
        queue.enqueue(BleAction.write(this, characteristic, data, characteristicCallback, errorCallback));
    }

    /**
     * Unlike write, the action completes inside execute as soon as the write is initiated, with no
     * wait for the device.
     */
    public void writeNoResponse(BluetoothGattCharacteristic characteristic, byte[] data, CharacteristicCallback characteristicCallback, ErrorCallback errorCallback) {
        Timber.d("write: %s", characteristic.getUuid().toString());
        queue.enqueue(BleAction.writeNoResponse(this, characteristic, data, characteristicCallback, errorCallback));
    }

    /**
     * The update callback is registered as a one-shot reader when the action executes and receives
     * a copy of the value read.
     */
    public void read(BluetoothGattCharacteristic characteristic, CharacteristicUpdateCallback characteristicReadCallback, ErrorCallback errorCallback) {
        Timber.d("read: %s", characteristic.getUuid().toString());
        queue.enqueue(BleAction.read(this, characteristic, characteristicReadCallback, errorCallback));
    }

    /**
     * subscribeCallback fires when the descriptor write completes; characteristicUpdateCallback
     * stays in subscriptions and gets every later notification.
     */
    public void subscribe(BluetoothGattCharacteristic characteristic, CharacteristicCallback subscribeCallback, CharacteristicUpdateCallback characteristicUpdateCallback, ErrorCallback errorCallback) {
        Timber.d("subscribe: %s", characteristic.getUuid().toString());
        queue.enqueue(BleAction.subscribe(this, characteristic, subscribeCallback, characteristicUpdateCallback, errorCallback));
    }

    public void unsubscribe(BluetoothGattCharacteristic characteristic, CharacteristicCallback unsubscribeCallback, ErrorCallback errorCallback) {
        Timber.d("unsubscribe: %s", characteristic.getUuid().toString());
        queue.enqueue(BleAction.unsubscribe(this, characteristic, unsubscribeCallback, errorCallback));
    }

    public void discoverServices(DiscoverServicesCallback discoverServicesCallback, ErrorCallback errorCallback) {
        Timber.d("discoverServices");
        queue.enqueue(BleAction.discoverServices(this, discoverServicesCallback, errorCallback));
    }

    /**
     * Looks up the characteristic in the services the gatt has discovered, so discoverServices
     * normally runs first; it completes synchronously in execute.
     */
    public void findCharacteristic(UUID serviceUuid, UUID characteristicUuid, CharacteristicCallback characteristicCallback, ErrorCallback errorCallback) {
        Timber.d("find: %s  characteristic: %s", serviceUuid, characteristicUuid);
        queue.enqueue(BleAction.find(this, serviceUuid, characteristicUuid, characteristicCallback, errorCallback));
    }

    /**
     * Called by the queue for the action on top. Any action other than Connect needs state
     * Connected; otherwise it reports ERROR_NOT_CONNECTED and calls queue.removeExecutor for this
     * device. Each case starts one GATT operation, and most leave the action queued until a
     * GattCallback method calls notifyActionSender.
     */
    @Override
    public void execute(BleAction action) {
        Timber.d("execute: %s   device: %s", this, action);
        if (action.type != BleAction.Type.Connect) {
            if (state != State.Connected) {
                Timber.e("Not connected");
                if (action.errorCallback != null) {
                    action.errorCallback.call(ERROR_NOT_CONNECTED);
                }
                queue.removeExecutor(this, null);
                return;
            }
        }

        switch (action.type) {
            case Connect:
                changeState(State.Connecting);
                // connectGatt is posted to the main looper after preConnectionDelay (2000 ms
                // before any success, then 500 ms); the Connect action stays on top until
                // onConnectionStateChange.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Timber.d("device.connectGatt: %s autoConnect: %s", this, action.autoConnect);
                        // From API 31 connectGatt can throw SecurityException; that path reports
                        // GATT_FAILURE to the Connect action and skips refreshGattCache.
                        // TRANSPORT_LE requests an LE link.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            try {
                                gatt = device.connectGatt(context, action.autoConnect, new GattCallback(), BluetoothDevice.TRANSPORT_LE);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                changeState(State.Disconnected);
                                notifyActionSender(BleAction.Type.Connect, BluetoothGatt.GATT_FAILURE, null);
                                return;
                            }
                        } else {
                            gatt = device.connectGatt(context, action.autoConnect, new GattCallback());
                        }
                        refreshGattCache(gatt);
                    }
                }, preConnectionDelay);
                break;

            case Disconnect:
                // Completion comes from onConnectionStateChange with STATE_DISCONNECTED, which
                // closes the gatt.
                disconnectGatt();
                break;

            case DiscoverServices:
                Timber.d("gatt.discoverServices");
                // Finishes in onServicesDiscovered, which hands the service list to the
                // discoverServicesCallback.
                gatt.discoverServices();
                break;

            case WriteCharacteristic:
                Timber.d("gatt.writeCharacteristic -> %s", Utils.toHex(action.data));
                // On API 33 and up the value is passed directly and success is a
                // BluetoothStatusCodes value; older APIs store it on the characteristic first. A
                // refused start goes to notifyActionSender as GATT_FAILURE, which may retry it.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                    if (gatt.writeCharacteristic(action.characteristic, action.data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) != BluetoothStatusCodes.SUCCESS) {
                        notifyActionSender(BleAction.Type.WriteCharacteristic, BluetoothGatt.GATT_FAILURE, action.characteristic);
                    }
                } else {
                    action.characteristic.setValue(action.data);
                    if (!gatt.writeCharacteristic(action.characteristic)) {
                        notifyActionSender(BleAction.Type.WriteCharacteristic, BluetoothGatt.GATT_FAILURE, action.characteristic);
                    }
                }
                break;

            case WriteCharacteristicNoResponse: {
                Timber.d("gatt.writeCharacteristicNoResponse -> %s", Utils.toHex(action.data));
                // status stays 0 on success. On older APIs a refused write maps to GATT_FAILURE;
                // on newer ones the BluetoothStatusCodes value itself reaches the error callback.
                boolean initiated = false;
                int status = 0;
                // Any throwable from setting the write type is swallowed, so the write still goes
                // ahead.
                try {
                    action.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                } catch (Throwable ignored) {
                }

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                    status = gatt.writeCharacteristic(action.characteristic, action.data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    initiated = status == BluetoothStatusCodes.SUCCESS;
                } else {
                    action.characteristic.setValue(action.data);
                    initiated = gatt.writeCharacteristic(action.characteristic);
                    status = !initiated ? BluetoothGatt.GATT_FAILURE : 0;
                }

                // No device reply is awaited, so the action is dequeued here in both branches and
                // is never retried.
                if (!initiated) {
                    if (action.errorCallback != null) {
                        action.errorCallback.call(status);
                    }
                    queue.dequeue(action);
                } else {
                    if (action.characteristicCallback != null) {
                        action.characteristicCallback.call(action.characteristic);
                    }
                    queue.dequeue(action);
                }
            }
            break;

            case ReadCharacteristic:
                Timber.d("gatt.readCharacteristic");
                // The reader is stored after the read is started; onCharacteristicRead looks it up
                // inside queue.sync.
                gatt.readCharacteristic(action.characteristic);
                if (action.characteristicUpdateCallback != null) {
                    Timber.d("Add reader");
                    readers.put(action.characteristic, action.characteristicUpdateCallback);
                }
                break;

            case SubscribeCharacteristic:
                if (action.characteristic == null) {
                    Timber.e("Characteristic is null");
                    break;
                }
                if (action.characteristicUpdateCallback != null) {
                    Timber.d("Add subscription");
                    // Registered before notifications are enabled, so a notification arriving
                    // right after the descriptor write finds its handler.
                    subscriptions.put(action.characteristic, action.characteristicUpdateCallback);
                }
                Timber.d("gatt.setCharacteristicNotification");
                // Notifications need both the local setCharacteristicNotification and writing
                // ENABLE_NOTIFICATION_VALUE to the device's CCCD; the action completes in
                // onDescriptorWrite.
                gatt.setCharacteristicNotification(action.characteristic, true);
                Timber.d("gatt.writeDescriptor");
                BluetoothGattDescriptor descriptor = action.characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                break;

            case UnsubscribeCharacteristic:
                if (action.characteristic == null) {
                    Timber.e("Characteristic is null");
                    break;
                }
                Timber.d("Remove subscription");
                // Removed before disabling, so notifications arriving meanwhile are logged as
                // having no callback.
                subscriptions.remove(action.characteristic);
                Timber.d("gatt.setCharacteristicNotification");
                gatt.setCharacteristicNotification(action.characteristic, false);
                Timber.d("gatt.writeDescriptor");
                descriptor = action.characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                break;

            case FindCharacteristic:
                Timber.d("handleFindCharacteristic");
                // The lookup runs synchronously and reports through the callbacks, so the action
                // is dequeued right away whatever the result.
                handleFindCharacteristic(action);
                Timber.e("dequeue 448");
                queue.dequeue(action);
                break;
        }
    }

    private void notifyAboutGeneralError(String info) {
        Timber.e("ERROR: %s device: %s", info, this);
    }

    /**
     * Completes the action on top of this device's queue. It is ignored, with an error log, if the
     * queue is empty, if the top action has another type, or if both sides name a characteristic
     * and the UUIDs differ.
     */
    private void notifyActionSender(BleAction.Type actionType, int status, BluetoothGattCharacteristic characteristic) {
        Timber.d("notifyActionSender: %s status: %s", actionType, status);
        queue.peek(this, action -> {
            if (action == null) {
                notifyAboutGeneralError("Queue is empty");
                return;
            }

            if (action.type != actionType) {
                notifyAboutGeneralError("Different action is on top of actions queue:" + action.type);
                return;
            }

            if (characteristic != null) {
                if (action.characteristic != null) {
                    if (!characteristic.getUuid().equals(action.characteristic.getUuid())) {
                        notifyAboutGeneralError("Different characteristics");
                        return;
                    }
                }
            }

            // A nonzero status is a failure. With delayBetweenActions 100, the first failure
            // retries after 100+200=300 ms, the second after 100+400=500 ms, and the third goes to
            // errorCallback.
            if (status != 0) {
                if ((action.type != BleAction.Type.Connect) && (action.type != BleAction.Type.Disconnect)) {
                    if (retryNumber < MAX_RETRIES) {
                        retryNumber++;
                        int delay = delayBetweenActions + (retryNumber * 200);
                        Timber.w("Retry #%s delay:%s", retryNumber, delay);
                        queue.setDelayBetweenActions(delay);
                        queue.retry();
                        return;
                    }
                }
                if (action.errorCallback != null) {
                    action.errorCallback.call(status);
                }
            } else {
                // On success every callback the action carries is called: the characteristic
                // callback, the generic callback and the discovered service list as an
                // unmodifiable view.
                if (action.characteristic != null && action.characteristicCallback != null) {
                    action.characteristicCallback.call(action.characteristic);
                }
                if (action.genericCallback != null) {
                    action.genericCallback.call();
                }
                if (action.discoverServicesCallback != null) {
                    action.discoverServicesCallback.call(Collections.unmodifiableList(gatt.getServices()));
                }
                preConnectionDelay = 500;
            }

            // Reached on success or final failure, so the next action starts with a fresh retry
            // count.
            retryNumber = 0;
            Timber.e("dequeue 570");
            queue.dequeue(action);
        });
    }

    /**
     * Stops at the first missing level with ERROR_SERVICE_NOT_FOUND or
     * ERROR_CHARACTERISTIC_NOT_FOUND. It does not dequeue; execute does that after it returns.
     */
    private void handleFindCharacteristic(BleAction action) {
        Timber.d("gatt.getService");
        BluetoothGattService service = gatt.getService((action.serviceUuid));
        if (service == null) {
            Timber.e("Unable to find service: %s", action.serviceUuid);
            if (action.errorCallback != null) {
                action.errorCallback.call(BleDevice.ERROR_SERVICE_NOT_FOUND);
            }
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(action.characteristicUuid);
        if (characteristic == null) {
            Timber.e("Unable to find characteristic: %s", action.characteristicUuid);
            if (action.errorCallback != null) {
                action.errorCallback.call(BleDevice.ERROR_CHARACTERISTIC_NOT_FOUND);
            }
            return;
        }
        action.characteristicCallback.call(characteristic);
    }

    /**
     * Receives GATT events and routes each to the queued action it completes; a new instance is
     * created for each connectGatt.
     */
    private class GattCallback extends BluetoothGattCallback {
        /**
         * Any state change is fed, with its status, to a Connect or Disconnect action on top. For
         * example, a connect that fails with STATE_DISCONNECTED reports the error to Connect and
         * then closes the gatt. The state field becomes Connected only when status is
         * GATT_SUCCESS.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Timber.d("onConnectionStateChange: %s  status: %s  newState: %s", gatt.getDevice(), Utils.dumpGattStatus(status), Utils.dumpConnectionState(newState));
            queue.peek(BleDevice.this, action -> {
                Timber.d("Peeked action: %s", action);
                if (action == null) {
                    notifyAboutGeneralError("Unexpected connection state change");
                } else {
                    switch (action.type) {
                        case Connect:
                        case Disconnect:
                            notifyActionSender(action.type, status, null);
                            break;
                        default:
                            notifyAboutGeneralError("Unexpected connection state change");
                            break;
                    }
                }
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        changeState(State.Connected);
                    }
                }

                // Any disconnect, expected or not, closes and nulls the gatt, so a later connect
                // creates a fresh one.
                if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    changeState(State.Disconnected);
                    closeGatt();
                }
            });
        }

        /**
         * Logs the discovered service tree, then completes the DiscoverServices action with the
         * callback status.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Timber.d("onServicesDiscovered: %s", Utils.dumpGattStatus(status));
            for (BluetoothGattService service : gatt.getServices()) {
                Timber.d(" Service: %s", service.getUuid());
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    Timber.d("   Characteristic: %s", characteristic.getUuid());
                }
            }
            notifyActionSender(BleAction.Type.DiscoverServices, status, null);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Timber.d("onCharacteristicRead: %s", Utils.dumpGattStatus(status));
            // Completes the read action first. The value is then copied so later updates to the
            // characteristic object do not change the bytes delivered.
            notifyActionSender(BleAction.Type.ReadCharacteristic, status, characteristic);

            byte[] data = Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length);
            Timber.d("  value: %s", Utils.toHex(data));

            // The reader is removed after one use, so a second read value with no new read action
            // is logged as having no callback.
            queue.sync(() -> {
                Timber.d(" <- %s ", Utils.toHex(data));
                BleAction.CharacteristicUpdateCallback characteristicUpdateCallback = readers.get(characteristic);
                if (characteristicUpdateCallback == null) {
                    notifyAboutGeneralError("No characteristic update callback");
                    return;
                }
                characteristicUpdateCallback.call(characteristic, data);
                readers.remove(characteristic);
            });
        }

        /**
         * Only writes with response reach here; the callback completes the WriteCharacteristic
         * action with the device's status.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Timber.d("onCharacteristicWrite: %s", Utils.dumpGattStatus(status));
            notifyActionSender(BleAction.Type.WriteCharacteristic, status, characteristic);
        }

        /**
         * Notifications are not queued actions: they go straight to the subscription handler with
         * a copy of the value, and nothing is dequeued.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            Timber.d("onCharacteristicChanged: %s", characteristic.getUuid());
            byte[] data = Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length);
            Timber.d("  value: %s", Utils.toHex(data));

            queue.sync(() -> {
                Timber.d(" <-  %s", Utils.toHex(data));
                BleAction.CharacteristicUpdateCallback characteristicUpdateCallback = subscriptions.get(characteristic);
                if (characteristicUpdateCallback == null) {
                    notifyAboutGeneralError("No characteristic update callback");
                    return;
                }
                characteristicUpdateCallback.call(characteristic, data);
            });
        }

        /**
         * Logged only; no queued action waits on this event or on the reliable-write, RSSI and MTU
         * events below.
         */
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Timber.d("onDescriptorRead: %s", Utils.dumpGattStatus(status));

        }

        /**
         * Only CCCD writes matter; they complete a Subscribe or Unsubscribe action on top. A CCCD
         * write while another action type is on top logs an error and dequeues that action.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Timber.d("onDescriptorWrite: %s", Utils.dumpGattStatus(status));

            if (descriptor.getUuid().equals(CLIENT_CHARACTERISTIC_CONFIG)) {
                queue.peek(BleDevice.this, action -> {
                    if (action == null) {
                        notifyAboutGeneralError("Unexpected descriptor write");
                    } else {
                        switch (action.type) {
                            case SubscribeCharacteristic:
                            case UnsubscribeCharacteristic:
                                notifyActionSender(action.type, status, null);
                                break;
                            default:
                                notifyAboutGeneralError("Unexpected descriptor write");
                                Timber.e("dequeue 766");
                                queue.dequeue(action);
                                break;
                        }
                    }
                });
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            Timber.d("onReliableWriteCompleted: %s", Utils.dumpGattStatus(status));

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            Timber.d("onReadRemoteRssi: %s  rssi: %s", Utils.dumpGattStatus(status), rssi);

        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Timber.d("onMtuChanged: %s mtu:%s", Utils.dumpGattStatus(status), mtu);

        }
    }

    /**
     * Called on every real state change with the old and new value, before the state field is
     * updated.
     */
    public interface DeviceStateCallback {
        void onStateChange(State oldState, State newState);
    }

    /**
     * Public aliases of the BleAction callback types, used in this class's public method
     * signatures.
     */
    public interface ErrorCallback extends BleAction.ErrorCallback {
    }

    public interface ConnectCallback extends BleAction.GenericCallback {
    }

    public interface DisconnectCallback extends BleAction.GenericCallback {
    }

    public interface CharacteristicCallback extends BleAction.CharacteristicCallback {
    }

    public interface CharacteristicUpdateCallback extends BleAction.CharacteristicUpdateCallback {
    }

    public interface DiscoverServicesCallback extends BleAction.DiscoverServicesCallback {
    }

    /**
     * Does nothing without a gatt. Otherwise it marks Disconnecting and asks the stack to
     * disconnect, leaving the close to onConnectionStateChange or the caller.
     */
    private void disconnectGatt() {
        if (gatt == null) {
            return;
        }
        changeState(State.Disconnecting);
        Timber.d("gatt.disconnect: %s", this);
        gatt.disconnect();
    }

    /**
     * Runs inside queue.removeExecutor's callback and returns early if the gatt is already null,
     * so a second call does nothing.
     */
    private void closeGatt() {
        queue.removeExecutor(this, () -> {
            if (gatt == null) {
                return;
            }
            Timber.d("gatt.close: %s", this);
            gatt.close();
            gatt = null;
            changeState(State.Disconnected);
        });
    }

    /**
     * Equal states are dropped, so listeners never see a transition from a state to itself.
     */
    private void changeState(State newState) {
        if (state == newState) {
            return;
        }
        Timber.d("Change state from  %s to %s for device: %s ", state, newState, this);
        if (deviceStateCallback != null) {
            deviceStateCallback.onStateChange(state, newState);
        }
        state = newState;
    }

    @Override
    public String toString() {
        return getName() + " [" + getAddress() + "]";
    }

    //Invokes the hidden BluetoothGatt.refresh() via reflection to clear the cached services.
    private boolean refreshGattCache(BluetoothGatt gatt) {
        // Returns false when the method cannot be found or invoked; any exception is logged, not
        // thrown.
        Timber.d("refreshGattCache");
        boolean result = false;
        try {
            final Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                result = (boolean) refresh.invoke(gatt);
            } else {
                Timber.e("unable to find gatt.refresh()");
            }
        } catch (Exception localException) {
            Timber.e("An exception occurred while refreshing GATT cache  %s", localException.getMessage());
        }
        return result;
    }
}

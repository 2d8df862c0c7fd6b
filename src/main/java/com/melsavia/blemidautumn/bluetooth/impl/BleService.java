/*
 * Runs the band's Bluetooth link as a started service. Intents are turned into calls on one inner
 * Ble object, and GATT callbacks go back out as local broadcasts whose actions getIntentFilter
 * lists. Ble keeps the current band and one GATT handle per address. Its write queue lets only one
 * write be in flight and releases the next when the write callback arrives. After a disconnect the
 * app did not ask for, it retries up to three times in a row; a disconnect from the app turns
 * retries off.
 */
package com.melsavia.blemidautumn.bluetooth.impl;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsavia.blemidautumn.Constants;
import com.melsavia.blemidautumn.bean.WristBand;
import com.melsavia.blemidautumn.library.KLog;
import com.melsavia.blemidautumn.task.BackgroundThreadManager;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Queue;
import java.util.UUID;

/**
 * Scans for, connects to and talks with the band; every event goes out as a local broadcast that
 * BaseBleReceiver handles. Commands come in as started intents (ACTION_SCAN, ACTION_CONNECT + EXTRA_ADDRESS,
 * ACTION_DISCONNECT, ACTION_WRITE + EXTRA_DATA).
 */
public class BleService extends Service {
    /**
     * The command actions share the event prefix but none is in EVENTS, so the filter from
     * getIntentFilter never matches a command.
     */
    public static final String ACTION_SCAN = "com.melsavia.sdk.ble.scan";
    public static final String ACTION_CONNECT = "com.melsavia.sdk.ble.connect";
    public static final String ACTION_DISCONNECT = "com.melsavia.sdk.ble.disconnect";
    public static final String ACTION_WRITE = "com.melsavia.sdk.ble.write";
    public static final String EXTRA_ADDRESS = "ADDRESS";
    public static final String EXTRA_DATA = "DATA";
    /**
     * Each name becomes a filter action with the same prefix event() adds, so an event sent under
     * a name missing from this list reaches no receiver that uses getIntentFilter.
     */
    private static final String[] EVENTS = {"start_connect", "BLE_NO_CALLBACK", "gatt_connected", "gatt_disconnected",
            "characteristic_notification", "device_found", "characteristic_changed", "service_discovered",
            "characteristic_write", "BLE_CONNECT_ERROR_257", "BLE_CONNECTION_STATE_CHANGE", "BLE_RECONNECT_TIMES_OUT"};
    /**
     * Client characteristic configuration descriptor from the Bluetooth standard, written to turn
     * notifications on at the band.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Retries allowed in a row after disconnects the app did not ask for; the counter resets on
     * each successful connection.
     */
    private static final int MAX_RECONNECT = 3;

    private Ble mBle;

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        for (String event : EVENTS) {
            filter.addAction("com.melsavia.sdk.ble." + event);
        }
        return filter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBle = new Ble();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents are ignored while the adapter is off or missing, and a null intent is skipped.
        if (intent != null && mBle.adapterEnabled()) {
            String action = intent.getAction();
            if (ACTION_SCAN.equals(action)) {
                mBle.startScan(true);
            } else if (ACTION_CONNECT.equals(action)) {
                mBle.connect(intent.getStringExtra(EXTRA_ADDRESS));
            } else if (ACTION_DISCONNECT.equals(action)) {
                mBle.unbindDevice();
            } else if (ACTION_WRITE.equals(action)) {
                mBle.write(intent.getByteArrayExtra(EXTRA_DATA));
            }
        }
        // The system does not recreate the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started use: binding gives no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        // Disconnects as an app request, so no reconnect is scheduled.
        mBle.unbindDevice();
        super.onDestroy();
    }

    public void bleDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord, int source) {
        // Device, RSSI and raw scan record go out as extras of device_found.
        send(event("device_found").putExtra("DEVICE", device).putExtra("RSSI", rssi).putExtra("SCAN_RECORD", scanRecord));
    }

    public void bleNotSupported() {
        KLog.e("Bluetooth LE not supported");
        // Without LE support, or without an adapter, the service stops itself.
        stopSelf();
    }

    public void bleNoBtAdapter() {
        KLog.e("no Bluetooth adapter");
        stopSelf();
    }

    private static Intent event(String name) {
        return new Intent("com.melsavia.sdk.ble." + name);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private class Ble extends AbsBle {
        /**
         * Writes waiting while one is in flight, kept in order and emptied on disconnect.
         */
        private final Queue<byte[]> mPending = new ArrayDeque<>();
        private BluetoothGattCharacteristic mWrite;
        private BluetoothGattCharacteristic mNotify;
        /**
         * True from sending a command until the write callback finds the queue empty.
         */
        private boolean mWriting;
        /**
         * Set false by a disconnect the app asked for, which stops reconnecting.
         */
        private boolean mNeedReconnect = true;
        private int mReconnects;
        /**
         * Watchdog posted at each connect: if no connection state arrives within
         * CONNECT_DELAY_MILLIS, connecting ends and BLE_NO_CALLBACK is sent.
         */
        private final Runnable mNoCallback = () -> {
            mIsConnecting = false;
            send(event("BLE_NO_CALLBACK"));
        };

        Ble() {
            super(BleService.this);
            mBluetoothGatts = new HashMap<>();
        }

        @Override
        public boolean adapterEnabled() {
            return mBtAdapter != null && mBtAdapter.isEnabled();
        }

        @Override
        public boolean isScanning() {
            return mIsScanning;
        }

        @Override
        public void setNeedReconnect(boolean needReConnect) {
            mNeedReconnect = needReConnect;
        }

        @Override
        public boolean connect(String address) {
            // Switching bands: the scan stops, and the old band is disconnected as an app request
            // before the new one is stored and its retry state is reset.
            stopScan();
            if (mWristBand != null) {
                disconnect(mWristBand.getAddress(), true);
            }
            mWristBand = new WristBand(mBtAdapter.getRemoteDevice(address).getName(), address, 0);
            mNeedReconnect = true;
            mReconnects = 0;
            return connect();
        }

        @Override
        public boolean connect() {
            if (mWristBand == null) {
                return false;
            }
            mIsConnecting = true;
            send(event("start_connect"));
            // Posted before connectGatt so that a connect that never calls back is still reported;
            // onConnectionStateChange removes it.
            mHandler.postDelayed(mNoCallback, CONNECT_DELAY_MILLIS);
            // autoConnect false asks for a direct connection. The handle is kept by address so
            // that disconnect and the reconnect check can find it.
            BluetoothGatt gatt = mBtAdapter.getRemoteDevice(mWristBand.getAddress()).connectGatt(BleService.this, false, mCallback);
            mBluetoothGatts.put(mWristBand.getAddress(), gatt);
            return gatt != null;
        }

        @Override
        public void disconnect(String address, boolean userCode) {
            // userCode true means the app asked for the disconnect, which turns reconnecting off.
            mNeedReconnect = !userCode;
            // Removing the handle first means the later disconnect callback no longer matches the
            // current handle, so it schedules no reconnect.
            BluetoothGatt gatt = mBluetoothGatts.remove(address);
            if (gatt != null) {
                gatt.disconnect();
                mHandler.postDelayed(gatt::close, GATT_CLOSE_DELAY_MILLIS);
            }
            mIsConnected = false;
        }

        @Override
        public boolean discoverServices(String address) {
            BluetoothGatt gatt = mBluetoothGatts.get(address);
            return gatt != null && gatt.discoverServices();
        }

        @Override
        public void unbindDevice() {
            // The band is forgotten after the disconnect, so connect() without an address returns
            // false until a new address is given.
            if (mWristBand != null) {
                disconnect(mWristBand.getAddress(), true);
                mWristBand = null;
            }
        }

        @Override
        public BluetoothGattCharacteristic getWriteCharacter() {
            return mWrite;
        }

        @Override
        public BluetoothGattCharacteristic getNotifyCharacter() {
            return mNotify;
        }

        /**
         * One write at a time: the next goes when the band has taken the last.
         */
        synchronized void write(byte[] data) {
            // While a write is in flight the data waits in order; with none in flight and no
            // connection, the data is not sent or kept.
            if (mWriting) {
                mPending.add(data);
            } else if (isConnected()) {
                mWriting = true;
                sendCmd(data);
            }
        }

        synchronized void written() {
            // The flag stays true only when another write was sent, so once the queue is empty the
            // next write() goes straight out.
            byte[] next = mPending.poll();
            mWriting = next != null;
            if (next != null) {
                sendCmd(next);
            }
        }

        /**
         * Resets all write state on disconnect, so queued data never goes to a later connection.
         */
        synchronized void closed() {
            mIsConnected = false;
            mWriting = false;
            mPending.clear();
            characteristics = null;
        }

        private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Any state callback ends the watchdog and the connecting state.
                mHandler.removeCallbacks(mNoCallback);
                mIsConnecting = false;
                send(event("BLE_CONNECTION_STATE_CHANGE").putExtra("STATUS", status).putExtra("NEW_STATUS", newState));
                // Status 257 gets its own event in addition to the general state event.
                if (status == 257) {
                    send(event("BLE_CONNECT_ERROR_257"));
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mIsConnected = true;
                    mReconnects = 0;
                    send(event("gatt_connected"));
                    // Service discovery starts as soon as the link is up.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The write queue is cleared first; the handle itself is closed after
                    // GATT_CLOSE_DELAY_MILLIS.
                    closed();
                    mHandler.postDelayed(gatt::close, GATT_CLOSE_DELAY_MILLIS);
                    send(event("gatt_disconnected"));
                    // Reconnects only when the app has not asked to disconnect, a band is kept,
                    // and this handle is still the current one for its address.
                    if (mNeedReconnect && mWristBand != null && mBluetoothGatts.get(mWristBand.getAddress()) == gatt) {
                        // Post-increment: counts 0, 1 and 2 retry, so three retries can follow in
                        // a row and the fourth disconnect sends the timeout event. Each retry
                        // waits CONNECT_DELAY_MILLIS.
                        if (mReconnects++ < MAX_RECONNECT) {
                            mHandler.postDelayed(() -> connect(), CONNECT_DELAY_MILLIS);
                        } else {
                            send(event("BLE_RECONNECT_TIMES_OUT"));
                        }
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Cleared first so that a new discovery never keeps characteristics from an
                // earlier one.
                mWrite = null;
                mNotify = null;
                for (BluetoothGattService service : gatt.getServices()) {
                    // Only the three known band services are searched. Across them, in order, the
                    // first writable characteristic (with or without response) and the first
                    // notifying one are kept.
                    if (Arrays.asList(Constants.CustomUUID.BAND_SERVICE_MAIN, Constants.ZGUUID.BAND_SERVICE_MAIN_ZG,
                            Constants.R1UUID.BAND_SERVICE_MAIN_R1).contains(service.getUuid())) {
                        send(event("service_discovered").putExtra("SERVICE_UUID", service.getUuid().toString()));
                        characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic c : characteristics) {
                            int properties = c.getProperties();
                            if (mWrite == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                                mWrite = c;
                            }
                            if (mNotify == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                mNotify = c;
                            }
                        }
                    }
                }
                // Notifications are turned on locally and, through the configuration descriptor,
                // at the band; a characteristic without that descriptor gets only the local
                // switch.
                if (mNotify != null) {
                    gatt.setCharacteristicNotification(mNotify, true);
                    BluetoothGattDescriptor descriptor = mNotify.getDescriptor(CLIENT_CONFIG);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // CONNECTED tells whether the descriptor write, and so the notification setup,
                // succeeded.
                send(event("characteristic_notification").putExtra("CONNECTED", status == BluetoothGatt.GATT_SUCCESS)
                        .putExtra("CHARACTER_UUID", descriptor.getCharacteristic().getUuid().toString()));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Every notification value is forwarded raw, together with the band's address.
                send(event("characteristic_changed").putExtra("VALUE", characteristic.getValue())
                        .putExtra("ADDRESS", gatt.getDevice().getAddress()));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // The written value is reported before the next queued write is released.
                send(event("characteristic_write").putExtra("DATA", characteristic.getValue()));
                written();
                BackgroundThreadManager.getInstance().wakeUp();
            }
        };
    }
}

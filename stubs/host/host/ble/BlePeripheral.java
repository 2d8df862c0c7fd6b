// Stands in for a BLE peripheral (wearable, sensor, scale) near the phone, through Robolectric's Bluetooth shadows:
// it advertises, accepts the GATT connection and answers only with the bytes the test gives it.
package host.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import name.velmevik.ble.ActionsQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A BLE peripheral that a test puts in range. It advertises its name, service UUIDs and manufacturer data to the
 * app's running scans, accepts the app's GATT connection, offers the characteristics the test declares, records
 * every write, answers reads with the values set and sends the notifications the test gives it (at once, or as
 * the reply to a write). GATT callbacks reach the app on the main looper, as the radio would on its own thread.
 * <pre>
 * BlePeripheral.bluetoothOn();                     // adapter on; BLUETOOTH_SCAN/CONNECT, location granted and on
 * BlePeripheral strap = new BlePeripheral("C0:11:22:33:44:55", "Heart Rate Sensor")
 *         .characteristic(uuid(0x180D), uuid(0x2A37), PROPERTY_NOTIFY)
 *         .characteristic(uuid(0x180F), uuid(0x2A19), PROPERTY_READ | PROPERTY_NOTIFY);   // Utils.uuid
 * strap.setValue(uuid(0x2A19), (byte) 80);         // what reads get
 * strap.inRange();                                 // once the app scans (a screen engaged the scanner)
 * deviceManager.engageDevice(strap.address);       // ...the app connects
 * BlePeripheral.settle(2000);                      // BleDevice waits 2 s (0.5 s later on) before connectGatt
 * strap.notification(uuid(0x2A37), (byte) 0, (byte) 72); BlePeripheral.settle();
 * strap.replyTo(w -> w[0] == 0x01, uuid(0xFFF2), reply); ...; strap.written(uuid(0xFFF1)) // writes in order
 * </pre>
 * The app's BLE actions run on its ActionsQueue thread: {@link #settle()} pauses the background loopers and runs
 * them and the main looper, one at a time, until nothing is due; nothing moves on between two settle() calls.
 * The app's GHardwareManager, ActionsQueue and scanner are singletons kept by all tests of a JVM: a test ends with
 * outOfRange(), GHardwareManager.unPairDevice of what it paired, its screens stopped (scanner released), settle().
 */
public class BlePeripheral {

    public interface WriteHandler {
        void written(UUID characteristic, byte[] value);
    }

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int GATT_CONN_TIMEOUT = 8;
    private static final int GATT_ERROR = 133;

    public final String address;
    private final BluetoothDevice device;
    private final String name;
    private final List<UUID> advertisedServices = new ArrayList<>();
    private byte[] manufacturerData;
    private final Map<UUID, BluetoothGattService> services = new LinkedHashMap<>();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Map<UUID, byte[]> values = new HashMap<>();
    private final Map<UUID, List<byte[]>> writes = new HashMap<>();
    private final List<Object[]> replies = new ArrayList<>();
    private WriteHandler writeHandler;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private boolean inRange;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    /** Grants what the app checks before scanning and connecting: Bluetooth on, its permissions, location. */
    public static void bluetoothOn() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    /** Runs what is due on the main looper and the background ones (the app's ActionsQueue) until all are idle. */
    public static void settle() {
        for (int round = 0; round < 1000; round++) {
            List<ShadowLooper> loopers = loopers();
            loopers.forEach(ShadowLooper::idle);
            if (loopers.stream().allMatch(ShadowLooper::isIdle)) {
                return;
            }
        }
        throw new IllegalStateException("the app's loopers never get idle");
    }

    /** Lets this much time pass, settling every 100 ms (BleDevice waits 2 s, later 0.5 s, before it connects). */
    public static void settle(long millis) {
        settle();
        for (long passed = 0; passed < millis; passed += 100) {
            ShadowLooper.idleMainLooper(Math.min(100, millis - passed), TimeUnit.MILLISECONDS);
            settle();
        }
    }

    // the live loopers; the background ones paused, so that their tasks run only in settle(), one thread at a time
    private static List<ShadowLooper> loopers() {
        List<ShadowLooper> loopers = new ArrayList<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                loopers.add(shadowOf(looper));
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).pause();
                }
            }
        }
        return loopers;
    }

    /** A peripheral with this address and advertised name (null: none, as some scales). */
    public BlePeripheral(String address, String name) {
        this.address = address;
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
        ActionsQueue.instance(); // the app's BLE thread, made now to be paused from the start
        loopers();
    }

    public BlePeripheral serviceUuids(UUID... uuids) {
        advertisedServices.addAll(Arrays.asList(uuids));
        return this;
    }

    /** Manufacturer specific advertising data, company id first (little endian). */
    public BlePeripheral manufacturerData(byte... data) {
        manufacturerData = data;
        return this;
    }

    /** Offers a characteristic (BluetoothGattCharacteristic.PROPERTY_*) in a service, with a CCC if it notifies. */
    public BlePeripheral characteristic(UUID service, UUID uuid, int properties) {
        BluetoothGattService gattService = services.computeIfAbsent(service,
                s -> new BluetoothGattService(s, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        gattService.addCharacteristic(characteristic);
        characteristics.put(uuid, characteristic);
        return this;
    }

    /** The value the app's reads of this characteristic get. */
    public void setValue(UUID characteristic, byte... value) {
        values.put(characteristic, value);
        characteristics.get(characteristic).setValue(value);
    }

    /** Comes in range: advertises to the running scans and accepts connections. */
    public void inRange() {
        inRange = true;
        advertise();
    }

    /** One advertisement to every scan running now whose filters (if any) it matches. */
    public void advertise() {
        if (!inRange) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            List<ScanFilter> filters = scan.scanFilters();
            if (scan.scanCallback() != null && (filters == null || filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result)))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** Goes out of range: stops advertising, drops a live connection and fails the next ones. */
    public void outOfRange() {
        inRange = false;
        if (gatt != null && shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Sends a notification (or indication) if connected and the app enabled it; false if it could not go. */
    public boolean notification(UUID characteristic, byte... value) {
        BluetoothGattCharacteristic gattCharacteristic = characteristics.get(characteristic);
        BluetoothGattDescriptor config = gattCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (!isConnected() || config == null || config.getValue() == null || config.getValue()[0] == 0) {
            return false;
        }
        BluetoothGatt connection = gatt;
        radio.post(() -> {
            gattCharacteristic.setValue(value);
            app.onCharacteristicChanged(connection, gattCharacteristic, value);
        });
        return true;
    }

    /** Answers the first later write that the matcher accepts with these notifications, in order. */
    public void replyTo(Predicate<byte[]> write, UUID characteristic, byte[]... notifications) {
        replies.add(new Object[]{write, characteristic, notifications});
    }

    /** Called with every write, after the queued replies. */
    public void onWrite(WriteHandler handler) {
        writeHandler = handler;
    }

    /** The byte arrays the app wrote to this characteristic, in order. */
    public List<byte[]> written(UUID characteristic) {
        return new ArrayList<>(writes.getOrDefault(characteristic, new ArrayList<>()));
    }

    @SuppressWarnings("unchecked")
    private void record(UUID characteristic, byte[] value) {
        writes.computeIfAbsent(characteristic, c -> new ArrayList<>()).add(value);
        Iterator<Object[]> iterator = replies.iterator();
        while (iterator.hasNext()) {
            Object[] reply = iterator.next();
            if (((Predicate<byte[]>) reply[0]).test(value)) {
                iterator.remove();
                for (byte[] notification : (byte[][]) reply[2]) {
                    notification((UUID) reply[1], notification);
                }
                return;
            }
        }
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, ScanRecord.DATA_TYPE_FLAGS, new byte[]{0x06});
        if (name != null) {
            field(out, ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE, name.getBytes(StandardCharsets.UTF_8));
        }
        for (UUID uuid : advertisedServices) {
            field(out, ScanRecord.DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE, ByteBuffer.allocate(16)
                    .order(ByteOrder.LITTLE_ENDIAN).putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits()).array());
        }
        if (manufacturerData != null) {
            field(out, ScanRecord.DATA_TYPE_MANUFACTURER_SPECIFIC_DATA, manufacturerData);
        }
        return out.toByteArray();
    }

    private static void field(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }

    // connectGatt on the device: the app's callback is wrapped so that writes are seen and callbacks come later
    private void onConnectGatt(BluetoothGatt connection) {
        gatt = connection;
        app = shadowOf(connection).getGattCallback();
        shadowOf(connection).setGattCallback(new Radio());
        for (BluetoothGattService service : services.values()) {
            shadowOf(connection).addDiscoverableService(service);
        }
        for (BluetoothGattCharacteristic characteristic : characteristics.values()) {
            shadowOf(connection).allowCharacteristicNotification(characteristic);
        }
        if (inRange) {
            shadowOf(connection).notifyConnection(address);
        } else {
            BluetoothGattCallback callback = app;
            radio.post(() -> callback.onConnectionStateChange(connection, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    // what the shadow GATT calls, handed to the app's callback on the main looper
    private class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback callback = app;

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            int reason = newState == BluetoothProfile.STATE_DISCONNECTED && !inRange ? GATT_CONN_TIMEOUT : status;
            radio.post(() -> callback.onConnectionStateChange(g, reason, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio.post(() -> callback.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            byte[] answer = values.getOrDefault(c.getUuid(), value);
            radio.post(() -> {
                c.setValue(answer);
                callback.onCharacteristicRead(g, c, answer, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            radio.post(() -> {
                callback.onCharacteristicWrite(g, c, status);
                record(c.getUuid(), value);
                if (writeHandler != null) {
                    writeHandler.written(c.getUuid(), value);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            radio.post(() -> callback.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            radio.post(() -> callback.onDescriptorRead(g, d, status, value));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            radio.post(() -> callback.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            radio.post(() -> callback.onReadRemoteRssi(g, rssi, status));
        }
    }
}

/*
 * Each action carries a type, the executor that runs it and an error callback, plus the fields its
 * type needs. Only the static factories can create actions. Each factory sets the fields for its
 * type and leaves the others null or false, and the executor reads them when ActionsQueue hands
 * the action over. Only type, executor and errorCallback are final; every other field stays public
 * and writable.
 */
package name.velmevik.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

// One GATT operation waiting in the ActionsQueue for its executor (the BleDevice)
public class BleAction {

    public enum Type {
        Connect,
        Disconnect,
        DiscoverServices,
        WriteCharacteristic,
        WriteCharacteristicNoResponse,
        ReadCharacteristic,
        SubscribeCharacteristic,
        UnsubscribeCharacteristic,
        FindCharacteristic
    }

    /**
     * ActionsQueue compares executors by identity to peek at, remove and run a device's actions.
     */
    public interface Executor {
        void execute(BleAction action);
    }

    /**
     * Receives an int status chosen by the executor when the action fails.
     */
    public interface ErrorCallback {
        void call(int status);
    }

    public interface GenericCallback {
        void call();
    }

    public interface CharacteristicCallback {
        void call(BluetoothGattCharacteristic characteristic);
    }

    /**
     * Receives the characteristic together with bytes. read uses it for the value read, and
     * subscribe uses it for each update.
     */
    public interface CharacteristicUpdateCallback {
        void call(BluetoothGattCharacteristic characteristic, byte[] data);
    }

    public interface DiscoverServicesCallback {
        void call(List<BluetoothGattService> services);
    }

    public final Type type;
    public final Executor executor;
    public final ErrorCallback errorCallback;
    /**
     * Only the connect factory sets this; it is false for every other type.
     */
    public boolean autoConnect;
    /**
     * Set by the characteristic factories. It stays null for connect, disconnect, discoverServices
     * and find.
     */
    public BluetoothGattCharacteristic characteristic;
    /**
     * Only write and writeNoResponse carry bytes; read, subscribe and unsubscribe pass null.
     */
    public byte[] data;
    /**
     * Only find sets the two UUIDs, naming the characteristic to look up instead of passing the
     * object.
     */
    public UUID serviceUuid;
    public UUID characteristicUuid;
    public GenericCallback genericCallback;
    /**
     * Completion callback for write, writeNoResponse, subscribe, unsubscribe and find; read leaves
     * it null.
     */
    public CharacteristicCallback characteristicCallback;
    /**
     * Set only by read and subscribe.
     */
    public CharacteristicUpdateCallback characteristicUpdateCallback;
    public DiscoverServicesCallback discoverServicesCallback;

    /**
     * Private, so every action is built through a factory that matches its fields to its type.
     */
    private BleAction(Type type, Executor executor, ErrorCallback errorCallback) {
        this.type = type;
        this.executor = executor;
        this.errorCallback = errorCallback;
    }

    public static BleAction connect(boolean autoConnect, Executor executor, GenericCallback connectCallback, ErrorCallback errorCallback) {
        BleAction action = new BleAction(Type.Connect, executor, errorCallback);
        action.autoConnect = autoConnect;
        action.genericCallback = connectCallback;
        return action;
    }

    public static BleAction disconnect(Executor executor, GenericCallback disconnectCallback, ErrorCallback errorCallback) {
        BleAction action = new BleAction(Type.Disconnect, executor, errorCallback);
        action.genericCallback = disconnectCallback;
        return action;
    }

    public static BleAction discoverServices(Executor executor, DiscoverServicesCallback discoverServicesCallback, ErrorCallback errorCallback) {
        BleAction action = new BleAction(Type.DiscoverServices, executor, errorCallback);
        action.discoverServicesCallback = discoverServicesCallback;
        return action;
    }

    public static BleAction write(Executor executor, BluetoothGattCharacteristic characteristic, byte[] data, CharacteristicCallback characteristicCallback, ErrorCallback errorCallback) {
        return characteristicAction(Type.WriteCharacteristic, executor, characteristic, data, characteristicCallback, errorCallback);
    }

    public static BleAction writeNoResponse(Executor executor, BluetoothGattCharacteristic characteristic, byte[] data, CharacteristicCallback characteristicCallback, ErrorCallback errorCallback) {
        return characteristicAction(Type.WriteCharacteristicNoResponse, executor, characteristic, data, characteristicCallback, errorCallback);
    }

    /**
     * Read reports through the update callback, so the bytes read arrive together with the
     * characteristic.
     */
    public static BleAction read(Executor executor, BluetoothGattCharacteristic characteristic, CharacteristicUpdateCallback characteristicReadCallback, ErrorCallback errorCallback) {
        BleAction action = characteristicAction(Type.ReadCharacteristic, executor, characteristic, null, null, errorCallback);
        action.characteristicUpdateCallback = characteristicReadCallback;
        return action;
    }

    /**
     * Takes two callbacks: subscribeCallback for when the subscription completes, and
     * characteristicUpdateCallback for each later update.
     */
    public static BleAction subscribe(Executor executor, BluetoothGattCharacteristic characteristic, CharacteristicCallback subscribeCallback, CharacteristicUpdateCallback characteristicUpdateCallback, ErrorCallback errorCallback) {
        BleAction action = characteristicAction(Type.SubscribeCharacteristic, executor, characteristic, null, subscribeCallback, errorCallback);
        action.characteristicUpdateCallback = characteristicUpdateCallback;
        return action;
    }

    public static BleAction unsubscribe(Executor executor, BluetoothGattCharacteristic characteristic, CharacteristicCallback unsubscribeCallback, ErrorCallback errorCallback) {
        return characteristicAction(Type.UnsubscribeCharacteristic, executor, characteristic, null, unsubscribeCallback, errorCallback);
    }

    /**
     * Identifies the characteristic by service and characteristic UUID rather than by a
     * characteristic object.
     */
    public static BleAction find(Executor executor, UUID serviceUuid, UUID characteristicUuid, CharacteristicCallback characteristicCallback, ErrorCallback errorCallback) {
        BleAction action = new BleAction(Type.FindCharacteristic, executor, errorCallback);
        action.serviceUuid = serviceUuid;
        action.characteristicUuid = characteristicUuid;
        action.characteristicCallback = characteristicCallback;
        return action;
    }

    /**
     * Shared by the characteristic factories; read and subscribe set their update callback after
     * it returns.
     */
    private static BleAction characteristicAction(Type type, Executor executor, BluetoothGattCharacteristic characteristic, byte[] data, CharacteristicCallback characteristicCallback, ErrorCallback errorCallback) {
        BleAction action = new BleAction(type, executor, errorCallback);
        action.characteristic = characteristic;
        action.data = data;
        action.characteristicCallback = characteristicCallback;
        return action;
    }

    @Override
    public String toString() {
        // For example "Connect", or "WriteCharacteristic" followed by the characteristic UUID.
        return type + (characteristic != null ? " " + characteristic.getUuid() : "");
    }
}

package zalvotia.net.cn.iweightlibrary.bleprofile;

/**
 * Connection events reported by a BleManager to the listener set with setGattCallbacks.
 */
public interface BleManagerCallbacks {
	/**
	 * Called when device gets connected.
	 */
	void onDeviceConnected();

	/**
	 * Called when service discovery has finished.
	 */
	void onServicesDiscovered();

	/**
	 * Called when device gets disconnected.
	 */
	void onDeviceDisconnected();

	/**
	 * Called when an indication has been received
	 */
	void onIndicationSuccess();

	/**
	 * Called if a BluetoothGatt error occurs and couldn't be handled.
	 *  @param message the error message
	 * @param errorCode error code
	 */
	void onError(String message, int errorCode);
}

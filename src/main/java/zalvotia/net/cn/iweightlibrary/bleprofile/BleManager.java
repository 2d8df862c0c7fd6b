package zalvotia.net.cn.iweightlibrary.bleprofile;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Generic so an implementation can require its own callback subtype through setGattCallbacks.
 */
public interface BleManager<E extends BleManagerCallbacks> {

	/**
	 * Connects to the Bluetooth device.
	 *  @param context the application context
	 * @param device {@link BluetoothDevice} object that will be used to connect to a device.
	 */
	void connect(final Context context, final BluetoothDevice device);


	/**
	 * Disconnects from the device.
	 */
	void disconnect();
	//关闭蓝牙服务
	void closeBluetoothGatt();
	/**
	 * Sets the manager callback listener
	 * @param callbacks
	 * the callback listener object
	 */
	void setGattCallbacks(E callbacks);
}

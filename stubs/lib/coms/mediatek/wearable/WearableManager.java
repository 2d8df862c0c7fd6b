// Stand-in for the MediaTek wearable SDK's WearableManager (vendor SDK, not served): keeps the remote device and,
// on connect, reports the connection state (3 connected, 5 disconnected: no device set) to the FOTA callbacks.
package coms.mediatek.wearable;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import coms.mediatek.ctrl.fota.common.FotaOperator;

public class WearableManager {
    private static final int STATE_CONNECTED = 3, STATE_DISCONNECTED = 5;
    private static WearableManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private BluetoothDevice remoteDevice;

    public static synchronized WearableManager getInstance() {
        if (instance == null)
            instance = new WearableManager();
        return instance;
    }

    public boolean init(boolean isDefault, Context context, String name, int configXmlRes) {
        this.context = context;
        return true;
    }

    public void setRemoteDevice(BluetoothDevice device) {
        remoteDevice = device;
    }

    public void connect() {
        int state = remoteDevice != null ? STATE_CONNECTED : STATE_DISCONNECTED;
        handler.post(() -> FotaOperator.getInstance(context).onConnectionStateChange(state));
    }

    public void destroy() {
        remoteDevice = null;
    }
}

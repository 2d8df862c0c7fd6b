// Stand-in for the MediaTek FOTA SDK's FotaOperator (vendor SDK, not served), the device side of a firmware update:
// it tells the registered callbacks the connection state WearableManager reports, and sends a firmware file by
// reading it through, reporting the progress in percent and then the end status (0 sent, -1 unreadable).
package coms.mediatek.ctrl.fota.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FotaOperator {
    private static final int STATUS_SENT = 0, STATUS_FAILED = -1;
    private static FotaOperator instance;
    private final List<IFotaOperatorCallback> callbacks = new CopyOnWriteArrayList<>();

    public static synchronized FotaOperator getInstance(Context context) {
        if (instance == null)
            instance = new FotaOperator();
        return instance;
    }

    public boolean registerFotaCallback(IFotaOperatorCallback callback) {
        return !callbacks.contains(callback) && callbacks.add(callback);
    }

    public boolean unregisterFotaCallback(IFotaOperatorCallback callback) {
        return callbacks.remove(callback);
    }

    public void onConnectionStateChange(int state) {
        for (IFotaOperatorCallback callback : callbacks)
            callback.onConnectionStateChange(state);
    }

    public void sendFotaFirmwareData(int which, String filePath) {
        File file = new File(filePath);
        long sent = 0;
        int reported = -1;
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                sent += len;
                int percent = (int) (sent * 100 / file.length());
                if (percent != reported) {
                    reported = percent;
                    for (IFotaOperatorCallback callback : callbacks)
                        callback.onProgress(percent);
                }
            }
        } catch (IOException e) {
            for (IFotaOperatorCallback callback : callbacks)
                callback.onStatusReceived(STATUS_FAILED);
            return;
        }
        for (IFotaOperatorCallback callback : callbacks)
            callback.onStatusReceived(STATUS_SENT);
    }
}

package com.melsavia.blemidautumn.task;

import android.content.Context;
import android.content.Intent;

import com.melsavia.blemidautumn.bluetooth.impl.BleService;

/**
 * Writes one packet to the band through BleService. With flag set (default) the next task waits for the
 * write callback, else it follows after delay ms.
 */
public class BleWriteDataTask implements ITask {
    private static final long WRITE_TIMEOUT = 3000;
    private final Context context;
    private final byte[] data;
    private final int delay;
    private boolean flag = true;

    public BleWriteDataTask(Context context, byte[] data) {
        this(context, data, 0);
    }

    public BleWriteDataTask(Context context, byte[] data, int delay) {
        this.context = context;
        this.data = data;
        this.delay = delay;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        context.startService(new Intent(context, BleService.class).setAction(BleService.ACTION_WRITE).putExtra(BleService.EXTRA_DATA, data));
        if (flag) {
            BackgroundThreadManager.getInstance().waitWakeUp(WRITE_TIMEOUT);
        } else if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

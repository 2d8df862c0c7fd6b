/*
 * Runs the SDK's connect-and-query path against a simulated band. BleService is started with a
 * connect intent. A local broadcast receiver queues a request for record 0 of the day totals once
 * notifications are enabled, and parses the band's reply. The test plays the platform's part by
 * feeding each service intent the SDK starts into the same ServiceController. The receiver is
 * registered before the service starts, so neither broadcast is missed.
 */
package com.melsavia.blemidautumn.bluetooth.impl;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsavia.blemidautumn.Constants;
import com.melsavia.blemidautumn.bluetooth.BleFactory;
import com.melsavia.blemidautumn.bluetooth.cmdimpl.MelsaviaSendBluetoothCmdImpl;
import com.melsavia.blemidautumn.output.total_sport.impl.MelsaviaTotalsportParse;
import com.melsavia.blemidautumn.task.BackgroundThreadManager;

import host.ble.BlePeripheral;

import java.util.UUID;

import name.velmevik.ble.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

    /**
     * The write and notify characteristics under the band's main service: the SDK writes its
     * commands to the first and receives the replies on the second.
     */
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    // README's example connects to a Melsavia band, asks for record 0 of the day totals and parses the answer
    @Test
    public void readmeExampleReadsADaysTotals() throws InterruptedException {
        Application context = RuntimeEnvironment.getApplication();
        BlePeripheral.bluetoothOn();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BlePeripheral band = new BlePeripheral("57:00:00:00:00:01", "Band-1")
                .characteristic(Constants.CustomUUID.BAND_SERVICE_MAIN, WRITE, PROPERTY_WRITE)
                .characteristic(Constants.CustomUUID.BAND_SERVICE_MAIN, NOTIFY, PROPERTY_NOTIFY);
        // record 0 of 2024-06-10: 8000 steps, 6000 m, 300 kcal
        band.replyTo(w -> w[2] == 0x29, NOTIFY, new byte[]{0x21, -1, 0x29, 15, 0, 0, 24, 5, 9, 0x40, 0x1F, 0, 0, 0x70, 0x17, 0, 0, 0x2C, 1});
        band.inRange();

        // A one-element array, because the anonymous receiver can only capture effectively final
        // locals but still has to hand back the parsed result.
        String[] totals = new String[1];
        BleFactory.saveSdkType(context, 1);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if ("com.melsavia.sdk.ble.characteristic_notification".equals(intent.getAction())) {
                    BackgroundThreadManager.getInstance().addWriteData(c,
                            MelsaviaSendBluetoothCmdImpl.getInstance().getDataAccordingIndex(0x29, 0));
                } else if ("com.melsavia.sdk.ble.characteristic_changed".equals(intent.getAction())) {
                    byte[] frame = intent.getByteArrayExtra("VALUE");
                    // The length and command checks ignore any other notification, so only the
                    // reply to 0x29 is parsed.
                    if (frame != null && frame.length > 3 && frame[2] == 0x29) {
                        totals[0] = MelsaviaTotalsportParse.parse(frame);
                    }
                }
            }
        }, BleService.getIntentFilter());
        // The first start uses start id 1. The loop below continues from 2, so each delivered
        // intent gets a new id.
        ServiceController<BleService> service = Robolectric.buildService(BleService.class, new Intent(context, BleService.class)
                .setAction(BleService.ACTION_CONNECT).putExtra(BleService.EXTRA_ADDRESS, band.address)).create().startCommand(0, 1);
        // the intents the SDK starts its service with, delivered as Android would
        for (int id = 2; totals[0] == null && id < 300; id++) {
            BlePeripheral.settle(100);
            Thread.sleep(20);
            // getNextStartedService removes the intent it returns, so each intent is delivered
            // once.
            Intent started = shadowOf(context).getNextStartedService();
            if (started != null) service.withIntent(started).startCommand(0, id);
        }
        assertEquals("{\"index\":0,\"date\":\"2024-06-10\",\"steps\":8000,\"distance\":6000,\"calories\":300}", totals[0]);
        // The first write the band saw must be the query itself.
        assertEquals("21 FF 29 03 02 00 00", Utils.toHex(band.written(WRITE).get(0)));

        // The band leaves range before the service is destroyed, and a final settle runs any
        // disconnect work that is still pending.
        band.outOfRange();
        service.destroy();
        BlePeripheral.settle();
    }
}

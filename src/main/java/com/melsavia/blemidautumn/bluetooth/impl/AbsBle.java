/*
 * Implements IBle on Android's Bluetooth LE stack. The constructor checks BLE support through the
 * BleService and fetches the adapter. scan() starts the legacy startLeScan and, on Lollipop or
 * later, also the BluetoothLeScanner, filtering by service UUIDs chosen from the SDK type that
 * BleFactory reads. Both scan callbacks forward found devices to the service, and a runnable
 * posted on the main-looper handler ends the scan after SCAN_PERIOD. Connection state rests on
 * mWristBand, the per-address gatt map and the characteristics list, which sendCmd also uses.
 * Several IBle methods here return constants or have empty bodies.
 */
package com.melsavia.blemidautumn.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.melsavia.blemidautumn.Constants;
import com.melsavia.blemidautumn.bean.WristBand;
import com.melsavia.blemidautumn.bluetooth.BleFactory;
import com.melsavia.blemidautumn.bluetooth.IBle;
import com.melsavia.blemidautumn.library.KLog;
import com.melsavia.blemidautumn.utils.BluetoothUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AbsBle implements IBle {

    /**
     * Delay in milliseconds (10 s) after which mStopScanRunnable ends a scan started by scan().
     */
    protected static final long SCAN_PERIOD = 10000;
    protected static final int GATT_CLOSE_DELAY_MILLIS = 1000;
    protected static final long CONNECT_DELAY_MILLIS = 5000;

    /**
     * Set true in scan() and false in stopScan(); scan() uses it to stop a running scan before
     * restarting.
     */
    protected boolean mIsScanning;
    protected boolean mIsConnected;
    protected boolean mIsConnecting;

    protected BluetoothAdapter mBtAdapter;
    BluetoothLeScanner mBluetoothLeScanner;
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by device address; isConnected and sendCmd look up the entry for mWristBand's address.
     */
    protected Map<String, BluetoothGatt> mBluetoothGatts;
    public WristBand mWristBand;
    /**
     * isConnected treats a null or empty list as not connected, and getCharacteristic searches it
     * by UUID.
     */
    protected List<BluetoothGattCharacteristic> characteristics;

    /**
     * Start time of the latest scan in milliseconds; both scan callbacks compare against it for
     * their 15 s cutoff.
     */
    protected long mLastScanTime;

    private BleService mService;

    /**
     * Without the BLE system feature, the constructor reports it and returns early, leaving
     * mBtAdapter and callback null. A null adapter is reported but construction continues.
     * callback is created only when hasLollipop is true.
     */
    public AbsBle(BleService service) {
        // Use this check to determine whether BLE is supported on the device.
        // Then you can selectively disable BLE-related features.
        mService = service;
        if (!mService.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mService.bleNotSupported();
            return;
        }
        // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) mService.getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBtAdapter == null) {
            mService.bleNoBtAdapter();
        }
        if (BluetoothUtils.hasLollipop()) {
            callback = new MyScanCallback();
        }
    }

    public WristBand getWristBand() {
        return mWristBand;
    }

    public void setWristBand(WristBand wristBand) {
        mWristBand = wristBand;
    }

    @Override
    public void startScan(boolean isRefresh) {
        KLog.d("-----------测试.----扫描");
        scan( isRefresh);
    }

    @Override
    public void stopScan() {
        // The flag is cleared before the Bluetooth check, so the scanning state resets even when
        // Bluetooth is off.
        KLog.file("lastScanCount = " + scanCount);
        mIsScanning = false;
        if (!BluetoothUtils.isEnabledBluetooth(mService)) {
            return;
        }
        // Both scan APIs are stopped because scan() starts both on Lollipop or later.
        if (BluetoothUtils.hasLollipop()) {
            mBluetoothLeScanner = mBtAdapter.getBluetoothLeScanner();
            mBluetoothLeScanner.stopScan(callback);
        }
        // Any exception from the legacy stop is printed and swallowed.
        try {
            if (mBtAdapter != null && mBtAdapter.isEnabled() && mBtAdapter.getState() == BluetoothAdapter.STATE_ON) {
                mBtAdapter.stopLeScan(mLeScanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops the pending timeout so it does not fire again after this stop.
        mHandler.removeCallbacks(mStopScanRunnable);
    }


    @Override
    public boolean adapterEnabled() {
        return false;
    }

    @Override
    public boolean isScanning() {
        return false;
    }

    /**
     * Returns true only when a band is set, a gatt exists for its address, characteristics is
     * non-empty and mIsConnected is set. A null map throws inside the try, which yields false.
     */
    @Override
    public boolean isConnected() {
        try {
            if (mWristBand == null) {
                return false;
            }
            BluetoothGatt bluetoothGatt = mBluetoothGatts.get(mWristBand.getAddress());
            if (bluetoothGatt == null) {
                return false;
            }
            if (characteristics == null || characteristics.size() == 0) {
                return false;
            }
            return mIsConnected;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isConnecting() {
        return mIsConnecting;
    }

    @Override
    public void setNeedReconnect(boolean needReConnect) {

    }

    /**
     * Counts results from both callbacks since the last scan() call; it is reset at scan start and
     * logged at each stop.
     */
    protected long scanCount = 0;

    /**
     * 扫描
     *
     * @param ifRefresh true: 按SDK类型的服务UUID过滤扫描 false: 扫描全部设备
     */
    private void scan(boolean ifRefresh) {
        // The counters and start time are reset before the Bluetooth check, so they reset even
        // when scan returns early.
        KLog.i("scan");
        KLog.file(" lastScanCount = " + scanCount);
        scanCount = 0;
        mStopCount = 0;
        mLastScanTime = System.currentTimeMillis();

        if (!BluetoothUtils.isEnabledBluetooth(mService)) {
            return;
        }

        // Restarting stops the running scan first, which also cancels its old timeout.
        if (mIsScanning) {
            stopScan();
        }

        // Removing before posting keeps a single stop timeout pending, so the scan ends
        // SCAN_PERIOD after the latest start.
        mHandler.removeCallbacks(mStopScanRunnable);
        mHandler.postDelayed(mStopScanRunnable, SCAN_PERIOD);
        mIsScanning = true;

        KLog.d("mLeScanCallback == null :" + (mLeScanCallback == null));
        // On Lollipop or later both scanners run, and each result from either callback calls
        // bleDeviceFound.
        if (BluetoothUtils.hasLollipop()) {
            mBluetoothLeScanner = mBtAdapter.getBluetoothLeScanner();
            ScanSettings scanSettings = new ScanSettings.Builder().build();
            // SDK types 3 and 1 get service UUID filters; any other type, or ifRefresh false,
            // scans without filters.
            if (ifRefresh) {
                if (BleFactory.readSdkType(mService) == 3) {
                    List<ScanFilter> filters = new ArrayList<>();
                    filters.add(new ScanFilter.Builder().setServiceUuid(Constants.ZGUUID.BAND_SERVICE_MAIN_ZG_Parce).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(Constants.CustomUUID.BAND_SERVICE_MAIN_Parcel).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(Constants.CustomUUID.BAND_SERVICE_MAIN_Parcel).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(Constants.R1UUID.BAND_SERVICE_R1_Parcel).build());
                    mBluetoothLeScanner.startScan(filters, scanSettings, callback);
                } else if (BleFactory.readSdkType(mService) == 1) {
                    List<ScanFilter> filters = new ArrayList<>();
                    filters.add(new ScanFilter.Builder().setServiceUuid(Constants.CustomUUID.BAND_SERVICE_MAIN_Parcel).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(Constants.ZGUUID.BAND_SERVICE_MAIN_ZG_Parce).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(Constants.R1UUID.BAND_SERVICE_R1_Parcel).build());
                    mBluetoothLeScanner.startScan(filters, scanSettings, callback);
                } else {
                    mBluetoothLeScanner.startScan(callback);
                }
            } else {
                mBluetoothLeScanner.startScan(callback);
            }
        }
        // The legacy scan uses the same choice of SDK type, passing the UUIDs as an array.
        if (ifRefresh) {
            if (BleFactory.readSdkType(mService) == 3) {
                UUID[] serviceUUID = new UUID[]{Constants.CustomUUID.BAND_SERVICE_MAIN, Constants.ZGUUID.BAND_SERVICE_MAIN_ZG, Constants.R1UUID.BAND_SERVICE_MAIN_R1};
                mBtAdapter.startLeScan(serviceUUID, mLeScanCallback);
            } else if (BleFactory.readSdkType(mService) == 1) {
                UUID[] serviceUUID = new UUID[]{Constants.ZGUUID.BAND_SERVICE_MAIN_ZG, Constants.CustomUUID.BAND_SERVICE_MAIN, Constants.R1UUID.BAND_SERVICE_MAIN_R1};
                mBtAdapter.startLeScan(serviceUUID, mLeScanCallback);
            } else {
                mBtAdapter.startLeScan(mLeScanCallback);
            }
        } else {
            mBtAdapter.startLeScan(mLeScanCallback);
        }
    }


    /**
     * Device scan callback.
     */
    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            scanCount++;
            // Results arriving more than 15 s after the scan started stop the scan instead
            if (System.currentTimeMillis() - mLastScanTime > 15000L) {
                // mStopCount values 0 through 10 each allow one stopScan, so at most 11 late calls
                // occur; for example, the 12th late result is dropped. Late results are ignored
                // until scan() resets the counter.
                if (mStopCount > 10) {
                    return;
                }
                mStopCount++;
                stopScan();
            } else {
                mService.bleDeviceFound(device, rssi, scanRecord, 0);
            }
        }
    };

    protected int mStopCount = 0;
    /**
     * Posted on the main-looper handler, so the timed stop runs on the main thread.
     */
    Runnable mStopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    protected static final Object mLock = new Object();

    public BluetoothGattCharacteristic getWriteCharacter() {
        return null;
    }

    public BluetoothGattCharacteristic getNotifyCharacter() {
        return null;
    }

    @Override
    public void unbindDevice() {

    }

    @Override
    public boolean connect() {
        return false;
    }

    @Override
    public void disconnect(String address, boolean userCode) {

    }

    @Override
    public boolean connect(String address) {
        return false;
    }

    @Override
    public boolean discoverServices(String address) {
        return false;
    }

    /**
     * Null before Lollipop, and also when the constructor returned early for missing BLE support.
     */
    protected MyScanCallback callback;

    /**
     * Applies the same 15 s cutoff and stop cap as mLeScanCallback, forwarding the raw scan record
     * bytes. Batch results and scan failures only reach the superclass.
     */
    private class MyScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            scanCount++;
            if (System.currentTimeMillis() - mLastScanTime > 15000L) {
                if (mStopCount > 10) {
                    return;
                }
                mStopCount++;
                stopScan();
            } else {
                mService.bleDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(), 0);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    }


    /**
     * Looks up a no-argument method named refresh on BluetoothGatt by reflection and invokes it on
     * gatt. A missing method throws NoSuchMethodException, and any other invocation error is also
     * logged in the catch, giving false.
     */
    protected boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            final Method refresh = BluetoothGatt.class.getMethod("refresh");
            if (refresh != null) {
                final boolean success = (Boolean) refresh.invoke(gatt);
                KLog.file("Refreshing result: " + success);
                return success;
            }
        } catch (Exception e) {
            KLog.file("An exception occured while refreshing device " + e.toString());
        }
        return false;
    }

    /**
     * Linear search that returns the first characteristic whose UUID equals uuid, or null if none
     * matches. A null list throws inside the try, which also gives null.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        try {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (characteristic.getUuid().equals(uuid)) {
                    return characteristic;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes only when isConnected holds. It sets data on the write characteristic, then writes it
     * through the gatt for the band's address. In this class getWriteCharacter returns null, so
     * the null check skips the write.
     */
    public void sendCmd(byte[] data) {

        if (isConnected()) {
            // mWristBand is non-null here because isConnected returned true.
            BluetoothGatt gatt = mBluetoothGatts.get(mWristBand.getAddress());
            BluetoothGattCharacteristic writeOrReadCharacter = getWriteCharacter();
            if (gatt != null && writeOrReadCharacter != null) {
                writeOrReadCharacter.setValue(data);
                gatt.writeCharacteristic(writeOrReadCharacter);
            }
        }

    }
}

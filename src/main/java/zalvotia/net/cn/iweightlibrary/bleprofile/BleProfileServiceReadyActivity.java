/*
 * Base Activity that stays bound to WBYService for its whole lifetime and turns scan requests and
 * scanner callbacks into abstract hooks for subclasses. startScan and stopScan may be called
 * before the binding completes: the scanning flag remembers the request, and onServiceConnected
 * replays it. Scan results arrive through onBroadData and go to getZalvotiaDevice, and scan
 * failures go to onError. onDestroy stops scanning, reports the unbind and releases the service.
 */
package zalvotia.net.cn.iweightlibrary.bleprofile;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import zalvotia.net.cn.iweightlibrary.entity.AlgorithmInfo;
import zalvotia.net.cn.iweightlibrary.entity.BodyFatData;
import zalvotia.net.cn.iweightlibrary.entity.BroadData;
import zalvotia.net.cn.iweightlibrary.entity.DecimalInfo;
import zalvotia.net.cn.iweightlibrary.entity.WeightData;
import zalvotia.net.cn.iweightlibrary.wby.WBYService;

/**
 * Activity bound to WBYService: scanning is started once the service is bound
 */
public abstract class BleProfileServiceReadyActivity extends AppCompatActivity implements WBYService.OnBroadDataListener {
    /**
     * Null until the service connects, and again after it disconnects or the activity is
     * destroyed; every use checks for null.
     */
    private WBYService.WBYBinder binder;
    /**
     * The requested scan state. It is kept while unbound so it can be applied once the binder
     * arrives.
     */
    private boolean scanning;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (WBYService.WBYBinder) service;
            // Subclasses get the binder before any replayed scan starts, so they can configure it
            // first.
            onServiceBinded(binder);
            if (scanning) {
                binder.startScan(BleProfileServiceReadyActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
            onServiceUnbinded();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE creates the service if needed and keeps it alive while the activity is
        // bound.
        bindService(new Intent(this, WBYService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scanning stops before the service is released, so the service doesn't keep reporting to
        // a destroyed activity.
        if (binder != null) {
            binder.stopScan();
            binder = null;
            onServiceUnbinded();
        }
        unbindService(connection);
    }

    protected void startScan() {
        scanning = true;
        if (binder != null) {
            binder.startScan(this);
        }
    }

    protected void stopScan() {
        scanning = false;
        if (binder != null) {
            binder.stopScan();
        }
    }

    @Override
    public void onBroadData(BroadData broadData) {
        getZalvotiaDevice(broadData);
    }

    @Override
    public void onScanFailed(int errorCode) {
        onError("scan failed", errorCode);
    }

    protected abstract void onServiceBinded(WBYService.WBYBinder binder);

    protected abstract void onServiceUnbinded();

    protected abstract void getZalvotiaDevice(BroadData broadData);

    protected abstract void onGetWeightData(WeightData weightData);

    protected abstract void onGetFatData(boolean weightKg, BodyFatData fatData);

    protected abstract void onGetResult(int result, String payLoad);

    protected abstract void onGetSettingStatus(int status);

    protected abstract void onGetAlgorithmInfo(AlgorithmInfo algorithmInfo);

    protected abstract void onGetDecimalInfo(DecimalInfo decimalInfo);

    protected abstract void onError(String message, int errorCode);
}

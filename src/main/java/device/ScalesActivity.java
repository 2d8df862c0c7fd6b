package device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import bluetooth.driver.GHWDriverScales;
import bluetooth.others.GBodyCompositionRecord;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.main.DeviceManager;
import it.brilavik.golife.menu.DevicesActivity;

import java.util.Locale;

import rx.Subscription;

import timber.log.Timber;

import utils.Measurements.UnitsConverter;
import utils.UnitLocale;
import utils.ui.GoLifeCompatActivity;

/**
 * Entry of the scales: weighs on the BLE scale, or hands a broadcast scale to ScalesBroadcastActivity
 */
public class ScalesActivity extends GoLifeCompatActivity {

    private Toolbar mToolbar;
    private TextView mToolbarLogoIcon;
    private TextView mToolbarTitle;
    private TextView mWeightValue;
    private TextView mWeightText;

    private GHWDeviceHandle handle;
    private Subscription readingsSubscription;
    private GBodyCompositionRecord bestReading;
    private GBodyCompositionRecord lastReading;
    private boolean measurementShown = false;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    // no complete reading in time: the user is not barefoot, the last weight is shown
    private final Runnable timeoutRunnable = () -> {
        Toast.makeText(this, R.string.device_scales_error_piedi_scalzi, Toast.LENGTH_LONG).show();
        if (lastReading != null) showMeasurement();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra(DeviceManager.IS_BROADCAST_SCALE, false)) {
            Intent intent = new Intent(this, ScalesBroadcastActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
            return;
        }
        if (!getIntent().getBooleanExtra(DeviceManager.ARGS_DEVO_PESARMI, false)) {
            startActivity(new Intent(this, ScalesHistoryActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_scales);
        Fonts.init(getResources());

        mToolbar = findViewById(R.id.scales_activity_toolbar);
        mToolbarTitle = findViewById(R.id.scales_activity_toolbar_title);
        mToolbarLogoIcon = findViewById(R.id.scales_activity_toolbar_logo_icon);
        mWeightValue = findViewById(R.id.scales_activity_weight_value);
        mWeightText = findViewById(R.id.scales_activity_weight_text);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbarTitle.setText(getString(R.string.scales_activity_title).toUpperCase());
        mToolbarTitle.setTypeface(Fonts.getRegularFont());
        mToolbarLogoIcon.setTypeface(Fonts.getIconicFont());
        mWeightValue.setTypeface(Fonts.getMediumFont());
        mWeightText.setTypeface(Fonts.getLightFont());
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "DEV.Scale", null);
        if (measurementShown) return;

        handle = GHardwareManager.instance().deviceWithMac(getIntent().getStringExtra(DeviceManager.ARGS_INSTANCE_MAC));
        if (handle == null) return;

        lockUiOnUiThread();
        handle.connectDevice(getApplicationContext(), new GHWDeviceHandleCallback() {
            @Override
            public void onDeviceConnected(GHWDeviceHandle device) {
                unlockUiOnUiThread();
                GHWDriverScales driver = (GHWDriverScales) device.connectedDriver();
                readingsSubscription = driver.getBodyCompositionObservable()
                        .subscribe(record -> runOnUiThread(() -> onReading(record)),
                                e -> Timber.e(Log.getStackTraceString(e)));
                timeoutHandler.postDelayed(timeoutRunnable, 15000);
            }

            @Override
            public void onDeviceDisconnected(GHWDeviceHandle device) {
                handle = null;
            }

            @Override
            public void onDeviceConnectionError(GHWDeviceHandle device) {
                handle = null;
                unlockUiOnUiThread();
                runOnUiThread(() -> Toast.makeText(ScalesActivity.this, R.string.core_button_connection_failed, Toast.LENGTH_SHORT).show());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (readingsSubscription != null) {
            readingsSubscription.unsubscribe();
            readingsSubscription = null;
        }
        if (handle != null) {
            handle.disconnectDevice();
            handle = null;
        }
    }

    @Override
    protected String progressDialogTitle() {
        return getString(R.string.device_scales_lockui_connessione_in_corso);
    }

    // a reading with the body fat is complete: the scale measured the impedance
    private void onReading(GBodyCompositionRecord record) {
        lastReading = record;
        if (UnitLocale.isMetric(null)) {
            mWeightValue.setText(String.format(Locale.getDefault(), "%.1f kg", record.weight));
        } else {
            mWeightValue.setText(String.format(Locale.getDefault(), "%d lb", UnitsConverter.kgToPoundsInt(record.weight)));
        }
        if (record.bodyFatRate > 0) {
            bestReading = record;
            timeoutHandler.removeCallbacks(timeoutRunnable);
            showMeasurement();
        }
    }

    private void showMeasurement() {
        if (measurementShown) return;
        measurementShown = true;
        ((View) mWeightValue.getParent()).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.scales_activity_fragment, new ScalesFragmentMeasurement())
                .commitAllowingStateLoss();
    }

    public GBodyCompositionRecord getBestReading() {
        return bestReading;
    }

    public GBodyCompositionRecord getLastReading() {
        return lastReading;
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getStringExtra("come_from_devices") != null) {
            startActivity(new Intent(this, DevicesActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, CoreActivity.class));
            finishAffinity();
        }
    }
}

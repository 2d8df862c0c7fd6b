package device;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import bluetooth.driver.GHWDriverSkippingRope;
import bluetooth.driver.annotations.DeviceProfileId;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.DevicesActivity;

import java.util.Locale;

import timber.log.Timber;

/**
 * Live jumps of the skipping rope
 */
public class SkippingRopeActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView mToolbarLogoIcon;
    private TextView mToolbarTitle;

    private TextView jumpsValue;
    private TextView jumpsText;
    private TextView jumpsPerMinuteValue;
    private TextView jumpsPerMinuteText;

    private GHWDeviceHandle handle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skipping_rope);

        Fonts.init(getResources());

        getViewsReferences();
        setToolbar();
        setFonts();
    }

    @Override
    protected void onResume() {
        super.onResume();

        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "DEV.SkippingRope", null);

        handle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(
                GHWDriverSkippingRope.class.getAnnotation(DeviceProfileId.class).value());
        if (handle != null) {
            handle.connectDevice(getApplicationContext(), new GHWDeviceHandleCallback() {
                @Override
                public void onDeviceConnected(GHWDeviceHandle device) {
                    GHWDriverSkippingRope driver = (GHWDriverSkippingRope) device.connectedDriver();
                    driver.getNumberOfJumpsObservable()
                            .subscribe(value -> runOnUiThread(() -> jumpsValue.setText(String.format(Locale.getDefault(), "%d", value))),
                                    throwable -> Timber.e(Log.getStackTraceString(throwable)));
                    driver.getJumpsPerMinuteObservable()
                            .subscribe(value -> runOnUiThread(() -> jumpsPerMinuteValue.setText(String.format(Locale.getDefault(), "%d", value))),
                                    throwable -> Timber.e(Log.getStackTraceString(throwable)));
                }

                @Override
                public void onDeviceDisconnected(GHWDeviceHandle device) {
                    handle = null;
                }

                @Override
                public void onDeviceConnectionError(GHWDeviceHandle device) {
                    handle = null;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handle != null) {
            handle.disconnectDevice();
            handle = null;
        }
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

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbarTitle.setText(getString(R.string.skipping_rope_title).toUpperCase());
    }

    private void setFonts() {
        Typeface medium = Fonts.getMediumFont();
        Typeface light = Fonts.getLightFont();

        mToolbarTitle.setTypeface(Fonts.getRegularFont());
        mToolbarLogoIcon.setTypeface(Fonts.getIconicFont());
        jumpsValue.setTypeface(medium);
        jumpsText.setTypeface(light);
        jumpsPerMinuteValue.setTypeface(medium);
        jumpsPerMinuteText.setTypeface(light);
    }

    private void getViewsReferences() {
        mToolbar = findViewById(R.id.skipping_rope_toolbar);
        mToolbarTitle = findViewById(R.id.skipping_rope_toolbar_title);
        mToolbarLogoIcon = findViewById(R.id.skipping_rope_toolbar_logo_icon);

        jumpsValue = findViewById(R.id.skipping_rope_jumps_value);
        jumpsText = findViewById(R.id.skipping_rope_jumps_text);
        jumpsPerMinuteValue = findViewById(R.id.skipping_rope_jumps_per_minute_value);
        jumpsPerMinuteText = findViewById(R.id.skipping_rope_jumps_per_minute_text);
    }
}

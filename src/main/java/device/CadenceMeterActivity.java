/*
 * Shows live crank and wheel rotation counts from the user's owned cadence meter. onCreate sets up
 * the edge-to-edge layout, the toolbar and the fonts. onResume finds the owned device whose
 * profile id matches the cadence driver's annotation, connects it and subscribes to both counters,
 * and onPause disconnects it again. As a result the handle field is set only between resume and
 * pause. Back navigation depends on whether the screen was opened from the device list.
 */
package device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import bluetooth.driver.GHWDriverCadenceMeter;
import bluetooth.driver.annotations.DeviceProfileId;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.DevicesActivity;

import java.util.Locale;

import timber.log.Timber;

public class CadenceMeterActivity extends AppCompatActivity {

    public static final String ARGS_INSTANCE_DATA = "data";
    private static final String TAG = "CadenceMeter";
    /**
     * Set only while a connection is being made or is open; cleared on pause, disconnection or
     * connection error, so onPause skips the disconnect once the device has already gone.
     */
    private GHWDeviceHandle handle;
    private Context context;

    private Toolbar mToolbar;
    private TextView mToolbarTitle, mToolbarLogoIcon;

    private TextView crankValue, crankText, wheelsValue, wheelsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_cadence_meter);
        WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (wic != null) {
            wic.setAppearanceLightStatusBars(true);
        }
        View rootView = findViewById(android.R.id.content);
        Toolbar toolbar2 = (Toolbar) findViewById(R.id.device_cadence_toolbar);
        // The content draws behind the system bars, so the toolbar gets a top margin equal to the
        // status bar inset and the root gets a bottom padding equal to the bottom bar inset;
        // returning CONSUMED stops the insets from being passed further down.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar2.getLayoutParams();
            mlp.topMargin = systemBars.top;
            toolbar2.setLayoutParams(mlp);
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        context = getApplicationContext();

        Fonts.init(getResources());

        getViewsReferences();
        setToolbar();
        setToolbarTitle();
        setFonts();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The profile id is read from the DeviceProfileId annotation on the driver class. If no
        // owned device has that id, handle is null, nothing connects, and the counters keep their
        // layout text.
        handle = GHWDeviceHandle.class.cast(
                GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(
                        GHWDriverCadenceMeter.class.getAnnotation(DeviceProfileId.class).value())
        );
        if (handle != null) {
            handle.connectDevice(getApplicationContext(), new GHWDeviceHandleCallback() {
                @Override
                public void onDeviceConnected(GHWDeviceHandle device) {
                    // The connected driver is cast to the cadence driver type. Each counter value
                    // is posted through runOnUiThread because the TextViews may only be changed on
                    // the main thread, and stream errors are logged with their stack trace.
                    GHWDriverCadenceMeter driver = GHWDriverCadenceMeter.class.cast(device.connectedDriver());
                    driver.getNumberOfPedalRotationsObservable()
                            .subscribe(value -> runOnUiThread(() -> crankValue.setText(String.format(Locale.getDefault(), "%d", value))),
                                    throwable -> Timber.e(Log.getStackTraceString(throwable)));
                    driver.getNumberOfWheelRotationsObservable()
                            .subscribe(value -> runOnUiThread(() -> wheelsValue.setText(String.format(Locale.getDefault(), "%d", value))),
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
        // Each connection made in onResume is closed at the next pause, and the next onResume
        // makes a fresh one.
        if (handle != null) {
            handle.disconnectDevice();
            handle = null;
        }
    }

    @Override
    public void onBackPressed() {

        // When opened from the device list (the extra is present), go back there and finish only
        // this activity. Otherwise start the main screen and call finishAffinity, which closes
        // this activity and those below it in the task that share its affinity.
        if (getIntent().getStringExtra("come_from_devices") != null) {
            startActivity(new Intent(context, DevicesActivity.class));
            finish();
        } else {
            startActivity(new Intent(context, CoreActivity.class));
            this.finishAffinity();
        }
    }

    private void setToolbar() {
        // The action bar's own title and icon are hidden so the custom title TextView in the
        // toolbar is what shows.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }
    }

    private void setToolbarTitle() {
        mToolbarTitle.setText(getResources().getString(R.string.device_cadence_title).toUpperCase());
    }

    private void setFonts() {
        Typeface mFontIconic = Fonts.getIconicFont();
        Typeface mFontRegular = Fonts.getRegularFont();
        Typeface mFontMedium = Fonts.getMediumFont();
        Typeface mFontLight = Fonts.getLightFont();

        mToolbarTitle.setTypeface(mFontRegular);
        mToolbarLogoIcon.setTypeface(mFontIconic);

        crankValue.setTypeface(mFontMedium);
        crankText.setTypeface(mFontLight);

        wheelsValue.setTypeface(mFontMedium);
        wheelsText.setTypeface(mFontLight);
    }

    private void getViewsReferences() {
        mToolbar = (Toolbar) findViewById(R.id.device_cadence_toolbar);
        mToolbarTitle = (TextView) findViewById(R.id.device_cadence_toolbar_title);
        mToolbarLogoIcon = (TextView) findViewById(R.id.device_cadence_toolbar_logo_icon);

        crankValue = (TextView) findViewById(R.id.device_cadence_crunk_value);
        crankText =  (TextView) findViewById(R.id.device_cadence_crunk_text);

        wheelsValue = (TextView) findViewById(R.id.device_cadence_wheel_value);
        wheelsText = (TextView) findViewById(R.id.device_cadence_wheel_text);
    }

}

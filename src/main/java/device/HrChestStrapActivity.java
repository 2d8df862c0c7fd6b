/*
 * Shows the live heart rate, the average heart rate and the battery level of an owned heart-rate
 * device, which may be a chest strap or an earset. onCreate builds the edge-to-edge screen with
 * dark status bar icons. When the device_earset_hr extra is true, it swaps the picture and title
 * for the earset ones. onResume connects the device found for the chest strap profile and
 * subscribes to its heart-rate and battery streams according to the connected driver class, and it
 * hands every value to updateHR or updateBatteryInformation on the UI thread. updateHR keeps
 * running totals in fields to compute a time-weighted average, and onPause disconnects and clears
 * the handle.
 */
package device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import bluetooth.driver.GHWDriverEarsetHR;
import bluetooth.driver.GHWDriverHeartRateChestStrap;
import bluetooth.driver.annotations.DeviceProfileId;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.DevicesActivity;

import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class HrChestStrapActivity extends AppCompatActivity {

    private static final String TAG = "HrChestStrapActivity";

    public static final String ARGS_INSTANCE_DATA = "data";

    private Context context;

    private Toolbar mToolbar;
    private TextView mToolbarLogoIcon;
    private TextView mToolbarTitle;
    private TextView mToolbarBattery;

    private TextView fcActualValue;
    private TextView fcActualText;

    private TextView fcMediaValue;
    private TextView fcMediaText;

    private ImageView productPictureView;

    private GHWDeviceHandle handle;

    /**
     * Sum over readings of heart rate times elapsed milliseconds divided by 60. Dividing it by the
     * total elapsed milliseconds over 60 gives the average in beats per minute.
     */
    private double totalBeats = 0;
    /**
     * Time of the first reading. The average is taken over the span from this moment to the latest
     * reading.
     */
    private Date startDate = null;
    /**
     * Time of the previous reading, null until the first reading arrives, which is how updateHR
     * tells the first call apart. Neither date nor totalBeats is reset in onPause or onResume, so
     * after a resume the first reading's interval reaches back to the last reading before the
     * pause.
     */
    private Date offsetDate = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_hr_chest_strap);

        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(),
                getWindow().getDecorView());
        if (windowInsetsController != null) {
            // Asks for dark status bar icons. The null check guards the controller lookup.
            windowInsetsController.setAppearanceLightStatusBars(true);
        }

        View contentView = findViewById(android.R.id.content);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.device_hr_chest_strap_toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            mlp.topMargin = insets.top;
            toolbar.setLayoutParams(mlp);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), insets.bottom);

            // Return CONSUMED if you don't want want the window insets to keep being
            // passed down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });


        context = getApplicationContext();
        Fonts.init(getResources());
        // Views must be looked up before the toolbar and font setup, which dereference those
        // fields.
        getViewsReferences();
        setToolbar();
        setToolbarTitle();
        setFonts();
        Intent intent = getIntent();
        // A missing extra defaults to false, which keeps the chest strap picture and title.
        boolean isEarset = intent.getBooleanExtra("device_earset_hr", false);
        if(isEarset){
            productPictureView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_device_hr_earset));
            // Runs after setToolbarTitle, so it replaces the chest strap title. Unlike that title,
            // this string is not upper-cased.
            mToolbarTitle.setText(getString(R.string.device_hr_earphones));
        }
    }

    @Override protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "DEV.HeartRate.Chest", null);
        // Looks up and connects only when no handle is held. onPause and the disconnect and error
        // callbacks all null it, so a normal resume reconnects.
        if (handle == null) {
            GHardwareManager hm = GHardwareManager.instance();

            // The lookup uses only the chest strap driver's profile id. Which driver class ends up
            // connected is decided in onDeviceConnected.
            DeviceProfileId ann = GHWDriverHeartRateChestStrap.class.getAnnotation(DeviceProfileId.class);

            GHWDeviceHandle h = hm.getHandleOfOwnedDeviceWithProfileId(ann.value());
            handle = h;

            if (handle != null) {
                handle.connectDevice(getApplicationContext(), new GHWDeviceHandleCallback() {
                    @Override
                    public void onDeviceConnected(GHWDeviceHandle handle) {

                        // Branches on the driver class before casting. A driver of any other class
                        // gets no subscriptions, and the screen then shows no values.
                        Class<?> driverClass = handle.getDriverClass();

                        if(driverClass.equals(GHWDriverHeartRateChestStrap.class)){
                            final GHWDriverHeartRateChestStrap gHeartRateChestStrapHandle = (GHWDriverHeartRateChestStrap) handle.connectedDriver();

                            gHeartRateChestStrapHandle.getHeartRateFrequencyObservable().subscribe(hrf -> {
                                runOnUiThread(() -> updateHR(hrf));
                            }, e -> {
                                Timber.e(Log.getStackTraceString(e));
                            });


                            // Battery readings update the toolbar glyph through
                            // updateBatteryInformation, again on the UI thread.
                            gHeartRateChestStrapHandle.getBatteryLevelObservable().subscribe(power -> {
                                runOnUiThread(() -> updateBatteryInformation(power));
                            });
                        }
                        else if(driverClass.equals(GHWDriverEarsetHR.class)){
                            final GHWDriverEarsetHR gEarsetHrHandle = (GHWDriverEarsetHR) handle.connectedDriver();

                            gEarsetHrHandle.getHeartRateFrequencyObservable().subscribe(hrf -> {
                                runOnUiThread(() -> updateHR(hrf));
                            }, e -> {
                                Timber.e(Log.getStackTraceString(e));
                            });


                            gEarsetHrHandle.getBatteryLevelObservabl().subscribe(power -> {
                                runOnUiThread(() -> updateBatteryInformation(power));
                            });
                        }
                    }


                    @Override
                    public void onDeviceDisconnected(GHWDeviceHandle handle) {
                        // Qualified with the outer class because the callback parameter shadows
                        // the field.
                        HrChestStrapActivity.this.handle = null;
                    }

                    @Override
                    public void onDeviceConnectionError(GHWDeviceHandle handle) {
                        HrChestStrapActivity.this.handle = null;
                    }
                });
            }
        }
    }

    @Override protected void onPause() {
            super.onPause();
            if (handle != null) {
                handle.disconnectDevice();
                handle = null;
            }
    }

    /**
     * Shows the reading, then folds it into the time-weighted average, where each reading is
     * weighted by the milliseconds since the previous one. For example, 70 at t=0 only sets
     * startDate and offsetDate. Then 80 at t=1000 ms adds 80/60*1000 ≈ 1333.3, the elapsed time is
     * 1000/60 ≈ 16.67, and the average is 80. Then 90 at t=2000 adds 1500, giving 2833.3 over
     * 33.33, so the average is 85.
     */
    private void updateHR(short hr)
    {
        fcActualValue.setText(String.format(Locale.getDefault(),"%d",hr));

        Date currentDate = new Date();

        if( offsetDate != null )
        {
            long delta = currentDate.getTime() - offsetDate.getTime();
            // A delta of zero or less adds nothing and leaves the shown average unchanged, though
            // offsetDate still moves to now.
            if( delta > 0 )
            {
                totalBeats += ((double) hr / 60.0) * (double)delta;


                // startDate is non-null here, because it is set on the same first call that first
                // sets offsetDate.
                long ddd = currentDate.getTime() - startDate.getTime();
                double dddd = (double) ddd / 60.0;
                double dddd3 = totalBeats / dddd;
                // Rounded to the nearest whole beat per minute before display, so 84.6 shows as
                // 85.
                long dddd2 = Math.round(dddd3);
                int avgHR = (int) dddd2;

                fcMediaValue.setText(String.format(Locale.getDefault(),"%d", avgHR));
            }
        }
        else
        {
            startDate = currentDate;
        }

        // Updated on every call, including the first call and those with a non-positive delta, so
        // the next interval starts at this reading.
        offsetDate = currentDate;

    }

    /**
     * Maps the charge to one of five iconic-font glyphs in steps of 20: 80 and above, 60–79,
     * 40–59, 20–39, and anything below 20 (including negatives). Only the lowest band switches the
     * colour from black to red. For example, a charge of 45 gives the battery2 glyph in black, and
     * 10 gives the empty glyph in red.
     */
    private void updateBatteryInformation(int charge)
    {

        String batteryIcon = null;
        int colorIcon = ContextCompat.getColor(context, R.color.black);

        if (charge >= 80) {
            batteryIcon = getString(R.string.iconic_font_rr_battery4);
        }
        else if (charge >= 60 && charge <80) {
            batteryIcon = getString(R.string.iconic_font_ss_battery3);
        }
        else if (charge >= 40 && charge< 60) {

            batteryIcon = getString(R.string.iconic_font_tt_battery2);
        }
        else if (charge >= 20 && charge< 40) {
            batteryIcon = getString(R.string.iconic_font_uu_battery1);
        }
        else{
            batteryIcon = getString(R.string.iconic_font_ee_battery);
            colorIcon = ContextCompat.getColor(context, R.color.colorRed);
        }

        mToolbarBattery.setText(batteryIcon);
        mToolbarBattery.setTextColor(colorIcon);

    }

    @Override
    public void onBackPressed() {

        // A come_from_devices extra with any string value returns to DevicesActivity and finishes
        // only this screen. Otherwise CoreActivity starts and finishAffinity also closes the
        // activities below this one that share its affinity.
        if (getIntent().getStringExtra("come_from_devices") != null)
        {
            startActivity(new Intent(context, DevicesActivity.class));
            finish();
        }
        else
        {
            startActivity(new Intent(context, CoreActivity.class));
            finishAffinity();
        }
    }
    private void setToolbar()
    {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // The action bar's own title is hidden, so the toolbar's title TextView is the only
            // title shown. The transparent icon leaves the icon slot empty.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }

    }
    private void setToolbarTitle()
    {
        mToolbarTitle.setText(getResources().getString(R.string.device_chest_strap).toUpperCase());
    }
    private void setFonts()
    {
        // Each typeface is fetched once and shared across views. The battery view gets the iconic
        // font because updateBatteryInformation writes iconic_font glyph strings into it.
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface regularFont = Fonts.getRegularFont();
        Typeface mediumFont = Fonts.getMediumFont();
        Typeface lightFont = Fonts.getLightFont();

        mToolbarTitle.setTypeface(regularFont);
        mToolbarLogoIcon.setTypeface(iconicFont);
        mToolbarBattery.setTypeface(iconicFont);
        fcActualValue.setTypeface(mediumFont);
        fcActualText.setTypeface(lightFont);
        fcMediaValue.setTypeface(mediumFont);
        fcMediaText.setTypeface(lightFont);
    }
    private void getViewsReferences()
    {
        mToolbar = (Toolbar) findViewById(R.id.device_hr_chest_strap_toolbar);
        mToolbarTitle = (TextView) findViewById(R.id.device_hr_chest_strap_toolbar_title);
        mToolbarLogoIcon = (TextView) findViewById(R.id.device_hr_chest_strap_toolbar_logo_icon);
        mToolbarBattery = (TextView) findViewById(R.id.device_hr_chest_strap_toolbar_battery_icon);

        fcActualValue = (TextView) findViewById(R.id.device_hr_chest_strap_fcattuale_value);
        fcActualText = (TextView) findViewById(R.id.device_hr_chest_strap_fcattuale_text);

        fcMediaValue = (TextView) findViewById(R.id.device_hr_chest_strap_fcmedia_value);
        fcMediaText = (TextView) findViewById(R.id.device_hr_chest_strap_fcmedia_text);

        // onCreate replaces this picture when the earset extra is set.
        productPictureView = (ImageView) findViewById(R.id.device_hr_chest_strap_image_big);
    }
}

/*
 * Shows a live count of dumbbell moves from an owned device of the dumbbell profile. onCreate lays
 * the screen out edge-to-edge, caches view references and styles the toolbar and text. onResume
 * looks up the owned device handle and connects it; on connection it subscribes to the driver's
 * move count and writes each value to valueMoves on the UI thread. onPause disconnects and clears
 * the handle, so each resume starts a fresh lookup and connection. Back navigation returns to the
 * devices list or to the main screen, depending on how the screen was opened.
 */
package device;

import android.content.Context;
import android.content.Intent;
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

import bluetooth.driver.GHWDriverDumbBell;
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

public class DumbBellActivity extends AppCompatActivity {

    private static final String TAG = "GoLife";

    public static final String ARGS_INSTANCE_DATA = "data";

    private Context context;

    private Toolbar mToolbar;
    private TextView mToolbarLogoIcon;
    private TextView mToolbarTitle;


    private TextView valueMoves;
    private TextView textMoves;

    /**
     * Handle of the connected device. It is non-null only between a successful lookup in onResume
     * and the next onPause, or until a disconnect or error callback resets it.
     */
    private GHWDeviceHandle handle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draws behind the system bars. The insets listener below then pushes the toolbar down by
        // the top bar height and pads the content bottom by the bottom bar height, so neither is
        // covered.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_dumb_bell);

        View contentView = findViewById(android.R.id.content);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.device_dumbbell_toolbar);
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

        // Must run before setToolbar, setToolbarTitle and setFonts, because all three dereference
        // the view fields assigned here. Fonts.init runs before setFonts, which reads its
        // typefaces.
        getViewsReferences();

        setToolbar();
        setToolbarTitle();

        setFonts();
    }

    @Override protected void onResume() {
        super.onResume();

        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "DEV.DumbBell", null);

        GHardwareManager hm = GHardwareManager.instance();

        // The profile id comes from the annotation on the driver class. A null handle from the
        // lookup means the user owns no such device, and the screen then gets no updates.
        DeviceProfileId ann = GHWDriverDumbBell.class.getAnnotation(DeviceProfileId.class);

        GHWDeviceHandle h = hm.getHandleOfOwnedDeviceWithProfileId(ann.value());
        handle = h;

        if( handle != null )
        {
            handle.connectDevice(getApplicationContext(), new GHWDeviceHandleCallback() {
                @Override public void onDeviceConnected(GHWDeviceHandle handle) {

                    // The cast assumes that the driver connected for this profile is the dumbbell
                    // driver.
                    final GHWDriverDumbBell gDumbBellHandle = (GHWDriverDumbBell) handle.connectedDriver();

                    gDumbBellHandle.getNumberOfMovesObservable().subscribe(numberOfMoves -> {
                        // Views may only be touched on the main thread, hence runOnUiThread.
                        // Errors from the stream are only logged, and the last count shown stays
                        // on screen.
                        runOnUiThread(() -> valueMoves.setText(String.format(Locale.getDefault(),"%d",numberOfMoves)));
                    }, e -> {
                        Timber.e(Log.getStackTraceString(e));
                    });
                }

                @Override public void onDeviceDisconnected(GHWDeviceHandle handle) {
                    // Qualified with the outer class because the callback parameter shadows the
                    // field. Clearing it keeps onPause from disconnecting this handle again.
                    DumbBellActivity.this.handle = null;
                }

                @Override public void onDeviceConnectionError(GHWDeviceHandle handle) {
                    DumbBellActivity.this.handle = null;
                }
            });
        }
    }
    @Override protected void onPause() {
        super.onPause();
        if (handle != null) {
            handle.disconnectDevice();
            handle = null;
        }
    }
    @Override
    public void onBackPressed() {

        // A come_from_devices extra with any string value returns to DevicesActivity and finishes
        // only this screen. Otherwise CoreActivity is started and finishAffinity also closes the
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
            // The action bar's own title is hidden, so the toolbar's title TextView filled by
            // setToolbarTitle is the only title shown. The transparent icon leaves the icon slot
            // empty.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }

    }
    private void setToolbarTitle()
    {
        mToolbarTitle.setText(getResources().getString(R.string.device_dumbbell).toUpperCase());
    }
    private void setFonts()
    {
        mToolbarTitle.setTypeface(Fonts.getRegularFont());
        mToolbarLogoIcon.setTypeface(Fonts.getIconicFont());
        valueMoves.setTypeface(Fonts.getMediumFont());
        textMoves.setTypeface(Fonts.getLightFont());
    }
    private void getViewsReferences()
    {
        mToolbar = (Toolbar) findViewById(R.id.device_dumbbell_toolbar);
        mToolbarTitle = (TextView) findViewById(R.id.device_dumbbell_toolbar_title);
        mToolbarLogoIcon = (TextView) findViewById(R.id.device_dumbbell_toolbar_logo_icon);

        valueMoves = (TextView) findViewById(R.id.device_dumbbell_numero_movimenti_value);
        textMoves = (TextView) findViewById(R.id.device_dumbbell_numero_movimenti_text);
    }
}

/*
 * Shows two device lists fed by GHardwareManager. The found list holds devices in range, and the
 * own list holds paired devices followed by offline ones. Both are rebuilt by refreshDeviceList on
 * every onStart and on each DevicesCollectionChanged local broadcast. onStart registers the
 * receiver and engages the scanner, and onStop undoes both, then removes the swim manager when
 * there are no swim devices. Tapping a row passes its MAC to DeviceManager.engageDevice, and a
 * long press on an owned device offers to unpair it. As DeviceManager's container, the activity
 * supplies the context and an intent extra, and shows or hides a blocking progress dialog.
 */
package it.brilavik.golife.menu;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bluetooth.driver.GHWDriverBeatSleep;
import bluetooth.driver.annotations.DeviceProfileId;

import device.RecyclerItemClickListener;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.main.CoreFragment;
import it.brilavik.golife.main.DeviceManager;
import it.brilavik.golife.main.ItemModel;
import it.brilavik.golife.main.SystemRequirementsActivity;

import timber.log.Timber;

public class DevicesActivity extends AppCompatActivity implements
        DeviceManager.DeviceManagerContainer {

    // Debugging
    private static final String TAG = "GoLife";

    /**
     * Built during field initialization with this activity, before onCreate runs, so getContext
     * returns null until onCreate assigns context.
     */
    private DeviceManager deviceManager = new DeviceManager(this);

    /**
     * Non-null only between onStart and onStop, which releases it and clears the field.
     */
    private GHardwareManager.ScannerEgagement scannerEgagement = null;

    /**
     * Created in onCreate by setMyDevicesRecyclerView and setFoundDevicesRecyclerView.
     * refreshDeviceList, first called in onStart, dereferences both.
     */
    private DeviceAdapter
            adapterDispositiviMiei,
            adapterDispositiviTrovati;

    private TextView
            mHeaderDispositiviMiei,
            mHeaderDispositiviTrovati,
            mToolbarTitle,
            mToolbarLogoIcon,
            headerFindDevice;

    private LinearLayout deviceSwimLinearLayout, findNewDeviceLayout;

    private final String STRING_NAME_BEAT_SWIM = "Beat Swim";

    private RecyclerView rvDispositiviMiei, rvDispositiviTrovati;

    private ItemModel swimDevice;

    /**
     * The application context, assigned in onCreate and returned by getContext.
     */
    private Context context;

    private Toolbar mToolbar;

    private UserProfile userProfile;

    /**
     * Replaced with a new dialog on every lockUiOnUiThread call.
     */
    private ProgressDialog progressDialog;

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void decorateIntentForDeviceManager(Intent intent) {
        // Tags each intent DeviceManager hands over with the "come_from_devices" extra.
        intent.putExtra("come_from_devices", "devices");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Fonts are initialised before any typeface is read in setFonts or in the adapters' view
        // holders.
        Fonts.init(getResources());

        // With edge-to-edge drawing enabled, system bar insets are not applied automatically; the
        // listener below applies them by hand.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_devices);

        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.setAppearanceLightStatusBars(true);
            }

        context = getApplicationContext();

        // Init User Profile
        userProfile = new UserProfile();


        // Must run after setContentView and before the insets listener, setToolbar and setFonts,
        // all of which read the cached view fields.
        getViewsReferences();

        View root = findViewById(android.R.id.content);

        ViewCompat.setOnApplyWindowInsetsListener(root, (v,windowInsets) -> {

            Insets barsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams mlpToolbar = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            // The toolbar's top margin is set to the status bar height, so with a 24px top inset
            // the toolbar starts 24px down.
            mlpToolbar.topMargin = barsInsets.top;
            mToolbar.setLayoutParams(mlpToolbar);

            // Only the bottom padding of each list changes, to the navigation bar height, so the
            // last rows can scroll above it; the other sides keep their layout padding.
            rvDispositiviMiei.setPadding(rvDispositiviMiei.getPaddingLeft(),
                    rvDispositiviMiei.getPaddingTop(),
                    rvDispositiviMiei.getPaddingRight(),
                    barsInsets.bottom);

            rvDispositiviTrovati.setPadding(rvDispositiviTrovati.getPaddingLeft(),
                    rvDispositiviTrovati.getPaddingTop(),
                    rvDispositiviTrovati.getPaddingRight(),
                    barsInsets.bottom);


            // Marks the insets as consumed, so child views do not receive and apply them again.
            return WindowInsetsCompat.CONSUMED;
        });

        setToolbar();

        setFonts();

        setMyDevicesRecyclerView();

        setFoundDevicesRecyclerView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        GHardwareManager.instance();

        // Only DevicesCollectionChanged changes the screen; the two sync actions are only logged.
        IntentFilter filter = new IntentFilter();
        filter.addAction(GHardwareManager.DevicesCollectionChanged);
        filter.addAction(GHardwareManager.AutomaticSyncDone);
        filter.addAction("com.sbs.SyncFinished");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);

        // The receiver is unregistered while stopped, so the lists are rebuilt here to catch
        // changes missed in that time.
        refreshDeviceList();

        // Check if bluetooth is running when swapping between activities
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Runs after refreshDeviceList, so with Bluetooth on it shows the find-device section even
        // when refreshDeviceList has just hidden it for an empty found list.
        if (mBluetoothAdapter.isEnabled()) {
            findNewDeviceLayout.setVisibility(View.VISIBLE);
        }

        // The scanner stays engaged until onStop releases this handle.
        scannerEgagement = GHardwareManager.instance().engageScanner();

    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "MEN.Devices.Home", null);
        // Re-checked on every resume, so the swim entry reflects whether a swim manager exists at
        // that moment.
        setSwimDevice();
        // The requirements screen opens only when the requirements are both unmet and not snoozed.
        if (!SystemRequirementsActivity.areRequirementsSnoozed() &&
                !SystemRequirementsActivity.meetsSystemRequirements(SystemRequirementsActivity.requirementCheckers)) {
            SystemRequirementsActivity.openSystemRequirements(this, "SystemRequirementsActivity.firstAccess", true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        // Releasing once and clearing the field keeps a later onStop from releasing the same
        // engagement again.
        if (scannerEgagement != null) {
            scannerEgagement.release();
            scannerEgagement = null;
        }

        // A swim manager created from the swim entry is dropped on leaving the screen unless swim
        // devices exist.
        if (!GHardwareManager.instance().hasSwimDevices()) {
            GHardwareManager.instance().removeSwimManager();
        }
    }

    /**
     * The own list. A tap engages the device only after the connectivity checks pass, and a long
     * press on an owned device asks whether to delete it.
     */
    private void setMyDevicesRecyclerView() {

        RecyclerView rv1 = (RecyclerView) findViewById(R.id.rv_devices_own);

        adapterDispositiviMiei = new DeviceAdapter(this);

            if (rv1 != null) {

                Timber.d("rv1 != null");
                rv1.setLayoutManager(new LinearLayoutManager(this));
                rv1.setAdapter(adapterDispositiviMiei);
                rv1.addOnItemTouchListener(new RecyclerItemClickListener(context,
                        (view, position) -> {

                            ItemModel device = adapterDispositiviMiei.getItem(position);

                            if (device != null) {

                                // engageDevice is passed as the callback to run once the
                                // connectivity requirements are met, rather than being called
                                // directly.
                                SystemRequirementsActivity.ifRequirementsMet(
                                        CoreFragment.connectivityCheckers,
                                        "SystemRequirementsActivity.firstAccess",
                                        this,
                                        () -> {

                                            deviceManager.engageDevice(device.getMac());

                                        });
                            }
                        },
                        (view, position) -> {

                            ItemModel device = adapterDispositiviMiei.getItem(position);
                            if (device != null) {

                                // The delete dialog is offered only for devices the hardware
                                // manager reports as owned.
                                if (GHardwareManager.instance().deviceWithMac(device.getMac()).isOwned()) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(DevicesActivity.this);
                                    // The positive button carries the "no" label and only closes
                                    // the dialog; the negative button carries the "yes" label and
                                    // performs the unpair.
                                    builder
                                            .setTitle(getString(R.string.album_name))
                                            .setMessage(getString(R.string.core_ask_to_delete_device))
                                            .setPositiveButton(getString(R.string.core_ask_to_delete_device_no), (dialog, which) -> {

                                            })
                                            .setNegativeButton(getString(R.string.core_ask_to_delete_device_yes), (dialog, which) -> {

                                                // Looks the handle up again when the user confirms,
                                                // and skips the unpair if the manager no longer
                                                // knows the MAC.
                                                GHWDeviceHandle device1 = GHardwareManager.instance().deviceWithMac(device.getMac());

                                                if (device1 != null) {

                                                    GHardwareManager.instance().unPairDevice(device1);
                                                    String profileId = device1.getProfileId().value();

                                                    // Compares the device's profile id with the
                                                    // DeviceProfileId annotation value on
                                                    // GHWDriverBeatSleep and, on a match, resets the
                                                    // user profile settings after unpairing.
                                                    if (profileId.equals(GHWDriverBeatSleep.class.getAnnotation(DeviceProfileId.class).value())) {
                                                        userProfile.resetSettings(context);
                                                    }

                                                }

                                            })
                                            .show();
                                }
                            }
                        }
                ));
        }
    }

    /**
     * The found list. A tap engages the device directly, with no requirement check, and a long
     * press only logs.
     */
    private void setFoundDevicesRecyclerView() {

        RecyclerView rv2 = (RecyclerView) findViewById(R.id.rv_devices_found);

        adapterDispositiviTrovati = new DeviceAdapter(this);

        if (rv2 != null) {

            rv2.setLayoutManager(new LinearLayoutManager(context));
            rv2.setAdapter(adapterDispositiviTrovati);
            rv2.addOnItemTouchListener(new RecyclerItemClickListener(context,
                    (view, position) -> {

                        ItemModel device = adapterDispositiviTrovati.getItem(position);

                        if (device != null) {

                            deviceManager.engageDevice(device.getMac());

                        }

                    },
                    (mView, position) -> Timber.d("long click")
            ));
        }
    }

    // Lancia metodo start lettura del Beat Swim nel caso l'utente vada su 'aggiungi dispositivo'

    private void setSwimDevice() {

        // When a swim manager already exists, the swim entry's visibility and click handling are
        // left unchanged.
        boolean hasSwimManager = GHardwareManager.instance().hasSwimManager();

        if (!hasSwimManager) {

            deviceSwimLinearLayout.setVisibility(View.VISIBLE);

            deviceSwimLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When the swim checks pass, the swim manager is initialised and a
                    // non-cancelable instruction dialog is shown, whose OK hides the swim entry.
                    // Otherwise the requirements screen opens with the "swim" key.
                    if (SystemRequirementsActivity.meetsSystemRequirements(SystemRequirementsActivity.swimCheckers)) {
                        GHardwareManager.instance().initializeSwimManager();

                        AlertDialog.Builder builder = new AlertDialog.Builder(DevicesActivity.this,
                                R.style.AlertDialogStyle);
                        builder.setTitle(getContext().getString(R.string.connect_beat_swim))
                                .setMessage(getContext().getString(R.string.beat_swim_connection_instructions))
                                .setCancelable(false)
                                .setPositiveButton(getContext().getString(R.string.core_message_privacy_ok), (dialog, id) -> {
                                    deviceSwimLinearLayout.setVisibility(View.GONE);
                                    dialog.cancel();
                                });
                        builder.show();
                    } else {
                        SystemRequirementsActivity.openSystemRequirements(context, "swim", true);
                    }

                }
            });
        }


    }

    // Broadcast listener aggiorna i dispositivi
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // After rebuilding the lists, the find-device section is hidden regardless of how many
            // devices were found.
            if (intent.getAction().equals(GHardwareManager.DevicesCollectionChanged)) {
                refreshDeviceList();
                findNewDeviceLayout.setVisibility(View.GONE);

            } else if (intent.getAction().equals(GHardwareManager.AutomaticSyncDone) || intent.getAction().equals("com.sbs.SyncFinished")) {
                Timber.i("Sync done");
            }
        }
    };

    /**
     * Rebuilds both lists from scratch. In-range devices go to the found list as visible and
     * unpaired, so they get the add glyph. Paired devices go to the own list as visible and
     * paired, so they get the arrow, followed by offline devices as not visible, so they get no
     * glyph. For example, 1 in range, 2 paired and 1 offline give 1 found row and 3 own rows, with
     * the offline device last.
     */
    private void refreshDeviceList() {

        adapterDispositiviMiei.clear();
        adapterDispositiviTrovati.clear();

        for (GHWDeviceHandle device : GHardwareManager.instance().getDevicesInRange()) {
            ItemModel deviceModel = new ItemModel(getString(device.deviceRepresentation().titleId()));
            deviceModel.setPicture(device.deviceRepresentation().iconId());
            deviceModel.setVisible(true);
            deviceModel.setPaired(false);
            deviceModel.setMac(device.getDeviceAddress());

            adapterDispositiviTrovati.appendItem(deviceModel);
        }

        for (GHWDeviceHandle device : GHardwareManager.instance().getDevicesPaired()) {
            ItemModel deviceModel = new ItemModel(getString(device.deviceRepresentation().titleId()));
            deviceModel.setPicture(device.deviceRepresentation().iconId());
            deviceModel.setVisible(true);
            deviceModel.setPaired(true);
            deviceModel.setMac(device.getDeviceAddress());

            adapterDispositiviMiei.appendItem(deviceModel);
        }

        for (GHWDeviceHandle device : GHardwareManager.instance().getDevicesOffline()) {
            ItemModel deviceModel = new ItemModel(getString(device.deviceRepresentation().titleId()));
            deviceModel.setPicture(device.deviceRepresentation().iconId());
            deviceModel.setVisible(false);
            deviceModel.setPaired(true);
            deviceModel.setMac(device.getDeviceAddress());

            adapterDispositiviMiei.appendItem(deviceModel);
        }

        // Required because clear and appendItem do not notify the RecyclerViews.
        adapterDispositiviMiei.notifyDataSetChanged();
        adapterDispositiviTrovati.notifyDataSetChanged();

        // Each header is hidden when its list is empty, and the find-device section follows the
        // found count.
        mHeaderDispositiviMiei.setVisibility(adapterDispositiviMiei.getItemCount() <= 0 ? View.GONE : View.VISIBLE);
        mHeaderDispositiviTrovati.setVisibility(adapterDispositiviTrovati.getItemCount() <= 0 ? View.GONE : View.VISIBLE);

        findNewDeviceLayout.setVisibility(adapterDispositiviTrovati.getItemCount() <= 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {

        // Back starts CoreActivity and then finishes every activity below this one in the task,
        // instead of returning to the previous screen.
        Intent mainIntent = new Intent(context, CoreActivity.class);
        startActivity(mainIntent);

        finishAffinity();
    }

    @Override
    public void lockUiOnUiThread() {
        // Posted to the UI thread because DeviceManager may call this from another thread; each
        // call builds and shows a fresh dialog.
        this.runOnUiThread(() -> {
            initProgressDialog();
            progressDialog.show();
        });
    }

    @Override
    public void unlockUiOnUiThread() {
        this.runOnUiThread(() -> {
            // Dismisses only a dialog that exists and is showing; any exception from dismiss is
            // logged rather than thrown.
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Timber.e("Error: %s", e.getMessage());
                }
            }
        });
    }

    private void initProgressDialog() {

        // An indeterminate spinner that cannot be cancelled, so only unlockUiOnUiThread closes it.
        progressDialog = new ProgressDialog(this, R.style.LoadingProgressDialogStyle);

        progressDialog.setMessage(getString(R.string.core_button_connecting));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    private void setToolbar() {

        // The toolbar becomes the action bar with its default title and icon suppressed; the
        // visible title is the toolbar's own TextView.
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {

            //hide default title
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);

        }
    }

    private void setFonts() {

        Typeface iconicFont = Fonts.getIconicFont();
        Typeface regularFont = Fonts.getRegularFont();
        Typeface lightFont = Fonts.getLightFont();
        Typeface boldFont = Fonts.getBoldFont();

        // These two views are looked up here rather than in getViewsReferences, while the other
        // views styled below must already be cached.
        TextView deviceSwimNameTextView = (TextView) findViewById(R.id.device_swim_name);
        TextView deviceSwimIconTextView = (TextView) findViewById(R.id.device_swim_icon);

        deviceSwimNameTextView.setTypeface(boldFont);

        deviceSwimIconTextView.setTypeface(iconicFont);

        mToolbarTitle.setTypeface(regularFont);

        mToolbarLogoIcon.setTypeface(iconicFont);

        mHeaderDispositiviMiei.setTypeface(lightFont);

        mHeaderDispositiviTrovati.setTypeface(lightFont);

        headerFindDevice.setTypeface(lightFont);
    }

    private void getViewsReferences() {

        // The casts assume the layout ids have these view types; every screen method that uses
        // these fields depends on them being set here first.
        mToolbar = (Toolbar) findViewById(R.id.devices_toolbar);
        mToolbarTitle = (TextView) findViewById(R.id.devices_toolbar_title);
        mToolbarLogoIcon = (TextView) findViewById(R.id.devices_toolbar_logo_icon);
        mHeaderDispositiviMiei = (TextView) findViewById(R.id.devices_header_miei_dispositivi);
        mHeaderDispositiviTrovati = (TextView) findViewById(R.id.devices_header_dispositivi_trovati);
        deviceSwimLinearLayout = (LinearLayout) findViewById(R.id.device_swim_linear_layout);
        findNewDeviceLayout = (LinearLayout) findViewById(R.id.devices_find_device_ll);
        headerFindDevice = (TextView) findViewById(R.id.device_header_find_device);
        rvDispositiviMiei = (RecyclerView) findViewById(R.id.rv_devices_own);
        rvDispositiviTrovati = (RecyclerView) findViewById(R.id.rv_devices_found);
    }
}

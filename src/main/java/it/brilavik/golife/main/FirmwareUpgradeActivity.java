/*
 * Guides a paired wearable through a firmware update bundled with the app. onCreate resolves the
 * device handle from the intent's MAC, starts the battery check, sets the "linker" preference and
 * initialises WearableManager; onResume copies the firmware asset into the cache and registers
 * mFotaCallback. The positive button drops the app's own driver connection and connects
 * WearableManager to the same Bluetooth device. When the callback reports state 3, an AsyncTask
 * sends the file, and progress callbacks update the screen until 100%. The flags isUpgrading,
 * isBatteryLow and isUpgradeCompleted are shared by the buttons, the callback and back navigation
 * to decide what each action does.
 */
package it.brilavik.golife.main;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import bluetooth.driver.GHWDriver;
import bluetooth.driver.GHWDriverBeatGPSColHR;

import coms.mediatek.ctrl.fota.common.FotaOperator;
import coms.mediatek.ctrl.fota.common.FotaVersion;
import coms.mediatek.ctrl.fota.common.IFotaOperatorCallback;
import coms.mediatek.wearable.WearableManager;

import device.BeatDeviceContainer;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class FirmwareUpgradeActivity extends AppCompatActivity {

    /**
     * Intent extra key for the device MAC; onCreate uses it to look up the handle, and the upgrade
     * path uses it again to resolve the Bluetooth device.
     */
    public static final String ARGS_INSTANCE_MAC = "mac";
    private static final String TAG = FirmwareUpgradeActivity.class.getSimpleName();

    /**
     * Application context, used for preferences, colours and WearableManager init; dialogs are
     * built with the activity instead.
     */
    private Context context;

    private TextView toolbarTitle;
    private TextView toolbarIcon;
    private TextView title;
    private TextView text;
    private Button positiveBtn;
    private Button negativeBtn;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;

    private String filePath;
    private String macAddress;
    /**
     * Must be resolved before checkBatteryIsLow, which calls connectedDriver() on it and casts the
     * result to GHWDriverBeatGPSColHR.
     */
    private GHWDeviceHandle handle;

    /**
     * Set when the user starts the upgrade and again inside the background task; cleared at 100%
     * progress or when the user stops. While it is true, onBackPressed does not leave the screen.
     */
    private boolean isUpgrading = false;
    private boolean isBatteryLow = false;
    private boolean isUpgradeCompleted = false;
    /**
     * Reconnect attempts after a disconnect: values 0 through 5 each trigger a reconnect, so the
     * seventh disconnect opens the failure dialog.
     */
    private int count = 0;
    /**
     * True when the screen was opened during initial pairing; an abandoned upgrade then unpairs
     * the device in onBackPressed.
     */
    private boolean isParing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drawing edge to edge means the system bars overlap the layout, so the insets listener
        // below has to add the margins itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_firmware_upgrade);
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.setAppearanceLightStatusBars(true);
        }

        Fonts.init(this.getResources());

        context = GoLifeApplication.getContext();

        getViewReferences();

        View rootView = findViewById(android.R.id.content);
        Toolbar upgradeToolbar = findViewById(R.id.firware_upgrade_toolbar);
        // Turns system bar insets into margins, e.g. a 24px status bar gives the toolbar topMargin
        // 24, and a 48px navigation bar gives both buttons bottomMargin 48.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // Get the insets for the status bar, navigation bar, and other system bars
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Apply a top margin to the toolbar to push it down below the status bar
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) upgradeToolbar.getLayoutParams();
            mlp.topMargin = systemBars.top;
            upgradeToolbar.setLayoutParams(mlp);

            // Apply a bottom margin to prevent the Buttons from being obscured by the navigation bar
            ViewGroup.MarginLayoutParams mlpButton = (ViewGroup.MarginLayoutParams) positiveBtn.getLayoutParams();
            mlpButton.bottomMargin = systemBars.bottom;
            positiveBtn.setLayoutParams(mlpButton);

            // Apply a bottom margin to prevent the Buttons from being obscured by the navigation bar
            mlpButton = (ViewGroup.MarginLayoutParams) negativeBtn.getLayoutParams();
            mlpButton.bottomMargin = systemBars.bottom;
            negativeBtn.setLayoutParams(mlpButton);

            // Consume the insets so they are not dispatched further
            return WindowInsetsCompat.CONSUMED;
        });

        setFonts();
        setListener();

        if (getIntent().hasExtra(ARGS_INSTANCE_MAC)) {
            macAddress = getIntent().getStringExtra(ARGS_INSTANCE_MAC);
            handle = GHardwareManager.instance().deviceWithMac(macAddress);
        }

        if(getIntent().hasExtra("device_initial_pairing"))
            isParing = getIntent().getBooleanExtra("device_initial_pairing", false);

        // Shows a connecting spinner until the device reports its battery level.
        checkBatteryIsLow();

        SharedPreferences.Editor appPref = context.getSharedPreferences("linker", Context.MODE_PRIVATE).edit();
        appPref.putInt("linker_mode", 1);
        appPref.apply();

        // Must run before setRemoteDevice and connect in the positive button handler.
        WearableManager.getInstance().init(true, context, null, R.xml.configue_file);

        // Keeps the screen on so the device does not sleep during the transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();

        InputStream inputStream = null;
        try {
            // Runs on every resume and overwrites the earlier cache copy, because the FOTA
            // operator takes a file path rather than a stream. If the copy fails, filePath keeps
            // its previous value, and the upgrade task skips sending when that value is empty.
            inputStream = getResources().getAssets().open("SBS_Firmware_1.0.4.80.bin");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            File file = new File(getCacheDir(), "file_" + "SBS_Firmware_1.0.4.80.bin");

            FileOutputStream outputStream = new FileOutputStream(file);

            try {
                // Copies in 4 KB chunks. A 10,000 byte file reads 4096, 4096 and 1808 bytes, and
                // the next read returns -1.
                byte[] buf = new byte[4096];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }

                outputStream.flush();
            } finally {
                // Closes the cache file even when a write throws.
                outputStream.close();
            }

            filePath = file.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Registered on every resume; it is unregistered only by the completion button or the
        // connection-failure dialog.
        FotaOperator.getInstance(this).registerFotaCallback(mFotaCallback);
    }

    private void getViewReferences() {
        toolbarTitle = (TextView) findViewById(R.id.firmware_upgrade_toolbar_title);
        toolbarIcon = (TextView) findViewById(R.id.firmware_upgrade_toolbar_logo_icon);
        title = (TextView) findViewById(R.id.firmware_upgrade_title);
        text = (TextView) findViewById(R.id.firmware_upgrade_text);
        positiveBtn = (Button) findViewById(R.id.firmware_upgrade_positive_btn);
        negativeBtn = (Button) findViewById(R.id.firmware_upgrade_negative_btn);
        progressBar = (ProgressBar) findViewById(R.id.firmware_upgrade_progressbar);
    }

    private void setFonts() {
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface regularFont = Fonts.getRegularFont();
        Typeface lightFont = Fonts.getLightFont();

        toolbarIcon.setTypeface(iconicFont);
        toolbarTitle.setTypeface(regularFont);
        title.setTypeface(lightFont);
        text.setTypeface(lightFont);
    }

    /**
     * Wraps the connected driver in a BeatDeviceContainer and asks it for device information. A
     * battery level below 50, e.g. 49, switches the screen to the battery warning and hides the
     * start button, so the negative button then acts as back. The spinner is dismissed only when
     * the request reports success.
     */
    private void checkBatteryIsLow() {
        BeatDeviceContainer container = BeatDeviceContainer.ContainerInitializer.containerWithDriver((GHWDriverBeatGPSColHR)handle.connectedDriver());

        runOnUiThread(() -> lockUi(getResources().getString(R.string.core_button_connecting)));

        container.getDeviceInformation((success, value) -> {
            if((Boolean) success) {
                if (((BeatDeviceContainer.BeatWearableDeviceInformation) value).batteryEnergy < 50) {
                    isBatteryLow = true;
                    title.setText(getString(R.string.firmware_upgrade_battery));
                    text.setText(getString(R.string.firmware_upgrade_battery_low));
                    positiveBtn.setVisibility(View.GONE);
                    title.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRedActivity));
                    progressBar.setVisibility(View.INVISIBLE);
                }

                runOnUiThread(this::unlockUi);
            }
        });
    }

    /**
     * The positive button has three roles: after completion it leaves for CoreActivity, on the
     * first press it starts the upgrade, and on later presses it goes back only when the battery
     * is low.
     */
    private void setListener() {
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isUpgradeCompleted) {
                    FotaOperator.getInstance(FirmwareUpgradeActivity.this).unregisterFotaCallback(mFotaCallback);
                    startActivity(new Intent(FirmwareUpgradeActivity.this, CoreActivity.class));
                    return;
                }

                if (!isUpgrading) {
                    upgrading();
                    isUpgrading = true;

                    // Prefers the device object held by the app's connected driver. When one
                    // exists, the handle is disconnected so that WearableManager can take over the
                    // link; otherwise the device is built from the MAC through the default
                    // adapter.
                    BluetoothDevice device = getActiveBluetoothDevice();

                    if (device == null) {
                        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
                        if (device == null)
                            return;
                    } else {
                        GHWDeviceHandle currentHandle = GHardwareManager.instance().deviceWithMac(macAddress);
                        if (currentHandle != null) {
                            //noinspection deprecation
                            currentHandle.disconnectDevice();
                        }
                    }
                    if (device == null) {
                        return;
                    }
                    // From here on, mFotaCallback's connection-state events drive the transfer.
                    WearableManager.getInstance().setRemoteDevice(device);
                    WearableManager.getInstance().connect();
                } else {
                    if (isBatteryLow)
                        onBackPressed();
                }
            }
        });

        // With a low battery this simply goes back; otherwise it asks for confirmation before
        // interrupting.
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBatteryLow)
                    onBackPressed();
                else
                    openAlertDialog();
            }
        });

    }

    /**
     * "Continue" only closes the dialog. "Stop" cancels the task, tears down WearableManager and
     * clears isUpgrading before calling onBackPressed, because back is ignored while the flag is
     * set.
     */
    private void openAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FirmwareUpgradeActivity.this, R.style.AlertDialogStyle);
        alertDialogBuilder.setTitle(getString(R.string.firmware_upgrade_interrupt))
                .setMessage(getString(R.string.firmware_upgrade_interrupt_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.core_dialog_google_fit_first_access_continue), (dialog, id) -> {
                    dialog.cancel();
                })
                .setNegativeButton(getString(R.string.workout_in_progress_dialog_stop), (dialog, id) -> {
                    if (isUpgrading) {
                        asyn.cancel(true);
                        WearableManager.getInstance().destroy();
                        isUpgrading = false;

                        onBackPressed();
                    } else
                        onBackPressed();
                });
        alertDialogBuilder.show();
    }

    /**
     * When the activity was opened for initial pairing and is left before any upgrade has run or
     * finished, the device is unpaired through its handle.
     */
    @Override
    public void onBackPressed() {
        if (!isUpgrading)
            super.onBackPressed();

        if (!isUpgrading && !isUpgradeCompleted && handle != null && isParing)
            GHardwareManager.instance().unPairDevice(handle);
    }

    /**
     * After this, isUpgradeCompleted makes the positive button's next press go to CoreActivity,
     * and the profile's Runmate firmware-upgrade flag is cleared.
     */
    private void upgradeCompleted() {
        isUpgradeCompleted = true;
        title.setText(getString(R.string.firmware_upgrade_completed));
        text.setText(getString(R.string.firmware_upgrade_completed_msg));

        progressBar.setVisibility(View.INVISIBLE);

        negativeBtn.setVisibility(View.GONE);

        positiveBtn.setText(getString(R.string.core_button_sleep_dialog_positive_btn));
        positiveBtn.setVisibility(View.VISIBLE);

        new UserProfile().setRunmateFirmwareUpgrade(context, false);

    }

    /**
     * Hides start and shows the progress bar and the stop button for the duration of the transfer.
     */
    private void upgrading() {
        title.setText(getString(R.string.firmware_upgrade_upgrading));

        positiveBtn.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        negativeBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when the handle has no connected driver or the driver is not a
     * GHWDriverBeatGPSColHR; the handle itself is looked up by macAddress and is used without a
     * null check.
     */
    private BluetoothDevice getActiveBluetoothDevice() {
        GHWDeviceHandle currentHandle = GHardwareManager.instance().deviceWithMac(macAddress);
        if (currentHandle.connectedDriver() != null) {
            GHWDriver ghwDriver = currentHandle.connectedDriver();
            if (ghwDriver instanceof GHWDriverBeatGPSColHR) {
                return ((GHWDriverBeatGPSColHR)ghwDriver).getBluetoothDevice();
            }
        }
        return null;
    }

    /**
     * Receives FotaOperator events; connection states start or retry the transfer, and progress
     * moves the screen to completion.
     */
    private IFotaOperatorCallback mFotaCallback = new IFotaOperatorCallback() {
        @Override
        public void onConnectionStateChange(int i) {
            Timber.d("stateChange -> %s",i);
            // 3: connected, 5: disconnected
            if(i == 3) {
                // An AsyncTask runs only once, so a used task is replaced before executing; a
                // reconnect after a drop (5 then 3) therefore starts a fresh transfer.
                if (asyn.getStatus() != AsyncTask.Status.PENDING)
                    asyn = newUpgradeTask();
                asyn.execute();
            }
            else if(i == 5 && isUpgrading) {
                if (count <= 5) {
                    count++;
                    WearableManager.getInstance().connect();
                } else {
                    // Posted to the main looper so the dialog is built on the UI thread.
                    Handler handle = new Handler(Looper.getMainLooper());
                    handle.post(() -> openAlertConnectionFail());
                }
            }
        }

        @Override
        public void onStatusReceived(int i) {
            Timber.d("statusReceiver -> %s",i);
        }

        @Override
        public void onFotaVersionReceived(FotaVersion fotaVersion) {
            Timber.d("fotaVersion -> %s", fotaVersion.mVersionString);
        }

        @Override
        public void onCustomerInfoReceived(String s) {
            Timber.d("inforeceiver -> %s",s);
        }

        @Override
        public void onProgress(int i) {
            Timber.d("progress -> %s", i);
            progressBar.setProgress(i);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() ->title.setText(getString(R.string.firmware_upgrade_upgrading) + " " + i + "%"));
            // The flags are flipped before the completion UI is posted, so back navigation and the
            // button branch change right away.
            if(i >= 100) {
                isUpgradeCompleted = true;
                isUpgrading = false;

                handler = new Handler(Looper.getMainLooper());
                handler.post(() -> upgradeCompleted());
            }
        }
    };

    /**
     * The task that connection state 3 executes; newUpgradeTask supplies a fresh one after each
     * run.
     */
    private AsyncTask<Void, Void, Void> asyn = newUpgradeTask();

    private AsyncTask<Void, Void, Void> newUpgradeTask() {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Does nothing when filePath is empty, for example when the asset copy did not set
                // it.
                isUpgrading = true;
                if(!TextUtils.isEmpty(filePath))
                    FotaOperator.getInstance(FirmwareUpgradeActivity.this).sendFotaFirmwareData(5, filePath);
                return null;
            }
        };
    }

    /**
     * The OK button leaves for CoreActivity, unregisters the callback and tears down
     * WearableManager, mirroring the completion exit.
     */
    private void openAlertConnectionFail() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FirmwareUpgradeActivity.this, R.style.AlertDialogStyle);
        alertDialogBuilder.setTitle(getString(R.string.album_name))
                .setMessage(getString(R.string.firmware_upgrade_connection_fail))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.core_message_privacy_ok), (dialog, id) -> {
                    dialog.cancel();
                    startActivity(new Intent(FirmwareUpgradeActivity.this, CoreActivity.class));
                    FotaOperator.getInstance(FirmwareUpgradeActivity.this).unregisterFotaCallback(mFotaCallback);
                    WearableManager.getInstance().destroy();
                });
        alertDialogBuilder.show();
    }

    /**
     * Instantiate ProgressDialog object.
     *
     * @param message
     *            A String object.
     */
    private void initProgressDialog(String message) {
        // Create a ProgressDialog object
        progressDialog = new ProgressDialog(this, R.style.LoadingProgressDialogStyle)
        {
            // Back on the spinner dismisses it even though the dialog is not cancelable.
            @Override
            public void onBackPressed() {
                progressDialog.dismiss();
            }
        };

        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    public void lockUi() {
        lockUi(getString(R.string.core_button_connecting));
    }

    /**
     * Builds a new dialog on each call; a failed show, such as when the window is gone, is only
     * logged.
     */
    protected void lockUi(String message) {
        initProgressDialog(message);
        try {
            progressDialog.show();
        } catch (Exception e) {
            Timber.e("error lockUI: %s", e.getMessage());
        }
    }

    /**
     * Dismisses only the dialog built by the latest lockUi call.
     */
    public void unlockUi() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Timber.e("error unlockUI: %s", e.getMessage());
            }
        }
    }
}

/*
 * Shows a progress screen while a one-time hardware scan looks for a device, for at most 33
 * seconds. A one-second timer fills the progress bar, and if it runs out with no scan result, the
 * user moves on to CoreActivity. A scan result instead stops the timer, sets the bar to 99 and
 * opens a dialog asking whether to engage the found device. The scanResults flag, set by the scan
 * callback, is what both the timer ticks and the timer's completion check. A broadcast with action
 * dm-connection-error also sends the user on to CoreActivity whenever the receiver is registered.
 */
package it.brilavik.golife.preparinggolife;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.main.DeviceManager;
import it.brilavik.golife.main.SystemRequirementChecker;
import it.brilavik.golife.main.SystemRequirementsActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utils.ui.GoLifeCompatActivity;

public class PreparingGoLifeExperience extends GoLifeCompatActivity implements DeviceManager.DeviceManagerContainer {


    /**
     * These checkers are passed to SystemRequirementsActivity.ifRequirementsMet in onResume, and
     * the scan starts only through the callback given there.
     */
    public static final SystemRequirementChecker[] connectivityCheckers = new SystemRequirementChecker[]{
            new SystemRequirementChecker.LocationServices(),
            new SystemRequirementChecker.Bluetooth(),
            new SystemRequirementChecker.LocationPermission()

    };

    private BroadcastReceiver connErrorListener;
    private ProgressBar progressBarPreparing;
    /**
     * Set once a scan result arrives. After that, timer ticks stop advancing the bar and timer
     * completion no longer leaves the screen.
     */
    private boolean scanResults = false;
    private Subscription timerSubscription = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preparing_go_life_experience);

        Fonts.init(getResources());
        progressBarPreparing = findViewById(R.id.preparing_go_life_progressbar);
        TextView preparingText = findViewById(R.id.preparing_go_life_text);
        preparingText.setTypeface(Fonts.getLightFont());
        // At 3 progress per tick, 33 ticks fill the bar to 99, the same value the scan path sets.
        int numberOfSeconds = 33;

        connErrorListener = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction() != null) {
                    if(intent.getAction().equals("dm-connection-error")) {
                        proceedToMain();
                    }
                }
            }
        };

        // Ticks are observed on the main thread so they can update the progress bar. The take call
        // limits them to 33, after which onCompleted fires.
        timerSubscription = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(numberOfSeconds)
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        if (!scanResults){
                            proceedToMain();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (!PreparingGoLifeExperience.this.scanResults){
                            progressBarPreparing.incrementProgressBy(3);
                        }
                    }
                });

        IntentFilter connectionErrorFilter = new IntentFilter();

        connectionErrorFilter.addAction("dm-connection-error");

        // The not-exported flag keeps other apps from delivering this action. The receiver is
        // registered on the application context, so it must be unregistered from that same
        // context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            getApplicationContext().registerReceiver(connErrorListener, connectionErrorFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(connErrorListener, connectionErrorFilter);

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "MEN.Preparing",null);



        // runOnUiThread below moves the dialog work to the main thread, whichever thread the
        // scanner callback runs on.
        SystemRequirementsActivity.ifRequirementsMet(connectivityCheckers, "SystemRequirementsActivity.firstAccess", PreparingGoLifeExperience.this, () -> {
            GHardwareManager.instance().startOneTimeScanner(res -> {
                if (res != null){
                    PreparingGoLifeExperience.this.scanResults = true;
                    // Unsubscribing stops further ticks and keeps onCompleted from sending the
                    // user to CoreActivity while the dialog is open.
                    timerSubscription.unsubscribe();

                    runOnUiThread(() -> {
                        progressBarPreparing.setProgress(99);
                        openDialog(res);

                    });

                }
            });
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The receiver is registered in onCreate but removed in each onStop, so a second stop
        // without a new create finds it already unregistered. The exception that
        // unregisterReceiver throws in that case is swallowed here.
        try {
            getApplicationContext().unregisterReceiver(connErrorListener);
        } catch (Exception ignored) {

        }

    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that no tick or completion reaches a destroyed activity.
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Finishing right after the start removes this screen, so back navigation does not return to
     * it.
     */
    private void proceedToMain(){
        Intent mainActivityIntent = new Intent(getApplicationContext(), CoreActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityIntent);
        finish();
    }


    private void openDialog(GHWDeviceHandle pairedDevice) {
        View dialogLayout;
        AlertDialog.Builder alert;
        ImageView dialogImage;

        dialogLayout = PreparingGoLifeExperience.this.getLayoutInflater().inflate(R.layout.image_dialog, null);

        alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        dialogImage = dialogLayout.findViewById(R.id.dialog_connect_image);
        if (dialogImage != null) {
            dialogImage.setImageResource(pairedDevice.deviceRepresentation().iconId());
        }


        final DeviceManager dm = new DeviceManager(this);


        // The dialog is not cancelable, so the user must pick yes, which asks the DeviceManager to
        // engage the device by its address, or no, which goes on to CoreActivity.
        alert.setView(dialogLayout).setTitle(getString(R.string.preparing_go_life_experience_text)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.core_ask_to_delete_device_yes), (dialogInterface, i) ->  {
                    dm.engageDevice(pairedDevice.getDeviceAddress());
                })
                .setNegativeButton(getResources().getString(R.string.core_ask_to_delete_device_no), (dialogInterface, i) ->  proceedToMain()
                );

        alert.show();

    }


    /**
     * Supplies this activity as the context for the DeviceManager created in openDialog.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void lockUiOnUiThread() {
        super.lockUiOnUiThread();

    }

    @Override
    public void unlockUiOnUiThread() {
        super.unlockUiOnUiThread();
    }

    /**
     * Adds nothing to intents built by the DeviceManager.
     */
    @Override
    public void decorateIntentForDeviceManager(Intent intent) {

    }
}

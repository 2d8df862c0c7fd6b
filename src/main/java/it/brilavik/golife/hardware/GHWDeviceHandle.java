/*
 * Represents one wearable device to the hardware layer. A handle is built from a BLE scan result,
 * from values saved in SharedPreferences, or from a BeatSwim manager. It keeps the device address,
 * the profile id, the representation annotations and the driver class, and can write them back to
 * preferences. A connect call takes a scanner veto, then builds the driver by reflection and
 * subscribes to its GATT status and connection-state streams. It also arms a 30 s timeout. State
 * events then decide success, retry or error, each reported through GHWDeviceHandleCallback.
 * isConnecting, driver, the two subscriptions and the timeout handler/runnable are mutable state
 * shared by these lambdas and by disconnectDevice.
 */
package it.brilavik.golife.hardware;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import bluetooth.driver.GHWBluetoothDriver;
import bluetooth.driver.GHWDriver;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.annotations.ManualInfoRappresentation;
import bluetooth.notifications.NotificationDispatcher;
import bluetooth.utilsble.DriversRegistry;

import com.annimon.stream.Optional;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.hardware.swim.BeatSwimManager;
import it.brilavik.golife.hardware.swim.GHWBeatSwimDriver;

import java.lang.reflect.InvocationTargetException;

import name.velmevik.ble.DiscoveredBleDevice;

import rx.Subscription;

import timber.log.Timber;

public class GHWDeviceHandle {

    /**
     * When set, a Connected event waits for the driver's onDevicePaired result before reporting
     * success, instead of calling finalizeConnection.
     */
    private boolean needsPairing = false;
    private static final String TAG = "GHWDeviceHandle";
    /**
     * Broadcast action sent when an established link drops outside a connection attempt, with
     * extras "deviceId" (address) and "profileId".
     */
    public static final String DeviceDisconnected = NotificationDispatcher.NOTIFICATION_DISCONNECT;
    private boolean visible;
    private boolean owned;
    /**
     * Comes from DriversRegistry and stays null for handles built by handleWithBeatSwimDevice;
     * getDriverClass falls back to GHWBeatSwimDriver in that case.
     */
    private Optional<Class<? extends GHWBluetoothDriver>> driverClass;
    private String deviceAddress;
    private DeviceProfileId profileId;
    private DeviceRepresentation representation;
    private GHWDriver driver;
    private Subscription connectionStateSubscription, gattStatusSubscription;
    /**
     * Reset to 0 for every driver instance; the first Disconnected event during an attempt is
     * ignored, and the second ends the attempt.
     */
    private int disconnectedStatusCounter;
    /**
     * Reset only in connectDevice, so it counts attempts across the retries that
     * connectDeviceProcedure schedules for itself.
     */
    private int connectionAttempsCounter;
    private ManualInfoRappresentation manualInfo;
    private boolean isBeatSwim = false;
    /**
     * Non-null only while this handle holds a veto from GHardwareManager; reinstateScannerState
     * releases it and clears the field.
     */
    private GHardwareManager.ScanVeto scannerVeto;
    private boolean preConnectionScannerState = false;
    private Handler connectionTimeoutHandler = null;
    private Runnable connectionTimeoutRunnable = null;
    /**
     * True from driver.connect() until the first Connected event, the second Disconnected event,
     * the timeout, or disconnectDevice.
     */
    private boolean isConnecting;

    private GHWDeviceHandle() {
    }

    /**
     * setVisible(true, device) fills representation, profile id, driver class and address from
     * DriversRegistry lookups on the scan result.
     */
    public static GHWDeviceHandle handleWithDiscoveredDevice(DiscoveredBleDevice discoveredDevice) {
        GHWDeviceHandle handle = new GHWDeviceHandle();
        handle.setVisible(true, discoveredDevice);
        return handle;
    }

    /**
     * The driver is created at once and driverClass stays null, so connectDeviceProcedure takes
     * its existing-driver branch and reports success without a BLE connection; the annotations
     * come from GHWBeatSwimDriver itself.
     */
    public static GHWDeviceHandle handleWithBeatSwimDevice(String macAddress, BeatSwimManager deviceManager) {
        GHWDeviceHandle handle = new GHWDeviceHandle();
        handle.isBeatSwim = true;
        handle.visible = false;
        handle.deviceAddress = macAddress;
        handle.representation = GHWBeatSwimDriver.class.getAnnotation(DeviceRepresentation.class);
        handle.profileId = GHWBeatSwimDriver.class.getAnnotation(DeviceProfileId.class);
        handle.driver = new GHWBeatSwimDriver(deviceManager);
        return handle;
    }

    /**
     * Reads the "+driver" and "+mac" entries that persistDevice writes, with key being the stored
     * address; missing entries come back as "". A stored BeatSwim class without a manager falls
     * through to the registry lookup. The method returns null unless a driver class, a
     * representation and a profile id were all found; manual info may be absent.
     */
    public static GHWDeviceHandle handleWithPersistentData(String key, SharedPreferences preferences, BeatSwimManager deviceManager) {
        String driverClass;
        String mac;
        driverClass = preferences.getString(key + "+driver", "");
        mac = preferences.getString(key + "+mac", "");
        if (driverClass.equals(GHWBeatSwimDriver.class.getCanonicalName()) && deviceManager != null) {
            GHWDeviceHandle handle = GHWDeviceHandle.handleWithBeatSwimDevice(mac, deviceManager);
            handle.setIsOwned(true);
            handle.isBeatSwim = true;
            return handle;
        }
        GHWDeviceHandle handle = new GHWDeviceHandle();
        handle.owned = true;
        handle.deviceAddress = mac;
        handle.driverClass = DriversRegistry.instance().getBluetoothDriverByName(driverClass);
        if (handle.driverClass != null) {
            handle.representation = handle.driverClass.get().getAnnotation(DeviceRepresentation.class);
            handle.profileId = handle.driverClass.get().getAnnotation(DeviceProfileId.class);
            handle.manualInfo = handle.driverClass.get().getAnnotation(ManualInfoRappresentation.class);
        }
        if (handle.driverClass == null || handle.representation == null || handle.profileId == null) return null;
        return handle;
    }

    public Class<?> getDriverClass() {
        // Parsed as (driverClass == null && isBeatSwim) ? GHWBeatSwimDriver.class :
        // driverClass.get(), so BeatSwim handles resolve without a registry entry.
        return driverClass == null && isBeatSwim ? GHWBeatSwimDriver.class : driverClass.get();
    }

    /**
     * Each value is keyed by the device address plus a suffix; for example, address A yields
     * "A+mac", "A+profile" and "A+driver", which is the key handleWithPersistentData expects.
     */
    public void persistDevice(Context context, SharedPreferences.Editor editor) {
        Timber.d("Canonical name: %s", getDriverClass().getCanonicalName());

        editor.putString(getDeviceAddress() + "+mac", getDeviceAddress());
        editor.putString(getDeviceAddress() + "+profile", getProfileId().value());
        editor.putString(getDeviceAddress() + "+driver", getDriverClass().getCanonicalName());
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isOwned() {
        return this.owned;
    }

    public void setIsOwned(boolean owned) {
        this.owned = owned;
    }

    public void setNeedsPairing() { this.needsPairing = true; }
    public boolean getNeedsPairing() { return this.needsPairing; }

    public String getDeviceAddress() {
        return this.deviceAddress;
    }

    public DeviceProfileId getProfileId() {
        return this.profileId;
    }

    public DeviceRepresentation deviceRepresentation() {
        return this.representation;
    }

    public ManualInfoRappresentation getManualInfo() {
        return manualInfo;
    }

    public void setManualInfo(ManualInfoRappresentation manualInfo) {
        this.manualInfo = manualInfo;
    }

    /**
     * Showing the device with a null scan result keeps the metadata already held; hiding it also
     * drops any driver through disconnectDevice.
     */
    public void setVisible(boolean visible, DiscoveredBleDevice discoveredDevice) {
        if (visible) {
            this.visible = true;
            if (discoveredDevice != null) {
                this.representation = DriversRegistry.instance().getDeviceRepresentation(discoveredDevice);
                this.profileId = DriversRegistry.instance().getDeviceProfileId(discoveredDevice);
                this.driverClass = DriversRegistry.instance().getBluetoothDriver(discoveredDevice);
                this.deviceAddress = discoveredDevice.bluetoothDevice.getAddress();
            }
        } else {
            this.visible = false;
            this.disconnectDevice();
        }
    }

    /**
     * A BeatSwim driver is left untouched and kept.
     */
    public void disconnectDevice() {
        if (driver != null) {
            if (driver instanceof GHWBeatSwimDriver) return;
            // While an attempt is in progress, its subscriptions and timeout are cancelled first.
            // This stops a state event or timeout from the abandoned attempt acting on this
            // handle, and the veto is released here because no callback will do it.
            if(isConnecting) {
                if (connectionStateSubscription != null)
                    connectionStateSubscription.unsubscribe();
                if (gattStatusSubscription != null)
                    gattStatusSubscription.unsubscribe();
                if (connectionTimeoutHandler != null && connectionTimeoutRunnable != null)
                    connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable);
                isConnecting = false;
                reinstateScannerState();
            }
            driver.disconnect();
            driver = null;
        }
    }

    /**
     * A veto is taken only if none is held, so repeated calls do not stack vetoes; the attempt
     * counter starts over for each caller-initiated connect.
     */
    public void connectDevice(Context context, final GHWDeviceHandleCallback callback) {
        if (scannerVeto == null) {
            scannerVeto = GHardwareManager.instance().addScannerVeto();
        }
        this.connectionAttempsCounter = 0;
        Timber.e("NOTIFICATION_TEST: Connect device proc");
        this.connectDeviceProcedure(context, callback);
    }

    /**
     * Safe to call repeatedly: once the veto is released the field is null and later calls do
     * nothing.
     */
    private void reinstateScannerState() {
        if (scannerVeto != null) {
            scannerVeto.release();
            scannerVeto = null;
        }
    }

    /**
     * Clears both fields after unsubscribing so later null checks treat the streams as gone.
     */
    private void unsubscribeConnectionStatus() {
        if (connectionStateSubscription != null) {
            connectionStateSubscription.unsubscribe();
        }
        connectionStateSubscription = null;

        if (gattStatusSubscription != null) {
            gattStatusSubscription.unsubscribe();
        }
        gattStatusSubscription = null;
    }

    private void connectDeviceProcedure(Context context, final GHWDeviceHandleCallback callback) {
        // An existing BLE driver that is still connected counts as success. One that is not
        // connected is dropped, and the recursive call then builds a new driver, because driver is
        // now null.
        if (driver != null) {
            if (driver instanceof GHWBluetoothDriver) {
                if (((GHWBluetoothDriver) driver).isConnected()) {
                    Timber.e("NOTIFICATION_TEST: going to onDeviceConnected");
                    callback.onDeviceConnected(GHWDeviceHandle.this);
                    reinstateScannerState();
                    return;
                } else {
                    this.disconnectDevice();
                    connectDeviceProcedure(context, callback);
                    return;
                }
            } else {
                // Non-BLE drivers release the veto in every case, but only a BeatSwim driver
                // produces an onDeviceConnected callback.
                if (driver instanceof GHWBeatSwimDriver) {
                    callback.onDeviceConnected(GHWDeviceHandle.this);
                }
                reinstateScannerState();
                return;
            }
        }
        if (driverClass != null) {

            // Reached only when driver is null while an attempt is still marked in progress, so
            // the second request is refused with an error.
            if (isConnecting) {
                callback.onDeviceConnectionError(GHWDeviceHandle.this);
                reinstateScannerState();
                return;
            }

            Class<? extends GHWBluetoothDriver> condensedUselessVar = driverClass.get();


            try {
                // Relies on the first public constructor taking (Context, String address). If the
                // reflective construction fails, only the veto is released and the callback gets
                // no event.
                driver = (GHWBluetoothDriver) condensedUselessVar.getConstructors()[0].newInstance(context, getDeviceAddress());
            } catch (IllegalAccessException | InstantiationException | IllegalArgumentException | InvocationTargetException e_e) {
                reinstateScannerState();
                return;
            }
            // Set before connect() so that state events arriving at once are handled as part of
            // this attempt.
            isConnecting = true;
            this.disconnectedStatusCounter = 0;
            driver.connect();
            final GHWBluetoothDriver bleDriver = (GHWBluetoothDriver) driver;


            // A fresh holder per attempt; the lambda below can only capture an effectively final
            // local, so the last GATT status is stored inside it.
            GATTstatusContainer statusContainer = new GATTstatusContainer();

            gattStatusSubscription = bleDriver.getGattStatusObservable().subscribe( status -> {
                statusContainer.setStatus(status);
            }, throwable -> Timber.e(Log.getStackTraceString(throwable)));

            // doOnError reports a stream error to the callback as a connection error; the
            // subscriber's own error handler below only logs.
            connectionStateSubscription = bleDriver.getConnectionStateObservable().doOnError(t -> callback.onDeviceConnectionError(GHWDeviceHandle.this))
                    .subscribe(state -> {
                        Timber.e("NOTIFICATION_TEST: switch(state)");
                        switch (state) {
                            case Connected: {
                                // The first Connected of an attempt cancels the timeout. A
                                // Connected arriving when no attempt is pending, such as a later
                                // reconnect of the same driver, only finalizes the connection
                                // again.
                                if (isConnecting) {
                                    isConnecting = false;
                                    if (connectionTimeoutHandler != null && connectionTimeoutRunnable != null)
                                        connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable);
                                    connectionTimeoutHandler = null;
                                    connectionTimeoutRunnable = null;
                                    Timber.e("NOTIFICATION_TEST: connecting->connected");
                                    if (needsPairing) {
                                        ((GHWBluetoothDriver) driver).onDevicePaired(GHardwareManager.instance())
                                                .subscribe(paired -> {
                                                    if (paired) {
                                                        callback.onDeviceConnected(GHWDeviceHandle.this);
                                                        needsPairing = false;
                                                        reinstateScannerState();
                                                    } else {
                                                        callback.onDeviceDisconnected(GHWDeviceHandle.this);
                                                        reinstateScannerState();
                                                    }
                                                });
                                        // This break skips the reinstateScannerState call below;
                                        // the pairing subscription releases the veto on either
                                        // result.
                                        break;
                                    } else {
                                        Timber.e("NOTIFICATION_TEST: FINALIZE CONNECTION");
                                        bleDriver.finalizeConnection(GHardwareManager.instance(), () -> {
                                            Timber.e("NOTIFICATION_TEST: SHOULD PASS HERE TO COMPLETE CONNECTION");
                                            callback.onDeviceConnected(GHWDeviceHandle.this);
                                        });
                                        }
                                } else {
                                    bleDriver.finalizeConnection(GHardwareManager.instance(), () -> callback.onDeviceConnected(GHWDeviceHandle.this));
                                }
                                // The veto is released as soon as finalization starts, before its
                                // completion callback reports success.
                                reinstateScannerState();
                            }
                            break;
                            case Disconnected: {
                                // Not connecting means a working link dropped. The driver is
                                // cleared and listeners are told both through the callback and
                                // through the DeviceDisconnected broadcast.
                                if (!isConnecting) {
                                    this.driver = null;
                                    callback.onDeviceDisconnected(GHWDeviceHandle.this);
                                    this.unsubscribeConnectionStatus();
                                    Intent intent = new Intent(DeviceDisconnected);
                                    intent.putExtra("deviceId", deviceAddress);
                                    intent.putExtra("profileId", profileId.value());
                                    GoLifeApplication.instance().getApplicationContext().sendBroadcast(intent);
                                } else {
                                    Timber.e("NOTIFICATION_TEST: disco -> connecting");
                                    // Post-increment: the first event sees 0 and is ignored; the
                                    // second sees 1 and tears the attempt down.
                                    if (disconnectedStatusCounter++ > 0) {
                                        Timber.e("N_TEST: disco counter > 0");
                                        this.unsubscribeConnectionStatus();
                                        if (driver != null) {
                                            Timber.e("N_TEST: driver is null");
                                            driver.disconnect();
                                            driver = null;
                                        }
                                        isConnecting = false;
                                        if (connectionTimeoutHandler != null && connectionTimeoutRunnable != null)
                                            connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable);
                                        connectionTimeoutHandler = null;
                                        connectionTimeoutRunnable = null;
                                        // The pre-increment allows 10 attempts in total. After
                                        // failure 1 the counter is 1 < 10 and the handle retries;
                                        // failure 9 still retries; failure 10 makes it 10 and
                                        // reports an error instead.
                                        if (++connectionAttempsCounter < 10) {
                                            if (statusContainer.hasStatus()) {
                                                Timber.d("Last gatt status: %s", statusContainer.getStatus());
                                                // GATT status 133: retry after a delay
                                                if (statusContainer.getStatus() == 133) {
                                                    // The delayed retry runs on the main looper after
                                                    // 5000 ms, and the break below skips the immediate
                                                    // retry.
                                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                                        connectDeviceProcedure(context, callback);
                                                    }, 5000);
                                                    break;
                                                }
                                            }
                                            // A retry goes through driver creation again, with a
                                            // new driver, new subscriptions, a new status holder
                                            // and a new 30 s timeout.
                                            connectDeviceProcedure(context, callback);
                                        } else {
                                            callback.onDeviceConnectionError(GHWDeviceHandle.this);
                                            reinstateScannerState();
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }, throwable -> {
                        Timber.e(Log.getStackTraceString(throwable));
                    });
            // Fires 30 s after the attempt starts and does nothing if a state event already ended
            // the attempt.
            connectionTimeoutRunnable = () -> {
                if (isConnecting) {
                    if (driver != null) {
                        driver.disconnect();
                        driver = null;
                    }
                    isConnecting = false;
                    callback.onDeviceConnectionError(GHWDeviceHandle.this);
                    connectionTimeoutHandler = null;
                    connectionTimeoutRunnable = null;
                    this.unsubscribeConnectionStatus();
                    reinstateScannerState();
                }
            };
            // new Handler() binds to the calling thread's Looper, so connectDevice has to be
            // called on a thread that has one.
            connectionTimeoutHandler = new Handler();
            connectionTimeoutHandler.postDelayed(connectionTimeoutRunnable, 30000);
        }
    }

    /**
     * A mutable holder for the last GATT status; hasStatus tells "no status yet" apart from a
     * stored 0.
     */
    private class GATTstatusContainer {
        private int status = 0;
        private boolean hasValue = false;
        public void reset() {
            status = 0;
            hasValue = false;
        }
        public boolean hasStatus() {
            return hasValue;
        }
        public int getStatus() {
            return status;
        }
        public void setStatus(int status) {
            this.status = status;
            this.hasValue = true;
        }
    }

    /**
     * Null before a connection, after disconnectDevice, after a dropped link and after a failed
     * attempt.
     */
    public GHWDriver connectedDriver() {
        return this.driver;
    }

}

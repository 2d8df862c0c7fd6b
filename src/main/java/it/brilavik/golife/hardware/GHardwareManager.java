/*
 * Central registry of hardware devices, keyed by address. Owned devices are reloaded from shared
 * preferences when the singleton is built. Devices found by the shared BLE scan or reported by the
 * Beat Swim audio link are added, and devices that stop advertising are hidden or dropped by a
 * periodic visibility check. The scanner runs only while at least one ScannerEgagement is held and
 * no ScanVeto is; both are counted in updateScanner. Collection changes are announced with the
 * DevicesCollectionChanged local broadcast, and driver work runs through execute, which keeps each
 * running Single subscription in the execution queue until it ends.
 */
package it.brilavik.golife.hardware;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bluetooth.driver.GHWDriver;
import bluetooth.driver.GHWDriverExecutionTarget;
import bluetooth.utilsble.DriversRegistry;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.hardware.swim.BeatSwimManager;
import it.brilavik.golife.hardware.swim.GHWBeatSwimDriver;
import it.brilavik.golife.observable.BleDeviceDiscoveryObservable;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import name.velmevik.ble.DiscoveredBleDevice;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

// Keeps the known devices (owned ones persisted in the DeviceRegistry preferences), runs the shared BLE scanner
// and the driver commands
public class GHardwareManager implements GHWDriverExecutionTarget {

    /**
     * Action of the local broadcast sent whenever a device is added, removed, shown, hidden,
     * paired or unpaired.
     */
    public static final String DevicesCollectionChanged = "GHardwareManager.DevicesCollectionChanged";
    /**
     * Action broadcast after an automatic Beat Swim sync of an owned device finishes, whatever its
     * result.
     */
    public static final String AutomaticSyncDone = "GHardwareManager.AutomaticSyncDone";

    /**
     * Preferences file holding the string set of owned device keys plus the data each handle
     * persists, including the key + "+driver" entry read in the constructor.
     */
    private static final String REGISTRY = "GHardwareManager.DeviceRegistry";
    private static final String DEVICE_KEYS = "deviceKeys";
    // a device not advertising for this long is out of range
    private static final long VISIBILITY_TIMEOUT = 30000;
    /**
     * Period of visibilityCheck on the main thread handler. With the 30 s timeout, a silent device
     * goes between 30 and 35 s after it was last seen.
     */
    private static final long VISIBILITY_CHECK_INTERVAL = 5000;

    private static GHardwareManager _instance;

    private final Context context;
    /**
     * Insertion-ordered, so the lists built below keep the order in which devices were loaded or
     * first found.
     */
    private final LinkedHashMap<String, GHWDeviceHandle> devices = new LinkedHashMap<>();
    /**
     * Elapsed realtime of the last advertisement per address. Only addresses seen by the scanner
     * get an entry, so loaded or Beat Swim devices are not timed out until the scanner sees them.
     */
    private final HashMap<String, Long> lastSeen = new HashMap<>();
    private final CompositeSubscription executionQueue = new CompositeSubscription();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BeatSwimManager swimManager;
    private Subscription scanSubscription;
    /**
     * Number of outstanding ScannerEgagement tokens; vetos counts outstanding ScanVeto tokens.
     */
    private int engagements;
    private int vetos;

    /**
     * Token returned by engageScanner. The first release gives back its engagement, and later
     * release calls do nothing, so one token never lowers the count twice.
     */
    public class ScannerEgagement {
        private boolean released;

        public void release() {
            if (!released) {
                released = true;
                updateScanner(-1, 0);
            }
        }
    }

    // stops the scanner while a device is connecting
    public class ScanVeto {
        private boolean released;

        /**
         * A second release is ignored, so each veto lowers the count once. Scanning resumes when
         * the last veto is gone while an engagement remains.
         */
        public void release() {
            if (!released) {
                released = true;
                updateScanner(0, -1);
            }
        }
    }

    private GHardwareManager(Context context) {
        this.context = context;
        SharedPreferences preferences = context.getSharedPreferences(REGISTRY, Context.MODE_PRIVATE);
        // Each stored key is a device address. A key stored with the Beat Swim driver class name
        // starts the swim manager first, so the handle built next receives it rather than null.
        for (String key : preferences.getStringSet(DEVICE_KEYS, new HashSet<>())) {
            if (GHWBeatSwimDriver.class.getCanonicalName().equals(preferences.getString(key + "+driver", ""))) {
                initializeSwimManager();
            }
            GHWDeviceHandle handle = GHWDeviceHandle.handleWithPersistentData(key, preferences, swimManager);
            // A key whose stored data cannot rebuild a handle is skipped.
            if (handle != null) {
                devices.put(handle.getDeviceAddress(), handle);
            }
        }
    }

    /**
     * Synchronized so two threads cannot build two registries. The first call reads the
     * application context, so GoLifeApplication.onCreate must have run.
     */
    public static synchronized GHardwareManager instance() {
        if (_instance == null) {
            _instance = new GHardwareManager(GoLifeApplication.getContext());
        }
        return _instance;
    }

    public static Context getContext() {
        return instance().context;
    }

    // Execution queue

    @NonNull
    @Override
    public CompositeSubscription getExecutionQueue() {
        return executionQueue;
    }

    @Override
    public <R> void execute(@NonNull String description, @NonNull Single<R> worker) {
        Timber.d("execute: %s", description);
        // Each subscriber removes itself from the queue when its worker ends, so the queue holds
        // only work still running.
        SingleSubscriber<R> subscriber = new SingleSubscriber<R>() {
            @Override
            public void onSuccess(R value) {
                Timber.d("%s done: %s", description, value);
                executionQueue.remove(this);
            }

            @Override
            public void onError(Throwable error) {
                Timber.e(error, "%s failed", description);
                executionQueue.remove(this);
            }
        };
        // Added before subscribing, so a worker that ends at once still finds itself in the queue
        // to remove.
        executionQueue.add(subscriber);
        worker.subscribe(subscriber);
    }

    public void clearExecutionQueue() {
        Timber.d("clearExecutionQueue");
        // Unsubscribes every pending worker and empties the queue; the composite stays usable for
        // later execute calls.
        executionQueue.clear();
    }

    // Scanner

    public ScannerEgagement engageScanner() {
        // Counts the engagement first, then returns the token whose release undoes it. The scanner
        // cannot stop until every token is released.
        updateScanner(1, 0);
        return new ScannerEgagement();
    }

    public ScanVeto addScannerVeto() {
        updateScanner(0, 1);
        return new ScanVeto();
    }

    // scans until the first supported device that is not owned yet, or null on a scan error
    private static final int ONE_TIME_SCAN_SECONDS = 33;

    /**
     * Each discovery passes through onDeviceDiscovered, so it also updates the registry.
     * Unsupported devices map to null and are filtered out together with owned ones. If 33 seconds
     * pass without a match, take completes the stream and first signals an error, so the callback
     * gets null, the same as on a scan error.
     */
    public void startOneTimeScanner(Action1<GHWDeviceHandle> callback) {
        BleDeviceDiscoveryObservable.instance()
                .map(this::onDeviceDiscovered)
                .filter(handle -> handle != null && !handle.isOwned())
                .take(ONE_TIME_SCAN_SECONDS, TimeUnit.SECONDS)
                .first()
                .subscribe(callback::call, e -> callback.call(null));
    }

    private synchronized void updateScanner(int engagementsChange, int vetosChange) {
        engagements += engagementsChange;
        vetos += vetosChange;
        // For example, two engagements and one veto keep the scanner off; releasing that veto
        // turns it on.
        boolean scan = engagements > 0 && vetos == 0;
        if (scan && scanSubscription == null) {
            Timber.d("start scanner");
            long now = SystemClock.elapsedRealtime();
            // Restarts the timeout clock for every known address, so time spent with the scanner
            // off does not expire devices at the first check.
            for (String address : lastSeen.keySet()) {
                lastSeen.put(address, now);
            }
            // The visibility check runs only while scanning; onScannerStopped removes it.
            handler.postDelayed(visibilityCheck, VISIBILITY_CHECK_INTERVAL);
            Subscription subscription = BleDeviceDiscoveryObservable.instance().subscribe(this::onDeviceDiscovered,
                    e -> Timber.e(e, "scanner"), this::onScannerStopped);
            // a scan that fails at once has completed already
            scanSubscription = subscription.isUnsubscribed() ? null : subscription;
        } else if (!scan && scanSubscription != null) {
            Timber.d("stop scanner");
            scanSubscription.unsubscribe();
            // Called directly because unsubscribing does not deliver onCompleted, so the field and
            // the pending check are reset here.
            onScannerStopped();
        }
    }

    /**
     * Also the completion handler of the scan stream, so a scan that ends by itself lets the next
     * updateScanner call start a new one.
     */
    private synchronized void onScannerStopped() {
        scanSubscription = null;
        handler.removeCallbacks(visibilityCheck);
    }

    private synchronized GHWDeviceHandle onDeviceDiscovered(DiscoveredBleDevice discoveredDevice) {
        // Devices without a matching driver are ignored and give null, which startOneTimeScanner
        // filters out.
        if (!DriversRegistry.instance().getBluetoothDriver(discoveredDevice).isPresent()) {
            return null;
        }
        String address = discoveredDevice.address;
        lastSeen.put(address, SystemClock.elapsedRealtime());
        GHWDeviceHandle handle = devices.get(address);
        // A new address gets a handle and a broadcast. A known hidden handle is shown again with
        // the fresh discovery data. A visible one only has its time updated.
        if (handle == null) {
            handle = GHWDeviceHandle.handleWithDiscoveredDevice(discoveredDevice);
            devices.put(address, handle);
            notifyDevicesCollectionChanged();
        } else if (!handle.isVisible()) {
            handle.setVisible(true, discoveredDevice);
            notifyDevicesCollectionChanged();
        }
        return handle;
    }

    private final Runnable visibilityCheck = new Runnable() {
        @Override
        public void run() {
            synchronized (GHardwareManager.this) {
                long now = SystemClock.elapsedRealtime();
                boolean changed = false;
                Iterator<GHWDeviceHandle> iterator = devices.values().iterator();
                while (iterator.hasNext()) {
                    GHWDeviceHandle handle = iterator.next();
                    Long seen = lastSeen.get(handle.getDeviceAddress());
                    // A device times out only if the scanner has seen it, it is shown, no driver
                    // is connected and its last advertisement is over 30 s old. For example, a
                    // device last seen at 10000 ms goes at the first check after 40000 ms.
                    if (seen != null && handle.isVisible() && handle.connectedDriver() == null && now - seen > VISIBILITY_TIMEOUT) {
                        lastSeen.remove(handle.getDeviceAddress());
                        // Owned devices stay listed as offline. Others leave the registry through
                        // the iterator, which avoids a ConcurrentModificationException.
                        if (handle.isOwned()) {
                            handle.setVisible(false, null);
                        } else {
                            iterator.remove();
                        }
                        changed = true;
                    }
                }
                if (changed) {
                    notifyDevicesCollectionChanged();
                }
                // Reposts itself, so it keeps running every 5 s until onScannerStopped removes it.
                handler.postDelayed(this, VISIBILITY_CHECK_INTERVAL);
            }
        }
    };

    // Devices

    public synchronized GHWDeviceHandle deviceWithMac(String mac) {
        return devices.get(mac);
    }

    /**
     * In range means visible and not owned. Paired and offline below split the owned devices by
     * visibility, so every visible or owned handle is in exactly one of the three lists.
     */
    public synchronized ArrayList<GHWDeviceHandle> getDevicesInRange() {
        ArrayList<GHWDeviceHandle> list = new ArrayList<>();
        for (GHWDeviceHandle handle : devices.values()) {
            if (handle.isVisible() && !handle.isOwned()) list.add(handle);
        }
        return list;
    }

    public synchronized ArrayList<GHWDeviceHandle> getDevicesPaired() {
        ArrayList<GHWDeviceHandle> list = new ArrayList<>();
        for (GHWDeviceHandle handle : devices.values()) {
            if (handle.isVisible() && handle.isOwned()) list.add(handle);
        }
        return list;
    }

    public synchronized ArrayList<GHWDeviceHandle> getDevicesOffline() {
        ArrayList<GHWDeviceHandle> list = new ArrayList<>();
        for (GHWDeviceHandle handle : devices.values()) {
            if (!handle.isVisible() && handle.isOwned()) list.add(handle);
        }
        return list;
    }

    public synchronized GHWDeviceHandle getHandleOfOwnedDeviceWithProfileId(String profileId) {
        for (GHWDeviceHandle handle : devices.values()) {
            // Only owned devices are searched. The first match in insertion order wins, and null
            // comes back if none matches.
            if (handle.isOwned() && handle.getProfileId().value().equals(profileId)) return handle;
        }
        return null;
    }

    // connects the device and runs the driver's pairing; the callback gets the driver, or null on failure and on a
    // later disconnection
    public void pairDevice(Context context, GHWDeviceHandle handle, Func1<GHWDriver, Boolean> callback) {
        Timber.d("pairDevice: %s", handle.getDeviceAddress());
        // Flagged before connectDevice is called, so the connection already sees the flag.
        handle.setNeedsPairing();
        handle.connectDevice(context, new GHWDeviceHandleCallback() {
            @Override
            public void onDeviceConnected(GHWDeviceHandle device) {
                // Ownership is set and stored before the callback runs, so the callback finds the
                // device owned and persisted.
                device.setIsOwned(true);
                persistRegistry();
                notifyDevicesCollectionChanged();
                callback.call(device.connectedDriver());
            }

            @Override
            public void onDeviceDisconnected(GHWDeviceHandle device) {
                callback.call(null);
            }

            @Override
            public void onDeviceConnectionError(GHWDeviceHandle device) {
                callback.call(null);
            }
        });
    }

    public synchronized void unPairDevice(GHWDeviceHandle handle) {
        Timber.d("unPairDevice: %s", handle.getDeviceAddress());
        handle.setIsOwned(false);
        handle.disconnectDevice();
        // A device still in range stays listed as in range; one out of range leaves the registry.
        if (!handle.isVisible()) {
            devices.remove(handle.getDeviceAddress());
        }
        persistRegistry();
        notifyDevicesCollectionChanged();
    }

    private synchronized void persistRegistry() {
        SharedPreferences.Editor editor = context.getSharedPreferences(REGISTRY, Context.MODE_PRIVATE).edit();
        // The file is rewritten from scratch with the current owned devices, so unpaired devices
        // lose their stored data.
        editor.clear();
        Set<String> deviceKeys = new HashSet<>();
        for (GHWDeviceHandle handle : devices.values()) {
            if (handle.isOwned()) {
                deviceKeys.add(handle.getDeviceAddress());
                handle.persistDevice(context, editor);
            }
        }
        editor.putStringSet(DEVICE_KEYS, deviceKeys);
        // apply writes to disk asynchronously, while the in-memory preferences change at once.
        editor.apply();
    }

    private void notifyDevicesCollectionChanged() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(DevicesCollectionChanged));
    }

    // Beat Swim (reached through the audio jack by the BeatSwimManager, not by the BLE scanner)

    public boolean hasSwimManager() {
        return swimManager != null;
    }

    public void initializeSwimManager() {
        // Starts the manager only once; later calls keep the running one.
        if (swimManager == null) {
            swimManager = new BeatSwimManager(context);
            swimManager.start();
        }
    }

    public void removeSwimManager() {
        if (swimManager != null) {
            swimManager.stop();
            swimManager = null;
        }
    }

    public synchronized boolean hasSwimDevices() {
        for (GHWDeviceHandle handle : devices.values()) {
            // True for any Beat Swim handle, owned or not, visible or not.
            if (handle.getDriverClass() == GHWBeatSwimDriver.class) return true;
        }
        return false;
    }

    public synchronized void onBeatSwimDeviceDetected(String identifier) {
        GHWDeviceHandle handle = devices.get(identifier);
        if (handle == null) {
            // The watch identifier serves as the registry key in place of a BLE address.
            handle = GHWDeviceHandle.handleWithBeatSwimDevice(identifier, swimManager);
            devices.put(identifier, handle);
        }
        // Shown even if the handle already existed, so an owned offline watch returns among the
        // paired ones.
        handle.setVisible(true, null);
        notifyDevicesCollectionChanged();
        if (handle.isOwned()) {
            // Only an owned watch syncs on detection, and AutomaticSyncDone is broadcast whatever
            // the result.
            swimManager.synchronizeData(result -> {
                Timber.d("automatic swim sync: %s", result);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AutomaticSyncDone));
            });
        }
    }

    public synchronized void onBeatSwimDeviceDisconnected(String identifier) {
        GHWDeviceHandle handle = devices.get(identifier);
        if (handle == null) {
            return;
        }
        // Matches the BLE timeout rule: owned watches go offline, and others leave the registry.
        if (handle.isOwned()) {
            handle.setVisible(false, null);
        } else {
            devices.remove(identifier);
        }
        notifyDevicesCollectionChanged();
    }
}

/*
 * Turns a BLE scanner into one shared RxJava stream of discovered devices, pushing each scan
 * record to the subscriber while it is still subscribed. A scan error is logged, shown to the user
 * through the core activity, and then swallowed, so subscribers see plain completion instead of an
 * error. Through publish().refCount(), the scan starts when the first subscriber arrives, is
 * shared by all later ones, and its upstream is unsubscribed when the last one leaves.
 */
package it.brilavik.golife.observable;

import it.brilavik.golife.main.CoreActivity;

import name.velmevik.ble.BleDeviceScanner;
import name.velmevik.ble.DiscoveredBleDevice;

import rx.Observable;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

public class BleDeviceDiscoveryObservable {
    private static final String TAG = "DiscoveredBleDevicesObservable";

    private static final Observable<DiscoveredBleDevice> observable = Observable.<DiscoveredBleDevice>create(subscriber -> {
        BleDeviceScanner.ScanErrorCallback scanErrorCallback = exception -> {
            Timber.e(exception,"onScanError");
            subscriber.onError(exception);
        };

        BleDeviceScanner.DiscoveredDeviceCallback discoveredDeviceCallback = scanRecord -> {
            Timber.d("gotScanRecord");
            if (!subscriber.isUnsubscribed()) {
                Timber.d("onNext");
                subscriber.onNext(scanRecord);
            }
        };

        final BleDeviceScanner found_leDeviceScanner = new BleDeviceScanner(discoveredDeviceCallback, scanErrorCallback, null);
            Timber.d("scan");
            found_leDeviceScanner.scan();
            // Registering stop() as the subscriber's unsubscribe action is what halts the scanner
            // once refCount drops to zero; without it the scan would keep running with nobody
            // listening.
            subscriber.add(Subscriptions.create(() -> {
                Timber.d("stop");
                found_leDeviceScanner.stop();
            }));
            Timber.d("onStart");
            subscriber.onStart();

    }).doOnError(throwable -> {
        CoreActivity.instance().notifyUser(throwable.getMessage());
    }).onErrorResumeNext(throwable -> {
        return Observable.empty();
    }).publish().refCount();

    public static Observable<DiscoveredBleDevice> instance() {
        return observable;
    }
}

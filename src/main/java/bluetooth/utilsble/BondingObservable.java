/*
 * Wraps Android Bluetooth pairing and unpairing of one device, given by its address, as RxJava
 * observables that emit true once and complete when the system broadcasts the wanted bond state.
 * Each subscription builds its own receiver for bond-state broadcasts, filters them to the target
 * address and unregisters it when the subscription ends. bond starts pairing with createBond,
 * while unbond first checks that the adapter is enabled and then calls removeBond through
 * reflection. Nothing runs until subscribe, and every new subscription starts a new bond or unbond
 * attempt.
 */
package bluetooth.utilsble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.lang.reflect.Method;

import rx.Observable;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

public class BondingObservable {
    private final static String TAG = "BondingObservable";

    /**
     * Emits true and completes on BOND_BONDED, and errors on BOND_NONE for the target address or
     * when createBond refuses to start; BOND_BONDING is only logged, so pairing can take as long
     * as the system needs.
     */
    public static Observable<Boolean> bond(Context context, String address) {
        return Observable.create(subscriber -> {
            BroadcastReceiver bcReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                        return;
                    }

                    // A broadcast without the state extra reads as BOND_NONE, which bond treats as
                    // failure and unbond as success.
                    final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Timber.d("Bond state changed to %s for device: %s", bondState, device);
                    // The receiver hears every device's bond changes, so others are dropped here;
                    // the match is an exact string comparison, so address must be in the same form
                    // getAddress returns.
                    if (!address.equals(device.getAddress())) {
                        return;
                    }
                    switch (bondState) {
                        case BluetoothDevice.BOND_NONE:
                            Timber.d("Unable to bond");
                            // The guard keeps late broadcasts from reaching a subscriber that has
                            // already ended.
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onError(new Error("Unable to bond"));
                            }
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            Timber.d("Bonding");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            Timber.d("Bonded");
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }
                            break;
                    }
                }
            };
            // The cleanup is attached before the receiver is registered, so ending the
            // subscription always has a way to unregister it.
            subscriber.add(Subscriptions.create(() -> {
                Timber.d("unregisterReceiver");
                context.unregisterReceiver(bcReceiver);
            }));

            subscriber.onStart();
            Timber.d("registerReceiver");
            // From API 33 a runtime receiver must declare whether it is exported;
            // RECEIVER_EXPORTED lets this system broadcast be delivered.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(bcReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED), Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(bcReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            }

            // The receiver is already registered at this point, so a state change that follows
            // createBond quickly is not missed.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            // A false return means no bonding was started and no broadcast can be relied on, so
            // the error is raised directly.
            if (!device.createBond()) {
                subscriber.onError(new Error("Unable to start bonding"));
            }
        });
    }

    /**
     * Emits true and completes when the target device reaches BOND_NONE; BOND_BONDING and
     * BOND_BONDED broadcasts are only logged, so it waits until the bond is gone.
     */
    public static Observable<Boolean> unbond(Context context, String address) {
        return Observable.create(subscriber -> {
            BroadcastReceiver bcReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                        return;
                    }

                    final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Timber.d("Bond state changed to  %s for device: %s", bondState, device);
                    if (!address.equals(device.getAddress())) {
                        return;
                    }
                    switch (bondState) {
                        case BluetoothDevice.BOND_NONE:
                            Timber.d("Unbonded");
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            Timber.d("Bonding");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            Timber.d("Bonded");
                            break;
                    }
                }
            };
            subscriber.onStart();

            // This check runs before the cleanup and the receiver are set up, so the early error
            // leaves nothing registered.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                subscriber.onError(new Error("BT is not enabled"));
                return;
            }

            subscriber.add(Subscriptions.create(() -> {
                Timber.d("unregisterReceiver");
                context.unregisterReceiver(bcReceiver);
            }));

            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);

            Timber.d("registerReceiver");
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(bcReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED), Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(bcReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            }

            try {
                // removeBond is a hidden API, so it is called via reflection
                Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                m.invoke(device, (Object[]) null);
            } catch (Exception e) {
                Timber.e(e);
                subscriber.onError(e);
            }
        });
    }
}

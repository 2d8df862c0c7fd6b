package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.R;

import java.util.List;
import java.util.UUID;

import name.velmevik.ble.Utils;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

/**
 * Skipping rope: notifies the total number of jumps (uint16, little endian); the jumps per minute are worked out here.
 */
@BluetoothDeviceInfo(hardwareIds = {"Skipping Rope.*", "SBS Rope.*"}, requiredServicesIds = GHWDriverSkippingRope.kServiceId)
@DeviceProfileId("08B92938-20E2-430C-83EA-9B1D37275CA8")
@DeviceRepresentation(iconId = R.drawable.ic_device_chest_strap_cassetto, name = "Skipping rope", titleId = R.string.device_skipping_rope)
public class GHWDriverSkippingRope extends GHWBluetoothDriver {

    static final int kServiceId = 0xFFF0;
    private static final int kCounterCharacteristicId = 0xFFF4;
    private static final UUID kServiceUUID = Utils.uuid(kServiceId);
    private static final UUID kCounterUUID = Utils.uuid(kCounterCharacteristicId);

    private final BehaviorSubject<Integer> jumps = BehaviorSubject.create();
    private final BehaviorSubject<Integer> jumpsPerMinute = BehaviorSubject.create();

    private int lastJumps = -1;
    private long lastTime;

    public GHWDriverSkippingRope(@NonNull Context context, @NonNull String address) {
        super(context, address);
    }

    @NonNull
    public Observable<Integer> getNumberOfJumpsObservable() {
        return jumps.asObservable();
    }

    @NonNull
    public Observable<Integer> getJumpsPerMinuteObservable() {
        return jumpsPerMinute.asObservable();
    }

    @Override
    protected void onServicesDiscovered(@NonNull List<BluetoothGattService> services) {
        super.onServicesDiscovered(services);
        withDevice(dev -> {
            dev.findCharacteristic(kServiceUUID, kCounterUUID, ch -> dev.subscribe(ch, c -> Timber.d("subscribed"),
                    (c, value) -> onCount((value[0] & 0xFF) | (value[1] & 0xFF) << 8), operationErrorListener), operationErrorListener);
        });
    }

    private void onCount(int count) {
        long now = SystemClock.elapsedRealtime();
        if (lastJumps >= 0 && now > lastTime && count >= lastJumps) {
            jumpsPerMinute.onNext((int) Math.round((count - lastJumps) * 60000.0 / (now - lastTime)));
        }
        lastJumps = count;
        lastTime = now;
        jumps.onNext(count);
    }
}

package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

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
 * Dumbbell: notifies the total number of moves (uint16, little endian).
 */
@BluetoothDeviceInfo(hardwareIds = {"DumbBell.*", "SBS Dumbbell.*"}, requiredServicesIds = GHWDriverDumbBell.kServiceId)
@DeviceProfileId("EAE89D70-8BC4-49F9-84BD-70870F6208AD")
@DeviceRepresentation(iconId = R.drawable.ic_device_chest_strap_cassetto, name = "Dumbbell", titleId = R.string.device_dumbbell)
public class GHWDriverDumbBell extends GHWBluetoothDriver {

    static final int kServiceId = 0xFFF0;
    private static final UUID kServiceUUID = Utils.uuid(kServiceId);
    private static final UUID kCounterUUID = Utils.uuid(0xFFF4);

    private final BehaviorSubject<Integer> moves = BehaviorSubject.create();

    public GHWDriverDumbBell(@NonNull Context context, @NonNull String address) {
        super(context, address);
    }

    @NonNull
    public Observable<Integer> getNumberOfMovesObservable() {
        return moves.asObservable();
    }

    @Override
    protected void onServicesDiscovered(@NonNull List<BluetoothGattService> services) {
        super.onServicesDiscovered(services);
        withDevice(dev -> {
            dev.findCharacteristic(kServiceUUID, kCounterUUID, ch -> dev.subscribe(ch, c -> Timber.d("subscribed"),
                    (c, value) -> moves.onNext((value[0] & 0xFF) | (value[1] & 0xFF) << 8), operationErrorListener), operationErrorListener);
        });
    }
}

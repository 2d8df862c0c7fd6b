package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;

import name.velmevik.ble.Utils;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

/**
 * Bike speed and cadence sensor (standard Cycling Speed and Cadence profile): publishes wheel and crank revolutions per minute.
 */
@BluetoothDeviceInfo(hardwareIds = {"Cadence.*", "CSC.*"}, requiredServicesIds = GHWDriverCadenceMeter.kCyclingSpeedAndCadenceServiceId)
@DeviceProfileId("227BF979-218D-4C0F-B3C3-5500A1CDA2C5")
@DeviceRepresentation(iconId = R.drawable.ic_device_chest_strap_cassetto, name = "Cadence meter", titleId = R.string.device_cadence_title)
public class GHWDriverCadenceMeter extends GHWBluetoothDriver {

    static final int kCyclingSpeedAndCadenceServiceId = 0x1816;
    private static final int kMeasurementCharacteristicId = 0x2A5B;
    private static final UUID kServiceUUID = Utils.uuid(kCyclingSpeedAndCadenceServiceId);
    private static final UUID kMeasurementUUID = Utils.uuid(kMeasurementCharacteristicId);

    private final BehaviorSubject<Integer> wheelRotations = BehaviorSubject.create();
    private final BehaviorSubject<Integer> pedalRotations = BehaviorSubject.create();

    // last cumulative revolutions and event times (1/1024 s), -1 until the first reading
    private long lastWheelRevolutions = -1;
    private int lastWheelEventTime;
    private int lastCrankRevolutions = -1;
    private int lastCrankEventTime;

    public GHWDriverCadenceMeter(@NonNull Context context, @NonNull String address) {
        super(context, address);
    }

    @NonNull
    public Observable<Integer> getNumberOfWheelRotationsObservable() {
        return wheelRotations.asObservable();
    }

    @NonNull
    public Observable<Integer> getNumberOfPedalRotationsObservable() {
        return pedalRotations.asObservable();
    }

    @Override
    protected void onServicesDiscovered(@NonNull List<BluetoothGattService> services) {
        super.onServicesDiscovered(services);
        withDevice(dev -> {
            dev.findCharacteristic(kServiceUUID, kMeasurementUUID, ch -> dev.subscribe(ch, c -> Timber.d("subscribed"),
                    (c, value) -> onMeasurement(value), operationErrorListener), operationErrorListener);
        });
    }

    private static int perMinute(long revolutions, int eventTicks) {
        return eventTicks == 0 ? 0 : (int) Math.round(revolutions * 60.0 * 1024.0 / eventTicks);
    }

    private void onMeasurement(byte[] value) {
        Timber.d("CSC measurement: %s", Utils.toHex(value));
        ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        int flags = buffer.get();
        if ((flags & 0x01) != 0) {
            long revolutions = buffer.getInt() & 0xFFFFFFFFL;
            int eventTime = buffer.getShort() & 0xFFFF;
            if (lastWheelRevolutions >= 0 && eventTime != lastWheelEventTime) {
                wheelRotations.onNext(perMinute(revolutions - lastWheelRevolutions, (eventTime - lastWheelEventTime) & 0xFFFF));
            }
            lastWheelRevolutions = revolutions;
            lastWheelEventTime = eventTime;
        }
        if ((flags & 0x02) != 0) {
            int revolutions = buffer.getShort() & 0xFFFF;
            int eventTime = buffer.getShort() & 0xFFFF;
            if (lastCrankRevolutions >= 0 && eventTime != lastCrankEventTime) {
                pedalRotations.onNext(perMinute((revolutions - lastCrankRevolutions) & 0xFFFF, (eventTime - lastCrankEventTime) & 0xFFFF));
            }
            lastCrankRevolutions = revolutions;
            lastCrankEventTime = eventTime;
        }
    }
}

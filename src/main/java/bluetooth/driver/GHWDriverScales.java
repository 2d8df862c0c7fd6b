package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.others.GBodyCompositionRecord;

import it.brilavik.golife.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import name.velmevik.ble.Utils;

import rx.Observable;
import rx.subjects.PublishSubject;

import timber.log.Timber;

/**
 * Body scales speaking the standard Weight Scale (0x181D) and Body Composition (0x181B) profiles.
 */
@BluetoothDeviceInfo(hardwareIds = {"SWAN"}, requiredServicesIds = {GHWDriverScales.kWeightScaleServiceId, GHWDriverScales.kBodyCompositionServiceId})
@DeviceProfileId("F76AFA7F-66B3-44E5-9C33-397655358C22")
@DeviceRepresentation(iconId = R.drawable.ic_device_nutrition_scales_cassetto, name = "Scales", titleId = R.string.device_scales)
public class GHWDriverScales extends GHWBluetoothDriver {

    static final int kWeightScaleServiceId = 0x181D;
    static final int kBodyCompositionServiceId = 0x181B;
    private static final int kWeightMeasurementId = 0x2A9D;
    private static final int kBodyCompositionMeasurementId = 0x2A9C;
    private static final float kPoundsToKg = 0.45359237f;

    private final PublishSubject<GBodyCompositionRecord> bodyComposition = PublishSubject.create();
    private float weight;
    private float bodyMassIndex;

    public GHWDriverScales(@NonNull Context context, @NonNull String address) {
        super(context, address);
    }

    @NonNull
    public Observable<GBodyCompositionRecord> getBodyCompositionObservable() {
        return bodyComposition.asObservable();
    }

    @Override
    protected void onServicesDiscovered(@NonNull List<BluetoothGattService> services) {
        super.onServicesDiscovered(services);
        withDevice(dev -> {
            dev.findCharacteristic(Utils.uuid(kWeightScaleServiceId), Utils.uuid(kWeightMeasurementId), ch -> dev.subscribe(ch,
                    c -> Timber.d("subscribed weight"), (c, value) -> onWeight(value), operationErrorListener), operationErrorListener);
            dev.findCharacteristic(Utils.uuid(kBodyCompositionServiceId), Utils.uuid(kBodyCompositionMeasurementId), ch -> dev.subscribe(ch,
                    c -> Timber.d("subscribed body composition"), (c, value) -> onBodyComposition(value), operationErrorListener), operationErrorListener);
        });
    }

    // mass fields: 0.005 kg or 0.01 lb
    private static float mass(int raw, boolean imperial) {
        return imperial ? raw * 0.01f * kPoundsToKg : raw * 0.005f;
    }

    private void onWeight(byte[] value) {
        Timber.d("weight measurement: %s", Utils.toHex(value));
        ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        int flags = buffer.get();
        boolean imperial = (flags & 0x01) != 0;
        weight = mass(buffer.getShort() & 0xFFFF, imperial);
        if ((flags & 0x02) != 0) buffer.position(buffer.position() + 7);
        if ((flags & 0x04) != 0) buffer.get();
        if ((flags & 0x08) != 0) bodyMassIndex = (buffer.getShort() & 0xFFFF) * 0.1f;
        bodyComposition.onNext(new GBodyCompositionRecord.Builder().setWeight(weight).setBodyMassIndex(bodyMassIndex).build());
    }

    private void onBodyComposition(byte[] value) {
        Timber.d("body composition measurement: %s", Utils.toHex(value));
        ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        int flags = buffer.getShort() & 0xFFFF;
        boolean imperial = (flags & 0x0001) != 0;
        GBodyCompositionRecord.Builder record = new GBodyCompositionRecord.Builder()
                .setBodyFatRate((buffer.getShort() & 0xFFFF) * 0.1f);
        float bodyWaterMass = 0;
        if ((flags & 0x0002) != 0) buffer.position(buffer.position() + 7);
        if ((flags & 0x0004) != 0) buffer.get();
        if ((flags & 0x0008) != 0) record.setBasalMetabolicRate((buffer.getShort() & 0xFFFF) / 4.184f);
        if ((flags & 0x0010) != 0) record.setBodyMuscleRate((buffer.getShort() & 0xFFFF) * 0.1f);
        for (int field = 0x0020; field <= 0x0080; field <<= 1) {
            if ((flags & field) != 0) buffer.getShort(); // muscle mass, fat free mass, soft lean mass
        }
        if ((flags & 0x0100) != 0) bodyWaterMass = mass(buffer.getShort() & 0xFFFF, imperial);
        if ((flags & 0x0200) != 0) record.setImpendanceValue((buffer.getShort() & 0xFFFF) * 0.1f);
        if ((flags & 0x0400) != 0) weight = mass(buffer.getShort() & 0xFFFF, imperial);
        if ((flags & 0x0800) != 0) {
            float heightM = imperial ? (buffer.getShort() & 0xFFFF) * 0.1f * 0.0254f : (buffer.getShort() & 0xFFFF) * 0.001f;
            if (heightM > 0) bodyMassIndex = weight / (heightM * heightM);
        }
        if (weight > 0 && bodyWaterMass > 0) record.setBodyWater(bodyWaterMass * 100f / weight);
        bodyComposition.onNext(record.setWeight(weight).setBodyMassIndex(bodyMassIndex).build());
    }
}

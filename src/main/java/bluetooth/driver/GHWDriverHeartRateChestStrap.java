/*
 * Reads heart rate and battery level from a chest strap. On service discovery two independent
 * lookups start inside withDevice. The heart-rate measurement characteristic is subscribed, and
 * each notification is parsed into heartRateFrequency. The battery characteristic is stored in
 * charBattery, read once and then subscribed, with every value going into batteryLevel.
 * getCurrentBatteryLevel issues a fresh read through charBattery, so it depends on discovery
 * having found that characteristic first.
 */
package bluetooth.driver;

import android.bluetooth.BluetoothGattCharacteristic;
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
import rx.Single;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

@BluetoothDeviceInfo(hardwareIds = "Heart Rate Sensor", requiredServicesIds = {0x180F, GHWDriverHeartRateChestStrap.kHeartRateServiceId})
@DeviceProfileId("3CF4E0E0-0886-11E6-A837-0800200C9A66")
@DeviceRepresentation(iconId = R.drawable.ic_device_chest_strap_cassetto, name = "Heart rate chest strap", titleId = R.string.device_chest_strap)
public class GHWDriverHeartRateChestStrap extends GHWBluetoothDriver {

	private static final String TAG = "GHWDriverHeartRateChest";

	protected static final int kHeartRateServiceId = 0x180D;
	protected static final int kHrCharacteristicId = 0x2A37;

	protected static final UUID kHeartRateServiceUUID = Utils.uuid(GHWDriverHeartRateChestStrap.kHeartRateServiceId);
	protected static final UUID kHrCharacteristicUUID = Utils.uuid(GHWDriverHeartRateChestStrap.kHrCharacteristicId);

	// These are BehaviorSubjects, so a late subscriber immediately gets the latest reading.
	private final BehaviorSubject<Short> heartRateFrequency = BehaviorSubject.create();

	private final BehaviorSubject<Byte> batteryLevel = BehaviorSubject.create();

	// Protected so subclasses can reach it. It stays null until the battery characteristic is
	// found, and while null getCurrentBatteryLevel emits 0.
	protected BluetoothGattCharacteristic charBattery = null;

	public GHWDriverHeartRateChestStrap(@NonNull final Context context, @NonNull final String deviceAddress) {
		super(context, deviceAddress);
	}

	@NonNull
	public Observable<Short> getHeartRateFrequencyObservable() {
		return this.heartRateFrequency
			.asObservable()
			.doOnSubscribe(() -> Timber.d("Subscribed on Heart Rate Frequency"))
			.doOnUnsubscribe(() -> Timber.d("Unsubscribed from Heart Rate Frequency"));
	}

	@NonNull
	public Observable<Byte> getBatteryLevelObservable() {
		return this.batteryLevel
			.asObservable()
			.doOnSubscribe(() -> Timber.d("Subscribed on Battery Level"))
			.doOnUnsubscribe(() -> Timber.d("Unsubscribed from Battery Level"));
	}

	@Override
	protected void onServicesDiscovered(@NonNull final List<BluetoothGattService> gattServices) {
		Timber.d("got services: %s", gattServices);

		this.withDevice(dev -> {

			dev.findCharacteristic(GHWDriverHeartRateChestStrap.kHeartRateServiceUUID, GHWDriverHeartRateChestStrap.kHrCharacteristicUUID, ch -> {
				Timber.d("got characteristic: %s", ch);

				dev.subscribe(ch, c -> {
					Timber.d("subscribed");

				}, (c, v) -> {

					this.heartRateFrequency.onNext(GHWDriverHeartRateChestStrap.getHeartRate(v));

				}, this.operationErrorListener);

			}, this.operationErrorListener);

			// kBatteryServiceUUID and kBatteryLevelCharacteristicUUID come from the superclass
			// hierarchy.
			dev.findCharacteristic(kBatteryServiceUUID, kBatteryLevelCharacteristicUUID, batteryChar -> {
				Timber.d("got characteristic: %s", batteryChar);
				this.charBattery = batteryChar;

				// The read supplies a value right away; the subscription covers later changes.
				dev.read(batteryChar, (c, v) -> batteryLevel.onNext(GHWDriverHeartRateChestStrap.getBatteryLevel(v)), this.operationErrorListener);
				dev.subscribe(batteryChar, c -> {
					Timber.d("subscribed");
				}, (c, v) -> batteryLevel.onNext(GHWDriverHeartRateChestStrap.getBatteryLevel(v)), this.operationErrorListener);

			}, this.operationErrorListener);

		});
	}

	// Requires at least two bytes, or three when bit 0 of the flags is set. With bit 0 clear it
	// reads one unsigned byte at index 1, so 00 50 gives 80; with bit 0 set it reads a
	// little-endian 16-bit value there.
	private static short getHeartRate(@NonNull final byte[] read) {
		Timber.d("getHeartRate: %s", Utils.toHex(read));

		final short value;
		final byte flags = read[0];

		if ((flags & 0x01) == 0) {
			value = (short) (read[1] & 0xFF);
		} else {
			value = (short) Utils.readShortIntLE(read, 1);
		}

		Timber.d(" bpm: %s", value);

		return value;
	}

	// Returns the first byte unchanged; because it is signed, values above 127 come out negative.
	private static byte getBatteryLevel(@NonNull final byte[] read) {
		Timber.d("getBatteryLevel: %s", Utils.toHex(read));

		final byte value = read[0];
		Timber.d(" battery level: %s", value);

		return value;
	}

	// Triggers a read on subscribe and completes with batteryLevel's first value. A level already
	// cached by the BehaviorSubject is delivered at once, before the read's result.
	@NonNull
	public Single<Byte> getCurrentBatteryLevel() {

		if (this.charBattery == null) return Single.create(s -> s.onSuccess((byte) 0x00));

		return this.batteryLevel
			.doOnSubscribe(() -> withDevice(dev -> {

				dev.read(this.charBattery, (c, v) -> batteryLevel.onNext(GHWDriverHeartRateChestStrap.getBatteryLevel(v)), this.operationErrorListener);

			}))
			.first()
			.toSingle();
	}

}

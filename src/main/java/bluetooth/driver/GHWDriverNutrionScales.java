/*
 * Connects to food scales and publishes weight readings with their unit. On service discovery the
 * device name picks the service and characteristic UUIDs. withDevice then finds the write
 * characteristic and starts a one-second timer that writes a fixed 8-byte frame to it. Inside that
 * lookup it finds the reading characteristic and subscribes with one of two parsers, again chosen
 * by name. Parsed weights go to a PublishSubject exposed by getWeightObservable, and disconnect
 * stops the timer.
 */
package bluetooth.driver;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.R;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import name.velmevik.ble.Utils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

@BluetoothDeviceInfo(hardwareIds = {"SWAN(food)", "Electronic Scale"}, requiredServicesIds = GHWDriverNutrionScales.kScalesServiceId)
@DeviceProfileId("43CB96DC-5690-4580-97AE-FDA082999B2B")
@DeviceRepresentation(iconId = R.drawable.ic_device_nutrition_scales_cassetto, name = "Food Scales", titleId = R.string.device_nutrition_scales)
public class GHWDriverNutrionScales extends GHWBluetoothDriver {

	private static final String TAG = "GHWDriverNutrionScales";

	protected static final int kScalesServiceId = 0xFFB0;
	protected static final int kScalesWriterCharId = 0xFFF1;
	protected static final int kScalesCharId = 0xFFF4;

	protected static final int kSwanServiceId = 0xFEE0;
	protected static final int kSwanWriterCharId = 0xFEE2;
	protected static final int kSwanReadCharId = 0xFEE1;

	protected static final int kElectronicScalesServiceId = 0xFFF0;

	// Chosen per device name in onServicesDiscovered; null before it runs.
	UUID kScalesServiceUUID;
	UUID kScalesWriterCharUUID;
	UUID kScalesCharUUID;

	// A PublishSubject keeps no value, so subscribers see only the weights parsed after they
	// subscribe.
	private final PublishSubject<Pair<Float, WeightUnit>> currentWeight = PublishSubject.create();
	// Holds the write timer so that disconnect can stop it.
	private Subscription timerSubscription = null;

	public GHWDriverNutrionScales(@NonNull final Context context, @NonNull final String deviceAddress) {
		super(context, deviceAddress);
	}

	@Override
	@CallSuper
	protected void onServicesDiscovered(@NonNull final List<BluetoothGattService> gattServices) {
		super.onServicesDiscovered(gattServices);

		withDevice(dev -> {

			// Scales for food
			if (Objects.equals(dev.getName(), "SWAN(food)") || Objects.equals(dev.getName(), "SWAN")){

				// SWAN names use the FEE0 service, with FEE2 for writes and FEE1 for reading.
				// "Electronic Scale" uses FFF0 and every other name uses FFB0, both with FFF1 and
				// FFF4.
				kScalesServiceUUID = Utils.uuid(GHWDriverNutrionScales.kSwanServiceId);
				kScalesWriterCharUUID = Utils.uuid(GHWDriverNutrionScales.kSwanWriterCharId);
				kScalesCharUUID = Utils.uuid(GHWDriverNutrionScales.kSwanReadCharId);

			} else {

				if (Objects.equals(dev.getName(), "Electronic Scale")){

					kScalesServiceUUID = Utils.uuid(GHWDriverNutrionScales.kElectronicScalesServiceId);

				} else {

					kScalesServiceUUID = Utils.uuid(GHWDriverNutrionScales.kScalesServiceId);

				}
				kScalesWriterCharUUID = Utils.uuid(GHWDriverNutrionScales.kScalesWriterCharId);
				kScalesCharUUID = Utils.uuid(GHWDriverNutrionScales.kScalesCharId);

			}

			Timber.d("NAME OF DEVICE: %s , ", dev.getName());

			dev.findCharacteristic(kScalesServiceUUID, kScalesWriterCharUUID, ch -> {
				// When the write characteristic is null, the timer is skipped but the reading
				// characteristic is still looked up.
				if (ch != null) {
					// Ticks arrive on the main thread, so each write is issued from there, once
					// per second until timerSubscription is unsubscribed.
					timerSubscription = Observable.interval(1, TimeUnit.SECONDS)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Subscriber<Long>() {
								@Override
								public void onCompleted() {}

								@Override
								public void onError(Throwable error) {
									System.out.println("onError -> " + error.getMessage());
								}

								@Override
								public void onNext(Long aLong) {
									byte[] data = new byte[8];
									data[0] = (byte) 0xAC;
									data[1] = (byte) 0x02;
									data[2] = (byte) 0xFF;
									data[3] = (byte) 0x00;
									data[4] = (byte) 0x00;
									data[5] = (byte) 0x00;
									data[6] = (byte) 0xCF;
									data[7] = (byte) 0xCE;
									Timber.d("Writing dummy data");
									dev.write(ch, data, character -> {}, operationErrorListener);
								}
							});
				}

				// Nested in the write lookup, so reading starts only after that lookup returns.
				// The name test below must match the one above so that each frame format reaches
				// its own parser.
				dev.findCharacteristic(kScalesServiceUUID, kScalesCharUUID, characteristic -> {
					Timber.d("Char found");

					// Scales for food
					if (Objects.equals(dev.getName(), "SWAN(food)") || Objects.equals(dev.getName(), "SWAN")){

						dev.subscribe(characteristic, c -> {
							Timber.d("subscribed nutrition scales char");
						}, this::processSwanCharacteristicValue, operationErrorListener);

					} else {

						dev.subscribe(characteristic, c -> {
							Timber.d("subscribed nutrition scales char");
						}, this::processCharacteristicValue, operationErrorListener);

					}

				}, operationErrorListener);

			}, operationErrorListener);

		});

	}

	// Needs seven bytes. Bytes 4 and 5 form a big-endian unsigned value that is divided by 1000.
	// Byte 6 is matched against the WeightUnit codes 0 to 4, and anything else, including 5, falls
	// back to grams. For 01 F4 00 the weight is 500 / 1000 = 0.5, with unit grams.
	private void processCharacteristicValue(BluetoothGattCharacteristic gattCharacteristic, @NonNull final byte[] bytes) {

		Timber.d("processCharacteristicValue: %s", Utils.toHex(bytes));

		if (bytes.length < 7) {
			return;
		}

		int index = 4;
		// The masks undo sign extension from the casts: 0xF4 becomes -12 as a long and 244 after
		// the mask.
		final long value = ((((long) bytes[index++]) << 8) & 0x0000FF00L) | (((long) bytes[index++]) & 0x000000FFL);
		final float weight = value / 1000f;
		WeightUnit unit;

		// The post-increment leaves index at 7, so the later branches compare bytes[index - 1],
		// which is the same byte 6.
		if((bytes[index++]) == WeightUnit.WeightUnitGrams.code) {

			unit = GHWDriverNutrionScales.WeightUnit.WeightUnitGrams;

		} else if((bytes[index - 1]) == WeightUnit.WeightUnitPounds.code){

			unit = GHWDriverNutrionScales.WeightUnit.WeightUnitPounds;

		} else if((bytes[index - 1]) == WeightUnit.WeightUnitMlWater.code){

			unit = GHWDriverNutrionScales.WeightUnit.WeightUnitMlWater;

		} else if((bytes[index - 1]) == WeightUnit.WeightUnitOunces.code){

			unit = GHWDriverNutrionScales.WeightUnit.WeightUnitOunces;

		} else if((bytes[index - 1]) == WeightUnit.WeightUnitMlMilk.code){

			unit = GHWDriverNutrionScales.WeightUnit.WeightUnitMlMilk;

		} else {

			unit = GHWDriverNutrionScales.WeightUnit.WeightUnitGrams;

		}

		Timber.d("DATA SCALE: %s", Utils.toHex(bytes));
		Timber.d("VALUE: %d, WEIGHT: %.2f UNIT: %s", value, weight, unit.literal);

		// An exception thrown while emitting is logged instead of escaping into the notification
		// callback.
		try {
			this.currentWeight.onNext(new Pair<>(weight, unit));
		} catch (Exception e) {
			Timber.e("Exception onNext: %s", e.getMessage());

		}

	}


	//SCALES FOOD
	private void processSwanCharacteristicValue(BluetoothGattCharacteristic gattCharacteristic, @NonNull final byte[] bytes) {

		Timber.d("processCharacteristicValue: %s", Utils.toHex(bytes));

		// ByteBuffer reads big-endian by default. getShort at index 3 takes bytes 3 and 4 as a
		// signed 16-bit value, so 03 E8 gives 1000 and anything from 80 00 upwards is negative.
		ByteBuffer buffer = ByteBuffer.wrap(bytes);

		float weight;
		WeightUnit unit;

		// Shorter frames are ignored before any value is read.
		if (bytes.length < 7) {
			return;
		}

		int index = 3;
		final long value = buffer.getShort(index);

		// Byte 5 selects the unit and divisor. Code 0 gives grams and 0x10 gives millilitres, both
		// as value / 1000; 0x32 gives ounces as value / 352.74; 0x22 gives pounds as value / 10000
		// / 0.0352. Any other code falls back to grams. For 1000 with code 0 the weight is 1.0.
		if (bytes[5] == 0){
			// Grammi
			unit = GHWDriverNutrionScales.WeightUnit.WeightUnitGrams;
			weight = value / 1000f;

		} else if (bytes[5] == 0x32){
			// Once
			unit = WeightUnit.WeightUnitOunces;
			weight = (float) value / ((float) 0.035274 * 10000);

		} else if (bytes[5] == 0x10){
			// ML
			unit = GHWDriverNutrionScales.WeightUnit.WeightUnitMlWater;
			weight = (float)value/1000f;

		} else if (bytes[5] == 0x22){
			// lbs
			unit = GHWDriverNutrionScales.WeightUnit.WeightUnitPounds;
			weight = ((float)value/ 10000f)/0.0352f;

		} else {
			// Grammi come predefinito
			unit = GHWDriverNutrionScales.WeightUnit.WeightUnitGrams;
			weight = (float)value/1000f;
		}

		Timber.d("DATA SCALE: %s", Utils.toHex(bytes));
		Timber.d("VALUE: %d, WEIGHT: %.2f UNIT: %s", value, weight, unit.literal);

		try {
			currentWeight.onNext(new Pair<>(weight, unit));
		} catch (Exception e) {
			Timber.e("Exception onNext: %s", e.getMessage());
		}
	}

	// processCharacteristicValue compares code with byte 6; the Swan parser uses its own byte
	// values instead.
	public enum WeightUnit {

		WeightUnitGrams(0x00, "gr"),
		WeightUnitPounds(0x01, "lbs"),
		WeightUnitMlWater(0x02,"ml"),
		WeightUnitOunces(0x03, "oun"),
		WeightUnitMlMilk(0x04, "mlMilk"),
		WeightUnitKg(0x05,"kg");

		public final int code;
		public final String literal;

		WeightUnit(final int code, @NonNull final String literal) {
			this.code = code;
			this.literal = literal;
		}

	}

	@NonNull
	public Observable<Pair<Float, WeightUnit>> getWeightObservable() {
		return this.currentWeight
			.asObservable()
			.doOnSubscribe(() -> Timber.d("Subscribed on Weight"))
			.doOnUnsubscribe(() -> Timber.d("Unsubscribed from Weight"));
	}

	// Stops the write timer after the base disconnect, since the interval otherwise keeps writing
	// every second.
	@Override
	public void disconnect() {
		super.disconnect();
		if (this.timerSubscription != null) this.timerSubscription.unsubscribe();
	}

}

/*
 * Configures a heart-rate earphone through a vendor service, then streams its heart rate and
 * battery level. On service discovery two chains start inside withDevice. The first writes fixed
 * configuration frames and then a frame built from the stored user profile, each write issued from
 * the previous write's callback, and only after that subscribes to heart-rate notifications. The
 * second subscribes to the configuration read characteristic, whose notifications carry battery
 * replies, and stores the write characteristic that getCurrentBatteryLevelInt later uses to
 * request a level. Both readings reach callers through BehaviorSubjects.
 */
package bluetooth.driver;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import name.velmevik.ble.Utils;

import org.joda.time.LocalDate;

import rx.Observable;
import rx.Single;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

@BluetoothDeviceInfo(hardwareIds = {"Voice18-.*", "SBS HR Runner-.*"}, requiredServicesIds = GHWDriverHeartRateChestStrap.kHeartRateServiceId)
@DeviceProfileId("3CF4E0E0-0886-11E6-A837-0800200C9A66")
@DeviceRepresentation(iconId = R.drawable.ic_device_earset_hr, name = "Heart Rate Runner", titleId = R.string.device_hr_earphones)
public class GHWDriverEarsetHR extends GHWDriverHeartRateChestStrap {

	private static final String TAG = "GHWDriverEarsetHR";

	// Commands go to the write characteristic; replies, battery level included, arrive as
	// notifications on the read characteristic.
	protected static final int kConfigServiceId = 0xFF20;
	protected static final int kConfigWriteCharacteristicId = 0xFF21;
	protected static final int kConfigReadCharacteristicId = 0xFF23;

	protected static final UUID kConfigServiceUUID = Utils.uuid(GHWDriverEarsetHR.kConfigServiceId);
	protected static final UUID kConfigWriteCharacteristicUUID = Utils.uuid(GHWDriverEarsetHR.kConfigWriteCharacteristicId);
	protected static final UUID kConfigReadCharacteristicUUID = Utils.uuid(GHWDriverEarsetHR.kConfigReadCharacteristicId);

	// Separate from the parent's private subject of the same name; the
	// getHeartRateFrequencyObservable override exposes this one, which only this driver feeds.
	private final BehaviorSubject<Short> heartRateFrequency = BehaviorSubject.create();

	private final BehaviorSubject<Integer> batteryLevel = BehaviorSubject.create();

	// Set only after both configuration characteristics are found; while it is null,
	// getCurrentBatteryLevelInt answers 0 without sending anything.
	private BluetoothGattCharacteristic characteristicConfigOut = null;

	public GHWDriverEarsetHR(@NonNull final Context context, @NonNull final String deviceAddress) {
		super(context, deviceAddress);
	}

	@Override
	@NonNull
	public Observable<Short> getHeartRateFrequencyObservable() {
		return this.heartRateFrequency
			.asObservable()
			.doOnSubscribe(() -> Timber.d("Subscribed on Heart Rate Frequency"))
			.doOnUnsubscribe(() -> Timber.d("Unsubscribed from Heart Rate Frequency"));
	}

	@NonNull
	public Observable<Integer> getBatteryLevelObservabl() {
		return this.batteryLevel
			.asObservable()
			.doOnSubscribe(() -> Timber.d("Subscribed on Heart Rate Frequency"))
			.doOnUnsubscribe(() -> Timber.d("Unsubscribed from Heart Rate Frequency"));
	}

	// Does not call super, so the parent's heart-rate and battery lookups do not run for this
	// device.
	@Override
	protected void onServicesDiscovered(@NonNull final List<BluetoothGattService> gattServices) {
		Timber.d("Got services: %s", gattServices);

		this.withDevice(dev -> {

            // Send the configuration sequence, then subscribe to heart rate notifications
            dev.findCharacteristic(GHWDriverEarsetHR.kConfigServiceUUID, GHWDriverEarsetHR.kConfigWriteCharacteristicUUID, gattCharacteristic -> {
                Timber.d("Got characteristic: %s", gattCharacteristic);

                // Each later step starts only from its predecessor's success callback, so the
                // frames reach the device in this order and heart-rate notifications are
                // subscribed only after the profile frame.
                dev.write(gattCharacteristic, ByteBuffer.allocate(4).put((byte) 0x21).put((byte) 0xFF).put((byte) 0x02).put((byte) 0x00).array(), r1 -> {
                    dev.write(gattCharacteristic, ByteBuffer.allocate(4).put((byte) 0x21).put((byte) 0xFF).put((byte) 0x22).put((byte) 0x00).array(), r2 -> {
                        dev.write(gattCharacteristic, ByteBuffer.allocate(14).put((byte) 0x21).put((byte) 0xFF).put((byte) 0x18).put((byte) 0x0A).put((byte) 0x01).put((byte) 0x00).put((byte) 0x00).put((byte) 0x00).put((byte) 0x00).put((byte) 0x01).put((byte) 0x00).put((byte) 0x00).put((byte) 0x00).put((byte) 0x00).array(), r3 -> {
                            dev.write(gattCharacteristic, ByteBuffer.allocate(7).put((byte) 0x21).put((byte) 0xFF).put((byte) 0x0E).put((byte) 0x03).put((byte) 0x01).put((byte) 0x01).put((byte) 0x00).array(), r5 -> {
                                dev.write(gattCharacteristic, this.buildPersonalDataMessage(), r4 -> {
                                    dev.findCharacteristic(GHWDriverHeartRateChestStrap.kHeartRateServiceUUID, GHWDriverHeartRateChestStrap.kHrCharacteristicUUID, gattCharacteristic2 -> {
                                        Timber.d("Got characteristic: %s", gattCharacteristic);

                                        dev.subscribe(gattCharacteristic2, c -> {
                                            Timber.d("subscribed");
                                        }, (c, v) -> {
                                            final short hr = GHWDriverEarsetHR.getHeartRate(v);
                                            // getHeartRate also returns 0 for a too-short payload,
                                            // so zero readings are dropped rather than emitted.
                                            if (hr != 0) this.heartRateFrequency.onNext(hr);
                                        }, this.operationErrorListener);

                                    }, this.operationErrorListener);
                                }, this.operationErrorListener);
                            }, this.operationErrorListener);
                        }, this.operationErrorListener);
                    }, this.operationErrorListener);
                }, this.operationErrorListener);

			}, this.operationErrorListener);

			// Runs alongside the configuration chain. The read characteristic is subscribed before
			// characteristicConfigOut is stored, so replies can be received before any battery
			// request is sent.
			dev.findCharacteristic(GHWDriverEarsetHR.kConfigServiceUUID, GHWDriverEarsetHR.kConfigWriteCharacteristicUUID, cc -> {
				dev.findCharacteristic(GHWDriverEarsetHR.kConfigServiceUUID, GHWDriverEarsetHR.kConfigReadCharacteristicUUID, r22 -> {
					dev.subscribe(r22, c22 -> {
						Timber.d("subscribed");
					}, (c22, v2) -> {
						Timber.d("Get value for battery: %s", Utils.toHex(v2));
						this.getBatteryLevel(v2);
					}, this.operationErrorListener);

					this.characteristicConfigOut = cc;
				}, this.operationErrorListener);
			}, this.operationErrorListener);


		});
	}

	// Builds the 10-byte profile frame: four fixed header bytes, height, weight rounded to a whole
	// number, a sex flag (0 for "Male" or missing, 1 otherwise), age in years and two 0xFF bytes.
	// Each value keeps only its low 8 bits.
	private byte[] buildPersonalDataMessage() {
		UserProfile profile = new UserProfile();
		byte peso = (byte) Math.round(profile.getPeso(GoLifeApplication.getContext()));

		String sex = profile.getSesso(GoLifeApplication.getContext());
		boolean isMale;
		if (sex == null || sex.equals("Male")) {
			sex = "Male";
			isMale = true;
		} else {
			isMale = false;
		}

		String date = profile.getDataDiNascita(GoLifeApplication.getContext());

		// LocalDate.parse expects the ISO yyyy-MM-dd form; any other stored form throws, and no
		// frame is built.
		LocalDate userDate = LocalDate.parse(date);
		int year = userDate.getYear();

		Calendar currentDate = Calendar.getInstance();
		int currentYear = currentDate.get(Calendar.YEAR);

		// Subtracts one when this year's birthday is still ahead: for someone born in June and
		// checked in March, the raw year difference is one too high.
		int age = currentYear - year - (LocalDate.now().isBefore(userDate.plusYears(currentYear - year)) ? 1 : 0);

		return ByteBuffer.allocate(10)
				.put((byte) 0x21)
				.put((byte) 0xFF)
				.put((byte) 0x20)
				.put((byte) 0x06)
				.put((byte) profile.getAltezza(GoLifeApplication.getContext()))
				.put(peso)
				.put((byte) (isMale ? 0 : 1))
				.put((byte) age)
				.put((byte) 0xFF)
				.put((byte) 0xFF)
				.array();
	}

	// Bit 0 of the flags byte clear means one unsigned byte at index 1; set means a little-endian
	// 16-bit value there. So 00 48 gives 72, and 01 2C 01 gives 300.
	private static short getHeartRate(@NonNull final byte[] read) {
		Timber.d("getHeartRate: %s", Utils.toHex(read));

		if (read.length < 2) return 0;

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

	// Byte 4 of a reply of at least five bytes is the level. Because bytes are signed, 0x55 gives
	// 85, while 0x80 and above are negative and skipped.
	private void getBatteryLevel(@NonNull byte [] bytes) {
		Timber.d("getBatteryLevel: %s", Utils.toHex(bytes));
		if (bytes.length < 5) return;
		final byte value = bytes[4];
		if (value >= 0) batteryLevel.onNext((int) value);
	}

	@NonNull private byte[] buildBatteryLevelRequest() {
		return ByteBuffer.allocate(4)
				.put((byte) 0x21)
				.put((byte) 0xFF)
				.put((byte) 0x01)
				.put((byte) 0x00)
				.array();
	}

	// Writes a battery request on subscribe and completes with batteryLevel's first value. Since a
	// BehaviorSubject replays its latest level at once, the result may be the previous reading
	// rather than this request's reply.
	@NonNull
	public Single<Integer> getCurrentBatteryLevelInt() {

		if (this.characteristicConfigOut == null) return Single.create(s -> s.onSuccess(0));

		return this.batteryLevel
			.doOnSubscribe(() -> withDevice(dev -> {
				dev.write(characteristicConfigOut, buildBatteryLevelRequest(), c -> {
					Timber.d("battery request sent");
				}, operationErrorListener);
			}))
			.first().toSingle();
	}
}

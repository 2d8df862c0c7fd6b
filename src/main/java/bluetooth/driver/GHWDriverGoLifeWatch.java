/*
 * Driver for the watch advertised as "SBS GL". It takes all of its behaviour from
 * GHWDriverBeatSmart and only changes hasHeartRate to answer false.
 */
package bluetooth.driver;

import android.content.Context;

import androidx.annotation.NonNull;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.R;

@BluetoothDeviceInfo(hardwareIds = "SBS GL", requiredServicesIds = 2800)
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@DeviceRepresentation(iconId = R.drawable.ic_device_golifewatch_cassetto, name = "Golife Watch", titleId = R.string.device_fitness_tracker_golifewatch)
public class GHWDriverGoLifeWatch extends GHWDriverBeatSmart {

	private static final String TAG = "GHWDriverGoLifeWatch";

	public GHWDriverGoLifeWatch(@NonNull final Context context, @NonNull final String deviceAddress) {
		super(context, deviceAddress);
	}

	/**
	 * Tells the shared parent that this model lacks heart rate; the HR variant keeps the parent's
	 * answer.
	 */
	@Override
	protected boolean hasHeartRate() {
		return false;
	}

}

package bluetooth.driver;

import android.content.Context;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import device.BeatDeviceContainer;

import it.brilavik.golife.R;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Single;

/**
 * Beat Vital 2: same protocol as the Beat Air, without per-application notification switches.
 */
@BluetoothDeviceInfo(hardwareIds = {"BEATVITAL2", "Vital 2.*"}, requiredServicesIds = {GHWDriverBeatAir.kAdvertisedServiceId, GHWDriverBeatAir.kDeviceInfoService, 6159})
@DeviceProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4")
@DeviceRepresentation(iconId = R.mipmap.ic_beat_air_cassetto, name = "BEATVITAL2", titleId = R.string.device_beat_vital2)
public class GHWDriverBeatVital2 extends GHWDriverBeatAir {

    public GHWDriverBeatVital2(Context context, String address) {
        super(context, address);
    }

    public Single<Boolean> commandSaveSettings(boolean wristSwitchEnabled, ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarms,
                                               BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryAlarm,
                                               BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm) {
        byte[] allNotifications = new byte[12];
        Arrays.fill(allNotifications, (byte) 0x01);
        return commandSaveSettings(wristSwitchEnabled, allNotifications, alarms, sedentaryAlarm, doNotDisturbAlarm);
    }
}

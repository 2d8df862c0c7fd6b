/*
 * Driver for the Beat Swim watch. It passes profile work to the BeatSwimManager it was built with
 * and leaves connect and disconnect empty, because the audio link starts and stops with the
 * headset plug. Its annotations give the profile id and the name, title and icon used to represent
 * it.
 */
package it.brilavik.golife.hardware.swim;

import android.content.Context;

import bluetooth.driver.GHWDriver;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import rx.functions.Action1;

/**
 * Beat Swim watch, reached through the audio jack by the BeatSwimManager.
 */
@DeviceProfileId("078F89DA-A2A0-4CC9-AFBA-2AF179B53C93")
@DeviceRepresentation(name = "Beat Swim", titleId = R.string.device_beat_swim, iconId = R.drawable.ic_device_beat_hr_cassetto)
public class GHWBeatSwimDriver implements GHWDriver {

    private final BeatSwimManager manager;

    public GHWBeatSwimDriver(BeatSwimManager manager) {
        this.manager = manager;
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than any activity's, so the driver holds no
        // activity.
        return GoLifeApplication.getContext();
    }

    // the link follows the headset plug: see HeadsetPlugReceiver
    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    /**
     * Both profile calls hand the callback to the manager unchanged, so it receives the manager's
     * result.
     */
    public void unlockAndTransmitUserProfile(Action1<Boolean> callback) {
        manager.unlockAndTransmitUserProfile(callback);
    }

    public void saveUserProfileAndSettings(Action1<Boolean> callback) {
        manager.saveUserProfileAndSettings(callback);
    }
}

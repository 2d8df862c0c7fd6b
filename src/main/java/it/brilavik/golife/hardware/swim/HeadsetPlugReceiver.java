package it.brilavik.golife.hardware.swim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

/**
 * Starts the audio link when a device with a microphone (the swim watch cable) is plugged, stops it when unplugged.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, CommunicationService.class);
        if (intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1) {
            Timber.d("headset plugged");
            context.startService(service);
        } else {
            Timber.d("headset unplugged");
            context.stopService(service);
            BeatSwimManager.sendAction(new BeatSwimManager.Action("disconnected"));
        }
    }
}

/*
 * Posts the in-progress workout notification when the user removes the app's task from recents, by
 * forwarding onTaskRemoved to InProgressWorkout after the default Service handling runs.
 */
package it.brilavik.golife.workoutnew;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CatchCloseAppService extends Service {

    public CatchCloseAppService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    //Call on close task from recents from user
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        InProgressWorkout.createAndSendNotification();
    }
}

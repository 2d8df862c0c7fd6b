package bluetooth.notifications;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    // a notification of another app as the system hands it to the listener
    private static StatusBarNotification posted(String app, String tag, String title, String text) {
        // The notification is posted on the "chat" channel.
        Notification notification = new Notification.Builder(AppRun.app(), "chat").setContentTitle(title).setContentText(text).build();
        // The tag passed here is the one the listener sees; the summary below has none.
        return new StatusBarNotification(app, app, 1, tag, 10100, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void aWhatsAppMessageIsShownOnTheBand() {
        BlePeripheral band = SmartFitRun.paired("58:00:00:00:00:01", R.id.device_settings_whatsapp_switch);
        // bound by the system once the user gave the app notification access
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        // The sender length, 05, counts the 4-character title and a space. The text length, 0C, is
        // the 12 characters of the text, split 7 and 5 across the two packets.
        listener.onNotificationPosted(posted("com.whatsapp", "chat", "Anna", "See you at 8"));
        // Only one alert is expected, so neither this one nor the next reaches the band.
        listener.onNotificationPosted(posted("com.whatsapp", null, "WhatsApp", "2 new messages")); // the summary, no tag
        listener.onNotificationPosted(posted("com.facebook.katana", "feed", "Bob", "likes your photo")); // its switch is off
        // message alert in two parts: WhatsApp, text, number and sender lengths, the sender, the text
        assertEquals(Arrays.asList("05 03 02 01 08 0C 00 05 41 6E 6E 61 20 53 65 65 20 79 6F 75",
                "05 03 02 02 20 61 74 20 38 00 00 00 00 00 00 00 00 00 00 00"), SmartFitRun.alerts(band));
        SmartFitRun.forget(band);
    }
}

/*
 * Checks two parsers of band data from raw bytes: RealtimeData reading a live notification, and
 * NotificationSettings reading back a mask built by Notification.buildMask.
 */
package bluetooth.driver.beat;

import static org.junit.Assert.assertEquals;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealtimeDataTest {

    @Test
    public void readsTheLiveValuesOfAnIWearableNotification() {
        // Read as little-endian 32-bit fields, 10 27 00 00 is 10000, 2C 01 00 00 is 300, D0 07 00
        // 00 is 2000 and 1E 00 00 00 is 30; the final byte 0x9C is 156.
        byte[] data = {(byte) 0x10, 0x27, 0, 0, 0x2c, 0x01, 0, 0, (byte) 0xd0, 0x07, 0, 0, 0x1e, 0, 0, 0, (byte) 0x9c};
        RealtimeData realtime = new RealtimeData(data);
        assertEquals(10000, realtime.steps);
        assertEquals(300, realtime.calories);
        assertEquals(2000, realtime.distance);
        assertEquals(30, realtime.activity);
        assertEquals(156, realtime.heartRate);
    }

    // the band reports each notification in the byte of its index; a mask for it keeps them there
    @Test
    public void aNotificationMaskKeepsEachNotificationInItsByte() {
        EnumSet<Notification> chosen = EnumSet.of(Notification.kBWNSSMS, Notification.kBWNSMessenger);
        long mask = Notification.buildMask(chosen);
        // Only the low 16 bits of the mask are passed, low byte first, and the parsed set must
        // equal the chosen one exactly.
        assertEquals(chosen, new NotificationSettings(new byte[]{(byte) mask, (byte) (mask >> 8)}).notifications);
    }
}

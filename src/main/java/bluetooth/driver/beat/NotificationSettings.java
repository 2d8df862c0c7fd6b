/*
 * Decodes the set of enabled notifications from a raw settings byte array, using each
 * Notification's index and mask.
 */
package bluetooth.driver.beat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Set;

public class NotificationSettings {

    public final Set<Notification> notifications;

    /**
     * A kind counts only when all of its mask bits are set in data[index], e.g. call alert needs
     * 0b01010101 in byte 5. Indexes past the array end are skipped rather than throwing, so a
     * short array gives a smaller set.
     */
    public NotificationSettings(byte[] data) {
        notifications = Stream.of(Notification.values())
                .filter(notification -> notification.mask != 0)
                .filter(notification -> data.length > notification.index)
                .filter(notification -> (data[notification.index] & notification.mask) == notification.mask)
                .collect(Collectors.toSet());
    }

    @Override
    public String toString() {
        return notifications.toString();
    }

}

/*
 * Enum of notification kinds, each holding a bit pattern for one byte of a packed long; buildMask
 * ORs the patterns of a set of kinds into a single value.
 */
package bluetooth.driver.beat;

import java.util.Set;

public enum Notification {

    kBWNSCallAlert(5, 0b01010101),
    kBWNSSMS(0, 0b00000010),
    kBWNSEmail(0, 0b00000100),
    kBWNSWechat(0, 0b00001000),
    kBWNSQQ(0, 0b00010000),
    kBWNSSina(0, 0b00100000),
    kBWNSFacebook(0, 0b01000000),
    kBWNSTwitter(0, 0b10000000),
    kBWNSWhatsApp(1, 0b00000001),
    kBWNSMessenger(1, 0b00000010),
    kBWNSInstagram(1, 0b00000100),
    kBWNSLinkedIn(1, 0b00001000);

    /**
     * Byte position of mask inside the packed value; the shift is 8 times this.
     */
    final int index;
    final int mask;

    Notification(int index, int mask) {
        this.index = index;
        this.mask = mask;
    }

    public static long buildMask(Set<Notification> notifications) {
        long mask = 0;
        for (Notification notification : notifications) {
            // The cast is needed before shifting because index 5 shifts by 40 bits, past an int's
            // width; for example, kBWNSWhatsApp gives 1 << 8 = 0x100. An empty set yields 0.
            mask |= (long) notification.mask << (8 * notification.index);
        }
        return mask;
    }

}

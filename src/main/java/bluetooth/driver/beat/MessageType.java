/*
 * Maps each message category to the single type byte that identifies it; values run from 1 to 10,
 * then LinkedIn uses 17.
 */
package bluetooth.driver.beat;

public enum MessageType {

    Sms((byte) 1),
    Email((byte) 2),
    Wechat((byte) 3),
    QQ((byte) 4),
    SinaWeibo((byte) 5),
    Facebook((byte) 6),
    Twitter((byte) 7),
    WhatsApp((byte) 8),
    Messenger((byte) 9),
    Instagram((byte) 10),
    LinkedIn((byte) 17);

    public final byte type;

    MessageType(int type) {
        this.type = (byte) type;
    }

}

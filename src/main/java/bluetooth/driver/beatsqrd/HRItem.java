/*
 * Decodes one record of at least eight bytes. Bytes 0 to 3 hold a big-endian int of seconds,
 * followed by one unsigned byte each for blood oxygen, low pressure, high pressure and heart rate.
 */
package bluetooth.driver.beatsqrd;

import java.nio.ByteBuffer;

public class HRItem {
    private final byte[] itemBytes;


    public HRItem(byte[] itemBytes) {
        this.itemBytes = itemBytes;
    }

    public int getSeconds() {
        return ByteBuffer.wrap(itemBytes, 0, 4).getInt();
    }

    public int getBloodOxygen() {
        return itemBytes[4] & 0xFF;
    }

    public int getLowBloodPressure() {
        return itemBytes[5] & 0xFF;
    }

    public int highBloodPressure() {
        return itemBytes[6] & 0xFF;
    }


    public int getHeartRate() {
        return itemBytes[7] & 0xFF;
    }


    /**
     * Codes 1, 2 and 3 map to deep, light and no sleep; any other value returns null.
     */
    public SleepMode getMode() {
        short type = ByteBuffer.wrap(itemBytes, 0, 2).getShort();
        switch (type) {
            case 0x01:
                return SleepMode.deep_sleep;
            case 0x02:
                return SleepMode.light_sleep;
            case 0x03:
                return SleepMode.no_sleep;
        }
        return null;
    }

}

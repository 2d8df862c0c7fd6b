/*
 * Reads one 8-byte record: bytes 0–3 are a big-endian int of seconds, and bytes 4–7 are blood
 * oxygen, low and high blood pressure and heart rate as unsigned values.
 */
package bluetooth.driver.beatvital2;

import java.nio.ByteBuffer;

public class HRItem {


    private final byte[] itemBytes;

    public HRItem(byte[] itemBytes) {
        this.itemBytes = itemBytes;
    }

    public int getSeconds(){
        return ByteBuffer.wrap(itemBytes, 0, 4).getInt();
    }

    public int getBloodOxygen(){
        return itemBytes[4] & 0xff;
    }

    public int getLowBloodPressure(){
        return itemBytes[5] & 0xff;
    }

    public int highBloodPressure(){
        return itemBytes[6] & 0xff;
    }

    public int getHeartRate(){
        return itemBytes[7] & 0xff;
    }

    public SleepMode getMode(){
        // Reads bytes 0–1, the upper half of the seconds field, as a short; any value but 1, 2 or
        // 3 returns null.
        switch (ByteBuffer.wrap(itemBytes, 0, 2).getShort()){
            case 1:
                return SleepMode.deep_sleep;
            case 2:
                return SleepMode.light_sleep;
            case 3:
                return SleepMode.no_sleep;
        }
        return null;
    }
}

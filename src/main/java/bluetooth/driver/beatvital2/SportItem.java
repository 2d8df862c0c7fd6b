/*
 * Turns one record's bytes into a string of bit characters and reads step, active-minute, offset
 * and mode fields from fixed bit positions in it. The getters re-read the bytes or bit string on
 * each call, and getDistance scales the step count by a per-step constant and a height from the
 * user profile.
 */
package bluetooth.driver.beatvital2;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.menu.UserProfile;

import java.nio.ByteBuffer;

import utils.Measurements.Distance;

public class SportItem {

    private final byte[] itemBytes;
    /**
     * One '0' or '1' character per bit, eight per byte in byte order, most significant bit first,
     * so bit position n of the record is character n.
     */
    private String itemBits;

    private int steps;
    private int calories;
    private SportMode sportMode;

    private int offset;
    private int distance;
    private int activeMinutes; //minuti attivi

    public SportItem (byte[] bytes) {
        this.itemBytes = bytes;
        setItemBits(itemBytes);

        String stepsBits = itemBits.substring (0,11);
        String activeMinutesBits = itemBits.substring (12,15);
        String offsetBits = itemBits.substring (32,42);
        String sportModeBits = itemBits.substring (43, 44);
        String totalEnergyCostBits = itemBits.substring (45, 63);

        steps = Integer.parseInt(stepsBits,2);
        activeMinutes = Integer.parseInt(activeMinutesBits,2);
        offset = Integer.parseInt(offsetBits,2);

        switch (Integer.parseInt(sportModeBits,2)) {
            case 1:
                sportMode = SportMode.walk_slowly;
                sportMode = SportMode.go_fast;
            case 2:
                sportMode = SportMode.go_fast;
            case 3:
                sportMode = SportMode.run;
        }

    }

    /**
     * Each byte is masked with 0xFF so a negative byte still prints as eight digits, then
     * left-padded with zeros: 0x05 becomes 00000101 and -1 becomes 11111111.
     */
    private void setItemBits (byte[] data) {
        StringBuilder res = new StringBuilder ();
        int t = data.length;
        for (int i=0;i<t;i++) {
            StringBuilder sb = new StringBuilder(8);
            sb.append(String.format("%8s", Integer.toBinaryString((int)data[i] & 0xFF)).replace(' ', '0'));
            res.append(sb.toString());
        }
        itemBits = res.toString();
    }

    public int getStepsCount () {
        // Reads the first two bytes big-endian as a signed short: 0x01 0x2C gives 300, while a
        // first byte of 0x80 or more gives a negative count.
        return ByteBuffer.wrap(itemBytes).getShort(0);
    }

    public int getOffset () {
        return Integer.parseInt(itemBits.substring (32,42),2);
    }

    public int getDistance () {
        UserProfile profile = new UserProfile ();
        // A fresh UserProfile is made on each call, and the int cast truncates the double product
        // toward zero.
        double distance = getStepsCount() * Distance.MT_PER_CM_PER_STEP * profile.getAltezza(GoLifeApplication.getContext());
        return  (int) distance;
    }

    public SportMode getMode () {

        // The two bits at positions 43 and 44 give a code from 0 to 3; code 0 has no mode and
        // returns null.
        int sportModePosition = Integer.parseInt(itemBits.substring (43, 45),2);

        switch (sportModePosition) {
            case 1:
                return SportMode.walk_slowly;
            case 2:
                return SportMode.go_fast;
            case 3:
                return SportMode.run;
            default:
                return null;
        }
    }

    public float getCalories () {
        return calories;
    }

}

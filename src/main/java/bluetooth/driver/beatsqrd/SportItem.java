/*
 * Decodes one packed sport record from raw bytes by rendering them as a string of bits and reading
 * fixed bit ranges as unsigned binary numbers. The constructor fills the steps, active-minute,
 * offset and mode fields from those ranges. The getters mostly re-read itemBits or itemBytes
 * directly instead of using those fields. getDistance turns the step count into a distance using
 * the user's height from the app profile.
 */
package bluetooth.driver.beatsqrd;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.menu.UserProfile;

import java.nio.ByteBuffer;

import utils.Measurements.Distance;

public class SportItem{
  private final byte[] itemBytes;
  private int steps;
  private int activeMinutes;
  private int offset;
  private SportMode sportMode;
  private String itemBits;


  private int calories;
  private int distance;

  public SportItem(byte[] bytes) {
    this.itemBytes = bytes;
    setItemBits(bytes);
    // End indices are exclusive: steps are bits 0–10 (11 bits, at most 2047), active minutes are
    // bits 12–14, offset is bits 32–41 and mode is bit 43. The distance substring reaches bit 62,
    // so the input needs at least 8 bytes or substring throws.
    String stepsStr = itemBits.substring(0, 11);
    String activeStr = itemBits.substring(12, 15);
    String offsetStr = itemBits.substring(32, 42);
    String modeStr = itemBits.substring(43, 44);
    String distanceStr = itemBits.substring(45, 63);
    int modeInt;
    steps = Integer.parseInt(stepsStr, 2);
    activeMinutes = Integer.parseInt(activeStr, 2);
    offset = Integer.parseInt(offsetStr, 2);
    modeInt = Integer.parseInt(modeStr, 2);
    switch(modeInt){
      case 1:
        sportMode = SportMode.walk_slowly;
        sportMode = SportMode.go_fast;
      case 2:
        sportMode = SportMode.go_fast;
      case 3:
        sportMode = SportMode.run;
        break;
    }
  }


  private void setItemBits(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for(byte b : bytes){
      // The & 0xFF mask stops a negative byte from being sign-extended into 32 digits, and the %8s
      // padding with spaces turned into zeros gives exactly eight digits per byte; for example, 5
      // becomes 00000101.
      sb.append(String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0'));
    }

    itemBits = sb.toString();
  }

  public int getStepsCount(){
    // Reads the first two bytes as a big-endian signed short, which is ByteBuffer's default: 0x01
    // 0x2C gives 300, and anything from 0x8000 upward comes out negative.
    return ByteBuffer.wrap(itemBytes).getShort(0);
  }

   public int getOffset(){
    // Bits 32 through 41 form a 10-bit value from 0 to 1023.
    return Integer.parseInt(itemBits.substring(32, 42), 2);
   }

   public int getDistance(){
     UserProfile prfl = new UserProfile();
     // Multiplies the step count by Distance.MT_PER_CM_PER_STEP and by the value getAltezza
     // returns for the application context, then the int cast truncates toward zero. A new
     // UserProfile is created on every call.
     int distance = (int)(getStepsCount()*Distance.MT_PER_CM_PER_STEP*prfl.getAltezza(GoLifeApplication.getContext()));
     return distance;
   }

  public SportMode getMode(){
    // Reads two bits, 43 and 44, so the code runs from 0 to 3, and 0 returns null, which callers
    // must handle.
    int modeint =  Integer.parseInt(itemBits.substring(43,45),2);
    switch (modeint) {
      case 1: return SportMode.walk_slowly;
      case 2: return SportMode.go_fast;
      case 3: return SportMode.run;
      default: return null;
    }

  }

  public float getCalories(){
    return calories;
  }
}

/*
 * Checks that a ringing-call broadcast reaches a band paired with only the incoming-calls switch
 * on, as a two-part call alert. An SMS sent afterwards adds nothing.
 */
package bluetooth.notifications;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.telephony.TelephonyManager;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallStateChangedReceiverTest {

    @Test
    public void aRingingCallIsShownOnTheBand() {
        // Only the incoming-calls switch is turned on at pairing, so the message switch stays off.
        BlePeripheral band = SmartFitRun.paired("60:00:00:00:00:01", R.id.device_settings_incomingcalls_switch);
        // The phone-state broadcast as the system sends it, with the ringing state and the
        // incoming number. The same number comes out twice in the frames, as the caller and as the
        // number, each 12 bytes long.
        AppRun.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+39055123456"));
        SmsReceiverTest.smsFrom("+39055123456", "Hello"); // its switch is off
        // call alert in two parts: name and number lengths, the caller (no contact: the number), the number
        assertEquals(Arrays.asList("05 01 02 01 0C 0C 2B 33 39 30 35 35 31 32 33 34 35 36 2B 33",
                "05 01 02 02 39 30 35 35 31 32 33 34 35 36 00 00 00 00 00 00"), SmartFitRun.alerts(band));
        SmartFitRun.forget(band);
    }
}

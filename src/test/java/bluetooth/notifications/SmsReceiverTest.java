/*
 * Checks that an SMS reaches a paired Smart Fit band as a message alert, and that a ringing call
 * sends nothing when only the SMS switch is on. smsFrom builds a raw SMS-DELIVER PDU by hand and
 * broadcasts it the way the platform delivers one. The test then collects the band's alert writes
 * through SmartFitRun.alerts and compares them as hex.
 */
package bluetooth.notifications;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    // the SMS_RECEIVED broadcast of an SMS-DELIVER PDU in the GSM 7-bit alphabet
    static void smsFrom(String number, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] address = PhoneNumberUtils.networkPortionToCalledPartyBCD(number);
        pdu.write(0); // no service centre
        pdu.write(4); // SMS-DELIVER
        // The address length field counts digits, not bytes, and leaves out the leading plus:
        // "+39055123456" has 12 characters and gives 11 digits.
        pdu.write(number.length() - 1); // digits
        pdu.write(address, 0, address.length);
        pdu.write(0); // protocol
        pdu.write(0); // 7-bit alphabet
        pdu.writeBytes(new byte[]{0x42, 0x10, 0x11, 0x21, 0x43, 0, 0}); // sent on 1/11/24
        // The user data length counts characters (septets), not the packed bytes written after it.
        pdu.write(text.length());
        long bits = 0;
        int count = 0;
        // Each char is packed as its own value, so the text may only use characters whose GSM
        // 7-bit code equals that value, such as letters, digits and space.
        for (char c : text.toCharArray()) {
            // count is below 8 here, so the new 7 bits go just above the pending ones.
            bits |= (long) c << count;
            // Whenever at least 8 bits are pending, the low byte is written and shifted out. For
            // "See you at 8", 12 characters make 84 bits: 10 bytes are written here and 4 bits
            // remain.
            for (count += 7; count >= 8; count -= 8, bits >>= 8) {
                pdu.write((int) bits & 0xFF);
            }
        }
        // Flushes the leftover bits, zero-padded, as the 11th byte in that example.
        if (count > 0) {
            pdu.write((int) bits & 0xFF);
        }
        AppRun.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
    }

    @Test
    public void anSmsIsShownOnTheBand() {
        BlePeripheral band = SmartFitRun.paired("59:00:00:00:00:01", R.id.device_settings_sms_switch);
        smsFrom("+39055123456", "See you at 8");
        // The expected list below holds only the message packets, so any call alert would fail the
        // equality check.
        AppRun.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED) // its switch is off
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+39055123456"));
        // message alert in two parts: SMS, text, number and sender lengths, the sender (no contact: the number), the text
        assertEquals(Arrays.asList("05 03 02 01 01 0C 00 0D 2B 33 39 30 35 35 31 32 33 34 35 36",
                "05 03 02 02 20 53 65 65 20 79 6F 75 20 61 74 20 38 00 00 00"), SmartFitRun.alerts(band));
        SmartFitRun.forget(band);
    }
}

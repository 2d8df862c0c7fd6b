/*
 * Turns an incoming-call broadcast into the app's own notification broadcast. In the ringing state
 * it resolves the caller number to a contact display name through the contacts provider. It then
 * sends an intent of type 1 with that name as title and the raw number as content, limited to the
 * app's package.
 */
package bluetooth.notifications;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import it.brilavik.golife.GoLifeApplication;

import timber.log.Timber;

public class CallStateChangedReceiver extends BroadcastReceiver {

    private NotificationDispatcher notificationDispatcher;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Fetched on the first broadcast and cached in this receiver for later ones.
        if(this.notificationDispatcher == null){
            this.notificationDispatcher = NotificationDispatcher.instance();
        }
        //1: call notification type
        if(!notificationDispatcher.supportsNotificationType(1)){
            return;
        }


        String phoneNumber = null;
        String contactName = null;

        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);


        // Other states, such as idle or off-hook, send nothing.
        if(TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {

            // Without the number extra the broadcast is ignored; with the extra present but null,
            // the caller is labelled Private.
            if (!intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
               return;
            }

            phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            if (phoneNumber != null) {

                contactName = getContactName(GoLifeApplication.instance(), phoneNumber);
                // The raw number becomes the title when the lookup yields no name.
                if (contactName == null) {
                    contactName = phoneNumber;
                }

            } else {
                //Stat:RINGING , phone: null.
                contactName = "Private";
            }
            //send notification
            Intent m_intent = new Intent(NotificationDispatcher.NOTIFICATION_INTENT);
            // setPackage limits delivery to receivers inside this app.
            m_intent.setPackage(GoLifeApplication.instance().getPackageName());
            m_intent.putExtra(NotificationDispatcher.NOTIFICATION_TYPE_KEY, 1);
            m_intent.putExtra(NotificationDispatcher.NOTIFICATION_TITLE_KEY, contactName);
            // Null for a private caller, so the content extra is then null.
            m_intent.putExtra(NotificationDispatcher.NOTIFICATION_CONTENT_KEY, phoneNumber);
            GoLifeApplication.instance().sendBroadcast(m_intent);

            Timber.d("Sent intent");

        }
    }

    /**
     * Looks up the display name of the first contacts row that matches the number; with no cursor,
     * no rows or any exception, the input number comes back unchanged. The finally block closes
     * the cursor on every path.
     */
    public static String getContactName(Context context, String phoneNumber) {
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Moves the cursor from before the first row onto the first row.
                    cursor.moveToNext();
                    phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            }
        }catch (Exception ex){
            //lookup failed, fall back to the given number
        }
            finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }

        return phoneNumber;
    }
}

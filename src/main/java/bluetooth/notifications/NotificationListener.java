/*
 * Notification listener service that forwards selected status-bar notifications to the app as
 * broadcast intents. Each posted notification is mapped from its source package to a numeric type.
 * If the dispatcher singleton has an output device and supports that type, the title and body text
 * are copied into an intent limited to the app's package. A removed notification makes the
 * dispatcher drop stale entries of the same type. On API 19 and below it also registers the call
 * and SMS receivers itself and unregisters them in onDestroy.
 */
package bluetooth.notifications;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import it.brilavik.golife.GoLifeApplication;

import java.util.HashMap;

import timber.log.Timber;

@TargetApi(19)
@SuppressLint("OverrideAbstract")
public class NotificationListener extends NotificationListenerService {

    /**
     * Preferences file name read by SmsReceiver; it holds the same text as NOTIFICATION_LISTENER.
     */
    public static String NOTIFICATION_PREFERENCES = "NotificationListener.Listener";
    /**
     * Built on first use by getValidSbnSourcePackages and shared across instances.
     */
    private static HashMap<String,Integer> validSbnSourcePackages;
    /**
     * Set by the first constructed instance and cleared only by that instance's onDestroy.
     */
    private static NotificationListener _instance;
    private static String NOTIFICATION_LISTENER = "NotificationListener.Listener";

    private CallStateChangedReceiver callStateHandler;
    private SmsReceiver smsHandler;

    private static String TAG = "NotificationListener";
    public NotificationListener()
    {
        super();
        Timber.d("Instance created");
        // A later instance does not replace an existing one, so instance() keeps returning the
        // first until it is destroyed.
        if(NotificationListener._instance == null){
            NotificationListener._instance = this;
        }
    }

    /**
     * Null before any instance is constructed and after the stored one is destroyed.
     */
    public static NotificationListener instance(){
        return NotificationListener._instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Called only for its side effect; the returned dispatcher is dropped.
        NotificationDispatcher.instance();

        // onDestroy tests the same condition, so it unregisters the receivers only when they were
        // registered here; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            // CallsReceiver
            callStateHandler = new CallStateChangedReceiver();
            IntentFilter callStateIntentFilter = new IntentFilter();
            // Raw action string of the phone-state broadcast that CallStateChangedReceiver
            // handles.
            callStateIntentFilter.addAction("android.intent.action.PHONE_STATE");
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(callStateHandler, callStateIntentFilter, Context.RECEIVER_EXPORTED);
            }else{
                registerReceiver(callStateHandler, callStateIntentFilter);
            }


            // SMSReceiver
            smsHandler = new SmsReceiver();
            IntentFilter smsIntentFilter = new IntentFilter();
            // Raw action string of the SMS-received broadcast whose PDUs SmsReceiver parses.
            smsIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(smsHandler, smsIntentFilter, Context.RECEIVER_EXPORTED);
            }else{
                registerReceiver(smsHandler, smsIntentFilter);
            }
        }

        Timber.d("Notifications listener is on");
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy called");
        // An instance that never became the stored one leaves the static reference alone.
        if(NotificationListener._instance == this){
            NotificationListener._instance = null;
        }

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            this.unregisterReceiver(this.callStateHandler);
            this.unregisterReceiver(this.smsHandler);
        }

        super.onDestroy();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onListenerConnected() {
        Timber.d("Notification Listener connected");
        super.onListenerConnected();
    }

    private int notificationTypeFromSbn(StatusBarNotification sbn){

        // A null notification and any package missing from the map both give type 0.
        if (sbn == null){
            return 0;
        }

        String packageName = sbn.getPackageName();
        Integer notificationType = getValidSbnSourcePackages().get(packageName);
        if (notificationType != null) {
            return notificationType;
        }
        return 0;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        int id = sbn.getId();
        Timber.d("notification: %s", sbn.getPackageName());

        processNotification(sbn);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onNotificationRemoved(StatusBarNotification sbn) {
        NotificationDispatcher nDispatcher = NotificationDispatcher.instance();
        // Type 0 is still passed on for packages that are not in the map.
        int notificationType = this.notificationTypeFromSbn(sbn);
        Timber.d("Notification Listener removing an already seen notification: \n %s", sbn == null ? "" : sbn.toString());
        if(nDispatcher != null){
            // Nothing is removed when no dispatcher instance exists.
            nDispatcher.removeStaledNotificationsWithType(notificationType);
        }
    }

    private void processNotification(StatusBarNotification sbn) {

        // Nothing is forwarded until the dispatcher exists and has an output device.
        if (NotificationDispatcher.instance() == null) {
            return;
        }

        if (NotificationDispatcher.instance().getOutputDevice() == null) {
            return;
        }
        Timber.e(NotificationDispatcher.instance().getOutputDevice().kindOfDriver);


        // for WhatsApp (type 16), skip notifications without a tag
        int notificationType = this.notificationTypeFromSbn(sbn);

        // Type 16 notifications without a tag are dropped before the support check.
        if(notificationType == 16 && sbn.getTag() == null){
            return;
        }

        //forward the notification as a broadcast intent
        if (NotificationDispatcher.instance().supportsNotificationType(notificationType)) {
            Notification not = sbn.getNotification();
            Intent intent = new Intent(NotificationDispatcher.NOTIFICATION_INTENT);
            intent.setPackage(GoLifeApplication.instance().getPackageName());
            intent.putExtra(NotificationDispatcher.NOTIFICATION_TYPE_KEY, notificationType);
            // The title comes from the standard title extra and may be null.
            intent.putExtra(NotificationDispatcher.NOTIFICATION_TITLE_KEY, not.extras.getString(Notification.EXTRA_TITLE));
            String bodyKey = Notification.EXTRA_TEXT;
            // This one email package puts its body under android.bigText, the key behind
            // Notification.EXTRA_BIG_TEXT, instead of the standard text extra.
            if(sbn.getPackageName().equals("com.samsung.android.email.provider")){
                //android.bigText for the email
                bodyKey = "android.bigText";
            }

            Bundle extras = sbn.getNotification().extras;
            // When the body key is absent the intent is still sent, just without content.
            if(extras.containsKey(bodyKey)) {
                CharSequence content = extras.getCharSequence(bodyKey);

                // For type 128 a null body drops the notification; other types with a null body
                // are sent without content.
                if (notificationType == 128 && content == null){
                    //don't handle emails without content
                    return;
                }

                if (content != null) {
                    String strContent = content.toString();
                    // An empty body drops the notification for every type.
                    if (strContent.isEmpty()) {
                        return;
                    } else {
                        intent.putExtra(NotificationDispatcher.NOTIFICATION_CONTENT_KEY, strContent);
                    }
                }
            }
            Timber.e("NOTIFICATION_TEST: intent sent");
            Timber.d("Notification Listener sending broadcast intent for notification: \n %s", sbn == null ? "" : sbn.toString());
            GoLifeApplication.instance().getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * Fills the static map on the first call only: ten source packages, three of which share type
     * 128. Packages left out of the map fall back to type 0 in notificationTypeFromSbn.
     */
    private HashMap<String, Integer> getValidSbnSourcePackages(){
        //package name -> notification type

        if(validSbnSourcePackages == null) {
            validSbnSourcePackages = new HashMap<>();
            validSbnSourcePackages.put("com.facebook.katana",       4);
            validSbnSourcePackages.put("com.facebook.orca",         512);
            validSbnSourcePackages.put("com.twitter.android",       8);
            validSbnSourcePackages.put("com.linkedin.android",      64);
            validSbnSourcePackages.put("com.instagram.android",     32);
            validSbnSourcePackages.put("com.whatsapp",              16);
            validSbnSourcePackages.put("com.skype.raider",          256);
            validSbnSourcePackages.put("com.android.email",         128);
            validSbnSourcePackages.put("com.google.android.gm",     128);
            //Samsung
            validSbnSourcePackages.put("com.samsung.android.email.provider", 128);
        }

        return validSbnSourcePackages;
    }

}

/*
 * Turns SMS-received broadcasts into the app's own notification broadcasts. onReceive pushes each
 * intent into a subject. The subscription built at construction parses the intent into a Message
 * on the calling thread. Then, on a computation thread, it looks up the sender's contact name and,
 * if type 2 is supported, broadcasts the title and body limited to the app's package.
 */
package bluetooth.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import bluetooth.others.Message;

import com.annimon.stream.Stream;

import it.brilavik.golife.GoLifeApplication;

import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsReceiver";

    private static final String EXTRA_PDUS = "pdus";

    /**
     * Entry point of the pipeline; onReceive is its only producer.
     */
    private final PublishSubject<Intent> receivedIntents = PublishSubject.create();

    private NotificationDispatcher notificationDispatcher;

    /**
     * Subscribed when the fields are initialised, so each receiver instance owns one live
     * pipeline. The parsing map runs before observeOn, on the thread that calls onNext, and the
     * rest runs on a computation thread. An error from any stage reaches the logging callback, and
     * under Rx rules the subscription then ends, so later intents are no longer delivered.
     */
    private final Subscription worker =
            receivedIntents
                    .map(this::handleIncomingSmsIntent)
                    .observeOn(Schedulers.computation())
                    .filter(message -> message != null)
                    .subscribe(
                            message -> {
                                //2: SMS notification type
                                if(notificationDispatcher.supportsNotificationType(2)) {
                                    // getContactName returns the sender address itself when no
                                    // contact matches, so the fallback below matters only for a
                                    // null address or a null display name.
                                    String contactName = CallStateChangedReceiver.getContactName(GoLifeApplication.instance(), message.from);
                                    if (contactName == null) {
                                        contactName = message.from;
                                    }
                                    Intent intent = new Intent(NotificationDispatcher.NOTIFICATION_INTENT);
                                    // setPackage limits delivery to receivers inside this app.
                                    intent.setPackage(GoLifeApplication.instance().getPackageName());

                                    intent.putExtra(NotificationDispatcher.NOTIFICATION_TYPE_KEY, 2);
                                    intent.putExtra(NotificationDispatcher.NOTIFICATION_TITLE_KEY, contactName);
                                    intent.putExtra(NotificationDispatcher.NOTIFICATION_CONTENT_KEY, message.body);
                                    GoLifeApplication.instance().sendBroadcast(intent);

                                }
                            },
                            e -> Timber.e(Log.getStackTraceString(e))
                    );

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive: %s", intent);
        // The dispatcher is cached before the intent is pushed, so the subscriber, which
        // dereferences it, sees it set.
        if(this.notificationDispatcher == null) {
            GoLifeApplication.instance().getSharedPreferences(NotificationListener.NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
            this.notificationDispatcher = NotificationDispatcher.instance();
        }
        // onNext runs the parsing step synchronously before returning.
        this.receivedIntents.onNext(intent);
    }

    public SmsReceiver() {
        Timber.d("Created");
    }

    /**
     * Returns null, which the pipeline's filter drops, when the intent has no extras or no PDUs.
     */
    protected Message handleIncomingSmsIntent(Intent intent) {
        Timber.d("handleIncomingSmsIntent: %s", intent);
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        Object[] pdus = (Object[]) extras.get(EXTRA_PDUS);
        if (pdus == null || pdus.length == 0) {
            return null;
        }
        Message.Builder builder = new Message.Builder();
        // Each PDU is one part of a possibly multi-part message; every part goes to the builder in
        // array order, setting the timestamp and sender from that part and appending its body.
        Stream.of(pdus)
                .map(e -> (byte[]) e)
                .map(SmsMessage::createFromPdu)
                .forEach(
                        pdu -> {
                            builder.setTimestamp(pdu.getTimestampMillis());
                            builder.setFrom(pdu.getOriginatingAddress());
                            builder.appendBody(pdu.getMessageBody());
                        });
        return builder.build();
    }
}

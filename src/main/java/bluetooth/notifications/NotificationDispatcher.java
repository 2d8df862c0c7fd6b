/*
 * Queues phone notifications of calls, SMS and apps and sends them one at a time to the owned
 * wearable found by a fixed profile id, but only while its Bluetooth driver is connected. Every
 * received broadcast is forwarded to the single shared instance. That instance holds the output
 * device, the pending queue and the delivering flag under its own monitor. A notification
 * broadcast is accepted only if the device's driver can render its type and the user's settings
 * mask enables it. Any other action looks up the output device again. Delivery is a chain:
 * deliverPending starts it once, and each send triggers the next when it ends, until the queue is
 * empty.
 */
package bluetooth.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import bluetooth.driver.GHWBluetoothDriver;
import bluetooth.driver.GHWDriver;
import bluetooth.driver.GHWDriverBeatAir;
import bluetooth.driver.GHWDriverBeatIWearable;
import bluetooth.driver.GHWDriverBeatVoiceWatch;
import bluetooth.driver.beat.MessageType;

import device.BeatDeviceContainer;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;

import java.util.Iterator;
import java.util.LinkedList;

import rx.Single;

import timber.log.Timber;

// Forwards the calls, SMS and app notifications broadcast by the receivers and the NotificationListener to the owned
// wearable while it is connected, one at a time. The manifest entry gets the notifications and the broadcasts addressed
// to this class and hands them to the single instance, which registers itself for the device changes.
public class NotificationDispatcher extends BroadcastReceiver {

    /**
     * These three actions are handled differently: NOTIFICATION_INTENT carries a notification in
     * the extras below, while any other action reaching onReceive only makes the instance look up
     * the output device again.
     */
    public static final String NOTIFICATION_INTENT = "bluetooth.notifications.NOTIFICATION";
    public static final String NOTIFICATION_REFRESH_OUTPUT = "bluetooth.notifications.REFRESH_OUTPUT";
    public static final String NOTIFICATION_DISCONNECT = "bluetooth.notifications.DISCONNECT";
    /**
     * Extras of NOTIFICATION_INTENT. The type is one bit value: 1 for calls, 2 for SMS, then 4 to
     * 512 for apps, as in settingsMask. Title and content read as empty strings when absent.
     */
    public static final String NOTIFICATION_TYPE_KEY = "notification.type";
    public static final String NOTIFICATION_TITLE_KEY = "notification.title";
    public static final String NOTIFICATION_CONTENT_KEY = "notification.content";

    // notification type of the calls (CallStateChangedReceiver); the others are the NotificationListener ones
    private static final int TYPE_CALL = 1;
    /**
     * Profile id handed to GHardwareManager to pick the owned device that receives notifications.
     */
    private static final String WEARABLE_PROFILE_ID = "E3A2CD28-2464-4673-8ABB-5B30029156E4";

    /**
     * Created lazily by instance(); instances built by the system for the manifest entry delegate
     * to it in onReceive.
     */
    private static NotificationDispatcher _instance;

    /**
     * The resolved target: the device handle plus its driver class' simple name, for example
     * "GHWDriverBeatAir", which is used in the log.
     */
    public static class OutputDevice {
        public final GHWDeviceHandle handle;
        public final String kindOfDriver;

        OutputDevice(GHWDeviceHandle handle) {
            this.handle = handle;
            this.kindOfDriver = handle.getDriverClass().getSimpleName();
        }
    }

    /**
     * Null when no owned device has the profile id or its driver class cannot send calls. Readers
     * copy it into a local first, so one null check and its use see the same value.
     */
    private OutputDevice outputDevice;
    /**
     * FIFO of notification extras not yet sent; this queue and delivering are read and changed
     * only under this object's monitor.
     */
    private final LinkedList<Bundle> pending = new LinkedList<>();
    /**
     * True while a deliverNext chain runs, so a second deliverPending call does not start a
     * parallel chain.
     */
    private boolean delivering;

    /**
     * On the first call, registers the instance for the refresh and disconnect actions and
     * resolves the output device. It is synchronized so that two threads cannot create and
     * register two instances.
     */
    public static synchronized NotificationDispatcher instance() {
        if (_instance == null) {
            _instance = new NotificationDispatcher();
            IntentFilter filter = new IntentFilter(NOTIFICATION_REFRESH_OUTPUT);
            filter.addAction(NOTIFICATION_DISCONNECT);
            Context context = GoLifeApplication.getContext();
            // From API 33 the receiver is registered as not exported, so only broadcasts sent from
            // this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(_instance, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(_instance, filter);
            }
            _instance.assignOutputDevice();
        }
        return _instance;
    }

    /**
     * Creates and registers the instance if needed, then looks up the output device again.
     */
    public static void reAssignOutputDevice() {
        instance().assignOutputDevice();
    }

    public OutputDevice getOutputDevice() {
        return outputDevice;
    }

    /**
     * True only with an output device whose driver can render the type and whose stored
     * notifications mask has that type's switch on. For example, type 16 on a GHWDriverBeatAir
     * passes canSend through MSG_WHATSAPP, then needs NOTIFY_WHATSAPP_MASK set for the device
     * address.
     */
    public boolean supportsNotificationType(int type) {
        OutputDevice output = outputDevice;
        return output != null && canSend(output.handle.getDriverClass(), type)
                && (BeatDeviceContainer.BeatWearableSettings.getNotificationsMask(output.handle.getDeviceAddress()) & settingsMask(type)) != 0;
    }

    // drops the notifications of the type not delivered yet: they were dismissed on the phone
    public synchronized void removeStaledNotificationsWithType(int type) {
        // A notification already polled by deliverNext is being sent and is not affected.
        Iterator<Bundle> iterator = pending.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getInt(NOTIFICATION_TYPE_KEY) == type) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Receivers built from the manifest are new objects; forwarding keeps the queue and device
        // state in the one shared instance.
        if (this != _instance) {
            instance().onReceive(context, intent);
            return;
        }
        Timber.d("onReceive: %s", intent.getAction());
        if (NOTIFICATION_INTENT.equals(intent.getAction())) {
            // A missing type extra reads as 0, whose settings mask is 0, so it is rejected. A
            // notification arriving while the device is disconnected is dropped, not queued.
            if (supportsNotificationType(intent.getIntExtra(NOTIFICATION_TYPE_KEY, 0)) && connectedDriver() != null) {
                synchronized (this) {
                    pending.add(intent.getExtras());
                }
                deliverPending();
            }
        } else {
            // Both REFRESH_OUTPUT and DISCONNECT end here; the connection itself is checked again
            // at each delivery.
            assignOutputDevice();
        }
    }

    private void assignOutputDevice() {
        // Looked up outside the lock. The capability test uses TYPE_CALL because canSend accepts
        // calls for exactly the three supported driver families.
        GHWDeviceHandle handle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(WEARABLE_PROFILE_ID);
        synchronized (this) {
            outputDevice = handle != null && canSend(handle.getDriverClass(), TYPE_CALL) ? new OutputDevice(handle) : null;
            Timber.d("output device: %s", outputDevice != null ? outputDevice.kindOfDriver : null);
            if (outputDevice == null) {
                // With no device the queued notifications can never be sent, so they are
                // discarded.
                pending.clear();
            }
        }
        // Starts sending anything already queued if the new device is connected.
        deliverPending();
    }

    // the driver of the output device while it is connected
    private GHWDriver connectedDriver() {
        OutputDevice output = outputDevice;
        GHWDriver driver = output != null ? output.handle.connectedDriver() : null;
        // Only a GHWBluetoothDriver that reports isConnected counts; any other driver yields null.
        return driver instanceof GHWBluetoothDriver && ((GHWBluetoothDriver) driver).isConnected() ? driver : null;
    }

    private void deliverPending() {
        GHWDriver driver = connectedDriver();
        synchronized (this) {
            // Returns when a chain is already running, when nothing is connected or when nothing
            // is queued. Setting delivering under the same lock makes the check and the claim one
            // step.
            if (delivering || driver == null || pending.isEmpty()) {
                return;
            }
            delivering = true;
        }
        deliverNext(driver);
    }

    // sends the notifications one after the other
    private void deliverNext(GHWDriver driver) {
        Bundle notification;
        synchronized (this) {
            // Polling under the lock pairs with removeStaledNotificationsWithType. Clearing
            // delivering in the same block lets a later deliverPending start a new chain.
            notification = pending.poll();
            if (notification == null) {
                delivering = false;
                return;
            }
        }
        Single<Boolean> worker = send(driver, notification.getInt(NOTIFICATION_TYPE_KEY),
                notification.getString(NOTIFICATION_TITLE_KEY, ""), notification.getString(NOTIFICATION_CONTENT_KEY, ""));
        // A driver that send does not recognise yields null; that notification is skipped and the
        // next one is tried at once.
        if (worker == null) {
            deliverNext(driver);
            return;
        }
        // Hands the worker to GHardwareManager with the tag "notification". doAfterTerminate calls
        // deliverNext after either success or error, so one failed send does not stop the queue.
        // The chain keeps the driver it started with.
        GHardwareManager.instance().execute("notification", worker
                .doOnError(error -> Timber.e("Error while delivering notification: %s", Log.getStackTraceString(error)))
                .doAfterTerminate(() -> deliverNext(driver)));
    }

    /**
     * Calls go out as call alerts with title and content on IWearable, or with the title alone on
     * Air and VoiceWatch. Messages on Air and VoiceWatch join title and content: title "Meeting"
     * and content "at 5" become "Meeting: at 5".
     */
    private static Single<Boolean> send(GHWDriver driver, int type, String title, String content) {
        if (driver instanceof GHWDriverBeatIWearable) {
            GHWDriverBeatIWearable wearable = (GHWDriverBeatIWearable) driver;
            return type == TYPE_CALL ? wearable.sendCallAlert(title, content) : wearable.sendMessageAlert(messageType(type), "", title, content);
        }
        if (driver instanceof GHWDriverBeatAir) {
            GHWDriverBeatAir air = (GHWDriverBeatAir) driver;
            return type == TYPE_CALL ? air.commandPushCall(title) : air.commandSendMessage(appKey(type), title + ": " + content);
        }
        if (driver instanceof GHWDriverBeatVoiceWatch) {
            GHWDriverBeatVoiceWatch watch = (GHWDriverBeatVoiceWatch) driver;
            return type == TYPE_CALL ? watch.commandPushCall(title) : watch.commandSendMessage(appKey(type), title + ": " + content);
        }
        return null;
    }

    /**
     * IWearable and its subclasses are matched by isAssignableFrom, but Air and VoiceWatch only by
     * exact class. A message type passes only if that family has a code for it.
     */
    private static boolean canSend(Class<?> driverClass, int type) {
        if (GHWDriverBeatIWearable.class.isAssignableFrom(driverClass)) {
            return type == TYPE_CALL || messageType(type) != null;
        }
        if (driverClass == GHWDriverBeatAir.class || driverClass == GHWDriverBeatVoiceWatch.class) {
            return type == TYPE_CALL || appKey(type) >= 0;
        }
        return false;
    }

    // the notification switches of BeatWearableSettings
    private static long settingsMask(int type) {
        // Types are single bits; any other value, 0 included, gives 0, so the mask test in
        // supportsNotificationType fails. Type 256 has a switch but no messageType or appKey, so
        // canSend rejects it on every family.
        switch (type) {
            case 1: return BeatDeviceContainer.BeatWearableSettings.NOTIFY_CALLS_MASK;
            case 2: return BeatDeviceContainer.BeatWearableSettings.NOTIFY_SMS_MASK;
            case 4: return BeatDeviceContainer.BeatWearableSettings.NOTIFY_FACEBOOK_MASK;
            case 8: return BeatDeviceContainer.BeatWearableSettings.NOTIFY_TWITTER_MASK;
            case 16: return BeatDeviceContainer.BeatWearableSettings.NOTIFY_WHATSAPP_MASK;
            case 32: return BeatDeviceContainer.BeatWearableSettings.NOTIFY_INSTAGRAM_MASK;
            case 64: return BeatDeviceContainer.BeatWearableSettings.NOTIFY_LINKEDIN_MASK;
            case 128: return BeatDeviceContainer.BeatWearableSettings.NOTIFY_EMAIL_MASK;
            case 256: return BeatDeviceContainer.BeatWearableSettings.NOTIFY_SKYPE_MASK;
            case 512: return BeatDeviceContainer.BeatWearableSettings.NOTIFY_FBMESSENGER_MASK;
        }
        return 0;
    }

    private static MessageType messageType(int type) {
        // There is no case for calls, which use sendCallAlert, or for 256; both return null.
        switch (type) {
            case 2: return MessageType.Sms;
            case 4: return MessageType.Facebook;
            case 8: return MessageType.Twitter;
            case 16: return MessageType.WhatsApp;
            case 32: return MessageType.Instagram;
            case 64: return MessageType.LinkedIn;
            case 128: return MessageType.Email;
            case 512: return MessageType.Messenger;
        }
        return null;
    }

    // message keys of GHWDriverBeatAir and GHWDriverBeatVoiceWatch (the same values)
    private static byte appKey(int type) {
        // Only SMS and the five apps up to 64 have keys. Types 128, 512 and any other value give
        // -1, so canSend refuses email and messenger on Air and VoiceWatch.
        switch (type) {
            case 2: return GHWDriverBeatAir.MSG_SMS;
            case 4: return GHWDriverBeatAir.MSG_FACEBOOK;
            case 8: return GHWDriverBeatAir.MSG_TWITTER;
            case 16: return GHWDriverBeatAir.MSG_WHATSAPP;
            case 32: return GHWDriverBeatAir.MSG_INSTAGRAM;
            case 64: return GHWDriverBeatAir.MSG_LINKEDIN;
        }
        return -1;
    }
}

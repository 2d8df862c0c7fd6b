/*
 * Decides what happens when the user picks a device by its MAC address. It looks the device up in
 * GHardwareManager, pairs it if it is not yet owned or connects it if it is, and then opens the
 * activity that matches the exact class of the resulting driver. All UI work goes through a
 * host-supplied DeviceManagerContainer: the context, intent decoration, activity starts, hops to
 * the UI thread, and locking and unlocking the UI around the asynchronous pair and connect calls.
 * Broadcast scales are never paired or connected; they are written straight into the
 * shared-preferences device registry. A failed pairing of a still-unpaired device with the Beat
 * GPS profile is retried by calling engageDevice again after 5 seconds, with a retry counter
 * carried through the two-argument overload.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import bluetooth.driver.GHWDriver;
import bluetooth.driver.GHWDriverBeatAir;
import bluetooth.driver.GHWDriverBeatElite;
import bluetooth.driver.GHWDriverBeatGPS;
import bluetooth.driver.GHWDriverBeatGPSColHR;
import bluetooth.driver.GHWDriverBeatHR;
import bluetooth.driver.GHWDriverBeatLux;
import bluetooth.driver.GHWDriverBeatNextWatch;
import bluetooth.driver.GHWDriverBeatPro;
import bluetooth.driver.GHWDriverBeatRound;
import bluetooth.driver.GHWDriverBeatSleep;
import bluetooth.driver.GHWDriverBeatSmart;
import bluetooth.driver.GHWDriverBeatSnapFit;
import bluetooth.driver.GHWDriverBeatSpiritFit;
import bluetooth.driver.GHWDriverBeatSquareK;
import bluetooth.driver.GHWDriverBeatSquareP;
import bluetooth.driver.GHWDriverBeatStyle;
import bluetooth.driver.GHWDriverBeatVital;
import bluetooth.driver.GHWDriverBeatVital2;
import bluetooth.driver.GHWDriverBeatVoiceWatch;
import bluetooth.driver.GHWDriverBroadcastScales;
import bluetooth.driver.GHWDriverCadenceMeter;
import bluetooth.driver.GHWDriverChromaFit;
import bluetooth.driver.GHWDriverDumbBell;
import bluetooth.driver.GHWDriverEarsetHR;
import bluetooth.driver.GHWDriverGoLifeWatch;
import bluetooth.driver.GHWDriverGoLifeWatchHR;
import bluetooth.driver.GHWDriverHeartRateChestStrap;
import bluetooth.driver.GHWDriverNutrionScales;
import bluetooth.driver.GHWDriverScales;
import bluetooth.driver.GHWDriverSkippingRope;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.notifications.NotificationDispatcher;

import device.BeatDeviceContainer;
import device.BeatGPSActivity;
import device.BeatHRActivity;
import device.BeatSwimActivity;
import device.CadenceMeterActivity;
import device.DumbBellActivity;
import device.HrChestStrapActivity;
import device.ScalesActivity;
import device.SkippingRopeActivity;
import device.nutritionscales.FoodScaleActivity;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.hardware.swim.GHWBeatSwimDriver;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.vocalVoice.AIAgent;
import it.brilavik.golife.workoutnew.TextToSpeechService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import timber.log.Timber;

/**
 * Holds no state besides the container reference. Each engageDevice call builds its own flag and
 * callbacks. Each lock it takes on the UI is released from whichever callback ends that particular
 * flow, not from the method body.
 */
public class DeviceManager {
    private final static String TAG = "DeviceManager";


    /**
     * Action of the broadcast sent on the application context when pairing fails and no retry is
     * scheduled. The connect path for owned devices reports its errors only with a toast and never
     * sends this action.
     */
    public static final String INTENT_CONNECTION_ERROR = "dm-connection-error";

    // Parameters for the activity to indicate it needs to present the scales in a connecting UI
    public static final String ARGS_DEVO_PESARMI = "devo_pesarmi";
    /**
     * Set to true only for GHWDriverEarsetHR. Within this class it is the only thing that tells an
     * earset launch of HrChestStrapActivity apart from a chest-strap launch.
     */
    public static final String ARGS_IS_EARSETHR = "device_earset_hr";
    /**
     * True when a food scale is opened straight after pairing. False when an already-owned food
     * scale is reopened through the owned-device path.
     */
    public static final String ARGS_FOOD_SCALE_CONNECT = "food_scale_connect";
    /**
     * Carries handle.getDeviceAddress() or h.getDeviceAddress(). Every activity launch in this
     * class sets it, so a target activity can always find its device by this key.
     */
    public static final String ARGS_INSTANCE_MAC = "mac";
    /**
     * Holds today's date as LocalDate.toString(), which gives the ISO yyyy-MM-dd text rather than
     * a Date object. Only BeatHRActivity launches put it.
     */
    public static final String ARGS_INSTANCE_DATA = "dateNow";
    /**
     * Put as true on BeatHRActivity and FirmwareUpgradeActivity launches made from the pairing
     * path. Launches from the connect path for owned devices never set it, so its absence marks a
     * reconnection.
     */
    public static final String ARGS_IS_PAIRING = "device_initial_pairing";
    /**
     * Has the same key string that both food-scale launches write as a literal, always with the
     * value true.
     */
    public static final String ARGS_IS_FIRST_STEP = "device_first_step";
    public static final String ARGS_INSTANCE_DEVICENAME = "device_name";
    /**
     * Tells ScalesActivity which kind of scale it is. It is true for GHWDriverBroadcastScales
     * handles and false for GHWDriverScales ones; every ScalesActivity launch here sets it
     * explicitly.
     */
    public static final String IS_BROADCAST_SCALE = "isBroadcastScale";

    /**
     * Every UI effect of this class goes through these hooks. The class never holds or calls an
     * activity directly, which lets any host that can start activities and run code on its UI
     * thread drive device engagement.
     */
    public interface DeviceManagerContainer {
        Context getContext();
        /**
         * Receives each outgoing activity intent right before startActivity is called, after all
         * extras from this class are already in place.
         */
        void decorateIntentForDeviceManager(Intent intent);
        void startActivity(Intent intent);
        /**
         * Used to move work out of the pairing and connection callbacks onto the UI thread. This
         * class does not fix which thread those callbacks run on.
         */
        void runOnUiThread(Runnable runnable);
        /**
         * Paired with unlockUiOnUiThread. The lock is taken once per pair or connect attempt, and
         * the callback that ends that attempt calls the unlock.
         */
        void lockUiOnUiThread();
        void unlockUiOnUiThread();
    }
    /**
     * Set once in the constructor and never replaced. Every context lookup, UI-thread hop, intent
     * decoration and activity start goes through it.
     */
    private DeviceManagerContainer container;
    public DeviceManager(DeviceManagerContainer container) {
        this.container = container;
    }

    /**
     * Entry point for a new attempt. It starts the retry counter at 0, so a Beat GPS pairing
     * failure can still be retried three times.
     */
    public void engageDevice(String macId) {
        engageDevice(macId, 0);
    }


    /**
     * Mutable boolean holder. The pairing lambda can only capture effectively final locals, yet it
     * must record that a driver has already been delivered. A fresh instance starts false.
     */
    class Flag {
        private boolean value = false;

        public Flag() {

        }

        public boolean getValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }
    }


    /**
     * tCount is the number of retries already made; within this class only the Beat GPS pairing
     * retry passes a non-zero value. A MAC that GHardwareManager does not know gives a null
     * handle, and then the method does nothing at all: no lock, no toast, no broadcast.
     */
    public void engageDevice(String macId, int tCount) {

        GHWDeviceHandle handle = GHardwareManager.instance().deviceWithMac(macId);
        // Copied so the delayed retry lambda can pass it plus one. Starting at 0, the retries run
        // with 1, 2 and 3; the check against 3 stops scheduling at the third retry, which gives at
        // most four pairing attempts.
        int tentativiCount = tCount;

        // Broadcast scales are handled before the ownership check. Whether or not they were owned
        // before, they are marked owned, registered in preferences and handed to ScalesActivity.
        // They never reach pairDevice or connectDevice.
        if (handle != null && handle.getDriverClass().equals(GHWDriverBroadcastScales.class)){
            // The preference file GHardwareManager.DeviceRegistry and this single editor are
            // shared with handle.persistDevice. The device data it writes and the updated
            // deviceKeys set are therefore saved by the one apply below.
            SharedPreferences.Editor editor = container.getContext()
                    .getSharedPreferences("GHardwareManager.DeviceRegistry", Context.MODE_PRIVATE)
                    .edit();

            // Set on the in-memory handle before persistDevice is called on it and before any
            // activity starts.
            handle.setIsOwned(true);

            // The set from getStringSet is copied into a new list instead of being edited, because
            // Android does not allow changing the instance it returns. An empty HashSet is the
            // default when no keys have been stored yet.
            ArrayList<String> devices = new ArrayList<String>(container.getContext()
                    .getSharedPreferences("GHardwareManager.DeviceRegistry", Context.MODE_PRIVATE).getStringSet("deviceKeys", new HashSet<String>()));
            String deviceID = handle.getDeviceAddress();
            // The address may already be stored. The HashSet built below drops the repeat: a
            // stored set {X} plus X gives the list [X, X] and then the set {X}, so re-engaging the
            // same scale never grows the registry.
            devices.add(deviceID);
            handle.persistDevice(container.getContext(), editor);

            Set<String> deviceKeys = new HashSet<String>(devices);
            // Replaces the whole deviceKeys entry with the merged set, rather than adding to it.
            editor.putStringSet("deviceKeys", deviceKeys);

            // apply commits to the in-memory preferences at once and writes to disk in the
            // background. Reads of the same preferences by the activity started next already see
            // the new key.
            editor.apply();
            Timber.d("salvato");

            // Uses the same extras as the owned-scale branches further down: broadcast flag true,
            // ARGS_DEVO_PESARMI true, and the device address.
            Intent scaleConnectionActivityIntent = new Intent(container.getContext(), ScalesActivity.class);
            scaleConnectionActivityIntent.putExtra(IS_BROADCAST_SCALE, true);
            scaleConnectionActivityIntent.putExtra(ARGS_DEVO_PESARMI, true);
            scaleConnectionActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
            container.decorateIntentForDeviceManager(scaleConnectionActivityIntent);
            container.startActivity(scaleConnectionActivityIntent);

            Timber.i("Scales Connected! %s", handle.getDeviceAddress());

            // Returning here keeps broadcast scales out of both the pairing branch and the connect
            // branch below, including the UI lock those branches take.
            return;


        }

        // From here the handle exists and is not a broadcast scale. Devices not yet owned are
        // paired; owned ones are either opened directly or connected.
        if (handle != null) {
            if (!handle.isOwned()) {
                // One flag per engageDevice call, shared by every invocation of the pairing
                // callback created below. A later null-driver report for the same pairing
                // therefore knows a driver was already delivered.
                Flag flag = new Flag();
                // The lock is taken before pairDevice starts. The callback below releases it at
                // its end, or, for the swim and GPS Col HR drivers and for a scheduled retry, from
                // later callbacks.
                container.lockUiOnUiThread();


                // The callback receives the driver produced by pairing, and a null driver is
                // treated as a failure. The callback returns true on each of its exits. All
                // activity launches inside it are posted to the UI thread.
                GHardwareManager.instance().pairDevice(container.getContext(), handle, driver -> {
                    if (driver != null) {
                        // Recording success here means that a later call of this same callback
                        // with a null driver skips the retry, the failure toast and the error
                        // broadcast.
                        flag.setValue(true);

                        // Swim and GPS Col HR unlock the UI from their own callbacks
                        boolean unlockNow = !(driver.getClass().equals(GHWBeatSwimDriver.class) || driver.getClass().equals(GHWDriverBeatGPSColHR.class));


                        // PAIRING
                        container.runOnUiThread(() -> {

                            // Dispatch compares the driver's exact runtime class with equals, so a
                            // subclass of a listed driver matches no branch. This first group
                            // opens BeatHRActivity with the pairing flag, stores the current time
                            // as the device's last sync, and sends a refresh broadcast to
                            // NotificationDispatcher.
                            if(driver.getClass().equals(GHWDriverBeatHR.class)
                                    || driver.getClass().equals(GHWDriverBeatSleep.class)
                                    || driver.getClass().equals(GHWDriverBeatSmart.class)
                                    || driver.getClass().equals(GHWDriverGoLifeWatch.class)
                                    || driver.getClass().equals(GHWDriverGoLifeWatchHR.class)
                                    || driver.getClass().equals(GHWDriverChromaFit.class)
                                    || driver.getClass().equals(GHWDriverBeatSpiritFit.class)
                                    || driver.getClass().equals(GHWDriverBeatNextWatch.class)) {


                                // Only the last-sync time is written, keyed by the macId argument
                                // rather than by handle.getDeviceAddress(). A fresh UserProfile is
                                // built for the write.
                                UserProfile beatProfile = new UserProfile();
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());
                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent notifyIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                // Unlike the later refresh broadcasts in the pairing path, this
                                // one gets an explicit package and component, so it goes straight
                                // to NotificationDispatcher and not to every receiver of the
                                // action.
                                notifyIntent.setPackage("bluetooth.notifications");
                                notifyIntent.setClass(GoLifeApplication.getContext(), NotificationDispatcher.class);
                                GoLifeApplication.getContext().sendBroadcast(notifyIntent);

                            } else if(driver.getClass().equals(GHWDriverBeatGPS.class)) {
                                // Beat GPS opens its own activity without the pairing flag or a
                                // last-sync write. It still sends the targeted refresh broadcast
                                // used by the first group.
                                Intent beatActivityIntent = new Intent(container.getContext(), BeatGPSActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Beat Gps Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent notifyIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                notifyIntent.setPackage("bluetooth.notifications");
                                notifyIntent.setClass(GoLifeApplication.getContext(), NotificationDispatcher.class);
                                GoLifeApplication.getContext().sendBroadcast(notifyIntent);

                            } else if (driver.getClass().equals(GHWDriverScales.class)) {
                                // A paired GHWDriverScales device opens ScalesActivity marked as
                                // non-broadcast, with ARGS_DEVO_PESARMI true. No refresh broadcast
                                // is sent for scales.
                                Intent scaleConnectionActivityIntent = new Intent(container.getContext(), ScalesActivity.class);
                                scaleConnectionActivityIntent.putExtra(IS_BROADCAST_SCALE, false);
                                scaleConnectionActivityIntent.putExtra(ARGS_DEVO_PESARMI, true);
                                scaleConnectionActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                container.decorateIntentForDeviceManager(scaleConnectionActivityIntent);
                                container.startActivity(scaleConnectionActivityIntent);

                                Timber.i("Scales Connected! %s", handle.getDeviceAddress());
                            } else if (handle.getDriverClass().equals(GHWDriverBroadcastScales.class)){
                                Intent scaleConnectionActivityIntent = new Intent(container.getContext(), ScalesActivity.class);
                                scaleConnectionActivityIntent.putExtra(IS_BROADCAST_SCALE, true);
                                scaleConnectionActivityIntent.putExtra(ARGS_DEVO_PESARMI, true);
                                scaleConnectionActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                container.decorateIntentForDeviceManager(scaleConnectionActivityIntent);
                                container.startActivity(scaleConnectionActivityIntent);

                                Timber.i("Scales Connected! %s", handle.getDeviceAddress());

                            } else if (driver.getClass().equals(GHWDriverNutrionScales.class)) {
                                // ARGS_FOOD_SCALE_CONNECT is true here, marking the open that
                                // follows pairing. The owned-device path sends false for the same
                                // activity and adds the voice prompt instead.
                                Intent intent = new Intent(container.getContext(), FoodScaleActivity.class);
                                intent.putExtra(ARGS_FOOD_SCALE_CONNECT, true);
                                intent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                intent.putExtra("device_first_step", true);
                                container.decorateIntentForDeviceManager(intent);
                                container.startActivity(intent);

                                Timber.i("Scales Connected! %s", handle.getDeviceAddress());
                            } else if (driver.getClass().equals(GHWDriverHeartRateChestStrap.class)) {
                                // The chest strap opens HrChestStrapActivity with only the
                                // address. The earset branch below opens the same activity and
                                // adds ARGS_IS_EARSETHR.
                                Intent beatActivityIntent = new Intent(container.getContext(), HrChestStrapActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("HR Connected! %s", handle.getDeviceAddress());
                            }else if (driver.getClass().equals(GHWDriverEarsetHR.class)) {
                                // Same target as the chest strap. The extra flag is the only
                                // difference between the two intents.
                                Intent beatActivityIntent = new Intent(container.getContext(), HrChestStrapActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_EARSETHR, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("HR Connected! %s", handle.getDeviceAddress());
                            }
                            else if (driver.getClass().equals(GHWDriverCadenceMeter.class)) {
                                // The cadence meter, skipping rope and dumbbell drivers each just
                                // open their own activity with the address. They do no last-sync
                                // write and send no refresh broadcast.
                                Intent beatActivityIntent = new Intent(container.getContext(), CadenceMeterActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Cadence Meter Connected! %s", handle.getDeviceAddress());
                            } else if (driver.getClass().equals(GHWDriverSkippingRope.class)) {
                                Intent beatActivityIntent = new Intent(container.getContext(), SkippingRopeActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Skipping Rope Connected! %s", handle.getDeviceAddress());
                            } else if (driver.getClass().equals(GHWDriverDumbBell.class)) {
                                Intent beatActivityIntent = new Intent(container.getContext(), DumbBellActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Dumbbell Connected! %s", handle.getDeviceAddress());
                            } else if (driver.getClass().equals(GHWBeatSwimDriver.class)) {
                                // The exact class check above guarantees that this cast succeeds.
                                GHWBeatSwimDriver swimDriver = (GHWBeatSwimDriver)driver;
                                Timber.i("Beat swim connected! %s", handle.getDeviceAddress());
                                // BeatSwimActivity is opened only after the swim driver reports
                                // success for unlocking and sending the user profile. On false
                                // nothing is opened, but the UI is unlocked either way.
                                swimDriver.unlockAndTransmitUserProfile((result) -> {
                                    if (result) {
                                        Intent swimActivityIntent = new Intent(container.getContext(), BeatSwimActivity.class);
                                        swimActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                        container.decorateIntentForDeviceManager(swimActivityIntent);
                                        container.startActivity(swimActivityIntent);
                                    }
                                    // This is the unlock for swim pairing. unlockNow was false for
                                    // this driver, so the pairing callback skips its common unlock
                                    // and leaves this call to release the lock.
                                    container.unlockUiOnUiThread();
                                });
                                // Leaves this UI runnable only; it does not end the pairing
                                // callback. The activity start and unlock happen later in the
                                // profile-transfer callback.
                                return;
                            } else if (driver.getClass().equals(GHWDriverBeatPro.class)) {

                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                // GHWDriverBeatPro through GHWDriverBeatRound, apart from GPS Col
                                // HR, repeat the first group's steps: last-sync write,
                                // BeatHRActivity with the pairing flag, and a refresh broadcast.
                                // Here the broadcast carries only the action, with no package or
                                // component.
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                // Sent with only the NOTIFICATION_REFRESH_OUTPUT action, so
                                // delivery depends on which receivers are registered for that
                                // action.
                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                            } else if (driver.getClass().equals(GHWDriverBeatLux.class)) {

                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                            } else if (driver.getClass().equals(GHWDriverBeatSnapFit.class)) {

                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                            } else if (driver.getClass().equals(GHWDriverBeatElite.class)) {

                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                            } else if (driver.getClass().equals(GHWDriverBeatStyle.class)) {

                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                            } else if (driver.getClass().equals(GHWDriverBeatGPSColHR.class)) {

                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                // The last-sync time is stored before device information is
                                // requested, so it is written whether that request later reports
                                // true or false.
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                // Reads the watch's device information through a
                                // BeatDeviceContainer built from handle.connectedDriver(), not
                                // from the driver passed into the pairing callback. The cast
                                // assumes that the handle's connected driver is a
                                // GHWDriverBeatGPSColHR.
                                BeatDeviceContainer.ContainerInitializer
                                        .containerWithDriver((GHWDriverBeatGPSColHR) handle.connectedDriver())
                                        .getDeviceInformation((result, obj) -> {
                                            // The result arrives as an Object and is cast to
                                            // Boolean. Only a true result leads to an activity
                                            // launch, an unlock and the refresh broadcast.
                                            if ((Boolean) result) {

                                                Intent intent;
                                                // A firmwareVersionIndex below 1000004080 goes to
                                                // FirmwareUpgradeActivity and records a pending
                                                // firmware upgrade in the user profile. 1000004080
                                                // and above goes to BeatHRActivity. For example,
                                                // 1000004079 gets the upgrade screen and 1000004080
                                                // gets BeatHRActivity.
                                                if (((BeatDeviceContainer.BeatWearableDeviceInformation) obj).firmwareVersionIndex < 1000004080L) {
                                                    // Redirect user to Update section
                                                    intent = new Intent(container.getContext(), FirmwareUpgradeActivity.class);
                                                    intent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                                    intent.putExtra(ARGS_IS_PAIRING, true);
                                                    beatProfile.setRunmateFirmwareUpgrade(container.getContext(), true);
                                                } else {
                                                    intent = new Intent(container.getContext(), BeatHRActivity.class);
                                                    intent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                                    intent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                                    intent.putExtra(ARGS_IS_PAIRING, true);
                                                }

                                                // Deferred unlock for GPS Col HR pairing. It is
                                                // called before the activity starts, which is the
                                                // same order the connect path uses for this driver.
                                                container.unlockUiOnUiThread();
                                                container.decorateIntentForDeviceManager(intent);
                                                container.startActivity(intent);

                                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                                // General purpose
                                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);

                                            }
                                        });
                                // Leaves the UI runnable. For this driver the refresh broadcast is
                                // sent only from the device-information callback above, never from
                                // this runnable.
                                return;
                            } else if (driver.getClass().equals(GHWDriverBeatVital.class)) {
                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                            } else if (driver.getClass().equals(GHWDriverBeatVital2.class)) {
                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                            } else if (driver.getClass().equals(GHWDriverBeatVoiceWatch.class)) {
                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                            } else if (driver.getClass().equals(GHWDriverBeatAir.class)) {
                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                            } else if (driver.getClass().equals(GHWDriverBeatSquareK.class)) {
                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                            } else if (driver.getClass().equals(GHWDriverBeatSquareP.class)) {

                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                            } else if (driver.getClass().equals(GHWDriverBeatRound.class)) {
                                // Set time of last sync to this watch
                                UserProfile beatProfile = new UserProfile();
                                beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                                beatActivityIntent.putExtra(ARGS_IS_PAIRING, true);
                                container.decorateIntentForDeviceManager(beatActivityIntent);
                                container.startActivity(beatActivityIntent);

                                Timber.i("Bracelet Connected! %s", handle.getDeviceAddress());

                                // General purpose
                                final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                            }

                        });

                        // For swim and GPS Col HR the common unlock below is skipped, because
                        // their own asynchronous callbacks unlock once the profile transfer or
                        // device-information request finishes.
                        if(!unlockNow) {
                            return true;
                        }

                    } else if (!flag.getValue()){

                        // Failure with no earlier success for this call. Only a handle that still
                        // needs pairing and whose profile id equals the DeviceProfileId annotation
                        // on GHWDriverBeatGPS is retried. Any other failure goes straight to the
                        // toast and broadcast.
                        if (handle.getNeedsPairing() && handle.getProfileId().equals(GHWDriverBeatGPS.class.getAnnotation(DeviceProfileId.class)) ){
                            // Retries while fewer than 3 have been made. Calls carrying 0, 1 or 2
                            // schedule another attempt; a call carrying 3 falls through to the
                            // failure report.
                            if (tentativiCount<3){
                            // A handler on the main looper delays the retry by 5000 ms. When it
                            // fires, the work still goes through runOnUiThread before unlocking
                            // and calling engageDevice again.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(()-> container.runOnUiThread(() -> {
                                // The lock held since this attempt began is released before the
                                // retried call, which takes its own lock again when the handle is
                                // still unowned.
                                container.unlockUiOnUiThread();
                                // Passes the incremented counter, so the next failure sees one
                                // more retry counted.
                                engageDevice(macId, tentativiCount+1);
                            }), 5000);

                            // Returning skips the common unlock below. The UI therefore stays
                            // locked through the five-second wait until the delayed runnable
                            // unlocks it.
                            return true;

                            }
                        }

                            // We have nothing
                        container.runOnUiThread(() -> {
                            // Reached when pairing fails and no retry is scheduled. A short
                            // connection-failed toast and the INTENT_CONNECTION_ERROR broadcast
                            // are both posted to the UI thread.
                            Toast.makeText(container.getContext(),
                                    container.getContext().getString(R.string.core_button_connection_failed),
                                    Toast.LENGTH_SHORT).show();

                            // Sent on the application context with only an action and no extras,
                            // so any receiver registered for that action is told about the
                            // failure.
                            container.getContext().getApplicationContext().sendBroadcast(new Intent(INTENT_CONNECTION_ERROR));
                        });

                    }

                    // Common unlock for failures without a retry and for drivers other than swim
                    // and GPS Col HR. Any exception thrown while posting it is swallowed, so the
                    // callback still returns true.
                    try {
                        container.runOnUiThread(() -> container.unlockUiOnUiThread());
                    } catch (Exception ignored) {

                    }

                    return true;

                });
            } else {

                // For an owned device, ScalesActivity opens directly. No connect call is made and
                // no UI lock is taken in this branch.
                if (handle.getDriverClass().equals(GHWDriverBroadcastScales.class)){
                    Intent scaleConnectionActivityIntent = new Intent(container.getContext(), ScalesActivity.class);
                    scaleConnectionActivityIntent.putExtra(IS_BROADCAST_SCALE, true);
                    scaleConnectionActivityIntent.putExtra(ARGS_DEVO_PESARMI, true);
                    scaleConnectionActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                    container.decorateIntentForDeviceManager(scaleConnectionActivityIntent);
                    container.startActivity(scaleConnectionActivityIntent);

                    Timber.i("Scales Connected! %s", handle.getDeviceAddress());

                    return;
                }

                // Identical to the branch above except for IS_BROADCAST_SCALE false. It also
                // returns before the connect step.
                if (handle.getDriverClass().equals(GHWDriverScales.class)){
                    Intent scaleConnectionActivityIntent = new Intent(container.getContext(), ScalesActivity.class);
                    scaleConnectionActivityIntent.putExtra(IS_BROADCAST_SCALE, false);
                    scaleConnectionActivityIntent.putExtra(ARGS_DEVO_PESARMI, true);
                    scaleConnectionActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                    container.decorateIntentForDeviceManager(scaleConnectionActivityIntent);
                    container.startActivity(scaleConnectionActivityIntent);

                    Timber.i("Scales Connected! %s", handle.getDeviceAddress());

                    return;
                }

                // Owned Beat Swim opens BeatSwimActivity at once, with no connect call and no
                // profile transfer. This branch does not return, so if handle.isVisible() is also
                // true, the connect step below runs as well.
                if (handle.getDriverClass().equals(GHWBeatSwimDriver.class)) {
                    Intent swimActivityIntent = new Intent(container.getContext(), BeatSwimActivity.class);
                    swimActivityIntent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                    container.decorateIntentForDeviceManager(swimActivityIntent);
                    container.startActivity(swimActivityIntent);

                    Timber.i("Beat swim connected! %s", handle.getDeviceAddress());

                } else if (handle.getDriverClass().equals(GHWDriverNutrionScales.class)) {
                    // ARGS_FOOD_SCALE_CONNECT is false for an owned food scale. This branch
                    // returns before the connect step, so no lock is taken.
                    Intent intent = new Intent(container.getContext(), FoodScaleActivity.class);
                    intent.putExtra(ARGS_FOOD_SCALE_CONNECT, false);
                    intent.putExtra(ARGS_INSTANCE_MAC, handle.getDeviceAddress());
                    intent.putExtra("device_first_step", true);
                    container.decorateIntentForDeviceManager(intent);
                    container.startActivity(intent);

                    // The voice prompt runs only when AIAgent has voice commands switched on.
                    // TextToSpeechService is started first, and then a broadcast asks it to speak.
                    if (AIAgent.instance().getUseVoiceCommand()) {
                        GoLifeApplication.getContext().startService(new Intent(GoLifeApplication.instance(), TextToSpeechService.class));

                        Intent voiceCommandIntent = new Intent();
                        // The broadcast has the action textToSpeech and no package or component.
                        // Its extras carry the voice-command prompt text and startListener true.
                        voiceCommandIntent.setAction("textToSpeech");
                        voiceCommandIntent.putExtra("StringToSpeech", GoLifeApplication.getContext().getResources().getString(R.string.voice_command_use_voice));
                        voiceCommandIntent.putExtra("startListener", true);
                        GoLifeApplication.getContext().sendBroadcast(voiceCommandIntent);

                        // Sets the static AIAgent command to ask_user after the prompt broadcast
                        // has been sent.
                        AIAgent.setCommand("ask_user");
                    }

                    return;
                }

                // Connects drivers from this list, or any handle whose isVisible() is true. An
                // owned device matching neither is left alone, with no lock, activity or message.
                // The chest strap, earset, cadence, rope and dumbbell drivers are not in the list,
                // so they reach the branches below only through isVisible().
                if(handle.getDriverClass().equals(GHWDriverBeatHR.class)
                        || handle.getDriverClass().equals(GHWDriverBeatSleep.class)
                        || handle.getDriverClass().equals(GHWDriverBeatSmart.class)
                        || handle.getDriverClass().equals(GHWDriverGoLifeWatch.class)
                        || handle.getDriverClass().equals(GHWDriverGoLifeWatchHR.class)
                        || handle.getDriverClass().equals(GHWDriverChromaFit.class)
                        || handle.getDriverClass().equals(GHWDriverBeatGPSColHR.class)
                        || handle.getDriverClass().equals(GHWDriverBeatGPS.class)
                        || handle.getDriverClass().equals(GHWDriverBeatVital.class)
                        || handle.getDriverClass().equals(GHWDriverBeatPro.class)
                        || handle.getDriverClass().equals(GHWDriverBeatLux.class)
                        || handle.getDriverClass().equals(GHWDriverBeatSnapFit.class)
                        || handle.getDriverClass().equals(GHWDriverBeatElite.class)
                        || handle.getDriverClass().equals(GHWDriverBeatSpiritFit.class)
                        || handle.getDriverClass().equals(GHWDriverBeatStyle.class)
                        || handle.getDriverClass().equals(GHWDriverBeatVital2.class)
                        || handle.getDriverClass().equals(GHWDriverBeatVoiceWatch.class)
                        || handle.getDriverClass().equals(GHWDriverBeatAir.class)
                        || handle.getDriverClass().equals(GHWDriverBeatSquareK.class)
                        || handle.getDriverClass().equals(GHWDriverBeatSquareP.class)
                        || handle.getDriverClass().equals(GHWDriverBeatRound.class)
                        || handle.getDriverClass().equals(GHWDriverBeatNextWatch.class)
                        || handle.isVisible()) {

                    // This lock is released by the UI-thread unlock after dispatch, by the GPS Col
                    // HR device-information callback, by onDeviceDisconnected, or by
                    // onDeviceConnectionError.
                    container.lockUiOnUiThread();
                    handle.connectDevice(container.getContext(), new GHWDeviceHandleCallback() {
                        @Override
                        public void onDeviceConnected(GHWDeviceHandle h) {
                            // A connection reported as successful but carrying no driver is routed
                            // to the error handler, which unlocks and shows the failure toast.
                            GHWDriver driver = h.connectedDriver();
                            if (driver == null) {
                                onDeviceConnectionError(h);
                                return;
                            }

                            // Dispatch mirrors the pairing path but never sets ARGS_IS_PAIRING.
                            // Apart from GPS Col HR it writes no last-sync time, and swim and
                            // scale drivers have no branch here.
                            container.runOnUiThread(() -> {
                                // This first group, and Pro, Lux, Snap Fit, Elite and Style
                                // further down, open BeatHRActivity without any refresh broadcast.
                                // The Vital through Round branches do send one.
                                if (driver.getClass().equals(GHWDriverBeatHR.class)
                                        || driver.getClass().equals(GHWDriverBeatSleep.class)
                                        || driver.getClass().equals(GHWDriverBeatSmart.class)
                                        || driver.getClass().equals(GHWDriverGoLifeWatch.class)
                                        || driver.getClass().equals(GHWDriverGoLifeWatchHR.class)
                                        || driver.getClass().equals(GHWDriverChromaFit.class)
                                        || driver.getClass().equals(GHWDriverBeatSpiritFit.class)
                                        || driver.getClass().equals(GHWDriverBeatNextWatch.class)) {

                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Bracelet Connected! %s", h.getDeviceAddress());

                                } else if (driver.getClass().equals(GHWDriverBeatGPS.class)){
                                    // Beat GPS opens BeatGPSActivity with only the address and
                                    // sends no refresh broadcast on reconnection.
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatGPSActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Beat GPS Connected! %s", h.getDeviceAddress());

                                } else if (driver.getClass().equals(GHWDriverHeartRateChestStrap.class)){
                                    Intent beatActivityIntent = new Intent(container.getContext(), HrChestStrapActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("HR Connected! %s", h.getDeviceAddress());

                                } else if (driver.getClass().equals(GHWDriverEarsetHR.class)){
                                    // The earset shares HrChestStrapActivity with the chest strap;
                                    // the ARGS_IS_EARSETHR extra is the only difference.
                                    Intent beatActivityIntent = new Intent(container.getContext(), HrChestStrapActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    beatActivityIntent.putExtra(ARGS_IS_EARSETHR, true);
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("HR Connected! %s", h.getDeviceAddress());

                                } else if (driver.getClass().equals(GHWDriverCadenceMeter.class)) {
                                    // Cadence meter, skipping rope and dumbbell again just open
                                    // their own activity, exactly as in the pairing path.
                                    Intent beatActivityIntent = new Intent(container.getContext(), CadenceMeterActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Cadence Meter Connected! %s", h.getDeviceAddress());
                                } else if (driver.getClass().equals(GHWDriverSkippingRope.class)) {
                                    Intent beatActivityIntent = new Intent(container.getContext(), SkippingRopeActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Skipping Rope Connected! %s", h.getDeviceAddress());
                                } else if (driver.getClass().equals(GHWDriverDumbBell.class)) {
                                    Intent beatActivityIntent = new Intent(container.getContext(), DumbBellActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Dumbbell Connected! %s", h.getDeviceAddress());
                                } else if (driver.getClass().equals(GHWDriverBeatPro.class)) {
                                    // Pro, Lux, Snap Fit, Elite and Style open BeatHRActivity with
                                    // today's date and the address, and differ only in their log
                                    // text.
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Pro Bracelet Connected! %s", h.getDeviceAddress());
                                } else if (driver.getClass().equals(GHWDriverBeatLux.class)) {
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Lux Bracelet Connected! %s", h.getDeviceAddress());
                                } else if (driver.getClass().equals(GHWDriverBeatSnapFit.class)) {
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Snap Fit Bracelet Connected! %s", h.getDeviceAddress());
                                } else if (driver.getClass().equals(GHWDriverBeatElite.class)) {
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Elite Bracelet Connected! %s", h.getDeviceAddress());
                                } else if (driver.getClass().equals(GHWDriverBeatStyle.class)) {
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Style Bracelet Connected! %s", h.getDeviceAddress());
                                } else if (driver.getClass().equals(GHWDriverBeatGPSColHR.class)) {

                                    // Set time of last sync to this watch
                                    UserProfile beatProfile = new UserProfile();
                                    // This is the only last-sync write on the connect path, keyed
                                    // by the macId argument. It happens before device information
                                    // is requested.
                                    beatProfile.setLastSyncDatetime(GoLifeApplication.instance(), macId, new LocalDateTime());

                                    // Builds the BeatDeviceContainer from h.connectedDriver()
                                    // instead of reusing the captured driver, and casts it to
                                    // GHWDriverBeatGPSColHR.
                                    BeatDeviceContainer.ContainerInitializer
                                            .containerWithDriver((GHWDriverBeatGPSColHR) h.connectedDriver())
                                            .getDeviceInformation((result, obj) -> {
                                                if ((Boolean) result) {

                                                    Intent intent;
                                                    // Uses the same firmwareVersionIndex threshold as
                                                    // pairing, but the upgrade intent here carries no
                                                    // ARGS_IS_PAIRING.
                                                    if (((BeatDeviceContainer.BeatWearableDeviceInformation) obj).firmwareVersionIndex < 1000004080L) {
                                                        // Redirect user to Update section
                                                        intent = new Intent(container.getContext(), FirmwareUpgradeActivity.class);
                                                        intent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                                        beatProfile.setRunmateFirmwareUpgrade(container.getContext(), true);
                                                    } else {
                                                        intent = new Intent(container.getContext(), BeatHRActivity.class);
                                                        intent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                                        intent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                                    }

                                                    // The shared unlock after dispatch excludes this
                                                    // driver, so this call inside the device-information
                                                    // callback is where a GPS Col HR connection releases
                                                    // its lock.
                                                    container.unlockUiOnUiThread();
                                                    container.decorateIntentForDeviceManager(intent);
                                                    container.startActivity(intent);

                                                    Timber.i("Bracelet Connected! %s", h.getDeviceAddress());

                                                    // General purpose
                                                    final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                                    GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                                                }
                                            });
                                } else if (driver.getClass().equals(GHWDriverBeatVital.class)) {
                                    // Vital, Vital 2, Voice Watch, Air, Square K, Square P and
                                    // Round open BeatHRActivity and then send a refresh broadcast
                                    // with only the action.
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Style Bracelet Connected! %s", h.getDeviceAddress());

                                    // General purpose
                                    final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                    GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                                } else if (driver.getClass().equals(GHWDriverBeatVital2.class)) {
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Vital 2 Bracelet Connected! %s", h.getDeviceAddress());

                                    // General purpose
                                    final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                    GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                                } else if (driver.getClass().equals(GHWDriverBeatVoiceWatch.class)) {
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Voice Watch Bracelet Connected! %s", h.getDeviceAddress());

                                    // General purpose
                                    final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                    GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                                } else if (driver.getClass().equals(GHWDriverBeatAir.class)) {
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("Beat Air Bracelet Connected! %s", h.getDeviceAddress());

                                    // General purpose
                                    final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                    GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                                } else if (driver.getClass().equals(GHWDriverBeatSquareK.class)) {
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("T17F Bracelet Connected! %s", h.getDeviceAddress());

                                    // General purpose
                                    final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                    GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                                } else if (driver.getClass().equals(GHWDriverBeatSquareP.class)) {
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("T17F Bracelet Connected! %s", h.getDeviceAddress());

                                    // General purpose
                                    final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                    GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                                } else if (driver.getClass().equals(GHWDriverBeatRound.class)) {
                                    Intent beatActivityIntent = new Intent(container.getContext(), BeatHRActivity.class);
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_DATA, new LocalDate().toString());
                                    beatActivityIntent.putExtra(ARGS_INSTANCE_MAC, h.getDeviceAddress());
                                    container.decorateIntentForDeviceManager(beatActivityIntent);
                                    container.startActivity(beatActivityIntent);

                                    Timber.i("T17F Bracelet Connected! %s", h.getDeviceAddress());

                                    // General purpose
                                    final Intent collectorIntent = new Intent(NotificationDispatcher.NOTIFICATION_REFRESH_OUTPUT);
                                    GoLifeApplication.getContext().sendBroadcast(collectorIntent);
                                }
                                // Runs after every branch, including when the driver matched none
                                // of them. An unrecognised driver therefore still unlocks the UI,
                                // without opening anything or showing a message.
                                if (!driver.getClass().equals(GHWDriverBeatGPSColHR.class)) {
                                    container.unlockUiOnUiThread();
                                }
                            });
                        }

                        // A disconnect unlocks with no extra runOnUiThread hop and shows no
                        // message. No activity is started.
                        @Override
                        public void onDeviceDisconnected(GHWDeviceHandle h) {
                            Timber.i("Disconnected! %s", h.getDeviceAddress());
                            container.unlockUiOnUiThread();

                        }

                        // Also reached from onDeviceConnected when the connected driver is null,
                        // so both failures end the same way.
                        @Override
                        public void onDeviceConnectionError(GHWDeviceHandle h) {
                            Timber.e("Error! %s", h.getDeviceAddress());
                            // The unlock and the failure toast are posted together. No
                            // INTENT_CONNECTION_ERROR broadcast is sent on this path, unlike a
                            // failed pairing.
                            container.runOnUiThread(() -> {
                                container.unlockUiOnUiThread();
                                Toast.makeText(container.getContext(),
                                        container.getContext().getString(R.string.core_button_connection_failed),
                                        Toast.LENGTH_SHORT).show();
                            });
                        }
                    });


                }
            }
        }
    }
}

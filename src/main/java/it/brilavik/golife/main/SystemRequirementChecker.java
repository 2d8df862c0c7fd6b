/*
 * Models what the app needs from the system, each need with a title string resource, a check and
 * an action that lets the user satisfy it. Permission needs share PermissionChecker, which is met
 * when every listed permission is granted, so a list left empty on some Android versions counts as
 * met. The other needs read a system setting or service and open the matching settings screen. No
 * checker keeps state, so every isMet() call queries the system again.
 */
package it.brilavik.golife.main;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import device.BeatHRSettingsFragment;

import it.brilavik.golife.R;

public abstract class SystemRequirementChecker {

    private final int titleId;

    SystemRequirementChecker(int titleId) {
        this.titleId = titleId;
    }

    public int getTitleId() {
        return titleId;
    }

    public abstract boolean isMet(Context context);

    // lets the user fulfil the requirement: asks the permission or opens the system settings
    public abstract void fulfil(Activity activity);

    static class PermissionChecker extends SystemRequirementChecker {
        private final String[] permissions;

        PermissionChecker(int titleId, String... permissions) {
            super(titleId);
            this.permissions = permissions;
        }

        @Override
        public boolean isMet(Context context) {
            // Stops at the first permission not granted. With no permissions the loop is skipped
            // and the requirement is met.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
            return true;
        }

        @Override
        public void fulfil(Activity activity) {
            // Requests every listed permission with request code 1. The outcome is not read here;
            // the next isMet() call reflects it.
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    public static class LocationPermission extends PermissionChecker {
        public LocationPermission() {
            super(R.string.system_requirements_location_permission,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    public static class BluetoothPermission extends PermissionChecker {
        public BluetoothPermission() {
            // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12
            // (S). On older versions the list is empty, so this requirement always counts as met.
            super(R.string.system_requirements_bluetooth_permission, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                    : new String[0]);
        }
    }

    public static class CameraPermission extends PermissionChecker {
        public CameraPermission() {
            super(R.string.system_requirements_camera_permission, Manifest.permission.CAMERA);
        }
    }

    // from Android 11 on our own pictures in shared storage need no permission
    public static class ExternalStoragePermission extends PermissionChecker {
        public ExternalStoragePermission() {
            // Q is Android 10, so the write permission is requested up to and including that
            // version.
            super(R.string.system_requirements_storage_permission, Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                    ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    : new String[0]);
        }
    }

    public static class MicrophonePermission extends PermissionChecker {
        public MicrophonePermission() {
            super(R.string.system_requirements_microphone_permission, Manifest.permission.RECORD_AUDIO);
        }
    }

    public static class SmsPermission extends PermissionChecker {
        public SmsPermission() {
            // The permission string comes from a BeatHRSettingsFragment constant, as it does for
            // the phone requirement below.
            super(R.string.system_requirements_sms_permission, BeatHRSettingsFragment.manifestPermissionSms);
        }
    }

    public static class PhonePermission extends PermissionChecker {
        public PhonePermission() {
            super(R.string.system_requirements_phone_permission, BeatHRSettingsFragment.manifestPermissionPhone);
        }
    }

    public static class NotificationAccess extends SystemRequirementChecker {
        public NotificationAccess() {
            super(R.string.system_requirements_notification_access);
        }

        @Override
        public boolean isMet(Context context) {
            // Reads the secure setting that lists the enabled notification listener components; it
            // can be null.
            String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            // Matches the package name anywhere in that string, so any enabled listener of this
            // package makes the requirement met.
            return listeners != null && listeners.contains(context.getPackageName());
        }

        @Override
        public void fulfil(Activity activity) {
            // The user grants access in system settings, and the result is seen only when isMet()
            // is called again.
            activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }
    }

    public static class LocationServices extends SystemRequirementChecker {
        public LocationServices() {
            super(R.string.system_requirements_location_services);
        }

        @Override
        public boolean isMet(Context context) {
            // Asks the location service whether location is switched on, which is separate from
            // the location permission.
            return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        }

        @Override
        public void fulfil(Activity activity) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    public static class Bluetooth extends SystemRequirementChecker {
        public Bluetooth() {
            super(R.string.system_requirements_bluetooth);
        }

        @Override
        public boolean isMet(Context context) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter means the device has no Bluetooth, so this requirement can
            // never be met there.
            return adapter != null && adapter.isEnabled();
        }

        @Override
        public void fulfil(Activity activity) {
            activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }
}

/*
 * Asks the user at runtime, on behalf of an Activity, for camera or external-storage write
 * permission, but only when it isn't granted yet. The answer arrives in that Activity's
 * onRequestPermissionsResult, which tells the two apart by request code: 101 for camera and 102
 * for storage.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class GetPermissionMarshmallow {

    private static final int REQUEST_CAMERA_PERMISSIONS = 101;
    private static final int REQUEST_STORAGE_PERMISSIONS = 102;

    public static void getCameraPermissions(Activity activity) {
        requestIfMissing(activity, Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSIONS);
    }

    public static void getStoragePermissions(Activity activity) {
        requestIfMissing(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE_PERMISSIONS);
    }

    /**
     * When the permission is already granted nothing is requested, so no result callback follows
     * in that case.
     */
    private static void requestIfMissing(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}

/*
 * Detects whether the system-manager ProtectActivity exists and keeps a "protected" flag and a
 * background PID in the prefs_Huawei preferences. ifHuaweiAlert opens that screen through a shell
 * command and sets the flag. monitorBackgroundOnHuawei registers a foreground listener: going to
 * background saves the PID and schedules a 30 s screen check that sets the flag; returning to
 * foreground cancels the check and clears the PID. At registration, a leftover PID with more than
 * two hours of uptime clears the flag.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import it.brilavik.golife.Foreground;
import it.brilavik.golife.GoLifeApplication;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HuaweiHandler {
    private static String HUAWEI_PREFERENCES = "prefs_Huawei";
    private static String SP_ISPROTECTED = "key_huawei_is_protected";
    private static String SP_BACKGROUNDPID = "key_huawei_last_pid";

    private static final String TAG = HuaweiHandler.class.getSimpleName();

    /**
     * A single main-thread handler, so each new schedule or foreground event cancels the pending
     * check.
     */
    private static final Handler sCheckHandler = new Handler(Looper.getMainLooper());

    private Context context;

    public HuaweiHandler(Context context){
        this.context = context;
    }

    /**
     * Returns true only when the package manager resolves the activity. The flag is set right
     * after launching, whatever the user then chooses.
     */
    public boolean ifHuaweiAlert() {
        final Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        if (isCallable(intent)) {
            huaweiProtectedApps();
            SharedPreferences.Editor appPref = getPreferences().edit();
            appPref.putBoolean(SP_ISPROTECTED, true);
            appPref.apply();
            return true;
        }
        return false;
    }

    private boolean isCallable(Intent intent) {
        return context.getPackageManager().
                queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    private void huaweiProtectedApps() {
        try {
            // If getUserSerial returns an empty string, the command ends with "--user " and no
            // value; exec failures are ignored.
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user " + getUserSerial();
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {}
    }

    /**
     * Reads the current user's serial number through reflection, returning an empty string when
     * the user service is missing or any reflective step fails.
     */
    private String getUserSerial() {
        //noinspection ResourceType
        Object userManager = context.getSystemService(Context.USER_SERVICE);
        if (null == userManager) return "";
        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle");
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException|IllegalArgumentException |InvocationTargetException| IllegalAccessException ignored) {
        }
        return "";
    }

    private static SharedPreferences getPreferences() {
        return GoLifeApplication.instance().getSharedPreferences(HUAWEI_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isRunningOnHuawei(PackageManager packageManager){
        final Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");

        if(intent.resolveActivityInfo(packageManager, 0) != null)
            return true;
        else
            return false;
    }

    public static boolean isTheAppProtected() {
        return getPreferences().getBoolean(SP_ISPROTECTED, false);
    }

    public static void monitorBackgroundOnHuawei() {
        if (isRunningOnHuawei(GoLifeApplication.instance().getPackageManager())) {
            SharedPreferences sharedPreferences = getPreferences();
            int lastPidSaved = sharedPreferences.getInt(SP_BACKGROUNDPID, 0);
            // 7200000 ms is two hours since boot. A saved PID means the app last went to
            // background without returning to foreground or completing the screen check.
            if (lastPidSaved != 0 && SystemClock.uptimeMillis() > 7200000) {
                SharedPreferences.Editor appPref = sharedPreferences.edit();
                appPref.putBoolean(SP_ISPROTECTED, false);
                appPref.remove(SP_BACKGROUNDPID);
                appPref.apply();
            }
            Foreground.get(GoLifeApplication.instance()).addListener(new Foreground.Listener() {

                @Override
                public void onBecameForeground() {
                    // Cancels the pending screen check, because the app came back before it ran.
                    sCheckHandler.removeCallbacksAndMessages(null);
                    SharedPreferences sharedPreferences = getPreferences();
                    int lastPidSaved = sharedPreferences.getInt(SP_BACKGROUNDPID, 0);
                    if (lastPidSaved != 0) {
                        SharedPreferences.Editor appPref = sharedPreferences.edit();
                        appPref.remove(SP_BACKGROUNDPID);
                        appPref.apply();
                    }
                }

                @Override
                public void onBecameBackground() {
                    SharedPreferences.Editor appPref = getPreferences().edit();
                    appPref.putInt(SP_BACKGROUNDPID, android.os.Process.myPid());
                    appPref.apply();

                    scheduleBackgroundCheck();
                }
            });
        }
    }

    /**
     * Repeats every 30000 ms while the screen stays on. E.g. screen on at 30 s and off at 45 s
     * gives the flag at 60 s.
     */
    private static void scheduleBackgroundCheck() {
        Handler handler = sCheckHandler;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PowerManager pw = (PowerManager) GoLifeApplication.instance().getSystemService(Context.POWER_SERVICE);
                if (!pw.isScreenOn()) {
                    SharedPreferences.Editor appPref = getPreferences().edit();
                    appPref.putBoolean(SP_ISPROTECTED, true);
                    appPref.remove(SP_BACKGROUNDPID);
                    appPref.apply();
                } else {
                    //if the screen is on, repost for later time and check again
                    scheduleBackgroundCheck();
                }
            }
        }, 30000);
    }
}

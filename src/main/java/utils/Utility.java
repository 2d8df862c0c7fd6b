/*
 * Static helpers: a network check, string files written to and read from the app cache directory,
 * content URIs for files, list filtering with rx predicates, and UUIDs built from a numeric code
 * and a template. The cache pair only finds data when saveFileInCache and getJsonFromCache get the
 * same filename, since both resolve it under the application context's cache directory.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import it.brilavik.golife.GoLifeApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import rx.functions.Func1;

public class Utility {

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager)(GoLifeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE));

        // getActiveNetworkInfo returns null when no default network is active, which counts as
        // offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null) && (activeNetwork.isConnected());
        return isConnected;
    }

    public static boolean saveFileInCache(String filename, String json) {
        String cacheDir = GoLifeApplication.getContext().getCacheDir().getAbsolutePath();

        File file = new File(cacheDir + File.separator + filename);
        // Encoded with the platform default charset, UTF-8 on Android, and written over any
        // existing file of that name.
        byte[] data = json.getBytes();

        try {
            FileOutputStream in = new FileOutputStream(file);
            in.write(data);
            in.close();
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    public static String getJsonFromCache(String filename) {
        String cacheDir = GoLifeApplication.getContext().getCacheDir().getAbsolutePath();
        File file = new File(cacheDir + File.separator + filename);
        // A missing file has length 0, and opening it throws FileNotFoundException, so the method
        // returns null. An existing empty file returns an empty string.
        int size = (int) file.length();

        byte[] data = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(data, 0, data.length);
            buf.close();
        } catch(IOException e) {
            return null;
        }

        String json = new String(data);
        return json;
    }

    public static Uri uriFromFile(File file, Context ctx) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(
                    ctx,
                    "it.brilavik.golife.fileProvider",
                    file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Returns a new list holding the matching items in their original order; the input list is not
     * modified.
     */
    public static class Filter<T>{
        public ArrayList<T> filterArray(ArrayList<T> items, Func1<T, Boolean> predicate) {
            final ArrayList<T> filteredList = new ArrayList<>();

            for (T item : items) {
                if (predicate.call(item)) {
                    filteredList.add(item);
                }
            }

            return filteredList;
        }
    }

    /**
     * Lets a filter be written as a lambda returning a primitive boolean; the default call boxes
     * that result for Func1.
     */
    public interface IFilter<T> extends Func1<T, Boolean> {
        boolean predicate(T element);

        default Boolean call(T element) {
            return predicate(element);
        }
    }

    public static UUID createUuid(int code, String deviceName) {
        UUID result;

        // A null deviceName makes the string switch throw NullPointerException; any name not
        // listed uses the last template.
        switch (deviceName) {
            case "EndpointVital2":
            case "EndpointBeatAir":
            case "EndpointVoiceWatch":
                // %X writes the code as uppercase hex: code 2 gives
                // 6E400002-B5A3-F393-E0A9-E50E24DCCA9D.
                result = UUID.fromString(String.format(Locale.getDefault(), "6E40000%X-B5A3-F393-E0A9-E50E24DCCA9D", code));
                break;
            case "EndpointT17F":
                result = UUID.fromString(String.format(Locale.getDefault(), "0000%X-0000-1000-8000-00805f9b34fb", code));
                break;
            case "EndpointVital":
            default:
                result = UUID.fromString(String.format(Locale.getDefault(), "C3E6%X-E966-1000-8000-BE99C223DF6A", code));
                break;
        }

        return result;
    }

    public static UUID createUuidWithBluetoothFormat(int code, String format) {
        // The format must hold one integer conversion such as %04X; a result that is not a valid
        // UUID makes fromString throw IllegalArgumentException.
        UUID result = UUID.fromString(String.format(Locale.getDefault(), format, code));
        return result;
    }

    public boolean areUuidsEqual(UUID firstUuid, UUID secondUuid) {
        return firstUuid.equals(secondUuid);
    }
}

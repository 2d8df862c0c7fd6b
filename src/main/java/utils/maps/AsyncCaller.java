/*
 * An AsyncTask that fetches only the first URL passed to execute, on a background thread, and
 * decodes the response body into a Bitmap for the task's result. Network failures are logged and
 * turned into a null result. A body that BitmapFactory can't decode also yields null.
 */
package utils.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Downloads the image at the given URL
 */
public class AsyncCaller extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            Timber.e(e.getMessage());
            return null;
        }
    }
}

/*
 * Builds a workout route image from a Static Maps request and caches it as a PNG in the app's
 * files directory. createStaticMap first checks the cache path derived from the identifier. On a
 * hit, the cached file is handed to the callback on the main looper. On a miss, it filters the
 * samples into points, builds the request URL with createUrl, fetches the bitmap through
 * requestMap, writes the PNG and delivers the decoded file. One shared instance holds the busy
 * flag, callback, samples, points and current identifier between these steps. deleteCacheFile
 * removes the cached image for an identifier.
 */
package utils.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.ApiClientBackEnd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

import utils.track_downsampling.SampleStaticMap;

/**
 * StaticMapCreator
 * <p/>
 * Singleton per la creazione di una immagine prodotta dalla API Static Maps di Google.
 * <p/>
 * Parametrizzando in opportunamente, l'immagine prodotta contiene il percorso dell'allenamento e
 * i marker per l'inizio e la fine dell'allenamento
 */
public class StaticMapCreator {


    private static final String TAG = StaticMapCreator.class.getSimpleName();
    /**
     * Key passed to ApiClientBackEnd.getBaseUrl, together with a string resource, to obtain the
     * base URL that createUrl extends with the staticmap path.
     */
    public static final String BASE_URL_KEY = "static_maps_base_url";
    /**
     * Created lazily by getInstance, so every caller shares the fields below.
     */
    private static StaticMapCreator instance;
    /**
     * Reassigned to the files directory on every call to pathForMapWithIdentifier.
     */
    private static String cacheStorageDirectory = "";
    /**
     * callback and samples are set only for the duration of one request inside createStaticMap and
     * are reset to null afterwards.
     */
    private StaticMapCreatorCallback callback;
    private boolean isBusy;
    /**
     * Rebuilt on each request from the samples that have non-zero coordinates; createUrl reads it.
     */
    private ArrayList<LatLng> points;
    private ArrayList<SampleStaticMap> samples;
    /**
     * Written by createStaticMap and deleteCacheFile, and read by requestMap to name the file it
     * writes, so it must be set before requestMap runs.
     */
    private String mapIdentifier = "";

    // ***********************************************************************************************
    // SINGLETON
    // ***********************************************************************************************

    // Costruttore privato
    private StaticMapCreator() {

    }

    // Get Instance
    public static StaticMapCreator getInstance() {

        // Only the first call constructs; later calls return the same object and therefore share
        // its request state.
        if (instance == null) instance = new StaticMapCreator();
        return instance;
    }

    // ***********************************************************************************************
    // PUBBLIC METHODS
    // ***********************************************************************************************

    public boolean createStaticMap(String mapIdentifier, ArrayList<SampleStaticMap> samples, StaticMapCreatorCallback callback) {

        // Stored first because requestMap later reads this field to build the cache path. The
        // method returns true for a cache hit or a successful fetch, and false when busy, when the
        // fetch yields no bitmap, or when any exception occurs.
        this.mapIdentifier = mapIdentifier;

        String mapCacheFilename = pathForMapWithIdentifier(mapIdentifier);

        // verifica se esiste già nella cache
        try {
            File cacheFile = new File(mapCacheFilename);
            if (!cacheFile.exists()) {
                Timber.d("Static Map non esistente nella cache");
            } else {

                Timber.d("Static Map già esistente nella cache");

                // The cached bitmap reaches the callback on the main thread about 10 ms later, so
                // this method returns true before delivery. This path uses the callback parameter,
                // not the field.
                new Handler(Looper.getMainLooper()).postDelayed(() -> transmitCacheFile(mapCacheFilename, true, callback), 10);

                return true;
            }

            // il file non c'è
            // se il "Busy" è falso
            //  prover a generare la static map

            synchronized (this) {
                // A call that enters the lock while isBusy is set gives up at once with false and
                // starts no request.
                if (isBusy) return false;
                isBusy = true;

                this.callback = callback;
                this.samples = samples;

                // Ricostruisce lo storico dei punti per la creazione della Static Map
                points = new ArrayList<>();
                // Samples with latitude or longitude exactly 0 are dropped, so (45.1, 0.0) is
                // skipped. If no point survives, points.get(0) in createUrl throws, the catch
                // below runs and the method returns false.
                for (SampleStaticMap sample : samples) {
                    LatLng point = sample.getLatLng();
                    if (point.latitude != 0 && point.longitude != 0) {
                        points.add(point);
                    }
                }

                // Predispone l'URL per la comunicazione con l'API
                final String url = createUrl();
                Timber.d("URL length: %s", url.length());

                // requestMap runs synchronously under the lock: it fetches, stores, and calls the
                // callback before returning.
                final boolean result = requestMap(url);

                // Reset so the next request can proceed; the callback and samples belonged only to
                // this request.
                isBusy = false;
                this.callback = null;
                this.samples = null;

                return result;
            }

        } catch (Exception e) {
            // Catches failures from the file check, URL building or fetch, and clears isBusy so
            // later calls are not refused; execution then falls through to false.
            Timber.e(e.getMessage());

            synchronized (this) {
                isBusy = false;
            }
        }


        return false;
    }

    /**
     * Path is <filesDir>/<identifier>_map2.png, so identifier 42 gives .../42_map2.png; as a side
     * effect it stores filesDir in cacheStorageDirectory.
     */
    private String pathForMapWithIdentifier(String identifier) {
        String mapCacheFilename = "";
        mapCacheFilename = mapCacheFilename.concat(cacheStorageDirectory = GoLifeApplication.getContext().getFilesDir().getAbsolutePath())
                .concat("/").concat(identifier).concat("_").concat("map2").concat(".png");
        return mapCacheFilename;
    }

    /**
     * result is always true here. resultMap stays null when the file is missing, and
     * BitmapFactory.decodeFile also gives null when it cannot decode the file. callback must be
     * non-null.
     */
    private void transmitCacheFile(String mapCacheFilename, boolean cached, StaticMapCreatorCallback callback) {
        File cacheFile = new File(mapCacheFilename);

        boolean result = true;

        Bitmap resultMap = null;

        if (cacheFile.exists())
            resultMap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());


        callback.onMapCreatorResult(result, cached, resultMap);
    }

    /**
     * A null bitmap from the fetch returns false without invoking any callback; otherwise the
     * image is written and delivered, and the method returns true.
     */
    private boolean requestMap(final String url) {

        // Carico l'immagine associata all'URL ritornata dalle API Static Maps
        Bitmap staticMap = getBitmapFromURL(url);
        String mapCacheFilename;

        // se ha instaurato la connessione
        if (staticMap != null) {

            mapCacheFilename = pathForMapWithIdentifier(mapIdentifier);
            Timber.d("cacheFilename: %s", mapCacheFilename);

            // Salva l'immagine nella cache
            final byte[] value = convertBitmapToPng(staticMap);
            File cache = new File(mapCacheFilename);
            FileOutputStream fOut;
            try {
                // createNewFile returns false when the file already exists; in that case nothing
                // is written and the existing file is what gets delivered. An IOException is only
                // printed, and delivery still happens.
                if (cache.createNewFile()) {
                    fOut = new FileOutputStream(cache);
                    fOut.write(value);
                    fOut.flush();
                    fOut.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Uses the callback field, which is valid only while createStaticMap holds it for this
            // request.
            transmitCacheFile(mapCacheFilename, true, callback);
            return true;
        }

        // errori
        return false;
    }

    /*
    L'immagine è convertita in un array di byte in formato PNG, una volta richiesta all'URL delle API Google Static Maps.
     */
    private byte[] convertBitmapToPng(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 100 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /*
    Carica l'immagine ritornata dall'URL del Google Static Maps
     */
    private Bitmap getBitmapFromURL(final String url) {

        AsyncCaller process;
        Bitmap output = null;
        try {
            process = new AsyncCaller();
            process.execute(url);
            // get() waits for the result of the task started by execute(url), which makes this
            // method blocking. An interrupted or failed task leaves output null.
            output = process.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return output;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // UTILITY

    /*
    Genera l'URL per le API Static Maps
     */
    private String createUrl() {

        // punti di inizio e fine, per inizializzare i marker
        final LatLng startPoint = points.get(0);
        // The first and last filtered points become the start and end markers; a single point
        // produces both markers at the same spot.
        final LatLng endPoint = points.get(points.size() - 1);

        // marker iniziale
        final String startMarker = "|" + startPoint.latitude + "," + startPoint.longitude;
        //marker finale
        final String endMarker = "|" + endPoint.latitude + "," + endPoint.longitude;


        // percorso poligonale Google Encoded
        final String polyline = "|enc:" + PolyUtil.encode(points);

        // API key read from the google_maps_key string resource and appended as the final query
        // parameter.
        final String key = "&key=" + GoLifeApplication.getContext().getResources().getString(R.string.google_maps_key);

        String url = "";
        // Each markers parameter is followed directly by its "|lat,lng" location, and the path
        // style options come before the encoded polyline, so the order of these concat calls
        // matters.
        url = url.concat(ApiClientBackEnd.getBaseUrl(BASE_URL_KEY, R.string.static_maps_base_url)).concat("maps/api/staticmap?")
                .concat("size=640x360")
                .concat("&scale=1")
                .concat("&mapType=terrain")
                .concat("&markers=icon:http://static.example/assets/map-path-start.png")
                .concat(startMarker)
                .concat("&markers=icon:http://static.example/assets/map-path-end.png")
                .concat(endMarker)
                .concat("&path=color:red")
                .concat("|weight:5")
                .concat("|geodesic:true")
                .concat(polyline)
                .concat(key);

        return url;
    }


    /*
    Cancella l'immagine della mappa per l'allenamento con identificativo mapIdentifier.
     */

    public boolean deleteCacheFile(String mapIdentifier) {
        // Also overwrites the shared mapIdentifier. Returns true only when the file existed and
        // delete succeeded; a missing file, a failed delete or any exception gives false.
        Timber.d("Inizio operazione di cancellazione della static map dalla cache");
        this.mapIdentifier = mapIdentifier;

        String mapCacheFilename = pathForMapWithIdentifier(mapIdentifier);

        try {
            File file = new File(mapCacheFilename);
            if (file.exists()) {
                Timber.d("Static Map presente nella cache (%s)", mapCacheFilename);
                if (file.delete()) {
                    Timber.d("Static Map cancellata (%s)", mapCacheFilename);
                    return true;
                }
            } else {
                Timber.d("Static Map non presente nella cache (%s)", mapCacheFilename);
            }

        } catch (Exception ignored) {

        }
        return false;
    }


}

/*
 * Reads workout tape files, which are gzip-compressed and hold fixed 68-byte rows after a 2-byte
 * header. createReaderForTape opens a file and decompresses it into a temporary .ctape file,
 * unless a static map records an existing decompressed copy for that path. It then computes the
 * row count. getSensorStateAtIndex seeks to a row and decodes it through
 * SensorState.readFromStream into a SensorStateExtended. The list helpers open a new reader for
 * the given file or exercise; the exercise variant looks up the tape name in the database. The
 * last group of methods decodes only the final row.
 */
package utils.track;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import database.DatabaseAdapter;

import it.brilavik.golife.GoLifeApplication;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FilenameUtils;

import timber.log.Timber;

import utils.Measurements.Speed;

/**
 * SensorStateReader
 * <p/>
 * Decodifica del formato 'tape' e definizione dello storage.
 * <p/>
 * Storicizzazione della 'tape' su 'File System' locale, per il recupero successivo di tracce
 * e dati relativi agli allenamenti.
 */


public class SensorStateReader {

    static final String TAG = SensorStateReader.class.getSimpleName();
    /**
     * 68 bytes is the row length produced by SensorState.write; the row count and every seek
     * depend on it matching.
     */
    static final int ROWSIZE = 68;
    /**
     * Maps a compressed tape's absolute path to its decompressed file path. It is static, so every
     * reader in the process shares it, and the shown code never removes entries.
     */
    private static HashMap<String, String> g_gzipToSource = new HashMap<String, String>();
    private File inputFile;
    private File temporaryStorage;
    private RandomAccessFile inputReader;
    private int numberOfRows;
    private int rowSize = ROWSIZE;



    // Accesso al database (DatabaseAdapter)
    private Context context;
    /**
     * Set only inside getTapeFilenameAbsolutePath, which opens and closes it on each call.
     */
    private DatabaseAdapter mDatabaseHelper;



    // Private Constructor
    private SensorStateReader(String inputFilePath) {
        inputFile = new File(inputFilePath);
    }


    /**
     * Registers an already decompressed file for a gzip path so that open skips decompression; a
     * later call for the same gzip replaces the entry. Always returns true.
     */
    public static boolean mapSourceToGzip(String source, String gzip) {
        g_gzipToSource.put(gzip, source);
        return true;
    }

    /**
     * Returns null when the file is missing or unreadable, or when decompression or opening fails.
     */
    public static SensorStateReader createReaderForTape(String filename) {
        SensorStateReader reader = new SensorStateReader(filename);

        if (!reader.open())
            return null;

        return reader;
    }

    private boolean open() {
        if (null == inputFile)
            return false;
        if (!inputFile.exists())
            return false;
        if (!inputFile.canRead())
            return false;

        try {
            if (g_gzipToSource.containsKey(inputFile.getAbsolutePath()))
            {
                // A remembered copy is reused only if it still exists and is a regular file;
                // otherwise the tape is decompressed again below.
                temporaryStorage = new File(g_gzipToSource.get(inputFile.getAbsolutePath()));
                if (!temporaryStorage.exists() || !temporaryStorage.isFile())
                    temporaryStorage = null;
            }

            if (null == temporaryStorage) {
                // The random part gives prefixes such as temp_523; createTempFile still adds its
                // own unique part to the name.
                String tempFileName = String.format("temp_%.0f", Math.random() * 1000);
                temporaryStorage = File.createTempFile(tempFileName, ".ctape");
                Timber.d("Filename: %s", temporaryStorage);

                // The temporary copy is removed only when the process exits, so it stays available
                // to later opens through the map.
                temporaryStorage.deleteOnExit();

                // Decomprime la tape in un file temporaneo
                FileInputStream filetest = new FileInputStream(inputFile);
                FileOutputStream out = new FileOutputStream(temporaryStorage);

                GZIPInputStream gzinputStream = new GZIPInputStream(filetest);

                final int bufLen = 1 << 17;
                byte buf[] = new byte[bufLen];

                // InflaterInputStream.available reports 1 until the end of the data and 0
                // afterwards, so the loop copies the whole stream in chunks of at most 1<<17 =
                // 131072 bytes.
                for (int availableDataLength = gzinputStream.available(); availableDataLength > 0; availableDataLength = gzinputStream.available()) {
                    if (availableDataLength > bufLen)
                        availableDataLength = bufLen;

                    int read = gzinputStream.read(buf, 0, availableDataLength);

                    if (read > 0) {
                        out.write(buf, 0, read);
                    }
                }

                gzinputStream.close();
                filetest.close();
                out.close();

                // Recorded so later opens of the same tape skip decompression.
                g_gzipToSource.put(inputFile.getAbsolutePath(), temporaryStorage.getAbsolutePath());
            }

            inputReader = new RandomAccessFile(temporaryStorage, "r");

            // i primi due byte sono l'intestazione del file
            @SuppressWarnings("unused")
            int firstByte = inputReader.readByte();
            @SuppressWarnings("unused")
            int secondByte = inputReader.readByte();

            long fileSizeInBytes = temporaryStorage.length() - 2;
            // Integer division drops any partial trailing row: a 692-byte file gives (692-2)/68 =
            // 10 rows, and 10 bytes are ignored.
            int itemsInFile = (int) fileSizeInBytes / rowSize;

            numberOfRows = itemsInFile;

            return true;
        } catch (IOException ex) {
            // Any I/O failure during decompression or opening makes createReaderForTape return
            // null.
            return false;
        }
    }

    public SensorStateExtended getSensorStateAtIndex(int index) {
        // Indexes at or above the row count return null. A negative index seeks to a negative
        // offset, which throws IOException, so it also returns null.
        if (index >= numberOfRows)
            return null;

        /* Updating the position of the next read*/

        final SensorStateExtended state = new SensorStateExtended();
        try {
            // Offset is index*68+2, so index 3 starts at byte 206.
            inputReader.seek((index * rowSize) + 2);
            byte[] b = new byte[rowSize];

            inputReader.read(b);
            ByteArrayInputStream bs = new ByteArrayInputStream(b);
            DataInputStream in = new DataInputStream(bs);

            // The callback is synchronous, so state is fully filled by the time it is returned.
            SensorState.readFromStream(in, (segment, timestamp, calories, state1) -> {
                state.copyState(state1);
                state.segment = segment;
                state.timestamp = timestamp;
                state.calories = calories;
            });

        } catch (IOException ex) {
            return null;
        }

        return state;
    }

    public int numberOfItems() {
        return numberOfRows;
    }

    /**
     * Opens a separate reader for filename and ignores this instance's file. Each row is decoded
     * twice, once for latitude and once for longitude. Rows without GPS contribute 0,0 points, and
     * a tape that cannot be opened gives an empty list.
     */
    public ArrayList<LatLng> getArrayListOfPoints(String filename) {
        ArrayList<LatLng> points = new ArrayList<>();
        SensorStateReader reader = SensorStateReader.createReaderForTape(filename);
        if (reader != null) {
            for (int item = 0; item < reader.numberOfItems(); item++) {
                double lat = reader.getSensorStateAtIndex(item).gpsLocation.getLatitude();
                double lon = reader.getSensorStateAtIndex(item).gpsLocation.getLongitude();
                points.add(new LatLng(lat, lon));
            }
        }
        return points;
    }

    /**
     * Same pattern as above, returning every decoded row in order; a tape that cannot be opened
     * gives an empty list.
     */
    public ArrayList<SensorStateExtended> getArrayListOfSensorState(String filename) {

        Timber.d("Tape Filename Absolute Path: %s", filename);

        ArrayList<SensorStateExtended> pointsSensorState = new ArrayList<>();
        SensorStateReader reader = SensorStateReader.createReaderForTape(filename);
        if (reader != null) {
            for (int item = 0; item < reader.numberOfItems(); item++) {
                pointsSensorState.add(reader.getSensorStateAtIndex(item));
            }
        }
        return pointsSensorState;
    }

    /**
     * Resolves the tape path from the exercise's database row, then reads it the same way as the
     * filename overload.
     */
    public ArrayList<SensorStateExtended> getArrayListOfSensorState(int exerciseId) {

        String filename = getTapeFilenameAbsolutePath(exerciseId);

        Timber.d("Tape Filename Absolute Path: %s", filename);

        ArrayList<SensorStateExtended> pointsSensorState = new ArrayList<>();
        SensorStateReader reader = SensorStateReader.createReaderForTape(filename);
        if (reader != null) {
            for (int item = 0; item < reader.numberOfItems(); item++) {
                pointsSensorState.add(reader.getSensorStateAtIndex(item));
            }
        }
        return pointsSensorState;
    }

    private String getTapeFilenameAbsolutePath(int exerciseId) {
        // Preparo l'accesso al database
        context = GoLifeApplication.getContext();
        // A new DatabaseAdapter is created on each call, then opened and closed within this
        // method.
        mDatabaseHelper = new DatabaseAdapter(context);

        Cursor cursor;

        // Accedo al database
        mDatabaseHelper.open();

        cursor = mDatabaseHelper.getExercise(exerciseId);

        String tapeFilename = "";

        if (cursor != null) {

            //absolute filepath
            if (cursor.moveToFirst()) {

                // Appends .z unless the stored name already has the z extension, so run42 becomes
                // run42.z. The name is then resolved under the app's external files directory.
                // With no matching row, an empty path is returned.
                tapeFilename = cursor.getString(cursor.getColumnIndex("tape"));
                if (!FilenameUtils.isExtension(tapeFilename, "z")) {
                    tapeFilename = tapeFilename + ".z";
                }

                tapeFilename = new File(context.getExternalFilesDir(null), tapeFilename).getAbsolutePath();
            }
            cursor.close();
        }

        // Chiudo l'accesso al database
        mDatabaseHelper.close();

        return tapeFilename;
    }


    /* ********************************************************************************************* */
    /*    TAPE: Metodi aggiuntivi                                                                    */
    /* ********************************************************************************************* */

    public Speed getSpeedMin(){
        Speed speed;
        // Only the last row is decoded. A tape row does not carry speeds, so the returned value is
        // the constructor default of a fresh state. With zero rows the index is -1, the seek
        // fails, and the result is null.
        SensorStateExtended last = getSensorStateAtIndex(numberOfRows - 1);
        speed = last != null ? last.gpsSpeedMin : null;
        return speed;
    }
    public Speed getSpeedMax(){
        Speed speed;
        SensorStateExtended last = getSensorStateAtIndex(numberOfRows - 1);
        speed = last != null ? last.gpsSpeedMax : null;
        return speed;
    }

    // GPS
    public boolean isGpsAvailable(){
        // These availability methods report the flag from the last row only, and return false when
        // there are no rows or that row cannot be read.
        SensorStateExtended last = getSensorStateAtIndex(numberOfRows - 1);
        return last != null && last.gpsAvailable;
    }
    // Battito cardiaco
    public boolean isHeartRateAvailable(){
        SensorStateExtended last = getSensorStateAtIndex(numberOfRows - 1);
        return last != null && last.heartRateAvailable;
    }
    // skipping rope
    public boolean isSkipropeAvailable(){
        SensorStateExtended last = getSensorStateAtIndex(numberOfRows - 1);
        return last != null && last.skipropeAvailable;
    }
    // cadenza
    public boolean isBikeAvailable(){
        SensorStateExtended last = getSensorStateAtIndex(numberOfRows - 1);
        return last != null && last.bikeAvailable;
    }


}

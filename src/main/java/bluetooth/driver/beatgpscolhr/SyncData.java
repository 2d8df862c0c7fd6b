/*
 * Collects the data read from a band during a sync and files it on disk. Callers register sequence
 * tables by type on a Builder, fill its time-keyed history maps and call build() to get an
 * immutable SyncData snapshot. The Builder also keeps per-day folders: sleep packets are appended
 * as text lines, ECG payloads are written as gzip files, and sleep files are handed to the native
 * sleep calculator. The sleep results are saved through the database adapter.
 */
package bluetooth.driver.beatgpscolhr;

import android.os.Environment;

import com.iwown.app.nativeinvoke.NativeInvoker;
import com.iwown.app.nativeinvoke.SA_SleepBufInfo;
import com.iwown.app.nativeinvoke.SA_SleepDataInfo;

import database.DatabaseAdapter;

import it.brilavik.golife.GoLifeApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

/**
 * Read-only snapshot of one sync; each history is keyed by timestamp and may be null when the
 * builder passed null.
 */
public class SyncData {

    public final Map<LocalDateTime, PedometerSyncData> pedometerHistory;
    public final Map<LocalDateTime, HeartRateSyncData> heartRateHistory;
    public final Map<LocalDateTime, WorkoutSyncData> workoutHistory;
    public final Map<LocalDateTime, FatigueSyncData> fatigueHistory;
    public final Map<LocalDateTime, GPSSyncData> gpsHistory;
    public final Map<LocalDateTime, ECGSyncData> ecgHistory;

    /**
     * Lists the histories through each map's own toString, so output size grows with the number of
     * entries.
     */
    @Override
    public String toString() {
        return "{" +
                "\n\tpedometer history:" + this.pedometerHistory +
                "\n\theart rate history:" + this.heartRateHistory +
                "\n\tworkout history:" + this.workoutHistory +
                "\n\tfatigue history:" + this.fatigueHistory +
                "\n\tgps history:" + this.gpsHistory +
                "\n}";
    }

    /**
     * Each map is wrapped with Collections.unmodifiableMap, which is a view and not a copy, so
     * later changes a Builder makes to its TreeMaps still show through this snapshot.
     */
    private SyncData(Map<LocalDateTime, PedometerSyncData> pedometerHistory,
                     Map<LocalDateTime, HeartRateSyncData> heartRateHistory,
                     Map<LocalDateTime, WorkoutSyncData> workoutHistory,
                     Map<LocalDateTime, FatigueSyncData> fatigueHistory,
                     Map<LocalDateTime, GPSSyncData> GPSHistory,
                     Map<LocalDateTime, ECGSyncData> ECGHistory) {
        this.pedometerHistory = pedometerHistory != null ? Collections.unmodifiableMap(pedometerHistory) : null;
        this.heartRateHistory = heartRateHistory != null ? Collections.unmodifiableMap(heartRateHistory) : null;
        this.workoutHistory = workoutHistory != null ? Collections.unmodifiableMap(workoutHistory) : null;
        this.fatigueHistory = fatigueHistory != null ? Collections.unmodifiableMap(fatigueHistory) : null;
        this.gpsHistory = GPSHistory != null ? Collections.unmodifiableMap(GPSHistory) : null;
        this.ecgHistory = ECGHistory != null ? Collections.unmodifiableMap(ECGHistory) : null;
        Timber.d(this.toString());
    }

    /**
     * Accumulates tables and histories; every adder returns this so calls can be chained before
     * build().
     */
    public static class Builder {

        /**
         * Day folders and sleep file names use this pattern, so one calendar day maps to one
         * folder name.
         */
        private static final String dateFormat = "yyyyMMdd";
        /**
         * These paths are computed once when the class loads; the ECG path needs the application
         * context and its external files directory to be available by then.
         */
        public static final String golifeSleepDataFolder = Environment.getExternalStorageDirectory() + "/GoLife";
        public static final String sleepSyncFolderName = golifeSleepDataFolder + "/Sync";
        public static final String golifeECGDataFolder = GoLifeApplication.getContext().getExternalFilesDir(null).getAbsolutePath() + "/ECG";
        public static final String ecgSyncFolderName = golifeECGDataFolder + "/Sync";


        /**
         * Uses mkdir rather than mkdirs, so the parent folder must be made before its Sync child;
         * the results of mkdir are ignored.
         */
        private static File createSyncDirectory(boolean isSleepData) {
            File file;
            if (isSleepData)
                file = new File(golifeSleepDataFolder);
            else
                file = new File(golifeECGDataFolder);

            // Creates the base folder first, because the Sync folder cannot be made without it.
            if (!file.exists()) {
                file.mkdir();
            }

            File sync;
            if (isSleepData)
                sync = new File(sleepSyncFolderName);
            else
                sync = new File(ecgSyncFolderName);

            if (!sync.exists()) {
                sync.mkdir();
            }

            return sync;
        }

        /**
         * Returns the yyyyMMdd subfolder of the chosen Sync folder and creates it if needed, or
         * null when it still does not exist after mkdir.
         */
        private static File getDateDirectory(LocalDate date, boolean isSleepData) {
            File syncDirectory = createSyncDirectory(isSleepData);
            String fileName = date.toString(dateFormat);
            File directory = new File(syncDirectory, fileName);
            if (!directory.exists()) {
                directory.mkdir();
            }

            // Checked again because mkdir can fail silently; callers use null to skip writing.
            if (!directory.exists()) {
                return null;
            }

            return directory;
        }

        /**
         * Sorting puts the newest health table last, because all of these tables share the HEALTH
         * type and compareTo then orders by date; with no tables, nothing is purged.
         */
        public void purgeSleepDataFiles() {
            if (!healthSyncDataTables.isEmpty()) {
                Collections.sort(healthSyncDataTables);
                LocalDateTime date = healthSyncDataTables.get(healthSyncDataTables.size() - 1).getDate();

                purgeOldDayFoldersBeforeDate(date);
            }
        }

        /**
         * Keeps only day folders whose names start with the given day or either of the two days
         * before it. Every other folder in the sleep Sync folder is emptied and then removed.
         */
        private void purgeOldDayFoldersBeforeDate(LocalDateTime date) {
            LocalDateTime yesterday = date.minusDays(1);
            LocalDateTime twoDaysAgo = date.minusDays(2);
            String dateFileName = date.toString(dateFormat);
            String yesterdayFileName = yesterday.toString(dateFormat);
            String twoDaysAgoFileName = twoDaysAgo.toString(dateFormat);

            File syncDirectory = createSyncDirectory(true);

            for (File dayDirectory : syncDirectory.listFiles()) {
                if (!dayDirectory.getName().startsWith(dateFileName) &&
                        !dayDirectory.getName().startsWith(yesterdayFileName) &&
                        !dayDirectory.getName().startsWith(twoDaysAgoFileName)) {
                    // The files are deleted first, because File.delete does not remove a folder
                    // that still has contents.
                    for (File file : dayDirectory.listFiles()) {
                        file.delete();
                    }
                    dayDirectory.delete();
                }
            }
        }

        /**
         * Finds or creates the per-day file. For sleep data the name is built from the last
         * dash-separated part of the identifier. For example, identifier "x-42" on day D becomes
         * "uid-D42-date-D-source-x-42", where D is the yyyyMMdd string. ECG files use the
         * identifier as their name.
         */
        private static File createSyncFileForDateAndDeviceIdentifier(LocalDate date, String deviceIdentifier, boolean isSleepData) {
            File dateDirectory = getDateDirectory(date, isSleepData);
            if (dateDirectory == null)
                return null;

            File file;
            if (isSleepData) {
                String fileName = date.toString(dateFormat);
                String deviceIdentifierString = deviceIdentifier;
                String[] split = deviceIdentifierString.split("-");
                String deviceDayIdentifier = fileName + split[split.length - 1];
                deviceIdentifierString = "uid-" + deviceDayIdentifier;
                deviceIdentifierString += "-date-" + fileName;
                deviceIdentifierString += "-source-" + deviceIdentifier;
                file = new File(dateDirectory, deviceIdentifierString);
            } else {
                file = new File(dateDirectory, deviceIdentifier);
            }

            // If createNewFile throws, the error is only printed and the File is still returned,
            // so callers get a path that may not exist.
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file;

        }

        /**
         * Returns the name of the file written, or an empty string when the day folder could not
         * be made or the write failed.
         */
        public String writeToSyncFileWithDateForDeviceId(LocalDate date, String deviceId, String dataToWrite, boolean isSleepData) {
            File syncFile = createSyncFileForDateAndDeviceIdentifier(date, deviceId, isSleepData);
            if (syncFile != null) {
                return writeSyncDataPacketToFileWithDate(syncFile, dataToWrite, isSleepData);
            } else {
                return "";
            }
        }

        /**
         * Resolves the name through getFileFromName in the ECG tree and decompresses the whole
         * file into memory. Any IOException, including the FileNotFoundException when no file
         * matches, yields an empty array.
         */
        private static byte[] readCompressedFile(String fileName) {
            byte[] ret = new byte[0];
            try (FileInputStream fis = new FileInputStream(Builder.getFileFromName(fileName, false))) {
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    try (GZIPInputStream gis = new GZIPInputStream(fis)) {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // Copies the data in 1024-byte chunks until read returns -1 at the end of
                        // the stream.
                        while ((len = gis.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        ret = baos.toByteArray();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Overwrites the file (append is false) with a gzip of the string's bytes in the platform
         * default charset.
         */
        private static void writeCompressedFile(File file, String dataToWrite) {
            try (FileOutputStream fos = new FileOutputStream(file, false)) {
                // Closing the gzip stream before the file stream writes the gzip trailer; without
                // it the file could not be decompressed.
                try (GZIPOutputStream gzipOS = new GZIPOutputStream(fos)) {
                    gzipOS.write(dataToWrite.getBytes());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        /**
         * Sleep packets are appended as one line each, so a day's file grows across syncs. ECG
         * data replaces the file's content on each call.
         */
        private String writeSyncDataPacketToFileWithDate(File file, String dataToWrite, boolean isSleepData) {
            try {
                if (isSleepData) {
                    FileWriter mFileWriter = new FileWriter(file, true);
                    mFileWriter.write(dataToWrite);
                    mFileWriter.write("\n");
                    mFileWriter.close();
                } else {
                    writeCompressedFile(file, dataToWrite);
                }
                return file.getName();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return "";
        }

        /**
         * Tables registered per type by addSyncDataTablesOfType; these lists are public and are
         * changed in place.
         */
        public ArrayList<SyncDataTable> healthSyncDataTables = new ArrayList<>();
        public ArrayList<SyncDataTable> ecgSyncDataTables = new ArrayList<>();
        public ArrayList<SyncDataTable> gpsSyncDataTables = new ArrayList<>();


        /**
         * An empty list adds nothing and still returns this.
         */
        public Builder addSyncDataTablesOfType(ArrayList<SyncDataTable> tables, SyncDataTable.TYPE type) {
            switch (type) {
                case HEALTH:
                    addHealthSyncDataTables(tables);
                    break;
                case GPS:
                    addGpsSyncDataTables(tables);
                    break;
                case ECG:
                    addECGSyncDataTables(tables);
                    break;
            }

            return this;
        }

        /**
         * Total number of tables over all three types.
         */
        public int getAllSyncDataTablesCounter() {
            return ecgSyncDataTables.size() + healthSyncDataTables.size() + gpsSyncDataTables.size();
        }

        /**
         * The final throw is reached only if a TYPE constant has no case here.
         */
        public Iterator<SyncDataTable> getIteratorForTableOfType(SyncDataTable.TYPE type) {
            switch (type) {
                case HEALTH:
                    return healthSyncDataTables.iterator();
                case GPS:
                    return gpsSyncDataTables.iterator();
                case ECG:
                    return ecgSyncDataTables.iterator();
            }
            throw new IllegalArgumentException("invalid type of table specified: " + type);
        }

        /**
         * Sorts this builder's own health list in place by date.
         */
        private Builder sortHealthSyncDataTables(ArrayList<SyncDataTable> healthSyncDataTables) {
            Collections.sort(this.healthSyncDataTables);
            return this;
        }

        private ArrayList<SyncDataTable> getHealthSyncDataTables() {
            return healthSyncDataTables;
        }

        private Builder addHealthSyncDataTables(ArrayList<SyncDataTable> tables) {
            healthSyncDataTables.addAll(tables);
            return this;
        }

        private Builder addECGSyncDataTables(ArrayList<SyncDataTable> tables) {
            ecgSyncDataTables.addAll(tables);
            return this;
        }

        private ArrayList<SyncDataTable> getECGSyncDataTables() {
            return ecgSyncDataTables;
        }


        /**
         * Sorts this builder's own GPS list in place by date.
         */
        public Builder sortGpsSyncDataTables(ArrayList<SyncDataTable> gpsSyncDataTables) {
            Collections.sort(this.gpsSyncDataTables);
            return this;
        }

        private ArrayList<SyncDataTable> getGpsSyncDataTables() {
            return gpsSyncDataTables;
        }

        private Builder addGpsSyncDataTables(ArrayList<SyncDataTable> tables) {
            gpsSyncDataTables.addAll(tables);
            return this;
        }


        /**
         * Each TreeMap keeps entries in time order; putting an existing timestamp replaces the
         * earlier entry.
         */
        public TreeMap<LocalDateTime, PedometerSyncData> pedometerHistory = new TreeMap<>();

        public TreeMap<LocalDateTime, PedometerSyncData> getPedometerHistory() {
            return this.pedometerHistory;
        }

        public Builder resetPedometerHistory() {
            this.pedometerHistory.clear();
            return this;
        }

        public Builder addToPedometerHistory(LocalDateTime date, PedometerSyncData entry) {
            pedometerHistory.put(date, entry);
            return this;
        }


        public TreeMap<LocalDateTime, HeartRateSyncData> heartRateHistory = new TreeMap<>();

        public TreeMap<LocalDateTime, HeartRateSyncData> getHeartRateHistory() {
            return this.heartRateHistory;
        }

        public Builder addToHeartRateHistory(LocalDateTime date, HeartRateSyncData entry) {
            heartRateHistory.put(date, entry);
            return this;
        }

        public Builder resetHeartRateHistory() {
            this.heartRateHistory.clear();
            return this;
        }

        public Builder resetECGHistory() {
            this.ecgHistory.clear();
            return this;
        }


        public TreeMap<LocalDateTime, WorkoutSyncData> workoutHistory = new TreeMap<>();

        public TreeMap<LocalDateTime, WorkoutSyncData> getWorkoutHistory() {
            return this.workoutHistory;
        }

        public Builder addToWorkoutHistory(LocalDateTime date, WorkoutSyncData entry) {
            workoutHistory.put(date, entry);
            return this;
        }


        public TreeMap<LocalDateTime, FatigueSyncData> fatigueHistory = new TreeMap<>();

        public TreeMap<LocalDateTime, FatigueSyncData> getFatigueHistory() {
            return this.fatigueHistory;
        }

        /**
         * Replaces the map object itself, so build() snapshots whatever map was set last.
         */
        public Builder setFatigueHistory(TreeMap<LocalDateTime, FatigueSyncData> fatigueHistory) {
            this.fatigueHistory = fatigueHistory;
            return this;
        }

        public Builder addToFatigueHistory(LocalDateTime date, FatigueSyncData entry) {
            fatigueHistory.put(date, entry);
            return this;
        }


        public TreeMap<LocalDateTime, GPSSyncData> gpsHistory = new TreeMap<>();

        public TreeMap<LocalDateTime, GPSSyncData> getGpsHistory() {
            return this.gpsHistory;
        }

        public Builder addToGpsHistory(LocalDateTime date, GPSSyncData entry) {
            gpsHistory.put(date, entry);
            return this;
        }


        public TreeMap<LocalDateTime, ECGSyncData> ecgHistory = new TreeMap<>();

        public TreeMap<LocalDateTime, ECGSyncData> getECGHistory() {
            return this.ecgHistory;
        }

        public Builder addToECGHistory(LocalDateTime date, ECGSyncData entry) {
            ecgHistory.put(date, entry);
            return this;
        }


        /**
         * Passes the builder's live maps; a later reset or add on this builder changes the
         * returned SyncData's views too.
         */
        public SyncData build() {
            return new SyncData(this.getPedometerHistory(),
                    this.getHeartRateHistory(),
                    this.getWorkoutHistory(),
                    this.getFatigueHistory(),
                    this.getGpsHistory(),
                    this.getECGHistory());
        }

        /**
         * Expects names with a yyyyMMddHHmmss stamp after the first underscore, such as
         * "a_<stamp>"; only the date part of that stamp picks the day folder. Looking up the
         * folder creates it if absent. A folder with no exactly matching file raises
         * FileNotFoundException.
         */
        public static File getFileFromName(String fileNamePart, boolean isSleepData) throws FileNotFoundException {
            String[] split = fileNamePart.split("_");
            DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMddHHmmss");
            LocalDate date = LocalDate.parse(split[1], dtf);

            File dateDirectory = getDateDirectory(date, isSleepData);
            File file = null;
            File[] fileArray = dateDirectory.listFiles();
            for (File f : fileArray) {
                if (f.getName().equals(fileNamePart))
                    file = f;
            }

            if (file == null)
                throw new FileNotFoundException();
            return file;
        }

        /**
         * Decodes the bytes with the default charset; a missing or unreadable file gives an
         * ECGSyncData built from an empty string.
         */
        public static ECGSyncData getECGDataFromFileName(String name) {

            byte[] fileContent = readCompressedFile(name);
            String ecgString = new String(fileContent);

            return new ECGSyncData(ecgString);
        }

        /**
         * Finds or creates the day's sleep file, then asks the native calculator to analyse the
         * Sync folder for that day. Only when the status is 1 are the results turned into a sleep
         * summary and stored. Every exception is printed and swallowed, so the caller gets no
         * signal of failure.
         */
        public void elaborateSleepData(LocalDateTime date, String fileName) {

            try {

                SA_SleepBufInfo outSleepInfo = new SA_SleepBufInfo();
                File temp = createSyncFileForDateAndDeviceIdentifier(date.toLocalDate(), fileName, true);
                if (temp == null)
                    return;
                String fileDate = date.toString(dateFormat);
                String[] split = fileName.split("-");
                // The identifier is the yyyyMMdd string followed by the last dash-separated part
                // of fileName. For example, "x-42" on day D gives D42 as a number; a part that is
                // not numeric throws and ends the method.
                Long deviceDayIdentifier = Long.valueOf(fileDate + split[split.length - 1]);
                if (temp.exists()) {
                    outSleepInfo.datastatus = new NativeInvoker().calculateSleep(sleepSyncFolderName, deviceDayIdentifier.longValue(), fileDate, fileName, 1, outSleepInfo);
                    if (outSleepInfo.datastatus == 1) {
                        int deepsleepduration = 0, lightsleepduration = 0;

                        // The native times store the year as an offset, so 2000 is added to
                        // rebuild a full year.
                        LocalDateTime from = new LocalDateTime(outSleepInfo.inSleepTime.year + 2000, outSleepInfo.inSleepTime.month, outSleepInfo.inSleepTime.day, outSleepInfo.inSleepTime.hour, outSleepInfo.inSleepTime.minute);
                        LocalDateTime to = new LocalDateTime(outSleepInfo.outSleepTime.year + 2000, outSleepInfo.outSleepTime.month, outSleepInfo.outSleepTime.day, outSleepInfo.outSleepTime.hour, outSleepInfo.outSleepTime.minute);
                        // The time between falling asleep and waking, in whole minutes, is saved
                        // as the total time in bed.
                        Minutes tibTemp = Minutes.minutesBetween(from, to);

                        ArrayList<SleepSyncDataEntry> sleepSyncDataEntries = new ArrayList<>();
                        for (SA_SleepDataInfo ssdi : outSleepInfo.sleepdata) {
                            LocalDateTime start = new LocalDateTime(ssdi.startTime.year + 2000, ssdi.startTime.month, ssdi.startTime.day, ssdi.startTime.hour, ssdi.startTime.minute);
                            LocalDateTime stop = new LocalDateTime(ssdi.stopTime.year + 2000, ssdi.stopTime.month, ssdi.stopTime.day, ssdi.stopTime.hour, ssdi.stopTime.minute);
                            Minutes sleepDetailsDurationTemp = Minutes.minutesBetween(start, stop);

                            int type;
                            // Mode 3 counts toward deep minutes and is stored as type 3, mode 4
                            // counts toward light minutes as type 2, and any other mode becomes
                            // type 1 without adding to either total.
                            if (ssdi.sleepMode == 3) {
                                deepsleepduration += sleepDetailsDurationTemp.getMinutes();
                                type = 3;
                            } else if (ssdi.sleepMode == 4) {
                                lightsleepduration += sleepDetailsDurationTemp.getMinutes();
                                type = 2;
                            } else {
                                type = 1;
                            }
                            SleepSyncDataEntry entry = new SleepSyncDataEntry(start, type, sleepDetailsDurationTemp.getMinutes());
                            sleepSyncDataEntries.add(entry);
                        }


                        // A new adapter is opened and closed for each stored result; an exception
                        // between open and close skips the close.
                        DatabaseAdapter dba = new DatabaseAdapter(GoLifeApplication.getContext());
                        dba.open();
                        dba.updateSleepMonitorStatsRunMate(date.toDate(), from.toDate(), to.toDate(), tibTemp.getMinutes(), deepsleepduration, lightsleepduration, sleepSyncDataEntries);
                        dba.close();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Tracks, per day, whether sleep data was seen; a day never set counts as no sleep.
         */
        private HashMap<LocalDate, Boolean> hasSleep = new HashMap<>();


        public void setHasSleep(LocalDate yesterday, boolean sleep) {
            hasSleep.put(yesterday, sleep);
        }

        /**
         * A missing key or a false value both return false, so a null is never unboxed.
         */
        public Boolean hasSleepForDate(LocalDate localDate) {
            boolean hasSleep;
            if (this.hasSleep.containsKey(localDate) && this.hasSleep.get(localDate)) {
                hasSleep = true;
            } else {
                hasSleep = false;
            }
            return hasSleep;
        }
    }
}

package bluetooth.grafici.charts;

import android.content.Context;

import database.DayData;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.menu.UserProfile;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDateTime;

/**
 * Turns a night into a time-ordered list of items. Each item is a kept heart-rate reading, or a
 * 15-minute step when there are none, tagged with the status of the sleep segment containing it.
 * The list is then padded with awake items up to the goal time.
 */
public class SleepChartViewData
{
    /**
     * Stays true unless the sleep ends before the goal time.
     */
    private boolean       hasReachedGoal = true;
    private int           awakeMinutes;
    private int           goalPlusAwakeMinutes;
    private int           sleepMinutesWithAwake;
    private boolean       hasHrData;
    private ArrayList<SleepDataItem> sleepDataItems = new ArrayList<>();

    public class SleepDataItem
    {
        private final int  bpm;
        private final int  status;
        private final long hrEpochTime; //HEART RATE EPOCH TIME IN MILLISECONDS

        SleepDataItem(int bpm, int status, long hrEpochTime)
        {
            this.bpm          = bpm;
            this.status       = status;
            this.hrEpochTime  = hrEpochTime;
        }

        public int getBpm()
        {
            return bpm;
        }

        public int getStatus()
        {
            return status;
        }

        public long getHrEpochTime()
        {
            return hrEpochTime;
        }
    }

    /**
     * All work happens here. Filler entries are inserted at the front of hrDataArray, so the
     * caller's list is changed and must be modifiable. sleepDataArray must not be empty whenever a
     * reading or step is processed.
     */
    public SleepChartViewData(LocalDateTime sleepStartDateTime, LocalDateTime sleepEndDateTime, List<HashMap<String, String>> hrDataArray, List<DayData.SleepData> sleepDataArray) {
        this.populateSleepDataItems(sleepStartDateTime, sleepEndDateTime, hrDataArray, sleepDataArray);
    }

    public ArrayList<SleepDataItem> getSleepDataItems()
    {
        return sleepDataItems;
    }

    public boolean hasHrData() {
        return hasHrData;
    }

    /**
     * The whole span from sleep start to end, awake minutes included.
     */
    public int getSleepMinutes()
    {
        return this.sleepMinutesWithAwake;
    }

    /**
     * I minuti in cui la persona è stata sveglia nel lasso di tempo in cui ha dormito
     */
    public int getAwakeMinutes()
    {
        return awakeMinutes;
    }

    /**
     * I minuti dell'obiettivo più i minuti di sveglia
     */
    public int getGoalPlusAwakeMinutes()
    {
        return this.goalPlusAwakeMinutes;
    }

    public boolean hasReachedGoal()
    {
        return hasReachedGoal;
    }

    /**
     * @param sleepStartDateTime     Inizio del sonno
     * @param sleepEndDateTime       Fine del sonno
     * @param hrDataArray            I dati relativi al numero di battiti al minuto
     * @param sleepDataArray         I segmenti di sonno con durata e stato
     */
    private void populateSleepDataItems(LocalDateTime sleepStartDateTime, LocalDateTime sleepEndDateTime, List<HashMap<String, String>> hrDataArray, List<DayData.SleepData> sleepDataArray)
    {
        // No time zone is set, so strings are read in the default zone, as LocalDateTime.toDate()
        // does below.
        DateFormat df             = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

        this.awakeMinutes = this.calculateAwakeMinutes(sleepDataArray);

        long sleepStartMillis = sleepStartDateTime.toDate().getTime();
        long sleepEndMillis   = sleepEndDateTime.toDate().getTime();

        /*
         * Obiettivo di sonno più i minuti di sveglia.
         */
        Context context      = GoLifeApplication.getContext();
        UserProfile profile  = new UserProfile();
        this.goalPlusAwakeMinutes = profile.getSleepGoalHours(context) * 60 + profile.getSleepGoalMinutes(context) + this.awakeMinutes;

        // 15 minutes in milliseconds, the grid and padding step.
        long intervalDuration = 900000;
        // 0 means no reading seen yet. Afterwards it holds the last time, which is where padding
        // continues.
        long currentIndexTime = 0;

        try {
            // E.g. 480 goal minutes plus 30 awake gives 510 minutes, or 30,600,000 ms after sleep
            // start.
            long millis             = sleepStartMillis + this.goalPlusAwakeMinutes * 60 * 1000;
            // Items may run up to the later of the actual end and the goal time.
            long goalMillis         = Math.max(sleepEndMillis, millis);
            long sleepDuration      = sleepEndMillis - sleepStartMillis;
            long sleepMinutes       = sleepDuration / 1000 / 60;
            this.sleepMinutesWithAwake = (int) sleepMinutes;
            if (hrDataArray.size() > 0) {
                this.hasHrData = true;
                // Entry 0 is treated as the earliest reading; filler is built backwards from it.
                String lastItem  = hrDataArray.get(0).get("date");
                Date dateTime    = df.parse(lastItem);

                //Riempio I buchi di ora
                long actualIndexTime = dateTime.getTime();
                boolean isFirstInterval = true;
                int intervalsMinutesRecord = 0;
                // E.g. a first reading 50 minutes after start adds filler at 35, 20 and 5 minutes.
                // Inserting each at index 0 keeps ascending order.
                while (actualIndexTime - sleepStartMillis > intervalDuration) {
                    actualIndexTime = actualIndexTime - intervalDuration;
                    HashMap<String, String> singleItem = new HashMap<>();
                    // Only the key's presence is checked. A filler date is raw epoch millis, not a
                    // formatted string.
                    singleItem.put("fake", null);
                    singleItem.put("date", String.valueOf(actualIndexTime));
                    /*
                     * -1 segna un record fittizio senza battito cardiaco
                     */
                    singleItem.put("bpm", String.valueOf(-1));
                    hrDataArray.add(0, singleItem);
                }

                /*
                 * aggiungo i dati del battito cardiaco creando dei DataItem
                 */

                for (HashMap<String, String> singleItem : hrDataArray) {
                    int currentHeartRateBPM;
                    long currentHeartTimeEpoch;
                    if (singleItem.containsKey("fake")) {
                        currentHeartTimeEpoch =  Long.valueOf(singleItem.get("date"));
                    } else {
                        currentHeartTimeEpoch = df.parse(singleItem.get("date")).getTime();
                    }
                    // A reading exactly at sleep start is excluded. Readings past the end still
                    // reset the counter below.
                    if (currentHeartTimeEpoch > sleepStartMillis && currentHeartTimeEpoch < goalMillis) {
                        DayData.SleepData latestSleepData = sleepDataArray.get(0);
                        long dataIntervalBoundaryStartTime  = sleepStartMillis; //Tempo iniziale di inizio sonno
                        // Segments are laid back to back from sleep start using their durations in
                        // minutes.
                        long dataIntervalBoundaryEndTime    = dataIntervalBoundaryStartTime + latestSleepData.getDuration() * 60 * 1000L; //Tempo finale di inizio sonno;

                        if (currentIndexTime != 0) {
                            // Gaps between consecutive readings accumulate in milliseconds, e.g.
                            // readings 5 minutes apart keep every second one.
                            intervalsMinutesRecord += currentHeartTimeEpoch - currentIndexTime;
                        }

                        /*
                         * Il primo rilevamento valido viene sempre aggiunto,
                         * i successivi solo quando il tempo accumulato raggiunge i 10 minuti.
                         */
                        intervalsMinutesRecord += latestSleepData.getDuration();
                        if (isFirstInterval || intervalsMinutesRecord >= 10 * 60 * 1000) {
                            boolean isItemHours = false;
                            // Each kept reading walks the segments from the first. If none
                            // contains it, the last segment's status is used.
                            if (currentHeartTimeEpoch >= dataIntervalBoundaryStartTime && currentHeartTimeEpoch < dataIntervalBoundaryEndTime) {
                                isItemHours = true;
                            }
                            int sleepDataArrayIndex = 0;
                            while (!isItemHours && sleepDataArrayIndex < sleepDataArray.size() - 1) {
                                sleepDataArrayIndex++;
                                latestSleepData = sleepDataArray.get(sleepDataArrayIndex);
                                /*
                                 * dataIntervalBoundaryStartTime è il tempo di fine del boundary attuale.
                                 * Finito un intervallo si passa al successivo.
                                 */
                                dataIntervalBoundaryStartTime = dataIntervalBoundaryEndTime;
                                dataIntervalBoundaryEndTime   = dataIntervalBoundaryEndTime + latestSleepData.getDuration() * 60 * 1000;
                                if (currentHeartTimeEpoch >= dataIntervalBoundaryStartTime &&  currentHeartTimeEpoch < dataIntervalBoundaryEndTime) {
                                    isItemHours = true;
                                }
                            }
                            int actualItemStatus;
                            actualItemStatus = latestSleepData.getStatus();

                            // A non-numeric bpm throws NumberFormatException, which the catch
                            // below does not handle.
                            currentHeartRateBPM = Integer.valueOf(singleItem.get("bpm"));

                            /*
                             * Aggiungo il battito cardiaco per ogni data e lo stato in cui versa la persona.
                             */
                            if (
                                        currentHeartTimeEpoch >= sleepStartMillis
                                    &&  currentHeartTimeEpoch < sleepEndMillis
                            ) {
                                this.sleepDataItems.add(new SleepDataItem(
                                    currentHeartRateBPM,
                                    actualItemStatus,
                                    currentHeartTimeEpoch
                                ));
                            }
                            intervalsMinutesRecord = 0;
                            isFirstInterval = false;
                        }
                    }
                    currentIndexTime = currentHeartTimeEpoch;
                }
            } else {
                /*
                 * Se non esistono dati del battito cardiaco proseguo
                 * La creazione dei boundaries in intervalli di 15 minuti.
                 */
                long sleepDurationMillis    = sleepEndMillis - sleepStartMillis;
                // E.g. 470 minutes give 31 steps. A remainder under 15 minutes is dropped.
                int itemsNumber             = (int) ((sleepDurationMillis / 1000 / 60) / 15); // quanti intervalli da 15 minuti ci sono nel tempo dormito
                for (int currentIndexParsing = 0; currentIndexParsing < itemsNumber; currentIndexParsing++) {
                    currentIndexTime                = sleepStartMillis + (intervalDuration * currentIndexParsing);
                    DayData.SleepData latestSleepData = sleepDataArray.get(0);
                    long dataIntervalBoundaryStartTime  = sleepStartMillis; //Tempo iniziale di inizio sonno
                    long dataIntervalBoundaryEndTime    = dataIntervalBoundaryStartTime + latestSleepData.getDuration() * 60 * 1000L; //Tempo finale di inizio sonno;
                    boolean isItemHours = false;
                    if ((currentIndexTime >= dataIntervalBoundaryStartTime) && (currentIndexTime < dataIntervalBoundaryEndTime)) {
                        isItemHours = true;
                    }
                    int sleepDataArrayIndex = 0;
                    while (!isItemHours && sleepDataArrayIndex < sleepDataArray.size() - 1) {
                        sleepDataArrayIndex++;
                        latestSleepData = sleepDataArray.get(sleepDataArrayIndex);
                        /*
                         * dataIntervalBoundaryStartTime è il tempo di fine del boundary attuale.
                         * Finito un intervallo si passa al successivo.
                         */
                        dataIntervalBoundaryStartTime = dataIntervalBoundaryEndTime;
                        dataIntervalBoundaryEndTime   = dataIntervalBoundaryEndTime + latestSleepData.getDuration() * 60 * 1000;
                        if ((currentIndexTime >= dataIntervalBoundaryStartTime) && (currentIndexTime < dataIntervalBoundaryEndTime)) {
                            isItemHours = true;
                        }
                    }
                    int actualItemStatus = latestSleepData.getStatus();
                    /*
                     * Si aggiungono anche gli intervalli che precedono il raggiungimento dell'obiettivo.
                     */
                    if (
                                (currentIndexTime >= sleepStartMillis && currentIndexTime < sleepEndMillis)
                            || (currentIndexTime < millis)
                    ) {
                        /*
                         * Se non esiste un battito cardiaco posso
                         * mostrare che l'utente stava dormendo dato che non abbiamo record ora ma abbiamo comunque
                         * un dato di quando sostiene di aver dormito.
                         */
                        this.sleepDataItems.add(new SleepDataItem(
                            0,
                            actualItemStatus,
                            currentIndexTime
                        ));
                    }
                }
            }

            // Pads awake items (status 1, bpm 0) every 15 minutes. E.g. the last item at 405
            // minutes with a goal at 510 adds 420, 435 … 510. The last item can land up to 15
            // minutes past the goal.
            if (sleepEndMillis < goalMillis) {
                this.hasReachedGoal = false;

                while (currentIndexTime < goalMillis) {
                    currentIndexTime += intervalDuration;
                    this.sleepDataItems.add(new SleepDataItem(
                        0,
                        1,
                        currentIndexTime
                    ));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the durations of status-1 segments. An empty list gives 0.
     */
    private int calculateAwakeMinutes(List<DayData.SleepData> sleepDataArray) {
        int calculatedAwakeMinutes = 0;

        for (DayData.SleepData sleepData : sleepDataArray) {
            if (sleepData.getStatus() == 1) {
                calculatedAwakeMinutes += sleepData.getDuration();
            }
        }

        return calculatedAwakeMinutes;
    }
}

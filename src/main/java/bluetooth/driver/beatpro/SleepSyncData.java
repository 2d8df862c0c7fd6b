package bluetooth.driver.beatpro;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.mutable.Mutable;
import org.apache.commons.lang3.mutable.MutableObject;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;

public class SleepSyncData {

    public final static int SLEEP_AWAKE = 0x01;
    public final static int SLEEP_LIGHT = 0x02;
    public final static int SLEEP_DEEP = 0x03;

    public final Date date;
    public final Date sleep;
    public final Date wakeup;

    public final int sleepMinutes;
    public final int lightSleepMinutes;
    public final int deepSleepMinutes;

    public final List<Entry> history;

    private SleepSyncData(Date date, Date sleep, Date wakeup, int minutes, int light, int deep, List<Entry> history){
        this.date = date;
        this.sleep = sleep;
        this.wakeup = wakeup;

        this.sleepMinutes = minutes;
        this.lightSleepMinutes = light;
        this.deepSleepMinutes = deep;

        this.history = Collections.unmodifiableList(history);
    }

    /**
     * addEntry and finishCycle collect entries per cycle; reduceCycles then merges night cycles
     * into syncData, keyed by wakeup date.
     */
    public static class SleepState{
        public LocalDateTime lastSleepEvent = null;
        public LocalDate currentDay = null;
        public int currentCycle = 0;
        public ArrayList<ArrayList<Entry>> sleepCycles = new ArrayList<>();

        public Map<LocalDate, SleepSyncData> syncData; //read only

        public void reduceCycles(){
            if(sleepCycles.size() == 0)
                return;



            ArrayList<ArrayList<Entry>> candidateSleeps = new ArrayList<>();
            ArrayList<Entry> accumulator = null;
            LocalDateTime lastWakeup = null;

            //
            // Reorganize sleep intervals into sleep cycles
            //

            for(int i = 0; i < sleepCycles.size(); i++){
                ArrayList<Entry> cycle = sleepCycles.get(i);

                if(cycle.size() <= 0){
                    continue;
                }

                LocalDateTime startDate = cycle.get(0).timestamp;
                LocalDateTime endDate = cycle.get(cycle.size() - 1).timestamp;

                boolean startTimeOK = startDate != null && endDate != null;
                boolean subsequent = false;
                int missingMinutes = 0;

                if(startTimeOK){ //just assume it's a night...
                    // Night means a start at 22:00 or later, or an end in hour 8 or earlier, so
                    // 08:59 passes. 23:30-02:00 passes; 02:00-09:30 and 14:00-15:00 do not.
                    startTimeOK = startDate.getHourOfDay() >= 22 || endDate.getHourOfDay() <= 8;
                }


                if(startDate != null && lastWakeup != null){ //this is the second nap of the day
                    missingMinutes = Minutes.minutesBetween(lastWakeup, startDate).getMinutes();

                    // A gap of 60 minutes or less continues the same sleep. A wakeup at 03:10 and
                    // a next start at 03:50 give a 40-minute AWAKE entry between them. A negative
                    // gap from overlap also counts.
                    subsequent = missingMinutes <= 60; //this value is only for taking a better guess for a merged day
                }

                if(startTimeOK){
                    if(accumulator == null) {
                        accumulator = new ArrayList<>();
                        accumulator.addAll(cycle);
                    }else if(subsequent){
                        //recovered "gap" time

                        accumulator.add(new Entry(lastWakeup, SleepSyncData.SLEEP_AWAKE, missingMinutes));
                        accumulator.addAll(cycle);
                    }else {
                        //not. Old one is wakeup, current one is sleep, dissect into two parts

                        candidateSleeps.add(accumulator);

                        accumulator = new ArrayList<>();
                        accumulator.addAll(cycle);
                    }
                    lastWakeup = endDate;
                }else{
                    //time is not ok, so it may have been a nap and the accumulator must be added to the list, then clear it
                    if(accumulator != null) {
                        candidateSleeps.add(accumulator);
                    }

                    // A non-night cycle breaks the chain, so the next night cycle opens a new
                    // accumulator.
                    lastWakeup = null;
                    accumulator = null;
                }
            }

            if(accumulator != null)
                candidateSleeps.add(accumulator);


            //no more sleep phases, we're finished
            if(candidateSleeps.size() == 0) {
                //nothing to merge
                return;
            }

            //
            // Filter out too short sleep cycles (= case for naps) and group sleep cycles preserving duration and sleep cycle information
            //

            Mutable<LocalDate> lastday = new MutableObject<>();
            // Replaced only when there are candidates; otherwise the previous map stays.
            syncData = new HashMap<>();

            Stream.of(candidateSleeps).filter( cycleData -> cycleData != null).forEach( whole -> {
                if(whole.size() <= 0)
                    return;

                LocalDateTime full_sleep = whole.get(0).timestamp;

                LocalDateTime full_wakeup = whole.get(whole.size() - 1).timestamp;

                // 23:00 Monday to 07:00 Tuesday is stored under Tuesday.
                LocalDate day = full_wakeup.toLocalDate(); //take whomever has wakeup time, other is not reliable because still in sleep state
                // Only the last stored day is compared, so repeats are caught only when candidates
                // come in date order, and the first stored sleep of a day wins.
                boolean accummulate = lastday.getValue() != null && lastday.getValue().equals( day );

                // Runs from first to last entry timestamp, so the last entry's own minutes are
                // left out.
                int sleepMinutes = Minutes.minutesBetween(full_sleep, full_wakeup).getMinutes();

                if(sleepMinutes < 60 || accummulate) //filter naps and further sleeps of an already stored day
                    return;

                int lightSleep = 0;
                int deepSleep = 0;

                for(int i = 0; i < whole.size(); i++){
                    Entry e = whole.get(i);

                    // AWAKE minutes go into neither total.
                    if(e.sleepStatus == SleepSyncData.SLEEP_LIGHT)
                        lightSleep += e.sleepMinutes;
                    else if(e.sleepStatus == SleepSyncData.SLEEP_DEEP)
                        deepSleep += e.sleepMinutes;
                }

                syncData.put(day, new SleepSyncData(day.toDate(), full_sleep.toDate(), full_wakeup.toDate(),
                        sleepMinutes, lightSleep, deepSleep, whole));

                lastday.setValue(day);
            });
        }

        /**
         * time becomes the entry's minutes and status its sleep state. The current cycle's list is
         * created with its first entry.
         */
        public void addEntry(LocalDateTime whence, int time, int status){

            if(sleepCycles.size() <= currentCycle)
                sleepCycles.add(new ArrayList<>());
            sleepCycles.get(currentCycle).add(new Entry(whence, status, time));
        }

        /**
         * Advances only once the current cycle has an entry, so repeated calls never leave empty
         * cycles.
         */
        public void finishCycle(){
            if(sleepCycles.size() > currentCycle)
                this.currentCycle++;
        }
    }

    public static class Entry{
        //day is now the full timestamp...
        public final LocalDateTime timestamp;
        public final int sleepStatus;
        public final int sleepMinutes;

        public Entry(LocalDateTime day, int status, int minutes){
            this.timestamp = day;
            this.sleepStatus = status;
            this.sleepMinutes = minutes;
        }

        @Override
        public String toString(){
            return "whence: " + this.timestamp + " status: " + this.sleepStatus + " time: " + this.sleepMinutes;
        }
    }
}

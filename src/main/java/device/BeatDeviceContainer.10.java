package device;

import bluetooth.driver.GHWDriver;
import bluetooth.driver.GHWDriverBeatAir;
import bluetooth.driver.GHWDriverBeatGPSColHR;
import bluetooth.driver.GHWDriverBeatIWearable;
import bluetooth.driver.GHWDriverBeatNextWatch;
import bluetooth.driver.GHWDriverBeatRound;
import bluetooth.driver.GHWDriverBeatSpiritFit;
import bluetooth.driver.GHWDriverBeatSquareK;
import bluetooth.driver.GHWDriverBeatSquareP;
import bluetooth.driver.GHWDriverBeatStyle;
import bluetooth.driver.GHWDriverBeatVital;
import bluetooth.driver.GHWDriverBeatVital2;
import bluetooth.driver.GHWDriverBeatVoiceWatch;
import bluetooth.driver.beatpro.GHWDriverBeatProBase;
import com.google.gson.Gson;
import it.brilavik.golife.workoutnew.WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.joda.time.LocalTime;
import rx.functions.Func0;

public interface BeatDeviceContainer<T1, T2> {

    public class BeatWearableSettings extends HashMap<Integer, BeatWearableSettings.Setting> {


        class SportSelection implements Cloneable {

            private List<Integer> userCheckedSportIDList = new ArrayList<>();
            private TreeMap<Integer, WorkoutBeatSmartSport> allAvailableSportCollection = new TreeMap<>();

            private final int MAX_ALLOWED_SPORTS = 4;

            public SportSelection(){

            }

            public SportSelection(String json) {

                SportSelection sportSelection = new Gson().fromJson(json, SportSelection.class);

                this.allAvailableSportCollection = sportSelection.allAvailableSportCollection;
                this.userCheckedSportIDList = sportSelection.userCheckedSportIDList;
            }

            public List<Integer> getUserCheckedSportIDList() {
                if(this.userCheckedSportIDList.isEmpty()){
                    List<WorkoutBeatSmartSport> top4Sports = this.getSubListOfSports(MAX_ALLOWED_SPORTS);
                    for (WorkoutBeatSmartSport sports : top4Sports) {
                        this.userCheckedSportIDList.add(sports.workoutDescriptor.getAid());
                    }
                }
                return userCheckedSportIDList;
            }

            public ArrayList<WorkoutBeatSmartSport> getAllSports(){
                ArrayList<WorkoutBeatSmartSport> arrayList = new ArrayList<>();

                for (Integer key : this.allAvailableSportCollection.keySet()) {
                    arrayList.add(this.allAvailableSportCollection.get(key));
                }

                return arrayList;
            }

            public List<WorkoutBeatSmartSport>  getSubListOfSports(int maxLength){
                List<WorkoutBeatSmartSport>  userSelectedSports = new ArrayList<>();
                int index = 0;
                for (Integer key : this.allAvailableSportCollection.keySet()) {
                    index = index + 1;
                    if (index > maxLength) {
                        break;
                    }
                    userSelectedSports.add(this.allAvailableSportCollection.get(key));
                }

                Collections.sort(userSelectedSports, (sport, t1) -> sport.ordinal() - t1.ordinal());

                return userSelectedSports;
            }

            /**
             * Replaces the available sports and the user's checked sport ids.
             * @param remoteSports The sports to make available, keyed by their position in this list
             * @param userSelection The ids of the sports checked by the user
             *
             */
            public void setSportsWithUserPreferences(List<WorkoutBeatSmartSport> remoteSports, List<Integer> userSelection){

                java.util.TreeMap<Integer, WorkoutBeatSmartSport> treeMap = new java.util.TreeMap<>();

                int index = 0;
                for (WorkoutBeatSmartSport workoutSport: remoteSports){
                    treeMap.put(index, workoutSport);
                    index = index + 1;
                }

                this.allAvailableSportCollection = treeMap;
                this.userCheckedSportIDList = userSelection;

            }

            public List<WorkoutBeatSmartSport> getTopSportSelectionByUserPreference(){

                if(this.userCheckedSportIDList.isEmpty()){
                    return this.getSubListOfSports(MAX_ALLOWED_SPORTS);
                }

                List<WorkoutBeatSmartSport> sportSelection = new ArrayList<>();

                for (WorkoutBeatSmartSport sport : this.getAllSports()) {
                    if (userCheckedSportIDList.contains(sport.workoutDescriptor.getAid())) {
                        sportSelection.add(sport);
                    }
                }

                Collections.sort(sportSelection, (sport, t1) -> sport.ordinal() - t1.ordinal());

                return sportSelection;
            }

            public void addSport(WorkoutBeatSmartSport smartSport) {
                allAvailableSportCollection.put(smartSport.ordinal(), smartSport);
            }

            @Override
            protected SportSelection clone(){
                SportSelection newObj = new SportSelection();
                newObj.allAvailableSportCollection = this.allAvailableSportCollection;
                newObj.userCheckedSportIDList = this.userCheckedSportIDList;

                return newObj;
            }

            public String serialize() {

                Gson gson = new Gson();

                return gson.toJson(this);
            }
        }



        public class DrinkReminder implements Cloneable {

            private boolean isActive;

            private LocalTime timeStart;
            private LocalTime timeEnd;

            private int reminderDrinkInMinutes;

            private boolean onMonday;
            private boolean onTuesday;
            private boolean onWednesday;
            private boolean onThursday;
            private boolean onFriday;
            private boolean onSaturday;
            private boolean onSunday;


            DrinkReminder() {
            }


            public boolean isActive() {
                return isActive;
            }

            public DrinkReminder setActive(boolean active) {
                isActive = active;
                return this;
            }

            public LocalTime getTimeStart() {
                return timeStart;
            }

            public void setTimeStart(LocalTime timeStart) {
                this.timeStart = timeStart;
            }

            public LocalTime getTimeEnd() {
                return timeEnd;
            }

            public void setTimeEnd(LocalTime timeEnd) {
                this.timeEnd = timeEnd;
            }

            public int getReminderDrinkInMinutes() {
                return reminderDrinkInMinutes;
            }

            public void setReminderDrinkInMinutes(int reminderDrinkInMinutes) {
                this.reminderDrinkInMinutes = reminderDrinkInMinutes;
            }

            public boolean isOnMonday() {
                return onMonday;
            }

            public void setOnMonday(boolean onMonday) {
                this.onMonday = onMonday;
            }

            public boolean isOnTuesday() {
                return onTuesday;
            }

            public void setOnTuesday(boolean onTuesday) {
                this.onTuesday = onTuesday;
            }

            public boolean isOnWednesday() {
                return onWednesday;
            }

            public void setOnWednesday(boolean onWednesday) {
                this.onWednesday = onWednesday;
            }

            public boolean isOnThursday() {
                return onThursday;
            }

            public void setOnThursday(boolean onThursday) {
                this.onThursday = onThursday;
            }

            public boolean isOnFriday() {
                return onFriday;
            }

            public void setOnFriday(boolean onFriday) {
                this.onFriday = onFriday;
            }

            public boolean isOnSaturday() {
                return onSaturday;
            }

            public void setOnSaturday(boolean onSaturday) {
                this.onSaturday = onSaturday;
            }

            public boolean isOnSunday() {
                return onSunday;
            }

            public void setOnSunday(boolean onSunday) {
                this.onSunday = onSunday;
            }

            public DrinkReminder(String value) {
                if (value.length() == 15) {

                    String timeStartHourStr = value.substring(0, 2);
                    String timeStartMinStr = value.substring(2, 4);
                    String timeEndHourStr = value.substring(4, 6);
                    String timeEndMinStr = value.substring(6, 8);
                    String isOnStr = value.substring(8, 9);
                    String drinkMinutesStr = value.substring(9, 13);
                    String daysStr = value.substring(13, 15);

                    Calendar startCalendar = Calendar.getInstance();
                    startCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeStartHourStr));
                    startCalendar.set(Calendar.MINUTE, Integer.valueOf(timeStartMinStr));
                    startCalendar.set(Calendar.SECOND, 0);
                    startCalendar.set(Calendar.MILLISECOND, 0);

                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeEndHourStr));
                    endCalendar.set(Calendar.MINUTE, Integer.valueOf(timeEndMinStr));
                    endCalendar.set(Calendar.SECOND, 0);
                    endCalendar.set(Calendar.MILLISECOND, 0);

                    this.timeStart = LocalTime.fromDateFields(startCalendar.getTime());
                    this.timeEnd = LocalTime.fromDateFields(endCalendar.getTime());

                    this.isActive = (Integer.valueOf(isOnStr) == 1);
                    this.reminderDrinkInMinutes = Integer.parseInt(drinkMinutesStr, 16);
                    long daysEncoded = Long.parseLong(daysStr, 16);

                    this.setOnMonday((daysEncoded & 1L) == 1L);
                    this.setOnTuesday((daysEncoded & 1L << 1) == 2L);
                    this.setOnWednesday((daysEncoded & 1L << 2) == 4L);
                    this.setOnThursday((daysEncoded & 1L << 3) == 8L);
                    this.setOnFriday((daysEncoded & 1L << 4) == 16L);
                    this.setOnSaturday((daysEncoded & 1L << 5) == 32L);
                    this.setOnSunday((daysEncoded & 1L << 6) == 64L);
                }

            }

            String serialize() {

                long daysEncoded = 0;

                if (this.isOnMonday()) {
                    daysEncoded |= 1L << 0;
                }

                if (this.isOnTuesday()) {
                    daysEncoded |= 1L << 1;
                }

                if (this.isOnWednesday()) {
                    daysEncoded |= 1L << 2;
                }

                if (this.isOnThursday()) {
                    daysEncoded |= 1L << 3;
                }

                if (this.isOnFriday()) {
                    daysEncoded |= 1L << 4;
                }

                if (this.isOnSaturday()) {
                    daysEncoded |= 1L << 5;
                }

                if (this.isOnSunday()) {
                    daysEncoded |= 1L << 6;
                }

                return String.format(Locale.getDefault(), "%02d%02d%02d%02d%d%04X%02X",
                        this.getTimeStart().getHourOfDay(),
                        this.getTimeStart().getMinuteOfHour(),
                        this.getTimeEnd().getHourOfDay(),
                        this.getTimeEnd().getMinuteOfHour(),
                        this.isActive ? 1 : 0,
                        this.reminderDrinkInMinutes,
                        daysEncoded);
            }

            @Override
            protected DrinkReminder clone() {
                DrinkReminder drinkReminder = new DrinkReminder();
                drinkReminder.isActive = this.isActive;
                drinkReminder.timeStart = this.timeStart;
                drinkReminder.timeEnd = this.timeEnd;
                drinkReminder.reminderDrinkInMinutes = this.reminderDrinkInMinutes;
                drinkReminder.onMonday = this.onMonday;
                drinkReminder.onTuesday = this.onTuesday;
                drinkReminder.onWednesday = this.onWednesday;
                drinkReminder.onThursday = this.onThursday;
                drinkReminder.onFriday = this.onFriday;
                drinkReminder.onSaturday = this.onSaturday;
                drinkReminder.onSunday = this.onSunday;
                return drinkReminder;

            }
        }



        public class DoNotDisturbAlarm implements Cloneable {

            private boolean isActive;

            private int startHour = 9;
            private int startMinute = 0;

            private int endHour = 18;
            private int endMinute = 0;

            public DoNotDisturbAlarm(){

            }

            public DoNotDisturbAlarm(String json) {
                DoNotDisturbAlarm doNotDisturbAlarm = new Gson().fromJson(json, DoNotDisturbAlarm.class);

                this.isActive = doNotDisturbAlarm.isActive();

                this.startHour = doNotDisturbAlarm.getStartHour();
                this.startMinute = doNotDisturbAlarm.getStartMinute();

                this.endHour = doNotDisturbAlarm.getEndHour();
                this.endMinute = doNotDisturbAlarm.getEndMinute();
            }

            public boolean isActive() {
                return isActive;
            }

            public DoNotDisturbAlarm setActive(boolean active) {
                isActive = active;
                return this;
            }

            public int getStartHour() {
                return startHour;
            }

            public int getStartMinute() {
                return startMinute;
            }

            public int getEndHour() {
                return endHour;
            }

            public int getEndMinute() {
                return endMinute;
            }

            public void setStartHour(int startHour) {
                this.startHour = startHour;
            }

            public void setStartMinute(int startMinute) {
                this.startMinute = startMinute;
            }

            public void setEndHour(int endHour) {
                this.endHour = endHour;
            }

            public void setEndMinute(int endMinute) {
                this.endMinute = endMinute;
            }

            @Override
            protected DoNotDisturbAlarm clone(){
                DoNotDisturbAlarm newCopy = new DoNotDisturbAlarm();
                newCopy.isActive = this.isActive;
                newCopy.startHour = this.startHour;
                newCopy.startMinute = this.startMinute;
                newCopy.endHour = this.endHour;
                newCopy.endMinute = this.endMinute;

                return newCopy;
            }

            public String serialize() {

                Gson gson = new Gson();

                return gson.toJson(this);
            }
        }



        interface FuncSportSelection extends Func0<SportSelection> { }



    }

    class ContainerInitializer {
        public static BeatDeviceContainer containerWithDriver(GHWDriver managedDriver) {
            BeatDeviceContainer container = null;

            if (managedDriver instanceof GHWDriverBeatIWearable) {
                container = new BeatIWearableContainer((GHWDriverBeatIWearable) managedDriver);
            } else if (managedDriver instanceof GHWDriverBeatProBase) {

                if (managedDriver instanceof GHWDriverBeatStyle) {
                    container = new BeatStyleContainer((GHWDriverBeatStyle) managedDriver);
                } else {
                    container = new BeatProEliteContainer((GHWDriverBeatProBase) managedDriver);
                }

            } else if (managedDriver instanceof GHWDriverBeatGPSColHR) {
                container = new BeatGPSColHRContainer((GHWDriverBeatGPSColHR) managedDriver);
            } else if (managedDriver instanceof GHWDriverBeatVital) {
                container = new BeatVitalContainer((GHWDriverBeatVital) managedDriver);
            } else if (managedDriver instanceof GHWDriverBeatSpiritFit) {
                container = new BeatSpiritFitContainer((GHWDriverBeatSpiritFit) managedDriver);
            } else if (managedDriver instanceof GHWDriverBeatNextWatch) {
                container = new BeatNextWatchContainer((GHWDriverBeatNextWatch) managedDriver);
            } else if(managedDriver instanceof GHWDriverBeatVital2){
                container = new BeatVital2Container((GHWDriverBeatVital2) managedDriver);
            } else if(managedDriver instanceof GHWDriverBeatVoiceWatch){
                container = new BeatVoiceWatchContainer((GHWDriverBeatVoiceWatch) managedDriver);
            } else if(managedDriver instanceof GHWDriverBeatAir){
                container = new BeatAirContainer((GHWDriverBeatAir) managedDriver);
            } else if(managedDriver instanceof GHWDriverBeatSquareK){
                container = new BeatSquareKContainer((GHWDriverBeatSquareK) managedDriver);
            } else if(managedDriver instanceof GHWDriverBeatSquareP){
                container = new BeatSquarePContainer((GHWDriverBeatSquareP) managedDriver);
            } else if(managedDriver instanceof GHWDriverBeatRound){
                container = new BeatRoundContainer((GHWDriverBeatRound) managedDriver);
            }

            return container;

        }
    }

}

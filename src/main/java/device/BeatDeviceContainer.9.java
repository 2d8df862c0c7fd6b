package device;
import android.content.SharedPreferences;
import bluetooth.driver.beat.AlarmSettings;
import bluetooth.driver.beat.AlarmType;

import com.annimon.stream.Stream;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.menu.UserProfile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.LocalTime;
import rx.functions.Func0;

public interface BeatDeviceContainer<T1, T2> {

    class BeatWearableSettings extends HashMap<Integer, BeatWearableSettings.Setting> {
        public static long getNotificationsMask(String beatDeviceIdentifier) {

            long mask = sharedPreferences().getLong(sharedPreferencesNotificationsMaskKey(beatDeviceIdentifier), -1L);

            if (mask == -1L) {
                UserProfile userProfile = new UserProfile();
                GoLifeApplication context = GoLifeApplication.instance();

                if (userProfile.getIncomingCalls(context))
                    mask |= 0x01L;
                if (userProfile.getSms(context))
                    mask |= 0x02L;
                if (userProfile.getWhatsapp(context))
                    mask |= 0x08L;
                if (userProfile.getFacebook(context))
                    mask |= 0x10L;
                if (userProfile.getTwitter(context))
                    mask |= 0x20L;
                if (userProfile.getFbMessenger(context))
                    mask |= 0x100L;
                if (userProfile.getInstagram(context))
                    mask |= 0x40L;
                if (userProfile.getLinkedin(context))
                    mask |= 0x200L;

                if (mask != -1L) {
                    SharedPreferences.Editor edit = sharedPreferences().edit();
                    edit.putLong(sharedPreferencesNotificationsMaskKey(beatDeviceIdentifier), mask);
                    edit.apply();
                } else
                    mask = calculateNotificationsMask(beatDeviceIdentifier,
                            new BeatWearableSettings(beatDeviceIdentifier),
                            true);
            }

            return mask;
        }

        public void prepareForReadOnlyMode() { }

        // A single setting value; the type code given at construction decides which accessors are allowed
        public class Setting {
            private final static int BOOLEAN = 1;
            private final static int STRING = 2;
            private final static int NUMBER = 3;
            private final static int ALARMS = 4;
            private final static int SEDENTARY = 5;
            private final static int SPORTSELECTION_TYPE = 6;
            private final static int DND_TYPE = 7;
            private final static int DRINK_TYPE = 8;
            private final static int VOICE_CALLS = 9;

            private final int type;
            private final boolean readOnly;
            private Object value;

            public Setting(int t) {
                type = t;
                readOnly = false;
            }

            public Setting(int t, boolean rO) {
                type = t;
                readOnly = rO;
            }

            public Setting setBoolean(boolean b) {
                if (type != BOOLEAN)
                    throw new IllegalArgumentException();
                value = new Boolean(b);
                return this;
            }

            public Setting setString(String v) {
                if (type != STRING)
                    throw new IllegalArgumentException();
                value = new String(v);
                return this;
            }

            public Setting setNumber(Object v) {
                if (type != NUMBER)
                    throw new IllegalArgumentException();
                if (v == null)
                    return this;
                if (v instanceof Integer)
                    value = new Integer(((Integer)v).intValue());
                else if (v instanceof Long)
                    value = new Long(((Long)v).longValue());
                else if (v instanceof Short)
                    value = new Short(((Short)v).shortValue());
                else if (v instanceof Byte)
                    value = new Byte(((Byte)v).byteValue());
                else if (v instanceof Float)
                    value = new Float(((Float)v).floatValue());
                else if (v instanceof Double)
                    value = new Double(((Double)v).doubleValue());
                else throw new IllegalArgumentException();

                return this;
            }

            public Setting setAlarms(ArrayList<BeatWearableSettings.Alarm> alarms) {
                if (type != ALARMS)
                    throw new IllegalArgumentException();
                ArrayList<BeatWearableSettings.Alarm> alarmsC = new ArrayList<>();
                Stream.of(alarms).forEach(alarm -> alarmsC.add(alarm.clone()));
                value = alarmsC;
                return this;
            }

            public DoNotDisturbAlarm getDoNotDisturbAlarm () {
                if (type != DND_TYPE)
                    throw new IllegalArgumentException();

                if (value == null)
                    value = new DoNotDisturbAlarm();

                return (DoNotDisturbAlarm) value;
            }

            public Setting setDoNotDisturbAlarm (DoNotDisturbAlarm dndRule) {
                if (type != DND_TYPE)
                    throw new IllegalArgumentException();

                value = dndRule.clone();
                return this;
            }

            public DrinkReminder getDrinkReminder () {
                if (type != DRINK_TYPE)
                    throw new IllegalArgumentException();

                if (value == null)
                    value = new DrinkReminder();

                return (DrinkReminder) value;
            }

            public Setting setDrinkReminder (DrinkReminder drink) {
                if (type != DRINK_TYPE)
                    throw new IllegalArgumentException();

                value = drink.clone();
                return this;
            }

            public SportSelection getSportSelection() {
                if (type != SPORTSELECTION_TYPE)
                    throw new IllegalArgumentException();

                if (value == null)
                    value = new SportSelection();

                return (SportSelection) value;
            }

            public Setting setSportSelection(SportSelection sportSelection) {
                if(type != SPORTSELECTION_TYPE)
                    throw new IllegalArgumentException();

                value = sportSelection.clone();
                return this;
            }


            public Setting setSedentary(BeatWearableSettings.SedentaryAlarm sedentaryAlarm) {
                if (type != SEDENTARY)
                    throw new IllegalArgumentException();
                value = sedentaryAlarm.clone();
                return this;
            }

            public Object getValue() {
                return value;
            }

            public Boolean getBooleanValue() {
                if (type != BOOLEAN)
                    throw new IllegalArgumentException();
                if (value == null)
                    return false;
                return (Boolean)value;
            }

            public int getIntegerValue() {
                if (type != NUMBER)
                    throw new IllegalArgumentException();
                if (value == null)
                    return 0;
                return (Integer)value;
            }
        }

        interface FuncNum extends Func0<Number> {
        }

        interface FuncBool extends Func0<Boolean> {
        }

        interface FuncSedentary extends Func0<SedentaryAlarm> {
        }

        public class SedentaryAlarm implements Cloneable {
            private boolean isActive;
            private LocalTime timeOn;
            private LocalTime timeOff;
            private int reminderFrequencyInMinutes;

            private boolean onMonday;
            private boolean onTuesday;
            private boolean onWednesday;
            private boolean onThursday;
            private boolean onFriday;
            private boolean onSaturday;
            private boolean onSunday;

            public SedentaryAlarm() { }

            public SedentaryAlarm(String tableAlarm) {
                if (tableAlarm.length() == 15) {
                    // the serialization is a String containing the following format:
                    // 8 digits for 'HHmm' on and off times - 1 digit for Active -
                    // 4 hex digits for the frequency - 2 hex digits for weekdays
                    String timeOnS = tableAlarm.substring(0, 2);
                    String minuteOnS = tableAlarm.substring(2, 4);
                    String timeOffS = tableAlarm.substring(4, 6);
                    String minuteOffS = tableAlarm.substring(6, 8);
                    String activeS = tableAlarm.substring(8, 9);
                    String freqS = tableAlarm.substring(9, 13);
                    String dowS = tableAlarm.substring(13, 15);

                    Calendar calOn = Calendar.getInstance();
                    calOn.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeOnS));
                    calOn.set(Calendar.MINUTE, Integer.valueOf(minuteOnS));
                    calOn.set(Calendar.SECOND, 0);
                    calOn.set(Calendar.MILLISECOND, 0);

                    Calendar calOff = Calendar.getInstance();
                    calOff.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeOffS));
                    calOff.set(Calendar.MINUTE, Integer.valueOf(minuteOffS));
                    calOff.set(Calendar.SECOND, 0);
                    calOff.set(Calendar.MILLISECOND, 0);

                    timeOn = LocalTime.fromDateFields(calOn.getTime());
                    timeOff = LocalTime.fromDateFields(calOff.getTime());
                    isActive = (Integer.valueOf(activeS) == 1) ? true : false;
                    reminderFrequencyInMinutes = Integer.parseInt(freqS, 16);
                    long dowBF = Long.parseLong(dowS, 16);
                    setOnMonday((dowBF & 0x01) == 1);
                    setOnTuesday((dowBF & 0x02) == 2);
                    setOnWednesday((dowBF & 0x04) == 4);
                    setOnThursday((dowBF & 0x08) == 8);
                    setOnFriday((dowBF & 0x10) == 16);
                    setOnSaturday((dowBF & 0x20) == 32);
                    setOnSunday((dowBF & 0x40) == 64);
                }
            }

            public boolean isActive() {
                return isActive;
            }

            public BeatWearableSettings.SedentaryAlarm setActive(boolean isActive) {
                this.isActive = isActive;
                return this;
            }

            public LocalTime getTimeOn() {
                return (timeOn == null)? LocalTime.MIDNIGHT : timeOn;
            }

            public BeatWearableSettings.SedentaryAlarm setTimeOn(LocalTime time) {
                timeOn = time;
                return this;
            }

            public LocalTime getTimeOff() {
                return (timeOff == null) ? LocalTime.MIDNIGHT : timeOff;
            }

            public BeatWearableSettings.SedentaryAlarm setTimeOff(LocalTime time) {
                timeOff = time;
                return this;
            }

            public int getReminderFrequencyInMinutes() {
                return reminderFrequencyInMinutes;
            }

            public BeatWearableSettings.SedentaryAlarm setReminderFrequencyInMinutes(int reminderFrequencyInMinutes) {
                this.reminderFrequencyInMinutes = reminderFrequencyInMinutes;
                return this;
            }

            public boolean isOnMonday() {
                return onMonday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnMonday(boolean onMonday) {
                this.onMonday = onMonday;
                return this;
            }

            public boolean isOnTuesday() {
                return onTuesday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnTuesday(boolean onTuesday) {
                this.onTuesday = onTuesday;
                return this;
            }

            public boolean isOnWednesday() {
                return onWednesday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnWednesday(boolean onWednesday) {
                this.onWednesday = onWednesday;
                return this;
            }

            public boolean isOnThursday() {
                return onThursday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnThursday(boolean onThursday) {
                this.onThursday = onThursday;
                return this;
            }

            public boolean isOnFriday() {
                return onFriday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnFriday(boolean onFriday) {
                this.onFriday = onFriday;
                return this;
            }

            public boolean isOnSaturday() {
                return onSaturday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnSaturday(boolean onSaturday) {
                this.onSaturday = onSaturday;
                return this;
            }

            public boolean isOnSunday() {
                return onSunday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnSunday(boolean onSunday) {
                this.onSunday = onSunday;
                return this;
            }

            @Override
            protected BeatWearableSettings.SedentaryAlarm clone() {
                BeatWearableSettings.SedentaryAlarm alarm = new BeatWearableSettings.SedentaryAlarm();

                alarm.isActive = isActive;
                alarm.timeOn = timeOn;
                alarm.timeOff = timeOff;
                alarm.reminderFrequencyInMinutes = reminderFrequencyInMinutes;
                alarm.onMonday = onMonday;
                alarm.onTuesday = onTuesday;
                alarm.onWednesday = onWednesday;
                alarm.onThursday = onThursday;
                alarm.onFriday = onFriday;
                alarm.onSaturday = onSaturday;
                alarm.onSunday = onSunday;

                return alarm;
            }

            public String serialize() {
                long days = 0;
                days += isOnMonday() ? 0x01 : 0x00;
                days += isOnTuesday() ? 0x02 : 0x00;
                days += isOnWednesday() ? 0x04 : 0x00;
                days += isOnThursday() ? 0x08 : 0x00;
                days += isOnFriday() ? 0x10 : 0x00;
                days += isOnSaturday() ? 0x20 : 0x00;
                days += isOnSunday() ? 0x40 : 0x00;

                return String.format(Locale.getDefault(), "%02d%02d%02d%02d%d%04X%02X",
                        getTimeOn().getHourOfDay(),
                        getTimeOn().getMinuteOfHour(),
                        getTimeOff().getHourOfDay(),
                        getTimeOff().getMinuteOfHour(),
                        (isActive) ? 1 : 0,
                        reminderFrequencyInMinutes,
                        days);
            }

            public String getWeekBitmask() {
                String mask = "";

                mask += (isOnMonday()   ? "1" : "0");
                mask += (isOnTuesday()  ? "1" : "0");
                mask += (isOnWednesday()? "1" : "0");
                mask += (isOnThursday() ? "1" : "0");
                mask += (isOnFriday()   ? "1" : "0");
                mask += (isOnSaturday() ? "1" : "0");
                mask += (isOnSunday()   ? "1" : "0");

                return mask;
            }
        }

        public class Alarm implements Cloneable {
            public final static int ALARM_TYPE_WAKEUP = 1;
            public final static int ALARM_TYPE_WORKOUT = 2;
            public final static int ALARM_TYPE_PILLS = 3;

            private LocalTime time;
            private boolean isActive;
            private int alarmType;

            private boolean onMonday;
            private boolean onTuesday;
            private boolean onWednesday;
            private boolean onThursday;
            private boolean onFriday;
            private boolean onSaturday;
            private boolean onSunday;

            public Alarm() { }

            public Alarm(String tableAlarm) {
                if (tableAlarm.length() == 8) {
                    String timeOnS = tableAlarm.substring(0, 2);
                    String minuteOnS = tableAlarm.substring(2, 4);
                    String activeS = tableAlarm.substring(4, 5);
                    String alarmTypeS = tableAlarm.substring(5, 6);
                    String dowS = tableAlarm.substring(6, 8);

                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeOnS));
                    cal.set(Calendar.MINUTE, Integer.valueOf(minuteOnS));
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    time = LocalTime.fromDateFields(cal.getTime());

                    isActive = (Integer.valueOf(activeS) == 1) ? true : false;
                    setAlarmType(Integer.valueOf(alarmTypeS));
                    long dowBF = Long.parseLong(dowS, 16);
                    setOnMonday((dowBF & 0x01) == 1);
                    setOnTuesday((dowBF & 0x02) == 2);
                    setOnWednesday((dowBF & 0x04) == 4);
                    setOnThursday((dowBF & 0x08) == 8);
                    setOnFriday((dowBF & 0x10) == 16);
                    setOnSaturday((dowBF & 0x20) == 32);
                    setOnSunday((dowBF & 0x40) == 64);
                }
            }

            @Override
            protected Alarm clone() {
                Alarm alarm = new Alarm();
                alarm.time = time;
                alarm.isActive = isActive;
                alarm.alarmType = alarmType;
                alarm.onMonday = onMonday;
                alarm.onTuesday = onTuesday;
                alarm.onWednesday = onWednesday;
                alarm.onThursday = onThursday;
                alarm.onFriday = onFriday;
                alarm.onSaturday = onSaturday;
                alarm.onSunday = onSunday;
                return alarm;
            }

            public String serialize() {
                long days = 0;
                days += isOnMonday() ? 0x01 : 0x00;
                days += isOnTuesday() ? 0x02 : 0x00;
                days += isOnWednesday() ? 0x04 : 0x00;
                days += isOnThursday() ? 0x08 : 0x00;
                days += isOnFriday() ? 0x10 : 0x00;
                days += isOnSaturday() ? 0x20 : 0x00;
                days += isOnSunday() ? 0x40 : 0x00;

                return String.format(Locale.getDefault(), "%02d%02d%d%d%02X",
                        time.getHourOfDay(),
                        time.getMinuteOfHour(),
                        (isActive) ? 1 : 0,
                        alarmType,
                        days);
            }

            public String getWeekBitmask() {
                String mask = "";

                mask += (isOnMonday()   ? "1" : "0");
                mask += (isOnTuesday()  ? "1" : "0");
                mask += (isOnWednesday()? "1" : "0");
                mask += (isOnThursday() ? "1" : "0");
                mask += (isOnFriday()   ? "1" : "0");
                mask += (isOnSaturday() ? "1" : "0");
                mask += (isOnSunday()   ? "1" : "0");

                return mask;
            }


            public LocalTime getTime() {
                return time;
            }

            public BeatWearableSettings.Alarm setTime(LocalTime time) {
                this.time = time;
                return this;
            }

            public boolean isActive() {
                return isActive;
            }

            public BeatWearableSettings.Alarm setActive(boolean isActive) {
                this.isActive = isActive;
                return this;
            }

            public int getAlarmType() {
                return alarmType;
            }

            public BeatWearableSettings.Alarm setAlarmType(int type) {
                if (type == ALARM_TYPE_WAKEUP || type == ALARM_TYPE_WORKOUT || type == ALARM_TYPE_PILLS)
                    this.alarmType = type;

                return this;
            }

            public boolean isOnMonday() {
                return onMonday;
            }

            public BeatWearableSettings.Alarm setOnMonday(boolean onMonday) {
                this.onMonday = onMonday;
                return this;
            }

            public boolean isOnTuesday() {
                return onTuesday;
            }

            public BeatWearableSettings.Alarm setOnTuesday(boolean onTuesday) {
                this.onTuesday = onTuesday;
                return this;
            }

            public boolean isOnWednesday() {
                return onWednesday;
            }

            public BeatWearableSettings.Alarm setOnWednesday(boolean onWednesday) {
                this.onWednesday = onWednesday;
                return this;
            }

            public boolean isOnThursday() {
                return onThursday;
            }

            public BeatWearableSettings.Alarm setOnThursday(boolean onThursday) {
                this.onThursday = onThursday;
                return this;
            }

            public boolean isOnFriday() {
                return onFriday;
            }

            public BeatWearableSettings.Alarm setOnFriday(boolean onFriday) {
                this.onFriday = onFriday;
                return this;
            }

            public boolean isOnSaturday() {
                return onSaturday;
            }

            public BeatWearableSettings.Alarm setOnSaturday(boolean onSaturday) {
                this.onSaturday = onSaturday;
                return this;
            }

            public boolean isOnSunday() {
                return onSunday;
            }

            public BeatWearableSettings.Alarm setOnSunday(boolean onSunday) {
                this.onSunday = onSunday;
                return this;
            }

            public AlarmSettings toAlarmSettings() {
                AlarmSettings as = new AlarmSettings();
                as.enabled = this.isActive;
                as.hour = this.time.getHourOfDay();
                as.minute = this.time.getMinuteOfHour();

                switch (this.alarmType) {
                    case ALARM_TYPE_WAKEUP:
                        as.type = AlarmType.Wakeup;
                        break;
                    case ALARM_TYPE_WORKOUT:
                        as.type = AlarmType.Workout;
                        break;
                    case ALARM_TYPE_PILLS:
                        as.type = AlarmType.Medication;
                        break;
                }

                if (this.onMonday)
                    as.monday = true;
                if (this.onTuesday)
                    as.tuesday = true;
                if (this.onWednesday)
                    as.wednesday = true;
                if (this.onThursday)
                    as.thursday = true;
                if (this.onFriday)
                    as.friday = true;
                if (this.onSaturday)
                    as.saturday = true;
                if (this.onSunday)
                    as.sunday = true;

                return as;
            }
        }
    }
}

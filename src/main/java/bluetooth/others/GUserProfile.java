/*
 * Keeps a user's age, height, gender, birthday, daily goals and weight in compact numeric fields.
 * It is filled either from explicit values or from a UserProfile read through a Context, and
 * weight is held as a short in hundredths of a kilogram.
 */
package bluetooth.others;

import android.content.Context;

import it.brilavik.golife.menu.UserProfile;

import java.util.Date;

import utils.DateTimeManager;

public class GUserProfile {
    private static final String GENDER_MALE = "Male";
    private static final String GENDER_FEMALE = "Female";

    public final byte ageYears;
    public final byte height;
    public final Gender gender;
    public final Date birthday;

    public int stridesPerDay;
    public int caloriesPerDay;
    public final long sleepHoursPerDay;

    // weight in hundredths of a kilogram
    public final short weight;

    /**
     * caloriesPerDay is not assigned here and stays 0.
     */
    public GUserProfile(byte ageYears, byte height, Gender gender, int stridesPerDay, long sleepHoursPerDay, float weightKg, Date birthday) {
        this.ageYears = ageYears;
        this.height = height;
        this.gender = gender;
        this.stridesPerDay = stridesPerDay;
        this.sleepHoursPerDay = sleepHoursPerDay;
        // Rounds to the nearest hundredth: 72.345 kg becomes 7234.5, which rounds to 7235. A short
        // stops at 32767, so weights above 327.67 kg wrap on the cast.
        this.weight = (short) (int) Math.round(weightKg * 100.0);
        this.birthday = birthday;
    }

    public GUserProfile(Context context, UserProfile profile) {
        String dataDiNascita = profile.getDataDiNascita(context);
        this.ageYears = (byte) DateTimeManager.getAgeFromBirthday(dataDiNascita);
        this.birthday = DateTimeManager.convertStringToLocalDate(dataDiNascita).toDate();

        // Only the low 8 bits survive and byte is signed, so a height of 180 is stored as -76.
        this.height = (byte) (profile.getAltezza(context) & 0xff);
        this.weight = (short) (int) Math.round(profile.getPeso(context) * 100.0);
        // Any value other than exactly "Male", including "male", becomes Female.
        this.gender = profile.getSesso(context).equals(GENDER_MALE) ? Gender.Male : Gender.Female;
        this.stridesPerDay = profile.getStepsGoal(context);
        this.caloriesPerDay = profile.getCaloriesGoal(context);
        this.sleepHoursPerDay = DateTimeManager.getSecondsFromHoursMinutes(
                profile.getSleepGoalHours(context),
                profile.getSleepGoalMinutes(context)
        );
    }

    public enum Gender {
        Male,
        Female,
    }

    /**
     * Integer division truncates, so 7235 hundredths gives 72, not 72.35 or 73.
     */
    public int getWeightInKg() {
        return weight / 100;
    }
}

/*
 * Derives a user's daily nutrition targets from the stored profile: age from the birth date, a
 * protein factor, energy expenditure from body data and fitness level, and fluid need. It then
 * splits post-workout calories into protein, fat and carbohydrate grams. Most helpers are plain
 * arithmetic on their arguments, while getProteinCorrection, getProteinNeed and updateDailyGoals
 * also read UserProfile through the application context. updateDailyGoals chains the helpers for
 * one workout and writes the results to a nutrition goal row. It stores gram values scaled by one
 * million, which getProportional divides back.
 */
package it.brilavik.golife.menu;

import android.content.Context;

import database.DatabaseAdapter;

import it.brilavik.golife.GoLifeApplication;

import java.util.Calendar;

import org.joda.time.LocalDate;

public class NutritionGoal {

    /**
     * getTotalFluidNeed adds the first two to its total and subtracts the third.
     */
    private static final int fluidsLost1 = 1500;
    private static final int fluidsLost2 = 100;
    private static final int fluidsFromFood = 500;

    /**
     * Exact, case-sensitive strings matched against the profile's sex in getTdee and
     * getTotalFluidNeed.
     */
    private static final String GENDER_MALE = "Male";
    private static final String GENDER_FEMALE = "Female";

    /**
     * The date string must parse with Joda's LocalDate.parse, otherwise it throws. The age is the
     * year difference, minus one when today is still before the birth date shifted forward by that
     * difference.
     */
    public int getAge(String dataNascita) {
        LocalDate birthdate = LocalDate.parse(dataNascita);
        int age = birthdate.getYear();
        Calendar calendarDate = Calendar.getInstance();
        int currentYear = calendarDate.get(Calendar.YEAR);
        return currentYear - age - (LocalDate.now().isBefore(birthdate.plusYears(currentYear - age)) ? 1 : 0);
    }

    /**
     * Picks a base factor from the fitness level, where any unknown level falls to 0.8. It adds
     * 0.22 for each of the three goal flags that is set, then blends in averageProtein as a
     * percentage.
     */
    public float getProteinCorrection(float averageProtein) {
        float proteinCorrection;
        float protein;
        UserProfile userProfile = new UserProfile();
        String fitnessLevel = userProfile.getLivelloFitness(GoLifeApplication.getContext());
        switch (fitnessLevel) {
            case "ProAthlete":
                proteinCorrection = 1.4f;
                break;
            case "Regular":
                proteinCorrection = 1.0f;
                break;
            default:
                proteinCorrection = 0.8f;
                break;
        }

        if (userProfile.getObiettivo5(GoLifeApplication.getContext()) == true) {
            proteinCorrection += 0.22f;
        }
        if (userProfile.getObiettivo4(GoLifeApplication.getContext()) == true) {
            proteinCorrection += 0.22f;
        }
        if (userProfile.getObiettivo3(GoLifeApplication.getContext()) == true) {
            proteinCorrection += 0.22f;
        }

        // Rounded to one decimal. Example: Regular with one flag gives 1.22, and averageProtein
        // 1.0 gives 1.22 + 0.0122 = 1.2322, so ×10 rounds to 12, giving 1.2.
        protein = (proteinCorrection + (averageProtein * proteinCorrection / 100));
        protein = (float) Math.round(protein * 10);
        protein = protein / 10;

        // A user-chosen protein progress within the allowed range overrides the computed value
        float userProteinProgress = userProfile.getProteinGoalProgress(GoLifeApplication.getContext());
        if (userProteinProgress >= 0.8f && userProteinProgress <= 2.2f) {
            protein = userProteinProgress;
        }
        return protein;
    }

    /**
     * The base is weight×10 + height×6.25 − age×5, plus 5 for "Male" or minus 161 for "Female",
     * scaled by the fitness level. Any other sex leaves the base at 0, and an unknown level
     * returns 0. Example: Male, 70, 175, 30 gives 1648.75, and Regular (×1.2) gives 1978.5.
     */
    public float getTdee(String fitnessLevel, String sex, double peso, int altezza, int eta) {
        float tdee;
        float bmr = 0;

        switch (sex) {
            case GENDER_MALE:
                bmr = (float) peso * 10.0f + altezza * 6.25f - eta * 5.0f + 5.0f;
                break;
            case GENDER_FEMALE:
                bmr = (float) peso * 10.0f + altezza * 6.25f - eta * 5.0f - 161.0f;
                break;
            default:
                break;
        }

        float activityCorrection;
        switch (fitnessLevel) {
            case "ProAthlete":
                activityCorrection = 1.25f;
                break;
            case "Regular":
                activityCorrection = 1.2f;
                break;
            case "Beginner":
                activityCorrection = 1.15f;
                break;
            default:
                return 0;
        }
        tdee = bmr * activityCorrection;
        return tdee;
    }

    /**
     * A stored protein progress within 0.8–2.2 replaces the passed factor, the same override
     * getProteinCorrection applies.
     */
    public float getProteinNeed(double peso, float proteinCorrection) {
        UserProfile userProfile = new UserProfile();
        float userProteinProgress = userProfile.getProteinGoalProgress(GoLifeApplication.getContext());

        if (userProteinProgress >= 0.8f && userProteinProgress <= 2.2f) {
            proteinCorrection = userProteinProgress;
        }

        return (float) peso * proteinCorrection;
    }

    /**
     * calorieCounter feeds only the temperature term. So two calls differing only in it differ by
     * 0.75×calories/0.58 before the final rounding.
     */
    public float getTotalFluidNeed(float altezza, double peso, float
            bmrGoal, float calorieCounter, boolean liquidsInsertedByUser, boolean isAddPlusModeActivated, String sex) {
        float result;
        float fisiologicalNeed;
        float globallyLostLiquids;
        float temperatureCorrection;
        float sexCorrection;
        float mcCorrection;

        fisiologicalNeed = (float) (Math.pow(altezza, 0.7250000238418579) * 0.0071840002201497555 * Math.pow(peso, 0.42500001192092896)) * 7 * 24;
        globallyLostLiquids = (0.107f * bmrGoal + 92.2f);
        temperatureCorrection = (0.75f * calorieCounter / 0.58f + 500);
        mcCorrection = (0.119f * bmrGoal - 2.25f);
        sexCorrection = 50.f;

        result = (globallyLostLiquids + (fluidsLost1 + fluidsLost2) + temperatureCorrection) + fisiologicalNeed - mcCorrection - fluidsFromFood;

        // Only the exact string "Female" keeps the 50. The 300 and 700 bonuses add on top of what
        // remains.
        if (!sex.equals(GENDER_FEMALE)) {
            sexCorrection = 0;
        }

        if (liquidsInsertedByUser) {
            sexCorrection += 300.f;
        }

        if (isAddPlusModeActivated) {
            sexCorrection += 700.f;
        }

        result += sexCorrection;
        // Rounds to the nearest 100: a raw 2345 becomes 23.45, rounds to 23, and 2300 is returned.
        result = result / 100;
        result = Math.round(result);
        result = (int) (result * 100);

        return result;
    }

    /**
     * Undoes the million-fold scaling used by updateDailyGoals. Below 10,000,000 the quotient is
     * kept exact (2,500,000 gives 2.5), and at or above it is rounded up (12,300,000 gives 13).
     * Negative input gives 0.
     */
    public float getProportional(float param) {

        float result;

        if (param < 10000000) {
            result = (param / (1000000.f));
        } else {
            result = (float) Math.ceil(param / (1000000.f));
        }

        if (result < 0) {
            result = 0;
        }

        return result;
    }

    /**
     * dietingGoal is a fraction of tdee, so -0.2 yields 80% of tdee. updateDailyGoals passes the
     * stored percentage divided by 100.
     */
    public float getCaloricNeeds(float tdee, float dietingGoal) {
        return tdee + (dietingGoal) * tdee;
    }

    /**
     * Keeps the day's protein share of calories. Example: 120 g of a 2400 total is 0.2, so 500
     * after-workout calories give 100, which is 25 g. A zero total, as from getTdee's zero cases,
     * gives a non-finite result.
     */
    public float getProteinNeedAfterWorkout(float calorieNeedAfterWorkout, float proteinNeed, float
            totalCaloricNeed) {

        return (calorieNeedAfterWorkout * ((proteinNeed * 4) / totalCaloricNeed)) / 4;
    }

    public float getCalorieNeedAfterWorkout(float caloriesGoal, float dietingGoal) {
        return caloriesGoal + (dietingGoal) * caloriesGoal;
    }

    /**
     * Fat gets a quarter of the calories, divided by 9 per gram. The after-workout variant halves
     * this.
     */
    public float getFatNeed(float caloricNeed) {
        return caloricNeed / 4 / 9;
    }

    public float getFatNeedAfterWorkout(float calorieNeedAfterWorkout) {
        return calorieNeedAfterWorkout / 4 / 9 / 2;
    }

    /**
     * Carbohydrates take the calories left after protein (×4) and fat (×9), divided by 4. The
     * result goes negative if those two exceed caloricNeed.
     */
    public float getCarbohydrateNeed(float caloricNeed, float proteinNeed, float fatNeed) {
        return (caloricNeed - proteinNeed * 4 - fatNeed * 9) / 4;
    }

    public float getCarbohydrateNeedAfterWorkout(float calorieNeedAfterWorkout, float
            proteinNeedAfterWorkout, float fatNeedAfterWorkout) {

        return (calorieNeedAfterWorkout - proteinNeedAfterWorkout * 4 - fatNeedAfterWorkout * 9) / 4;
    }

    /**
     * The protein goal and total caloric need must exist before the post-workout protein share.
     * Protein and fat must be known before carbohydrates take the remainder.
     */
    public void updateDailyGoals(int caloriesBurnt, int idNutritionGoal, long newProteinGoal) {
        UserProfile userProfile = new UserProfile();
        Context context = GoLifeApplication.getContext();
        DatabaseAdapter myDataBaseAdapter = new DatabaseAdapter(context);
        float proteinCorrection = getProteinCorrection(userProfile.getProteinGoalProgress(context));
        // A zero protein goal means it is derived from the user's weight
        long proteinGoal = newProteinGoal == 0 ? (long) getProteinNeed(userProfile.getPeso(context), proteinCorrection) : newProteinGoal;
        float calorieNeedAfterWorkout = getCalorieNeedAfterWorkout(caloriesBurnt, (userProfile.getDietingGoal(context)) / 100.0f);
        int eta = getAge(userProfile.getDataDiNascita(context));
        float totalCaloricNeed = getCaloricNeeds(getTdee(userProfile.getLivelloFitness(context), userProfile
                .getSesso(context), userProfile.getPeso(context), userProfile.getAltezza(context), eta),
                (userProfile.getDietingGoal(context)) / 100.0f);
        float proteinNeedAfterWorkout = getProteinNeedAfterWorkout(calorieNeedAfterWorkout, proteinGoal, totalCaloricNeed);
        float fatNeedAfterWorkout = getFatNeedAfterWorkout(calorieNeedAfterWorkout);

        float carbohydrateNeedAfterWorkout = getCarbohydrateNeedAfterWorkout(calorieNeedAfterWorkout, proteinNeedAfterWorkout, fatNeedAfterWorkout);

        // Computing fluid need with and without caloriesBurnt isolates the workout's extra fluid.
        // Both are rounded to 100 first, so the difference is a multiple of 100.
        float total = getTotalFluidNeed(
                userProfile.getAltezza(context),
                userProfile.getPeso(context),
                userProfile.getBmrGoal(context),
                caloriesBurnt,
                false, false,
                userProfile.getSesso(context));
        float totalWithoutExercise = getTotalFluidNeed(userProfile.getAltezza(context), userProfile.getPeso(context), userProfile.getBmrGoal(context), 0, false, false, userProfile.getSesso(context));

        float additionalFluidsAfterExercise;
        additionalFluidsAfterExercise = total - totalWithoutExercise;

        int calorieNeeds = (int) calorieNeedAfterWorkout;

        // Stored as grams times one million, rounded up, so values above about 2147 g exceed int
        // range.
        int proteinNeed = (int) (Math.ceil(proteinNeedAfterWorkout * 1000000));
        int carbs = (int) (Math.ceil(carbohydrateNeedAfterWorkout * 1000000));
        int fats = (int) (Math.ceil(fatNeedAfterWorkout * 1000000));

        int bottleML = userProfile.getGlassWater(context);
        int liquidsGoal;
        // Expressed in whole bottles, never less than one. Example: 400 extra with 250 bottles
        // gives 1.6, which rounds to 2, so 500.
        if (additionalFluidsAfterExercise <= bottleML) {
            liquidsGoal = bottleML;
        } else {
            liquidsGoal = Math.round(additionalFluidsAfterExercise / bottleML) * bottleML;
        }

        myDataBaseAdapter.open();
        myDataBaseAdapter.updateNutritionGoalAfterWorkout(idNutritionGoal, calorieNeeds, carbs, proteinNeed, fats, liquidsGoal);
        myDataBaseAdapter.close();
    }
}

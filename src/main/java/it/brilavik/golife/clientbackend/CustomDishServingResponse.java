/*
 * Holds three Nutrition values read under the keys servingNutritionalRecap, todayNutritionalImpact
 * and mealNutritionalImpact. The class adds no logic beyond its getters and chaining setters.
 */
package it.brilavik.golife.clientbackend;

import com.google.gson.annotations.SerializedName;

public class CustomDishServingResponse {
    @SerializedName("servingNutritionalRecap")
    private Nutrition servingNutritionalRecap;

    @SerializedName("todayNutritionalImpact")
    private Nutrition todayNutritionalImpact;

    @SerializedName("mealNutritionalImpact")
    private Nutrition mealNutritionalImpact;

    /**
     * Arguments are stored as given with no null checks, so any of the three may be null. Gson
     * also leaves a field null when its key is missing from the JSON.
     */
    public CustomDishServingResponse(Nutrition servingNutritionalRecap, Nutrition todayNutritionalImpact, Nutrition mealNutritionalImpact){
        this.servingNutritionalRecap=servingNutritionalRecap;
        this.todayNutritionalImpact=todayNutritionalImpact;
        this.mealNutritionalImpact=mealNutritionalImpact;
    }

    public Nutrition getServingNutritionalRecap() {
        return servingNutritionalRecap;
    }

    /**
     * Each setter returns this, which allows calls such as
     * setServingNutritionalRecap(a).setMealNutritionalImpact(b).
     */
    public CustomDishServingResponse setServingNutritionalRecap(Nutrition servingNutritionalRecap) {
        this.servingNutritionalRecap = servingNutritionalRecap;
        return this;
    }

    public Nutrition getTodayNutritionalImpact() {
        return todayNutritionalImpact;
    }

    public CustomDishServingResponse setTodayNutritionalImpact(Nutrition todayNutritionalImpact) {
        this.todayNutritionalImpact = todayNutritionalImpact;
        return this;
    }

    public Nutrition getMealNutritionalImpact() {
        return mealNutritionalImpact;
    }

    public CustomDishServingResponse setMealNutritionalImpact(Nutrition mealNutritionalImpact) {
        this.mealNutritionalImpact = mealNutritionalImpact;
        return this;
    }
}

/*
 * Gson model pairing a dish id with two nested Nutrition objects, one for the day and one for the
 * meal, each written as a JSON object under its serialized name. Setters return this so that
 * updates can be chained.
 */
package it.brilavik.golife.clientbackend;

import com.google.gson.annotations.SerializedName;

public class NutritionalContext {

    @SerializedName("dishId")
    private Integer dishId;
    @SerializedName("todayNutritionalRecap")
    private Nutrition todayNutritionalRecap;
    @SerializedName("mealNutritionalRecap")
    private Nutrition mealNutritionalRecap;

    /**
     * No argument is checked, so any field may end up null and is then omitted by default Gson
     * serialization.
     */
    public NutritionalContext(Integer dishId, Nutrition todayNutritionalRecap, Nutrition mealNutritionalRecap){
        this.dishId = dishId;
        this.todayNutritionalRecap = todayNutritionalRecap;
        this.mealNutritionalRecap = mealNutritionalRecap;
    }

    public Integer getDishId() {
        return dishId;
    }

    public NutritionalContext setDishId(Integer dishId) {
        this.dishId = dishId;
        return this;
    }

    public Nutrition getTodayNutritionalRecap() {
        return todayNutritionalRecap;
    }

    public NutritionalContext setTodayNutritionalRecap(Nutrition todayNutritionalRecap) {
        this.todayNutritionalRecap = todayNutritionalRecap;
        return this;
    }

    public Nutrition getMealNutritionalRecap() {
        return mealNutritionalRecap;
    }

    public NutritionalContext setMealNutritionalRecap(Nutrition mealNutritionalRecap) {
        this.mealNutritionalRecap = mealNutritionalRecap;
        return this;
    }
}

/*
 * Model of a dish as returned by getDishDetail: its localised name and description, per-gram
 * macronutrient and energy values, and its servings. Fields are public and can also be reached
 * through getters and through setters that return this for chaining. No values are computed here;
 * everything is stored as received or as passed in.
 */
package it.brilavik.golife.clientbackend;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Dish {

    @SerializedName("id")
    public int id;

    @SerializedName("localisedName")
    public String localisedName;

    @SerializedName("localisedDescription")
    public String localisedDescription;

    @SerializedName("defaultServing")
    public DishServing defaultServing;

    /**
     * The JSON key carries the unit and the Java name drops it, so the value is micrograms per
     * gram. For example, 5 g of carbohydrate per 100 g is 5,000,000 µg / 100 g = 50,000.
     */
    @SerializedName("microgramCarbohydratePerGram")
    public int carbohydratePerGram;

    /**
     * Protein and fat below use the same micrograms-per-gram unit as carbohydrate.
     */
    @SerializedName("microgramProteinPerGram")
    public int proteinPerGram;

    @SerializedName("microgramFatPerGram")
    public int fatPerGram;

    /**
     * Unlike the macronutrients, this is a float in kilocalories per gram, so a 250 g serving at
     * 1.2 gives 300 kcal.
     */
    @SerializedName("kCaloriesPerGram")
    public float caloriesPerGram;

    /**
     * Can hold several servings. defaultServing is a separate field, and which of the two gets
     * filled depends on the constructor used.
     */
    @SerializedName("servings")
    public List<DishServing> servings;

    /**
     * Fills servings and leaves defaultServing null. Arguments run carbohydrate, protein, fat,
     * then calories; the three ints share a type, so a swapped pair still compiles.
     */
    public Dish( int id, String localisedName, String localisedDescription, int carbohydratePerGram, int proteinPerGram, int fatPerGram,float caloriesPerGram,  List<DishServing> servings) {
        this.id = id;
        this.localisedName = localisedName;
        this.localisedDescription = localisedDescription;
        this.servings = servings;
        this.carbohydratePerGram = carbohydratePerGram;
        this.proteinPerGram = proteinPerGram;
        this.fatPerGram = fatPerGram;
        this.caloriesPerGram = caloriesPerGram;
    }

    /**
     * Fills defaultServing and leaves servings null. It differs from the constructor above only in
     * the type of its last argument.
     */
    public Dish( int id, String localisedName, String localisedDescription, int carbohydratePerGram, int proteinPerGram, int fatPerGram,float caloriesPerGram, DishServing defaultServing) {
        this.id = id;
        this.localisedName = localisedName;
        this.localisedDescription = localisedDescription;
        this.defaultServing = defaultServing;
        this.carbohydratePerGram = carbohydratePerGram;
        this.proteinPerGram = proteinPerGram;
        this.fatPerGram = fatPerGram;
        this.caloriesPerGram = caloriesPerGram;
    }

    public int getId() {
        return id;
    }

    public Dish setId(int id) {
        this.id = id;
        return this;
    }

    public String getLocalisedName() {
        return localisedName;
    }

    public Dish setLocalisedName(String localisedName) {
        this.localisedName = localisedName;
        return this;
    }

    public String getLocalisedDescription() {
        return localisedDescription;
    }

    public Dish setLocalisedDescription(String localisedDescription) {
        this.localisedDescription = localisedDescription;
        return this;
    }

    public DishServing getDefaultServing() {
        return defaultServing;
    }

    public Dish setDefaultServing(DishServing defaultServing) {
        this.defaultServing = defaultServing;
        return this;
    }

    public List<DishServing> getServings() {
        return servings;
    }

    public Dish setServings(List<DishServing> servings) {
        this.servings = servings;
        return this;
    }

    public int getProteinPerGram() {
        return proteinPerGram;
    }

    public Dish setProteinPerGram(int proteinPerGram) {
        this.proteinPerGram = proteinPerGram;
        return this;
    }

    public int getFatPerGram() {
        return fatPerGram;
    }

    public Dish setFatPerGram(int fatPerGram) {
        this.fatPerGram = fatPerGram;
        return this;
    }

    public int getCarbohydratePerGram() {
        return carbohydratePerGram;
    }

    public Dish setCarbohydratePerGram(int carbohydratePerGram) {
        this.carbohydratePerGram = carbohydratePerGram;
        return this;
    }

    public float getCaloriesPerGram() {
        return caloriesPerGram;
    }

    public Dish setCaloriesPerGram(float caloriesPerGram) {
        this.caloriesPerGram = caloriesPerGram;
        return this;
    }
}

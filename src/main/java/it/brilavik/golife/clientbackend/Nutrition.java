/*
 * Gson model of nutrient amounts: protein, fat and carbohydrate in milligrams and calories in
 * kcal, under the JSON names given by @SerializedName. The calorie-only constructor leaves the
 * three macros null, which default Gson leaves out when serializing. Each setter returns this, so
 * calls can be chained, e.g. new Nutrition(500f).setFatMg(20L).
 */
package it.brilavik.golife.clientbackend;

import com.google.gson.annotations.SerializedName;

public class Nutrition {
    @SerializedName("protein_mg")
    private Long proteinMg;
    @SerializedName("fat_mg")
    private Long fatMg;
    @SerializedName("carbohydrate_mg")
    private Long carbohydrateMg;
    @SerializedName("calories_kcal")
    private Float caloriesKcal;

    public Nutrition(Float caloriesKcal){
        this.caloriesKcal = caloriesKcal;
    }

    /**
     * Any argument may be null, since all fields are boxed types.
     */
    public Nutrition(Long proteinMg, Long fatMg, Long carbohydrateMg, Float caloriesKcal) {
        this.proteinMg = proteinMg;
        this.fatMg = fatMg;
        this.carbohydrateMg = carbohydrateMg;
        this.caloriesKcal = caloriesKcal;
    }

    public Long getProteinMg() {
        return proteinMg;
    }

    public Nutrition setProteinMg(Long proteinMg) {
        this.proteinMg = proteinMg;
        return this;
    }

    public Long getFatMg() {
        return fatMg;
    }

    public Nutrition setFatMg(Long fatMg) {
        this.fatMg = fatMg;
        return this;
    }

    public Long getCarbohydrateMg() {
        return carbohydrateMg;
    }

    public Nutrition setCarbohydrateMg(Long carbohydrateMg) {
        this.carbohydrateMg = carbohydrateMg;
        return this;
    }

    public Float getCaloriesKcal() {
        return caloriesKcal;
    }

    public Nutrition setCaloriesKcal(Float caloriesKcal) {
        this.caloriesKcal = caloriesKcal;
        return this;
    }
}

/*
 * Nutritional breakdown of one food, as returned by getFoodById. Every value is kept as a String,
 * numeric ones included, so callers must parse it before doing arithmetic and must handle null
 * when a key is absent from the JSON. After construction the object is read-only, with getters and
 * no setters. The Java field names differ from the JSON keys, and the key suffix gives each
 * value's unit.
 */
package it.brilavik.golife.clientbackend;

import com.google.gson.annotations.SerializedName;

public class FoodResponse {

	@SerializedName("localisedName")
	String localisedName;

	/**
	 * Energy is in kilocalories, as the _kcal suffix says.
	 */
	@SerializedName("calories_kcal")
	String calories;

	/**
	 * Protein, fat, carbohydrate, sugar, fibre, water, other, and the saturated, mono, poly and
	 * trans fat amounts are all in grams.
	 */
	@SerializedName("protein_g")
	String totalProtein;

	@SerializedName("fat_g")
	String totalFat;

	/**
	 * Cholesterol and the minerals iron, calcium, sodium, potassium and magnesium are in
	 * milligrams.
	 */
	@SerializedName("cholesterol_mg")
	String cholesterol;

	@SerializedName("carbohydrate_g")
	String totalCarbohydrates;

	@SerializedName("sugar_g")
	String sugar;

	@SerializedName("dietary_fiber_g")
	String dietaryTotalFibre;

	@SerializedName("iron_mg")
	String iron;

	@SerializedName("calcium_mg")
	String calcium;

	@SerializedName("sodium_mg")
	String sodium;

	@SerializedName("potassium_mg")
	String potassium;

	@SerializedName("magnesium_mg")
	String magnesium;

	@SerializedName("water_g")
	String water;

	@SerializedName("other_g")
	String other;

	/**
	 * Vitamins A, C, B6 and D are in milligrams, but B12 is in nanograms, so 2.4 µg arrives as
	 * 2400.
	 */
	@SerializedName("vitamin_a_mg")
	String vitaminA;

	@SerializedName("vitamin_c_mg")
	String vitaminC;

	@SerializedName("vitamin_b6_mg")
	String vitaminB6;

	@SerializedName("vitamin_b12_ng")
	String vitaminB12;

	@SerializedName("vitamin_d_mg")
	String vitaminD;

	@SerializedName("saturated_fat_g")
	String saturatedFattyAcid;

	/**
	 * A percentage rather than a mass, unlike saturatedFattyAcid above it, which is in grams.
	 */
	@SerializedName("saturated_fat_percent")
	String saturatedFatPercent;

	@SerializedName("monounsaturated_fat_g")
	String monoUnsaturatedFattyAcid;

	@SerializedName("polyunsaturated_fat_g")
	String polyUnsaturatedFattyAcid;

	@SerializedName("trans_fat_g")
	String transFat;

	/**
	 * Takes 25 String arguments in the same order as the fields. All share one type, so arguments
	 * must be passed in exactly this order, because a swapped pair compiles and attaches a value
	 * to the wrong nutrient.
	 */
	public FoodResponse(String localisedName, String calories, String totalProtein, String totalFat, String cholesterol,
	                    String totalCarbohydrates, String sugar, String dietaryTotalFibre, String iron, String calcium, String sodium,
	                    String potassium, String magnesium, String water, String other, String vitaminA, String vitaminC, String vitaminB6,
	                    String vitaminB12, String vitaminD, String saturatedFattyAcid, String saturatedFatPercent, String monoUnsaturatedFattyAcid,
	                    String polyUnsaturatedFattyAcid, String transFat) {

		this.localisedName = localisedName;
		this.calories = calories;
		this.totalProtein = totalProtein;
		this.totalFat = totalFat;
		this.cholesterol = cholesterol;
		this.totalCarbohydrates = totalCarbohydrates;
		this.sugar = sugar;
		this.dietaryTotalFibre = dietaryTotalFibre;
		this.iron = iron;
		this.calcium = calcium;
		this.sodium = sodium;
		this.potassium = potassium;
		this.magnesium = magnesium;
		this.water = water;
		this.other = other;
		this.vitaminA = vitaminA;
		this.vitaminC = vitaminC;
		this.vitaminB6 = vitaminB6;
		this.vitaminB12 = vitaminB12;
		this.vitaminD = vitaminD;
		this.saturatedFattyAcid = saturatedFattyAcid;
		this.saturatedFatPercent = saturatedFatPercent;
		this.monoUnsaturatedFattyAcid = monoUnsaturatedFattyAcid;
		this.polyUnsaturatedFattyAcid = polyUnsaturatedFattyAcid;
		this.transFat = transFat;
	}

	public String getLocalisedName() {
		return localisedName;
	}

	public String getCalories() {
		return calories;
	}

	public String getTotalProtein() {
		return totalProtein;
	}

	public String getTotalFat() {
		return totalFat;
	}

	public String getCholesterol() {
		return cholesterol;
	}

	public String getTotalCarbohydrates() {
		return totalCarbohydrates;
	}

	public String getSugar() {
		return sugar;
	}

	public String getDietaryTotalFibre() {
		return dietaryTotalFibre;
	}

	public String getIron() {
		return iron;
	}

	public String getCalcium() {
		return calcium;
	}

	public String getSodium() {
		return sodium;
	}

	public String getPotassium() {
		return potassium;
	}

	public String getMagnesium() {
		return magnesium;
	}

	public String getWater() {
		return water;
	}

	public String getOther() {
		return other;
	}

	public String getVitaminA() {
		return vitaminA;
	}

	public String getVitaminC() {
		return vitaminC;
	}

	public String getVitaminB6() {
		return vitaminB6;
	}

	public String getVitaminB12() {
		return vitaminB12;
	}

	public String getVitaminD() {
		return vitaminD;
	}

	public String getSaturatedFattyAcid() {
		return saturatedFattyAcid;
	}

	public String getSaturatedFatPercent() {
		return saturatedFatPercent;
	}

	public String getMonoUnsaturatedFattyAcid() {
		return monoUnsaturatedFattyAcid;
	}

	public String getPolyUnsaturatedFattyAcid() {
		return polyUnsaturatedFattyAcid;
	}

	public String getTransFat() {
		return transFat;
	}
}

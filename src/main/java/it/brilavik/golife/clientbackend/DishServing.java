/*
 * Model of one serving option of a dish, filled from JSON or built in code with two field-filling
 * constructors, an empty constructor and chaining setters. It only stores values. It does no
 * conversion between quantity, real and measureUnit, and does not check that type or measureUnit
 * hold any particular value.
 */
package it.brilavik.golife.clientbackend;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

public class DishServing {

    /**
     * Boxed Integer, so an absent id stays null instead of becoming 0.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("localisedName")
    private String localisedName;

    @SerializedName("measureUnit")
    private String measureUnit;

    @SerializedName("type")
    private String type;

    /**
     * quantity is an int while real is a float. Both are stored exactly as received, and nothing
     * keeps them consistent with each other.
     */
    @SerializedName("quantity")
    private int quantity;

    @SerializedName("real")
    private float real;

    /**
     * Kept as a raw Gson JsonArray rather than a typed list, so callers must read and interpret
     * its elements themselves.
     */
    @SerializedName("servingPlurables")
    private JsonArray servingPlurables;

    @SerializedName("localisedDescription")
    private String localisedDescription;

    /**
     * Stays false unless the JSON sets it, the nine-argument constructor passes true, or
     * setDefault is called.
     */
    @SerializedName("isDefault")
    private boolean isDefault;

    public DishServing(Integer id,String localisedName, String measureUnit, String type, int quantity, float real, JsonArray servingPlurables,boolean isDefault, String localisedDescription) {
        this.id = id;
        this.localisedName = localisedName;
        this.measureUnit = measureUnit;
        this.type = type;
        this.quantity = quantity;
        this.real = real;
        this.servingPlurables = servingPlurables;
        this.isDefault = isDefault;
        this.localisedDescription = localisedDescription;
    }

    /**
     * Same as the nine-argument constructor but without isDefault, which therefore keeps its
     * default of false.
     */
    public DishServing(Integer id,String localisedName, String measureUnit, String type, int quantity, float real, JsonArray servingPlurables, String localisedDescription) {
        this.id = id;
        this.localisedName = localisedName;
        this.measureUnit = measureUnit;
        this.type = type;
        this.quantity = quantity;
        this.real = real;
        this.servingPlurables = servingPlurables;
        this.localisedDescription = localisedDescription;
    }

    /**
     * Leaves every field at its Java default: null references, 0 for quantity and real, and false
     * for isDefault.
     */
    public DishServing() {

    }

    public Integer getId() {
        return id;
    }

    public DishServing setId(Integer id) {
        this.id = id;
        return this;
    }

    public String getLocalisedName() {
        return localisedName;
    }

    public DishServing setLocalisedName(String localisedName) {
        this.localisedName = localisedName;
        return this;
    }

    public String getLocalisedDescription() {
        return localisedDescription;
    }

    public DishServing setLocalisedDescription(String localisedDescription) {
        this.localisedDescription = localisedDescription;
        return this;
    }

    public String getMeasureUnit() {
        return measureUnit;
    }

    public DishServing setMeasureUnit(String measureUnit) {
        this.measureUnit = measureUnit;
        return this;
    }

    public String getType() {
        return type;
    }

    public DishServing setType(String type) {
        this.type = type;
        return this;
    }

    public int getQuantity() {
        return quantity;
    }

    public DishServing setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public float getReal() {
        return real;
    }

    public DishServing setReal(float real) {
        this.real = real;
        return this;
    }

    public JsonArray getServingPlurables() {
        return servingPlurables;
    }

    public DishServing setServingPlurables(JsonArray servingPlurables) {
        this.servingPlurables = servingPlurables;
        return this;
    }

    /**
     * The accessors are named isDefault and setDefault. Gson maps the isDefault key through the
     * field annotation, not through these methods.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public DishServing setDefault(boolean aDefault) {
        isDefault = aDefault;
        return this;
    }
}

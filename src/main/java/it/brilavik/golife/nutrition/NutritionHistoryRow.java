/*
 * Holds one nutrition history entry: name, calories, weight with its unit, id, favourite id, and
 * favourite and enabled flags. Most setters return the row so calls can be chained, but
 * setFavourite returns nothing. The favourite flag has no getter and is read through its
 * package-private field.
 */
package it.brilavik.golife.nutrition;

public class NutritionHistoryRow {
    private String name;
    private int calories;
    private float weight;
    private String unit;
    boolean isFavourite;
    boolean isEnable;
    private int id;
    private int idFavourite;

    /**
     * Parameter order differs from the field order: id comes between isFavourite and isEnable, and
     * idFavourite comes last.
     */
    public NutritionHistoryRow(String name, int calories, float weight, String unit,boolean isFavourite,int id,boolean isEnable,int idFavourite){
        this.name = name;
        this.calories = calories;
        this.weight = weight;
        this.isFavourite = isFavourite;
        this.isEnable = isEnable;
        this.id = id;
        this.idFavourite = idFavourite;
        this.unit = unit;
    }

    public int getIdFavourite(){return this.idFavourite;}
    public String getName(){ return this.name;}
    public NutritionHistoryRow setName(String name) { this.name = name; return this; }

    public int getCalories() { return this.calories;}
    public NutritionHistoryRow setCalories(int calories) { this.calories = calories; return this; }

    public float getWeight(){ return this.weight;}
    public NutritionHistoryRow setWeight(float weight) { this.weight = weight; return this; }

    public void setFavourite(boolean isFavourite){ this.isFavourite = isFavourite;}

    public boolean isEnable(){ return this.isEnable;}
    public NutritionHistoryRow setEnable(boolean isEnable){ this.isEnable = isEnable; return this;}

    public int getId(){ return this.id;}
    public NutritionHistoryRow setId(int id){ this.id = id; return this;}

    public String getUnit(){ return this.unit; }
    public NutritionHistoryRow setUnit(String unit){ this.unit = unit; return this;}
}

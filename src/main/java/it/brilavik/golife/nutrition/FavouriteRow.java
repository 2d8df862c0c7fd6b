/*
 * Holds one favourite entry: its name, calories, weight, an id, an enabled flag, and the dish and
 * meal ids it refers to. Each setter returns the same instance so calls can be chained. The dish
 * and meal ids have no setters and are fixed by the constructor.
 */
package it.brilavik.golife.nutrition;

public class FavouriteRow {

    /**
     * Package-visible, so code in the same package can read or change it without going through
     * setEnable.
     */
    boolean isEnable;
    private String name;
    private int calories;
    private float weight;
    private int id;
    private int idDish;
    private int idMeal;

    public FavouriteRow(String name, int calories, float weight, int id, boolean isEnable, int idDishInDb, int idMealInDb) {
        this.name = name;
        this.calories = calories;
        this.weight = weight;
        this.id = id;
        this.isEnable = isEnable;
        this.idDish = idDishInDb;
        this.idMeal = idMealInDb;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public FavouriteRow setEnable(boolean enable) {
        isEnable = enable;
        return this;
    }

    public String getName() {
        return name;
    }

    public FavouriteRow setName(String name) {
        this.name = name;
        return this;
    }

    public int getCalories() {
        return calories;
    }

    public FavouriteRow setCalories(int calories) {
        this.calories = calories;
        return this;
    }

    public float getWeight() {
        return weight;
    }

    public FavouriteRow setWeight(float weight) {
        this.weight = weight;
        return this;
    }

    public int getId() {
        return id;
    }

    public FavouriteRow setId(int id) {
        this.id = id;
        return this;
    }

    public int getIdDish() {
        return idDish;
    }

    public int getIdMeal() {
        return idMeal;
    }
}

package it.brilavik.golife.vocalVoice;

/**
 * A meal the voice agent can save the food in
 */
public class Meal {

    private String name;
    private int id;

    public Meal(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}

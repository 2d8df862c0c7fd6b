/*
 * Holds one glass cell's capacity and number text, fixed at construction, and an empty flag that
 * setEmpty() can change; WaterAdapter reads all three.
 */
package it.brilavik.golife.main;

public class WaterItem {
    private String capacity;
    private String number;
    private boolean empty;

    public WaterItem(String capacity, String number, boolean empty) {
        this.capacity = capacity;
        this.number = number;
        this.empty = empty;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getNumber() {
        return number;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}

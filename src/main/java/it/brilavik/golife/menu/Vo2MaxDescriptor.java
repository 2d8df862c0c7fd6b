/*
 * Holds an age range, fromAge to tillAge, with three float values named beginner, regular and pro.
 * The constructor sets all five, and only fromAge has a setter.
 */
package it.brilavik.golife.menu;

public class Vo2MaxDescriptor {
    private int fromAge;
    private int tillAge;
    private float beginner;
    private float regular;
    private float pro;

    public Vo2MaxDescriptor(int fromAge, int tillAge, float beginner, float regular, float pro) {
        this.fromAge = fromAge;
        this.tillAge = tillAge;
        this.beginner = beginner;
        this.regular = regular;
        this.pro = pro;
    }

    public int getFromAge() {
        return fromAge;
    }

    public void setFromAge(int fromAge) {
        this.fromAge = fromAge;
    }

    public int getTillAge() {
        return tillAge;
    }

    public float getBeginner() {
        return beginner;
    }

    public float getRegular() {
        return regular;
    }

    public float getPro() {
        return pro;
    }
}

/*
 * Holds one swim lap's row values for ItemSwimHistory2Adapter: lap number, calories, descriptor
 * text and stroke count. Only calories can change after construction, through a setter that
 * returns the model for chaining.
 */
package device;

class ItemSwimHistory2Model {
    private int lapNumber, calorie, numStrokes;
    private String descriptor;

    ItemSwimHistory2Model (int lapNumber, int calorie, String descriptor, int numStrokes) {
        this.lapNumber = lapNumber;
        this.calorie = calorie;
        this.descriptor = descriptor;
        this.numStrokes = numStrokes;
    }

    public int getLapNumber() { return this.lapNumber; }

    public int getCalorie() { return this.calorie; }
    public ItemSwimHistory2Model setCalorie (int calorie) {
        this.calorie = calorie;
        return this;
    }

    public String getDescriptor() { return this.descriptor; }

    public int getNumStrokes() { return numStrokes; }
}

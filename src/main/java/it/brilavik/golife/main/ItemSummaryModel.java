/*
 * Data holder for one summary row: the workout id it refers to, the icon and arrow strings shown
 * in the iconic font, the row text and a hasDetail flag. workoutId is fixed by the constructor,
 * while every other field also has a setter.
 */
package it.brilavik.golife.main;

class ItemSummaryModel {

    private String icon;
    private boolean hasDetail;
    private String arrow;
    private String text;
    private int workoutId;

    /**
     * The order is icon, text, arrow, then the flag; the three strings share one type, so swapping
     * them still compiles.
     */
    public ItemSummaryModel(int workoutId, String icon, String text, String arrow, boolean hasDetail) {
        this.workoutId = workoutId;
        this.icon = icon;
        this.text = text;
        this.arrow = arrow;
        this.hasDetail = hasDetail;
    }

    public int getWorkoutId() {
        return this.workoutId;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getArrow() {
        return this.arrow;
    }

    public void setArrow(String cta) {
        this.arrow = cta;
    }

    public boolean hasDetail() {
        return this.hasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }
}

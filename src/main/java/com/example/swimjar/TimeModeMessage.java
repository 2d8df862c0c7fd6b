/*
 * Holds one per-interval entry of a time-mode session. WaveUtil.nextGO fills it from a packet
 * whose byte 1 is 0a and byte 2 is c5 or 85, then appends it to the SwimInfo's second timer-mode
 * list.
 */
package com.example.swimjar;

public class TimeModeMessage {
    /**
     * Read from the single byte at offset 3. Stroke count, calories and timer are two-byte fields
     * at offsets 4, 6 and 8, and swim style is the byte at offset 10, all parsed as base-16 text.
     */
    private int bodyOrder;
    private int intervalStrokeCount;
    private int caloriesPerLap;
    private int intervalTimer;
    private int intervalSwimStyle;

    public int getBodyOrder() {
        return bodyOrder;
    }

    public void setBodyOrder(int bodyOrder) {
        this.bodyOrder = bodyOrder;
    }

    public int getIntervalStrokeCount() {
        return intervalStrokeCount;
    }

    public void setIntervalStrokeCount(int intervalStrokeCount) {
        this.intervalStrokeCount = intervalStrokeCount;
    }

    public int getCaloriesPerLap() {
        return caloriesPerLap;
    }

    public void setCaloriesPerLap(int caloriesPerLap) {
        this.caloriesPerLap = caloriesPerLap;
    }

    public int getIntervalTimer() {
        return intervalTimer;
    }

    public void setIntervalTimer(int intervalTimer) {
        this.intervalTimer = intervalTimer;
    }

    public int getIntervalSwimStyle() {
        return intervalSwimStyle;
    }

    public void setIntervalSwimStyle(int intervalSwimStyle) {
        this.intervalSwimStyle = intervalSwimStyle;
    }
}

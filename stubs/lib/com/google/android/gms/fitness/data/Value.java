// Stand-in for Google Fit's Value (play-services-fitness, not served): one int or float value of a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private Number value;

    public void setFloat(float value) {
        this.value = value;
    }

    public void setInt(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

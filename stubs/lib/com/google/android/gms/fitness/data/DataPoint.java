// Stand-in for Google Fit's DataPoint (play-services-fitness, not served): a time interval with field values.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final Map<Field, Value> values = new HashMap<>();
    private long startMillis, endMillis;

    DataPoint(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Google Fit keeps point times in nanoseconds. This stub converts them to milliseconds, so any
     * part below a millisecond is lost.
     */
    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startMillis = unit.toMillis(start);
        endMillis = unit.toMillis(end);
        return this;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field) {
        return values.computeIfAbsent(field, f -> new Value());
    }

    public DataType getDataType() {
        return dataType;
    }
}

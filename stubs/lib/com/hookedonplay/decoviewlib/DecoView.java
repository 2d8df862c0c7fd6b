// Stand-in for DecoView (com.hookedonplay:decoviewlib, not served): a View drawing each series as an arc at its
// current value; events and moveTo set the value after their delay and duration (no animation).
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final List<Runnable> pendingEvents = new ArrayList<>();
    private int totalAngle = 360, rotateAngle = 0;

    public DecoView(Context context) {
        super(context);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    public void addEvent(DecoEvent event) {
        Runnable apply = new Runnable() {
            @Override
            public void run() {
                pendingEvents.remove(this);
                SeriesItem item = series.get(event.getIndex());
                if (event.getColor() != null)
                    item.setColor(event.getColor());
                item.moveTo(event.getEndPosition());
                invalidate();
            }
        };
        pendingEvents.add(apply);
        postDelayed(apply, event.getDelay() + event.getDuration());
    }

    public void moveTo(int index, float position, int duration) {
        addEvent(new DecoEvent.Builder(position).setIndex(index).setDuration(duration).build());
    }

    // total angle of a full series and where it starts, clockwise from the top
    public void configureAngles(int totalAngle, int rotateAngle) {
        this.totalAngle = totalAngle;
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    public void executeReset() {
        for (Runnable event : pendingEvents)
            removeCallbacks(event);
        pendingEvents.clear();
        for (SeriesItem item : series)
            item.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        float left = getPaddingLeft() + (width - size) / 2, top = getPaddingTop() + (height - size) / 2;
        RectF bounds = new RectF(left, top, left + size, top + size);
        for (SeriesItem item : series)
            item.draw(canvas, bounds, rotateAngle - 90, totalAngle);
    }
}

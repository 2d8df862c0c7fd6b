// Stand-in for DecoView's SeriesItem (com.hookedonplay:decoviewlib, not served): one arc, its range, value and look.
package com.hookedonplay.decoviewlib.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SeriesItem {
    private int color;
    private final float min, max, initial, lineWidth;
    private final boolean initialVisibility, capRounded;
    private final List<EdgeDetail> edgeDetails;
    private float position;
    private boolean visible;

    private SeriesItem(Builder builder) {
        color = builder.color;
        min = builder.min;
        max = builder.max;
        initial = builder.initial;
        lineWidth = builder.lineWidth;
        initialVisibility = builder.initialVisibility;
        capRounded = builder.capRounded;
        edgeDetails = builder.edgeDetails;
        reset();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void reset() {
        position = initial;
        visible = initialVisibility;
    }

    public void moveTo(float position) {
        this.position = Math.max(min, Math.min(max, position));
        visible = true;
    }

    // draws the arc from startAngle, sweeping its share of totalAngle, centred on the stroke inside bounds
    public void draw(Canvas canvas, RectF bounds, float startAngle, float totalAngle) {
        if (!visible || max <= min)
            return;
        float sweep = totalAngle * (position - min) / (max - min);
        RectF oval = new RectF(bounds);
        oval.inset(lineWidth / 2, lineWidth / 2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(capRounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(color);
        canvas.drawArc(oval, startAngle, sweep, false, paint);
        for (EdgeDetail edge : edgeDetails) {
            float width = lineWidth * edge.ratio;
            RectF edgeOval = new RectF(oval);
            float inset = (lineWidth - width) / 2;
            edgeOval.inset(edge.edgeType == EdgeDetail.EdgeType.EDGE_INNER ? inset : -inset, edge.edgeType == EdgeDetail.EdgeType.EDGE_INNER ? inset : -inset);
            paint.setStrokeWidth(width);
            paint.setColor(edge.color);
            canvas.drawArc(edgeOval, startAngle, sweep, false, paint);
        }
    }

    public static class Builder {
        private final int color;
        private float min = 0, max = 100, initial = 0, lineWidth = 30;
        private boolean initialVisibility = true, capRounded = true;
        private final List<EdgeDetail> edgeDetails = new ArrayList<>();

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float min, float max, float initial) {
            this.min = min;
            this.max = max;
            this.initial = initial;
            return this;
        }

        public Builder setInitialVisibility(boolean initialVisibility) {
            this.initialVisibility = initialVisibility;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder setCapRounded(boolean capRounded) {
            this.capRounded = capRounded;
            return this;
        }

        public Builder addEdgeDetail(EdgeDetail edgeDetail) {
            edgeDetails.add(edgeDetail);
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}

// Stand-in for DecoView's EdgeDetail (com.hookedonplay:decoviewlib, not served): a shaded band along one edge of an arc.
package com.hookedonplay.decoviewlib.charts;

public class EdgeDetail {
    public enum EdgeType {EDGE_INNER, EDGE_OUTER}

    final EdgeType edgeType;
    final int color;
    final float ratio;

    public EdgeDetail(EdgeType edgeType, int color, float ratio) {
        this.edgeType = edgeType;
        this.color = color;
        this.ratio = ratio;
    }
}

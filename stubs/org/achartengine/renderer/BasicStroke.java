/*
 * Stand-in for achartengine (not served): line strokes, as dash lengths in pixels (none: solid).
 */
package org.achartengine.renderer;

public class BasicStroke {
    public static final BasicStroke SOLID = new BasicStroke(null);
    public static final BasicStroke DASHED = new BasicStroke(new float[] { 10, 10 });
    public static final BasicStroke DOTTED = new BasicStroke(new float[] { 2, 8 });

    private final float[] intervals;

    private BasicStroke(float[] intervals) {
        this.intervals = intervals;
    }

    public float[] getIntervals() {
        return intervals;
    }
}

/*
 * Stand-in for achartengine (not served): the bar chart type and its one kind.
 */
package org.achartengine.chart;

public class BarChart {
    public static final String TYPE = "Bar";

    public enum Type {
        DEFAULT
    }
}

/*
 * Stand-in for achartengine (not served): the name of the line chart type in a combined chart.
 */
package org.achartengine.chart;

public class LineChart {
    public static final String TYPE = "Line";
}

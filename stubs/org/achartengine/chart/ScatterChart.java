/*
 * Stand-in for achartengine (not served): the name of the scatter chart type in a combined chart.
 */
package org.achartengine.chart;

public class ScatterChart {
    public static final String TYPE = "Scatter";
}

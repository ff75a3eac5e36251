/*
 * Stand-in for achartengine (not served): the point styles the app's charts name.
 */
package org.achartengine.chart;

public enum PointStyle {
    POINT, CIRCLE
}

/*
 * Stand-in for achartengine (not served): makes the chart views the app asks for. A cube line
 * chart is drawn as a straight polyline here; the smoothness is not used.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
                                                       XYMultipleSeriesRenderer renderer, String[] types) {
        return new GraphicalView(context, dataset, renderer, types);
    }

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, dataset, renderer, new String[] { BarChart.TYPE });
    }

    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                     XYMultipleSeriesRenderer renderer, float smoothness) {
        return new GraphicalView(context, dataset, renderer, new String[] { LineChart.TYPE });
    }
}

/*
 * Stand-in for achartengine (not served): a view that draws an x/y chart plainly on its Canvas:
 * background, grid and fixed axis labels, axes and their titles, then each series as bars,
 * points or a straight polyline, in the colours and strokes of its renderer.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.Map;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.ScatterChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    /** chart type of each series; the last one also serves any further series */
    private final String[] types;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left, top, right, bottom;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types;
    }

    private float toX(double x) {
        double span = renderer.getXAxisMax() - renderer.getXAxisMin();
        return left + (float) ((x - renderer.getXAxisMin()) / (span == 0 ? 1 : span)) * (right - left);
    }

    private float toY(double y) {
        double span = renderer.getYAxisMax() - renderer.getYAxisMin();
        return bottom - (float) ((y - renderer.getYAxisMin()) / (span == 0 ? 1 : span)) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] margins = renderer.getMargins();
        left = margins[1];
        top = margins[0];
        right = getWidth() - margins[3];
        bottom = getHeight() - margins[2];
        canvas.drawColor(renderer.getMarginsColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getBackgroundColor());
        canvas.drawRect(left, top, right, bottom, paint);

        drawLabels(canvas);

        paint.setStrokeWidth(1);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        paint.setTextSize(renderer.getAxisTitleTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(renderer.getLabelsColor());
        canvas.drawText(renderer.getXTitle(), (left + right) / 2, getHeight() - paint.descent(), paint);
        canvas.save();
        canvas.rotate(-90, paint.getTextSize(), (top + bottom) / 2);
        canvas.drawText(renderer.getYTitle(), paint.getTextSize(), (top + bottom) / 2, paint);
        canvas.restore();

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
            String type = types[Math.min(i, types.length - 1)];
            drawSeries(canvas, dataset.getSeriesAt(i), renderer.getSeriesRendererAt(i), type);
        }
        canvas.restore();
    }

    private void drawLabels(Canvas canvas) {
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setStrokeWidth(1);
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            drawXLabel(canvas, label.getKey(), label.getValue());
        }
        for (int i = 0; i < renderer.getXLabels(); i++) {
            double x = renderer.getXAxisMin() + i * (renderer.getXAxisMax() - renderer.getXAxisMin()) / Math.max(1, renderer.getXLabels() - 1);
            drawXLabel(canvas, x, String.valueOf(Math.round(x)));
        }
        for (Map.Entry<Double, String> label : renderer.getYTextLabels().entrySet()) {
            drawYLabel(canvas, label.getKey(), label.getValue());
        }
        for (int i = 0; i < renderer.getYLabels(); i++) {
            double y = renderer.getYAxisMin() + i * (renderer.getYAxisMax() - renderer.getYAxisMin()) / Math.max(1, renderer.getYLabels() - 1);
            drawYLabel(canvas, y, String.valueOf(Math.round(y)));
        }
    }

    private void drawXLabel(Canvas canvas, double x, String text) {
        float px = toX(x);
        if (renderer.isShowCustomTextGrid()) {
            paint.setColor(renderer.getGridColor());
            canvas.drawLine(px, top, px, bottom, paint);
        }
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(renderer.getXLabelsAlign());
        canvas.drawText(text, px, bottom + paint.getTextSize() + renderer.getXLabelsPadding(), paint);
    }

    private void drawYLabel(Canvas canvas, double y, String text) {
        float py = toY(y);
        if (renderer.isShowCustomTextGrid()) {
            paint.setColor(renderer.getGridColor());
            canvas.drawLine(left, py, right, py, paint);
        }
        paint.setColor(renderer.getYLabelsColor());
        paint.setTextAlign(renderer.getYLabelsAlign());
        canvas.drawText(text, left - 4, py + paint.getTextSize() / 3, paint);
    }

    private void drawSeries(Canvas canvas, XYSeries series, SimpleSeriesRenderer seriesRenderer, String type) {
        paint.setColor(seriesRenderer.getColor());
        if (BarChart.TYPE.equals(type)) {
            float width = renderer.getBarWidth();
            if (width <= 0) {
                width = (right - left) / Math.max(1, series.getItemCount()) / (float) (1 + renderer.getBarSpacing());
            }
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = toX(series.getX(i));
                canvas.drawRect(x - width / 2, toY(series.getY(i)), x + width / 2, toY(renderer.getYAxisMin()), paint);
            }
            return;
        }
        XYSeriesRenderer xyRenderer = seriesRenderer instanceof XYSeriesRenderer ? (XYSeriesRenderer) seriesRenderer : new XYSeriesRenderer();
        if (!ScatterChart.TYPE.equals(type) && series.getItemCount() > 1) {
            Path path = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                if (i == 0) {
                    path.moveTo(toX(series.getX(i)), toY(series.getY(i)));
                } else {
                    path.lineTo(toX(series.getX(i)), toY(series.getY(i)));
                }
            }
            float[] dashes = seriesRenderer.getStroke().getIntervals();
            paint.setPathEffect(dashes == null ? null : new DashPathEffect(dashes, 0));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(xyRenderer.getLineWidth());
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
        paint.setStrokeWidth(xyRenderer.getPointStrokeWidth());
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = toX(series.getX(i));
            float y = toY(series.getY(i));
            if (xyRenderer.getPointStyle() == PointStyle.CIRCLE) {
                paint.setStyle(xyRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(x, y, renderer.getPointSize(), paint);
            } else {
                canvas.drawPoint(x, y, paint);
            }
        }
    }
}

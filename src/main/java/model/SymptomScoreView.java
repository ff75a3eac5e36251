/*
 * Draws one fixed-height result row: a leading icon or count, a divider, a score bar and, for
 * FoodItem items, a confidence bar and percent, then an ellipsized name and, once the application
 * is initialized, a disclosure arrow. Callers set the public fields text, score, maxScore,
 * percent, count and item before drawing, and nothing is drawn unless score is positive. The row
 * spans the full display width captured in the constructor, and every size is a dip value
 * multiplied by the screen density.
 */
package model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import app.EncryptedDbAdapter;
import app.model.FoodItem;
import app.model.SymptomType;

import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import icons.IconMapper;

public class SymptomScoreView extends View {

    /**
     * This is shared by all instances and built once, when the class is first loaded, from the
     * EncryptedDbAdapter singleton's database.
     */
    private static IconMapper iconMapper = new IconMapper(EncryptedDbAdapter.getInstance().getDatabase());

    public int count;
    public String text;
    public float score;
    public float maxScore;
    public int percent;
    public Object item;

    private Context context;

    private int width;
    /**
     * Field initializers run after super(context), so getContext() works here; every pixel size
     * below comes from this density, for example 42 dip at density 2 gives an 84 px row.
     */
    private float density = getContext().getResources().getDisplayMetrics().density;
    private int barHeight = (int) (5 * density);
    private int titleSize = (int) (23 * density);
    private int rowHeight = (int) (42 * density);
    private int padding = (int) (10 * density);
    private int smallPadding = (int) (4 * density);
    private int tinyPadding = (int) (4 * density);
    private int iconSize = (int) (24 * density);
    private int iconHeight = (int) (24 * density);
    private int textSize = (int) (16 * density);
    private int labelSize = (int) (18 * density);
    private int gap = (int) (3 * density);
    private int dotSize = (int) (3 * density);
    private int barOffset = (int) (29 * density);
    private int barThickness = (int) (5 * density);
    private int labelOffset = (int) (6 * density);
    private int baseline = (int) (2 * density);

    public FoodItem symptom;

    public SymptomScoreView(Context context, FoodItem item) {
        super(context);
        this.context = context;
        this.symptom = item;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The width is the whole display width rather than the parent's, and onMeasure reports it
        // unchanged.
        width = dm.widthPixels;
        // Reassigning density here does not recompute the sizes already derived from it in the
        // field initializers.
        density = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rows with zero or negative score draw nothing but still occupy their measured space.
        if (score > 0) {
            Paint paint = new Paint();
            // add score details
            Resources res = getResources();
            // Without a symptom FoodItem the row starts with an icon; with one it shows the count
            // as text instead.
            if (symptom == null) {
                // This default drawable stays unless the item is a SymptomType with one of the
                // four names below.
                int resId = R.drawable.weed;
                if(item instanceof SymptomType) {
                    SymptomType symptomType = (SymptomType) item;
                    if (symptomType != null && symptomType.name != null) {
                        // Only these four names, compared ignoring case, get their icon from
                        // IconMapper; other symptom types keep the default.
                        if (symptomType.name.equalsIgnoreCase("Sleep Quality")
                                || symptomType.name.equalsIgnoreCase("Bowel Movement")
                                || symptomType.name.equalsIgnoreCase("Energy")
                                || symptomType.name.equalsIgnoreCase("Mood")) {
                            resId = iconMapper.getIconId(symptomType.name);
                        }
                    }
                }

                Bitmap bgImage = BitmapFactory.decodeResource(res, resId);
                // The icon is decoded and scaled to iconSize by iconHeight on every draw, without
                // filtering.
                bgImage = Bitmap.createScaledBitmap(bgImage, iconSize, iconHeight, false);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(bgImage, padding, smallPadding + tinyPadding, paint);
            } else {
                paint.setColor(Color.DKGRAY);
                paint.setTextSize(labelSize);
                paint.setAntiAlias(true);
                String countStr = count + "";
                float left = (1.5f * padding);
                // This centers the count vertically; at density 2, bottom = 84 - (84 - 32) / 2 - 4
                // = 54.
                float bottom = rowHeight - (rowHeight - textSize) / 2 - baseline;
                canvas.drawText(countStr, left, bottom, paint);
            }

            // draw top border
            paint.setColor(0xFF665555);
            paint.setStrokeWidth(1);
            canvas.drawLine(padding * 2, 1, width - padding * 2, 1, paint);
            // add score bar
            float scorePercent = score / maxScore;
            // Non-FoodItem rows shrink the bar range by a third of the width and add it back to
            // the length, so their bar is never shorter than width / 3.
            int leftOffset = width / 3;
            if (item instanceof FoodItem) {
                leftOffset = 0;
            }
            // Example at width 1080 and density 2: FoodItem gives 1080 - 96 - 80 = 904; other
            // items give 544, so a 0.5 ratio draws 272 + 360 = 632 px.
            int scoreBarWidth = width - leftOffset - iconSize * 2 - padding * 4;
            int scoreBarLength = (int) (scoreBarWidth * scorePercent);
            if (symptom == null) {
                scoreBarLength = (int) (scoreBarWidth * scorePercent);
            } else {
                // With a symptom set, score itself is taken as the fraction and maxScore is
                // ignored; score 0.25 with width 904 gives 226 px.
                scoreBarLength = (int) (scoreBarWidth * score);
            }
            scoreBarLength += leftOffset;
            // Before the application is initialized, FoodItem rows skip the score bar, while other
            // items still draw it.
            if (!MySymptomsApplication.isInitialized && item instanceof FoodItem) {
                // score bar is not drawn in this case
            } else {
                paint.setColor(context.getResources().getColor(R.color.results_score));
                paint.setStrokeWidth(0);
                // The bar starts just right of the icon column, sits titleSize below the top
                // padding and is barHeight tall.
                canvas.drawRect(padding * 2 + iconSize, smallPadding + titleSize, padding * 2 + iconSize + scoreBarLength, smallPadding + titleSize + barHeight, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            // add confidence bar
            if (item instanceof FoodItem) {
                FoodItem foodItem = (FoodItem) item;
                // leftOffset is zero for FoodItem, so the confidence bar shares the score bar's
                // full width.
                scoreBarWidth += leftOffset;
                // sortIndex is capped at 35; with width 904 the unit is 904 / 35 = 25 in integer
                // math, so the cap gives 875 px, slightly short of the full width.
                float sortIndex = (foodItem.sortIndex > 35 ? 35 : foodItem.sortIndex);
                // width per unit is computed with integer division
                float confidenceLength = (scoreBarWidth / 35) * sortIndex;
                paint.setColor(context.getResources().getColor(R.color.results_confidence));
                paint.setStrokeWidth(0);
                canvas.drawRect(padding * 2 + iconSize, smallPadding + barOffset, padding * 2 + iconSize + confidenceLength, smallPadding + barOffset + barThickness, paint);
            }
            if (item instanceof FoodItem) {
                // add percent right aligned
                if (percent > -1) {
                    paint.setColor(Color.DKGRAY);
                    paint.setTextSize(textSize);
                    paint.setAntiAlias(true);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    int textWidth = (int) paint.measureText(percent + "%");
                    // With right alignment, the text ends at this x, which is twice the padding
                    // plus 20 px in from the right edge.
                    int x = width - padding * 2 - 20;
                    canvas.drawText(percent + "%", x, rowHeight - (rowHeight - textSize) / 2 - labelOffset, paint);
                }
            }
            // draw name
            int textWidth = width - padding * 2 - iconSize - padding * 2 - 10;
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextSize(textSize);
            // The name is cut with a trailing ellipsis to fit textWidth before it is laid out.
            String text = TextUtils.ellipsize(this.text, textPaint, textWidth, TextUtils.TruncateAt.END).toString();
            StaticLayout layout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            // The translation is never undone, so the disclosure bitmap drawn after this point is
            // placed in the shifted coordinates.
            canvas.translate(padding * 2 + iconSize, labelOffset);
            layout.draw(canvas);
            // The disclosure arrow appears only once the application reports that it is
            // initialized.
            if (MySymptomsApplication.isInitialized) {
                Bitmap bgImage3 = BitmapFactory.decodeResource(res, R.drawable.disclosure_dark);
                bgImage3 = Bitmap.createScaledBitmap(bgImage3, iconSize, iconHeight, false);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(bgImage3, width - iconSize * 3.5f, smallPadding + 10, paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the size is always the display width by
        // rowHeight.
        this.setMeasuredDimension(width, rowHeight);
    }
}

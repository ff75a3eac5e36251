/*
 * Renders the signed-in account's diary of ingested events and symptom events into a multi-page
 * PDF in the app's files directory. createFile resets the layout, opens a PdfDocument, starts page
 * one, loads and sorts both kinds of event for the optional date range, then draws the page frame
 * and each entry in order. The drawing methods share mutable state: the current page and canvas,
 * the body cursor top, the header cursor cursorY, the last row height lineHeight and pageNumber.
 * Before each block of text the code calls ensureSpace, which may finish the page and start a new
 * framed one, so boxes are rebuilt from top after that call.
 */
package report;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.model.FoodItem;
import app.model.IngestedDetail;
import app.model.IngestedEvent;
import app.model.ItemEntry;
import app.model.Reaction;
import app.model.Reaction2;
import app.model.ServingSize;
import app.model.SymptomType;
import app.model.TimestampedEntity;
import app.model.Account;

import analysis.IngestedDetailDao;
import analysis.IngestedEventDao;
import analysis.IngestedEventTypeDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.ReactionDao;
import analysis.ReactionEventDao;
import analysis.ReactionEventTypeDao;
import analysis.ServingSizeDao;

import com.teldanex.mysymptoms.R;

import icons.IconMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import net.sqlcipher.database.SQLiteDatabase;

public class PdfReportWriter implements FileFactory {

    /**
     * Every DAO is built once in the constructor over the same database, and all but the event
     * type DAO are scoped to the account current at that time.
     */
    private IngestedItemDao ingestedFoodDao;
    private IngestedEventDao ingestedEventDao;
    private IngestedEventTypeDao ingredientDao;
    private IngestedDetailDao ingestedItemDao;
    private IngestedToIngestedDao ingestedChildDao;

    private ReactionEventDao reactionEventDao;
    private ReactionDao reactionItemDao;
    private ReactionEventTypeDao symptomTypeDao;
    private ServingSizeDao measureUnitDao;

    /**
     * Raw list that mixes IngestedEvent and Reaction2 rows. It is filled and sorted by loadEvents,
     * and drawEntries casts each element back to one of those two types.
     */
    private ArrayList entries = null;
    private Canvas canvas = null;
    private PdfDocument.Page page = null;
    private PdfDocument document = null;
    private Context context = null;

    private String fileName = null;
    /**
     * A value of -1 in both fields means no date range, so the report covers the whole diary; any
     * other pair bounds the datetime column inclusively.
     */
    private long rangeStart, rangeEnd = 0;

    /**
     * Layout cursors and margins in PDF page units. initLayout sets them again on each createFile
     * call, so one writer can produce several reports.
     */
    private int leftMargin;
    private int textLeft;
    private int textRight;
    private int top;
    /**
     * Height of the most recently drawn row. When an event has no text rows, it is reused as the
     * vertical step, so that step depends on what was drawn before.
     */
    private int lineHeight;
    private int maxWidth;
    private int pageNumber;
    private int cursorY;

    /**
     * Fetches the current account once. Reports made later by this instance still query with that
     * account even if the session changes.
     */
    public PdfReportWriter(SQLiteDatabase sqlLiteDb, Context context) {
        super();
        this.context = context;

        Account currentUser = SessionManager.createUserRepository();

        ingestedFoodDao = new IngestedItemDao(sqlLiteDb, currentUser);
        ingestedEventDao = new IngestedEventDao(sqlLiteDb, currentUser);
        ingredientDao = new IngestedEventTypeDao(sqlLiteDb);
        ingestedItemDao = new IngestedDetailDao(sqlLiteDb, currentUser);
        ingestedChildDao = new IngestedToIngestedDao(sqlLiteDb, currentUser);

        reactionEventDao = new ReactionEventDao(sqlLiteDb, currentUser);
        reactionItemDao = new ReactionDao(sqlLiteDb, currentUser);
        symptomTypeDao = new ReactionEventTypeDao(sqlLiteDb, currentUser);
        measureUnitDao = new ServingSizeDao(sqlLiteDb, currentUser);
    }

    /**
     * The steps must run in this order. initLayout resets the cursors, the document must exist
     * before startPage, and startPage must supply a canvas before any drawing. On an IOException
     * the partly written file is deleted and null is returned instead of a File.
     */
    @Override
    public File createFile(String fileName, long rangeStart, long rangeEnd) {

        this.fileName = fileName;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;

        initLayout();

        // The file goes in the app-private files directory; mkdirs makes sure the directory exists
        // before the stream opens.
        File path = this.context.getFilesDir();
        path.mkdirs();

        String pathStr = path.toString();
        File file = new File(pathStr, fileName);

        document = new PdfDocument();
        pageNumber = 1;

        startPage(1);

        entries = loadEvents();

        drawPageFrame();
        drawEntries();

        try (FileOutputStream fos = new FileOutputStream(file)) {
            document.writeTo(fos);
            document.close();
            fos.close();
        } catch (IOException e){
            document.close();
            file.delete();
            return null;
        }

        document.close();

        return file;
    }

    /**
     * Compares calendar days by formatting both dates as yyyyMMdd in the default time zone, so two
     * times on the same local day match and midnight starts a new day.
     */
    private boolean isSameDay(Date d1, Date d2) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd");

        return df.format(d1).equals(df.format(d2));
    }

    /**
     * Measures the text at the width of the given box and checks whether it would end at or below
     * y 720, just above the footer box at 727. For example, with top 700 and a 24-unit block, 724
     * >= 720, so the page is finished and a new framed page begins. top is then reset to 65, and
     * the method returns true. Callers must rebuild any Box captured before this call, because its
     * y came from the old top.
     */
    private boolean ensureSpace(String text, Box contents, int textSize) {
        int nextHeight = measureHeight(text, contents, textSize, Layout.Alignment.ALIGN_NORMAL);

        if (top + nextHeight >= 720) {
            document.finishPage(page);
            startPage(++pageNumber);
            drawPageFrame();

            if (pageNumber == 1) {
                top = 90;

            } else {
                top = 65;
            }

            return true;

        } else {
            return false;
        }
    }

    /**
     * Page outline just inside the 612 by 792 page, from (5,5) to (602,762).
     */
    private void drawBorder() {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(5f, 5f, 602f, 762f, paint);
    }

    /**
     * Draws a hairline along the bottom edge of the box, at y + height, from x to x + width.
     */
    private void drawDivider(Box contents) {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawLine(
            contents.x, contents.y + contents.height, contents.x + contents.width,
            contents.y + contents.height, paint
        );
    }

    /**
     * Outlined box from y 727 to 757 holding a centred 11-point message. Its top edge sits just
     * below the 720 limit that ensureSpace enforces, so body text never overlaps it.
     */
    private void drawFooter() {
        Rect rect = new Rect(10, 727, 597, 757);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(rect, paint);

        Box contents = new Box(20, 730, 577, 0);
        String msg = "Are you a clinician? Interested in viewing your patient diaries directly online? Visit us for more information at: www.health-diary.example/clinician";

        drawText(msg, new Box(20, 730, 577, 0), 11, Layout.Alignment.ALIGN_CENTER);
    }

    /**
     * Walks the sorted entries and draws a boxed day header whenever the calendar day differs from
     * the previous entry's day. This relies on loadEvents having sorted them so that entries from
     * the same day are next to each other. Any entry that is not an IngestedEvent is treated as a
     * Reaction2. The last open page is finished only here, after the loop.
     */
    private void drawEntries() {
        Date lastSeen = null;
        int i = 0;
        while(i < entries.size()) {
            TimestampedEntity entity = (TimestampedEntity) entries.get(i);
            Date ts = entity.timestamp;

            if (lastSeen == null || !isSameDay(lastSeen, ts)) {
                drawDayHeader(entity);
            }

            if (entity instanceof IngestedEvent) {
                IngestedEvent ingestedEvent = (IngestedEvent) entity;
                drawIngestedEvent(ingestedEvent);

            } else {
                Reaction2 reactionEvent = (Reaction2) entity;
                drawReactionEvent(reactionEvent);
            }

            lastSeen = ts;
            i++;
        }
        document.finishPage(page);
    }

    /**
     * Fills a band across the full row, x from leftMargin to leftMargin + textRight, starting 2
     * below top and 5 taller than the text. For example, height 12 at top 100 gives y 102 to 117,
     * behind text drawn at top + 3.
     */
    private void drawHighlight(int height, int top, int color) {
        Rect rect = new Rect(leftMargin, top + 2, leftMargin + textRight, top + 2 + height + 3);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(rect, paint);
    }
    /**
     * Draws the logo centred near the top, then advances cursorY per header line. On the first
     * page cursorY goes from 40 to 55 to 70, putting the separator at 80. Later pages set cursorY
     * to 50, which puts the separator at 60.
     */
    private void drawHeader() {
        Resources resource = context.getResources();
        Drawable logo = resource.getDrawable(R.drawable.logo_mysymptoms);

        logo.setBounds(new Rect(227, 10, 385, 45));
        logo.draw(canvas);

        if (pageNumber == 1) {
            String subjectMsg = "Diary report for: " + SessionManager.getInstance().getCurrentUser().username;

            Box contents = new Box(0, (int) (cursorY + 10), 592, 0);
            drawText(subjectMsg, contents, 11, Layout.Alignment.ALIGN_CENTER);

            cursorY += 15;

            // DateFormat.format accepts a Number as epoch milliseconds, so the long range bounds
            // format directly as dates.
            SimpleDateFormat sdf = new SimpleDateFormat("EE dd MMM yyyy");
            GregorianCalendar currentDate = (GregorianCalendar) Calendar.getInstance();
            Date today = currentDate.getTime();

            String dateRangeStr;
            if (rangeStart != -1 && rangeEnd != -1) {
                dateRangeStr = "Date Range: " + sdf.format(rangeStart) + " - " + sdf.format(rangeEnd);

            } else {
                dateRangeStr = "All of diary to date: " + sdf.format(today);
            }
            contents = new Box(0, (int)(cursorY + 10), 592, 0);
            drawText(dateRangeStr, contents, 11, Layout.Alignment.ALIGN_CENTER);

            cursorY += 15;

        } else {
            cursorY = 50;
        }
    }

    /**
     * Light grey fill with a black outline, used behind each day header.
     */
    private void drawBox(Rect rect) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#F3F3F4"));
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(rect, paint);

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(rect, paint);
    }

    /**
     * Horizontal rule 10 units below cursorY. It must be drawn after drawHeader has moved cursorY
     * past the header lines.
     */
    private void drawSeparator() {
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawLine(10, cursorY +10, 592, cursorY +10, paint);
    }

    /**
     * Runs for each new page, from createFile for the first page and from ensureSpace for later
     * ones, so every page gets a number, border, header, separator and footer.
     */
    private void drawPageFrame() {

        drawPageNumber(pageNumber);

        drawBorder();
        drawHeader();

        drawSeparator();
        drawFooter();
    }

    /**
     * Centres the label on the 612-wide page by subtracting its measured width, and places the
     * baseline one font spacing above the bottom edge, below the border.
     */
    private void drawPageNumber(int pageNumber) {
        String pageStr = "Page " + pageNumber;

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);

        float spacing = paint.getFontSpacing();

        float measure = paint.measureText(pageStr);
        float center = (float) ((612-measure)/2.0);

        canvas.drawText(pageStr, center, 792-spacing, paint);
    }

    /**
     * Adds the 25-unit gap before the page check, so the header's position after a possible page
     * break is recomputed from the reset top. The box is 20 tall, and top advances by exactly
     * that.
     */
    private void drawDayHeader(TimestampedEntity event) {
        SimpleDateFormat sdfDate = new SimpleDateFormat("EE dd MMM yyyy");

        top += 25; // extra space between the previous item and this one

        String dateHeaderStr = sdfDate.format(event.timestamp);

        ensureSpace(dateHeaderStr, new Box(textLeft + 10, top +3, textRight-textLeft, 0), 12);

        lineHeight = 20;
        drawBox(new Rect(leftMargin, top, leftMargin+textRight, top+ lineHeight));

        drawText(dateHeaderStr, new Box(textLeft + 10, top +3, textRight-textLeft, 0), 12, Layout.Alignment.ALIGN_NORMAL);

        top += lineHeight;
    }

    /**
     * Lays out one ingested event in columns. The time is right-aligned in x 30 to 80, the 12-unit
     * icon sits at x 90, the event type name starts at x 110, and the description rows start at x
     * 230 with a width of 350. Only the first row carries the time, icon and name. Rows for the
     * type named "Medication" get a pale green band.
     */
    private void drawIngestedEvent(IngestedEvent event) {
        SimpleDateFormat sdfTime = android.text.format.DateFormat.is24HourFormat(context) ?
            new SimpleDateFormat("HH:mm") :
            new SimpleDateFormat("h:mm a");

        String timeStr = sdfTime.format(event.timestamp);
        // The event type name chooses the icon through loadIcon and decides the Medication
        // highlight.
        String eventName = ingredientDao.getById(event.eventTypeId).name;
        Drawable eventIcon = loadIcon(eventName);

        ArrayList<String> descriptions = buildIngestedLines(event);
        int rowCount = descriptions.size();

        if (rowCount == 0 && event.notes != null && event.notes.length() > 0) {
            descriptions.add(""); // empty line so the time and icon are still drawn
        }
        boolean first = true;
        if (descriptions.size() > 0) {
            for (String p: descriptions) {
                // Only the box width matters to measureHeight. drawText below rebuilds the box, so
                // it uses top as it stands after any page break.
                Box contents = new Box(textLeft + 10, top + 3, textRight - textLeft, 0);

                ensureSpace(p, contents, 10);

                if (eventName.equalsIgnoreCase("Medication")) {
                    int color = Color.parseColor("#f5fff5");

                    int requiredHeight = measureHeight(p, contents, 10, Layout.Alignment.ALIGN_NORMAL);
                    drawHighlight(requiredHeight, top, color);
                }
                if (first) {
                    drawText(timeStr, new Box(leftMargin + 10, top + 3, 50, 0), 10, Layout.Alignment.ALIGN_OPPOSITE);

                    eventIcon.setBounds(new Rect(leftMargin + 70, top + 3, leftMargin + 70 + 12, top + 3 + 12));
                    eventIcon.draw(canvas);

                    drawText(eventName, new Box(leftMargin + 90, top + 3, textLeft, 0), 10, Layout.Alignment.ALIGN_NORMAL);
                }
                // drawText returns the wrapped height of the text, so a multi-line description
                // pushes top down by its full height plus a 3-unit gap.
                lineHeight = drawText(p, new Box(textLeft + 10, top + 3, textRight - textLeft, 0), 10, Layout.Alignment.ALIGN_NORMAL);
                top += lineHeight + 3;

                first = false;
            }

        } else {
            // Without rows or notes nothing is drawn, yet top still moves by the last lineHeight +
            // 3, keeping a gap in the layout.
            top += lineHeight + 3;
        }

        if (event.notes != null && event.notes.length() > 0) {
            String notes = "Notes: " + event.notes;

            ensureSpace(notes, new Box(textLeft + 10, top + 3, textRight - textLeft, 0), 10);

            Box contents = new Box(textLeft+10, top +3, textRight -textLeft, 0);

            // first is still true only when no row was drawn, so the notes get the Medication band
            // only if at least one description row came before them.
            if (!first && eventName.equalsIgnoreCase("Medication")) {
                int color = Color.parseColor("#f5fff5");

                int requiredHeight = measureHeight(notes, contents, 10, Layout.Alignment.ALIGN_NORMAL);
                drawHighlight(requiredHeight, top, color);
            }

            lineHeight = drawText(notes, contents, 10, Layout.Alignment.ALIGN_NORMAL);
            top += lineHeight + 3;
        }

        // Box y is top - lineHeight + 2 with height lineHeight, so the divider lands at top + 2,
        // just under the last drawn row.
        drawDivider(new Box(leftMargin, top - lineHeight + 2, textRight, lineHeight));
    }

    /**
     * Lays out one symptom event with the same columns as ingested events. The header and icon
     * default to "Symptom" and keep that default, with a pale red band, unless the event has
     * exactly one reaction whose type is one of the specially named types or the one matched by
     * uuid.
     */
    private void drawReactionEvent(Reaction2 event) {
        SimpleDateFormat sdfTime = android.text.format.DateFormat.is24HourFormat(context) ?
            new SimpleDateFormat("HH:mm") :
            new SimpleDateFormat("h:mm a");

        String timeStr = sdfTime.format(event.timestamp);

        String iconName = "Symptom";
        String itemsQuery = "reactionevent_id=" + event.id;

        ArrayList children = reactionItemDao.findWhere(itemsQuery);

        SymptomType symptomType;
        Reaction symptom;
        String headerStr = "Symptom";

        if (children.size() == 1) {
            symptom = (Reaction) children.get(0);
            symptomType = symptomTypeDao.getById(symptom.reactionEventTypeId);

            if (symptomType != null && symptomType.name != null) {
                if (symptomType.name.equalsIgnoreCase("Sleep Quality") ||
                    symptomType.name.equalsIgnoreCase("Energy") ||
                    symptomType.name.equalsIgnoreCase("Bowel Movement") ||
                    symptomType.uuid.equalsIgnoreCase("dd1d0031-d558-47a0-a4c5-f6a6fa545fb8")
                ) {
                    String symptomTypePrefix = "Sleep Quality";

                    // For the type matched by uuid, the icon is picked from the reaction intensity
                    // through moodLabel, while the header still shows the type name.
                    if (symptomType.uuid.equalsIgnoreCase("dd1d0031-d558-47a0-a4c5-f6a6fa545fb8")) {
                        symptomTypePrefix = moodLabel(symptom.intensity);

                    } else {
                        symptomTypePrefix = symptomType.name;
                    }
                    iconName = symptomTypePrefix;
                    headerStr = symptomType.name;
                }
            }
        }
        // The time row is placed after the page check, and its height comes from the 50-wide time
        // box only.
        Box contents = new Box(leftMargin + 10, top + 3, 50, 0);
        ensureSpace(timeStr, contents, 10);

        contents = new Box(leftMargin + 10, top + 3, 50, 0);
        // The band is drawn before the text so the text paints over it. It spans the full row
        // width even though it was measured on the time column.
        if (headerStr.equalsIgnoreCase("Symptom")) {
            int color = Color.parseColor("#fff5f5");

            int requiredHeight = measureHeight(timeStr, contents, 10, Layout.Alignment.ALIGN_NORMAL);
            drawHighlight(requiredHeight, top, color);
        }

        drawText(timeStr, contents, 10, Layout.Alignment.ALIGN_OPPOSITE);

        Drawable eventIcon = loadIcon(iconName);
        eventIcon.setBounds(new Rect(leftMargin + 70, top + 3, leftMargin + 70 + 12, top + 3 + 12));

        eventIcon.draw(canvas);
        drawText(headerStr, new Box(leftMargin + 90, top + 3, textLeft, 0), 10, Layout.Alignment.ALIGN_NORMAL);

        ArrayList<String> descriptions = buildReactionLines(event);
        if (descriptions.size() > 0) {
            boolean first = true;
            for (String p: descriptions) {
                Box contents2 = new Box(textLeft + 10, top + 3, textRight - textLeft, 0);

                ensureSpace(p, contents2, 10);

                contents2 = new Box(textLeft + 10, top + 3, textRight - textLeft, 0);
                // The first description row shares the row already banded behind the time, so only
                // the rows after it get their own highlight.
                if (!first && headerStr.equalsIgnoreCase("Symptom")) {
                    int color = Color.parseColor("#fff5f5");

                    int requiredHeight = measureHeight(p, contents2, 10, Layout.Alignment.ALIGN_NORMAL);
                    drawHighlight(requiredHeight, top, color);
                }

                lineHeight = drawText(
                    p, contents2, 10, Layout.Alignment.ALIGN_NORMAL
                );
                top += lineHeight + 3;
                first = false;
            }

        } else {
            // With no description rows, top still steps by lineHeight + 3 so that the time and
            // header row keep their space.
            top += lineHeight + 3;
        }

        if (event.notes != null && event.notes.length() > 0) {
            String notes = "Notes: " + event.notes;

            Box contents2 = new Box(textLeft + 10, top + 3, textRight - textLeft, 0);
            ensureSpace(notes, contents2, 10);

            contents2 = new Box(textLeft + 10, top + 3, textRight - textLeft, 0);
            if (!descriptions.isEmpty() && headerStr.equalsIgnoreCase("Symptom")) {
                int color = Color.parseColor("#fff5f5");

                int requiredHeight = measureHeight(notes, contents2, 10, Layout.Alignment.ALIGN_NORMAL);
                drawHighlight(requiredHeight, top, color);
            }

            lineHeight = drawText(notes, contents2, 10, Layout.Alignment.ALIGN_NORMAL);
            top += lineHeight + 3;

        }

        drawDivider(new Box(leftMargin, top - lineHeight +2, textRight, lineHeight));
    }

    /**
     * Wraps the text to contents.width with normal line spacing and no extra padding, then draws
     * it translated to the box origin. save and restore keep that translation from affecting later
     * drawing. The returned height is what callers add to top.
     */
    private int drawText(String description, Box contents, int textSize, Layout.Alignment align) {
        canvas.save();

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        textPaint.setLinearText(true);

        StaticLayout staticLayout = new StaticLayout(
            description, textPaint, contents.width, align, 1, 0, false
        );

        canvas.translate(contents.x, contents.y);
        staticLayout.draw(canvas);
        canvas.restore();

        return staticLayout.getHeight();
    }

    /**
     * Builds one filter for both tables: the current account, rows not marked deleted, and, when a
     * range is set, datetime between rangeStart and rangeEnd inclusive. Both lists are merged and
     * sorted with their natural ordering, which drawEntries expects to group entries by day.
     */
    private ArrayList loadEvents() {
        ArrayList entries = new ArrayList();

        String whereClause = "user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND deleted = 0";

        if (rangeStart != -1 && rangeEnd != -1) {
            whereClause += " AND datetime>=" + rangeStart + " AND datetime<=" + rangeEnd;
        }

        ArrayList ingestedEvents = ingestedEventDao.findActive(whereClause);
        ArrayList reactionEvents = reactionEventDao.queryActive(whereClause);

        entries.addAll(ingestedEvents);
        entries.addAll(reactionEvents);

        Collections.sort(entries);

        return entries;
    }

    /**
     * All items are joined with ",\n" into a single string, so the result has at most one element.
     * If only "-1" items exist, that string stays empty and the line holds only their epilogue.
     */
    private ArrayList<String> buildIngestedLines(IngestedEvent event) {
        // The name suggests an epilogue, but this list collects the whole result, which is empty
        // when neither names nor an epilogue were produced.
        ArrayList<String> epilogueArray = new ArrayList<String>();
        String epilogue = "";

        String pkey = "ingestedevent_id=" + event.id;
        String childrenStr = "";

        ArrayList<IngestedDetail> children;
        children = ingestedItemDao.queryDetails(pkey);

        boolean first = true;
        for (IngestedDetail item : children) {
            if (!item.itemId.equalsIgnoreCase("-1")) {
                FoodItem foodItem = ingestedFoodDao.findByUuid(item.itemId);
                if (foodItem != null) {
                    String names = "";

                    // The stored quantity is multiplied by the serving size's size and formatted
                    // with at most two decimals. For example, quantity 1.5 with size 2 prints "3",
                    // and 0.333 with size 1 prints "0.33". With no serving size found, only the
                    // name is shown.
                    float qty = item.quantity;
                    ServingSize unit = measureUnitDao.findByUuid (item.servingSizeId);

                    if (unit != null) {
                        qty = item.quantity * unit.size;

                        DecimalFormat df = new DecimalFormat("#.##");
                        String qtyStr = df.format(qty) + " " + unit.name;

                        if (item.servingSizeId.equalsIgnoreCase("c00351be-741b-4462-b3b4-9333aec2bac0")) {
                            // for this serving size just show the count
                            qtyStr = "x " + df.format(qty);
                        }

                        names = foodItem.name + " [ " + qtyStr + " ]";

                    } else {
                        names = "" + foodItem.name;
                    }
                    // Names are separated by a comma and a newline, so each item wraps onto its
                    // own line inside the single text block.
                    if (!first) {
                        childrenStr += (",\n" + names);

                    } else {
                        childrenStr += names;
                        first = false;
                    }

                    // epilogue holds only one description. Each matching item, whether this id or
                    // a "-1" item, replaces whatever an earlier one set.
                    if (item.itemId.equalsIgnoreCase("ff09015d-0ea0-4345-99b9-5010fd326900")) {
                        epilogue = describeItem(item);
                    }
                    // Nested components follow their parent's name in parentheses, starting at
                    // depth 1.
                    childrenStr += buildChildText(foodItem, 1);
                }

            } else {
                // no item: only its intensity and duration are described
                epilogue = describeItem(item);
            }
        }
        if (childrenStr.length() > 0 || epilogue.length() > 0) {
            epilogueArray.add(childrenStr + epilogue);
        }
        return epilogueArray;
    }

   /**
    * Produces one line per reaction of the event. Reactions whose type is missing or unnamed are
    * skipped. Intensity is labelled by type: a Bristol scale for bowel movements, a level for
    * energy and sleep quality, and plain intensity otherwise. Duration counts minutes, so 135
    * becomes "2 hrs 15 mins". The parentheses appear only when intensity or duration is positive.
    */
   private ArrayList<String> buildReactionLines(Reaction2 event) {
        ArrayList<String> epilogueArray = new ArrayList<String>();
        String pkey = "reactionevent_id=" + event.id;

        ArrayList<Reaction> children = reactionItemDao.findWhere(pkey);
        for (Reaction reaction: children) {
            SymptomType symptomType = symptomTypeDao.getById(reaction.reactionEventTypeId);
            if (symptomType == null || symptomType.name == null) {
                continue;
            }
            String epilogue = symptomType.name;

            if (reaction.intensity > 0 || reaction.duration > 0) {
                epilogue += "   (";
            }

            if (reaction.intensity > 0) {
                if (symptomType.name.equalsIgnoreCase("Bowel Movement")) {
                    epilogue += "Bristol scale: " + reaction.intensity;

                } else if (symptomType.name.equalsIgnoreCase("Energy")) {
                    epilogue += "Level: " + reaction.intensity;

                } else if (symptomType.name.equalsIgnoreCase("Sleep Quality")) {
                    epilogue += "Level: " + reaction.intensity;

                } else {
                    epilogue += "Intensity: " + reaction.intensity;
                }
            }

            if (reaction.intensity > 0 && reaction.duration > 0) {
                epilogue += " and ";
            }

            if (reaction.duration > 0) {
                // The int cast applies before division, and integer division and remainder split
                // the minutes into hours and leftover minutes.
                int hours = (int) reaction.duration / 60;
                int minutes = (int) reaction.duration % 60;

                epilogue += "Duration: " + (hours + " hrs " + minutes + " mins");
            }

            if (reaction.intensity > 0 || reaction.duration > 0) {
                epilogue += ")";
            }
            epilogueArray.add(epilogue);
        }

        return epilogueArray;
    }

    /**
     * Appends the components recorded under this food's uuid as " (A, B [ 2 unit ])". For each
     * child, name holds the food uuid and itemId holds the serving size id, looked up the same way
     * as top-level items. Each child recurses with depth + 1, and depth 6 returns an empty string,
     * so at most five nested levels are printed.
     */
    private String buildChildText(FoodItem iitem, int depth) {
        if (depth > 5) {
            // limits the recursion depth
            return "";
        }

        String childrenQry = "ingestedparentuuid='" + iitem.uuid + "'";
        String childrenStr = "";

        ArrayList<ItemEntry> children = ingestedChildDao.listForUser(childrenQry);

        if (children.size() > 0) {
            childrenStr += " (";

            boolean first = true;
            for (int j = 0; j < children.size(); j++) {
                ItemEntry child = children.get(j);

                FoodItem foodItem = ingestedFoodDao.findByUuid(child.name);
                if (foodItem != null) {
                    String names = "";

                    if (!first) {
                        childrenStr += ", ";
                    }

                    float qty = child.quantity;
                    ServingSize unit = measureUnitDao.findByUuid(child.itemId);
                    if (unit != null) {
                        qty = child.quantity * unit.size;

                        DecimalFormat df = new DecimalFormat("#.##");
                        String qtyStr = df.format(qty) +" "+ unit.name;

                        if (child.itemId.equalsIgnoreCase("c00351be-741b-4462-b3b4-9333aec2bac0")) {
                            // for this serving size just show the count
                            qtyStr = "x " + df.format(qty);
                        }

                        names = foodItem.name + " [ " + qtyStr + " ]";

                    } else {
                        names = "" + foodItem.name;
                    }
                    childrenStr += names;

                    childrenStr += buildChildText(foodItem, depth+1);

                    first = false;
                }
            }
            childrenStr += ")";
        }

        return childrenStr;
    }

    /**
     * Uses the same layout settings as drawText without drawing, so a height measured here matches
     * what drawText will later return for the same text and width.
     */
    private int measureHeight(String description, Box contents, int textSize, Layout.Alignment align) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);

        StaticLayout staticLayout = new StaticLayout(
            description, textPaint, contents.width, align, 1, 0, false
        );

        return staticLayout.getHeight();
    }

    /**
     * Resolves a display name to a drawable resource id through IconMapper, which reads from the
     * encrypted database. A new mapper is made on each call.
     */
    private Drawable loadIcon(String name) {
        IconMapper iconMapper = new IconMapper(EncryptedDbAdapter.getInstance().getDatabase());

        int id = iconMapper.getIconId(name);

        Resources resource = context.getResources();
        Drawable eventIcon = resource.getDrawable(id);

        return eventIcon;
    }

    /**
     * Formats the optional intensity and duration suffix for an ingested item, using the same
     * layout as symptom lines. It returns an empty string when both values are zero or negative.
     */
    private String describeItem(IngestedDetail item) {
        String qtyStr = "";

        if (item.intensity > 0 || item.duration > 0) {
            qtyStr += "   (";
        }

        if (item.intensity > 0) {
            qtyStr += "Intensity: " + item.intensity;
        }
        if (item.intensity > 0 && item.duration > 0) qtyStr += " and ";

        if (item.duration > 0) {
            int hours = (int) (item.duration / 60);
            int minutes = (int) (item.duration % 60);

            qtyStr += "Duration: " + (hours + " hrs " + minutes + " mins");
        }

        if (item.intensity > 0 || item.duration > 0) {
            qtyStr += ")";
        }
        return qtyStr;
    }

    /**
     * Maps the odd scale values 1, 3, 5, 7 and 9 to the five labels used as icon names. Every
     * other value falls back to "Mood".
     */
    private String moodLabel(int scale) {
        String retVal = "Mood";

        switch(scale) {
            case 1:
                retVal = "Mood1";
                break;
            case 3:
                retVal = "Mood2";
                break;
            case 5:
                retVal = "Mood3";
                break;
            case 7:
                retVal = "Mood4";
                break;
            case 9:
                retVal = "Mood5";
                break;
        }

        return retVal;
    }

    /**
     * Each page is 612 by 792 units and carries the given page number. The page and canvas fields
     * are replaced here, so all drawing after this call goes to the new page.
     */
    private void startPage(int pageNumber) {
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(612, 792, pageNumber).create();

        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        canvas.drawARGB(0, 255, 255, 255);
    }

    /**
     * Starting values for each report. The body begins at top 65 and the header at cursorY 40, and
     * the columns run from x 20 through 220 to 570.
     */
    private void initLayout() {
        leftMargin = 20;
        textLeft = 220;
        textRight = 570;
        top = 65;
        lineHeight = 30;
        maxWidth = 600;
        cursorY = 40;
    }
}

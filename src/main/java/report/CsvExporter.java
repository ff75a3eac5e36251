/*
 * Writes the current user's diary as comma-separated text to a file in the app's internal files
 * directory. createFile opens the file and calls writeHeader and then writeEvents. writeEvents
 * queries non-deleted ingested events and reaction events for the current user, optionally within
 * a time range, merges and sorts them, and hands them to writeEntries, which writes one line per
 * entry. Linked item names are expanded by buildIngestedNames, and intensity and duration text
 * comes from formatDuration. Every DAO is created once in the constructor against the session's
 * current user.
 */
package report;

import android.content.Context;
import android.text.format.DateFormat;

import analysis.IngestedDetailDao;
import analysis.IngestedEventDao;
import analysis.IngestedEventTypeDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.ReactionDao;
import analysis.ReactionEventDao;
import analysis.ReactionEventTypeDao;
import analysis.ServingSizeDao;

import app.account.SessionManager;
import app.model.Account;
import app.model.FoodItem;
import app.model.IngestedDetail;
import app.model.IngestedEvent;
import app.model.ItemEntry;
import app.model.Reaction;
import app.model.Reaction2;
import app.model.ServingSize;
import app.model.SymptomType;
import app.model.TimestampedEntity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import net.sqlcipher.database.SQLiteDatabase;

public class CsvExporter implements FileFactory
{
    private Context context;
    private String  fileName;

    private IngestedItemDao  itemDao;
    private IngestedEventDao eventDao;
    private IngestedEventTypeDao eventTypeDao;
    private IngestedDetailDao detailDao;
    private IngestedToIngestedDao linkDao;
    private ReactionEventDao reactionEventDao;
    private ReactionDao reactionDao;
    private ReactionEventTypeDao reactionEventTypeDao;
    private ServingSizeDao servingSizeDao;

    /**
     * Builds every DAO against the given database. All but the ingested event type DAO receive an
     * Account built from the session's current user. The context is kept for the files directory
     * and the locale date format.
     */
    public CsvExporter(SQLiteDatabase db, Context context) {
        this.context = context;

        Account a = SessionManager.createUserRepository();
        itemDao = new IngestedItemDao(db, a);
        eventDao = new IngestedEventDao(db, a);
        eventTypeDao = new IngestedEventTypeDao(db);
        detailDao = new IngestedDetailDao(db, a);
        linkDao = new IngestedToIngestedDao(db, a);
        reactionEventDao = new ReactionEventDao(db, a);
        reactionDao = new ReactionDao(db, a);
        reactionEventTypeDao = new ReactionEventTypeDao(db, a);
        servingSizeDao = new ServingSizeDao(db, a);
    }

    /**
     * Recursively appends each item linked under the given parent, as ', "name"' or ', "name", "[
     * amount ]"'. Recursion stops once _nested exceeds 5. writeEntries starts at 1, so at most
     * five levels below an ingested item are listed.
     */
    private String buildIngestedNames(FoodItem _item, int _nested)
    {
        String s = "";

        if( _nested > 5 ) {
            // Limit nesting depth
            return "";
        }

        String q = "ingestedparentuuid='" + _item.uuid + "'";

        // Each link's name is looked up as the child item uuid, and its itemId as the serving size
        // uuid.
        ArrayList<ItemEntry> entries = linkDao.listForUser(q);

        if( entries.size() > 0 ) {
            for( int li = 0 ; li < entries.size() ; li++ ) {
                ItemEntry ie = entries.get(li);

                FoodItem child = itemDao.findByUuid(ie.name);

                // Links whose child item cannot be found are skipped without adding a separator.
                if( child == null ) {
                    continue;
                }

                s = s + ", ";

                float f = ie.quantity;

                ServingSize ss = servingSizeDao.findByUuid(ie.itemId);
                if( ss != null ) {
                    // The amount is the link quantity times the serving size. For example,
                    // quantity 2 with size 1.25 gives 2.5, which "#.##" prints as "2.5", with at
                    // most two decimals and no trailing zeros.
                    f = f * ss.size;

                    DecimalFormat df = new DecimalFormat("#.##");
                    String fstr = df.format(f);

                    String servingInfo;
                    // This one serving size id is written as a multiplier, such as "x 2.5",
                    // instead of an amount plus the serving name.
                    if( ie.itemId.equalsIgnoreCase("c00351be-741b-4462-b3b4-9333aec2bac0") ) {
                        servingInfo = "x " + fstr;
                    }
                    else {
                        servingInfo = fstr + " " + ss.name;
                    }

                    s = s + "\"" + child.name + "\", \"[ " + servingInfo + " ]\"";
                }
                else {
                    s = s + "\"" + child.name + "\"";
                }

                // Children of this child follow directly after it, so the output is a depth-first
                // flattening of the link tree.
                s = s + buildIngestedNames(child, _nested + 1);
            }
        }

        return s;
    }

    /**
     * Builds extra text for a detail. Intensity is added only when positive, and duration in
     * minutes is added as hours:minutes only when positive. For example, 65 gives ', Duration:
     * 1:05' and 600 gives ', Duration: 10:00'. When both values are zero the result is an empty
     * string.
     */
    private String formatDuration(IngestedDetail _detail)
    {
        String s = "";
        if( _detail.intensity > 0 ) {
            s = ", Intensity: " + _detail.intensity;
        }

        if( _detail.duration > 0 ) {
            int dur = _detail.duration;
            int hrs = dur / 60;
            int mins = dur % 60;
            String minsStr = "";
            if( mins < 10 ) {
                minsStr = "0" + minsStr + mins;
            }
            else {
                minsStr = "" + minsStr + mins;
            }
            s = s + ", Duration: " + hrs + ":" + minsStr;
        }

        return s;
    }

    private void writeEvents(FileWriter _writer, long from, long to) throws IOException
    {
        // The filter always limits rows to the current user and to deleted = 0, so a current user
        // must be set. The same string filters both event tables.
        String q = "user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND deleted = 0";

        // The range applies only when both bounds are given, and its bounds are inclusive. A -1 in
        // either bound exports all dates.
        if( from != -1 && to != -1 ) {
            q = q + " AND datetime>=" + from + " AND datetime<=" + to;
        }

        Calendar c = Calendar.getInstance();
        GregorianCalendar gc = (GregorianCalendar)c;

        gc.getTime();

        ArrayList<IngestedEvent> events = eventDao.findActive(q);
        ArrayList<Reaction2> reactionEvents = (ArrayList) reactionEventDao.queryActive(q);

        ArrayList<TimestampedEntity> all = new ArrayList<TimestampedEntity>();
        all.addAll(events);
        all.addAll(reactionEvents);

        // Ingested and reaction events are interleaved in the order defined by TimestampedEntity's
        // comparison before anything is written.
        Collections.sort(all);

        writeEntries(_writer, all);

        String precalc = "";
        _writer.append(precalc);
    }

    /**
     * Writes one line per entry, each prefixed with a newline rather than ended by one. Entries
     * that are neither IngestedEvent nor Reaction2 produce no output.
     */
    private void writeEntries(FileWriter _w, ArrayList<TimestampedEntity> _entries) throws IOException
    {
        for( int i = 0 ; i < _entries.size() ; i++ ) {
            TimestampedEntity tse = _entries.get(i);

            if( tse instanceof IngestedEvent ) {
                IngestedEvent event = (IngestedEvent)tse;
                String typeName = eventTypeDao.getById(event.eventTypeId).name;

                // The date follows the device's locale date format, while the time is always
                // 24-hour HH:mm.
                java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                String s = "\n" + dateFormat.format(event.timestamp);

                s = s + ", " + timeFormat.format(event.timestamp);
                s = s + ", " + typeName;

                String q = "ingestedevent_id=" + event.id;
                ArrayList<IngestedDetail> details = detailDao.queryDetails(q);

                String durationInfo = "";

                for( int j = 0 ; j < details.size() ; j++) {
                    IngestedDetail d = details.get(j);

                    // A detail with a real item id contributes an item name and amount. A null or
                    // "-1" item id marks a detail that only supplies intensity and duration.
                    if( d.itemId != null && d.itemId.equalsIgnoreCase("-1") == false ) {
                        FoodItem fi = itemDao.findByUuid(d.itemId);

                        if( fi != null ) {
                            float f = d.quantity;

                            ServingSize ss = servingSizeDao.findByUuid(d.servingSizeId);
                            if (ss != null) {
                                // Here the amount uses the detail's own serving size id, while
                                // buildIngestedNames takes it from the link.
                                f = f * ss.size;

                                DecimalFormat df = new DecimalFormat("#.##");
                                String fstr = df.format(f);

                                String servingInfo;
                                if (d.servingSizeId.equalsIgnoreCase("c00351be-741b-4462-b3b4-9333aec2bac0")) {
                                    servingInfo = "x " + fstr;
                                } else {
                                    servingInfo = fstr + " " + ss.name;
                                }

                                s = s + ", \"" + fi.name + "\", \"[ " + servingInfo + " ]\"";
                            } else {
                                s = s + ", \"" + fi.name + "\"";
                            }

                            // For this one item id, the detail also supplies the intensity and
                            // duration text.
                            if( d.itemId.equalsIgnoreCase("ff09015d-0ea0-4345-99b9-5010fd326900") ) {
                                durationInfo = formatDuration(d);
                            }

                            s = s + buildIngestedNames(fi, 1);
                        }
                    }
                    else {
                        // durationInfo is overwritten by each such detail, so only the last one is
                        // written, after all item names.
                        durationInfo = formatDuration(d);
                    }
                }

                s = s + durationInfo;

                if( event.notes != null && event.notes.length() > 0 ) {
                    s = s + ", \"Notes: " + event.notes + "\"";
                }

                _w.append(s);
            }
            else if( tse instanceof Reaction2 ) {
                Reaction2 r2 = (Reaction2)tse;

                java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                String date = dateFormat.format(r2.timestamp);
                String time = timeFormat.format(r2.timestamp);
                String category = "Symptom";

                String q = "reactionevent_id=" + r2.id;

                ArrayList<Reaction> entries = reactionDao.findWhere(q);

                // The line's category is "Symptom" unless the event has exactly one reaction whose
                // type is Sleep Quality, Energy or Bowel Movement, compared case-insensitively. In
                // that case the type's own name is used.
                if( entries.size() == 1 ) {
                    Reaction r = entries.get(0);
                    SymptomType sr = reactionEventTypeDao.getById(r.reactionEventTypeId);

                    if( sr != null && sr.name != null && (sr.name.equalsIgnoreCase("Sleep Quality") || sr.name.equalsIgnoreCase("Energy") || sr.name.equalsIgnoreCase("Bowel Movement") )) {
                        category = sr.name;
                    }
                }

                String s = "\n" + date + ", " + time + ", " + category;

                for( int rj = 0 ; rj < entries.size() ; rj++ ) {
                    Reaction r = entries.get(rj);

                    SymptomType sr = reactionEventTypeDao.getById(r.reactionEventTypeId);

                    // Reactions whose type cannot be found or has no name are left out of the
                    // line.
                    if( sr == null || sr.name == null ) {
                        continue;
                    }

                    String name = sr.name;

                    s = s + ", " + name + "";
                    if( r.intensity > 0 ) {
                        s = s + ", Intensity: " + r.intensity;
                    }
                    if( r.duration > 0 ) {
                        int dur = (int)r.duration;
                        int hrs = dur / 60;
                        // This is the same split as in formatDuration. For example, 130 minutes
                        // gives hours 2 and minutes 130 - 120 = 10, written as "2:10".
                        int mins = dur - (hrs * 60);
                        s = s + ", Duration: " + hrs + ":" + ((mins < 10)?"0":"") + mins;
                    }
                }

                // Notes are wrapped in double quotes after a "Notes: " prefix, and their text is
                // written as it is.
                if( r2.notes != null && r2.notes.length() > 0 ) {
                    s = s + ", \"Notes: " + r2.notes + "\"";
                }

                _w.append(s);
            }
        }
    }

    private void writeHeader(FileWriter w) throws IOException
    {
        // The header is empty, so the file begins with the newline of the first entry.
        String hdr = "";

        w.append(hdr);
    }

    /**
     * Creates or overwrites the named file in the app's internal files directory and fills it with
     * entries between _from and _to, or with all entries when either is -1. The writer is closed
     * in finally even when writing fails.
     */
    @Override
    public File createFile(final String _name, final long _from, final long _to) {
        this.fileName = _name;
        File f = null;
        try
        {
            File d = context.getFilesDir();
            d.mkdirs();

            String path = d.toString();
            f = new File(path, this.fileName);
            FileWriter w = new FileWriter(f);
            try {
                writeHeader(w);
                writeEvents(w, _from, _to);
                w.flush();
            } finally {
                w.close();
            }
        }
        catch(IOException ioe)
        {
            // On IOException the error is printed and null is returned, so no partial file is shared.
            ioe.printStackTrace();
            return null;
        }
        return f;
    }

}

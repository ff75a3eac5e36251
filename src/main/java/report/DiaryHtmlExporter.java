/*
 * Builds a single HTML diary page from the current user's food and drink events and their symptom
 * reactions, all read from the database. createFile writes the page head and hands the open writer
 * to topOfExport. topOfExport writes the date heading, queries both kinds of event, merges them
 * and sorts them by their natural ordering, then passes them to writeEntries. writeEntries emits
 * one table per calendar day with one row per event, resolving items, serving sizes, nested
 * ingredients and symptom types through the DAOs the constructor builds. Every DAO shares the one
 * database handle passed to the constructor.
 */
package report;

import android.content.Context;
import android.text.TextUtils;

import app.account.SessionManager;
import app.model.Account;
import app.model.FoodItem;
import app.model.IngestedDetail;
import app.model.IngestedEvent;
import app.model.ItemEntry;
import app.model.Reaction;
import app.model.Reaction2;
import app.model.SymptomType;
import app.model.ServingSize;
import app.model.TimestampedEntity;
import analysis.IngestedDetailDao;
import analysis.IngestedEventDao;
import analysis.IngestedEventTypeDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.ReactionDao;
import analysis.ReactionEventDao;
import analysis.ReactionEventTypeDao;
import analysis.ServingSizeDao;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import net.sqlcipher.database.SQLiteDatabase;

public class DiaryHtmlExporter implements FileFactory {


    private String Buffer;

    /**
     * Supplies the files directory for the output and the device's 12/24-hour clock setting for
     * row times.
     */
    private Context context;


    /**
     * Resolves food item uuids to FoodItem records, both for an event's items and for each level
     * of ingredients.
     */
    private IngestedItemDao diariesDAO;

    private IngestedEventDao diaryEntryDAO;

    private IngestedEventTypeDao diaryEventTypesDAO;

    private IngestedDetailDao itemEntriesDAO;

    /**
     * Links a parent food item to its sub-items, which listIngredients walks.
     */
    private IngestedToIngestedDao ingredientsDAO;

    private ReactionEventDao reactionEventDAO;

    private ReactionDao reactionEntryDAO;

    private ReactionEventTypeDao reactionEventTypeDAO;

    /**
     * Serving sizes whose size value multiplies an entry's quantity to give the shown amount.
     */
    private ServingSizeDao units;

    /**
     * Every DAO except the ingested event type DAO is scoped to the account that SessionManager
     * returns, so the exporter must be built after a session exists.
     */
    public DiaryHtmlExporter(SQLiteDatabase database, Context con) {
        this.context = con;

        Account user = SessionManager.createUserRepository();

        diariesDAO = new IngestedItemDao(database, user);
        diaryEntryDAO = new IngestedEventDao(database, user);
        diaryEventTypesDAO = new IngestedEventTypeDao(database);
        itemEntriesDAO = new IngestedDetailDao(database, user);
        ingredientsDAO = new IngestedToIngestedDao(database, user);
        reactionEventDAO = new ReactionEventDao(database, user);
        reactionEntryDAO = new ReactionDao(database, user);
        reactionEventTypeDAO = new ReactionEventTypeDao(database, user);
        units = new ServingSizeDao(database, user);
    }

    /**
     * Passes null through unchanged, and string concatenation then writes it as the text "null".
     */
    private static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Returns text to append right after an item's name, such as " (Flour [ 200 g ], Egg [ x 2
     * ])", with each ingredient's own ingredients nested in further parentheses. writeEntries
     * starts at level 1, and recursion stops once level passes 5, so at most five levels are
     * written and a cycle of ingredients still ends. If the item has no ingredients, the result is
     * the empty string.
     */
    private String listIngredients(FoodItem parent, int level) {
        String ret = "";

        if (level > 5)
            return "";
        // The parent's uuid is inserted directly into the where clause given to the DAO.
        String selection = "ingestedparentuuid='" + parent.uuid + "'";
        ArrayList<ItemEntry> subItems = ingredientsDAO.listForUser(selection);
        if (subItems.size() > 0) {
            ret += " (";
            boolean first = true;
            for (int j = 0; j < subItems.size(); j++) {
                ItemEntry subItem = (ItemEntry) subItems.get(j);
                // The sub-item's name field carries the ingredient's uuid; an ingredient with no
                // FoodItem is skipped, along with its comma, because first only changes once an
                // item is written.
                FoodItem d = diariesDAO.findByUuid(subItem.name);
                if (d != null) {
                    if (first)
                        first = false;
                    else
                        ret += ", ";

                    // The shown amount is quantity times serving size; for example, quantity 1.5
                    // with size 100 gives 150, and "#.##" rounds 0.8325 to "0.83" and drops
                    // trailing zeros.
                    float amt = subItem.quantity;

                    // For ingredients, itemId is the serving size uuid.
                    ServingSize unitTemp = units.findByUuid(subItem.itemId);
                    if (unitTemp != null) {
                        amt *= unitTemp.size;
                        DecimalFormat df = new DecimalFormat("#.##");
                        String amount = df.format(amt);
                        // One fixed serving size id is shown as a bare multiplier, " [ x 2 ]",
                        // with no unit name.
                        if (subItem.itemId.equalsIgnoreCase("c00351be-741b-4462-b3b4-9333aec2bac0")) {
                            ret += escapeHtml(d.name) + " [ x " + amount + " ]";
                        } else
                            ret += escapeHtml(d.name) + " [ " + amount
                                    + " " + escapeHtml(unitTemp.name) + " ]";

                    } else
                        ret += escapeHtml(d.name);

                    // Recursion appends the ingredient's own sub-list right after its name and
                    // amount.
                    ret += listIngredients(d, level + 1);

                }

            }
            ret += ")";
        }

        return ret;
    }

    /**
     * Matches event type names case-insensitively to an img element whose CSS class carries the
     * icon. The element has no src. Any other name, including "REACTION" and symptom names, falls
     * to the symptom class.
     */
    private String getEventIcon(String eventType) {
        String ret = "";

        if (eventType.equalsIgnoreCase("Drink")) {
            ret = "<img class=\"drink\" />";
        } else if (eventType.equalsIgnoreCase("Medication")) {
            ret = "<img class=\"meds\" />";
        } else if (eventType.equalsIgnoreCase("Breakfast")
                || eventType.equalsIgnoreCase("Lunch")
                || eventType.equalsIgnoreCase("Dinner")
                || eventType.equalsIgnoreCase("Snack")) {
            ret = "<img class=\"ingested\" />";
        } else if (eventType.equalsIgnoreCase("Stress")) {
            ret = "<img class=\"stress\" />";
        } else if (eventType.equalsIgnoreCase("Exercise")) {
            ret = "<img class=\"exercise\" />";
        } else if (eventType.equalsIgnoreCase("Other")) {
            ret = "<img class=\"other\" />";
        } else if (eventType.equalsIgnoreCase("Bowel Movement")) {
            ret = "<img class=\"bowel\" />";
        } else if (eventType.equalsIgnoreCase("Energy")) {
            ret = "<img class=\"energy\" />";
        } else if (eventType.equalsIgnoreCase("Sleep Quality")) {
            ret = "<img class=\"sleep\" />";
        } else if (eventType.equalsIgnoreCase("Environment")) {
            ret = "<img class=\"environ\" />";
        } else if (eventType.equalsIgnoreCase("Supplements")) {
            ret = "<img class=\"supplements\" />";
        } else {
            ret = "<img class=\"symptom\" />";
        }

        return ret;
    }

    /**
     * Returns a line break followed by optional details; for example, intensity 3 with duration 95
     * gives "<br>   (Intensity: 3 and Duration: 1 hrs 35 mins)". When neither value is positive,
     * only the line break is returned.
     */
    private String addItemDetails(IngestedDetail data) {

        String item = "\n      <br>";

        if (data.intensity > 0 || data.duration > 0)
            item += "   (";
        if (data.intensity > 0) {
            item += "Intensity: " + data.intensity;
        }
        if (data.intensity > 0 && data.duration > 0)
            item += " and ";
        if (data.duration > 0) {
            int num = data.duration; // in minutes

            // Integer division and remainder split minutes into whole hours and leftover minutes,
            // so 95 becomes 1 and 35.
            int hrs = num / 60;
            int mins = num % 60;
            item += "Duration: " + hrs + " hrs " + mins + " mins";
        }

        if (data.intensity > 0 || data.duration > 0) {
            item += ")";
        }

        return item;
    }

    /**
     * Writes the page in the app's files directory, replacing any file of the same name: the head,
     * then topOfExport's heading and day tables, which also close the page.
     */
    @Override
    public java.io.File createFile(String name, long fromDate, long toDate) {
        // Writes to the app's private files directory; mkdirs has no effect if the directory
        // already exists.
        java.io.File dir = context.getFilesDir();
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, name);
        try (FileWriter fos = new FileWriter(file)) {
            fos.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>mySymptoms Diary</title>"
                    + "\n<style>table#mhs-diary { width: 100%; border-collapse: collapse; margin-bottom: 12px; }"
                    + " #mhs-diary th { text-align: left; background: #f3f3f4; } #mhs-diary td { vertical-align: top; }</style>"
                    + "\n</head>\n<body>\n<h1 class=\"mhshead1\">mySymptoms Diary</h1>");
            // topOfExport writes everything after the page heading, including the closing html
            // tags.
            topOfExport(fos, fromDate, toDate);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // On a write failure the caller gets null rather than the file, and any partly written
            // file stays on disk.
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * A value of -1 for either bound means the whole diary, with no datetime filter and a heading
     * that shows today's date instead of the range.
     */
    private void topOfExport(FileWriter fos, long fromDate, long toDate)
            throws IOException {


        SimpleDateFormat sdf2 = new SimpleDateFormat("EE dd MMM yyyy");
        Date today = GregorianCalendar.getInstance().getTime();

        StringBuilder sb = new StringBuilder();
        // The range heading is built first and then discarded when either bound is -1.
        sb.append("<h2 class=\"mhshead2\">Date Range: " + sdf2.format(fromDate)
                + " - " + sdf2.format(toDate) + " </h2>");
        if (fromDate == -1 || toDate == -1) {
            sb = new StringBuilder();
            sb.append("<h2 class=\"mhshead2\">All of diary to date: " + sdf2.format(today)
                    + " </h2>");

        }

        // The same where clause feeds both the ingested event and reaction event queries, so both
        // tables must have user_id, deleted and datetime columns.
        String selection = "user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND deleted = 0";
        if (fromDate != -1 && toDate != -1) {
            // Both bounds are inclusive.
            selection += " AND datetime>=" + fromDate + " AND datetime<=" + toDate;
        }

        fos.append(sb.toString());

        ArrayList<IngestedEvent> diariesList = diaryEntryDAO.findActive(selection);
        // A raw cast lets the reaction list join the shared TimestampedEntity list below.
        ArrayList<Reaction2> reactionsList = (ArrayList) reactionEventDAO.queryActive(selection);


        ArrayList<TimestampedEntity> list = new ArrayList<TimestampedEntity>();
        list.addAll(diariesList);
        list.addAll(reactionsList);

        // Sorting puts entries from the same day next to each other, which writeEntries needs so
        // that a day gets one table rather than several.
        Collections.sort(list);

        writeEntries(fos, list);

        // Closes the page after the last day's rows.
        fos.append("\n</table>\n</body>\n</html>");
    }


    /**
     * Walks the sorted entries once and writes each ingested event or reaction as one two-cell
     * row. A new table with a date header starts whenever an entry's formatted day differs from
     * the previous entry's. Elements of any other type are ignored.
     */
    private void writeEntries(FileWriter fos, ArrayList<TimestampedEntity> list) throws IOException {

        // Timestamp of the last written entry, of either kind, used to detect a change of day.
        Date prev = null;

        // True while a day table is open, so it is closed before the next one starts.
        boolean needEnd = false;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);

            if (o instanceof IngestedEvent) {
                IngestedEvent diary = (IngestedEvent) o;
                String event = diaryEventTypesDAO.getById(diary.eventTypeId).name;
                DateFormat f = new SimpleDateFormat("EE dd MMM yyyy");
                // Days are compared as formatted strings, so two times fall in the same table only
                // when they share a calendar date in the default time zone.
                String dateOne = f.format(diary.timestamp);
                // the first entry always opens a new day table
                boolean difDates = true;
                if (prev != null) {
                    String dateTwo = f.format(prev);
                    difDates = !dateOne.equalsIgnoreCase(dateTwo);
                }
                String vDiaryOf = "";
                String createdAt = "";
                vDiaryOf += dateOne;
                String color = "ffffff";
                // Medication rows get a light green background; other ingested rows stay white.
                if (event.equalsIgnoreCase("Medication")) color = "f5fff5";
                DateFormat f2;
                // Times follow the device setting, for example "14:05" or "2:05 PM".
                if (android.text.format.DateFormat.is24HourFormat(context)) {
                    f2 = new SimpleDateFormat("HH:mm");
                    createdAt = f2.format(diary.timestamp);
                } else {
                    f2 = new SimpleDateFormat("h:mm a");
                    createdAt = f2.format(diary.timestamp);
                }
                // The previous day's body and table must close before the new day's table opens.
                if (needEnd && difDates) {
                    fos.append("\n</tbody>\n</table>");
                    needEnd = false;
                }
                String ret;
                if (difDates) {
                    needEnd = true;
                    // Each day table repeats the id that the page style rules target, so every day
                    // gets the same styling.
                    ret = "\n<table id=\"mhs-diary\" summary=\"mySymptoms Diary\"><colgroup><col class=\"mhs-diary-first\" /></colgroup>";
                    ret += "\n   <thead>\n      <tr>\n            <th scope=\"col\">" + vDiaryOf + "</th>\n            <th scope=\"col\"></th>\n      </thead>";
                    ret += "\n       <tbody>";
                    // Only a day's first row separates the time, icon and name with non-breaking
                    // spaces; later rows use plain spaces.
                    ret += "\n      <tr bgcolor=\"" + color + "\">\n      <td width = \"33%\">" + createdAt + "&nbsp" + getEventIcon(event) + "&nbsp" + escapeHtml(event) + "</td>";

                } else {
                    ret = "\n   <tr bgcolor=\"" + color + "\">\n      <td width = \"33%\">" + createdAt + " " + getEventIcon(event) + " " + escapeHtml(event) + "</td>";


                }
                fos.append(ret);

                String wSelection = "ingestedevent_id=" + diary.id;

                // Items of this event, each either a food item reference or a details-only entry
                // with itemId "-1".
                ArrayList<IngestedDetail> itemEntries = itemEntriesDAO
                        .queryDetails(wSelection);
                boolean hasItems = false;
                String other = "";
                for (int k = 0; k < itemEntries.size(); k++) {
                    IngestedDetail entry = (IngestedDetail) itemEntries
                            .get(k);
                    // droID marks one fixed item id whose row, besides its name, contributes its
                    // intensity and duration to the details.
                    boolean droID = entry.itemId
                            .equalsIgnoreCase("ff09015d-0ea0-4345-99b9-5010fd326900");
                    boolean other2 = entry.itemId
                            .equalsIgnoreCase("-1");
                    // Entries with itemId "-1" are never looked up as food; only their intensity
                    // and duration are kept.
                    if (!other2) {
                        FoodItem dd = diariesDAO
                                .findByUuid(entry.itemId);
                        if (dd != null) {
                            // hasItems records whether the second cell has been opened, so only
                            // the first written item opens it.
                            if (!hasItems) {
                                ret = "\n      <td width = \"67%\">";
                                hasItems = true;
                            } else {
                                ret = "\n      <br>";
                            }

                            float amt = entry.quantity;

                            // For event items, the serving size comes from servingSizeId rather
                            // than itemId.
                            ServingSize unitTemp = units.findByUuid(entry.servingSizeId);
                            if (unitTemp != null) {
                                amt *= unitTemp.size;
                                DecimalFormat df = new DecimalFormat("#.##");
                                String amount = df.format(amt);

                                if (entry.servingSizeId.equalsIgnoreCase("c00351be-741b-4462-b3b4-9333aec2bac0")) {
                                    ret += escapeHtml(dd.name) + " [ x " + amount + " ]";
                                } else
                                    ret += escapeHtml(dd.name) + " [ " + amount
                                            + " " + escapeHtml(unitTemp.name) + " ]";

                            } else {
                                ret += escapeHtml(dd.name);
                            }

                            if (droID) {

                                String droid = addItemDetails(entry);
                                // other holds only the latest details string, so when several
                                // entries carry details, only the last one is written.
                                other = droid;

                            }
                            ret += listIngredients(dd, 1);
                            // Each item is written as soon as it is built, so items appear in
                            // query order, before the details and notes.
                            fos.append(ret);
                        }
                    } else {
                        String temp = addItemDetails(entry);
                        other = temp;
                    }

                }
                // Details go after all items and before the notes, inside the same cell.
                ret = other;

                if (diary.notes != null && diary.notes.length() > 0) {
                    // With no item written, the notes open the second cell themselves.
                    if (!hasItems) {
                        ret += "\n      <td width = \"67%\">";
                        hasItems = true;
                    }
                    ret += "\n      <br><i>Notes: " + escapeHtml(diary.notes) + "\n      </i>";
                }

                ret += "</td>\n   </tr>"; // table cell close
                fos.append(ret);

                // Only written entries update prev.
                prev = diary.timestamp;

            } else if (o instanceof Reaction2) {
                Reaction2 r = (Reaction2) o;
                DateFormat f = new SimpleDateFormat(
                        "EE dd MMM yyyy");
                // Reactions use the same day grouping as ingested events, through the shared prev
                // and needEnd.
                String dateOne = f.format(r.timestamp);
                // the first entry always opens a new day table
                boolean difDates = true;
                // "REACTION" matches no icon name, so the row gets the symptom icon and the label
                // "Symptom".
                String event = "REACTION";
                String label = "Symptom";
                if (prev != null) {
                    String dateTwo = f.format(prev);
                    difDates = !dateOne.equalsIgnoreCase(dateTwo);
                }

                String vDiaryOf = "";
                String createdAt = "";
                vDiaryOf += dateOne;
                // Reaction rows default to a light red background.
                String color = "fff5f5";
                DateFormat f2;
                if (android.text.format.DateFormat.is24HourFormat(context)) {
                    f2 = new SimpleDateFormat("HH:mm");
                    createdAt = f2.format(r.timestamp);
                } else {
                    f2 = new SimpleDateFormat("h:mm a");
                    createdAt = f2.format(r.timestamp);
                }
                if (needEnd && difDates) {
                    fos.append("\n</tbody>\n</table>");
                    needEnd = false;
                }

                String wSelection = "reactionevent_id=" + r.id;
                ArrayList<Reaction> reactionEntries = reactionEntryDAO
                        .findWhere(wSelection);
                // Only a reaction with exactly one entry whose type is Sleep Quality, Energy or
                // Bowel Movement is relabeled with that type name, which gives it that type's icon
                // and a white background; a reaction with several entries keeps "Symptom".
                if (reactionEntries.size() == 1) {
                    Reaction entry = (Reaction) reactionEntries.get(0);

                    SymptomType eventType = reactionEventTypeDAO.getById(entry.reactionEventTypeId);

                    if (eventType != null) {
                        if (eventType.name != null
                                && (eventType.name
                                .equalsIgnoreCase("Sleep Quality")
                                || eventType.name
                                .equalsIgnoreCase("Energy") || eventType.name
                                .equalsIgnoreCase("Bowel Movement"))) {
                            event = eventType.name;
                            label = event;
                            color = "ffffff";
                        }
                    }
                }

                String ret;
                if (difDates) {
                    needEnd = true;
                    ret = "\n<table id=\"mhs-diary\" summary=\"mySymptoms Diary\"><colgroup><col class=\"mhs-diary-first\" /></colgroup>";
                    ret += "\n   <thead>\n      <tr>\n            <th scope=\"col\">" + vDiaryOf + "</th>\n            <th scope=\"col\"></th>\n      </thead>";
                    ret += "\n       <tbody>";
                    ret += "\n      <tr bgcolor=\"" + color + "\">\n      <td width = \"33%\">" + createdAt + "&nbsp" + getEventIcon(event) + "&nbsp" + escapeHtml(label) + "</td>";

                } else {
                    ret = "\n   <tr bgcolor=\"" + color + "\">\n      <td width = \"33%\">" + createdAt + "&nbsp" + getEventIcon(event) + "&nbsp" + escapeHtml(label) + "</td>";


                }
                fos.append(ret);

                // first plays the same role as hasItems: it becomes true once the second cell has
                // been opened.
                boolean first = false;

                for (int j = 0; j < reactionEntries.size(); j++) {
                    Reaction entry = (Reaction) reactionEntries.get(j);

                    // bristol selects the scale wording: "Bristol scale" for Bowel Movement,
                    // "Level" for Energy and Sleep Quality, and "Intensity" for any other type.
                    boolean bristol = false;
                    SymptomType eventType = reactionEventTypeDAO.getById(entry.reactionEventTypeId);
                    // Entries whose type is missing or unnamed write nothing, not even a line
                    // break.
                    if (eventType != null && eventType.name != null) {
                        if (eventType.name
                                .equalsIgnoreCase("Sleep Quality")
                                || eventType.name
                                .equalsIgnoreCase("Energy") || eventType.name
                                .equalsIgnoreCase("Bowel Movement"))
                            bristol = true;

                        if (!first) {
                            ret = "\n      <td width = \"67%\">";
                            first = true;
                        } else {
                            ret = "\n      <br>";
                        }

                        ret += escapeHtml(eventType.name);

                        if (entry.intensity > 0 || entry.duration > 0) {
                            ret += "   (";
                        }
                        if (entry.intensity > 0) {
                            if (bristol) {
                                if (eventType.name
                                        .equalsIgnoreCase("Bowel Movement")) {

                                    ret += "Bristol scale: " + entry.intensity;
                                } else if (eventType.name
                                        .equalsIgnoreCase("Energy")) {

                                    ret += "Level: " + entry.intensity;
                                } else if (eventType.name
                                        .equalsIgnoreCase("Sleep Quality")) {

                                    ret += "Level: " + entry.intensity;
                                }
                            } else {
                                ret += "Intensity: " + entry.intensity;
                            }
                        }
                        if (entry.intensity > 0 && entry.duration > 0) {
                            ret += " and ";
                        }
                        if (entry.duration > 0) {
                            // Duration is cast to int before splitting, so 90 gives "1 hrs 30
                            // mins".
                            int num = (int) entry.duration; // in minutes

                            int hrs = num / 60;
                            int mins = num % 60;
                            ret += "Duration: " + hrs + " hrs " + mins
                                    + " mins";
                        }

                        if (entry.intensity > 0 || entry.duration > 0) {
                            ret += ")";
                        }

                        fos.append(ret);
                    }

                }

                ret = "";
                // As with ingested events, notes open the second cell when no entry has opened it.
                if (r.notes != null && r.notes.length() > 0) {
                    if (!first) {
                        ret += "\n      <td width = \"67%\">";
                        first = true;
                    }
                    ret += "\n      <br><i>Notes: " + escapeHtml(r.notes) + "\n      </i>";
                }
                // The row is closed whether or not anything was written into it.
                fos.append(ret + "</td>\n   </tr>"); // table cell close
                // Updating prev here lets the next entry, of either kind, decide whether a new day
                // table starts.
                prev = r.timestamp;

            }
        }

    }


}

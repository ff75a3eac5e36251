/*
 * Builds the rows of a diary list from a mixed list whose elements may be Date, IngestedEvent,
 * Reaction2 or TextValue objects. Date and TextValue elements become heading rows that are
 * inflated fresh each time. The two event kinds share one recycled row layout, with its widgets
 * cached in a ReactionRowHolder. For each event row, names are looked up through DAOs opened on
 * the SQLCipher database from EncryptedDbAdapter for the current account, then joined into a text
 * block. An icon is picked by name, the time is formatted to the device's 12 or 24 hour setting,
 * and click listeners carrying the event are attached. setItems swaps the list and triggers a
 * redraw.
 */
package app.diary.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.model.Account;
import app.model.EventType;
import app.model.FoodItem;
import app.model.IngestedDetail;
import app.model.IngestedEvent;
import app.model.Reaction;
import app.model.Reaction2;
import app.model.SymptomType;
import analysis.IngestedDetailDao;
import analysis.IngestedEventTypeDao;
import analysis.IngestedItemDao;
import analysis.ReactionDao;
import analysis.ReactionEventTypeDao;
import model.TextValue;
import icons.IconMapper;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class DiaryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    /**
     * Detail rows of the ingestion event drawn most recently; each such getView call overwrites
     * them.
     */
    private ArrayList entries;
    private SQLiteDatabase database;
    private IngestedItemDao ingredientTable;
    private IngestedEventTypeDao eventTypeTable;
    private IngestedDetailDao ingestedEventTable;
    private ReactionDao reactionEventTable;
    private ReactionEventTypeDao reactionTable;
    /**
     * Screen callback passed in at construction; this class only stores it.
     */
    DiaryView listener;

    /**
     * With a single view type, every row shares one recycle pool, so getView checks a recycled
     * view's tag before reusing it.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The DAOs are opened once here. Ingredient, detail and reaction lookups are bound to the
     * account SessionManager returns at construction, and they keep using it for the adapter's
     * lifetime.
     */
    public DiaryAdapter(Context diaryActivity, DiaryView listener, ArrayList items) {
        this.context = diaryActivity;
        this.listener = listener;
        this.database = EncryptedDbAdapter.getInstance().getDatabase();
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Account account = SessionManager.createUserRepository();
        this.ingredientTable = new IngestedItemDao(database, account);
        this.eventTypeTable = new IngestedEventTypeDao(database);
        this.ingestedEventTable = new IngestedDetailDao(database, account);
        this.reactionEventTable = new ReactionDao(database, account);
        this.reactionTable = new ReactionEventTypeDao(database, account);
    }

    // Maps a mood rating to the name of its icon.
    private String moodName(int value) {
        // Only the odd ratings 1, 3, 5, 7 and 9 get their own names, Mood1 to Mood5; any other
        // value, say 4, falls back to plain Mood.
        String name = "Mood";
        switch (value) {
            case 1:
                name = "Mood1";
                break;
            case 3:
                name = "Mood2";
                break;
            case 5:
                name = "Mood3";
                break;
            case 7:
                name = "Mood4";
                break;
            case 9:
                name = "Mood5";
                break;
        }
        return name;
    }

    /**
     * Stores the given list itself and asks the list view to redraw.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different element after setItems changes the
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView2, ViewGroup viewGroup) {
        // Date elements become day headings showing a two-digit day, weekday, month name and year.
        // They are tagged with the Date, so the holder check below never reuses them as event
        // rows.
        if (items.get(position) instanceof Date) {
            View row = inflater.inflate(R.layout.row_datetime, null);
            Date date = (Date) items.get(position);
            row.setTag(date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd EEEE MMMM yyyy");
            TextView textview = (TextView) row.findViewById(R.id.date);
            textview.setText(sdf.format(date));
            // Alpha 00 makes this background fully transparent.
            row.setBackgroundColor(Color.parseColor("#00090909"));
            return row;
        }
        View convertView;
        ReactionRowHolder holder = null;
        // A new event row is built when there is nothing to recycle or the recycled view is a
        // heading, whose tag is a Date or TextValue instead of a holder.
        if (convertView2 == null || !(convertView2.getTag() instanceof ReactionRowHolder)) {
            holder = new ReactionRowHolder();
            convertView = inflater.inflate(R.layout.row_diary, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.event_icon);
            holder.typeView = (TextView) convertView.findViewById(R.id.event_type);
            // Whatever the ids suggest, timeView shows the joined contents and notesView shows the
            // time.
            holder.timeView = (TextView) convertView.findViewById(R.id.event_contents);
            holder.notesView = (TextView) convertView.findViewById(R.id.event_time);
            holder.layoutView = convertView.findViewById(R.id.event_layout);
        } else {
            convertView = convertView2;
            holder = (ReactionRowHolder) convertView2.getTag();
        }
        // The selector background is reset on every bind, reused row or new.
        holder.layoutView.setBackground(context.getResources().getDrawable(R.drawable.selector_row));

        if (items.get(position) instanceof IngestedEvent) {
            IngestedEvent event = (IngestedEvent) items.get(position);
            // The event type's name drives the icon, the title and whether contents are listed.
            EventType type = eventTypeTable.getById(event.eventTypeId);
            int resId = new IconMapper(database).getIconId(type.name);
            holder.iconView.setImageResource(resId);
            holder.typeView.setText(type.name);
            String eventText = "";

            // Stress events list no items, and their text is cleared so a recycled row shows none
            // of its old contents.
            if (!type.name.equalsIgnoreCase("Stress")) {
                boolean first = true;
                // Details are queried per row by event id. A detail whose item is not found is
                // skipped, and newlines go only between found names, so three details with the
                // middle item missing show two lines.
                String additionalWhere = "ingestedevent_id = " + event.id;
                entries = ingestedEventTable.queryDetails(additionalWhere);
                for (int i = 0; i < entries.size(); i++) {
                    IngestedDetail details = (IngestedDetail) entries.get(i);
                    FoodItem foodItem = ingredientTable.findByUuid(details.itemId);
                    if (foodItem != null) {
                        if (!first) {
                            eventText += "\n";
                        }
                        eventText += foodItem.name;
                        first = false;
                    }
                }
                holder.timeView.setText(eventText);
            } else {
                holder.timeView.setText("");
            }

            SimpleDateFormat sdf;
            // The time follows the device's 24-hour setting, so 14:05 shows as 14:05 or, in an
            // English locale, as 2:05 PM.
            if (DateFormat.is24HourFormat(context)) {
                sdf = new SimpleDateFormat("HH:mm");
            } else {
                sdf = new SimpleDateFormat("h:mm a");
            }
            String timeText = sdf.format(((IngestedEvent) items.get(position)).timestamp);
            holder.notesView.setText(timeText);

            // New listeners are attached on each bind, so a recycled row never acts on the event
            // it showed before.
            holder.iconView.setOnClickListener(new RecordClickListener(this, event));
            holder.notesView.setOnClickListener(new EventClickListener(this, event));
        } else if (items.get(position) instanceof Reaction2) {
            Reaction2 reactionEvent = (Reaction2) items.get(position);
            String eventText = "";

            // All reactions of this event are fetched; a reaction whose type is missing or unnamed
            // adds nothing.
            String additionalWhere = "reactionevent_id=" + reactionEvent.id;
            ArrayList reactions = reactionEventTable.findWhere(additionalWhere);
            String symptomName = "Symptom";

            // The first reaction of a special kind (bowel movement, energy, sleep quality or mood)
            // sets the icon name and ends the loop. Ordinary symptoms add lines and leave the name
            // as Symptom. For example, nausea at 3 followed by energy at 2 gives the lines Nausea
            // - intensity: 3 and Energy level: 2, with the Energy icon.
            for (int i = 0; i < reactions.size(); i++) {
                Reaction reaction = (Reaction) reactions.get(i);
                SymptomType eventType = reactionTable.getById(reaction.reactionEventTypeId);
                if (eventType != null && eventType.name != null) {
                    if (eventType.name.equalsIgnoreCase("Bowel Movement")) {
                        if (!eventText.isEmpty()) eventText += "\n";
                        eventText += "Bristol scale: " + reaction.intensity;
                        symptomName = eventType.name;
                        break;
                    } else if (eventType.name.equalsIgnoreCase("Energy")) {
                        if (!eventText.isEmpty()) eventText += "\n";
                        symptomName = eventType.name;
                        eventText += eventType.name +" level: " + reaction.intensity;
                        break;
                    } else if (eventType.name.equalsIgnoreCase("Sleep Quality")) {
                        if (!eventText.isEmpty()) eventText += "\n";
                        symptomName = eventType.name;
                        eventText += "Sleep quality: " + reaction.intensity;
                        break;
                    } else if (eventType.uuid.equalsIgnoreCase("dd1d0031-d558-47a0-a4c5-f6a6fa545fb8")) {
                        // the mood symptom type is identified by its fixed uuid
                        if (!eventText.isEmpty()) eventText += "\n";
                        eventText += "Mood (" + reaction.intensity + ")" ;
                        // A rating of 5 gives the text Mood (5) and the icon name Mood3.
                        symptomName = moodName(reaction.intensity);
                        break;
                    } else {
                        if (i > 0) {
                            eventText += "\n";
                        }
                        eventText += eventType.name + " - intensity: " + reaction.intensity;
                    }
                }
            }
            holder.timeView.setText(eventText);
            // The icon comes from the final symptomName, so a row with only ordinary symptoms uses
            // the Symptom icon.
            int resId = new IconMapper(database).getIconId(symptomName);
            holder.iconView.setImageResource(resId);
            String displayName = symptomName;
            // Mood1 to Mood5 and Mood all display as Mood; only the icon keeps the rating.
            if (displayName.contains("Mood")) {
                displayName = "Mood";
            }
            holder.typeView.setText(displayName);
            SimpleDateFormat sdf;
            if (DateFormat.is24HourFormat(context)) {
                sdf = new SimpleDateFormat("HH:mm");
            } else {
                sdf = new SimpleDateFormat("h:mm a");
            }
            String timeText = sdf.format(reactionEvent.timestamp);
            holder.notesView.setText(timeText);

            holder.iconView.setOnClickListener(new ReactionClickListener(this, reactionEvent));
            holder.notesView.setOnClickListener(new SymptomClickListener(this, reactionEvent));
        } else if (items.get(position) instanceof TextValue) {
            // TextValue headings get a fresh header layout in a bold condensed font, are tagged
            // with the TextValue and return early, so the holder tagging below is skipped.
            convertView = inflater.inflate(R.layout.row_header, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.text);
            TextValue textValue = (TextValue) items.get(position);
            holder.titleView.setText(textValue.value);
            holder.titleView.setTypeface(MySymptomsActivity.condensedTypeface, Typeface.BOLD);
            convertView.setTag(textValue);
            return convertView;
        }
        // Tagging the view with its holder lets the next reuse of this view skip the findViewById
        // lookups.
        convertView.setTag(holder);
        return convertView;
    }

}

/*
 * Renders one day's diary entries as cards, each row being either an ingested event or a symptom
 * reaction. The constructor fixes the day and reads the user's alphabetical-sort preference.
 * getView checks the shared encrypted database, rebuilds its DAOs whenever a different database
 * instance appears, and reuses row views through a DiaryRowHolder tag. It then fills the icon,
 * type label, detail text and time from detail and reaction lookups. The DAO fields and
 * ingestedEvents persist between calls and are overwritten on each render.
 */
package app.diary.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.Log;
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
import app.model.UserSettings;
import analysis.IngestedDetailDao;
import analysis.IngestedEventTypeDao;
import analysis.IngestedItemDao;
import analysis.ReactionDao;
import analysis.ReactionEventTypeDao;
import icons.IconMapper;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaryEventAdapter extends BaseAdapter
{
    /**
     * Mixed list; getView fills a row only for IngestedEvent or Reaction2 items, leaving any other
     * item's row as inflated or recycled.
     */
    private ArrayList entries;
	private IngestedItemDao ingestedTypeTable;
	private IngestedDetailDao ingestedEventTable;
	private IngestedEventTypeDao eventTypeTable;
	private ReactionDao reactionEventTable;
	private ReactionEventTypeDao symptomTable;
	/**
	 * Scratch result of the latest detail query, replaced on every IngestedEvent render.
	 */
	private ArrayList ingestedEvents;
    private Date day;
    private Date nextDay;
    private Context context;
    private boolean sortAlphabetically = true;
    /**
     * Database the DAOs were built for, compared by reference so the DAOs are rebuilt after the
     * instance is swapped.
     */
    private SQLiteDatabase database;

    private LayoutInflater inflater=null;

	public DiaryEventAdapter(Context c, ArrayList entries, Date d)
	{
        context = c;
        this.entries = entries;
		day = d;
		
		// Adding one Calendar.DATE rolls over month and year, so nextDay is the following calendar
		// day.
		GregorianCalendar cal = (GregorianCalendar)Calendar.getInstance();
		cal.setTime(d);
		cal.add(Calendar.DATE, 1);
		nextDay = cal.getTime();

        inflater = (LayoutInflater)c.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	    UserSettings u = SessionManager.getInstance().getCurrentUser();
		try
	    {
			// Preferences are stored as JSON in userAttribs; a missing azDiarySort keeps the
			// default true, and malformed JSON is only printed.
			JSONObject json = new JSONObject(u.userAttribs);
			
			if (json.has("azDiarySort"))
			{
		  		sortAlphabetically = json.getBoolean("azDiarySort");
			}
	    }
	    catch (JSONException e)
	    {
			e.printStackTrace();
	    }
	}
	
	/**
	 * Maps the odd ratings 1, 3, 5, 7 and 9 to Mood1 through Mood5, which are used as icon keys;
	 * any other value, such as 4, gives plain Mood.
	 */
	private String moodLabel(int val)
	{
		String ret = "Mood";
		switch(val)
		{
			case 1:
				ret = "Mood1";
				break;

			case 3:
				ret = "Mood2";
				break;

			case 5:
				ret = "Mood3";
				break;

			case 7:
				ret = "Mood4";
				break;

			case 9:
				ret = "Mood5";
				break;
		}
		
		return ret;
	}

    public int getCount() {
        return entries.size();
    }

    public Object getItem(int position) {
        return entries.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 1;
    }
	
	public View getView(int position, View v, ViewGroup parent)
	{
		DiaryRowHolder rowHolder;
		View rowView = v;

		Account userRepo = SessionManager.createUserRepository();        
        EncryptedDbAdapter p = EncryptedDbAdapter.getInstance();

        SQLiteDatabase db = p.getDatabase();
        // A missing or closed database returns the recycled view, or an empty View, without
        // touching the DAOs.
        if (db == null || !db.isOpen()) {
            Log.w("DiaryEventAdapter", "Database not open — skipping render");
            return v != null ? v : new View(context);
        }

        // Re-create DAOs only if the database instance changed
        if (db != this.database) {
            this.database = db;
            ingestedTypeTable = new IngestedItemDao(db, userRepo);
            ingestedEventTable = new IngestedDetailDao(db, userRepo);
            eventTypeTable = new IngestedEventTypeDao(db);
            reactionEventTable = new ReactionDao(db, userRepo);
            symptomTable = new ReactionEventTypeDao(db, userRepo);
        }

        // A row is reusable only when it carries a DiaryRowHolder tag, and that tag is set only at
        // the end of this method.
        if (rowView == null || !(rowView.getTag() instanceof DiaryRowHolder))
		{
			rowHolder = new DiaryRowHolder(this);

		    rowView = inflater.inflate(R.layout.row_diary_card, null);
		    
		    rowHolder.iconView = (ImageView)rowView.findViewById(R.id.event_icon);
		    rowHolder.typeView = (TextView)rowView.findViewById(R.id.event_type);
		    rowHolder.contentsView = (TextView)rowView.findViewById(R.id.event_contents);
		    rowHolder.timeView = (TextView)rowView.findViewById(R.id.event_time);
		    rowHolder.layoutView = rowView.findViewById(R.id.event_layout);
			
		    rowHolder.typeView.setTypeface(MySymptomsActivity.regularTypeface, Typeface.NORMAL);
			rowHolder.contentsView.setTypeface(MySymptomsActivity.lightTypeface, Typeface.BOLD); 	
			rowHolder.timeView.setTypeface(MySymptomsActivity.regularTypeface, Typeface.NORMAL); 
		}
		else
		{
			rowHolder = (DiaryRowHolder)rowView.getTag();
		}

        try {
            if (entries.get(position) instanceof IngestedEvent) {
				IngestedEvent food = (IngestedEvent)entries.get(position);

				// The event type name drives the icon, the upper-cased label and which detail rule
				// applies below.
				EventType type = eventTypeTable.getById(food.eventTypeId);

				IconMapper mapper = new IconMapper(db);
				int id = mapper.getIconId(type.name);
	
				rowHolder.iconView.setImageResource(id);
				rowHolder.typeView.setText(type.name.toUpperCase());
				
				IngestedDetail details = null;
				String detailText = "";
				// Stress shows only the detail whose ingesteduuid is -1, as the stored type name
				// plus intensity; e.g. intensity 3 gives "Stress (3)". With no such detail the
				// text is empty.
				if (type.name.equalsIgnoreCase("Stress"))
				{
					String where = "ingestedevent_id = " + food.id + " AND ingesteduuid='-1'";
					ingestedEvents = ingestedEventTable.queryDetails(where);
					
					if (ingestedEvents.size() > 0)
					{
						details = (IngestedDetail)ingestedEvents.get(0);
					}
				
					if (details != null)
						detailText = type.name + " (" + details.intensity + ")";
					else
						detailText = "";
				}
				else if (type.name.equalsIgnoreCase("Period"))
				{
					// Period works like Stress but matches one fixed ingesteduuid.
					String where = "ingestedevent_id = " + food.id + " AND ingesteduuid='ff09015d-0ea0-4345-99b9-5010fd326900'";
					ingestedEvents = ingestedEventTable.queryDetails(where);
					
					if (ingestedEvents.size() > 0)
					{
						details = (IngestedDetail)ingestedEvents.get(0);
					}
				
					if (details != null)
						detailText = type.name + " (" + details.intensity + ")";
					else
						detailText = "";
				}
				else
				{
					// Other types list every detail whose item resolves to a FoodItem. A detail
					// that does not resolve is kept in details, the last one winning, for the
					// Exercise intensity line.
					String where = "ingestedevent_id = " + food.id;
					ingestedEvents = ingestedEventTable.queryDetails(where);
					 		
					ArrayList<String> sorted = new ArrayList<String>();
			 		for (int i = 0; i < ingestedEvents.size(); ++i)
			 		{
			 			IngestedDetail d = (IngestedDetail)ingestedEvents.get(i);
						
						FoodItem foodItem = ingestedTypeTable.findByUuid(d.itemId);
						if (foodItem != null)
							sorted.add(foodItem.name);
						else
							details = d;
				    }		
					
					// Sorting follows the azDiarySort preference; otherwise names stay in query
					// order.
					if (sortAlphabetically)
						Collections.sort(sorted);
					
					// Joins names with newlines and no leading separator; e.g. Tea and Apple, once
					// sorted, give Apple, newline, Tea.
					boolean isEmpty = true;
					for (String item : sorted)
					{
						if (isEmpty)
							isEmpty = false;
						else
							detailText += "\n";
						
						detailText += item;
					}
					
					// Intensity is appended only for Exercise with an unresolved detail whose
					// intensity is above zero.
					if (type.name.equalsIgnoreCase("Exercise") && details != null && details.intensity > 0)
					{
						detailText += "\nIntensity" + " (" + details.intensity + ")";
					}
				}
			
				String displayNotes = food.notes;
				// Notes go on their own line after the details, prefixed NOTES:.
				if (displayNotes != null && displayNotes.length() > 0)
				{
					detailText += "\nNOTES: " + food.notes;
				}
				
				rowHolder.contentsView.setText(detailText);
				
				java.text.DateFormat formatter = null;
				
				// Follows the device 24-hour setting, e.g. 14:05 versus 02:05 PM.
				if (DateFormat.is24HourFormat(context))
				{
					formatter = new SimpleDateFormat("HH:mm");
				}
				else
				{
					formatter = new SimpleDateFormat("hh:mm a");
				}

				String endText = formatter.format(food.timestamp);
				rowHolder.timeView.setText(endText);

				rowHolder.layoutView.setBackground(context.getResources().getDrawable(R.drawable.selector_row));
		    }
		    else if (entries.get(position) instanceof Reaction2)
			{
				Reaction2 reaction = (Reaction2)entries.get(position);
				StringBuilder builder = new StringBuilder();
				Reaction toRemove = null;

				String findText = "reactionevent_id=" + reaction.id;
				// Child Reaction rows of this reaction; each names a symptom type and an
				// intensity.
				ArrayList reactions = reactionEventTable.findWhere(findText);
				// Stays Symptom unless a special child type is found; it selects both the icon and
				// the label.
				String eventType = "Symptom";
				
				for (int k = 0; k < reactions.size(); ++k)
				{
					Reaction child = (Reaction)reactions.get(k);
					// Tracks the last child examined; its duration gives the end time below.
					toRemove = child;
					SymptomType symptomType = symptomTable.getById(child.reactionEventTypeId);
					
					if (symptomType != null && symptomType.name != null)
					{
						// Bowel Movement, Energy, Sleep Quality and the mood type each write one
						// line and break, so any later children are not shown.
						if (symptomType.name.equalsIgnoreCase("Bowel Movement"))
						{
							eventType = symptomType.name;
							if (builder.length() > 0)
								builder.append("\n");
							builder.append("Bristol scale");
							builder.append(" (");
							builder.append(child.intensity);
							builder.append(")");
							
							break;
						}
						else if (symptomType.name.equalsIgnoreCase("Energy"))
						{
							// Energy is shown as a level
							if (builder.length() > 0)
								builder.append("\n");
							eventType = symptomType.name;
							builder.append(symptomType.name);
							builder.append(" level");
							builder.append(" (");
							builder.append(child.intensity);
							builder.append(")");
							
							break;
						}
						else if (symptomType.name.equalsIgnoreCase("Sleep Quality"))
						{
							// Sleep is shown as its start or end with the quality rating
							if (builder.length() > 0)
								builder.append("\n");
							eventType = symptomType.name;
							// enabled true marks the start of sleep and false its end; e.g. false
							// with quality 4 gives "End Sleep (Quality: 4)".
							if (reaction.enabled)
								builder.append("Start Sleep" + " (Quality: ");
							else
								builder.append("End Sleep" + " (Quality: ");
							builder.append(child.intensity);
							builder.append(")");
							
							break;
						}
						else
						{
							// Mood is recognised by its symptom type uuid, not by its name.
							if (symptomType.uuid.equalsIgnoreCase("dd1d0031-d558-47a0-a4c5-f6a6fa545fb8"))
							{
								// Mood picks its icon by rating
								if (builder.length() > 0)
									builder.append("\n");
								builder.append("Mood");
								builder.append(" (");
								builder.append(child.intensity);
								builder.append(")");

								// The mood label picks the icon by rating; e.g. intensity 7 gives
								// Mood4.
								eventType = moodLabel(child.intensity);
								break;
							}
							else
							{
								// General handling
								if (k > 0)
									builder.append("\n");
								
								// General symptoms accumulate as "name (intensity)" lines, e.g.
								// Headache at 5 gives "Headache (5)". The newline before each one
								// is keyed on the loop index.
								builder.append(symptomType.name);
								builder.append(" (");
								builder.append(child.intensity);
								builder.append(")");
							}
						}
					}
				}
				
				String deet = builder.toString();
				
				String displayNotes = reaction.notes;
				if (displayNotes != null && displayNotes.length() > 0)
				{
					deet += "\nNOTES: " + reaction.notes;
				}

				rowHolder.contentsView.setText(deet);
				
				// The icon is chosen from eventType before the mood labels are collapsed below.
				IconMapper mapper = new IconMapper(db);
				int id = mapper.getIconId(eventType);
				rowHolder.iconView.setImageResource(id);
				
				if (eventType.contains("Mood"))
					// All mood ratings share one type label
					eventType = "Mood";
				rowHolder.typeView.setText(eventType.toUpperCase());

				java.text.DateFormat formatter = null;
				
				if (DateFormat.is24HourFormat(context))
				{
					formatter = new SimpleDateFormat("HH:mm");
				}
				else
				{
					formatter = new SimpleDateFormat("hh:mm a");
				}
				
				String startText = formatter.format(reaction.timestamp);
				String endText = startText;
				// A disabled reaction with children shows an end time equal to its timestamp plus
				// the last child's duration in minutes; e.g. 09:00 plus 90 gives 10:30. The long
				// multiplier keeps large durations from overflowing int.
				if (toRemove != null && !reaction.enabled.booleanValue())
				{
					endText = formatter.format(new Date(reaction.timestamp.getTime() + toRemove.duration * 60000L));
				}
			
				rowHolder.timeView.setText(endText);

				if (eventType.equalsIgnoreCase("Symptom"))
				{
					rowHolder.layoutView.setBackground(context.getResources().getDrawable(R.drawable.selector_row));
				}
				else
				{
					rowHolder.layoutView.setBackground(context.getResources().getDrawable(R.drawable.selector_row));
				}
			}
        } catch (IllegalStateException e) {
            // Database was closed between the isOpen() check and the actual query.
            Log.w("DiaryEventAdapter", "DB is open but became invalid during fetch: " + e.getMessage());
            // Returns before the tag is set, so a newly inflated row is not recognised for reuse
            // next time.
            return rowView;
        }

		// Stores the holder so a recycled row skips inflation and view lookups.
		rowView.setTag(rowHolder);
		return rowView;
	}
}

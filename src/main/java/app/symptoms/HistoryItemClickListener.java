/*
 * Routes a tap on a diary history row to the screen that shows that entry in view mode. Rows are
 * read from the fragment's entries list by position. Ingested events are split by their event
 * type's name. Reaction rows look up their reactions and route on the single reaction's symptom
 * type name. Every screen is shown through the hosting activity with the same second argument,
 * true.
 */
package app.symptoms;

import android.view.View;
import android.widget.AdapterView;

import app.model.EventType;
import app.model.IngestedEvent;
import app.model.Reaction;
import app.model.Reaction2;
import app.model.SymptomType;

import com.teldanex.mysymptoms.MySymptomsActivity;

import java.util.ArrayList;

class HistoryItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	
	final DiaryPageFragment eventsFragment;
	
	HistoryItemClickListener(DiaryPageFragment eventsFragment) {
		
		this.eventsFragment = eventsFragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View itemView, int position, long rowId) {
		
		// The position indexes the fragment's entries list directly, so the adapter rows must
		// match that list one to one.
		Object listItem = eventsFragment.entries.get(position);
		
		if (listItem instanceof IngestedEvent) {
			
			IngestedEvent ingestedEvent = (IngestedEvent)listItem;
			EventType eventType = eventsFragment.eventTypeDao.getById(ingestedEvent.eventTypeId);
			
			MySymptomsActivity host = (MySymptomsActivity)eventsFragment.getActivity();
			
			// The match is case-insensitive, so "period" or "PERIOD" also opens the period screen.
			if (eventType.name.equalsIgnoreCase("Period")) {
			
				host.showFragment(PeriodFragment.newInstance(ingestedEvent, null, EditMode3.VIEW), true);
			}
			else {
				
				host.showFragment(EventFragment.newInstance(ingestedEvent, null, EntryMode.VIEW), true);
			}
		}
		else 
		if (listItem instanceof Reaction2) {
			
			Reaction2 reactionEvent = (Reaction2)listItem;
			MySymptomsActivity host = (MySymptomsActivity)eventsFragment.getActivity();
			
			String filter = "reactionevent_id=" + reactionEvent.id;
			// The filter is built from the numeric id, so it finds the reactions stored against
			// this reaction event.
			ArrayList<Reaction> reactions = eventsFragment.reactionDao.findWhere(filter);
			
			// Type-specific screens are chosen only when exactly one reaction exists; zero or
			// several reactions fall through to the generic screen below.
			if (reactions.size() == 1) {
				
				Reaction reaction = reactions.get(0);
				SymptomType symptomType = eventsFragment.reactionEventTypeDao.getById(reaction.reactionEventTypeId);
				
				if (symptomType != null && symptomType.name != null
					&& (
							symptomType.name.equalsIgnoreCase("Energy") 
						||	symptomType.name.equalsIgnoreCase("Sleep Quality")
					   )) {
					
					host.showFragment(SymptomEventFragment2.newInstance(reactionEvent, symptomType.name, EditMode.VIEW), true);				
							
				}
				else
				if (symptomType != null && symptomType.name != null
						&& symptomType.name.equalsIgnoreCase("Bowel Movement")) {
					
					host.showFragment(BowelFragment.newInstance(reactionEvent), true);				
								
				}
				else
				if (symptomType != null && symptomType.name != null
						&& symptomType.name.equalsIgnoreCase("Mood")) {
						
						host.showFragment(SymptomEventFragment.newInstance(reactionEvent, EditMode.VIEW), true);				
									
				}
				else {
					
					// A single reaction whose symptom type is missing, has no name or has another
					// name opens the generic screen without a type name.
					host.showFragment(SymptomEventFragment2.newInstance(reactionEvent, null, EditMode.VIEW), true);
				}
			}
			else {
				
				host.showFragment(SymptomEventFragment2.newInstance(reactionEvent, null, EditMode.VIEW), true);
			}
		}
	}
}

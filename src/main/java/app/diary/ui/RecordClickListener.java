/*
 * Sends a tap to the DiaryAdapter's listener.isValid, passing the event's type id as text; for
 * example, type id 7 becomes "7".
 */
package app.diary.ui;

import android.view.View;

import app.model.IngestedEvent;

class RecordClickListener implements View.OnClickListener {

    final DiaryAdapter holder;
    final IngestedEvent event;

    RecordClickListener(DiaryAdapter holder,  IngestedEvent event) {
        this.holder = holder;
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        holder.listener.isValid("" + event.eventTypeId);
    }

}

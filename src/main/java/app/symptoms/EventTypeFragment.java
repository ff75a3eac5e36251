package app.symptoms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Date;

import analysis.IngestedEventTypeDao;
import app.EncryptedDbAdapter;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter2;
import app.diary.ui.ValueCallback;
import app.model.EventType;
import app.ui.dialogs.BaseFragment;
import icons.IconMapper;
import model.IconTextRow;
import model.TextValue;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The "add entry" picker: a header, one row per event type (entries), then Mood, an OUTCOMES
 * header, and Symptoms, Bowel Movement, Energy and Sleep Quality. EventListItemClickListener
 * opens the editor for the tapped row on the chosen date.
 */
public class EventTypeFragment extends BaseFragment implements DiaryView,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, ValueCallback {
    Date date;
    ArrayList entries;
    ListView listView;
    private View rootView;

    public static EventTypeFragment newInstance(Date date) {
        EventTypeFragment fragment = new EventTypeFragment();
        fragment.date = date;
        return fragment;
    }

    private void loadRows() {
        SQLiteDatabase database = EncryptedDbAdapter.getInstance().getDatabase();
        IconMapper mapper = new IconMapper(database);
        entries = new IngestedEventTypeDao(database).listByPosition(null);
        ArrayList rows = new ArrayList();
        rows.add(new TextValue("EVENTS"));
        for (Object entry : entries) {
            EventType type = (EventType) entry;
            rows.add(new IconTextRow(type.id + "", mapper.getIconId(type.name), type.name, type, false, true, -1));
        }
        rows.add(new IconTextRow("-1", mapper.getIconId("Mood"), "Mood", null, false, true, -1));
        rows.add(new TextValue("OUTCOMES"));
        rows.add(new IconTextRow("-1", mapper.getIconId("warning"), "Symptoms", null, false, true, -1));
        rows.add(new IconTextRow("-1", mapper.getIconId("Bowel Movement"), "Bowel Movement", null, false, true, -1));
        rows.add(new IconTextRow("-1", mapper.getIconId("Energy"), "Energy", null, false, true, -1));
        rows.add(new IconTextRow("-1", mapper.getIconId("Sleep Quality"), "Sleep Quality", null, false, true, -1));
        listView.setAdapter(new RowAdapter2(getActivity(), this, rows, new int[]{entries.size()}));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Add Entry");
        runWhenAuthReady(() -> loadRows());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_event_types, container, false);
        trackScreen("EventTypeFragment");
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setOnItemClickListener(new EventListItemClickListener(this));
        return rootView;
    }

    @Override
    public boolean isValid(String type) {
        return false;
    }

    @Override
    public boolean isDateSet(String type) {
        return false;
    }

    @Override
    public void showPage(int pageIndex) {
    }

    @Override
    public void handleAction(PickerEvent action) {
    }

    @Override
    public void setTitle2(String title) {
    }

    @Override
    public void setTimes(String startTime, String endTime) {
    }

    @Override
    public void removeEntry(String timeString) {
    }

    @Override
    public void onResult(Object data, String text) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

package app.diary.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import model.SymptomScoreView;

/**
 * Adapter for the results lists: each row is its own SymptomScoreView, which draws itself, so the
 * view of a row is the row item.
 */
public class ResultsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SymptomScoreView> rows;
    private ListItemListener listener;

    public ResultsAdapter(Context context, ArrayList<SymptomScoreView> rows, ListItemListener listener) {
        this.context = context;
        this.rows = rows;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rows.get(position);
    }
}

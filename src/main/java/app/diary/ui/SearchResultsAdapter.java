/*
 * CursorAdapter that shows search results, each read from a name, a uuid and a numeric type
 * column. newView inflates a row and caches its views in a SearchResultHolder tag. bindView fills
 * those views from the cursor's current row and picks an icon through an IconMapper built on the
 * database from EncryptedDbAdapter.
 */
package app.diary.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.EncryptedDbAdapter;
import app.symptoms.EventKind;
import icons.IconMapper;

import com.teldanex.mysymptoms.R;

import net.sqlcipher.database.SQLiteDatabase;

public class SearchResultsAdapter extends CursorAdapter {
    private IconMapper iconMapper;
    private LayoutInflater inflater;

    public SearchResultsAdapter(Context context, Cursor cursor, int flags, SQLiteDatabase database) {
        super(context, cursor, flags);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        refreshIcons();
    }

    /**
     * Builds a new IconMapper from the shared database. The constructor calls it, and calling it
     * again replaces the mapper that later binds use.
     */
    public void refreshIcons() {
        this.iconMapper = new IconMapper(EncryptedDbAdapter.getInstance().database);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SearchResultHolder holder = (SearchResultHolder) view.getTag();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // query must select name, uuid and type.
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        holder.name.setText(name);
        holder.uuid.setText(uuid);
        holder.type = type;
        int resId = -1;
        // The type column holds an EventKind ordinal. Ingested items are looked up by uuid and
        // outcomes by name; any other kind gets no icon.
        if (type == EventKind.INGESTED.ordinal()) {
            resId = this.iconMapper.iconForUuid(uuid);
        } else if (type == EventKind.OUTCOME.ordinal()) {
            resId = this.iconMapper.getIconId(name);
        }
        // -1 clears the recycled icon.
        if (resId != -1) {
            holder.icon.setImageResource(resId);
        } else {
            holder.icon.setImageDrawable(null);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating against the parent without attaching lets the row's layout parameters apply.
        View view = this.inflater.inflate(R.layout.row_search_text, parent, false);
        SearchResultHolder holder = new SearchResultHolder();
        holder.name = (TextView) view.findViewById(R.id.text);
        holder.uuid = (TextView) view.findViewById(R.id.uuid);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        view.setTag(holder);
        return view;
    }
}

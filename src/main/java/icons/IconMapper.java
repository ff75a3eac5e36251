package icons;

import android.content.Context;
import android.database.Cursor;

import com.teldanex.mysymptoms.MySymptomsApplication;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.Locale;

import app.model.FoodItem;

/**
 * Finds the icon of a name (an icon name such as "clock", or the name of an event type, symptom
 * or category): the drawable "icon_" + the name in lower case with every other character as '_',
 * for example "Bowel Movement" gives icon_bowel_movement (a name that already starts with "icon_"
 * is taken as it is). Items take the icon of their category.
 * -1 means no icon.
 */
public class IconMapper {

    private final SQLiteDatabase database;

    public IconMapper(SQLiteDatabase database) {
        this.database = database;
    }

    public int getIconId(String name) {
        if (name == null || name.length() == 0) {
            return -1;
        }
        Context context = MySymptomsApplication.getInstance();
        String resName = name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_");
        if (!resName.startsWith("icon_")) {
            resName = "icon_" + resName;
        }
        int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        return id == 0 ? -1 : id;
    }

    public int iconFor(FoodItem item) {
        return getIconId(categoryName("SELECT name FROM ingestedcategory WHERE _id=?", String.valueOf(item.category)));
    }

    public int iconForUuid(String uuid) {
        return getIconId(categoryName("SELECT c.name FROM ingested i, ingestedcategory c WHERE i.ingestedcategory_id = c._id AND i.uuid=?", String.valueOf(uuid)));
    }

    private String categoryName(String sql, String arg) {
        String name = null;
        Cursor c = database.rawQuery(sql, new String[]{arg});
        if (c.moveToFirst()) {
            name = c.getString(0);
        }
        c.close();
        return name;
    }
}

package analysis;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.model.Account;
import app.model.UserSettings;

/**
 * Reads the users of the legacy, unencrypted "data" database.
 */
public class UserDao {

    private SQLiteDatabase db;
    private Account session;

    public UserDao(SQLiteDatabase db, Account session) {
        this.db = db;
        this.session = session;
    }

    /**
     * Each user with id, username, uuid and password (decrypted, as UserRepository stores it).
     */
    public ArrayList findAll() {
        ArrayList ret = new ArrayList();
        Cursor c = db.query("user", new String[]{"_id", "username", "password", "uuid"}, null, null, null, null, "_id");
        while (c.moveToNext()) {
            UserSettings user = new UserSettings();
            user.id = c.getLong(c.getColumnIndex("_id"));
            user.username = c.getString(c.getColumnIndex("username"));
            user.accessToken = UserRepository.decrypt(c.getString(c.getColumnIndex("password")));
            user.uuid = c.getString(c.getColumnIndex("uuid"));
            ret.add(user);
        }
        c.close();
        return ret;
    }
}

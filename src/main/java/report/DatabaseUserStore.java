/*
 * Opens or creates one user's encrypted database through the shared adapter, using the given
 * password and a file named from the username.
 */
package report;

import app.EncryptedDbAdapter;

import com.teldanex.mysymptoms.MySymptomsApplication;

public abstract class DatabaseUserStore {

    public EncryptedDbAdapter openDatabase(String username, String password) {

        EncryptedDbAdapter mDbHelper = null;

        // For the username "ann" this gives the file "ann_data.db".
        String dbName = username + "_data.db";
        mDbHelper = EncryptedDbAdapter.getInstance();
        mDbHelper.openOrCreate(MySymptomsApplication.getInstance().appContext, dbName, password);

        return mDbHelper;
    }

}

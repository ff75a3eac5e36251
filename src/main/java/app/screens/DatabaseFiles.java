/*
 * Makes a working copy of a user's database in an io folder under app file storage, and can first
 * export that database through SQLCipher into a new file. resolveDatabaseFile picks the database
 * name, calls reencryptDatabase when asked, then copies the chosen database into ioDir with
 * copyFile. Both static File fields are built when the class loads, from the application
 * instance's context, so that instance must exist before this class is first used.
 */
package app.screens;

import android.content.Context;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import net.sqlcipher.database.SQLiteDatabase;

import app.model.UserSettings;

public abstract class DatabaseFiles
{

    protected static final File ioDir = new File(MySymptomsApplication
            .getInstance().appContext.getFilesDir(), "io");
    protected static final File databaseFile = new File(DatabaseFiles.ioDir,
            "mySymptoms.db");

    /**
     * Copies src over dst in a single FileChannel transfer of the source's size; the finally block
     * closes both channels even when the transfer throws.
     */
    private static void copyFile(File src, File dst) throws IOException
    {

        @SuppressWarnings("resource")
        FileChannel inChannel = new FileInputStream(src).getChannel();
        @SuppressWarnings("resource")
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try
        {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Opens the existing database with the old password, or with a fixed fallback when that
     * password is null or empty. It exports the contents into a temp file in the cache directory,
     * copies the user version across, and renames the temp file beside the original under the name
     * given as newPassword. A missing original does nothing and returns normally.
     */
    public static void reencryptDatabase(Context context, String databaseName,
                                         String oldPassword, String newPassword) throws IOException
    {

        final File originalFile = context.getDatabasePath(databaseName);
        if (originalFile.exists())
        {
            File newFile = File.createTempFile("sqlcipherutils", "tmp",
                    context.getCacheDir());
            String pass = oldPassword

                    ;

            if (oldPassword == null || "".equals(oldPassword))
            {
                pass = "N0ne";
            }
            final SQLiteDatabase existing_db = SQLiteDatabase
                    .openDatabase(originalFile.getAbsolutePath(), pass, null,
                            SQLiteDatabase.OPEN_READWRITE);

            existing_db.rawExecSQL(String.format(
                    "ATTACH DATABASE '%s' AS plaintext KEY '';",
                    newFile.getAbsolutePath()));

            existing_db.rawExecSQL("SELECT sqlcipher_export('plaintext')");
            existing_db.rawExecSQL("DETACH DATABASE plaintext;");

            final int version = existing_db.getVersion();
            existing_db.close();

            final SQLiteDatabase new_db = SQLiteDatabase.openDatabase(
                    newFile.getAbsolutePath(), "", null,
                    SQLiteDatabase.OPEN_READWRITE);
            new_db.setVersion(version);
            new_db.close();

            newFile.renameTo(new File(context.getDatabasePath(databaseName)
                    .getParent(), newPassword));

        }
    }

    /**
     * Returns the io copy of the chosen database, or null when copying fails. Without a user the
     * name is data; with one it is username_data.db, e.g. user1_data.db. With reencrypt set, the
     * access token serves as the old password, and the name switches to user1_de.db whenever no
     * IOException is thrown, even if no original existed.
     */
    public static File resolveDatabaseFile(String packageName, UserSettings u,
                                           boolean reencrypt)
    {
        String s = "data";
        if (u != null)
        {
            s = u.username + "_data.db";

            if (reencrypt)
            {
                String newDatabaseName = u.username + "_de.db";
                try
                {
                    reencryptDatabase(
                            MySymptomsApplication.getInstance().appContext, s,
                            u.accessToken, newDatabaseName);
                    s = newDatabaseName;
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        File src = MySymptomsApplication.getInstance().appContext.getDatabasePath(s);
        File io = new File(DatabaseFiles.ioDir, s);
        if (!DatabaseFiles.ioDir.exists())
        {
            DatabaseFiles.ioDir.mkdirs();
        }
        try
        {
            // createNewFile leaves an existing file alone; the output stream that copyFile opens
            // then replaces its contents.
            io.createNewFile();
            copyFile(src, io);
            return io;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}

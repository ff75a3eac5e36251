package app.analysis;

import android.database.Cursor;
import android.os.Handler;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;

import analysis.FlattenedDao;
import app.EncryptedDbAdapter;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Rebuilds the flattened table. Each item gets one row pairing it with itself and one with every
 * item below it: the items it contains (ingestedtoingested) and the items it is a kind of
 * (ingested.baseitem), followed down to the bottom. The diary search and the analysis read the
 * table to find the events that hold an item anywhere inside them. One rebuild runs at a time, on
 * its own thread; progress and the end are posted to the caller's handler.
 */
public class Flattener {

    private static Flattener instance;

    private SearchCallback listener;
    private volatile boolean dismissed;
    private Thread worker;

    public static synchronized Flattener getInstance() {
        if (instance == null) {
            instance = new Flattener();
        }
        return instance;
    }

    /**
     * The callback told when the running rebuild ends; null tells no one.
     */
    public synchronized void setListener(Object listener) {
        this.listener = (SearchCallback) listener;
    }

    /**
     * Set when the user gives up waiting: the running rebuild stops and leaves the table as it was.
     */
    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    /**
     * Starts a rebuild, or, while one is running, lets it tell this callback when it ends.
     */
    public synchronized void flatten(final ProgressBar progressBar, SearchCallback callback, final Handler handler) throws InterruptedException {
        listener = callback;
        if (worker != null && worker.isAlive()) {
            return;
        }
        dismissed = false;
        worker = new Thread(() -> rebuild(progressBar, handler), "Flattener");
        worker.start();
    }

    private void rebuild(final ProgressBar progressBar, Handler handler) {
        Optional result = Optional.empty();
        SQLiteDatabase db = EncryptedDbAdapter.getInstance().getDatabase();
        try {
            HashMap<String, HashSet<String>> below = new HashMap<>();
            Cursor cursor = db.rawQuery("SELECT ingestedparentuuid, ingestedchilduuid FROM ingestedtoingested", null);
            while (cursor.moveToNext()) {
                link(below, cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
            cursor = db.rawQuery("SELECT uuid, baseitem FROM ingested", null);
            ArrayList<String> items = new ArrayList<>();
            while (cursor.moveToNext()) {
                items.add(cursor.getString(0));
                link(below, cursor.getString(0), cursor.getString(1));
            }
            cursor.close();

            FlattenedDao dao = new FlattenedDao();
            EncryptedDbAdapter.beginTransaction(db);
            try {
                dao.deleteAll();
                for (int i = 0; i < items.size() && !dismissed; i++) {
                    String uuid = items.get(i);
                    for (String child : closure(uuid, below)) {
                        dao.insert2(uuid, child);
                    }
                    final int progress = (i + 1) * 100 / items.size();
                    if (progressBar != null) {
                        handler.post(() -> progressBar.setProgress(progress));
                    }
                }
                if (!dismissed) {
                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            result = Optional.of(e);
        }
        final Optional outcome = result;
        if (handler != null) {
            handler.post(() -> finished(outcome));
        } else if (outcome.isPresent() && Thread.currentThread() != worker) {
            throw new IllegalStateException("Flattened table not rebuilt", (Exception) outcome.get());
        }
    }

    private synchronized void finished(Optional outcome) {
        if (listener != null) {
            listener.onSearchResult(outcome);
        }
    }

    private static void link(HashMap<String, HashSet<String>> below, String parent, String child) {
        if (parent == null || child == null || child.length() == 0 || child.equalsIgnoreCase("null")) {
            return;
        }
        HashSet<String> children = below.get(parent);
        if (children == null) {
            children = new HashSet<>();
            below.put(parent, children);
        }
        children.add(child);
    }

    /**
     * The item itself and every item below it; an item met twice (a loop) is followed once.
     */
    private static HashSet<String> closure(String uuid, HashMap<String, HashSet<String>> below) {
        HashSet<String> found = new HashSet<>();
        ArrayList<String> todo = new ArrayList<>();
        todo.add(uuid);
        while (!todo.isEmpty()) {
            String next = todo.remove(todo.size() - 1);
            if (found.add(next) && below.containsKey(next)) {
                todo.addAll(below.get(next));
            }
        }
        return found;
    }

    /**
     * Rebuilds the table on the calling thread, with no progress and no callback: the analysis
     * runs this on its worker before it reads the table.
     */
    public void flattenNow() {
        dismissed = false;
        rebuild(null, null);
    }
}

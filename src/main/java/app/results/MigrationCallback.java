package app.results;

/**
 * Told when a background run (the start-up migration, an analysis) has finished.
 */
public interface MigrationCallback {
    void onComplete(boolean result);
}

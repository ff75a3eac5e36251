package app.results;

/**
 * Marks a results screen that reloads itself whenever it resumes.
 */
public interface Refreshable {
}

package app.analysis;

import java.util.Optional;

/**
 * Told when a background job that a search waits on has ended: an empty Optional on success, the
 * Exception otherwise.
 */
public interface SearchCallback {
    void onSearchResult(Optional exception);
}

/*
 * Kinds of search; SearchResultsFragment receives the ordinal as an int.
 */
package app.symptoms;

public enum EventKind {
    INGESTED,
    OUTCOME
}

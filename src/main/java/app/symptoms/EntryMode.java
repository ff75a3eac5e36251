/*
 * Lists three modes for an entry: create, view and copy.
 */
package app.symptoms;

public enum EntryMode {
    CREATE,
    VIEW,
    COPY;
}

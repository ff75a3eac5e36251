/*
 * Entry modes; search results open period entries in VIEW mode.
 */
package app.symptoms;

public enum EditMode3 {
    CREATE,
    VIEW,
    COPY
}

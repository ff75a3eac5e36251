/*
 * Enumerates the two screen modes: CREATE and VIEW.
 */
package app.screens;

public enum ScreenMode {
    CREATE,
    VIEW
}

/*
 * Screen modes: create, view, copy, preview, and combined copy-preview.
 */
package app.screens2;

public enum ScreenMode {
    CREATE, VIEW, COPY, PREVIEW, COPY_PREVIEW
}

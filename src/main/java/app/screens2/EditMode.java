/*
 * Chooses whether SymptomEditFragment inserts a new symptom or updates one.
 */
package app.screens2;

public enum EditMode {
    CREATE,
    VIEW
}

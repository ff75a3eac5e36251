package app.screens2;

/**
 * Kinds of item change, carried from save confirmation into finishSave.
 */
public enum ChangeType {
    NO_CHANGE,
    NEW_ITEM,
    ONLY_BARCODE_ADDED,
    OTHER_CHANGES
}

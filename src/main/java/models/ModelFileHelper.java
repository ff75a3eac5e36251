/*
 * Defines three model subdirectory names (translate, custom and base), each made by putting the
 * kind into the same "com.google.mlkit.%s.models" pattern, and keeps the BarcodeOptions object
 * handed to the constructor in a final field.
 */
package models;

import com.google.android.gms.common.internal.GmsLogger;

import mlkit.tasks.BarcodeOptions;

public class ModelFileHelper {
    private static final GmsLogger logger = new GmsLogger("ModelFileHelper", "");

    /** Translate models subdir. */
    public static final String TRANSLATE_MODELS_DIR =
            String.format("com.google.mlkit.%s.models", "translate");

    /** Custom models subdir. */
    public static final String CUSTOM_MODELS_DIR =
            String.format("com.google.mlkit.%s.models", "custom");

    /** Base models subdir. */
    static final String BASE_MODELS_DIR = String.format("com.google.mlkit.%s.models", "base");

    private final BarcodeOptions store;

    public ModelFileHelper(BarcodeOptions store) {
        this.store = store;
    }

}

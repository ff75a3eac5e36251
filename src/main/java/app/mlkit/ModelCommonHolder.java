/*
 * Holds barcode scanner options together with the component returned by zzss.zzb for the key
 * "common"; the constructor sets both, and neither changes afterwards.
 */
package app.mlkit;

import com.google.android.gms.internal.mlkit_common.zzsh;
import com.google.android.gms.internal.mlkit_common.zzss;

import mlkit.tasks.BarcodeOptions;

public final class ModelCommonHolder {


    private final zzsh commonComponent;


    private final BarcodeOptions options;

    public ModelCommonHolder(BarcodeOptions barcodeScannerOptions) {
        zzsh component = zzss.zzb("common");
        this.options = barcodeScannerOptions;
        this.commonComponent = component;
    }
}

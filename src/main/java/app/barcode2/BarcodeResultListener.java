/*
 * Callback that receives the raw value of a scanned barcode.
 */
package app.barcode2;

public interface BarcodeResultListener {
    void onScanned(String barcode);
}

/*
 * Builds an f_2 instance from the BarcodeOptions held in the component container and returns it as
 * this factory's component.
 */
package app.barcode;

import mlkit.tasks.BarcodeOptions;

import components.ComponentContainer;
import components.ComponentFactory;

public final class BarcodeRegistrar implements ComponentFactory {
    @Override
    public final Object create(ComponentContainer componentContainer) {
        return new com.google.mlkit.vision.barcode.internal.f_2((BarcodeOptions) componentContainer.get(BarcodeOptions.class));
    }
}

/*
 * Component factory that builds a ModelCommonHolder from the BarcodeOptions instance the container
 * resolves at creation time.
 */
package app.di.factories;

import di.ComponentContainer;
import di.ComponentFactory;
import app.mlkit.ModelCommonHolder;
import mlkit.tasks.BarcodeOptions;

public final class ClientProviderFactory implements ComponentFactory {
  @Override
  public final Object create(ComponentContainer container) {
    return new ModelCommonHolder(
        (BarcodeOptions) container.get(BarcodeOptions.class));
  }
}

/*
 * Component factory that builds a ModelFileHelper from the BarcodeOptions instance the container
 * resolves.
 */
package app.di.factories;

import di.ComponentContainer;
import di.ComponentFactory;
import models.ModelFileHelper;
import mlkit.tasks.BarcodeOptions;

public final class ServiceClientFactory implements ComponentFactory {
  @Override
  public final Object create(ComponentContainer container) {
    return new ModelFileHelper(
        (BarcodeOptions) container.get(BarcodeOptions.class));
  }
}

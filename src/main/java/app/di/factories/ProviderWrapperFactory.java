/*
 * Component factory that builds a ProviderHolder from the container's provider for Provider,
 * passing the provider itself rather than a resolved Provider instance.
 */
package app.di.factories;

import di.ComponentContainer;
import di.ComponentFactory;
import mlkit.tasks.Provider;
import mlkit.tasks.ProviderHolder;

public final class ProviderWrapperFactory implements ComponentFactory {
  @Override
  public final Object create(ComponentContainer container) {
    return new ProviderHolder(
        container.getProvider(Provider.class));
  }
}

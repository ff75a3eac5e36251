/*
 * Component factory that wraps the container's ProviderSource in a new ProviderDelegate, so
 * ProviderSource must be resolvable from the same container.
 */
package app.di.factories;

import di.ComponentContainer;
import di.ComponentFactory;
import mlkit.tasks.ProviderDelegate;
import mlkit.tasks.ProviderSource;

public final class DelegatingProviderFactory implements ComponentFactory {
  @Override
  public final Object create(ComponentContainer container) {
    return new ProviderDelegate(
        (ProviderSource) container.get(ProviderSource.class));
  }
}

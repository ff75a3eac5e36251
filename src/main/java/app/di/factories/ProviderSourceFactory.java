/*
 * Component factory that ignores the container and returns whatever ProviderSource.getInstance()
 * gives back.
 */
package app.di.factories;

import di.ComponentContainer;
import di.ComponentFactory;
import mlkit.tasks.ProviderSource;

public final class ProviderSourceFactory implements ComponentFactory {
  @Override
  public final Object create(ComponentContainer container) {
    return ProviderSource.getInstance();
  }
}

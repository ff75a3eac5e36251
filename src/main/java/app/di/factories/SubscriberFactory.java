/*
 * Component factory producing a ClassEntry that pairs EventHandler.class with the container's
 * provider for ModelCommonHolder, a type that ClientProviderFactory can build.
 */
package app.di.factories;

import di.ComponentContainer;
import di.ComponentFactory;
import app.mlkit.ModelCommonHolder;
import app.registry.ClassEntry;
import app.registry.EventHandler;

public final class SubscriberFactory implements ComponentFactory {
  @Override
  public final Object create(ComponentContainer container) {
    return new ClassEntry(
        EventHandler.class,
        container.getProvider(ModelCommonHolder.class));
  }
}

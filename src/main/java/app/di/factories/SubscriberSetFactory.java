/*
 * Component factory that gathers the container's set of ClassEntry components, such as the one
 * SubscriberFactory builds, into a ClassMap.
 */
package app.di.factories;

import di.ComponentContainer;
import di.ComponentFactory;
import app.registry.ClassEntry;
import app.registry.ClassMap;

public final class SubscriberSetFactory implements ComponentFactory {
  @Override
  public final Object create(ComponentContainer container) {
    return new ClassMap(container.setOf(ClassEntry.class));
  }
}

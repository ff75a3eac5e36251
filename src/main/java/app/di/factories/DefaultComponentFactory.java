/*
 * Component factory that makes a new Provider on every create call and needs nothing from the
 * container.
 */
package app.di.factories;

import di.ComponentContainer;
import di.ComponentFactory;
import mlkit.tasks.Provider;

public final class DefaultComponentFactory implements ComponentFactory {
  @Override
  public final Object create(ComponentContainer container) {
    return new Provider();
  }
}

/*
 * Rewraps every named component from a Firebase registrar so that its instance is created inside a
 * trace section labelled with the component's name. Components without a name are passed through
 * unchanged, and the list keeps the registrar's order.
 */
package firebase.trace;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import components.Component;
import components.ComponentContainer;
import components.ComponentsProvider;

public class TracedComponentRegistrar implements ComponentsProvider {
    private static Object createTraced(String traceName, Component component, ComponentContainer container) {
        try {
            TraceSection.begin(traceName);
            return component.getFactory().create(container);
        } finally {
            TraceSection.end();
        }
    }

    @Override
    public List createComponents(ComponentRegistrar componentRegistrar) {
        ArrayList arrayList = new ArrayList();
        for (Component component : componentRegistrar.getComponents()) {
            String name = component.getName();
            if (name != null) {
                // The loop variable is reassigned on the next line, so the lambda captures this
                // copy. Calling the pre-wrap factory through it also avoids the wrapper calling
                // itself.
                Component original = component;
                component = component.withFactory(container -> createTraced(name, original, container));
            }
            arrayList.add(component);
        }
        return arrayList;
    }
}

/*
 * Produces e_2 definitions that yield a ComponentRef key/value pair. ofKeyAndValue fixes the value
 * up front. createWithMapper computes the value each time its factory lambda runs, by mapping an
 * Android Context.
 */
package app.component.info;

import android.content.Context;

import q7.a0_2;
import q7.e_2;
import q7.f_2;

public abstract class ComponentFactories {

    public static e_2 ofKeyAndValue(String key, String value) {
        ComponentRef instance = ComponentRef.of(key, value);
        return e_2.l(instance, ComponentRef.class);
    }

    public static e_2 createWithMapper(String key, StringFromContextMapper mapper) {
        a0_2 context = a0_2.j(Context.class);
        return e_2.m(ComponentRef.class)
                .b(context)
                .e(container -> buildFromContext(key, mapper, container))
                .c();
    }

    private static ComponentRef buildFromContext(String key, StringFromContextMapper mapper,
                                                 f_2 container) {
        // The container's result for Context.class is cast to Context and passed to the mapper,
        // and the key is kept as given.
        Context context = (Context) container.a(Context.class);
        String value = mapper.map(context);
        return ComponentRef.of(key, value);
    }
}

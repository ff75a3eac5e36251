/*
 * Immutable pairing of a Class with the Binding registered for it; ClassMap reads both through
 * package-private getters.
 */
package app.registry;

import app.binding.Binding;

public class ClassEntry
{
    private final Class key;

    private final Binding value;

    public ClassEntry(Class key, Binding value)
    {
        this.key = key;
        this.value = value;
    }

    final Binding getValue()
    {
        return value;
    }

    final Class getKey()
    {
        return key;
    }
}

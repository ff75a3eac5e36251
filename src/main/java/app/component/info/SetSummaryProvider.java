/*
 * Builds a text summary of ComponentRef entries. The set handed over at construction is rendered
 * once and cached in summary, and each getSummary call appends whatever entries SetProvider
 * currently holds. createDefinition wires createInstance as the factory that supplies that initial
 * set.
 */
package app.component.info;

import java.util.Iterator;
import java.util.Set;

import q7.a0_2;
import q7.e_2;
import q7.f_2;

public class SetSummaryProvider implements ComponentInfoProvider {

    private final SetProvider source;

    private final String summary;

    SetSummaryProvider(Set<ComponentRef> initialSet, SetProvider source) {
        this.summary = joinEntries(initialSet);
        this.source = source;
    }

    public static e_2 createDefinition() {

        a0_2 entryRef = a0_2.n(ComponentRef.class);

        return e_2.c(ComponentInfoProvider.class)
                .b(entryRef)
                .e(container -> createInstance(container))
                .c();
    }

    private static ComponentInfoProvider createInstance(f_2 container) {

        Set<ComponentRef> initialSet = container.e(ComponentRef.class);
        SetProvider source = SetProvider.getInstance();

        return new SetSummaryProvider(initialSet, source);
    }

    /**
     * Renders each entry as key/value, separated by single spaces with none trailing, in the set's
     * iteration order; e.g. entries a→1 and b→2 give "a/1 b/2", and an empty set gives "".
     */
    private static String joinEntries(Set<ComponentRef> entries) {
        StringBuilder joiner = new StringBuilder();
        Iterator<ComponentRef> it = entries.iterator();
        while (it.hasNext()) {
            ComponentRef value = it.next();
            joiner.append(value.getKey());
            joiner.append('/');
            joiner.append(value.getValue());
            if (it.hasNext()) {
                joiner.append(' ');
            }
        }
        return joiner.toString();
    }

    @Override
    public String getSummary() {
        // With no live entries the cached summary is returned alone, so no trailing space is
        // added.
        if (source.getEntries().isEmpty()) {
            return summary;
        }
        return summary + " " + joinEntries(source.getEntries());
    }
}

package encoding.descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fluent builder for when creating {@link FieldDescriptor}
 *
 * <p>Annotation instances are added to the field descriptor instance.
 */
public final class FieldDescriptorBuilder {

    private final String name;
    /**
     * Stays null until the first annotation, so builders without annotations allocate no map.
     */
    private Map annotations = null;

    FieldDescriptorBuilder(String name) {
        this.name = name;
    }

    public FieldDescriptor build() {
        // The map is copied, so annotations added later to this builder don't change descriptors
        // that were already built.
        return new FieldDescriptor(
                name,
                annotations == null
                        ? Collections.emptyMap()
                        : Collections.unmodifiableMap(new HashMap(annotations)));
    }

    /**
     * Adds an annotation instance to the field descriptor that will be built
     *
     * <p>If an annotation with the same type already exists it will be replaced.
     */
    public FieldDescriptorBuilder addAnnotation(Annotation annotation) {
        if (annotations == null) {
            this.annotations = new HashMap();
        }

        // Keyed by annotationType() rather than getClass(), because annotation instances are
        // runtime proxy classes.
        annotations.put(annotation.annotationType(), annotation);

        return this;
    }

}

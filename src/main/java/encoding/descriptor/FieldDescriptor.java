package encoding.descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Map;

/**
 * Describes a record field with a name and attaches annotations to it.
 */
public final class FieldDescriptor {

    private final String name;
    private final Map properties;

    FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Returns a builder for building {@link FieldDescriptor} using a fluent interface
     */
    public static FieldDescriptorBuilder builder(String name) {
        // Builders are only created here, because their constructor is package-private.
        return new FieldDescriptorBuilder(name);
    }

    /**
     * Creates a {@link FieldDescriptor} with the given name and no annotations
     */
    public static FieldDescriptor of(
            String name) {
        // Equal to a builder-made descriptor with the same name and no annotations, since both
        // hold empty maps.
        return new FieldDescriptor(name, Collections.emptyMap());
    }


    /**
     * Returns the name of the field
     */
    public String getName() {
        return name;
    }

    /**
     * Looks up for an annotation instance by it's declaring type.
     *
     * @return null if no annotation of type {@code annotationType} was found.
     */
    public Annotation getAnnotation(Class annotationType) {
        // The key must be the annotation interface itself, for example Foo.class. Only exact type
        // matches are found.
        return (Annotation) properties.get(annotationType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) o;
        // Two descriptors are equal only when their names and full annotation maps match. A null
        // name throws here and in hashCode.
        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + properties.hashCode();
    }

    @Override
    public String toString() {
        // Only the annotation values are listed, not their type keys.
        return "FieldDescriptor{" + "name=" + name + ", properties=" + properties.values() + "}";
    }

}

package encoding.descriptor;

import java.io.IOException;

/**
 * Attach fields to a "structured" object, such as a key/value map or json object
 */
public interface ObjectEncoderContext {
    /**
     * Add a field according to the {@code field} descriptor and the {@code boolean} instance
     * {@code value} to the context.
     */
    public ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException;

    /**
     * Add a field according to the {@code field} descriptor and the {@code double} instance {@code
     * value} to the context.
     */
    public ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException;

    /**
     * Add a field according to the {@code field} descriptor and the {@code int} instance {@code
     * value} to the context.
     */
    public ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException;

    /**
     * Add a field according to the {@code field} descriptor and the {@code long} instance {@code
     * value} to the context.
     */
    public ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException;

    /**
     * Add a field according to the {@code field} descriptor and the {@link Object} instance {@code
     * value} to the context.
     */
    public ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException;

}

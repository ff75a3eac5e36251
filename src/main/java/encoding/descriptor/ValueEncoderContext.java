package encoding.descriptor;

import java.io.IOException;

/**
 * Attach plain values to an unstructured data location
 * {@link ValueEncoderContext#add(String)} or {@link ValueEncoderContext#add(boolean)}
 */
public interface ValueEncoderContext {

    /**
     * Each add returns the context, so calls can be chained.
     */
    public ValueEncoderContext add(String instance) throws IOException;

    public ValueEncoderContext add(boolean instance) throws IOException;

}

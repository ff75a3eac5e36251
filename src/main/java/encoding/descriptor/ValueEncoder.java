package encoding.descriptor;

import java.io.IOException;

/**
 * A plain value encoder.
 */
public interface ValueEncoder {

    /**
     * Encodes the {@code instance} into {@code dataContext}
     */
    void encode(Object instance, Object dataContext) throws IOException;

}

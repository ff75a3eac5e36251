package encoding.descriptor;

import java.io.IOException;

/**
 * Encodes an object into the given context.
 */
public interface ObjectEncoder {

    /**
     * Both parameters are untyped, so implementations cast obj and context themselves.
     */
    void encode(Object obj, Object context) throws IOException;

}

/*
 * Registers an ObjectEncoder for a given class and returns a registry so that registrations can be
 * chained.
 */
package app.crypto.registry;

import encoding.descriptor.ObjectEncoder;

public interface EncoderRegistry {
  EncoderRegistry registerEncoder(Class type, ObjectEncoder encoder);
}

package app.component.info;

public abstract class LibraryVersionReader {

    /**
     * Returns null when the referenced class is missing at runtime, so callers must treat null as
     * "no version".
     */
    public static String getVersion() {
        try {
            return bb.f_2.f.toString();
        } catch (NoClassDefFoundError noClass) {
            // Not found, so should not show version.
            return null;
        }
    }
}

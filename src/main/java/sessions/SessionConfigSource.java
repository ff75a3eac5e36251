/*
 * Declares four settings calls: enabled flag, sampling rate, restart timeout, and settings
 * collection.
 */
package sessions;

public interface SessionConfigSource {
    Boolean getSessionEnabled();

    Object collectSettings(fb.e_2 continuation);

    wb.b_2 getSessionRestartTimeout();

    Double getSessionSamplingRate();
}

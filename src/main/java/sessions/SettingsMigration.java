/*
 * Declares one migrate call taking a map, two nb.p_2 values and a continuation.
 */
package sessions;

import java.util.Map;

public interface SettingsMigration {
    Object migrate(Map map, nb.p_2 first, nb.p_2 second, fb.e_2 continuation);
}

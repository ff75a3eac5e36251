/*
 * Clamps into an inclusive range: clamp(15, 0, 10) gives min(max(15, 0), 10) = 10.
 */
package math;

import validation.Checks;

public abstract class IntRange extends IntRangeBase {

    public static int clamp(int value, int min, int max) {
        Checks.checkArgument(min <= max, "min (%s) must be less than or equal to max (%s)", min, max);
        return Math.min(Math.max(value, min), max);
    }

}

package mathutils;

/** Stand-in for Kotlin's coerceIn(): clamps a value into [min, max]. */
public final class ProgressMath {
    private ProgressMath() {
    }

    public static long coerceIn(long value, long min, long max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max
                    + " is less than minimum " + min + ".");
        }
        return value < min ? min : Math.min(value, max);
    }
}

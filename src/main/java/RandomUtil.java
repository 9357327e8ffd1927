/*
 * Wraps one shared java.util.Random for bounded draws, masking off the sign bit before the
 * remainder, and gives a shift-based absolute value.
 */
import java.util.Random;

public final class RandomUtil {
    private static Random rnd = new Random();

    public static final int nextBounded(int n) {
        return (rnd.nextInt() & Integer.MAX_VALUE) % n;
    }

    public static final int nextInRange(int s, int e) {
        int range = e - s;
        return s + nextBounded(range);
    }

    // Absolute value, valid for small magnitudes only
    public static final int abs(int x) {
        return (x ^ x >> 7) - (x >> 7);
    }
}

package unnamed;

import java.util.stream.IntStream;

public final class RangeHelper {
    private RangeHelper() {
    }

    /** The ints from {@code from} up to but not including {@code to}, for a for-each loop. */
    public static Iterable<Integer> until(final int from, final int to) {
        return () -> IntStream.range(from, to).iterator();
    }
}

/**
 * Static helpers for filling, copying, growing and searching arrays.
 */
public final class ArrayUtil {

    /**
     * Each fill overload writes the value into every element. An empty array stays as it is, and a
     * null array throws NullPointerException at array.length.
     */
    public static final void fill(boolean[] array, boolean value) {
        for (int i = 0; i < array.length; i++) {
            array[i] = value;
        }
    }

    public static final void fill(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            array[i] = value;
        }
    }

    public static final void fill(byte[] array, byte value) {
        for (int i = 0; i < array.length; i++) {
            array[i] = value;
        }
    }

    // Copies all of src into the start of dest.
    public static final void copy(int[] dest, int[] src) {
        // dest needs at least src.length elements, or System.arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(src, 0, dest, 0, src.length);
    }

    public static final void copyInts(int[] dest, int[] src) {
        copy(dest, src);
    }

    public static final int[] appendInt(int[] array, int value) {
        // Returns a new array one longer and leaves the given one unchanged, so callers must keep
        // the result: {4, 7} with 9 gives {4, 7, 9}.
        final int[] grown = new int[array.length + 1];
        System.arraycopy(array, 0, grown, 0, array.length);
        grown[array.length] = value;
        return grown;
    }

    public static final byte[] appendByte(byte[] array, byte value) {
        return concat(array, new byte[] { value });
    }

    public static final byte[] concat(byte[] first, byte[] second) {
        // second starts at offset first.length: {1, 2} and {3} give {1, 2, 3}.
        final byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    public static final byte[] copyRange(byte[] array, int start, int length) {
        final byte[] range = new byte[length];
        // start + length must lie within array, or arraycopy throws.
        System.arraycopy(array, start, range, 0, length);
        return range;
    }

    // Returns -1 when the value is absent.
    public static final int indexOf(int[] array, int value) {
        // Returns the first match.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static final boolean contains(byte[] array, byte value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves array[index..end-1] one place up, to index + 1..end; array[end] is overwritten and
     * array[index] keeps its value.
     */
    public static final void setAt(int[] array, int end, int index) {
        // end must be below array.length. arraycopy copies overlapping ranges as if through a
        // temporary copy: {a, b, c, d} with end 3 and index 1 becomes {a, b, b, c}.
        System.arraycopy(array, index, array, index + 1, end - index);
    }
}

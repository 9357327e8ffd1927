import java.io.IOException;

/**
 * The 200 cells of the 10 by 20 playfield, indexed row * 10 + column: 0 off, 1 on, 2 blinking.
 */
public final class Grid {
    /**
     * Index steps for left, right, up and down.
     */
    public static final int[] steps = { -1, 1, -10, 10 };
    /**
     * Order in which Board's curtain sweep covers the cells; init builds it.
     */
    public static short[] fillOrder;
    private static final byte[] cells = new byte[200];

    public static final void init() {
        fillOrder = new short[200];
        // The curtain rises from the bottom row.
        for (int i = 0; i < 200; i++) {
            // fillOrder[0] is 199, the bottom-right cell.
            fillOrder[i] = (short) (199 - i);
        }
    }

    public static final void clear() {
        ArrayUtil.fill(cells, (byte) 0);
    }

    /**
     * A cell off the board reads as on, so whatever falls stops at the floor.
     */
    public static final byte getCell(int index) {
        if (index < 0 || index >= 200) {
            return 1;
        }
        return cells[index];
    }

    public static final byte getCell(int column, int row) {
        // column must be 0 to 9. (10, 0) reads index 10, which is row 1, column 0.
        return getCell(row * 10 + column);
    }

    public static final byte cellState(int index) {
        // No range check here: an index outside 0 to 199 throws ArrayIndexOutOfBoundsException.
        return cells[index];
    }

    // A cell off the board is ignored.
    public static final void setCell(int index, byte value) {
        if (index >= 0 && index < 200) {
            cells[index] = value;
        }
    }

    /**
     * The board edges that a cell touches: 0 top, 1 left, 2 right, 3 bottom.
     */
    public static final byte[] getEdges(int index) {
        // A corner touches two edges: index 0 gives {0, 1} and 199 gives {2, 3}.
        byte[] edges = new byte[0];
        if (index / 10 == 0) {
            edges = ArrayUtil.appendByte(edges, (byte) 0);
        }
        if (index % 10 == 0) {
            edges = ArrayUtil.appendByte(edges, (byte) 1);
        }
        if (index % 10 == 9) {
            edges = ArrayUtil.appendByte(edges, (byte) 2);
        }
        if (index / 10 == 19) {
            edges = ArrayUtil.appendByte(edges, (byte) 3);
        }
        return edges;
    }

    // How many cells of a row are on
    public static final int countRow(int row) {
        int count = 0;
        // row must be 0 to 19.
        for (int i = row * 10; i < row * 10 + 10; i++) {
            count += cells[i] != 0 ? 1 : 0;
        }
        return count;
    }

    /**
     * Moves the rows between from and to one row toward to: row to is overwritten and row from is
     * cleared. Returns how many cells of row to were on before, such as the blocks that a move
     * down from row 0 to row 19 pushes off the board.
     */
    public static final int shiftRows(int from, int to) {
        // The row is counted before the copy overwrites it.
        final int count = countRow(to);
        final int step = from < to ? -1 : 1;
        for (int row = to; row != from; row += step) {
            // Walking from to toward from reads each row before it is overwritten. For
            // shiftRows(0, 19), row 19 takes row 18 and so on up to row 1 taking row 0, then row 0
            // is cleared.
            System.arraycopy(cells, (row + step) * 10, cells, row * 10, 10);
        }
        for (int i = from * 10; i < from * 10 + 10; i++) {
            cells[i] = 0;
        }
        return count;
    }

    public static final void save() throws IOException {
        // Writes all 200 cells; load reads them back at the same point of the stream.
        DataIo.writeBytes(cells);
    }

    public static final void load() throws IOException {
        DataIo.readFully(cells);
    }
}

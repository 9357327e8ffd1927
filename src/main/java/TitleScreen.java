import java.io.IOException;

/**
 * Falling four-cell pieces. A piece falls one row per update; left and right move it a column,
 * down a row, and fire or up turn it where the turned piece fits. A piece that cannot fall
 * settles into Grid; each full row is removed for 100, and every 10 rows complete the level. A
 * piece that settles with a cell above the board ends the game. The next piece shows in the 4 x 4
 * grid.
 */
public final class TitleScreen extends GameScreen {
    /**
     * The seven pieces; each rotation packs four 4-bit cell offsets, row * 4 + column, within a
     * four-wide box.
     */
    private static final int[][] SHAPES = { { 0x4567, 0x26AE }, { 0x569A }, { 0x1456, 0x1569, 0x4569, 0x1459 },
            { 0x1245, 0x0459 }, { 0x0156, 0x2569 }, { 0x2456, 0x159A, 0x4568, 0x0159 },
            { 0x0456, 0x1259, 0x456A, 0x1589 } };
    private int piece;
    private int nextPiece;
    private int rotation;
    private int column;
    private int row;

    public TitleScreen() {
        super(4);
    }

    /**
     * readState must read these five values in exactly this order.
     */
    protected final void writeState() throws IOException {
        super.writeState();
        DataIo.writeInt(piece);
        DataIo.writeInt(nextPiece);
        DataIo.writeInt(rotation);
        DataIo.writeInt(column);
        DataIo.writeInt(row);
    }

    protected final void readState() throws IOException {
        super.readState();
        piece = DataIo.readInt();
        nextPiece = DataIo.readInt();
        rotation = DataIo.readInt();
        column = DataIo.readInt();
        row = DataIo.readInt();
    }

    public final void start(int speed) {
        reset();
        buildBoard();
    }

    protected final void buildBoard() {
        // The first next piece is drawn here, so spawn() can move it into play and draw another.
        nextPiece = RandomUtil.nextBounded(SHAPES.length);
        spawn();
    }

    // The next piece enters above the board and a new next piece shows in the grid.
    private final void spawn() {
        piece = nextPiece;
        nextPiece = RandomUtil.nextBounded(SHAPES.length);
        rotation = 0;
        column = 3;
        // The piece enters two rows above the board. fits() lets cells above row 0 pass.
        row = -2;
        ArrayUtil.fill(segments, false);
        for (int cell = 0; cell < 4; cell++) {
            // The preview shows rotation 0 in the 16 segments. 0x569A lights segments 10, 9, 6 and
            // 5.
            segments[SHAPES[nextPiece][0] >> (cell << 2) & 15] = true;
        }
        place();
    }

    private final int offset(int turn, int cell) {
        // Cell n is the n-th nibble from the low end. In 0x4567, cell 0 is 7: row 1, column 3 of
        // the box.
        return SHAPES[piece][turn] >> (cell << 2) & 15;
    }

    // Cells above the board never collide, so a piece can enter from the top.
    private final boolean fits(int turn, int col, int top) {
        for (int cell = 0; cell < 4; cell++) {
            int cellColumn = col + offset(turn, cell) % 4;
            int cellRow = top + offset(turn, cell) / 4;
            if (cellColumn < 0 || cellColumn > 9 || (cellRow >= 0 && Grid.getCell(cellColumn, cellRow) != 0)) {
                return false;
            }
        }
        return true;
    }

    private final void place() {
        for (int cell = 0; cell < 4; cell++) {
            // Cells above the board get negative positions. At row -2, column 3 and offset 5, the
            // position is (-2 + 1) * 10 + 3 + 1 = -6.
            positions[cell] = (row + offset(rotation, cell) / 4) * 10 + column + offset(rotation, cell) % 4;
            states[cell] = 1;
        }
    }

    public final void update() {
        if (started && isRunning()) {
            if (fits(rotation, column, row + 1)) {
                row++;
                place();
                return;
            }
            for (int cell = 0; cell < 4; cell++) {
                // A negative position is a cell still above the board when the piece settles.
                if (positions[cell] < 0) {
                    gameOver = true;
                }
                Grid.setCell(positions[cell], (byte) 1);
            }
            if (!gameOver) {
                // Rows are checked from the top, so removing one leaves the rows below it in place.
                for (int r = 0; r < 20; r++) {
                    if (Grid.countRow(r) == 10) {
                        // Row r is removed and the rows above it move down one. The next pass
                        // checks r + 1.
                        Grid.shiftRows(0, r);
                        score += 100;
                        if (++lines == 10) {
                            lines = 0;
                            levelComplete = true;
                        }
                    }
                }
                spawn();
            }
        }
    }

    public final boolean handleInput() {
        if (startOnFire()) {
            // Work is done on copies, so a move or turn that does not fit leaves the piece as it
            // was.
            int turn = rotation;
            int col = column;
            int top = row;
            if (GameConfig.keys[7] || GameConfig.keys[4]) {
                // A turn is one press; moves repeat while the key is held.
                GameConfig.keys[7] = false;
                GameConfig.keys[4] = false;
                // The turn wraps by the piece's own rotation count. A piece with one rotation
                // never changes.
                turn = (rotation + 1) % SHAPES[piece].length;
            } else if (GameConfig.keys[6]) {
                col--;
            } else if (GameConfig.keys[8]) {
                col++;
            } else if (GameConfig.keys[10]) {
                top++;
            } else {
                return false;
            }
            if (fits(turn, col, top)) {
                rotation = turn;
                column = col;
                row = top;
                place();
            }
            // A handled key returns true even if the piece could not move.
            return true;
        }
        return false;
    }
}

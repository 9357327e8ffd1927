import java.io.IOException;

/**
 * Ball and paddle. The top four rows are bricks and the paddle is three cells on row 19, moved
 * with left and right. The ball moves diagonally one cell per update and bounces off the sides,
 * the top, the paddle and the bricks; a brick that it hits is removed for 10. A ball that passes
 * the paddle spends a try and is served again from the paddle; no bricks left complete the level
 * with new bricks.
 */
public final class OptionsScreen extends GameScreen {
    private int dx;
    private int dy;

    public OptionsScreen() {
        // The ball and the paddle's three cells
        super(4, 4);
    }

    /**
     * readState must read the same values in this order.
     */
    protected final void writeState() throws IOException {
        super.writeState();
        DataIo.writeInt(dx);
        DataIo.writeInt(dy);
    }

    protected final void readState() throws IOException {
        super.readState();
        dx = DataIo.readInt();
        dy = DataIo.readInt();
    }

    public final void start(int speed) {
        reset();
        bricks();
        buildBoard();
    }

    private static void bricks() {
        Grid.clear();
        for (int i = 0; i < 40; i++) {
            Grid.setCell(i, (byte) 1);
        }
    }

    // Serves the ball from the middle of the paddle.
    protected final void buildBoard() {
        started = false;
        paddle(3);
        // 184 is row 18, column 4, above the middle of a paddle on columns 3 to 5.
        positions[0] = 184;
        dx = 1;
        dy = -1;
        ArrayUtil.fill(states, (byte) 1);
    }

    private final void paddle(int column) {
        for (int i = 1; i < 4; i++) {
            positions[i] = 189 + column + i;
        }
    }

    public final void update() {
        if (started && isRunning()) {
            int column = positions[0] % 10 + dx;
            if (column < 0 || column > 9) {
                dx = -dx;
                // The ball bounces off a side. Column -1 moving left becomes column 1 moving
                // right.
                column += 2 * dx;
            }
            int row = positions[0] / 10 + dy;
            if (row < 0) {
                dy = 1;
                // A ball that leaves row 0 going up comes back to row 1 moving down.
                row = 1;
            }
            if (row == 19) {
                // positions[0] is the ball in row 18, so only the paddle cells can match. On a
                // miss the ball is not moved.
                if (ArrayUtil.indexOf(positions, 190 + column) == -1) {
                    advance();
                    return;
                }
                dy = -1;
                // From row 18, the bounce sends the ball up to row 17 instead of down to 19.
                row = 17;
            }
            if (Grid.getCell(column, row) == 1) {
                // A brick turns the ball back and the ball keeps its cell for this update.
                Grid.setCell(row * 10 + column, (byte) 0);
                dy = -dy;
                score += 10;
                // bricks() sets 40 cells, so 40 hits clear a level.
                if (++lines == 40) {
                    lines = 0;
                    levelComplete = true;
                    // The bricks are refilled before buildBoard, because buildBoard alone only
                    // serves the ball again.
                    bricks();
                    buildBoard();
                }
                return;
            }
            positions[0] = row * 10 + column;
        }
    }

    public final boolean handleInput() {
        // positions[1] is the paddle's left cell. The limit of 7 keeps its third cell on the
        // board.
        final int column = positions[1] % 10;
        if (startOnFire() && (GameConfig.keys[6] && column > 0 || GameConfig.keys[8] && column < 7)) {
            paddle(GameConfig.keys[6] ? column - 1 : column + 1);
            return true;
        }
        return false;
    }
}

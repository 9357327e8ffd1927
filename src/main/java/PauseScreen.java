import java.io.IOException;

/**
 * Tunnel. Each update the tunnel scrolls down a row; the new top row is wall but for a gap of four
 * cells whose left edge moves by -1, 0 or +1 and stays inside the board. The player is one cell on
 * row 19 and moves with left and right, but not into the wall. A wall that reaches the player's
 * cell spends a try; each row passed scores 1, and 100 rows complete the level.
 */
public final class PauseScreen extends GameScreen {
    /**
     * Left edge of the gap in row 0.
     */
    private int gap;

    public PauseScreen() {
        super(1, 4);
    }

    /**
     * readState must read the same values in this order.
     */
    protected final void writeState() throws IOException {
        super.writeState();
        DataIo.writeInt(gap);
    }

    protected final void readState() throws IOException {
        super.readState();
        gap = DataIo.readInt();
    }

    public final void start(int speed) {
        reset();
        buildBoard();
    }

    protected final void buildBoard() {
        started = false;
        Grid.clear();
        // Gap 3 opens columns 3 to 6, which includes the player's column 4.
        gap = 3;
        for (int row = 0; row < 20; row++) {
            wall(row);
        }
        positions[0] = 194;
        states[0] = 1;
    }

    private final void wall(int row) {
        for (int column = 0; column < 10; column++) {
            if (column < gap || column >= gap + 4) {
                Grid.setCell(row * 10 + column, (byte) 1);
            }
        }
    }

    public final void update() {
        if (started && isRunning()) {
            Grid.shiftRows(0, 19);
            gap += RandomUtil.nextBounded(3) - 1;
            // Limiting the gap to 0 to 6 keeps gap + 4 at most 10, so all four cells stay on the
            // board.
            gap = gap < 0 ? 0 : gap > 6 ? 6 : gap;
            wall(0);
            // Checked after the scroll, since it brings the next row onto the player's cell.
            if (Grid.getCell(positions[0]) == 1) {
                advance();
                return;
            }
            score++;
            if (++lines == 100) {
                lines = 0;
                levelComplete = true;
                buildBoard();
            }
        }
    }

    public final boolean handleInput() {
        final int column = positions[0] % 10;
        // Left wins when both keys are held.
        final int next = GameConfig.keys[6] && column > 0 ? positions[0] - 1
                : GameConfig.keys[8] && column < 9 ? positions[0] + 1 : positions[0];
        // A move into a wall cell is refused and counts as no input.
        if (startOnFire() && next != positions[0] && Grid.getCell(next) == 0) {
            positions[0] = next;
            return true;
        }
        return false;
    }
}

/**
 * Shoot the blocks. Every few updates all blocks move down a row and a new row, about half of it
 * on, enters row 0. The gun stands at the bottom, a tip on row 18 over three cells on row 19, and
 * moves with left and right; fire sends one shot up from the tip, one at a time, which removes
 * the first block that it meets for 10. A block that reaches the gun's rows spends a try, and
 * every 50 blocks removed complete the level.
 */
public final class BonusScreen extends GameScreen {
    /**
     * Updates since the blocks last moved down.
     */
    private int steps;

    public BonusScreen() {
        // The gun's four cells and the shot
        super(5, 4);
    }

    public final void start(int speed) {
        reset();
        buildBoard();
    }

    protected final void buildBoard() {
        started = false;
        Grid.clear();
        for (int i = 0; i < 4; i++) {
            addRow();
        }
        // Column 4 puts the tip at 184 and the base at 193 to 195. A shot of -1 means none is in
        // flight.
        aim(4);
        positions[4] = -1;
        ArrayUtil.fill(states, (byte) 1);
        steps = 0;
    }

    private static void addRow() {
        Grid.shiftRows(0, 19);
        for (int i = 0; i < 10; i++) {
            if (RandomUtil.nextBounded(2) == 0) {
                Grid.setCell(i, (byte) 1);
            }
        }
    }

    // The tip stands over the given column, the base one row lower.
    private final void aim(int column) {
        positions[0] = 180 + column;
        for (int i = 1; i < 4; i++) {
            positions[i] = 188 + column + i;
        }
    }

    public final void update() {
        // steps counts only while the game runs, because && stops early; the blocks move on every
        // 4th update.
        if (started && isRunning() && ++steps == 4) {
            steps = 0;
            addRow();
            // The move down has just filled row 18 when a block reaches the tip's row.
            if (Grid.countRow(18) > 0) {
                advance();
            }
        }
    }

    public final boolean handleInput() {
        if (startOnFire()) {
            if (positions[4] != -1) {
                // The shot flies a row per pass.
                positions[4] -= 10;
                // A shot that flies past row 0 ends without a hit.
                if (positions[4] < 0) {
                    positions[4] = -1;
                } else if (Grid.getCell(positions[4]) == 1) {
                    Grid.setCell(positions[4], (byte) 0);
                    positions[4] = -1;
                    score += 10;
                    if (++lines == 50) {
                        lines = 0;
                        levelComplete = true;
                        buildBoard();
                    }
                }
            } else if (GameConfig.keys[7]) {
                // Clearing the flag fires once per press rather than once per pass.
                GameConfig.keys[7] = false;
                positions[4] = positions[0];
            }
            // Keeping the tip's column between 1 and 8 keeps the base's columns, column - 1 to
            // column + 1, on the board.
            final int column = positions[0] % 10;
            if (GameConfig.keys[6] && column > 1 || GameConfig.keys[8] && column < 8) {
                aim(GameConfig.keys[6] ? column - 1 : column + 1);
                return true;
            }
        }
        return false;
    }
}

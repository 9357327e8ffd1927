/**
 * Fill the wall. A wall hangs from the top and grows: every few updates a new row with one to
 * three gaps enters row 0 and pushes the wall down. The gun stands at the bottom, a tip on row 18
 * over three cells on row 19, and moves with left and right; fire sends a block up from the tip,
 * which stops under the wall in its column, or at row 0, and stays. A completed row vanishes for
 * 100 and the wall below it moves up a row. A wall that reaches the gun spends a try, and every
 * 20 completed rows complete the level.
 */
public final class ResultScreen extends GameScreen {
    /**
     * Updates since the wall last grew.
     */
    private int steps;

    public ResultScreen() {
        // The gun's four cells and the flying block
        super(5, 4);
    }

    public final void start(int speed) {
        reset();
        buildBoard();
    }

    /**
     * A new board has three grown rows, every gun cell shown and the block waiting. buildBoard
     * also runs after every 20 completed rows.
     */
    protected final void buildBoard() {
        started = false;
        Grid.clear();
        for (int i = 0; i < 3; i++) {
            addRow();
        }
        ArrayUtil.fill(states, (byte) 1);
        // The block (position 4) waits unseen. aim() only moves it along with the tip while this
        // is 0.
        states[4] = 0;
        aim(4);
        // Counting restarts, so a new board always gets a full 8 updates before the wall first
        // grows.
        steps = 0;
    }

    /**
     * Every cell of row 19 is dropped, the wall moves down a row, and row 0 is refilled. Its gaps
     * are made below.
     */
    private static void addRow() {
        Grid.shiftRows(0, 19);
        for (int i = 0; i < 10; i++) {
            Grid.setCell(i, (byte) 1);
        }
        // A column that is already a gap is drawn again. So the row gets exactly 1 to 3 distinct
        // gaps.
        for (int gaps = 1 + RandomUtil.nextBounded(3); gaps > 0;) {
            final int column = RandomUtil.nextBounded(10);
            if (Grid.getCell(column) == 1) {
                Grid.setCell(column, (byte) 0);
                gaps--;
            }
        }
    }

    /**
     * The tip stands over the given column, the base one row lower. The block waits unseen in the
     * tip, so that every position stays in the box that GameController's touch map builds.
     */
    private final void aim(int column) {
        // Column 4 gives a tip of 184 and a base of 193, 194 and 195. Those are columns 3 to 5 of
        // row 19.
        positions[0] = 180 + column;
        for (int i = 1; i < 4; i++) {
            positions[i] = 188 + column + i;
        }
        if (states[4] == 0) {
            positions[4] = positions[0];
        }
    }

    public final void update() {
        if (started && isRunning() && ++steps == 8) {
            steps = 0;
            addRow();
            // After growing, any cell on row 18, the tip's row, means the wall has reached the
            // gun.
            if (Grid.countRow(18) > 0) {
                advance();
            }
        }
    }

    public final boolean handleInput() {
        if (startOnFire()) {
            if (states[4] == 1) {
                // The block flies a row per pass until the wall or the top stops it.
                if (positions[4] >= 10 && Grid.getCell(positions[4] - 10) == 0) {
                    positions[4] -= 10;
                } else {
                    // The row is taken before positions[4] goes back to the tip.
                    final int row = positions[4] / 10;
                    Grid.setCell(positions[4], (byte) 1);
                    states[4] = 0;
                    positions[4] = positions[0];
                    if (Grid.countRow(row) == 10) {
                        // Rows below the completed one move up. The block's cell is set before the
                        // count, so its own landing completes the row.
                        Grid.shiftRows(19, row);
                        score += 100;
                        if (++lines == 20) {
                            lines = 0;
                            levelComplete = true;
                            buildBoard();
                        }
                    }
                }
            } else if (GameConfig.keys[7]) {
                // Fire is cleared so that one press launches one block.
                GameConfig.keys[7] = false;
                states[4] = 1;
            }
            final int column = positions[0] % 10;
            // Steering is limited to columns 1 to 8 so the base's outer cells stay within 0 to 9.
            // Steering also works while the block flies.
            if (GameConfig.keys[6] && column > 1 || GameConfig.keys[8] && column < 8) {
                aim(GameConfig.keys[6] ? column - 1 : column + 1);
                return true;
            }
        }
        return false;
    }
}

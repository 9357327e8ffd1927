/**
 * Dodge. Single blocks appear in random columns of row 0, one every other update, and all of them
 * fall a row per update. The player, two cells on row 19, moves with left and right. Each block
 * that leaves the board scores 10; a block that hits the player spends a try and clears the
 * field. 30 blocks dodged complete the level.
 */
public final class CreditsScreen extends GameScreen {
    private boolean drop;

    public CreditsScreen() {
        super(2, 4);
    }

    public final void start(int speed) {
        reset();
        buildBoard();
    }

    protected final void buildBoard() {
        started = false;
        Grid.clear();
        // Columns 4 and 5 of row 19.
        positions[0] = 194;
        positions[1] = 195;
        ArrayUtil.fill(states, (byte) 1);
    }

    private final boolean hit() {
        return Grid.getCell(positions[0]) == 1 || Grid.getCell(positions[1]) == 1;
    }

    public final void update() {
        if (started && isRunning()) {
            // The count of row 19 before the move is the number of blocks that left the board.
            final int dodged = Grid.shiftRows(0, 19);
            score += 10 * dodged;
            lines += dodged;
            // The assignment flips drop, so a block enters on every other update.
            if (drop = !drop) {
                Grid.setCell(RandomUtil.nextBounded(10), (byte) 1);
            }
            // The move down may have brought a block onto the player's row, so the hit is checked
            // after it.
            if (hit()) {
                advance();
            } else if (lines >= 30) {
                lines = 0;
                levelComplete = true;
                buildBoard();
            }
        }
    }

    public final boolean handleInput() {
        final int column = positions[0] % 10;
        // A limit of 8 keeps the second cell, at column + 1, on the board.
        if (startOnFire() && (GameConfig.keys[6] && column > 0 || GameConfig.keys[8] && column < 8)) {
            positions[0] += GameConfig.keys[6] ? -1 : 1;
            positions[1] = positions[0] + 1;
            if (hit()) {
                advance();
            }
            return true;
        }
        return false;
    }
}

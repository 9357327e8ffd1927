/**
 * Catch. One block at a time falls from a random column, a row per update, toward the basket of
 * three cells on row 19, which moves with left and right. A caught block scores 10 and a missed
 * one spends a try; 20 caught complete the level.
 */
public final class HelpScreen extends GameScreen {

    public HelpScreen() {
        // The basket's three cells and the block
        super(4, 4);
    }

    public final void start(int speed) {
        reset();
        buildBoard();
    }

    protected final void buildBoard() {
        started = false;
        basket(3);
        // The block starts in row 0.
        positions[3] = RandomUtil.nextBounded(10);
        ArrayUtil.fill(states, (byte) 1);
    }

    private final void basket(int column) {
        for (int i = 0; i < 3; i++) {
            positions[i] = 190 + column + i;
        }
    }

    public final void update() {
        if (started && isRunning()) {
            // The block stops at row 18. The basket's row is then checked one row below.
            if (positions[3] / 10 < 18) {
                positions[3] += 10;
            } else if (ArrayUtil.indexOf(positions, positions[3] + 10) == -1) {
                advance();
            } else {
                score += 10;
                // A caught block is replaced at once in a new random column.
                positions[3] = RandomUtil.nextBounded(10);
                if (++lines == 20) {
                    lines = 0;
                    levelComplete = true;
                    buildBoard();
                }
            }
        }
    }

    public final boolean handleInput() {
        final int column = positions[0] % 10;
        // A limit of 7 keeps the third cell, at column + 2, on the board.
        if (startOnFire() && (GameConfig.keys[6] && column > 0 || GameConfig.keys[8] && column < 7)) {
            basket(GameConfig.keys[6] ? column - 1 : column + 1);
            return true;
        }
        return false;
    }
}

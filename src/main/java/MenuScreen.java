import java.io.IOException;

/**
 * Racing. The road's edges scroll down both sides, two cells on and one off. The player's car, 3
 * cells wide and 4 rows tall, drives at the bottom in the left lane (columns 2 to 4) or the right
 * lane (columns 5 to 7); left and right switch lanes. Cars of the same shape come down one row per
 * update in a random lane, a new one every 8 rows; a car that touches the player's spends a try.
 * Each car passed scores 10, and 20 cars complete the level.
 */
public final class MenuScreen extends GameScreen {
    /**
     * The car's cells as offsets from the top-left corner of its 3 by 4 box.
     */
    private static final int[] CAR = { 1, 10, 11, 12, 21, 30, 32 };
    /**
     * Rows scrolled since the board was built; it times the edges and the cars.
     */
    private int rows;
    private int carLane;

    public MenuScreen() {
        super(7, 4);
    }

    /**
     * readState must read the same values in this order.
     */
    protected final void writeState() throws IOException {
        super.writeState();
        DataIo.writeInt(rows);
        DataIo.writeInt(carLane);
    }

    protected final void readState() throws IOException {
        super.readState();
        rows = DataIo.readInt();
        carLane = DataIo.readInt();
    }

    public final void start(int speed) {
        reset();
        buildBoard();
    }

    protected final void buildBoard() {
        started = false;
        Grid.clear();
        for (int row = 0; row < 20; row++) {
            if (row % 3 != 2) {
                Grid.setCell(row * 10, (byte) 1);
                Grid.setCell(row * 10 + 9, (byte) 1);
            }
        }
        rows = 0;
        drive(0);
        ArrayUtil.fill(states, (byte) 1);
    }

    private final void drive(int lane) {
        for (int i = 0; i < CAR.length; i++) {
            // 162 is row 16, column 2, and lane 1 adds 3. Lane 0 fills 163, 172 to 174, 183, 192
            // and 194.
            positions[i] = 162 + lane * 3 + CAR[i];
        }
    }

    private final boolean crashed() {
        for (int i = 0; i < CAR.length; i++) {
            if (Grid.getCell(positions[i]) == 1) {
                return true;
            }
        }
        return false;
    }

    public final void update() {
        if (started && isRunning()) {
            // A car whose top cell leaves the bottom row has been passed.
            for (int lane = 0; lane < 2; lane++) {
                // A car's middle column is on only in its rows 0 to 2. When the cell above is off,
                // the cell on row 19 is the car's top.
                if (Grid.getCell(193 + lane * 3) == 1 && Grid.getCell(183 + lane * 3) == 0) {
                    score += 10;
                    if (++lines == 20) {
                        lines = 0;
                        levelComplete = true;
                        buildBoard();
                        // The return skips the scroll, so the new board is shown unmoved.
                        return;
                    }
                }
            }
            Grid.shiftRows(0, 19);
            rows++;
            // Row 0 is left off when rows % 3 == 1, which continues the pattern of buildBoard: two
            // on, one off.
            if (rows % 3 != 1) {
                Grid.setCell(0, (byte) 1);
                Grid.setCell(9, (byte) 1);
            }
            // Every 8 rows a car enters in a random lane, its bottom row first.
            final int carRow = 4 - rows % 8;
            if (carRow == 3) {
                // The lane is drawn only as the bottom row enters, and the later rows keep it.
                carLane = RandomUtil.nextBounded(2);
            }
            for (int i = 0; i < CAR.length && carRow >= 0 && carRow < 4; i++) {
                if (CAR[i] / 10 == carRow) {
                    // 2 + carLane * 3 is the lane's left column.
                    Grid.setCell(2 + carLane * 3 + CAR[i] % 10, (byte) 1);
                }
            }
            // Checked after the scroll, since it may bring a car onto the player's cells.
            if (crashed()) {
                advance();
            }
        }
    }

    public final boolean handleInput() {
        if (startOnFire() && (GameConfig.keys[6] || GameConfig.keys[8])) {
            // Left wins when both keys are held.
            drive(GameConfig.keys[6] ? 0 : 1);
            if (crashed()) {
                advance();
            }
            return true;
        }
        return false;
    }
}

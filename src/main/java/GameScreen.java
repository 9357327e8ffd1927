/*
 * Base class for every screen. It holds score, lines, the status flags, a 16-entry segment
 * display, positions and states arrays sized by the constructor, and a countdown of tries set from
 * the segment mode. Subclasses supply start, update, handleInput and buildBoard. When a try ends
 * they call advance, which lowers the countdown and then either sets gameOver or rebuilds the
 * board. writeState and readState share one field order, which subclasses extend by calling super
 * first.
 */
import java.io.IOException;

public abstract class GameScreen {

    protected int score = 0;
    protected int lines = 0;
    public boolean started = false;
    protected boolean gameOver = false;
    protected boolean levelComplete = false;
    protected final boolean[] segments = new boolean[16];
    protected int[] positions;
    protected byte[] states;
    /**
     * Number of starting tries, and the switch for the segment display: 0 turns it off.
     */
    private int segmentMode;
    private int countdown = 0;

    public GameScreen(int size) {
        positions = new int[size];
        states = new byte[size];
        segmentMode = 0;
        reset();
    }

    public GameScreen(int size, int mode) {
        positions = new int[size];
        states = new byte[size];
        segmentMode = mode;
        reset();
    }

    protected final void reset() {
        // reset changes nothing while levelComplete is still set.
        if (!levelComplete) {
            ArrayUtil.fill(segments, false);
            // -1 marks a position that is not in use.
            ArrayUtil.fill(positions, -1);
            ArrayUtil.fill(states, (byte) 0);
            updateSegments();
            gameOver = false;
            levelComplete = false;
            started = false;
            score = 0;
            lines = 0;
            countdown = segmentMode;
            updateSegments();
        }
    }

    public abstract void start(int speed);

    public abstract void update();

    public abstract boolean handleInput();

    /**
     * Fire starts a game that waits, and the starting press is used up. True while the game runs.
     */
    protected final boolean startOnFire() {
        if (GameConfig.keys[7] && !started) {
            started = true;
            GameConfig.keys[7] = false;
        }
        return started && isRunning();
    }

    protected final boolean isRunning() {
        if (!gameOver && !levelComplete) {
            return true;
        }
        return false;
    }

    protected final void advance() {
        // Example with mode 4: successive calls take countdown from 4 down to 0, and the call that
        // reaches 0 sets gameOver instead of rebuilding; with mode 0 the countdown is already 0,
        // so the first call ends the game.
        if (countdown >= 1) {
            countdown--;
            updateSegments();
        }
        if (countdown == 0) {
            gameOver = true;
        } else {
            buildBoard();
        }
    }

    protected abstract void buildBoard();

    // Light one segment per remaining try
    private final void updateSegments() {
        // Only indices 12, 8, 4 and 0 are written; with countdown 2, entries 12 and 8 are lit and
        // 4 and 0 are dark.
        if (segmentMode > 0) {
            for (int i = 1; i <= 4; i++) {
                segments[16 - (i << 2)] = i <= countdown;
            }
        }
    }

    protected void writeState() throws IOException {
        DataIo.writeInt(countdown);
        DataIo.writeInt(score);
        DataIo.writeInt(lines);
        DataIo.writeBooleans(segments);
        // The length goes first so readState can size both arrays; states has no length of its own
        // and is read back with the positions length.
        DataIo.writeInt(positions.length);
        DataIo.writeIntsFrom(positions);
        DataIo.writeBytes(states);
    }

    protected void readState() throws IOException {
        // The flags are not saved, so a loaded screen waits for a new start press.
        gameOver = false;
        levelComplete = false;
        started = false;
        countdown = DataIo.readInt();
        score = DataIo.readInt();
        lines = DataIo.readInt();
        DataIo.readBooleansInto(segments);
        int length = DataIo.readInt();
        positions = DataIo.readIntArray(length);
        states = DataIo.readBytes(length);
    }
}

/*
 * Runs a snake game on a grid of 200 cells, where positions[0] is the head, the body cells follow
 * it, and a single food cell marked on Grid makes the snake grow. start sets the length goal from
 * its argument and builds the board. update moves one step per call and hands the edge and
 * self-hit cases to advance. handleInput turns keys into direction changes that step at once.
 * Reaching targetLength marks the level complete and rebuilds the board, and writeState and
 * readState save the game's own fields after the base class's.
 */
import java.io.IOException;

public final class PuzzleGame2 extends GameScreen {
    /**
     * Rows of three values: key slot, the direction that key turns to, and the opposite direction
     * it may not turn from.
     */
    private static final byte[] turnTable = { 6, 0, 1, 8, 1, 0, 4, 2, 3, 10, 3, 2 };
    public int direction;
    private int foodCell;
    private int length;
    private int targetLength;
    /**
     * Offset added to the base length and to the goal; start sets it to speed - 1.
     */
    private int startLength;

    public PuzzleGame2() {
        super(30, 3);
        this.direction = 2;
        this.foodCell = -1;
        this.length = 3;
        this.targetLength = 0;
        this.startLength = 1;
    }

    @Override
    protected final void writeState() throws IOException {
        // Field order here must match readState exactly.
        super.writeState();
        DataIo.writeInt(this.foodCell);
        DataIo.writeInt(this.targetLength);
        DataIo.writeInt(this.length);
        DataIo.writeInt(this.direction);
        DataIo.writeInt(this.startLength);
    }

    @Override
    protected final void readState() throws IOException {
        super.readState();
        this.foodCell = DataIo.readInt();
        this.targetLength = DataIo.readInt();
        this.length = DataIo.readInt();
        this.direction = DataIo.readInt();
        this.startLength = DataIo.readInt();
    }

    public final void start(final int speed) {
        this.reset();
        // Speed 1 gives startLength 0, so buildBoard starts at length 3 with goal 12, nine foods
        // away.
        this.startLength = speed - 1;
        this.buildBoard();
        this.placeFood();
    }

    @Override
    public final void update() {
        if (super.started && this.isRunning()) {
            if (this.foodCell == -1) {
                this.placeFood();
            }
            // ahead is the cell one step from the head in the current direction.
            final int ahead = this.positions[0] + Grid.steps[this.direction];
            boolean blocked = false;
            switch (this.direction) {
                case 0: {
                    // Each direction checks whether the head cell touches the board edge it heads
                    // for; a hit ends the move through advance.
                    if (ArrayUtil.contains(Grid.getEdges(this.positions[0]), (byte) 1)) {
                        blocked = true;
                        break;
                    }
                    break;
                }
                case 1: {
                    if (ArrayUtil.contains(Grid.getEdges(this.positions[0]), (byte) 2)) {
                        blocked = true;
                        break;
                    }
                    break;
                }
                case 2: {
                    if (ArrayUtil.contains(Grid.getEdges(this.positions[0]), (byte) 0)) {
                        blocked = true;
                        break;
                    }
                    break;
                }
                case 3: {
                    if (ArrayUtil.contains(Grid.getEdges(this.positions[0]), (byte) 3)) {
                        blocked = true;
                        break;
                    }
                    break;
                }
            }
            // A self hit is the head sharing a cell with one of body cells 1..length.
            if (!blocked) {
                for (int i = 1; i <= this.length; ++i) {
                    if (this.positions[i] == this.positions[0]) {
                        blocked = true;
                        break;
                    }
                }
            }
            if (blocked) {
                this.advance();
            } else if (ahead == this.foodCell) {
                Grid.setCell(this.foodCell, (byte) 0);
                this.foodCell = -1;
                ArrayUtil.setAt(this.positions, this.length + 1, 0);
                this.positions[0] = ahead;
                this.score += 20;
                ++this.length;
                if (this.length == this.targetLength) {
                    this.levelComplete = true;
                    this.buildBoard();
                    this.placeFood();
                }
                this.states[this.length] = 1;
            } else {
                ArrayUtil.setAt(this.positions, this.length, 0);
                this.positions[0] = ahead;
            }
        }
    }

    @Override
    public final boolean handleInput() {
        boolean handled = false;
        if (this.isRunning()) {
            // Before the first step only confirm (slot 7) matters, and it starts the snake.
            if (GameConfig.keyPressed[7] && !this.started) {
                this.started = true;
                handled = true;
            } else if (this.started) {
                for (int i = 0; i < 4; ++i) {
                    final int row = i * 3;
                    final byte key = PuzzleGame2.turnTable[row];
                    final byte turn = PuzzleGame2.turnTable[row + 1];
                    final byte reverse = PuzzleGame2.turnTable[row + 2];
                    if (GameConfig.keyPressed[key]) {
                        // Pressing the current direction's key steps at once, and a new direction
                        // turns and steps unless it is the opposite one. E.g. heading 2, slot 6
                        // turns to 0 because 2 is not 1, but heading 3, slot 4 is ignored.
                        if (this.direction == turn) {
                            this.update();
                            return true;
                        }
                        if (this.direction != reverse) {
                            this.direction = turn;
                            this.update();
                            return true;
                        }
                    }
                }
            }
        }
        return handled;
    }

    @Override
    protected final void buildBoard() {
        super.started = false;
        // The goal is startLength + 12 and the first length startLength + 3; positions are cleared
        // to -1 and states 0..length are set to 1.
        this.targetLength = this.startLength + 12;
        this.length = this.startLength + 4 - 1;
        ArrayUtil.fill(this.positions, -1);
        do {
            // Head starts at a random cell from 191 to 198, never on the food cell.
            this.positions[0] = 191 + RandomUtil.nextBounded(8);
        } while (this.positions[0] == this.foodCell);
        this.direction = 2;
        for (int i = 0; i <= this.length; ++i) {
            this.states[i] = 1;
        }
    }

    private void placeFood() {
        // Draws random cells until one is absent from positions, then marks it on Grid with 2.
        this.foodCell = -1;
        while (this.foodCell == -1) {
            final int cell = RandomUtil.nextBounded(200);
            int taken = 0;
            for (int k = 0; k < positions.length; ++k) {
                if (positions[k] == cell) {
                    taken = 1;
                    break;
                }
            }
            if (taken == 0) {
                this.foodCell = cell;
            }
        }
        Grid.setCell(this.foodCell, (byte) 2);
    }
}

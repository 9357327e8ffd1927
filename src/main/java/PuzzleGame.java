/*
 * Runs a shooting game on a grid ten cells wide and twenty rows tall, where each cell index is row
 * * 10 + column and cells hold 0 for empty, 1 for ship cells and 2 for shots, bombs and the wreck
 * pattern. handleInput moves and turns the player's shape, fires up to two shots and advances
 * every shot and bomb by one cell per call. update moves half of the ships per call, respawns sunk
 * ones at corners and lets them drop bombs. sinkShip and hitPlayer resolve hits, and canMove
 * enforces the edges and a spacing of three cells between shape anchors. A bomb hit takes phase
 * off 0, which freezes play for four update calls before advance runs.
 */
import java.io.IOException;

public final class PuzzleGame extends GameScreen {
    /**
     * Footprints of a six-cell shape inside a 3x3 box, one row per direction: 0 up, 1 right, 2
     * down and 3 left, matching the -10, +1, +10 and -1 steps handleInput uses for them. Offsets
     * are row * 10 + column from the anchor; the largest, 22, keeps the anchor at column 7 or less
     * and row 17 or less, the limits canMove checks.
     */
    private static final int[][] SHAPE_OFFSETS = {{1, 10, 11, 12, 20, 22}, {0, 1, 11, 12, 20, 21}, {0, 2, 10, 11, 12, 21}, {1, 2, 10, 11, 21, 22}};
    /**
     * Cells of the 4x4 wreck drawn at the player's anchor in hitPlayer. The largest offset, 33,
     * needs the anchor at column 6 or less and row 16 or less.
     */
    private static final int[] BASE_OFFSETS = {0, 3, 11, 12, 21, 22, 30, 33};
    /**
     * For each direction, the offset of the shape cell furthest that way, where a new shot or bomb
     * starts; for direction 1 it is 12, row 1 column 2 of the box.
     */
    private static final byte[] SHOT_OFFSETS = {1, 12, 21, 10};
    /**
     * Anchors of the four corners where a 3x3 shape fits: rows 0 and 17, columns 0 and 7. A
     * respawning ship takes the first one canMove accepts.
     */
    private static final int[] SPAWN_CELLS = {0, 170, 7, 177};

    /**
     * Slots for active player shots. Only the first 2 - shotsLeft entries are in use, and the live
     * ones are kept packed at the front.
     */
    private int[] shotCells;
    private byte[] shotDirs;
    /**
     * Anchor cell per ship, or -1 while the ship is sunk or not yet placed; update gives such a
     * ship a spawn corner.
     */
    private int[] shipCells;
    private byte[] shipDirs;
    /**
     * First ship index of the half that moves on the next update, 0 or 2.
     */
    private byte turn;
    private byte shipCount = 4;
    /**
     * True when the ship's last move was a turn in place, so its next move must be a step.
     */
    private boolean[] shipMoved;
    private byte fireChance;
    /**
     * The bomb of ship i sits at index i, -1 when that ship has none, so each ship has at most one
     * bomb in flight.
     */
    private int[] bombCells;
    private byte[] bombDirs;
    /**
     * Anchor of the player's shape; 74 is row 7, column 4.
     */
    private int cursor = 74;
    private byte cursorDir = 0;
    private byte shotsLeft = 2;
    /**
     * 0 during play; hitPlayer moves it off 0 and update counts it up to 4 before resetting it.
     */
    private byte phase = 0;

    public PuzzleGame() {
        super(6, 3);
        // Both shot arrays get two slots, the starting value of shotsLeft.
        this.shotCells = new int[shotsLeft];
        this.shotDirs = new byte[shotsLeft];

        this.bombCells = new int[shipCount];
        this.bombDirs = new byte[shipCount];

        this.shipCells = new int[shipCount];
        this.shipDirs = new byte[shipCount];

        this.shipMoved = new boolean[shipCount];
    }

    /**
     * The field order here must match readState exactly. The arrays are written with their
     * lengths.
     */
    protected final void writeState() throws IOException {
        super.writeState();
        DataIo.writeInt(this.cursor);
        DataIo.writeByte(this.cursorDir);
        DataIo.writeByte(this.shotsLeft);
        DataIo.writeByte(this.phase);
        DataIo.writeByte(this.shipCount);
        DataIo.writeByte(this.turn);
        DataIo.writeByte(this.fireChance);
        DataIo.writeIntArray(this.shotCells);
        DataIo.writeLengthPrefixed(this.shotDirs);
        DataIo.writeIntArray(this.bombCells);
        DataIo.writeLengthPrefixed(this.bombDirs);
        DataIo.writeIntArray(this.shipCells);
        DataIo.writeLengthPrefixed(this.shipDirs);
        DataIo.writeBooleans(this.shipMoved);
    }

    /**
     * Reads the fields in the same order writeState writes them. The array sizes come from the
     * stream.
     */
    protected final void readState() throws IOException {
        super.readState();
        this.cursor = DataIo.readInt();
        this.cursorDir = DataIo.readByte();
        this.shotsLeft = DataIo.readByte();
        this.phase = DataIo.readByte();
        this.shipCount = DataIo.readByte();
        this.turn = DataIo.readByte();
        this.fireChance = DataIo.readByte();
        // The loops in handleInput and update index these arrays up to shipCount or two shots, so
        // a stream must supply arrays at least that long.
        this.shotCells = DataIo.readCountedIntArray();
        this.shotDirs = DataIo.readByteArray();
        this.bombCells = DataIo.readCountedIntArray();
        this.bombDirs = DataIo.readByteArray();
        this.shipCells = DataIo.readCountedIntArray();
        this.shipDirs = DataIo.readByteArray();
        this.shipMoved = DataIo.readBooleanArray();
    }

    /**
     * Copies the six grid cells of the player's shape into positions; with cursor 74 and direction
     * 0 they are 75, 84, 85, 86, 94 and 96. Called after each change of cursor or cursorDir so
     * positions stays in step.
     */
    private final void updatePositions() {
        for (int i = 0; i < 6; i++) {
            this.positions[i] = this.cursor + SHAPE_OFFSETS[this.cursorDir][i];
        }
    }

    protected final void buildBoard() {
        // Play waits until key 7 is pressed in handleInput.
        this.started = false;
        // Speed 1 gives 9, and speed 3 gives 8. From speed 19 on the value reaches zero or below,
        // and nextBounded cannot take that.
        this.fireChance = (byte)(9 - (GameController.speed - 1) / 2);
        Grid.clear();
        ArrayUtil.fill(this.bombCells, -1);
        this.shipCount = 4;
        // All ships start absent, so the first two update calls spawn them at corners.
        ArrayUtil.fill(this.shipCells, -1);
        this.cursor = 74;
        this.cursorDir = 0;
        ArrayUtil.fill(this.states, (byte)1);
        this.shotsLeft = 2;
        this.turn = 0;
        ArrayUtil.fill(this.shipMoved, false);
        updatePositions();
    }

    public final boolean handleInput() {
        // Key 7 both starts play and fires; clearing it here keeps the press that starts play from
        // also firing a shot below.
        if (GameConfig.keys[7] && !this.started) {
            this.started = true;
            GameConfig.keys[7] = false;
        }
        if (this.started && this.phase == 0) {
            // Each sunk ship adds 50, so 20 sinks reach 1000 and rebuild the board as a completed
            // level.
            if (this.lines >= 1000) {
                this.lines = 0;
                this.levelComplete = true;
                buildBoard();
            }
            // Only one of the four moves is taken per call. The facing changes even when canMove
            // refuses the step, so pushing against an edge still turns the shape.
            if (GameConfig.keys[6]) {
                if (canMove(this.cursor, (byte)3, this.cursor - 1)) {
                    this.cursor--;
                }
                this.cursorDir = 3;
                updatePositions();
            } else if (GameConfig.keys[8]) {
                if (canMove(this.cursor, (byte)1, this.cursor + 1)) {
                    this.cursor++;
                }
                this.cursorDir = 1;
                updatePositions();
            } else if (GameConfig.keys[4]) {
                if (canMove(this.cursor, (byte)0, this.cursor - 10)) {
                    this.cursor -= 10;
                }
                this.cursorDir = 0;
                updatePositions();
            } else if (GameConfig.keys[10]) {
                if (canMove(this.cursor, (byte)2, this.cursor + 10)) {
                    this.cursor += 10;
                }
                this.cursorDir = 2;
                updatePositions();
            }
            if (GameConfig.keys[7] && this.shotsLeft != 0) {
                GameConfig.keys[7] = false;
                if (this.shotsLeft > 0) {
                    this.shotsLeft--;
                    // The new shot goes to the first free slot: with shotsLeft going from 2 to 1
                    // it is slot 0, from 1 to 0 it is slot 1.
                    this.shotDirs[1 - this.shotsLeft] = this.cursorDir;
                    this.shotCells[1 - this.shotsLeft] = this.cursor + SHOT_OFFSETS[this.cursorDir];
                }
            }
            if (0L < System.currentTimeMillis()) {
                // Advance the player's shots one cell in their direction
                for (int shot = 0; shot < 2 - this.shotsLeft; shot++) {
                    switch (this.shotDirs[shot]) {
                        case 0:
                            // The shot's old cell is cleared before it moves. A shot on the top
                            // row is dropped instead of moving.
                            Grid.setCell(this.shotCells[shot], (byte)0);
                            if (this.shotCells[shot] / 10 == 0) {
                                // Dropping slot 0 copies slot 1 down to keep the live shots
                                // packed; as shotsLeft grows the loop bound shrinks, so the copied
                                // shot waits for the next call.
                                this.shotCells[shot] = (shot == 0) ? this.shotCells[1] : -1;
                                this.shotDirs[shot] = (shot == 0) ? this.shotDirs[1] : -1;
                                this.shotsLeft++;
                                break;
                            }
                            this.shotCells[shot] -= 10;
                            // Entering a ship cell sinks that ship and spends the shot.
                            if (Grid.getCell(this.shotCells[shot]) == 1) {
                                sinkShip(this.shotCells[shot]);
                                this.shotCells[shot] = (shot == 0) ? this.shotCells[1] : -1;
                                this.shotDirs[shot] = (shot == 0) ? this.shotDirs[1] : -1;
                                this.shotsLeft++;
                                break;
                            }
                            // Entering a cell of value 2 that holds a bomb cancels that bomb; the
                            // shot then goes on in that cell.
                            if (Grid.getCell(this.shotCells[shot]) == 2)
                                for (int j = 0; j < this.shipCount; j++) {
                                    if (this.bombCells[j] == this.shotCells[shot]) {
                                        this.bombCells[j] = -1;
                                        this.bombDirs[j] = -1;
                                        break;
                                    }
                                }
                            Grid.setCell(this.shotCells[shot], (byte)2);
                            break;
                        case 1:
                            Grid.setCell(this.shotCells[shot], (byte)0);
                            // Same steps as direction 0, with column 9 as the edge.
                            if (this.shotCells[shot] % 10 == 9) {
                                this.shotCells[shot] = (shot == 0) ? this.shotCells[1] : -1;
                                this.shotDirs[shot] = (shot == 0) ? this.shotDirs[1] : -1;
                                this.shotsLeft++;
                                break;
                            }
                            this.shotCells[shot] = this.shotCells[shot] + 1;
                            if (Grid.getCell(this.shotCells[shot]) == 1) {
                                sinkShip(this.shotCells[shot]);
                                this.shotCells[shot] = (shot == 0) ? this.shotCells[1] : -1;
                                this.shotDirs[shot] = (shot == 0) ? this.shotDirs[1] : -1;
                                this.shotsLeft++;
                                break;
                            }
                            if (Grid.getCell(this.shotCells[shot]) == 2)
                                for (int i = 0; i < this.shipCount; i++) {
                                    if (this.bombCells[i] == this.shotCells[shot]) {
                                        this.bombCells[i] = -1;
                                        this.bombDirs[i] = -1;
                                        break;
                                    }
                                }
                            Grid.setCell(this.shotCells[shot], (byte)2);
                            break;
                        case 2:
                            Grid.setCell(this.shotCells[shot], (byte)0);
                            // Row 19 is the bottom edge.
                            if (this.shotCells[shot] / 10 == 19) {
                                this.shotCells[shot] = (shot == 0) ? this.shotCells[1] : -1;
                                this.shotDirs[shot] = (shot == 0) ? this.shotDirs[1] : -1;
                                this.shotsLeft++;
                                break;
                            }
                            this.shotCells[shot] = this.shotCells[shot] + 10;
                            if (Grid.getCell(this.shotCells[shot]) == 1) {
                                sinkShip(this.shotCells[shot]);
                                this.shotCells[shot] = (shot == 0) ? this.shotCells[1] : -1;
                                this.shotDirs[shot] = (shot == 0) ? this.shotDirs[1] : -1;
                                this.shotsLeft++;
                                break;
                            }
                            if (Grid.getCell(this.shotCells[shot]) == 2)
                                for (int i = 0; i < this.shipCount; i++) {
                                    if (this.bombCells[i] == this.shotCells[shot]) {
                                        this.bombCells[i] = -1;
                                        this.bombDirs[i] = -1;
                                        break;
                                    }
                                }
                            Grid.setCell(this.shotCells[shot], (byte)2);
                            break;
                        case 3:
                            Grid.setCell(this.shotCells[shot], (byte)0);
                            // Column 0 is the left edge.
                            if (this.shotCells[shot] % 10 == 0) {
                                this.shotCells[shot] = (shot == 0) ? this.shotCells[1] : -1;
                                this.shotDirs[shot] = (shot == 0) ? this.shotDirs[1] : -1;
                                this.shotsLeft++;
                                break;
                            }
                            this.shotCells[shot] = this.shotCells[shot] - 1;
                            if (Grid.getCell(this.shotCells[shot]) == 1) {
                                sinkShip(this.shotCells[shot]);
                                this.shotCells[shot] = (shot == 0) ? this.shotCells[1] : -1;
                                this.shotDirs[shot] = (shot == 0) ? this.shotDirs[1] : -1;
                                this.shotsLeft++;
                                break;
                            }
                            if (Grid.getCell(this.shotCells[shot]) == 2)
                                for (int i = 0; i < this.shipCount; i++) {
                                    if (this.bombCells[i] == this.shotCells[shot]) {
                                        this.bombCells[i] = -1;
                                        this.bombDirs[i] = -1;
                                        break;
                                    }
                                }
                            Grid.setCell(this.shotCells[shot], (byte)2);
                            break;
                    }
                }
                // Advance the ships' bombs one cell in their direction
                for (int bomb = 0; bomb < this.shipCount; bomb++) {
                    if (this.bombCells[bomb] != -1) {
                        switch (this.bombDirs[bomb]) {
                            case 0:
                                // A bomb starts on its ship's lead cell, so leaving a cell of
                                // value 1 keeps it instead of clearing the ship.
                                Grid.setCell(this.bombCells[bomb], (Grid.getCell(this.bombCells[bomb]) == 1) ? (byte)1 : (byte)0);
                                if (this.bombCells[bomb] / 10 == 0) {
                                    this.bombCells[bomb] = -1;
                                    this.bombDirs[bomb] = -1;
                                    break;
                                }
                                this.bombCells[bomb] = this.bombCells[bomb] - 10;
                                // hitPlayer runs first and already draws the wreck on a hit. A
                                // bomb that reaches the player or a ship cell is removed; ships
                                // take no damage from bombs.
                                if (!hitPlayer(this.bombCells[bomb]) && Grid.getCell(this.bombCells[bomb]) != 1) {
                                    Grid.setCell(this.bombCells[bomb], (byte)2);
                                    break;
                                }
                                this.bombCells[bomb] = -1;
                                this.bombDirs[bomb] = -1;
                                break;
                            case 1:
                                Grid.setCell(this.bombCells[bomb], (Grid.getCell(this.bombCells[bomb]) == 1) ? (byte)1 : (byte)0);
                                if (this.bombCells[bomb] % 10 == 9) {
                                    this.bombCells[bomb] = -1;
                                    this.bombDirs[bomb] = -1;
                                    break;
                                }
                                this.bombCells[bomb] = this.bombCells[bomb] + 1;
                                if (!hitPlayer(this.bombCells[bomb]) && Grid.getCell(this.bombCells[bomb]) != 1) {
                                    Grid.setCell(this.bombCells[bomb], (byte)2);
                                    break;
                                }
                                this.bombCells[bomb] = -1;
                                this.bombDirs[bomb] = -1;
                                break;
                            case 2:
                                Grid.setCell(this.bombCells[bomb], (Grid.getCell(this.bombCells[bomb]) == 1) ? (byte)1 : (byte)0);
                                if (this.bombCells[bomb] / 10 == 19) {
                                    this.bombCells[bomb] = -1;
                                    this.bombDirs[bomb] = -1;
                                    break;
                                }
                                this.bombCells[bomb] = this.bombCells[bomb] + 10;
                                if (!hitPlayer(this.bombCells[bomb]) && Grid.getCell(this.bombCells[bomb]) != 1) {
                                    Grid.setCell(this.bombCells[bomb], (byte)2);
                                    break;
                                }
                                this.bombCells[bomb] = -1;
                                this.bombDirs[bomb] = -1;
                                break;
                            case 3:
                                Grid.setCell(this.bombCells[bomb], (Grid.getCell(this.bombCells[bomb]) == 1) ? (byte)1 : (byte)0);
                                if (this.bombCells[bomb] % 10 == 0) {
                                    this.bombCells[bomb] = -1;
                                    this.bombDirs[bomb] = -1;
                                    break;
                                }
                                this.bombCells[bomb] = this.bombCells[bomb] - 1;
                                if (!hitPlayer(this.bombCells[bomb]) && Grid.getCell(this.bombCells[bomb]) != 1) {
                                    Grid.setCell(this.bombCells[bomb], (byte)2);
                                    break;
                                }
                                this.bombCells[bomb] = -1;
                                this.bombDirs[bomb] = -1;
                                break;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds every ship whose footprint covers shotPos, adds 50 to score and lines, clears its six
     * cells and marks it -1 for respawn. The break leaves only the inner loop, so the search goes
     * on through the other ships.
     */
    private void sinkShip(int shotPos) {
        for (int i = 0; i < this.shipCount; i++) {
            int group;
            for (group = 0; group < 6; group++) {
                if (this.shipCells[i] != -1 && this.shipCells[i] + SHAPE_OFFSETS[this.shipDirs[i]][group] == shotPos) {
                    this.score += 50;
                    this.lines += 50;
                    for (int j = 0; j < 6; j++)
                        Grid.setCell(this.shipCells[i] + SHAPE_OFFSETS[this.shipDirs[i]][j], (byte)0);
                    this.shipCells[i] = -1;
                    break;
                }
            }
        }
    }

    // When a bomb hits the player's shape, replace it with the wreck pattern and start the hit phase
    private boolean hitPlayer(int target) {
        for (int j = 0; j < 6; j++) {
            if (this.cursor + SHAPE_OFFSETS[this.cursorDir][j] == target) {
                int s = 0;
                for (int i = 0; i < 6; i++)
                    Grid.setCell(this.cursor + SHAPE_OFFSETS[this.cursorDir][i], (byte)0);
                ArrayUtil.fill(this.states, (byte)0);
                // Pulls the anchor in from column 7 and row 17 so the wreck fits; an anchor of 177
                // becomes 166.
                if (this.cursor % 10 == 7)
                    this.cursor--;
                if (this.cursor / 10 == 17)
                    this.cursor -= 10;
                for (s = 0; s < BASE_OFFSETS.length; s++) {
                    Grid.setCell(this.cursor + BASE_OFFSETS[s], (byte)2);
                }
                // These eight offsets are the cells of the 4x4 square not in BASE_OFFSETS, so the
                // square ends up showing only the wreck over whatever it covered.
                Grid.setCell(this.cursor + BASE_OFFSETS[0] + 1, (byte)0);
                Grid.setCell(this.cursor + BASE_OFFSETS[0] + 2, (byte)0);
                Grid.setCell(this.cursor + BASE_OFFSETS[0] + 10, (byte)0);
                Grid.setCell(this.cursor + BASE_OFFSETS[0] + 20, (byte)0);
                Grid.setCell(this.cursor + BASE_OFFSETS[0] + 13, (byte)0);
                Grid.setCell(this.cursor + BASE_OFFSETS[0] + 23, (byte)0);
                Grid.setCell(this.cursor + BASE_OFFSETS[0] + 31, (byte)0);
                Grid.setCell(this.cursor + BASE_OFFSETS[0] + 32, (byte)0);
                // phase leaves 0, which stops handleInput and update from moving anything until
                // update counts it back; returning true makes the bomb loop remove the bomb.
                this.phase++;
                return true;
            }
        }
        return false;
    }
    public final void start(int speed) {
        reset();
        buildBoard();
        // phase is reset here because buildBoard leaves it unchanged.
        this.phase = 0;
        this.shotsLeft = 2;
    }

    public final void update() {
        if (this.started && isRunning()) {
            // After a hit, four calls pass with nothing moving: phase goes from 1 to 2, 3 and 4,
            // and the fourth call resets it and calls advance.
            if (this.phase != 0) {
                if (this.phase == 4) {
                    this.phase = 0;
                    advance();
                } else {
                    this.phase++;
                }
                return;
            }
            // Ships move in two alternating halves
            for (int i = this.turn; i < this.shipCount - (2 - this.turn); i++) {
                int target = -1;
                byte newDir = 0;
                // Clearing the old footprint first means the redraw below leaves no stale ship
                // cells.
                if (this.shipCells[i] != -1) {
                    for (int j = 0; j < 6; j++)
                        Grid.setCell(this.shipCells[i] + SHAPE_OFFSETS[this.shipDirs[i]][j], (byte)0);
                }
                if (this.shipCells[i] == -1) {
                    // A missing ship gets a random facing and the first spawn corner canMove
                    // allows; if none does, target stays -1 and the ship tries again on its next
                    // turn.
                    this.shipDirs[i] = (byte)RandomUtil.nextBounded(4);
                    for (int j = 0; j < 4; j++) {
                        if (canMove(this.shipCells[i], this.shipDirs[i], SPAWN_CELLS[j])) {
                            target = SPAWN_CELLS[j];
                            break;
                        }
                    }
                    this.shipMoved[i] = false;
                } else {
                    // Each try picks a random direction. If it differs from the facing and the
                    // ship did not just turn, the ship turns in place and the break leaves the
                    // loop with no canMove check; otherwise it steps one cell that way, and tries
                    // repeat until canMove accepts the step.
                    do {
                        newDir = (byte)RandomUtil.nextBounded(4);
                        if (newDir != this.shipDirs[i] && !this.shipMoved[i]) {
                            this.shipDirs[i] = newDir;
                            target = this.shipCells[i];
                            this.shipMoved[i] = true;
                            break;
                        }
                        switch (this.shipDirs[i] = newDir) {
                            case 0:
                                target = this.shipCells[i] - 10;
                                break;
                            case 1:
                                target = this.shipCells[i] + 1;
                                break;
                            case 2:
                                target = this.shipCells[i] + 10;
                                break;
                            case 3:
                                target = this.shipCells[i] - 1;
                                break;
                        }
                        this.shipMoved[i] = false;
                    } while (!canMove(this.shipCells[i], this.shipDirs[i], target));
                }
                this.shipCells[i] = target;
                if (this.shipCells[i] != -1) {
                    for (int j = 0; j < 6; j++)
                        Grid.setCell(this.shipCells[i] + SHAPE_OFFSETS[this.shipDirs[i]][j], (byte)1);
                }
                // A ship fires with a chance of one in fireChance, one in nine at speed 1, and
                // only when present and with no bomb of its own in flight; the draw is made either
                // way.
                boolean fire = (RandomUtil.nextBounded(fireChance) == 0);
                if (this.shipCells[i] != -1 && fire && this.bombCells[i] == -1) {
                    System.out.println("SHOOOT!!!!!!!!!");
                    this.bombDirs[i] = this.shipDirs[i];
                    // The bomb starts on the ship's lead cell and travels in its facing.
                    this.bombCells[i] = this.shipCells[i] + SHOT_OFFSETS[this.shipDirs[i]];
                }
            }
            // Switching between 0 and 2 alternates the halves: with turn 0 the loop runs i from 0
            // below 4 - 2, ships 0 and 1, and with turn 2 from 2 below 4 - 0, ships 2 and 3.
            this.turn = (this.turn == 0) ? (byte)2 : 0;
        }
    }

    // Checks board edges, blocked cells on spawn and the spacing to other ships and the player
    private final boolean canMove(int current, byte dir, int target) {
        // Edges are judged from the current anchor and the step direction: a step left from column
        // 0, right from column 7, up from row 0 or down from row 17 is refused.
        if (current != -1) {
            if (current % 10 == 0 && dir == 3)
                return false;
            if (current % 10 == 7 && dir == 1)
                return false;
            if (current / 10 == 0 && dir == 0)
                return false;
            if (current / 10 == 17 && dir == 2)
                return false;
        }
        // Only a spawn (current -1) checks the grid: any footprint cell holding 2 blocks it.
        if (current == -1)
            for (int s = 0; s < 6; s++) {
                if (Grid.getCell(target + SHAPE_OFFSETS[dir][s]) == 2)
                    return false;
            }
        int col = target % 10;
        int row = target / 10;
        // Other ships' anchors must differ by 3 or more in column or row; the mover is skipped by
        // comparing anchors. With target 74, a ship at 77 is allowed and one at 76 is refused.
        for (int i = 0; i < this.shipCount; i++) {
            int shipCol = this.shipCells[i] % 10;
            int shipRow = this.shipCells[i] / 10;
            if (this.shipCells[i] != -1 && current != this.shipCells[i] && RandomUtil.abs(shipCol - col) < 3 && RandomUtil.abs(shipRow - row) < 3)
                return false;
        }
        // Ships keep the same distance from the player's anchor; the player itself skips this
        // check.
        if (current != this.cursor) {
            int cursorCol = this.cursor % 10;
            int cursorRow = this.cursor / 10;
            if (RandomUtil.abs(cursorCol - col) < 3 && RandomUtil.abs(cursorRow - row) < 3) return false;
        }
        return true;
    }
}

/*
 * Runs a level on a grid ten cells wide. buildBoard lays solid even rows 8 to 18, fills the odd
 * rows 9 to 17 with runs of blocks, and puts the player on row 19. update shifts those odd rows on
 * a three-step phase. handleInput moves the player one column sideways or two rows up or down, and
 * a climb that ends above row 8 leaves a block there and scores 100. checkCrash paints a cross
 * when the player shares a cell with a block, and the fourth update after that calls advance to
 * spend a try. phase, stepCounter, placedCells and placedCount are saved after the base state and
 * read back in the same order.
 */
import java.io.IOException;

public final class BlockLevel extends GameScreen {

    /**
     * Run lengths of blocks for row 9 + 2i, with two empty cells after each run; example {2, 3}
     * starting at column 1 fills columns 1-2, leaves 3-4 empty and fills 5-7.
     */
    private static final int[][] pieceShapes = {{3, 3}, {5}, {2, 3}, {4}, {3}};
    /**
     * Row i shifts on phases divisible by its entry; with phase cycling 1, 2, 3, interval 1 shifts
     * every tick, 2 only on phase 2 and 3 only on phase 3.
     */
    private static final int[] moveIntervals = {2, 3, 1, 2, 3};
    /**
     * Offsets inside a 4x4 patch at ten cells per row: corners 0, 3, 30, 33 and inner cells 11,
     * 12, 21, 22, which form a diagonal cross.
     */
    private static final int[] blockOffsets = {
        0, 3, 11, 12, 21, 22, 30, 33
    };
    /**
     * Cycles 1, 2, 3 in update; buildBoard sets it back to 1.
     */
    private byte phase;
    /**
     * 0 while play runs; checkCrash raises it to 1, update counts it up to 4 and then zeroes it
     * and calls advance, and handleInput ignores moves while it is nonzero.
     */
    private byte stepCounter = 0;
    /**
     * Cells where the player has landed; buildBoard redraws them on every try, and ten of them
     * complete the level.
     */
    private int[] placedCells;
    private byte placedCount;

    public BlockLevel() {
        // One tracked position for the player, and segment mode 4, so the base class starts with
        // four tries.
        super(1, 4);
    }

    @Override
    protected final void readState() throws IOException {
        // Base fields come first and the rest follow writeState's order exactly; a mismatch would
        // shift every later read.
        super.readState();
        phase = DataIo.readByte();
        // placedCells and placedCount come back too, so the next landing and buildBoard find them.
        stepCounter = DataIo.readByte();
        placedCells = DataIo.readCountedIntArray();
        placedCount = DataIo.readByte();
    }

    @Override
    protected final void writeState() throws IOException {
        super.writeState();
        DataIo.writeByte(phase);
        DataIo.writeByte(stepCounter);
        DataIo.writeIntArray(placedCells);
        DataIo.writeByte(placedCount);
    }

    @Override
    public final void start(int speed) {
        // reset changes nothing while levelComplete is still set, but the new array and zero count
        // empty the landing list either way.
        reset();
        placedCells = new int[10];
        placedCount = 0;
        buildBoard();
        stepCounter = 0;
    }

    @Override
    protected final void buildBoard() {
        int i, j, k, l;
        int start, end;
        started = false;
        // The board is rebuilt from scratch on each try, and earlier landings are redrawn first so
        // they stay on it.
        Grid.clear();
        for (i = 0; i < placedCount; i++) {
            Grid.setCell(placedCells[i], (byte) 1);
        }
        // Even rows 8..18 are solid walls; the player only stands on those cells while a collision
        // is not detected, since checkCrash checks for value 1.
        for (i = 8; i < 19; i += 2) {
            for (start = i * 10, end = (i * 10) + 10; start < end; start++) {
                Grid.setCell(start, (byte) 1);
            }
        }
        // Fill the moving rows with pieces at a random horizontal offset
        for (i = 0; i < pieceShapes.length; i++) {
            // Row 9 + 2i with a start column of 0 to 2; the widest shape, {3, 3}, ends exactly at
            // column 9 when it starts at column 2, so no run spills into the next row.
            k = 10 * (9 + (i * 2));
            k += RandomUtil.nextBounded(3);
            end = k;
            for (j = 0; j < pieceShapes[i].length; j++) {
                for (l = 0; l < pieceShapes[i][j]; l++) {
                    Grid.setCell(end, (byte) 1);
                    end++;
                }
                end += 2;
            }
        }
        // The player starts on row 19 in any column; checkCrash sets states[0] to 0.
        positions[0] = 190 + RandomUtil.nextBounded(10);
        states[0] = 2;
        phase = 1;
    }

    @Override
    public final void update() {
        int i, j;
        int start, end;
        byte save;
        if (started && isRunning()) {
            if (stepCounter == 0) {
                // Rotate each row whose interval matches the current phase, alternating direction
                for (i = 0; i < moveIntervals.length; i++) {
                    if (phase % moveIntervals[i] == 0) {
                        if (i % 2 == 0) {
                            // Even i shifts the row left by one: the first cell is saved and
                            // written to the last, so in row 9 the value in cell 90 moves to 99.
                            start = 10 * (9 + (i * 2));
                            end = start + 10;
                            save = Grid.getCell(start);
                            for (j = start + 1; j < end; j++) {
                                // Clearing the cell just behind the player before copying means
                                // the copy below overwrites it; the player cell itself is read, so
                                // a block moving into it is caught by checkCrash.
                                if (j == positions[0]) {
                                    Grid.setCell(j - 1, (byte) 0);
                                }
                                Grid.setCell(j - 1, Grid.getCell(j));
                            }
                            Grid.setCell(end - 1, save);
                        } else {
                            // Odd i is the mirror image: for row 11, j runs from 118 down to 110,
                            // each cell is copied one to the right, and the saved value of 119
                            // goes to 110.
                            start = 10 * (9 + (i * 2)) + 9;
                            end = start - 10;
                            save = Grid.getCell(start);
                            for (j = start - 1; j > end; j--) {
                                if (j == positions[0]) {
                                    Grid.setCell(j + 1, (byte) 0);
                                }
                                Grid.setCell(j + 1, Grid.getCell(j));
                            }
                            Grid.setCell(end + 1, save);
                        }
                    }
                }
                // Runs after every row has moved, so a block carried onto the player's cell is
                // found on this tick.
                checkCrash();
                // Wraps 3 back to 1, which gives the 1, 2, 3 cycle that moveIntervals is checked
                // against.
                if (phase == 3) {
                    phase = 1;
                } else {
                    phase++;
                }
            } else if (stepCounter == 4) {
                stepCounter = 0;
                // Ends the crash sequence: advance spends a try and then either ends the game or
                // calls buildBoard, which moves the player back to row 19 and resets phase.
                advance();
            } else {
                stepCounter++;
            }
        }
    }

    @Override
    public final boolean handleInput() {
        // Flag 7 only starts play here; it is not cleared.
        if (GameConfig.inputFlags[7] && !started) {
            started = true;
        }
        // One move per call at most, checked in the order left, right, up, down; each flag that is
        // taken is cleared so it acts once.
        if (started && stepCounter == 0) {
            if (GameConfig.inputFlags[6]) {
                GameConfig.inputFlags[6] = false;
                // Column 0 blocks a move left and column 9 blocks a move right.
                if (positions[0] % 10 != 0) {
                    positions[0]--;
                    checkCrash();
                }
            } else if (GameConfig.inputFlags[8]) {
                GameConfig.inputFlags[8] = false;
                if (positions[0] % 10 != 9) {
                    positions[0]++;
                    checkCrash();
                }
            } else if (GameConfig.inputFlags[4]) {
                GameConfig.inputFlags[4] = false;
                // Moves two rows and skips the solid even row between them; from row 9 the player
                // lands on row 7, above the rows that move.
                positions[0] -= 20;
                checkCrash();
                // stepCounter is tested again because checkCrash raises it when row 7 already
                // holds a landed block, and in that case nothing is placed.
                if (stepCounter == 0 && (positions[0] / 10) < 8) {
                    placedCount++;
                    placedCells[placedCount - 1] = positions[0];
                    Grid.setCell(positions[0], (byte) 1);
                    positions[0] = 190 + RandomUtil.nextBounded(10);
                    score += 100;
                    // At ten landings the count is set to 0 before buildBoard, so the next board
                    // starts without landed blocks; GameController reads levelComplete and clears
                    // it.
                    if (placedCount == 10) {
                        placedCount = 0;
                        levelComplete = true;
                        buildBoard();
                    }
                }
            } else if (GameConfig.inputFlags[10]) {
                GameConfig.inputFlags[10] = false;
                // Row 19 is the lowest row the player can reach.
                if ((positions[0] / 10) != 19) {
                    positions[0] += 20;
                    checkCrash();
                }
            }
        }
        // Always false, so GameController never sets nextMoveTime from this screen.
        return false;
    }

    // On a collision, draw the crash pattern around the player's cell
    private final void checkCrash() {
        // Example: a player at 195 gives row 19, clamped to 16, and column 5, so offset is 165 and
        // the patch covers rows 16-19, columns 5-8; the clamps keep offset + 33 at row 19, column
        // 9 at most.
        if (Grid.getCell(positions[0]) == 1) {
            int i, offset;
            offset = ((positions[0] / 10) > 16 ? 16 : (positions[0] / 10)) * 10
                    + ((positions[0] % 10) > 6 ? 6 : (positions[0] % 10));
            // Setting states[0] to 0 and raising stepCounter from 0 to 1 starts the crash sequence
            // that update finishes.
            states[0] = 0;
            for (i = 0; i < blockOffsets.length; i++) {
                Grid.setCell(offset + blockOffsets[i], (byte) 2);
            }
            // These eight cells are the rest of the 4x4 patch, so the patch ends with the cross
            // set to 2 and every other cell in it set to 0, including any block.
            Grid.setCell(offset + blockOffsets[0] + 1, (byte) 0);
            Grid.setCell(offset + blockOffsets[0] + 2, (byte) 0);
            Grid.setCell(offset + blockOffsets[0] + 10, (byte) 0);
            Grid.setCell(offset + blockOffsets[0] + 20, (byte) 0);
            Grid.setCell(offset + blockOffsets[0] + 13, (byte) 0);
            Grid.setCell(offset + blockOffsets[0] + 23, (byte) 0);
            Grid.setCell(offset + blockOffsets[0] + 31, (byte) 0);
            Grid.setCell(offset + blockOffsets[0] + 32, (byte) 0);
            stepCounter++;
        }
    }
}

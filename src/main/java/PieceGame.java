/*
 * Runs a falling-block game on a grid of 20 rows of 10 cells, each addressed in Grid as row * 10 +
 * column. start seeds the level and may pre-fill bottom rows. update spawns the previewed piece
 * and lowers the current piece one row per call until it lands, then writes its five cells into
 * the grid. While a piece falls, handleInput moves and rotates it; after it lands, handleInput
 * clears full rows a few cells per call and then calls update to spawn the next piece. writeState
 * and readState must handle the same fields in the same order.
 */
import java.io.IOException;

public final class PieceGame extends GameScreen {
	// Each rotation packs five 4-bit cell offsets within a four-wide box.
	private static final int[][] SHAPES = new int[][] { { 284317, 428462, 367838, 297388 }, { 288922, 354782, 284298, 355038 }, { 298206, 284300, 284334, 437470 }, { 297438, 354460, 285102, 432845 },
			{ 285150, 428460 }, { 354765, 297390 }, { 140974, 559531 }, { 88542, 284280, 75438, 493995 }, { 158430, 297387, 75165, 284283 }, { 362925 } };
	/**
	 * Time of the last sideways move, so held left or right keys move the piece at most once per
	 * 100 ms.
	 */
	private long lastMoveTime = 0L;
	/**
	 * Preview piece and rotation, drawn one piece ahead so they can be shown before they fall.
	 */
	private int nextPiece = 0;
	private int nextRotation = 0;
	/**
	 * -1 means no piece is in play: update then spawns one, and handleInput ignores input.
	 */
	private int currentPiece = -1;
	private int rotation = 0;
	/**
	 * Number of rotations the current shape has, used to wrap the rotation index.
	 */
	private int rotationCount = 1;
	/**
	 * Column and row of the top-left corner of the current piece's four-wide box; the row may be
	 * negative above the grid.
	 */
	private final int[] position = new int[2];
	/**
	 * Spawn position that each new piece copies; start sets it to column 2, row -5, so pieces
	 * appear above the visible grid.
	 */
	private final int[] dropOffset = new int[2];
	/**
	 * True once the piece has landed, which switches handleInput from moving the piece to clearing
	 * rows.
	 */
	private boolean pieceSettled = true;
	/**
	 * Grid index of the next cell to blank in a row being cleared, or -1 when no clear is under
	 * way.
	 */
	private int scanRow = -1;
	private short lineGoal = 0;

	public PieceGame() {
		super(5);
	}

	/**
	 * Order here must mirror readState exactly, since the stream has no field tags.
	 */
	protected final void writeState() throws IOException {
		super.writeState();
		DataIo.writeInt(nextPiece);
		DataIo.writeInt(currentPiece);
		DataIo.writeInt(rotation);
		DataIo.writeInt(nextRotation);
		DataIo.writeInt(rotationCount);
		DataIo.writeIntsFrom(position);
		DataIo.writeIntsFrom(dropOffset);
		DataIo.writeBoolean(pieceSettled);
		DataIo.writeInt(scanRow);
		DataIo.writeShort(lineGoal);
	}

	protected final void readState() throws IOException {
		super.readState();
		nextPiece = DataIo.readInt();
		currentPiece = DataIo.readInt();
		rotation = DataIo.readInt();
		nextRotation = DataIo.readInt();
		rotationCount = DataIo.readInt();
		DataIo.readIntsInto(position);
		DataIo.readIntsInto(dropOffset);
		pieceSettled = DataIo.readBoolean();
		scanRow = DataIo.readInt();
		lineGoal = DataIo.readShort();
	}

	/**
	 * Worked example for speed 4: fullRows is 1 and extraRow is 1, so the bottom row gets random
	 * blocks and the row above it gets a smaller random batch; lineGoal is 3000 + 3 * 800 = 5400.
	 */
	public final void start(int speed) {
		reset();
		dropOffset[0] = 2;
		dropOffset[1] = -5;
		currentPiece = -1;
		nextPiece = RandomUtil.nextBounded(10);
		rotationCount = SHAPES[nextPiece].length;
		nextRotation = RandomUtil.nextBounded(rotationCount);
		pieceSettled = false;
		started = true;
		// The value is compared against lines, which grows by 100 per cleared row: speed 1 needs
		// 30 rows, each higher speed 8 more.
		lineGoal = (short) (3000 + (speed - 1) * 800);
		int fullRows = (speed - 1) / 2;
		int extraRow = (speed - 1) % 2;

		// Higher levels start with randomly filled rows at the bottom.
		for (int row = 0; row < fullRows; ++row) {
			int blocks = RandomUtil.nextBounded(10);
			int placed = 0;
			int rowStart = 200 - (row + 1) * 10;

			// Retries random columns until the chosen number of empty cells has been filled;
			// occupied cells are skipped, not counted.
			while (placed < blocks) {
				int column = RandomUtil.nextBounded(10);
				if (Grid.getCell(rowStart + column) == 0) {
					Grid.setCell(rowStart + column, (byte) 1);
					++placed;
				}
			}
		}

		if (extraRow == 1) {
			int rowStart = 200 - (fullRows + 1) * 10;
			int blocks = RandomUtil.nextBounded(6);
			int placed = 0;

			while (placed < blocks) {
				int column = RandomUtil.nextBounded(10);
				if (Grid.getCell(rowStart + column) == 0) {
					Grid.setCell(rowStart + column, (byte) 1);
					++placed;
				}
			}
		}

	}

	/**
	 * Runs only after start or a fire press on a loaded game, and only while the base screen
	 * reports it is running.
	 */
	public final void update() {
		if (started && isRunning()) {
			if (currentPiece == -1) {
				currentPiece = nextPiece;
				nextPiece = RandomUtil.nextBounded(10);
				// The next piece was drawn earlier with a random rotation, stored in nextRotation,
				// which becomes the current rotation.
				rotation = nextRotation;
				rotationCount = SHAPES[currentPiece].length;
				nextRotation = RandomUtil.nextBounded(SHAPES[nextPiece].length);
				ArrayUtil.copyInts(position, dropOffset);
				updatePositions();
				// Rebuilds the preview from the next piece's five nibble offsets, each one
				// indexing a cell of a four-by-four box.
				ArrayUtil.fill(segments, false);

				for (int cell = 0; cell < 5; ++cell) {
					int offset = getShapeNibble(nextPiece, nextRotation, cell);
					segments[offset] = true;
				}

				ArrayUtil.fill(states, (byte) 1);
				pieceSettled = false;
				// The level goal is checked only when a new piece spawns, so a level ends after
				// the landing and clearing that reached it.
				if (lines >= lineGoal) {
					lines = 0;
					levelComplete = true;
				}
			}

			if (!pieceSettled) {
				// Falls one row if every cell fits there; otherwise the piece lands where it is.
				if (canPlace(currentPiece, rotation, position[0], position[1] + 1)) {
					position[1]++;
					updatePositions();
				} else {
					// A negative grid index means a cell still sits above the top row, so landing
					// there ends the game.
					for (int cell = 0; cell < 5; ++cell) {
						if (positions[cell] < 0) {
							gameOver = true;
						}
					}

					for (int cell = 0; cell < 5; ++cell) {
						Grid.setCell(positions[cell], (byte) 1);
						positions[cell] = -1;
					}

					// On game over pieceSettled stays false, so handleInput never starts a row
					// scan for that piece.
					if (!gameOver) {
						scanRow = -1;
						pieceSettled = true;
					}
				}
			}

		}
	}

	/**
	 * Always returns false. With a falling piece it applies moves; after landing, each call
	 * advances the row clear by one step.
	 */
	public final boolean handleInput() {
		// A loaded game waits for fire.
		if (!startOnFire() || currentPiece == -1) {
			return false;
		} else if (!pieceSettled) {
			int column = position[0];
			int row = position[1];
			int newRotation = rotation;
			// Sideways moves are throttled, but the soft-drop key below adds a row on every call.
			if (lastMoveTime + 100L < System.currentTimeMillis()) {
				if (GameConfig.keys[6]) {
					--column;
					lastMoveTime = System.currentTimeMillis();
				} else if (GameConfig.keys[8]) {
					++column;
					lastMoveTime = System.currentTimeMillis();
				}
			}

			if (GameConfig.keys[10]) {
				++row;
			}

			// Rotation, if pressed, discards this move: column and row are reset to the current
			// position and only the rotated fit is tried.
			boolean canMove = canPlace(currentPiece, newRotation, column, row);
			if (GameConfig.keys[7] || GameConfig.keys[4]) {
				GameConfig.keys[7] = false;
				GameConfig.keys[4] = false;
				// Wraps the index: with four rotations, 3 goes to 0; a shape with one rotation
				// stays at 0.
				newRotation = rotation == rotationCount - 1 ? 0 : rotation + 1;
				column = position[0];
				row = position[1];
				if (canPlace(currentPiece, newRotation, column, row)) {
					canMove = true;
				} else {
					// Try shifting away from the wall to make room for the rotation.
					if (column < 0) {
						// Up to two single-column shifts to the right, stopping at the first that
						// fits.
						for (int attempt = 0; attempt < 2; ++attempt) {
							canMove = canPlace(currentPiece, newRotation, ++column, row);
							if (canMove) {
								break;
							}
						}
					} else if (column >= 8) {
						for (int attempt = 0; attempt < 2; ++attempt) {
							canMove = canPlace(currentPiece, newRotation, --column, row);
							if (canMove) {
								break;
							}
						}
					}

					if (canMove) {
						// After a wall shift, these pieces in the listed rotations are moved one
						// more column left when they end up at column 7.
						if ((currentPiece == 7 || currentPiece == 8) && (rotation == 0 || rotation == 2) && column == 7) {
							--column;
						}

						if (currentPiece == 6 && rotation == 0 && column == 7) {
							--column;
						}
					}
				}
			}

			if (canMove) {
				position[0] = column;
				position[1] = row;
				rotation = newRotation;
				updatePositions();
			}

			return false;
		} else {
			// No clear is under way, so search bottom to top for the first full row.
			if (scanRow == -1) {
				boolean rowFull = false;

				for (int row = 19; row >= 0; --row) {
					int rowStart = row * 10;
					int rowEnd = rowStart + 10 - 1;
					rowFull = true;

					// The loop body is empty; the &= makes the condition fail at the first empty
					// cell, leaving rowFull false.
					for (int cell = rowEnd; cell >= rowStart && (rowFull &= Grid.getCell(cell) == 1); --cell) {
					}

					if (rowFull) {
						// Blanks the two rightmost cells at once; for row 19 it blanks cells 199
						// and 198 and leaves scanRow at 197.
						scanRow = rowEnd;
						Grid.setCell(scanRow, (byte) 0);
						--scanRow;
						Grid.setCell(scanRow, (byte) 0);
						--scanRow;
						break;
					}
				}

				// No full rows remain, so the next piece is spawned straight away.
				if (!rowFull) {
					currentPiece = -1;
					update();
				}
			} else {
				int column;
				// For row 19, calls blank 197/196, 195/194, 193/192 and 191/190; scanRow then
				// reaches 189, whose column is 9, so the next call shifts the rows down.
				if ((column = scanRow % 10) != 9) {
					Grid.setCell(scanRow, (byte) 0);
					--scanRow;
					Grid.setCell(scanRow, (byte) 0);
					--scanRow;
				} else if (column == 9) {
					// The row is cleared; move everything above it down one row.
					for (int cell = scanRow; cell >= 0; --cell) {
						if (Grid.getCell(cell) == 1) {
							Grid.setCell(cell, (byte) 0);
							Grid.setCell(cell + 10, (byte) 1);
						}
					}

					score += 100;
					lines += 100;
					// Resetting scanRow makes the next call search again, so stacked full rows are
					// cleared one after another.
					scanRow = -1;
				}
			}

			return false;
		}
	}

	/**
	 * Cell k's offset is held in bits 4k to 4k+3; offset / 4 is its row and offset % 4 its column
	 * within the box, so nibble 6 means row 1, column 2.
	 */
	private static int getShapeNibble(int shape, int shapeRotation, int cell) {
		return SHAPES[shape][shapeRotation] >> (cell << 2) & 15;
	}

	private final void updatePositions() {
		for (int cell = 0; cell < 5; ++cell) {
			int offset = getShapeNibble(currentPiece, rotation, cell);
			// Example: position (2, -5) with offset 6 gives -50 + 2 + 10 + 2 = -36, a cell above
			// the grid.
			int index = position[1] * 10 + position[0] + offset / 4 * 10 + offset % 4;
			positions[cell] = index;
		}
	}

	/**
	 * Rejects any column outside 0 to 9 and any overlap with a filled cell; rows above the grid
	 * are not checked for overlap, so spawning pieces fit.
	 */
	private final boolean canPlace(int shape, int shapeRotation, int column, int row) {
		boolean fits = true;

		for (int cell = 0; cell < 5; ++cell) {
			int offset = getShapeNibble(shape, shapeRotation, cell);
			int cellRow = row + offset / 4;
			int cellColumn;
			if ((cellColumn = column + offset % 4) < 0 || cellColumn > 9) {
				fits = false;
				break;
			}

			if (cellRow >= 0 && Grid.getCell(cellColumn, cellRow) == 1) {
				fits = false;
				break;
			}
		}

		return fits;
	}

	protected final void buildBoard() {
	}
}

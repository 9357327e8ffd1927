/*
 * Keeps the one active GameScreen and the session settings in static fields and drives them
 * through a small state machine. In state 0 it updates the screen on a frameDelay timer and passes
 * input to it, and in state 1 it leaves the screen alone. State 3 waits for a Board animation and
 * then restarts the screen, and state 2 waits for the next animation before returning to 0.
 * changeStage builds a screen for a stage number with createScreen, restarts it and loads that
 * stage's timing, while update also turns a touch into the input flags that the screens'
 * handleInput methods read. save and load handle the same fields in the same order in one record,
 * and include the screen's state and the grid only in states 0 and 1.
 */
import java.io.IOException;

public final class GameController {

    /**
     * draw and changeStage check it for null before use.
     */
    public static GameScreen currentScreen;
    /**
     * update keeps it between 1 and 15, and it is passed to each screen's start.
     */
    public static int speed = 1;
    /**
     * Runs 1 to 15; level - 1 indexes GameData.levelDelays.
     */
    public static int level = 1;
    public static int bestScore = 0;
    /**
     * 0 runs the screen, 1 holds it, and 2 and 3 wait on Board.animating; the starting value is 2.
     */
    public static int state = 2;
    /**
     * Milliseconds between screen updates; moveDelay is set to a third of it.
     */
    public static int frameDelay = 800;
    public static int moveDelay = 0;
    /**
     * Absolute System.currentTimeMillis deadlines saved as they are, so after load any deadline
     * that has already passed fires on the first update.
     */
    private static long nextUpdateTime = 0L;
    private static long nextMoveTime = 0L;
    /**
     * -1 before the first changeStage, so that call always builds a screen.
     */
    public static byte stage = -1;
    /**
     * One best score per stage number 0 to 11, matching the cases in createScreen.
     */
    public static final int[] bestScores = new int[12];

    public static final void initialize() {
        Grid.init();
        Board.initLayout();
    }

    private static final void createScreen(byte screenType) {
        // A number outside 0 to 11 leaves currentScreen as it was.
        switch (screenType) {
            case 0:
                currentScreen = new TitleScreen();
                break;
            case 1:
                currentScreen = new PuzzleGame2();
                break;
            case 2:
                currentScreen = new MenuScreen();
                break;
            case 3:
                currentScreen = new OptionsScreen();
                break;
            case 4:
                currentScreen = new HelpScreen();
                break;
            case 5:
                currentScreen = new BonusScreen();
                break;
            case 6:
                currentScreen = new ResultScreen();
                break;
            case 7:
                currentScreen = new PauseScreen();
                break;
            case 8:
                currentScreen = new CreditsScreen();
                break;
            case 9:
                currentScreen = new BlockLevel();
                break;
            case 10:
                currentScreen = new PuzzleGame();
                break;
            case 11:
                currentScreen = new PieceGame();
                break;
        }
    }

    public static final void load() throws IOException {
        // Reads in the same field order that save writes; a change to either method must be made
        // in the other.
        DataIo.openBytes(DataIo.loadRecord("retro.games.sample.studio.game"));
        speed = DataIo.readInt();
        level = DataIo.readInt();
        bestScore = DataIo.readInt();
        state = DataIo.readInt();
        nextUpdateTime = DataIo.readLong();
        nextMoveTime = DataIo.readLong();
        stage = DataIo.readByte();
        // Screen and grid data are in the record only for states 0 and 1, so only then is the
        // screen rebuilt from the saved stage, with its own state read before the grid.
        if (state == 0 || state == 1) {
            createScreen(stage);
            currentScreen.readState();
            Grid.load();
        }
    }

    public static final void save() throws IOException {
        DataIo.openByteWriter();
        DataIo.writeInt(speed);
        DataIo.writeInt(level);
        DataIo.writeInt(bestScore);
        DataIo.writeInt(state);
        DataIo.writeLong(nextUpdateTime);
        DataIo.writeLong(nextMoveTime);
        DataIo.writeByte(stage);
        // Same order that load reads: screen state first, then the grid, and only for states 0 and
        // 1.
        if (state == 0 || state == 1) {
            currentScreen.writeState();
            Grid.save();
        }
        // The whole record is built in memory and stored in one call; closeWriter runs only after
        // toByteArray has taken the bytes.
        DataIo.saveRecord("retro.games.sample.studio.game", DataIo.toByteArray());
        DataIo.closeWriter();
    }

    public static final void changeStage(byte newStage) {
        // Picking the current stage again keeps the existing screen and only restarts it.
        if (newStage != GameController.stage) {
            // The old screen is dropped before the new one is made, so for an unknown stage number
            // currentScreen stays null and the restart below is skipped.
            currentScreen = null;
            createScreen(newStage);
            GameController.stage = newStage;
            System.gc();
        }
        if (currentScreen != null) {
            Board.clearMarks();
            Grid.clear();
            Board.setSlot(4, (byte) 0);
            // bestScore shows the stored best for the new stage.
            bestScore = bestScores[newStage];
            currentScreen.start(speed);
            state = 0;
            // Example: a levelDelays entry of 600 gives a frameDelay of 600 ms and a moveDelay of
            // 200 ms.
            moveDelay = (frameDelay = GameData.levelDelays[newStage][level - 1]) / 3;
        }
    }

    public static final void update() {
        int[] itemPos;
        switch (state) {
            case 0:
                if (nextUpdateTime < System.currentTimeMillis()) {
                    currentScreen.update();
                    // The next deadline is measured from after update returns, so a slow update
                    // lengthens the interval and no missed ticks are made up.
                    nextUpdateTime = System.currentTimeMillis() + frameDelay;
                }
                // Each call handles at most one of game over, level complete or input, so input
                // waits while either flag is set.
                if (currentScreen.gameOver) {
                    GameConfig.applyChoice(9, 800);
                    // State 3 waits for the animation started here and then restarts the screen.
                    state = 3;
                    Board.startMove(true);
                } else if (currentScreen.levelComplete) {
                    level++;
                    // After 15 levels the speed goes up and play restarts via state 3; the speed
                    // never goes above 15.
                    if (level > 15) {
                        level = 1;
                        speed++;
                        if (speed > 15) {
                            speed = 15;
                        }
                        state = 3;
                        Board.startMove(true);
                    }
                    // The delay follows the new level; after the wrap past 15 it is the entry for
                    // level 1.
                    moveDelay = (frameDelay = GameData.levelDelays[stage][level - 1]) / 3;
                    // Cleared here so the next call does not count the same completion again.
                    currentScreen.levelComplete = false;
                } else if (nextMoveTime < System.currentTimeMillis() && currentScreen.handleInput()) {
                    nextMoveTime = System.currentTimeMillis() + moveDelay;
                }
                // Best scores are updated on every running tick, not only when the game ends.
                if (currentScreen.score > bestScores[stage]) {
                    bestScores[stage] = currentScreen.score;
                    bestScore = currentScreen.score;
                }
                break;
            case 2:
                // Waits out the animation that state 3 started, then play resumes.
                if (!Board.animating) {
                    state = 0;
                }
                break;
            case 3:
                // When the animation from game over or the speed-up ends, the grid is cleared, the
                // screen restarts at the current speed, the reverse animation starts, and state 2
                // waits for it.
                if (!Board.animating) {
                    Grid.clear();
                    currentScreen.start(speed);
                    Board.startMove(false);
                    state = 2;
                }
                break;
        }
        // Translate a touch position into the matching key flag
        if (GameConfig.touchCoords[0] != -1) {
            itemPos = new int[]{
                GameConfig.touchCoords[0], GameConfig.touchCoords[1]
            };
            // Touches in the bottom strip act as the two soft keys, split left and right at
            // GameStats.centerX.
            if (itemPos[1] > GameStats.screenHeight - TextRenderer.getLineSpacing()) {
                if (itemPos[0] < GameStats.centerX) {
                    GameConfig.inputFlags[0] = true;
                } else {
                    GameConfig.inputFlags[1] = true;
                }
            } else if (!currentScreen.started) {
                GameConfig.inputFlags[7] = true;
            } else {
                // In BlockLevel, flag 6 moves left, 8 moves right, 4 moves up and 10 moves down;
                // each stage maps touches onto these flags.
                switch (stage) {
                    case 0:
                        int i;
                        int minX = GameStats.screenWidth;
                        int maxX = 0;
                        int maxY = 0;
                        // A touch inside the area reported by Board.containsPoint counts as flag
                        // 7.
                        if (Board.containsPoint(itemPos)) {
                            GameConfig.inputFlags[7] = true;
                        } else {
                            // The box is built from every position the screen tracks.
                            for (i = 0; i < currentScreen.positions.length; i++) {
                                int[] pos;
                                if ((pos = Board.cellCoords(currentScreen.positions[i]))[0] < minX) {
                                    minX = pos[0];
                                }
                                if (pos[0] + Board.cellWidth > maxX) {
                                    maxX = pos[0] + Board.cellWidth;
                                }
                                if (pos[1] + Board.cellHeight > maxY) {
                                    maxY = pos[1] + Board.cellHeight;
                                }
                            }
                            // The box has no top edge, so a touch above it within its columns
                            // falls through to flag 7; a touch right of Board.hudX never gives
                            // flag 8 and becomes 10 or 7 depending on its height.
                            if (itemPos[0] < minX) {
                                GameConfig.inputFlags[6] = true;
                            } else if (itemPos[0] > maxX && itemPos[0] <= Board.hudX) {
                                GameConfig.inputFlags[8] = true;
                            } else if (itemPos[1] > maxY) {
                                GameConfig.inputFlags[10] = true;
                            } else {
                                GameConfig.inputFlags[7] = true;
                            }
                        }
                        break;
                    case 1:
                        PuzzleGame2 game = (PuzzleGame2) currentScreen;
                        int[] piecePos = Board.cellCoords(currentScreen.positions[0]);
                        // Each direction value accepts three of the four moves: 0 leaves out
                        // right, 1 leaves out left, 2 leaves out down and 3 leaves out up; a touch
                        // that fits none of the three sets nothing.
                        switch (game.direction) {
                            case 0:
                                if (itemPos[1] < piecePos[1]) {
                                    GameConfig.inputFlags[4] = true;
                                } else if (itemPos[1] > piecePos[1] + Board.cellHeight) {
                                    GameConfig.inputFlags[10] = true;
                                } else if (itemPos[0] < piecePos[0]) {
                                    GameConfig.inputFlags[6] = true;
                                }
                                break;
                            case 1:
                                if (itemPos[1] < piecePos[1]) {
                                    GameConfig.inputFlags[4] = true;
                                } else if (itemPos[1] > piecePos[1] + Board.cellHeight) {
                                    GameConfig.inputFlags[10] = true;
                                } else if (itemPos[0] > piecePos[0] + Board.cellWidth) {
                                    GameConfig.inputFlags[8] = true;
                                }
                                break;
                            case 2:
                                if (itemPos[0] < piecePos[0]) {
                                    GameConfig.inputFlags[6] = true;
                                } else if (itemPos[0] > piecePos[0] + Board.cellWidth) {
                                    GameConfig.inputFlags[8] = true;
                                } else if (itemPos[1] < piecePos[1]) {
                                    GameConfig.inputFlags[4] = true;
                                }
                                break;
                            case 3:
                                if (itemPos[0] < piecePos[0]) {
                                    GameConfig.inputFlags[6] = true;
                                } else if (itemPos[0] > piecePos[0] + Board.cellWidth) {
                                    GameConfig.inputFlags[8] = true;
                                } else if (itemPos[1] > piecePos[1] + Board.cellHeight) {
                                    GameConfig.inputFlags[10] = true;
                                }
                                break;
                        }
                        break;
                    case 2:
                        // Splits the play area at half of Board.hudX: with hudX 240, x 100 sets
                        // flag 6, x 200 sets flag 8 and x 300 sets nothing.
                        if (itemPos[0] < Board.hudX / 2) {
                            GameConfig.inputFlags[6] = true;
                        } else if (itemPos[0] <= Board.hudX) {
                            GameConfig.inputFlags[8] = true;
                        }
                        break;
                    case 3:
                        if (itemPos[0] < Board.hudX / 2) {
                            GameConfig.inputFlags[6] = true;
                        } else if (itemPos[0] <= Board.hudX) {
                            GameConfig.inputFlags[8] = true;
                        }
                        break;
                    case 4:
                        if (itemPos[0] < Board.hudX / 2) {
                            GameConfig.inputFlags[6] = true;
                        } else if (itemPos[0] <= Board.hudX) {
                            GameConfig.inputFlags[8] = true;
                        }
                        break;
                    case 5:
                        // A touch above the top of cell 160's rectangle counts as flag 7; below it
                        // the same left and right split as the other stages applies.
                        if (itemPos[1] < Board.cellCoords(160)[1]) {
                            GameConfig.inputFlags[7] = true;
                        } else if (itemPos[0] < Board.hudX / 2) {
                            GameConfig.inputFlags[6] = true;
                        } else if (itemPos[0] <= Board.hudX) {
                            GameConfig.inputFlags[8] = true;
                        }
                        break;
                    case 6:
                        // Same box test as stage 0; the variables are assigned again because their
                        // declarations in case 0 are in scope here but not initialized on this
                        // path.
                        minX = GameStats.screenWidth;
                        maxX = 0;
                        maxY = 0;
                        if (Board.containsPoint(itemPos)) {
                            GameConfig.inputFlags[7] = true;
                        } else {
                            for (i = 0; i < currentScreen.positions.length; i++) {
                                int[] pos;
                                if ((pos = Board.cellCoords(currentScreen.positions[i]))[0] < minX) {
                                    minX = pos[0];
                                }
                                if (pos[0] + Board.cellWidth > maxX) {
                                    maxX = pos[0] + Board.cellWidth;
                                }
                                if (pos[1] + Board.cellHeight > maxY) {
                                    maxY = pos[1] + Board.cellHeight;
                                }
                            }
                            if (itemPos[0] < minX) {
                                GameConfig.inputFlags[6] = true;
                            } else if (itemPos[0] > maxX && itemPos[0] <= Board.hudX) {
                                GameConfig.inputFlags[8] = true;
                            } else if (itemPos[1] > maxY) {
                                GameConfig.inputFlags[10] = true;
                            } else {
                                GameConfig.inputFlags[7] = true;
                            }
                        }
                        break;
                    case 7:
                        if (itemPos[0] < Board.hudX / 2) {
                            GameConfig.inputFlags[6] = true;
                        } else if (itemPos[0] <= Board.hudX) {
                            GameConfig.inputFlags[8] = true;
                        }
                        break;
                    case 8:
                        if (itemPos[0] < Board.hudX / 2) {
                            GameConfig.inputFlags[6] = true;
                        } else if (itemPos[0] <= Board.hudX) {
                            GameConfig.inputFlags[8] = true;
                        }
                        break;
                    case 9:
                        // Judged against the player's cell, horizontal first; a touch inside the
                        // cell sets nothing.
                        if (itemPos[0] < Board.cellCoords(currentScreen.positions[0])[0]) {
                            GameConfig.inputFlags[6] = true;
                        } else if (itemPos[0] > Board.cellCoords(currentScreen.positions[0])[0] + Board.cellWidth) {
                            GameConfig.inputFlags[8] = true;
                        } else if (itemPos[1] < Board.cellCoords(currentScreen.positions[0])[1]) {
                            GameConfig.inputFlags[4] = true;
                        } else if (itemPos[1] > Board.cellCoords(currentScreen.positions[0])[1] + Board.cellHeight) {
                            GameConfig.inputFlags[10] = true;
                        }
                        break;
                }
            }
            GameConfig.refreshInput();
        }
        // The soft keys are handled after the touch translation, so a touch in the bottom strip
        // acts in the same call.
        if (GameConfig.inputFlags[0]) {
            GameConfig.inputFlags[0] = false;
            GameConfig.applyChoice(10, -1);
        } else if (GameConfig.inputFlags[1]) {
            GameConfig.inputFlags[1] = false;
            // Flag 1 switches between states 0 and 1, and Board slot 4 follows; in states 2 and 3
            // the flag is cleared with no effect.
            if (state == 0) {
                state = 1;
                Board.setSlot(4, (byte) 1);
            } else if (state == 1) {
                state = 0;
                Board.setSlot(4, (byte) 0);
            }
        }
    }

    public static final void draw() {
        if (currentScreen != null) {
            Board.render(currentScreen);
        }
    }
}

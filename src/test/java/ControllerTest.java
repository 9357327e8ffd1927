/*
 * Tests GameController around the stages: saving and loading a game, the soft keys and touch
 * input, the game-over curtain, and the level and speed steps. Each test starts a stage through
 * Emulator.play, which sets level 1 and speed 1 and marks the screen started. It then drives
 * GameController.update, or calls handleInput and update on the screen directly, and checks the
 * shared static state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ControllerTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emulator.start();
    }

    @Test
    public void aGameSavedWithSaveComesBackWithLoad() throws Exception {
        // Two passes with left held move the tank's anchor; the check after loading expects it at
        // 72.
        GameScreen tanks = Emulator.play(10);
        GameConfig.keys[6] = true;
        tanks.handleInput();
        tanks.handleInput();
        GameConfig.keys[6] = false;
        tanks.score = 150;
        Grid.setCell(3, (byte) 1);
        GameController.save();
        // Switching to another stage first means load must bring back the saved stage's own screen
        // rather than reuse the current one.
        Emulator.play(1);
        GameController.load();
        GameScreen loaded = GameController.currentScreen;
        assertTrue(loaded instanceof PuzzleGame);
        assertEquals(150, loaded.score);
        assertEquals(1, Grid.getCell(3));
        // The tank's own anchor came back too: one step right from 72 is 73.
        loaded.started = true;
        GameConfig.keys[8] = true;
        loaded.handleInput();
        GameConfig.keys[8] = false;
        assertEquals(73, loaded.positions[0]);
        // Its tanks move and fire again.
        loaded.update();
        loaded.update();
    }

    @Test
    public void aLoadedGameOfEachStageWaitsForFireAndThenPlaysOn() throws Exception {
        // All twelve stage numbers, 0 to 11.
        int[] stages = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
        for (int i = 0; i < stages.length; i++) {
            GameScreen screen = Emulator.play(stages[i]);
            screen.update();
            screen.handleInput();
            screen.score = 70;
            GameController.save();
            // Stage 1 switches to 9 and every other stage to 1, so the current stage always
            // differs from the saved one before load.
            Emulator.play(stages[i] == 1 ? 9 : 1);
            GameController.load();
            GameScreen loaded = GameController.currentScreen;
            assertEquals(70, loaded.score);
            assertFalse(loaded.started);
            // One fire press is what starts the loaded game.
            GamesTest.press(loaded, 7);
            assertTrue("stage " + stages[i], loaded.started);
            // An update and an input pass after starting show that the restored state plays on
            // without throwing.
            loaded.update();
            loaded.handleInput();
        }
    }

    @Test
    public void aLoadedWormStartsAgainAtItsOwnLength() throws Exception {
        Emulator.play(1);
        GameController.save();
        GameController.load();
        PuzzleGame2 worm = (PuzzleGame2) GameController.currentScreen;
        // With the head at 100, row 10 column 0, and direction 0, the next update runs into the
        // wall, as in the wall-hit test of GamesTest.
        worm.started = true;
        worm.positions[0] = 100;
        worm.direction = 0;
        worm.update();
        // At speed 1 the worm is four cells long after the lost try.
        assertEquals(4, GamesTest.solid(worm.states));
    }

    @Test
    public void theCrossingKeepsItsLandingsThroughSaveAndLoad() throws Exception {
        GameScreen crossing = Emulator.play(9);
        crossing.positions[0] = 91;
        // From 91 the jump lands on 71, two rows up, for 100. The second jump from 95 lands on 75,
        // so the score reaches 200 only if the first landing's score came through save and load.
        GamesTest.press(crossing, 4);
        GameController.save();
        Emulator.play(1);
        GameController.load();
        crossing = GameController.currentScreen;
        crossing.started = true;
        crossing.positions[0] = 95;
        GamesTest.press(crossing, 4);
        assertEquals(200, crossing.score);
        // A lost try rebuilds the board with both landings.
        crossing.advance();
        assertEquals(1, Grid.getCell(71));
        assertEquals(1, Grid.getCell(75));
    }

    @Test
    public void theRightSoftKeyPausesAndResumesAndTheBottomStripIsASoftKey() {
        Emulator.play(9);
        // The right soft key flag pauses, state 1. The touch near the bottom centre then acts as
        // that soft key and resumes. A handled touch has its x reset to -1.
        GameConfig.inputFlags[1] = true;
        GameController.update();
        assertEquals(1, GameController.state);
        GameConfig.touchCoords[0] = GameStats.centerX + 10;
        GameConfig.touchCoords[1] = GameStats.screenHeight - 2;
        GameController.update();
        assertEquals(0, GameController.state);
        assertEquals(-1, GameConfig.touchCoords[0]);
    }

    @Test
    public void aTouchOnAnyCellOfTheGunFiresAndBesideItSteers() {
        GameScreen wall = Emulator.play(6);
        // Over the base's right cell, the fourth position
        int[] cell = Board.cellCoords(wall.positions[3]);
        // Two pixels inside the cell keeps the touch clear of its edges.
        GameConfig.touchCoords[0] = cell[0] + 2;
        GameConfig.touchCoords[1] = cell[1] + 2;
        GameController.update();
        assertTrue(GameConfig.inputFlags[7]);
        assertFalse(GameConfig.inputFlags[8]);
        // Flags are cleared by hand so they do not leak into later tests.
        GameConfig.inputFlags[7] = false;
        // One cell width plus four pixels to the right lands just beside the gun.
        GameConfig.touchCoords[0] = cell[0] + Board.cellWidth + 4;
        GameConfig.touchCoords[1] = cell[1] + 2;
        GameController.update();
        assertTrue(GameConfig.inputFlags[8]);
        GameConfig.inputFlags[8] = false;
    }

    private static void sweep() {
        // At most 100 frames, so a curtain that never stops animating cannot hang the test.
        for (int i = 0; i < 100 && Board.animating; i++) {
            Board.render(GameController.currentScreen);
        }
    }

    @Test
    public void gameOverSweepsTheCurtainAndStartsTheSameStageAfreshWithItsBestScore() {
        // Rendering needs a Graphics, and a 176 x 220 image gives it one.
        GraphicsUtil.setGraphics(Image.createImage(176, 220).getGraphics());
        GameScreen crossing = Emulator.play(9);
        crossing.score = 5000;
        crossing.gameOver = true;
        // A game over goes to state 3 with the curtain animating. After the sweep, state 2
        // restarts the same screen object with score 0, waiting for fire. A second sweep ends in
        // state 0 with 5000 kept as the best score.
        GameController.update();
        assertEquals(3, GameController.state);
        assertTrue(Board.animating);
        sweep();
        GameController.update();
        assertEquals(2, GameController.state);
        assertSame(crossing, GameController.currentScreen);
        assertEquals(0, crossing.score);
        assertFalse(crossing.started);
        sweep();
        GameController.update();
        assertEquals(0, GameController.state);
        assertEquals(5000, GameController.bestScore);
    }

    @Test
    public void aLevelDoneRaisesTheLevelAndShortensTheDelayAndLevel15RaisesTheSpeed() {
        GameScreen worm = Emulator.play(1);
        worm.levelComplete = true;
        GameController.update();
        assertEquals(2, GameController.level);
        // At speed 1, level 2 takes its delay from levelDelays[1][1], which is shorter than level
        // 1's levelDelays[1][0].
        assertEquals(GameData.levelDelays[1][1], GameController.frameDelay);
        assertTrue(GameController.frameDelay < GameData.levelDelays[1][0]);
        // Completing level 15 wraps to level 1, raises the speed to 2 and starts the curtain,
        // state 3.
        GameController.level = 15;
        worm.levelComplete = true;
        GameController.update();
        assertEquals(1, GameController.level);
        assertEquals(2, GameController.speed);
        assertEquals(3, GameController.state);
    }
}

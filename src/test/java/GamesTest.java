import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GamesTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emulator.start();
    }

    private static int solid(byte[] states) {
        int n = 0;
        for (int i = 0; i < states.length; i++) {
            n += states[i] == 1 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theWormGrowsByOneAndScores20WhenItEats() {
        PuzzleGame2 worm = (PuzzleGame2) Emulator.play(1);
        int food = 0;
        while (Grid.getCell(food) != 2) {
            food++;
        }
        // The head stands beside the food, heading for it.
        worm.positions[0] = food % 10 < 9 ? food + 1 : food - 1;
        worm.direction = food % 10 < 9 ? 0 : 1;
        int body = solid(worm.states);
        worm.update();
        assertEquals(food, worm.positions[0]);
        assertEquals(20, worm.score);
        assertEquals(body + 1, solid(worm.states));
    }

    @Test
    public void aWallHitSpendsATryAndTheWormStartsAgainOnTheBottomRow() {
        PuzzleGame2 worm = (PuzzleGame2) Emulator.play(1);
        worm.positions[0] = 100;
        worm.direction = 0;
        worm.update();
        assertEquals(2, Emulator.count(worm.segments));
        assertFalse(worm.started);
        assertEquals(19, worm.positions[0] / 10);
    }

    @Test
    public void theTankGameRebuildsItsBoardAfterALostTry() {
        PuzzleGame tanks = (PuzzleGame) Emulator.play(10);
        GameConfig.keys[6] = true;
        tanks.handleInput();
        GameConfig.keys[6] = false;
        assertEquals(74, tanks.positions[0]);
        Grid.setCell(5, (byte) 1);
        tanks.advance();
        assertEquals(0, Grid.getCell(5));
        // Back at anchor 74 facing up, whose first cell is 75.
        assertEquals(75, tanks.positions[0]);
        assertFalse(tanks.started);
        assertEquals(2, Emulator.count(tanks.segments));
    }

    // One press of a key, as a loop pass with the key down
    static void press(GameScreen screen, int flag) {
        GameConfig.keys[flag] = true;
        screen.handleInput();
        GameConfig.keys[flag] = false;
    }

    @Test
    public void aLandingInTheCrossingScores100AndTenLandingsCompleteTheLevel() {
        GameScreen crossing = Emulator.play(9);
        for (int i = 0; i < 10; i++) {
            // From row 9 one jump lands on row 7.
            crossing.positions[0] = 90 + i;
            press(crossing, 4);
            assertEquals(100 * (i + 1), crossing.score);
        }
        assertTrue(crossing.levelComplete);
        GameController.update();
        assertEquals(2, GameController.level);
    }

    @Test
    public void aFullRowOfTheFiveCellGameClearsAndScores100() {
        GameScreen pieces = Emulator.play(11);
        for (int i = 190; i < 200; i++) {
            Grid.setCell(i, (byte) 1);
        }
        pieces.update();
        GameConfig.keys[10] = true;
        for (int i = 0; i < 40; i++) {
            pieces.update();
            pieces.handleInput();
        }
        GameConfig.keys[10] = false;
        assertEquals(100, pieces.score);
        // What stood on the full row has moved down into it.
        int bottom = 0;
        for (int i = 190; i < 200; i++) {
            bottom += Grid.getCell(i);
        }
        assertTrue(bottom > 0 && bottom < 10);
    }

    @Test
    public void aShotSinksATankFor50() {
        GameScreen tanks = Emulator.play(10);
        // To anchor 30, below the corner where the first tank appears
        for (int i = 0; i < 4; i++) {
            press(tanks, 6);
            press(tanks, 4);
        }
        assertEquals(31, tanks.positions[0]);
        tanks.update();
        press(tanks, 7);
        tanks.handleInput();
        assertEquals(50, tanks.score);
    }
}

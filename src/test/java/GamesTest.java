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
}

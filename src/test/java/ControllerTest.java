import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ControllerTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emulator.start();
    }

    @Test
    public void aGameSavedWithSaveComesBackWithLoad() throws Exception {
        GameScreen tanks = Emulator.play(10);
        GameConfig.keys[6] = true;
        tanks.handleInput();
        tanks.handleInput();
        GameConfig.keys[6] = false;
        tanks.score = 150;
        Grid.setCell(3, (byte) 1);
        GameController.save();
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
    }
}

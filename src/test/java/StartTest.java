import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void theStartReachesTheMainMenuAndTheKeysMoveTheHighlight() throws Exception {
        Emulator.start();
        // Continue is locked while no game is saved, so New game (entry 1) is highlighted.
        assertEquals(1, Emulator.firstEntry);
        DataIo.saveRecord("retro.games.sample.studio.game", null);
        MenuForm.open(0);
        // Index 10 moves the highlight to the next entry and index 4 back to the one before, as
        // the asserts expect.
        GameConfig.keys[10] = true;
        MenuForm.update();
        assertEquals(2, MenuForm.selectedItem);
        GameConfig.keys[4] = true;
        MenuForm.update();
        assertEquals(1, MenuForm.selectedItem);
    }
}

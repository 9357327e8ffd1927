import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emulator.start();
    }

    @Before
    public void noSavedGame() {
        DataIo.saveRecord("retro.games.sample.studio.game", null);
        GameMidlet.inGame = false;
        GameController.world = 1;
    }

    // One pass of the menu with a key flag set, as the MIDlet's loop makes it.
    private static void press(int flag) {
        GameConfig.keys[flag] = true;
        MenuForm.update();
    }

    private static int field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    @Test
    public void speedThreeThenNewGameStartsTheChosenStageAtSpeedThree() {
        MenuForm.open(0);
        press(10);
        press(7);
        // Options, on its Speed entry
        press(10);
        press(8);
        press(8);
        assertEquals(3, GameController.world);
        press(1);
        press(4);
        press(7);
        // The game list, on the worm
        press(10);
        press(7);
        assertTrue(GameMidlet.inGame);
        assertEquals(1, GameController.stage);
        assertEquals(3, GameController.world);
        // At speed 3 the worm starts two cells longer: six cells.
        int solid = 0;
        for (int i = 0; i < GameController.currentScreen.states.length; i++) {
            solid += GameController.currentScreen.states[i];
        }
        assertEquals(6, solid);
    }

    @Test
    public void soundOffStopsTheTuneAndSoundOnPlaysIt() throws Exception {
        GameConfig.applyChoice(7, -1);
        assertEquals(0, field(SoundPlayer.class, "currentTrack"));
        MenuForm.open(1);
        press(7);
        assertFalse(GameConfig.soundOn);
        assertEquals(-1, field(SoundPlayer.class, "currentTrack"));
        press(7);
        assertEquals(0, field(SoundPlayer.class, "currentTrack"));
    }

    @Test
    public void languageSwitchesThePageAndTheVersionStaysInTheAboutText() {
        MenuForm.open(1);
        for (int i = 0; i < 4; i++) {
            press(10);
        }
        press(8);
        assertEquals(1, TextRenderer.getPageIndex());
        byte[] about = TextRenderer.getLineData(21);
        press(8);
        assertEquals(0, TextRenderer.getPageIndex());
        // No -3 placeholder is left: the version was put in its place.
        for (int i = 0; i < about.length; i++) {
            assertTrue(about[i] != -3);
        }
    }

    @Test
    public void continueStaysLockedUntilAGameWasLeftAndThenRestoresIt() {
        MenuForm.open(0);
        assertEquals(1, MenuForm.selectedItem);
        GameConfig.applyChoice(29, -1);
        GameController.currentScreen.score = 300;
        // The left soft key in the game
        GameConfig.inputFlags[0] = true;
        GameController.update();
        assertFalse(GameMidlet.inGame);
        Emulator.play(1);
        MenuForm.open(0);
        assertEquals(0, MenuForm.selectedItem);
        press(7);
        assertTrue(GameMidlet.inGame);
        assertEquals(9, GameController.stage);
        assertEquals(300, GameController.currentScreen.score);
    }

    @Test
    public void coloursRedrawTheBoardBackground() throws Exception {
        Field buffer = Board.class.getDeclaredField("buffer");
        buffer.setAccessible(true);
        int[] pixel = new int[1];
        MenuForm.open(1);
        for (int i = 0; i < 3; i++) {
            press(10);
        }
        press(8);
        assertEquals(1, GameConfig.colorScheme);
        ((javax.microedition.lcdui.Image) buffer.get(null)).getRGB(pixel, 0, 1, 175, 219, 1, 1);
        // Blue at the bottom of the blue scheme
        assertTrue((pixel[0] & 0xFF) > (pixel[0] >> 16 & 0xFF));
        press(8);
        press(8);
        assertEquals(0, GameConfig.colorScheme);
        ((javax.microedition.lcdui.Image) buffer.get(null)).getRGB(pixel, 0, 1, 175, 219, 1, 1);
        assertTrue((pixel[0] & 0xFF) < (pixel[0] >> 16 & 0xFF));
    }

    @Test
    public void noInTheExitDialogReturnsToTheMainMenu() throws Exception {
        MenuForm.open(6);
        assertEquals(1, field(MenuForm.class, "state"));
        press(1);
        assertEquals(0, field(MenuForm.class, "state"));
        assertEquals(0, field(MenuForm.class, "entryIndex"));
    }
}

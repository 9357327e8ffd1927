/*
 * Tests the menus and their side effects: MenuForm navigation, sound, language, colours, the
 * continue entry and the exit dialog, plus one clip check in GraphicsUtil. Each test opens a form
 * with MenuForm.open and feeds key flags through press, one MenuForm.update per press. Private
 * statics are read by reflection. Before each test the saved game record is written as null, no
 * game is marked running, and speed is set to 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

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
        GameController.speed = 1;
    }

    // One pass of the menu with a key flag set, as the MIDlet's loop makes it.
    private static void press(int flag) {
        GameConfig.keys[flag] = true;
        MenuForm.update();
    }

    private static int field(Class<?> type, String name) throws Exception {
        // Reads a private static int by name; the null receiver works because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    @Test
    public void speedThreeThenNewGameStartsTheChosenStageAtSpeedThree() {
        // From form 0, down then fire opens Options; down reaches Speed, and right twice raises
        // speed from 1 to 3.
        MenuForm.open(0);
        press(10);
        press(7);
        // Options, on its Speed entry
        press(10);
        press(8);
        press(8);
        assertEquals(3, GameController.speed);
        // Keys 1, 4 and 7 leave Options and open the game list.
        press(1);
        press(4);
        press(7);
        // The game list, on the worm
        press(10);
        press(7);
        assertTrue(GameMidlet.inGame);
        assertEquals(1, GameController.stage);
        assertEquals(3, GameController.speed);
        // At speed 3 the worm starts two cells longer: six cells.
        int solid = 0;
        for (int i = 0; i < GameController.currentScreen.states.length; i++) {
            solid += GameController.currentScreen.states[i];
        }
        assertEquals(6, solid);
    }

    @Test
    public void soundOffStopsTheTuneAndSoundOnPlaysIt() throws Exception {
        // Choice 7 plays track 0, giving a known start. Fire on form 1's first entry turns the
        // sound off and stops the track (-1); fire again plays track 0 again.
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
    public void theLoopingTuneStartsAgainWhenItEnds() throws Exception {
        final int[] starts = new int[1];
        // The proxy Player counts start calls and answers 0 for methods returning long and null
        // for all others.
        Player tune = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] { Player.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        starts[0] += method.getName().equals("start") ? 1 : 0;
                        return method.getReturnType() == long.class ? Long.valueOf(0) : null;
                    }
                });
        Field players = SoundPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        ((Player[]) players.get(null))[0] = tune;
        // The proxy sits in slot 0 of SoundPlayer's players. Playback stops, choice 7 starts it
        // once, and the endOfMedia event must start it a second time.
        GameMidlet.soundPlayer.stopPlayback();
        GameConfig.applyChoice(7, -1);
        GameMidlet.soundPlayer.playerUpdate(tune, "endOfMedia", null);
        assertEquals(2, starts[0]);
        ((Player[]) players.get(null))[0] = null;
    }

    @Test
    public void aPromptAppliesItsChoiceOnConfirm() {
        int[] splash = GameData.forms[7];
        GameConfig.applyChoice(2, 1);
        // Form 7 as a prompt that turns the sound off
        GameData.formLimits[2] = 6;
        GameData.forms[7] = new int[] { 2, 0, 0, 34, 7 };
        // The finally block puts form 7, formLimits[2] and choice 2 back, so later tests see the
        // stock forms even when an assertion fails.
        try {
            MenuForm.open(7);
            // Two fire passes show the prompt and then confirm it.
            press(7);
            press(7);
            assertFalse(GameConfig.soundOn);
        } finally {
            GameData.formLimits[2] = 7;
            GameData.forms[7] = splash;
            GameConfig.applyChoice(2, 1);
        }
    }

    @Test
    public void aRestoredClipIsTheSavedOneAgain() {
        Graphics g = Image.createImage(GameStats.screenWidth, GameStats.screenHeight).getGraphics();
        GraphicsUtil.setGraphics(g);
        GraphicsUtil.resetClip();
        // fillRectClipped changes the clip to draw, and must restore the full screen that
        // resetClip set.
        GraphicsUtil.fillRectClipped(0, 10, 50, 5, 0);
        assertEquals(GameStats.screenWidth, g.getClipWidth());
        assertEquals(GameStats.screenHeight, g.getClipHeight());
    }

    @Test
    public void languageSwitchesThePageAndTheVersionStaysInTheAboutText() {
        MenuForm.open(1);
        // Four downs reach the language entry on form 1. Right switches to page 1, and a second
        // right returns to page 0.
        for (int i = 0; i < 4; i++) {
            press(10);
        }
        press(8);
        assertEquals(1, TextRenderer.getPageIndex());
        // The about text is taken while page 1 shows and checked after the switch back.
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
        // With no saved game, entry 0 is locked and the menu highlights entry 1.
        assertEquals(1, MenuForm.selectedItem);
        // Choice 29 starts a game, which the later check shows is stage 9. The left soft key then
        // leaves it, which unlocks continue.
        GameConfig.applyChoice(29, -1);
        GameController.currentScreen.score = 300;
        // The left soft key in the game
        GameConfig.inputFlags[0] = true;
        GameController.update();
        assertFalse(GameMidlet.inGame);
        // Playing stage 1 in between proves that continue restores the game that was left, stage 9
        // with score 300, rather than the current screen.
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
        // Three downs reach the colour entry. Right picks scheme 1, and two more rights come round
        // to scheme 0.
        for (int i = 0; i < 3; i++) {
            press(10);
        }
        press(8);
        // The bottom-right pixel of the board buffer, at 175,219, must have a larger blue byte
        // than red byte.
        assertEquals(1, GameConfig.colorScheme);
        ((javax.microedition.lcdui.Image) buffer.get(null)).getRGB(pixel, 0, 1, 175, 219, 1, 1);
        // Blue at the bottom of the blue scheme
        assertTrue((pixel[0] & 0xFF) > (pixel[0] >> 16 & 0xFF));
        press(8);
        press(8);
        assertEquals(0, GameConfig.colorScheme);
        ((javax.microedition.lcdui.Image) buffer.get(null)).getRGB(pixel, 0, 1, 175, 219, 1, 1);
        // Scheme 0 turns that balance round: red is larger than blue.
        assertTrue((pixel[0] & 0xFF) < (pixel[0] >> 16 & 0xFF));
    }

    @Test
    public void noInTheExitDialogReturnsToTheMainMenu() throws Exception {
        // Form 6 opens in MenuForm state 1; key 1 answers no and returns to state 0 on list form
        // 0.
        MenuForm.open(6);
        assertEquals(1, field(MenuForm.class, "state"));
        press(1);
        assertEquals(0, field(MenuForm.class, "state"));
        assertEquals(0, field(MenuForm.class, "listForm"));
    }
}

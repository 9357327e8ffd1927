import java.io.IOException;

import javax.microedition.lcdui.Display;

/**
 * Input flags, the touch point, the settings, and the choices that menu entries and games ask
 * for.
 */
public final class GameConfig {
    /**
     * 0 left soft key, 1 right soft key, 3..14 the keypad 1 2 3 4 5 6 7 8 9 * 0 #. One array
     * under the three names its callers use.
     */
    public static final boolean[] keys = new boolean[15];
    /**
     * These are the same array as keys, so writing through any of the names changes all three.
     */
    public static final boolean[] inputFlags = keys;
    public static final boolean[] keyPressed = keys;
    /**
     * x and y of a pointer press, -1 and -1 when there is none.
     */
    public static final int[] touchCoords = { -1, -1 };
    /**
     * This is the same array as touchCoords.
     */
    public static final int[] pointerPos = touchCoords;
    public static int colorScheme = 0;
    public static boolean soundOn = true;

    public static final void clearTouch() {
        touchCoords[0] = -1;
        touchCoords[1] = -1;
    }

    public static final void refreshInput() {
        clearTouch();
    }

    /**
     * Flag 0 is always set; flag 1 holds while a game that was left is saved.
     */
    public static final boolean isUnlocked(int flag) {
        // Any nonzero flag asks whether the saved record exists.
        return flag == 0 || DataIo.loadRecord("retro.games.sample.studio.game") != null;
    }

    /**
     * Returns the form's data; the options get the current settings as values, and a dialog
     * becomes MenuForm.menuData.
     */
    public static final int[] loadFormData(int formId) {
        final int[] data = GameData.forms[formId];
        if (formId == 1) {
            // The order must match the entries of form 1: sound, speed, level, colours, language.
            final int[] values = { soundOn ? 1 : 0, GameController.speed, GameController.level, colorScheme,
                    TextRenderer.getPageIndex() };
            for (int i = 0; i < values.length; i++) {
                // Entries take 7 ints each after a 4-int header, and the value is the 7th. Entry 0
                // lands at 10 and entry 4 at 38. The write goes into GameData.forms[1] itself.
                data[10 + i * 7] = values[i];
            }
        } else if (formId > GameData.formLimits[0] && formId <= GameData.formLimits[1]) {
            MenuForm.menuData = data;
        }
        return data;
    }

    /**
     * Choices: 0 exit (value 0 yes), 1 continue, 2 sound, 3 speed, 4 level, 5 colours, 6 language,
     * 7 menu tune, 9 vibrate for value ms, 10 leave the game, 20 + stage start that stage. Any
     * other id does nothing.
     */
    public static final void applyChoice(int choice, int value) {
        switch (choice) {
            case 0:
                if (value == 0) {
                    // destroyApp saves a running game before the MIDlet reports that it is
                    // destroyed.
                    GameMidlet.mInstance.destroyApp(true);
                    GameMidlet.mInstance.notifyDestroyed();
                }
                break;
            case 1:
                try {
                    GameController.load();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A game left during the curtain had no screen saved; it starts afresh.
                if (GameController.state > 1) {
                    final byte stage = GameController.stage;
                    GameController.stage = -1;
                    GameController.changeStage(stage);
                }
                Board.setSlot(4, (byte) GameController.state);
                enterGame();
                break;
            case 2:
                soundOn = value == 1;
                playTune(soundOn);
                break;
            case 3:
                GameController.speed = value;
                break;
            case 4:
                GameController.level = value;
                break;
            case 5:
                colorScheme = value;
                Board.initLayout();
                break;
            case 6:
                // The version goes into line 21 of every page that is loaded.
                TextRenderer.loadPage(value);
                TextRenderer.replaceGlyphs(21, (short) 0, GameMidlet.mInstance.getAppProperty("MIDlet-Version"));
                break;
            case 7:
                playTune(true);
                break;
            case 9:
                Display.getDisplay(GameMidlet.mInstance).vibrate(value);
                break;
            case 10:
                try {
                    // A failed save is only printed, and the menu opens anyway.
                    GameController.save();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                GameMidlet.inGame = false;
                MenuForm.open(0);
                playTune(true);
                break;
            default:
                // Stages 0 to 11 match the 12 entries of form 3 and the 12 rows of levelDelays.
                if (choice >= 20 && choice < 32) {
                    MenuForm.pushHistory(3, MenuForm.selectedItem);
                    enterGame();
                    GameController.changeStage((byte) (choice - 20));
                }
                break;
        }
    }

    private static final void enterGame() {
        playTune(false);
        MenuForm.pause();
        GameMidlet.inGame = true;
    }

    // The menu tune plays only while sound is on.
    private static final void playTune(boolean play) {
        // Turning the tune off and playing with sound off both stop playback.
        if (play && soundOn) {
            GameMidlet.soundPlayer.playTrack(0);
        } else {
            GameMidlet.soundPlayer.stopPlayback();
        }
    }
}

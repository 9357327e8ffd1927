/*
 * Paints the menu or the game each frame according to GameMidlet.inGame. It turns key events into
 * the shared GameConfig.keys flags and pointer presses into touchCoords. setKey tries keypad
 * characters first, then the two soft-key codes, then the device's game action.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: paints the menu or the game, and turns key and pointer events into
 * GameConfig's flags and touch point.
 */
public final class MainScreen extends Canvas {
    /**
     * Keypad keys in flag order from flag 3.
     */
    private static final String keypad = "123456789*0#";

    public MainScreen() {
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        GraphicsUtil.setGraphics(g);
        if (GameMidlet.inGame) {
            GameController.draw();
        } else {
            MenuForm.paint();
        }
    }

    protected final void keyPressed(int keyCode) {
        setKey(keyCode, true);
    }

    protected final void keyReleased(int keyCode) {
        setKey(keyCode, false);
    }

    protected final void pointerPressed(int x, int y) {
        GameConfig.touchCoords[0] = x;
        GameConfig.touchCoords[1] = y;
    }

    protected final void pointerReleased(int x, int y) {
        // Releasing the pointer clears every key flag, including those set by keys.
        ArrayUtil.fill(GameConfig.keys, false);
    }

    private final void setKey(int keyCode, boolean down) {
        // Keypad and game actions share flags. For example, '5' is index 4, so flag 7, the same as
        // FIRE, and '4', '6', '2' and '8' give flags 6, 8, 4 and 10.
        int flag = keyCode > 0 ? keypad.indexOf((char) keyCode) : -1;
        if (flag != -1) {
            flag += 3;
        } else if (keyCode == -6 || keyCode == -7) {
            // Key code -6 gives flag 0 and -7 gives flag 1.
            flag = -6 - keyCode;
        } else {
            // A game action not listed leaves the flag at -1, so the key is ignored.
            switch (getGameAction(keyCode)) {
                case UP:
                    flag = 4;
                    break;
                case LEFT:
                    flag = 6;
                    break;
                case FIRE:
                    flag = 7;
                    break;
                case RIGHT:
                    flag = 8;
                    break;
                case DOWN:
                    flag = 10;
                    break;
            }
        }
        if (flag != -1) {
            GameConfig.keys[flag] = down;
        }
    }
}

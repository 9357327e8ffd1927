/*
 * Setup runs on the first startApp. It builds the canvas, records its size and centre, loads the
 * text, sprites, game state and menus, opens the splash form and starts a thread. That thread
 * hands each pass to the game or to the menu according to inGame, then repaints, until destroyApp
 * clears running. A later startApp only resumes sound, and destroyApp saves a running game before
 * stopping all sound.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: sets up the canvas, text, sprites, menus and sound on the first start, then runs
 * the update and paint loop until it is destroyed.
 */
public final class GameMidlet extends MIDlet implements Runnable {
    public static GameMidlet mInstance;
    public static SoundPlayer soundPlayer;
    /**
     * True while a game runs instead of the menu.
     */
    public static boolean inGame = false;
    private MainScreen canvas;
    private boolean running;

    public GameMidlet() {
        // GameConfig reaches destroyApp, notifyDestroyed and getAppProperty through mInstance.
        mInstance = this;
    }

    public static final GameMidlet getInstance() {
        return mInstance;
    }

    protected final void startApp() {
        // A non-null canvas means setup already ran, so a resume must not build everything again
        // or start a second loop thread.
        if (canvas != null) {
            soundPlayer.resume();
            return;
        }
        canvas = new MainScreen();
        Display.getDisplay(this).setCurrent(canvas);
        GameStats.screenWidth = canvas.getWidth();
        GameStats.screenHeight = canvas.getHeight();
        GameStats.centerX = GameStats.screenWidth / 2;
        GameStats.centerY = GameStats.screenHeight / 2;
        GraphicsUtil.resetClip();
        TextRenderer.loadText("/t1");
        // Loads page 0 and puts the version into line 21.
        GameConfig.applyChoice(6, 0);
        try {
            SpriteDraw.load("/s1");
        } catch (IOException e) {
            e.printStackTrace();
        }
        GameController.initialize();
        MenuForm.initLayout("/m1", true, "/m2", "/m3");
        soundPlayer = new SoundPlayer(new String[] { "/a1" }, new int[] { 2 });
        MenuForm.open(7);
        running = true;
        new Thread(this).start();
    }

    protected final void pauseApp() {
        soundPlayer.pause();
    }

    protected final void destroyApp(boolean unconditional) {
        running = false;
        // Only states 0 and 1 are saved; on continue, a game whose state is above 1 restarts its
        // stage.
        if (inGame && GameController.state <= 1) {
            try {
                GameController.save();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        soundPlayer.stopAll();
    }

    public final void run() {
        while (running) {
            if (inGame) {
                GameController.update();
            } else {
                MenuForm.update();
            }
            canvas.repaint();
            // serviceRepaints waits for the pending paint, so an update never overlaps a paint of
            // the same frame.
            canvas.serviceRepaints();
            try {
                // The 40 ms sleep comes on top of the update and paint time, so there are at most
                // about 25 passes per second.
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }
    }
}

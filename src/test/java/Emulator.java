import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts GameMidlet once in MicroEmulator's default device with no window, as Headless does, but
 * with the test's own class loader, so that the tests see the game's state.
 */
final class Emulator implements EmulatorContext {
    /**
     * These are the display, input and font parts that MicroEmulator takes from its
     * EmulatorContext.
     */
    private final DisplayComponent displayComponent = new NoUiDisplayComponent();
    private final InputMethod inputMethod = new J2SEInputMethod();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fontManager = new J2SEFontManager();

    public DisplayComponent getDisplayComponent() {
        return displayComponent;
    }

    public InputMethod getDeviceInputMethod() {
        return inputMethod;
    }

    public DeviceDisplay getDeviceDisplay() {
        return deviceDisplay;
    }

    public FontManager getDeviceFontManager() {
        return fontManager;
    }

    public InputStream getResourceAsStream(String name) {
        // Resources are found through the running MIDlet's class, so the game's own resource files
        // resolve.
        return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
    }

    /**
     * Platform requests are always refused.
     */
    public boolean platformRequest(String url) {
        return false;
    }

    /**
     * The entry that the main menu highlighted when it first showed.
     */
    static int firstEntry = -1;

    /**
     * Starts the MIDlet once and waits for its main menu; its update loop then ends, so that each
     * test drives the game alone.
     */
    static synchronized void start() throws Exception {
        // Only the first call starts the MIDlet. Every later test class reuses it.
        if (GameMidlet.mInstance == null) {
            Common common = new Common(new Emulator());
            // Record stores are kept in memory, and the system class loader lets the tests and the
            // game share the same static state.
            common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                    "--propertiesjad", "src/main/jad/brickgame.jad", "GameMidlet")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            common.initMIDlet(true);
            // The splash lasts 1.5 s, then the main menu highlights its first unlocked entry.
            for (int i = 0; i < 100 && MenuForm.selectedItem == 0; i++) {
                Thread.sleep(50);
            }
            firstEntry = MenuForm.selectedItem;
            // The MIDlet is destroyed so its own loop stops. The 100 ms pause lets that loop end
            // before a test drives the game.
            GameMidlet.mInstance.destroyApp(true);
            Thread.sleep(100);
        }
    }

    /**
     * Starts a stage from level 1 at speed 1 and lets it run.
     */
    static GameScreen play(int stage) {
        // Speed 1 and level 1 give every test the same starting board.
        GameController.speed = 1;
        GameController.level = 1;
        GameController.changeStage((byte) stage);
        // Setting started skips the wait for fire.
        GameController.currentScreen.started = true;
        return GameController.currentScreen;
    }

    /**
     * This counts the set flags, such as the tries shown in segments.
     */
    static int count(boolean[] flags) {
        int n = 0;
        for (int i = 0; i < flags.length; i++) {
            n += flags[i] ? 1 : 0;
        }
        return n;
    }
}

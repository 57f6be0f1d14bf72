package LordaNix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import static org.junit.Assert.fail;

/**
 * Runs GameMIDlet in MicroEmulator's headless mode, set up as org.microemu.app.Headless does, with
 * the system class loader so the tests see the game's own classes. Keys go in through the display
 * as the phone sends them; frames come from the game's own timer.
 */
final class Phone
{
    /**
     * These are raw key codes as the emulated device sends them; the game reads them back as game
     * actions.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

    private static Common emulator;
    private static Phone current;
    /**
     * These are written by the repaint listener on the emulator's thread and read by the test
     * thread, hence volatile.
     */
    private static volatile MutableImage lastFrame;
    private static volatile int frames;

    final GameMIDlet midlet;
    final GameScreen2 screen;
    final GameScreen game;

    private Phone(GameMIDlet midlet, GameScreen2 screen)
    {
        this.midlet = midlet;
        this.screen = screen;
        this.game = screen.game;
    }

    /** Starts the MIDlet anew; with emptyStores the in-memory record stores are wiped first. */
    static Phone start(boolean emptyStores)
    {
        emulator();
        if (current != null)
        {
            // This stops the previous game's timer so its frames no longer tick or count.
            current.screen.timer.cancel();
        }
        if (emptyStores)
        {
            ((MemoryRecordStoreManager) emulator.getRecordStoreManager()).deleteStores();
        }
        // This is kept so the wait below can tell the new MIDlet from the old one.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        emulator.initMIDlet(true);
        // The wait needs both a new MIDlet and its GameScreen2 shown, since the cast below relies
        // on it.
        waitFor("the MIDlet's screen", () -> MIDletBridge.getCurrentMIDlet() != before
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen2);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        current = new Phone((GameMIDlet) midlet, (GameScreen2) Display.getDisplay(midlet).getCurrent());
        return current;
    }

    /** The emulator set up once, so that images and record stores work. */
    static Common emulator()
    {
        // The emulator is set up once for all tests; later starts reuse it.
        if (emulator == null)
        {
            final DisplayComponent component = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            EmulatorContext context = new EmulatorContext()
            {
                final DeviceDisplay display = new J2SEDeviceDisplay(this);
                final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return component; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return display; }
                public FontManager getDeviceFontManager() { return fonts; }
                public java.io.InputStream getResourceAsStream(String name)
                {
                    // Resources load through the running MIDlet's class, so the game's images are
                    // found on its class path.
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }
                // No URL is ever opened; the request is refused.
                public boolean platformRequest(String url) { return false; }
            };
            component.addDisplayRepaintListener(new DisplayRepaintListener()
            {
                public void repaintInvoked(MutableImage image)
                {
                    // Each repaint counts as one frame; frames() and pixel() rely on this.
                    lastFrame = image;
                    frames++;
                }
            });
            emulator = new Common(context);
            List params = new ArrayList();
            params.add("--rms");
            params.add("memory");
            params.add("--appclassloader");
            params.add("system");
            params.add("LordaNix.GameMIDlet");
            emulator.initParams(params, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        return emulator;
    }

    /** Starts the MIDlet on empty stores and opens the main menu with two keys, as a player does. */
    static Phone atMenu()
    {
        Phone phone = start(true);
        phone.keys('1', '1');
        phone.waitState(phone.game.STATE_MENU);
        return phone;
    }

    /** Presses and releases each key through the display, one key a frame. */
    void keys(int... codes)
    {
        for (int i = 0; i < codes.length; i++)
        {
            DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            display.keyPressed(codes[i]);
            display.keyReleased(codes[i]);
            // This waits two frames per key, so the game has read one key before the next is sent.
            frames(2);
        }
    }

    /** Holds a key down until the condition holds, as the play screen reads held keys. */
    void hold(int code, String what, Condition until)
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(code);
        waitFor(what, until);
        display.keyReleased(code);
        frames(2);
    }

    /** Runs the action on the display's event thread, between two frames, and waits for it. */
    void between(final Runnable action)
    {
        // done holds TRUE or the Throwable thrown; null means the action has not run yet.
        final Object[] done = new Object[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try
            {
                action.run();
                done[0] = Boolean.TRUE;
            }
            catch (Throwable t)
            {
                done[0] = t;
            }
        });
        waitFor("the event thread", () -> done[0] != null);
        if (done[0] instanceof Throwable)
        {
            // The error is rethrown on the test thread, so a failed assert inside the action fails
            // the test.
            throw new AssertionError(done[0]);
        }
    }

    /** Reads a field the game keeps to itself: static when target is a Class. */
    static Object get(Object target, String name)
    {
        try
        {
            return field(target, name).get(target instanceof Class ? null : target);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value)
    {
        try
        {
            field(target, name).set(target instanceof Class ? null : target, value);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Calls a method the game keeps to itself, with no arguments. */
    static void call(Object target, String name)
    {
        try
        {
            // Only methods declared by the target's own class are found, not inherited ones.
            Method method = target.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(target);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException
    {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        // Only fields declared by that class itself are found, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Waits until the given number of frames have been drawn. */
    void frames(int count)
    {
        // The count starts from the current total, so frames drawn before the call do not count.
        final int until = frames + count;
        waitFor("frames", () -> frames >= until);
    }

    /** The colour the player sees at (x, y) on the last frame, as 0xRRGGBB. */
    int pixel(int x, int y)
    {
        // This waits for a fresh frame, so lastFrame shows the state after the last action.
        frames(1);
        int[] rgb = new int[1];
        lastFrame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte.
        return rgb[0] & 0xffffff;
    }

    void waitState(final int state)
    {
        // stateChanging is cleared by the next frame, so the screen's init has run by then.
        waitFor("state " + state, () -> game.currentState == state && !game.stateChanging);
    }

    interface Condition
    {
        boolean holds();
    }

    /** Waits with a time-out rather than a fixed sleep, since the machines' speed varies. */
    static void waitFor(String what, Condition condition)
    {
        // This gives up after 20 seconds, checking every 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what);
            }
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * Headless test harness: sets MicroEmulator up as the phone (a 240x320 device, an in-memory
 * record store, app properties from "jad.*" system properties), starts the Wolfman MIDlet, and
 * reaches GameCanvas's static members by reflection. Each test class runs in its own JVM.
 */
public final class H {
    static MemoryRecordStoreManager rms;
    /** While true, every record store write fails, as on a full phone. */
    static boolean failWrites;
    static Wolfman midlet;
    static MIDletAccess access;
    static int destroyed;
    static String lastRequest;

    /** An empty MIDlet, current while no Wolfman runs: Image.createImage("/...") needs one. */
    public static class TestMIDlet extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean u) {
        }
    }

    /**
     * Runs once per JVM; a non-null rms marks the emulator as set up, and synchronized keeps two
     * callers from setting it up twice.
     */
    public static synchronized void init() {
        if (rms != null) {
            return;
        }
        // Set before any AWT class loads, or the J2SE display and font classes may look for a
        // screen.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext c = new EmulatorContext() {
            final DisplayComponent dc = new NoUiDisplayComponent();
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return dc;
            }

            public InputMethod getDeviceInputMethod() {
                return im;
            }

            public DeviceDisplay getDeviceDisplay() {
                return dd;
            }

            public FontManager getDeviceFontManager() {
                return fm;
            }

            public InputStream getResourceAsStream(String n) {
                return H.class.getResourceAsStream(n);
            }

            public boolean platformRequest(String u) {
                return false;
            }
        };
        DeviceImpl d;
        try {
            // A load failure here leaves no device, so it is rethrown unchecked and every test
            // using H fails at once.
            d = DeviceImpl.create(c, H.class.getClassLoader(), "org/microemu/device/resizable/device.xml", J2SEDevice.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ((DeviceDisplayImpl) d.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        DeviceFactory.setDevice(d);
        // Every store write goes through saveChanges, so failWrites makes each save fail the way a
        // full phone's would.
        rms = new MemoryRecordStoreManager() {
            public void saveChanges(RecordStoreImpl store) {
                if (failWrites) {
                    throw new IllegalStateException("record store full");
                }
                super.saveChanges(store);
            }
        };
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() {
                return rms;
            }

            public Launcher getLauncher() {
                return null;
            }

            // JAD key k reads system property "jad."+k; an unset key gives null, as PR-MAXDAYS
            // does in BootTest.
            public String getAppProperty(String k) {
                return System.getProperty("jad." + k);
            }

            public InputStream getResourceAsStream(String n) {
                return H.class.getResourceAsStream(n);
            }

            // BootTest expects exactly 1 after the exit confirm.
            public void notifyDestroyed(MIDletContext x) {
                destroyed++;
            }

            public void destroyMIDletContext(MIDletContext x) {
            }

            // 1 is the MIDP "allowed" answer, so no permission prompt ever blocks the game.
            public int checkPermission(String p) {
                return 1;
            }

            // Keeps the requested URL for MenuTest and reports it as not opened.
            public boolean platformRequest(String u) {
                lastRequest = u;
                return false;
            }
        });
        // Stays current until start() replaces it, so images can load before Wolfman exists.
        MIDletBridge.setCurrentMIDlet(new TestMIDlet());
        System.setProperty("jad.MIDlet-Version", "1.0.0");
        System.setProperty("jad.Internal-Version", "1.0.0");
    }

    /** Starts the Wolfman MIDlet as the phone does; the game thread then runs on its own. */
    public static Wolfman start() {
        init();
        midlet = new Wolfman();
        // Wolfman must be current before startApp, or Display and resource lookups would go to
        // TestMIDlet.
        MIDletBridge.setCurrentMIDlet(midlet);
        access = MIDletBridge.getMIDletAccess(midlet);
        try {
            access.startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return midlet;
    }

    /** Starts the game once per JVM and waits until the title (state 50) shows. */
    public static void boot() {
        if (midlet == null) {
            start();
            // Loading up to the title can be slow headless, hence the long wait.
            waitState(50, 30000);
            // The title takes a key once its banner has run 45 frames.
            while (((Number) get("bannerFrame")).intValue() <= 45) {
                sleep(20);
            }
        }
    }

    /** Boots if needed, then goes back (right soft key) until the main menu (menu 3) shows. */
    public static void mainMenu() {
        boot();
        // At most 20 presses: on the title (state 50) select leaves it, elsewhere right soft goes
        // back a level.
        for (int i = 0; i < 20 && !new Integer(3).equals(get("currentMenu")); i++) {
            press(((Integer) get("gameState")).intValue() == 50 ? 53 : -7);
        }
        // The last press may still be handled when the loop ends, so the menu is checked again
        // with a timeout.
        waitFor("currentMenu", new Integer(3), 3000);
    }

    public static Display display() {
        return Display.getDisplay(midlet);
    }

    /** A key press and release, as the phone sends them to the current screen. */
    public static void press(int keyCode) {
        access.getDisplayAccess().keyPressed(keyCode);
        // Holding 80 ms and waiting 150 ms after release gives the game thread frames to see the
        // key down and act on it.
        sleep(80);
        access.getDisplayAccess().keyReleased(keyCode);
        sleep(150);
    }

    /** Waits until gameState is the given state; fails after ms milliseconds. */
    public static void waitState(int state, long ms) {
        waitFor("gameState", new Integer(state), ms);
    }

    /** Waits until the static GameCanvas field has the value; fails after ms milliseconds. */
    public static void waitFor(String field, Object value, long ms) {
        long end = System.currentTimeMillis() + ms;
        Object v = null;
        while (System.currentTimeMillis() < end) {
            v = get(field);
            // value must have the field's boxed type: new Integer(3) never equals a Byte or Short
            // field, and the wait then times out.
            if (value.equals(v)) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError(field + " is " + v + ", expected " + value);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reflected fields, cached by "class.field" name.
     */
    private static final Map FIELDS = new HashMap();

    private static Field field(Class c, String name) throws Exception {
        String k = c.getName() + "." + name;
        Field f = (Field) FIELDS.get(k);
        if (f == null) {
            f = c.getDeclaredField(name);
            // Game fields are often private; access must be granted before get or set.
            f.setAccessible(true);
            FIELDS.put(k, f);
        }
        return f;
    }

    /** A static field of GameCanvas. */
    public static Object get(String name) {
        return get(GameCanvas.class, null, name);
    }

    public static void set(String name, Object value) {
        set(GameCanvas.class, null, name, value);
    }

    /** A field of obj (or a static field of c when obj is null). */
    public static Object get(Class c, Object obj, String name) {
        try {
            return field(c, name).get(obj);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Class c, Object obj, String name, Object value) {
        try {
            field(c, name).set(obj, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls a static GameCanvas method by name and argument count. */
    public static Object call(String name, Object... args) {
        // Picks the first declared method with that name and argument count; boxed arguments are
        // unboxed to primitive parameters.
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(null, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Rethrows the game's own exception so the test shows it rather than
                    // InvocationTargetException; checked causes are wrapped.
                    Throwable t = e.getCause();
                    if (t instanceof RuntimeException) {
                        throw (RuntimeException) t;
                    }
                    if (t instanceof Error) {
                        throw (Error) t;
                    }
                    throw new RuntimeException(t);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + "/" + args.length);
    }
}

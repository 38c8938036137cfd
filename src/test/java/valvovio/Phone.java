package valvovio;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs a MIDlet of this game inside MicroEmulator (Headless, in this JVM, RMS in memory
 * unless a folder is given) so that its classes are loaded and its resources found the way a phone
 * does it, then presses keys as a player does and reads the game's statics by reflection.
 */
public class Phone {
    private final MIDlet midlet;
    /**
     * The MIDlet's own class loader; reflection goes through it, so it reads the statics of the
     * running game's classes.
     */
    private final ClassLoader loader;
    private final DisplayAccess display;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        this.loader = midlet.getClass().getClassLoader();
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Starts the real game behind the splash check, with RMS in memory. */
    public static Phone start() {
        return start("valvovio.BehindSealMIDlet", false);
    }

    /**
     * Starts midletClass on the game's 240x320 device; with fileRms the record stores are files under
     * user.home (target/phone-home), kept from one start to the next, else they are in memory.
     * -Dphone.verbose=true shows what the game and the emulator print.
     */
    public static Phone start(String midletClass, boolean fileRms) {
        // The MIDlet current before this start, so that a leftover one is not taken for the new
        // one.
        Object before = MIDletBridge.getCurrentMIDlet();
        String[] args = {"--quiet", "--device", "valvovio/device.xml", "--rms", fileRms ? "file" : "memory",
                         "--appclasspath", System.getProperty("game.classpath"), midletClass};
        if (Boolean.getBoolean("phone.verbose")) {
            // Only args[0] changes: --headless replaces --quiet so that the prints show.
            args[0] = "--headless";
        }
        Headless.main(args);
        MIDlet midlet = null;
        // Polls 100 times 20 ms, about 2 s, for the new MIDlet of that class; after that the last
        // value read is used anyway.
        for (int i = 0; i < 100; i++) {
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet != before && midlet.getClass().getName().equals(midletClass)) {
                break;
            }
            sleep(20);
        }
        Phone phone = new Phone(midlet);
        // Half a second for the first screen to show before any key is pressed.
        sleep(500);
        return phone;
    }

    public Object midlet() {
        return midlet;
    }

    public Object get(String className, String field) {
        try {
            // Static fields only: the target is null.
            return field(className, field).get(null);
        } catch (Exception e) {
            throw new IllegalStateException(className + "." + field + ": " + e);
        }
    }

    public int getInt(String className, String field) {
        // Read through Number, so byte, short and long fields come back as int too.
        return ((Number) get(className, field)).intValue();
    }

    public boolean getBool(String className, String field) {
        return ((Boolean) get(className, field)).booleanValue();
    }

    public void set(String className, String field, Object value) {
        try {
            field(className, field).set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(className + "." + field + ": " + e);
        }
    }

    /** Calls a static method of the game; argument types are taken from the method of that name. */
    public Object call(String className, String method, Object... args) {
        try {
            for (Method m : loader.loadClass("valvovio." + className).getDeclaredMethods()) {
                // Matched by name and argument count only; among overloads of equal count the
                // first in getDeclaredMethods' unspecified order is taken, and arguments get only
                // reflection's unboxing and widening.
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (Exception e) {
            throw new IllegalStateException(className + "." + method + ": " + e);
        }
    }

    private Field field(String className, String field) throws Exception {
        // getDeclaredField: a field of that class itself, not an inherited one.
        Field f = loader.loadClass("valvovio." + className).getDeclaredField(field);
        f.setAccessible(true);
        return f;
    }

    /** The screen the phone shows now: its class's simple name. */
    public String showing() {
        Object current = display.getCurrent();
        return current == null ? null : current.getClass().getSimpleName();
    }

    /** Waits until the phone shows the screen of that class, at most 5 seconds; returns whether it did. */
    public boolean waitShowing(String screen) {
        // 250 polls of 20 ms, so 5 s at most.
        for (int i = 0; i < 250 && !screen.equals(showing()); i++) {
            sleep(20);
        }
        return screen.equals(showing());
    }

    /**
     * Presses and releases a key. On the game canvas the key is held until the game loop has read
     * it (the loop reads one key a frame), and pressed again if it fell between two reads.
     */
    public void press(int keyCode) {
        // Off the game canvas the key goes straight through; 150 ms lets the screen react.
        if (!"GameScreen".equals(showing())) {
            display.keyPressed(keyCode);
            display.keyReleased(keyCode);
            sleep(150);
            return;
        }
        // Five attempts, then the key counts as never read.
        for (int attempt = 0; attempt < 5; attempt++) {
            // press just after a frame has read its key, so that the next frame reads this one
            int frame = getInt("RandomUtil", "counter");
            while (getInt("RandomUtil", "counter") == frame) {
                sleep(1);
            }
            // 15 ms into the frame, so that the press does not come just as the counter moves.
            sleep(15);
            display.keyPressed(keyCode);
            // Up to 60 ms for the loop to put the key into lastKey.
            long end = System.currentTimeMillis() + 60;
            while (getInt("GameScreen", "lastKey") == 0 && System.currentTimeMillis() < end) {
                sleep(1);
            }
            frame = getInt("RandomUtil", "counter");
            boolean held = getInt("GameScreen", "lastKey") != 0;
            // Held until the loop clears lastKey; a release before that could lose the key.
            while (getInt("GameScreen", "lastKey") != 0) {
                sleep(1);
            }
            display.keyReleased(keyCode);
            // Done only if the key was seen and a frame ran since; otherwise it is pressed again.
            if (held && getInt("RandomUtil", "counter") != frame) {
                // 30 ms for that frame's effect to settle before the test reads the state.
                sleep(30);
                return;
            }
        }
        throw new IllegalStateException("key " + keyCode + " never read");
    }

    public void press(int... keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            press(keyCodes[i]);
        }
    }

    /** Waits until a static of the game holds the value, at most seconds; returns whether it did. */
    public boolean waitFor(String className, String field, Object value, int seconds) {
        // 1000L keeps the product in long, so no int overflow.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Object now = get(className, field);
            // value must not be null; numbers compare by their long value, so Integer 4 matches a
            // byte field holding 4.
            if (value.equals(now) || value instanceof Number && now instanceof Number && ((Number) value).longValue() == ((Number) now).longValue()) {
                return true;
            }
            sleep(20);
        }
        return false;
    }

    /** Ends the game loop of this MIDlet (so that the next test starts on a quiet phone). */
    public void stop() {
        set("GameScreen", "running", Boolean.FALSE);
        // Up to 5 s for MicroEmulator to stop reporting this MIDlet as current, then 200 ms more.
        for (int i = 0; i < 250 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            sleep(20);
        }
        sleep(200);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}

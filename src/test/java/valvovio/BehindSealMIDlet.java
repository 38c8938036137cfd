package valvovio;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Test MIDlet: starts the real game where GameScreen.notifyMidlet() starts it after a finished
 * splash (MyMIDlet.initialize(), resumeCanvas()), with the state a finished splash leaves set by
 * reflection here, in test code only: initState 1 and the seal comparison holding.
 */
public class BehindSealMIDlet extends MyMIDlet {
    public void startApp() {
        // A later startApp, on resume, only shows the canvas again.
        if (gameScreen != null) {
            showCanvas();
            return;
        }
        try {
            Method hash = GameScreen.class.getDeclaredMethod("hashString", String.class);
            hash.setAccessible(true);
            long seal = ((Long) field("seal9").get(null)).longValue();
            ((String[]) field("decodedStrings").get(null))[9] = "test";
            // Chosen so that hashString("test") minus elapsedTime equals seal9.
            field("elapsedTime").setLong(null, ((Integer) hash.invoke(null, "test")).intValue() - seal);
            field("initState").setInt(null, 1);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
        // initialize first, then resumeCanvas, the order notifyMidlet uses after the splash.
        initialize();
        resumeCanvas();
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}

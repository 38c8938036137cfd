/*
 * Starts MIDlets in the emulator and checks what comes first. MyMIDlet ends without the sealed
 * splash, and the emulator falls back to its Launcher. The game's MIDlet shows screenState 4, then
 * 5, then the main menu.
 */
package valvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** The start: the splash check in force, and behind it the sound prompt, the title and the main menu. */
public class StartTest extends PhoneTest {
    @Test
    public void withoutTheSealedSplashTheMidletEnds() {
        Phone.start("valvovio.MyMIDlet", false);
        // Polls for up to 5 seconds until the emulator's current MIDlet is the Launcher, which
        // happens once MyMIDlet has ended.
        for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); i++) {
            Phone.sleep(50);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void soundPromptTitleThenMainMenu() {
        phone = Phone.start();
        assertEquals("GameScreen", phone.showing());
        assertEquals(4, phone.getInt("GameScreen", "screenState"));
        phone.press(-21);
        assertEquals(5, phone.getInt("GameScreen", "screenState"));
        phone.press(55);
        assertEquals(2, phone.getInt("GameScreen", "screenState"));
        assertEquals(0, phone.getInt("GameScreen", "subScreenState"));
        // By the time the main menu shows, the loading screen's loop must have stopped.
        assertFalse(phone.getBool("LoadingScreen", "running"));
    }
}

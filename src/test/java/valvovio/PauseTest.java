/*
 * Drives a battle started by Play.battle through key presses and reads the game's statics by
 * reflection. A -22 press gives stage 3, in which Clock.now stays fixed across a 2.2 s sleep. Menu
 * keys then move pauseIndex, change volumeLevel and resume. Calling pauseApp from the emulator
 * side gives stage 7, which lasts until any key.
 */
package valvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Pause menu, volume, in-game help, quit, and the pause when the phone takes the screen away. */
public class PauseTest extends PhoneTest {
    /**
     * Reads the game's clock by reflection; two reads across a sleep show whether time is frozen.
     */
    private long now() {
        return ((Long) phone.call("Clock", "now")).longValue();
    }

    private int stage() {
        return phone.getInt("GameScreen", "stage");
    }

    @Test
    public void pauseMenuStopsTheClockAndItsItemsWork() {
        phone = Play.battle();
        phone.press(-22);
        assertEquals(3, stage());
        long paused = now();
        Phone.sleep(2200);
        assertEquals(paused, now());
        phone.press(-1);
        assertEquals(3, phone.getInt("MenuScreen", "pauseIndex"));
        phone.press(-2, -2, -21);
        assertEquals(2, stage());
        phone.press(-3);
        assertEquals(0, phone.getInt("GameScreen", "volumeLevel"));
        for (int i = 0; i < 20; i++) {
            phone.press(-4);
        }
        assertEquals(18, phone.getInt("GameScreen", "volumeLevel"));
        phone.press(-21);
        assertEquals(1, stage());
        Phone.sleep(2200);
        // Resuming (stage 1) restarts the clock, so after the same 2.2 s wait the time must have
        // moved past the paused value.
        assertTrue(now() > paused);

        // From the pause menu, two moves down and a confirm reach stage 8, and -22 there returns
        // to stage 1. The last sequence leaves the battle for screenState 2 with subScreenState 6,
        // the mode menu that Play.toModeMenu checks for.
        phone.press(-22, -2, -2, -21);
        assertEquals(8, stage());
        phone.press(-22);
        assertEquals(1, stage());
        phone.press(-22, -1, -21);
        assertEquals(2, phone.getInt("GameScreen", "screenState"));
        assertEquals(6, phone.getInt("GameScreen", "subScreenState"));
    }

    @Test
    public void losingTheScreenPausesUntilAKey() {
        phone = Play.battle();
        // Calls pauseApp directly, with no key pressed, so the game must enter the pause by
        // itself.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(7, stage());
        long paused = now();
        Phone.sleep(2200);
        assertEquals(paused, now());
        // Any key resumes; 55 is the same key Play uses on the title screen.
        phone.press(55);
        assertEquals(1, stage());
    }
}

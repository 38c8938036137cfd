/*
 * Tests auto mode, which is bought once through the emulator's SMS connection set to report
 * payment. toAutoBattle brings each test to a running battle in state 4. The tests then check the
 * random seed bar's energy and picks, the wave timing on an empty lawn, and how the endless level
 * wraps, saves, loads and is deleted.
 */
package valvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Auto mode: bought once, then straight into battle with a random bar of unlocked plants. */
public class AutoTest extends PhoneTest {
    private void toAutoBattle() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        Play.toModeMenu(phone);
        phone.press(-2, -21);
        // GameScreen2 shows mode 11 before the payment step.
        assertEquals(11, phone.getInt("GameScreen2", "mode"));
        // Makes the emulated SMS payment succeed; Play.pay then returns 0.
        Connection.setPaid(true);
        assertEquals(0, Play.pay(phone));
        phone.press(-21);
        assertTrue(phone.waitShowing("GameScreen"));
        phone.press(-21);
        assertEquals(1, phone.getInt("GameScreen", "gameMode"));
        assertTrue(phone.waitFor("LoadingScreen", "running", Boolean.FALSE, 5));
        assertEquals(4, phone.getInt("GameScreen", "gameState"));
    }

    @Test
    public void randomBarPlantsWithEnergyAndShrinks() {
        toAutoBattle();
        assertEquals(6, phone.getInt("SeedBank", "pickCount"));
        int[] picks = (int[]) phone.get("SeedBank", "randomPicks");
        for (int i = 0; i < picks.length; i++) {
            // Only kinds 0 and 1 are unlocked here, so the random bar can hold nothing else.
            assertTrue(picks[i] == 0 || picks[i] == 1);
        }
        assertEquals(20, phone.getInt("SeedBank", "energy"));
        // Two presses plant the first pick: one energy is spent, sun reads 50 and the budget is
        // 118.
        phone.press(-21, -21);
        assertEquals(19, phone.getInt("SeedBank", "energy"));
        assertEquals(50, phone.getInt("GameState", "sun"));
        assertEquals(118, phone.getInt("Bounds", "budget"));
        // At 7 energy, one more plant leaves 6 and removes a card, so pickCount drops from 6 to 5.
        phone.set("SeedBank", "energy", Byte.valueOf((byte) 7));
        phone.press(-21);
        assertEquals(6, phone.getInt("SeedBank", "energy"));
        assertEquals(5, phone.getInt("SeedBank", "pickCount"));
    }

    @Test
    public void zombiesComeInWavesAndAnUnplantedLawnIsLost() {
        toAutoBattle();
        // 15 seconds is still before the 20-second first wave, so nothing has spawned yet.
        Phone.sleep(15000);
        assertEquals(0, phone.getInt("GameField", "spawned"));
        // The first wave sends 1 + 0 / 3 = 1 zombie.
        assertTrue(phone.waitFor("GameField", "spawned", Integer.valueOf(1), 10));
        // With nothing planted, the zombies reach the house and stage 6 follows.
        assertTrue(phone.waitFor("GameScreen", "stage", Byte.valueOf((byte) 6), 60));
    }

    @Test
    public void winMovesToTheNextEndlessLevelAndSavesIt() {
        toAutoBattle();
        // Winning level 16 wraps the endless level to 0.
        phone.set("GameScreen", "endlessLevel", Integer.valueOf(16));
        Play.clearLevel(phone);
        assertEquals(0, phone.getInt("GameScreen", "endlessLevel"));
        assertTrue(phone.waitFor("LoadingScreen", "running", Boolean.FALSE, 5));
        assertEquals(4, phone.getInt("GameScreen", "gameState"));
        phone.set("GameScreen", "endlessLevel", Integer.valueOf(9));
        // Loading after setting 9 gives back the saved 0.
        phone.call("GameScreen", "loadAutoGame");
        assertEquals(0, phone.getInt("GameScreen", "endlessLevel"));
        // cleared, then saved again: loaded from the same record
        phone.call("GameScreen", "deleteAutoGame");
        phone.set("GameScreen", "endlessLevel", Integer.valueOf(5));
        phone.call("GameScreen", "saveAutoGame");
        phone.set("GameScreen", "endlessLevel", Integer.valueOf(9));
        phone.call("GameScreen", "loadAutoGame");
        assertEquals(5, phone.getInt("GameScreen", "endlessLevel"));
    }
}

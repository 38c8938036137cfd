/*
 * Checks the game's SMS purchases against org.microemu.cldc.sms.Connection. That class fails every
 * send until a test calls setPaid(true), and it records each message it accepts. An unpaid
 * activation gives payResult 2 twice and unlocks nothing. A paid one sends two messages, stores
 * pay record 102 and sets flag 10. Paid items 13 to 15 change the bullet upgrades, seed cooldowns
 * and seed count, and loadFlags and loadUpgrades must restore them.
 */
package valvovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Purchases by SMS: refused by the unpaid SMS centre; with a test's own call paid, each item's effect. */
public class PurchaseTest extends PhoneTest {
    /**
     * The delivered list is static and lives across tests in one JVM, so it is emptied before each
     * test.
     */
    @Before
    public void clearDelivered() {
        Connection.delivered().removeAllElements();
    }

    @Test
    public void unpaidActivationFailsAndRetryUnlocksNothing() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        // From the main menu the first confirm opens the activation offer, GameScreen2 mode 10.
        phone.press(-21);
        assertEquals(10, phone.getInt("GameScreen2", "mode"));
        assertEquals(2, Play.pay(phone));
        // A retry on the failure screen fails again with result 2 and stays on GameScreen2.
        phone.press(-21);
        Phone.sleep(300);
        assertEquals(2, Play.payResult(phone));
        assertEquals("GameScreen2", phone.showing());
        phone.press(-22);
        assertTrue(phone.waitShowing("GameScreen"));
        assertFalse(flag(10));
        // Nothing was recorded, because an unpaid send throws before adding to delivered.
        assertTrue(Connection.delivered().isEmpty());
        phone.press(-21);
        assertTrue(phone.waitShowing("GameScreen2"));
        // With flag 10 still unset, confirm opens the offer again and subScreenState stays 0.
        assertEquals(0, phone.getInt("GameScreen", "subScreenState"));
    }

    @Test
    public void paidActivationSendsTheItemAndKeepsTheRecord() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        Play.toModeMenu(phone);
        // Activation sends the same message twice, each kept as number, a space, then the text.
        assertEquals(Arrays.asList(new String[] {"106610985 J 236 10", "106610985 J 236 10"}), Connection.delivered());
        assertEquals(102, ((Integer) phone.call("PayManager", "loadPayRecord")).intValue());
        assertTrue(flag(10));
    }

    @Test
    public void paidInGameItemsTakeEffectAndTheirFlagsAreSaved() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        Play.toModeMenu(phone);
        Play.toStory(phone);
        // From the story, -22 gives stage 10, where each confirm offers the next in-game item:
        // modes 13, 14 and 15 in turn.
        phone.press(-22);
        assertEquals(10, phone.getInt("GameScreen", "stage"));
        Connection.setPaid(true);
        for (int item = 13; item <= 15; item++) {
            phone.press(-21);
            assertEquals(item, phone.getInt("GameScreen2", "mode"));
            assertEquals(0, Play.pay(phone));
            phone.press(-21);
            assertTrue(phone.waitShowing("GameScreen"));
            // Moves on to the next offer before the loop's next confirm.
            phone.press(-2);
        }
        int[][] upgrades = (int[][]) phone.get("Bullet", "upgradeTable");
        // The three items' effects are upgradeTable[1][4] at -30, every seed cooldown at 1 and
        // totalSeeds at 15.
        assertEquals(-30, upgrades[1][4]);
        long[] cooldowns = (long[]) phone.get("SeedBank", "cooldownSeconds");
        long[] ones = new long[cooldowns.length];
        Arrays.fill(ones, 1L);
        assertArrayEquals(ones, cooldowns);
        assertEquals(15, phone.getInt("SeedBank", "totalSeeds"));

        // Clears the flags and the upgrade in memory, then reloads both; the values coming back
        // show they were saved, and flag 11, never bought, stays false.
        Arrays.fill((boolean[]) phone.get("GameScreen2", "ape"), false);
        upgrades[1][4] = 0;
        phone.call("GameScreen2", "loadFlags");
        phone.call("Bullet", "loadUpgrades");
        assertTrue(flag(13) && flag(14) && flag(15));
        assertFalse(flag(11));
        assertEquals(-30, upgrades[1][4]);
    }
}

/*
 * Checks what the game loads from its record stores at start. A fresh in-memory start gives level
 * 0, no coins, two seed slots and no bought items. A run on file stores wins level 0, buys a shop
 * item and stops. A new start on the same stores must then find the level, coins, items, flags and
 * pay record kept.
 */
package valvovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Progress kept in the record stores: a first run, and a quit and new start keeping what was won. */
public class ProgressTest extends PhoneTest {
    /**
     * Deletes a tree depth-first, children before their folder, because File.delete fails on a
     * non-empty directory; listFiles gives null for a plain file or a missing path, which ends the
     * recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    @Test
    public void firstRunStartsFromLevelZeroWithTwoPlants() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        assertEquals(0, phone.getInt("GameScreen", "level"));
        assertEquals(0, phone.getInt("Coins", "total"));
        assertEquals(2, phone.getInt("SeedBank", "seedLimit"));
        // A fresh start has all six itemBought entries false and activation flag 10 unset.
        assertArrayEquals(new boolean[6], (boolean[]) phone.get("GameScreen", "itemBought"));
        assertFalse(flag(10));
        Play.toModeMenu(phone);
        Play.toStory(phone);
        Play.toSeedSelection(phone);
        assertEquals(2, phone.getInt("SeedBank", "totalSeeds"));
    }

    @Test
    public void wonLevelBoughtItemAndPurchaseSurviveQuitAndNewStart() {
        // Empties the emulator's store folder under user.home first, so the file record stores
        // start blank and only this run's saves are read back after the restart.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        phone = Phone.start("valvovio.BehindSealMIDlet", true);
        Play.toMainMenu(phone);
        Play.toModeMenu(phone);
        Play.toStory(phone);
        Play.toSeedSelection(phone);
        Play.toBattle(phone, new int[] {0, 1});
        phone.set("GameScreen", "tutorialDone", Boolean.TRUE);
        Play.clearLevel(phone);
        assertTrue(phone.waitFor("GameScreen", "introState", Integer.valueOf(1), 10));
        // 500 coins go in before the shop; buying item 4 leaves 300, so its price is 200.
        phone.set("Coins", "total", Integer.valueOf(500));
        while (phone.getInt("GameScreen", "introState") == 1) {
            phone.press(-21);
        }
        // Down and confirm pick the shop from the story's choice, as ShopTest does; four -4
        // presses move to item 4 and confirm buys it, the one true entry in itemBought after the
        // restart.
        phone.press(-2, -21, -4, -4, -4, -4, -21);
        assertEquals(300, phone.getInt("Coins", "total"));
        // Ends the game loop so that this MIDlet is gone before the second start on the same file
        // stores.
        phone.stop();

        phone = Phone.start("valvovio.BehindSealMIDlet", true);
        // Clearing level 0 saved level 1 and raised seedLimit and totalSeeds from 2 to 3.
        assertEquals(1, phone.getInt("GameScreen", "level"));
        assertEquals(300, phone.getInt("Coins", "total"));
        assertEquals(3, phone.getInt("SeedBank", "seedLimit"));
        assertEquals(3, phone.getInt("SeedBank", "totalSeeds"));
        assertArrayEquals(new boolean[] {false, false, false, false, true, false}, (boolean[]) phone.get("GameScreen", "itemBought"));
        assertTrue(phone.getBool("GameScreen", "extraVisible"));
        assertTrue(phone.getBool("GameScreen", "tutorialDone"));
        assertTrue(flag(10));
        // 102 is the same pay record PurchaseTest reads right after a paid activation.
        assertEquals(102, ((Integer) phone.call("PayManager", "loadPayRecord")).intValue());
    }
}

/*
 * Drives the coin shop reached from the level 0 story and checks the game's statics after each
 * key. With 9000 coins each of the six items is bought once and its effect read back. A later
 * press on an owned item spends nothing, and loadGame must restore coins and items. With no coins
 * the shop offers the coin purchase, GameScreen2 mode 16, which adds 5000 coins when paid. Opened
 * from a battle, leaving the shop returns to gameState 4.
 */
package valvovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The shop: six powerups bought with coins, owned, short of coins, and back to where it was opened. */
public class ShopTest extends PhoneTest {
    private int coins() {
        return phone.getInt("Coins", "total");
    }

    /** From the story of level 0: the choice, "shop". */
    private void toShop() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        Play.toModeMenu(phone);
        Play.toStory(phone);
        while (phone.getInt("GameScreen", "introState") == 1) {
            phone.press(-21);
        }
        // After the story pages, down and confirm pick the shop, gameState 1.
        phone.press(-2, -21);
        assertEquals(1, phone.getInt("GameScreen", "gameState"));
    }

    @Test
    public void eachItemIsBoughtOnceWithCoinsAndTakesEffect() {
        toShop();
        phone.set("Coins", "total", Integer.valueOf(9000));
        // Each round confirms the current item (shopState 1), presses 55, then moves the cursor on
        // with -4.
        for (int item = 0; item < 6; item++) {
            phone.press(-21);
            assertEquals(1, phone.getInt("GameScreen", "shopState"));
            phone.press(55, -4);
        }
        // Four items cost 2000 each and the other two 200 and 350: 9000 - 8000 - 550 = 450.
        assertEquals(9000 - 4 * 2000 - 200 - 350, coins());
        assertArrayEquals(new boolean[] {true, true, true, true, true, true}, (boolean[]) phone.get("GameScreen", "itemBought"));
        assertEquals(150, phone.getInt("GameState", "healthPercent"));
        assertEquals(-42, ((int[][]) phone.get("Bullet", "upgradeTable"))[4][4]);
        assertEquals(7, phone.getInt("SeedBank", "maxCards"));
        assertEquals(3, phone.getInt("SeedBank", "seedLimit"));
        assertEquals(60, phone.getInt("GameState", "damagePercent"));
        assertTrue(phone.getBool("GameScreen", "extraVisible"));
        assertEquals(12, ((byte[]) phone.get("Zombie", "coinOdds"))[0]);

        // Two -3 presses and a confirm reach shopState 3 on an item already owned; 55 there leaves
        // coins at 450.
        phone.press(-3, -3, -21);
        assertEquals(3, phone.getInt("GameScreen", "shopState"));
        phone.press(55);
        assertEquals(450, coins());
        phone.press(-22);
        assertEquals(0, phone.getInt("GameScreen", "gameState"));

        // Zeroes coins and items in memory; loadGame must bring back 450 and all six items from
        // the saved game.
        phone.set("Coins", "total", Integer.valueOf(0));
        phone.set("GameScreen", "itemBought", new boolean[6]);
        phone.call("GameScreen", "loadGame");
        assertEquals(450, coins());
        assertArrayEquals(new boolean[] {true, true, true, true, true, true}, (boolean[]) phone.get("GameScreen", "itemBought"));
    }

    @Test
    public void shortOfCoinsOffersTheCoinPurchase() {
        toShop();
        phone.press(-21);
        // With 0 coins, confirm gives shopState 2, whose confirm opens the coin offer.
        assertEquals(2, phone.getInt("GameScreen", "shopState"));
        assertEquals(0, coins());
        Connection.setPaid(true);
        phone.press(-21);
        assertEquals(16, phone.getInt("GameScreen2", "mode"));
        assertEquals(0, Play.pay(phone));
        phone.press(-21);
        assertTrue(phone.waitShowing("GameScreen"));
        // The paid purchase adds 5000 coins; the next confirm buys the first item for 2000,
        // leaving 3000.
        assertEquals(5000, coins());
        phone.press(-21);
        assertEquals(3000, coins());
    }

    @Test
    public void shopButtonInBattleReturnsToTheBattle() {
        phone = Play.battle();
        // Four -4 presses move the seed bank selection to slot 4, where confirm opens the shop
        // (gameState 1).
        phone.press(-4, -4, -4, -4);
        assertEquals(4, phone.getInt("SeedBank", "selected"));
        phone.press(-21);
        assertEquals(1, phone.getInt("GameScreen", "gameState"));
        phone.press(-22);
        assertEquals(4, phone.getInt("GameScreen", "gameState"));
    }
}

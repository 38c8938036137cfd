/*
 * Starts each test in a battle through Play.battle and checks the fight by reading and writing
 * game fields through the phone. Plants and zombies are often added directly with Play.addPlant
 * and Play.addZombie. until polls a field every 20 ms, so a test waits on a condition instead of a
 * fixed time. plant walks the seed bar and the lawn cursor with key presses, as a player would.
 */
package valvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The battle: planting, the plants' behaviours against zombies, bites, sun and coins, win and loss. */
public class BattleTest extends PhoneTest {
    private int sun() {
        return phone.getInt("GameState", "sun");
    }

    /** Waits until the sprite's field is below the value (or above it, given a negative value). */
    private boolean until(Object sprite, String field, int below, int seconds) {
        // Runs seconds * 50 rounds of 20 ms. With a negative value such as -100, it waits for the
        // field to rise above 100.
        for (int i = 0; i < seconds * 50; i++) {
            if (below >= 0 ? Play.intValue(sprite, field) < below : Play.intValue(sprite, field) > -below) {
                return true;
            }
            Phone.sleep(20);
        }
        return false;
    }

    @Test
    public void plantingSpendsSunCapacityAndStartsTheCooldown() {
        phone = Play.battle();
        // The battle opens with 50 sun, and planting the first card spends all of it.
        assertEquals(50, sun());
        phone.press(-21);
        assertEquals(1, phone.getInt("GameScreen", "placing"));
        phone.press(-21);
        assertEquals(0, sun());
        // Planting also lowers the Bounds budget; 118 is what remains after this plant.
        assertEquals(118, phone.getInt("Bounds", "budget"));
        Object sunflower = ((Object[]) phone.get("SeedBank", "plants"))[0];
        assertEquals(Play.columnX(0), Play.intValue(sunflower, "posX"));
        assertEquals(Play.laneY(0), Play.intValue(sunflower, "posY"));
        phone.press(-1);
        assertEquals(0, phone.getInt("GameScreen", "placing"));
        phone.set("GameState", "sun", Integer.valueOf(500));
        // The card just used is still cooling down, so confirming it places nothing and leaves
        // placing at 0.
        phone.press(-21);
        assertEquals(0, phone.getInt("SeedBank", "hintIndex"));
        assertEquals(0, phone.getInt("GameScreen", "placing"));

        // With a budget of 1, a card can be picked but not planted, so sun and budget stay the
        // same.
        phone.set("Bounds", "budget", Integer.valueOf(1));
        phone.press(-4, -21);
        assertEquals(1, phone.getInt("GameScreen", "placing"));
        phone.press(-4, -21);
        assertEquals(500, sun());
        assertEquals(1, phone.getInt("Bounds", "budget"));
    }

    @Test
    public void shovelRemovesThePlantUnderTheCursor() {
        phone = Play.battle();
        phone.press(-21, -21, -1);
        Object sunflower = ((Object[]) phone.get("SeedBank", "plants"))[0];
        assertEquals(300, Play.intValue(sunflower, "health"));
        // paused, one update of the plants moves the only plant one frame on
        phone.press(-22);
        try {
            Object frames = Play.value(sunflower, "frameData");
            // A single 60-frame row with state 0 and frame 0 makes the step from frame 0 to 1
            // predictable. The real frames are restored afterwards.
            sunflower.getClass().getField("frameData").set(sunflower, new byte[][] {new byte[60]});
            sunflower.getClass().getField("state").setByte(sunflower, (byte) 0);
            sunflower.getClass().getField("frame").setInt(sunflower, 0);
            Object bank = phone.get("GameScreen", "seedBank");
            bank.getClass().getMethod("update").invoke(bank);
            assertEquals(1, Play.intValue(sunflower, "frame"));
            sunflower.getClass().getField("frameData").set(sunflower, frames);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
        phone.press(-21);
        phone.press(-4, -4);
        // Card 2 is the shovel.
        assertEquals(2, phone.getInt("SeedBank", "selected"));
        phone.press(-21);
        Phone.sleep(300);
        // Sets the lawn cursor back to index 0 so the shovel lands on the sunflower.
        phone.set("Bounds", "cursor", Integer.valueOf(0));
        phone.press(-21);
        assertEquals(0, Play.intValue(sunflower, "health"));
    }

    @Test
    public void shootersHitZombiesInTheirRowAndTheyDie() {
        phone = Play.battle();
        phone.set("GameScreen", "tutorialDone", Boolean.TRUE);
        // Five shooter kinds, each in its own row 0 to 4, with a type 0 zombie at x 300 in the
        // same row.
        int[] shooters = {1, 2, 9, 10, 12};
        Object[] zombies = new Object[shooters.length];
        for (int i = 0; i < shooters.length; i++) {
            Play.addPlant(phone, shooters[i], 0, i);
            zombies[i] = Play.addZombie(phone, 0, 300, i);
        }
        for (int i = 0; i < shooters.length; i++) {
            assertTrue("kind " + shooters[i], until(zombies[i], "health", 100, 8));
        }
        // Row 1's zombie must die within 20 s. Once its death animation ends, GameField.update
        // drops it from the array.
        assertTrue(until(zombies[1], "health", 1, 20));
        Phone.sleep(300);
        assertFalse(java.util.Arrays.asList((Object[]) phone.get("GameField", "zombies")).contains(zombies[1]));
    }

    @Test
    public void lobbedTrunkRockBananaCherryCloudGinsengAndMushroom() {
        phone = Play.battle();
        phone.set("GameScreen", "tutorialDone", Boolean.TRUE);
        Play.addPlant(phone, 11, 0, 0);
        Object far = Play.addZombie(phone, 0, 200, 0);
        Play.addPlant(phone, 3, 3, 1);
        Object squashed = Play.addZombie(phone, 0, Play.columnX(4), 1);
        Play.addPlant(phone, 4, 3, 2);
        Object tripped = Play.addZombie(phone, 0, Play.columnX(4), 2);
        Play.addPlant(phone, 5, 3, 3);
        // The kind 5 plant faces two zombies: one at column 4 in row 3 and a type 1 at column 2 in
        // row 4. Both must reach zero health.
        Object[] blasted = {Play.addZombie(phone, 0, Play.columnX(4), 3), Play.addZombie(phone, 1, Play.columnX(2), 4)};
        Play.addPlant(phone, 6, 0, 4);
        Object balloon = Play.addZombie(phone, 9, 150, 4);
        Object hurt = Play.addPlant(phone, 8, 7, 0);
        Play.addPlant(phone, 7, 8, 0);
        try {
            // Kind 8 is set to 100 health next to kind 7 and must later rise above 100.
            hurt.getClass().getField("health").setInt(hurt, 100);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
        Play.addPlant(phone, 13, 6, 2);
        // The type 1 zombie at column 8 beside the kind 13 plant must keep the same x for 1.5 s.
        Object stopped = Play.addZombie(phone, 1, Play.columnX(8), 2);

        assertTrue(until(squashed, "health", 1, 3));
        assertTrue(until(tripped, "health", 100, 3));
        assertTrue(until(blasted[0], "health", 1, 4));
        assertTrue(until(blasted[1], "health", 1, 1));
        assertTrue(until(far, "health", 100, 8));
        assertTrue(until(hurt, "health", -100, 6));
        int x = Play.intValue(stopped, "posX");
        Phone.sleep(1500);
        assertEquals(x, Play.intValue(stopped, "posX"));
        // The type 9 zombie near the kind 6 plant either moves right, as GameField.addSprite
        // pushes type 9 zombies, or dies.
        assertTrue(Play.intValue(balloon, "posX") > 150 || Play.intValue(balloon, "health") <= 0);
    }

    @Test
    public void zombieBitesThePlantInItsWayUntilItDies() {
        phone = Play.battle();
        phone.set("GameScreen", "tutorialDone", Boolean.TRUE);
        Object cactus = Play.addPlant(phone, 8, 2, 2);
        Object zombie = Play.addZombie(phone, 4, Play.columnX(3), 2);
        // A type 4 zombie one column right of the kind 8 plant bites it below 1200 health and
        // shows state 2 while biting.
        assertTrue(until(cactus, "health", 1200, 8));
        assertEquals(2, Play.intValue(zombie, "state"));
        try {
            cactus.getClass().getField("health").setInt(cactus, 1);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
        assertTrue(until(cactus, "health", 1, 8));
        Phone.sleep(1500);
        // After the plant dies, the zombie returns to state 1.
        assertEquals(1, Play.intValue(zombie, "state"));
    }

    @Test
    public void sunFallsAndSunflowersAndCoinsPay() {
        phone = Play.battle();
        phone.press(-21, -21);
        int sun = sun();
        // Moving the clock 20 seconds ahead should bring falling sun, and sun + 50 is expected
        // within 12 s.
        phone.set("Clock", "seconds", Long.valueOf(((Long) phone.call("Clock", "now")).longValue() + 20));
        assertTrue(phone.waitFor("GameState", "sun", Integer.valueOf(sun + 50), 12));
        int coins = phone.getInt("Coins", "total");
        // Effect 9 at 100, 100 must pay 50 coins.
        phone.call("GameScreen", "addEffect", Byte.valueOf((byte) 9), Integer.valueOf(100), Integer.valueOf(100));
        assertTrue(phone.waitFor("Coins", "total", Integer.valueOf(coins + 50), 5));
    }

    /** Picks the card from the seed bar, plants it at the lawn's row and column, and goes back to the bar. */
    private void plant(int card, int row, int column) {
        while (phone.getInt("SeedBank", "selected") != card) {
            // Steps the bar one card at a time: -3 when past the card, -4 when before it.
            phone.press(phone.getInt("SeedBank", "selected") > card ? -3 : -4);
        }
        phone.press(-21);
        for (int i = 0; i < row; i++) {
            phone.press(-2);
        }
        for (int i = 0; i < column; i++) {
            phone.press(-4);
        }
        phone.press(-21);
        // row + 1 presses of -1: row presses climb back, and one more leaves the lawn. Row 2 takes
        // 3 presses.
        for (int i = 0; i <= row; i++) {
            phone.press(-1);
        }
    }

    @Test
    public void playingLevelOneToTheEndWinsItAndUnlocksTheNextPlant() {
        phone = Play.battle();
        phone.set("GameScreen", "tutorialDone", Boolean.TRUE);
        // a sunflower on the bridge, then two peas on it as the sun allows
        plant(0, 2, 0);
        for (int column = 2; column < 4; column++) {
            // Waits up to 40 s for sun to reach 100 before each pea card.
            for (int i = 0; i < 2000 && sun() < 100; i++) {
                Phone.sleep(20);
            }
            plant(1, 2, column);
        }
        Play.takeReward(phone, 150);
        assertEquals(1, phone.getInt("GameScreen", "level"));
        // Winning level 0 leaves three seeds and a limit of 3.
        assertEquals(3, phone.getInt("SeedBank", "seedLimit"));
        assertEquals(3, phone.getInt("SeedBank", "totalSeeds"));
        assertTrue(phone.waitFor("GameScreen", "introState", Integer.valueOf(1), 10));
        phone.set("GameScreen", "level", Integer.valueOf(0));
        // loadGame reads the saved level, replacing the 0 just set.
        phone.call("GameScreen", "loadGame");
        assertEquals(1, phone.getInt("GameScreen", "level"));
        // the next battle's clock starts anew, and the sky's sun with it
        Play.toSeedSelection(phone);
        Play.toBattle(phone, new int[] {0, 1});
        // In the new battle, a clock of 15 s brings sun to 75, so the clock and the sky's sun
        // started over.
        phone.set("Clock", "seconds", Long.valueOf(15));
        assertTrue(phone.waitFor("GameState", "sun", Integer.valueOf(75), 8));
    }

    @Test
    public void aZombieInTheHouseLosesAndRefusedReviveReturnsToTheModeMenu() {
        phone = Play.battle();
        phone.set("GameScreen", "tutorialDone", Boolean.TRUE);
        // A type 0 zombie at x 25 in row 1; stage 6 must follow within 6 s.
        Play.addZombie(phone, 0, 25, 1);
        assertTrue(phone.waitFor("GameScreen", "stage", Byte.valueOf((byte) 6), 6));
        phone.press(55);
        assertTrue(phone.waitShowing("GameScreen2"));
        // GameScreen2 opens in mode 12, and -22 declines it.
        assertEquals(12, phone.getInt("GameScreen2", "mode"));
        phone.press(-22);
        assertTrue(phone.waitShowing("GameScreen"));
        phone.press(55);
        // After the refusal, 55 leads to screen state 2 with sub-screen 6.
        assertEquals(2, phone.getInt("GameScreen", "screenState"));
        assertEquals(6, phone.getInt("GameScreen", "subScreenState"));
    }

    @Test
    public void paidReviveClearsTheHouseAndPlayGoesOn() {
        phone = Play.battle();
        phone.set("GameScreen", "tutorialDone", Boolean.TRUE);
        Object intruder = Play.addZombie(phone, 0, 25, 1);
        assertTrue(phone.waitFor("GameScreen", "stage", Byte.valueOf((byte) 6), 6));
        // With payment reported, the revive removes the intruder near the house, clears warned and
        // returns to stage 1.
        org.microemu.cldc.sms.Connection.setPaid(true);
        phone.press(55);
        assertEquals(0, Play.pay(phone));
        phone.press(-21);
        assertTrue(phone.waitShowing("GameScreen"));
        assertEquals(1, phone.getInt("GameScreen", "stage"));
        assertFalse(phone.getBool("GameField", "warned"));
        assertFalse(java.util.Arrays.asList((Object[]) phone.get("GameField", "zombies")).contains(intruder));
        // nextAction must no longer be the loss action 6.
        assertNotSame(Byte.valueOf((byte) 6), phone.get("GameScreen", "nextAction"));
    }
}

/*
 * Drives the game through the emulated phone, from the mode menu into an adventure. Keys go in
 * through press, and state is read, set or called by class and field name. Each test builds its
 * own phone and sets some fields directly, such as seed counts, level and story lines, to reach a
 * case quickly before checking what the screens do.
 */
package valvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Adventure: the loading, the level's story, the seed selection and its rules, the tutorial. */
public class AdventureTest extends PhoneTest {
    private void toModeMenu() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        Play.toModeMenu(phone);
    }

    private int dialog() {
        // Which dialog SeedBank shows; the tests compare its numeric code after each key sequence.
        return phone.getInt("SeedBank", "dialogType");
    }

    @Test
    public void loadingThenZombiesThenStoryPagesUpToTheChoice() {
        toModeMenu();
        phone.press(-21);
        assertTrue(phone.waitFor("LoadingScreen", "loadProgress", Integer.valueOf(12), 5));
        assertTrue(phone.waitFor("LoadingScreen", "running", Boolean.FALSE, 5));
        assertEquals(0, phone.getInt("GameScreen", "introState"));
        // GameField.load has already put the level's preview zombies into the array.
        assertTrue(((Object[]) phone.get("GameField", "zombies"))[0] != null);
        assertTrue(phone.waitFor("GameScreen", "introState", Integer.valueOf(1), 5));
        String[] lines = (String[]) phone.get("GameScreen", "introLines");
        // Five lines per page, rounded up: 12 lines give (12 + 4) / 5 = 3 pages.
        assertEquals((lines.length + 4) / 5, phone.getInt("GameScreen", "pageCount"));
        phone.set("GameScreen", "introLines", new String[12]);
        phone.set("GameScreen", "gameState", Byte.valueOf((byte) 3));
        // Re-entering state 0 from state 3 makes pageCount be computed again for the 12 lines just
        // swapped in.
        phone.call("GameScreen", "setGameState", Byte.valueOf((byte) 0));
        assertEquals(3, phone.getInt("GameScreen", "pageCount"));
        // Two presses move from page 0 to 2 while the story stays in state 1. Only a further press
        // on the last page moves it to the choice, state 2.
        phone.press(-21, -21);
        assertEquals(2, phone.getInt("GameScreen", "pageIndex"));
        assertEquals(1, phone.getInt("GameScreen", "introState"));
        phone.press(-21);
        assertEquals(2, phone.getInt("GameScreen", "pageIndex"));
        assertEquals(2, phone.getInt("GameScreen", "introState"));
        phone.press(-2);
        assertEquals(1, phone.getInt("GameScreen", "introSelection"));
        phone.press(-21);
        assertEquals(1, phone.getInt("GameScreen", "gameState"));
    }

    @Test
    public void sunflowerRequiredAndSeedLimitKept() {
        toModeMenu();
        Play.toStory(phone);
        // Four seeds to pick from but room for only three, so the limit can be reached.
        phone.set("SeedBank", "totalSeeds", Integer.valueOf(4));
        phone.set("SeedBank", "seedLimit", Integer.valueOf(3));
        Play.toSeedSelection(phone);
        // Picks cards 1, 2 and 3, leaving card 0 out and filling the limit, which brings up dialog
        // 4.
        phone.press(-4, -21, -4, -21, -4, -21);
        assertEquals(4, dialog());
        // Key 55 closes a dialog, and -22 tries to confirm. Each following sequence changes the
        // picks and checks which dialog comes up.
        phone.press(55, -21, -3, -21, -22);
        assertEquals(4, dialog());
        phone.press(55, -3, -3, -21, -22);
        assertEquals(2, dialog());
        phone.press(55, -4, -4, -21);
        assertEquals(3, dialog());
        // Exactly three seeds end up chosen, and confirming starts the battle in state 4.
        assertEquals(3, ((java.util.Vector) phone.get("SeedBank", "selectedSeeds")).size());
        phone.press(-22);
        assertEquals(4, phone.getInt("GameScreen", "gameState"));
        assertEquals(3, phone.getInt("SeedBank", "selectedCount"));
    }

    @Test
    public void snowLevelsRequireAPlate() {
        toModeMenu();
        phone.set("GameScreen", "level", Integer.valueOf(12));
        Play.toStory(phone);
        phone.set("SeedBank", "totalSeeds", Integer.valueOf(15));
        phone.set("SeedBank", "seedLimit", Integer.valueOf(3));
        Play.toSeedSelection(phone);
        phone.press(-21, -4, -21, -22);
        assertEquals(5, dialog());
        phone.press(55);
        // Puts the lawn cursor at 0 and the card cursor on seed 13 directly, so the next press
        // picks that seed.
        phone.set("Bounds", "cursor", Integer.valueOf(0));
        phone.set("SeedBank", "cursor", Integer.valueOf(13));
        phone.press(-21);
        assertEquals(3, dialog());
        phone.press(-22);
        assertEquals(4, phone.getInt("GameScreen", "gameState"));
        // This start gives 100 sun.
        assertEquals(100, phone.getInt("GameState", "sun"));
    }

    @Test
    public void tutorialStepsUntilDone() {
        phone = Play.battle();
        assertEquals(0, phone.getInt("GameScreen", "tutorialStep"));
        phone.press(-21);
        assertEquals(1, phone.getInt("GameScreen", "tutorialStep"));
        phone.press(-21);
        assertTrue(phone.waitFor("GameScreen", "tutorialStep", Integer.valueOf(3), 5));
        phone.set("GameState", "sun", Integer.valueOf(100));
        assertTrue(phone.waitFor("GameScreen", "tutorialDone", Boolean.TRUE, 10));
        // the zombies come 20 s after the tutorial, however long it took
        assertTrue(phone.waitFor("GameField", "total", Integer.valueOf(5), 3));
        // nextWave must fall within one second of now + 20, measured after the tutorial ends.
        assertEquals(((Long) phone.call("Clock", "now")).longValue() + 20, ((Long) phone.get("GameField", "nextWave")).longValue(), 1);
    }
}

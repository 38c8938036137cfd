package valvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.microemu.cldc.sms.Connection;

/** Test helper: the ways a player walks through the game's screens, for the tests that start later on. */
public class Play {
    /** Sound prompt "no", then any key on the title: the main menu. */
    public static void toMainMenu(Phone phone) {
        phone.press(-2, -21, 55);
        assertEquals(2, phone.getInt("GameScreen", "screenState"));
    }

    /** Opens the purchase screen of the current offer and pays with left soft; returns the result. */
    public static int pay(Phone phone) {
        assertTrue(phone.waitShowing("GameScreen2"));
        phone.press(-21);
        // Waits up to 2 s while the purchase screen is still on screenState 1 and payResult is
        // still -1.
        for (int i = 0; i < 100 && ((Number) phone.get("GameScreen2", "screenState")).intValue() == 1
                        && payResult(phone) == -1; i++) {
            Phone.sleep(20);
        }
        return payResult(phone);
    }

    static int payResult(Phone phone) {
        try {
            // payResult is an instance byte field of purchaseManager, which get cannot read
            // because it reads statics only.
            java.lang.reflect.Field f = phone.get("GameScreen", "purchaseManager").getClass().getDeclaredField("payResult");
            f.setAccessible(true);
            return f.getByte(phone.get("GameScreen", "purchaseManager"));
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** From the main menu: buys the activation (the stand-in set paid by this test) and opens the mode menu. */
    public static void toModeMenu(Phone phone) {
        // Paid only for this purchase; reset after it, so later purchases fail unless a test pays
        // again.
        Connection.setPaid(true);
        phone.press(-21);
        assertEquals(0, pay(phone));
        phone.press(-21);
        assertTrue(phone.waitShowing("GameScreen"));
        Connection.setPaid(false);
        phone.press(-21);
        assertEquals(6, phone.getInt("GameScreen", "subScreenState"));
    }

    /** From the mode menu: adventure, through the loading, to the intro's story (introState 1). */
    public static void toStory(Phone phone) {
        phone.press(-21);
        assertTrue(phone.waitFor("GameScreen", "introState", Integer.valueOf(1), 10));
    }

    /** From the story: pages to the choice, "start": the seed selection (gameState 2). */
    public static void toSeedSelection(Phone phone) {
        // Pages while introState is 1; the -21 after that picks "start".
        while (phone.getInt("GameScreen", "introState") == 1) {
            phone.press(-21);
        }
        phone.press(-21);
        assertEquals(2, phone.getInt("GameScreen", "gameState"));
    }

    /** From the seed selection: picks the seeds at these grid places, confirms: the battle (gameState 4). */
    public static void toBattle(Phone phone, int[] places) {
        int cursor = 0;
        for (int i = 0; i < places.length; i++) {
            // The cursor only moves forward and carries over between picks, so places must be
            // ascending; {0, 1} is one -21, one -4, one -21.
            for (; cursor < places[i]; cursor++) {
                phone.press(-4);
            }
            phone.press(-21);
        }
        phone.press(-22);
        // A second -22 is pressed only if the first did not reach gameState 4.
        if (phone.getInt("GameScreen", "gameState") != 4) {
            phone.press(-22);
        }
        assertEquals(4, phone.getInt("GameScreen", "gameState"));
    }

    /** A new game up to the battle of level 0 with the sunflower and the pea cannon. */
    public static Phone battle() {
        Phone phone = Phone.start();
        toMainMenu(phone);
        toModeMenu(phone);
        toStory(phone);
        toSeedSelection(phone);
        toBattle(phone, new int[] {0, 1});
        return phone;
    }

    /** Ends the battle as if its last zombie fell: the win, its transition, then a key for the reward. */
    public static void clearLevel(Phone phone) {
        // Up to 3 s for total to become non-zero, so that spawned is set to the level's real
        // count.
        for (int i = 0; i < 150 && phone.getInt("GameField", "total") == 0; i++) {
            Phone.sleep(20);
        }
        // spawned equal to total: every zombie of the level counts as come.
        phone.set("GameField", "spawned", phone.get("GameField", "total"));
        takeReward(phone, 3);
    }

    /** Waits up to seconds for the win, then its transition, then a key for the reward. */
    public static void takeReward(Phone phone, int seconds) {
        // The Byte matches any integer type of stage, as waitFor compares numbers by value.
        assertTrue(phone.waitFor("GameScreen", "stage", Byte.valueOf((byte) 4), seconds));
        assertTrue(phone.waitFor("GameScreen", "transitionPhase", Integer.valueOf(2), 10));
        phone.press(55);
    }

    /** Lane y (feet) of a lawn row, and x of a lawn column, as the game computes them for planting. */
    public static int laneY(int row) {
        // Row 0 gives 90 and row 2 gives 170, 40 apart.
        return 50 + (row + 1) * 40;
    }

    public static int columnX(int column) {
        // Column 0 gives 55 and column 3 gives 145; the 15 is half of a 30-wide column.
        return 40 + column * 30 + 15;
    }

    /** Puts a zombie of that type on the lawn, walking, the way GameField.checkWave does. */
    public static Object addZombie(Phone phone, int type, int x, int row) {
        return add(phone, "GameField", "zombies", "Zombie", new Object[] {Integer.valueOf(type), Integer.valueOf(x), Integer.valueOf(laneY(row)), Integer.valueOf(0), Byte.valueOf((byte) 1)});
    }

    /** Puts a plant of that kind on the lawn, the way SeedBank.sowSelectedSeed does. */
    public static Object addPlant(Phone phone, int kind, int column, int row) {
        return add(phone, "SeedBank", "plants", "GameState", new Object[] {Integer.valueOf(kind), Integer.valueOf(columnX(column)), Integer.valueOf(laneY(row)), Integer.valueOf(0)});
    }

    private static Object add(Phone phone, String owner, String array, String className, Object[] args) {
        try {
            Object[] slots = (Object[]) phone.get(owner, array);
            // Loaded through the MIDlet's class loader so that it is the game's class; newInstance
            // needs a public no-argument constructor.
            Object sprite = phone.midlet().getClass().getClassLoader().loadClass("valvovio." + className).newInstance();
            for (java.lang.reflect.Method m : sprite.getClass().getMethods()) {
                // Every public init with that argument count is invoked, not just the first.
                if (m.getName().equals("init") && m.getParameterTypes().length == args.length) {
                    m.invoke(sprite, args);
                }
            }
            for (int i = 0; i < slots.length; i++) {
                // A slot is free when empty or when its sprite's health is 0 or below; the first
                // free one is overwritten.
                if (slots[i] == null || ((Number) value(slots[i], "health")).intValue() <= 0) {
                    slots[i] = sprite;
                    return sprite;
                }
            }
            throw new IllegalStateException("no free slot in " + array);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** A public field of one of the game's objects (a plant, a zombie). */
    public static Object value(Object sprite, String field) {
        try {
            // getField finds public fields only, inherited ones included.
            return sprite.getClass().getField(field).get(sprite);
        } catch (Exception e) {
            throw new IllegalStateException(field + ": " + e);
        }
    }

    public static int intValue(Object sprite, String field) {
        return ((Number) value(sprite, field)).intValue();
    }
}

/*
 * Manages the plant roster for a round: the seed-picking grid, the seed bar with its prices and
 * cooldowns, and a fixed pool of 45 plant objects that are planted, updated, drawn and removed.
 * All state is static and shared, and the single instance only routes per-frame calls (update,
 * keyPressed, drawAllSeed, drawSelectSeed) into it. The normal order is resetSelection, then
 * keyPressed on the picking grid until a confirm allocates the cooldown arrays, then
 * sowSelectedSeed and update during play. The endless mode instead uses randomizePicks,
 * sowRandomSeed and the energy counter. Cooldown lengths can be saved to and loaded from a record
 * store.
 */
package valvovio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SeedBank
{ //种子种植类
    /**
     * Created lazily by getInstance; it holds no fields of its own.
     */
    private static SeedBank instance = null;
    /**
     * Maximum number of seeds the player may pick. resetSelection raises a zero value back to 2.
     */
    public static int seedLimit = 2;
    /**
     * Number of seed-bar slots drawn during play; copied from selectedSeeds.size() only when a
     * confirm dialog is accepted.
     */
    public static int selectedCount = 0;
    public static int maxCards = 6;

    /**
     * Index into selectedSeeds (and into the cooldown arrays) of the seed the player will plant
     * next.
     */
    public static int selected = 0;
    /**
     * Integer seed ids in the order they were picked. Position i here matches readyFlags[i],
     * cooldownStamps[i] and cooldownTotals[i].
     */
    private static Vector selectedSeeds = new Vector();
    private static int[] slotPlants = null; //选种子画面，id对应幼苗id  {0,1,2,3,-1,-1,....}
    /**
     * Grid cell under the pointer on the picking screen, from 0 to totalSeeds - 1; cells are laid
     * out four per row.
     */
    private static int cursor = 0;
    private static int chosenCount = 0;//已选种子数减一，未选时为-1
    /**
     * Fixed pool of plants. A null or dead entry is a free slot that planting reuses before any
     * new object is made, so at most 45 plants can exist at once.
     */
    private static GameState[] plants = new GameState[45];
    /**
     * Maps a grid cell to a seed id, so cell 2 shows and selects seed 3.
     */
    public static final int[] seedOrder =
    {
        0, 1, 3, 2, 7, 5, 8, 11, 4, 10, 6, 13, 12, 14, 9
    };
    /**
     * How many random picks the endless bar shows; sowRandomSeed shrinks it as energy runs low,
     * and resetSelection puts it back to 6.
     */
    public static int pickCount = 6;
    private static int[] randomPicks = new int[6]; //随机种子id
    private static byte energy = 0;//种植的种子上限
    /**
     * Starting energy per endless level, indexed by GameScreen.endlessLevel, which must stay below
     * 17.
     */
    private static final byte[] levelEnergy =
    {
        20, 20, 30, 30, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50
    };
    public static int endlessSelected = 0;
    public static int totalSeeds = 0; //种子数量
    public static String[] seedNames =
    {
        "\u5411\u65e5\u8475", "\u7eff\u8c46\u70ae", "\u8702\u7a9d", "\u77f3\u5934\u602a", "\u9999\u8549", "\u6a31\u6843", "\u4e4c\u4e91", "\u4eba\u53c2", "\u4ed9\u4eba\u638c", "\u706b\u9f99\u679c", "\u98df\u4eba\u82b1", "\u6811\u602a", "\u571f\u8c46", "\u7ea2\u8611\u83c7", "\u76d8\u5b50"
    };
    public static String[] seedDescriptions =
    {
        "\u4e3a\u690d\u7269\u5236\u9020\u9633\u5149", "\u5411\u524d\u65b9\u53d1\u5c04\u70ae\u5f39", "\u5411\u654c\u4eba\u53d1\u5c04\u8702\u871c", "\u538b\u6241\u6700\u8fd1\u7684\u654c\u4eba\uff0c", "\u7eca\u5012\u6700\u8fd1\u7684\u654c\u4eba", "\u6d88\u706d\u56db\u5468\u7684\u654c\u4eba", "\u5439\u8d70\u6c14\u7403\u654c\u4eba", "\u7ed9\u53d7\u4f24\u7684\u690d\u7269\u52a0\u8840", "\u963b\u6321\u654c\u4eba\u524d\u8fdb", "\u5411\u654c\u4eba\u55b7\u5c04\u7099\u70ed\u7684\u706b\u7130", "\u53d1\u5c04\u901f\u5ea6\u8d85\u5feb\u7684\u7c98\u6db2", "\u6254\u51fa\u6811\u5e72\u51fb\u6253\u654c\u4eba", "\u53d1\u5c04\u4e24\u9897\u571f\u8c46\u5b50\u5f39", "\u4f7f\u654c\u4eba\u505c\u6b62\u524d\u8fdb", "\u96ea\u5730\u4e2d\u627f\u8f7d\u690d\u7269"
    };
    /**
     * Cooldown length per seed id, compared against differences of Clock.now() values in update.
     * resetTimeFlags and loadTimeFlags overwrite it.
     */
    private static long[] cooldownSeconds =
    {
        8, 5, 5, 20, 20, 25, 5, 5, 20, 5, 5, 5, 5, 5, 5
    };
    /**
     * Source x and y of each seed's 44 by 44 picture, stored as pairs: seed id n uses entries 2n
     * and 2n+1.
     */
    private static int[] iconRects =
    {
        132, 44, 0, 88, 88, 44, 0, 0, 44, 0, 88, 0, 132, 0, 176, 0, 176, 44, 0, 44, 44, 44, 44, 88, 88, 88, 132, 88, 176, 88
    };
    /**
     * Per bar slot, whether the cooldown has elapsed; recreated by allocateCooldowns when a
     * selection is confirmed.
     */
    private static boolean[] readyFlags;
    /**
     * Per bar slot, three times: [0] the start, [1] the last check, and [2] the elapsed time that
     * update works out.
     */
    private static long[][] cooldownStamps;
    private static long[] cooldownTotals;
    /**
     * Cost of each seed id passed to Bounds.canAfford with Bounds.budget before any plant is
     * placed.
     */
    public static final int[] spaceCosts =
    {
        2, 2, 2, 2, 2, 2, 2, 4, 2, 2, 2, 2, 2, 2, 1
    };
    /**
     * Sun cost per seed id; sowSelectedSeed subtracts it from GameState.sun, and getSeedState
     * checks it first.
     */
    private static final int[] prices =
    {
        50, 100, 150, 100, 100, 150, 100, 50, 100, 100, 100, 100, 200, 50, 50
    };
    /**
     * Which canImages picture drawSelectSeed shows; only 0 and 1 are drawn, and -1 hides it.
     */
    public static int hintIndex = -1;
    private static int hintTimer = 0;
    private static String[] numberNames =
    {
        "\u96f6", "\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u4e03", "\u516b", "\u4e5d"
    };
    /**
     * True while a dialog is up on the picking screen; keyPressed then handles the dialog instead
     * of moving the cursor.
     */
    private static boolean confirming = false;
    private static int dialogType = 0;
    /**
     * Maps a seed id to its column in the strip of 23-pixel seed-bar icons, so seed 8 uses column
     * 10.
     */
    private static final int[] iconIndex =
    {
        0, 1, 2, 3, 4, 5, 6, 7, 10, 8, 9, 11, 12, 13, 14
    };
    /**
     * Rows of {plant index, priority} for living plants, sorted in update from highest to lowest
     * priority.
     */
    private static int[][] sortedOrder = new int[SeedBank.plants.length][2];
    private static int aliveCount = 0;
    private static int sortedCount = 0;

    /**
     * Sets every cooldown length to 1, then saves all of them, so loadTimeFlags later restores the
     * short cooldowns as well.
     */
    public static void resetTimeFlags()
    {
        for (int j = 0; j < SeedBank.cooldownSeconds.length; j++)
        {
            SeedBank.cooldownSeconds[j] = 1L;
        }

        // Each length is written as an 8-byte long, so the record holds 15 times 8 = 120 bytes, in
        // the same order that loadTimeFlags reads them back.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            for (int j = 0; j < SeedBank.cooldownSeconds.length; j++)
            {
                dos.writeLong(SeedBank.cooldownSeconds[j]);
            }
            dos.flush();
            byte[] saveTimes = baos.toByteArray();
            RecordStore rs;

            rs = RecordStore.openRecordStore("TimeFlag", true);
            // The store holds a single record: record id 1 is overwritten if it exists, and
            // otherwise the first add creates it.
            if (rs.getNumRecords() > 0)
            {
                rs.setRecord(1, saveTimes, 0, saveTimes.length);
            }
            else
            {
                rs.addRecord(saveTimes, 0, saveTimes.length);
            }

            baos.close();
            dos.close();
            rs.closeRecordStore();
        }
        catch (RecordStoreNotOpenException notOpenException)
        {
            notOpenException.printStackTrace();
        }
        catch (InvalidRecordIDException invalidRecordIDException)
        {
            invalidRecordIDException.printStackTrace();
        }
        catch (RecordStoreException recordStoreException)
        {
            recordStoreException.printStackTrace();
        }
        catch (IOException iOException)
        {
            iOException.printStackTrace();
        }
    }

    /**
     * Reads the saved lengths back into cooldownSeconds. If nothing has been saved yet, it creates
     * the empty store and keeps the values in the array as they are.
     */
    public static void loadTimeFlags()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore("TimeFlag", true);
            if (rs.getNumRecords() > 0)
            {
                byte[] load = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(load);
                DataInputStream dis = new DataInputStream(bais);
                // A record shorter than 120 bytes ends in an IOException, caught below, after the
                // earlier entries have already been replaced.
                for (int j = 0; j < SeedBank.cooldownSeconds.length; j++)
                {
                    SeedBank.cooldownSeconds[j] = dis.readLong();
                }
                dis.close();
                bais.close();
            }
            if (rs != null)
            {
                rs.closeRecordStore();
            }
        }
        catch (RecordStoreNotOpenException recordStoreNotOpenException)
        {
            recordStoreNotOpenException.printStackTrace();
        }
        catch (RecordStoreException recordStoreException)
        {
            recordStoreException.printStackTrace();
        }
        catch (IOException iOException)
        {
            iOException.printStackTrace();
        }
    }

    /**
     * Fills the endless bar with random seeds taken from the first totalSeeds cells of seedOrder;
     * totalSeeds must be above zero or the modulo throws.
     */
    public static void randomizePicks()
    {
        Random rnd = new Random();
        for (int i = 0; i < SeedBank.pickCount; i++)
        {
            // Math.abs of the remainder gives 0 to totalSeeds - 1. With totalSeeds 4 and nextInt
            // giving -7, the remainder is -3, the index is 3, and the seed is seedOrder[3] = 2.
            SeedBank.randomPicks[i] = SeedBank.seedOrder[Math.abs(rnd.nextInt() % SeedBank.totalSeeds)];
        }
    }

    /**
     * Draws the endless seed bar: the sun panel, the counter images placed just past pickCount
     * slots, a dark backing sized by selectedCount, and one framed icon for each random pick.
     */
    public static void drawRandomSeedBar(Graphics g)
    {
        g.drawImage(LoadingScreen.sunImage, 0 - GameScreen.scrollX, 0, Graphics.TOP|Graphics.LEFT);
        g.drawImage(LoadingScreen.numberImages[0], 40 + (SeedBank.pickCount + 2) * 26 - GameScreen.scrollX, 5, Graphics.TOP|Graphics.LEFT);
        g.drawImage(LoadingScreen.numberImages[1], 40 + (SeedBank.pickCount + 1) * 26 - GameScreen.scrollX, 5, Graphics.TOP|Graphics.LEFT);
        g.drawImage(LoadingScreen.blockImages[3], 40 + SeedBank.pickCount * 26 - GameScreen.scrollX, 10, Graphics.TOP|Graphics.LEFT);
        g.setColor(0);
        // Slots are 26 pixels apart starting at x 30, and every x is shifted left by
        // GameScreen.scrollX so the bar scrolls with the field.
        g.fillRect(28 - GameScreen.scrollX, 0, 5 + SeedBank.selectedCount * 26, 47);
        g.setColor(4218944);
        g.fillRect(29 - GameScreen.scrollX, 1, 1, 45);
        g.fillRect(29 - GameScreen.scrollX +SeedBank.selectedCount * 26 + 2, 1, 1, 45);

        for (int j = 0; j < SeedBank.pickCount; j++){
            g.drawImage(LoadingScreen.blockImages[0], j * 26 + 30 - GameScreen.scrollX, 1, Graphics.TOP|Graphics.LEFT);
        }
        for (int j = 0; j < SeedBank.pickCount; j++){
            MenuScreen.drawClip(g, SeedBank.iconIndex[SeedBank.randomPicks[j]] * 23, 0, 23, 23, 2 + j * 26 + 30 - GameScreen.scrollX, 14, 0, LoadingScreen.blockImages[1]);
        }
    }

    /**
     * Plants the endless pick at endlessSelected into the first free pool slot, as long as Bounds
     * allows its space cost and energy is above zero. The third argument is not read.
     */
    public static boolean sowRandomSeed(int x, int y, int unused)
    {
        int stage = 0;
        try
        {
            if (Bounds.canAfford(Bounds.budget, spaceCosts[randomPicks[endlessSelected]]))
            {
                for (int i = 0; i < SeedBank.plants.length; i++)
                {
                    // With energy at zero no slot qualifies, so the loop finishes and the method
                    // returns false without planting.
                    if ((SeedBank.plants[i] == null || SeedBank.plants[i].isDead()) && SeedBank.energy > 0)
                    {
                        // stage records how far the planting got, so the catch below can print
                        // where an exception was thrown.
                        stage = 1;
                        if (SeedBank.plants[i] == null)
                        {
                            SeedBank.plants[i] = new GameState();
                        }
                        stage = 3;
                        SeedBank.plants[i].init(SeedBank.randomPicks[SeedBank.endlessSelected], x, y, 0);
                        SeedBank.energy = (byte) (SeedBank.energy - 1);
                        // The used pick is replaced by a new random seed at once, so the bar never
                        // has an empty slot.
                        SeedBank.randomPicks[SeedBank.endlessSelected] = SeedBank.seedOrder[Math.abs(new Random().nextInt() % SeedBank.totalSeeds)];
                        // Once energy falls below 7, each planting removes one slot from the right
                        // of the bar. Example: energy 7 becomes 6, so pickCount drops from 6 to 5.
                        if (SeedBank.energy < 7 && SeedBank.pickCount > 0)
                        {
                            SeedBank.pickCount--;
                        }

                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("sowing " + e + " bug " + stage);
        }
        return false;
    }

    /**
     * Draws the current endless pick at a field position, converting to screen x with
     * Bounds.getScrollX, then resets the clip that drawClip leaves behind.
     */
    public static void drawRandomSeedCursor(Graphics g, int x, int y)
    {
        MenuScreen.drawClip(g, SeedBank.iconIndex[SeedBank.randomPicks[SeedBank.endlessSelected]] * 23, 0, 23, 23, x - Bounds.getScrollX(), y, 0, LoadingScreen.blockImages[1]);
        g.setClip(0, 0, 240, 320);
    }

    private SeedBank()
    {
    }

    public static SeedBank getInstance()
    {
        if (SeedBank.instance == null)
        {
            SeedBank.instance = new SeedBank();
        }
        return SeedBank.instance;
    }

    /**
     * Marks every slot ready: start and last check are set to now and elapsed to the full length,
     * so the next update sees elapsed >= total and keeps the slot ready.
     */
    private static void resetCooldowns()
    {
        for (int i = 0; i < SeedBank.cooldownStamps.length; i++)
        {
            SeedBank.cooldownStamps[i][0] = SeedBank.cooldownStamps[i][1] = Clock.now();
            // Needs readyFlags, cooldownStamps and cooldownTotals to be sized to selectedSeeds
            // already, which allocateCooldowns does.
            SeedBank.cooldownStamps[i][2] = SeedBank.cooldownSeconds[((Integer) SeedBank.selectedSeeds.elementAt(i))];
            SeedBank.cooldownTotals[i] = SeedBank.cooldownSeconds[((Integer) SeedBank.selectedSeeds.elementAt(i))];
            SeedBank.readyFlags[i] = true;
        }
    }

    /**
     * Draws a 3-pixel green bar under each slot, scaled to 23 pixels. Example: a total of 8 with 4
     * elapsed gives 23 * 4 / 8 = 11 pixels.
     */
    private static void drawCooldownBars(Graphics g)
    {
        g.setColor(65280);
        for (int i = 0; i < SeedBank.cooldownStamps.length; i++)
        {
            // Assumes each total is non-zero; a zero total makes this long division throw.
            int w = (int) (23L * SeedBank.cooldownStamps[i][2] / SeedBank.cooldownTotals[i]);

            g.fillRect(i * 26 + 30 + 2 - GameScreen.scrollX, 40, w, 3);
        }
    }

    /**
     * Prepares a fresh round: it resets the endless bar and sun, sets energy for the endless
     * level, kills every pooled plant, and empties the picking grid and the selection.
     */
    public static void resetSelection()
    {
        SeedBank.pickCount = 6;
        SeedBank.confirming = false;
        SeedBank.dialogType = 0;
        GameScreen.initSun();
        SeedBank.energy = levelEnergy[GameScreen.endlessLevel];
        // Keeps at least two seeds on the grid and a pick limit of at least two, so the cursor
        // arithmetic and the random picks have cells to use.
        if (SeedBank.totalSeeds == 0)
        {
            SeedBank.totalSeeds = 2;
        }

        if (seedLimit == 0)
        {
            seedLimit = 2;
        }

        for (int i = 0; i < SeedBank.plants.length; i++)
        {
            if (SeedBank.plants[i] != null)
            {
                // Plants are killed rather than nulled, so their objects stay in the pool for
                // reuse.
                SeedBank.plants[i].kill();
            }
        }

        SeedBank.selectedSeeds.removeAllElements();

        // One grid flag per visible cell, -1 meaning unchosen; it is resized to totalSeeds on each
        // reset.
        SeedBank.slotPlants = new int[SeedBank.totalSeeds];

        for (int i = 0; i < SeedBank.slotPlants.length; i++)
        {
            SeedBank.slotPlants[i] = -1;
        }

        // -1 means nothing chosen yet; it counts picks minus one, so the limit is reached when it
        // equals seedLimit - 1.
        SeedBank.chosenCount = -1;

        SeedBank.cursor = 0;
        SeedBank.selected = 0;
    }

    /**
     * Sizes the three cooldown arrays to the current selection; their contents stay empty until
     * the totals and resetCooldowns fill them.
     */
    private static void allocateCooldowns()
    {
        SeedBank.readyFlags = new boolean[SeedBank.selectedSeeds.size()];
        SeedBank.cooldownStamps = new long[SeedBank.selectedSeeds.size()][3];
        SeedBank.cooldownTotals = new long[SeedBank.selectedSeeds.size()];
    }

    /**
     * Reports the selected slot as 2 when it is ready and affordable, 1 when sun is short (even if
     * it is also cooling down), and 0 when it is only cooling down. Each case sets a value, so -1
     * is never returned.
     */
    public static int getSeedState()
    {
        boolean ready = SeedBank.readyFlags[SeedBank.selected];
        boolean enough = (GameState.sun - SeedBank.prices[((Integer) SeedBank.selectedSeeds.elementAt(SeedBank.selected))]) >= 0;
        int mode = -1;
        if (!ready)
        {
            mode = 0;
        }

        if (!enough)
        {
            mode = 1;
        }

        if ((ready) && (enough))
        {
            mode = 2;
        }

        return mode;
    }

    /**
     * Plants the selected bar seed if its cooldown is done, the sun covers its price and Bounds
     * allows its space cost. It uses the first null or dead pool slot and restarts that slot's
     * cooldown. The third argument is not read.
     */
    public static boolean sowSelectedSeed(int x, int y, int unused)
    {
        int stage = 0;
        try
        {
            if ((SeedBank.readyFlags[SeedBank.selected]) && (GameState.sun - SeedBank.prices[((Integer) SeedBank.selectedSeeds.elementAt(SeedBank.selected))]) >= 0 && Bounds.canAfford(Bounds.budget, spaceCosts[((Integer) SeedBank.selectedSeeds.elementAt(SeedBank.selected))]))
            {
                for (int i = 0; i < SeedBank.plants.length; i++)
                {
                    if ((SeedBank.plants[i] == null) || (SeedBank.plants[i].isDead()))
                    {
                        stage = 1;
                        if (SeedBank.plants[i] == null)
                        {
                            SeedBank.plants[i] = new GameState();
                        }
                        stage = 2;
                        // Zeroing elapsed and setting start and last check to now makes the next
                        // update find elapsed below the total, which marks the slot not ready
                        // until the time passes again.
                        for (int j = 0; j < SeedBank.cooldownStamps[SeedBank.selected].length; j++)
                        {
                            SeedBank.cooldownStamps[SeedBank.selected][j] = 0L;
                        }
                        SeedBank.cooldownStamps[SeedBank.selected][0] = SeedBank.cooldownStamps[SeedBank.selected][1] = Clock.now();
                        stage = 3;
                        SeedBank.plants[i].init(((Integer) SeedBank.selectedSeeds.elementAt(SeedBank.selected)), x, y, 0);
                        // Sun is taken only after init has run, so an exception inside init leaves
                        // the sun as it was.
                        GameState.sun -= SeedBank.prices[((Integer) SeedBank.selectedSeeds.elementAt(SeedBank.selected))];

                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("sowing " + e + " bug " + stage);
        }
        // Reached when a check fails, when all 45 slots hold living plants, or after an exception.
        return false;
    }

    /**
     * Kills the first living plant standing exactly on (x, y). It searches the sorted snapshot
     * from the last update, so a plant added since then is not found.
     */
    public static void removePlantAt(int x, int y)
    {
        for (int i = 0; i < SeedBank.sortedCount; i++)
        {
            if ((SeedBank.plants[SeedBank.sortedOrder[i][0]] != null) && (!SeedBank.plants[SeedBank.sortedOrder[i][0]].isDead()) && (SeedBank.plants[SeedBank.sortedOrder[i][0]].posX == x) && (SeedBank.plants[SeedBank.sortedOrder[i][0]].posY == y))
            {
                SeedBank.plants[SeedBank.sortedOrder[i][0]].kill();
                return;
            }
        }
    }

    /**
     * Paints living plants. On levels 12 to 15 of either mode, kind 14 is painted in a first pass;
     * elsewhere kind 14 is never painted.
     */
    public static void drawPlants(Graphics g)
    {
        boolean isSnowLevel = false;
        if (GameScreen.gameMode == 0)
        {
            if ((GameScreen.level >= 12) && (GameScreen.level <= 15))
            {
                isSnowLevel = true;
            }
        }
        else if ((GameScreen.gameMode == 1) && GameScreen.endlessLevel >= 12 && GameScreen.endlessLevel <= 15)
        {
            isSnowLevel = true;
        }

        if (isSnowLevel) //先画盘子，使其在其他植物下面
        {
            for (int i = 0; i < SeedBank.plants.length; i++)
            {
                if ((SeedBank.plants[i] != null) && (!SeedBank.plants[i].isDead()) && (SeedBank.plants[i].kind == 14))
                {
                    SeedBank.plants[i].paint(g);
                }
            }
        }
        for (int i = 0; i < SeedBank.plants.length; i++)
        {
            if ((SeedBank.plants[i] != null) && (!SeedBank.plants[i].isDead()) && (SeedBank.plants[i].kind != 14))
            {
                SeedBank.plants[i].paint(g);
            }
        }
    }

    /**
     * Runs once per frame. It rebuilds the priority order of living plants, advances the bar
     * cooldowns in mode 0, and then updates the plants from highest to lowest priority.
     */
    public final void update()
    {
        SeedBank.aliveCount = 0;
        for (int i = 0; i < SeedBank.plants.length; i++)
        {
            if ((SeedBank.plants[i] != null) && (!SeedBank.plants[i].isDead()))
            {
                SeedBank.sortedOrder[SeedBank.aliveCount][0] = i;
                SeedBank.sortedOrder[SeedBank.aliveCount][1] = SeedBank.plants[i].priority;
                SeedBank.aliveCount++;
            }
        }
        SeedBank.sortedCount = SeedBank.aliveCount;
        // Swap sort, descending by priority. Equal priorities are not swapped, so the result is
        // not guaranteed to keep their pool order.
        for (int i = 0; i < SeedBank.sortedCount - 1; i++)
        {
            for (int j = i + 1; j < SeedBank.sortedCount; j++)
            {
                if (SeedBank.sortedOrder[i][1] < SeedBank.sortedOrder[j][1])
                {
                    // Swaps both columns with XOR; this works because j is always greater than i,
                    // so the two rows are never the same row.
                    for (int k = 0; k < SeedBank.sortedOrder[i].length; k++)
                    {
                        SeedBank.sortedOrder[i][k] = SeedBank.sortedOrder[i][k] ^ SeedBank.sortedOrder[j][k];
                        SeedBank.sortedOrder[j][k] = SeedBank.sortedOrder[j][k] ^ SeedBank.sortedOrder[i][k];
                        SeedBank.sortedOrder[i][k] = SeedBank.sortedOrder[i][k] ^ SeedBank.sortedOrder[j][k];
                    }
                }
            }
        }
        if (GameScreen.gameMode == 0)
        {
            // A slot that has reached its total stays ready and keeps its start moving to now.
            // Otherwise elapsed is worked out as now minus start. Example: start 1000 and now 1003
            // give an elapsed of 3.
            for (int i = 0; i < SeedBank.cooldownStamps.length; i++)
            {
                if (SeedBank.cooldownStamps[i][2] >= SeedBank.cooldownTotals[i])
                {
                    SeedBank.readyFlags[i] = true;
                    SeedBank.cooldownStamps[i][0] = Clock.now();
                }
                else
                {
                    SeedBank.readyFlags[i] = false;
                    SeedBank.cooldownStamps[i][1] = Clock.now();
                    SeedBank.cooldownStamps[i][2] = (SeedBank.cooldownStamps[i][1] - SeedBank.cooldownStamps[i][0]);
                }
            }
        }
        // Uses the snapshot count, so plants planted during this loop wait for the next frame.
        for (int i = 0; i < SeedBank.sortedCount; i++)
        {
            if ((SeedBank.plants[SeedBank.sortedOrder[i][0]] != null) && (!SeedBank.plants[SeedBank.sortedOrder[i][0]].isDead()))
            {
                SeedBank.plants[SeedBank.sortedOrder[i][0]].update();
            }
        }
    }

    /**
     * Draws the picking screen. The seed pictures sit in a grid of four per row, 54 pixels apart
     * across and 48 down, so cell 5 lands at x 71 and y 104.
     */
    public final void drawAllSeed(Graphics g)
    {
        int stage = 0;
        try
        {
            g.drawImage(LoadingScreen.showImages[0], 0, 0, Graphics.TOP|Graphics.LEFT);
            g.setColor(16711935);
            stage = 1;
            for (int i = 0; i < SeedBank.totalSeeds; i++)
            {
                drawSeedIcon(g, SeedBank.seedOrder[i], 17 + i % 4 * 54, 56 + i / 4 * 48);
            }
            stage = 2;
            g.drawImage(LoadingScreen.outImages[3], 179, 203, Graphics.TOP|Graphics.LEFT);
            // Shows seedLimit as the number of picks allowed.
            MenuScreen.drawNumber(g, new StringBuffer().append("").append(SeedBank.seedLimit).toString(), 181, 221, 10, 12, true, LoadingScreen.outImages[2]);
            // An overlay marks each chosen cell, offset one pixel up and left from its seed
            // picture.
            for (int i = 0; i < SeedBank.slotPlants.length; i++)
            {
                if (SeedBank.slotPlants[i] != -1)
                {
                    g.drawImage(LoadingScreen.showImages[1], 16 + i % 4 * 54, 55 +i / 4 * 48, Graphics.TOP|Graphics.LEFT);
                }
            }
            stage = 3;
            g.drawImage(LoadingScreen.figerImage, 30 + SeedBank.cursor % 4 * 54, 75 +SeedBank.cursor / 4 * 48, Graphics.TOP|Graphics.LEFT);
            stage = 4;
            g.setColor(0);
            // The description of the seed under the cursor is drawn one character at a time, seven
            // per row, 18 pixels across and 20 down.
            for (int i = 0; i < SeedBank.seedDescriptions[SeedBank.seedOrder[SeedBank.cursor]].length(); i++)
            {
                g.drawString(SeedBank.seedDescriptions[SeedBank.seedOrder[SeedBank.cursor]].substring(i, i + 1), 20 + i % 7 * 18, 260 + i / 7 * 20, Graphics.TOP|Graphics.LEFT);
            }
            if (SeedBank.confirming)
            {
                g.setColor(65280);
                if (SeedBank.dialogType == 1)
                {
                    g.drawImage(LoadingScreen.messageImage, 120, 110, Graphics.HCENTER|Graphics.VCENTER);
                    MenuScreen.drawTextGrid(g, "\u786e\u5b9a\u53ea\u9009\u8fd9\u4e00\u79cd\u690d\u7269\uff1f", 65280, 40, 140, 9);
                }
                else if (SeedBank.dialogType == 2)
                {
                    g.drawImage(LoadingScreen.messageImage, 120, 110, Graphics.HCENTER|Graphics.VCENTER);
                    StringBuffer choiceLabel = new StringBuffer().append("\u4f60\u786e\u5b9a\u4e48\uff1f\u5176\u5b9e\u8fd8\u53ef\u4ee5\u518d\u9009");
                    // Picks still open; for example a limit of 4 with chosenCount 1 (two chosen)
                    // gives 2. It indexes numberNames, so it must stay from 0 to 9.
                    int remaining = SeedBank.seedLimit - SeedBank.chosenCount - 1;
                    MenuScreen.drawTextGrid(g, choiceLabel.append(SeedBank.numberNames[remaining]).append("\u79cd\uff01").toString(), 65280, 40, 140, 9);
                }
                else if (SeedBank.dialogType == 3)
                {
                    g.drawImage(LoadingScreen.messageImage, 120, 110, Graphics.HCENTER|Graphics.VCENTER);
                    MenuScreen.drawTextGrid(g, "\u5df2\u7ecf\u5b8c\u6210\u53ef\u4ee5\u6e38\u620f\uff01\u6309\u53f3\u8f6f\u952e\u786e\u5b9a\u3002", 65280, 40, 140, 9);
                }
                else if (SeedBank.dialogType == 4)
                {
                    g.drawImage(LoadingScreen.outImages[4], 120, 110, Graphics.HCENTER|Graphics.VCENTER);
                }
                else if (SeedBank.dialogType == 5)
                {
                    g.drawImage(LoadingScreen.outImages[5], 120, 110, Graphics.HCENTER|Graphics.VCENTER);
                }
            }
            else
            {
                // The prompt image is skipped on frames where RandomUtil.nextInt(30) gives 20 or
                // less, so it is drawn only on some frames.
                if (RandomUtil.nextInt(30) <= 20){
                    return;
                }
                // Once something is chosen, the prompt shows only while picks remain; with nothing
                // chosen, a different prompt image is shown.
                if (SeedBank.chosenCount != -1){
                    if (SeedBank.seedLimit - SeedBank.chosenCount - 1 > 0){
                        g.drawImage(LoadingScreen.outImages[1], 0, 140, Graphics.TOP|Graphics.LEFT);
                    }
                }
                else{
                    g.drawImage(LoadingScreen.outImages[0], 0, 140, Graphics.TOP|Graphics.LEFT);
                }
            }
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("drawAllSeed ").append(e).append(" bug ").append(stage).append(" allfruits ").append(SeedBank.totalSeeds).toString());
        }
    }

    /**
     * Plots each living plant on a minimap area, scaling x by w over Bounds.getScale() and y by h
     * over 320. Example: h 40 and posY 160 give y + 20.
     */
    public static void drawMiniMap(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(65280);
        for (int i = 0; i < SeedBank.plants.length; i++)
        {
            if ((SeedBank.plants[i] != null) && (!SeedBank.plants[i].isDead()))
            {
                g.drawImage(LoadingScreen.smallImages[2], x + w * SeedBank.plants[i].posX / Bounds.getScale(), y + h * SeedBank.plants[i].posY / 320, Graphics.TOP|Graphics.LEFT);
            }
        }
    }

    /**
     * Copies the 44-pixel picture for seed id from showImages[2] using the iconRects pair, then
     * restores the full-screen clip.
     */
    public static void drawSeedIcon(Graphics g, int id, int x, int y)
    {
        MenuScreen.drawClip(g, SeedBank.iconRects[0 +(id << 1)], SeedBank.iconRects[1 + (id << 1)], 44, 44, x, y, 0, LoadingScreen.showImages[2]);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Picking-screen input. If GameScreen.checkSealA() holds, the key is dropped. With no dialog
     * up, the keys move the cursor, toggle the cell, or confirm. With a dialog up, -22 accepts it
     * and any other non-zero key closes it.
     */
    public final void keyPressed(int key)
    {
        if (GameScreen.checkSealA())
        {
            return;
        }

        if (!confirming)
        {
            switch (key)
            {
                case -3:
                    // -3 and -4 step one cell and wrap around the ends. -1 and -2 jump a row of
                    // four but stop at the edges without wrapping.
                    if (cursor > 0)
                    {
                        cursor--;
                    }
                    else
                    {
                        cursor = totalSeeds - 1;
                    }
                    return;
                case -4:
                    if (cursor < totalSeeds - 1)
                    {
                        cursor++;
                    }
                    else
                    {
                        cursor = 0;
                    }
                    return;
                case -1:
                    if (cursor - 4 >= 0)
                    {
                        cursor -= 4;
                    }
                    return;
                case -2:
                    if (cursor + 4 <= totalSeeds - 1)
                    {
                        cursor += 4;
                    }
                    return;

                case -21:
                    // A cell is added only while fewer than seedLimit are chosen; choosing it
                    // again removes it. Removal finds the matching Integer in selectedSeeds by
                    // equality, so the picking order of the others stays as it was.
                    if (slotPlants[cursor] == -1)
                    {
                        if (chosenCount < SeedBank.seedLimit - 1)
                        {
                            SeedBank.slotPlants[cursor] = SeedBank.seedOrder[SeedBank.cursor];
                            chosenCount++;
                            SeedBank.selectedSeeds.addElement(new Integer(slotPlants[cursor]));
                        }
                    }
                    else
                    {
                        SeedBank.selectedSeeds.removeElement(new Integer(slotPlants[cursor]));
                        slotPlants[cursor] = -1;
                        chosenCount--;
                    }
                    // Reaching the limit confirms on its own. With seedLimit 2, the second pick
                    // takes chosenCount from 0 to 1, which equals 2 - 1, and the -22 branch runs.
                    if (chosenCount == SeedBank.seedLimit - 1)
                    {
                        keyPressed(-22);
                    }
                    break;

                case -22:
                    // Confirming needs at least one pick. It sizes and fills the cooldown arrays,
                    // then picks the dialog: 1 for a single pick, 3 for a full set, 2 otherwise.
                    if (chosenCount != -1)
                    {
                        allocateCooldowns();
                        for (int j = 0; j < SeedBank.cooldownTotals.length; j++)
                        {
                            SeedBank.cooldownTotals[j] = SeedBank.cooldownSeconds[((Integer) SeedBank.selectedSeeds.elementAt(j))];
                        }
                        resetCooldowns();
                        confirming = true;
                        if (SeedBank.selectedSeeds.size() == 1)
                        {
                            SeedBank.dialogType = 1;
                        }
                        else if (SeedBank.selectedSeeds.size() == SeedBank.seedLimit)
                        {
                            SeedBank.dialogType = 3;
                        }
                        else
                        {
                            SeedBank.dialogType = 2;
                        }

                        // This checks GameScreen.level whatever the game mode is. The search
                        // leaves the chosen dialog in place when the required seed is found, and
                        // otherwise switches to the warning dialog.
                        if ((GameScreen.level >= 12) && (GameScreen.level < 16))
                        {
                            //关卡12-15必须选盘子
                            for (int i = 0; i < SeedBank.selectedSeeds.size(); i++)
                            {
                                if (((Integer) SeedBank.selectedSeeds.elementAt(i)) == 14)
                                {
                                    return;
                                }
                            }
                            SeedBank.dialogType = 5;
                            return;
                        }

                        //必须选向日葵
                        for (int i = 0; i < SeedBank.selectedSeeds.size(); i++)
                        {
                            if (((Integer) SeedBank.selectedSeeds.elementAt(i)) == 0)
                            {
                                return;
                            }
                        }

                        // Reached only when seed 0 is missing from the selection.
                        SeedBank.dialogType = 4;
                        return;
                    }
                    break;
            }
            return;
        }

        // Accepting with -22 fixes selectedCount and starts the round timer; key 0 leaves the
        // dialog open.
        if ((dialogType == 1) || (dialogType == 2))
        {
            if (key != 0)
            {
                if (key == -22)
                {
                    SeedBank.selectedCount = SeedBank.selectedSeeds.size();
                    GameScreen.startTimer();
                    SeedBank.confirming = false;

                    return;
                }
                SeedBank.confirming = false;

                return;
            }
        }
        else if ((SeedBank.dialogType == 3))
        {
            if (key != 0)
            {
                if (key == -22)
                {
                    // The full-set path sets up the cooldowns again before starting, so every slot
                    // begins ready.
                    allocateCooldowns();

                    for (int j = 0; j < SeedBank.cooldownTotals.length; j++)
                    {
                        SeedBank.cooldownTotals[j] = SeedBank.cooldownSeconds[((Integer) SeedBank.selectedSeeds.elementAt(j))];
                    }

                    resetCooldowns();
                    SeedBank.selectedCount = SeedBank.selectedSeeds.size();
                    GameScreen.startTimer();
                    SeedBank.confirming = false;

                    return;
                }
                SeedBank.confirming = false;

                return;
            }
        }
        else if ((SeedBank.dialogType == 4) || (SeedBank.dialogType == 5))
        {
            // The two warning dialogs only close; the player returns to the grid and must confirm
            // again.
            if (key != 0)
            {
                SeedBank.confirming = false;

                return;
            }
        }
    }

    /**
     * Lists the names of the chosen seeds four per row, 60 pixels apart, below a heading.
     */
    public static void drawSelectedNames(Graphics g)
    {
        g.setColor(16711935);
        g.drawString("\u60a8\u6240\u9009\u62e9\u7684\u6c34\u679c\u5982\u4e0b\uff1a", 0, 0, Graphics.TOP|Graphics.LEFT);
        for (int i = 0; i < SeedBank.selectedSeeds.size(); i++)
        {
            g.drawString(SeedBank.seedNames[((Integer) SeedBank.selectedSeeds.elementAt(i))], 10 + i % 4 * 60, 60 + i / 4 * 60, Graphics.TOP|Graphics.LEFT);
        }
    }

    /**
     * Draws the in-play seed bar for the confirmed selection: the frames, icons with prices,
     * cooldown bars, the counter images placed past seedLimit slots, and a marker just past the
     * last chosen slot.
     */
    public final void drawSelectSeed(Graphics g)
    {
        int stage = 0;
        try
        {
            g.drawImage(LoadingScreen.sunImage, 0 - GameScreen.scrollX, 0, Graphics.TOP|Graphics.LEFT);
            g.setColor(0);
            g.fillRect(28 - GameScreen.scrollX, 0, 5 + SeedBank.selectedCount * 26, 47);
            stage = 1;
            g.setColor(4218944);
            g.fillRect(29 - GameScreen.scrollX, 1, 1, 45);
            g.fillRect(29 - GameScreen.scrollX + SeedBank.selectedCount * 26 + 2, 1, 1, 45);
            stage = 2;
            for (int i = 0; i < SeedBank.selectedCount; i++)
            {
                g.drawImage(LoadingScreen.blockImages[0], i * 26 + 30 - GameScreen.scrollX, 1, Graphics.TOP|Graphics.LEFT);
            }
            stage = 3;
            for (int i = 0; i < SeedBank.selectedSeeds.size(); i++)
            {
                MenuScreen.drawClip(g, SeedBank.iconIndex[((Integer) SeedBank.selectedSeeds.elementAt(i))] * 23, 0, 23, 23, 2 + i * 26 + 30 - GameScreen.scrollX, 14, 0, LoadingScreen.blockImages[1]);

                stage = 4;
                MenuScreen.drawNumber(g, new StringBuffer().append("").append(SeedBank.prices[((Integer) SeedBank.selectedSeeds.elementAt(i))]).toString(), 2 + i * 26 + 30 - GameScreen.scrollX, 4, 5, 7, true, LoadingScreen.blockImages[2]);
            }

            stage = 5;
            // drawClip narrows the clip, so the full screen is restored before drawing things
            // outside the icons.
            g.setClip(0, 0, 240, 320);
            drawCooldownBars(g);
            stage = 6;
            g.drawImage(LoadingScreen.numberImages[0], 40 + (SeedBank.seedLimit + 2) * 26 - GameScreen.scrollX, 5, Graphics.TOP|Graphics.LEFT);
            g.drawImage(LoadingScreen.numberImages[1], 40 + (SeedBank.seedLimit + 1) * 26 - GameScreen.scrollX, 5, Graphics.TOP|Graphics.LEFT);
            g.drawImage(LoadingScreen.blockImages[3], 40 + SeedBank.seedLimit * 26 - GameScreen.scrollX, 10, Graphics.TOP|Graphics.LEFT);
            stage = 7;
            g.drawImage(LoadingScreen.blockImages[3], 30 - GameScreen.scrollX + 10 + SeedBank.selectedSeeds.size() * 26, 10, Graphics.TOP|Graphics.LEFT);
            // The hint picture is shown for 21 calls of this method; then hintIndex goes back to
            // -1 and the counter is reset to 0.
            if ((SeedBank.hintIndex == 0) || (SeedBank.hintIndex == 1))
            {
                g.drawImage(LoadingScreen.canImages[SeedBank.hintIndex], 0, 10, Graphics.TOP|Graphics.LEFT);

                SeedBank.hintTimer++;
                if (SeedBank.hintTimer > 20)
                {
                    SeedBank.hintTimer = 0;
                    SeedBank.hintIndex = -1;
                }
            }
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("drawSelectSeed ").append(e).append(" bug ").append(stage).toString());
        }
    }

    /**
     * Draws the selected seed's icon at a field position only when it could be planted now, that
     * is ready and affordable; otherwise it draws nothing.
     */
    public static void drawSelectedSeedCursor(Graphics g, int x, int y)
    {
        if ((SeedBank.readyFlags[SeedBank.selected]) && (GameState.sun - SeedBank.prices[((Integer) SeedBank.selectedSeeds.elementAt(SeedBank.selected))]) >= 0)
        {
            MenuScreen.drawClip(g, SeedBank.iconIndex[((Integer) SeedBank.selectedSeeds.elementAt(SeedBank.selected))] * 23, 0, 23, 23, x - Bounds.getScrollX(), y, 0, LoadingScreen.blockImages[1]);

            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Returns the highest-priority living plant for which matchesLane(area, 0) holds, using the
     * order from the last update, or null.
     */
    public static GameState findSortedPlant(int[] area)
    {
        for (int i = 0; i < SeedBank.sortedCount; i++)
        {
            if ((SeedBank.plants[SeedBank.sortedOrder[i][0]] != null) && (!SeedBank.plants[SeedBank.sortedOrder[i][0]].isDead()) && (SeedBank.plants[SeedBank.sortedOrder[i][0]].matchesLane(area, 0)))
            {
                return SeedBank.plants[SeedBank.sortedOrder[i][0]];
            }
        }
        return null;
    }

    /**
     * Like findSortedPlant but it scans the pool in slot order, so plants planted since the last
     * update are also found.
     */
    public static GameState findPlant(int[] area)
    {
        for (int i = 0; i < SeedBank.plants.length; i++)
        {
            if ((SeedBank.plants[i] != null) && (!SeedBank.plants[i].isDead()) && (SeedBank.plants[i].matchesLane(area, 0)))
            {
                return SeedBank.plants[i];
            }
        }

        return null;
    }

    /**
     * Passes -3000 to takeDamage for every living plant whose position lies inside the rectangle,
     * edges included. The last argument is not read.
     */
    public static void killPlantsInRect(int minX, int minY, int maxX, int maxY, int unused)
    {
        for (int i = 0; i < SeedBank.plants.length; i++)
        {
            if ((SeedBank.plants[i] != null) && (!SeedBank.plants[i].isDead()) && (minX <= SeedBank.plants[i].posX) && (SeedBank.plants[i].posX <= maxX) && (minY <= SeedBank.plants[i].posY) && (SeedBank.plants[i].posY <= maxY))
            {
                SeedBank.plants[i].takeDamage(-3000);
            }
        }
    }

    /**
     * Drops every pooled plant, so the next planting must make new objects; it then prints a
     * message.
     */
    public static void clearPlants()
    {
        for (int i = 0; i < SeedBank.plants.length; i++)
        {
            SeedBank.plants[i] = null;
        }
        System.out.println("\u9000\u51fa\u6e38\u620f\u65f6\u6e05\u7406\u4e00\u4e9b\u8d44\u6e90");
    }
}

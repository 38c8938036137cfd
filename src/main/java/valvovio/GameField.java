/*
 * Keeps every zombie of a battle in one static 40-slot array, so the instance and static methods
 * all act on the same state. load fills the slots with a still preview of the level's zombie
 * kinds, and beginLevel and reset empty them. The first update after total is 0 sets the level's
 * count and schedules the first wave 20 seconds later. checkWave then fills free slots wave by
 * wave, while update moves each zombie, drops the finished ones and sets GameScreen.nextAction on
 * a loss or a win. The finder, cloud, paint and mini-map methods read the same slots and mostly
 * skip zombies with no health.
 */
package valvovio;

import javax.microedition.lcdui.Graphics;

// GameField — 僵尸：每关的僵尸、出波、移动、移除死掉的，判断输赢
public final class GameField {
    private static GameField instance = null;
    /**
     * A null slot is free. Spawning takes the first free slot.
     */
    private static Zombie[] zombies = new Zombie[40];
    public static boolean warned = false;    // 有僵尸越过了房子边缘
    /**
     * Clock time of the warning; update declares the loss 2 seconds after it.
     */
    public static long warnTime = 0L;
    public static boolean waveStarted = false;
    public static long waveTime = 0L;
    private static int level = 0;
    private static int total = 0;            // 本关僵尸数，0 表示还没按关卡算
    /**
     * Zombies created by checkWave so far. The level is won only when this reaches total and no
     * slot holds a zombie.
     */
    private static int spawned = 0;
    /**
     * Waves sent so far; it sets the wave size in checkWave.
     */
    private static int waveIndex = 0;
    /**
     * Clock time at which checkWave may send the next wave.
     */
    private static long nextWave = 0L;
    /**
     * True from load until beginLevel or release, and it blocks checkWave so the preview is never
     * joined by real waves.
     */
    private static boolean previewing = false;
    // 每关新出现的僵尸种类，-1 表示没有新种类（种类 2 没有大小，打不到，不出场）
    private static final byte[] newTypes = {0, -1, 1, -1, 4, 5, 10, 6, 11, 3, -1, 9, -1, -1, -1, 7, 8};

    private GameField() {
    }

    public static GameField getInstance() {
        if (instance == null) {
            instance = new GameField();
        }
        return instance;
    }

    // 本关的僵尸：开场时在草坪上亮相
    public void load(int level) {
        clear();
        setLevel(level);
        previewing = true;
        int count = 0;
        // Walks newTypes from index 0 up to the level and adds one preview zombie per non-negative
        // entry. For level 4, the entries 0, -1, 1, -1, 4 give three zombies of types 0, 1 and 4.
        for (int i = 0; i <= level && i < newTypes.length; i++) {
            if (newTypes[i] >= 0) {
                Zombie z = new Zombie();
                // Previews stand in groups of four, 25 pixels apart, starting 130 right of the
                // scroll position. For example, count 5 sits at offset 155.
                z.init(newTypes[i], GameScreen.scrollX + 130 + count % 4 * 25, Bounds.getOriginY() + (count % Bounds.rows + 1) * Bounds.cellHeight, 0, (byte) 0);
                zombies[count++] = z;
            }
        }
    }

    private static void setLevel(int value) {
        level = value;
        // Level 0 gets 5 zombies and level 16 gets 37. This formula never yields 0, so 0 stays
        // free as the mark for a count that is not yet set.
        total = 5 + 2 * value;
    }

    private static void clear() {
        for (int i = 0; i < zombies.length; i++) {
            zombies[i] = null;
        }
    }

    public static void beginLevel() {
        previewing = false;
        // Unlike reset, this leaves total, spawned and the wave timer untouched.
        clear();
    }

    public static void reset() {
        clear();
        warned = false;
        waveStarted = false;
        // A total of 0 makes the next update recompute the count and restart the 20-second
        // countdown.
        total = 0;
        spawned = 0;
        waveIndex = 0;
        Zombie.coinDrops = 0;
    }

    // 复活：清掉已经闯进房子附近的僵尸
    public static void restart() {
        for (int i = 0; i < zombies.length; i++) {
            // Only zombies within two cells of the lawn's left edge are removed; the rest stay
            // where they are.
            if (zombies[i] != null && zombies[i].posX < Bounds.getOriginX() + 2 * Bounds.cellWidth) {
                zombies[i] = null;
            }
        }
        warned = false;
    }

    public void update(int level) {
        // This runs only while total is 0, for example after reset, so the first wave is timed
        // from the first update that follows.
        if (total == 0) {
            // 开战（第一关在引导结束后）20 秒后来第一波
            setLevel(level);
            nextWave = Clock.now() + 20;
        }
        boolean alive = false;
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null) {
                zombies[i].update();
                // A dying zombie still counts as alive until its animation finishes, so the win
                // waits for the last death animation.
                if (zombies[i].isAnimationDone()) {
                    zombies[i] = null;
                } else {
                    alive = true;
                }
            }
        }
        // Once warned, the loss check replaces the win check. nextAction 6 is set 2 seconds after
        // the warning and again on every later update.
        if (warned) {
            if (Clock.now() - warnTime >= 2) {
                GameScreen.nextAction = 6;
            }
        } else if (!alive && spawned >= total) {
            GameScreen.nextAction = 4;
        }
    }

    public void paint(Graphics g) {
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null) {
                zombies[i].paint(g);
            }
        }
        // Resets the clip to the full 240 by 320 screen after the zombies are painted.
        g.setClip(0, 0, 240, 320);
    }

    // 到时间就出一波僵尸，从草坪右边进来，走在本关的行上；关卡越后，波越密
    public static void checkWave() {
        if (previewing || total == 0 || spawned >= total || Clock.now() < nextWave) {
            return;
        }
        // Wave size grows by one every three waves: waves 0 to 2 send 1 zombie, waves 3 to 5 send
        // 2, and so on, never past total.
        int count = 1 + waveIndex / 3;
        for (int n = 0; n < count && spawned < total; n++) {
            for (int i = 0; i < zombies.length; i++) {
                if (zombies[i] == null) {
                    zombies[i] = new Zombie();
                    // The zombie enters at Bounds.getScale() plus RandomUtil.nextInt(40), in a
                    // random row counted from Bounds.firstLane.
                    zombies[i].init(randomType(), Bounds.getScale() + RandomUtil.nextInt(40), Bounds.getOriginY() + (Bounds.firstLane + RandomUtil.nextInt(Bounds.lanes) + 1) * Bounds.cellHeight, 0, (byte) 1);
                    spawned++;
                    // Each n fills one slot. If all 40 slots are full, the zombie is skipped and
                    // spawned is not raised, so it comes in a later wave.
                    break;
                }
            }
        }
        waveIndex++;
        waveStarted = true;
        waveTime = Clock.now();
        // Later levels shorten the gap by level / 2. At level 10 the base is 15 seconds before the
        // random addition.
        nextWave = waveTime + 20 - level / 2 + RandomUtil.nextInt(6);
    }

    private static int randomType() {
        // Caps the index at the last entry, so levels past 16 draw from all kinds.
        int last = level < newTypes.length ? level : newTypes.length - 1;
        int type;
        // Retries entries of -1. Index 0 holds type 0, so every range contains a usable type.
        do {
            type = newTypes[RandomUtil.nextInt(last + 1)];
        } while (type < 0);
        return type;
    }

    // 第一个碰到这个框的活僵尸
    public static Zombie findZombie(int[] box) {
        for (int i = 0; i < zombies.length; i++) {
            // Slot order decides which of several overlapping zombies is returned. Dead ones are
            // skipped.
            if (zombies[i] != null && zombies[i].health > 0 && zombies[i].collidesWith(box, 0, 0)) {
                return zombies[i];
            }
        }
        return null;
    }

    // 抛出的树干瞄准的僵尸：x 右边最近的一个
    public static int findTarget(int x) {
        // Starts one screen width ahead. With x at 50 and live zombies at 120 and 90, the result
        // is 90; with no zombie to the right, it stays 290.
        int target = x + 240;
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null && zombies[i].health > 0 && zombies[i].posX > x && zombies[i].posX < target) {
                target = zombies[i].posX;
            }
        }
        return target;
    }

    // 乌云每帧的作用：把附近的气球僵尸吹走
    public static void addSprite(int kind, int owner, int x, int y, int reach, int unused, int extra) {
        for (int i = 0; i < zombies.length; i++) {
            Zombie z = zombies[i];
            if (z != null && z.type == 9 && z.health > 0 && Math.abs(z.posX - x) <= reach * Bounds.cellWidth && Math.abs(z.posY - y) < Bounds.cellHeight / 2) {
                // Each call pushes a matching type 9 zombie a third of a cell to the right. Once
                // it is 40 pixels past the scaled edge, the zombie is dropped without dying.
                z.posX += Bounds.cellWidth / 3;
                if (z.posX > Bounds.getScale() + 40) {
                    zombies[i] = null;
                }
            }
        }
    }

    public static void paintInfo(Graphics g, int level) {
        g.setColor(16777215);
        // Shows level + 1 and the clock as minutes and two second digits, so 125 seconds reads
        // 2:05, right-aligned at x 238.
        g.drawString(new StringBuffer().append("\u7b2c").append(level + 1).append("\u5173 ").append(Clock.now() / 60).append(":").append(Clock.now() % 60 / 10).append(Clock.now() % 10).toString(), 238, 50, Graphics.TOP | Graphics.RIGHT);
    }

    // 小地图上的僵尸
    public static void paintMiniMap(Graphics g, int x, int y, int w, int h) {
        for (int i = 0; i < zombies.length; i++) {
            if (zombies[i] != null && zombies[i].health > 0) {
                // Scales lawn coordinates to the map box: x by w over Bounds.getScale(), and y by
                // h over the 320-pixel height.
                g.drawImage(LoadingScreen.smallImages[1], x + w * zombies[i].posX / Bounds.getScale(), y + h * zombies[i].posY / 320, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static void release() {
        clear();
        previewing = false;
    }
}

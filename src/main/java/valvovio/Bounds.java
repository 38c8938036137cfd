/*
 * Holds the lawn layout in static fields that other classes read and write directly: grid size,
 * cursor, blast half-extents, the planting budget and the band of lanes zombies use. load(level)
 * picks the scene colours and lane count for a level, centres the lanes, and resets the cursor and
 * budget; paint then draws sky, checkerboard, an optional bridge and the house strip, all shifted
 * by GameScreen.scrollX. canAfford spends from the shared budget. The singleton instance exists
 * only to reach load and paint; all state is static.
 */
package valvovio;

import javax.microedition.lcdui.Graphics;

// Bounds — 草坪：按关卡的场景（白天、夜晚、屋内、雪地）、种植网格、房子边界和种植容量
public final class Bounds {
    private static Bounds instance = null;
    public static int columns = 12;
    public static int rows = 5;
    public static int cellWidth = 30;
    public static int cellHeight = 40;
    public static int cursor = 0;          // 网格光标，columns x rows 中的下标
    public static int halfWidth = 45;      // 爆炸范围的一半
    public static int halfHeight = 60;
    public static int offsetX = 1;         // 乌云作用点，单位是格子
    public static int offsetY = 0;
    public static int budget = 0;          // 草坪还能承载的种植量
    public static int firstLane = 0;       // 僵尸走的行：从 firstLane 起 lanes 行
    public static int lanes = 5;
    private static final int originX = 40;
    private static final int originY = 50;
    private static final int worldWidth = 480;
    private static int scene = 0;
    // 每关的场景：0 白天，1 夜晚，2 屋内，3 雪地
    private static final byte[] levelScenes = {0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 0};
    private static final int[] groundColors = {0x3c9c3c, 0x1c3c5c, 0x8c6c4c, 0xe8f0f8};
    private static final int[] cellColors = {0x4cb04c, 0x2c4c6c, 0x9c7c5c, 0xd8e4f0};
    private static final int[] skyColors = {0x88ccff, 0x101830, 0x5c3c2c, 0xb8c8d8};
    // 每关僵尸走几行：第一关只有中间的木板桥，第二关中间三行，之后五行
    private static final byte[] levelLanes = {1, 3};

    private Bounds() {
    }

    public static Bounds getInstance() {
        if (instance == null) {
            instance = new Bounds();
        }
        return instance;
    }

    // 读地图：本关的场景和种植容量
    public void load(int level) {
        // The modulo wraps levels past the table, so level 17 gets index 0 and daytime colours
        // again.
        scene = levelScenes[level % levelScenes.length];
        // Only levels 0 and 1 have a reduced lane count (1 and 3); every later level uses all
        // rows.
        lanes = level < levelLanes.length ? levelLanes[level] : rows;
        // Centres the lane band: 1 lane gives (5-1)/2 = 2, only the middle row; 3 lanes gives 1,
        // rows 1 to 3.
        firstLane = (rows - lanes) / 2;
        cursor = 0;
        // With the defaults this is 12 * 5 * 2 = 120.
        budget = columns * rows * 2;
    }

    public void paint(Graphics g, int level) {
        // Scroll offset applied to every lawn shape so the grid and house move with the view.
        int x = -GameScreen.scrollX;
        // Clip is set to the full 240x320 screen before filling.
        g.setClip(0, 0, 240, 320);
        g.setColor(skyColors[scene]);
        g.fillRect(0, 0, 240, originY);
        g.setColor(groundColors[scene]);
        g.fillRect(0, originY, 240, 320 - originY);
        for (int i = 0; i < columns * rows; i++) {
            // Checkerboard: only cells whose column plus row is even get the cell colour, the rest
            // show the ground fill; index 13 is column 1, row 1, sum 2, so it is filled.
            if ((i % columns + i / columns) % 2 == 0) {
                g.setColor(cellColors[scene]);
                g.fillRect(x + originX + i % columns * cellWidth, originY + i / columns * cellHeight, cellWidth, cellHeight);
            }
        }
        // With one lane the bridge covers the whole width of row firstLane, over the checkerboard.
        if (lanes == 1) {
            // 木板桥
            g.setColor(0x9c7c5c);
            g.fillRect(x + originX, originY + firstLane * cellHeight, columns * cellWidth, cellHeight);
        }
        // 房子
        g.setColor(0x6c4c3c);
        // The house runs from the scrolled left edge to limit(), 30 pixels, just left of the grid
        // origin at 40.
        g.fillRect(x, originY, limit(), 320 - originY);
    }

    public static int getOriginX() {
        return originX;
    }

    public static int getOriginY() {
        return originY;
    }

    public static int getScrollX() {
        return GameScreen.scrollX;
    }

    // 世界的宽度，小地图按它缩放
    public static int getScale() {
        return worldWidth;
    }

    // 房子的边缘，僵尸越过就输了
    public static int limit() {
        return originX - 10;
    }

    // 容量够就扣掉这次种植的花费
    public static boolean canAfford(int budget, int cost) {
        if (budget < cost) {
            return false;
        }
        Bounds.budget = budget - cost;
        return true;
    }

    public static void release() {
        // Only the cursor is reset; budget and lanes keep their values.
        cursor = 0;
    }
}

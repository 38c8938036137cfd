/*
 * A plant whose update() advances its animation and, once intervals[kind] seconds have passed
 * since lastAction, runs a per-kind action: spawning bullets, hitting or blasting zombies and then
 * dying, healing the four neighbouring plants, or resetting a nearby zombie's actionTimer.
 * healthPercent and damagePercent are static, so the boost methods change every plant, and box is
 * reused as the query rectangle for each lookup.
 */
package valvovio;

import javax.microedition.lcdui.Graphics;

// GameState — 草坪上的一株植物：按种类产阳光、发射子弹、压扁、绊倒、爆炸、吹走、加血、阻挡、定身、承载
public final class GameState extends Coins {
    public static int sun = 0;                 // 阳光
    private static int healthPercent = 100;    // 商店红心
    private static int damagePercent = 100;    // 商店盾牌
    // 种类对应的图片（其余图片是子弹）
    private static final byte[] images = {0, 1, 3, 4, 6, 7, 8, 9, 11, 13, 15, 16, 17, 18, 19};
    /**
     * Indexed by kind; kind 8 starts with four times the others.
     */
    private static final short[] healths = {300, 300, 300, 300, 300, 300, 300, 300, 1200, 300, 300, 300, 300, 300, 300};
    // 两次动作之间的秒数
    private static final byte[] intervals = {8, 2, 3, 0, 0, 2, 5, 5, 0, 3, 1, 4, 3, 0, 0};
    // 发射的子弹种类，-1 不发射
    private static final byte[] bulletTypes = {0, 1, 2, -1, -1, -1, 3, -1, -1, 4, 5, 6, 7, -1, -1};
    public int kind;
    public int priority;
    private long lastAction;
    private int[] box = new int[4];

    public final void init(int kind, int x, int y, int unused) {
        this.kind = kind;
        posX = x;
        posY = y;
        imageId = images[kind];
        frameData = LoadingScreen.fruitPixelData[imageId];
        // After boostHealth a 300 plant starts with 300 * 150 / 100 = 450.
        health = healths[kind] * healthPercent / 100;
        // Kind 14 gets 0, kind 8 gets 2, all others 1.
        priority = kind == 14 ? 0 : (kind == 8 ? 2 : 1);
        // Starting the timestamp now makes the first action wait a full interval.
        lastAction = Clock.now();
        state = 0;
        frame = 0;
    }

    public final boolean isDead() {
        return health <= 0;
    }

    public final void kill() {
        health = 0;
    }

    // 负数是伤害（盾牌减轻），正数是加血
    public final void takeDamage(int n) {
        if (n < 0) {
            // Integer division truncates toward zero: with the shield, -100 becomes -60, but -1
            // becomes 0.
            health += n * damagePercent / 100;
        } else if (health < healths[kind] * healthPercent / 100) {
            health += n;
        }
    }

    // 同一行、横向靠在一起
    public final boolean matchesLane(int[] area, int margin) {
        // area holds x, y and width; it matches when y equals posY and the span widened by margin
        // overlaps posX plus or minus 10.
        return area[1] == posY && area[0] - margin <= posX + 10 && posX - 10 <= area[0] + area[2] + margin;
    }

    public static void boostHealth() {
        healthPercent = 150;
    }

    public static void boostDefense() {
        damagePercent = 60;
    }

    // 这株植物前方 range 像素内同一行的僵尸
    private Zombie zombieAhead(int from, int range) {
        box[0] = from;
        box[1] = posY - 20;
        box[2] = range;
        box[3] = 20;
        return GameField.findZombie(box);
    }

    public final void update() {
        int step = 0;
        try {
            // After the last frame the pose drops back to state 0, so an action animation plays
            // once.
            if (frame < frameData[state].length - 1) {
                frame++;
            } else {
                frame = 0;
                state = 0;
            }
            // step records how far the update got, for the catch message.
            step = 1;
            if (Clock.now() - lastAction < intervals[kind]) {
                return;
            }
            step = 2;
            Zombie z;
            switch (kind) {
                case 0:
                    // act() restarts the interval; kinds 3, 4, 5 and 13 never call it.
                    act();
                    GameScreen.addFruitBullet((byte) 0, (byte) 0, (byte) 0, posX, posY - 20, 10, 10, 0, (byte) 0, 0, 0);
                    break;
                case 3:
                case 4:
                    // The box begins one cell behind the plant and is 75 pixels wide, posX - 30 to
                    // posX + 45.
                    if ((z = zombieAhead(posX - Bounds.cellWidth, Bounds.cellWidth * 5 / 2)) != null) {
                        // Kind 3 deals 1000 and kind 4 deals 100, then the plant dies.
                        z.takeDamage(kind == 3 ? -1000 : -100, 1);
                        kill();
                    }
                    break;
                case 5:
                    // A 90 x 120 box centred on posX, its top at posY - 80.
                    box[0] = posX - Bounds.halfWidth;
                    box[1] = posY - Bounds.halfHeight - 20;
                    box[2] = Bounds.halfWidth * 2;
                    box[3] = Bounds.halfHeight * 2;
                    // Repeats the same box query while it still returns a zombie, hitting each for
                    // 1800.
                    while ((z = GameField.findZombie(box)) != null) {
                        z.takeDamage(-1800, 1);
                    }
                    GameScreen.addEffect((byte) 11, posX, posY);
                    kill();
                    break;
                case 7:
                    act();
                    for (int i = 0; i < 4; i++) {
                        // i = 0 probes the cell to the left, 1 the right, 2 above, 3 below, each
                        // with a box 2 pixels wide.
                        box[0] = posX + (i == 0 ? -Bounds.cellWidth : (i == 1 ? Bounds.cellWidth : 0)) - 1;
                        box[1] = posY + (i == 2 ? -Bounds.cellHeight : (i == 3 ? Bounds.cellHeight : 0));
                        box[2] = 2;
                        GameState p = SeedBank.findPlant(box);
                        if (p != null) {
                            // A positive value takes the healing path of takeDamage.
                            p.takeDamage(50);
                        }
                    }
                    break;
                case 13:
                    // Reaches 60 pixels ahead of the plant.
                    if ((z = zombieAhead(posX, Bounds.cellWidth * 2)) != null) {
                        z.actionTimer = 0;
                    }
                    break;
                default:
                    // Fires only when a zombie lies anywhere from posX to the 480-pixel world
                    // edge.
                    if (bulletTypes[kind] >= 0 && zombieAhead(posX, Bounds.getScale() - posX) != null) {
                        act();
                        // Kind 11 fires at 45 degrees and kind 10 at speed 10; kind 12 adds a
                        // second bullet 15 pixels further back.
                        int angle = kind == 11 ? 45 : 0;
                        GameScreen.addFruitBullet((byte) 0, (byte) 0, bulletTypes[kind], posX + 10, posY, 10, 20, angle, (byte) (kind == 10 ? 10 : 6), 0, 0);
                        if (kind == 12) {
                            GameScreen.addFruitBullet((byte) 0, (byte) 0, bulletTypes[kind], posX - 5, posY, 10, 20, angle, (byte) 6, 0, 0);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            System.out.println("Plant update " + e + " kind " + kind + " bug " + step);
        }
    }

    private void act() {
        lastAction = Clock.now();
        state = 1;
        frame = 0;
    }

    public final void paint(Graphics g) {
        int step = 0;
        try {
            // Each part uses four shorts: mode, signed 1-based clip number, x offset, y offset.
            byte frameId = frameData[state][frame];
            step = 1;
            short[] parts = LoadingScreen.fruitAnimData[imageId][frameId];
            short[] clip = new short[4];
            for (int i = 0; i < parts.length / 4; i++) {
                int base = i << 2;
                step = 2;
                // Clip -3 starts at (3 - 1) * 4 = 8 in the frame data.
                int clipOffset = (Math.abs(parts[base + 1]) - 1) << 2;
                for (int k = 0; k < clip.length; k++) {
                    clip[k] = LoadingScreen.fruitFrameData[imageId][clipOffset + k];
                }
                step = 3;
                MenuScreen.drawShortFrame(g, clip, posX + parts[base + 2] - GameScreen.scrollX, posY + parts[base + 3], flipFor(parts[base], parts[base + 1]), LoadingScreen.fruitFrames[imageId]);
            }
            g.setClip(0, 0, 240, 320);
        } catch (Exception e) {
            System.out.println("Plant paint " + e + " kind " + kind + " bug " + step);
        }
    }
}

/*
 * Simulates one zombie. init sets its size, health, speed, armor and timing from per-type tables.
 * update advances the animation and runs a walk/attack state machine against the plant
 * SeedBank.findSortedPlant finds in its bounds; paint draws the sprite and a health bar, and
 * takeDamage applies hits and handles death. paint and update share attackFlag: update deals
 * damage or leaves the attack according to its value, so how often each is called affects attack
 * timing. The static coinDrops and coinOdds govern coin effects across all zombies.
 */
package valvovio;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Zombie extends Coins {
    /**
     * Clock time of the last return to walking. An attack cycle may end only when more than
     * attackDelay has passed since then.
     */
    private long lastActionTime = 0;
    private int attackDelay;
    /**
     * Added to each negative hit, so armor 1 turns -20 into -19.
     */
    private int armor;

    /**
     * Added to a plant's health on the damaging frame, per type. Types 2 and 9 deal 0, and type 3
     * never applies it.
     */
    private static final short[] attackDamages = {-10, -10, 0, -10, -20, -20, -20, -500, -500, 0, -20, -30};

    private Part[] parts;
    /**
     * Per-type size, used for the health bar position and the collision boxes.
     */
    private static final short[] widths = {30, 35, 0, 23, 30, 25, 27, 40, 50, 0, 35, 80};
    private static final short[] heights = {40, 40, 0, 38, 40, 40, 40, 85, 70, 40, 22, 65};
    /**
     * Coins dropped so far by all zombies together; drops stop at 10.
     */
    public static byte coinDrops = 0;
    /**
     * Each kill drops a coin with a chance of about one in this value, per type.
     */
    private static byte[] coinOdds = {15, 10, 15, 15, 10, 15, 10, 10, 10, 15, 10, 10};
    /**
     * Updates to wait between animation frames: 2 advances every third update, 0 advances every
     * update.
     */
    private static final byte[] frameDelays = {2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 2, 2};
    /**
     * Per type, columns 0, 1, 2, 4, 5 and 6 are read as image id, max health, step in pixels
     * (negative moves left), attack delay in clock units, armor and walk interval. One step is
     * taken every interval+1 updates.
     */
    private static final int[][] stats = {{0, 100, -6, 0, 3, 1, 6},
    {1, 150, -4, 0, 3, 1, 6},
    {2, 150, -3, 0, 3, 1, 6},
    {3, 200, -3, 0, 3, 1, 6},
    {4, 200, -4, 0, 3, 1, 6},
    {5, 200, -4, 0, 3, 1, 6},
    {6, 200, -4, 0, 3, 1, 6},
    {7, 1000, -4, 0, 3, 1, 9},
    {8, 1000, -4, 0, 3, 1, 9},
    {9, 150, -5, 0, 3, 1, 6},
    {10, 150, -5, 0, 3, 1, 6},
    {11, 500, -3, 0, 3, 1, 6}};
    // per type, one frame set per state (1 walks, 2 attacks, 4 dies)
    private static final byte[][][] animations = {
                                                            {{0,0},{1,1},{2,2},{0,0},{3,3}},
                                                            {{0,0},{1,1},{2,2},{0,0},{3,3}},
                                                            {{0,0},{1,1},{1,1},{0,0},{2,2}},
                                                            {{0,0},{1,1},{2,2},{0,0},{0,0}},
                                                            {{0,0},{1,1},{2,2},{0,0},{3,3}},
                                                            {{0,0},{1,1},{2,2},{0,0},{3,3}},
                                                            {{0,0},{1,1},{2,2},{0,0},{3,3}},
                                                            {{0,0},{1,1},{2,2},{0,0},{3,3}},
                                                            {{0,0},{1,1},{2,2},{0,0},{3,3}},
                                                            {{0,0},{0,0},{0,0},{0,0},{0,0}},
                                                            {{0,0},{0,0},{1,1},{0,0},{0,0}},
                                                            {{0,0},{0,0},{1,1},{0,0},{0,0}}};

    
    /**
     * Three bytes per Part, passed to its constructor; init builds one part from the first three.
     */
    private static final byte[][] partOffsets = {
                                                        {0,0,-8},
                                                        {0,0,-8},
                                                        {0,0,-8},
                                                        {0,0,-8},
                                                        {0,0,-8},
                                                        {0,0,-8},
                                                        {0,0,-8},
                                                        {0,0,-8},
                                                        {0,0,-8},
                                                        {0,0,-8},
                                                        {0,0,-8},
                                                        {0,0,-8}};

    /**
     * Reused box filled by getBounds.
     */
    private int[] bounds = new int[4];
    /**
     * Value passed with the last hit. It decides how isAnimationDone judges death and whether
     * death adds effect 8.
     */
    private int hitState = 0;
    // 1 while the damaging frame shows, 2 when an attack cycle has ended
    private int attackFlag = 0;

    /**
     * Per type, the mini-frame id whose display sets attackFlag to 1. Type 9's -1 never matches,
     * since -1 entries are never drawn.
     */
    private static final int[] triggerFrames = {10, 7, 1, 1, 9, 10, 9, 7, 5, -1, 5, 4};

    /**
     * Multiplies each drop odd by 8/10 with truncation: 15 becomes 12 and then 9, and 10 becomes
     * 8, so drops get more likely with each call.
     */
    public static void scaleCoinOdds() {
        for (int i = 0; i < coinOdds.length; i++) {
            coinOdds[i] = (byte) ((coinOdds[i] << 3) / 10);
        }
    }
    /**
     * Health bar width in pixels at full health.
     */
    private byte barWidth = 40;

    /**
     * Readies the zombie for a new life. Health and imageId are set before setAnimState because it
     * calls isAnimationDone, which with hitState 0 skips loading frames while health is 0 or less.
     */
    public final void init(int kind, int x, int y, int angle, byte animState) {
        hitState = 0;
        this.type = (byte) kind;
        this.posX = x;
        this.posY = y;
        this.width = widths[kind];
        this.height = heights[kind];
        this.angle = angle;

        int num = 0;

        try {
            int cnt = 0;
            // A single part. An exception from Part or from the offsets is printed, and the stats
            // below are still applied.
            parts = new Part[1];
            for (; cnt < parts.length; cnt++) {
                num = 1;
                parts[cnt] = new Part(type, partOffsets[type][0 + cnt * 3], partOffsets[type][1 + cnt * 3], partOffsets[type][2 + cnt * 3]);
                num = 212;
                parts[0].reset();
            }
            num = 2;
            // Types 0 to 3 reset the part pose; other types keep whatever reset() left.
            switch (type) {
                case 0:
                    resetPartState((byte) 0, (byte) 0);
                    break;
                case 1:
                    resetPartState((byte) 0, (byte) 0);
                    break;
                case 2:
                    resetPartState((byte) 0, (byte) 0);
                    break;
                case 3:
                    resetPartState((byte) 0, (byte) 0);
                    break;
            }
            num = 4;

        } catch (Exception e) {
            System.out.println("Zombies init " + e + " bug " + num);
        }

        imageId = (byte) stats[type][0];
        health = stats[type][1];
        speed = (byte) stats[type][2];
        attackDelay = stats[type][4];
        armor = stats[type][5];
        lastActionTime = Clock.now();
        setAnimState(animState);
    }

    private void resetPartState(byte mask, byte value) {
        parts[0].setPose((byte) 0, (byte) 0);
    }

    /**
     * Draws each part of the current frame, then a health bar above the zombie; the bar is drawn
     * even when the frame is empty.
     */
    public final void paint(Graphics g) {

        int num = 12;
        byte miniFrame = 0;
        try {

            if(frameData[animSeq[animIndex]][frame] != -1)
            {
                int off2 = 0;
                num = 1;
                int clen = 0;
                miniFrame = frameData[animSeq[animIndex]][frame];
                num = 2;
                short[] data = LoadingScreen.zombieAnimData[imageId][miniFrame];
                // attackFlag is set during painting, so update acts on the frame that was last
                // drawn; any other frame puts it back to 0.
                if(miniFrame == triggerFrames[type])
                    attackFlag = 1;
                else attackFlag = 0;

                num = 3;
                short[] tmp = new short[4];
                num = 4;
                for (int i = 0; i < data.length / 4; i++) {
                    int pointer = i << 2;
                    byte flip = flipFor(data[pointer], data[pointer + 1]);
                    num = 5;
                    // The absolute part index minus one, times four, gives the start of a 4-short
                    // record in zombieFrameData. For example, 2 selects entries 4..7.
                    off2 = (Math.abs(LoadingScreen.zombieAnimData[imageId][miniFrame][pointer + 1]) - 1) << 2;

                    num = 6;

                    for (int k = 0; k < tmp.length; k++) {
                        tmp[k] = LoadingScreen.zombieFrameData[imageId][off2 + k];
                    }

                    num = 7;

                    off2 = posX + data[pointer + 2] - GameScreen.scrollX;
                    num = 8;
                    clen = posY + data[pointer + 3];
                    num = 9;


                    MenuScreen.drawShortFrame(g, tmp, off2, clen, flip, LoadingScreen.zombieFrames[imageId]);
                    num = 10;

                }
            }


            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            // A black 42x5 bar starting half a cell left of posX and 7 pixels above the top of the
            // sprite.
            g.fillRect(posX - (Bounds.cellWidth >> 1) - GameScreen.scrollX, posY - height - 7, barWidth + 2, 5);
            g.setColor(0xff0000);
            // Red fill scaled to health: 50 of 100 health gives 40*50/100 = 20 pixels.
            g.fillRect(posX - (Bounds.cellWidth >> 1) - GameScreen.scrollX + 1, posY - height + 1 - 7, ((barWidth * health) / stats[type][1]), 3);
        } catch (Exception e) {
            System.out.println("Zombies paint " + e + " imgid=  " + imageId + " type " + type);
            System.out.println("frame " + frame + " cartoon_index " + animIndex);
            System.out.println("error " + e + "  framelist  " + miniFrame + " bug " + num);
        }
    }

    /**
     * Fills the shared bounds array with the left edge centred on posX+dx, y at posY+dy, then
     * width and height. Callers get the same array each time.
     */
    private int[] getBounds() {
        bounds[0] = posX + dx - width / 2;
        bounds[1] = posY +dy;
        bounds[2] = width;
        bounds[3] = height;
        return bounds;
    }

    /**
     * Overlap test. Along each axis, the span from the lower start to the other box's end is
     * compared with the two sizes added, and the boxes overlap when the span is smaller. For
     * example, a bullet at x 100 with width 10 against a zombie with posX 120 and width 30 (left
     * edge 105) spans 100..135: 35 is less than 40, so it is a hit. Touching edges do not count,
     * and the zombie's box runs from posY-height to posY.
     */
    public final boolean collidesWith(int[] bullet, int dxBullet, int dyBullet) {
        int x1, x2, y1, y2;

        if (bullet[0] < posX - (width >> 1)) {
            x1 = bullet[0];
            x2 = posX - (width >> 1) + width;
        } else {
            x1 = posX - (width >> 1);
            x2 = bullet[0] + bullet[2];
        }

        if (bullet[1] < posY - height) {
            y1 = bullet[1];
            y2 = posY;
        } else {
            y1 = posY - height;
            y2 = bullet[1] + bullet[3];
        }

        boolean xHit = ((x2 - x1) < ((bullet[2] + width)));
        boolean yHit = ((y2 - y1) < ((bullet[3] + height)));

        if (xHit && yHit) {
            return true;
        }

        return false;
    }

    /**
     * Same x test, but the bullet's y must equal posY exactly, so only bullets on the zombie's row
     * hit.
     */
    public final boolean collidesInLane(int[] bullet, int dxBullet) {
        int x1, x2;
        
        if (bullet[0] < posX - (width >> 1)) {
            x1 = bullet[0];
            x2 = posX - (width >> 1) + width;
        } else {
            x1 = posX - (width >> 1);
            x2 = bullet[0] + bullet[2];
        }

        boolean xHit = ((x2 - x1) < ((bullet[2] + width)));

        if (xHit && bullet[1] == posY) {
            return true;
        }

        return false;
    }

    /**
     * With hitState 0, death counts as done once health is 0 or less. With hitState 1, only when
     * state 4 shows the last frame of the death set for animIndex. Any other hitState always gives
     * false.
     */
    public final boolean isAnimationDone() {
        if(hitState == 0)
        {
            if(health <= 0)
                return true;

            return false;
        }
        else if(hitState == 1)
        {
            if(state != 4)
                return false;

            if(frame != LoadingScreen.zombiePixelData[imageId][animations[type][4][animIndex]].length - 1)
                return false;

            return true;
        }

        return false;
    }

    /**
     * With hitState 0, the zero health makes setAnimState skip loading the death frame set. With
     * hitState 1 it is loaded, unless that set has a single frame.
     */
    public final void kill() {
        health = 0;
        frame = 0;
        setAnimState((byte) 4);
    }

    /**
     * Changes state and restarts at frame 0. The new state's frame set is loaded only when
     * isAnimationDone is false.
     */
    private void setAnimState(byte newState) {
        frame = 0;
        state = newState;
        if (!isAnimationDone()) {
            if (animations[type][state] != null) {
                animSeq = animations[type][state];
                frameData = LoadingScreen.zombiePixelData[imageId];
            }

        }
    }

    /**
     * Per tick: advance the animation at the type's frame delay, run the walk or attack logic,
     * then raise the shared warning once the zombie passes the left limit.
     */
    public final void update() {
        int num = 0;
        try {
            // Frame count of the current state's set, read before advancing.
            final int len2 = LoadingScreen.zombiePixelData[imageId][animations[type][state][animIndex]].length;
            if (++frameCounter > frameDelays[type]) {
                if (frame < len2 - 1) {
                    frame++;
                } else {
                    final int len = len2 - 1;

                    // Finishing a full attack cycle sets attackFlag to 2, which the attack logic
                    // below uses in this same update.
                    if(state == 2)
                    {
                        if(frame == len)
                            attackFlag = 2;
                        else attackFlag = 0;
                    }

                    frame = 0;
                }
                frameCounter = 0;
            }
            num = 1;
            int bug = 990;
            try {

                if (state == 1) {
                    // type 9 never stops to attack
                    if (type != 9) {
                        // A plant inside the bounds switches the zombie to attacking; the walk
                        // step below still runs in this update.
                        if (SeedBank.findSortedPlant(getBounds()) != null) {
                            setAnimState((byte) 2);
                        }
                    }
                    bug = 13;
                    // One step of speed pixels every stats[6]+1 updates. For example, interval 6
                    // with speed -6 moves the zombie 6 pixels left every seventh update.
                    actionTimer++;
                    if (actionTimer > stats[type][6]) {
                        bug = 14;
                        posX += speed;
                        actionTimer = 0;
                    }
                    bug =1;
                } else if (state == 2) {
                    GameState p = null;
                    if ((p = SeedBank.findSortedPlant(getBounds())) != null) {
                            // Damage is applied on every update whose last paint showed the
                            // trigger frame, so a frame held across several updates hits several
                            // times.
                            if (type != 3 && attackFlag == 1) {

                                p.takeDamage(attackDamages[type]);
                            }

                            if ((attackFlag == 2) && !p.isDead()) {
                                // Types 7 and 8 show effect 6 on the plant at the end of each
                                // cycle while the plant lives.
                                if(type == 7 || type == 8)
                                   GameScreen.addEffect((byte)6, p.posX, p.posY);
                            }

                            // After an ended cycle, and with more than attackDelay since the last
                            // return to walking, the zombie walks again; the walk state switches
                            // back to attack next update if a plant is still in its bounds.
                            if ((attackFlag == 2) && (Clock.now() - lastActionTime) > attackDelay) {
                                attackFlag = 0;
                                lastActionTime = Clock.now();
                                setAnimState((byte) 1);
                            }
                    } else{
                        // No plant in the bounds: clear the flag, restart the timer and walk on.
                        attackFlag = 0;
                        lastActionTime = Clock.now();
                        setAnimState((byte) 1);
                    }
                }
            } catch (Exception e) {
                System.out.println("Think " + e + " bug " + bug);
            }
            // The first zombie past Bounds.limit() sets the shared warning and its time; later
            // ones leave both alone.
            if (posX < Bounds.limit()) {
                if (!GameField.warned) {
                    GameField.warned = true;
                    GameField.warnTime = Clock.now();
                }
            }
        } catch (Exception e2) {
            System.out.println("Zombies update " + e2 + " bug " + num);
        }
    }
    

    /**
     * Negative dmg hurts, reduced by armor; positive dmg heals, up to max health. hitState is
     * stored first, so it decides the death handling below and in isAnimationDone.
     */
    public final void takeDamage(int dmg, int newHitState) {

        hitState = newHitState;
        if (dmg < 0) {
            dmg = dmg + armor;
            health += dmg;
        } else if (dmg > 0){
                health += dmg;
        }

        if (health <= 0) {
            // Type 3 adds effect 11 where it dies.
            if (type ==3) {
                GameScreen.addEffect(((byte) 11), posX, posY);
            }

            kill();

            // nextInt % odds ranges from -(odds-1) to odds-1, and both 1 and -1 pass, which gives
            // about a one-in-odds chance; the shared cap of 10 coins is checked after the roll.
            if(Math.abs(new Random().nextInt() % coinOdds[type]) == 1 && coinDrops < 10)
            {
                coinDrops++;
                GameScreen.addEffect(((byte) 9), posX, posY);
            }

            // Effect 8 is added only for deaths with hitState 0.
            if(hitState == 0)
                GameScreen.addEffect(((byte) 8), posX, posY);
        }
        // Caps healing at the type's max health.
        if (health > stats[type][1]) {
            health = stats[type][1];
        }
    }
}

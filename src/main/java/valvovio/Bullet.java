/*
 * Drives one projectile from spawn to removal. init fills in the position, size, angle, speed,
 * sprite and damage from the static tables and makes the bullet active. Each update then
 * recomputes its step from the angle, advances the animation, moves it and tests it against
 * zombies, and paint draws the current frame part by part. Damage per bullet type lives in column
 * 4 of a shared static table: saveUpgrades and loadUpgrades move it to and from the "AttFlag"
 * record store, and boostUpgrades raises it in memory. State 4 marks a finished bullet, which
 * deactivate sets and isFinished reports.
 */
package valvovio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class Bullet extends Coins {
    /**
     * Indexed by bullet type; a -1 entry means a hit adds no effect.
     */
    private static byte[] hitEffects = {-1, 0, 1, -1, -1, 3, -1, 2};

    /**
     * Copied from the upgrade table at init. It is negative for most types, so Zombie.takeDamage
     * lowers health; type 0's positive value is added to GameState.sun when that bullet expires.
     */
    private int damage;
    /**
     * Clock.now() at the end of init; type 0 times its drift and its expiry from this value.
     */
    private long spawnTime = 0;
    /**
     * Only 0 is set in the shown code. With 0, update moves the bullet and runs the hit test; any
     * other value only moves it.
     */
    private byte mode;
    /**
     * Static count of type-2 bullets started with image set 4, shared by all bullets.
     */
    private static int shotCount = 0;
    /**
     * Indexed [imageSet][bulletType]; the value also selects the sprite's frame data in
     * LoadingScreen.
     */
    private static byte[][] imageIds = {{2,5,10,12,21,20,22,14}};
    /**
     * Frame-set index sequences. init picks a row by animSet and setState by bullet type, and
     * update and paint index the row with animIndex.
     */
    private static byte[][] frameSets = {{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0}
                                                        ,{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0}};
    /**
     * One row per bullet type. Only column 4, the damage, is read or written here, and it is the
     * only column the record store keeps.
     */
    private static int[][] upgradeTable = {{0,1,1,1,25},{0,1,1,1,-15},
    {0,1,1,1,-20},{0,1,1,1,-10},{0,1,1,1,-40},{0,1,1,1,-20},{0,1,1,1,-30},{0,1,1,1,-20}};
    /**
     * Set by move once a type-0 bullet has drifted for 3 clock units; update then switches it to
     * the frame 5..14 loop.
     */
    private boolean hitFlag = false;
    /**
     * Launch x of a type-6 bullet; move measures the arc midpoint from it.
     */
    private int originX = 0;
    /**
     * Reused hit rectangle in the order left x, top y, width, height.
     */
    private int[] hitBox = new int[4];

    /**
     * Writes the eight damage values as consecutive ints into record 1 of "AttFlag", creating the
     * store or the record when absent. loadUpgrades reads them back in the same order.
     */
    public static void saveUpgrades() {

        for (int i = 0; i < upgradeTable.length; i++) {
            // Doubles each value in memory before writing, so -15 becomes -30, and both the table
            // and the record then hold the doubled values.
            upgradeTable[i][4] += upgradeTable[i][4];
        }

        ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
        DataOutputStream dos = (new DataOutputStream(byteOs));
        try {

            for (int i = 0; i < upgradeTable.length; i++) {
                dos.writeInt(upgradeTable[i][4]);
            }
            dos.flush();

            byte[] _data = byteOs.toByteArray();
            RecordStore recordStore;
            recordStore = RecordStore.openRecordStore("AttFlag", true);
            // A nonempty store is taken to hold its data in record id 1, which is the id addRecord
            // gives the first record of a new store.
            int recordNum = recordStore.getNumRecords();
            if (recordNum > 0) {
                recordStore.setRecord(1, _data, 0, _data.length);
            } else {
                recordStore.addRecord(_data, 0, _data.length);
            }

            byteOs.close();
            dos.close();

            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    
    /**
     * Overwrites column 4 of each row with the ints stored by saveUpgrades; with no record yet,
     * the built-in values stay. A record shorter than eight ints makes readInt throw EOFException,
     * an IOException, which is printed after the earlier rows were already replaced.
     */
    public static void loadUpgrades() {
        try {
            RecordStore recordStore;
            recordStore = RecordStore.openRecordStore("AttFlag", true);
            int recordNum = recordStore.getNumRecords();
            if (recordNum > 0) {
                byte[] _data = recordStore.getRecord(1);
                ByteArrayInputStream byteIs = new ByteArrayInputStream(_data);
                DataInputStream dis = (new DataInputStream(byteIs));
                for (int i = 0; i < upgradeTable.length; i++) {
                    upgradeTable[i][4] = dis.readInt();
                }
                dis.close();
                byteIs.close();
            }

            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Raises each damage value by a twentieth of itself, truncated toward zero. For example, 25
     * becomes 26 and -40 becomes -42, while -15 stays -15 because -15/20 is 0.
     */
    public static void boostUpgrades() {
        for (int i = 0; i < upgradeTable.length; i++) {
            upgradeTable[i][4] += (upgradeTable[i][4]) / 20;
        }
    }

    /**
     * A new bullet starts in the finished state 4, so setState loads no frames for it until init
     * runs.
     */
    public Bullet(byte kind) {
        mode = 0;
        setState((byte) 4);
    }

    /**
     * Sets the bullet up for a new shot and makes it active. The num counter records how far setup
     * got and is printed if a table lookup throws; fields set before the failure keep their new
     * values.
     */
    public final void init(byte animSet, byte imageSet, byte bulletType, int posX, int posY, int width, int height, int angle, byte bulletSpeed, int blocktype) {
        int num = 0;
        try {
            hitFlag = false;
            frame = 0;
            this.type = bulletType;
            this.posX = posX;
            this.posY = posY;
            // Only the arcing type 6 needs its start x, which move uses to find the arc midpoint.
            if (bulletType == 6) {
                originX = posX;
            }
            this.width = (short) width;
            this.height = (short) height;
            this.angle = (short) angle;
            this.speed = bulletSpeed;
            
            num = 1;
            // imageId must be set before setState(0) below, which loads frame data by imageId.
            imageId = imageIds[imageSet][bulletType];
            animSeq = frameSets[animSet];
            num = 2;
            frameData = LoadingScreen.fruitPixelData[imageIds[imageSet][bulletType]];
            if (imageSet == 4 && bulletType == 2) {
                shotCount++;
            }
            num = 4;
            // Damage is read at spawn, so later changes to the table affect only bullets started
            // afterwards.
            damage = upgradeTable[bulletType][4];
            num = 5;
            // Resets frame to 0 and replaces the animSeq chosen above from animSet with
            // frameSets[type].
            setState((byte) 0);
            spawnTime = Clock.now();
        } catch (Exception e) {

            System.out.println("Bullet init " + e + " bug " + num);
        }

    }


    private void move() {
        // Type 0 drifts one pixel right and down per update for its first 3 clock units, then
        // stops and sets hitFlag. After more than 6 units, its damage value is added to
        // GameState.sun and it ends.
        if(type == 0)
        {
            if(Clock.now() - spawnTime < 3)
            {
                posY += 1;
                posX += 1;
            }
            else
                hitFlag = true;

            if(Clock.now() - spawnTime > 6)
            {
                GameState.sun+=damage;
                deactivate();
            }
            return ;
        }
        if (type == 6) {
            // Type 6 arcs toward the x that GameField.findTarget returns for its start. It rises 2
            // pixels per step up to the midpoint and falls 2 after, since screen y grows downward.
            // For example, originX 40 and a target at 120 give a midpoint of 80.
            int originmiddle = originX + (GameField.findTarget(originX) - originX) / 2;
            if (posX > originmiddle) {
                posY += 2;
                posX += dx;
            } else {
                posY -= 2;
                posX += dx;
            }

        } else {
            // Straight flight; dy is subtracted, so a positive sine moves the bullet up the
            // screen.
            posX += dx;
            posY -= dy;
        }
    }

    /**
     * One tick: recompute dx and dy from the angle, advance the animation, then move and hit-test.
     * Errors are caught and printed with the progress counter.
     */
    public final void update() {
        int num = 0;
        try {
            // Outside these screen bounds the bullet is deactivated.
            if (posX < -100 || posX > 750 || posY > 320) {
                deactivate();
            }

            // The trig value is multiplied by speed, divided by 4096 and cast to a byte. For
            // example, speed 8 with a cosine value of 2048 gives dx 4.
            dx = (byte) (speed * RandomUtil.cos(RandomUtil.angleIndex(angle)) / 4096);
            dy = (byte) (speed * RandomUtil.sin(RandomUtil.angleIndex(angle)) / 4096);

            num = 1;
            animIndex = animIndexFor(angle);
            num = 2;
            // Type 0 loops frames 0..5 until hitFlag, then 5..14. A frame below 14 at the switch
            // just keeps counting up from where it is.
            if(type == 0)
            {
                if(hitFlag)
                {
                    if(frame < 14)
                        frame++;
                    else frame = 5;
                }
                else
                {
                    if(frame<5)
                        frame++;
                    else frame =0;
                }
            }
            else
            {
                // Other types cycle through every entry of their current frame list and wrap to 0.
                int len = frameData[animSeq[animIndex]].length;
                if (frame < len - 1) {
                    frame++;
                } else {
                    frame = 0;
                }
            }

            num = 3;

            if (mode == 0) {
                move();
                // Type 3 never hits anything. Each tick it adds a sprite at its position converted
                // with the Bounds offset and cell size, then returns.
                if (type == 3) {
                    GameField.addSprite(0, 0, (posX + Bounds.offsetX * Bounds.cellWidth), (posY + Bounds.offsetY * Bounds.cellHeight), 2, 0, 0);
                    return;
                }

                Zombie z = null;
                // Type 0 skips the zombie test; it ends by timing out in move.
                if(type != 0)
                {
                    // The box is width wide, centred on posX+dx, and its bottom edge sits at
                    // posY+dy.
                    hitBox[0] = posX + dx - width / 2;
                    hitBox[1] = posY + dy - height;
                    hitBox[2] = width;
                    hitBox[3] = height;

                    // Only the zombie GameField.findZombie returns takes damage; the bullet then
                    // ends, so it hits at most once.
                    if ((z = GameField.findZombie(hitBox)) != null) {
                        z.takeDamage(damage, 0);

                        if (hitEffects[type] != -1) {
                            GameScreen.addEffect(hitEffects[type], posX, posY);
                        }

                        deactivate();
                    }
                }
            } else {
                move();
            }
        } catch (Exception e) {
            System.out.println("Bullet update " + e + " bug " + num + " cartoon_index " + animIndex + " frame " + frame);
        }
    }

    public final boolean isFinished() {
        if (state == 4) {
            return true;
        }
        return false;
    }

    public final void deactivate() {
        health = 0;
        
        setState((byte) 4);
    }

    /**
     * Every state change restarts the animation at frame 0. For any state but 4, it also reloads
     * the frame set for the bullet type and the frame data for imageId, so imageId must already be
     * valid.
     */
    private void setState(byte newState) {
        frame = 0;
        state = newState;
        if (!isFinished()) {
            if (frameSets[type] != null) {
                animSeq = frameSets[type];
                frameData = LoadingScreen.fruitPixelData[imageId];
            }
        }
    }

    /**
     * Draws the current frame as a list of parts; a frame entry of -1 draws nothing.
     */
    public final void paint(Graphics g) {
        int num = 0;
        try {
            if(frameData[animSeq[animIndex]][frame] == -1)
            {
                g.setClip(0, 0, 240, 320);
                return;
            }
            int vlen = 0;
            num = 1;
            int off2 = 0;
            byte miniFrame = frameData[animSeq[animIndex]][frame];
            num = 2;
            short[] data = LoadingScreen.fruitAnimData[imageId][miniFrame];

         
            num = 3;
            short tmp[] = new short[4];
            num = 4;
            // Each part takes four shorts: two inputs to flipFor, then the x and y offsets from
            // the bullet position.
            for (int j = 0; j < data.length / 4; j++) {
                int pointer = j << 2;
                byte flip = flipFor(data[pointer], data[pointer + 1]);
                num = 5;
                // The absolute value of the second short, minus one, times four, gives the start
                // of a 4-short record in fruitFrameData. For example, 3 or -3 selects entries
                // 8..11.
                off2 = (Math.abs(LoadingScreen.fruitAnimData[imageId][miniFrame][pointer + 1]) - 1) << 2;
                num = 6;
                for (int k = 0; k < tmp.length; k++) {
                    tmp[k] = LoadingScreen.fruitFrameData[imageId][off2 + k];
                }
                  num = 7;
                // Screen x subtracts the scroll offset; y is not scrolled.
                off2 = posX + data[pointer + 2] - GameScreen.scrollX;
                num = 8;
                vlen = posY + data[pointer + 3];

                num = 9;

                MenuScreen.drawShortFrame(g, tmp, off2, vlen, flip, LoadingScreen.fruitFrames[imageId]);
                num = 10;

            }
            // Restores the full 240x320 clip after drawing.
            g.setClip(0, 0, 240, 320);
        } catch (Exception e) {
            System.out.println("Bullet paint " + e + " imgid=  " + imageId + " type " + type);
            System.out.println("frame " + frame + " cartoon_index " + animIndex);
            System.out.println("error " + e + " bug " + num);
        }
    }
}

/*
 * Base sprite state shared by bullets, zombies, effects and plants: position, animation tables,
 * health and timers, plus static coin counters. Two helpers turn animation part data into a flip
 * mode and an angle into one of eight direction groups.
 */
package valvovio;

// Coins — 精灵基类：子弹、僵尸、特效、植物共用的位置与动画状态；静态保存金币总数
public class Coins {
    public static int total = 0;        // 金币（存档、商店花费、界面显示）
    public static int cartoonIndex = 0; // 特效动画组下标
    public static int ticks = 0;        // 金币特效停留的帧数

    public byte type;
    public int posX;
    public int posY;        // 脚下的位置
    public int shiftX;
    public int shiftY;
    public byte imageId;
    public byte state;
    public int frame;
    public byte[] frameList;
    public byte[][] frameTable;
    public short width;
    public short height;
    public int angle;       // 角度，0 向右，90 向上
    public byte speed;
    public byte dx;
    public byte dy;
    public int animIndex;
    public byte[] animSeq;
    public byte[][] frameData;
    public int health;
    public int frameCounter;
    public int actionTimer;

    // 动画部件的翻转：mode 的低两位，剪辑号为负时再左右镜像
    static byte flipFor(short mode, short clip) {
        int flip = mode & 3;
        if (clip < 0) {
            // XOR toggles bit 0, so mode 0 with clip -3 gives 1 and mode 1 with clip -3 gives 0.
            flip ^= 1;
        }
        return (byte) flip;
    }

    // 按角度选 8 个方向中的一组动画
    static int animIndexFor(int angle) {
        // Adding 22 centres each 45-degree sector on its direction: angle 100 gives 122 / 45 = 2,
        // and 350 gives 372 % 360 = 12, which is group 0.
        return ((RandomUtil.angleIndex(angle) + 22) % 360) / 45;
    }
}

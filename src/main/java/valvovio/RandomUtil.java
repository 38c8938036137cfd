/*
 * Wraps one shared Random and a 360-entry sine table scaled by 4096, so sin(90) is 4096; cos reads
 * the same table 90 degrees ahead.
 */
package valvovio;

import java.util.Random;

// RandomUtil — 随机数与定点三角函数（放大 4096 倍，按角度查表）
public final class RandomUtil {
    public static int counter = 0;
    private static final Random random = new Random();
    private static final int[] sines = new int[360];

    static {
        for (int i = 0; i < sines.length; i++) {
            sines[i] = (int) (Math.sin(Math.toRadians(i)) * 4096);
        }
    }

    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    // 把任意角度化为 0..359 的表下标
    public static int angleIndex(int angle) {
        return (angle % 360 + 360) % 360;
    }

    public static int sin(int index) {
        return sines[index];
    }

    public static int cos(int index) {
        // The index must already be 0 to 359, for example from angleIndex.
        return sines[(index + 90) % 360];
    }
}

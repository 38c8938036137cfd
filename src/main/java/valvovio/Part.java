/*
 * One body part of a zombie holding a type, x/y/z offsets and a pose; reset() zeroes the pose,
 * setPose() overwrites both values.
 */
package valvovio;

// Part — 僵尸的一个身体部件：偏移和当前姿势
final class Part {
    private byte type;
    private int offsetX;
    private int offsetY;
    private int offsetZ;
    private byte state;
    private byte frame;

    Part(byte type, int x, int y, int z) {
        this.type = type;
        offsetX = x;
        offsetY = y;
        offsetZ = z;
    }

    void reset() {
        state = 0;
        frame = 0;
    }

    void setPose(byte state, byte frame) {
        this.state = state;
        this.frame = frame;
    }
}

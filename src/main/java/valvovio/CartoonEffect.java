/*
 * Runs short sprite animations at a world position. setup picks the per-type offsets, image and
 * frame sequence, update advances one frame per call and applies each type's end action, and
 * paintEffect draws the current frame from LoadingScreen's effect tables. The state field is also
 * the lifecycle marker: 4 means finished, and setState resets frame and, for other states, rebinds
 * frameList and frameTable. Coins.cartoonIndex is shared by every effect and selects which frame
 * row plays.
 */
package valvovio;

import javax.microedition.lcdui.Graphics;

public final class CartoonEffect extends Coins {
    /**
     * Maps an effect type to its index in LoadingScreen's per-image tables; currently an identity
     * mapping for types 0 to 11.
     */
    private static byte[] typeToImage;
    /**
     * Indexed by type, then state, then Coins.cartoonIndex to give a row of frameTable; each type
     * has a sequence only for state 0.
     */
    private static final byte[][][] sequences;
    private static final short[] offsetX;
    private static final short[] offsetY;
    
    /**
     * effectType must be 0 to 11, the length of every per-type table. Setting state 0 resets frame
     * and binds the frame lists for that type.
     */
    public final void setup(final int effectType, final int posX, final int posY) {
        this.type = (byte)effectType;
        this.posX = posX;
        this.posY = posY;
        this.shiftX = CartoonEffect.offsetX[effectType];
        this.shiftY = CartoonEffect.offsetY[effectType];
        this.imageId = CartoonEffect.typeToImage[effectType];
        this.setState((byte)0);
        this.frame = 0;
    }
    
    public final boolean isFinished() {
        if (this.state == 4) {
            return true;
        }
        return false;
    }
    
    public final void finish() {
        this.setState((byte)4);
    }
    
    private void setState(final byte val) {
        this.frame = 0;
        this.state = val;
        // The finished check must come first: each type has only one state row, so looking up
        // sequences with state 4 would throw.
        if (!this.isFinished() && CartoonEffect.sequences[this.type][this.state] != null) {
            this.frameList = CartoonEffect.sequences[this.type][this.state];
            this.frameTable = LoadingScreen.effectPixelData[this.imageId];
        }
    }
    
    public final void update() {
        // Anything that leaves x -100..750 or drops below y 320 is marked finished.
        if (this.posX < -100 || this.posX > 750 || this.posY > 320) {
            this.setState((byte)4);
        }
        // Type 10 plays once while falling 3 pixels per update; on its last frame it adds 25 to
        // GameState.sun and finishes.
        if (this.type == 10) {
            // frame stays within 0..length-1: with a row of 5 entries, frames 0 to 3 advance and
            // frame 4 takes the else branch.
            if (this.frame < LoadingScreen.effectPixelData[this.imageId][CartoonEffect.sequences[this.type][this.state][Coins.cartoonIndex]].length - 1) {
                ++this.frame;
            }
            else {
                this.frame = 0;
                GameState.sun += 25;
                this.setState((byte)4);
            }
            this.posY += 3;
            return;
        }
        // Type 9 loops its animation. The static Coins.ticks counter is shared by all instances
        // and reaches 31 after 31 updates, at which point it adds 50 to Coins.total and finishes.
        if (this.type == 9) {
            if (this.frame < LoadingScreen.effectPixelData[this.imageId][CartoonEffect.sequences[this.type][this.state][Coins.cartoonIndex]].length - 1) {
                ++this.frame;
            }
            else {
                this.frame = 0;
            }
            Coins.ticks++;
            if (Coins.ticks > 30) {
                Coins.ticks = 0;
                Coins.total += 50;
                this.setState((byte)4);
            }
            return;
        }
        // All other types play once and then finish; type 11 first clears plants in a rectangle of
        // Bounds half-extents centred on the effect.
        if (this.frame < LoadingScreen.effectPixelData[this.imageId][CartoonEffect.sequences[this.type][this.state][Coins.cartoonIndex]].length - 1) {
            ++this.frame;
        }
        else {
            this.frame = 0;
            if (this.type == 11) {
                SeedBank.killPlantsInRect(this.posX - Bounds.halfWidth, this.posY - Bounds.halfHeight, this.posX + Bounds.halfWidth, this.posY + Bounds.halfHeight, 0);
            }
            this.setState((byte)4);
        }
    }
    
    public final void paintEffect(final Graphics g) {
        // step records how far painting got, for the error report
        int step = 0;
        byte frameId = 0;
        byte frameRow = 0;
        try {
            frameRow = this.frameList[Coins.cartoonIndex];
            step = 12;
            // A frame entry of -1 leaves this frame blank.
            if (this.frameTable[frameRow][this.frame] != -1) {
                step = 1;
                frameId = this.frameTable[this.frameList[Coins.cartoonIndex]][this.frame];
                step = 2;
                final short[] parts = LoadingScreen.effectAnimData[this.imageId][frameId];
                step = 3;
                final short[] clip = new short[4];
                step = 4;
                // each part is four shorts: mode, clip index (1-based, signed), x offset, y offset
                for (int i = 0; i < parts.length / 4; ++i) {
                    final int base = i << 2;
                    final byte transform = flipFor(parts[base], parts[base + 1]);
                    step = 5;
                    // Clip indices are 1-based and the sign is ignored here; the sign only feeds
                    // flipFor. Index -3 gives offset 8, so entries 8 to 11 form the x, y, width
                    // and height of the source rectangle.
                    final int clipOffset = (Math.abs(LoadingScreen.effectAnimData[this.imageId][frameId][base + 1]) - 1) * 4;
                    step = 6;
                    for (int j = 0; j < clip.length; ++j) {
                        clip[j] = LoadingScreen.effectFrameData[this.imageId][clipOffset + j];
                    }
                    step = 7;
                    // Only x is shifted by the camera scroll; y is used as is.
                    final int drawX = this.posX + parts[base + 2] - GameScreen.scrollX;
                    step = 8;
                    final int drawY = this.posY + parts[base + 3];
                    step = 9;
                    MenuScreen.drawShortFrame(g, clip, drawX, drawY, transform, LoadingScreen.effectFrames[this.imageId]);
                    step = 10;
                }
            }
            // drawClip leaves the clip set to the last part, so the full 240x320 clip is restored
            // for later drawing.
            g.setClip(0, 0, 240, 320);
        }
        catch (Exception ex) {
            System.out.println("Effects paint " + ex + " imgid=  " + this.imageId + " type " + this.type);
            System.out.println("frame " + this.frame + " cartoon_index " + Coins.cartoonIndex + " a " + frameRow);
            System.out.println("error " + ex + "  framelist  " + frameId + " bug " + step);
        }
    }
    
    static {
        CartoonEffect.typeToImage = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
        sequences = new byte[][][] { { { 0, 0 } }, { { 0, 0 } }, { { 0, 0 } }, { { 0, 0 } }, { { 0, 0 } }, { { 0, 0 } }, { { 0, 0 } }, { { 0, 0 } }, { { 0, 0 } }, { { 0, 0 } }, { { 0, 0 } }, { { 0, 0 } } };
        offsetX = new short[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        offsetY = new short[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    }
}

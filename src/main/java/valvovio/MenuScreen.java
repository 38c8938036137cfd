/*
 * Draws the menu and info screens on a 240x320 canvas: splash, sound prompt, title, main, mode,
 * music, pause and volume menus, quit confirmation, and the help and about pages. Screen selection
 * comes from public index fields that other code sets; the drawing methods only read them to place
 * highlight bars and the cursor image. Every static draw method uses resources and the screen
 * size, which only the private constructor sets, so getInstance must run before any drawing.
 * drawClip is the shared sprite-sheet blitter, and it leaves the clip narrowed, so callers reset
 * it.
 */
package valvovio;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    /**
     * Proportional face, plain style, small size in MIDP Font constants.
     */
    public static final Font font      = Font.getFont(64, 0, 8);
    private static MenuScreen instance = null;
    private static LoadingScreen resources     = null;
    public static int soundChoice       = 0;
    private static int screenWidth     = 0;
    private static int screenHeight    = 0;
    /**
     * Four (dx, dy) pairs, one pixel left, right, up and down, used to draw the outline behind
     * text.
     */
    private static final int[] outlineOffsets  = new int[] { -1, 0, 1, 0, 0, -1, 0, 1 };
    public static int mainIndex        = 0;
    /**
     * Three (x, y) pairs, one per main-menu slot; the highlight for mainIndex 2 uses slot 1 at
     * (38, 176).
     */
    private static final int[] slotPositions   = new int[] { 35, 128, 38, 176, 42, 224 };
    /**
     * Five (x, y) cursor positions, one per mainIndex; mainIndex 3 puts the cursor at (205, 182).
     */
    private static final int[] cursorPositions    = new int[] { 130, 146, 160, 130, 134, 196, 205, 182, 130, 246 };
    public static int pauseIndex    = 0;
    public static final String[] mainItems    = new String[] { "\u9009\u62e9\u6a21\u5f0f", "\u8bbe\u7f6e\u97f3\u4e50", "\u5173\u4e8e", "\u5e2e\u52a9", "\u9000\u51fa" };
    public static int modeIndex        = 0;
    public static final String[] modeItems = new String[] { "\u5192\u9669\u6a21\u5f0f", "\u6559\u5b66\u6a21\u5f0f", "\u81ea\u52a8\u6a21\u5f0f", "\u8fd4\u56de\u83dc\u5355" };
    public static int musicIndex    = 0;
    public static final String[] pauseItems    = new String[] { "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e\u97f3\u4e50", "\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f" };
    private static String helpText         = "\u60a8\u5c06\u901a\u8fc7\u79cd\u690d\u5404\u79cd\u690d\u7269\u6765\u62b5\u5fa1\u50f5\u5c38\u7684\u5165\u4fb5\uff0c\u5982\u679c\u50f5\u5c38\u8fc7\u4e86\u4f60\u7684\u9632\u7ebf\u4f60\u5c31\u5931\u8d25\u4e86\u3002@\u6309\u952e\u8bf4\u660e:@\u5de6\u8f6f\u952e\u3001\u4e2d\u95f4\u952e\u30015\u952e\uff1a\u786e\u5b9a\u53ca\u5173\u95ed\u83dc\u5355\u3002@\u53f3\u8f6f\u952e\uff1a@\u5f39\u51fa\u83dc\u5355\u3002@\u6570\u5b57\u952e2468\u548c\u65b9\u5411\u952e\uff1a@\u63a7\u5236\u5149\u6807\u7684\u79fb\u52a8\u3002@5\u952e\u79cd\u690d\u690d\u7269\u3002@0\u952e\u5f39\u51fa\u5c0f\u5730\u56fe\u3002";
    /**
     * Help text layout: 8 rows per page in a 120-pixel column with 21-pixel line spacing.
     */
    private static int rowsPerPage       = 8;
    private static int columnWidth       = 120;
    public static int helpPageMax         = 0;
    public static int helpPage         = 0;
    private static int lineHeight       = 21;
    private static String[] helpLines;
    private static String[] aboutLines   = new String[] { "\u516c\u53f8\u540d\u79f0\uff1a", "\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4", "\u793a\u4f8b\u5ba2\u670d\uff1a", "000-00000000" };
    
    /**
     * These static fields are only filled here, so drawing before the first getInstance call would
     * find resources null and a 0x0 screen.
     */
    private MenuScreen() {
        resources = LoadingScreen.getInstance();
        screenWidth = 240;
        screenHeight = 320;
    }
    
    public static MenuScreen getInstance() {
        if (MenuScreen.instance == null) {
            MenuScreen.instance = new MenuScreen();
        }
        return MenuScreen.instance;
    }
    
    public static void clearScreen(final Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }
    
    public static void drawSplashFirst(final Graphics g) {
        // Anchor 3 is HCENTER|VCENTER, which centres the image on the screen.
        g.drawImage(resources.menuLetterImages[0], screenWidth >> 1, screenHeight >> 1, 3);
    }
    
    public static void drawSplashSecond(final Graphics g) {
        g.drawImage(resources.menuLetterImages[1], screenWidth >> 1, screenHeight >> 1, 3);
    }
    
    public static void drawSoundPrompt(final Graphics g) {
        g.drawImage(resources.setMusicImage, 0, 0, 20);
        // The cursor moves 68 pixels down for each soundChoice step.
        g.drawImage(resources.figerImage, 155, 186 + MenuScreen.soundChoice * 68, 20);
    }
    
    public static void drawTitleFlicker(final Graphics g) {
        g.drawImage(resources.anyImages[0], 0, 0, 20);
        // The second image is drawn only on frames where the random value exceeds 5, so it blinks
        // at random.
        if (RandomUtil.nextInt(10) > 5) {
            g.drawImage(resources.anyImages[1], screenWidth >> 1, screenHeight - resources.anyImages[1].getHeight() - 5, 17);
        }
    }
    
    public static void drawMainMenu(final Graphics g) {
        g.drawImage(resources.mainMenuImages[0], 0, 0, 20);
        // Only even mainIndex values get a highlight bar, in slot mainIndex/2; odd values show
        // just the cursor.
        if (MenuScreen.mainIndex % 2 == 0) {
            g.drawImage(resources.mainMenuImages[1], MenuScreen.slotPositions[0 + (MenuScreen.mainIndex / 2 << 1)], MenuScreen.slotPositions[1 + (MenuScreen.mainIndex / 2 << 1)], 20);
        }
        for (int i = 0; i < 3; ++i) {
            // The three item images sit 5 pixels inside their slot positions.
            g.drawImage(resources.mainMenuImages[i + 2], MenuScreen.slotPositions[0 + (i << 1)] + 5, MenuScreen.slotPositions[1 + (i << 1)] + 5, 20);
        }
        g.drawImage(resources.figerImage, MenuScreen.cursorPositions[0 + (MenuScreen.mainIndex << 1)], MenuScreen.cursorPositions[1 + (MenuScreen.mainIndex << 1)], 20);
    }
    
    public static void drawModeMenu(final Graphics g) {
        g.drawImage(resources.modeImages[0], 0, 0, 20);
        // The highlight moves 41 pixels per modeIndex, while the cursor below moves 43.
        g.drawImage(resources.modeImages[1], 59, 99 + MenuScreen.modeIndex * 41, 20);
        for (int i = 0; i < MenuScreen.modeItems.length; ++i) {
            g.drawImage(resources.modeImages[i + 2], screenWidth >> 1, 102 + i * 41, 17);
        }
        g.drawImage(resources.figerImage, 173, 112 + MenuScreen.modeIndex * 43, 20);
    }
    
    public static void drawQuitConfirm(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawOutlinedText(g, "\u662f\u5426\u9000\u51fa\u6e38\u620f", screenWidth >> 1, 30, 17);
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which put the two choices in the bottom
        // corners 3 pixels in.
        drawOutlinedText(g, "\u662f", 3, screenHeight - 3, 36);
        drawOutlinedText(g, "\u5426", screenWidth - 3, screenHeight - 3, 40);
    }
    
    public static void drawHelpScreen(final Graphics g) {
        g.drawImage(resources.helpImage, 0, 0, 20);
        g.setColor(0);
        // helpLines must already be set by loadHelpPages. This shows at most 8 lines from index
        // helpPage*8 and stops early on the last page. With the 120-pixel column, text starts at x
        // 63 with y 73 + 21i.
        for (int i = 0; i < MenuScreen.rowsPerPage && i + MenuScreen.helpPage * MenuScreen.rowsPerPage <= MenuScreen.helpLines.length - 1; ++i) {
            g.drawString(MenuScreen.helpLines[i + MenuScreen.helpPage * MenuScreen.rowsPerPage], (screenWidth - MenuScreen.columnWidth) / 2 + 3, 73 + i * MenuScreen.lineHeight, 20);
        }
        // blinking arrows hint at further pages below / above
        if (MenuScreen.helpPage != MenuScreen.helpPageMax && RandomUtil.nextInt(8) < 4) {
            // Direction 1 draws a downward-pointing triangle near the bottom; direction 0 draws an
            // upward one at the top.
            drawArrow(g, screenWidth / 2, screenHeight - 60, 1, 0, 4);
        }
        if (MenuScreen.helpPage != 0 && RandomUtil.nextInt(8) < 4) {
            drawArrow(g, screenWidth / 2, 65, 0, 0, 4);
        }
    }
    
    public static void loadHelpPages() {
        MenuScreen.helpPage = 0;
        // Splits the help text into lines, passing the font, the column width and '@' as the
        // separator, then sets the last page index. With 17 lines, (17-1)/8 gives 2, so pages 0 to
        // 2 exist and page 2 shows one line.
        MenuScreen.helpPageMax = ((MenuScreen.helpLines = GameScreen2.split(MenuScreen.helpText, MenuScreen.font, MenuScreen.columnWidth, '@')).length - 1) / MenuScreen.rowsPerPage;
    }
    
    public static void drawAboutScreen(final Graphics g) {
        g.drawImage(resources.aboutImage, 0, 0, 20);
        g.setColor(0);
        for (int i = 0; i < MenuScreen.aboutLines.length; ++i) {
            g.drawString(MenuScreen.aboutLines[i], screenWidth >> 1, 85 + i * 25, 17);
        }
    }
    
    public static void drawMusicMenu(final Graphics g) {
        g.drawImage(resources.musicImages[0], 0, 0, 20);
        // The highlight and cursor both move 60 pixels per musicIndex.
        g.drawImage(resources.musicImages[1], 66, 91 + MenuScreen.musicIndex * 60, 20);
        g.drawImage(resources.figerImage, 163, 120 + MenuScreen.musicIndex * 60, 20);
    }
    
    public static void drawPauseMenu(final Graphics g) {
        g.drawImage(resources.gameMenuImages[0], (screenWidth - resources.gameMenuImages[0].getWidth()) / 2, 60, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < MenuScreen.pauseItems.length; ++i) {
            // gameMenuImages[2] is a vertical strip of four equal rows; row i is cut from y =
            // i*h/4 and placed at 83 + 35i. With h = 120, row 2 comes from y 60.
            drawClip(g, 0, 0 + i * resources.gameMenuImages[2].getHeight() / 4, resources.gameMenuImages[2].getWidth(), resources.gameMenuImages[2].getHeight() / 4, (screenWidth - resources.gameMenuImages[2].getWidth()) / 2, 83 + i * 35, 0, resources.gameMenuImages[2]);
        }
        // drawClip narrows the clip to each drawn row, so the full-screen clip is restored before
        // the highlight row and again afterwards.
        g.setClip(0, 0, screenWidth, screenHeight);
        // The highlighted row comes from the same four-row layout in gameMenuImages[1], chosen by
        // pauseIndex.
        drawClip(g, 0, 0 + MenuScreen.pauseIndex * resources.gameMenuImages[1].getHeight() / 4, resources.gameMenuImages[1].getWidth(), resources.gameMenuImages[1].getHeight() / 4, (screenWidth - resources.gameMenuImages[1].getWidth()) / 2, 83 + MenuScreen.pauseIndex * 35, 0, resources.gameMenuImages[1]);
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    public static void drawVolumeMenu(final Graphics g) {
        g.drawImage(resources.gameMenuImages[0], (screenWidth - resources.gameMenuImages[0].getWidth()) / 2, 60, 20);
        g.drawImage(resources.gameMenuImages[3], (screenWidth - resources.gameMenuImages[3].getWidth()) / 2, 90, 20);
        g.drawImage(resources.gameMenuImages[4], (screenWidth - resources.gameMenuImages[4].getWidth()) / 2, 130, 20);
        // One bar image per volume level, each 6 pixels to the right of the last, starting at x
        // 66.
        for (int i = 0; i < GameScreen.volumeLevel; ++i) {
            g.drawImage(resources.gameMenuImages[5], 66 + i * 6, 130, 20);
        }
    }
    
    static void drawShortFrame(final Graphics g, final short[] dims, final int destX, final int destY, final int flip, final Image image) {
        // dims holds x, y, width and height of the source rectangle, the layout that CartoonEffect
        // reads from effectFrameData.
        drawClip(g, dims[0], dims[1], dims[2], dims[3], destX, destY, flip, image);
    }
    
    // flip: 0 = as is, 1 = mirrored horizontally, 2 = mirrored vertically, 3 = rotated 180
    public static void drawClip(final Graphics g, final int x, final int y, final int w, final int h, final int x_dest, final int y_dest, final int flip, final Image image) {
        // The clip is set to the destination rectangle and left that way, so callers must reset
        // it.
        g.setClip(x_dest, y_dest, w, h);
        switch (flip) {
            case 0: {
                // Drawing the whole image shifted by the source origin lets the clip expose only
                // the wanted rectangle.
                g.drawImage(image, x_dest - x, y_dest - y, 20);
                break;
            }
            case 2: {
                // MIDP transform 1 is TRANS_MIRROR_ROT180, a vertical flip. Transform 2 below is
                // TRANS_MIRROR and 3 is TRANS_ROT180. Any flip value outside 0 to 3 draws nothing.
                g.drawRegion(image, x, y, w, h, 1, x_dest, y_dest, 20);
                break;
            }
            case 1: {
                g.drawRegion(image, x, y, w, h, 2, x_dest, y_dest, 20);
                break;
            }
            case 3: {
                g.drawRegion(image, x, y, w, h, 3, x_dest, y_dest, 20);
                break;
            }
        }
    }
    
    private static void drawArrow(final Graphics g, final int x, final int y, final int direction, final int colorType, final int size) {
        g.setColor(0);
        switch (direction) {
            // Lines widen as i grows downward from the apex at (x, y), forming a 7-pixel-wide
            // upward triangle; case 1 mirrors it to point down.
            case 0: {
                for (int i = 0; i < 4; ++i) {
                    g.drawLine(x - i, y + i, x + i, y + i);
                }
                break;
            }
            case 1: {
                for (int i = 0; i < 4; ++i) {
                    g.drawLine(x - i, y - i, x + i, y - i);
                }
                break;
            }
            case 2: {
                g.setColor(0);
                for (int i = 0; i < 4; ++i) {
                    // Vertical lines grow to the right of the apex, pointing left; case 3 grows to
                    // the left and points right.
                    g.drawLine(x + i, y - i, x + i, y + i);
                }
                break;
            }
            case 3: {
                g.setColor(0);
                for (int i = 0; i < 4; ++i) {
                    g.drawLine(x - i, y - i, x - i, y + i);
                }
                break;
            }
        }
    }
    
    private static void drawOutlinedText(final Graphics g, final String text, final int x, final int y, final int anchor) {
        g.setFont(font);
        for (int i = 0; i < MenuScreen.outlineOffsets.length / 2; ++i) {
            g.setColor(16777215);
            // Four white copies offset by one pixel, then the black copy drawn on top, give black
            // text with a white outline.
            g.drawString(text, x + MenuScreen.outlineOffsets[i << 1], y + MenuScreen.outlineOffsets[(i << 1) + 1], anchor);
        }
        g.setColor(0);
        g.drawString(text, x, y, anchor);
    }
    
    public static void drawTextGrid(final Graphics g, final String text, final int color, final int x, final int y, final int columns) {
        g.setColor(color);
        for (int i = 0; i < text.length(); ++i) {
            // Each character takes an 18x20 cell, wrapping after columns characters; with columns
            // 5, character 7 lands at (x+36, y+20).
            g.drawString(text.substring(i, i + 1), x + i % columns * 18, y + i / columns * 20, 20);
        }
    }
    
    public static void drawNumber(final Graphics g, final String s, final int dstX, final int dstY, final int glyphWidth, final int glyphHeight, final boolean unused, final Image glyphImage) {
        final int len = s.length();
        final byte[] digits = new byte[len];
        for (int i = 0; i < len; ++i) {
            // Each character must be a decimal digit, otherwise Integer.parseInt throws
            // NumberFormatException.
            digits[i] = (byte)Integer.parseInt(s.substring(i, i + 1));
        }
        for (int i = len - 1; i >= 0; --i) {
            // The glyph image is a horizontal strip with digit d at source x d*glyphWidth; for
            // "305" with width 10, the '3' comes from x 30 and is drawn at dstX.
            drawClip(g, digits[i] * glyphWidth, 0, glyphWidth, glyphHeight, dstX + i * glyphWidth, dstY, 0, glyphImage);
        }
        // drawClip leaves the clip on the last glyph, so it is reset to the full screen.
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}

package valvovio;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only one instance exists, created through getInstance because the constructor is private; that
 * instance is the Runnable the loading thread executes.
 */
public final class LoadingScreen implements Runnable {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static LoadingScreen loadingScreen = null;
    /**
     * Set in startLoading to a value in 0..tipTexts.length-1, because the random number is reduced
     * modulo the array length; drawLoadingScreen uses it to pick the tip.
     */
    private static int tipIndex = 0;
    /**
     * Adding or removing entries needs no other change, because startLoading takes its index
     * modulo tipTexts.length.
     */
    private static String tipTexts[] = {"\u63090\u952e\u663e\u793a\u5c0f\u5730\u56fe",
            "\u5411\u65e5\u8475\u653e\u51fa\u9633\u5149", "\u7eff\u8c46\u70ae\u53d1\u5c04\u5927\u70ae\u5b50\u5f39",
            "\u77f3\u5934\u602a\u538b\u6241\u654c\u4eba\uff0c", "\u9999\u8549\u628a\u654c\u4eba\u6ed1\u5012",
            "\u4e4c\u4e91\u80fd\u5439\u8d70\u6c14\u7403\u654c\u4eba",
            "\u4eba\u53c2\u80fd\u4f7f\u690d\u7269\u56de\u8840",
            "\u4ed9\u4eba\u638c\u963b\u6321\u654c\u4eba\u524d\u8fdb",
            "\u571f\u8c46\u7cbe\u80fd\u53d1\u5c04\u4e24\u9897\u5b50\u5f39",
            "\u7ea2\u8611\u83c7\u4f1a\u4f7f\u654c\u4eba\u9759\u6b62",
            "\u5728\u96ea\u5730\u91cc\u4f60\u9700\u8981\u76d8\u5b50"};
    /**
     * drawLoadingScreen takes the 37x39 cell at x 0 for filled progress slots and the cell at x 37
     * for empty ones.
     */
    private static Image loadingImage; // 载入界面
    /**
     * The run loop continues only while this is true; startLoading sets it before starting the
     * thread, and run clears it after the twelfth step.
     */
    public static boolean running = false;
    private static Thread loadThread = null;
    /**
     * Runs from 0 to 12 during one load; drawLoadingScreen shows loadProgress / 2 filled slots, so
     * 12 fills all six.
     */
    private static int loadProgress = 0; // 载入进度
    public static Image[] menuLetterImages = new Image[2];
    public static Image[] anyImages = new Image[2];
    public static Image setMusicImage;
    public static Image aboutImage;
    public static Image helpImage;
    public static Image figerImage;
    public static Image yesImage;
    public static Image noImage;
    public static Image sunImage;
    public static Image deleteBackground;
    public static Image deleteText;
    public static Image[] numberImages = new Image[4];
    public static Image[] mainMenuImages = new Image[5];
    public static Image[] modeImages = new Image[6];
    public static Image[] musicImages = new Image[2];
    public static Image[] shopImages = new Image[9];
    public static Image winImage;
    public static Image messageImage;
    public static Image[] outImages = new Image[6];
    public static Image[] alertImages = new Image[6];
    public static Image[] failImages = new Image[3];
    public static Image[] canImages = new Image[2];
    public static Image[] statusImages = new Image[4];
    public static Image gameMenuImage = null;
    public static Image cursorImage = null;
    public static Image[] smallImages = new Image[3];
    public static Image[] blockImages = new Image[4];
    public static Image[] introImages = new Image[3];
    public static Image[] showImages = new Image[3];
    public static Image[] gameMenuImages = new Image[6];
    /**
     * The lengths of fruitFrames, zombieFrames and effectFrames decide how many frame sets the
     * image loaders load, 23, 12 and 12.
     */
    public static Image[] zombieFrames = new Image[12];
    public static Image[] fruitFrames = new Image[23];
    public static Image[] effectFrames = new Image[12];
    /**
     * For each frame set i, the Frame, Anim and Pixel arrays hold the three tables read in
     * sequence from the data file; their outer length decides how many records the loader reads.
     */
    public static short[][] fruitFrameData = new short[23][];
    public static short[][][] fruitAnimData = new short[23][][];
    public static byte[][][] fruitPixelData = new byte[23][][];
    public static short[][] zombieFrameData = new short[12][];
    public static short[][][] zombieAnimData = new short[12][][];
    public static byte[][][] zombiePixelData = new byte[12][][];
    public static short[][] effectFrameData = new short[12][];
    public static short[][][] effectAnimData = new short[12][][];
    public static byte[][][] effectPixelData = new byte[12][][];
    /**
     * Public texts that no code in this class reads.
     */
    public static String storyTexts[] = {"\u60a8\u597d\u670b\u53cb\uff0c\u542c\u8bf4\u50f5\u5c38\u8981\u6765\u60a8\u5bb6\u505a\u5ba2\uff0c\u771f\u4e3a\u60a8\u9ad8\u5174\uff0c\u5982\u679c\u60a8\u4e0d\u613f\u610f\u7684\u8bdd\uff0c\u53ef\u4ee5\u79cd\u4e00\u4e9b\u690d\u7269\u5728\u9662\u5b50\u91cc\u3002\u5e0c\u671b\u60a8\u548c\u60a8\u7684\u50f5\u5c38\u670b\u53cb\u73a9\u7684\u6109\u5feb\u3002",
            "\u770b\u6765\u4f60\u8d76\u8d70\u4e86\u60a8\u7684\u50f5\u5c38\u670b\u53cb\uff0c\u54c8\u54c8\uff0c\u4ed6\u4eec\u662f\u4e0d\u662f\u5f88\u53ef\u7231\u3002\u6211\u8fd9\u91cc\u6709\u4e9b\u7279\u522b\u7684\u73a9\u610f\uff0c\u5e0c\u671b\u60a8\u80fd\u559c\u6b22\u3002\u4f46\u4e0d\u662f\u9001\u7ed9\u4f60\uff0c\u8981\u7528\u60a8\u624b\u4e0a\u7684\u91d1\u5e01\u8d2d\u4e70\u3002\u54c8\u54c8\u3002",
            "\u4f60\u600e\u4e48\u628a\u4f60\u7684\u50f5\u5c38\u670b\u53cb\u90fd\u8d76\u8d70\u4e86\uff0c\u770b\u6765\u4f60\u4e0d\u559c\u6b22\u4ed6\u4eec\uff0c\u54c8\u54c8\uff0c\u4e0d\u597d\uff0c\u50f5\u5c38\u53c8\u6765\u4e86\u3002\u795d\u4f60\u597d\u8fd0\u3002\u8fd9\u6b21\u7684\u50f5\u5c38\u6bd4\u524d\u4e24\u6b21\u7684\u66f4\u52a0\u5389\u5bb3\u3002\u5c0f\u5fc3\u70b9\u3002",
            "\u53c8\u89c1\u9762\u4e86\uff0c\u770b\u6765\u4f60\u4e0d\u4f46\u6ca1\u6709\u88ab\u50f5\u5c38\u5403\u6389\uff0c\u53cd\u5012\u8d5a\u4e86\u5f88\u591a\u91d1\u5e01\uff0c\u6765\u770b\u770b\u6211\u7684\u65b0\u4ea7\u54c1\u5427\uff0c\u53ef\u80fd\u4f1a\u5bf9\u4f60\u6709\u5e2e\u52a9\u3002",
            "\u600e\u4e48\u6837\uff0c\u770b\u4f60\u65e0\u7cbe\u6253\u91c7\u7684\u6837\u5b50\uff0c\u662f\u4e0d\u662f\u8ba9\u50f5\u5c38\u5f04\u7684\u75b2\u60eb\u4e0d\u582a\uff0c\u575a\u6301\u4f4f\uff0c\u8fd9\u53ea\u662f\u4e2a\u5f00\u59cb\uff0c\u4f60\u770b\uff0c\u4ed6\u4eec\u53c8\u6765\u4e86\u3002",
            "\u600e\u4e48\u4e0d\u9ad8\u5174\uff0c\u63d0\u8d77\u7cbe\u795e\u6765\uff0c\u4e0d\u662f\u6bcf\u4e2a\u4eba\u90fd\u6709\u4f60\u8fd9\u6837\u7684\u8fd0\u6c14\u3002\u544a\u8bc9\u4f60\u4e2a\u597d\u6d88\u606f\uff0c\u4eca\u5929\u767d\u5929\u50f5\u5c38\u6ca1\u6709\u51fa\u73b0\u3002\u4f46\u665a\u4e0a\u5c31\u8bf4\u4e0d\u597d\u4e86\uff0c\u7761\u89c9\u7684\u65f6\u5019\u4e0d\u5fd8\u8bb0\u5173\u95e8\u3002",
            "\u665a\u4e0a\u7684\u50f5\u5c38\u53ef\u6015\u5417\u3002\u54c8\u54c8\u3002\u542c\u8bf4\u8fd9\u6b21\u50f5\u5c38\u4f1a\u5e26\u4ed6\u4eec\u7684\u5ba0\u7269\u6765\u2014\u2014\u50f5\u5c38\u72d7\uff0c\u6211\u8ba8\u538c\u8fd9\u79cd\u52a8\u7269\uff0c\u4f46\u4f60\u53ef\u80fd\u559c\u6b22\u3002\u4f60\u542c\uff0c\u50f5\u5c38\u72d7\u6765\u4e86\u3002",
            "\u50f5\u5c38\u6628\u5929\u9001\u4e86\u4e00\u5c01\u4fe1\u7ed9\u6211\uff0c\u8ba9\u6211\u544a\u8bc9\u4f60\uff0c\u4ed6\u8fdf\u65e9\u4f1a\u5403\u4e86\u4f60\uff0c\u6211\u8fd8\u6ca1\u6709\u56de\u4fe1\uff0c\u4f60\u8fd8\u662f\u81ea\u5df1\u5199\u7ed9\u4ed6\u4eec\u5427\u3002\u4ed6\u4eec\u5199\u7684\u5b57\u5b9e\u5728\u662f\u592a\u4e11\u4e86\u3002",
            "\u770b\u770b\uff0c\u50f5\u5c38\u8fdb\u5165\u4e86\u4f60\u5bb6\u7684\u9910\u5385\uff0c\u770b\u6765\u4ed6\u8981\u548c\u4f60\u5171\u8fdb\u665a\u9910\uff0c\u54c8\u54c8\uff0c\u795d\u4f60\u548c\u4f60\u7684\u50f5\u5c38\u670b\u53cb\u5403\u7684\u5f00\u5fc3\u3002\u8fd9\u6b21\u6765\u4e86\u66f4\u52a0\u5389\u5bb3\u7684\u50f5\u5c38\u3002\u5e0c\u671b\u4f60\u5408\u7406\u7684\u79cd\u690d\u4f60\u7684\u690d\u7269\u3002",
            "\u5e72\u7684\u597d\uff0c\u6211\u5728\u7a97\u6237\u5916\u9762\u770b\u5230\u4e86\u4e00\u5207\uff0c\u4f60\u7528\u4f60\u7684\u690d\u7269\u6253\u8dd1\u4e86\u50f5\u5c38\u3002\u5389\u5bb3\u3002\u6f02\u4eae\u3002\u4e0d\u8fc7\u50f5\u5c38\u597d\u50cf\u5bf9\u4f60\u66f4\u52a0\u6709\u5174\u8da3\u4e86\uff0c\u54c8\u54c8\u3002",
            "\u4f60\u7684\u53a8\u623f\u88ab\u4ed6\u4eec\u641e\u7684\u4e00\u56e2\u7cdf\uff0c\u6765\u770b\u770b\u8fd9\u4e2a\u3002\u65e9\u4e9b\u6562\u8d70\u4ed6\u4eec\u3002",
            "\u6700\u8fd1\u751f\u610f\u4e0d\u662f\u5f88\u597d\uff0c\u6b63\u5728\u90c1\u95f7\u3002\u4f46\u4f60\u8fc7\u5f97\u4e5f\u597d\u4e0d\u5230\u54ea\u53bb\uff0c\u542c\u8bf4\u50f5\u5c38\u7814\u7a76\u4e86\u65b0\u7684\u65b9\u6848\u6765\u5bf9\u4ed8\u4f60\uff0c\u5c31\u662f\u6c14\u7403\u50f5\u5c38\uff0c\u4ed6\u53ef\u4ee5\u76f4\u63a5\u98de\u5230\u4f60\u7684\u9762\u524d\uff0c\u4e00\u5b9a\u8981\u4f7f\u7528\u4e4c\u4e91\u53d1\u5c04\u5668\u554a\uff0c\u5426\u5219\u4f60\u4f1a\u540e\u6094\u7684\u3002",
            "\u4f60\u7684\u9662\u5b50\u4e0b\u6ee1\u4e86\u96ea\uff0c\u690d\u7269\u5fc5\u987b\u79cd\u690d\u5728\u76d8\u5728\u4e0a\u624d\u884c\uff0c\u8bb0\u7684\u4e00\u5b9a\u8981\u9009\u62e9\u76d8\u5b50\u3002\u4f46\u50f5\u5c38\u53ef\u80fd\u56e0\u4e3a\u4e0b\u6708\u4e0d\u4f1a\u6765\u3002",
            "\u6ca1\u60f3\u5230\u4e0b\u96ea\u7684\u65f6\u5019\u4ed6\u4eec\u4e5f\u4f1a\u6765\uff0c\u771f\u662f\u98ce\u96e8\u65e0\u963b\u554a\uff0c\u770b\u6765\u50f5\u5c38\u4eec\u90fd\u5f88\u6267\u8457\uff0c\u503c\u7684\u5b66\u4e60\u4e0d\u662f\u5417\u3002",
            "\u4f60\u628a\u9662\u5b50\u91cc\u7684\u6811\u5e03\u7f6e\u7684\u5f88\u6f02\u4eae\u554a\uff0c\u662f\u4e3a\u4e86\u5723\u8bde\u8282\u505a\u51c6\u5907\uff0c\u8fd8\u662f\u5438\u5f15\u50f5\u5c38\uff0c\u5982\u679c\u662f\u4e3a\u4e86\u5438\u5f15\u50f5\u5c38\uff0c\u90a3\u4f60\u771f\u662f\u75af\u4e86\uff0c\u54c8\u54c8\u3002",
            "\u50f5\u5c38\u53d1\u75af\u4f3c\u7684\u805a\u96c6\u5728\u4f60\u5bb6\u7684\u9662\u5b50\u5916\uff0c\u770b\u6765\u8fd9\u6b21\u771f\u662f\u51f6\u591a\u5409\u5c11\u554a\uff0c\u770b\uff0c\u4ed6\u4eec\u4e3b\u52a8\u4e86\u5de8\u5927\u7684\u50f5\u5c38\u602a\u517d\u3002",
            "\u5927\u90e8\u5206\u50f5\u5c38\u90fd\u88ab\u4f60\u6d88\u706d\u4e86\uff0c\u4f46\u4ed6\u4eec\u7ec4\u7ec7\u4e86\u6700\u540e\u4e00\u6279\u50f5\u5c38\u6562\u6b7b\u961f\u3002\u770b\u6765\u4ed6\u4eec\u8981\u548c\u4f60\u6b7b\u62fc\u5230\u5e95\uff0c\u52a0\u6cb9\uff0c\u4f60\u4e00\u5b9a\u884c\uff0c\u9001\u4f60\u4e2a\u543b\uff0c\u7b97\u662f\u543b\u522b\u3002"};

    /**
     * The order of steps matters: progress and running are reset before the thread starts, so run
     * never sees values left over from an earlier load.
     */
    public final void startLoading() {
        // The loading image is loaded on the first call and kept for every later call.
        if (loadingImage == null) {
            loadingImage = loadImage("menu/load");
        }
        loadProgress = 0;
        // A new Thread is built on every call, because a Java Thread that has finished cannot be
        // started again.
        loadThread = null;
        loadThread = new Thread(this);
        // Must be set before start(); otherwise the new thread could find running false and leave
        // its loop at once.
        running = true;
        // Example: with 11 tips, a random value of 25 gives index 25 % 11 = 3.
        tipIndex = Math.abs(new Random().nextInt()) % tipTexts.length;
        loadThread.start();
    }

    /**
     * Paints a black 240x320 screen with a row of six 37-pixel slots at y 270, fills loadProgress
     * / 2 of them and draws the tip caption and the chosen tip centred at x 120.
     */
    public static void drawLoadingScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // The six empty slots sit at x = 9 + i * 37, from 9 to 194, so the last one ends at 231
        // inside the 240-pixel width.
        for (int i = 0; i < 6; i++) {
            MenuScreen.drawClip(g, 37, 0, 37, 39, 9 + i * 37, 270, 0, loadingImage);
        }
        // Sets the clip back to the full screen before the next pass, so each drawing pass starts
        // from the same clip.
        g.setClip(0, 0, 240, 320);
        // Filled slots are drawn over the empty ones at the same positions; for example,
        // loadProgress 5 gives 5 / 2 = 2 filled slots, at x 9 and 46.
        for (int i = 0; i < loadProgress / 2; i++) {
            MenuScreen.drawClip(g, 0, 0, 37, 39, 9 + i * 37, 270, 0, loadingImage);
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(0XFFFFFF);
        g.drawString("小提示", 120, 90, Graphics.TOP | Graphics.HCENTER);
        g.drawString(tipTexts[tipIndex], 120, 120, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Each pass adds one step, pauses briefly and calls GameScreen.loadLevel. Loading moves
     * through 12 steps, so loadLevel runs once for each progress value from 1 to 12. On the pass
     * where progress reaches 12, restoreState runs and the loop ends.
     */
    public final void run() {
        while (running) {
            try {
                // The cap keeps progress at 12, so the equality test below can still catch the
                // final step if an earlier pass at 12 threw.
                if (loadProgress < 12) {
                    loadProgress++;
                }
                // Sleeps 5 ms between steps.
                Thread.sleep(5);
                GameScreen.loadLevel();
                // Only the pass that sees 12 restores state and clears running; if restoreState
                // throws, running stays true and the next pass calls loadLevel and restoreState
                // again.
                if (loadProgress == 12) {
                    GameScreen.restoreState();
                    running = false;
                }
            } catch (Exception e) {
                System.out.println("second run " + e);
            }
        }
    }

    private LoadingScreen() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static LoadingScreen getInstance() {
        if (loadingScreen == null) {
            loadingScreen = new LoadingScreen();
        }
        return loadingScreen;
    }

    /**
     * Unlike loadGameImages, this reloads every menu image on each call; only messageImage is kept
     * when it is already set.
     */
    public static void loadMenuImages() {
        for (int i = 0; i < menuLetterImages.length; i++) {
            menuLetterImages[i] = loadImage("menu/L" + i);
        }
        figerImage = loadImage("menu/figer");
        for (int i = 0; i < anyImages.length; i++) {
            anyImages[i] = loadImage("menu/any" + i);
        }
        setMusicImage = loadImage("menu/setmusic");
        for (int i = 0; i < mainMenuImages.length; i++) {
            mainMenuImages[i] = loadImage("menu/m" + i);
        }
        yesImage = loadImage("menu/yes");
        noImage = loadImage("menu/no");
        // messageImage is loaded only if no earlier call has set it.
        if (messageImage == null) {
            messageImage = loadImage("menu/msg");
        }
    }

    /**
     * Loads each image only while its slot is null, so repeated calls reuse what is already loaded
     * and retry only the slots that failed before.
     */
    public static void loadNpcImages() {
        for (int i = 0; i < introImages.length; i++) {
            if (introImages[i] == null) {
                introImages[i] = loadImage("menu/npc" + i);
            }
        }
        for (int i = 0; i < showImages.length; i++) {
            if (showImages[i] == null) {
                showImages[i] = loadImage("menu/show" + i);
            }
        }
    }

    /**
     * Every slot is loaded only while it is null, so the method can be called before each game,
     * and a slot that loadImage left null is tried again on the next call.
     */
    public static void loadGameImages() {
        for (int i = 0; i < numberImages.length; i++) {
            if (numberImages[i] == null) {
                numberImages[i] = loadImage("menu/n" + i);
            }
        }
        // The fruit, zombie and effect frame images come from fruits/fN, zombies/fN and
        // effects/eN, with N running from 0 to the array length minus one.
        for (int i = 0; i < fruitFrames.length; i++) {
            if (fruitFrames[i] == null) {
                fruitFrames[i] = loadImage("fruits/f" + i);
            }
        }
        for (int i = 0; i < zombieFrames.length; i++) {
            if (zombieFrames[i] == null) {
                zombieFrames[i] = loadImage("zombies/f" + i);
            }
        }
        for (int i = 0; i < effectFrames.length; i++) {
            if (effectFrames[i] == null) {
                effectFrames[i] = loadImage("effects/e" + i);
            }
        }
        for (int i = 0; i < gameMenuImages.length; i++) {
            if (gameMenuImages[i] == null) {
                gameMenuImages[i] = loadImage("menu/gamemenu" + i);
            }
        }
        for (int i = 0; i < blockImages.length; i++) {
            if (blockImages[i] == null) {
                blockImages[i] = loadImage("menu/block" + i);
            }
        }
        for (int i = 0; i < outImages.length; i++) {
            if (outImages[i] == null) {
                outImages[i] = loadImage("menu/out" + i);
            }
        }
        for (int i = 0; i < smallImages.length; i++) {
            if (smallImages[i] == null) {
                smallImages[i] = loadImage("menu/small" + i);
            }
        }
        for (int i = 0; i < shopImages.length; i++) {
            if (shopImages[i] == null) {
                shopImages[i] = loadImage("menu/shop" + i);
            }
        }
        if (winImage == null) {
            winImage = loadImage("menu/win");
        }
        for (int i = 0; i < alertImages.length; i++) {
            if (alertImages[i] == null) {
                alertImages[i] = loadImage("menu/alert" + i);
            }
        }
        for (int i = 0; i < canImages.length; i++) {
            if (canImages[i] == null) {
                canImages[i] = loadImage("menu/can" + i);
            }
        }
        for (int i = 0; i < failImages.length; i++) {
            if (failImages[i] == null) {
                failImages[i] = loadImage("menu/fail" + i);
            }
        }
        if (sunImage == null) {
            sunImage = loadImage("menu/sun");
        }
        for (int i = 0; i < statusImages.length; i++) {
            if (statusImages[i] == null) {
                statusImages[i] = loadImage("menu/status" + i);
            }
        }
        if (gameMenuImage == null) {
            gameMenuImage = loadImage("menu/gameMenu");
        }
        if (cursorImage == null) {
            cursorImage = loadImage("menu/pointer");
        }
    }

    /**
     * Reads the file as big-endian values from DataInputStream. Each of the 23 records holds a
     * short count with that many shorts of frame data, then a short count of animation rows, each
     * a short length plus shorts, then a short count of pixel rows, each a short length plus
     * bytes.
     */
    public static void loadFruitData() {
        try {
            // The file has a .png name but is parsed as raw binary, not decoded as an image.
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/res/fruits/FruData.png"));
            short data = 0;
            short num = 0;
            for (int i = 0; i < fruitFrameData.length; i++) {
                // Frame data: the count is read first, then the array is sized to it; for example,
                // a count of 3 means the next three shorts fill fruitFrameData[i].
                data = dis.readShort();
                fruitFrameData[i] = new short[data];
                for (int j = 0; j < data; j++) {
                    fruitFrameData[i][j] = dis.readShort();
                }
                // Animation rows: each row is prefixed by its own length, so the rows of one frame
                // set can differ in size.
                data = dis.readShort();
                fruitAnimData[i] = new short[data][];
                for (int j = 0; j < data; j++) {
                    num = dis.readShort();
                    fruitAnimData[i][j] = new short[num];
                    for (int k = 0; k < num; k++) {
                        fruitAnimData[i][j][k] = dis.readShort();
                    }
                }
                // Pixel rows are built the same way as animation rows, but store single bytes
                // instead of shorts.
                data = dis.readShort();
                fruitPixelData[i] = new byte[data][];
                for (int j = 0; j < data; j++) {
                    num = dis.readShort();
                    fruitPixelData[i][j] = new byte[num];
                    for (int k = 0; k < num; k++) {
                        fruitPixelData[i][j][k] = dis.readByte();
                    }
                }
            }
            // The stream is closed only after all 23 records are read, and System.gc() then asks
            // the VM to collect the temporaries of the parse.
            dis.close();
            System.gc();
        } catch (IOException e) {
            System.out.println("read data error " + e);
        }
    }

    /**
     * Reads 12 zombie records from ZomData.png, using the same record layout and error handling as
     * loadFruitData.
     */
    public static void loadZombieData() {
        try {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/res/zombies/ZomData.png"));
            short data = 0;
            short num = 0;
            for (int i = 0; i < zombieFrameData.length; i++) {
                data = dis.readShort();
                zombieFrameData[i] = new short[data];
                for (int j = 0; j < data; j++) {
                    zombieFrameData[i][j] = dis.readShort();
                }
                data = dis.readShort();
                zombieAnimData[i] = new short[data][];
                for (int j = 0; j < data; j++) {
                    num = dis.readShort();
                    zombieAnimData[i][j] = new short[num];
                    for (int k = 0; k < num; k++) {
                        zombieAnimData[i][j][k] = dis.readShort();
                    }
                }
                data = dis.readShort();
                zombiePixelData[i] = new byte[data][];
                for (int j = 0; j < data; j++) {
                    num = dis.readShort();
                    zombiePixelData[i][j] = new byte[num];
                    for (int k = 0; k < num; k++) {
                        zombiePixelData[i][j][k] = dis.readByte();
                    }
                }
            }
            dis.close();
            System.gc();
        } catch (IOException e) {
            System.out.println("read data error " + e);
        }
    }

    /**
     * Reads 12 effect records from EffectData.png, using the same record layout and error handling
     * as loadFruitData.
     */
    public static void loadEffectData() {
        try {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/res/effects/EffectData.png"));
            short data = 0;
            short num = 0;
            for (int i = 0; i < effectFrameData.length; i++) {
                data = dis.readShort();
                effectFrameData[i] = new short[data];
                for (int j = 0; j < data; j++) {
                    effectFrameData[i][j] = dis.readShort();
                }
                data = dis.readShort();
                effectAnimData[i] = new short[data][];
                for (int j = 0; j < data; j++) {
                    num = dis.readShort();
                    effectAnimData[i][j] = new short[num];
                    for (int k = 0; k < num; k++) {
                        effectAnimData[i][j][k] = dis.readShort();
                    }
                }
                data = dis.readShort();
                effectPixelData[i] = new byte[data][];
                for (int j = 0; j < data; j++) {
                    num = dis.readShort();
                    effectPixelData[i][j] = new byte[num];
                    for (int k = 0; k < num; k++) {
                        effectPixelData[i][j][k] = dis.readByte();
                    }
                }
            }
            dis.close();
            System.gc();
        } catch (IOException e) {
            System.out.println("read data error " + e);
        }
    }

    public static void releaseResources() {
        System.out.println("退出游戏时清理一些资源");
    }

    /**
     * Builds the path as "/res/" + url + ".png"; for example, "fruits/f3" becomes
     * "/res/fruits/f3.png".
     */
    static Image loadImage(String url) {
        Image image = null;
        try {
            image = Image.createImage("/res/" + url + ".png");
        } catch (IOException e) {
            System.out.println("createImage " + "/res/" + url + ".png" + "  " + e);
            // On an IOException the path and error are printed and null is returned, so callers
            // can get null slots that the null-checking loaders retry later.
            return null;
        }
        return image;
    }
}

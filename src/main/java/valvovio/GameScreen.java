/*
 * Runs a J2ME game on one full-screen Canvas, where the static fields screenState, subScreenState,
 * stage and gameState pick which menu, shop, seed picker or lawn is handled and drawn on each
 * frame. Key events only record lastKey. The run loop reads it once per frame, applies the
 * matching transition, advances play, clears the key, repaints and pads the frame to about 70 ms.
 * Classic progress and endless progress are kept in two RecordStores. Before any of this, a second
 * constructor shows a splash image decrypted with RC4 and checked with SHA-1, and initState,
 * raised when that splash loop ends, gates getTime, openResource and which loop run executes.
 */
package valvovio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// GameScreen — 游戏主画布：菜单、游戏流程、存档与启动画面
public final class GameScreen extends Canvas implements Runnable {
    /**
     * Thread started by the no-argument constructor. It runs this canvas's run method, which takes
     * the game-loop branch only when initState is at least 1.
     */
    private Thread gameThread;
    /**
     * Highlighted row of the stage-10 purchase menu. It wraps over purchaseItems and setStage(10)
     * resets it to 0.
     */
    private static int menuIndex;
    /**
     * Labels of the three stage-10 purchase rows. Row i is paired with purchase id 13 + i in the
     * run loop and with flag 13 + i for the strike-through line in paint.
     */
    private static String[] purchaseItems;
    /**
     * Read when a key is pressed on the fail screen: false asks purchaseManager for purchase 12,
     * true returns to the mode menu. Nothing in this class sets it.
     */
    public static boolean purchased;
    /**
     * Receives every purchase request id used here: 10 from the main menu, 11 for endless mode, 12
     * from the fail screen, 13 to 15 from the stage-10 menu and 16 from the shop when coins run
     * short.
     */
    private static GameScreen2 purchaseManager;
    /**
     * Created in the no-argument constructor. startTimer schedules gameTimerTask on it once.
     */
    private static Timer timer;
    /**
     * Keeps startTimer from scheduling the same task twice, which java.util.Timer rejects with an
     * IllegalStateException.
     */
    private static boolean timerScheduled;
    /**
     * Clock task behind Clock.now(). The null checks before Clock calls cover the time before the
     * constructor creates it.
     */
    public static Clock gameTimerTask;
    /**
     * Condition of the game loop. Only confirming the quit dialog sets it false, after which run
     * destroys the MIDlet.
     */
    private static boolean running;

    /**
     * Horizontal camera offset in pixels, subtracted from world x when cursors are drawn.
     * createGame starts it at Bounds.getOriginX(), and updateScroll moves it 12 pixels per paint.
     */
    public static int scrollX;
    /**
     * Fixed pool of 40 entries, filled lazily by addFruitBullet. A slot is reused once its bullet
     * is finished and is never removed.
     */
    private static Bullet[] bullets;    // 子弹池
    /**
     * Pool of 10 that createGame deactivates along with the others.
     */
    private static Bullet[] shots;
    /**
     * Pool of 10 animations filled by addEffect. Only unfinished entries are updated and painted.
     */
    private static CartoonEffect[] effects;
    /**
     * Key for the current frame, normalised by keyPressed. The run loop resets it to 0 after each
     * update, so each press is handled in one frame, and "any key" checks compare it with 0.
     */
    private static int lastKey;
    /**
     * Volume step from 0 to 18. Stage 2 passes volumeLevel * 5 to Music.setVolume, a range of 0 to
     * 90.
     */
    public static int volumeLevel;

    // 游戏逻辑变量
    private static byte screenState;
    /**
     * Together with screenState above: screenState 0 and 1 are timed splash screens, 2 is the
     * menus, 3 is in game, 4 is the sound prompt and 5 the title. Under screenState 2,
     * subScreenState 0 is the main menu, 1 about, 2 music, 3 help, 4 quit confirm, 5 delete save
     * and 6 mode select.
     */
    private static byte subScreenState;
    /**
     * Sub-state of screenState 3: 1 play, 2 volume, 3 pause, 4 and 5 the block transition with the
     * win panel, 6 fail, 7 suspended, 8 help, 10 purchase menu. It is changed through setStage so
     * that each state's entry work runs.
     */
    private static byte stage;
    /**
     * Chooses which input, update and draw branch runs, and whether level or endlessLevel is used.
     */
    public static byte gameMode;     // 0=经典, 1=无尽
    /**
     * hideNotify sets it to 1 when it moves play into stage 7, so the next key returns to stage 1.
     * It is cleared on that key.
     */
    private static byte pendingScreen;
    /**
     * Polled each frame while screenState is 3: 1 forces stage 1, 4 ends a level into stage 4 or
     * 5, 5 forces stage 5 and 6 the fail stage. The poll itself clears only value 4.
     */
    public static byte nextAction;  // 选择该干嘛
    /**
     * Phase inside stage 1: 0 story and start choices, 1 shop, 2 seed picking, 3 confirming the
     * picked seeds, 4 playing on the lawn. It is normally changed through setGameState.
     */
    private static byte gameState;

    /**
     * Singletons fetched by the no-argument constructor. Static methods such as loadLevel and
     * createGame use them directly.
     */
    private static Bounds lawn;
    private static MenuScreen painter;
    /**
     * 资源加载类
     */
    private static LoadingScreen resources;
    private static SeedBank seedBank;
    private static GameField gameField;
    private static Music music;

    /**
     * Saved by both saveGame and saveAutoGame and cleared by the delete confirm. Nothing in this
     * class sets it to true.
     */
    private static boolean unlocked;

    /**
     * Timestamp from getTime. The intro's 3000 ms banner and the 1000 and 2000 ms splash screens
     * measure from it.
     */
    private static long startTime;
    /**
     * Classic-mode stage index, saved as one byte. Each win advances it, and it returns to 0 when
     * it reaches 17.
     */
    public static int level;
    /**
     * Endless-mode stage index, saved by saveAutoGame, which wraps to 0 at 17.
     */
    public static int endlessLevel;
    /**
     * Layout set in createGame: the card bar starts at plantStartX 45 with cards cardWidth 26
     * pixels apart, and the grid starts 15 pixels right of and 10 below the Bounds origin.
     */
    private static int plantStartX;
    private static int plantStartY;
    private static int cardWidth;
    private static int gridStartX;
    private static int gridStartY;
    /**
     * 0 while the cursor is on the card bar, 1 while it is choosing a grid cell. Input and drawing
     * both branch on it.
     */
    private static int placing;
    /**
     * Animation frames 0 to 3 of the bar and grid cursors, each advanced once per paint that draws
     * it.
     */
    private static int cardCursorFrame;
    private static int gridCursorFrame;
    /**
     * Paints spent on the fail screen. After 20 it is pinned at 30 so the second layout stays on
     * screen.
     */
    private int frameCounter;
    /**
     * Index into tutorialTexts, from 0 to 5. Play actions, frame timers and the sun amount advance
     * it.
     */
    private static int tutorialStep;
    private static boolean tutorialDone;
    /**
     * Frame count for the timed tutorial steps. A step passes on the 31st paint, because the check
     * is ++stepTimer > 30.
     */
    private static int stepTimer;
    private static String[] tutorialTexts;
    /**
     * 0 while the black squares grow, 1 once they cover the screen and the win panel shows, 2 once
     * a random check lets a key continue.
     */
    private static int transitionPhase;
    /**
     * Edge length in pixels of each transition square, from 0 up to 20.
     */
    private int transitionSize;

    /**
     * Shown for levels 13 to 16 at index level - 13.
     */
    private static String[] winTexts;
    /**
     * 0 shows the arrival banner for 3 seconds, 1 pages through introLines, 2 offers the two start
     * choices.
     */
    private static int introState;
    /**
     * 0 starts seed picking and 1 opens the shop.
     */
    private static int introSelection;
    /**
     * Story lines per page. With lineSpacing 20 the rows of a page are drawn at y 50, 70, 90, 110
     * and 130.
     */
    private static int rowsPerPage;
    /**
     * Story of the current level, split into 150-pixel lines by loadLevel.
     */
    private static String[] introLines;
    private static int pageIndex;
    private static int pageCount;
    private static int lineSpacing;

    /**
     * Pixels moved so far in the current scroll step. The step ends once this reaches
     * Bounds.cellWidth.
     */
    private static int scrollTravel;
    /**
     * While either flag is set, further moves in that direction are ignored, so one scroll step
     * finishes before another starts.
     */
    private static boolean scrollingLeft;
    private static boolean scrollingRight;
    /**
     * Visible width used to decide when the cursor has left the view. It matches the 240-pixel
     * clip used throughout.
     */
    private static int viewWidth;
    private static boolean pendingRefresh;

    /**
     * Selected shop item from 0 to 5 on a 3 by 2 grid: column shopIndex % 3, row shopIndex / 3.
     */
    private static int shopIndex;
    /**
     * Coin price per shop item, index-matched with itemBought, powerupNames and
     * powerupDescriptions.
     */
    private static int[] itemCosts;
    /**
     * Persisted flags. An item already marked true cannot be bought again.
     */
    private static boolean[] itemBought;
    /**
     * Set by shop item 4. In classic play it enables GameField.paintInfo, which endless play
     * always draws.
     */
    private static boolean extraVisible;
    private static int shopState;
    /**
     * Set when the shop hands a purchase to purchaseManager. While it is true, hideNotify does not
     * suspend a game that is in the shop.
     */
    public static boolean purchasing;
    /**
     * True when the shop was entered from the play bar. Leaving the shop then returns to play, and
     * setGameState(4) does not rebuild the endless game.
     */
    private static boolean shopOpenedInGame;
    private static String[] powerupNames;
    private static String[] powerupDescriptions;
    /**
     * Clock.now() of the last sun drop. The next drop comes once 15 Clock units have passed.
     */
    private static long lastSunTime;
    /**
     * Toggled by key 0 (Canvas.KEY_NUM0, code 48) in both bar and grid mode.
     */
    private static boolean miniMapVisible;
    /**
     * Set after level 17 is passed. From then on drawGameWin shows the reward panel instead of a
     * new seed.
     */
    private static boolean gameWon;

    //--------------------------------------------------//
    //      启动画面数据解密
    //--------------------------------------------------//

    private static String[] decodedStrings;
    /**
     * Holds the raw bytes of the /_bb resource, then the decrypted output, then null once the
     * splash image is built.
     */
    private static byte[] packedData;
    /**
     * Number of decodedStrings entries paint has decoded so far. It stops at 20.
     */
    private int paintCount = 0;
    /**
     * Splash loop timing: each shown frame adds frameDelay to elapsedTime until it reaches
     * runLimit. The splash constructor sets 64 and 2048, which gives 32 frames.
     */
    private int frameDelay;
    private long runLimit;
    /**
     * Static because the checkSeal methods also subtract it.
     */
    private static long elapsedTime;
    private static MIDlet midlet;
    private Image splashImage;
    /**
     * Value the first byte of packed data must have.
     */
    private byte formatVersion = 2;
    /**
     * RC4 permutation state. rc4I and rc4J are its two indices, kept between rc4Crypt calls.
     */
    private final byte[] sbox = new byte[256];
    private int rc4I;
    private int rc4J;
    /**
     * SHA-1 chaining values a to e.
     */
    private int MDa;
    private int MDb;
    private int MDc;
    private int MDd;
    private int MDe;
    /**
     * Bits already folded in as whole 512-bit blocks.
     */
    private long shal;
    /**
     * Bytes waiting in lbuf, from 0 to 63.
     */
    private int hbl;
    /**
     * Partial-block buffer. finishHash sets it and w to null, so initSha must run before the next
     * hash.
     */
    private byte[] lbuf;
    /**
     * The 80-word SHA-1 message schedule, rebuilt for each block.
     */
    private int[] w;
    /**
     * Startup counter: 0 during the splash, 1 after the splash loop ends, 2 after the first
     * hideNotify that follows. getTime, openResource and getCurrentDisplayable return real values
     * only from 1 on.
     */
    private static int initState;
    /**
     * Stored constants. The checkSeal methods compare seal9 and seal16 with hashString of a
     * decoded entry minus elapsedTime.
     */
    private static int seal0 = 420516988;
    private static long seal1 = 420516988;
    private static int seal2 = -1174916845;
    private static long seal3 = 456141970;
    private static int seal4 = -598366446;
    private static long seal5 = -746064438;
    private static int seal6 = 1249314696;
    private static long seal7 = -270746416;
    private static int seal8 = -624049017;
    private static long seal9 = -1757983097;
    private static int seal10 = 1204128796;
    private static long seal11 = 3173054;
    private static int seal12 = -1620181059;
    private static long seal13 = 1181748058;
    private static int seal14 = -664336614;
    private static long seal15 = 1402502940;
    private static int seal16 = 285017570;
    private static long seal17 = 285017570;
    private static int seal18 = -72193853;
    private static long seal19 = 2041162680;

    static {
        // Fixed sizes: 20 entries filled from the first 80 bytes of the decrypted data, and a
        // 3213-byte buffer for the packed resource.
        decodedStrings = new String[20];
        packedData = new byte[3213];
        initState = 0;
        menuIndex = 0;
        purchaseItems = new String[]{"\u690d\u7269\u53cc\u500d\u653b\u51fb:2\u5143",
                "\u690d\u7269\u5feb\u901f\u6210\u957f:2\u5143", "\u5f00\u542f\u6240\u6709\u690d\u7269:2\u5143"};
        purchased = false;
        purchaseManager = new GameScreen2();
        timer = null;
        timerScheduled = false;
        gameTimerTask = null;
        running = true;
        bullets = new Bullet[40];
        shots = new Bullet[10];
        effects = new CartoonEffect[10];
        volumeLevel = 0;
        gameMode = 0;
        nextAction = 0;
        lawn = null;
        painter = null;
        resources = null;
        seedBank = null;
        gameField = null;
        music = null;
        unlocked = false;
        startTime = 0L;
        level = 0;
        endlessLevel = 0;
        plantStartX = 0;
        plantStartY = 0;
        cardWidth = 0;
        gridStartX = 0;
        gridStartY = 0;
        placing = 0;
        cardCursorFrame = 0;
        gridCursorFrame = 0;
        tutorialStep = 0;
        tutorialDone = false;
        stepTimer = 0;
        tutorialTexts = new String[]{"\u63090\u952e\u6253\u5f00\u5730\u56fe\uff0c\u70b9\u51fb\u5411\u65e5\u8475\u56fe\u6807\uff0c\u5148\u79cd\u4e0b\u4e00\u682a\u5411\u65e5\u8475\u3002",
                "\u63095\u952e\u628a\u5411\u65e5\u8475\u79cd\u5728\u6728\u677f\u6865\u4e0a\u3002",
                "\u5e72\u7684\u6f02\u4eae\uff01",
                "\u7ee7\u7eed\u6536\u96c6\u9633\u5149\uff0c\u4f60\u9700\u8981\u4ed6\u4eec\u6765\u79cd\u4e0b\u66f4\u591a\u7684\u690d\u7269\uff01",
                "\u592a\u68d2\u4e86\uff0c\u4f60\u5df2\u7ecf\u53ef\u4ee5\u79cd\u4e00\u68f5\u8c4c\u8c46\u5c04\u624b\u4e86\uff01",
                "\u70b9\u51fb\u8c4c\u8c46\u5c04\u624b\uff0c \u522b\u8ba9\u50f5\u5c38\u9760\u8fd1\u4f60\u7684\u623f\u5b50\uff01"};
        winTexts = new String[]{"\u5956\u52b1\u91d1\u5e01500", "\u5956\u52b1\u91d1\u5e011000", "\u5956\u52b1\u91d1\u5e011500",
                "\u5956\u52b1\u91d1\u5e011500"};
        introState = 0;
        introSelection = 0;
        rowsPerPage = 5;
        lineSpacing = 20;
        scrollTravel = 0;
        scrollingLeft = false;
        scrollingRight = false;
        viewWidth = 240;
        pendingRefresh = false;
        shopIndex = 0;
        // Items 0 to 3 cost 2000 coins, item 4 costs 200 and item 5 costs 350.
        itemCosts = new int[]{2000, 2000, 2000, 2000, 200, 350};
        itemBought = new boolean[]{false, false, false, false, false, false};
        extraVisible = false;
        shopState = 0;
        purchasing = false;
        shopOpenedInGame = false;
        powerupNames = new String[]{"\u7ea2\u5fc3", "\u5de8\u5251", "\u5c0f\u6846", "\u76fe\u724c", "\u624b\u8868",
                "\u7ea2\u5b9d\u77f3"};
        powerupDescriptions = new String[]{"\u589e\u52a0\u6240\u6709\u690d\u7269\u7684\u751f\u547d\u503c",
                "\u589e\u52a0\u6240\u6709\u690d\u7269\u7684\u653b\u51fb\u529b",
                "\u53ef\u4ee5\u591a\u653e\u4e2a\u690d\u7269",
                "\u589e\u52a0\u6240\u6709\u690d\u7269\u7684\u9632\u5fa1\u529b",
                "\u8bb0\u5f55\u65f6\u95f4\u548c\u573a\u666f", "\u589e\u52a0\u654c\u4eba\u6389\u94b1\u7684\u6982\u7387"};
        lastSunTime = 0L;
        miniMapVisible = false;
        gameWon = false;
        // A single read call copies up to 3213 bytes from the jar resource, and any exception is
        // ignored. If nothing arrives, the buffer's first byte is 0, decryptData's version check
        // rejects it and loadSplash ends the MIDlet.
        try {
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
            resourceAsStream.read(packedData);
            resourceAsStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Restarts the current level through GameField.restart and clears nextAction so the poll does
     * not redirect play. It then returns to stage 1, which resumes the clock.
     */
    public static void resumeGame() {
        GameField.restart();
        nextAction = 0;
        setStage((byte) 1);
    }

    /**
     * Adds 5000 coins and saves at once, so the gain survives a restart.
     */
    public static void addBonusCoins() {
        Coins.total += 5000;
        saveGame();
    }

    /**
     * Same steps as the fail screen's exit: release level resources, then show the mode menu,
     * whose entry resets the clock, and reset the transition for the next win.
     */
    public static void quitToMenu() {
        nextAction = 0;
        cleanupResources();
        setScreenState(2);
        setSubScreenState(6);
        transitionPhase = 0;
    }

    /**
     * Makes every entry of SeedBank.seedOrder available and saves. Later wins stop adding seeds
     * once totalSeeds equals that length.
     */
    public static void unlockAllPlants() {
        SeedBank.totalSeeds = SeedBank.seedOrder.length;
        saveGame();
    }

    /**
     * Stores the stage, then runs its entry work. Entering 1 resumes the clock if one exists, 3
     * pauses it and resets the pause selection, 4 and 5 rebuild game state through createGame, 8
     * loads the help image on first use, and 10 resets the purchase row.
     */
    private static void setStage(byte value) {
        stage = value;
        switch (value) {
            case 1:
                if (gameTimerTask != null) {
                    Clock.resume();
                    return;
                }
                break;
            case 3:
                if (gameTimerTask != null) {
                    Clock.pause();
                }
                MenuScreen.pauseIndex = 0;
                return;
            case 4:
            case 5:
                createGame();
                return;
            case 8:
                if (LoadingScreen.helpImage == null) {
                    LoadingScreen.helpImage = LoadingScreen.loadImage("menu/help");
                }
                MenuScreen.loadHelpPages();
                break;
            case 10:
                menuIndex = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Stores the phase and prepares it. Entering 0 computes the page count and starts the banner
     * timer, 2 resets the game before seed picking, and 4 restarts the sun timer and, for endless
     * play entered from outside the shop, rebuilds the game with random seeds.
     */
    private static void setGameState(byte value) {
        gameState = value;
        switch (value) {
            case 0:
                pageIndex = 0;
                // 计算引导文字的页数
                if (introLines.length % rowsPerPage == 0) {
                    pageCount = introLines.length / rowsPerPage;
                } else {
                    // Ceiling division: 12 lines at 5 per page give 12 % 5 = 2, so 12 / 5 + 1 = 3
                    // pages. 10 lines take the branch above and give exactly 2.
                    pageCount = introLines.length / rowsPerPage + 1;
                }
                // drawGame leaves the banner once getTime is more than 3000 ms past this.
                startTime = getTime();
                return;
            case 1:
                return;
            case 2:
                createGame();
                return;
            case 3:
                return;
            case 4:
                // Endless play started from the menu gets a fresh game and random picks. Coming
                // back from the shop keeps the running game.
                if (gameMode == 1 && !shopOpenedInGame) {
                    createGame();
                    SeedBank.randomizePicks();
                }
                // The sun timer restarts from now, so time spent in the shop or the menus does not
                // count toward the first drop.
                lastSunTime = Clock.now();
                break;
            default:
                break;
        }
    }

    //--------------------------------------------------//
    //      游戏驱动器 driver
    //--------------------------------------------------//
    //初始化游戏对象,读存档,启动线程
    public GameScreen() {
        // Builds the game-side canvas. It fetches the singletons, enters screenState 4 (which
        // loads the three music tracks), loads menu images and saved data, and starts the loop
        // thread last so run sees everything set up. If anything throws, the error is printed and
        // the thread is never started.
        gameThread = new Thread(this);
        frameCounter = 0;

        try {
            timer = new Timer();
            gameTimerTask = new Clock();
            lawn = Bounds.getInstance();
            painter = MenuScreen.getInstance();
            resources = LoadingScreen.getInstance();
            gameField = GameField.getInstance();
            seedBank = SeedBank.getInstance();
            music = Music.getInstance();
            setScreenState(4);
            /*准备加载图片资源*/
            LoadingScreen.loadMenuImages();
            startTime = getTime();
            setFullScreenMode(true);
            /*加载数据*/
            loadGame();
            // The two loads fill separate fields: classic progress comes from plantsVen and
            // endlessLevel from plantsAuto.
            loadAutoGame();
            Bullet.loadUpgrades();
            SeedBank.loadTimeFlags();
            GameScreen2.loadFlags();
            gameThread.start();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("MyCanvas ").append(e).toString());
        }

    }
    //--------------------------------------------------//
    //      按键事件 key events
    //--------------------------------------------------//
    //记录按键,用于后续游戏画面操作
    public final void keyPressed(int keyCode) {
        // Folds number keys onto the codes the game tests. Key 5 (code 53) and -5 join -21, the
        // confirm key; 6 (54) becomes -4, right; 4 (52) becomes -3, left; 8 (56) becomes -2, down;
        // 2 (50) becomes -1, up. Other codes pass through unchanged, including -22 for back, 48
        // and 51.
        switch (keyCode) {
            case -21:
            case -5:
            case 53:
                lastKey = -21;
                break;
            case -4:
            case 54:
                lastKey = -4;
                break;
            case -3:
            case 52:
                lastKey = -3;
                break;
            case -2:
            case 56:
                lastKey = -2;
                break;
            case -1:
            case 50:
                lastKey = -1;
                break;
            default:
                /*设置按下的键值*/
                lastKey = keyCode;
        }
    }

    /**
     * Held keys re-enter keyPressed, so a held direction acts once per repeat event even though
     * the loop clears lastKey every frame.
     */
    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    //调用松开
    public final void keyReleased(int keyCode) {
        // Clears the key whichever key was released. The run loop also calls this each frame to
        // consume the key.
        lastKey = 0;
    }

    /**
     * Starting sun for a level: 50, or 100 when the current mode's level counter is 12 to 15.
     * createGame calls it for each fresh game.
     */
    public static void initSun() {
        GameState.sun = 50;
        if (gameMode == 0) {
            if (level >= 12 && level <= 15) {
                /*到达对应关卡提高初始阳光*/
                GameState.sun = 100;
            }
        } else if (gameMode == 1) {
            if (endlessLevel >= 12 && endlessLevel <= 15) {
                /*到达对应关卡提高初始阳光*/
                GameState.sun = 100;
            }
        }


    }



    /**
     * Resets what a fresh level needs: it returns pooled bullets and effects, resets sun,
     * tutorial, cursor mode, sun timer and camera, fixes the bar and grid layout, then resets seed
     * selection and the field. step records how far it got; on an exception the rest is skipped
     * and the message names that step.
     */
    private static void createGame() {
        /*出错时的步骤*/
        int step = 0;

        try {
            for(int i = 0; i < bullets.length; ++i) {
                if (bullets[i] != null) {
                    bullets[i].deactivate();
                }
            }

            for(int i = 0; i < shots.length; ++i) {
                if (shots[i] != null) {
                    shots[i].deactivate();
                }
            }

            for(int i = 0; i < effects.length; ++i) {
                if (effects[i] != null) {
                    effects[i].finish();
                }
            }

            step = 1;
            initSun();
            tutorialStep = 0;
            stepTimer = 0;
            placing = 0;
            miniMapVisible = false;
            lastSunTime = 0L;
            scrollX = Bounds.getOriginX();
            step = 2;
            plantStartX = 45;
            plantStartY = 10;
            cardWidth = 26;
            // drawCursor and the scroll checks add cellWidth per column and cellHeight per row to
            // these grid starts.
            gridStartX = Bounds.getOriginX() + 15;
            gridStartY = Bounds.getOriginY() + 10;
            step = 3;
            SeedBank.resetSelection();
            step = 4;
            GameField.reset();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("createGame ").append(e).append(" bug ").append(step).toString());
        }
    }

    /**
     * Schedules the Clock task at a 1000 ms period the first time only, then resets and resumes it
     * and enters play state 4. Without a Clock it still enters state 4.
     */
    public static void startTimer() {
        if (gameTimerTask != null) {
            if (!timerScheduled) {
                timerScheduled = true;
                timer.schedule(gameTimerTask, 0L, 1000L);
            }

            Clock.reset();
            Clock.resume();
        }
        setGameState((byte)4);

    }
    //--------------------------------------------------//
    //      游戏输入处理 game input
    //--------------------------------------------------//
    private void handleInput() {
        // Classic-mode key handling for stage 1, dispatched on gameState. Endless mode handles the
        // same cases inline in run.
        switch(gameState) {
            case 0:
                // In introState 0 keys are ignored, because the banner ends on its own timer.
                if (introState != 0) {
                    if (introState == 1) {
                        // Back (-22) opens the stage-10 purchase menu from the story pages.
                        if (lastKey == -22) {
                            setStage((byte)10);
                        } else if (lastKey == -21) {
                            // Confirm on the last page moves on to the start choices, and the
                            // clamp keeps pageIndex on that page. With 3 pages, confirm on page 2
                            // sets introState to 2 and pageIndex stays 2.
                            if (pageIndex == pageCount - 1) {
                                introState = 2;
                            }

                            ++pageIndex;
                            if (pageIndex >= pageCount - 1) {
                                pageIndex = pageCount - 1;
                            }
                        }
                    } else if (introState == 2) {
                        switch(lastKey) {
                            case -22:
                                setStage((byte)3);
                                break;
                            case -21:
                                if (introSelection == 1) {
                                    setGameState((byte)1);
                                } else if (introSelection == 0) {
                                    // beginLevel runs before state 2 is entered, and
                                    // setGameState(2) then resets the game for seed picking.
                                    GameField.beginLevel();
                                    setGameState((byte)2);
                                }
                                break;
                            case -2:
                                // There are two choices, so both down and up wrap between 0 and 1.
                                introSelection = introSelection < 1 ? introSelection + 1 : 0;
                                break;
                            case -1:
                                introSelection = introSelection > 0 ? introSelection - 1 : 1;
                        }
                    }
                }
                break;
            case 1:
                this.handleShopInput();
                break;
            case 2:
                seedBank.keyPressed(lastKey);
                break;
            case 3:
                // On the picked-seeds screen, confirm starts play and back returns to seed
                // picking.
                if (lastKey == -21) {
                    setGameState((byte)4);
                } else if (lastKey == -22) {
                    setGameState((byte)2);
                }
                break;
            case 4:
                try {
                    if (lastKey == 48) {
                        miniMapVisible = !miniMapVisible;
                    }

                    // Grid mode. The cursor is Bounds.cursor = row * columns + column.
                    if (placing != 0) {
                        switch(lastKey) {
                            case -22:
                                setStage((byte)3);
                                break;
                            case -21:
                                // Slot seedLimit is the removal slot: confirm removes the plant in
                                // the cell instead of sowing.
                                if (SeedBank.selected == SeedBank.seedLimit) {
                                    // Cell to pixels: x is the cell centre (column * cellWidth +
                                    // originX + cellWidth / 2) and y is its bottom edge (row *
                                    // cellHeight + originY + cellHeight).
                                    SeedBank.removePlantAt(Bounds.cursor % Bounds.columns * Bounds.cellWidth + Bounds.getOriginX() + (Bounds.cellWidth >> 1), Bounds.cursor / Bounds.columns * Bounds.cellHeight + Bounds.getOriginY() + Bounds.cellHeight);
                                    return;
                                }

                                // A successful sow during tutorial step 1 moves the tutorial to
                                // step 2.
                                if (SeedBank.sowSelectedSeed(Bounds.cursor % Bounds.columns * Bounds.cellWidth + Bounds.getOriginX() + (Bounds.cellWidth >> 1), Bounds.cursor / Bounds.columns * Bounds.cellHeight + Bounds.getOriginY() + Bounds.cellHeight, 0) && tutorialStep == 1) {
                                    ++tutorialStep;
                                }
                                break;
                            case -4:
                                // The cursor moves right only within its row. Passing viewWidth +
                                // scrollX starts a one-cell scroll, and further right presses are
                                // ignored until that scroll ends.
                                if (Bounds.cursor % Bounds.columns < Bounds.columns - 1 && !scrollingRight && Bounds.cursor % Bounds.columns != Bounds.columns - 1) {
                                    //网格地图，右移
                                    ++Bounds.cursor;
                                    //右侧超过右边框
                                    if (gridStartX + Bounds.cursor % Bounds.columns * Bounds.cellWidth > viewWidth + scrollX) {
                                        scrollingRight = true;
                                    }
                                }
                                break;
                            case -3:
                                if (Bounds.cursor % Bounds.columns > 0 && !scrollingLeft && Bounds.cursor % Bounds.columns != 0) {
                                    --Bounds.cursor;
                                    // A cell left of scrollX is off screen, so a left scroll
                                    // starts.
                                    if (gridStartX + Bounds.cursor % Bounds.columns * Bounds.cellWidth < scrollX) {
                                        scrollingLeft = true;
                                    }
                                }
                                break;
                            case -2:
                                // Moves down only while the row below exists, that is while cursor
                                // + columns stays below columns * rows.
                                if (Bounds.cursor + Bounds.columns < Bounds.columns * Bounds.rows) {
                                    Bounds.cursor += Bounds.columns;
                                }
                                break;
                            case -1: {
                                // Up inside the grid moves one row. From row 0 it leaves the grid
                                // for the card bar.
                                if (Bounds.cursor - Bounds.columns >= 0) {
                                    Bounds.cursor -= Bounds.columns;
                                    break;
                                }
                                //正在引导
                                if (tutorialStep == 1) {
                                    --tutorialStep;
                                }

                                // Back on the bar. In row 0 the cursor equals the column, which is
                                // mapped to the card under it by pixel width. With cellWidth 30
                                // and cardWidth 26, column 4 gives 120 / 26 = card 4.
                                placing = 0;
                                int card = Bounds.cursor * Bounds.cellWidth / cardWidth;
                                Bounds.cursor = card;
                                SeedBank.selected = card;
                                // A card past seedLimit selects the last seed, seedLimit - 1.
                                // Exactly seedLimit keeps the removal slot.
                                if (card > SeedBank.seedLimit) {
                                    SeedBank.selected = SeedBank.seedLimit - 1;
                                }
                                break;
                            }
                            // Key 3 (code 51) cancels placing without moving the cursor.
                            case 51:
                                placing = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }

                    // Bar mode. SeedBank.selected runs from 0 to seedLimit + 2: values below
                    // seedLimit are seeds, seedLimit is the removal slot, seedLimit + 1 the
                    // purchase menu and seedLimit + 2 the shop.
                    switch(lastKey) {
                        case -22:
                            setStage((byte)3);
                            break;
                        case -21:
                            if (SeedBank.selected == SeedBank.seedLimit + 2) {
                                shopOpenedInGame = true;
                                setGameState((byte)1);
                            } else if (SeedBank.selected == SeedBank.seedLimit + 1) {
                                setStage((byte)10);
                            } else if (SeedBank.selected == SeedBank.seedLimit) {
                                // Enters row 0 of the grid at the column under the card: cursor =
                                // selected * cardWidth / cellWidth.
                                Bounds.cursor = SeedBank.selected * cardWidth / Bounds.cellWidth;
                                placing = 1;
                            } else if ((SeedBank.hintIndex = SeedBank.getSeedState()) == 2) {
                                Bounds.cursor = SeedBank.selected * cardWidth / Bounds.cellWidth;
                                placing = 1;
                                if (tutorialStep == 0) {
                                    ++tutorialStep;
                                }
                            }
                            break;
                        case -4:
                            if (SeedBank.selected < SeedBank.seedLimit + 2 && !scrollingRight) {
                                SeedBank.hintIndex = -1;
                                ++SeedBank.selected;
                                // Cards sit at plantStartX + selected * cardWidth, so reaching the
                                // view's right edge starts a scroll.
                                if (plantStartX + SeedBank.selected * cardWidth >= scrollX + viewWidth) {
                                    scrollingRight = true;
                                }
                            }
                            break;
                        case -3:
                            if (SeedBank.selected > 0 && !scrollingLeft) {
                                SeedBank.hintIndex = -1;
                                --SeedBank.selected;
                                if (plantStartX + SeedBank.selected * cardWidth < scrollX) {
                                    scrollingLeft = true;
                                }
                            }
                    }

                    return;
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("inputPointer ").append(e).toString());
                }
                break;
            default:
        }
    }

    /**
     * Draws the animated 26-pixel cursor. On the bar it draws frame cardCursorFrame of the
     * cursorImage strip from y 26 over the selected card, using selected in classic mode and
     * endlessSelected in endless mode. On the grid it draws frame gridCursorFrame from y 0 over
     * the cell, then the seed being placed. Positions are world coordinates minus scrollX.
     */
    private static void drawCursor(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        if (placing == 0) {
            // Frames cycle 0, 1, 2, 3, 0, one step per paint.
            cardCursorFrame = cardCursorFrame < 3 ? cardCursorFrame + 1 : 0;
            if (gameMode == 0) {
                MenuScreen.drawClip(graphics, cardCursorFrame * 26, 26, 26, 27, plantStartX + SeedBank.selected * cardWidth - scrollX, plantStartY + 10, 0, LoadingScreen.cursorImage);
            } else if (gameMode == 1) {
                MenuScreen.drawClip(graphics, cardCursorFrame * 26, 26, 26, 27, plantStartX + SeedBank.endlessSelected * cardWidth - scrollX, plantStartY + 10, 0, LoadingScreen.cursorImage);
            }

            graphics.setClip(0, 0, 240, 320);
        } else {
            gridCursorFrame = gridCursorFrame < 3 ? gridCursorFrame + 1 : 0;
            MenuScreen.drawClip(graphics, gridCursorFrame * 26, 0, 26, 26, gridStartX + Bounds.cursor % Bounds.columns * Bounds.cellWidth - scrollX, gridStartY + Bounds.cursor / Bounds.columns * Bounds.cellHeight + 25, 0, LoadingScreen.cursorImage);
            graphics.setClip(0, 0, 240, 320);
            if (gameMode == 0) {
                SeedBank.drawSelectedSeedCursor(graphics, gridStartX + Bounds.cursor % Bounds.columns * Bounds.cellWidth - scrollX, gridStartY + Bounds.cursor / Bounds.columns * Bounds.cellHeight + 15);
            } else if (gameMode == 1) {
                SeedBank.drawRandomSeedCursor(graphics, gridStartX + Bounds.cursor % Bounds.columns * Bounds.cellWidth - scrollX, gridStartY + Bounds.cursor / Bounds.columns * Bounds.cellHeight + 15);
            }
        }

    }



    /**
     * Draws the current gameState for the active mode. step records the last part begun, so a
     * failure message shows where drawing stopped while the frame still completes. In play state 4
     * it also advances the tutorial timers and the scroll animation, which therefore run at the
     * paint rate.
     */
    private void drawGame(Graphics graphics) {
        int step = 0;

        try {
            if (gameMode == 0) {
                switch(gameState) {
                    case 0:
                        step = 4;
                        int introStep = 0;

                        try {
                            if (introState == 0) {
                                lawn.paint(graphics, level);
                                introStep = 1;
                                gameField.paint(graphics);
                                GameField.checkWave();
                                graphics.setClip(0, 0, 240, 320);
                                // The banner text flickers between red and black by a random draw
                                // on each paint.
                                if (RandomUtil.nextInt(30) > 15) {
                                    graphics.setColor(16711680);
                                } else {
                                    graphics.setColor(0);
                                }

                                graphics.drawString("我们来啦，哈哈哈哈！！！", 120, 160, 17);
                                // After 3000 ms the story pages take over.
                                if (getTime() - startTime > 3000L) {
                                    introState = 1;
                                }
                            } else if (introState == 1) {
                                introStep = 2;
                                graphics.drawImage(LoadingScreen.introImages[0], 0, 0, 20);
                                // A random draw makes this overlay blink.
                                if (RandomUtil.nextInt(10) > 5) {
                                    graphics.drawImage(LoadingScreen.introImages[2], 31, 188, 20);
                                }

                                graphics.setClip(0, 0, 240, 320);

                                int line;
                                for(int row = 0; row < rowsPerPage && (line = row + pageIndex * rowsPerPage) <= introLines.length - 1; ++row) {
                                    graphics.drawString(introLines[line], 70, 50 + lineSpacing * row, 20);
                                }

                                graphics.setColor(16777215);
                                // Soft-key labels are anchored to the bottom-left and bottom-right
                                // corners.
                                graphics.drawString("确定", 2, 318, 36);
                                graphics.drawString("秘籍", 238, 318, 40);
                            } else if (introState == 2) {
                                introStep = 3;
                                graphics.drawImage(LoadingScreen.introImages[0], 0, 0, 20);
                                // Both choice buttons are drawn first, then the highlighted half
                                // of the strip (source x 147) is drawn over the selected one.
                                MenuScreen.drawClip(graphics, 0, 0, 147, 47, 68, 45, 0, LoadingScreen.introImages[1]);
                                MenuScreen.drawClip(graphics, 0, 47, 147, 47, 68, 105, 0, LoadingScreen.introImages[1]);
                                if (introSelection == 0) {
                                    MenuScreen.drawClip(graphics, 147, 0, 147, 47, 68, 45, 0, LoadingScreen.introImages[1]);
                                } else {
                                    MenuScreen.drawClip(graphics, 147, 47, 147, 47, 68, 105, 0, LoadingScreen.introImages[1]);
                                }

                                graphics.setClip(0, 0, 240, 320);
                            }
                        } catch (Exception e) {
                            System.out.println(new StringBuffer().append("drawIntroduce ").append(e).append(" bug ").append(introStep).append(" introState ").append(introState).toString());
                        }
                        break;
                    case 1:
                        step = 3;
                        drawShop(graphics);
                        break;
                    case 2:
                        step = 1;
                        seedBank.drawAllSeed(graphics);
                        break;
                    case 3:
                        step = 2;
                        SeedBank.drawSelectedNames(graphics);
                        break;
                    case 4:
                        step = 5;
                        lawn.paint(graphics, level);
                        step = 6;
                        seedBank.drawSelectSeed(graphics);
                        step = 7;
                        SeedBank.drawPlants(graphics);
                        step = 8;
                        gameField.paint(graphics);
                        step = 9;
                        drawBullets(graphics);
                        step = 10;
                        // Placing with the removal slot selected draws blockImages[3] and a cursor
                        // at a fixed spot near the grid start instead of calling drawCursor.
                        if (placing == 1 && SeedBank.selected == SeedBank.seedLimit) {
                            graphics.drawImage(LoadingScreen.blockImages[3], gridStartX - scrollX + 15, gridStartY, 20);
                            gridCursorFrame = gridCursorFrame < 3 ? gridCursorFrame + 1 : 0;
                            MenuScreen.drawClip(graphics, gridCursorFrame * 26, 0, 26, 26, gridStartX - scrollX + 15, gridStartY + 25, 0, LoadingScreen.cursorImage);
                            graphics.setClip(0, 0, 240, 320);
                        } else {
                            drawCursor(graphics);
                        }

                        step = 11;
                        drawEffects(graphics);
                        step = 12;
                        // Bottom corner images, anchored bottom-right and bottom-left.
                        graphics.drawImage(LoadingScreen.gameMenuImage, 240, 320, 40);
                        graphics.drawImage(LoadingScreen.effectFrames[9], 0, 320, 36);
                        // Coin total drawn as digits from blockImages[2].
                        MenuScreen.drawNumber(graphics, new StringBuffer().append("").append(Coins.total).toString(), 18, 310, 5, 7, true, LoadingScreen.blockImages[2]);
                        step = 13;
                        if (extraVisible) {
                            GameField.paintInfo(graphics, level);
                        }

                        if (miniMapVisible) {
                            drawMiniMap(graphics);
                        }

                        step = 14;
                        // While the tutorial is not done: step 0 blinks an arrow at the top left,
                        // steps 2, 4 and 5 each wait 31 paints, and step 3 waits for 100 sun.
                        if (!tutorialDone) {
                            graphics.drawImage(LoadingScreen.messageImage, 120, 170, 17);
                            graphics.setFont(MenuScreen.font);
                            MenuScreen.drawTextGrid(graphics, tutorialTexts[tutorialStep], 65280, 40, 197, 9);
                            if (tutorialStep == 0) {
                                if (RandomUtil.nextInt(10) > 5) {
                                    graphics.setColor(16777215);
                                    graphics.fillRect(39, 60, 10, 20);
                                    graphics.fillTriangle(44, 50, 34, 65, 54, 65);
                                }
                            } else if (tutorialStep == 2) {
                                //等待一段时间
                                if (++stepTimer > 30) {
                                    stepTimer = 0;
                                    tutorialStep++;
                                }
                            } else if (tutorialStep == 3) {
                                if (GameState.sun >= 100) {
                                    tutorialStep++;
                                }
                            } else if (tutorialStep == 4) {
                                if (++stepTimer > 30) {
                                    stepTimer = 0;
                                    tutorialStep++;
                                }
                            } else if (tutorialStep == 5) {
                                if (++stepTimer > 30) {
                                    tutorialDone = true;
                                }
                                // Step 5 saves on each paint until tutorialDone becomes true, so
                                // the finished flag is stored.
                                saveGame();
                            }
                        }

                        // Scrolling and the arrows run here, once per paint, after everything else
                        // is drawn.
                        updateScroll();
                        drawScrollArrows(graphics);
                        break;
                    default:
                        return;
                }
            } else if (gameMode == 1) {
                // Endless mode draws only the shop and the play screen. The random seed bar
                // replaces the picked bar, and the field info is always shown.
                switch(gameState) {
                    case 1:
                        drawShop(graphics);
                        return;
                    case 4:
                        lawn.paint(graphics, endlessLevel);
                        step = 16;
                        SeedBank.drawRandomSeedBar(graphics);
                        step = 17;
                        SeedBank.drawPlants(graphics);
                        step = 18;
                        gameField.paint(graphics);
                        step = 19;
                        drawBullets(graphics);
                        step = 20;
                        if (placing == 1 && SeedBank.endlessSelected == SeedBank.pickCount) {
                            graphics.drawImage(LoadingScreen.blockImages[3], gridStartX - scrollX + 15, gridStartY, 20);
                            gridCursorFrame = gridCursorFrame < 3 ? gridCursorFrame + 1 : 0;
                            MenuScreen.drawClip(graphics, gridCursorFrame * 26, 0, 26, 26, gridStartX - scrollX + 15, gridStartY + 25, 0, LoadingScreen.cursorImage);
                            graphics.setClip(0, 0, 240, 320);
                        } else {
                            drawCursor(graphics);
                        }

                        step = 21;
                        drawEffects(graphics);
                        step = 22;
                        graphics.drawImage(LoadingScreen.gameMenuImage, 240, 320, 40);
                        graphics.drawImage(LoadingScreen.effectFrames[9], 0, 320, 36);
                        MenuScreen.drawNumber(graphics, new StringBuffer().append("").append(Coins.total).toString(), 18, 310, 5, 7, true, LoadingScreen.blockImages[2]);
                        step = 23;
                        GameField.paintInfo(graphics, endlessLevel);
                        step = 24;
                        if (miniMapVisible) {
                            drawMiniMap(graphics);
                        }

                        updateScroll();
                        drawScrollArrows(graphics);
                    default:
                        return;
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("level ").append(level).toString());
            System.out.println(new StringBuffer().append("gameingDraw mode = ").append(gameMode).append(" GameingState = ").append(gameState).append("  ").append(e).append(" bug ").append(step).toString());
        }

    }

    /**
     * Panel shown over the transition. In classic mode, below level 13 and before the final win,
     * it shows the seed this win unlocks, seedOrder[level + 2]. From level 13 or after the final
     * win it shows the reward panel. Endless mode shows only the reward panel.
     */
    private static void drawGameWin(Graphics graphics) {
        try {
            if (gameMode == 0) {
                if (level < 13 && !gameWon) {
                    graphics.drawImage(LoadingScreen.winImage, 120, 100, 17);
                    SeedBank.drawSeedIcon(graphics, SeedBank.seedOrder[level + 2], 123, 136);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawString(SeedBank.seedNames[SeedBank.seedOrder[level + 2]], 70, 150, 20);
                    MenuScreen.drawTextGrid(graphics, SeedBank.seedDescriptions[SeedBank.seedOrder[level + 2]], 16777215, 72, 190, 5);
                } else if (level >= 13 || gameWon) {
                    graphics.drawImage(LoadingScreen.alertImages[5], 120, 100, 17);
                    graphics.setColor(16777215);
                    // level has not advanced yet while this panel shows. Winning level 13 shows
                    // winTexts[0], and after the key level becomes 14 and 500 coins are added.
                    if (level >= 13) {
                        graphics.drawString(winTexts[level - 13], 120, 150, 17);
                    }
                }
            } else {
                graphics.drawImage(LoadingScreen.alertImages[5], 120, 100, 17);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawGameWin ").append(e).append(" ven_level ").append(level).toString());
        }

    }

    /**
     * Moves the camera 12 pixels per call until scrollTravel reaches one cell width, then clears
     * the flag. With cellWidth 30 the travel goes 12, 24, 36, so a step scrolls 36 pixels over
     * three calls and the fourth call ends it.
     */
    private static void updateScroll() {
        if (scrollingLeft) {
            if (scrollTravel >= Bounds.cellWidth) {
                scrollTravel = 0;
                scrollingLeft = false;
                return;
            }

            scrollX -= 12;
            scrollTravel += 12;
            scrollingLeft = true;
        } else if (scrollingRight) {
            if (scrollTravel >= Bounds.cellWidth) {
                scrollTravel = 0;
                scrollingRight = false;
                return;
            }

            scrollX += 12;
            scrollTravel += 12;
            scrollingRight = true;
        }

    }

    /**
     * Entering 2 resets the main menu selection. Entering 4 loads the three game tracks into Music
     * slots 0 to 2.
     */
    private static void setScreenState(int value) {
        screenState = (byte)value;
        switch(screenState) {
            case 0:
            case 1:
            case 3:
            default:
                break;
            case 2:
                getTime();
                MenuScreen.mainIndex = 0;
                break;
            case 4:
                music.load((byte)0, "/sound/game0.mid");
                music.load((byte)1, "/sound/game1.mid");
                music.load((byte)2, "/sound/game2.mid");
        }

    }

    /**
     * Stores the menu page and prepares it. 0 drops the fruitFrames images and resets the main
     * selection; 1, 2, 3 and 5 load their images only when not already loaded; 6 resets the clock
     * and the mode selection and loads the mode images.
     */
    private static void setSubScreenState(int value) {
        subScreenState = (byte)value;
        int i;
        switch(subScreenState) {
            case 0:
                MenuScreen.mainIndex = 0;
                for(i = 0; i < LoadingScreen.fruitFrames.length; ++i) {
                    LoadingScreen.fruitFrames[i] = null;
                }
                break;
            case 1:
                if (LoadingScreen.aboutImage == null) {
                    LoadingScreen.aboutImage = LoadingScreen.loadImage("menu/about");
                }
                break;
            case 2:
                for(i = 0; i < LoadingScreen.musicImages.length; ++i) {
                    if (LoadingScreen.musicImages[i] == null) {
                        LoadingScreen.musicImages[i] = LoadingScreen.loadImage(new StringBuffer().append("menu/music").append(i).toString());
                    }
                }
                break;
            case 3:
                if (LoadingScreen.helpImage == null) {
                    LoadingScreen.helpImage = LoadingScreen.loadImage("menu/help");
                }

                MenuScreen.loadHelpPages();
                break;
            case 4:
            default:
                break;
            case 5:
                if (LoadingScreen.deleteBackground == null) {
                    LoadingScreen.deleteBackground = LoadingScreen.loadImage("menu/delbg");
                }

                if (LoadingScreen.deleteText == null) {
                    LoadingScreen.deleteText = LoadingScreen.loadImage("menu/delStr");
                }
                break;
            case 6:
                if (gameTimerTask != null) {
                    Clock.reset();
                }

                MenuScreen.modeIndex = 0;

                for(i = 0; i < LoadingScreen.modeImages.length; ++i) {
                    if (LoadingScreen.modeImages[i] == null) {
                        LoadingScreen.modeImages[i] = LoadingScreen.loadImage(new StringBuffer().append("menu/sec").append(i).toString());
                    }
                }
        }

    }

    /**
     * Only live entries are drawn. A null slot has never been used.
     */
    private static void drawBullets(Graphics graphics) {
        for(int i = 0; i < bullets.length; ++i) {
            if (bullets[i] != null && !bullets[i].isFinished()) {
                bullets[i].paint(graphics);
            }
        }

    }

    private static void updateBullets() {
        for(int i = 0; i < bullets.length; ++i) {
            if (bullets[i] != null && !bullets[i].isFinished()) {
                bullets[i].update();
            }
        }

    }

    /**
     * Takes the first slot that is empty, allocating a Bullet, or finished, reusing it, and
     * initialises it. When all 40 are live the bullet is dropped without notice.
     */
    static void addFruitBullet(byte animSet, byte imageSet, byte bulletType, int x, int y, int width, int height, int angle, byte speed, int unused, int extra) {
        try {
            for(int i = 0; i < bullets.length; ++i) {
                if (bullets[i] == null) {
                    bullets[i] = new Bullet((byte)0);
                    bullets[i].init(animSet, imageSet, bulletType, x, y, width, height, angle, speed, extra);
                    break;
                }

                if (bullets[i].isFinished()) {
                    bullets[i].init(animSet, imageSet, bulletType, x, y, width, height, angle, speed, extra);
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("initFruBullet ").append(e).toString());
        }

    }

    /**
     * Same slot search over the 10 effects. When the pool is full the request is dropped.
     */
    static void addEffect(byte type, int x, int y) {
        try {
            for(int i = 0; i < effects.length; ++i) {
                if (effects[i] == null) {
                    effects[i] = new CartoonEffect();
                    effects[i].setup(type, x, y);
                    break;
                }

                if (effects[i].isFinished()) {
                    effects[i].setup(type, x, y);
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("initEffects ").append(e).toString());
        }

    }

    private static void drawEffects(Graphics g) {
        for(int i = 0; i < effects.length; ++i) {
            if (effects[i] != null && !effects[i].isFinished()) {
                effects[i].paintEffect(g);
            }
        }

    }

    private static void updateEffects() {
        for(int i = 0; i < effects.length; ++i) {
            if (effects[i] != null && !effects[i].isFinished()) {
                effects[i].update();
            }
        }

    }

    /**
     * Draws the shop: coin total, the 3 by 2 item icons, the selected item's price, the bought
     * marks, a blinking selector, the item's name and description, and the message for shopState.
     */
    private void drawShop(Graphics graphics) {
        graphics.drawImage(LoadingScreen.introImages[0], 0, 0, 20);
        MenuScreen.drawNumber(graphics, new StringBuffer().append("").append(Coins.total).toString(), 135, 10, 8, 10, true, LoadingScreen.shopImages[3]);
        graphics.setColor(16777215);
        graphics.drawString("总金币：", 65, 4, 20);

        int i;
        // Icon i comes from tile (i % 3, i / 3) of a 36-pixel sheet and is drawn at x 84 + column
        // * 40, y 40 + row * 40. Item 4 is column 1, row 1, at x 124, y 80.
        for(i = 0; i < 6; ++i) {
            MenuScreen.drawClip(graphics, i % 3 * 36, i / 3 * 36, 36, 36, 84 + i % 3 * 40, 40 + i / 3 * 40, 0, LoadingScreen.shopImages[0]);
        }

        graphics.setClip(0, 0, 240, 320);
        if (RandomUtil.nextInt(10) > 5) {
            MenuScreen.drawClip(graphics, 0, 0, 14, 14, 84, 125, 0, LoadingScreen.shopImages[2]);
        } else {
            MenuScreen.drawClip(graphics, 14, 2, 12, 12, 85, 126, 0, LoadingScreen.shopImages[2]);
        }

        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(LoadingScreen.shopImages[4], 100, 128, 20);
        MenuScreen.drawNumber(graphics, new StringBuffer().append("").append(itemCosts[shopIndex]).toString(), 106, 128, 8, 10, true, LoadingScreen.shopImages[3]);

        for(i = 0; i < itemBought.length; ++i) {
            if (itemBought[i]) {
                graphics.drawImage(LoadingScreen.shopImages[5], 86 + i % 3 * 40, 42 + i / 3 * 40, 20);
            }
        }

        if (RandomUtil.nextInt(10) > 5) {
            MenuScreen.drawClip(graphics, 0, 0, 24, 28, 99 + shopIndex % 3 * 40, 50 + shopIndex / 3 * 40, 0, LoadingScreen.shopImages[1]);
        } else {
            MenuScreen.drawClip(graphics, 24, 5, 25, 23, 98 + shopIndex % 3 * 40, 55 + shopIndex / 3 * 40, 0, LoadingScreen.shopImages[1]);
        }

        graphics.setClip(0, 0, 240, 320);
        drawPowerupDetail(graphics);
        graphics.setColor(16777215);
        // Message strip rows: state 1 uses source y 13, state 2 uses y 0 plus a prompt, and state
        // 3 uses y 26.
        if (shopState == 1) {
            MenuScreen.drawClip(graphics, 0, 13, 54, 13, 135, 225, 0, LoadingScreen.shopImages[6]);
        } else if (shopState == 2) {
            MenuScreen.drawClip(graphics, 0, 0, 54, 13, 135, 225, 0, LoadingScreen.shopImages[6]);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawString("左软键购买", 135, 240, 20);
        } else if (shopState == 3) {
            MenuScreen.drawClip(graphics, 0, 26, 54, 13, 135, 225, 0, LoadingScreen.shopImages[6]);
        }

        graphics.drawImage(LoadingScreen.shopImages[7], 0, 320, 36);
        graphics.drawImage(LoadingScreen.shopImages[8], 240, 320, 40);
    }
    /**
     * Shop keys. In shopState 0 keys move the selection, leave or buy. Other states show a message
     * that the next key dismisses; state 2 offers a purchase instead.
     */
    private void handleShopInput() {
        if (shopState == 0) {
            switch(lastKey) {
                case -22:
                    // Leaving returns to where the shop was opened from: the story screen or play.
                    if (!shopOpenedInGame) {
                        setGameState((byte)0);
                    } else {
                        setGameState((byte)4);
                    }
                    break;
                case -21:
                    // An item can be bought only when not owned and affordable. With 1500 coins,
                    // item 0 costs 2000, 1500 - 2000 < 0, so shopState becomes 2.
                    if (!itemBought[shopIndex] && Coins.total - itemCosts[shopIndex] >= 0) {
                        /*商店状态 0=常规界面,1=已购买,2=金币不足,3=已拥有*/
                        shopState = 1;
                        itemBought[shopIndex] = true;
                        switch(shopIndex) {
                            case 0:
                                GameState.boostHealth();
                                break;
                            case 1:
                                Bullet.boostUpgrades();
                                break;
                            case 2:
                                // Item 2 raises maxCards to 7 and adds a seed slot immediately.
                                SeedBank.maxCards = 7;
                                ++SeedBank.seedLimit;
                                break;
                            case 3:
                                GameState.boostDefense();
                                break;
                            case 4:
                                extraVisible = true;
                                break;
                            case 5:
                                Zombie.scaleCoinOdds();
                        }

                        // Coins are taken after the item's effect is applied.
                        Coins.total -= itemCosts[shopIndex];
                    } else {
                        // An owned item sets state 3. A shortfall then sets state 2, which wins
                        // when both hold.
                        if (itemBought[shopIndex]) {
                            shopState = 3;
                        }

                        if (Coins.total - itemCosts[shopIndex] < 0) {
                            shopState = 2;
                        }
                    }

                    // Both stores are saved on every confirm, whether or not anything was bought.
                    saveGame();
                    saveAutoGame();
                    break;
                case -4:
                    /*购物选中的商品下标*/
                    shopIndex = shopIndex != 5 ? shopIndex + 1 : 0;
                    break;
                case -3:
                    // Left and right wrap through all six items. Up and down move by a row of 3
                    // only when the result stays within 0 to 5.
                    shopIndex = shopIndex != 0 ? shopIndex - 1 : 5;
                    break;
                case -2:
                    if (shopIndex + 3 < 6) {
                        shopIndex += 3;
                    }
                    break;
                case -1:
                    if (shopIndex - 3 >= 0) {
                        shopIndex -= 3;
                    }
            }
        } else {
            if (shopState == 1 || shopState == 3) {
                // Any nonzero key clears the message, because lastKey is 0 on frames with no
                // press.
                if (lastKey != 0) {
                    shopState = 0;
                }
            } else if (shopState == 2) {
                /*播种钱不足*/
                if (lastKey == -21) {
                    // purchasing keeps hideNotify from suspending play while the purchase runs.
                    purchasing = true;
                    shopState = 0;
                    purchaseManager.requestPurchase((byte)16);
                } else if (lastKey == -22) {
                    shopState = 0;
                }
            }
        }

    }

    /**
     * Blinks the arrows by a random draw: the left one when the camera is right of the lawn
     * origin, the right one when the view's right edge is short of the grid's, originX + columns *
     * cellWidth.
     */
    private static void drawScrollArrows(Graphics graphics) {
        if (RandomUtil.nextInt(10) > 5) {
            if (Bounds.getOriginX() < scrollX) {
                graphics.drawImage(LoadingScreen.statusImages[2], 0, 52, 20);
            }

            if (scrollX + viewWidth < Bounds.getOriginX() + Bounds.columns * Bounds.cellWidth) {
                graphics.drawImage(LoadingScreen.statusImages[3], 240, 52, 24);
            }
        }

    }

    /**
     * Lays the description out one character per cell, 6 per row, 18 pixels apart with 20 pixels
     * between rows. Character 7 goes to column 1, row 1, at x 128, y 168.
     */
    private static void drawPowerupDetail(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.drawString(powerupNames[shopIndex], 155, 125, 20);
        int i = 0;


        while(i < powerupDescriptions[shopIndex].length()) {
            graphics.drawString(powerupDescriptions[shopIndex].substring(i, i + 1), 110 + i % 6 * 18, 148 + i / 6 * 20, 20);
            ++i;
        }


    }

    /**
     * Restarts the selected track if it is enabled.
     */
    protected final void showNotify() {
        if (Music.enabled[MenuScreen.musicIndex]) Music.setPlaying((byte) MenuScreen.musicIndex, true);
    }

    /**
     * The first call after startup only moves initState from 1 to 2. Later calls pause the clock,
     * move active play to the suspended stage 7 unless the shop has a purchase in progress, and
     * stop the enabled track.
     */
    protected final void hideNotify() {
        if (initState == 1) { initState++; return; }
        Clock.pause();
        if (screenState == 3 && stage == 1) {
            if (gameState != 1) {
                pendingScreen = 1;
                setStage((byte) 7);
            } else if (gameState == 1 && !purchasing) {
                pendingScreen = 1;
                setStage((byte) 7);
            }
        }
        if (Music.enabled[MenuScreen.musicIndex]) Music.setPlaying((byte) MenuScreen.musicIndex, false);
    }

    //--------------------------------------------------//
    //      界面绘制 ui paint
    //      —— 按屏幕状态分发绘制
    //--------------------------------------------------//

    protected final void paint(Graphics graphics) {
        // Before startup, each paint decodes one more decodedStrings entry, up to 20, and draws
        // the splash image centred on black. After startup it draws the loading screen while
        // loading runs; otherwise it clears the screen and draws by screenState and its sub-state.
        if (initState < 1) {
            if (paintCount < 20) {
                // One entry per paint. The splash loop counts 32 frames, each with a repaint,
                // which covers all 20.
                decodedStrings[paintCount] = decodeString(decodedStrings[paintCount]);
                paintCount++;
            }

            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(16777215);
            if (splashImage != null) {
                graphics.drawImage(splashImage, getWidth() / 2, getHeight() / 2, 3);
            }
        } else {
            graphics.setFont(MenuScreen.font);
            if (LoadingScreen.running) {
                LoadingScreen.drawLoadingScreen(graphics);
            } else {
                MenuScreen.clearScreen(graphics);
                switch(screenState) {
                    case 0:
                        MenuScreen.drawSplashFirst(graphics);
                        return;
                    case 1:
                        MenuScreen.drawSplashSecond(graphics);
                        return;
                    case 2:
                        switch(subScreenState) {
                            case 0:
                                MenuScreen.drawMainMenu(graphics);
                                return;
                            case 1:
                                MenuScreen.drawAboutScreen(graphics);
                                return;
                            case 2:
                                MenuScreen.drawMusicMenu(graphics);
                                return;
                            case 3:
                                MenuScreen.drawHelpScreen(graphics);
                                return;
                            case 4:
                                MenuScreen.drawQuitConfirm(graphics);
                                return;
                            case 5:
                                graphics.drawImage(LoadingScreen.deleteBackground, 0, 0, 20);
                                graphics.drawImage(LoadingScreen.deleteText, 120, 80, 17);
                                graphics.drawImage(LoadingScreen.yesImage, 3, 317, 36);
                                graphics.drawImage(LoadingScreen.noImage, 237, 317, 40);
                                return;
                            case 6:
                                MenuScreen.drawModeMenu(graphics);
                                if (!unlocked) {
                                    return;
                                }
                            default:
                                return;
                        }
                    case 3:
                        switch(stage) {
                            case 1:
                                drawGame(graphics);
                                return;
                            case 2:
                                drawGame(graphics);
                                MenuScreen.drawVolumeMenu(graphics);
                                return;
                            case 3:
                                drawGame(graphics);
                                MenuScreen.drawPauseMenu(graphics);
                                return;
                            case 4:
                            case 5:
                                drawGame(graphics);
                                graphics.setColor(0);
                                // 方块逐渐放大的过场
                                if (transitionPhase == 0) {
                                    // Squares grow one pixel per paint. Once the size passes 20 it
                                    // is held at 20 and phase 1 begins.
                                    ++transitionSize;
                                    if (transitionSize > 20) {
                                        transitionPhase = 1;
                                        transitionSize = 20;
                                    }
                                }

                                for(int col = 0; col < 15; ++col) {
                                    for(int row = 0; row < 20; ++row) {
                                        // Each square is centred in its 16-pixel cell by the
                                        // offset 8 - size / 2. At size 20 the offset is -2, so the
                                        // squares overlap and the 15 by 20 cells cover all 240 by
                                        // 320 pixels.
                                        graphics.fillRect(col * 16 + (8 - (transitionSize >> 1)), row * 16 + (8 - (transitionSize >> 1)), transitionSize, transitionSize);
                                    }
                                }

                                if (transitionPhase > 0) {
                                    drawGameWin(graphics);
                                    // A random draw moves the transition to phase 2, after which
                                    // the run loop accepts a key.
                                    if (RandomUtil.nextInt(30) > 20) {
                                        transitionPhase = 2;
                                    }
                                }

                                return;
                            case 6:
                                drawGame(graphics);
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, 240, 320);
                                frameCounter++;
                                // The first 20 paints show one image. After that frameCounter is
                                // pinned at 30 and the other two images show.
                                if (frameCounter < 20) {
                                    graphics.drawImage(LoadingScreen.failImages[0], 10, 10, 20);
                                } else {
                                    frameCounter = 30;
                                    if (RandomUtil.nextInt(25) > 20) {
                                        graphics.drawImage(LoadingScreen.failImages[2], 10, 10, 20);
                                    }

                                    graphics.drawImage(LoadingScreen.failImages[1], 230, 310, 40);
                                }
                                break;
                            case 7:
                                drawGame(graphics);
                                // The suspended screen is drawn over the frozen game until a key
                                // is pressed.
                                graphics.drawImage(LoadingScreen.gameMenuImages[0], (240 - LoadingScreen.gameMenuImages[0].getWidth()) / 2, 60, 20);
                                graphics.setColor(65280);
                                graphics.drawString("游戏暂时中...", 120, 110, 17);
                                graphics.drawString("按任意键继续", 120, 130, 17);
                                return;
                            case 8:
                                MenuScreen.drawHelpScreen(graphics);
                                return;
                            case 10:
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, 240, 320);
                                graphics.setColor(16777215);

                                // Rows are 30 pixels apart starting at y 100. The lines at y 110,
                                // 140 and 170 strike through purchases 13, 14 and 15 once they are
                                // set.
                                for(int i = 0; i < purchaseItems.length; ++i) {
                                    graphics.drawString(purchaseItems[i], 120, 100 + i * 30, 17);
                                    if (GameScreen2.isFlagSet(13)) {
                                        graphics.drawLine(50, 110, 190, 110);
                                    }

                                    if (GameScreen2.isFlagSet(14)) {
                                        graphics.drawLine(50, 140, 190, 140);
                                    }

                                    if (GameScreen2.isFlagSet(15)) {
                                        graphics.drawLine(50, 170, 190, 170);
                                    }
                                }

                                graphics.drawString("确定", 2, 318, 36);
                                graphics.drawString("返回", 238, 318, 40);
                                graphics.setColor(65280);
                                // The selected row is drawn again in green over the white one.
                                graphics.drawString(purchaseItems[menuIndex], 120, 100 + menuIndex * 30, 17);
                            default:
                                return;
                        }
                        break;
                    case 4:
                        MenuScreen.drawSoundPrompt(graphics);
                        return;
                    case 5:
                        MenuScreen.drawTitleFlicker(graphics);
                }
            }
        }
    }

    /**
     * Releases the lawn, plants, field and loaded level images before a return to the menus.
     */
    private static void cleanupResources() {
        System.out.println("退出游戏时清理一些资源");
        Bounds.release();
        SeedBank.clearPlants();
        GameField.release();
        LoadingScreen.releaseResources();
    }
    //--------------------------------------------------//
    //      游戏主循环 run loop
    //      —— 输入 → 更新 → 渲染 → 帧率控制
    //--------------------------------------------------//

    public final void run() {
        // Two loops share this method. Before startup it runs the splash for runLimit worth of
        // shown frames and then hands over to the MIDlet; after startup it is the game loop.
        if (initState < 1) {
            // 启动画面循环
            while (elapsedTime < runLimit) {
                // elapsedTime advances only while the canvas is shown, by frameDelay per frame
                // whatever the real cost, so the splash lasts 2048 / 64 = 32 frames.
                if (isShown()) {
                    long frameStart = System.currentTimeMillis();
                    tick();
                    repaint();
                    serviceRepaints();
                    int cost = (int) (System.currentTimeMillis() - frameStart);
                    if (cost < frameDelay) {
                        try { Thread.sleep(frameDelay - cost); } catch (Exception e) {}
                        elapsedTime += frameDelay;
                    } else {
                        elapsedTime += frameDelay;
                    }
                }
            }
            // initState becomes 1, enabling getTime and openResource, before the MIDlet is told to
            // continue.
            markStarted();
            try { notifyMidlet(); } catch (Exception e) {}
        } else {
            int step = 0;

            try {
                // Each frame: handle lastKey for the current screen, advance the splash timers and
                // play, consume the key, repaint synchronously, then sleep out the rest of 70 ms.
                while(running) {
                    /*帧开始时间*/
                    long frameStart = System.currentTimeMillis();
                    switch(screenState) {
                        case 2:
                            switch(subScreenState) {
                                case 0:
                                    switch(lastKey) {
                                        case -21:
                                            switch(MenuScreen.mainIndex) {
                                                case 0:
                                                    // Starting needs flag 10. Without it, the press asks
                                                    // for purchase 10.
                                                    if (GameScreen2.isFlagSet(10)) {
                                                        setSubScreenState(6);
                                                    } else if (lastKey == -21) {
                                                        purchaseManager.requestPurchase((byte) 10);
                                                    }
                                                    break;
                                                case 1:
                                                    setSubScreenState(2);
                                                    break;
                                                case 2:
                                                    setSubScreenState(1);
                                                    break;
                                                case 3:
                                                    setSubScreenState(3);
                                                    break;
                                                case 4:
                                                    setSubScreenState(4);
                                            }
                                            break;
                                        case -4:
                                            // Left and right wrap. Up and down move by 2 only
                                            // within the list, a two-column layout.
                                            MenuScreen.mainIndex = MenuScreen.mainIndex != MenuScreen.mainItems.length - 1 ? ++MenuScreen.mainIndex : 0;
                                            break;
                                        case -3:
                                            MenuScreen.mainIndex = MenuScreen.mainIndex != 0 ? --MenuScreen.mainIndex : MenuScreen.mainItems.length - 1;
                                            break;
                                        case -2:
                                            if (MenuScreen.mainIndex + 2 < MenuScreen.mainItems.length) {
                                                MenuScreen.mainIndex += 2;
                                            }
                                            break;
                                        case -1:
                                            if (MenuScreen.mainIndex - 2 >= 0) {
                                                MenuScreen.mainIndex -= 2;
                                            }
                                    }
                                    break;
                                case 1:
                                    //关于
                                    if (lastKey == -22) {
                                        setSubScreenState(0);
                                        lastKey = 0;
                                    }
                                    break;
                                case 2:
                                    if (lastKey == -2) {

                                        //选择音乐
                                        MenuScreen.musicIndex = MenuScreen.musicIndex != 2 ? ++MenuScreen.musicIndex : 0;
                                        //停止原来的音乐
                                        for(int i = 0; i < Music.enabled.length; ++i) {
                                            Music.setPlaying((byte)i, false);
                                            Music.enabled[i] = false;
                                        }
                                        //播放另一首歌
                                        Music.setPlaying((byte)MenuScreen.musicIndex, true);
                                        Music.enabled[MenuScreen.musicIndex] = true;
                                        // Choosing a track also sets the volume to the top step,
                                        // 18.
                                        volumeLevel = 18;
                                    } else if (lastKey == -1) {

                                        //选择音乐
                                        MenuScreen.musicIndex = MenuScreen.musicIndex != 0 ? --MenuScreen.musicIndex : 2;
                                        //停止原来的音乐
                                        for (int i = 0; i < Music.enabled.length; ++i) {
                                            Music.setPlaying((byte) i, false);
                                            Music.enabled[i] = false;
                                        }
                                        //播放另一首歌
                                        Music.setPlaying((byte) MenuScreen.musicIndex, true);
                                        Music.enabled[MenuScreen.musicIndex] = true;
                                        volumeLevel = 18;
                                    } else if (lastKey == -22) {
                                        setSubScreenState(0);
                                        lastKey = 0;
                                    }
                                    break;
                                case 3:
                                    if (lastKey == -2) {
                                        ++MenuScreen.helpPage;
                                        if (MenuScreen.helpPage > MenuScreen.helpPageMax) {
                                            MenuScreen.helpPage = MenuScreen.helpPageMax;
                                        }
                                        lastKey = 0;
                                    } else if (lastKey == -1) {
                                        --MenuScreen.helpPage;
                                        if (MenuScreen.helpPage < 0) {
                                            MenuScreen.helpPage = 0;
                                        }
                                        lastKey = 0;
                                    } else if (lastKey == -22) {
                                        setSubScreenState(0);
                                        lastKey = 0;
                                    }
                                    break;
                                case 4:
                                    //退出
                                    if (lastKey == -21) {
                                        // Ends the loop after this frame. The MIDlet is then
                                        // destroyed.
                                        running = false;
                                    } else if (lastKey == -22) {
                                        setSubScreenState(0);
                                    }
                                    break;
                                case 5:
                                    //清除
                                    if (lastKey == -21) {
                                        // Delete confirm: removes the endless store and resets
                                        // classic progress to a new game (2 seed slots of 6, 2
                                        // seeds, no coins or items), then saves that state.
                                        deleteAutoGame();
                                        level = 0;
                                        Coins.total = 0;
                                        SeedBank.seedLimit = 2;
                                        SeedBank.maxCards = 6;
                                        SeedBank.totalSeeds = 2;

                                        for(int i = 0; i < itemBought.length; ++i) {
                                            itemBought[i] = false;
                                        }

                                        extraVisible = false;
                                        unlocked = false;
                                        tutorialDone = false;
                                        saveGame();
                                        setSubScreenState(6);
                                    } else if (lastKey == -22) {
                                        setSubScreenState(6);
                                    }
                                    break;
                                case 6:
                                    switch(lastKey) {
                                        case -22:
                                            // Back only sets stage 1. screenState stays 2.
                                            setStage((byte)1);
                                            break;
                                        case -21:
                                            switch(MenuScreen.modeIndex) {
                                                case 0:
                                                    // Classic mode: loads progress, switches to the
                                                    // in-game screen and resets the intro. gameState is
                                                    // assigned directly, so setGameState's page count
                                                    // and game reset do not run here. Loading then
                                                    // starts.
                                                    loadGame();
                                                    setScreenState(3);
                                                    setStage((byte)1);
                                                    gameMode = 0;
                                                    gameState = 0;
                                                    pageIndex = 0;
                                                    introSelection = 0;
                                                    introState = 0;
                                                    resources.startLoading();
                                                    break;
                                                case 1:
                                                    // Endless mode needs flag 11. gameMode is set before
                                                    // startTimer, so its setGameState(4) builds an
                                                    // endless game with random picks.
                                                    loadAutoGame();
                                                    // 无尽模式未开通时请求购买
                                                    if (!GameScreen2.isFlagSet(11)) {
                                                        purchaseManager.requestPurchase((byte)11);
                                                    } else {
                                                        setScreenState(3);
                                                        setStage((byte)1);
                                                        gameMode = 1;
                                                        startTimer();
                                                        resources.startLoading();
                                                    }
                                            }
                                            break;
                                        case -2:
                                            // Mode selection wraps through modeItems with up and
                                            // down.
                                            MenuScreen.modeIndex = MenuScreen.modeIndex != MenuScreen.modeItems.length - 1 ? ++MenuScreen.modeIndex : 0;
                                            break;
                                        case -1:
                                            MenuScreen.modeIndex = MenuScreen.modeIndex != 0 ? --MenuScreen.modeIndex : MenuScreen.modeItems.length - 1;
                                    }
                            }
                            break;
                        case 3:
                            switch(stage) {
                                case 1:
                                    // Classic input goes through handleInput. Endless play handles
                                    // its bar and grid below.
                                    switch(gameMode) {
                                        case 0:
                                            handleInput();
                                            break;
                                        case 1:
                                            switch(gameState) {
                                                case 1:
                                                    handleShopInput();
                                                    break;
                                                case 4:
                                                    if (lastKey == 48) {
                                                        miniMapVisible = !miniMapVisible;
                                                    }

                                                    if (placing == 0) {
                                                        switch(lastKey) {
                                                            case -22:
                                                                setStage((byte)3);
                                                                break;
                                                            case -21:
                                                                // Endless bar: endlessSelected runs from 0 to
                                                                // pickCount + 2. pickCount + 2 opens the shop,
                                                                // pickCount + 1 the purchase menu, and any lower
                                                                // value enters the grid with no seed-state check.
                                                                if (SeedBank.endlessSelected == SeedBank.pickCount + 2) {
                                                                    shopOpenedInGame = true;
                                                                    setGameState((byte)1);
                                                                } else if (SeedBank.endlessSelected == SeedBank.pickCount + 1) {
                                                                    setStage((byte)10);
                                                                } else {
                                                                    Bounds.cursor = SeedBank.endlessSelected * cardWidth / Bounds.cellWidth;
                                                                    placing = 1;
                                                                }
                                                                break;
                                                            case -4:
                                                                if (SeedBank.endlessSelected < SeedBank.pickCount + 2 && !scrollingRight) {
                                                                    ++SeedBank.endlessSelected;
                                                                    if (plantStartX + SeedBank.endlessSelected * cardWidth >= scrollX + viewWidth) {
                                                                        scrollingRight = true;
                                                                    }
                                                                }
                                                                break;
                                                            case -3:
                                                                if (SeedBank.endlessSelected > 0 && !scrollingLeft) {
                                                                    --SeedBank.endlessSelected;
                                                                    if (plantStartX + SeedBank.endlessSelected * cardWidth < scrollX) {
                                                                        scrollingLeft = true;
                                                                    }
                                                                }
                                                        }
                                                    } else {
                                                        switch(lastKey) {
                                                            case -22:
                                                                setStage((byte)3);
                                                                break;
                                                            case -21:
                                                                // pickCount is the removal slot. Other selections
                                                                // sow from the random picks.
                                                                if (SeedBank.endlessSelected == SeedBank.pickCount) {
                                                                    SeedBank.removePlantAt(Bounds.cursor % Bounds.columns * Bounds.cellWidth + Bounds.getOriginX() + (Bounds.cellWidth >> 1), Bounds.cursor / Bounds.columns * Bounds.cellHeight + Bounds.getOriginY() + Bounds.cellHeight);
                                                                } else {
                                                                    SeedBank.sowRandomSeed(Bounds.cursor % Bounds.columns * Bounds.cellWidth + Bounds.getOriginX() + (Bounds.cellWidth >> 1), Bounds.cursor / Bounds.columns * Bounds.cellHeight + Bounds.getOriginY() + Bounds.cellHeight, 0);
                                                                }
                                                                break;
                                                            case -4:
                                                                if (Bounds.cursor % Bounds.columns < Bounds.columns - 1 && !scrollingRight && Bounds.cursor % Bounds.columns != Bounds.columns - 1) {
                                                                    ++Bounds.cursor;
                                                                    if (gridStartX + Bounds.cursor % Bounds.columns * Bounds.cellWidth > viewWidth + scrollX) {
                                                                        scrollingRight = true;
                                                                    }
                                                                }
                                                                break;
                                                            case -3:
                                                                if (Bounds.cursor % Bounds.columns > 0 && !scrollingLeft && Bounds.cursor % Bounds.columns != 0) {
                                                                    --Bounds.cursor;
                                                                    if (gridStartX + Bounds.cursor % Bounds.columns * Bounds.cellWidth < scrollX) {
                                                                        scrollingLeft = true;
                                                                    }
                                                                }
                                                                break;
                                                            case -2:
                                                                if (Bounds.cursor + Bounds.columns < Bounds.columns * Bounds.rows) {
                                                                    Bounds.cursor += Bounds.columns;
                                                                }
                                                                break;
                                                            case -1:
                                                                if (Bounds.cursor - Bounds.columns >= 0) {
                                                                    Bounds.cursor -= Bounds.columns;
                                                                } else {
                                                                    // Up from row 0 returns to the bar at the card under
                                                                    // the column, clamped the same way as in
                                                                    // handleInput.
                                                                    placing = 0;
                                                                    int card = Bounds.cursor * Bounds.cellWidth / cardWidth;
                                                                    Bounds.cursor = card;
                                                                    SeedBank.endlessSelected = card;
                                                                    if (card > SeedBank.pickCount) {
                                                                        SeedBank.endlessSelected = SeedBank.pickCount - 1;
                                                                    }
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                // Volume stage: confirm restarts the track and returns to play.
                                // Left and right step the level within 0 to 18, applied as
                                // volumeLevel * 5.
                                case 2:
                                    //音量调节
                                    if (lastKey == -21) {
                                        Music.setPlaying((byte)MenuScreen.musicIndex, true);
                                        setStage((byte)1);
                                    } else if (lastKey == -3) {
                                        if (volumeLevel > 0) {
                                            --volumeLevel;
                                        }
                                        Music.setVolume((byte)MenuScreen.musicIndex, volumeLevel * 5);
                                    } else if (lastKey == -4) {
                                        if (volumeLevel < 18) {
                                            ++volumeLevel;
                                        }
                                        Music.setVolume((byte)MenuScreen.musicIndex, volumeLevel * 5);
                                    }
                                    break;
                                case 3:
                                    switch(lastKey) {
                                        case -21:
                                            // Pause menu: 0 resumes, 1 opens volume, 2 help, 3
                                            // releases level resources and goes to the mode menu.
                                            switch(MenuScreen.pauseIndex) {
                                                case 0:
                                                    setStage((byte)1);
                                                    break;
                                                case 1:
                                                    setStage((byte)2);
                                                    break;
                                                case 2:
                                                    setStage((byte)8);
                                                    break;
                                                case 3:
                                                    cleanupResources();
                                                    setScreenState(2);
                                                    setSubScreenState(6);
                                            }
                                            break;
                                        case -2:
                                            MenuScreen.pauseIndex = MenuScreen.pauseIndex != MenuScreen.pauseItems.length - 1 ? ++MenuScreen.pauseIndex : 0;
                                            break;
                                        case -1:
                                            MenuScreen.pauseIndex = MenuScreen.pauseIndex != 0 ? --MenuScreen.pauseIndex : MenuScreen.pauseItems.length - 1;
                                    }
                                    break;
                                case 4:
                                    // A key after the transition reaches phase 2 advances to the
                                    // next level.
                                    if (lastKey != 0 && transitionPhase == 2) {
                                        /* 下一步的行为 */
                                        nextAction = 0;
                                        if (gameMode == 0) {
                                            ++level;
                                            // Each classic win adds a seed slot up to maxCards and
                                            // one more available seed up to seedOrder.length.
                                            if (SeedBank.seedLimit < SeedBank.maxCards) {
                                                ++SeedBank.seedLimit;
                                            }

                                            if (SeedBank.totalSeeds < SeedBank.seedOrder.length) {
                                                ++SeedBank.totalSeeds;
                                            }

                                            // Reaching level 14, 15 or 16 pays 500, 1000 or 1500
                                            // coins. Reaching 17 pays 1500, sets gameWon and
                                            // starts again at level 0.
                                            if (level == 14) {
                                                Coins.total += 500;
                                            } else if (level == 15) {
                                                Coins.total += 1000;
                                            } else if (level == 16) {
                                                Coins.total += 1500;
                                            }

                                            if (level >= 17) {
                                                gameWon = true;
                                                Coins.total += 1500;
                                                level = 0;
                                            }
                                        } else if (gameMode == 1) {
                                            ++endlessLevel;
                                            if (endlessLevel >= 17) {
                                                endlessLevel = 0;
                                            }
                                        }

                                        // Saves both stores, resets the transition for the next
                                        // win and starts loading the next level.
                                        saveGame();
                                        saveAutoGame();
                                        lastKey = 0;
                                        transitionPhase = 0;
                                        transitionSize = 0;
                                        resources.startLoading();
                                    }
                                    break;
                                case 5:
                                    // After the final transition any key returns to the mode menu.
                                    if (lastKey != 0) {
                                        cleanupResources();
                                        setScreenState(2);
                                        setSubScreenState(6);
                                    }
                                    break;
                                case 6:
                                    if (lastKey != 0) {
                                        // On the fail screen, any key either requests purchase 12
                                        // or returns to the mode menu.
                                        if (!purchased) {
                                            purchaseManager.requestPurchase((byte)12);
                                        } else {
                                            nextAction = 0;
                                            cleanupResources();
                                            setScreenState(2);
                                            setSubScreenState(6);
                                            transitionPhase = 0;
                                        }
                                    }
                                    break;
                                case 7:
                                    if (lastKey != 0) {
                                        // A key leaves the suspended stage and returns to play
                                        // only when hideNotify set pendingScreen.
                                        if (pendingScreen == 1) {
                                            setStage((byte)1);
                                        }

                                        pendingScreen = 0;
                                    }
                                    break;
                                case 8:
                                    //帮助
                                    if (lastKey == -2) {
                                        ++MenuScreen.helpPage;
                                        if (MenuScreen.helpPage > MenuScreen.helpPageMax) {
                                            MenuScreen.helpPage = MenuScreen.helpPageMax;
                                        }
                                        lastKey = 0;
                                    } else if (lastKey == -1) {
                                        --MenuScreen.helpPage;
                                        if (MenuScreen.helpPage < 0) {
                                            MenuScreen.helpPage = 0;
                                        }
                                        lastKey = 0;
                                    } else if (lastKey == -22) {
                                        setStage((byte)1);
                                    }
                                    break;
                                case 10:
                                    if (lastKey == -2) {
                                        menuIndex = menuIndex < purchaseItems.length - 1 ? menuIndex + 1 : 0;
                                        lastKey = 0;
                                    } else if (lastKey == -1) {
                                        menuIndex = menuIndex > 0 ? menuIndex - 1 : purchaseItems.length - 1;
                                        lastKey = 0;
                                    } else if (lastKey == -22) {
                                        setStage((byte)1);
                                        lastKey = 0;
                                    } else if (lastKey == -21) {
                                        // Confirm requests purchase 13 + menuIndex unless that
                                        // flag is already set.
                                        if (menuIndex == 0 && !GameScreen2.isFlagSet(13)) {
                                            purchaseManager.requestPurchase((byte)13);
                                        } else if (menuIndex == 1 && !GameScreen2.isFlagSet(14)) {
                                            purchaseManager.requestPurchase((byte)14);
                                        } else if (menuIndex == 2 && !GameScreen2.isFlagSet(15)) {
                                            purchaseManager.requestPurchase((byte)15);
                                        }
                                        lastKey = 0;
                                    }
                            }
                            break;
                        case 4:
                            switch(lastKey) {
                                case -21:
                                    // Sound prompt: choice 0 starts track 0 at volume step 18.
                                    // Either choice then goes to the title, where any key opens
                                    // the main menu.
                                    if (MenuScreen.soundChoice == 0) {
                                        Music.setPlaying((byte)0, true);
                                        volumeLevel = 18;
                                        Music.enabled[0] = true;
                                    }

                                    setScreenState(5);
                                    break;
                                case -2:
                                    MenuScreen.soundChoice = MenuScreen.soundChoice != 1 ? ++MenuScreen.soundChoice : 0;
                                    break;
                                case -1:
                                    MenuScreen.soundChoice = MenuScreen.soundChoice != 0 ? --MenuScreen.soundChoice : 1;
                            }
                            break;
                        case 5:
                            if (lastKey != 0) {
                                setScreenState(2);
                                setSubScreenState(0);
                            }
                    }


                    step = 1;
                    // RandomUtil.counter advances once per frame.
                    ++RandomUtil.counter;
                    switch(screenState) {
                        case 0:
                            // Splash screens 0 and 1 advance once 1000 and 2000 ms have passed
                            // since startTime.
                            if (System.currentTimeMillis() - startTime > 1000L) {
                                setScreenState(1);
                            }
                            break;
                        case 1:
                            if (System.currentTimeMillis() - startTime > 2000L) {
                                setScreenState(4);
                            }
                            break;
                        case 3:
                            // Acts on the outcome set through nextAction before this frame's
                            // update.
                            if (nextAction == 1) {
                                setStage((byte)1);
                            } else if (nextAction == 4) {
                                /* 下一步的行为 */
                                nextAction = 0;
                                if (gameMode == 0) {
                                    if (level >= 17){
                                        setStage((byte)5);
                                    } else {
                                        setStage((byte)4);
                                    }
                                } else if (gameMode == 1) {
                                    if (endlessLevel >= 17) {
                                        setStage((byte)5);
                                    } else {
                                        setStage((byte)4);
                                    }
                                }
                            } else if (nextAction == 5) {
                                setStage((byte)5);
                            } else if (nextAction == 6) {
                                setStage((byte)6);
                            }

                            switch(stage) {
                                case 1:
                                    /*出错时的步骤*/
                                    int updateStep = 0;

                                    try {
                                        switch(gameMode) {
                                            case 0:
                                                switch(gameState) {
                                                    case 4:
                                                        updateStep = 60;
                                                        // On classic level 0 the field does not advance
                                                        // until the tutorial is done.
                                                        if (gameMode != 0 || level != 0 || tutorialDone) {
                                                            gameField.update(level);
                                                        }

                                                        updateStep = 61;
                                                        // The wave flag clears 5 Clock units after waveTime
                                                        // so checkWave can find the next wave. Endless mode
                                                        // clears it by a random draw instead.
                                                        if (!GameField.waveStarted) {
                                                            GameField.checkWave();
                                                        } else if (Clock.now() - GameField.waveTime >= 5L) {
                                                            GameField.waveStarted = false;
                                                        }

                                                        updateStep = 62;
                                                        seedBank.update();
                                                        updateStep = 63;
                                                        updateEffects();
                                                        updateStep = 64;
                                                        if (gameMode == 0) {
                                                            /*多久刷太阳*/
                                                            if (Clock.now() - lastSunTime >= 15L) {
                                                                // Every 15 Clock units a sun effect (type 10)
                                                                // appears at scrollX + 100 on the top edge, inside
                                                                // the current view.
                                                                lastSunTime = Clock.now();
                                                                addEffect((byte)10, scrollX + 100, 0);
                                                            }
                                                        } else if (gameMode == 1 && Clock.now() - lastSunTime >= 15L) {
                                                            lastSunTime = Clock.now();
                                                            addEffect((byte)10, scrollX + 100, 0);
                                                        }

                                                        updateBullets();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch(gameState) {
                                                    case 4:
                                                        updateStep = 70;
                                                        gameField.update(endlessLevel);
                                                        updateStep = 1;
                                                        if (!GameField.waveStarted) {
                                                            GameField.checkWave();
                                                            updateStep = 2;
                                                        } else if (RandomUtil.nextInt(100) > 70) {
                                                            GameField.waveStarted = false;
                                                            updateStep = 3;
                                                        }

                                                        updateStep = 4;
                                                        seedBank.update();
                                                        updateStep = 5;
                                                        updateEffects();
                                                        updateStep = 6;
                                                        updateBullets();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    } catch (Exception e) {
                                        System.out.println(new StringBuffer().append("gameUpdate ").append(e).append(" game_mode ").append(gameMode).append(" GameingState ").append(gameState).append(" bug ").append(updateStep).toString());
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    step = 2;
                    // Consumes the key so each press acts in one frame only.
                    this.keyReleased(lastKey);
                    step = 3;
                    this.repaint();
                    step = 4;
                    this.serviceRepaints();
                    step = 5;
                    Thread.yield();
                    step = 6;
                    long cost;
                    // Pads each frame to 70 ms: a frame that took 25 ms sleeps 45 ms, and a slow
                    // frame sleeps 1 ms.
                    if ((cost = System.currentTimeMillis() - frameStart) < 70L) {
                        Thread.sleep(70L - cost);
                    } else {
                        Thread.sleep(1L);
                    }

                    step = 7;
                }
                // Reached only when running turns false. The MIDlet is destroyed and its instance
                // reference cleared.
                MyMIDlet.instance.destroyApp(true);
                MyMIDlet.instance.notifyDestroyed();
                MyMIDlet.instance = null;
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("run error:").append(e).append(" bug ").append(step).toString());
            }
        }
    }

    /**
     * Draws the mini-map frame at the bottom left, then lets the field and the plants draw into
     * its inner area, 6 pixels smaller each way.
     */
    private static void drawMiniMap(Graphics graphics) {
        int top = 320 - LoadingScreen.smallImages[0].getHeight();
        graphics.drawImage(LoadingScreen.smallImages[0], 0, top, 20);
        int width = LoadingScreen.smallImages[0].getWidth() - 6;
        int height = LoadingScreen.smallImages[0].getHeight() - 6;
        GameField.paintMiniMap(graphics, 0, top, width, height);
        SeedBank.drawMiniMap(graphics, 0, top, width, height);
    }
    //加载关卡资源
    public static void loadLevel() {
        // Loads one level's data, with i recording the step reached for the failure message. The
        // story always comes from storyTexts[level]; the map is chosen by level or endlessLevel
        // according to the mode; the field layout is loaded only in classic mode.
        int i = 0;

        try {

            // Splits at '@' and wraps lines to 150 pixels in the menu font. The paging in
            // setGameState(0) counts these lines.
            introLines = GameScreen2.split(LoadingScreen.storyTexts[level], MenuScreen.font, 150, '@');

            i = 1;
            //读取地图文件
            if (gameMode == 0) {
                lawn.load(level);
            } else if (gameMode == 1) {
                lawn.load(endlessLevel);
            }
            i = 2;
            LoadingScreen.loadNpcImages();
            i = 3;
            LoadingScreen.loadFruitData();
            i = 4;
            LoadingScreen.loadZombieData();
            i = 5;
            LoadingScreen.loadEffectData();
            i = 6;
            LoadingScreen.loadGameImages();
            i = 7;
            if (gameMode == 0) {
                gameField.load(level);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("addRes ").append(e).append(" bug ").append(i).append(" ven_level ").append(level).toString());
        }
    }

    /**
     * Moves from a finished load into the right screen. From the mode menu with stage 1 set, it
     * enters the in-game screen with the story (classic) or straight into play (endless). From
     * stage 4 after a win, it re-enters stage 1 with the next level's story or play.
     */
    public static void restoreState() {
        int i = 0;
        try {
            if (subScreenState == 6 && stage == 1) {
                switch (MenuScreen.modeIndex) {
                    case 0:
                        setScreenState(3);
                        i = 1;
                        setStage((byte) 1);
                        i = 2;
                        gameMode = 0;
                        i = 3;
                        setGameState((byte) 0);
                        break;
                    case 1:
                        setScreenState(3);
                        setStage((byte) 1);
                        setGameState((byte) 4);
                        gameMode = 1;
                        return;
                    default:
                        return;
                }
            } else if (screenState == 3 && stage == 4) {
                if (gameMode == 0) {
                    setStage((byte) 1);
                    gameMode = 0;
                    nextAction = 0;
                    introState = 0;
                    i = 4;
                    setGameState((byte) 0);
                } else if (gameMode == 1) {
                    setStage((byte) 1);
                    gameMode = 1;
                    nextAction = 0;
                    setGameState((byte) 4);
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("setComeBack ").append(e).append(" bug ").append(i).toString());
        }
    }

    /**
     * Writes classic progress as one record in store plantsVen: level as a byte; coins, seedLimit,
     * maxCards and totalSeeds as ints; the 6 item flags; then extraVisible, unlocked, tutorialDone
     * and gameWon. That is 27 bytes. Failures are ignored.
     */
    private static void saveGame() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataOut;
            (dataOut = new DataOutputStream(byteStream)).writeByte(level);
            dataOut.writeInt(Coins.total);
            dataOut.writeInt(SeedBank.seedLimit);
            dataOut.writeInt(SeedBank.maxCards);
            dataOut.writeInt(SeedBank.totalSeeds);
            int i = 0;

            while (i < itemBought.length) {
                dataOut.writeBoolean(itemBought[i]);
                ++i;
            }

            dataOut.writeBoolean(extraVisible);
            dataOut.writeBoolean(unlocked);
            dataOut.writeBoolean(tutorialDone);
            dataOut.writeBoolean(gameWon);
            byte[] dataBytes = byteStream.toByteArray();
            byteStream.close();
            dataOut.close();
            RecordStore recordStore;
            // The first save adds record 1, and later saves overwrite it.
            if ((recordStore = RecordStore.openRecordStore("plantsVen", true)).getNumRecords() == 0) {
                recordStore.addRecord(dataBytes, 0, dataBytes.length);
            } else {
                recordStore.setRecord(1, dataBytes, 0, dataBytes.length);
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
        }

    }

    /**
     * Reads the plantsVen record in exactly the order saveGame writes it, so the two must change
     * together. A missing store throws on open and leaves every field as it was. A short record
     * stops at the failing read, with the earlier fields already set.
     */
    private static void loadGame() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("plantsVen", false);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dataIn;
            level = (dataIn = new DataInputStream(byteStream)).readByte();
            Coins.total = dataIn.readInt();
            SeedBank.seedLimit = dataIn.readInt();
            SeedBank.maxCards = dataIn.readInt();
            SeedBank.totalSeeds = dataIn.readInt();
            int i = 0;

            while (i < itemBought.length) {
                itemBought[i] = dataIn.readBoolean();
                ++i;
            }

            extraVisible = dataIn.readBoolean();
            unlocked = dataIn.readBoolean();
            tutorialDone = dataIn.readBoolean();
            gameWon = dataIn.readBoolean();
            byteStream.close();
            dataIn.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }

    }

    /**
     * Endless state goes in store plantsAuto as record 1: endlessLevel as an int, then unlocked, 5
     * bytes in all.
     */
    private static void saveAutoGame() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataOut;
            (dataOut = new DataOutputStream(byteStream)).writeInt(endlessLevel);
            dataOut.writeBoolean(unlocked);
            byte[] dataBytes = byteStream.toByteArray();
            byteStream.close();
            dataOut.close();
            RecordStore recordStore;
            if ((recordStore = RecordStore.openRecordStore("plantsAuto", true)).getNumRecords() == 0) {
                recordStore.addRecord(dataBytes, 0, dataBytes.length);
            } else {
                recordStore.setRecord(1, dataBytes, 0, dataBytes.length);
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
        }

    }

    /**
     * Reads back only endlessLevel. A missing store throws on open and leaves it unchanged.
     */
    private static void loadAutoGame() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("plantsAuto", false);
            if (recordStore.getNumRecords() > 0) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dataIn;
                endlessLevel = (dataIn = new DataInputStream(byteStream)).readInt();
                dataIn.close();
                byteStream.close();
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
        }

    }

    /**
     * Closes the plantsAuto store before deleting it, since deleteRecordStore fails on a store
     * that is still open. A missing store is only logged.
     */
    private static void deleteAutoGame() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("plantsAuto", false);
            System.out.println(new StringBuffer().append("delAutoStore ").append(recordStore.getNumRecords()).toString());
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore("plantsAuto");
        } catch (RecordStoreException e) {
            System.out.println(new StringBuffer().append("delAutoStore ").append(e).toString());
        }

    }

    //--------------------------------------------------//
    //      RC4 + SHA-1 解密启动画面数据
    //--------------------------------------------------//

    // rc4初始化
    private void initRc4(byte[] key) {
        // RC4 key schedule: the identity permutation, then 256 swaps with j = (j + S[i] + key[i
        // mod key length]) & 255. The bytes are signed, but masking with 255 gives the same index
        // as unsigned arithmetic.
        int v4;
        for(v4 = 0; v4 < 256; ++v4) {
            sbox[v4] = (byte)v4;
        }

        int i = 0;

        for(v4 = 0; v4 < 256; ++v4) {
            // + binds tighter than &, so the whole sum is masked.
            i = i + sbox[v4] + key[v4 % key.length] & 255;
            byte temp = sbox[v4];
            sbox[v4] = sbox[i];
            sbox[i] = temp;
        }

        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Folds the string's bytes in the default encoding from last to first: start at 147, then h =
     * h * 147 ^ byte, with int overflow wrapping. For "A" (byte 65): 147 * 147 = 21609, and 21609
     * ^ 65 = 21544.
     */
    private static final int hashString(String s) {
        byte[] b = s.getBytes();
        int i = 147;
        //计算字符串哈希值
        try {
            int n = b.length;
            while (n > 0) {
                --n;
                i = i * 147 ^ b[n];
            }
            return i;
        } catch (Exception ex) {
            return i;
        }
    }

    /**
     * Real milliseconds only once startup has finished, 0 before that.
     */
    public static long getTime() {
        return initState >= 1 ? System.currentTimeMillis() : 0L;
    }

    /**
     * Loads a jar resource only after startup and returns null before that. Without a class, it
     * makes the name absolute ("a.png" becomes "/a.png") and loads through String's class.
     */
    public static InputStream openResource(Class cls, String name) {
        if (initState >= 1) {
            if (cls != null) {
                return cls.getResourceAsStream(name);
            } else {
                if (!name.startsWith("/")) {
                    name = new StringBuffer().append("/").append(name).toString();
                }
                return "".getClass().getResourceAsStream(name);
            }
        }
        return null;
    }

    // XOR字符解码 → 逐字符解密字符串
    private String decodeString(String obfuscated) {
        // Each character becomes (c - 1) XOR k, where k counts 0, 1, 2 along the string. For the
        // input "bc": ('b' - 1) ^ 0 = 'a' and ('c' - 1) ^ 1 = 'b' ^ 1 = 'c', giving "ac".
        char[] chars = new char[obfuscated.length()];
        obfuscated.getChars(0, obfuscated.length(), chars, 0);
        char key = 0;
        for (int i = 0; i < chars.length; i = i + 1) {
            // 字符解码
            chars[i] = (char) ((chars[i] - 1)^key++);
        }
        return new String(chars);
    }

    // RC4加密解密
    private void rc4Crypt(byte[] in, int inOff, byte[] out, int outOff, int len) {
        // RC4 keystream: advance i, add S[i] to j, swap them, and XOR the input byte with S[(S[i]
        // + S[j]) & 255]. The indices are saved back so successive calls continue one stream. The
        // same call encrypts and decrypts, and out may be the same array as in.
        int a = rc4I, b = rc4J;
        for (int i = 0; i < len; ++i) {
            a = (a + 1) & 0xFF;
            b = (b + sbox[a]) & 0xFF;
            byte t = sbox[a]; sbox[a] = sbox[b]; sbox[b] = t;
            out[outOff + i] = (byte)(in[inOff + i] ^ sbox[(sbox[a] + sbox[b]) & 0xFF]);
        }
        rc4I = a; rc4J = b;
    }

    // 初始化Sha
    private final void initSha() {
        // Loads the standard SHA-1 starting values and fresh buffers. It is needed before every
        // hash, because finishHash discards lbuf and w.
        MDa = 1732584193;
        MDb = -271733879;
        MDc = -1732584194;
        MDd = 271733878;
        MDe = 0;
        shal = 0L;
        hbl = 0;
        MDe = -1009589776;
        lbuf = new byte[64];
        w = new int[80];
    }

    /**
     * Writes v big-endian into four bytes starting at p.
     */
    private static void writeInt2(byte[] d, int p, int v) {
        d[p] = (byte) (v >>> 24);
        d[p + 1] = (byte) (v >>> 16);
        d[p + 2] = (byte) (v >>> 8);
        d[p + 3] = (byte) v;
    }

    // Sha处理区块 → 填充W数组 → 80轮迭代
    private void processBlock(byte[] blk, int off) {
        // Compresses one 64-byte block: 16 big-endian words, expanded to 80 by rotating w[t-3] ^
        // w[t-8] ^ w[t-14] ^ w[t-16] left by one, then four groups of 20 rounds, each with its own
        // function and constant. The two negative constants are the third and fourth SHA-1
        // constants written as signed ints.
        int[] w = this.w;
        for (int i = 0; i < 16; ++i, off += 4)
            w[i] = (blk[off] << 24) | ((blk[off+1] & 0xFF) << 16)
                    | ((blk[off+2] & 0xFF) << 8) | (blk[off+3] & 0xFF);
        for (int t = 16; t < 80; t++) {
            int x = w[t-3] ^ w[t-8] ^ w[t-14] ^ w[t-16];
            w[t] = (x << 1) | (x >>> 31);
        }
        int a = MDa, b = MDb, c = MDc, d = MDd, e = MDe;
        int t, temp;
        for (t = 0; t < 20; t++) {
            temp = ((a << 5) | (a >>> 27)) + ((b & c) | (~b & d)) + e + w[t] + 0x5a827999;
            e = d; d = c; c = (b << 30) | (b >>> 2); b = a; a = temp;
        }
        for (; t < 40; t++) {
            temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[t] + 0x6ed9eba1;
            e = d; d = c; c = (b << 30) | (b >>> 2); b = a; a = temp;
        }
        for (; t < 60; t++) {
            temp = ((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d)) + e + w[t] - 0x70e44324;
            e = d; d = c; c = (b << 30) | (b >>> 2); b = a; a = temp;
        }
        for (; t < 80; t++) {
            temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[t] - 0x359d3e2a;
            e = d; d = c; c = (b << 30) | (b >>> 2); b = a; a = temp;
        }
        MDa += a; MDb += b; MDc += c; MDd += d; MDe += e;
        // shal counts 512 bits for each whole block.
        shal += 512;
    }
    // 补位并输出摘要
    private final void finishHash(byte[] out, int off) {
        // Pads and outputs the digest: a 0x80 byte after the pending bytes, then zeros up to byte
        // 56, using an extra block if the 0x80 byte lands past 56, then the total bit length
        // big-endian in bytes 56 to 63, then the five words. For 23 pending bytes and no whole
        // blocks: bits = 184, 0x80 goes at index 23, and one block is processed.
        if (lbuf != null) {
            int li = hbl;
            long bits = shal + (li << 3);
            int p = li;
            lbuf[p++] = (byte)0x80;
            if (p > 56) {
                while (p < 64) lbuf[p++] = (byte)0;
                processBlock(lbuf, 0); p = 0;
            }
            while (p < 56) lbuf[p++] = (byte)0;
            writeInt2(lbuf, 56, (int)(bits >> 32));
            writeInt2(lbuf, 60, (int) bits);
            processBlock(lbuf, 0);
            // The buffers are dropped, so a second call only writes out the same chaining values
            // again.
            lbuf = null; w = null;
        }
        writeInt2(out, off, MDa); writeInt2(out, off+4, MDb);
        writeInt2(out, off+8, MDc); writeInt2(out, off+12, MDd);
        writeInt2(out, off+16, MDe);
    }
    // Sha消息摘要
    private final byte[] digest() {
        byte[] d = new byte[20];
        finishHash(d, 0);
        return d;
    }
    /**
     * Feeds input in 64-byte blocks. It first completes a pending partial block, then processes
     * whole blocks straight from data, and keeps the remainder in lbuf. If the input does not
     * complete a pending block, the bytes are just appended.
     */
    private final void updateHash(byte[] data, int off, int len) {
        if (hbl > 0) {
            int un = 64 - hbl;
            if (len >= un) {
                System.arraycopy(data, off, lbuf, hbl, un);
                processBlock(lbuf, 0); hbl = 0;
                off += un; len -= un;
            }
        }
        while (len >= 64) {
            processBlock(data, off); off += 64; len -= 64;
        }
        System.arraycopy(data, off, lbuf, hbl, len);
        hbl += len;
    }

    /**
     * Null before startup or when no screen is current; otherwise the display's current screen.
     */
    public static Displayable getCurrentDisplayable() {
        return Display.getDisplay(midlet).getCurrent() == null ? null :
                (initState < 1 ? null : Display.getDisplay(midlet).getCurrent());
    }

    private void markStarted() { initState++; }

    /**
     * Reads four bytes at p as a big-endian int.
     */
    private static int readInt2(byte[] d, int p) {
        return ((d[p] & 0xFF) << 24) | ((d[p + 1] & 0xFF) << 16) | ((d[p + 2] & 0xFF) << 8) | (d[p + 3] & 0xFF);
    }

    // 校验头部，用SHA-1派生RC4密钥解密，再校验末尾20字节摘要
    private byte[] decryptData(byte[] key, byte[] data) {
        // Layout: a version byte, 7 more header bytes, then an RC4 body. The RC4 key is the SHA-1
        // of header bytes 1 to 7 followed by key. The body ends with a 20-byte SHA-1 of the 8-byte
        // header plus the rest of the body, which must match. The body begins with the output
        // length and a marker that must be -1, then the payload. Any mismatch throws
        // IllegalArgumentException.
        int len = data.length;
        // 36 bytes is the smallest accepted size: 8 header, 8 for length and marker, 20 for the
        // digest.
        if (len < 8 + 28 || data[0] != formatVersion) throw new IllegalArgumentException();
        initSha();
        updateHash(data, 1, 7);
        updateHash(key, 0, key.length);
        initRc4(digest());
        byte[] plain = new byte[len - 8];
        rc4Crypt(data, 8, plain, 0, len - 8);
        initSha();
        updateHash(data, 0, 8);
        updateHash(plain, 0, len - 8 - 20);
        byte[] mac = digest();
        for (int i = 0; i < mac.length; ++i)
            if (mac[i] != plain[(len - 8 - 20) + i])
                throw new IllegalArgumentException();
        int v = readInt2(plain, 0);
        int sec = readInt2(plain, 4);
        byte[] out = new byte[v];
        if (sec == -1) {
            // For the 3213-byte buffer, the body is 3205 bytes, the digest occupies body bytes
            // 3185 to 3204, and the payload is body bytes 8 to 3184, 3177 bytes copied into an
            // array of the declared length.
            System.arraycopy(plain, 8, out, 0, len - 8 - 28);
        } else throw new IllegalArgumentException();
        return out;
    }

    /**
     * Builds a 16-byte key from the first 8 bytes of each of two decoded strings, then decrypts
     * packedData. Any failure returns null.
     */
    private byte[] loadKeyedData() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("fe232454").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("982324@5").getBytes(), 0, key, 8, 8);
            return decryptData(key, packedData);
        } catch (Exception e) { return null; }
    }

    // 加载启屏 → 从 packedData 提取 splashImage 图片
    private void loadSplash() {
        // Replaces packedData with its decrypted form, stores the first 80 bytes as 20 big-endian
        // ints written as decimal strings in decodedStrings, and decodes the rest as the splash
        // image. Any failure, including a null from loadKeyedData, clears packedData and ends the
        // MIDlet.
        try {
            packedData = loadKeyedData();
            int pos = 0;
            for (int i = 0; i < decodedStrings.length; ++i) {
                decodedStrings[i] = new StringBuffer().append("")
                        .append((packedData[pos] & 0xFF) << 24 | (packedData[pos+1] & 0xFF) << 16
                                | (packedData[pos+2] & 0xFF) << 8 | (packedData[pos+3] & 0xFF))
                        .toString();
                pos += 4;
            }
            // The image bytes start right after the 20 four-byte entries.
            splashImage = Image.createImage(packedData, 80, packedData.length - 80);
            packedData = null;
            if (splashImage == null) midlet.notifyDestroyed();
        } catch (Exception ex) { packedData = null; midlet.notifyDestroyed(); }
    }

    /**
     * Draws the text in black one pixel up, left, right and down, then in white on top, which
     * gives a one-pixel outline.
     */
    private final static void drawOutlinedText(Graphics ui, String s, int x, int y) {
        ui.setColor(0);
        ui.drawString(s, x, y - 1, 20);
        ui.drawString(s, x - 1, y, 20);
        ui.drawString(s, x + 1, y, 20);
        ui.drawString(s, x, y + 1, 20);
        ui.setColor(0xFFFFFF);
        ui.drawString(s, x, y, 20);
    }

    /**
     * Called once the splash loop ends. midlet must be a MyMIDlet for these casts to succeed.
     */
    public void notifyMidlet() throws Exception {
        ((MyMIDlet)midlet).initialize();
        ((MyMIDlet)midlet).resumeCanvas();
    }

    /**
     * Empty per-frame hook of the splash loop.
     */
    private void tick() {}

    /**
     * Splash-side canvas: 64 ms frames over a 2048 ms budget, the decrypted splash image, and this
     * canvas made current. startThread then runs the splash loop.
     */
    public GameScreen(MIDlet midlet) {
        frameDelay = 64; runLimit = 2048L; elapsedTime = 0L;
        GameScreen.midlet = midlet; loadSplash(); setFullScreenMode(true);
        Display.getDisplay(GameScreen.midlet).setCurrent(this);
    }

    /**
     * Starts a new thread on run. While initState is still 0, that thread takes the splash branch.
     */
    public void startThread() { new Thread(this).start(); }

    /**
     * Each check compares a stored constant with hashString of one decoded entry minus
     * elapsedTime. After the splash loop finishes, elapsedTime equals 2048, since 64 divides it
     * exactly.
     */
    public static boolean checkSealA() { return seal9 != hashString(decodedStrings[9]) - elapsedTime; }
    public static boolean checkSealB() { return seal9 != hashString(decodedStrings[9]) - elapsedTime; }
    public static boolean checkSealC() { return seal16 != hashString(decodedStrings[16]) - elapsedTime; }

}

/*
 * Runs the MIDlet lifecycle: the first startApp builds a GameScreen and starts its thread, and
 * later starts redisplay the stored gameScreen.
 */
package valvovio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {
    GameScreen gameScreen;
    static MyMIDlet instance;
    public static int startCount = 0;

    public void startApp() {
        // startCount is static, so only the first start builds a screen.
        if (startCount == 0) {
            new GameScreen(this).startThread();
            startCount++;
        } else {
            showCanvas();
        }

    }

    public void pauseApp() {
        // gameScreen must already be set by initCanvas, or this call throws NullPointerException.
        gameScreen.hideNotify();
    }

    public void destroyApp(boolean unconditional) {

    }

    public void initCanvas() {
        gameScreen = new GameScreen();
        instance = this;
    }

    public void showCanvas() {
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public void initialize() {
        initCanvas();
    }

    public void resumeCanvas() {
        showCanvas();
    }

}

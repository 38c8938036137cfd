/*
 * Checks the main menu through key presses on a fresh phone: the sound prompt at start, cursor
 * movement, each item's screen and the return with -22, the music chooser, help paging and
 * wrapping, and quitting. Play.toMainMenu leaves every song off, so the later tests run silent.
 */
package valvovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's jobs: sound prompt, cursor, music, about, help, quit. */
public class MenuTest extends PhoneTest {
    private int sub() {
        return phone.getInt("GameScreen", "subScreenState");
    }

    @Test
    public void soundPromptYesStartsTheFirstSong() {
        phone = Phone.start();
        // Down, up, up leaves choice 1, so the cursor wraps over the two choices.
        phone.press(-2, -1, -1);
        assertEquals(1, phone.getInt("MenuScreen", "soundChoice"));
        // One more down and a confirm turn on only song 0 and open screen state 5.
        phone.press(-2, -21);
        assertEquals(5, phone.getInt("GameScreen", "screenState"));
        assertArrayEquals(new boolean[] {true, false, false}, (boolean[]) phone.get("Music", "enabled"));
    }

    @Test
    public void soundPromptNoStaysSilent() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        assertArrayEquals(new boolean[] {false, false, false}, (boolean[]) phone.get("Music", "enabled"));
    }

    @Test
    public void cursorMovesByOneAndTwoAndWraps() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        // -3 and -4 move by one and wrap: from 0 to 4 and back to 0.
        phone.press(-3);
        assertEquals(4, phone.getInt("MenuScreen", "mainIndex"));
        phone.press(-4);
        assertEquals(0, phone.getInt("MenuScreen", "mainIndex"));
        // -1 and -2 move by two and stop at the ends: 0 to 2 to 4, stays at 4, then back to 2.
        phone.press(-2, -2);
        assertEquals(4, phone.getInt("MenuScreen", "mainIndex"));
        phone.press(-2);
        assertEquals(4, phone.getInt("MenuScreen", "mainIndex"));
        phone.press(-1);
        assertEquals(2, phone.getInt("MenuScreen", "mainIndex"));
    }

    @Test
    public void eachItemOpensItsScreenAndRightSoftReturns() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        int[] screens = {2, 1, 3, 4};
        // Item n takes n presses of -4, since returning resets mainIndex to 0. Items 1 to 4 open
        // sub-screens 2, 1, 3 and 4.
        for (int item = 1; item <= 4; item++) {
            for (int i = 0; i < item; i++) {
                phone.press(-4);
            }
            phone.press(-21);
            assertEquals(screens[item - 1], sub());
            phone.press(-22);
            assertEquals(0, sub());
            assertEquals(0, phone.getInt("MenuScreen", "mainIndex"));
        }
    }

    @Test
    public void musicMenuPlaysExactlyTheChosenSong() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        phone.press(-4, -21);
        // Moving the cursor plays the song under it at once and turns the others off.
        phone.press(-2);
        assertEquals(1, phone.getInt("MenuScreen", "musicIndex"));
        assertArrayEquals(new boolean[] {false, true, false}, (boolean[]) phone.get("Music", "enabled"));
        // Two presses of -1 from 1 pass 0 and wrap to 2.
        phone.press(-1, -1);
        assertEquals(2, phone.getInt("MenuScreen", "musicIndex"));
        assertArrayEquals(new boolean[] {false, false, true}, (boolean[]) phone.get("Music", "enabled"));
        assertEquals(18, phone.getInt("GameScreen", "volumeLevel"));
    }

    @Test
    public void helpPagesStopAtBothEnds() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        phone.press(-4, -4, -4, -21);
        assertEquals(3, sub());
        int last = phone.getInt("MenuScreen", "helpPageMax");
        assertTrue(last > 0);
        // -1 on page 0 stays at 0, and last + 1 presses of -2 stop at the last page.
        phone.press(-1);
        assertEquals(0, phone.getInt("MenuScreen", "helpPage"));
        for (int i = 0; i <= last; i++) {
            phone.press(-2);
        }
        assertEquals(last, phone.getInt("MenuScreen", "helpPage"));
    }

    @Test
    public void helpTextIsWrappedToTheColumnAtEachSeparator() {
        phone = Phone.start();
        // split breaks the text at each '@' as well as at the 120-pixel width.
        String[] lines = (String[]) phone.call("GameScreen2", "split", "ab@cd", phone.get("MenuScreen", "font"), Integer.valueOf(120), Character.valueOf('@'));
        assertArrayEquals(new String[] {"ab", "cd"}, lines);
        String text = (String) phone.get("MenuScreen", "helpText");
        Font font = (Font) phone.get("MenuScreen", "font");
        lines = (String[]) phone.call("GameScreen2", "split", text, font, Integer.valueOf(120), Character.valueOf('@'));
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 120);
            joined.append(lines[i]);
        }
        // Only the separators are dropped from the text.
        assertEquals(text.replace("@", ""), joined.toString());
    }

    @Test
    public void quitAsksThenEndsTheGame() {
        phone = Phone.start();
        Play.toMainMenu(phone);
        // -3 wraps to item 4, whose sub-screen 4 asks to confirm.
        phone.press(-3, -21);
        assertEquals(4, sub());
        phone.press(-21);
        Phone.sleep(500);
        assertFalse(phone.getBool("GameScreen", "running"));
        // After confirming, the loop stops and the emulator's current MIDlet is no longer this
        // one.
        assertNotSame(phone.midlet(), MIDletBridge.getCurrentMIDlet());
    }
}

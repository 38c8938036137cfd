/*
 * Holds up to three looping MIDI players in static slots indexed 0 to 2. load must fill a slot
 * before setPlaying or setVolume can act, and either call returns at once on an empty slot. Every
 * failure is caught and printed instead of thrown, so a missing file or sound device leaves its
 * slot null and the game runs silent.
 */
package valvovio;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Music — 三首 MIDI 背景音乐；没有声音设备时静音，游戏照常进行
public final class Music {
    /**
     * No method here reads this field; the tests inspect it to see which songs are switched on.
     */
    public static boolean[] enabled = new boolean[3];
    private static Player[] players = new Player[3];
    private static Music instance = null;

    private Music() {
    }

    public static Music getInstance() {
        if (instance == null) {
            instance = new Music();
        }
        return instance;
    }

    public void load(byte index, String path) {
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(path);
            players[index] = Manager.createPlayer(in, "audio/midi");
            players[index].realize();
            // A loop count of -1 makes the player repeat without end once it is started.
            players[index].setLoopCount(-1);
        } catch (Throwable e) {
            // Closes the half-built player and the stream. The empty inner catch swallows cleanup
            // failures, such as closing a null stream, so the slot still ends up null.
            try {
                if (players[index] != null) {
                    players[index].close();
                }
                in.close();
            } catch (Throwable ex) {
            }
            players[index] = null;
            System.out.println(new StringBuffer().append("Music load ").append(path).append(" ").append(e).toString());
        }
    }

    public static void setPlaying(byte index, boolean on) {
        if (players[index] == null) {
            return;
        }
        try {
            if (on) {
                // A failed start or stop is only printed, and the player stays in its slot.
                players[index].start();
            } else {
                players[index].stop();
            }
        } catch (Throwable e) {
            System.out.println(new StringBuffer().append("Music play ").append(index).append(" ").append(e).toString());
        }
    }

    public static void setVolume(byte index, int level) {
        if (players[index] == null) {
            return;
        }
        try {
            VolumeControl volume = (VolumeControl) players[index].getControl("VolumeControl");
            if (volume != null) {
                // VolumeControl levels run from 0 to 100. A player without the control keeps its
                // volume.
                volume.setLevel(level);
            }
        } catch (Throwable e) {
            System.out.println(new StringBuffer().append("Music volume ").append(index).append(" ").append(e).toString());
        }
    }
}

/*
 * Presents a purchase offer for one of seven modes, numbered 10 to 16, and tracks the payment
 * outcome. requestPurchase picks the offer text, wraps it into lines with split, shows the canvas
 * and starts a thread that repaints about every 70 ms. keyPressed moves screenState from the offer
 * view (0) to the status view (1) and starts a PayWaitThread. tryPurchase stores the PayManager
 * result in payResult and, when the result is 0, sets and persists that mode's flag in the "Flag"
 * record store. Confirming a success applies the mode's effect in other classes, then control
 * returns to the game screen.
 */
package valvovio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameScreen2 extends Canvas implements Runnable {
	/**
	 * Mode of the current offer, 10 to 16. It is static, so every instance shares it, and getMode
	 * reads it back.
	 */
	private static byte mode = 0;
	private static PayManager _payManager = new PayManager();
	/**
	 * Holds one purchased flag per mode at index mode minus 10, so mode 10 uses slot 0 and mode 16
	 * uses slot 6.
	 */
	private static boolean ape[] = new boolean[7];
	/**
	 * Holds 0 for the offer text and 1 for payment progress or outcome; keyPressed and paint both
	 * branch on it.
	 */
	private static byte screenState = 0;
	/**
	 * Holds -1 while a payment is pending, 0 on success, and 1 or 2 for the two outcomes that
	 * paint offers to retry.
	 */
	private byte payResult = -1;
	private String messageLines[];
	private int time;
	/**
	 * Holds one offer text per mode, picked as messages[mode - 10]; each '@' forces a line break
	 * in split.
	 */
	private static String[] messages = {
			"\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u516c\u53f8\u63d0\u4f9b\u7684\u5168\u80fd\u52a9\u7406\u4e1a\u52a1\uff0c\u6fc0\u6d3b\u6e38\u620f\u6b63\u7248\uff0c\u5e76\u4eab\u53d7\u5b8c\u6574\u7684\u6545\u4e8b\u5267\u60c5\uff0c\u83b7\u5f97\u66f4\u591a\u690d\u7269\uff0c\u53ea\u97004\u5143\uff0c\u53d1\u90012\u6761\u77ed\u4fe1(2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39)\u3002\u7ee7\u7eed\u70b9\u64ad\u83b7\u53d6\u6e38\u620f\u77ed\u4fe1\u653b\u7565\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002@\u5ba2\u670d@4001234567\u3002",
			"\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u516c\u53f8\u63d0\u4f9b\u7684\u5168\u80fd\u52a9\u7406\u4e1a\u52a1\uff0c\u8fdb\u5165\u81ea\u52a8\u6a21\u5f0f\uff0c\u6311\u6218\u66f4\u591a\u7cbe\u5f69\uff0c\u53ea\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39)\u3002\u7ee7\u7eed\u70b9\u64ad\u83b7\u53d6\u6e38\u620f\u77ed\u4fe1\u653b\u7565\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002@\u5ba2\u670d@4001234567\u3002",
			"\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u516c\u53f8\u63d0\u4f9b\u7684\u5168\u80fd\u52a9\u7406\u4e1a\u52a1\uff0c\u6e38\u620f\u5931\u8d25\u539f\u5730\u590d\u6d3b\uff0c\u53ea\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39)\u3002\u7ee7\u7eed\u70b9\u64ad\u83b7\u53d6\u6e38\u620f\u77ed\u4fe1\u653b\u7565\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002@\u5ba2\u670d@4001234567\u3002",
			"\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u516c\u53f8\u63d0\u4f9b\u7684\u5168\u80fd\u52a9\u7406\u4e1a\u52a1\uff0c\u690d\u7269\u53cc\u500d\u529b\u91cf\u653b\u51fb\uff0c\u5927\u6218\u50f5\u5c38\u9b54\u5934\uff0c\u53ea\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39)\u3002\u7ee7\u7eed\u70b9\u64ad\u83b7\u53d6\u6e38\u620f\u77ed\u4fe1\u653b\u7565\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002@\u5ba2\u670d@4001234567\u3002",
			"\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u516c\u53f8\u63d0\u4f9b\u7684\u5168\u80fd\u52a9\u7406\u4e1a\u52a1\uff0c\u65e0\u987b\u7b49\u5f85\uff0c\u690d\u7269\u76f4\u63a5\u6210\u719f\uff0c\u53ea\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39)\u3002\u7ee7\u7eed\u70b9\u64ad\u83b7\u53d6\u6e38\u620f\u77ed\u4fe1\u653b\u7565\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002@\u5ba2\u670d@4001234567\u3002",
			"\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u516c\u53f8\u63d0\u4f9b\u7684\u5168\u80fd\u52a9\u7406\u4e1a\u52a1\uff0c\u5f00\u542f\u6240\u6709\u690d\u7269\uff0c\u53ea\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39)\u3002\u7ee7\u7eed\u70b9\u64ad\u83b7\u53d6\u6e38\u620f\u77ed\u4fe1\u653b\u7565\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002@\u5ba2\u670d@4001234567\u3002",
			"\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u793a\u4f8b\u79d1\u6280\u516c\u53f8\u63d0\u4f9b\u7684\u5168\u80fd\u52a9\u7406\u4e1a\u52a1\uff0c\u8d2d\u4e705000\u91d1\u5e01\uff0c\u53ea\u97002\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39)\u3002\u7ee7\u7eed\u70b9\u64ad\u83b7\u53d6\u6e38\u620f\u77ed\u4fe1\u653b\u7565\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002@\u5ba2\u670d@4001234567\u3002" };

	// Returns where the first line of s ends, or 0 when the rest fits on one line.
	private static int findLineEnd(String s, Font font, int w, char c, boolean flag) {
		int newLineIndex = 0;
		int lineWidth = 0;
		int i = 0;
		// newLineIndex trails as the index of the last character that still fits within w.
		do {
			if (i < s.length()) {
				if (s.charAt(i) == c) {
					// A separator at index i returns i + 1, so the caller can drop the separator.
					// For "ab@cd", '@' is at i = 2 with newLineIndex 1, so 3 is returned.
					newLineIndex = i == 0 ? newLineIndex + 1 : newLineIndex + 2;
					break;
				}
				lineWidth += font.charWidth(s.charAt(i));
				if (lineWidth > w) {
					// Overflow returns one past the last character that fits. With 10-pixel glyphs
					// and w = 25, the third character brings the width to 30, so 2 is returned. If
					// even the first character overflows, 1 is returned, so each pass consumes at
					// least one character.
					newLineIndex++;
					break;
				}
				newLineIndex = i;
			} else {
				return 0;
			}
			i++;
		} while (true);
		return newLineIndex;
	}

	static String[] split(String text, Font font, int max,
			char symbol) {
		String line = null;
		Vector vector = new Vector();

		int index = 0;
		String s = text;
		// Each pass cuts one line off the front of s until findLineEnd reports that the remainder
		// fits.
		while ((index = findLineEnd(s, font, max, symbol, false)) != 0) {
			// A cut that ends just past a separator leaves the separator out: "ab@cd" yields "ab"
			// and leaves "cd". A leading separator yields an empty line.
			if (s.charAt(index - 1) == symbol) {
				line = s.substring(0, index - 1);
			} else {
				line = s.substring(0, index);
			}
			vector.addElement(line);
			s = s.substring(index, s.length());
		}

		// The remainder is always added as the last line, even when empty, so the result has at
		// least one element.
		vector.addElement(s);

		String[] lines = new String[vector.size()];
		vector.copyInto(lines);
		vector.removeAllElements();

		return lines;
	}

	/**
	 * Resets to the offer view, wraps that mode's text at 220 pixels and makes this canvas
	 * current. _mode must be 10 to 16, or the messages lookup throws.
	 */
	public final void requestPurchase(byte _mode) {
		(new Thread(this)).start();
		mode = _mode;
		screenState = 0;
		messageLines = split(messages[_mode - 10], MenuScreen.font, 220, '@');
		Display.getDisplay(MyMIDlet.instance).setCurrent(this);
	}

	public GameScreen2() {
		time = 0;
		setFullScreenMode(true);
	}

	/**
	 * Maps a mode from 10 to 16 onto its slot in ape; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static boolean isFlagSet(int index) {
		return ape[index - 10];
	}

	private static void setFlag(int index, boolean flag) {
		ape[index - 10] = true;
	}

	/**
	 * Writes the seven flags as one boolean each, in slot order. They replace record 1 of "Flag"
	 * when a record exists; otherwise they are added as the first record, which gets ID 1.
	 * Failures are only printed and leave the in-memory flags unchanged.
	 */
	private static void saveFlags() {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		DataOutputStream dstream = new DataOutputStream(bstream);

		try {
			for (int i = 0; i < ape.length; i++) {
				dstream.writeBoolean(ape[i]);
			}
			dstream.flush();
			byte[] data = bstream.toByteArray();
			RecordStore rs;
			if ((rs = RecordStore.openRecordStore("Flag", true)).getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			bstream.close();
			dstream.close();
			rs.closeRecordStore();

		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens or creates the "Flag" store and reads record 1 back into ape in the order saveFlags
	 * wrote it. An empty store leaves ape as it was, and errors are printed and swallowed.
	 */
	public static void loadFlags() {
		try {
			RecordStore rs;
			if ((rs = RecordStore
					.openRecordStore("Flag", true)).getNumRecords() > 0) {
				byte[] data = rs.getRecord(1);
				ByteArrayInputStream bstream = new ByteArrayInputStream(data);
				DataInputStream dstream = new DataInputStream(bstream);

				for (int i = 0; i < ape.length; i++) {
					ape[i] = dstream.readBoolean();
				}
				dstream.close();
				bstream.close();
			}

			if (rs != null) {
				rs.closeRecordStore();
			}

		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected final void keyPressed(int keyCode) {
		if (screenState == 0) {
			// In the offer view, -21 starts the wait thread and switches to the status view while
			// this screen stays current.
			if (keyCode == -21) {
				screenState = 1;
				payResult = -1;
				(new PayWaitThread(this)).start();
				return;
			} else if (keyCode == -22) {
				GameScreen.purchasing = false;
				if (mode == 12) {
					GameScreen.purchased = true;
				}
				GameScreen.getTime();
			} else {
				return;
			}
		} else if (screenState == 1) {
			if (keyCode == -21) {
				// -21 acts only on a finished payment. A result of 1 or 2 resets payResult to
				// pending and starts another wait thread, while -1 is ignored.
				if (payResult != 0) {
					if (payResult > 0) {
						payResult = -1;
						(new PayWaitThread(this)).start();
					}
					return;
				}
				// On success, modes 12 to 16 each call their own effect elsewhere; modes 10 and 11
				// have no branch here.
				if (mode == 12) {
					GameScreen.resumeGame();
				} else if (mode == 13) {
					Bullet.saveUpgrades();
				} else if (mode == 14) {
					SeedBank.resetTimeFlags();
				} else if (mode == 15) {
					GameScreen.unlockAllPlants();
				} else if (mode == 16) {
					GameScreen.addBonusCoins();
				}
				GameScreen.purchasing = false;
			} else if (keyCode == -22) {
				GameScreen.purchasing = false;
				if (mode == 12) {
					GameScreen.quitToMenu();
				}
			} else {
				return;
			}
		} else {
			return;
		}
		// Every branch that does not return reaches this line and hands the display back to the
		// game screen.
		Display.getDisplay(MyMIDlet.instance).setCurrent(MyMIDlet.instance.gameScreen);
	}

	protected final void keyReleased(int i) {
	}

	/**
	 * Draws on a fixed 240 by 320 area. Anchor 0 is top-left, 36 bottom-left and 40 bottom-right,
	 * so the two labels sit in the bottom corners; 17 centres status text at x = 120.
	 */
	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setFont(MenuScreen.font);

		if (screenState == 0) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			// Offer lines start at y = 26 and are spaced 20 pixels apart, with a 10-pixel left
			// margin.
			for (int i = 0; i < messageLines.length; i++) {
				g.drawString(messageLines[i], 10, 26 + 20 * i, 0);
			}

			g.setColor(0x00ffffff);
			g.drawString("\u786E\u5B9A", 2, 318, 36);
			g.drawString("\u8FD4\u56DE", 238, 318, 40);
			return;
		}

		if (screenState == 1) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0x00ffffff);

			// Each payResult value gets its own status text. The success view draws only a left
			// label, while both failure views draw two.
			if (payResult == -1) {
				g.drawString("正在发送信息...", 120, 152, 17);
			} else if (payResult == 0) {
				g.drawString("发送成功", 120, 160, 17);

				g.drawString("\u7EE7\u7EED", 2, 318, 36);

			} else if (payResult == 1) {
				g.drawString("用户取消发送", 120, 160, 17);
				g.drawString("\u91CD\u8BD5", 2, 318, 36);
				g.drawString("\u8FD4\u56DE", 238, 318, 40);
			} else if (payResult == 2) {
				g.drawString("发送失败", 120, 10, 17);
				g.drawString("\u91CD\u8BD5", 2, 318, 36);
				g.drawString("\u8FD4\u56DE", 238, 318, 40);
			}
		}
	}

	/**
	 * Unless GameScreen.checkSealB() returns true, this repaints forever with a 70 ms frame
	 * target. A frame that took 30 ms sleeps 40 ms, and one that took 70 ms or more sleeps 1 ms.
	 * Interruptions are swallowed and the loop goes on.
	 */
	public final void run() {
		if (GameScreen.checkSealB()) {
			return;
		}
		for (;;) {
			try {
				long frameStart = GameScreen.getTime();
				repaint();
				serviceRepaints();
				Thread.yield();
				long elapsed;
				if ((elapsed = GameScreen.getTime() - frameStart) < 70L) {
					Thread.sleep(70L - elapsed);
				} else {
					Thread.sleep(1L);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	static byte getMode() {
		return mode;
	}

	/**
	 * Reloads the stored flags first, so a save after success keeps modes bought earlier. Mode 10
	 * pays through payWithFallback and the other modes through payByCode. The result goes into
	 * gameScreen2.payResult for paint and keyPressed, and only 0 sets and saves the mode's flag.
	 */
	static void tryPurchase(GameScreen2 gameScreen2, byte b) {
		byte mode = b;
		System.out.println((new StringBuffer()).append("mode ").append(mode).toString());
		loadFlags();
		if (b == 10) {
			if ((gameScreen2.payResult = _payManager.payWithFallback(mode)) == 0) {
				setFlag(mode, true);
				saveFlags();
				return;
			}
		} else if ((gameScreen2.payResult = _payManager
				.payByCode(mode)) == 0) {
			setFlag(mode, true);
			saveFlags();
			return;
		}
	}
}

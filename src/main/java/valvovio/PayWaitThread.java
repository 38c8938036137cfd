/*
 * Runs GameScreen2.tryPurchase on its own thread with the given screen and the current mode.
 */
package valvovio;

// PayWaitThread — 按下“确定”后发送购买短信，结果留在购买画面上
final class PayWaitThread extends Thread {
	private GameScreen2 screen;

	PayWaitThread(GameScreen2 screen) {
		this.screen = screen;
	}

	public void run() {
		GameScreen2.tryPurchase(screen, GameScreen2.getMode());
	}
}

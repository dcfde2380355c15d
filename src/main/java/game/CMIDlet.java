package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/* MIDlet của trò chơi: tạo MainCanvas duy nhất, hiện toàn màn hình và chạy luồng của nó. */
public class CMIDlet extends MIDlet {
	public static MainCanvas canvas;
	public static CMIDlet midlet;

	protected void startApp() {
		midlet = this;
		if (canvas == null) {
			canvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		MainCanvas.running = false;
	}

	public static void exit() {
		MainCanvas.running = false;
		midlet.notifyDestroyed();
	}
}

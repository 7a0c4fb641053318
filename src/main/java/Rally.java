/*
 * MIDlet that shows one RallyCanvas, kept across restarts, and repaints it from its own thread
 * about every 66 ms. Pausing or destroying clears frameLoop, which ends that thread, and
 * destroying also saves the settings as one string.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Rally extends MIDlet implements Runnable {
	public RallyCanvas canvas;
	private Thread frameLoop;

	public void startApp() {
		if (canvas == null) {
			canvas = new RallyCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
		frameLoop = new Thread(this);
		frameLoop.start();
	}

	public void pauseApp() {
		frameLoop = null;
	}

	// writes the settings back in the format GameState's constructor reads
	public void destroyApp(boolean unconditional) {
		frameLoop = null;
		if (canvas != null) {
			GameState gs = canvas.gameState;
			// For example, Hard with sound off, music on, effects off and wings 20 and 70 gives
			// Hard*Off:On:Off#20!70.
			SettingsStore.saveSettings(canvas.difficultyName + "*" + (gs.soundEnabled ? "On" : "Off") + ":"
					+ (gs.musicEnabled ? "On" : "Off") + ":" + (gs.effectsEnabled ? "On" : "Off") + "#"
					+ RaceScreen.frontWing + "!" + RaceScreen.rearWing);
		}
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	// the frame loop, some 15 frames a second
	public void run() {
		Thread current = Thread.currentThread();
		// A later startApp or pauseApp replaces frameLoop, so an older thread leaves after its
		// current sleep.
		while (frameLoop == current) {
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(66);
			} catch (InterruptedException e) {
				System.out.println(e);
			}
		}
	}
}

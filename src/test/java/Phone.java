import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game started in MicroEmulator once per JVM (shared/HOST.md), driven by the
 * canvas's keys and frames on the test's thread.
 */
abstract class Phone {
	/**
	 * Game key codes the canvas takes for the arrows and fire.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static Rally midlet;
	static RallyCanvas canvas;
	static Image screen;

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// starts the emulator, lets the MIDlet's own frame loop run to "Enable sound?", then stops it
	static synchronized Rally boot() {
		if (midlet == null) {
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "128", "160", "Rally",
					"--propertiesjad", "rally.jad" });
			// Waits up to 200 × 50 ms, 10 s, for the MIDlet, then again for its prompt.
			for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof Rally); i++)
				sleep(50);
			midlet = (Rally) MIDletBridge.getCurrentMIDlet();
			for (int i = 0; i < 200 && (midlet.canvas == null || midlet.canvas.screenState != 808); i++)
				sleep(50);
			if (midlet.canvas.screenState != 808)
				throw new AssertionError("the MIDlet did not reach Enable sound? in the emulator");
			// Stops the MIDlet's own frame loop so only the test paints; 300 ms lets a frame
			// already underway end.
			midlet.pauseApp();
			sleep(300);
			screen = Image.createImage(128, 160);
			canvas = midlet.canvas;
		}
		return midlet;
	}

	// a new start of the program: the record stores are read again and a new canvas loads
	static RallyCanvas restart() {
		boot();
		// All four stores are read again on their next use.
		SettingsStore.loaded = SaveStore.loaded = Settings.loaded = false;
		ChampionshipRecords.clear();
		canvas = midlet.canvas = new RallyCanvas(midlet);
		return canvas;
	}

	// a new start, sound on, through the splash and the title to the main menu
	static RallyCanvas toMenu() {
		restart();
		frames(10);
		key(FIRE);
		frames(17);
		key(FIRE);
		return canvas;
	}

	static void frames(int n) {
		Graphics g = screen.getGraphics();
		for (int i = 0; i < n; i++)
			canvas.paint(g);
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops alpha so colors compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	static void key(int code) {
		canvas.keyPressed(code);
		// A frame follows both the press and the release, so the canvas sees both.
		frames(1);
		canvas.keyReleased(code);
		frames(1);
	}

	static void keys(int code, int times) {
		for (int i = 0; i < times; i++)
			key(code);
	}

	// picks the n-th line of the menu on screen and fires
	static void choose(int n) {
		canvas.menuScreen.selectedIndex = 0;
		keys(DOWN, n);
		key(FIRE);
	}

	static void hold(int code, boolean down) {
		if (down)
			canvas.keyPressed(code);
		else
			canvas.keyReleased(code);
	}

	// full throttle, steering for the middle of the road, until the race's screens are left
	static void drive(int maxFrames) {
		GameState gs = canvas.gameState;
		hold(UP, true);
		for (int n = 0; (canvas.screenState == 10 || canvas.screenState == 75) && n < maxFrames; n++) {
			// Right is held only left of 58 and left only right of 70; between them, neither.
			if (gs.right != RaceScreen.playerX < 58)
				hold(RIGHT, !gs.right);
			if (gs.left != RaceScreen.playerX > 70)
				hold(LEFT, !gs.left);
			frames(1);
		}
		hold(UP, false);
		hold(LEFT, false);
		hold(RIGHT, false);
		frames(1);
	}

	// ends a name entry on the key image
	static void endName() {
		while (NameInput.cursorRow != 2)
			key(DOWN);
		// LEFT from a column below 8 wraps past 0 to 9, e.g. 3, 2, 1, 0, 9.
		while (NameInput.cursorColumn < 8)
			key(LEFT);
		key(FIRE);
	}
}

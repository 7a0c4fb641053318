/*
 * Plays the game through its menus as a user would, one test per feature in name order. The
 * features are start-up and the sound question, Quick Race, Practice, GP Race on all four tracks,
 * a full Championship, pause and resume, help, about, the records table, options, language, key
 * setup, settings kept on exit and quitting. Most tests begin with toMenu, which gives a new
 * canvas on the main menu in state 2. They then check screen states, static race fields,
 * record-store contents and a few pixels after keys and painted frames.
 */
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

/** One test a job of shared/JOBS.md, as a player reaches it; Quit ends the MIDlet, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends Phone {

	@Test
	public void job01Start() {
		// This is the first test in name order, so it sees the game straight after boot; restart
		// then gives an unpainted canvas in state -1.
		boot();
		RallyCanvas c = restart();
		assertEquals(-1, c.screenState);
		frames(3);
		assertEquals(0xE56500, pixel(21, 104));
		frames(6);
		assertEquals(808, c.screenState);
		assertEquals("Enable sound?", c.menuScreen.texts[117]);
		// FIRE answers yes to the sound question, which is expected to start the background music
		// looping.
		key(FIRE);
		assertEquals(0, c.screenState);
		assertEquals(Sound.SOUND_PLAYING, MusicPlayer.bgMusic.getState());
		frames(17);
		assertEquals(1, c.screenState);
		key(FIRE);
		assertEquals(2, c.screenState);
		// Leaving the title for the menu is expected to stop that music.
		assertFalse(Sound.SOUND_PLAYING == MusicPlayer.bgMusic.getState());
	}

	@Test
	public void job02QuickRace() {
		RallyCanvas c = toMenu();
		choose(0);
		choose(0);
		assertEquals(36, c.screenState);
		// RIGHT selects track 1, and LEFT returns to track 0 before the race starts.
		key(RIGHT);
		assertEquals(1, c.gameState.trackNo);
		key(LEFT);
		key(FIRE);
		assertEquals(801, c.screenState);
		// Set directly so the race lasts one lap and drive reaches its end within the frame limit.
		GameState.lapCount = 1;
		key(FIRE);
		frames(3);
		assertEquals(10, c.screenState);
		assertEquals(9, RaceScreen.opponentCount);
		assertEquals(0xDC0000, pixel(46, 150));
		frames(40);
		drive(3000);
		assertEquals(100, c.screenState);
		// Index 9 in ranking is the player, so the player's own place must hold it.
		assertEquals(9, RaceScreen.ranking[RaceScreen.position - 1]);
		// The cursor may rest on the key image in row 2, so moving to a letter row makes the next
		// FIRE add a letter instead of ending the entry.
		if (NameInput.cursorRow == 2)
			key(UP);
		NameInput.name = "";
		String letter = NameInput.charTable[NameInput.cursorRow][NameInput.cursorColumn];
		key(FIRE);
		assertEquals(letter, NameInput.name);
		endName();
		assertEquals(80, c.screenState);
		key(FIRE);
		assertEquals(2, c.screenState);
	}

	@Test
	public void job03Practice() {
		RallyCanvas c = toMenu();
		choose(0);
		choose(1);
		key(FIRE);
		assertEquals(802, c.screenState);
		// Set first so that one RIGHT has a known next weather.
		RaceScreen.weather = "Sunny";
		key(RIGHT);
		assertEquals("Cloudy", RaceScreen.weather);
		key(FIRE);
		assertEquals(807, c.screenState);
		choose(0);
		assertEquals(806, c.screenState);
		// From 69, two presses end at 70, so the rear wing is expected to stop there, just as the
		// front wing stops at 20 below.
		RaceScreen.rearWing = 69;
		keys(RIGHT, 2);
		assertEquals(70, RaceScreen.rearWing);
		key(FIRE);
		choose(1);
		assertEquals(805, c.screenState);
		RaceScreen.frontWing = 21;
		keys(LEFT, 2);
		assertEquals(20, RaceScreen.frontWing);
		key(FIRE);
		boolean hard = RaceScreen.hardTires;
		choose(2);
		assertEquals(!hard, RaceScreen.hardTires);
		choose(3);
		frames(3);
		assertEquals(10, c.screenState);
		assertEquals(0, RaceScreen.opponentCount);
		frames(40);
		assertEquals(RaceScreen.colorSchemes[0][3], pixel(2, 50));
		// Practice is expected not to finish: after 1500 frames the race is still on with a lap
		// done, and KEY_NUM0 then leaves for the menu.
		drive(1500);
		assertEquals(10, c.screenState);
		assertTrue(RaceScreen.lapsCompleted >= 1);
		key(Canvas.KEY_NUM0);
		assertEquals(2, c.screenState);
	}

	@Test
	public void job04GpRace() {
		// keys(RIGHT, track) picks each of the four tracks in turn, starting from the first.
		for (int track = 0; track < 4; track++) {
			RallyCanvas c = toMenu();
			choose(0);
			choose(2);
			keys(RIGHT, track);
			key(FIRE);
			assertEquals(801, c.screenState);
			key(FIRE);
			choose(3);
			assertEquals(810, c.screenState);
			key(FIRE);
			frames(3);
			assertEquals(40, c.gameState.mode);
			assertEquals(0, RaceScreen.opponentCount);
			drive(3000);
			// A name entry is ended only on the first track, where the test expects one.
			if (track == 0)
				endName();
			assertEquals(811, c.screenState);
			// After the first session the player is expected in third place, whatever the drive
			// gave.
			assertEquals(9, RaceScreen.ranking[2]);
			assertEquals(3, RaceScreen.position);
			GameState.lapCount = 1;
			key(FIRE);
			frames(3);
			assertEquals(42, c.gameState.mode);
			assertEquals(track, c.gameState.trackNo);
			// The second session starts the player from the third start slot, which matches that
			// place.
			assertEquals(RaceScreen.opponentStartStates[2][0], RaceScreen.trackPosition);
			drive(3000);
			if (track == 0)
				endName();
			assertEquals(80, c.screenState);
			assertEquals(9, RaceScreen.ranking[RaceScreen.position - 1]);
			key(FIRE);
			assertEquals(2, c.screenState);
		}
	}

	@Test
	public void job05Championship() {
		RallyCanvas c = toMenu();
		// a GP Race on Italy, left at its tuning: the championship still starts on the first track
		choose(0);
		choose(2);
		key(RIGHT);
		keys(FIRE, 2);
		choose(4);
		choose(0);
		choose(3);
		assertEquals(803, c.screenState);
		// RIGHT adds a lap, and laps + 1 LEFT presses would reach 0 without a floor; from 3 the
		// count goes to 4, then four presses, yet 1 is expected.
		int laps = GameState.lapCount;
		key(RIGHT);
		assertEquals(laps + 1, GameState.lapCount);
		keys(LEFT, laps + 1);
		assertEquals(1, GameState.lapCount);
		key(FIRE);
		int points = 0;
		// Starts above any limit so the first comparison passes, and each steeper front wing must
		// then lower boostLimit.
		int topSpeed = Integer.MAX_VALUE;
		for (int track = 0; track < 4; track++) {
			assertEquals(800, c.screenState);
			assertEquals(track, c.gameState.trackNo);
			key(FIRE);
			key(FIRE);
			choose(1); // a steeper front wing each time, then Done
			keys(RIGHT, 2);
			key(FIRE);
			choose(3);
			assertTrue(RaceScreen.boostLimit < topSpeed);
			topSpeed = RaceScreen.boostLimit;
			key(FIRE);
			frames(3);
			assertEquals(topSpeed, RaceScreen.maxSpeed);
			drive(3000);
			if (track == 0)
				endName();
			assertEquals(811, c.screenState);
			key(FIRE);
			frames(3);
			assertEquals(32, c.gameState.mode);
			drive(3000);
			if (track == 0)
				endName();
			assertEquals(85, c.screenState);
			// The score is the running sum of pointsTable at each finishing position.
			points += RaceScreen.pointsTable[RaceScreen.position - 1];
			assertEquals(points, c.gameState.score);
			for (int k = 1; k < RaceScreen.standings.length; k++)
				assertTrue(RaceScreen.standings[k - 1].points >= RaceScreen.standings[k].points);
			key(FIRE);
			assertEquals(90, c.screenState);
			key(FIRE);
		}
		assertEquals(2, c.screenState);
		assertEquals("", SaveStore.loadGame());
		// Drops the table held in memory so the search below reads the stored record.
		ChampionshipRecords.clear();
		// Looks in rows 0-8 for this name and total and stops at 9 if none matches; the asserts
		// then check the row found.
		int row = 0;
		while (row < 9 && !(NameInput.name.equals(ChampionshipRecords.getName(row))
				&& ChampionshipRecords.getScore(row) == points))
			row++;
		assertEquals(NameInput.name, ChampionshipRecords.getName(row));
		assertEquals(points, ChampionshipRecords.getScore(row));
	}

	@Test
	public void job06PauseAndResume() {
		RallyCanvas c = toMenu();
		GameState gs = c.gameState;
		choose(0); // a one-lap Championship: qualifying, name entry, the race on the first track
		choose(3);
		// lapCount LEFT presses bring the lap count down to its floor of 1.
		keys(LEFT, GameState.lapCount);
		keys(FIRE, 3);
		choose(3);
		key(FIRE);
		drive(3000);
		endName();
		key(FIRE);
		frames(60);
		assertEquals(32, gs.mode);
		// The race time elapsed so far, not counting time already spent paused.
		long clock = System.currentTimeMillis() - gs.raceStartTime - gs.pauseTime;
		key(Canvas.KEY_NUM0);
		assertEquals(2, c.screenState);
		// Pausing saves track#name@score followed by encodeOpponentScores, here on track 0 with no
		// points yet.
		assertEquals("0#" + NameInput.name + "@0" + GameState.encodeOpponentScores(), SaveStore.loadGame());
		// While the game is paused for 600 ms the race clock must stand still: after Resume it has
		// moved by less than 400 ms.
		sleep(600);
		choose(1);
		assertEquals(10, c.screenState);
		assertTrue(System.currentTimeMillis() - gs.raceStartTime - gs.pauseTime - clock < 400);
		assertTrue(RaceScreen.opponentTimes[0][2] >= 600);
		// hideNotify, as when the phone hides the canvas, drops the race back to the main menu.
		c.hideNotify();
		assertEquals(2, c.screenState);
		c = toMenu();
		// On a new start, Resume reads the saved game, so the race goes on on track 0 and the save
		// is used up.
		choose(1);
		assertEquals(75, c.screenState);
		frames(3);
		assertEquals(10, c.screenState);
		assertEquals(32, c.gameState.mode);
		assertEquals(0, c.gameState.trackNo);
		assertEquals("", SaveStore.loadGame());
		// a phone whose record stores can't be opened: the pause saves nothing and the menu comes up
		Common phone = (Common) MIDletBridge.getMicroEmulator();
		RecordStoreManager stores = phone.getRecordStoreManager();
		// Every open now throws; the old manager is put back in finally so later tests keep their
		// stores.
		phone.setRecordStoreManager(new MemoryRecordStoreManager() {
			public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
				throw new RecordStoreNotFoundException(name);
			}
		});
		try {
			key(Canvas.KEY_NUM0);
			assertEquals(2, c.screenState);
		} finally {
			phone.setRecordStoreManager(stores);
		}
		// a Quick Race on Italy, paused, New Game and back with Main Menu: Resume goes on on Italy
		c = toMenu();
		choose(0);
		choose(0);
		key(RIGHT);
		key(FIRE);
		// One lap, so drive after Resume reaches the end.
		GameState.lapCount = 1;
		key(FIRE);
		frames(60);
		key(Canvas.KEY_NUM0);
		choose(0);
		choose(4);
		assertEquals(2, c.screenState);
		choose(1);
		assertEquals(1, c.gameState.trackNo);
		drive(3000);
		assertEquals(80, c.screenState);
	}

	@Test
	public void job07Help() {
		RallyCanvas c = toMenu();
		choose(1);
		assertEquals(3, c.screenState);
		assertEquals("Keys:", c.menuScreen.helpLines[0]);
		key(DOWN);
		// One DOWN scrolls the help by 8 and UP scrolls it back to 0.
		assertEquals(-8, c.menuScreen.scrollOffset);
		key(UP);
		assertEquals(0, c.menuScreen.scrollOffset);
		key(FIRE);
		assertEquals(2, c.screenState);
	}

	@Test
	public void job08About() {
		RallyCanvas c = toMenu();
		choose(4);
		assertEquals(4, c.screenState);
		assertEquals("Rally", c.menuScreen.aboutLines[0]);
		assertEquals("1.0", c.menuScreen.aboutLines[1]);
		assertEquals("Formula 1 racing", c.menuScreen.aboutLines[2]);
		key(FIRE);
		assertEquals(2, c.screenState);
	}

	@Test
	public void job09ChampionshipRecords() {
		// Written straight to the store before the menu opens. toMenu clears the table, so the
		// records screen reads these back, and both scores must beat any row left by earlier
		// tests.
		ChampionshipRecords.record(1000, "LOW");
		ChampionshipRecords.record(1001, "HIGH");
		RallyCanvas c = toMenu();
		choose(2);
		assertEquals(5, c.screenState);
		assertEquals("HIGH", ChampionshipRecords.getName(0));
		assertEquals("LOW", ChampionshipRecords.getName(1));
		assertEquals(1000, ChampionshipRecords.getScore(1));
		key(FIRE);
		assertEquals(2, c.screenState);
	}

	@Test
	public void job10GameOptions() {
		RallyCanvas c = toMenu();
		GameState gs = c.gameState;
		choose(3);
		assertEquals(15, c.screenState);
		choose(0);
		// The first two lines switch sound and vibration off.
		choose(1);
		frames(1);
		assertEquals("Sound Off", c.optionsMenu[1]);
		assertEquals("Vibra Off", c.optionsMenu[2]);
		choose(4);
		assertEquals(16, c.screenState);
		choose(2);
		choose(5);
		frames(1);
		assertEquals("Difficulty Hard", c.optionsMenu[5]);
		assertEquals("Acceleration: Auto", c.optionsMenu[6]);
		choose(6);
		assertEquals(2, c.screenState);
		choose(0); // a Quick Race with no key held
		choose(0);
		keys(FIRE, 2);
		// With no key held the car still gains speed. The opponent offset and drift factor match
		// what RulesTest expects from setDifficulty(2).
		frames(50);
		assertTrue(RaceScreen.speed > 0);
		assertEquals(RaceScreen.opponentStartStates[0][1] + 111000, RaceScreen.opponents[0][1]);
		assertEquals(48, RaceScreen.driftFactor);
	}

	@Test
	public void job11Language() {
		RallyCanvas c = toMenu();
		choose(3);
		choose(2);
		assertEquals(19, c.screenState);
		assertEquals(2, c.menuScreen.languageCount);
		// The second language replaces the loaded texts, and picking the first one brings back the
		// English ones.
		choose(1);
		assertEquals(15, c.screenState);
		assertEquals("Da", c.menuScreen.texts[80]);
		assertEquals("Uključiti zvuk?", c.menuScreen.texts[117]);
		choose(2);
		choose(0);
		assertEquals("Yes", c.menuScreen.texts[80]);
	}

	@Test
	public void job12KeySetup() {
		RallyCanvas c = toMenu();
		choose(3);
		choose(3);
		assertEquals(200, c.screenState);
		key(FIRE); // Left: press the new key
		// The next key pressed becomes the left key, and a new start reads it back from Settings.
		key(Canvas.KEY_NUM7);
		assertEquals(Canvas.KEY_NUM7, c.leftKey);
		keys(DOWN, 4);
		key(FIRE);
		assertEquals(15, c.screenState);
		c = toMenu();
		assertEquals(Canvas.KEY_NUM7, c.leftKey);
		choose(0); // a Quick Race, steered left with the new key
		choose(0);
		keys(FIRE, 2);
		frames(40);
		c.keyPressed(Canvas.KEY_NUM7);
		frames(3);
		assertTrue(RaceScreen.steering < 0);
		// Restores the left key that the other tests expect.
		Settings.setInt("keyLeft", Canvas.KEY_NUM4);
	}

	@Test
	public void job13SettingsKept() {
		RallyCanvas c = toMenu();
		choose(3); // Game Options: Sound Off, Vibra Off, Difficulty Hard, Main Menu
		choose(0);
		choose(1);
		choose(4);
		choose(2);
		choose(6);
		choose(0); // New Game, Practice, Germany, weather, a steeper rear wing
		choose(1);
		keys(FIRE, 2);
		choose(0);
		key(RIGHT);
		key(FIRE);
		int rear = RaceScreen.rearWing;
		// Saves the settings as on exit; music was not toggled, so it stays On in the string.
		midlet.destroyApp(false);
		try {
			assertEquals("Hard*Off:On:Off#" + RaceScreen.frontWing + "!" + rear, SettingsStore.loadSettings());
			// Changed so the check after restart shows the wing was read back from the saved
			// string.
			RaceScreen.rearWing = 45;
			c = restart();
			assertEquals("Hard", c.difficultyName);
			assertFalse(c.gameState.soundEnabled);
			assertFalse(c.gameState.effectsEnabled);
			assertEquals(rear, RaceScreen.rearWing);
			frames(10);
			choose(1); // sound No, the splash, the title, Game Options
			frames(17);
			key(FIRE);
			choose(3);
			frames(1);
			assertEquals("Difficulty Hard", c.optionsMenu[5]);
			assertEquals("Sound Off", c.optionsMenu[1]);
		} finally {
			// Writes known defaults back whether or not the checks passed.
			SettingsStore.saveSettings("Easy*On:On:On#45!45");
		}
	}

	@Test
	public void job14Quit() {
		RallyCanvas c = toMenu();
		choose(5);
		assertEquals(700, c.screenState);
		choose(1);
		assertEquals(2, c.screenState);
		choose(5);
		choose(0);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}

/*
 * Checks the game's rules by calling the race, state, text and storage methods directly. The rules
 * covered are finishing order, points and standings, time formatting, restoring a saved
 * championship, text loading, name entry, the records table, key settings and the penalties for
 * leaving the road or hitting a car. Each test starts from a fresh Quick Race through start(),
 * then sets static race fields by hand before calling one method.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, related cases grouped. */
public class RulesTest extends Phone {
	RallyCanvas c;
	RaceScreen race;

	@Before
	public void start() {
		// a Quick Race on the first track, 3 laps
		c = toMenu();
		choose(0);
		choose(0);
		keys(FIRE, 2);
		frames(3);
		race = c.gameState.race;
	}

	@Test
	public void finishingOrderSortsByTimeAndPutsThePlayerAtItsPosition() {
		// Finishing offsets past 10000 ms for opponents 0-8: opponent 1 is fastest at 10100 and
		// opponent 2 slowest at 10900.
		long[] times = { 500, 100, 900, 300, 700, 200, 800, 400, 600 };
		for (int i = 0; i < 9; i++) {
			RaceScreen.savedOpponents[i][3] = 3;
			RaceScreen.savedTimes[i][0] = 10000 + times[i];
		}
		// opponent 2 is a lap down: its time is estimated from the winner's
		RaceScreen.savedOpponents[2][3] = 2;
		RaceScreen.savedOpponents[2][7] = 0;
		RaceScreen.savedOpponents[2][0] = RaceScreen.trackLength / 2;
		race.finishTime = 10100;
		RaceScreen.lapsCompleted = 3;
		RaceScreen.position = 4;
		RaceScreen.raceTime = 10450;
		RaceScreen.savedTimes[9][0] = 10450;
		race.computeRanking();
		// The three fastest, 1, 5 and 3, lead, and the player, 9, takes index 3 for position 4.
		// Opponent 7 at 10400 would beat the player's 10450 but is put right behind, and the
		// lap-down opponent 2 comes last.
		assertArrayEquals(new int[] { 1, 5, 3, 9, 7, 0, 8, 4, 6, 2 }, RaceScreen.ranking);
		// nobody behind the player is faster than the player
		assertEquals(10450, RaceScreen.savedTimes[7][0]);
		assertTrue(RaceScreen.savedTimes[2][0] > 10900);

		// A later finish for the player, who is then expected to move to third with time 60000.
		race.finishTime = 60000;
		race.arrangeFinalRanking();
		assertEquals(9, RaceScreen.ranking[2]);
		assertEquals(3, RaceScreen.position);
		assertEquals(60000, RaceScreen.savedTimes[9][0]);
		// each driver less than a second behind the one before
		for (int i = 1; i < 10; i++) {
			long gap = RaceScreen.savedTimes[RaceScreen.ranking[i]][0] - RaceScreen.savedTimes[RaceScreen.ranking[i - 1]][0];
			assertTrue(gap >= 0 && gap < 1000);
		}
	}

	@Test
	public void pointsGoByPositionAndStandingsSortWithThePlayersRank() {
		for (int i = 0; i < RaceScreen.standings.length; i++)
			RaceScreen.standings[i].points = 0;
		int[] ranking = { 0, 1, 9, 2, 3, 4, 5, 6, 7, 8 };
		System.arraycopy(ranking, 0, RaceScreen.ranking, 0, 10);
		RaceScreen.position = 3;
		c.gameState.score = 10;
		race.setScore();
		// Third place earns 35 on top of the 10 already scored; opponent 0 gets 50 for first, and
		// opponent 2, in fourth, gets 32.
		assertEquals(45, c.gameState.score);
		assertEquals(50, RaceScreen.opponents[0][4]);
		assertEquals(32, RaceScreen.opponents[2][4]);
		race.setTotalScores();
		assertEquals(RaceScreen.driverNames[0], RaceScreen.standings[0].name);
		assertEquals(50, RaceScreen.standings[0].points);
		assertEquals(40, RaceScreen.standings[1].points);
		assertEquals(32, RaceScreen.standings[2].points);
		assertEquals(1, c.gameState.totalRank);
		// last of all: the player's rank is below every driver
		c.gameState.score = 0;
		race.setTotalScores();
		assertEquals(9, c.gameState.totalRank);
	}

	@Test
	public void formatTimePadsMinutesSecondsAndHundredths() {
		// Milliseconds become mm:ss:hh with two digits each: 61234 is 1 min, 1 s and 23
		// hundredths. Hundredths are cut, not rounded, so 609999 ends in 99.
		assertEquals("00:00:00", GameState.formatTime(0));
		assertEquals("01:01:23", GameState.formatTime(61234));
		assertEquals("10:09:99", GameState.formatTime(609999));
	}

	@Test
	public void restoreGameReadsTrackNamePointsAndStartsTheRace() {
		// The saved string is track#name@score followed by each opponent's points after a comma;
		// restoring it also starts the race.
		c.gameState.restoreGame("2#ZED@57,50,40,35,32,30,28,26,24,22,");
		assertEquals(2, c.gameState.trackNo);
		assertEquals("ZED", NameInput.name);
		assertEquals(57, c.gameState.score);
		assertEquals(50, RaceScreen.standings[0].points);
		assertEquals(22, RaceScreen.standings[8].points);
		assertEquals(32, c.gameState.mode);
		assertEquals(75, c.screenState);
		assertEquals(",50,40,35,32,30,28,26,24,22,", GameState.encodeOpponentScores());
	}

	@Test
	public void loadTextReadsBothEncodingsAndBothSeparators() {
		String[] texts = new String[200];
		c.menuScreen.localeCode = "sr";
		// The value returned is the count of strings read, and the about lines are stored from
		// index 2 on.
		assertEquals(130, c.menuScreen.loadText("texts", texts, 0, 3096));
		assertEquals("Kočnica", texts[69]);
		assertEquals("Šampionat završen", texts[25]);
		c.menuScreen.localeCode = "en";
		c.menuScreen.loadText("texts", texts, 0, 3096);
		assertEquals("Brake", texts[69]);
		assertEquals("", texts[2]);
		assertEquals(4, c.menuScreen.loadText("about", texts, 2, 120));
		assertEquals("for MIDP 2.0 phones", texts[3]);
	}

	@Test
	public void nameInputWrapsAddsUpToEightLettersAndEndsOnTheKey() {
		NameInput.name = "";
		NameInput.cursorColumn = 0;
		NameInput.cursorRow = 0;
		// LEFT from column 0 wraps to 9 and UP from row 0 wraps to row 2, so FIRE at row 2, column
		// 9 ends the entry without adding a letter.
		assertFalse(NameInput.handleInput(0));
		assertEquals(9, NameInput.cursorColumn);
		NameInput.handleInput(2);
		assertEquals(2, NameInput.cursorRow);
		assertTrue(NameInput.handleInput(4));
		assertEquals("", NameInput.name);
		NameInput.handleInput(1);
		NameInput.handleInput(3);
		assertEquals(0, NameInput.cursorColumn);
		assertEquals(0, NameInput.cursorRow);
		// Nine presses on A add only eight letters.
		for (int i = 0; i < 9; i++)
			NameInput.handleInput(4);
		assertEquals("AAAAAAAA", NameInput.name);
	}

	@Test
	public void championshipRecordsKeepTheTenBestBestFirst() throws Exception {
		try {
			RecordStore.deleteRecordStore("ChampionshipRecords");
		} catch (RecordStoreNotFoundException e) {
			// no championship was recorded yet
		}
		ChampionshipRecords.clear();
		assertNull(ChampionshipRecords.getName(0));
		// Eleven results in mixed order: the ten rows keep 110 down to 20, and 10 falls off when
		// the eleventh result arrives.
		int[] scores = { 30, 110, 50, 10, 70, 90, 20, 100, 40, 80, 60 };
		for (int i = 0; i < scores.length; i++)
			ChampionshipRecords.record(scores[i], "P" + scores[i]);
		// Clearing again makes the checks read the stored record, not the arrays that record
		// filled.
		ChampionshipRecords.clear();
		for (int row = 0; row < 10; row++) {
			assertEquals("P" + (110 - row * 10), ChampionshipRecords.getName(row));
			assertEquals(110 - row * 10, ChampionshipRecords.getScore(row));
		}
	}

	@Test
	public void freshKeySettingsGiveTheDefaultKeysAndKeySetupAsksWhileOneIsUnset() throws Exception {
		RecordStore.deleteRecordStore("Settings");
		Settings.loaded = false;
		// A fresh store gives keyFire the value Canvas.FIRE and the other keys 0.
		assertEquals(Canvas.FIRE, Settings.getInt("keyFire"));
		assertEquals(0, Settings.getInt("keyLeft"));
		c = restart();
		// A new canvas is expected to use KEY_NUM4 and KEY_NUM8 for unset keys and to store a
		// different fire key.
		assertEquals(Canvas.KEY_NUM4, c.leftKey);
		assertEquals(Canvas.KEY_NUM8, c.downKey);
		assertFalse(Canvas.FIRE == Settings.getInt("keyFire"));
		Settings.setInt("keyUp", 0);
		c.screenState = 200;
		c.menuScreen.selectedIndex = 4;
		key(FIRE);
		assertEquals(200, c.screenState);
		assertTrue(c.menuScreen.waitingForKey);
		Settings.setInt("keyUp", Canvas.KEY_NUM2);
	}

	@Test
	public void leavingTheRoadOrHittingACarSlowsTheCarByTheDifficulty() {
		c.setDifficulty(2);
		c.gameState.startGame((byte) 20);
		race = c.gameState.race;
		assertEquals(RaceScreen.opponentStartStates[4][1] + 111000, RaceScreen.opponents[4][1]);
		assertEquals(48, RaceScreen.driftFactor);
		// Off the road at x 5, one update takes 2 * 16384 from speed, so 100000 drops to 67232,
		// and takes 3538 from maxSpeed.
		RaceScreen.playerX = 5;
		RaceScreen.speed = 100000;
		RaceScreen.maxSpeed = 124519;
		race.update();
		assertEquals(100000 - 2 * 16384, RaceScreen.speed);
		assertEquals(124519 - 3538, RaceScreen.maxSpeed);

		RaceScreen.playerX = 64;
		RaceScreen.speed = 100000;
		RaceScreen.maxSpeed = 124519;
		// Opponent 0, placed 480000 ahead with its [2] field at 0, is hit during paint: speed
		// halves to 50000 and maxSpeed loses the same 3538.
		RaceScreen.opponents[0][0] = RaceScreen.trackPosition + 480000;
		RaceScreen.opponents[0][2] = 0;
		race.paint(screen.getGraphics());
		assertEquals(50000, RaceScreen.speed);
		assertEquals(124519 - 3538, RaceScreen.maxSpeed);
	}
}

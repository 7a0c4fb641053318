/*
 * Holds the shared state of one race session and drives each frame of it. The constructor reads
 * the persisted settings string from SettingsStore to set the difficulty, the two wing values and
 * the three sound switches. startGame, resetGame and restoreGame each build a fresh RaceScreen and
 * rewind countdown to 30. paint then runs the start-light sequence and lets the race update once
 * countdown reaches 2; after raceOver is set it steps canvas.tickCounter to rank the field, show a
 * result banner and pick the next canvas screen. Points move between RaceScreen.standings and a
 * saved-game string through encodeOpponentScores and restoreGame.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState {
	public RaceScreen race;
	public MusicPlayer soundPlayer;
	public boolean soundEnabled = true;
	public boolean musicEnabled = true;
	public boolean effectsEnabled = true;
	/**
	 * Compared against 32, 34, 40 and 50 to choose the opponent count, the ranking method, the
	 * end-of-race banner and the next screen; startGame sets it from its argument, while resetGame
	 * and restoreGame force 32.
	 */
	public byte mode;
	
	public RallyCanvas canvas;
	public Font titleFont;
	public Font smallFont;
	public Image background;
	/**
	 * Zero when idle; set to 1 when the lights turn green, then paint raises it by one each frame
	 * and draws the green gantry 2 pixels higher each time, until it reaches 20 and returns to 0.
	 */
	public int flashTimer = 0;
	/**
	 * Frames left in the start sequence: above 20 the gantry slides in, from 20 down to 3 the
	 * lights run, and at 2 it stops falling and race.update starts being called each frame.
	 */
	public int countdown = 30;
	public boolean raceOver = false;
	public boolean finished = false;
	public boolean roundEnded;          // whether a round has ended
	public String settings = "";               // the chosen settings
	public Image playerImage;
	public Image opponentImage;
	public static short tickRate = 3;
	/**
	 * Reused by formatTime on every call; each call clears it first and returns a new String built
	 * from it.
	 */
	public static StringBuffer timeBuffer = new StringBuffer(12);
	public long startTime = 0L;
	public long endTime = 0L;
	public long pauseTime = 0L;
	/**
	 * Stamped by paint on the frame the lights turn green.
	 */
	public long raceStartTime = 0L;
	public boolean hintShown = false;
	public boolean pauseRequested = false;
	
	/**
	 * Track index: at race end 0 sends the canvas to screen state 100 and any other value picks
	 * the mode-dependent screen; resetGame advances it and restoreGame reads it from the saved
	 * string.
	 */
	public int trackNo;
	public int score = 0;
	public int opponentCount = 10;
	public boolean scoreSaved = false;
	public boolean newHighScore = false;
	public boolean introShown =false;
	public boolean exitRequested = false;
	public boolean flashing = false;
	public boolean redrawNeeded = false;
	// key state, set by RallyCanvas
	public boolean left, right, up, down, fire, pause;
	public boolean pendingPress, pendingRelease, clearKeys;
	public boolean autoAcceleration;
	public int totalRank;
	public Image markerImage;
	public Image nearSceneryImage;
	public static int lapCount = 3;
	public static final int FIRST_TRACK = 0;

	public GameState(RallyCanvas canvas) {
		this.canvas = canvas;
		// Bold system font.
		titleFont = Font.getFont(Font.FACE_SYSTEM,
		Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		// Smaller plain system font.
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		// Difficulty 0 is kept when the stored name is neither Hard nor Medium, or when reading
		// the settings fails.
		canvas.setDifficulty(0);
		try {
			soundPlayer = new MusicPlayer(canvas.midlet);
			//load the settings from the database
			settings = SettingsStore.loadSettings();
			// Settings text has the form difficulty*sound:music:effects#frontWing!rearWing; the
			// default Easy*On:On:On#45!45 yields Easy (difficulty stays 0), sound, music and
			// effects all On, and both wings 45.
			canvas.difficultyName = settings.substring(0, settings.indexOf('*'));
			if (canvas.difficultyName.equals("Hard")) {
				canvas.setDifficulty(2);
			} else if (canvas.difficultyName.equals("Medium")) {
				canvas.setDifficulty(1);
			}
			//load the wing, sound, music and effects settings
			RaceScreen.frontWing = Integer.parseInt(settings.substring(settings.indexOf('#') + 1, settings.indexOf('!')));
			RaceScreen.rearWing = Integer.parseInt(settings.substring(settings.indexOf('!') + 1, settings.length()));
			soundEnabled =  settings.substring(settings.indexOf('*') + 1, settings.indexOf(':')).equals("On");
			musicEnabled = settings.substring(settings.indexOf(':') + 1, settings.lastIndexOf(':')).equals("On");

			effectsEnabled = settings.substring(settings.lastIndexOf(':') + 1, settings.indexOf('#')).equals("On");
		} catch (Exception e) {
			// Any parse failure, including a null settings string, lands here after whichever
			// fields were already set; only the sound switch is restored.
			soundEnabled = true;
			System.out.println("Here is an exception in reading Game settings" + e);
		}

	}
	
	/**
	 * Paints the game's state onto a Graphics object.
	 */
	public final void paint(Graphics g) {
		// Update game state if necessary.
		if ( !raceOver ) {
			// Cars are frozen while the start lights run; updates begin once countdown has fallen
			// to 2.
			if ( countdown <= 2 ) {
				race.update();
			}
		} else {
			// Ranking runs only on the frame where tickCounter is 0; modes 34 and 40 use the
			// final-ranking arrangement, while other modes save the race state before ranking.
			if (canvas.tickCounter == 0){
				if (mode == 34 || mode == 40){
					race.arrangeFinalRanking();
					
				} else {
					RaceScreen.saveRaceState();
					race.computeRanking();
				}
			}
			// The race keeps animating for the first 25 ticks after the finish, then stands still
			// behind the banner.
			if (canvas.tickCounter < 25) {
				race.update();
			}

			// In mode 32 scores are awarded on tick 0; after more than 30 ticks the next screen is
			// 100 for track 0 and 85 otherwise.
			if  (mode == 32) {
				if (canvas.tickCounter == 0) {
					race.setScore();
					race.setTotalScores();
				}
				if (canvas.tickCounter > 30) {
					if (trackNo == 0) {
						canvas.screenState = 100;
					}
					 else {
						 canvas.screenState = 85;
					}					
				}
				
			} else {
				if (canvas.tickCounter > 30) {
					if (trackNo == 0) {
						canvas.screenState = 100;
					}
					 else {
						 // Other modes go to 811 for modes 34 and 40 and to 80 otherwise, and
						 // reset the menu screen's scroll offset.
						 canvas.screenState = (mode == 34 || mode == 40) ? 811 : 80;
						canvas.menuScreen.scrollOffset = 0;
					}
				}
			}
			// After 30 ticks the end-of-race phase closes: roundEnded is raised, raceOver cleared
			// and the counter reset, and the increment below then leaves it at 1.
			if (canvas.tickCounter > 30) {
				roundEnded = true;
				raceOver = false;
				canvas.tickCounter = 0;
			}
			canvas.tickCounter++;
		}


		// Draw the game state.
		race.paint(g);
		
		// The banner is drawn over the race while raceOver holds; on the closing frame raceOver
		// was already cleared above, so no banner appears on that frame.
		if (raceOver) {
			// Draw the track title.
	
			if  (mode == 32) {
				// Mode 32 shows one text in a 70-pixel box for tracks below 3, and a different
				// text in a wider 108-pixel box from track 3 on.
				if (trackNo < 3) {
					g.setColor(255, 255, 0);
					g.fillRoundRect(29, 50, 70, 34, 5, 5);
					
					g.setColor(0xff0000);
					g.drawString(canvas.menuScreen.texts[128], 64, 60, Graphics.TOP
							| Graphics.HCENTER);
				} else {
					g.setColor(255, 255, 0);
					g.fillRoundRect(10, 50, 108, 34, 5, 5);
					
					g.setColor(0xff0000);
					g.drawString(canvas.menuScreen.texts[25], 64, 60, Graphics.TOP
							| Graphics.HCENTER);					
				}
			} else {
					if (mode == 34 || mode == 40){
						g.setColor(255, 255, 0);
						g.fillRoundRect(29, 50, 70, 34, 5, 5);
						
						 g.setColor(0xff0000);
						g.drawString(canvas.menuScreen.texts[126], 64, 55, Graphics.TOP
								| Graphics.HCENTER);
						g.drawString(canvas.menuScreen.texts[127], 64, 70, Graphics.TOP
								| Graphics.HCENTER);
					} else {
						g.setColor(255, 255, 0);
						g.fillRoundRect(29, 50, 70, 34, 5, 5);
						
						g.setColor(0xff0000);
						g.drawString(canvas.menuScreen.texts[128], 64, 55, Graphics.TOP
								| Graphics.HCENTER);
						// Modes other than 32, 34 and 40 show the player's finishing position
						// after the label text.
						g.drawString((canvas.menuScreen.texts[129]+" = "+RaceScreen.position), 64, 70, Graphics.TOP
								| Graphics.HCENTER);					}
					

			}


			
		}
		// Draw the lights and flashes.
		if ( flashTimer > 0 ) {
			// Green gantry rising off screen after the start: its y is 30 - 2*flashTimer, so it
			// moves from 28 up to 0 as flashTimer goes from 1 to 15, and the timer resets at 20.
			g.setColor(0, 0, 0);
			g.fillRect(68, 30-(flashTimer*2), 52, 5);
			g.fillRect(68, 0, 5, 30-(flashTimer*2));
			g.fillRect(115, 0, 5, 30-(flashTimer*2));
			
			for (int i = 0; i < 5; i++) {
				g.setColor(0, 0, 0);
				g.fillArc(68+(i*10)-1, (30-(flashTimer*2)-1), 11, 11, 0, 360);			
				g.setColor(0, 255, 0);
				g.fillArc(68+(i*10), 30-(flashTimer*2), 10, 10, 0, 360);
			}
			
			flashTimer++;
			if ( flashTimer >= 20 ) {
				flashTimer = 0;
			}
		}
		// Start lights: the gantry sits at y 30 with all five lamps drawn red, then the first n
		// are overdrawn green, one more lamp per four frames, with all five lit for the last two
		// frames at 4 and 3.
		if ( countdown > 2 && countdown <= 20 ) {
			// Render traffic lights.
			g.setColor(0, 0, 0);
			g.fillRect(68, 30-(flashTimer*2), 52, 5);
			g.fillRect(68, 0, 5, 30-(flashTimer*2));
			g.fillRect(115, 0, 5, 30-(flashTimer*2));
			
			for (int i = 0; i < 5; i++) {
				g.setColor(0, 0, 0);
				g.fillArc(68+(i*10)-1, 29, 11, 11, 0, 360);			
				g.setColor(255, 0, 0);
				g.fillArc(68+(i*10), 30, 10, 10, 0, 360);
			}
			

			if (( countdown >= 17 )) {
				// Turn on the first light
				g.setColor(0, 255, 0);
				g.fillArc(68, 30, 10, 10, 0, 360);
				
			}
			else if (( countdown >= 13 )) {
				// Turn the first and second lights 
				g.setColor(0, 255, 0);
				g.fillArc(68, 30, 10, 10, 0, 360);
				g.fillArc(78, 30, 10, 10, 0, 360);	
				
			}
			else if (( countdown >= 9 )) {
				// Turn the first, second and third lights 
				g.setColor(0, 255, 0);
				g.fillArc(68, 30, 10, 10, 0, 360);
				g.fillArc(78, 30, 10, 10, 0, 360);	
				g.fillArc(88, 30, 10, 10, 0, 360);
				
			}
			else if (( countdown >= 5 )) {
				// Turn the first, second, third and fourth lights
				g.setColor(0, 255, 0);
				g.fillArc(68, 30, 10, 10, 0, 360);
				g.fillArc(78, 30, 10, 10, 0, 360);	
				g.fillArc(88, 30, 10, 10, 0, 360);
				g.fillArc(98, 30, 10, 10, 0, 360);
				
			}
			else if (( countdown >= 3 )) {
				// Turn all five lights
				g.setColor(0, 255, 0);
				g.fillArc(68, 30, 10, 10, 0, 360);
				g.fillArc(78, 30, 10, 10, 0, 360);	
				g.fillArc(88, 30, 10, 10, 0, 360);
				g.fillArc(98, 30, 10, 10, 0, 360);
				g.fillArc(108, 30, 10, 10, 0, 360);
				
			}
			
			countdown--;
			
			// Reaching 2 ends the light sequence: the rising gantry is started, the race clock is
			// stamped and all five lamps are drawn green; countdown then stays at 2 because
			// neither branch decrements it any more.
			if ( countdown == 2 ) {
				
				flashTimer = 1;
				
				raceStartTime = System.currentTimeMillis();
				
				for (int i = 0; i < 5; i++) {
					g.setColor(0, 0, 0);
					g.fillArc(68+(i*10)-1, 29, 11, 11, 0, 360);			
					g.setColor(0, 255, 0);
					g.fillArc(68+(i*10), 30, 10, 10, 0, 360);
				}
				
			}
			
		} 
		else if ( countdown > 20 ) {
			// Slide the light gantry down into view.
			g.setColor(0, 0, 0);
			// Gantry y is 70 - 2*countdown, so it descends from 10 at countdown 30 to 28 at
			// countdown 21, meeting the fixed light position of 30 on the next frame.
			g.fillRect(68, 70-(countdown*2), 52, 5);
			g.fillRect(68, 0, 5, 70-(countdown*2));
			g.fillRect(115, 0, 5, 70-(countdown*2));
			
			for (int i = 0; i < 5; i++) {
				g.setColor(0, 0, 0);
				g.fillArc(68+(i*10)-1, (70-(countdown*2)-1), 11, 11, 0, 360);			
				g.setColor(255, 0, 0);
				g.fillArc(68+(i*10), 70-(countdown*2), 10, 10, 0, 360);
			}
			
			countdown--;
			
		}

		g.setColor(0xff0000);
		
	}
	
	/**
	 * Formats milliseconds as mm:ss:cc with each field zero-padded to two digits; 125430 gives
	 * minutes 2, seconds 5 and centiseconds 43, so 02:05:43. Minutes of 100 or more print all
	 * their digits.
	 */
	public static String formatTime(long timeMillis) {
		long minutes = timeMillis / 60000L;
		long seconds = (timeMillis / 1000L) % 60L;
		long centiseconds = (timeMillis / 10L) % 100L;
		timeBuffer.setLength(0);
		if ( minutes <= 9 ) {
			timeBuffer.append('0');
		}
		timeBuffer.append(minutes);
		timeBuffer.append(":");
		if ( seconds <= 9 ) {
			timeBuffer.append('0');
		}
		timeBuffer.append(seconds);
		timeBuffer.append(":");
		if ( centiseconds <= 9 ) {
			timeBuffer.append('0');
		}
		timeBuffer.append(centiseconds);
		return timeBuffer.toString();
	}
	
	public final long addElapsedTime() {
		// Adds the span endTime - startTime to column 2 of each of the first
		// RaceScreen.opponentCount rows of opponentTimes, and returns that span.
		long elapsed = endTime - startTime;
		for (int i = 0; i < RaceScreen.opponentCount; ++i){
			RaceScreen.opponentTimes[i][2] += elapsed;
		}
		return elapsed;
	}
	
	public static String encodeOpponentScores() {
		// Builds a comma-led, comma-terminated list of opponent points; points 5 and 3 give ,5,3,
		// which matches the tail that restoreGame parses after the player's score.
		String os = ",";
		for (int i = 0; i < RaceScreen.opponentCount; i++) {
			os += (RaceScreen.standings[i].points + ",");
		}
		return os;
	}
	
	
	//Resets the game
	public final void resetGame(){

			// Moves on to the next track in mode 32 while keeping score and standings; only
			// per-race timers, flags and the countdown are reset, and a new RaceScreen is built.
			mode = 32;
			flashTimer = 0;
			raceOver = false;
			finished = false;
			race = null;
			race = new RaceScreen(this, mode);
			System.out.println("resetGame : trackNo = " +trackNo);
			trackNo++;
			startTime = 0L;
			endTime = 0L;
			pauseTime = 0L;
			countdown = 30;
			opponentCount = RaceScreen.opponentCount;					
	}
	
	public final void startGame(byte mode) {
		System.out.println("reatarGame--2");
		roundEnded = true;
		raceOver = false;
		finished = false;
		this.mode = mode;
		race = null;
		// The race is built before RaceScreen.opponentCount is changed below, so any read of that
		// count inside the RaceScreen constructor sees the previous game's value.
		race = new RaceScreen(this, this.mode);
		// Modes 50, 34 and 40 run without opponents; every other mode has 9.
		if (this.mode == 50 || this.mode == 34 || this.mode == 40){
			RaceScreen.opponentCount = 0;			
		} else {
			System.out.println("NUMIO!");
			RaceScreen.opponentCount = 9;
		}
		
		
		flashTimer = 0;
		startTime = 0L;
		endTime = 0L;
		pauseTime = 0L;
		countdown = 30;
		canvas.playerName = "player"; 
		
		
		// Points and score are cleared for a new series; in modes 32 and 34 they carry over once
		// trackNo is past 0.
		if ((mode != 32 || trackNo == 0) && (this.mode != 34 || trackNo == 0))
		 {
					
				for (int i = 0 ; i < RaceScreen.opponentCount; ++i) {
					RaceScreen.standings[i].points = 0 ;
				}
				score = 0;
				opponentCount = RaceScreen.opponentCount;					
				
		}
		System.out.println("score:"+score);
	}
	

	//to restore a previously saved game
	public final void restoreGame(String gs) {
		// Expects trackNo#name@score,points,points,...; for 2#player@120,5,3, it sets trackNo 2,
		// name player, score 120 and the first two standings to 5 and 3, then moves the canvas to
		// screen state 75.
		System.out.println("restartGame");
		raceOver = false;
		finished = false;
		flashTimer = 0;
		mode = 32;
		race = null;
		race = new RaceScreen(this, mode);		
		trackNo = Integer.parseInt(gs.substring(0, gs.indexOf('#')));
		NameInput.name = canvas.playerName = gs.substring(gs.indexOf('#') + 1, gs.indexOf('@'));
		System.out.println("trackNo = " + trackNo + " Gc.playerName = " + canvas.playerName);
		int opIndex = 0;
		int opScoreStartIndex = 0;
		// Each comma closes a field: the first is the player's score, and each later one gives the
		// points of standings[opIndex - 1]. Other characters hit continue, so opIndex counts only
		// commas, and digits after the final comma are ignored.
		for (int i = gs.indexOf('@') + 1; i < gs.length(); ++i) {
			if (opIndex == 0 && gs.charAt(i) == ',') {
				score = Integer.parseInt(gs.substring(gs.indexOf('@') + 1, i));
				opScoreStartIndex = i + 1;
				System.out.println("score = " + score);
			} else if (gs.charAt(i) == ',') {	
				RaceScreen.standings[opIndex - 1].points = 
					Integer.parseInt(gs.substring(opScoreStartIndex, i));			
				System.out.println("opp score = " + RaceScreen.standings[opIndex - 1].points);
				opScoreStartIndex = i + 1;
			} else {
				continue;
			}
			++opIndex;
		}
		startTime = 0L;
		endTime = 0L;
		pauseTime = 0L;
		countdown = 30;
		canvas.screenState = 75;
		opponentCount = RaceScreen.opponentCount;			
	}

}

/*
 * Runs the display and input of a full-screen racing game. One integer, screenState, decides what
 * each paint draws and how each key is read. It covers asset loading, menus, option screens, race
 * setup, the race itself and the results. paint first runs any key handling that was put off
 * during a race, then draws the current screen, either straight to the device or into a back
 * buffer that it copies out. keyPressed and keyReleased turn raw key codes into direction, fire
 * and pause flags on gameState, and handleAction then acts on the first set flag for the current
 * screen. Loading is spread across frames: loadImages and loadTrackData each do one step per paint
 * and share loadStep, so a progress bar can be drawn between steps.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends the Nokia FullCanvas, so drawing covers the whole screen with no soft-key labels; key
 * bindings, difficulty and a saved championship live in fields here and are persisted through
 * Settings and SaveStore.
 */
public final class RallyCanvas extends FullCanvas
{
  /**
   * -1 while assets load and 10 during a race. Every other value is a menu or setup screen,
   * handled in both the switch in paint and the switches in handleAction, so a new screen needs a
   * case in each.
   */
  public int screenState;          // current screen / menu ID
  /**
   * These device codes, plus the fixed codes -5, -3, -4, -1 and -2, drive every screen except the
   * race; the user-configured bindings below apply only in the race and on key setup.
   */
  public int fireKeyCode;          // key code of the FIRE game action
  public int leftKeyCode;          // key code of the LEFT game action
  public int rightKeyCode;         // key code of the RIGHT game action
  public int upKeyCode;            // key code of the UP game action
  public int downKeyCode;          // key code of the DOWN game action
  /**
   * Fixed at 128 by 160 in the constructor instead of being read from the canvas; the back buffer
   * is created at this size.
   */
  public int screenWidth;          // canvas width
  public int screenHeight;         // canvas height
  /**
   * Stays null when the platform already double-buffers, and paint uses that null to decide
   * whether a finished frame must be copied to the screen.
   */
  public Image backBuffer;         // off-screen buffer for non-double-buffered devices
  public MenuScreens menuScreen;
  public GameState gameState;
  public Rally midlet;

  // Input state
  public int keyHeld = 0;
  /**
   * Counts splash frames in state 0; once it passes 15 the splash gives way to the intro.
   */
  public int loadFrames = 0;
  /**
   * Refers to this canvas itself and is set at the end of the constructor. keyName and paint reach
   * menuScreen and midlet through it, so neither can run before construction finishes.
   */
  public RallyCanvas canvas;
  /**
   * Key codes the user bound for left, right, fire, up and down, loaded from and saved to
   * Settings. In a race the direction bindings are checked before any game-action mapping; the
   * fire binding is never matched there.
   */
  public int leftKey;
  public int rightKey;
  public int fireKey;
  public int upKey;
  public int downKey;
  /**
   * Serialized championship of the form "track#name@score" followed by the encoded opponent
   * scores. Empty or null means there is nothing to resume, which picks the shorter main menu.
   */
  public String savedGame = "";
  /**
   * Set when a key has been bound on the key setup screen; the next release sees it, ends binding
   * and reloads all keys from Settings.
   */
  public boolean keysChanged = false;
  /**
   * Key setup progress: 0 while moving between rows, 1 right after fire picks a row, 2 while
   * waiting for the key to bind. It returns to 0 when the press that made the binding is released.
   */
  public byte keyConfigStage = 0;

  // Difficulty settings
  public int crashPenalty = 0;             // taken off the top speed per crash
  public int opponentSpeedBonus = 104856;   // added to the opponents' start speed
  public int drift = 0;                     // how hard curves push the car out (32=easy, 48=medium/hard)
  /**
   * Label shown in the options menu; only setDifficulty changes it, together with the three values
   * above.
   */
  public String difficultyName = "Easy";

  public String[] countries = {"Germany", "Italy", "Canada", "United States"};

  // Menu items
  public final String[] mainMenu = {"Main Menu", "New Game", "Help", "Championship Records",
                                    "Game Options", "About", "Quit"};

  /**
   * In every menu array element 0 is the title, so menu row n shows element n+1. This variant adds
   * Resume Game as row 1, so its rows run 0 to 6 instead of 0 to 5.
   */
  public final String[] mainMenuWithResume = {"Main Menu", "New Game", "Resume Game", "Help",
                                              "Championship Records", "Game Options", "About",
                                              "Quit"};

  /**
   * Rows 0 to 4 give Quick Race (mode 20), Practice (50), GP Race (42), Championship (32) and a
   * return to the main menu.
   */
  public final String[] raceTypeMenu = {"Select Race Type", "Quick Race", "Practice",
                                        "GP Race", "Championship", "Main Menu"};

  public final String[] difficultyMenu = {"Difficulty", "Easy", "Medium", "Hard"};
  public final String[] soundMenu = {"Sound", "On", "Off"};
  public final String[] vibraMenu = {"Vibra", "On", "Off"};
  /**
   * Not final, because paint rewrites elements 1, 2, 5 and 6 with the current settings on every
   * frame.
   */
  public String[] optionsMenu = {"Game Options", "Sound", "Vibra", "Language", "Key Setup",
                                 "Difficulty", "Acceleration", "Main Menu"};
  /**
   * paint rewrites element 3 with the current tire choice; row 3, Done, works out the boost limit
   * and then starts the race or goes to qualifying.
   */
  public final String[] tuningMenu = {"Tuning", "Rear Wing", "Front Wing", "Tires: Hard",
                                      "Done", "Main Menu"};

  /**
   * Step counter shared by loadImages and loadTrackData. It must be 0 whenever state -1 or 75 is
   * entered, which is why every path into state 75 resets it first.
   */
  public int loadStep = 0;
  /**
   * Equal to the number of the last case in loadImages.
   */
  public int lastImageLoadStep;
  /**
   * Equal to the number of cases in loadTrackData.
   */
  public int trackLoadSteps = 3;
  public int tickCounter = 0;
  /**
   * Copied from NameInput.name when a championship is saved or named, and written into the saved
   * string.
   */
  public String playerName = "player";

  /**
   * Starts in the loading state (-1). menuScreen and gameState are created before the key bindings
   * are read, and canvas is assigned last.
   */
  public RallyCanvas( Rally rally )
  {
    screenState = -1;
    keysChanged = false;
    midlet = rally;
    screenWidth = 128;
    screenHeight = 160;
    lastImageLoadStep = 7;
    // Keeping the device's own codes for the five game actions lets menus answer the platform's
    // navigation keys, whatever keys the user binds for racing.
    fireKeyCode = getKeyCode( FIRE );
    leftKeyCode = getKeyCode( LEFT );
    rightKeyCode = getKeyCode( RIGHT );
    upKeyCode = getKeyCode( UP );
    downKeyCode = getKeyCode( DOWN );
    menuScreen = new MenuScreens( this );
    gameState = new GameState( this );

    // A stored fire binding equal to the FIRE game-action constant itself is replaced by a real
    // key code: -5 when the device maps FIRE to key 5, otherwise the device's fire code.
    if ( Settings.getInt( "keyFire" ) == FIRE )
    {
      if ( getKeyCode( FIRE ) == KEY_NUM5 )
        Settings.setInt( "keyFire", -5 );
      else
        Settings.setInt( "keyFire", getKeyCode( FIRE ) );
    }

    // If reading the bindings throws, the message is printed and the canvas still comes up with
    // whatever values were read by then.
    try
    {
      loadKeys();
    } catch ( Exception e )
    {
      System.out.println( "jkewhrkewjhr" + e );
    }

    canvas = this;
    // Only a platform without double buffering gets an off-screen image; paint draws into it and
    // copies the whole frame out in one call.
    if ( !isDoubleBuffered() )
      backBuffer = Image.createImage( screenWidth, screenHeight );

  }

  /**
   * Builds the label key setup shows for a key code. The tests run in order, so a fire key that is
   * also KEY_NUM5 is labelled "5" and not with the fire text. Codes -1 to -4, the fire codes, 0
   * and KEY_NUM0 use entries of menuScreen.texts, and digits, # and * use their own characters.
   */
  public final String keyName( int keyCode )
  {
    try
    {
      // Used only in the fallback label: any other code gets texts[39] followed by its absolute
      // value, so -7 gives that text plus " 7".
      int relativeCode = Math.abs( keyCode );
      if ( keyCode == -3 )
        return canvas.menuScreen.texts[ 31 ];
      if ( keyCode == -4 )
        return canvas.menuScreen.texts[ 32 ];
      if ( keyCode == -1 )
        return canvas.menuScreen.texts[ 12 ];
      if ( keyCode == -2 )
        return canvas.menuScreen.texts[ 30 ];
      if ( keyCode == KEY_NUM1 )
        return "1";
      if ( keyCode == KEY_NUM2 )
        return "2";
      if ( keyCode == KEY_NUM3 )
        return "3";
      if ( keyCode == KEY_NUM4 )
        return "4";
      if ( keyCode == KEY_NUM5 )
        return "5";
      if ( keyCode == fireKeyCode || keyCode == -5 )
        return canvas.menuScreen.texts[ 70 ];
      if ( keyCode == KEY_NUM6 )
        return "6";
      if ( keyCode == KEY_NUM7 )
        return "7";
      if ( keyCode == KEY_NUM8 )
        return "8";
      if ( keyCode == KEY_NUM9 )
        return "9";
      if ( keyCode == KEY_POUND )
        return "#";
      if ( keyCode == KEY_STAR )
        return "*";
      if ( keyCode == KEY_NUM0 )
        return canvas.menuScreen.texts[ 38 ];
      if ( keyCode == 0 )
        return canvas.menuScreen.texts[ 38 ];
      else
        return canvas.menuScreen.texts[ 39 ]
            + " " + relativeCode;
    } catch ( Exception e )
    {
      System.out.println( "asdgjh " + e );
    }
    // Reached only when a lookup throws, for example if texts is not loaded yet; the label is then
    // the raw code in brackets, such as "[ -7 ]".
    return "[ " + keyCode + " ]";
  }

  /**
   * Reads the five bindings. When all four direction bindings are 0 there has been no setup, so
   * keypad 4, 6, 2 and 8 are written back and used; the fire binding gets no default here.
   */
  public final void loadKeys()
  {
    leftKey = Settings.getInt( "keyLeft" );
    rightKey = Settings.getInt( "keyRight" );
    fireKey = Settings.getInt( "keyFire" );
    upKey = Settings.getInt( "keyUp" );
    downKey = Settings.getInt( "keyDown" );
    if ( leftKey == 0 && rightKey == 0 && upKey == 0 && downKey == 0 )
    {
      Settings.setInt( "keyLeft", KEY_NUM4 );
      Settings.setInt( "keyRight", KEY_NUM6 );
      Settings.setInt( "keyUp", KEY_NUM2 );
      Settings.setInt( "keyDown", KEY_NUM8 );
      leftKey = KEY_NUM4;
      rightKey = KEY_NUM6;
      upKey = KEY_NUM2;
      downKey = KEY_NUM8;
    }
  }

  /**
   * Writes all five bindings to Settings. Key setup calls it when Done is chosen and no free save
   * slot is found.
   */
  public final void saveKeys()
  {
    Settings.setInt( "keyRight", rightKey );
    Settings.setInt( "keyLeft", leftKey );
    Settings.setInt( "keyFire", fireKey );
    Settings.setInt( "keyUp", upKey );
    Settings.setInt( "keyDown", downKey );
  }

  /**
   * Does one loading step per call, called from paint while the state is -1, so the loading bar is
   * redrawn between steps. Each case moves loadStep on only after all its createImage calls
   * succeed. On an exception the message is printed and loadStep stays, so the same step runs
   * again on the next paint.
   */
  private void loadImages()
  {
    try
    {
      switch ( loadStep )
      {
        case 0:
          menuScreen.keyImage = Image.createImage( "/k.png" );
          menuScreen.headerImage = Image.createImage( "/ts.png" );
          RaceScreen.trackMapImages[ 0 ] = Image.createImage( "/0.png" );
          RaceScreen.trackMapImages[ 1 ] = Image.createImage( "/1.png" );
          RaceScreen.trackMapImages[ 2 ] = Image.createImage( "/2.png" );
          loadStep++;
          break;
        case 1:
          gameState.markerImage = Image.createImage( "/bt.png" );
          RaceScreen.trackMapImages[ 3 ] = Image.createImage( "/3.png" );
          loadStep++;
          break;
        case 2:
          RaceScreen.startLineImages[ 0 ] = Image.createImage( "/st1.png" );
          RaceScreen.startLineImages[ 1 ] = Image.createImage( "/st2.png" );
          RaceScreen.startLineImages[ 2 ] = Image.createImage( "/st3.png" );
          loadStep++;
          break;
        case 3:
          RaceScreen.playerCarImages[ 0 ] = Image.createImage( "/car0.png" );
          RaceScreen.playerCarImages[ 1 ] = Image.createImage( "/car1.png" );
          RaceScreen.playerCarImages[ 2 ] = Image.createImage( "/car2.png" );
          loadStep++;
          break;
        case 4:
          RaceScreen.opponentCarImages[ 0 ][ 0 ] = Image.createImage( "/yaircar0.png" );
          RaceScreen.opponentCarImages[ 0 ][ 1 ] = Image.createImage( "/yaircar1.png" );
          RaceScreen.opponentCarImages[ 0 ][ 2 ] = Image.createImage( "/yaircar2.png" );
          RaceScreen.opponentCarImages[ 0 ][ 3 ] = Image.createImage( "/yaircar3.png" );
          RaceScreen.opponentCarImages[ 0 ][ 4 ] = Image.createImage( "/yaircar4.png" );
          loadStep++;
          break;
        case 5:
          RaceScreen.opponentCarImages[ 1 ][ 0 ] = Image.createImage( "/gaircar0.png" );
          RaceScreen.opponentCarImages[ 1 ][ 1 ] = Image.createImage( "/gaircar1.png" );
          RaceScreen.opponentCarImages[ 1 ][ 2 ] = Image.createImage( "/gaircar2.png" );
          RaceScreen.opponentCarImages[ 1 ][ 3 ] = Image.createImage( "/gaircar3.png" );
          RaceScreen.opponentCarImages[ 1 ][ 4 ] = Image.createImage( "/gaircar4.png" );
          loadStep++;
          break;
        case 6:
          String locale = menuScreen.languageNames[ 0 ];
          // The locale code is everything after the first comma of the first language entry. With
          // no comma, indexOf gives -1 and the whole entry is used.
          menuScreen.localeCode = locale.substring( locale.indexOf( ',' ) + 1, locale.length() );
          menuScreen.loadText( "texts", menuScreen.texts, 0, 3096 );
          loadStep++;
          break;
        case 7:
          menuScreen.titleImage = Image.createImage( "/t.png" );
          // Step 7 ends loading by going to the sound prompt, 808, and does not advance loadStep.
          screenState = 808;
          break;
        default:
          break;

      }

    } catch ( Exception e )
    {
      System.out.println( "here" + e + " loadCtr = " + loadStep );
    }
  }

  /**
   * Does one track-loading step per paint in state 75. Every track table is indexed by trackNo -
   * FIRST_TRACK; the sky color column is shifted by colorScheme, while stripe and road always use
   * columns 1 and 2. Errors are printed and the step runs again on the next paint.
   */
  private void loadTrackData()
  {
    try
    {
      switch ( loadStep )
      {
        case 0:
          System.out.println( "LOADIO!" + (gameState.trackNo - GameState.FIRST_TRACK) );
          RaceScreen.trackLength = RaceScreen.trackLengths[ gameState.trackNo - GameState.FIRST_TRACK ];
          RaceScreen.skyColor = RaceScreen.colorSchemes[ gameState.trackNo - GameState.FIRST_TRACK ][ 0 + RaceScreen.colorScheme ];
          RaceScreen.stripeColor = RaceScreen.colorSchemes[ gameState.trackNo - GameState.FIRST_TRACK ][ 1 ];
          RaceScreen.roadColor = RaceScreen.colorSchemes[ gameState.trackNo - GameState.FIRST_TRACK ][ 2 ];
          RaceScreen.curveTable = RaceScreen.trackCurves[ gameState.trackNo - GameState.FIRST_TRACK ];
          RaceScreen.mapPoints = RaceScreen.trackMapPoints[ gameState.trackNo - GameState.FIRST_TRACK ];
          loadStep++;
          break;
        case 1:
          // The near scenery file name is built from trackNo, so trackNo 2 loads "/f2.png".
          gameState.nearSceneryImage = Image.createImage( "/f" + gameState.trackNo + ".png" );
          loadStep++;
          break;
        case 2:
          gameState.background = Image.createImage( "/f.png" );
          // The last step starts the race by going to state 10.
          screenState = 10;
          break;
        default:
          break;
      }

    } catch ( Exception e )
    {
      System.out.println( "loadTrackData()" + e );
    }
  }

  /**
   * Outside key setup, a press or release put off during a race (pendingPress or pendingRelease)
   * is handled here, before drawing, so its effect shows in the same frame. Key setup is left out
   * because keyPressed and keyReleased handle its keys completely.
   */
  public final void paint( Graphics hGraphics )
  {

    if ( screenState != 200 )
    {
      if ( gameState.pendingPress )
        handleAction();
      if ( gameState.pendingRelease )
        resetKeys();
    }

    // Keeps the device graphics so the back buffer can be copied onto it once the frame is drawn.
    Graphics hGraphicsBak = hGraphics;
    if ( backBuffer != null )
      hGraphics = backBuffer.getGraphics();
    if ( screenState == 10 )
      gameState.paint( hGraphics );
    else
    {
      switch ( screenState )
      {
        // Runs one loading step, then draws the progress bar over the result.
        case -1:
          loadImages();
          menuScreen.drawLoadingBar( hGraphics );
          break;
        case 0:
          // Asks for the background music on every splash frame while sound is on.
          if ( gameState.soundEnabled )
            MusicPlayer.playSound( MusicPlayer.bgMusic, 0 );
          // With no logo image, for example after choosing a race type cleared it, the splash is
          // skipped at once.
          if ( menuScreen.logoImage == null )
          {
            screenState = 1;
            break;
          }
          loadFrames++;
          // loadFrames counts up from 0, so with a logo the splash lasts 16 frames before the
          // intro.
          if ( loadFrames > 15 )
          {
            screenState = 1;
            break;
          }
          menuScreen.drawSplash( hGraphics );
          break;
        case 1:
          menuScreen.drawIntro( hGraphics );
          break;
        case 2:
          // The resume variant is drawn when a race is paused or a saved championship string
          // exists; handleAction uses the same test to size the menu.
          if ( !gameState.pauseRequested && ( savedGame == "" || savedGame == null ) )
            menuScreen.drawMenu( hGraphics, mainMenu );
          else
            menuScreen.drawMenu( hGraphics, mainMenuWithResume );
          break;
        case 3:
          // Help text is read lazily into 50 slots and set back to null when the screen is left,
          // so it is read again, in the current language, on the next visit.
          if ( menuScreen.helpLines == null )
          {
            menuScreen.helpLines = new String[ 50 ];
            menuScreen.loadText( "help", menuScreen.helpLines, 0, 500 );
          }
          menuScreen.drawListScreen( hGraphics, "Help", menuScreen.helpLines );
          break;
        case 4:
          if ( menuScreen.aboutLines == null )
          {
            menuScreen.aboutLines = new String[ 30 ];
            // The first two About lines come from the MIDlet-Name and MIDlet-Version application
            // properties, and the text file fills lines from index 2.
            menuScreen.aboutLines[ 0 ] = canvas.midlet.getAppProperty( "MIDlet-Name" );
            menuScreen.aboutLines[ 1 ] = canvas.midlet.getAppProperty( "MIDlet-Version" );
            menuScreen.loadText( "about", menuScreen.aboutLines, 2, 120 );
          }
          menuScreen.drawListScreen( hGraphics, "About", menuScreen.aboutLines );
          break;
        case 5:
          menuScreen.drawChampionshipRecords( hGraphics );
          break;
        case 15:
          // The labels are rebuilt every frame so they show toggles made in handleAction at once.
          optionsMenu[ 1 ] = "Sound " + ( gameState.soundEnabled ? "On" : "Off" );
          optionsMenu[ 2 ] = "Vibra " + ( gameState.effectsEnabled ? "On" : "Off" );
          optionsMenu[ 5 ] = "Difficulty " + canvas.difficultyName;
          optionsMenu[ 6 ] = "Acceleration: " + ( gameState.autoAcceleration ? "Auto" : "Manual" );
          menuScreen.drawMenu( hGraphics, optionsMenu );
          break;
        case 16:
          menuScreen.drawMenu( hGraphics, difficultyMenu );
          break;
        case 17:
          menuScreen.drawMenu( hGraphics, soundMenu );
          break;
        case 18:
          menuScreen.drawMenu( hGraphics, vibraMenu );
          break;
        case 19:
          menuScreen.drawLanguageMenu( hGraphics );
          break;
        case 31:
          menuScreen.drawMenu( hGraphics, raceTypeMenu );
          break;
        // An exception while drawing the track choice is printed and the frame still finishes.
        case 36:
          try
          {
            menuScreen.drawTrackSelectionArrows( hGraphics );
          } catch ( Exception e )
          {
            System.out.println( "track error" );
          }
          break;
        // Advances track loading by one step, then draws its bar; the race begins when the last
        // step sets state 10.
        case 75:
          try
          {
            loadTrackData();
            menuScreen.drawTrackBar( hGraphics );
          } catch ( Exception e )
          {
            System.out.println( "loader 1 error = " + e );
            e.printStackTrace();
          }
          break;
        case 80:
          menuScreen.drawRaceResults( hGraphics );
          break;
        case 85:
          menuScreen.drawRaceResultsWithNames( hGraphics );
          break;
        case 90:
          menuScreen.drawChampionship( hGraphics );
          break;
        case 100:
          menuScreen.drawNameEntry( hGraphics );
          break;
        case 200:
          menuScreen.drawKeySetup( hGraphics );
          break;
        case 700:
          menuScreen.drawConfirmExit( hGraphics );
          break;
        case 800:
          menuScreen.drawTrackSelection( hGraphics );
          break;
        case 801:
          menuScreen.drawWeather( hGraphics, false );
          break;
        case 802:
          menuScreen.drawWeather( hGraphics, true );
          break;
        case 803:
          menuScreen.drawLapCount( hGraphics );
          break;
        case 804:
          menuScreen.drawPitStop( hGraphics );
          break;
        case 805:
          menuScreen.drawTuning( hGraphics, false );
          break;
        case 806:
          menuScreen.drawTuning( hGraphics, true );
          break;
        case 807:
          // The tire label is refreshed each frame after the tuning menu toggles hardTires.
          tuningMenu[ 3 ] = "Tires: " + ( RaceScreen.hardTires ? "Hard" : "Soft" );
          menuScreen.drawMenu( hGraphics, tuningMenu );
          break;
        case 808:
          menuScreen.drawSoundOptions( hGraphics );
          break;
        case 809:
          menuScreen.drawPitStops( hGraphics );
          break;
        case 810:
          menuScreen.drawQualifying( hGraphics );
          break;
        case 811:
          menuScreen.drawQualifyingResults( hGraphics );
          break;
        default:
          break;
      }
    }
    // The frame is copied out only when drawing went to the back buffer.
    if ( hGraphics != hGraphicsBak )
      hGraphicsBak.drawImage( backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP );
  }

  /**
   * In a race, the user's bindings are checked first, then KEY_NUM0 for pause, then the device
   * game action, so device arrows also steer. Handling is put off to the next paint through
   * pendingPress, and fire is not read during a race. On other screens the device codes and the
   * fixed codes -5 and -1 to -4 are matched, and handleAction runs at once.
   */
  public final void keyPressed( int keyCode )
  {
    if ( screenState != 200 )
    {
      if ( screenState == 10 )
      {
        if ( keyCode == leftKey )
          gameState.left = true;
        else if ( keyCode == rightKey )
          gameState.right = true;
        else if ( keyCode == upKey )
          gameState.up = true;
        else if ( keyCode == downKey )
          gameState.down = true;
        else if ( keyCode == KEY_NUM0 )
          gameState.pause = true;
        else
        {
          int i = getGameAction( keyCode );
          if ( i == UP )
            gameState.up = true;
          else if ( i == DOWN )
            gameState.down = true;
          else if ( i == LEFT )
            gameState.left = true;
          else if ( i == RIGHT )
            gameState.right = true;
        }
        gameState.pendingPress = true;
      } else
      {
        if ( keyCode == fireKeyCode || -5 == keyCode )
          gameState.fire = true;
        else if ( keyCode == leftKeyCode || -3 == keyCode )
          gameState.left = true;
        else if ( keyCode == rightKeyCode || -4 == keyCode )
          gameState.right = true;
        else if ( keyCode == upKeyCode || -1 == keyCode )
          gameState.up = true;
        else if ( keyCode == downKeyCode || -2 == keyCode )
          gameState.down = true;
        else if ( keyCode == KEY_NUM0 )
          gameState.pause = true;
        else
        {
          int j = getGameAction( keyCode );
          if ( j == FIRE )
            gameState.fire = true;
        }
        handleAction();
      }

      // clearKeys is set when a race is left for the menu (pause or hideNotify). Clearing every
      // flag on the next key event stops the keys held in the race from acting on the menu.
      if ( gameState.clearKeys )
      {
        gameState.up = gameState.down = gameState.left = gameState.right = gameState.fire = gameState.pendingPress = gameState.pendingRelease = gameState.clearKeys = false;
      }
    } else
    {
      // On key setup, keyHeld lets only the first press before a release act, so a held key cannot
      // move the cursor or bind twice.
      if ( keyHeld == 0 )
      {
        // Rows 0 to 3 bind left, right, up and down, and row 4 is Done. Moving is allowed only
        // while no binding is in progress, and wrapping into or out of row 4 clears waitingForKey.
        if ( keyCode == upKeyCode || keyCode == KEY_NUM2 || -1 == keyCode )
        {
          if (keyConfigStage == 0)
          {
            if (menuScreen.selectedIndex > 0)
            {
              if (menuScreen.selectedIndex == 4)
                menuScreen.waitingForKey = false;
              menuScreen.selectedIndex--;
            } else
            {
              menuScreen.selectedIndex = 4;
              menuScreen.waitingForKey = false;
            }
          }
        } else if ( keyCode == downKeyCode || keyCode == KEY_NUM8 || -2 == keyCode )
        {
          if (keyConfigStage == 0)
          {
            if (menuScreen.selectedIndex < 4)
              menuScreen.selectedIndex++;
            else
            {
              menuScreen.selectedIndex = 0;
              menuScreen.waitingForKey = false;
            }
          }
        } else if ( keyCode == fireKeyCode || keyCode == KEY_NUM5 || -5 == keyCode )
        {

          switch ( menuScreen.selectedIndex )
          {
            // Done at stage 0: when Settings.saveSlots has a free slot at indices 1 to 5, the
            // screen stays and waitingForKey is set. Only without a free slot are the bindings
            // saved and the options screen (15) shown.
            case 4:
              if (keyConfigStage < 1)
              {
                // end key setup
                if ( hasFreeSaveSlot() )
                {
                  menuScreen.waitingForKey = true;
                  screenState = 200;
                } else
                {
                  screenState = 15;
                  saveKeys();
                  menuScreen.selectedIndex = 0;
                }
              }
              break;
            // Fire on a binding row starts binding at stage 1; the stage check below then raises
            // it to 2 during this same press.
            default:
              // start key setup
              if (keyConfigStage < 1)
                keyConfigStage = 1;
              menuScreen.waitingForKey = true;
              break;
          }

        }

        if (keyConfigStage > 0)
        {
          // the confirming press advances the stage, the next key is assigned
          if (keyConfigStage == 1 && (keyCode == fireKeyCode || keyCode == KEY_NUM5 || -5 == keyCode))
            keyConfigStage++;
          else if (keyCode != KEY_NUM0 && keyCode != 0)
          {
            // The bound key goes to both Settings and the field, so it works at once; KEY_NUM0 and
            // 0 are refused. Because the navigation branches only act at stage 0, up, down and
            // fire can themselves be bound. For example: fire on row 0, release, press 4, and
            // leftKey becomes KEY_NUM4.
            switch (menuScreen.selectedIndex)
            {
              case 0:
                Settings.setInt("keyLeft", keyCode);
                leftKey = keyCode;
                break;
              case 1:
                Settings.setInt("keyRight", keyCode);
                rightKey = keyCode;
                break;
              case 2:
                Settings.setInt("keyUp", keyCode);
                upKey = keyCode;
                break;
              case 3:
                Settings.setInt("keyDown", keyCode);
                downKey = keyCode;
                break;
            }
            keysChanged = true;
          }
        } // active config stage
      } // keyHeld == 0

      // Marks a press as taken until keyReleased resets it.
      keyHeld = 1;
    } // key setup screen
  }

  /**
   * Mirror of keyPressed: it clears the same flags. In a race it sets pendingRelease so paint
   * calls resetKeys; on other screens it calls resetKeys at once.
   */
  public final void keyReleased( int keyCode )
  {
    if ( screenState != 200 )
    {
      if ( screenState == 10 )
      {
        if ( keyCode == leftKey )
          gameState.left = false;
        else if ( keyCode == rightKey )
          gameState.right = false;
        else if ( keyCode == upKey )
          gameState.up = false;
        else if ( keyCode == downKey )
          gameState.down = false;
        else if ( keyCode == KEY_NUM0 )
          gameState.pause = false;
        else
        {
          int i = getGameAction( keyCode );
          if ( i == UP )
            gameState.up = false;
          else if ( i == DOWN )
            gameState.down = false;
          else if ( i == LEFT )
            gameState.left = false;
          else if ( i == RIGHT )
            gameState.right = false;
        }
        gameState.pendingRelease = true;
      } else
      {
        if ( keyCode == fireKeyCode || -5 == keyCode )
          gameState.fire = false;
        else if ( keyCode == leftKeyCode || -3 == keyCode )
          gameState.left = false;
        else if ( keyCode == rightKeyCode || -4 == keyCode )
          gameState.right = false;
        else if ( keyCode == upKeyCode || -1 == keyCode )
          gameState.up = false;
        else if ( keyCode == downKeyCode || -2 == keyCode )
          gameState.down = false;
        else if ( keyCode == KEY_NUM0 )
          gameState.pause = false;
        else
        {
          int j = getGameAction( keyCode );
          if ( j == FIRE )
            gameState.fire = false;
        }
        resetKeys();
      }

      if ( gameState.clearKeys )
      {
        gameState.up = gameState.down = gameState.left = gameState.right = gameState.fire = gameState.pendingPress = gameState.pendingRelease = gameState.clearKeys = false;
      }
    } else
    {
      // On key setup a release lets the next press act again. After a binding it returns to stage
      // 0 and reloads every binding from Settings.
      if ( keyHeld == 1 )
        keyHeld = 0;

      if (keysChanged)
      {
        keyConfigStage = 0;
        menuScreen.waitingForKey = false;
        loadKeys();
        keysChanged = false;
      }
    }
  }

  /**
   * Acts once per press: it does nothing unless keyHeld is 0, and sets keyHeld to 1 at the end, so
   * nothing more happens until a release runs resetKeys. Only the first set flag acts, checked in
   * the order right, left, up, down, fire. In a race only the pause flag is read.
   */
  private void handleAction()
  {
    gameState.pendingPress = false;
    if ( keyHeld == 0 )
    {
      if ( screenState == 10 )
      {
        if ( gameState.pause )
        {
          menuScreen.selectedIndex = 0;
          gameState.pauseRequested = true;
          // In a championship the progress is saved as "trackNo#name@score" followed by the
          // opponent scores; track 1, name "player" and score 250 give a string starting
          // "1#player@250".
          if ( gameState.mode == 32 )
          {
            playerName = NameInput.name;
            savedGame = gameState.trackNo + "#" + playerName + "@" + gameState.score + GameState.encodeOpponentScores();
            System.out.println( "48 temp1 = " + savedGame );
            SaveStore.saveGame( savedGame );
          }
          gameState.clearKeys = true;
          screenState = 2;
          menuScreen.selectedIndex = 0;
          // startTime marks the start of the pause; resuming stamps endTime from the same menu.
          gameState.startTime = System.currentTimeMillis();
        }
      }
      else if ( gameState.right )
        switch ( screenState )
        {

          case 100:
            NameInput.handleInput( 1 );
            break;

          case 806:
            // Both wing settings stay between 20 and 70.
            if ( RaceScreen.rearWing < 70 )
              RaceScreen.rearWing++;
            break;

          case 805:
            if ( RaceScreen.frontWing < 70 )
              RaceScreen.frontWing++;
            break;

          case 803:
            // Each press adds one lap to the race length.
            GameState.lapCount++;
            break;

          case 802:
            // Right cycles Sunny, Cloudy, Drizzle and back to Sunny; any other weather string is
            // left as it is.
            if ( RaceScreen.weather.equals( "Sunny" ) )
              RaceScreen.weather = "Cloudy";
            else if ( RaceScreen.weather.equals( "Cloudy" ) )
              RaceScreen.weather = "Drizzle";
            else if ( RaceScreen.weather.equals( "Drizzle" ) )
              RaceScreen.weather = "Sunny";
            break;

          case 36:
            // Track selection wraps over rows 0 to 3, and the track number is set equal to the
            // row.
            menuScreen.selectedIndex++;
            if ( menuScreen.selectedIndex > 3 )
              menuScreen.selectedIndex = 0;
            switch ( menuScreen.selectedIndex )
            {
              case 0:
                gameState.trackNo = 0;
                break;
              case 1:
                gameState.trackNo = 1;
                break;
              case 2:
                gameState.trackNo = 2;
                break;
              case 3:
                gameState.trackNo = 3;
                break;
            }
            break;

          case 809:
            switch ( menuScreen.selectedIndex )
            {
              case 0:
                // Row 0 adds a stop, up to 3, and spreads all three planned laps evenly: stop k
                // goes at k*lapCount/(count+1). For 10 laps, going from 1 to 2 stops gives 10/3=3,
                // 20/3=6 and 30/3=10.
                if ( RaceScreen.pitStopCount < 3 )
                {
                  RaceScreen.pitStopCount++;
                  RaceScreen.pitStopLaps.setElementAt( new Integer( GameState.lapCount / ( RaceScreen.pitStopCount + 1 ) ), 0 );
                  RaceScreen.pitStopLaps.setElementAt( new Integer( ( 2 * GameState.lapCount ) / ( RaceScreen.pitStopCount + 1 ) ), 1 );
                  RaceScreen.pitStopLaps.setElementAt( new Integer( ( 3 * GameState.lapCount ) / ( RaceScreen.pitStopCount + 1 ) ), 2 );
                }
                break;
              case 1:
                // Rows 1 to 3 move a stop one lap later. It stays at least one lap before the next
                // active stop, or at most lapCount-1 when it is the last stop; with 10 laps a
                // single stop at 8 moves to 9 and no further.
                if ( RaceScreen.pitStopCount > 1 )
                {
                  if ( ( (Integer)RaceScreen.pitStopLaps.elementAt( 0 ) ).intValue() < ( (Integer)RaceScreen.pitStopLaps.elementAt( 1 ) ).intValue() - 1 )
                    RaceScreen.pitStopLaps.setElementAt( new Integer( ( (Integer)RaceScreen.pitStopLaps.elementAt( 0 ) ).intValue() + 1 ), 0 );
                } else if ( ( (Integer)RaceScreen.pitStopLaps.elementAt( 0 ) ).intValue() < GameState.lapCount - 1 )
                  RaceScreen.pitStopLaps.setElementAt( new Integer( ( (Integer)RaceScreen.pitStopLaps.elementAt( 0 ) ).intValue() + 1 ), 0 );
                break;
              case 2:
                if ( RaceScreen.pitStopCount > 2 )
                {
                  if ( ( (Integer)RaceScreen.pitStopLaps.elementAt( 1 ) ).intValue() < ( (Integer)RaceScreen.pitStopLaps.elementAt( 2 ) ).intValue() - 1 )
                    RaceScreen.pitStopLaps.setElementAt( new Integer( ( (Integer)RaceScreen.pitStopLaps.elementAt( 1 ) ).intValue() + 1 ), 1 );
                } else if ( ( (Integer)RaceScreen.pitStopLaps.elementAt( 1 ) ).intValue() < GameState.lapCount - 1 )
                  RaceScreen.pitStopLaps.setElementAt( new Integer( ( (Integer)RaceScreen.pitStopLaps.elementAt( 1 ) ).intValue() + 1 ), 1 );
                break;
              case 3:
                if ( ( (Integer)RaceScreen.pitStopLaps.elementAt( 2 ) ).intValue() < GameState.lapCount - 1 )
                  RaceScreen.pitStopLaps.setElementAt( new Integer( ( (Integer)RaceScreen.pitStopLaps.elementAt( 2 ) ).intValue() + 1 ), 2 );
                break;
            }
            break;
        }
      else if ( gameState.left )
        switch ( screenState )
        {

          case 100:
            NameInput.handleInput( 0 );
            break;

          case 806:
            if ( RaceScreen.rearWing > 20 )
              RaceScreen.rearWing--;
            break;

          case 805:
            if ( RaceScreen.frontWing > 20 )
              RaceScreen.frontWing--;
            break;

          // The lap count cannot drop below 1.
          case 803:
            if ( GameState.lapCount > 1 )
              GameState.lapCount--;
            break;

          case 802:
            // Left cycles the weather the other way: Sunny, Drizzle, Cloudy, Sunny.
            if ( RaceScreen.weather.equals( "Sunny" ) )
              RaceScreen.weather = "Drizzle";
            else if ( RaceScreen.weather.equals( "Drizzle" ) )
              RaceScreen.weather = "Cloudy";
            else if ( RaceScreen.weather.equals( "Cloudy" ) )
              RaceScreen.weather = "Sunny";
            break;

          case 36:
            menuScreen.selectedIndex--;
            if ( menuScreen.selectedIndex < 0 )
              menuScreen.selectedIndex = 3;
            switch ( menuScreen.selectedIndex )
            {
              case 0:
                gameState.trackNo = 0;
                break;
              case 1:
                gameState.trackNo = 1;
                break;
              case 2:
                gameState.trackNo = 2;
                break;
              case 3:
                gameState.trackNo = 3;
                break;
            }
            break;

          case 809:
            switch ( menuScreen.selectedIndex )
            {
              case 0:
                // Removing a stop keeps at least one and leaves the planned laps untouched. The
                // rows below move a stop one lap earlier, the first not below lap 1 and the others
                // at least one lap after the stop before.
                if ( RaceScreen.pitStopCount > 1 )
                  RaceScreen.pitStopCount--;
                break;
              case 1:
                if ( ( (Integer)RaceScreen.pitStopLaps.elementAt( 0 ) ).intValue() > 1 )
                  RaceScreen.pitStopLaps.setElementAt( new Integer( ( (Integer)RaceScreen.pitStopLaps.elementAt( 0 ) ).intValue() - 1 ), 0 );
                break;
              case 2:
                if ( ( (Integer)RaceScreen.pitStopLaps.elementAt( 1 ) ).intValue() > ( (Integer)RaceScreen.pitStopLaps.elementAt( 0 ) ).intValue() + 1 )
                  RaceScreen.pitStopLaps.setElementAt( new Integer( ( (Integer)RaceScreen.pitStopLaps.elementAt( 1 ) ).intValue() - 1 ), 1 );
                break;
              case 3:
                if ( ( (Integer)RaceScreen.pitStopLaps.elementAt( 2 ) ).intValue() > ( (Integer)RaceScreen.pitStopLaps.elementAt( 1 ) ).intValue() + 1 )
                  RaceScreen.pitStopLaps.setElementAt( new Integer( ( (Integer)RaceScreen.pitStopLaps.elementAt( 2 ) ).intValue() - 1 ), 2 );
                break;
            }
            break;
        }
      else if ( gameState.up )
        switch ( screenState )
        {

          case 2:
            // The last row index is 5 for the six-row menu and 6 with Resume, found by the same
            // test paint uses to choose the menu.
            int menuSize = ( !gameState.pauseRequested && ( savedGame == "" || savedGame == null ) ) ? 5 : 6;
            if ( menuScreen.selectedIndex > 0 )
              menuScreen.selectedIndex--;
            else
              menuScreen.selectedIndex = menuSize;
            break;

          case 808:
          case 700:
            if ( menuScreen.selectedIndex > 0 )
              menuScreen.selectedIndex--;
            else
              menuScreen.selectedIndex = 1;
            break;

          // Each menu wraps at its own last row: options 6, difficulty 2, sound and vibra 1,
          // tuning 4, race type 4, and pit stops pitStopCount (one count row plus one row per
          // stop).
          case 15:
            if ( menuScreen.selectedIndex > 0 )
              menuScreen.selectedIndex--;
            else
              menuScreen.selectedIndex = 6;
            break;

          case 16:
            if ( menuScreen.selectedIndex > 0 )
              menuScreen.selectedIndex--;
            else
              menuScreen.selectedIndex = 2;
            break;

          case 17:
          case 18:
            if ( menuScreen.selectedIndex > 0 )
              menuScreen.selectedIndex--;
            else
              menuScreen.selectedIndex = 1;
            break;

          case 19:
            if ( menuScreen.selectedIndex > 0 )
              menuScreen.selectedIndex--;
            else
              menuScreen.selectedIndex = menuScreen.languageCount - 1;
            break;

          case 807:
            if ( menuScreen.selectedIndex > 0 )
              menuScreen.selectedIndex--;
            else
              menuScreen.selectedIndex = 4;
            break;

          case 809:
            if ( menuScreen.selectedIndex > 0 )
              menuScreen.selectedIndex--;
            else
              menuScreen.selectedIndex = RaceScreen.pitStopCount;
            break;

          default:
            break;

          case 31:
            if ( menuScreen.selectedIndex > 0 )
              menuScreen.selectedIndex--;
            else
              menuScreen.selectedIndex = 4;
            break;

          case 3:
          case 5:
          case 80:
          case 85:
          case 90:
          case 811:
            // Scrolling screens move by 8 per press, and the offset is capped at 0 so the content
            // cannot scroll past its top.
            menuScreen.scrollOffset += 8;
            if (menuScreen.scrollOffset >= 0)
              menuScreen.scrollOffset = 0;
            break;

          case 4:
            menuScreen.scrollOffset += 8;
            if (menuScreen.scrollOffset >= 0)
              menuScreen.scrollOffset = 0;
            break;

          // Name entry gets a direction code: 0 left, 1 right, 2 up, 3 down; 4 is fire.
          case 100:
            NameInput.handleInput( 2 );
            break;
        }
      else if ( gameState.down )
        switch ( screenState )
        {

          case 2:
            int menuSize = ( !gameState.pauseRequested && ( savedGame == "" || savedGame == null ) ) ? 5 : 6;
            if ( menuScreen.selectedIndex < menuSize )
              menuScreen.selectedIndex++;
            else
              menuScreen.selectedIndex = 0;
            break;

          case 808:
          case 700:
            if ( menuScreen.selectedIndex < 1 )
              menuScreen.selectedIndex++;
            else
              menuScreen.selectedIndex = 0;
            break;

          case 15:
            if ( menuScreen.selectedIndex < 6 )
              menuScreen.selectedIndex++;
            else
              menuScreen.selectedIndex = 0;
            break;

          case 16:
            if ( menuScreen.selectedIndex < 2 )
              menuScreen.selectedIndex++;
            else
              menuScreen.selectedIndex = 0;
            break;

          case 17:
          case 18:
            if ( menuScreen.selectedIndex < 1 )
              menuScreen.selectedIndex++;
            else
              menuScreen.selectedIndex = 0;
            break;

          case 19:
            if ( menuScreen.selectedIndex < menuScreen.languageCount - 1 )
              menuScreen.selectedIndex++;
            else
              menuScreen.selectedIndex = 0;
            break;

          case 807:
            if ( menuScreen.selectedIndex < 4 )
              menuScreen.selectedIndex++;
            else
              menuScreen.selectedIndex = 0;
            break;

          case 809:
            if ( menuScreen.selectedIndex < RaceScreen.pitStopCount )
              menuScreen.selectedIndex++;
            else
              menuScreen.selectedIndex = 0;
            break;

          default:
            break;

          case 31:
            if ( menuScreen.selectedIndex < 4 )
              menuScreen.selectedIndex++;
            else
              menuScreen.selectedIndex = 0;
            break;

          case 3:
          case 5:
          case 80:
          case 85:
          case 90:
          case 811:
            // Down lowers the offset by 8; no lower limit is applied here.
            menuScreen.scrollOffset -= 8;
            break;

          case 4:
            menuScreen.scrollOffset -= 8;
            break;

          case 100:
            NameInput.handleInput( 3 );
            break;

        }
      else if ( gameState.fire )
        switch ( screenState )
        {

          case 2:
            // The row numbers differ between the two menus: in the resume variant row 1 is Resume
            // and every later row shifts down by one.
            if ( !gameState.pauseRequested && ( savedGame == "" || savedGame == null ) )
              switch ( menuScreen.selectedIndex )
              {
                case 0:
                  menuScreen.selectedIndex = 0;
                  screenState = 31;
                  break;

                case 1:
                  menuScreen.selectedIndex = 0;
                  menuScreen.scrollOffset = 0;
                  screenState = 3;
                  break;

                case 2:
                  menuScreen.selectedIndex = 0;
                  screenState = 5;
                  break;

                case 3:
                  menuScreen.selectedIndex = 0;
                  screenState = 15;
                  break;

                case 4:
                  menuScreen.selectedIndex = 0;
                  menuScreen.scrollOffset = 0;
                  screenState = 4;
                  break;

                case 5:
                  menuScreen.selectedIndex = 0;
                  screenState = 700;
                  break;
              }
            else
              switch ( menuScreen.selectedIndex )
              {
                case 0:
                  menuScreen.selectedIndex = 0;
                  screenState = 31;
                  break;

                case 1:
                  // Resuming a paused race goes straight back to state 10. When countdown is at
                  // most 2, endTime is stamped and the result of addElapsedTime is added to
                  // pauseTime.
                  if ( gameState.pauseRequested )
                  {
                    screenState = 10;
                    gameState.pauseRequested = false;
                    if ( gameState.countdown <= 2 )
                    {
                      gameState.endTime = System.currentTimeMillis();
                      gameState.pauseTime += gameState.addElapsedTime();
                    }
                    break;
                  }
                  try
                  {
                    // With no paused race, the stored championship is restored instead. Its stored
                    // copy is then cleared so it cannot be resumed twice, and loadStep is reset
                    // for the loading that follows; screenState is left as restoreGame leaves it.
                    savedGame = SaveStore.loadGame();
                    System.out.println( " getting game from rms " + savedGame );
                  } catch ( Exception e )
                  {
                    System.out.println( e );
                  }
                  if ( savedGame != null && !savedGame.equals( "" ) )
                  {
                    gameState.restoreGame( savedGame );
                    System.gc();
                    savedGame = "";
                    SaveStore.saveGame( savedGame );
                    loadStep = 0;
                  }
                  break;

                case 2:
                  menuScreen.selectedIndex = 0;
                  menuScreen.scrollOffset = 0;
                  screenState = 3;
                  break;

                case 3:
                  menuScreen.selectedIndex = 0;
                  menuScreen.scrollOffset = 0;
                  screenState = 5;
                  break;

                case 4:
                  menuScreen.selectedIndex = 0;
                  screenState = 15;
                  break;

                case 5:
                  menuScreen.selectedIndex = 0;
                  menuScreen.scrollOffset = 0;
                  screenState = 4;
                  break;

                case 6:
                  menuScreen.selectedIndex = 0;
                  screenState = 700;
                  break;
              }
            break;

          default:
            break;

          case 1:
            // Leaving the intro reads the saved game, which decides which main menu appears, and
            // stops the background music.
            savedGame = SaveStore.loadGame();
            MusicPlayer.bgMusic.stop();
            screenState = 2;
            menuScreen.selectedIndex = 0;
            break;

          case 3:
            // Dropping the loaded text makes the next visit read it again.
            menuScreen.helpLines = null;
            menuScreen.scrollOffset = 0;
            screenState = 2;
            break;

          case 4:
            menuScreen.aboutLines = null;
            menuScreen.scrollOffset = 0;
            screenState = 2;
            break;

          case 5:
            screenState = 2;
            // Leaving the records resets the NameInput cursor to its first cell.
            NameInput.cursorColumn = 0;
            NameInput.cursorRow = 0;
            break;

          case 6:
            screenState = 2;
            break;

          case 15:
            switch ( menuScreen.selectedIndex )
            {
              case 0:
                // Options rows: 0 sound and 1 vibra toggle in place; 2 language, 3 key setup and 4
                // difficulty open their screens; 5 toggles auto acceleration; 6 goes back.
                gameState.soundEnabled = !gameState.soundEnabled;
                break;

              case 1:
                gameState.effectsEnabled = !gameState.effectsEnabled;
                break;

              case 2:
                menuScreen.selectedIndex = 0;
                screenState = 19;
                break;

              case 3:
                menuScreen.selectedIndex = 0;
                screenState = 200;
                break;

              case 4:
                menuScreen.selectedIndex = 0;
                screenState = 16;
                break;

              case 5:
                gameState.autoAcceleration = !gameState.autoAcceleration;
                break;

              case 6:
                menuScreen.selectedIndex = 0;
                screenState = 2;
                break;
            }
            break;

          case 17:
            switch ( menuScreen.selectedIndex )
            {
              case 0:
                gameState.soundEnabled = true;
                break;
              case 1:
                gameState.soundEnabled = false;
                break;
              // Any other row returns at once and stays on this screen.
              default:
                return;
            }
            menuScreen.selectedIndex = 0;
            screenState = 15;
            break;

          case 18:
            switch ( menuScreen.selectedIndex )
            {
              case 0:
                gameState.effectsEnabled = true;
                break;
              case 1:
                gameState.effectsEnabled = false;
                break;
              default:
                return;
            }
            menuScreen.selectedIndex = 0;
            screenState = 15;
            break;

          case 16:
            // The row number is the difficulty level, 0 to 2.
            setDifficulty(menuScreen.selectedIndex);
            menuScreen.selectedIndex = 0;
            screenState = 15;
            break;

          case 19:
            // The chosen entry's text after its first comma is its locale code, and texts are
            // loaded again when it differs from the current code.
            String locale = menuScreen.languageNames[ menuScreen.selectedIndex ];

            // Ako se locale promenio ucitaj nove tekstove
            if (menuScreen.localeCode
                != locale.substring(
                locale.indexOf(',') + 1, locale.length()))
            {
              menuScreen.localeCode =
                  locale.substring(locale.indexOf(',') + 1, locale.length());
              menuScreen.loadText(
                  "texts",
                  menuScreen.texts,
                  0,
                  3096);
            }

            screenState = 15;
            break;

          case 808:
            switch ( menuScreen.selectedIndex )
            {
              // Answer to the sound prompt shown after loading; either row then goes on to the
              // splash, state 0.
              case 0:
                gameState.soundEnabled = true;
                break;

              case 1:
                gameState.soundEnabled = false;
                break;
            }
            menuScreen.selectedIndex = 0;
            screenState = 0;
            break;

          case 31:
            // The logo images are freed here, so a later visit to the splash skips straight to the
            // intro.
            menuScreen.dbLogoImage = null;
            menuScreen.logoImage = null;
            switch ( menuScreen.selectedIndex )
            {
              case 0:
                // Quick Race (20) and GP Race (42) use track 0, 3 laps and random weather.
                // Practice (50) keeps the lap count and weather and lets the weather be edited.
                // Championship (32) starts at track 0 and first asks for the lap count.
                gameState.mode = 20;
                gameState.trackNo = 0;
                GameState.lapCount = 3;
                randomizeWeather();
                screenState = 36;
                break;

              case 1:
                gameState.mode = 50;
                gameState.trackNo = 0;
                screenState = 36;
                break;

              case 2:
                gameState.mode = 42;
                gameState.trackNo = 0;
                GameState.lapCount = 3;
                randomizeWeather();
                screenState = 36;
                break;

              case 3:
                gameState.mode = 32;
                gameState.trackNo = 0;
                randomizeWeather();
                screenState = 803;
                break;

              case 4:
                screenState = 2;
                break;
            }
            menuScreen.selectedIndex = 0;
            break;

          case 80:
            System.out.println( "dsdsadsadsa" + gameState.mode );
            // In a championship, fire on the results moves to the next track's selection screen
            // (800); other modes return to the main menu.
            if ( 32 == gameState.mode )
            {
              System.out.println( "QATAS" );
              gameState.trackNo++;
              screenState = 800;
            } else
            {
              menuScreen.selectedIndex = 0;
              screenState = 2;
            }
            break;

          case 85:
            if ( gameState.mode == 32 )
            {
              menuScreen.scrollOffset = 0;
              screenState = 90;
            }
            break;

          case 90:
            // After the standings, a championship goes on to the next track through resetGame
            // while trackNo is below 3. After the last track the score is recorded under the
            // player's name and the saved championship is cleared. If resetGame throws, the main
            // menu set above stays.
            ChampionshipRecords.clear();
            menuScreen.selectedIndex = 0;
            screenState = 2;
            menuScreen.scrollOffset = 0;
            if ( gameState.mode == 32 )
            {
              if ( gameState.trackNo < 3 )
              {
                try
                {
                  gameState.resetGame();
                  screenState = 800;
                } catch ( Exception e )
                {
                  System.out.println( "reset error = " + e );
                  e.printStackTrace();
                }
              } else
              {
                ChampionshipRecords.record( gameState.score, NameInput.name );
                savedGame = "";
                SaveStore.saveGame( savedGame );
              }
            }
            break;

          case 34:
            screenState = 10;
            break;

          case 700:
            switch ( menuScreen.selectedIndex )
            {
              case 0:
                midlet.quit();
                break;

              case 1:
                screenState = 2;
                break;
            }
            menuScreen.selectedIndex = 0;
            break;

          case 36:
            if ( menuScreen.selectedIndex == 0 )
              gameState.trackNo = 0;
            // Quick Race and GP Race show the fixed weather (801), while Practice goes to the
            // editable weather screen (802); other modes stay here.
            if ( 20 == gameState.mode )
              screenState = 801;
            else if ( 50 == gameState.mode )
              screenState = 802;
            else if ( 42 == gameState.mode )
              screenState = 801;
            break;

          case 800:
            screenState = 801;
            break;

          case 801:
            // Quick Race starts at once: bindings are reloaded, startGame(20) runs and loading
            // goes to state 75. Other modes go to tuning (807).
            if ( 20 == gameState.mode )
            {
              loadKeys();
              gameState.startGame( (byte) 20 );
              System.gc();
              loadStep = 0;
              screenState = 75;
            } else
              screenState = 807;
            break;

          case 802:
            screenState = 807;
            break;

          case 803:
            screenState = 800;
            break;

          case 805:
            screenState = 807;
            break;

          case 806:
            screenState = 807;
            break;

          case 809:
            menuScreen.selectedIndex = 0;
            screenState = 807;
            break;

          case 810:
            // Qualifying runs GP as mode 40 and the championship as mode 34; after qualifying
            // results (811) they race as 42 and 32.
            if ( 42 == gameState.mode )
              gameState.startGame( (byte) 40 );
            if ( 32 == gameState.mode )
              gameState.startGame( (byte) 34 );
            System.gc();
            loadStep = 0;
            screenState = 75;
            break;

          case 811:
            if ( gameState.mode == 34 )
            {
              System.out.println( "dsadsaOTOAK" );
              gameState.startGame( (byte) 32 );
              System.gc();
              loadStep = 0;
              screenState = 75;
            } else if ( gameState.mode == 40 )
            {
              gameState.startGame( (byte) 42 );
              System.gc();
              loadStep = 0;
              screenState = 75;
            }
            break;

          case 807:
            switch ( menuScreen.selectedIndex )
            {
              case 0:
                screenState = 806;
                break;

              case 1:
                screenState = 805;
                break;

              case 2:
                RaceScreen.hardTires = !RaceScreen.hardTires;
                break;

              case 3:
                // The boost limit falls by 983 for each unit of average wing above 20, and the
                // average is taken with a shift, so wings 45 and 50 average 47. Wings 20/20 give
                // 142866; wings 70/70 give 142866 - 50*983 = 93716.
                RaceScreen.boostLimit = 142866 - ( ( ( RaceScreen.frontWing + RaceScreen.rearWing ) >> 1 ) - 20 ) * 983;
                System.out.println( "type:" + gameState.mode );
                // Practice starts the race directly, while GP and championship go to qualifying
                // (810); other modes leave the screen unchanged.
                if ( 50 == gameState.mode )
                {
                  gameState.startGame( (byte) 50 );
                  System.gc();
                  loadStep = 0;
                  screenState = 75;
                } else if ( 42 == gameState.mode )
                  screenState = 810;
                else if ( 32 == gameState.mode )
                {
                  System.out.println( "gahnto" );
                  screenState = 810;
                }
                break;

              case 4:
                menuScreen.selectedIndex = 0;
                screenState = 2;
                break;
            }
            break;

          case 100:
            // Fire on name entry returns whether entry is finished. Then the mode picks the
            // results screen: 32 goes to 85, 20 and 42 go to 80, 34 and 40 go to 811.
            boolean done = NameInput.handleInput( 4 );
            try
            {
              if ( done )
              {
                if ( gameState.mode == 32 )
                {
                  playerName = NameInput.name;
                  menuScreen.scrollOffset = 0;
                  screenState = 85;
                } else if ( gameState.mode == 20 )
                {
                  menuScreen.scrollOffset = 0;
                  screenState = 80;
                } else if ( gameState.mode == 34 )
                {
                  menuScreen.scrollOffset = 0;
                  System.out.println("going to ccqualstats!");
                  screenState = 811;
                } else if ( gameState.mode == 40 )
                {
                  menuScreen.scrollOffset = 0;
                  System.out.println("going to qualstats!");
                  screenState = 811;
                } else if ( gameState.mode == 42 )
                {
                  menuScreen.scrollOffset = 0;
                  System.out.println("going to gprace stats!");
                  screenState = 80;
                }
              }
            } catch ( Exception e )
            {
              System.out.println( "fiund " + e );
              e.printStackTrace();
            }
            break;

        }
      // Reached after any handled press, in a race too, and blocks further actions until resetKeys
      // runs on release.
      keyHeld = 1;
    }
  }

  /**
   * True when any of Settings.saveSlots at indices 1 to 5 is zero; index 0 is not checked.
   */
  private static boolean hasFreeSaveSlot()
  {
    for ( int i = 1; i < 6; i++ )
    {
      if ( Settings.saveSlots[ i ] == 0 )
        return true;
    }
    return false;
  }

  /**
   * Release counterpart of handleAction: it clears pendingRelease and lets the next press act. If
   * a key was bound it ends key setup just as keyReleased does on screen 200.
   */
  private void resetKeys()
  {
    gameState.pendingRelease = false;
    if ( keyHeld == 1 )
      keyHeld = 0;

    if (keysChanged)
    {
      keyConfigStage = 0;
      menuScreen.waitingForKey = false;
      loadKeys();
      keysChanged = false;
    }
  }

  /**
   * The platform calls this when the canvas stops being shown. A running race is paused as by the
   * pause key: the main menu with Resume appears, and the flags clear on the next key event. A
   * championship is saved; other screens are not affected.
   */
  public final void hideNotify()
  {
    try
    {
      if ( screenState == 10 )
      {
        gameState.pauseRequested = true;
        gameState.clearKeys = true;
        screenState = 2;
        menuScreen.selectedIndex = 0;
        gameState.startTime = System.currentTimeMillis();
        if ( gameState.mode == 32 )
        {
          playerName = NameInput.name;
          String savedState = gameState.trackNo + "#" + playerName + "@" + gameState.score + GameState.encodeOpponentScores();
          System.out.println( "hide notify = " + savedState );
          SaveStore.saveGame( savedState );
        }
      }
    } catch ( Exception e )
    {
      System.out.println( "hideNotify" + e );
    }
  }

  /**
   * Picks Sunny, Cloudy or Drizzle. The one-bit right shift first keeps the value within -2^30 to
   * 2^30-1, so Math.abs never meets Integer.MIN_VALUE (whose absolute value stays negative) and
   * the remainder is always 0 to 2.
   */
  private static void randomizeWeather()
  {
    String newWeather = null;
    switch ( Math.abs( RaceScreen.random.nextInt() >> 1 ) % 3 )
    {
      case 0:
        newWeather = "Sunny";
        break;
      case 1:
        newWeather = "Cloudy";
        break;
      case 2:
        newWeather = "Drizzle";
        break;
      default:
        return;
    }
    RaceScreen.weather = newWeather;
  }

  /**
   * Takes level 0 to 2 from the difficulty menu row; any other value leaves all four settings
   * unchanged. Easy to Hard raises crashPenalty from 0 to 917 to 3538 and opponentSpeedBonus from
   * 95749 to 100000 to 111000.
   */
  public final void setDifficulty( int level )
  {
    switch ( level )
    {
      case 0:
        crashPenalty = 0;
        opponentSpeedBonus = 95749;
        drift = 32;
        difficultyName = "Easy";
        break;

      case 1:
        crashPenalty = 917;
        opponentSpeedBonus = 100000;
        drift = 48;
        difficultyName = "Medium";
        break;

      case 2:
        crashPenalty = 3538;
        opponentSpeedBonus = 111000;
        drift = 48;
        difficultyName = "Hard";
        break;
    }
  }


}

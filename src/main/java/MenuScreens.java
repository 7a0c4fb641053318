/*
 * Draws the menu, setup, loading and results screens of a racing game on a fixed 128x160 canvas,
 * and loads the language list and localized strings those screens show. Most screens begin with
 * drawHeader, which paints the header image and title band and returns the y just below them; the
 * rest of the layout is counted down from that y. The highlighted row is chosen by selectedIndex,
 * the list position by scrollOffset and the arrow animation by arrowFrame. None of the draw
 * methods changes selectedIndex or scrollOffset; only drawArrow advances arrowFrame. Scrolling
 * lists draw their rows first, then black masks outside a window, then the frame and header last.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreens {

    /**
     * Source of the shared game state, country names, key bindings and load progress that the
     * screens display.
     */
    public RallyCanvas canvas;
    private int width, height;
    /**
     * Row highlighted on whichever screen is showing; each screen decides which of its rows a
     * value maps to.
     */
    public int selectedIndex;
    public Image logoImage;
    public Image dbLogoImage;
    public Image titleImage;
    public Image headerImage;
    public Image keyImage;
    /**
     * Vertical shift added to every row of the scrolling lists; rows sit at 50 + scrollOffset + 10
     * per row, so a negative value moves the list up.
     */
    public int scrollOffset = 0;
    public final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Animation counter for the selection arrow, kept in 0..3 by drawArrow.
     */
    public int arrowFrame = 0;
    public String[] helpLines;
    public String[] aboutLines;
    /**
     * Language code inserted into resource names by loadText, so it must be set before any text is
     * loaded.
     */
    public String localeCode;
    public String[] languageNames;
    /**
     * Localized strings addressed by fixed indices throughout the screens; loadText fills the
     * slots.
     */
    public String[] texts = new String[400];
    /**
     * When true, drawKeySetup adds a prompt for the selected row at the bottom of the screen.
     */
    public boolean waitingForKey = false;

    public void drawPitStops(Graphics gc) {
        // The selected row is drawn red; the label row below it never highlights, so indices 1 to
        // 3 map to the three lap lines.
        int y = drawHeader(gc, "Pit Stops", true) + 4;

        gc.setColor(selectedIndex == 0 ? 0xFF0000 : 0xFFFFFF);
        gc.drawString(texts[119] + " < "+ RaceScreen.pitStopCount+" >", width/2, y, Graphics.HCENTER|Graphics.TOP);
        y += 22;
        
        gc.setColor(0xFFFFFF);
        gc.drawString(texts[120], width/2, y, Graphics.HCENTER|Graphics.TOP);
        y += 11;
        gc.setColor(selectedIndex == 1 ? 0xFF0000 : 0xFFFFFF);
        // Reads the first three elements of the pit stop lap vector, so it must hold at least
        // three Integers.
        gc.drawString(texts[121] + ((Integer) RaceScreen.pitStopLaps.elementAt(0)).intValue(), width/2, y, Graphics.HCENTER|Graphics.TOP);
        y += 11;
        gc.setColor(selectedIndex == 2 ? 0xFF0000 : 0xFFFFFF);
        gc.drawString(texts[122] + ((Integer) RaceScreen.pitStopLaps.elementAt(1)).intValue(), width/2, y, Graphics.HCENTER|Graphics.TOP);
        y += 11;
        gc.setColor(selectedIndex == 3 ? 0xFF0000 : 0xFFFFFF);
        gc.drawString(texts[123] + ((Integer) RaceScreen.pitStopLaps.elementAt(2)).intValue(), width/2, y, Graphics.HCENTER|Graphics.TOP);

        gc.setColor(0xFFFFFF);
        gc.setFont(titleFont);
        gc.drawString(texts[0], width/2, height, Graphics.HCENTER | Graphics.BOTTOM);
    }
    public void drawTuning(Graphics gc, boolean rearWing)
    {
      int y=   drawHeader(gc, "Tuning", true);
               // Moves down a quarter of the space left below the header; with a 30 pixel header
               // image, drawHeader returns 41 and y becomes 41 + 119/4 = 70.
               y+=(height-y)/4;
       gc.setFont(canvas.gameState.titleFont);
       int angle=0;
       if (!rearWing)
       {
        gc.drawString(texts[109],width/2,y,Graphics.HCENTER|Graphics.TOP);
        angle = RaceScreen.frontWing;
       }
       else
       {
        gc.drawString(texts[110],width/2,y,Graphics.HCENTER|Graphics.TOP);
        angle = RaceScreen.rearWing;
       }
       // Half of what remains; continuing the example, y = 70 + 90/2 = 115.
       y+=(height-y)/2;
       gc.drawString(texts[111]+" <"+angle+">",width/2,y,Graphics.HCENTER|Graphics.TOP);
    }

    public void drawPitStop(Graphics gc)
    {
      int y =drawHeader(gc, "Pit Stop", true);
       y+=(height-y)/4;
       gc.setFont(canvas.gameState.titleFont);
      
       gc.drawString(texts[107],width/2,y,Graphics.HCENTER|Graphics.TOP);
       y+=(height-y)/2;
       // The time shown here is a fixed string literal, not a computed value.
       gc.drawString(texts[106]+"12.0",width/2,y,Graphics.HCENTER|Graphics.TOP);
    }


    public void drawLapCount(Graphics gc)
    {
       int y =drawHeader(gc, "Number of Laps", true);
      // Leaves a 26 pixel gap below the header before the first line of text.
      y+=4;
       gc.setFont(labelFont);
      y+=11;
       y+=11;
       gc.drawString(texts[99],width/2,y,Graphics.HCENTER|Graphics.TOP);

       y+=16;
       gc.drawString(texts[100],width/2,y,Graphics.HCENTER|Graphics.TOP);
       y+=16;

       gc.setFont(canvas.gameState.titleFont);
       gc.drawString(texts[104]+" < "+GameState.lapCount+" >",width/2,y,Graphics.HCENTER|Graphics.TOP);
       gc.setFont(labelFont);
    }

   public void drawWeather(Graphics gc, boolean showAuto)
   {
       int y = drawHeader(gc, "Weather", true);
      y+=(height-y)/4;
       gc.setFont(canvas.gameState.titleFont);
       gc.drawString(canvas.countries[canvas.gameState.trackNo],width/2,y,Graphics.HCENTER|Graphics.TOP);
       y+=(height-y)/2;
       gc.setFont(labelFont);
       // When showAuto is set, the weather is wrapped in arrows to show it can be changed.
       if (showAuto)
           gc.drawString("< "+RaceScreen.weather+" >",width/2,y,Graphics.HCENTER|Graphics.TOP);
       else
       gc.drawString(RaceScreen.weather,width/2,y,Graphics.HCENTER|Graphics.TOP);
 
   }

    public void drawQualifying(Graphics gc) {
        drawHeader(gc, "Qualifying Round", true);
        gc.setColor(0xFFFFFF);
        gc.drawString(texts[125], width/2, height/2, Graphics.HCENTER|Graphics.TOP);
        gc.setColor(0xFFFFFF);
        gc.setFont(titleFont);
        gc.drawString(texts[0], width/2, height, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Number of languages read from the language file; it stays 1 if no entry is completed.
     */
    public byte languageCount = 1;

    public MenuScreens(RallyCanvas canvas) {
        this.canvas = canvas;
        // Every layout in this class uses absolute coordinates that assume this 128x160 size.
        width = 128;
        height = 160;

        // Any exception from loading languages, including one thrown past loadLanguages' own
        // IOException handler, is caught here so construction continues.
        try
        {
            languageNames = new String[8];
            loadLanguages();
        }
        catch(Exception e)
        {
           System.out.println("got" + e);
        }
        try {
            logoImage = Image.createImage("/logo.png");
        } catch (Exception e) {
            System.out.println("error in startScreens" + e);
        }
        try {
            // A missing second logo is stored as null; drawLoadingBar then falls back to
            // logoImage.
            dbLogoImage = Image.createImage("/dblogo.png");
        } catch (Exception e) {
            dbLogoImage = null;
        }
    }
    /**
     * Progress screen for loading a track: a frame, the track's country name and a bar filled in
     * canvas.trackLoadSteps equal parts.
     */
    public void drawTrackBar(Graphics gc)
    {
        gc.setColor(0x000000);
        gc.fillRect(0, 0, width, height);
        gc.setColor(0xCF0C00);
        gc.drawRoundRect(7, 36, 109, 86,7,6);
        
        gc.setColor(0xFFFFFF);
        gc.fillRect(20, 102,84,6);
        
        // draw load status data
        gc.setColor(0xFFCC33);
        gc.setFont(canvas.gameState.smallFont);
        gc.drawString(texts[77], width/2, 60, Graphics.HCENTER|Graphics.TOP);

        gc.setFont(canvas.gameState.titleFont);
       
        // The country name is indexed relative to the first track number, unlike the other screens
        // that index by trackNo directly.
        int offset = canvas.gameState.trackNo - GameState.FIRST_TRACK;
        gc.drawString(canvas.countries[offset], width/2, 69, Graphics.HCENTER|Graphics.TOP);

       // draw a bar
        gc.fillRect(20, 102,(84/canvas.trackLoadSteps)*canvas.loadStep,6);

                // The two outlines are drawn after the fill so they stay visible over the bar.
                gc.setColor(0xFCFF00);
            gc.drawRect(20, 102,84,6);
            gc.setColor(0x0000FF);
            gc.drawRect(19, 101,85,7);

    }

    public void drawLoadingBar(Graphics gc) {
        gc.setColor(0xFFFFFF);
        gc.fillRect(0, 0, width, height);

        // draw a bar
        gc.setColor(0xE56500);
        // The step count is lastImageLoadStep + 1; with 3 as the last step, each loadStep adds
        // 84/4 = 21 pixels.
        gc.fillRect(20, 102,(84/(canvas.lastImageLoadStep+1))*canvas.loadStep,6);
        // draw the logo, falling back to the plain one
        gc.drawImage(dbLogoImage!=null?dbLogoImage:logoImage, width>>1, 54, Graphics.HCENTER|Graphics.TOP);
        // draw a border
        gc.setColor(0xFCFF00);
        gc.drawRect(20, 102,84,6);
        gc.setColor(0x0000FF);
        gc.drawRect(19, 101,85,7);

        
    }

    /**
     * Centres the logo on a solid background; logoImage is null if it failed to load in the
     * constructor.
     */
    public void drawSplash(Graphics gc) {
        gc.setColor(0x4242FF);
        gc.fillRect(0, 0, width, height);
        gc.drawImage(logoImage, width>>1, height>>1, Graphics.HCENTER|Graphics.VCENTER);
    }

    public void drawIntro(Graphics gc) {
        gc.setColor(0xFFFFFF);
        gc.fillRect(0, 0, width, height);
        // Needs titleImage to be assigned before this screen is shown.
        gc.drawImage(titleImage, width>>1, height>>1, Graphics.HCENTER|Graphics.VCENTER);
        gc.setColor(0xFFFFFF);
        gc.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        gc.drawString(texts[0], width/2, height-20, Graphics.HCENTER | Graphics.BOTTOM);
    }

   
    /**
     * entries[0] is the title and the rest are the items, so selectedIndex 0 highlights
     * entries[1].
     */
    public void drawMenu(Graphics gc, String entries[]) {
        int y = drawHeader(gc, entries[0], true);

        gc.setFont(labelFont);
        y+= 4;
        // Rows are 11 pixels apart; the arrow sits at x 0 and the text starts at x 10.
        for (int i=1; i<entries.length; i++) {
                if (selectedIndex == i-1)
                drawArrow(gc, 0, y);

            gc.setColor(selectedIndex == i-1 ? 0xFF0000 : 0xFFFDE8);
            gc.drawString(entries[i], 10, y, Graphics.LEFT|Graphics.TOP);
            y += 11;
        }
   }

    /**
     * Qualifying table; each row shows position, name and the first saved time of the driver at
     * that position.
     */
    public void drawQualifyingResults(Graphics gc) {
        // fill black background
        gc.setColor(0);
        gc.fillRect(0, 0, width, height);
        gc.setFont(titleFont);
        gc.setColor(0xFFFDE8);
        for (int nc=0;nc<RaceScreen.ranking.length;nc++)
        {
            // On this screen a ranking value of 9 marks the player, whose entered name is shown
            // instead of a driver name.
            if (9 == RaceScreen.ranking[nc])
            {
             gc.setColor(0xFFFFFF);
            gc.drawString((nc+1)+"."+NameInput.name, 5, 50+scrollOffset+10*nc, Graphics.LEFT|Graphics.TOP);   
            }
            else
            {
             gc.setColor(0xFFFD00);

            gc.drawString((nc+1)+"."+RaceScreen.driverNames[RaceScreen.ranking[nc]], 5, 50+scrollOffset+10*nc, Graphics.LEFT|Graphics.TOP);
            }
            // Times are right-aligned at x 124, leaving the column at 125 for the scroll bar.
            gc.drawString(GameState.formatTime(RaceScreen.savedTimes[RaceScreen.ranking[nc]][0]), 124,50+scrollOffset+10*nc, Graphics.RIGHT|Graphics.TOP);
            
        }

       // scroll bar
       gc.setColor(0xd9d9d9);
       // Scroll bar track 100 pixels high; the 8 pixel thumb starts at y 46 and moves down half a
       // pixel per pixel the list moves up, so a scrollOffset of -20 puts it at 56.
       gc.fillRect(125, 46, 2, 100);
       gc.setColor(0xff0000);
       gc.fillRect(125, 46-scrollOffset/2, 2, 8 );

       // mask the list outside its window
       gc.setColor(0);
       // Rows were drawn before these masks, so anything scrolled above y 46 or below y 110 is
       // covered in black.
       gc.fillRect(0, 0, width, 46);
       gc.fillRect(0, 110, width, 100);

       gc.setColor(0x797979);
       gc.setFont(labelFont);
       gc.drawString(texts[0], width>>1, height-4, Graphics.HCENTER | Graphics.BOTTOM);
       gc.setColor(0x797979);

       // Frame and header come after the masks so the masks do not hide them; the header is drawn
       // without clearing the screen.
       gc.drawRoundRect(3, 46, 122, 67,7,6);
       //show title
        drawHeader(gc,"Qualification",false);
    }


    /**
     * Race table; unlike qualifying, the player is the ranking value equal to opponentCount.
     */
    public void drawRaceResults(Graphics gc) {
        // fill black background
        gc.setColor(0);
        gc.fillRect(0, 0, width, height);
        gc.setFont(titleFont);
        gc.setColor(0xFFFDE8);
        for (int nc=0;nc<RaceScreen.ranking.length;nc++)
        {
            if (RaceScreen.opponentCount == RaceScreen.ranking[nc])
            {
             gc.setColor(0xFFFFFF);
            gc.drawString((nc+1)+"."+NameInput.name, 5, 50+scrollOffset+10*nc, Graphics.LEFT|Graphics.TOP);   
            }
            else
            {
             gc.setColor(0xFFFD00);

            gc.drawString((nc+1)+"."+RaceScreen.driverNames[RaceScreen.ranking[nc]], 5, 50+scrollOffset+10*nc, Graphics.LEFT|Graphics.TOP);
            }
             String report="";
            // Index 3 of a driver's saved record holds the lap value compared with the lap count
            // below.
            int lap_check= RaceScreen.savedOpponents[RaceScreen.ranking[nc]][3];
            // Drivers more than one lap short show a lap deficit instead of a time; with 5 laps, a
            // value of 2 gives 2 < 4 and shows "+2 Lap(s)", while a value of 4 shows the time.
            if (lap_check < (GameState.lapCount-1))
            {
                report = "+"+(GameState.lapCount - RaceScreen.savedOpponents[RaceScreen.ranking[nc]][3] - 1)+" Lap(s)";
            }
            else
            {
                report = GameState.formatTime(RaceScreen.savedTimes[RaceScreen.ranking[nc]][0]);

            }
            gc.drawString(report, 124,50+scrollOffset+10*nc, Graphics.RIGHT|Graphics.TOP);

        }

       // scroll bar
       gc.setColor(0xd9d9d9);
       gc.fillRect(125, 46, 2, 100);
       gc.setColor(0xff0000);
       gc.fillRect(125, 46-scrollOffset/2, 2, 8 );

       // mask the list outside its window
       gc.setColor(0);
       gc.fillRect(0, 0, width, 46);
       gc.fillRect(0, 110, width, 100);

       gc.setColor(0x797979);
       gc.setFont(labelFont);
       gc.drawString(texts[0], width>>1, height-4, Graphics.HCENTER | Graphics.BOTTOM);
       gc.setColor(0x797979);

       gc.drawRoundRect(3, 46, 122, 67,7,6);
       
        drawHeader(gc,"Race",false);
    }

    /**
     * Race table with a points column: names start at x 2, the time is right-aligned at 107 and
     * points are drawn from x 109.
     */
    public void drawRaceResultsWithNames(Graphics gc) {
        // fill black background
        gc.setColor(0);
        gc.fillRect(0, 0, width, height);
        gc.setFont(labelFont);
        gc.setColor(0xFFFDE8);
        for (int nc=0;nc<RaceScreen.ranking.length;nc++)
        {
            if (RaceScreen.opponentCount == RaceScreen.ranking[nc])
            {
             gc.setColor(0xFFFFFF);
            gc.drawString((nc+1)+"."+NameInput.name, 2, 50+scrollOffset+10*nc, Graphics.LEFT|Graphics.TOP);
            }
            else
            {
             gc.setColor(0xFFFD00);
             // shorten long names so the points column still fits
             if (RaceScreen.driverNames[RaceScreen.ranking[nc]].equals("Coulthard"))
             {
             gc.drawString((nc+1)+".Coulth.", 2, 50+scrollOffset+10*nc, Graphics.LEFT|Graphics.TOP);
             }
             else
             if (nc>=9 && RaceScreen.driverNames[RaceScreen.ranking[nc]].equals("Tenderfoot"))
             {
             gc.drawString((nc+1)+".Tend.F.", 2, 50+scrollOffset+10*nc, Graphics.LEFT|Graphics.TOP);
             }
             else
             {
            gc.drawString((nc+1)+"."+RaceScreen.driverNames[RaceScreen.ranking[nc]], 2, 50+scrollOffset+10*nc, Graphics.LEFT|Graphics.TOP);
             }
            }
             String report="";
            int lap_check= RaceScreen.savedOpponents[RaceScreen.ranking[nc]][3];
            if (lap_check < (GameState.lapCount-1))
            {
                report = "+"+(GameState.lapCount - RaceScreen.savedOpponents[RaceScreen.ranking[nc]][3] - 1)+" Lap(s)";
            }
            else
            {
                report = GameState.formatTime(RaceScreen.savedTimes[RaceScreen.ranking[nc]][0]);

            }
            gc.drawString(report, 107,50+scrollOffset+10*nc, Graphics.RIGHT|Graphics.TOP);
            // Points are looked up by finishing position, not by driver.
            gc.drawString(""+RaceScreen.pointsTable[nc] , 109,50+scrollOffset+10*nc, Graphics.LEFT|Graphics.TOP);
        }
       // scroll bar
       gc.setColor(0xd9d9d9);
       gc.fillRect(125, 46, 2, 100);
       gc.setColor(0xff0000);
       gc.fillRect(125, 46-scrollOffset/2, 2, 8 );

       // mask the list outside its window
       gc.setColor(0);
       gc.fillRect(0, 0, width, 46);
       gc.fillRect(0, 110, width, 100);

       gc.setColor(0x797979);
       gc.setFont(labelFont);
       gc.drawString(texts[0], width>>1, height-4, Graphics.HCENTER | Graphics.BOTTOM);
       gc.setColor(0x797979);

       // The frame is wider than on the other tables to fit the extra column.
       gc.drawRoundRect(1, 46, 123, 67,7,6);
       //show title
        drawHeader(gc,"Race",false);
    }


    /**
     * Championship standings showing opponentCount + 1 rows: the player plus the drivers in the
     * standings array.
     */
    public void drawChampionship(Graphics gc) {
        // fill black background
        gc.setColor(0);
        gc.fillRect(0, 0, width, height);
        gc.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        gc.setColor(0xFFFDE8);
        // the player is inserted at its rank, the other drivers fill the remaining rows
        for (int nc=0,k=0;nc<RaceScreen.opponentCount+1;nc++)
        {
            if (canvas.gameState.totalRank==nc)
            {
                gc.setColor(0xFFFFFF);
                gc.drawString((nc+1)+"."+NameInput.name, 5, 50+scrollOffset+10*nc, Graphics.LEFT|Graphics.TOP);
                gc.drawString(""+ canvas.gameState.score,   124,50+scrollOffset+10*nc, Graphics.RIGHT|Graphics.TOP);
            }
            else
            {
                gc.setColor(0xFFFD00);
                gc.drawString((nc+1)+"."+RaceScreen.standings[k].name, 5, 50+scrollOffset+10*nc, Graphics.LEFT|Graphics.TOP);
                gc.drawString(""+ RaceScreen.standings[k].points,   124,50+scrollOffset+10*nc, Graphics.RIGHT|Graphics.TOP);
                ++k;
            }
        
        }


       // scroll bar
       gc.setColor(0xd9d9d9);
       gc.fillRect(125, 46, 2, 100);
       gc.setColor(0xff0000);
       gc.fillRect(125, 46-scrollOffset/2, 2, 8 );

       // mask the list outside its window
       gc.setColor(0);
       gc.fillRect(0, 0, width, 46);
       gc.fillRect(0, 110, width, 100);

       gc.setColor(0x797979);
       gc.setFont(labelFont);
       gc.drawString(texts[0], width>>1, height-4, Graphics.HCENTER | Graphics.BOTTOM);
       gc.setColor(0x797979);

       gc.drawRoundRect(3, 46, 122, 67,7,6);
       //show title
        drawHeader(gc, (canvas.gameState.trackNo<3)?"Championship":"Final Rankings" ,false);
    }

    /**
     * Shows the current track's country name with the text at index 0 below it.
     */
    public final void drawTrackSelection(Graphics gc)
    {
      int y =   drawHeader(gc, "Track Selection", true);
               y+=(height-y)/4;

        gc.setFont(canvas.gameState.titleFont);
    
        gc.drawString(canvas.countries[canvas.gameState.trackNo], width/2, y, Graphics.HCENTER|Graphics.TOP);

        gc.setColor(0xffff00);
        gc.setFont(canvas.gameState.smallFont);
        gc.drawString(texts[0],width/2,114, Graphics.HCENTER|Graphics.TOP);
    }

    /**
     * Same layout as drawTrackSelection, with arrow marks in place of the bottom text.
     */
    public final void drawTrackSelectionArrows(Graphics gc)
    {
      int y =   drawHeader(gc, "Track Selection", true);
               y+=(height-y)/4;

        gc.setFont(canvas.gameState.titleFont);

        gc.drawString(canvas.countries[canvas.gameState.trackNo], width/2, y, Graphics.HCENTER|Graphics.TOP);

        gc.setColor(0xffff00);
        gc.setFont(canvas.gameState.titleFont);
        gc.drawString("<      >",width/2,114, Graphics.HCENTER|Graphics.TOP);
    }
   public void drawChampionshipRecords(Graphics gc) {
        // fill black background
        gc.setColor(0);
        gc.fillRect(0, 0, width, height);
        gc.setFont(titleFont);
        gc.setColor(0xFFFDE8);
        gc.setColor(0xFFFD00);

        // Ten record slots; an empty slot is skipped but keeps its row position, so a gap remains
        // in the list.
        for (int nc=0;nc<10;nc++)
        {
            String wname= ChampionshipRecords.getName(nc);
            if (wname!=null)
            {
                int wscore= ChampionshipRecords.getScore(nc);
                gc.drawString((nc+1)+"."+wname, 5, 50+scrollOffset+10*nc, Graphics.LEFT|Graphics.TOP);
                gc.drawString(""+wscore, 124,50+scrollOffset+10*nc, Graphics.RIGHT|Graphics.TOP);
            }
        }
       // scroll bar
       gc.setColor(0xd9d9d9);
       gc.fillRect(125, 46, 2, 100);
       gc.setColor(0xff0000);
       gc.fillRect(125, 46-scrollOffset/2, 2, 8 );

       // mask the list outside its window
       gc.setColor(0);
       gc.fillRect(0, 0, width, 46);
       gc.fillRect(0, 110, width, 100);

       gc.setColor(0x797979);
       gc.setFont(labelFont);
       gc.drawString(texts[0], width>>1, height-4, Graphics.HCENTER | Graphics.BOTTOM);
       gc.setColor(0x797979);

       gc.drawRoundRect(3, 46, 122, 67,7,6);
       //show title
        drawHeader(gc,"Championship Records",false);
    }

    /**
     * Two options with the arrow at x 45; selectedIndex 0 or 1 picks the highlighted one.
     */
    public void drawSoundOptions(Graphics gc) {
        int y = drawHeader(gc, "Sound Option", true);

        gc.setFont(labelFont);

        gc.setColor(0xFFFDE8);
        y+=2;
        gc.drawString(texts[117], width>>1, y, Graphics.HCENTER|Graphics.TOP);
        y += 14;
        if (selectedIndex == 0)
            drawArrow(gc, 45, y);
        gc.setColor(selectedIndex == 0 ? 0xFF0000 : 0xFFFDE8);
        gc.drawString(texts[80], width>>1, y, Graphics.HCENTER|Graphics.TOP);
        y += 11;

        if (selectedIndex == 1)
            drawArrow(gc, 45, y);
        gc.setColor(selectedIndex == 1 ? 0xFF0000 : 0xFFFDE8);
        gc.drawString(texts[81], width>>1, y, Graphics.HCENTER|Graphics.TOP);
    }

    /**
     * Two lines of question text, then the same two options as the sound screen.
     */
    public void drawConfirmExit(Graphics gc) {
        int y = drawHeader(gc, "Confirm Exit", true);

        gc.setFont(labelFont);

        gc.setColor(0xFFFDE8);
        y+=2;
        gc.drawString(texts[79], width>>1, y, Graphics.HCENTER|Graphics.TOP);
        y += 11;
        gc.drawString(texts[82], width>>1, y, Graphics.HCENTER|Graphics.TOP);
        y += 14;
        if (selectedIndex == 0)
            drawArrow(gc, 45, y);
        gc.setColor(selectedIndex == 0 ? 0xFF0000 : 0xFFFDE8);
        gc.drawString(texts[80], width>>1, y, Graphics.HCENTER|Graphics.TOP);
        y += 11;

        if (selectedIndex == 1)
            drawArrow(gc, 45, y);
        gc.setColor(selectedIndex == 1 ? 0xFF0000 : 0xFFFDE8);
        gc.drawString(texts[81], width>>1, y, Graphics.HCENTER|Graphics.TOP);
    }

    /**
     * Draws the entries until the first null; nc counts only the drawn rows, so row spacing has no
     * gaps.
     */
    public void drawListScreen(Graphics gc, String title, String entries[]) {
        // fill black background
        gc.setColor(0);
        gc.fillRect(0, 0, width, height);
        gc.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        gc.setColor(0xFFFDE8);
        
        for (int c=0,nc=0;c<entries.length;c++)
            if (entries[c]!=null)
            {
                gc.drawString(entries[c], 10, 50+scrollOffset+10*nc++, Graphics.LEFT|Graphics.TOP);
            }
            else
                break;

       // scroll bar
       gc.setColor(0xd9d9d9);
       // This list uses a narrower frame, so its scroll bar sits at x 119.
       gc.fillRect(119, 46, 2, 100);
       gc.setColor(0xff0000);
       gc.fillRect(119, 46-scrollOffset/2, 2, 8 );

       // mask the list outside its window
       gc.setColor(0);
       gc.fillRect(0, 0, width, 46);
       gc.fillRect(0, 110, width, 100);

       gc.setColor(0x797979);
       gc.setFont(labelFont);
       gc.drawString(texts[0], width>>1, height-4, Graphics.HCENTER | Graphics.BOTTOM);
       gc.setColor(0x797979);

       gc.drawRoundRect(7, 46, 110, 67,7,6);
       //show title
       drawHeader(gc, title,false);
    }

    /**
     * Draws one animation frame of the selection marker at (x, y).
     */
    private void drawArrow(Graphics gc, int x, int y) {
        // The clip limits drawing to a single 7x6 frame of the marker image.
        gc.setClip(x, y, 7, 6);
        // the image holds two 7 pixel wide frames side by side
        gc.drawImage(canvas.gameState.markerImage,x - (arrowFrame%2)*7, y, Graphics.LEFT|Graphics.TOP);
        arrowFrame++;
        arrowFrame &= 3;
        // Restores the full-screen clip so later drawing is not confined to the arrow.
        gc.setClip(0, 0, width, height);
    }

    /**
     * Paints the header image and a red title band, clearing the whole screen first only when
     * opaque is true; returns the y just below the band.
     */
    private int drawHeader(Graphics gc, String title, boolean opaque) {
        if (opaque) {
            gc.setColor(0);
            gc.fillRect(0, 0, width, height);
        }
        gc.setColor(0xFFFFFF);
        // headerImage must be set before any screen calls this, since its height sets the whole
        // layout.
        gc.fillRect(0, 0, width, headerImage.getHeight());
        gc.drawImage(headerImage, width/2, 0, Graphics.HCENTER|Graphics.TOP);
        int y = headerImage.getHeight();
        gc.setColor(0xFF0000);
        gc.fillRect(0, y, width, 10);
        gc.setColor(0xc8b6ec);
        gc.drawRect(0, y, width, 10);
        gc.setColor(0xFFFFFF);
        gc.setFont(labelFont);
        gc.drawString(title, width>>1, y+1, Graphics.HCENTER|Graphics.TOP);
        // The result is the image height plus 11; a 30 pixel image gives 41.
        y+= 11;
        return y;
    }

    // reads the language entries, each terminated by '~'
    private void loadLanguages() {
            try {
                // Each byte is read on its own, and a '~' completes one entry.
                InputStream is = this.getClass().getResourceAsStream("/languages.txt");


                byte[] data = new byte[1];

                String name = "";
                byte index = 0;

                while (is.read(data) != -1) {
                    if (new String(data).equals("~")) {
                        // languageNames has 8 slots; a ninth completed entry throws, which the
                        // constructor's catch absorbs.
                        languageNames[index] = name;
                        name = "";
                        index++;
                        // Counts only completed entries, so text after the last '~' is dropped.
                        languageCount = index;
                        continue;
                    } else
                    name = name + (new String(data));
                }

                is.close();

            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("hererer"+e);
        }
    }

    /**
     * Loads the strings of the resource name.localeCode.txt into strings from offset on, and
     * returns the index after the last string stored.
     */
    public int loadText(String name, String strings[], int offset, int count) {
        // use the language code to load texts
        int separator = 10;
        // Entries are split on newlines, except in the about text, where they are split on '~'.
        if (name.equals("about"))
            separator = 126;
        try
        {
            InputStream in = this.getClass().getResourceAsStream("/" + name + "." + localeCode + ".txt");

            String text;
            // At most count bytes are read after the leading encoding byte.
            byte[] bytes = new byte[count];
            // the first byte selects the encoding
            int encoding = in.read();
            in.read(bytes);
            // An encoding byte of 65 selects ISO 8859-1 decoding; any other value selects UTF-8.
            if (65==encoding)
                text = new String(bytes, "ISO8859_1");
            else
                text = new String(bytes, "UTF-8");
            in.close();

            // The search starts at index 1, so the first character of the decoded text is never
            // part of an entry.
            int end = text.indexOf(separator, 1);
            int start = 1;

            // each entry ends one character before its separator
            while(end != -1) {
                // The character just before each separator is dropped; for text "?Hi\r\nYo\r\n"
                // this stores "Hi" and "Yo", and text after the last separator is ignored.
                strings[offset++] = text.substring(start, end - 1);
                start = end + 1;
                end = text.indexOf(separator, start);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
         System.out.println(e);
        }
        // On an IOException this returns the offset reached so far, unchanged if no entry was
        // stored.
        return offset;
    }


    public void drawKeySetup(Graphics gc) {
        try {
        int y = drawHeader(gc, "Key Setup", true);

        gc.setFont(labelFont);
        gc.setColor(0xFFFDE8);
        // All five rows are drawn in the normal color first; the switch below redraws the selected
        // row in red on top.
        gc.drawString(texts[31]+": " + canvas.keyName(canvas.leftKey), 10, y+0*11, Graphics.LEFT|Graphics.TOP);
        gc.drawString(texts[32]+": " + canvas.keyName(canvas.rightKey), 10, y+1*11, Graphics.LEFT|Graphics.TOP);
        gc.drawString(texts[68]+": " + canvas.keyName(canvas.upKey), 10, y+2*11, Graphics.LEFT|Graphics.TOP);
        gc.drawString(texts[69]+": " + canvas.keyName(canvas.downKey), 10, y+3*11, Graphics.LEFT|Graphics.TOP);
        gc.drawString(texts[7], 10, y+4*11, Graphics.LEFT|Graphics.TOP);

        // Each case also shows its own prompt at the bottom while a key is awaited; a
        // selectedIndex outside 0..4 highlights nothing.
        switch (selectedIndex) {
            case 0:
                gc.setColor(0xFF0000);
                gc.drawString(texts[31]+": " + canvas.keyName(canvas.leftKey), 10, y+0*11, Graphics.LEFT|Graphics.TOP);
                if (waitingForKey) {
                    gc.setColor(0xFF0000);
                    gc.setFont(labelFont);
                    gc.drawString(texts[43], width>>1, height, Graphics.HCENTER|Graphics.BOTTOM);
                }
                break;
            case 1:
                gc.setColor(0xFF0000);
                gc.drawString(texts[32]+": " + canvas.keyName(canvas.rightKey), 10, y+1*11, Graphics.LEFT|Graphics.TOP);
                if (waitingForKey) {
                    gc.setColor(0xFF0000);
                    gc.setFont(labelFont);
                    gc.drawString(texts[44], width>>1, height, Graphics.HCENTER|Graphics.BOTTOM);
                }
                break;
            case 2:
                gc.setColor(0xFF0000);
                gc.drawString(texts[68]+": " + canvas.keyName(canvas.upKey), 10, y+2*11, Graphics.LEFT|Graphics.TOP);
                if (waitingForKey) {
                    gc.setColor(0xFF0000);
                    gc.setFont(labelFont);
                    gc.drawString(texts[46], width>>1, height, Graphics.HCENTER|Graphics.BOTTOM);
                }
                break;
            case 3:
                gc.setColor(0xFF0000);
                gc.drawString(texts[69]+": " + canvas.keyName(canvas.downKey), 10, y+3*11, Graphics.LEFT|Graphics.TOP);
                if (waitingForKey) {
                    gc.setColor(0xFF0000);
                    gc.setFont(labelFont);
                    gc.drawString(texts[47], width>>1, height, Graphics.HCENTER|Graphics.BOTTOM);
                }
                break;
            case 4:
                gc.setColor(0xFF0000);
                gc.drawString(texts[7], 10, y+4*11, Graphics.LEFT|Graphics.TOP);
                if (waitingForKey) {
                    gc.setColor(0xFF0000);
                    gc.setFont(labelFont);
                    gc.drawString(texts[1], width>>1, height, Graphics.HCENTER|Graphics.BOTTOM);
                }
                break;
        }
        }
        catch(Exception e)
        {
         System.out.println("in strtscr "+e+"  "+0);
        }
    }

    public void drawLanguageMenu(Graphics gc) {
        try {
         int y = drawHeader(gc, "Language", true);
            y += 5;
         gc.setFont(labelFont);

        // Rows 11 pixels apart, one per loaded language, with the arrow on the selected row.
        for (int i=0; i<languageCount; i++) {
            if (selectedIndex == i)
                drawArrow(gc, 0, y);
            // each entry shows the text before its first comma
            if (selectedIndex==i)
             {
                gc.setColor(0xFF0000);
                // An entry with no comma makes indexOf return -1 and substring throw, which the
                // catch below absorbs, so later rows are not drawn.
                gc.drawString(languageNames[selectedIndex].substring(0, languageNames[selectedIndex].indexOf(',')), 10, y, Graphics.LEFT|Graphics.TOP);

             }
            else
            {
            gc.setColor(0xFFFDE8);
            gc.drawString(languageNames[i].substring(0, languageNames[i].indexOf(',')), 10, y, Graphics.LEFT|Graphics.TOP);

            }

            y += 11;
        }
        }
        catch(Exception e)
        {
        System.out.println("Lang Menu "+e);
        }
    }

    /**
     * Shows the typed name in a white box above a grid of characters with a red cursor.
     */
    public void drawNameEntry(Graphics gc) {
        int y = drawHeader(gc, "Enter Name", true);
        y += 5;
        gc.setColor(0xFFFFFF);
        gc.fillRect(14, y, 100, 14);
        y++;
        gc.setColor(0x000000);
        gc.drawString(NameInput.name, 17, y, Graphics.LEFT|Graphics.TOP);
        y += 20;

        gc.setColor(0xFFFFFF);
        gc.fillRect(4, y, 120, 36);
        gc.setColor(0x000000);

        // The grid has 10 columns and 3 rows of 12 pixel cells starting at x 4.
        for (int x=0; x<10; x++)
            for (int z=0; z<3; z++) {
                // The last two cells of the bottom row are skipped; the key image is drawn there.
                if (x >= 8 && z >= 2)
                    continue;
                gc.drawString(NameInput.charTable[z][x], 4 + x*12 + 4, y + z*12 + 2, Graphics.LEFT|Graphics.TOP);
            }

        // x 100 is the left edge of column 8 (4 + 8 * 12), and y + 24 is the top of row 2.
        gc.drawImage(keyImage, 100, y + 24, Graphics.LEFT|Graphics.TOP);

        // cursor
        gc.setColor(0xFF0000);
        // Two nested rectangles give the cursor a 2 pixel border around the current cell.
        gc.drawRect(4 + NameInput.cursorColumn*12, y + NameInput.cursorRow*12, 12, 12);
        gc.drawRect(4 + NameInput.cursorColumn*12 - 1, y + NameInput.cursorRow*12 - 1, 14, 14);
    }
}

/*
 * Shows the pre-mission briefing: a map with one marker per mission, the mission title, and its
 * briefing text drawn glyph by glyph from a bitmap font. Set missionIndex first, then call
 * initLevel. It loads the images, resets scrolling and switches to loading mode, where each paint
 * advances a 100-step bar until the briefing view takes over. Keys either page through the
 * briefing or start the mission. Starting releases the images and hands the display to a new
 * GameScreen, copying in the public starting stats. showNotify and hideNotify start and stop the
 * game's shared music player, and the switching flag keeps the music playing across that hand-off.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MissionMapCanvas extends Canvas {
   /**
    * Read and written only through the static setTimer and getTimer accessors at the end of the
    * class.
    */
   private Timer timer;
   private int screenWidth;
   private int screenHeight;
   private int marginX;
   private int marginY;
   private int bottomY;
   private int titleX;
   private int titleY;
   private int textX;
   private int textY;
   private int textPaddingX;
   /**
    * Vertical space below the top margin kept for the title and map. Briefing text starts at
    * marginY + 105 = 115, and paint subtracts this value when it works out how many lines fit.
    */
   private int reservedHeight = 105;
   private int gapHeight = 5;
   private int lineSpacing;
   /**
    * Index of the first briefing line on screen. keyPressed advances it by a whole page
    * (visibleLines) at a time, and initLevel resets it to 0.
    */
   private int scrollOffset;
   /**
    * Recomputed on every briefing paint from the screen height, then capped at totalLines, so
    * keyPressed sees the page size of the last frame drawn.
    */
   private int visibleLines;
   private int totalLines;
   private int charWidth;
   private int charHeight;
   private int charIndex;
   private int charColumn;
   private int charRow;
   private int charsPerRow;
   private int mapX;
   private int mapY;
   private int iconState;
   /**
    * Counts loading frames. Each loading paint adds 1, and the loading view ends at 100.
    */
   private int loadProgress;
   /**
    * Zero-based mission number into the nine-entry title, text, count and offset arrays, so it
    * must be 0..8. GameScreen later receives it as a one-based level.
    */
   public int missionIndex;
   /**
    * Starting stats copied unchanged into the new GameScreen by startMission. Callers may
    * overwrite them before the mission starts.
    */
   public int startScore = 0;
   public int startLives = 3;
   public int startHealth = 100;
   public int startAmmo = 450;
   /**
    * Number of filled rows in each briefingLines entry. paint and keyPressed rely on it to stay
    * within non-null strings.
    */
   private int[] lineCounts;
   private Image backgroundImage;
   private Image bottomBarImage;
   private Image weaponImage;
   private Image mapImage;
   private Image fontImage;
   private Image smallFontImage;
   private Image markerImage;
   private Image cursorImage;
   private CaptainFatal3D game = null;
   private boolean switching;
   private boolean loading;
   /**
    * While true, keyPressed ignores every key. initLevel clears it, and setInputLocked sets it
    * from outside.
    */
   private boolean inputLocked;
   /**
    * When true, showNotify neither restarts music nor repaints.
    */
   public boolean paused;
   private String title;
   private String fontChars;
   private String[] titles;
   private String[] rightLabels;
   private String[] leftLabels;
   /**
    * Nine missions by up to 17 lines. Cells past a mission's line count stay null.
    */
   private String[][] briefingLines;
   private static int[][] spriteScales = new int[][]{{1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}};
   /**
    * Per-mission pixel offsets from the map's top-left corner, where that mission's marker is
    * centred. For example, mission 1 is drawn at mapX + 100, mapY + 60.
    */
   private static int[][] markerOffsets = new int[][]{{35, 55}, {100, 60}, {15, 35}, {60, 35}, {45, 25}, {60, 20}, {70, 25}, {95, 20}, {115, 20}};

   /**
    * Fixes the layout constants, copies the font metrics from the game object, and fills the
    * static mission texts. With the margins used, titles sit at y = 15 and briefing text starts at
    * y = 115.
    */
   public MissionMapCanvas(CaptainFatal3D game) {
      this.game = game;
      this.paused = false;
      this.marginX = 10;
      this.marginY = 10;
      this.titleY = this.marginY + 5;
      this.textPaddingX = 10;
      this.textX = this.marginX + this.textPaddingX;
      this.textY = this.marginY + this.reservedHeight;
      this.lineSpacing = 15;
      // These font fields from the game drive the glyph lookup for both the title and the briefing
      // text.
      this.fontChars = this.game.font1harfleri;
      this.charWidth = this.game.font1genisligi;
      this.charHeight = this.game.font1yuksekligi;
      this.charsPerRow = this.game.font1satirindakiharfadedi;
      this.missionIndex = 0;
      this.startScore = 0;
      this.startLives = 3;
      this.startHealth = 100;
      this.startAmmo = 450;
      this.titles = new String[9];
      this.titles[0] = "SECURITY";
      this.titles[1] = "THE DORM";
      this.titles[2] = "DEPOT 1";
      this.titles[3] = "DEPOT 2";
      this.titles[4] = "SHIPMENT";
      this.titles[5] = "TEST CENTRE";
      this.titles[6] = "ADMINISTRATION";
      this.titles[7] = "DEFENCE";
      this.titles[8] = "LEADERSHIP";
      // Each row must be at least as long as its mission's count in lineCounts. The longest
      // mission, 7, fills all 17 slots.
      this.briefingLines = new String[9][17];
      this.briefingLines[0][0] = "The first building";
      this.briefingLines[0][1] = "is the security";
      this.briefingLines[0][2] = "centre of the base";
      this.briefingLines[0][3] = "The chief of the";
      this.briefingLines[0][4] = "guards is here.";
      this.briefingLines[0][5] = "You have to start";
      this.briefingLines[0][6] = "the operation now.";
      this.briefingLines[0][7] = "Then, you can move";
      this.briefingLines[0][8] = "more easily. There";
      this.briefingLines[0][9] = "are many security";
      this.briefingLines[0][10] = "guards inside. Be";
      this.briefingLines[0][11] = "careful!";
      this.briefingLines[1][0] = "The security";
      this.briefingLines[1][1] = "guards rest here";
      this.briefingLines[1][2] = "while they wait";
      this.briefingLines[1][3] = "until their next";
      this.briefingLines[1][4] = "watch. They start";
      this.briefingLines[1][5] = "to act immediately";
      this.briefingLines[1][6] = "on emergency";
      this.briefingLines[1][7] = "level. Go and clean";
      this.briefingLines[1][8] = "up the dorm, then";
      this.briefingLines[1][9] = "you will be able";
      this.briefingLines[1][10] = "to block  further";
      this.briefingLines[1][11] = "interference";
      this.briefingLines[1][12] = "attempts.";
      this.briefingLines[2][0] = "The ammunition is";
      this.briefingLines[2][1] = "stocked here. The";
      this.briefingLines[2][2] = "depot is protected";
      this.briefingLines[2][3] = "by many guards. Be";
      this.briefingLines[2][4] = "very quiet. You do";
      this.briefingLines[2][5] = "not want to attract";
      this.briefingLines[2][6] = "any ones attention.";
      this.briefingLines[2][7] = "Enter the depot";
      this.briefingLines[2][8] = "and kill all of the";
      this.briefingLines[2][9] = "guards.";
      this.briefingLines[3][0] = "This depot is";
      this.briefingLines[3][1] = "where the guns are";
      this.briefingLines[3][2] = "stocked. Many";
      this.briefingLines[3][3] = "guards are on duty";
      this.briefingLines[3][4] = "here. You have to";
      this.briefingLines[3][5] = "silence these";
      this.briefingLines[3][6] = "guards before";
      this.briefingLines[3][7] = "forwarding to the";
      this.briefingLines[3][8] = "administration";
      this.briefingLines[3][9] = "buildings. Enter";
      this.briefingLines[3][10] = "the depot and kill";
      this.briefingLines[3][11] = "all of the guards!";
      this.briefingLines[4][0] = "The guns and the";
      this.briefingLines[4][1] = "ammunition packs";
      this.briefingLines[4][2] = "of the orders are";
      this.briefingLines[4][3] = "being prepared";
      this.briefingLines[4][4] = "here. All";
      this.briefingLines[4][5] = "shipments of the";
      this.briefingLines[4][6] = "organisation are";
      this.briefingLines[4][7] = "directed by this";
      this.briefingLines[4][8] = "unit. You have to";
      this.briefingLines[4][9] = "kill the guards of";
      this.briefingLines[4][10] = "this section";
      this.briefingLines[4][11] = "before entering";
      this.briefingLines[4][12] = "the main building.";
      this.briefingLines[4][13] = "Be very careful";
      this.briefingLines[4][14] = "and catch the";
      this.briefingLines[4][15] = "shipment unit.";
      this.briefingLines[5][0] = "This is a test and";
      this.briefingLines[5][1] = "practise site for";
      this.briefingLines[5][2] = "new guns. The";
      this.briefingLines[5][3] = "technical staff of";
      this.briefingLines[5][4] = "the organisation";
      this.briefingLines[5][5] = "works here, there";
      this.briefingLines[5][6] = "are also the";
      this.briefingLines[5][7] = "starting level of";
      this.briefingLines[5][8] = "the administrative";
      this.briefingLines[5][9] = "sections. There";
      this.briefingLines[5][10] = "are many guards";
      this.briefingLines[5][11] = "here. But you have";
      this.briefingLines[5][12] = "to pass this area";
      this.briefingLines[5][13] = "in order to enter";
      this.briefingLines[5][14] = "the administration";
      this.briefingLines[6][0] = "You arrived at the";
      this.briefingLines[6][1] = "administrative";
      this.briefingLines[6][2] = "centre of the base";
      this.briefingLines[6][3] = "All executives of";
      this.briefingLines[6][4] = "the organisation";
      this.briefingLines[6][5] = "are working here.";
      this.briefingLines[6][6] = "There is a great";
      this.briefingLines[6][7] = "number of security";
      this.briefingLines[6][8] = "guards. You have";
      this.briefingLines[6][9] = "to kill all guards";
      this.briefingLines[6][10] = "and all executives";
      this.briefingLines[6][11] = "Go there and do";
      this.briefingLines[6][12] = "your job!";
      this.briefingLines[7][0] = "Electromagnetic";
      this.briefingLines[7][1] = "defence system of";
      this.briefingLines[7][2] = "the base is in";
      this.briefingLines[7][3] = "this building. It";
      this.briefingLines[7][4] = "is securely";
      this.briefingLines[7][5] = "guarded by many";
      this.briefingLines[7][6] = "armed guards. This";
      this.briefingLines[7][7] = "is also a very";
      this.briefingLines[7][8] = "dangerous section,";
      this.briefingLines[7][9] = "the electrical";
      this.briefingLines[7][10] = "system becomes";
      this.briefingLines[7][11] = "active after a";
      this.briefingLines[7][12] = "very simple";
      this.briefingLines[7][13] = "trigger and your";
      this.briefingLines[7][14] = "operation will";
      this.briefingLines[7][15] = "have failed. You";
      this.briefingLines[7][16] = "have to be careful";
      this.briefingLines[8][0] = "Finally you arrive";
      this.briefingLines[8][1] = "at the office of";
      this.briefingLines[8][2] = "the organisation";
      this.briefingLines[8][3] = "leader. The most";
      this.briefingLines[8][4] = "powerful defence";
      this.briefingLines[8][5] = "of the base is in";
      this.briefingLines[8][6] = "this office";
      this.briefingLines[8][7] = "building. You have";
      this.briefingLines[8][8] = "to kill the";
      this.briefingLines[8][9] = "security guards";
      this.briefingLines[8][10] = "first, then you";
      this.briefingLines[8][11] = "will encounter the";
      this.briefingLines[8][12] = "leader. Go in and";
      this.briefingLines[8][13] = "complete the";
      this.briefingLines[8][14] = "operation! Good";
      this.briefingLines[8][15] = "luck Captain!";
      // Each count equals the number of strings assigned above for that mission, such as 12 for
      // mission 0 (indices 0 to 11). Keep the two in step when editing a briefing.
      this.lineCounts = new int[9];
      this.lineCounts[0] = 12;
      this.lineCounts[1] = 13;
      this.lineCounts[2] = 10;
      this.lineCounts[3] = 12;
      this.lineCounts[4] = 16;
      this.lineCounts[5] = 15;
      this.lineCounts[6] = 13;
      this.lineCounts[7] = 17;
      this.lineCounts[8] = 16;
      this.rightLabels = new String[2];
      this.leftLabels = new String[2];
      this.rightLabels[0] = "Next";
      this.rightLabels[1] = "Start";
      this.leftLabels[0] = "Skip";
      this.leftLabels[1] = "";
   }

   /**
    * Must run after missionIndex is set, because the title and line count are picked from it here.
    */
   public final void initLevel() {
      this.switching = false;
      this.title = this.titles[this.missionIndex];
      this.totalLines = this.lineCounts[this.missionIndex];

      try {
         this.backgroundImage = Image.createImage(this.game.arkaplanresmi);
         this.bottomBarImage = Image.createImage(this.game.altcubuk2resmi);
         this.weaponImage = Image.createImage(this.game.silahnamlusuresmi);
         this.fontImage = Image.createImage(this.game.font1resmi);
         // A second Image loaded from the same resource as fontImage. The loading view nulls
         // fontImage when it finishes, so the title and briefing draw from this copy.
         this.smallFontImage = Image.createImage(this.game.font1resmi);
         this.mapImage = Image.createImage("/resimler/harita.png");
         this.markerImage = Image.createImage("/resimler/isaretler.png");
         this.cursorImage = Image.createImage("/resimler/menusecim.png");
         // Stretched to the full screen width through MainMenuCanvas.scaleImage, keeping its own
         // height, so it spans the bottom edge when drawn at x = 0.
         this.bottomBarImage = MainMenuCanvas.scaleImage(this.bottomBarImage, this.getWidth(), this.bottomBarImage.getHeight());
      } catch (IOException e) {
         // On a load failure, an alert with no timeout is put on the game's display instead. The
         // state reset below still runs.
         Alert alert;
         (alert = new Alert("Error:", "Can't open image file.(1)", null, null)).setTimeout(Alert.FOREVER);
         Display.getDisplay(this.game).setCurrent(alert);
      }

      // Starts each visit at the first page, in loading mode, with keys accepted.
      this.paused = false;
      this.scrollOffset = 0;
      this.loadProgress = 0;
      this.loading = true;
      this.inputLocked = false;
      this.repaint();
   }

   /**
    * Redraws whichever view is active. The loading branch advances its own progress, so every
    * paint while loading moves the bar one step.
    */
   public final void paint(Graphics graphics) {
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      if(this.loading) {
         // Loading screen: the bar grows one pixel per frame until it reaches 100.
         int barX = (this.getWidth() - 100) / 2;
         String text = "Loading";
         String chars = this.game.font1harfleri;
         int glyphWidth = this.game.font1genisligi;
         int glyphHeight = this.game.font1yuksekligi;
         int glyphsPerRow = this.game.font1satirindakiharfadedi;
         // Centres the word. With 7 letters of width 8 on a 240-pixel screen, the text starts at
         // (240 - 56) / 2 = 92.
         int textStartX = (this.getWidth() - text.length() * glyphWidth) / 2;
         ++this.loadProgress;
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());

         for(int i = 0; i < text.length(); ++i) {
            // Glyphs sit in a grid ordered like game.font1harfleri. With 10 glyphs per row, index
            // 23 is column 3 and row 2, so the source rectangle starts at 3 * width, 2 * height.
            int glyph = chars.indexOf(text.substring(i, i + 1).toUpperCase());
            int column = glyph % glyphsPerRow;
            int row = glyph / glyphsPerRow;
            // Anchor 20 is TOP|LEFT, and each glyph is placed at a fixed y of 150.
            graphics.drawRegion(this.fontImage, column * glyphWidth, row * glyphHeight, glyphWidth, glyphHeight, 0, textStartX + i * glyphWidth, 150, 20);
         }

         graphics.setColor(247, 167, 103);
         // Three stacked lines form the bar. barX centres a 100-pixel track, e.g. (240 - 100) / 2
         // = 70, so a full bar ends at x = 170.
         graphics.drawLine(barX, 180, barX + this.loadProgress, 180);
         graphics.setColor(231, 115, 71);
         graphics.drawLine(barX, 181, barX + this.loadProgress, 181);
         graphics.drawLine(barX, 182, barX + this.loadProgress, 182);
         // After the hundredth frame the view switches to the briefing and drops fontImage. The
         // immediate repaint and serviceRepaints draw the briefing at once.
         if(this.loadProgress >= 100) {
            this.loading = false;
            this.fontImage = null;
            this.repaint();
            this.serviceRepaints();
         } else {
            // Otherwise a new LoadingBarScheduler is created with this canvas on each such frame.
            // That object, not this loop, is what leads to the next loading frame.
            new LoadingBarScheduler(this);
         }

      } else {
         this.mapX = (this.getWidth() - this.mapImage.getWidth()) / 2;
         this.mapY = this.titleY + 15;
         this.bottomY = this.getHeight() - 50;
         // Lines that fit between the text start and the bottom panel edge. On a 320-pixel screen,
         // bottomY = 270 and (270 - 105 - 5) / 15 = 10 lines.
         this.visibleLines = (this.bottomY - this.reservedHeight - this.gapHeight) / 15;
         if(this.totalLines < this.visibleLines) {
            this.visibleLines = this.totalLines;
         }

         // One extra tile per axis covers the remainder. For example, a 64-pixel tile on a
         // 240-pixel width gives 240 / 64 + 1 = 4 columns, or 256 pixels.
         for(int tileX = 0; tileX < this.screenWidth / this.backgroundImage.getWidth() + 1; ++tileX) {
            for(int tileY = 0; tileY < this.screenHeight / this.backgroundImage.getHeight() + 1; ++tileY) {
               graphics.drawImage(this.backgroundImage, tileX * this.backgroundImage.getWidth(), tileY * this.backgroundImage.getHeight(), 20);
            }
         }

         // Anchor 36 is BOTTOM|LEFT, so the bar's bottom edge sits on the screen's bottom edge.
         graphics.drawImage(this.bottomBarImage, 0, this.screenHeight, 36);
         // Anchor 40 is BOTTOM|RIGHT, placing the weapon image in the right corner with its bottom
         // resting on top of the bar.
         graphics.drawImage(this.weaponImage, this.screenWidth, this.screenHeight - this.bottomBarImage.getHeight(), 40);
         graphics.setColor(0);
         // Black panel behind the map and text. Its height is bottomY, measured from marginY.
         graphics.fillRect(this.marginX, this.marginY, this.screenWidth - 2 * this.marginX, this.bottomY);
         graphics.drawImage(this.mapImage, this.mapX, this.mapY, 20);

         // Markers: 0 = completed, 1 = current, 2 = still ahead.
         for(int i = 0; i < this.titles.length; ++i) {
            if(i < this.missionIndex) {
               this.iconState = 0;
            } else if(i == this.missionIndex) {
               this.iconState = 1;
            } else {
               this.iconState = 2;
            }

            // The marker sheet holds three equal frames side by side, selected by iconState. With
            // a 30-pixel-wide sheet, state 1 reads x = 10..19. Anchor 3 centres the frame on the
            // offset point.
            graphics.drawRegion(this.markerImage, this.iconState * (this.markerImage.getWidth() / 3), 0, this.markerImage.getWidth() / 3, this.markerImage.getHeight(), 0, this.mapX + markerOffsets[i][0], this.mapY + markerOffsets[i][1], 3);
         }

         graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
         graphics.setColor(192, 192, 192);
         // Centres the title using the fixed glyph width. For example, "DEPOT 1" (7 glyphs of
         // width 8) on 240 pixels starts at x = 92.
         this.titleX = (this.screenWidth - this.title.length() * this.charWidth) / 2;

         for(int i = 0; i < this.title.length(); ++i) {
            this.charIndex = this.fontChars.indexOf(this.title.substring(i, i + 1).toUpperCase());
            this.charColumn = this.charIndex % this.charsPerRow;
            this.charRow = this.charIndex / this.charsPerRow;
            graphics.drawRegion(this.smallFontImage, this.charColumn * this.charWidth, this.charRow * this.charHeight, this.charWidth, this.charHeight, 0, this.titleX + i * this.charWidth, this.titleY, 20);
         }

         for(int line = 0; line < this.visibleLines; ++line) {
            if(this.scrollOffset + line < this.lineCounts[this.missionIndex]) {
               // Each line is centred on its own, so textX is recomputed per line rather than kept
               // from the constructor.
               this.textX = (this.screenWidth - this.briefingLines[this.missionIndex][this.scrollOffset + line].length() * this.charWidth) / 2;

               for(int i = 0; i < this.briefingLines[this.missionIndex][this.scrollOffset + line].length(); ++i) {
                  this.charIndex = this.fontChars.indexOf(this.briefingLines[this.missionIndex][this.scrollOffset + line].substring(i, i + 1).toUpperCase());
                  this.charColumn = this.charIndex % this.charsPerRow;
                  this.charRow = this.charIndex / this.charsPerRow;
                  // Line n of the page is drawn at y = 115 + 15 * n, so the tenth line (n = 9)
                  // lands at y = 250.
                  graphics.drawRegion(this.smallFontImage, this.charColumn * this.charWidth, this.charRow * this.charHeight, this.charWidth, this.charHeight, 0, this.textX + i * this.charWidth, this.textY + this.lineSpacing * line, 20);
               }
            }
         }

         graphics.setColor(255, 255, 255);
         // Two 16x10 cells from the cursor sheet, at y = 0 and y = 20, are drawn in the
         // bottom-left and bottom-right corners, two pixels above the screen bottom.
         graphics.drawRegion(this.cursorImage, 0, 0, 16, 10, 0, 1, this.screenHeight - 2, 36);
         graphics.drawRegion(this.cursorImage, 0, 20, 16, 10, 0, this.screenWidth, this.screenHeight - 2, 40);
      }
   }

   protected final void keyPressed(int keyCode) {
      if(!this.inputLocked) {
         // The left soft key (game.solSoftTusu), star and FIRE start the mission at once. The
         // right soft key (game.sagSoftTusu) and pound page forward instead.
         int gameAction = this.getGameAction(keyCode);
         if(keyCode == this.game.solSoftTusu || keyCode == Canvas.KEY_STAR || gameAction == Canvas.FIRE) {
            this.startMission();
         } else if(keyCode == this.game.sagSoftTusu || keyCode == Canvas.KEY_POUND) {
            // Page through the briefing, then start once the last page is shown.
            if(this.scrollOffset < this.totalLines - this.visibleLines) {
               // Moves forward one page. With 17 lines and 10 visible, the first press sets the
               // offset to 10. On the next press, 10 < 7 fails, so the mission starts.
               this.scrollOffset += this.visibleLines;
               this.repaint();
               this.serviceRepaints();
            } else {
               this.startMission();
            }

         }
      }
   }

   /**
    * Restarts the game's music when the canvas becomes visible, unless paused. game.muzikdurumu
    * gates whether music plays at all.
    */
   protected final void showNotify() {
      if(!this.paused) {
         if(this.game.muzikdurumu) {
            try {
               // A loop count of -1 makes the player repeat without end. Any player exception is
               // swallowed, so a sound failure still leads to the repaint below.
               this.game.musicPlayer.setLoopCount(-1);
               this.game.musicPlayer.start();
               this.game.muzikdurumu = true;
            } catch (Exception e) {
            }
         }

         this.repaint();
      }
   }

   protected final void hideNotify() {
      // Music keeps playing when the hide comes from startMission's screen switch, which sets
      // switching first. Any other hide stops the player.
      if(this.game.muzikdurumu && !this.switching) {
         try {
            this.game.musicPlayer.stop();
         } catch (Exception e) {
         }
      }

      // Cleared after every hide, so the next time this canvas is hidden the music stops again
      // unless startMission runs once more.
      this.switching = false;
   }

   /**
    * Hands control to a fresh GameScreen for the current mission.
    */
   private void startMission() {
      // Dropping every image reference lets the bitmaps be collected before the game screen
      // allocates its own. initLevel must run again before this canvas is painted.
      this.backgroundImage = null;
      this.bottomBarImage = null;
      this.weaponImage = null;
      this.mapImage = null;
      this.smallFontImage = null;
      this.markerImage = null;
      this.cursorImage = null;
      // Set before setCurrent, because removing this canvas from the display calls hideNotify,
      // which checks the flag to leave the music running.
      this.switching = true;
      this.game.gameScreen = null;
      this.game.gameScreen = new GameScreen(this.game);
      this.game.gameScreen.musicStarted = true;
      this.game.gameScreen.setFullScreenMode(true);
      Display.getDisplay(this.game).setCurrent(this.game.gameScreen);
      this.game.gameScreen.startGame();
      // GameScreen levels are one-based, so mission 0 becomes level 1. The stats below come from
      // the public start fields.
      this.game.gameScreen.currentLevel = this.missionIndex + 1;
      this.game.gameScreen.startLives = this.startLives;
      this.game.gameScreen.startHealth = this.startHealth;
      this.game.gameScreen.startAmmo = this.startAmmo;
      this.game.gameScreen.startScore = this.startScore;
   }

   // Accessors used by the loading timer task.
   static Timer setTimer(MissionMapCanvas canvas, Timer timer) {
      // Returns the value just stored, so the assignment can be used inside an expression.
      canvas.timer = timer;
      return timer;
   }

   static Timer getTimer(MissionMapCanvas canvas) {
      return canvas.timer;
   }

   /**
    * Returns the stored value, like setTimer. Setting it true makes keyPressed ignore all keys
    * until initLevel clears it.
    */
   static boolean setInputLocked(MissionMapCanvas canvas, boolean inputLocked) {
      canvas.inputLocked = inputLocked;
      return inputLocked;
   }

}

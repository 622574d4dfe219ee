/*
 * Scrolls a 66-line story in a bitmap font under a centred title, drawn over a tiled background
 * with a bottom bar. startStory loads the images and lines and resets the scroll position. paint
 * draws visibleLines lines starting at currentLine and, while timerStarted is false, constructs a
 * StateScheduler for this screen. The static accessors at the end expose the timer, line and step
 * state to other classes in the package. Fire, the left soft key or star open the briefing screen
 * with starting values, and the right soft key or pound return to the main menu.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen extends Canvas {
  private CaptainFatal3D game = null;
  private Timer timer;
  private int screenWidth;
  private int screenHeight;
  private String title;
  private String fontChars;
  /**
   * Holds lineCount lines, which startStory fills; a single space marks a blank line between
   * paragraphs.
   */
  private String[] storyLines;
  private int menuX;
  private int menuY;
  private int bottomY;
  private int titleX;
  private int textY;
  private int textX;
  private int lineStartY;
  private int lineGap;
  private int lineHeight;
  private int lineSpacing;
  private int lineStep;
  /**
   * Index of the top line shown. paint reads storyLines[currentLine + i] for each i below
   * visibleLines, so currentLine + visibleLines must not exceed lineCount.
   */
  private int currentLine;
  /**
   * Recomputed on every paint from the screen height.
   */
  private int visibleLines;
  private int lineCount;
  /**
   * Set to 1 by startStory and otherwise only read or written through getStep and setStep.
   */
  private int scrollStep;
  private int glyphWidth;
  private int glyphHeight;
  /**
   * Scratch values reused for each glyph that paint draws.
   */
  private int glyphIndex;
  private int glyphCol;
  private int glyphRow;
  private int glyphsPerRow;
  private Image backgroundImage;
  private Image bottomBarImage;
  private Image weaponImage;
  private Image menuSelectImage;
  private Image fontImage;
  /**
   * While true, showNotify neither restarts the music nor repaints.
   */
  public boolean isPaused;
  /**
   * While this is false, paint constructs a new StateScheduler on each call. Within this class it
   * becomes true only through setTimerStarted, and openBriefing cancels the timer only when it is
   * true.
   */
  private boolean timerStarted;
  /**
   * Set before this screen hands off to another one, so hideNotify leaves the music playing.
   */
  private boolean leaving;

  public StoryScreen(CaptainFatal3D game) {
    this.isPaused = false;
    this.game = game;
    this.lineCount = 66;
    this.storyLines = new String[this.lineCount];
    this.menuX = 10;
    this.menuY = 10;
    // With menuY 10, the title is drawn at y 15 and the first story line at 10 + 40 = 50.
    this.textY = (this.menuY + 5);
    this.lineGap = 10;
    this.lineHeight = 40;
    this.lineSpacing = 5;
    this.textX = (this.menuX + this.lineGap);
    this.lineStartY = (this.menuY + this.lineHeight);
    this.lineStep = 15;
    this.fontChars = this.game.font2harfleri;
    this.glyphWidth = this.game.font2genisligi;
    this.glyphHeight = this.game.font2yuksekligi;
    this.glyphsPerRow = this.game.font2satirindakiharfadedi;
  }

  /**
   * Must run before the first paint, which dereferences the images, title and lines set here.
   */
  public final void startStory() {
    Alert alert;
    this.leaving = false;

    try {
      this.backgroundImage = Image.createImage(this.game.arkaplanresmi);
      this.bottomBarImage = Image.createImage(this.game.altcubuk2resmi);
      this.weaponImage = Image.createImage(this.game.silahnamlusuresmi);
      this.fontImage = Image.createImage(this.game.font2resmi);
      // Holds two 16x10 cells stacked vertically, which paint draws in the bottom corners.
      this.menuSelectImage = Image.createImage("/resimler/menusecim.png");
      this.bottomBarImage = MainMenuCanvas.scaleImage(this.bottomBarImage, getWidth(), this.bottomBarImage.getHeight());
    } catch (IOException e) {
      alert = new Alert("Error:", "Can't open image file.(1)", null, null);
      alert.setTimeout(Alert.FOREVER);
      Display.getDisplay(this.game).setCurrent(alert);
    }

    this.title = "CAPTAIN FATAL 3D";
    this.storyLines[0] = "Intelligence units";
    this.storyLines[1] = "have detected the";
    this.storyLines[2] = "centre of an";
    this.storyLines[3] = "international";
    this.storyLines[4] = "weapons smuggling";
    this.storyLines[5] = "organisation, and";
    this.storyLines[6] = "reported it to the";
    this.storyLines[7] = "Special Operations";
    this.storyLines[8] = "Unit. Management";
    this.storyLines[9] = "charged Captain";
    this.storyLines[10] = "Fatal, the chief";
    this.storyLines[11] = "of the team, with";
    this.storyLines[12] = "undertaking an";
    this.storyLines[13] = "operation to take";
    this.storyLines[14] = "over the base.";
    this.storyLines[15] = " ";
    this.storyLines[16] = "The organisation";
    this.storyLines[17] = "base was built in";
    this.storyLines[18] = "an enclave area,";
    this.storyLines[19] = "out of the city.";
    this.storyLines[20] = "After working on";
    this.storyLines[21] = "the centre plan,";
    this.storyLines[22] = "Captain Fatal";
    this.storyLines[23] = "understood that";
    this.storyLines[24] = "the base was";
    this.storyLines[25] = "protected by an";
    this.storyLines[26] = "electromagnetical";
    this.storyLines[27] = "signal system,";
    this.storyLines[28] = "which causes";
    this.storyLines[29] = "people to faint on";
    this.storyLines[30] = "entry. The signal";
    this.storyLines[31] = "was not affecting";
    this.storyLines[32] = "the guards of the";
    this.storyLines[33] = "base due to the";
    this.storyLines[34] = "electronic chips";
    this.storyLines[35] = "placed under their";
    this.storyLines[36] = "skin. They could";
    this.storyLines[37] = "capture the";
    this.storyLines[38] = "fainted easily.";
    this.storyLines[39] = "The signals could";
    this.storyLines[40] = "affect a wide area";
    this.storyLines[41] = "and be used";
    this.storyLines[42] = "against attack";
    this.storyLines[43] = "from the land or";
    this.storyLines[44] = "air.";
    this.storyLines[45] = " ";
    this.storyLines[46] = "Captain Fatal";
    this.storyLines[47] = "analysed the plans";
    this.storyLines[48] = "and he thought";
    this.storyLines[49] = "that an operation";
    this.storyLines[50] = "with a big team";
    this.storyLines[51] = "would probably be";
    this.storyLines[52] = "ineffective. He";
    this.storyLines[53] = "did not want an";
    this.storyLines[54] = "adventure. He";
    this.storyLines[55] = "decided to enter";
    this.storyLines[56] = "the base alone.";
    this.storyLines[57] = " ";
    this.storyLines[58] = "Fatal went to the";
    this.storyLines[59] = "key area, he";
    this.storyLines[60] = "passed the forest";
    this.storyLines[61] = "and he arrived at";
    this.storyLines[62] = "the base. The";
    this.storyLines[63] = "operation had";
    this.storyLines[64] = "begun!";
    this.storyLines[65] = " ";
    // Restarts the scroll from the top each time the story is shown.
    this.isPaused = false;
    this.currentLine = (0);
    this.scrollStep = (1);
    this.timerStarted = false;
    repaint();
  }

  public final void paint(Graphics g) {
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
    this.bottomY = (getHeight() - 50);
    // Counts the lines that fit between lineStartY and 50 px above the bottom. With height 208,
    // bottomY is 158, and (158 - 40 - 5) / 15 gives 7; the result is capped at lineCount.
    this.visibleLines = ((this.bottomY - this.lineHeight - this.lineSpacing) / 15);
    if (this.lineCount < this.visibleLines) {
      this.visibleLines = this.lineCount;
    }
    // Tiles the background, adding one extra tile per axis to cover partial edges.
    for (int i = 0; i < this.screenWidth / this.backgroundImage.getWidth() + 1; i++) {
      for (int j = 0; j < this.screenHeight / this.backgroundImage.getHeight() + 1; j++) {
        g.drawImage(this.backgroundImage, i * this.backgroundImage.getWidth(), j * this.backgroundImage.getHeight(), 20);
      }
    }
    g.drawImage(this.bottomBarImage, 0, this.screenHeight, 36);
    g.drawImage(this.weaponImage, this.screenWidth, this.screenHeight - this.bottomBarImage.getHeight(), 40);

    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    g.setColor(192, 192, 192);
    this.titleX = ((this.screenWidth - this.title.length() * this.glyphWidth) / 2);
    for (int i = 0; i < this.title.length(); i++) {
      this.glyphIndex = this.fontChars.indexOf(this.title.substring(i, i + 1).toUpperCase());
      this.glyphCol = (this.glyphIndex % this.glyphsPerRow);
      this.glyphRow = (this.glyphIndex / this.glyphsPerRow);
      g.drawRegion(this.fontImage, this.glyphCol * this.glyphWidth, this.glyphRow * this.glyphHeight, this.glyphWidth, this.glyphHeight, 0, this.titleX + i * this.glyphWidth, this.textY, 20);
    }

    for (int i = 0; i < this.visibleLines; i++) {
      // Each line is centred on its own length, so textX is overwritten for every line.
      this.textX = ((this.screenWidth - this.storyLines[(this.currentLine + i)].length() * this.glyphWidth) / 2);
      for (int j = 0; j < this.storyLines[(this.currentLine + i)].length(); j++) {
        this.glyphIndex = this.fontChars.indexOf(this.storyLines[(this.currentLine + i)].substring(j, j + 1).toUpperCase());
        this.glyphCol = (this.glyphIndex % this.glyphsPerRow);
        this.glyphRow = (this.glyphIndex / this.glyphsPerRow);
        // Line i sits at lineStartY + 15 * i, so the third visible line is at 50 + 30 = 80.
        g.drawRegion(this.fontImage, this.glyphCol * this.glyphWidth, this.glyphRow * this.glyphHeight, this.glyphWidth, this.glyphHeight, 0, this.textX + j * this.glyphWidth, this.lineStartY + this.lineStep * i, 20);
      }
    }

    g.setColor(255, 255, 255);
    // Draws the upper cell at the bottom-left with BOTTOM|LEFT and the lower cell at the
    // bottom-right with BOTTOM|RIGHT, both 2 px above the bottom edge.
    g.drawRegion(this.menuSelectImage, 0, 0, 16, 10, 0, 1, this.screenHeight - 2, 36);
    g.drawRegion(this.menuSelectImage, 0, 10, 16, 10, 0, this.screenWidth, this.screenHeight - 2, 40);

    // This comes after all drawing, so the scheduler is created only once the frame's content has
    // been drawn.
    if (!this.timerStarted) {
      new StateScheduler(this);
    }
  }

  protected final void keyPressed(int keyCode) {
    // Game actions let fire take the same path as the left soft key and star.
    int action = getGameAction(keyCode);

    if ((keyCode == this.game.solSoftTusu) || (keyCode == Canvas.KEY_STAR) || (action == Canvas.FIRE)) {
      openBriefing();
      return;
    }

    if ((keyCode == this.game.sagSoftTusu) || (keyCode == Canvas.KEY_POUND)) {
      // leaving is set before the display switch, so the hideNotify that follows keeps the music
      // playing.
      this.leaving = true;
      this.timer.cancel();
      this.game.mainMenu.resumeMusicOnly = true;
      // Puts the main menu back on its first row with a highlight shift of 27 before prepare()
      // runs.
      this.game.mainMenu.firstRowStart = 1;
      this.game.mainMenu.itemOffset = 1;
      this.game.mainMenu.highlightShift = 27;
      this.game.mainMenu.prepare();
      this.game.mainMenu.setFullScreenMode(true);
      Display.getDisplay(this.game).setCurrent(this.game.mainMenu);
      // Clears the game's oyunoynaniyor and yenioyunbasladi flags and drops the image references,
      // so startStory must run again before this screen is painted.
      this.game.oyunoynaniyor = false;
      this.game.yenioyunbasladi = false;
      this.backgroundImage = null;
      this.bottomBarImage = null;
      this.weaponImage = null;
      this.menuSelectImage = null;
      this.fontImage = null;
    }
  }

  protected final void showNotify() {
    // A paused screen skips both the music restart and the repaint.
    if (!this.isPaused) {
      if (this.game.muzikdurumu) {
        try {
          this.game.musicPlayer.setLoopCount(-1);
          this.game.musicPlayer.start();
          this.game.muzikdurumu = true;
        } catch (Exception e) {
        }
      }

      repaint();
    }
  }

  protected final void hideNotify() {
    // Stops the music only when something other than this screen's own transitions hides it, then
    // clears leaving for the next hide.
    if ((this.game.muzikdurumu) && (!this.leaving)) {
      try {
        this.game.musicPlayer.stop();
      } catch (Exception e) {
      }
    }

    this.leaving = false;
  }

  /**
   * Shared by the fire, left soft key and star keys and by callOpenBriefing.
   */
  private void openBriefing() {
    // Cancels the timer only when timerStarted shows that one was set up.
    if (this.timerStarted) {
      this.timer.cancel();
    }

    this.backgroundImage = null;
    this.bottomBarImage = null;
    this.weaponImage = null;
    this.menuSelectImage = null;
    this.fontImage = null;
    this.leaving = true;
    // Marks the briefing screen paused and shows it, then gives it mission 0, 3 lives, 100 health,
    // 450 ammo and score 0. initLevel runs last, after all these values are set.
    this.game.briefingScreen.paused = true;
    this.game.briefingScreen.setFullScreenMode(true);
    Display.getDisplay(this.game).setCurrent(this.game.briefingScreen);
    this.game.briefingScreen.missionIndex = 0;
    this.game.briefingScreen.startLives = 3;
    this.game.briefingScreen.startHealth = 100;
    this.game.briefingScreen.startAmmo = 450;
    this.game.briefingScreen.startScore = 0;
    this.game.briefingScreen.initLevel();
  }

  /**
   * Package-level accessors for private state; each setter returns the value it assigns.
   */
  static Timer setTimer(StoryScreen screen, Timer timer) {
    return screen.timer = timer;
  }

  static int getStep(StoryScreen screen) {
    return screen.scrollStep;
  }

  static Timer getTimer(StoryScreen screen) {
    return screen.timer;
  }

  static boolean setTimerStarted(StoryScreen screen, boolean started) {
    return screen.timerStarted = started;
  }

  /**
   * Post-increment returns the line before advancing, so a value of 4 is returned and currentLine
   * becomes 5.
   */
  static int nextLine(StoryScreen screen) {
    return screen.currentLine++;
  }

  static int getLine(StoryScreen screen) {
    return screen.currentLine;
  }

  static int getLineCount(StoryScreen screen) {
    return screen.lineCount;
  }

  static int getVisibleLines(StoryScreen screen) {
    return screen.visibleLines;
  }

  static int setStep(StoryScreen screen, int step) {
    return screen.scrollStep = step;
  }

  /**
   * Lets package code take the same route to the briefing screen as the fire key.
   */
  static void callOpenBriefing(StoryScreen screen) {
    screen.openBriefing();
  }
}

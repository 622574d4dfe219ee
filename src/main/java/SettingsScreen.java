/*
 * Shows four settings (menu music, sound effects, vibration and difficulty) as centred bitmap-font
 * rows on a tiled background, and lets the user change them with the arrow keys. loadSettings
 * copies the game's flags into the values array, where 0 means on or yes and 1 means off or no,
 * and paint draws from that array. Leaving through the left soft key, star or fire writes the
 * values back to the game, starts or stops the music player and shows the main menu. showNotify
 * and hideNotify keep the music and the loaded images in step with visibility.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsScreen extends Canvas {
  private int screenWidth;
  private int screenHeight;
  /**
   * Sizes itemLabels, itemOptions, maxValues and values, and sets how many rows paint lays out.
   */
  private int itemCount = 4;
  private String[] itemLabels = new String[this.itemCount];
  /**
   * Indexed as itemOptions[item][values[item]]. Each row is optionCount wide, but only the
   * difficulty row fills all three slots.
   */
  private String[][] itemOptions;
  /**
   * Number of usable options per item. The left and right keys wrap values[item] within 0 to
   * maxValues[item] - 1.
   */
  private int[] maxValues;
  private String title;
  private String fontChars;
  private int titleX;
  private int titleY;
  private int itemX;
  private int itemY;
  private int menuTop;
  private int glyphWidth;
  private int glyphHeight;
  private int glyphsPerRow;
  private int gap;
  private int selected;
  private int optionCount = 3;
  /**
   * Current option index per item; loadSettings fills it, and the exit keys apply it to the game.
   */
  private int[] values;
  /**
   * When true, paint reloads all four images before drawing.
   */
  private boolean imagesNeedLoad;
  /**
   * Set when this screen hands off to the main menu itself, so hideNotify leaves the music
   * playing; hideNotify then clears it.
   */
  private boolean leaving;
  private CaptainFatal3D game;
  private Image backgroundImage;
  private Image bottomBarImage;
  private Image weaponImage;
  private Image fontImage;
  /**
   * The main menu's first row, captured at construction and written back to the menu on exit, so
   * game.mainMenu must exist before this constructor runs.
   */
  public int menuFirstRowStart;
  private boolean imagesLoaded;

  public SettingsScreen(CaptainFatal3D game) {
    this.itemLabels[0] = "Menu Music";
    this.itemLabels[1] = "Sound Effects";
    this.itemLabels[2] = "Vibration";
    this.itemLabels[3] = "Hardness";
    this.itemOptions = new String[this.itemCount][this.optionCount];
    this.itemOptions[0][0] = "Yes";
    this.itemOptions[0][1] = "No";
    this.itemOptions[1][0] = "On";
    this.itemOptions[1][1] = "Off";
    this.itemOptions[2][0] = "On";
    this.itemOptions[2][1] = "Off";
    this.itemOptions[3][0] = "Easy";
    this.itemOptions[3][1] = "Medium";
    this.itemOptions[3][2] = "Hard";
    this.maxValues = new int[this.itemCount];
    this.maxValues[0] = 2;
    this.maxValues[1] = 2;
    this.maxValues[2] = 2;
    this.maxValues[3] = 3;
    this.gap = 2;
    this.selected = 0;
    this.values = new int[this.itemCount];
    this.imagesNeedLoad = true;
    this.game = game;
    this.menuFirstRowStart = this.game.mainMenu.firstRowStart;
    this.title = "Settings";
    // Glyph table: a character's position in fontChars is its cell index in the font image, which
    // holds glyphsPerRow cells per row.
    this.fontChars = this.game.font1harfleri;
    this.glyphWidth = this.game.font1genisligi;
    this.glyphHeight = this.game.font1yuksekligi;
    this.glyphsPerRow = this.game.font1satirindakiharfadedi;
  }

  /**
   * Must run before the screen is shown, since paint indexes itemOptions with these values.
   */
  public final void loadSettings() {
    this.leaving = false;
    this.imagesNeedLoad = true;
    this.values[0] = 0;
    // A true flag maps to option 0 and false to option 1, matching the Yes/No and On/Off order.
    if (!this.game.muzikdurumu) {
      this.values[0] = 1;
    }

    this.values[1] = 0;
    if (!this.game.efektdurumu) {
      this.values[1] = 1;
    }

    this.values[2] = 0;
    if (!this.game.titresimdurumu) {
      this.values[2] = 1;
    }

    // Difficulty is copied as is and must be 0 to 2 to index its options.
    this.values[3] = this.game.zorlukdurumu;
  }

  public final void paint(Graphics g) {
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
    // The black box is inset 15 px at each side and runs from y 20 down to 30 px above the bottom
    // edge.
    int boxWidth = this.screenWidth - 30;
    int boxHeight = this.screenHeight - 50;
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

    if (this.imagesNeedLoad) {
      try {
        this.backgroundImage = Image.createImage(this.game.arkaplanresmi);
        this.bottomBarImage = Image.createImage(this.game.altcubuk2resmi);
        this.weaponImage = Image.createImage(this.game.silahnamlusuresmi);
        this.fontImage = Image.createImage(this.game.font1resmi);
        // Stretches the bottom bar to the screen width and keeps its height.
        this.bottomBarImage = MainMenuCanvas.scaleImage(this.bottomBarImage, this.screenWidth, this.bottomBarImage.getHeight());
      } catch (IOException e) {
        Alert alert;
        (alert = new Alert("Error:", "Can't open image file.(1)", null, null))
            .setTimeout(Alert.FOREVER);
        Display.getDisplay(this.game).setCurrent(alert);
      }

      // The flag is cleared even when loading failed, so each request triggers only one load
      // attempt.
      this.imagesNeedLoad = this.imagesLoaded = false;
    }

    // Each item takes three rows of glyphHeight + gap (label, option, blank), and the block is
    // centred in the box. With height 208, glyphHeight 8 and gap 2, boxHeight is 158 and the block
    // is 120, so menuTop is 20 + 19 = 39.
    this.menuTop = (20 + (boxHeight - this.itemCount * (3 * (this.glyphHeight + this.gap))) / 2);
    g.setColor(192, 192, 192);
    // Tiles the background; the + 1 covers a partial tile at the right and bottom edges.
    for (int i = 0; i < this.screenWidth / this.backgroundImage.getWidth() + 1; i++)
      for (int j = 0; j < this.screenHeight / this.backgroundImage.getHeight() + 1; j++) {
        g.drawImage(this.backgroundImage, i * this.backgroundImage.getWidth(), j * this.backgroundImage.getHeight(), 20);
      }
    // Anchor 36 is BOTTOM|LEFT, 40 is BOTTOM|RIGHT and 20 is TOP|LEFT. The bar sits on the bottom
    // edge, and the weapon image sits in the right corner just above it.
    g.drawImage(this.bottomBarImage, 0, this.screenHeight, 36);
    g.drawImage(this.weaponImage, this.screenWidth, this.screenHeight - this.bottomBarImage.getHeight(), 40);
    g.setColor(0, 0, 0);
    g.fillRect(15, 20, boxWidth, boxHeight);
    g.setColor(96, 96, 96);
    g.drawRect(15, 20, boxWidth, boxHeight);

    this.titleY = 25;

    // The title is drawn only when one text row fits between y 25 and menuTop; in the example
    // above, 39 - 25 = 14, which is at least 10.
    if (this.menuTop - this.titleY >= this.glyphHeight + this.gap) {
      this.titleX = ((this.screenWidth - this.title.length() * this.glyphWidth) / 2);

      for (int i = 0; i < this.title.length(); i++) {
        // Upper-cases the character, finds it in fontChars and turns the index into a cell. With
        // 13 glyphs per row, index 27 is column 1, row 2.
        int glyph = this.fontChars.indexOf(this.title.substring(i, i + 1).toUpperCase());
        int column = glyph % this.glyphsPerRow;
        int row = glyph / this.glyphsPerRow;
        g.drawRegion(this.fontImage, column * this.glyphWidth, row * this.glyphHeight, this.glyphWidth, this.glyphHeight, 0, this.titleX + i * this.glyphWidth, this.titleY, 20);
      }
    }

    for (int i = 0; i < this.itemCount; i++) {
      this.itemX = ((this.screenWidth - this.itemLabels[i].length() * this.glyphWidth) / 2);
      this.itemY = (this.menuTop + i * 3 * (this.glyphHeight + this.gap));
      for (int j = 0; j < this.itemLabels[i].length(); j++) {
        int glyph = this.fontChars.indexOf(this.itemLabels[i].substring(j, j + 1).toUpperCase());
        int column = glyph % this.glyphsPerRow;
        int row = glyph / this.glyphsPerRow;
        g.drawRegion(this.fontImage, column * this.glyphWidth, row * this.glyphHeight, this.glyphWidth, this.glyphHeight, 0, this.itemX + j * this.glyphWidth, this.itemY, 20);
      }
      // The option row sits one text row below its label. The selected item's option is wrapped in
      // arrows, which widens it and so shifts its centred x.
      String option = this.itemOptions[i][this.values[i]];
      if (i == this.selected) {
        option = new StringBuffer().append("< ").append(option).append(" >").toString();
      }
      this.itemX = ((this.screenWidth - option.length() * this.glyphWidth) / 2);
      this.itemY = (this.menuTop + (this.glyphHeight + this.gap) + i * 3 * (this.glyphHeight + this.gap));
      for (int j = 0; j < option.length(); j++) {
        int glyph = this.fontChars.indexOf(option.substring(j, j + 1).toUpperCase());
        int column = glyph % this.glyphsPerRow;
        int row = glyph / this.glyphsPerRow;
        g.drawRegion(this.fontImage, column * this.glyphWidth, row * this.glyphHeight, this.glyphWidth, this.glyphHeight, 0, this.itemX + j * this.glyphWidth, this.itemY, 20);
      }
    }
  }

  /**
   * The left soft key and star apply the values and return to the main menu the same way the fire
   * branch below does.
   */
  protected final void keyPressed(int keyCode) {
    if ((keyCode == this.game.solSoftTusu) || (keyCode == Canvas.KEY_STAR)) {
      this.leaving = true;
      this.game.mainMenu.resumeMusicOnly = true;
      if (this.values[0] == 0) {
        try {
          // A loop count of -1 makes the player repeat indefinitely. Any player exception is
          // swallowed, so muzikdurumu changes only when the call succeeds.
          this.game.musicPlayer.setLoopCount(-1);
          this.game.musicPlayer.start();
          this.game.muzikdurumu = true;
        } catch (Exception e) {
        }
      }
      if (this.values[0] == 1) {
        try {
          this.game.musicPlayer.stop();
          this.game.muzikdurumu = false;
        } catch (Exception e) {
        }
      }

      if (this.values[1] == 1) {
        this.game.efektdurumu = false;
      }
      else {
        this.game.efektdurumu = true;
      }
      if (this.values[2] == 1) {
        this.game.titresimdurumu = false;
      }
      else {
        this.game.titresimdurumu = true;
      }
      this.game.zorlukdurumu = this.values[3];
      this.game.mainMenu.prepare();
      this.game.mainMenu.setFullScreenMode(true);
      Display.getDisplay(this.game).setCurrent(this.game.mainMenu);
      // These are set after prepare() and setCurrent, so they are the last values written to the
      // menu's row fields.
      this.game.mainMenu.firstRowStart = this.menuFirstRowStart;
      this.game.mainMenu.itemOffset = this.menuFirstRowStart;
      return;
    }

    // Up and down wrap the selection over the four items, and right and left wrap the selected
    // value. For example, difficulty at 2 plus right gives 3, which exceeds 2 and wraps to 0.
    switch (getGameAction(keyCode)) {
    case Canvas.DOWN:
      this.selected += 1;
      if (this.selected > this.itemCount - 1) {
        this.selected = (0);
      }
      repaint();
      break;
    case Canvas.UP:
      this.selected -= 1;
      if (this.selected < 0) {
        this.selected = (this.itemCount - 1);
      }
      repaint();
      break;
    case Canvas.RIGHT:
      this.values[this.selected] += 1;
      if (this.values[this.selected] > this.maxValues[this.selected] - 1) {
        this.values[this.selected] = (0);
      }
      repaint();
      break;
    case Canvas.LEFT:
      this.values[this.selected] -= 1;
      if (this.values[this.selected] < 0) {
        this.values[this.selected] = (this.maxValues[this.selected] - 1);
      }
      repaint();
      break;
    case Canvas.FIRE:
      this.leaving = true;
      this.game.mainMenu.resumeMusicOnly = true;

      if (this.values[0] == 0) {
        try {
          this.game.musicPlayer.setLoopCount(-1);
          this.game.musicPlayer.start();
          this.game.muzikdurumu = true;
        } catch (Exception e) {
        }
      }
      if (this.values[0] == 1) {
        try {
          this.game.musicPlayer.stop();
          this.game.muzikdurumu = false;
        } catch (Exception e) {
        }
      }

      if (this.values[1] == 1) {
        this.game.efektdurumu = false;
      }
      else {
        this.game.efektdurumu = true;
      }
      if (this.values[2] == 1) {
        this.game.titresimdurumu = false;
      }
      else {
        this.game.titresimdurumu = true;
      }
      this.game.zorlukdurumu = this.values[3];
      this.game.mainMenu.prepare();
      this.game.mainMenu.setFullScreenMode(true);
      Display.getDisplay(this.game).setCurrent(this.game.mainMenu);
      this.game.mainMenu.firstRowStart = this.menuFirstRowStart;
      this.game.mainMenu.itemOffset = this.menuFirstRowStart;
      break;
    default:
      break;
    }
  }

  /**
   * Forces an image reload and restarts looping music if music is enabled.
   */
  protected final void showNotify() {
    this.imagesNeedLoad = true;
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

  protected final void hideNotify() {
    // Music stops only when something other than this screen's own exit keys hides it, so the
    // music carries on into the main menu.
    if ((this.game.muzikdurumu) && (!this.leaving)) {
      try {
        this.game.musicPlayer.stop();
      } catch (Exception e) {
      }
    }
    // Drops the images; because imagesNeedLoad is set, the next paint loads them again.
    this.backgroundImage = null;
    this.bottomBarImage = null;
    this.weaponImage = null;
    this.fontImage = null;
    this.imagesNeedLoad = true;
    this.leaving = false;
  }
}

/*
 * Draws a fixed credits screen: a tiled background, a bottom bar, a weapon image and a black
 * bordered box, with text spelled in glyphs cut from a bitmap font sheet whose character list and
 * cell sizes come from the game object. paint creates the images whenever needsLoad is set, which
 * prepareView and showNotify do. Any key press drops the images and returns to the main menu at
 * its saved row. showNotify and hideNotify start and stop the game's music player, and the exiting
 * flag keeps the music running across the switch back to the menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends Canvas {
   private int screenWidth, screenHeight, charWidth, charHeight, charsPerRow;
   private Image backgroundImage, bottomBarImage, weaponImage, fontImage;
   private CaptainFatal3D game = null;
   private String fontChars;
   /**
    * Snapshot of the menu's firstRowStart taken at construction; on exit it is written back to
    * both firstRowStart and itemOffset, so the menu reopens at that row.
    */
   public int menuFirstRowStart;
   /**
    * needsLoad makes the next paint create the images and scale the bottom bar once; exiting tells
    * hideNotify that the screen is leaving for the menu.
    */
   private boolean needsLoad, exiting, painted;

   public AboutScreen(CaptainFatal3D game) {
      this.game = game;
      this.menuFirstRowStart = this.game.mainMenu.firstRowStart;
      this.painted = false;
      this.fontChars = this.game.font1harfleri; this.charWidth = this.game.font1genisligi; this.charHeight = this.game.font1yuksekligi; this.charsPerRow = this.game.font1satirindakiharfadedi;
   }

   public final void prepareView() {
      this.exiting = false;
      this.needsLoad = true;
      this.repaint();
   }

   public final void paint(Graphics g) {
      this.screenWidth  = this.getWidth();
      this.screenHeight = this.getHeight();
      g.setColor(0x000000);
      if (this.needsLoad) {
         try {
            this.backgroundImage = Image.createImage(game.arkaplanresmi);
            this.bottomBarImage  = Image.createImage(game.altcubuk2resmi);
            this.weaponImage     = Image.createImage(game.silahnamlusuresmi);
            this.fontImage       = Image.createImage(game.font1resmi);
         } catch (IOException ex) {
            Alert alert;
            (alert = new Alert("Error:", "Can't open image file.(1)", null, null)).setTimeout(Alert.FOREVER);
            Display.getDisplay(game).setCurrent(alert);
         }
      }
      // One extra tile per axis covers the remainder: a 240-pixel-wide screen with 64-pixel tiles
      // gives 240/64+1 = 4 columns, reaching 256.
      for (int col = 0; col < (this.screenWidth / this.backgroundImage.getWidth() + 1); ++col)
         for (int row = 0; row < (this.screenHeight / this.backgroundImage.getHeight() + 1); ++row)
            g.drawImage(this.backgroundImage, col * this.backgroundImage.getWidth(), row * this.backgroundImage.getHeight(), 20);
      // Scaled only right after loading, so later paints reuse the stretched copy instead of
      // scaling it again.
      if (this.needsLoad)
         this.bottomBarImage = MainMenuCanvas.scaleImage(this.bottomBarImage, this.screenWidth, this.bottomBarImage.getHeight());
      // Anchor 36 is BOTTOM|LEFT and pins the bar to the bottom edge; anchor 40 below is
      // BOTTOM|RIGHT, so the weapon sits on the bar at the right edge.
      g.drawImage(this.bottomBarImage, 0, this.screenHeight, 36);
      g.drawImage(this.weaponImage, this.screenWidth, this.screenHeight - this.bottomBarImage.getHeight(), 40);
      int boxX = 15; int boxY = 20; int boxWidth = this.screenWidth - 30; int boxHeight = this.screenHeight - 60;
      g.fillRect(boxX, boxY, boxWidth, boxHeight);
      g.setColor(0x606060); // border gray
      g.drawRect(boxX, boxY, boxWidth, boxHeight);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.setColor(0xC0C0C0); // text silver
      String title = "ABOUT"; String[] lines = new String[7];
      lines[0] = "Produced by"; lines[1] = "Publisher.example"; lines[2] = " ";
      lines[3] = "Developed by"; lines[4] = "Studio.example"; lines[5] = " ";
      lines[6] = "Copyright 2009";
      // Centred by glyph cell width, not by the Font set above: "ABOUT" with 8-pixel cells on a
      // 240-pixel screen starts at (240-40)/2 = 100.
      int titleX = (this.screenWidth - (title.length() * this.charWidth)) / 2;
      int origin, srcCol, srcRow;
      for (int ci = 0; ci < title.length(); ci++) {
         // The character's index in fontChars picks its cell row by row: index 27 with 10 cells
         // per row is column 7, row 2. Upper-casing lets lower-case text use the same glyphs.
         origin = this.fontChars.indexOf(title.substring(ci, ci+1).toUpperCase());
         srcCol = origin % this.charsPerRow; srcRow = origin / this.charsPerRow;
         g.drawRegion(this.fontImage, srcCol*this.charWidth, srcRow*this.charHeight, this.charWidth, this.charHeight, 0, titleX + (ci * this.charWidth), 25, 20);
      }
      for (int line = 0; line < 7; line++) {
         int lineY = 45 + (15 * line);
         for (int ci = 0; ci < lines[line].length(); ci++) {
            origin = this.fontChars.indexOf(lines[line].substring(ci, ci+1).toUpperCase());
            srcCol = origin % this.charsPerRow; srcRow = origin / this.charsPerRow;
            g.drawRegion(this.fontImage, srcCol*this.charWidth, srcRow*this.charHeight, this.charWidth, this.charHeight, 0, 25 + (ci * this.charWidth), lineY, 20);
         }
      }
      // needsLoad is cleared only after drawing, so later repaints keep the loaded images until a
      // reload is armed again.
      if (this.needsLoad) {
         this.painted = false;
         this.needsLoad = false;
      }
   }

   /**
    * exiting is set before the display switch so that hideNotify leaves the music playing.
    */
   protected final void keyPressed(int keyCode) {
      this.backgroundImage = null;
      this.bottomBarImage  = null;
      this.weaponImage     = null;
      this.fontImage       = null;
      this.exiting = true;
      game.mainMenu.prepare();
      game.mainMenu.setFullScreenMode(true);
      Display.getDisplay(game).setCurrent(game.mainMenu);
      game.mainMenu.firstRowStart = this.menuFirstRowStart;
      game.mainMenu.itemOffset   = this.menuFirstRowStart;
      game.mainMenu.resumeMusicOnly     = true;
      this.needsLoad = true;
   }

   /**
    * The music restarts in endless loop mode (loop count -1) when game.muzikdurumu is set;
    * exceptions from the player are ignored.
    */
   protected final void showNotify() {
      this.needsLoad = true;
      if (this.game.muzikdurumu) {
         try {
            game.musicPlayer.setLoopCount(-1);
            game.musicPlayer.start();
            game.muzikdurumu = true;
         } catch (Exception ex) {}
      }
      this.repaint();
   }

   protected final void hideNotify() {
      if (this.game.muzikdurumu && this.exiting == false) {
         try {
            game.musicPlayer.stop();
         } catch (Exception ex) {}
      }
      this.exiting = false;
   }

}

/*
 * Shows a scrollable help text: a title and 89 fixed lines in a bitmap font inside a black
 * bordered box, over a tiled background, a bottom bar and a weapon image. loadResources must run
 * before the first paint, because paint reads the images and the title that it sets. paint
 * recomputes the box size and visibleLines, and keyPressed uses those values to limit scrolling.
 * UP and DOWN move scrollOffset one line at a time. FIRE releases the images and returns to the
 * main menu at its saved row. Music starts on showNotify and stops on hideNotify unless the screen
 * is exiting.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends Canvas {
   /**
    * boxX, boxY and the paddings are fixed in the constructor; boxWidth, boxHeight and
    * visibleLines are recomputed on every paint; scrollOffset is the index of the first help line
    * shown.
    */
   private int screenWidth, screenHeight, boxX, boxY, boxWidth, boxHeight, textStartX, textStartY, textPaddingX, headerHeight, bottomMargin, lineSpacing, scrollOffset, visibleLines, lineCount, charWidth, charHeight, charsPerRow;
   private Image backgroundImage, bottomBarImage, weaponImage, fontImage;
   private CaptainFatal3D game = null;
   public int menuFirstRowStart;
   private boolean exiting, busy;
   private String titleText, fontChars;
   private String[] helpLines;

   public HelpScreen(CaptainFatal3D game) {
      this.game = game;
      this.menuFirstRowStart = this.game.mainMenu.firstRowStart;
      this.busy = false;
      // Must equal the number of entries loadResources fills, since paint reads
      // helpLines[scrollOffset+line] for each visible line.
      this.lineCount = 89;
      this.helpLines = new String[this.lineCount];
      this.boxX = 10; this.boxY = 10; this.textPaddingX = 10; this.headerHeight = 25; this.bottomMargin = 5;
      // Text starts at x 20, y 35: the box origin plus the side padding and the header band that
      // holds the title.
      this.textStartX = this.boxX + this.textPaddingX; this.textStartY = this.boxY + this.headerHeight;
      this.lineSpacing = 15;
      this.fontChars = this.game.font1harfleri; this.charWidth = this.game.font1genisligi; this.charHeight = this.game.font1yuksekligi; this.charsPerRow = this.game.font1satirindakiharfadedi;
   }

   public final void loadResources() {
      this.exiting = false;
      try {
         this.backgroundImage = Image.createImage(game.arkaplanresmi);
         this.bottomBarImage  = Image.createImage(game.altcubuk2resmi);
         this.weaponImage     = Image.createImage(game.silahnamlusuresmi);
         this.fontImage       = Image.createImage(game.font1resmi);
         // Stretched to the canvas width as it is when this runs, keeping the bar's own height.
         this.bottomBarImage = MainMenuCanvas.scaleImage(this.bottomBarImage, this.getWidth(), this.bottomBarImage.getHeight());
      } catch (IOException ex) {
         Alert alert;
         (alert = new Alert("Error:", "Can't open image file.(1)", null, null)).setTimeout(Alert.FOREVER);
         Display.getDisplay(game).setCurrent(alert);
      }
      this.titleText = "HELP";
      this.helpLines[0] = "KEYS"; this.helpLines[1] = "Arrows: Move"; this.helpLines[2] = "OK: Fire"; this.helpLines[3] = "Soft1: Menu"; this.helpLines[4] = "Soft2: Exit"; this.helpLines[5] = " ";
      this.helpLines[6] = "ITEMS"; this.helpLines[7] = "Comp: Exit"; this.helpLines[8] = "Disc: Key"; this.helpLines[9] = "Box: Ammo"; this.helpLines[10] = "Red: Health"; this.helpLines[11] = "Bag1: Bonus"; this.helpLines[12] = "Bag2: Bonus"; this.helpLines[13] = " ";
      this.helpLines[14] = "OBJECTIVE"; this.helpLines[15] = "Intelligence"; this.helpLines[16] = "units have"; this.helpLines[17] = "detected the"; this.helpLines[18] = "centre of an"; this.helpLines[19] = "international"; this.helpLines[20] = "weapons smuggling"; this.helpLines[21] = "organisation and"; this.helpLines[22] = "reported it to"; this.helpLines[23] = "the Special"; this.helpLines[24] = "Operations Unit."; this.helpLines[25] = "The management"; this.helpLines[26] = "charged Captain"; this.helpLines[27] = "Fatal, the chief"; this.helpLines[28] = "of the team,"; this.helpLines[29] = "with undertaking"; this.helpLines[30] = "an operation to"; this.helpLines[31] = "take over the"; this.helpLines[32] = "base."; this.helpLines[33] = " ";
      this.helpLines[34] = "The organisation"; this.helpLines[35] = "base was built"; this.helpLines[36] = "in an enclave"; this.helpLines[37] = "area, out of the"; this.helpLines[38] = "city. After"; this.helpLines[39] = "working on the"; this.helpLines[40] = "centre plan,"; this.helpLines[41] = "Captain Fatal"; this.helpLines[42] = "understood that"; this.helpLines[43] = "the base was"; this.helpLines[44] = "protected by an"; this.helpLines[45] = "electromagnetic"; this.helpLines[46] = "signal system,"; this.helpLines[47] = "which causes"; this.helpLines[48] = "people to faint"; this.helpLines[49] = "on entry. The"; this.helpLines[50] = "signal was not"; this.helpLines[51] = "affecting the"; this.helpLines[52] = "guards of the"; this.helpLines[53] = "base due to the"; this.helpLines[54] = "electronic chips"; this.helpLines[55] = "placed under"; this.helpLines[56] = "their skin. They"; this.helpLines[57] = "could capture"; this.helpLines[58] = "the fainted"; this.helpLines[59] = "easily. The"; this.helpLines[60] = "signals could"; this.helpLines[61] = "affect a wide"; this.helpLines[62] = "area and be used"; this.helpLines[63] = "against  attack"; this.helpLines[64] = "from the land or"; this.helpLines[65] = "air."; this.helpLines[66] = " ";
      this.helpLines[67] = "Captain Fatal"; this.helpLines[68] = "analysed the"; this.helpLines[69] = "plans and he"; this.helpLines[70] = "thought that an"; this.helpLines[71] = "operation, with"; this.helpLines[72] = "a big team would"; this.helpLines[73] = "probably be"; this.helpLines[74] = "ineffective. He"; this.helpLines[75] = "did not want an"; this.helpLines[76] = "adventure. He"; this.helpLines[77] = "decided to enter"; this.helpLines[78] = "the base alone."; this.helpLines[79] = " ";
      this.helpLines[80] = "Fatal went to"; this.helpLines[81] = "the key area,"; this.helpLines[82] = "he passed the"; this.helpLines[83] = "forest and he"; this.helpLines[84] = "arrived at the"; this.helpLines[85] = "base. The"; this.helpLines[86] = "operation had"; this.helpLines[87] = "begun!"; this.helpLines[88] = " ";
      this.busy = false;
      // Each load restarts the text at its first line.
      this.scrollOffset = 0;
      this.repaint();
   }

   public final void paint(Graphics g) {
      this.screenWidth  = this.getWidth();
      this.screenHeight = this.getHeight();
      // The box keeps 10 pixels at the sides and top and ends 40 pixels above the bottom, leaving
      // room for the bar and the key hints.
      this.boxWidth   = this.getWidth()  - 20;
      this.boxHeight  = this.getHeight() - 50;
      // Counts the whole lines that fit between the header and the bottom margin: a 320-pixel-high
      // screen gives boxHeight 270 and (270-25-5)/15 = 16 lines, clamped to lineCount when the
      // text is shorter.
      this.visibleLines = (this.boxHeight - this.headerHeight - this.bottomMargin) / this.lineSpacing;
      if (this.lineCount < this.visibleLines) this.visibleLines = this.lineCount;
      // One extra tile per axis covers the remainder of the screen.
      for (int col = 0; col < (this.screenWidth / this.backgroundImage.getWidth() + 1); ++col)
         for (int row = 0; row < (this.screenHeight / this.backgroundImage.getHeight() + 1); ++row)
            g.drawImage(this.backgroundImage, col * this.backgroundImage.getWidth(), row * this.backgroundImage.getHeight(), 20);
      // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the weapon rests on top of the bar at
      // the right edge.
      g.drawImage(this.bottomBarImage, 0, this.screenHeight, 36);
      g.drawImage(this.weaponImage, this.screenWidth, this.screenHeight - this.bottomBarImage.getHeight(), 40);
      g.setColor(0x000000);
      g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
      g.setColor(0x606060); // border gray
      g.drawRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.setColor(0xC0C0C0); // text silver
      // Centred by glyph cells: "HELP" with 8-pixel cells on a 240-pixel screen starts at
      // (240-32)/2 = 104.
      int titleX = (this.screenWidth - (this.titleText.length() * this.charWidth)) / 2;
      int titleY = this.boxY + 5;
      int origin, srcCol, srcRow;
      for (int ci = 0; ci < this.titleText.length(); ci++) {
         // fontChars position selects the glyph cell row by row, e.g. index 27 with 10 per row is
         // column 7, row 2; upper-casing maps lower case onto the same glyphs.
         origin = this.fontChars.indexOf(this.titleText.substring(ci, ci+1).toUpperCase());
         srcCol = origin % this.charsPerRow; srcRow = origin / this.charsPerRow;
         g.drawRegion(this.fontImage, srcCol*this.charWidth, srcRow*this.charHeight, this.charWidth, this.charHeight, 0, titleX + (ci * this.charWidth), titleY, 20);
      }
      for (int line = 0; line < this.visibleLines; line++) {
         int lineX = this.textStartX; int lineY = this.textStartY + (this.lineSpacing * line);
         // keyPressed keeps scrollOffset at or below lineCount - visibleLines, so
         // scrollOffset+line stays inside helpLines.
         for (int ci = 0; ci < helpLines[this.scrollOffset+line].length(); ci++) {
            origin = this.fontChars.indexOf(this.helpLines[this.scrollOffset+line].substring(ci, ci+1).toUpperCase());
            srcCol = origin % this.charsPerRow; srcRow = origin / this.charsPerRow;
            g.drawRegion(this.fontImage, srcCol*this.charWidth, srcRow*this.charHeight, this.charWidth, this.charHeight, 0, lineX + (ci * this.charWidth), lineY, 20);
         }
      }
      // control bar text
      g.setColor(0xFFFFFF); g.drawString("OK", this.screenWidth/2, this.screenHeight-2, 33);
      // "OK" is drawn BOTTOM|HCENTER; anchor 40 ends the left separator half the "OK" width left
      // of centre, and anchor 36 starts the right one half that width to the right.
      g.setColor(0x606060); g.drawString(" - ", this.screenWidth/2 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth("OK")/2, this.screenHeight-2, 40);
      g.drawString(" - ",  this.screenWidth/2 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth("OK")/2, this.screenHeight-2, 36);
      // A hint is grey (96) when its direction cannot scroll and white (255) when it can; "dw" is
      // lit only while lines remain below the box, e.g. 16 of 89 shown until scrollOffset reaches
      // 73.
      int colorval;
      colorval = 96;
      if (this.lineCount > (this.boxHeight - this.headerHeight - this.bottomMargin) / this.lineSpacing)
         if (this.scrollOffset < (this.lineCount - this.visibleLines))
            colorval = 255;
      // "dw" and "up" sit just outside the " - OK - " group, each offset from centre by half that
      // group's width.
      g.setColor(colorval,colorval,colorval); g.drawString("dw", this.screenWidth/2 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(" - OK - ")/2, this.screenHeight-2, 40);
      colorval = 96;
      if (this.scrollOffset > 0) colorval = 255;
      g.setColor(colorval,colorval,colorval); g.drawString("up", this.screenWidth/2 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(" - OK - ")/2, this.screenHeight-2, 36);
   }

   protected final void keyPressed(int keyCode) {
      // Reading game actions lets any key the device maps to UP, DOWN or FIRE drive the screen.
      int action = this.getGameAction(keyCode);
      switch (action) {
         case Canvas.UP:
            if (this.scrollOffset > 0) {
               this.scrollOffset--;
               this.repaint();
            }
            break;
         case Canvas.DOWN:
            // Uses boxHeight and visibleLines from the last paint, so a paint must have run;
            // scrolling stops once the last line is visible.
            if ((this.lineCount > (this.boxHeight - this.headerHeight - this.bottomMargin) / this.lineSpacing))
               if (this.scrollOffset < (this.lineCount - this.visibleLines)) {
                  this.scrollOffset++;
                  this.repaint();
               }
            break;
         case Canvas.FIRE:
            // exiting is set before the display switch so the hideNotify that follows leaves the
            // music playing.
            this.exiting = true;
            game.mainMenu.prepare();
            game.mainMenu.setFullScreenMode(true);
            Display.getDisplay(game).setCurrent(game.mainMenu);
            // The menu's firstRowStart and itemOffset both return to the row saved at
            // construction.
            game.mainMenu.firstRowStart = this.menuFirstRowStart;
            game.mainMenu.itemOffset   = this.menuFirstRowStart;
            game.mainMenu.resumeMusicOnly     = true;
            // The images are dropped here, so loadResources must run again before this screen is
            // painted.
            this.backgroundImage = null;
            this.bottomBarImage  = null;
            this.weaponImage     = null;
            this.fontImage       = null;
            break;
         default:
            break;
      }
   }

   /**
    * The music restarts in endless loop mode (loop count -1) when game.muzikdurumu is set; any
    * exception from the player is ignored.
    */
   protected final void showNotify() {
      if (this.game.muzikdurumu) {
         try {
            game.musicPlayer.setLoopCount(-1);
            game.musicPlayer.start();
            game.muzikdurumu = true;
         } catch (Exception ex) {}
      }
      this.repaint();
   }

   /**
    * Stops the music only when the screen is hidden for another reason than its own exit, then
    * clears exiting for the next showing.
    */
   protected final void hideNotify() {
      if (this.game.muzikdurumu && this.exiting == false) {
         try {
            game.musicPlayer.stop();
         } catch (Exception ex) {}
      }
      this.exiting = false;
   }

}

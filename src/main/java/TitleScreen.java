/*
 * Title page, plus static helpers shared by the Hall of Fame, scores, score table and splash
 * screens. A page gets its images from loadImages before it paints, paints through drawPage, which
 * uses drawText for the title and every line, and goes back to the menu through showMenu. Screens
 * with a leaving flag set it before a switch, so that their hideNotify does not stop the music
 * playMusic started. Any key on the title opens the main menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends Canvas {
   private CaptainFatal3D game = null;
   private Image[] images;
   private boolean leaving;

   public TitleScreen(CaptainFatal3D game) {
      this.game = game;
   }

   public final void reset() {
      this.leaving = false;
      this.images = loadImages(this, this.game);
      this.repaint();
   }

   public final void paint(Graphics g) {
      String[] lines = {"", "", "", "", "", "", "", "Press any key"};
      drawPage(g, this, this.game, this.images, "CAPTAIN FATAL 3D", lines);
   }

   protected final void keyPressed(int keyCode) {
      this.leaving = true;
      // Dropped until the next reset loads them again.
      this.images = null;
      this.game.mainMenu.prepare();
      this.game.mainMenu.setFullScreenMode(true);
      Display.getDisplay(this.game).setCurrent(this.game.mainMenu);
   }

   protected final void showNotify() {
      playMusic(this.game, true);
      this.repaint();
   }

   protected final void hideNotify() {
      if (!this.leaving) {
         playMusic(this.game, false);
      }
      this.leaving = false;
   }

   // Starts or stops the menu music when it is switched on
   static void playMusic(CaptainFatal3D game, boolean play) {
      if (game.muzikdurumu) {
         try {
            if (play) {
               // A loop count of -1 repeats the track until stop is called; player failures are
               // ignored.
               game.musicPlayer.setLoopCount(-1);
               game.musicPlayer.start();
            } else {
               game.musicPlayer.stop();
            }
         } catch (Exception e) {
         }
      }
   }

   // Back to the main menu, its first row starting at the given item
   static void showMenu(CaptainFatal3D game, int firstRowStart) {
      game.mainMenu.prepare();
      game.mainMenu.setFullScreenMode(true);
      Display.getDisplay(game).setCurrent(game.mainMenu);
      game.mainMenu.firstRowStart = firstRowStart;
      // The offset starts equal to the first row's start, so the top-left cell is item
      // firstRowStart.
      game.mainMenu.itemOffset = firstRowStart;
      game.mainMenu.resumeMusicOnly = true;
   }

   // The images of a text screen: background, bottom bar scaled to the screen, gun and font
   static Image[] loadImages(Canvas screen, CaptainFatal3D game) {
      Image[] images = new Image[4];
      try {
         images[0] = Image.createImage(game.arkaplanresmi);
         images[1] = Image.createImage(game.altcubuk2resmi);
         images[2] = Image.createImage(game.silahnamlusuresmi);
         images[3] = Image.createImage(game.font1resmi);
         // Scaled to the screen width at its own height once all four have loaded; if a load
         // fails, the alert is shown and the images not yet loaded stay null.
         images[1] = MainMenuCanvas.scaleImage(images[1], screen.getWidth(), images[1].getHeight());
      } catch (IOException e) {
         Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
         alert.setTimeout(Alert.FOREVER);
         Display.getDisplay(game).setCurrent(alert);
      }
      return images;
   }

   // Background tiles, bottom bar and gun, then the title and the lines centred in a black box
   static void drawPage(Graphics g, Canvas screen, CaptainFatal3D game, Image[] images, String title, String[] lines) {
      int width = screen.getWidth();
      int height = screen.getHeight();
      // One extra column and row cover the partial tile at the edge: a 176-pixel width with
      // 32-pixel tiles draws 6 columns, reaching 192.
      for (int col = 0; col < width / images[0].getWidth() + 1; col++) {
         for (int row = 0; row < height / images[0].getHeight() + 1; row++) {
            // Anchor 20 is TOP|LEFT.
            g.drawImage(images[0], col * images[0].getWidth(), row * images[0].getHeight(), 20);
         }
      }
      // Anchor 36 is BOTTOM|LEFT, so the bar rests on the bottom edge.
      g.drawImage(images[1], 0, height, 36);
      // Anchor 40 is BOTTOM|RIGHT, putting the gun at the right edge just above the bar.
      g.drawImage(images[2], width, height - images[1].getHeight(), 40);
      g.setColor(0x000000);
      // The box is inset 15 pixels at the sides, starts at y 20 and ends 40 pixels above the
      // bottom.
      g.fillRect(15, 20, width - 30, height - 60);
      g.setColor(0x606060);
      g.drawRect(15, 20, width - 30, height - 60);
      drawText(g, screen, game, images[3], title, 25);
      for (int line = 0; line < lines.length; line++) {
         // The title sits at y 25 and the lines start at 45, 15 pixels apart, so the eighth line
         // is drawn at y 150.
         drawText(g, screen, game, images[3], lines[line], 45 + 15 * line);
      }
   }

   // A line centred on the screen, drawn glyph by glyph from the bitmap font
   static void drawText(Graphics g, Canvas screen, CaptainFatal3D game, Image fontImage, String text, int y) {
      // Every glyph is font1genisligi wide, so the line is centred by its character count: 12
      // characters of width 6 on a 176-pixel screen start at x 52.
      int x = (screen.getWidth() - text.length() * game.font1genisligi) / 2;
      for (int i = 0; i < text.length(); i++) {
         // Lower case uses the upper-case glyph; its index in font1harfleri gives the cell, with
         // font1satirindakiharfadedi cells per row, so index 17 with 10 per row is column 7, row
         // 1.
         int glyph = game.font1harfleri.indexOf(text.substring(i, i + 1).toUpperCase());
         int column = glyph % game.font1satirindakiharfadedi;
         int row = glyph / game.font1satirindakiharfadedi;
         g.drawRegion(fontImage, column * game.font1genisligi, row * game.font1yuksekligi, game.font1genisligi, game.font1yuksekligi, 0, x + i * game.font1genisligi, y, 20);
      }
   }
}

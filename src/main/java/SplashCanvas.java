/*
 * Three splash pages drawn on black with the bitmap font. restart() goes back to page 0 and loads
 * the font. Each paint of a page without a timer yet starts a SplashStateScheduler, and
 * scheduledState records this, so repaints of the same page start no further timers. From state 3
 * on, paint draws only the black fill, and hideNotify then drops the font.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
   private Timer timer;
   private int state;
   private int scheduledState;
   private Image fontImage;
   CaptainFatal3D game = null;

   public SplashCanvas(CaptainFatal3D game) {
      this.game = game;
   }

   public final void restart() {
      this.state = 0;
      // -1 matches no page, so the first paint schedules page 0.
      this.scheduledState = -1;
      try {
         this.fontImage = Image.createImage(this.game.font1resmi);
      } catch (IOException e) {
         Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
         alert.setTimeout(Alert.FOREVER);
         Display.getDisplay(this.game).setCurrent(alert);
      }
      this.repaint();
   }

   public final void paint(Graphics g) {
      // 0: the publisher, 1: the developer, 2: the title
      String[][] splashLines = {{"Produced by", "Publisher.example"}, {"Developed by", "Studio.example"}, {"CAPTAIN FATAL 3D"}};
      g.setColor(0x000000);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      if (this.state < 3) {
         for (int line = 0; line < splashLines[this.state].length; line++) {
            // Lines sit 15 pixels apart, starting 10 pixels above the middle.
            TitleScreen.drawText(g, this, this.game, this.fontImage, splashLines[this.state][line], this.getHeight() / 2 - 10 + 15 * line);
         }
         // Only a change of state starts the next 1500 ms wait.
         if (this.scheduledState != this.state) {
            this.scheduledState = this.state;
            new SplashStateScheduler(this);
         }
      }
   }

   protected final void hideNotify() {
      if (this.state >= 3) {
         this.fontImage = null;
      }
   }

   static void advanceState(SplashCanvas canvas) {
      canvas.state++;
   }

   static int getState(SplashCanvas canvas) {
      return canvas.state;
   }

   static Timer setTimer(SplashCanvas canvas, Timer timer) {
      return canvas.timer = timer;
   }

   static Timer getTimer(SplashCanvas canvas) {
      return canvas.timer;
   }
}

/*
 * Shows the total of the last game as five digits on the shared text-page layout. In naming mode
 * the arrows edit the name letter by letter, and FIRE hands it with the total to the score table
 * screen; otherwise any key returns to the menu. prepare() clears both modes and loads the images,
 * and leaving keeps the menu music running through the hideNotify of a switch this screen starts.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoresScreen extends Canvas {
   private CaptainFatal3D game = null;
   private Image[] images;
   // Total of the last finished game in the stored form (10000 + points), 0 before any
   private int lastTotal;
   private boolean naming;
   private String name;
   private boolean leaving;
   public int menuFirstRowStart;
   /**
    * Picks the menu row to return to: this screen's own menuFirstRowStart when true, 1 otherwise.
    */
   public boolean openedFromMenu;

   public ScoresScreen(CaptainFatal3D game) {
      this.game = game;
   }

   public final void prepare() {
      this.naming = false;
      this.leaving = false;
      this.images = TitleScreen.loadImages(this, this.game);
      this.repaint();
   }

   // After a finished game: its total is kept, and a name is asked when it beats rank 5
   public final void reset() {
      this.prepare();
      this.openedFromMenu = false;
      this.lastTotal = BonusScreen.totalScore;
      this.game.oyunoynaniyor = false;
      this.game.yenioyunbasladi = false;
      int lowest = 0;
      try {
         // Rank 5's score is the text after its 11-character name; if the store can't be read,
         // lowest stays 0 and any positive total asks for a name.
         lowest = Integer.parseInt(ScoreTableScreen.readRecords()[4].substring(11));
      } catch (Exception e) {
      }
      // Strictly greater, because insertEntry puts a tie below the older entry, so a tie with rank
      // 5 would drop out.
      this.naming = this.lastTotal > lowest;
      this.name = "A";
   }

   public final void paint(Graphics g) {
      int points = 0;
      if (this.lastTotal > 10000) {
         points = this.lastTotal - 10000;
      }
      // Adding 100000 and dropping the first digit pads to five digits: a lastTotal of 10850 gives
      // 850 points, then 100850, shown as 00850.
      String[] lines = {"Total .... " + ("" + (100000 + points)).substring(1), "", "", "", "", "", "", "Press any key"};
      if (this.naming) {
         lines[2] = "New record!";
         lines[3] = "Your name:";
         lines[4] = "< " + this.name + " >";
         lines[7] = "Fire: OK";
      }
      TitleScreen.drawPage(g, this, this.game, this.images, "SCORES", lines);
   }

   protected final void keyPressed(int keyCode) {
      if (!this.naming) {
         this.leaving = true;
         this.images = null;
         TitleScreen.showMenu(this.game, this.openedFromMenu ? this.menuFirstRowStart : 1);
         return;
      }
      String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
      int last = this.name.length() - 1;
      switch (this.getGameAction(keyCode)) {
         case Canvas.UP:
         case Canvas.DOWN:
            if (last >= 0) {
               // Adding 25 is one step back modulo 26, so DOWN from A gives Z without a negative
               // remainder.
               int step = this.getGameAction(keyCode) == Canvas.UP ? 1 : 25;
               this.name = this.name.substring(0, last) + letters.charAt((letters.indexOf(this.name.charAt(last)) + step) % 26);
            }
            break;
         case Canvas.RIGHT:
            // 11 is the width of the name field in a stored record.
            if (this.name.length() < 11) {
               this.name = this.name + "A";
            }
            break;
         case Canvas.LEFT:
            if (last >= 0) {
               this.name = this.name.substring(0, last);
            }
            break;
         case Canvas.FIRE:
            // An empty name is not taken
            if (last >= 0) {
               this.naming = false;
               this.leaving = true;
               this.images = null;
               // The Hall of Fame will return to menu row 1 when it is left.
               this.game.hallOfFameScreen.menuFirstRowStart = 1;
               // addEntry takes over the display, so this screen returns without repainting.
               this.game.scoreTableScreen.addEntry(this.name, this.lastTotal);
               return;
            }
            break;
         default:
            break;
      }
      this.repaint();
   }

   protected final void showNotify() {
      TitleScreen.playMusic(this.game, true);
      this.repaint();
   }

   protected final void hideNotify() {
      if (!this.leaving) {
         TitleScreen.playMusic(this.game, false);
      }
      this.leaving = false;
   }
}

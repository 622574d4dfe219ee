/*
 * Hall of Fame page: draws five labelled ranks on the shared text-page layout and goes back to the
 * main menu on any key. prepare() arms a single table load, which showNotify starts on a new
 * thread with a LoadTask for the score table screen. The table arrives as the packed string in
 * data. The static accessors let other classes fill data and the per-rank names, paddings, scores
 * and labels that paint shows.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class HallOfFameScreen extends Canvas {
   private CaptainFatal3D game = null;
   private Image[] images;
   // "name|padding|score=" for each rank, as HighScoreTask reads it
   private String data;
   private String[] names = new String[5];
   private String[] paddings = new String[5];
   private String[] scores = new String[5];
   /**
    * Five empty labels let the page draw blank rows until the table has been read.
    */
   private String[] labels = {"", "", "", "", ""};
   private boolean loadPending;
   private boolean leaving;
   public int menuFirstRowStart;
   public RecordStore recordStore;

   public HallOfFameScreen(CaptainFatal3D game) {
      this.game = game;
   }

   public final void prepare() {
      this.loadPending = true;
   }

   public final void paint(Graphics g) {
      TitleScreen.drawPage(g, this, this.game, this.images, "HALL OF FAME", this.labels);
   }

   protected final void keyPressed(int keyCode) {
      // Set before the menu is shown so that the hideNotify caused by the switch keeps the music
      // playing; hideNotify then clears it.
      this.leaving = true;
      // Dropped while the screen is away and reloaded by the next showNotify.
      this.images = null;
      TitleScreen.showMenu(this.game, this.menuFirstRowStart);
   }

   protected final void showNotify() {
      this.images = TitleScreen.loadImages(this, this.game);
      // The table is read once the screen is shown, so that a failure is shown after it
      if (this.loadPending) {
         this.loadPending = false;
         new Thread(new LoadTask(this.game.scoreTableScreen)).start();
      }
      TitleScreen.playMusic(this.game, true);
      this.repaint();
   }

   protected final void hideNotify() {
      if (!this.leaving) {
         TitleScreen.playMusic(this.game, false);
      }
      this.leaving = false;
   }

   static String getData(HallOfFameScreen screen) {
      return screen.data;
   }

   static String setData(HallOfFameScreen screen, String data) {
      return screen.data = data;
   }

   static String[] getNames(HallOfFameScreen screen) {
      return screen.names;
   }

   static String[] getPaddings(HallOfFameScreen screen) {
      return screen.paddings;
   }

   static String[] getScores(HallOfFameScreen screen) {
      return screen.scores;
   }

   static String[] getLabels(HallOfFameScreen screen) {
      return screen.labels;
   }
}

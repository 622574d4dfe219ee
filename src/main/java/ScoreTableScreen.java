/*
 * Keeps a five-rank score table in the record store "Rekorlar", one 16-character record per rank:
 * the name padded to 11 characters, then the score. addEntry shows a wait page and inserts on a
 * worker thread. load and insertEntry set failed before touching the store and clear it only on
 * success. finish then shows either an error page or the Hall of Fame, to which setTable has
 * passed the table as a packed string.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreTableScreen extends Canvas {
   private CaptainFatal3D game = null;
   private Image[] images;
   private String[] lines;
   /**
    * Left true when a store step throws; finish and keyPressed read it.
    */
   private boolean failed;
   private String entryName;
   /**
    * Kept for insertEntry, which runs on another thread after addEntry returns.
    */
   private int entryScore;

   public ScoreTableScreen(CaptainFatal3D game) {
      this.game = game;
   }

   // Puts a new entry in the score table at its rank, then shows the Hall of Fame
   public final void addEntry(String name, int score) {
      this.entryName = name;
      this.entryScore = score;
      this.lines = new String[]{"Please wait"};
      this.setFullScreenMode(true);
      Display.getDisplay(this.game).setCurrent(this);
      new Thread(new InsertEntryTask(this)).start();
   }

   public final void paint(Graphics g) {
      TitleScreen.drawPage(g, this, this.game, this.images, "SCORES", this.lines);
   }

   protected final void keyPressed(int keyCode) {
      // Only the error page reacts to keys.
      if (this.failed) {
         this.images = null;
         TitleScreen.showMenu(this.game, this.game.hallOfFameScreen.menuFirstRowStart);
      }
   }

   protected final void showNotify() {
      this.images = TitleScreen.loadImages(this, this.game);
      this.repaint();
   }

   // The five ranks of the table (16 characters each), created empty on first use
   static String[] readRecords() throws RecordStoreException {
      RecordStore store = RecordStore.openRecordStore("Rekorlar", true);
      // An empty store gets five blank ranks, so every later read finds records 1 to 5.
      if (store.getNumRecords() == 0) {
         for (int rank = 0; rank < 5; rank++) {
            byte[] empty = "           00000".getBytes();
            store.addRecord(empty, 0, empty.length);
         }
      }
      String[] records = new String[5];
      for (int rank = 0; rank < 5; rank++) {
         // Record ids start at 1, so rank r is record r + 1.
         records[rank] = new String(store.getRecord(rank + 1));
      }
      store.closeRecordStore();
      return records;
   }

   static void load(ScoreTableScreen screen) throws RecordStoreException {
      // Set before the work so that an exception from the store or from parsing leaves it true for
      // finish.
      screen.failed = true;
      setTable(screen, readRecords());
      screen.failed = false;
   }

   static void insertEntry(ScoreTableScreen screen) throws RecordStoreException {
      screen.failed = true;
      String[] records = readRecords();
      int rank = 0;
      // Skips every rank whose score (the text after the 11-character name) is at least the new
      // one, so a tie goes below. Example: against 50000, 40000, 30000, 20000 and 10100, a new
      // 35000 stops at index 2, the third rank.
      while (rank < 5 && Integer.parseInt(records[rank].substring(11)) >= screen.entryScore) {
         rank++;
      }
      // Moves the ranks below the slot down one, dropping the old last rank; at rank 5 nothing
      // moves and the entry stays out.
      for (int lower = 4; lower > rank; lower--) {
         records[lower] = records[lower - 1];
      }
      if (rank < 5) {
         // Pads or cuts the name to 11 characters ahead of the score.
         records[rank] = (screen.entryName + "           ").substring(0, 11) + screen.entryScore;
      }
      setTable(screen, records);
      screen.failed = false;
   }

   // Hands the records to the Hall of Fame as "name|padding|score=" five times
   private static void setTable(ScoreTableScreen screen, String[] records) {
      StringBuffer data = new StringBuffer();
      for (int rank = 0; rank < 5; rank++) {
         // Trimming gives the name, and the characters from its end up to column 11 give the
         // padding, so a record for BEN with 40000 yields BEN, a bar, its trailing spaces, a bar
         // and 40000=.
         String name = records[rank].substring(0, 11).trim();
         // A record shorter than 16 characters throws here, which leaves failed set.
         data.append(name).append("|").append(records[rank].substring(name.length(), 11)).append("|").append(records[rank].substring(11, 16)).append("=");
      }
      HallOfFameScreen.setData(screen.game.hallOfFameScreen, data.toString());
   }

   static void finish(ScoreTableScreen screen) {
      if (screen.failed) {
         screen.lines = new String[]{"The phone's", "record store", "can't be used.", "", "", "", "", "Press any key"};
         screen.setFullScreenMode(true);
         Display.getDisplay(screen.game).setCurrent(screen);
         // finish runs on the worker thread, so the repaint is queued with callSerially to run on
         // the UI thread.
         Display.getDisplay(screen.game).callSerially(new ScoreTableRepaintTask(screen));
      } else {
         // HighScoreTask is run directly, not started as a thread, so it completes before the Hall
         // of Fame is shown.
         new HighScoreTask(screen.game.hallOfFameScreen).run();
         screen.game.hallOfFameScreen.setFullScreenMode(true);
         Display.getDisplay(screen.game).setCurrent(screen.game.hallOfFameScreen);
      }
   }
}

/**
 * Worker for addEntry: it tries the insert, ignores any exception and always calls finish, which
 * picks the page from the failed flag.
 */
final class InsertEntryTask implements Runnable {
   private final ScoreTableScreen owner;
   InsertEntryTask(ScoreTableScreen owner) { this.owner = owner; }
   public final void run() {
      try { ScoreTableScreen.insertEntry(owner); }
      catch (Exception ex) {}
      ScoreTableScreen.finish(owner);
   }
}

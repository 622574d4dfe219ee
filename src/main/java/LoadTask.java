/**
 * Runs ScoreTableScreen.load for its owner, ignoring any Exception, then calls
 * ScoreTableScreen.finish.
 */
final class LoadTask implements Runnable {
   private final ScoreTableScreen owner;
   LoadTask(ScoreTableScreen owner) { this.owner = owner; }
   public final void run() {
      try { ScoreTableScreen.load(owner); }
      catch (Exception ex) {}
      ScoreTableScreen.finish(owner);
   }
}

/**
 * Queued by finish through callSerially, so the error page repaints on the UI thread after the
 * switch.
 */
final class ScoreTableRepaintTask implements Runnable {
   private final ScoreTableScreen owner;
   ScoreTableRepaintTask(ScoreTableScreen owner) { this.owner = owner; }
   public final void run() { owner.repaint(); owner.serviceRepaints(); }
}

/*
 * Runs once when the scheduler's delay ends: it cancels the bonus screen's timer, then repaints
 * the screen and waits for that paint to finish.
 */
import java.util.TimerTask;

final class BonusCountTask extends TimerTask {
  private final BonusCountScheduler scheduler;

  BonusCountTask(BonusCountScheduler scheduler) {
    this.scheduler = scheduler;
  }

  public final void run() {
    BonusScreen.getTimer(BonusCountScheduler.getScreen(this.scheduler)).cancel();
    BonusCountScheduler.getScreen(this.scheduler).repaint();
    BonusCountScheduler.getScreen(this.scheduler).serviceRepaints();
  }
}

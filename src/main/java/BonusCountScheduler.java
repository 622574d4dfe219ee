/*
 * Gives the bonus screen a new Timer, kept on the screen, and schedules one BonusCountTask to run
 * after 3000 ms divided by the screen's max count.
 */
import java.util.Timer;

public final class BonusCountScheduler {
  private final BonusScreen screen;

  public BonusCountScheduler(BonusScreen screen) {
    this.screen = screen;
    BonusScreen.setTimer(screen, new Timer());
    BonusScreen.getTimer(screen).schedule(new BonusCountTask(this), 3000 / BonusScreen.getMaxCount(screen));
  }

  static BonusScreen getScreen(BonusCountScheduler scheduler) {
    return scheduler.screen;
  }
}

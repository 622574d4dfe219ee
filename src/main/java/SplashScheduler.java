import java.util.Timer;

public final class SplashScheduler {
  private final BonusScreen game;

  public SplashScheduler(BonusScreen game) {
    this.game = game;
    BonusScreen.setTimer(game, new Timer());
    BonusScreen.getTimer(game).schedule(new SplashTask(this), 3000 / BonusScreen.getMaxCount(game));
  }

  static BonusScreen getGame(SplashScheduler scheduler) {
    return scheduler.game;
  }
}

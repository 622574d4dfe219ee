import java.util.TimerTask;

final class SplashTask extends TimerTask {
  private final SplashScheduler splash;

  SplashTask(SplashScheduler splash) {
    this.splash = splash;
  }

  public final void run() {
    BonusScreen.getTimer(SplashScheduler.getGame(this.splash)).cancel();
    SplashScheduler.getGame(this.splash).repaint();
    SplashScheduler.getGame(this.splash).serviceRepaints();
  }
}

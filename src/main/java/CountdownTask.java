/*
 * Runs when the splash screen's timer fires: it advances the splash state and cancels that timer.
 * While the state is below 3 it forces an immediate repaint; from state 3 on it resets the title
 * screen and makes it current.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

final class CountdownTask extends TimerTask {
    private final SplashStateScheduler scheduler;

    CountdownTask(SplashStateScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public final void run() {

    	SplashCanvas.advanceState(SplashStateScheduler.getCanvas(scheduler));
    	// The timer is cancelled on every run, so each later step needs a new Timer.
    	SplashCanvas.getTimer(SplashStateScheduler.getCanvas(scheduler)).cancel();

        if (SplashCanvas.getState(SplashStateScheduler.getCanvas(scheduler)) < 3) {
        	SplashStateScheduler.getCanvas(scheduler).repaint();
        	SplashStateScheduler.getCanvas(scheduler).serviceRepaints();
        } else {
        	SplashStateScheduler.getCanvas(scheduler).game.titleScreen.setFullScreenMode(true);
        	SplashStateScheduler.getCanvas(scheduler).game.titleScreen.reset();
            Display.getDisplay(SplashStateScheduler.getCanvas(scheduler).game).setCurrent(SplashStateScheduler.getCanvas(scheduler).game.titleScreen);
        }
    }
}

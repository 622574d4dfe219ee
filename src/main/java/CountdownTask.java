import java.util.TimerTask;

import javax.microedition.lcdui.Display;

final class CountdownTask extends TimerTask {
    private final StateScheduler2 scheduler;

    CountdownTask(StateScheduler2 scheduler) {
        this.scheduler = scheduler;
    }

    public final void run() {

    	SplashCanvas.advanceState(StateScheduler2.getCanvas(scheduler));
    	SplashCanvas.getTimer(StateScheduler2.getCanvas(scheduler)).cancel();

        if (SplashCanvas.getState(StateScheduler2.getCanvas(scheduler)) < 3) {
        	StateScheduler2.getCanvas(scheduler).repaint();
        	StateScheduler2.getCanvas(scheduler).serviceRepaints();
        } else {
        	StateScheduler2.getCanvas(scheduler).game.titleScreen.setFullScreenMode(true);
        	StateScheduler2.getCanvas(scheduler).game.titleScreen.reset();
            Display.getDisplay(StateScheduler2.getCanvas(scheduler).game).setCurrent(StateScheduler2.getCanvas(scheduler).game.titleScreen);
        }
    }
}

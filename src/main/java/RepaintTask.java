/*
 * Fires once for the mission map canvas: it cancels the canvas timer, unlocks input and repaints
 * at once.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    private final LoadingBarScheduler scheduler;

    RepaintTask(LoadingBarScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public final void run() {
        MissionMapCanvas.getTimer(LoadingBarScheduler.getCanvas(this.scheduler)).cancel();
        MissionMapCanvas.setInputLocked(LoadingBarScheduler.getCanvas(this.scheduler), false);
        LoadingBarScheduler.getCanvas(this.scheduler).repaint();
        LoadingBarScheduler.getCanvas(this.scheduler).serviceRepaints();
    }
}

/*
 * Locks input on a mission map canvas, gives it a new Timer kept on the canvas and schedules one
 * RepaintTask for 10 ms later; nothing here unlocks input again.
 */
import java.util.Timer;

public final class LoadingBarScheduler {
    private final MissionMapCanvas canvas;

    public LoadingBarScheduler(MissionMapCanvas canvas) {
        this.canvas = canvas;
        MissionMapCanvas.setInputLocked(canvas, true);
        MissionMapCanvas.setTimer(canvas, new Timer());
        MissionMapCanvas.getTimer(canvas).schedule(new RepaintTask(this), 10);
    }

    static MissionMapCanvas getCanvas(LoadingBarScheduler scheduler) {
        return scheduler.canvas;
    }
}

/*
 * Gives a splash canvas a new Timer, kept on the canvas, and schedules one CountdownTask for 1500
 * ms later; the canvas makes one per page.
 */
import java.util.Timer;

public final class SplashStateScheduler {
    private final SplashCanvas canvas;

    public SplashStateScheduler(SplashCanvas canvas) {
        this.canvas = canvas;
        SplashCanvas.setTimer(canvas, new Timer());
        SplashCanvas.getTimer(canvas).schedule(new CountdownTask(this), 1500);
    }

    static SplashCanvas getCanvas(SplashStateScheduler scheduler) {
        return scheduler.canvas;
    }
}

import java.util.Timer;

public final class StateScheduler2 {
    private final SplashCanvas canvas;

    public StateScheduler2(SplashCanvas canvas) {
        this.canvas = canvas;
        SplashCanvas.setTimer(canvas, new Timer());
        SplashCanvas.getTimer(canvas).schedule(new CountdownTask(this), 1500);
    }

    static SplashCanvas getCanvas(StateScheduler2 scheduler) {
        return scheduler.canvas;
    }
}

import java.util.Timer;

public final class GameCanvas2 {
    private final MissionMapCanvas canvas;

    public GameCanvas2(MissionMapCanvas canvas) {
        this.canvas = canvas;
        MissionMapCanvas.setInputLocked(canvas, true);
        MissionMapCanvas.setTimer(canvas, new Timer());
        MissionMapCanvas.getTimer(canvas).schedule(new RepaintTask(this), 10);
    }

    static MissionMapCanvas getCanvas(GameCanvas2 scheduler) {
        return scheduler.canvas;
    }
}

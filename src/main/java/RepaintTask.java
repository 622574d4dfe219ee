import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    private final GameCanvas2 scheduler;

    RepaintTask(GameCanvas2 scheduler) {
        this.scheduler = scheduler;
    }

    public final void run() {
        MissionMapCanvas.getTimer(GameCanvas2.getCanvas(this.scheduler)).cancel();
        MissionMapCanvas.setInputLocked(GameCanvas2.getCanvas(this.scheduler), false);
        GameCanvas2.getCanvas(this.scheduler).repaint();
        GameCanvas2.getCanvas(this.scheduler).serviceRepaints();
    }
}

/*
 * Starts a new Timer on the story screen and schedules one StateTask with a delay chosen by the
 * current step: 1500 ms, 5000 ms or 1 ms for steps 1 to 3.
 */
import java.util.Timer;

public final class StateScheduler {
    private final StoryScreen owner;

    public StateScheduler(StoryScreen canvas) {
        this.owner = canvas;

        int[] delays = new int[3];
        delays[1] = 5000;
        delays[0] = 1500;
        delays[2] = 1;

        StoryScreen.setTimer(canvas, new Timer());
        StoryScreen.getTimer(canvas).schedule(new StateTask(this), delays[StoryScreen.getStep(canvas) - 1]);
        StoryScreen.setTimerStarted(canvas, true);
    }

    static StoryScreen getOwner(StateScheduler scheduler) {
        return scheduler.owner;
    }
}

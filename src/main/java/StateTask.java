/*
 * Handles one story timer tick: it advances the line, cancels the timer, clears the started flag
 * and then acts according to the current step.
 */
import java.util.TimerTask;

final class StateTask extends TimerTask {

	private final StateScheduler scheduler;

    StateTask(StateScheduler stateScheduler) {
        this.scheduler = stateScheduler;
    }

    public final void run() {
    	StoryScreen.nextLine(StateScheduler.getOwner(scheduler));
    	StoryScreen.getTimer(StateScheduler.getOwner(scheduler)).cancel();
    	StoryScreen.setTimerStarted(StateScheduler.getOwner(scheduler), false);

        if (StoryScreen.getStep(StateScheduler.getOwner(scheduler)) == 1) {
        	if(StoryScreen.getLine(StateScheduler.getOwner(scheduler)) < StoryScreen.getLineCount(StateScheduler.getOwner(scheduler)) - StoryScreen.getVisibleLines(StateScheduler.getOwner(scheduler))){
        		StoryScreen.setStep(StateScheduler.getOwner(scheduler), 1);
        	}
        	else {
        		StoryScreen.setStep(StateScheduler.getOwner(scheduler), 2);
        	}
        	StateScheduler.getOwner(scheduler).repaint();
        	StateScheduler.getOwner(scheduler).serviceRepaints();
        }
        else if(StoryScreen.getStep(StateScheduler.getOwner(scheduler)) == 2) {
        	StoryScreen.setStep(StateScheduler.getOwner(scheduler), 3);
        	new StateScheduler(StateScheduler.getOwner(scheduler));
        }
        else if(StoryScreen.getStep(StateScheduler.getOwner(scheduler)) == 3) {
        	StoryScreen.callOpenBriefing(StateScheduler.getOwner(scheduler));
        }
    }
}

/*
 * Drives a fresh emulator from the main menu into the story screen, then checks three things: the
 * story scrolls one line at a time, FIRE skips it to the first briefing, and HASH returns to the
 * menu. Each test calls story(), so each starts its own emulator.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The story before the first mission. */
public class NewGameTest {
    /**
     * FIRE on the title reaches the menu, and a second FIRE on the menu's first row opens the
     * story.
     */
    private static StoryScreen story() {
        Phone.startToMenu();
        Phone.press(Phone.FIRE);
        return Phone.waitFor(StoryScreen.class, 5000);
    }

    @Test
    public void theStoryScrollsALineAtATimeAndFireSkipsToTheBriefing() {
        StoryScreen story = story();
        for (int paint = 0; paint < 5; paint++) {
            story.repaint();
            story.serviceRepaints();
        }
        // The forced repaints let the line counter move. The pause that follows shows it stays at
        // 1 rather than racing ahead.
        Phone.waitUntil("a line to scroll", () -> StoryScreen.getLine(story) == 1);
        Phone.pause(500);
        assertEquals(1, StoryScreen.getLine(story));
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.waitFor(MissionMapCanvas.class, 5000).missionIndex);
    }

    @Test
    public void hashGoesBackToTheMenu() {
        story();
        Phone.press(Phone.HASH);
        assertEquals(1, Phone.waitFor(MainMenuCanvas.class, 5000).firstRowStart);
        assertFalse(Phone.game.oyunoynaniyor);
    }

    @Test
    public void theBriefingOpensAfterTheLastLine() {
        StoryScreen story = story();
        // Setting currentLine one short of the last full page leaves a single scroll step before
        // step 2 and the briefing.
        Phone.set(story, "currentLine", StoryScreen.getLineCount(story) - StoryScreen.getVisibleLines(story) - 1);
        Phone.waitUntil("the last line", () -> StoryScreen.getStep(story) == 2);
        Phone.waitFor(MissionMapCanvas.class, 10000);
    }
}

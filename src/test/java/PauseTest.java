/*
 * Checks the two soft keys during level 1. STAR pauses to the main menu, and FIRE there resumes
 * the same GameScreen with its score and row kept. HASH ends the game through the bonus screen and
 * on to the scores.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Leaving a level with the soft keys. */
public class PauseTest {
    @Test
    public void starOpensTheMenuWithContinueWhichResumesTheSameLevel() {
        GameScreen play = Phone.newGame();
        Phone.moveTo(play, 9, 9);
        Phone.waitUntil("the bag", () -> (Integer) Phone.get(play, "score") == 200);
        Phone.press(Phone.STAR);
        MainMenuCanvas menu = Phone.waitFor(MainMenuCanvas.class, 5000);
        // firstRowStart 0 means the Continue row is listed; a fresh start gives 1.
        assertEquals(0, menu.firstRowStart);
        // running is polled, not read once, because it may turn false only after the menu is
        // already showing.
        Phone.waitUntil("the game to stop", () -> !(Boolean) Phone.get(play, "running"));
        Phone.press(Phone.FIRE);
        // assertSame proves Continue reuses the paused GameScreen instead of building a new one.
        assertSame(play, Phone.waitFor(GameScreen.class, 5000));
        Phone.waitUntil("the game to run again", () -> (Boolean) Phone.get(play, "gameActive"));
        assertEquals(1, play.currentLevel);
        assertEquals(200, (int) (Integer) Phone.get(play, "score"));
        assertEquals(9, (int) (Integer) Phone.get(play, "tileY"));
    }

    @Test
    public void hashEndsTheGameWithTheBonusThenScores() {
        Phone.newGame();
        Phone.press(Phone.HASH);
        BonusScreen bonus = Phone.waitFor(BonusScreen.class, 5000);
        assertTrue((Boolean) Phone.get(bonus, "finished"));
        Phone.press(Phone.FIRE, Phone.FIRE);
        Phone.waitFor(ScoresScreen.class, 5000);
    }
}

/*
 * Ends a level 1 game with HASH after one bag and checks what the scores screen does with the
 * total. A total above rank five asks for a name, which the arrow keys spell. The name is written
 * to the record store and shown in the hall of fame. A total below rank five skips naming, and the
 * screen opened from the menu only shows the last total.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The Scores screen, after a game and from the menu. */
public class ScoresTest {
    /** Level 1 with one bag of 200 taken, then ended with '#': 200 + 300 for 1 of 3 bags. */
    private static ScoresScreen endAGameOf500Points(GameScreen play) {
        Phone.moveTo(play, 9, 9);
        Phone.waitUntil("the bag", () -> (Integer) Phone.get(play, "score") == 200);
        Phone.press(Phone.HASH);
        Phone.waitFor(BonusScreen.class, 5000);
        Phone.press(Phone.FIRE, Phone.FIRE);
        ScoresScreen scores = Phone.waitFor(ScoresScreen.class, 5000);
        // lastTotal is checked exactly as stored, 10500.
        assertEquals(10500, (int) (Integer) Phone.get(scores, "lastTotal"));
        return scores;
    }

    private static void pressAndSeeName(ScoresScreen scores, int key, String name) {
        Phone.press(key);
        Phone.waitUntil("the name " + name, () -> name.equals(Phone.get(scores, "name")));
    }

    @Test
    public void aTotalBeatingRankFiveIsNamedStoredAndShownInTheHallOfFame() {
        ScoresScreen scores = endAGameOf500Points(Phone.newGame());
        // naming true means the total beat rank five of the empty store.
        assertTrue((Boolean) Phone.get(scores, "naming"));
        assertFalse("a finished game is not saved on exit", Phone.game.yenioyunbasladi);
        // LEFT on an empty name leaves it empty, and the FIRE that follows must keep the same
        // screen showing.
        pressAndSeeName(scores, Phone.LEFT, "");
        Phone.press(Phone.FIRE);
        Phone.pause(300);
        assertSame("an empty name is refused", scores, Phone.current());
        // RIGHT adds a letter starting at A, and UP steps it forward: A, B, C. RIGHT then appends
        // a new A, and DOWN on that A wraps to Z, giving "CZ".
        pressAndSeeName(scores, Phone.RIGHT, "A");
        pressAndSeeName(scores, Phone.UP, "B");
        pressAndSeeName(scores, Phone.UP, "C");
        pressAndSeeName(scores, Phone.RIGHT, "CA");
        pressAndSeeName(scores, Phone.DOWN, "CZ");
        Phone.press(Phone.FIRE);
        HallOfFameScreen hall = Phone.waitFor(HallOfFameScreen.class, 5000);
        // The label has the rank, the name padded with dots and a five-digit score. It is polled
        // because the list fills after the screen shows.
        Phone.waitUntil("the new entry", () -> "1.CZ..00500".equals(HallOfFameScreen.getLabels(hall)[0]));
        // Each record is the name padded to 11 characters followed by 5 digits: "CZ" plus 9
        // spaces, then 10500. Rank 2 is a blank name with 00000.
        assertEquals("CZ         10500", Phone.record("Rekorlar", 1));
        assertEquals("           00000", Phone.record("Rekorlar", 2));
        Phone.press(Phone.FIRE);
        assertEquals("Continue is hidden after a finished game", 1, Phone.waitFor(MainMenuCanvas.class, 5000).firstRowStart);
        // From the menu's first row, two DOWNs and FIRE open the scores, the same screen object as
        // before.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitUntil("the scores from the menu", () -> Phone.current() == scores && scores.openedFromMenu);
        assertEquals(10500, (int) (Integer) Phone.get(scores, "lastTotal"));
        assertFalse((Boolean) Phone.get(scores, "naming"));
    }

    @Test
    public void aTotalBelowRankFiveAsksNoNameAndAKeyReturns() {
        GameScreen play = Phone.newGame();
        // start() gives an empty store, so the five entries are written after the game starts.
        // Rank five holds 10600, above this game's 10500.
        Phone.records("Rekorlar", "ANNA       50000", "BEN        40000", "CEM        30000", "DEV        20000", "EDA        10600");
        ScoresScreen scores = endAGameOf500Points(play);
        assertFalse((Boolean) Phone.get(scores, "naming"));
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenuCanvas.class, 5000);
        // Rank five stays unchanged because the lower total is never inserted.
        assertEquals("EDA        10600", Phone.record("Rekorlar", 5));
    }

    @Test
    public void fromTheMenuBeforeAnyGameTheTotalIsNone() {
        Phone.startToMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        ScoresScreen scores = Phone.waitFor(ScoresScreen.class, 5000);
        // With no game played in this emulator, lastTotal is 0 and no name is asked.
        assertEquals(0, (int) (Integer) Phone.get(scores, "lastTotal"));
        assertFalse((Boolean) Phone.get(scores, "naming"));
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenuCanvas.class, 5000);
    }
}

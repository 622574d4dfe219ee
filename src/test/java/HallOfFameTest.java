/*
 * Drives the Hall of Fame from the menu and through ScoreTableScreen.addEntry, checking both the
 * labels the page shows and the raw records. The expected labels show each stored score less
 * 10000, while a blank 00000 is shown as it is. A restart checks that an insert was written to the
 * store.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The five best from the record store "Rekorlar". */
public class HallOfFameTest {
    private static HallOfFameScreen openFromTheMenu() {
        // DOWN, DOWN, RIGHT reaches Hall of Fame, the second item of the last row.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.FIRE);
        return Phone.waitFor(HallOfFameScreen.class, 5000);
    }

    @Test
    public void fiveEmptyRanksOnFirstUseAndAKeyReturns() {
        Phone.startToMenu();
        HallOfFameScreen hall = openFromTheMenu();
        // Waits for the last label, since the table is read on another thread after the page
        // appears.
        Phone.waitUntil("the table", () -> "5...00000".equals(HallOfFameScreen.getLabels(hall)[4]));
        for (int rank = 1; rank <= 5; rank++) {
            assertEquals(rank + "...00000", HallOfFameScreen.getLabels(hall)[rank - 1]);
            assertEquals("           00000", Phone.record("Rekorlar", rank));
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenuCanvas.class, 5000);
    }

    @Test
    public void anEntryGoesInAtItsRankTheLowestDropsAndAllSurviveARestart() {
        Phone.start();
        Phone.records("Rekorlar", "ANNA       50000", "BEN        40000", "CEM        30000", "DEV        20000", "EDA        10100");
        Phone.game.scoreTableScreen.addEntry("NEW", 35000);
        HallOfFameScreen hall = Phone.waitFor(HallOfFameScreen.class, 5000);
        // 35000 ranks third, between 40000 and 30000, so EDA drops out and every later rank moves
        // down one.
        String[] expected = {"1.ANNA..40000", "2.BEN..30000", "3.NEW..25000", "4.CEM..20000", "5.DEV..10000"};
        Phone.waitUntil("the table", () -> expected[4].equals(HallOfFameScreen.getLabels(hall)[4]));
        assertArrayEquals(expected, HallOfFameScreen.getLabels(hall));
        // In the store NEW is record 3, and DEV moved from record 4 to 5.
        assertEquals("NEW        35000", Phone.record("Rekorlar", 3));
        assertEquals("DEV        20000", Phone.record("Rekorlar", 5));
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenuCanvas.class, 5000);
        // From the menu, DOWN and two RIGHTs reach Exit, so the game quits before the restart.
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        Phone.restart();
        Phone.waitFor(TitleScreen.class, 15000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenuCanvas.class, 5000);
        HallOfFameScreen again = openFromTheMenu();
        Phone.waitUntil("the table after a restart", () -> expected[4].equals(HallOfFameScreen.getLabels(again)[4]));
        assertArrayEquals(expected, HallOfFameScreen.getLabels(again));
    }

    @Test
    public void aBrokenRecordStoreIsShownAndAKeyReturns() {
        Phone.startToMenu();
        // One-character records are too short for the 16-character layout, so reading fails and
        // the error page stays on ScoreTableScreen.
        Phone.records("Rekorlar", "X", "X", "X", "X", "X");
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.FIRE);
        ScoreTableScreen failure = Phone.waitFor(ScoreTableScreen.class, 5000);
        assertTrue((Boolean) Phone.get(failure, "failed"));
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenuCanvas.class, 5000);
    }
}

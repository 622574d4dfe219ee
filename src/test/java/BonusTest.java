/*
 * End-to-end checks through the Phone harness. The first drives level 1 from the disc to the exit,
 * skips the bonus count with FIRE and checks that the next briefing and level 2 carry over score,
 * lives, health and ammo. The second sets level results directly and checks the totals initScores
 * computes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The bonus after a level, and its sums. */
public class BonusTest {
    @Test
    public void theCountIsSkippedByAKeyAndTheNextKeyOpensTheNextBriefing() {
        GameScreen play = Phone.newGame();
        Phone.moveTo(play, 5, 1);
        // The pickup is awaited before heading for 1,14.
        Phone.waitUntil("the disc", () -> (Integer) Phone.get(play, "discCount") == 1);
        Phone.moveTo(play, 1, 14);
        BonusScreen bonus = Phone.waitFor(BonusScreen.class, 5000);
        Phone.waitUntil("the count to run", () -> (Integer) Phone.get(bonus, "frame") > 1);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the count to be skipped", () -> (Integer) Phone.get(bonus, "frame") >= 100);
        Phone.press(Phone.FIRE);
        MissionMapCanvas next = Phone.waitFor(MissionMapCanvas.class, 5000);
        assertEquals(1, next.missionIndex);
        assertEquals(BonusScreen.totalScore, next.startScore);
        assertEquals(play.lives, next.startLives);
        assertEquals(play.playerHealth, next.startHealth);
        assertEquals(play.ammo, next.startAmmo);
        GameScreen level2 = Phone.startMission();
        assertEquals(2, level2.currentLevel);
        assertEquals(next.startScore, (int) (Integer) Phone.get(level2, "score"));
    }

    @Test
    public void livesHealthAndAmmoCountOnlyPast700PointsAndItemsAlways() {
        Phone.start();
        GameScreen level = Phone.game.gameScreen;
        level.lives = 2;
        level.playerHealth = 50;
        level.ammo = 300;
        level.itemsCollected = 2;
        level.levelPickupCount = 3;
        level.finalScore = 10800;
        Phone.game.bonusScreen.initScores();
        // At a finalScore of 10800, the 800 points, 2 lives at 200, 50 health at 10 and 300 ammo
        // all count, plus 600 for items: 2600.
        assertEquals(800 + 2 * 200 + 50 * 10 + 300 + 600, BonusScreen.totalScore);
        level.finalScore = 10700;
        Phone.game.bonusScreen.initScores();
        // At exactly 10700, only the 700 points and the 600 for items remain: 1300.
        assertEquals(700 + 600, BonusScreen.totalScore);
    }
}

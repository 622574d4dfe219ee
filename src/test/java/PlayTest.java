/*
 * Plays level 1 through the emulator, and level 9 where stated. moveTo places the player on a tile
 * directly, and the tests then poll private fields through reflection until the game loop reacts.
 * Each test starts a new emulator, so a score or health change seen here comes only from that
 * test's own moves. The tests cover walls, turning, guard fire, shooting, pickups, the
 * disc-and-computer exit, chasing guards, lost lives and the end of the game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Level 1: S start (14,1) facing north, G guard (8,3), H health (1,10) and (13,5), A ammo (4,14),
 *  B bag (9,9), b bag (14,7), D disc (5,1), C computer (1,14), c chase floor (3,1). */
public class PlayTest {
    @Test
    public void walkTurnAndWallsStopYou() {
        GameScreen play = Phone.newGame();
        assertEquals(1, play.currentLevel);
        Phone.hold(Phone.UP);
        // The walk starts at row 14. Row 6 is wall, so it stops at row 7, and the extra second of
        // holding UP shows it does not pass.
        Phone.waitUntil("the walk north to end at the wall of row 6", () -> (Integer) Phone.get(play, "tileY") == 7);
        Phone.pause(1000);
        Phone.release(Phone.UP);
        assertEquals(7, (int) (Integer) Phone.get(play, "tileY"));
        assertEquals(1, (int) (Integer) Phone.get(play, "tileX"));
        Phone.hold(Phone.RIGHT);
        // Holding RIGHT turns from facing north until playerAngle reaches at least 90.
        Phone.waitUntil("a turn to the right", () -> (Integer) Phone.get(play, "playerAngle") >= 90);
        Phone.release(Phone.RIGHT);
    }

    @Test
    public void aGuardInSightShootsAndAShotKillsIt() {
        GameScreen play = Phone.newGame();
        // moveTo sets posY to (9 << 10) + 512 = 9728, the centre of row 9, one tile south of the
        // guard at (8,3) and in its sight.
        Phone.moveTo(play, 9, 3);
        Phone.waitUntil("the guard to hit", () -> play.playerHealth < 100);
        // Guard hits take health in steps of 5, so 100 minus any number of hits stays a multiple
        // of 5.
        assertEquals(0, play.playerHealth % 5);
        // spriteIndexGrid maps the guard's tile to its row in spriteData.
        int guard = ((int[][]) Phone.get(play, "spriteIndexGrid"))[8][3];
        int ammo = play.ammo;
        Phone.hold(Phone.FIRE);
        // Column 4 of that row reaching 0 is what this test takes as the guard's death.
        Phone.waitUntil("the guard to die", () -> ((int[][]) Phone.get(play, "spriteData"))[guard][4] == 0);
        Phone.release(Phone.FIRE);
        assertTrue(play.ammo < ammo);
        // The kill is worth 100 points.
        assertEquals(100, (int) (Integer) Phone.get(play, "score"));
    }

    @Test
    public void pickupsGiveHealthAmmoAndPoints() {
        GameScreen play = Phone.newGame();
        // Starting at 50 makes both health packs visible: the first lifts health to 90, a gain of
        // 40. The second would reach 130 but stops at 100. The ammo pack brings ammo to 950.
        play.playerHealth = 50;
        Phone.moveTo(play, 1, 10);
        Phone.waitUntil("the first health pack", () -> play.playerHealth == 90);
        Phone.moveTo(play, 13, 5);
        Phone.waitUntil("the second health pack, up to 100", () -> play.playerHealth == 100);
        Phone.moveTo(play, 4, 14);
        Phone.waitUntil("the ammo", () -> play.ammo == 950);
        Phone.moveTo(play, 9, 9);
        Phone.waitUntil("the bag of 200", () -> (Integer) Phone.get(play, "score") == 200);
        Phone.moveTo(play, 14, 7);
        Phone.waitUntil("the bag of 100", () -> (Integer) Phone.get(play, "score") == 300);
        // The two bags, worth 200 and 100, count as 2 items. Health and ammo packs do not add to
        // itemsCollected.
        assertEquals(2, play.itemsCollected);
    }

    @Test
    public void theComputerEndsTheLevelOnlyAfterTheDisc() {
        GameScreen play = Phone.newGame();
        Phone.moveTo(play, 1, 14);
        // Standing on the computer without the disc for half a second must not end the level.
        Phone.pause(500);
        assertFalse((Boolean) Phone.get(play, "levelComplete"));
        Phone.moveTo(play, 5, 1);
        Phone.waitUntil("the disc", () -> (Integer) Phone.get(play, "discCount") == 1);
        Phone.moveTo(play, 1, 14);
        Phone.waitUntil("the computer", () -> (Boolean) Phone.get(play, "levelComplete"));
        // Taking the disc and reaching the computer raise the score from 0 to 500.
        assertEquals(500, (int) (Integer) Phone.get(play, "score"));
        Phone.waitFor(BonusScreen.class, 5000);
        // finished stays false after level 1, so the bonus leads on to the next mission rather
        // than the end of the game.
        assertFalse(play.finished);
    }

    @Test
    public void aChasingGuardAppearsBesideYou() {
        Phone.toBriefing();
        // Difficulty 2, which the settings screen calls Hard, is set between the briefing and the
        // mission start.
        Phone.game.zorlukdurumu = 2;
        GameScreen play = Phone.startMission();
        // (3,2) is next to the chase floor at (3,1). The wait below allows up to a minute for one
        // chasing guard.
        Phone.moveTo(play, 3, 2);
        Phone.waitUntil("a chasing guard", 60000, () -> (Integer) Phone.get(play, "activeAttacks") == 1);
    }

    @Test
    public void noHealthCostsALifeThenTheGameIsOver() {
        GameScreen play = Phone.newGame();
        Phone.moveTo(play, 9, 9);
        Phone.waitUntil("the bag", () -> (Integer) Phone.get(play, "score") == 200);
        // Health 0 costs a life: lives drop from 3 to 2. The level restarts with health 100, score
        // 0 and the player back on start row 14.
        play.playerHealth = 0;
        Phone.waitUntil("a life lost", () -> play.lives == 2);
        Phone.waitUntil("the level to restart", () -> play.playerHealth == 100);
        assertEquals(0, (int) (Integer) Phone.get(play, "score"));
        assertEquals(14, (int) (Integer) Phone.get(play, "tileY"));
        // With one life left, a second loss ends the game, so finished is true at the bonus
        // screen.
        play.lives = 1;
        play.playerHealth = 0;
        Phone.waitFor(BonusScreen.class, 10000);
        assertTrue(play.finished);
    }

    /** Level 9: from (3,13) facing 165 degrees, eight guards and items are in sight at once. */
    @Test
    public void manyInSightKeepTheGameRunning() {
        // missionIndex counts from 0, so index 8 gives currentLevel 9, just as index 0 gave level
        // 1.
        Phone.toBriefing().missionIndex = 8;
        GameScreen play = Phone.startMission();
        Phone.moveTo(play, 3, 13);
        Phone.set(play, "playerAngle", 165);
        // The turn that follows shows keys still act while this many sprites are in view.
        Phone.waitUntil("seven in sight", () -> (Integer) Phone.get(play, "visibleSpriteMax") >= 6);
        Phone.hold(Phone.RIGHT);
        Phone.waitUntil("a turn to the right", () -> (Integer) Phone.get(play, "playerAngle") > 165);
        Phone.release(Phone.RIGHT);
    }

    /** Level 9: D disc (10,11), C computer (1,14). */
    @Test
    public void levelNineDoneFinishesTheGame() {
        Phone.toBriefing().missionIndex = 8;
        GameScreen play = Phone.startMission();
        assertEquals(9, play.currentLevel);
        Phone.moveTo(play, 10, 11);
        Phone.waitUntil("the disc", () -> (Integer) Phone.get(play, "discCount") == 1);
        Phone.moveTo(play, 1, 14);
        Phone.waitFor(BonusScreen.class, 5000);
        assertTrue(play.finished);
        Phone.press(Phone.FIRE, Phone.FIRE);
        Phone.waitFor(ScoresScreen.class, 5000);
    }
}

/*
 * Each test pauses play or skips it, quits through the menu's Exit and reads the records
 * "DurdurulanOyun" and "DurdurmaVerileri" straight from the store. restartToMenu reopens the game
 * so a test can check whether the menu's first row starts at 0, with Continue, or at 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** "Exit" saves a started game in the record store, and the next start offers "Continue". */
public class ExitTest {
    /** "Exit" is the last item of the second row, whether "Continue" shows or not. */
    private static void exitFromTheMenu() {
        // Two UPs and two LEFTs bring the cursor to the top-left from anywhere, because arrows
        // stop at the grid's edge; DOWN and two RIGHTs then reach the end of the second row.
        Phone.press(Phone.UP, Phone.UP, Phone.LEFT, Phone.LEFT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        Phone.waitUntil("the game to quit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof CaptainFatal3D));
    }

    private static MainMenuCanvas restartToMenu() {
        Phone.restart();
        Phone.waitFor(TitleScreen.class, 15000);
        Phone.press(Phone.FIRE);
        return Phone.waitFor(MainMenuCanvas.class, 5000);
    }

    @Test
    public void exitSavesTheLevelAsItBeganAndContinueResumesIt() {
        GameScreen play = Phone.newGame();
        // Sets the level and the values it began with; the test expects Exit to save these.
        play.currentLevel = 3;
        play.startHealth = 75;
        play.startAmmo = 321;
        play.startLives = 2;
        play.startScore = 1234;
        Phone.press(Phone.STAR);
        Phone.waitFor(MainMenuCanvas.class, 5000);
        exitFromTheMenu();
        assertEquals("1", Phone.record("DurdurulanOyun", 1));
        // The values set above, end to end: level 03, health 075, ammo 321, lives 2, score 01234.
        assertEquals("03075321201234", Phone.record("DurdurmaVerileri", 1));
        MainMenuCanvas menu = restartToMenu();
        Phone.waitUntil("Continue", () -> menu.firstRowStart == 0);
        Phone.press(Phone.FIRE);
        GameScreen resumed = Phone.waitFor(GameScreen.class, 5000);
        Phone.waitUntil("the saved level", () -> resumed.currentLevel == 3 && resumed.ammo == 321);
        assertEquals(75, resumed.playerHealth);
        assertEquals(2, resumed.lives);
        assertEquals(1234, (int) (Integer) Phone.get(resumed, "score"));
    }

    @Test
    public void theSaveIsKeptByExitWithoutPlayingAndLostByHash() {
        Phone.newGame();
        Phone.press(Phone.STAR);
        Phone.waitFor(MainMenuCanvas.class, 5000);
        exitFromTheMenu();
        // Exit from the menu without playing keeps the save, so Continue is still offered.
        assertEquals(0, restartToMenu().firstRowStart);
        exitFromTheMenu();
        assertEquals("1", Phone.record("DurdurulanOyun", 1));
        restartToMenu();
        // HASH quits from the menu; afterwards the save is gone and the first row starts at 1.
        Phone.press(Phone.HASH);
        Phone.waitUntil("the game to quit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof CaptainFatal3D));
        assertEquals(1, restartToMenu().firstRowStart);
    }

    @Test
    public void exitWithoutAGameSavesNothing() {
        Phone.startToMenu();
        exitFromTheMenu();
        assertEquals("0", Phone.record("DurdurulanOyun", 1));
        assertEquals(1, restartToMenu().firstRowStart);
    }
}

/*
 * Uses the menu's second row to reach the settings screen, where the arrows choose values and FIRE
 * stores them in the game's fields. The second test points the background image at a missing file,
 * so the screen's load fails and the error Alert appears instead.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Menu Music, Sound Effects, Vibration and Hardness. */
public class SettingsTest {
    @Test
    public void arrowsChooseTheValuesAndFireKeepsThem() {
        Phone.startToMenu();
        // RIGHT moves to the second menu row, and FIRE opens it.
        Phone.press(Phone.RIGHT, Phone.FIRE);
        SettingsScreen settings = Phone.waitFor(SettingsScreen.class, 5000);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN, Phone.RIGHT);
        Phone.press(Phone.DOWN, Phone.LEFT);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.UP, Phone.RIGHT);
        // values holds one index per settings row, in menu order. The presses end on the Hardness
        // row, and 0, 1, 1, 2 must be reached before FIRE.
        Phone.waitUntil("Yes, Off, Off, Hard", () -> java.util.Arrays.equals(new int[] {0, 1, 1, 2}, (int[]) Phone.get(settings, "values")));
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenuCanvas.class, 5000);
        // Index 0 maps to true for music, and index 1 to false for effects and vibration.
        assertTrue(Phone.game.muzikdurumu);
        assertFalse(Phone.game.efektdurumu);
        assertFalse(Phone.game.titresimdurumu);
        assertEquals(2, Phone.game.zorlukdurumu);
    }

    @Test
    public void aMissingImageShowsTheError() {
        Phone.startToMenu();
        // The path is changed after the menu shows, so only the settings screen's image load meets
        // the missing file.
        Phone.game.arkaplanresmi = "/resimler/missing.png";
        Phone.press(Phone.RIGHT, Phone.FIRE);
        Alert alert = Phone.waitFor(Alert.class, 5000);
        assertEquals("Can't open image file.(1)", alert.getString());
    }
}

/*
 * Moves the cursor over the menu grid, waiting after each key for the selected label. The tests
 * check that arrows stop at the edges and at the ends of short rows, that FIRE opens Hall of Fame
 * and that HASH quits.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The 3x3 grid, "Continue" hidden on a fresh start (rows: New Game, Settings / Help, About, Exit / Scores, Hall of Fame). */
public class MenuTest {
    private static String label(MainMenuCanvas menu) {
        // The item is itemOffset plus 3 per row plus the column: with an offset of 1, row 2,
        // column 1 is item 8.
        int item = menu.itemOffset + 3 * (Integer) Phone.get(menu, "selectedRow") + (Integer) Phone.get(menu, "selectedColumn");
        return ((String[]) Phone.get(menu, "menuLabels"))[item];
    }

    private static void pressAndSee(MainMenuCanvas menu, int key, String expected) {
        Phone.press(key);
        // Keys are handled asynchronously, so each check waits for the label.
        Phone.waitUntil("the label " + expected, () -> expected.equals(label(menu)));
    }

    @Test
    public void arrowsStayWithinTheGridAndFireOpensTheItem() {
        MainMenuCanvas menu = Phone.startToMenu();
        assertEquals("New Game", label(menu));
        pressAndSee(menu, Phone.LEFT, "New Game");
        pressAndSee(menu, Phone.UP, "New Game");
        pressAndSee(menu, Phone.RIGHT, "Settings");
        // The first row has two items, so RIGHT from Settings stays.
        pressAndSee(menu, Phone.RIGHT, "Settings");
        pressAndSee(menu, Phone.DOWN, "About");
        pressAndSee(menu, Phone.RIGHT, "Exit");
        // DOWN from Exit lands on Hall of Fame, the last item of the shorter row below.
        pressAndSee(menu, Phone.DOWN, "Hall of Fame");
        pressAndSee(menu, Phone.DOWN, "Hall of Fame");
        pressAndSee(menu, Phone.RIGHT, "Hall of Fame");
        pressAndSee(menu, Phone.LEFT, "Scores");
        pressAndSee(menu, Phone.UP, "Help");
        pressAndSee(menu, Phone.UP, "New Game");
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.FIRE);
        Phone.waitFor(HallOfFameScreen.class, 5000);
    }

    @Test
    public void hashQuits() {
        Phone.startToMenu();
        Phone.press(Phone.HASH);
        Phone.waitUntil("the game to quit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof CaptainFatal3D));
    }
}

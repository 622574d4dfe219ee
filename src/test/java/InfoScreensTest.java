/*
 * Checks that Help scrolls one line per arrow and stops at both ends, that Help still opens and
 * leaves when its background image is missing, and that About returns to the menu on a key other
 * than FIRE.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Help and About. */
public class InfoScreensTest {
    @Test
    public void helpScrollsWithinItsTextAndFireReturns() {
        Phone.startToMenu();
        Phone.press(Phone.DOWN, Phone.FIRE);
        HelpScreen help = Phone.waitFor(HelpScreen.class, 5000);
        // UP at the top must leave the offset at 0, so the DOWN after it lands on 1.
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        Phone.waitUntil("a line down", () -> (Integer) Phone.get(help, "scrollOffset") == 1);
        Phone.press(Phone.UP, Phone.UP);
        Phone.waitUntil("back at the top", () -> (Integer) Phone.get(help, "scrollOffset") == 0);
        int last = (Integer) Phone.get(help, "lineCount") - (Integer) Phone.get(help, "visibleLines");
        // The offset is set next to the end instead of pressing DOWN many times; last is the
        // largest offset that still fills the page.
        Phone.set(help, "scrollOffset", last - 1);
        Phone.press(Phone.DOWN);
        Phone.waitUntil("the last line", () -> (Integer) Phone.get(help, "scrollOffset") == last);
        Phone.press(Phone.DOWN);
        // A DOWN at the end changes nothing there is to wait for, so the test pauses and then
        // checks the offset is unchanged.
        Phone.pause(200);
        assertEquals(last, (int) (Integer) Phone.get(help, "scrollOffset"));
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenuCanvas.class, 5000);
    }

    @Test
    public void helpOpensWithAMissingImage() {
        Phone.startToMenu();
        // A path that does not exist makes the image load fail when Help opens.
        Phone.game.arkaplanresmi = "/resimler/missing.png";
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(HelpScreen.class, 5000);
        Phone.game.arkaplanresmi = "/resimler/doku_13.png";
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenuCanvas.class, 5000);
    }

    @Test
    public void aboutReturnsOnAnyKey() {
        Phone.startToMenu();
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.FIRE);
        Phone.waitFor(AboutScreen.class, 5000);
        Phone.press(Phone.LEFT);
        Phone.waitFor(MainMenuCanvas.class, 5000);
    }
}

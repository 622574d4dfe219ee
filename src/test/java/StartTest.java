import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Follows a fresh start: the SplashCanvas moves to state 1 then state 2, the title follows, and
 * FIRE opens the menu with firstRowStart 1 and no Continue row.
 */
public class StartTest {
    @Test
    public void splashTitleThenMenu() {
        Phone.start();
        SplashCanvas splash = Phone.waitFor(SplashCanvas.class, 2000);
        // The same SplashCanvas instance is polled for both state changes.
        Phone.waitUntil("the second splash", () -> SplashCanvas.getState(splash) == 1);
        Phone.waitUntil("the title splash", () -> SplashCanvas.getState(splash) == 2);
        Phone.waitFor(TitleScreen.class, 5000);
        Phone.press(Phone.FIRE);
        MainMenuCanvas menu = Phone.waitFor(MainMenuCanvas.class, 2000);
        assertEquals(1, menu.firstRowStart);
    }
}

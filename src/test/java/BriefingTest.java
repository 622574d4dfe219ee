/*
 * Follows a new game to the first briefing: waits out the loading bar and the map load, checks the
 * title, then pages with HASH and checks that the mission starts after the last page.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The first mission's briefing, 12 lines shown 4 at a time. */
public class BriefingTest {
    @Test
    public void aLoadingBarThenHashPagesTheTextAndStartsAfterTheLastPage() {
        MissionMapCanvas briefing = Phone.toBriefing();
        Phone.waitUntil("the loading bar to fill", () -> (Integer) Phone.get(briefing, "loadProgress") >= 100);
        Phone.waitUntil("the map", () -> !(Boolean) Phone.get(briefing, "loading"));
        assertEquals("SECURITY", Phone.get(briefing, "title"));
        // Offsets 4 and 8 are the second and third pages; at 8 the briefing is still current, and
        // one more HASH starts level 1.
        for (int page = 4; page <= 8; page += 4) {
            final int offset = page;
            Phone.press(Phone.HASH);
            Phone.waitUntil("the page at line " + offset, () -> (Integer) Phone.get(briefing, "scrollOffset") == offset);
        }
        assertSame(briefing, Phone.current());
        Phone.press(Phone.HASH);
        assertEquals(1, Phone.waitFor(GameScreen.class, 5000).currentLevel);
    }
}

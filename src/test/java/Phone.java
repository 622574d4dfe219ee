import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** The game running in MicroEmulator's headless mode, driven through the phone's keys. */
final class Phone {
    /**
     * Key codes as the emulator passes them: negative for the arrows and FIRE, the character codes
     * of '*' and '#' for those keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, HASH = 35;

    /**
     * The MIDlet last started; tests read and set its fields through this.
     */
    static CaptainFatal3D game;

    /** Starts the MIDlet in a new headless emulator with an empty memory record store. */
    static CaptainFatal3D start() {
        // Stops the previous game's loop before a new emulator starts, so two loops never run at
        // once.
        if (game != null && game.gameScreen != null) {
            set(game.gameScreen, "running", false);
        }
        // With the system class loader the MIDlet's classes are the ones the tests cast to and
        // read.
        Headless.main(new String[] {"--appclassloader", "system", "CaptainFatal3D"});
        return waitForMidlet();
    }

    /** Starts the MIDlet again in the same emulator, as a player does after quitting: the record store stays. */
    static CaptainFatal3D restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return waitForMidlet();
    }

    private static CaptainFatal3D waitForMidlet() {
        // A restart counts as done only when a different MIDlet is current and showing its splash,
        // not while the old one still is.
        final Object before = game;
        waitUntil("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof CaptainFatal3D
                && MIDletBridge.getCurrentMIDlet() != before && current() instanceof SplashCanvas);
        return game = (CaptainFatal3D) MIDletBridge.getCurrentMIDlet();
    }

    /** From a fresh start: splash, title, then a key opens the main menu. */
    static MainMenuCanvas startToMenu() {
        start();
        // The splash screens take a while, hence the longer timeout.
        waitFor(TitleScreen.class, 15000);
        press(FIRE);
        return waitFor(MainMenuCanvas.class, 5000);
    }

    /** New Game from the menu, the story skipped: the first briefing. */
    static MissionMapCanvas toBriefing() {
        startToMenu();
        press(FIRE);
        waitFor(StoryScreen.class, 5000);
        press(FIRE);
        return waitFor(MissionMapCanvas.class, 5000);
    }

    /** The first briefing, then FIRE starts level 1. */
    static GameScreen newGame() {
        toBriefing();
        return startMission();
    }

    /** From the briefing once it has loaded, FIRE starts the mission; returns the game once it plays. */
    static GameScreen startMission() {
        final MissionMapCanvas briefing = waitFor(MissionMapCanvas.class, 5000);
        // FIRE goes only after loading ends, so the loaded briefing receives it.
        waitUntil("the briefing to load", () -> !(Boolean) get(briefing, "loading"));
        press(FIRE);
        final GameScreen play = waitFor(GameScreen.class, 5000);
        // Returns only after the intro closes, so tests time and move within the level itself.
        waitUntil("the level to play", () -> !(Boolean) get(play, "introShowing"));
        return play;
    }

    /** Puts the player in the middle of a tile, as walking there would. */
    static void moveTo(GameScreen play, int row, int col) {
        set(play, "posY", (row << 10) + 512);
        set(play, "posX", (col << 10) + 512);
    }

    /** A record of the phone's record store, as text. */
    static String record(String store, int id) {
        try {
            RecordStore records = RecordStore.openRecordStore(store, false);
            // Decoded with the platform charset, the same one records() encodes with.
            String text = new String(records.getRecord(id));
            records.closeRecordStore();
            return text;
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
        }
    }

    /** Fills a new record store with the given records, 1 onwards. */
    static void records(String store, String... texts) {
        try {
            // Created if absent; records are appended after any already there, so ids start at 1
            // only in an empty store.
            RecordStore records = RecordStore.openRecordStore(store, true);
            for (String text : texts) {
                // The char count stands for the byte count, which holds only while each character
                // encodes as one byte.
                records.addRecord(text.getBytes(), 0, text.length());
            }
            records.closeRecordStore();
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        // Null before any MIDlet runs, so waits can poll this during start-up.
        return MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
    }

    static void press(int... keys) {
        for (int key : keys) {
            // Each key is held and released with 60 ms after each step, so the game has time to
            // see both.
            hold(key);
            release(key);
        }
    }

    static void hold(int key) {
        display().keyPressed(key);
        pause(60);
    }

    static void release(int key) {
        display().keyReleased(key);
        pause(60);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T waitFor(final Class<T> screen, long millis) {
        // current() is read again after the wait; the cast is unchecked, so a screen change in
        // between shows up at the caller as a ClassCastException.
        waitUntil(screen.getName() + " to show", millis, () -> screen.isInstance(current()));
        return (T) current();
    }

    static void waitUntil(String what, Callable<Boolean> condition) {
        waitUntil(what, 10000, condition);
    }

    static void waitUntil(String what, long millis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.call()) {
                // The deadline is checked only after a false result, so a condition true at the
                // last poll still passes; the failure names the shown screen.
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what + "; showing " + current());
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception from the condition, such as a failed cast or a missing field, fails
            // the test.
            throw new AssertionError(e);
        }
    }

    /** A private field of the program, read as the screen shows it. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class, not its superclasses, so the field
            // must be declared there.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // Field.set unboxes for primitive fields; a wrong type throws
            // IllegalArgumentException, which is not caught here.
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

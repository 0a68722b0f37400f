/*
 * Starts a fresh MIDlet, declines sound at the intro prompt, steps through the opening and title
 * scenes to the main menu, and checks the saved store and the menu cursor on the way.
 */
package Main;

import static Main.MidletHarness.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J1: the MIDlet starts, asks about sound, plays the opening and the title, and shows the menu. */
public class StartTest {

    @Test
    public void startReachesTheMainMenu() throws Exception {
        MidletHarness game = new MidletHarness();
        assertEquals(0, game.scene());
        Object intro = get(game.canvas, "introScreen");
        long end = System.currentTimeMillis() + 10000;
        // Polls the intro screen until its state reaches 2, failing if the prompt has not shown
        // within ten seconds.
        while (((Integer) get(intro, "state")).intValue() != 2) {
            assertTrue("the sound prompt shows", System.currentTimeMillis() < end);
            sleep(50);
        }
        // the right soft key answers "no sound"
        game.key(SOFT_RIGHT);
        game.waitForScene(12, 20);
        Object sound = call(game.type("unnamed.SoundManager"), "getInstance");
        assertEquals(Boolean.FALSE, get(sound, "bgmEnabled"));
        // A record already exists in the store once the prompt is answered.
        assertTrue(RecordStore.openRecordStore("Mcdull", false).getNumRecords() > 0);

        game.key(FIRE);
        game.waitForScene(13, 5);
        game.key(FIRE);
        // Scene 17 reaches the menu, scene 2, with no further key.
        game.waitForScene(17, 5);
        game.waitForScene(2, 10);

        Object menu = get(game.canvas, "menuList");
        assertEquals(7, ((Integer) get(menu, "itemCount")).intValue());
        // The seven rows report positions 20 to 26, so the first row is 20.
        assertEquals(20, ((Integer) call(menu, "getTextPosition")).intValue());
        game.key(DOWN);
        assertEquals(21, ((Integer) call(menu, "getTextPosition")).intValue());
        game.key(UP);
        // The first up returns to 20; the second wraps past the top to 26.
        game.key(UP);
        assertEquals("the cursor wraps to the last row", 26, ((Integer) call(menu, "getTextPosition")).intValue());
    }
}

/*
 * Checks, inside one running MIDlet, that the sprite-set and bitmap-font readers load the shipped
 * files and that each key sets its own bit in the canvas's static heldKeys. The class sets no
 * method order. The readers test needs only the started canvas, whose class loader make uses to
 * build the game's classes. The keys test first walks to the main menu itself.
 */
package Main;

import static Main.MidletHarness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the start rests on, inside the running MIDlet: the sprite-set and bitmap-font readers
 * on the shipped files, and the key bits that setKey sets.
 */
public class ReadersAndKeysTest {

    private static MidletHarness game;

    @BeforeClass
    public static void start() {
        game = new MidletHarness();
    }

    /**
     * Takes the first public constructor whose parameter count equals the number of arguments, so
     * overloads with the same count are chosen by reflection's iteration order. Arguments must be
     * boxed objects, since newInstance takes an Object array.
     */
    private Object make(String type, Object... args) throws Exception {
        for (java.lang.reflect.Constructor c : game.type(type).getConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                return c.newInstance(args);
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void readersLoadTheShippedFiles() throws Exception {
        Object loading = make("unnamed.SpriteSet");
        call(loading, "load", "/Loading/loading.dat", null, new int[0]);
        assertEquals(3, ((Integer) call(loading, "getModuleCount")).intValue());
        // the loading wipe (module 0, animation 0) plays once and ends, as updateLoading waits on it
        Object wipe = make("unnamed.SpriteAnimator", loading, Integer.valueOf(4));
        call(wipe, "setSequence", Integer.valueOf(0), Integer.valueOf(0), Boolean.FALSE, Integer.valueOf(0));
        // An off-screen 240 by 320 image supplies a Graphics, so the animator can be painted
        // without touching the display.
        javax.microedition.lcdui.Graphics g = Image.createImage(240, 320).getGraphics();
        int paints = 0;
        // Capped at 200 paints, so a wipe that never reports itself finished fails instead of
        // looping forever.
        while (!((Boolean) call(wipe, "isFinished", Integer.valueOf(0))).booleanValue()) {
            call(wipe, "paint", g, Integer.valueOf(0), Integer.valueOf(0));
            assertTrue(++paints < 200);
        }

        Object font = make("unnamed.BitmapFont", "/Menu/word_b.bmf");
        for (String row : (String[]) get(game.type("unnamed.DoudizhuTexts"), "mainMenuItems")) {
            for (char c : row.toCharArray()) {
                assertTrue("glyph for " + c, ((Integer) call(font, "getGlyphIndex", Character.valueOf(c))).intValue() >= 0);
            }
            assertTrue(((Integer) call(font, "measureWidth", row.toCharArray(), Integer.valueOf(0), Integer.valueOf(row.length()))).intValue() > 0);
        }
        // A character the font has no glyph for must give -1, not a neighbouring index.
        assertEquals(-1, ((Integer) call(font, "getGlyphIndex", Character.valueOf('\u9f98'))).intValue());
    }

    /**
     * The key stays down for 300 ms so that the game loop's frames see it before heldKeys is read.
     * The 300 ms after the release lets the bits clear before the next read.
     */
    private int bitsWhileDown(int keyCode) {
        game.press(keyCode);
        sleep(300);
        int bits = ((Integer) get(game.type("Main.MainCanvas"), "heldKeys")).intValue();
        game.release(keyCode);
        sleep(300);
        return bits;
    }

    @Test
    public void keysSetTheirBits() {
        game.toMainMenu();
        // a press and release within one frame still move the menu one row
        Object menu = get(game.canvas, "menuList");
        // No sleep between press and release, so both can land inside a single frame.
        game.press(DOWN);
        game.release(DOWN);
        sleep(300);
        assertEquals(21, ((Integer) call(menu, "getTextPosition")).intValue());
        // Moves the menu back up a row, so that the following reads begin from a released, known
        // state.
        game.key(UP);
        assertEquals(0x4, bitsWhileDown(UP));
        assertEquals(0x2000, bitsWhileDown(STAR));
        assertEquals(0x1000, bitsWhileDown(POUND));
        // The characters '0' and '9' pass as their key codes 48 and 57.
        assertEquals(0x80, bitsWhileDown('0'));
        assertEquals(0x100000, bitsWhileDown('9'));
        // the soft keys set no direction or fire bit
        assertEquals(0x8000, bitsWhileDown(SOFT_RIGHT));
        assertEquals(0x10, bitsWhileDown(FIRE));
        assertEquals(0x4000, bitsWhileDown(SOFT_LEFT));
        // After every release no bit remains set, so each press sets only its own bit.
        assertEquals(0, ((Integer) get(game.type("Main.MainCanvas"), "heldKeys")).intValue());
    }
}

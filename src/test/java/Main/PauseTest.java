/*
 * Drives one running MIDlet through three tests that run in name order, each starting where the
 * one before stopped. The first two each reach a bomb-mode battle from the main menu, pause it
 * with the left soft key or a tap, and check that the pause menu (scene 6) returns to the battle
 * (scene 5) with its progress still at 20. The first ends back on the main menu (scene 2), which
 * the second needs. The second leaves its battle running, and the third pauses that battle and
 * quits.
 */
package Main;

import static Main.MidletHarness.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J18 in a battle reached as a user does (开始游戏, 炸弹模式, a character), and J21 in that battle.
 * The tests run in name order on one MIDlet; the last one ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {

    private static MidletHarness game;

    @BeforeClass
    public static void start() {
        game = new MidletHarness();
        game.toMainMenu();
    }

    private static int progress(Object battle) {
        return ((Integer) call(battle, "getProgress")).intValue();
    }

    @Test
    public void a_j18PauseMenuInABattle() {
        // Row 2 is bomb mode, so toModeBattle waits for scene 3 + 2 = 5 and returns once
        // getProgress reads 20.
        Object battle = game.toModeBattle(2);
        game.key(SOFT_LEFT);
        game.waitForScene(6, 5);
        // the settings page opens and closes again and again over the battle's layers
        for (int i = 0; i < 25; i++) {
            game.key(FIRE);
            game.waitForScene(60, 5);
            game.key(SOFT_RIGHT);
            game.waitForScene(6, 5);
        }
        game.key(DOWN);
        game.key(FIRE);
        game.waitForScene(61, 5);
        assertTrue("the rules text", ((Integer) get(get(game.canvas, "dialogBox"), "itemCount")).intValue() > 0);
        game.key(SOFT_RIGHT);
        game.waitForScene(6, 5);
        game.key(SOFT_RIGHT);
        game.waitForScene(5, 5);
        // 20 is the progress that toModeBattle waited for, so the pause menu and its pages left
        // the battle where it stood.
        assertEquals("resumed where it was", 20, progress(battle));
        assertTrue("the battle is drawn again", ((Integer) call(get(game.canvas, "stage"), "indexOf", get(battle, "background"))).intValue() >= 0);

        // hiding the app pauses too, and holds until confirm
        call(game.canvas, "hideNotify");
        game.waitForScene(6, 5);
        assertEquals(Boolean.TRUE, get(game.type("Main.MainCanvas"), "suspended"));
        // This first fire only clears the suspended flag; the assertions check that it chooses no
        // menu row.
        game.key(FIRE);
        assertEquals(Boolean.FALSE, get(game.type("Main.MainCanvas"), "suspended"));
        assertEquals(6, game.scene());
        game.key(UP); // 退出游戏, then "no"
        game.key(FIRE);
        game.waitForScene(63, 5);
        game.key(FIRE);
        game.waitForScene(6, 5);
        game.keys(DOWN, 2); // 返回标题, "yes"
        game.key(FIRE);
        game.waitForScene(62, 5);
        game.key(LEFT);
        game.key(FIRE);
        game.waitForScene(2, 30);
    }

    @Test
    public void b_j21TapsPauseTheBattleAndWorkThePauseMenu() {
        Object battle = game.toModeBattle(2);
        // The two taps near the bottom corners do here what the left and right soft keys did in
        // the first test.
        game.tap(30, 300);
        game.waitForScene(6, 5);
        game.tap(210, 300);
        game.waitForScene(5, 5);
        assertEquals(20, progress(battle));
    }

    @Test
    public void c_j18QuitFromThePauseMenuEndsTheMidlet() {
        // No battle is entered here: the battle the second test left running is still on screen.
        game.key(SOFT_LEFT);
        game.waitForScene(6, 5);
        game.key(UP);
        game.key(FIRE);
        game.waitForScene(63, 5);
        game.key(LEFT);
        game.key(FIRE);
        game.waitForScene(27, 5);
        game.key(SOFT_RIGHT);
        // The game loop's thread is read from the canvas and polled for up to five seconds, so a
        // loop that never stops fails the assertion instead of hanging.
        Thread thread = (Thread) get(game.canvas, "gameThread");
        long end = System.currentTimeMillis() + 5000;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            sleep(50);
        }
        assertFalse(thread.isAlive());
    }
}

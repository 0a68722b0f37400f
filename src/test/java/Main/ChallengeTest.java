package Main;

import static Main.MidletHarness.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** J7, J8, J9: challenge mode's character selection and battles, the achievements list, bomb mode. */
public class ChallengeTest {

    private static MidletHarness game;

    @BeforeClass
    public static void start() {
        game = new MidletHarness();
        game.toMainMenu();
    }

    private static int intOf(Object owner, String name) {
        return ((Integer) get(owner, name)).intValue();
    }

    /** 开始游戏, then the game mode's row (0 story, 1 challenge, 2 bomb). */
    private static void mode(int row) {
        game.key(FIRE);
        game.waitForScene(20, 5);
        game.keys(DOWN, row);
        game.key(FIRE);
    }

    @Test
    public void achievementsPageThreeAtATime() {
        mode(1);
        game.waitForScene(201, 5);
        game.key(DOWN);
        game.key(FIRE);
        game.waitForScene(3001, 5);
        Object canvas = game.canvas;
        game.keys(DOWN, 3);
        assertEquals(2, intOf(canvas, "menuIndex"));
        assertEquals(1, intOf(canvas, "pageOffset"));
        game.keys(UP, 3);
        assertEquals(0, intOf(canvas, "menuIndex"));
        assertEquals(0, intOf(canvas, "pageOffset"));
        // above the first title the list wraps to the last of the ten
        game.key(UP);
        assertEquals(2, intOf(canvas, "menuIndex"));
        assertEquals(7, intOf(canvas, "pageOffset"));
        game.key(SOFT_RIGHT);
        game.waitForScene(201, 5);
        game.key(SOFT_RIGHT);
        game.waitForScene(2, 5);
    }

    @Test
    public void challengePicksACharacterAndATitleThenBattles() {
        byte[] achievements = (byte[]) get(game.canvas, "achievementData");
        achievements[2] = 1;
        achievements[5] = 1;
        mode(1);
        game.waitForScene(201, 5);
        game.key(FIRE);
        game.waitForScene(10, 10);
        Object selector = get(game.canvas, "levelSelector");
        assertEquals(1, intOf(selector, "mode"));
        assertEquals(2, intOf(selector, "titleIndex"));
        // up and down step only over the unlocked titles, wrapping
        game.key(DOWN);
        assertEquals(5, intOf(selector, "titleIndex"));
        game.key(DOWN);
        assertEquals(2, intOf(selector, "titleIndex"));
        game.key(UP);
        assertEquals(5, intOf(selector, "titleIndex"));
        // left and right step over the seven characters, wrapping
        game.keys(LEFT, 5);
        assertEquals(6, intOf(selector, "selIndex"));
        game.key(RIGHT);
        assertEquals(0, intOf(selector, "selIndex"));
        game.key(FIRE);
        game.waitForScene(98, 10);
        assertEquals(5, intOf(game.type("Main.MainCanvas"), "spareCounter"));
        assertEquals(4, intOf(game.canvas, "loadTarget"));
        game.waitForScene(4, 30);
        assertEquals(1, intOf(get(game.canvas, "battleScene"), "mode3"));
    }
}

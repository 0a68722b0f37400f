package Main;

import static Main.MidletHarness.*;
import static org.junit.Assert.*;

import java.util.Arrays;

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
        Object selector = get(game.canvas, "selectionScreen");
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
        assertEquals(5, intOf(game.type("Main.MainCanvas"), "selectedTitle"));
        assertEquals(4, intOf(game.canvas, "loadTarget"));
        game.waitForScene(4, 30);
        Object battle = get(game.canvas, "battleScene");
        assertEquals(1, intOf(battle, "playMode"));
        int player = ((Object[]) get(battle, "items")).length - 1;
        assertEquals("the run starts with one point", 1, intOf(((Object[]) get(battle, "items"))[player], "health"));

        // the player, as landlord, goes out first and knocks the opponents out: the next random
        // battle follows, with the points won carried into it; a 50th such win earns title 8, and
        // with the other eight held, title 9
        Arrays.fill(achievements, (byte) 1);
        achievements[8] = 0;
        achievements[9] = 0;
        set(game.canvas, "landlordWins", Byte.valueOf((byte) 50));
        game.endBattle(battle, player, player, 1);
        assertEquals(1, achievements[8]);
        assertEquals(1, achievements[9]);
        game.waitForScene(98, 10);
        game.waitForScene(4, 30);
        Object next = get(game.canvas, "battleScene");
        assertNotSame(battle, next);
        assertEquals(1, intOf(next, "playMode"));
        assertEquals(2, intOf(game.canvas, "battleIndex"));
        int points = intOf(game.canvas, "difficulty");
        assertTrue(points > 1);
        player = ((Object[]) get(next, "items")).length - 1;
        assertEquals(points, intOf(((Object[]) get(next, "items"))[player], "health"));
        assertEquals("one knockout so far", 1, intOf(game.canvas, "unlockLevel"));

        // the landlord at seat 0 goes out first and the player loses the last point: the run
        // ends, its best points and knockouts go to the ranking with the character and title
        set(((Object[]) get(next, "items"))[player], "health", Integer.valueOf(1));
        game.endBattle(next, 0, 0, 99);
        game.waitForScene(10, 40);
        assertEquals(points, ((int[]) get(game.canvas, "slotPoints"))[0]);
        assertEquals(1, ((byte[]) get(game.canvas, "slotMultipliers"))[0]);
        assertEquals(5, ((byte[]) get(game.canvas, "slotCardIds"))[0]);
        game.key(SOFT_RIGHT);
        game.waitForScene(2, 20);
    }

    @Test
    public void aRunLeftFromThePauseMenuIsRankedOnceWhenTheLeavingIsConfirmed() {
        Arrays.fill((int[]) get(game.canvas, "slotPoints"), 0);
        game.toModeBattle(1);
        // the run's best so far, as a won battle leaves it
        set(game.canvas, "selectedDifficulty", Integer.valueOf(3));
        // 返回标题, answered 否: the run goes on and nothing is ranked
        game.key(SOFT_LEFT);
        game.waitForScene(6, 5);
        game.keys(DOWN, 2);
        game.key(FIRE);
        game.waitForScene(62, 5);
        game.key(FIRE);
        game.waitForScene(6, 5);
        assertEquals(0, ((int[]) get(game.canvas, "slotPoints"))[0]);
        // 返回标题, answered 是: the run is ranked, once
        game.keys(DOWN, 2);
        game.key(FIRE);
        game.waitForScene(62, 5);
        game.key(LEFT);
        game.key(FIRE);
        game.waitForScene(2, 30);
        int[] points = (int[]) get(game.canvas, "slotPoints");
        assertEquals(3, points[0]);
        assertEquals(0, points[1]);
    }
}

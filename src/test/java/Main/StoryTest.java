package Main;

import static Main.MidletHarness.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Story mode (J2, J3, J6): a new game plays the intro and loads the first battle; continue opens
 * the map at the saved place, whose locations lead into their scenes and back; a story battle's
 * result is stored and saved; the endings play and return to the title.
 */
public class StoryTest {

    private static MidletHarness toMainMenu() {
        MidletHarness game = new MidletHarness();
        game.toMainMenu();
        return game;
    }

    private static int textPosition(MidletHarness game) {
        return ((Integer) call(get(game.canvas, "menuList"), "getTextPosition")).intValue();
    }

    private static byte[] progress(MidletHarness game) {
        return (byte[]) get(game.canvas, "progressData");
    }

    /** Presses a key until the scene changes away from the given one. */
    private static void keyUntilLeft(MidletHarness game, int keyCode, int scene, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (game.scene() == scene) {
            assertTrue("scene " + scene + " ends", System.currentTimeMillis() < end);
            game.key(keyCode);
        }
    }

    @Test
    public void newGamePlaysTheIntroAndLoadsTheFirstBattle() {
        MidletHarness game = toMainMenu();
        game.toStoryMenu();
        // with no story save only 新游戏 is offered, and it starts at once
        assertEquals(2001, textPosition(game));
        game.key(FIRE);
        game.waitForScene(11, 5);
        Object intro = get(game.canvas, "endingScene");
        assertEquals(0, ((Integer) get(intro, "mode")).intValue());
        keyUntilLeft(game, FIRE, 11, 60);
        game.waitForScene(3, 30);
        Object battle = get(game.canvas, "battleScene");
        assertEquals(0, ((Integer) get(battle, "levelIndex")).intValue());
        assertEquals(0, ((Integer) get(battle, "playMode")).intValue());
        assertEquals(1, progress(game)[0]);
    }

    /** Holds a key for the given time, as a user holds a direction on the map. */
    private static void hold(MidletHarness game, int keyCode, long millis) {
        game.press(keyCode);
        sleep(millis);
        game.release(keyCode);
        sleep(200);
    }

    private static int mapInt(MidletHarness game, String name) {
        return ((Integer) get(get(game.canvas, "mapScene"), name)).intValue();
    }

    @Test
    public void continueOpensTheMapWhoseLocationsLeadInAndBack() {
        // the player stands at the house
        MidletHarness game = savedStoryAt(14);
        set(game.canvas, "currentChoice", Byte.valueOf((byte) 0));
        game.toStoryMenu();
        assertEquals(2000, textPosition(game));
        game.key(FIRE);
        game.waitForScene(7, 30);
        sleep(300);
        assertEquals("the map opens at the saved place", 14, waypoint(get(game.canvas, "mapScene")));

        // walking left reaches the mini game's spot, and its name shows
        int x = mapInt(game, "playerX");
        long end = System.currentTimeMillis() + 10000;
        while (mapInt(game, "waypoint") != 13) {
            assertTrue("the player reaches location 13", System.currentTimeMillis() < end);
            hold(game, LEFT, 150);
        }
        assertTrue(mapInt(game, "playerX") < x);
        Object label = get(get(game.canvas, "mapScene"), "label");
        String name = ((String[]) get(game.type("unnamed.DoudizhuTexts"), "sceneNames"))[13];
        assertEquals("its name shows", name.length(), ((Integer) get(label, "glyphCount")).intValue());
        end = System.currentTimeMillis() + 10000;
        while (mapInt(game, "waypoint") != 14) {
            assertTrue("the player walks back to the house", System.currentTimeMillis() < end);
            hold(game, RIGHT, 150);
        }
        game.key(FIRE);
        game.waitForScene(9, 30);
        // the house's first visit plays its tips, which take no keys; then the right soft key
        // leaves its two panels
        keyUntilLeft(game, SOFT_RIGHT, 9, 60);
        game.waitForScene(7, 30);
        sleep(300);
        assertEquals("leaving the house comes back to it on the map", 14, waypoint(get(game.canvas, "mapScene")));
        game.key(SOFT_RIGHT);
        game.waitForScene(2, 30);
    }

    /** A story save: level 1 opened, and with it the mini game and the house; the player at the given place. */
    private static MidletHarness savedStoryAt(int place) {
        MidletHarness game = toMainMenu();
        byte[] progress = progress(game);
        progress[1] = 1;
        progress[13] = 1;
        progress[14] = 1;
        set(game.canvas, "currentChoice", Byte.valueOf((byte) place));
        call(game.canvas, "saveGame");
        return game;
    }

    /** The story save at level 1, continued onto the map. */
    private static MidletHarness continuedAtLevel1() {
        MidletHarness game = savedStoryAt(1);
        game.toStoryMenu();
        game.key(FIRE);
        game.waitForScene(7, 30);
        return game;
    }

    @Test
    public void aWonStoryBattleOpensTheNextLevelAndIsSaved() throws Exception {
        MidletHarness game = continuedAtLevel1();
        sleep(300);
        assertEquals(1, waypoint(get(game.canvas, "mapScene")));
        // level 0's two-digit rating is shown beside this level's new, outlined one-digit rating
        ((byte[]) get(game.canvas, "historyData"))[0] = 10;
        game.key(FIRE);
        game.waitForScene(3, 30);
        Object battle = get(game.canvas, "battleScene");
        // the battle has gone on for 20 rounds, which lowers its rating
        set(battle, "roundsPlayed", Integer.valueOf(20));
        // The round ends as the battle ends one: the player's seat goes out first and both
        // opponents, down to their last point, lose it, which ends the game.
        int player = ((Object[]) get(battle, "items")).length - 1;
        game.endRound(battle, player, player, 1);
        long end = System.currentTimeMillis() + 60000;
        while (((Integer) call(battle, "getProgress")).intValue() != 33) {
            assertTrue("the scores count and the result screen opens", System.currentTimeMillis() < end);
            sleep(100);
        }
        while (((Integer) call(battle, "getProgress")).intValue() != 34) {
            assertTrue("the result screen takes the left soft key", System.currentTimeMillis() < end);
            game.key(SOFT_LEFT);
        }
        byte[] history = (byte[]) get(game.canvas, "historyData");
        assertTrue("the level's rating is kept", history[1] > 0);
        assertEquals("the next level opens", 1, progress(game)[2]);
        while (get(battle, "countLayer") == null || ((int[]) get(get(battle, "countLayer"), "colors"))[1] == 0) {
            assertTrue("the ratings page flashes the new rating in the palette's colours", System.currentTimeMillis() < end);
            sleep(50);
        }
        // the save holds them: the record read back as loadGame reads it
        byte[] record = javax.microedition.rms.RecordStore.openRecordStore("Mcdull", false).getRecord(1);
        assertEquals(history[1], record[7 + 15 + 12 + 1]);
        assertEquals(1, record[7 + 15 + 12 + 13 + 2]);

        keyUntilLeft(game, SOFT_LEFT, 3, 60);
        game.waitForScene(7, 30);
        // the map names the opened level once, then takes keys again
        int[] opened = (int[]) get(game.canvas, "unlockedScenes");
        assertArrayEquals(new int[] {2}, opened);
        end = System.currentTimeMillis() + 10000;
        while (get(game.canvas, "unlockedScenes") != null) {
            assertTrue("the unlock message closes", System.currentTimeMillis() < end);
            sleep(100);
        }
        assertEquals(1, waypoint(get(game.canvas, "mapScene")));
    }

    /** A saved story with levels 0 to 11 cleared with the given stars each, the mini game and the house open. */
    private static MidletHarness clearedStory(int stars) {
        MidletHarness game = toMainMenu();
        byte[] progress = progress(game);
        byte[] history = (byte[]) get(game.canvas, "historyData");
        for (int level = 0; level < 12; level++) {
            progress[level] = 1;
            history[level] = (byte) stars;
        }
        progress[13] = 1;
        progress[14] = 1;
        call(game.canvas, "saveGame");
        return game;
    }

    /**
     * From the map at home, with level 11 cleared: the battle first asks whether to end the story,
     * yes; the record page slides in and shows the rank the records earn, which is returned, and
     * fire goes on to the ending.
     */
    private static int endTheStory(MidletHarness game) {
        game.key(FIRE);
        game.waitForScene(3, 30);
        Object battle = get(game.canvas, "battleScene");
        long end = System.currentTimeMillis() + 30000;
        while (((Integer) get(battle, "exitState")).intValue() != 36 || ((Integer) get(battle, "menuType")).intValue() != 2) {
            assertTrue("the ending prompt opens", System.currentTimeMillis() < end);
            sleep(100);
        }
        game.key(LEFT);
        game.key(FIRE);
        while (((Integer) get(battle, "animTimer")).intValue() < 12) {
            assertTrue("the record page lands", System.currentTimeMillis() < end);
            sleep(100);
        }
        int rank = ((Integer) get(battle, "rankLevel")).intValue();
        game.key(FIRE);
        return rank;
    }

    @Test
    public void theStoryEndsWithTheEndingItsRecordsEarnAndReturnsToTheTitle() {
        // levels 0 to 11 cleared with 5 stars each: 60 in all, rank 3, which is not the best
        MidletHarness game = clearedStory(5);
        game.toStoryMenu();
        game.key(FIRE);
        game.waitForScene(7, 30);
        sleep(300);
        assertEquals(0, waypoint(get(game.canvas, "mapScene")));
        assertEquals(3, endTheStory(game));
        game.waitForScene(16, 30);
        Object ending = get(game.canvas, "endingScene");
        assertEquals(1, ((Integer) get(ending, "mode")).intValue());
        // the credits scroll up; they are moved on near their end, where the closing image is held
        int y = ((Integer) get(ending, "scrollY")).intValue();
        sleep(500);
        assertTrue(((Integer) get(ending, "scrollY")).intValue() < y);
        set(ending, "scrollY", Integer.valueOf(-2000));
        game.waitForScene(2, 40);
    }

    @Test
    public void theFirstBattleEndsOnTheMapWhichNamesWhatOpenedBeforeItTakesKeys() {
        MidletHarness game = toMainMenu();
        game.toStoryMenu();
        game.key(FIRE);
        game.waitForScene(11, 5);
        keyUntilLeft(game, FIRE, 11, 60);
        game.waitForScene(3, 30);
        Object battle = get(game.canvas, "battleScene");
        int player = ((Object[]) get(battle, "items")).length - 1;
        game.endRound(battle, player, player, 1);
        // the first battle's result and ratings pages teach, then its closing lesson loads the map
        long end = System.currentTimeMillis() + 120000;
        while (game.scene() == 3) {
            assertTrue("the first battle ends", System.currentTimeMillis() < end);
            int state = ((Integer) get(battle, "exitState")).intValue();
            if (state == 33 || state == 34) {
                game.key(state == 33 ? SOFT_LEFT : FIRE);
            }
            sleep(100);
        }
        game.waitForScene(7, 30);
        assertNotNull("the map is loaded", get(game.canvas, "mapScene"));
        assertEquals(0, waypoint(get(game.canvas, "mapScene")));
        assertArrayEquals(new int[] {1, 13, 14}, (int[]) get(game.canvas, "unlockedScenes"));
        // while the map names level 1, the mini game and the house, fire at home starts nothing
        game.key(FIRE);
        while (get(game.canvas, "unlockedScenes") != null) {
            assertTrue("the unlock messages close", System.currentTimeMillis() < end);
            sleep(50);
        }
        sleep(1000);
        assertEquals(7, game.scene());
    }

    @Test
    public void theBusIsLevel2WhereverItDrivesOnceTheLevelIsOpenedAndDrivesItsRouteRound() {
        MidletHarness game = continuedAtLevel1();
        byte[] progress = progress(game);
        // from level 1 the player walks down onto the bus's road, before the bus comes by
        game.press(DOWN);
        while (mapInt(game, "playerY") < 120) {
            sleep(20);
        }
        game.release(DOWN);
        assertTrue(mapInt(game, "busX") + 42 < mapInt(game, "playerX"));
        // level 2 not opened: the bus drives under the player (on to its point 3) and is no location
        long end = System.currentTimeMillis() + 30000;
        while (mapInt(game, "busIndex") < 3) {
            assertTrue("the bus drives along the road", System.currentTimeMillis() < end);
            assertEquals(-1, mapInt(game, "waypoint"));
            sleep(50);
        }
        // opened, and sent on to its route's last point, the bus starts the route again and,
        // where it reaches the player, is level 2
        progress[2] = 1;
        Object map = get(game.canvas, "mapScene");
        set(map, "busIndex", Integer.valueOf(((int[][]) get(map, "busPos")).length - 1));
        while (mapInt(game, "waypoint") != 2) {
            assertTrue("the bus comes round to the player", System.currentTimeMillis() < end);
            sleep(50);
        }
        game.key(FIRE);
        game.waitForScene(3, 30);
        assertEquals(2, ((Integer) get(get(game.canvas, "battleScene"), "levelIndex")).intValue());
    }

    /** Plays the ending shown in the scene, fire moving its talk on and its credits moved near their end. */
    private static void playTheEnding(MidletHarness game, int scene, int mode) {
        game.waitForScene(scene, 30);
        Object ending = get(game.canvas, "endingScene");
        assertEquals(mode, ((Integer) get(ending, "mode")).intValue());
        long end = System.currentTimeMillis() + 90000;
        while (game.scene() == scene) {
            assertTrue("the ending ends", System.currentTimeMillis() < end);
            if (((Integer) get(ending, "scrollY")).intValue() > 0) {
                set(ending, "scrollY", Integer.valueOf(-2000));
            }
            game.key(FIRE);
        }
        game.waitForScene(2, 40);
    }

    @Test
    public void theBestRankAndThenTheBonusEarnTheOtherEndingsWhichReturnToTheTitleToo() {
        // levels 0 to 11 cleared with 8 stars each: 96 in all, the best rank
        MidletHarness game = clearedStory(8);
        for (int ending = 15; ending >= 14; ending--) {
            game.toStoryMenu();
            game.key(FIRE);
            game.waitForScene(7, 30);
            sleep(300);
            assertEquals(0, endTheStory(game));
            playTheEnding(game, ending, ending == 15 ? 2 : 3);
            // the bonus, earned in level 12, brings the last ending
            set(game.canvas, "bonusFlag", Boolean.TRUE);
            call(game.canvas, "saveGame");
        }
    }
}

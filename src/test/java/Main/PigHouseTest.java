package Main;

import static Main.MidletHarness.*;
import static org.junit.Assert.*;

import java.util.LinkedList;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pig mini game (J10, map location 13, scene 8) and the house (J11, location 14, scene 9), in
 * one running MIDlet: a story save opens both, and each test starts and ends on the map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PigHouseTest {

    private static MidletHarness game;
    private static Class canvasType;

    @BeforeClass
    public static void start() {
        game = new MidletHarness();
        canvasType = game.type("Main.MainCanvas");
        game.toMainMenu();
        // a story save: level 1 opened, and with it the mini game and the house; 100 coins
        byte[] progress = (byte[]) get(game.canvas, "progressData");
        progress[1] = 1;
        progress[13] = 1;
        progress[14] = 1;
        set(game.canvas, "currentChoice", Byte.valueOf((byte) 13));
        set(canvasType, "totalScore", Integer.valueOf(100));
        call(game.canvas, "saveGame");
        // 开始游戏 → 情景模式 → 继续游戏
        game.toStoryMenu();
        game.key(FIRE);
        game.waitForScene(7, 30);
    }

    interface Condition {
        boolean holds();
    }

    private static void waitUntil(String what, int seconds, Condition condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            assertTrue(what, System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    private static int intOf(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }

    private static void hold(int keyCode, long millis) {
        game.press(keyCode);
        sleep(millis);
        game.release(keyCode);
        sleep(150);
    }

    /** Walks along the map's bottom row until the player stands on the location. */
    private static void walkTo(int location) {
        game.waitForScene(7, 60);
        waitUntil("the map takes keys", 20, () -> get(game.canvas, "unlockedScenes") == null);
        Object map = get(game.canvas, "mapScene");
        int key = waypoint(map) > location ? LEFT : RIGHT;
        waitUntil("the player reaches location " + location, 15, () -> {
            if (intOf(map, "waypoint") == location) {
                return true;
            }
            hold(key, 150);
            return false;
        });
    }

    private static int totalScore() {
        return intOf(canvasType, "totalScore");
    }

    private static int shown(Object numbers, int slot) {
        return ((int[]) get(numbers, "values"))[slot];
    }

    @Test
    public void a_miniGameRoundPlaysToItsScoreAndReturnsToTheMap() {
        walkTo(13);
        int coins = totalScore();
        game.key(FIRE);
        game.waitForScene(8, 30);
        Object pig = get(game.canvas, "miniGame");
        int[] settings = (int[]) get(pig, "gameSettings");
        // the first visit's training dialogue and the countdown run by themselves
        waitUntil("the round starts", 90, () -> intOf(pig, "phase") == 1);
        assertFalse(((Boolean) get(canvasType, "pigTipsOn")).booleanValue());
        int time = settings[5];
        hold(LEFT, 2500);
        assertEquals("the pig runs to the left edge", 20, settings[8]);
        assertTrue("the timer runs", settings[5] < time);

        // the left soft key opens the pause menu; the right soft key comes back to the round
        game.key(SOFT_LEFT);
        game.waitForScene(6, 5);
        time = settings[5];
        sleep(1500);
        assertEquals("the round stands still", time, settings[5]);
        game.key(SOFT_RIGHT);
        game.waitForScene(8, 5);
        assertEquals(1, intOf(pig, "phase"));

        waitUntil("the round ends", 60, () -> intOf(pig, "phase") == 2);
        int score = intOf(pig, "score");
        Object result = get(pig, "whiteNumbers");
        waitUntil("the result shows", 20, () -> ((boolean[]) get(result, "visible"))[0]);
        assertEquals(score, shown(result, 0));
        assertEquals("a tenth of the score is paid", score / 10, shown(result, 1));
        assertEquals(coins + score / 10, totalScore());

        game.waitForScene(7, 30);
        assertEquals(13, intOf(game.canvas, "currentChoice"));
        // one round per chapter: the map refuses location 13 now
        assertTrue(((Boolean) get(canvasType, "miniGamePlayed")).booleanValue());
        sleep(500);
        game.key(FIRE);
        sleep(1000);
        assertEquals(7, game.scene());
    }

    /** A Random whose nextInt rolls are given by the test. */
    static final class Rolls extends Random {
        final LinkedList<Integer> queue = new LinkedList<Integer>();

        @Override
        public int nextInt(int bound) {
            return queue.isEmpty() ? 0 : queue.removeFirst().intValue();
        }
    }

    private static Object loadedPigGame() {
        set(canvasType, "pigTipsOn", Boolean.FALSE);
        Object pig = null;
        for (java.lang.reflect.Constructor c : game.type("unnamed.PigMiniGame").getConstructors()) {
            try {
                pig = c.newInstance(game.canvas);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        for (int stage = 30; stage <= 70; stage += 10) {
            call(pig, "loadStage", Integer.valueOf(stage));
        }
        return pig;
    }

    /**
     * Drops an item of the kind from height above the ground at dx from the pig, with no spawns
     * in between, and runs frames until it is gone.
     */
    private static void drop(Object pig, int kind, int dx, int height) {
        int[] settings = (int[]) get(pig, "gameSettings");
        set(pig, "spawnTimer", Integer.valueOf(0));
        set(pig, "nextSpawn", Integer.valueOf(-1));
        Object item = ((Object[]) get(pig, "projectiles"))[0];
        set(item, "x", Integer.valueOf(settings[8] + dx));
        set(item, "y", Integer.valueOf(settings[9] - height));
        set(item, "dx", Integer.valueOf(0));
        set(item, "baseSpeed", Integer.valueOf(2));
        set(item, "gravity", Integer.valueOf(1));
        set(item, "kind", Integer.valueOf(kind));
        set(item, "ticks", Integer.valueOf(0));
        set(item, "active", Boolean.TRUE);
        call(get(pig, "projectileSprites"), "setSequence", Integer.valueOf(2), Integer.valueOf(kind), Boolean.TRUE, Integer.valueOf(0));
        for (int frame = 0; ((Boolean) get(item, "active")).booleanValue(); frame++) {
            assertTrue(frame < 100);
            call(pig, "update");
        }
    }

    @Test
    public void b_itemsFallAndAreCaughtOrMissed() {
        Object pig = loadedPigGame();
        int[] settings = (int[]) get(pig, "gameSettings");
        for (int frame = 0; intOf(pig, "phase") == 0; frame++) {
            assertTrue("the countdown ends", frame < 200);
            call(pig, "update");
        }
        settings[5] = 30;
        // the fall speed is baseSpeed + gravity × age: 2, 3, 4 pixels on the first frames
        drop(pig, 0, 0, 200);
        Object item = ((Object[]) get(pig, "projectiles"))[0];
        assertTrue("caught above the ground", intOf(item, "y") < settings[9] - 10);
        assertEquals(settings[0], intOf(pig, "score"));
        drop(pig, 1, 0, 40);
        assertEquals(settings[0] + settings[1], intOf(pig, "score"));
        set(item, "ticks", Integer.valueOf(0));
        set(item, "y", Integer.valueOf(100));
        set(item, "active", Boolean.TRUE);
        call(pig, "update");
        call(pig, "update");
        call(pig, "update");
        assertEquals(100 + 2 + 3 + 4, intOf(item, "y"));
        set(item, "active", Boolean.FALSE);

        // missed: it lands beside the pig, 10 above the ground, and counts nothing
        drop(pig, 1, 80, 40);
        assertEquals(settings[9] - 10, intOf(item, "y"));
        assertEquals(settings[0] + settings[1], intOf(pig, "score"));
        assertEquals("the score shows", settings[0] + settings[1], shown(get(pig, "yellowNumbers"), 0));

        // kind 2 speeds the pig up for [12] ticks; kind 3 ends the round
        drop(pig, 2, 0, 40);
        assertTrue(((Boolean) get(pig, "boosted")).booleanValue());
        assertEquals(settings[12], intOf(pig, "boostTime"));
        drop(pig, 3, 0, 40);
        assertEquals(0, settings[5]);
        call(pig, "update");
        assertEquals(2, intOf(pig, "phase"));
        call(pig, "release");
    }

    @Test
    public void c_probabilityTablesPickTheirColumns() {
        Object pig = loadedPigGame();
        int[] settings = (int[]) get(pig, "gameSettings");
        // every row of the shipped tables is a full hundred, so a roll always names a column
        String[] tables = {"downProbabilities", "moveProbabilities", "itemProbabilities"};
        int[][] item = (int[][]) get(pig, "itemProbabilities");
        assertTrue("a row for the starting time", item.length > settings[5] / 10);
        assertEquals("five horizontal speeds", 5, ((int[][]) get(pig, "downProbabilities"))[0].length);
        assertEquals("a lane for each row", ((int[][]) get(pig, "moveProbabilities")).length, ((int[][]) get(pig, "baoziPositions")).length);
        assertEquals(((int[][]) get(pig, "moveProbabilities")).length, ((int[][]) get(pig, "ligenPositions")).length);
        for (int table = 0; table < 3; table++) {
            int[][] rows = (int[][]) get(pig, tables[table]);
            for (int[] row : rows) {
                int sum = 0;
                for (int percent : row) {
                    sum += percent;
                }
                assertTrue(tables[table], sum >= 99 && row.length <= (table == 2 ? 4 : 10));
            }
        }
        // a roll picks the first column whose running total reaches it
        Rolls rolls = new Rolls();
        set(pig, "random", rolls);
        set(pig, "downProbabilities", new int[][] {{30, 50, 20}});
        int[] roll = {0, 30, 31, 80, 81, 99};
        int[] column = {0, 0, 1, 1, 2, 2};
        for (int i = 0; i < roll.length; i++) {
            rolls.queue.add(Integer.valueOf(roll[i]));
            assertEquals("roll " + roll[i], column[i], ((Integer) call(pig, "pickProbabilityIndex", Integer.valueOf(0), Integer.valueOf(0))).intValue());
        }
        // the item table's row is the remaining time in tens
        set(pig, "itemProbabilities", new int[][] {{100, 0, 0, 0}, {0, 0, 100, 0}});
        rolls.queue.add(Integer.valueOf(50));
        assertEquals(2, ((Integer) call(pig, "pickProbabilityIndex", Integer.valueOf(2), Integer.valueOf(15 / 10))).intValue());
        call(pig, "release");
    }

    private static Object house() {
        return get(game.canvas, "houseScreen");
    }

    /** Enters the house from the map and waits for its panel 0 to take keys. */
    private static Object enterHouse() {
        walkTo(14);
        game.key(FIRE);
        game.waitForScene(9, 30);
        waitUntil("the house takes keys", 60, () -> intOf(house(), "clockPhase") == -1);
        return house();
    }

    private static void toShop(Object house) {
        game.key(SOFT_RIGHT);
        assertEquals(1, intOf(house, "panelType"));
        waitUntil("the shop takes keys", 60, () -> intOf(house, "clockPhase") == -1);
    }

    private static byte basket(Object house, int item) {
        return ((byte[]) get(house, "purchases"))[item];
    }

    @Test
    public void d_theHouseSellsForCoinsAndRefusesWhatTheyCannotPay() throws Exception {
        Object house = enterHouse();
        toShop(house);
        int coins = totalScore();
        Object numbers = get(house, "whiteNumbers");
        int price = shown(numbers, 0);
        assertEquals("the price of ItemPrice.txt", ((int[][]) get(house, "priceTable"))[0][0], price);
        game.key(RIGHT);
        assertEquals(1, basket(house, 0));
        int total = ((int[]) get(house, "houseSettings"))[14];
        assertEquals("what would remain shows", coins - price, shown(numbers, total));
        // fire opens the dialog on "cancel"; left moves to "buy"
        game.key(FIRE);
        assertEquals(2, intOf(house, "panelType"));
        game.key(LEFT);
        game.key(FIRE);
        waitUntil("the purchase is made", 5, () -> intOf(house, "panelType") == 1);
        assertEquals(coins - price, totalScore());
        byte[] stock = (byte[]) get(game.canvas, "recordData");
        assertEquals(1, stock[0]);
        assertEquals(0, basket(house, 0));
        // saved: coins and stock in record 1, the purchase in record 2's history
        RecordStore store = RecordStore.openRecordStore("Mcdull", false);
        byte[] record = store.getRecord(1);
        assertEquals(coins - price, ((record[3] & 0xff) << 24) | ((record[4] & 0xff) << 16) | ((record[5] & 0xff) << 8) | (record[6] & 0xff));
        assertEquals(1, record[7]);
        assertEquals(1, store.getRecord(2)[0]);
        store.closeRecordStore();

        // too few coins: the add is taken back
        set(canvasType, "totalScore", Integer.valueOf(price - 1));
        game.key(RIGHT);
        assertEquals(0, basket(house, 0));
        String hint = ((String[]) get(game.type("unnamed.DoudizhuTexts"), "cardCollectionHints"))[1];
        assertEquals("the shop's rule shows", hint, get(get(game.canvas, "messageLabel"), "plainText"));
        set(canvasType, "totalScore", Integer.valueOf(coins - price));
        game.key(SOFT_RIGHT);
        game.waitForScene(7, 30);
        sleep(300);
        assertEquals("the map opens at the house", 14, waypoint(get(game.canvas, "mapScene")));
    }

    @Test
    public void e_pricesFollowThePurchasesAndTheBasketHasLimits() {
        Object house = enterHouse();
        // the next visit: the item just bought costs 2 more, an item not bought 6 less, down to
        // its minimum
        int[][] table = (int[][]) get(house, "priceTable");
        byte[] prices = (byte[]) get(house, "adjustedItemPrices");
        int[] trends = (int[]) get(house, "priceTrends");
        assertEquals(table[0][0] + 2, prices[0]);
        assertEquals(2, trends[0]);
        for (int item = 1; item < 15; item++) {
            assertEquals("item " + item, Math.max(table[0][item] - 6, table[1][item]), prices[item]);
        }
        toShop(house);
        set(canvasType, "totalScore", Integer.valueOf(999));
        byte[] stock = (byte[]) get(game.canvas, "recordData");
        // nine of a kind at most: 7 owned, so two more
        stock[0] = 7;
        game.keys(RIGHT, 3);
        assertEquals(2, basket(house, 0));
        game.keys(LEFT, 3);
        assertEquals("the basket never goes below 0", 0, basket(house, 0));
        // five kinds at most: with items 0 to 4 owned, item 5 cannot be added, item 4 can
        for (int item = 0; item < 5; item++) {
            stock[item] = 1;
        }
        game.keys(DOWN, 5);
        assertEquals(5, intOf(house, "itemIndex"));
        game.key(RIGHT);
        assertEquals(0, basket(house, 5));
        game.key(UP);
        game.key(RIGHT);
        assertEquals(1, basket(house, 4));
        game.key(LEFT);
        game.key(SOFT_RIGHT);
        game.waitForScene(7, 30);
    }
}

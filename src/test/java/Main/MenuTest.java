/*
 * Runs the menu, settings, help, about, exit, rotation and touch tests on one shared game, in
 * method-name order, so each test starts where the previous one stopped. The helpers open a main
 * menu row by pressing DOWN and FIRE and expect scene 20 plus the row, leave a screen with the
 * right soft key, and read record 1 of the "Mcdull" store. The tests whose names begin with "rule"
 * skip the keys and call the canvas's reset, save, load and pointer methods directly, then check
 * the fields and the stored bytes.
 */
package Main;

import static Main.MidletHarness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J12 to J17 (their "no" answers), J20 and J21 on one MIDlet that each test leaves on the main
 * menu with its cursor on the top row; then the save, reset and touch rules they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * Created once for the class and kept between tests, so any state a test leaves behind carries
     * into the tests after it.
     */
    private static MidletHarness game;

    @BeforeClass
    public static void start() {
        game = new MidletHarness();
        game.toMainMenu();
    }

    /** Opens a main menu row, counted from the top. */
    private static void open(int row) {
        // The top row of the menu list reports text position 20, so this guard fails at once if an
        // earlier test left the cursor elsewhere; opening row 3, for example, then waits for scene
        // 23.
        assertEquals(20, ((Integer) call(get(game.canvas, "menuList"), "getTextPosition")).intValue());
        game.keys(DOWN, row);
        game.key(FIRE);
        game.waitForScene(20 + row, 5);
    }

    /**
     * Callers pass the scene that the back key should lead to, such as 2 for the main menu or 23
     * for the settings list.
     */
    private static void back(int scene) {
        game.key(SOFT_RIGHT);
        game.waitForScene(scene, 5);
    }

    /**
     * Tests compare labels by the pixel width of their text, so only a change or difference in
     * width is asserted, never the text itself.
     */
    private static int width(Object label) {
        return ((Integer) call(label, "getTextWidth")).intValue();
    }

    /**
     * Reading the value through Number lets byte and int fields alike be compared as ints.
     */
    private static int number(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }

    /**
     * Opens the existing store without creating it, and returns record 1, the save data the tests
     * check byte by byte.
     */
    private static byte[] savedRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Mcdull", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    @Test
    public void j12RankingShowsTheRecordSlotsAndLeftRightSwitchPointsAndMultipliers() {
        // a record as loadGame leaves it in the slot arrays: character 1, card 2, 345 points, x6
        ((byte[]) get(game.canvas, "slotItemIds"))[0] = 1;
        ((byte[]) get(game.canvas, "slotCardIds"))[0] = 2;
        ((int[]) get(game.canvas, "slotPoints"))[0] = 345;
        ((byte[]) get(game.canvas, "slotMultipliers"))[0] = 6;
        open(2);
        Object[] names = (Object[]) get(game.canvas, "nameLabels");
        Object[] counts = (Object[]) get(game.canvas, "countLabels");
        assertTrue("slot 1 shows its character, slot 2 is empty", width(names[0]) != width(names[1]));
        int points = width(counts[0]);
        game.key(RIGHT);
        // The multiplier 6 prints with fewer digits than 345 points, so a narrower label shows
        // that the view has switched.
        assertTrue("the multiplier view", width(counts[0]) < points);
        game.key(LEFT);
        assertEquals("the points view again", points, width(counts[0]));
        back(2);
    }

    @Test
    public void j13MusicSettingsApplyToTheSoundManagerAndAreSaved() throws Exception {
        open(3);
        game.key(FIRE);
        game.waitForScene(300, 5);
        Object sound = call(game.type("unnamed.SoundManager"), "getInstance");
        assertEquals(Boolean.FALSE, get(sound, "bgmEnabled"));
        game.key(FIRE);
        assertEquals("music on", Boolean.TRUE, get(sound, "bgmEnabled"));
        game.key(DOWN);
        game.key(FIRE);
        assertEquals("effects on", Boolean.TRUE, get(sound, "seEnabled"));
        game.key(DOWN);
        game.key(FIRE);
        assertEquals("volume level 1 -> 2", 99, number(game.type("unnamed.SoundManager"), "volume"));
        // Leaving the music page returns to settings scene 23; the saved record then starts with
        // 1, 1, 2, matching music on, effects on and volume level 2.
        back(23);
        byte[] record = savedRecord();
        assertArrayEquals(new byte[] {1, 1, 2}, new byte[] {record[0], record[1], record[2]});
        back(2);
    }

    @Test
    public void j13ResetAsksAndYesWipesEverythingAndSaves() throws Exception {
        Class canvasType = game.type("Main.MainCanvas");
        set(canvasType, "totalScore", Integer.valueOf(500));
        ((byte[]) get(game.canvas, "achievementData"))[3] = 1;
        ((byte[]) get(game.canvas, "slotItemIds"))[0] = 4;
        open(3);
        game.key(DOWN);
        game.key(FIRE);
        game.waitForScene(301, 5);
        game.key(FIRE); // the cursor starts on "no"
        game.waitForScene(23, 5);
        assertEquals(500, number(canvasType, "totalScore"));
        game.key(FIRE); // back on the reset row
        game.waitForScene(301, 5);
        // LEFT moves the cursor from no to yes before the answer is confirmed.
        game.key(LEFT);
        game.key(FIRE);
        game.waitForScene(23, 5);
        assertEquals(0, number(canvasType, "totalScore"));
        assertEquals(0, ((byte[]) get(game.canvas, "achievementData"))[3]);
        // The value 99 marks an empty ranking slot, and the reset writes it into slotItemIds.
        assertEquals(99, ((byte[]) get(game.canvas, "slotItemIds"))[0]);
        byte[] record = savedRecord();
        // Bytes 3 to 6 hold the total score, after three settings bytes; OR-ing them gives zero
        // only when all four bytes are zero.
        assertEquals("saved score", 0, record[3] | record[4] | record[5] | record[6]);
        // slotItemIds follow 7 bytes of settings and score and 65 bytes of tables
        assertEquals("saved empty slot", 99, record[72]);
        back(2);
    }

    @Test
    public void j14HelpPagesShowAndScrollTheirTextsAndBackReturnsToTheirRow() {
        open(4);
        // The five help pages are scenes 400 to 404; each pass opens one page, returns to the help
        // list and steps down to the next row.
        for (int page = 0; page < 5; page++) {
            game.key(FIRE);
            game.waitForScene(400 + page, 5);
            Object text = get(game.canvas, "dialogBox");
            int lines = number(text, "itemCount");
            assertTrue("page " + page + " has text", lines > 0);
            game.key(DOWN);
            // One DOWN scrolls by one row only when the page has more lines than the box shows;
            // otherwise the offset stays 0.
            assertEquals("page " + page + " scrolls when longer than the box", lines > number(text, "visibleRows") ? 1 : 0,
                    number(text, "scrollOffset"));
            back(24);
            // The help list's text position equals the page's scene number, so this checks that
            // the cursor stayed on the row that was opened.
            assertEquals("back on the page's row", 400 + page, ((Integer) call(get(game.canvas, "menuList"), "getTextPosition")).intValue());
            game.key(DOWN);
        }
        back(2);
    }

    @Test
    public void j15AboutShowsItsTextAndScrolls() {
        open(5);
        Object text = get(game.canvas, "dialogBox");
        assertTrue(number(text, "itemCount") > number(text, "visibleRows"));
        // Each DOWN moves the text by one row.
        game.key(DOWN);
        game.key(DOWN);
        assertEquals(2, number(text, "scrollOffset"));
        back(2);
    }

    @Test
    public void j16j17MoreAndExitAskAndNoReturnsToTheMenu() {
        // Row 1 and row 6 both ask a question whose cursor starts on no, so FIRE goes straight
        // back to main menu scene 2.
        open(1);
        game.key(FIRE); // the cursor starts on "no"
        game.waitForScene(2, 5);
        open(6);
        game.key(FIRE);
        game.waitForScene(2, 5);
        // Answering no must leave the exit flag unset and the game thread running.
        assertEquals(Boolean.FALSE, get(game.canvas, "exitRequested"));
        assertTrue(((Thread) get(game.canvas, "gameThread")).isAlive());
    }

    @Test
    public void j20LandscapeShowsOnlyTheRotateHintUntilPortraitAndConfirm() {
        Object menu = get(game.canvas, "menuList");
        // A size wider than it is tall switches the canvas to landscape, and the paint call that
        // follows draws the rotate hint in place of the menu.
        call(game.canvas, "sizeChanged", Integer.valueOf(320), Integer.valueOf(240));
        Image frame = Image.createImage(320, 240);
        call(game.canvas, "paint", frame.getGraphics());
        int[] corner = new int[1];
        // Only the pixel at 200,200 is sampled, and its alpha byte is masked off before it is
        // compared with white.
        frame.getRGB(corner, 0, 1, 200, 200, 1, 1);
        assertEquals("white rotate hint instead of the menu", 0xFFFFFF, corner[0] & 0xFFFFFF);
        game.key(DOWN);
        assertEquals("keys wait", 20, ((Integer) call(menu, "getTextPosition")).intValue());
        // After the return to portrait, keys stay ignored until FIRE confirms; that clears the
        // static suspended flag and leaves the game on scene 2.
        call(game.canvas, "sizeChanged", Integer.valueOf(240), Integer.valueOf(320));
        game.key(DOWN);
        assertEquals("suspended until confirm", 20, ((Integer) call(menu, "getTextPosition")).intValue());
        game.key(FIRE);
        assertEquals(Boolean.FALSE, get(game.type("Main.MainCanvas"), "suspended"));
        assertEquals(2, game.scene());
        game.key(DOWN);
        assertEquals(21, ((Integer) call(menu, "getTextPosition")).intValue());
        // UP puts the cursor back on the top row, as the next test expects.
        game.key(UP);
    }

    @Test
    public void j21TapsOnTheSoftKeyBandsConfirmAndGoBack() {
        // Taps at y 300 fall in the bottom band: the left side acts as FIRE and opens row 0, scene
        // 20, and the right side goes back to scene 2.
        game.tap(30, 300);
        game.waitForScene(20, 5);
        game.tap(210, 300);
        game.waitForScene(2, 5);
    }

    @Test
    public void ruleResetKeepsAchievementsAndRecordsOnlyWhenNotFull() {
        byte[] achievements = (byte[]) get(game.canvas, "achievementData");
        byte[] slots = (byte[]) get(game.canvas, "slotItemIds");
        byte[] progress = (byte[]) get(game.canvas, "progressData");
        achievements[0] = 1;
        slots[0] = 5;
        progress[0] = 3;
        progress[1] = 1;
        // With false, the achievements and slots survive and only the progress returns to 1, 0;
        // with true they are wiped as well, and the slot goes back to 99.
        call(game.canvas, "resetGame", Boolean.FALSE);
        assertArrayEquals(new int[] {1, 5, 1, 0}, new int[] {achievements[0], slots[0], progress[0], progress[1]});
        call(game.canvas, "resetGame", Boolean.TRUE);
        assertArrayEquals(new int[] {0, 99, 1, 0}, new int[] {achievements[0], slots[0], progress[0], progress[1]});
    }

    @Test
    public void ruleSaveRecordIs114BytesAndLoadsBackAsWritten() throws Exception {
        Class canvasType = game.type("Main.MainCanvas");
        String[] tables = {"recordData", "rankingData", "historyData", "progressData", "achievementData", "slotItemIds",
                "slotCardIds", "slotMultipliers"};
        for (int t = 0; t < tables.length; t++) {
            byte[] table = (byte[]) get(game.canvas, tables[t]);
            for (int i = 0; i < table.length; i++) {
                // Table t gets 10t + i + 1 at index i, so its last byte is 10t plus its length;
                // slotMultipliers, table 7 with five entries, ends in 75.
                table[i] = (byte) (10 * t + i + 1);
            }
        }
        int[] points = (int[]) get(game.canvas, "slotPoints");
        for (int i = 0; i < 5; i++) {
            // Point values above 65535 need more than two bytes each to come back intact, for
            // example 500004 in slot 4.
            points[i] = 100000 * (i + 1) + i;
        }
        set(canvasType, "volumeLevel", Integer.valueOf(0));
        set(canvasType, "totalScore", Integer.valueOf(123456));
        set(canvasType, "tipsOn", Boolean.FALSE);
        set(canvasType, "miniGamePlayed", Boolean.TRUE);
        set(game.canvas, "currentChoice", Byte.valueOf((byte) 9));
        set(game.canvas, "farmerWins", Byte.valueOf((byte) 7));
        set(game.canvas, "bonusFlag", Boolean.TRUE);
        call(game.canvas, "saveGame");
        byte[] record = savedRecord();
        // The first recordData byte lands at index 7, after the settings and score, and the last
        // multiplier lands at index 106.
        assertEquals(114, record.length);
        assertEquals("recordData starts after the settings and score", 1, record[7]);
        assertEquals("the last multiplier", 75, record[106]);

        // Every value is changed before loading, so each assertion that follows can pass only if
        // loadGame restored it from the record.
        for (int t = 0; t < tables.length; t++) {
            java.util.Arrays.fill((byte[]) get(game.canvas, tables[t]), (byte) 0);
        }
        java.util.Arrays.fill(points, 0);
        set(canvasType, "volumeLevel", Integer.valueOf(1));
        set(canvasType, "totalScore", Integer.valueOf(0));
        set(canvasType, "tipsOn", Boolean.TRUE);
        set(canvasType, "miniGamePlayed", Boolean.FALSE);
        set(game.canvas, "currentChoice", Byte.valueOf((byte) 0));
        set(game.canvas, "farmerWins", Byte.valueOf((byte) 0));
        set(game.canvas, "bonusFlag", Boolean.FALSE);
        call(game.canvas, "loadGame");
        for (int t = 0; t < tables.length; t++) {
            byte[] table = (byte[]) get(game.canvas, tables[t]);
            // Only each table's last byte is compared, which checks both where the table sits in
            // the record and how long it is.
            assertEquals(tables[t], 10 * t + table.length, table[table.length - 1]);
        }
        assertEquals(500004, points[4]);
        assertEquals(0, number(canvasType, "volumeLevel"));
        assertEquals(123456, number(canvasType, "totalScore"));
        assertEquals(Boolean.FALSE, get(canvasType, "tipsOn"));
        assertEquals(Boolean.TRUE, get(canvasType, "miniGamePlayed"));
        assertEquals(9, number(game.canvas, "currentChoice"));
        assertEquals(7, number(game.canvas, "farmerWins"));
        assertEquals(Boolean.TRUE, get(game.canvas, "bonusFlag"));
    }

    @Test
    public void ruleAnEmptyStoreStartsFromTheDefaults() throws Exception {
        // Deleting the store and creating it again leaves it with no records.
        RecordStore.deleteRecordStore("Mcdull");
        RecordStore.openRecordStore("Mcdull", true).closeRecordStore();
        ((byte[]) get(game.canvas, "slotItemIds"))[2] = 3;
        call(game.canvas, "loadGame");
        // Loading from the empty store falls back to the defaults, an empty slot 99 and progress
        // 1, and writes them out.
        assertEquals(99, ((byte[]) get(game.canvas, "slotItemIds"))[2]);
        assertEquals(1, ((byte[]) get(game.canvas, "progressData"))[0]);
        RecordStore store = RecordStore.openRecordStore("Mcdull", false);
        // After the load the store holds two records, and record 1 is the full 114-byte save
        // carrying the defaults.
        assertEquals(2, store.getNumRecords());
        assertEquals(114, store.getRecord(1).length);
        assertEquals("the defaults are saved", 99, store.getRecord(1)[72]);
        store.closeRecordStore();
    }

    @Test
    public void ruleTouchBandsIncludeTheirEdges() {
        // While landscape is set the frame loop leaves the collected key bits alone.
        set(game.canvas, "landscape", Boolean.TRUE);
        // Waits so that frames run with landscape set before frameKeys is checked.
        sleep(200);
        // Only these five key bits are compared, so any other bits a tap sets are masked off.
        int keys = 0x4000 | 0x8000 | 0x2000 | 0x100 | 0x100000;
        // Each row gives x, y and the bits the tap must set; the pairs sit on both sides of a band
        // edge, such as x 59 and 60, 180 and 181, or y 279 and 280.
        int[][] taps = {
            {0, 320, 0x4000}, {59, 300, 0x4000}, {60, 300, 0x4000 | 0x2000}, {180, 300, 0x2000 | 0x8000},
            {181, 300, 0x8000}, {240, 320, 0x8000}, {0, 279, 0x100}, {0, 280, 0x100 | 0x4000},
            {119, 0, 0x100}, {120, 100, 0x100 | 0x100000}, {240, 279, 0x100000}};
        // The finally block clears the key state and landscape even when an assertion fails, so
        // the shared game keeps taking keys afterwards.
        try {
            for (int[] tap : taps) {
                set(game.canvas, "frameKeys", Integer.valueOf(0));
                call(game.canvas, "pointerPressed", Integer.valueOf(tap[0]), Integer.valueOf(tap[1]));
                assertEquals("tap " + tap[0] + "," + tap[1], tap[2], number(game.canvas, "frameKeys") & keys);
            }
        } finally {
            set(game.canvas, "frameKeys", Integer.valueOf(0));
            set(game.canvas, "keyDown", Boolean.FALSE);
            set(game.canvas, "landscape", Boolean.FALSE);
        }
    }
}

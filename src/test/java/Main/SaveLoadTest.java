package Main;

import static Main.MidletHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The MIDlet's life across a quit: the first start on a missing store, J17 (exit, yes), J19 (start
 * again from the launcher) and J16 (more, yes) on the second start. The tests run in name order,
 * each going on from where the one before left the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {

    private static MidletHarness game;
    /** platformRequest and notifyDestroyed calls that reached the host. */
    private static final List<String> hostCalls = new Vector<String>();

    @BeforeClass
    public static void start() {
        game = new MidletHarness();
        game.toMainMenu();
        spyOnTheHost();
    }

    /** Records the calls until the next notifyDestroyed, after which the host takes them again. */
    private static void spyOnTheHost() {
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        hostCalls.add("platformRequest " + args[0]);
                    } else if (method.getName().equals("notifyDestroyed")) {
                        hostCalls.add("notifyDestroyed");
                        MIDletBridge.setMicroEmulator(host);
                    }
                    return method.invoke(host, args);
                }));
    }

    private static void open(int row) {
        game.keys(DOWN, row);
        game.key(FIRE);
        game.waitForScene(20 + row, 5);
    }

    private static void waitForTheEnd() {
        Thread thread = (Thread) get(game.canvas, "gameThread");
        long end = System.currentTimeMillis() + 5000;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            sleep(50);
        }
        assertFalse("the game thread has ended", thread.isAlive());
        assertEquals("notifyDestroyed", hostCalls.get(hostCalls.size() - 1));
    }

    @Test
    public void a_aMissingStoreStartsFromTheDefaults() throws Exception {
        assertEquals(0, ((Number) get(game.type("Main.MainCanvas"), "totalScore")).intValue());
        assertArrayEquals(new byte[] {99, 99, 99, 99, 99}, (byte[]) get(game.canvas, "slotItemIds"));
        assertEquals(1, ((byte[]) get(game.canvas, "progressData"))[0]);
        RecordStore store = RecordStore.openRecordStore("Mcdull", false);
        assertEquals(114, store.getRecord(1).length);
        store.closeRecordStore();
    }

    @Test
    public void b_j17ExitAsksAndYesEndsTheMidlet() {
        // what a story, the mini game, the shop and a challenge leave, then a settings change saves it
        ((byte[]) get(game.canvas, "progressData"))[1] = 1;
        ((byte[]) get(game.canvas, "progressData"))[4] = 3;
        set(game.type("Main.MainCanvas"), "totalScore", Integer.valueOf(777));
        ((byte[]) get(game.canvas, "recordData"))[2] = 5;
        ((byte[]) get(game.canvas, "achievementData"))[9] = 1;
        ((byte[]) get(game.canvas, "slotItemIds"))[0] = 7;
        ((int[]) get(game.canvas, "slotPoints"))[0] = 4321;
        open(3);
        game.key(FIRE);
        game.waitForScene(300, 5);
        game.keys(DOWN, 2);
        game.key(FIRE);
        game.key(SOFT_RIGHT);
        game.waitForScene(23, 5);
        game.key(SOFT_RIGHT);
        game.waitForScene(2, 5);

        open(6);
        game.key(FIRE); // "no"
        game.waitForScene(2, 5);
        open(6);
        game.key(LEFT);
        game.key(FIRE);
        game.waitForScene(27, 5);
        assertTrue(hostCalls.isEmpty());
        // the closing screen: the right soft key ends without the link
        game.key(SOFT_RIGHT);
        waitForTheEnd();
        assertEquals(1, hostCalls.size());
    }

    @Test
    public void c_j19StartingAgainBringsBackTheSavedGame() {
        game = MidletHarness.relaunch();
        game.toMainMenu();
        spyOnTheHost();
        Class canvasType = game.type("Main.MainCanvas");
        assertEquals("volume level", 2, ((Number) get(canvasType, "volumeLevel")).intValue());
        assertEquals("applied after the sound prompt", 99, ((Number) get(game.type("unnamed.SoundManager"), "volume")).intValue());
        assertEquals("coins", 777, ((Number) get(canvasType, "totalScore")).intValue());
        assertEquals(3, ((byte[]) get(game.canvas, "progressData"))[4]);
        assertEquals(5, ((byte[]) get(game.canvas, "recordData"))[2]);
        assertEquals(1, ((byte[]) get(game.canvas, "achievementData"))[9]);
        assertEquals(7, ((byte[]) get(game.canvas, "slotItemIds"))[0]);
        assertEquals(4321, ((int[]) get(game.canvas, "slotPoints"))[0]);
        // the saved story is offered: 开始游戏 -> 情景模式 lists 继续游戏 first
        open(0);
        game.key(FIRE);
        game.waitForScene(200, 5);
        assertEquals(2000, ((Integer) call(get(game.canvas, "menuList"), "getTextPosition")).intValue());
        game.key(SOFT_RIGHT);
        game.waitForScene(20, 5);
        game.key(SOFT_RIGHT);
        game.waitForScene(2, 5);
    }

    @Test
    public void d_j16MoreAsksAndYesOpensTheLinkThenEnds() {
        hostCalls.clear();
        open(1);
        game.key(UP);
        game.key(FIRE);
        waitForTheEnd();
        assertEquals("platformRequest http://portal.example/more", hostCalls.get(0));
    }
}

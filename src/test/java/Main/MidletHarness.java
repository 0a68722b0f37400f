package Main;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts Main.McdullMidlet in MicroEmulator's headless host, with an empty record store in memory,
 * and drives it with key events through the host's display, as a user's keys reach it. The host
 * loads the MIDlet's classes through its own class loader, so the game's objects and static
 * fields are read by name.
 */
final class MidletHarness {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int STAR = 42, POUND = 35;

    final Object canvas;
    private final DisplayAccess display;

    MidletHarness() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"Main.McdullMidlet"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        long end = System.currentTimeMillis() + 10000;
        while (display.getCurrent() == null && System.currentTimeMillis() < end) {
            sleep(50);
        }
        canvas = display.getCurrent();
    }

    private MidletHarness(Common host) {
        host.initMIDlet(true);
        long end = System.currentTimeMillis() + 10000;
        DisplayAccess shown = null;
        while ((shown == null || shown.getCurrent() == null || !shown.getCurrent().getClass().getName().equals("Main.MainCanvas"))
                && System.currentTimeMillis() < end) {
            sleep(50);
            shown = MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
        }
        display = shown;
        canvas = display.getCurrent();
    }

    /**
     * Starts the MIDlet again, in a fresh class loader, in the host that ran it before (after it
     * has ended), as a user starts it again from the launcher; the host's record store is kept.
     */
    static MidletHarness relaunch() {
        return new MidletHarness((Common) MIDletBridge.getMicroEmulator());
    }

    /** Touches the screen at (x, y) and lifts, each held for a few frames. */
    void tap(int x, int y) {
        display.pointerPressed(x, y);
        sleep(250);
        display.pointerReleased(x, y);
        sleep(250);
    }

    /** Presses and releases one key, each held for a few frames. */
    void key(int keyCode) {
        display.keyPressed(keyCode);
        sleep(250);
        display.keyReleased(keyCode);
        sleep(250);
    }

    /** From the start: sound off, the opening and title skipped, to the main menu (scene 2). */
    void toMainMenu() {
        Object intro = get(canvas, "introScreen");
        long end = System.currentTimeMillis() + 20000;
        while (((Integer) get(intro, "state")).intValue() != 2 && System.currentTimeMillis() < end) {
            sleep(50);
        }
        key(SOFT_RIGHT);
        waitForScene(12, 30);
        key(FIRE);
        waitForScene(13, 5);
        key(FIRE);
        waitForScene(2, 15);
    }

    /** From the main menu, 开始游戏 → 情景模式: the story menu (scene 200). */
    void toStoryMenu() {
        key(FIRE);
        waitForScene(20, 5);
        key(FIRE);
        waitForScene(200, 5);
    }

    /**
     * From the main menu, 开始游戏 → challenge (row 1, then 人物选择) or bomb mode (row 2), the first
     * character's battle, waiting until it accepts the pause key at the deal prompt.
     */
    Object toModeBattle(int row) {
        key(FIRE);
        waitForScene(20, 5);
        keys(DOWN, row);
        key(FIRE);
        if (row == 1) {
            waitForScene(201, 5);
            key(FIRE);
        }
        waitForScene(10, 10);
        key(FIRE);
        waitForScene(3 + row, 30);
        Object battle = get(canvas, "battleScene");
        long end = System.currentTimeMillis() + 10000;
        while (((Integer) call(battle, "getProgress")).intValue() != 20) {
            assertTrue("the battle waits for the deal", System.currentTimeMillis() < end);
            sleep(50);
        }
        return battle;
    }

    /** Presses a key and leaves it down. */
    void press(int keyCode) {
        display.keyPressed(keyCode);
    }

    void release(int keyCode) {
        display.keyReleased(keyCode);
    }

    void keys(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            key(keyCode);
        }
    }

    /** A class of the game, as the host loaded it. */
    Class type(String name) {
        try {
            return canvas.getClass().getClassLoader().loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of owner (an object, or a Class for a static field), however it is declared. */
    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        for (Class type = owner instanceof Class ? (Class) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Calls a method of owner by name and argument count. */
    static Object call(Object owner, String name, Object... args) {
        for (Class type = owner instanceof Class ? (Class) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(owner instanceof Class ? null : owner, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    int scene() {
        return ((Integer) get(type("Main.MainCanvas"), "scene")).intValue();
    }

    /** Waits until the game shows the scene, failing after the given seconds. */
    void waitForScene(int scene, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (scene() != scene) {
            if (System.currentTimeMillis() > end) {
                fail("scene " + scene() + " instead of " + scene);
            }
            sleep(50);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static int num(Object owner, String name) {
        return ((Integer) get(owner, name)).intValue();
    }

    /**
     * The map's location under the player. Each frame sets it to -1 before it tests the locations
     * again, so a single read can fall in between: up to three reads a frame apart are made, and
     * the first that finds a location is returned.
     */
    static int waypoint(Object map) {
        int location = num(map, "waypoint");
        for (int read = 1; read < 3 && location == -1; read++) {
            sleep(100);
            location = num(map, "waypoint");
        }
        return location;
    }

    /**
     * Bids with the fire key, then ends the round as the battle ends one: the landlord and the
     * seat that went out first are given, and every opponent of the player is left with the given
     * points, so the seats that lose reach 0.
     */
    void endRound(Object battle, int landlord, int first, int opponentPoints) {
        long end = System.currentTimeMillis() + 60000;
        while (num(battle, "landlordSeat") == -1) {
            assertTrue("the bidding ends", System.currentTimeMillis() < end);
            key(FIRE);
        }
        Object[] seats = (Object[]) get(battle, "items");
        set(battle, "landlordSeat", Integer.valueOf(landlord));
        set(battle, "winnerSeat", Integer.valueOf(first));
        for (int seat = 0; seat < seats.length - 1; seat++) {
            set(seats[seat], "health", Integer.valueOf(opponentPoints));
        }
        // the stake, as each play sets it
        set(battle, "pointDelta", Integer.valueOf(num(battle, "bidValue") * num(battle, "multiplier")));
        call(battle, "endRound");
    }

    /** Ends the round as endRound does, then takes the result screen's left soft key. */
    void endBattle(Object battle, int landlord, int first, int opponentPoints) {
        endRound(battle, landlord, first, opponentPoints);
        long end = System.currentTimeMillis() + 60000;
        while (num(battle, "exitState") != 33 || !((Boolean) get(battle, "resultReady")).booleanValue()) {
            assertTrue("the result screen waits for a key", System.currentTimeMillis() < end);
            sleep(100);
        }
        key(SOFT_LEFT);
    }
}

package Main;

import static Main.MidletHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J4 and J5: battles started as the map starts them (MainCanvas.startLoading(3) with the level in
 * currentChoice), then driven with keys. The level-0 tutorial is skipped by giving level 0 a
 * rating first, as a player who has passed it has.
 */
public class BattleTest {

    private static MidletHarness game;

    @BeforeClass
    public static void start() {
        game = new MidletHarness();
        game.toMainMenu();
    }

    /** Starts the battle of a level with the given items owned (one of each) and waits for the deal prompt. */
    private static Object battle(int level, int... items) {
        ((byte[]) get(game.canvas, "historyData"))[0] = 1;
        byte[] owned = (byte[]) get(game.canvas, "recordData");
        for (int i = 0; i < owned.length; i++) {
            owned[i] = 0;
        }
        for (int item : items) {
            owned[item] = 1;
        }
        set(game.canvas, "currentChoice", Byte.valueOf((byte) level));
        call(game.canvas, "startLoading", Integer.valueOf(3));
        game.waitForScene(3, 20);
        Object battle = get(game.canvas, "battleScene");
        waitFor(battle, "exitState", 20, 10);
        return battle;
    }

    private static int num(Object owner, String field) {
        return ((Number) get(owner, field)).intValue();
    }

    private static void waitFor(Object owner, String field, int value, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (num(owner, field) != value) {
            assertTrue(field + " " + num(owner, field) + " instead of " + value, System.currentTimeMillis() < end);
            sleep(40);
        }
    }

    private static int player() {
        return ((Number) get(game.type("unnamed.ArrayUtil"), "seatCount")).intValue() - 1;
    }

    private static Object hand(Object battle, int seat) {
        return ((Object[]) get(battle, "hands"))[seat];
    }

    private static Object[] cards(Object hand) {
        return (Object[]) get(hand, "items");
    }

    private static int rank(Object card) {
        return num(card, "rank");
    }

    private static boolean playerToPlay(Object battle) {
        return num(battle, "exitState") == 7 && num(battle, "counter") == 2 && num(battle, "activeSeat") == player();
    }

    /** Deals, bids and reveals with the fire key until the player is to play. */
    private static void untilPlayerPlays(Object battle) {
        long end = System.currentTimeMillis() + 90000;
        while (!playerToPlay(battle)) {
            assertTrue("the player's turn comes", System.currentTimeMillis() < end);
            int state = num(battle, "exitState");
            if (state == 20 || state == 4 || state == 5) {
                game.key(FIRE);
            } else {
                sleep(40);
            }
        }
    }

    /** Gives a seat these cards. */
    private static Object give(Object battle, int seat, int[] handCodes) {
        Class card = game.type("unnamed.Card");
        Object items = Array.newInstance(card, handCodes.length);
        try {
            for (int i = 0; i < handCodes.length; i++) {
                Array.set(items, i, card.getConstructor(int.class).newInstance(Integer.valueOf(handCodes[i])));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Object hand = hand(battle, seat);
        set(hand, "items", Array.newInstance(card, 0));
        call(hand, "addRange", items, Integer.valueOf(0), Integer.valueOf(handCodes.length));
        return hand;
    }

    /** Gives the player these cards, puts a play of seat 0 on the table and selects cards of the given ranks. */
    private static void table(Object battle, int[] handCodes, byte[] onTable, int... selectRanks) {
        Object hand = give(battle, player(), handCodes);
        set(battle, "lastPlayCodes", onTable);
        set(battle, "lastPlaySeat", Integer.valueOf(0));
        for (Object c : cards(hand)) {
            for (int r : selectRanks) {
                if (rank(c) == r) {
                    call(c, "flip");
                    break;
                }
            }
        }
    }

    @Test
    public void aRoundPlaysToTheResultAndReturnsToTheMap() {
        Object battle = battle(1);
        Object[] seats = (Object[]) get(battle, "items");
        for (Object seat : seats) {
            set(seat, "health", Integer.valueOf(1));
        }
        // Fire deals, bids and reveals; on the player's turns * picks a hint and fire plays it
        // (or passes when there is none), until the round is scored and the battle is over.
        long end = System.currentTimeMillis() + 180000;
        while (num(battle, "exitState") != 33) {
            assertTrue("the battle ends, state " + num(battle, "exitState"), System.currentTimeMillis() < end);
            if (playerToPlay(battle)) {
                game.key(STAR);
            }
            game.key(FIRE);
        }
        assertEquals(1, num(battle, "roundsPlayed"));
        int lost = 0;
        for (Object seat : seats) {
            if (num(seat, "health") <= 0) {
                lost++;
            }
        }
        assertTrue("a seat has no points left", lost > 0);
        int rating = ((byte[]) get(game.canvas, "historyData"))[1];
        assertTrue("the level's rating is recorded", rating >= 1 && rating <= 10);
        assertEquals(rating, num(battle, "rating"));

        // The left soft key leaves the result screen for the ratings page; fire goes back to the map.
        long until = System.currentTimeMillis() + 10000;
        while (num(battle, "exitState") != 34) {
            assertTrue("the ratings page opens", System.currentTimeMillis() < until);
            game.key(SOFT_LEFT);
        }
        until = System.currentTimeMillis() + 15000;
        while (game.scene() == 3) {
            assertTrue("the map loads", System.currentTimeMillis() < until);
            game.key(FIRE);
        }
        game.waitForScene(7, 20);
    }

    /** The right soft key opens the items, fire picks the first, right and fire confirm it. */
    private static void pickFirstItem(Object battle) {
        game.key(SOFT_RIGHT);
        waitFor(battle, "exitState", 8, 5);
        sleep(800);
        game.key(FIRE);
        waitFor(battle, "menuType", 3, 5);
        game.key(RIGHT);
        game.key(FIRE);
    }

    @Test
    public void anItemIsUsedOnceARound() {
        Object battle = battle(1, 0, 4);
        String[] notes = (String[]) get(game.type("unnamed.DoudizhuTexts"), "skillEffectNotes");
        String[] errors = (String[]) get(game.type("unnamed.DoudizhuTexts"), "itemUseErrors");
        byte[] owned = (byte[]) get(game.canvas, "recordData");

        // Before the deal: the right soft key opens the items, fire picks "three 2s", right and
        // fire confirm it.
        pickFirstItem(battle);
        waitFor(battle, "menuType", 0, 5);
        sleep(1500);
        assertTrue(String.valueOf(get(battle, "messageText")).endsWith(notes[0].substring(1)));
        waitFor(battle, "exitState", 20, 10);
        assertEquals(0, owned[0]);
        assertEquals(0, ((int[]) get(battle, "itemCounts"))[0]);

        game.key(FIRE);
        long end = System.currentTimeMillis() + 20000;
        while (!(num(battle, "exitState") == 4 && num(battle, "activeSeat") == player()) && num(battle, "exitState") != 5) {
            assertTrue("bidding reaches the player", System.currentTimeMillis() < end);
            sleep(40);
        }
        int twos = 0;
        for (Object c : cards(hand(battle, player()))) {
            if (rank(c) == 13) {
                twos++;
            }
        }
        assertTrue("the player was dealt three 2s", twos >= 3);

        // A second item in the same round is refused.
        pickFirstItem(battle);
        waitFor(battle, "menuType", 4, 5);
        assertEquals(errors[1], get(battle, "messageText"));
        assertEquals(1, owned[4]);
    }

    @Test
    public void playsAreJudgedAgainstTheTable() {
        Object battle = battle(1);
        untilPlayerPlays(battle);
        Object hand = hand(battle, player());
        // jokers, K, four 6s, a pair of 4s, a 3; seat 0 has played a pair of 8s
        int[] codes = {53, 52, 40, 12, 13, 14, 15, 4, 5, 0};
        byte[] pairOf8s = {1, 5, 2};

        table(battle, codes, pairOf8s, 1);
        game.key(FIRE);
        sleep(300);
        assertEquals("a lower pair is refused", 10, cards(hand).length);
        assertTrue(playerToPlay(battle));

        table(battle, codes, pairOf8s, 10);
        game.key(FIRE);
        sleep(300);
        assertEquals("a single does not answer a pair", 10, cards(hand).length);
        assertTrue(playerToPlay(battle));
        for (Object c : cards(hand)) {
            assertFalse("a refused play is taken back", ((Boolean) get(c, "selected")).booleanValue());
        }

        int multiplier = num(battle, "multiplier");
        table(battle, codes, pairOf8s, 3);
        game.key(FIRE);
        assertEquals(7, ((byte[]) get(battle, "playCodes"))[0]);
        waitFor(battle, "exitState", 7, 5);
        assertEquals("the bomb beats the pair", 6, cards(hand).length);
        assertEquals(7, ((byte[]) get(battle, "lastPlayCodes"))[0]);
        assertEquals(multiplier * 2, num(battle, "multiplier"));

        untilPlayerPlays(battle);
        table(battle, codes, new byte[] {7, 10, 4}, 15, 16);
        game.key(FIRE);
        assertEquals(8, ((byte[]) get(battle, "playCodes"))[0]);
        waitFor(battle, "exitState", 7, 5);
        assertEquals("the rocket beats a bomb", 8, cards(hand).length);
        assertEquals(8, ((byte[]) get(battle, "lastPlayCodes"))[0]);
    }

    @Test
    public void aComputerSeatsBombEndsItsTurnAndPlayGoesOn() {
        Object battle = battle(1);
        untilPlayerPlays(battle);
        set(battle, "landlordSeat", Integer.valueOf(player()));
        // Seat 0, next to play, holds only four 6s; the player answers its single 3 with a K.
        give(battle, 0, new int[] {12, 13, 14, 15});
        table(battle, new int[] {40, 0, 4}, new byte[] {0, 0, 1}, 10);
        game.key(FIRE);
        long end = System.currentTimeMillis() + 20000;
        while (((byte[]) get(battle, "playCodes"))[0] != 7) {
            assertTrue("seat 0 bombs", System.currentTimeMillis() < end);
            sleep(40);
        }
        assertEquals(0, num(battle, "activeSeat"));
        // The bomb's animation ends the turn: its cards leave the hand and the round is over.
        end = System.currentTimeMillis() + 10000;
        while (num(battle, "exitState") == 25 || cards(hand(battle, 0)).length > 0) {
            assertTrue("the bomb's turn ends, state " + num(battle, "exitState"), System.currentTimeMillis() < end);
            sleep(40);
        }
        waitFor(battle, "exitState", 22, 20);
    }

    @Test
    public void whenEverySeatPassesTheBiddingGoesRoundAgainWithChatLines() {
        Object battle = battle(1);
        game.key(FIRE);
        waitFor(battle, "exitState", 4, 20);
        // The computer seats get hands of no strong shape and every roll is 6 of 100, so they pass.
        Class util = game.type("unnamed.ArrayUtil");
        Object dice = get(util, "rand");
        set(util, "rand", new Random() {
            public int nextInt() {
                return 5;
            }
        });
        Object[] hands = (Object[]) get(battle, "hands");
        for (int seat = 0; seat < player(); seat++) {
            for (String shape : new String[] {"hasTwoBombs", "hasThreeTriples", "hasTwoJokers"}) {
                set(hands[seat], shape, Boolean.FALSE);
            }
        }
        try {
            // Left moves the player's pointer to "no bid" and fire sends it. After two rounds of
            // passes nobody is landlord and the bid is asked for again.
            long end = System.currentTimeMillis() + 30000;
            // A passing computer seat takes the chat bubble (speakerIndex) from nobody (-1).
            boolean silent = false;
            boolean chat = false;
            while (num(battle, "dragState") < 6) {
                assertTrue("two rounds of bidding pass", System.currentTimeMillis() < end);
                int speaker = num(battle, "speakerIndex");
                silent |= speaker < 0;
                chat |= silent && speaker >= 0;
                assertEquals("nobody has bid, so the bidding goes on", 4, num(battle, "exitState"));
                if (num(battle, "activeSeat") == player()) {
                    game.key(LEFT);
                    game.key(FIRE);
                } else {
                    sleep(40);
                }
            }
            assertEquals(4, num(battle, "exitState"));
            assertEquals(0, num(battle, "bidValue"));
            assertEquals(-1, num(battle, "landlordSeat"));
            assertTrue("a passing seat says a chat line", chat);
        } finally {
            set(util, "rand", dice);
        }

        // A bid then ends the bidding with a landlord.
        long end = System.currentTimeMillis() + 30000;
        while (num(battle, "exitState") == 4) {
            assertTrue("the bidding ends", System.currentTimeMillis() < end);
            game.key(FIRE);
        }
        assertTrue(num(battle, "bidValue") > 0);
        assertTrue("a landlord is taken", num(battle, "landlordSeat") >= 0);
    }

    @Test
    public void fourSeatLevelsDealTwoDecks() {
        Object battle = battle(3);
        assertEquals(3, player());
        game.key(FIRE);
        long end = System.currentTimeMillis() + 20000;
        while (num(battle, "exitState") != 4) {
            assertTrue("the cards are dealt", System.currentTimeMillis() < end);
            sleep(40);
        }
        Object[] hands = (Object[]) get(battle, "hands");
        assertEquals(4, hands.length);
        int[] seen = new int[54];
        for (Object hand : hands) {
            assertEquals("unnamed.SequenceDecoder", hand.getClass().getName());
            assertEquals(25, cards(hand).length);
            for (Object c : cards(hand)) {
                seen[((Number) call(c, "toCode")).intValue()]++;
            }
        }
        Object[] deck = (Object[]) get(battle, "hints");
        for (int i = 100; i < 108; i++) {
            seen[((Number) call(deck[i], "toCode")).intValue()]++;
        }
        for (int code = 0; code < 54; code++) {
            assertEquals("two of card " + code, 2, seen[code]);
        }
    }
}

package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/**
 * The card rules and the computer seats, joined as the battle joins them: ArrayUtil sets up the
 * deal, each seat's hand is a PatternScanner (one deck, 3 seats) or SequenceDecoder (two decks,
 * 4 seats) over the seat's block of the deck, and the seat's encoder judges what is played.
 */
public class CardLogicTest {

    /** Builds the deck as the battle does and mixes it with a fixed seed, so runs repeat. */
    private static Card[] deal(int decks, long seed) {
        Card[] deck = new Card[54 * decks];
        for (int i = 0; i < deck.length; i++) {
            deck[i] = new Card(i);
        }
        Random random = new Random(seed);
        for (int i = 0; i < 2000; i++) {
            ArrayUtil.swap(deck, random.nextInt(deck.length), random.nextInt(deck.length));
        }
        return deck;
    }

    private static HandAnalyzer seat(Card[] deck, int seat, int mode, MeldEncoder encoder) {
        boolean player = seat == ArrayUtil.seatCount - 1;
        if (mode == 0) {
            return new PatternScanner(deck, seat * ArrayUtil.handSize, ArrayUtil.handSize, mode, encoder, new Creature(10), player);
        }
        return new SequenceDecoder(deck, seat * ArrayUtil.handSize, ArrayUtil.handSize, mode, encoder, new Creature(10), player);
    }

    private static Card[] cards(int[] codes) {
        Card[] out = new Card[codes.length];
        for (int i = 0; i < codes.length; i++) {
            out[i] = new Card(codes[i]);
        }
        return out;
    }

    private static int[] counts(HandAnalyzer[] hands) {
        int[] counts = new int[hands.length];
        for (int i = 0; i < hands.length; i++) {
            counts[i] = hands[i].size();
        }
        return counts;
    }

    @Test
    public void dealsThreeAndFourSeats() {
        new ArrayUtil(1, 3, 3);
        assertEquals(3, ArrayUtil.seatCount);
        assertEquals(17, ArrayUtil.handSize);
        assertEquals(3, ArrayUtil.bottomCount);
        new ArrayUtil(2, 4, 8);
        assertEquals(4, ArrayUtil.seatCount);
        assertEquals(25, ArrayUtil.handSize);
        assertEquals(8, ArrayUtil.bottomCount);
        assertEquals(108, ArrayUtil.handSize * ArrayUtil.seatCount + ArrayUtil.bottomCount);

        Card[] deck = new ArrayUtil(2, 4, 8).shuffle(deal(2, 1));
        int[] seen = new int[54];
        for (int i = 0; i < deck.length; i++) {
            seen[deck[i].toCode()]++;
        }
        for (int i = 0; i < seen.length; i++) {
            assertEquals(2, seen[i]);
        }
    }

    @Test
    public void judgeAcceptsPatternsAndRefusesTheRest() {
        MeldEncoder three = new PatternEncoder();
        // a pair of 8s (rank 5), a run 7..3, the rocket, four 9s
        assertArrayEquals(new byte[] {1, 5, 2}, three.encode(SortedItemList.codesOf(cards(new int[] {21, 20}))));
        assertEquals(9, three.encode(new int[] {4, 3, 2, 1, 0})[0]);
        assertEquals(8, three.encode(new int[] {16, 15})[0]);
        assertEquals(7, three.encode(new int[] {6, 6, 6, 6})[0]);
        assertEquals(3, three.encode(new int[] {9, 9, 9, 2, 2})[0]);
        // two unrelated cards, a run that passes the 2, a run of four
        assertEquals(120, three.encode(new int[] {5, 2})[0]);
        assertEquals(120, three.encode(new int[] {13, 11, 10, 9, 8})[0]);
        assertEquals(120, three.encode(new int[] {4, 3, 2, 1})[0]);

        MeldEncoder four = new PatternEncoder2();
        assertEquals(7, four.encode(new int[] {6, 6, 6, 6, 6})[0]);
        assertEquals(8, four.encode(new int[] {16, 16, 15, 15})[0]);
        assertEquals(120, four.encode(new int[] {16, 15})[0]);
    }

    @Test
    public void computerSeatBids() {
        new ArrayUtil(1, 3, 3);
        // two bombs, three triples and both jokers: the strongest bid, whatever the dice say
        Card[] deck = cards(new int[] {53, 52, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 16,
                17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37,
                38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 11, 15});
        HandAnalyzer strong = seat(deck, 0, 0, new PatternEncoder());
        for (int i = 0; i < 20; i++) {
            int bid = strong.chooseBid(0);
            assertTrue(bid == 3 || bid == 2);
        }
        HandAnalyzer other = seat(deck, 1, 0, new PatternEncoder());
        int bid = other.chooseBid(2);
        assertTrue(bid >= 0 && bid <= 3);
    }

    /**
     * Every computer seat leads a legal pattern on a free turn; the next seat answers with the
     * same kind at a higher rank, a bomb or the rocket, or passes.
     */
    private static void playRounds(int decks, int seats, int bottom, int mode, MeldEncoder encoder) {
        int answered = 0;
        for (long seed = 1; seed <= 12; seed++) {
            new ArrayUtil(decks, seats, bottom);
            Card[] deck = deal(decks, seed);
            HandAnalyzer[] hands = new HandAnalyzer[seats];
            for (int s = 0; s < seats; s++) {
                hands[s] = seat(deck, s, mode, encoder);
            }
            int landlord = 0;
            hands[landlord].addRange(deck, seats * ArrayUtil.handSize, bottom);
            for (int s = 0; s < seats - 1; s++) {
                assertTrue(hands[s].findPlay(new byte[] {120, 0, 0}, s, -1, landlord, hands[s + 1].size(), counts(hands)));
                byte[] lead = encoder.encode(SortedItemList.codesOf(hands[s].sorted));
                assertNotEquals("seed " + seed + " seat " + s, 120, lead[0]);

                int next = (s + 1) % seats;
                if (next == seats - 1) {
                    continue;
                }
                if (hands[next].findPlay(lead, next, s, landlord, hands[(next + 1) % seats].size(), counts(hands))) {
                    byte[] answer = encoder.encode(SortedItemList.codesOf(hands[next].sorted));
                    boolean stronger = answer[0] == 8
                            || answer[0] == lead[0] && answer[2] == lead[2] && answer[1] > lead[1]
                            || answer[0] == 7 && lead[0] != 7 && lead[0] != 8
                            || answer[0] == 7 && lead[0] == 7 && (answer[2] > lead[2] || answer[2] == lead[2] && answer[1] > lead[1]);
                    assertTrue("seed " + seed + ": " + answer[0] + "/" + answer[1] + " over " + lead[0] + "/" + lead[1], stronger);
                    answered++;
                }
            }
        }
        assertTrue(answered > 3);
    }

    @Test
    public void threeSeatsLeadAndAnswer() {
        playRounds(1, 3, 3, 0, new PatternEncoder());
    }

    @Test
    public void fourSeatsLeadAndAnswer() {
        playRounds(2, 4, 8, 1, new PatternEncoder2());
    }

    /** The hand of seat 0 alone: these cards, in the given order, as the seat's block of the deck. */
    private static HandAnalyzer hand(int mode, MeldEncoder encoder, int... codes) {
        return seat(cards(codes), 0, mode, encoder);
    }

    @Test
    public void aComputerSeatAnswersTripleAndPairOverALowerTriple() {
        new ArrayUtil(1, 3, 3);
        MeldEncoder encoder = new PatternEncoder();
        // K K K, 5 5 5, 3 3 and singles; seat 1 has played 7 7 7 + a pair
        HandAnalyzer seat = hand(0, encoder, 40, 41, 42, 8, 9, 10, 0, 1, 12, 20, 24, 28, 32, 36, 44, 48, 4);
        assertTrue(seat.findPlay(new byte[] {3, 4, 5}, 0, 1, 0, 17, new int[] {17, 17, 17}));
        assertArrayEquals(new byte[] {3, 10, 5}, encoder.encode(SortedItemList.codesOf(seat.sorted)));
    }

    @Test
    public void theLandlordKeepsItsBombOverALowBombOnlyWhileBothOpponentsHoldManyCards() {
        new ArrayUtil(1, 3, 3);
        MeldEncoder encoder = new PatternEncoder();
        // four 9s and singles; seat 1 has played four 6s
        HandAnalyzer landlord = hand(0, encoder, 24, 25, 26, 27, 0, 4, 8, 12, 16, 20, 28, 32, 36, 40, 44, 48, 1);
        byte[] fourSixes = {7, 3, 4};
        assertFalse(landlord.findPlay(fourSixes, 0, 1, 0, 16, new int[] {17, 16, 17}));
        assertTrue(landlord.findPlay(fourSixes, 0, 1, 0, 16, new int[] {17, 16, 5}));
    }

    @Test
    public void removingACardTheHandLacksKeepsEveryCard() {
        new ArrayUtil(1, 3, 3);
        HandAnalyzer seat = hand(0, new PatternEncoder(), 0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48, 1, 5, 9, 13);
        seat.removeItems(new Card[] {new Card(53)});
        assertEquals(17, seat.size());
    }

    @Test
    public void aComputerSeatGivesTheSameAnswerTwice() {
        new ArrayUtil(1, 3, 3);
        MeldEncoder encoder = new PatternEncoder();
        // four 4s, 5 5, 6 6 and singles; seat 1 has played a pair of 3s
        HandAnalyzer seat = hand(0, encoder, 4, 5, 6, 7, 8, 9, 12, 13, 20, 24, 28, 32, 36, 40, 44, 48, 16);
        byte[] pairOf3s = {1, 0, 2};
        assertTrue(seat.findPlay(pairOf3s, 0, 1, 0, 17, new int[] {17, 17, 17}));
        byte[] first = encoder.encode(SortedItemList.codesOf(seat.sorted));
        assertTrue(seat.findPlay(pairOf3s, 0, 1, 0, 17, new int[] {17, 17, 17}));
        assertArrayEquals(first, encoder.encode(SortedItemList.codesOf(seat.sorted)));
    }

    @Test
    public void aFourSeatHandAnswersABombAfterAnEarlierAnswer() {
        new ArrayUtil(2, 4, 8);
        MeldEncoder encoder = new PatternEncoder2();
        // five 9s (two decks), 3 3 and singles
        HandAnalyzer seat = hand(1, encoder, 24, 25, 26, 27, 78, 0, 1, 4, 8, 12, 16, 20, 28, 32, 36, 40, 44, 48, 5, 9, 13, 17, 21, 29, 33);
        // seat 3 is close to going out
        int[] counts = {25, 25, 25, 8};
        assertTrue(seat.findPlay(new byte[] {0, 0, 1}, 0, 1, 0, 25, counts));
        assertEquals(0, encoder.encode(SortedItemList.codesOf(seat.sorted))[0]);
        // seat 1 has played four 6s
        assertTrue(seat.findPlay(new byte[] {7, 3, 4}, 0, 1, 0, 25, counts));
        byte[] answer = encoder.encode(SortedItemList.codesOf(seat.sorted));
        assertEquals(7, answer[0]);
        assertEquals(6, answer[1]);
    }
}

package unnamed;

/**
 * Represents a single card: rank (0-16) and suit (0-5), plus a selected flag.
 */
public class Card {

    private int rank;
    private int suit;
    private boolean selected;

    public Card() {
    }

    /** Constructs a card from a raw code, taken modulo 54. */
    public Card(int code) {
        int index;
        // Codes 0 to 47 map to rank = code / 4 and suit = code % 4; for example, 22 gives rank 5,
        // suit 2. Codes 48 to 51 give rank 13; 52 and 53 give the ranks 15 and 16.
        if ((index = code % 54) < 48) {
            rank = index >> 2;
            this.suit = index & 3;
            return;
        }
        if (index < 52) {
            rank = 13;
            this.suit = index & 3;
            return;
        }
        if (index == 52) {
            rank = 15;
            this.suit = 4;
            return;
        }
        if (index == 53) {
            rank = 16;
            this.suit = 5;
        }
    }

    public final int getSuit() {
        return suit;
    }

    public final int getRank() {
        return rank;
    }

    /** Encodes this card as a byte index into the 54-card pile. */
    public final byte toCode() {
        if (rank == 15)
            return 52;
        if (rank == 16)
            return 53;
        // This maps rank 13 back to 48 + suit, for example suit 1 gives 49.
        if (rank == 13)
            return (byte) (suit + (rank - 1 << 2));
        return (byte) (suit + (rank << 2));
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void flip() {
        selected = !selected;
    }

    public final void deselect() {
        selected = false;
    }

    /** Returns true if left orders before right by the (rank, suit) tuple. */
    public static boolean isLower(Card left, Card right) {
        // Ranks 15 and 16 score 64 and 69, above every other card. Equal cards return false.
        int leftVal = left.rank * 4 + left.suit;
        int rightVal = right.rank * 4 + right.suit;
        if (leftVal < rightVal) {
            return true;
        }
        return false;
    }
}

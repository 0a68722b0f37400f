package unnamed;

// Encodes sorted card values into a byte buffer and offers shape checks on them.

public abstract class MeldEncoder {

    // Returns the encoding of the given values.
    public abstract byte[] encode(int[] sortedValues);

    /** Writes header: buffer[0] = kind, buffer[1] = first value, buffer[2] = count. */
    public static void writeHeader(byte[] buffer, byte kind, int[] values) {
        buffer[0] = kind;
        // The casts keep only the low eight bits, so values over 127 become negative. The buffer
        // must hold at least three bytes.
        buffer[1] = (byte)values[0];
        buffer[2] = (byte)values.length;
    }

    /** Writes header with explicit start index into values[]. */
    public static void writeHeaderAt(byte[] buffer, byte kind, int firstIndex, int[] values) {
        buffer[0] = kind;
        buffer[1] = (byte)values[firstIndex];
        buffer[2] = (byte)values.length;
    }

    // Checks that values form a descending run: v[i] == v[i+1] + 1 for all i; the first value must be below 13.
    public static boolean isRun(int[] values) {
        // Only the first value is tested against 13, because every later value in a valid run is
        // smaller. A single value below 13 passes, and an empty array throws.
        if (values[0] >= 13) return false;
        boolean result = true;
        for (int i = 0; i < values.length - 1; i++) {
            if (values[i] != values[i + 1] + 1) result = false;
        }
        return result;
    }

    // Checks if the first two values are equal (a pair).
    public static boolean isPair(int[] values) {
        return values[0] == values[1];
    }

    /** Checks consecutive pairs: {v, v, v-1, v-1, v-2, v-2, ...}. */
    public static boolean isPairRuns(int[] values) {
        if (values[0] >= 13) return false;
        boolean result = true;
        // This reads up to i + 3, so the values are expected in whole pairs, such as {7, 7, 6, 6}.
        for (int i = 0; i < values.length - 2; i += 2) {
            if (values[i] != values[i + 1]) result = false;
            if (values[i] != values[i + 2] + 1) result = false;
            if (values[i + 2] != values[i + 3]) result = false;
        }
        return result;
    }

    // Checks if the first and third values are equal (triplet start).
    public static boolean isTripletStart(int[] values) {
        return values[0] == values[2];
    }

    /** Checks triplet runs: {v, v, v, v-1, v-1, v-1, ...}. */
    public static boolean isTripletRuns(int[] values) {
        if (values[0] >= 13) return false;
        boolean result = true;
        // This reads up to i + 5, so the values are expected in whole triples, such as {5, 5, 5,
        // 4, 4, 4}.
        for (int i = 0; i < values.length - 3; i += 3) {
            if (values[i] != values[i + 2]) result = false;
            if (values[i + 2] != values[i + 3] + 1) result = false;
            if (values[i + 3] != values[i + 5]) result = false;
        }
        return result;
    }

    // first value equals last value
    public static boolean isFirstEqualLast(int[] values) {
        return values[0] == values[values.length - 1];
    }

    // Checks a triplet plus a pair among five sorted values: {a, a, ?, b, b} with the middle value joining either side.
    public static boolean isFullHouse(int[] values) {
        // Sorted input puts the triple at either end, so {9, 9, 9, 4, 4} and {9, 9, 4, 4, 4} both
        // pass, as do five equal values.
        return values[0] == values[1] && values[3] == values[4] && (values[1] == values[2] || values[2] == values[3]);
    }

    /**
     Looks for values that occur three times each. If the match count fits and
     those values form a run, returns the index of the first such triplet.
     @param items sorted card values
     @return start index in items[] of the first triplet, or -1
     */
    public final int findTripleIndex(int[] items) {
        int[] counts = new int[items.length];
        int total = items.length;

        for (int i = 0; i < items.length; i++) {
            counts[i]++;
            for (int j = i + 1; j < items.length; j++) {
                if (items[i] == items[j]) {
                    counts[i]++;
                    counts[j]++;
                    total += 2;
                }
            }
        }

        // Each value seen k times adds k × k to total, so one triple plus one pair gives 9 + 4 =
        // 13. For example, {8, 8, 8, 3, 3} yields counts {3, 3, 3, 2, 2} and a total of 13.
        if (total % 13 != 0) return -1;

        // There is one slot for every five items, because each triple-and-pair group takes five
        // values.
        int[] triples = new int[items.length / 5];
        int i = 0;
        for (int j = 0; j < items.length; j++) {
            if (counts[j] == 3) {
                triples[i] = j;
                // Sorted input keeps a triple's members together, so skipping two records only its
                // first index: 0 for {8, 8, 8, 3, 3} and 2 for {9, 9, 4, 4, 4}.
                j += 2;
                i++;
            }
        }

        int[] tripleValues = new int[triples.length];
        for (int j = 0; j < tripleValues.length; j++) {
            tripleValues[j] = items[triples[j]];
        }

        return isRun(tripleValues) ? triples[0] : -1;
    }
}

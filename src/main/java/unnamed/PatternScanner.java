/*
 * Expands packed tokens back into value lists, and searches the inherited values array for plays
 * built from blocks of equal values. In both tryBombs and addBombs, the first two values are tried
 * when values[1] is 15, and then each block of equal values. In help mode each block is appended
 * to helpCards. Otherwise the remaining values are wrapped in an ArrangerHolder and compete
 * through bestScore, bestCandidate and bestSet. Only tryBombs clears that state first, and only
 * tryBombs turns the winner into candidates and sorted.
 */
package unnamed;

/**
 * Hybrid search-based analysis
 *
 */
public final class PatternScanner extends HandAnalyzer
{

    /**
     * Creates a new <CODE>PatternScanner</CODE> object
     *
     * @param _cards       Current cards
     * @param _start       Index of the first card of this hand
     * @param _length      Number of cards in this hand
     * @param _duplicates  Duplicate count
     * @param _parent      Parent encoder
     * @param _entity      Current active creature
     * @param _helpedMode  Help mode indicator
     */
    public PatternScanner(
            Card[] _cards,
            int _start,
            int _length,
            int _duplicates,
            MeldEncoder _parent,
            Creature _entity,
            boolean _helpedMode)
    {
        super(_cards, _start, _length, _duplicates, _parent, _entity, _helpedMode);

        // Runs before any search. Both searches copy a block of equal values by position, starting
        // at its first index, so they depend on equal entries sitting next to each other in
        // values.
        sortItems();
    }

    /**
     * Determines the values described by a token
     *
     * @param token  Token to process
     *
     * @return values represented by the token
     */
    public final int[] suggestFor(Token token)
    {
        // Kinds not matched below, such as 5 and 6, leave prefArray null, and null is what the
        // caller receives.
        int[] prefArray = null;
        int[] values;

        switch (token.getKind())
        {
            // Kinds 0, 1, 2 and 7 all repeat getValue getCount times, e.g. value 6 with count 3
            // gives {6, 6, 6}.
            case 0:
            {
                prefArray = new int[token.getCount()];
                for (int i = 0; i < token.getCount(); i++)
                    prefArray[i] = token.getValue();

                break;
            }

            case 1:
            {
                prefArray = new int[token.getCount()];
                for (int i = 0; i < token.getCount(); i++)
                    prefArray[i] = token.getValue();

                break;
            }

            case 2:
            {
                prefArray = new int[token.getCount()];
                for (int i = 0; i < token.getCount(); i++)
                    prefArray[i] = token.getValue();

                break;
            }

            case 3:
            case 12:
            {
                // The packed fields hold one value per triple, then one per pair, the layout
                // SearchNode2 builds for kinds 3 and 12. With fields {9, 8, 5, 3} and count 10,
                // the loop writes 9,9,9,8,8,8 at 0 to 5, and 5,5,3,3 starting at 3 * 4 / 2 = 6.
                // getCount must equal five entries per triple, or the pair writes run past
                // prefArray or leave zeros.
                values = token.unpackBits(5);
                prefArray = new int[token.getCount()];

                // triples first, followed by a pair for each triple

                for (int i = 0; i < values.length / 2; i++)
                {
                    prefArray[i * 3] = values[i];
                    prefArray[i * 3 + 1] = values[i];
                    prefArray[i * 3 + 2] = values[i];

                    prefArray[(3 * values.length / 2) + (i << 1)] = values[i + (values.length / 2)];
                    prefArray[(3 * values.length / 2) + (i << 1) + 1]
                            = values[i + (values.length / 2)];
                }

                ArrayUtil.sortDescending(prefArray);

                break;
            }

            case 4:
            case 13:
            {
                // Same split as above, but one attached value per triple: fields {9, 4} with count
                // 4 give 9, 9, 9 at 0 to 2 and 4 at 3 * 2 / 2 = 3.
                values = token.unpackBits(4);
                prefArray = new int[token.getCount()];

                for (int i = 0; i < values.length / 2; i++)
                {
                    prefArray[i * 3] = values[i];
                    prefArray[i * 3 + 1] = values[i];
                    prefArray[i * 3 + 2] = values[i];

                    prefArray[(3 * values.length / 2) + i] = values[i + (values.length / 2)];
                }

                ArrayUtil.sortDescending(prefArray);

                break;
            }

            case 7:
            {
                prefArray = new int[token.getCount()];
                for (int i = 0; i < token.getCount(); i++)
                    prefArray[i] = token.getValue();

                break;
            }

            case 8:
            {
                // The first entry is 16 and every later one is 15, e.g. count 3 gives {16, 15,
                // 15}; getValue is not read.
                prefArray = new int[token.getCount()];
                for (int i = 0; i < token.getCount(); i++)
                    prefArray[i] = i < 1 ? 16 : 15;

                break;
            }

            case 9:
            {
                // Steps down by one per entry: value 10 with count 5 gives 10, 9, 8, 7, 6.
                prefArray = new int[token.getCount()];
                for (int i = 0; i < token.getCount(); i++)
                    prefArray[i] = token.getValue() - i;

                break;
            }

            case 10:
            {
                // i / 2 steps down once every two entries, so value 10 with count 6 gives 10, 10,
                // 9, 9, 8, 8. Kind 11 uses i / 3 the same way and gives 10, 10, 10, 9, 9, 9.
                prefArray = new int[token.getCount()];
                for (int i = 0; i < token.getCount(); i++)
                    prefArray[i] = token.getValue() - (i / 2);

                break;
            }

            case 11:
            {
                prefArray = new int[token.getCount()];
                for (int i = 0; i < token.getCount(); i++)
                    prefArray[i] = token.getValue() - (i / 3);

                break;
            }
        }

        return prefArray;
    }

    /**
     * Checks for possible moves and stores the resulting best move
     *
     * @param contingency  The play to beat, as {kind, rank, count}
     * @param partnerPlay  If the play to beat is the partner's, only help mode searches
     *
     * @return True if a best move was found and stored
     */
    public final boolean tryBombs(
            final byte[] contingency,
            final boolean partnerPlay)
    {
        // Clears lastValue and the best state so nothing from an earlier search survives into this
        // one.
        lastValue = -1;

        bestScore = minScore;
        bestCandidate = null;
        bestSet = null;

        // A partner's play is only searched in help mode.
        if ((partnerPlay) && (!helpMode))
            return false;

        if (values.length < 2)
        {
            return false;
        }

        // The first two values become a candidate whenever values[1] is 15, with no comparison
        // against contingency.
        if (values[1] == 15)
        {
            int[] fetchEntry = new int[2];
            int[] remainder;

            System.arraycopy(values, 0, fetchEntry, 0, fetchEntry.length);

            // Help mode only records the candidate; no holder is built and no score is kept.
            if (helpMode)
            {
                helpCards.addElement(fetchEntry);
            }

            else
            {
                // The holder wraps the values left after the candidate, together with
                // duplicateCount and the level.
                remainder = ArrayUtil.removeAll(values, fetchEntry);

                ArrangerHolder recent = new ArrangerHolder(
                        remainder,
                        duplicateCount,
                        getLevel());

                // nodeScore is fixed at 0 and the test is strict. So a candidate is stored only
                // while bestScore is below 0, and once one is stored, later candidates never
                // replace it.
                int nodeScore = 0;

                if (nodeScore > bestScore)
                {
                    bestScore = nodeScore;
                    bestCandidate = recent;
                    bestSet = fetchEntry;
                }
            }
        }

        // counts[i] becomes the total number of occurrences of values[i], e.g. {9, 9, 9, 4} gives
        // {3, 3, 3, 1}.
        int[] counts = new int[values.length];

        for (int i = 0; i < values.length; i++)
        {
            counts[i]++;

            for (int j = i + 1; j < values.length; j++)
            {
                if (values[i] == values[j])
                {
                    counts[i]++;
                    counts[j]++;
                }
            }
        }

        lastValue = -1;

        outer:

        for (int i = 0; i < counts.length; i++)
        {
            // contingency[2] is the count to beat and contingency[1] the rank. A block of exactly
            // that count must have a higher value, while longer blocks pass whatever their value.
            // Against {k, 9, 4}, four 9s are skipped, four 10s pass, and five 9s pass at size 5.
            if ((counts[i] >= contingency[2]) && (lastValue != values[i]))
            {
                // Marks the value as handled, so its later positions, which carry the same count,
                // do not repeat the blocks.
                lastValue = values[i];

                for (int j = contingency[2]; j <= counts[i]; j++)
                {
                    if ((j == contingency[2]) && (values[i] <= contingency[1]))
                    {
                        continue;
                    }

                    int[] fetchEntry = new int[j];
                    // Takes j values starting at the value's first position; because equal values
                    // are adjacent, these are all equal.
                    System.arraycopy(values, i, fetchEntry, 0, fetchEntry.length);

                    if (helpMode)
                    {
                        helpCards.addElement(fetchEntry);
                    }

                    else
                    {
                        int[] remainder;

                        remainder = ArrayUtil.removeAll(values, fetchEntry);

                        ArrangerHolder recent = new ArrangerHolder(
                                remainder,
                                duplicateCount,
                                getLevel());

                        int nodeScore = 0;

                        if (nodeScore > bestScore)
                        {
                            bestScore = nodeScore;
                            bestCandidate = recent;
                            bestSet = fetchEntry;
                        }
                    }
                }
            }
        }

        // In help mode the results are in helpCards, so false is returned even when blocks were
        // found.
        if (helpMode)
            return false;

        try
        {
            // bestScore rises above minScore only if some candidate was stored, so bestCandidate
            // and bestSet are set here.
            if (bestScore > minScore)
            {
                // A failure in layoutItems or pickCards is printed, and the method returns false.
                candidates = bestCandidate.layoutItems(true);
                sorted = pickCards(bestSet);

                System.gc();

                // Cleared after use; the laid-out result is kept in candidates and sorted.
                bestCandidate = null;

                return true;
            }
        }

        catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Checks for possible moves and stores the resulting best move
     *
     * @param partnerPlay  If the play to beat is the partner's, only help mode searches
     */
    public final void addBombs(boolean partnerPlay)
    {
        // Unlike tryBombs, this does not reset bestScore or bestCandidate, so these sets compete
        // with whatever the previous call left.
        lastValue = -1;

        if ((partnerPlay) && (!helpMode))
            return;

        if (values.length < 2)
        {
            return;
        }

        if (values[1] == 15)
        {
            int[] fetchEntry = new int[2];
            int[] remainder;

            System.arraycopy(values, 0, fetchEntry, 0, fetchEntry.length);

            if (helpMode)
            {
                helpCards.addElement(fetchEntry);
            }

            else
            {
                remainder = ArrayUtil.removeAll(values, fetchEntry);

                ArrangerHolder recent = new ArrangerHolder(
                        remainder,
                        duplicateCount,
                        getLevel());

                int nodeScore = 0;

                if (nodeScore > bestScore)
                {
                    bestScore = nodeScore;
                    bestCandidate = recent;
                    bestSet = fetchEntry;
                }
            }
        }

        // The two-value candidate above still runs for 2 or 3 values; the blocks below need at
        // least 4.
        if (values.length < 4)
            return;

        int[] counts = new int[values.length];

        for (int i = 0; i < values.length; i++)
        {
            counts[i]++;

            for (int j = i + 1; j < values.length; j++)
            {
                if (values[i] == values[j])
                {
                    counts[i]++;
                    counts[j]++;
                }
            }
        }

        lastValue = -1;

        outer:

        for (int i = 0; i < counts.length; i++)
        {
            // A fixed minimum of 4 equal values takes the place of the contingency rule used in
            // tryBombs.
            if (counts[i] >= 4 && lastValue != values[i])
            {
                lastValue = values[i];

                // Every size from 4 up to the value's count is offered, with no rank test: six 7s
                // give blocks of 4, 5 and 6.
                for (int j = 4; j <= counts[i]; j++)
                {
                    int[] fetchEntry = new int[j];
                    System.arraycopy(values, i, fetchEntry, 0, fetchEntry.length);

                    if (helpMode)
                    {
                        helpCards.addElement(fetchEntry);
                    }

                    else
                    {
                        int[] remainder;

                        remainder = ArrayUtil.removeAll(values, fetchEntry);

                        ArrangerHolder recent = new ArrangerHolder(
                                remainder,
                                duplicateCount,
                                getLevel());

                        int nodeScore = 0;

                        if (nodeScore > bestScore)
                        {
                            bestScore = nodeScore;
                            bestCandidate = recent;
                            bestSet = fetchEntry;
                        }
                    }
                }
            }
        }
    }

}

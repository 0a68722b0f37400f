/*
 * Builds a tree of ways to split an int array into moves. Each node keeps the values still to
 * split in cells, the Token of the move that produced it, and its depth. The constructor tries the
 * move kinds in a fixed order, and each move found becomes a child built, recursively, from cells
 * minus that move's values. A move whose token already appears among the node's descendants is
 * counted in combinationCount instead of expanded. A node with no children is a leaf, and
 * getPending follows first children only, so the first move found at each level decides the path
 * it reports.
 */
package unnamed;

import java.util.Vector;

/**
 * Search tree node that generates a child node for every possible move
 *
 */
public final class SearchNode2 extends PermutationTable
{
    /**
     * Creates a new <CODE>SearchNode2</CODE> object
     *
     * @param _Values  Array of values for processing
     * @param _size    Depth of this node
     * @param _token   Current token
     */
    public SearchNode2(
            int[] _Values,
            int _size,
            Token _token)
    {
        try
        {
            // Set before any generateMoves call, because generateMoves reads cells and passes
            // depth + 1 to each child.
            cells = _Values;
            depth = _size;
            move = _token;

            if (cells.length >= 4)
            {
                int[] test = new int[cells.length << 1];

                loop:

                for (int i = 0; i < cells.length - 3; i++)
                {
                    if (cells[i] == cells[i + 3])
                    {
                        test[0] = cells[i];
                        test[1] = 4;

                        i += 3;
                    }
                }
            }

            // Call order is child order, and getPending follows the first child only. So a kind 7
            // move, when one exists, is the one reported for this level, since the first candidate
            // meets an empty subtree and is always added.
            generateMoves(7);
            generateMoves(8);

            // Run moves (kind 9) are tried only when the static level is outside the nine listed
            // values and fewer than 25 values remain.
            if (ArrangerHolder.level != 0 && ArrangerHolder.level != 1 && ArrangerHolder.level != 2
                    && ArrangerHolder.level != 10 && ArrangerHolder.level != 11 && ArrangerHolder.level != 12
                    && ArrangerHolder.level != 20 && ArrangerHolder.level != 21 && ArrangerHolder.level != 22
                    && cells.length < 25)
            {
                generateMoves(9);
            }

            // Levels 20, 21 and 22 skip kinds 10, 11 and 12.
            if (ArrangerHolder.level != 20 && ArrangerHolder.level != 21 && ArrangerHolder.level != 22)
            {
                generateMoves(10);
                generateMoves(11);
                generateMoves(12);
            }

            // Kinds 0, 1 and 2 are never requested by the constructor, so values that fit none of
            // these moves stay in cells all the way down to a leaf.
            generateMoves(3);
            generateMoves(4);
            generateMoves(13);

            // no move was generated: the remaining values become this node's pending tokens

            if (children.size() == 0)
            {
                // isLeaf marks a leaf, and getPending stops descending here.
                isLeaf = true;

                // Only leaves fill pending here; getPending reads it on every node along the
                // first-child path.
                pending = appendAll(tokenize(cells), pending);
            }

            // cells is released once all moves exist, so generateMoves must not run on this node
            // afterwards.
            cells = null;
        }

        catch(Exception e2)
        {
            // The exception is printed and the node is kept with whatever children were added; in
            // that case cells is not cleared.
            e2.printStackTrace();
        }
    }


    /**
     * Generates immediate children for specified move action
     *
     * @param moveType  Move type
     */
    private void generateMoves(int moveType)
    {
        int[] groups = null;
        int[] unique = null;

        int[] pattern = null;
        long residual;
        int[] probe;

        switch (moveType)
        {
            // Kinds 0 to 2 map to group sizes 1 to 3 with run length 1.
            case 0:
            {
                addMoveChildren(moveType, 1, 1, false);
                break;
            }

            case 1:
            {
                addMoveChildren(moveType, 2, 1, false);
                break;
            }

            case 2:
            {
                addMoveChildren(moveType, 3, 1, false);
                break;
            }

            case 3:
            case 12:
            {
                try
                {
                    // findRuns yields a flat list read two entries at a time. unique[i] is the top
                    // value of a run of triples, unique[i + 1] is how many triples it holds, and
                    // triple k uses unique[i] - k.
                    groups = ArrayUtil.findRepeated(cells, 3);

                    if (moveType == 12)
                        unique = findRuns(groups, 2, true);
                    else
                        unique = findRuns(groups, 1, false);

                    if (unique.length != 0)
                    {
                        for (int i = 0; i < unique.length; i += 2)
                        {
                            // probe supplies the values placed as pairs below; the kind 4/13
                            // branch passes 1 here instead of 2.
                            probe = ArrayUtil.filterUnique(this.cells, 2, unique[i], unique[i + 1]);

                            // If there are fewer candidates than triples, the run cannot be
                            // completed and is skipped.
                            if (probe.length >= unique[i + 1])
                            {
                                // There is one row per way to pick r = unique[i + 1] values from
                                // probe, so 4 candidates with r = 2 give binomial(4, 2) = 6 rows
                                // of 2. The table is a shared field and is rebuilt for each run.
                                permutations = new int
                                        [binomial(probe.length, unique[i + 1])]
                                        [unique[i + 1]];

                                int[] output = new int[unique[i + 1]];

                                // tableRow is reset so the fill starts at the first row of the new
                                // permutations, which has one row per choice of unique[i + 1] values
                                // from probe.
                                tableRow = 0;
                                fillPermutations(
                                        probe,
                                        probe.length,
                                        unique[i + 1],
                                        output);

                                for (int j = 0; j < permutations.length; j++)
                                {
                                    // Five entries per triple: three copies of each triple value
                                    // starting at 0, and two of each chosen value starting at 3r.
                                    // With top 9, r = 2 and row {5, 3}, this gives
                                    // 9,9,9,8,8,8,5,5,3,3.
                                    pattern = new int[unique[i + 1] * 5];
                                    residual = 0;

                                    for (int k = 0; k < unique[i + 1]; k++)
                                    {
                                        pattern[k * 3] = unique[i] - k;
                                        pattern[k * 3 + 1] = unique[i] - k;
                                        pattern[k * 3 + 2] = unique[i] - k;

                                        pattern[(unique[i + 1] * 3) + (k << 1)] = permutations[j][k];
                                        pattern[(unique[i + 1] * 3) + (k << 1) + 1] = permutations[j][k];

                                        // Packs 5-bit fields: triple values go in fields 0 to r -
                                        // 1 and pair values in fields r to 2r - 1. With r = 1,
                                        // triple 9 and pair 4 give 9 + (4 << 5) = 137. cells must
                                        // stay below 32 or the fields overlap.
                                        residual += (
                                                ((long) (unique[i] - k) << (k * 5)) +
                                                        ((long) permutations[j][k] << (5 * (k + unique[i + 1]))));

                                    }

                                    pattern = ArrayUtil.sortDescending(pattern);
                                    // The child works on cells minus this move, using the sorted
                                    // pattern.
                                    int[] npartition = ArrayUtil.removeAll(cells, pattern);

                                    try
                                    {
                                        // The token carries the kind, the top triple value, the
                                        // total count and the packed fields, which
                                        // PatternScanner.suggestFor unpacks.
                                        Token temporaryToken = new Token(
                                                moveType,
                                                unique[i],
                                                pattern.length,
                                                residual);

                                        // collectNodes(false) walks every node already built under
                                        // this one, leaving out this node's own move, so each
                                        // candidate costs a full subtree walk.
                                        boolean hasToken = containsToken(collectNodes(false), temporaryToken);

                                        if (!hasToken)
                                        {
                                            children.addElement(new SearchNode2(
                                                    npartition,
                                                    depth + 1,
                                                    temporaryToken));
                                        }

                                        else
                                        {
                                            // Counts moves dropped as duplicates.
                                            combinationCount++;
                                        }
                                    }

                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                catch(Exception e)
                {
                    e.printStackTrace();
                }

                break;
            }


            case 4:
            case 13:
            {
                try
                {
                    groups = ArrayUtil.findRepeated(cells, 3);

                    if (moveType == 13)
                        unique = findRuns(groups, 2, true);
                    else
                        unique = findRuns(groups, 1, false);

                    if (unique.length != 0)
                    {
                        for (int i = 0; i < unique.length; i += 2)
                        {
                            // Here probe supplies single values, one attached to each triple.
                            probe = ArrayUtil.filterUnique(this.cells, 1, unique[i], unique[i + 1]);

                            if (probe.length >= unique[i + 1])
                            {
                                permutations = new int
                                        [binomial(probe.length, unique[i + 1])]
                                        [unique[i + 1]];

                                int[] output = new int[unique[i + 1]];

                                tableRow = 0;
                                fillPermutations(
                                        probe,
                                        probe.length,
                                        unique[i + 1],
                                        output);

                                for (int j = 0; j < permutations.length; j++)
                                {
                                    // Four entries per triple: three copies starting at 0 and one
                                    // chosen value per triple starting at 3r. Top 9, r = 1 and row
                                    // {4} give 9,9,9,4 and packed value 9 + (4 << 5) = 137.
                                    pattern = new int[unique[i + 1] * 4];
                                    residual = 0;

                                    for (int k = 0; k < unique[i + 1]; k++)
                                    {
                                        pattern[k * 3] = unique[i] - k;
                                        pattern[k * 3 + 1] = unique[i] - k;
                                        pattern[k * 3 + 2] = unique[i] - k;

                                        pattern[(unique[i + 1] * 3) + k] = permutations[j][k];

                                        residual += (
                                                ((long) (unique[i] - k) << (k * 5)) +
                                                        ((long) permutations[j][k] << (5 * (k + unique[i + 1]))));
                                    }

                                    pattern = ArrayUtil.sortDescending(pattern);
                                    int[] npartition = ArrayUtil.removeAll(cells, pattern);

                                    try
                                    {
                                        Token temporaryToken = new Token(
                                                moveType,
                                                unique[i],
                                                pattern.length,
                                                residual);

                                        boolean hasToken = containsToken(collectNodes(false), temporaryToken);

                                        if (!hasToken)
                                        {
                                            children.addElement(new SearchNode2(
                                                    npartition,
                                                    depth + 1,
                                                    temporaryToken));
                                        }

                                        else
                                        {
                                            combinationCount++;
                                        }
                                    }

                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                catch(Exception e)
                {
                    e.printStackTrace();
                }

                break;
            }

            case 7:
            {
                // Group sizes 8 down to 4 are tried in that order, so larger groups come first
                // among the children.
                addMoveChildren(moveType, 8, 1, false);
                addMoveChildren(moveType, 7, 1, false);
                addMoveChildren(moveType, 6, 1, false);
                addMoveChildren(moveType, 5, 1, false);
                addMoveChildren(moveType, 4, 1, false);

                break;
            }

            case 8:
            {
                // Needs at least two values with cells[1] equal to 15; the first two values form
                // the move.
                if ((cells.length < 2) || (cells[1] != 15))
                {
                    break;
                }

                pattern = new int[2];

                System.arraycopy(cells, 0, pattern, 0, pattern.length);

                probe = ArrayUtil.removeAll(cells, pattern);

                // Unlike the other kinds, this move skips the duplicate check and carries no
                // packed fields.
                Token temporaryToken = new Token(
                        moveType,
                        pattern[0],
                        pattern.length,
                        0L);

                children.addElement(new SearchNode2(
                        probe,
                        depth + 1,
                        temporaryToken));

                break;
            }

            case 9:
            {
                // Kinds 9, 10 and 11 pass tryRepeat true, while kinds 0 to 2 and 7 pass false.
                addMoveChildren(moveType, 1, 5, true);
                break;
            }

            case 10:
            {
                addMoveChildren(moveType, 2, 3, true);
                break;
            }

            case 11:
            {
                addMoveChildren(moveType, 3, 2, true);
                break;
            }
        }
    }

    /**
     * Adds all children from the specified grouping parameters
     *
     * @param moveType       Action to perform
     * @param groupSize      Grouping threshold
     * @param groupRepeated  Repeated grouping parameter
     * @param tryRepeat      Whether to flag repetition for each group
     */
    private void addMoveChildren(
            int moveType,
            int groupSize,
            int groupRepeated,
            boolean tryRepeat)
    {
        int[] groups;
        int[] unique;

        // findRepeated with the group size, then findRuns, give the same flat pairs of top value
        // and run length as in generateMoves.
        groups = ArrayUtil.findRepeated(cells, groupSize);
        unique = findRuns(groups, groupRepeated, tryRepeat);

        if (unique.length != 0)
        {
            for (int i = 0; i < unique.length; i += 2)
            {
                // nswap holds the move's values; its first entry becomes the token value and its
                // length the token count, and the duplicate check compares on that token.
                final int[] nswap = buildDescendingRows(
                        unique[i],
                        unique[i + 1],
                        groupSize);

                final int[] npartition = ArrayUtil.removeAll(cells, nswap);

                Token temporaryToken = new Token(
                        moveType,
                        nswap[0],
                        nswap.length,
                        0L);

                // A token already present under this node is counted instead of expanded, as in
                // generateMoves.
                boolean hasToken = containsToken(collectNodes(false), temporaryToken);

                if (!hasToken)
                    children.addElement(new SearchNode2(
                            npartition,
                            depth + 1,
                            temporaryToken));

                else
                {
                    combinationCount++;
                }
            }
        }
    }

    /**
     * Collects the pending tokens along the first child path
     *
     * @return Pending tokens of this node and its first descendants
     */
    public final Vector getPending()
    {
        // Starts empty, so a leaf contributes only its own pending tokens and move.
        Vector combine = new Vector();

        // Follows only the first child. A node that is not a leaf must have at least one child,
        // or elementAt(0) throws.
        if (!isLeaf)
            combine = ((SearchNode2)children.elementAt(0)).getPending();

        Vector result = appendAll(pending, combine);

        // The root's move is left out. Every other node adds its move after everything gathered
        // below it, so moves nearer the root come later in the list.
        if (depth != 0)
        {
            result.addElement(move);
        }

        return result;
    }

    /**
     * Gets all tokens in current node and children
     *
     * @param finished  Whether to add current token
     *
     * @return List of all tokens in current and child nodes
     */
    private Vector collectNodes(boolean finished)
    {
        // Each visited node overwrites its own history field on every call, so the field holds
        // only the latest walk.
        history = new Vector();

        // The top call passes false and every recursive call passes true, so all descendants'
        // moves are gathered but not the starting node's own.
        if (finished)
            history.addElement(move);

        all_loop:

        for (int i = 0; i < children.size(); i++)
        {
            history =
                    appendAll(
                            ((SearchNode2)children.elementAt(i)).collectNodes(true),
                            history);
        }

        return history;
    }
}

/*
 * Builds a whole search tree over an int array inside the constructor. Each node first splits off
 * values that occur four times as pending tokens. It then runs a fixed sequence of steps, each of
 * which removes one kind of combination and constructs a child node on the remaining cells,
 * recursing until no step applies. A candidate child whose token already appears in the subtree is
 * counted rather than added. Nodes drop their cells when construction ends, and getPending later
 * reads tokens along the first-child path.
 */
package unnamed;

import java.util.Vector;

public final class SearchNode extends PermutationTable {

    public SearchNode(int[] cells, int depth, Token move) {
        this.cells = cells;
        this.depth = depth;
        this.move = move;
        SearchNode self = this;
        int[] cellsCopy = self.cells;
        SearchNode target = this;
        // Count how often each value occurs; values found four times are split off as groups
        int[] counts = new int[cellsCopy.length];
        // Each count starts at 1 for the value itself and gains one for every equal partner on
        // either side, so each index ends up holding its value's total occurrences. For example,
        // {9,9,9,9,5} gives {4,4,4,4,1}.
        for (int i = 0; i < cellsCopy.length; i++) {
            counts[i]++;
            for (int j = i + 1; j < cellsCopy.length; j++) {
                if (cellsCopy[i] == cellsCopy[j]) {
                    counts[i]++;
                    counts[j]++;
                }
            }
        }
        int quadCount = 0;
        // Holds (value, count) pairs at indexes 2k and 2k+1.
        int[] quads = new int[counts.length << 1];
        for (int q = 0; q < counts.length; q++) {
            if (counts[q] == 4) {
                quads[quadCount << 1] = cellsCopy[q];
                quads[(quadCount << 1) + 1] = counts[q];
                quadCount++;
                // After recording a group, the index skips the other three copies. With
                // {9,9,9,9,5}, only index 0 records (9, 4) and the loop resumes at index 4. This
                // relies on equal values sitting next to each other.
                q += counts[q] - 1;
            }
        }
        for (int q = 0; q < quadCount; q++) {
            int value = quads[q << 1];
            int size = quads[(q << 1) + 1];
            int fillValue = value;
            int[] group = new int[size];
            for (int g = 0; g < size; g++) {
                group[g] = fillValue;
            }
            int[] groupArr = group;
            // Each group leaves the cells as a step-7 token in pending, not as a child node.
            target.cells = ArrayUtil.removeAll(target.cells, groupArr);
            Token info = new Token(7, groupArr[0], groupArr.length, 0L);
            target.pending.addElement(info);
        }
        // Children are added in the order the steps run, which matters because getPending follows
        // only the first child.
        self.applyStep(7);
        self.applyStep(8);
        // Step 9 runs only for levels outside 0–2, 10–12 and 20–22, and only while fewer than 15
        // cells remain.
        if (ArrangerHolder.level != 0 && ArrangerHolder.level != 1 && ArrangerHolder.level != 2 && ArrangerHolder.level != 10 && ArrangerHolder.level != 11 && ArrangerHolder.level != 12 && ArrangerHolder.level != 20 && ArrangerHolder.level != 21 && ArrangerHolder.level != 22 && self.cells.length < 15) {
            self.applyStep(9);
        }
        if (!(ArrangerHolder.level == 20 || ArrangerHolder.level == 21 || ArrangerHolder.level == 22)) {
            self.applyStep(10);
            self.applyStep(11);
            self.applyStep(12);
        }
        if (self.cells.length < 20) {
            self.applyStep(3);
        }
        // A node where no step produced a child becomes a leaf. Its leftover cells are tokenized
        // and joined with the group tokens.
        if (self.children.size() == 0) {
            self.isLeaf = true;
            self.pending = appendAll(tokenize(self.cells), self.pending);
        }
        // Every step must run before this point, because applyStep reads cells.
        self.cells = null;
    }

    private void applyStep(int step) {
        switch (step) {
            case 0:
                addMoves(step, 1, 1, false);
                return;
            case 1:
                addMoves(step, 2, 1, false);
                return;
            case 2:
                addMoves(step, 3, 1, false);
                return;
            // Steps 3 and 12 combine each run of triples with one pair for each run step, drawn
            // from the other values. Step 12 asks findRuns for a minimum length of 2 with the flag
            // true; step 3 asks for length 1 with the flag false.
            case 3:
            case 12:
                int step2 = step;
                SearchNode self = this;
                try {
                    int[] repeated = ArrayUtil.findRepeated(self.cells, 3);
                    int[] runs = step2 == 12 ? findRuns(repeated, 2, true) : findRuns(repeated, 1, false);
                    if (runs.length != 0) {
                        for (int r = 0; r < runs.length; r += 2) {
                            int[] filtered = ArrayUtil.filterUnique(self.cells, 2, runs[r], runs[r + 1]);
                            // A run gets combinations only when there are at least as many
                            // candidate pair values as run steps; C(n, k) of them are tabulated.
                            if (filtered.length >= runs[r + 1]) {
                                int count = binomial(filtered.length, runs[r + 1]);
                                self.permutations = new int[count][runs[r + 1]];
                                int[] perm = new int[runs[r + 1]];
                                tableRow = 0;
                                self.fillPermutations(filtered, filtered.length, runs[r + 1], perm);
                                for (int i = 0; i < count; i++) {
                                    // Five slots per run step. For a run starting at 10 with
                                    // length 2 and chosen values 4 and 6, the layout is
                                    // 10,10,10,9,9,9 followed by 4,4,6,6.
                                    int[] spawnOut = new int[(runs[r + 1] * 5)];
                                    long key = 0L;
                                    for (int j2 = 0; j2 < runs[r + 1]; j2++) {
                                        spawnOut[j2 * 3] = runs[r] - j2;
                                        spawnOut[(j2 * 3) + 1] = runs[r] - j2;
                                        spawnOut[(j2 * 3) + 2] = runs[r] - j2;
                                        spawnOut[(runs[r + 1] * 3) + (j2 << 1)] = self.permutations[i][j2];
                                        spawnOut[((runs[r + 1] * 3) + (j2 << 1)) + 1] = self.permutations[i][j2];
                                        // Packs each value into 5 bits: run values start at bit 0
                                        // and pair values at bit 5*len. For the example, 10 +
                                        // (9<<5) + (4<<10) + (6<<15) = 201002. Fields stay apart
                                        // only while every value is below 32, and the sum is
                                        // formed in long, which holds the fields of up to six run steps.
                                        long part = ((long) (runs[r] - j2) << (j2 * 5)) + ((long) self.permutations[i][j2] << (((runs[r + 1] + j2) * 5)));
                                        key += part;
                                    }
                                    int[] sorted = ArrayUtil.sortDescending(spawnOut);
                                    int[] subCells = ArrayUtil.removeAll(self.cells, sorted);
                                    try {
                                        // The key is the only Token argument that differs between
                                        // combinations of the same run, which is what lets the
                                        // history check tell them apart.
                                        Token info = new Token(step2, runs[r], sorted.length, key);
                                        // History is rebuilt from the children added so far. A
                                        // token equal to a move in their subtrees only increments
                                        // combinationCount, so no duplicate child is built.
                                        self.collectMoves(false);
                                        if (containsToken(self.history, info)) {
                                            combinationCount++;
                                        } else {
                                            self.children.addElement(new SearchNode(subCells, self.depth + 1, info));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    self.permutations = null;
                    return;
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    return;
                }
            // Counts run from 8 down to 4 in this order, so children from higher counts come
            // first.
            case 7:
                addMoves(step, 8, 1, false);
                addMoves(step, 7, 1, false);
                addMoves(step, 6, 1, false);
                addMoves(step, 5, 1, false);
                addMoves(step, 4, 1, false);
                return;
            case 8:
                int step3 = step;
                SearchNode self2 = this;
                // When at least four cells remain and the fourth equals 15, the first four cells
                // are taken as one group. The token records the first of them and length 4.
                if (cells.length >= 4 && self2.cells[3] == 15) {
                    int[] sub = new int[4];
                    System.arraycopy(self2.cells, 0, sub, 0, sub.length);
                    int[] subCells2 = ArrayUtil.removeAll(self2.cells, sub);
                    Token info2 = new Token(step3, sub[0], sub.length, 0L);
                    self2.children.addElement(new SearchNode(subCells2, self2.depth + 1, info2));
                    return;
                }
                return;
            // Steps 9 to 11 pass findAny as true, with minimum lengths 5, 3 and 2 for counts 1, 2
            // and 3.
            case 9:
                addMoves(step, 1, 5, true);
                return;
            case 10:
                addMoves(step, 2, 3, true);
                return;
            case 11:
                addMoves(step, 3, 2, true);
                return;
            default:
                return;
        }
    }

    /**
     * findRuns yields (start, length) pairs over the values findRepeated returns. For each pair,
     * the cells built by buildDescendingRows are removed and a child is spawned on the rest; the
     * token carries the first removed value, the removed size and a zero key.
     */
    private void addMoves(int step, int count, int minLength, boolean findAny) {
        int[] runs;
        int[] found = ArrayUtil.findRepeated(cells, count);
        if ((runs = findRuns(found, minLength, findAny)).length != 0) {
            for (int r = 0; r < runs.length; r += 2) {
                int[] spawnOut = buildDescendingRows(runs[r], runs[r + 1], count);
                int[] subCells = ArrayUtil.removeAll(cells, spawnOut);
                Token info = new Token(step, spawnOut[0], spawnOut.length, 0L);
                collectMoves(false);
                if (containsToken(history, info)) {
                    combinationCount++;
                } else {
                    children.addElement(new SearchNode(subCells, depth + 1, info));
                }
            }
        }
    }

    /**
     * Descends through child 0 only, down to a leaf. On the way back, each node joins its pending
     * tokens with the deeper result and appends its own move. The root, at depth 0, adds no move.
     */
    public final Vector getPending() {
        Vector result = new Vector();
        if (!isLeaf) {
            result = ((SearchNode) children.elementAt(0)).getPending();
        }
        Vector merged = appendAll(pending, result);
        if (depth != 0) {
            merged.addElement(move);
        }
        return merged;
    }

    /**
     * Replaces history on every call. Children pass true so their own move is included; the
     * calling node's move is not.
     */
    private Vector collectMoves(boolean addSelf) {
        history = new Vector();
        if (addSelf) {
            history.addElement(move);
        }
        for (int i = 0; i < children.size(); i++) {
            history = appendAll(((SearchNode) children.elementAt(i)).collectMoves(true), history);
        }
        return history;
    }
}

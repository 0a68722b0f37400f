/*
 * Builds a creature whose first four stats are copied from one row of moveTable, and whose level
 * is looked up in difficultyLevels by that same row, which the constructor records in stats[9].
 */
package unnamed;

public final class Creature {
    /**
     * Thirty-seven rows of four values, and rows 30 to 36 are all zeros; the constructor copies
     * one row into stats[0..3].
     */
    private static int[][] moveTable = new int[][]{{45, 42, 44, 46}, {41, 38, 58, 37}, {58, 38, 36, 43}, {33, 63, 48, 40}, {40, 43, 58, 38}, {60, 41, 46, 35}, {42, 28, 39, 35}, {38, 53, 42, 39}, {38, 37, 51, 48}, {42, 55, 43, 39}, {59, 41, 35, 44}, {52, 41, 46, 37}, {61, 44, 33, 47}, {46, 58, 43, 39}, {52, 56, 44, 38}, {57, 33, 46, 36}, {60, 35, 50, 39}, {44, 48, 40, 60}, {48, 53, 39, 38}, {47, 36, 59, 35}, {56, 40, 48, 35}, {53, 33, 43, 36}, {49, 55, 41, 37}, {64, 43, 51, 32}, {38, 63, 54, 36}, {63, 42, 33, 49}, {46, 37, 61, 47}, {48, 42, 60, 39}, {38, 37, 59, 46}, {45, 48, 42, 58}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    /**
     * Fourteen slots: 0 to 3 hold the copied row, 9 holds the row index, and the constructor sets
     * 11 to 10.
     */
    private int[] stats = new int[14];
    public int health;
    public int attack;
    public int defense;
    private static byte[] difficultyLevels;

    static {
        byte[][] triples = new byte[][]{{18, 16, 11}, {1, 16, 9}, {18, 4, 10}, {18, 7, 12}, {6, 10, 13}, {16, 13, 2}, {18, 15, 3}, {0, 18, 6}, {10, 9, 11}, {15, 10, 9}, {18, 15, 5}, {6, 7, 20}, {16, 9, 13}, {18, 4, 2}, {7, 4, 17}, {16, 9, 4}, {4, 9, 17}, {3, 13, 20}, {7, 4, 10}, {15, 16, 9}, {0, 4, 10}, {16, 3, 19}, {18, 19, 20}, {16, 9, 14}, {18, 7, 17}, {4, 12, 11}, {6, 10, 5}, {7, 9, 11}, {0, 15, 11}, {6, 10, 2}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]};
        difficultyLevels = new byte[]{22, 3, 10, 41, 11, 31, 20, 40, 41, 40, 41, 0, 12, 31, 31, 30, 22, 42, 31, 21, 1, 32, 31, 2, 42, 41, 41, 2, 1, 12, 20, 1, 30, 1, 1, 1, 1};
    }

    public Creature(int type) {
        this.stats[11] = 10;
        int preset = 10;
        // With preset at 10, none of the 40 to 44 tests match, so row ends up 10 and stats[0..3]
        // become {59, 41, 35, 44}.
        int row = 10 != 40 && preset != 41 ? preset == 42 ? 13 : preset == 43 ? 1 : preset == 44 ? 0 : preset : 5;
        System.arraycopy(moveTable[row], 0, this.stats, 0, moveTable[row].length);
        // stats[9] keeps the row for getLevel.
        this.stats[9] = row;
    }

    /**
     * With row 10 from the constructor, this returns 41.
     */
    public final int getLevel() {
        // difficultyLevels has 37 entries, one for each moveTable row.
        return difficultyLevels[this.stats[9]];
    }
}

/*
 * Holds the program's fixed data as public static arrays and scalars: pairs of numbers for screen
 * placement, colour values, per-row lookup tables and a few level settings. The class has no
 * methods, and other code reads these fields directly by index. The order of entries in every
 * array is therefore part of its meaning, and inserting or removing one shifts all later indices.
 * Fields declared without final can be reassigned from anywhere, and even final arrays have
 * writable elements, so any change is seen by every reader of the class.
 */
package unnamed;

// Static screen coordinates, colours and lookup tables.
public final class GameConfig {

    /**
     * Twelve pairs read by position. Entries 4 and 5 both hold {167, 10}, and entries 8 and 9 both
     * hold {168, 77}. Merging either duplicate would move every later index down by one.
     */
    public static final int[][] cellCoords = {
        {166, 69},
        {166, 136},
        {87,   136},
        {131, 136},
        {167, 10},
        {167, 10},
        {87, 10},
        {130, 10},
        {168, 77},
        {168, 77},
        {88, 77},
        {128, 77},
    };

    public static final int[] buttonAnchor = {120, 180};

    public static final int[] panelAnchor = {190, 290};

    public static final int[] iconSize = {100, 75};

    /**
     * Four pairs. The first value is 210 in row 0 and 185 in the rest, while the second value
     * falls by one per row from 232 to 230.
     */
    public static final int[][] rowPositions = {
        {210, 270},
        {185, 232},
        {185, 231},
        {185, 230}
    };

    /**
     * Three pairs whose first value steps by 38 (28, 66, 104) and whose second value stays at 266.
     */
    public static final int[][] columnPositions = {
        {28, 266},
        {66, 266},
        {104, 266}
    };

    public static final int[] offsetsAdjust = {-10, -30, 12};

    public static final int[] labelAnchor = {179, 242};

    /**
     * Ten rows of three ascending values. Rows 4 and 8 are identical ({4, 11, 14}), so a lookup
     * cannot tell which of the two it came from by content alone.
     */
    public static final int[][] tileGroups = {
        {6, 11, 14},
        {4, 10, 13},
        {4,  8, 13},
        {4, 12, 13},
        {4, 11, 14},
        {4,  6,  9},
        {4, 10, 11},
        {5, 10, 12},
        {4, 11, 14},
        {4,  9, 13}
    };

    public static final int[] scoreAnchor = {50, 195};

    public static final int[][] pieceCoords = {
        {73, 125}, {177, 125}, {24, 137}, {142, 137}, {213, 136},
        {48, 157}, {105, 143}
    };

    public static final int[] timerAnchor = {124, 26};

    /**
     * The first value drops by 61 per entry (185, 124, 63) and the second stays at 190.
     */
    public static final int[][] tileCoordsB = {
        {185, 190}, {124, 190}, {63, 190}
    };

    public static final int[] cellSize = {10, 10};

    public static final int[][] dropZones = {
        {120, 104},
        {0, 104}
    };

    public static final int[][] gridCoords = {
        {110, 150}, {57, 58}, {1, 111}
    };

    public static final int[][] originCoords = {
        {0, 0}, {72, 161}, {168, 161}
    };

    public static final int[][] pairCoords = {
        {2, 80}, {165, 210}
    };

    public static final int[] promptAnchor = {215, 253};

    public static final int[] hintAnchor = {222, 262};

    /**
     * deltaX and deltaY both step by 43, and deltaY starts 21 above deltaX (104 versus 83).
     */
    public static final int[] deltaX = {83, 126, 169};
    public static final int[] deltaY = {104, 147, 190};

    public static final int[] levelAnchor = {42, 185};

    /**
     * Not final, so the array reference itself can be replaced at run time. areaRectAlt shares the
     * second value 288.
     */
    public static int[] areaRect = {32,  288};

    public static int[] areaRectAlt = {194, 288};

    /**
     * Thirteen values, and unlike the other tables this one is not final. 16777215 appears at
     * indices 2, 3, 6, 8 and 10. Every entry is below 2^24, so read as a packed 32-bit value its
     * top byte is zero.
     */
    public static int[] palette = {
        11702884, 15260333, 16777215, 16777215, 8158348, 4277054, 16777215,
        5915965, 16777215, 11312777, 16777215, 11836572, 14078402
    };

    public static int[][] boardSlots = {{89, 93}, {130, 108}};

    public static final int[][] slotPairs = {{1, 1}, {2, 1}, {3, 1}};

    /** Each frame = 8 ints; three frames per slot. */
    public static final int[][][] layoutFrames = {
        {{6, 16, 1, 8, 1, 1, 1, 8}, {7, 16, 73, 8, 2, 1, 1, 8}, {80, 16, 1, 8, 3, 1, 1, 8}},
        {{82, 16, 1, 8, 13, 1, 1, 8}, {83, 16, 73, 8, 14, 1, 1, 8}, {156, 16, 1, 8, 15, 1, 1, 8}},
        {{158, 16, 1, 8,  5, 1, 1, 8}, {159, 16, 73, 8,  6, 1, 1, 8}, {232, 16, 1, 8,  7, 1, 1, 8}}
    };
    /**
     * Four slots instead of three, with a middle-frame third field of 54 instead of 73. Each
     * frame's first field is the previous frame's first field plus its third field: 6, then 7,
     * then 7 + 54 = 61. The next slot starts 2 further on at 63, and the last slot ends at 232
     * exactly as in layoutFrames (80, 82 … 232).
     */
    public static final int[][][] layoutFramesAlt = {
        {{6, 16, 1, 8, 1, 1, 1, 8}, {7, 16, 54, 8,   2, 1, 1, 8}, {61, 16, 1, 8, 3, 1, 1, 8}},
        {{63, 16, 1, 8, 13, 1, 1, 8}, {64, 16, 54, 8, 14, 1, 1, 8}, {118, 16, 1, 8, 15, 1, 1, 8}},
        {{120, 16, 1, 8, 13, 1, 1, 8}, {121, 16, 54, 8, 14, 1, 1, 8}, {175, 16, 1, 8, 15, 1, 1, 8}},
        {{177, 16, 1, 8,  5, 1, 1, 8}, {178, 16, 54, 8,  6, 1, 1, 8}, {232, 16, 1, 8,  7, 1, 1, 8}}
    };

    public static int[][] stepCoords    = {{19, 26}, {10, 11}, {12, 13}};
    public static int[][] stepCoordsAlt = {{25, 35}, {12, 14}, {18, 19}};
    public static int[][] frameCoords   = {{160, 183}, {96, 155}, {119, 211}};
    /**
     * Four pairs against three in frameCoords, so code choosing between the two must also use the
     * matching length.
     */
    public static int[][] frameCoordsAlt = {{187, 175}, {111, 144}, {44, 167}, {110, 200}};

    public static int[] menuAnchor = {120, 242};
    public static int[] menuSize   = {13, 10};
    public static int[] hudAnchor  = {20, 14};

    /**
     * Twenty-four rows of five values. The first two columns together cover every combination of
     * 0–4 except (4, 4), with no pair repeated. The third column is 4 exactly when the first
     * column is 4 and 5 otherwise. The fifth column is nonzero only within the first seven rows.
     */
    public static final int[][] transitionTable = {
        {0, 0, 5, 24, 1}, {4, 0, 4, 24, 2}, {3, 0, 5, 31, 0}, {1, 0, 5, 35, 3},
        {0, 1, 5, 24, 3}, {3, 1, 5, 24, 3}, {2, 0, 5, 24, 3}, {1, 1, 5, 24, 0},
        {3, 2, 5, 44, 0}, {4, 1, 4, 24, 0}, {2, 1, 5, 24, 0}, {1, 2, 5, 24, 0},
        {0, 2, 5, 44, 0}, {0, 3, 5, 44, 0}, {3, 3, 5, 44, 0}, {2, 3, 5, 44, 0},
        {4, 2, 4, 35, 0}, {2, 2, 5, 35, 0}, {3, 4, 5, 44, 0}, {4, 3, 4, 35, 0},
        {2, 4, 5, 44, 0}, {1, 3, 5, 44, 0}, {0, 4, 5, 35, 0}, {1, 4, 5, 24, 0}
    };

    /**
     * Three lengths totalling 15.
     */
    public static final int[] sequenceLengths = {8, 5, 2};

    // 2 arrays × 5 values
    public static final int[][] fadeSteps = {{15, 13, 11, 10, 8}, {6, 8, 10, 12, 15}};

    public static int[]   dialogAnchor = {120, 67};
    /**
     * The first value stays at 33 while the gap in the second value shrinks by one each step: 25,
     * 24, 23.
     */
    public static int[][] dialogFrames = {{33, 114}, {33, 139}, {33, 163}, {33, 186}};

    /** 24 rows × 6 columns */
    public static final int[][] animationTable = {
        { 0,  5,  10, 15,   5, 20},
        { 0,  5,  5,  10,   15, 20},
        { 0,  5,  10, 20,   15, 20},
        { 0,  5,  5,  15,   10, 15},
        { 0,  5,  5,  10,   5,  15},
        { 0,  5,  5,  10,   5,  15},
        { 0,  5,  10, 15,   5,  15},
        { 0,  5,  10, 10,   5,  15},
        { 0,  5,  5,  10,   15, 10},
        { 0,  5,  5,  10,   5,  15},
        { 0,  5,  5,  10,   5,  10},
        { 0,  5,  5,  5,    10, 5 },
        { 0, 10, 10,  5,   10, 5 },
        { 0,  5,  5,  10,   5,  10},
        { 0,  5,  5,  0,    10, 0 },
        { 0,  5,  5,  5,    10, 5 },
        { 0,  5,  5,  10,   5,  10},
        { 0, 10, 10,  5,   10, 5 },
        { 0,  5, 10,  5,   10, 5 },
        { 0,  5,  5,  10,   5,  10},
        { 0,  5,  5,  10,   5,  10},
        { 0,  5,  5,  5,    10, 5 },
        { 0,  5, 10, 10,    5,  10},
        { 0,  5,  5,  10,   5,  10}
    };

    /**
     * Seven values in a deliberate unsorted order, so the position of each value carries meaning.
     */
    public static int[] rankOrder = {262, 264, 284, 285, 279, 261, 256};

    public static int[][] bannerFrames    = {{201, 151}, {38, 154}, {41, 268}};
    /**
     * The same as bannerFrames with {120, 131} inserted at index 1, so every entry after the first
     * sits one index later here.
     */
    public static int[][] bannerFramesExt = {{201, 151}, {120, 131}, {38, 154}, {41, 268}};

    public static int[]   resultAnchor = {120, 202};
    /**
     * Thirteen positions in two columns: seven with first value 103 and six with 202. The second
     * value rises by 30 from 59.
     */
    public static int[][] resultFrames = {
        {103, 59}, {103, 89}, {103, 119}, {103, 149}, {103, 179}, {103, 209}, {103, 239},
        {202, 59}, {202, 89}, {202, 119}, {202, 149}, {202, 179}, {202, 209}
    };
    /**
     * The same grid as resultFrames moved 76 lower in the first value and 1 lower in the second.
     */
    public static int[][] wideFrames = {
        {27, 58}, {27, 88}, {27, 118}, {27, 148}, {27, 178}, {27, 208}, {27, 238},
        {126, 58}, {126, 88}, {126, 118}, {126, 148}, {126, 178}, {126, 208}
    };

    public static final int[] endAnchor = {209, 53};
    public static int[]   restartAnchor = {162, 194};

    // white (0xFFFFFF) with alpha falling from 0xFF to 0x00
    public static int[] paletteRange = {-1, -570425345, -1140850689, -1711276033, 2013265919, 1442840575, 872415231, 16777215};

    /**
     * speedLevel, maxLevel and initialLevel are plain mutable static ints. speedLevel and
     * initialLevel start equal but are separate fields, so changing one leaves the other.
     */
    public static int speedLevel = 2;
    public static int maxLevel = 5;
    public static int initialLevel = 2;

    public static int[] bonusAnchor = {53, 285};

    public static int[] tipAnchor = {208, 45};

    /**
     * Thirteen non-decreasing values that rise by 5 every two entries from 25 to 50, then jump by
     * 10 to 60 at the end.
     */
    public static final int[] scoreSteps   = {25, 25, 30, 30, 35, 35, 40, 40, 45, 45, 50, 50, 60};

    public static final int[] ringAnchor  = {73, 54};
    public static final int[] ringSizes   = {18, 17};
    public static final int[] viewBounds  = {30, 17, 182, 320};

    public static final int[][] exitFrames    = {{6, 30}, {50, 30}};
    /**
     * Each pair is the matching exitFrames pair moved 31 higher in the first value and 1 lower in
     * the second, for example 6 → 37 and 50 → 81.
     */
    public static final int[][] exitFrameAlt  = {{37, 29}, {81, 29}};

    public static final int[] soundIds    = {76, 208, 133, 29};

    public static final int[] shakeOffsets = {-3, -6};

    /**
     * Four positions with the first value stepping by 29 and the second fixed at 216.
     */
    public static final int[][] bubbleFrames  = {{80, 216}, {109, 216}, {138, 216}, {167, 216}};

    /**
     * {x, y, width, height} of the framed panel behind the four bid bubbles (BattleScreen.initStage
     * step 70). The values are not from the original data: they only frame bubbleFrames.
     */
    public static final int[] bidPanelRect = {70, 204, 130, 36};

    public static final int[] offsetSteps    = {-2, -1, 0};

    /**
     * Both offset lists ascend and end at 0. The Alt form has four steps, repeating -2, where
     * offsetSteps has three.
     */
    public static final int[] offsetStepsAlt = {-2, -2, -1, 0};

    public static final int[][] scoreFrames   = {{140, 130}, {87, 130}, {87, 170}};

    /**
     * Keeps the first and last entries of scoreFrames, inserts {121, 140} at index 1 and moves the
     * old middle entry from 87 to 76.
     */
    public static final int[][] scoreFramesAlt = {{140, 130}, {121, 140}, {76, 130}, {87, 170}};

    /**
     * Twenty-four rows of one to three ascending values drawn only from 1–6. Because some rows
     * hold a single value, readers must check each row's length before reading index 1 or 2.
     */
    public static final int[][] comboTriples  = {
        {3, 6}, {1, 3}, {3, 4, 6}, {2, 4}, {1, 6}, {1, 6}, {4, 5}, {4}, {1, 4}, {2, 5}, {2, 6},
        {1, 6}, {1, 2}, {2, 6}, {4}, {5}, {2, 6}, {1, 4}, {4, 5}, {2, 4}, {1, 2}, {1, 5}, {1, 4}, {2, 5}
    };

    /**
     * Like the other combo tables, this one has 24 rows. Taken together, the nine tables use
     * disjoint consecutive ranges: 1–6, 7–12, 13–20, 21–28, 29–34, 35–40, 41–48, 49–56 and 57–65.
     */
    public static final int[][] comboTriplesB = {
        {9, 11, 12}, {9, 10}, {7, 8, 10}, {7, 8, 9}, {7, 8}, {8, 9}, {8, 9}, {8, 12}, {7, 12}, {7, 8},
        {8, 9}, {9, 10}, {8, 9}, {7, 9}, {8, 10}, {7, 9}, {9}, {7, 8}, {8, 10}, {7, 9}, {8, 9}, {7, 11},
        {7, 8, 9}, {8, 10}
    };

    public static final int[][] comboSets     = {
        {13, 16, 19}, {16, 20}, {18}, {14, 20}, {13, 14}, {14, 17}, {14, 16}, {14, 16, 18},
        {13, 15, 16}, {14, 15}, {13, 17, 20}, {13, 14, 16}, {13, 14}, {16, 17, 20}, {16, 18}, {14, 19},
        {13, 20}, {14, 16}, {16, 17}, {13, 14, 16}, {15, 19}, {15, 17, 20}, {15, 17}, {14, 19, 20}
    };

    public static final int[][] comboSetsB    = {
        {21, 24}, {23, 24}, {22}, {21, 23}, {21, 24}, {23, 24}, {23, 26}, {22, 27}, {22, 24},
        {25, 26, 28}, {23, 25, 26}, {21, 26}, {22, 28}, {24, 26}, {22, 27}, {21, 25}, {21, 23}, {22, 25, 28},
        {22, 27}, {21, 23, 26}, {23, 26, 28}, {24, 28}, {23, 25, 26}, {22, 24, 27}
    };

    public static final int[][] comboPairsH   = {
        {29, 32}, {29, 34}, {30, 34}, {31, 32}, {32, 34}, {29, 31}, {31, 33}, {30, 34}, {30},
        {29, 33}, {29, 30}, {33}, {33, 34}, {31, 34}, {29, 32}, {31, 34}, {29, 34}, {30, 33}, {29}, {31, 33},
        {31, 34}, {30, 34}, {29, 31}, {32, 33}
    };

    public static final int[][] comboPairsI   = {
        {36, 38}, {38}, {40}, {39}, {36}, {35}, {35, 38}, {37, 40}, {35, 38}, {37, 40}, {36, 39},
        {35, 37}, {38, 39}, {35, 37}, {36, 38}, {37, 39}, {37, 40}, {35, 38}, {38, 39}, {35, 36}, {35, 37},
        {38, 40}, {35, 40}, {36, 39}
    };

    public static final int[][] comboPairsJ   = {
        {42}, {41, 48}, {42, 44}, {41, 45}, {44, 45}, {43, 46}, {44, 47}, {42, 47, 48}, {41, 43, 44},
        {42, 47, 48}, {44, 45, 48}, {43, 45}, {42, 47}, {45, 46, 47}, {41, 43, 44}, {47, 48}, {41, 46},
        {42, 43}, {41, 44}, {47, 48}, {46, 48}, {42, 46, 48}, {44, 45}, {42, 46, 47}
    };

    public static final int[][] comboGroups   = {
        {50, 56}, {51}, {49, 54}, {55, 56}, {49, 55}, {51, 55}, {49, 51, 55}, {52, 53, 56}, {49, 54},
        {53}, {52, 55}, {49, 50, 55}, {49, 55}, {52, 53}, {54, 55}, {49, 51}, {51, 53}, {49, 54}, {52, 55},
        {49, 50}, {51, 55}, {49, 52, 55}, {49, 52}, {50, 51, 55}
    };

    /**
     * Values 57–65, with rows of one to three entries. This is the highest range of the combo
     * tables.
     */
    public static final int[][] comboGroupsB  = {
        {57, 58, 61}, {57, 60}, {57, 65}, {58, 65}, {57, 58, 63}, {57, 58, 60}, {60, 64}, {61, 62},
        {59, 65}, {59, 63, 65}, {61, 64, 65}, {57, 64}, {57, 63}, {63, 64, 65}, {57}, {64, 65}, {63, 64},
        {57, 60}, {57, 65}, {57, 63}, {57, 64}, {61, 63}, {60, 63}, {62, 63}
    };

    public static final int[] hintAnchorAlt = {120, 298};

    // the last column is the row's own index
    public static final int[][] patternTable  = {
        {0, 2, 0, 1, 0}, {0, 0, 0, 1, 1}, {0, 2, 0, 0, 2}, {0, 0, 3, 0, 3}, {0, 2, 0, 1, 4},
        {0, 0, 0, 1, 5}, {0, 0, 5, 0, 6}, {0, 1, 0, 1, 7}, {0, 1, 0, 1, 8}, {0, 2, 1, 0, 9}, {0, 1, 0, 0, 10},
        {0, 0, 5, 1, 11}, {0, 1, 0, 1, 12}, {0, 1, 0, 1, 13}, {0, 1, 0, 1, 14}, {0, 1, 0, 0, 15},
        {0, 2, 0, 0, 16}, {0, 1, 0, 1, 17}, {0, 1, 0, 1, 18}, {0, 1, 0, 1, 19}, {0, 2, 0, 0, 20},
        {0, 1, 0, 1, 21}, {0, 1, 0, 1, 22}, {0, 1, 0, 1, 23}, {0, 1, 0, 1, 24}, {0, 2, 0, 1, 25},
        {0, 1, 0, 1, 26}, {0, 0, 0, 1, 27}, {0, 2, 0, 0, 28}, {0, 0, 0, 1, 29}, {0, 2, 0, 0, 30},
        {0, 1, 0, 1, 31}, {0, 1, 0, 1, 32}, {0, 2, 0, 1, 33}, {0, 1, 0, 1, 34}, {0, 1, 0, 1, 35},
        {0, 1, 0, 1, 36}, {0, 1, 0, 1, 37}, {0, 1, 0, 1, 38}, {0, 2, 0, 1, 39}, {0, 1, 0, 1, 40},
        {0, 0, 0, 1, 41}, {0, 2, 0, 1, 42}, {0, 2, 0, 1, 43}, {0, 1, 0, 0, 44}, {0, 2, 0, 0, 45},
        {0, 2, 0, 1, 46}, {0, 1, 0, 1, 47}, {0, 1, 0, 1, 48}, {0, 2, 0, 1, 49}, {0, 1, 0, 1, 50},
        {0, 2, 0, 1, 51}, {0, 2, 0, 1, 52}, {0, 1, 0, 1, 53}, {0, 1, 0, 1, 54}, {0, 2, 0, 0, 55},
        {0, 2, 0, 1, 56}, {0, 2, 0, 0, 57}
    };

}

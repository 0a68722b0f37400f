/*
 * Scores a Token from one seat's point of view. getYield takes a base from yieldTable using the
 * tier ArrangerHolder.level / 10, the token's kind and its value. For kinds 7 and 9 to 13 it
 * scales a row-0 value by the token's count, and kind 8 is a flat 9999. computeYield adds
 * baseOffset, then applies bonuses, penalties or a sign flip based on where the landlord sits
 * relative to the seat, on nextCount and on the level. Both read the shared static
 * ArrangerHolder.level, so it must be set before scoring, and a null token scores 0.
 */
package unnamed;

public final class YieldCalculator {
    /**
     * Indexed as [tier][kind][value]: 5 tiers, each with 7 kinds of 17 values, so the level must
     * be below 50 and the value must be 0 to 16. Columns 12 and 14 are 0 in every row. Example:
     * tier 0, kind 1, value 9 gives 28.
     */
    private static int[][][] yieldTable = {{{1, 2, 3, 4, 5, 6, 7, 8, 10, 14, 20, 28, 0, 38, 0, 50, 64},
            {2, 4, 6, 8, 10, 12, 14, 16, 20, 28, 40, 56, 0, 76, 0, 100, 128},
            {3, 6, 9, 12, 15, 18, 21, 24, 30, 42, 60, 84, 0, 114, 0, 0, 0},
            {5, 10, 15, 20, 25, 30, 35, 40, 50, 70, 100, 140, 0, 190, 0, 0, 0},
            {6, 12, 18, 24, 30, 36, 42, 48, 60, 84, 120, 168, 0, 228, 0, 0, 0},
            {6, 12, 18, 24, 30, 36, 42, 48, 60, 84, 120, 168, 0, 228, 0, 0, 0},
            {9, 18, 27, 36, 45, 54, 63, 72, 90, 126, 180, 252, 0, 342, 0, 0, 0}},
            {{1, 2, 3, 4, 5, 6, 7, 8, 12, 20, 32, 48, 0, 68, 0, 92, 120},
            {2, 4, 6, 8, 10, 12, 14, 16, 24, 40, 64, 96, 0, 136, 0, 184, 240},
            {1, 2, 3, 4, 5, 6, 7, 8, 12, 20, 32, 48, 0, 68, 0, 0, 0},
            {5, 10, 15, 20, 25, 30, 35, 40, 60, 100, 160, 240, 0, 340, 0, 0, 0},
            {4, 8, 12, 16, 20, 24, 28, 32, 48, 80, 128, 192, 0, 272, 0, 0, 0},
            {7, 14, 21, 28, 35, 42, 49, 56, 84, 140, 224, 336, 0, 476, 0, 0, 0},
            {9, 18, 27, 36, 45, 54, 63, 72, 108, 180, 288, 432, 0, 612, 0, 0, 0}},
            {{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 13, 0, 14, 15},
            {2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 0, 26, 0, 28, 30},
            {3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 0, 39, 0, 0, 0},
            {5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 0, 65, 0, 0, 0},
            {4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48, 0, 52, 0, 0, 0},
            {6, 12, 18, 24, 30, 36, 42, 48, 54, 60, 66, 72, 0, 78, 0, 0, 0},
            {9, 18, 27, 36, 45, 54, 63, 72, 81, 90, 99, 108, 0, 117, 0, 0, 0}},
            {{1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 14, 18, 0, 22, 0, 26, 32},
            {2, 4, 6, 8, 10, 12, 14, 16, 20, 24, 28, 36, 0, 44, 0, 52, 64},
            {4, 8, 12, 16, 20, 24, 28, 32, 40, 48, 56, 72, 0, 88, 0, 0, 0},
            {5, 10, 15, 20, 25, 30, 35, 40, 50, 60, 70, 90, 0, 110, 0, 0, 0},
            {6, 12, 18, 24, 30, 36, 42, 48, 60, 72, 84, 108, 0, 132, 0, 0, 0},
            {7, 14, 21, 28, 35, 42, 49, 56, 70, 84, 98, 126, 0, 154, 0, 0, 0},
            {9, 18, 27, 36, 45, 54, 63, 72, 90, 108, 126, 162, 0, 198, 0, 0, 0}},
            {{1, 2, 3, 4, 5, 6, 7, 8, 10, 14, 22, 38, 0, 60, 0, 124, 252},
            {2, 4, 6, 8, 10, 12, 14, 16, 20, 28, 44, 76, 0, 120, 0, 248, 504},
            {3, 6, 9, 12, 15, 18, 21, 24, 30, 42, 66, 114, 0, 180, 0, 0, 0},
            {5, 10, 15, 20, 25, 30, 35, 40, 50, 70, 110, 190, 0, 300, 0, 0, 0},
            {6, 12, 18, 24, 30, 36, 42, 48, 60, 84, 132, 228, 0, 360, 0, 0, 0},
            {7, 14, 21, 28, 35, 42, 49, 56, 70, 98, 154, 266, 0, 420, 0, 0, 0},
            {9, 18, 27, 36, 45, 54, 63, 72, 90, 126, 198, 342, 0, 540, 0, 0, 0}}};
    /**
     * Added to every non-null yield before the adjustments, so a token worth 30 starts at 0.
     */
    private static int baseOffset = -30;

    /**
     * Example at level 0 with a kind 7 token of value 0 and count 2: getYield gives 10 * 2 * 1 =
     * 20, adding -30 gives -10, adding 1000 gives 990, and the level 0 penalty of 100 * 2 leaves
     * 790.
     */
    public static int computeYield(Token token, int seat, int landlordSeat, int nextCount) {
        // 1/0 flags: the landlord is the seat itself, the one after it, or neither
        int landlordSelf = seat == landlordSeat ? 1 : 0;
        // The modulo wraps past the last seat back to 0, so that the landlord still counts as
        // "next".
        int landlordNext = (seat + 1) % ArrayUtil.seatCount == landlordSeat ? 1 : 0;
        int landlordOther = landlordSelf == 0 && landlordNext == 0 ? 1 : 0;
        // A null token returns 0 here, before any token method is called.
        int score = token == null ? 0 : YieldCalculator.getYield(token) + YieldCalculator.baseOffset;
        if (token == null) return score;
        switch (token.getKind()) {
            case 0: {
                // With at most 5 cards in the next hand, kind 0 is negated when the landlord is this
                // seat or the next one. With more, it is negated only when the landlord is next.
                if (nextCount <= 5) {
                    // landlordOther is only 1 when landlordSelf is 0, so this test breaks exactly
                    // when the landlord is neither.
                    if (landlordSelf == 0 && landlordOther != 0) break;
                    // Example: kind 0 at tier 0 with value 5 reads 6, so score is -24 and becomes
                    // 24.
                    score = -score;
                    break;
                }
                if (landlordNext == 0) break;
                score = -score;
                break;
            }
            case 7: {
                score += 1000;
                break;
            }
            case 8: {
                // getYield gives 9999 for this kind, so the score reaches 9999 - 30 + 10000 =
                // 19969 before the level adjustment.
                score += 10000;
            }
        }
        // Levels 0-2 subtract 100 per count. Levels 11, 12, 31, 32, 41 and 42 add 1000 when
        // nextCount is at most 3 and the landlord is this seat or the next. Other levels add nothing.
        switch (ArrangerHolder.level) {
            case 0: 
            case 1: 
            case 2: {
                // Applies to every kind, so a count of 3 costs 300.
                score -= 100 * token.getCount();
                break;
            }
            case 11: 
            case 12: {
                if (nextCount > 3 || landlordOther != 0) break;
                score += 1000;
                break;
            }
            case 31: 
            case 32: {
                if (nextCount > 3 || landlordOther != 0) break;
                score += 1000;
                break;
            }
            case 41: 
            case 42: {
                if (nextCount > 3 || landlordOther != 0) break;
                score += 1000;
            }
        }
        return score;
    }

    /**
     * Kinds 0 to 6 read their own row by value; kind 7 is ten times row 0 per count; kind 8 is a
     * flat 9999. Kinds 9 to 13 take row 0 as a base and scale it by count, using a formula chosen
     * by the exact level. Any other kind, and any level missing from an inner switch (3 or 13, for
     * example), gives 0.
     */
    private static int getYield(Token token) {
        int points = 0;
        // Integer division picks the tier, so levels 0 to 9 map to tier 0 and 40 to 49 map to tier
        // 4.
        int tableIndex = ArrangerHolder.level / 10;
        int kind;
        switch (kind = token.getKind()) {
            case 0: 
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: {
                points = YieldCalculator.yieldTable[tableIndex][kind][token.getValue()];
                break;
            }
            case 7: {
                // Example: tier 1, value 8, count 2 gives 10 * 2 * 12 = 240.
                points = 10 * token.getCount() * YieldCalculator.yieldTable[tableIndex][0][token.getValue()];
                break;
            }
            case 8: {
                points = 9999;
                break;
            }
            case 9: {
                points = YieldCalculator.yieldTable[tableIndex][0][token.getValue()];
                int count = token.getCount();
                int base = points;
                points = 0;
                switch (ArrangerHolder.level) {
                    case 0: 
                    case 1: 
                    case 2: {
                        points = 0;
                        break;
                    }
                    case 10: 
                    case 11: 
                    case 12: {
                        points = 0;
                        break;
                    }
                    case 20: 
                    case 21: 
                    case 22: {
                        points = 0;
                        break;
                    }
                    case 30: 
                    case 31: 
                    case 32: {
                        // Example: level 30 with value 8 reads base 10 from tier 3, and count 3
                        // gives 10 * 4 = 40.
                        points = base * (count + 1);
                        break;
                    }
                    case 40: 
                    case 41: 
                    case 42: {
                        // At levels 40 to 42, a count of 2 gives 0 and a count below 2 gives a
                        // negative value; base 10 with count 3 gives 10.
                        points = base * (count - 2);
                    }
                }
                break;
            }
            case 10: {
                points = YieldCalculator.yieldTable[tableIndex][0][token.getValue()];
                int count = token.getCount();
                int base = points;
                points = 0;
                switch (ArrangerHolder.level) {
                    case 0: 
                    case 1: 
                    case 2: {
                        points = base * count;
                        break;
                    }
                    case 10: 
                    case 11: 
                    case 12: {
                        // Integer division truncates: level 11 with value 8 reads base 12 from
                        // tier 1, and count 3 gives 36 / 2 = 18.
                        points = base * count / 2;
                        break;
                    }
                    case 20: 
                    case 21: 
                    case 22: {
                        points = base * count;
                        break;
                    }
                    case 30: 
                    case 31: 
                    case 32: {
                        points = base * count / 2;
                        break;
                    }
                    case 40: 
                    case 41: 
                    case 42: {
                        points = base * count / 2;
                    }
                }
                break;
            }
            case 11: {
                points = YieldCalculator.yieldTable[tableIndex][0][token.getValue()];
                int count = token.getCount();
                int base = points;
                points = 0;
                switch (ArrangerHolder.level) {
                    case 0: 
                    case 1: 
                    case 2: {
                        // Example: level 0 with value 10 reads base 20, and count 3 gives 20 * 3 *
                        // 5 / 3 = 100.
                        points = base * count * 5 / 3;
                        break;
                    }
                    case 10: 
                    case 11: 
                    case 12: {
                        points = base * count * 5 / 6;
                        break;
                    }
                    case 20: 
                    case 21: 
                    case 22: {
                        points = base * count;
                        break;
                    }
                    case 30: 
                    case 31: 
                    case 32: {
                        // Level 30 with value 9 reads base 12 from tier 3, and count 4 gives 48 /
                        // 3 = 16.
                        points = base * count / 3;
                        break;
                    }
                    case 40: 
                    case 41: 
                    case 42: {
                        points = base * count / 2;
                    }
                }
                break;
            }
            case 12: {
                points = YieldCalculator.yieldTable[tableIndex][0][token.getValue()];
                int count = token.getCount();
                int base = points;
                points = 0;
                switch (ArrangerHolder.level) {
                    case 0: 
                    case 1: 
                    case 2: 
                    case 30: 
                    case 31: 
                    case 32: {
                        // Levels 0-2 and 30-32 share this formula, but the base comes from
                        // different tiers. Example: level 0, value 0, count 5 gives 1 * 5 * 12 / 5
                        // = 12.
                        points = base * count * 12 / 5;
                        break;
                    }
                    case 10: 
                    case 11: 
                    case 12: {
                        // Subtracting a whole base makes small counts negative: base 1 with count
                        // 3 gives 0 - 1 = -1.
                        points = base * count / 5 - base;
                        break;
                    }
                    case 20: 
                    case 21: 
                    case 22: {
                        points = base * count;
                        break;
                    }
                    case 40: 
                    case 41: 
                    case 42: {
                        points = base * count / 5 - base;
                    }
                }
                break;
            }
            case 13: {
                points = YieldCalculator.yieldTable[tableIndex][0][token.getValue()];
                int count = token.getCount();
                int base = points;
                points = 0;
                switch (ArrangerHolder.level) {
                    case 0: 
                    case 1: 
                    case 2: {
                        // Level 0 with value 8 reads base 10, and count 4 gives 10 * 4 * 13 / 4 =
                        // 130.
                        points = base * count * 13 / 4;
                        break;
                    }
                    case 10: 
                    case 11: 
                    case 12: {
                        points = base * count / 4 - base;
                        break;
                    }
                    case 20: 
                    case 21: 
                    case 22: {
                        points = base * count;
                        break;
                    }
                    case 30: 
                    case 31: 
                    case 32: {
                        // Level 31 with value 9 reads base 12 from tier 3, and count 4 gives 12 +
                        // 12 = 24.
                        points = base * count / 4 + base;
                        break;
                    }
                    case 40: 
                    case 41: 
                    case 42: {
                        points = base * count / 4;
                    }
                }
                break;
            }
        }
        return points;
    }
}

package Main;
import unnamed.Card;
import unnamed.GameConfig;
import unnamed.ArrayUtil;

/**
 * Screen node that deals this.cards into per-seat piles in distribute().
 */
public final class BattleScreen extends Node
{
    private int roundCount;
    /**
     * anchorX is passed to table.dealCards in mode 0.
     */
    private int anchorX;

    private int[] characterIds;               // player seat → character index
    private boolean[] cardVisible;             // marks cards already placed into a pile

    /**
     * In mode 1, 0 allows at most one fixed group of 4; any other value deals chained groups of
     * random size.
     */
    private int mode2;
    // selects how distribute() deals the cards: 0, 1 or 2
    private int mode3;
    /**
     * cellIndexes is passed to table.dealCards in mode 0.
     */
    private int[] cellIndexes;
    private boolean enabled;

    /**
     * Deals this.cards according to mode3. Modes 1 and 2 first pre-deal chosen cards to the front
     * of each seat's pile. They then fill the remaining slots with the unmarked cards in their
     * current order and write the piles back into this.cards seat by seat. A mode3 outside 0, 1
     * and 2 leaves the cards as they are.
     */
    private void distribute()
    {
        // Mode 0 hands the whole deal to the table; no piles or marks are touched here.
        if (mode3 == 0)
        {
            table.dealCards(cards, cellIndexes, anchorX);
            return;
        }

        if (mode3 == 1)
        {
            int groupSize = 0;
            int pivot = 0;
            int amount = 0;
            int total = 0;
            int count = 0;
            int value = 0;
            // counts[s] is how many leading slots of piles[s] are already filled. Every card it
            // counts must also be marked in cardVisible, because the leftover array is sized from
            // the total of counts.
            int[] counts = new int[ArrayUtil.divisorC];
            int sum = 0;
            int spare = 0;
            Card[][] piles = new Card[ArrayUtil.divisorC][ArrayUtil.quotient];

            // A seat is pre-dealt only when column 4 of its character's transitionTable row is
            // positive, and values 1, 2 and 3 select the settings below. Seats with 0 or less keep
            // count 0 and receive only filler cards.
            for (int seat = 0; seat < ArrayUtil.divisorC; ++seat)
            {
                counts[seat] = 0;
                if (GameConfig.transitionTable[this.characterIds[seat]][4] > 0)
                {
                    if (GameConfig.transitionTable[this.characterIds[seat]][4] == 1)
                    {
                        // pivot is the starting threshold against randomInt(100), and amount sets
                        // how fast it falls per card taken. total is the threshold for the extra
                        // group when mode2 is 0. count and value are passed on to reserveTiles.
                        pivot = 48;
                        amount = 8;
                        total = 20;
                        count = 5;
                        value = 10;
                    }
                    else if (GameConfig.transitionTable[this.characterIds[seat]][4] == 2)
                    {
                        pivot = 36;
                        amount = 6;
                        total = 15;
                        count = 5;
                        value = 10;
                    }
                    else if (GameConfig.transitionTable[this.characterIds[seat]][4] == 3)
                    {
                        pivot = 24;
                        amount = 4;
                        total = 5;
                        count = 5;
                        value = 10;
                    }

                    int index;
                    // Tries positions 48 and 49, and the same offsets 54 further on. With factor
                    // 2, index 0..7 visits 48, 49, 48, 49, 102, 103, 102, 103, so each card gets
                    // two tries. A card that is already marked is passed over.
                    for (index = 0; index < 4 * ArrayUtil.factor; ++index)
                    {
                        int half = index > 3 ? 1 : 0;
                        if (ArrayUtil.randomInt(100) < pivot && !this.cardVisible[48 + half * 54 + index % 2])
                        {
                            piles[seat][counts[seat]] = this.cards[48 + half * 54 + index % 2];
                            this.cardVisible[48 + half * 54 + index % 2] = true;
                            ++counts[seat];
                            // Each card taken lowers the chance for the rest, and the lowered
                            // value carries on into the next loop. With pivot 48, amount 8 and
                            // factor 2 it drops by 4 per card: 48, 44, 40 and so on. Integer
                            // division makes the step 0 whenever factor exceeds amount.
                            pivot -= amount / ArrayUtil.factor;
                        }
                    }

                    // Same scheme for 52 and 53, with one try each. With factor 2, index 0..3
                    // visits 52, 53, 106, 107.
                    for (index = 0; index < 2 * ArrayUtil.factor; ++index)
                    {
                        int half = index > 1 ? 1 : 0;
                        if (ArrayUtil.randomInt(100) < pivot && !this.cardVisible[52 + half * 54 + index % 2])
                        {
                            piles[seat][counts[seat]] = this.cards[52 + half * 54 + index % 2];
                            this.cardVisible[52 + half * 54 + index % 2] = true;
                            ++counts[seat];
                            pivot -= amount / ArrayUtil.factor;
                        }
                    }

                    int row;
                    int col;
                    if (this.mode2 == 0)
                    {
                        // With mode2 0, one extra group of 4 is added when the roll is below
                        // total: 20, 15 or 5 depending on the tier.
                        if (ArrayUtil.randomInt(100) < total)
                        {
                            row = 0;
                            counts[seat] = this.reserveTiles(piles[seat], counts[seat], 4, count, value);
                        }
                    }
                    else
                    {
                        // Otherwise one group is always dealt. Its size is randomInt(3) + 6 with
                        // threshold 10 for tier 1 and 5 for the others, else randomInt(2) + 4.
                        if (GameConfig.transitionTable[this.characterIds[seat]][4] == 1)
                        {
                            if (ArrayUtil.randomInt(100) < 10)
                            {
                                groupSize = ArrayUtil.randomInt(3) + 6;
                            }
                            else
                            {
                                groupSize = ArrayUtil.randomInt(2) + 4;
                            }
                        }
                        else if (ArrayUtil.randomInt(100) < 5)
                        {
                            groupSize = ArrayUtil.randomInt(3) + 6;
                        }
                        else
                        {
                            groupSize = ArrayUtil.randomInt(2) + 4;
                        }
                        count = 0;
                        value = 10;
                        counts[seat] = this.reserveTiles(piles[seat], counts[seat], groupSize, 0, 10);
                        if (GameConfig.transitionTable[this.characterIds[seat]][4] == 1)
                        {
                            total = 50;
                        }
                        else
                        {
                            total = 25;
                        }
                        // Further groups are chained. A second needs a roll below 50 for tier 1 or
                        // 25 otherwise. A third comes only after the second, below 25 or 15. A
                        // fourth comes only after the third, below 5.
                        if (ArrayUtil.randomInt(100) < total)
                        {
                            if (GameConfig.transitionTable[this.characterIds[seat]][4] == 1)
                            {
                                if (ArrayUtil.randomInt(100) < 2)
                                {
                                    col = ArrayUtil.randomInt(3) + 6;
                                }
                                else
                                {
                                    col = ArrayUtil.randomInt(2) + 4;
                                }
                            }
                            else
                            {
                                col = ArrayUtil.randomInt(2) + 4;
                            }
                            counts[seat] = this.reserveTiles(piles[seat], counts[seat], col, 0, 10);
                            if (GameConfig.transitionTable[this.characterIds[seat]][4] == 1)
                            {
                                total = 25;
                            }
                            else
                            {
                                total = 15;
                            }
                            if (ArrayUtil.randomInt(100) < total)
                            {
                                row = ArrayUtil.randomInt(2) + 4;
                                counts[seat] = this.reserveTiles(piles[seat], counts[seat], row, 0, 10);
                                total = 5;
                                if (ArrayUtil.randomInt(100) < 5)
                                {
                                    col = ArrayUtil.randomInt(2) + 4;
                                    counts[seat] = this.reserveTiles(piles[seat], counts[seat], col, 0, 10);
                                    total = 15;
                                }
                            }
                        }
                    }
                    // sum counts only pre-dealt cards; seats skipped above add nothing.
                    sum += counts[seat];
                }
            }

            int offset = 0;
            // rest is meant to hold every unmarked card in deck order. Its length assumes exactly
            // sum cards were marked, including any that reserveTiles adds. If the marks and sum
            // disagree, the bounds checks below stop the copy early, or the tail of rest is left
            // null.
            Card[] rest = new Card[this.cards.length - sum];
            int index = 0;
            for (int half = 0; half < this.cards.length; ++half)
            {
                if (half <= this.cardVisible.length - 1 &&
                    half <= this.cards.length - 1 &&
                    index <= rest.length - 1 &&
                    !this.cardVisible[half])
                {
                    rest[index] = this.cards[half];
                    ++index;
                }
            }

            // The leftover cards are handed to the table before they are spread into the piles.
            this.table.removeItems(rest);
            index = 0;

            int row;
            int col;
            // Each pile is filled from its own count onward, so pre-dealt cards stay at the front.
            // This consumes the sum over seats of (quotient - counts[s]) cards of rest.
            for (row = 0; row < ArrayUtil.divisorC; ++row)
            {
                for (col = counts[row]; col < piles[row].length; ++col)
                {
                    piles[row][col] = rest[index];
                    ++index;
                }
            }

            // The next offsetB leftover cards go straight after the last pile, from divisorC *
            // quotient on. Together with the pile fill this reads divisorC * quotient - sum +
            // offsetB cards from rest, so cards.length must be at least divisorC * quotient +
            // offsetB.
            for (row = 0; row < ArrayUtil.offsetB; ++row)
            {
                this.cards[ArrayUtil.divisorC * ArrayUtil.quotient + row] = rest[index];
                ++index;
            }

            // Pile r is written to cards[r * quotient] through cards[r * quotient + quotient - 1].
            // For example, with quotient 17, seat 2 fills 34..50.
            for (row = 0; row < ArrayUtil.divisorC; ++row)
            {
                for (col = 0; col < piles[row].length; ++col)
                {
                    this.cards[col + ArrayUtil.quotient * row] = piles[row][col];
                }
            }

            return;
        }

        if (mode3 == 2)
        {
            int[] counts = new int[ArrayUtil.divisorC];
            Card[][] piles = new Card[ArrayUtil.divisorC][ArrayUtil.quotient];
            int bonusSeat = -1;
            int bonusGiven = 0;
            int taken = 0;
            // choice is drawn before the bonus roll and selects the group pattern in whichever
            // seat-count branch runs.
            int choice = ArrayUtil.randomInt(5);

            int pick;
            int other;
            int target;
            int extra;
            int size;
            int nextSize;
            // With three seats every group is 4 cards with value 12. The other branch draws seats
            // with randomInt(4), so it expects four seats.
            if (ArrayUtil.divisorC == 3)
            {
                pick = 0;
                // sometimes cards 52 and 53 go together to one random seat
                if (ArrayUtil.randomInt(100) < 50)
                {
                    bonusSeat = ArrayUtil.randomInt(3);
                    // The pair is placed before any group, so it sits at the front of that seat's
                    // pile.
                    piles[bonusSeat][counts[bonusSeat]] = this.cards[52];
                    ++counts[bonusSeat];
                    piles[bonusSeat][counts[bonusSeat]] = this.cards[53];
                    ++counts[bonusSeat];
                    this.cardVisible[52] = true;
                    this.cardVisible[53] = true;
                    bonusGiven = 1;
                }

                switch (choice)
                {
                // Pattern 0: every seat gets one group.
                case 0:
                    for (pick = 0; pick < ArrayUtil.divisorC; ++pick)
                    {
                        counts[pick] = this.reserveTiles(piles[pick], counts[pick], 4, 0, 12);
                    }
                    break;
                case 1:
                    for (pick = 0; pick < ArrayUtil.divisorC; ++pick)
                    {
                        counts[pick] = this.reserveTiles(piles[pick], counts[pick], 4, 0, 12);
                    }
                    // The extra group goes to the bonus seat when the roll is below 13, otherwise
                    // to a neighbour chosen by a second roll. Without a bonus it goes to a random
                    // seat.
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 13)
                        {
                            counts[bonusSeat] = this.reserveTiles(piles[bonusSeat], counts[bonusSeat], 4, 0, 12);
                        }
                        else
                        {
                            if (ArrayUtil.randomInt(100) < 50)
                            {
                                // Neighbours wrap around: with 3 seats, seat 2 + 1 becomes 0 and
                                // seat 0 - 1 becomes 2.
                                target = bonusSeat + 1;
                                if (target >= ArrayUtil.divisorC)
                                {
                                    target = 0;
                                }
                            }
                            else
                            {
                                target = bonusSeat - 1;
                                if (target < 0)
                                {
                                    target = ArrayUtil.divisorC - 1;
                                }
                            }
                            counts[target] = this.reserveTiles(piles[target], counts[target], 4, 0, 12);
                        }
                    }
                    else
                    {
                        target = ArrayUtil.randomInt(3);
                        counts[target] = this.reserveTiles(piles[target], counts[target], 4, 0, 12);
                    }
                    break;
                case 2:
                    for (pick = 0; pick < ArrayUtil.divisorC; ++pick)
                    {
                        counts[pick] = this.reserveTiles(piles[pick], counts[pick], 4, 0, 12);
                    }
                    if (bonusGiven != 0)
                    {
                        // When the roll is below 53, every seat except the bonus seat gets a
                        // second group; otherwise the bonus seat and one neighbour do. Without a
                        // bonus, every seat except one random seat gets a second group.
                        if (ArrayUtil.randomInt(100) < 53)
                        {
                            for (int seat = 0; seat < ArrayUtil.divisorC; ++seat)
                            {
                                if (seat != bonusSeat)
                                {
                                    counts[seat] = this.reserveTiles(piles[seat], counts[seat], 4, 0, 12);
                                }
                            }
                        }
                        else
                        {
                            counts[bonusSeat] = this.reserveTiles(piles[bonusSeat], counts[bonusSeat], 4, 0, 12);
                            if (ArrayUtil.randomInt(100) < 50)
                            {
                                target = bonusSeat + 1;
                                if (target >= ArrayUtil.divisorC)
                                {
                                    target = 0;
                                }
                            }
                            else
                            {
                                target = bonusSeat - 1;
                                if (target < 0)
                                {
                                    target = ArrayUtil.divisorC - 1;
                                }
                            }
                            counts[target] = this.reserveTiles(piles[target], counts[target], 4, 0, 12);
                        }
                    }
                    else
                    {
                        target = ArrayUtil.randomInt(3);
                        for (int seat = 0; seat < ArrayUtil.divisorC; ++seat)
                        {
                            if (seat != target)
                            {
                                counts[seat] = this.reserveTiles(piles[seat], counts[seat], 4, 0, 12);
                            }
                        }
                    }
                    break;
                case 3:
                    for (pick = 0; pick < 2; ++pick)
                    {
                        for (other = 0; other < ArrayUtil.divisorC; ++other)
                        {
                            // Two rounds of groups. In the second round the bonus seat is skipped
                            // when its roll is below 20. Because the earlier tests short-circuit,
                            // that roll is drawn only for the bonus seat in round two.
                            if (pick != 1 || bonusGiven == 0 || other != bonusSeat || ArrayUtil.randomInt(100) >= 20)
                            {
                                counts[other] = this.reserveTiles(piles[other], counts[other], 4, 0, 12);
                            }
                        }
                    }
                    break;
                case 4:
                    for (pick = 0; pick < 2; ++pick)
                    {
                        for (other = 0; other < ArrayUtil.divisorC; ++other)
                        {
                            if (pick != 1 || bonusGiven == 0 || other != bonusSeat || ArrayUtil.randomInt(100) >= 20)
                            {
                                counts[other] = this.reserveTiles(piles[other], counts[other], 4, 0, 12);
                            }
                        }
                    }
                    // Pattern 4 adds one more group after the two rounds, to a neighbour of the
                    // bonus seat or, without a bonus, to a random seat.
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 50)
                        {
                            target = bonusSeat + 1;
                            if (target >= ArrayUtil.divisorC)
                            {
                                target = 0;
                            }
                        }
                        else
                        {
                            target = bonusSeat - 1;
                            if (target < 0)
                            {
                                target = ArrayUtil.divisorC - 1;
                            }
                        }
                        counts[target] = this.reserveTiles(piles[target], counts[target], 4, 0, 12);
                    }
                    else
                    {
                        target = ArrayUtil.randomInt(3);
                        counts[target] = this.reserveTiles(piles[target], counts[target], 4, 0, 12);
                    }
                }
            }
            else
            {
                if (ArrayUtil.randomInt(100) < 25)
                {
                    // bonusSeat comes from randomInt(4), so four seats are assumed in this branch.
                    bonusSeat = ArrayUtil.randomInt(4);

                    // Moves 52 and 53 from every block of 54 to the bonus seat; with factor 2 that
                    // is 52, 53, 106 and 107.
                    for (pick = 0; pick < ArrayUtil.factor; ++pick)
                    {
                        piles[bonusSeat][counts[bonusSeat]] = this.cards[52 + pick * 54];
                        ++counts[bonusSeat];
                        piles[bonusSeat][counts[bonusSeat]] = this.cards[53 + pick * 54];
                        ++counts[bonusSeat];
                        this.cardVisible[52 + pick * 54] = true;
                        this.cardVisible[53 + pick * 54] = true;
                    }

                    bonusGiven = 1;
                }

                switch (choice)
                {
                // Pattern 0 with a bonus: when the roll is below 35, the bonus seat and one other
                // seat each get a 6 to 8 group; otherwise this switch adds nothing. Without a
                // bonus, two different random seats get one group each.
                case 0:
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 35)
                        {
                            pick = ArrayUtil.randomInt(3) + 6;
                            counts[bonusSeat] = this.reserveTiles(piles[bonusSeat], counts[bonusSeat], pick, 0, 12);
                            if (ArrayUtil.randomInt(100) < 33)
                            {
                                target = bonusSeat + 1;
                                if (target >= ArrayUtil.divisorC)
                                {
                                    target = 0;
                                }
                            }
                            else if (ArrayUtil.randomInt(100) >= 33 && ArrayUtil.randomInt(100) < 66)
                            {
                                target = bonusSeat - 1;
                                if (target < 0)
                                {
                                    target = ArrayUtil.divisorC - 1;
                                }
                            }
                            else
                            {
                                // Picks the seat two places back, wrapping. With 4 seats, seat 1
                                // gives -1 and becomes 3, and seat 0 gives -2 and becomes 2.
                                target = bonusSeat - 2;
                                if (target < -1)
                                {
                                    target = ArrayUtil.divisorC - 2;
                                }
                                else if (target < 0)
                                {
                                    target = ArrayUtil.divisorC - 1;
                                }
                            }

                            other = ArrayUtil.randomInt(3) + 6;
                            counts[target] = this.reserveTiles(piles[target], counts[target], other, 0, 12);
                        }
                    }
                    else
                    {
                        pick = ArrayUtil.randomInt(4);
                        other = ArrayUtil.randomInt(3) + 6;
                        counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);

                        // Redraws until the seat differs from pick. This ends only if randomInt(4)
                        // can return some other seat.
                        for (other = ArrayUtil.randomInt(4); other == pick; other = ArrayUtil.randomInt(4))
                        {
                            ;
                        }

                        target = other;
                        other = ArrayUtil.randomInt(3) + 6;
                        counts[target] = this.reserveTiles(piles[target], counts[target], other, 0, 12);
                    }
                    break;
                case 1:
                    // Pattern 1 with a bonus: when the roll is below 40, every other seat gets a
                    // group; otherwise the bonus seat and two distinct other seats do. Without a
                    // bonus, all seats except one random seat get a group.
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 40)
                        {
                            for (pick = 0; pick < ArrayUtil.divisorC; ++pick)
                            {
                                if (pick != bonusSeat)
                                {
                                    other = ArrayUtil.randomInt(3) + 6;
                                    counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);
                                }
                            }
                        }
                        else
                        {
                            pick = ArrayUtil.randomInt(3) + 6;
                            counts[bonusSeat] = this.reserveTiles(piles[bonusSeat], counts[bonusSeat], pick, 0, 12);

                            for (pick = ArrayUtil.randomInt(4); pick == bonusSeat; pick = ArrayUtil.randomInt(4))
                            {
                                ;
                            }

                            other = ArrayUtil.randomInt(3) + 6;
                            counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);

                            // Two seats are excluded here, so randomInt(4) must be able to reach
                            // at least one further seat.
                            for (other = ArrayUtil.randomInt(4); other == pick || other == bonusSeat; other = ArrayUtil.randomInt(4))
                            {
                                ;
                            }

                            target = ArrayUtil.randomInt(3) + 6;
                            counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                        }
                    }
                    else
                    {
                        pick = ArrayUtil.randomInt(4);

                        for (other = 0; other < ArrayUtil.divisorC; ++other)
                        {
                            if (other != pick)
                            {
                                target = ArrayUtil.randomInt(3) + 6;
                                counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                            }
                        }
                    }
                    break;
                case 2:
                    // As pattern 0, but the chosen other seat gets two groups. Without a bonus,
                    // one of the two chosen seats also gets a second group.
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 35)
                        {
                            pick = ArrayUtil.randomInt(3) + 6;
                            counts[bonusSeat] = this.reserveTiles(piles[bonusSeat], counts[bonusSeat], pick, 0, 12);
                            if (ArrayUtil.randomInt(100) < 33)
                            {
                                target = bonusSeat + 1;
                                if (target >= ArrayUtil.divisorC)
                                {
                                    target = 0;
                                }
                            }
                            else if (ArrayUtil.randomInt(100) >= 33 && ArrayUtil.randomInt(100) < 66)
                            {
                                target = bonusSeat - 1;
                                if (target < 0)
                                {
                                    target = ArrayUtil.divisorC - 1;
                                }
                            }
                            else
                            {
                                target = bonusSeat - 2;
                                if (target < -1)
                                {
                                    target = ArrayUtil.divisorC - 2;
                                }
                                else if (target < 0)
                                {
                                    target = ArrayUtil.divisorC - 1;
                                }
                            }

                            other = ArrayUtil.randomInt(3) + 6;
                            counts[target] = this.reserveTiles(piles[target], counts[target], other, 0, 12);
                            other = ArrayUtil.randomInt(3) + 6;
                            counts[target] = this.reserveTiles(piles[target], counts[target], other, 0, 12);
                        }
                    }
                    else
                    {
                        pick = ArrayUtil.randomInt(4);
                        other = ArrayUtil.randomInt(3) + 6;
                        counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);

                        for (other = ArrayUtil.randomInt(4); other == pick; other = ArrayUtil.randomInt(4))
                        {
                            ;
                        }

                        target = ArrayUtil.randomInt(3) + 6;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                        if (ArrayUtil.randomInt(100) < 50)
                        {
                            extra = ArrayUtil.randomInt(3) + 6;
                            counts[pick] = this.reserveTiles(piles[pick], counts[pick], extra, 0, 12);
                        }
                        else
                        {
                            extra = ArrayUtil.randomInt(3) + 6;
                            counts[other] = this.reserveTiles(piles[other], counts[other], extra, 0, 12);
                        }
                    }
                    break;
                case 3:
                    // As pattern 1, plus one more group for a non-bonus seat, or without a bonus
                    // for a seat other than the one left out.
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 40)
                        {
                            for (pick = 0; pick < ArrayUtil.divisorC; ++pick)
                            {
                                if (pick != bonusSeat)
                                {
                                    other = ArrayUtil.randomInt(3) + 6;
                                    counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);
                                }
                            }

                            while ((pick = ArrayUtil.randomInt(4)) == bonusSeat)
                            {
                                ;
                            }

                            other = ArrayUtil.randomInt(3) + 6;
                            counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);
                        }
                        else
                        {
                            pick = ArrayUtil.randomInt(3) + 6;
                            counts[bonusSeat] = this.reserveTiles(piles[bonusSeat], counts[bonusSeat], pick, 0, 12);

                            for (pick = ArrayUtil.randomInt(4); pick == bonusSeat; pick = ArrayUtil.randomInt(4))
                            {
                                ;
                            }

                            other = ArrayUtil.randomInt(3) + 6;
                            counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);

                            for (other = ArrayUtil.randomInt(4); other == pick || other == bonusSeat; other = ArrayUtil.randomInt(4))
                            {
                                ;
                            }

                            target = ArrayUtil.randomInt(3) + 6;
                            counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                            if (ArrayUtil.randomInt(100) < 50)
                            {
                                extra = ArrayUtil.randomInt(3) + 6;
                                counts[pick] = this.reserveTiles(piles[pick], counts[pick], extra, 0, 12);
                            }
                            else
                            {
                                extra = ArrayUtil.randomInt(3) + 6;
                                counts[other] = this.reserveTiles(piles[other], counts[other], extra, 0, 12);
                            }
                        }
                    }
                    else
                    {
                        pick = ArrayUtil.randomInt(4);

                        for (other = 0; other < ArrayUtil.divisorC; ++other)
                        {
                            if (other != pick)
                            {
                                target = ArrayUtil.randomInt(3) + 6;
                                counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                            }
                        }

                        while ((other = ArrayUtil.randomInt(4)) == pick)
                        {
                            ;
                        }

                        target = ArrayUtil.randomInt(3) + 6;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                    }
                    break;
                case 4:
                    // Every seat gets a 6 to 8 group, except that the bonus seat skips it when its
                    // roll is below 15.
                    for (pick = 0; pick < ArrayUtil.divisorC; ++pick)
                    {
                        if (bonusGiven == 0 || pick != bonusSeat || ArrayUtil.randomInt(100) >= 15)
                        {
                            target = ArrayUtil.randomInt(3) + 6;
                            counts[pick] = this.reserveTiles(piles[pick], counts[pick], target, 0, 12);
                        }
                    }
                }

                // Second pass of smaller 4 to 5 card groups, added on top of the first pass. Here
                // pick is reused as the pattern number, not a seat. Pattern 0 gives one group
                // each. Pattern 1 adds one for a random seat. Pattern 2 adds three for one seat.
                // Pattern 3 adds two for one seat and two for a different seat. Pattern 4 is
                // pattern 3 plus one more group for either of those two seats.
                switch (pick = ArrayUtil.randomInt(5))
                {
                case 0:
                    for (other = 0; other < ArrayUtil.divisorC; ++other)
                    {
                        target = ArrayUtil.randomInt(2) + 4;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                    }
                    break;
                case 1:
                    for (other = 0; other < ArrayUtil.divisorC; ++other)
                    {
                        target = ArrayUtil.randomInt(2) + 4;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                    }

                    target = ArrayUtil.randomInt(4);
                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);
                    break;
                case 2:
                    for (other = 0; other < ArrayUtil.divisorC; ++other)
                    {
                        target = ArrayUtil.randomInt(2) + 4;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                    }

                    target = ArrayUtil.randomInt(4);
                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);
                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);
                    size = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], size, 0, 12);
                    break;
                case 3:
                    for (other = 0; other < ArrayUtil.divisorC; ++other)
                    {
                        target = ArrayUtil.randomInt(2) + 4;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                    }

                    target = ArrayUtil.randomInt(4);
                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);

                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);

                    for (extra = ArrayUtil.randomInt(4); extra == target; extra = ArrayUtil.randomInt(4))
                    {
                        ;
                    }

                    size = ArrayUtil.randomInt(2) + 4;
                    counts[extra] = this.reserveTiles(piles[extra], counts[extra], size, 0, 12);

                    nextSize = ArrayUtil.randomInt(2) + 4;
                    counts[extra] = this.reserveTiles(piles[extra], counts[extra], nextSize, 0, 12);
                    break;
                case 4:
                    for (other = 0; other < ArrayUtil.divisorC; ++other)
                    {
                        target = ArrayUtil.randomInt(2) + 4;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                    }

                    target = ArrayUtil.randomInt(4);
                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);

                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);

                    for (extra = ArrayUtil.randomInt(4); extra == target; extra = ArrayUtil.randomInt(4))
                    {
                        ;
                    }

                    size = ArrayUtil.randomInt(2) + 4;
                    counts[extra] = this.reserveTiles(piles[extra], counts[extra], size, 0, 12);

                    nextSize = ArrayUtil.randomInt(2) + 4;
                    counts[extra] = this.reserveTiles(piles[extra], counts[extra], nextSize, 0, 12);
                    if (ArrayUtil.randomInt(100) < 50)
                    {
                        int lastSize = ArrayUtil.randomInt(2) + 4;
                        counts[target] = this.reserveTiles(piles[target], counts[target], lastSize, 0, 12);
                    }
                    else
                    {
                        int lastSize = ArrayUtil.randomInt(2) + 4;
                        counts[extra] = this.reserveTiles(piles[extra], counts[extra], lastSize, 0, 12);
                    }
                }
            }

            // taken includes the bonus cards as well as every group reserved above.
            for (pick = 0; pick < ArrayUtil.divisorC; ++pick)
            {
                taken += counts[pick];
            }

            pick = 0;
            // From here on the gathering, fill and write-back match mode 1, with taken in place of
            // sum.
            Card[] rest = new Card[this.cards.length - taken];

            int position;
            for (position = 0; position < this.cards.length; ++position)
            {
                if (position <= this.cardVisible.length - 1 &&
                    position <= this.cards.length - 1 &&
                    pick <= rest.length - 1 &&
                    !this.cardVisible[position])
                {
                    rest[pick] = this.cards[position];
                    ++pick;
                }
            }

            this.table.removeItems(rest);
            pick = 0;

            for (position = 0; position < ArrayUtil.divisorC; ++position)
            {
                for (other = counts[position]; other < piles[position].length; ++other)
                {
                    piles[position][other] = rest[pick];
                    ++pick;
                }
            }

            for (position = 0; position < ArrayUtil.offsetB; ++position)
            {
                this.cards[ArrayUtil.divisorC * ArrayUtil.quotient + position] = rest[pick];
                ++pick;
            }

            for (position = 0; position < ArrayUtil.divisorC; ++position)
            {
                for (other = 0; other < piles[position].length; ++other)
                {
                    this.cards[other + ArrayUtil.quotient * position] = piles[position][other];
                }
            }
        }
    }
}

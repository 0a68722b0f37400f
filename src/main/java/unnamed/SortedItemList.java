package unnamed;

/**
 * Utility class for storing and manipulating Card arrays
 */
public class SortedItemList extends Card
{
    /**
     * Zero or less means unlocked. lock sets the count to 1 and unlock subtracts 1, so any number
     * of lock calls is undone by a single unlock.
     */
    private int lockCount;

    /**
     * The id argument is not used.
     */
    public final void lock(int id)
    {
        lockCount = 1;
    }

    public final boolean isLocked()
    {
        if (lockCount > 0)
            return true;

        return false;
    }

    public final void unlock()
    {

        // There is no lower bound, so unlocking an unlocked list makes the count negative. The
        // list then stays unlocked until the next lock resets the count to 1.
        lockCount--;
    }

    private Card[] items;
    public MeldEncoder parent;
    public Card[] sorted;
    public int duplicateCount;

    /**
     * Constructs a new <CODE>SortedItemList</CODE> object
     *
     * @param _items       Array of <CODE>Card</CODE> objects to add
     * @param start        Start index
     * @param _length      Number of cards to add
     * @param _duplicates  Duplicate count
     * @param _parent      Parent encoder
     * @param entity       Creature (unused)
     */
    public SortedItemList(
            Card[] _items,
            int start,
            int _length,
            int _duplicates,
            MeldEncoder _parent,
            Creature entity)
    {

        // Copies _length cards from _items starting at start. start + _length must not exceed
        // _items.length or arraycopy throws. The entity argument is not stored.
        items = new Card[_length];

        System.arraycopy(_items, start, items, 0, _length);
        // The constructor and every mutator re-sort, so items stays ordered between calls.
        sortItems();

        duplicateCount = _duplicates;
        parent = _parent;
    }

    /**
     * Removes the sorted elements from list
     */
    public void removeSortedItems()
    {
        removeItems(sorted);
    }

    /**
     * Excludes specified Card objects from the list
     *
     * @param remove  Cards to remove
     */
    public void removeItems(final Card[] remove)
    {
        // The new array holds the items that matched no card of remove; see excluding.
        items = excluding(items, remove);

        sortItems();
    }

    /**
     * Adds specified range of cards to list
     *
     * @param _in      Input cards
     * @param _start   Index of first element (inclusive) of range
     * @param _length  Number of elements to add
     */
    public void addRange(Card[] _in, int _start, int _length)
    {
        Card[] items = this.items;
        int length = _length;
        int start = _start;
        Card[] in = _in;

        // Appends the range after the current items and then re-sorts everything, so where the
        // cards are inserted does not matter.
        Card[] newArr = new Card[items.length + length];

        System.arraycopy(items, 0, newArr, 0, items.length);
        System.arraycopy(in, start, newArr, items.length, length);

        this.items = newArr;
        sortItems();
    }

    /**
     * Sorts the items based on rank and suit
     */
    private void sortItems()
    {
        // Bubble sort. A pair is swapped only when isLower(earlier, later) holds, so cards for
        // which neither is lower keep their relative order. Pass y leaves the last y + 1 slots
        // final.
        int x;
        int y;

        all_loop:

        for (y = 0; y < items.length - 1; y++)
            for (x = 0; x < items.length - y - 1; x++)
            {
                if (isLower(items[x], items[x + 1]))
                {
                    swap(items, x, x + 1);
                }
            }


    }

    /**
     * Sorts sorted array
     */
    public final void sortSorted()
    {
        // Same bubble sort on the public sorted array, which must be set before this is called.
        int x;
        int y;

        all_loop:

        for (y = 0; y < sorted.length - 1; y++)
            for (x = 0; x < sorted.length - y - 1; x++)
            {
                if (isLower(sorted[x], sorted[x + 1]))
                {
                    swap(sorted, x, x + 1);
                }
            }

    }

    /**
     * Applies specified ordering to given array
     *
     * @param Values    Array to sort
     * @param ordering  Ordering scheme
     */
    public static void applyOrdering(Card[] Values, byte[] ordering)
    {
        int x;
        int z;

        // Values of ordering[0] not listed below keep splitSize 1 and triplet 3.
        int splitSize = 1;
        int triplet = 3;

        switch (ordering[0])
        {
            case 3:
            case 12:
                splitSize = 5;
                triplet = 3;
                break;

            case 4:
            case 13:
                splitSize = 4;
                triplet = 3;
                break;

            case 5:
                splitSize = 6;
                triplet = 4;
                break;

            case 6:
                splitSize = 8;
                triplet = 4;
                break;
        }

        // Integer division, e.g. 10 cards with splitSize 5 give 2 splits. Leftover cards are not
        // counted.
        int splits = Values.length / splitSize;
        int start = 0;

        // start ends at the index of the first card of rank ordering[1], or at Values.length when
        // no card has that rank.
        splits_clear:

        for (int i = 0; i < Values.length; i++)
        {
            if (Values[i].getRank() == ordering[1])
            {
                break splits_clear;
            }
            start++;
        }

        int cpos = 0;

        // Walks the splits from last to first and each group's cards from last to first. Each card
        // is swapped into the tail, one slot further left per card. Every index start + triplet *
        // z + x must lie inside Values.
        int step = splits - 1;

        all_loop:

        for (z = step; z >= 0; z--)
        {
            for (x = triplet - 1; x >= 0; x--)
            {
                swap(Values, start + (triplet * z) + x, Values.length - 1 - cpos);
                cpos++;
            }
        }

        // Integer arithmetic, e.g. splitSize 5, triplet 3 and ordering[2] = 10 give 2 * 10 / 5 =
        // 4. Only the first sortedEnd cards are re-sorted afterwards.
        int sortedEnd = ((splitSize - triplet) * ordering[2]) / splitSize;

        if (sortedEnd > Values.length)
            sortedEnd = Values.length;

        final int ct = sortedEnd;
        final Card[] items = Values;
        int x2;
        int y2;

        all_loop:

        for (y2 = 0; y2 < ct - 1; y2++)
            for (x2 = 0; x2 < ct - y2 - 1; x2++)
            {
                if (isLower(items[x2], items[x2 + 1]))
                {
                    swap(items, x2, x2 + 1);
                }
            }


    }

    /**
     * Returns item count
     *
     * @return Number of items in the list
     */
    public final int size()
    {
        return items.length;
    }

    /**
     * Generates numerical code for given Card objects
     *
     * @param toarray  List of Card objects
     *
     * @return Array of codes for given cards
     */
    public static int[] codesOf(final Card[] toarray)
    {
        // Each entry is the card's rank, not its toCode value.
        int[] Values = new int[toarray.length];

        all_loop:

        for (int i = 0; i < toarray.length; i++)
        {
            Values[i] = toarray[i].getRank();
        }

        return Values;
    }

    /**
     * Gets first item in list
     *
     * @return First item in list
     */
    public final Card first()
    {
        return items[0];
    }

    /**
     * Gets last item in list
     *
     * @return Last item in list
     */
    public final Card last()
    {
        return items[items.length - 1];
    }

    /**
     * Gets specified item in list
     *
     * @param index  Index of item to get
     *
     * @return Item in list at specified index
     */
    public final Card get(int index)
    {
        // Any index outside the list gives null instead of an exception.
        try
        {
            return items[index];
        }

        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Gets the internal list
     *
     * @return All items in list
     */
    public final Card[] getItems()
    {
        return items;
    }

    /**
     * Determines if there are any items within the list
     *
     * @return True if the list is empty
     */
    public final boolean isEmpty()
    {
        if (items.length == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Excludes specified Card objects from a list
     *
     * @param items   Source list
     * @param _remove  Cards to remove
     *
     * @return Array of cards not found in _remove
     */
    private Card[] excluding(
            Card[] items,
            Card[] _remove)
    {

        Card[] remove = _remove;

        // Sized for every item, then cut to the items kept, so a card of remove that matches no
        // item loses none of them.
        Card[] newList =
                new Card[items.length];

        try
        {
            int pos = 0;
            int removeCount = 0;

            boolean removing;
            all_loop:

            for (int i = 0; i < items.length; i++)
            {
                removing = false;

                Card item = items[i];
                // Matching compares toCode values. The search resumes after the number of matches
                // so far, so remove must list its cards in the same order as they appear in items.
                search_loop:

                for (int j = removeCount; j < remove.length; j++)
                {
                    if (item.toCode() == remove[j].toCode())
                    {
                        removing = true;
                        break;
                    }
                }

                if (removing)
                {
                    removeCount++;
                    continue;
                }

                newList[pos] = items[i];

                pos++;
            }

            Card[] kept = new Card[pos];
            System.arraycopy(newList, 0, kept, 0, pos);
            newList = kept;
        }

        catch(Exception e)
        {
            // Only a null card lands here. The cards to remove are printed and the uncut array is
            // returned.
            all_loop:

            for (int i = 0; i < remove.length; i++)
            {
                System.out.println(remove[i]);
            }
        }

        return newList;
    }

    /**
     * Swaps two Card objects in an array
     *
     * @param items   List to operate on
     * @param index1  Index of first element to swap
     * @param index2  Index of second element to swap
     */
    private static void swap(Card[] items, int index1, int index2)
    {
        if (index1 == index2)
            return;

        Card temp;
        temp = items[index2];
        items[index2] = items[index1];
        items[index1] = temp;
    }

    /**
     * Deselects all cards placed in list
     */
    public final void deselectAll()
    {
        // Deselects each stored card; the array itself is not replaced.
        loop:

        for (int i = 0; i < items.length; i++)
        {
            items[i].deselect();
        }

    }

    /**
     * Flips all cards in the array
     * 
     * @param cards Cards to flip
     */
    protected static void flipAll(Card[] cards)
    {
        loop:

        for (int i = 0; i < cards.length; i++)
        {
            cards[i].flip();
        }

    }

}

package unnamed;

import java.util.Vector;

/**
 * Vector implementation with a separate read cursor
 *
 */
public final class CursorVector extends Vector
{
    int cursor = 0;

    /**
     * Gets size of vector
     *
     * @return Number of elements in the vector
     */
    public final int count()
    {
        return super.size();
    }

    /**
     * Gets the next item in the vector
     *
     * @return The item at the cursor, or null once the end is reached (the cursor is then reset)
     */
    public final Object next()
    {
        Object item = null;

        // Past the end, next returns null once and rewinds. A stored null therefore reads the same
        // as the end, and the following call starts over at index 0.
        if (cursor >= super.size())
        {
            cursor = 0;

            return null;
        }

        if (super.size() != 0)
        {
            item = super.elementAt(cursor);
        }

        cursor++;

        return item;
    }
}

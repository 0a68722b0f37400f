/*
 * Keeps up to capacity Drawable slots, each with a visibility flag, and paints the visible,
 * non-null ones in slot order, so later slots draw over earlier ones. Slots match by reference:
 * add reuses an existing slot instead of adding a second one, replace swaps a drawable in place,
 * and remove closes the gap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DrawableList implements Drawable {

    private final boolean[] visible;
    private final Drawable[] items;
    private int ignored = 0;
    private int ignored2 = 0;
    private int count = 0;

    public DrawableList() {
        this(0, 0, 16);
    }

    public DrawableList(int x, int y, int capacity) {
        items = new Drawable[capacity];
        visible = new boolean[capacity];
    }

    /** Adds or finds a drawable and marks its slot visible. */
    public final int add(Drawable drawable) {
        int slot;
        // Scans for the same reference. When none is found, slot ends at count, and that slot must
        // be below capacity.
        for (slot = 0; slot < count && items[slot] != drawable; slot++) {}
        if (slot < count)
            System.out.println("bucket cover");
        // A slot that is found is made visible again without being appended a second time.
        visible[slot] = true;
        if (count == slot) {
            count++;
            items[slot] = drawable;
        }
        return slot;
    }

    public final boolean replace(Drawable oldDrawable, Drawable newDrawable) {
        for (int i = 0; i < count; i++) {
            if (items[i] == oldDrawable) {
                items[i] = newDrawable;
                visible[i] = true;
                return true;
            }
        }
        return false;
    }

    public final int indexOf(Drawable drawable) {
        for (int i = 0; i < count; i++)
            if (items[i] == drawable)
                return i;
        return -1;
    }

    /**
     * The slots after the removed one move down, keeping their paint order, so count shrinks by one.
     */
    public final void remove(Drawable drawable) {
        int i;
        for (i = count - 1; i >= 0 && items[i] != drawable; i--) {}
        if (i >= 0) {
            for (; i < count - 1; i++) {
                items[i] = items[i + 1];
                visible[i] = visible[i + 1];
            }
            // Clears the last slot after the shift, so no reference is left past count.
            items[--count] = null;
        }
    }

    public final void clear() {
        if (items == null)
            return;
        for (int i = 0; i < count; i++)
            items[i] = null;
        count = 0;
    }

    public final void paint(Graphics g, int offX, int offY) {
        for (int i = 0; i < count; i++)
            if (visible[i] && items[i] != null)
                items[i].paint(g, offX, offY);
    }
}

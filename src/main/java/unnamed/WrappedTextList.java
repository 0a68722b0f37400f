/*
 * Breaks a string into lines no wider than the item width and shows a scrolling window of them.
 * wrapText records each line as a slice of one char array in three parallel arrays, then calls
 * reset. updateFlags loads the slices starting at scrollOffset into the row renderers, and paint
 * draws those rows stacked downward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WrappedTextList extends ScrollableList {
    private final StringRenderer[] items;
    private final int gap;
    /**
     * Indexed by line number, each line is a start and length within a shared char array, and no
     * characters are copied.
     */
    private final char[][] lineText;

    private final int[] lineStart;

    private final int[] lineLength;

    private int[] lineBreaks = null;


    public WrappedTextList(BitmapFont renderer, int capacity, int itemWidth, int itemHeight, boolean wrap, int gap) {
        super(renderer, capacity, itemWidth, itemHeight, wrap, gap);
        this.gap = gap;
        // Holds one renderer per visible row, reused as the window scrolls.
        this.items = StringRenderer.createArray(renderer, itemWidth, this.visibleRows);

        this.lineText = new char[capacity][];
        this.lineStart = new int[capacity];
        this.lineLength = new int[capacity];
    }

    public final void resetScroll() {
        for (int i = 0; i < this.itemCount; ++i) {
            this.lineText[i] = null;
        }
        super.resetScroll();
    }

    private int addLine(final char[] text, final int start, final int len) {
        if (this.itemCount < this.capacity) {
            this.lineText[this.itemCount] = text;
            this.lineStart[this.itemCount] = start;
            this.lineLength[this.itemCount] = len;
            // Returns the new line's index, or -1 once capacity is full; wrapText ignores it, so
            // extra lines are dropped.
            return ++this.itemCount - 1;
        } else {
            return -1;
        }
    }

    public final int wrapText(final String text) {
        final char[] txtChars = text.toCharArray();
        this.resetScroll();

        int i = 0;
        int textLen;
        // Trim trailing spaces and zero-width spaces
        for (textLen = txtChars.length; textLen > 0 && (txtChars[textLen - 1] == ' ' || txtChars[textLen - 1] == '\u200B'); --textLen) {
        }

        int pos = i;
        int end = 0;
        int start = 0;
        // The inner loop advances i along with pos, so this is one pass and the outer loop ends
        // when it does.
        while (i < textLen) {
            for (pos = i; pos < textLen; pos++) {
                if (this.renderer.measureWidth(txtChars, end, pos - end) >= this.itemWidth && end < i) {
                    this.addLine(txtChars, end, ((start - end > 1) ? (start - end + 1) : (start - end)));
                    end = i;
                }
                // A newline ends the current line without itself, so "hello\nworld" adds start 0,
                // length 5 and moves end to 6.
                if (pos < textLen && txtChars[pos] == '\n') {
                    this.addLine(txtChars, end, pos - end);
                    end = pos + 1;
                }
                i = pos + 1;
                start = pos;
            }
        }
        // Emits the leftover tail; an empty or all-space string yields no lines.
        if (pos == textLen && pos - end > 0) {
            this.addLine(txtChars, end, pos - end);
        }
        this.reset();
        return this.itemCount;
    }

    protected final void updateFlags() {
        super.updateFlags();

        // Row i shows line scrollOffset + i, and rows past the last line are cleared.
        for (int i = 0, l = this.scrollOffset; i < this.visibleRows; ++i, ++l) {
            if (l < this.itemCount) {
                this.items[i].setCharRangeWithWidths(
                        this.lineText[l],
                        this.lineStart[l],
                        this.lineLength[l],
                        null
                );
            } else {
                this.items[i].reset();
            }
        }
    }

    protected final boolean handleKey(boolean previous, boolean next) {
        // Scroll previous
        if (previous && (this.scrollOffset > 0 || this.wrap)) {
            --this.scrollOffset;
            if (this.scrollOffset < 0) {
                this.scrollOffset = this.itemCount - 1;
            }
        }

        // Scroll next
        if (next && (this.scrollOffset + this.visibleRows < this.itemCount || this.wrap)) {
            ++this.scrollOffset;
            if (this.scrollOffset >= this.itemCount) {
                this.scrollOffset = 0;
            }
        }

        // Refresh array to display new items
        this.updateFlags();
        // Reports the key as handled whenever either flag is set, even if the offset did not move.
        if (previous || next) {
            return true;
        }
        return false;
    }

    public final void paint(Graphics g, int x, int y) {
        super.paint(g, x, y);

        for (int i = (this.itemCount < this.visibleRows) ? this.itemCount : this.visibleRows; --i >= 0; ) {
            // Rows are drawn last to first, maxSpan + gap apart, so with span 12 and gap 2, row 2
            // sits at y + 28.
            items[i].paint(g, x, y + i * (super.renderer.maxSpan + this.gap));
        }
    }

    public final Drawable setPosition(int x, int y, int anchor) {
        super.setPosition(x, y, anchor);
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].setPosition(x, y, anchor);
        }
        return this;
    }
}

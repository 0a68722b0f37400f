/*
 * Stores up to maxItems lines as char arrays, each with a caller value, and shows a window of
 * visibleRows lines starting at scrollOffset. updateFlags rebinds each row renderer to its line,
 * stacks the rows renderer.maxSpan + gap apart, and works out where the side images of the
 * selected line go. selected is a line index, while renderers are indexed by row, that is selected
 * - scrollOffset. The glyph painter must therefore move between rows whenever either value
 * changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrollable panel that displays multiple text lines using one or two
 * BitmapFont renderers (normal and highlighted). The y-position of each
 * row is computed based on the font's line height.
 */
public final class TextPanel extends ScrollableList {

    /** Highlight animated glyphs for the currently selected row. */
    private BounceAnimator glyphPainter = null;

    /** Normal-state cell renderers (one per visible row). */
    private final StringRenderer[] cellViews;
    /** Highlighted-state cell renderers (one per visible row). */
    private final StringRenderer[] altCellViews;

    private final char[][] textLines;
    private final int[] textOffsets;
    private final int[] textLengths;
    private final int[] textPositions;
    private int selected;
    private final int gap;
    private int leftX, rightX;
    private int lineY;
    private boolean hasAltCells;
    private Image leftImage;
    private Image rightImage;

    public TextPanel(BitmapFont primary, BitmapFont secondary, int maxItems,
                     int parentW, int parentH, boolean selectable, int itemSpacing) {
        super(primary, maxItems, 240, 320, true, itemSpacing);
        gap = itemSpacing;

        cellViews = StringRenderer.createArray(primary, 240, visibleRows);
        if (secondary != null) {
            hasAltCells = true;
            System.out.println("double bmf");
            altCellViews = StringRenderer.createArray(secondary, 240, visibleRows);
        } else {
            hasAltCells = false;
            System.out.println("single bmf");
            altCellViews = null;
        }

        textLines = new char[maxItems][];
        textOffsets = new int[maxItems];
        textLengths = new int[maxItems];
        textPositions = new int[maxItems];
    }

    public final void setImages(String leftPath, String rightPath) {
        try {
            if (leftPath == null) {
                leftImage = null;
            } else {
                leftImage = Image.createImage(leftPath);
            }
            if (rightPath == null) {
                rightImage = null;
            } else {
                // If loading throws, rightImage keeps its previous value.
                rightImage = Image.createImage(rightPath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void resetScroll() {
        leftImage = null;
        rightImage = null;
        // Clears only the lines below itemCount, before the superclass reset runs.
        for (int i = 0; i < itemCount; i++)
            textLines[i] = null;
        super.resetScroll();
    }

    public final void reset() {
        System.out.println("reset");
        selected = 0;
        for (int i = 0; i < visibleRows; i++)
            cellViews[i].setGlyphPainter((BounceAnimator) null);
        // Matches selected 0 and scrollOffset 0, so only row 0 carries the glyph painter.
        cellViews[0].setGlyphPainter(glyphPainter);
        scrollOffset = 0;
        updateFlags();
    }

    /** Adds a text string with an associated value returned for the selected row. */
    public final TextPanel addLine(String text, int textIndex) {
        char[] chars = text.toCharArray();
        // Lines past capacity are dropped, but the panel is still returned so calls can chain.
        if (itemCount < capacity) {
            textLines[itemCount] = chars;
            textOffsets[itemCount] = 0;
            textLengths[itemCount] = chars.length;
            textPositions[itemCount] = textIndex;
            itemCount++;
        }
        return this;
    }

    public final int getTextPosition() {
        // Returns the textIndex that addLine stored for the selected line.
        return textPositions[selected];
    }

    public final void setGlyphPainter(BounceAnimator glyphPainter) {
        this.glyphPainter = glyphPainter;
    }

    // ---- ScrollableList overrides ----

    protected final void updateFlags() {
        super.updateFlags();
        // Row k shows line scrollOffset + k. A null line leaves that row's renderer as it was.
        int j = scrollOffset;
        int k = 0;
        while (k < visibleRows) {
            if (textLines[j] != null) {
                cellViews[k].setCharRange(textLines[j], textOffsets[j], textLengths[j]);
                cellViews[k].setPosition(lineX, yOffset + k * (renderer.maxSpan + gap), anchor);
                if (hasAltCells) {
                    altCellViews[k].setCharRange(textLines[j], textOffsets[j], textLengths[j]);
                    altCellViews[k].setPosition(lineX, yOffset + k * (renderer.maxSpan + gap), anchor);
                }
            }
            k++;
            j++;
        }

        // This row index is valid only while the selected line is inside the window.
        int i = selected - scrollOffset;
        leftX = 0;
        rightX = cellViews[i].textWidth;
        // With bit 4 clear, bit 1 splits the text width around lineX, and bit 8 puts it all to
        // the left. For example, width 60 with bit 1 gives hints at lineX - 34 and lineX +
        // 34.
        if ((anchor & 4) == 0) {
            if ((anchor & 1) != 0) {
                rightX /= 2;
                leftX = -rightX;
            } else if ((anchor & 8) != 0) {
                leftX = -rightX;
                rightX = 0;
            }
        }
        // Adds a 4-pixel margin on each side. With bit 8 and width 60 the hints land at lineX - 64
        // and lineX + 4; with bit 4 set they land at lineX - 4 and lineX + 64.
        leftX += lineX - 4;
        rightX += lineX + 4;
        // Uses the same row stride as the renderer positions above, so lineY matches the selected
        // row.
        lineY = yOffset + i * (renderer.maxSpan + gap);
    }

    protected final boolean handleKey(boolean up, boolean down) {
        if (up || down) {
            // The painter leaves the old row before scroll and updateFlags can change selected and
            // scrollOffset, and it is attached to the new row afterwards.
            cellViews[selected - scrollOffset].setGlyphPainter((BounceAnimator) null);
            selected = scroll(up, down, selected);
            updateFlags();
            cellViews[selected - scrollOffset].setGlyphPainter(glyphPainter);
            return true;
        }
        return false;
    }

    public final void onFocus() {
        // Advances the glyph painter once per call, when one is set.
        if (glyphPainter != null)
            glyphPainter.advance();
    }

    public final void paint(Graphics g, int x, int y) {
        super.paint(g, x, y);
        // Rows paint from the last one up to row 0, so earlier rows draw over later ones. With two
        // fonts, rows that are not selected use the secondary renderers and the selected row uses
        // the primary ones.
        int lastRow = itemCount < visibleRows ? itemCount : visibleRows;
        lastRow--;
        for (int i = lastRow; i >= 0; i--) {
            if (hasAltCells && i + scrollOffset != selected)
                altCellViews[i].paint(g, x, y);
            else
                cellViews[i].paint(g, x, y);
        }
        // Anchor 10 is RIGHT | VCENTER and anchor 6 is LEFT | VCENTER. The left image therefore
        // ends at leftX and the right image starts at rightX, both centred 12 pixels below lineY.
        if (leftImage != null)
            g.drawImage(leftImage, x + leftX, y + lineY + 12, 10);
        if (rightImage != null)
            g.drawImage(rightImage, x + rightX, y + lineY + 12, 6);
    }
}

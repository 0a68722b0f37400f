/*
 * Lays out text as glyph indices with x offsets taken from a BitmapFont, and paints them at an
 * anchored position, inside an optional clip or through a BounceAnimator. When the font is not
 * loaded, it keeps the text as a String instead and passes it to the font's drawString. Callers
 * set the text, then call setPosition, which reads textWidth to centre or right-align, then paint.
 * The number of glyph slots is fixed by capacity at construction, and characters past it are
 * dropped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StringRenderer
implements Drawable {
    private BitmapFont font;
    private int capacity;
    private short[] glyphIndices;
    private short[] glyphOffsets;
    private int glyphCount = 0;
    /**
     * Running pen x in pixels. appendChars places each glyph at this value and then advances it,
     * so setting it first moves where the next segment starts.
     */
    int textWidth = 0;
    private BounceAnimator glyphPainter = null;
    private int posX;
    private int posY;
    private int clipX;
    private int clipWidth;
    private int clipHeight;
    private int clipY;
    /**
     * Set by setClip and never cleared here. When no glyphPainter is set, paint resets the
     * Graphics clip to the full 240x320 screen afterwards either way.
     */
    private boolean clipEnabled;
    private int anchor;
    private String plainText = null;
    /**
     * Copied from font.loaded; false switches appendChars, setPosition and paint to the plain
     * String path.
     */
    private boolean useGlyphs = true;

    public StringRenderer(BitmapFont bitmapFont, int capacity) {
        this.font = bitmapFont;
        this.capacity = capacity;
        this.glyphIndices = new short[capacity];
        this.glyphOffsets = new short[capacity];
        this.clipX = 0;
        this.clipY = 0;
        this.clipWidth = 240;
        this.clipHeight = 320;
        this.useGlyphs = bitmapFont.loaded;
    }

    public final StringRenderer setText(String text) {
        return this.setChars(text.toCharArray());
    }

    private StringRenderer setChars(char[] chars) {
        return this.setCharRange(chars, 0, chars.length);
    }

    public final StringRenderer setCharRange(char[] chars, int offset, int length) {
        this.glyphCount = 0;
        this.textWidth = 0;
        return this.appendChars(chars, offset, length);
    }

    /**
     * Example: the text A, tab, B with tabPositions {0, 50}. The tab sets textWidth to 0 and
     * appends A, then the trailing B starts at 50. Text after the last tab needs one more position
     * than there are tabs.
     */
    public final StringRenderer setCharRangeWithWidths(char[] chars, int offset, int length, int[] tabPositions) {
        if (tabPositions == null) {
            return this.setCharRange(chars, offset, length);
        }
        this.glyphCount = 0;
        this.textWidth = 0;
        int tabIndex = 0;
        int segmentStart = offset;
        int count = 0;
        int pos = offset;
        // each tab starts a new segment at the next tab position
        while (count < length) {
            if (chars[pos] == '\t') {
                this.textWidth = tabPositions[tabIndex++];
                this.appendChars(chars, segmentStart, pos - segmentStart);
                segmentStart = pos + 1;
            }
            ++count;
            ++pos;
        }
        if (segmentStart < offset + length) {
            this.textWidth = tabPositions[tabIndex];
            this.appendChars(chars, segmentStart, offset + length - segmentStart);
        }
        return this;
    }

    /**
     * In glyph mode the limit counts characters read, not glyphs stored, and characters the font
     * lacks (-1) are skipped with no advance. In plain mode the substring and its measured width
     * replace what was there instead of adding to it.
     */
    private StringRenderer appendChars(char[] chars, int offset, int length) {
        if (!this.useGlyphs) {
            this.plainText = new String(chars);
            this.plainText = this.plainText.substring(offset, offset + length);
            this.textWidth = this.font.measureWidth(chars, offset, length);
        } else {
            int glyph;
            if (this.glyphCount + length > this.capacity) {
                // Example: capacity 5 with 3 glyphs stored and length 4 reads only 2 characters.
                length = this.capacity - this.glyphCount;
            }
            int count = 0;
            int pos = offset;
            while (count < length) {
                if ((glyph = this.font.getGlyphIndex(chars[pos])) != -1) {
                    // Only glyphs with a width are stored to draw, but every found glyph advances
                    // the width.
                    if (this.font.hasWidth(glyph)) {
                        this.glyphIndices[this.glyphCount] = (short)glyph;
                        this.glyphOffsets[this.glyphCount++] = (short)this.textWidth;
                    }
                    this.textWidth += this.font.glyphAdvance[glyph];
                }
                ++count;
                ++pos;
            }
        }
        return this;
    }

    public final StringRenderer reset() {
        this.glyphCount = 0;
        this.textWidth = 0;
        return this;
    }

    public final StringRenderer setGlyphPainter(BounceAnimator painter) {
        this.glyphPainter = painter;
        return this;
    }

    public final int getTextWidth() {
        return this.textWidth;
    }

    /**
     * The anchor bits have the values of the Graphics constants. 4 LEFT leaves x as given, 1
     * HCENTER subtracts (textWidth + 1) / 2 (a width of 11 shifts by 6), and 8 RIGHT subtracts the
     * whole width. 64 BASELINE leaves y as given, while 16 TOP, 32 BOTTOM and 2 VCENTER shift it
     * by the font's offsets. In plain mode x and y are kept and the anchor is passed on to
     * drawString.
     */
    public final Drawable setPosition(int x, int y, int anchor) {
        this.anchor = anchor;
        if (this.useGlyphs) {
            if ((anchor & 4) == 0) {
                if ((anchor & 1) != 0) {
                    x -= (this.textWidth + 1) / 2;
                } else if ((anchor & 8) != 0) {
                    x -= this.textWidth;
                }
            }
            if ((anchor & 0x40) == 0) {
                if ((anchor & 0x10) != 0) {
                    y -= this.font.minOffset;
                } else if ((anchor & 0x20) != 0) {
                    y -= this.font.maxOffset;
                } else if ((anchor & 2) != 0) {
                    y += this.font.maxSpan / 2;
                }
            }
        }
        this.posX = x;
        this.posY = y;
        return this;
    }

    /**
     * With a glyphPainter set, each glyph goes through it with no clip change, and plain text is
     * not drawn. Otherwise the optional clip applies and is reset to the full screen at the end.
     */
    public final void paint(Graphics graphics, int offsetX, int offsetY) {
        int x = offsetX + this.posX;
        int y = offsetY + this.posY;
        if (this.glyphPainter != null) {
            for (int index = 0; index < this.glyphCount; ++index) {
                this.glyphPainter.draw(this.font, graphics, this.glyphIndices[index], x + this.glyphOffsets[index], y);
            }
            return;
        }
        if (this.clipEnabled) {
            graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        }
        if (!this.useGlyphs) {
            if (this.plainText != null) {
                this.font.drawString(graphics, this.plainText, x, y, this.anchor);
            }
        } else {
            for (int index = 0; index < this.glyphCount; ++index) {
                this.font.drawGlyph(graphics, this.glyphIndices[index], x + this.glyphOffsets[index], y);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Capacity equals the text length, so every character fits.
     */
    public static StringRenderer create(BitmapFont bitmapFont, String text) {
        StringRenderer renderer = new StringRenderer(bitmapFont, text.length());
        renderer.setChars(text.toCharArray());
        return renderer;
    }

    public static StringRenderer[] createArray(BitmapFont bitmapFont, int width, int count) {
        StringRenderer[] renderers = new StringRenderer[count];
        for (int index = 0; index < count; ++index) {
            // Capacity is how many of the narrowest glyphs fit in width; minAdvance is raised to 1
            // so the division never divides by zero. Example: width 120 with minAdvance 6 gives 20
            // slots.
            int advance = bitmapFont.minAdvance;
            if (advance < 1) {
                advance = 1;
            }
            renderers[index] = new StringRenderer(bitmapFont, width / advance);
        }
        return renderers;
    }

    public final void setClipFromArray(int[] clip) {
        this.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public final void setClip(int x, int y, int width, int height) {
        this.clipEnabled = true;
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    /**
     * releaseBuffer is a static call and is not tied to this renderer's font.
     */
    public final void recycle() {
        this.reset();
        BitmapFont.releaseBuffer();
    }
}

/*
 * Loads a bitmap font from a binary resource, or wraps a platform Font, and measures and draws
 * text with it. The resource constructor hands the stream to the DataInput parser. The parser
 * builds a char-to-glyph table, packed glyph rectangles and per-glyph offsets and advances, then
 * decodes the atlas image through a static buffer that all instances share. getGlyphIndex feeds
 * measureWidth, and drawGlyph cuts one glyph out of the atlas. drawString and drawChar always use
 * the platform font and color instead of the atlas.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	private final int firstChar;
	private final int lastChar;
	private final String charSet;
	final int minOffset;
	final int maxOffset;
	final int maxSpan;
	private final int glyphCount;
	private final int[] glyphRects;
	private final byte[] glyphOffsetX;
	private final byte[] glyphOffsetY;
	final byte[] glyphAdvance;
	private final Image glyphImage;
	private final int[] charIndex;
	final int minAdvance;
	private static byte[] sharedBuffer;
	private static DataInputStream resourceStream;
	private Font font = Font.getDefaultFont();
	private int color = 0;
	private boolean useSystemFont;
	public boolean loaded;
	private static final Class bitmapFontClass;

	static {
		Class clazz = null;
		try {
			// Resources are looked up through whichever class this resolves to, falling back to
			// Object's class.
			clazz = Class.forName("BitmapFont");
		} catch (ClassNotFoundException e) {
			clazz = new Object().getClass();
		}
		bitmapFontClass = clazz;
	}

	/**
	 * Builds a font with no glyph data, so getGlyphIndex returns -1 for every char and
	 * measureWidth reports the platform font's stringWidth.
	 */
	public BitmapFont(Font font, int color, int maxSpan) {

		useSystemFont = true;
		this.font = font;
		this.color = color;
		lastChar = 0;
		firstChar = 0;
		charSet = null;
		glyphCount = 0;
		maxOffset = 0;
		minOffset = 0;
		this.maxSpan = maxSpan;
		glyphRects = null;
		glyphAdvance = null;
		glyphOffsetY = null;
		glyphOffsetX = null;
		glyphImage = null;
		charIndex = null;
		minAdvance = 0;
		loaded = false;
	}

	/**
	 * The stream sits in a static field because the delegating call must come first, which leaves
	 * no local variable to keep it in for closing.
	 */
	public BitmapFont(String resourceName) throws IOException {
		this(
				(DataInput) (resourceStream =
						new DataInputStream(bitmapFontClass.getResourceAsStream(resourceName))));
		resourceStream.close();
		resourceStream = null;
	}

	/**
	 * Reads, in order: first and last char, the charset, min and max offset bytes, the glyph
	 * count, one packed int per glyph, per-glyph x offset, y offset and advance bytes, a zero
	 * byte, then a length-prefixed encoded image.
	 */
	private BitmapFont(DataInput in) throws IOException {
		firstChar = in.readUnsignedShort();
		lastChar = in.readUnsignedShort();

		charSet = in.readUTF();

		int rangeLen;
		// The table covers firstChar up to but not including lastChar, capped at 128 entries. With
		// 32 and 127 it has 95 entries, so char 127 falls to the search in getGlyphIndex.
		if ((rangeLen = lastChar - firstChar) > 128) rangeLen = 128;
		charIndex = new int[rangeLen];
		int c = firstChar;

		for (int i = 0; i < rangeLen; c++) {
			charIndex[i] = charSet.indexOf((char) c);
			i++;
		}

		minOffset = in.readByte();
		maxOffset = in.readByte();
		maxSpan = maxOffset - minOffset;

		glyphRects = new int[(glyphCount = in.readUnsignedShort())];

		for (int i = 0; i < glyphCount; i++) {
			glyphRects[i] = in.readInt();
		}

		glyphOffsetX = new byte[glyphCount];
		in.readFully(glyphOffsetX);

		glyphOffsetY = new byte[glyphCount];
		in.readFully(glyphOffsetY);

		glyphAdvance = new byte[glyphCount];
		in.readFully(glyphAdvance);
		minAdvance = minPositive(glyphAdvance, glyphCount);
		// Any nonzero byte here rejects the data with IllegalArgumentException.
		if (in.readByte() != 0) throw new IllegalArgumentException();

		rangeLen = in.readUnsignedShort();

		// The buffer is kept between loads and replaced only when it is too small, never below
		// 6144 bytes. releaseBuffer drops it.
		if (sharedBuffer == null || sharedBuffer.length < rangeLen) {
			sharedBuffer = new byte[rangeLen > 6144 ? rangeLen : 6144];
		}
		in.readFully(sharedBuffer, 0, rangeLen);
		glyphImage = Image.createImage(sharedBuffer, 0, rangeLen);

		loaded = true;
	}

	/**
	 * Returns the smallest positive entry, or Integer.MAX_VALUE when none is positive; for {0, 5,
	 * 3, -1} it returns 3.
	 */
	private static int minPositive(byte[] values, int length) {
		int result = Integer.MAX_VALUE;
		for (int i = 0; i < length; i++) {
			if (values[i] > 0 && values[i] < result) {
				result = values[i];
			}
		}
		return result;
	}

	public final int getGlyphIndex(char c) {
		if (charIndex == null) {
			return -1;
		}
		int offset;
		// Chars outside the table are searched in the charset and yield its last occurrence, while
		// table entries hold the first occurrence. -1 means there is no glyph.
		if ((offset = c - firstChar) < 0 || offset >= charIndex.length) {
			return charSet.lastIndexOf(c);
		}

		return charIndex[offset];
	}

	public final boolean hasWidth(int glyph) {
		// The mask equals 127 << 18, the packed width field, so a zero-width glyph gives false.
		if ((glyphRects[glyph] & 33292288) != 0) {
			return true;
		}
		return false;
	}

	public final int measureWidth(char[] data, int offset, int count) {
		int index = offset;
		int width = 0;
		int i = 0;
		while (i < count) {
			int glyph;
			if ((glyph = getGlyphIndex(data[index])) >= 0) {
				width += glyphAdvance[glyph];
			}
			i++;
			index++;
		}
		// For a platform-font instance, stringWidth on the same slice replaces the summed
		// advances.
		if (useSystemFont) {
			String s = new String(data);
			width = font.stringWidth(s.substring(offset, offset + count));
		}
		return width;
	}

	public final void drawString(Graphics g, String s, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	public final void drawChar(Graphics g, char c, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(color);
		g.drawChar(c, x, y, anchor);
	}

	// Packed glyph rectangle: x (9 bits), y (9 bits), width (7 bits), height (7 bits)
	public final void drawGlyph(Graphics g, int glyph, int x, int y) {
		// Example: x 10, y 20, width 6 and height 8 are stored as 10 | 20 << 9 | 6 << 18 | 8 <<
		// 25. The region is drawn untransformed, anchored top-left and shifted by the glyph's
		// offsets.
		int rect = glyphRects[glyph];
		g.drawRegion(
				glyphImage,
				rect & 511,
				rect >> 9 & 511,
				rect >> 18 & 127,
				rect >> 25 & 127,
				0,
				x + glyphOffsetX[glyph],
				y + glyphOffsetY[glyph],
				20);
	}

	public static void releaseBuffer() {
		sharedBuffer = null;
	}
}

/*
 * Draws integers in several independent slots, taking each digit from a strip image of ten
 * equal-width cells. setValue or setDigits splits a value into digits. paint then draws each slot
 * from its least significant digit leftward, placed according to the slot's anchor. loadImage must
 * run before paint and before any outlined setDigits, because both use the cell size. loadFrames,
 * called after loadImage, adds a short animation that replays whenever setValue sees a changed
 * value. Outlined slots also draw an RGB mask built from the cell pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberSprite implements Drawable {

	private int[] values;
	/**
	 * Per slot, digits stored least significant first.
	 */
	private int[][] digits;
	private int[] digitCount;
	private int[] anchors;
	private int[] xs;
	private int[] ys;
	private Image image;
	private int cellWidth;
	private int cellHeight;
	private int count;
	private boolean[] visible;
	private boolean[] outlined;
	private int[][][] outlineBuffer;
	private int[] colors;
	private Image[] frames;
	private boolean animated;
	private int[][] frameRects;
	private int frameStep;
	/**
	 * Paint calls counted since the slot's value last changed, capped at the end of the animation.
	 */
	private int[] frameTimers;
	private int[] lastValues;

	public NumberSprite(int x, int y, int slotCount) {
		count = slotCount;
		xs = new int[slotCount];
		ys = new int[slotCount];
		values = new int[slotCount];
		anchors = new int[slotCount];
		digits = new int[slotCount][];
		visible = new boolean[slotCount];
		digitCount = new int[slotCount];
		colors = new int[slotCount];
		outlined = new boolean[slotCount];
		frameTimers = new int[slotCount];
		lastValues = new int[slotCount];

		for (int i = 0; i < slotCount; i++) {
			// Starting at -1 means the first setValue resets the timer, unless the value itself is
			// -1.
			lastValues[i] = -1;
		}
	}

	public final void setVisible(int slot, boolean shown) {
		visible[slot] = shown;
	}

	public final void setOutlined(int slot) {
		outlined[slot] = true;
	}

	public final void setColor(int color, int slot) {
		colors[slot] = color;
	}

	public final void setValue(int value, int maxDigits, int slot, int reserved) {
		// With two paints per frame, an animation of three frames runs for six paints.
		frameStep = 2;
		if (lastValues[slot] != value) {
			frameTimers[slot] = 0;
		}

		setDigits(value, maxDigits, slot);

		lastValues[slot] = value;
	}

	/**
	 * Example: value 305 with maxDigits 4 gives digits {5, 0, 3, 0} and digitCount 3.
	 */
	public final void setDigits(int value, int maxDigits, int slot) {
		visible[slot] = true;
		values[slot] = value;
		digits[slot] = new int[maxDigits];
		int i = 0;
		int j = value;
		if (value == 0) {
			digitCount[slot] = 1;
			// Index 0 of the fresh array is also 0, and that is the digit paint draws for a count
			// of one.
			digits[slot][maxDigits - 1] = 0;
		} else {
			// digits are stored least significant first
			while (j != 0) {
				digits[slot][i] = j % 10;
				j /= 10;
				i++;
			}

			if (i < maxDigits) {
				digitCount[slot] = i;
			} else {
				digitCount[slot] = maxDigits;
			}
		}
		// Rebuilds the outline masks of every slot, each sized by its own digit count. A pixel
		// that differs from its cell's top-left pixel gets the slot color, and a matching pixel
		// gets 0.
		if (outlined[slot]) {
			// Slots never set have digitCount 0, so they get empty masks and their null digits are
			// not read.
			outlineBuffer = new int[count][][];
			int[][][] pixels = new int[count][][];
			for (int k = 0; k < count; k++) {
				outlineBuffer[k] = new int[digitCount[k]][cellWidth * cellHeight];
				pixels[k] = new int[digitCount[k]][cellWidth * cellHeight];
				for (int m = 0; m < digitCount[k]; m++) {
					try {
						// Copies one cell, starting at the digit times cellWidth, into the slot's
						// pixel array.
						image.getRGB(pixels[k][m], 0, cellWidth, digits[k][m] * cellWidth, 0, cellWidth, cellHeight);
					} catch (Exception e) {
						System.out.println("err in getRGB: " + digits[k][m] * cellWidth + "/" + image.getWidth());

						System.out.println("erer: " + k + "," + m);
						e.printStackTrace();
					}
					for (int n = 0; n < pixels[k][m].length; n++) {
						try {
							if (pixels[k][m][n] != pixels[k][m][0]) {
								outlineBuffer[k][m][n] = colors[k];
							} else {
								outlineBuffer[k][m][n] = 0;
							}
						} catch (Exception e) {
							System.out.println("err in setting RGB value: " + n);
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		int x = 0;
		int y = 0;
		int srcX = 0;
		try {
			for (int slot = 0; slot < count; slot++) {
				// Digits are drawn least significant first, moving left by cellWidth each time.
				// With three digits and 8-pixel cells, anchor 0x4 starts at x + 16, anchor 0x1 starts
				// at x + 8, and otherwise the first digit sits at x.
				if ((anchors[slot] & 0x4) != 0) {
					x = xs[slot] + offsetX + (digitCount[slot] - 1) * cellWidth;
				} else if ((anchors[slot] & 0x1) != 0) {
					x = xs[slot] + offsetX + (digitCount[slot] - 1) * cellWidth / 2;
				} else {
					x = xs[slot] + offsetX;
				}
				y = ys[slot] + offsetY;

				if (visible[slot]) {
					for (int d = 0; d < digitCount[slot]; d++) {
						// A zero in the most significant place is not drawn, and the cursor does
						// not move for it.
						if (d == digitCount[slot] - 1 && digits[slot][d] == 0 && (d != 0) && digitCount[slot] > 1) {
							// skip a leading zero digit
						} else {
							if (animated) {
								// The frame index is the timer divided by frameStep. Each frame is
								// drawn with its own cell width and centered in the base cell.
								// Once the timer reaches the end, the plain strip is drawn.
								if (frameTimers[slot] < frameStep * frames.length) {
									srcX = digits[slot][d] * frameRects[frameTimers[slot] / frameStep][2];
									GameUtil.drawRegion(g, frames[(frameTimers[slot] / frameStep)], x + frameRects[(frameTimers[slot] / frameStep)][0],
											y + frameRects[(frameTimers[slot] / frameStep)][1], frameRects[(frameTimers[slot] / frameStep)][2],
											frameRects[(frameTimers[slot] / frameStep)][3], srcX, 0, anchors[slot]);
								} else {
									srcX = digits[slot][d] * cellWidth;
									GameUtil.drawRegion(g, image, x, y, cellWidth, cellHeight, srcX, 0, anchors[slot]);
								}
							} else {
								srcX = digits[slot][d] * cellWidth;
								GameUtil.drawRegion(g, image, x, y, cellWidth, cellHeight, srcX, 0, anchors[slot]);
							}
							if (outlined[slot]) {
								GameUtil.drawRgb(g, outlineBuffer[slot][d], 0, cellWidth, x, y, cellWidth, cellHeight, true);
							}
							x -= cellWidth;
						}
					}
				}
				if (animated) {
					// The timer advances even for hidden slots.
					frameTimers[slot] += 1;
					if (frameTimers[slot] >= frameStep * frames.length) {
						frameTimers[slot] = frameStep * frames.length;
					}
				}
			}
			return;
		} catch (Exception e) {
			System.out.println("err: " + image);
			System.out.println("err: " + x);
			System.out.println("err: " + y);
			System.out.println("err: " + cellWidth);
			System.out.println("err: " + cellHeight);
			System.out.println("err: " + srcX);
			System.out.println("err: " + 0);
			e.printStackTrace();
		} {
			return;
		}
	}

	public final void loadImage(String path) {
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The strip holds digits 0 to 9 in ten equal cells.
		cellWidth = (this.image.getWidth() / 10);
		cellHeight = this.image.getHeight();
	}

	public final void loadFrames(String[] paths) {
		animated = true;
		frames = new Image[paths.length];
		frameRects = new int[paths.length][4];
		try {
			for (int i = 0; i < paths.length; i++) {
				frames[i] = Image.createImage(paths[i]);
				frameRects[i][2] = (frames[i].getWidth() / 10);
				frameRects[i][3] = frames[i].getHeight();
				// Example: cellWidth 12 and a frame width of 8 give an offset of 2.
				frameRects[i][0] = ((cellWidth - frameRects[i][2]) / 2);
				frameRects[i][1] = ((cellHeight - frameRects[i][3]) / 2);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		} {
			return;
		}
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public final Drawable setPosition(int x, int y, int anchor, int slot) {
		xs[slot] = x;
		ys[slot] = y;
		anchors[slot] = anchor;
		return this;
	}

	/**
	 * Every array becomes null, so no other method can be used afterward.
	 */
	public final void release() {
		values = null;
		digits = null;
		digitCount = null;
		anchors = null;
		xs = null;
		ys = null;
		image = null;
		visible = null;
		outlined = null;
		outlineBuffer = null;
		colors = null;
		frames = null;
		frameRects = null;
		frameTimers = null;
		lastValues = null;
	}
}

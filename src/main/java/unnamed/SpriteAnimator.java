/*
 * Plays one or more animation slots that share one SpriteSet. Each slot has its own SpriteLoader,
 * whose short indices array holds the module (0), animation (1), frame (2), tick counter (4),
 * transform (5) and the pause, finished, play-once and hide flags (6 to 9). Parallel arrays hold
 * each slot's looping flag, id, sequence, visibility, depth and offset. setEntry, setSequence or
 * enqueue choose what a slot plays, and paint both draws and advances the slots, so it is called
 * once per tick. recolorFrame and tintFrame rebuild one image and install it in every slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class SpriteAnimator implements Drawable
{
	private SpriteSet imageBank;
	private SpriteLoader[] states;
	private boolean[] looping;
	private int[] ids;
	private int[] sequences;
	private boolean[] visible;
	private int[] depths;
	private int[] offsetsX;
	private int[] offsetsY;
	/**
	 * Both constructors overwrite this default with the slot count, and every per-slot array has
	 * that length.
	 */
	private int count = 1;
	/**
	 * The next slot enqueue writes. It stops at count - 1, so once the slots are full each further
	 * enqueue overwrites the last slot.
	 */
	private int cursor;

	public SpriteAnimator(SpriteSet spriteImages)
	{
		this(spriteImages, 1);
	}

	/**
	 * Slots start with id 0 and not visible, so paint draws nothing until a slot is set.
	 */
	public SpriteAnimator(SpriteSet spriteImages, int spriteCount)
	{
		this.count = spriteCount;
		this.states = new SpriteLoader[spriteCount];
		this.looping = new boolean[spriteCount];
		this.sequences = new int[spriteCount];
		this.ids = new int[spriteCount];
		this.visible = new boolean[spriteCount];
		this.depths = new int[spriteCount];
		this.offsetsY = new int[spriteCount];
		this.offsetsX = new int[spriteCount];

		for (int i = 0; i < spriteCount; ++i)
		{
			this.states[i] = new SpriteLoader(spriteImages);
		}
		this.imageBank = spriteImages;
	}

	public final int getCount()
	{
		return this.count;
	}

	/**
	 * After this call the per-slot arrays and every slot's indices are null, so any method that
	 * touches them throws NullPointerException.
	 */
	public final void release()
	{
		for (int i = 0; i < this.count; ++i)
		{
			(this.states[i]).indices = null;
			(this.states[i]).images = null;
			(this.states[i]).spriteSet = null;
		}
		if (this.imageBank != null)
		{
			this.imageBank.unload();
		}
		this.imageBank = null;
		this.looping = null;
		this.sequences = null;
		this.ids = null;
		this.offsetsX = null;
		this.offsetsY = null;
		this.depths = null;
		this.visible = null;
	}

	/**
	 * With count 3, three calls fill slots 0, 1 and 2, and a fourth call replaces slot 2.
	 */
	public final void enqueue(int spriteId, boolean looping)
	{
		setEntry(spriteId, looping, this.cursor);
		++this.cursor;
		if (this.cursor > (this.count - 1))
		{
			this.cursor = (this.count - 1);
		}
	}

	public final void setEntry(int index, boolean looping, int cursor)
	{
		// An entry that is already looping with the same id returns early, so setFrame is not
		// reapplied and the slot is not marked visible again.
		if ((looping) && (this.looping[cursor]) && (this.ids[cursor] == index))
		{
			return;
		}
		this.looping[cursor] = looping;
		this.ids[cursor] = index;
		this.states[cursor].setFrame(index);
		this.states[cursor].setLooping(this.looping[cursor]);
		this.visible[cursor] = true;
	}

	public final int getId(int cursor)
	{
		return this.ids[cursor];
	}

	/**
	 * index is written straight into indices[0], the module paint reads, while sequence goes
	 * through setFrame and is kept in ids.
	 */
	public final void setSequence(int index, int sequence, boolean looping, int cursor)
	{
		// This returns early for the same reason as setEntry when the looping slot already holds
		// this module and id.
		if ((looping) && (this.looping[cursor]) && (this.sequences[cursor] == index) && (this.ids[cursor] == sequence))
		{
			return;
		}
		this.looping[cursor] = looping;
		this.sequences[cursor] = index;
		this.ids[cursor] = sequence;
		this.states[cursor].indices[0] = (short) index;
		this.states[cursor].setFrame(0);
		this.states[cursor].setFrame(sequence);
		this.states[cursor].setLooping(this.looping[cursor]);
		this.visible[cursor] = true;
	}

	public final void setFirstSequence(int index, int sequence, boolean looping)
	{
		setSequence(index, sequence, looping, 0);
	}

	/**
	 * paint sets indices[7] when a play-once animation reaches its last frame. A looping slot
	 * never sets it.
	 */
	public final boolean isFinished(int cursor)
	{
		return this.states[cursor].indices[7] != 0;
	}

	/**
	 * This only affects slot 0. While paused, paint still draws the slot but does not advance it.
	 */
	public final void setPaused(boolean paused)
	{
		this.states[0].indices[6] = (short) (paused ? 1 : 0);
	}

	/**
	 * Each old/new pair is a separate pass over all pixels, so a later pair can recolour pixels an
	 * earlier pair produced: old {A, B} with new {B, C} turns A into C. Pixel 0's colour is taken
	 * as the background, and only the RGB parts are compared, so it still matches after its alpha
	 * is cleared.
	 */
	public final void recolorFrame(int index, int[] oldColors, int[] newColors)
	{
		Image img = imageBank.getImage(index);
		int[] rgb = new int[img.getWidth() * img.getHeight()];

		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		for (int col = 0; col < oldColors.length; col++)
		{
			for (int p = 0; p < rgb.length; p++)
			{
				// pixels matching the top-left colour become fully transparent
				if ((rgb[p] & 0xFFFFFF) == (rgb[0] & 0xFFFFFF))
				{
					rgb[p] = (rgb[p] & 0xFFFFFF);
				}
				else if ((rgb[p] & 0xFFFFFF) == (oldColors[col] & 0xFFFFFF))
				{
					// newColors must be at least as long as oldColors, and recoloured pixels are made
					// opaque.
					rgb[p] = (newColors[col] & 0xFFFFFF) | 0xFF000000;
				}
			}
		}
		setImage(index, Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true));
	}

	/**
	 * The alpha is shifted into the top byte, so only its low 8 bits survive. Alpha 128 makes a
	 * pixel 0x80RRGGBB, and background pixels become fully transparent.
	 */
	public final void tintFrame(int index, int alpha)
	{
		Image img = imageBank.getImage(index);
		int[] rgb = new int[img.getWidth() * img.getHeight()];

		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		for (int p = 0; p < rgb.length; p++)
		{
			if ((rgb[p] & 0xFFFFFF) == (rgb[0] & 0xFFFFFF))
			{
				rgb[p] = (rgb[p] & 0xFFFFFF);
			}
			else
			{
				rgb[p] = (rgb[p] & 0xFFFFFF) | (alpha << 24);
			}
		}
		setImage(index, Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true));
	}

	/**
	 * All slots share the replacement image, so the change shows in every slot.
	 */
	private void setImage(int index, Image img)
	{
		for (int i = 0; i < this.count; ++i)
		{
			(this.states[i]).images[index] = img;
		}
	}

	public final int getFrameIndex(int cursor)
	{
		return this.states[cursor].indices[2];
	}

	/**
	 * A hidden slot is skipped entirely by paint, so it neither draws nor advances.
	 */
	public final void setDirty(int slot, boolean visible)
	{
		this.visible[slot] = visible;
	}

	public final void setTransform(int flags, int cursor)
	{
		this.states[cursor].indices[5] = (short) flags;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public final Drawable setOffset(int x, int y, int depth, int cursor)
	{
		this.offsetsX[cursor] = x;
		this.offsetsY[cursor] = y;
		this.depths[cursor] = depth;
		return this;
	}

	public final Drawable setOffsetDefault(int x, int y, int depth)
	{
		return setOffset(x, y, depth, 0);
	}

	/**
	 * Byte 1 of a frame's header, read unsigned, is its duration, and indices[4] counts ticks
	 * against it. Drawing happens before advancing, so a duration of 3 keeps a frame on screen for
	 * 4 paints: the counter goes 0, 1, 2, 3 and then resets.
	 */
	public final void paint(Graphics g, int x, int y)
	{
		for (int i = 0; i < count; i++)
		{
			if ((this.ids[i] == -1) || (!this.visible[i]))
				continue;
			try
			{
				SpriteLoader state = this.states[i];
				int drawX = x + this.offsetsX[i];
				int drawY = y + this.offsetsY[i];
				// Out-of-range animation or frame indices skip both drawing and advancing for this
				// slot.
				Object[] animations = (Object[]) state.spriteSet.modules[state.indices[0]][1];
				if (state.indices[1] < animations.length)
				{
					Object[][] frames = (Object[][]) animations[state.indices[1]];
					if (state.indices[2] < frames.length)
					{
						// indices[9] hides the sprite
						if (state.indices[9] == 0)
						{
							state.spriteSet.paint(g, drawX, drawY, state.images, state.indices[0], state.indices[1],
									state.indices[2], state.indices[5]);
						}
						// advance the animation unless paused (6) or finished (7)
						if (state.indices[6] == 0 && state.indices[7] == 0)
						{
							if (state.indices[4] >= (((byte[]) frames[state.indices[2]][0])[1] & 0xFF))
							{
								state.indices[4] = 0;
								// On the last frame a looping animation wraps to 0. A play-once
								// slot instead stays on the last frame with its counter at that
								// frame's duration.
								if (state.indices[2] >= frames.length - 1)
								{
									state.indices[2] = 0;
									// indices[8] plays once and holds the last frame
									if (state.indices[8] == 1)
									{
										state.indices[2] = (short) (frames.length - 1);
										state.indices[4] = (short) (((byte[]) frames[state.indices[2]][0])[1] & 0xFF);
										state.indices[7] = 1;
									}
								}
								else
								{
									state.indices[2]++;
								}
							}
							else
							{
								state.indices[4]++;
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				// The slot's animation, module and slot number are printed, and the loop goes on
				// with the next slot.
				System.out.println("ani: " + states[i].indices[1] + " / " + states[i].indices[0] + " / " + i);
				e.printStackTrace();
			}
		}
	}

	/**
	 * id and frameIndex are ignored here, and slot 0 is queried with zero arguments.
	 */
	public final short[] getFrameData(int id, int frameIndex, int x, int y)
	{
		return this.states[0].lookupTile(0, 0, x, y);
	}

	public final short[] getFrameDataAt(int id, int frameIndex, int x, int y, int cursor)
	{
		return this.states[cursor].lookupTile(0, frameIndex, x, y);
	}

	/**
	 * Every parameter is ignored. The result comes from slot 0's current module, animation, frame
	 * and transform, together with the fixed positions below and the two values in the frame's
	 * short array.
	 */
	public final short[] getCurrentFrameData(int id, int frameIndex, int x, int y, int cursor)
	{
		int posY = 277;
		int posX = 240;
		int index = 0;
		int anim = 0;
		Object[] animations = (Object[]) this.states[0].spriteSet.modules[this.states[0].indices[0]][1];
		Object[][] frames = (Object[][]) animations[this.states[0].indices[1]];
		// Byte 0 of the frame header, read unsigned, is the part index.
		int partByte = ((byte[]) frames[this.states[0].indices[2]][0])[0];
		int partIndex = partByte & 0xFF;
		return this.states[0].spriteSet.getFramePoint(this.states[0].indices[0], partIndex, anim, index, posX, posY, this.states[0].indices[5],
				((short[]) frames[this.states[0].indices[2]][1])[0],
				((short[]) frames[this.states[0].indices[2]][1])[1]);
	}
}

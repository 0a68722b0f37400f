/*
 * Base for a vertically scrolled list drawn with a BitmapFont. It fits as many rows as the pixel
 * height allows, keeps the first visible row in scrollOffset, and shows up and down arrow glyphs
 * when rows lie above or below the window. Subclasses hold the selection, and scroll moves it and
 * keeps it in view; handleInput throttles held keys before calling handleKey. setPosition computes
 * the arrow positions, and updateFlags must run after scrollOffset or itemCount change, because
 * paint only reads the stored flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollableList implements Drawable
{
	protected final int capacity;

	protected final int visibleRows;

	protected int itemCount;

	protected final int itemWidth;

	private int itemHeight;

	protected int scrollOffset;

	protected int lineX;

	private int upArrowY;	

	private boolean showUp;	
	
	private boolean showDown;

	public void resetScroll()
	{
		this.itemCount = 0;
	}
	
	private int upArrowX;
	
	private int downArrowY;
	
	private int arrowX;
	
	protected int yOffset;
	
	protected final BitmapFont renderer;
	
	protected int anchor;
	
	protected final boolean wrap;
	
	private int upArrowIndex;
	
	private int downArrowIndex;
	
	private int holdCounter;
	
	private static int scrollStep = 0;
	
	private static int scrollLimit = 0;
	
	protected ScrollableList( BitmapFont font, int numRows, int maxW, int maxH, boolean wrap, int gap )
	{
		// maxH is turned into the rows that fit and then into their exact pixel span: maxSpan 10,
		// gap 2 and maxH 50 give (50 + 2) / 12 = 4 rows spanning 46 pixels.
		this( font, numRows, rowsFitting( font, maxH, gap ), maxW, spanOfRows( font, rowsFitting( font, maxH, gap ), gap ), wrap, gap );
	}
	
	private static int rowsFitting( BitmapFont font, int pixelSpace, int gap )
	{
		return ( pixelSpace + gap ) / ( font.maxSpan + gap );
	}
	
	private static int spanOfRows( BitmapFont font, int numRows, int gap )
	{
		int ret = numRows * font.maxSpan;
		
		if( numRows > 1 )
		{
			 ret += ( numRows - 1 ) * gap;	
		}
		
		return ret;
	}
		
	private ScrollableList( BitmapFont font, int numRows, int visibleRows, int maxW, int maxH, boolean wrap, int gap )
	{
		this.holdCounter = 0;
		
		this.scrollOffset = 0;

		this.showUp = false;
		
		this.showDown = false;
		
		this.lineX = 0;

		this.arrowX = 0;
		
		this.yOffset = 0;
		
		this.anchor = 20;
		
		this.renderer = font;
		
		this.capacity = numRows;
		
		this.visibleRows = visibleRows < numRows ? visibleRows : numRows;
		
		this.itemWidth = maxW;
		
		this.itemHeight = maxH;
		
		this.wrap = wrap;
		
		// The glyph indices are kept so paint can skip an arrow the font lacks, which a negative
		// index marks.
		this.upArrowIndex = this.renderer.getGlyphIndex( '\u2191' );

		this.downArrowIndex = this.renderer.getGlyphIndex( '\u2193' );
	}
	
	public void reset()
	{
		this.holdCounter = 0;
	
		this.scrollOffset = 0;
		
		this.updateFlags();
	}
	
	public Drawable setPosition( int x, int y, int anchor )
	{
		this.arrowX = this.lineX = x;
		
		this.yOffset = y;
		
		this.anchor = anchor;
		
		// Both arrows are centred at upArrowX; the up arrow sits minOffset below y and the down
		// arrow at the bottom of the rows.
		this.upArrowX = this.arrowX + ( this.itemWidth / 2 );	
		
		this.upArrowY = this.yOffset + this.renderer.minOffset;
		
		this.downArrowY = this.yOffset + this.itemHeight;
		
		this.updateFlags();

		return this;
	}
	
	protected void updateFlags()
	{
		this.showUp = this.scrollOffset > 0;
		
		this.showDown = this.scrollOffset + this.visibleRows < itemCount;
	}
	
	public final boolean hasUpArrow()
	{
		return this.showUp;
	}
	
	public final boolean hasDownArrow()
	{
		return this.showDown;
	}
	
	/**
	 * Returns the new selection, moved by one and held at the ends unless wrap is set, in which
	 * case it jumps to the other end. When the list is taller than the window, scrollOffset
	 * follows so the selection stays visible: wrapping up onto the last item shows the bottom
	 * window, and wrapping down onto item 0 shows the top. With 10 items, 4 visible and offset 0,
	 * selection 3 moving down becomes 4 and the offset becomes 4 - 4 + 1 = 1. The arrow flags are
	 * not refreshed here.
	 */
	protected final int scroll( boolean up, boolean down, int selectedStep )
	{
		if( up )
		{
			if( selectedStep > 0 || this.wrap )
			{
				selectedStep -= 1;
				
				if( selectedStep < 0 )
				{
					selectedStep = this.itemCount - 1;	
				}
			}
			
			if( this.itemCount > this.visibleRows )
			{
				if( selectedStep == this.itemCount - 1 )
				{
					this.scrollOffset = this.itemCount - this.visibleRows;
				}
				else if( selectedStep < this.scrollOffset )
				{
					this.scrollOffset = selectedStep;
				}
			}
		}
		
		if( down )
		{
			if( selectedStep < this.itemCount - 1 || this.wrap )
			{
				selectedStep += 1;

				if( selectedStep > this.itemCount - 1 )
				{
					selectedStep = 0;
				}
			}
		
			if( this.itemCount > this.visibleRows )
			{
				if( selectedStep == 0 )
				{
					this.scrollOffset = 0;
				}
				else if( selectedStep - this.visibleRows + 1 > this.scrollOffset )
				{
					this.scrollOffset = selectedStep - this.visibleRows + 1;
				}
			}
		}
		
		return selectedStep;
	}
	
	protected abstract boolean handleKey( boolean up, boolean down );
	
	/**
	 * While any key is held, the first call goes to handleKey and the next three are swallowed, so
	 * a held key acts every fourth call; releasing all keys clears the counter and the next press
	 * acts at once. Only keyA and keyB reach handleKey, as up and down.
	 */
	public final boolean handleInput( boolean keyA, boolean keyB, boolean keyC, boolean keyD )
	{
		if( keyA || keyB || keyC || keyD )
		{
			if( this.holdCounter > 0 )
			{
				this.holdCounter--;
			}
			else
			{
				this.holdCounter = 3;
			
				return this.handleKey( keyA, keyB );	
			}
		}
		else
		{
			this.holdCounter = 0;
		}

		return false;
	}	
	
	public void onFocus()
	{
		
	}
	
	public void paint( Graphics g, int xOffset, int yOffset )
	{
		if( this.showUp )
		{
			if( this.upArrowIndex >= 0 )
			{
				this.renderer.drawChar( g, '\u2191', xOffset + this.upArrowX, yOffset + this.upArrowY, Graphics.BASELINE | Graphics.HCENTER );
			}
		}
		
		if( this.showDown )
		{
			if( this.downArrowIndex >= 0 )
			{
				this.renderer.drawChar( g, '\u2193', xOffset + this.upArrowX, yOffset + this.downArrowY, Graphics.BASELINE | Graphics.HCENTER );
			}
		}
	}
};

/*
 * Draws a glyph shifted by a small offset whose sign flips on each draw call, while advance
 * restarts the flipping and steps the offset. Both constructors fix mode and period at zero, so
 * only the vertical branch runs and every advance moves the offset through -1, 0, 1, 0, -1 and so
 * on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BounceAnimator
{
	private final int mode;
	
	private int offset;
	
	private final int period;
	
	private boolean forward;
	
	private int pause;
	
	private int tick;

	public BounceAnimator()
	{
		this( 0, 0 );
	}
			
	public BounceAnimator( int mode, int scale )
	{
		this.tick = 0;
		
		this.offset = 0;
		
		this.forward = false;
		
		// mode and period are always zero; the arguments are not used
		this.mode = 0;
		
		this.period = 0;
		
		this.pause = 0;
	}
	
	public final void draw( BitmapFont font, Graphics g, int glyph, int x, int y )
	{
		switch( mode )
		{
			case 0:
			{
				// Even ticks subtract offset and odd ticks add it, so successive glyphs drawn in
				// one frame alternate up and down.
				font.drawGlyph( g, glyph, x, y + ( ( tick & 1 ) == 0 ? -this.offset : this.offset ) );
			
				break;
			}
			
			case 1:
			{
				font.drawGlyph( g, glyph, x + ( ( tick & 1 ) == 0 ? -this.offset : this.offset ), y );
			
				break;
			}
		}
		
		tick++;
	}
	
	public final void advance()
	{
		this.tick = 0;
		
		if( this.pause > 0 )
		{
			this.pause -= 1;
		}
		else
		{
			this.pause = this.period;
			
			if( this.forward )
			{
				offset += 1;
				
				if( offset > 0 )
				{
					this.forward = !this.forward;
				}
			}
			else
			{
				offset -= 1;
				
				if( offset < 0 )
				{
					this.forward = !this.forward;
				}
			}	
		}
	}
}

/*
 * Reads frame rectangles from a SpriteSet using a twelve-slot state array in which slot 0 picks
 * the module, slot 1 the animation and slot 2 the frame. setFrame chooses an animation, zeroes
 * slots 2, 4, 6, 7 and 9, and sets slot 8 to 1, the non-looping value.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteLoader
{
	SpriteSet spriteSet;
	/**
	 * <p>取決於 tileset.modules 編號</p>
	 */
	short[] indices;

	Image[] images;
	
	public SpriteLoader( SpriteSet spriteSet )
	{
		this.indices = new short[ 12 ];
		
		this.spriteSet = spriteSet;
		
		this.images = new Image[ spriteSet.images.length ];
	}
	
	public final void setFrame( int index )
	{
		this.indices[ 1 ] = ( short )index;
		
		this.indices[ 2 ] = this.indices[ 4 ] = this.indices[ 7 ] = this.indices[ 6 ] = this.indices[ 9 ] = 0;

		this.setLooping( false );
	}
	
	public final void setLooping( boolean looping )
	{
		this.indices[ 8 ] = ( short )( looping ? 0 : 1 );
	}
	
	public final short[] lookupTile( int rectList, int rectIndex, int x, int y )
	{
		Object[] anims = ( Object[] )this.spriteSet.modules[ this.indices[ 0 ] ][ 1 ];
		
		Object[][] frames = ( Object[][] )anims[ this.indices[ 1 ] ];
		
		// The frame's first byte is passed unsigned, as 0 to 255, together with slot 5 and the two
		// shorts stored with that frame.
		return this.spriteSet.getFrameRect( this.indices[ 0 ], ( ( byte[] )( ( Object[] )frames[ this.indices[ 2 ] ] )[ 0 ] )[ 0 ] & 0xFF, rectList, rectIndex, x, y, this.indices[ 5 ], ( ( short[] )frames[ this.indices[ 2 ] ][ 1 ] )[ 0 ], ( ( short[] )frames[ this.indices[ 2 ] ][ 1 ] )[ 1 ] );
	}
}

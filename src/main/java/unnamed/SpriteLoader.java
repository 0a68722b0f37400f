package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteLoader
{
	SpriteSet tileSet;
	/**
	 * <p>取決於 tileset.modules 編號</p>
	 */
	short[] indices;

	Image[] images;
	
	public SpriteLoader( SpriteSet tileSet )
	{
		this.indices = new short[ 12 ];
		
		this.tileSet = tileSet;
		
		this.images = new Image[ tileSet.images.length ];
	}
	
	/**
	 * Sets slot 1, zeroes slots 2, 4, 6, 7 and 9, and stores 1 in slot 8.
	 */
	public final void setFrame( int index )
	{
		this.indices[ 1 ] = ( short )index;
		
		this.indices[ 2 ] = this.indices[ 4 ] = this.indices[ 7 ] = this.indices[ 6 ] = this.indices[ 9 ] = 0;

		this.setFlipped( false );
	}
	
	public final void setFlipped( boolean flag )
	{
		// Slot 8 is stored inverted: false gives 1, true gives 0.
		this.indices[ 8 ] = ( short )( flag ? 0 : 1 );
	}
	
	public final short[] lookupTile( int xPos, int yPos, int width, int height )
	{
		Object[] action = ( Object[] )this.tileSet.modules[ this.indices[ 0 ] ][ 1 ];
		
		Object[][] frame = ( Object[][] )action[ this.indices[ 1 ] ];
		
		// The byte is read with & 0xFF, giving 0 to 255.
		return this.tileSet.getFrameRect( this.indices[ 0 ], ( ( byte[] )( ( Object[] )frame[ this.indices[ 2 ] ] )[ 0 ] )[ 0 ] & 0xFF, xPos, yPos, width, height, this.indices[ 5 ], ( ( short[] )frame[ this.indices[ 2 ] ][ 1 ] )[ 0 ], ( ( short[] )frame[ this.indices[ 2 ] ][ 1 ] )[ 1 ] );
	}
}

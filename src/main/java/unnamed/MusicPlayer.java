package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class MusicPlayer
{
	private VolumeControl volumeControl;
	
	public Player player;

	public boolean looping;

	private boolean started;
		
	public static int volume = 100;
	
	/**
	 * Clears looping, so set looping after assigning a player.
	 */
	public final void setPlayer( Player player )
	{
		this.looping = false;
		
		this.started = false;
		
		this.player = player;
	}
	
	public final void closePlayer()
	{
		if( this.player == null ) return;
		
		this.player.close();
		
		this.player = null;
	}
	
	/**
	 * Moves the player one lifecycle step per call, so it must be called repeatedly: realize, then
	 * prefetch, then set volume and loop count and start. A loop count of -1 repeats without end, and
	 * a player that has played to its end, back in PREFETCHED, is not started again.
	 */
	public final void processState()
	{
		switch( this.player.getState() )
		{
			case Player.STARTED:
			{
				break;
			}
			
			case Player.REALIZED:
			{
				try
				{
					this.player.prefetch();
				}
				catch( MediaException e )
				{
					e.printStackTrace();
				}

				break;
			}
			
			case Player.UNREALIZED:
			{
				try
				{
					this.player.realize();
				
					this.volumeControl = ( VolumeControl )this.player.getControl( "VolumeControl" );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				
				break;
			}
			
			case Player.PREFETCHED:
			{
				if( this.started ) break;
				
				this.volumeControl.setLevel( MusicPlayer.volume );
				
				try
				{
					this.player.setLoopCount( this.looping ? -1 : 1 );
				
					this.player.start();
					
					this.started = true;
				}
				catch( MediaException e )
				{
					
				}

				break;
			}
		}	
	}
}

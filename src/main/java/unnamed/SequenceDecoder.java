/*
 * Maps tokens back to the card values they stand for and searches the analysed hand for groups of
 * equal values. The constructor sorts what the superclass collected; the searches then read
 * this.values and copy each candidate as a contiguous slice, so they rely on equal values lying
 * together. In help mode every candidate is appended to helpCards. Otherwise each is paired with
 * an ArrangerHolder of the remaining cards, and the best is kept in bestScore, bestCandidate and
 * bestSet, which tryBombs resets first and turns into candidates and sorted at the end, while
 * addBombs only adds to them.
 */
package unnamed;

public final class SequenceDecoder extends HandAnalyzer
{
	public SequenceDecoder( Card[] cards, int start, int length, int duplicates, MeldEncoder encoder, Creature player, boolean assist )
	{
		super( cards, start, length, duplicates, encoder, player, assist );
		
		/**
		 * <p>進行所有收集到的卡片的排序作業</p>
		 */
		
		this.sortItems();
	}
	
	/**
	 * Builds the value array by kind: kinds 0, 1, 2 and 7 repeat the value count times; 9 drops by
	 * one every card, 10 every two cards and 11 every three, so kind 10 with value 9 and count 6
	 * gives {9,9,8,8,7,7}; kind 8 gives two 16s followed by 15s. Any other kind returns null.
	 */
	public final int[] suggestFor( Token token )
	{
		int[] result = null;
		
		switch( token.getKind() )
		{
			case 0:
			{
				result = new int[ token.getCount() ];
				
				for( int i = 0; i < token.getCount(); i++ )
				{
					result[ i ] = token.getValue();
				}
				
				break;
			}
		
			case 1:
			{				
				result = new int[ token.getCount() ];
				
				for( int i = 0; i < token.getCount(); i++ )
				{
					result[ i ] = token.getValue();
				}
				
				break;
			}
			
			case 2:
			{
				result = new int[ token.getCount() ];
				
				for( int i = 0; i < token.getCount(); i++ )
				{
					result[ i ] = token.getValue();
				}
				
				break;
			}
			
			case 3:
			case 12:
			{
				// unpackBits(5) yields two 5-bit fields per five cards, the first half for the
				// triples and the second half for the pairs. Each triple value fills three slots
				// from the front and each pair value two slots from 3 * b.length / 2, so count 5
				// with fields 7 and 4 builds {7,7,7,4,4} before sorting.
				int[] b = token.unpackBits( 5 );
				
				result = new int[ token.getCount() ];
				
				for( int i = 0; i < b.length / 2; i++ )
				{
					result[ i * 3 ] = b[ i ];
					
					result[ i * 3 + 1 ] = b[ i ];
					
					result[ i * 3 + 2 ] = b[ i ];
					
					result[ 3 * b.length / 2 + ( i << 1 ) ] = b[ i + b.length / 2 ];

					result[ 3 * b.length / 2 + ( i << 1 ) + 1 ] = b[ i + b.length / 2 ];	
				}
				
				/**
				 * <p>把取得的連牌值做大小順序排序</p>
				 */
				
				ArrayUtil.sortDescending( result );
				
				break;
			}
			
			case 7:
			{
				result = new int[ token.getCount() ];
				
				for( int i = 0; i < token.getCount(); i++ )
				{
					result[ i ] = token.getValue();
				}
				
				break;
			}
			
			case 8:
			{
				result = new int[ token.getCount() ];
				
				for( int i = 0; i < token.getCount(); i++ )
				{
					result[ i ] = i < 2 ? 16 : 15; 
				}
					
				break;
			}
			
			case 9:
			{
				result = new int[ token.getCount() ];
				
				for( int i = 0; i < token.getCount(); i++ )
				{
					result[ i ] = token.getValue() - i;
				}
				
				break;
			}
			
			case 10:
			{
				result = new int[ token.getCount() ];
				
				for( int i = 0; i < token.getCount(); i++ )
				{
					result[ i ] = token.getValue() - i / 2;
				}
				
				break;
			}
			
			case 11:
			{
				result = new int[ token.getCount() ];
				
				for( int i = 0; i < token.getCount(); i++ )
				{
					result[ i ] = token.getValue() - i / 3;
				}
				
				break;
			}
		}	
		
		return result;
	}
	
	/**
	 * With partnerPlay set outside help mode, the search is skipped and finds nothing. In help mode
	 * every candidate goes to helpCards and the result is false.
	 */
	public final boolean tryBombs( byte[] arts, boolean partnerPlay )
	{
		// The best-move state is reset first, as in PatternScanner.tryBombs.
		this.lastValue = -1;
		this.bestScore = minScore;
		this.bestCandidate = null;
		this.bestSet = null;
		try
		{
			if( !partnerPlay || this.helpMode )
			{
				if( this.values.length >= 4 )
				{
					// The first four values are offered as one candidate whenever values[3] is 15.
					if( this.values[ 3 ] == 15 )
					{	
						int[] bests = new int[ 4 ];
					
						System.arraycopy( this.values, 0, bests, 0, bests.length );
		
						if( this.helpMode )
						{
							this.helpCards.addElement( bests );
						}
						else
						{
							// Each candidate scores 50 and the test is strict, so once a candidate
							// has beaten minScore, later ones never replace it.
							int[] remainder = ArrayUtil.removeAll( this.values, bests );
						
							ArrangerHolder holder = new ArrangerHolder( remainder, this.duplicateCount, getLevel() );
	
							int score = 50;
							
							if( score > this.bestScore )
							{
								this.bestScore = score;
								
								this.bestCandidate = holder;
								
								this.bestSet = bests;
							}
						}
					}
					
					// counts[i] counts how often values[i] occurs.
					int[] counts = new int[ this.values.length ];
					
					for( int i = 0; i < this.values.length; i++ )
					{
						counts[ i ]++;
						
						for( int j = i + 1; j < this.values.length; j++ )
						{
							if( this.values[ i ] == this.values[ j ] )
							{
								counts[ i ]++;
								
								counts[ j ]++;
							}
						}
					}
					
					this.lastValue = -1;
			
					for( int i = 0; i < counts.length; i++ )
					{
						// Only values occurring at least arts[2] times are considered, and
						// lastValue skips the later indices of a value already handled, which
						// holds when equal values are adjacent.
						if( counts[ i ] >= arts[ 2 ] )
						{
							if( this.lastValue == this.values[ i ] )
							{
								continue;
							}
							else
							{
								this.lastValue = this.values[ i ];
							}
							
							// Group sizes from arts[2] up to the full count are tried, each copied
							// from the first occurrence i. A group of exactly arts[2] is dropped
							// unless its value exceeds arts[1], while larger groups are kept
							// regardless: with arts[1] 7, arts[2] 4 and five 6s, size 4 is skipped
							// and size 5 becomes a candidate.
							for( int k = arts[ 2 ]; k <= counts[ i ]; k++ )
							{
								if( k == arts[ 2 ] )
								{
									if( this.values[ i ] <= arts[ 1 ] )
									{
										continue;
									}	
								}
								
								int[] bests = new int[ k ];
								
								System.arraycopy( this.values, i, bests, 0, bests.length );
									
								if( this.helpMode )
								{
									this.helpCards.addElement( bests );
								}
								else
								{
									int[] remainder = ArrayUtil.removeAll( this.values, bests );
									
									ArrangerHolder holder = new ArrangerHolder( remainder, this.duplicateCount, getLevel() );
									
									int score = 50;
									
									if( score > this.bestScore )
									{
										this.bestScore = score;
										
										this.bestCandidate = holder;
										
										this.bestSet = bests;
									}
								}
							}
							
						}
					}
				}
			}
			
			if( this.helpMode )
			{
				return false;
			}
			else
			{
				// A found candidate's remaining hand is laid out into candidates and its cards are
				// picked into sorted; the holder is then dropped before garbage collection is
				// requested.
				if( this.bestCandidate != null )
				{
						this.candidates = this.bestCandidate.layoutItems( true );
				}
				else
				{
					return false;
				}
			}
			
			this.sorted = pickCards( this.bestSet );
			
			this.bestCandidate = null;
			
			System.gc();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			
			return false;
		}

		return true;
	}
	
	/**
	 * Runs the same search as tryBombs with a fixed minimum of four equal values and no value
	 * threshold. It does not reset the best-move state or lay out a result, so it only raises
	 * whatever bestScore, bestCandidate and bestSet already hold.
	 */
	public final void addBombs( boolean partnerPlay )
	{
		if( !partnerPlay || this.helpMode )
		{
			if( this.values.length >= 4 )
			{
				if( this.values[ 3 ] == 15 )
				{
					int[] bests = new int[ 4 ];
		
					System.arraycopy( this.values, 0, bests, 0, bests.length );
	
					if( this.helpMode )
					{
						this.helpCards.addElement( bests );
					}
					else
					{
						int[] remainder = ArrayUtil.removeAll( this.values, bests );
		
						ArrangerHolder holder = new ArrangerHolder( remainder, this.duplicateCount, getLevel() );
						
						int score = 50;
						
						if( score > this.bestScore )
						{
							this.bestScore = score;
							
							this.bestCandidate = holder;
							
							this.bestSet = bests;
						}
					}
				}
				
				int[] counts = new int[ this.values.length ];
				
				for( int i = 0; i < this.values.length; i++ )
				{
					counts[ i ]++;
					
					for( int j = i + 1; j < this.values.length; j++ )
					{
						if( this.values[ i ] == this.values[ j ] )
						{
							counts[ i ]++;
							
							counts[ j ]++;
						}
					}
				}
				
				this.lastValue = -1;
		
				for( int i = 0; i < counts.length; i++ )
				{
					if( counts[ i ] >= 4 )
					{
						if( this.lastValue == this.values[ i ] )
						{
							continue;
						}
						else
						{
							this.lastValue = this.values[ i ];
						}
						
						for( int k = 4; k <= counts[ i ]; k++ )
						{		
							int[] bests = new int[ k ];
							
							System.arraycopy( this.values, i, bests, 0, bests.length );
								
							if( this.helpMode )
							{
								this.helpCards.addElement( bests );
							}
							else
							{
								int[] remainder = ArrayUtil.removeAll( this.values, bests );
								
								ArrangerHolder holder = new ArrangerHolder( remainder, this.duplicateCount, getLevel() );
								
								int score = 50;
								
								if( score > this.bestScore )
								{
									this.bestScore = score;
									
									this.bestCandidate = holder;
									
									this.bestSet = bests;
								}
							}
						}	
					}
				}
			}
		}
	}
}

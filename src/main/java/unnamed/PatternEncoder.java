package unnamed;

public final class PatternEncoder extends MeldEncoder
{
	public final byte[] encode( int[] c )
	{
		// Comes back as {120,0,0} when no case matches.
		byte[] v = new byte[] { 120, 0, 0 };
		
		// Within each length the checks run in order and the first match wins, so a run is encoded
		// as 9 before any pair test.
		switch( c.length )
		{
			case 0:
			{
				break;
			}
			
			case 1:
			{
				writeHeader( v, ( byte )0, c );
				
				break;
			}
			
			case 2:
			{
				if( isPair( c ) )
				{
					writeHeader( v, ( byte )1, c );
					
					break;
				}
				
				if( c[ 1 ] == 15 )
				{
					writeHeader( v, ( byte )8, c );
				}
				
				break;
			}
			
			case 3:
			{
				if( isTripletStart( c ) )
				{
					writeHeader( v, ( byte )2, c );	
				}
				
				break;
			}
			
			case 4:
			{
				if( isFirstEqualLast( c ) )
				{
					writeHeader( v, ( byte )7, c );
					
					break;
				}
				
				if( ( c[ 0 ] == c[ 2 ] || c[ 1 ] == c[ 3 ] ) )
				{
					writeHeaderAt( v, ( byte )4, 1, c );	
				}
			
				break;
			}
			
			case 5:
			{
				if( isRun( c ) )
				{
					writeHeader( v, ( byte )9, c );

					break;
				}
				
				if( isFullHouse( c ) )
				{
					writeHeaderAt( v, ( byte )3, 2, c );	
				}
				
				break;
			}
			
			case 6:
			{
				if( isRun( c ) )
				{
					writeHeader( v, ( byte )9, c );

					break;
				}
				
				if( isPairRuns( c ) )
				{
					writeHeader( v, ( byte )10, c );
				
					break;
				}
				
				if( isTripletRuns( c ) )
				{
					writeHeader( v, ( byte )11, c );
				
					break;
				}
				
				if( c[ 1 ] == c[ 4 ] || c[ 0 ] == c[ 3 ] && c[ 4 ] != c[ 5 ] || c[ 2 ] == c[ 5 ] && c[ 0 ] != c[ 1 ] )
				{
					writeHeaderAt( v, ( byte )5, 2, c );
				}
				
				break;
			}
			
			case 7:
			{
				if( isRun( c ) )
				{
					writeHeader( v, ( byte )9, c );
				}
				
				break;
			}
			
			case 8:
			{
				if( isRun( c ) )
				{
					writeHeader( v, ( byte )9, c );
				
					break;
				}
				
				if( isPairRuns( c ) )
				{
					writeHeader( v, ( byte )10, c );
				
					break;
				}
				
				int index;
				
				if( ( index = findRepeatIndex( c ) ) != -1 )
				{
					writeHeaderAt( v, ( byte )13, index, c );	
				
					break;
				}
				
				// Count starts at the length and adds 2 per equal pair. 24 means eight pairs,
				// which among eight values is one four and two pairs: {9,9,9,9,5,5,3,3}. indexA is
				// where the four starts, assuming equal values are adjacent.
				int indexA = -1;
				
				int count = c.length;
				
				for( int i = 0; i < c.length; i++ )
				{
					for( int j = i + 1; j < c.length; j++ )
					{
						if( c[ i ] == c[ j ] )
						{
							count += 2;
						}
					}
				}
				
				if( count == 24 )
				{
					if( c[ 0 ] == c[ 3 ] )
					{
						indexA = 0;
					}
					else if( c[ 2 ] == c[ 5 ] )
					{
						indexA = 2;
					}
					else
					{
						indexA = 4;
					}	
				}
				
				if( indexA != -1 )
				{
					writeHeaderAt( v, ( byte )6, indexA, c );
				}	
				
				break;
			}
			
			default:
			{
				if( isRun( c ) )
				{
					writeHeader( v, ( byte )9, c );

					break;
				}
					
				if( c.length % 2 == 0 )
				{
					if( isPairRuns( c ) )
					{
						writeHeader( v, ( byte )10, c );
						
						break;
					}
				}
				
				if( c.length % 3 == 0 )
				{
					if( isTripletRuns( c ) )
					{
						writeHeader( v, ( byte )11, c );
						
						break;
					}
				}
				
				int index;
				
				if( c.length % 4 == 0 )
				{
					if( ( index = findRepeatIndex( c ) ) != -1 )
					{
						writeHeaderAt( v, ( byte )13, index, c );	
						
						break;
					}
				}
				
				if( c.length % 5 == 0 )
				{
					if( ( index = findTripleIndex( c ) ) != -1 )
					{
						writeHeaderAt( v, ( byte )12, index, c );
					}	
				}
			
				break;
			}	
		}
		
		return v;
	}
	
	/**
	 * ct holds each value's multiplicity and len adds 2 per equal pair, so n triples plus n
	 * singles give 4n + 6n = 10n. Triples must be adjacent. {8,8,8,7,7,7,4,2} gives 20 and returns
	 * 0 if isRun accepts {8,7}.
	 */
	private int findRepeatIndex( int[] c )
	{
		int[] ct = new int[ c.length ];
		
		int len = c.length;
		
		for( int i = 0; i < c.length; i++ )
		{
			ct[ i ]++;
			
			for( int j = i + 1; j < c.length; j++ )
			{
				if( c[ i ] == c[ j ] )
				{
					ct[ i ]++;
					
					ct[ j ]++;
					
					len += 2;
				}
			}
		}
		
		if( len % 10 == 0 )
		{
			int[] buffer = new int[ c.length / 4 ];
			
			int idx = 0;
			
			for( int i = 0; i < c.length; i++ )
			{
				if( ct[ i ] == 3 )
				{
					buffer[ idx ] = i;
					
					i += 2;
					
					idx++;
				}
			}
			
			int[] dst = new int[ buffer.length ];
			
			for( int i = 0; i < dst.length; i++ )
			{
				dst[ i ] = c[ buffer[ i ] ];
			}
			
			if( isRun( dst ) )
			{
				return buffer[ 0 ];
			}
		}
		
		return -1;
	}
}

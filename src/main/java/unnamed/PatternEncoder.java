/*
 * Classifies an int array as a meld by its length and a fixed order of checks, passing a kind
 * code, and for some kinds a start index, to writeHeader or writeHeaderAt along with a three-byte
 * result. Within each length the first check that matches wins, so a run is preferred over pair
 * runs, triplet runs and the mixed shapes. When nothing matches, including for an empty array, the
 * result goes back with its initial bytes. findRepeatIndex locates adjacent triples whose values
 * form a run; it serves length 8 and longer lengths divisible by four.
 */
package unnamed;

public final class PatternEncoder extends MeldEncoder
{
	public final byte[] encode( int[] values )
	{
		byte[] result = new byte[] { 120, 0, 0 };
		
		switch( values.length )
		{
			case 0:
			{
				break;
			}
			
			case 1:
			{
				writeHeader( result, ( byte )0, values );
				
				break;
			}
			
			case 2:
			{
				if( isPair( values ) )
				{
					writeHeader( result, ( byte )1, values );
					
					break;
				}
				
				// A two-value array that is not a pair takes kind 8 only when its second value is
				// 15.
				if( values[ 1 ] == 15 )
				{
					writeHeader( result, ( byte )8, values );
				}
				
				break;
			}
			
			case 3:
			{
				if( isTripletStart( values ) )
				{
					writeHeader( result, ( byte )2, values );	
				}
				
				break;
			}
			
			case 4:
			{
				if( isFirstEqualLast( values ) )
				{
					writeHeader( result, ( byte )7, values );
					
					break;
				}
				
				// Reached only when the first and last values differ; a match of the first and
				// third or of the second and fourth values writes kind 4 at index 1.
				if( ( values[ 0 ] == values[ 2 ] || values[ 1 ] == values[ 3 ] ) )
				{
					writeHeaderAt( result, ( byte )4, 1, values );	
				}
			
				break;
			}
			
			case 5:
			{
				if( isRun( values ) )
				{
					writeHeader( result, ( byte )9, values );

					break;
				}
				
				if( isFullHouse( values ) )
				{
					writeHeaderAt( result, ( byte )3, 2, values );	
				}
				
				break;
			}
			
			case 6:
			{
				if( isRun( values ) )
				{
					writeHeader( result, ( byte )9, values );

					break;
				}
				
				if( isPairRuns( values ) )
				{
					writeHeader( result, ( byte )10, values );
				
					break;
				}
				
				if( isTripletRuns( values ) )
				{
					writeHeader( result, ( byte )11, values );
				
					break;
				}
				
				// && binds tighter than ||, so kind 5 is written at index 2 when values[1] equals
				// values[4], or values[0] equals values[3] and the last two differ, or values[2]
				// equals values[5] and the first two differ.
				if( values[ 1 ] == values[ 4 ] || values[ 0 ] == values[ 3 ] && values[ 4 ] != values[ 5 ] || values[ 2 ] == values[ 5 ] && values[ 0 ] != values[ 1 ] )
				{
					writeHeaderAt( result, ( byte )5, 2, values );
				}
				
				break;
			}
			
			case 7:
			{
				if( isRun( values ) )
				{
					writeHeader( result, ( byte )9, values );
				}
				
				break;
			}
			
			case 8:
			{
				if( isRun( values ) )
				{
					writeHeader( result, ( byte )9, values );
				
					break;
				}
				
				if( isPairRuns( values ) )
				{
					writeHeader( result, ( byte )10, values );
				
					break;
				}
				
				int index;
				
				if( ( index = findRepeatIndex( values ) ) != -1 )
				{
					writeHeaderAt( result, ( byte )13, index, values );	
				
					break;
				}
				
				int indexA = -1;
				
				// count starts at 8 and gains 2 per equal pair, so 24 means eight equal pairs,
				// which among eight values only one value four times plus two pairs produces:
				// {9,9,9,9,5,5,3,3} gives 8 + 12 + 2 + 2 = 24 and kind 6 at index 0. The position
				// tests assume the four equal values sit together.
				int count = values.length;
				
				for( int i = 0; i < values.length; i++ )
				{
					for( int j = i + 1; j < values.length; j++ )
					{
						if( values[ i ] == values[ j ] )
						{
							count += 2;
						}
					}
				}
				
				if( count == 24 )
				{
					if( values[ 0 ] == values[ 3 ] )
					{
						indexA = 0;
					}
					else if( values[ 2 ] == values[ 5 ] )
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
					writeHeaderAt( result, ( byte )6, indexA, values );
				}	
				
				break;
			}
			
			default:
			{
				if( isRun( values ) )
				{
					writeHeader( result, ( byte )9, values );

					break;
				}
					
				// Longer arrays try each shape whose group size divides the length, in the order
				// run, pairs, triples, repeated triples, then kind 12 at the index findTripleIndex
				// returns.
				if( values.length % 2 == 0 )
				{
					if( isPairRuns( values ) )
					{
						writeHeader( result, ( byte )10, values );
						
						break;
					}
				}
				
				if( values.length % 3 == 0 )
				{
					if( isTripletRuns( values ) )
					{
						writeHeader( result, ( byte )11, values );
						
						break;
					}
				}
				
				int index;
				
				if( values.length % 4 == 0 )
				{
					if( ( index = findRepeatIndex( values ) ) != -1 )
					{
						writeHeaderAt( result, ( byte )13, index, values );	
						
						break;
					}
				}
				
				if( values.length % 5 == 0 )
				{
					if( ( index = findTripleIndex( values ) ) != -1 )
					{
						writeHeaderAt( result, ( byte )12, index, values );
					}	
				}
			
				break;
			}	
		}
		
		return result;
	}
	
	/**
	 * ct holds each value's multiplicity and count adds 2 per equal pair, so n triples plus n
	 * singles give 4n + 6n = 10n. Triples must be adjacent. {8,8,8,7,7,7,4,2} gives 20 and returns
	 * 0 if isRun accepts {8,7}.
	 */
	private int findRepeatIndex( int[] values )
	{
		int[] ct = new int[ values.length ];
		
		int count = values.length;
		
		for( int i = 0; i < values.length; i++ )
		{
			ct[ i ]++;
			
			for( int j = i + 1; j < values.length; j++ )
			{
				if( values[ i ] == values[ j ] )
				{
					ct[ i ]++;
					
					ct[ j ]++;
					
					count += 2;
				}
			}
		}
		
		if( count % 10 == 0 )
		{
			int[] triples = new int[ values.length / 4 ];
			
			int idx = 0;
			
			for( int i = 0; i < values.length; i++ )
			{
				if( ct[ i ] == 3 )
				{
					triples[ idx ] = i;
					
					// Skipping two more assumes the three equal values are adjacent, so each
					// triple is recorded once at its first index; a value seen four times has ct 4
					// and is not recorded.
					i += 2;
					
					idx++;
				}
			}
			
			int[] dst = new int[ triples.length ];
			
			for( int i = 0; i < dst.length; i++ )
			{
				dst[ i ] = values[ triples[ i ] ];
			}
			
			if( isRun( dst ) )
			{
				return triples[ 0 ];
			}
		}
		
		return -1;
	}
}

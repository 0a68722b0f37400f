/*
 * Holds the data of a search-tree node, with children, history and pending vectors and a
 * permutations table, plus static helpers that split cards into tokens, enumerate and count
 * combinations and find descending runs. fillPermutations writes through the static tableRow
 * counter, which every instance shares. release clears a node and, depth-first, its whole subtree,
 * leaving every Vector field null.
 */
package unnamed;

import java.util.Vector;

public class PermutationTable
{
	public int[] cells;
	
	public int depth;
	
	public boolean isLeaf;
	
	public Vector history = new Vector();
	
	public static int combinationCount;
	
	public static int tableRow;
	
	public int[][] permutations;

	public Vector children = new Vector();
	
	public Token move;
	
	public Vector pending = new Vector();
	
	public PermutationTable()
	{
		
	}
	
	public Vector getPending()
	{
		return null;
	}
	
	/**
	 * Groups only adjacent equal values: cards[i] equal to cards[i+2] makes a kind 2 token of
	 * count 3, an equal neighbour makes a kind 1 token of count 2, and anything else a kind 0
	 * single. As kind, value, count, {5,5,5,3,3,1} yields (2,5,3), (1,3,2), (0,1,1), and four
	 * equal values become a triple followed by a single.
	 */
	public static Vector tokenize( int[] cards )
	{
		Vector vec = new Vector();
		
		if( cards == null ) return vec;
		
		if( cards.length == 0 ) return vec;
		
		int i;
		
		for( i = 0; i < cards.length; i++ )
		{
			if( i + 2 < cards.length )
			{
				if( cards[ i ] == cards[ i + 2 ] )
				{
					i += 2;
					
					vec.addElement( new Token( 2, cards[ i ], 3, 0 ) );
					
					continue;
				}
			}
			
			if( i + 1 < cards.length )
			{
				if( cards[ i ] == cards[ i + 1 ] )
				{
					vec.addElement( new Token( 1, cards[ ++i ], 2, 0 ) );
					
					continue;
				}
			}
			
			vec.addElement( new Token( 0, cards[ i ], 1, 0 ) );
		}
		
		return vec;
	}
	
	public final void release()
	{
		if( children != null )
		{
			while( children.size() != 0 )
			{
				( ( PermutationTable )children.firstElement() ).release();
	
				children.removeElementAt( 0 );
			}
			
			children = null;
		}
		
		if( history != null )
		{
			history.removeAllElements();
			
			history = null;
		}
		
		if( pending != null )
		{
			pending.removeAllElements();
			
			pending = null;
		}
		
		permutations = null;
		
		cells = null;
		
		move = null;
	}
	
	/**
	 * Copies each choice of len of values[0..count-1] into permutations[tableRow], filling row
	 * from its end. tableRow is static and only grows, so reset it and give the table enough rows,
	 * e.g. binomial(count, len), before filling.
	 */
	public final void fillPermutations( int[] values, int count, int len, int[] row )
	{
		try
		{
			// For values {a,b,c}, count 3 and len 2 the rows come out as (b,c), (a,c), (a,b):
			// three rows, as binomial(3,2) gives.
			for( int i = count; i >= len; i-- )
			{
		        row[ len - 1 ] = values[ i - 1 ];
		        
		        if( len > 1 )
		        {
		        	fillPermutations( values, i - 1, len - 1, row );
		        }
		        else
		        {
			        System.arraycopy( row, 0, permutations[ tableRow ], 0, row.length );
			        
			        tableRow++;
		        }
			}	
		}
		catch( Exception e )
		{	
			e.printStackTrace();
		}
    }
	
	public static int binomial( int n, int m )
	{
		if( n < m ) return -1;
		
		// binomial(5,2) forms 5·4 = 20 and 1·2 = 2 for a result of 10; an m of 0 gives 1, and both
		// int products overflow for large arguments.
		int a = 1, b = 1;
		
		for( int i = 0; i < m; i++ )
		{
			a *= n -i; 
			
			b *= i + 1;
		}
		
		return a / b;
	}
	
	public static boolean containsToken( Vector vec, Token t )
	{
		try
		{
			Token token;
			
			for( int i = 0; i < vec.size(); i++ )
			{
				// Tokens match on getKey, so an equal kind, value, count and bits count as the
				// same token; any exception, such as from a null vector, ends in false.
				if( ( token = ( Token )vec.elementAt( i ) ).getKey() == t.getKey() )
				{
					return true;
				}
			}
		}
		catch( Exception e )
		{
			
		}
		
		return false;
	}
	
	public static int[] buildDescendingRows( int m, int rows, int cols )
	{
		int[] buffer = new int[ rows * cols ];
		
		for( int i = 0; i < rows; i++ )
		{
			for( int j = 0; j < cols; j++ )
			{
				// Row i holds cols copies of m - i, so m 5, rows 2, cols 3 gives {5,5,5,4,4,4}.
				buffer[ i * cols + j ] = m - i;
			}
		}
		
		return buffer;
	}
	
	/**
	 * Returns (start value, length) pairs. Ascending mode records every start with length 1, while
	 * descending mode extends from length distance for as long as each value is one below the
	 * last: {9,8,7,5} with distance 2 gives {9,2,9,3,8,2}. The fixed buffer holds 78 pairs.
	 */
	public static int[] findRuns( int[] cards, int distance, boolean descending )
	{
		int[] runs = new int[ 26 * 6 ];
		
		int count = 0;
		
		for( int i = 0; i <= cards.length - distance; i++ )
		{
			if( !descending )
			{
				runs[ count << 1 ] = cards[ i ];
				
				runs[ ( count << 1 ) + 1 ] = 1;
				
				count++;
			}
			else
			{
				for( int j = i + distance - 1; j <= cards.length - 1; j++ )
				{
					if( cards[ i ] == cards[ j ] + ( ( j - i ) * 1 ) )
					{
						runs[ count << 1 ] = cards[ i ];
						
						runs[ ( count << 1 ) + 1 ] = ( byte )( j - i + 1 );
												
						count++;	
					}
					else
					{
						break;
					}
				}
			}
		}
		
		int[] ret = new int[ count << 1 ];
		
		System.arraycopy( runs, 0, ret, 0, count << 1 );
		
		return ret;
	}
	
	public static Vector appendAll( Vector src, Vector dst )
	{
		try
		{
			if( src.size() == 0 ) return dst;
			
			// src is copied to an array first and the copies are appended to dst; dst is returned,
			// and is unchanged when src is empty.
			Object[] objs = new Object[ src.size() ];
		
			src.copyInto( objs );
			
			for( int i = 0; i < src.size(); i++ )
			{
				dst.addElement( objs[ i ] );
			}	
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return dst;
	}
}

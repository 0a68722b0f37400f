/*
 * Packs a pattern kind, a value and a card count, each cast to a byte, with a long of 5-bit
 * fields; getKey folds them into one number for equality tests, and unpackBits reads the fields
 * back.
 */
package unnamed;

public final class Token
{
	private byte kind;
	
	private byte count;
	
	private byte value;
	
	private long bits;
	
	public Token( int kind, int value, int count, long bits )
	{
		this.kind = ( byte )kind;
		
		this.value = ( byte )value;
		
		this.count = ( byte )count;
		
		this.bits = bits;
	}
	
	public final long getKey()
	{
		return ( ( kind << 16 ) + ( value << 8 ) + count + bits );
	}
	
	public final int getKind()
	{
		return kind;
	}
	
	public final int getCount()
	{
		return count;
	}
	
	public final int getValue()
	{
		return value;
	}
	
	public final int[] unpackBits( int groupSize )
	{
		// Two fields are read per groupSize cards, so count 5 with groupSize 5 reads two fields
		// from the low 10 bits.
		int[] v = new int[ ( count / groupSize ) << 1 ];
		
		// each entry is stored in 5 bits
		for( int i = 0; i < v.length; i++ )
		{
			v[ i ] = ( int )( ( bits >> ( i * 5 ) ) & 0x1fL );
		}
		
		return v;
	}
}

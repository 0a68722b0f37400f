/*
 * Static helpers for card dealing and int-array analysis. The constructor sets static deck counts
 * and derives a hand size. The shuffles rearrange a Card array in place using one shared static
 * Random through randomInt and swap, and return the same array. The int routines remove matched
 * values, report runs of equal or consecutive values, keep values by how often they occur, and
 * sort in place. findRepeated, findSequences and filterUnique fill an oversized buffer, then copy
 * its first ulto entries into an exactly sized result.
 */
package unnamed;

import java.util.Random;

public final class ArrayUtil
{
    public static byte  deckCount;
    public static byte  bottomCount;
    public static byte  seatCount;
    private static byte scaled;
    public static byte  handSize;
    private static Random rand = new Random();

    /**
     * The fields are static, so each new instance overwrites the values for every user. Products
     * wrap to a byte: deckCount 2 gives 108, deckCount 3 gives 162, which is stored as -94. A divisor of
     * 0 throws ArithmeticException.
     */
    public ArrayUtil (final int factorIn, final int divisorIn, final int offsetIn){
    	
    	final byte c = 54;
    	
        deckCount  = (byte) factorIn;
        scaled  = (byte) (deckCount*c);
        bottomCount = (byte) offsetIn;
        seatCount= (byte) divisorIn;
        
        // Integer division truncates toward zero, e.g. deckCount 2, offsetIn 8, divisorIn 4 gives
        // (108 - 8) / 4 = 25.
        handSize = (byte) ((scaled - bottomCount)/seatCount);
        
    }
    
    public final Card[] shuffle (Card[] toMix){
    	// Always performs 2000 random swaps whatever the array length; an empty array makes
    	// randomInt compute a remainder by zero and throw ArithmeticException.
    	for (int i = 0; i < 2000; i++){			
			swap(toMix, randomInt(toMix.length), randomInt(toMix.length));			
		}
    	return toMix;
    }
    
    public final Card[] shuffleExcluding (Card[] toMix, int[] exclude, int excludeMax){
    	for (int i = 0; i < 2000; i++){
    		int num1 = randomInt(toMix.length);
			int num2 = randomInt(toMix.length);
			boolean canSwap;
			
			canSwap = true;
			
			// verifica que ninguna ficha sea excluida
			for (int j = 0; j < excludeMax; j++){
					if (exclude[j] == num1 ||
						exclude[j] == num2){
							canSwap = false;
							break;
					}
			}

			if (canSwap){
   				swap(toMix, num1, num2);
			}
    	}
    	return toMix;
    }
    
    public static void swap (final Card [] tomix, final int i, final int j)
    {
        if ( i == j ) return;
        final Card temp = tomix[j];
        tomix[j] = tomix[i];
        tomix[i] = temp;
    }

    public static int randomInt (final int max)
    {
        // For positive max the remainder lies in -(max-1)..max-1, and abs folds it into 0..max-1.
        return Math.abs( rand.nextInt() % max );
    }
    
    public static int [] removeAll ( final int [] inputArray1 , final int [] inputArray2)
    {
      
      // The result has inputArray1.length - inputArray2.length slots; if more elements go
      // unmatched than that, the write throws ArrayIndexOutOfBoundsException, which the catch
      // prints before the partly filled array is returned.
      int [] outputArray = new int [(inputArray1.length) - (inputArray2.length)];
        
         try
           {
        
         int num;
         int cube=0;
         
         for (int i=0 ; i<inputArray1.length ; i++)
         {
          num=inputArray1[i];
          boolean occurs=false;
          // search resumes after the elements already matched
          for ( int k=cube; k<inputArray2.length;k++)
          {
           // cube counts matches so far and is also how far later elements shift left, e.g.
           // {1,2,3} minus {2}: 1 is stored at 0, 2 matches and cube becomes 1, and 3 is stored at
           // 2 - 1 = 1, giving {1,3}.
           if (num==inputArray2[k])
          {
           occurs=true;
           break;
          }
          }
        
         if(occurs)
        {
         cube++;
          
        }
         else 
         {
          outputArray[i-cube] = inputArray1[i];
          
         }
         }
         
         
        }
        catch(Exception e)
        {
       e.printStackTrace();
        }
        return outputArray;
     }
        


	    public static int [] findRepeated (final int [] input, final int range){

	        int last = -1;
	        // A window starting at i counts when its first and last values are equal. last stops a
	        // value from being reported again by overlapping windows, e.g. {5,5,5,2} with range 2
	        // gives {5}.
	        int [] output = new int [input.length/ range];
	        int ulto = 0;
	        for ( int i = 0 ; i < ( input.length - range + 1 ) ; i++ ) {
	           if ( input[ i ] == input[ i + range - 1 ] && last != input[ i ] ){
	        	  output[ ulto ] = input[ i ];
	        	  ulto++;
	        	  last = input[ i ];
	           }
	        }
	        
	        int [] result = new int[ulto];
        
	        System.arraycopy(output, 0, result, 0, ulto);
	        return result;
	    
	        }

	    public static int [] findSequences ( final int [] input, final int range )
	    {
	    	int ulto = 0;
	        int [] output = new int [input.length];
	        for ( int i = 0 ; i < ( input.length - range + 1 ) ; i++ ) {
	            boolean flag = true;
	            // A window qualifies when its first value equals its last plus range-1, as in a
	            // descending run, e.g. {9,8,7,3} with range 3: 9 == 7+2, so 9 is kept, while 8 !=
	            // 3+2.
	            if ( input[ i ] != (input[ i + range - 1 ]+ (range -1 ))){
	                    flag = false;
	            }
	            
	            if ( flag ){
	                output[ ulto ] = input[ i ];
	                
	                ulto++;
	                
	            }
	           
	        }
	        int [] result = new int[ulto];
	        System.arraycopy(output, 0, result, 0, ulto);
	        return result;

	    }
	    
	    public static int [] filterUnique (final int [] input, final int only, final int superior, final int inferior){

	    	int [] aux = new int [input.length];
	    	
	    	// aux[i] ends as the number of times input[i] occurs: each element counts itself once,
	    	// and every later equal pair raises both counts.
	    	for (int i = 0; i < input.length; i++){
	    		aux[i]++;
	    		for (int j = i+1; j < input.length; j++){
	    			if (input[i] == input[j]){
	    				aux[i]++;
	    				aux[j]++;
	    			}
	    		}
	    	}
	    
	        int last   = -1;
	        int ulto = 0;
	        int [] output = new int [input.length];
	        for ( int i = 0; i < aux.length; i++ ) {
	            // Keeps values that occur exactly `only` times and lie above superior or below
	            // superior-inferior+1, skipping a value equal to the one just kept; e.g. superior
	            // 10, inferior 3 keeps values above 10 or below 8.
	            if (aux[i] == only && (input[i] > superior || input[i] < superior - inferior + 1) && input[i] != last){
	                output[ ulto ] = input[ i ];
	                ulto++;
	                last = input[i];
	            }
	        }
	        int [] result = new int[ulto];
	        System.arraycopy(output, 0, result, 0, ulto);
	        return result;
	    
	        }

	    public static int [] sortDescending (final int [] input )
	    {
	        // Bubble sort that carries smaller values toward the end on each pass; the three XOR
	        // steps exchange two adjacent values without a temporary, and the input array itself
	        // is sorted and returned.
	        for ( int i = 0 ; i < input.length - 1 ; i++ ) {
	            for ( int j = 0 ; j < input.length - i - 1 ; j++ ) {
	                if ( input[ j ] < input[ j + 1 ] ) {
	                            if ( j==j+1 ) 
	                                    break;
	                            input[ j ] = input[ j ] ^ input[ j + 1 ];
	                            input[ j + 1 ] = input[ j + 1 ] ^ input[ j ];
	                            input[ j ] = input[ j ] ^ input[ j + 1 ]; //swap operation
	                                
	                }
	            }
	        }
	        return input;
	    }
}

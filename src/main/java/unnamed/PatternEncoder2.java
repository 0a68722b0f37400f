package unnamed;

/**
 * Class for analyzing melds
 */
public final class PatternEncoder2 extends MeldEncoder
{

    public final byte[] encode(int[] order)
    {
        // Returned unchanged when no rule matches, for example on empty input or a 5-value order
        // that fits none of the checks.
        byte[] count = {120, 0, 0};

        int length = order.length;
        int cmp;

        // Within each length the checks run in order and the first match wins, so an order whose
        // first and last values are equal is never reported as a run.
        switch (length)
        {
            case 0:
            {
                break;
            }

            case 1:
            {
                writeHeader(count, (byte) 0, order);
                break;
            }

            case 2:
            {
                if (isPair(order))
                    writeHeader(count, (byte) 1, order);

                break;
            }

            case 3:
            {
                if (isTripletStart(order))
                    writeHeader(count, (byte) 2, order);
                break;
            }

            case 4:
            {
                if (isFirstEqualLast(order))
                    writeHeader(count, (byte) 7, order);
                else if (order[3] == 15){
                    writeHeader(count, (byte) 8, order);
                }
                break;
            }
            case 5:
            {
                if (isFirstEqualLast(order))
                    writeHeader(count, (byte) 7, order);
                else if (isRun(order))
                    writeHeader(count, (byte) 9, order);
                else if (isFullHouse(order))
                    writeHeaderAt(count, (byte) 3, 2, order);
                break;
            }

            case 6:
            {
                if (isFirstEqualLast(order))
                    writeHeader(count, (byte) 7, order);
                else if (isRun(order))
                    writeHeader(count, (byte) 9, order);
                else if (isPairRuns(order))
                    writeHeader(count, (byte) 10, order);
                else if (isTripletRuns(order))
                    writeHeader(count, (byte) 11, order);
                break;
            }

            case 7:
            {
                if (isFirstEqualLast(order))
                    writeHeader(count, (byte) 7, order);
                else if (isRun(order))
                    writeHeader(count, (byte) 9, order);
                break;
            }

            case 8:
            {
                if (isFirstEqualLast(order))
                    writeHeader(count, (byte) 7, order);
                else if (isRun(order))
                    writeHeader(count, (byte) 9, order);
                else if (isPairRuns(order))
                    writeHeader(count, (byte) 10, order);
                break;
            }

            default:
            {
                // Beyond 8 values the equal-ends check is skipped. Pair runs need an even length,
                // triple runs a multiple of 3, and header 12 a multiple of 5 plus a triple index
                // other than -1.
                if (isRun(order))
                    writeHeader(count, (byte) 9, order);
                else if (((length & 1) == 0) && isPairRuns(order))
                    writeHeader(count, (byte) 10, order);
                else if (((length % 3) == 0) && isTripletRuns(order))
                    writeHeader(count, (byte) 11, order);
                else if ((length % 5) == 0)
                {
                    cmp = findTripleIndex(order);
                    if (cmp != -1)
                        writeHeaderAt(count, (byte) 12, cmp, order);
                }
                break;
            }
        }

        return count;
    }
}

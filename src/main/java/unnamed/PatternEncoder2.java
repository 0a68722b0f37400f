/*
 * Chooses a kind code for an int array from its length and a chain of checks inherited from
 * MeldEncoder, then has writeHeader or writeHeaderAt fill a 3-byte result with that code. Lengths
 * 0 to 8 each have their own list of checks. Longer arrays share one list, where divisibility of
 * the length decides which checks may run.
 */
package unnamed;

/**
 * Class for analyzing melds
 */
public final class PatternEncoder2 extends MeldEncoder
{

    public final byte[] encode(int[] values)
    {
        // Returned unchanged when no rule matches, for example on empty input or a 5-value input
        // that fits none of the checks.
        byte[] result = {120, 0, 0};

        int length = values.length;
        int index;

        // Within each length the checks run in order and the first match wins, so an input whose
        // first and last values are equal is never reported as a run.
        switch (length)
        {
            case 0:
            {
                break;
            }

            // A single value always gets kind 0, with no check.
            case 1:
            {
                writeHeader(result, (byte) 0, values);
                break;
            }

            case 2:
            {
                if (isPair(values))
                    writeHeader(result, (byte) 1, values);

                break;
            }

            case 3:
            {
                if (isTripletStart(values))
                    writeHeader(result, (byte) 2, values);
                break;
            }

            case 4:
            {
                // For four values, kind 8 depends only on values[3] being 15; the first three
                // values are not examined on this path.
                if (isFirstEqualLast(values))
                    writeHeader(result, (byte) 7, values);
                else if (values[3] == 15){
                    writeHeader(result, (byte) 8, values);
                }
                break;
            }
            case 5:
            {
                // The kind 3 write passes fixed position 2 to writeHeaderAt, whereas the kind 12
                // write below passes a position found at run time.
                if (isFirstEqualLast(values))
                    writeHeader(result, (byte) 7, values);
                else if (isRun(values))
                    writeHeader(result, (byte) 9, values);
                else if (isFullHouse(values))
                    writeHeaderAt(result, (byte) 3, 2, values);
                break;
            }

            case 6:
            {
                if (isFirstEqualLast(values))
                    writeHeader(result, (byte) 7, values);
                else if (isRun(values))
                    writeHeader(result, (byte) 9, values);
                else if (isPairRuns(values))
                    writeHeader(result, (byte) 10, values);
                else if (isTripletRuns(values))
                    writeHeader(result, (byte) 11, values);
                break;
            }

            case 7:
            {
                if (isFirstEqualLast(values))
                    writeHeader(result, (byte) 7, values);
                else if (isRun(values))
                    writeHeader(result, (byte) 9, values);
                break;
            }

            case 8:
            {
                if (isFirstEqualLast(values))
                    writeHeader(result, (byte) 7, values);
                else if (isRun(values))
                    writeHeader(result, (byte) 9, values);
                else if (isPairRuns(values))
                    writeHeader(result, (byte) 10, values);
                break;
            }

            default:
            {
                // Lengths of 9 and up: the run check has no length condition, pair runs need an
                // even length, triple runs a multiple of 3, and kind 12 a multiple of 5. So length
                // 10 may reach kinds 9, 10 or 12, length 15 kinds 9, 11 or 12, and length 11 only
                // kind 9.
                if (isRun(values))
                    writeHeader(result, (byte) 9, values);
                else if (((length & 1) == 0) && isPairRuns(values))
                    writeHeader(result, (byte) 10, values);
                else if (((length % 3) == 0) && isTripletRuns(values))
                    writeHeader(result, (byte) 11, values);
                else if ((length % 5) == 0)
                {
                    // A result of -1 means no position was found, and the default header is kept.
                    index = findTripleIndex(values);
                    if (index != -1)
                        writeHeaderAt(result, (byte) 12, index, values);
                }
                break;
            }
        }

        return result;
    }
}

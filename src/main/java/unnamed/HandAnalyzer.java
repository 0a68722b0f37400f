/*
 * Keeps a hand of cards as a SortedItemList, plus a parallel int array values that holds the
 * cards' codes and is rebuilt after every add or removal, so index i in values names item i.
 * sortItems counts groups of equal codes and jokers, and chooseBid turns those features into a
 * partly random action code. findPlay first screens the play to beat using the level, the seat
 * relations and the remaining card counts. It then dispatches on the play type to a brute-force
 * search over triples, runs or triples with wings; each search keeps its best candidate's residual
 * hand and cards, lets subclasses add bombs, and stores the chosen cards in sorted. In help mode
 * the searches instead fill helpCards with hints, and showHelp selects them one after another.
 */
package unnamed;

import java.util.Vector;

//a superclass for hand analyzers, contains a helper method for bruteforce recursion
public abstract class HandAnalyzer extends SortedItemList {

    /**
     * Floor for bestScore at the start of each search; a search reports a move only when a
     * candidate or addBombs lifts bestScore above it. It is public and not final, so changing it
     * moves that threshold for every analyzer.
     */
    public static int  minScore=-4000;

    private int level;
    /**
     * Hand features set by sortItems and read by chooseBid; they stay false until sortItems has
     * run.
     */
    private boolean hasTwoBombs=false,hasThreeTriples=false,hasTwoJokers=false;
    /**
     * Indexed by group size: entry k counts how many distinct codes occur exactly k times, so
     * group sizes 1 to 8 fit.
     */
    private int[] groupSizeCounts = new int[9] ;
    private int jokerCount = 0;

    /**
     * Search state shared by tryTriplets, tryRuns and tryCombos: lastValue keeps one code from
     * being offered twice, and bestScore, bestCandidate and bestSet hold the leading candidate's
     * score, its residual arrangement and its codes.
     */
    int lastValue=-1,bestScore;
    ArrangerHolder bestCandidate=null;
    int[] bestSet=null;

    /**
     * Each successful search replaces this with the layout of its best residual hand; the non-help
     * general case fills it with every layout the ArrangerHolder produces.
     */
    public Vector candidates = new Vector();
    /**
     * Codes of the held items, in item order; pickCards maps codes back to items through matching
     * indices.
     */
    public int[] values;
    protected boolean helpMode;
    /**
     * Created only in help mode; each element is an int[] of codes forming one hint.
     */
    protected CursorVector helpCards;

    //filter flags filled by findPlay
    private boolean[] relationFlags;
    private boolean[] rankFlags;
    private boolean[] countFlags;
    private boolean[] sideFlags;

    public HandAnalyzer(Card[] field, int start, int length, int duplicates, MeldEncoder meldencoder, Creature creature, boolean helpMode) {
        super(field, start, length, duplicates, meldencoder,creature);
        this.helpMode=helpMode;
        if (this.helpMode) {
            // 88888 matches none of the listed levels, so help mode passes every level gate and
            // takes the default branch in chooseBid.
            level = 88888;
            helpCards = new CursorVector();
        }
        else {
            level =  creature.getLevel();
        }

    }

    public final void sortItems() {
        refreshValues();

        // Reset on each call so that repeated sorting does not add to the old counts.
        groupSizeCounts = new int[9] ;
        // counters[i] ends as the number of positions that hold values[i], itself included, found
        // by comparing every pair once.
        int[] counters = new int[values.length];
        for (int i=0;i<values.length;i++){
            counters[i]++;
            for (int k=i+1;k< values.length;k++){
                if (values[i]==values[k]) {counters[i]++; counters[k]++;}
            }
        }
        // The jump skips the rest of a group, which relies on equal codes sitting next to each
        // other. Example: values {9,9,9,4,4,2} gives counters {3,3,3,2,2,1}; the loop reads 3 at
        // index 0, moves to index 3 and reads 2, then moves to index 5 and reads 1, so sizes 1, 2
        // and 3 each count one group.
        for (int i=0;i<values.length;i++){
            groupSizeCounts[counters[i]]++;
            i += (counters[i] - 1);
        }
        // Counts the groups of four to eight equal codes.
        int bombCount = 0;
        for (int i=4;i<=8;i++){
            bombCount+=groupSizeCounts[i];
        }

        int r=-1,FOURS=4;
        final int SMALL_JOKER=15;
        // Scans at most the first four positions from the top down. jokerCount becomes one past
        // the highest such index holding a value of 15 or more, or 0 if none does. E.g.
        // {20,16,9,4} stops at index 1, giving 2 and so hasTwoJokers.
        r = values.length < FOURS ? values.length-1 : 3 ;
        for (;r>=0;r--) {if (values[r]>=SMALL_JOKER) break;}
        jokerCount=r+1;

        // hasTwoBombs needs at least two groups of four to eight equal values; hasThreeTriples needs
        // at least three groups of exactly three.
        hasTwoBombs = bombCount >= 2;
        hasThreeTriples=groupSizeCounts[3] >=3;
        hasTwoJokers=jokerCount >=2;

    }

    public final void addRange(Card[] field, int start, int length) {
        // Every change to the item list is followed by refreshValues, so values never lags behind
        // the items.
        super.addRange(field, start, length);
        refreshValues();
    }

    public final void fillAll(Card[] field) {
        addRange(field, 0, field.length);
    }

    //decision method for computer players
    public final int chooseBid(int whichOne){//returns an action code from 0 to 3, partly at random
        // atkroll is drawn once per call and compared with fixed thresholds. whichOne caps the
        // result: a branch that would give 2 needs whichOne below 2, and one that would give 1
        // needs whichOne below 1; otherwise it falls back to 0 or, in some branches, to 3.
        int atkroll = ArrayUtil.randomInt(100) + 1;

        // With all three features the result is 3 unless atkroll is exactly 1.
        if (hasTwoBombs && hasThreeTriples && hasTwoJokers) {
            if (atkroll!=1) return 3;
            else if (whichOne<2) return 2;
            else return 0;
        }
        else switch (level){
            case 12:case 11:case 10:{
                if (hasTwoBombs && !hasThreeTriples && hasTwoJokers) {
                    if (atkroll>50) return 3;
                    else if (atkroll>20) {
                        if (whichOne<2) return 2; else return 0;
                    }
                    else if (whichOne<1) return 1; else return 0;
                }
                else {
                    if (atkroll<=90) return 0;
                    else {
                        if (whichOne<1) return 1; else return 0;
                    }
                }
            }
            case 22:case 21:case 20:{
                if (hasTwoBombs && !hasThreeTriples && hasTwoJokers) {
                    //jokers but no triples
                    if (atkroll>20) return 3;
                    else {
                        if (whichOne<2) return 2; else return 3;
                    }
                }
                else if (hasTwoBombs && hasThreeTriples && !hasTwoJokers) {
                    //triples, no jokers
                    if (atkroll>40) return 3;
                    else if (atkroll>10) {
                        if (whichOne<2) return 2; else return 0;
                    }
                    else if (whichOne<1) return 1; else return 0;
                }
                else {
                    if (atkroll>90) {
                        if (whichOne<2) return 2; else return 0;
                    }
                    else if (atkroll>70) {
                        if (whichOne<1) return 1; else return 0;
                    }
                    else return 0;
                }
            }
            // Levels not listed above, such as 0, 1, 2 and the levels in the thirties and forties,
            // land here.
            default:{
                if (hasTwoBombs && !hasThreeTriples && hasTwoJokers) {
                    //jokers but no triples
                    if (atkroll>10) return 3;
                    else {
                        if (whichOne<2) return 2; else return 3;
                    }
                }
                else if (hasTwoBombs && hasThreeTriples && !hasTwoJokers) {
                    //triples, no jokers
                    if (atkroll>20) return 3;
                    else {
                        if (whichOne<2) return 2; else return 3;
                    }
                }
                else if (!hasTwoBombs && !hasThreeTriples && hasTwoJokers) {
                    //jokers only
                    if (atkroll>40) return 3;
                    else if (atkroll>10) {
                        if (whichOne<2) return 2; else return 0;
                    }
                    else if (whichOne<1) return 1; else return 0;
                }
                else {
                    // For a hand with none of the patterns above: atkroll above 60 gives 3, above
                    // 30 gives 2 or 0, above 10 gives 1 or 0, and 10 or less gives 0.
                    if (atkroll>60) return 3;
                    else if (atkroll>30) {
                        if (whichOne<2) return 2; else return 0;
                    }
                    else if (atkroll>10){
                        if (whichOne<1) return 1; else return 0;
                    }
                    else return 0;
                }
            }
        }
    }

    //brute force recursion collecting every combination of target elements of source into permutations
    private static int permIndex=0;
    /**
     * tryCombos sizes the rows to the combination count and the width to the run length;
     * fillCombinations writes one combination per row. permIndex is static, so all instances share
     * it, and it must be set to 0 right before each fill.
     */
    private int[][] permutations;
    private void fillCombinations(int[] source, int sourceLenght, int target, int[] temp){
        // Fills temp from its last slot down. Slot target-1 takes source[i-1] for i from
        // sourceLenght down to target, and the recursion fills the lower slots from the elements
        // before it, so each leaf copies one combination and keeps source order. Example: source
        // {8,6,5} with target 2 yields {6,5}, {8,5} and {8,6}, the three rows that C(3,2)
        // predicts. Exceptions are printed, not rethrown.
        try {
            for (int i=sourceLenght;i>=target;i--){
                temp[target-1]=source[i-1];
                if (target>1) fillCombinations(source, i-1, target-1, temp);
                else {
                    System.arraycopy(temp, 0, permutations[permIndex], 0, temp.length);
                    permIndex++;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //used to map value ids to card ids
    public final Card[] pickCards(int[] codes){
        // Walks values once and takes item i whenever values[i] equals the next code still wanted.
        // So codes must list its entries in the same order as values, and it needs at least one
        // entry. Example: values {9,9,5,3} with codes {9,5} takes items 0 and 2 and stops; codes
        // {9,9} takes items 0 and 1. A code that is never matched leaves its slot and every later
        // slot null.
        Card[] cards = new Card[codes.length];
        int cardindex=0;
        for (int i=0;i<values.length;i++){
            if (values[i]==codes[cardindex]) {
                cards[cardindex] = get(i);
                cardindex++;
                if (cardindex==codes.length) break;
            }
        }
        return cards;
    }

    public final int getLevel() {
        return level;
    }

    public final void removeSortedItems(){
        super.removeSortedItems();
        refreshValues();
    }

    public final void removeItems(Card[] survivingCards){
        super.removeItems(survivingCards);
        refreshValues();
    }

    /**
     * Rebuilds values from the current items so that values and the item list keep the same
     * indices.
     */
    private void refreshValues(){
        values = new int[size()];
        values = codesOf(getItems());
    }

    //a brute force helper method that searches the hand for moves of the requested shape
    public final boolean findPlay(byte[] inputs, int seat, int targetSeat, int landlordSeat, int nextCount, int[] cardCounts){//returns if the hand has any moves
        // inputs[0] selects the play type, inputs[1] is the code a play must exceed, and inputs[2]
        // is the number of codes a found play holds; cardCounts is indexed by seat. The result is
        // false when the filter rejects, when the type is 8, or when a level gate blocks the type.
        // In help mode the searches also return false after collecting hints, so callers read
        // helpCards instead; only type 120 returns true there.
        boolean partnerPlay = false;
        // In help mode the filter is skipped and partnerPlay stays false; hints restart from
        // the first.
        if (helpMode){
            if (helpCards != null) {
                helpCards.removeAllElements();
                helpCards.cursor = 0;
            }
        }
        else {
            // True only when neither seat nor targetSeat equals landlordSeat, i.e. the play to
            // beat is the partner's.
            partnerPlay = (seat != landlordSeat) && (targetSeat != landlordSeat);

            // Fresh arrays on each call; no index 0 is set here. countFlags[7..9] start true
            // because they are narrowed by AND below, while the other flags start false and are
            // widened by OR.
            relationFlags=new boolean[4];
            rankFlags=new boolean[10];
            countFlags=new boolean[10];
            countFlags[7]=countFlags[8]=countFlags[9]=true;
            sideFlags=new boolean[3];
            // Exactly one relation flag is set: 1 for a partner's play, 2 when a seat other than
            // the landlord faces the landlord's play, and 3 when the seat is the landlord.
            if (partnerPlay) {
                relationFlags[1]=true;
            }
            else if (seat !=landlordSeat) {
                relationFlags[2]=true;
            }
            else {
                relationFlags[3]=true;
            }
            //setting passtrough flag for a filter
            if (inputs[0]==(byte)7){
                // Examples: for type 7 with inputs[2] of 4, an inputs[1] of 5 sets rankFlags[7];
                // an inputs[2] of 5, or one below 4, sets no rank flag. For other types an
                // inputs[1] of 10 sets rankFlags[4].
                if (inputs[2] ==4) {
                    if (inputs[1]<=2) rankFlags[6]=true;
                    else if (inputs[1]<=7) rankFlags[7]=true;
                    else rankFlags[8]=true;
                }
                else if (inputs[2] >=6) {
                    rankFlags[9]=true;

                }
            }
            else {
                if (inputs[1]<=3) rankFlags[2]=true;
                else if (inputs[1]<=8) rankFlags[3]=true;
                else if (inputs[1]<=11) rankFlags[4]=true;
                else rankFlags[5]=true;
            }
            // The count bands have gaps: totals of 0, 6, 10, 15 and 22 set none of
            // countFlags[1..6]. When seat is the landlord, the bands are ORed over every other
            // index, and countFlags[7..9], which start true, hold only if every other index is in
            // their band; otherwise only the landlord's total is used. seat and landlordSeat must be
            // valid indices into cardCounts.
            if (seat ==landlordSeat){
                // Example: the landlord seat, with the other seats holding 12 and 17. The 12 sets
                // countFlags[4] and keeps countFlags[7]; the 17 sets countFlags[5] and clears
                // countFlags[7]; countFlags[8] and [9] already fail on 12, so none of 7 to 9
                // remains set.
                for (int i=0;i<cardCounts.length;i++){
                    if (i!=landlordSeat){
                        countFlags[1]|= cardCounts[i]==1;
                        countFlags[2]|= (cardCounts[i]>=2 && cardCounts[i]<6);
                        countFlags[3]|= (cardCounts[i]>=7 && cardCounts[i]<10);
                        countFlags[4]|= (cardCounts[i]>=11 && cardCounts[i]<15);
                        countFlags[5]|= (cardCounts[i]>=16 && cardCounts[i]<22);
                        countFlags[6]|= (cardCounts[i]>=23);

                        countFlags[7]&= (cardCounts[i]>=9 && cardCounts[i]<14);
                        countFlags[8]&= (cardCounts[i]>=15 && cardCounts[i]<20);
                        countFlags[9]&= (cardCounts[i]>=21);
                    }
                }
            }
            else {
                countFlags[1]|= cardCounts[landlordSeat]==1;
                countFlags[2]|= (cardCounts[landlordSeat]>=2 && cardCounts[landlordSeat]<6);
                countFlags[3]|= (cardCounts[landlordSeat]>=7 && cardCounts[landlordSeat]<10);
                countFlags[4]|= (cardCounts[landlordSeat]>=11 && cardCounts[landlordSeat]<15);
                countFlags[5]|= (cardCounts[landlordSeat]>=16 && cardCounts[landlordSeat]<22);
                countFlags[6]|= (cardCounts[landlordSeat]>=23);

                countFlags[7]&= (cardCounts[landlordSeat]>=9 && cardCounts[landlordSeat]<14);
                countFlags[8]&= (cardCounts[landlordSeat]>=15 && cardCounts[landlordSeat]<20);
                countFlags[9]&= (cardCounts[landlordSeat]>=21);
            }

            // sideFlags[1] holds when this seat has two or fewer cards and sideFlags[2] otherwise;
            // only levels 40 to 42 read them.
            sideFlags[1]= cardCounts[seat]<=2;
            sideFlags[2]= cardCounts[seat]>2;

            // Each case decides from the relation, rank and count flags whether to stop before any
            // search. Levels without a case, and the general type 120, always pass. Example: at
            // level 10, facing the landlord with an inputs[1] of 12 sets rankFlags[5]; if the
            // landlord holds 8 cards, countFlags[3] is set, so the play is rejected and findPlay
            // returns false.
            boolean filterPass = true;
            if (inputs[0]!=(byte)120) switch (level){
                case 0:{
                    if (relationFlags[1] && !rankFlags[5] && !rankFlags[4] && !rankFlags[3] && !rankFlags[2] && !rankFlags[1]) filterPass = false;
                    break;}
                case 1:{
                    if (relationFlags[1]) {
                        if (!rankFlags[4] && !rankFlags[3] && !rankFlags[2] && !rankFlags[1]) filterPass = false;
                    }
                    else if (relationFlags[2]){
                        if (!rankFlags[6] && !rankFlags[5] && !rankFlags[4] && !rankFlags[3] && !rankFlags[2]) filterPass = false;
                    }
                    else if (relationFlags[3]){
                        if ((rankFlags[8] || rankFlags[9]) && (countFlags[7] || countFlags[8] || countFlags[9])) filterPass = false;
                    }
                    break;}
                case 2:{
                    if (relationFlags[1]) {
                        if (!rankFlags[3] && !rankFlags[2] && !rankFlags[1]) filterPass = false;
                    }
                    else if (relationFlags[2]){
                        if (!rankFlags[7] && !rankFlags[6] && !rankFlags[5] && !rankFlags[4] && !rankFlags[3] && !rankFlags[2]) filterPass = false;
                    }
                    else if (relationFlags[3]){
                        if (rankFlags[9] && (countFlags[8] || countFlags[9])) filterPass = false;
                    }
                    break;}
                case 10:{
                    if (relationFlags[1]) {
                        if (!rankFlags[3] && !rankFlags[2] && !rankFlags[1]) filterPass = false;
                    }
                    else if (relationFlags[2]){
                        if (((rankFlags[5] || rankFlags[6] || rankFlags[7] || rankFlags[8] || rankFlags[9]) && (countFlags[3] || countFlags[4] || countFlags[5] || countFlags[6]))) filterPass = false;
                    }
                    else if (relationFlags[3]){
                        if ((rankFlags[5] || rankFlags[6] || rankFlags[7] || rankFlags[8] || rankFlags[9]) && (countFlags[7] || countFlags[8] || countFlags[9])) filterPass = false;
                    }
                    break;}
                case 11:{
                    if (relationFlags[1]) {
                        if (!rankFlags[3] && !rankFlags[2] && !rankFlags[1]) filterPass = false;
                    }
                    else if (relationFlags[2]){
                        if (((rankFlags[6] || rankFlags[7] || rankFlags[8] || rankFlags[9]) && (countFlags[4] || countFlags[5] || countFlags[6]))) filterPass = false;
                    }
                    else if (relationFlags[3]){
                        if ((rankFlags[6] || rankFlags[7] || rankFlags[8] || rankFlags[9]) && (countFlags[8] || countFlags[9])) filterPass = false;
                    }
                    break;}
                case 12:{
                    if (relationFlags[1]) {
                        if (!rankFlags[1]) filterPass = false;
                    }
                    else if (relationFlags[2]){
                        if (((rankFlags[7] || rankFlags[8] || rankFlags[9]) && (countFlags[5] || countFlags[6]))) filterPass = false;
                    }
                    else if (relationFlags[3]){
                        if ((rankFlags[7] || rankFlags[8] || rankFlags[9]) && countFlags[9]) filterPass = false;
                    }
                    break;}
                case 22:{
                    if (relationFlags[1]) {
                        // Level 22 rejects every partner play outright.
                        filterPass = false;
                    }
                    break;}
                case 21:{
                    if (relationFlags[1]) {
                        if (!rankFlags[8] && !rankFlags[7] && !rankFlags[6] && !rankFlags[5] && !rankFlags[4] && !rankFlags[3] && !rankFlags[2] && !rankFlags[1]) filterPass = false;
                    }
                    break;}
                case 20:{

                    if (relationFlags[1]) {
                        if (!rankFlags[5] && !rankFlags[4] && !rankFlags[3] && !rankFlags[2] && !rankFlags[1]) filterPass = false;
                    }
                    break;}
                case 32:{
                    if (relationFlags[1]) {
                        if (!rankFlags[6] && !rankFlags[7] && !rankFlags[8] && !rankFlags[4] && !rankFlags[3] && !rankFlags[2] && !rankFlags[1]) filterPass = false;
                    }
                    else if (relationFlags[2]){
                        if (((rankFlags[7] || rankFlags[8] || rankFlags[9]) && (countFlags[5] || countFlags[6]))) filterPass = false;
                    }
                    else if (relationFlags[3]){
                        if (!rankFlags[5] && !rankFlags[9]) filterPass = false;
                    }
                    break;}
                case 31:{
                    if (relationFlags[1]) {
                        if (!(rankFlags[3] | rankFlags[2] | rankFlags[1]) && !(rankFlags[6] | rankFlags[7])) {
                            filterPass = false;
                        }
                    }
                    else if (relationFlags[2]){
                        if (((rankFlags[6] || rankFlags[7] || rankFlags[8] || rankFlags[9]) && (countFlags[4] || countFlags[5] || countFlags[6]))) filterPass = false;
                    }
                    else if (relationFlags[3]){
                        if ((rankFlags[5] || rankFlags[7] || rankFlags[8]) && (countFlags[7] || countFlags[8])) filterPass = false;
                    }
                    break;}
                case 30:{
                    if (relationFlags[1]) {
                        if (!rankFlags[2] && !rankFlags[1] && !rankFlags[6]) filterPass = false;
                    }
                    else if (relationFlags[2]){
                        if (((rankFlags[5] || rankFlags[6] || rankFlags[7] || rankFlags[8]) && (countFlags[3] || countFlags[4] || countFlags[5] || countFlags[6]))) filterPass = false;
                    }
                    else if (relationFlags[3]){
                        if ((rankFlags[5] || rankFlags[6]) && (countFlags[8] || countFlags[9])) filterPass = false;
                    }
                    break;}
                case 42:{
                    if (relationFlags[1]) {
                        // Passes when some of rankFlags[1] to [4] are set while the landlord holds
                        // 23 or more cards, or when the landlord holds 1 to 5 cards and this seat
                        // holds two or fewer.
                        if ((!rankFlags[4] && !rankFlags[3] && !rankFlags[2] && !rankFlags[1] || !countFlags[6]) && (!countFlags[2] && !countFlags[1] || !sideFlags[1])) filterPass = false;
                    }
                    else if (relationFlags[2]){
                        if ((rankFlags[5] && countFlags[6]) || (rankFlags[6] && (countFlags[5] || countFlags[6])) || (rankFlags[7] && (countFlags[4] || countFlags[5] || countFlags[6]))) filterPass = false;
                    }
                    else if (relationFlags[3]){
                        if ((rankFlags[5] && countFlags[9]) || ((rankFlags[7] || rankFlags[6]) && (countFlags[8] || countFlags[9])) || ((rankFlags[8] || rankFlags[9]) && (countFlags[7] || countFlags[8] || countFlags[9]))) filterPass = false;
                    }
                    break;}
                case 41:{
                    if (relationFlags[1]) {
                        if (((!rankFlags[3] && !rankFlags[2] && !rankFlags[1]) || (!countFlags[5] && !countFlags[6])) && !sideFlags[1]) filterPass = false;
                    }
                    else if (relationFlags[2]){
                        if (((rankFlags[5] && countFlags[6]) || (rankFlags[6] && (countFlags[5] || countFlags[6])))) filterPass = false;
                    }
                    else if (relationFlags[3]){
                        if ((rankFlags[5] && countFlags[9]) || ((rankFlags[7] || rankFlags[6]) && (countFlags[8] || countFlags[9]))) filterPass = false;
                    }
                    break;}
                case 40:{
                    if (relationFlags[1]) {
                        if (((!rankFlags[2] && !rankFlags[1] || (!countFlags[4] && !countFlags[5] && !countFlags[6]))) && !sideFlags[1]) filterPass = false;
                    }
                    else if (relationFlags[2]){
                        if (((rankFlags[5] || rankFlags[6]) && countFlags[6]) || ((rankFlags[7] || rankFlags[8] || rankFlags[9]) && (countFlags[5] || countFlags[6]))) filterPass = false;
                    }
                    else if (relationFlags[3]){
                        if (((rankFlags[5] || rankFlags[6]) && (countFlags[9])) || ((rankFlags[8] || rankFlags[9] || rankFlags[7]) && (countFlags[8] || countFlags[9]))) filterPass = false;
                    }
                    break;}
                default:break;
            }

            if (!filterPass){
                return false;
            }
        }

        boolean hasAnyMoves=false;
        // Levels 20 to 22 never search types 9, 10, 11 or 12, and only levels outside 0 to 2, 10
        // to 12 and 20 to 22 search type 9. The help-mode level passes every gate.
        switch (inputs[0]) {
            case 11:{
                if (level!=20 && level!=21 && level!=22) {
                    hasAnyMoves = tryRuns(inputs, partnerPlay, 3);
                }
                break;}
            case 9:
                if (level!=0 && level!=1 && level!=2 && level!=10 && level!=11 && level!=12 && level!=20 && level!=21 && level!=22) {
                    hasAnyMoves = tryRuns(inputs, partnerPlay, 1);
                }
                break;
            case 10:
                if (level!=20 && level!=21 && level!=22) {
                    hasAnyMoves = tryRuns(inputs, partnerPlay, 2);
                }
                break;
            case 12:
                if (level!=20 && level!=21 && level!=22) {
                    hasAnyMoves = tryCombos(inputs, partnerPlay);
                }
                break;
            case 0: case 1: case 2:{
                hasAnyMoves = tryTriplets(inputs, partnerPlay);
                break;}
            case 3: case 4: case 13:{
                hasAnyMoves = tryCombos(inputs, partnerPlay);
                break;}
            case 7:
                hasAnyMoves = tryBombs(inputs, partnerPlay);
                break;
            case 8:
                return false;
            case 120:{   //generalcase
                if (helpMode) {
                    int lastval=-1;
                    // One single-code hint per distinct code, read from the last index to the
                    // first; equal neighbouring codes give one hint.
                    for (int i=values.length-1;i>=0;i--) {
                        if (values[i]!=lastval) {
                            helpCards.addElement(new int[] {values[i]});
                            lastval=values[i];
                        }
                    }
                }
                else{
                    ArrangerHolder thisHolder = new ArrangerHolder(values, duplicateCount, level);
                    candidates = thisHolder.layoutItems(false);
                    int minVal=100000, val=-1;
                    Token candidateToken=null,maxToken=null;
                    // maxToken ends as the candidate with the lowest computeYield result; on ties
                    // the earlier candidate stays. suggestFor turns it into codes, and pickCards
                    // maps those codes to the cards that are stored in sorted.
                    for (int r=0;r< candidates.size();r++){
                        candidateToken=(Token)candidates.elementAt(r);
                        val = YieldCalculator.computeYield(candidateToken, seat, landlordSeat, nextCount);
                        if (val<minVal) {
                            minVal=val;
                            maxToken=candidateToken;
                        }
                    }
                    sorted = pickCards(suggestFor(maxToken));
                    thisHolder.dispose();
                }
                hasAnyMoves = true;
                // Only a request to the runtime to collect garbage.
                System.gc();
                break;}
            default:
                break;
        }
        return hasAnyMoves;
    }
    //subclasses may override this
    public boolean tryBombs(byte[] inputs, boolean partnerPlay){
        // By default no bomb is found; for type 7, findPlay returns this result directly.
        return false;
    }
    private boolean tryTriplets(byte[] inputs, boolean partnerPlay){
        try {
            // Scans windows of inputs[2] positions from the highest start down. A window qualifies
            // when its first and last codes match and exceed inputs[1]; with equal codes adjacent,
            // every code in it then matches. Example: values {7,7,7,7,3}, inputs[1] 5 and
            // inputs[2] 3: start 2 fails (7 against 3), start 1 matches and sets lastValue to 7,
            // and start 0 is skipped as the same code.
            lastValue=-1;
            bestScore =minScore;
            for (int i=values.length-inputs[2];i>=0;i--){
                if (values[i]>inputs[1] && values[i]!=lastValue && values[i]==values[i+inputs[2]-1]) {
                    lastValue=values[i];
                    int[] actionCards = new int[inputs[2]];
                    System.arraycopy(values, i, actionCards, 0, actionCards.length);
                    if (helpMode) {
                        helpCards.addElement(actionCards);
                    }
                    else {
                        int[] residual = ArrayUtil.removeAll(values, actionCards);
                        ArrangerHolder thisHolder = new ArrangerHolder(residual, duplicateCount, level);
                        int thisScore = 0;
                        // Every candidate scores 50, so under the strict comparison only the first
                        // match beats bestScore; each later holder is disposed at once.
                        thisScore = thisScore + 50;
                        if (thisScore>bestScore){
                            bestScore = thisScore;
                            bestCandidate=thisHolder;
                            bestSet = actionCards;
                        }
                        else thisHolder.dispose();
                    }
                }
            }
            addBombs(partnerPlay);
            // In help mode the hints stay in helpCards and false is returned, even when some were
            // found.
            if (helpMode) return false;
            if (bestScore > minScore){
                // Takes over the winner: its residual layout becomes candidates, its codes are
                // mapped to cards in sorted, and the holder reference is dropped.
                candidates = bestCandidate.layoutItems(true);
                sorted = pickCards(bestSet);
                bestCandidate =null;
                System.gc();
                return true;
            }
            else return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    private boolean tryRuns(byte[] inputs, boolean partnerPlay, int tuplelength){
        try {
            bestScore =minScore;
            int[] runsamples = ArrayUtil.findRepeated(values, tuplelength);

            // Integer division: tuplelength 2 with inputs[2] of 6 gives a run of 3. If inputs[2]
            // is not a multiple of tuplelength, the last entries of actionCards stay 0.
            int runlength= inputs[2]/tuplelength;
            for (int i=runsamples.length-runlength;i>=0;i--){
                // Only the window's two ends are compared, so the window is a run of consecutive
                // codes when runsamples holds distinct codes in falling order. Example: runsamples
                // {9,8,7,5} with runlength 3: start 1 fails because 8 is not 5+2, and start 0
                // passes because 9 is 7+2, giving {9,9,8,8,7,7} for tuplelength 2.
                if (runsamples[i]>inputs[1] && runsamples[i]==runsamples[i+runlength-1]+runlength-1) {

                    int[] actionCards = new int[inputs[2]];
                    for (int w=0;w<runlength;w++) for (int q=0;q<tuplelength;q++) actionCards[w*tuplelength+q] = runsamples[i]-w ;

                    if (helpMode) {
                        helpCards.addElement(actionCards);
                    }
                    else {
                        int[] residual = ArrayUtil.removeAll(values, actionCards);
                        ArrangerHolder thisHolder = new ArrangerHolder(residual, duplicateCount, level);
                        int thisScore = 0;
                        // Same fixed score as tryTriplets, so the first run found is kept and the
                        // later ones are disposed.
                        thisScore = thisScore + 50;
                        if (thisScore>bestScore){
                            bestScore = thisScore;
                            bestCandidate=thisHolder;
                            bestSet = actionCards;
                        }
                        else thisHolder.dispose();
                    }
                }
            }
            addBombs(partnerPlay);
            if (helpMode) return false;
            if (bestScore > minScore){
                candidates = bestCandidate.layoutItems(true);
                sorted = pickCards(bestSet);
                bestCandidate =null;
                System.gc();
                return true;
            }
            else return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
    private boolean tryCombos(byte[] inputs, boolean partnerPlay){
        lastValue=-1;
        bestScore =minScore;
        bestCandidate =null;
        bestSet = null;
        int runlength=0;
        // Types 3 and 12 take five codes per unit, a triple plus a pair, and the others take four,
        // a triple plus a single, as the filling below shows; for example type 4 with inputs[2] of
        // 8 gives runlength 2.
        if (inputs[0]==(byte)3 || inputs[0]==(byte)12) runlength= inputs[2]/5;
        else runlength= inputs[2]/4;
        int[] filteredValues = ArrayUtil.findRepeated(values, 3);
        int[] runstarts = ArrayUtil.findSequences(filteredValues, runlength);

        if (runstarts.length!=0) {
            // Scans starts from the end and skips those not above inputs[1].
            for (int h=runstarts.length-1;h>=0;h--){
                if (runstarts[h]<=inputs[1]) continue;
                int[] sampler;
                if (inputs[0]==(byte)3 || inputs[0]==(byte)12) sampler= ArrayUtil.filterUnique(values, 2, runstarts[h], runlength);
                else sampler= ArrayUtil.filterUnique(values, 1, runstarts[h], runlength);

                if (sampler.length>=runlength) {
                    // combSize is C(listlen, comblen), the falling product divided by the
                    // factorial: listlen 4 with comblen 2 gives 12/2, so 6 rows.
                    int comblen = runlength, listlen = sampler.length,combSize=0;
                    if (listlen<comblen) combSize=-1;
                    else {
                        int numerator=1;
                        int denominator=1;
                        for (int i=0;i<comblen;i++) {
                            numerator*=(listlen-i);
                            denominator*=(i+1);
                        }
                        combSize=numerator/denominator;
                    }
                    permutations = new int[combSize][runlength];
                    int[] temp = new int[runlength];
                    // Must be reset here because the counter is static and fillCombinations writes
                    // rows at its current value.
                    permIndex=0;
                    fillCombinations(sampler, sampler.length, runlength, temp);
                    // For each combination, the first runlength*3 slots hold the triples counting
                    // down from runstarts[h]. Each chosen wing follows, twice for types 3 and 12
                    // and once otherwise, and then the array is sorted descending. Example: type 4
                    // with run start 10 and wings {6,4} gives {10,10,10,9,9,9,6,4}.
                    for (int p=0;p<permutations.length;p++){
                        int[] actionCards = new int[inputs[2]];
                        for (int f=0;f<runlength;f++){
                            actionCards[f*3]=runstarts[h]-f;
                            actionCards[f*3+1]=runstarts[h]-f;
                            actionCards[f*3+2]=runstarts[h]-f;

                        }
                        for (int f=0;f<runlength;f++){
                            if (inputs[0]==(byte)3 || inputs[0]==(byte)12) {
                                actionCards[runlength*3+f*2] = permutations[p][f];
                                actionCards[runlength*3+f*2+1] = permutations[p][f];
                            }
                            else actionCards[runlength*3+f] = permutations[p][f];
                        }
                        actionCards = ArrayUtil.sortDescending(actionCards);

                        if (helpMode) {
                            helpCards.addElement(actionCards);
                        }
                        else {
                            int[] residual = ArrayUtil.removeAll(values, actionCards);
                            ArrangerHolder thisHolder = new ArrangerHolder(residual, duplicateCount, level);
                            // A score of 0 clears minScore the first time and never beats 0 again,
                            // so only the first combination found is kept.
                            int thisScore = 0;
                            if (thisScore>bestScore){
                                bestScore = thisScore;
                                bestCandidate=thisHolder;
                                bestSet = actionCards;
                            }
                            else thisHolder.dispose();
                        }
                    }
                }
            }
        }

        addBombs(partnerPlay);
        if (helpMode) return false;
        if (bestScore > minScore){
            candidates = bestCandidate.layoutItems(true);
            sorted = pickCards(bestSet);
            System.gc();
            bestCandidate =null;
            return true;
        }
        else return false;
    }
    //addBombs is called after each search, before the best result is taken over; empty by default
    public void addBombs(boolean partnerPlay){}
    //suggestFor called only for the general case
    public int[] suggestFor(Token candidate) {
        return null;
    }

    //applies the next hint from helpCards
    public final void showHelp(){
        // Only for help mode, since helpCards is created only there. Clearing the selection first
        // means only the new hint's cards end up flipped. Each call takes helpCards.next() and
        // maps its codes to cards; a null entry leaves nothing selected.
        deselectAll();
        if (helpCards.count()==0) return;
        System.out.println("helpCard.getLength()"+helpCards.count());
        int[] activeSet = ((int [])helpCards.next());
        if (activeSet!=null) flipAll(pickCards(activeSet));
    }

}

package unnamed;

import java.util.Vector;

/**
 * Holds a {@link PermutationTable} engine and a difficulty level.
 * Delegates all arrangement work to the engine.
 */
public final class ArrangerHolder {

    /** Difficulty level passed to the most recently constructed holder. */
    public static int level;

    private PermutationTable arranger;

    /**
     * level is static, so all holders see the latest difficulty. Engine 0 selects SearchNode2; any
     * other value selects SearchNode.
     */
    public ArrangerHolder(int[] cards, int engine, int difficulty) {
        level = difficulty;
        switch (engine) {
            case 0:
                arranger = new SearchNode2(cards, 0, null);
                break;
            case 1:
                arranger = new SearchNode(cards, 0, null);
                break;
            default:
                arranger = new SearchNode(cards, 0, null);
                break;
        }
    }

    /**
     * After dispose, arranger is null and this call throws NullPointerException.
     */
    public final Vector layoutItems(boolean recalculate) {
        return arranger.getPending();
    }

    public final void dispose() {
        if (arranger != null) {
            arranger.release();
            arranger = null;
        }
    }
}

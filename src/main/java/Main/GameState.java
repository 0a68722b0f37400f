/*
 * Shared card-battle fields: a 30-second countdown, seat indices, play-code arrays and a score
 * multiplier. resetTimer sets the countdown to 30000 ms, and updateTimer, called repeatedly,
 * subtracts the wall-clock time since its previous call. restoreData copies playCodes into
 * lastPlayCodes, and applyMultiplier then raises multiplier from lastPlayCodes and
 * ArrayUtil.seatCount.
 */
package Main;

import unnamed.Card;
import unnamed.ArrayUtil;
import unnamed.Creature;

// 游戏状态基类（字段集中定义）
public abstract class GameState {
    public int timeLeft;
    private long lastUpdate;

    public byte[] lastPlayCodes;
    public byte[] playCodes;

    public ArrayUtil config;
    // ---- 状态变量 ----
    /**
     * The battle's state-machine state (BattleScreen.update switches on it). MainCanvas reads it to
     * choose between dispose and dispose2.
     */
    public int exitState;
    public int counter;
    public int score;

    public Creature[] items;
    public int landlordSeat;
    public int winnerSeat;
    public int lastPlaySeat;

    public int[] values;

    public int multiplier;

    public int bonus;
    public Card[] hints;
    public int count;
    int flag;

    private int[] cooldowns;

    static {
        // 未使用的数值表
        int[] table = { -5, -10, -5, 0, -5, -5, -2, 0 };
    }

    public final void resetTimer() { timeLeft = 30000; }

    public final void updateTimer() {
        long now = System.currentTimeMillis();
        // The millisecond gap is narrowed to int, and lastUpdate is stored again so the next call
        // measures only from this point.
        int elapsed = (int) (now - lastUpdate);
        lastUpdate = System.currentTimeMillis();
        // 超过 1 秒的间隔（如暂停后）不计入
        if (elapsed < 1000) timeLeft -= elapsed;
        // Keeps timeLeft within 0 to 30000; for example, 400 left minus a 900 ms gap gives -500,
        // which is stored as 0.
        if (timeLeft > 30000) timeLeft = 30000;
        else if (timeLeft <= 0) timeLeft = 0;
    }

    public static byte[] defaultData() {
        // A new array is built on every call, so a caller may change it without affecting later
        // calls.
        return new byte[] { 0x78, 0, 0 };
    }

    public final void setMode(int mode) {
        this.exitState = mode;
    }

    public final void setCounter(int val) {
        this.counter = val;
    }

    /**
     * Copies lastPlayCodes.length bytes, so playCodes must be at least as long as lastPlayCodes.
     */
    public final void restoreData() {
        System.arraycopy(playCodes, 0, lastPlayCodes, 0, lastPlayCodes.length);
    }

    public GameState() {
        int[][] offsets = { { 6, -12 }, { 2, -4 }, { 0, 0 } };
        int[][] negOffsets = { { -6, 12 }, { -2, 4 }, { 0, 0 } };

        // The three seat fields start at -1, a value that no array index takes.
        landlordSeat = winnerSeat = lastPlaySeat = -1;
        flag = 0;
        cooldowns = new int[10];
    }

    /**
     * Returns true exactly when both arguments are equal, the same as first == second.
     */
    public static boolean equalFlags(boolean first, boolean second) {
        if (first && second) return true;
        if (!first && !second) return true;
        return false;
    }

    /**
     * The shift depends on lastPlayCodes[0]. For example, with lastPlayCodes[0] 7, seatCount not 3 and
     * lastPlayCodes[2] 8, the shift is 3, so 10 becomes 80. The result is capped at 999.
     */
    public final void applyMultiplier() {
        if (lastPlayCodes[0] == 7) {
            if (ArrayUtil.seatCount == 3) {
                multiplier <<= 1;
                clearCooldown(8);
            } else if (lastPlayCodes[2] >= 6) {
                // The shift is lastPlayCodes[2] minus 5, so a value of 6 doubles the multiplier;
                // values below 6 leave it unchanged.
                multiplier <<= (lastPlayCodes[2] - 5);
                clearCooldown(8);
            }
        } else if (lastPlayCodes[0] == 8) {
            if (ArrayUtil.seatCount == 3) {
                multiplier <<= 2;
                clearCooldown(8);
            } else {
                multiplier <<= 3;
                clearCooldown(8);
            }
        }
        if (multiplier > 999) multiplier = 999;
    }

    private void clearCooldown(int idx) {
        cooldowns[8] = 0;
    }
}

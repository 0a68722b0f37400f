/*
 * Drives one game through the main menu into bomb mode. It checks that the character selection
 * runs in mode 2 and that the battle loaded afterwards runs in play mode 2. It then ends that
 * battle with the player's last point lost, and checks that the selection screen comes back and
 * responds to keys again.
 */
package Main;

import static Main.MidletHarness.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** J9: bomb mode picks a character, then battles in mode 2. */
public class BombModeTest {

    @Test
    public void bombModeBattles() {
        MidletHarness game = new MidletHarness();
        game.toMainMenu();
        game.key(FIRE);
        game.waitForScene(20, 5);
        // Two steps down from the top row of the game mode list select the entry whose selector
        // then reports mode 2.
        game.keys(DOWN, 2);
        game.key(FIRE);
        game.waitForScene(10, 10);
        Object selector = get(game.canvas, "selectionScreen");
        assertEquals(2, ((Integer) get(selector, "mode")).intValue());
        game.key(RIGHT);
        game.key(FIRE);
        game.waitForScene(98, 10);
        // Scene 98 is passed through on the way to the battle, and loadTarget holds the scene it
        // leads to, which is 5 here.
        assertEquals(5, ((Integer) get(game.canvas, "loadTarget")).intValue());
        assertEquals(6, ((Integer) get(game.type("Main.MainCanvas"), "playerCharacter")).intValue());
        game.waitForScene(5, 30);
        Object battle = get(game.canvas, "battleScene");
        assertEquals(2, ((Integer) get(battle, "playMode")).intValue());

        // a lost battle goes back to the character selection, which takes keys again
        int player = ((Object[]) get(battle, "items")).length - 1;
        set(((Object[]) get(battle, "items"))[player], "health", Integer.valueOf(1));
        game.endRound(battle, 0, 0, 99);
        game.waitForScene(98, 40);
        game.waitForScene(10, 30);
        // The selection screen shown after the loss is read again before any key goes in, so the
        // assertion checks the screen that is showing now.
        selector = get(game.canvas, "selectionScreen");
        game.key(LEFT);
        assertEquals(3, ((Integer) get(selector, "selIndex")).intValue());
    }
}

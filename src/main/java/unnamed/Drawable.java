/*
 * Common contract for anything that can draw itself at a given screen position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
    void paint(Graphics g, int x, int y);
}

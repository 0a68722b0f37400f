/*
 * A solid-colour rectangle that draws nothing until placeAt or setVisible(true) enables it. paint
 * then fills it at its stored position, shifted by the caller's offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FillRect implements Drawable {
    private final int color;
    private int width;
    private int height;
    private int x;
    private int y;
    private int[] buffer;
    private boolean visible;


    public FillRect(int color, int width, int height) {
        this.color = color;
        this.width = width;
        this.height = height;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final Drawable placeAt(int x, int y, int unused) {
        this.x = x;
        this.y = y;
        this.visible = true;
        return this;
    }

    /**
     * Example: placed at (5, 10) and painted with offset (100, 200), the fill starts at (105,
     * 210), using the width and height given to the constructor.
     */
    public final void paint(Graphics g, int globalX, int globalY) {
        if (!this.visible) {
            return;
        }
        g.setColor(this.color);
        g.fillRect(this.x + globalX, this.y + globalY, this.width, this.height);
    }

    public final void release() {
        this.buffer = null;
    }
}

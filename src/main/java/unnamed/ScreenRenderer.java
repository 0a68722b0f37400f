/*
 * Drives item 0 of a single-layer SpriteLayer from a Curve. Callers give x and y keyframes, then
 * call paintCell with a frame number to place the layer, tint it once fading is on, and show or
 * hide it by mode. paintLast snaps the layer to the final keyframe.
 */
package unnamed;

/**
 * Moves a 240x320 sprite layer along a Curve. Its x and y are interpolated for each frame.
 */
public final class ScreenRenderer {
    public SpriteLayer screen;
    private Curve curve;
    /**
     * A value of 1 hides the layer while the curve is at its start, and 2 hides it at its end; any
     * other value leaves it shown.
     */
    private int mode;
    private boolean fullRedraw = false;

    public ScreenRenderer(OpeningScene openingScene, String imageName, boolean cacheEnabled) {
        this.screen = new SpriteLayer(240, 320, 1, cacheEnabled);
        this.screen.loadImage(imageName);
        this.curve = new Curve(openingScene);
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void enableFade() {
        this.fullRedraw = true;
    }

    public final void setXPositions(int[] times, int[] values) {
        Curve.setTimes(this.curve, times);
        Curve.setValues(this.curve, values);
    }

    public final void setYPositions(int[] yTimes, int[] yValues) {
        Curve.setYTimes(this.curve, yTimes);
        Curve.setYValues(this.curve, yValues);
    }

    public final void paintCell(int frame) {
        this.screen.placeFrame(0, this.curve.interpolateValue(frame), this.curve.interpolateY(frame), 3);
        if (this.fullRedraw) {
            // Tinting only starts after enableFade, and nothing here turns it off again.
            this.screen.tintImage(0, this.curve.getFadeColor(frame));
        }
        // && binds before ||, so each mode is paired only with its own end test.
        if (this.mode == 1 && this.curve.isAtStart() || this.mode == 2 && this.curve.isAtEnd()) {
            this.screen.setFrameVisible(0, false);
            return;
        }
        this.screen.setFrameVisible(0, true);
    }

    /**
     * Takes the last x and the last y value; an empty array makes the index -1 and throws.
     */
    public final void paintLast() {
        this.screen.placeFrame(0, Curve.getValues(this.curve)[Curve.getValues(this.curve).length - 1], Curve.getYValues(this.curve)[Curve.getYValues(this.curve).length - 1], 3);
    }
}

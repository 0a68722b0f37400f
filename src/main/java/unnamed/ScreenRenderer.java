package unnamed;

/**
 * Moves a 240x320 sprite layer along a Curve. Its x and y are interpolated for each frame.
 */
public final class ScreenRenderer {
    public SpriteLayer screen;
    private Curve grid;
    private int mode;
    private boolean fullRedraw = false;

    public ScreenRenderer(OpeningScene openingScene, String imageName, boolean cacheEnabled) {
        this.screen = new SpriteLayer(240, 320, 1, cacheEnabled);
        this.screen.loadImage(imageName);
        this.grid = new Curve(openingScene);
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void enableFullRedraw() {
        this.fullRedraw = true;
    }

    public final void setPositions(int[] times, int[] values) {
        Curve.setTimes(this.grid, times);
        Curve.setValues(this.grid, values);
    }

    public final void setSizes(int[] yTimes, int[] yValues) {
        Curve.setYTimes(this.grid, yTimes);
        Curve.setYValues(this.grid, yValues);
    }

    public final void paintCell(int frame) {
        this.screen.placeFrame(0, this.grid.interpolateValue(frame), this.grid.interpolateY(frame), 3);
        if (this.fullRedraw) {
            // Tinting only starts after enableFullRedraw, and nothing here turns it off again.
            this.screen.tintImage(0, this.grid.getFadeColor(frame));
        }
        // Mode 1 hides the frame at the curve's start and mode 2 hides it at the end. Any other
        // mode always shows it.
        if (this.mode == 1 && this.grid.isAtStart() || this.mode == 2 && this.grid.isAtEnd()) {
            this.screen.setFrameVisible(0, false);
            return;
        }
        this.screen.setFrameVisible(0, true);
    }

    public final void paintLast() {
        // Snaps to the last keyframe, so both value arrays must be non-empty.
        this.screen.placeFrame(0, Curve.getValues(this.grid)[Curve.getValues(this.grid).length - 1], Curve.getYValues(this.grid)[Curve.getYValues(this.grid).length - 1], 3);
    }
}

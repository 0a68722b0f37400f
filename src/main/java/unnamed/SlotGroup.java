/*
 * Keeps ten Snowflake objects of one OpeningScene in step with the ten entries of a SpriteAnimator
 * window. Each update moves every flake and copies its position into the matching entry.
 */
package unnamed;

final class SlotGroup {

    public SpriteAnimator window;
    private Snowflake[] flakes;
    private boolean[] settled;

    public SlotGroup(OpeningScene scene, SpriteSet sprites, int x) {
        window = new SpriteAnimator(sprites, 10);
        flakes = new Snowflake[10];
        settled = new boolean[10];
        for (int i = 0; i < flakes.length; i++) {
            flakes[i] = new Snowflake(scene);
            flakes[i].reset();
            window.setEntry(-1, true, i);
            window.setOffset(flakes[i].posX, flakes[i].posY, 3, i);
        }
    }

    public final void update() {
        for (int i = 0; i < flakes.length; i++) {
            flakes[i].update();
            // Entries start at -1 and switch to 0 the first time their flake's posY passes -25.
            // The settled flag prevents a second switch.
            if (!settled[i] && flakes[i].posY > -25) {
                window.setEntry(0, true, i);
                settled[i] = true;
            }
            window.setOffset(flakes[i].posX, flakes[i].posY, 3, i);
        }
    }
}

package unnamed;

/**
 * One falling item of PigMiniGame. PigMiniGame fills and moves it: each frame x grows by dx, the
 * fall speed is baseSpeed + gravity * ticks, y grows by that speed and ticks counts the frames.
 * kind (0 to 3) chooses the pickup effect and the sprite sequence.
 */
public final class Projectile {
    boolean active;
    int x;
    int y;
    int dx;
    int baseSpeed;
    int gravity;
    int fallSpeed;
    int kind;
    int ticks;
}

/*
 * A falling particle that drifts down and sways sideways, using random values from its
 * OpeningScene's generator. reset places it above the top edge with a random x, speed and sway,
 * and update moves it each call and calls reset once it passes the bottom.
 */
package unnamed;

final class Snowflake {
   private final OpeningScene owner;
   public int posX;
   public int posY;
   private int speed;
   private boolean swayRight;
   private int swayRange;
   private int swayCenter;


   Snowflake(OpeningScene scene) {
      this.owner = scene;
      this.speed = 1;
      this.swayRight = true;
      this.swayRange = 20;
   }

   public final void reset() {
      // Starts 25 to 324 pixels above the top, with a speed of 3 to 5 and a sway range of 20 to
      // 49.
      this.posY = -25 - OpeningScene.getRandom(this.owner).nextInt(300);
      this.posX = OpeningScene.getRandom(this.owner).nextInt(240);
      this.swayCenter = this.posX;
      this.speed = 3 + OpeningScene.getRandom(this.owner).nextInt(3);
      this.swayRight = OpeningScene.getRandom(this.owner).nextInt(2) == 0;
      this.swayRange = 20 + OpeningScene.getRandom(this.owner).nextInt(30);
      // Starts up to swayRange-1 pixels from swayCenter, on the side it will move toward.
      this.posX += this.swayRight?OpeningScene.getRandom(this.owner).nextInt(this.swayRange):-OpeningScene.getRandom(this.owner).nextInt(this.swayRange);
   }

   public final void update() {
      this.posY += this.speed;
      if(this.posY >= 350) {
         this.reset();
      }

      this.posX += (this.swayRight?2:-2);
      // Turns once it is more than swayRange from the centre: with range 20 and centre 100, moving
      // right in 2-pixel steps, it turns at 122.
      if(this.posX - this.swayCenter > this.swayRange || this.swayCenter - this.posX > this.swayRange) {
         this.swayRight = !this.swayRight;
      }

   }

}

/*
 * Runs a 240x320 splash sequence and a closing menu, driven by repeated update and render calls.
 * update is a state machine. State 0 loads the first images, state 1 loads one remaining image per
 * call and then prepares a MIDI player, and state 2 waits for a key that turns sound on or off.
 * State 3 plays a three-phase animation, then frees everything and returns 3. render draws from
 * the same state, phase, timers and blink flag that update advances. updateMenu and renderMenu run
 * a separate two-step screen whose confirm key sets the static flag that openLink checks.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class IntroScreen {
   private int width;
   private int height;
   private boolean firstLaunch;
   private Image softKeyImage;
   private Image lastImage;
   /**
    * Band index for each soft key (left, right) into the soft-key image strip; 0 hides that key.
    */
   private int[] softKeyOffsets;
   /**
    * Static, so it outlives this screen; it is set by enableLink or by the menu's confirm key and
    * read by openLink.
    */
   private static boolean linkRequested;
   private boolean unusedFlag;
   private Image logoImage;
   private Image starImage;
   private Image soundImage;
   private Image[] images;
   private String[] imagePaths;
   /**
    * Reused: it is the image index while loading in state 1, then the elapsed count in animation
    * phase 2.
    */
   private int stepCounter;
   private Player midiPlayer;
   private boolean startMusic;
   /**
    * Sub-step of state 3: 0 slide, 1 countdown, 2 hold.
    */
   private int phase;
   private int scrollOffset;
   private boolean blinkOn;
   /**
    * Countdown for each column, lowered by 62 per update from the start values set in state 0.
    */
   private int[] timers;
   /**
    * Image index shown in each of the three columns once that column's timer is nearly done.
    */
   private int[] imageOrder;
   /**
    * 0 start loading, 1 loading, 2 sound prompt, 3 animation.
    */
   private int state;
   private int menuState;


   public IntroScreen(int screenWidth, int screenHeight) {
      this.softKeyOffsets = new int[2];
      this.unusedFlag = false;
      this.imagePaths = new String[]{"/standard/cmcc.png", "/standard/sp.png", "/standard/cp.png", "/standard/bg.png", "/standard/des0.png", "/standard/des1.png", "/standard/roll0.png", "/standard/roll1.png", "/standard/roll2.png"};
      this.blinkOn = false;
      this.timers = new int[3];
      this.imageOrder = new int[]{2, 0, 1};
      this.state = 0;
      this.menuState = 0;
      this.width = 240;
      this.height = 320;
      this.firstLaunch = true;
   }

   public static void enableLink() {
      linkRequested = true;
   }

   private void setSoftKeyOffsets(int left, int right) {
      this.softKeyOffsets[0] = left;
      this.softKeyOffsets[1] = right;
   }

   private void drawSoftKeys(Graphics graphics) {
      if(this.softKeyImage != null) {
         graphics.setClip(0, this.height - 17, this.width, 17);
         // The strip is drawn with its top n*17 above the bottom edge, so the 17-pixel clip shows
         // image rows (n-1)*17 to n*17-1. With n = 0 the image lies below the screen and nothing
         // shows.
         graphics.drawImage(this.softKeyImage, 0, this.height - this.softKeyOffsets[0] * 17, 20);
         graphics.drawImage(this.softKeyImage, this.width, this.height - this.softKeyOffsets[1] * 17, 24);
         graphics.setClip(0, 0, this.width, this.height);
      }

   }

   /**
    * Returns 0 while running, 1 or 2 when the sound prompt is answered with sound on or off, and 3
    * once the sequence has ended and its resources are freed.
    */
   public final int update(int keyCode) {
      switch(this.state) {
      case 0:
         this.images = new Image[this.imagePaths.length];
         this.setSoftKeyOffsets(0, 0);

         try {
            this.softKeyImage = Image.createImage("/standard/soft.png");
            this.logoImage = Image.createImage("/standard/gamelogo.png");
            this.soundImage = Image.createImage("/standard/sound.png");
            this.starImage = Image.createImage("/standard/star.png");
            this.images[0] = Image.createImage(this.imagePaths[0]);
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.scrollOffset = 0;
         this.phase = 0;
         this.timers[0] = 1500;
         this.timers[1] = 1000;
         this.timers[2] = 2000;
         // Image 0 is already loaded, so state 1 resumes at index 1.
         this.stepCounter = 1;
         this.state = 1;
         break;
      case 1:
         // One image is loaded per call; after the last one the music is prepared.
         if(this.stepCounter < this.imagePaths.length) {
            try {
               this.images[this.stepCounter] = Image.createImage(this.imagePaths[this.stepCounter]);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            try {
               // Each player step has its own try, so a failure is printed and state 1 still moves
               // on to state 2.
               this.midiPlayer = Manager.createPlayer(Runtime.getRuntime().getClass().getResourceAsStream("/standard/sound.mid"), "audio/midi");
            } catch (Exception e) {
               e.printStackTrace();
            }

            try {
               this.midiPlayer.realize();
            } catch (Exception e) {
               e.printStackTrace();
            }

            try {
               this.midiPlayer.prefetch();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Set to 0 because the shared increment below also runs in this branch, which leaves 1
            // on entry to state 2. With nine paths, state 1 takes nine calls: eight image loads
            // and one for the player.
            this.stepCounter = 0;
            this.state = 2;
            this.setSoftKeyOffsets(1, 2);
         }

         ++this.stepCounter;
         break;
      case 2:
         // Mask 16384 or 16 turns sound on, and the mask written as a char literal (0x8000) turns
         // it off. The player is prepared in both cases; only startMusic differs.
         if((keyCode & 16384) != 0 || (keyCode & 16) != 0) {
            this.startMusic = true;
            this.state = 3;
            this.setSoftKeyOffsets(0, 0);
            return 1;
         }

         if((keyCode & '耀') != 0) {
            this.startMusic = false;
            this.state = 3;
            this.setSoftKeyOffsets(0, 0);
            return 2;
         }
         break;
      case 3:
         int animationValue;
         switch(this.phase) {
         case 0:
            // The offset goes 62, then 124, so the slide lasts two updates before playback starts
            // and phase 1 begins.
            this.scrollOffset += 62;
            if(this.scrollOffset > 100) {
               if(this.startMusic) {
                  try {
                     this.midiPlayer.start();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  this.startMusic = false;
               }

               this.phase = 1;
            }

            return 0;
         case 1:
            animationValue = 0;

            // A negative timer is clamped to 0 only on the following call, so its remainder keeps
            // the sum nonzero for one more update. The 2000 timer reaches 16 after 32 steps, -46
            // after 33, and 0 on the 34th, when all three are 0 and phase 2 begins.
            for(int i = 0; i < 3; ++i) {
               if(this.timers[i] > 0) {
                  this.timers[i] -= 62;
               } else {
                  this.timers[i] = 0;
               }

               animationValue += this.timers[i];
            }

            this.blinkOn = !this.blinkOn;
            if(animationValue == 0) {
               this.phase = 2;
            }

            return 0;
         case 2:
            // stepCounter is 1 on entry here, so it passes 2000 after 33 updates (1 + 33*62 =
            // 2047).
            this.stepCounter += 62;
            if(this.stepCounter > 2000) {
               // Every image reference is dropped and the player is closed before System.gc, so
               // their memory can be reclaimed.
               this.softKeyImage = null;
               this.logoImage = null;
               this.soundImage = null;
               this.starImage = null;

               for(int i = 0; i < this.images.length; ++i) {
                  this.images[i] = null;
               }

               this.images = null;
               this.imagePaths = null;
               if(this.midiPlayer != null) {
                  this.midiPlayer.close();
               }

               this.midiPlayer = null;
               this.state = 0;
               System.gc();
               return 3;
            }
         }
      }

      return 0;
   }

   public final void render(Graphics graphics) {
      // The anchors are MIDP Graphics constants: 17 TOP|HCENTER, 20 TOP|LEFT, 24 TOP|RIGHT, 33
      // BOTTOM|HCENTER, 3 HCENTER|VCENTER.
      int centerX = this.width >> 1;
      int centerY = this.height >> 1;
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.width, this.height);
      switch(this.state) {
      case 2:
         graphics.drawImage(this.soundImage, centerX, this.height - 17, 33);
         // falls through: the sound prompt is drawn over the loading screen
      case 1:
         graphics.drawImage(this.logoImage, centerX, centerY - 10, 33);
         graphics.drawImage(this.images[0], centerX, centerY, 17);

         for(int i = 0; i < 5; ++i) {
            // Each star cell is a 25x20 clip. For i = 3 and 4 the image is drawn one cell (25 px)
            // left of its clip, so the clip shows columns 25 to 49 of the star image instead of 0
            // to 24.
            graphics.setClip(centerX + (i - 1) * 25 - 12, centerY + 10, 25, 20);
            if(i < 3) {
               graphics.drawImage(this.starImage, centerX + (i - 1) * 25 - 12, centerY + 10, 20);
            } else {
               graphics.drawImage(this.starImage, centerX + (i - 2) * 25 - 12, centerY + 10, 20);
            }
         }
         break;
      case 3:
         graphics.drawImage(this.images[3], centerX, centerY, 3);
         switch(this.phase) {
         case 0:
            // scrollOffset is only 0 or 62 while phase 0 is drawn, so the three pictures sit
            // either at centerY or 5 pixels lower.
            int scrollStep = this.scrollOffset / 62;
            graphics.drawImage(this.images[0], centerX - 52, centerY + scrollStep * 5, 3);
            graphics.drawImage(this.images[4], centerX, centerY + scrollStep * 5, 3);
            graphics.drawImage(this.images[5], this.width / 2 + 52, centerY + scrollStep * 5, 3);
            this.drawSoftKeys(graphics);
            return;
         case 1:
         case 2:
            for(int i = 0; i < 3; ++i) {
               // For each column: above 800 the picture alternates between frames 6 and 7 on every
               // update, above 200 frame 8 blinks, and below that the settled image appears.
               if(this.timers[i] > 800) {
                  if(this.blinkOn) {
                     graphics.drawImage(this.images[6], centerX + 52 * (i - 1), centerY - 9, 3);
                  } else {
                     graphics.drawImage(this.images[7], centerX + 52 * (i - 1), centerY - 9, 3);
                  }
               } else if(this.timers[i] > 200) {
                  if(this.blinkOn) {
                     graphics.drawImage(this.images[8], centerX + 52 * (i - 1), centerY - 9, 3);
                  }
               } else {
                  // The y offset from centerY is -7 plus twice timers[i]/62, except that 2 maps to
                  // -2. A timer of 186 gives -1, 124 gives -9, 62 gives -5 and 0 gives -7, which
                  // makes a small bounce.
                  graphics.drawImage(this.images[this.imageOrder[i]], centerX + 52 * (i - 1), centerY - 7 + (this.timers[i] / 62 == 2? -2 : this.timers[i] / 62 << 1), 3);
               }
            }

            this.drawSoftKeys(graphics);
            return;
         default:
            this.drawSoftKeys(graphics);
            return;
         }
      }

      this.drawSoftKeys(graphics);
   }

   /**
    * Returns 2 while the screen is still up. It returns 1 on confirm (16384 or 16) at first launch
    * and 0 on the char-literal mask, and both of these drop the images first.
    */
   public final int updateMenu(int keyCode) {
      switch(this.menuState) {
      case 0:
         try {
            this.softKeyImage = Image.createImage("/standard/soft.png");
            this.lastImage = Image.createImage("/standard/last.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.menuState = 1;
         if(this.firstLaunch) {
            // A left offset of 0 hides the left key, so a later launch only offers dismissal.
            this.setSoftKeyOffsets(3, 4);
         } else {
            this.setSoftKeyOffsets(0, 4);
         }
         break;
      case 1:
         if(this.firstLaunch) {
            if((keyCode & 16384) != 0 || (keyCode & 16) != 0) {
               linkRequested = true;
               this.softKeyImage = null;
               this.lastImage = null;
               return 1;
            }

            if((keyCode & '耀') != 0) {
               this.softKeyImage = null;
               this.lastImage = null;
               return 0;
            }
         } else if((keyCode & '耀') != 0) {
            this.softKeyImage = null;
            this.lastImage = null;
            return 0;
         }
      }

      return 2;
   }

   public final void renderMenu(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.width, this.height);
      switch(this.menuState) {
      case 1:
         // The black fill is the only thing drawn until menuState 0 has loaded the images.
         graphics.drawImage(this.lastImage, this.width >> 1, 0, 17);
         this.drawSoftKeys(graphics);
         return;
      default:
      }
   }

   /**
    * Makes the platform request only if linkRequested is set; any error it throws is printed and
    * ignored.
    */
   public static void openLink(MIDlet midlet) {
      if(linkRequested) {
         try {
            midlet.platformRequest("http://portal.example/more");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

}

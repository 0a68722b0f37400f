package Main;

import unnamed.Card;
import unnamed.HandAnalyzer;
import unnamed.HandView;
import unnamed.ArrayUtil;
import unnamed.Creature;
import unnamed.FillRect;
import unnamed.GameConfig;
import unnamed.MeldEncoder;
import unnamed.NumberSprite;
import unnamed.BitmapFont;
import unnamed.SoundManager;
import unnamed.SpriteSet;
import unnamed.SpriteAnimator;
import unnamed.PatternEncoder;
import unnamed.PatternEncoder2;
import unnamed.StringRenderer;
import unnamed.SpriteLayer;
import unnamed.WrappedTextList;

public final class BattleScreen extends Node {
   private MainCanvas game;
   private FillRect background;
   private FillRect cursorLayer;
   private FillRect borderOuter;
   private FillRect borderInner;
   private FillRect borderShadow;
   private HandAnalyzer[] pieces;
   private MeldEncoder stageLayout;
   private Card[][] cardGrid;
   private Card[] frames;
   private Card[] hand;
   private Card pendingTile;
   private HandView scene;
   private HandView buttonLayer;
   private HandView[] cardSprites;
   private HandView[] discardRacks;
   private SpriteSet bgTiles;
   private SpriteSet deckImage;
   private SpriteSet clockImage;
   private SpriteSet cardRenderer;
   private SpriteSet itemPanelImage;
   private SpriteSet characterSheet;
   private SpriteSet cardEffectImage;
   private SpriteSet confirmImage;
   private SpriteAnimator confirmButtons;
   private SpriteAnimator actionMenu;
   private SpriteAnimator backButton2;
   private SpriteAnimator bannerLayer;
   private SpriteAnimator deckAnim;
   private SpriteAnimator cursorLayer2;
   private SpriteAnimator bannerLayer2;
   private SpriteAnimator clockAnimB;
   private SpriteAnimator confirmButton;
   private SpriteAnimator characterLayer;
   private SpriteAnimator clockTickAnim;
   private SpriteAnimator arrowSprite;
   private SpriteAnimator[] cardAnims;
   private SpriteAnimator[] clockAnims;
   private SpriteLayer barGraph;
   private SpriteLayer backgroundLayer;
   private SpriteLayer overlay;
   private SpriteLayer banner;
   private SpriteLayer hasWon;
   private SpriteLayer labelOne;
   private SpriteLayer labelTwo;
   private SpriteLayer helpPanel;
   private SpriteLayer arrowSprites;
   private SpriteLayer bonusPanel;
   private SpriteLayer pointerLayer;
   private SpriteLayer alphabetImage;
   private SpriteLayer foundationPile;
   private SpriteLayer[] columnLayers;
   private SpriteLayer[] bulletCanvases;
   private NumberSprite cellFrame;
   private NumberSprite barText;
   private NumberSprite meter;
   private NumberSprite countLayer;
   private NumberSprite highlightBuffer;
   private NumberSprite itemMarkers;
   private StringRenderer[] frameLabels;
   private StringRenderer[] nameLabels;
   private StringRenderer[] movesLabels;
   private StringRenderer[] dealRules;
   private StringRenderer titleLabel;
   private WrappedTextList[] cardTexts;
   private WrappedTextList[] cardCounts;
   private WrappedTextList backButton;
   private BitmapFont fontLoader;
   private BitmapFont textRenderer;
   private BitmapFont[] columnLabels;
   private String[] columnTexts;
   private String messageText;
   private int[][][] cellData;
   private int[][] colorGrid;
   private int[][] spawnPositions;
   private int[][] columnPositions;
   private int[] cellIndexes;
   private int[] barOffsets;
   private int[] barWidths;
   private int[] columnFlags;
   private int[] columnStates;
   private int[] actionCounts;
   private int[] characterTypes;
   private int[] difficultyLevels;
   private int[] characterIds;
   private int[] columnScores;
   private int[] itemSlots;
   private int[] cardOrder;
   private int[] cellCounts;
   private int[] itemCounts;
   private int spareCount;
   private int baseOffset;
   private int drawIndex;
   private int actionCode;
   private int activeCount2;
   private int cursorX;
   private int cursorY;
   private int activeSeat;
   private int delayTicks;
   private int stepCount;
   private int rankLevel2;
   private int waitTicks;
   private int frameCounter = 0;
   private int claimedCount;
   private int mode2;
   private int pendingMode;
   private int anchorY;
   private int anchorX;
   private int activeCount;
   private int dragState;
   private int mode3;
   private int displayRank;
   private int hits;
   private int animStep;
   private int animFrame;
   private int animTimer;
   private int choiceIndex;
   private int arrowY;
   private int cellMode;
   private int idleTicks;
   private int currentStep;
   private int lastStep;
   private int handOffset;
   private int buttonX;
   private int buttonY;
   private int columnSel;
   private int hintLimit;
   private int cellStride;
   private int effectId;
   private int actionCount;
   private int cardPick;
   private int cardX;
   private int actionTimer;
   private int lastColumn;
   private int cardIndex;
   private int cellIndex;
   private boolean[] cardVisible;
   private boolean finished;
   private boolean deckEmpty;
   private boolean fastMode;
   private boolean canDrop;
   private int bestRemainder;
   private boolean flashing;
   private boolean bonusReady;
   private boolean menuVisible;
   private boolean bonusEnabled;
   private boolean invalidAction;
   private boolean finished2;
   private boolean fastForward;
   private boolean allowRedeal;
   private boolean canMove;
   private boolean canUndo;
   private boolean blocked;
   private boolean canDeal;
   private boolean autoPlay;
   private boolean[] achievements;
   private boolean endingStarted = false;
   private boolean newRecord;
   private int rankLevel;
   private boolean finished3;
   private boolean showTips;
   private boolean playerTurn = true;
   private boolean paused;
   private int fadeStep;
   private int fadeTarget;
   private byte pendingMode2;
   private static int[] BAR_COLORS = new int[]{10845737, 13454170, 10372801, 3965351, 3315521};
   private static int[][] BUTTON_PALETTES = new int[][]{{16446685, 15189109}, {16440797, 15168897}, {16113146, 13137383}, {15201531, 7787972}, {15203314, 8443270}};

   public BattleScreen(MainCanvas game, int mode, int level) {
      this.game = game;
      this.mode3 = mode;
      this.choiceIndex = level;
      // Levels 3, 7 and 11 have four seats and all others have three. The player's battleCounter
      // type always goes in the last seat.
      if (this.choiceIndex == 3 || this.choiceIndex == 7 || this.choiceIndex == 11) {
         this.characterTypes = new int[4];
         this.characterTypes[3] = MainCanvas.battleCounter;
      } else {
         this.characterTypes = new int[3];
         this.characterTypes[2] = MainCanvas.battleCounter;
      }

      switch(this.choiceIndex) {
      case 0:
         this.characterTypes[1] = 7;
         this.characterTypes[0] = 2;
         break;
      case 1:
         this.characterTypes[0] = 10;
         this.characterTypes[1] = 7;
         break;
      case 2:
         int roll1;
         // Rolls under 50 take the first type, rolls from 50 to 74 take the second, and all higher
         // rolls take the third.
         if ((roll1 = ArrayUtil.randomInt(100)) < 50) {
            this.characterTypes[0] = 2;
         } else if (roll1 >= 50 && roll1 < 75) {
            this.characterTypes[0] = 5;
         } else {
            this.characterTypes[0] = 1;
         }

         int roll2;
         if ((roll2 = ArrayUtil.randomInt(100)) < 50) {
            this.characterTypes[1] = 3;
         } else if (roll2 >= 50 && roll2 < 75) {
            this.characterTypes[1] = 4;
         } else {
            this.characterTypes[1] = 6;
         }
         break;
      case 3:
         if ((roll1 = ArrayUtil.randomInt(100)) < 50) {
            this.characterTypes[0] = 9;
         } else if (roll1 >= 50 && roll1 < 75) {
            this.characterTypes[0] = 6;
         } else {
            this.characterTypes[0] = 3;
         }

         if ((roll2 = ArrayUtil.randomInt(100)) < 50) {
            this.characterTypes[1] = 8;
         } else if (roll2 >= 50 && roll2 < 75) {
            this.characterTypes[1] = 5;
         } else {
            this.characterTypes[1] = 2;
         }

         int roll3;
         if ((roll3 = ArrayUtil.randomInt(100)) < 50) {
            this.characterTypes[2] = 4;
         } else {
            this.characterTypes[2] = 1;
         }
         break;
      case 4:
         this.characterTypes[0] = 11;
         if ((roll1 = ArrayUtil.randomInt(100)) < 50) {
            this.characterTypes[1] = 4;
         } else {
            this.characterTypes[1] = 6;
         }
         break;
      case 5:
         if ((roll1 = ArrayUtil.randomInt(100)) < 50) {
            this.characterTypes[0] = 4;
         } else {
            this.characterTypes[0] = 7;
         }

         this.characterTypes[1] = 12;
         break;
      case 6:
         if ((roll1 = ArrayUtil.randomInt(100)) < 50) {
            this.characterTypes[0] = 1;
         } else {
            this.characterTypes[0] = 2;
         }

         this.characterTypes[1] = 13;
         break;
      case 7:
         this.characterTypes[1] = 8;
         this.characterTypes[0] = 14;
         this.characterTypes[2] = 15;
         break;
      case 8:
         this.characterTypes[0] = 16;
         this.characterTypes[1] = 17;
         break;
      case 9:
         if ((roll1 = ArrayUtil.randomInt(100)) < 50) {
            this.characterTypes[0] = 5;
         } else {
            this.characterTypes[0] = 1;
         }

         this.characterTypes[1] = 18;
         break;
      case 10:
         this.characterTypes[0] = 19;
         this.characterTypes[1] = 20;
         break;
      case 11:
         this.characterTypes[1] = 21;
         this.characterTypes[0] = 8;
         if ((roll1 = ArrayUtil.randomInt(100)) < 75) {
            this.characterTypes[2] = 2;
         } else {
            this.characterTypes[2] = 1;
         }
         break;
      case 12:
         this.characterTypes[0] = 22;
         this.characterTypes[1] = 23;
      }

      int index;
      // The last slot is skipped on purpose, because it always holds battleCounter. Any other seat
      // that drew the same type is reset to 0, so the player's type appears only in the last seat.
      for(index = 0; index < this.characterTypes.length - 1; ++index) {
         if (this.characterTypes[index] == MainCanvas.battleCounter) {
            this.characterTypes[index] = 0;
         }
      }

      // This shares the same array rather than copying it, so writes through either field are seen
      // by both.
      this.characterIds = this.characterTypes;
      Creature[] newCreatures = new Creature[this.characterTypes.length];

      for(index = 0; index < newCreatures.length; ++index) {
         newCreatures[index] = new Creature(10);
      }

      // Three creatures select the first layout set. Every other count, which means the four-seat
      // levels, falls to the default set.
      switch(newCreatures.length) {
      case 3:
         this.shuffler = new ArrayUtil(1, 3, 3);
         this.stageLayout = new PatternEncoder();
         this.mode2 = 0;
         this.difficultyLevels = new int[3];
         this.baseOffset = GameConfig.hintAnchorAlt[0];
         // The layout values are copied cell by cell into a new array, so changes to cellData
         // leave GameConfig.layoutFrames as it was. The position tables set below are shared, not
         // copied.
         this.cellData = new int[GameConfig.layoutFrames.length][GameConfig.layoutFrames[0].length][GameConfig.layoutFrames[0][0].length];

         int row;
         int column;
         int cell;
         for(row = 0; row < GameConfig.layoutFrames.length; ++row) {
            for(column = 0; column < GameConfig.layoutFrames[row].length; ++column) {
               for(cell = 0; cell < GameConfig.layoutFrames[row][column].length; ++cell) {
                  this.cellData[row][column][cell] = GameConfig.layoutFrames[row][column][cell];
               }
            }
         }

         this.spawnPositions = GameConfig.frameCoords;
         this.columnPositions = GameConfig.scoreFrames;
         break;
      default:
         this.shuffler = new ArrayUtil(2, 4, 8);
         this.stageLayout = new PatternEncoder2();
         this.mode2 = 1;
         this.difficultyLevels = new int[4];
         this.baseOffset = GameConfig.hintAnchorAlt[1];
         this.cellData = new int[GameConfig.layoutFramesAlt.length][GameConfig.layoutFramesAlt[0].length][GameConfig.layoutFramesAlt[0][0].length];

         for(row = 0; row < GameConfig.layoutFramesAlt.length; ++row) {
            for(column = 0; column < GameConfig.layoutFramesAlt[row].length; ++column) {
               for(cell = 0; cell < GameConfig.layoutFramesAlt[row][column].length; ++cell) {
                  this.cellData[row][column][cell] = GameConfig.layoutFramesAlt[row][column][cell];
               }
            }
         }

         this.spawnPositions = GameConfig.frameCoordsAlt;
         this.columnPositions = GameConfig.scoreFramesAlt;
      }

      this.creatures = newCreatures;
      this.pieces = new HandAnalyzer[ArrayUtil.divisorC];
      // In mode 0 the value comes from the per-level table, and in mode 1 it grows with
      // unlockLevel; for example, level 2 gives 20. Mode 2 is fixed at 500, and any other mode
      // leaves cursorY at 0.
      if (this.mode3 == 0) {
         this.cursorY = GameConfig.scoreSteps[this.choiceIndex];
      } else if (this.mode3 == 1) {
         this.cursorY = 10 + game.unlockLevel * 5;
      } else if (this.mode3 == 2) {
         this.cursorY = 500;
      }
   }

   private void endRound() {
      int seat;
      for(seat = 0; seat < ArrayUtil.divisorC; ++seat) {
         // anchorY is only ever lowered here, so it must already hold an upper bound when the
         // round ends. It ends as the smallest health among the seats that do not match.
         if (!this.matchesSeat(this.currentSeat == seat, this.dealerSeat == this.currentSeat)) {
            if (this.currentSeat == seat) {
               // The current seat's health is split across the other seats before it is compared.
               // For example, with divisorC 4 and health 10 this gives 3 with remainder 1.
               // bestRemainder changes only when this seat sets a new minimum.
               if (this.anchorY > this.creatures[seat].health / (ArrayUtil.divisorC - 1)) {
                  this.anchorY = this.creatures[seat].health / (ArrayUtil.divisorC - 1);
                  this.bestRemainder = this.creatures[seat].health % (ArrayUtil.divisorC - 1);
               }
            } else if (this.anchorY > this.creatures[seat].health) {
               this.anchorY = this.creatures[seat].health;
            }
         }
      }

      System.out.println((new StringBuffer()).append("final stage score ").append(this.anchorY).append("/").append(this.bestRemainder).toString());

      // Seats are visited from the last one down. Matching seats gain one attack and take state 5,
      // and all others take state 6.
      for(seat = ArrayUtil.divisorC - 1; seat >= 0; --seat) {
         if (this.currentSeat == seat) {
            if (this.matchesSeat(this.currentSeat == seat, this.dealerSeat == this.currentSeat)) {
               ++this.creatures[seat].attack;
               this.setSeatState(seat, 5);
            } else {
               this.setSeatState(seat, 6);
            }
         } else if (this.matchesSeat(this.currentSeat == seat, this.dealerSeat == this.currentSeat)) {
            ++this.creatures[seat].attack;
            this.setSeatState(seat, 5);
         } else {
            this.setSeatState(seat, 6);
         }
      }

      ++this.hits;
      this.cellCounts = new int[ArrayUtil.divisorC];
      this.backgroundLayer.setFrameVisible(0, false);
      this.claimCounter = 0;
      // New achievements are checked only when the dealer is the last seat and the mode is not 0.
      // The achievements array must hold at least ten entries.
      if (this.dealerSeat == ArrayUtil.divisorC - 1 && this.mode3 != 0) {
         for(seat = 0; seat < 10; ++seat) {
            this.checkAchievement(seat);
         }
      }

      // This scan reads all ten flags on every call, not just those set above. Any flag still true
      // from earlier routes to result mode 5 and returns before the message is cleared and stage
      // 22 is set.
      for(seat = 0; seat < 10; ++seat) {
         if (this.achievements[seat]) {
            this.effectId = 22;
            this.setResultMode(5);
            return;
         }
      }

      this.game.clearMessage();
      this.setStage(22);
   }

   private void setSeatState(int seat, int state) {
      int soundId = -1;
      this.columnStates[seat] = state;
      // The state is always stored, but a sound plays only for the last seat and only when its
      // type is 0. States 0 and 5 play sound 3, states 3 and 6 play sound 4, state 4 plays sound
      // 2, and every other state, including -1, is silent.
      if (this.characterTypes[seat] == 0 && seat == ArrayUtil.divisorC - 1) {
         switch(state) {
         case 0:
         case 5:
            soundId = 3;
            break;
         case 1:
         case 2:
         default:
            break;
         case 3:
         case 6:
            soundId = 4;
            break;
         case 4:
            soundId = 2;
         }

         if (soundId != -1) {
            SoundManager.getInstance().playSe(soundId, false);
         }
      }

   }

   public final void recordHighScore() {
      int slot;
      for(slot = 0; slot < 5; ++slot) {
         // The table is kept in descending order by selectedDifficulty, with unlockLevel breaking
         // ties. If no slot qualifies, nothing is inserted, but the game is still saved.
         if (this.game.selectedDifficulty > this.game.slotPoints[slot] || this.game.selectedDifficulty == this.game.slotPoints[slot] && this.game.unlockLevel > this.game.slotMultipliers[slot]) {
            // Entries move down one place from the bottom, so the fifth is dropped. A score equal
            // to an existing one on both keys is placed below it.
            for(int shifted = 4; shifted > slot; --shifted) {
               this.game.slotPoints[shifted] = this.game.slotPoints[shifted - 1];
               this.game.slotItemIds[shifted] = this.game.slotItemIds[shifted - 1];
               this.game.slotCardIds[shifted] = this.game.slotCardIds[shifted - 1];
               this.game.slotMultipliers[shifted] = this.game.slotMultipliers[shifted - 1];
            }

            this.game.slotPoints[slot] = this.game.selectedDifficulty;
            // These are stored as bytes, so only values from -128 to 127 are kept unchanged.
            this.game.slotItemIds[slot] = (byte)this.characterTypes[ArrayUtil.divisorC - 1];
            this.game.slotCardIds[slot] = (byte)MainCanvas.spareCounter;
            this.game.slotMultipliers[slot] = (byte)this.game.unlockLevel;
            break;
         }
      }

      this.game.saveGame();
   }

   private void updateDeckAnim() {
      if (this.mode2 == 0) {
         this.deckAnim.setFirstSequence(0, 8, false);
      } else {
         this.deckAnim.setFirstSequence(0, 0, false);
      }

   }

   private boolean isInitialState() {
      if (this.choiceIndex == 0 && this.mode3 == 0 && !this.showTips) {
         return true;
      } else {
         return false;
      }
   }

   private void clearSeat() {
      this.cardGrid[this.activeSeat] = null;
      this.clearSlot(1);
      this.claimCounter = 0;
   }

   private void advanceSeat() {
      this.actionCount = 0;
      this.flashing = false;
      this.pieces[this.activeSeat].runAll();
      // The seat number wraps around, so with four seats, seat 3 passes to seat 0. The outgoing
      // seat's pieces run before the move.
      this.activeSeat = (this.activeSeat + 1) % ArrayUtil.divisorC;
      this.startTurn();
   }

   /**
    * Two passes are used here: the first counts the face-down cards so the array can be sized
    * exactly, and the second fills it.
    */
   private Card[] collectCheckedCards() {
      this.claimedCount = 0;
      int size = this.pieces[ArrayUtil.divisorC - 1].size();

      for(int i = 0; i < size; ++i) {
         if (this.pieces[ArrayUtil.divisorC - 1].getItems()[i].isFaceDown()) {
            ++this.claimedCount;
         }
      }

      Card[] cards = new Card[this.claimedCount];
      this.claimedCount = 0;

      // The array is filled from the highest index down, so the cards come back in reverse hand
      // order. It is empty when no card is face down, and claimedCount ends equal to its length.
      for(int i = size - 1; i >= 0; --i) {
         if (this.pieces[ArrayUtil.divisorC - 1].getItems()[i].isFaceDown()) {
            cards[this.claimedCount] = this.pieces[ArrayUtil.divisorC - 1].get(i);
            ++this.claimedCount;
         }
      }

      return cards;
   }

   private int[] collectCounts() {
      int[] counts = new int[ArrayUtil.divisorC];

      for(int seat = 0; seat < ArrayUtil.divisorC; ++seat) {
         counts[seat] = this.pieces[seat].size();
      }

      return counts;
   }

   private int countAt(int seat) {
      // The seat number wraps, so seat 5 with four seats reads seat 1. A negative seat gives a
      // negative index, so callers must pass 0 or more.
      int wrapped = seat % ArrayUtil.divisorC;
      return this.pieces[wrapped].size();
   }

   private boolean hasNextSeat() {
      // This is false for the last seat, so callers stop there rather than wrapping.
      return this.activeSeat < ArrayUtil.divisorC - 1;
   }

   private void finishTurn() {
      this.scene.setMode(1);
      if (this.matchesSeat(this.currentSeat != this.activeSeat, this.nextSeat == this.currentSeat)) {
         this.setSeatState(this.activeSeat, 1);
         this.pickLabel(this.activeSeat, 5);
      } else {
         this.pickLabel(this.activeSeat, 4);
      }

      this.pieces[this.activeSeat].sorted = null;
      this.cardGrid[this.activeSeat] = new Card[0];
      this.advanceSeat();
      // advanceSeat has already moved activeSeat on, so this nulls the incoming seat's grid, while
      // the seat that just finished keeps the empty array set above. Swapping the two calls would
      // null the finished seat instead.
      this.clearSeat();
   }

   private void updateLevels() {
      for(int seat = 0; seat < this.pieces.length; ++seat) {
         if (this.pieces[seat].getItems() != null) {
            // Hand sizes map to levels as follows: 0 cards give 0, 1 to 5 give 1, 6 to 9 give 2,
            // 10 to 16 give 3, and 17 or more give 4. A seat with no item array keeps its previous
            // level.
            if (this.pieces[seat].size() == 0) {
               this.difficultyLevels[seat] = 0;
            } else if (this.pieces[seat].size() <= 5) {
               this.difficultyLevels[seat] = 1;
            } else if (this.pieces[seat].size() <= 9) {
               this.difficultyLevels[seat] = 2;
            } else if (this.pieces[seat].size() <= 16) {
               this.difficultyLevels[seat] = 3;
            } else {
               this.difficultyLevels[seat] = 4;
            }
         }

         // Every seat except the last is given state -1, which plays no sound.
         if (seat != ArrayUtil.divisorC - 1) {
            this.setSeatState(seat, -1);
         }
      }

   }

   private void refreshLayers(boolean reset) {
      this.scene.setCards(this.pieces[ArrayUtil.divisorC - 1].getItems());
      // This runs once each time delayTicks moves past stepCount. The first time, rankLevel2 comes
      // from the cards drawn: under 6 gives 2, 6 to 9 gives 3, and 10 or more gives 4. Later it
      // counts up and wraps from 7 back to 5, then drawIndex starts counting again from zero.
      if (this.stepCount < this.delayTicks) {
         this.stepCount = this.delayTicks;
         if (this.delayTicks == 1) {
            if (this.drawIndex < 6) {
               this.rankLevel2 = 2;
            } else if (this.drawIndex < 10) {
               this.rankLevel2 = 3;
            } else {
               this.rankLevel2 = 4;
            }
         } else {
            ++this.rankLevel2;
            if (this.rankLevel2 > 7) {
               this.rankLevel2 = 5;
            }
         }

         this.deckAnim.setFirstSequence(0, this.rankLevel2, false);
         this.drawIndex = 0;
      }

      // When reset is set, every seat's sprites are cleared before the active seat's cards are
      // drawn again.
      if (reset) {
         for(int seat = 0; seat < ArrayUtil.divisorC; ++seat) {
            this.cardSprites[seat].setCards((Card[])null);
         }
      }

      this.cardSprites[this.activeSeat].setCards(this.pieces[this.activeSeat].sorted);
      if (this.pieces[this.activeSeat].sorted != null) {
         this.drawIndex += this.pieces[this.activeSeat].sorted.length;
      }

      this.updateLevels();

      // The last seat gets no counter. Seat n is shown in slot n + 1, and the count is hidden once
      // a hand has more than 10 cards.
      for(int seat = 0; seat < ArrayUtil.divisorC - 1; ++seat) {
         this.cellFrame.setDigits(this.pieces[seat].size(), 2, seat + 1);
         if (this.pieces[seat].size() > 10) {
            this.cellFrame.setVisible(seat + 1, false);
         } else {
            this.cellFrame.setVisible(seat + 1, true);
            if (this.matchesSeat(this.currentSeat != this.activeSeat, this.nextSeat == this.currentSeat)) {
               this.setSeatState(this.activeSeat, 2);
            }
         }
      }

   }

}

/*
 * Runs one card battle from the choice of opponents to the final rating. The constructor picks
 * each seat's character type and the three- or four-seat table; initStage loads sprites in
 * numbered steps and then deals; update advances the exitState switch once per frame through
 * dealing, bidding, turn play, scoring and the result and stage pages. The deck lives in hints:
 * distribute arranges it so each seat's cards fill a handSize block, with the bottom cards after
 * the last block, and state 3 wraps each block in a HandAnalyzer. During play, updateState runs a
 * smaller loop on counter, validateMove and selectPiece commit plays, and advanceSeat passes
 * turns. Many states reuse the counters score, flag, stepPending and tutorialStep, so each state
 * clears the ones it relies on before setMode, and dialogs and the item popup return to the state
 * saved in effectId.
 */
package Main;

import javax.microedition.lcdui.Font;

import unnamed.ArrayUtil;
import unnamed.BitmapFont;
import unnamed.Card;
import unnamed.Creature;
import unnamed.DoudizhuTexts;
import unnamed.FillRect;
import unnamed.GameConfig;
import unnamed.HandAnalyzer;
import unnamed.HandView;
import unnamed.ImagePaths;
import unnamed.MeldEncoder;
import unnamed.NumberSprite;
import unnamed.PatternEncoder;
import unnamed.PatternEncoder2;
import unnamed.PatternScanner;
import unnamed.SequenceDecoder;
import unnamed.SortedItemList;
import unnamed.SoundManager;
import unnamed.SpriteAnimator;
import unnamed.SpriteLayer;
import unnamed.SpriteSet;
import unnamed.StringRenderer;
import unnamed.WrappedTextList;

/**
 * The card battle screen. MainCanvas builds it with initStage, then calls update once per frame:
 * deal, bid, play and score run through the state machine in update, whose state is exitState.
 * Seat ArrayUtil.seatCount - 1 is the human player; hands holds each seat's hand.
 */
public final class BattleScreen extends GameState {
    /**
     * Play-loop counter value at the start of a turn; updateState clears score there and moves on
     * to counter 2, where the turn is actually played.
     */
    private static final int TURN_START = 1;
    /**
     * Number of handleInput calls, counted in idleTicks, that a computer seat waits before it
     * places its bid.
     */
    private static final int BID_DELAY_TICKS = 10;
    /**
     * Frames counted in score after the winning play's animation has run out, before endRound
     * settles the round.
     */
    private static final int END_ROUND_TICKS = 40;
    /**
     * Passes through counter 2 that a computer seat waits before findPlay is asked for its move;
     * at one pass per frame this is ten frames.
     */
    private static final int AI_MOVE_TICKS = 10;
    /**
     * At or below this timeLeft, clockAnimB plays its looping sequence 0; above it, sequence 1
     * plays once. The clock digits show timeLeft / 1000.
     */
    private static final int LOW_TIME = 10000;
    /**
     * Below this timeLeft the other seats may react each time the shown seconds reach a multiple
     * of ten.
     */
    private static final int FULL_TIME = 30000;
    /**
     * Play-loop counter value set by selectPiece; updateState then waits out the play animation
     * before the turn passes or the round ends.
     */
    private static final int TURN_PLAYED = 6;
    /**
     * exitState of the item popup. States 4, 5 and 7 skip their camera clamp when a handler has
     * just switched to it, so the popup's own clampCamera call stays in effect.
     */
    private static final int STATE_ITEM_MENU = 8;
    /**
     * exitState in which the player picks the opponent an item is aimed at; handleCardInput runs
     * it.
     */
    private static final int STATE_PICK_TARGET = 17;
    /**
     * exitState in which the player picks one card from their own hand for item 12 before the
     * confirm dialog.
     */
    private static final int STATE_PICK_CARD = 24;
    /**
     * exitState while a dialog box is up; setResultMode enters it and updateStage2 leaves it for
     * effectId.
     */
    private static final int STATE_DIALOG = 36;

    /**
     * Owning canvas: the stage, message line, save data, key state and scene changes all go
     * through it.
     */
    private MainCanvas game; //!< 游戏
    private FillRect background; //!< 背景
    private FillRect cursorLayer;
    private FillRect borderOuter;
    private FillRect borderInner;
    private FillRect borderShadow;
    /**
     * One analyzer per seat, in seat order. The entries stay null until state 3 builds them from
     * the dealt deck, so views and counts must not read them before dealing ends.
     */
    private HandAnalyzer[] hands; //!< 卡片
    /**
     * Play encoder handed to every hand: PatternEncoder for three seats, PatternEncoder2 for any
     * other count.
     */
    private MeldEncoder encoder;
    /**
     * Each seat's play on the table. null means the seat has nothing in front of it; finishTurn
     * stores an empty array for a pass. It has four rows whatever the seat count, which covers
     * both layouts.
     */
    private Card[][] cardGrid;
    private Card[] frames;
    /**
     * The bottomCount cards that follow all hands in hints. State 3 copies them, and state 5 or
     * item 4 shows them in bottomView.
     */
    private Card[] bottomCards;
    private Card pendingTile;
    private HandView handView; //!< 卡片
    private HandView bottomView; //!< 卡片
    /**
     * Views of each seat's latest play, placed at spawnPositions; during dealing the bonus seat's
     * view also shows the face-up card.
     */
    private HandView[] playedViews;
    /**
     * One view per opponent, seatCount - 1 in all, that shows an opponent's whole hand when item 5
     * or 14 reveals it; the player's bids and plays clear them again.
     */
    private HandView[] opponentViews;
    private SpriteSet bgTiles;
    private SpriteSet deckImage;
    private SpriteSet clockImage; //!< 时钟
    private SpriteSet statisticSprites;
    private SpriteSet itemPanelImage;
    private SpriteSet characterSprites;
    private SpriteSet cardEffectImage;
    private SpriteSet confirmImage;
    private SpriteAnimator confirmButtons;
    private SpriteAnimator popupAnim;
    private SpriteAnimator backgroundLayer;
    private SpriteAnimator bannerLayer;
    private SpriteAnimator deckAnim; //!< 卡堆图
    private SpriteAnimator dealAnim;
    private SpriteAnimator cursor;
    private SpriteAnimator clockAnimB;
    private SpriteAnimator statisticAnim;
    private SpriteAnimator characterAnim;
    private SpriteAnimator cursorSprite;
    private SpriteAnimator specialAnim;
    /**
     * One character animator per seat; updateSlots picks each one's sequence from the seat's mood
     * state every frame.
     */
    private SpriteAnimator[] cardAnims;
    /**
     * Speech-bubble animators per seat. When channel 0 reaches frame 2, updateSlots writes the
     * seat's pending text; from frame 3 on, the text is cleared.
     */
    private SpriteAnimator[] clockAnims; //!< 时钟图
    private SpriteLayer scoreBar;
    private SpriteLayer landlordMarker;
    private SpriteLayer levelIntro;
    private SpriteLayer levelMap;
    private SpriteLayer levelIcons;
    private SpriteLayer labelOne; //!< 标签1
    private SpriteLayer labelTwo; //!< 标签2
    private SpriteLayer helpPanel;
    private SpriteLayer bidRings;
    private SpriteLayer arrowLayer;
    private SpriteLayer pointerLayer;
    private SpriteLayer gradeLetter;
    private SpriteLayer itemCrosses;
    /**
     * One name plate per seat, loaded by the seat's colour index and placed at the reversed seatX
     * entry.
     */
    private SpriteLayer[] columnLayers;
    private SpriteLayer[] itemSprites;
    private NumberSprite cellFrame; //!< 单元格架
    private NumberSprite scoreNumbers;
    private NumberSprite ratingNumber;
    private NumberSprite countLayer; //!< 计数图层
    private NumberSprite betNumber;
    private NumberSprite itemMarkers;
    private StringRenderer[] rankLabels;
    private StringRenderer[] nameLabels;
    private StringRenderer[] pointLabels;
    private StringRenderer[] winLabels;
    private StringRenderer titleLabel;
    /**
     * Narrow text area of each seat's bubble, used when columnScores is 0; cardCounts is the wide
     * one used for style 1.
     */
    private WrappedTextList[] cardTexts; //!< 卡片文本
    private WrappedTextList[] cardCounts;
    private WrappedTextList dialogBox;
    private BitmapFont fontLoader;
    private BitmapFont textRenderer;
    /**
     * One font per seat in the seat's colour from BAR_COLORS; the text areas are built with these,
     * so the fonts must exist before createCardTexts runs.
     */
    private BitmapFont[] playerFonts;
    /**
     * Pending bubble text per seat. pickLabel and setLabel fill it; updateSlots moves it into a
     * text area and sets the entry back to null.
     */
    private String[] columnTexts; //!< 列文本
    private String messageText; //!< 消息文本
    /**
     * Bar geometry per seat as [seat][part][value], with three parts (start, fill, end) as
     * scoreBar uses them. It is filled by copying a GameConfig table.
     */
    private int[][][] seatPositions;
    /**
     * Positions of the character animators: bannerFrames with three seats, bannerFramesExt
     * otherwise.
     */
    private int[][] colorGrid;
    private int[][] spawnPositions;
    /**
     * Anchor of each seat's speech bubble. The two text areas sit 15 and 25 px above it, and from
     * state 6 on the opponents' card-count digits sit there too.
     */
    private int[][] columnPositions;
    /**
     * cellIndexes is passed to config.shuffleExcluding in mode 0.
     */
    private int[] cellIndexes; //!< 单元格索引
    /**
     * x just past each score bar, where the seat's points are drawn; state 22 moves these when it
     * lays the bars out again.
     */
    private int[] barEnds;
    private int[] barWidths;
    /**
     * Sequence index chosen for each seat's character, set by updateSlots from the seat's mood
     * state.
     */
    private int[] columnFlags; //!< 列标记
    /**
     * Mood state per seat, set through setSeatState: -1 keeps the current sequence, and 0 to 6
     * pick columns of animationTable in updateSlots.
     */
    private int[] columnStates; //!< 列状态
    /**
     * Sequence a seat returns to after the one-shot moods 0 and 3; mood 2 records it.
     */
    private int[] actionCounts; //!< 动作计数
    private int[] characterTypes; //!< 角色类型
    /**
     * Hand-size bucket 0 to 4 per seat; it is added to the opponents' sequence index, so their
     * card stacks grow and shrink.
     */
    private int[] handStages;
    /**
     * The constructor assigns the characterTypes array itself to this field, so both names refer
     * to one array.
     */
    private int[] characterIds; // player seat → character index
    /**
     * Bubble style per seat, 0 narrow and 1 wide; it chooses both the text area and the bubble
     * sequence.
     */
    private int[] columnScores; //!< 列分数
    /**
     * Ids of the items in stock, in rising id order; null when ownedItemCount is 0 or less.
     */
    private int[] itemSlots;
    /**
     * x of each seat's name plate: bar start plus barUnit plus 1. Readers use it reversed, taking
     * entry seatCount - 1 - k for seat k.
     */
    private int[] seatX;
    private int[] cellCounts; //!< 单元格计数
    /**
     * Stock of each of the 15 item ids for this game; story mode takes it from the save.
     */
    private int[] itemCounts; //!< 物品计数
    private int spareCount;
    /**
     * Width unit of one score bar, from ringAnchor by table mode; all bars together share barUnit
     * * seatCount.
     */
    private int barUnit;
    /**
     * Cards played since the deck sequence last changed; refreshLayers reads it on the first new
     * lead to choose the next sequence.
     */
    private int drawIndex;
    /**
     * Id of the item chosen in the popup, kept through the target pick, the card pick and the
     * confirm dialog.
     */
    private int actionCode;
    /**
     * Number of item ids with stock. It sizes itemSlots and picks the popup frames, and it drops
     * by one when an item runs out.
     */
    private int ownedItemCount;
    /**
     * x of the item icons and marker; it is set to 205 once the popup has opened.
     */
    private int cursorX;
    /**
     * Starting points per seat for the mode: set in the constructor and given to every seat's
     * health in step 60, except the player's seat in playMode 1.
     */
    private int cursorY;
    /**
     * Seat whose turn it is. It is -1 before bidding, and handleInput then starts from bonus.
     */
    private int activeSeat;
    /**
     * Count of free leads in the round, raised each time the turn comes back to the seat that made
     * the last play.
     */
    private int delayTicks;
    private int stepCount; //!< 步骤计数
    /**
     * Current deck sequence chosen by refreshLayers; resetState starts it at 2.
     */
    private int rankLevel2;
    private int waitTicks; //!< 等待时间
    private int frameCounter = 0;
    private int claimedCount; //!< 宣称计数
    /**
     * 0 for three seats and 1 otherwise; it selects the hand classes, the layout tables, the deck
     * sequences and some item rules.
     */
    private int tableMode;
    private int pendingMode;
    /**
     * Points that each losing farmer pays, or that a losing landlord pays to each opponent.
     * selectPiece sets it to bidValue * multiplier on every play, and endRound lowers it.
     */
    private int pointDelta;
    /**
     * anchorX is passed to config.shuffleExcluding in mode 0.
     */
    private int anchorX;
    /**
     * Highest bid so far, 0 to 3; it is the bid part of pointDelta.
     */
    private int bidValue;
    /**
     * Number of bids placed so far in this deal, passes included.
     */
    private int dragState; //!< 拖动状态
    // selects how distribute() deals the cards: 0, 1 or 2
    private int playMode; //!< 模式
    /**
     * Bid choice under the player's pointer, from bidValue to 3; choice 3 sends a pass.
     */
    private int displayRank;
    /**
     * Rounds finished in this game; endRound counts them and the rating divides by the count.
     */
    private int roundsPlayed;
    private int animStep;
    private int slideOffset;
    /**
     * Frame counter of the intro, page and result animations; after the page lands it drives the
     * page swap, the icons and the rating colours.
     */
    private int animTimer; //!< 动作时间
    private int levelIndex; //!< 选择索引
    /**
     * y of the sliding page; it moves in steps of 30 and stops at 280.
     */
    private int introY;
    /**
     * Index of the first stage whose progressData entry is 0, or 13 when stages 0 to 12 are all
     * set.
     */
    private int cellMode; //!< 单元格模式
    /**
     * Frames a computer seat has waited before bidding; cleared for each bid.
     */
    private int idleTicks;
    /**
     * Current row of GameConfig.patternTable in the dialogue scripts; 99 lies past every step that
     * the states test.
     */
    private int tutorialStep;
    private int lastStep;
    /**
     * Index within the bonus seat's block of the card shown face up while dealing.
     */
    private int pendingCardIndex;
    private int bottomCardX;
    private int bottomCardY;
    /**
     * Row of the cursor within the two visible items, 0 or 1.
     */
    private int cursorPos;
    /**
     * Index into itemSlots of the first visible item row.
     */
    private int itemIndex;
    private int itemSpacing;
    /**
     * State to go back to when the popup or a dialog closes. The item rules also read it to tell
     * which phase the popup was opened from.
     */
    private int effectId;
    /**
     * Items used since the last turn change or deal; canUseItem refuses another once it reaches 1.
     */
    private int actionCount; //!< 动作计数
    /**
     * x of the target cursor, taken from seatX.
     */
    private int cardPick;
    private int cardX;
    /**
     * Dialog frame counter: 0 when a dialog opens and -1 once it has closed.
     */
    private int messageTimer;
    /**
     * Kind of dialog shown: 0 item effect, 2 and 3 yes/no questions, 4 message, 5 earned titles, 6
     * zodiac card, and -1 for none.
     */
    private int menuType;
    /**
     * Opponent chosen as item target, 0 to seatCount - 2; executeAction receives it as the target
     * seat.
     */
    private int cardIndex;
    private int cellIndex;
    private boolean[] cardVisible; // marks cards already placed into a pile
    /**
     * Set when a seat empties its hand; TURN_PLAYED then counts down to endRound instead of
     * passing the turn.
     */
    private boolean finished;
    private boolean resultReady;
    private boolean stepPending;
    private boolean canDrop;
    private int remainder;
    private boolean flashing;
    private boolean popupOpening;
    private boolean menuVisible;
    private boolean bombEffectActive;
    private boolean invalidAction; //!< 无效动作
    private boolean finished2;
    private boolean fastForward;
    private boolean allowRedeal;
    private boolean canMove;
    private boolean canUndo;
    private boolean blocked;
    private boolean canDeal;
    private boolean autoPlay;
    private boolean[] achievements;
    private boolean endingStarted = false; //!< 结束
    private boolean newRecord; //!< 新纪录
    private int rankLevel;
    private boolean finished3;
    private boolean showTips;
    private boolean tutorial = true;
    private boolean paused;
    private int spriteCount;
    private byte pendingMode2;
    private int pendingCount;
    private int pendingIndex;
    private int roundCount;
    private boolean enabled;
    private int shakeStart;
    private int shakeFrames;
    private int shakeDirection;
    private int cardEffectStep;
    private Card[] dealtCards;
    private Card pendingCard;
    private SpriteSet clockSprites;
    private SpriteAnimator effectAnim;
    private SpriteLayer hintLayer;
    private SpriteLayer tipLayer;
    private SpriteLayer levelCursor;
    private int[] targetPoints;
    private int menuCursor;
    private int popupX;
    private int pointsTotal;
    private int turnCount;
    private int passCount;
    private int dealFrame;
    private int dealCount = 0;
    private int delayCounter;
    private int comboCount;
    private int selectedBid;
    private int roundIndex;
    private int menuResult;
    private int confirmCount;
    private int resultKind;
    private boolean bidPending;
    private boolean animateScores;
    private boolean weakHand;
    private boolean resultShown = false;
    private int levelChoice;
    private boolean gameOver;
    private boolean resultSkipped;
    private byte rating;
    private SpriteLayer overlay3;
    private int readyCount; //!< 就绪计数
    private int fadeStep2;
    private int speakerIndex = -1; //!< 正在说话的列
    private Card[] tableCards;
    private SpriteSet iconSheet;
    private SpriteAnimator effectAnimator;
    private SpriteAnimator[] seatAnimators;
    private SpriteLayer dialogLayer;
    private SpriteLayer topLayer;
    private int[] seatStates;
    private int selectedIndex = 0;
    private int roundScore;
    private int bidScore;
    private int bombCount;
    private boolean soundOn;
    private boolean autoPass;
    private int hintIndex;
    /**
     * Speed step that resetState sets to 1 for each new game.
     */
    private int moveSpeed;
    /**
     * Cached resource data, dropped by dispose.
     */
    private Object cachedData;

    private static int[] BAR_COLORS = new int[]{10845737, 13454170, 10372801, 3965351, 3315521}; //!< 牌栏颜色
    private static int[][] BUTTON_PALETTES = new int[][]{{16446685, 15189109}, {16440797, 15168897}, {16113146, 13137383}, {15201531, 7787972}, {15203314, 8443270}};


   public BattleScreen(MainCanvas game, int mode, int level) {
      this.game = game;
      this.playMode = mode;
      this.levelIndex = level;
      // Levels 3, 7 and 11 have four seats and all others have three. The player's playerCharacter
      // type always goes in the last seat.
      if (this.levelIndex == 3 || this.levelIndex == 7 || this.levelIndex == 11) {
         this.characterTypes = new int[4];
         this.characterTypes[3] = MainCanvas.playerCharacter;
      } else {
         this.characterTypes = new int[3];
         this.characterTypes[2] = MainCanvas.playerCharacter;
      }

      switch(this.levelIndex) {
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
      // The last slot is skipped on purpose, because it always holds playerCharacter. Any other seat
      // that drew the same type is reset to 0, so the player's type appears only in the last seat.
      for(index = 0; index < this.characterTypes.length - 1; ++index) {
         if (this.characterTypes[index] == MainCanvas.playerCharacter) {
            this.characterTypes[index] = 0;
         }
      }

      this.characterIds = this.characterTypes;
      Creature[] newCreatures = new Creature[this.characterTypes.length];

      for(index = 0; index < newCreatures.length; ++index) {
         newCreatures[index] = new Creature(10);
      }

      switch(newCreatures.length) {
      case 3:
         this.config = new ArrayUtil(1, 3, 3);
         this.encoder = new PatternEncoder();
         this.tableMode = 0;
         this.handStages = new int[3];
         this.barUnit = GameConfig.ringAnchor[0];
         // The layout values are copied cell by cell into a new array, so changes to seatPositions
         // leave GameConfig.layoutFrames as it was. The position tables set below are shared, not
         // copied.
         this.seatPositions = new int[GameConfig.layoutFrames.length][GameConfig.layoutFrames[0].length][GameConfig.layoutFrames[0][0].length];

         int row;
         int column;
         int cell;
         for(row = 0; row < GameConfig.layoutFrames.length; ++row) {
            for(column = 0; column < GameConfig.layoutFrames[row].length; ++column) {
               for(cell = 0; cell < GameConfig.layoutFrames[row][column].length; ++cell) {
                  this.seatPositions[row][column][cell] = GameConfig.layoutFrames[row][column][cell];
               }
            }
         }

         this.spawnPositions = GameConfig.frameCoords;
         this.columnPositions = GameConfig.scoreFrames;
         break;
      default:
         this.config = new ArrayUtil(2, 4, 8);
         this.encoder = new PatternEncoder2();
         this.tableMode = 1;
         this.handStages = new int[4];
         this.barUnit = GameConfig.ringAnchor[1];
         this.seatPositions = new int[GameConfig.layoutFramesAlt.length][GameConfig.layoutFramesAlt[0].length][GameConfig.layoutFramesAlt[0][0].length];

         for(row = 0; row < GameConfig.layoutFramesAlt.length; ++row) {
            for(column = 0; column < GameConfig.layoutFramesAlt[row].length; ++column) {
               for(cell = 0; cell < GameConfig.layoutFramesAlt[row][column].length; ++cell) {
                  this.seatPositions[row][column][cell] = GameConfig.layoutFramesAlt[row][column][cell];
               }
            }
         }

         this.spawnPositions = GameConfig.frameCoordsAlt;
         this.columnPositions = GameConfig.scoreFramesAlt;
      }

      this.items = newCreatures;
      this.hands = new HandAnalyzer[ArrayUtil.seatCount];
      if (this.playMode == 0) {
         this.cursorY = GameConfig.scoreSteps[this.levelIndex];
      } else if (this.playMode == 1) {
         this.cursorY = 10 + game.unlockLevel * 5;
      } else if (this.playMode == 2) {
         this.cursorY = 500;
      }
   }


   private void endRound() {
      int seat;
      for(seat = 0; seat < ArrayUtil.seatCount; ++seat) {
         // pointDelta is only ever lowered here, so it must already hold an upper bound when the
         // round ends. It ends as the smallest health among the seats that do not match.
         if (!equalFlags(this.landlordSeat == seat, this.winnerSeat == this.landlordSeat)) {
            if (this.landlordSeat == seat) {
               // The current seat's health is split across the other seats before it is compared.
               // For example, with seatCount 4 and health 10 this gives 3 with remainder 1.
               // remainder changes only when this seat sets a new minimum.
               if (this.pointDelta > this.items[seat].health / (ArrayUtil.seatCount - 1)) {
                  this.pointDelta = this.items[seat].health / (ArrayUtil.seatCount - 1);
                  this.remainder = this.items[seat].health % (ArrayUtil.seatCount - 1);
               }
            } else if (this.pointDelta > this.items[seat].health) {
               this.pointDelta = this.items[seat].health;
            }
         }
      }

      System.out.println((new StringBuffer()).append("final stage score ").append(this.pointDelta).append("/").append(this.remainder).toString());

      for(seat = ArrayUtil.seatCount - 1; seat >= 0; --seat) {
         if (this.landlordSeat == seat) {
            if (equalFlags(this.landlordSeat == seat, this.winnerSeat == this.landlordSeat)) {
               ++this.items[seat].attack;
               this.setSeatState(seat, 5);
            } else {
               this.setSeatState(seat, 6);
            }
         } else if (equalFlags(this.landlordSeat == seat, this.winnerSeat == this.landlordSeat)) {
            ++this.items[seat].attack;
            this.setSeatState(seat, 5);
         } else {
            this.setSeatState(seat, 6);
         }
      }

      ++this.roundsPlayed;
      this.cellCounts = new int[ArrayUtil.seatCount];
      this.landlordMarker.setFrameVisible(0, false);
      this.flag = 0;
      if (this.winnerSeat == ArrayUtil.seatCount - 1 && this.playMode != 0) {
         for(seat = 0; seat < 10; ++seat) {
            this.checkAchievement(seat);
         }
      }

      for(seat = 0; seat < 10; ++seat) {
         if (this.achievements[seat]) {
            this.effectId = 22;
            this.setResultMode(5);
            return;
         }
      }

      this.game.clearMessage();
      this.setMode(22);
   }


   private void setSeatState(int seat, int state) {
      int soundId = -1;
      this.columnStates[seat] = state;
      if (this.characterTypes[seat] == 0 && seat == ArrayUtil.seatCount - 1) {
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
         if (this.game.selectedDifficulty > this.game.slotPoints[slot] || this.game.selectedDifficulty == this.game.slotPoints[slot] && this.game.unlockLevel > this.game.slotMultipliers[slot]) {
            for(int shifted = 4; shifted > slot; --shifted) {
               this.game.slotPoints[shifted] = this.game.slotPoints[shifted - 1];
               this.game.slotItemIds[shifted] = this.game.slotItemIds[shifted - 1];
               this.game.slotCardIds[shifted] = this.game.slotCardIds[shifted - 1];
               this.game.slotMultipliers[shifted] = this.game.slotMultipliers[shifted - 1];
            }

            this.game.slotPoints[slot] = this.game.selectedDifficulty;
            this.game.slotItemIds[slot] = (byte)this.characterTypes[ArrayUtil.seatCount - 1];
            this.game.slotCardIds[slot] = (byte)MainCanvas.selectedTitle;
            this.game.slotMultipliers[slot] = (byte)this.game.unlockLevel;
            break;
         }
      }

      this.game.saveGame();
   }


   private void updateDeckAnim() {
      if (this.tableMode == 0) {
         this.deckAnim.setFirstSequence(0, 8, false);
      } else {
         this.deckAnim.setFirstSequence(0, 0, false);
      }

   }


   private boolean isInitialState() {
      if (this.levelIndex == 0 && this.playMode == 0 && !this.showTips) {
         return true;
      } else {
         return false;
      }
   }


   private void clearSeat() {
      this.cardGrid[this.activeSeat] = null;
      this.setCounter(TURN_START);
      this.flag = 0;
   }


   private void advanceSeat() {
      this.actionCount = 0;
      this.flashing = false;
      this.hands[this.activeSeat].deselectAll();
      // The seat number wraps around, so with four seats, seat 3 passes to seat 0. The outgoing
      // seat's hands run before the move.
      this.activeSeat = (this.activeSeat + 1) % ArrayUtil.seatCount;
      this.startTurn();
   }


   /**
    * Two passes are used here: the first counts the selected cards so the array can be sized
    * exactly, and the second fills it.
    */
   private Card[] collectCheckedCards() {
      this.claimedCount = 0;
      int size = this.hands[ArrayUtil.seatCount - 1].size();

      for(int i = 0; i < size; ++i) {
         if (this.hands[ArrayUtil.seatCount - 1].getItems()[i].isSelected()) {
            ++this.claimedCount;
         }
      }

      Card[] cards = new Card[this.claimedCount];
      this.claimedCount = 0;

      // The array is filled from the highest index down, so the cards come back in reverse hand
      // order. It is empty when no card is selected, and claimedCount ends equal to its length.
      for(int i = size - 1; i >= 0; --i) {
         if (this.hands[ArrayUtil.seatCount - 1].getItems()[i].isSelected()) {
            cards[this.claimedCount] = this.hands[ArrayUtil.seatCount - 1].get(i);
            ++this.claimedCount;
         }
      }

      return cards;
   }


   private int[] collectCounts() {
      int[] counts = new int[ArrayUtil.seatCount];

      for(int seat = 0; seat < ArrayUtil.seatCount; ++seat) {
         counts[seat] = this.hands[seat].size();
      }

      return counts;
   }


   private int countAt(int seat) {
      int wrapped = seat % ArrayUtil.seatCount;
      return this.hands[wrapped].size();
   }


   private boolean hasNextSeat() {
      return this.activeSeat < ArrayUtil.seatCount - 1;
   }


   private void finishTurn() {
      this.handView.setMode(1);
      if (equalFlags(this.landlordSeat != this.activeSeat, this.lastPlaySeat == this.landlordSeat)) {
         this.setSeatState(this.activeSeat, 1);
         this.pickLabel(this.activeSeat, 5);
      } else {
         this.pickLabel(this.activeSeat, 4);
      }

      this.hands[this.activeSeat].sorted = null;
      this.cardGrid[this.activeSeat] = new Card[0];
      this.advanceSeat();
      this.clearSeat();
   }


   private void updateLevels() {
      for(int seat = 0; seat < this.hands.length; ++seat) {
         if (this.hands[seat].getItems() != null) {
            if (this.hands[seat].size() == 0) {
               this.handStages[seat] = 0;
            } else if (this.hands[seat].size() <= 5) {
               this.handStages[seat] = 1;
            } else if (this.hands[seat].size() <= 9) {
               this.handStages[seat] = 2;
            } else if (this.hands[seat].size() <= 16) {
               this.handStages[seat] = 3;
            } else {
               this.handStages[seat] = 4;
            }
         }

         if (seat != ArrayUtil.seatCount - 1) {
            this.setSeatState(seat, -1);
         }
      }

   }


   private void refreshLayers(boolean reset) {
      this.handView.setCards(this.hands[ArrayUtil.seatCount - 1].getItems());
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

      if (reset) {
         for(int seat = 0; seat < ArrayUtil.seatCount; ++seat) {
            this.playedViews[seat].setCards((Card[])null);
         }
      }

      this.playedViews[this.activeSeat].setCards(this.hands[this.activeSeat].sorted);
      if (this.hands[this.activeSeat].sorted != null) {
         this.drawIndex += this.hands[this.activeSeat].sorted.length;
      }

      this.updateLevels();

      for(int seat = 0; seat < ArrayUtil.seatCount - 1; ++seat) {
         this.cellFrame.setDigits(this.hands[seat].size(), 2, seat + 1);
         if (this.hands[seat].size() > 10) {
            this.cellFrame.setVisible(seat + 1, false);
         } else {
            this.cellFrame.setVisible(seat + 1, true);
            if (equalFlags(this.landlordSeat != this.activeSeat, this.lastPlaySeat == this.landlordSeat)) {
               this.setSeatState(this.activeSeat, 2);
            }
         }
      }

   }


    /**
     * States 1 and 4 reset the score counter and enter state 2, where turns are played.
     * TURN_PLAYED waits for the play animation to finish.
     */
    private void updateState() {
        switch (counter) {
            case TURN_START:
                score = 0;
                setCounter(2);

                // In state 1, when the key-input seat is active, its HandAnalyzer gets one
                // findPlay call before play starts.
                if (activeSeat == ArrayUtil.seatCount - 1) {
                    hands[activeSeat].findPlay(lastPlayCodes, activeSeat,
                            lastPlaySeat, landlordSeat,
                            countAt(activeSeat + 1), collectCounts());
                }
                return;

            case 4:
                score = 0;
                setCounter(2);
                return;

            case 2:
                try {
                    // The turn has come back to the seat whose play set the target, so that seat
                    // leads freely. lastPlaySeat -1 means there is no play to beat, and the old
                    // proposal and selection are dropped.
                    if (lastPlaySeat == activeSeat) {
                        // 我主动地获得了出牌权
                        delayTicks++;
                        lastPlayCodes = defaultData();
                        lastPlaySeat = -1;
                        // 清空propose
                        cardGrid[activeSeat] = null;
                        hands[activeSeat].sorted = null;

                        if (activeSeat == ArrayUtil.seatCount - 1) {
                            hands[activeSeat].findPlay(lastPlayCodes,
                                    activeSeat, lastPlaySeat, landlordSeat,
                                    countAt(activeSeat + 1), collectCounts());
                        }

                        refreshLayers(true);
                    } // if

                    if (hands[activeSeat].isLocked()) {
                        // 我的出牌权被收回
                        hands[activeSeat].unlock();
                        // Pointing lastPlaySeat at the next seat lets that seat take the free-lead
                        // branch above once it becomes active.
                        if (lastPlaySeat == -1) {
                            // 自由出牌
                            lastPlaySeat = (activeSeat + 1) % ArrayUtil.seatCount;
                        }

                        advanceSeat();
                        return;
                    }

                    if (!hasNextSeat()) {
                        updateTimer();

                        if (timeLeft <= LOW_TIME) {
                            clockAnimB.setFirstSequence(0, 0, true);
                        } else {
                            clockAnimB.setFirstSequence(0, 1, false);
                        }
                    }

                    cellFrame.setDigits(timeLeft / 1000, 2, 0);

                    if (timeLeft < FULL_TIME && timeLeft / 1000 % 10 == 0
                            && !flashing) {
                        for (int i = 0; i < ArrayUtil.seatCount; i++) {
                            if (i != activeSeat) {
                                pickLabel(i, 1);
                            }
                        }
                        flashing = true;
                    } else if (timeLeft / 1000 % 10 != 0) {
                        flashing = false;
                    }

                    if (timeLeft <= 0) {
                        // 计时结束
                        timeLeft = 0;
                        if (lastPlaySeat == -1) {
                            hands[activeSeat].sorted = new Card[] {
                                hands[activeSeat].last()
                            };
                            validateMove();
                        } else {
                            advanceSeat();
                        }

                        // 清空牌
                        for (int i = 0; i < ArrayUtil.seatCount - 1; i++) {
                            opponentViews[i].setCards((Card[]) null);
                        }

                        return;
                    }

                    if (hasNextSeat()) {
                        game.showMessage(DoudizhuTexts.dealPrompts[3]);

                        // For a seat not taking key input, score counts passes through this state,
                        // and the move is made on the tenth. If findPlay declines, the seat
                        // passes.
                        if (++score >= AI_MOVE_TICKS) {
                            boolean accepted;
                            if (!(accepted = hands[activeSeat].findPlay(
                                    lastPlayCodes, activeSeat, lastPlaySeat,
                                    landlordSeat, countAt(activeSeat + 1),
                                    collectCounts()))) {
                                advanceSeat();
                            } else {
                                try {
                                    cardGrid[activeSeat] = hands[activeSeat].sorted;
                                    validateMove();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } // if

                    else {
                        game.showMessage(DoudizhuTexts.dealPrompts[2]);
                        handView.setSelectedIndex(count);

                        // 接受用户输入
                        if (MainCanvas.isKeyPressed(16384)) {
                            restoreScreen();
                            return;
                        }

                        if (MainCanvas.isKeyPressed(32768)) {
                            setupItems();
                            return;
                        }

                        if (MainCanvas.isKeyPressed(1)) {
                            count--;
                            if (count < 0) {
                                count = hands[ArrayUtil.seatCount - 1].size() - 1;
                            }
                        } else if (MainCanvas.isKeyPressed(2)) {
                            count++;
                            if (count > hands[ArrayUtil.seatCount - 1]
                                    .size() - 1) {
                                count = 0;
                            }
                        } else if (MainCanvas.isKeyPressed(4)
                                || MainCanvas.isKeyPressed(8)) {
                            hands[ArrayUtil.seatCount - 1].getItems()[count]
                                    .flip();
                        } else if (MainCanvas.isKeyPressed(16)
                                || MainCanvas.isKeyPressed(65536)) {
                            // 清空牌
                            for (int i = 0; i < ArrayUtil.seatCount - 1; i++) {
                                opponentViews[i].setCards((Card[]) null);
                            }

                            hands[ArrayUtil.seatCount - 1].sorted = collectCheckedCards();
                            hands[ArrayUtil.seatCount - 1].sortSorted();
                            if (claimedCount != 0 || lastPlaySeat != -1) {
                                if (!hasNextSeat() && claimedCount == 0
                                        && lastPlaySeat != -1) {
                                    if (isInitialState() && canDrop) {
                                        canDrop = false;
                                        tutorialStep = 24;
                                        stepPending = false;
                                    } else {
                                        advanceSeat();
                                    }
                                } else {
                                    validateMove();
                                    stepPending = false;
                                    game.clearMessage();
                                }
                            }
                        } else if (MainCanvas.isKeyPressed(8192)) {
                            hands[ArrayUtil.seatCount - 1].showHelp();
                            // After showHelp, the cursor jumps to the first selected item, if
                            // there is one.
                            for (int i = 0; i < hands[ArrayUtil.seatCount - 1]
                                    .size(); i++) {
                                if (hands[ArrayUtil.seatCount - 1].getItems()[i]
                                        .isSelected()) {
                                    count = i;
                                    break;
                                }
                            }
                            stepPending = false;
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return;

            case TURN_PLAYED:
                if (++flag >= cardGrid[activeSeat].length * 3 - 1) {
                    if (finished) {
                        flag = cardGrid[activeSeat].length * 3 - 1;
                        // When finished, flag is held at its limit while score counts up to 40.
                        // The == test makes endRound run only once.
                        if (++score == END_ROUND_TICKS) {
                            endRound();
                        }
                    } else {
                        clearRound();
                        advanceSeat();
                    }
                }
        }
    }


    private void pickLabel(int seat, int kind) {
        if (tutorial) {
            return;
        }

        // 随机化
        if (ArrayUtil.randomInt(3) != 0 && kind != 8 && kind != 0) {
            return;
        }

        // Only one seat shows a chat bubble at a time. Once speakerIndex is 0 or more, it holds the
        // seat that claimed the bubble, until updateSlots sets it back to -1.
        if (speakerIndex >= 0) {
            return;
        }
        speakerIndex = seat;

        switch (kind) {
            case 1:
                int length = GameConfig.comboTriples[characterTypes[seat]].length;
                columnTexts[seat] = DoudizhuTexts.chatPhrases[GameConfig.comboTriples[characterTypes[seat]][ArrayUtil.randomInt(length)]
                        - 1];
                break;
            case 0:
                int length2 = GameConfig.comboTriplesB[characterTypes[seat]].length;
                columnTexts[seat] = DoudizhuTexts.chatPhrases[GameConfig.comboTriplesB[characterTypes[seat]][ArrayUtil.randomInt(length2)]
                        - 1];
                break;
            case 2:
                int length3 = GameConfig.comboSets[characterTypes[seat]].length;
                columnTexts[seat] = DoudizhuTexts.chatPhrases[GameConfig.comboSets[characterTypes[seat]][ArrayUtil.randomInt(length3)]
                        - 1];
                break;
            case 3:
                int length4 = GameConfig.comboSetsB[characterTypes[seat]].length;
                columnTexts[seat] = DoudizhuTexts.chatPhrases[GameConfig.comboSetsB[characterTypes[seat]][ArrayUtil.randomInt(length4)]
                        - 1];
                break;
            case 4:
                int length5 = GameConfig.comboPairsH[characterTypes[seat]].length;
                columnTexts[seat] = DoudizhuTexts.chatPhrases[GameConfig.comboPairsH[characterTypes[seat]][ArrayUtil.randomInt(length5)]
                        - 1];
                break;
            case 5:
                int length6 = GameConfig.comboPairsI[characterTypes[seat]].length;
                columnTexts[seat] = DoudizhuTexts.chatPhrases[GameConfig.comboPairsI[characterTypes[seat]][ArrayUtil.randomInt(length6)]
                        - 1];
                break;
            case 6:
                int length7 = GameConfig.comboPairsJ[characterTypes[seat]].length;
                columnTexts[seat] = DoudizhuTexts.chatPhrases[GameConfig.comboPairsJ[characterTypes[seat]][ArrayUtil.randomInt(length7)]
                        - 1];
                break;
            case 7:
                int length8 = GameConfig.comboGroups[characterTypes[seat]].length;
                columnTexts[seat] = DoudizhuTexts.chatPhrases[GameConfig.comboGroups[characterTypes[seat]][ArrayUtil.randomInt(length8)]
                        - 1];
                break;
            case 8:
                int length9 = GameConfig.comboGroupsB[characterTypes[seat]].length;
                columnTexts[seat] = DoudizhuTexts.chatPhrases[GameConfig.comboGroupsB[characterTypes[seat]][ArrayUtil.randomInt(length9)]
                        - 1];
                break;
            default:
                columnTexts[seat] = DoudizhuTexts.chatPhrases[0];
                break;
        } // switch

        if (columnTexts[seat].length() > 6) {
            // 透视气泡
            columnScores[seat] = 1;
            clockAnims[seat].setFirstSequence(2, 1, false);
        } else {
            // 普通气泡
            columnScores[seat] = 0;
            clockAnims[seat].setFirstSequence(2, 0, false);
        } // else
    }


    private void setLabel(String text, int seat, int value) {
        columnTexts[seat] = text;
        columnScores[seat] = value;
        clockAnims[seat].setFirstSequence(2, value, false);
    }


    private void recordResult(int result) {
        if (activeSeat == ArrayUtil.seatCount - 1) {
            deckAnim.setDirty(0, true);
            bottomView.setCards((Card[]) null);
            for (int i = 0; i < ArrayUtil.seatCount - 1; i++) {
                opponentViews[i].setCards((Card[]) null);
            }
        }

        idleTicks = 0;
        dragState += 1;
        if (result > 3) {
            // 不叫地主
            result = 0;
        }

        if (result == 0 && (!tutorial || activeSeat == ArrayUtil.seatCount - 1)) {
            pickLabel(activeSeat, 0);
        }

        values[activeSeat] = result;

        // Only a strictly higher bid takes the lead. That bidder becomes landlordSeat, and the bid
        // is shown through betNumber.
        if (result > bidValue) {
            bidValue = result;
            if (!tutorial || activeSeat == ArrayUtil.seatCount - 1) {
                setLabel(bidValue + DoudizhuTexts.landlordTitles[1],
                        activeSeat, 0);
            }
            betNumber.setValue(bidValue, 1, 0, 2);
            landlordSeat = activeSeat;
        }

        // Bidding ends in two cases: every seat has bid in the current round and some bid is above
        // 0, or someone bids 3. With three seats, bids 1, 0, 2 bring dragState to 3 and end
        // bidding with seat 2 as landlordSeat. If every seat passes, bidValue stays 0 and the
        // turn keeps rotating.
        if ((dragState % ArrayUtil.seatCount == 0 && bidValue > 0)
                || bidValue == 3) {
            displayRank = 3;
            showResultScreen();
            setMode(5);

        } else {
            // 下一个角色
            activeSeat++;
            if (activeSeat > ArrayUtil.seatCount - 1) {
                activeSeat = 0;
            }
        }
    }


    private void handleInput() {
        if (activeSeat == -1) {
            activeSeat = bonus;
        }

        setVisuals(false);

        if (hasNextSeat()) {
            game.clearMessage();
            // A seat not taking key input waits BID_DELAY_TICKS (10) calls before it bids.
            if (idleTicks < BID_DELAY_TICKS) {
                idleTicks++;
                return;
            }

            // Computed bids are used once tutorial is off or after the first three bids. Before
            // that the bids are fixed: seat 0 bids 1 and seat 1 passes.
            if (!tutorial || dragState > 2) {
                recordResult(hands[activeSeat]
                        .chooseBid(bidValue));
            } else {
                if (activeSeat == 0) {
                    recordResult(1);
                } else if (activeSeat == 1) {
                    // 次发一定不叫
                    recordResult(0);
                }
            }

            displayRank = bidValue;

        } else {
            game.showMessage(DoudizhuTexts.dealPrompts[1]);

            try {
                setVisuals(true);

                // 接受用户输入
                if (MainCanvas.isKeyPressed(2)) {
                    displayRank += 1;
                    if (displayRank > 3) {
                        displayRank = bidValue;
                    }
                } else if (MainCanvas.isKeyPressed(1)) {
                    displayRank -= 1;
                    if (displayRank < bidValue) {
                        displayRank = 3;
                    }
                } else if (MainCanvas.isKeyPressed(65536)
                        || MainCanvas.isKeyPressed(16)) {
                    // displayRank runs from bidValue up to 3, and the bid sent is displayRank +
                    // 1, so rank 3 means a pass. With bidValue 1, ranks 1, 2 and 3 send bids 2,
                    // 3 and 4, and recordResult turns 4 into 0. This check refuses any bid that
                    // would not beat bidValue.
                    if (displayRank != 3 && displayRank + 1 <= bidValue) {
                        return;
                    }

                    recordResult(displayRank + 1);

                } else if (MainCanvas.isKeyPressed(32768)) {
                    setupItems();
                    return;
                } else if (MainCanvas.isKeyPressed(16384)) {
                    restoreScreen();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    private void showResultScreen() {
        pointerLayer.setFrameVisible(0, true);
        pointerLayer.layout(
                GameConfig.bubbleFrames[displayRank][0] + GameConfig.shakeOffsets[0],
                GameConfig.bubbleFrames[displayRank][1] + GameConfig.shakeOffsets[1],
                0);

        borderShadow.setVisible(true);
        borderInner.setVisible(true);
        borderOuter.setVisible(true);

        bidRings.setFrameVisible(3, true);

        for (int i = 0; i < 2; i++) {
            arrowLayer.setFrameVisible(i, false);
        }
        // 隐藏小圈
        for (int i = 0; i < 3; i++) {
            bidRings.setFrameVisible(i, false);
        }
    }


    private void setVisuals(boolean show) {
        pointerLayer.setFrameVisible(0, show);

        if (show) {
            // 小箭头
            for (int i = 0; i < 2; i++) {
                arrowLayer.setAnimFrame(
                        GameConfig.bubbleFrames[i][0],
                        GameConfig.bubbleFrames[i][1],
                        0, 2, i, i, true);
                arrowLayer.setFrameVisible(i, false);
            }
            // The first bidValue small arrows are shown and the first bidValue rings are
            // hidden. With bidValue 2, only rings 2 and 3 stay visible, which matches the ranks
            // the keys can still reach.
            for (int i = 0; i < bidValue; i++) {
                arrowLayer.setFrameVisible(i, true);
            }

            // 小圈
            for (int i = 0; i < 4; i++) {
                bidRings.setAnimFrame(GameConfig.bubbleFrames[i][0],
                        GameConfig.bubbleFrames[i][1],
                        0, 4, i, i, true);
                bidRings.setFrameVisible(i, true);
            }
            for (int i = 0; i < bidValue; i++) {
                bidRings.setFrameVisible(i, false);
            }

            // 箭头
            pointerLayer.layout(
                    GameConfig.bubbleFrames[displayRank][0] + GameConfig.shakeOffsets[0],
                    GameConfig.bubbleFrames[displayRank][1] + GameConfig.shakeOffsets[1],
                    0);

        } else {
            for (int i = 0; i < 2; i++) {
                arrowLayer.setFrameVisible(i, false);
            }
            for (int i = 0; i < 4; i++) {
                bidRings.setFrameVisible(i, false);
            }
        }

        borderShadow.setVisible(show);
        borderInner.setVisible(show);
        borderOuter.setVisible(show);
    }


    private void initLayers(boolean withCharacters) {

        background = new FillRect(GameConfig.palette[levelIndex], 240, 320);

        bgTiles = new SpriteSet();
        // Each stage uses two frames of stage_bg.dat: 2 * levelIndex and the one after it. Stage
        // 4 loads 8 and 9. The odd frame drives backgroundLayer and the even one drives bannerLayer.
        bgTiles.load("/BgImg/stage_bg.dat", new int[] {
                levelIndex << 1, (levelIndex << 1) + 1
        }, new int[0]);

        if (levelIndex == 4) {
            backgroundLayer = new SpriteAnimator(bgTiles, 3);
            backgroundLayer.setSequence((levelIndex << 1) + 1, 0, true, 0);
            backgroundLayer.setSequence((levelIndex << 1) + 1, 1, true, 1);
            backgroundLayer.setSequence((levelIndex << 1) + 1, 2, true, 2);
            backgroundLayer.setOffset(
                    GameConfig.boardSlots[0][0], GameConfig.boardSlots[0][1], 0, 1);
            backgroundLayer.setOffset(
                    GameConfig.boardSlots[1][0], GameConfig.boardSlots[1][1], 0, 2);
        } else {
            backgroundLayer = new SpriteAnimator(bgTiles);
            backgroundLayer.setFirstSequence((levelIndex << 1) + 1, 0, true);
        }

        bannerLayer = new SpriteAnimator(bgTiles);

        if (withCharacters) {
            columnFlags = new int[ArrayUtil.seatCount];
            columnStates = new int[ArrayUtil.seatCount];
            actionCounts = new int[ArrayUtil.seatCount];

            characterSprites = new SpriteSet();
            characterSprites.load("/CharImg/character.dat", characterTypes, new int[0]);

            if (tableMode == 0) {
                colorGrid = GameConfig.bannerFrames;
            } else {
                colorGrid = GameConfig.bannerFramesExt;
            }

            cardAnims = new SpriteAnimator[ArrayUtil.seatCount];
            for (int i = 0; i < ArrayUtil.seatCount; i++) {
                cardAnims[i] = new SpriteAnimator(characterSprites);
                cardAnims[i].setFirstSequence(characterTypes[i], columnFlags[i], false);

                if (i == ArrayUtil.seatCount - 1) {
                    cardAnims[i].setOffsetDefault(
                            colorGrid[i][0],
                            GameConfig.rankOrder[characterTypes[ArrayUtil.seatCount - 1]],
                            0);
                } else {
                    cardAnims[i].setOffsetDefault(
                            colorGrid[i][0],
                            colorGrid[i][1],
                            0);
                }
            }
        }// if

        background.placeAt(0, 0, 0);
        bannerLayer.setFirstSequence(levelIndex << 1, 0, false);
    }


    /**
     * 检查成就
     */
    private void checkAchievement(int kind) {
        boolean granted = false;
        
        if (game.achievementData[kind] == 1) {
            return;
        }

        switch (kind) {
            case 0:
                if (allowRedeal) {
                    achievements[0] = true;
                    granted = true;
                }
                break;

            case 1:
                if (canMove) {
                    achievements[1] = true;
                    granted = true;
                }
                break;

            case 2:
                if (canUndo) {
                    achievements[2] = true;
                    granted = true;
                }
                break;

            case 3:
                if (blocked) {
                    achievements[3] = true;
                    granted = true;
                }
                break;

            case 4:
                // Requires a multiplier of at least 32, with the last seat as the highest bidder
                // (landlordSeat).
                if (multiplier >= 32 && landlordSeat == ArrayUtil.seatCount - 1) {
                    achievements[4] = true;
                    granted = true;
                }
                break;

            case 5:
                if (canDeal) {
                    achievements[5] = true;
                    granted = true;
                }
                break;

            case 6:
                if (autoPlay) {
                    achievements[6] = true;
                    granted = true;
                }
                break;

            case 7:
                if (game.farmerWins == 100) {
                    achievements[7] = true;
                    granted = true;
                }
                break;

            case 8:
                if (game.landlordWins == 50) {
                    achievements[8] = true;
                    granted = true;
                }
                break;

            case 9:
                // Granted once the other nine are held.
                granted = true;
                for (int i = 0; i < 9; i++) {
                    if (game.achievementData[i] == 0) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    achievements[9] = true;
                }
                break;
        } // switch

        if (granted) {
            game.achievementData[kind] = 1;
        }
    }


    /** 重置牌局状态，为新一局做准备 */
    private void resetState() {
        // tutorial is only ever cleared here. The last branch leaves it as it was before.
        if (playMode == 2 || playMode == 1) {
            showTips = true;
            tutorial = false;
        } else if (game.historyData[0] != 0) {
            showTips = true;
            tutorial = false;
        } else {
            showTips = false;
        }
        pendingIndex = -1;
        finished3 = false;
        for (int i = 0; i < this.cardVisible.length; i++) {
            this.cardVisible[i] = false;
        }
        this.newRecord = false;
        this.frames = null;
        this.achievements = new boolean[10];
        this.allowRedeal = false;
        this.canMove = true;
        this.canUndo = true;
        this.blocked = true;
        this.canDeal = true;
        this.autoPlay = false;
        this.menuType = -1;
        this.tutorialStep = 0;
        this.lastStep = -1;
        this.stepPending = false;
        this.idleTicks = 0;
        this.cellMode = 13;
        int slot = 0;
        while (true) {
            if (slot < 13) {
                if (game.progressData[slot] != 0) {
                    slot++;
                } else {
                    this.cellMode = slot;
                    break;
                }
            } else {
                break;
            }
        }
        this.drawIndex = 0;
        this.messageTimer = -1;
        this.pendingCount = 0;
        this.spriteCount = 0;
        this.resultReady = false;
        this.introY = 0;
        this.animTimer = 0;
        this.animStep = 0;
        this.rankLevel2 = 2;
        this.waitTicks = 0;
        this.delayTicks = 0;
        this.stepCount = 0;
        this.frameCounter = 0;
        this.finished = false;
        this.multiplier = 1;
        for (int i = 0; i < this.handStages.length; i++) {
            this.handStages[i] = 0;
        }
        this.anchorX = 0;
        this.lastPlayCodes = defaultData();
        this.playCodes = defaultData();
        this.landlordSeat = -1;
        this.lastPlaySeat = -1;
        this.winnerSeat = -1;
        this.moveSpeed = 1;
        // Every reset builds new Card objects, each given its own index as id. hints must hold
        // 54 * ArrayUtil.deckCount entries.
        for (int i = 0; i < 54 * ArrayUtil.deckCount; i++) {
            this.hints[i] = new Card(i);
        }
        if (tutorial) {
            this.bonus = 0;
            this.canDrop = true;
        } else {
            this.bonus = ArrayUtil.randomInt(ArrayUtil.seatCount);
            this.pendingCardIndex = ArrayUtil.randomInt(ArrayUtil.handSize);
        }
        this.bidValue = 0;
        this.activeSeat = -1;
        this.dragState = 0;
        this.displayRank = 0;
        for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
            scoreNumbers.setPosition(barEnds[seat], seatPositions[0][0][1] + 3, 24, seat);
            // Names are assigned in reverse. With seatCount of 3, seat 0 shows items[2] and
            // seat 2 shows items[0].
            scoreNumbers.setDigits(items[(ArrayUtil.seatCount - 1) - seat].health, 4, seat);
            clockAnims[seat].setDirty(0, false);
            this.columnStates[seat] = -1;
            this.actionCounts[seat] = 0;
            this.columnFlags[seat] = this.actionCounts[seat];
            this.playedViews[seat].setCards((Card[]) null);
            this.handStages[seat] = 0;
        }
        for (int i = 0; i < 2; i++) {
            helpPanel.setAnimFrame(GameConfig.exitFrames[i][0], GameConfig.exitFrames[i][1], 0, 2, i, i, true);
            betNumber.setPosition(GameConfig.exitFrameAlt[i][0], GameConfig.exitFrameAlt[i][1], 20, i);
        }
        betNumber.setValue(this.bidValue, 1, 0, 2);
        betNumber.setValue(this.multiplier, 3, 1, 2);
        bottomView.setOrigin(this.bottomCardX, this.bottomCardY, 0);
        bottomView.setCards((Card[]) null);
        deckAnim.setFirstSequence(0, -1, false);
        deckAnim.setOffsetDefault(GameConfig.resultAnchor[0], GameConfig.resultAnchor[1], 0);
        handView.setCursor(cursor);
        handView.setCards((Card[]) null);
        cursor.setFirstSequence(1, 0, true);
        this.cellIndex = -1;
        clockAnimB.setFirstSequence(0, this.cellIndex, false);
        for (int i = 0; i < 4; i++) {
            cellFrame.setVisible(i, false);
        }
        this.cursorPos = 0;
        this.itemIndex = 0;
        this.cardIndex = 0;
        // With cardIndex 0 this is seatX[seatCount - 1], so seatX needs at least seatCount
        // entries.
        this.cardPick = this.seatX[ArrayUtil.seatCount - 1 - this.cardIndex];
        this.cardX = 14;
        this.cursorSprite.setOffsetDefault(this.cardPick, this.cardX, 0);
        this.cursorSprite.setDirty(0, false);
        for (int i = 0; i < 2; i++) {
            itemMarkers.setVisible(i, false);
            itemCrosses.setFrameVisible(i, false);
        }
        this.bombEffectActive = false;
        this.itemCounts = new int[15];
        if (this.playMode == 0) {
            int histCount = 0;
            this.fastForward = true;
            if (isInitialState()) {
                this.itemCounts[0] = 1;
                this.itemCounts[5] = 1;
                this.itemCounts[8] = 1;
                this.itemCounts[12] = 1;
                this.itemCounts[13] = 1;
                histCount = 5;
            } else {
                int i = 0;
                while (i < 15) {
                    this.itemCounts[i] = game.recordData[i];
                    if (this.itemCounts[i] > 0) {
                        histCount++;
                    }
                    i++;
                }
            }
            this.ownedItemCount = histCount;
        } else if (this.playMode == 1) {
            this.fastForward = false;
            // A selectedTitle of 99 means no tile group, which leaves every slot 0 and the count at
            // 0.
            if (MainCanvas.selectedTitle != 99) {
                for (int i = 0; i < 15; i++) {
                    if (i == GameConfig.tileGroups[MainCanvas.selectedTitle][0]) {
                        this.itemCounts[i] = 1;
                    }
                    if (i == GameConfig.tileGroups[MainCanvas.selectedTitle][1]) {
                        this.itemCounts[i] = 1;
                    }
                    if (i == GameConfig.tileGroups[MainCanvas.selectedTitle][2]) {
                        this.itemCounts[i] = 1;
                    }
                }
                this.ownedItemCount = 3;
            } else {
                this.ownedItemCount = 0;
            }
        } else if (this.playMode == 2) {
            this.fastForward = false;
        }
        // itemSlots stays null when the count is 0 or below, so readers must check for null.
        if (this.ownedItemCount > 0) {
            this.itemSlots = new int[this.ownedItemCount];
        } else {
            this.itemSlots = null;
        }
    }


    /** 将所有精灵注册到舞台显示列表 */
    public final void registerSprites() {
        game.stage.add(background);
        game.stage.add(backgroundLayer);
        if (this.tableMode == 1) {
            game.stage.add(cardAnims[2]);
        }
        game.stage.add(cardAnims[1]);
        game.stage.add(cardAnims[0]);
        game.stage.add(bannerLayer);
        game.stage.add(deckAnim);
        for (int i = 0; i < ArrayUtil.seatCount; i++) {
            game.stage.add(playedViews[i]);
        }
        game.stage.add(bottomView);
        game.stage.add(dealAnim);
        if (this.tableMode == 1) {
            game.stage.add(cardAnims[3]);
        } else {
            game.stage.add(cardAnims[2]);
        }
        game.stage.add(cursorLayer);
        game.stage.add(scoreBar);
        for (int i = 0; i < ArrayUtil.seatCount; i++) {
            game.stage.add(columnLayers[i]);
        }
        game.stage.add(scoreNumbers);
        game.stage.add(helpPanel);
        game.stage.add(betNumber);
        game.stage.add(handView);
        game.stage.add(clockAnimB);
        game.stage.add(cellFrame);
        game.stage.add(borderOuter);
        game.stage.add(borderInner);
        game.stage.add(borderShadow);
        game.stage.add(bidRings);
        game.stage.add(arrowLayer);
        game.stage.add(pointerLayer);
        for (int i = 0; i < ArrayUtil.seatCount; i++) {
            game.stage.add(clockAnims[i]);
            game.stage.add(cardTexts[i]);
            game.stage.add(cardCounts[i]);
        }
        // Only seatCount - 1 discard racks are added, one fewer than the seats.
        for (int i = 0; i < ArrayUtil.seatCount - 1; i++) {
            game.stage.add(opponentViews[i]);
        }
        game.stage.add(landlordMarker);
        game.stage.add(popupAnim);
        // Both item sprites are added without a check, so both must be built before this runs.
        game.stage.add(itemSprites[0]);
        game.stage.add(itemSprites[1]);
        game.stage.add(itemCrosses);
        game.stage.add(itemMarkers);
        game.stage.add(confirmButtons);
        game.stage.add(dialogBox);
        game.stage.add(cursorSprite);
        game.stage.add(specialAnim);
    }


    /** 创建各座位的文本列表并设置动画精灵 */
    private void createCardTexts() {
        this.cardTexts = new WrappedTextList[ArrayUtil.seatCount];
        this.cardCounts = new WrappedTextList[ArrayUtil.seatCount];
        for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
            clockAnims[seat].setFirstSequence(2, -1, false);
            clockAnims[seat].setOffsetDefault(columnPositions[seat][0], columnPositions[seat][1], 0);
            if (tableMode == 0) {
                if (GameConfig.offsetSteps[seat] == -1) {
                    clockAnims[seat].setTransform(4, 0);
                } else if (GameConfig.offsetSteps[seat] == -2) {
                    clockAnims[seat].setTransform(6, 0);
                }
            } else if (GameConfig.offsetStepsAlt[seat] == -1) {
                clockAnims[seat].setTransform(4, 0);
            } else if (GameConfig.offsetStepsAlt[seat] == -2) {
                clockAnims[seat].setTransform(6, 0);
            }
            cardTexts[seat] = new WrappedTextList(playerFonts[seat], 2, 50, 52, true, 0);
            cardCounts[seat] = new WrappedTextList(playerFonts[seat], 3, 80, 80, true, 0);
            cardTexts[seat].setPosition(columnPositions[seat][0], columnPositions[seat][1] - 15, 17);
            cardCounts[seat].setPosition(columnPositions[seat][0], columnPositions[seat][1] - 25, 17);
        }
    }


    /** 释放所有游戏资源 */
    public final void dispose() {
        this.hints = null;
        this.cardVisible = null;
        this.cellIndexes = null;
        this.cardGrid = null;
        if (this.specialAnim != null) {
            this.specialAnim.release();
            this.specialAnim = null;
        }
        // background, backgroundLayer and bannerLayer are used without null checks. A second dispose
        // call therefore throws NullPointerException.
        this.background.release();
        this.background = null;
        this.backgroundLayer.release();
        this.backgroundLayer = null;
        this.bannerLayer.release();
        this.bannerLayer = null;
        this.columnFlags = null;
        this.columnStates = null;
        this.actionCounts = null;
        this.colorGrid = null;
        if (this.cardAnims != null) {
            // cardAnims needs seatCount entries. Entries that are null are skipped, not released.
            for (int i = 0; i < ArrayUtil.seatCount; i++) {
                if (this.cardAnims[i] != null) {
                    this.cardAnims[i].release();
                }
                this.cardAnims[i] = null;
            }
            this.cardAnims = null;
        }
        if (this.cursorLayer != null) {
            this.cursorLayer.release();
            this.cursorLayer = null;
        }
        if (this.scoreBar != null) {
            this.scoreBar.release();
            this.scoreBar = null;
        }
        this.seatX = null;
        if (this.columnLayers != null) {
            for (int i2 = 0; i2 < ArrayUtil.seatCount; i2++) {
                this.columnLayers[i2].release();
                this.columnLayers[i2] = null;
            }
            this.columnLayers = null;
        }
        if (this.scoreNumbers != null) {
            this.scoreNumbers.release();
            this.scoreNumbers = null;
        }
        if (this.helpPanel != null) {
            this.helpPanel.release();
            this.helpPanel = null;
        }
        if (this.betNumber != null) {
            this.betNumber.release();
            this.betNumber = null;
        }
        if (this.cursor != null) {
            this.cursor.release();
            this.cursor = null;
        }
        if (this.clockAnimB != null) {
            this.clockAnimB.release();
            this.clockAnimB = null;
        }
        this.bottomView = null;
        if (this.deckAnim != null) {
            this.deckAnim.release();
            this.deckAnim = null;
        }
        if (this.dealAnim != null) {
            this.dealAnim.release();
            this.dealAnim = null;
        }
        if (this.playedViews != null) {
            for (int i3 = 0; i3 < this.playedViews.length; i3++) {
                this.playedViews[i3].release();
                this.playedViews[i3] = null;
            }
            this.playedViews = null;
        }
        if (this.handView != null) {
            this.handView.release();
            this.handView = null;
        }
        if (this.opponentViews != null) {
            for (int i4 = 0; i4 < this.opponentViews.length; i4++) {
                this.opponentViews[i4].release();
                this.opponentViews[i4] = null;
            }
            this.opponentViews = null;
        }
        if (this.cellFrame != null) {
            this.cellFrame.release();
            this.cellFrame = null;
        }
        this.cachedData = null;
        this.barEnds = null;
        this.barWidths = null;
        if (this.landlordMarker != null) {
            this.landlordMarker.release();
            this.landlordMarker = null;
        }
        if (this.pointerLayer != null) {
            this.pointerLayer.release();
            this.pointerLayer = null;
        }
        if (this.arrowLayer != null) {
            this.arrowLayer.release();
            this.arrowLayer = null;
        }
        if (this.bidRings != null) {
            this.bidRings.release();
            this.bidRings = null;
        }
        if (this.borderShadow != null) {
            this.borderShadow.release();
            this.borderShadow = null;
        }
        if (this.borderInner != null) {
            this.borderInner.release();
            this.borderInner = null;
        }
        if (this.borderOuter != null) {
            this.borderOuter.release();
            this.borderOuter = null;
        }
        if (this.popupAnim != null) {
            this.popupAnim.release();
            this.popupAnim = null;
        }
        if (this.itemMarkers != null) {
            this.itemMarkers.release();
            this.itemMarkers = null;
        }
        if (this.itemSprites != null) {
            if (this.ownedItemCount > 0) {
                for (int i5 = 0; i5 < this.itemSprites.length; i5++) {
                    this.itemSprites[i5].release();
                    this.itemSprites[i5] = null;
                }
            }
            this.itemSprites = null;
        }
        if (this.itemCrosses != null) {
            this.itemCrosses.release();
            this.itemCrosses = null;
        }
        if (this.cursorSprite != null) {
            this.cursorSprite.release();
            this.cursorSprite = null;
        }
        this.itemCounts = null;
    }


    /** 执行动画的一步：显示标签文本，等待精灵动画结束后推进步骤 */
    private void advanceStep(int endStep) {
        // Row tutorialStep of actionTable is read on every call. A call made after tutorialStep
        // reaches endStep still reads row endStep.
        int column = GameConfig.patternTable[this.tutorialStep][1];
        int action = GameConfig.patternTable[this.tutorialStep][3];
        int textIndex = GameConfig.patternTable[this.tutorialStep][4];
        // The label is set once per step. resetState sets lastStep to -1 and tutorialStep to 0, so
        // step 0 shows its text on the first call.
        if (this.tutorialStep != this.lastStep) {
            setLabel(DoudizhuTexts.dialogueLines[textIndex], column, action);
            this.lastStep = this.tutorialStep;
        }
        SpriteAnimator sprite;
        // The step advances only when channel 0 of that column's clock animation has finished.
        // Until then, repeated calls leave tutorialStep as it is.
        if ((sprite = this.clockAnims[column]).isFinished(0)) {
            this.tutorialStep++;
        }
        // This is an equality test, so stepPending is set only when the count lands exactly on
        // endStep.
        if (this.tutorialStep == endStep) {
            this.stepPending = true;
        }
    }


    /** 在给定范围内随机挑选一组未被使用的牌，取出 4 张写入数组，返回新的写入位置 */
    private int reserveTiles(Card[] pile, int start, int needed, int lowSuit, int suitBound) {
        // Scans for needed unused deck entries of one randomly picked suit, then always takes four.
        // startIndex counts how many have passed so far, and suit is redrawn each time it falls
        // back to 0.
        int startIndex = 0;
        int suit = 0;
        int block = 0;
        int pos = start;
        // The loop exits only once some suit passes all needed checks. If no suit the random pick can
        // reach has needed free entries, it never returns. A negative needed skips the loop and writes
        // nothing.
        while (true) {
            if (startIndex < needed) {
                if (startIndex == 0) {
                    // The pick is shifted by lowSuit, so lowSuit is the lowest suit it can return.
                    suit = ArrayUtil.randomInt(suitBound - lowSuit) + lowSuit;
                }
                // Offsets above 4 are looked up 54 entries further on, in the next 54-card block
                // of hints. After the loop, block keeps the value from the last check, so the
                // four cards come from that second block whenever needed is 6 or more.
                if (startIndex > 4) {
                    block = 1;
                } else {
                    block = 0;
                }
                if (this.cardVisible[(suit << 2) + (block * 54) + startIndex]) {
                    startIndex = 0;
                } else {
                    startIndex++;
                }
            } else {
                break;
            }
        }
        // This holds whenever needed is 0 or more. For needed of 0 nothing is checked, and suit 0 of the
        // first block is taken as it stands.
        if (startIndex == needed) {
            for (int k = 0; k < 4; k++) {
                // For suit 3 and needed of 4 the base is 3 << 2 = 12, so entries 12 to 15 are copied
                // and marked as used. pile needs room from start to start + 3.
                pile[pos] = this.hints[(suit << 2) + (block * 54) + k];
                this.cardVisible[(suit << 2) + (block * 54) + k] = true;
                pos++;
            }
        }
        return pos;
    }


    /**
     * Deals this.cards according to playMode. Modes 1 and 2 first pre-deal chosen cards to the front
     * of each seat's pile. They then fill the remaining slots with the unmarked cards in their
     * current order and write the piles back into this.cards seat by seat. A playMode outside 0, 1
     * and 2 leaves the cards as they are.
     */
    private void distribute()
    {
        if (playMode == 0)
        {
            config.shuffleExcluding(hints, cellIndexes, anchorX);
            return;
        }

        if (playMode == 1)
        {
            int groupSize = 0;
            int pivot = 0;
            int amount = 0;
            int total = 0;
            int count = 0;
            int value = 0;
            int[] counts = new int[ArrayUtil.seatCount];
            int sum = 0;
            int spare = 0;
            Card[][] piles = new Card[ArrayUtil.seatCount][ArrayUtil.handSize];

            for (int seat = 0; seat < ArrayUtil.seatCount; ++seat)
            {
                counts[seat] = 0;
                if (GameConfig.transitionTable[this.characterIds[seat]][4] > 0)
                {
                    if (GameConfig.transitionTable[this.characterIds[seat]][4] == 1)
                    {
                        // pivot is the starting threshold against randomInt(100), and amount sets
                        // how fast it falls per card taken. total is the threshold for the extra
                        // group when tableMode is 0. count and value are passed on to reserveTiles.
                        pivot = 48;
                        amount = 8;
                        total = 20;
                        count = 5;
                        value = 10;
                    }
                    else if (GameConfig.transitionTable[this.characterIds[seat]][4] == 2)
                    {
                        pivot = 36;
                        amount = 6;
                        total = 15;
                        count = 5;
                        value = 10;
                    }
                    else if (GameConfig.transitionTable[this.characterIds[seat]][4] == 3)
                    {
                        pivot = 24;
                        amount = 4;
                        total = 5;
                        count = 5;
                        value = 10;
                    }

                    int index;
                    // Tries positions 48 and 49, and the same offsets 54 further on. With deckCount
                    // 2, index 0..7 visits 48, 49, 48, 49, 102, 103, 102, 103, so each card gets
                    // two tries. A card that is already marked is passed over.
                    for (index = 0; index < 4 * ArrayUtil.deckCount; ++index)
                    {
                        int half = index > 3 ? 1 : 0;
                        if (ArrayUtil.randomInt(100) < pivot && !this.cardVisible[48 + half * 54 + index % 2])
                        {
                            piles[seat][counts[seat]] = this.hints[48 + half * 54 + index % 2];
                            this.cardVisible[48 + half * 54 + index % 2] = true;
                            ++counts[seat];
                            // Each card taken lowers the chance for the rest, and the lowered
                            // value carries on into the next loop. With pivot 48, amount 8 and
                            // deckCount 2 it drops by 4 per card: 48, 44, 40 and so on. Integer
                            // division makes the step 0 whenever deckCount exceeds amount.
                            pivot -= amount / ArrayUtil.deckCount;
                        }
                    }

                    // Same scheme for 52 and 53, with one try each. With deckCount 2, index 0..3
                    // visits 52, 53, 106, 107.
                    for (index = 0; index < 2 * ArrayUtil.deckCount; ++index)
                    {
                        int half = index > 1 ? 1 : 0;
                        if (ArrayUtil.randomInt(100) < pivot && !this.cardVisible[52 + half * 54 + index % 2])
                        {
                            piles[seat][counts[seat]] = this.hints[52 + half * 54 + index % 2];
                            this.cardVisible[52 + half * 54 + index % 2] = true;
                            ++counts[seat];
                            pivot -= amount / ArrayUtil.deckCount;
                        }
                    }

                    int row;
                    int col;
                    if (this.tableMode == 0)
                    {
                        // With tableMode 0, one extra group of 4 is added when the roll is below
                        // total: 20, 15 or 5 depending on the tier.
                        if (ArrayUtil.randomInt(100) < total)
                        {
                            row = 0;
                            counts[seat] = this.reserveTiles(piles[seat], counts[seat], 4, count, value);
                        }
                    }
                    else
                    {
                        if (GameConfig.transitionTable[this.characterIds[seat]][4] == 1)
                        {
                            if (ArrayUtil.randomInt(100) < 10)
                            {
                                groupSize = ArrayUtil.randomInt(3) + 6;
                            }
                            else
                            {
                                groupSize = ArrayUtil.randomInt(2) + 4;
                            }
                        }
                        else if (ArrayUtil.randomInt(100) < 5)
                        {
                            groupSize = ArrayUtil.randomInt(3) + 6;
                        }
                        else
                        {
                            groupSize = ArrayUtil.randomInt(2) + 4;
                        }
                        count = 0;
                        value = 10;
                        counts[seat] = this.reserveTiles(piles[seat], counts[seat], groupSize, 0, 10);
                        if (GameConfig.transitionTable[this.characterIds[seat]][4] == 1)
                        {
                            total = 50;
                        }
                        else
                        {
                            total = 25;
                        }
                        if (ArrayUtil.randomInt(100) < total)
                        {
                            if (GameConfig.transitionTable[this.characterIds[seat]][4] == 1)
                            {
                                if (ArrayUtil.randomInt(100) < 2)
                                {
                                    col = ArrayUtil.randomInt(3) + 6;
                                }
                                else
                                {
                                    col = ArrayUtil.randomInt(2) + 4;
                                }
                            }
                            else
                            {
                                col = ArrayUtil.randomInt(2) + 4;
                            }
                            counts[seat] = this.reserveTiles(piles[seat], counts[seat], col, 0, 10);
                            if (GameConfig.transitionTable[this.characterIds[seat]][4] == 1)
                            {
                                total = 25;
                            }
                            else
                            {
                                total = 15;
                            }
                            if (ArrayUtil.randomInt(100) < total)
                            {
                                row = ArrayUtil.randomInt(2) + 4;
                                counts[seat] = this.reserveTiles(piles[seat], counts[seat], row, 0, 10);
                                total = 5;
                                if (ArrayUtil.randomInt(100) < 5)
                                {
                                    col = ArrayUtil.randomInt(2) + 4;
                                    counts[seat] = this.reserveTiles(piles[seat], counts[seat], col, 0, 10);
                                    total = 15;
                                }
                            }
                        }
                    }
                    sum += counts[seat];
                }
            }

            int offset = 0;
            Card[] rest = new Card[this.hints.length - sum];
            int index = 0;
            for (int half = 0; half < this.hints.length; ++half)
            {
                if (half <= this.cardVisible.length - 1 &&
                    half <= this.hints.length - 1 &&
                    index <= rest.length - 1 &&
                    !this.cardVisible[half])
                {
                    rest[index] = this.hints[half];
                    ++index;
                }
            }

            this.config.shuffle(rest);
            index = 0;

            int row;
            int col;
            // Each pile is filled from its own count onward, so pre-dealt cards stay at the front.
            // This consumes the sum over seats of (handSize - counts[s]) cards of rest.
            for (row = 0; row < ArrayUtil.seatCount; ++row)
            {
                for (col = counts[row]; col < piles[row].length; ++col)
                {
                    piles[row][col] = rest[index];
                    ++index;
                }
            }

            // The next bottomCount leftover cards go straight after the last pile, from seatCount *
            // handSize on. Together with the pile fill this reads seatCount * handSize - sum +
            // bottomCount cards from rest, so cards.length must be at least seatCount * handSize +
            // bottomCount.
            for (row = 0; row < ArrayUtil.bottomCount; ++row)
            {
                this.hints[ArrayUtil.seatCount * ArrayUtil.handSize + row] = rest[index];
                ++index;
            }

            // Pile r is written to cards[r * handSize] through cards[r * handSize + handSize - 1].
            // For example, with handSize 17, seat 2 fills 34..50.
            for (row = 0; row < ArrayUtil.seatCount; ++row)
            {
                for (col = 0; col < piles[row].length; ++col)
                {
                    this.hints[col + ArrayUtil.handSize * row] = piles[row][col];
                }
            }

            return;
        }

        if (playMode == 2)
        {
            int[] counts = new int[ArrayUtil.seatCount];
            Card[][] piles = new Card[ArrayUtil.seatCount][ArrayUtil.handSize];
            int bonusSeat = -1;
            int bonusGiven = 0;
            int taken = 0;
            int choice = ArrayUtil.randomInt(5);

            int pick;
            int other;
            int target;
            int extra;
            int size;
            int nextSize;
            if (ArrayUtil.seatCount == 3)
            {
                pick = 0;
                // sometimes cards 52 and 53 go together to one random seat
                if (ArrayUtil.randomInt(100) < 50)
                {
                    bonusSeat = ArrayUtil.randomInt(3);
                    piles[bonusSeat][counts[bonusSeat]] = this.hints[52];
                    ++counts[bonusSeat];
                    piles[bonusSeat][counts[bonusSeat]] = this.hints[53];
                    ++counts[bonusSeat];
                    this.cardVisible[52] = true;
                    this.cardVisible[53] = true;
                    bonusGiven = 1;
                }

                switch (choice)
                {
                case 0:
                    for (pick = 0; pick < ArrayUtil.seatCount; ++pick)
                    {
                        counts[pick] = this.reserveTiles(piles[pick], counts[pick], 4, 0, 12);
                    }
                    break;
                case 1:
                    for (pick = 0; pick < ArrayUtil.seatCount; ++pick)
                    {
                        counts[pick] = this.reserveTiles(piles[pick], counts[pick], 4, 0, 12);
                    }
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 13)
                        {
                            counts[bonusSeat] = this.reserveTiles(piles[bonusSeat], counts[bonusSeat], 4, 0, 12);
                        }
                        else
                        {
                            if (ArrayUtil.randomInt(100) < 50)
                            {
                                target = bonusSeat + 1;
                                if (target >= ArrayUtil.seatCount)
                                {
                                    target = 0;
                                }
                            }
                            else
                            {
                                target = bonusSeat - 1;
                                if (target < 0)
                                {
                                    target = ArrayUtil.seatCount - 1;
                                }
                            }
                            counts[target] = this.reserveTiles(piles[target], counts[target], 4, 0, 12);
                        }
                    }
                    else
                    {
                        target = ArrayUtil.randomInt(3);
                        counts[target] = this.reserveTiles(piles[target], counts[target], 4, 0, 12);
                    }
                    break;
                case 2:
                    for (pick = 0; pick < ArrayUtil.seatCount; ++pick)
                    {
                        counts[pick] = this.reserveTiles(piles[pick], counts[pick], 4, 0, 12);
                    }
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 53)
                        {
                            for (int seat = 0; seat < ArrayUtil.seatCount; ++seat)
                            {
                                if (seat != bonusSeat)
                                {
                                    counts[seat] = this.reserveTiles(piles[seat], counts[seat], 4, 0, 12);
                                }
                            }
                        }
                        else
                        {
                            counts[bonusSeat] = this.reserveTiles(piles[bonusSeat], counts[bonusSeat], 4, 0, 12);
                            if (ArrayUtil.randomInt(100) < 50)
                            {
                                target = bonusSeat + 1;
                                if (target >= ArrayUtil.seatCount)
                                {
                                    target = 0;
                                }
                            }
                            else
                            {
                                target = bonusSeat - 1;
                                if (target < 0)
                                {
                                    target = ArrayUtil.seatCount - 1;
                                }
                            }
                            counts[target] = this.reserveTiles(piles[target], counts[target], 4, 0, 12);
                        }
                    }
                    else
                    {
                        target = ArrayUtil.randomInt(3);
                        for (int seat = 0; seat < ArrayUtil.seatCount; ++seat)
                        {
                            if (seat != target)
                            {
                                counts[seat] = this.reserveTiles(piles[seat], counts[seat], 4, 0, 12);
                            }
                        }
                    }
                    break;
                case 3:
                    for (pick = 0; pick < 2; ++pick)
                    {
                        for (other = 0; other < ArrayUtil.seatCount; ++other)
                        {
                            if (pick != 1 || bonusGiven == 0 || other != bonusSeat || ArrayUtil.randomInt(100) >= 20)
                            {
                                counts[other] = this.reserveTiles(piles[other], counts[other], 4, 0, 12);
                            }
                        }
                    }
                    break;
                case 4:
                    for (pick = 0; pick < 2; ++pick)
                    {
                        for (other = 0; other < ArrayUtil.seatCount; ++other)
                        {
                            if (pick != 1 || bonusGiven == 0 || other != bonusSeat || ArrayUtil.randomInt(100) >= 20)
                            {
                                counts[other] = this.reserveTiles(piles[other], counts[other], 4, 0, 12);
                            }
                        }
                    }
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 50)
                        {
                            target = bonusSeat + 1;
                            if (target >= ArrayUtil.seatCount)
                            {
                                target = 0;
                            }
                        }
                        else
                        {
                            target = bonusSeat - 1;
                            if (target < 0)
                            {
                                target = ArrayUtil.seatCount - 1;
                            }
                        }
                        counts[target] = this.reserveTiles(piles[target], counts[target], 4, 0, 12);
                    }
                    else
                    {
                        target = ArrayUtil.randomInt(3);
                        counts[target] = this.reserveTiles(piles[target], counts[target], 4, 0, 12);
                    }
                }
            }
            else
            {
                if (ArrayUtil.randomInt(100) < 25)
                {
                    bonusSeat = ArrayUtil.randomInt(4);

                    // Moves 52 and 53 from every block of 54 to the bonus seat; with deckCount 2 that
                    // is 52, 53, 106 and 107.
                    for (pick = 0; pick < ArrayUtil.deckCount; ++pick)
                    {
                        piles[bonusSeat][counts[bonusSeat]] = this.hints[52 + pick * 54];
                        ++counts[bonusSeat];
                        piles[bonusSeat][counts[bonusSeat]] = this.hints[53 + pick * 54];
                        ++counts[bonusSeat];
                        this.cardVisible[52 + pick * 54] = true;
                        this.cardVisible[53 + pick * 54] = true;
                    }

                    bonusGiven = 1;
                }

                switch (choice)
                {
                case 0:
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 35)
                        {
                            pick = ArrayUtil.randomInt(3) + 6;
                            counts[bonusSeat] = this.reserveTiles(piles[bonusSeat], counts[bonusSeat], pick, 0, 12);
                            if (ArrayUtil.randomInt(100) < 33)
                            {
                                target = bonusSeat + 1;
                                if (target >= ArrayUtil.seatCount)
                                {
                                    target = 0;
                                }
                            }
                            else if (ArrayUtil.randomInt(100) >= 33 && ArrayUtil.randomInt(100) < 66)
                            {
                                target = bonusSeat - 1;
                                if (target < 0)
                                {
                                    target = ArrayUtil.seatCount - 1;
                                }
                            }
                            else
                            {
                                target = bonusSeat - 2;
                                if (target < -1)
                                {
                                    target = ArrayUtil.seatCount - 2;
                                }
                                else if (target < 0)
                                {
                                    target = ArrayUtil.seatCount - 1;
                                }
                            }

                            other = ArrayUtil.randomInt(3) + 6;
                            counts[target] = this.reserveTiles(piles[target], counts[target], other, 0, 12);
                        }
                    }
                    else
                    {
                        pick = ArrayUtil.randomInt(4);
                        other = ArrayUtil.randomInt(3) + 6;
                        counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);

                        for (other = ArrayUtil.randomInt(4); other == pick; other = ArrayUtil.randomInt(4))
                        {
                            ;
                        }

                        target = other;
                        other = ArrayUtil.randomInt(3) + 6;
                        counts[target] = this.reserveTiles(piles[target], counts[target], other, 0, 12);
                    }
                    break;
                case 1:
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 40)
                        {
                            for (pick = 0; pick < ArrayUtil.seatCount; ++pick)
                            {
                                if (pick != bonusSeat)
                                {
                                    other = ArrayUtil.randomInt(3) + 6;
                                    counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);
                                }
                            }
                        }
                        else
                        {
                            pick = ArrayUtil.randomInt(3) + 6;
                            counts[bonusSeat] = this.reserveTiles(piles[bonusSeat], counts[bonusSeat], pick, 0, 12);

                            for (pick = ArrayUtil.randomInt(4); pick == bonusSeat; pick = ArrayUtil.randomInt(4))
                            {
                                ;
                            }

                            other = ArrayUtil.randomInt(3) + 6;
                            counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);

                            for (other = ArrayUtil.randomInt(4); other == pick || other == bonusSeat; other = ArrayUtil.randomInt(4))
                            {
                                ;
                            }

                            target = ArrayUtil.randomInt(3) + 6;
                            counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                        }
                    }
                    else
                    {
                        pick = ArrayUtil.randomInt(4);

                        for (other = 0; other < ArrayUtil.seatCount; ++other)
                        {
                            if (other != pick)
                            {
                                target = ArrayUtil.randomInt(3) + 6;
                                counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                            }
                        }
                    }
                    break;
                case 2:
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 35)
                        {
                            pick = ArrayUtil.randomInt(3) + 6;
                            counts[bonusSeat] = this.reserveTiles(piles[bonusSeat], counts[bonusSeat], pick, 0, 12);
                            if (ArrayUtil.randomInt(100) < 33)
                            {
                                target = bonusSeat + 1;
                                if (target >= ArrayUtil.seatCount)
                                {
                                    target = 0;
                                }
                            }
                            else if (ArrayUtil.randomInt(100) >= 33 && ArrayUtil.randomInt(100) < 66)
                            {
                                target = bonusSeat - 1;
                                if (target < 0)
                                {
                                    target = ArrayUtil.seatCount - 1;
                                }
                            }
                            else
                            {
                                target = bonusSeat - 2;
                                if (target < -1)
                                {
                                    target = ArrayUtil.seatCount - 2;
                                }
                                else if (target < 0)
                                {
                                    target = ArrayUtil.seatCount - 1;
                                }
                            }

                            other = ArrayUtil.randomInt(3) + 6;
                            counts[target] = this.reserveTiles(piles[target], counts[target], other, 0, 12);
                            other = ArrayUtil.randomInt(3) + 6;
                            counts[target] = this.reserveTiles(piles[target], counts[target], other, 0, 12);
                        }
                    }
                    else
                    {
                        pick = ArrayUtil.randomInt(4);
                        other = ArrayUtil.randomInt(3) + 6;
                        counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);

                        for (other = ArrayUtil.randomInt(4); other == pick; other = ArrayUtil.randomInt(4))
                        {
                            ;
                        }

                        target = ArrayUtil.randomInt(3) + 6;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                        if (ArrayUtil.randomInt(100) < 50)
                        {
                            extra = ArrayUtil.randomInt(3) + 6;
                            counts[pick] = this.reserveTiles(piles[pick], counts[pick], extra, 0, 12);
                        }
                        else
                        {
                            extra = ArrayUtil.randomInt(3) + 6;
                            counts[other] = this.reserveTiles(piles[other], counts[other], extra, 0, 12);
                        }
                    }
                    break;
                case 3:
                    if (bonusGiven != 0)
                    {
                        if (ArrayUtil.randomInt(100) < 40)
                        {
                            for (pick = 0; pick < ArrayUtil.seatCount; ++pick)
                            {
                                if (pick != bonusSeat)
                                {
                                    other = ArrayUtil.randomInt(3) + 6;
                                    counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);
                                }
                            }

                            while ((pick = ArrayUtil.randomInt(4)) == bonusSeat)
                            {
                                ;
                            }

                            other = ArrayUtil.randomInt(3) + 6;
                            counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);
                        }
                        else
                        {
                            pick = ArrayUtil.randomInt(3) + 6;
                            counts[bonusSeat] = this.reserveTiles(piles[bonusSeat], counts[bonusSeat], pick, 0, 12);

                            for (pick = ArrayUtil.randomInt(4); pick == bonusSeat; pick = ArrayUtil.randomInt(4))
                            {
                                ;
                            }

                            other = ArrayUtil.randomInt(3) + 6;
                            counts[pick] = this.reserveTiles(piles[pick], counts[pick], other, 0, 12);

                            for (other = ArrayUtil.randomInt(4); other == pick || other == bonusSeat; other = ArrayUtil.randomInt(4))
                            {
                                ;
                            }

                            target = ArrayUtil.randomInt(3) + 6;
                            counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                            if (ArrayUtil.randomInt(100) < 50)
                            {
                                extra = ArrayUtil.randomInt(3) + 6;
                                counts[pick] = this.reserveTiles(piles[pick], counts[pick], extra, 0, 12);
                            }
                            else
                            {
                                extra = ArrayUtil.randomInt(3) + 6;
                                counts[other] = this.reserveTiles(piles[other], counts[other], extra, 0, 12);
                            }
                        }
                    }
                    else
                    {
                        pick = ArrayUtil.randomInt(4);

                        for (other = 0; other < ArrayUtil.seatCount; ++other)
                        {
                            if (other != pick)
                            {
                                target = ArrayUtil.randomInt(3) + 6;
                                counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                            }
                        }

                        while ((other = ArrayUtil.randomInt(4)) == pick)
                        {
                            ;
                        }

                        target = ArrayUtil.randomInt(3) + 6;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                    }
                    break;
                case 4:
                    for (pick = 0; pick < ArrayUtil.seatCount; ++pick)
                    {
                        if (bonusGiven == 0 || pick != bonusSeat || ArrayUtil.randomInt(100) >= 15)
                        {
                            target = ArrayUtil.randomInt(3) + 6;
                            counts[pick] = this.reserveTiles(piles[pick], counts[pick], target, 0, 12);
                        }
                    }
                }

                switch (pick = ArrayUtil.randomInt(5))
                {
                case 0:
                    for (other = 0; other < ArrayUtil.seatCount; ++other)
                    {
                        target = ArrayUtil.randomInt(2) + 4;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                    }
                    break;
                case 1:
                    for (other = 0; other < ArrayUtil.seatCount; ++other)
                    {
                        target = ArrayUtil.randomInt(2) + 4;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                    }

                    target = ArrayUtil.randomInt(4);
                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);
                    break;
                case 2:
                    for (other = 0; other < ArrayUtil.seatCount; ++other)
                    {
                        target = ArrayUtil.randomInt(2) + 4;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                    }

                    target = ArrayUtil.randomInt(4);
                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);
                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);
                    size = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], size, 0, 12);
                    break;
                case 3:
                    for (other = 0; other < ArrayUtil.seatCount; ++other)
                    {
                        target = ArrayUtil.randomInt(2) + 4;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                    }

                    target = ArrayUtil.randomInt(4);
                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);

                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);

                    for (extra = ArrayUtil.randomInt(4); extra == target; extra = ArrayUtil.randomInt(4))
                    {
                        ;
                    }

                    size = ArrayUtil.randomInt(2) + 4;
                    counts[extra] = this.reserveTiles(piles[extra], counts[extra], size, 0, 12);

                    nextSize = ArrayUtil.randomInt(2) + 4;
                    counts[extra] = this.reserveTiles(piles[extra], counts[extra], nextSize, 0, 12);
                    break;
                case 4:
                    for (other = 0; other < ArrayUtil.seatCount; ++other)
                    {
                        target = ArrayUtil.randomInt(2) + 4;
                        counts[other] = this.reserveTiles(piles[other], counts[other], target, 0, 12);
                    }

                    target = ArrayUtil.randomInt(4);
                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);

                    extra = ArrayUtil.randomInt(2) + 4;
                    counts[target] = this.reserveTiles(piles[target], counts[target], extra, 0, 12);

                    for (extra = ArrayUtil.randomInt(4); extra == target; extra = ArrayUtil.randomInt(4))
                    {
                        ;
                    }

                    size = ArrayUtil.randomInt(2) + 4;
                    counts[extra] = this.reserveTiles(piles[extra], counts[extra], size, 0, 12);

                    nextSize = ArrayUtil.randomInt(2) + 4;
                    counts[extra] = this.reserveTiles(piles[extra], counts[extra], nextSize, 0, 12);
                    if (ArrayUtil.randomInt(100) < 50)
                    {
                        int lastSize = ArrayUtil.randomInt(2) + 4;
                        counts[target] = this.reserveTiles(piles[target], counts[target], lastSize, 0, 12);
                    }
                    else
                    {
                        int lastSize = ArrayUtil.randomInt(2) + 4;
                        counts[extra] = this.reserveTiles(piles[extra], counts[extra], lastSize, 0, 12);
                    }
                }
            }

            for (pick = 0; pick < ArrayUtil.seatCount; ++pick)
            {
                taken += counts[pick];
            }

            pick = 0;
            Card[] rest = new Card[this.hints.length - taken];

            int position;
            for (position = 0; position < this.hints.length; ++position)
            {
                if (position <= this.cardVisible.length - 1 &&
                    position <= this.hints.length - 1 &&
                    pick <= rest.length - 1 &&
                    !this.cardVisible[position])
                {
                    rest[pick] = this.hints[position];
                    ++pick;
                }
            }

            this.config.shuffle(rest);
            pick = 0;

            for (position = 0; position < ArrayUtil.seatCount; ++position)
            {
                for (other = counts[position]; other < piles[position].length; ++other)
                {
                    piles[position][other] = rest[pick];
                    ++pick;
                }
            }

            for (position = 0; position < ArrayUtil.bottomCount; ++position)
            {
                this.hints[ArrayUtil.seatCount * ArrayUtil.handSize + position] = rest[pick];
                ++pick;
            }

            for (position = 0; position < ArrayUtil.seatCount; ++position)
            {
                for (other = 0; other < piles[position].length; ++other)
                {
                    this.hints[other + ArrayUtil.handSize * position] = piles[position][other];
                }
            }
        }
    }


    // Loads one step of the screen's resources; any other value finishes loading.
    public final void initStage(int step) {
        if (step >= 0 && step < 98) {
            switch(step) {
                case 0:
                    this.hints = new Card[54 * ArrayUtil.deckCount];
                    this.cardVisible = new boolean[this.hints.length];
                    this.cellIndexes = new int[6];
                    this.cardGrid = new Card[4][];
                    this.cardEffectImage = new SpriteSet();
                    this.cardEffectImage.load("/GameImg/cardEffect.dat", null, new int[0]);
                    this.specialAnim = new SpriteAnimator(this.cardEffectImage, 4);
                    break;
                case 10:
                    this.bottomView = new HandView(GameConfig.stepCoords[0][0], GameConfig.stepCoords[0][1], ImagePaths.smallSymbolImages, GameConfig.stepCoords, GameConfig.cellSize, 2);
                    this.bottomCardX = GameConfig.buttonAnchor[0] - 60;
                    this.bottomCardY = GameConfig.buttonAnchor[1] - 26;
                    this.deckImage = new SpriteSet();
                    this.deckImage.load("/GameImg/deck.dat", null, new int[0]);
                    this.deckAnim = new SpriteAnimator(this.deckImage);
                    this.dealAnim = new SpriteAnimator(this.deckImage);
                    break;
                case 20:
                    this.cursorLayer = new FillRect(16777215, 229, 10);
                    this.cursorLayer.placeAt(5, 15, 0);
                    this.scoreBar = new SpriteLayer(240, 320, 3 * ArrayUtil.seatCount);
                    this.scoreBar.loadImage(ImagePaths.gaugeImage);
                    this.seatX = new int[ArrayUtil.seatCount];
                    this.columnLayers = new SpriteLayer[ArrayUtil.seatCount];
                    for (int key = 0; key < ArrayUtil.seatCount; ++key) {
                        // seatPositions must already hold at least seatCount rows here: the constructor
                        // fills it, and step 90 fills it again. Example: seatPositions[key][0][0] = 10
                        // with barUnit 5 gives order 16.
                        this.seatX[key] = this.seatPositions[key][0][0] + this.barUnit + 1;
                    }
                    for (int key = 0; key < ArrayUtil.seatCount; ++key) {
                        this.columnLayers[key] = new SpriteLayer(240, 320, 1);
                        this.columnLayers[key].loadImage(ImagePaths.nameImages[GameConfig.transitionTable[this.characterIds[key]][0]]);
                        // Orders are read in reverse. With seatCount 4, layer 0 takes seatX[3]
                        // and layer 3 takes seatX[0].
                        this.columnLayers[key].setAnimFrame(this.seatX[ArrayUtil.seatCount - 1 - key], 14, 40, GameConfig.transitionTable[this.characterIds[key]][2], GameConfig.transitionTable[this.characterIds[key]][1], 0, true);
                    }
                    this.scoreNumbers = new NumberSprite(240, 320, ArrayUtil.seatCount);
                    this.scoreNumbers.loadImage(ImagePaths.whiteNumFont);
                    this.helpPanel = new SpriteLayer(240, 320, 2);
                    this.helpPanel.loadImage(ImagePaths.scoreWordImage);
                    this.betNumber = new NumberSprite(240, 320, 2);
                    this.betNumber.loadImage(ImagePaths.scoreNumSmallImage);
                    this.betNumber.loadFrames(ImagePaths.scoreNumImages);
                    this.clockImage = new SpriteSet();
                    this.clockImage.load("/GameImg/clock_forcus.dat", null, new int[0]);
                    this.cursor = new SpriteAnimator(this.clockImage);
                    this.clockAnimB = new SpriteAnimator(this.clockImage);
                    this.playerFonts = new BitmapFont[ArrayUtil.seatCount];
                    this.clockAnims = new SpriteAnimator[ArrayUtil.seatCount];
                    for (int key = 0; key < this.clockAnims.length; ++key) {
                        this.clockAnims[key] = new SpriteAnimator(this.clockImage);
                        int action = GameConfig.transitionTable[this.characterIds[key]][0];
                        this.playerFonts[key] = new BitmapFont(Font.getFont(0, 0, 8),  BAR_COLORS[action], 18);
                        if (action != 0) {
                            for (int key2 = 3; key2 <= 8; ++key2) {
                                this.clockAnims[key].recolorFrame(key2, BUTTON_PALETTES[0], BUTTON_PALETTES[action]);
                            }
                        }
                    }
                    break;
                case 30:
                    this.textRenderer = new BitmapFont(Font.getFont(0, 0, 8), 15896221, 18);
                    this.confirmImage = new SpriteSet();
                    this.confirmImage.load("/Common/confirm.dat", null, new int[0]);
                    this.confirmButtons = new SpriteAnimator(this.confirmImage, 5);
                    int action = 0;
                    for (int key = 0; key < 5; ++key, ++action) {
                        if (key == 3) {
                            action = 1;
                        } else if (key == 4) {
                            action = 2;
                        }
                        this.confirmButtons.setOffset(GameConfig.originCoords[action][0], GameConfig.originCoords[action][1], 0, key);
                        this.confirmButtons.setDirty(key, false);
                    }
                    this.dialogBox = new WrappedTextList(this.textRenderer, 5, 120, 56, true, 0);
                    this.dialogBox.setPosition(120, 130, 17);
                    this.dialogBox.resetScroll();
                    break;
                case 40:
                    this.initLayers(true);
                    break;
                case 50:
                    this.playedViews = new HandView[ArrayUtil.seatCount];
                    for (int key = 0; key < ArrayUtil.seatCount; ++key) {
                        this.playedViews[key] = new HandView(GameConfig.stepCoords[0][0], GameConfig.stepCoords[0][1], ImagePaths.smallSymbolImages, GameConfig.stepCoords, GameConfig.cellSize, 2);
                        // spawnPositions must hold at least seatCount rows before this step.
                        this.playedViews[key].setOrigin(this.spawnPositions[key][0], this.spawnPositions[key][1], 0);
                    }
                    this.handView = new HandView(GameConfig.stepCoordsAlt[0][0], GameConfig.stepCoordsAlt[0][1], ImagePaths.largeSymbolImages, GameConfig.stepCoordsAlt, GameConfig.menuSize, 1);
                    this.handView.setOrigin(GameConfig.menuAnchor[0], GameConfig.menuAnchor[1], 0);
                    this.columnTexts = new String[ArrayUtil.seatCount];
                    this.columnScores = new int[ArrayUtil.seatCount];
                    break;
                case 60:
                    // One rack fewer than seatCount, so SCORE_POSITION or HAND_POSITION needs
                    // seatCount-1 rows.
                    this.opponentViews = new HandView[ArrayUtil.seatCount - 1];
                    for (int key = 0; key < ArrayUtil.seatCount - 1; ++key) {
                        this.opponentViews[key] = new HandView(GameConfig.stepCoords[0][0], GameConfig.stepCoords[0][1], ImagePaths.smallSymbolImages, GameConfig.stepCoords, GameConfig.cellSize, 2);
                        if (this.tableMode == 0) {
                            this.opponentViews[key].setOrigin(GameConfig.dropZones[key][0], GameConfig.dropZones[key][1], 0);
                            continue;
                        }
                        this.opponentViews[key].setOrigin(GameConfig.gridCoords[key][0], GameConfig.gridCoords[key][1], 0);
                    }
                    this.cellFrame = new NumberSprite(240, 320, 4);
                    this.values = new int[ArrayUtil.seatCount];
                    this.barEnds = new int[ArrayUtil.seatCount];
                    this.barWidths = new int[ArrayUtil.seatCount];
                    for (int key = 0; key < ArrayUtil.seatCount; ++key) {
                        this.values[key] = -1;
                        // When playMode is 1, the last slot takes the game's difficulty. Every other
                        // slot takes cursorY.
                        if (this.playMode == 1 && key == ArrayUtil.seatCount - 1) {
                            this.items[key].health = this.game.difficulty;
                        } else {
                            this.items[key].health = this.cursorY;
                        }
                        this.barWidths[key] = this.barUnit;
                        // Reads seatPositions[key][2][0], so seatPositions needs at least three entries per
                        // row by this step.
                        this.barEnds[key] = this.seatPositions[key][2][0];
                    }
                    break;
                case 70:
                    this.createCardTexts();
                    this.landlordMarker = new SpriteLayer(240, 320, 1);
                    this.landlordMarker.loadImage(ImagePaths.hatImage);
                    // The null checks let a repeated step 70 keep existing panels. Card texts and
                    // landlordMarker are rebuilt every time.
                    if (this.borderOuter == null) {
                        this.borderOuter = new FillRect(1587069, GameConfig.bidPanelRect[2], GameConfig.bidPanelRect[3]);
                        this.borderOuter.placeAt(GameConfig.bidPanelRect[0], GameConfig.bidPanelRect[1], 0);
                    }
                    if (this.borderInner == null) {
                        this.borderInner = new FillRect(16777215, GameConfig.bidPanelRect[2] - 2, GameConfig.bidPanelRect[3] - 2);
                        this.borderInner.placeAt(GameConfig.bidPanelRect[0] + 1, GameConfig.bidPanelRect[1] + 1, 0);
                    }
                    if (this.borderShadow == null) {
                        this.borderShadow = new FillRect(1587069, GameConfig.bidPanelRect[2] - 4, GameConfig.bidPanelRect[3] - 4);
                        this.borderShadow.placeAt(GameConfig.bidPanelRect[0] + 2, GameConfig.bidPanelRect[1] + 2, 0);
                    }
                    if (this.bidRings == null) {
                        this.bidRings = new SpriteLayer(240, 320, 4);
                        this.bidRings.loadImage(ImagePaths.callWordImages[0]);
                        for (int key = 0; key < 4; ++key) {
                            this.bidRings.setAnimFrame(GameConfig.bubbleFrames[key][0], GameConfig.bubbleFrames[key][1], 0, 4, key, key, true);
                            this.bidRings.setFrameVisible(key, true);
                        }
                        // The first bidValue bubbles hide here and show in arrowLayer below, so
                        // the two layers complement each other.
                        for (int key = 0; key < this.bidValue; ++key) {
                            this.bidRings.setFrameVisible(key, false);
                        }
                    }
                    if (this.arrowLayer == null) {
                        this.arrowLayer = new SpriteLayer(240, 320, 2);
                        this.arrowLayer.loadImage(ImagePaths.callWordImages[1]);
                        for (int key = 0; key < 2; ++key) {
                            this.arrowLayer.setAnimFrame(GameConfig.bubbleFrames[key][0], GameConfig.bubbleFrames[key][1], 0, 2, key, key, true);
                            this.arrowLayer.setFrameVisible(key, false);
                        }
                        for (int key = 0; key < this.bidValue; ++key) {
                            this.arrowLayer.setFrameVisible(key, true);
                        }
                    }
                    if (this.pointerLayer == null) {
                        this.pointerLayer = new SpriteLayer(240, 320, 1);
                        this.pointerLayer.loadImage(ImagePaths.callWordImages[2]);
                        this.pointerLayer.layout(GameConfig.bubbleFrames[this.displayRank][0] + GameConfig.shakeOffsets[0], GameConfig.bubbleFrames[this.displayRank][1] + GameConfig.shakeOffsets[1], 0);
                    }
                    this.setVisuals(false);
                    break;
                case 80:
                    this.itemPanelImage = new SpriteSet();
                    this.itemPanelImage.load("/GameImg/item_panel.dat", null, new int[0]);
                    this.popupAnim = new SpriteAnimator(this.itemPanelImage, 3);
                    this.itemMarkers = new NumberSprite(240, 320, 2);
                    this.itemSprites = new SpriteLayer[2];
                    this.itemCrosses = new SpriteLayer(240, 320, 2);
                    this.itemCrosses.loadImage("/GameImg/item_x.png");
                    this.itemMarkers.loadImage("/GameImg/item_num.png");
                    this.itemSpacing = GameConfig.promptAnchor[1] - GameConfig.promptAnchor[0];
                    for (int key = 0; key < 2; ++key) {
                        this.itemSprites[key] = new SpriteLayer(240, 320, 1);
                        this.itemCrosses.placeFrame(key, 207, GameConfig.hintAnchor[key], 0);
                        this.itemMarkers.setPosition(215, GameConfig.hintAnchor[key] - 1, 0, key);
                    }
                    this.popupAnim.setOffsetDefault(240, 277, 36);
                    this.cursorSprite = new SpriteAnimator(this.clockImage);
                    this.cursorSprite.setFirstSequence(1, 1, true);
                    break;
                case 90:
                    if (this.tableMode == 0) {
                        // The table is copied element by element, so later writes to seatPositions
                        // leave GameConfig unchanged. Sizes come from the first row and column, so
                        // the source must be rectangular.
                        this.seatPositions = new int[GameConfig.layoutFrames.length][GameConfig.layoutFrames[0].length][GameConfig.layoutFrames[0][0].length];
                        for (int key = 0; key < GameConfig.layoutFrames.length; ++key) {
                            for (int key2 = 0; key2 < GameConfig.layoutFrames[key].length; ++key2) {
                                for (int i = 0; i < GameConfig.layoutFrames[key][key2].length; ++i) {
                                    this.seatPositions[key][key2][i] = GameConfig.layoutFrames[key][key2][i];
                                }
                            }
                        }
                    } else
                    {
                        this.seatPositions = new int[GameConfig.layoutFramesAlt.length][GameConfig.layoutFramesAlt[0].length][GameConfig.layoutFramesAlt[0][0].length];
                        for (int key = 0; key < GameConfig.layoutFramesAlt.length; ++key) {
                            for (int key2 = 0; key2 < GameConfig.layoutFramesAlt[key].length; ++key2) {
                                for (int i = 0; i < GameConfig.layoutFramesAlt[key][key2].length; ++i) {
                                    this.seatPositions[key][key2][i] = GameConfig.layoutFramesAlt[key][key2][i];
                                }
                            }
                        }
                    }
                    // Needs scoreBar from step 20. Frame key*3+1 is set with -1 where its
                    // neighbours use 0.
                    for (int key = 0; key < ArrayUtil.seatCount; ++key) {
                        this.scoreBar.setFrameData(0, 0, 0, key * 3, this.seatPositions[key][0], 0);
                        this.scoreBar.setFrameData(0, 0, 0, key * 3 + 1, this.seatPositions[key][1], -1);
                        this.scoreBar.setFrameData(0, 0, 0, key * 3 + 2, this.seatPositions[key][2], 0);
                        this.scoreBar.setSourceOffset(key * 3, GameConfig.slotPairs[0][0] + 4 * GameConfig.transitionTable[this.characterIds[ArrayUtil.seatCount - 1 - key]][0], GameConfig.slotPairs[0][1]);
                        this.scoreBar.setSourceOffset(key * 3 + 1, GameConfig.slotPairs[1][0] + 4 * GameConfig.transitionTable[this.characterIds[ArrayUtil.seatCount - 1 - key]][0], GameConfig.slotPairs[1][1]);
                        this.scoreBar.setSourceOffset(key * 3 + 2, GameConfig.slotPairs[2][0] + 4 * GameConfig.transitionTable[this.characterIds[ArrayUtil.seatCount - 1 - key]][0], GameConfig.slotPairs[2][1]);
                    }
                    // Runs only after seatPositions and the bar frames are set up.
                    this.resetState();
            }

        } else {
            // The ending starts only when levelIndex is 0, historyData[11] is positive and playMode
            // is 0. Otherwise play begins.
            if (this.levelIndex == 0 && this.game.historyData[11] > 0 && this.playMode == 0) {
                this.endingStarted = true;
                (this.cardAnims[0]).setDirty(0, false);
                this.cursorLayer.setVisible(false);
                for (int key = 0; key < ArrayUtil.seatCount; ++key) {
                    this.scoreBar.setFrameVisible(key * 3, false);
                    this.scoreBar.setFrameVisible(key * 3 + 1, false);
                    this.scoreBar.setFrameVisible(key * 3 + 2, false);
                    this.columnLayers[key].setFrameVisible(0, false);
                    this.scoreNumbers.setVisible(key, false);
                }
                for (int key = 0; key < 2; ++key) {
                    this.helpPanel.setFrameVisible(key, false);
                    this.betNumber.setVisible(key, false);
                }
                this.setResultMode(2);
                this.game.clampCamera(-1, -1);
            } else {
                if (this.tutorial) {
                    this.stepPending = false;
                    this.setMode(15);
                } else {
                    this.stepPending = true;
                    this.setMode(20);
                }
                this.distribute();
                this.actionCount = 0;
            }
        }

    }


    public final int getProgress() {
        return this.exitState;
    }


    public final void update() {
        switch (exitState) {
            case 1:
                {
                    try {
                        if (dealAnim.isFinished(0)) {
                            // dealFrame cycles 0 to 3. tableMode 0 skips frame 1, giving 0, 2, 3,
                            // 0.
                            dealFrame++;
                            if (dealFrame > 3) {
                                dealFrame = 0;
                            }
                            if (tableMode == 0 && dealFrame == 1) {
                                dealFrame++;
                            }
                            dealAnim.setFirstSequence(1, dealFrame, false);
                        }
                        dealCount++;
                        // Rebuilt each tick from the player's block of the deck, which starts at
                        // handSize * (seatCount - 1).
                        dealtCards = new Card[dealCount / 3];
                        if (dealCount / 3 == pendingCardIndex + 1) {
                            playedViews[bonus].setCards(new Card[]{pendingCard});
                        }
                        for (int k = 0; k < dealCount / 3; k++) {
                            if (bonus != ArrayUtil.seatCount - 1 || k != pendingCardIndex) {
                                dealtCards[k] = hints[k + ArrayUtil.handSize * (ArrayUtil.seatCount - 1)];
                            }
                            if (bonus == ArrayUtil.seatCount - 1 && k == ArrayUtil.handSize) {
                                break;
                            }
                        }
                        handView.setCards(dealtCards);
                        // opponents' hand stacks grow with the number of dealt cards
                        for (int seat = 0; seat < ArrayUtil.seatCount - 1; seat++) {
                            if (dealCount == 0) {
                                handStages[seat] = 0;
                            } else if (dealCount <= 5) {
                                handStages[seat] = 1;
                            } else if (dealCount <= 9) {
                                handStages[seat] = 2;
                            } else if (dealCount <= 16) {
                                handStages[seat] = 3;
                            } else {
                                handStages[seat] = 4;
                            }
                            setSeatState(seat, -1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (dealCount == ArrayUtil.handSize * 3) {
                        if (tableMode == 0) {
                            this.deckAnim.setFirstSequence(0, 10, false);
                        } else {
                            this.deckAnim.setFirstSequence(0, 11, false);
                        }
                        playedViews[this.bonus].setCards((Card[]) null);
                        this.dealAnim.setFirstSequence(1, -1, false);
                        score = 0;
                        setMode(3);
                    }
                    break;
                }
            case 3:
                {
                    if (this.deckAnim.isFinished(0)) {
                        // stepPending, set when dealing began, means the bottom cards are still to
                        // be copied. They follow all hands in the deck, starting at handSize *
                        // seatCount.
                        if (stepPending) {
                            bottomCards = new Card[ArrayUtil.bottomCount];
                            stepPending = false;
                            bottomView.setOrigin(GameConfig.buttonAnchor[0] - 5, GameConfig.buttonAnchor[1] - 26, 0);
                            for (int k = 0; k < bottomCards.length; k++) {
                                bottomCards[k] = hints[ArrayUtil.handSize * ArrayUtil.seatCount + k];
                            }
                        }
                        // Each hand reads its seat's block of the deck, and the last argument
                        // marks the player's seat. tableMode 0 builds PatternScanner hands; any
                        // other mode builds SequenceDecoder hands.
                        switch (tableMode) {
                            case 0:
                                for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
                                    hands[seat] = new PatternScanner(hints, seat * ArrayUtil.handSize,
                                            ArrayUtil.handSize, tableMode, encoder, items[seat],
                                            seat == ArrayUtil.seatCount - 1);
                                }
                                break;
                            default:
                                for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
                                    hands[seat] = new SequenceDecoder(hints, seat * ArrayUtil.handSize,
                                            ArrayUtil.handSize, tableMode, encoder, items[seat],
                                            seat == ArrayUtil.seatCount - 1);
                                }
                                break;
                        }
                        handView.setCards(hands[ArrayUtil.seatCount - 1].getItems());
                        int mySeat = ArrayUtil.seatCount - 1;
                        int cardCount = hands[mySeat].size();
                        int run = 1;
                        // a high card or four of a kind means the hand is not weak
                        for (int k = 0; k < cardCount; k++) {
                            if (hands[mySeat].getItems()[k].getRank() > 11) {
                                weakHand = false;
                                break;
                            }
                            if (k > 0 && hands[mySeat].getItems()[k].getRank() == hands[mySeat].getItems()[k - 1].getRank()) {
                                run++;
                            } else {
                                run = 1;
                            }
                            if (run >= 4) {
                                weakHand = false;
                                break;
                            }
                        }
                        score = 0;
                        idleTicks = 0;
                        setMode(4);
                    }
                    break;
                }
            case 4:
                if (tutorial) {
                    if (!stepPending && tutorialStep < 17) {
                        advanceStep(17);
                    }
                    if (!stepPending && this.activeSeat == ArrayUtil.seatCount - 1) {
                        break;
                    }
                }
                handleInput();
                if (exitState != STATE_ITEM_MENU) {
                    if (playMode != 2) {
                        game.clampCamera(0, 1);
                    } else {
                        game.clampCamera(0, -1);
                    }
                }
                break;
            case 5:
                if (bidPending) {
                    landlordSeat = ArrayUtil.seatCount - 1;
                    bidValue = 3;
                    bidPending = false;
                }
                if (landlordSeat != ArrayUtil.seatCount - 1 && !MainCanvas.isKeyPressed(65536)
                        && !MainCanvas.isKeyPressed(16) && !MainCanvas.isKeyPressed(16384)) {
                    if (MainCanvas.isKeyPressed(32768)) {
                        setupItems();
                        return;
                    }
                    if (MainCanvas.isKeyPressed(16384)) {
                        restoreScreen();
                        return;
                    }
                } else {
                    stepPending = true;
                    setVisuals(false);
                    this.deckAnim.setDirty(0, false);
                    bottomView.setCards(bottomCards);
                    score = 0;
                    for (int seat = 0; seat < ArrayUtil.seatCount - 1; seat++) {
                        opponentViews[seat].setCards((Card[]) null);
                    }
                    setMode(16);
                }
                if (exitState != STATE_ITEM_MENU) {
                    if (playMode != 2) {
                        game.clampCamera(0, 1);
                    } else {
                        game.clampCamera(0, -1);
                    }
                }
                break;
            case 6:
                {
                    if (clockAnims[landlordSeat].isFinished(0)) {
                        setMode(6);
                        if (timeLeft <= 10000) {
                            resultKind = 0;
                            clockAnimB.setFirstSequence(0, resultKind, true);
                        } else {
                            resultKind = 1;
                            clockAnimB.setFirstSequence(0, resultKind, false);
                        }
                        clockAnimB.setOffsetDefault(GameConfig.tipAnchor[0], GameConfig.tipAnchor[1], 17);
                        cellFrame.loadImage(ImagePaths.redNumFont);
                        cellFrame.setPosition(GameConfig.endAnchor[0], GameConfig.endAnchor[1], 17, 0);
                        cellFrame.setDigits(timeLeft / 1000, 2, 0);
                        for (int seat = 0; seat < ArrayUtil.seatCount - 1; seat++) {
                            cellFrame.setPosition(columnPositions[seat][0], columnPositions[seat][1] - 25, 17, seat + 1);
                        }
                        handView.setCards(hands[ArrayUtil.seatCount - 1].getItems());
                        score = 0;
                        setMode(7);
                        refreshLayers(false);
                    }
                    break;
                }
            case 7:
                if (tutorial) {
                    if (!stepPending) {
                        if (this.activeSeat == ArrayUtil.seatCount - 1) {
                            if (tutorialStep < 18) {
                                advanceStep(18);
                            } else if (tutorialStep < 23) {
                                advanceStep(23);
                            } else if (tutorialStep >= 23 && tutorialStep < 24) {
                                advanceStep(24);
                            } else if (tutorialStep >= 24 && tutorialStep < 26) {
                                advanceStep(26);
                            }
                        }
                        if (tutorialStep >= 27 && tutorialStep < 33) {
                            advanceStep(33);
                        }
                    }
                    if (tutorialStep == 18 && !clockAnims[1].isFinished(0)) {
                        break;
                    }
                    if (tutorialStep == 23 && stepPending) {
                        tutorialStep = 99;
                        break;
                    }
                    if (stepPending && tutorialStep == 26) {
                        game.clearMessage();
                        hideTutorial();
                        tutorialStep = 99;
                    }
                    if (stepPending && tutorialStep == 33) {
                        endTutorial();
                    }
                }
                updateState();
                if (exitState != STATE_ITEM_MENU) {
                    if (playMode != 2) {
                        game.clampCamera(0, 1);
                    } else {
                        game.clampCamera(0, -1);
                    }
                }
                break;
            case STATE_ITEM_MENU:
                updateItemSelect();
                // Item sprites only follow the popup while it is opening or showing and ownedItemCount is
                // positive.
                if (!popupOpening && !menuVisible || ownedItemCount <= 0) {
                    break;
                }
                // The first bound is the popup's x. Each item row keeps its own y from
                // menuItemY.
                popupX = popupAnim.getCurrentFrameData(0, 0, 240, 277, 0)[0];
                for (int k = 0; k < spriteCount; k++) {
                    itemSprites[k].layout(popupX, GameConfig.promptAnchor[k], 3);
                }
                break;
            case 15:
                if (tutorialStep < 11) {
                    advanceStep(11);
                }
                if (stepPending) {
                    setMode(20);
                }
                break;
            case 16:
                if (score == 50) {
                    game.clearMessage();
                    bottomView.setCards((Card[]) null);
                    this.deckAnim.setDirty(0, true);
                    if (tableMode == 0) {
                        this.deckAnim.setFirstSequence(0, 12, false);
                    } else {
                        this.deckAnim.setFirstSequence(0, 13, false);
                    }
                }
                if (score > 50) {
                    if (this.deckAnim.isFinished(0) && stepPending) {
                        this.deckAnim.setFirstSequence(0, -1, false);
                        stepPending = false;
                        if (bidValue > 0) {
                            try {
                                landlordMarker.layout(seatX[ArrayUtil.seatCount - 1 - landlordSeat]
                                        - GameConfig.transitionTable[characterIds[landlordSeat]][3] - 2,
                                        seatPositions[0][0][1] - 2, 40);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            activeSeat = landlordSeat;
                            setLabel(DoudizhuTexts.landlordTitles[0], landlordSeat, 0);
                            // The landlord gets the same deck cards that were copied into
                            // hand.
                            hands[activeSeat].addRange(hints, ArrayUtil.handSize * ArrayUtil.seatCount, ArrayUtil.bottomCount);
                        }
                        startPlaying();
                        this.dealAnim.setFirstSequence(1, landlordSeat, false);
                    }
                    if (clockAnims[landlordSeat].isFinished(0) && this.dealAnim.isFinished(0)) {
                        this.dealAnim.setFirstSequence(0, -1, false);
                        setMode(6);
                    }
                }
                score++;
                break;
            case STATE_PICK_TARGET:
                handleCardInput();
                score++;
                break;
            case 18:
                score++;
                if (score < 5) {
                    return;
                }
                if (game.bonusFlag) {
                    if (tutorialStep < 49) {
                        advanceStep(49);
                    }
                    if (tutorialStep == 49) {
                        game.changeScene(14);
                    }
                    break;
                }
                // Outside special mode, step 45 leads to ending scene 15 and step 58 to scene 16.
                if (tutorialStep < 45) {
                    advanceStep(45);
                } else if (tutorialStep < 58) {
                    advanceStep(58);
                }
                if (tutorialStep == 45) {
                    game.changeScene(15);
                    break;
                }
                if (tutorialStep == 58) {
                    game.changeScene(16);
                }
                break;
            case 19:
                {
                    int phase = 0;
                    try {
                        // Slides down 30 px a tick until held at 280. Each clamped tick counts one
                        // animTimer, so the later stages are timed in ticks after landing.
                        introY += 30;
                        if (introY > 280) {
                            introY = 280;
                            animTimer++;
                        }
                        if (animTimer == 5) {
                            levelMap = new SpriteLayer(240, 320, 1);
                            levelMap.loadImage(ImagePaths.pageImage);
                            levelMap.layout(120, introY, 33);
                            game.stage.replace(levelIntro, levelMap);
                            if (levelIntro != null) {
                                levelIntro.release();
                                levelIntro = null;
                            }
                            labelOne = new SpriteLayer(240, 320, 1);
                            labelOne.loadImage(ImagePaths.pageMarginImage0);
                            labelOne.layout(11, introY, 36);
                            labelTwo = new SpriteLayer(240, 320, 1);
                            labelTwo.loadImage(ImagePaths.pageMarginImage1);
                            labelTwo.layout(11, introY, 40);
                            game.stage.add(labelOne);
                            game.stage.add(labelTwo);
                        }
                        if (levelIntro != null) {
                            levelIntro.layout(120, introY, 33);
                        }
                        if (animTimer == 7) {
                            levelIcons = new SpriteLayer(240, 320, 13);
                            levelIcons.loadImage(ImagePaths.pageWordImage);
                            game.stage.remove(labelOne);
                            game.stage.add(levelIcons);
                            countLayer = new NumberSprite(240, 320, 13);
                            countLayer.loadImage(ImagePaths.pageNumImage);
                            for (int cell = 0; cell < 13; cell++) {
                                levelIcons.setAnimFrame(GameConfig.wideFrames[cell][0], GameConfig.wideFrames[cell][1], 0, 13, cell, cell, true);
                                countLayer.setPosition(GameConfig.resultFrames[cell][0], GameConfig.resultFrames[cell][1], 0, cell);
                            }
                            for (int cell = 0; cell < 13; cell++) {
                                if (game.historyData[cell] != 0) {
                                    countLayer.setDigits(game.historyData[cell], 2, cell);
                                }
                            }
                            game.stage.add(countLayer);
                        }
                        if (animTimer >= 9) {
                            // Phase 0 leaves the map as it is, 1 lowers it 2 px, 2 lowers it 1 px
                            // and 3 sets it back. For example, animTimer 11 is phase 2.
                            if ((phase = animTimer - 9) > 3) {
                                phase = 3;
                            }
                            // small bounce of the map as it lands
                            if (phase == 1) {
                                levelMap.layout(120, introY + 2, 33);
                            } else if (phase == 2) {
                                levelMap.layout(120, introY + 1, 33);
                            } else if (phase == 3) {
                                levelMap.layout(120, introY, 33);
                            }
                            gradeLetter.setAnimFrame(GameConfig.rowPositions[phase][0], GameConfig.rowPositions[phase][1], 0, 8, rankLevel, 0, false);
                            gradeLetter.setFrameVisible(0, true);
                            // phase is local and starts at 0 each tick, so keys are only read from
                            // animTimer 12 on.
                            if (phase == 3) {
                                phase = 4;
                            }
                        }
                        if (phase == 4 && (MainCanvas.isKeyPressed(65536) || MainCanvas.isKeyPressed(16) || MainCanvas.isKeyPressed(16384))) {
                            if (rankLevel == 0) {
                                buildLayout(true);
                                if (game.bonusFlag) {
                                    tutorialStep = 45;
                                } else {
                                    tutorialStep = 43;
                                }
                                score = 0;
                                setMode(18);
                            } else {
                                buildLayout(true);
                                tutorialStep = 49;
                                score = 0;
                                setMode(18);
                            }
                        }
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            case 20:
                {
                    if (this.deckAnim.isFinished(0)) {
                        if (bottomView.getCards() == null) {
                            pendingCard = hints[pendingCardIndex + this.bonus * ArrayUtil.handSize];
                        } else {
                            bottomView.setOrigin(bottomCardX, bottomCardY, 0);
                            bottomCardX += 5;
                        }
                        bottomView.setCards((Card[]) null);
                        score = 0;
                        dealAnim.setFirstSequence(1, dealFrame, false);
                        dealAnim.setOffsetDefault(GameConfig.buttonAnchor[0], GameConfig.buttonAnchor[1], 0);
                        if (tableMode == 0) {
                            deckAnim.setFirstSequence(0, 9, false);
                        } else {
                            deckAnim.setFirstSequence(0, 1, false);
                        }
                        handView.setCards(dealtCards);
                        stepPending = true;
                        setMode(1);
                        break;
                    }
                    if (!tutorial) {
                        if (stepPending) {
                            game.showMessage(DoudizhuTexts.dealPrompts[0]);
                            if (!MainCanvas.isKeyPressed(65536) && !MainCanvas.isKeyPressed(16)) {
                                if (MainCanvas.isKeyPressed(32768)) {
                                    setupItems();
                                    return;
                                }
                                if (MainCanvas.isKeyPressed(16384)) {
                                    restoreScreen();
                                    return;
                                }
                            } else {
                                updateDeckAnim();
                                stepPending = false;
                                game.clearMessage();
                            }
                        }
                    } else if (stepPending) {
                        game.showMessage(DoudizhuTexts.dealPrompts[0]);
                        if (!MainCanvas.isKeyPressed(65536) && !MainCanvas.isKeyPressed(16)) {
                            if (MainCanvas.isKeyPressed(16384)) {
                                restoreScreen();
                                return;
                            }
                            if (MainCanvas.isKeyPressed(32768)) {
                                setupItems();
                                return;
                            }
                        } else {
                            updateDeckAnim();
                            stepPending = false;
                            game.clearMessage();
                        }
                    }
                    if (playMode != 2) {
                        game.clampCamera(0, 1);
                        break;
                    }
                    game.clampCamera(0, -1);
                    break;
                }
            case 21:
                if (gameOver) {
                    if (playMode == 0) {
                        if (isInitialState()) {
                            advanceStep(34);
                        } else {
                            stepPending = true;
                        }
                        if (stepPending) {
                            setMode(33);
                            resultSkipped = false;
                            int[] order = new int[ArrayUtil.seatCount];
                            int ties = 1;
                            for (int seat = 0; seat < items.length; seat++) {
                                items[seat].defense = 0;
                            }
                            // rank players by points, breaking ties by wins
                            for (int first = 0; first < ArrayUtil.seatCount; first++) {
                                for (int second = first; second < ArrayUtil.seatCount; second++) {
                                    if (first != second && items[first].health < items[second].health) {
                                        items[first].defense++;
                                    }
                                }
                            }
                            while (ties != 0) {
                                ties = 0;
                                for (int first = 0; first < ArrayUtil.seatCount; first++) {
                                    for (int second = first; second < ArrayUtil.seatCount; second++) {
                                        if (first != second && items[first].defense == items[second].defense) {
                                            ties++;
                                            if (items[first].health > items[second].health) {
                                                items[second].defense++;
                                            } else if (items[first].health == items[second].health) {
                                                if (items[first].attack >= items[second].attack) {
                                                    items[second].defense++;
                                                } else {
                                                    items[first].defense++;
                                                }
                                            } else {
                                                items[first].defense++;
                                            }
                                        }
                                    }
                                }
                            }
                            for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
                                order[items[seat].defense] = seat;
                            }
                            int rankFactor;
                            int roundFactor;
                            if (items[ArrayUtil.seatCount - 1].defense == ArrayUtil.seatCount - 1) {
                                rankFactor = GameConfig.sequenceLengths[2];
                                if (roundsPlayed <= 3) {
                                    roundFactor = GameConfig.fadeSteps[1][0];
                                } else if (roundsPlayed <= 5) {
                                    roundFactor = GameConfig.fadeSteps[1][1];
                                } else if (roundsPlayed <= 10) {
                                    roundFactor = GameConfig.fadeSteps[1][2];
                                } else if (roundsPlayed <= 20) {
                                    roundFactor = GameConfig.fadeSteps[1][3];
                                } else {
                                    roundFactor = GameConfig.fadeSteps[1][4];
                                }
                            } else {
                                if (items[ArrayUtil.seatCount - 1].defense == 0) {
                                    rankFactor = GameConfig.sequenceLengths[0];
                                } else {
                                    rankFactor = GameConfig.sequenceLengths[1];
                                }
                                if (roundsPlayed <= 3) {
                                    roundFactor = GameConfig.fadeSteps[0][0];
                                } else if (roundsPlayed <= 5) {
                                    roundFactor = GameConfig.fadeSteps[0][1];
                                } else if (roundsPlayed <= 10) {
                                    roundFactor = GameConfig.fadeSteps[0][2];
                                } else if (roundsPlayed <= 20) {
                                    roundFactor = GameConfig.fadeSteps[0][3];
                                } else {
                                    roundFactor = GameConfig.fadeSteps[0][4];
                                }
                            }
                            int winFactor = items[ArrayUtil.seatCount - 1].attack * 10 / roundsPlayed + 5;
                            System.out.println(new StringBuffer().append("result: ").append(rankFactor).append(" * ").append(roundFactor)
                                    .append(" * ").append(winFactor).append(" = ").append(rankFactor * roundFactor * winFactor).toString());
                            // rating is clamped to 1..10
                            byte stars;
                            if ((stars = (byte) (rankFactor * roundFactor * winFactor / 100)) > 10) {
                                stars = 10;
                            }
                            if (stars < 1) {
                                stars = 1;
                            }
                            rating = stars;
                            if (rating > game.historyData[levelIndex]) {
                                newRecord = true;
                                game.historyData[levelIndex] = rating;
                            }
                            game.stage.clear();
                            statisticSprites = new SpriteSet();
                            statisticSprites.load("/GameImg/statistic.dat", null, new int[0]);
                            statisticAnim = new SpriteAnimator(statisticSprites);
                            statisticAnim.setFirstSequence(0, 0, false);
                            statisticAnim.setOffsetDefault(GameConfig.ringAnchor[0], GameConfig.ringAnchor[1], 0);
                            characterSprites = null;
                            characterSprites = new SpriteSet();
                            characterSprites.load("/CharImg/character.dat", new int[]{0}, new int[0]);
                            characterAnim = new SpriteAnimator(characterSprites);
                            characterAnim.setFirstSequence(0, 0, false);
                            characterAnim.setOffsetDefault(GameConfig.bonusAnchor[0], GameConfig.bonusAnchor[1], 0);
                            ratingNumber = new NumberSprite(240, 320, 1);
                            ratingNumber.loadImage(ImagePaths.scoreImage);
                            ratingNumber.setPosition(GameConfig.restartAnchor[0], GameConfig.restartAnchor[1], 0, 0);
                            ratingNumber.setDigits(0, 2, 0);
                            try {
                                fontLoader = new BitmapFont(ImagePaths.nameFont);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // the round label holds an "x" that is replaced by the number of rounds
                            int indexOf = DoudizhuTexts.roundCountFormat.indexOf("x");
                            String prefix = DoudizhuTexts.roundCountFormat.substring(0, indexOf);
                            String withRounds = new StringBuffer().append(prefix).append(roundsPlayed).toString();
                            String title = new StringBuffer().append(withRounds).append(DoudizhuTexts.roundCountFormat.substring(indexOf + 1)).toString();
                            titleLabel = StringRenderer.create(fontLoader, title);
                            titleLabel.setPosition(GameConfig.dialogAnchor[0], GameConfig.dialogAnchor[1], 65);
                            slideOffset = 176;
                            rankLabels = new StringRenderer[ArrayUtil.seatCount];
                            nameLabels = new StringRenderer[ArrayUtil.seatCount];
                            pointLabels = new StringRenderer[ArrayUtil.seatCount];
                            winLabels = new StringRenderer[ArrayUtil.seatCount];
                            for (int row = 0; row < ArrayUtil.seatCount; row++) {
                                String rankText = new StringBuffer().append(row + 1).append(".").toString();
                                rankLabels[row] = StringRenderer.create(fontLoader, rankText);
                                rankLabels[row].setPosition(GameConfig.dialogFrames[row][0] + (row % 2 == 0 ? -1 : 1) * slideOffset, GameConfig.dialogFrames[row][1], 0);
                                int characterId = characterIds[order[row]];
                                String name = DoudizhuTexts.characterNames[characterId];
                                nameLabels[row] = StringRenderer.create(fontLoader, name);
                                nameLabels[row].setPosition(GameConfig.dialogFrames[row][0] + 12 + (row % 2 == 0 ? -1 : 1) * slideOffset, GameConfig.dialogFrames[row][1], 0);
                                String pointText = new StringBuffer().append("").append(items[order[row]].health).toString();
                                pointLabels[row] = StringRenderer.create(fontLoader, pointText);
                                pointLabels[row].setPosition(GameConfig.dialogFrames[row][0] + 140 + (row % 2 == 0 ? -1 : 1) * slideOffset, GameConfig.dialogFrames[row][1], 72);
                                String winText = new StringBuffer().append(items[order[row]].attack).append(DoudizhuTexts.roundSuffix).toString();
                                winLabels[row] = StringRenderer.create(fontLoader, winText);
                                winLabels[row].setPosition(GameConfig.dialogFrames[row][0] + 178 + (row % 2 == 0 ? -1 : 1) * slideOffset, GameConfig.dialogFrames[row][1], 72);
                            }
                            clockSprites = new SpriteSet();
                            clockSprites.load("/GameImg/clock_forcus.dat", null, new int[0]);
                            playerFonts = new BitmapFont[ArrayUtil.seatCount];
                            clockAnims = new SpriteAnimator[ArrayUtil.seatCount];
                            for (int seat = 0; seat < clockAnims.length; seat++) {
                                clockAnims[seat] = new SpriteAnimator(clockSprites);
                                int colorIndex = GameConfig.transitionTable[characterIds[seat]][0];
                                // Font.getFont(0, 0, 8) is the small plain system font. colorIndex
                                // picks the seat's text colour and must be 0 to 4, the length of
                                // BAR_COLORS and BUTTON_PALETTES.
                                playerFonts[seat] = new BitmapFont(Font.getFont(0, 0, 8), BAR_COLORS[colorIndex], 18);
                                // Clock frames 3 to 8 are drawn with the pair in BUTTON_PALETTES[0].
                                // Other colour indexes swap that pair for their own, so index 0
                                // needs no recolour.
                                if (colorIndex != 0) {
                                    for (int frameNo = 3; frameNo <= 8; frameNo++) {
                                        clockAnims[seat].recolorFrame(frameNo, BUTTON_PALETTES[0], BUTTON_PALETTES[colorIndex]);
                                    }
                                }
                            }
                            game.stage.add(background);
                            game.stage.add(backgroundLayer);
                            game.stage.add(bannerLayer);
                            game.stage.add(statisticAnim);
                            game.stage.add(characterAnim);
                            game.stage.add(titleLabel);
                            for (int row = 0; row < ArrayUtil.seatCount; row++) {
                                game.stage.add(rankLabels[row]);
                                game.stage.add(nameLabels[row]);
                                game.stage.add(pointLabels[row]);
                                game.stage.add(winLabels[row]);
                            }
                            addResultButtons();
                            game.stage.add(confirmButtons);
                            game.stage.add(dialogBox);
                            game.clampCamera(-1, -1);
                            game.updateScene();
                            game.clearInput();
                        }
                        break;
                    }
                    if (playMode == 1) {
                        setMode(33);
                        setupScreen();
                        game.clearMessage();
                        game.clearInput();
                        return;
                    }
                    if (playMode == 2) {
                        game.startLoading(10);
                        game.clearInput();
                        return;
                    }
                }
                game.clearInput();
                resetPlayers();
                if (tutorial) {
                    stepPending = false;
                } else {
                    stepPending = true;
                }
                prepareRound();
                idleTicks = 0;
                setMode(20);
                break;
            case 22:
                {
                    score++;
                    if (menuType != -1) {
                        score++;
                        return;
                    }
                    if (score < 5) {
                        return;
                    }
                    int barX = 0;
                    int usedWidth = 0;
                    boolean finished;
                    if (animateScores) {
                        // One step per tick, from 0 through pointDelta. The landlord moves
                        // seatCount - 1 points per step and every other seat one. Example with
                        // three seats at step 4: the landlord moves 8 and each other seat 4.
                        // players[].points is only written once the count is done.
                        if (animStep <= pointDelta) {
                            for (int seat = ArrayUtil.seatCount - 1; seat >= 0; seat--) {
                                if (landlordSeat == seat) {
                                    if (equalFlags(landlordSeat == seat, winnerSeat == landlordSeat)) {
                                        targetPoints[seat] = items[seat].health + animStep * (ArrayUtil.seatCount - 1);
                                    } else {
                                        targetPoints[seat] = items[seat].health - animStep * (ArrayUtil.seatCount - 1);
                                    }
                                } else if (equalFlags(landlordSeat == seat, winnerSeat == landlordSeat)) {
                                    targetPoints[seat] = items[seat].health + animStep;
                                } else {
                                    targetPoints[seat] = items[seat].health - animStep;
                                }
                                if (seat == ArrayUtil.seatCount - 1) {
                                    barX = seatPositions[0][0][0];
                                }
                                int width;
                                // Seat 0 comes last in this loop and takes the width left over, so
                                // before clamping the widths sum to barUnit * seatCount.
                                if (seat == 0) {
                                    width = barUnit * ArrayUtil.seatCount - usedWidth;
                                } else {
                                    width = targetPoints[seat] * barUnit / pointsTotal;
                                }
                                if (width < 5) {
                                    width = 5;
                                } else if (width > barUnit * ArrayUtil.seatCount - 5 * (ArrayUtil.seatCount - 1)) {
                                    width = barUnit * ArrayUtil.seatCount - 5 * (ArrayUtil.seatCount - 1);
                                }
                                // Bars run in reverse seat order, so the player's seat seatCount -
                                // 1 fills slot 0, starting from seatPositions[0][0][0].
                                barWidths[ArrayUtil.seatCount - 1 - seat] = width;
                                usedWidth += width;
                                scoreBar.setFrameOrigin((ArrayUtil.seatCount - 1 - seat) * 3, barX, 1);
                                barX++;
                                scoreBar.setFrameOrigin((ArrayUtil.seatCount - 1 - seat) * 3 + 1, barX, width);
                                barX += width;
                                scoreBar.setFrameOrigin((ArrayUtil.seatCount - 1 - seat) * 3 + 2, barX, 1);
                                barX += 2;
                                barEnds[ArrayUtil.seatCount - 1 - seat] = barX;
                                scoreNumbers.setPosition(barEnds[seat], seatPositions[0][0][1] + 3, 24, seat);
                            }
                            animStep++;
                            finished = false;
                        } else if (animStep > pointDelta) {
                            if (winnerSeat != landlordSeat) {
                                for (int seat = ArrayUtil.seatCount - 1; seat >= 0; seat--) {
                                    if (seat != landlordSeat && remainder > 0) {
                                        targetPoints[seat]++;
                                        targetPoints[landlordSeat]--;
                                        remainder--;
                                    }
                                }
                            }
                            for (int seat = ArrayUtil.seatCount - 1; seat >= 0; seat--) {
                                items[seat].health = targetPoints[seat];
                            }
                            if (pointDelta == 0) {
                                for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
                                    if (landlordSeat == seat) {
                                        if (!equalFlags(landlordSeat == seat, winnerSeat == landlordSeat)) {
                                            items[seat].health = 0;
                                        }
                                    } else if (equalFlags(landlordSeat == seat, winnerSeat == landlordSeat) && remainder > 0) {
                                        items[seat].health++;
                                        remainder--;
                                    }
                                }
                            }
                            for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
                                scoreNumbers.setPosition(barEnds[seat], seatPositions[0][0][1] + 3, 24, seat);
                                // Number slot k shows seat seatCount - 1 - k, matching the reversed
                                // bar order.
                                scoreNumbers.setDigits(items[ArrayUtil.seatCount - 1 - seat].health, 4, seat);
                            }
                            finished = true;
                        } else {
                            animStep++;
                            finished = false;
                        }
                    } else {
                        for (int seat = ArrayUtil.seatCount - 1; seat >= 0; seat--) {
                            if (landlordSeat == seat) {
                                if (equalFlags(landlordSeat == seat, winnerSeat == landlordSeat)) {
                                    items[seat].health += pointDelta * (ArrayUtil.seatCount - 1);
                                } else {
                                    items[seat].health -= pointDelta * (ArrayUtil.seatCount - 1);
                                }
                            } else if (equalFlags(landlordSeat == seat, winnerSeat == landlordSeat)) {
                                items[seat].health += pointDelta;
                                if (remainder > 0) {
                                    items[seat].health++;
                                    items[landlordSeat].health--;
                                    remainder--;
                                }
                            } else {
                                items[seat].health -= pointDelta;
                            }
                        }
                        if (pointDelta == 0) {
                            for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
                                if (landlordSeat == seat) {
                                    if (!equalFlags(landlordSeat == seat, winnerSeat == landlordSeat)) {
                                        items[seat].health = 0;
                                    }
                                } else if (equalFlags(landlordSeat == seat, winnerSeat == landlordSeat) && remainder > 0) {
                                    items[seat].health++;
                                    remainder--;
                                }
                            }
                        }
                        for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
                            scoreNumbers.setPosition(barEnds[seat], seatPositions[0][0][1] + 3, 24, seat);
                            scoreNumbers.setDigits(items[ArrayUtil.seatCount - 1 - seat].health, 4, seat);
                        }
                        if (playMode == 1) {
                            game.difficulty = items[ArrayUtil.seatCount - 1].health;
                            if (game.difficulty > game.selectedDifficulty) {
                                game.selectedDifficulty = game.difficulty;
                            }
                            for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
                                if (items[seat].health <= 0 && seat != ArrayUtil.seatCount - 1) {
                                    game.unlockLevel++;
                                    break;
                                }
                            }
                        }
                        finished = true;
                    }
                    if (finished) {
                        score = 0;
                        for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
                            if (this.items[seat].health <= 0) {
                                gameOver = true;
                            }
                        }
                        tutorial = false;
                        if (gameOver && isInitialState()) {
                            // equalFlags gets whether the player is landlord and whether the
                            // landlord won. A gain for the player leads to tutorial step 26, a
                            // loss to step 27.
                            if (equalFlags(landlordSeat == ArrayUtil.seatCount - 1, winnerSeat == landlordSeat)) {
                                tutorialStep = 26;
                            } else {
                                tutorialStep = 27;
                            }
                            stepPending = false;
                        }
                        setMode(21);
                    }
                    break;
                }
            case STATE_PICK_CARD:
                {
                    handView.setSelectedIndex(count);
                    if (MainCanvas.isKeyPressed(1)) {
                        count--;
                        if (count < 0) {
                            count = hands[ArrayUtil.seatCount - 1].size() - 1;
                        }
                        break;
                    }
                    if (MainCanvas.isKeyPressed(2)) {
                        count++;
                        if (count > hands[ArrayUtil.seatCount - 1].size() - 1) {
                            count = 0;
                        }
                        break;
                    }
                    if (!MainCanvas.isKeyPressed(4) && !MainCanvas.isKeyPressed(8)) {
                        if (!MainCanvas.isKeyPressed(16) && !MainCanvas.isKeyPressed(65536)) {
                            break;
                        }
                        collectCheckedCards();
                        if (collectCheckedCards().length == 1) {
                            handView.setMode(1);
                            setResultMode(3);
                        }
                        break;
                    }
                    hands[ArrayUtil.seatCount - 1].getItems()[count].flip();
                    break;
                }
            case 25:
                if (!bombEffectActive) {
                    for (int track = 0; track < 4; track++) {
                        specialAnim.setDirty(track, false);
                    }
                    hands[this.activeSeat].deselectAll();
                    selectPiece();
                    refreshLayers(false);
                    setMode(7);
                    break;
                }
                if (this.playCodes[0] == 7) {
                    if (score == 4) {
                        specialAnim.setSequence(3, 2, false, 2);
                        specialAnim.setOffset(GameConfig.tileCoordsB[1][0], GameConfig.tileCoordsB[1][1], 0, 2);
                        score++;
                        break;
                    }
                    if (score == 8) {
                        specialAnim.setSequence(3, 2, false, 3);
                        specialAnim.setOffset(GameConfig.tileCoordsB[2][0], GameConfig.tileCoordsB[2][1], 0, 3);
                        score++;
                        break;
                    }
                    if (score >= 12 && specialAnim.isFinished(3)) {
                        bombEffectActive = false;
                        for (int track = 0; track < 4; track++) {
                            specialAnim.setDirty(track, false);
                        }
                        hands[this.activeSeat].deselectAll();
                        selectPiece();
                        refreshLayers(false);
                        setMode(7);
                    }
                    score++;
                    break;
                }
                if (specialAnim.isFinished(0)) {
                    bombEffectActive = false;
                    for (int track = 0; track < 4; track++) {
                        specialAnim.setDirty(track, false);
                    }
                    hands[this.activeSeat].deselectAll();
                    selectPiece();
                    refreshLayers(false);
                    setMode(7);
                }
                score++;
                break;
            case 33:
                updateTimer2();
                break;
            case 34:
                updateStage();
                break;
            case 35:
                score++;
                if (score < 5) {
                    return;
                }
                if (tutorialStep < 43) {
                    advanceStep(43);
                }
                if (tutorialStep == 43) {
                    game.startLoading(7);
                }
                break;
            case STATE_DIALOG:
                {
                    if (popupAnim.isFinished(0) && menuVisible) {
                        menuVisible = false;
                        if (ownedItemCount > 0) {
                            // Item sprites 0 and 1 are hidden once the popup has finished.
                            for (int k = 0; k < 2; k++) {
                                itemSprites[k].setFrameVisible(0, false);
                            }
                        }
                    }
                    if (menuType == 0 && specialAnim.isFinished(1)) {
                        specialAnim.setDirty(1, false);
                    }
                    if (menuType != 3 && menuType != 2) {
                        break;
                    }
                    if (!MainCanvas.isKeyPressed(1) && !MainCanvas.isKeyPressed(2)) {
                        if (!MainCanvas.isKeyPressed(16) && !MainCanvas.isKeyPressed(65536)) {
                            break;
                        }
                        if (menuCursor == 1) {
                            menuCursor = 3;
                            if (menuType == 2) {
                                effectId = 19;
                                break;
                            }
                            if (menuType == 3) {
                                if (actionCode == 12) {
                                    executeAction(actionCode, ArrayUtil.seatCount - 1, cardIndex, collectCheckedCards());
                                } else {
                                    executeAction(actionCode, ArrayUtil.seatCount - 1, cardIndex, null);
                                }
                                confirmCount++;
                            }
                            break;
                        }
                        if (menuCursor == 0) {
                            menuCursor = 2;
                            if (menuType == 2) {
                                effectId = 20;
                            } else if (menuType == 1) {
                                if (activeSeat >= 0 && activeSeat < ArrayUtil.seatCount && hands != null) {
                                    hands[activeSeat].deselectAll();
                                }
                                confirmCount++;
                            }
                        }
                        break;
                    }
                    if (menuCursor == 1) {
                        menuCursor = 0;
                    } else if (menuCursor == 0) {
                        menuCursor = 1;
                    }
                    confirmCount = 0;
                    break;
                }
            default:
                break;
        }
        updateStage2();
        updateSlots();
        game.repaint();
    }


    private void setupItems() {
        if (!popupOpening && !menuVisible) {
            if (playMode != 2) {
                if (playMode == 0 && game.historyData[0] == 0) {}
                game.clampCamera(2, 3);
                if (ownedItemCount > 0) {
                    int count = 0;
                    for (int i = 0; i < itemCounts.length; i++) {
                        if (itemCounts[i] > 0) {
                            try {
                                itemSlots[count] = i;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            count++;
                        }
                    }
                    // spriteCount is the number of item icons visible at once, capped at 2. The
                    // second icon is hidden when only one item exists.
                    if (ownedItemCount >= 2) {
                        spriteCount = 2;
                    } else {
                        spriteCount = 1;
                        //只有一个道具图标需要卸载另一个
                        itemSprites[1].setFrameVisible(0, false);
                    }
                    for (int i = 0; i < spriteCount; i++) {
                        // The icons loaded here are for the visible window starting at itemIndex.
                        itemSprites[i].loadImage("/SupernaturalHouse/item_image/i" + itemSlots[itemIndex + i] + ".png");
                    }
                }
                popupAnim.setSequence(0, 10, false, 0);
                popupOpening = true;
                //记下打开菜单前的状态，关闭时返回
                effectId = exitState;
                setMode(STATE_ITEM_MENU);
            }
        }
    }


    private void handleCardInput() {
        if (popupAnim.isFinished(0)) {
            if (menuVisible) {
                menuVisible = false;
                if (ownedItemCount > 0) {
                    for (int i = 0; i < 2; i++) {
                        itemSprites[i].setFrameVisible(0, false);
                    }
                }
            }
        }
        if (MainCanvas.isKeyPressed(1)) {
            cardIndex++;
            if (cardIndex >= ArrayUtil.seatCount - 1) {
                cardIndex = 0;
            }
            // seatX is read from the back. With seatCount of 5, cardIndex cycles 0..3 and picks
            // seatX[4] down to seatX[1], so these keys never reach seatX[0].
            cardPick = seatX[ArrayUtil.seatCount - 1 - cardIndex];
            cursorSprite.setOffsetDefault(cardPick, cardX, 0);
            return;
        } else if (MainCanvas.isKeyPressed(2)) {
            cardIndex--;
            if (cardIndex < 0) {
                cardIndex = (ArrayUtil.seatCount - 2);
            }
            cardPick = seatX[ArrayUtil.seatCount - 1 - cardIndex];
            cursorSprite.setOffsetDefault(cardPick, cardX, 0);
            return;
        } else if (MainCanvas.isKeyPressed(16) || MainCanvas.isKeyPressed(16384) ||
                MainCanvas.isKeyPressed(65536)) {
            cursorSprite.setDirty(0, false);
            if (actionCode == 12) {
                count = 0;
                setMode(STATE_PICK_CARD);
            } else {
                score = 0;
                setResultMode(3);
            }
        }
    }


    /**
     * 设置结果状态
     *
     * @param x 结果类型
     */
    private void setResultMode(int x) {
        menuType = x;
        //总是讲运行次数重置为0
        messageTimer = 0;
        if (menuType == 0) {
            for (int i = 1; i < 5; i++) {
                confirmButtons.setDirty(i, false);
            }
            specialAnim.setSequence(0, 0, false, 1);
            SoundManager.getInstance().playSe(7, false);
        }
            //获得称号
        else if (menuType == 5) {
            String msg = "\u606d\u559c\u60a8\u83b7\u5f97\u4e86\n[ x ]\u79f0\u53f7";
            int tmp = "\u606d\u559c\u60a8\u83b7\u5f97\u4e86\n[ x ]\u79f0\u53f7".indexOf("x");
            messageText = msg.substring(0, tmp);
            //取第一个为true的称号
            for (int i = 0; i < 10; i++) {
                if (achievements[i]) {
                    messageText += DoudizhuTexts.childNames[i];
                    //显示之后标记为false
                    achievements[i] = false;
                    break;
                }
            }
            messageText += msg.substring(tmp + 1);
            confirmButtons.setDirty(0, true);
            for (int i = 1; i < 5; i++) {
                confirmButtons.setDirty(i, false);
            }
            dialogBox.wrapText(messageText);
            confirmButtons.setSequence(0, 9, false, 0);
        }
        else if (menuType == 4) {
            confirmButtons.setDirty(0, true);
            for (int i = 1; i < 5; i++) {
                confirmButtons.setDirty(i, false);
            }
            dialogBox.wrapText(messageText);
            confirmButtons.setSequence(0, 9, false, 0);
        }
        else if (menuType != 3 && menuType != 2) {
            //获得星座卡牌
            if (menuType == 6) {
                String msg = "\u606d\u559c\u60a8\u83b7\u5f97\u4e86\n[ x ]\u661f\u5ea7\u5361\u724c";
                int tmp = "\u606d\u559c\u60a8\u83b7\u5f97\u4e86\n[ x ]\u661f\u5ea7\u5361\u724c".indexOf("x");
                //取占位符前面的部分
                messageText = msg.substring(0, tmp);
                // levelIndex must be a valid index into zodiacNames.
                messageText += DoudizhuTexts.zodiacNames[levelIndex];
                messageText += msg.substring(tmp + 1);
                confirmButtons.setDirty(0, true);
                for (int i = 1; i < 5; i++) {
                    confirmButtons.setDirty(i, false);
                }
                dialogBox.wrapText(messageText);
                confirmButtons.setSequence(0, 9, false, 0);
            }
        }
        else {
            confirmButtons.setDirty(0, true);
            if (menuType == 3) {
                confirmButtons.setSequence(0, 2, false, 0);
                confirmButtons.setSequence(0, 6, false, 3);
            } else if (menuType == 2) {
                confirmButtons.setSequence(0, 1, false, 0);
                confirmButtons.setSequence(0, 8, false, 3);
            }
            confirmButtons.setSequence(0, 7, false, 4);
            for (int i = 1; i < 5; i++) {
                confirmButtons.setDirty(i, true);
            }
        }
        game.clampCamera(-1, -1);
        setMode(STATE_DIALOG);
    }


    /**
     * 推进结果提示框的动画，播放完后按结果收尾
     */
    private void updateStage2() {
        boolean fullyUpdate = false;
        if (confirmButtons == null) {
            return;
        }
        if (menuType == 0) {
            if (messageTimer == 0 && specialAnim.isFinished(1)) {
                specialAnim.setDirty(1, false);
                dialogBox.wrapText(messageText);
                confirmButtons.setSequence(0, 9, false, 0);
                messageTimer++;
            }
            else if (messageTimer > 0) {
                messageTimer++;
                fullyUpdate = true;
            }
        }
        else if (menuType == 5 || menuType == 6 || menuType == 4) {
            // messageTimer is -1 once a box has closed, so counting stops until setResultMode
            // resets it to 0. The box closes after about 20 updates.
            if (messageTimer >= 0) {
                messageTimer++;
                fullyUpdate = true;
            }
        }
        else {
            if (messageTimer == 0) {
                // Results 0 and 1 swap the sequences of slots 1 and 2 each frame while the timer
                // stays 0. The box waits until a choice sets menuCursor to 2 or 3.
                if (menuCursor == 0) {
                    confirmButtons.setSequence(0, 5, false, 1);
                    confirmButtons.setSequence(0, 4, false, 2);
                }
                else if (menuCursor == 1) {
                    confirmButtons.setSequence(0, 4, false, 1);
                    confirmButtons.setSequence(0, 5, false, 2);
                } else if (menuCursor == 2) {
                    confirmButtons.setSequence(0, 3, false, 2);
                    messageTimer++;
                } else if (menuCursor == 3) {
                    confirmButtons.setSequence(0, 3, false, 1);
                    messageTimer++;
                }
            } else if (messageTimer > 0 && ((confirmButtons.isFinished(2) && menuCursor == 2) ||
                    (confirmButtons.isFinished(1) && menuCursor == 3))) {
                fullyUpdate = true;
                messageTimer = 20;
            }
        }

        if (fullyUpdate && messageTimer >= 20) {
            for (int i = 0; i < 5; i++) {
                confirmButtons.setDirty(i, false);
            }
            if (menuType == 3 && confirmButtons.isFinished(1) && menuCursor == 3 && invalidAction == false) {
                setResultMode(0);
                return;
            } else if (menuType == 5) {
                //还有未显示的称号时继续显示
                for (int i = 0; i < 10; i++) {
                    if (achievements[i]) {
                        setResultMode(5);
                        return;
                    }
                }
                dialogBox.resetScroll();
                messageText = null;
                menuCursor = 0;
                messageTimer = -1;
                setMode(effectId);
                menuType = -1;
                game.clampCamera(0,1);
                return;
            }
            else if (menuType == 2) {
                if (menuCursor == 3) {
                    endingStarted = false;
                    game.stage.clear();
                    levelIntro = new SpriteLayer(240, 320, 1);
                    levelIntro.loadImage(ImagePaths.coverImage);
                    levelIntro.layout(120, introY, 33);
                    int tmp = 0;
                    for (int i = 0; i < 13; i++) {
                        tmp += game.historyData[i];
                    }
                    //按13项记录的总和评定等级
                    if (tmp >= 95) {
                        rankLevel = 0;
                    } else if (tmp >= 80) {
                        rankLevel = 1;
                    } else if (tmp >= 70) {
                        rankLevel = 2;
                    } else if (tmp >= 60) {
                        rankLevel = 3;
                    } else if (tmp >= 50) {
                        rankLevel = 4;
                    } else if (tmp >= 40) {
                        rankLevel = 5;
                    } else if (tmp >= 30) {
                        rankLevel = 6;
                    } else {
                        rankLevel = 7;
                    }
                    gradeLetter = new SpriteLayer(240, 320, 1);
                    gradeLetter.loadImage("/GameImg/g_alphabet.png");
                    game.stage.add(background);
                    game.stage.add(backgroundLayer);
                    game.stage.add(cardAnims[1]);
                    game.stage.add(bannerLayer);
                    game.stage.add(cardAnims[2]);
                    game.stage.add(levelIntro);
                    game.stage.add(gradeLetter);
                    game.clampCamera(5,-1);
                    game.updateScene();
                    game.clampCamera(2,-1);
                } else if (menuCursor == 2) {
                    endingStarted = false;
                    cardAnims[0].setDirty(0, true);
                    cardAnims[1].setDirty(0, true);
                    cursorLayer.setVisible(true);
                    for (int i = 0; i < ArrayUtil.seatCount; i++) {
                        scoreBar.setFrameVisible(3 * i, true);
                        scoreBar.setFrameVisible(3 * i + 1, true);
                        scoreBar.setFrameVisible(3 * i + 2, true);
                        columnLayers[i].setFrameVisible(0, true);
                        scoreNumbers.setVisible(i, true);
                    }
                    for (int i = 0; i < 2; i++) {
                        helpPanel.setFrameVisible(i, true);
                        betNumber.setVisible(i, true);
                    }
                    stepPending = true;
                    distribute();
                    actionCount = 0;
                    game.clampCamera(0,1);
                }
            }

            dialogBox.resetScroll();
            messageText = null;
            menuCursor = 0;
            messageTimer = -1;
            setMode(effectId);
            menuType = -1;
        }
    }


    /**
     * 道具选择菜单的更新
     */
    private void updateItemSelect() {
        // Once the open animation finishes, the slot list is rebuilt and only the first two items
        // get cross frames. Only the first item gets the usable or unusable marker.
        if (popupAnim.isFinished(0)) {
            if (popupOpening) {
                cursorX = 205;
                popupOpening = false;
                itemIndex = 0;
                if (ownedItemCount > 0) {
                    int count = 0;
                    for (int i = 0; i < itemCounts.length; i++) {
                        if (itemCounts[i] > 0) {
                            if (count < 2) {
                                if (count == 0) {
                                    //当前状态下不能使用的道具用另一种标记
                                    if ((i >= 0 && i <= 3 && effectId != 20) ||
                                            (i >= 4 && i <= 7 && effectId != 4 && effectId != 5) ||
                                            (i >= 8 && i <= 14 && effectId != 7)) {
                                        popupAnim.setSequence(1, 1, false, 1);
                                    } else {
                                        popupAnim.setSequence(1, 0, false, 1);
                                    }
                                    popupAnim.setOffset(cursorX, GameConfig.promptAnchor[0] + cursorPos * itemSpacing, 0, 1);
                                }

                                itemCrosses.setFrameVisible(count, true);
                            }
                            itemSlots[count] = i;
                            count++;
                        }
                    }
                }
                refreshItems(true);
            }
        }
        if (popupAnim.isFinished(0)) {
            if (menuVisible) {
                menuVisible = false;
                if (ownedItemCount > 0) {
                    for (int i = 0; i < 2; i++) {
                        itemSprites[i].setFrameVisible(0, false);
                    }
                }
                game.updateScene();
                setMode(effectId);
                return;
            }
        }
        if (ownedItemCount > 0) {
            game.showMessage(DoudizhuTexts.landlordSkillEffects[itemSlots[itemIndex + cursorPos]]);
        }
        if (MainCanvas.isKeyPressed(4)) {
            if (ownedItemCount > 1) {
                if (cursorPos == 0) {
                    itemIndex--;
                    if (itemIndex < 0) {
                        // Moving up past the first row wraps to the last pair. With 4 items,
                        // itemIndex becomes 2 and cursorPos becomes 1, which selects itemSlots[3].
                        itemIndex = ownedItemCount - 2;
                        cursorPos = 1;
                    }
                    refreshItems(true);
                } else {
                    cursorPos = 0;
                }
            }
            if ((itemSlots[itemIndex + cursorPos] >= 0 && itemSlots[itemIndex + cursorPos] <= 3 && effectId != 20) ||
                    (itemSlots[itemIndex + cursorPos] >= 4 && itemSlots[itemIndex + cursorPos] <= 7 && effectId != 4 && effectId != 5) ||
                    (itemSlots[itemIndex + cursorPos] >= 8 && itemSlots[itemIndex + cursorPos] <= 14 && effectId != 7)) {
                popupAnim.setSequence(1, 1, false, 1);
                popupAnim.setOffset(205, GameConfig.promptAnchor[0] + cursorPos * itemSpacing, 0, 1);
            } else {
                popupAnim.setSequence(1, 0, false, 1);
                popupAnim.setOffset(205, GameConfig.promptAnchor[0] + cursorPos * itemSpacing, 0, 1);
            }
            return;
        } else if (MainCanvas.isKeyPressed(8)) {
            if (ownedItemCount > 1) {
                if (cursorPos == 1) {
                    itemIndex++;
                    // Moving down past the last row wraps back to the first pair. itemIndex stays
                    // in 0..ownedItemCount-2, so itemIndex + cursorPos stays below ownedItemCount.
                    if (itemIndex > ownedItemCount - 2) {
                        itemIndex = 0;
                        cursorPos = 0;
                    }
                    refreshItems(true);
                } else {
                    cursorPos = 1;
                }
            }
            if ((itemSlots[itemIndex + cursorPos] >= 0 && itemSlots[itemIndex + cursorPos] <= 3 && effectId != 20) ||
                    (itemSlots[itemIndex + cursorPos] >= 4 && itemSlots[itemIndex + cursorPos] <= 7 && effectId != 4 && effectId != 5) ||
                    (itemSlots[itemIndex + cursorPos] >= 8 && itemSlots[itemIndex + cursorPos] <= 14 && effectId != 7)) {
                popupAnim.setSequence(1, 1, false, 1);
                popupAnim.setOffset(205, GameConfig.promptAnchor[0] + cursorPos * itemSpacing, 0, 1);
            } else {
                popupAnim.setSequence(1, 0, false, 1);
                popupAnim.setOffset(205, GameConfig.promptAnchor[0] + cursorPos * itemSpacing, 0, 1);
            }
            return;
        } else if (MainCanvas.isKeyPressed(16) || MainCanvas.isKeyPressed(65536) ||
                MainCanvas.isKeyPressed(16384)) {
            if (ownedItemCount > 0) {
                actionCode = itemSlots[itemIndex + cursorPos];
                if (actionCode == 8 || (actionCode >= 10 && actionCode <= 14)) {
                    if (canUseItem(actionCode)) {
                        cursorSprite.setDirty(0, true);
                        setMode(STATE_PICK_TARGET);
                    }
                } else {
                    score = 0;
                    setResultMode(3);
                }
                resetSelection();
            }
        } else if (MainCanvas.isKeyPressed(32768) && !popupOpening && !menuVisible) {
            resetSelection();
        }
    }


    private void resetSelection() {
        for (int i = 0; i < spriteCount; i++) {
            popupAnim.setDirty(i + 1, false);
            itemCrosses.setFrameVisible(i, false);
            itemMarkers.setVisible(i, false);
            if (ownedItemCount > 0) {
                itemSprites[i].layout(cursorX, GameConfig.promptAnchor[i], 3);
            }
        }


        itemIndex = 0;
        cursorPos = 0;
        menuVisible = true;
        popupAnim.setSequence(0, 11, false, 0);
    }


    private void refreshItems(final boolean init) {
        if (ownedItemCount > 0) {
            int count = 0;
            for (int i = 0; i < itemCounts.length; i++) {
                if (itemCounts[i] > 0) {
                    itemSlots[count] = i;
                    count++;
                }
            }
            for (int i = 0; i < spriteCount; i++) {
                itemSprites[i].loadImage("/SupernaturalHouse/item_image/i" + itemSlots[itemIndex + i] + ".png");
                itemSprites[i].layout(cursorX, GameConfig.promptAnchor[i], 3);
                itemMarkers.setDigits(itemCounts[itemSlots[itemIndex + i]], 2, i);
            }
        }
        // The base frame grows 0, 1, 3, 6 as the item count goes 2, 3, 4, 5, and itemIndex is
        // added to it. Each count and scroll pair therefore gets its own menu frame: 3 items use
        // frames 1–2, 4 items use 3–5, and 5 items use 6–9. With more than 5 items the menu frame
        // is left unchanged.
        switch (ownedItemCount) {
            case 0:
            case 1:
            case 2:
                popupAnim.setSequence(0, 0 + itemIndex, false, 0);
                return;
            case 3:
                popupAnim.setSequence(0, 1 + itemIndex, false, 0);
                return;
            case 4:
                popupAnim.setSequence(0, 3 + itemIndex, false, 0);
                return;
            case 5:
                popupAnim.setSequence(0, 6 + itemIndex, false, 0);
                return;
            default:
                return;
        }
    }


    private boolean canUseItem(int itemId) {
        if (itemId >= 0 && itemId <= 3) {
            if (effectId != 20) {
                messageText = DoudizhuTexts.itemUseErrors[0];
                setResultMode(4);
                return false;
            }
        } else if (itemId >= 4 && itemId <= 7) {
            if (effectId != 4 && effectId != 5) {
                messageText = DoudizhuTexts.itemUseErrors[0];
                setResultMode(4);
                return false;
            }
        } else if (itemId >= 8 && itemId <= 14) {
            if (effectId != 7) {
                messageText = DoudizhuTexts.itemUseErrors[0];
                setResultMode(4);
                return false;
            }
        }
        if (actionCount >= 1) {
            messageText = DoudizhuTexts.itemUseErrors[1];
            setResultMode(4);
            return false;
        }
        return true;
    }


	/**
	 * 执行动作。
	 * @param action - 要执行的操作的ID
	 * @param from - 使用者索引
	 * @param to - 目标索引
	 * @param cards - 牌阵（或null）
	 * @return 该道具用完时返回true
	 */
	private boolean executeAction(int action, int from, int to, Card[] cards) {
		invalidAction = false;
		Card[] picked = null;

		if (!canUseItem(action)) {
			invalidAction = true;
			return false;
		}

		switch (action) {
			case 0:
				// Actions 0 to 3 each build a fresh ordered deck of 54 * deckCount cards, swap chosen
				// indices into the user's block starting at from * handSize + anchorX, and record
				// those positions. anchorX then moves past them so the next such action doesn't
				// overwrite them.
				hints = new Card[54 * ArrayUtil.deckCount];
				for (int k = 0; k < 54 * ArrayUtil.deckCount; ++k) {
					hints[k] = new Card(k);
				}
				for (int k = 0; k < 3; ++k) {
					ArrayUtil.swap(hints, k + 48, from * ArrayUtil.handSize + k + anchorX);
					cellIndexes[k + anchorX] = from * ArrayUtil.handSize + k + anchorX;
				}
				anchorX += 3;
				break;

			case 1:
				hints = new Card[54 * ArrayUtil.deckCount];
				for (int k = 0; k < 54 * ArrayUtil.deckCount; ++k) hints[k] = new Card(k);
				int base = ArrayUtil.randomInt(7);
				for (int k = 0; k < 6; ++k) {
					int offset = ArrayUtil.randomInt(4);
					ArrayUtil.swap(hints, (base + k << 2) + offset, from * ArrayUtil.handSize + k +
							anchorX);
					cellIndexes[k + anchorX] = from * ArrayUtil.handSize + k + anchorX;
				}
				anchorX += 6;
				break;

			case 2:
				hints = new Card[54 * ArrayUtil.deckCount];
				for (int k = 0; k < 54 * ArrayUtil.deckCount; ++k) {
					hints[k] = new Card(k);
				}
				for (int k = 0; k < 1; ++k) {
					ArrayUtil.swap(hints, k + 53, from * ArrayUtil.handSize + k + anchorX);
					cellIndexes[k + anchorX] = from * ArrayUtil.handSize + k + anchorX;
				}
				anchorX++;
				break;

			case 3:
				hints = new Card[54 * ArrayUtil.deckCount];
				for (int k = 0; k < 54 * ArrayUtil.deckCount; ++k) {
					hints[k] = new Card(k);
				}
				if (tableMode == 0) {
					for (int k = 0; k < 2; ++k) {
						ArrayUtil.swap(hints, k + 52, from * ArrayUtil.handSize + k + anchorX);
						cellIndexes[k + anchorX] = from * ArrayUtil.handSize + k + anchorX;
					}
					anchorX += 2;
					// This break leaves the switch, so the two-set loop below runs only when tableMode
					// is nonzero.
					break;
				}
				// With tableMode nonzero, indices 52, 53, 106 and 107 are taken: the last two cards of
				// each 54-card set. They go into four consecutive slots.
				for (int k = 0; k < 2; ++k) {
					for (int m = 0; m < 2; ++m) {
						ArrayUtil.swap(hints, k * 54 + 52 + m, from * ArrayUtil.handSize + (k << 1) +
								m + anchorX);
						cellIndexes[(k << 1) + m + anchorX] = from * ArrayUtil.handSize + (k << 1) + m +
								anchorX;
					}
				}
				anchorX += 4;
				break;

			case 4:
				deckAnim.setDirty(0, false);
				bottomView.setCards(bottomCards);
				break;

			case 5:
				for (int k = 0; k < ArrayUtil.seatCount - 1; ++k) {
					opponentViews[k].setCards(hands[k].getItems());
				}
				break;

			case 6:
				bidPending = true;
				break;

			case 7:
				multiplier <<= 1;
				if (multiplier > 999) {
					multiplier = 999;
				}
				betNumber.setValue(multiplier, 3, 1, 2);
				break;

			case 8:
				hands[to].lock(1);
				break;

			case 9:
				for (int k = 0; k < ArrayUtil.seatCount; k++) {
					hands[k].lock(1);
				}
				break;

			case 10:
				if (hands[to].size() == 1) {
					invalidAction = true;
				}

				if (!invalidAction) {
					picked = new Card[] { hands[to].first() };
					hands[to].removeItems(picked);
					hands[from].fillAll(picked);
					handView.setCards(hands[from].getItems());
				}
				break;

			case 11:
				// The card at index 1 (or index 3 with two sets) must be rank 15, and the hand
				// must hold more than that many cards. Then deckCount << 1 cards are moved from the
				// front: 2 for one set, 4 for two.
				if (tableMode == 0) {
					if (hands[to].size() <= 2) {
						invalidAction = true;
					}
					else if (hands[to].getItems()[1].getRank() != 15) {
						invalidAction = true;
					}
				}
				else {
					if (hands[to].size() <= 4) {
						invalidAction = true;
					}
					else if (hands[to].getItems()[3].getRank() != 15) {
						invalidAction = true;
					}
				}

				if (!invalidAction) {
					for (int k = 0; k < ArrayUtil.deckCount << 1; ++k) {
						picked = new Card[] { hands[to].first() };
						hands[to].removeItems(picked);
						hands[from].fillAll(picked);
						handView.setCards(hands[from].getItems());
					}
				}
				break;

			case 12:
				int cardIndex = ArrayUtil.randomInt(hands[to].size());
				picked = new Card[] { hands[to].getItems()[cardIndex] };
				hands[to].removeItems(picked);
				hands[from].fillAll(picked);
				hands[from].removeItems(cards);
				hands[to].fillAll(cards);
				handView.setCards(hands[from].getItems());
				break;

			case 13:
				picked = new Card[] { hands[from].last() };
				hands[from].removeItems(picked);
				hands[to].fillAll(picked);
				handView.setCards(hands[from].getItems());
				cellFrame.setDigits(hands[to].size(), 2, to + 1);
				break;

			case 14:
				if (hands[to].size() <= 3) {
					invalidAction = true;
					break;
				}
				opponentViews[to].setCards(hands[to].getItems());
				break;
		}

		if (invalidAction) {
			messageText = DoudizhuTexts.characterNames[characterTypes[from]] +
					DoudizhuTexts.itemUseErrors[2];
			setResultMode(4);
			return false;
		}

		else {
			String text = DoudizhuTexts.characterNames[characterTypes[from]] +
					DoudizhuTexts.skillEffectNotes[action].substring(1);
			messageText = text;
			int tIndex, bIndex;

			// "t" 替换为目标角色名
			if ((tIndex = messageText.indexOf("t")) != -1) {
				messageText = text.substring(0, tIndex);
				messageText += DoudizhuTexts.characterNames[characterTypes[to]];
				messageText += (text).substring(tIndex + 1);
			}

			String prev = messageText;

			// "b" 替换为所取牌的点数
			if ((bIndex = messageText.indexOf("b")) != -1) {
				messageText = prev.substring(0, bIndex);
				if (picked != null) {
					if (picked[0].getRank() == 16) {
						messageText += DoudizhuTexts.cardRanks[5];
					}

					else if (picked[0].getRank() == 15) {
						messageText += DoudizhuTexts.cardRanks[4];
					}

					else if (picked[0].getRank() == 13) {
						messageText += "2";
					}

					else if (picked[0].getRank() >= 8 && picked[0].getRank() <= 11) {
						messageText += DoudizhuTexts.cardRanks[picked[0].getRank() - 8];
					}

					else {
						messageText += picked[0].getRank() + 3;
					}
				}
				messageText += prev.substring(bIndex + 1);
			}

			if (action >= 0 && action <= 3) {
				distribute();
			}

			++actionCount;
			--itemCounts[action];

			// The saved stock drops only in playMode 0 and only before the game has finished.
			if (playMode == 0 && !isInitialState()) {
				--game.recordData[action];
			}

			// A true result means this item has just run out, which also lowers ownedItemCount.
			if (itemCounts[action] == 0) {
				--ownedItemCount;
				return true;
			}
			return false;
		}
	}


	/**
	 * 更新槽位。
	 */
	private void updateSlots() {
		final boolean[] flags = new boolean[ArrayUtil.seatCount];

		if (endingStarted) {
			return;
		}

		if (clockAnims == null) {
			return;
		}

		for (int i = 0; i < ArrayUtil.seatCount; ++i) {
			SpriteAnimator clock;
			if ((clock = clockAnims[i]).getFrameIndex(0) == 2) {
				if (columnTexts[i] != null) {
					if (columnScores[i] == 0) {
						cardTexts[i].resetScroll();
						cardCounts[i].resetScroll();
						cardTexts[i].wrapText(columnTexts[i]);
					} else {
						cardTexts[i].resetScroll();
						cardCounts[i].resetScroll();
						cardCounts[i].wrapText(columnTexts[i]);
					}
				}
				columnTexts[i] = null;
			}

			SpriteAnimator clock2;
			if ((clock2 = clockAnims[i]).getFrameIndex(0) >= 3) {
				cardTexts[i].resetScroll();
				cardCounts[i].resetScroll();
				if (i == speakerIndex) {
					speakerIndex = -1;
				}
			}

			SpriteAnimator clock3;
			if ((clock3 = clockAnims[i]).isFinished(0)) {
				clockAnims[i].setDirty(0, false);
			}

			if (columnStates != null) {
				switch (columnStates[i]) {
					case 0:
						flags[i] = false;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][4];

						if (readyCount >= 3) {
							flags[i] = true;
							columnFlags[i] = actionCounts[i];
							readyCount = 0;
							columnStates[i] = -1;
							break;
						}

						SpriteAnimator card;
						if ((card = cardAnims[i]).isFinished(0)) {
							++readyCount;
						}
						break;

					case 1:
						flags[i] = true;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][2];
						break;

					case 2:
						flags[i] = true;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][2];
						actionCounts[i] = GameConfig.animationTable[characterTypes[i]][2];
						break;

					case 3:
						flags[i] = false;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][5];

						if (readyCount >= 3) {
							flags[i] = true;
							columnFlags[i] = actionCounts[i];
							readyCount = 0;
							columnStates[i] = -1;
							break;
						}

						if ((card = cardAnims[i])
								.isFinished(0)) {
							++readyCount;
						}
						break;

					case 4:
						flags[i] = false;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][3];
						if (readyCount >= 3) {
							flags[i] = true;
							columnFlags[i] = GameConfig.animationTable[characterTypes[i]][2];
							readyCount = 0;
							columnStates[i] = -1;
							break;
						}

						if ((card = cardAnims[i])
								.isFinished(0)) {
							++readyCount;
						}
						break;

					case 5:
						flags[i] = true;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][4];
						break;

					case 6:
						flags[i] = true;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][5];
						break;
				}
			}

			if (characterTypes == null || columnFlags == null) {
				continue;
			}

			// The last column uses no handStages offset. The others add it to the sequence
			// index.
			if (i == ArrayUtil.seatCount - 1) {
				cardAnims[i].setFirstSequence(characterTypes[i], columnFlags[i],
						flags[i]);
				continue;
			}

			if (handStages == null) {
				continue;
			}

			cardAnims[i].setFirstSequence(characterTypes[i], columnFlags[i] +
					handStages[i], flags[i]);
		}
	}


	/**
	 * 构建布局。
	 * @param hideFirst - 为true时不显示cardAnims[0]
	 */
	private void buildLayout(boolean hideFirst) {
		game.stage.clear();
		initLayers(true);
		clockImage = new SpriteSet();
		clockImage.load("/GameImg/clock_forcus.dat", null, new int[0]);
		playerFonts = new BitmapFont[ArrayUtil.seatCount];
		clockAnims = new SpriteAnimator[ArrayUtil.seatCount];

		for (int i = 0; i < clockAnims.length; ++i) {
			clockAnims[i] = new SpriteAnimator(clockImage);
			int i1 = GameConfig.transitionTable[characterIds[i]][0];
			playerFonts[i] = new BitmapFont(Font.getFont(0, 0, 8), BAR_COLORS[i1], 18);
			if (i1 != 0) {
				for (int i2 = 3; i2 <= 8; ++i2) {
					clockAnims[i].recolorFrame(i2, BUTTON_PALETTES[0], BUTTON_PALETTES[i1]);
				}
			}
		}
		createCardTexts();
		game.stage.add(background);
		game.stage.add(backgroundLayer);
		game.stage.add(cardAnims[1]);

		// With hideFirst true, cardAnims[0] is left off the stage.
		if (!hideFirst) {
			game.stage.add(cardAnims[0]);
		}
		game.stage.add(bannerLayer);
		game.stage.add(cardAnims[2]);

		for (int i = 0; i < ArrayUtil.seatCount; ++i) {
			game.stage.add(clockAnims[i]);
			game.stage.add(cardTexts[i]);
			game.stage.add(cardCounts[i]);
		}
		game.clampCamera(0, -1);
		game.updateScene();
	}


	public final void dispose2() {
		background.release();
		background = null;
		backgroundLayer.release();
		backgroundLayer = null;
		bannerLayer.release();
		bannerLayer = null;
		labelOne.release();
		labelOne = null;
		labelTwo.release();
		labelTwo = null;
		levelIcons.release();
		levelIcons = null;
		countLayer.release();
		countLayer = null;
		System.gc();
	}


	/**
	 * 更新舞台。
	 */
	private void updateStage() {
		int count;
		if (cellMode == 13) {
			if (game.progressData[12] == 0) {
				count = 12;
			}

			else {
				count = 13;
			}
		} else {
			count = cellMode;
		}

		try {
			introY += 30;
			if (introY > 280) {
				introY = 280;
				++animTimer;
			}

			if (animTimer == 5) {
				levelMap = new SpriteLayer(240, 320, 1);
				levelMap.loadImage(ImagePaths.pageImage);
				levelMap.layout(120, introY, 33);
				// levelIntro is handed to stage.add before it is released, so these lines must stay
				// in this order.
				game.stage.replace(levelIntro, levelMap);
				if (levelIntro != null) {
					levelIntro.release();
					levelIntro = null;
				}

				labelOne = new SpriteLayer(240, 320, 1);
				labelOne.loadImage(ImagePaths.pageMarginImage0);
				labelOne.layout(11, introY, 36);

				labelTwo = new SpriteLayer(240, 320, 1);
				labelTwo.loadImage(ImagePaths.pageMarginImage1);
				labelTwo.layout(11, introY, 40);

				game.stage.add(labelOne);
				game.stage.add(labelTwo);
			}

			if (levelIntro != null) {
				levelIntro.layout(120, introY, 33);
			}

			if (animTimer == 7) {
				levelIcons = new SpriteLayer(240, 320, 5 | 8);
				levelIcons.loadImage(ImagePaths.pageWordImage);
				game.stage.remove(labelOne);
				game.stage.add(levelIcons);
				countLayer = new NumberSprite(240, 320, 5 | 8);
				countLayer.loadImage(ImagePaths.pageNumImage);

				for (int j = 0; j < count; ++j) {
					levelIcons.setAnimFrame(GameConfig.wideFrames[j][0], GameConfig.wideFrames[j][1], 0,
							13, j, j, true);
					countLayer.setPosition(GameConfig.resultFrames[j][0],
							GameConfig.resultFrames[j][1], 0, j);
				}

				if (count == levelIndex) {
					levelIcons.setAnimFrame(GameConfig.wideFrames[levelIndex][0],
							GameConfig.wideFrames[levelIndex][1], 0, 13, levelIndex, levelIndex, true);
					countLayer.setPosition(GameConfig.resultFrames[levelIndex][0],
							GameConfig.resultFrames[levelIndex][1], 0, levelIndex);
				}

				countLayer.setOutlined(levelIndex);

				for (int j = 0; j < count; ++j) {
					if (j == levelIndex && newRecord) {
						continue;
					}
					if (game.historyData[j] == 0) {
						continue;
					}
					countLayer.setDigits(game.historyData[j], 2, j);
				}

				if (count == levelIndex && !newRecord) {
					countLayer.setDigits(game.historyData[levelIndex], 2, levelIndex);
				}
				game.stage.add(countLayer);
			}

			// Each palette colour lasts maxLevel ticks. Without a new record the timer jumps
			// straight to end. For example, maxLevel 4 with three colours flashes for timer values
			// 8 to 18, and end is 19.
			if (animTimer > 7 && (animTimer - 5 - 2) / GameConfig.maxLevel < GameConfig.paletteRange.length) {
				if (newRecord) {
					countLayer.setDigits(game.historyData[levelIndex], 2, levelIndex);
					countLayer.setColor(GameConfig.paletteRange[(animTimer - 5 - 2) / GameConfig.maxLevel], levelIndex);
				} else {
					animTimer = GameConfig.maxLevel * GameConfig.paletteRange.length + 5 + 2;
				}
			}

			int end =  GameConfig.maxLevel * GameConfig.paletteRange.length + 5 + 2;
			if (animTimer == end) {
				if (count != 13 && game.progressData[count] == 1 &&
						count != levelIndex) {
					statisticAnim.setFirstSequence(1, 0, false);
					statisticAnim.setDirty(0, true);
				}
				else {
					game.clampCamera(5, -1);
				}
			}

			if (animTimer < end) {
				return;
			}

			SpriteAnimator confirm;
			if (count != 13 && game.progressData[count] == 1 && count !=
					levelIndex && (confirm = statisticAnim).isFinished(0)) {
				statisticAnim.setDirty(0, false);
				levelIcons.setAnimFrame(GameConfig.wideFrames[count][0],
						GameConfig.wideFrames[count][1], 0, 13, count, count, true);
				game.clampCamera(5, -1);
			}

			if (!MainCanvas.isKeyPressed(1 << 16) && !MainCanvas.isKeyPressed(16) &&
					!MainCanvas.isKeyPressed(1 << 14)) {
				return;
			}

			if (isInitialState()) {
				buildLayout(false);
				tutorialStep = 34;
				stepPending = false;
				score = 0;
				setMode(35);
				game.clampCamera(-1, -1);
				return;
			}
			game.startLoading(7);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}


    private void setupScreen() {
        this.paused = true;
        this.game.stage.clear();
        this.clearBoard();
        this.showHands(false);
        this.statisticSprites = new SpriteSet();
        this.statisticSprites.load("/GameImg/statistic.dat", (int[]) null, new int[0]);
        this.statisticAnim = new SpriteAnimator(this.statisticSprites);
        this.statisticAnim.setFirstSequence(0, 2, false);
        this.statisticAnim.setOffsetDefault(GameConfig.ringAnchor[0], GameConfig.ringAnchor[1], 0);
        this.characterSprites = null;
        this.characterSprites = new SpriteSet();
        this.characterSprites.load("/CharImg/character.dat", new int[]{this.characterTypes[ArrayUtil.seatCount - 1]}, new int[0]);
        this.characterAnim = new SpriteAnimator(this.characterSprites);
        this.characterAnim.setFirstSequence(this.characterTypes[ArrayUtil.seatCount - 1], 0, false);
        this.characterAnim.setOffsetDefault(GameConfig.bonusAnchor[0], GameConfig.bonusAnchor[1], 0);
        try {
            this.fontLoader = new BitmapFont(ImagePaths.nameFont);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.slideOffset = 176;
        this.nameLabels = new StringRenderer[1];
        this.pointLabels = new StringRenderer[1];
        this.winLabels = new StringRenderer[1];
        for (int k = 0; k < 1; ++k) {
            String name = DoudizhuTexts.characterNames[this.characterTypes[ArrayUtil.seatCount - 1]];
            this.nameLabels[0] = StringRenderer.create(this.fontLoader, name);
            this.nameLabels[0].setPosition(GameConfig.dialogFrames[1][0] + 12 + (-1 * this.slideOffset), GameConfig.dialogFrames[1][1], 0);
            String moves = "" + this.game.selectedDifficulty;
            this.pointLabels[0] = StringRenderer.create(this.fontLoader, moves);
            this.pointLabels[0].setPosition(GameConfig.dialogFrames[1][0] + 140 + (-1 * this.slideOffset), GameConfig.dialogFrames[1][1], 72);
            String rules = "" + this.game.unlockLevel;
            this.winLabels[0] = StringRenderer.create(this.fontLoader, rules);
            this.winLabels[0].setPosition(GameConfig.dialogFrames[1][0] + 178 + (-1 * this.slideOffset), GameConfig.dialogFrames[1][1], 72);
        }

        this.game.stage.add(this.background);
        this.game.stage.add(this.backgroundLayer);
        this.game.stage.add(this.bannerLayer);
        this.game.stage.add(this.statisticAnim);
        this.game.stage.add(this.characterAnim);
        for (int k = 0; k < 1; ++k) {
            this.game.stage.add(this.nameLabels[0]);
            this.game.stage.add(this.pointLabels[0]);
            this.game.stage.add(this.winLabels[0]);
        }

        this.game.stage.add(this.confirmButtons);
        this.game.stage.add(this.dialogBox);
        this.game.clampCamera(5, -1);
        this.game.updateScene();
    }


    // Slides the result labels in, animates the rating, then waits for the confirm key.
    private void updateTimer2() {
        this.slideOffset -= 11;
        if (this.slideOffset < 0) {
            this.slideOffset = 0;
        }

        if (this.slideOffset == 0 && this.animTimer >= 0) {
            if (!this.paused) {
                ++this.animTimer;
                if ((this.animTimer - GameConfig.initialLevel) / GameConfig.speedLevel >= GameConfig.paletteRange.length) {
                    this.animTimer = GameConfig.speedLevel * (GameConfig.paletteRange.length - 1) + GameConfig.initialLevel;
                    this.statisticAnim.setFirstSequence(0, 1, false);
                    if (this.rating <= 4) {
                        this.characterAnim.setFirstSequence(0, 20, true);
                    } else if (this.rating <= 7) {
                        this.characterAnim.setFirstSequence(0, 10, true);
                    } else {
                        this.characterAnim.setFirstSequence(0, 5, true);
                    }

                    // The levelIndex < 12 test keeps the index inside the twelve history entries.
                    // Setting rankingData to 1 makes effect 33 fire once per choice.
                    if (this.levelIndex < 12 && this.game.historyData[this.levelIndex] >= 9 && this.game.rankingData[this.levelIndex] == 0) {
                        this.effectId = 33;
                        this.setResultMode(6);
                        this.game.rankingData[this.levelIndex] = 1;
                    }

                    this.resultReady = true;
                    this.game.clampCamera(5, -1);
                }
            } else {
                this.animTimer = GameConfig.speedLevel * (GameConfig.paletteRange.length - 1) + GameConfig.initialLevel;
                this.resultReady = true;
            }
        }

        // The rating is added to the stage only on the tick where the timer equals initialLevel, so
        // it is added once. While paused it is never shown.
        if (!this.paused && this.animTimer >= GameConfig.initialLevel) {
            try {
                this.ratingNumber.setDigits(this.rating, 2, 0);
                this.ratingNumber.setColor(GameConfig.paletteRange[(this.animTimer - GameConfig.initialLevel) / GameConfig.speedLevel], 0);
                if (this.animTimer == GameConfig.initialLevel) {
                    this.game.stage.add(this.ratingNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.animTimer <= 1) {
            if (!this.paused) {
                for (int j = 0; j < ArrayUtil.seatCount; ++j) {
                    // Even rows slide in from the left and odd rows from the right, by the
                    // remaining slideOffset.
                    this.rankLabels[j].setPosition(GameConfig.dialogFrames[j][0] + ((j % 2 == 0 ? -1 : 1) * this.slideOffset), GameConfig.dialogFrames[j][1], 0);
                    this.nameLabels[j].setPosition(GameConfig.dialogFrames[j][0] + 12 + ((j % 2 == 0 ? -1 : 1) * this.slideOffset), GameConfig.dialogFrames[j][1], 0);
                    this.pointLabels[j].setPosition(GameConfig.dialogFrames[j][0] + 140 + ((j % 2 == 0 ? -1 : 1) * this.slideOffset), GameConfig.dialogFrames[j][1], 72);
                    this.winLabels[j].setPosition(GameConfig.dialogFrames[j][0] + 178 + ((j % 2 == 0 ? -1 : 1) * this.slideOffset), GameConfig.dialogFrames[j][1], 72);
                    this.rankLabels[j].setClipFromArray(GameConfig.viewBounds);
                    this.nameLabels[j].setClipFromArray(GameConfig.viewBounds);
                    this.pointLabels[j].setClipFromArray(GameConfig.viewBounds);
                    this.winLabels[j].setClipFromArray(GameConfig.viewBounds);
                }
            } else {
                for (int j = 0; j < 1; ++j) {
                    this.nameLabels[0].setPosition(GameConfig.dialogFrames[1][0] + 12 + (-1 * this.slideOffset), GameConfig.dialogFrames[1][1], 0);
                    this.pointLabels[0].setPosition(GameConfig.dialogFrames[1][0] + 140 + (-1 * this.slideOffset), GameConfig.dialogFrames[1][1], 72);
                    this.winLabels[0].setPosition(GameConfig.dialogFrames[1][0] + 178 + (-1 * this.slideOffset), GameConfig.dialogFrames[1][1], 72);
                    this.nameLabels[0].setClipFromArray(GameConfig.viewBounds);
                    this.pointLabels[0].setClipFromArray(GameConfig.viewBounds);
                    this.winLabels[0].setClipFromArray(GameConfig.viewBounds);
                }
            }
        }

        if (this.resultReady && MainCanvas.isKeyPressed(16384)) {
            if (!this.paused) {
                this.setMode(34);
                int resultIndex;
                if (this.cellMode >= 13) {
                    resultIndex = 12;
                } else {
                    resultIndex = this.cellMode;
                }

                this.game.stage.clear();
                this.showHands(false);
                this.levelIntro = new SpriteLayer(240, 320, 1);
                this.levelIntro.loadImage(ImagePaths.coverImage);
                this.levelIntro.layout(120, this.introY, 33);
                this.statisticSprites = new SpriteSet();
                this.statisticSprites.load("/GameImg/statistic.dat", (int[]) null, new int[0]);
                this.statisticAnim = new SpriteAnimator(this.statisticSprites);
                this.statisticAnim.setFirstSequence(1, -1, false);
                this.statisticAnim.setOffset(GameConfig.wideFrames[resultIndex][0], GameConfig.wideFrames[resultIndex][1], 0, 0);
                if (this.levelIndex == 12 && this.winnerSeat == ArrayUtil.seatCount - 1) {
                    this.game.bonusFlag = true;
                }

                // unlockedScenes is filled only when the entry was still 0, so clearing the same entry
                // again leaves it untouched. Entry 1 records 1, 13 and 14 together.
                if (this.cellMode - this.levelIndex == 1) {
                    if (this.game.progressData[resultIndex] == 0) {
                        if (resultIndex == 1) {
                            this.game.unlockedScenes = new int[3];
                            this.game.unlockedScenes[0] = 1;
                            this.game.unlockedScenes[1] = 13;
                            this.game.unlockedScenes[2] = 14;
                        } else {
                            this.game.unlockedScenes = new int[1];
                            this.game.unlockedScenes[0] = resultIndex;
                        }
                    }

                    this.game.progressData[resultIndex] = 1;
                }

                // Entry 12 stays set only if all twelve history entries are at least 9. Otherwise
                // it is reset and unlockedScenes is cleared, including any value set just above.
                if (resultIndex == 12) {
                    if (this.game.progressData[resultIndex] == 0) {
                        this.game.unlockedScenes = new int[1];
                        this.game.unlockedScenes[0] = resultIndex;
                    }

                    this.game.progressData[resultIndex] = 1;

                    for (int k2 = 0; k2 < 12; ++k2) {
                        if (this.game.historyData[k2] < 9) {
                            this.game.progressData[resultIndex] = 0;
                            this.game.unlockedScenes = null;
                            break;
                        }
                    }
                }

                MainCanvas.miniGamePlayed = false;
                this.game.progressData[13] = 1;
                this.game.progressData[14] = 1;
                this.game.saveGame();
                this.game.stage.add(this.background);
                this.game.stage.add(this.backgroundLayer);
                this.game.stage.add(this.bannerLayer);
                this.game.stage.add(this.levelIntro);
                this.game.stage.add(this.statisticAnim);
                this.game.stage.add(this.confirmButtons);
                this.game.stage.add(this.dialogBox);
                this.game.clampCamera(-1, -1);
                this.game.updateScene();
                // Clearing resultReady and the timer stops the same key press from being acted on
                // again until the count-up finishes.
                this.resultReady = false;
                this.animTimer = 0;
                return;
            }

            if (this.game.difficulty > 0) {
                this.game.startLoading(4);
                return;
            }

            this.recordHighScore();
            this.game.startLoading(10);
        }
    }


    private void selectPiece() {
        this.handView.setMode(1);
        if (this.playCodes[0] == 7 || this.playCodes[0] == 8 || this.playCodes[0] == 10 || this.playCodes[0] == 11 || this.playCodes[0] == 12 || this.playCodes[0] == 13 || this.playCodes[0] == 9 && this.playCodes[1] >= 8 || this.playCodes[1] >= 11) {
            this.setSeatState(this.activeSeat, 0);
            if (this.lastPlaySeat != -1) {
                if (equalFlags(this.landlordSeat != this.activeSeat,
                        this.lastPlaySeat == this.landlordSeat)) {
                    this.pickLabel(this.lastPlaySeat, 7);
                } else {
                    this.pickLabel(this.lastPlaySeat, 6);
                }
            }
        }

        boolean isBomb = this.playCodes[0] == 7 || this.playCodes[0] == 8 || this.playCodes[0] == 10 || this.playCodes[0] == 11 || this.playCodes[0] == 12 || this.playCodes[0] == 13 || this.playCodes[0] == 9 || this.playCodes[1] >= 8;

        if (isBomb && this.lastPlaySeat != -1) {
            if (equalFlags(this.landlordSeat != this.activeSeat,
                    this.lastPlaySeat == this.landlordSeat)) {
                this.setSeatState(this.lastPlaySeat, 4);
            } else {
                this.setSeatState(this.lastPlaySeat, 3);
            }
        }

        if (this.playCodes[0] != 7 && this.playCodes[0] != 8) {
            this.pickLabel(this.activeSeat, 2);
        } else {
            this.pickLabel(this.activeSeat, 3);
        }

        // The old lastPlaySeat must be read by the label and cursor calls above before it is
        // replaced with the seat that just played.
        this.lastPlaySeat = this.activeSeat;
        this.restoreData();
        this.cardGrid[this.activeSeat] = this.hands[this.activeSeat].sorted;
        this.hands[this.activeSeat].removeSortedItems();
        // An emptied hand ends the round and makes this seat the dealer. For the last seat,
        // landlordWins counts wins while it is also the current seat, and farmerWins counts the
        // others.
        if (this.hands[this.activeSeat].isEmpty()) {
            if (this.activeSeat == ArrayUtil.seatCount - 1) {
                if (this.landlordSeat == this.activeSeat) {
                    this.game.landlordWins++;
                } else {
                    this.game.farmerWins++;
                    if (this.hands[this.landlordSeat].size() == 1) {
                        this.autoPlay = true;
                    }
                }
            }

            this.finished = true;
            this.winnerSeat = this.activeSeat;
        }

        if (!this.finished) {
            this.count = 0;
        }

        if (this.playCodes[0] == 3 || this.playCodes[0] == 12 || this.playCodes[0] == 4 || this.playCodes[0] == 13 || this.playCodes[0] == 5 || this.playCodes[0] == 6) {
            SortedItemList.applyOrdering(this.cardGrid[this.activeSeat], this.playCodes);
        }

        this.score = 0;
        this.flag = 0;
        this.applyMultiplier();
        this.betNumber.setValue(this.multiplier, 3, 1, 2);
        // For example, bidValue 2 and multiplier 3 give pointDelta 6.
        this.pointDelta = this.bidValue * this.multiplier;
        this.setCounter(TURN_PLAYED);
    }


    private void resetSelection2() {
        this.setCounter(4);
        this.flag = 0;
    }


    /**
     * Checks the selected cards against lastPlayCodes and either commits the play (stage 25) or
     * reverts the selection. Both arrays are read at indices 0 to 2, so codesOf must return at
     * least three entries.
     */
    private void validateMove() {
        try {
            HandAnalyzer piece = this.hands[this.activeSeat];
            this.playCodes = piece.parent.encode(SortedItemList.codesOf(piece.sorted));
            byte[] played = this.playCodes;
            byte[] last = this.lastPlayCodes;
            // whether the selected cards beat the previous play
            boolean beats = false;
            if (played[0] != 120) {
                if (played[0] != 8 && last[0] != 120) {
                    if (played[0] == last[0]) {
                        if (played[2] == last[2] && played[1] > last[1] || played[2] > last[2] && played[0] == 7) {
                            beats = true;
                        }
                    } else if (last[0] != 8 && played[0] == 7) {
                        beats = true;
                    }
                } else {
                    beats = true;
                }
            }

            if (beats) {
                int state = 0;
                int subState = -1;
                // Parsed as (last seat, not the current seat, tableMode 0) or tableMode 1 or the current
                // seat is last.
                if (this.activeSeat == ArrayUtil.seatCount - 1 && this.landlordSeat != this.activeSeat && this.tableMode == 0 || this.tableMode == 1 || this.landlordSeat == ArrayUtil.seatCount - 1) {
                    this.blocked = false;
                }

                if (this.landlordSeat != ArrayUtil.seatCount - 1 || this.activeSeat != ArrayUtil.seatCount - 1) {
                    this.canDeal = false;
                }

                if (this.playCodes[0] != 0 && this.activeSeat == ArrayUtil.seatCount - 1) {
                    this.canUndo = false;
                }

                if (this.playCodes[0] == 8) {
                    if (this.activeSeat == ArrayUtil.seatCount - 1 && this.lastPlayCodes[0] == 7) {
                        this.allowRedeal = true;
                    }

                    this.bombEffectActive = true;
                    if (this.tableMode == 0) {
                        state = 4;
                        subState = 0;
                    } else {
                        state = 2;
                        subState = 0;
                    }
                } else if (this.playCodes[0] == 7) {
                    this.bombEffectActive = true;
                    state = 3;
                    subState = 1;
                    this.specialAnim.setSequence(3, 2, false, 1);
                    this.specialAnim.setOffset(GameConfig.tileCoordsB[0][0], GameConfig.tileCoordsB[0][1], 0, 1);
                } else if (this.playCodes[0] != 12 && this.playCodes[0] != 13) {
                    if (this.hands[this.activeSeat].sorted.length >= 7) {
                        this.bombEffectActive = true;
                        state = 1;
                        subState = 0;
                    }
                } else {
                    this.bombEffectActive = true;
                    state = 3;
                    subState = 0;
                }

                this.specialAnim.setSequence(state, subState, false, 0);
                this.score = 0;
                this.setMode(25);
                return;
            }

            // A rejected play is reverted with onRerun. On the player's turn it also drops back to
            // step 23 with stepPending off.
            this.hands[this.activeSeat].deselectAll();
            if (this.tutorial) {
                this.tutorialStep = 23;
                this.stepPending = false;
                this.resetSelection2();
                return;
            }

            this.resetSelection2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * pauseRequested is raised before the stage is rebuilt with only the background, backgroundLayer
     * and bannerLayer.
     */
    public final void restoreScreen() {
        try {
            MainCanvas.pauseRequested = true;
            this.game.stage.clear();
            this.game.stage.add(this.background);
            this.game.stage.add(this.backgroundLayer);
            this.game.stage.add(this.bannerLayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void resume() {
        this.game.stage.clear();
        this.registerSprites();
    }

    /**
     * Starts the active seat's turn: the clock is refilled, the seat's previous play is taken off
     * the table, and clearSeat sends the play loop back to TURN_START with the frame count
     * cleared.
     */
    private void startTurn() {
        this.resetTimer();
        if (this.activeSeat < 0) {
            return;
        }
        this.playedViews[this.activeSeat].setCards((Card[]) null);
        // The player's hand shrinks with every play, so the hand cursor is moved back inside it.
        if (this.count > this.hands[ArrayUtil.seatCount - 1].size() - 1) {
            this.count = 0;
        }
        this.clearSeat();
    }

    /**
     * Runs once the play animation of the active seat has finished, before the turn passes on:
     * the per-play counters are cleared.
     */
    private void clearRound() {
        this.flag = 0;
        this.claimedCount = 0;
    }

    /**
     * Starts the play phase once the landlord is known. The landlord (activeSeat) leads freely:
     * there is no play to beat, and its turn starts with a full clock.
     */
    private void startPlaying() {
        this.lastPlaySeat = -1;
        this.count = 0;
        this.startTurn();
    }

    /**
     * Deals again for a new round, the same way the last step of initStage does for the first
     * round after resetState.
     */
    private void prepareRound() {
        this.distribute();
        this.actionCount = 0;
    }

    /**
     * Resets the round state (resetState, as initStage's step 90 does), then clears what the last
     * round left in the seats' views and the deal counters that state 1 counts up. State 21 sets
     * stepPending after this, so the reset does not undo it.
     */
    private void resetPlayers() {
        this.resetState();
        this.dealCount = 0;
        this.dealFrame = 0;
        this.dealtCards = null;
        this.pendingCard = null;
        this.weakHand = true;
        for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
            this.cardGrid[seat] = null;
            this.playedViews[seat].setCards((Card[]) null);
        }
        for (int seat = 0; seat < ArrayUtil.seatCount - 1; seat++) {
            this.opponentViews[seat].setCards((Card[]) null);
        }
        this.bottomView.setCards((Card[]) null);
        this.handView.setCards((Card[]) null);
    }

    /**
     * Takes the tutorial's speech bubbles off the table.
     */
    private void hideTutorial() {
        for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
            this.clockAnims[seat].setDirty(0, false);
            this.cardTexts[seat].resetScroll();
            this.cardCounts[seat].resetScroll();
        }
    }

    /**
     * Ends the tutorial prompts of this round. Step 99 is past every step that state 7 tests.
     */
    private void endTutorial() {
        this.hideTutorial();
        this.game.clearMessage();
        this.tutorialStep = 99;
    }

    /**
     * Puts the seats' speech bubbles on the result screen, as buildLayout does for the table.
     * clockAnims and playerFonts must already be rebuilt for the result screen.
     */
    private void addResultButtons() {
        this.createCardTexts();
        for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
            this.game.stage.add(this.clockAnims[seat]);
            this.game.stage.add(this.cardTexts[seat]);
            this.game.stage.add(this.cardCounts[seat]);
        }
    }

    /**
     * Drops the plays still lying on the table and the message line.
     */
    private void clearBoard() {
        for (int seat = 0; seat < this.cardGrid.length; seat++) {
            this.cardGrid[seat] = null;
        }
        this.game.clearMessage();
    }

    /**
     * Shows or hides every hand on the table: the seats' plays, the player's hand and the bottom
     * cards.
     */
    private void showHands(boolean visible) {
        for (int seat = 0; seat < ArrayUtil.seatCount; seat++) {
            if (visible && this.hands[seat] != null) {
                this.playedViews[seat].setCards(this.hands[seat].sorted);
            } else {
                this.playedViews[seat].setCards((Card[]) null);
            }
        }
        if (visible && this.hands[ArrayUtil.seatCount - 1] != null) {
            this.handView.setCards(this.hands[ArrayUtil.seatCount - 1].getItems());
        } else {
            this.handView.setCards((Card[]) null);
        }
        this.bottomView.setCards((Card[]) null);
    }

    /**
     * Called by MainCanvas when the player confirms leaving the battle from the pause menu (back to
     * title or exit). A challenge run (playMode 1) records its best score in the high-score table first.
     */
    public final void abandon() {
        if (this.playMode == 1) {
            this.recordHighScore();
        }
    }
}

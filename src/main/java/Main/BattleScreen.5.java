package Main;

import javax.microedition.lcdui.Font;

import unnamed.WrappedTextList;
import unnamed.NumberSprite;
import unnamed.BitmapFont;
import unnamed.HandView;
import unnamed.Card;
import unnamed.GameConfig;
import unnamed.ImagePaths;
import unnamed.FillRect;
import unnamed.SpriteSet;
import unnamed.ArrayUtil;
import unnamed.SpriteAnimator;
import unnamed.SpriteLayer;

/**
 * Battle screen whose resources are built in numbered steps by initStage. A final call outside the
 * step range then either starts the ending or starts play.
 */
public final class BattleScreen extends GameState {
    private MainCanvas game;
    private Card[] hand;
    private FillRect cursorLayer;
    private FillRect borderOuter;
    private FillRect borderInner;
    private FillRect borderShadow;
    private int activeCount;
    private int[] cellIndexes;
    private Card[][] cardGrid;
    private HandView scene;
    private HandView buttonLayer;
    private HandView[] cardSprites;
    private HandView[] discardRacks;
    private SpriteSet deckImage;
    private SpriteSet clockImage;
    private SpriteSet cardRenderer;
    private SpriteSet itemPanelImage;
    private SpriteSet cardEffectImage;
    private SpriteSet confirmImage;
    private SpriteAnimator confirmButtons;
    private SpriteAnimator actionMenu;
    private SpriteAnimator deckAnim;
    private SpriteAnimator cursorLayer2;
    private SpriteAnimator bannerLayer2;
    private SpriteAnimator clockAnimB;
    private SpriteAnimator clockTickAnim;
    private SpriteAnimator arrowSprite;
    private SpriteAnimator[] cardAnims;
    private SpriteAnimator[] clockAnims;
    private SpriteLayer barGraph;
    private SpriteLayer backgroundLayer;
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
    private NumberSprite highlightBuffer;
    private NumberSprite itemMarkers;
    private WrappedTextList backButton;
    private BitmapFont textRenderer;
    private BitmapFont[] columnLabels;
    private String[] columnTexts;
    private int[][][] cellData;
    private int[][] spawnPositions;
    private int shakeStart;
    private int shakeFrames;
    private int shakeDirection;
    private int[] barOffsets;
    private int[] barWidths;
    private int drawIndex;
    private int activeSeat;
    private int stepCount;
    private int waitTicks;
    private int[] characterIds;
    private int[] columnScores;
    private int[] cardOrder;
    private int baseOffset;
    private int cursorY;
    private int mode2;
    private int animStep;
    private int hits;
    private int choiceIndex;
    private int buttonX;
    private int buttonY;
    private int cellStride;
    private int actionCount;
    private int actionTimer;
    private boolean[] cardVisible;
    private int displayRank;
    private boolean bonusReady;
    private boolean autoPlay;
    private boolean fastMode;
    private int mode3;
    private int bestRemainder;
    private boolean endingStarted = false;
    private boolean playerTurn = true;
    private int cardEffectStep;

    // Loads one step of the screen's resources; any other value finishes loading.
    public final void initStage(int game) {
        // Only 0, 10, 20 … 90 do work. Other values from 0 to 97 fall through the switch and do
        // nothing, and anything below 0 or above 97 runs the finishing branch.
        if (game >= 0 && game < 98) {
            switch(game) {
                case 0:
                    this.deck = new Card[54 * ArrayUtil.deckCount];
                    this.cardVisible = new boolean[this.deck.length];
                    this.cellIndexes = new int[6];
                    this.cardGrid = new Card[4][];
                    this.cardEffectImage = new SpriteSet();
                    this.cardEffectImage.load("/GameImg/cardEffect.dat", null, new int[0]);
                    this.arrowSprite = new SpriteAnimator(this.cardEffectImage, 4);
                    break;
                case 10:
                    this.buttonLayer = new HandView(GameConfig.MENU_POSITION[0][0], GameConfig.MENU_POSITION[0][1], ImagePaths.HAND_IMG, GameConfig.MENU_POSITION, GameConfig.MENU_FRAMES, 2);
                    this.buttonX = GameConfig.BUTTON_ANCHOR[0] - 60;
                    this.buttonY = GameConfig.BUTTON_ANCHOR[1] - 26;
                    this.deckImage = new SpriteSet();
                    this.deckImage.load("/GameImg/deck.dat", null, new int[0]);
                    this.deckAnim = new SpriteAnimator(this.deckImage);
                    this.cursorLayer2 = new SpriteAnimator(this.deckImage);
                    break;
                case 20:
                    this.cursorLayer = new FillRect(16777215, 229, 10);
                    this.cursorLayer.placeAt(5, 15, 0);
                    // Three frames per card: frames key*3, key*3+1 and key*3+2 are filled in step
                    // 90.
                    this.barGraph = new SpriteLayer(240, 320, 3 * ArrayUtil.cardCount);
                    this.barGraph.loadImage(ImagePaths.GAUGE_IMG);
                    this.cardOrder = new int[ArrayUtil.cardCount];
                    this.columnLayers = new SpriteLayer[ArrayUtil.cardCount];
                    for (int key = 0; key < ArrayUtil.cardCount; ++key) {
                        // cellData must already hold at least cardCount rows here, although step
                        // 90 is what fills it. Example: cellData[key][0][0] = 10 with baseOffset 5
                        // gives order 16.
                        this.cardOrder[key] = this.cellData[key][0][0] + this.baseOffset + 1;
                    }
                    for (int key = 0; key < ArrayUtil.cardCount; ++key) {
                        this.columnLayers[key] = new SpriteLayer(240, 320, 1);
                        // TB[id][0] also indexes BAR_COLORS and BUTTON_PALETTES below, so it must
                        // stay within 0..4.
                        this.columnLayers[key].loadImage(ImagePaths.NAME_IMG[GameConfig.TB[this.characterIds[key]][0]]);
                        // Orders are read in reverse. With cardCount 4, layer 0 takes cardOrder[3]
                        // and layer 3 takes cardOrder[0].
                        this.columnLayers[key].setAnimFrame(this.cardOrder[ArrayUtil.cardCount - 1 - key], 14, 40, GameConfig.TB[this.characterIds[key]][2], GameConfig.TB[this.characterIds[key]][1], 0, true);
                    }
                    this.barText = new NumberSprite(240, 320, ArrayUtil.cardCount);
                    this.barText.loadImage(ImagePaths.WHITE_NUM_FONT);
                    this.helpPanel = new SpriteLayer(240, 320, 2);
                    this.helpPanel.loadImage(ImagePaths.SCORE_WORD_IMG);
                    this.highlightBuffer = new NumberSprite(240, 320, 2);
                    this.highlightBuffer.loadImage(ImagePaths.SCORE_NUM_SMALL_IMG);
                    // Two images go into the same sprite, small digits first, then large.
                    this.highlightBuffer.loadImage(ImagePaths.SCORE_NUM_IMG);
                    this.clockImage = new SpriteSet();
                    this.clockImage.load("/GameImg/clock_forcus.dat", null, new int[0]);
                    this.bannerLayer2 = new SpriteAnimator(this.clockImage);
                    this.clockAnimB = new SpriteAnimator(this.clockImage);
                    this.columnLabels = new BitmapFont[ArrayUtil.cardCount];
                    this.clockAnims = new SpriteAnimator[ArrayUtil.cardCount];
                    for (int key = 0; key < this.clockAnims.length; ++key) {
                        this.clockAnims[key] = new SpriteAnimator(this.clockImage);
                        int action = GameConfig.TB[this.characterIds[key]][0];
                        this.columnLabels[key] = new BitmapFont(Font.getFont(0, 0, 8),  BAR_COLORS[action], 18);
                        // Palette row 0 holds the colours already in the image, so type 0 needs no
                        // recolouring. Other types swap only frames 3 to 8.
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
                    // The overrides give COORDS indexes 0, 1, 2, 1, 2 for buttons 0 to 4, so only
                    // the first three COORDS rows are read.
                    for (int key = 0; key < 5; ++key, ++action) {
                        if (key == 3) {
                            action = 1;
                        } else if (key == 4) {
                            action = 2;
                        }
                        this.confirmButtons.setOffset(GameConfig.COORDS[action][0], GameConfig.COORDS[action][1], 0, key);
                        this.confirmButtons.setDirty(key, false);
                    }
                    // Uses textRenderer, so it must stay after the font is created earlier in this
                    // step.
                    this.backButton = new WrappedTextList(this.textRenderer, 5, 120, 56, true, 0);
                    this.backButton.setPosition(120, 130, 17);
                    this.backButton.resetScroll();
                    break;
                case 40:
                    this.initLayers(true);
                    break;
                case 50:
                    this.cardSprites = new HandView[ArrayUtil.cardCount];
                    for (int key = 0; key < ArrayUtil.cardCount; ++key) {
                        this.cardSprites[key] = new HandView(GameConfig.MENU_POSITION[0][0], GameConfig.MENU_POSITION[0][1], ImagePaths.HAND_IMG, GameConfig.MENU_POSITION, GameConfig.MENU_FRAMES, 2);
                        // spawnPositions must hold at least cardCount rows before this step.
                        this.cardSprites[key].setOrigin(this.spawnPositions[key][0], this.spawnPositions[key][1], 0);
                    }
                    this.scene = new HandView(GameConfig.JUDGE_POSITION[0][0], GameConfig.JUDGE_POSITION[0][1], ImagePaths.JUDGE_IMG, GameConfig.JUDGE_POSITION, GameConfig.JUDGE_FRAMES, 1);
                    this.scene.setOrigin(GameConfig.IMG_POSITION[0], GameConfig.IMG_POSITION[1], 0);
                    this.columnTexts = new String[ArrayUtil.cardCount];
                    this.columnScores = new int[ArrayUtil.cardCount];
                    break;
                case 60:
                    // One rack fewer than cardCount, so SCORE_POSITION or HAND_POSITION needs
                    // cardCount-1 rows.
                    this.discardRacks = new HandView[ArrayUtil.cardCount - 1];
                    for (int key = 0; key < ArrayUtil.cardCount - 1; ++key) {
                        this.discardRacks[key] = new HandView(GameConfig.MENU_POSITION[0][0], GameConfig.MENU_POSITION[0][1], ImagePaths.HAND_IMG, GameConfig.MENU_POSITION, GameConfig.RACK_FRAMES, 2);
                        if (this.mode2 == 0) {
                            this.discardRacks[key].setOrigin(GameConfig.SCORE_POSITION[key][0], GameConfig.SCORE_POSITION[key][1], 0);
                            continue;
                        }
                        this.discardRacks[key].setOrigin(GameConfig.HAND_POSITION[key][0], GameConfig.HAND_POSITION[key][1], 0);
                    }
                    this.cellFrame = new NumberSprite(240, 320, 4);
                    this.slotIndexes = new int[ArrayUtil.cardCount];
                    this.barOffsets = new int[ArrayUtil.cardCount];
                    this.barWidths = new int[ArrayUtil.cardCount];
                    for (int key = 0; key < ArrayUtil.cardCount; ++key) {
                        // Every slot index starts at -1 on each run of this step.
                        this.slotIndexes[key] = -1;
                        // When mode3 is 1, the last slot takes the game's difficulty. Every other
                        // slot takes cursorY.
                        if (this.mode3 == 1 && key == ArrayUtil.cardCount - 1) {
                            this.slots[key].level = this.game.difficulty;
                        } else {
                            this.slots[key].level = this.cursorY;
                        }
                        this.barWidths[key] = this.baseOffset;
                        // Reads cellData[key][2][0], so cellData needs at least three entries per
                        // row by this step.
                        this.barOffsets[key] = this.cellData[key][2][0];
                    }
                    break;
                case 70:
                    this.createCardTexts();
                    this.backgroundLayer = new SpriteLayer(240, 320, 1);
                    this.backgroundLayer.loadImage(ImagePaths.HAT_IMG);
                    // The null checks let a repeated step 70 keep existing panels. Card texts and
                    // backgroundLayer are rebuilt every time.
                    if (this.borderOuter == null) {
                        this.borderOuter = new FillRect(1587069, GameConfig.RESULT_UI[2], GameConfig.RESULT_UI[3]);
                        this.borderOuter.placeAt(GameConfig.RESULT_UI[0], GameConfig.RESULT_UI[1], 0);
                    }
                    if (this.borderInner == null) {
                        // Each rectangle is inset one pixel per side from the last. A width of 100
                        // gives 100, 98 and 96, stacked into a one-pixel ring pattern.
                        this.borderInner = new FillRect(16777215, GameConfig.RESULT_UI[2] - 2, GameConfig.RESULT_UI[3] - 2);
                        this.borderInner.placeAt(GameConfig.RESULT_UI[0] + 1, GameConfig.RESULT_UI[1] + 1, 0);
                    }
                    if (this.borderShadow == null) {
                        this.borderShadow = new FillRect(1587069, GameConfig.RESULT_UI[2] - 4, GameConfig.RESULT_UI[3] - 4);
                        this.borderShadow.placeAt(GameConfig.RESULT_UI[0] + 2, GameConfig.RESULT_UI[1] + 2, 0);
                    }
                    if (this.arrowSprites == null) {
                        this.arrowSprites = new SpriteLayer(240, 320, 4);
                        this.arrowSprites.loadImage(ImagePaths.CALL_WORD_IMG[0]);
                        for (int key = 0; key < 4; ++key) {
                            this.arrowSprites.setAnimFrame(GameConfig.BUBBLE_POSITION[key][0], GameConfig.BUBBLE_POSITION[key][1], 0, 4, key, key, true);
                            this.arrowSprites.setFrameVisible(key, true);
                        }
                        // The first activeCount bubbles hide here and show in bonusPanel below, so
                        // the two layers complement each other.
                        for (int key = 0; key < this.activeCount; ++key) {
                            this.arrowSprites.setFrameVisible(key, false);
                        }
                    }
                    if (this.bonusPanel == null) {
                        this.bonusPanel = new SpriteLayer(240, 320, 2);
                        this.bonusPanel.loadImage(ImagePaths.CALL_WORD_IMG[1]);
                        for (int key = 0; key < 2; ++key) {
                            this.bonusPanel.setAnimFrame(GameConfig.BUBBLE_POSITION[key][0], GameConfig.BUBBLE_POSITION[key][1], 0, 2, key, key, true);
                            this.bonusPanel.setFrameVisible(key, false);
                        }
                        for (int key = 0; key < this.activeCount; ++key) {
                            this.bonusPanel.setFrameVisible(key, true);
                        }
                    }
                    if (this.pointerLayer == null) {
                        this.pointerLayer = new SpriteLayer(240, 320, 1);
                        this.pointerLayer.loadImage(ImagePaths.CALL_WORD_IMG[2]);
                        // displayRank selects a BUBBLE_POSITION row, so it must name one of the
                        // bubble rows placed above.
                        this.pointerLayer.layout(GameConfig.BUBBLE_POSITION[this.displayRank][0] + GameConfig.TEXT_PADDING[0], GameConfig.BUBBLE_POSITION[this.displayRank][1] + GameConfig.TEXT_PADDING[1], 0);
                    }
                    this.setVisuals(false);
                    break;
                case 80:
                    this.itemPanelImage = new SpriteSet();
                    this.itemPanelImage.load("/GameImg/item_panel.dat", null, new int[0]);
                    this.actionMenu = new SpriteAnimator(this.itemPanelImage, 3);
                    this.itemMarkers = new NumberSprite(240, 320, 2);
                    this.bulletCanvases = new SpriteLayer[2];
                    this.foundationPile = new SpriteLayer(240, 320, 2);
                    this.foundationPile.loadImage("/GameImg/item_x.png");
                    this.itemMarkers.loadImage("/GameImg/item_num.png");
                    // Row spacing is the distance between the first two box positions.
                    this.cellStride = GameConfig.BOX_POS[1] - GameConfig.BOX_POS[0];
                    for (int key = 0; key < 2; ++key) {
                        this.bulletCanvases[key] = new SpriteLayer(240, 320, 1);
                        this.foundationPile.placeFrame(key, 207, GameConfig.NUMBER_POS[key], 0);
                        this.itemMarkers.setPosition(215, GameConfig.NUMBER_POS[key] - 1, 0, key);
                    }
                    this.actionMenu.setOffsetDefault(240, 277, 36);
                    // Shares clockImage, so step 20 must have run first.
                    this.clockTickAnim = new SpriteAnimator(this.clockImage);
                    this.clockTickAnim.setFirstSequence(1, 1, true);
                    break;
                case 90:
                    if (this.mode2 == 0) {
                        // The table is copied element by element, so later writes to cellData
                        // leave GameConfig unchanged. Sizes come from the first row and column, so
                        // the source must be rectangular.
                        this.cellData = new int[GameConfig.ICON_FRAME_INDEX.length][GameConfig.ICON_FRAME_INDEX[0].length][GameConfig.ICON_FRAME_INDEX[0][0].length];
                        for (int key = 0; key < GameConfig.ICON_FRAME_INDEX.length; ++key) {
                            for (int key2 = 0; key2 < GameConfig.ICON_FRAME_INDEX[key].length; ++key2) {
                                for (int i = 0; i < GameConfig.ICON_FRAME_INDEX[key][key2].length; ++i) {
                                    this.cellData[key][key2][i] = GameConfig.ICON_FRAME_INDEX[key][key2][i];
                                }
                            }
                        }
                    } else
                    {
                        this.cellData = new int[GameConfig.ICON_FRAME_INDEX2.length][GameConfig.ICON_FRAME_INDEX2[0].length][GameConfig.ICON_FRAME_INDEX2[0][0].length];
                        for (int key = 0; key < GameConfig.ICON_FRAME_INDEX2.length; ++key) {
                            for (int key2 = 0; key2 < GameConfig.ICON_FRAME_INDEX2[key].length; ++key2) {
                                for (int i = 0; i < GameConfig.ICON_FRAME_INDEX2[key][key2].length; ++i) {
                                    this.cellData[key][key2][i] = GameConfig.ICON_FRAME_INDEX2[key][key2][i];
                                }
                            }
                        }
                    }
                    // Needs barGraph from step 20. Frame key*3+1 is set with -1 where its
                    // neighbours use 0.
                    for (int key = 0; key < ArrayUtil.cardCount; ++key) {
                        this.barGraph.setFrameData(0, 0, 0, key * 3, this.cellData[key][0], 0);
                        this.barGraph.setFrameData(0, 0, 0, key * 3 + 1, this.cellData[key][1], -1);
                        this.barGraph.setFrameData(0, 0, 0, key * 3 + 2, this.cellData[key][2], 0);
                        // Each TB type shifts the source x by 4 pixels, so type 2 adds 8. Types
                        // are taken in reverse card order, matching the name layers.
                        this.barGraph.setSourceOffset(key * 3, GameConfig.ICON_SRC_POSITION[0][0] + 4 * GameConfig.TB[this.characterIds[ArrayUtil.cardCount - 1 - key]][0], GameConfig.ICON_SRC_POSITION[0][1]);
                        this.barGraph.setSourceOffset(key * 3 + 1, GameConfig.ICON_SRC_POSITION[1][0] + 4 * GameConfig.TB[this.characterIds[ArrayUtil.cardCount - 1 - key]][0], GameConfig.ICON_SRC_POSITION[1][1]);
                        this.barGraph.setSourceOffset(key * 3 + 2, GameConfig.ICON_SRC_POSITION[2][0] + 4 * GameConfig.TB[this.characterIds[ArrayUtil.cardCount - 1 - key]][0], GameConfig.ICON_SRC_POSITION[2][1]);
                    }
                    // Runs only after cellData and the bar frames are set up.
                    this.resetState();
            }

        } else {
            // The ending starts only when choiceIndex is 0, historyData[11] is positive and mode3
            // is 0. Otherwise play begins.
            if (this.choiceIndex == 0 && this.game.historyData[11] > 0 && this.mode3 == 0) {
                this.endingStarted = true;
                (this.cardAnims[0]).setDirty(0, false);
                this.cursorLayer.setVisible(false);
                // Hides every per-card bar, name and number, plus both score panels, before the
                // result screen opens.
                for (int key = 0; key < ArrayUtil.cardCount; ++key) {
                    this.barGraph.setFrameVisible(key * 3, false);
                    this.barGraph.setFrameVisible(key * 3 + 1, false);
                    this.barGraph.setFrameVisible(key * 3 + 2, false);
                    this.columnLayers[key].setFrameVisible(0, false);
                    this.barText.setVisible(key, false);
                }
                for (int key = 0; key < 2; ++key) {
                    this.helpPanel.setFrameVisible(key, false);
                    this.highlightBuffer.setVisible(key, false);
                }
                this.setResultMode(2);
                this.game.clampCamera(-1, -1);
            } else {
                // Whose turn it is picks phase 15 at normal speed or phase 20 in fast mode.
                if (this.playerTurn) {
                    this.fastMode = false;
                    this.setPhase(15);
                } else {
                    this.fastMode = true;
                    this.setPhase(20);
                }
                // Cards are dealt after the phase is set, and the action count restarts from zero.
                this.distribute();
                this.actionCount = 0;
            }
        }

    }

    public final int getProgress() {
        return this.progress;
    }

    /**
     * Five entries, one per TB type, matching the five BUTTON_PALETTES rows.
     */
    private static int[] BAR_COLORS = new int[]{10845737, 13454170, 10372801, 3965351, 3315521};
    /**
     * Each row is a pair of colours. Row 0 is the source pair that recolorFrame replaces with the
     * row of the column's type.
     */
    private static int[][] BUTTON_PALETTES = new int[][]{new int[]{16446685, 15189109}, new int[]{16440797, 15168897}, new int[]{16113146, 13137383}, new int[]{15201531, 7787972}, new int[]{15203314, 8443270}};
}

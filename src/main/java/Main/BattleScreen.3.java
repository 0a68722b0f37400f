package Main;

import unnamed.ArrayUtil;
import unnamed.BitmapFont;
import unnamed.Card;
import unnamed.DoudizhuTexts;
import unnamed.FillRect;
import unnamed.GameConfig;
import unnamed.HandView;
import unnamed.NumberSprite;
import unnamed.SpriteAnimator;
import unnamed.SpriteLayer;
import unnamed.SpriteSet;
import unnamed.StringRenderer;
import unnamed.WrappedTextList;

/**
 * 牌局主界面
 */
public final class BattleScreen extends Node {
    private MainCanvas game;
    private FillRect background;
    private FillRect cursorLayer;
    private FillRect borderOuter;
    private FillRect borderInner;
    private FillRect borderShadow;
    private Card[][] cardGrid;
    private Card[] frames;
    private HandView scene;
    private HandView buttonLayer;
    private HandView[] cardSprites;
    private HandView[] discardRacks;
    private SpriteSet cardRenderer;
    private SpriteAnimator confirmButtons;
    private SpriteAnimator actionMenu;
    private SpriteAnimator backButton2;
    private SpriteAnimator bannerLayer;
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
    private SpriteLayer foundationPile;
    private SpriteLayer[] columnLayers;
    private SpriteLayer[] bulletCanvases;
    private NumberSprite cellFrame;
    private NumberSprite barText;
    private NumberSprite highlightBuffer;
    private NumberSprite itemMarkers;
    private StringRenderer[] dealRules;
    private WrappedTextList[] cardTexts;
    private WrappedTextList[] cardCounts;
    private WrappedTextList backButton;
    private BitmapFont[] columnLabels;
    private int[][][] cellData;
    private int[][] colorGrid;
    private int[][] columnPositions;
    private int[] cellIndexes;
    private int[] barOffsets;
    private int[] barWidths;
    private int[] columnFlags;
    private int[] columnStates;
    private int[] actionCounts;
    private int[] difficultyLevels;
    private int[] itemCounts;
    private int[] cardOrder;
    private int[] itemSlots;
    private int drawIndex;
    private int activeCount2;
    private int activeSeat;
    private int delayTicks;
    private int stepCount;
    private int rankLevel2;
    private int waitTicks;
    private int frameCounter = 0;
    private int mode2;
    private int anchorX;
    private int anchorY;
    private int activeCount;
    private int dragState;
    private int displayRank;
    private int mode3;
    private int animStep;
    private int animTimer;
    private int arrowY;
    private int cellMode;
    private int idleTicks;
    private int currentStep;
    private int lastStep;
    private int handOffset;
    private int pendingCount;
    private int buttonX;
    private int buttonY;
    private int columnSel;
    private int hintLimit;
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
    private int fadeStep;
    private boolean bonusEnabled;
    private boolean fastForward;
    private boolean allowRedeal;
    private boolean canMove;
    private boolean canUndo;
    private boolean blocked;
    private boolean canDeal;
    private boolean autoPlay;
    private boolean[] achievements;
    private boolean newRecord;
    private boolean finished3;
    private boolean showTips;
    private boolean playerTurn = true;
    private int pendingIndex;

    /** 重置牌局状态，为新一局做准备 */
    private void resetState() {
        // playerTurn is only ever cleared here. The last branch leaves it as it was before.
        if (mode3 == 2 || mode3 == 1) {
            showTips = true;
            playerTurn = false;
        } else if (game.historyData[0] != 0) {
            showTips = true;
            playerTurn = false;
        } else {
            showTips = false;
        }
        pendingIndex = -1;
        finished3 = false;
        for (int i3 = 0; i3 < this.cardVisible.length; i3++) {
            this.cardVisible[i3] = false;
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
        this.lastColumn = -1;
        this.currentStep = 0;
        this.lastStep = -1;
        this.fastMode = false;
        this.idleTicks = 0;
        this.cellMode = 13;
        int i3 = 0;
        // cellMode becomes the first of the 13 progressData slots that is still 0. For progress
        // {1, 1, 0, ...} it is 2, and it stays 13 when all 13 are set.
        while (true) {
            if (i3 < 13) {
                if (game.progressData[i3] != 0) {
                    i3++;
                } else {
                    this.cellMode = i3;
                    break;
                }
            } else {
                break;
            }
        }
        this.drawIndex = 0;
        this.actionTimer = -1;
        this.pendingCount = 0;
        this.fadeStep = 0;
        this.deckEmpty = false;
        this.arrowY = 0;
        this.animTimer = 0;
        this.animStep = 0;
        this.rankLevel2 = 2;
        this.waitTicks = 0;
        this.delayTicks = 0;
        this.stepCount = 0;
        this.frameCounter = 0;
        this.finished = false;
        this.highlightLevel = 1;
        for (int i4 = 0; i4 < this.difficultyLevels.length; i4++) {
            this.difficultyLevels[i4] = 0;
        }
        this.anchorX = 0;
        this.scratchA = newScratch();
        this.scratchB = newScratch();
        this.selectedIndex = -1;
        this.hoverIndex = -1;
        this.lastIndex = -1;
        this.moveSpeed = 1;
        // Every reset builds new Card objects, each given its own index as id. deckCards must hold
        // 54 * ArrayUtil.factor entries.
        for (int i5 = 0; i5 < 54 * ArrayUtil.factor; i5++) {
            this.deckCards[i5] = new Card(i5);
        }
        if (playerTurn) {
            this.deckIndex = 0;
            this.canDrop = true;
        } else {
            this.deckIndex = ArrayUtil.randomInt(ArrayUtil.divisorC);
            this.handOffset = ArrayUtil.randomInt(ArrayUtil.quotient);
        }
        this.activeCount = 0;
        this.activeSeat = -1;
        this.dragState = 0;
        this.displayRank = 0;
        for (int i6 = 0; i6 < ArrayUtil.divisorC; i6++) {
            barText.setPosition(barOffsets[i6], cellData[0][0][1] + 3, 24, i6);
            // Names are assigned in reverse. With divisorC of 3, seat 0 shows seatNames[2] and
            // seat 2 shows seatNames[0].
            barText.setDigits(seatNames[(ArrayUtil.divisorC - 1) - i6].label, 4, i6);
            SpriteAnimator sprite = clockAnims[i6];
            boolean z = false;
            SpriteAnimator sprite2 = sprite;
            sprite.setDirty(0, z);
            this.columnStates[i6] = -1;
            this.actionCounts[i6] = 0;
            // actionCounts was just zeroed, so columnFlags is zeroed too.
            this.columnFlags[i6] = this.actionCounts[i6];
            this.cardSprites[i6].setCards((Card[]) null);
            this.difficultyLevels[i6] = 0;
        }
        for (int i8 = 0; i8 < 2; i8++) {
            helpPanel.setAnimFrame(GameConfig.exitFrames[i8][0], GameConfig.exitFrames[i8][1], 0, 2, i8, i8, true);
            highlightBuffer.setPosition(GameConfig.exitFrameAlt[i8][0], GameConfig.exitFrameAlt[i8][1], 20, i8);
        }
        highlightBuffer.setValue(this.activeCount, 1, 0, 2);
        highlightBuffer.setValue(this.highlightLevel, 3, 1, 2);
        buttonLayer.setOrigin(this.buttonX, this.buttonY, 0);
        buttonLayer.setCards((Card[]) null);
        deckAnim.setFirstSequence(0, -1, false);
        deckAnim.setOffsetDefault(GameConfig.resultAnchor[0], GameConfig.resultAnchor[1], 0);
        scene.setCursor(bannerLayer2);
        scene.setCards((Card[]) null);
        bannerLayer2.setFirstSequence(1, 0, true);
        // cellIndex must be -1 before the next line, which passes it to clockAnimB.
        this.cellIndex = -1;
        clockAnimB.setFirstSequence(0, this.cellIndex, false);
        for (int i9 = 0; i9 < 4; i9++) {
            cellFrame.setVisible(i9, false);
        }
        this.columnSel = 0;
        this.hintLimit = 0;
        this.cardIndex = 0;
        // With cardIndex 0 this is cardOrder[divisorC - 1], so cardOrder needs at least divisorC
        // entries.
        this.cardPick = this.cardOrder[ArrayUtil.divisorC - 1 - this.cardIndex];
        this.cardX = 14;
        this.clockTickAnim.setOffsetDefault(this.cardPick, this.cardX, 0);
        SpriteAnimator sprite3 = this.clockTickAnim;
        boolean z = false;
        SpriteAnimator sprite4 = sprite3;
        sprite3.setDirty(0, z);
        for (int i10 = 0; i10 < 2; i10++) {
            itemMarkers.setVisible(i10, false);
            foundationPile.setFrameVisible(i10, false);
        }
        this.bonusEnabled = false;
        // A new array starts every slot at 0. Only mode 0 with a preset deal, recorded data, or
        // mode 1 marks any slot.
        this.itemSlots = new int[15];
        if (this.mode3 == 0) {
            int histCount = 0;
            this.fastForward = true;
            // A preset deal marks five fixed slots, so histCount is set to 5 to match.
            if (isPresetDeal()) {
                this.itemSlots[0] = 1;
                this.itemSlots[5] = 1;
                this.itemSlots[8] = 1;
                this.itemSlots[12] = 1;
                this.itemSlots[13] = 1;
                histCount = 5;
            } else {
                int i11 = 0;
                while (i11 < 15) {
                    // Only positive record values count toward histCount. Zero or negative values
                    // are still copied into the slot.
                    this.itemSlots[i11] = game.recordData[i11];
                    if (this.itemSlots[i11] > 0) {
                        histCount++;
                    }
                    i11++;
                }
            }
            this.activeCount2 = histCount;
        } else if (this.mode3 == 1) {
            this.fastForward = false;
            // A spareCounter of 99 means no tile group, which leaves every slot 0 and the count at
            // 0.
            if (MainCanvas.spareCounter != 99) {
                for (int i12 = 0; i12 < 15; i12++) {
                    if (i12 == GameConfig.tileGroups[MainCanvas.spareCounter][0]) {
                        this.itemSlots[i12] = 1;
                    }
                    if (i12 == GameConfig.tileGroups[MainCanvas.spareCounter][1]) {
                        this.itemSlots[i12] = 1;
                    }
                    if (i12 == GameConfig.tileGroups[MainCanvas.spareCounter][2]) {
                        this.itemSlots[i12] = 1;
                    }
                }
                // The count is 3 even if the row names the same slot twice or a slot outside 0 to
                // 14. In that case fewer than three slots are marked.
                this.activeCount2 = 3;
            } else {
                this.activeCount2 = 0;
            }
        } else if (this.mode3 == 2) {
            this.fastForward = false;
        }
        // itemCounts stays null when the count is 0 or below, so readers must check for null.
        if (this.activeCount2 > 0) {
            this.itemCounts = new int[this.activeCount2];
        } else {
            this.itemCounts = null;
        }
    }

    /** 将所有精灵注册到舞台显示列表 */
    public final void registerSprites() {
        // Sprites go onto the stage in this order, so moving a call changes where that sprite sits
        // relative to the others.
        game.stage.add(background);
        game.stage.add(backButton2);
        // In mode 1, cardAnims[2] goes beneath the hands and cardAnims[3] above them. In any other
        // mode, cardAnims[2] takes the upper spot and cardAnims[3] is never added.
        if (this.mode2 == 1) {
            game.stage.add(cardAnims[2]);
        }
        game.stage.add(cardAnims[1]);
        game.stage.add(cardAnims[0]);
        game.stage.add(bannerLayer);
        game.stage.add(deckAnim);
        for (int i3 = 0; i3 < ArrayUtil.divisorC; i3++) {
            game.stage.add(cardSprites[i3]);
        }
        game.stage.add(buttonLayer);
        game.stage.add(cursorLayer2);
        if (this.mode2 == 1) {
            game.stage.add(cardAnims[3]);
        } else {
            game.stage.add(cardAnims[2]);
        }
        game.stage.add(cursorLayer);
        game.stage.add(barGraph);
        for (int i4 = 0; i4 < ArrayUtil.divisorC; i4++) {
            game.stage.add(columnLayers[i4]);
        }
        game.stage.add(barText);
        game.stage.add(helpPanel);
        game.stage.add(highlightBuffer);
        game.stage.add(scene);
        game.stage.add(clockAnimB);
        game.stage.add(cellFrame);
        game.stage.add(borderOuter);
        game.stage.add(borderInner);
        game.stage.add(borderShadow);
        game.stage.add(arrowSprites);
        game.stage.add(bonusPanel);
        game.stage.add(pointerLayer);
        for (int i5 = 0; i5 < ArrayUtil.divisorC; i5++) {
            game.stage.add(clockAnims[i5]);
            game.stage.add(cardTexts[i5]);
            game.stage.add(cardCounts[i5]);
        }
        // Only divisorC - 1 discard racks are added, one fewer than the seats.
        for (int i6 = 0; i6 < ArrayUtil.divisorC - 1; i6++) {
            game.stage.add(discardRacks[i6]);
        }
        game.stage.add(backgroundLayer);
        game.stage.add(actionMenu);
        // Both bullet canvases are added without a check, so both must be built before this runs.
        game.stage.add(bulletCanvases[0]);
        game.stage.add(bulletCanvases[1]);
        game.stage.add(foundationPile);
        game.stage.add(itemMarkers);
        game.stage.add(confirmButtons);
        game.stage.add(backButton);
        game.stage.add(clockTickAnim);
        game.stage.add(arrowSprite);
    }

    /** 创建各座位的文本列表并设置动画精灵 */
    private void createCardTexts() {
        this.cardTexts = new WrappedTextList[ArrayUtil.divisorC];
        this.cardCounts = new WrappedTextList[ArrayUtil.divisorC];
        for (int i3 = 0; i3 < ArrayUtil.divisorC; i3++) {
            clockAnims[i3].setFirstSequence(2, -1, false);
            clockAnims[i3].setOffsetDefault(columnPositions[i3][0], columnPositions[i3][1], 0);
            // Mode 0 reads slideOffsets and other modes read slideOffsetsAlt. A value of -1
            // selects layer 4 and -2 selects layer 6, while any other value keeps the layer as
            // set.
            if (mode2 == 0) {
                if (GameConfig.slideOffsets[i3] == -1) {
                    SpriteAnimator sprite = clockAnims[i3];
                    int i4 = 4;
                    SpriteAnimator sprite2 = sprite;
                    sprite.setLayer(i4, 0);
                } else if (GameConfig.slideOffsets[i3] == -2) {
                    SpriteAnimator sprite = clockAnims[i3];
                    int i5 = 6;
                    SpriteAnimator sprite2 = sprite;
                    sprite.setLayer(i5, 0);
                }
            } else if (GameConfig.slideOffsetsAlt[i3] == -1) {
                SpriteAnimator sprite = clockAnims[i3];
                int i6 = 4;
                SpriteAnimator sprite2 = sprite;
                sprite.setLayer(i6, 0);
            } else if (GameConfig.slideOffsetsAlt[i3] == -2) {
                SpriteAnimator sprite = clockAnims[i3];
                int i7 = 6;
                SpriteAnimator sprite2 = sprite;
                sprite.setLayer(i7, 0);
            }
            cardTexts[i3] = new WrappedTextList(columnLabels[i3], 2, 50, 52, true, 0);
            cardCounts[i3] = new WrappedTextList(columnLabels[i3], 3, 80, 80, true, 0);
            // The label sits 15 above the column anchor and the count 25 above. For an anchor at y
            // 100 they land at 85 and 75.
            cardTexts[i3].setPosition(columnPositions[i3][0], columnPositions[i3][1] - 15, 17);
            cardCounts[i3].setPosition(columnPositions[i3][0], columnPositions[i3][1] - 25, 17);
        }
    }

    /** 释放所有游戏资源 */
    public final void dispose() {
        this.deckCards = null;
        this.cardVisible = null;
        this.cellIndexes = null;
        this.cardGrid = null;
        if (this.arrowSprite != null) {
            this.arrowSprite.release();
            this.arrowSprite = null;
        }
        BattleScreen battleScreen = this;
        // background, backButton2 and bannerLayer are used without null checks. A second dispose
        // call therefore throws NullPointerException.
        this.background.release();
        battleScreen.background = null;
        this.backButton2.release();
        this.backButton2 = null;
        this.bannerLayer.release();
        this.bannerLayer = null;
        this.columnFlags = null;
        this.columnStates = null;
        this.actionCounts = null;
        this.colorGrid = null;
        if (this.cardAnims != null) {
            // cardAnims needs divisorC entries. Entries that are null are skipped, not released.
            for (int i = 0; i < ArrayUtil.divisorC; i++) {
                if (this.cardAnims[i] != null) {
                    this.cardAnims[i].release();
                }
                this.cardAnims[i] = null;
            }
            this.cardAnims = null;
        }
        BattleScreen battleScreen2 = this;
        if (this.cursorLayer != null) {
            this.cursorLayer.release();
            this.cursorLayer = null;
        }
        if (battleScreen2.barGraph != null) {
            this.barGraph.release();
            this.barGraph = null;
        }
        this.cardOrder = null;
        if (this.columnLayers != null) {
            for (int i2 = 0; i2 < ArrayUtil.divisorC; i2++) {
                this.columnLayers[i2].release();
                this.columnLayers[i2] = null;
            }
            this.columnLayers = null;
        }
        if (this.barText != null) {
            this.barText.release();
            this.barText = null;
        }
        if (this.helpPanel != null) {
            this.helpPanel.release();
            this.helpPanel = null;
        }
        if (this.highlightBuffer != null) {
            this.highlightBuffer.release();
            this.highlightBuffer = null;
        }
        if (this.bannerLayer2 != null) {
            this.bannerLayer2.release();
            this.bannerLayer2 = null;
        }
        if (this.clockAnimB != null) {
            this.clockAnimB.release();
            this.clockAnimB = null;
        }
        this.buttonLayer = null;
        if (this.deckAnim != null) {
            this.deckAnim.release();
            this.deckAnim = null;
        }
        if (this.cursorLayer2 != null) {
            this.cursorLayer2.release();
            this.cursorLayer2 = null;
        }
        if (this.cardSprites != null) {
            for (int i3 = 0; i3 < this.cardSprites.length; i3++) {
                this.cardSprites[i3].release();
                this.cardSprites[i3] = null;
            }
            this.cardSprites = null;
        }
        if (this.scene != null) {
            this.scene.release();
            this.scene = null;
        }
        if (this.discardRacks != null) {
            for (int i4 = 0; i4 < this.discardRacks.length; i4++) {
                this.discardRacks[i4].release();
                this.discardRacks[i4] = null;
            }
            this.discardRacks = null;
        }
        if (this.cellFrame != null) {
            this.cellFrame.release();
            this.cellFrame = null;
        }
        this.cachedData = null;
        this.barOffsets = null;
        this.barWidths = null;
        if (this.backgroundLayer != null) {
            this.backgroundLayer.release();
            this.backgroundLayer = null;
        }
        BattleScreen battleScreen3 = this;
        if (battleScreen3.pointerLayer != null) {
            this.pointerLayer.release();
            this.pointerLayer = null;
        }
        if (battleScreen3.bonusPanel != null) {
            this.bonusPanel.release();
            this.bonusPanel = null;
        }
        if (battleScreen3.arrowSprites != null) {
            this.arrowSprites.release();
            this.arrowSprites = null;
        }
        if (battleScreen3.borderShadow != null) {
            this.borderShadow.release();
            this.borderShadow = null;
        }
        if (battleScreen3.borderInner != null) {
            this.borderInner.release();
            this.borderInner = null;
        }
        if (battleScreen3.borderOuter != null) {
            this.borderOuter.release();
            this.borderOuter = null;
        }
        if (this.actionMenu != null) {
            this.actionMenu.release();
            this.actionMenu = null;
        }
        if (this.itemMarkers != null) {
            this.itemMarkers.release();
            this.itemMarkers = null;
        }
        if (this.bulletCanvases != null) {
            if (this.activeCount2 > 0) {
                for (int i5 = 0; i5 < this.bulletCanvases.length; i5++) {
                    this.bulletCanvases[i5].release();
                    this.bulletCanvases[i5] = null;
                }
            }
            this.bulletCanvases = null;
        }
        if (this.foundationPile != null) {
            this.foundationPile.release();
            this.foundationPile = null;
        }
        if (this.clockTickAnim != null) {
            this.clockTickAnim.release();
            this.clockTickAnim = null;
        }
        this.itemCounts = null;
    }

    /** 执行动画的一步：显示标签文本，等待精灵动画结束后推进步骤 */
    private void advanceStep(int endStep) {
        // Row currentStep of actionTable is read on every call. A call made after currentStep
        // reaches endStep still reads row endStep.
        int column = GameConfig.actionTable[this.currentStep][1];
        int action = GameConfig.actionTable[this.currentStep][3];
        int textIndex = GameConfig.actionTable[this.currentStep][4];
        // The label is set once per step. resetState sets lastStep to -1 and currentStep to 0, so
        // step 0 shows its text on the first call.
        if (this.currentStep != this.lastStep) {
            setLabel(DoudizhuTexts.dialogueLines[textIndex], column, action);
            this.lastStep = this.currentStep;
        }
        SpriteAnimator sprite;
        // The step advances only when channel 0 of that column's clock animation has finished.
        // Until then, repeated calls leave currentStep as it is.
        if ((sprite = this.clockAnims[column]).isFinished(0)) {
            this.currentStep++;
        }
        // This is an equality test, so fastMode is set only when the count lands exactly on
        // endStep.
        if (this.currentStep == endStep) {
            this.fastMode = true;
        }
    }

    /** 在给定范围内随机挑选一组未被使用的牌，取出 4 张写入数组，返回新的写入位置 */
    private int reserveTiles(Card[] cardArr, int i, int i2, int i3, int i4) {
        // Scans for i2 unused deck entries of one randomly picked suit, then always takes four.
        // startIndex counts how many have passed so far, and suit is redrawn each time it falls
        // back to 0.
        int startIndex = 0;
        int suit = 0;
        int i5 = 0;
        int i6 = i;
        // The loop exits only once some suit passes all i2 checks. If no suit the random pick can
        // reach has i2 free entries, it never returns. A negative i2 skips the loop and writes
        // nothing.
        while (true) {
            if (startIndex < i2) {
                if (startIndex == 0) {
                    // The pick is shifted by i3, so i3 is the lowest suit it can return.
                    suit = ArrayUtil.randomInt(i4 - i3) + i3;
                }
                // Offsets above 4 are looked up 54 entries further on, in the next 54-card block
                // of deckCards. After the loop, i5 keeps the value from the last check, so the
                // four cards come from that second block whenever i2 is 6 or more.
                if (startIndex > 4) {
                    i5 = 1;
                } else {
                    i5 = 0;
                }
                // One card already in use rejects the whole suit and restarts the scan.
                if (this.cardVisible[(suit << 2) + (i5 * 54) + startIndex]) {
                    startIndex = 0;
                } else {
                    startIndex++;
                }
            } else {
                break;
            }
        }
        // This holds whenever i2 is 0 or more. For i2 of 0 nothing is checked, and suit 0 of the
        // first block is taken as it stands.
        if (startIndex == i2) {
            for (int i8 = 0; i8 < 4; i8++) {
                // For suit 3 and i2 of 4 the base is 3 << 2 = 12, so entries 12 to 15 are copied
                // and marked as used. cardArr needs room from i to i + 3.
                cardArr[i6] = this.deckCards[(suit << 2) + (i5 * 54) + i8];
                this.cardVisible[(suit << 2) + (i5 * 54) + i8] = true;
                i6++;
            }
        }
        return i6;
    }
}

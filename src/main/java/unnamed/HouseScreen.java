/*
 * Runs a shop screen where the player spends Main.MainCanvas.totalScore on items whose prices rise
 * or fall with a saved purchase history. setupStage must run for steps 30 to 90 first. After that
 * the caller calls update once per frame, and it returns result: -1 while the screen stays open
 * and 99 once the player leaves from the item list. Three panels share the same state: panel 0 is
 * a grid of cells chosen by housePage and slotIndex, panel 1 is a scrolling item list with a
 * basket in purchases, and panel 2 is a two-button confirmation. A confirmed purchase takes the
 * cost from totalScore and adds the basket to stock, which is the same array as game.recordData.
 * It also pushes the basket into purchaseHistory and has saveProgress write the history and prices
 * to record 2, which loadProgress reads back at the next setup.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class HouseScreen {
    private Main.MainCanvas game;
    private Random random = new Random();
    /**
     * Counts update calls on panel 0. When its value before the increment reaches 1000 /
     * frameDelay, tickIdle twinkles dots and sets it back to 0.
     */
    private int frameTimer = 0;
    /**
     * Current panel: 0 is the grid, 1 the item list and 2 the confirmation. Only setPanel assigns
     * it, so the stage and the hint message change with it.
     */
    private byte panelType = 0;
    /**
     * Grid column on panel 0, moved by the left and right keys and wrapping within
     * houseSettings[11]. The selected cell is housePage + slotIndex × houseSettings[11], so column
     * 2 of row 1 in a 4-column grid is cell 6.
     */
    private int housePage = 0;

    /**
     * Absolute index of the highlighted item on panel 1, kept within 0 to houseSettings[13] - 1.
     * itemIndex - rowIndex is the first item shown in the visible window.
     */
    private int itemIndex = 0;
    /**
     * Grid row on panel 0, moved by the up and down keys and wrapping within houseSettings[12].
     */
    private int slotIndex;
    /**
     * Highlighted visible row on panel 1, kept within 0 to houseSettings[14] - 1. It moves until
     * it reaches an edge row, and after that the window scrolls instead.
     */
    private int rowIndex = 0;
    /**
     * These five flags say which key update handled in the current call. update clears them first,
     * and refreshPanel reads them in the same call, so each flag lasts one frame.
     */
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean selectPressed = false;
    /**
     * Set when up or down is pressed on the first or last visible row, whether or not the window
     * scrolled. refreshPanel then plays the edge animation of buttonLayer group 0 or 1.
     */
    private boolean showPageArrowTop = false;
    private boolean showPageArrowBottom = false;
    /**
     * Set only when a left or right press really changed the basket count, so the slot frame
     * flashes only on an actual change.
     */
    private boolean purchaseDecreased = false;
    private boolean purchaseIncreased = false;
    /**
     * Returned by every update call. Step 30 sets it to -1, and the back key on panel 1 sets it to
     * 99.
     */
    private int result;
    private SpriteSet houseImages;
    /**
     * Background layer with four groups. Group 3 is the highlight bar over the selected item row,
     * and it is positioned only on panel 1.
     */
    private SpriteAnimator houseLayer;
    private SpriteAnimator constellationIcons;
    private SpriteAnimator constellationDots;
    /**
     * One image per grid cell, each loaded from a file named after its cell index.
     */
    private SpriteLayer[] constellationSprites;
    private SpriteAnimator cursorSprite;
    private SpriteAnimator selectorSprite;
    /**
     * One image per item. Only the items inside the visible window of panel 1 are shown.
     */
    private SpriteLayer[] itemSprites;
    /**
     * One group per visible row, showing that row's price trend marker.
     */
    private SpriteAnimator itemStatusLayer;
    private SpriteAnimator buttonLayer;
    private SpriteAnimator arrowLayer;
    /**
     * One group per visible row. Sequence 8 is its idle state, and sequences 9 and 10 are the
     * flashes played when the count goes down or up.
     */
    private SpriteAnimator slotFrameLayer;
    private NumberSprite pinkNumbers;
    private NumberSprite greenNumbers;
    private NumberSprite whiteNumbers;
    private BitmapFont itemFont;
    private BitmapFont textFont;
    private BitmapFont labelFont;
    /**
     * Four text lines showing the item names of the visible rows.
     */
    private StringRenderer[] categoryLabels;
    private WrappedTextList infoLabel;
    private WrappedTextList descriptionText;
    private WrappedTextList descriptionLabels;
    /**
     * Layout and size values read by position. The code uses 10 as the grid cell count, 11 and 12
     * as grid columns and rows, 13 as the item count, 14 as the number of visible rows and 17 as
     * the vertical step between rows.
     */
    private int[] houseSettings;
    /**
     * Row 0 gives each item's starting price. Step 30 keeps an adjusted price within rows 1 and 2.
     */
    private int[][] priceTable;
    /**
     * Units owned per item. From step 30 on this is the same array object as game.recordData, so a
     * change made through one shows through the other at once.
     */
    private byte[] stock;
    /**
     * Basket counts per item for the purchase not yet confirmed. Each count is at least 0, and the
     * right key keeps count plus stock at 9 or below.
     */
    private byte[] purchases;
    /**
     * Number of items with a nonzero stock or basket count, recounted on each right press on panel
     * 1.
     */
    private int ownedItemCount;
    /**
     * Prices that are shown and charged. They are loaded from record 2, adjusted in step 30, and
     * after that kept equal to savedPrices.
     */
    private byte[] adjustedItemPrices;
    /**
     * Prices that saveProgress writes to record 2. loadProgress reads them back into
     * adjustedItemPrices, so each adjustment in step 30 starts from the last saved values.
     */
    private byte[] savedPrices;
    /**
     * Fifteen rows of per-item counts. Row 0 is the latest confirmed basket, older rows move down
     * one place with each purchase, and row 14 is dropped.
     */
    private byte[][] purchaseHistory;
    // 0 = price unchanged, 1 = price dropped, 2 = price rose
    private int[] priceTrends;
    /**
     * Five groups: groups 1 and 2 are the two buttons, and groups 3 and 4 share their positions.
     */
    private SpriteAnimator confirmLayer;
    /**
     * Selected confirmation button. 0 buys the basket and 1 goes back to the list without buying.
     * The button's group in confirmLayer is this index + 1, and it is reset to 1 each time panel 2
     * opens.
     */
    private int confirmSelectedIndex = 1;
    private SpriteSet confirmImages;
    /**
     * Set when select is pressed on panel 2. The choice takes effect only once the pressed
     * button's animation in confirmLayer has finished.
     */
    private boolean playerConfirmRequested;
    private SpriteAnimator clockHand;
    private SpriteSet clockImages;
    private WrappedTextList clockMessage;
    private BitmapFont clockFont;
    /**
     * -1 when no tip sequence runs, 0 while the intro lines play and 1 while the shop tip lines
     * play. update ignores every key while it is not -1.
     */
    private int clockPhase = -1;
    /**
     * Index into the tip text array of the current phase, moved forward by one each time the clock
     * animation finishes a run.
     */
    private int clockLineIndex;
    /**
     * Lines left to play in the current phase. It is reloaded with the length of the next text
     * array when a phase ends.
     */
    private int clockQueueRemaining;

    public HouseScreen(Main.MainCanvas canvas) {
        // Only stores the canvas. Nothing is loaded until setupStage runs.
        this.game = canvas;
    }

    /**
     * Builds the screen in stages keyed 30 to 90. Step 30 must come first because every later step
     * reads houseSettings. Step 40 loads houseImages for steps 50 and 60; step 50 reads priceTrends
     * from step 30; step 60 fills categoryLabels created in step 30. Step 90 creates the
     * description lists that refreshPanel uses on panel 0, so all steps must run before update.
     * Steps 70 and 80 do nothing unless tipsOn. Other values are ignored.
     */
    public final void setupStage(int step) {
        switch (step) {
            case 30:
                for (byte loadStep = 0; loadStep < 2; loadStep++) {
                    switch (loadStep) {
                        case 0:
                            this.houseSettings = GameUtil.loadIntArray("/SupernaturalHouse/HouseSetting.txt");
                            break;
                        case 1:
                            this.priceTable = GameUtil.loadArray2D("/SupernaturalHouse/ItemPrice.txt");
                            break;
                        default:
                            break;
                    }
                }
                // Fifteen rows are made whatever the item count. loadProgress, or initHistory when
                // it fails, fills every row before the loop below reads row 0.
                this.purchaseHistory = new byte[15][];
                // Starts with base prices from priceTable row 0. loadProgress then replaces
                // adjustedItemPrices with the saved values, or with base prices again through
                // initHistory when the load fails.
                this.adjustedItemPrices = new byte[this.houseSettings[13]];
                this.savedPrices = new byte[this.houseSettings[13]];
                for (int item = 0; item < this.houseSettings[13]; item++) {
                    this.adjustedItemPrices[item] = (byte) this.priceTable[0][item];
                    this.savedPrices[item] = (byte) this.priceTable[0][item];
                }
                // Must come after priceTable and the price arrays exist, because its failure path
                // calls initHistory, which fills the history rows and both price arrays from
                // priceTable.
                loadProgress();
                // Assigns the reference, so the purchase step that adds to stock also changes the
                // canvas's record data.
                this.stock = this.game.recordData;
                try {
                    this.itemFont = new BitmapFont("/SupernaturalHouse/secretwords.bmf");
                    this.categoryLabels = new StringRenderer[4];
                    for (int labelIdx = 0; labelIdx < this.categoryLabels.length; labelIdx++) {
                        this.categoryLabels[labelIdx] = new StringRenderer(this.itemFont, 25);
                    }
                    this.textFont = new BitmapFont(Font.getFont(0, 0, 8), 16777215, Font.getFont(0, 0, 8).getHeight());
                    this.infoLabel = new WrappedTextList(this.textFont, 3, 140, 60, false, 1);
                    // The info text starts with the entry for item 0, which matches itemIndex
                    // being reset to 0 further down.
                    this.infoLabel.wrapText(DoudizhuTexts.landlordSkillEffects[0]);
                    this.infoLabel.setPosition(this.houseSettings[32], this.houseSettings[33], 17);
                } catch (IOException loadException) {
                    loadException.printStackTrace();
                }
                this.purchases = new byte[this.houseSettings[13]];
                // savedPrices is replaced by a fresh array, so the values initHistory wrote into
                // the old one are dropped. The loop below sets every entry again.
                this.savedPrices = new byte[this.houseSettings[13]];
                this.priceTrends = new int[this.houseSettings[13]];
                // Only row 0, the latest confirmed basket, is checked. If it holds no item at all,
                // every price goes back to base and every trend stays 0. After a failed load the
                // rows are all zero, so this branch is taken.
                boolean noHistory = true;
                for (int item = 0; item < this.houseSettings[13]; item++) {
                    if (this.purchaseHistory[0][item] != 0) {
                        noHistory = false;
                        break;
                    }
                }
                // Each item's price moves with how often it appears in the purchase history
                for (int item = 0; item < this.houseSettings[13]; item++) {
                    if (noHistory) {
                        this.savedPrices[item] = this.adjustedItemPrices[item] = (byte) this.priceTable[0][item];
                    } else {
                        this.savedPrices[item] = this.adjustedItemPrices[item];
                        int trend = 0;
                        int historyCount = 0;
                        // Counts the history rows in which the item was bought, scanning the first
                        // houseSettings[13] rows.
                        for (int historyRow = 0; historyRow < this.houseSettings[13]; historyRow++) {
                            if (this.purchaseHistory[historyRow][item] != 0) {
                                historyCount++;
                            }
                        }
                        // An item missing from the latest basket drops by 6 if it was never bought
                        // in the counted rows, drops by 2 for 1 or 2 rows, and otherwise keeps its
                        // price. An item in the latest basket rises by 2, 6, 10 or 14 for counts
                        // of 1–2, 3–4, 5–8 and above 8. For example, a price of 20 bought in the
                        // latest and two earlier rows has count 3 and becomes 26.
                        if (this.purchaseHistory[0][item] == 0) {
                            if (historyCount == 0) {
                                this.savedPrices[item] -= 6;
                                trend = 1;
                            } else if (historyCount > 0 && historyCount <= 2) {
                                this.savedPrices[item] -= 2;
                                trend = 1;
                            } else {
                                trend = 0;
                            }
                        } else if (historyCount > 0 && historyCount <= 2) {
                            this.savedPrices[item] += 2;
                            trend = 2;
                        } else if (historyCount > 2 && historyCount <= 4) {
                            this.savedPrices[item] += 6;
                            trend = 2;
                        } else if (historyCount > 4 && historyCount <= 8) {
                            this.savedPrices[item] += 10;
                            trend = 2;
                        } else if (historyCount > 8) {
                            this.savedPrices[item] += 14;
                            trend = 2;
                        }
                        // Clamp to the item's minimum (row 1) and maximum (row 2) price
                        if (this.savedPrices[item] < (byte) this.priceTable[1][item]) {
                            this.savedPrices[item] = (byte) this.priceTable[1][item];
                        } else if (this.savedPrices[item] > (byte) this.priceTable[2][item]) {
                            this.savedPrices[item] = (byte) this.priceTable[2][item];
                        } else if (this.savedPrices[item] == (byte) this.priceTable[1][item]) {
                            trend = 0;
                        } else if (this.savedPrices[item] == (byte) this.priceTable[2][item]) {
                            trend = 0;
                        }
                        this.priceTrends[item] = trend;
                        // Keeps the shown price equal to the one saveProgress would write. These
                        // values reach the record only when saveProgress runs later.
                        this.adjustedItemPrices[item] = this.savedPrices[item];
                    }
                }
                // setPanel(0) only sets panelType and shows a hint, so it can run before the
                // sprites of steps 40 to 60 exist.
                setPanel((byte) 0);
                this.itemIndex = 0;
                this.rowIndex = 0;
                // Starting the timer at its threshold makes the first tickIdle call on panel 0
                // twinkle at once instead of after a full period.
                this.frameTimer = 1000 / Main.MainCanvas.frameDelay;
                this.result = -1;
                break;
            case 40:
                this.houseImages = new SpriteSet();
                this.houseImages.load("/SupernaturalHouse/img_house.dat", null, new int[0]);
                // Groups 0, 1 and 2 are set here. Group 3, the row highlight, is set only in
                // setPanel(1), which also hides group 1 and changes group 2.
                this.houseLayer = new SpriteAnimator(this.houseImages, 4);
                this.houseLayer.setSequence(0, 0, true, 0);
                this.houseLayer.setSequence(2, 2, true, 1);
                this.houseLayer.setSequence(1, 0, true, 2);
                this.houseLayer.setOffset(this.houseSettings[0], this.houseSettings[1], 0, 1);
                this.houseLayer.setOffset(this.houseSettings[0], this.houseSettings[1], 0, 2);
                this.confirmImages = new SpriteSet();
                this.confirmImages.load("/Common/confirm.dat", null, new int[0]);
                // The sequences 5 and 4 given to groups 1 and 2 below match confirmSelectedIndex
                // 1, the same pair that setPanel(2) sets for that index.
                this.confirmLayer = new SpriteAnimator(this.confirmImages, 5);
                this.confirmLayer.setSequence(0, 0, true, 0);
                this.confirmLayer.setSequence(0, 5, true, 1);
                this.confirmLayer.setSequence(0, 4, true, 2);
                this.confirmLayer.setSequence(0, 8, true, 3);
                this.confirmLayer.setSequence(0, 7, true, 4);
                int groupIndex = 0;
                int pairIndex = 0;
                // Groups 0 to 2 take positions 0 to 2 of GameConfig.originCoords. Groups 3 and 4
                // reuse positions 1 and 2, so they share the places of the two button groups. All
                // five groups start hidden.
                while (groupIndex < 5) {
                    if (groupIndex == 3) {
                        pairIndex = 1;
                    } else if (groupIndex == 4) {
                        pairIndex = 2;
                    }
                    this.confirmLayer.setOffset(GameConfig.originCoords[pairIndex][0], GameConfig.originCoords[pairIndex][1], 0, groupIndex);
                    this.confirmLayer.setDirty(groupIndex, false);
                    groupIndex++;
                    pairIndex++;
                }
                break;
            case 50:
                // Each of the first three layers has one group per visible row, so
                // houseSettings[14] must not exceed 4. In buttonLayer, group 0 flashes at the top
                // edge and group 1 at the bottom edge.
                this.itemStatusLayer = new SpriteAnimator(this.houseImages, 4);
                this.slotFrameLayer = new SpriteAnimator(this.houseImages, 4);
                this.arrowLayer = new SpriteAnimator(this.houseImages, 4);
                this.buttonLayer = new SpriteAnimator(this.houseImages, 2);
                int line = 0;
                while (line < this.houseSettings[14]) {
                    int statusX = this.houseSettings[36];
                    int statusY = this.houseSettings[37] + (line * this.houseSettings[17]);
                    // Trend 0 hides the marker, trend 1 shows frame 1, and trend 2 shows frame 0.
                    // Only the first houseSettings[14] items are set here, because the window starts
                    // at item 0.
                    if (this.priceTrends[line] == 0) {
                        this.itemStatusLayer.setSequence(4, 0, false, line);
                        this.itemStatusLayer.setDirty(line, false);
                    } else if (this.priceTrends[line] == 1) {
                        this.itemStatusLayer.setSequence(4, 1, false, line);
                        this.itemStatusLayer.setDirty(line, true);
                    } else if (this.priceTrends[line] == 2) {
                        this.itemStatusLayer.setSequence(4, 0, false, line);
                        this.itemStatusLayer.setDirty(line, true);
                    }
                    this.itemStatusLayer.setOffset(statusX, statusY, 0, line);
                    int gridX = this.houseSettings[22];
                    int gridY = this.houseSettings[23] + (line * this.houseSettings[17]);
                    this.slotFrameLayer.setSequence(4, 8, true, line);
                    this.slotFrameLayer.setOffset(gridX, gridY, 0, line);
                    int arrowOffsetX = this.houseSettings[20];
                    int arrowOffsetY = this.houseSettings[21] + (line * this.houseSettings[17]);
                    // Row 0 starts highlighted with sequence 7 to match rowIndex 0. refreshPanel
                    // later gives sequence 7 to the row at rowIndex and 6 to the others.
                    this.arrowLayer.setSequence(4, line == 0 ? 7 : 6, true, line);
                    this.arrowLayer.setOffset(arrowOffsetX, arrowOffsetY, 0, line);
                    line++;
                }
                this.buttonLayer.setSequence(4, 2, true, 0);
                this.buttonLayer.setSequence(4, 3, true, 1);
                this.buttonLayer.setOffset(this.houseSettings[38], this.houseSettings[39], 0, 0);
                this.buttonLayer.setOffset(this.houseSettings[40], this.houseSettings[41], 0, 1);
                // Pink digits show stock, green digits show basket counts, and white digits show
                // prices plus the remaining score.
                this.pinkNumbers = new NumberSprite(240, 320, 4);
                this.pinkNumbers.loadImage("/SupernaturalHouse/num_pink.png");
                this.greenNumbers = new NumberSprite(240, 320, 4);
                this.greenNumbers.loadImage("/SupernaturalHouse/num_green.png");
                // One slot per visible row, plus a final slot at index houseSettings[14] for the
                // score.
                this.whiteNumbers = new NumberSprite(240, 320, this.houseSettings[14] + 1);
                this.whiteNumbers.loadImage("/MiniGame/num_white.png");
                break;
            case 60:
                // Needs houseImages from step 40 and game.rankingData. A cell whose rankingData is
                // 1 hides its icon group and gets the selector and the description when it is
                // chosen. Other cells keep the icon and can show twinkling dots.
                this.constellationIcons = new SpriteAnimator(this.houseImages, this.houseSettings[10]);
                this.constellationDots = new SpriteAnimator(this.houseImages, this.houseSettings[10]);
                this.cursorSprite = new SpriteAnimator(this.houseImages, 1);
                this.selectorSprite = new SpriteAnimator(this.houseImages, 1);
                this.constellationSprites = new SpriteLayer[this.houseSettings[10]];
                for (int row = 0; row < this.houseSettings[12]; row++) {
                    for (int col = 0; col < this.houseSettings[11]; col++) {
                        // Cell indexes are row-major: with 4 columns, row 1 column 2 is cell 6.
                        // houseSettings[10] must cover columns × rows.
                        int cellIndex = (this.houseSettings[11] * row) + col;
                        int cellX = this.houseSettings[6] + (col * this.houseSettings[8]);
                        int cellY = this.houseSettings[7] + (row * this.houseSettings[9]);
                        this.constellationSprites[cellIndex] = new SpriteLayer(240, 320, 1);
                        this.constellationSprites[cellIndex].loadImage("/SupernaturalHouse/constellation_image/c" + cellIndex + ".png");
                        this.constellationSprites[cellIndex].layout(cellX, cellY, 0);
                        this.constellationIcons.setSequence(2, 3, true, cellIndex);
                        this.constellationIcons.setOffset(cellX, cellY, 0, cellIndex);
                        this.constellationDots.setSequence(2, 0, false, cellIndex);
                        this.constellationDots.setOffset(cellX, cellY, 0, cellIndex);
                        if (this.game.rankingData[cellIndex] == 1) {
                            this.constellationIcons.setDirty(cellIndex, false);
                        } else {
                            this.constellationIcons.setDirty(cellIndex, true);
                        }
                        this.constellationDots.setDirty(cellIndex, false);
                    }
                }
                // The cursor starts at column 0, row 0, which is cell 0. Its position comes from
                // the grid origin and step in houseSettings[6] to [9], while the selector uses
                // GameConfig.cellCoords for the same cell.
                this.housePage = 0;
                this.slotIndex = 0;
                this.cursorSprite.setSequence(5, 0, true, 0);
                this.selectorSprite.setSequence(6, 0, true, 0);
                this.cursorSprite.setOffset(this.houseSettings[6] + (this.housePage * this.houseSettings[8]), this.houseSettings[7] + (this.slotIndex * this.houseSettings[9]), 0, 0);
                this.selectorSprite.setOffset(GameConfig.cellCoords[this.housePage + (this.slotIndex * this.houseSettings[11])][0], GameConfig.cellCoords[this.housePage + (this.slotIndex * this.houseSettings[11])][1], 0, 0);
                if (this.game.rankingData[this.housePage + (this.slotIndex * this.houseSettings[11])] == 1) {
                    this.selectorSprite.setDirty(0, true);
                } else {
                    this.selectorSprite.setDirty(0, false);
                }
                // Every item gets a sprite. All start hidden until setPanel(1) shows the ones
                // inside the window.
                this.itemSprites = new SpriteLayer[this.houseSettings[13]];
                for (int item = 0; item < this.houseSettings[13]; item++) {
                    int itemX = this.houseSettings[15];
                    int itemY = this.houseSettings[16] + (item * this.houseSettings[17]);
                    this.itemSprites[item] = new SpriteLayer(240, 320, 1);
                    this.itemSprites[item].loadImage("/SupernaturalHouse/item_image/i" + item + ".png");
                    this.itemSprites[item].layout(itemX, itemY, 3);
                    this.itemSprites[item].setFrameVisible(0, false);
                }
                // categoryLabels has 4 entries, so houseSettings[14] must not exceed 4.
                for (int labelLine = 0; labelLine < this.houseSettings[14]; labelLine++) {
                    this.categoryLabels[labelLine].setText(DoudizhuTexts.luckyItems[labelLine]);
                    this.categoryLabels[labelLine].setPosition(this.houseSettings[18], this.houseSettings[19] + (labelLine * this.houseSettings[17]), 20);
                    int purchaseCountX = this.houseSettings[24];
                    int purchaseCountY = this.houseSettings[25] + (labelLine * this.houseSettings[17]);
                    this.greenNumbers.setDigits(this.purchases[labelLine], 1, labelLine);
                    this.greenNumbers.setPosition(purchaseCountX, purchaseCountY, 0, labelLine);
                    int stockX = this.houseSettings[30];
                    int stockY = this.houseSettings[31] + (labelLine * this.houseSettings[17]);
                    this.pinkNumbers.setDigits(this.stock[labelLine], 1, labelLine);
                    this.pinkNumbers.setPosition(stockX, stockY, 0, labelLine);
                    int priceX = this.houseSettings[28];
                    int priceY = this.houseSettings[29] + (labelLine * this.houseSettings[17]);
                    this.whiteNumbers.setDigits(this.adjustedItemPrices[labelLine], 3, labelLine);
                    this.whiteNumbers.setPosition(priceX, priceY, 17, labelLine);
                }
                int totalX = this.houseSettings[34];
                int totalY = this.houseSettings[35];
                // The extra slot of whiteNumbers starts with the full score. After each left or
                // right press, refreshPanel shows the score minus the basket cost in it.
                this.whiteNumbers.setDigits(Main.MainCanvas.totalScore, 3, this.houseSettings[14]);
                this.whiteNumbers.setPosition(totalX, totalY, 17, this.houseSettings[14]);
                break;
            case 70:
                // Without tips, steps 70 and 80 return at once and clockHand and clockMessage stay
                // null. That is why update checks clockHand for null and why addSprites and
                // setPanel check tipsOn before using them.
                if (Main.MainCanvas.tipsOn) {
                    this.clockQueueRemaining = DoudizhuTexts.magicShopIntro.length;
                    this.clockImages = new SpriteSet();
                    this.clockImages.load("/GameImg/clock_forcus.dat", new int[]{2}, new int[0]);
                    this.clockHand = new SpriteAnimator(this.clockImages);
                    this.clockFont = new BitmapFont(Font.getFont(0, 0, 8), 255, 18);
                    this.clockMessage = new WrappedTextList(this.clockFont, 3, 80, 80, true, 0);
                    this.clockHand.setOffset(GameConfig.buttonAnchor[0], GameConfig.buttonAnchor[1], 0, 0);
                    this.clockMessage.setPosition(GameConfig.buttonAnchor[0], GameConfig.buttonAnchor[1] - 24, 17);
                    // Starts the first run of the clock animation. update puts in each intro line
                    // when the run reaches frame 2.
                    this.clockHand.setSequence(2, 1, false, 0);
                    this.clockPhase = 0;
                    break;
                } else {
                    return;
                }
            case 80:
                if (Main.MainCanvas.tipsOn) {
                    // Replaces the history with empty rows and every price with its base value,
                    // then writes them to record 2, so the stored record starts from base prices.
                    initHistory();
                    saveProgress();
                    break;
                } else {
                    return;
                }
            case 90:
                // Uses textFont from step 30 and housePage and slotIndex from step 60. Both lists
                // are placed 3 units below the cellCoords position of the selected cell.
                this.labelFont = new BitmapFont(Font.getFont(0, 0, 8), 16776960, Font.getFont(0, 0, 8).getHeight());
                this.descriptionText = new WrappedTextList(this.textFont, 7, 120, 165, false, 0);
                this.descriptionLabels = new WrappedTextList(this.labelFont, 7, 120, 165, false, 0);
                this.descriptionText.setPosition(GameConfig.cellCoords[this.housePage + (this.slotIndex * this.houseSettings[11])][0], GameConfig.cellCoords[this.housePage + (this.slotIndex * this.houseSettings[11])][1] + 3, 17);
                this.descriptionLabels.setPosition(GameConfig.cellCoords[this.housePage + (this.slotIndex * this.houseSettings[11])][0], GameConfig.cellCoords[this.housePage + (this.slotIndex * this.houseSettings[11])][1] + 3, 17);
                if (this.game.rankingData[this.housePage + (this.slotIndex * this.houseSettings[11])] == 1) {
                    this.descriptionText.wrapText(DoudizhuTexts.zodiacInfos[this.housePage + (this.slotIndex * this.houseSettings[11])]);
                    this.descriptionLabels.wrapText("\n出生日\n\n幸运色\n\n幸运石\n");
                    break;
                }
                this.descriptionText.resetScroll();
                this.descriptionLabels.resetScroll();
                break;
        }
    }

    /**
     * Runs one frame. It either advances the tip sequence, or handles at most one key, checked in
     * the order of upPressed, downPressed, leftPressed, rightPressed, selectPressed and then key
     * 32768, and then lets tickIdle and refreshPanel act on the flags it set.
     */
    public final int update() {
        // While a tip sequence runs (clockPhase is not -1), input is ignored and the last result
        // is returned. Phase 0 plays the lines of DoudizhuTexts.magicShopIntro and phase 1 those of
        // DoudizhuTexts.shopTips; each line is one run of the clock animation.
        if (this.clockPhase != -1) {
            if (this.clockHand != null) {
                // Each run of the clock animation puts the current line's text in at frame 2, and
                // from frame 3 on it resets the list's scroll on every call.
                if (this.clockHand.getFrameIndex(0) == 2) {
                    if (this.clockPhase == 0) {
                        this.clockMessage.wrapText(DoudizhuTexts.magicShopIntro[this.clockLineIndex]);
                    } else if (this.clockPhase == 1) {
                        this.clockMessage.wrapText(DoudizhuTexts.shopTips[this.clockLineIndex]);
                    }
                }
                if (this.clockHand.getFrameIndex(0) >= 3) {
                    this.clockMessage.resetScroll();
                }
                // When a run ends, the hand is hidden and the line index moves forward. A new run
                // starts only while lines remain, so each line takes exactly one run.
                if (this.clockHand.isFinished(0)) {
                    this.clockQueueRemaining--;
                    this.clockLineIndex++;
                    this.clockHand.setDirty(0, false);
                    if (this.clockQueueRemaining > 0) {
                        this.clockHand.setSequence(2, 1, false, 0);
                    }
                }
            }
            // After the intro, the queue is reloaded with the shop tip lines but clockPhase goes
            // back to -1. Those lines wait until setPanel(1) sets phase 1 and restarts the hand.
            // After the tips, tipsOn is cleared and game.saveGame is called.
            if (this.clockQueueRemaining == 0) {
                if (this.clockPhase == 0) {
                    this.game.clampCamera(-1, 5);
                    this.clockQueueRemaining = DoudizhuTexts.shopTips.length;
                    this.clockLineIndex = 0;
                } else if (this.clockPhase == 1) {
                    this.game.clampCamera(2, 4);
                    Main.MainCanvas.tipsOn = false;
                    this.game.saveGame();
                }
                this.clockPhase = -1;
            }
            return this.result;
        }
        // All flags are cleared before reading keys, so refreshPanel sees only this frame's key.
        this.upPressed = false;
        this.downPressed = false;
        this.leftPressed = false;
        this.rightPressed = false;
        this.selectPressed = false;
        this.showPageArrowTop = false;
        this.showPageArrowBottom = false;
        this.purchaseDecreased = false;
        this.purchaseIncreased = false;
        if (Main.MainCanvas.isKeyPressed(4)) {
            switch (this.panelType) {
                case 0:
                    // On panel 0 the cursor wraps on all four sides of the grid of houseSettings[12]
                    // rows by houseSettings[11] columns.
                    this.slotIndex--;
                    if (this.slotIndex < 0) {
                        this.slotIndex = this.houseSettings[12] - 1;
                    }
                    break;
                case 1:
                    // Up moves the highlight, and on the top row it scrolls the window instead.
                    // Example with 4 visible rows: itemIndex 5 on row 0 becomes itemIndex 4 on row
                    // 0, so the window now starts at item 4. At itemIndex 0 both indexes stay at
                    // 0.
                    this.rowIndex--;
                    this.itemIndex--;
                    if (this.rowIndex < 0) {
                        this.rowIndex = 0;
                        this.showPageArrowTop = true;
                        if (this.itemIndex < 0) {
                            this.itemIndex = 0;
                        }
                    } else {
                        // Moves the highlight, group 3 of houseLayer, to the new row. When the
                        // window scrolls instead, the highlight stays on the edge row.
                        this.houseLayer.setOffset(this.houseSettings[15], this.houseSettings[16] + (this.rowIndex * this.houseSettings[17]), 3, 3);
                    }
                    break;
            }
            this.upPressed = true;
        } else if (Main.MainCanvas.isKeyPressed(8)) {
            switch (this.panelType) {
                case 0:
                    this.slotIndex++;
                    if (this.slotIndex > this.houseSettings[12] - 1) {
                        this.slotIndex = 0;
                    }
                    break;
                case 1:
                    this.rowIndex++;
                    this.itemIndex++;
                    // Down works like up at the bottom edge. Example with 4 visible rows and 10
                    // items: itemIndex 9 on row 3 becomes 10, which is clamped back to 9, so the
                    // window keeps starting at item 6.
                    if (this.rowIndex > this.houseSettings[14] - 1) {
                        this.rowIndex = this.houseSettings[14] - 1;
                        this.showPageArrowBottom = true;
                        if (this.itemIndex > this.houseSettings[13] - 1) {
                            this.itemIndex = this.houseSettings[13] - 1;
                        }
                    } else {
                        this.houseLayer.setOffset(this.houseSettings[15], this.houseSettings[16] + (this.rowIndex * this.houseSettings[17]), 3, 3);
                    }
                    break;
            }
            this.downPressed = true;
        } else if (Main.MainCanvas.isKeyPressed(1)) {
            switch (this.panelType) {
                case 0:
                    this.housePage--;
                    if (this.housePage < 0) {
                        this.housePage = this.houseSettings[11] - 1;
                    }
                    break;
                case 1:
                    // Left takes one from the highlighted item's basket count, stopping at 0. In
                    // that case purchaseDecreased stays false, so no flash plays.
                    this.purchases[this.itemIndex] = (byte) (this.purchases[this.itemIndex] - 1);
                    if (this.purchases[this.itemIndex] < 0) {
                        this.purchases[this.itemIndex] = 0;
                    } else {
                        this.purchaseDecreased = true;
                    }
                    break;
            }
            this.leftPressed = true;
        } else if (Main.MainCanvas.isKeyPressed(2)) {
            switch (this.panelType) {
                case 0:
                    this.housePage++;
                    if (this.housePage > this.houseSettings[11] - 1) {
                        this.housePage = 0;
                    }
                    break;
                case 1:
                    // Counts the items that are owned or already in the basket, before this press
                    // adds anything.
                    this.ownedItemCount = 0;
                    for (int ownedIndex = 0; ownedIndex < this.stock.length; ownedIndex++) {
                        if (this.stock[ownedIndex] != 0 || this.purchases[ownedIndex] != 0) {
                            this.ownedItemCount++;
                        }
                    }
                    // With five kinds already owned or in the basket, only those kinds can be added to
                    if (this.ownedItemCount >= 5) {
                        // With five or more such items, right adds only to an item that is already
                        // owned or in the basket. Pressing on any other item changes nothing, but
                        // rightPressed is still set.
                        if (this.purchases[this.itemIndex] + this.stock[this.itemIndex] != 0) {
                            this.purchases[this.itemIndex] = (byte) (this.purchases[this.itemIndex] + 1);
                            int purchaseCost = 0;
                            for (int costIndex = 0; costIndex < this.purchases.length; costIndex++) {
                                purchaseCost += this.purchases[costIndex] * this.adjustedItemPrices[costIndex];
                            }
                            // The whole basket is priced again and the new unit is taken back if
                            // the total goes over the score. Example: a score of 20 and a price of
                            // 8 with 2 in the basket gives 24 for a third unit, so the count goes
                            // back to 2.
                            if (purchaseCost > Main.MainCanvas.totalScore) {
                                this.purchases[this.itemIndex] = (byte) (this.purchases[this.itemIndex] - 1);
                            }
                            // Owned plus basket units of one item never pass 9. Example: with 7
                            // owned and 2 in the basket, a third unit makes 10, so the count is
                            // set back to 2 with no flash.
                            if (this.purchases[this.itemIndex] + this.stock[this.itemIndex] > 9) {
                                this.purchases[this.itemIndex] = (byte) (9 - this.stock[this.itemIndex]);
                            } else if (purchaseCost <= Main.MainCanvas.totalScore && Main.MainCanvas.totalScore != 0) {
                                this.purchaseIncreased = true;
                            }
                        }
                    } else {
                        // Same steps as the branch above, used while fewer than five items are
                        // owned or in the basket, so any item can be added.
                        this.purchases[this.itemIndex] = (byte) (this.purchases[this.itemIndex] + 1);
                        int purchaseCost2 = 0;
                        for (int costIndex2 = 0; costIndex2 < this.purchases.length; costIndex2++) {
                            purchaseCost2 += this.purchases[costIndex2] * this.adjustedItemPrices[costIndex2];
                        }
                        if (purchaseCost2 > Main.MainCanvas.totalScore) {
                            this.purchases[this.itemIndex] = (byte) (this.purchases[this.itemIndex] - 1);
                        }
                        if (this.purchases[this.itemIndex] + this.stock[this.itemIndex] > 9) {
                            this.purchases[this.itemIndex] = (byte) (9 - this.stock[this.itemIndex]);
                        } else if (purchaseCost2 <= Main.MainCanvas.totalScore && Main.MainCanvas.totalScore != 0) {
                            this.purchaseIncreased = true;
                        }
                    }
                    break;
            }
            this.rightPressed = true;
        } else if (Main.MainCanvas.isKeyPressed(16384) || Main.MainCanvas.isKeyPressed(65536) || Main.MainCanvas.isKeyPressed(16)) {
            switch (this.panelType) {
                case 2:
                    this.playerConfirmRequested = true;
                    // Plays the press animation on the selected button's group. refreshPanel acts
                    // on the choice when that animation finishes.
                    this.confirmLayer.setSequence(0, 3, false, this.confirmSelectedIndex + 1);
                    break;
            }
            this.selectPressed = true;
        } else if (Main.MainCanvas.isKeyPressed(32768)) {
            System.out.println("panel type: " + this.panelType);
            switch (this.panelType) {
                case 0:
                    setPanel((byte) 1);
                    break;
                case 1:
                    // Back from the item list ends the screen. The caller sees 99 from this update
                    // call onward.
                    this.result = 99;
                    break;
                case 2:
                    // Back on panel 2 keeps the basket and rebuilds panel 1 without playing the
                    // button animation.
                    setPanel((byte) 1);
                    break;
            }
        }
        // The boolean from tickIdle is not used.
        tickIdle();
        refreshPanel();
        return this.result;
    }

    /**
     * Applies this frame's flags to the sprites of the current panel. Panel 0 refreshes the grid
     * state on every call, panel 1 reacts to the flags, and panel 2 carries out the confirm
     * choice, including the purchase itself.
     */
    private void refreshPanel() {
        switch (this.panelType) {
            case 0:
                // Icon visibility is worked out again each frame, so it follows rankingData as it
                // stands at that moment.
                for (int row = 0; row < this.houseSettings[12]; row++) {
                    for (int col = 0; col < this.houseSettings[11]; col++) {
                        int cellIndex = (this.houseSettings[11] * row) + col;
                        if (this.game.rankingData[cellIndex] == 1) {
                            this.constellationIcons.setDirty(cellIndex, false);
                        } else {
                            this.constellationIcons.setDirty(cellIndex, true);
                        }
                    }
                }
                this.cursorSprite.setOffset(this.houseSettings[6] + (this.housePage * this.houseSettings[8]), this.houseSettings[7] + (this.slotIndex * this.houseSettings[9]), 0, 0);
                this.selectorSprite.setOffset(GameConfig.cellCoords[this.housePage + (this.slotIndex * this.houseSettings[11])][0], GameConfig.cellCoords[this.housePage + (this.slotIndex * this.houseSettings[11])][1], 0, 0);
                // The selector and the description texts appear only for a cell whose rankingData
                // is 1. Other cells get empty, reset lists.
                if (this.game.rankingData[this.housePage + (this.slotIndex * this.houseSettings[11])] == 1) {
                    this.selectorSprite.setDirty(0, true);
                } else {
                    this.selectorSprite.setDirty(0, false);
                }
                this.descriptionText.setPosition(GameConfig.cellCoords[this.housePage + (this.slotIndex * this.houseSettings[11])][0], GameConfig.cellCoords[this.housePage + (this.slotIndex * this.houseSettings[11])][1] + 3, 17);
                this.descriptionLabels.setPosition(GameConfig.cellCoords[this.housePage + (this.slotIndex * this.houseSettings[11])][0], GameConfig.cellCoords[this.housePage + (this.slotIndex * this.houseSettings[11])][1] + 3, 17);
                if (this.game.rankingData[this.housePage + (this.slotIndex * this.houseSettings[11])] == 1) {
                    this.descriptionText.wrapText(DoudizhuTexts.zodiacInfos[this.housePage + (this.slotIndex * this.houseSettings[11])]);
                    this.descriptionLabels.wrapText("\n出生日\n\n幸运色\n\n幸运石\n");
                    return;
                } else {
                    this.descriptionText.resetScroll();
                    this.descriptionLabels.resetScroll();
                    return;
                }
            case 1:
                // Finished flash animations go back to their idle sequences, so a flash plays once
                // and then the row returns to normal.
                for (int slot = 0; slot < this.houseSettings[14]; slot++) {
                    if (this.slotFrameLayer.isFinished(slot)) {
                        this.slotFrameLayer.setSequence(4, 8, true, slot);
                    }
                }
                if (this.buttonLayer.isFinished(0)) {
                    this.buttonLayer.setSequence(4, 2, false, 0);
                }
                if (this.buttonLayer.isFinished(1)) {
                    this.buttonLayer.setSequence(4, 3, false, 1);
                }
                if (this.upPressed || this.downPressed) {
                    // The window start is itemIndex - rowIndex. Each item sprite is shown only
                    // when its index falls in the window and is placed on its row. Example: with 4
                    // rows and a start of 3, item 5 goes on row 2 and item 7 is hidden.
                    int pageOffset = this.itemIndex - this.rowIndex;
                    for (int index = 0; index < this.houseSettings[13]; index++) {
                        if (index < pageOffset || index >= pageOffset + this.houseSettings[14]) {
                            this.itemSprites[index].setFrameVisible(0, false);
                        } else {
                            int displayX = this.houseSettings[15];
                            int displayY = this.houseSettings[16] + ((index - pageOffset) * this.houseSettings[17]);
                            this.itemSprites[index].layout(displayX, displayY, 3);
                            this.itemSprites[index].setFrameVisible(0, true);
                        }
                    }
                    for (int line = 0; line < this.houseSettings[14]; line++) {
                        // Each visible line takes its name, stock, price, count and trend marker
                        // from the item at the window start plus the line number, and the arrow
                        // sequence 7 marks the line at rowIndex.
                        this.categoryLabels[line].setText(DoudizhuTexts.luckyItems[(this.itemIndex - this.rowIndex) + line]);
                        this.arrowLayer.setSequence(4, line == this.rowIndex ? 7 : 6, false, line);
                        this.pinkNumbers.setDigits(this.stock[(this.itemIndex - this.rowIndex) + line], 1, line);
                        this.whiteNumbers.setDigits(this.adjustedItemPrices[(this.itemIndex - this.rowIndex) + line], 3, line);
                        this.greenNumbers.setDigits(this.purchases[(this.itemIndex - this.rowIndex) + line], 1, line);
                        if (this.priceTrends[pageOffset + line] == 0) {
                            this.itemStatusLayer.setSequence(4, 0, false, line);
                            this.itemStatusLayer.setDirty(line, false);
                        } else if (this.priceTrends[pageOffset + line] == 1) {
                            this.itemStatusLayer.setSequence(4, 1, false, line);
                            this.itemStatusLayer.setDirty(line, true);
                        } else if (this.priceTrends[pageOffset + line] == 2) {
                            this.itemStatusLayer.setSequence(4, 0, false, line);
                            this.itemStatusLayer.setDirty(line, true);
                        }
                    }
                    // The info text follows the highlighted item, so it changes only on up or
                    // down.
                    this.infoLabel.wrapText(DoudizhuTexts.landlordSkillEffects[this.itemIndex]);
                }
                if (this.leftPressed || this.rightPressed) {
                    // Every row is reset to idle here and the flash is set last in this call, so
                    // only the current row flashes.
                    for (int slot2 = 0; slot2 < this.houseSettings[14]; slot2++) {
                        this.slotFrameLayer.setSequence(4, 8, true, slot2);
                    }
                    this.greenNumbers.setDigits(this.purchases[this.itemIndex], 1, this.rowIndex);
                    // The score slot shows what would remain after buying the whole basket.
                    // Example: a score of 100 with 3 units at 8 shows 76.
                    int purchaseCost = 0;
                    for (int costIndex = 0; costIndex < this.purchases.length; costIndex++) {
                        purchaseCost += this.purchases[costIndex] * this.adjustedItemPrices[costIndex];
                    }
                    this.whiteNumbers.setDigits(Main.MainCanvas.totalScore - purchaseCost, 3, this.houseSettings[14]);
                }
                if (this.selectPressed) {
                    // Panel 2 opens only if at least one item has a nonzero basket count. With an
                    // empty basket, select does nothing.
                    boolean hasPurchase = false;
                    int selectIndex = 0;
                    while (true) {
                        if (selectIndex >= this.houseSettings[13]) {
                            break;
                        } else if (this.purchases[selectIndex] != 0) {
                            hasPurchase = true;
                            break;
                        } else {
                            selectIndex++;
                        }
                    }
                    if (hasPurchase) {
                        // Each confirmation starts on button index 1, the choice that does not
                        // buy. All five confirm groups are shown only after setPanel has switched
                        // the panel.
                        this.confirmSelectedIndex = 1;
                        setPanel((byte) 2);
                        for (int button = 0; button < 5; button++) {
                            this.confirmLayer.setDirty(button, true);
                        }
                    }
                }
                // Both edge checks compare against rowIndex after this frame's move. Since up or
                // down at an edge leaves the highlight on that edge row, the edge animation plays
                // on every such press.
                if (this.showPageArrowTop) {
                    if (this.rowIndex == 0) {
                        this.buttonLayer.setSequence(4, 4, false, 0);
                    }
                } else if (this.showPageArrowBottom && this.rowIndex == this.houseSettings[14] - 1) {
                    this.buttonLayer.setSequence(4, 5, false, 1);
                }
                if (this.purchaseDecreased) {
                    this.slotFrameLayer.setSequence(4, 9, false, this.rowIndex);
                    return;
                } else if (this.purchaseIncreased) {
                    this.slotFrameLayer.setSequence(4, 10, false, this.rowIndex);
                    return;
                } else {
                    return;
                }
            case 2:
                if (this.leftPressed || this.rightPressed) {
                    // Math.abs(1 - index) swaps 0 and 1, so left and right do the same thing with
                    // two buttons. The buttons then swap sequences 4 and 5 to show the selection.
                    this.confirmSelectedIndex = Math.abs(1 - this.confirmSelectedIndex);
                    if (this.confirmSelectedIndex == 0) {
                        this.confirmLayer.setSequence(0, 4, true, 1);
                        this.confirmLayer.setSequence(0, 5, true, 2);
                    } else if (this.confirmSelectedIndex == 1) {
                        this.confirmLayer.setSequence(0, 5, true, 1);
                        this.confirmLayer.setSequence(0, 4, true, 2);
                    }
                }
                // Waits for the press animation started in update to finish, then acts once and
                // clears the request.
                if (this.playerConfirmRequested && this.confirmLayer.isFinished(this.confirmSelectedIndex + 1)) {
                    this.playerConfirmRequested = false;
                    if (this.confirmSelectedIndex == 0) {
                        int totalPurchaseCost = 0;
                        for (int costIndex = 0; costIndex < this.houseSettings[13]; costIndex++) {
                            totalPurchaseCost += this.purchases[costIndex] * this.adjustedItemPrices[costIndex];
                        }
                        // The cost is taken only if the score covers it. The purchase is still
                        // recorded when it does not.
                        if (Main.MainCanvas.totalScore >= totalPurchaseCost) {
                            Main.MainCanvas.totalScore -= totalPurchaseCost;
                        }
                        // Shift the purchase history down one row and record this purchase in row 0
                        for (int historyRow = 14; historyRow > -1; historyRow--) {
                            // Going from row 14 down to row 1, each row takes the row above it
                            // before that row is replaced, so row 14's old array is dropped. Row 0
                            // then gets a new array, because row 1 now holds its old one.
                            if (historyRow == 0) {
                                this.purchaseHistory[historyRow] = new byte[this.purchaseHistory[historyRow].length];
                                for (int item = 0; item < this.houseSettings[13]; item++) {
                                    this.purchaseHistory[historyRow][item] = this.purchases[item];
                                }
                            } else {
                                this.purchaseHistory[historyRow] = this.purchaseHistory[historyRow - 1];
                            }
                        }
                        for (int item2 = 0; item2 < this.houseSettings[13]; item2++) {
                            // The basket moves into stock and is emptied. Writing to recordData as
                            // well keeps the canvas copy up to date even where stock refers to it.
                            this.stock[item2] = (byte) (this.stock[item2] + this.purchases[item2]);
                            this.game.recordData[item2] = this.stock[item2];
                            this.purchases[item2] = 0;
                        }
                        // The canvas save and record 2 are both written after each purchase, so
                        // stock, history and prices are stored together.
                        this.game.saveGame();
                        saveProgress();
                        // Refreshes the count and stock digits of the visible rows before going
                        // back to the list.
                        for (int line = 0; line < this.houseSettings[14]; line++) {
                            this.greenNumbers.setDigits(this.purchases[(this.itemIndex - this.rowIndex) + line], 1, line);
                            this.pinkNumbers.setDigits(this.stock[(this.itemIndex - this.rowIndex) + line], 1, line);
                        }
                        this.selectPressed = false;
                        setPanel((byte) 1);
                        return;
                    } else if (this.confirmSelectedIndex == 1) {
                        setPanel((byte) 1);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Works only on panel 0. Each time the threshold is reached, it replays the dot animation on 3
     * or 4 random cells whose rankingData is 0. A cell can be picked twice, and picks of other
     * cells are skipped without a retry. Example: frameDelay 50 gives a threshold of 20, reached
     * on the 21st call after a reset. It always returns true.
     */
    private boolean tickIdle() {
        switch (this.panelType) {
            case 0:
                if (this.frameTimer++ / (1000 / Main.MainCanvas.frameDelay) != 0) {
                    this.frameTimer = 0;
                    int twinklePasses = 3 + randomIndex(2);
                    for (int counter = 0; counter < twinklePasses; counter++) {
                        int randomCell = randomIndex(this.houseSettings[10]);
                        if (this.game.rankingData[randomCell] == 0) {
                            this.constellationDots.setSequence(2, 0, false, randomCell);
                            this.constellationDots.setDirty(randomCell, true);
                        }
                    }
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Adds the panel 0 content to game.stage: the background, every cell and item sprite, the grid
     * layers, the description lists, and the tip sprites when tipsOn. It needs all setup steps
     * done, since it adds objects from steps 40, 60, 70 and 90.
     */
    public final void addSprites() {
        this.game.stage.add(this.houseLayer);
        for (int spriteIdx = 0; spriteIdx < this.constellationSprites.length; spriteIdx++) {
            this.game.stage.add(this.constellationSprites[spriteIdx]);
        }
        for (int spriteIdx2 = 0; spriteIdx2 < this.itemSprites.length; spriteIdx2++) {
            this.game.stage.add(this.itemSprites[spriteIdx2]);
        }
        this.game.stage.add(this.constellationIcons);
        this.game.stage.add(this.constellationDots);
        this.game.stage.add(this.cursorSprite);
        this.game.stage.add(this.selectorSprite);
        this.game.stage.add(this.descriptionText);
        this.game.stage.add(this.descriptionLabels);
        if (Main.MainCanvas.tipsOn) {
            this.game.stage.add(this.clockHand);
            this.game.stage.add(this.clockMessage);
        }
        this.game.stage.add(this.cursorSprite);
        this.game.stage.add(this.selectorSprite);
        this.game.stage.add(this.descriptionText);
        this.game.stage.add(this.descriptionLabels);
    }

    /**
     * Frees the fonts, labels, layers and number sprites and sets their fields to null. update,
     * refreshPanel and setPanel(1) use these fields, so none of them may run again before
     * setupStage rebuilds the screen.
     */
    public final void release() {
        BitmapFont.releaseBuffer();
        this.itemFont = null;
        BitmapFont.releaseBuffer();
        this.textFont = null;
        for (int labelIdx = 0; labelIdx < this.categoryLabels.length; labelIdx++) {
            this.categoryLabels[labelIdx].recycle();
        }
        this.categoryLabels = null;
        this.infoLabel.resetScroll();
        this.infoLabel = null;
        this.houseLayer.release();
        this.houseLayer = null;
        this.constellationIcons.release();
        this.constellationIcons = null;
        this.constellationDots.release();
        this.constellationDots = null;
        this.itemStatusLayer.release();
        this.itemStatusLayer = null;
        this.buttonLayer.release();
        this.buttonLayer = null;
        this.arrowLayer.release();
        this.arrowLayer = null;
        this.slotFrameLayer.release();
        this.slotFrameLayer = null;
        this.confirmLayer.release();
        this.confirmLayer = null;
        for (int spriteIdx = 0; spriteIdx < this.constellationSprites.length; spriteIdx++) {
            this.constellationSprites[spriteIdx].release();
        }
        this.constellationSprites = null;
        for (int spriteIdx2 = 0; spriteIdx2 < this.itemSprites.length; spriteIdx2++) {
            this.itemSprites[spriteIdx2].release();
        }
        this.itemSprites = null;
        this.pinkNumbers.release();
        this.pinkNumbers = null;
        this.greenNumbers.release();
        this.greenNumbers = null;
        this.whiteNumbers.release();
        this.whiteNumbers = null;
    }

    /**
     * Gives a value from 0 to bound - 1, because Random.nextInt(bound) is never negative. bound
     * must be positive.
     */
    private int randomIndex(int bound) {
        return Math.abs(this.random.nextInt(bound));
    }

    /**
     * Switches panelType and sets up that panel. Only panel 1 rebuilds game.stage, clearing it
     * first, so coming back from panel 2 also redraws the list at the current itemIndex and
     * rowIndex. Panel 2 adds nothing to the stage and uses the confirmLayer that panel 1 added.
     */
    private void setPanel(byte panelType) {
        this.panelType = panelType;
        switch (panelType) {
            case 0:
                this.game.showMessage(DoudizhuTexts.cardCollectionHints[0]);
                return;
            case 1:
                this.game.showMessage(DoudizhuTexts.cardCollectionHints[1]);
                this.game.stage.clear();
                // Hides background group 1, changes group 2, and puts the highlight, group 3, on
                // the current row.
                this.houseLayer.setDirty(1, false);
                this.houseLayer.setSequence(1, 1, true, 2);
                this.houseLayer.setSequence(3, 0, true, 3);
                this.houseLayer.setOffset(this.houseSettings[15], this.houseSettings[16] + (this.rowIndex * this.houseSettings[17]), 3, 3);
                this.game.stage.add(this.houseLayer);
                this.game.stage.add(this.itemStatusLayer);
                this.game.stage.add(this.buttonLayer);
                this.game.stage.add(this.arrowLayer);
                this.game.stage.add(this.slotFrameLayer);
                this.game.stage.add(this.arrowLayer);
                this.game.stage.add(this.greenNumbers);
                this.game.stage.add(this.pinkNumbers);
                this.game.stage.add(this.whiteNumbers);
                for (int labelIdx = 0; labelIdx < this.categoryLabels.length; labelIdx++) {
                    this.game.stage.add(this.categoryLabels[labelIdx]);
                }
                boolean itemVisible = false;
                int spriteIdx = 0;
                while (true) {
                    if (spriteIdx >= this.itemSprites.length) {
                        break;
                    }
                    // Item sprites are placed relative to the window start, itemIndex - rowIndex.
                    // Only those landing on rows 0 to houseSettings[14] - 1 are shown.
                    this.itemSprites[spriteIdx].layout(this.houseSettings[15], this.houseSettings[16] + ((spriteIdx - (this.itemIndex - this.rowIndex)) * this.houseSettings[17]), 3);
                    if (spriteIdx - (this.itemIndex - this.rowIndex) < this.houseSettings[14] && spriteIdx - (this.itemIndex - this.rowIndex) >= 0) {
                        itemVisible = true;
                    } else {
                        itemVisible = false;
                    }
                    this.itemSprites[spriteIdx].setFrameVisible(0, itemVisible);
                    this.game.stage.add(this.itemSprites[spriteIdx]);
                    spriteIdx++;
                }
                // The confirm groups stay hidden on the list. refreshPanel shows all five when it
                // opens panel 2.
                for (int button = 0; button < 5; button++) {
                    this.confirmLayer.setDirty(button, false);
                }
                this.game.stage.add(this.infoLabel);
                this.game.stage.add(this.confirmLayer);
                // With tips on, opening the list starts phase 1, the shop tip lines that update
                // queued after the intro. Otherwise the camera is set straight to the same values
                // update uses when the tips end.
                if (Main.MainCanvas.tipsOn) {
                    this.game.stage.add(this.clockHand);
                    this.game.stage.add(this.clockMessage);
                    this.game.clampCamera(-1, -1);
                    this.clockHand.setSequence(2, 1, false, 0);
                    this.clockPhase = 1;
                } else {
                    this.game.clampCamera(2, 4);
                }
                // Called last, after the stage is rebuilt and the camera set.
                this.game.updateScene();
                return;
            case 2:
                // The selected button gets sequence 4 and the other gets 5. refreshPanel swaps
                // them the same way on left or right.
                if (this.confirmSelectedIndex == 0) {
                    this.confirmLayer.setSequence(0, 4, true, 1);
                    this.confirmLayer.setSequence(0, 5, true, 2);
                } else if (this.confirmSelectedIndex == 1) {
                    this.confirmLayer.setSequence(0, 5, true, 1);
                    this.confirmLayer.setSequence(0, 4, true, 2);
                }
                this.game.showMessage(DoudizhuTexts.cardCollectionHints[1]);
                return;
            default:
                return;
        }
    }

    /**
     * Writes the 15 history rows, each at its current length, followed by savedPrices, as a single
     * record that replaces record 2. The store is opened without being created, and setRecord
     * needs record 2 to exist, so when either is missing the exception is printed and nothing is
     * saved. loadProgress reads back 15 bytes per row and 15 price bytes, so the layouts line up
     * when every row and savedPrices hold 15 bytes.
     */
    private void saveProgress() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("Mcdull", false);
            // ByteArrayOutputStream grows as needed, so the starting size does not limit the
            // record.
            ByteArrayOutputStream tempStream = new ByteArrayOutputStream(240);
            DataOutputStream outputData = new DataOutputStream(tempStream);
            for (int historyIdx = 0; historyIdx < 15; historyIdx++) {
                outputData.write(this.purchaseHistory[historyIdx], 0, this.purchaseHistory[historyIdx].length);
            }
            outputData.write(this.savedPrices, 0, this.savedPrices.length);
            outputData.flush();
            outputData.close();
            byte[] recordPayload = tempStream.toByteArray();
            recordStore.setRecord(2, recordPayload, 0, recordPayload.length);
            recordStore.closeRecordStore();
            tempStream.close();
        } catch (Exception saveException) {
            saveException.printStackTrace();
            // The close has its own try because recordStore is still null when opening failed. The
            // NullPointerException that follows is swallowed.
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeException) {
            }
        }
    }

    /**
     * Reads record 2 into purchaseHistory and adjustedItemPrices. Any failure, including a missing
     * store or record, falls back to initHistory.
     */
    private void loadProgress() {
        RecordStore recordStore = null;
        byte[] recordData = null;
        try {
            recordStore = RecordStore.openRecordStore("Mcdull", false);
            recordData = recordStore.getRecord(2);
        } catch (Exception openException) {
            // a missing record leaves recordData null and fails the read below
        }
        try {
            // A missing record leaves recordData null, which makes this constructor throw and
            // sends control to the fallback below.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(recordData);
            DataInputStream dataInput = new DataInputStream(inputStream);
            for (int rowIdx = 0; rowIdx < 15; rowIdx++) {
                // Each row is read as 15 bytes, whatever houseSettings[13] is.
                this.purchaseHistory[rowIdx] = new byte[15];
                // read may fill fewer bytes than asked for when the record is short, and returns
                // -1 at the end without throwing. The rest of the row then stays 0.
                dataInput.read(this.purchaseHistory[rowIdx]);
            }
            // The saved prices replace the array made in step 30 and always hold 15 entries.
            this.adjustedItemPrices = new byte[15];
            dataInput.read(this.adjustedItemPrices);
            recordStore.closeRecordStore();
            dataInput.close();
            inputStream.close();
        } catch (Exception readException) {
            readException.printStackTrace();
            // The rows and prices go back to base, and a store left open is closed.
            initHistory();
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeException) {
            }
        }
    }

    /**
     * Gives every history row houseSettings[13] zero bytes and sets prices 0 to 14 in both price
     * arrays to the base values in priceTable row 0, so the two arrays end up equal. If either
     * array or priceTable row 0 holds fewer than 15 entries, the out-of-range index ends the loop
     * inside the try and is printed, and the entries before it keep their new values.
     */
    private void initHistory() {
        try {
            for (int idx = 0; idx < 15; idx++) {
                this.purchaseHistory[idx] = new byte[this.houseSettings[13]];
            }
            for (int priceIdx = 0; priceIdx < 15; priceIdx++) {
                this.savedPrices[priceIdx] = this.adjustedItemPrices[priceIdx] = (byte) this.priceTable[0][priceIdx];
            }
        } catch (Exception initException) {
            initException.printStackTrace();
        }
    }
}

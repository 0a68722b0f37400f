/*
 * Builds and runs the character selection screen. loadStage takes steps 0 through 90 in tens, and
 * each step relies on objects made by earlier ones; addToScreen then puts the result on
 * game.stage, handleInput reacts to keys, and releaseLayers frees the layers. A full-screen mask
 * is cut into rectangles around a highlight box so that only the chosen portrait stays uncovered.
 * In mode 1 the screen also cycles through the titles marked 1 in game.achievementData and shows
 * three item images for the current title. Confirming stores the chosen character in
 * MainCanvas.playerCharacter and then starts loading 4 or 5.
 */
package Main;

import java.io.IOException;

import javax.microedition.lcdui.Font;

import unnamed.BitmapFont;
import unnamed.DoudizhuTexts;
import unnamed.GameConfig;
import unnamed.SpriteAnimator;
import unnamed.SpriteLayer;
import unnamed.SpriteSet;
import unnamed.StringRenderer;

// 选择界面：精灵/文字/图片组装
public final class SelectionScreen {

    private MainCanvas game;
    private int mode;

    private SpriteSet selSheet;
    private SpriteSet confirmSheet;
    private SpriteSet houseSheet;
    private SpriteSet panelSheet;
    private SpriteAnimator selSprite;
    private SpriteAnimator confirmSprite;
    private SpriteAnimator selCursor;
    private SpriteAnimator houseSprite;
    private SpriteAnimator panelSprite;

    private SpriteLayer highlight;
    private SpriteLayer mask;

    private int selIndex;  // 当前选中角色 (0-6)
    /**
     * The next free frame slot of mask; updateHighlight resets it to 0 and each tileRegion call
     * advances it, so the four regions share one run of slots.
     */
    private int tileIndex;
    /**
     * The portrait that was highlighted last, so updateHighlight can put its sequence back.
     */
    private int prevIndex;
    /**
     * Once set, every key branch in handleInput is blocked, and handleInput only waits for the
     * portrait sequence to finish.
     */
    private boolean confirmed;

    private BitmapFont achievementFont;
    private BitmapFont titleFont;

    private StringRenderer achievementText;
    private StringRenderer titleText;

    // 选择位置 → 角色索引映射
    private final int[] slotOrder = { 3, 2, 4, 1, 0, 6, 5 };

    // 成就系统
    private String currentTitle;
    /**
     * 99 means no title is unlocked; updateItemInfo and both title keys check for this value.
     */
    private int titleIndex;
    /**
     * The lowest and highest unlocked title indices, used as wrap targets when cycling titles;
     * both stay 0 when nothing is unlocked.
     */
    private int firstUnlocked;
    private int lastUnlocked;

    private SpriteLayer[] itemImages;
    private int unlockCount;

    // ── 构造 ────────────────────────────────────────────
    public SelectionScreen(MainCanvas game, int mode) {
        this.game = game;
        this.mode = mode;
    }

    // ── 加载 ────────────────────────────────────────────
    public final void loadStage(int step) {
        // Steps must run in order: 10 and 20 use selSprite from step 0, 50 needs highlight and
        // mask from 40, 60 reads selIndex from 50, 80 reads titleIndex from 70, and 90 calls
        // updateItemInfo, which uses achievementText from 70.
        switch (step) {
        case 0:
            selSheet = new SpriteSet();
            selSheet.load("/SelectionImg/sel.dat", null, new int[0]);
            selSprite = new SpriteAnimator(selSheet, 8);
            selCursor = new SpriteAnimator(selSheet, 2);
            break;

        case 10:  // 放背景精灵
            selSprite.setSequence(0, 0, false, 0);
            if (mode == 1) {
                selCursor.setSequence(0, 1, false, 1);
                selCursor.setSequence(0, 2, false, 0);
            } else {
                selCursor.setSequence(0, -1, false, 1);
                selCursor.setSequence(0, 3, false, 0);
            }
            selSprite.setOffset(0, 0, 0, 0);
            break;

        case 20:  // 放7个角色精灵（使用游戏坐标常量）
            for (int i = 0; i < 7; i++) {
                selSprite.setSequence(i + 1, 2, false, i + 1);
                // Portrait i sits in selSprite slot i+1, because slot 0 holds the background set
                // in step 10.
                selSprite.setOffset(GameConfig.pieceCoords[i][0], GameConfig.pieceCoords[i][1], 0, i + 1);
            }
            break;

        case 30:  // 加载确认精灵
            confirmSheet = new SpriteSet();
            confirmSheet.load("/Common/confirm.dat", new int[] { 1 }, new int[0]);
            confirmSprite = new SpriteAnimator(confirmSheet, 1);
            confirmSprite.setFirstSequence(1, 0, false);
            confirmSprite.setOffsetDefault((GameConfig.scoreAnchor[0]), (GameConfig.scoreAnchor[1]), 0);
            break;

        case 40:  // 新建高亮和遮罩图层
            highlight = new SpriteLayer(240, 320, 1);
            highlight.loadImage("/SelectionImg/highlight.png");
            mask = new SpriteLayer(240, 320, 100);
            mask.loadImage("/SelectionImg/mask.png");
            break;

        case 50:  // 定位高亮和遮罩
            // The start slot 4 maps through slotOrder to character 0.
            selIndex = 4;
            highlight.layout(GameConfig.pieceCoords[selIndex][0], GameConfig.pieceCoords[selIndex][1], 3);
            updateHighlight();
            confirmed = false;
            break;

        case 60:  // 新建角色名文字
            titleFont = new BitmapFont(Font.getFont(0, 0, 8), 0xFF0000, 20);
            titleText = new StringRenderer(titleFont, 1);
            titleText.setPosition(GameConfig.scoreAnchor[0], (GameConfig.scoreAnchor[1]) - 10, 17);
            // The name comes through slotOrder, so the on-screen slot and the character index can
            // differ; slot 4 shows characterNames[0].
            titleText.setText(DoudizhuTexts.characterNames[slotOrder[selIndex]]);
            break;

        case 70:  // 新建成就文字 + 扫描解锁状态
            try {
                achievementFont = new BitmapFont("/SelectionImg/selection_achievement.bmf");
                achievementText = new StringRenderer(achievementFont, 3);

                titleIndex = 99;
                // The first pass counts unlocked entries and, because it keeps overwriting, leaves
                // lastUnlocked at the highest unlocked index.
                for (int k = 0; k < 10; k++) {
                    if (game.achievementData[k] == 1) {
                        unlockCount++;
                        lastUnlocked = k;
                    }
                }
                // The second pass stops at the lowest unlocked index, which becomes both the
                // starting title and the forward wrap target; if none is found, titleIndex stays
                // 99.
                for (int k = 0; k < 10; k++) {
                    if (game.achievementData[k] == 1) {
                        titleIndex = k;
                        firstUnlocked = k;
                        break;
                    }
                }
                System.out.println("title: " + firstUnlocked + "/" + lastUnlocked + "::" + unlockCount);
            } catch (IOException e) {
                e.printStackTrace();
            }
            break;

        case 80:  // 加载 house 序列
            houseSheet = new SpriteSet();
            houseSheet.load("/SupernaturalHouse/img_house.dat", new int[] { 4 }, new int[0]);
            houseSprite = new SpriteAnimator(houseSheet, 2);
            // Both house sequences are placed only when some title exists, at two heights given by
            // offsetsAdjust[1] and offsetsAdjust[2].
            if (titleIndex != 99) {
                houseSprite.setSequence(4, 2, false, 0);
                houseSprite.setSequence(4, 3, false, 1);
                houseSprite.setOffset(
                        (GameConfig.labelAnchor[0] + GameConfig.offsetsAdjust[0]),
                        (GameConfig.labelAnchor[1] + GameConfig.offsetsAdjust[1]), 0, 0);
                houseSprite.setOffset(
                        (GameConfig.labelAnchor[0] + GameConfig.offsetsAdjust[0]),
                        (GameConfig.labelAnchor[1] + GameConfig.offsetsAdjust[2]), 0, 1);
            }
            break;

        case 90:  // 加载道具面板 + 道具图片
            itemImages = new SpriteLayer[3];
            panelSheet = new SpriteSet();
            panelSheet.load("/GameImg/item_panel.dat", new int[] { 1 }, new int[0]);
            panelSprite = new SpriteAnimator(panelSheet, 3);
            // Each of the three columns gets an empty layer and a panel sprite slot at the same
            // columnPositions entry, so updateItemInfo can drop an image into each panel.
            for (int i = 0; i < 3; i++) {
                itemImages[i] = new SpriteLayer(240, 320, 1);
                panelSprite.setOffset((GameConfig.columnPositions[i][0]), (GameConfig.columnPositions[i][1]), 0, i);
                panelSprite.setSequence(1, 0, false, i);
            }
            updateItemInfo();
            break;
        }
    }

    // 更新成就信息
    private void updateItemInfo() {
        // With no unlocked title, nothing is drawn and the item layers stay empty.
        if (titleIndex == 99) return;
        currentTitle = DoudizhuTexts.childNames[titleIndex];
        achievementText.setText(currentTitle);
        achievementText.setPosition(GameConfig.labelAnchor[0], GameConfig.labelAnchor[1], 3);
        for (int i = 0; i < 3; i++) {
            // The three image files for a title are named by tileGroups[titleIndex], one number
            // per column.
            itemImages[i].loadImage("/SupernaturalHouse/item_image/i" + GameConfig.tileGroups[titleIndex][i] + ".png");
            itemImages[i].layout((GameConfig.columnPositions[i][0]), (GameConfig.columnPositions[i][1]), 3);
        }
    }

    // ── 遮罩分块 ────────────────────────────────────────
    private void tileRegion(int x, int y, int pw, int ph) {
        // An empty or negative region adds no frames and leaves tileIndex unchanged.
        if (pw <= 0 || ph <= 0) return;
        int columns = 0, rows = 0;
        int drawY = y;
        int dw, dh;
        // A region at least one mask image wide is split into whole columns of full image width; a
        // narrower one becomes a single column as wide as the region. For example, with a 50-pixel
        // image, pw 120 gives 2 columns of 50 and leaves a 20-pixel strip for the right-edge block
        // below.
        if (pw >= mask.getSize()[0]) {
            dw = mask.getSize()[0];
            columns = pw / mask.getSize()[0];
        } else {
            dw = pw;
            columns = 1;
        }
        if (ph >= mask.getSize()[1]) {
            dh = mask.getSize()[1];
            rows = ph / mask.getSize()[1];
        } else {
            dh = ph;
            rows = 1;
        }

        for (int j = 0; j < rows; j++) {
            int dx = x;
            for (int i = 0; i < columns; i++) {
                mask.setFrameRect(tileIndex, dx, drawY, dw, dh, 0, 0);
                // Frames are numbered on from where the previous region stopped, which is why
                // tileIndex must be reset before the first region.
                tileIndex++;
                dx += dw;
            }
            drawY += dh;
        }

        // Covers the leftover height below the full rows, only when the region spans more than one
        // image height; a region shorter than one image was already drawn at its own height.
        if (ph % mask.getSize()[1] != 0 && ph > mask.getSize()[1]) {
            int curDraw = ph % mask.getSize()[1];
            int thisDrawX = x;
            int thisDrawY = y + (rows * mask.getSize()[1]);
            for (int i = 0; i < columns; i++) {
                mask.setFrameRect(tileIndex, thisDrawX, thisDrawY, dw, curDraw, 0, 0);
                tileIndex++;
                thisDrawX += dw;
            }
        }

        // Covers the leftover width to the right of the full columns, one piece per full row.
        if (pw % mask.getSize()[0] != 0 && pw > mask.getSize()[0]) {
            int curDraw = pw % mask.getSize()[0];
            int thisDrawX = x + (columns * mask.getSize()[0]);
            int thisDrawY = y;
            for (int j = 0; j < rows; j++) {
                mask.setFrameRect(tileIndex, thisDrawX, thisDrawY, curDraw, dh, 0, 0);
                tileIndex++;
                thisDrawY += dh;
            }
        }

        // The bottom-right corner is left over only when both width and height have remainders, so
        // it gets one extra piece.
        if (pw % mask.getSize()[0] != 0 && ph % mask.getSize()[1] != 0
                && pw > mask.getSize()[0] && ph > mask.getSize()[1]) {
            int curDrawWidth = pw % mask.getSize()[0];
            int curDrawHeight = ph % mask.getSize()[1];
            int thisDrawX = x + (columns * mask.getSize()[0]);
            int thisDrawY = y + (rows * mask.getSize()[1]);
            mask.setFrameRect(tileIndex, thisDrawX, thisDrawY, curDrawWidth, curDrawHeight, 0, 0);
            tileIndex++;
        }
    }

    // ── 高亮 ────────────────────────────────────────────
    private void updateHighlight() {
        // The box is the highlight image size centred on the portrait coordinates, then clipped to
        // the 240x320 screen.
        int left = GameConfig.pieceCoords[selIndex][0] - highlight.getSize()[0] / 2;
        int right = GameConfig.pieceCoords[selIndex][0] + highlight.getSize()[0] / 2;
        int top = GameConfig.pieceCoords[selIndex][1] - highlight.getSize()[1] / 2;
        int bottom = GameConfig.pieceCoords[selIndex][1] + highlight.getSize()[1] / 2;

        // All 100 frames are hidden first, so pieces from a previous, larger layout do not stay on
        // screen.
        for (int i = 0; i < 100; i++) mask.setFrameVisible(i, false);
        if (left < 0) left = 0;
        if (right > 240) right = 240;
        if (top < 0) top = 0;
        if (bottom > 320) bottom = 320;

        tileIndex = 0;
        int xOff = 0, yOff = 0;
        // The four regions cover the screen around the box without overlap: the top strip runs
        // from x 0 to right above top, the left strip from top down to the bottom left of left,
        // the bottom strip from left to the right edge below bottom, and the right strip from
        // right to the edge down to bottom. A box from 100 to 140 across and 150 to 190 down gives
        // regions of 140x150, 100x170, 140x130 and 100x190.
        tileRegion(xOff, yOff, right, top); // top

        xOff = 0;
        yOff = top;
        tileRegion(xOff, yOff, left, 320 - top); // left

        xOff = left;
        yOff = bottom;
        tileRegion(xOff, yOff, 240 - left, 320 - bottom); // bottom

        xOff = right;
        yOff = 0;
        tileRegion(xOff, yOff, 240 - right, bottom); // right

        // The new portrait gets sequence 0 and the previous one is put back to sequence 2, as in
        // step 20; on the first call from step 50, prevIndex is 0, so slot 1 is reset.
        selSprite.setSequence(1 + selIndex, 0, true, selIndex + 1);
        selSprite.setSequence(1 + prevIndex, 2, false, prevIndex + 1);
        prevIndex = selIndex;

        // titleText is still null when step 50 calls this method, because it is created in step
        // 60.
        if (titleText != null) {
            titleText.setText(DoudizhuTexts.characterNames[slotOrder[selIndex]]);
        }
    }

    // ── 添加到舞台 ──────────────────────────────────────
    public final void addToScreen() {
        this.game.stage.add(selSprite);
        this.game.stage.add(highlight);
        this.game.stage.add(mask);
        this.game.stage.add(selCursor);
        this.game.stage.add(confirmSprite);
        this.game.stage.add(titleText);

        // The achievement title, house sprite, item panels and item images are shown only in mode
        // 1.
        if (mode == 1) {
            this.game.stage.add(achievementText);
            this.game.stage.add(houseSprite);
            this.game.stage.add(panelSprite);
            for (int i = 0; i < 3; i++) {
                this.game.stage.add(itemImages[i]);
            }
        }
    }

    // ── 释放 ────────────────────────────────────────────
    public final void releaseLayers() {
        selSprite.release();
        selSprite = null;
        highlight.release();
        highlight = null;
        mask.release();
        mask = null;
        selCursor.release();
        selCursor = null;
        confirmSprite.release();
        confirmSprite = null;

        titleText.recycle();
        titleText = null;

        if (mode == 1) {
            achievementText.recycle();
            achievementText = null;
            houseSprite.release();
            houseSprite = null;
            panelSprite.release();
            panelSprite = null;
            for (int i = 0; i < 3; i++) {
                itemImages[i].release();
            }
            itemImages = null;
        }
        // Asks the VM to reclaim the layers that were just dropped.
        System.gc();
    }

    // ── 按键处理 ────────────────────────────────────────
    public final void handleInput() {
        // This check runs before any key handling, so a confirm pressed in one call leads to
        // loading at the earliest on a later call, after slot selIndex+1 reports that it has
        // finished.
        if (confirmed && selSprite.isFinished(selIndex + 1)) {
            MainCanvas.playerCharacter = slotOrder[selIndex];

            if (mode == 1) {
                game.startLoading(4);
            } else {
                game.startLoading(5);
            }
        }
        // Keys 4 and 8 step the title backward or forward in mode 1, skipping entries that are 0
        // and wrapping to lastUnlocked or firstUnlocked. For example, with titles 2 and 5
        // unlocked, going backward from 2 tries 1 and 0, reaches -1, wraps to 5 and stops there.
        if (MainCanvas.isKeyPressed(4) && !confirmed) {
            if (mode == 1 && titleIndex != 99) {
                titleIndex--;
                if (titleIndex < 0) titleIndex = lastUnlocked;
                // The loop ends because titleIndex is not 99 only when at least one entry is 1.
                while (game.achievementData[titleIndex] == 0) {
                    titleIndex--;
                    if (titleIndex < 0) titleIndex = lastUnlocked;
                }
                houseSprite.setSequence(4, 4, false, 0);
                updateItemInfo();
            }
        } else if (MainCanvas.isKeyPressed(8) && !confirmed) {
            if (mode == 1 && titleIndex != 99) {
                titleIndex++;
                if (titleIndex >= 10) titleIndex = firstUnlocked;
                while (game.achievementData[titleIndex] == 0) {
                    titleIndex++;
                    if (titleIndex >= 10) titleIndex = firstUnlocked;
                }
                houseSprite.setSequence(4, 5, false, 1);
                updateItemInfo();
            }
        } else if (MainCanvas.isKeyPressed(1) && !confirmed) {
            // Keys 1 and 2 move the highlight across the portraits, wrapping at both ends of
            // pieceCoords; the box and mask must be laid out again each time.
            selIndex--;
            if (selIndex < 0) selIndex = GameConfig.pieceCoords.length - 1;
            highlight.layout(GameConfig.pieceCoords[selIndex][0], GameConfig.pieceCoords[selIndex][1], 3);
            updateHighlight();
        } else if (MainCanvas.isKeyPressed(2) && !confirmed) {
            selIndex++;
            if (selIndex >= GameConfig.pieceCoords.length) selIndex = 0;
            highlight.layout(GameConfig.pieceCoords[selIndex][0], GameConfig.pieceCoords[selIndex][1], 3);
            updateHighlight();
        } else if ((MainCanvas.isKeyPressed(16384) || MainCanvas.isKeyPressed(65536) || MainCanvas.isKeyPressed(16))
                   && !confirmed) {
            if (mode == 1) {
                System.out.println("select title: " + titleIndex);
                // In mode 1 the chosen title goes to selectedTitle and the difficulty settings are
                // reset.
                MainCanvas.selectedTitle = titleIndex;
                game.difficulty = 1;
                game.selectedDifficulty = 0;
                game.unlockLevel = 0;
            }
            confirmed = true;
            selSprite.setSequence(1 + selIndex, 1, false, selIndex + 1);
        } else if (MainCanvas.isKeyPressed(32768) && !confirmed) { // 返回
            // Key 32768 goes back: it calls stepTowards with 10 to 70, switches to scene 2, and
            // then releases this screen's layers.
            for (int i = 1; i <= 7; i++) {
                this.game.stepTowards(i * 10);
            }
            this.game.changeScene(2);
            releaseLayers();
        }
    }
}

package Main;

import unnamed.AnimSprite;
import unnamed.ArrayUtil;
import unnamed.BackgroundLayer;
import unnamed.DigitLabel;
import unnamed.DoudizhuTexts;
import unnamed.GameConfig;
import unnamed.ImagePaths;
import unnamed.SoundManager;
import unnamed.SpriteLayer;
import unnamed.Stage;
import unnamed.TextBox;

public final class BattleScreen extends GameState {
    private static final int STATE_COVER = 8, STATE_ALUCARD = 17, STATE_FEATURE = 24, STATE_MSG_LATCHED = 36;

    private MainCanvas game;
    private BackgroundLayer background, cursorLayer;
    private SpriteLayer barGraph, overlay3, foundationPile, helpPanel, alphabetImage;
    private SpriteLayer[] bulletCanvases, columnLayers;
    private DigitLabel barText, highlightBuffer, itemMarkers;
    private AnimSprite[] cardAnims;
    private AnimSprite confirmButtons, actionMenu, clockTickAnim, arrowSprite, backButton2, bannerLayer, bannerLayer2;
    private TextBox backButton;

    private String messageText;
    private Stage scene;

    private boolean endingStarted = false;

    private int[] cardOrder, itemCounts, itemSlots;
    private boolean[] achievements;
    private int columnSel, hintLimit, effectId, actionCode, cardPick, cardIndex, cardX, cursorX, anchorX, anchorY, stepCount,
            cellStride, actionCount, lastColumn, lastResult, actionTimer, arrowY, choiceIndex, waitTicks, claimedCount, rankLevel, fadeStep,
            activeSeat, mode2, mode3, activeCount2, frameCounter = 0;
    private boolean fastMode, bonusReady, menuVisible, invalidAction;

    private void setupItems() {
        if (!bonusReady && !menuVisible) {
            if (mode3 != 2) {
                if (mode3 == 0 && game.historyData[0] == 0) {}
                game.clampCamera(2, 3);
                if (activeCount2 > 0) {
                    int count = 0;
                    for (int i = 0; i < itemCounts.length; i++) {
                        if (itemCounts[i] > 0) {
                            try {
                                // If more items have a positive count than itemSlots can hold, the
                                // write fails and is logged, but count still advances.
                                itemSlots[count] = i;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            count++;
                        }
                    }
                    // fadeStep is the number of item icons visible at once, capped at 2. The
                    // second icon is hidden when only one item exists.
                    if (activeCount2 >= 2) {
                        fadeStep = 2;
                    } else {
                        fadeStep = 1;
                        //只有一个道具图标需要卸载另一个
                        bulletCanvases[1].setFrameVisible(0, false);
                    }
                    for (int i = 0; i < fadeStep; i++) {
                        // The icons loaded here are for the visible window starting at hintLimit.
                        bulletCanvases[i].loadImage("/SupernaturalHouse/item_image/i" + itemSlots[hintLimit + i] + ".png");
                    }
                }
                actionMenu.setSequence(0, 10, false, 0);
                bonusReady = true;
                //记下打开菜单前的状态，关闭时返回
                effectId = mode;
                setMode(STATE_COVER);
            }
        }
    }

    private void handleCardInput() {
        if (actionMenu.isFinished(0)) {
            if (menuVisible) {
                menuVisible = false;
                if (activeCount2 > 0) {
                    for (int i = 0; i < 2; i++) {
                        bulletCanvases[i].setFrameVisible(0, false);
                    }
                }
            }
        }
        if (MainCanvas.isKeyPressed(1)) {
            cardIndex++;
            if (cardIndex >= ArrayUtil.divisorC - 1) {
                cardIndex = 0;
            }
            // cardOrder is read from the back. With divisorC of 5, cardIndex cycles 0..3 and picks
            // cardOrder[4] down to cardOrder[1], so these keys never reach cardOrder[0].
            cardPick = cardOrder[ArrayUtil.divisorC - 1 - cardIndex];
            clockTickAnim.setOffsetDefault(cardPick, cardX, 0);
            return;
        } else if (MainCanvas.isKeyPressed(2)) {
            cardIndex--;
            if (cardIndex < 0) {
                cardIndex = (ArrayUtil.divisorC - 2);
            }
            cardPick = cardOrder[ArrayUtil.divisorC - 1 - cardIndex];
            clockTickAnim.setOffsetDefault(cardPick, cardX, 0);
            return;
        } else if (MainCanvas.isKeyPressed(16) || MainCanvas.isKeyPressed(16384) ||
                MainCanvas.isKeyPressed(65536)) {
            clockTickAnim.setDirty(0, false);
            // Item 12 leads to the feature state with its timer reset. Any other item ends in
            // result 3 with score 0.
            if (actionCode == 12) {
                featureTimer = 0;
                setMode(STATE_FEATURE);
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
        lastColumn = x;
        //总是讲运行次数重置为0
        actionTimer = 0;
        if (lastColumn == 0) {
            for (int i = 1; i < 5; i++) {
                confirmButtons.setDirty(i, false);
            }
            arrowSprite.setSequence(0, 0, false, 1);
            SoundManager.getInstance().playSe(7, false);
        }
            //获得称号
        else if (lastColumn == 5) {
            String msg = "\u606d\u559c\u60a8\u83b7\u5f97\u4e86\n[ x ]\u79f0\u53f7";
            // The template contains a single "x" placeholder. The text before it is kept, the
            // chosen name goes in its place, and substring(tmp + 1) drops the "x" itself, so "a x
            // b" becomes "a " + name + " b". If no title flag is set, the x is simply removed.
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
            backButton.wrapText(messageText);
            confirmButtons.setSequence(0, 9, false, 0);
        }
        else if (lastColumn == 4) {
            confirmButtons.setDirty(0, true);
            for (int i = 1; i < 5; i++) {
                confirmButtons.setDirty(i, false);
            }
            backButton.wrapText(messageText);
            confirmButtons.setSequence(0, 9, false, 0);
        }
        else if (lastColumn != 3 && lastColumn != 2) {
            //获得星座卡牌
            if (lastColumn == 6) {
                String msg = "\u606d\u559c\u60a8\u83b7\u5f97\u4e86\n[ x ]\u661f\u5ea7\u5361\u724c";
                int tmp = "\u606d\u559c\u60a8\u83b7\u5f97\u4e86\n[ x ]\u661f\u5ea7\u5361\u724c".indexOf("x");
                //取占位符前面的部分
                messageText = msg.substring(0, tmp);
                // choiceIndex must be a valid index into zodiacNames.
                messageText += DoudizhuTexts.zodiacNames[choiceIndex];
                messageText += msg.substring(tmp + 1);
                confirmButtons.setDirty(0, true);
                for (int i = 1; i < 5; i++) {
                    confirmButtons.setDirty(i, false);
                }
                backButton.wrapText(messageText);
                confirmButtons.setSequence(0, 9, false, 0);
            }
        }
        else {
            confirmButtons.setDirty(0, true);
            if (lastColumn == 3) {
                confirmButtons.setSequence(0, 2, false, 0);
                confirmButtons.setSequence(0, 6, false, 3);
            } else if (lastColumn == 2) {
                confirmButtons.setSequence(0, 1, false, 0);
                confirmButtons.setSequence(0, 8, false, 3);
            }
            confirmButtons.setSequence(0, 7, false, 4);
            for (int i = 1; i < 5; i++) {
                confirmButtons.setDirty(i, true);
            }
        }
        // Every result type ends in the latched message state.
        game.clampCamera(-1, -1);
        setMode(STATE_MSG_LATCHED);
    }

    /**
     * 推进结果提示框的动画，播放完后按结果收尾
     */
    private void updateStage2() {
        boolean fullyUpdate = false;
        if (confirmButtons == null) {
            return;
        }
        if (lastColumn == 0) {
            // The message for type 0 appears only after the arrow animation ends. Counting starts
            // at 1 there and the box closes 19 updates later.
            if (actionTimer == 0 && arrowSprite.isFinished(1)) {
                arrowSprite.setDirty(1, false);
                backButton.wrapText(messageText);
                confirmButtons.setSequence(0, 9, false, 0);
                actionTimer++;
            }
            else if (actionTimer > 0) {
                actionTimer++;
                fullyUpdate = true;
            }
        }
        else if (lastColumn == 5 || lastColumn == 6 || lastColumn == 4) {
            // actionTimer is -1 once a box has closed, so counting stops until setResultMode
            // resets it to 0. The box closes after about 20 updates.
            if (actionTimer >= 0) {
                actionTimer++;
                fullyUpdate = true;
            }
        }
        else {
            if (actionTimer == 0) {
                // Results 0 and 1 swap the sequences of slots 1 and 2 each frame while the timer
                // stays 0. The box waits until a choice sets lastResult to 2 or 3.
                if (lastResult == 0) {
                    confirmButtons.setSequence(0, 5, false, 1);
                    confirmButtons.setSequence(0, 4, false, 2);
                }
                else if (lastResult == 1) {
                    confirmButtons.setSequence(0, 4, false, 1);
                    confirmButtons.setSequence(0, 5, false, 2);
                } else if (lastResult == 2) {
                    confirmButtons.setSequence(0, 3, false, 2);
                    actionTimer++;
                } else if (lastResult == 3) {
                    confirmButtons.setSequence(0, 3, false, 1);
                    actionTimer++;
                }
            } else if (actionTimer > 0 && ((confirmButtons.isFinished(2) && lastResult == 2) ||
                    (confirmButtons.isFinished(1) && lastResult == 3))) {
                fullyUpdate = true;
                actionTimer = 20;
            }
        }

        if (fullyUpdate && actionTimer >= 20) {
            for (int i = 0; i < 5; i++) {
                confirmButtons.setDirty(i, false);
            }
            // Result 3 on column 3 chains into the type 0 box and returns early. The shared
            // teardown below is skipped, so effectId stays intact until the chained box closes.
            if (lastColumn == 3 && confirmButtons.isFinished(1) && lastResult == 3 && invalidAction == false) {
                setResultMode(0);
                return;
            } else if (lastColumn == 5) {
                //还有未显示的称号时继续显示
                for (int i = 0; i < 10; i++) {
                    // Each setResultMode(5) clears one flag, so this loop shows the remaining
                    // titles one box at a time. The menu closes only after all ten flags are
                    // false.
                    if (achievements[i]) {
                        setResultMode(5);
                        return;
                    }
                }
                backButton.clear();
                messageText = null;
                lastResult = 0;
                actionTimer = -1;
                setMode(effectId);
                lastColumn = -1;
                game.clampCamera(0,1);
                return;
            }
            else if (lastColumn == 2) {
                if (lastResult == 3) {
                    endingStarted = false;
                    game.stage.clear();
                    overlay3 = new SpriteLayer(240, 320, 1);
                    overlay3.loadImage(ImagePaths.coverImage);
                    overlay3.layout(120, arrowY, 33);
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
                    alphabetImage = new SpriteLayer(240, 320, 1);
                    alphabetImage.loadImage("/GameImg/g_alphabet.png");
                    game.stage.add(background);
                    game.stage.add(backButton2);
                    game.stage.add(cardAnims[1]);
                    game.stage.add(bannerLayer);
                    game.stage.add(cardAnims[2]);
                    game.stage.add(overlay3);
                    game.stage.add(alphabetImage);
                    game.clampCamera(5,-1);
                    game.updateScene();
                    game.clampCamera(2,-1);
                } else if (lastResult == 2) {
                    endingStarted = false;
                    cardAnims[0].setDirty(0, true);
                    cardAnims[1].setDirty(0, true);
                    cursorLayer.setVisible(true);
                    for (int i = 0; i < ArrayUtil.divisorC; i++) {
                        barGraph.setFrameVisible(3 * i, true);
                        barGraph.setFrameVisible(3 * i + 1, true);
                        barGraph.setFrameVisible(3 * i + 1, true);
                        columnLayers[i].setFrameVisible(0, true);
                        barText.setVisible(i, true);
                    }
                    for (int i = 0; i < 2; i++) {
                        helpPanel.setFrameVisible(i, true);
                        highlightBuffer.setVisible(i, true);
                    }
                    fastMode = true;
                    distribute();
                    // Resetting the counter lets canUseItem accept one item again in the new
                    // round.
                    actionCount = 0;
                    game.clampCamera(0,1);
                }
            }

            // This is the shared teardown for all types not handled above: clear the box, mark the
            // timer idle, and return to the mode saved before the box opened.
            backButton.clear();
            messageText = null;
            lastResult = 0;
            actionTimer = -1;
            setMode(effectId);
            lastColumn = -1;
        }
    }

    /**
     * 道具选择菜单的更新
     */
    private void updateItemSelect() {
        // Once the open animation finishes, the slot list is rebuilt and only the first two items
        // get pile frames. Only the first item gets the usable or unusable marker.
        if (actionMenu.isFinished(0)) {
            if (bonusReady) {
                cursorX = 205;
                bonusReady = false;
                hintLimit = 0;
                if (activeCount2 > 0) {
                    int count = 0;
                    for (int i = 0; i < itemCounts.length; i++) {
                        if (itemCounts[i] > 0) {
                            if (count < 2) {
                                if (count == 0) {
                                    //当前状态下不能使用的道具用另一种标记
                                    if ((i >= 0 && i <= 3 && effectId != 20) ||
                                            (i >= 4 && i <= 7 && effectId != 4 && effectId != 5) ||
                                            (i >= 8 && i <= 14 && effectId != 7)) {
                                        actionMenu.setSequence(1, 1, false, 1);
                                    } else {
                                        actionMenu.setSequence(1, 0, false, 1);
                                    }
                                    actionMenu.setOffset(cursorX, GameConfig.promptAnchor[0] + columnSel * cellStride, 0, 1);
                                }

                                foundationPile.setFrameVisible(count, true);
                            }
                            itemSlots[count] = i;
                            count++;
                        }
                    }
                }
                refreshItems(true);
            }
        }
        // After the close animation, the view is restored and control returns to the mode saved in
        // effectId.
        if (actionMenu.isFinished(0)) {
            if (menuVisible) {
                menuVisible = false;
                if (activeCount2 > 0) {
                    for (int i = 0; i < 2; i++) {
                        bulletCanvases[i].setFrameVisible(0, false);
                    }
                }
                game.restoreView();
                setMode(effectId);
                return;
            }
        }
        if (activeCount2 > 0) {
            // The description shown is for the highlighted item, refreshed on every update.
            game.showMessage(DoudizhuTexts.landlordSkillEffects[itemSlots[hintLimit + columnSel]]);
        }
        if (MainCanvas.isKeyPressed(4)) {
            if (activeCount2 > 1) {
                if (columnSel == 0) {
                    hintLimit--;
                    if (hintLimit < 0) {
                        // Moving up past the first row wraps to the last pair. With 4 items,
                        // hintLimit becomes 2 and columnSel becomes 1, which selects itemSlots[3].
                        hintLimit = activeCount2 - 2;
                        columnSel = 1;
                    }
                    refreshItems(true);
                } else {
                    columnSel = 0;
                }
            }
            if ((itemSlots[hintLimit + columnSel] >= 0 && itemSlots[hintLimit + columnSel] <= 3 && effectId != 20) ||
                    (itemSlots[hintLimit + columnSel] >= 4 && itemSlots[hintLimit + columnSel] <= 7 && effectId != 4 && effectId != 5) ||
                    (itemSlots[hintLimit + columnSel] >= 8 && itemSlots[hintLimit + columnSel] <= 14 && effectId != 7)) {
                actionMenu.setSequence(1, 1, false, 1);
                actionMenu.setOffset(205, GameConfig.promptAnchor[0] + columnSel * cellStride, 0, 1);
            } else {
                actionMenu.setSequence(1, 0, false, 1);
                actionMenu.setOffset(205, GameConfig.promptAnchor[0] + columnSel * cellStride, 0, 1);
            }
            return;
        } else if (MainCanvas.isKeyPressed(8)) {
            if (activeCount2 > 1) {
                if (columnSel == 1) {
                    hintLimit++;
                    // Moving down past the last row wraps back to the first pair. hintLimit stays
                    // in 0..activeCount2-2, so hintLimit + columnSel stays below activeCount2.
                    if (hintLimit > activeCount2 - 2) {
                        hintLimit = 0;
                        columnSel = 0;
                    }
                    refreshItems(true);
                } else {
                    columnSel = 1;
                }
            }
            if ((itemSlots[hintLimit + columnSel] >= 0 && itemSlots[hintLimit + columnSel] <= 3 && effectId != 20) ||
                    (itemSlots[hintLimit + columnSel] >= 4 && itemSlots[hintLimit + columnSel] <= 7 && effectId != 4 && effectId != 5) ||
                    (itemSlots[hintLimit + columnSel] >= 8 && itemSlots[hintLimit + columnSel] <= 14 && effectId != 7)) {
                actionMenu.setSequence(1, 1, false, 1);
                actionMenu.setOffset(205, GameConfig.promptAnchor[0] + columnSel * cellStride, 0, 1);
            } else {
                actionMenu.setSequence(1, 0, false, 1);
                actionMenu.setOffset(205, GameConfig.promptAnchor[0] + columnSel * cellStride, 0, 1);
            }
            return;
        } else if (MainCanvas.isKeyPressed(16) || MainCanvas.isKeyPressed(65536) ||
                MainCanvas.isKeyPressed(16384)) {
            if (activeCount2 > 0) {
                actionCode = itemSlots[hintLimit + columnSel];
                // Only item 8 and items 10–14 go through canUseItem. Every other id skips the
                // state and once-per-round checks and goes straight to result 3 with score 0.
                if (actionCode == 8 || (actionCode >= 10 && actionCode <= 14)) {
                    if (canUseItem(actionCode)) {
                        clockTickAnim.setDirty(0, true);
                        setMode(STATE_ALUCARD);
                    }
                } else {
                    score = 0;
                    setResultMode(3);
                }
                resetSelection();
            }
        } else if (MainCanvas.isKeyPressed(32768) && !bonusReady && !menuVisible) {
            resetSelection();
        }
    }

    private void resetSelection() {
        for (int i = 0; i < fadeStep; i++) {
            actionMenu.setDirty(i + 1, false);
            foundationPile.setFrameVisible(i, false);
            itemMarkers.setVisible(i, false);
            if (activeCount2 > 0) {
                bulletCanvases[i].layout(cursorX, GameConfig.promptAnchor[i], 3);
            }
        }


        hintLimit = 0;
        columnSel = 0;
        // This flag marks the close animation (sequence 11) as running. updateItemSelect and
        // handleCardInput clear it once sequence 11 finishes. While it is set, setupItems will not
        // reopen the menu and cancel is ignored.
        menuVisible = true;
        actionMenu.setSequence(0, 11, false, 0);
    }

    private void refreshItems(final boolean init) {
        if (activeCount2 > 0) {
            int count = 0;
            for (int i = 0; i < itemCounts.length; i++) {
                if (itemCounts[i] > 0) {
                    itemSlots[count] = i;
                    count++;
                }
            }
            // The slot list is rebuilt on every call, so it always reflects the current
            // itemCounts. Counts are drawn with 2 digits.
            for (int i = 0; i < fadeStep; i++) {
                bulletCanvases[i].loadImage("/SupernaturalHouse/item_image/i" + itemSlots[hintLimit + i] + ".png");
                bulletCanvases[i].layout(cursorX, GameConfig.promptAnchor[i], 3);
                itemMarkers.setDigits(itemCounts[itemSlots[hintLimit + i]], 2, i);
            }
        }
        // The base frame grows 0, 1, 3, 6 as the item count goes 2, 3, 4, 5, and hintLimit is
        // added to it. Each count and scroll pair therefore gets its own menu frame: 3 items use
        // frames 1–2, 4 items use 3–5, and 5 items use 6–9. With more than 5 items the menu frame
        // is left unchanged.
        switch (activeCount2) {
            case 0:
            case 1:
            case 2:
                actionMenu.setSequence(0, 0 + hintLimit, false, 0);
                return;
            case 3:
                actionMenu.setSequence(0, 1 + hintLimit, false, 0);
                return;
            case 4:
                actionMenu.setSequence(0, 3 + hintLimit, false, 0);
                return;
            case 5:
                actionMenu.setSequence(0, 6 + hintLimit, false, 0);
                return;
            default:
                return;
        }
    }

    private boolean canUseItem(int itemId) {
        // These ranges match the unusable-item marker in updateItemSelect: items 0–3 need effectId
        // 20, items 4–7 need 4 or 5, and items 8–14 need 7. Ids outside 0–14 pass this check.
        if (itemId >= 0 && itemId <= 3) {
            if (effectId != 20) {
                // messageText must be set before setResultMode(4), because type 4 displays
                // whatever text is already stored.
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
        // At most one item per round: any earlier use, counted in actionCount, is refused with the
        // second error text.
        if (actionCount >= 1) {
            messageText = DoudizhuTexts.itemUseErrors[1];
            setResultMode(4);
            return false;
        }
        return true;
    }


}

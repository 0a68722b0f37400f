package Main;
import unnamed.NumberSprite;
import unnamed.HandView;
import unnamed.Card;
import unnamed.DoudizhuTexts;
import unnamed.GameConfig;
import unnamed.FillRect;
import unnamed.SpriteSet;
import unnamed.ArrayUtil;
import unnamed.SpriteAnimator;
import unnamed.HandAnalyzer;
import unnamed.SpriteLayer;

/**
 * Runs the bidding and play phases of a round. Key input acts on the hand at
 * pieces[ArrayUtil.divisorC - 1]. The other seats act through the HandAnalyzer calls.
 */
public final class BattleScreen extends GameState {
    private static final int BATTLE_CHOICE = 1;

    private static final int AUTO_PASS_TICKS = 10;

    private static final int BASE_SCORE = 40;

    private static final int SCORE_LIMIT = 10;

    private static final int SLAP_BASE = 10000;

    private static final int TIMER_BASE = 30000;

    private static final int WAITING_FLAG = 6;

    private MainCanvas game;

    private FillRect background;

    private FillRect borderOuter;

    private FillRect borderInner;

    private FillRect borderShadow;

    private HandAnalyzer[] pieces;

    private Card[][] cardGrid;

    private HandView scene;

    private HandView buttonLayer;

    private HandView[] discardRacks;

    private SpriteSet bgTiles;

    private SpriteSet clockImage;

    private SpriteAnimator backButton2;

    private SpriteAnimator bannerLayer;

    private SpriteAnimator deckAnim;

    private SpriteAnimator clockAnimB;

    private SpriteAnimator arrowSprite;

    private SpriteAnimator[] cardAnims;

    private SpriteAnimator[] clockAnims;

    private SpriteSet characterSheet;

    private SpriteLayer arrowSprites;

    private SpriteLayer bonusPanel;

    private SpriteLayer pointerLayer;

    private NumberSprite cellFrame;

    private NumberSprite highlightBuffer;

    private String[] columnTexts;

    private int[][] colorGrid;

    private int[] columnFlags;

    private int[] columnStates;

    private int[] actionCounts;

    private int[] characterTypes;

    private int[] columnScores;

    private int[] cellCounts;

    private int[] itemCounts;

    private int activeCount2;

    private int cursorY;

    private int activeSeat;

    private int delayTicks;

    private int frameCounter = 0;

    private int claimedCount;

    private int mode2;

    private int anchorX;

    private int activeCount;

    private int dragState;

    private int displayRank;

    private int animFrame;

    private int arrowY;

    private int choiceIndex;

    private int idleTicks;

    private int currentStep;

    private boolean finished;

    private boolean fastMode;

    private boolean canDrop;

    private boolean flashing;

    private boolean allowRedeal;

    private boolean canMove;

    private boolean canUndo;

    private boolean blocked;

    private boolean canDeal;

    private boolean autoPlay;

    private boolean[] achievements;

    private boolean playerTurn = true;

    private int fadeTarget;

    /**
     * States 1 and 4 reset the score counter and enter state 2, where turns are played.
     * WAITING_FLAG waits for the play animation to finish.
     */
    private void updateState() {
        switch (counter) {
            case BATTLE_CHOICE:
                score = 0;
                setCounter(2);

                // In state 1, when the key-input seat is active, its HandAnalyzer gets one
                // applyAction call before play starts.
                if (activeSeat == ArrayUtil.divisorC - 1) {
                    pieces[activeSeat].applyAction(saveData, activeSeat,
                            targetIndex, currentIndex,
                            countFor(activeSeat + 1), currentCounts());
                }
                return;

            case 4:
                score = 0;
                setCounter(2);
                return;

            case 2:
                try {
                    // The turn has come back to the seat whose play set the target, so that seat
                    // leads freely. targetIndex -1 means there is no play to beat, and the old
                    // proposal and selection are dropped.
                    if (targetIndex == activeSeat) {
                        // 我主动地获得了出牌权
                        delayTicks++;
                        saveData = defaultData();
                        targetIndex = -1;
                        // 清空propose
                        cardGrid[activeSeat] = null;
                        pieces[activeSeat].sorted = null;

                        if (activeSeat == ArrayUtil.divisorC - 1) {
                            pieces[activeSeat].applyAction(saveData,
                                    activeSeat, targetIndex, currentIndex,
                                    countFor(activeSeat + 1), currentCounts());
                        }

                        refreshDisplay(true);
                    } // if

                    if (pieces[activeSeat].isLocked()) {
                        // 我的出牌权被收回
                        pieces[activeSeat].unlock();
                        // Pointing targetIndex at the next seat lets that seat take the free-lead
                        // branch above once it becomes active.
                        if (targetIndex == -1) {
                            // 自由出牌
                            targetIndex = (activeSeat + 1) % ArrayUtil.divisorC;
                        }

                        advanceSeat();
                        return;
                    }

                    if (!isBusy()) {
                        updateTimer();

                        // At or under 10 s the clock switches to its looping sequence.
                        if (timeLeft <= SLAP_BASE) {
                            clockAnimB.setFirstSequence(0, 0, true);
                        } else {
                            clockAnimB.setFirstSequence(0, 1, false);
                        }
                    }

                    cellFrame.setDigits(timeLeft / 1000, 2, 0);

                    // timeLeft is in milliseconds. Below 30 s the other seats get a chat line on
                    // each whole ten-second mark: 20, 10 and 0 s. For example, 20000 to 20999 ms
                    // reads as 20. flashing latches so each mark fires once, and the latch is
                    // released as soon as the second count leaves a multiple of ten.
                    if (timeLeft < TIMER_BASE && timeLeft / 1000 % 10 == 0
                            && !flashing) {
                        for (int i = 0; i < ArrayUtil.divisorC; i++) {
                            if (i != activeSeat) {
                                pickLabel(i, 1);
                            }
                        }
                        flashing = true;
                    } else if (timeLeft / 1000 % 10 != 0) {
                        flashing = false;
                    }

                    // A timeout on a free lead forces the seat's last() card out so play cannot
                    // stall. With a target to beat, the seat passes instead.
                    if (timeLeft <= 0) {
                        // 计时结束
                        timeLeft = 0;
                        if (targetIndex == -1) {
                            pieces[activeSeat].sorted = new Card[] {
                                pieces[activeSeat].last()
                            };
                            validateMove();
                        } else {
                            advanceSeat();
                        }

                        // 清空牌
                        for (int i = 0; i < ArrayUtil.divisorC - 1; i++) {
                            discardRacks[i].setCards((Card[]) null);
                        }

                        return;
                    }

                    if (isBusy()) {
                        game.showMessage(DoudizhuTexts.dealPrompts[3]);

                        // For a seat not taking key input, score counts passes through this state,
                        // and the move is made on the tenth. If applyAction declines, the seat
                        // passes.
                        if (++score >= SCORE_LIMIT) {
                            boolean accepted;
                            if (!(accepted = pieces[activeSeat].applyAction(
                                    saveData, activeSeat, targetIndex,
                                    currentIndex, countFor(activeSeat + 1),
                                    currentCounts()))) {
                                advanceSeat();
                            } else {
                                try {
                                    cardGrid[activeSeat] = pieces[activeSeat].sorted;
                                    validateMove();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } // if

                    else {
                        game.showMessage(DoudizhuTexts.dealPrompts[2]);
                        scene.setSelectedIndex(count);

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
                            // The cursor wraps. Pressing 1 at item 0 moves to the last item, and
                            // pressing 2 at the last item moves to 0.
                            if (count < 0) {
                                count = pieces[ArrayUtil.divisorC - 1].size() - 1;
                            }
                        } else if (MainCanvas.isKeyPressed(2)) {
                            count++;
                            if (count > pieces[ArrayUtil.divisorC - 1]
                                    .size() - 1) {
                                count = 0;
                            }
                        } else if (MainCanvas.isKeyPressed(4)
                                || MainCanvas.isKeyPressed(8)) {
                            pieces[ArrayUtil.divisorC - 1].getItems()[count]
                                    .flip();
                        } else if (MainCanvas.isKeyPressed(16)
                                || MainCanvas.isKeyPressed(65536)) {
                            // 清空牌
                            for (int i = 0; i < ArrayUtil.divisorC - 1; i++) {
                                discardRacks[i].setCards((Card[]) null);
                            }

                            pieces[ArrayUtil.divisorC - 1].sorted = selectedCards();
                            pieces[ArrayUtil.divisorC - 1].sortSorted();
                            // With claimedCount at 0, the press passes when there is a target to
                            // beat. On a free lead it does nothing, so a free lead only ends by
                            // playing or by the timer. Every other case goes to validateMove.
                            if (claimedCount != 0 || targetIndex != -1) {
                                if (!isBusy() && claimedCount == 0
                                        && targetIndex != -1) {
                                    // canDrop is cleared here, so the step-24 route is taken at
                                    // most once until something sets it again.
                                    if (hasPending() && canDrop) {
                                        canDrop = false;
                                        currentStep = 24;
                                        fastMode = false;
                                    } else {
                                        advanceSeat();
                                    }
                                } else {
                                    validateMove();
                                    fastMode = false;
                                    game.clearMessage();
                                }
                            }
                        } else if (MainCanvas.isKeyPressed(8192)) {
                            pieces[ArrayUtil.divisorC - 1].showHelp();
                            // After showHelp, the cursor jumps to the first face-down item, if
                            // there is one.
                            for (int i = 0; i < pieces[ArrayUtil.divisorC - 1]
                                    .size(); i++) {
                                if (pieces[ArrayUtil.divisorC - 1].getItems()[i]
                                        .isFaceDown()) {
                                    count = i;
                                    break;
                                }
                            }
                            fastMode = false;
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return;

            case WAITING_FLAG:
                // flag counts frames of the play animation, three per card minus one, so a 5-card
                // play waits 14 frames.
                if (++flag >= cardGrid[activeSeat].length * 3 - 1) {
                    if (finished) {
                        flag = cardGrid[activeSeat].length * 3 - 1;
                        // When finished, flag is held at its limit while score counts up to 40.
                        // The == test makes finishRound run only once.
                        if (++score == BASE_SCORE) {
                            finishRound();
                        }
                    } else {
                        clearRound();
                        nextRound();
                    }
                }
        }
    }

    private void pickLabel(int seat, int kind) {
        if (playerTurn) {
            return;
        }

        // 随机化
        if (ArrayUtil.randomInt(3) != 0 && kind != 8 && kind != 0) {
            return;
        }

        // Only one seat shows a chat bubble at a time. Once fadeTarget is 0 or more, it holds the
        // seat that claimed the bubble.
        if (fadeTarget >= 0) {
            return;
        }
        fadeTarget = seat;

        switch (kind) {
            case 1:
                int length = GameConfig.comboTriples[characterTypes[seat]].length;
                // The phrase tables hold 1-based indices into chatPhrases, hence the - 1.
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
                int length8 = GameConfig.patternTable[characterTypes[seat]].length;
                columnTexts[seat] = DoudizhuTexts.chatPhrases[GameConfig.patternTable[characterTypes[seat]][ArrayUtil.randomInt(length8)]
                        - 1];
                break;
            case 8:
                int length9 = GameConfig.patternTableB[characterTypes[seat]].length;
                columnTexts[seat] = DoudizhuTexts.chatPhrases[GameConfig.patternTableB[characterTypes[seat]][ArrayUtil.randomInt(length9)]
                        - 1];
                break;
            default:
                columnTexts[seat] = DoudizhuTexts.chatPhrases[0];
                break;
        } // switch

        // Lines over 6 characters get bubble style 1 and shorter ones style 0. columnScores
        // records the style chosen.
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

    /**
     * value sets both the bubble style and the entry in columnScores, matching how pickLabel sets
     * them.
     */
    private void setLabel(String text, int seat, int value) {
        columnTexts[seat] = text;
        columnScores[seat] = value;
        clockAnims[seat].setFirstSequence(2, value, false);
    }

    private void recordResult(int result) {
        // When the key-input seat bids, the played cards and the discard racks are cleared.
        if (activeSeat == ArrayUtil.divisorC - 1) {
            deckAnim.setDirty(0, true);
            buttonLayer.setCards((Card[]) null);
            for (int i = 0; i < ArrayUtil.divisorC - 1; i++) {
                discardRacks[i].setCards((Card[]) null);
            }
        }

        idleTicks = 0;
        dragState += 1;
        // Any result above 3 is treated as a pass.
        if (result > 3) {
            // 不叫地主
            result = 0;
        }

        if (result == 0 && (!playerTurn || activeSeat == ArrayUtil.divisorC - 1)) {
            pickLabel(activeSeat, 0);
        }

        values[activeSeat] = result;

        // Only a strictly higher bid takes the lead. That bidder becomes currentIndex, and the bid
        // is shown through highlightBuffer.
        if (result > activeCount) {
            activeCount = result;
            if (!playerTurn || activeSeat == ArrayUtil.divisorC - 1) {
                setLabel(activeCount + DoudizhuTexts.landlordTitles[1],
                        activeSeat, 0);
            }
            highlightBuffer.setValue(activeCount, 1, 0, 2);
            currentIndex = activeSeat;
        }

        // Bidding ends in two cases: every seat has bid in the current round and some bid is above
        // 0, or someone bids 3. With three seats, bids 1, 0, 2 bring dragState to 3 and end
        // bidding with seat 2 as currentIndex. If every seat passes, activeCount stays 0 and the
        // turn keeps rotating.
        if ((dragState % ArrayUtil.divisorC == 0 && activeCount > 0)
                || activeCount == 3) {
            displayRank = 3;
            showResultScreen();
            setMode(5);

        } else {
            // 下一个角色
            activeSeat++;
            if (activeSeat > ArrayUtil.divisorC - 1) {
                activeSeat = 0;
            }
        }
    }

    private void handleInput() {
        // -1 means no seat has been picked yet, so bidding starts from bonus.
        if (activeSeat == -1) {
            activeSeat = bonus;
        }

        setVisuals(false);

        if (isBusy()) {
            game.clearMessage();
            // A seat not taking key input waits AUTO_PASS_TICKS (10) calls before it bids.
            if (idleTicks < AUTO_PASS_TICKS) {
                idleTicks++;
                return;
            }

            // Computed bids are used once playerTurn is off or after the first three bids. Before
            // that the bids are fixed: seat 0 bids 1 and seat 1 passes.
            if (!playerTurn || dragState > 2) {
                recordResult(pieces[activeSeat]
                        .chooseAction(activeCount));
            } else {
                if (activeSeat == 0) {
                    recordResult(1);
                } else if (activeSeat == 1) {
                    // 次发一定不叫
                    recordResult(0);
                }
            }

            displayRank = activeCount;

        } else {
            game.showMessage(DoudizhuTexts.dealPrompts[1]);

            try {
                setVisuals(true);

                // 接受用户输入
                if (MainCanvas.isKeyPressed(2)) {
                    displayRank += 1;
                    if (displayRank > 3) {
                        displayRank = activeCount;
                    }
                } else if (MainCanvas.isKeyPressed(1)) {
                    displayRank -= 1;
                    if (displayRank < activeCount) {
                        displayRank = 3;
                    }
                } else if (MainCanvas.isKeyPressed(65536)
                        || MainCanvas.isKeyPressed(16)) {
                    // displayRank runs from activeCount up to 3, and the bid sent is displayRank +
                    // 1, so rank 3 means a pass. With activeCount 1, ranks 1, 2 and 3 send bids 2,
                    // 3 and 4, and recordResult turns 4 into 0. This check refuses any bid that
                    // would not beat activeCount.
                    if (displayRank != 3 && displayRank + 1 <= activeCount) {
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

    /**
     * Once bidding has ended, this parks the pointer on rank 3 and leaves only ring 3 visible.
     * recordResult sets displayRank to 3 just before calling it.
     */
    private void showResultScreen() {
        pointerLayer.setFrameVisible(0, true);
        pointerLayer.layout(
                GameConfig.bubbleFrames[displayRank][0] + GameConfig.shakeOffsets[0],
                GameConfig.bubbleFrames[displayRank][1] + GameConfig.shakeOffsets[1],
                0);

        borderShadow.setVisible(true);
        borderInner.setVisible(true);
        borderOuter.setVisible(true);

        arrowSprites.setFrameVisible(3, true);

        for (int i = 0; i < 2; i++) {
            bonusPanel.setFrameVisible(i, false);
        }
        // 隐藏小圈
        for (int i = 0; i < 3; i++) {
            arrowSprites.setFrameVisible(i, false);
        }
    }

    private void setVisuals(boolean show) {
        pointerLayer.setFrameVisible(0, show);

        if (show) {
            // 小箭头
            for (int i = 0; i < 2; i++) {
                bonusPanel.setAnimFrame(
                        GameConfig.bubbleFrames[i][0],
                        GameConfig.bubbleFrames[i][1],
                        0, 2, i, i, true);
                bonusPanel.setFrameVisible(i, false);
            }
            // The first activeCount small arrows are shown and the first activeCount rings are
            // hidden. With activeCount 2, only rings 2 and 3 stay visible, which matches the ranks
            // the keys can still reach.
            for (int i = 0; i < activeCount; i++) {
                bonusPanel.setFrameVisible(i, true);
            }

            // 小圈
            for (int i = 0; i < 4; i++) {
                // bubbleFrames needs a row for each rank from 0 to 3, because the pointer is
                // placed by displayRank.
                arrowSprites.setAnimFrame(GameConfig.bubbleFrames[i][0],
                        GameConfig.bubbleFrames[i][1],
                        0, 4, i, i, true);
                arrowSprites.setFrameVisible(i, true);
            }
            for (int i = 0; i < activeCount; i++) {
                arrowSprites.setFrameVisible(i, false);
            }

            // 箭头
            pointerLayer.layout(
                    GameConfig.bubbleFrames[displayRank][0] + GameConfig.shakeOffsets[0],
                    GameConfig.bubbleFrames[displayRank][1] + GameConfig.shakeOffsets[1],
                    0);

        } else {
            for (int i = 0; i < 2; i++) {
                bonusPanel.setFrameVisible(i, false);
            }
            for (int i = 0; i < 4; i++) {
                arrowSprites.setFrameVisible(i, false);
            }
        }

        borderShadow.setVisible(show);
        borderInner.setVisible(show);
        borderOuter.setVisible(show);
    }

    private void initLayers(boolean withCharacters) {

        background = new FillRect(GameConfig.palette[choiceIndex], 240, 320);

        bgTiles = new SpriteSet();
        // Each stage uses two frames of stage_bg.dat: 2 * choiceIndex and the one after it. Stage
        // 4 loads 8 and 9. The odd frame drives backButton2 and the even one drives bannerLayer.
        bgTiles.load("/BgImg/stage_bg.dat", new int[] {
                choiceIndex << 1, (choiceIndex << 1) + 1
        }, new int[0]);

        // Stage 4 animates three sequences, with the second and third placed at boardSlots[0] and
        // boardSlots[1].
        if (choiceIndex == 4) {
            backButton2 = new SpriteAnimator(bgTiles, 3);
            backButton2.setSequence((choiceIndex << 1) + 1, 0, true, 0);
            backButton2.setSequence((choiceIndex << 1) + 1, 1, true, 1);
            backButton2.setSequence((choiceIndex << 1) + 1, 2, true, 2);
            backButton2.setOffset(
                    GameConfig.boardSlots[0][0], GameConfig.boardSlots[0][1], 0, 1);
            backButton2.setOffset(
                    GameConfig.boardSlots[1][0], GameConfig.boardSlots[1][1], 0, 2);
        } else {
            backButton2 = new SpriteAnimator(bgTiles);
            backButton2.setFirstSequence((choiceIndex << 1) + 1, 0, true);
        }

        bannerLayer = new SpriteAnimator(bgTiles);

        // Without withCharacters, the character arrays and animators from an earlier call are
        // kept.
        if (withCharacters) {
            columnFlags = new int[ArrayUtil.divisorC];
            columnStates = new int[ArrayUtil.divisorC];
            actionCounts = new int[ArrayUtil.divisorC];

            characterSheet = new SpriteSet();
            characterSheet.load("/CharImg/character.dat", characterTypes, new int[0]);

            if (mode2 == 0) {
                colorGrid = GameConfig.bannerFrames;
            } else {
                colorGrid = GameConfig.bannerFramesExt;
            }

            cardAnims = new SpriteAnimator[ArrayUtil.divisorC];
            for (int i = 0; i < ArrayUtil.divisorC; i++) {
                cardAnims[i] = new SpriteAnimator(characterSheet);
                cardAnims[i].setFirstSequence(characterTypes[i], columnFlags[i], false);

                // The last seat takes its y offset from rankOrder by character type rather than
                // from colorGrid.
                if (i == ArrayUtil.divisorC - 1) {
                    cardAnims[i].setOffsetDefault(
                            colorGrid[i][0],
                            GameConfig.rankOrder[characterTypes[ArrayUtil.divisorC - 1]],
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
        bannerLayer.setFirstSequence(choiceIndex << 1, 0, false);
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
                // (currentIndex).
                if (multiplier >= 32 && currentIndex == ArrayUtil.divisorC - 1) {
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
                if (game.savedFlagB == 100) {
                    achievements[7] = true;
                    granted = true;
                }
                break;

            case 8:
                if (game.savedFlagA == 50) {
                    achievements[8] = true;
                }

            case 9:
                granted = true;
                for (int i = 0; i < 10; i++) {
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

}

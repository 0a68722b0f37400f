package Main;

import javax.microedition.lcdui.Font;

import unnamed.WrappedTextList;
import unnamed.NumberSprite;
import unnamed.BitmapFont;
import unnamed.HandView;
import unnamed.Card;
import unnamed.DoudizhuTexts;
import unnamed.GameConfig;
import unnamed.MeldEncoder;
import unnamed.ImagePaths;
import unnamed.FillRect;
import unnamed.SpriteSet;
import unnamed.ArrayUtil;
import unnamed.SpriteAnimator;
import unnamed.HandAnalyzer;
import unnamed.SequenceDecoder;
import unnamed.StringRenderer;
import unnamed.SpriteLayer;
import unnamed.PatternScanner;

/**
 * Battle screen state machine. Seat divisorC - 1 is the human player. The deck holds each seat's
 * hand in blocks of cardsPerHand, in seat order, with the bottom cards after the last block.
 */
public final class BattleScreen extends GameState {
    private MainCanvas game;
    private FillRect background;
    private HandAnalyzer[] pieces;
    private MeldEncoder stageLayout;
    private Card[] dealtCards;
    private Card[] bottomCards;
    private Card pendingCard;
    private HandView handView;
    private HandView bottomView;
    private HandView[] opponentViews;
    private HandView[] playedViews;
    private SpriteSet clockSprites;
    private SpriteSet statisticSprites;
    private SpriteSet characterSprites;
    private SpriteAnimator menuAnim;
    private SpriteAnimator popupAnim;
    private SpriteAnimator resultFrameAnim;
    private SpriteAnimator resultBannerAnim;
    private SpriteAnimator messageAnim;
    private SpriteAnimator dealAnim;
    private SpriteAnimator effectAnim;
    private SpriteAnimator resultTitleAnim;
    private SpriteAnimator statisticAnim;
    private SpriteAnimator characterAnim;
    private SpriteAnimator specialAnim;
    private SpriteAnimator[] clockAnims;
    private SpriteLayer scoreBar;
    private SpriteLayer landlordMarker;
    private SpriteLayer levelIntro;
    private SpriteLayer levelMap;
    private SpriteLayer levelIcons;
    private SpriteLayer levelArrowLeft;
    private SpriteLayer levelArrowRight;
    private SpriteLayer hintLayer;
    private SpriteLayer tipLayer;
    private SpriteLayer levelCursor;
    private SpriteLayer[] bulletCanvases;
    private NumberSprite betNumber;
    private NumberSprite scoreNumbers;
    private NumberSprite ratingNumber;
    private NumberSprite starNumbers;
    private StringRenderer[] rankLabels;
    private StringRenderer[] nameLabels;
    private StringRenderer[] pointLabels;
    private StringRenderer[] winLabels;
    private StringRenderer titleLabel;
    private WrappedTextList helpText;
    private BitmapFont fontLoader;
    private BitmapFont[] playerFonts;
    private int[][][] seatPositions;
    private int[][] betLabelPositions;
    private int[] barEnds;
    private int[] barWidths;
    private int[] characterIds;
    private int[] handStages;
    private int[] characterStyles;
    private int[] seatX;
    private int[] targetPoints;
    private int menuCursor;
    private int barUnit;
    private int pendingPattern;
    private int bonusCount;
    private int popupX;
    private int pointsTotal;
    private int currentSeat;
    private int turnCount;
    private int passCount;
    private int dealFrame;
    private int dealCount = 0;
    private int delayCounter;
    private int gameMode;
    private int comboCount;
    private int pointDelta;
    private int bidValue;
    private int selectedBid;
    private int roundIndex;
    private int playMode;
    private int animStep;
    private int roundsPlayed;
    private int slideOffset;
    private int introStep;
    private int introY;
    private int levelIndex;
    private int tutorialStep;
    private int pendingCardIndex;
    private int bottomCardX;
    private int bottomCardY;
    private int menuResult;
    private int idleTicks;
    private int confirmCount;
    private int menuType;
    private int patternLength;
    private int resultKind;
    private boolean stepPending;
    private int remainder;
    private boolean popupOpening;
    private boolean popupShowing;
    private boolean bombEffectActive;
    private boolean bidPending;
    private boolean animateScores;
    private boolean weakHand;
    private boolean paused;
    private boolean resultShown = false;
    private boolean newRecord;
    private int levelChoice;
    private boolean gameOver;
    private boolean tutorial = true;
    private boolean resultSkipped;
    private int bulletCount;
    private byte rating;
    /**
     * Both tables are indexed by characterInfo[style][0] and hold five entries. paletteSwaps[0] is
     * the pair the clock frames are drawn with.
     */
    private static int[] playerColors = {10845737, 13454170, 10372801, 3965351, 3315521};
    private static int[][] paletteSwaps = {{16446685, 15189109}, {16440797, 15168897}, {16113146, 13137383},
            {15201531, 7787972}, {15203314, 8443270}};

    /**
     * Runs one tick of the screen's state machine. Cases that end in break also run timers,
     * animations and a repaint at the bottom; cases that return skip all three for that tick.
     */
    public final void update() {
        switch (state) {
            case 1:
                {
                    try {
                        if (dealAnim.isDone(0)) {
                            // dealFrame cycles 0 to 3. gameMode 0 skips frame 1, giving 0, 2, 3,
                            // 0.
                            dealFrame++;
                            if (dealFrame > 3) {
                                dealFrame = 0;
                            }
                            if (gameMode == 0 && dealFrame == 1) {
                                dealFrame++;
                            }
                            dealAnim.play(1, dealFrame, false);
                        }
                        // A card reaches the player's hand every third tick: a dealCount of 7
                        // shows 7 / 3 = 2 cards.
                        dealCount++;
                        // Rebuilt each tick from the player's block of the deck, which starts at
                        // cardsPerHand * (divisorC - 1).
                        dealtCards = new Card[dealCount / 3];
                        // Once the deal reaches pendingCardIndex, the pending card shows in the
                        // dealer seat's view until dealing ends.
                        if (dealCount / 3 == pendingCardIndex + 1) {
                            opponentViews[dealSeat].setCards(new Card[]{pendingCard});
                        }
                        for (int k = 0; k < dealCount / 3; k++) {
                            // When the dealer seat is the player's own, the slot at
                            // pendingCardIndex is left null.
                            if (dealSeat != ArrayUtil.divisorC - 1 || k != pendingCardIndex) {
                                dealtCards[k] = deck[k + ArrayUtil.cardsPerHand * (ArrayUtil.divisorC - 1)];
                            }
                            if (dealSeat == ArrayUtil.divisorC - 1 && k == ArrayUtil.cardsPerHand) {
                                break;
                            }
                        }
                        handView.setCards(dealtCards);
                        // opponents' hand stacks grow with the number of dealt cards
                        for (int seat = 0; seat < ArrayUtil.divisorC - 1; seat++) {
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
                            updateOpponentHand(seat, -1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Dealing ends after three ticks per card of a full hand. The pending card
                    // view is cleared, the deal animation is hidden with -1, and play moves to
                    // state 3.
                    if (dealCount == ArrayUtil.cardsPerHand * 3) {
                        if (gameMode == 0) {
                            this.messageAnim.play(0, 10, false);
                        } else {
                            this.messageAnim.play(0, 11, false);
                        }
                        opponentViews[this.dealSeat].setCards((Card[]) null);
                        this.dealAnim.play(1, -1, false);
                        frame = 0;
                        setState(3);
                    }
                    break;
                }
            case 3:
                {
                    if (this.messageAnim.isDone(0)) {
                        // stepPending, set when dealing began, means the bottom cards are still to
                        // be copied. They follow all hands in the deck, starting at cardsPerHand *
                        // divisorC.
                        if (stepPending) {
                            bottomCards = new Card[ArrayUtil.bottomCount];
                            stepPending = false;
                            bottomView.setPosition(GameConfig.dealPos[0] - 5, GameConfig.dealPos[1] - 26, 0);
                            for (int k = 0; k < bottomCards.length; k++) {
                                bottomCards[k] = deck[ArrayUtil.cardsPerHand * ArrayUtil.divisorC + k];
                            }
                        }
                        // Each hand reads its seat's block of the deck, and the last argument
                        // marks the player's seat. gameMode 0 builds PatternScanner hands; any
                        // other mode builds SequenceDecoder hands.
                        switch (gameMode) {
                            case 0:
                                for (int seat = 0; seat < ArrayUtil.divisorC; seat++) {
                                    pieces[seat] = new PatternScanner(deck, seat * ArrayUtil.cardsPerHand,
                                            ArrayUtil.cardsPerHand, gameMode, stageLayout, players[seat],
                                            seat == ArrayUtil.divisorC - 1);
                                }
                                break;
                            default:
                                for (int seat = 0; seat < ArrayUtil.divisorC; seat++) {
                                    pieces[seat] = new SequenceDecoder(deck, seat * ArrayUtil.cardsPerHand,
                                            ArrayUtil.cardsPerHand, gameMode, stageLayout, players[seat],
                                            seat == ArrayUtil.divisorC - 1);
                                }
                                break;
                        }
                        handView.setCards(pieces[ArrayUtil.divisorC - 1].getCards());
                        int mySeat = ArrayUtil.divisorC - 1;
                        int cardCount = pieces[mySeat].getCardCount();
                        int run = 1;
                        // a high card or four of a kind means the hand is not weak
                        for (int k = 0; k < cardCount; k++) {
                            if (pieces[mySeat].getCards()[k].getRank() > 11) {
                                weakHand = false;
                                break;
                            }
                            // Equal ranks only count when they sit next to each other in
                            // getCards() order. This loop never sets weakHand back to true.
                            if (k > 0 && pieces[mySeat].getCards()[k].getRank() == pieces[mySeat].getCards()[k - 1].getRank()) {
                                run++;
                            } else {
                                run = 1;
                            }
                            if (run >= 4) {
                                weakHand = false;
                                break;
                            }
                        }
                        frame = 0;
                        idleTicks = 0;
                        setState(4);
                    }
                    break;
                }
            case 4:
                if (tutorial) {
                    if (!stepPending && tutorialStep < 17) {
                        showTutorialStep(17);
                    }
                    // In the tutorial, bidding waits on the player's turn until the current step
                    // has been acknowledged.
                    if (!stepPending && this.currentSeat == ArrayUtil.divisorC - 1) {
                        break;
                    }
                }
                updateBidding();
                // Soft keys are left alone once the menu state 8 has opened. playMode 2 shows no
                // right soft key.
                if (state != 8) {
                    if (playMode != 2) {
                        game.setSoftKeys(0, 1);
                    } else {
                        game.setSoftKeys(0, -1);
                    }
                }
                break;
            case 5:
                // bidPending makes the player landlord with a bid of 3.
                if (bidPending) {
                    landlordSeat = ArrayUtil.divisorC - 1;
                    bidValue = 3;
                    bidPending = false;
                }
                // The reveal starts at once when the player is landlord; otherwise it waits for
                // key 65536, 16 or 16384. Key 32768 opens the game menu instead.
                if (landlordSeat != ArrayUtil.divisorC - 1 && !MainCanvas.isKeyPressed(65536)
                        && !MainCanvas.isKeyPressed(16) && !MainCanvas.isKeyPressed(16384)) {
                    if (MainCanvas.isKeyPressed(32768)) {
                        showGameMenu();
                        return;
                    }
                    if (MainCanvas.isKeyPressed(16384)) {
                        showExitMenu();
                        return;
                    }
                } else {
                    // stepPending lets state 16 hand out the bottom cards once.
                    stepPending = true;
                    showBidButtons(false);
                    this.messageAnim.setVisible(0, false);
                    bottomView.setCards(bottomCards);
                    frame = 0;
                    for (int seat = 0; seat < ArrayUtil.divisorC - 1; seat++) {
                        playedViews[seat].setCards((Card[]) null);
                    }
                    setState(16);
                }
                if (state != 8) {
                    if (playMode != 2) {
                        game.setSoftKeys(0, 1);
                    } else {
                        game.setSoftKeys(0, -1);
                    }
                }
                break;
            case 6:
                {
                    if (clockAnims[landlordSeat].isDone(0)) {
                        setState(6);
                        // A bet up to 10000 loops result title 0; a larger bet plays title 1 once.
                        if (bet <= 10000) {
                            resultKind = 0;
                            resultTitleAnim.play(0, resultKind, true);
                        } else {
                            resultKind = 1;
                            resultTitleAnim.play(0, resultKind, false);
                        }
                        resultTitleAnim.setPosition(GameConfig.resultTitlePos[0], GameConfig.resultTitlePos[1], 17);
                        betNumber.loadImage(ImagePaths.betDigitsImage);
                        betNumber.setDigitPosition(GameConfig.betPos[0], GameConfig.betPos[1], 17, 0);
                        // Shown in thousands with two digits: a bet of 15000 reads 15.
                        betNumber.setNumber(bet / 1000, 2, 0);
                        for (int seat = 0; seat < ArrayUtil.divisorC - 1; seat++) {
                            // Opponent seats use digit slots 1 onward, placed 25 px above their
                            // label positions.
                            betNumber.setDigitPosition(betLabelPositions[seat][0], betLabelPositions[seat][1] - 25, 17, seat + 1);
                        }
                        handView.setCards(pieces[ArrayUtil.divisorC - 1].getCards());
                        frame = 0;
                        setState(7);
                        refreshView();
                    }
                    break;
                }
            case 7:
                if (tutorial) {
                    // Prompts for steps 18, 23, 24 and 26 only appear on the player's turn. Step
                    // 33 appears on any turn once step 27 is reached.
                    if (!stepPending) {
                        if (this.currentSeat == ArrayUtil.divisorC - 1) {
                            if (tutorialStep < 18) {
                                showTutorialStep(18);
                            } else if (tutorialStep < 23) {
                                showTutorialStep(23);
                            } else if (tutorialStep >= 23 && tutorialStep < 24) {
                                showTutorialStep(24);
                            } else if (tutorialStep >= 24 && tutorialStep < 26) {
                                showTutorialStep(26);
                            }
                        }
                        if (tutorialStep >= 27 && tutorialStep < 33) {
                            showTutorialStep(33);
                        }
                    }
                    // At step 18, play holds until the clock of seat 1 has finished.
                    if (tutorialStep == 18 && !clockAnims[1].isDone(0)) {
                        break;
                    }
                    if (tutorialStep == 23 && stepPending) {
                        // 99 is past every threshold checked here, so the prompts stop. Play is
                        // skipped for this tick.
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
                updatePlay();
                if (state != 8) {
                    if (playMode != 2) {
                        game.setSoftKeys(0, 1);
                    } else {
                        game.setSoftKeys(0, -1);
                    }
                }
                break;
            case 8:
                updateMenu();
                // Bullets only follow the popup while it is opening or showing and bonusCount is
                // positive.
                if (!popupOpening && !popupShowing || bonusCount <= 0) {
                    break;
                }
                // The first bound is the popup's x. Each bullet row keeps its own y from
                // menuItemY.
                popupX = popupAnim.getTrackBounds(0, 0, 240, 277, 0)[0];
                for (int k = 0; k < bulletCount; k++) {
                    bulletCanvases[k].setPosition(popupX, GameConfig.menuItemY[k], 3);
                }
                break;
            case 15:
                if (tutorialStep < 11) {
                    showTutorialStep(11);
                }
                if (stepPending) {
                    setState(20);
                }
                break;
            case 16:
                // At exactly frame 50 the revealed bottom cards are hidden and the landlord
                // message starts.
                if (frame == 50) {
                    game.clearMessage();
                    bottomView.setCards((Card[]) null);
                    this.messageAnim.setVisible(0, true);
                    if (gameMode == 0) {
                        this.messageAnim.play(0, 12, false);
                    } else {
                        this.messageAnim.play(0, 13, false);
                    }
                }
                if (frame > 50) {
                    // stepPending, set when the reveal began, makes this block run only once.
                    if (this.messageAnim.isDone(0) && stepPending) {
                        this.messageAnim.play(0, -1, false);
                        stepPending = false;
                        // With no bid, nobody takes the bottom cards, but play still starts.
                        if (bidValue > 0) {
                            try {
                                // seatX is read in reverse seat order. The marker sits 2 px
                                // further left than the character width from
                                // characterInfo[...][3]. A bad index is caught and the marker
                                // keeps its old place.
                                landlordMarker.setPosition(seatX[ArrayUtil.divisorC - 1 - landlordSeat]
                                        - GameConfig.characterInfo[characterStyles[landlordSeat]][3] - 2,
                                        seatPositions[0][0][1] - 2, 40);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            currentSeat = landlordSeat;
                            showSpeech(DoudizhuTexts.landlordTexts[0], landlordSeat, 0);
                            // The landlord gets the same deck cards that were copied into
                            // bottomCards.
                            pieces[currentSeat].addCards(deck, ArrayUtil.cardsPerHand * ArrayUtil.divisorC, ArrayUtil.bottomCount);
                        }
                        startPlaying();
                        this.dealAnim.play(1, landlordSeat, false);
                    }
                    // Moves on only when both the landlord's clock and the deal animation have
                    // finished.
                    if (clockAnims[landlordSeat].isDone(0) && this.dealAnim.isDone(0)) {
                        this.dealAnim.play(0, -1, false);
                        setState(6);
                    }
                }
                frame++;
                break;
            case 17:
                updateLoading();
                frame++;
                break;
            case 18:
                frame++;
                // Waits five ticks; the return skips timers, animations and repaint.
                if (frame < 5) {
                    return;
                }
                if (game.specialMode) {
                    if (tutorialStep < 49) {
                        showTutorialStep(49);
                    }
                    if (tutorialStep == 49) {
                        game.showHelpPage(14);
                    }
                    break;
                }
                // Outside special mode, step 45 leads to help page 15 and step 58 to page 16.
                if (tutorialStep < 45) {
                    showTutorialStep(45);
                } else if (tutorialStep < 58) {
                    showTutorialStep(58);
                }
                if (tutorialStep == 45) {
                    game.showHelpPage(15);
                    break;
                }
                if (tutorialStep == 58) {
                    game.showHelpPage(16);
                }
                break;
            case 19:
                {
                    int phase = 0;
                    try {
                        // Slides down 30 px a tick until held at 280. Each clamped tick counts one
                        // introStep, so the later stages are timed in ticks after landing.
                        introY += 30;
                        if (introY > 280) {
                            introY = 280;
                            introStep++;
                        }
                        // Step 5 swaps the intro for the level map. Step 7 adds the level icons
                        // and star counts.
                        if (introStep == 5) {
                            levelMap = new SpriteLayer(240, 320, 1);
                            levelMap.loadImage(ImagePaths.levelMapImage);
                            levelMap.setPosition(120, introY, 33);
                            game.layers.replace(levelIntro, levelMap);
                            if (levelIntro != null) {
                                levelIntro.release();
                                levelIntro = null;
                            }
                            levelArrowLeft = new SpriteLayer(240, 320, 1);
                            levelArrowLeft.loadImage(ImagePaths.arrowLeftImage);
                            levelArrowLeft.setPosition(11, introY, 36);
                            levelArrowRight = new SpriteLayer(240, 320, 1);
                            levelArrowRight.loadImage(ImagePaths.arrowRightImage);
                            levelArrowRight.setPosition(11, introY, 40);
                            game.layers.add(levelArrowLeft);
                            game.layers.add(levelArrowRight);
                        }
                        if (levelIntro != null) {
                            levelIntro.setPosition(120, introY, 33);
                        }
                        if (introStep == 7) {
                            levelIcons = new SpriteLayer(240, 320, 13);
                            levelIcons.loadImage(ImagePaths.levelIconsImage);
                            game.layers.remove(levelArrowLeft);
                            game.layers.add(levelIcons);
                            starNumbers = new NumberSprite(240, 320, 13);
                            starNumbers.loadImage(ImagePaths.starDigitsImage);
                            for (int cell = 0; cell < 13; cell++) {
                                levelIcons.setCell(GameConfig.levelCellPos[cell][0], GameConfig.levelCellPos[cell][1], 0, 13, cell, cell, true);
                                starNumbers.setDigitPosition(GameConfig.levelStarPos[cell][0], GameConfig.levelStarPos[cell][1], 0, cell);
                            }
                            // Levels with a rating of 0 show no star count.
                            for (int cell = 0; cell < 13; cell++) {
                                if (game.levelRatings[cell] != 0) {
                                    starNumbers.setNumber(game.levelRatings[cell], 2, cell);
                                }
                            }
                            game.layers.add(starNumbers);
                        }
                        if (introStep >= 9) {
                            // Phase 0 leaves the map as it is, 1 lowers it 2 px, 2 lowers it 1 px
                            // and 3 sets it back. For example, introStep 11 is phase 2.
                            if ((phase = introStep - 9) > 3) {
                                phase = 3;
                            }
                            // small bounce of the map as it lands
                            if (phase == 1) {
                                levelMap.setPosition(120, introY + 2, 33);
                            } else if (phase == 2) {
                                levelMap.setPosition(120, introY + 1, 33);
                            } else if (phase == 3) {
                                levelMap.setPosition(120, introY, 33);
                            }
                            levelCursor.setCell(GameConfig.levelCursorFrames[phase][0], GameConfig.levelCursorFrames[phase][1], 0, 8, levelChoice, 0, false);
                            levelCursor.setVisible(0, true);
                            // phase is local and starts at 0 each tick, so keys are only read from
                            // introStep 12 on.
                            if (phase == 3) {
                                phase = 4;
                            }
                        }
                        if (phase == 4 && (MainCanvas.isKeyPressed(65536) || MainCanvas.isKeyPressed(16) || MainCanvas.isKeyPressed(16384))) {
                            // Level 0 goes to tutorial step 45 in special mode, or 43 otherwise.
                            // Any other level goes to step 49.
                            if (levelChoice == 0) {
                                closeLevelSelect(true);
                                if (game.specialMode) {
                                    tutorialStep = 45;
                                } else {
                                    tutorialStep = 43;
                                }
                                frame = 0;
                                setState(18);
                            } else {
                                closeLevelSelect(true);
                                tutorialStep = 49;
                                frame = 0;
                                setState(18);
                            }
                        }
                        // Both the try and the catch end in break, so this case never runs on into
                        // case 20.
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            case 20:
                {
                    if (this.messageAnim.isDone(0)) {
                        // With no bottom cards shown, the dealer seat's card at pendingCardIndex
                        // becomes the pending card. Otherwise the bottom view moves 5 px right.
                        if (bottomView.getCards() == null) {
                            pendingCard = deck[pendingCardIndex + this.dealSeat * ArrayUtil.cardsPerHand];
                        } else {
                            bottomView.setPosition(bottomCardX, bottomCardY, 0);
                            bottomCardX += 5;
                        }
                        bottomView.setCards((Card[]) null);
                        frame = 0;
                        dealAnim.play(1, dealFrame, false);
                        dealAnim.setPosition(GameConfig.dealPos[0], GameConfig.dealPos[1], 0);
                        if (gameMode == 0) {
                            messageAnim.play(0, 9, false);
                        } else {
                            messageAnim.play(0, 1, false);
                        }
                        handView.setCards(dealtCards);
                        // stepPending tells state 3 to copy the bottom cards.
                        stepPending = true;
                        setState(1);
                        break;
                    }
                    // Outside the tutorial, 32768 is checked before 16384; inside it the order is
                    // reversed, so holding both keys opens a different menu.
                    if (!tutorial) {
                        if (stepPending) {
                            game.showMessage(DoudizhuTexts.hintTexts[0]);
                            if (!MainCanvas.isKeyPressed(65536) && !MainCanvas.isKeyPressed(16)) {
                                if (MainCanvas.isKeyPressed(32768)) {
                                    showGameMenu();
                                    return;
                                }
                                if (MainCanvas.isKeyPressed(16384)) {
                                    showExitMenu();
                                    return;
                                }
                            } else {
                                // The hint stays up until 65536 or 16 starts the deal.
                                startDealing();
                                stepPending = false;
                                game.clearMessage();
                            }
                        }
                    } else if (stepPending) {
                        game.showMessage(DoudizhuTexts.hintTexts[0]);
                        if (!MainCanvas.isKeyPressed(65536) && !MainCanvas.isKeyPressed(16)) {
                            if (MainCanvas.isKeyPressed(16384)) {
                                showExitMenu();
                                return;
                            }
                            if (MainCanvas.isKeyPressed(32768)) {
                                showGameMenu();
                                return;
                            }
                        } else {
                            startDealing();
                            stepPending = false;
                            game.clearMessage();
                        }
                    }
                    if (playMode != 2) {
                        game.setSoftKeys(0, 1);
                        break;
                    }
                    game.setSoftKeys(0, -1);
                    break;
                }
            case 21:
                if (gameOver) {
                    // Once the game is over, playMode 0 shows the rating screen, 1 the challenge
                    // result, and 2 changes to scene 10.
                    if (playMode == 0) {
                        // In the tutorial, the rating screen waits for step 34 to be acknowledged
                        // and is checked again each tick.
                        if (inTutorial()) {
                            showTutorialStep(34);
                        } else {
                            stepPending = true;
                        }
                        if (stepPending) {
                            setState(33);
                            resultSkipped = false;
                            int[] order = new int[ArrayUtil.divisorC];
                            int ties = 1;
                            for (int seat = 0; seat < players.length; seat++) {
                                players[seat].rank = 0;
                            }
                            // rank players by points, breaking ties by wins
                            for (int first = 0; first < ArrayUtil.divisorC; first++) {
                                for (int second = first; second < ArrayUtil.divisorC; second++) {
                                    if (first != second && players[first].points < players[second].points) {
                                        players[first].rank++;
                                    }
                                }
                            }
                            // Repeats until no two seats share a rank. Of two seats with equal
                            // rank, the one with more points keeps it. On equal points the one
                            // with more wins keeps it, and on equal wins too the earlier seat
                            // keeps it. The other seat moves down one.
                            while (ties != 0) {
                                ties = 0;
                                for (int first = 0; first < ArrayUtil.divisorC; first++) {
                                    for (int second = first; second < ArrayUtil.divisorC; second++) {
                                        if (first != second && players[first].rank == players[second].rank) {
                                            ties++;
                                            if (players[first].points > players[second].points) {
                                                players[second].rank++;
                                            } else if (players[first].points == players[second].points) {
                                                if (players[first].wins >= players[second].wins) {
                                                    players[second].rank++;
                                                } else {
                                                    players[first].rank++;
                                                }
                                            } else {
                                                players[first].rank++;
                                            }
                                        }
                                    }
                                }
                            }
                            for (int seat = 0; seat < ArrayUtil.divisorC; seat++) {
                                // order maps rank to seat, so order[0] is the seat ranked first.
                                order[players[seat].rank] = seat;
                            }
                            int rankFactor;
                            int roundFactor;
                            // A human player ranked last uses rankFactors[2] and the second row of
                            // roundFactors. First place uses rankFactors[0] and any other place
                            // rankFactors[1], both with the first row. Rounds fall into the
                            // buckets up to 3, 4-5, 6-10, 11-20 and above 20.
                            if (players[ArrayUtil.divisorC - 1].rank == ArrayUtil.divisorC - 1) {
                                rankFactor = GameConfig.rankFactors[2];
                                if (roundsPlayed <= 3) {
                                    roundFactor = GameConfig.roundFactors[1][0];
                                } else if (roundsPlayed <= 5) {
                                    roundFactor = GameConfig.roundFactors[1][1];
                                } else if (roundsPlayed <= 10) {
                                    roundFactor = GameConfig.roundFactors[1][2];
                                } else if (roundsPlayed <= 20) {
                                    roundFactor = GameConfig.roundFactors[1][3];
                                } else {
                                    roundFactor = GameConfig.roundFactors[1][4];
                                }
                            } else {
                                if (players[ArrayUtil.divisorC - 1].rank == 0) {
                                    rankFactor = GameConfig.rankFactors[0];
                                } else {
                                    rankFactor = GameConfig.rankFactors[1];
                                }
                                if (roundsPlayed <= 3) {
                                    roundFactor = GameConfig.roundFactors[0][0];
                                } else if (roundsPlayed <= 5) {
                                    roundFactor = GameConfig.roundFactors[0][1];
                                } else if (roundsPlayed <= 10) {
                                    roundFactor = GameConfig.roundFactors[0][2];
                                } else if (roundsPlayed <= 20) {
                                    roundFactor = GameConfig.roundFactors[0][3];
                                } else {
                                    roundFactor = GameConfig.roundFactors[0][4];
                                }
                            }
                            // roundsPlayed must be above zero here. Example: 3 wins in 6 rounds
                            // gives 3 * 10 / 6 + 5 = 10.
                            int winFactor = players[ArrayUtil.divisorC - 1].wins * 10 / roundsPlayed + 5;
                            System.out.println(new StringBuffer().append("result: ").append(rankFactor).append(" * ").append(roundFactor)
                                    .append(" * ").append(winFactor).append(" = ").append(rankFactor * roundFactor * winFactor).toString());
                            // rating is clamped to 1..10
                            byte stars;
                            // The product is divided by 100 before the clamp. A product of 650
                            // gives 6 stars, 1400 gives 10 and 80 gives 1.
                            if ((stars = (byte) (rankFactor * roundFactor * winFactor / 100)) > 10) {
                                stars = 10;
                            }
                            if (stars < 1) {
                                stars = 1;
                            }
                            rating = stars;
                            // Only a strictly better rating is stored. Every finished level rates
                            // at least 1, so a level still at 0 always records its first result.
                            if (rating > game.levelRatings[levelIndex]) {
                                newRecord = true;
                                game.levelRatings[levelIndex] = rating;
                            }
                            // The layer list is rebuilt from scratch for the result screen.
                            game.layers.clear();
                            statisticSprites = new SpriteSet();
                            statisticSprites.load("/GameImg/statistic.dat", null, new int[0]);
                            statisticAnim = new SpriteAnimator(statisticSprites);
                            statisticAnim.play(0, 0, false);
                            statisticAnim.setPosition(GameConfig.statisticPos[0], GameConfig.statisticPos[1], 0);
                            characterSprites = null;
                            characterSprites = new SpriteSet();
                            characterSprites.load("/CharImg/character.dat", new int[]{0}, new int[0]);
                            characterAnim = new SpriteAnimator(characterSprites);
                            characterAnim.play(0, 0, false);
                            characterAnim.setPosition(GameConfig.characterPos[0], GameConfig.characterPos[1], 0);
                            ratingNumber = new NumberSprite(240, 320, 1);
                            ratingNumber.loadImage(ImagePaths.ratingImage);
                            ratingNumber.setDigitPosition(GameConfig.ratingPos[0], GameConfig.ratingPos[1], 0, 0);
                            ratingNumber.setValue(0);
                            try {
                                fontLoader = new BitmapFont(ImagePaths.resultFontImage);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // the round label holds an "x" that is replaced by the number of rounds
                            int indexOf = DoudizhuTexts.roundFormat.indexOf("x");
                            String prefix = DoudizhuTexts.roundFormat.substring(0, indexOf);
                            String withRounds = new StringBuffer().append(prefix).append(roundsPlayed).toString();
                            String title = new StringBuffer().append(withRounds).append(DoudizhuTexts.roundFormat.substring(indexOf + 1)).toString();
                            titleLabel = StringRenderer.create(fontLoader, title);
                            titleLabel.setPosition(GameConfig.roundLabelPos[0], GameConfig.roundLabelPos[1], 65);
                            // Even rows are placed 176 px left of their column and odd rows 176 px
                            // right, so neighbouring rows are offset to opposite sides.
                            slideOffset = 176;
                            rankLabels = new StringRenderer[ArrayUtil.divisorC];
                            nameLabels = new StringRenderer[ArrayUtil.divisorC];
                            pointLabels = new StringRenderer[ArrayUtil.divisorC];
                            winLabels = new StringRenderer[ArrayUtil.divisorC];
                            // Row k lists seat order[k]. Name, points and wins sit 12, 140 and 178
                            // px right of the rank number.
                            for (int row = 0; row < ArrayUtil.divisorC; row++) {
                                String rankText = new StringBuffer().append(row + 1).append(".").toString();
                                rankLabels[row] = StringRenderer.create(fontLoader, rankText);
                                rankLabels[row].setPosition(GameConfig.rankingRowPos[row][0] + (row % 2 == 0 ? -1 : 1) * slideOffset, GameConfig.rankingRowPos[row][1], 0);
                                int characterId = characterIds[order[row]];
                                String name = DoudizhuTexts.characterNames[characterId];
                                nameLabels[row] = StringRenderer.create(fontLoader, name);
                                nameLabels[row].setPosition(GameConfig.rankingRowPos[row][0] + 12 + (row % 2 == 0 ? -1 : 1) * slideOffset, GameConfig.rankingRowPos[row][1], 0);
                                String pointText = new StringBuffer().append("").append(players[order[row]].points).toString();
                                pointLabels[row] = StringRenderer.create(fontLoader, pointText);
                                pointLabels[row].setPosition(GameConfig.rankingRowPos[row][0] + 140 + (row % 2 == 0 ? -1 : 1) * slideOffset, GameConfig.rankingRowPos[row][1], 72);
                                String winText = new StringBuffer().append(players[order[row]].wins).append(DoudizhuTexts.winSuffix).toString();
                                winLabels[row] = StringRenderer.create(fontLoader, winText);
                                winLabels[row].setPosition(GameConfig.rankingRowPos[row][0] + 178 + (row % 2 == 0 ? -1 : 1) * slideOffset, GameConfig.rankingRowPos[row][1], 72);
                            }
                            clockSprites = new SpriteSet();
                            clockSprites.load("/GameImg/clock_forcus.dat", null, new int[0]);
                            playerFonts = new BitmapFont[ArrayUtil.divisorC];
                            clockAnims = new SpriteAnimator[ArrayUtil.divisorC];
                            for (int seat = 0; seat < clockAnims.length; seat++) {
                                clockAnims[seat] = new SpriteAnimator(clockSprites);
                                int colorIndex = GameConfig.characterInfo[characterStyles[seat]][0];
                                // Font.getFont(0, 0, 8) is the small plain system font. colorIndex
                                // picks the seat's text colour and must be 0 to 4, the length of
                                // playerColors and paletteSwaps.
                                playerFonts[seat] = new BitmapFont(Font.getFont(0, 0, 8), playerColors[colorIndex], 18);
                                // Clock frames 3 to 8 are drawn with the pair in paletteSwaps[0].
                                // Other colour indexes swap that pair for their own, so index 0
                                // needs no recolour.
                                if (colorIndex != 0) {
                                    for (int frameNo = 3; frameNo <= 8; frameNo++) {
                                        clockAnims[seat].recolor(frameNo, paletteSwaps[0], paletteSwaps[colorIndex]);
                                    }
                                }
                            }
                            game.layers.add(background);
                            game.layers.add(resultFrameAnim);
                            game.layers.add(resultBannerAnim);
                            game.layers.add(statisticAnim);
                            game.layers.add(characterAnim);
                            game.layers.add(titleLabel);
                            for (int row = 0; row < ArrayUtil.divisorC; row++) {
                                game.layers.add(rankLabels[row]);
                                game.layers.add(nameLabels[row]);
                                game.layers.add(pointLabels[row]);
                                game.layers.add(winLabels[row]);
                            }
                            addResultButtons();
                            game.layers.add(menuAnim);
                            game.layers.add(helpText);
                            game.setSoftKeys(-1, -1);
                            game.updateLayers();
                            game.resetKeys();
                        }
                        break;
                    }
                    if (playMode == 1) {
                        setState(33);
                        showChallengeResult();
                        game.clearMessage();
                        game.resetKeys();
                        return;
                    }
                    if (playMode == 2) {
                        game.changeScene(10);
                        game.resetKeys();
                        return;
                    }
                }
                game.resetKeys();
                resetPlayers();
                // Without game over a new round starts. In the tutorial stepPending stays false,
                // so state 20 shows no hint until it is set.
                if (tutorial) {
                    stepPending = false;
                } else {
                    stepPending = true;
                }
                prepareRound();
                idleTicks = 0;
                setState(20);
                break;
            case 22:
                {
                    frame++;
                    // While a menu is open the scoring pauses. The frame still advances, and the
                    // return skips timers, animations and repaint.
                    if (menuType != -1) {
                        frame++;
                        return;
                    }
                    // Waits five ticks before the points start to move.
                    if (frame < 5) {
                        return;
                    }
                    int barX = 0;
                    int usedWidth = 0;
                    boolean finished;
                    if (animateScores) {
                        // One step per tick, from 0 through pointDelta. The landlord moves
                        // divisorC - 1 points per step and every other seat one. Example with
                        // three seats at step 4: the landlord moves 8 and each other seat 4.
                        // players[].points is only written once the count is done.
                        if (animStep <= pointDelta) {
                            for (int seat = ArrayUtil.divisorC - 1; seat >= 0; seat--) {
                                if (landlordSeat == seat) {
                                    if (isGaining(landlordSeat == seat, winnerSeat == landlordSeat)) {
                                        targetPoints[seat] = players[seat].points + animStep * (ArrayUtil.divisorC - 1);
                                    } else {
                                        targetPoints[seat] = players[seat].points - animStep * (ArrayUtil.divisorC - 1);
                                    }
                                } else if (isGaining(landlordSeat == seat, winnerSeat == landlordSeat)) {
                                    targetPoints[seat] = players[seat].points + animStep;
                                } else {
                                    targetPoints[seat] = players[seat].points - animStep;
                                }
                                if (seat == ArrayUtil.divisorC - 1) {
                                    barX = seatPositions[0][0][0];
                                }
                                int width;
                                // Seat 0 comes last in this loop and takes the width left over, so
                                // before clamping the widths sum to barUnit * divisorC.
                                if (seat == 0) {
                                    width = barUnit * ArrayUtil.divisorC - usedWidth;
                                } else {
                                    width = targetPoints[seat] * barUnit / pointsTotal;
                                }
                                // Each bar keeps at least 5 px, and at most the total less 5 px
                                // for every other seat. Example with three seats and barUnit 60:
                                // the total is 180 and widths stay between 5 and 170.
                                if (width < 5) {
                                    width = 5;
                                } else if (width > barUnit * ArrayUtil.divisorC - 5 * (ArrayUtil.divisorC - 1)) {
                                    width = barUnit * ArrayUtil.divisorC - 5 * (ArrayUtil.divisorC - 1);
                                }
                                // Bars run in reverse seat order, so the player's seat divisorC -
                                // 1 fills slot 0, starting from seatPositions[0][0][0].
                                barWidths[ArrayUtil.divisorC - 1 - seat] = width;
                                usedWidth += width;
                                // Each slot uses three segments: a 1 px cap, the body and another
                                // 1 px cap, then a 1 px gap. barEnds holds the x where the next
                                // slot begins.
                                scoreBar.setSegment((ArrayUtil.divisorC - 1 - seat) * 3, barX, 1);
                                barX++;
                                scoreBar.setSegment((ArrayUtil.divisorC - 1 - seat) * 3 + 1, barX, width);
                                barX += width;
                                scoreBar.setSegment((ArrayUtil.divisorC - 1 - seat) * 3 + 2, barX, 1);
                                barX += 2;
                                barEnds[ArrayUtil.divisorC - 1 - seat] = barX;
                                scoreNumbers.setDigitPosition(barEnds[seat], seatPositions[0][0][1] + 3, 24, seat);
                            }
                            animStep++;
                            finished = false;
                        } else if (animStep > pointDelta) {
                            // When the landlord did not win, the leftover remainder moves from the
                            // landlord to the other seats, one point at a time and at most one
                            // point per seat.
                            if (winnerSeat != landlordSeat) {
                                for (int seat = ArrayUtil.divisorC - 1; seat >= 0; seat--) {
                                    if (seat != landlordSeat && remainder > 0) {
                                        targetPoints[seat]++;
                                        targetPoints[landlordSeat]--;
                                        remainder--;
                                    }
                                }
                            }
                            for (int seat = ArrayUtil.divisorC - 1; seat >= 0; seat--) {
                                players[seat].points = targetPoints[seat];
                            }
                            // With pointDelta 0, a losing landlord is set to 0 points. Gaining
                            // non-landlord seats take any remainder still left, without taking it
                            // from the landlord.
                            if (pointDelta == 0) {
                                for (int seat = 0; seat < ArrayUtil.divisorC; seat++) {
                                    if (landlordSeat == seat) {
                                        if (!isGaining(landlordSeat == seat, winnerSeat == landlordSeat)) {
                                            players[seat].points = 0;
                                        }
                                    } else if (isGaining(landlordSeat == seat, winnerSeat == landlordSeat) && remainder > 0) {
                                        players[seat].points++;
                                        remainder--;
                                    }
                                }
                            }
                            for (int seat = 0; seat < ArrayUtil.divisorC; seat++) {
                                scoreNumbers.setDigitPosition(barEnds[seat], seatPositions[0][0][1] + 3, 24, seat);
                                // Number slot k shows seat divisorC - 1 - k, matching the reversed
                                // bar order.
                                scoreNumbers.setNumber(players[ArrayUtil.divisorC - 1 - seat].points, 4, seat);
                            }
                            finished = true;
                        } else {
                            animStep++;
                            finished = false;
                        }
                    } else {
                        for (int seat = ArrayUtil.divisorC - 1; seat >= 0; seat--) {
                            if (landlordSeat == seat) {
                                if (isGaining(landlordSeat == seat, winnerSeat == landlordSeat)) {
                                    players[seat].points += pointDelta * (ArrayUtil.divisorC - 1);
                                } else {
                                    players[seat].points -= pointDelta * (ArrayUtil.divisorC - 1);
                                }
                            } else if (isGaining(landlordSeat == seat, winnerSeat == landlordSeat)) {
                                players[seat].points += pointDelta;
                                if (remainder > 0) {
                                    players[seat].points++;
                                    players[landlordSeat].points--;
                                    remainder--;
                                }
                            } else {
                                players[seat].points -= pointDelta;
                            }
                        }
                        if (pointDelta == 0) {
                            for (int seat = 0; seat < ArrayUtil.divisorC; seat++) {
                                if (landlordSeat == seat) {
                                    if (!isGaining(landlordSeat == seat, winnerSeat == landlordSeat)) {
                                        players[seat].points = 0;
                                    }
                                } else if (isGaining(landlordSeat == seat, winnerSeat == landlordSeat) && remainder > 0) {
                                    players[seat].points++;
                                    remainder--;
                                }
                            }
                        }
                        for (int seat = 0; seat < ArrayUtil.divisorC; seat++) {
                            scoreNumbers.setDigitPosition(barEnds[seat], seatPositions[0][0][1] + 3, 24, seat);
                            scoreNumbers.setNumber(players[ArrayUtil.divisorC - 1 - seat].points, 4, seat);
                        }
                        // Best score and knockouts are only updated on this path, not on the
                        // animated one.
                        if (playMode == 1) {
                            game.lastScore = players[ArrayUtil.divisorC - 1].points;
                            if (game.lastScore > game.bestScore) {
                                game.bestScore = game.lastScore;
                            }
                            // At most one knockout is counted per round, however many opponents
                            // reached 0 or below.
                            for (int seat = 0; seat < ArrayUtil.divisorC; seat++) {
                                if (players[seat].points <= 0 && seat != ArrayUtil.divisorC - 1) {
                                    game.knockoutCount++;
                                    break;
                                }
                            }
                        }
                        finished = true;
                    }
                    if (finished) {
                        frame = 0;
                        for (int seat = 0; seat < ArrayUtil.divisorC; seat++) {
                            // Any seat at 0 points or below ends the game.
                            if (this.players[seat].points <= 0) {
                                gameOver = true;
                            }
                        }
                        // tutorial is cleared after the first scored round, so the tutorial
                        // prompts in states 4, 7 and 20 only apply to that round.
                        tutorial = false;
                        if (gameOver && inTutorial()) {
                            // isGaining gets whether the player is landlord and whether the
                            // landlord won. A gain for the player leads to tutorial step 26, a
                            // loss to step 27.
                            if (isGaining(landlordSeat == ArrayUtil.divisorC - 1, winnerSeat == landlordSeat)) {
                                tutorialStep = 26;
                            } else {
                                tutorialStep = 27;
                            }
                            stepPending = false;
                        }
                        setState(21);
                    }
                    break;
                }
            case 24:
                {
                    handView.setCursor(cursor);
                    // The cursor wraps at both ends of the player's hand.
                    if (MainCanvas.isKeyPressed(1)) {
                        cursor--;
                        if (cursor < 0) {
                            cursor = pieces[ArrayUtil.divisorC - 1].getCardCount() - 1;
                        }
                        break;
                    }
                    if (MainCanvas.isKeyPressed(2)) {
                        cursor++;
                        if (cursor > pieces[ArrayUtil.divisorC - 1].getCardCount() - 1) {
                            cursor = 0;
                        }
                        break;
                    }
                    if (!MainCanvas.isKeyPressed(4) && !MainCanvas.isKeyPressed(8)) {
                        if (!MainCanvas.isKeyPressed(16) && !MainCanvas.isKeyPressed(65536)) {
                            break;
                        }
                        // Confirming only goes ahead with exactly one card selected.
                        getSelectedCards();
                        if (getSelectedCards().length == 1) {
                            handView.setSelectMode(1);
                            confirmSelection(3);
                        }
                        break;
                    }
                    // Keys 4 and 8 toggle the card under the cursor.
                    pieces[ArrayUtil.divisorC - 1].getCards()[cursor].toggleSelected();
                    break;
                }
            case 25:
                // Every way out hides all four tracks, ends the current seat's turn and returns to
                // state 7.
                if (!bombEffectActive) {
                    for (int track = 0; track < 4; track++) {
                        specialAnim.setVisible(track, false);
                    }
                    pieces[this.currentSeat].endTurn();
                    nextTurn();
                    showSpecialEffect(false);
                    setState(7);
                    break;
                }
                // Pattern 7 adds bursts on track 2 at frame 4 and track 3 at frame 8, and ends
                // once track 3 is done from frame 12 on. Other patterns end when track 0 is done.
                if (this.lastPattern[0] == 7) {
                    if (frame == 4) {
                        specialAnim.playOnTrack(3, 2, false, 2);
                        specialAnim.setTrackPosition(GameConfig.bombEffectPos[1][0], GameConfig.bombEffectPos[1][1], 0, 2);
                        // These branches advance the frame themselves and break, so the frame is
                        // not advanced twice.
                        frame++;
                        break;
                    }
                    if (frame == 8) {
                        specialAnim.playOnTrack(3, 2, false, 3);
                        specialAnim.setTrackPosition(GameConfig.bombEffectPos[2][0], GameConfig.bombEffectPos[2][1], 0, 3);
                        frame++;
                        break;
                    }
                    if (frame >= 12 && specialAnim.isDone(3)) {
                        bombEffectActive = false;
                        for (int track = 0; track < 4; track++) {
                            specialAnim.setVisible(track, false);
                        }
                        pieces[this.currentSeat].endTurn();
                        nextTurn();
                        showSpecialEffect(false);
                        setState(7);
                    }
                    frame++;
                    break;
                }
                if (specialAnim.isDone(0)) {
                    bombEffectActive = false;
                    for (int track = 0; track < 4; track++) {
                        specialAnim.setVisible(track, false);
                    }
                    pieces[this.currentSeat].endTurn();
                    nextTurn();
                    showSpecialEffect(false);
                    setState(7);
                }
                frame++;
                break;
            case 33:
                updateResultScreen();
                break;
            case 34:
                updateTutorial();
                break;
            case 35:
                frame++;
                if (frame < 5) {
                    return;
                }
                if (tutorialStep < 43) {
                    showTutorialStep(43);
                }
                if (tutorialStep == 43) {
                    game.changeScene(7);
                }
                break;
            case 36:
                {
                    if (popupAnim.isDone(0) && popupShowing) {
                        popupShowing = false;
                        if (bonusCount > 0) {
                            // Bullet canvases 0 and 1 are hidden once the popup has finished.
                            for (int k = 0; k < 2; k++) {
                                bulletCanvases[k].setVisible(0, false);
                            }
                        }
                    }
                    if (menuType == 0 && specialAnim.isDone(1)) {
                        specialAnim.setVisible(1, false);
                    }
                    // Only menu types 2 and 3 take keys.
                    if (menuType != 3 && menuType != 2) {
                        break;
                    }
                    if (!MainCanvas.isKeyPressed(1) && !MainCanvas.isKeyPressed(2)) {
                        if (!MainCanvas.isKeyPressed(16) && !MainCanvas.isKeyPressed(65536)) {
                            break;
                        }
                        // A chosen option moves the cursor to 2 or 3, outside 0 and 1, so later
                        // presses do nothing.
                        if (menuCursor == 1) {
                            menuCursor = 3;
                            if (menuType == 2) {
                                menuResult = 19;
                                break;
                            }
                            if (menuType == 3) {
                                // Pattern 12 plays the selected cards; other patterns pass null.
                                if (pendingPattern == 12) {
                                    playPattern(pendingPattern, ArrayUtil.divisorC - 1, patternLength, getSelectedCards());
                                } else {
                                    playPattern(pendingPattern, ArrayUtil.divisorC - 1, patternLength, null);
                                }
                                confirmCount++;
                            }
                            break;
                        }
                        if (menuCursor == 0) {
                            menuCursor = 2;
                            if (menuType == 2) {
                                menuResult = 20;
                            } else if (menuType == 1) {
                                if (currentSeat >= 0 && currentSeat < ArrayUtil.divisorC && pieces != null) {
                                    pieces[currentSeat].endTurn();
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
                    // Moving the cursor resets confirmCount.
                    confirmCount = 0;
                    break;
                }
            default:
                break;
        }
        updateTimers();
        updateAnimations();
        game.requestRepaint();
    }
}

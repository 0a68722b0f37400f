package Main;

import unnamed.WrappedTextList;
import unnamed.NumberSprite;
import unnamed.BitmapFont;
import unnamed.HandView;
import unnamed.Card;
import unnamed.DoudizhuTexts;
import unnamed.GameConfig;
import unnamed.ImagePaths;
import unnamed.FillRect;
import unnamed.SpriteSet;
import unnamed.ArrayUtil;
import unnamed.SpriteAnimator;
import unnamed.HandAnalyzer;
import unnamed.StringRenderer;
import unnamed.SpriteLayer;
import unnamed.SortedItemList;

public final class BattleScreen extends Node {

    private MainCanvas game;
    private FillRect background;
    private HandAnalyzer[] pieces;
    private Card[][] cardGrid;
    private Card[] tableCards;
    private HandView scene;
    private SpriteSet iconSheet;
    private SpriteSet cardRenderer;
    private SpriteSet characterSheet;
    private SpriteAnimator confirmButtons;
    private SpriteAnimator backButton2;
    private SpriteAnimator bannerLayer;
    private SpriteAnimator effectAnimator;
    private SpriteAnimator confirmButton;
    private SpriteAnimator characterLayer;
    private SpriteAnimator arrowSprite;
    private SpriteAnimator[] seatAnimators;
    private SpriteLayer dialogLayer;
    private SpriteLayer hintLayer;
    private SpriteLayer overlay;
    private SpriteLayer topLayer;
    private NumberSprite meter;
    private NumberSprite highlightBuffer;
    private StringRenderer[] frameLabels;
    private StringRenderer[] nameLabels;
    private StringRenderer[] movesLabels;
    private StringRenderer[] dealRules;
    private WrappedTextList[] cardTexts;
    private WrappedTextList backButton;
    private BitmapFont fontLoader;
    private int[] seatStates;
    private int[] characterTypes;
    private int activeSeat;
    private int turnCount;
    private int selectedIndex = 0;
    private int mode2;
    private int anchorY;
    private int activeCount;
    private int roundScore;
    private int bidScore;
    private int bombCount;
    private int passCount;
    private int animFrame;
    private int animTimer;
    private int arrowY;
    private int choiceIndex;
    private int cellMode;
    private int currentStep;
    private int effectId;
    private boolean finished;
    private boolean deckEmpty;
    private boolean fastMode;
    private boolean soundOn;
    private boolean bonusEnabled;
    private boolean allowRedeal;
    private boolean canUndo;
    private boolean blocked;
    private boolean canDeal;
    private boolean autoPlay;
    private boolean autoPass;
    private boolean playerTurn = true;
    private boolean paused;
    private int hintIndex;
    private byte tier;

    /**
     * Builds the paused result view for the last seat. The labels start 176 pixels to the left and
     * are slid in by updateTimer2.
     */
    private void setupScreen() {
        this.paused = true;
        this.game.stage.clear();
        this.clearBoard();
        this.showHands(false);
        this.cardRenderer = new SpriteSet();
        this.cardRenderer.load("/GameImg/statistic.dat", (int[]) null, new int[0]);
        this.confirmButton = new SpriteAnimator(this.cardRenderer);
        this.confirmButton.setFirstSequence(0, 2, false);
        this.confirmButton.setOffsetDefault(GameConfig.ringAnchor[0], GameConfig.ringAnchor[1], 0);
        this.characterSheet = null;
        this.characterSheet = new SpriteSet();
        this.characterSheet.load("/CharImg/character.dat", new int[]{this.characterTypes[ArrayUtil.divisorC - 1]}, new int[0]);
        this.characterLayer = new SpriteAnimator(this.characterSheet);
        this.characterLayer.setFirstSequence(this.characterTypes[ArrayUtil.divisorC - 1], 0, false);
        this.characterLayer.setOffsetDefault(GameConfig.bonusAnchor[0], GameConfig.bonusAnchor[1], 0);
        try {
            // If the font fails to load, the error is only printed and fontLoader keeps its
            // earlier value.
            this.fontLoader = new BitmapFont(ImagePaths.nameFont);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.animFrame = 176;
        this.nameLabels = new StringRenderer[1];
        this.movesLabels = new StringRenderer[1];
        this.dealRules = new StringRenderer[1];
        // The label arrays hold one entry, placed on dialog row 1.
        for (int k = 0; k < 1; ++k) {
            String name = DoudizhuTexts.characterNames[this.characterTypes[ArrayUtil.divisorC - 1]];
            this.nameLabels[0] = StringRenderer.create(this.fontLoader, name);
            this.nameLabels[0].setPosition(GameConfig.dialogFrames[1][0] + 12 + (-1 * this.animFrame), GameConfig.dialogFrames[1][1], 0);
            String moves = "" + this.game.selectedDifficulty;
            this.movesLabels[0] = StringRenderer.create(this.fontLoader, moves);
            this.movesLabels[0].setPosition(GameConfig.dialogFrames[1][0] + 140 + (-1 * this.animFrame), GameConfig.dialogFrames[1][1], 72);
            String rules = "" + this.game.unlockLevel;
            this.dealRules[0] = StringRenderer.create(this.fontLoader, rules);
            this.dealRules[0].setPosition(GameConfig.dialogFrames[1][0] + 178 + (-1 * this.animFrame), GameConfig.dialogFrames[1][1], 72);
        }

        this.game.stage.add(this.background);
        this.game.stage.add(this.backButton2);
        this.game.stage.add(this.bannerLayer);
        this.game.stage.add(this.confirmButton);
        this.game.stage.add(this.characterLayer);
        for (int k = 0; k < 1; ++k) {
            this.game.stage.add(this.nameLabels[0]);
            this.game.stage.add(this.movesLabels[0]);
            this.game.stage.add(this.dealRules[0]);
        }

        this.game.stage.add(this.confirmButtons);
        this.game.stage.add(this.backButton);
        this.game.clampCamera(5, -1);
        this.game.updateScene();
    }

    // Slides the result labels in, animates the meter, then waits for the confirm key.
    private void updateTimer2() {
        // From the starting 176 this reaches 0 after 16 calls, since 176 / 11 = 16, and it is
        // clamped there.
        this.animFrame -= 11;
        if (this.animFrame < 0) {
            this.animFrame = 0;
        }

        if (this.animFrame == 0 && this.animTimer >= 0) {
            if (!this.paused) {
                ++this.animTimer;
                // The palette index is (animTimer - initialLevel) / speedLevel. Once it would pass
                // the end, the timer is pinned to the last index. For example, speedLevel 4,
                // initialLevel 2 and 3 colours pin it at 10, which gives index 2.
                if ((this.animTimer - GameConfig.initialLevel) / GameConfig.speedLevel >= GameConfig.paletteRange.length) {
                    this.animTimer = GameConfig.speedLevel * (GameConfig.paletteRange.length - 1) + GameConfig.initialLevel;
                    this.confirmButton.setFirstSequence(0, 1, false);
                    if (this.tier <= 4) {
                        this.characterLayer.setFirstSequence(0, 20, true);
                    } else if (this.tier <= 7) {
                        this.characterLayer.setFirstSequence(0, 10, true);
                    } else {
                        this.characterLayer.setFirstSequence(0, 5, true);
                    }

                    // The choiceIndex < 12 test keeps the index inside the twelve history entries.
                    // Setting rankingData to 1 makes effect 33 fire once per choice.
                    if (this.choiceIndex < 12 && this.game.historyData[this.choiceIndex] >= 9 && this.game.rankingData[this.choiceIndex] == 0) {
                        this.effectId = 33;
                        this.setResultMode(6);
                        this.game.rankingData[this.choiceIndex] = 1;
                    }

                    this.deckEmpty = true;
                    this.game.clampCamera(5, -1);
                }
            } else {
                // When paused, the count-up is skipped and the key wait starts at once.
                this.animTimer = GameConfig.speedLevel * (GameConfig.paletteRange.length - 1) + GameConfig.initialLevel;
                this.deckEmpty = true;
            }
        }

        // The meter is added to the stage only on the tick where the timer equals initialLevel, so
        // it is added once. While paused it is never shown.
        if (!this.paused && this.animTimer >= GameConfig.initialLevel) {
            try {
                this.meter.setDigits(this.tier, 2, 0);
                this.meter.setColor(GameConfig.paletteRange[(this.animTimer - GameConfig.initialLevel) / GameConfig.speedLevel], 0);
                if (this.animTimer == GameConfig.initialLevel) {
                    this.game.stage.add(this.meter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.animTimer <= 1) {
            if (!this.paused) {
                for (int j = 0; j < ArrayUtil.divisorC; ++j) {
                    // Even rows slide in from the left and odd rows from the right, by the
                    // remaining animFrame.
                    this.frameLabels[j].setPosition(GameConfig.dialogFrames[j][0] + ((j % 2 == 0 ? -1 : 1) * this.animFrame), GameConfig.dialogFrames[j][1], 0);
                    this.nameLabels[j].setPosition(GameConfig.dialogFrames[j][0] + 12 + ((j % 2 == 0 ? -1 : 1) * this.animFrame), GameConfig.dialogFrames[j][1], 0);
                    this.movesLabels[j].setPosition(GameConfig.dialogFrames[j][0] + 140 + ((j % 2 == 0 ? -1 : 1) * this.animFrame), GameConfig.dialogFrames[j][1], 72);
                    this.dealRules[j].setPosition(GameConfig.dialogFrames[j][0] + 178 + ((j % 2 == 0 ? -1 : 1) * this.animFrame), GameConfig.dialogFrames[j][1], 72);
                    this.frameLabels[j].setClipFromArray(GameConfig.ringSizes);
                    this.nameLabels[j].setClipFromArray(GameConfig.ringSizes);
                    this.movesLabels[j].setClipFromArray(GameConfig.ringSizes);
                    this.dealRules[j].setClipFromArray(GameConfig.ringSizes);
                }
            } else {
                for (int j = 0; j < 1; ++j) {
                    this.nameLabels[0].setPosition(GameConfig.dialogFrames[1][0] + 12 + (-1 * this.animFrame), GameConfig.dialogFrames[1][1], 0);
                    this.movesLabels[0].setPosition(GameConfig.dialogFrames[1][0] + 140 + (-1 * this.animFrame), GameConfig.dialogFrames[1][1], 72);
                    this.dealRules[0].setPosition(GameConfig.dialogFrames[1][0] + 178 + (-1 * this.animFrame), GameConfig.dialogFrames[1][1], 72);
                    this.nameLabels[0].setClipFromArray(GameConfig.ringSizes);
                    this.movesLabels[0].setClipFromArray(GameConfig.ringSizes);
                    this.dealRules[0].setClipFromArray(GameConfig.ringSizes);
                }
            }
        }

        if (this.deckEmpty && MainCanvas.isKeyPressed(16384)) {
            if (!this.paused) {
                this.setStage(34);
                int resultIndex;
                // cellMode is capped at 12, so it only indexes rows 0 to 12 of wideFrames and
                // progressData.
                if (this.cellMode >= 13) {
                    resultIndex = 12;
                } else {
                    resultIndex = this.cellMode;
                }

                this.game.stage.clear();
                this.showHands(false);
                this.overlay = new SpriteLayer(240, 320, 1);
                this.overlay.loadImage(ImagePaths.coverImage);
                this.overlay.layout(120, this.arrowY, 33);
                this.cardRenderer = new SpriteSet();
                this.cardRenderer.load("/GameImg/statistic.dat", (int[]) null, new int[0]);
                this.confirmButton = new SpriteAnimator(this.cardRenderer);
                this.confirmButton.setFirstSequence(1, -1, false);
                this.confirmButton.setOffset(GameConfig.wideFrames[resultIndex][0], GameConfig.wideFrames[resultIndex][1], 0, 0);
                if (this.choiceIndex == 12 && this.dealerSeat == ArrayUtil.divisorC - 1) {
                    this.game.bonusFlag = true;
                }

                // intBuffer is filled only when the entry was still 0, so clearing the same entry
                // again leaves it untouched. Entry 1 records 1, 13 and 14 together.
                if (this.cellMode - this.choiceIndex == 1) {
                    if (this.game.progressData[resultIndex] == 0) {
                        if (resultIndex == 1) {
                            this.game.intBuffer = new int[3];
                            this.game.intBuffer[0] = 1;
                            this.game.intBuffer[1] = 13;
                            this.game.intBuffer[2] = 14;
                        } else {
                            this.game.intBuffer = new int[1];
                            this.game.intBuffer[0] = resultIndex;
                        }
                    }

                    this.game.progressData[resultIndex] = 1;
                }

                // Entry 12 stays set only if all twelve history entries are at least 9. Otherwise
                // it is reset and intBuffer is cleared, including any value set just above.
                if (resultIndex == 12) {
                    if (this.game.progressData[resultIndex] == 0) {
                        this.game.intBuffer = new int[1];
                        this.game.intBuffer[0] = resultIndex;
                    }

                    this.game.progressData[resultIndex] = 1;

                    for (int k2 = 0; k2 < 12; ++k2) {
                        if (this.game.historyData[k2] < 9) {
                            this.game.progressData[resultIndex] = 0;
                            this.game.intBuffer = null;
                            break;
                        }
                    }
                }

                // The flags are written before saveGame so that they are stored with it.
                MainCanvas.dirtyFlag = false;
                this.game.progressData[13] = 1;
                this.game.progressData[14] = 1;
                this.game.saveGame();
                this.game.stage.add(this.background);
                this.game.stage.add(this.backButton2);
                this.game.stage.add(this.bannerLayer);
                this.game.stage.add(this.overlay);
                this.game.stage.add(this.confirmButton);
                this.game.stage.add(this.confirmButtons);
                this.game.stage.add(this.backButton);
                this.game.clampCamera(-1, -1);
                this.game.updateScene();
                // Clearing deckEmpty and the timer stops the same key press from being acted on
                // again until the count-up finishes.
                this.deckEmpty = false;
                this.animTimer = 0;
                return;
            }

            // When paused, a positive difficulty loads state 4. Otherwise the layers are reset
            // first and state 10 is loaded.
            if (this.game.difficulty > 0) {
                this.game.startLoading(4);
                return;
            }

            this.resetLayers();
            this.game.startLoading(10);
        }
    }

    private void selectPiece() {
        this.scene.setMode(1);
        // && binds tighter than ||, so this reads (type 9 with codes[1] >= 8) or codes[1] >= 11.
        // It is narrower than isBomb below.
        if (this.codes[0] == 7 || this.codes[0] == 8 || this.codes[0] == 10 || this.codes[0] == 11 || this.codes[0] == 12 || this.codes[0] == 13 || this.codes[0] == 9 && this.codes[1] >= 8 || this.codes[1] >= 11) {
            this.placeCursor(this.activeSeat, 0);
            if (this.targetSeat != -1) {
                if (this.shouldHighlight(this.currentSeat != this.activeSeat,
                        this.targetSeat == this.currentSeat)) {
                    this.pickLabel(this.targetSeat, 7);
                } else {
                    this.pickLabel(this.targetSeat, 6);
                }
            }
        }

        // Unlike the test above, any type 9 counts here, and so does any codes[1] >= 8.
        boolean isBomb = this.codes[0] == 7 || this.codes[0] == 8 || this.codes[0] == 10 || this.codes[0] == 11 || this.codes[0] == 12 || this.codes[0] == 13 || this.codes[0] == 9 || this.codes[1] >= 8;

        if (isBomb && this.targetSeat != -1) {
            if (this.shouldHighlight(this.currentSeat != this.activeSeat,
                    this.targetSeat == this.currentSeat)) {
                this.placeCursor(this.targetSeat, 4);
            } else {
                this.placeCursor(this.targetSeat, 3);
            }
        }

        if (this.codes[0] != 7 && this.codes[0] != 8) {
            this.pickLabel(this.activeSeat, 2);
        } else {
            this.pickLabel(this.activeSeat, 3);
        }

        // The old targetSeat must be read by the label and cursor calls above before it is
        // replaced with the seat that just played.
        this.targetSeat = this.activeSeat;
        this.refreshCursor();
        // The sorted array is taken into cardGrid before removeSortedItems runs, so the order of
        // these two lines matters.
        this.cardGrid[this.activeSeat] = this.pieces[this.activeSeat].sorted;
        this.pieces[this.activeSeat].removeSortedItems();
        // An emptied hand ends the round and makes this seat the dealer. For the last seat,
        // savedFlagA counts wins while it is also the current seat, and savedFlagB counts the
        // others.
        if (this.pieces[this.activeSeat].isEmpty()) {
            if (this.activeSeat == ArrayUtil.divisorC - 1) {
                if (this.currentSeat == this.activeSeat) {
                    this.game.savedFlagA++;
                } else {
                    this.game.savedFlagB++;
                    // autoPlay is set only when the current seat has a single card left.
                    if (this.pieces[this.currentSeat].size() == 1) {
                        this.autoPlay = true;
                    }
                }
            }

            this.finished = true;
            this.dealerSeat = this.activeSeat;
        }

        if (!this.isRoundOver()) {
            this.waitCount = 0;
        }

        // Only these play types get their table cards reordered by codes.
        if (this.codes[0] == 3 || this.codes[0] == 12 || this.codes[0] == 4 || this.codes[0] == 13 || this.codes[0] == 5 || this.codes[0] == 6) {
            SortedItemList.applyOrdering(this.cardGrid[this.activeSeat], this.codes);
        }

        this.selectState = 0;
        this.cooldown = 0;
        this.resetHand();
        this.highlightBuffer.setValue(this.cardTotal, 3, 1, 2);
        // For example, activeCount 2 and cardTotal 3 give anchorY 6.
        this.anchorY = this.activeCount * this.cardTotal;
        this.showLayer(6);
    }

    private void resetSelection2() {
        this.showLayer(4);
        this.cooldown = 0;
    }

    /**
     * Checks the selected cards against lastCodes and either commits the play (stage 25) or
     * reverts the selection. Both arrays are read at indices 0 to 2, so codesOf must return at
     * least three entries.
     */
    private void validateMove() {
        try {
            HandAnalyzer piece = this.pieces[this.activeSeat];
            this.codes = piece.parent.codesOf(SortedItemList.codesOf(piece.sorted));
            byte[] played = this.codes;
            byte[] last = this.lastCodes;
            // whether the selected cards beat the previous play
            boolean beats = false;
            // A code of 120 in slot 0 never beats anything. A type-8 play always beats, and so
            // does any play when last[0] is 120.
            if (played[0] != 120) {
                if (played[0] != 8 && last[0] != 120) {
                    if (played[0] == last[0]) {
                        // && binds tighter than ||. For example, rank 5 over rank 3 of the same
                        // type and length beats, and a longer type-7 play beats a shorter one.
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
                // Parsed as (last seat, not the current seat, mode2 0) or mode2 1 or the current
                // seat is last.
                if (this.activeSeat == ArrayUtil.divisorC - 1 && this.currentSeat != this.activeSeat && this.mode2 == 0 || this.mode2 == 1 || this.currentSeat == ArrayUtil.divisorC - 1) {
                    this.blocked = false;
                }

                if (this.currentSeat != ArrayUtil.divisorC - 1 || this.activeSeat != ArrayUtil.divisorC - 1) {
                    this.canDeal = false;
                }

                if (this.codes[0] != 0 && this.activeSeat == ArrayUtil.divisorC - 1) {
                    this.canUndo = false;
                }

                if (this.codes[0] == 8) {
                    if (this.activeSeat == ArrayUtil.divisorC - 1 && this.lastCodes[0] == 7) {
                        this.allowRedeal = true;
                    }

                    this.bonusEnabled = true;
                    if (this.mode2 == 0) {
                        state = 4;
                        subState = 0;
                    } else {
                        state = 2;
                        subState = 0;
                    }
                } else if (this.codes[0] == 7) {
                    this.bonusEnabled = true;
                    state = 3;
                    subState = 1;
                    this.arrowSprite.setSequence(3, 2, false, 1);
                    this.arrowSprite.setOffset(GameConfig.tileCoordsB[0][0], GameConfig.tileCoordsB[0][1], 0, 1);
                } else if (this.codes[0] != 12 && this.codes[0] != 13) {
                    if (this.pieces[this.activeSeat].sorted.length >= 7) {
                        this.bonusEnabled = true;
                        state = 1;
                        subState = 0;
                    }
                } else {
                    this.bonusEnabled = true;
                    state = 3;
                    subState = 0;
                }

                this.arrowSprite.setSequence(state, subState, false, 0);
                this.cooldown = 0;
                this.setStage(25);
                return;
            }

            // A rejected play is reverted with onRerun. On the player's turn it also drops back to
            // step 23 with fastMode off.
            this.pieces[this.activeSeat].onRerun();
            if (this.playerTurn) {
                this.currentStep = 23;
                this.fastMode = false;
                this.resetSelection2();
                return;
            }

            this.resetSelection2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pauseRequested is raised before the stage is rebuilt with only the background, backButton2
     * and bannerLayer.
     */
    public final void restoreScreen() {
        try {
            MainCanvas.pauseRequested = true;
            this.game.stage.clear();
            this.game.stage.add(this.background);
            this.game.stage.add(this.backButton2);
            this.game.stage.add(this.bannerLayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stage is emptied first so that registerSprites does not add sprites a second time.
     */
    public final void reload() {
        this.game.stage.clear();
        this.registerSprites();
    }
}

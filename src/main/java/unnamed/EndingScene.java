/*
 * Runs the closing sequences as a frame-driven state machine: setMode picks one of four modes (0
 * to 3), loads the numeric settings table and builds the first scene, then update is called once
 * per frame and returns 0 until the chosen sequence ends. Each mode walks through numbered steps;
 * whenever the step counter rises, the matching build method clears or refills the shared game
 * stage for that step, using the step number to decide what to create. Dialogue steps feed text
 * pairs into three text boxes through showNextText, and every mode ends in a scrolling credits
 * roll driven by scrollCredits. Positions, speeds and durations come from the settings array by
 * fixed index, so that file's layout and this code must change together.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class EndingScene {

    /**
     * Selects the sequence: 0 sliding lines then dialogue, 1 credits only, 2 dialogue then
     * credits, 3 a multi-stage scene then credits.
     */
    private int mode;
    /**
     * Values from the settings file, read by fixed index throughout the class. Indexes 2, 3, 5 and
     * 6 are also written back in mode 0, so they hold moving image positions rather than
     * constants.
     */
    private int[] settings;
    /**
     * Sub-stage within the current mode; build methods read it to know which scene to create, so
     * it must be incremented before they are called.
     */
    private int step;
    /**
     * Frames elapsed in the current step, used as both release clock and animation phase; reset to
     * 0 on most step changes.
     */
    private int timer;
    /**
     * Value returned by update; stays 0 until the last step of a mode sets an exit code, and is
     * never cleared again until setMode runs.
     */
    private int nextScene = 0;
    /**
     * Index of the dialogue pair now shown; advanced by a key press and reset to 0 when a dialogue
     * step ends.
     */
    private int entryIndex;

    private FillRect[] colorLayers;
    private SpriteLayer[] imageLayers;
    /**
     * Replaced by a new instance in each build that loads a sprite set, so any slot setup from an
     * earlier step is lost unless rebuilt.
     */
    private SpriteAnimator spriteLayer;
    private SpriteSet imageSet;
    private BitmapFont[] textStyles;
    private WrappedTextList[] textBoxes;
    private Main.MainCanvas game;

    /**
     * MIDP system face, plain style, small size; its height sets line spacing for every text box
     * and the credits image offsets.
     */
    private Font font = Font.getFont(0, 0, 8);

    /**
     * Per-line x, y and horizontal speed for the sliding lines of mode 0 step 0, each sized to the
     * number of ending lines.
     */
    private int[] lineX;
    private int[] lineY;
    private int[] lineSpeed;

    /**
     * Phase of the ping-pong tint in mode 3 step 1; not reset by setMode, so a second run resumes
     * from the last value.
     */
    private int cursor;
    private boolean cursorReverse = false;
    private int scrollY;
    private int scrollStep;
    /**
     * Counts frames the closing credits image has been held at its stop position.
     */
    private int holdCount;

    /**
     * One text colour per sliding ending line, indexed by line number, so at most seven lines can
     * be styled.
     */
    private static final int[] textColors = new int[] {
        15318469,
        15105211,
        9736436,
        9494772,
        9499808,
        13825168,
        16039824
    };

    /**
     * Only stores the canvas; nothing is built until setMode is called, and update before that
     * would hit null arrays.
     */
    public EndingScene(Main.MainCanvas game) {
        this.game = game;
    }

    /**
     * Must be called before the first update. It reloads the settings file on every call and
     * zeroes the exit code, timer, step and dialogue index so a mode can be replayed.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        this.settings = GameUtil.loadIntArray("/TitleAndEnding/EndingSetting.txt");
        int[][] grid = new int[1][1];
        this.nextScene = 0;
        this.timer = 0;
        this.step = 0;
        this.entryIndex = 0;
        // Builds the step 0 scene for the chosen mode; a mode outside 0 to 3 builds nothing and
        // leaves the scene fields null.
        switch(this.mode) {
        case 0:
            this.buildStartScene();
            break;
        case 1:
            switch(this.step) {
            case 0:
                this.buildCredits();
            default:
            }
            break;
        case 2:
            this.buildTitleScene();
            break;
        case 3:
            this.buildMenuScene();
        }

    }

    /**
     * Advances one frame. The timer is incremented first, then the branch for the current mode and
     * step runs, and the exit code is returned: 0 while running, otherwise 99, 89, 79 or 69
     * depending on the mode.
     */
    public final int update() {
        ++this.timer;
        switch(this.mode) {
        case 0:
            switch (this.step) {
            case 0:
                // The compound assignments move the two background images by their per-frame
                // speeds and store the new positions back into settings, so the drift accumulates
                // across frames.
                this.imageLayers[0].placeFrame(0, this.settings[2] += this.settings[4], this.settings[3], 0);
                this.imageLayers[1].placeFrame(0, this.settings[5] += this.settings[7], this.settings[6], 0);
                // lines slide in one after another and stop at the centre until their release time
                this.lineX[0] += this.lineSpeed[0];
                if (this.timer < 45 && this.lineX[0] < 120) {
                    this.lineX[0] = 120;
                }
                if (this.timer >= 30) {
                    this.lineX[1] += this.lineSpeed[1];
                    if (this.timer < 75 && this.lineX[1] > 120) {
                        this.lineX[1] = 120;
                    }
                    if (this.timer >= 60) {
                        this.lineX[2] += this.lineSpeed[2];
                        if (this.timer < 90 && this.lineX[2] < 120) {
                            this.lineX[2] = 120;
                        }
                        if (this.timer >= 100) {
                            this.lineX[3] += this.lineSpeed[3];
                            if (this.timer < 145 && this.lineX[3] > 120) {
                                this.lineX[3] = 120;
                            }
                            if (this.timer >= 130) {
                                this.lineX[4] += this.lineSpeed[4];
                                if (this.timer < 175 && this.lineX[4] < 120) {
                                    this.lineX[4] = 120;
                                }
                                if (this.timer >= 160) {
                                    this.lineX[5] += this.lineSpeed[5];
                                    if (this.timer < 190 && this.lineX[5] < 120) {
                                        this.lineX[5] = 120;
                                    }
                                    if (this.timer >= 200) {
                                        this.lineX[6] += this.lineSpeed[6];
                                        if (this.timer < 230 && this.lineX[6] > 120) {
                                            this.lineX[6] = 120;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Index 6 is used above and textColors has seven entries, so the ending lines must
                // number exactly seven for this loop and the build to work.
                for (int i = 0; i < DoudizhuTexts.endingLines.length; i++) {
                    this.textBoxes[i].setPosition(this.lineX[i], this.lineY[i], 17);
                }

                // Either of the two key codes skips the intro by setting the timer to settings[8].
                // The check below uses a strict greater-than, so the step advances on the next
                // frame, when the increment at the top makes the timer settings[8] plus 1.
                if (Main.MainCanvas.isKeyPressed(65536) || Main.MainCanvas.isKeyPressed(16)) {
                    this.timer = this.settings[8];
                }

                if (this.timer > this.settings[8]) {
                    this.timer = 0;
                    ++this.step;
                    this.buildStartScene();
                }
                break;
            case 1:
                // The end check runs before the key is read, so a key press shows the next pair on
                // the following frame and the step ends one frame after the last pair was passed.
                if (this.showNextText(DoudizhuTexts.dialoguePairs)) {
                    ++this.step;
                    this.timer = 0;
                    this.entryIndex = 0;
                }

                if (Main.MainCanvas.isKeyPressed(65536) || Main.MainCanvas.isKeyPressed(16)) {
                    ++this.entryIndex;
                }
                break;
            case 2:
                // Step 2 is never built; it only reports the exit code, which update keeps
                // returning on every later call.
                this.nextScene = 99;
            }
            break;
        case 1:
            switch(this.step) {
            case 0:
                this.scrollCredits();
                break;
            case 1:
                // Reached only after scrollCredits has advanced the step once its hold time has
                // run out.
                this.nextScene = 89;
            }
            break;
        case 2:
            switch(this.step) {
            case 0:
                // After the dialogue ends, the step becomes 1 and buildTitleScene, seeing step 1,
                // builds the credits roll.
                if (this.showNextText(DoudizhuTexts.travelPlanDialogue)) {
                    ++this.step;
                    this.timer = 0;
                    this.entryIndex = 0;
                    this.buildTitleScene();
                }

                if (Main.MainCanvas.isKeyPressed(65536) || Main.MainCanvas.isKeyPressed(16)) {
                    ++this.entryIndex;
                }
                break;
            case 1:
                this.scrollCredits();
                break;
            case 2:
                this.nextScene = 79;
            }
            break;
        case 3:
            switch(this.step) {
            case 0:
                if (this.showNextText(DoudizhuTexts.flightBookingDialogue)) {
                    ++this.step;
                    this.timer = 0;
                    this.entryIndex = 0;
                    this.buildMenuScene();
                }

                if (Main.MainCanvas.isKeyPressed(65536) || Main.MainCanvas.isKeyPressed(16)) {
                    ++this.entryIndex;
                }
                break;
            case 1:
                // cursor ping-pongs between 0 and 12
                if (this.cursorReverse) {
                    --this.cursor;
                } else {
                    ++this.cursor;
                }

                // With cursor kept within 0 to 12, the modulo leaves the value unchanged; for
                // example 11, 12 turns the direction to decreasing, and 1, 0 turns it back, so the
                // cursor bounces over 13 values.
                if ((this.cursor + 13) % 13 == 12) {
                    this.cursorReverse = true;
                } else if ((this.cursor + 13) % 13 < 1) {
                    this.cursorReverse = false;
                }

                // Tint parameter ranges from 0 to 240 in steps of 20, following the cursor.
                this.spriteLayer.tintFrame(7, (this.cursor + 13) % 13 * 20);
                // Slot 2 moves diagonally as the timer grows: timer 0 gives (240, 50), timer 40
                // gives (160, 10), and timer 80 gives (80, -30).
                this.spriteLayer.setOffset(240 - (this.timer << 1), 50 - this.timer, 0, 2);
                // The step ends at timer 81, and buildMenuScene then builds the cloud scene for
                // step 2.
                if (this.timer > 80) {
                    ++this.step;
                    this.timer = 0;
                    this.buildMenuScene();
                }
                break;
            case 2:
                ++this.timer;
                // The cloud image is drawn twice, 240 pixels apart, so it tiles the 240-wide
                // screen; for timer 250 the copies sit at x 10 and x -230.
                this.imageLayers[1].placeFrame(0, (this.timer + 240) % 240, this.settings[39], 0);
                this.imageLayers[1].placeFrame(1, (this.timer + 240) % 240 - 240, this.settings[39], 0);
                // Waits for the non-looping sequence in slot 2, set in the step 2 build, to finish
                // before showing the in-flight dialogue.
                if (this.spriteLayer.isFinished(2)) {
                    ++this.step;
                    this.buildMenuScene();
                }
                break;
            case 3:
                ++this.timer;
                this.imageLayers[1].placeFrame(0, (this.timer + 240) % 240, this.settings[39], 0);
                this.imageLayers[1].placeFrame(1, (this.timer + 240) % 240 - 240, this.settings[39], 0);
                // The clouds keep scrolling while the dialogue runs, because the timer is not
                // reset when the step was entered.
                if (this.showNextText(DoudizhuTexts.inFlightDialogue)) {
                    ++this.step;
                    this.entryIndex = 0;
                    this.buildMenuScene();
                }

                if (Main.MainCanvas.isKeyPressed(65536) || Main.MainCanvas.isKeyPressed(16)) {
                    ++this.entryIndex;
                }
                break;
            case 4:
                ++this.timer;
                this.imageLayers[1].placeFrame(0, (this.timer + 240) % 240, this.settings[39], 0);
                this.imageLayers[1].placeFrame(1, (this.timer + 240) % 240 - 240, this.settings[39], 0);
                // Step 4 has the same wait as step 2, but for the sequence set in the step 4
                // build.
                if (this.spriteLayer.isFinished(2)) {
                    this.timer = 0;
                    ++this.step;
                    this.buildMenuScene();
                }
                break;
            case 5:
                // When the last pair is shown, buildMenuScene builds the credits for step 6.
                if (this.showNextText(DoudizhuTexts.thanksDialogue)) {
                    ++this.step;
                    this.timer = 0;
                    this.entryIndex = 0;
                    this.buildMenuScene();
                }

                if (Main.MainCanvas.isKeyPressed(65536) || Main.MainCanvas.isKeyPressed(16)) {
                    ++this.entryIndex;
                }
                break;
            case 6:
                this.scrollCredits();
                break;
            case 7:
                // Step 7 is only reached through scrollCredits in step 6.
                this.nextScene = 69;
            }
        }

        // Returned every frame, so the caller can switch scenes on the first nonzero value.
        return this.nextScene;
    }

    /**
     * Builds mode 0 scenes: step 0 sets up the two drifting images and the sliding lines, and step
     * 1 clears the stage for the dialogue layout.
     */
    private void buildStartScene() {
        switch(this.step) {
        case 0:

            this.colorLayers = new FillRect[1];
            this.colorLayers[0] = new FillRect(0, 240, 320);
            this.colorLayers[0].placeAt(0, 0, 0);
            this.imageLayers = new SpriteLayer[2];
            this.imageLayers[0] = new SpriteLayer(240, 320, 1);
            this.imageLayers[0].loadImage("/TitleAndEnding/m0.png");
            this.imageLayers[1] = new SpriteLayer(240, 320, 1);
            this.imageLayers[1].loadImage("/TitleAndEnding/m1.png");
            this.imageLayers[0].placeFrame(0, this.settings[2], this.settings[3], 0);
            this.imageLayers[1].placeFrame(0, this.settings[5], this.settings[6], 0);
            // All per-line arrays share the length of the ending text list, which update also
            // loops over.
            this.textStyles = new BitmapFont[DoudizhuTexts.endingLines.length];
            this.textBoxes = new WrappedTextList[DoudizhuTexts.endingLines.length];
            this.lineX = new int[DoudizhuTexts.endingLines.length];
            this.lineY = new int[DoudizhuTexts.endingLines.length];
            this.lineSpeed = new int[DoudizhuTexts.endingLines.length];

            for (int i = 0; i < DoudizhuTexts.endingLines.length; i++) {
                // Each line gets its own coloured font, so textColors must have an entry for every
                // line index.
                this.textStyles[i] = new BitmapFont(this.font, textColors[i], this.font.getHeight());
                this.textBoxes[i] = new WrappedTextList(this.textStyles[i], 1, 240, 40, false, 1);
                this.textBoxes[i].wrapText(DoudizhuTexts.endingLines[i]);

                if (i != 1 && i != 3 && i != 6) {
                    this.lineX[i] = 360;
                    this.lineSpeed[i] = this.settings[1];
                } else {
                    this.lineX[i] = -120;
                    this.lineSpeed[i] = -this.settings[1];
                }

                if (i == 6) {
                    this.lineY[i] = this.settings[0] + this.font.getHeight();
                } else {
                    this.lineY[i] = this.settings[0] + (i + 3) % 3 * this.font.getHeight();
                }

                this.textBoxes[i].setPosition(this.lineX[i], this.lineY[i], 17);
            }
            // Stage order is fill, the two images, then the text boxes.
            this.game.stage.add(this.colorLayers[0]);
            this.game.stage.add(this.imageLayers[0]);
            this.game.stage.add(this.imageLayers[1]);
            for (int i = 0; i < DoudizhuTexts.endingLines.length; i++) {
                this.game.stage.add(this.textBoxes[i]);
            }
            break;
        case 1:
            // Slot 0 plays sequence 0 once and slot 1 loops sequence 4; slot 1 is the marker that
            // showNextText moves beside the speaking text box.
            this.game.stage.clear();
            this.imageSet = new SpriteSet();
            this.imageSet.load("/TitleAndEnding/img_title_and_ending.dat", null, null);
            this.spriteLayer = new SpriteAnimator(this.imageSet, 2);
            this.colorLayers = new FillRect[1];
            this.colorLayers[0] = new FillRect(16644563, 240, 320);
            this.colorLayers[0].placeAt(0, 0, 0);
            this.spriteLayer.setSequence(0, 0, false, 0);
            this.spriteLayer.setSequence(4, 0, true, 1);
            this.buildTextBoxes();
            this.game.stage.add(this.colorLayers[0]);
            this.game.stage.add(this.spriteLayer);
            this.game.stage.add(this.textBoxes[0]);
            this.game.stage.add(this.textBoxes[1]);
            this.game.stage.add(this.textBoxes[2]);
        default:
        }
    }

    /**
     * Mode 2 builder: step 0 is the dialogue scene with the slot 0 sequence from group 2, and step
     * 1 hands over to buildCredits.
     */
    private void buildTitleScene() {
        switch(this.step) {
        case 0:
            this.game.stage.clear();
            this.imageSet = new SpriteSet();
            this.imageSet.load("/TitleAndEnding/img_title_and_ending.dat", null, null);
            this.spriteLayer = new SpriteAnimator(this.imageSet, 2);
            this.colorLayers = new FillRect[1];
            this.colorLayers[0] = new FillRect(16644563, 240, 320);
            this.colorLayers[0].placeAt(0, 0, 0);
            this.spriteLayer.setSequence(2, 0, false, 0);
            this.spriteLayer.setSequence(4, 0, true, 1);
            this.buildTextBoxes();
            this.game.stage.add(this.colorLayers[0]);
            this.game.stage.add(this.spriteLayer);
            this.game.stage.add(this.textBoxes[0]);
            this.game.stage.add(this.textBoxes[1]);
            this.game.stage.add(this.textBoxes[2]);
            break;
        case 1:
            this.buildCredits();
        default:
        }
    }

    /**
     * Mode 3 builder, chosen by step. Steps 3 and 4 reuse the sprite animator, fill and image
     * layers created in step 2 instead of building new ones, so the step 2 build must run first.
     */
    private void buildMenuScene() {
        switch(this.step) {
        case 0:
            this.game.stage.clear();
            this.imageSet = new SpriteSet();
            this.imageSet.load("/TitleAndEnding/img_title_and_ending.dat", null, null);
            this.spriteLayer = new SpriteAnimator(this.imageSet, 2);
            this.colorLayers = new FillRect[1];
            this.colorLayers[0] = new FillRect(16644563, 240, 320);
            this.colorLayers[0].placeAt(0, 0, 0);
            this.spriteLayer.setSequence(3, 0, false, 0);
            this.spriteLayer.setSequence(4, 0, true, 1);
            this.buildTextBoxes();
            this.game.stage.add(this.colorLayers[0]);
            this.game.stage.add(this.spriteLayer);
            this.game.stage.add(this.textBoxes[0]);
            this.game.stage.add(this.textBoxes[1]);
            this.game.stage.add(this.textBoxes[2]);
            break;
        case 1:
            this.game.stage.clear();
            this.imageSet = new SpriteSet();
            // Step 1 uses the map sprite set with three slots; slot 2 is the one moved and tinted
            // in update.
            this.imageSet.load("/MapView/img_map.dat", null, null);
            this.spriteLayer = new SpriteAnimator(this.imageSet, 3);
            this.spriteLayer.setSequence(11, 0, false, 0);
            this.spriteLayer.setSequence(7, 0, true, 1);
            this.spriteLayer.setSequence(4, 0, true, 2);
            this.spriteLayer.setOffset(0, 0, 0, 0);
            this.spriteLayer.setOffset(0, 0, 0, 1);
            this.game.stage.add(this.spriteLayer);
            this.cursorReverse = false;
            break;
        case 2:
            this.game.stage.clear();
            this.imageSet = new SpriteSet();
            this.imageSet.load("/TitleAndEnding/img_title_and_ending.dat", null, null);
            this.spriteLayer = new SpriteAnimator(this.imageSet, 3);
            this.colorLayers = new FillRect[1];
            this.colorLayers[0] = new FillRect(16644563, 240, 320);
            this.colorLayers[0].placeAt(0, 0, 0);
            this.imageLayers = new SpriteLayer[2];
            this.imageLayers[0] = new SpriteLayer(240, 320, 1);
            // The cloud layer is built for two frames, the two tiled copies placed below and in
            // update.
            this.imageLayers[1] = new SpriteLayer(240, 320, 2);
            this.imageLayers[0].loadImage("/Menu/bg.png");
            this.imageLayers[0].placeFrame(0, 0, 0, 0);
            this.imageLayers[1].loadImage("/Menu/cloudBottom.png");
            this.imageLayers[1].placeFrame(0, (this.timer + 240) % 240, this.settings[39], 0);
            this.imageLayers[1].placeFrame(1, (this.timer + 240) % 240 - 240, this.settings[39], 0);
            // The final argument is the slot, so slot 0 and slot 2 play different entries of the
            // same group; slot 2 is the sequence that update waits on.
            this.spriteLayer.setSequence(3, 1, false, 0);
            this.spriteLayer.setDirty(0, false);
            this.spriteLayer.setSequence(4, 0, true, 1);
            this.spriteLayer.setDirty(1, false);
            this.spriteLayer.setSequence(3, 2, false, 2);
            this.buildTextBoxes();
            this.game.stage.add(this.colorLayers[0]);
            this.game.stage.add(this.imageLayers[0]);
            this.game.stage.add(this.imageLayers[1]);
            this.game.stage.add(this.spriteLayer);
            this.game.stage.add(this.textBoxes[0]);
            this.game.stage.add(this.textBoxes[1]);
            this.game.stage.add(this.textBoxes[2]);
            break;
        // Makes slots 0 and 1 dirty again and switches slot 2 to a looping entry of the same group
        // for the in-flight dialogue.
        case 3:
            this.spriteLayer.setDirty(0, true);
            this.spriteLayer.setDirty(1, true);
            this.spriteLayer.setSequence(3, 3, true, 2);
            break;
        // Clears the stage and re-adds only the backdrop and sprites, leaving the text boxes off
        // while the new slot 2 sequence plays.
        case 4:
            this.game.stage.clear();
            this.spriteLayer.setSequence(3, 4, false, 2);
            this.spriteLayer.setDirty(0, false);
            this.spriteLayer.setDirty(1, false);
            this.game.stage.add(this.colorLayers[0]);
            this.game.stage.add(this.imageLayers[0]);
            this.game.stage.add(this.imageLayers[1]);
            this.game.stage.add(this.spriteLayer);
            break;
        case 5:
            this.game.stage.clear();
            this.imageSet = new SpriteSet();
            this.imageSet.load("/TitleAndEnding/img_title_and_ending.dat", null, null);
            this.spriteLayer = new SpriteAnimator(this.imageSet, 2);
            this.colorLayers = new FillRect[1];
            this.colorLayers[0] = new FillRect(16644563, 240, 320);
            this.colorLayers[0].placeAt(0, 0, 0);
            this.spriteLayer.setSequence(3, 5, false, 0);
            this.spriteLayer.setSequence(4, 0, true, 1);
            this.buildTextBoxes();
            this.game.stage.add(this.colorLayers[0]);
            this.game.stage.add(this.spriteLayer);
            this.game.stage.add(this.textBoxes[0]);
            this.game.stage.add(this.textBoxes[1]);
            this.game.stage.add(this.textBoxes[2]);
            break;
        // Step 6 shows the credits with the slot sequence used for mode 3.
        case 6:
            this.buildCredits();
        }

    }

    // inText holds pairs of (text box index, line); returns true once all pairs were shown
    private boolean showNextText(String[] inText) {
        // Two strings make one entry: entries are counted as half the array length, so an odd
        // trailing string is ignored. With six strings, entryIndex 0 to 2 shows a pair and 3
        // returns true.
        boolean endReached = false;
        if (this.entryIndex > (inText.length >> 1) - 1) {
            endReached = true;
        } else {
            // The first string of the pair is parsed as the text box number (0, 1 or 2, since only
            // three boxes exist) and the second is wrapped into that box; a non-numeric index
            // throws NumberFormatException.
            this.textBoxes[Integer.parseInt(inText[this.entryIndex << 1])].wrapText(inText[(this.entryIndex << 1) + 1]);
            // Moves sprite slot 1 to the position stored for that box: box 0 reads settings 27 and
            // 28, box 1 reads 29 and 30, box 2 reads 31 and 32.
            this.spriteLayer.setOffset(this.settings[27 + (Integer.parseInt(inText[this.entryIndex << 1]) << 1)], this.settings[28 + (Integer.parseInt(inText[this.entryIndex << 1]) << 1)], 0, 1);
        }

        return endReached;
    }

    /**
     * Creates the three dialogue boxes, each with size and position taken from settings; box 2
     * uses anchor 17 where the other two use 20.
     */
    private void buildTextBoxes() {
        this.textStyles = new BitmapFont[3];
        this.textBoxes = new WrappedTextList[3];

        for (int i = 0; i < 3; ++i) {
            // All three boxes share one colour value, unlike the sliding lines and credits.
            this.textStyles[i] = new BitmapFont(this.font, 41058, this.font.getHeight());
            if (i == 0) {
                this.textBoxes[0] = new WrappedTextList(this.textStyles[0], 3, this.settings[19], this.settings[20], false, 1);
                this.textBoxes[0].setPosition(this.settings[17], this.settings[18], 20);
            } else if (i == 1) {
                this.textBoxes[1] = new WrappedTextList(this.textStyles[1], 3, this.settings[13], this.settings[14], false, 1);
                this.textBoxes[1].setPosition(this.settings[11], this.settings[12], 20);
            } else {
                this.textBoxes[2] = new WrappedTextList(this.textStyles[2], 3, this.settings[23], this.settings[24], false, 1);
                this.textBoxes[2].setPosition(this.settings[21], this.settings[22], 17);
            }

            // Each box starts unscrolled so text from an earlier dialogue step does not carry
            // over.
            this.textBoxes[i].resetScroll();
        }

    }

    /**
     * Builds the credits roll: three fills, two text columns at the same position, a top and a
     * closing image, and one sprite slot chosen by mode. Resets holdCount so the hold measured in
     * scrollCredits starts fresh.
     */
    private void buildCredits() {
        this.holdCount = 0;
        this.colorLayers = new FillRect[3];
        int color;
        // Both branches build the same shapes; only the fill colour depends on whether the mode is
        // 2.
        if (this.mode == 2) {
            color = 16644563;
            this.colorLayers[0] = new FillRect(color, 240, 320);
            this.colorLayers[0].placeAt(0, 0, 0);
            // Fill 1 covers y 0 to settings[25] and fill 2 covers settings[26] to 320, leaving a
            // band between them; both are added to the stage after the scrolling text and images.
            this.colorLayers[1] = new FillRect(color, 240, this.settings[25]);
            this.colorLayers[1].placeAt(0, 0, 0);
            this.colorLayers[2] = new FillRect(color, 240, 320 - this.settings[26]);
            this.colorLayers[2].placeAt(0, this.settings[26], 0);
        } else {
            color = 16777215;
            this.colorLayers[0] = new FillRect(color, 240, 320);
            this.colorLayers[0].placeAt(0, 0, 0);
            this.colorLayers[1] = new FillRect(color, 240, this.settings[25]);
            this.colorLayers[1].placeAt(0, 0, 0);
            this.colorLayers[2] = new FillRect(color, 240, 320 - this.settings[26]);
            this.colorLayers[2].placeAt(0, this.settings[26], 0);
        }

        // Two overlapping columns share line breaks, so each entry lines up with the matching line
        // of the other column.
        this.textStyles = new BitmapFont[2];
        this.textStyles[0] = new BitmapFont(this.font, 8090543, this.font.getHeight());
        this.textStyles[1] = new BitmapFont(this.font, 15559541, this.font.getHeight());
        this.textBoxes = new WrappedTextList[2];
        // Both boxes are created with height 1000 so the whole roll fits in one wrapped block.
        this.textBoxes[0] = new WrappedTextList(this.textStyles[0], 50, 240, 1000, false, 1);
        this.textBoxes[0].wrapText("\n\n\n\nKai Rowan\nLin Mercer\n\n\nTomo Ashby\nRui Calder\n\n\nJun Hale\nWen Porter\n\n\nSho Everly\n\n\nMing Tarrant\nYan Holloway\n\n\nBo Fenwick\n\n\nRen Aldous\n\n\n\n\n\u00a9 Example Studio\n\n\n\n\n\n\n\n\n\n\n");
        this.textBoxes[1] = new WrappedTextList(this.textStyles[1], 50, 240, 1000, false, 1);
        this.textBoxes[1].wrapText("\u732e\u7ed9\n\u6240\u6709\u73a9\u5bb6\u548c\u539f\u521b\u5f00\u53d1\u4eba\u5458\n\n\u76d1\u5236\n\n\n\n\u7b56\u5212\n\n\n\n\u7a0b\u5e8f\n\n\n\n\u7f8e\u672f\n\n\n\u97f3\u4e50\n\n\n\n\u4e3b\u6d4b\u8bd5\n\n\n\u6280\u672f\u652f\u6301\n\n\n\n\n\n\n\n\u51fa\u54c1\n\n\n\n\n\n\n\n\n");
        // The start y and per-frame step of the roll come from settings 33 and 34.
        this.scrollY = this.settings[33];
        this.scrollStep = this.settings[34];
        this.textBoxes[0].setPosition(120, this.scrollY, 17);
        this.textBoxes[1].setPosition(120, this.scrollY, 17);
        this.imageSet = new SpriteSet();
        this.imageSet.load("/TitleAndEnding/img_title_and_ending.dat", null, null);
        this.spriteLayer = new SpriteAnimator(this.imageSet, 1);
        // Mode 0 never reaches buildCredits, so no sequence is set for it; any mode outside 1 to 3
        // leaves the slot unset.
        if (this.mode == 1) {
            this.spriteLayer.setSequence(1, 0, true, 0);
        }

        if (this.mode == 2) {
            this.spriteLayer.setSequence(2, 1, true, 0);
        }

        if (this.mode == 3) {
            this.spriteLayer.setSequence(3, 6, true, 0);
        }

        this.imageLayers = new SpriteLayer[2];
        this.imageLayers[0] = new SpriteLayer(240, 320, 1);
        this.imageLayers[1] = new SpriteLayer(240, 320, 1);
        this.imageLayers[0].loadImage("/TitleAndEnding/cp.png");
        this.imageLayers[1].loadImage("/TitleAndEnding/over.png");
        // The images are placed a number of text lines below the roll's top: settings[35] lines
        // for the first image and settings[36] lines for the closing one.
        this.imageLayers[0].placeFrame(0, 120, this.scrollY + this.settings[35] * this.font.getHeight(), 17);
        this.imageLayers[1].placeFrame(0, 120, this.scrollY + this.settings[36] * this.font.getHeight(), 17);
        // Order on the stage: background fill, both text columns, both images, the two bands, then
        // the sprite.
        this.game.stage.add(this.colorLayers[0]);
        this.game.stage.add(this.textBoxes[0]);
        this.game.stage.add(this.textBoxes[1]);
        this.game.stage.add(this.imageLayers[0]);
        this.game.stage.add(this.imageLayers[1]);
        this.game.stage.add(this.colorLayers[1]);
        this.game.stage.add(this.colorLayers[2]);
        this.game.stage.add(this.spriteLayer);
    }

    /**
     * Called once per frame while credits run. Text and the first image follow scrollY, while the
     * closing image stops at settings[37]; after settings[38] frames held there, the step rises so
     * the next update returns the exit code.
     */
    private void scrollCredits() {
        this.textBoxes[0].setPosition(120, this.scrollY, 17);
        this.textBoxes[1].setPosition(120, this.scrollY, 17);
        this.imageLayers[0].placeFrame(0, 120, this.scrollY + this.settings[35] * this.font.getHeight(), 17);
        // For example, with scrollY 100, settings[36] 20 and a 12-pixel font, the closing image
        // would sit at 340 before the clamp.
        int scrollEndY = this.scrollY + this.settings[36] * this.font.getHeight();
        // the closing image stops at its final position and is held there for a while
        if (scrollEndY < this.settings[37]) {
            scrollEndY = this.settings[37];
            ++this.holdCount;
            if (this.holdCount > this.settings[38]) {
                ++this.step;
            }
        }

        // The clamped value is used only for the closing image; the text columns keep moving.
        this.imageLayers[1].placeFrame(0, 120, scrollEndY, 17);
        // scrollY advances after drawing, so the positions set above lag one step behind.
        this.scrollY += this.scrollStep;
    }
}

/*
 * Drives a two-part opening animation on a 240x320 screen. loadStage builds the scene in pieces
 * keyed 0, 10, 20, 30, 40 and 50: backdrop and clouds, two groups of four character actors, eight
 * letter actors, eight explosion slots, then a text window and nine prompt labels. draw(dl, true)
 * adds all of these, so all six stages must be loaded first. advance runs once per tick: it
 * scrolls the clouds, moves the title image, poses the actors for the shared frame counter, fires
 * explosions at fixed frames and blinks the prompt from frame 240. stop jumps the counter to 240
 * and unload releases most pieces, while initTitle and advanceTitle run a separate short title
 * sequence that draw(dl, false) shows.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;

public final class OpeningScene {

    /**
     * Set only by stop; once true, advance stops posing actors and updates the text window on
     * every tick regardless of frame.
     */
    private boolean ended = false;
    private SpriteLayer cloudLayer;
    /**
     * Cloud scroll counter, incremented alongside frame but never reset by stop, so the clouds
     * keep moving smoothly when frame jumps to 240.
     */
    private int scrollTick;
    /**
     * Created in stage 0 and handed out through getRandom; it is null until loadStage(0) has run.
     */
    private Random random;
    private SpriteLayer titleLayer;
    private SlotGroup textLayer;
    // BEGIN OPENING ACTORS
    private ScreenRenderer maidouActor;
    private ScreenRenderer cowActor;
    private ScreenRenderer yyActor;
    private ScreenRenderer hemaActor;

    private ScreenRenderer guiActor;
    private ScreenRenderer xiaozhangActor;
    private ScreenRenderer maomiActor;
    private ScreenRenderer teacherActor;

    private ScreenRenderer maiActor;
    private ScreenRenderer dou0Actor;
    private ScreenRenderer dou1Actor;
    private ScreenRenderer huanActor;
    private ScreenRenderer leActor;
    private ScreenRenderer dou2Actor;
    private ScreenRenderer diActor;
    private ScreenRenderer zhuActor;
    private ScreenRenderer titleActor;

    private SpriteAnimator boomAnim;
    // END OPENING ACTORS
    private SpriteLayer bgLayer;
    /**
     * Shared by both sequences: advance and advanceTitle post-increment it, initTitle resets it to
     * 0, stop sets it to 240, and loadStage(40) reads it to skip explosions already due.
     */
    private int frame;
    /**
     * Poses the title actor for frames 0 to 20, the span of its keyframes, and keeps counting
     * after that; the value returned is already incremented, so the first call after initTitle
     * returns 1.
     */
    public final int advanceTitle() {

        if (frame <= 20) {
            titleActor.paintCell(frame);
        }

        frame++;

        return frame;
    }
    public final void initTitle() {

        titleActor = new ScreenRenderer(this, "/OpAni/title.png", false);
        // x is 22 plus half the width and y is 66 plus half the height, so with anchor 3
        // (Graphics.HCENTER|VCENTER) the image's top-left corner lands at (22, 66); a 100x40 image
        // would be centred at (72, 86).
        titleActor.screen.placeFrame(0, 22 +(titleActor.screen.getSize()[0]>>1),
                        66 +(titleActor.screen.getSize()[1]>>1),
                        3);
        System.out.println("w == "+titleActor.screen.getSize()[0] +", h == "+titleActor.screen.getSize()[1]);                              
        // The first array holds frame numbers and the second the x value for each; both keys get
        // the same x, so the title does not move sideways over frames 0 to 20.
        titleActor.setXPositions(
                new int[] {
                        0,
                        20
                },
                new int[] {
                        22 +(titleActor.screen.getSize()[0]>>1),
                        22 +(titleActor.screen.getSize()[0]>>1)	
                }					
        );

        // y runs from 66 + h/2 at frame 0 to h/2 at frame 20, sliding the image up 66 pixels until
        // its top edge meets the top of the screen.
        titleActor.setYPositions(
                new int[] {
                        0,
                        20
                },
                new int[] {
                        66 +(titleActor.screen.getSize()[1]>>1),
                        (titleActor.screen.getSize()[1]>>1)	
                }					
        );

       // Restarts the shared counter, so calling initTitle after the main sequence has run replays
       // the title from frame 0.
       frame = 0;
    }
    /**
     * Nine prompt labels built in stage 50; advance rewrites their text every tick and unload
     * recycles all nine.
     */
    private StringRenderer[] cardLabels;

    /**
     * Builds one part of the scene per call; idx values other than 0, 10, 20, 30, 40 and 50 do
     * nothing. Repeating a stage replaces the objects it created before. Stage 40 reads frame, so
     * loading it late affects which explosions are still pending.
     */
    public final void loadStage(int idx) {

        if (idx == 0) {
            random = new Random();
            // The three-argument constructor leaves caching off, so layout keeps (120, 120) as the
            // anchor point and paint centres the image there through anchor 3.
            bgLayer = new SpriteLayer(240, 320, 1);
            bgLayer.loadImage("/Menu/bg.png");
            bgLayer.layout(120, 120, 3);

            cloudLayer = new SpriteLayer(240, 320, 2);
            cloudLayer.loadImage("/Menu/cloudBottom.png");
            // Two frames of the same cloud image. setFrameTransform gives frame 0 transform 2, so that
            // copy is drawn mirrored.
            cloudLayer.setFrameTransform(0, 2);
            // The two cloud copies start 240 pixels apart at y 280; advance shifts both from these
            // x values.
            cloudLayer.placeFrame(0, -120, 280, 3);
            cloudLayer.placeFrame(1, 120, 280, 3);

            titleLayer = new SpriteLayer(240, 320, 1);
            titleLayer.loadImage("/TitleAndEnding/img_title_and_ending_11.png");
            // The centre starts at x 340, beyond the right edge of the 240-wide screen; advance
            // slides it in.
            titleLayer.layout(340, 180, 3);
        } else if (idx == 10) {
            maidouActor = new ScreenRenderer(this, "/OpAni/maidou.png", true);
            maidouActor.screen.placeFrame(0, 0, -200, 3);
            // Five x keys span frames 160 to 220 while y has only the two end keys, so the
            // sideways sway and the fall are keyed separately.
            maidouActor.setXPositions(
                    new int[] {
                            160,
                            185,
                            200,
                            210,
                            220
                    },
                    new int[] {
                            27,
                            13,
                            41,
                            41,
                            41
                    }
            );

            // y goes from -55 at frame 160 to 168 at frame 220, so the actor enters from above the
            // screen.
            maidouActor.setYPositions(
                    new int[] {
                            160,
                            220
                    },
                    new int[] {
                            -55,
                            168
                    }
            );
            maidouActor.setMode(2);
            maidouActor.enableFade();

            // The remaining first-group characters follow the same pattern with their own frame
            // windows: cow 155 to 205, yy 140 to 190, hema 155 to 210.
            cowActor = new ScreenRenderer(this, "/OpAni/cow.png", true);
            cowActor.screen.placeFrame(0, 0, -200, 3);
            cowActor.setXPositions(
                    new int[] {
                            155,
                            173,
                            183,
                            195,
                            205
                    },
                    new int[] {
                            53,
                            68,
                            39,
                            66,
                            78
                    }
            );
            cowActor.setYPositions(
                    new int[] {
                            155,
                            205
                    },
                    new int[] {
                            -60,
                            179
                    }
            );
            cowActor.setMode(2);
            cowActor.enableFade();

            yyActor = new ScreenRenderer(this, "/OpAni/yy.png", true);
            yyActor.screen.placeFrame(0, 0, -200, 3);
            yyActor.setXPositions(
                    new int[] {
                            140,
                            150,
                            172,
                            180,
                            190
                    },
                    new int[] {
                            78,
                            56,
                            105,
                            116,
                            120									
                    }
            );
            yyActor.setYPositions(
                    new int[] {
                            140,
                            190
                    },
                    new int[] {
                            -42,
                            159
                    }
            );
            yyActor.setMode(2);
            yyActor.enableFade();

            hemaActor = new ScreenRenderer(this, "/OpAni/hema.png", true);
            hemaActor.screen.placeFrame(0, 0, -200, 3);
            hemaActor.setXPositions(
                    new int[] {
                            155,
                            166,
                            193,
                            200,
                            210
                    },
                    new int[] {
                            96,
                            73,
                            90,
                            77,
                            71	
                    }
            );

            hemaActor.setYPositions(
                    new int[] {
                            155,
                            210
                    },
                    new int[] {
                            -65,
                            239
                    }
            );
            hemaActor.setMode(2);
            hemaActor.enableFade();
        } else if (idx == 20) {
            // Second group of characters, with frame windows gui 130 to 180 and xiaozhang 150 to
            // 200; maomi (145 to 195) and teacher (120 to 180) have six x keys instead of five.
            guiActor = new ScreenRenderer(this, "/OpAni/gui.png", true);
            guiActor.screen.placeFrame(0, 0, -200, 3);
            guiActor.setXPositions(
                    new int[] {
                            130,
                            153,
                            165,
                            170,
                            180				
                    },
                    new int[] {
                            115,
                            144,
                            102,
                            96,
                            93										
                    }
            );
            guiActor.setYPositions(
                    new int[] {
                            130,
                            180
                    },
                    new int[] {
                            -64,
                            218
                    }
            );
            guiActor.setMode(2);
            guiActor.enableFade();

            xiaozhangActor = new ScreenRenderer(this, "/OpAni/xiaozhang.png", true);
            xiaozhangActor.screen.placeFrame(0, 0, -200, 3);
            xiaozhangActor.setXPositions(
                    new int[] {
                            150,
                            169,
                            181,
                            190,
                            200
                    },
                    new int[] {
                            134,
                            121,
                            146,
                            127,
                            121
                    }
            );
            xiaozhangActor.setYPositions(
                    new int[] {
                            150,
                            200
                    },
                    new int[] {
                            -64,
                            260
                    }
            );
            xiaozhangActor.setMode(2);
            xiaozhangActor.enableFade();

            maomiActor = new ScreenRenderer(this, "/OpAni/maomi.png", true);
            maomiActor.screen.placeFrame(0, 0, -200, 3);
            maomiActor.setXPositions(
                    new int[] {
                            145,
                            158,
                            170,
                            182,
                            185,
                            195	
                    },
                    new int[] {
                            173,
                            195,
                            167,
                            183,
                            178,
                            168	
                    }
            );
            maomiActor.setYPositions(
                    new int[] {
                            145,
                            195
                    },
                    new int[] {
                            -54,
                            239
                    }
            );
            maomiActor.setMode(2);
            maomiActor.enableFade();

            teacherActor = new ScreenRenderer(this, "/OpAni/teacher.png", true);
            teacherActor.screen.placeFrame(0, 0, -200, 3);
            teacherActor.setXPositions(
                    new int[] {
                            120,
                            135,
                            150,
                            165,
                            170,
                            180
                    },
                    new int[] {
                            213,
                            198,
                            224,
                            204,
                            203,
                            202
                    }
            );
            teacherActor.setYPositions(
                    new int[] {
                            120,
                            180
                    },
                    new int[] {
                            -69,
                            251
                    }
            );
            teacherActor.setMode(2);
            teacherActor.enableFade();
        } else if (idx == 30) {
            // The eight letter actors differ from the characters. Their setXPositions x stays
            // constant across two entries 15 apart, while setYPositions has five entries (here 175, 97,
            // 112, 104, 100): a drop followed by a small settle. Every last entry is 234 or
            // earlier, before stop's jump to 240.
            maiActor = new ScreenRenderer(this, "/OpAni/mai.png", false);
            maiActor.screen.placeFrame(0, 0, -200, 3);
            maiActor.setXPositions(
                    new int[] {
                            219,
                            234,
                    },
                    new int[] {
                            46,
                            46
                    }
            );

            maiActor.setYPositions(
                    new int[] {
                            219,
                            225,
                            228,
                            231,
                            234
                    },
                    new int[] {
                            175,
                            97,
                            112,
                            104,
                            100
                    }
            );

            // Letter actors use mode 1 and no enableFade, unlike the characters' mode 2 with fade.
            maiActor.setMode(1);

            // Letter windows are staggered between frames 182 (zhu) and 234 (mai), so the letters
            // land out of reading order.
            dou0Actor = new ScreenRenderer(this, "/OpAni/dou_0.png", false);
            dou0Actor.screen.placeFrame(0, 0, -200, 3);
            dou0Actor.setXPositions(
                    new int[] {
                            207,
                            222
                    },
                    new int[] {
                            91,
                            91
                    }
            );

            dou0Actor.setYPositions(
                    new int[] {
                            207,
                            213,
                            216,
                            219,
                            222
                    },
                    new int[] {
                            196,
                            90,
                            104,
                            95,
                            113
                    }
            );

            dou0Actor.setMode(1);

            dou1Actor = new ScreenRenderer(this, "/OpAni/dou_1.png", false);
            dou1Actor.screen.placeFrame(0, 0, -200, 3);
            dou1Actor.setXPositions(
                    new int[] {
                            189,
                            204
                    },
                    new int[] {
                            136,
                            136
                    }
            );

            dou1Actor.setYPositions(
                    new int[] {
                            189,
                            195,
                            198,
                            201,
                            204
                    },
                    new int[] {
                            169,
                            97,
                            95,
                            112,
                            102
                    }
            );


            dou1Actor.setMode(1);

            huanActor = new ScreenRenderer(this, "/OpAni/huan.png", false);
            huanActor.screen.placeFrame(0, 0, -200, 3);
            huanActor.setXPositions(
                    new int[] {
                            213,
                            228
                    },
                    new int[] {
                            51,
                            51
                    }
            );

            huanActor.setYPositions(
                    new int[] {
                            213,
                            219,
                            222,
                            225,
                            228
                    },
                    new int[] {
                            250,
                            133,
                            143,
                            132,
                            147
                    }
            );

            huanActor.setMode(1);


            leActor = new ScreenRenderer(this, "/OpAni/le.png", false);
            leActor.screen.placeFrame(0, 0, -200, 3);
            leActor.setXPositions(
                    new int[] {
                            194,
                            209
                    },
                    new int[] {
                            97,
                            97
                    }
            );

            leActor.setYPositions(
                    new int[] {
                            194,
                            200,
                            203,
                            206,
                            209
                    },
                    new int[] {
                            226,
                            128,
                            137,
                            124,
                            149
                    }
            );

            leActor.setMode(1);

            dou2Actor = new ScreenRenderer(this, "/OpAni/dou_2.png", false);
            dou2Actor.screen.placeFrame(0, 0, -200, 3);
            // For this letter the two x keys are 16 frames apart, and the first y step is 7
            // frames.
            dou2Actor.setXPositions(
                    new int[] {
                            208,
                            224
                    },
                    new int[] {
                            128,
                            128
                    }
            );

            dou2Actor.setYPositions(
                    new int[] {
                            208,
                            215,
                            218,
                            221,
                            224
                    },
                    new int[] {
                            276,
                            133,
                            139,
                            126,
                            144
                    }
            );

            dou2Actor.setMode(1);


            diActor = new ScreenRenderer(this, "/OpAni/di.png", false);
            diActor.screen.placeFrame(0, 0, -200, 3);
            diActor.setXPositions(
                    new int[] {
                            204,
                            219
                    },
                    new int[] {
                            169,
                            169
                    }
            );

            diActor.setYPositions(
                    new int[] {
                            204,
                            210,
                            213,
                            216,
                            219
                    },
                    new int[] {
                            254,
                            120,
                            137,
                            126,
                            150
                    }
            );

            diActor.setMode(1);


            zhuActor = new ScreenRenderer(this, "/OpAni/zhu.png", false);
            zhuActor.screen.placeFrame(0, 0, -200, 3);
            zhuActor.setXPositions(
                    new int[] {
                            182,
                            197
                    },
                    new int[] {
                            206,
                            206
                    }
            );

            zhuActor.setYPositions(
                    new int[] {
                            182,
                            188,
                            191,
                            194,
                            197
                    },
                    new int[] {
                            260,
                            119,
                            145,
                            129,
                            148
                    }
            );

            zhuActor.setMode(1);
        } else if (idx == 40) {            
            // Stage 40: one sprite set drives eight explosion slots at fixed screen points with
            // anchor 3, and advance starts each slot at its own frame from boomThresholds.
            final SpriteSet boomSet = new SpriteSet();
            boomSet.load("/OpAni/boom.dat", new int[] { 0 },
                    new int[] { 0 });

            boomAnim = new SpriteAnimator(boomSet, 8);
            boomAnim.setOffset(36, 175, 3, 0);
            boomAnim.setOffset(75, 196, 3, 1);
            boomAnim.setOffset(119, 169, 3, 2);
            boomAnim.setOffset(68, 250, 3, 3);
            boomAnim.setOffset(95, 226, 3, 4);
            boomAnim.setOffset(130, 276, 3, 5);

            boomAnim.setOffset(167, 254, 3, 6);
            boomAnim.setOffset(202, 260, 3, 7);

            // Slots whose threshold frame has already passed get entry -1. advance fires a slot
            // only when frame equals its threshold, and a passed threshold is not met again while
            // the counter keeps rising. For example, at frame 190 slots 7 (170), 4 (172), 2 (180)
            // and 6 (187) get -1.
            for (int i = 0; i < 8; i++) {
                if (frame > boomThresholds[i]) {
                    boomAnim.setEntry(-1, false, i);
                }
            } 
        } else if (idx == 50) {
            final SpriteSet set = new SpriteSet();
            set.load("/OpAni/card.dat", new int[] { 0 },
                    new int[] { 0 });

            // The text window is built from the card sprite set with 10; advance updates it once
            // frame reaches 120 or after stop.
            textLayer = new SlotGroup(this, set, 10);
            
            final BitmapFont whiteFont = new BitmapFont(Font.getDefaultFont(), 0xFFFFFF, 20);

            // The array has nine entries but the loop fills eight; index 8 is the black label
            // created below.
            cardLabels = new StringRenderer[9];
            for (int i = 0; i < 8; i++) {
                cardLabels[i] = new StringRenderer(whiteFont, 1);
            }

            final BitmapFont blackFont = new BitmapFont(Font.getDefaultFont(), 0, 20);

            cardLabels[8] = new StringRenderer(blackFont, 1);

            // The eight white labels sit at the eight one-pixel neighbours of (120, 225) and the
            // black label at the centre, all with anchor 17 (Graphics.HCENTER|TOP).
            cardLabels[0].setPosition(121, 225, 17);
            cardLabels[1].setPosition(121, 226, 17);
            cardLabels[2].setPosition(121, 224, 17);
            cardLabels[3].setPosition(119, 225, 17);
            cardLabels[4].setPosition(119, 226, 17);
            cardLabels[5].setPosition(119, 224, 17);
            cardLabels[6].setPosition(120, 226, 17);
            cardLabels[7].setPosition(120, 224, 17);
            cardLabels[8].setPosition(120, 225, 17);
        }
    }
    /**
     * Frame at which advance starts each explosion slot, indexed by slot: slot 7 goes first at 170
     * and slot 0 last at 210, all before the 240 that stop jumps to.
     */
    private final int[] boomThresholds = {210, 195, 180, 201, 172, 194, 187, 170};
    /**
     * First argument that advance passes to setEntry when a slot's threshold is hit: slots 5 and 7
     * get 0, the others 1.
     */
    private final int[] boomFlags = {1, 1, 1, 1, 1, 0, 1, 0};
    /**
     * Needs stage 50, which creates textLayer.
     */
    public final void drawText(final DrawableList dl) {
        dl.add(textLayer.window);
    }

    /**
     * With isGameActive, every field from stages 0 to 50 is dereferenced, so all stages must be
     * loaded and unload not yet called; the false branch needs only initTitle. Pieces go into the
     * list in a fixed order from backdrop to prompt labels, with the text window added before the
     * actors.
     */
    public final void draw(final DrawableList dl,
            final boolean isGameActive) {

        if (isGameActive) {
            dl.add(bgLayer);
            dl.add(cloudLayer);
            dl.add(titleLayer);
            drawText(dl);
            dl.add(maidouActor.screen);
            dl.add(cowActor.screen);
            dl.add(yyActor.screen);
            dl.add(hemaActor.screen);
            dl.add(guiActor.screen);
            dl.add(xiaozhangActor.screen);
            dl.add(maomiActor.screen);
            dl.add(teacherActor.screen);

            dl.add(maiActor.screen);
            dl.add(dou0Actor.screen);
            dl.add(dou1Actor.screen);
            dl.add(huanActor.screen);
            dl.add(leActor.screen);
            dl.add(dou2Actor.screen);
            dl.add(diActor.screen);
            dl.add(zhuActor.screen);

            dl.add(boomAnim);

            for (int i = 0; i < 9; ++i) {
                dl.add(cardLabels[i]);
            }
        } else {
            dl.add(titleActor.screen);
        }
    }
    /**
     * Releases the title layer and all sixteen actor screens, nulls their fields and recycles the
     * labels; bgLayer, cloudLayer, textLayer and boomAnim are kept. Afterwards draw(dl, true),
     * advance and stop would dereference nulls until the stages are loaded again.
     * SpriteLayer.release only nulls fields, so releasing titleLayer a second time after stop does
     * no harm.
     */
    public final void unload() {
        titleLayer.release();

        maidouActor.screen.release();
        cowActor.screen.release();
        yyActor.screen.release();
        hemaActor.screen.release();

        guiActor.screen.release();
        xiaozhangActor.screen.release();
        maomiActor.screen.release();
        teacherActor.screen.release();

        maiActor.screen.release();
        dou0Actor.screen.release();
        dou1Actor.screen.release();
        huanActor.screen.release();
        leActor.screen.release();
        dou2Actor.screen.release();
        diActor.screen.release();
        zhuActor.screen.release();

        titleLayer = null;

        maidouActor = null;
        cowActor = null;
        yyActor = null;
        hemaActor = null;

        guiActor = null;
        xiaozhangActor = null;
        maomiActor = null;
        teacherActor = null;

        maiActor = null;
        dou0Actor = null;
        dou1Actor = null;
        huanActor = null;
        leActor = null;
        dou2Actor = null;
        diActor = null;
        zhuActor = null;

        for (int i = 0; i < 9; i++) {
            cardLabels[i].recycle();
        }
        cardLabels = null;
        // Requests a collection now that the released images are no longer referenced.
        System.gc();
    }
    /**
     * Frame 240 lies past every title-movement range and every explosion threshold. After the
     * jump, advance neither lays out the released titleLayer nor fires explosions, and moves
     * straight to the prompt blink. Setting ended stops advance from calling paintCell on any
     * actor after the letters' paintLast calls.
     */
    public final void stop() {

        ended = true;
        frame = 240;

        // titleLayer stays in the draw list; SpriteLayer.paint returns at once after release has
        // nulled its image and frame data.
        titleLayer.release();

        maiActor.paintLast();
        dou0Actor.paintLast();
        dou1Actor.paintLast();
        huanActor.paintLast();
        leActor.paintLast();
        dou2Actor.paintLast();
        diActor.paintLast();
        zhuActor.paintLast();

        // Release actors
        maidouActor.screen.release();
        cowActor.screen.release();
        yyActor.screen.release();
        hemaActor.screen.release();

        guiActor.screen.release();
        xiaozhangActor.screen.release();
        maomiActor.screen.release();
        teacherActor.screen.release();
    }

    /**
     * Performs the same update that advance runs from frame 120 on; needs stage 50.
     */
    public final void updateText() {
	textLayer.update();
    }

    /**
     * Returns the generator made in stage 0, or null before that stage.
     */
    static Random getRandom(OpeningScene op) {
        return op.random;        
    }

    /**
     * One tick of the main sequence; returns the incremented frame and needs every stage loaded.
     * The title moves only up to frame 150, actors are posed only while not ended, and the prompt
     * text is rewritten on every tick.
     */
    public final int advance() {
        // Clouds move 2 pixels per tick and repeat every 240 ticks. At tick 0 the copies sit at
        // -120 and 120; at tick 60 at 0 and 240; at tick 120 at 120 and -120, because the second
        // copy wraps. At tick 240 they are back at -120 and 120.
        cloudLayer.placeFrame(0, -120 +((scrollTick << 1) % 480), 280, 3);
        cloudLayer.placeFrame(1, -120 +(((scrollTick << 1) +240) % 480), 280, 3);

        // Frames 0 to 65 move the title centre from (340, 180) to (-100, 84) in integer steps.
        // Frame 66 sets transform 2 (Sprite.TRANS_MIRROR), and frames 67 to 70 hold still. Frames
        // 71 to 150 move it from there towards (280, -53); for example, frame 110 gives (90, 16).
        if (frame <= 65) {
            titleLayer.layout(340 -(440*frame/65), 180 -(96*frame/65), 3);
        } else if (frame > 70 && frame <= 150) {
            titleLayer.layout(-100 +(380*(frame -70)/80), 84 -(137*(frame -70)/80), 3);
        } else if (frame == 66) {
            // layout never touches frameTransforms, so the mirrored transform stays in force
            // during the second pass.
            titleLayer.setFrameTransform(0, 2);
        }

        if (!ended) {
            maidouActor.paintCell(frame);
            cowActor.paintCell(frame);
            yyActor.paintCell(frame);
            hemaActor.paintCell(frame);

            guiActor.paintCell(frame);
            xiaozhangActor.paintCell(frame);
            maomiActor.paintCell(frame);
            teacherActor.paintCell(frame);

            maiActor.paintCell(frame);
            dou0Actor.paintCell(frame);
            dou1Actor.paintCell(frame);
            huanActor.paintCell(frame);
            leActor.paintCell(frame);
            dou2Actor.paintCell(frame);
            diActor.paintCell(frame);
            zhuActor.paintCell(frame);
        }
        // Each slot fires only on the exact tick its threshold is reached; stop's jump to 240
        // skips any slot not yet fired.
        for (int j = 0; j < 8; j++) {
            if (frame == boomThresholds[j]) {
                boomAnim.setEntry(boomFlags[j], false, j);
            }
        }
        // Before frame 120 the text window stays unchanged unless stop has been called.
        if (frame >= 120 || ended) {
            textLayer.update();
        }
        // From frame 240 the prompt blinks in 6-frame halves: frames 240 to 245 show it (240/6 =
        // 40, even), 246 to 251 clear it (41, odd), and 252 shows it again. Before 240 every label
        // is emptied on each tick.
        if (frame >= 240 && frame/6 % 2 == 0) {
            for (int k = 0; k < 9; k++) {
                cardLabels[k].setText("\u8bf7\u6309\u786e\u8ba4\u952e");
            }
        } else {
            for (int k = 0; k < 9; k++) {
                cardLabels[k].setText("");
            }
        }
        frame++;
        scrollTick++;
        return frame;
    }
}

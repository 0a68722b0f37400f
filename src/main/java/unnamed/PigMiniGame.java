/*
 * Runs a timed catching mini-game in which a pig moves left and right along the bottom of the
 * screen and catches items that fall from start points chosen through weighted random tables. Each
 * caught kind either adds score, starts a speed boost, or ends the play time. loadStage has to run
 * its steps in the order 30, 40, 50, 60, 70, plus 80 for the tutorial dialogue, because later
 * steps read tables and animators that earlier steps create. registerSprites then puts everything
 * on the canvas stage. update is called once per frame and walks through three phases (opening
 * countdown, play, results); it returns 0 while the dialogue runs or a pause is requested, and
 * otherwise returns -1 until it becomes 99. The gameSettings array is both configuration and live
 * state, since update writes countdowns and the pig's X back into it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;

/**
 * Keeps all state in instance fields. Step 70 resets the round counters but not the countdowns
 * held in gameSettings entries 2 to 6, which update decrements in place; only reloading the file
 * in step 30 restores them.
 */
public final class PigMiniGame {

    /**
     * 主游戏引用
     */
    private Main.MainCanvas game;
    // 随机数生成器实例，用于各种随机判定
    private Random random = new Random();


    // === 以下为游戏配置和状态变量 ===

    // 下落概率表，二维数组
    private int[][] downProbabilities;

    /**
     * Weighted lane table read by pickProbabilityIndex(1, lane). The row is the current lane, and
     * the chosen column becomes the next lane. update maps lanes 0 to 9 to the lane sprites, and
     * uses the lane as the row of baoziPositions for spawns.
     */
    private int[][] moveProbabilities;

    /**
     * Weighted item-kind table read by pickProbabilityIndex(2, row), where the row is the
     * remaining play seconds divided by ten; for example, 35 seconds left selects row 3. The
     * chosen column is the item kind, which picks the speed pair in gameSettings and the effect
     * applied on a catch.
     */
    private int[][] itemProbabilities;
    // 包子坐标数据，二维数组
    private int[][] baoziPositions;
    // LigenXY 坐标数据，二维数组
    private int[][] ligenPositions;
    /**
     * 游戏参数配置数组：
     * [0] - 接到第 0 类道具时增加的分数
     * [1] - 接到第 1 类道具时增加的分数
     * [2] - 阶段0倒计时总时长（秒）
     * [3] - 阶段0中叠加动画切换到序列1前的秒数
     * [4] - 阶段0中叠加动画隐藏前的秒数（重置时加上[3]）
     * [5] - 阶段1剩余秒数，也用于选择道具概率表的行
     * [6] - 阶段2结束前的秒数
     * [7] - 游戏逻辑运行的目标帧率 (FPS)
     * [8] - 猪当前的 X 坐标
     * [9] - 猪的 Y 坐标（道具落地高度以此为准）
     * [10] - 普通模式下移动的像素速度
     * [11] - 加速模式下移动的像素速度
     * [12] - 加速状态持续的秒数
     * [13 + 2k] - 第 k 类道具的初始下落速度
     * [14 + 2k] - 第 k 类道具的下落加速度
     * [21] - 飞行包子生成的基础间隔
     * [22] - 重新选择位置的间隔（秒）
     * [24] - 底层背景的 X 偏移量
     * [25] - 底层背景的 Y 偏移量
     * [30] - 背景图层的 X 坐标
     * [31] - 背景图层的 Y 坐标
     * [32] - 地面阴影层的 X 坐标
     * [33] - 地面阴影层的 Y 坐标
     * [34] - 得分数字的屏幕 X 坐标
     * [35] - 得分数字的屏幕 Y 坐标
     * [36] - 剩余时间数字的屏幕 X 坐标
     * [37] - 剩余时间数字的屏幕 Y 坐标
     * [38] - 结算得分数字的屏幕 X 坐标
     * [39] - 结算得分数字的屏幕 Y 坐标
     * [40] - 结算奖励数字的屏幕 X 坐标
     * [41] - 结算奖励数字的屏幕 Y 坐标
     * [42] - 图标 x0 的屏幕 X 坐标
     * [43] - 图标 x0 的屏幕 Y 坐标
     * [44] - 结算动画2的屏幕 X 坐标
     * [45] - 结算动画2的屏幕 Y 坐标
     * [46] - 结算动画3的屏幕 X 坐标
     * [47] - 结算动画3的屏幕 Y 坐标
     * [48] - 图标 x1 的屏幕 X 坐标
     * [49] - 图标 x1 的屏幕 Y 坐标
     * [50] - 加速特效第二轨道的 X 坐标
     * [51] - 加速特效第二轨道的 Y 坐标
     */
    private int[] gameSettings;
    /**
     * 背景精灵动画（0号动画）
     */
    private SpriteAnimator bgSprite;
    /**
     * 玩家宠物猪主动画
     */
    private SpriteAnimator pigSprite;

    /**
     * 位置动画1
     */
    private SpriteAnimator lane1Sprite;
    /**
     * Second lane marker. It shares pigDataLane1 with lane1Sprite but starts on variant 1. A lane
     * change shows it and hides lane1Sprite for lanes 2, 5, 6 and 9, and does the reverse for
     * lanes 0, 1, 3, 4, 7 and 8.
     */
    private SpriteAnimator lane2Sprite;
    /**
     * Holds ten tracks, one per projectiles slot with the same index. Each spawn sets its track to
     * sequence 2, with the item kind as the variant.
     */
    private SpriteAnimator projectileSprites;
    /**
     * Countdown overlay. It is shown from step 50, switched to variant 1 once gameSettings[3] runs
     * out, and hidden once gameSettings[4] does. It is also hidden while the tutorial dialogue
     * plays.
     */
    private SpriteAnimator overlaySprite;
    /**
     * Result animation shown when play time ends. It plays variant 0 once; when that finishes,
     * update switches it to looping variant 1 and writes the score and bonus.
     */
    private SpriteAnimator stage1Sprite;
    /**
     * Shown together with stage3Sprite only after stage1Sprite finishes its first variant.
     */
    private SpriteAnimator stage2Sprite;
    private SpriteAnimator stage3Sprite;
    /**
     * Two-track boost effect. Track 0 plays once at the pig and is hidden when it finishes. Track
     * 1 loops at gameSettings[50],[51] and stays shown until boostTime runs out.
     */
    private SpriteAnimator catchSprite;
    /**
     * Looping effect started by catching kind 3; apart from loading, nothing in update hides it
     * again.
     */
    private SpriteAnimator downSprite;
    /**
     * One-shot effect for catching kind 0, hidden by update once it finishes.
     */
    private SpriteAnimator jumpSprite;
    /**
     * One-shot effect for catching kind 1, hidden by update once it finishes.
     */
    private SpriteAnimator fallSprite;
    /**
     * 各动画的数据集对象（SpriteSet）
     */
    private SpriteSet bgData;
    /**
     * Pig animations; movePlayer picks among sequences 0 to 3 of this animator according to the
     * move direction.
     */
    private SpriteSet pigData;
    /**
     * Shared by both lane sprites, which differ only in the variant they start on. For this and
     * the other sets loaded from runrunpig.dat and img_bg.dat, the number given to load matches
     * the first argument later given to setSequence or setFirstSequence, for example 3 for
     * catchData.
     */
    private SpriteSet pigDataLane1;
    /**
     * Its sequence 2 carries one variant per item kind, chosen at spawn time.
     */
    private SpriteSet projectileData;
    private SpriteSet overlayData;
    private SpriteSet stage1Data;
    private SpriteSet stage2Data;
    private SpriteSet stage3Data;
    private SpriteSet catchData;
    private SpriteSet downData;
    private SpriteSet jumpData;
    private SpriteSet fallData;
    /**
     * 图层对象（SpriteLayer）
     */
    private SpriteLayer backgroundLayer;
    /**
     * Registered right after bgSprite and placed at gameSettings[32],[33].
     */
    private SpriteLayer shadowLayer;
    /**
     * Icon shown during play at gameSettings[42],[43], beside the score and time numbers.
     */
    private SpriteLayer scoreIconLayer;
    /**
     * Results-screen icon, hidden until stage1Sprite finishes its first variant.
     */
    private SpriteLayer comboIconLayer;
    /**
     * 数字精灵对象（NumberSprite）
     */
    private NumberSprite yellowNumbers;
    /**
     * Shows the remaining play seconds from gameSettings[5] with two digits, refreshed at the end
     * of every play frame.
     */
    private NumberSprite blueNumbers;
    /**
     * Uses two slots: slot 0 holds the final score with three digits, and slot 1 holds the bonus
     * with two.
     */
    private NumberSprite whiteNumbers;
    // 游戏状态变量
    /**
     * 当前分数
     */
    private int score;
    /**
     * 当前奖励
     */
    private int bonus;
    /**
     * 玩家移动增量
     */
    private int moveDelta;
    /**
     * 当前阶段（0-2）
     */
    private int phase;
    /**
     * 阶段计时器
     */
    private int phaseTimer;
    /**
     * 加速剩余时间
     */
    private int boostTime;
    /**
     * 帧计数器
     */
    private int frameTimer;
    /**
     * 道具生成计时器
     */
    private int spawnTimer;
    /**
     * 当前车道编号
     */
    private int lane;
    /**
     * 下次道具生成的时间点
     */
    private int nextSpawn;
    /**
     * 保存原始帧间隔
     */
    private int savedFrameInterval;
    /**
     * 游戏结果（-1表示进行中）
     */
    private int result;
    /**
     * 玩家加速状态标志
     */
    private boolean boosted;
    /**
     * 玩家移动状态标志
     */
    private boolean moving;
    /**
     * 玩家移动请求标志
     */
    private boolean moveRequested;
    /**
     * 道具生成标志
     */
    private boolean spawnPending;
    /**
     * 车道切换标志
     */
    private boolean laneChangePending;
    /**
     * 飞行包子数组，最大容量为10
     */
    private Projectile[] projectiles;
    /**
     * 时钟数据集对象（SpriteSet）
     */
    private SpriteSet clockData;
    /**
     * 角色数据集对象（SpriteSet）
     */
    private SpriteSet characterData;
    /**
     * 时钟动画对象（SpriteAnimator）
     */
    private SpriteAnimator clockSprite;
    /**
     * 角色动画对象（SpriteAnimator）
     */
    private SpriteAnimator characterSprite;
    /**
     * 包装文本列表对象（WrappedTextList）
     */
    private WrappedTextList messageBox;
    /**
     * 字体对象（BitmapFont）
     */
    private BitmapFont textStyle;
    /**
     * 剩余对话数量
     */
    private int remaining;
    /**
     * 当前对话索引
     */
    private int lineIndex;

    // 猪的碰撞框
    private short[] hitBox;


    /**
     * 构造函数，初始化主游戏引用
     */
    public PigMiniGame(Main.MainCanvas game) {
        // Only the canvas reference is set here. Every other field stays null until the loadStage
        // steps run, and update, registerSprites and release all dereference them.
        this.game = game;
    }

    /**
     * 加载游戏阶段资源和数据。
     * 根据不同阶段ID加载对应资源。
     *
     * @param stage 阶段ID
     */
    public final void loadStage(int stage) {
        // Each id loads one group of objects, and ids other than 30, 40, 50, 60, 70 and 80 do
        // nothing. Later groups read earlier ones; for example, step 40 uses ligenPositions and
        // gameSettings from step 30.
        switch (stage) {
            case 30: {
                PigMiniGame self = this;
                // The six tables have no dependency on one another, but all of them must be loaded
                // before the lines below read gameSettings.
                for (byte i = 0; i < 6; i++) {
                    PigMiniGame self2 = self;
                    switch (i) {
                        case 0:
                            self2.downProbabilities = GameUtil.loadArray2D("/MiniGame/DownProbabilityList.txt");
                            break;
                        case 1:
                            self2.moveProbabilities = GameUtil.loadArray2D("/MiniGame/MoveProbabilityList.txt");
                            break;
                        case 2:
                            self2.baoziPositions = GameUtil.loadArray2D("/MiniGame/BaoziXY.txt");
                            break;
                        case 3:
                            self2.ligenPositions = GameUtil.loadArray2D("/MiniGame/LigenXY.txt");
                            break;
                        case 4:
                            self2.gameSettings = GameUtil.loadIntArray("/MiniGame/GameSetting.txt");
                            break;
                        case 5:
                            self2.itemProbabilities = GameUtil.loadArray2D("/MiniGame/ItemProbabilityList.txt");
                            break;
                    }
                }
                // The canvas frame delay is saved before it is replaced, so release can restore
                // it.
                self.savedFrameInterval = Main.MainCanvas.frameDelay;
                // Milliseconds per frame from the target rate, using integer division: 20 FPS
                // gives 50, and 30 FPS gives 33. A rate of 0 in the settings file would throw
                // ArithmeticException here.
                Main.MainCanvas.frameDelay = 1000 / self.gameSettings[7];
                self.bgData = new SpriteSet();
                self.bgData.load("/MiniGame/img_bg.dat", new int[]{0}, null);
                self.bgSprite = new SpriteAnimator(self.bgData);
                self.backgroundLayer = new SpriteLayer(240, 320, 1);
                self.shadowLayer = new SpriteLayer(240, 320, 1);
                self.bgSprite.enqueue(0, true);
                self.bgSprite.setOffsetDefault(self.gameSettings[24], self.gameSettings[25], 0);
                self.backgroundLayer.loadImage("/MiniGame/baoshanx.png");
                self.shadowLayer.loadImage("/MiniGame/shadow.png");
                self.backgroundLayer.setAnimFrame(self.gameSettings[30], self.gameSettings[31], 0, 1, 0, 0, false);
                self.shadowLayer.setAnimFrame(self.gameSettings[32], self.gameSettings[33], 0, 1, 0, 0, false);
                return;
            }
            case 40: {
                PigMiniGame self = this;
                int[] frameCount = new int[]{0};
                pigData = new SpriteSet();
                self.pigData.load("/MiniGame/runrunpig.dat", frameCount, null);
                frameCount = new int[]{1};
                self.pigDataLane1 = new SpriteSet();
                self.pigDataLane1.load("/MiniGame/runrunpig.dat", frameCount, null);
                frameCount = new int[]{2};
                self.projectileData = new SpriteSet();
                self.projectileData.load("/MiniGame/runrunpig.dat", frameCount, null);
                // Ten tracks, matching the ten Projectile slots made in step 70, so slot i is
                // always drawn through track i.
                self.projectileSprites = new SpriteAnimator(self.projectileData, 10);
                self.pigSprite = new SpriteAnimator(self.pigData);
                self.lane1Sprite = new SpriteAnimator(self.pigDataLane1);
                self.lane2Sprite = new SpriteAnimator(self.pigDataLane1);
                SpriteAnimator lane1Ref = self.lane1Sprite;
                int layer = 2;
                lane1Ref.setTransform(layer, 0);
                self.lane1Sprite.setFirstSequence(1, 0, true);
                SpriteAnimator lane2Ref = self.lane2Sprite;
                int layer2 = 2;
                lane2Ref.setTransform(layer2, 0);
                self.lane2Sprite.setFirstSequence(1, 1, true);
                // Initial positions come from rows 0 and 1 of ligenPositions, columns 1 and 2.
                // Lane changes in update instead read the row of the current lane.
                self.lane1Sprite.setOffsetDefault(self.ligenPositions[0][1], self.ligenPositions[0][2], 0);
                self.lane2Sprite.setOffsetDefault(self.ligenPositions[1][1], self.ligenPositions[1][2], 0);
                self.pigSprite.enqueue(1, true);
                // Places the pig at gameSettings[8],[9] with the same arguments movePlayer uses
                // every play frame.
                self.pigSprite.setOffsetDefault(self.gameSettings[8], self.gameSettings[9], 33);
                SpriteAnimator lane1Ref2 = self.lane1Sprite;
                boolean flag = false;
                // The lane markers stay hidden through the countdown; phase 0 shows lane1Sprite
                // when it ends.
                lane1Ref2.setDirty(0, flag);
                SpriteAnimator lane2Ref2 = self.lane2Sprite;
                boolean flag1 = false;
                lane2Ref2.setDirty(0, flag1);
                return;
            }
            case 50: {
                PigMiniGame self = this;
                int[] frameCount = new int[]{1};
                overlayData = new SpriteSet();
                self.overlayData.load("/MiniGame/img_bg.dat", frameCount, null);
                self.overlaySprite = new SpriteAnimator(self.overlayData);
                self.scoreIconLayer = new SpriteLayer(240, 320, 1);
                self.yellowNumbers = new NumberSprite(240, 320, 1);
                self.blueNumbers = new NumberSprite(240, 320, 1);
                self.scoreIconLayer.loadImage("/MiniGame/x0.png");
                self.scoreIconLayer.layout(self.gameSettings[42], self.gameSettings[43], 0);
                self.overlaySprite.setFirstSequence(1, 0, true);
                self.overlaySprite.setOffsetDefault(120, 160, 3);
                SpriteAnimator overlayRef = self.overlaySprite;
                boolean flag = true;
                // The countdown overlay is visible as soon as it is loaded; phase 0 and the
                // dialogue step are what hide it.
                overlayRef.setDirty(0, flag);
                self.yellowNumbers.loadImage("/MiniGame/num_yellow.png");
                self.blueNumbers.loadImage("/MiniGame/num_blue.png");
                // Yellow digits show the score with three digits, and blue digits show
                // gameSettings[5] with two. Both are refreshed at the end of each play frame.
                self.yellowNumbers.setPosition(self.gameSettings[34], self.gameSettings[35], 20, 0);
                self.blueNumbers.setPosition(self.gameSettings[36], self.gameSettings[37], 24, 0);
                self.yellowNumbers.setDigits(self.score, 3, 0);
                self.blueNumbers.setDigits(self.gameSettings[5], 2, 0);
                frameCount = new int[]{3};
                self.catchData = new SpriteSet();
                self.catchData.load("/MiniGame/runrunpig.dat", frameCount, null);
                self.catchSprite = new SpriteAnimator(self.catchData, 2);
                frameCount = new int[]{4};
                self.downData = new SpriteSet();
                self.downData.load("/MiniGame/runrunpig.dat", frameCount, null);
                self.downSprite = new SpriteAnimator(self.downData);
                frameCount = new int[]{5};
                self.jumpData = new SpriteSet();
                self.jumpData.load("/MiniGame/runrunpig.dat", frameCount, null);
                self.jumpSprite = new SpriteAnimator(self.jumpData);
                frameCount = new int[]{6};
                self.fallData = new SpriteSet();
                self.fallData.load("/MiniGame/runrunpig.dat", frameCount, null);
                self.fallSprite = new SpriteAnimator(self.fallData);
                // Track 0 plays variant 0 once and track 1 loops variant 1. A boost catch sets the
                // same pair again, so both tracks restart.
                self.catchSprite.setSequence(3, 0, false, 0);
                self.catchSprite.setSequence(3, 1, true, 1);
                self.downSprite.setFirstSequence(4, 0, true);
                self.jumpSprite.setFirstSequence(5, 0, false);
                self.fallSprite.setFirstSequence(6, 0, false);
                self.catchSprite.setOffset(self.gameSettings[8], self.gameSettings[9], 0, 0);
                self.catchSprite.setOffset(self.gameSettings[50], self.gameSettings[51], 0, 1);
                self.downSprite.setOffsetDefault(self.gameSettings[8], self.gameSettings[9], 0);
                self.jumpSprite.setOffsetDefault(self.gameSettings[8], self.gameSettings[9], 0);
                self.fallSprite.setOffsetDefault(self.gameSettings[8], self.gameSettings[9], 0);
                // All catch effects start hidden; update shows each one only when the matching
                // item kind is caught.
                self.catchSprite.setDirty(0, false);
                self.catchSprite.setDirty(1, false);
                SpriteAnimator downRef = self.downSprite;
                boolean flag1 = false;
                downRef.setDirty(0, flag1);
                SpriteAnimator jumpRef = self.jumpSprite;
                boolean flag2 = false;
                jumpRef.setDirty(0, flag2);
                SpriteAnimator fallRef = self.fallSprite;
                boolean flag3 = false;
                fallRef.setDirty(0, flag3);
                return;
            }
            case 60: {
                PigMiniGame self = this;
                int[] frameCount = new int[]{2};
                stage1Data = new SpriteSet();
                self.stage1Data.load("/MiniGame/img_bg.dat", frameCount, null);
                self.stage1Sprite = new SpriteAnimator(self.stage1Data);
                frameCount = new int[]{3};
                self.stage2Data = new SpriteSet();
                self.stage2Data.load("/MiniGame/img_bg.dat", frameCount, null);
                self.stage2Sprite = new SpriteAnimator(self.stage2Data);
                frameCount = new int[]{4};
                self.stage3Data = new SpriteSet();
                self.stage3Data.load("/MiniGame/img_bg.dat", frameCount, null);
                self.stage3Sprite = new SpriteAnimator(self.stage3Data);
                self.comboIconLayer = new SpriteLayer(240, 320, 1);
                // Two digit slots, placed separately by the two setPosition calls below.
                self.whiteNumbers = new NumberSprite(240, 320, 2);
                self.comboIconLayer.loadImage("/MiniGame/x1.png");
                self.comboIconLayer.layout(self.gameSettings[48], self.gameSettings[49], 0);
                self.whiteNumbers.loadImage("/MiniGame/num_white.png");
                self.whiteNumbers.setPosition(self.gameSettings[38], self.gameSettings[39], 20, 0);
                self.whiteNumbers.setPosition(self.gameSettings[40], self.gameSettings[41], 20, 1);
                self.whiteNumbers.setDigits(self.score, 3, 0);
                // The bonus is a tenth of the score rounded down, so 57 gives 5. Phase 2
                // recomputes and writes both values when the results appear.
                self.whiteNumbers.setDigits(self.bonus = self.score / 10, 2, 1);
                self.stage1Sprite.setFirstSequence(2, 0, false);
                self.stage1Sprite.setOffset(120, 160, 3, 0);
                self.stage2Sprite.setFirstSequence(3, 0, true);
                self.stage2Sprite.setOffset(self.gameSettings[44], self.gameSettings[45], 0, 0);
                self.stage3Sprite.setFirstSequence(4, 0, true);
                self.stage3Sprite.setOffset(self.gameSettings[46], self.gameSettings[47], 0, 0);
                SpriteAnimator stage1Ref = self.stage1Sprite;
                boolean flag = false;
                // All results-screen sprites, the icon and both digit slots start hidden.
                stage1Ref.setDirty(0, flag);
                SpriteAnimator stage2Ref = self.stage2Sprite;
                boolean flag1 = false;
                stage2Ref.setDirty(0, flag1);
                SpriteAnimator stage3Ref = self.stage3Sprite;
                boolean flag2 = false;
                stage3Ref.setDirty(0, flag2);
                self.comboIconLayer.setFrameVisible(0, false);
                self.whiteNumbers.setVisible(0, false);
                self.whiteNumbers.setVisible(1, false);
                return;
            }
            case 70: {
                PigMiniGame self = this;
                // Resets the round counters and flags. The countdowns in gameSettings are not
                // restored here.
                score = 0;
                self.bonus = 0;
                self.moveDelta = 0;
                self.phase = 0;
                self.phaseTimer = 0;
                self.boostTime = 0;
                self.frameTimer = 0;
                self.spawnTimer = 0;
                self.lane = 0;
                // First spawn time is a random 0 to 9 plus gameSettings[21]. For example, 15 plus
                // a roll of 3 gives 18, so the first spawn is due when spawnTimer reaches 18.
                self.nextSpawn = self.randomBelow(10) + self.gameSettings[21];
                // With moveDelta just set to 0, this sets idle pig sequence 1 and clamps the pig X
                // into 20 to 220 before play.
                self.movePlayer((byte) 0);
                // Makes [4] count from the same start as [3]. With [3] = 3 and [4] = 1 it becomes
                // 4, so the overlay switches after three ticks and hides one tick later. Each run
                // of this step adds again.
                self.gameSettings[4] += self.gameSettings[3];
                // update returns -1 throughout the countdown and play, until the results countdown
                // sets 99.
                self.result = -1;
                self.boosted = false;
                self.moving = false;
                self.moveRequested = false;
                self.spawnPending = false;
                self.laneChangePending = false;
                // Fills all ten slots with inactive projectiles and hides each matching track of
                // projectileSprites.
                self.projectiles = new Projectile[10];
                for (int index = 0; index < 10; index++) {
                    if (self.projectiles[index] == null) {
                        self.projectiles[index] = new Projectile();
                        self.projectileSprites.setDirty(index, false);
                    }
                }
                return;
            }

            case 80: { // 80：对话引导
                // Dialogue assets load only when pigTipsOn is set; update shows the dialogue
                // under the same flag.
                if (Main.MainCanvas.pigTipsOn) {
                    PigMiniGame self = this;
                    /**
                     * 初始化剩余对话数量
                     */
                    remaining = DoudizhuTexts.dumplingTrainingDialogue.length;

                    // 加载角色精灵数据，精灵标号为10
                    /**
                     * 创建并加载角色精灵数据集
                     */
                    self.characterData = new SpriteSet();
                    /**
                     * 加载角色精灵动画到 characterData，精灵索引为10
                     */
                    self.characterData.load("/CharImg/character.dat", new int[]{10}, new int[0]);
                    self.characterSprite = new SpriteAnimator(self.characterData);
                    self.characterSprite.setSequence(10, 0, false, 0);
                    // The character is drawn at GameConfig.panelAnchor; its sequence 10 plays once
                    // on track 0.
                    self.characterSprite.setOffset(GameConfig.panelAnchor[0], GameConfig.panelAnchor[1], 0, 0);

                    // 加载时钟动画精灵数据，精灵标号为2
                    self.clockData = new SpriteSet();
                    self.clockData.load("/GameImg/clock_forcus.dat", new int[]{2}, new int[0]);
                    self.clockSprite = new SpriteAnimator(self.clockData);

                    // 设置字体，小号字体，样式为普通
                    self.textStyle = new BitmapFont(Font.getFont(0, 0, 8), 255, 18);

                    // 初始化包装文本列表
                    self.messageBox = new WrappedTextList(self.textStyle, 3, 80, 80, true, 0);

                    // 设置时钟精灵位置
                    self.clockSprite.setOffset(GameConfig.buttonAnchor[0], GameConfig.buttonAnchor[1], 0, 0);
                    // The message box sits 24 pixels above the button anchor where the clock is
                    // placed.
                    self.messageBox.setPosition(GameConfig.buttonAnchor[0], GameConfig.buttonAnchor[1] - 24, 17);

                    // 设置时钟精灵动画序列
                    self.clockSprite.setSequence(2, 1, false, 0);
                    self.clockSprite.setTransform(2, 0);
                    // Hides the pig and the countdown overlay while the dialogue runs; update
                    // shows them again after the last line.
                    self.pigSprite.setDirty(0, false);
                    self.overlaySprite.setDirty(0, false);
                }
                break;
            }

        }
    }

    // 每帧更新游戏逻辑，返回游戏结果
    public final int update() {

        // While the dialogue flag is set, all game logic is skipped. clockSprite is only created
        // by step 80 with this flag set.
        if (Main.MainCanvas.pigTipsOn) {
            if (clockSprite != null) {

                // 获取当前帧信息，如果帧索引为2，展示文字
                if (clockSprite.getFrameIndex(0) == 2) {
                    // Runs on every frame the clock spends on frame 2, so the current line is
                    // wrapped again each of those frames.
                    messageBox.wrapText(DoudizhuTexts.dumplingTrainingDialogue[lineIndex]);
                }
                // 当帧索引大于等于3时重置文字列表
                if (clockSprite.getFrameIndex(0) >= 3) {
                    messageBox.resetScroll();
                }
                // A finished pass advances to the next line and hides the clock, restarting it
                // only while lines remain. With three lines, the clock plays three times.
                if (clockSprite.isFinished(0)) {
                    // 动画完成，减少剩余显示次数
                    remaining--;
                    lineIndex++;
                    clockSprite.setDirty(0, false);

                    if (remaining > 0) {
                        // 播放下一段对话
                        clockSprite.setSequence(2, 1, false, 0);
                    }

                }
            }
            // With an empty dialogue list, remaining starts at 0 and the dialogue ends on the
            // first frame. Clearing pigTipsOn makes this block run once and hands later frames
            // to the game logic below.
            if (remaining == 0) {
                // 结束训练对话，恢复画面
                characterSprite.setDirty(0, false);
                pigSprite.setDirty(0, true);
                overlaySprite.setDirty(0, true);
                Main.MainCanvas.pigTipsOn = false;

                game.saveGame();

            }

            // Returns 0 rather than result, so the caller sees no outcome while the dialogue is
            // shown.
            return 0;
        }

        // 移动键 LEFT/RIGHT 控制移动和加速
        // 左移
        PigMiniGame self = this;
        // A held left or right key requests a move this frame. The speed is gameSettings[11] when
        // boosted, otherwise [10]; with [10] = 3 and [11] = 6, a boosted left move gives -6.
        // moving stays true afterwards.
        if (Main.MainCanvas.isKeyHeld(1)) {
            self.moveRequested = true;
            self.moving = true;
            self.moveDelta = -(self.boosted ? self.gameSettings[11] : self.gameSettings[10]);
        }
        // 右移
        else if (Main.MainCanvas.isKeyHeld(2)) {
            self.moveRequested = true;
            self.moving = true;
            self.moveDelta = (self.boosted ? self.gameSettings[11] : self.gameSettings[10]);
        }
        else if (!Main.MainCanvas.isKeyPressed(256)) {
            if (Main.MainCanvas.isKeyPressed(1024)) {
                if (self.phase == 0) {

                }
                else if (self.phase == 1) {
                }
                else if (self.phase == 2) {
                }
            } else if (!Main.MainCanvas.isKeyPressed(65536) &&
                    !Main.MainCanvas.isKeyPressed(16)) {
                if (Main.MainCanvas.isKeyPressed(16384)) {
                    // pause sets pauseRequested, so the check below returns 0 on this same frame
                    // before any counter moves.
                    if (self.phase == 1) {
                        /**
                         * 暂停游戏
                         */
                        self.pause();

                    }
                } else if (!Main.MainCanvas.isKeyPressed(32768) && Main.MainCanvas.pressedKeys == 0) {
                    // The speed drops to 0 only when no key at all is pressed. moveRequested is
                    // already false here, so the play step then calls movePlayer with 5 or 0.
                    self.moveDelta = 0;
                }
            } else if (self.phase == 2) {
                // Setting the results countdown to 1 makes the next phase-2 tick bring it to 0 and
                // set result 99, which cuts the wait short.
                self.gameSettings[6] = 1;

            }
        }
        // While a pause is requested, spawn timers, countdowns and projectiles all stay frozen.
        if (Main.MainCanvas.pauseRequested) {
            return 0;
        }
        // proceed survives only on a phase 1 frame where time has not run out. Phases 0 and 2, and
        // the frame that enters phase 2, clear it, so movement, spawning and projectile motion
        // happen only during play.
        boolean proceed=true;
        PigMiniGame self2 = this;
        // spawnTimer runs in every phase, so a spawn that comes due during the countdown leaves
        // spawnPending set until the first play frame uses it. The next spawn is scheduled 0 to 9
        // plus gameSettings[21] frames later.
        if (self2.spawnTimer == self2.nextSpawn) {
            self2.spawnPending = true;
            self2.nextSpawn = self2.nextSpawn + (self2.randomBelow(10) + self2.gameSettings[21]);
        }
        // The test passes when spawnTimer had reached [7] * [22] + 1, so at 20 FPS with [22] = 5,
        // a lane change is requested every 102 frames. Because the spawn check above uses
        // equality, a nextSpawn beyond that point is dropped by this reset.
        if (self2.spawnTimer++ > self2.gameSettings[7] * self2.gameSettings[22]) {
            self2.spawnTimer = 0;
            self2.laneChangePending = true;
            self2.nextSpawn = self2.gameSettings[21];
        }
        // A tick here is gameSettings[7] + 2 frames: the test fails for old values 0 to [7] and
        // passes at [7] + 1, so 20 FPS gives one tick every 22 frames. boostTime keeps falling
        // below zero after the boost ends, and each later tick hides the boost track again.
        if (self2.frameTimer++ > self2.gameSettings[7]) {
            self2.boostTime--;
            self2.frameTimer = 0;
            if (self2.boostTime <= 0) {
                self2.boosted = false;
                SpriteAnimator catchRef = self2.catchSprite;
                boolean flag = false;
                catchRef.setDirty(1, flag);
            }
        }
        // Only track 0 is hidden when it finishes; the looping track 1 is hidden by the boost
        // timer above.
        if ((self2.catchSprite.isFinished(0))) {
            SpriteAnimator catchRef = self2.catchSprite;
            boolean flag = false;
            catchRef.setDirty(0, flag);
        }
        if (self2.jumpSprite.isFinished(0)) {
            SpriteAnimator jumpRef = self2.jumpSprite;
            boolean flag = false;
            jumpRef.setDirty(0, flag);
        }
        if (self2.fallSprite.isFinished(0)) {
            SpriteAnimator fallRef = self2.fallSprite;
            boolean flag = false;
            fallRef.setDirty(0, flag);
        }
        switch (self2.phase) {
            // 阶段0：开场倒计时
            case 0: {
                // phaseTimer is shared by all phases and not reset when the phase changes. Its
                // ticks follow the same [7] + 2 frame rule as frameTimer.
                if (self2.phaseTimer++ > self2.gameSettings[7]) {
                    self2.gameSettings[2]--;
                    self2.phaseTimer = 0;
                    // [3] keeps falling below zero, so every later countdown tick calls
                    // setFirstSequence(1, 1) again.
                    if (--self2.gameSettings[3] <= 0) {
                        self2.overlaySprite.setFirstSequence(1, 1, true);
                    }
                    if (--self2.gameSettings[4] <= 0) {
                        SpriteAnimator overlayRef = self2.overlaySprite;
                        boolean flag = false;
                        overlayRef.setDirty(0, flag);
                    }
                }
                // The phase moves to play; its logic starts on the next update. lane2Sprite stays
                // hidden until a lane change picks lane 2, 5, 6 or 9.
                if (self2.gameSettings[2] <= 0) {
                    self2.phase++;
                    SpriteAnimator lane1Ref = self2.lane1Sprite;
                    boolean flag = true;
                    lane1Ref.setDirty(0, flag);
                }
                proceed=false;
                break;
            }
            // 阶段1：游戏进行中，时间耗尽后进入结算
            case 1: {
                if (self2.phaseTimer++ > self2.gameSettings[7]) {
                    // [5] is both the displayed remaining time and, divided by ten, the row of the
                    // item-kind table.
                    self2.gameSettings[5]--;
                    self2.phaseTimer = 0;
                }
                // Catching kind 3 sets [5] to 0, so play ends here on the following frame.
                if (self2.gameSettings[5] <= 0) {
                    self2.phase++;
                    SpriteAnimator lane1Ref = self2.lane1Sprite;
                    boolean flag = false;
                    lane1Ref.setDirty(0, flag);
                    SpriteAnimator lane2Ref = self2.lane2Sprite;
                    boolean flag2 = false;
                    lane2Ref.setDirty(0, flag2);
                    for (int index = 0; index < 10; index++) {
                        self2.projectileSprites.setDirty(index, false);
                    }
                    SpriteAnimator stage1Ref = self2.stage1Sprite;
                    boolean dirty = true;
                    stage1Ref.setDirty(0, dirty);
                    // Queues pig sequence 2 for the results screen.
                    self2.pigSprite.enqueue(2, true);
                    proceed=false;
                }
                break;
            }
            // 阶段2：结算
            case 2: {
                SpriteAnimator stage1Ref;
                SpriteAnimator stage1Ref2;
                // The block below switches stage1Sprite to variant 1, which keeps it from
                // repeating, provided getId(0) stops returning 0 after that switch.
                if ((stage1Ref = self2.stage1Sprite).getId(0) == 0) {
                    if ((stage1Ref2 = self2.stage1Sprite).isFinished(0)) {
                        self2.stage1Sprite.setFirstSequence(2, 1, true);
                        self2.whiteNumbers.setDigits(self2.score, 3, 0);
                        // A score of 57 gives a bonus of 5, which is added to the canvas total and
                        // stored by the saveGame call below.
                        self2.whiteNumbers.setDigits(self2.bonus = self2.score / 10, 2, 1);
                        Main.MainCanvas.totalScore += self2.bonus;
                        Main.MainCanvas.miniGamePlayed = true;
                        game.saveGame();

                        SpriteAnimator stage2Ref = self2.stage2Sprite;
                        boolean flag = true;
                        stage2Ref.setDirty(0, flag);
                        SpriteAnimator stage3Ref = self2.stage3Sprite;
                        boolean flag2 = true;
                        stage3Ref.setDirty(0, flag2);
                        self2.comboIconLayer.setFrameVisible(0, true);
                        self2.whiteNumbers.setVisible(0, true);
                    }
                }
                if (self2.phaseTimer++ > self2.gameSettings[7]) {
                    self2.gameSettings[6]--;
                    self2.phaseTimer = 0;
                }
                // Equality test: result becomes 99 once [6] reaches exactly 0, and it is returned
                // at the end of this call.
                if (self2.gameSettings[6] == 0) {
                    self2.result = 99;
                }
                proceed=false;
                break;
            }
        }
        if (proceed) {
            // Direction codes are 1 for left and 2 for right, plus 2 when boosted (3 and 4). A
            // requested move with a speed of 0 calls movePlayer not at all.
            if (moveRequested) {
                if (moveDelta < 0) {
                    movePlayer(boosted ? (byte) 3 : (byte) 1);
                } else if (moveDelta > 0) {
                    movePlayer(boosted ? (byte) 4 : (byte) 2);
                }
            } else {
                // moving is cleared only by step 70, so after the first move, frames without a
                // direction key use direction 5 (pig sequence 2) instead of 0 (sequence 1).
                movePlayer(moving ? (byte) 5 : (byte) 0);
            }
            PigMiniGame self3 = this;
            if (self3.spawnPending) {
                self3.spawnPending = false;
                int vx = 0;
                int kind = self3.pickProbabilityIndex(2, self3.gameSettings[5] / 10);
                // Drift comes from row 0 of the drift table. Indexes 0 to 4 map to -4, -2, 0, 2
                // and 4 pixels per frame, and any other index leaves 0.
                switch (self3.pickProbabilityIndex(0, 0)) {
                    case 0:
                        vx = -4;
                        break;
                    case 1:
                        vx = -2;
                        break;
                    case 2:
                        vx = 0;
                        break;
                    case 3:
                        vx = 2;
                        break;
                    case 4:
                        vx = 4;
                        break;
                }
                // The start point is the baoziPositions row of the current lane, so every lane the
                // lane table can produce needs a row there.
                int startX = self3.baoziPositions[self3.lane][0];
                int startY = self3.baoziPositions[self3.lane][1];
                // Each kind has an adjacent pair of settings; kind 2 reads [17] as its starting
                // speed and [18] as its acceleration.
                int speed = self3.gameSettings[13 + (kind << 1)];
                int gravity = self3.gameSettings[14 + (kind << 1)];
                // The first inactive slot is reused. When all ten are active, the spawn is dropped
                // even though its random rolls were already used.
                for (int index = 0; index < 10; index++) {
                    if (!self3.projectiles[index].active) {
                        Projectile proj = self3.projectiles[index];

                        proj.x = startX;
                        proj.y = startY;
                        proj.dx = vx;
                        proj.baseSpeed = speed;
                        proj.kind = kind;
                        proj.gravity = gravity;
                        proj.active = true;
                        proj.ticks = 0;
                        self3.projectileSprites.setSequence(2, kind, true, index);
                        self3.projectileSprites.setOffset(startX, startY, 0, index);
                        self3.projectileSprites.setDirty(index, true);
                        break;
                    }
                }
            }
            if (self3.laneChangePending) {
                // The next lane is drawn from the lane-table row of the current lane, so the old
                // lane only steers the choice.
                self3.lane = self3.pickProbabilityIndex(1, self3.lane);
                self3.laneChangePending = false;
                // Lanes 0, 3 and 8 show lane1Sprite with transform 2; lanes 1, 4 and 7 show it
                // with transform 0; lanes 2, 5, 6 and 9 show lane2Sprite with transform 0. Any
                // other value leaves both sprites as they were.
                switch (self3.lane) {
                    case 0: {
                        SpriteAnimator lane1Ref = self3.lane1Sprite;
                        boolean flag = true;
                        lane1Ref.setDirty(0, flag);
                        SpriteAnimator lane2Ref = self3.lane2Sprite;
                        boolean flag2 = false;
                        lane2Ref.setDirty(0, flag2);
                        SpriteAnimator lane1Ref2 = self3.lane1Sprite;
                        int layer = 2;
                        lane1Ref2.setTransform(layer, 0);
                        self3.lane1Sprite.setOffsetDefault(self3.ligenPositions[self3.lane][1], self3.ligenPositions[self3.lane][2], 0);
                        break;
                    }
                    // Same as lane 0 except for transform 0 on lane1Sprite.
                    case 1: {
                        SpriteAnimator lane1Ref = self3.lane1Sprite;
                        boolean flag = true;
                        lane1Ref.setDirty(0, flag);
                        SpriteAnimator lane2Ref = self3.lane2Sprite;
                        boolean flag2 = false;
                        lane2Ref.setDirty(0, flag2);
                        SpriteAnimator lane1Ref2 = self3.lane1Sprite;
                        int layer = 0;
                        lane1Ref2.setTransform(layer, 0);
                        self3.lane1Sprite.setOffsetDefault(self3.ligenPositions[self3.lane][1], self3.ligenPositions[self3.lane][2], 0);
                        break;
                    }
                    // The first lane that swaps to lane2Sprite, placed from column 1 and column 2
                    // of its ligenPositions row.
                    case 2: {
                        SpriteAnimator lane1Ref = self3.lane1Sprite;
                        boolean flag = false;
                        lane1Ref.setDirty(0, flag);
                        SpriteAnimator lane2Ref = self3.lane2Sprite;
                        boolean flag2 = true;
                        lane2Ref.setDirty(0, flag2);
                        SpriteAnimator lane2Ref2 = self3.lane2Sprite;
                        int layer = 0;
                        lane2Ref2.setTransform(layer, 0);
                        self3.lane2Sprite.setOffsetDefault(self3.ligenPositions[self3.lane][1], self3.ligenPositions[self3.lane][2], 0);
                        break;
                    }
                    case 3: {
                        SpriteAnimator lane1Ref = self3.lane1Sprite;
                        boolean flag = true;
                        lane1Ref.setDirty(0, flag);
                        SpriteAnimator lane2Ref = self3.lane2Sprite;
                        boolean flag2 = false;
                        lane2Ref.setDirty(0, flag2);
                        SpriteAnimator lane1Ref2 = self3.lane1Sprite;
                        int layer = 2;
                        lane1Ref2.setTransform(layer, 0);
                        self3.lane1Sprite.setOffsetDefault(self3.ligenPositions[self3.lane][1], self3.ligenPositions[self3.lane][2], 0);
                        break;
                    }
                    case 4: {
                        SpriteAnimator lane1Ref = self3.lane1Sprite;
                        boolean flag = true;
                        lane1Ref.setDirty(0, flag);
                        SpriteAnimator lane2Ref = self3.lane2Sprite;
                        boolean flag2 = false;
                        lane2Ref.setDirty(0, flag2);
                        SpriteAnimator lane1Ref2 = self3.lane1Sprite;
                        int layer = 0;
                        lane1Ref2.setTransform(layer, 0);
                        self3.lane1Sprite.setOffsetDefault(self3.ligenPositions[self3.lane][1], self3.ligenPositions[self3.lane][2], 0);
                        break;
                    }
                    case 5: {
                        SpriteAnimator lane1Ref = self3.lane1Sprite;
                        boolean flag = false;
                        lane1Ref.setDirty(0, flag);
                        SpriteAnimator lane2Ref = self3.lane2Sprite;
                        boolean flag2 = true;
                        lane2Ref.setDirty(0, flag2);
                        SpriteAnimator lane2Ref3 = self3.lane2Sprite;
                        int layer = 0;
                        lane2Ref3.setTransform(layer, 0);
                        self3.lane2Sprite.setOffsetDefault(self3.ligenPositions[self3.lane][1], self3.ligenPositions[self3.lane][2], 0);
                        break;
                    }
                    case 6: {
                        SpriteAnimator lane1Ref = self3.lane1Sprite;
                        boolean flag = false;
                        lane1Ref.setDirty(0, flag);
                        SpriteAnimator lane2Ref = self3.lane2Sprite;
                        boolean flag2 = true;
                        lane2Ref.setDirty(0, flag2);
                        SpriteAnimator lane2Ref4 = self3.lane2Sprite;
                        int layer = 0;
                        lane2Ref4.setTransform(layer, 0);
                        self3.lane2Sprite.setOffsetDefault(self3.ligenPositions[self3.lane][1], self3.ligenPositions[self3.lane][2], 0);
                        break;
                    }
                    case 7: {
                        SpriteAnimator lane1Ref = self3.lane1Sprite;
                        boolean flag = true;
                        lane1Ref.setDirty(0, flag);
                        SpriteAnimator lane2Ref = self3.lane2Sprite;
                        boolean flag2 = false;
                        lane2Ref.setDirty(0, flag2);
                        SpriteAnimator lane1Ref2 = self3.lane1Sprite;
                        int layer = 0;
                        lane1Ref2.setTransform(layer, 0);
                        self3.lane1Sprite.setOffsetDefault(self3.ligenPositions[self3.lane][1], self3.ligenPositions[self3.lane][2], 0);
                        break;
                    }
                    case 8: {
                        SpriteAnimator lane1Ref = self3.lane1Sprite;
                        boolean flag = true;
                        lane1Ref.setDirty(0, flag);
                        SpriteAnimator lane2Ref = self3.lane2Sprite;
                        boolean flag2 = false;
                        lane2Ref.setDirty(0, flag2);
                        SpriteAnimator lane1Ref2 = self3.lane1Sprite;
                        int layer = 2;
                        lane1Ref2.setTransform(layer, 0);
                        self3.lane1Sprite.setOffsetDefault(self3.ligenPositions[self3.lane][1], self3.ligenPositions[self3.lane][2], 0);
                        break;
                    }
                    case 9: {
                        SpriteAnimator lane1Ref = self3.lane1Sprite;
                        boolean flag = false;
                        lane1Ref.setDirty(0, flag);
                        SpriteAnimator lane2Ref = self3.lane2Sprite;
                        boolean flag2 = true;
                        lane2Ref.setDirty(0, flag2);
                        SpriteAnimator lane2Ref5 = self3.lane2Sprite;
                        int layer = 0;
                        lane2Ref5.setTransform(layer, 0);
                        self3.lane2Sprite.setOffsetDefault(self3.ligenPositions[self3.lane][1], self3.ligenPositions[self3.lane][2], 0);
                        break;
                    }
                }
            }
            // 遍历处理飞行包子（道具）的移动和碰撞
            for (int i = 0; i < 10; i++) {
                if (self.projectiles[i].active) {
                    Projectile proj = self.projectiles[i];
                    proj.x += proj.dx;
                    // Fall speed grows linearly with ticks, which starts at 0 on spawn. With a
                    // starting speed of 2 and acceleration 1, y advances by 2, 3, 4 and so on.
                    proj.fallSpeed = proj.baseSpeed + proj.gravity * proj.ticks;
                    proj.y = proj.y + proj.fallSpeed;
                    proj.ticks++;
                    // 如果包子落到地面，则停止
                    if (self.projectiles[i].y >= self.gameSettings[9] - 10) {
                        self.projectiles[i].y = self.gameSettings[9] - 10;
                        self.projectiles[i].active = false;
                    }
                    self.projectileSprites.setOffset(self.projectiles[i].x, self.projectiles[i].y, 0, i);
                    // 检查与猪的碰撞
                    short[] projBox = self.projectileSprites.getFrameDataAt(0, 0, self.projectiles[i].x, self.projectiles[i].y, i);
                    // The pig box uses the current gameSettings[8]. movePlayer has already applied
                    // this frame's step, so the box can be one step ahead of where the pig sprite
                    // is drawn.
                    this.hitBox = pigSprite.getFrameData(0, 0, gameSettings[8], gameSettings[9]);
                    // A hit is reported unless one box lies wholly left of, right of, above or
                    // below the other. The comparisons are strict, so touching edges count: an
                    // item at x 100 with width 10 reaches 110 and still hits a pig box starting at
                    // 110.
                    boolean hit = projBox[0] + projBox[2] < hitBox[0]
                            ? false
                            : projBox[0] > hitBox[0] + hitBox[2]
                            ? false
                            : projBox[1] + projBox[3] < hitBox[1]
                            ? false
                            : projBox[1] > hitBox[1] + hitBox[3]
                            ? false
                            : true;
                    // 如果碰撞，则产生该拾取物的效果，并移除包子
                    if (hit) {
                        byte pickType = (byte) self.projectiles[i].kind;
                        switch (pickType) {
                            // Kind 0 restarts the jump effect at the pig and adds gameSettings[0]
                            // points.
                            case 0:
                                self.jumpSprite.setFirstSequence(5, 0, false);
                                self.jumpSprite.setOffsetDefault(self.gameSettings[8], self.gameSettings[9], 0);
                                self.jumpSprite.setDirty(0, true);
                                self.score += self.gameSettings[0];
                                break;
                            case 1:
                                self.fallSprite.setFirstSequence(6, 0, false);
                                self.fallSprite.setOffsetDefault(self.gameSettings[8], self.gameSettings[9], 0);
                                self.fallSprite.setDirty(0, true);
                                self.score += self.gameSettings[1];
                                break;
                            // Kind 2 adds no score. It restarts both boost tracks and sets a boost
                            // lasting gameSettings[12] ticks of frameTimer, each tick being [7] +
                            // 2 frames.
                            case 2:
                                self.catchSprite.setSequence(3, 0, false, 0);
                                self.catchSprite.setSequence(3, 1, true, 1);
                                self.catchSprite.setOffset(self.gameSettings[8], self.gameSettings[9], 0, 0);
                                self.catchSprite.setOffset(self.gameSettings[50], self.gameSettings[51], 0, 1);
                                self.catchSprite.setDirty(0, true);
                                self.catchSprite.setDirty(1, true);
                                self.boosted = true;
                                self.boostTime = self.gameSettings[12];
                                break;
                            // Kind 3 zeroes the remaining play time, which ends play on the next
                            // frame.
                            case 3:
                                self.downSprite.setFirstSequence(4, 0, true);
                                self.downSprite.setOffsetDefault(self.gameSettings[8], self.gameSettings[9], 0);
                                self.downSprite.setDirty(0, true);
                                self.gameSettings[5] = 0;
                                break;
                        }
                        // A caught item is removed whatever its kind, so kinds outside 0 to 3
                        // simply vanish.
                        self.projectiles[i].active = false;
                    }
                } else {
                    // Inactive slots have their track hidden on every play frame, including slots
                    // that landed on the previous frame.
                    self.projectileSprites.setDirty(i, false);
                }
            }
            // The numbers are refreshed after the catches, so they show this frame's score and
            // time.
            self.yellowNumbers.setDigits(self.score, 3, 0);
            self.blueNumbers.setDigits(self.gameSettings[5], 2, 0);
            // Cleared so that only the next frame's keys can request a move.
            moveRequested = false;
        }
        return result;
    }

    // 暂停游戏，设置暂停标志并冻结动画

    public final void pause() {
        // Sets the canvas pause flag that makes update return early. Only the two lane sprites are
        // paused here.
        Main.MainCanvas.pauseRequested = true;
        lane1Sprite.setPaused(true);
        lane2Sprite.setPaused(true);

    }


    // 恢复动画并重新注册精灵

    public final void resume() {
        // pauseRequested is left unchanged, so update keeps returning 0 while it is true. The
        // stage is rebuilt from scratch, which needs every loaded field to be present.
        lane1Sprite.setPaused(false);
        lane2Sprite.setPaused(false);
        game.stage.clear();
        registerSprites();
    }


    // 玩家移动方法，根据方向调整猪的动画和位置

    private void movePlayer(byte direction) {
        // Direction 0 maps to sequence 1, directions 1 and 3 to sequence 0, directions 2 and 4 to
        // sequence 3, and 5 to sequence 2.
        switch (direction) {
            case 0:
                pigSprite.enqueue(1, true);
                break;
            case 1:
            case 3:
                pigSprite.enqueue(0, true);
                break;
            case 2:
            case 4:
                pigSprite.enqueue(3, true);
                break;
            case 5:
                pigSprite.enqueue(2, true);
                break;
        }
        /**
         * 按当前坐标设置猪的位置
         */
        pigSprite.setOffsetDefault(gameSettings[8], gameSettings[9], 33);
        gameSettings[8] = gameSettings[8] + moveDelta;
        // Keeps the pig X within 20 to 220; for example, 218 plus a boosted step of 6 gives 224,
        // which is clamped to 220.
        if (gameSettings[8] < 20) {
            gameSettings[8] = 20;
        }
        if (gameSettings[8] > 220) {
            gameSettings[8] = 220;
        }
    }


    // 生成 [0,bound) 范围内的随机数

    private int randomBelow(int bound) {
        // bound must be positive, since Random.nextInt throws IllegalArgumentException otherwise;
        // the callers pass 10 and 100.
        return Math.abs(random.nextInt(bound));
    }


    // 根据概率表选择索引，用于各种随机判定

    private int pickProbabilityIndex(int table, int row) {
        int extra = 0;
        int cumulative = 0;
        // The roll is 0 to 99, and the same variable is reused to hold the chosen index.
        int roll = randomBelow(100);
        switch (table) {
            case 0:
                // Returns the first index whose running total reaches the roll. For a row of 30,
                // 50 and 20, rolls 0 to 30 give 0, rolls 31 to 80 give 1, and rolls 81 to 99 give
                // 2. A roll of 0 picks index 0 even when that weight is 0.
                for (int j = 0; j < downProbabilities[row].length; j++) {
                    if ((cumulative += downProbabilities[row][j]) >= roll) {
                        roll = j;
                        break;
                    }
                }
                break;
            case 1:
                for (int j = 0; j < moveProbabilities[row].length; j++) {
                    if ((cumulative += moveProbabilities[row][j]) >= roll) {
                        roll = j;
                        break;
                    }
                }
                break;
            case 2:
                for (int j = 0; j < itemProbabilities[row].length; j++) {
                    if ((cumulative += itemProbabilities[row][j]) >= roll) {
                        roll = j;
                        break;
                    }
                }
                break;
        }
        // If a row's weights sum to less than the roll, or the table id is not 0 to 2, the raw
        // roll of 0 to 99 is returned. Rows therefore need to total at least 99.
        return roll;
    }


    // 注册所有精灵和数字到舞台，便于渲染和动画同步

    public final void registerSprites() {
        // Registration order is the stage order: lane1Sprite sits before backgroundLayer and
        // lane2Sprite after it. Every field added here must already be loaded, so cases 30 to 60
        // (and 80 when pigTipsOn) must have run.
        game.stage.add(bgSprite);
        game.stage.add(shadowLayer);
        game.stage.add(lane1Sprite);
        game.stage.add(backgroundLayer);
        game.stage.add(lane2Sprite);
        game.stage.add(projectileSprites);
        game.stage.add(pigSprite);
        game.stage.add(catchSprite);
        game.stage.add(downSprite);
        game.stage.add(jumpSprite);
        game.stage.add(fallSprite);
        game.stage.add(yellowNumbers);
        game.stage.add(blueNumbers);
        game.stage.add(overlaySprite);
        game.stage.add(stage1Sprite);
        game.stage.add(whiteNumbers);
        game.stage.add(stage2Sprite);
        game.stage.add(stage3Sprite);
        game.stage.add(scoreIconLayer);
        game.stage.add(comboIconLayer);
        // 如启用额外功能，则注册角色和消息盒子
        if (Main.MainCanvas.pigTipsOn) {
            // These three exist only after step 80 ran with the flag set. Once the dialogue clears
            // the flag, a later registration through resume leaves them off the stage.
            game.stage.add(characterSprite);
            game.stage.add(clockSprite);
            game.stage.add(messageBox);
        }
    }


    // 释放所有对象和精灵，恢复帧间隔

    public final void release() {
        // Restores the frame delay saved in step 30.
        Main.MainCanvas.frameDelay = savedFrameInterval;
        downProbabilities = null;
        moveProbabilities = null;
        itemProbabilities = null;
        baoziPositions = null;
        ligenPositions = null;
        gameSettings = null;
        // Each object is released and then nulled, so a second call to release, or any update
        // after it, meets null fields and throws NullPointerException.
        bgSprite.release();
        bgSprite = null;
        pigSprite.release();
        pigSprite = null;
        lane1Sprite.release();
        lane1Sprite = null;
        lane2Sprite.release();
        lane2Sprite = null;
        projectileSprites.release();
        projectileSprites = null;
        overlaySprite.release();
        overlaySprite = null;
        stage1Sprite.release();
        stage1Sprite = null;
        stage2Sprite.release();
        stage2Sprite = null;
        stage3Sprite.release();
        stage3Sprite = null;
        catchSprite.release();
        catchSprite = null;
        downSprite.release();
        downSprite = null;
        jumpSprite.release();
        jumpSprite = null;
        fallSprite.release();
        fallSprite = null;
        backgroundLayer.release();
        backgroundLayer = null;
        shadowLayer.release();
        shadowLayer = null;
        scoreIconLayer.release();
        scoreIconLayer = null;
        comboIconLayer.release();
        comboIconLayer = null;
        yellowNumbers.release();
        yellowNumbers = null;
        blueNumbers.release();
        blueNumbers = null;
        whiteNumbers.release();
        whiteNumbers = null;
        projectiles = null;

    }


    // 获取当前游戏阶段

    public final int getPhase() {
        // 0 is the opening countdown, 1 is play and 2 is the results screen; update only ever
        // increases it.
        return phase;
    }

}

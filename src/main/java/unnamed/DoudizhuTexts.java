/*
 * Holds the game's fixed Chinese display text as public static string arrays and strings: zodiac
 * card details, scene and item names, menu labels, prompts, skill descriptions, chat lines and
 * scripted dialogue. The class has no methods, so an entry can only be picked by its array index,
 * which makes the order of each array part of its contract. Several dialogue arrays interleave a
 * speaker tag string with a spoken line, and some take those tags from dialoguePairs, which relies
 * on Java running static initializers from top to bottom.
 */
package unnamed;

public final class DoudizhuTexts {

    /**
     * Twelve zodiac entries, each holding four fields separated by a blank line ("\n\n"): sign
     * name, date range, colours and gemstone. The order runs from the sign starting 3/21 around to
     * the sign ending 3/20, the same sign order as zodiacNames.
     */
    public static final String[] zodiacInfos = new String[]{
            "白羊座\n\n3/21-4/20\n\n红色，黄色\n\n红宝石",
            "金牛座\n\n4/21-5/21\n\n蓝色\n\n祖母绿",
            "双子座\n\n5/22-6/21\n\n银白色\n\n玛瑙",
            "巨蟹座\n\n6/22-7/22\n\n紫色，银色\n\n翡翠，珍珠",
            "狮子座\n\n7/23-8/23\n\n橘黄色\n\n黄玉",
            "处女座\n\n8/24-9/23\n\n米色，黄色\n\n紫水晶",
            "天秤座\n\n9/24-10/23\n\n淡蓝，粉红色\n\n蛋白石，玉",
            "天蝎座\n\n10/24-11/22\n\n深红色\n\n红榴石，血石",
            "射手座\n\n11/23-12-21\n\n紫色\n\n黄宝石",
            "摩羯座\n\n12/22-1/20\n\n咖啡色\n\n缟玛瑙",
            "水瓶座\n\n1/21-2/19\n\n绿色\n\n蓝宝石",
            "双鱼座\n\n2/20-3/20\n\n紫色\n\n绿柱石"};
    /**
     * Fifteen scene names, the same count as luckyItems, landlordSkillEffects and
     * skillEffectNotes.
     */
    public static final String[] sceneNames = new String[]{"麦兜的家", "南丫岛", "幼儿园大巴", "幼儿园", "足球场", "茶餐厅", "礼品店", "豪华酒店", "医院", "西饼屋", "下水道",
            "圣诞广场", "时光隧道", "长洲岛", "神奇小屋"};
    /**
     * Fifteen item names; no price, effect or limit is attached to them in this class.
     */
    public static final String[] luckyItems = new String[]{"幸运星", "鱼蛋煮", "纸包鸡", "小天使", "透视镜", "神秘鱼", "咚咚鼓", "红胶盆", "充气锤", "发条屎", "木头马", "千纸鹤", "圣诞帽", "橡皮擦", "布谷鸟"};
    /**
     * Four fragments of one notice, split so each can stand as its own line; read in order they
     * form a single request to rotate the phone.
     */
    public static final String[] rotateScreenHints = new String[]{"【应用程序不支持", "该画面方向的显示，", "请旋转您的手机", "至正确方向。】"};
    /**
     * Two action labels mixed with three explanatory lines, two of which warn that saves will be
     * deleted; the entries are ordered, not grouped by kind.
     */
    public static final String[] exitOptions = new String[]{"退出该游戏", "返回到游戏的标题画面", "所有游戏存档将被删除", "开始新的情景模式游戏,之前的存档将被删除", "从之前的情景模式存档开始游戏"};
    /**
     * The limits in the second hint, five item kinds and at most 9 of each, exist here only as
     * text and are not enforced by this class.
     */
    public static final String[] cardCollectionHints = new String[]{"获取所有星座卡片将会有意想不到的惊喜哦!", "您只能购买五种不同的道具!每个道具的持有数量最多为9个!"};
    /**
     * Turn prompts in deal, bid, play and wait order; the third names the * key as the hint key.
     */
    public static final String[] dealPrompts = new String[]{"按确定键发牌", "该您叫分了", "该您出牌了!按*键可以提示出牌!", "等待其他玩家出牌"};
    /**
     * Five lines of one speech; the third and fourth state the reward rule of a rating of 9 or
     * more earning a card.
     */
    public static final String[] magicShopIntro = new String[]{"欢迎来到神奇小屋!", "看到这些卡片了吗?", "如果在游戏中获得9分以上的评价,", "你就会获得一张这样的卡片!", "全部集齐后,会有意想不到事情发生哦!"};
    public static final String[] shopTips = new String[]{"这里还有很多有用的道具,", "不过嘛,需要金币才能买到哦!"};
    /**
     * Nine lines of one training speech; the exchange rate it quotes, 10 buns for 1 coin, lives
     * only in this text.
     */
    public static final String[] dumplingTrainingDialogue = new String[]{"想不到我黎根躲在这里都被你找到了!",
            "小朋友,看你那么诚心,",
            "我就破例把“十二路抢包手”的绝技教给你吧.",
            "什么?这包子能不能吃?",
            "吃你个大头鬼啊!",
            "10个包子就能换1枚金币啊!",
            "金币可是好东西啊……",
            "咳咳……废话少说",
            "训练开始!"};
    /**
     * Twelve sign names in the same order as the first field of each zodiacInfos entry.
     */
    public static final String[] zodiacNames = new String[]{"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天平座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    /**
     * Fifteen skill descriptions; two carry their own restriction in parentheses, one disabled
     * when the opponent holds a last card and one when the user does.
     */
    public static final String[] landlordSkillEffects = new String[]{"一定获得三张2", "一定会获得一把顺子(五张)", "一定会获得一张大怪", "一定会获得天王炸弹(炸弹)", "偷看底牌", "偷看大家的牌", "从对方手中抢夺地主", "本局中，胜利和失败分数翻倍", "指定一位对方停止一回合出牌", "大家都不能出牌一回合", "夺取对手最好单牌(对方末张时禁用)", "夺取对手天王炸弹(火箭)", "和对手的一张牌交换(随机)", "把最小牌给别人(自己末张时禁用)", "偷看对方一个人的牌"};
    /**
     * One note per skill in the same index order as landlordSkillEffects, so index 8 stops one
     * target and index 9 stops everyone. The single letters s, t and b are markers left inside the
     * text; nothing in this class replaces them.
     */
    public static final String[] skillEffectNotes = new String[]{"s获得3张2", "s获得一幅顺子", "s获得1张大怪", "s获得天王炸弹",
            "s透视了底牌", "s透视了所有人的牌", "s自信满满的要当地主", "s搏命了,不成功则成仁!",
            "s禁止t出牌一轮!", "s禁止所有人出牌一轮!",
            "s夺取了t的b!", "s夺取了t的天王炸弹!", "s换取了t的b!", "s把b强加给t!",
            "s透视了t的牌"};
    /**
     * The third entry starts with a possessive particle, so it reads correctly only with a name
     * placed in front of it.
     */
    public static final String[] itemUseErrors = new String[]{"您不能在这个场合使用此道具!", "您使用此类型道具的次数过多了!", "的伎俩被看穿了......"};
    /**
     * Six labels covering only the ranks past the numeric ones: four letter ranks, then the small
     * and big jokers.
     */
    public static final String[] cardRanks = new String[]{"J", "Q", "K", "A", "小怪", "大怪"};
    /**
     * Ten achievement texts; the tenth is met by completing the nine before it, so its scope
     * follows whatever the list above it holds.
     */
    public static final String[] achievementDescriptions = new String[]{
            "用天王炸弹(火箭)来压制对手的炸弹,并取得胜利",
            "作为地主在手牌没有王牌和炸弹的情况下获得胜利",
            "所有的牌都出单张,并且获胜",
            "作为农民不出一张牌获胜(仅限三人模式)",
            "作为地主当倍分是32倍(以上)时获胜",
            "作为地主不让农民出一张牌获胜",
            "作为农民,当地主还剩一张牌时获得胜利",
            "作为农民完成总共100场胜利",
            "作为地主完成总共50场胜利",
            "完成上述所有的成就"
    };
    public static final String[] childNames = new String[]{"红孩儿", "机灵鬼", "调皮鬼", "小笨笨", "小天真", "小滑稽", "小不点", "小疯子", "小顽童", "小神童"};
    /**
     * Seven main menu labels, ending with the exit entry.
     */
    public static final String[] mainMenuItems = new String[]{"开始游戏", "更多精彩", "排行榜", "设置", "帮助", "关于", "退出"};
    public static final String[] gameModes = new String[]{"情景模式", "挑战模式", "炸弹模式"};
    public static final String[] continueMenuItems = new String[]{"继续游戏", "新游戏"};
    public static final String[] characterMenuItems = new String[]{"人物选择", "成就一览"};
    public static final String[] settingsMenuItems = new String[]{"音乐设置", "重置游戏"};
    public static final String[] pauseMenuItems = new String[]{"设置", "规则说明", "返回标题", "退出游戏"};
    public static final String[] helpMenuItems = new String[]{"游戏简介", "操作说明", "规则说明", "道具说明", "成就称号"};
    public static final String[] characterNames = new String[]{"麦兜", "麦唛", "阿May", "阿June", "得巴", "咕什", "阿辉", "麦太", "MissCHAN", "校长", "黎根", "阿熊", "餐厅老板", "礼品阿姨", "卷发姐姐", "雪茄哥哥", "老军医", "小护士", "西饼大婶", "屎捞人", "屎钩表弟", "圣诞老人", "麦仲肥", "麦母"};
    /**
     * Not final, unlike the arrays, so any code can reassign it; the x inside is a literal marker
     * that this class never fills in.
     */
    public static String roundCountFormat = "(共x局)";
    public static String roundSuffix = "局";
    /**
     * The second entry begins with a space so it can follow a score number directly.
     */
    public static final String[] landlordTitles = new String[]{"我是地主!", " 分"};
    /**
     * One flat list of chat phrases with no speaker or category field; any grouping of them exists
     * only as ranges of indexes.
     */
    public static final String[] chatPhrases = new String[]{"嗯......嗯......", "牌便烂烂啦~", "我是乖宝宝~", "懒得和你争啦~", "不想当农民的OL不是好地主", "我是情迷缩头海龟呀", "嘿! 快醒醒", "喂~出牌啦!", "快啊,慢就玩完啦", "你妈妈叫你快点出牌啦!", "闻鸡出牌啦~", "一寸光阴一块鸡呀!", "嘿~看我的!", "想出牌? 门都没有", "牌不琢不成器", "想出就出啊? 美得你呀~", "哈~这个可以有", "老虎不发威你当我是病猫啊", "有出不出猪头三", "好牌不是吹的", "扔炸弹啦~", "不要逼我, OK?", "炸你炸到手抽筋", "炸弹一出, 四个蛋挞!", "别把炸弹不当大牌!", "炸弹不出, 谁与争锋!", "雷公劈死你个死仔包咯!", "炸弹恒久远~", "得过且过喽~", "顺水推舟吧", "士为知己者装死", "臀结就是力量!", "决不出卖自己的牌!", "我是出来打酱油的", "留得青山在,不怕没牌出", "为什么呢? 这是为什么呢?", "好马不吃眼前亏", "啊......这个真没有", "咱不差这一手牌嗬", "水能载舟, 亦能煮粥", "哎呀~失策咧", "三人行, 必有猪头", "我晕~", "哎呀, 真笨!", "受不了你嘞~!", "退一步海阔天空~", "你不蒸馒头争口气行吗?", "没有神样的地主, 只有猪样的队友", "我怎么没那么好的牌", "死猪不怕开水烫啦", "哎呀, 撞枪口上了", "明骚易躲, 暗贱难防唉", "果然不是省油的台灯啊", "哼, 让我friend来帮我出气", "我有一种不祥的预感......", "一猪还有一猪兜啊", "我赢喽~", "小鬼也可以当家嘛~嘻嘻", "小朋友, 这个月的学费交了吗?", "大难不死, 必有锅粥", "哎呀, 人怕出名猪怕壮啦", "耶! 我果然是个成功的母猪", "咱就是斗地主的最高境界!", "不要迷恋哥, 哥只是个传说~", "赢牌原来是可以这么简单的呀!", "得二多助, 失二寡助", "顺牌者生, 逆牌者亡", "有牌自远方来, 不亦乐乎!", "工欲善其事, 必先利其器", "敏而好学, 不耻下看", "会当临绝顶, 一览众家牌", "喧宾夺主, 生死未卜!", "不成功, 变成猪!", "有牌不出, 善莫大焉!", "运筹帷幄, 禁牌千里!", "鱼与熊掌, 亦可兼得!", "牌网恢恢, 疏而不漏", "偷天换日, 各取所需", "己所不欲, 可施于人", "牌无远虑, 必有近忧"};
    /**
     * Scripted lines with no speaker field; the embedded "\n" breaks fix where a line wraps
     * instead of leaving it to layout.
     */
    public static final String[] dialogueLines = new String[]{
            "阿May啊,你怎么来了",
            "阿姨让我来凑个局哟.",
            "什么局啊?",
            "斗地主呀",
            "什么是斗地主呀?",
            "就是……斗地主呀!",
            "你不会玩吗?",
            "放心,妈妈教你",
            "不会输给其他小朋友的",
            "好耶!",
            "先来\n发牌.",
            "嗯……\n先喊1分吧",
            "妈妈PASS\n该你叫分了",
            "叫分最大的就是地主,",
            "地主要独自对抗所有农民,",
            "要谨慎哦!",
            "哦……",
            "儿子,\n该你出牌了",
            "不知道该出什么牌的话就这么做,",
            "一般来说,从小到大出就对了!",
            "哦……我会了",
            "当然咯,\n如果你自己\n很有想法,",
            "完全可以自由选择想出的牌.",
            "错了错了,不能那样出",
            "不选牌就是要过牌咯?想好了?",
            "这样啊……我再想想吧",
            "太棒了儿子学得真快!",
            "还不错麦兜!",
            "呵呵……\n真有趣呢",
            "下次幼儿园里我们再玩吧",
            "好呀\n好呀!",
            "接下来是\n评分环节,",
            "根据你的表现妈妈给你评个分.",
            "啊?\n还要评分啊",
            "看到这张成绩单了吗?",
            "去下一个地方获得大家的认可吧.",
            "当成绩单上所有地方都有评分后,",
            "妈妈会帮你算出总成绩",
            "能不能得A就看你自己努力啦!",
            "啊……\n斗地主得A\n啊!?",
            "没错啦!",
            "加油呀麦兜!",
            "嗯!\n我会努力的",
            "妈妈，看我的成绩单呀！",
            "不错嘛儿子！",
            "妈妈！妈妈！",
            "快看呀！我的成绩单！",
            "哇塞，真不愧是我的儿子！",
            "妈妈为你感到骄傲！",
            "妈妈,我的成绩单......",
            "嗯......看来还是不够用功嘛",
            "我已经努力了......",
            "妈妈,我们什么时候去马尔代夫啊?",
            "马尔代夫你个鬼啊!",
            "准备明天开始特训!",
            "呜呜呜......",
            "我的马尔代夫......",
            "泡汤了"
    };
    /**
     * Seven lines of an ending description, stored in reading order.
     */
    public static final String[] endingLines = new String[]{"马尔代夫", "座落于印度洋的世外桃源", "那里蓝天白云", "椰林树影", "水清沙白", "快享受一个脱俗的", "梦幻之旅吧!"
    };
    // Each even entry is the speaker index, followed by that speaker's line.
    public static final String[] dialoguePairs = new String[]{"0", "妈妈,马尔代夫远吗?", "1", "很远的,得搭飞机才行啊.", "0", "妈妈,你会带我去吗?", "1", "……会,等发财了再说吧", "0", "那我们什么时候发财呢?", "1", "快了……做梦吧", "0", "不嘛,不嘛,你发财了嘛~", "1", "好吧,好吧……等你拿了A再说吧.", "0", "好耶~下次默书我一定拿A!", "1", "哎哟……不是说默书啦"
    };
    /**
     * Speaker tags are copied from dialoguePairs, whose entries 0, 2 and 4 are "0", "1" and "0",
     * so the speakers here run 0, 1, 0, 1, 1, 0. This works only because dialoguePairs is declared
     * above: static fields initialize top to bottom, and moving it below would leave it null at
     * this point and make class initialization fail with a NullPointerException.
     */
    public static final String[] travelPlanDialogue = new String[]{
            dialoguePairs[0],
            "妈妈!我们什么时候去马尔代夫啊?",
            dialoguePairs[2],
            "……什么马尔代夫?我有说过吗?",
            dialoguePairs[4],
            "我们约好的呀,只要我得A就带我去马尔代夫的呀!",
            dialoguePairs[2],
            "（哦哟,怎么办好呢……哎~有了!）",
            dialoguePairs[2],
            "儿子,我们明天就去马尔代夫一日游",
            dialoguePairs[4],
            "好耶!太高兴了!终于可以去马尔代夫喽!"
    };
    /**
     * Same tag-then-line layout, with speakers 0, 1, 0 taken from dialoguePairs entries 0, 2 and
     * 4.
     */
    public static final String[] flightBookingDialogue = new String[]{
            dialoguePairs[0],
            "妈妈,我们什么时候去马尔代夫啊?",
            dialoguePairs[2],
            "好嘞!妈妈现在就去订机票!",
            dialoguePairs[4],
            "太好啦~哦耶!"
    };
    /**
     * Speakers alternate 0, 1, 0, 1, 0 through the same dialoguePairs entries, again depending on
     * its earlier declaration.
     */
    public static final String[] inFlightDialogue = new String[]{
            dialoguePairs[0],
            "哇~云在我们下面呢,好漂亮呀~",
            dialoguePairs[2],
            "好看吧",
            dialoguePairs[4],
            "……飞机餐果然很难吃呀!",
            dialoguePairs[2],
            "儿子,就快到马尔代夫喽",
            dialoguePairs[4],
            "我要亲吻你~马尔代夫!"
    };
    /**
     * Uses the literal speaker tag "2" before all five lines instead of borrowing tags from
     * dialoguePairs, keeping the even-tag, odd-line layout.
     */
    public static final String[] thanksDialogue = new String[]{
            "2",
            "蓝天白云,椰林树影,水清沙白……",
            "2",
            "这才是真正的马尔代夫呀~",
            "2",
            "谢谢你,麦兜!",
            "2",
            "谢谢你,麦太!",
            "2",
            "谢谢你,亲爱的朋友们!"
    };

    static {
        String[] failedReportDialogue = new String[]{"0", "妈妈,我的成绩单……", "1",
                "嗯……看来还是不够用功嘛", "0",
                "我已经努力了……妈妈,我们什么时候去马尔代夫啊?",
                "1",
                "马尔代夫你个鬼啊!准备明天开始特训!",
                "0",
                "呜呜呜……我的马尔代夫游……泡汤了"};
        String[] opponentGreetings = new String[]{
                "麦兜\n你早!",
                "早哇~麦兜!",
                "就等你啦!",
                "要加油哦!",
                "我们来玩吧!",
                "哎呀麦兜,你妈妈又买新拖鞋啦",
                "小朋友,\n你又来啦",
                "让叔叔看看长进点了没",
                "小朋友,\n学费交了吗",
                "让老师来教教你",
                "最近有没有偷懒?",
                "训练好像有点效果……",
                "别丢妈妈的脸哦",
                "哦?你想跟我玩斗地主?",
                "呵呵,陪你玩两把",
                "表现好可是有圣诞礼物的哦!",
                "小朋友\n不听话要打针的哦!",
                "大家好\n我是麦兜呀!",
                "最讨厌那些打牌没技术含量的人了",
                "看看今天手气如何……",
                "斗地主其实是我发明的……",
                "麦兜在的话\n我就不会垫底拉~",
                "边喝茶边斗地主\n其乐无穷啊!!",
                "妈妈什么是斗地主呀?",
                "啊呀我一玩斗地主就头晕了呀!",
                "你们一起上吧!",
                "想要吃包子?\n赢过我再说!",
                "我就是喜欢和麦兜一起打牌!",
                "我等这一天可等了很久了!",
                "我的牌技和我的长相是成反比的!",
                "打完斗地主有快快鸡吃吗?",
                "我可要把做卷发的钱赢回来!",
                "很久没打牌\n手痒了!嘿嘿!",
                "大家想不想我啊?",
                "我很丑但我很温柔~",
                "讨厌比我帅的人!",
                "是猪是马?\n拿出来斗斗!",
                "玩游戏可是要适度的哦!",
                "大家好!今天我漂亮吗?",
                "大家要和气生财哦~!"
        };
    }
}

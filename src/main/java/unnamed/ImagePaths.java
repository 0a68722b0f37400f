/*
 * Holds classpath resource paths, as public static fields, for the images and bitmap fonts that
 * other code loads by name. The class has no behaviour of its own. The fields are not final, so
 * any caller can repoint them.
 */
package unnamed;

public final class ImagePaths {

    /**
     * The last four entries repeat largeSymbolImages in the same order, so index 4 to 7 here names
     * the same file as index 0 to 3 there.
     */
    public static String[] smallSymbolImages = {"/GameImg/card_s.png", "/GameImg/num_s.png", "/GameImg/flower_s.png", "/GameImg/joker_s.png", "/GameImg/card_l.png", "/GameImg/num_l.png", "/GameImg/flower_l.png", "/GameImg/joker_l.png"};

    public static String[] largeSymbolImages = {"/GameImg/card_l.png", "/GameImg/num_l.png", "/GameImg/flower_l.png", "/GameImg/joker_l.png"};

    public static String softKeyImage = "/softkey.png";

    public static String softKeyFontImage = "/softkey_font.png";

    public static String gaugeImage = "/GameImg/sgauge.png";

    public static String hatImage = "/GameImg/hat.png";

    public static String[] nameImages = {"/GameImg/sname1.png", "/GameImg/sname2.png", "/GameImg/sname3.png", "/GameImg/sname4.png", "/GameImg/sname5.png"};

    public static String coverImage = "/GameImg/cover.png";

    public static String pageImage = "/GameImg/page.png";

    public static String pageWordImage = "/GameImg/page_word.png";

    public static String pageMarginImage0 = "/GameImg/page_margin_0.png";

    public static String pageMarginImage1 = "/GameImg/page_margin_1.png";

    public static String pageNumImage = "/GameImg/page_num.png";

    public static String redNumFont = "/num_red.png";

    public static String whiteNumFont = "/num_white.png";

    public static String scoreImage = "/GameImg/g_score.png";

    /**
     * This entry and achievementFont are the only paths here that end in .bmf rather than .png, so
     * they need a font loader, not an image loader.
     */
    public static String nameFont = "/g_name.bmf";

    public static String achievementFont = "/achievement.bmf";

    public static String scoreWordImage = "/GameImg/score_word.png";

    public static String scoreNumSmallImage = "/GameImg/score_num_s.png";

    public static String[] scoreNumImages = {"/GameImg/score_num_l.png", "/GameImg/score_num_m.png"};

    public static String[] callWordImages = {"/GameImg/call_word_0.png", "/GameImg/call_word_1.png", "/GameImg/call_cur.png"};
}

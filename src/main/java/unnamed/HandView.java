/*
 * Draws a hand of Card objects from image sheets loaded in the constructor. Indexes 0 to 3 are the
 * regular background, rank sheet, suit sheet and joker sheet, and mode 2 also needs the large set
 * at 4 to 7. setCards stores the hand; in mode 2 it reverses the hand and restarts animStep. Each
 * paint call advances one animation frame, so the caller must keep repainting for the deal-in or
 * the slide to finish. Positions come from originX/originY, the card width in layoutMetrics[0][0]
 * and the two spacing gaps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders a row of cards. Mode 2 brings the cards in one by one with a
 * highlight background; mode 0 also draws the cursor over the selected card.
 */
public final class HandView implements Drawable {

    private Image suitSheet, rankSheet, cardBg, largeCardBg, jokerBg;
    private Image largeRankSheet, largeSuitSheet, largeJokerBg;

    private int layoutMode; // 0 = cursor shown, 2 = cards animated in one by one
    private Card[] cards;
    private SpriteAnimator cursor;
    private int originX, originY;
    private int[] spacing;
    private int[][] layoutMetrics;
    private int selectedIndex = 0;

    /** Animation state: 0 = idle, 1 = sliding, 2 = slide finished */
    private int animState = 0;
    private int offset;
    private int anchor;
    private int animStep;

    public HandView(int w, int h, String[] files, int[][] metrics, int[] gaps, int mode) {
        // The loop runs inside one try, so the first image that fails to load stops it and leaves
        // that entry and every later one null.
        Image[] loaded = new Image[files.length];
        try {
            for (int i = 0; i < loaded.length; i++)
                loaded[i] = Image.createImage(files[i]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        layoutMode = mode;
        try {
            cardBg    = loaded[0];
            rankSheet = loaded[1];
            suitSheet = loaded[2];
            jokerBg   = loaded[3];
            if (mode == 2) {
                largeCardBg = loaded[4];
                largeRankSheet = loaded[5];
                largeSuitSheet = loaded[6];
                largeJokerBg = loaded[7];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        layoutMetrics = metrics;
        spacing = new int[gaps.length];
        // spacing refers to the caller's gaps array itself. spacing[0] serves smaller hands and
        // spacing[1] larger ones.
        spacing = gaps;
    }

    public final void setCursor(SpriteAnimator c) {
        cursor = c;
    }

    public final Card[] getCards() {
        return cards;
    }

    public final void setCards(Card[] newCards) {
        cards = null;
        if (newCards == null)
            return;
        if (layoutMode == 2) {
            animStep = 0;
            cards = new Card[newCards.length];
            for (int i = 0; i < newCards.length; i++)
                cards[i] = newCards[newCards.length - 1 - i];
        } else {
            cards = newCards;
        }
    }

    public final void setSelectedIndex(int idx) {
        // Selecting a card switches to mode 0, so paint draws the cursor over it.
        layoutMode = 0;
        selectedIndex = idx;
    }

    public final Drawable setOrigin(int x, int y, int animIndex) {
        originX = x;
        originY = y;
        // Every draw call in paint and paintCard uses this anchor value.
        anchor = 0;
        return this;
    }

    public final void setMode(int m) {
        layoutMode = m;
    }

    // ---- Painting ----

    public final void paint(Graphics g, int offX, int offY) {
        if (cards == null)
            return;

        int startX = originX;
        int startY = originY;
        int count = cards.length;
        int cardGap = 13;

        // Centres the row on originX, with a span of one card width plus count - 1 gaps. Mode 2
        // uses spacing[0] up to 8 cards and spacing[1] up to 12. Above 12 cards the default gap of
        // 13 applies and the row is not centred.
        if (layoutMode == 2) {
            // Layout for the animated mode
            if (count <= 8) {
                startX -= (layoutMetrics[0][0] + (count - 1) * spacing[0]) / 2;
                cardGap = spacing[0];
            } else if (count <= 12) {
                startX -= (layoutMetrics[0][0] + (count - 1) * spacing[1]) / 2;
                cardGap = spacing[1];
            }
        } else if (count < 10) {
            startX -= (layoutMetrics[0][0] + (count - 1) * spacing[0]) / 2;
            cardGap = spacing[0];
        } else if (count < 14) {
            // From 10 to 13 cards the gap is squeezed so the row spans 208 pixels. For example,
            // width 28 and 10 cards give a gap of 180 / 9 = 20, and startX moves left by 104.
            cardGap = (208 - layoutMetrics[0][0]) / (count - 1);
            startX -= (layoutMetrics[0][0] + (count - 1) * cardGap) / 2;
        } else if (count > 17) {
            // Above 17 cards only 17 share a row, so the span counts 16 gaps.
            startX -= (layoutMetrics[0][0] + 16 * spacing[1]) / 2;
            cardGap = spacing[1];
        } else {
            startX -= (layoutMetrics[0][0] + (count - 1) * spacing[1]) / 2;
            cardGap = spacing[1];
        }

        if (layoutMode == 2) {
            // Each card takes 3 steps to arrive. For example, animStep 7 draws cards 0 to 2. An
            // empty hand draws none.
            int drawCount = Math.min(animStep / 3 + 1, count);
            for (int i = 0; i < drawCount; i++) {
                if (cards[i] == null)
                    continue;
                // Cards 9, 19 and 29 start a new row 15 pixels lower, back at originX.
                if (i == 9 || i == 19 || i == 29) {
                    startY += 15;
                    startX = originX;
                }
                // On the last step the whole hand is drawn with regular-size cards and no nudge or
                // enlargement offset.
                if (animStep == count * 3 - 1) {
                    paintCard(g, startX, startY, offX, offY, cards[i]);
                } else {
                    // The shift is made only at card 0, but it carries to every later card because
                    // startX and startY accumulate.
                    if (i == 0) {
                        // Center the larger highlight background over the card position
                        startX -= (largeCardBg.getWidth() - cardBg.getWidth()) / 2;
                        startY -= (largeCardBg.getHeight() - cardBg.getHeight()) / 2;
                    }
                    // Only the newest card can meet this test, and only when animStep is a
                    // multiple of 3, so the nudge is (2 - 0) << 1 = 4 pixels right and down. For
                    // example, animStep 6 nudges card 2 while cards 0 and 1 stay put.
                    if (animStep <= i * 3) {
                        startX += (2 - animStep % 3 << 1);
                        startY += (2 - animStep % 3 << 1);
                    }
                    // Paint card directly with highlight background
                    Card card = cards[i];
                    // Rank 15 takes the right half of the joker sheet and rank 16 the left half.
                    // Other ranks get the plain large background.
                    if (card.getRank() == 15) {
                        GameUtil.drawRegion(g, largeJokerBg, offX + startX, offY + startY,
                            largeJokerBg.getWidth() >> 1, largeJokerBg.getHeight(),
                            largeJokerBg.getWidth() >> 1, 0, anchor);
                    } else if (card.getRank() == 16) {
                        GameUtil.drawRegion(g, largeJokerBg, offX + startX, offY + startY,
                            largeJokerBg.getWidth() >> 1, largeJokerBg.getHeight(), 0, 0, anchor);
                    } else {
                        GameUtil.drawImage(g, largeCardBg, offX + startX, offY + startY, anchor);
                    }

                    int cx = offX + startX;
                    int cy = offY + startY;
                    int rank = card.getRank();
                    int suit = card.getSuit();
                    if (rank < 15) {
                        // Suits 2 and 3 use the top row of the 13-column rank sheet and the other
                        // suits use the second row. Rank 13 reuses column 12.
                        int red = (suit == 3 || suit == 2) ? 0 : 1;
                        int rr = rank;
                        if (rank == 13) rr = rank - 1;
                        int tx = (suit == 2) ? cx : cx + 1;
                        GameUtil.drawRegion(g, largeRankSheet, tx, cy + 2,
                            largeRankSheet.getWidth() / 13, largeRankSheet.getHeight() >> 1,
                            rr * (largeRankSheet.getWidth() / 13), red * (largeRankSheet.getHeight() >> 1), anchor);
                        // The suit cell is a quarter of the sheet width and sits 1 pixel in from
                        // the right edge and 2 pixels up from the bottom of the background.
                        int suitX = cx + (largeCardBg.getWidth() - (largeSuitSheet.getWidth() >> 2) - 1);
                        int suitY = cy + (largeCardBg.getHeight() - largeSuitSheet.getHeight() - 2);
                        GameUtil.drawRegion(g, largeSuitSheet, suitX, suitY,
                            largeSuitSheet.getWidth() >> 2, largeSuitSheet.getHeight(),
                            suit * (largeSuitSheet.getWidth() >> 2), 0 * largeSuitSheet.getHeight(), anchor);
                    }
                }
                startX += cardGap;
            }
            // animStep stops at count * 3 - 1, so from the (3 * count)th paint on, every paint
            // draws the settled hand.
            if (animStep < count * 3 - 1)
                animStep++;
            return;
        }

        // Other modes
        if (count <= 17) {
            // A slide starts only after a paint that left the overflow branch below in its
            // finished state, that is, once the hand is back to 17 cards or fewer.
            if (animState == 2)
                animState = 1;
            if (offset == 27) {
                animState = 0;
                offset = 0;
            }
            int yShift = 0;
            if (animState == 1) {
                // Each paint adds 3, so yShift runs 24, 21, ... 0 over nine frames. The next paint
                // sees offset 27 and returns to idle.
                offset += 3;
                yShift = 27 - offset;
            }

            for (int i = 0; i < count; i++) {
                if (cards[i] == null)
                    continue;

                int y;
                // Selected cards are drawn 10 pixels higher.
                if (cards[i].isSelected())
                    y = originY - 10 + yShift;
                else
                    y = originY + yShift;

                paintCard(g, startX, y, offX, offY, cards[i]);
                if (selectedIndex == i && layoutMode == 0) {
                    cursor.setOffsetDefault(startX, y, 0);
                    cursor.paint(g, offX, offY);
                }
                startX += cardGap;
            }
        } else {
            // More than 17 cards: the overflow is drawn once the slide has finished
            if (animState == 0)
                animState = 1;
            if (offset == 27) {
                animState = 2;
                offset = 0;
            }
            int rowShift = 27;
            if (animState == 1) {
                offset += 3;
                rowShift = offset;
            }
            if (animState == 2) {
                // The first count - 17 cards fill the upper row, right-aligned at originY, with no
                // shift.
                for (int i = 0; i < count - 17; i++) {
                    if (cards[i] == null)
                        continue;
                    int y;
                    if (cards[i].isSelected())
                        y = originY - 10;
                    else
                        y = originY;
                    // For example, a card 28 wide, a gap of 12 and 3 overflow cards give x = 188,
                    // 200 and 212, so the last card ends at 240.
                    int rightAlignedX = 240 - layoutMetrics[0][0] - cardGap * (count - 17 - 1);
                    paintCard(g, rightAlignedX + i * cardGap, y, offX, offY, cards[i]);
                    if (selectedIndex == i && layoutMode == 0) {
                        cursor.setOffsetDefault(rightAlignedX + i * cardGap, y, 0);
                        cursor.paint(g, offX, offY);
                    }
                }
            }
            // Cards count - 17 to count - 1 fill the lower row from x = 0 instead of the centred
            // startX. Cursor checks map each row index back to its hand index.
            for (int i = 0; i < 17; i++) {
                if (cards[i + count - 17] == null)
                    continue;
                int y;
                if (cards[i + count - 17].isSelected())
                    y = originY - 10 + rowShift;
                else
                    y = originY + rowShift;

                paintCard(g, 0 + i * cardGap, y, offX, offY, cards[i + count - 17]);
                if (selectedIndex == i + count - 17 && layoutMode == 0) {
                    cursor.setOffsetDefault(0 + i * cardGap, y, 0);
                    cursor.paint(g, offX, offY);
                }
            }
        }
    }

    /**
     * layoutMetrics[1] holds the rank cell width and height, and layoutMetrics[2] holds the suit
     * cell's. Ranks 15 and 16 get only their joker half, with no rank or suit overlay.
     */
    private void paintCard(Graphics g, int ox, int oy, int offX, int offY, Card card) {
        if (card.getRank() == 15) {
            GameUtil.drawRegion(g, jokerBg, offX + ox, offY + oy,
                jokerBg.getWidth() >> 1, jokerBg.getHeight(),
                jokerBg.getWidth() >> 1, 0, anchor);
        } else if (card.getRank() == 16) {
            GameUtil.drawRegion(g, jokerBg, offX + ox, offY + oy,
                jokerBg.getWidth() >> 1, jokerBg.getHeight(), 0, 0, anchor);
        } else {
            GameUtil.drawImage(g, cardBg, offX + ox, offY + oy, anchor);
        }

        int cx = offX + ox;
        int cy = offY + oy;
        int rank = card.getRank();
        int suit = card.getSuit();
        if (rank < 15) {
            int red = (suit == 3 || suit == 2) ? 0 : 1;
            int rr = rank;
            if (rank == 13) rr = rank - 1;
            int tx = (suit == 2) ? cx : cx + 1;
            GameUtil.drawRegion(g, rankSheet, tx, cy + 2,
                layoutMetrics[1][0], layoutMetrics[1][1],
                rr * layoutMetrics[1][0], red * layoutMetrics[1][1], anchor);
            // Places the suit cell 1 pixel in from the card's right edge and 2 pixels above its
            // bottom edge, using the card size in layoutMetrics[0].
            int suitX = cx + (layoutMetrics[0][0] - layoutMetrics[2][0] - 1);
            int suitY = cy + (layoutMetrics[0][1] - layoutMetrics[2][1] - 2);
            GameUtil.drawRegion(g, suitSheet, suitX, suitY,
                layoutMetrics[2][0], layoutMetrics[2][1],
                suit * layoutMetrics[2][0], 0 * layoutMetrics[2][1], anchor);
        }
    }

    // ---- Cleanup ----

    public final void release() {
        cards = null;
        if (cursor != null) {
            cursor.release();
            cursor = null;
        }
        cardBg = suitSheet = rankSheet = jokerBg = largeCardBg = largeSuitSheet = largeRankSheet = largeJokerBg = null;
        layoutMetrics = null;
        spacing = null;
    }
}

package Main;

import javax.microedition.lcdui.Font;

import unnamed.BitmapFont;
import unnamed.Card;
import unnamed.DeckUtil;
import unnamed.DoudizhuTexts;
import unnamed.FillRect;
import unnamed.GameConfig;
import unnamed.HandAnalyzer;
import unnamed.HandView;
import unnamed.ImagePaths;
import unnamed.NumberSprite;
import unnamed.SpriteLayer;
import unnamed.SpriteSet;
import unnamed.SpriteAnimator;
import unnamed.WrappedTextList;

public final class BattleScreen extends GameState {
	private MainCanvas game;																//!< 游戏
	private FillRect background;															//!< 背景
	private HandAnalyzer[] pieces;															//!< 卡片
	private Card[] hand;
	private HandView scene;																	//!< 卡片
	private HandView buttonLayer;															//!< 卡片
	private HandView[] discardRacks;
	private SpriteSet clockImage;															//!< 时钟
	private SpriteAnimator backButton2;
	private SpriteAnimator bannerLayer;
	private SpriteAnimator deckAnim;														//!< 卡堆图
	private SpriteAnimator clockAnimB;
	private SpriteAnimator confirmButton;													//!< 确认按钮
	private SpriteAnimator[] cardAnims;
	private SpriteAnimator[] clockAnims;													//!< 时钟图
	private SpriteLayer overlay;															//!< 蒙层
	private SpriteLayer banner;																//!< 条幅
	private SpriteLayer hasWon;
	private SpriteLayer labelOne;															//!< 标签1
	private SpriteLayer labelTwo;															//!< 标签2
	private NumberSprite cellFrame;															//!< 单元格架
	private NumberSprite countLayer;														//!< 计数图层
	private NumberSprite highlightBuffer;
	private WrappedTextList[] cardTexts;													//!< 卡片文本
	private WrappedTextList[] cardCounts;
	private BitmapFont[] columnLabels;														//!< 列标签
	private String[] columnTexts;															//!< 列文本
	private String messageText;																//!< 消息文本
	private int[] cellIndexes;																//!< 单元格索引
	private int[] columnFlags;																//!< 列标记
	private int[] columnStates;																//!< 列状态
	private int[] actionCounts;																//!< 动作计数
	private int[] characterTypes;															//!< 角色类型
	private int[] difficultyLevels;															//!< 难度等级
	private int[] characterIds;																//!< 角色ID
	private int[] columnScores;																//!< 列分数
	private int[] cellCounts;																//!< 单元格计数
	private int[] itemCounts;																//!< 物品计数
	private int activeCount2;																//!< 活跃计数2
	private int stepCount;																	//!< 步骤计数
	private int waitTicks;																	//!< 等待时间
	private int claimedCount;																//!< 宣称计数
	private int mode2;
	private int anchorX;
	private int activeCount;																//!< 活动数
	private int dragState;																	//!< 拖动状态
	private int mode3;																		//!< 模式
	private int currentStep;
	private int readyCount;																	//!< 就绪计数
	private int actionCount;																//!< 动作计数
	private boolean fastMode;																//!< 快速模式
	private int bestRemainder;																//!< 最佳剩余
	private boolean invalidAction;															//!< 无效动作
	private boolean finished2;
	private boolean endingStarted = false;													//!< 结束
	private boolean newRecord;																//!< 新纪录
	private int fadeStep2;
	private int speakerIndex;																//!< 正在说话的列
	private int animTimer;																	//!< 动作时间
	private int arrowY;																		//!< 箭头Y
	private int choiceIndex;																//!< 选择索引
	private int cellMode;																	//!< 单元格模式
	private static int[] BAR_COLORS = {10845737, 13454170, 10372801, 3965351, 3315521};		//!< 牌栏颜色
	private static int[][] BUTTON_PALETTES = {{16446685, 15189109}, {16440797, 15168897}, {16113146, 13137383},	//!< 按钮板
			{15201531, 7787972}, {15203314, 8443270}};

	/**
	 * 执行动作。
	 * @param action - 要执行的操作的ID
	 * @param from - 使用者索引
	 * @param to - 目标索引
	 * @param cards - 牌阵（或null）
	 * @return 该道具用完时返回true
	 */
	private boolean executeAction(int action, int from, int to, Card[] cards) {
		invalidAction = false;
		Card[] picked = null;

		if (!canUseItem(action)) {
			invalidAction = true;
			return false;
		}

		switch (action) {
			case 0:
				// Actions 0 to 3 each build a fresh ordered deck of 54 * factor cards, swap chosen
				// indices into the user's block starting at from * quotient + anchorX, and record
				// those positions. anchorX then moves past them so the next such action doesn't
				// overwrite them.
				hints = new Card[54 * DeckUtil.factor];
				for (int k = 0; k < 54 * DeckUtil.factor; ++k) {
					hints[k] = new Card(k);
				}
				for (int k = 0; k < 3; ++k) {
					DeckUtil.swap(hints, k + 48, from * DeckUtil.quotient + k + anchorX);
					cellIndexes[k + anchorX] = from * DeckUtil.quotient + k + anchorX;
				}
				anchorX += 3;
				break;

			case 1:
				hints = new Card[54 * DeckUtil.factor];
				for (int k = 0; k < 54 * DeckUtil.factor; ++k) hints[k] = new Card(k);
				int base = DeckUtil.randomInt(7);
				for (int k = 0; k < 6; ++k) {
					int offset = DeckUtil.randomInt(4);
					// This parses as ((base + k) << 2) + offset, so each k takes one of four
					// neighbouring indices from consecutive blocks. For example, base 2, k 1,
					// offset 3 gives index 15.
					DeckUtil.swap(hints, (base + k << 2) + offset, from * DeckUtil.quotient + k +
							anchorX);
					cellIndexes[k + anchorX] = from * DeckUtil.quotient + k + anchorX;
				}
				anchorX += 6;
				break;

			case 2:
				hints = new Card[54 * DeckUtil.factor];
				for (int k = 0; k < 54 * DeckUtil.factor; ++k) {
					hints[k] = new Card(k);
				}
				for (int k = 0; k < 1; ++k) {
					DeckUtil.swap(hints, k + 53, from * DeckUtil.quotient + k + anchorX);
					cellIndexes[k + anchorX] = from * DeckUtil.quotient + k + anchorX;
				}
				anchorX++;
				break;

			case 3:
				hints = new Card[54 * DeckUtil.factor];
				for (int k = 0; k < 54 * DeckUtil.factor; ++k) {
					hints[k] = new Card(k);
				}
				if (mode2 == 0) {
					for (int k = 0; k < 2; ++k) {
						DeckUtil.swap(hints, k + 52, from * DeckUtil.quotient + k + anchorX);
						cellIndexes[k + anchorX] = from * DeckUtil.quotient + k + anchorX;
					}
					anchorX += 2;
					// This break leaves the switch, so the two-set loop below runs only when mode2
					// is nonzero.
					break;
				}
				// With mode2 nonzero, indices 52, 53, 106 and 107 are taken: the last two cards of
				// each 54-card set. They go into four consecutive slots.
				for (int k = 0; k < 2; ++k) {
					for (int m = 0; m < 2; ++m) {
						DeckUtil.swap(hints, k * 54 + 52 + m, from * DeckUtil.quotient + (k << 1) +
								m + anchorX);
						cellIndexes[(k << 1) + m + anchorX] = from * DeckUtil.quotient + (k << 1) + m +
								anchorX;
					}
				}
				anchorX += 4;
				break;

			case 4:
				deckAnim.setDirty(0, false);
				buttonLayer.setCards(hand);
				break;

			case 5:
				for (int k = 0; k < DeckUtil.divisorC - 1; ++k) {
					discardRacks[k].setCards(pieces[k].getItems());
				}
				break;

			case 6:
				finished2 = true;
				break;

			case 7:
				// The multiplier doubles and is capped so it fits three digits. For example, 512
				// becomes 1024, which is then held at 999.
				multiplier <<= 1;
				if (multiplier > 999) {
					multiplier = 999;
				}
				highlightBuffer.setValue(multiplier, 3, 1, 2);
				break;

			case 8:
				pieces[to].setState(1);
				break;

			case 9:
				for (int k = 0; k < DeckUtil.divisorC; k++) {
					pieces[k].setState(1);
				}
				break;

			case 10:
				// The target must keep at least one card, so a one-card hand makes the action
				// invalid.
				if (pieces[to].size() == 1) {
					invalidAction = true;
				}

				if (!invalidAction) {
					picked = new Card[] { pieces[to].first() };
					pieces[to].removeItems(picked);
					pieces[from].fillAll(picked);
					scene.setCards(pieces[from].getItems());
				}
				break;

			case 11:
				// The card at index 1 (or index 3 with two sets) must be rank 15, and the hand
				// must hold more than that many cards. Then factor << 1 cards are moved from the
				// front: 2 for one set, 4 for two.
				if (mode2 == 0) {
					if (pieces[to].size() <= 2) {
						invalidAction = true;
					}
					else if (pieces[to].getItems()[1].getRank() != 15) {
						invalidAction = true;
					}
				}
				else {
					if (pieces[to].size() <= 4) {
						invalidAction = true;
					}
					else if (pieces[to].getItems()[3].getRank() != 15) {
						invalidAction = true;
					}
				}

				if (!invalidAction) {
					for (int k = 0; k < DeckUtil.factor << 1; ++k) {
						picked = new Card[] { pieces[to].first() };
						pieces[to].removeItems(picked);
						pieces[from].fillAll(picked);
						scene.setCards(pieces[from].getItems());
					}
				}
				break;

			case 12:
				// One random card of the target is swapped for the given cards, which move from
				// user to target.
				int cardIndex = DeckUtil.randomInt(pieces[to].size());
				picked = new Card[] { pieces[to].getItems()[cardIndex] };
				pieces[to].removeItems(picked);
				pieces[from].fillAll(picked);
				pieces[from].removeItems(cards);
				pieces[to].fillAll(cards);
				scene.setCards(pieces[from].getItems());
				break;

			case 13:
				picked = new Card[] { pieces[from].last() };
				pieces[from].removeItems(picked);
				pieces[to].fillAll(picked);
				scene.setCards(pieces[from].getItems());
				// Only the target's count display is refreshed, at slot to + 1.
				cellFrame.setDigits(pieces[to].size(), 2, to + 1);
				break;

			case 14:
				if (pieces[to].size() <= 3) {
					invalidAction = true;
					break;
				}
				discardRacks[to].setCards(pieces[to].getItems());
				break;
		}

		if (invalidAction) {
			messageText = DoudizhuTexts.characterNames[characterTypes[from]] +
					DoudizhuTexts.itemUseErrors[2];
			setResultMode(4);
			return false;
		}

		else {
			String text = DoudizhuTexts.characterNames[characterTypes[from]] +
					DoudizhuTexts.skillEffectNotes[action].substring(1);
			messageText = text;
			int tIndex, bIndex;

			// "t" 替换为目标角色名
			if ((tIndex = messageText.indexOf("t")) != -1) {
				messageText = text.substring(0, tIndex);
				messageText += DoudizhuTexts.characterNames[characterTypes[to]];
				messageText += (text).substring(tIndex + 1);
			}

			String prev = messageText;

			// "b" 替换为所取牌的点数
			if ((bIndex = messageText.indexOf("b")) != -1) {
				messageText = prev.substring(0, bIndex);
				// When no card was picked, the "b" is removed with nothing in its place.
				if (picked != null) {
					if (picked[0].getRank() == 16) {
						messageText += DoudizhuTexts.cardRanks[5];
					}

					else if (picked[0].getRank() == 15) {
						messageText += DoudizhuTexts.cardRanks[4];
					}

					else if (picked[0].getRank() == 13) {
						messageText += "2";
					}

					else if (picked[0].getRank() >= 8 && picked[0].getRank() <= 11) {
						messageText += DoudizhuTexts.cardRanks[picked[0].getRank() - 8];
					}

					else {
						// Other ranks display as rank + 3: rank 0 shows "3", rank 7 shows "10".
						messageText += picked[0].getRank() + 3;
					}
				}
				messageText += prev.substring(bIndex + 1);
			}

			// Dealing runs only after the message is built and only for the deck-building actions
			// 0 to 3.
			if (action >= 0 && action <= 3) {
				distribute();
			}

			++actionCount;
			--itemCounts[action];

			// The saved stock drops only in mode3 0 and only before the game has finished.
			if (mode3 == 0 && !isFinished()) {
				--game.recordData[action];
			}

			// A true result means this item has just run out, which also lowers activeCount2.
			if (itemCounts[action] == 0) {
				--activeCount2;
				return true;
			}
			return false;
		}
	}

	/**
	 * 更新槽位。
	 */
	private void updateSlots() {
		final boolean[] flags = new boolean[DeckUtil.divisorC];

		if (endingStarted) {
			return;
		}

		if (clockAnims == null) {
			return;
		}

		for (int i = 0; i < DeckUtil.divisorC; ++i) {
			SpriteAnimator clock;
			// At clock frame 2 the pending column text is shown once, in cardTexts when the score
			// is 0 and in cardCounts otherwise. It is then cleared so it isn't wrapped again.
			if ((clock = clockAnims[i]).getFrameIndex(0) == 2) {
				if (columnTexts[i] != null) {
					if (columnScores[i] == 0) {
						cardTexts[i].resetScroll();
						cardCounts[i].resetScroll();
						cardTexts[i].wrapText(columnTexts[i]);
					} else {
						cardTexts[i].resetScroll();
						cardCounts[i].resetScroll();
						cardCounts[i].wrapText(columnTexts[i]);
					}
				}
				columnTexts[i] = null;
			}

			SpriteAnimator clock2;
			// From frame 3 on, both texts are cleared and the column stops being the speaker.
			if ((clock2 = clockAnims[i]).getFrameIndex(0) >= 3) {
				cardTexts[i].resetScroll();
				cardCounts[i].resetScroll();
				if (i == speakerIndex) {
					speakerIndex = -1;
				}
			}

			SpriteAnimator clock3;
			if ((clock3 = clockAnims[i]).isFinished(0)) {
				clockAnims[i].setDirty(0, false);
			}

			if (columnStates != null) {
				switch (columnStates[i]) {
					case 0:
						flags[i] = false;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][4];

						// readyCount is one field shared by all columns. It rises each tick a
						// column's card animation has finished. At 3 that column reverts and sets
						// its state to -1, which no case handles, so columnFlags stays as left.
						if (readyCount >= 3) {
							flags[i] = true;
							columnFlags[i] = actionCounts[i];
							readyCount = 0;
							columnStates[i] = -1;
							break;
						}

						SpriteAnimator card;
						if ((card = cardAnims[i]).isFinished(0)) {
							++readyCount;
						}
						break;

					case 1:
						flags[i] = true;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][2];
						break;

					case 2:
						flags[i] = true;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][2];
						actionCounts[i] = GameConfig.animationTable[characterTypes[i]][2];
						break;

					case 3:
						flags[i] = false;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][5];

						if (readyCount >= 3) {
							flags[i] = true;
							columnFlags[i] = actionCounts[i];
							readyCount = 0;
							columnStates[i] = -1;
							break;
						}

						if ((card = cardAnims[i])
								.isFinished(0)) {
							++readyCount;
						}
						break;

					case 4:
						flags[i] = false;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][3];
						if (readyCount >= 3) {
							flags[i] = true;
							columnFlags[i] = GameConfig.animationTable[characterTypes[i]][2];
							readyCount = 0;
							columnStates[i] = -1;
							break;
						}

						if ((card = cardAnims[i])
								.isFinished(0)) {
							++readyCount;
						}
						break;

					case 5:
						flags[i] = true;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][4];
						break;

					case 6:
						flags[i] = true;
						columnFlags[i] = GameConfig.animationTable[characterTypes[i]][5];
						break;
				}
			}

			if (characterTypes == null || columnFlags == null) {
				continue;
			}

			// The last column uses no difficultyLevels offset. The others add it to the sequence
			// index.
			if (i == DeckUtil.divisorC - 1) {
				cardAnims[i].setFirstSequence(characterTypes[i], columnFlags[i],
						flags[i]);
				continue;
			}

			if (difficultyLevels == null) {
				continue;
			}

			cardAnims[i].setFirstSequence(characterTypes[i], columnFlags[i] +
					difficultyLevels[i], flags[i]);
		}
	}

	/**
	 * 构建布局。
	 * @param gameMode - 为true时不显示cardAnims[0]
	 */
	private void buildLayout(boolean gameMode) {
		game.stage.clear();
		initLayers(true);
		clockImage = new SpriteSet();
		clockImage.load("/GameImg/clock_forcus.dat", null, new int[0]);
		columnLabels = new BitmapFont[DeckUtil.divisorC];
		clockAnims = new SpriteAnimator[DeckUtil.divisorC];

		for (int i = 0; i < clockAnims.length; ++i) {
			clockAnims[i] = new SpriteAnimator(clockImage);
			int i1 = GameConfig.transitionTable[characterIds[i]][0];
			columnLabels[i] = new BitmapFont(Font.getFont(0, 0, 8), BAR_COLORS[i1], 18);
			// Palette 0 holds the frames' own colours, so only other palettes need frames 3 to 8
			// recoloured. i1 must index both five-entry tables.
			if (i1 != 0) {
				for (int i2 = 3; i2 <= 8; ++i2) {
					clockAnims[i].recolorFrame(i2, BUTTON_PALETTES[0], BUTTON_PALETTES[i1]);
				}
			}
		}
		createCardTexts();
		game.stage.add(background);
		game.stage.add(backButton2);
		game.stage.add(cardAnims[1]);

		// With gameMode true, cardAnims[0] is left off the stage.
		if (!gameMode) {
			game.stage.add(cardAnims[0]);
		}
		game.stage.add(bannerLayer);
		game.stage.add(cardAnims[2]);

		for (int i = 0; i < DeckUtil.divisorC; ++i) {
			game.stage.add(clockAnims[i]);
			game.stage.add(cardTexts[i]);
			game.stage.add(cardCounts[i]);
		}
		game.clampCamera(0, -1);
		game.updateScene();
	}

	public final void dispose2() {
		// Every field here is dereferenced without a null check, so all must exist when this runs.
		// They are nulled so System.gc() can reclaim them.
		background.release();
		background = null;
		backButton2.release();
		backButton2 = null;
		bannerLayer.release();
		bannerLayer = null;
		labelOne.release();
		labelOne = null;
		labelTwo.release();
		labelTwo = null;
		hasWon.release();
		hasWon = null;
		countLayer.release();
		countLayer = null;
		System.gc();
	}

	/**
	 * 更新舞台。
	 */
	private void updateStage() {
		int count;
		// cellMode 13 shows 12 entries until progressData[12] is nonzero.
		if (cellMode == 13) {
			if (game.progressData[12] == 0) {
				count = 12;
			}

			else {
				count = 13;
			}
		} else {
			count = cellMode;
		}

		try {
			// The arrow slides 30 per call and clamps at 280. animTimer advances only while
			// clamped, so the timed steps below wait for the slide to finish.
			arrowY += 30;
			if (arrowY > 280) {
				arrowY = 280;
				++animTimer;
			}

			if (animTimer == 5) {
				banner = new SpriteLayer(240, 320, 1);
				banner.loadImage(ImagePaths.pageImage);
				banner.layout(120, arrowY, 33);
				// overlay is handed to stage.add before it is released, so these lines must stay
				// in this order.
				game.stage.add(overlay, banner);
				if (overlay != null) {
					overlay.release();
					overlay = null;
				}

				labelOne = new SpriteLayer(240, 320, 1);
				labelOne.loadImage(ImagePaths.pageMarginImage0);
				labelOne.layout(11, arrowY, 36);

				labelTwo = new SpriteLayer(240, 320, 1);
				labelTwo.loadImage(ImagePaths.pageMarginImage1);
				labelTwo.layout(11, arrowY, 40);

				game.stage.add(labelOne);
				game.stage.add(labelTwo);
			}

			if (overlay != null) {
				overlay.layout(120, arrowY, 33);
			}

			if (animTimer == 7) {
				hasWon = new SpriteLayer(240, 320, 5 | 8);
				hasWon.loadImage(ImagePaths.pageWordImage);
				game.stage.remove(labelOne);
				game.stage.add(hasWon);
				countLayer = new NumberSprite(240, 320, 5 | 8);
				countLayer.loadImage(ImagePaths.pageNumImage);

				for (int j = 0; j < count; ++j) {
					hasWon.setAnimFrame(GameConfig.wideFrames[j][0], GameConfig.wideFrames[j][1], 0,
							13, j, j, true);
					countLayer.setPosition(GameConfig.resultFrames[j][0],
							GameConfig.resultFrames[j][1], 0, j);
				}

				// The loop stops below count, so entry count is drawn here only when it is the
				// chosen one.
				if (count == choiceIndex) {
					hasWon.setAnimFrame(GameConfig.wideFrames[choiceIndex][0],
							GameConfig.wideFrames[choiceIndex][1], 0, 13, choiceIndex, choiceIndex, true);
					countLayer.setPosition(GameConfig.resultFrames[choiceIndex][0],
							GameConfig.resultFrames[choiceIndex][1], 0, choiceIndex);
				}

				countLayer.setOutlined(choiceIndex);

				for (int j = 0; j < count; ++j) {
					// A new record's digits are drawn during the flash phase, and zero history
					// entries stay blank.
					if (j == choiceIndex && newRecord) {
						continue;
					}
					if (game.historyData[j] == 0) {
						continue;
					}
					countLayer.setDigits(game.historyData[j], 2, j);
				}

				if (count == choiceIndex && !newRecord) {
					countLayer.setDigits(game.historyData[choiceIndex], 2, choiceIndex);
				}
				game.stage.add(countLayer);
			}

			// Each palette colour lasts maxLevel ticks. Without a new record the timer jumps
			// straight to end. For example, maxLevel 4 with three colours flashes for timer values
			// 8 to 13, and end is 19.
			if (animTimer > 7 && (animTimer - 2) / GameConfig.maxLevel < GameConfig.paletteRange.length) {
				if (newRecord) {
					countLayer.setDigits(game.historyData[choiceIndex], 2, choiceIndex);
					countLayer.setColor(GameConfig.paletteRange[(animTimer - 2) / GameConfig.maxLevel], choiceIndex);
				} else {
					animTimer = GameConfig.maxLevel * GameConfig.paletteRange.length + 5 + 2;
				}
			}

			int end =  GameConfig.maxLevel * GameConfig.paletteRange.length + 5 + 2;
			if (animTimer == end) {
				// If the next entry is unlocked and isn't the chosen one, its reveal animation
				// plays before the camera changes.
				if (count != 13 && game.progressData[count] == 1 &&
						count != choiceIndex) {
					confirmButton.setFirstSequence(1, 0, false);
					confirmButton.setDirty(0, true);
				}
				else {
					game.clampCamera(5, -1);
				}
			}

			if (animTimer < end) {
				return;
			}

			SpriteAnimator confirm;
			if (count != 13 && game.progressData[count] == 1 && count !=
					choiceIndex && (confirm = confirmButton).isFinished(0)) {
				confirmButton.setDirty(0, false);
				hasWon.setAnimFrame(GameConfig.wideFrames[count][0],
						GameConfig.wideFrames[count][1], 0, 13, count, count, true);
				game.clampCamera(5, -1);
			}

			// Once the sequence ends, it waits for one of these three keys.
			if (!MainCanvas.isKeyPressed(1 << 16) && !MainCanvas.isKeyPressed(16) &&
					!MainCanvas.isKeyPressed(1 << 14)) {
				return;
			}

			if (isFinished()) {
				buildLayout(false);
				currentStep = 34;
				fastMode = false;
				score = 0;
				setMode(35);
				game.clampCamera(-1, -1);
				return;
			}
			game.startLoading(7);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
}

/*
 * Runs the game on one thread that polls input, updates the current scene, plays music and
 * repaints, one frame at a time. The integer `scene` picks the branch taken in run(). changeScene
 * rebuilds the shared display list `stage` for a new scene. startLoading sends the game through
 * scene 98, where updateLoading spreads resource building over about fifty frames before switching
 * to the target. Key and pointer callbacks feed setKey, which collects bits in frameKeys; run()
 * merges these into pressedKeys and heldKeys at the start of each frame. Settings and progress are
 * saved as one 114-byte record by saveGame and read back by loadGame.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.ArrayUtil;
import unnamed.BitmapFont;
import unnamed.BounceAnimator;
import unnamed.DoudizhuTexts;
import unnamed.DrawableList;
import unnamed.EndingScene;
import unnamed.GameConfig;
import unnamed.HouseScreen;
import unnamed.ImagePaths;
import unnamed.IntroScreen;
import unnamed.MapScene;
import unnamed.OpeningScene;
import unnamed.PigMiniGame;
import unnamed.ScrollableList;
import unnamed.SoundManager;
import unnamed.SpriteAnimator;
import unnamed.SpriteLayer;
import unnamed.SpriteSet;
import unnamed.StringRenderer;
import unnamed.TextPanel;
import unnamed.WrappedTextList;

/**
 * A Runnable as well as the canvas. The constructor starts a thread on this object, and run()
 * loops until exitRequested is set. All scene updates, loading and saving happen on that thread;
 * the key and pointer callbacks only touch the synchronized input fields.
 */
public final class MainCanvas extends FullScreenCanvas implements Runnable
{
	/**
	 * Set by hideNotify. The next frame of run() stops the sound, records lastScene and, if the
	 * game is in a pausable state, opens the pause menu.
	 */
	public static boolean pauseRequested = false;
	/**
	 * While true, paint draws only a black screen with a prompt, and run() skips every scene
	 * update until soft left, NUM5 or FIRE is pressed.
	 */
	private static boolean suspended = false;
	private Thread gameThread;
	private int softLeftKeyCode;
	private int softRightKeyCode;
	/**
	 * Bits of keys pressed since the last frame. setKey assigns them: 0x1 left, 0x2 right, 0x4 up,
	 * 0x8 down, 0x10 fire, 0x4000 soft left, 0x8000 soft right, 0x10000 NUM5, plus other digits.
	 * run() zeroes it at the end of each frame, so a press is seen for one frame only.
	 */
	public static int pressedKeys = 0;
	/**
	 * Snapshot of pressedKeys taken whenever a key event arrived. It is not cleared at the end of
	 * a frame, so pollInput sees a key as long as it stays down.
	 */
	private static int heldKeys = 0;
	/**
	 * Minimum milliseconds between frame starts. It is 80 normally, and 45 while the opening
	 * animation of scene 12 plays.
	 */
	public static int frameDelay = 80;
	private BattleScreen battleScene;
	private SelectionScreen selectionScreen;
	private PigMiniGame miniGame;
	private MapScene mapScene;
	private OpeningScene openingScene;
	private HouseScreen houseScreen;
	private EndingScene endingScene;
	/**
	 * Saved as an int by saveGame. resetGame sets it to 0, although it starts at 100 here before
	 * loadGame runs.
	 */
	public static int totalScore = 100;
	private SpriteSet menuSpriteSet;
	private SpriteAnimator menuSprite;
	public DrawableList stage;
	private TextPanel menuList;
	private BounceAnimator menuBounce;
	private BitmapFont largeFont;
	private BitmapFont smallFont;
	private BitmapFont nameFont;
	private BitmapFont achievementFont;
	private BitmapFont labelFont;
	private BitmapFont dialogFont;
	/**
	 * 15 saved bytes. resetGame zeroes them and then sets index 0 to 1. Index 1 equal to 1 makes
	 * the story-mode list and scene 2001 offer a confirmation before a new game.
	 */
	public byte[] progressData;
	/**
	 * Map choice or battle slot. It is passed to BattleScreen, selects the battle music in run(),
	 * and is saved as a single byte.
	 */
	private byte currentChoice;
	private static boolean soundOn = true;
	private static boolean musicOn = true;
	public static boolean tipsOn = true;
	public static boolean pigTipsOn = true;
	public static boolean miniGamePlayed = false;
	/**
	 * Not read or written anywhere in this class.
	 */
	public int[] unlockedScenes;
	private static int volumeLevel = 1;
	private WrappedTextList dialogBox;
	private SpriteLayer softKeyBar;
	private SpriteLayer softKeyLabels;
	private SpriteLayer mcdullCloud;
	private SpriteLayer cloverCloud;
	private SpriteLayer bottomCloud;
	private SpriteLayer background;
	private StringRenderer[] numberLabels;
	private StringRenderer[] nameLabels;
	private StringRenderer[] itemLabels;
	private StringRenderer[] countLabels;
	private StringRenderer[] buttons;
	private StringRenderer[] titleItems;
	/**
	 * Set by clampCamera. updateScene does nothing until it is true.
	 */
	private boolean layersDirty;
	/**
	 * Five record rows shown on the stats screen. A value of 99 in slotItemIds or slotCardIds
	 * shows "---" instead of a name.
	 */
	public byte[] slotItemIds;
	public byte[] slotCardIds;
	public byte[] slotMultipliers;
	public int[] slotPoints;
	/**
	 * Scene to return to when the pause menu closes. Only game scenes are stored, never 6 or 60 to
	 * 63.
	 */
	private int lastScene;
	/**
	 * Scene that updateLoading switches to when loading ends.
	 */
	private int loadTarget;
	/**
	 * Loading step: 0 waits for the intro animation, 1 builds resources, 2 attaches them and
	 * changes scene.
	 */
	private int loadPhase;
	/**
	 * Goes from 0 to 100 in steps of 2 during loading phase 1. Each value is passed to the
	 * target's build method.
	 */
	private int loadProgress;
	private SpriteAnimator loadingAnim;
	private SpriteSet loadingSprites;
	/**
	 * X offset of the moving loading bar. It starts at -204, moves 10 px per frame and wraps to 0
	 * above 480.
	 */
	private int loadingBarX;
	public static int selectedTitle;
	public byte[] achievementData;
	public byte[] rankingData;
	public byte[] historyData;
	public boolean bonusFlag;
	public byte[] recordData;
	/**
	 * Mode picked in scene 20: 0, 1 or 2. It is passed to SelectionScreen and chooses the hint
	 * text in changeScene(10).
	 */
	private static int playMode;
	public static int playerCharacter;
	private StringRenderer messageLabel;
	private int messageX;
	private int battleIndex;
	/**
	 * The last two random battle slots, written alternately by battleIndex % 2, so the next draw
	 * avoids both. 99 means empty.
	 */
	private byte[] recentSlots;
	public int difficulty;
	public int unlockLevel;
	public int selectedDifficulty;
	public byte landlordWins;
	public byte farmerWins;
	/**
	 * First of the three visible achievement rows, out of ten entries (0 to 7).
	 */
	private int pageOffset;
	private StringRenderer titleLabel;
	private SpriteSet itemSpriteSet;
	private SpriteAnimator itemAnim;
	private SpriteLayer[] itemCells;
	private IntroScreen introScreen;
	private SpriteSet houseSpriteSet;
	private SpriteAnimator houseAnim;
	/**
	 * Cloud animation counter. It runs from 0 to 240 and then wraps, and updateClouds derives all
	 * cloud positions from it.
	 */
	private int scrollTick;
	/**
	 * Horizontal distance of the title items from centre. It starts at 200 and drops by 20 on each
	 * sliding frame.
	 */
	private int slideOffset;
	/**
	 * Cleared by run() before each repaint and set at every exit of paint. run() spins on it, so
	 * the next update never overlaps drawing.
	 */
	private boolean frameDone;
	private int screenWidth;
	private int screenHeight;
	/**
	 * True while the screen is wider than tall. Neither input nor scenes run then, and paint shows
	 * only the rotate hints.
	 */
	private boolean landscape;
	private boolean exitRequested;
	/**
	 * Set with exitRequested so the last frame does not repaint before the loop exits.
	 */
	private boolean noRepaint;
	/**
	 * State of the latest key event only. It applies to all bits gathered in frameKeys since the
	 * last merge.
	 */
	private boolean keyDown;
	private int frameKeys;
	private int releasedKey;
	/**
	 * Current scene id. 98 is loading; 6 and 60 to 63 are the pause menu and its pages; 0 and 27
	 * are drawn by introScreen.
	 */
	private static int scene = 0;
	private long lastFrameTime;
	private long frameTime;
	private int menuIndex;
	private int menuCount;
	private int menuY;
	private int menuSpacing;
	/**
	 * Frames since the last scene change or sound reset. The scene's tune is started when it
	 * reaches 5.
	 */
	private int musicFrames = 0;

	/**
	 * Records the orientation and fixes the soft-key codes at -6 and -7. The save arrays are
	 * allocated at the exact sizes that saveGame writes. loadGame runs before the thread starts,
	 * so the first frame already sees the saved settings and progress.
	 */
	public MainCanvas(MIDlet midlet)
	{
		super(midlet, true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		if (screenWidth > screenHeight)
		{
			landscape = true;
		}
		else
		{
			landscape = false;
		}
		softLeftKeyCode = -6;
		softRightKeyCode = -7;
		exitRequested = false;
		noRepaint = false;
		// These lengths make up the saved record: 2 + 1 + 4 + 15 + 12 + 13 + 15 + 10 + 5 + 5 + 20
		// + 5 + 7 = 114 bytes. Changing one changes the save layout.
		achievementData = new byte[10];
		rankingData = new byte[12];
		historyData = new byte[13];
		slotItemIds = new byte[5];
		slotCardIds = new byte[5];
		slotPoints = new int[5];
		slotMultipliers = new byte[5];
		progressData = new byte[15];
		recentSlots = new byte[2];
		recordData = new byte[15];
		SoundManager.init();
		stage = new DrawableList(0, 0, 50);
		introScreen = new IntroScreen(240, 320);
		loadGame();
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Builds one group of menu resources per call. Only steps 10 to 70 do anything. Loading target
	 * 2 calls it with loadProgress 0, 2, ... 98, so only the multiples of 10 act, and 80 and 90
	 * are no-ops. Scene 13 calls steps 10 to 70 in one frame. An exception is printed and leaves
	 * that group's fields unset.
	 */
	public final void stepTowards(int step)
	{
		try
		{
			if (step == 10)
			{
				dialogFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 16777215, 20);
				smallFont = new BitmapFont("/Menu/word_d.bmf");
				largeFont = new BitmapFont("/Menu/word_b.bmf");
				// menuBounce is the glyph painter for the list. buildPauseMenu later reuses the
				// same animator.
				menuList = new TextPanel(largeFont, smallFont, 7, 240, 320, true, 2);
				menuBounce = new BounceAnimator(0, 0);
				menuList.setGlyphPainter(menuBounce);
				menuSpriteSet = new SpriteSet();
				menuSpriteSet.load("/Menu/menu.dat", null, new int[0]);
				menuSprite = new SpriteAnimator(menuSpriteSet, 5);
				return;
			}
			if (step == 20)
			{
				softKeyBar = new SpriteLayer(240, 320, 1);
				softKeyBar.loadImage(ImagePaths.softKeyImage);
				softKeyLabels = new SpriteLayer(240, 320, 2);
				softKeyLabels.loadImage(ImagePaths.softKeyFontImage);
				return;
			}
			if (step == 30)
			{
				labelFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 15896221, 18);
				messageLabel = new StringRenderer(labelFont, 1);
				messageX = GameConfig.hintAnchorAlt[0];
				messageLabel.setPosition(messageX, GameConfig.hintAnchorAlt[1], 17);
				// The clip is a window timerAnchor[0] wide and timerAnchor[1] high at the bottom
				// of the 320 px screen, centred on hintAnchorAlt[0]. layoutMessage scrolls the
				// message inside it.
				messageLabel.setClip(GameConfig.hintAnchorAlt[0] - GameConfig.timerAnchor[0] / 2, 320 - GameConfig.timerAnchor[1], GameConfig.timerAnchor[0], GameConfig.timerAnchor[1]);
				return;
			}
			if (step == 40)
			{
				bottomCloud = new SpriteLayer(240, 320, 2);
				bottomCloud.loadImage("/Menu/cloudBottom.png");
				// The bottom cloud uses two copies, 240 px apart, that updateClouds scrolls to
				// form a seamless strip.
				bottomCloud.setFrameTransform(0, 2);
				bottomCloud.placeFrame(0, -120, 280, 3);
				bottomCloud.placeFrame(1, 120, 280, 3);
				return;
			}
			if (step == 50)
			{
				mcdullCloud = new SpriteLayer(240, 320, 1);
				mcdullCloud.loadImage("/Menu/cloudMcdull.png");
				mcdullCloud.placeFrame(0, GameConfig.pairCoords[0][0], GameConfig.pairCoords[0][1], 0);
				return;
			}
			if (step == 60)
			{
				cloverCloud = new SpriteLayer(240, 320, 1);
				cloverCloud.loadImage("/Menu/cloudClover.png");
				cloverCloud.placeFrame(0, GameConfig.pairCoords[1][0], GameConfig.pairCoords[1][1], 0);
				return;
			}
			if (step == 70)
			{
				background = new SpriteLayer(240, 320, 1);
				background.loadImage("/Menu/bg.png");
				background.placeFrame(0, 0, 0, 0);
			}
			return;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return;
	}

	/**
	 * In landscape it draws the four rotate hints on a 320 x 240 white screen. While suspended it
	 * draws a full black screen with one prompt. Every path ends by setting frameDone, which
	 * releases run() from its wait.
	 */
	protected final void paint(Graphics graphics)
	{
		if (landscape)
		{
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, 320, 240);
			graphics.setColor(0, 0, 0);
			graphics.drawString(DoudizhuTexts.rotateScreenHints[0], 160, 60, 17);
			graphics.drawString(DoudizhuTexts.rotateScreenHints[1], 160, 90, 17);
			graphics.drawString(DoudizhuTexts.rotateScreenHints[2], 160, 120, 17);
			graphics.drawString(DoudizhuTexts.rotateScreenHints[3], 160, 150, 17);
			frameDone = true;
			return;
		}
		if (suspended)
		{
			graphics.setColor(0);
			graphics.fillRect(-100, -100, 500, 500);
			graphics.setColor(16777215);
			graphics.drawString("\u6309\u786e\u8ba4\u952e\u8fd4\u56de", 120, 160, 17);
			frameDone = true;
			return;
		}
		// Scenes 0 and 27 are drawn by introScreen instead of the stage. Scene 97 leaves only
		// this black fill.
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		if (scene == 0)
		{
			if (introScreen != null)
			{
				introScreen.render(graphics);
			}
		}
		else if (scene == 27)
		{
			if (introScreen != null)
			{
				introScreen.renderMenu(graphics);
			}
		}
		else if (scene != 97 && stage != null)
		{
			stage.paint(graphics, 0, 0);
		}
		frameDone = true;
	}

	/**
	 * Frame loop. It merges input, waits out frameDelay, handles pause and suspend, updates the
	 * current scene, scrolls the hint, drives the music, clears the one-frame presses and
	 * repaints. It returns only after exitApp when exitRequested is set.
	 */
	public final void run()
	{
		lastFrameTime = 0L;
		frameTime = 0L;
		while (true)
		{
			if (exitRequested)
			{
				exitApp();
				return;
			}
			else
			{
				// Input merge. On a press this frame's bits are added to pressedKeys; on a release
				// they are removed. heldKeys is replaced whenever any event arrived, so a held key
				// stays in it across frames with no events, but a release of any key clears it.
				// A release that setKey held back is applied after the merge, for the next frame.
				if (!landscape)
				{
					synchronized (this)
					{
						if (keyDown)
						{
							MainCanvas.pressedKeys |= frameKeys;
						}
						else
						{
							MainCanvas.pressedKeys &= ~frameKeys;
						}
						if (frameKeys != 0)
						{
							MainCanvas.heldKeys = MainCanvas.pressedKeys;
						}
						frameKeys = 0;
						if (releasedKey != 0)
						{
							final int key = releasedKey;
							releasedKey = 0;
							setKey(key, false);
						}
					}
					// Busy-waits in 1 ms sleeps until frameDelay has passed since the last frame
					// start. With delay 80 and a last start at 1000 ms, the loop leaves at the
					// first reading of 1080 or more.
					for (frameTime = System.currentTimeMillis(); frameTime - lastFrameTime < MainCanvas.frameDelay; frameTime = System.currentTimeMillis())
					{
						try
						{
							Thread.sleep(1L);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
					lastFrameTime = frameTime;
					if (MainCanvas.pauseRequested)
					{
						clearInput();
						try
						{
							SoundManager.stopBgm();
							SoundManager.getInstance().stopSe();
							musicFrames = 0;
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						System.out.println("go to pause");
						// Only two states open the pause menu. One is a battle scene (3, 4 or 5)
						// whose getProgress is 4, 5, 7 or 20, which gets restoreScreen. The other
						// is scene 8 while miniGame.getPhase() is 1, which gets pause(). In any
						// other state only the flag is cleared.
						if ((scene != 3 && scene != 4 && scene != 5) || (battleScene.getProgress() != 7 && battleScene.getProgress() != 20 && battleScene.getProgress() != 5 && battleScene.getProgress() != 4))
						{
							if (scene == 8 && miniGame.getPhase() == 1)
							{
								miniGame.pause();
							}
						}
						else
						{
							battleScene.restoreScreen();
						}
						// The pause menu and its pages are excluded, so lastScene keeps pointing
						// at the game scene to resume.
						if (scene != 6 && scene != 60 && scene != 61 && scene != 62 && scene != 63)
						{
							lastScene = scene;
						}
						// The same test as above is repeated after lastScene is stored.
						// changeScene(6) keeps the current stage and lays the pause menu on top.
						if ((scene != 3 && scene != 4 && scene != 5) || (battleScene.getProgress() != 7 && battleScene.getProgress() != 20 && battleScene.getProgress() != 5 && battleScene.getProgress() != 4))
						{
							if (scene == 8 && miniGame.getPhase() == 1)
							{
								changeScene(6);
							}
						}
						else
						{
							changeScene(6);
						}
						MainCanvas.pauseRequested = false;
						clearInput();
					}
					if (MainCanvas.suspended)
					{
						// 81936 is 0x14010: soft left, NUM5 or FIRE. Only such a press leaves the
						// suspended screen, and it then runs the same pause checks as the block
						// above.
						if (isKeyPressed(81936))
						{
							if ((scene != 3 && scene != 4 && scene != 5) || (battleScene.getProgress() != 7 && battleScene.getProgress() != 20 && battleScene.getProgress() != 5 && battleScene.getProgress() != 4))
							{
								if (scene == 8 && miniGame.getPhase() == 1)
								{
									miniGame.pause();
								}
							}
							else
							{
								battleScene.restoreScreen();
							}
							if (scene != 6 && scene != 60 && scene != 61 && scene != 62 && scene != 63)
							{
								lastScene = scene;
							}
							if ((scene != 3 && scene != 4 && scene != 5) || (battleScene.getProgress() != 7 && battleScene.getProgress() != 20 && battleScene.getProgress() != 5 && battleScene.getProgress() != 4))
							{
								if (scene == 8 && miniGame.getPhase() == 1)
								{
									changeScene(6);
								}
							}
							else
							{
								changeScene(6);
							}
							MainCanvas.suspended = false;
							clearInput();
						}
						// continue skips the scene update, the music, the repaint and the
						// pressedKeys reset at the frame's end. The wait at the loop top still
						// paces this polling.
						continue;
					}

					sceneSwitch:
					switch (scene)
					{
						case 0:
						{
							// 65552 is 0x10010, FIRE or NUM5. Either one is passed to introScreen
							// as 16, the FIRE bit alone. The soft keys pass through as 16384 and
							// 32768.
							int key = 0;
							int result = 0;
							if (isKeyPressed(16384))
							{
								key = 16384;
							}
							else if (isKeyPressed(32768))
							{
								key = 32768;
							}
							else if (isKeyPressed(65552))
							{
								key = 16;
							}
							if (introScreen != null)
							{
								result = introScreen.update(key);
							}
							// Results 1 and 2 set both sound flags together. Result 3 applies
							// them, saves and starts loading the opening, scene 12.
							if (result == 1)
							{
								soundOn = true;
								musicOn = true;
								break;
							}
							if (result == 2)
							{
								soundOn = false;
								musicOn = false;
								break;
							}
							if (result == 3)
							{
								SoundManager.getInstance().setBgmEnabled(soundOn);
								SoundManager.getInstance().setSeEnabled(musicOn);
								// Volume level 0, 1 or 2 becomes 33, 66 or 99.
								SoundManager.getInstance().setVolume((volumeLevel + 1) * 33);
								saveGame();
								startLoading(12);
							}
							break;
						}
						case 2:
						{
							pollInput(menuList, true);
							// 99 is the no-target value of checkFireOrBack, so soft right does
							// nothing on the main menu. The list ids run from 20 to 26 because
							// buildScene(0) adds each line as index + 20.
							if (checkFireOrBack(99))
							{
								menuIndex = 0;
								switch (menuList.getTextPosition())
								{
									case 20:
										changeScene(20);
										break;
									case 21:
										changeScene(21);
										break;
									case 22:
										changeScene(22);
										break;
									case 23:
										changeScene(23);
										break;
									case 24:
										changeScene(24);
										break;
									case 25:
										changeScene(25);
										break;
									case 26:
										changeScene(26);
										break;
								}
							}
							updateClouds();
							break;
						}
						case 3:
						case 4:
						case 5:
						{
							try
							{
								// Exceptions from the battle update are printed, and the frame
								// carries on with music and repaint.
								battleScene.update();
								break;
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
								break;
							}
						}
						case 6:
						{
							try
							{
								pollInput(menuList, true);
								// When none of soft left, NUM5 or FIRE was pressed, soft right
								// resumes the game.
								if (!isKeyPressed(16384) && !isKeyPressed(65536) && !isKeyPressed(16))
								{
									if (isKeyPressed(32768))
									{
										// Resuming frees the menu sprite, list and fonts, then
										// sets scene straight from lastScene without changeScene,
										// so the game stage under the menu is kept. Only a battle
										// or scene 8 can open the pause menu, so any lastScene
										// other than 3, 4 or 5 is resumed through miniGame.
										menuSprite.release();
										menuSprite = null;
										menuList.resetScroll();
										menuList = null;
										BitmapFont.releaseBuffer();
										largeFont = null;
										BitmapFont.releaseBuffer();
										smallFont = null;
										System.gc();
										if (lastScene != 3 && lastScene != 4 && lastScene != 5)
										{
											miniGame.resume();
										}
										else
										{
											battleScene.resume();
											updateScene();
										}
										scene = lastScene;
										musicFrames = 0;
									}
									break;
								}
								// Ids 60 to 63 come from buildPauseMenu, which adds each line as
								// index + 60. The menu items are removed first because changeScene
								// does not clear the stage for 60 to 63.
								switch (menuList.getTextPosition())
								{
									case 60:
										stage.remove(menuSprite);
										stage.remove(menuList);
										stage.remove(buttons[0]);
										changeScene(60);
										break;
									case 61:
										stage.remove(menuSprite);
										stage.remove(menuList);
										stage.remove(buttons[0]);
										changeScene(61);
										break;
									case 62:
										stage.remove(menuSprite);
										stage.remove(menuList);
										stage.remove(buttons[0]);
										changeScene(62);
										break;
									case 63:
										stage.remove(menuSprite);
										stage.remove(menuList);
										stage.remove(buttons[0]);
										changeScene(63);
										break;
								}
								break;
							}
							catch (Exception ex)
							{
								System.out.println("pause error");
								ex.printStackTrace();
								break;
							}
						}
						case 7:
						{
							byte choice;
							// The byte cast runs before the range test. 0 to 12 start a battle
							// with that choice, 13 the mini game, 14 the house screen, and 99 goes
							// back to the main menu through loading target 2. currentChoice is
							// saved first, because loading target 3 passes it to BattleScreen.
							if ((choice = (byte) mapScene.update()) >= 0 && choice <= 12)
							{
								currentChoice = choice;
								saveGame();
								startLoading(3);
								break;
							}
							if (choice == 13)
							{
								currentChoice = choice;
								saveGame();
								startLoading(8);
								break;
							}
							if (choice == 14)
							{
								currentChoice = choice;
								saveGame();
								startLoading(9);
								break;
							}
							if (choice == 99)
							{
								startLoading(2);
							}
							break;
						}
						case 8:
						{
							// 99 from the mini game or from the house screen reloads the map. The
							// house path first sets currentChoice to 14, the map choice that
							// opened it.
							if (miniGame.update() == 99)
							{
								startLoading(7);
							}
							break;
						}
						case 9:
						{
							if (houseScreen.update() == 99)
							{
								currentChoice = 14;
								startLoading(7);
							}
							break;
						}
						case 10:
						{
							// Only the selection screen's own input runs here. This class makes no
							// scene change from scene 10; SelectionScreen holds this canvas and
							// can call startLoading or changeScene itself.
							selectionScreen.handleInput();
							break;
						}
						case 11:
						case 14:
						case 15:
						case 16:
						{
							int result;
							// 99 resets currentChoice to 0, saves and loads battle target 3,
							// freeing the menu resources in the same frame. Codes 89, 79 and 69
							// all load the main menu.
							if ((result = endingScene.update()) == 99)
							{
								currentChoice = 0;
								saveGame();
								startLoading(3);
								releaseResources();
								break;
							}
							if (result == 89)
							{
								startLoading(2);
								break;
							}
							if (result == 79)
							{
								startLoading(2);
								break;
							}
							if (result == 69)
							{
								startLoading(2);
							}
							break;
						}
						case 12:
						{
							// The opening animation runs at 45 ms frames. It ends when advance()
							// returns 240 or on FIRE or NUM5, and scene 13 is set directly so the
							// opening stays on the stage.
							frameDelay = 45;
							final int progress = openingScene.advance();
							if (!isKeyPressed(16) && !isKeyPressed(65536))
							{
								if (progress == 240)
								{
									openingScene.stop();
									scene = 13;
								}
								break;
							}
							openingScene.stop();
							scene = 13;
							break;
						}
						case 13:
						{
							openingScene.advance();
							if (!isKeyPressed(16) && !isKeyPressed(65536))
							{
								break;
							}
							frameDelay = 80;
							// Steps 10 to 70 build every menu resource in one frame. frameDelay is
							// restored to 80 first.
							for (int step = 1; step <= 7; ++step)
							{
								stepTowards(step * 10);
							}
							changeScene(17);
							break;
						}
						case 17:
						{
							// Ticks 21 to 30 each take 20 from slideOffset, so 200 reaches 0 after
							// ten frames. Even items slide in from the right and odd ones from the
							// left. For example item 1 is at x 120 - 180 = -60 on tick 21 and at
							// 120 on tick 30.
							final int tick = openingScene.advanceTitle();
							updateClouds();
							if (tick > 20 && tick <= 30)
							{
								slideOffset -= 20;
								for (int index = 0; index < titleItems.length; ++index)
								{
									if (index % 2 == 0)
									{
										titleItems[index].setPosition(120 + slideOffset, 105 + index * 25, 17);
									}
									else
									{
										titleItems[index].setPosition(120 - slideOffset, 105 + index * 25, 17);
									}
								}
								break;
							}
							if (tick > 30)
							{
								changeScene(2);
								// changeScene has already cleared the stage, so the items are no
								// longer drawn.
								titleItems = null;
								updateScene();
							}
							break;
						}
						case 20:
						{
							pollInput(menuList, true);
							// Soft right goes back to the main menu. Modes 1 and 2 reset
							// recentSlots to 99, no slot, so the first random battles can pick any
							// slot.
							if (checkFireOrBack(2))
							{
								switch (menuList.getTextPosition())
								{
									case 200:
										playMode = 0;
										changeScene(200);
										break;
									case 201:
										for (int index = 0; index < 2; ++index)
										{
											recentSlots[index] = 99;
										}
										playMode = 1;
										changeScene(201);
										break;
									case 202:
										for (int index = 0; index < 2; ++index)
										{
											recentSlots[index] = 99;
										}
										playMode = 2;
										changeScene(202);
										break;
								}
							}
							updateClouds();
							break;
						}
						case 21:
						{
							// Up and down (bits 4 and 8) toggle menuIndex between 0 and 1. Confirm
							// on 0 calls the two IntroScreen link methods and then ends the loop.
							// Confirm on 1, or soft right, goes back to the main menu.
							if (isKeyPressed(4))
							{
								--menuIndex;
								if (menuIndex < 0)
								{
									menuIndex = 1;
								}
							}
							else if (isKeyPressed(8))
							{
								++menuIndex;
								if (menuIndex > 1)
								{
									menuIndex = 0;
								}
							}
							else if (!isKeyPressed(16384) && !isKeyPressed(65536) && !isKeyPressed(16))
							{
								if (isKeyPressed(32768))
								{
									menuIndex = 1;
									changeScene(2);
								}
							}
							else if (menuIndex == 0)
							{
								IntroScreen.enableLink();
								IntroScreen.openLink(midlet);
								exitRequested = true;
								noRepaint = true;
							}
							else
							{
								menuIndex = 1;
								changeScene(2);
							}
							// Cursor y is 163 for menuIndex 0 and 183 for 1, matching
							// buildScene(2).
							menuSprite.setOffset(120, menuIndex == 0 ? 163 : 183, 0, 2);
							updateClouds();
							break;
						}
						case 22:
						{
							handleStatsNav();
							updateClouds();
							break;
						}
						case 23:
						{
							pollInput(menuList, true);
							if (checkFireOrBack(2))
							{
								switch (menuList.getTextPosition())
								{
									case 300:
										changeScene(300);
										break;
									case 301:
										changeScene(301);
										break;
								}
							}
							updateClouds();
							break;
						}
						case 24:
						{
							pollInput(menuList, true);
							if (checkFireOrBack(2))
							{
								switch (menuList.getTextPosition())
								{
									case 400:
										changeScene(400);
										break;
									case 401:
										changeScene(401);
										break;
									case 402:
										changeScene(402);
										break;
									case 403:
										changeScene(403);
										break;
									case 404:
										changeScene(404);
										break;
								}
							}
							updateClouds();
							break;
						}
						case 25:
						{
							// The about text scrolls through the held direction keys. The arrow
							// sprites follow the list's arrows, and soft right drops the list and
							// goes back to the main menu.
							pollInput(dialogBox, true);
							refreshDialogButtons();
							if (isKeyPressed(32768))
							{
								dialogBox.resetScroll();
								dialogBox = null;
								menuIndex = 5;
								changeScene(2);
							}
							updateClouds();
							break;
						}
						case 26:
						{
							handleConfirm(2);
							updateClouds();
							break;
						}
						case 27:
						{
							// updateMenu result 0 ends the loop. 1 calls the link methods first
							// and then ends it. Any other result leaves the labelled switch before
							// the exit flags are set, so the screen stays.
							switch (introScreen.updateMenu(pressedKeys))
							{
								case 0:
									break;
								case 1:
									IntroScreen.enableLink();
									IntroScreen.openLink(midlet);
									break;
								default:
									break sceneSwitch;
							}
							exitRequested = true;
							noRepaint = true;
							break;
						}
						case 60:
						{
							// Soft right saves the changed settings, removes and recycles the
							// settings labels, and reopens the pause menu.
							handleSettingsNav();
							if (isKeyPressed(32768))
							{
								saveGame();
								stage.remove(menuSprite);
								stage.remove(menuList);
								for (int index = buttons.length - 1; index >= 0; --index)
								{
									stage.remove(buttons[index]);
									buttons[index].recycle();
								}
								buttons = null;
								changeScene(6);
							}
							break;
						}
						case 61:
						{
							// Same as the help pages, but the dialog and menu items are removed by
							// hand, because going back to scene 6 does not clear the stage.
							pollInput(dialogBox, true);
							refreshDialogButtons();
							if (isKeyPressed(32768))
							{
								stage.remove(menuSprite);
								stage.remove(menuList);
								stage.remove(dialogBox);
								dialogBox.resetScroll();
								dialogBox = null;
								for (int index = buttons.length - 1; index >= 0; --index)
								{
									stage.remove(buttons[index]);
									buttons[index].recycle();
								}
								buttons = null;
								changeScene(6);
							}
							break;
						}
						case 62:
						{
							handleReturnToTitle();
							break;
						}
						case 63:
						{
							handleConfirm(6);
							break;
						}
						case 98:
						{
							updateLoading();
							break;
						}
						case 200:
						{
							// Ids 2000 and 2001 come from buildScene(9). Soft right goes back to
							// the mode list, scene 20.
							pollInput(menuList, true);
							if (checkFireOrBack(20))
							{
								switch (menuList.getTextPosition())
								{
									case 2000:
										changeScene(2000);
										break;
									case 2001:
										changeScene(2001);
										break;
								}
							}
							updateClouds();
							break;
						}
						case 201:
						{
							// Ids 3000 and 3001 come from buildScene(10). Soft right goes back to
							// the main menu.
							pollInput(menuList, true);
							if (checkFireOrBack(2))
							{
								switch (menuList.getTextPosition())
								{
									case 3000:
										changeScene(3000);
										break;
									case 3001:
										changeScene(3001);
										break;
								}
							}
							updateClouds();
							break;
						}
						case 202:
						{
							// Mode 2 skips the loading screen. Scene 10 is set, the menu resources
							// are freed, and SelectionScreen is built in this frame with loadStage
							// 0 to 90 in steps of 10.
							battleIndex = 0;
							changeScene(10);
							releaseResources();
							selectionScreen = new SelectionScreen(this, playMode);
							for (int step = 0; step <= 9; ++step)
							{
								selectionScreen.loadStage(step * 10);
							}
							selectionScreen.addToScreen();
							updateScene();
							break;
						}
						case 300:
						{
							handleSettingsNav();
							if (isKeyPressed(32768))
							{
								// Saves the settings and returns to the settings list with
								// menuIndex 0, so its first row is selected again.
								saveGame();
								menuIndex = 0;
								changeScene(23);
							}
							updateClouds();
							break;
						}
						case 301:
						{
							// Left and right (bits 1 and 2) toggle menuIndex between 0 and 1. Soft
							// right cancels back to the settings list.
							if (isKeyPressed(1))
							{
								--menuIndex;
								if (menuIndex < 0)
								{
									menuIndex = 1;
								}
							}
							else if (isKeyPressed(2))
							{
								++menuIndex;
								if (menuIndex > 1)
								{
									menuIndex = 0;
								}
							}
							else if (isKeyPressed(32768))
							{
								menuIndex = 1;
								changeScene(23);
							}
							menuSprite.setOffset(menuIndex == 0 ? 88 : 150, 140, 0, 2);
							if (isKeyPressed(16384) || isKeyPressed(65536) || isKeyPressed(16))
							{
								// Confirm with menuIndex 0 runs the full reset, which also wipes
								// achievements, slot records and win counts, and saves at once.
								if (menuIndex == 0)
								{
									resetGame(true);
									saveGame();
								}
								menuIndex = 1;
								changeScene(23);
							}
							refreshYesNo();
							updateClouds();
							break;
						}
						case 400:
						{
							pollInput(dialogBox, true);
							refreshDialogButtons();
							if (isKeyPressed(32768))
							{
								dialogBox.resetScroll();
								dialogBox = null;
								menuIndex = 0;
								changeScene(24);
							}
							updateClouds();
							break;
						}
						case 401:
						{
							pollInput(dialogBox, true);
							refreshDialogButtons();
							if (isKeyPressed(32768))
							{
								dialogBox.resetScroll();
								dialogBox = null;
								menuIndex = 1;
								changeScene(24);
							}
							updateClouds();
							break;
						}
						case 402:
						{
							pollInput(dialogBox, true);
							refreshDialogButtons();
							if (isKeyPressed(32768))
							{
								dialogBox.resetScroll();
								dialogBox = null;
								menuIndex = 2;
								changeScene(24);
							}
							updateClouds();
							break;
						}
						case 403:
						{
							pollInput(dialogBox, true);
							refreshDialogButtons();
							if (isKeyPressed(32768))
							{
								dialogBox.resetScroll();
								dialogBox = null;
								menuIndex = 3;
								changeScene(24);
							}
							updateClouds();
							break;
						}
						case 404:
						{
							pollInput(dialogBox, true);
							refreshDialogButtons();
							if (isKeyPressed(32768))
							{
								dialogBox.resetScroll();
								dialogBox = null;
								menuIndex = 4;
								changeScene(24);
							}
							updateClouds();
							break;
						}
						case 2000:
						{
							// Continues the story from the saved state. Loading target 7 builds
							// the map, and the menu resources are freed in the same frame.
							startLoading(7);
							releaseResources();
							break;
						}
						case 2001:
						{
							// With progressData[1] at 1, buildScene(19) showed a confirmation that
							// is handled here. With any other value there is no prompt: the
							// partial reset runs at once and ending scene 11 opens.
							if (progressData[1] == 1)
							{
								if (isKeyPressed(1))
								{
									--menuIndex;
									if (menuIndex < 0)
									{
										menuIndex = 1;
									}
								}
								else if (isKeyPressed(2))
								{
									++menuIndex;
									if (menuIndex > 1)
									{
										menuIndex = 0;
									}
								}
								else if (isKeyPressed(32768))
								{
									changeScene(200);
								}
								menuSprite.setOffset(menuIndex == 0 ? 88 : 150, 140, 0, 2);
								if (isKeyPressed(16384) || isKeyPressed(65536) || isKeyPressed(16))
								{
									if (menuIndex == 0)
									{
										// resetGame(false) keeps achievements, slot records and
										// win counts, and clears the rest.
										resetGame(false);
										saveGame();
										changeScene(11);
									}
									else
									{
										changeScene(200);
									}
								}
								refreshYesNo();
							}
							else
							{
								resetGame(false);
								saveGame();
								changeScene(11);
							}
							updateClouds();
							break;
						}
						case 3000:
						{
							changeScene(10);
							releaseResources();
							// Same as scene 202, but battleIndex keeps the value changeScene(201)
							// gave it.
							selectionScreen = new SelectionScreen(this, playMode);
							for (int step = 0; step <= 9; ++step)
							{
								selectionScreen.loadStage(step * 10);
							}
							selectionScreen.addToScreen();
							updateScene();
							break;
						}
						case 3001:
						{
							// The achievement list shows three rows of ten entries. Up from row 0
							// moves the page up one entry, and from the first page wraps to the
							// last: pageOffset -1 becomes 7 with menuIndex 2. The description
							// index pageOffset + menuIndex stays within 0 to 9.
							if (isKeyPressed(4))
							{
								--menuIndex;
								if (menuIndex < 0)
								{
									--pageOffset;
									menuIndex = 0;
									if (pageOffset < 0)
									{
										menuIndex = menuCount - 1;
										pageOffset = 10 - menuCount;
									}
									houseAnim.setSequence(4, 4, false, 0);
								}
								menuSprite.setOffset(55, GameConfig.deltaX[menuIndex], 0, 2);
								for (int row = 0; row < 3; ++row)
								{
									itemLabels[row].setText(DoudizhuTexts.childNames[row + pageOffset]);
									itemLabels[row].setPosition(55, GameConfig.deltaX[row], 3);
								}
								dialogBox.wrapText(DoudizhuTexts.achievementDescriptions[pageOffset + menuIndex]);
								for (int row = 0; row < 3; ++row)
								{
									for (int col = 0; col < 3; ++col)
									{
										// Each row's three cell images come from tileGroups of
										// that entry, so the whole grid is reloaded after any
										// move.
										itemCells[row * 3 + col].loadImage(new StringBuffer().append("/SupernaturalHouse/item_image/i").append(GameConfig.tileGroups[row + pageOffset][col]).append(".png").toString());
										itemCells[row * 3 + col].layout(GameConfig.deltaY[col], GameConfig.deltaX[row], 3);
										itemAnim.setSequence(1, 0, false, row * 3 + col);
									}
								}
							}
							else if (isKeyPressed(8))
							{
								++menuIndex;
								if (menuIndex >= menuCount)
								{
									++pageOffset;
									menuIndex = menuCount - 1;
									// Wrap example: pageOffset 7 and menuIndex 2, then down.
									// menuIndex becomes 3, which is at least 3, so pageOffset goes
									// to 8 and menuIndex to 2. Since 8 > 7, both become 0 and the
									// list starts over.
									if (pageOffset > 10 - menuCount)
									{
										menuIndex = 0;
										pageOffset = 0;
									}
									houseAnim.setSequence(4, 5, false, 1);
								}
								menuSprite.setOffset(55, GameConfig.deltaX[menuIndex], 0, 2);
								for (int row = 0; row < 3; ++row)
								{
									itemLabels[row].setText(DoudizhuTexts.childNames[row + pageOffset]);
									itemLabels[row].setPosition(55, GameConfig.deltaX[row], 3);
								}
								dialogBox.wrapText(DoudizhuTexts.achievementDescriptions[pageOffset + menuIndex]);
								for (int row = 0; row < 3; ++row)
								{
									for (int col = 0; col < 3; ++col)
									{
										itemCells[row * 3 + col].loadImage(new StringBuffer().append("/SupernaturalHouse/item_image/i").append(GameConfig.tileGroups[row + pageOffset][col]).append(".png").toString());
										itemCells[row * 3 + col].layout(GameConfig.deltaY[col], GameConfig.deltaX[row], 3);
										itemAnim.setSequence(1, 0, false, row * 3 + col);
									}
								}
							}
							else if (isKeyPressed(32768))
							{
								// Soft right frees everything buildScene(12) created for this
								// screen and returns to the character list.
								houseAnim.release();
								houseAnim = null;
								for (int index = 0; index < itemCells.length; ++index)
								{
									itemCells[index].release();
									itemCells[index] = null;
								}
								itemCells = null;
								itemAnim.release();
								itemAnim = null;
								BitmapFont.releaseBuffer();
								achievementFont = null;
								for (int index = 0; index < itemLabels.length; ++index)
								{
									itemLabels[index].recycle();
									itemLabels[index] = null;
								}
								itemLabels = null;
								dialogBox.resetScroll();
								dialogBox = null;
								menuIndex = 0;
								changeScene(201);
							}
							updateClouds();
							break;
						}
						default:
							break;
					}
					// Called every frame so a long hint keeps scrolling in every scene.
					layoutMessage();

					try
					{
						if (!MainCanvas.pauseRequested && !MainCanvas.suspended)
						{
							// musicFrames was reset by changeScene or by a sound change, so a tune
							// starts on the fifth frame after it. It is counted only while the
							// game is not paused or suspended.
							++musicFrames;
							switch (scene)
							{
								case 1:
								{
									if (musicFrames == 5)
									{
									}
									break;
								}
								case 2:
								case 10:
								case 12:
								case 13:
								case 17:
								case 20:
								case 22:
								case 23:
								case 24:
								case 25:
								case 26:
								case 200:
								case 201:
								case 202:
								case 300:
								case 301:
								case 400:
								case 401:
								case 402:
								case 403:
								case 404:
								case 2001:
								case 3000:
								case 3001:
								{
									if (musicFrames == 5)
									{
										// Menu scenes play tune 6. It is skipped only when the
										// current tune is 6 or 16 and getBgmState is 400;
										// otherwise it is restarted.
										if (SoundManager.getInstance().currentBgm != 6 && SoundManager.getInstance().currentBgm != 16)
										{
											SoundManager.getInstance().playBgm(6, false);
											break;
										}
										if (SoundManager.getBgmState() != 400)
										{
											SoundManager.getInstance().playBgm(6, false);
										}
									}
									break;
								}
								case 3:
								case 4:
								case 5:
								{
									if (musicFrames == 5)
									{
										// The battle tune follows the map choice. For example
										// choices 1 and 2 play tune 5, and choices 6 and 10 play
										// tune 7 with the true flag.
										switch (currentChoice)
										{
											case 0:
												SoundManager.getInstance().playBgm(16, true);
												break;
											case 1:
											case 2:
												SoundManager.getInstance().playBgm(5, false);
												break;
											case 3:
											case 4:
												SoundManager.getInstance().playBgm(2, false);
												break;
											case 5:
												SoundManager.getInstance().playBgm(16, true);
												break;
											case 6:
												SoundManager.getInstance().playBgm(7, true);
												break;
											case 7:
												SoundManager.getInstance().playBgm(8, false);
												break;
											case 8:
												SoundManager.getInstance().playBgm(16, true);
												break;
											case 9:
												SoundManager.getInstance().playBgm(8, false);
												break;
											case 10:
												SoundManager.getInstance().playBgm(7, true);
												break;
											case 11:
												SoundManager.getInstance().playBgm(4, true);
												break;
											case 12:
												SoundManager.getInstance().playBgm(8, false);
												break;
										}
									}
									break;
								}
								case 7:
								{
									if (musicFrames == 5)
									{
										SoundManager.getInstance().playBgm(9, true);
									}
									break;
								}
								case 8:
								{
									if (musicFrames == 5)
									{
										SoundManager.getInstance().playBgm(3, false);
									}
									break;
								}
								case 9:
								{
									if (musicFrames == 5)
									{
										SoundManager.getInstance().playBgm(15, true);
									}
									break;
								}
								case 11:
								case 14:
								case 15:
								case 16:
								{
									if (musicFrames == 5)
									{
										SoundManager.getInstance().playBgm(2, false);
									}
									break;
								}
							}
							// Ticks the sound manager once per frame while not paused or
							// suspended.
							SoundManager.getInstance().update();
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					// Clearing here makes every press a one-frame event, seen by exactly one scene
					// update.
					MainCanvas.pressedKeys = 0;
					if (!noRepaint)
					{
						// repaint and serviceRepaints queue the paint; the loop then yields until
						// paint sets frameDone.
						frameDone = false;
						repaint();
						serviceRepaints();
						while (!frameDone)
						{
							Thread.yield();
						}
					}
				}
				else
				{
					// Nothing runs in landscape. Sleeping here keeps this loop from spinning, so it
					// sees sizeChanged turn landscape off again.
					try
					{
						Thread.sleep(1L);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Refreshes the value label of the focused settings row and moves the cursor there. Rows 0, 1
	 * and 2 use buttons 2, 4 and 6, as created by buildScene(4). Cursor y is menuY + menuIndex *
	 * menuSpacing; row 2 gives 140 + 2 * 30 = 200.
	 */
	private void refreshOptions()
	{
		int yPos;
		if (menuIndex == 0)
		{
			final String value = soundOn ? "\u5f00" : "\u5173";
			buttons[2].reset();
			buttons[2].setText(value);
			yPos = menuY + menuIndex * menuSpacing;
		}
		else if (menuIndex == 1)
		{
			final String value = musicOn ? "\u5f00" : "\u5173";
			buttons[4].reset();
			buttons[4].setText(value);
			yPos = menuY + menuIndex * menuSpacing;
		}
		else
		{
			String value;
			if (volumeLevel == 2)
			{
				value = "\u5927";
			}
			else if (volumeLevel == 1)
			{
				value = "\u4e2d";
			}
			else
			{
				value = "\u5c0f";
			}
			buttons[6].reset();
			buttons[6].setText(value);
			yPos = menuY + menuIndex * menuSpacing;
		}
		menuSprite.setOffset(157, yPos, 0, 2);
	}

	/**
	 * Yes/no page for leaving to the title from pause, scene 62. Left and right toggle. Soft
	 * right, or confirm on the second option, removes the page's items and reopens the pause menu.
	 * Confirm on menuIndex 0 abandons any battle and loads the main menu through target 2.
	 */
	private void handleReturnToTitle()
	{
		if (isKeyPressed(1))
		{
			--menuIndex;
			if (menuIndex < 0)
			{
				menuIndex = 1;
			}
		}
		else if (isKeyPressed(2))
		{
			++menuIndex;
			if (menuIndex > 1)
			{
				menuIndex = 0;
			}
		}
		else if (isKeyPressed(32768))
		{
			stage.remove(menuSprite);
			stage.remove(menuList);
			for (int index = buttons.length - 1; index >= 0; --index)
			{
				stage.remove(buttons[index]);
				buttons[index].recycle();
			}
			buttons = null;
			changeScene(6);
			return;
		}
		menuSprite.setOffset(menuIndex == 0 ? 88 : 150, 140, 0, 2);
		if (isKeyPressed(16384) || isKeyPressed(65536) || isKeyPressed(16))
		{
			if (menuIndex != 0)
			{
				stage.remove(menuSprite);
				stage.remove(menuList);
				for (int index = buttons.length - 1; index >= 0; --index)
				{
					stage.remove(buttons[index]);
					buttons[index].recycle();
				}
				buttons = null;
				changeScene(6);
				return;
			}
			if (battleScene != null)
			{
				battleScene.abandon();
			}
			startLoading(2);
		}
		refreshYesNo();
	}

	/**
	 * The text at x 88 is always the same option and the text at x 150 the other. Only the
	 * renderer holding each text changes: buttons[2], built with the large font, always sits where
	 * the cursor is. With menuIndex 0 the cursor is at 88, so buttons[2] is placed at 88.
	 */
	private void refreshYesNo()
	{
		if (menuIndex == 0)
		{
			buttons[1].setText("\u5426");
			buttons[1].setPosition(150, 140, 17);
			buttons[2].setText("\u662f");
			buttons[2].setPosition(88, 140, 17);
			return;
		}
		buttons[1].setText("\u662f");
		buttons[1].setPosition(88, 140, 17);
		buttons[2].setText("\u5426");
		buttons[2].setPosition(150, 140, 17);
	}

	/**
	 * Shared exit confirmation. targetScene 2 comes from the main menu and 6 from the pause menu.
	 * Confirm on menuIndex 0 abandons a battle when coming from pause and opens scene 27, the exit
	 * menu drawn by introScreen. Cancel, or confirm on 1, goes back to targetScene.
	 */
	private void handleConfirm(final int targetScene)
	{
		if (isKeyPressed(1))
		{
			--menuIndex;
			if (menuIndex < 0)
			{
				menuIndex = 1;
			}
		}
		else if (isKeyPressed(2))
		{
			++menuIndex;
			if (menuIndex > 1)
			{
				menuIndex = 0;
			}
		}
		else if (isKeyPressed(32768))
		{
			if (targetScene == 2)
			{
				// Going back to the main menu sets menuIndex to 6 before changeScene(2).
				menuIndex = 6;
			}
			else if (targetScene == 6)
			{
				stage.remove(menuSprite);
				stage.remove(menuList);
				for (int index = buttons.length - 1; index >= 0; --index)
				{
					stage.remove(buttons[index]);
					buttons[index].recycle();
				}
				buttons = null;
			}
			changeScene(targetScene);
			if (targetScene == 6)
			{
				stage.remove(menuSprite);
				stage.remove(menuList);
				for (int index = buttons.length - 1; index >= 0; --index)
				{
					stage.remove(buttons[index]);
					buttons[index].recycle();
				}
				buttons = null;
				changeScene(6);
				return;
			}
		}
		menuSprite.setOffset(menuIndex == 0 ? 88 : 150, 140, 0, 2);
		if (isKeyPressed(16384) || isKeyPressed(65536) || isKeyPressed(16))
		{
			if (menuIndex == 0)
			{
				if (targetScene == 6 && battleScene != null)
				{
					battleScene.abandon();
				}
				changeScene(27);
			}
			else
			{
				if (targetScene == 2)
				{
					menuIndex = 6;
				}
				else if (targetScene == 6)
				{
					stage.remove(menuSprite);
					stage.remove(menuList);
					for (int index = buttons.length - 1; index >= 0; --index)
					{
						stage.remove(buttons[index]);
						buttons[index].recycle();
					}
					buttons = null;
				}
				changeScene(targetScene);
				if (targetScene == 6)
				{
					stage.remove(menuSprite);
					stage.remove(menuList);
					for (int index = buttons.length - 1; index >= 0; --index)
					{
						stage.remove(buttons[index]);
						buttons[index].recycle();
					}
					buttons = null;
					changeScene(6);
					return;
				}
			}
		}
		refreshYesNo();
	}

	/**
	 * Stats page. Left and right switch the last column between slotPoints (menuIndex 0) and
	 * slotMultipliers (1), clamped, not wrapped. Each move refreshes the five count labels and
	 * shows the arrow sprite for the other direction. Soft right frees all the row labels and both
	 * fonts and returns to the main menu.
	 */
	private void handleStatsNav()
	{
		if (isKeyPressed(1))
		{
			--menuIndex;
			if (menuIndex < 0)
			{
				menuIndex = 0;
			}
			else
			{
				menuSprite.setDirty(3, true);
				menuSprite.setDirty(2, false);
				for (int row = 0; row < 5; ++row)
				{
					String text;
					if (menuIndex == 0)
					{
						text = new StringBuffer().append("").append(slotPoints[row]).toString();
					}
					else
					{
						text = new StringBuffer().append("").append(slotMultipliers[row]).toString();
					}
					countLabels[row].reset();
					countLabels[row].setText(text);
				}
			}
			menuSprite.setSequence(0, 6, false, 1);
			return;
		}
		if (isKeyPressed(2))
		{
			++menuIndex;
			if (menuIndex > 1)
			{
				menuIndex = 1;
			}
			else
			{
				menuSprite.setDirty(3, false);
				menuSprite.setDirty(2, true);
				for (int row = 0; row < 5; ++row)
				{
					String text;
					if (menuIndex == 0)
					{
						text = new StringBuffer().append("").append(slotPoints[row]).toString();
					}
					else
					{
						text = new StringBuffer().append("").append(slotMultipliers[row]).toString();
					}
					countLabels[row].reset();
					countLabels[row].setText(text);
				}
			}
			menuSprite.setSequence(0, 7, false, 1);
			return;
		}
		if (isKeyPressed(32768))
		{
			menuIndex = 2;
			for (int row = 0; row < 5; ++row)
			{
				numberLabels[row].recycle();
				nameLabels[row].recycle();
				itemLabels[row].recycle();
				countLabels[row].recycle();
			}
			numberLabels = null;
			nameLabels = null;
			itemLabels = null;
			countLabels = null;
			BitmapFont.releaseBuffer();
			nameFont = null;
			BitmapFont.releaseBuffer();
			achievementFont = null;
			changeScene(2);
		}
	}

	/**
	 * Settings rows. Left and right are ignored; up and down move through menuCount rows with
	 * wrap. Confirm changes the focused row: sound, effects, or volume, which cycles 1, 2, 0. The
	 * levels map to 66, 99 and 33.
	 */
	private void handleSettingsNav()
	{
		if (isKeyPressed(1) || isKeyPressed(2))
		{
			return;
		}
		if (isKeyPressed(4))
		{
			--menuIndex;
			if (menuIndex < 0)
			{
				menuIndex = menuCount - 1;
			}
			refreshOptions();
			return;
		}
		if (isKeyPressed(8))
		{
			++menuIndex;
			if (menuIndex > menuCount - 1)
			{
				menuIndex = 0;
			}
			refreshOptions();
			return;
		}
		if (isKeyPressed(16384) || isKeyPressed(65536) || isKeyPressed(16))
		{
			if (menuIndex == 0)
			{
				// soundOn drives the background music channel and musicOn the sound-effect
				// channel. Resetting musicFrames makes run() start the scene's tune again five
				// frames later.
				soundOn = !soundOn;
				SoundManager.getInstance().setBgmEnabled(soundOn);
				if (soundOn)
				{
					musicFrames = 0;
				}
				else
				{
					SoundManager.stopBgm();
				}
			}
			else if (menuIndex == 1)
			{
				musicOn = !musicOn;
				SoundManager.getInstance().setSeEnabled(musicOn);
			}
			else
			{
				if (++volumeLevel > 2)
				{
					volumeLevel = 0;
				}
				SoundManager.getInstance().setVolume((volumeLevel + 1) * 33);
				if (soundOn)
				{
					musicFrames = 0;
				}
			}
			refreshOptions();
		}
	}

	/**
	 * Feeds the list from heldKeys, so a key still counts while it stays down. Each direction also
	 * accepts a digit: up 0x204 (UP or 2), down 0x80008 (DOWN or 8), left 0x801 (LEFT or 4), right
	 * 0x20002 (RIGHT or 6). It returns true while soft left, NUM5 or FIRE (0x14010) is held.
	 */
	private static boolean pollInput(final ScrollableList list, final boolean wrapAround)
	{
		list.handleInput(
				(MainCanvas.heldKeys & 0x204) != 0,
				(MainCanvas.heldKeys & 0x80008) != 0,
				(MainCanvas.heldKeys & 0x801) != 0,
				(MainCanvas.heldKeys & 0x20002) != 0
		);
		list.onFocus();
		if ((MainCanvas.heldKeys & 0x14010) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Sprite slot 2 shows when the dialog can scroll up, and slot 3 when it can scroll down.
	 */
	private void refreshDialogButtons()
	{
		if (dialogBox.hasUpArrow())
		{
			menuSprite.setDirty(2, true);
		}
		else
		{
			menuSprite.setDirty(2, false);
		}
		if (dialogBox.hasDownArrow())
		{
			menuSprite.setDirty(3, true);
		}
		else
		{
			menuSprite.setDirty(3, false);
		}
	}

	/**
	 * Returns true on a press of soft left, NUM5 or FIRE. A soft right press switches to
	 * targetScene, unless targetScene is 99. Both branches zero pressedKeys, so later key tests in
	 * the same frame see nothing.
	 */
	private boolean checkFireOrBack(final int targetScene)
	{
		if ((MainCanvas.pressedKeys & 0x14010) != 0)
		{
			MainCanvas.pressedKeys = 0;
			return true;
		}
		if ((MainCanvas.pressedKeys & 0x8000) != 0)
		{
			MainCanvas.pressedKeys = 0;
			if (targetScene != 99)
			{
				changeScene(targetScene);
			}
		}
		return false;
	}

	/**
	 * Empties the display list and resets the menu list's scroll. The objects themselves are not
	 * released here.
	 */
	private void clearStage()
	{
		stage.clear();
		if (menuList != null)
		{
			menuList.resetScroll();
		}
	}

	/**
	 * Rebuilds the pause menu over the game stage. It reloads the two menu fonts and the menu
	 * sprite set, which resuming or leaving pause frees. Lines get ids 60 to 63, the ones run()
	 * tests in scene 6. It sets the soft-key labels and re-adds the overlay layers.
	 */
	private void buildPauseMenu()
	{
		try
		{
			smallFont = new BitmapFont("/Menu/word_d.bmf");
			largeFont = new BitmapFont("/Menu/word_b.bmf");
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		menuList = new TextPanel(largeFont, smallFont, 5, 240, 320, true, 5);
		menuList.setGlyphPainter(menuBounce);
		menuSpriteSet = new SpriteSet();
		menuSpriteSet.load("/Menu/menu.dat", null, new int[0]);
		menuSprite = new SpriteAnimator(menuSpriteSet, 5);
		menuSprite.setSequence(0, 0, false, 0);
		menuSprite.setOffset(120, 65, 0, 0);
		for (int index = 0; index < DoudizhuTexts.pauseMenuItems.length; ++index)
		{
			menuList.addLine(DoudizhuTexts.pauseMenuItems[index], index + 60);
		}
		menuList.setPosition(120, 87, 17);
		menuList.setImages(null, "/Menu/cur_clover.png");
		menuList.reset();
		final String label = "\u6682\u505c";
		buttons = new StringRenderer[1];
		buttons[0] = StringRenderer.create(largeFont, label);
		buttons[0].setPosition(120, 55, 17);
		stage.add(menuSprite);
		stage.add(menuList);
		stage.add(buttons[0]);
		clampCamera(2, 3);
		updateScene();
	}

	/**
	 * Fills the stage for one menu page. screenId picks the page, for example 0 main menu, 3
	 * stats, 4 settings, 9 story list, 12 achievements, 13 to 17 help texts, and 7, 11, 18 and 19
	 * yes/no prompts. It first hides every menu sprite slot, recycles the old buttons and clears
	 * the list. withBackground adds the background, clouds and the opening's drawing beneath.
	 */
	private void buildScene(final int screenId, final boolean withBackground)
	{
		try
		{
			if (menuSprite != null)
			{
				for (int index = 0; index < menuSprite.getCount(); ++index)
				{
					menuSprite.setDirty(index, false);
				}
			}
			if (buttons != null)
			{
				for (int index = 0; index < buttons.length; ++index)
				{
					buttons[index].recycle();
				}
			}
			menuList.resetScroll();
			menuList.setImages(null, null);
			if (withBackground)
			{
				stage.add(background);
				stage.add(bottomCloud);
				stage.add(mcdullCloud);
				stage.add(cloverCloud);
				openingScene.draw(stage, false);
				openingScene.drawText(stage);
			}
			stage.add(menuSprite);
			stage.add(menuList);
			switch (screenId)
			{
				case 0:
				{
					for (int index = 0; index < DoudizhuTexts.mainMenuItems.length; ++index)
					{
						menuList.addLine(DoudizhuTexts.mainMenuItems[index], index + 20);
					}
					menuList.setPosition(120, 105, 17);
					menuList.setImages(null, "/Menu/cur_clover.png");
					menuList.reset();
					break;
				}
				case 1:
				{
					for (int index = 0; index < DoudizhuTexts.gameModes.length; ++index)
					{
						menuList.addLine(DoudizhuTexts.gameModes[index], index + 200);
					}
					menuList.setPosition(120, 145, 17);
					menuList.setImages(null, "/Menu/cur_clover.png");
					menuList.reset();
					break;
				}
				case 2:
				{
					SoundManager.stopBgm();
					menuIndex = 1;
					menuSprite.setSequence(0, 5, false, 1);
					menuSprite.setOffset(120, 118, 0, 1);
					menuSprite.setSequence(0, 8, false, 2);
					menuSprite.setOffset(120, (menuIndex == 0) ? 163 : 183, 0, 2);
					dialogBox = new WrappedTextList(dialogFont, 200, 170, 120, false, 0);
					dialogBox.setPosition(120, 125, 17);
					dialogBox.wrapText("\u662f\u5426\u9000\u51fa\u6e38\u620f\n\u5e76\u8fde\u63a5\u5230\u7f51\u7edc?\n\u662f\n\u5426");
					stage.add(dialogBox);
					break;
				}
				case 3:
				{
					try
					{
						menuIndex = 0;
						menuSprite.setSequence(0, 6, false, 1);
						menuSprite.setSequence(0, 2, true, 2);
						menuSprite.setSequence(0, 3, true, 3);
						menuSprite.setOffset(120, 105, 0, 1);
						menuSprite.setOffset(15, 185, 0, 2);
						menuSprite.setOffset(225, 185, 0, 3);
						menuSprite.setDirty(2, false);
						menuSprite.setDirty(3, true);
						nameFont = new BitmapFont(ImagePaths.nameFont);
						achievementFont = new BitmapFont(ImagePaths.achievementFont);
						numberLabels = new StringRenderer[5];
						nameLabels = new StringRenderer[5];
						itemLabels = new StringRenderer[5];
						countLabels = new StringRenderer[5];
						final String title = DoudizhuTexts.mainMenuItems[2];
						buttons = new StringRenderer[1];
						buttons[0] = StringRenderer.create(largeFont, title);
						buttons[0].setPosition(120, 95, 17);
						stage.add(buttons[0]);
						// Rows sit at y 118 + 25 * (index + 1), which gives 143, 168, 193, 218 and
						// 243.
						for (int index = 0; index < 5; ++index)
						{
							final String numberText = new StringBuffer().append("").append(index + 1).toString();
							numberLabels[index] = StringRenderer.create(nameFont, numberText);
							String nameText;
							if (slotItemIds[index] == 99)
							{
								nameText = "---";
							}
							else
							{
								nameText = DoudizhuTexts.characterNames[slotItemIds[index]];
							}
							nameLabels[index] = StringRenderer.create(nameFont, nameText);
							String cardText;
							if (slotCardIds[index] == 99)
							{
								cardText = "---";
							}
							else
							{
								cardText = DoudizhuTexts.childNames[slotCardIds[index]];
							}
							itemLabels[index] = StringRenderer.create(achievementFont, cardText);
							String countText;
							if (menuIndex == 0)
							{
								countText = new StringBuffer().append("").append(slotPoints[index]).toString();
							}
							else
							{
								countText = new StringBuffer().append("").append(slotMultipliers[index]).toString();
							}
							countLabels[index] = StringRenderer.create(nameFont, countText);
							numberLabels[index].setPosition(40, 118 + 25 * (index + 1), 17);
							nameLabels[index].setPosition(85, 118 + 25 * (index + 1), 17);
							itemLabels[index].setPosition(150, 118 + 25 * (index + 1), 17);
							countLabels[index].setPosition(200, 118 + 25 * (index + 1), 17);
							stage.add(numberLabels[index]);
							stage.add(nameLabels[index]);
							stage.add(itemLabels[index]);
							stage.add(countLabels[index]);
						}
						break;
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						break;
					}
				}
				case 4:
				{
					menuIndex = 0;
					// Three rows from y 140, 30 px apart, matching the arithmetic in
					// refreshOptions.
					menuCount = 3;
					menuY = 140;
					menuSpacing = 30;
					menuSprite.setSequence(0, 11, false, 1);
					menuSprite.setSequence(0, 1, false, 2);
					menuSprite.setOffset(120, 105, 0, 1);
					menuSprite.setOffset(157, menuY + 0 * menuSpacing, 0, 2);
					buttons = new StringRenderer[7];
					final String title = DoudizhuTexts.settingsMenuItems[0];
					buttons[0] = StringRenderer.create(largeFont, title);
					buttons[0].setPosition(120, 95, 17);
					buttons[1] = StringRenderer.create(largeFont, "\u97f3.\u4e50");
					buttons[1].setPosition(81, menuY + 0 * menuSpacing, 17);
					final String soundText = soundOn ? "\u5f00" : "\u5173";
					buttons[2] = StringRenderer.create(largeFont, soundText);
					buttons[2].setPosition(157, menuY + 0 * menuSpacing, 17);
					buttons[3] = StringRenderer.create(largeFont, "\u97f3.\u6548");
					buttons[3].setPosition(81, menuY + 1 * menuSpacing, 17);
					final String musicText = musicOn ? "\u5f00" : "\u5173";
					buttons[4] = StringRenderer.create(largeFont, musicText);
					buttons[4].setPosition(157, menuY + 1 * menuSpacing, 17);
					buttons[5] = StringRenderer.create(largeFont, "\u97f3.\u91cf");
					buttons[5].setPosition(81, menuY + 2 * menuSpacing, 17);
					String volumeText;
					if (volumeLevel == 2)
					{
						volumeText = "\u5927";
					}
					else if (volumeLevel == 1)
					{
						volumeText = "\u4e2d";
					}
					else
					{
						volumeText = "\u5c0f";
					}
					buttons[6] = StringRenderer.create(largeFont, volumeText);
					buttons[6].setPosition(157, menuY + 2 * menuSpacing, 17);
					for (int index = 0; index < buttons.length; ++index)
					{
						stage.add(buttons[index]);
					}
					break;
				}
				case 5:
				{
					for (int index = 0; index < DoudizhuTexts.helpMenuItems.length; ++index)
					{
						menuList.addLine(DoudizhuTexts.helpMenuItems[index], index + 400);
					}
					menuList.setPosition(120, 105, 17);
					menuList.setImages(null, "/Menu/cur_clover.png");
					menuList.reset();
					break;
				}
				case 6:
				{
					menuIndex = 0;
					menuSprite.setSequence(0, 0, false, 1);
					menuSprite.setOffset(120, 105, 0, 1);
					menuSprite.setSequence(0, 12, true, 2);
					menuSprite.setOffset(120, 122, 0, 2);
					menuSprite.setSequence(0, 13, true, 3);
					menuSprite.setOffset(120, 268, 0, 3);
					final String title = DoudizhuTexts.mainMenuItems[5];
					buttons = new StringRenderer[1];
					buttons[0] = StringRenderer.create(largeFont, title);
					buttons[0].setPosition(120, 94, 17);
					dialogBox = new WrappedTextList(dialogFont, 200, 170, 120, false, 0);
					dialogBox.setPosition(120, 130, 17);
					dialogBox.wrapText("\u9ea6\u515c\u515c\u6b22\u4e50\u6597\u5730\u4e3b\n\n\n\n\u7248\u672c 1.0.0\n\u00a9ExampleCo\n\n\u6837\u4f8b\u5de5\u4f5c\u5ba4\n\u6388\u6743\u6f14\u793a\u53d1\u884c\n\u5546\u5728\u4e2d\u56fd\u5927\u9646\n\u4ece\u4e8b\u672c\u6e38\u620f\u7684\n\u5546\u4e1a\u8fd0\u8425\u3002\n\n\u6f14\u793a\u53d1\u884c\u5546\u540c\n\u65f6\u8d1f\u8d23\u5904\u7406\u672c\n\u6e38\u620f\u8fd0\u8425\u7684\u76f8\n\u5173\u5ba2\u6237\u670d\u52a1\u53ca\n\u6280\u672f\u652f\u6301\u3002\n\n\u5f00\u53d1\u5546\uff1a\nExampleCo\n\n\u5ba2\u670d\u7535\u8bdd:\n000-\n00000000\n-000\n\n\u5ba2\u670d\u90ae\u7bb1:\nservice\n@studio.example\n\n\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01\n\n\u672c\u8f6f\u4ef6\u4f7f\u7528\nDynaFont .\nDynaFont\u662f\nDynaComware\nTaiwan Inc.\n\u7684\u6ce8\u518c\u5546\u6807.");
					refreshDialogButtons();
					stage.add(dialogBox);
					for (int index = 0; index < buttons.length; ++index)
					{
						stage.add(buttons[index]);
					}
					break;
				}
				case 7:
				{
					menuIndex = 1;
					menuSprite.setSequence(0, 4, false, 1);
					menuSprite.setOffset(120, 112, 0, 1);
					menuSprite.setSequence(0, 1, false, 2);
					menuSprite.setOffset((menuIndex == 0) ? 88 : 150, 140, 0, 2);
					final String title = DoudizhuTexts.mainMenuItems[6];
					buttons = new StringRenderer[3];
					buttons[0] = StringRenderer.create(largeFont, title);
					buttons[0].setPosition(120, 104, 17);
					buttons[1] = StringRenderer.create(smallFont, "\u662f");
					buttons[1].setPosition(88, 140, 17);
					buttons[2] = StringRenderer.create(largeFont, "\u5426");
					buttons[2].setPosition(150, 140, 17);
					for (int index = 0; index < buttons.length; ++index)
					{
						stage.add(buttons[index]);
					}
					break;
				}
				case 8:
				{
					for (int index = 0; index < DoudizhuTexts.settingsMenuItems.length; ++index)
					{
						menuList.addLine(DoudizhuTexts.settingsMenuItems[index], index + 300);
					}
					menuList.setPosition(120, 145, 17);
					menuList.setImages(null, "/Menu/cur_clover.png");
					menuList.reset();
					break;
				}
				case 9:
				{
					// Without saved progress the first line is left out. The loop starts at 1 but
					// keeps index + 2000 as the id, so the remaining line is still 2001 for run().
					if (progressData[1] == 1)
					{
						for (int index = 0; index < DoudizhuTexts.continueMenuItems.length; ++index)
						{
							menuList.addLine(DoudizhuTexts.continueMenuItems[index], index + 2000);
						}
					}
					else
					{
						for (int index = 1; index < DoudizhuTexts.continueMenuItems.length; ++index)
						{
							menuList.addLine(DoudizhuTexts.continueMenuItems[index], index + 2000);
						}
					}
					menuList.setPosition(120, 145, 17);
					menuList.setImages(null, "/Menu/cur_clover.png");
					menuList.reset();
					break;
				}
				case 10:
				{
					for (int index = 0; index < DoudizhuTexts.characterMenuItems.length; ++index)
					{
						menuList.addLine(DoudizhuTexts.characterMenuItems[index], index + 3000);
					}
					menuList.setPosition(120, 145, 17);
					menuList.setImages(null, "/Menu/cur_clover.png");
					menuList.reset();
					break;
				}
				case 11:
				{
					menuIndex = 1;
					menuSprite.setSequence(0, 9, false, 1);
					menuSprite.setOffset(120, 112, 0, 1);
					menuSprite.setSequence(0, 1, false, 2);
					menuSprite.setOffset((menuIndex == 0) ? 88 : 150, 140, 0, 2);
					buttons = new StringRenderer[3];
					final String title = DoudizhuTexts.settingsMenuItems[1];
					buttons[0] = StringRenderer.create(largeFont, title);
					buttons[0].setPosition(120, 101, 17);
					buttons[1] = StringRenderer.create(smallFont, "\u662f");
					buttons[1].setPosition(88, 140, 17);
					buttons[2] = StringRenderer.create(largeFont, "\u5426");
					buttons[2].setPosition(150, 140, 17);
					for (int index = 0; index < buttons.length; ++index)
					{
						stage.add(buttons[index]);
					}
					break;
				}
				case 12:
				{
					// The achievement screen creates its own font, labels, dialog and nine cell
					// layers. Scene 3001's soft-right branch frees them.
					menuIndex = 0;
					pageOffset = 0;
					menuCount = 3;
					achievementFont = new BitmapFont(ImagePaths.achievementFont);
					menuSprite.setSequence(0, 10, false, 1);
					menuSprite.setOffset(120, 37, 0, 1);
					menuSprite.setSequence(1, 0, true, 2);
					menuSprite.setOffset(55, GameConfig.deltaX[menuIndex], 0, 2);
					menuSprite.setDirty(2, true);
					itemLabels = new StringRenderer[3];
					for (int row = 0; row < 3; ++row)
					{
						final String label = DoudizhuTexts.childNames[row + pageOffset];
						itemLabels[row] = new StringRenderer(achievementFont, 3);
						itemLabels[row].setText(label);
						itemLabels[row].setPosition(55, GameConfig.deltaX[row], 3);
						stage.add(itemLabels[row]);
					}
					titleLabel = new StringRenderer(largeFont, 4);
					titleLabel.setText("\u6210\u5c31\u4e00\u89c8");
					titleLabel.setPosition(120, 28, 17);
					stage.add(titleLabel);
					dialogBox = new WrappedTextList(dialogFont, 4, 180, 140, false, 0);
					dialogBox.setPosition(120, 205, 17);
					dialogBox.wrapText(DoudizhuTexts.achievementDescriptions[pageOffset + menuIndex]);
					stage.add(dialogBox);
					itemCells = new SpriteLayer[9];
					itemSpriteSet = new SpriteSet();
					itemSpriteSet.load("/GameImg/item_panel.dat", new int[]
							{
									1
							}, new int[0]);
					itemAnim = new SpriteAnimator(itemSpriteSet, 9);
					stage.add(itemAnim);
					for (int row = 0; row < 3; ++row)
					{
						for (int col = 0; col < 3; ++col)
						{
							itemCells[row * 3 + col] = new SpriteLayer(240, 320, 1);
							itemCells[row * 3 + col].loadImage(new StringBuffer().append("/SupernaturalHouse/item_image/i").append(GameConfig.tileGroups[row + pageOffset][col]).append(".png").toString());
							itemCells[row * 3 + col].layout(GameConfig.deltaY[col], GameConfig.deltaX[row], 3);
							// Cells are laid out on a 3 x 3 grid: x from deltaY by column, y from
							// deltaX by row. Cell index row * 3 + col is also the animator slot.
							itemAnim.setOffset(GameConfig.deltaY[col], GameConfig.deltaX[row], 0, row * 3 + col);
							itemAnim.setSequence(1, 0, false, row * 3 + col);
							stage.add(itemCells[row * 3 + col]);
						}
					}
					houseSpriteSet = new SpriteSet();
					houseSpriteSet.load("/SupernaturalHouse/img_house.dat", new int[]
							{
									4
							}, new int[0]);
					houseAnim = new SpriteAnimator(houseSpriteSet, 2);
					houseAnim.setSequence(4, 2, false, 0);
					houseAnim.setSequence(4, 3, false, 1);
					houseAnim.setOffset(106, GameConfig.levelAnchor[0], 0, 0);
					houseAnim.setOffset(106, GameConfig.levelAnchor[1], 0, 1);
					stage.add(houseAnim);
					break;
				}
				case 13:
				{
					menuIndex = 0;
					menuSprite.setSequence(0, 11, false, 1);
					menuSprite.setOffset(120, 105, 0, 1);
					menuSprite.setSequence(0, 12, true, 2);
					menuSprite.setOffset(120, 122, 0, 2);
					menuSprite.setSequence(0, 13, true, 3);
					menuSprite.setOffset(120, 268, 0, 3);
					final String title = DoudizhuTexts.helpMenuItems[0];
					buttons = new StringRenderer[1];
					buttons[0] = StringRenderer.create(largeFont, title);
					buttons[0].setPosition(120, 94, 17);
					dialogBox = new WrappedTextList(dialogFont, 200, 170, 120, false, 0);
					dialogBox.setPosition(25, 130, 20);
					dialogBox.wrapText("\u7ecf\u5178\u724c\u7c7b\u6e38\u620f\uff1a\n\u6597\u5730\u4e3b\u662f\u4e09\u4eba\u6216\u56db\u4eba\u73a9\u7684\u7531\u5c11\u6570\u73a9\u5bb6\u5bf9\u6297\u591a\u6570\u73a9\u5bb6\u7684\u4e89\u5148\u578b\u724c\u7c7b\u6e38\u620f.\u57fa\u672c\u89c4\u5219\u7c7b\u4f3c\u4e8e\u201c\u4e89\u4e0a\u6e38\u201d.\n\n\u4e30\u5bcc\u7684\u6e38\u620f\u6a21\u5f0f\uff1a\n\u672c\u6e38\u620f\u5206\u4e3a\u60c5\u666f\u6a21\u5f0f\u3001\u70b8\u5f39\u6a21\u5f0f\u548c\u6311\u6218\u6a21\u5f0f.\u5e76\u4e14\u7a7f\u63d2\u4e86\u76ca\u667a\u5c0f\u6e38\u620f.\n\n\u53ef\u7231\u7684\u6545\u4e8b\u80cc\u666f\uff1a\n\u60c5\u666f\u6a21\u5f0f\u4e0b\u60a8\u53ef\u4ee5\u4f53\u9a8c\u5230\u9ea6\u515c\u5e26\u6765\u7684\u65e0\u9650\u4e50\u8da3!\n\n\u4e2a\u6027\u9c9c\u660e\u7684\u89d2\u8272\uff1a\n\u5728\u6e38\u620f\u4e2d\u4f60\u53ef\u4ee5\u548c\u4e0d\u540cAI\u7c7b\u578b\u7684\u89d2\u8272\u8fdb\u884c\u5bf9\u6218!\n\n\u5c0f\u6e38\u620f\uff1a\n\u5728\u5c0f\u6e38\u620f\u4e2d\u6240\u83b7\u5f97\u7684\u91d1\u5e01\u53ef\u4ee5\u5728\u3010\u795e\u5947\u5c0f\u5c4b\u3011\u8d2d\u4e70\u9053\u5177\u54e6!");
					refreshDialogButtons();
					stage.add(dialogBox);
					for (int index = 0; index < buttons.length; ++index)
					{
						stage.add(buttons[index]);
					}
					break;
				}
				case 14:
				{
					menuIndex = 0;
					menuSprite.setSequence(0, 11, false, 1);
					menuSprite.setOffset(120, 105, 0, 1);
					menuSprite.setSequence(0, 12, true, 2);
					menuSprite.setOffset(120, 122, 0, 2);
					menuSprite.setSequence(0, 13, true, 3);
					menuSprite.setOffset(120, 268, 0, 3);
					final String title = DoudizhuTexts.helpMenuItems[1];
					buttons = new StringRenderer[1];
					buttons[0] = StringRenderer.create(largeFont, title);
					buttons[0].setPosition(120, 94, 17);
					dialogBox = new WrappedTextList(dialogFont, 200, 170, 120, false, 0);
					dialogBox.setPosition(25, 130, 20);
					dialogBox.wrapText("\u65b9\u5411\u952e(\u5de6\u53f3)/\u6570\u5b57\u952e46\uff1a\n \u9009\u724c\n\u65b9\u5411\u952e(\u4e0a\u4e0b)/\u6570\u5b57\u952e28\uff1a\n\u6311\u724c\n\u786e\u5b9a\u952e/\u6570\u5b57\u952e5\uff1a\n\u51fa\u724c/\u8fc7\u724c\n*\u952e:\u51fa\u724c\u63d0\u793a\n\u5728\u6e38\u620f\u4e2d\u6309\u53f3\u8f6f\u952e\uff1a\n\u8c03\u51fa\u53d6\u6d88\u9053\u5177\u680f\n\n\u5c0f\u6e38\u620f\u4e2d\n\u65b9\u5411\u952e(\u5de6\u53f3)/\u6570\u5b57\u952e46\uff1a\n\u5de6\u53f3\u79fb\u52a8");
					refreshDialogButtons();
					stage.add(dialogBox);
					for (int index = 0; index < buttons.length; ++index)
					{
						stage.add(buttons[index]);
					}
					break;
				}
				case 15:
				{
					menuIndex = 0;
					menuSprite.setSequence(0, 11, false, 1);
					menuSprite.setOffset(120, 105, 0, 1);
					menuSprite.setSequence(0, 12, true, 2);
					menuSprite.setOffset(120, 122, 0, 2);
					menuSprite.setSequence(0, 13, true, 3);
					menuSprite.setOffset(120, 268, 0, 3);
					final String title = DoudizhuTexts.helpMenuItems[2];
					buttons = new StringRenderer[1];
					buttons[0] = StringRenderer.create(largeFont, title);
					buttons[0].setPosition(120, 94, 17);
					dialogBox = new WrappedTextList(dialogFont, 200, 170, 120, false, 0);
					dialogBox.setPosition(25, 130, 20);
					dialogBox.wrapText("\u724c\u70b9\u5927\u5c0f\uff1a\n\u5927\u602a>\u5c0f\u602a>2>A>K>Q>J>10\n>9>8>7>6>5>4>3\n\n\u4e09\u4eba\u6e38\u620f\u5141\u8bb8\u724c\u578b\n\u706b\u7bad\uff1a\u5927\u5c0f\u602a(\u6700\u5927\u7684\u724c)\n\u5927\u602a\u5c0f\u602a\n\u70b8\u5f39\uff1a\u56db\u5f20\u76f8\u540c\u7684\u724c\n6666\n\u5355\u5f20\uff1a\u5355\u5f20\u724c\n8\n\u5bf9\u5b50\uff1a\u4e24\u5f20\u76f8\u540c\u7684\u724c\n88\n\u4e09\u540c\u5f20\uff1a\u4e09\u5f20\u76f8\u540c\u7684\u724c\n444\n\u4e09\u5e26\u4e8c\uff1a\u4e09\u540c\u5f20+\u5bf9\u5b50.\n777+44\n\u4e09\u5e26\u4e00\uff1a\u4e09\u540c\u5f20+\u5355\u5f20.\nJJJ+9\n\u56db\u5e26\u4e8c\uff1a\u56db\u5f20\u76f8\u540c\u7684\u724c+\u4efb\u610f\u4e24\u7ec4\u5355\u5f20\u6216\u5bf9\u5b50\nKKKK+3+7 \u6216\uff1a5555+99+QQ\n\u5355\u987a\uff1a\u4e94\u5f20\u4ee5\u4e0a\u8fde\u7eed\u5355\u5f20\n3+4+5+6+7\n\u53cc\u987a\uff1a\u4e09\u7ec4\u4ee5\u4e0a\u8fde\u7eed\u5bf9\u5b50\n44+55+66\n\u4e09\u987a\uff1a\u4e24\u7ec4\u4ee5\u4e0a\u8fde\u7eed\u4e09\u5f20\n666+777\n\u98de\u673a\u5e26\u7fc5\u8180\uff1a\u4e09\u987a+\u540c\u7b49\u6570\u91cf\u7684\u5355\u5f20\u6216\u5bf9\u5b50\n777888+3344 \u6216\uff1a888999+57\n\u6ce8\uff1a\u5355\u987a\u3001\u53cc\u987a\u3001\u4e09\u987a\u548c\u98de\u673a\u5e26\u7fc5\u8180\u7684\u8fde\u7eed\u724c\u4e0d\u5305\u62ec2\u548c\u5927\u5c0f\u602a.\n\n\u56db\u4eba\u6e38\u620f\u5141\u8bb8\u724c\u578b\n(\u4e0d\u540c\u4e8e\u4e09\u4eba\u6e38\u620f\u4e4b\u5904)\n\u706b\u7bad\uff1a\u9700\u8981\u5927\u5c0f\u602a\u5404\u4e24\u5f20\n\u5927\u602a\u5927\u602a\u5c0f\u602a\u5c0f\u602a\n\u70b8\u5f39\u53ef\u4ee5\u7531\u56db\u5f20\u4ee5\u4e0a\u7ec4\u6210,\u5f20\u6570\u591a\u7684\u5927\u8fc7\u5f20\u6570\u5c11\u7684.\nAAAA \u6216\uff1a77777 \u6216\uff1aQQQQQQ\n\u4e0d\u5141\u8bb8\u4e09\u5e26\u4e00\u548c\u56db\u5e26\u4e8c.\nJJJ+9  \u00d7\nKKKK+3+7  \u00d7\n5555+99+QQ   \u00d7\n\u98de\u673a\u5e26\u7fc5\u8180\u4e0d\u5141\u8bb8\u5e26\u5355\u5f20\nJJJQQQ+44AA  \u221a\n888999+57    \u00d7\n\n\u53d1\u724c\u548c\u53eb\u724c\uff1a\n\u53d1\u724c\u65f6\u7559\u51e0\u5f20\u724c\u4f5c\u4e3a\u5e95\u724c(\u4e09/\u56db\u4eba\u5206\u522b\u75593/8\u5f20)!\u53ea\u6709\u5730\u4e3b\u624d\u80fd\u53d6\u8d70\u5e95\u724c.\u8c01\u5f53\u5730\u4e3b\u7531\u53eb\u5206\u6765\u51b3\u5b9a,\u53d1\u5230\u7ffb\u5f00\u7684\u724c\u7684\u5148\u53eb\u5206.\u53ef\u4ee5\u53eb1\u5206\u30012\u5206\u30013\u5206\u6216\u4e0d\u53eb.\u4e00\u8f6e\u7ed3\u675f,\u53eb\u5206\u6700\u9ad8\u8005\u6210\u4e3a\u5730\u4e3b.\u82e5\u90fd\u4e0d\u53eb\u5206\u5219\u91cd\u65b0\u53d1\u724c.\n\n\u80dc\u8d1f\u5224\u5b9a\u548c\u7ed3\u679c\u7edf\u8ba1\uff1a\n\u53eb\u724c\u7684\u5206\u6570\u79f0\u4e3a\u201c\u5e95\u5206\u201d!\u4e4b\u540e\u6bcf\u51fa\u4e00\u4e2a\u70b8\u5f39\u6216\u706b\u7bad\u8ba1\u5206\u7ffb\u756a,\u79f0\u4e3a\u201c\u500d\u5206\u201d!\u5148\u51fa\u5b8c\u6240\u6709\u724c\u7684\u4e00\u65b9\u8d62.\u5982\u679c\u5730\u4e3b\u8d62,\u5219\u6bcf\u4e2a\u519c\u6c11\u8981\u8f93\u7ed9\u5730\u4e3b\uff1a\u5e95\u5206\u00d7\u500d\u5206.\u540c\u7406,\u5982\u679c\u519c\u6c11\u8d62,\u5219\u5730\u4e3b\u8981\u8f93\u7ed9\u6bcf\u4e2a\u519c\u6c11\uff1a\u5e95\u5206\u00d7\u500d\u5206~!\u6ce8\uff1a\u56db\u4eba\u6e38\u620f\u65f66\u5f20\u62166\u5f20\u4ee5\u4e0a\u7684\u70b8\u5f39\u624d\u7ffb\u756a\u8ba1\u5206.\n\n\u60c5\u666f\u6a21\u5f0f\uff1a\n\u6839\u636e\u73a9\u5bb6\u5728\u6b64\u6a21\u5f0f\u7684\u6210\u7ee9,\u5c06\u4f1a\u7ed9\u73a9\u5bb6\u5448\u73b0\u4e0d\u540c\u7684\u7ed3\u5c40!\u6b64\u6a21\u5f0f\u53ef\u4ee5\u81ea\u7531\u7684\u8d2d\u4e70\u548c\u4f7f\u7528\u9053\u5177!\n\n\u70b8\u5f39\u6a21\u5f0f\uff1a\n\u73a9\u5bb6\u53ef\u4ee5\u5728\u6b64\u6a21\u5f0f\u4eab\u53d7\u5230\u70b8\u5f39\u4e16\u754c\u7684\u723d\u5feb!\u8fd8\u5728\u4e3a\u6ca1\u6709\u597d\u724c\u800c\u82e6\u607c\u5417?\u8d76\u5feb\u6765\u4f53\u9a8c\u5427!\n\n\u6311\u6218\u6a21\u5f0f\uff1a\n\u73a9\u5bb6\u53ef\u4ee5\u7528\u4e00\u4e2a\u4eba\u7269\u6311\u6218\u591a\u5c11\u89d2\u8272\u5462?\u8ba9\u81ea\u5df1\u7684\u6597\u5730\u4e3b\u5b9e\u529b\u5728\u6b64\u5f97\u4ee5\u4f53\u73b0\u5427!\u901a\u8fc7\u4e0d\u65ad\u7684\u6311\u6218!\u4f1a\u83b7\u5f97\u610f\u60f3\u4e0d\u5230\u7684\u6210\u5c31\u79f0\u53f7\u54e6!\u6311\u6218\u5b8c\u540e\u7684\u6570\u636e\u4e5f\u4f1a\u81ea\u52a8\u8bb0\u5f55\u5728\u6392\u884c\u699c\u4e2d!\n\n\u5c0f\u6e38\u620f\uff1a\n\u5c0f\u6e38\u620f\u4e2d,\u73a9\u5bb6\u53ef\u4ee5\u901a\u8fc7\u65b9\u5411\u952e\u6765\u63a7\u5236\u9ea6\u515c\u79fb\u52a8!\u5f53\u83b7\u5f97\u5c0f\u5305\u65f6,\u5c0f\u5305\u6570\u91cf\u52a01\uff1b\u83b7\u5f97\u9e21\u817f\u65f6,\u901f\u5ea6\u63d0\u5347\uff1b\u83b7\u5f97\u84b8\u7b3c\u65f6,\u5305\u5b50\u6570\u91cf\u52a08\uff1b\u83b7\u5f97\u87d1\u8782\u65f6,\u6e38\u620f\u7ed3\u675f!\u7ed3\u675f\u540e\u4f1a\u6839\u636e\u4f60\u6240\u83b7\u5f97\u7684\u5305\u5b50\u6570\u6765\u6362\u7b97\u6210\u76f8\u5e94\u7684\u91d1\u5e01!\u5f97\u5230\u7684\u91d1\u5e01\u53ef\u4ee5\u5728\u3010\u795e\u5947\u5c0f\u5c4b\u3011\u4e2d\u8d2d\u4e70\u9053\u5177!\u6ce8\u610f\uff1a\u53ea\u6709\u5728\u60c5\u666f\u6a21\u5f0f\u4e2d\u624d\u80fd\u4f53\u9a8c\u5230!\u5e76\u4e14\u6bcf\u901a\u8fc7\u4e00\u4e2a\u573a\u666f,\u53ea\u80fd\u8fdb\u5165\u4e00\u6b21\u5c0f\u6e38\u620f!");
					refreshDialogButtons();
					stage.add(dialogBox);
					for (int index = 0; index < buttons.length; ++index)
					{
						stage.add(buttons[index]);
					}
					break;
				}
				case 16:
				{
					menuIndex = 0;
					menuSprite.setSequence(0, 11, false, 1);
					menuSprite.setOffset(120, 105, 0, 1);
					menuSprite.setSequence(0, 12, true, 2);
					menuSprite.setOffset(120, 122, 0, 2);
					menuSprite.setSequence(0, 13, true, 3);
					menuSprite.setOffset(120, 268, 0, 3);
					final String title = DoudizhuTexts.helpMenuItems[3];
					buttons = new StringRenderer[1];
					buttons[0] = StringRenderer.create(largeFont, title);
					buttons[0].setPosition(120, 94, 17);
					dialogBox = new WrappedTextList(dialogFont, 200, 170, 120, false, 0);
					dialogBox.setPosition(25, 130, 20);
					dialogBox.wrapText("\u5728\u60c5\u666f\u6a21\u5f0f\u4e2d,\u73a9\u5bb6\u53ef\u4ee5\u7528\u91d1\u5e01\u6765\u8d2d\u4e70\u9053\u5177!\u4f46\u662f\u6700\u591a\u53ea\u80fd\u8d2d\u4e70\u4e94\u79cd\u4e0d\u540c\u7684\u9053\u5177!\u6bcf\u79cd\u9053\u5177\u6240\u6301\u6709\u7684\u6570\u91cf\u6700\u591a\u662f9\u4e2a!\u5f53\u67d0\u79cd\u9053\u5177\u8d2d\u4e70\u6570\u8fc7\u591a\u6216\u8fc7\u5c11\u65f6,\u5176\u4ef7\u683c\u4e5f\u4f1a\u5bf9\u5e94\u7684\u63d0\u9ad8\u548c\u4e0b\u964d!");
					refreshDialogButtons();
					stage.add(dialogBox);
					for (int index = 0; index < buttons.length; ++index)
					{
						stage.add(buttons[index]);
					}
					break;
				}
				case 17:
				{
					menuIndex = 0;
					menuSprite.setSequence(0, 11, false, 1);
					menuSprite.setOffset(120, 105, 0, 1);
					menuSprite.setSequence(0, 12, true, 2);
					menuSprite.setOffset(120, 122, 0, 2);
					menuSprite.setSequence(0, 13, true, 3);
					menuSprite.setOffset(120, 268, 0, 3);
					final String title = DoudizhuTexts.helpMenuItems[4];
					buttons = new StringRenderer[1];
					buttons[0] = StringRenderer.create(largeFont, title);
					buttons[0].setPosition(120, 94, 17);
					dialogBox = new WrappedTextList(dialogFont, 200, 170, 120, false, 0);
					dialogBox.setPosition(25, 130, 20);
					dialogBox.wrapText("\u5728\u3010\u6311\u6218\u6a21\u5f0f\u3011\u6216\u3010\u70b8\u5f39\u6a21\u5f0f\u3011\u4e2d\u60a8\u53ef\u4ee5\u4f7f\u7528\u81ea\u5df1\u559c\u7231\u7684\u89d2\u8272\u6765\u8fdb\u884c\u6e38\u620f,\u5e76\u83b7\u5f97\u79f0\u53f7!\u76f8\u5e94\u79f0\u53f7\u4f1a\u5bf9\u5e94\u4e0d\u540c\u7684\u4e09\u4e2a\u9053\u5177!\u5f53\u67d0\u4e2a\u89d2\u8272\u83b7\u5f97\u67d0\u4e00\u79f0\u53f7\u65f6!\u4e0b\u4e00\u6b21\u5728\u3010\u6311\u6218\u6a21\u5f0f\u3011\u4e2d\u5c31\u53ef\u4ee5\u9009\u62e9\u6b64\u79f0\u53f7\u6765\u8fdb\u884c\u6e38\u620f!");
					refreshDialogButtons();
					stage.add(dialogBox);
					for (int index = 0; index < buttons.length; ++index)
					{
						stage.add(buttons[index]);
					}
					break;
				}
				case 18:
				{
					menuIndex = 1;
					menuSprite.setSequence(0, 9, false, 1);
					menuSprite.setOffset(120, 112, 0, 1);
					menuSprite.setSequence(0, 1, false, 2);
					menuSprite.setOffset((menuIndex == 0) ? 88 : 150, 140, 0, 2);
					buttons = new StringRenderer[3];
					final String title = DoudizhuTexts.pauseMenuItems[2];
					buttons[0] = StringRenderer.create(largeFont, title);
					buttons[0].setPosition(120, 99, 17);
					buttons[1] = StringRenderer.create(smallFont, "\u662f");
					buttons[1].setPosition(88, 140, 17);
					buttons[2] = StringRenderer.create(largeFont, "\u5426");
					buttons[2].setPosition(150, 140, 17);
					for (int index = 0; index < buttons.length; ++index)
					{
						stage.add(buttons[index]);
					}
					break;
				}
				case 19:
				{
					menuIndex = 1;
					menuSprite.setSequence(0, 9, false, 1);
					menuSprite.setOffset(120, 112, 0, 1);
					menuSprite.setSequence(0, 1, false, 2);
					menuSprite.setOffset((menuIndex == 0) ? 88 : 150, 140, 0, 2);
					buttons = new StringRenderer[3];
					final String title = DoudizhuTexts.continueMenuItems[1];
					buttons[0] = StringRenderer.create(largeFont, title);
					buttons[0].setPosition(120, 99, 17);
					buttons[1] = StringRenderer.create(smallFont, "\u662f");
					buttons[1].setPosition(88, 140, 17);
					buttons[2] = StringRenderer.create(largeFont, "\u5426");
					buttons[2].setPosition(150, 140, 17);
					for (int index = 0; index < buttons.length; ++index)
					{
						stage.add(buttons[index]);
					}
					break;
				}
				default:
					break;
			}
			// Back from one of their pages, the settings and help lists select the row that
			// opened it, as the page left it in menuIndex.
			if (screenId == 5 || screenId == 8)
			{
				for (int index = 0; index < menuIndex; ++index)
				{
					// For example menuIndex 2, left by help page 402, gives two passes. Each pass
					// is one down input followed by an idle one.
					menuList.handleInput(false, true, false, false);
					menuList.handleInput(false, false, false, false);
				}
			}
			updateScene();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	// clouds
	private void updateClouds()
	{
		openingScene.updateText();
		bottomCloud.placeFrame(0, -120 + (scrollTick << 1) % 480, 280, 3);
		bottomCloud.placeFrame(1, -120 + ((scrollTick << 1) + 240) % 480, 280, 3);
		mcdullCloud.placeFrame(0, GameConfig.pairCoords[0][0] + scrollTick % 4 / 2, GameConfig.pairCoords[0][1] - scrollTick % 4 / 2, 0);
		cloverCloud.placeFrame(0, GameConfig.pairCoords[1][0] - scrollTick % 4 / 2, GameConfig.pairCoords[1][1] + scrollTick % 4 / 2, 0);
		++scrollTick;
		if (scrollTick > 240)
		{
			scrollTick = 0;
		}
	}

	/**
	 * Starts a load toward target. scene is set to 98 directly, not through changeScene, so the
	 * current stage stays and the loading animation is drawn on top of it until phase 0 ends.
	 */
	public final void startLoading(final int target)
	{
		try
		{
			SoundManager.stopBgm();
			SoundManager.getInstance().stopSe();
			loadTarget = target;
			scene = 98;
			loadingSprites = new SpriteSet();
			loadingSprites.load("/Loading/loading.dat", null, new int[0]);
			loadingAnim = new SpriteAnimator(loadingSprites, 4);
			loadingAnim.setSequence(0, 0, false, 0);
			stage.add(loadingAnim);
			loadPhase = 0;
			loadProgress = 0;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Phase 0 waits for the first loading animation, then swaps in a fresh display list of
	 * capacity 70 and creates the target's main object. Phase 1 builds one step per frame:
	 * loadProgress 0 to 98 in steps of 2, 50 frames in all. Phase 2 frees the animation, calls
	 * changeScene(target) and attaches the target's sprites.
	 */
	private void updateLoading()
	{
		try
		{
			switch (loadPhase)
			{
				case 0:
				{
					if (loadingAnim.isFinished(0))
					{
						clearStage();
						stage = null;
						stage = new DrawableList(0, 0, 70);
						loadingAnim.setSequence(0, 1, false, 0);
						stage.add(loadingAnim);
						loadingBarX = -204;
						loadingAnim.setSequence(1, 0, true, 1);
						loadingAnim.setSequence(2, 0, true, 2);
						loadingAnim.setSequence(0, 2, false, 3);
						loadingAnim.setOffset(loadingBarX, 303, 0, 1);
						loadingAnim.setOffset(120, 160, 0, 2);
						switch (loadTarget)
						{
							case 3:
							{
								mapScene = null;
								System.gc();
								MainCanvas.playerCharacter = 0;
								battleScene = new BattleScreen(this, 0, currentChoice);
								break;
							}
							case 4:
							{
								if (selectionScreen != null)
								{
									selectionScreen.releaseLayers();
									selectionScreen = null;
								}
								int slot;
								if (battleIndex % 3 != 2)
								{
									// Outside every third battle, it draws ArrayUtil.randomInt(13)
									// until the value matches neither recent slot nor 3, 7 or 11.
									// When battleIndex % 3 is 2 (the third, sixth battle and so
									// on), it picks 3 if randomInt(3) is 0, else 7 if randomInt(2)
									// is 1, else 11.
									for (slot = ArrayUtil.randomInt(13); slot == recentSlots[0] || slot == recentSlots[1] || slot == 3 || slot == 7 || slot == 11; slot = ArrayUtil.randomInt(13))
									{
									}
								}
								else if (ArrayUtil.randomInt(3) == 0)
								{
									slot = 3;
								}
								else if (ArrayUtil.randomInt(2) == 1)
								{
									slot = 7;
								}
								else
								{
									slot = 11;
								}
								// The two most recent slots are kept alternately: battles 0, 2, 4
								// write index 0 and battles 1, 3, 5 write index 1.
								recentSlots[battleIndex % 2] = (byte)slot;
								++battleIndex;
								currentChoice = (byte)slot;
								battleScene = new BattleScreen(this, 1, slot);
								break;
							}
							case 5:
							{
								if (selectionScreen != null)
								{
									selectionScreen.releaseLayers();
									selectionScreen = null;
								}
								int slot;
								if (battleIndex % 3 != 2)
								{
									for (slot = ArrayUtil.randomInt(13); slot == recentSlots[0] || slot == recentSlots[1] || slot == 3 || slot == 7 || slot == 11; slot = ArrayUtil.randomInt(13))
									{
									}
								}
								else if (ArrayUtil.randomInt(3) == 0)
								{
									slot = 3;
								}
								else if (ArrayUtil.randomInt(2) == 1)
								{
									slot = 7;
								}
								else
								{
									slot = 11;
								}
								recentSlots[battleIndex % 2] = (byte)slot;
								++battleIndex;
								currentChoice = (byte)slot;
								battleScene = new BattleScreen(this, 2, slot);
								break;
							}
							case 7:
							{
								if (houseScreen != null)
								{
									houseScreen.release();
									houseScreen = null;
								}
								if (miniGame != null)
								{
									miniGame.release();
									miniGame = null;
								}
								if (battleScene != null)
								{
									// A battle that ended with exitState 34 or 35 is released with
									// dispose2, and any other with dispose.
									if (battleScene.exitState != 35 && battleScene.exitState != 34)
									{
										battleScene.dispose();
									}
									else
									{
										battleScene.dispose2();
									}
									battleScene = null;
								}
								System.gc();
								mapScene = new MapScene(this);
								// Reloads the saved record so the map sees what the battle or mini
								// game saved.
								loadGame();
								break;
							}
							case 8:
							{
								mapScene = null;
								System.gc();
								miniGame = new PigMiniGame(this);
								layersDirty = false;
								break;
							}
							case 9:
							{
								mapScene = null;
								System.gc();
								houseScreen = new HouseScreen(this);
								break;
							}
							case 10:
							{
								if (battleScene != null)
								{
									battleScene.dispose();
									battleScene = null;
								}
								selectionScreen = new SelectionScreen(this, playMode);
								break;
							}
							case 12:
							{
								openingScene = new OpeningScene();
								break;
							}
						}
						loadPhase = 1;
					}
					break;
				}
				case 1:
				{
					loadingBarX += 10;
					if (loadingBarX > 480)
					{
						loadingBarX = 0;
					}
					loadingAnim.setOffset(loadingBarX, 303, 0, 1);
					switch (loadTarget)
					{
						case 2:
						{
							stepTowards(loadProgress);
							break;
						}
						case 3:
						case 4:
						case 5:
						{
							battleScene.initStage(loadProgress);
							break;
						}
						case 7:
						{
							mapScene.handleCommand(loadProgress, currentChoice);
							break;
						}
						case 8:
						{
							miniGame.loadStage(loadProgress);
							break;
						}
						case 9:
						{
							houseScreen.setupStage(loadProgress);
							break;
						}
						case 10:
						{
							selectionScreen.loadStage(loadProgress);
							break;
						}
						case 12:
						{
							openingScene.loadStage(loadProgress);
							break;
						}
					}
					loadProgress += 2;
					// The bar frame follows progress. Once loadProgress has risen to 50, sequence
					// 2 + 50 / 10 = 7 is shown; at 100 the last frame is 12.
					loadingAnim.setSequence(0, 2 + loadProgress / 10, false, 3);
					if (loadProgress >= 100)
					{
						loadPhase = 2;
					}
					break;
				}
				case 2:
				{
					loadingAnim.release();
					loadingAnim = null;
					changeScene(loadTarget);
					switch (loadTarget)
					{
						case 2:
						{
							clampCamera(2, -1);
							break;
						}
						case 3:
						case 4:
						case 5:
						{
							battleScene.registerSprites();
							break;
						}
						case 7:
						{
							mapScene.detachLayers();
							break;
						}
						case 8:
						{
							miniGame.registerSprites();
							break;
						}
						case 9:
						{
							houseScreen.addSprites();
							break;
						}
						case 10:
						{
							selectionScreen.addToScreen();
							break;
						}
						case 12:
						{
							openingScene.draw(stage, true);
							break;
						}
					}
					updateScene();
					break;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void updateScene()
	{
		// Runs only after clampCamera has set layersDirty. The softKeyBar, softKeyLabels and message
		// label are appended if missing, so they draw above whatever the scene just added. The
		// softKeyBar frame is hidden during loading.
		if (layersDirty)
		{
			if (scene == 98 || loadPhase == 8)
			{
				softKeyBar.setFrameVisible(0, false);
			}
			else
			{
				softKeyBar.setFrameVisible(0, true);
			}
			if (stage.indexOf(softKeyBar) == -1)
			{
				stage.add(softKeyBar);
				softKeyBar.placeFrame(0, 120, 320, 33);
			}
			if (stage.indexOf(softKeyLabels) == -1)
			{
				stage.add(softKeyLabels);
			}
			if (stage.indexOf(messageLabel) == -1)
			{
				stage.add(messageLabel);
			}
		}
	}

	/**
	 * Builds the new scene. The stage is cleared except for loading (98), the pause menu and its
	 * pages (6, 60 to 63) and 97, which all draw over the current stage. The hint is cleared and
	 * musicFrames reset. scene is assigned only at the end, so it still holds the old id while
	 * building. pressedKeys is zeroed so the key that caused the change is not handled again this
	 * frame.
	 */
	public final void changeScene(final int sceneId)
	{
		System.out.println(new StringBuffer().append("prep ").append(sceneId).toString());
		musicFrames = 0;
		if (sceneId != 98 && sceneId != 6 && sceneId != 97 && sceneId != 60 && sceneId != 61 && sceneId != 62 && sceneId != 63)
		{
			clearStage();
		}
		if (messageLabel != null)
		{
			clearMessage();
		}
		switch (sceneId)
		{
			case 1:
			{
				openingScene = null;
				clampCamera(2, -1);
				break;
			}
			case 2:
			{
				clampCamera(2, -1);
				buildScene(0, true);
				break;
			}
			case 3:
			case 4:
			{
				clampCamera(0, 1);
				break;
			}
			case 5:
			{
				clampCamera(0, -1);
				break;
			}
			case 6:
			{
				buildPauseMenu();
				break;
			}
			case 7:
			{
				showMessage("\u6309\u786e\u8ba4\u952e\u6216\u8005\u5de6\u8f6f\u952e\u53ef\u4ee5\u8fdb\u5165\u6709\u63d0\u793a\u6587\u5b57\u7684\u5173\u5361,\u53f3\u8f6f\u952e\u8fd4\u56de\u5230\u6e38\u620f\u7684\u6807\u9898\u753b\u9762");
				clampCamera(2, 3);
				break;
			}
			case 9:
			{
				showMessage(DoudizhuTexts.cardCollectionHints[0]);
				if (MainCanvas.tipsOn)
				{
					clampCamera(-1, -1);
					break;
				}
				clampCamera(-1, 5);
				break;
			}
			case 10:
			{
				if (playMode == 2)
				{
					showMessage("\u6309\u5de6\u53f3\u952e\u9009\u62e9\u60a8\u7684\u89d2\u8272!");
				}
				else if (playMode == 1)
				{
					showMessage("\u6309\u5de6\u53f3\u952e\u9009\u62e9\u60a8\u7684\u89d2\u8272! \u6309\u4e0a\u4e0b\u952e\u9009\u62e9\u79f0\u53f7!");
				}
				clampCamera(2, 3);
				break;
			}
			case 11:
			{
				endingScene = new EndingScene(this);
				endingScene.setMode(0);
				break;
			}
			case 14:
			{
				endingScene = new EndingScene(this);
				endingScene.setMode(3);
				battleScene = null;
				break;
			}
			case 15:
			{
				endingScene = new EndingScene(this);
				endingScene.setMode(2);
				battleScene = null;
				break;
			}
			case 16:
			{
				endingScene = new EndingScene(this);
				endingScene.setMode(1);
				battleScene = null;
				break;
			}
			case 17:
			{
				// Item 0 of the title list uses the large font and the rest the small one. With
				// slideOffset 200, even items start at x 320 and odd ones at -80, off screen until
				// scene 17 slides them in.
				openingScene.unload();
				openingScene.initTitle();
				titleItems = new StringRenderer[DoudizhuTexts.mainMenuItems.length];
				slideOffset = 200;
				for (int index = 0; index < titleItems.length; ++index)
				{
					if (index == 0)
					{
						titleItems[index] = StringRenderer.create(largeFont, DoudizhuTexts.mainMenuItems[index]);
					}
					else
					{
						titleItems[index] = StringRenderer.create(smallFont, DoudizhuTexts.mainMenuItems[index]);
					}
					if (index % 2 == 0)
					{
						titleItems[index].setPosition(120 + slideOffset, 105 + index * 25, 17);
					}
					else
					{
						titleItems[index].setPosition(120 - slideOffset, 105 + index * 25, 17);
					}
				}
				if (menuSprite != null)
				{
					for (int index = 0; index < menuSprite.getCount(); ++index)
					{
						menuSprite.setDirty(index, false);
					}
				}
				stage.add(background);
				stage.add(bottomCloud);
				stage.add(mcdullCloud);
				stage.add(cloverCloud);
				openingScene.draw(stage, false);
				openingScene.drawText(stage);
				for (int index = 0; index < titleItems.length; ++index)
				{
					stage.add(titleItems[index]);
				}
				break;
			}
			case 20:
			{
				clampCamera(2, 3);
				buildScene(1, true);
				break;
			}
			case 21:
			{
				clampCamera(2, 3);
				buildScene(2, true);
				break;
			}
			case 22:
			{
				buildScene(3, true);
				clampCamera(-1, 3);
				break;
			}
			case 23:
			{
				clampCamera(2, 3);
				buildScene(8, true);
				break;
			}
			case 24:
			{
				buildScene(5, true);
				clampCamera(2, 3);
				break;
			}
			case 25:
			{
				buildScene(6, true);
				clampCamera(-1, 3);
				break;
			}
			case 26:
			{
				buildScene(7, true);
				showMessage(DoudizhuTexts.exitOptions[0]);
				clampCamera(2, 3);
				break;
			}
			case 27:
			{
				try
				{
					SoundManager.stopBgm();
					SoundManager.getInstance().stopSe();
					musicFrames = 0;
					break;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					break;
				}
			}
			case 60:
			{
				System.out.println("prep pause setting");
				try
				{
					buildScene(4, false);
					clampCamera(2, 3);
					break;
				}
				catch (Exception ex)
				{
					System.out.println("pause error in setting");
					ex.printStackTrace();
					break;
				}
			}
			case 61:
			{
				System.out.println("prep pause rule");
				buildScene(15, false);
				clampCamera(-1, 3);
				break;
			}
			case 62:
			{
				System.out.println("prep pause return");
				buildScene(18, false);
				showMessage(DoudizhuTexts.exitOptions[1]);
				break;
			}
			case 63:
			{
				System.out.println("prep pause quit");
				saveGame();
				buildScene(7, false);
				showMessage(DoudizhuTexts.exitOptions[0]);
				clampCamera(2, 3);
				break;
			}
			case 200:
			{
				clampCamera(2, 3);
				buildScene(9, true);
				break;
			}
			case 201:
			{
				// Starting the character list resets the battle count and sets difficulty to 1
				// with unlockLevel 0.
				battleIndex = 0;
				difficulty = 1;
				unlockLevel = 0;
				selectedDifficulty = difficulty;
				clampCamera(2, 3);
				buildScene(10, true);
				break;
			}
			case 300:
			{
				buildScene(4, true);
				clampCamera(2, 3);
				break;
			}
			case 301:
			{
				buildScene(11, true);
				showMessage(DoudizhuTexts.exitOptions[2]);
				clampCamera(2, 3);
				break;
			}
			case 400:
			{
				buildScene(13, true);
				clampCamera(-1, 3);
				break;
			}
			case 401:
			{
				buildScene(14, true);
				clampCamera(-1, 3);
				break;
			}
			case 402:
			{
				buildScene(15, true);
				clampCamera(-1, 3);
				break;
			}
			case 403:
			{
				buildScene(16, true);
				clampCamera(-1, 3);
				break;
			}
			case 404:
			{
				buildScene(17, true);
				clampCamera(-1, 3);
				break;
			}
			case 2001:
			{
				// Without saved progress nothing is built, and run() starts a new game on the next
				// frame over the cleared stage.
				if (progressData[1] == 1)
				{
					buildScene(19, true);
					showMessage(DoudizhuTexts.exitOptions[3]);
				}
				clampCamera(2, 3);
				break;
			}
			case 3001:
			{
				buildScene(12, true);
				clampCamera(-1, 3);
				break;
			}
			default:
				break;
		}
		pressedKeys = 0;
		scene = sceneId;
		System.out.println(new StringBuffer().append("prep over ").append(sceneId).toString());
	}

	public final void showMessage(final String text)
	{
		messageLabel.setText(text);
	}

	/**
	 * Clears the text and resets the label. changeScene calls this before each scene, so a hint
	 * lasts only until the next scene change.
	 */
	public final void clearMessage()
	{
		messageLabel.setText("");
		messageLabel.reset();
	}

	/**
	 * Text wider than the window (timerAnchor[0]) scrolls left 2 px per frame. messageX is the
	 * text centre, since anchor 17 is HCENTER|TOP. Once the right edge passes hintAnchorAlt[0], the
	 * text restarts with its left edge at the window's right edge. Example: anchor 120, window
	 * 200, text 300 wide. The text scrolls until messageX drops below -30, then jumps to 120 + 100
	 * + 150 = 370.
	 */
	public final void layoutMessage()
	{
		if (messageLabel == null)
		{
			return;
		}
		if (messageLabel.getTextWidth() > GameConfig.timerAnchor[0])
		{
			messageX -= 2;
			if (GameConfig.hintAnchorAlt[0] - messageX > messageLabel.getTextWidth() / 2)
			{
				messageX = GameConfig.hintAnchorAlt[0] + GameConfig.timerAnchor[0] / 2 + messageLabel.getTextWidth() / 2;
			}
			messageLabel.setPosition(messageX, GameConfig.hintAnchorAlt[1], 17);
			return;
		}
		messageX = GameConfig.hintAnchorAlt[0];
		messageLabel.setPosition(messageX, GameConfig.hintAnchorAlt[1], 17);
	}

	/**
	 * Sets the two soft-key label frames, leftLabel at areaRect and rightLabel at areaRectAlt. It then
	 * marks the overlay layers so the next updateScene call re-adds them.
	 */
	public final void clampCamera(final int leftLabel, final int rightLabel)
	{
		softKeyLabels.setAnimFrame(GameConfig.areaRect[0], GameConfig.areaRect[1], 0, 6, leftLabel, 0, false);
		softKeyLabels.setAnimFrame(GameConfig.areaRectAlt[0], GameConfig.areaRectAlt[1], 0, 6, rightLabel, 1, false);
		layersDirty = true;
	}

	/**
	 * Stops all sound and raises both pause flags. run() handles pauseRequested first, opening the
	 * pause menu where it can. suspended then holds the black screen until a confirm key is
	 * pressed.
	 */
	public final void hideNotify()
	{
		try
		{
			SoundManager.stopBgm();
			SoundManager.getInstance().stopSe();
			musicFrames = 0;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		MainCanvas.pauseRequested = true;
		MainCanvas.suspended = true;
	}

	public final void showNotify()
	{
	}

	/**
	 * True if any bit of key was pressed this frame. A mask can test several keys at once, for
	 * example 65552 (FIRE or NUM5).
	 */
	public static boolean isKeyPressed(final int key)
	{
		if ((MainCanvas.pressedKeys & key) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Same test against heldKeys, which persists across frames until a release.
	 */
	public static boolean isKeyHeld(final int key)
	{
		if ((MainCanvas.heldKeys & key) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Edges are inclusive. Left 0 with width 60 covers x 0 to 60, so x 60 falls in two
	 * neighbouring zones.
	 */
	private static boolean inRect(final int x, final int y, final int left, final int top, final int width, final int height)
	{
		if (x >= left && x <= left + width && y >= top && y <= top + height)
		{
			return true;
		}
		return false;
	}

	/**
	 * Touch zones on the 240 x 320 screen. The bottom 40 px hold soft left (0 to 60), star (60 to
	 * 180) and soft right (180 to 240). The area above is split into a NUM1 half and a NUM9 half.
	 * A point on a shared edge, such as y 280, hits more than one zone.
	 */
	protected final void pointerPressed(final int x, final int y)
	{
		if (inRect(x, y, 0, 280, 60, 40))
		{
			setKey(softLeftKeyCode, true);
		}
		if (inRect(x, y, 180, 280, 60, 40))
		{
			setKey(softRightKeyCode, true);
		}
		if (inRect(x, y, 60, 280, 120, 40))
		{
			setKey(KEY_STAR, true);
		}
		if (inRect(x, y, 0, 0, 120, 280))
		{
			setKey(KEY_NUM1, true);
		}
		if (inRect(x, y, 120, 0, 120, 280))
		{
			setKey(KEY_NUM9, true);
		}
	}

	/**
	 * Any release on screen sends a release for both soft keys, whichever zone was pressed.
	 */
	protected final void pointerReleased(final int x, final int y)
	{
		if (inRect(x, y, 0, 0, 240, 320))
		{
			setKey(softLeftKeyCode, false);
			setKey(softRightKeyCode, false);
		}
	}

	protected final void keyPressed(final int keyCode)
	{
		setKey(keyCode, true);
	}

	protected final void keyReleased(final int keyCode)
	{
		setKey(keyCode, false);
	}

	/**
	 * Drops all pending and held input. run() calls it around pause handling so keys pressed
	 * before the pause are not replayed.
	 */
	final void clearInput()
	{
		MainCanvas.pressedKeys = 0;
		MainCanvas.heldKeys = 0;
		frameKeys = 0;
	}

	private synchronized void setKey(final int key, final boolean down)
	{
		// keyDown keeps only the last event's state, and run() applies it to every bit collected
		// since the previous frame. A release that arrives before run() has merged a press is held
		// back until that merge, so a press and release within one frame still count as a press.
		if (!down && keyDown && frameKeys != 0)
		{
			releasedKey = key;
			return;
		}
		keyDown = down;
		// The soft keys set their own bits and return before getGameAction, so they never add a
		// direction or fire bit.
		if (key == softLeftKeyCode)
		{
			frameKeys |= 0x4000;
			return;
		}
		if (key == softRightKeyCode)
		{
			frameKeys |= 0x8000;
			return;
		}
		switch (key)
		{
			case KEY_POUND:
			{
				frameKeys |= 0x1000;
				break;
			}
			case KEY_STAR:
			{
				frameKeys |= 0x2000;
				break;
			}
			case KEY_NUM0:
			{
				frameKeys |= 0x80;
				break;
			}
			case KEY_NUM1:
			{
				frameKeys |= 0x100;
				break;
			}
			case KEY_NUM2:
			{
				frameKeys |= 0x200;
				break;
			}
			case KEY_NUM3:
			{
				frameKeys |= 0x400;
				break;
			}
			case KEY_NUM4:
			{
				frameKeys |= 0x800;
				break;
			}
			case KEY_NUM5:
			{
				frameKeys |= 0x10000;
				break;
			}
			case KEY_NUM6:
			{
				frameKeys |= 0x20000;
				break;
			}
			case KEY_NUM7:
			{
				frameKeys |= 0x40000;
				break;
			}
			case KEY_NUM8:
			{
				frameKeys |= 0x80000;
				break;
			}
			case KEY_NUM9:
			{
				frameKeys |= 0x100000;
				break;
			}
		}
		try
		{
			// getGameAction throws IllegalArgumentException for a key code that is not valid. The
			// catch keeps any digit bit already set for that key.
			switch (getGameAction(key))
			{
				case UP:
				{
					frameKeys |= 0x4;
					break;
				}
				case LEFT:
				{
					frameKeys |= 0x1;
					break;
				}
				case RIGHT:
				{
					frameKeys |= 0x2;
					break;
				}
				case DOWN:
				{
					frameKeys |= 0x8;
					break;
				}
				case FIRE:
				{
					frameKeys |= 0x10;
					break;
				}
				case GAME_A:
				{
					frameKeys |= 0x20;
					break;
				}
				case GAME_B:
				{
					frameKeys |= 0x40;
					break;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Writes the whole save as 114 bytes in a fixed order that loadGame reads back field by field,
	 * and replaces record 1. The store is opened without create, so it must already exist;
	 * loadGame creates it on first run.
	 */
	public final void saveGame()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("Mcdull", false);
		}
		catch (Exception ex)
		{
			System.out.println("error");
			ex.printStackTrace();
		}
		try
		{
			// 114 is the exact record length, so the stream never grows.
			final ByteArrayOutputStream stream = new ByteArrayOutputStream(114);
			final DataOutputStream data;
			(data = new DataOutputStream(stream)).writeBoolean(MainCanvas.soundOn);
			data.writeBoolean(MainCanvas.musicOn);
			data.writeByte(MainCanvas.volumeLevel);
			data.writeInt(MainCanvas.totalScore);
			data.write(recordData, 0, recordData.length);
			data.write(rankingData, 0, rankingData.length);
			data.write(historyData, 0, historyData.length);
			data.write(progressData, 0, progressData.length);
			data.write(achievementData, 0, achievementData.length);
			data.write(slotItemIds, 0, slotItemIds.length);
			data.write(slotCardIds, 0, slotCardIds.length);
			for (int index = 0; index < 5; ++index)
			{
				data.writeInt(slotPoints[index]);
			}
			data.write(slotMultipliers, 0, slotMultipliers.length);
			data.writeByte(currentChoice);
			data.writeByte(landlordWins);
			data.writeByte(farmerWins);
			data.writeBoolean(bonusFlag);
			data.writeBoolean(MainCanvas.tipsOn);
			data.writeBoolean(MainCanvas.pigTipsOn);
			data.writeBoolean(MainCanvas.miniGamePlayed);
			data.flush();
			data.close();
			final byte[] bytes = stream.toByteArray();
			store.setRecord(1, bytes, 0, bytes.length);
			store.closeRecordStore();
			stream.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reads record 1 back into the settings and progress fields, in the order saveGame writes
	 * them.
	 */
	private void loadGame()
	{
		RecordStore store = null;
		byte[] bytes = null;
		try
		{
			store = RecordStore.openRecordStore("Mcdull", false);
			bytes = store.getRecord(1);
		}
		catch (Exception ex)
		{
			try
			{
				// First run, or an unreadable record: the store is created and gets record 1 of
				// 114 zero bytes and record 2 of 240. New record ids start at 1, so the first
				// addRecord is the record saveGame replaces. The full reset and a save then fill
				// record 1, and the return skips parsing.
				store = RecordStore.openRecordStore("Mcdull", true);
				bytes = new byte[114];
				store.addRecord(bytes, 0, bytes.length);
				bytes = null;
				resetGame(true);
				bytes = new byte[240];
				store.addRecord(bytes, 0, bytes.length);
				bytes = null;
				store.closeRecordStore();
				saveGame();
				return;
			}
			catch (RecordStoreException ex2)
			{
				ex2.printStackTrace();
			}
		}
		try
		{
			final ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			final DataInputStream data;
			MainCanvas.soundOn = (data = new DataInputStream(stream)).readBoolean();
			MainCanvas.musicOn = data.readBoolean();
			MainCanvas.volumeLevel = data.readByte();
			MainCanvas.totalScore = data.readInt();
			data.read(recordData);
			data.read(rankingData);
			data.read(historyData);
			data.read(progressData);
			data.read(achievementData);
			data.read(slotItemIds);
			data.read(slotCardIds);
			for (int index = 0; index < 5; ++index)
			{
				slotPoints[index] = data.readInt();
			}
			data.read(slotMultipliers);
			currentChoice = data.readByte();
			landlordWins = data.readByte();
			farmerWins = data.readByte();
			bonusFlag = data.readBoolean();
			MainCanvas.tipsOn = data.readBoolean();
			MainCanvas.pigTipsOn = data.readBoolean();
			MainCanvas.miniGamePlayed = data.readBoolean();
			store.closeRecordStore();
			data.close();
			stream.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Clears score, records, history and progress, and sets progressData[0] to 1. fullReset also
	 * clears achievements, slot rows (ids set to 99, empty) and win counts. The recent slots, map
	 * choice and tip flags are reset in both cases.
	 */
	private void resetGame(final boolean fullReset)
	{
		try
		{
			MainCanvas.totalScore = 0;
			for (int index = 0; index < recordData.length; ++index)
			{
				recordData[index] = 0;
			}
			for (int index = 0; index < rankingData.length; ++index)
			{
				rankingData[index] = 0;
			}
			bonusFlag = false;
			for (int index = 0; index < historyData.length; ++index)
			{
				historyData[index] = 0;
			}
			for (int index = 0; index < progressData.length; ++index)
			{
				progressData[index] = 0;
			}
			progressData[0] = 1;
			if (fullReset)
			{
				for (int index = 0; index < achievementData.length; ++index)
				{
					achievementData[index] = 0;
				}
				for (int index = 0; index < 5; ++index)
				{
					slotItemIds[index] = 99;
					slotCardIds[index] = 99;
					slotPoints[index] = 0;
					slotMultipliers[index] = 0;
				}
				landlordWins = 0;
				farmerWins = 0;
			}
			for (int index = 0; index < recentSlots.length; ++index)
			{
				recentSlots[index] = 99;
			}
			currentChoice = 0;
			MainCanvas.tipsOn = true;
			MainCanvas.pigTipsOn = true;
			MainCanvas.miniGamePlayed = false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Frees the menu sprite, list, fonts, clouds and background before a large scene loads. Menu
	 * scenes need them rebuilt by stepTowards, which loading target 2 does.
	 */
	private void releaseResources()
	{
		menuSprite.release();
		menuSprite = null;
		menuList.resetScroll();
		menuList = null;
		BitmapFont.releaseBuffer();
		largeFont = null;
		BitmapFont.releaseBuffer();
		smallFont = null;
		mcdullCloud.release();
		mcdullCloud = null;
		cloverCloud.release();
		cloverCloud = null;
		bottomCloud.release();
		bottomCloud = null;
		background.release();
		background = null;
		System.gc();
	}

	/**
	 * Turning to landscape raises both pause flags through hideNotify, so turning back shows the
	 * suspended screen until a confirm key is pressed. Portrait only refreshes the stored size.
	 */
	protected final void sizeChanged(final int width, final int height)
	{
		if (width > height)
		{
			landscape = true;
			hideNotify();
		}
		else
		{
			landscape = false;
			screenWidth = super.getWidth();
			screenHeight = super.getHeight();
		}
	}
}

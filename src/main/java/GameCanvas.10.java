import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;


// ==================== 遊戲畫布類 ====================
public final class GameCanvas extends Canvas implements Runnable {
	private static TextFont font;
	private static int lineHeight;

	private static String[] texts;
	private static String[] labels;

	private static byte currentChoice;
	private static int[] choiceIndices;
	private static int[] choiceMap;
	public static long startTime, endTime;

	/** 目前實例 */
	public static GameCanvas instance;
	public static Random random;
	/** 螢幕寬度 */
	public static int screenWidth;
	public static int screenHeight;
	private static Wolfman midlet;

	private static Image[] buttonImages;

	private static boolean active;

	static long lastTick, frameTick;
	static int moveCount, cameraX2, itemCount2, altValue;
	private static int coinCount2, hintLevel;
	static int coinCount3, coins2, bonus;
	private static int currentLevel2;
	public static int gameState;
	private static int nextState;
	static boolean stateFlag, bannerShown3;
	static int bonusCount, bonusTimer2, coinCount4, countX, blinkTimer2;
	static boolean dead;
	private static int scrollPad;
	static long frameCounter, baseTime;
	private static int cursorPos;
	private static boolean codeLocked;
	private static boolean codeReady;
	private static int countdown;
	private static int[][] barValues;
	private static Actor backdropA, backdropB;
	static int spriteCount;
	static int enemyCount;
	static int wallCount;
	static Actor[] coins;
	static Actor[] cachedSprites;
	static int itemCount;
	static int cameraY;
	static Animation[] animations;
	private static Image backgroundImage, defeatImage, loseImage;
	static byte[] levelData;
	static byte[] saveData;
	static boolean introDone;
	static int phase;
	private static boolean initialized;
	static int currentLevel;
	static boolean inStage;
	static boolean hudVisible;
	private static int[] itemValues;
	private static int rowOffset;
	private static int scrollPos2;
	private static int selectedItem;
	private static int[] historyA;
	private static int currentMenu;
	private static int[] historyB;
	private static int firstVisible2;
	private static int maxScroll;
	private static int[][] entries;
	private static int fieldOffset;
	private static boolean altFlag;
	private static int[] singleItem;
	private static String[] labelsA;
	private static String[] labelsB;
	private static String[] menuLabels;
	private static int hoverIndex2;
	private static byte[] enabledFlags;
	static int tintColor;
	private static Actor[] childSprites;
	private static int hudX;
	static int difficulty;
	private static int pendingDir;
	private static int activeItem;
	static Image fadeOverlay;
	private static int[] menuRowIds;
	private static boolean autoFire;
	private static int[] listA;
	private static int[][] levelTable;
	private static byte[][] actionTable;
	private static int[] listB;
	private static int loadStep;
	private static char[] alphabet;
	private static String[] codeWords;
	private static int[] codeParts;
	private static int codeWordIndex;
	private static int carrierId;
	private static char[] codeChars;

	private static void handleCommand(int command) {
		switch (command) {
			case 1:
				if (currentMenu == 2) {
					activeItem = selectedItem - 1;
					selectItem(activeItem);
					saveSettings();
					readVersion();
					restartRound();
				}
				break;
			case 3:
				enterMenu(4, 2, true);
				if (hintLevel == 0) {
					handleCommand(22);
				}
				break;
			case 4:
				inStage = true;
				currentLevel = currentLevel2;
				saveData = null;
				resetState();
				resetStage();
				break;
			case 5:
				queueMenu(6, 1);
				break;
			case 7:
				enterMenu(7, 1, true);
				break;
			case 9:
				boolean flag = false;
				try {
					flag = ((MIDlet) midlet).platformRequest("http://portal.example/go/more");
				} catch (ConnectionNotFoundException ex) {
					ex.printStackTrace();
				}
				// The app closes either when this is the exit menu (31) or when the platform
				// reports that it must close before it can handle the request.
				if ((currentMenu == 31) || flag) {
					pauseMusic();
					midlet.destroyApp(true);
					((MIDlet) midlet).notifyDestroyed();
				}
				break;
			case 10:
				pauseMusic();
				enterMenu(31, 2, false);
				break;
			case 11:
				enterMenu(10, 2, true);
				break;
			case 12:
				if (enabledFlags[selectedItem] != 0) {
					inStage = false;
					currentLevel = selectedItem - 1;
					saveData = null;
					resetState();
					resetStage();
				}
				break;
			case 14:
				if (currentMenu != 12 && currentMenu != 3) {
					for (int i = 0; i < childSprites.length; i++) {
						if (childSprites[i] != null) {
							childSprites[i] = null;
						}
					}
					// Both histories are popped, B then A, to return to the previous menu and
					// item. Child sprites are cleared first so that none carry over into it.
					enterMenu(popHistory(historyB), popHistory(historyA), false);
					break;
				}
				if (currentMenu == 3) {
					cursorPos = 42;
					setMode(50);
					break;
				}
				handleCommand(18);
				break;
			case 15:
				if (currentMenu == 1) {
					difficulty = selectedItem - 1;
					handleAction(difficulty);
					saveSettings();
					countdown = 3000;
					for (int i = 0; i < barValues[1].length; i++) {
						// Each row of barValues[5] and barValues[6] becomes 30% and 60% of
						// barValues[2], rounded down by integer division: 55 gives 16 and 33. The
						// loop bound comes from barValues[1], so rows 2, 5 and 6 must be at least
						// that long.
						barValues[5][i] = 30 * barValues[2][i] / 100;
						barValues[6][i] = 60 * barValues[2][i] / 100;
					}
					setMode(50);
				}
				break;
			case 18:
				resetScore(5);
				active = false;
				backgroundImage = null;
				currentMenu = -1;
				setMode(nextState);
				if (gameState == 101) {
					resetSelection();
				} else {
					resetSlot(0, -1);
					layoutList(itemValues, screenWidth - 12 - 4, false);
					if (scrollPos2 >= maxScroll) {
						// This snaps the scroll position down to a multiple of rowOffset. For
						// example, 23 / 5 * 5 = 20. It depends on rowOffset being non-zero.
						scrollPos2 = maxScroll / rowOffset * rowOffset;
					}
				}
				// A pending key is re-sent on leaving the menu unless the actor kind is 100.
				if (Actor.kind != 100) {
					sendPendingKey();
				}
				break;
			case 19: {
				boolean codeShown = false;
				if (currentMenu == 16 && inStage && !codeLocked && codeReady) {
					boolean generated;
					// This branch is never taken, because the enclosing condition already requires
					// codeReady.
					if (!codeReady) {
						generated = true;
					} else if (!buildCodeParts()) {
						generated = false;
					} else {
						// spell the code parts as alphabet characters
						codeChars[0] = alphabet[codeParts[0] / alphabet.length];
						codeChars[1] = alphabet[codeParts[0] % alphabet.length];
						codeChars[2] = '0';
						codeChars[3] = alphabet[codeParts[1]];
						codeChars[4] = alphabet[codeParts[2] / alphabet.length];
						codeChars[5] = alphabet[codeParts[2] % alphabet.length];
						codeChars[6] = alphabet[codeParts[3] / alphabet.length];
						codeChars[7] = alphabet[codeParts[3] % alphabet.length];
						// Masking with 0x7fffffff clears the sign bit, so the remainder is never
						// negative and always a valid index into codeWords.
						codeWordIndex = (random.nextInt() & 0x7fffffff) % codeWords.length;
						// This packs the word index under carrierId, for example 3 * 4 + 2 = 14
						// with four words. The result indexes alphabet directly, so carrierId *
						// codeWords.length + codeWordIndex must stay below alphabet.length.
						carrierId = carrierId * codeWords.length + codeWordIndex;
						codeChars[2] = alphabet[carrierId];
						// mask every character except slot 2 with the chosen code word
						for (int n = 0; n < codeChars.length - 1; n++) {
							if (n != 2) {
								int value = charIndex(codeChars[n]);
								int mask = charIndex(codeWords[codeWordIndex].charAt(n > 2 ? n - 1 : n)) + 1;
								// The XOR result is used as an index, so alphabet.length must be a
								// power of two for value ^ mask to stay in range.
								codeChars[n] = alphabet[value ^ mask];
							}
						}
						// the last character is a checksum of the others
						int sum = 0;
						// The sum covers slots 0 to 7 after masking, each counted as index plus
						// one. For example, indices summing to 40 plus the eight extra ones give
						// 48, and 48 % 32 selects alphabet[16].
						for (int n = 0; n < codeChars.length - 1; n++) {
							sum += charIndex(codeChars[n]) + 1;
						}
						codeChars[8] = alphabet[sum % alphabet.length];
						generated = true;
					}
					if (generated) {
						// Clearing codeReady before saving means a new code is produced only after
						// codeReady is set again.
						codeReady = false;
						texts[9] = new String(codeChars);
						saveSettings();
						queueMenu(30, 0);
						hudVisible = true;
						codeShown = true;
					}
				}
				if (!codeShown) {
					if (currentMenu == 15 && !inStage) {
						hudVisible = true;
						enterMenu(6, 1, false);
					} else {
						queueMenu(17, 2);
					}
				}
				// historyB[0] is checked after the menu calls above have changed the history.
				if (historyB[0] == 16) {
					handleCommand(22);
				}
				break;
			}
			case 21:
				// Menu rows map to commands through actionTable, indexed by menu then row. Any row
				// set to 21 would recurse without end.
				handleCommand(actionTable[currentMenu][selectedItem]);
				break;
			case 22:
				releaseImages(30);
				switch (currentMenu) {
					case 4:
						inStage = true;
						currentLevel = 0;
						hintLevel = 0;
						saveData = null;
						resetState();
						resetStage();
						coinCount3 = 0;
						currentLevel2 = 0;
						Actor.progress[0] = 1;
						Actor.progress[1] = 0;
						Actor.progress[2] = 0;
						Actor.checkpoint = 0;
						saveSettings();
						break;
					case 10:
					case 31:
						pauseMusic();
						setMode(102);
						break;
					case 15:
						if (!inStage) {
							hudVisible = true;
							enterMenu(6, 1, false);
						} else {
							initialized = false;
							releaseImages(30);
							lastTick = baseTime;
							resetStage();
							bonus++;
							itemCount2 = altValue;
							moveCount = cameraX2;
							Actor.score = Actor.savedScore;
							if (phase == 5) {
								restoreSlots();
							}
						}
						break;
					case 17:
						hudVisible = true;
						active = false;
						enterMenu(3, 2, true);
						if (currentLevel2 == 0) {
							coinCount3 = 0;
						}
						break;
					case 18:
						saveData = null;
						resetState();
						resetStage();
						bonus++;
						break;
					default:
						break;
				}
				break;
			case 23:
				if (currentMenu == 15) {
					releaseImages(30);
					hudVisible = true;
				}
				enterMenu(popHistory(historyB), popHistory(historyA), false);
				break;
			case 24:
				coinCount2 += Actor.coinsCollected;
				if (currentMenu == 14 && !inStage) {
					queueMenu(3, 2);
					queueMenu(6, 1);
				} else if (currentLevel == 0) {
					queueMenu(16, 1);
				} else {
					saveData = null;
					resetState();
					resetStage();
				}
				break;
			case 25:
				enterMenu(13, 1, true);
				break;
			case 26:
				queueMenu(18, 0);
				break;
			case 27:
				initialized = false;
				releaseImages(30);
				lastTick = baseTime;
				resetStage();
				bonus++;
				itemCount2 = altValue;
				moveCount = cameraX2;
				Actor.score = Actor.savedScore;
				if (phase == 5) {
					restoreSlots();
				}
				break;
			case 28:
				if (autoFire) {
					pendingDir = -1;
					if (difficulty > 0) {
						difficulty--;
					} else {
						difficulty = 1;
					}
				} else {
					pendingDir = 1;
					if (difficulty == 1) {
						difficulty = 0;
					} else {
						difficulty++;
					}
				}
				handleAction(difficulty);
				saveSettings();
				break;
			case 33:
				enterMenu(22, 0, true);
				showList(52);
				break;
			case 34:
				enterMenu(23, 0, true);
				showList(53);
				break;
			case 35:
				enterMenu(25, 0, true);
				int[] entryIds = { 55 };
				layoutList(entryIds, hudX, false);
				break;
			case 36:
				enterMenu(26, 0, true);
				layoutList(listA, hudX, false);
				break;
			case 37:
				enterMenu(27, 0, true);
				int[] entryPair = { 80, 79 };
				layoutList(entryPair, hudX, false);
				break;
			case 38:
				enterMenu(28, 0, true);
				int[] entryRows = { 46, 47 };
				layoutList(entryRows, hudX, false);
				break;
			case 39:
				enterMenu(24, 0, true);
				layoutList(listB, hudX, false);
				break;
			case 40:
				queueMenu(3, 2);
				break;
			case 43:
				if (autoFire) {
					pendingDir = -1;
				} else {
					pendingDir = 1;
				}
				dead = !dead;
				updateFlags();
				saveSettings();
				break;
			case 44:
				buildMenu(true);
				enterMenu(2, activeItem + 1, true);
				break;
			case 45:
				activeItem = selectedItem - 1;
				selectItem(activeItem);
				loadPackPage(1 + currentLevel);
				saveSettings();
				readVersion();
				enterMenu(popHistory(historyB), popHistory(historyA), false);
				break;
			default:
				break;
		}
		// Any command handled while gameState is 100 restarts loading from step -1.
		if (gameState == 100) {
			loadStep = -1;
		}
		clearKeys();
	}

	private static void drawOverlay(Graphics graphics) {
		int alpha;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// The overlay is rebuilt only on every other fade tick, or when none exists yet. Alpha
		// rises by 10 per tick and is capped at 255: with fadeTimer at 10, (30 - 10) * 10 = 200.
		if (fadeOverlay == null || (30 - Actor.fadeTimer) % 2 == 0) {
			if ((alpha = (30 - Actor.fadeTimer) * 10) > 255) {
				alpha = 255;
			}
			fadeOverlay = createFilledImage(12, 12, alpha, tintColor);
		}
		tileImage(graphics, fadeOverlay, 0, 0, screenWidth, screenHeight);
	}

	public static void loadEndingImage(int id) {
		if (id == 30) {
			ImageLoader.prepare();
			defeatImage = ImageLoader.load("defeat.png");
			return;
		} else if (id == 31) {
			ImageLoader.prepare();
			loseImage = ImageLoader.load("victory.png");
			return;
		}
	}

	private static void releaseImages(int id) {
		if (id == 30 || id == 49) {
			backdropA = null;
			defeatImage = null;
		} else if (id == 31 || id == 50) {
			backdropB = null;
			loseImage = null;
		}
		// Images 30, 31, 49 and 50 also drop their backdrop and ending image. Any id still needs a
		// bounds check against animations.
		if (animations[id] != null) {
			releaseSprite(id);
		}
	}

	public static void advanceStage() {
		if (inStage) {
			// Levels 0 to 9 advance one at a time. Finishing level 9 wraps to 0 and records
			// hintLevel 10.
			if (currentLevel < 9) {
				int next = currentLevel + 1;
				currentLevel = next;
				hintLevel = next;
				currentLevel2 = next;
			} else {
				hintLevel = 10;
				menuRowIds = new int[] { 6 };
				currentLevel = 0;
				currentLevel2 = 0;
			}
			saveSettings();
		}
	}

	private static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
		int[] colors = { 5664393, 1646120, 6849187, 1646120 };
		// This draws four nested one-pixel rectangles outward from the box, with ring n growing
		// the size by 2n. The bright vertical line then overlays the third ring's left edge.
		for (int ring = 1; ring < colors.length + 1; ring++) {
			graphics.setColor(colors[ring - 1]);
			graphics.drawRect(x - ring, y - ring, width + ring * 2 - 1, height + ring * 2 - 1);
		}
		graphics.setColor(11318471);
		graphics.drawLine(x - 3, y - 3, x - 3, y + height + 2);
	}

	private static int drawToolbar(Graphics graphics, int x, int y, int width, int height, int textId, int color, int mode) {
		Animation anim;
		// Button images are loaded once on first use in menus 3, 10 or 31 and kept afterwards. In
		// those menus only the two soft-key images are drawn, anchored to the bottom corners.
		if (buttonImages == null && (currentMenu == 3 || currentMenu == 10 || currentMenu == 31)) {
			buttonImages = new Image[6];
			for (int n = 0; n < buttonImages.length; n++) {
				ImageLoader.prepare();
				buttonImages[n] = ImageLoader.load("button" + (n + 1) + ".png");
			}
		}
		if (currentMenu == 3) {
			graphics.drawImage(buttonImages[0], 0, screenHeight, 36);
			graphics.drawImage(buttonImages[1], screenWidth, screenHeight, 40);
			return width;
		} else if (currentMenu == 10) {
			graphics.drawImage(buttonImages[2], 0, screenHeight, 36);
			graphics.drawImage(buttonImages[3], screenWidth, screenHeight, 40);
			return width;
		} else if (currentMenu == 31) {
			graphics.drawImage(buttonImages[4], 0, screenHeight, 36);
			graphics.drawImage(buttonImages[5], screenWidth, screenHeight, 40);
			return width;
		} else {
			anim = animations[2];
			graphics.setClip(x, y, width, height);
			graphics.setColor(color);
			graphics.fillRect(x, y, width, height);
			if (labels[textId] != null) {
				if (currentMenu == 2) {
					if (mode == 0) {
						drawTextRight(graphics, labelsA[selectedItem - 1], x + (width >> 1), y - 3, 3);
					} else if (mode == 1) {
						drawTextRight(graphics, labelsB[selectedItem - 1], x + (width >> 1), y - 3, 3);
					}
				} else {
					drawStringEntry(graphics, textId, x + (width >> 1), y - 3, 3);
				}
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawFrame(graphics, x, y, width, height);
			int leftWidth = anim.frameWidths[0] - anim.frameOffsetX(0);
			anim.paint(graphics, 0, 0, x, y, 0);
			int right = x + width;
			int rightWidth = anim.frameWidths[1] - anim.frameOffsetX(1);
			anim.paint(graphics, 1, 0, right, y, 0);
			int middle = x + width / 2;
			int middleWidth = anim.frameWidths[4];
			anim.paint(graphics, 4, 0, middle, y, 0);
			// fill the space beside the middle piece with whole tiles, centred
			int gap = (width - middleWidth - leftWidth - rightWidth) / 2;
			int tileWidth = anim.tileWidths[4];
			int tileHeight = anim.tileHeights[4];
			int tiles = gap / tileWidth;
			int offset = leftWidth + (gap - tiles * tileWidth) / 2;
			for (int n = 0; n < tiles; n++) {
				anim.paintTile(graphics, 4, x + offset + n * tileWidth, y - tileHeight, 0);
				anim.paintTile(graphics, 4, middle + offset + n * tileWidth, y - tileHeight, 0);
			}
			return width;
		}
	}

	private static int drawHeader(Graphics graphics, int mode, int textId, int textWidth) {
		resetSlot(0, -1);
		font.select(0);
		int width = textWidth + 14;
		int x = 0;
		if (mode == 1) {
			x = screenWidth - width;
		} else if (mode == 2) {
			// Shift binds looser than minus, so this is (screenWidth - width) / 2, which centres
			// the header.
			x = screenWidth - width >> 1;
		}
		drawToolbar(graphics, x, screenHeight - 17, width, 17, textId, 13391, mode);
		return width + animations[2].tileWidths[1] / 2;
	}

	private static void buildMenu(boolean type) {
		int count = choiceIndices.length;
		// The layout is one header row, one row per choice, then two trailing rows: 81 as action
		// 21 and 83 with action 14, or an empty row with action 0 when type is false.
		levelTable[2] = new int[count + 1 + 2];
		actionTable[2] = new byte[count + 1 + 2];
		levelTable[2][0] = 14;
		actionTable[2][0] = 0;
		for (int i = 0; i < count; i++) {
			levelTable[2][i + 1] = 207;
			if (type) {
				actionTable[2][i + 1] = 45;
			} else {
				actionTable[2][i + 1] = 1;
			}
		}
		actionTable[2][count + 1] = 21;
		levelTable[2][count + 1] = 81;
		if (type) {
			actionTable[2][count + 1 + 1] = 14;
			levelTable[2][count + 1 + 1] = 83;
		} else {
			actionTable[2][count + 1 + 1] = 0;
			levelTable[2][count + 1 + 1] = 207;
		}
	}

	private static void selectItem(int index) {
		// If the choice is already active, nothing is done. Otherwise the pack pages are reloaded
		// for the new choice.
		if (currentChoice == choiceMap[choiceIndices[index]]) {
			return;
		}
		releasePackPages();
		resetTextState(choiceMap[choiceIndices[index]]);
		loadPackPage(12);
		loadPackPage(11);
		loadPackPage(0);
	}

	private static void loadTexts() {
		labelsA = new String[choiceIndices.length];
		labelsB = new String[choiceIndices.length];
		menuLabels = new String[choiceIndices.length];
		// Labels are captured per choice by loading each choice's pages in turn. Afterwards the
		// last choice's pages stay loaded, not the current one.
		for (int i = 0; i < choiceIndices.length; i++) {
			releasePackPages();
			resetTextState(choiceMap[choiceIndices[i]]);
			loadPackPage(0);
			loadPackPage(12);
			labelsA[i] = labels[81];
			labelsB[i] = labels[83];
			menuLabels[i] = labels[222];
		}
	}

	private static void resetState() {
		moveCount = 0;
		cameraX2 = 0;
		Actor.score = 0;
		itemCount2 = 0;
		altValue = 0;
		frameTick = 0L;
		lastTick = baseTime;
		bonus = 0;
		coinCount2 = 0;
		Actor.score = 0;
	}

	private static void showList(int entryId) {
		singleItem[0] = entryId;
		layoutList(singleItem, hudX, false);
	}

	private static void layoutList(int[] items, int width, boolean altLayout) {
		setStringEntry(12, 203);
		hoverIndex2 = -1;
		maxScroll = 0;
		// Each entry adds one row per wrapped line, recording the entry id and line number. The
		// entries array must hold the total line count.
		for (int n = 0; n < items.length; n++) {
			int lines = countEntries(items[n], width);
			for (int line = 0; line < lines; line++) {
				entries[maxScroll + line][0] = items[n];
				entries[maxScroll + line][1] = line;
			}
			maxScroll += lines;
		}
		altFlag = false;
		// too many lines for the screen: lay out again, narrower, leaving room for a scroll bar
		if (!altLayout && maxScroll > (screenHeight - (55 * screenHeight / 320 + lineHeight + 6 * screenHeight / 320) - (17 + 30 * screenHeight / 320)) / lineHeight) {
			layoutList(items, width - scrollPad, true);
			altFlag = true;
		}
	}

	private static void paintList(Graphics graphics, int x, int y, int width, int rows, boolean rtl, boolean alignRight) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		int lastType = -1;
		int curY = y;
		if (hoverIndex2 != -1) {
			// The highlighted entry blinks, showing for 3 of every 6 frames.
			if (frameCounter % 6 < 3) {
				setStringEntry(12, 203);
			} else {
				texts[12] = " \n ";
			}
		}
		width++;
		int shown = maxScroll < rows ? maxScroll : rows;
		if (altFlag) {
			width -= scrollPad;
		}
		if (gameState == 10) {
			if (currentMenu < 22 || currentMenu > 28) {
				if (currentMenu == 29 || currentMenu == 30) {
					drawHighlightBox(graphics, x, y, width + (altFlag ? scrollPad : 0), shown * lineHeight, alignRight);
				} else {
					drawHighlightBox(graphics, x, y, width, shown * lineHeight, alignRight);
				}
			}
		} else {
			drawHighlightBox(graphics, x - 1, y, width, shown * lineHeight, alignRight);
		}
		if (altFlag) {
			// scroll bar: track, thumb and both end caps
			int step = animations[36].frameHeight(14, 0);
			int capHeight = animations[36].frameHeight(37, 0);
			int capWidth = animations[36].frameWidth(37, 0);
			int trackY = y + capHeight + step / 2;
			while (trackY < y + shown * lineHeight - capHeight) {
				animations[36].paint(graphics, 14, 0, x + width + capWidth / 2, trackY, 0);
				trackY += step;
			}
			animations[36].paint(graphics, 14, 0, x + width + capWidth / 2, y + shown * lineHeight - (step >> 1) - capHeight, 0);
			int thumbHeight = animations[36].frameHeight(15, 0);
			int travel = shown * lineHeight - thumbHeight - capHeight * 2;
			// The thumb moves in proportion to firstVisible2 over the scroll range. The scroll bar
			// appears only when there are more lines than rows, so maxScroll - shown is positive.
			int thumbY = y + (thumbHeight >> 1) + capHeight + travel * firstVisible2 / (maxScroll - shown);
			animations[36].paint(graphics, 15, 0, x + width + capWidth / 2, thumbY, 0);
			animations[36].paint(graphics, 37, 0, x + width + capWidth / 2, y + capHeight, 0);
			animations[36].paint(graphics, 38, 0, x + width + capWidth / 2, y + shown * lineHeight - capHeight, 0);
		}
		for (int row = firstVisible2; row < firstVisible2 + rows && row < maxScroll; row++) {
			// Each entry is drawn once, at its first visible line, with the height left below it.
			// Later lines of the same entry only advance curY.
			if (entries[row][0] != lastType) {
				lastType = entries[row][0];
				drawCharEntry(graphics, entries[row][0], x + 4, curY, width, (firstVisible2 + rows - row) * lineHeight, entries[row][1], fieldOffset);
			}
			curY += lineHeight;
		}
	}

	private static boolean isMatch(int first, int second) {
		return matches(first, second, true, true, 0);
	}
}

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Top-level game canvas.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static final int STATE_MENU_MAIN       = 0;
    private static final int STATE_MENU_LEVEL      = 1;
    private static final int STATE_GAME_BEGIN      = 2;
    private static final int STATE_INTRO_NOTICE    = 10;
    private static final int STATE_BANNER_TEXT     = 20;
    private static final int STATE_BANNER_LINE     = 40;
    private static final int STATE_BANNER_FRAME    = 41;
    private static final int STATE_BANNER_FINAL    = 50;
    private static final int STATE_LOAD_PROGRESS   = 100;
    private static final int STATE_GAME_PLAY       = 101;

    private static final int SCROLL_PADDING = 6;

    private static TextFont font;
    private static int     lineHeight;
    private static long    elapsedTime;
    private static int     currentTrack;
    private static short   scrollPos;
    private static short   scrollLimit;
    private static boolean bannerShown;
    private static String[] texts;
    private static byte[][] byteStrings;
    private static int[]   choiceIndices;
    private static int[]   choiceMap;
    private static byte    overlayState;
    public  static long    startTime;
    public  static long    endTime;
    public  static GameCanvas instance;
    private static int     stateFlags;          // bit 1 = banner finished
    public  static Random  random;
    public  static int     screenWidth;
    public  static int     screenHeight;
    public  static short   speed;
    private static Image   lastImage;
    public  static KeyHandler currentScreen;
    private static Image[] buttonImages;
    static long lastTick;
    static long frameTick;                      // play time in frames (15 per second)
    static int moveCount;
    static int cameraX2;
    static int itemCount2;
    static int bannerQueueCnt;
    private static int hintLevel;
    static int cursorRow;
    static int bonusTimer;
    static int statCount;
    public  static int gameState;
    private static int anchorX;
    private static int anchorY;
    private static int cursorPos;
    private static int menuTimerA;
    private static int menuTimerB;
    private static int countdown;
    private static int medal;
    private static int[][] barValues;
    private static Canvas2 canvasBuffer;
    static int colorY2;
    static int cursorCol;
    static int bonusCount;
    static Animation[] animations;
    private static Image backgroundImage;
    private static Image defeatImage;
    private static Image loseImage;
    static int phase;
    static int comboTimer;
    private static Image splashImage;
    private static boolean redrawn;
    private static int menuState;
    private static int phaseTimer;
    private static int rowBase;
    private static int rowOffset;
    private static int rowStart;
    private static int minIconY;
    private static boolean rowFlag;
    private static boolean fullRedraw;
    private static int defaultLives;
    private static int defaultBombs;
    private static int[] currentRow;            // menu entries; the last two are the soft-key entries
    private static int itemTotal;
    private static int selectedItem;
    private static int firstVisible;
    private static int currentMenu;
    private static int firstVisible2;
    private static int scrollPos2;
    private static int fieldOffset;
    private static String[] labelsA;
    private static String[] labelsB;
    private static byte[] enabledFlags;
    private static int waveX;
    private static int waveGap;
    private static int upArrowFlash;
    private static int downArrowFlash;
    private static int hudX;
    private static int hudY;
    private static int pendingDir;
    private static int visibleCount;            // maximum visible items per page
    private static int firstFree;
    private static int itemOffset;
    private static byte cursorDirNeg;
    private static boolean cursorToggled;
    private static int flashA;
    private static int loadStep;

    /**
     * Paint dispatch runs in strict priority: a custom screen, then the overlay prompt, then a
     * finished banner, and only then the per-state drawing. Each earlier branch returns, so
     * nothing from later states is drawn underneath it.
     */
    public final void paint(Graphics g) {
        if (currentScreen != null) {
            currentScreen.paint(g);
            return;
        }

        // A non-zero overlayState replaces the whole frame with the background and two soft-key
        // labels. The full-screen clip is reset first because an earlier paint may have left a
        // narrower clip.
        if (overlayState != 0) {
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            g.setColor(0xFFFFFF);
            drawCharEntry(g, 226, 0, 0, screenWidth, screenHeight, 0, 3);
            drawStringEntry(g, 213, screenWidth, screenHeight, 40);
            drawStringEntry(g, 212, 0, screenHeight, 36);
            return;
        }

        // Bit 0x02 set means the banner has finished. From then on every paint advances cursorPos
        // by one and redraws the banner, whatever gameState holds.
        if ((stateFlags & 0x02) == 0x02) {
            cursorPos++;
            drawBanner(g, true);
            return;
        }

        switch (gameState) {
            case STATE_MENU_MAIN:
                clearScreen(g, 0);
                break;

            // This state draws nothing, so the previous frame stays on screen.
            case STATE_MENU_LEVEL:
                return;

            case STATE_GAME_BEGIN:
                drawProgress(g, anchorX, anchorY);
                // Both menu timers are cleared every frame while this state paints. They only
                // start counting once the state is left.
                menuTimerA = 0;
                menuTimerB = 0;
                break;

            case STATE_INTRO_NOTICE: {
                // Menus 10 and 31 are plain full-screen notices. They skip the shared panel, list
                // and soft-key layout below and exit through the break inside this block.
                if (currentMenu == 10 || currentMenu == 31) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    if (currentMenu == 10) {
                        resetSlot(0, -1);
                        font.setStyle(1);
                        drawStringEntry(g, 19, screenWidth >> 1, screenHeight >> 1, 3);
                    } else if (currentMenu == 31) {
                        // The image is loaded on first use and then cached in lastImage for later
                        // frames.
                        if (lastImage == null) {
                            ImageLoader.prepare();
                            lastImage = ImageLoader.load("last.png");
                        }
                        g.drawImage(lastImage, screenWidth >> 1, screenHeight >> 1, 3);
                    }
                    drawToolbar(g, 0, 0, 0, 0, 0, 0, 0);
                    break;
                }

                canvasBuffer.attach(g);
                canvasBuffer.setViewport(0, 0, screenWidth, screenHeight);

                if (currentMenu == 15) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    if (defeatImage != null) {
                        g.drawImage(defeatImage, screenWidth >> 1, screenHeight >> 1, 3);
                    }
                } else if (currentMenu == 16) {
                    g.setColor(0x444444);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    if (loseImage != null) {
                        g.drawImage(loseImage, screenWidth >> 1, screenHeight >> 1, 3);
                    }
                } else if (currentMenu == 1) {
                    clearScreen(g, 0x02002C);
                    fillGradient(g, 0, screenHeight >> 1, screenWidth, screenHeight >> 1,
                            0x03012D, 5, 20);
                    animations[6].drawFrame(g, 2, screenWidth >> 1, screenHeight >> 1, 0);
                    animations[6].drawFrame(g, 0, 0, 0, 0);
                } else {
                    paintBackground(canvasBuffer.graphics);
                }

                if (currentMenu == 3) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int iconW = animations[13].frameWidth(0, 0);
                    // The icon strip scrolls left one pixel per frame. Once the lead icon is fully
                    // off screen, the start moves right by one period, which is the icon width
                    // plus the current gap.
                    if (waveX > -iconW) {
                        waveX--;
                    } else {
                        waveX += iconW + waveGap;
                        // The new gap is lo + (nonnegative random % (screenWidth - lo + 1)), where
                        // lo = max(screenWidth - iconW + 1, 0). This gives a gap in [lo,
                        // screenWidth]. For example, with screenWidth 240 and iconW 40, lo is 201
                        // and the gap falls in 201..240. The mask keeps the random value
                        // nonnegative, so the modulus is never negative.
                        waveGap = ((screenWidth - iconW + 1) >= 0 ? (screenWidth - iconW + 1) : 0)
                                + ((random.nextInt() & 0x7FFFFFFF)
                                        % (screenWidth
                                                - ((screenWidth - iconW + 1) >= 0 ? (screenWidth - iconW + 1) : 0)
                                                + 1));
                    }
                    for (int x = waveX; x < screenWidth; x += iconW + waveGap) {
                        animations[13].drawFrame(g, 0, x, 0, 0);
                    }
                }

                // 55/320 of the screen height is the top margin used throughout this layout. For
                // example, a 320-pixel-high screen gives y = 55.
                int y = 55 * screenHeight / 320;
                int yOffset = 0;
                resetSlot(0, -1);
                font.setStyle(2);

                // bit 0x10000 marks a hidden entry
                int messageIndex = currentRow[0] & ~0x10000;
                int messageLines = 0;
                // Menu 15 swaps its message for one of two fixed ones, depending on the phase: one
                // case is phase 1 with the combo timer expired, the other is phase 5 with all
                // slots full.
                if (currentMenu == 15) {
                    if (phase == 1 && comboTimer <= 0) {
                        messageIndex = 210;
                    } else if (phase == 5 && isSlotsFull()) {
                        messageIndex = 211;
                    }
                }

                // Message 207 marks a row with no message. messageLines then stays 0 and no panel
                // is drawn.
                if (messageIndex != 207) {
                    messageLines = countLines(messageIndex, hudY - ((10 * screenHeight / 240) << 1));

                    // Every message line and list item takes one row of height lineHeight plus a
                    // padding scaled by screen height. For example, lineHeight 16 on a 320-high
                    // screen gives 22 pixels per row.
                    int itemBlockHeight = (messageLines + itemTotal) * (lineHeight + SCROLL_PADDING * screenHeight / 320);
                    // These menus are vertically centred on their content, with 17 pixels kept
                    // back at the bottom for the soft keys.
                    if ((currentMenu == 1 && itemTotal <= visibleCount) || currentMenu == 10 || currentMenu == 17
                            || currentMenu == 15 || currentMenu == 4) {
                        y = (screenHeight - 17 - itemBlockHeight) / 2;
                    }

                    g.setClip(0, 0, screenWidth, screenHeight);
                    int panelHeight;
                    if (currentMenu == 22 || currentMenu == 23 || currentMenu == 24 || currentMenu == 25
                            || currentMenu == 26 || currentMenu == 27 || currentMenu == 28 || currentMenu == 14) {
                        if (currentMenu == 14) {
                            // Menu 14 reserves at least 5 text rows even when the free space would
                            // fit fewer.
                            panelHeight = ((screenHeight - (55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320) - (17 + 30 * screenHeight / 320))
                                    / lineHeight > 5
                                            ? (screenHeight - (55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320)
                                                    - (17 + 30 * screenHeight / 320)) / lineHeight
                                            : 5)
                                    + messageLines;
                            panelHeight = panelHeight * lineHeight + SCROLL_PADDING * screenHeight / 320 + 2 * (lineHeight / 3);
                        } else {
                            panelHeight = (screenHeight - (55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320) - (17 + 30 * screenHeight / 320))
                                    / lineHeight
                                    + messageLines;
                            panelHeight = panelHeight * lineHeight + SCROLL_PADDING * screenHeight / 320 + lineHeight / 3
                                    + animations[36].frameHeight(10, 0);
                        }
                    } else {
                        // The "- 2 + 2" cancels out, so the row count is simply the free rows plus
                        // the message lines.
                        panelHeight = (screenHeight - (55 * screenHeight / 320 + 20 * screenHeight / 320) - (17 + 30 * screenHeight / 320))
                                / (lineHeight + SCROLL_PADDING * screenHeight / 320)
                                - 2 + 2 + messageLines;
                        panelHeight = panelHeight * (lineHeight + SCROLL_PADDING * screenHeight / 320) + lineHeight / 3;
                        // Centred menus size their panel to the exact content. This overrides the
                        // full-height value computed just above.
                        if ((currentMenu == 10 || (currentMenu == 1 && itemTotal <= visibleCount)
                                || currentMenu == 15 || currentMenu == 17 || currentMenu == 4)) {
                            panelHeight = ((lineHeight + SCROLL_PADDING * screenHeight / 320) * (itemTotal + messageLines))
                                    + 2 * (lineHeight / 3);
                        }
                        if (currentMenu == 1 && itemTotal <= visibleCount) {
                            panelHeight += lineHeight / 2;
                        }
                    }

                    // Menu 14 shifts both its panel and its text by computeScrollLimit(), so the
                    // two stay aligned.
                    int textY1 = y - lineHeight / 3
                            + (currentMenu == 14 ? computeScrollLimit() : 0);
                    drawPanel(g, 4, textY1, hudY, panelHeight);
                    if (currentMenu == 10
                            || currentMenu == 17
                            || currentMenu == 4
                            || currentMenu == 15) {
                        drawCharEntry(g, messageIndex, 4 + 10 * screenHeight / 240, y,
                                hudY - ((10 * screenHeight / 240) << 1), messageLines * lineHeight + 5, 0, 3);
                    } else if (currentMenu == 14) {
                        drawWrappedText(g, texts[messageIndex].toUpperCase(), 4,
                                y + (currentMenu == 14 ? computeScrollLimit() : 0),
                                hudY, messageLines * lineHeight + 5, 0, 3);
                    } else if (currentMenu != 2) {
                        drawWrappedText(g, texts[messageIndex].toUpperCase(),
                                4 + 10 * screenHeight / 240,
                                y + (currentMenu == 14 ? computeScrollLimit() : 0),
                                hudY - ((10 * screenHeight / 240) << 1), messageLines * lineHeight + 5, 0, 3);
                    }
                }

                int y2 = y + (messageLines * lineHeight + SCROLL_PADDING * screenHeight / 320);
                int y4 = y2 + itemOffset / 2;
                if (currentMenu == 10 || (currentMenu == 1 && itemTotal <= visibleCount) || currentMenu == 15
                        || currentMenu == 17 || currentMenu == 4) {
                    y4 += lineHeight / 3;
                } else {
                    // Scrolling menus leave room for the up-arrow module. When the page is not
                    // full, the items are centred in the unused rows.
                    y4 += animations[36].frameHeight(10, 0) + SCROLL_PADDING * screenHeight / 320;
                    if (visibleCount > itemTotal) {
                        y4 += (((visibleCount - itemTotal) * (lineHeight + SCROLL_PADDING * screenHeight / 320))
                                + lineHeight / 3) / 2;
                    }
                }

                // Index 0 holds the message, so the list starts at index 1 unless it scrolls.
                firstVisible = 1;
                if (itemTotal > visibleCount) {
                    int half = visibleCount >> 1;
                    // For even page sizes above 2, one fewer row sits above the selection. For
                    // example, with visibleCount 4, half is 1, so the selection shows on the
                    // second row.
                    if (visibleCount > 2 && (visibleCount % 2) == 0) {
                        half--;
                    }

                    int hiddenAboveInView = 0;
                    int shownAbove = 0;
                    int shownBelow = 0;
                    // The last two row entries are the soft keys and are never listed. Hidden
                    // entries take no visible row, but those just above the selection are counted
                    // so firstVisible can step back over them.
                    for (int i = firstFree; i < currentRow.length - 2; i++) {
                        int item = currentRow[i];
                        if ((item & 0x10000) != 0) {
                            if (i < selectedItem && i >= selectedItem - half) {
                                hiddenAboveInView++;
                            }
                        } else {
                            if (i < selectedItem) {
                                shownAbove++;
                            } else if (i > selectedItem) {
                                shownBelow++;
                            }
                            // This assignment only runs when firstFree is already -1, but in that
                            // case the loop starts at index -1.
                            if (firstFree == -1) {
                                firstFree = i;
                            }
                        }
                    }

                    // The window is pinned to the top when too few items are above the selection,
                    // and pinned to the bottom when too few are below. Otherwise the selection is
                    // held half a page from the top.
                    if (shownAbove <= half) {
                        firstVisible = (selectedItem - shownAbove) - hiddenAboveInView;
                    } else if (shownBelow < (visibleCount - half) - 1) {
                        firstVisible = ((selectedItem + shownBelow) - (visibleCount - 1))
                                - hiddenAboveInView;
                    } else {
                        firstVisible = selectedItem - half - hiddenAboveInView;
                    }
                }

                byte pass = 0;
                int counter = firstVisible;
                // Hidden entries are skipped without using a visible slot. The loop stops once
                // visibleCount items are drawn or the soft-key entries are reached.
                while (counter < currentRow.length - 2 && pass < visibleCount) {
                    int item = currentRow[counter];
                    if ((item & 0x10000) == 0) {
                        pass++;
                        if (selectedItem == counter) {
                            resetSlot(0, -1);
                            font.setStyle(1);
                        } else if (currentMenu == 3 && item == 3) {
                            resetSlot(0, -1);
                            font.setStyle(3);
                        } else {
                            resetSlot(0, -1);
                            font.setStyle(0);
                        }

                        if (selectedItem == counter) {
                            // The selection offset flashA grows by 7 px (scaled to 240 wide) until
                            // it reaches half the slack between the cursor frame and the text.
                            // After that it falls back by half steps to about three quarters of
                            // that limit.
                            if (flashA < (animations[37].frameWidth(0, 5) - measureTrack(item)) / 2 * screenWidth / 240
                                    && !cursorToggled) {
                                flashA += 7 * screenWidth / 240;
                            } else {
                                cursorToggled = true;
                            }

                            if (cursorToggled && flashA > 3 * ((animations[37].frameWidth(0, 5) - measureTrack(item)) / 2)
                                    * screenWidth / 240 / 4) {
                                flashA -= 7 * screenWidth / 240 / 2;
                            }

                            if (currentMenu == 7) {
                                drawStringEntry(g, item, screenWidth >> 1, y4, 1);
                                if (currentMenu == 7 && selectedItem != 6) {
                                    int arrowY = y4 + (lineHeight >> 1);
                                    // Module 33 or 35 is the pressed form of the left or right
                                    // arrow. pendingDir is cleared once drawn, so the pressed look
                                    // lasts a single frame.
                                    int left = pendingDir == -1 ? 33 : 32;
                                    animations[36].drawModule(g, left, 0, 10 * screenHeight / 240 + 8 * screenWidth / 240,
                                            arrowY, 0);
                                    int right = pendingDir == 1 ? 35 : 34;
                                    animations[36].drawModule(g, right, 0,
                                            screenWidth - (10 * screenHeight / 240 + 8 * screenWidth / 240)
                                                    - animations[36].frameWidth(35, 0),
                                            arrowY, 0);
                                    pendingDir = 0;
                                }
                            } else if (currentMenu == 6) {
                                paintCursor(g, y4);
                                // Entries after index hintLevel get a marker module at the left
                                // edge.
                                if (hintLevel + 1 <= counter) {
                                    animations[36].drawModule(g, 19, 0, 4, y4 + (lineHeight >> 1), 0);
                                }
                                drawStringEntry(g, item,
                                        ((screenWidth + cursorDirNeg * flashA) >> 1), y4, 1);
                            } else {
                                paintCursor(g, y4);
                                if (currentMenu == 2) {
                                    drawTextRight(g,
                                            byteStrings[choiceMap[choiceIndices[counter - 1]]].toString(),
                                            ((screenWidth + cursorDirNeg * flashA) >> 1), y4, 1);
                                } else {
                                    drawStringEntry(g, item,
                                            ((screenWidth + cursorDirNeg * flashA) >> 1), y4, 1);
                                }
                            }
                        } else if (currentMenu == 6) {
                            if (hintLevel + 1 <= counter) {
                                animations[36].drawModule(g, 19, 0, 4, y4 + (lineHeight >> 1), 0);
                            }
                            drawStringEntry(g, item, screenWidth >> 1, y4, 1);
                        } else {
                            if (currentMenu == 7) {
                                // In menu 7, odd rows use style 2 and sit 4/320 of the height
                                // lower. Even rows use style 0, except row 6, which uses style 2.
                                if ((counter % 2) == 1) {
                                    resetSlot(0, -1);
                                    font.setStyle(2);
                                    yOffset = 4 * screenHeight / 320;
                                } else {
                                    if (counter == 6) {
                                        resetSlot(0, -1);
                                        font.setStyle(2);
                                    } else {
                                        resetSlot(0, -1);
                                        font.setStyle(0);
                                    }
                                    yOffset = 0;
                                }
                            }

                            if (currentMenu == 2) {
                                drawTextRight(g,
                                        byteStrings[choiceMap[choiceIndices[counter - 1]]].toString(),
                                        screenWidth >> 1, y4 + yOffset, 1);
                            } else {
                                drawStringEntry(g, item, screenWidth >> 1, y4 + yOffset, 1);
                            }
                        }

                        if (currentMenu == 6) {
                            g.setClip(0, 0, screenWidth, screenHeight);
                        }
                        y4 += lineHeight + SCROLL_PADDING * screenHeight / 320;
                    }
                    counter++;
                }

                resetSlot(0, -1);
                font.setStyle(0);
                if (scrollPos2 > 0) {
                    // Each frame adds a fixed 65 to the banner clock. One character is revealed
                    // per scrollLimit units, so several may appear in a single frame.
                    long deltaTicks = 65L;
                    int idx = currentTrack;
                    int msgLen = texts[idx].length();

                    boolean advanceLine = false;
                    if (bannerShown) {
                        elapsedTime += deltaTicks;
                        while (elapsedTime > scrollLimit) {
                            elapsedTime -= scrollLimit;
                            // Reveal stops one character short of the end. Reaching msgLen - 1
                            // clears bannerShown.
                            if (++scrollPos == msgLen - 1) {
                                advanceLine = true;
                                break;
                            }
                        }
                        if (advanceLine) {
                            bannerShown = false;
                        }
                    } else if (scrollPos == msgLen - 1) {
                        // banner complete; nothing to do
                    }

                    if (currentMenu == 29 && bannerShown) {
                        int lines = scrollPos2 < ((screenHeight - (55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320) - (17 + 30 * screenHeight / 320)) / lineHeight)
                                ? scrollPos2
                                : ((screenHeight - (55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320) - (17 + 30 * screenHeight / 320)) / lineHeight);
                        drawHighlightBox(g, 15 * screenWidth / 240, 55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320,
                                hudX, lines * lineHeight, false);
                        int posX = 15 * screenWidth / 240;
                        int posY = 55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320;
                        int width = hudX;
                        int height = lineHeight
                                * ((screenHeight - (55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320)
                                        - (17 + 30 * screenHeight / 320)) / lineHeight);

                        String fullText = texts[currentTrack];
                        // from index 4 on: pairs of (line end index, line width)
                        short[] lineRanges = lineBreaks(currentTrack, width);
                        // The first 4 entries of lineBreaks are not line data. Every later pair is
                        // one wrapped line.
                        int rangeCount = (lineRanges.length - 4) / 2;
                        if (rangeCount > 0) {
                            int lastEnd = 0;
                            int step = lineHeight;
                            int centerX = posX + (width >> 1);
                            int maxY = height + (posY - step);
                            for (int li = 0; li < rangeCount; li++) {
                                int off = li * 2 + 4;
                                // The line that holds the reveal position is drawn only up to
                                // scrollPos, and no later lines are drawn. Each drawn line is
                                // centred by half its measured width.
                                if (lineRanges[off] >= scrollPos && scrollPos != fullText.length()) {
                                    drawTextRange(g, fullText, centerX - lineRanges[off + 1] / 2, posY, lastEnd, scrollPos, 20);
                                    break;
                                }
                                drawTextRange(g, fullText, centerX - lineRanges[off + 1] / 2, posY, lastEnd,
                                        lineRanges[off], 20);
                                posY += step;
                                // Drawing stops at the box bottom unless the current line is the
                                // last one.
                                if (posY > maxY && li < rangeCount - 1) {
                                    break;
                                }
                                lastEnd = lineRanges[off] + 1;
                            }
                        }
                    } else {
                        paintList(g, 15 * screenWidth / 240, 55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320,
                                hudX,
                                (screenHeight - (55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320) - (17 + 30 * screenHeight / 320)) / lineHeight,
                                true, false);
                    }
                }

                if (currentMenu == 14) {
                    resetSlot(0, -1);
                    font.setStyle(1);
                    int y6 = 55 * screenHeight / 320 + lineHeight + 5;
                    int y7 = y6 + ((screenHeight - (55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320) - (17 + 30 * screenHeight / 320)) / lineHeight - 5) * lineHeight / 2;
                    StringBuffer sb = new StringBuffer();
                    sb.append(texts[89]).append(" : ");

                    // frameTick counts frames at 15 per second. For example, 54015 frames is 3601
                    // s, shown as 01:00:01.
                    long totalSeconds = frameTick / 15L;
                    int hrs = (int) totalSeconds / 3600;
                    long rest = (int) totalSeconds % 3600;
                    int mins = (int) rest / 60;
                    int secs = (int) rest % 60;
                    String timeStr;
                    // When the time reaches 24 hours, timeStr is null and StringBuffer appends the
                    // text "null".
                    if (hrs >= 24) {
                        timeStr = null;
                    } else {
                        // Each field is padded to two digits. Zero becomes "00".
                        String hoursStr = hrs > 9 ? "" + hrs : (hrs > 0 ? "0" + hrs : "00");
                        String minsStr = mins > 9 ? "" + mins : (mins > 0 ? "0" + mins : "00");
                        String secsStr = secs > 9 ? "" + secs : (secs > 0 ? "0" + secs : "00");
                        timeStr = hoursStr + ":" + minsStr + ":" + secsStr;
                    }
                    drawTextLine(g, sb.append(timeStr).toString(), screenWidth >> 1, y7, 1);

                    y7 += lineHeight;
                    sb = new StringBuffer();
                    sb.append(texts[88]).append(" : ").append(statCount);
                    drawTextLine(g, sb.toString(), screenWidth >> 1, y7, 1);

                    y7 += lineHeight;
                    sb = new StringBuffer();
                    sb.append(texts[86]).append(" : ").append(Actor.counter).append(" / ").append(Actor.colCount);
                    drawTextLine(g, sb.toString(), screenWidth >> 1, y7, 1);

                    y7 += lineHeight;
                    sb = new StringBuffer();
                    sb.append(texts[90]).append(" : ").append(moveCount);
                    drawTextLine(g, sb.toString(), screenWidth >> 1, y7, 1);

                    y7 += lineHeight;
                    sb = new StringBuffer();
                    sb.append(texts[87]).append(" : ").append(itemCount2);
                    drawTextLine(g, sb.toString(), screenWidth >> 1, y7, 1);
                }

                g.setClip(0, 0, screenWidth, screenHeight);
                if (currentMenu != 29 || !bannerShown) {
                    // The last two row entries choose the soft keys. A value of 207 there means
                    // that key is not shown.
                    int k = currentRow.length - 2;
                    int labelA = -1;
                    int labelB = -1;
                    int textWidth = 0;
                    if (currentRow[k] != 207
                            && (currentMenu != 6 || enabledFlags[selectedItem] != 0)) {
                        labelA = (currentMenu == 29 || currentMenu == 30 || currentMenu == 14 || currentMenu == 16)
                                ? 84
                                : 81;
                        if (currentMenu == 2) {
                            // Menu 2 measures its own soft-key label per selection, offset by 1
                            // for the message slot. The label index passed to drawHeader stays the
                            // fixed one.
                            String txtA = labelsA[selectedItem - 1];
                            textWidth = font.stringWidth(txtA);
                        } else {
                            String txtA = texts[labelA];
                            textWidth = font.stringWidth(txtA);
                        }
                    }
                    if (labelA != -1) {
                        drawHeader(g, 0, labelA, textWidth);
                    }

                    if (currentRow[k + 1] != 207) {
                        if (currentMenu == 14) {
                            labelB = 85;
                        } else if (currentMenu == 4 || currentMenu == 17
                                || currentMenu == 18 || currentMenu == 10) {
                            labelB = 82;
                        } else {
                            labelB = 83;
                        }
                        if (currentMenu == 2) {
                            String txtB = labelsB[selectedItem - 1];
                            textWidth = font.stringWidth(txtB);
                        } else {
                            String txtB = texts[labelB];
                            textWidth = font.stringWidth(txtB);
                        }
                    }
                    if (labelB != -1) {
                        drawHeader(g, 1, labelB, textWidth);
                    }

                    // Scroll arrows appear only when the list overflows one page. The lit arrow
                    // variants show while their flash counters count down, one frame per paint.
                    if (itemTotal > visibleCount) {
                        int xOff = itemOffset / 2;

                        canvasBuffer.attach(g);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        resetSlot(0, -1);
                        font.setStyle(1);

                        animations[36].drawModule(canvasBuffer.graphics, 10, 0, screenWidth >> 1,
                                55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320
                                        + animations[36].frameHeight(10, 0) + xOff,
                                0);
                        animations[36].drawModule(canvasBuffer.graphics, 12, 0, screenWidth >> 1,
                                55 * screenHeight / 320
                                        + (visibleCount + 1) * (lineHeight + SCROLL_PADDING * screenHeight / 320)
                                        + 1 * (SCROLL_PADDING * screenHeight / 320)
                                        + animations[36].frameHeight(12, 0) + xOff,
                                0);
                        if (upArrowFlash > 0) {
                            animations[36].drawModule(canvasBuffer.graphics, 11, 0, screenWidth >> 1,
                                    55 * screenHeight / 320 + lineHeight + SCROLL_PADDING * screenHeight / 320
                                            + animations[36].frameHeight(11, 0) + xOff,
                                    0);
                            upArrowFlash--;
                        }
                        if (downArrowFlash > 0) {
                            animations[36].drawModule(canvasBuffer.graphics, 13, 0, screenWidth >> 1,
                                    55 * screenHeight / 320
                                            + (visibleCount + 1) * (lineHeight + SCROLL_PADDING * screenHeight / 320)
                                            + 1 * (SCROLL_PADDING * screenHeight / 320)
                                            + animations[36].frameHeight(12, 0) + xOff,
                                    0);
                            downArrowFlash--;
                        }
                    }

                    if (currentMenu == 15 && Actor.bombs < 30 && Actor.bombs > 0) {
                        drawOverlay(g);
                    }
                }
                break;
            }

            case STATE_BANNER_TEXT: {
                g.setClip(0, 0, screenWidth, screenHeight);

                // The popup grows over 5 steps. phaseTimer 0 to 5 scales its width and height and
                // keeps it centred. For example, with screenWidth 240 the width step is 45, so
                // phaseTimer 2 gives 90 px offset by 67.
                int barX = (screenWidth - 12) / 5;
                int availWidth = barX * phaseTimer;
                int availHeight = rowBase * phaseTimer;
                drawWorld(g);

                paintOverlay(canvasBuffer);
                drawTracker(g);

                switch (menuState) {
                    case 0:
                    case 2:
                        if (Actor.activeIndex < 0 || Actor.loopFlags[Actor.activeIndex]) {
                            paintFade(g, 36);
                        }
                        drawHighlightBox(g, 6
                                + (((5 - phaseTimer) * ((screenWidth - 12) / 5)) >> 1),
                                minIconY + ((rowBase * (5 - phaseTimer)) >> 1),
                                availWidth, availHeight,
                                rowFlag);
                        break;
                    case 1:
                        paintFade(g, 36);
                        paintIcons(g);
                        firstVisible2 = rowStart;
                        fieldOffset = 0;
                        resetSlot(0, -1);
                        paintList(g, 6 + 2, minIconY + 2, screenWidth - 12 - 7,
                                rowOffset, true, rowFlag);
                        resetSlot(0, -1);
                        font.setStyle(0);
                        drawHeader(g, 0, 84,
                                font.stringWidth(texts[84]));
                        break;
                    default:
                        break;
                }
                drawNotice(g);
                break;
            }

            case STATE_BANNER_LINE: {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                canvasBuffer.attach(g);
                canvasBuffer.setViewport(0, 0, screenWidth, screenHeight);
                Graphics g2 = canvasBuffer.graphics;
                if (medal >= 0) {
                    g2.setColor(0);
                    g2.setClip(0, 0, screenWidth, screenHeight);
                    g2.fillRect(0, 0, screenWidth, screenHeight);
                    // The background is tiled with frame 0 across a band 5 tiles high, centred
                    // vertically.
                    for (int tileY = (screenHeight - animations[8].heights[0] * 5) / 2;
                         tileY < (screenHeight - animations[8].heights[0] * 5) / 2 + animations[8].heights[0] * 5;
                         tileY += animations[8].heights[0]) {
                        for (int tileX = 0; tileX < screenWidth; tileX += animations[8].widths[0]) {
                            g2.setClip(tileX, tileY, animations[8].widths[0], animations[8].heights[0]);
                            animations[8].drawFrame(g2, 0, tileX, tileY, 20);
                        }
                    }
                    int left = (screenWidth - animations[8].widths[1]) / 2;
                    int top = (screenHeight - (animations[8].heights[1] + animations[8].heights[2])) / 2;
                    g2.setClip(left, top, animations[8].widths[1], animations[8].heights[1]);
                    animations[8].drawFrame(g2, 1, left, top, 20);
                }
                // Each higher medal adds one more frame: medal 0 shows frame 1, 1 adds frame 2, 2
                // adds frame 3, and 3 adds the bar animation.
                if (medal > 0) {
                    int left = (screenWidth - animations[8].widths[2]) / 2;
                    int top = (screenHeight - (animations[8].heights[1] + animations[8].heights[2])) / 2
                            + animations[8].heights[1];
                    g2.setClip(left, top, animations[8].widths[2], animations[8].heights[2]);
                    animations[8].drawFrame(g2, 2, left, top, 20);
                }
                if (medal >= 2) {
                    int left = (screenWidth - animations[8].widths[3]) / 2;
                    int top = (screenHeight - (animations[8].heights[1] + animations[8].heights[3])) / 2
                            + animations[8].heights[1];
                    g2.setClip(left, top, animations[8].widths[3], animations[8].heights[3]);
                    animations[8].drawFrame(g2, 3, left, top, 20);
                }
                if (medal >= 3) {
                    int top = (screenHeight - (animations[8].heights[1] + animations[8].heights[3])) / 2
                            + animations[8].heights[1];
                    int barTop = top + (animations[8].heights[3] << 1) / 3;
                    // The bars animate over 1950 ticks of countdown. Each bar's height is rebuilt
                    // from elapsed using its rows 1 to 6, which hold the target, the duration and
                    // two break points, and is capped at its target in row 1. Once elapsed passes
                    // the duration, the last height is kept.
                    int elapsed = 1950 - countdown;
                    g2.setClip(0, barTop, screenWidth, animations[8].heights[2] / 2 + 2);
                    g2.setColor(0xFFFF00);
                    for (int i = 0; i < barValues[1].length; i++) {
                        if (elapsed < barValues[2][i]) {
                            if (elapsed > barValues[6][i]) {
                                barValues[0][i] = barValues[4][i]
                                        + (elapsed - barValues[6][i]) * barValues[1][i]
                                                / (2 * barValues[2][i]);
                            } else if (elapsed > barValues[5][i]) {
                                barValues[0][i] = barValues[3][i]
                                        + (elapsed - barValues[5][i]) * barValues[1][i]
                                                / barValues[2][i];
                            } else {
                                // In the first segment the bar rises at twice the average rate of
                                // the later linear segment.
                                barValues[0][i] = elapsed * 2 * barValues[1][i]
                                        / barValues[2][i];
                            }
                            if (barValues[0][i] > barValues[1][i]) {
                                barValues[0][i] = barValues[1][i];
                            }
                        }
                        int bx = i == 0 ? screenWidth / 2 - 61 : screenWidth / 2 - 48;
                        g2.fillRect(bx, barTop, animations[8].widths[4], barValues[0][i]);
                        g2.drawLine(bx + 1, barTop + barValues[0][i],
                                bx + 1 + (animations[8].widths[4] - 1) - 2, barTop + barValues[0][i]);
                        g2.drawLine(bx + 2, barTop + barValues[0][i] + 1,
                                bx + 2 + (animations[8].widths[4] - 1) - 4, barTop + barValues[0][i] + 1);
                    }
                }
                break;
            }

            case STATE_BANNER_FRAME:
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(splashImage, (screenWidth - splashImage.getWidth()) / 2,
                        (screenHeight - splashImage.getHeight()) / 2, 20);
                break;

            case STATE_BANNER_FINAL:
                drawBanner(g, false);
                break;

            case STATE_LOAD_PROGRESS:
                // Starting the load frees the menu images so their memory can be reclaimed.
                backgroundImage = null;
                buttonImages = null;
                drawProgress(g, loadStep, 75);
                break;

            case STATE_GAME_PLAY: {
                // The translate is applied to this Graphics on each full redraw. The later drawing
                // in this frame is offset by (defaultLives, defaultBombs).
                if (fullRedraw) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.translate(defaultLives, defaultBombs);
                    redrawn = true;
                }
                drawWorld(g);
                drawTracker(g);
                paintOverlay(canvasBuffer);
                if (Actor.activeIndex >= 0 && Actor.loopFlags[Actor.activeIndex]) {
                    Actor.paintBackground(canvasBuffer);
                }
                // The overlay shows only while Actor.bombs is between 1 and 29.
                if (Actor.bombs < 30 && Actor.bombs > 0) {
                    drawOverlay(g);
                }
                drawNotice(g);
                break;
            }

            default:
                break;
        }
    }
}

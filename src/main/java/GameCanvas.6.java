import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static TextFont font;
    private static int lineHeight;
    private static String[] labels;
    private static boolean musicEnabled;
    private static boolean sfxEnabled;
    public static long startTime;
    public static long endTime;
    public static GameCanvas instance;
    private static boolean fixedStep;
    public static Random random;
    public static int screenWidth;
    public static int screenHeight;
    static long lastTick;
    static long frameTick;
    static int cameraX2;
    static int itemCount2;
    static int altValue;
    private static int coinCount2;
    private static int hintLevel;
    static int coinCount3;
    static int coins2;
    static int bonus;
    private static int currentLevel2;
    public static int gameState;
    static boolean flagS;
    static boolean bannerShown3;
    static int bonusCount;
    static int bonusTimer2;
    static int coinCount4;
    static int countX;
    static boolean dead;
    static long frameCounter;
    private static int cursorPos;
    private static boolean codeReady;
    private static int menuTimerA;
    private static int menuTimerB;
    private static boolean noticeIsWin;
    private static Image shadowImage;
    private static Canvas2 canvasBuffer;
    static int spriteCount;
    static Actor[] sprites;
    static int actorCount;
    static Actor[] actorList;
    static int bulletCount;
    static Actor[] bullets;
    static int effectCount;
    static Actor[] effectList;
    static int bulletCount2;
    static Actor[] bullets2;
    static int enemyCount;
    static Actor[] enemies;
    static int itemNum;
    static Actor[] items;
    static int wallCount;
    static Actor[] blocks;
    private static int platformCount;
    private static Actor[] platformList;
    static int coinCount;
    static Actor[] coins;
    static int doorCount;
    static Actor[] cachedSprites;
    static int colCount;
    static Actor[] doors;
    static int itemCount;
    static Actor[] bulletSprites;
    private static boolean inCell;
    private static int maxX2;
    private static int maxY;
    private static boolean deferAdds;
    private static int deferCount;
    private static Actor[] deferList;
    static Actor player;
    static int cameraX;
    static int cameraY;
    static Animation[] animations;
    private static short hudMode;
    private static int gridOriginX;
    private static int gridOriginY;
    private static int gridCellX;
    private static int gridCellY;
    private static int cameraTileX;
    private static int cameraTileY;
    private static boolean fadeEnabled;
    private static short[] starX;
    private static short[] starY;
    private static Image backdrop;
    private static int backdropOffset;
    private static boolean overlayOn;
    private static int overlayStartX;
    private static int overlayY;
    private static int selectedItem;
    private static int currentMenu;
    private static String[] menuLabels;
    private static int hudY;
    static int difficulty;
    private static int activeItem;
    private static int[][] levelTable;
    private static char[] codeChars;

    private static void setMode(int mode) {
        gameState = mode;
        // Mode 100 switches fixed-step timing off and mode 101 switches it on; other modes leave
        // it as it was.
        if (mode == 100) {
            fixedStep = false;
        }
        if (mode == 101) {
            fixedStep = true;
        }
    }

    private static void tick(long elapsed) {
        // menuTimerA counts down by elapsed milliseconds and may go below zero; drawNotice shows
        // only while it is positive.
        if (menuTimerA > 0) {
            menuTimerA = (int) (menuTimerA - elapsed);
        }
        if (isKeyHeld(2048L, 2048L)) {
            handleCommand(28);
            // Setting menuTimerB to 1 makes the next drawNotice start the win-style notice.
            menuTimerB = 1;
            if (gameState == 10) {
                sendStartKey();
                return;
            }
            if (gameState == 20) {
                sendPendingKey();
            }
        }
    }

    private static void drawTracker(Graphics graphics) {
        if (hudMode == 1 && Actor.player != null && !inCell && Actor.player.isOnScreen()) {
            int[] box;
            // World coordinates are fixed-point with 10 fractional bits (>> 10 gives pixels); the
            // random 0 or 1 adds a one-pixel jitter.
            int px =
                    (((box = Actor.player.getHitBox())[0] + box[2] >> 1)
                                    - cameraX
                            >> 10)
                            + (0 + (random.nextInt() & 2147483647) % 2);
            int py =
                    (((box[3] + box[1] >> 1)
                                        - cameraY)
                                >> 10)
                            + (0 + (random.nextInt() & 2147483647) % 2);
            Animation anim = animations[44];
            int idx1 = 0;
            Animation anim1 = anim;
            int halfHeight = anim1.heights[idx1] >> 1;
            Animation anim2 = animations[44];
            int idx2 = 0;
            Animation anim3 = anim2;
            int halfWidth = anim3.widths[idx2] >> 1;
            if (shadowImage == null) {
                shadowImage = createFilledImage(24, 24, 170, 0);
            }
            int bottomY;
            int clipH;
            // The bottom 35 pixels are HUD. When the marker reaches into it, clipH trims the side
            // strips and no shade is drawn below the marker.
            if ((bottomY = py - halfHeight + (halfHeight << 1))
                    > screenHeight - 35) {
                clipH =
                        bottomY - (screenHeight - 35);
            } else {
                tileImage(
                        graphics,
                        shadowImage,
                        0,
                        py + halfHeight,
                        screenWidth,
                        screenHeight - 35 - (py + halfHeight));
                clipH = 0;
            }
            // Shades everything but the marker's rectangle: above it, to its left and to its
            // right.
            tileImage(
                    graphics,
                    shadowImage,
                    0,
                    0,
                    screenWidth,
                    py - halfHeight);
            tileImage(
                    graphics,
                    shadowImage,
                    0,
                    py - halfHeight,
                    px - halfWidth,
                    (halfHeight << 1) - clipH);
            tileImage(
                    graphics,
                    shadowImage,
                    px + halfWidth,
                    py - halfHeight,
                    screenWidth,
                    (halfHeight << 1) - clipH);
            graphics.setClip(0, 0, screenWidth, screenHeight - 35);
            animations[44].drawFrame(
                    graphics, frameCounter % 4L < 2L ? 0 : 1, px, py, 0);
            return;
        }
        if (hudMode == 1 && Actor.player != null && inCell) {
            graphics.setClip(0, 0, screenWidth, screenHeight - 35);
            if (shadowImage == null) {
                shadowImage = createFilledImage(24, 24, 170, 0);
            }
            // Inside a cell, only the area to the right of maxX2 and below maxY is shaded.
            tileImage(
                    graphics,
                    shadowImage,
                    maxX2 - cameraX >> 10,
                    0,
                    screenWidth,
                    screenHeight);
            tileImage(
                    graphics,
                    shadowImage,
                    0,
                    maxY - cameraY >> 10,
                    maxX2 - cameraX >> 10,
                    screenHeight);
            graphics.setClip(0, 0, screenWidth, screenHeight - 35);
        }
    }

    private static void drawBanner(Graphics graphics, boolean full) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        paintBackground(graphics);
        if (full || cursorPos >= 45) {
            int bannerIndex = 216;
            if (full) {
                bannerIndex = 222;
            }
            resetSlot(0, -1);
            font.setStyle(0);
            int lineCount = countEntries(bannerIndex, hudY);
            // Centres the text block vertically for the full banner; otherwise it sits just above
            // the HUD.
            int centerY = (screenHeight - (lineHeight * lineCount)) >> 1;
            drawBox(
                    graphics,
                    4,
                    full
                            ? centerY
                            : screenHeight - (lineHeight * lineCount + 5 + 10) - 15,
                    hudY,
                    lineHeight * lineCount + 5);
            // Unless full, the text blinks: shown for 7 of every 15 cursor steps.
            if (cursorPos % 15 < 7 || full) {
                if (currentMenu == 2) {
                    drawWrappedText(
                            graphics,
                            menuLabels[selectedItem - 1],
                            4,
                            full
                                    ? centerY
                                    : screenHeight - (lineHeight * lineCount + 5 + 10) - 15,
                            hudY,
                            lineHeight * lineCount + 5,
                            0,
                            3);
                    return;
                }
                drawCharEntry(
                        graphics,
                        bannerIndex,
                        4,
                        full ? centerY + 10 - 3 : screenHeight - (lineHeight * lineCount + 5 + 10) - 5 - 3,
                        hudY,
                        lineHeight * lineCount + 5,
                        0,
                        3);
            }
        }
    }

    private static void drawWorld(Graphics graphics) {
        Graphics graphics1 = graphics;
        Graphics graphics2 = graphics;
        int cellPxX = (gridCellX) * 12;
        int cellPxY = (gridCellY) * 12;
        int offX =
                ((gridCellX - gridOriginX) * 12) + cameraTileX;
        int offY =
                ((gridCellY - gridOriginY) * 12) + cameraTileY;
        // Folds the offset back once into the tile buffer, which is one cell wider than the
        // rounded-up screen. Example: width 176 gives (176 + 11) / 12 + 1 = 16 cells, 192 pixels.
        if (offX
                > (((screenWidth + 12 - 1) / 12) + 1)
                        * 12) {
            offX -=
                    (((screenWidth + 12 - 1)
                                    / 12)
                            + 1)
                            * 12;
        }
        if (offY
                > (((screenHeight - 35 + 12 - 1)
                                / 12)
                        + 1)
                        * 12) {
            offY -=
                    (((screenHeight
                                            - 35
                                            + 12
                                            - 1)
                                    / 12)
                            + 1)
                            * 12;
        }
        // The tile buffer wraps around, so it is copied in up to four pieces.
        int wrapX =
                (offX >= cellPxX
                        && offX
                                > (((screenWidth
                                                        + 12
                                                        - 1)
                                                / 12)
                                        + 1)
                                        * 12
                                        - screenWidth)
                ? 0
                : 1;
        int wrapY =
                (offY >= cellPxY
                        && offY
                                > (((screenHeight
                                                        - 35
                                                        + 12
                                                        - 1)
                                                / 12)
                                        + 1)
                                        * 12
                                        - (screenHeight - 35))
                ? 0
                : 1;
        if (wrapX != 0) {
            if (wrapY != 0) {
                drawClippedImage(
                        0,
                        0,
                        screenWidth,
                        screenHeight - 35,
                        0 - offX,
                        0 - offY,
                        graphics2);
            } else {
                // Rows left before the buffer's bottom edge. Example: a 192-pixel buffer with offY
                // = 100 gives splitY = 92.
                int splitY =
                        ((((screenHeight
                                                        - 35
                                                        + 12
                                                        - 1)
                                                / 12)
                                        + 1)
                                * 12)
                        - offY;
                drawClippedImage(
                        0,
                        0,
                        screenWidth,
                        splitY,
                        0 - offX,
                        0 - offY,
                        graphics2);
                drawClippedImage(
                        0,
                        splitY + 0,
                        screenWidth,
                        screenHeight - 35 - splitY,
                        0 - offX,
                        splitY + 0,
                        graphics2);
            }
        } else if (wrapY != 0) {
            int splitX =
                    ((((screenWidth + 12 - 1) / 12) + 1) * 12)
                            - offX;
            drawClippedImage(
                    0,
                    0,
                    splitX,
                    screenHeight - 35,
                    0 - offX,
                    0 - offY,
                    graphics2);
            drawClippedImage(
                    splitX + 0,
                    0,
                    screenWidth - splitX,
                    screenHeight - 35,
                    splitX + 0,
                    0 - offY,
                    graphics2);
        } else {
            int splitX =
                    ((((screenWidth + 12 - 1) / 12) + 1) * 12)
                            - offX;
            int splitY =
                    ((((screenHeight
                                                    - 35
                                                    + 12
                                                    - 1)
                                            / 12)
                                    + 1)
                            * 12)
                            - offY;
            drawClippedImage(
                    0,
                    0,
                    splitX,
                    splitY,
                    0 - offX,
                    0 - offY,
                    graphics2);
            drawClippedImage(
                    splitX + 0,
                    0,
                    screenWidth - splitX,
                    splitY,
                    splitX + 0,
                    0 - offY,
                    graphics2);
            drawClippedImage(
                    0,
                    splitY + 0,
                    splitX,
                    screenHeight - 35 - splitY,
                    0 - offX,
                    splitY + 0,
                    graphics2);
            drawClippedImage(
                    splitX + 0,
                    splitY + 0,
                    screenWidth - splitX,
                    screenHeight - 35 - splitY,
                    splitX + 0,
                    splitY + 0,
                    graphics2);
        }
        setClipRect(0, 0, screenWidth, screenHeight - 35, graphics2);
        graphics.setClip(0, 0, screenWidth, screenHeight - 35);
        canvasBuffer.attach(graphics);
        Canvas2 canvas1 = canvasBuffer;
        // Sprites paint in list order; addObject keeps that order sorted by depth.
        for (int idx = 0; idx < spriteCount; idx++) {
            if (sprites[idx] != null) {
                sprites[idx].paint(canvas1);
            }
        }
        Canvas2 canvas2 = canvasBuffer;
        if (fadeEnabled) {
            Canvas2 layer = canvas2;
            canvas2.reset();
            layer.graphics.setColor(13553663);
            for (int idx = 0; idx < 64; idx++) {
                layer.graphics.drawLine(
                        starX[idx],
                        starY[idx],
                        starX[idx] - 2,
                        starY[idx] + 4);
            }
            layer.graphics.setColor(10263295);
            for (int idx = 0; idx < 64; idx++) {
                layer.graphics.drawLine(
                        starX[idx] - 2,
                        starY[idx] + 4,
                        starX[idx] - 4,
                        starY[idx] + 8);
            }
            layer.graphics.setColor(6514126);
            for (int idx = 64; idx < 128; idx++) {
                layer.graphics.drawLine(
                        starX[idx],
                        starY[idx],
                        starX[idx] - 6,
                        starY[idx] + 12);
            }
            layer.graphics.setColor(10263295);
            for (int idx = 64; idx < 128; idx++) {
                layer.graphics.drawLine(
                        starX[idx] - 6,
                        starY[idx] + 12,
                        starX[idx] - 6 - 2,
                        starY[idx] + 12 + 4);
            }
            layer.graphics.setColor(13553663);
            for (int idx = 64; idx < 128; idx++) {
                layer.graphics.drawLine(
                        starX[idx] - 6 - 2,
                        starY[idx] + 12 + 4,
                        starX[idx] - 6 - 4,
                        starY[idx] + 12 + 8);
            }
            if (backdropOffset >= 0) {
                Canvas2 layer1 = layer;
                layer.graphics.setClip(
                        0,
                        0,
                        screenWidth,
                        screenHeight - 35);
                // backdropOffset cycles every 5 steps: steps 0-1 black, 2-3 the backdrop image, 4
                // white.
                if (backdropOffset % 5 < 2) {
                    layer1.graphics.setColor(0);
                    layer1.graphics.fillRect(
                            0,
                            0,
                            screenWidth,
                            screenHeight - 35);
                } else if (backdropOffset % 5 < 4) {
                    tileImage(
                            layer1.graphics,
                            backdrop,
                            0,
                            0,
                            screenWidth,
                            screenHeight - 35);
                } else {
                    layer1.graphics.setColor(16777215);
                    layer1.graphics.fillRect(
                            0,
                            0,
                            screenWidth,
                            screenHeight - 35);
                }
            }
        }
        if (overlayOn) {
            Canvas2 layer = canvas2;
            canvas2.graphics.setClip(
                    0,
                    0,
                    screenWidth,
                    screenHeight - 35);
            for (int overlayX = overlayStartX;
                    overlayX < screenWidth;
                    overlayX += animations[13].frameWidth(0, 0)) {
                animations[13].drawFrame(
                        layer.graphics, 0, overlayX, overlayY, 0);
            }
        }
        if (player != null
                && Actor.gameOver
                && Actor.cornerRef != null
                && (Actor.cornerRef.flags & 256)
                        == 0) {
            Actor.cornerRef.draw(canvasBuffer);
        }
        if (dead) {
            if (Actor.activeSprite != null) {
                int i7 =
                        (Actor.cached.posX - cameraX) >> 10;
                int i8 =
                        (((Actor.cached.posY - cameraY)
                                                >> 10)
                                        + 6)
                                - 1;
                Actor.cached.draw(canvasBuffer);
                resetSlot(0, -1);
                font.setStyle(2);
                drawTextRange(
                        canvasBuffer.graphics,
                        Actor.labels[Actor.activeSprite.stats[3]],
                        i7,
                        i8,
                        0,
                        1,
                        3);
            }
            if ((Actor.focusUnit.flags & 256) == 0) {
                int i7 =
                        (Actor.focusUnit.posX - cameraX) >> 10;
                int i8 =
                        (((Actor.focusUnit.posY - cameraY)
                                                >> 10)
                                        + 6)
                                - 1;
                Actor.focusUnit.draw(canvasBuffer);
                resetSlot(0, -1);
                font.setStyle(2);
                drawTextRange(
                        canvasBuffer.graphics,
                        Actor.labels[0],
                        i7,
                        i8,
                        0,
                        1,
                        3);
            }
        }
        if (bannerShown3) {
            resetSlot(0, -1);
            font.setStyle(0);
            int i7 = (bonusCount - cameraX) >> 10;
            int i8 = ((bonusTimer2 - cameraY) >> 10) + 6;
            drawTextLine(
                    graphics,
                    new StringBuffer()
                            .append("+")
                            .append(coinCount4)
                            .append("%")
                            .toString(),
                    i7,
                    i8,
                    1);
            // The bonus label rises 1024 world units (one pixel after >> 10) per frame until
            // countX runs below zero.
            bonusTimer2 -= 1024;
            if (--countX < 0) {
                bannerShown3 = false;
            }
        }
    }

    private static void drawBox(Graphics graphics, int x, int y, int width, int height) {
        drawHighlightBox(graphics, x, y, width, height, false);
    }

    private static void drawHighlightBox(Graphics graphics, int x, int y, int width, int height, boolean pulse) {
        if (pulse) {
            if (frameCounter % 14L > 7L) {
                graphics.setColor(44996);
            } else {
                graphics.setColor(13391);
            }
        } else {
            graphics.setColor(13391);
        }
        graphics.fillRect(x, y, width, height);
        int[] colors = {5664393, 1646120, 6849187, 1646120};
        // Draws four one-pixel rings outward from the filled rectangle, from the list's first
        // colour to its last.
        for (int ring = 1; ring < colors.length + 1; ring++) {
            graphics.setColor(colors[ring - 1]);
            graphics.drawRect(
                    x - ring,
                    y - ring,
                    width + ring * 2 - 1,
                    height + ring * 2 - 1);
        }
        graphics.setColor(11318471);
        graphics.drawLine(x - 3, y - 3, x - 3, y + height + 2);
        graphics.drawLine(
                x + width + 2,
                y - 3,
                x + width + 2,
                y + height + 2);
        // Corner and edge-centre decorations of the frame.
        animations[2].drawFramePart(graphics, 0, 0, x, y, 0);
        animations[2].drawFramePart(graphics, 2, 0, x, y + height, 0);
        animations[2].drawFramePart(graphics, 1, 0, x + width, y, 0);
        animations[2].drawFramePart(
                graphics, 3, 0, x + width, y + height, 0);
        animations[2].drawFramePart(
                graphics, 4, 0, x + (width >> 1), y, 0);
        animations[2].drawFramePart(
                graphics, 5, 0, x + (width >> 1), y + height, 0);
    }

    private static void drawNotice(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (menuTimerB != 0) {
            // A pending request from menuTimerB restarts the notice for 3000 ms; the value 1 picks
            // the win text, and any other non-zero value picks the lose text.
            menuTimerA = 3000;
            noticeIsWin = menuTimerB == 1;
            menuTimerB = 0;
        }
        if (menuTimerA > 0) {
            // Slide in during the first 400 ms and out during the last 400 ms.
            int yOffset = 0;
            // menuTimerA counts down from 3000. Above 2600 the box slides in: at 3000, (3000 << 5)
            // / 400 - 32 = 208 is not negative yet, and it reaches 0 when menuTimerA is 3000 -
            // 1600 + ... the formula gives 0 at menuTimerA = 3000 - 1600 = 1400 only in theory, so
            // within 2600..3000 the result stays positive.
            if (menuTimerA > 2600) {
                yOffset = ((4600 - 1600 - menuTimerA)
                                        << 5)
                                / 400
                        - 32;
            } else if (menuTimerA < 400) {
                // Slide-out: at 400 ms the offset is 0, and at 0 ms it is -32, moving the box up
                // by 32 pixels.
                yOffset = (menuTimerA << 5) / 400 - 32;
            }
            int y = yOffset;
            Graphics graphics1 = graphics;
            resetSlot(0, -1);
            int loseIndex = levelTable[7][4];
            int winIndex;
            int winLabel = winIndex = levelTable[7][2];
            String winText = labels[winLabel];
            int winWidth = font.stringWidth(winText);
            String loseText = labels[loseIndex];
            int loseWidth = font.stringWidth(loseText);
            int maxWidth = winWidth > loseWidth
                    ? winWidth
                    : loseWidth;
            // Both texts are measured so the box keeps one width whichever is shown, with 10
            // pixels of padding.
            maxWidth += 10;
            int lineH = lineHeight;
            drawBox(
                    graphics1,
                    (screenWidth - maxWidth) >> 1,
                    y,
                    maxWidth,
                    lineH);
            int textY = y + 2;
            if (noticeIsWin) {
                drawStringEntry(
                        graphics1,
                        winIndex,
                        (screenWidth) >> 1,
                        (textY - 4),
                        1);
                return;
            }
            drawStringEntry(
                    graphics1,
                    loseIndex,
                    (screenWidth) >> 1,
                    (textY - 4),
                    1);
        }
    }

    private static void saveSettings() {
        ByteArrayOutputStream stream;
        (stream = new ByteArrayOutputStream(512)).write(sfxEnabled ? 1 : 0);
        stream.write(musicEnabled ? 1 : 0);
        stream.write(activeItem);
        stream.write(difficulty);
        stream.write(codeReady ? 1 : 0);
        for (int i1 = 0; i1 < codeChars.length; i1++) {
            // A code char outside '0'..'9' does not survive: write keeps only the low 8 bits, and
            // the load adds 48 back to an unsigned 0..255 value.
            stream.write((byte) (codeChars[i1] - 48));
        }
        stream.write(hintLevel);
        stream.write(currentLevel2);
        // Single-byte fields keep only the low 8 bits, so values above 255 or below 0 do not load
        // back as saved.
        stream.write(Actor.timer);
        writeInt(stream, coinCount3);
        writeInt(stream, itemCount2);
        writeInt(stream, bonus);
        // Reserved int slot; loadSettings reads and discards it.
        writeInt(stream, 0);
        writeInt(stream, coinCount2);
        stream.write(dead ? 1 : 0);
        writeSaveData(0, stream);
        measureFrameTime();
    }

    // Little-endian 32-bit value.
    private static void writeInt(
            ByteArrayOutputStream stream, int value) {
        stream.write((byte) value);
        stream.write((byte) (value >> 8));
        stream.write((byte) (value >> 16));
        // Unsigned shift for the top byte; the byte cast keeps only the low 8 bits anyway.
        // Example: 0x12345678 is written as 78 56 34 12.
        stream.write((byte) (value >>> 24));
    }

    /**
     * Reads the little-endian layout of writeInt. At end of stream read() gives -1, and & 255
     * turns that into 255, so a short save yields 0xFF bytes and no error.
     */
    private static int readInt(ByteArrayInputStream stream) {
        return (stream.read() & 255)
                | ((stream.read() & 255) << 8)
                | ((stream.read() & 255) << 16)
                | ((stream.read() & 255) << 24);
    }

    private static void loadSettings() {
        ByteArrayInputStream stream;
        // With no save data or an empty stream, all fields keep their current values, but
        // handleAction, updateFlags and measureFrameTime still run.
        if ((stream = readSaveData(0)) != null && stream.available() != 0) {
            // The two sound flags are skipped here.
            stream.read();
            stream.read();
            activeItem = stream.read();
            int savedDifficulty = stream.read();
            // The saved difficulty is taken only if both the current and the saved value are
            // non-zero; a zero on either side keeps the current one.
            if (difficulty != 0 && savedDifficulty != 0) {
                difficulty = savedDifficulty;
            }
            codeReady =
                    stream.read() == 1;
            for (int i1 = 0; i1 < codeChars.length; i1++) {
                codeChars[i1] =
                        (char) (48 + stream.read());
            }
            hintLevel = stream.read();
            currentLevel2 = stream.read();
            Actor.timer = stream.read();
            coinCount3 = readInt(stream);
            // altValue is set from the loaded value as well, so the two start out equal.
            altValue = itemCount2 = readInt(stream);
            bonus = readInt(stream);
            readInt(stream);
            coinCount2 = readInt(stream);
            dead = stream.read() == 1;
            // One more int is read after the dead flag, past the fields saveSettings writes
            // itself.
            readInt(stream);
        }
        handleAction(difficulty);
        updateFlags();
        measureFrameTime();
    }

    static boolean addObject(Actor actor) {
        if (actor == null) {
            return false;
        }
        // The sprite list holds at most 400 actors; a full list rejects the add and returns false,
        // so none of the per-kind lists is touched either.
        if (spriteCount == 400) {
            return false;
        }
        if (actor.kind == 22) {
            return false;
        }
        // While adds are deferred, the actor is queued untouched: no attack box, no sorting, no
        // per-kind list. The 400 limit was checked, but the deferred list's own size is not.
        if (deferAdds) {
            deferList[deferCount++] = actor;
            return true;
        }
        actor.computeAttackBox();
        // Keep the sprite list sorted by depth.
        if (spriteCount == 0) {
            sprites[0] = actor;
        } else if (sprites[spriteCount - 1].depth < actor.depth) {
            sprites[spriteCount] = actor;
        } else {
            int insertAt;
            // The scan stops at spriteCount - 1, so an actor whose depth is not below the last
            // entry's is placed just before it. Equal depths end up before existing ones.
            for (insertAt = 0;
                    insertAt < spriteCount - 1
                            && sprites[insertAt].depth
                                    < actor.depth;
                    insertAt++) {
                ;
            }
            // Shifts entries from the insertion point up by one slot; running from the top down
            // keeps each entry from being overwritten before it is moved.
            for (int k = spriteCount; k >= insertAt + 1; k--) {
                sprites[k] = sprites[k - 1];
            }
            sprites[insertAt] = actor;
        }
        spriteCount++;
        if (actor.kind == 50
                || actor.kind == 250
                || actor.kind == 251
                || actor.kind == 252) {
            Actor ref = actor;
            // Each per-kind list has its own cap (50, 3, 100, 100, 50); past it the actor is still
            // drawn and the call still returns true, but it is missing from that list.
            if (actor != null && actorCount != 50) {
                actorList[actorCount++] = ref;
            }
        }
        if (actor.kind == 60) {
            Actor ref = actor;
            if (actor != null && bulletCount != 3) {
                bullets[bulletCount++] = ref;
            }
        }
        if (actor.kind >= 98 && actor.kind <= 120) {
            Actor ref = actor;
            if (actor != null && enemyCount != 100) {
                enemies[enemyCount++] = ref;
            }
        }
        if (actor.kind == 11
                || actor.kind == 31
                || actor.kind == 253) {
            Actor ref = actor;
            if (actor != null && effectCount != 100) {
                effectList[effectCount++] = ref;
            }
        }
        if (actor.kind == 12) {
            Actor ref = actor;
            if (actor != null && bulletCount2 != 50) {
                bullets2[bulletCount2++] = ref;
                // Actor.colCount rises only when the actor actually joins bullets2, so it counts
                // listed kind-12 actors.
                Actor.colCount++;
            }
        }
        return true;
    }

    static boolean removeObject(Actor actor) {
        // Identity search; an actor not in the sprite list returns false and leaves every per-kind
        // list alone.
        for (int index = 0; index < spriteCount; index++) {
            if (sprites[index] == actor) {
                for (int k = index + 1; k < spriteCount; k++) {
                    sprites[k - 1] = sprites[k];
                }
                spriteCount--;
                // Clears the freed top slot so the array keeps no stale reference past
                // spriteCount.
                sprites[spriteCount] = null;
                if (actor.kind == 50
                        || actor.kind == 250
                        || actor.kind == 251
                        || actor.kind == 252) {
                    Actor ref = actor;
                    // Kind 50/250-252 actors are unlinked from the focus and from any kind-116
                    // enemy that holds them as attacker before leaving actorList, so nothing keeps
                    // pointing at a removed actor.
                    if (Actor.focus != null && Actor.focus == ref) {
                        Actor.focus = null;
                    }
                    for (int k = 0; k < enemyCount; k++) {
                        if (enemies[k].kind == 116
                                && ref == enemies[k].attacker) {
                            enemies[k].attacker = null;
                        }
                    }
                    for (int k = 0; k < actorCount; k++) {
                        if (actorList[k] == ref) {
                            for (int j = k + 1; j < actorCount; j++) {
                                actorList[j - 1] = actorList[j];
                            }
                            actorCount--;
                            actorList[actorCount] = null;
                            break;
                        }
                    }
                }
                if (actor.kind == 60) {
                    Actor ref = actor;
                    for (int k = 0; k < bulletCount; k++) {
                        if (bullets[k] == ref) {
                            for (int j = k + 1; j < bulletCount; j++) {
                                bullets[j - 1] = bullets[j];
                            }
                            bulletCount--;
                            bullets[bulletCount] = null;
                            break;
                        }
                    }
                }
                if (actor.kind >= 98 && actor.kind <= 120) {
                    Actor ref = actor;
                    for (int k = 0; k < enemyCount; k++) {
                        if (enemies[k] == ref) {
                            for (int j = k + 1; j < enemyCount; j++) {
                                enemies[j - 1] = enemies[j];
                            }
                            enemyCount--;
                            enemies[enemyCount] = null;
                            break;
                        }
                    }
                }
                if (actor.kind == 125) {
                    // A removed kind-125 actor switches to an animation picked by stats[2]. Its
                    // tiles are repainted only outside state 101, with stats[2] == 8 writing two
                    // tile values instead of one.
                    actor.setAnim(15 + actor.stats[2]);
                    if (gameState != 101) {
                        if (actor.stats[2] == 8) {
                            actor.paintTiles(0, (byte) 7);
                            actor.paintTiles(9, (byte) 0);
                        } else {
                            actor.paintTiles(
                                    0,
                                    (byte) 0);
                        }
                    }
                }
                if (actor.kind == 11
                        || actor.kind == 31) {
                    Actor ref = actor;
                    for (int k = 0; k < enemyCount; k++) {
                        // Only kind 31 clears kind-116 attacker links; kind 11 just leaves
                        // effectList.
                        if (ref.kind == 31
                                && enemies[k].kind == 116
                                && ref == enemies[k].attacker) {
                            enemies[k].attacker = null;
                        }
                    }
                    for (int k = 0; k < effectCount; k++) {
                        if (effectList[k] == ref) {
                            for (int j = k + 1;
                                    j < effectCount;
                                    j++) {
                                effectList[j - 1] = effectList[j];
                            }
                            effectCount--;
                            effectList[effectCount] = null;
                            break;
                        }
                    }
                }
                if (actor.kind == 12) {
                    Actor ref = actor;
                    for (int k = 0; k < bulletCount2; k++) {
                        if (bullets2[k] == ref) {
                            for (int j = k + 1; j < bulletCount2; j++) {
                                bullets2[j - 1] = bullets2[j];
                            }
                            bulletCount2--;
                            bullets2[bulletCount2] = null;
                            break;
                        }
                    }
                }
                if (actor.kind == 123) {
                    // The matching counter is decremented even when removeFromArray found nothing,
                    // so these lists must hold every actor of their kind that reaches this point.
                    removeFromArray(actor, items, itemNum);
                    itemNum--;
                }
                if (actor.kind == 122) {
                    removeFromArray(actor, blocks, wallCount);
                    wallCount--;
                }
                if (actor.kind == 124) {
                    removeFromArray(actor, platformList, platformCount);
                    platformCount--;
                }
                if (actor.kind == 125) {
                    removeFromArray(actor, coins, coinCount);
                    coinCount--;
                }
                if (actor.kind == 126) {
                    removeFromArray(actor, cachedSprites, doorCount);
                    doorCount--;
                }
                if (actor.kind == 127) {
                    removeFromArray(actor, bulletSprites, itemCount);
                    itemCount--;
                }
                if (actor.kind == 121) {
                    removeFromArray(actor, doors, colCount);
                    colCount--;
                }
                return true;
            }
        }
        return false;
    }

    // Shifts the rest of the list down; the caller updates its own count.
    private static boolean removeFromArray(Actor actor, Actor[] list, int count) {
        for (int k = 0; k < count; k++) {
            if (list[k] == actor) {
                for (int j = k + 1; j < count; j++) {
                    list[j - 1] = list[j];
                }
                count--;
                // Only the local copy of count drops; the caller must decrement its own counter
                // after a true return, or the cleared slot stays counted.
                list[count] = null;
                return true;
            }
        }
        return false;
    }

}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static long startTime;
    public static long endTime;
    private static int cheatFlags;
    public static GameCanvas instance;
    public static int screenWidth;
    public static int screenHeight;
    public static short speed;
    private static boolean active;
    static long lastTick;
    static long frameTick;
    static int cameraX2;
    static int itemCount2;
    static int altValue;
    static int coins2;
    static int bonus;
    public static int gameState;
    private static int nextState;
    private static boolean cheatsEnabled;
    static int spriteCount;
    static Actor[] sprites;
    static int bulletCount2;
    static Actor[] bullets2;
    static int enemyCount;
    static Actor[] enemies;
    static Actor[] items;
    static Actor[] cachedSprites;
    static Actor player;
    static int cameraX;
    static int cameraY;
    static int cursorRow;
    static int bonusTimer;
    private static int velocityX;
    private static int velocityY;
    static Animation[] animations;
    static byte[] saveData;
    private static short difficulty2;
    static boolean introDone;
    static boolean clampCamera;
    static int loadStage;
    static int maxX;
    static int phase;
    private static int delayTimer;
    static int comboTimer;
    private static int[] savedLevels;
    private static int[] savedPositions;
    public static int blinkCount;
    private static int gridOriginX;
    private static int gridOriginY;
    private static int gridCellX;
    private static int gridCellY;
    static byte[] pixelData;
    static short imageWidth;
    static short imageHeight;
    private static boolean loaded;
    private static Image backBuffer;
    private static Graphics backGraphics;
    private static short mapColumns;
    private static short mapRows;
    private static Image[] images;
    private static int cameraTileX;
    private static int cameraTileY;
    private static int readPos;
    private static byte[] alphaData;
    private static byte[] shadowData;
    private static Actor[] buttons;
    private static int blinkTimer;
    private static int alertTimer;
    private static boolean fullRedraw;
    private static int lastMenuMark;
    private static int hoverIndex;
    public static boolean flashRequested;
    private static int activeIndex;
    private static boolean fadeEnabled;
    private static Image backdrop;
    private static boolean keyLocked;

    static void addSlot(short level) {
        int emptySlot = -1;
        // Scans all ten slots so a duplicate is found even after an empty slot; the last empty
        // slot found is used.
        for (int slot = 0; slot < 10; slot++) {
            if (savedLevels[slot] == -1) {
                emptySlot = slot;
            }
            if (savedLevels[slot] == level)
                return;
        }

        if (emptySlot >= 0) {
            savedLevels[emptySlot] = level;
            // Adding a new level sets blinkCount to 20; a duplicate or a full table changes
            // nothing.
            blinkCount = 20;
        }
    }

    static void backupSlots() {
        System.arraycopy(savedLevels, 0, savedPositions, 0, savedLevels.length);
    }

    private static void restoreSlots() {
        System.arraycopy(savedPositions, 0, savedLevels, 0, savedLevels.length);
    }

    /**
     * A null table counts as not full.
     */
    static boolean isSlotsFull() {
        if (savedLevels == null)
            return false;

        for(int i = 0; i < 10; i++) {
            if (savedLevels[i] == -1) {
                return false;
            }
        }

        return true;
    }

    static int countSlots() {
        int count = 0;
        if (savedLevels == null) {
            return 0;
        } else {
            for(int i = 0; i < 10; i++) {
                if (savedLevels[i] != -1) {
                    count++;
                }
            }

            return count;
        }
    }

    static void updateCamera() {
        // Key bit 8192 opens the pause menu, unless a busy timer or camera lock blocks it; the
        // camera is not moved this frame.
        if (isKeyPressed(8192L, 8192L) && Actor.busyTimer <= 0 && Actor.cameraLock < 0) {
            pauseMusic();
            nextState = 101;
            int option = 1;
            int menuId = 12;
            enterMenu(menuId, option, true);
            active = true;
            resetScore(3);
            return;
        }
        int targetY;
        int targetX;
        // Cheat keys only act when cheats are on and flag bit 1 is set.
        if (cheatsEnabled && (cheatFlags & 1) != 0) {
            if (isKeyPressed(2L, 2L)) {
                Actor.pendingState = 200;
                Actor.stateParam = 80;
            } else if (isKeyPressed(8L, 8L)) {
                Actor.setSpecialState(true);
            }
        }

        // A pending state change waits out comboTimer before it is applied; the timer only counts
        // down while introDone is false.
        if (Actor.pendingState > 0 && phase == 1 && gameState != 20 && !Actor.frozen) {
            if (comboTimer <= 0) {
                player.updateState(Actor.pendingState);
                player.setAnim(0);
                saveData = null;
                Actor.moveX = 0;
                Actor.moveY = 0;
                Actor.setSpecialState(false);
                return;
            }
            if (!introDone) {
                --comboTimer;
            }
        }

        if (phase == 5 && Actor.pendingState > 0 && isSlotsFull()) {
            resetState();
            player.updateState(Actor.pendingState);
            player.setAnim(0);
            saveData = null;
        } else {
            if (delayTimer > 0) {
                --delayTimer;
                targetX = Actor.cameraTargetX;
                targetY = Actor.cameraTargetY;
            } else if (Actor.cameraLock >= 0 && Actor.cameraTargetX >= 0 && Actor.cameraTargetY >= 0) {
                targetX = Actor.cameraTargetX;
                targetY = Actor.cameraTargetY;
            } else {
                if (Actor.action == 32 || Actor.action >= 40 && Actor.action <= 42 || Actor.action == 99 && (Actor.lastAction == 32 || Actor.lastAction >= 40 && Actor.lastAction <= 42)) {
                    // During these actions the target sits below the player instead of above; the
                    // offset is half the player height (4 or 5 tiles of 12 pixels) in fixed point,
                    // minus half the play-area height.
                    targetY = player.posY + ((player.sizeMode == 0 ? 4 : 5) * 12 >> 1 << 10) - ((screenHeight - 35) / 2 << 10);
                } else {
                    targetY = player.posY - ((player.sizeMode == 0 ? 4 : 5) * 12 >> 1 << 10) - ((screenHeight - 35) / 2 << 10);
                }

                // The player is kept a quarter of the screen from the side it faces in phase 1, a
                // third in other phases.
                if (phase == 1) {
                    if ((player.facing & 1) == 0) {
                        targetX = player.posX - (screenWidth / 4 << 10);
                    } else {
                        targetX = player.posX - (3 * screenWidth / 4 << 10);
                    }
                } else if ((player.facing & 1) == 0) {
                    targetX = player.posX - (screenWidth / 3 << 10);
                } else {
                    targetX = player.posX - (2 * screenWidth / 3 << 10);
                }
            }

            if (targetX < 0) {
                targetX = 0;
            }

            // cursorRow and bonusTimer serve as the largest camera X and Y here.
            if (targetX > cursorRow) {
                targetX = cursorRow;
            }

            if (targetY < 0) {
                targetY = 0;
            }

            if (targetY > bonusTimer) {
                targetY = bonusTimer;
            }

            // The target may lead the camera by at most 48 pixels (49152 in fixed point) per
            // frame.
            if (targetX > cameraX && targetX - cameraX > 49152) {
                targetX = cameraX + 49152;
            }

            if (targetX < cameraX && cameraX - targetX > 49152) {
                targetX = cameraX - 49152;
            }

            if (Actor.cameraLock < 0) {
                // The camera moves a quarter of the way to the target each frame; a camera lock
                // leaves it where it is.
                cameraX = (3 * cameraX + targetX) >> 2;
                cameraY = (3 * cameraY + targetY) >> 2;
            }

            cameraX += velocityX;
            cameraY += velocityY;
            // Shake velocity flips sign and keeps three quarters of its size each frame, so it
            // dies away.
            velocityX = -(3 * velocityX) >> 2;
            velocityY = -(3 * velocityY) >> 2;
            if (clampCamera) {
                // In a clamped area the view is held between loadStage and maxX pixels.
                if (cameraX < loadStage << 10) {
                    cameraX = loadStage << 10;
                }

                if (cameraX + (screenWidth << 10) > maxX << 10) {
                    cameraX = (maxX - screenWidth) << 10;
                }
            }

            // camera coordinates are fixed point with 10 fractional bits
            cameraX &= -1024;
            cameraY &= -1024;
            if (cameraX < 0) {
                cameraX = 0;
            }

            if (cameraY < 0) {
                cameraY = 0;
            }

            if (cameraX > cursorRow - screenWidth) {
                cameraX = cursorRow - screenWidth;
            }

            if (cameraY > bonusTimer - (screenHeight - 35)) {
                cameraY = bonusTimer - (screenHeight - 35);
            }

            // Masked again because the clamps above subtract values that may not be whole pixels.
            cameraY &= -1024;
            cameraTileX = cameraX >> 10;
            cameraTileY = cameraY >> 10;
            // the back buffer is a wrapping ring of tiles; redraw only the strips that scrolled in
            int rebuild = !loaded ? 1 : 0;
            int offset;
            if (rebuild == 0) {
                // Offset is the camera's pixel distance from the left edge of the buffered tile
                // grid; negative means the view moved left past it.
                offset = cameraTileX - gridOriginX * 12;
                if (offset < 0) {
                    int shift;
                    // Shift is the whole number of tile columns to scroll in, rounded up;
                    // scrolling a full buffer width or more means nothing can be kept, so the
                    // whole buffer is redrawn.
                    if ((shift = (-offset + 12 - 1) / 12) >= (screenWidth + 12 - 1) / 12 + 1) {
                        rebuild = 1;
                    } else {
                        gridOriginX -= shift;
                        // The physical start column wraps modulo the buffer column count so new
                        // tiles overwrite the ones that just scrolled out.
                        if ((gridCellX -= shift) < 0) {
                            gridCellX += (screenWidth + 12 - 1) / 12 + 1;
                        }

                        int trim = 0;
                        // When the buffered rows would run past the map's last row, one row fewer
                        // is drawn.
                        if (gridOriginY + ((screenHeight - 35 + 12 - 1) / 12 + 1) > imageHeight) {
                            trim = 1;
                        }

                        drawTileRegion(gridOriginX, gridOriginY, shift, (screenHeight - 35 + 12 - 1) / 12 + 1 - trim);
                    }
                } else if (offset > ((screenWidth + 12 - 1) / 12 + 1) * 12 - screenWidth) {
                    int shift;
                    if ((shift = (offset - 12 + 12 - 1) / 12) >= (screenWidth + 12 - 1) / 12 + 1) {
                        rebuild = 1;
                    } else {
                        gridOriginX += shift;
                        if ((gridCellX += shift) >= (screenWidth + 12 - 1) / 12 + 1) {
                            gridCellX -= (screenWidth + 12 - 1) / 12 + 1;
                        }

                        int trim = 0;
                        if (gridOriginY + ((screenHeight - 35 + 12 - 1) / 12 + 1) > imageHeight) {
                            trim = 1;
                        }

                        // New columns are drawn at the right edge of the shifted grid, covering
                        // exactly the shift columns just added.
                        drawTileRegion(gridOriginX + ((screenWidth + 12 - 1) / 12 + 1) - shift, gridOriginY, shift, (screenHeight - 35 + 12 - 1) / 12 + 1 - trim);
                    }
                }
            }

            if (rebuild == 0) {
                offset = cameraTileY - gridOriginY * 12;
                if (offset < 0) {
                    int shift;
                    if ((shift = (-offset + 12 - 1) / 12) >= (screenHeight - 35 + 12 - 1) / 12 + 1) {
                        rebuild = 1;
                    } else {
                        gridOriginY -= shift;
                        if ((gridCellY -= shift) < 0) {
                            gridCellY += (screenHeight - 35 + 12 - 1) / 12 + 1;
                        }

                        drawTileRegion(gridOriginX, gridOriginY, (screenWidth + 12 - 1) / 12 + 1, shift);
                    }
                } else if (offset > ((screenHeight - 35 + 12 - 1) / 12 + 1) * 12 - (screenHeight - 35)) {
                    int shift;
                    if ((shift = (offset - 12 + 12 - 1) / 12) >= (screenHeight - 35 + 12 - 1) / 12 + 1) {
                        rebuild = 1;
                    } else {
                        gridOriginY += shift;
                        if ((gridCellY += shift) >= (screenHeight - 35 + 12 - 1) / 12 + 1) {
                            gridCellY -= (screenHeight - 35 + 12 - 1) / 12 + 1;
                        }

                        int trim = 0;
                        if (gridOriginY + ((screenHeight - 35 + 12 - 1) / 12 + 1) > imageHeight) {
                            trim = 1;
                        }

                        drawTileRegion(gridOriginX, gridOriginY + ((screenHeight - 35 + 12 - 1) / 12 + 1) - shift, (screenWidth + 12 - 1) / 12 + 1, shift - trim);
                    }
                }
            }

            // Full rebuild aligns the grid to the camera tile and pushes the origin back so the
            // buffer never extends past the map's right or bottom edge; the excess goes into
            // gridCell instead.
            if (rebuild != 0) {
                gridOriginX = cameraTileX / 12;
                gridOriginY = cameraTileY / 12;
                gridCellX = 0;
                gridCellY = 0;
                if (gridOriginX > imageWidth - ((screenWidth + 12 - 1) / 12 + 1)) {
                    gridCellX = gridOriginX - (imageWidth - ((screenWidth + 12 - 1) / 12 + 1));
                    gridOriginX = imageWidth - ((screenWidth + 12 - 1) / 12 + 1);
                }

                if (gridOriginY > imageHeight - ((screenHeight - 35 + 12 - 1) / 12 + 1)) {
                    gridCellY = gridOriginY - (imageHeight - ((screenHeight - 35 + 12 - 1) / 12 + 1));
                    gridOriginY = imageHeight - ((screenHeight - 35 + 12 - 1) / 12 + 1);
                }

                drawTileRegion(gridOriginX, gridOriginY, (screenWidth + 12 - 1) / 12 + 1, (screenHeight - 35 + 12 - 1) / 12 + 1);
            }

            // From here on scrolling is incremental until loaded is cleared elsewhere.
            loaded = true;

        }
    }

    static void stopAll() {
        if (player != null) {
            player.resetAnim();
        }
        keyLocked = false;
        resetView();
        if (difficulty2 == 1) {
            fadeEnabled = false;
            backdrop = null;
        }
    }

    static void startDelay(int delay) {
        // Only starts when no delay is running; the delay is given in milliseconds and counted in
        // frames at 15 per second, so 1000 becomes 15.
        if (delayTimer < 0) {
            delayTimer = delay * 15 / 1000;
        }
    }

    /**
     * The first pass only measures the total size by writing into a scratch buffer; the second
     * writes into a buffer of exactly that size, so saveState must return the same length both
     * times.
     */
    static byte[] serializeLayers() {
        int size = 0;
        byte[] buffer = new byte[100];

        int index;
        for(index = 0; index < spriteCount; ++index) {
            if (sprites[index] != null) {
                size += sprites[index].saveState(buffer, 0);
            }
        }

        buffer = new byte[size];
        size = 0;

        for(index = 0; index < spriteCount; ++index) {
            if (sprites[index] != null) {
                size += sprites[index].saveState(buffer, size);
            }
        }

        return buffer;
    }

    /**
     * Reads one byte at readPos, advances it, and maps it to 0 to 255.
     */
    private static short readUnsignedByte(byte[] data) {
        short value = (short)data[readPos];
        ++readPos;
        return value < 0 ? (short)(value + 256) : value;
    }

    /**
     * Arguments are in map tiles; the region is clipped to the buffered grid, and nothing is drawn
     * if it ends up empty.
     */
    private static void drawTileRegion(int left, int top, int width, int height) {
        int right = left + width;
        int bottom = top + height;
        if (left < gridOriginX) {
            left = gridOriginX;
        }

        if (right > gridOriginX + ((screenWidth + 12 - 1) / 12 + 1)) {
            right = gridOriginX + ((screenWidth + 12 - 1) / 12 + 1);
        }

        if (top < gridOriginY) {
            top = gridOriginY;
        }

        if (bottom > gridOriginY + ((screenHeight - 35 + 12 - 1) / 12 + 1)) {
            bottom = gridOriginY + ((screenHeight - 35 + 12 - 1) / 12 + 1);
        }

        if (left < right && top < bottom) {
            int bufferWidth = ((screenWidth + 12 - 1) / 12 + 1) * 12;
            int bufferHeight = ((screenHeight - 35 + 12 - 1) / 12 + 1) * 12;
            backGraphics.setClip(0, 0, bufferWidth, bufferHeight);
            int rowOffset = top * mapColumns;
            // Buffer pixel positions come from the wrapped cell index, so drawing continues across
            // the buffer's seam.
            int startX = (left + (gridCellX - gridOriginX)) % ((screenWidth + 12 - 1) / 12 + 1) * 12;
            int startY = (top + (gridCellY - gridOriginY)) % ((screenHeight - 35 + 12 - 1) / 12 + 1) * 12;
            int rowStart = left - left % mapColumns;
            int endColumn = right - rowStart;
            int firstColumn = left - rowStart;
            int tile;
            if (width == 1) {
                int y = startY;

                for(int row = top; row < bottom; ++row) {
                    if (y >= ((screenHeight - 35 + 12 - 1) / 12 + 1) * 12) {
                        y -= ((screenHeight - 35 + 12 - 1) / 12 + 1) * 12;
                    }

                    // Indexes past the map data are skipped, not drawn.
                    if ((tile = firstColumn + rowOffset) < pixelData.length) {
                        drawTile(backGraphics, pixelData[tile], startX, y, tile);
                    }

                    rowOffset += mapColumns;
                    y += 12;
                }

            } else if (height == 1) {
                int x = startX;

                for (int column = firstColumn; column < endColumn; ++column) {
                    // Reaching mapColumns wraps the column to 0 and shortens the end bound by the
                    // same amount, so the same number of columns are drawn.
                    if (column == mapColumns) {
                        column = 0;
                        endColumn -= mapColumns;
                    }

                    if (x >= ((screenWidth + 12 - 1) / 12 + 1) * 12) {
                        x -= ((screenWidth + 12 - 1) / 12 + 1) * 12;
                    }

                    if ((tile = column + rowOffset) < pixelData.length) {
                        drawTile(backGraphics, pixelData[tile], x, startY, tile);
                    }

                    x += 12;
                }

            } else {
                int x = startX;

                for(int column = firstColumn; column < endColumn; ++column) {
                    if (column == mapColumns) {
                        column = 0;
                        endColumn -= mapColumns;
                    }

                    if (x >= ((screenWidth + 12 - 1) / 12 + 1) * 12) {
                        x -= ((screenWidth + 12 - 1) / 12 + 1) * 12;
                    }

                    int offset = rowOffset;
                    int y = startY;

                    for(int row = top; row < bottom; ++row) {
                        if (y >= ((screenHeight - 35 + 12 - 1) / 12 + 1) * 12) {
                            y -= ((screenHeight - 35 + 12 - 1) / 12 + 1) * 12;
                        }

                        if ((tile = column + offset) < pixelData.length) {
                            drawTile(backGraphics, pixelData[tile], x, y, tile);
                        }

                        offset += mapColumns;
                        y += 12;
                    }

                    x += 12;
                }

            }
        }
    }

    private static void drawClippedImage(int x, int y, int w, int h, int tx, int ty, Graphics g) {
        if (h <= 0) {
            return;
        }
        setClipRect(x, y, w, h, g);
        g.drawImage(backBuffer, tx, ty, 20);
    }

    private static void setClipRect(int x, int y, int w, int h, Graphics g) {
        g.setClip(x, y, w, h);
    }

    static void drawTile(Graphics graphics, byte tileIndex, int screenX, int screenY, int mapIndex) {
        int tile = tileIndex & 0xff;
        if (alphaData != null) {
            // alphaData supplies a per-tile transform for drawRegion; anchor 20 is top-left.
            graphics.drawRegion(images[tile], 0, 0, 12, 12, alphaData[mapIndex], screenX, screenY, 20);
            return;
        }
        graphics.drawImage(images[tile], screenX, screenY, 20);
    }

    /**
     * Coordinates are fixed point with 10 fractional bits; anything off the map gives -100.
     */
    static int tileIndexAt(int x, int y) {
        if (x >> 10 >= 0 && x >> 10 < mapColumns * 12) {
            int col = (x >> 10) / 12;
            int row = (y >> 10) / 12;
            if (col >= 0 && col < mapColumns) {
                return row < 0 ? -100 : (row >= mapRows ?  -100 : mapColumns * row + col);
            } else {
                return -100;
            }
        } else {
            return -100;
        }
    }

    /**
     * Flags live in the top three bits of shadowData; any tile off the map or outside a clamped
     * area reads as 1.
     */
    static byte getTileFlags(int tileIndex) {
        if (tileIndex < 0)
            return 1;
        if (tileIndex >= pixelData.length)
            return 1;

        int tileX;
        if (clampCamera &&
                ((tileX = (tileIndex % mapColumns) * 12) < loadStage || tileX > maxX))
            return 1;
        return (byte)(shadowData[tileIndex] >> 5 & 7);
    }

    static boolean setTileFlags(int tileIndex, byte flags) {
        if (tileIndex < 0)
            return false;
        if (tileIndex >= pixelData.length)
            return false;
        if (flags != 0) {
            // A non-zero flag also sets bit 0 of the stored byte.
            shadowData[tileIndex] = (byte)((byte)((flags & 7) << 5) | 1);
        } else {
            shadowData[tileIndex] = (byte)((flags & 7) << 5);
        }
        return true;
    }

    static int getTileFlagsAt(int x, int y) {
        int pixelX = x >> 10;
        // Points outside a clamped area read as 1, the same value getTileFlags uses off the map.
        if (clampCamera && (pixelX < loadStage || pixelX > maxX))
            return 1;
        int pixelY = y >> 10;
        int checkX = pixelX;
        byte tileData;
        if (clampCamera && (checkX < loadStage || checkX > maxX)) {
            tileData = 1;
        } else if (checkX >> 10 >= 0 && checkX >> 10 < mapColumns * 12) {
            int col = checkX / 12;
            int row = pixelY / 12;
            if (col >= 0 && col < mapColumns) {
                if (row < 0)
                    tileData = 1;
                else if (row >= mapRows)
                    tileData = 1;
                else {
                    int index = mapColumns * row + col;
                    tileData = shadowData[index];
                }
            } else {
                tileData = 1;
            }
        } else {
            tileData = 1;
        }
        byte result = tileData;
        return result >> 5 & 7;
    }

    /**
     * Walks from fromX to toX in 12-pixel steps and always checks toX last; a vertical scan fails
     * on any 1 value, otherwise it fails where the tile one row below reads 0.
     */
    static boolean isPathClear(int fromX, int toX, int y, boolean verticalScan) {
        int pos = fromX;
        do {
            if (toX > fromX) {
                pos += 12288;
                if (pos > toX)
                    pos = toX;
            } else {
                pos -= 12288;
                if (pos < toX)
                    pos = toX;
            }
            if (verticalScan) {
                if (getTileFlagsAt(pos, y) == 1)
                    return false;
            } else if (getTileFlagsAt(pos, y + 12288) == 0) {
                return false;
            }
        } while (pos != toX);
        return true;
    }

    /**
     * Rectangles are {left, top, right, bottom} with inclusive edges, so rectangles that only
     * touch count as intersecting.
     */
    static boolean intersects(int[] rect1, int[] rect2) {
        if (rect2[0] > rect1[2])
            return false;
        if (rect2[2] < rect1[0])
            return false;
        if (rect2[1] > rect1[3])
            return false;
        if (rect2[3] < rect1[1])
            return false;
        return true;
    }

    static void resetSelection() {
        fullRedraw = true;
        lastMenuMark = -1;
        hoverIndex = -1;
        flashRequested = true;
        activeIndex = -1;
    }

    static void setTimer(boolean timerA) {
        if (timerA) {
            alertTimer = 15;
        } else {
            blinkTimer = 15;
        }
    }

    private static void drawHealthBar(Canvas2 canvas, int config) {
        int w = animations[3].getFrameWidth(15, 0);
        int h = animations[3].getFrameHeight(15, 0);
        int maxW = animations[3].getFrameWidth(14, 0);
        int maxH = animations[3].getFrameHeight(14, 0);
        int barX = (buttons[5].posX - cameraX >> 10) - (w >> 1) - 1;
        int frame = animations[3].getFrameId(15, 0);
        int barY = (buttons[5].posY - cameraY >> 10) + 6 - animations[3].getFrameOffsetY(frame);
        drawPanel(canvas.graphics, barX - (maxW - w) / 2, barY - (maxH - h) / 2, maxW, maxH);
        canvas.graphics.setClip(0, 0, screenWidth, screenHeight);
        buttons[5].draw(canvas);
        canvas.clip(barX, barY, w, h);
        canvas.graphics.setColor(13133824);
        // The fill starts config percent down the bar, so config 0 fills it all and 100 leaves it
        // empty.
        canvas.graphics.fillRect(barX, barY + config * h / 100, w, h);
        canvas.graphics.setClip(0, 0, screenWidth, screenHeight);
        buttons[6].draw(canvas);
    }

}

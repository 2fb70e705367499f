import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private static TextFont font;
    private static int lineHeight;    private static String[] labels;    public static long startTime, endTime;    public static GameCanvas instance;
    public static int screenWidth, screenHeight;

    public static short speed;
    static long lastTick, frameTick;
    static int cameraX2;
    static int itemCount2;
    static int altValue;
    static int coinCount3;
    static int coins2;
    static int bonus;
    public static int gameState;
    private static int anchorX;
    static boolean flagS;
    static boolean bannerShown3;
    static int bonusCount;
    static int bonusTimer2;
    static int coinCount4;
    static int countX;
    static int blinkTimer2;
    static int animFrame;
    static boolean dead;
    static long frameCounter;
    static long baseTime;
    private static int frameCounter2;
    static boolean[] flags;
    static int spriteCount;
    static Actor[] sprites;
    static int actorCount;
    static Animation[] animations;

    /** Loads the animation data and/or its image decoder into the given slot. Always returns true. */
    private static boolean loadSprite(int fileIndex, int slot, boolean loadFrames, boolean loadDecoder, int decoderFlag) {
        if (loadFrames) {
            byte[] raw = readResourceEntry(fileIndex);
            animations[slot] = new Animation();
            Animation anim = animations[slot];
            int pos = 0;
            byte[] data = raw;
            Animation current = anim;
            anim.clear();
            // All fields follow in the order they are read, with no length prefixes. Each flag bit
            // picks a 1-byte or a 2-byte little-endian width, and pos must advance to match, or
            // every later field is misaligned.
            short flagBits = readUnsignedShortLE(data, 0);
            pos += 2;
            current.flags = flagBits;
            if ((flagBits & 4) == 0) {
                current.moduleCount = readUnsignedByte(data, 2);
                pos++;
            } else {
                current.moduleCount = readUnsignedShortLE(data, 2);
                pos += 2;
            }
            current.moduleX = new short[current.moduleCount];
            current.moduleY = new short[current.moduleCount];
            current.moduleWidth = new short[current.moduleCount];
            current.moduleHeight = new short[current.moduleCount];
            for (int j = 0; j < current.moduleCount; j++) {
                if ((flagBits & 1) == 0) {
                    // In 1-byte form these are cast to byte, so stored values 128 to 255 become
                    // negative offsets. A wide value read as a short keeps its sign the same way.
                    current.moduleX[j] = (byte) readUnsignedByte(data, pos);
                    pos++;
                } else {
                    current.moduleX[j] = readUnsignedShortLE(data, pos);
                    pos += 2;
                }
            }
            for (int j = 0; j < current.moduleCount; j++) {
                if ((flagBits & 2) == 0) {
                    current.moduleY[j] = (byte) readUnsignedByte(data, pos);
                    pos++;
                } else {
                    current.moduleY[j] = readUnsignedShortLE(data, pos);
                    pos += 2;
                }
            }
            for (int j = 0; j < current.moduleCount; j++) {
                if ((flagBits & 256) == 0) {
                    current.moduleWidth[j] = (byte) readUnsignedByte(data, pos);
                    pos++;
                } else {
                    current.moduleWidth[j] = readUnsignedShortLE(data, pos);
                    pos += 2;
                }
            }
            for (int j = 0; j < current.moduleCount; j++) {
                if ((flagBits & 512) == 0) {
                    current.moduleHeight[j] = (byte) readUnsignedByte(data, pos);
                    pos++;
                } else {
                    current.moduleHeight[j] = readUnsignedShortLE(data, pos);
                    pos += 2;
                }
            }
            if ((flagBits & 8) == 0) {
                current.frameCount = readUnsignedByte(data, pos);
                pos++;
            } else {
                current.frameCount = readUnsignedShortLE(data, pos);
                pos += 2;
            }
            // Only one of the byte or short arrays is created for each coordinate. Readers must
            // test the same flag bit (4096 or 8192) to pick the non-null one.
            if ((flagBits & 4096) == 0) {
                current.frameXByte = new byte[current.frameCount];
            } else {
                current.frameXShort = new short[current.frameCount];
            }
            if ((flagBits & 8192) == 0) {
                current.frameYByte = new byte[current.frameCount];
            } else {
                current.frameYShort = new short[current.frameCount];
            }
            current.frameWidth = new short[current.frameCount];
            current.frameHeight = new short[current.frameCount];
            current.framePartCount = new short[current.frameCount];
            current.partModule = new short[current.frameCount][];
            current.partFlags = new byte[current.frameCount][];
            current.markerX = new short[current.frameCount][];
            current.markerY = new short[current.frameCount][];
            if ((flagBits & 16384) == 0) {
                current.partXByte = new byte[current.frameCount][];
            } else {
                current.partXShort = new short[current.frameCount][];
            }
            if ((flagBits & '耀') == 0) {
                current.partYByte = new byte[current.frameCount][];
            } else {
                current.partYShort = new short[current.frameCount][];
            }
            // a 1x1 first module marks the parts that are stored as marker points
            int sentinel = -1;
            if (current.moduleWidth[0] == 1 && current.moduleHeight[0] == 1) {
                sentinel = 0;
            }
            int[] hitCounts = new int[current.frameCount];
            // Frame width and height are read only when flag bit 128 is set. Otherwise they stay
            // zero, which drawProgress relies on when it scales the bar by frameWidth of frame 0.
            if ((flagBits & 128) != 0) {
                for (int k = 0; k < current.frameCount; k++) {
                    if ((flagBits & 1024) == 0) {
                        current.frameWidth[k] = (byte) readUnsignedByte(data, pos);
                        pos++;
                    } else {
                        current.frameWidth[k] = readUnsignedShortLE(data, pos);
                        pos += 2;
                    }
                }
                for (int k = 0; k < current.frameCount; k++) {
                    if ((flagBits & 2048) == 0) {
                        current.frameHeight[k] = (byte) readUnsignedByte(data, pos);
                        pos++;
                    } else {
                        current.frameHeight[k] = readUnsignedShortLE(data, pos);
                        pos += 2;
                    }
                }
            }
            for (int k = 0; k < current.frameCount; k++) {
                if ((flagBits & 4096) == 0) {
                    // Frame offsets in 1-byte form are taken as signed bytes straight from the
                    // data.
                    current.frameXByte[k] = data[pos];
                    pos++;
                } else {
                    current.frameXShort[k] = readUnsignedShortLE(data, pos);
                    pos += 2;
                }
            }
            for (int k = 0; k < current.frameCount; k++) {
                if ((flagBits & 8192) == 0) {
                    current.frameYByte[k] = data[pos];
                    pos++;
                } else {
                    current.frameYShort[k] = readUnsignedShortLE(data, pos);
                    pos += 2;
                }
            }
            for (int k = 0; k < current.frameCount; k++) {
                // The part count is always one unsigned byte, so a frame holds at most 255 parts.
                current.framePartCount[k] = readUnsignedByte(data, pos);
                pos++;
                current.partModule[k] = new short[current.framePartCount[k]];
                if ((flagBits & 16384) == 0) {
                    current.partXByte[k] = new byte[current.framePartCount[k]];
                } else {
                    current.partXShort[k] = new short[current.framePartCount[k]];
                }
                if ((flagBits & '耀') == 0) {
                    current.partYByte[k] = new byte[current.framePartCount[k]];
                } else {
                    current.partYShort[k] = new short[current.framePartCount[k]];
                }
                current.partFlags[k] = new byte[current.framePartCount[k]];
            }
            // Part flags are present only with flag bit 64. Without it they stay zero.
            if ((flagBits & 64) != 0) {
                for (int k = 0; k < current.frameCount; k++) {
                    for (int m = 0; m < current.framePartCount[k]; m++) {
                        current.partFlags[k][m] = data[pos];
                        pos++;
                    }
                }
            }
            for (int k = 0; k < current.frameCount; k++) {
                for (int m = 0; m < current.framePartCount[k]; m++) {
                    current.partModule[k][m] = readUnsignedShortLE(data, pos);
                    pos += 2;
                    // A part counts as a marker only when it uses module 0 and module 0 is 1x1.
                    // Otherwise sentinel stays -1, which a module index read as an unsigned short
                    // can never equal, so no markers are counted.
                    if (current.partModule[k][m] == sentinel) {
                        hitCounts[k]++;
                    }
                }
            }
            for (int k = 0; k < current.frameCount; k++) {
                for (int m = 0; m < current.framePartCount[k]; m++) {
                    if ((flagBits & 16384) == 0) {
                        current.partXByte[k][m] = (byte) readUnsignedByte(data, pos);
                        pos++;
                    } else {
                        current.partXShort[k][m] = readUnsignedShortLE(data, pos);
                        pos += 2;
                    }
                }
            }
            for (int k = 0; k < current.frameCount; k++) {
                for (int m = 0; m < current.framePartCount[k]; m++) {
                    if ((flagBits & '耀') == 0) {
                        current.partYByte[k][m] = (byte) readUnsignedByte(data, pos);
                        pos++;
                    } else {
                        current.partYShort[k][m] = readUnsignedShortLE(data, pos);
                        pos += 2;
                    }
                }
            }
            // This runs after all part X and Y values are read, because partX and partY need both
            // arrays filled. Markers are stored relative to the frame origin.
            for (int k = 0; k < current.frameCount; k++) {
                if (hitCounts[k] > 0) {
                    current.markerX[k] = new short[hitCounts[k]];
                    current.markerY[k] = new short[hitCounts[k]];
                    int m = 0;
                    for (int n = 0; n < current.framePartCount[k]; n++) {
                        // m advances only on a marker part, so it ends at hitCounts[k] and exactly
                        // fills the arrays sized above.
                        if (current.partModule[k][n] == sentinel) {
                            current.markerX[k][m] = (short) (current.partX(k, n) - current.frameX(k));
                            current.markerY[k][m] = (short) (current.partY(k, n) - current.frameY(k));
                            m++;
                        }
                    }
                }
            }
            current.animCount = readUnsignedByte(data, pos);
            pos++;
            current.animLength = new short[current.animCount];
            current.animFrames = new short[current.animCount][];
            current.animOffsetX = new short[current.animCount][];
            current.animOffsetY = new short[current.animCount][];
            current.animDuration = new short[current.animCount][];
            current.animFlags = new byte[current.animCount][];
            for (int k = 0; k < current.animCount; k++) {
                current.animLength[k] = readUnsignedByte(data, pos);
                pos++;
                current.animOffsetX[k] = new short[current.animLength[k]];
                current.animOffsetY[k] = new short[current.animLength[k]];
                current.animDuration[k] = new short[current.animLength[k]];
                current.animFlags[k] = new byte[current.animLength[k]];
                current.animFrames[k] = new short[current.animLength[k]];
            }
            for (int k = 0; k < current.animCount; k++) {
                for (int m = 0; m < current.animLength[k]; m++) {
                    // Frame indices in an animation share the frame-count width (flag bit 8), so
                    // they can address every frame.
                    if ((flagBits & 8) == 0) {
                        current.animFrames[k][m] = readUnsignedByte(data, pos);
                        pos++;
                    } else {
                        current.animFrames[k][m] = readUnsignedShortLE(data, pos);
                        pos += 2;
                    }
                }
            }
            for (int k = 0; k < current.animCount; k++) {
                for (int m = 0; m < current.animLength[k]; m++) {
                    current.animDuration[k][m] = readUnsignedByte(data, pos);
                    pos++;
                    // A stored duration of 255 becomes 0, so 255 itself can never be a real
                    // duration.
                    if (current.animDuration[k][m] == 255) {
                        current.animDuration[k][m] = 0;
                    }
                }
            }
            // Per-step offsets exist only with flag bit 32. Without it they stay zero and the
            // delta pass below is skipped.
            if ((flagBits & 32) != 0) {
                for (int k = 0; k < current.animCount; k++) {
                    for (int m = 0; m < current.animLength[k]; m++) {
                        if ((flagBits & 4096) == 0) {
                            current.animOffsetX[k][m] = (short) data[pos];
                            pos++;
                        } else {
                            current.animOffsetX[k][m] = readUnsignedShortLE(data, pos);
                            pos += 2;
                        }
                    }
                }
                for (int k = 0; k < current.animCount; k++) {
                    for (int m = 0; m < current.animLength[k]; m++) {
                        if ((flagBits & 8192) == 0) {
                            current.animOffsetY[k][m] = (short) data[pos];
                            pos++;
                        } else {
                            current.animOffsetY[k][m] = readUnsignedShortLE(data, pos);
                            pos += 2;
                        }
                    }
                }
            }
            if ((flagBits & 64) != 0) {
                for (int k = 0; k < current.animCount; k++) {
                    for (int m = 0; m < current.animLength[k]; m++) {
                        if ((flagBits & 64) != 0) {
                            current.animFlags[k][m] = data[pos];
                            pos++;
                        }
                    }
                }
            }
            // turn absolute offsets into deltas from the previous step
            if ((flagBits & 32) != 0) {
                for (int k = 0; k < current.animCount; k++) {
                    for (int m = current.animLength[k] - 1; m > 0; m--) {
                        current.animOffsetX[k][m] -= current.animOffsetX[k][m - 1];
                        current.animOffsetY[k][m] -= current.animOffsetY[k][m - 1];
                    }
                }
            }
            // The remap count is read as a signed byte, so a stored value of 128 or more turns
            // negative. Row 0 is always the identity map, so there are remapCount + 1 rows.
            current.remapCount = (short) data[pos];
            pos++;
            current.moduleRemap = new short[current.remapCount + 1][current.moduleCount];
            for (int k = 0; k < current.moduleCount; k++) {
                current.moduleRemap[0][k] = (short) k;
            }
            for (int k = 1; k <= current.remapCount; k++) {
                for (int m = 0; m < current.moduleCount; m++) {
                    // Remap entries use the same width as module indices (flag bit 4), so each
                    // entry can address any module.
                    if ((flagBits & 4) == 0) {
                        current.moduleRemap[k][m] = readUnsignedByte(data, pos);
                        pos++;
                    } else {
                        current.moduleRemap[k][m] = readUnsignedShortLE(data, pos);
                        pos += 2;
                    }
                }
            }
            // In slots 0 and 17, each frame's markers are sorted by ascending X, and every swap
            // also moves the paired Y so the points stay matched. An exchange sort is enough for
            // the few markers a frame holds.
            if (slot == 17 || slot == 0) {
                Animation sortTarget = animations[slot];
                for (int k = 0; k < sortTarget.frameCount; k++) {
                    if (sortTarget.markerX[k] != null) {
                        int length = sortTarget.markerX[k].length;
                        for (int m = 0; m < length - 1; m++) {
                            for (int n = m + 1; n < length; n++) {
                                if (sortTarget.markerX[k][m] > sortTarget.markerX[k][n]) {
                                    short swapF = sortTarget.markerX[k][m];
                                    sortTarget.markerX[k][m] = sortTarget.markerX[k][n];
                                    sortTarget.markerX[k][n] = swapF;
                                    short swapG = sortTarget.markerY[k][m];
                                    sortTarget.markerY[k][m] = sortTarget.markerY[k][n];
                                    sortTarget.markerY[k][n] = swapG;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The image decoder is read from the next resource entry, fileIndex + 1. This needs
        // animations[slot] to exist already, either loaded above or by an earlier call.
        if (loadDecoder) {
            byte[] raw = readResourceEntry(fileIndex + 1);
            animations[slot].decoderMode = decoderFlag;
            Animation anim = animations[slot];
            int pos = 0;
            byte[] data = raw;
            Animation current = anim;
            Animation same = anim;
            anim.decoder = null;
            current.decoder = new Decoder();
            current.decoder.load(data, 0, false);
            animations[slot].decoder.prepare(decoderFlag);
        }
        return true;
    }

    /**
     * The slot is cleared and its decoder dropped before being nulled, so the slot must be
     * reloaded before it is used again.
     */
    private static void releaseAnimation(int index) {
        animations[index].clear();
        Animation anim;
        (anim = animations[index]).decoder = null;
        animations[index] = null;
    }

    private static void drawProgress(Graphics graphics, int progress, int total) {
        clearScreen(graphics, 196909);
        fillGradient(graphics, 0, screenHeight >> 1, screenWidth, screenHeight >> 1, 196909, 5, 20);
        frameCounter2++;
        Animation anim = animations[6];
        int index = 0;
        Animation current = anim;
        // Progress is scaled in 10-bit fixed point so the division keeps precision. For example,
        // with width 100, progress 3 and total 4: 3*102400/4 = 76800, and 76800 >> 10 = 75. A
        // total of 0 throws.
        int width = progress * (anim.frameWidth[index] << 10) / total >> 10;
        animations[6].drawFrame(graphics, 0, 0, 0, 0);
        animations[6].drawFrame(graphics, 1, width, 0, 0);
        // Alternating between frames 2 and 3 on each call makes the indicator blink.
        animations[6].drawFrame(graphics, 2 + frameCounter2 % 2, screenWidth >> 1, screenHeight >> 1, 0);
        if (anchorX > 3) {
            resetSlot(0, -1);
            font.setStyle(0);
            int count;
            int lines = (count = countEntries(215, (screenWidth >> 1) + 8)) * lineHeight;
            // The label and its dots are centred as a pair around the screen middle. The label's
            // right edge and the dots' right edge are offset by half of measureTrack(215), and the
            // text sits 17 pixels above its wrapped height.
            drawTextRight(graphics, labels[215], screenWidth - measureTrack(215) >> 1, screenHeight - lines - 17, 20);
            // substring(2 - n % 3) gives a string of three, four, then five dots in turn.
            drawTextRight(graphics, ".....".substring(2 - frameCounter2 % 3), screenWidth + measureTrack(215) >> 1, screenHeight - lines - 17, 20);
        }
    }

    private static void fillGradient(Graphics graphics, int x, int top, int width, int height, int color, int shadeStep, int rowCount) {
        int shade = 45;
        // The area is split into 20 bands, with one extra pixel per band so they cover the height.
        // The last band is clipped at the bottom. For example, height 50 gives a step of 3, which
        // reaches 50 at row 16, and the rest have zero height.
        int step = height / 20 + 1;
        int y = top;
        for (int row = 0; row < 20; row++) {
            if (y + step > top + height) {
                step = top + height - y;
            }
            // Each band adds shade to a fixed base, so the blue channel rises by 5 per band while
            // red and green stay fixed. The color, shadeStep and rowCount parameters are not used.
            graphics.setColor(shade + 196864);
            graphics.fillRect(0, y, width, step);
            shade += 5;
            if (shade < 0) {
                shade = 0;
            }
            y += step;
        }
    }
}

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    private static int[] loadKeys = new int[]{0, 5};
    private static TextFont font;
    private static TextFont fontB;
    private static TextFont fontC;
    private static char[] charTable;
    private static byte blankChar;
    private static int lineHeight;
    private static int entryCount;
    private static int extraCount;
    private static byte[] charWidths;
    private static byte[] charFlagsA;
    private static byte[] charFlagsB;
    private static byte[] charCodes;
    private static byte[] charOffsets;
    private static short[] charIndex;
    private static byte[] subCharA;
    private static byte[] subCharB;
    private static byte[] subCharC;
    private static Decoder currentBlock;

    private static int baseline;
    private static int spacing;
    private static int currentSlot;
    private static byte[][][] slotCharData;
    private static byte[][][] slotWidthData;
    private static int[][] slotMetrics;
    private static short[][] slotIndex;
    private static Decoder[] animations2;
    private static String[] pageNames;
    private static String[] pageTexts;
    private static short[] pageStarts;
    private static String[] texts;
    private static int pageCount;
    private static String[] labels;
    private static String[] langStrings;
    private static byte currentPage;
    private static short[] pageInfo;
    private static short[][] wrapCache;
    private static byte cacheCursor;
    private static byte[][] byteStrings;
    private static int[] choiceIndices;
    private static int[] choiceMap;
    private static boolean canPause;

    public static long startTime;
    public static long endTime;
    public static GameCanvas instance;
    public static short speed;
    static long lastTime;
    static long currentTime;
    static int frameCounter;
    static long pauseStart;
    static long pauseDuration;
    static boolean paused;
    static boolean[] keyPressed;
    static int pressedKey;
    private static int currentMenu;
    private static int gcCounter;

    private static void loadFrame(int slot) {
        // Each slot's font tables are parsed only once. Later calls keep the arrays already
        // stored.
        if (animations2[slot] != null)
            return;
        initResourceTable("fn", 5, loadKeys);
        // Entry 0 holds the char table. The glyph data for a slot sits at the odd entry 1 +
        // 2*slot, so slot 2 reads entry 5.
        byte[] data = readResourceEntry(1 + (slot << 1));
        int offset = 3;
        byte prefix0 = data[0];
        byte prefix1 = data[1];
        blankChar = data[2];
        boolean extended = false;
        // an "FAC" header marks the layout that also carries extra glyph entries
        if (prefix0 == 70 && prefix1 == 65 && blankChar == 67) {
            extended = true;
            prefix1 = data[4];
            blankChar = data[5];
            offset = 6;
        }
        baseline = prefix1;
        lineHeight = font.height;
        entryCount = readUnsignedShortBE(data, offset);
        offset += 2;
        if (extended) {
            extraCount = readUnsignedShortBE(data, 8);
            offset += 2;
        }
        int length = charTable.length;
        charWidths = new byte[length];
        charFlagsA = new byte[length];
        charCodes = new byte[length];
        charOffsets = new byte[length];
        charFlagsB = new byte[length];
        charIndex = new short[length];
        spacing = 1;
        // extraCount keeps its previous value when the header is not extended. In that case the
        // sub-char arrays from an earlier load are left as they were.
        if (extraCount > 0) {
            subCharA = new byte[extraCount << 1];
            subCharB = new byte[extraCount << 1];
            subCharC = new byte[extraCount << 1];
        }
        slotCharData[slot] = new byte[5][];
        slotWidthData[slot] = new byte[3][];
        slotMetrics[slot] = new int[4];
        short sub = 0;
        // Each plain entry is six bytes: the char index, then five per-glyph bytes. An index of -1
        // marks a glyph with no sub-chars.
        for (int i = 0; i < entryCount; i++) {
            int ch = data[offset++] & 0xff;
            charWidths[ch] = data[offset++];
            charFlagsA[ch] = data[offset++];
            charCodes[ch] = data[offset++];
            charOffsets[ch] = data[offset++];
            charFlagsB[ch] = data[offset++];
            charIndex[ch] = -1;
        }
        // Each extra entry is four bytes followed by two three-byte sub-char records. The index
        // stores the position of the first of the two.
        for (int i = 0; i < extraCount; i++) {
            int ch = data[offset++] & 0xff;
            charWidths[ch] = data[offset++];
            charFlagsA[ch] = data[offset++];
            charFlagsB[ch] = data[offset++];
            charIndex[ch] = sub;
            for (int j = 0; j < 2; j++) {
                subCharA[sub] = (byte) (data[offset++] & 0xff);
                subCharB[sub] = data[offset++];
                subCharC[sub] = data[offset++];
                sub++;
            }
        }
        // Codes 0 and 1 always use the blank width and carry no sub-chars, whatever the file gives
        // them.
        charWidths[0] = blankChar;
        charIndex[0] = -1;
        charWidths[1] = blankChar;
        charIndex[1] = -1;
        slotCharData[slot][0] = charFlagsA;
        slotCharData[slot][1] = charWidths;
        slotCharData[slot][2] = charFlagsB;
        slotCharData[slot][3] = subCharB;
        slotCharData[slot][4] = subCharC;
        slotWidthData[slot][0] = charCodes;
        slotWidthData[slot][1] = charOffsets;
        slotWidthData[slot][2] = subCharA;
        slotIndex[slot] = charIndex;
        slotMetrics[slot][0] = blankChar;
        slotMetrics[slot][1] = lineHeight;
        slotMetrics[slot][2] = baseline;
        slotMetrics[slot][3] = extraCount;
        animations2[slot] = currentBlock;
        currentSlot = slot;
        releaseResources();
        System.gc();
    }

    /**
     * This restores the slot 0 tables saved by loadFrame, so slot 0 must already be loaded.
     * Spacing becomes -1, unlike the 1 that loadFrame sets.
     */
    public static void resetSlot(int id, int unused) {
        if (currentSlot != 0) {
            int slot = 0;
            charFlagsA = slotCharData[slot][0];
            charWidths = slotCharData[slot][1];
            charFlagsB = slotCharData[slot][2];
            subCharB = slotCharData[slot][3];
            subCharC = slotCharData[slot][4];

            charCodes = slotWidthData[slot][0];
            charOffsets = slotWidthData[slot][1];
            subCharA = slotWidthData[slot][2];

            charIndex = slotIndex[slot];

            blankChar = (byte) slotMetrics[slot][0];
            lineHeight = font.height;
            baseline = slotMetrics[slot][2];
            extraCount = slotMetrics[slot][3];

            currentBlock = animations2[slot];
        }
        currentSlot = 0;
        spacing = -1;
    }

    private static void initFonts() {
        if (font == null)
            font = TextFont.create(TextFont.loadData("BitMap.bin"), false, 80);
        if (fontB == null)
            fontB = TextFont.create(TextFont.loadData("BitMap.bin"), false, 80);
        if (fontC == null)
            fontC = TextFont.create(TextFont.loadData("BitMap.bin"), false, 80);
        font.setStyle(0);
        fontB.setStyle(1);
        fontC.setStyle(2);
        if (charTable == null) {
            initResourceTable("fn", 5, loadKeys);
            byte[] data = readResourceEntry(0);
            int offset = 0;
            int count = readUnsignedShortBE(data, offset);
            offset += 2;
            charTable = new char[count];
            for (int i = 0; i < count; i++) {
                charTable[i] = (char) readUnsignedShortBE(data, offset);
                offset += 2;
            }
            releaseResources();
        }
    }

    private static void drawTextLine(Graphics g, String text, int x, int y, int anchor) {
        drawTextRange(g, text, x, y, 0, text.length(), anchor);
    }

    public static void drawTextRange(Graphics g, String text, int x, int y, int start, int end, int anchor) {
        String sub = text.substring(start, end);
        Graphics gg = g;
        int height = y;
        int x1 = x;
        TextFont fontA = font;
        char[] chars = sub.toCharArray();
        // For vertical placement, bit 16 moves y down by the font height, bit 32 moves it up by
        // the descent, and bit 2 moves it down by half the height.
        if ((anchor & 16) != 0) {
            height += fontA.height;
        } else if ((anchor & 32) != 0) {
            height -= fontA.descent;
        } else if ((anchor & 2) != 0) {
            height += fontA.height / 2;
        }
        int textWidth = 0;


        if ((anchor & 8) != 0) {
            textWidth = fontA.charsWidth(chars);
            x1 -= textWidth;
        } else if ((anchor & 1) != 0) {
            textWidth = fontA.charsWidth(chars);
            x1 -= textWidth / 2;
        }


        // A zero width means the text was left-anchored. Glyphs are then drawn from x1 by adding
        // up the advance, and each step includes charGap.
        if (textWidth == 0) {
            for (int i = 0; i < chars.length; i++)
                textWidth += fontA.drawChar(gg, chars[i], x1 + textWidth, height) + fontA.charGap;
        } else {
            for (int i = 0; i < chars.length; i++)
                x1 = x1 + fontA.drawChar(gg, chars[i], x1, height) + fontA.charGap;
        }
    }

    private static int measureLineWidth(byte[] data, int from, int to) {
        int maxWidth = 0;
        int width = 0;
        if (data != null) {
            // The range is inclusive at both ends. Byte 255 is skipped. Byte 254 ends a line, and
            // the widest line so far is kept.
            for (int i = from; i <= to; i++) {
                if ((data[i] & 255) != 255) {
                    if ((data[i] & 255) != 254) {
                        // The 254 test inside this branch can never be true here, so each byte
                        // adds its glyph width plus spacing.
                        width += ((data[i] & 255) == 254) ? blankChar : charWidths[data[i] & 255] + spacing;
                        continue;
                    }
                    if (width > maxWidth)
                        maxWidth = width;
                    width = 0;
                }
            }
        }
        if (width > maxWidth)
            maxWidth = width;
        // This removes the spacing counted after the last glyph. An empty range returns minus the
        // spacing.
        width = maxWidth - spacing;
        return width;
    }

    public static void selectFont(int whichFont) {
        font.setStyle(whichFont);
    }

    private static void setStringEntry(int index, int value) {
        texts[index] = labels[value];
    }


    private static String readUtfSafe(DataInputStream in) {
        String content = null;
        try {
            content = in.readUTF();
        } catch (Exception e) {
        }

        return content;
    }

    private static short[] getWrapCache(int textId, int width) {
        int idx = findCacheSlot(textId, true);
        // A cached table is reused only when the width, the spacing and the font slot all match
        // what it was built with. Changing any of the three forces a rebuild.
        if (wrapCache[idx] == null || wrapCache[idx][1] != width || wrapCache[idx][2] != spacing || wrapCache[idx][3] != currentSlot) {
            wrapCache[idx] = buildWrapTable(labels[textId], width);
            wrapCache[idx][0] = (short) textId;
        }
        return wrapCache[idx];
    }

    private static short[] buildWrapTable(String text, int width) {
        byte[] buffer = text.getBytes();
        // Each break takes two entries, an end index and a pixel width. Four header entries come
        // first: -1, then width, spacing and slot. For example, a 10-byte text can hold at most 20
        // break entries after the header, so 24 ints are enough.
        int[] marks = new int[(buffer.length << 1) + 4];
        // Header entry 0 is set to the text id by getWrapCache. Entries 1 to 3 are the check
        // values that decide whether a cached table can be reused.
        marks[0] = -1;
        marks[1] = width;
        marks[2] = spacing;
        marks[3] = currentSlot;
        int count = 4;
        int startIndex = 0;
        int accWidth = 0;
        int lastBreak = 0;
        int lastBreakWidth = 0;
        for (short i = 0; i < buffer.length; i = (short) (i + 1)) {
            if (buffer[i] == 10) {
                marks[count] = i;
                count++;
                marks[count] = accWidth;
                count++;
                startIndex = i + 1;
                accWidth = 0;
                lastBreak = i;
                lastBreakWidth = 0;
                continue;
            }
            if (buffer[i] == 0) {
                lastBreak = i;
                lastBreakWidth = accWidth;
            }
            // The advance is estimated, not taken from the loaded glyph widths. Chars at or above
            // U+4E00 count as 14 pixels and all others as 7. So "a一" adds up to 21.
            accWidth += (text.toCharArray()[i] >= '一') ? 14 : 7;
            // The limit allows one spacing over the width. This is because every measured run
            // carries a trailing spacing that measureLineWidth later takes off.
            if (accWidth > width + spacing) {
                // A break is taken at the last recorded break point only if that point is not
                // already the end of the previous line. Otherwise the line is cut just before the
                // current char.
                if (lastBreak != 0 &&
                        (count <= 4 || lastBreak != marks[count - 2])) {
                    marks[count] = lastBreak;
                    count++;
                    marks[count] = lastBreakWidth;
                    count++;
                    startIndex = lastBreak + 1;
                } else {
                    lastBreak = i - 1;
                    lastBreakWidth = measureLineWidth(buffer, startIndex, i - 1);
                    marks[count] = lastBreak;
                    count++;
                    marks[count] = lastBreakWidth;
                    count++;
                    startIndex = lastBreak + 1;
                }
                // The running width restarts from the new line start through the current char. It
                // is measured with the loaded glyph table, not the 7/14 estimate.
                accWidth = measureLineWidth(buffer, startIndex, i);
            }
        }
        // A trailing line without a newline still gets a closing entry. A text ending in a newline
        // or an empty text adds nothing more.
        if (buffer.length > 0 && startIndex != buffer.length) {
            marks[count] = buffer.length - 1;
            count++;
            marks[count] = accWidth;
            count++;
        }
        // The values are stored as shorts. Indices and widths above 32767 would wrap around.
        short[] result = new short[count];
        for (int i = 0; i < count; i++) {
            result[i] = (short) marks[i];
        }
        return result;
    }

    /**
     * Up to five entries are searched. With allowEmpty the first free slot is returned, or the
     * slot at cacheCursor is evicted and returned. Without allowEmpty the result is -1 when the id
     * is not cached.
     */
    private static int findCacheSlot(int textId, boolean allowEmpty) {
        int free = -1;
        for (int i = 0; i < 5; i++) {
            if (wrapCache[i] == null) {
                if (allowEmpty && free < 0) {
                    free = i;
                }
            } else if (wrapCache[i][0] == textId) {
                return i;
            }
        }
        if (free >= 0) {
            return free;
        }
        if (allowEmpty) {
            byte idx = cacheCursor;
            evictCacheSlot(cacheCursor);
            return idx;
        }
        return -1;
    }

    private static void evictCacheSlot(int slot) {
        // Out-of-range slots are ignored, so the -1 from findCacheSlot can be passed in directly.
        if (slot < 0 || slot >= 5 ||
                wrapCache[slot] == null) {
            return;
        }
        // The eviction cursor moves only when it points at the slot being freed. This rotates the
        // round-robin order over the five slots.
        if (cacheCursor == slot) {
            cacheCursor = (byte) ((cacheCursor + 1) % 5);
        }
        wrapCache[slot] = null;
    }

    private static void initTextBuffers() {
        initFonts();
        labels = new String[246];
        langStrings = new String[246];
        for (int i = 0; i < 13; i++) {
            pageInfo[i] = -1;
        }
        pageTexts = new String[37];
        pageNames = new String[37];
        pageStarts = new short[37];
        pageCount = 0;
        for (int i = 0; i < 37; i++) {
            pageStarts[i] = -1;
        }
        texts = new String[37];
    }

    private static void loadStringTables() {
        try {
            DataInputStream in = openResource("I");
            // The resource is read twice. The first pass packs each string into char-table
            // indices. The second pass records which file entries were packed.
            int fileCount = in.readByte();
            int langCount = in.readByte();
            byteStrings = new byte[langCount + 1][];
            choiceMap = new int[fileCount];
            int validCount = 0;
            for (int i = 0; i < fileCount; i++) {
                choiceMap[i] = in.readByte();
                if (hasPackFile()) {
                    String text = readUtfSafe(in);
                    // readUtfSafe returns null on a read failure. That would throw here, and the
                    // outer catch would end the loading.
                    int len = text.length();
                    char[] chars = text.toCharArray();
                    byte[] packed = new byte[len];
                    int idx = 0;
                    boolean valid = true;
                    for (; idx < len; idx++) {
                        char c = chars[idx];
                        if (c != '\n') {
                            int j = 0;
                            for (; j < charTable.length; j++) {
                                if (c == charTable[j]) {
                                    packed[idx] = (byte) j;
                                    break;
                                }
                            }
                            // If a char is not in the char table, the whole string is dropped and
                            // a null is stored for it. Newlines are packed as -2.
                            if (j == charTable.length) {
                                valid = false;
                                break;
                            }
                        } else {
                            packed[idx] = -2;
                        }
                    }
                    byteStrings[choiceMap[i]] = valid ? packed : null;
                    validCount++;
                } else {
                    readUtfSafe(in);
                }
            }
            in.close();
            choiceIndices = new int[validCount];
            in = openResource("I");
            fileCount = in.readByte();
            in.readByte();
            int idIndex = 0;
            for (int i = 0; i < fileCount; i++) {
                choiceMap[i] = in.readByte();
                if (hasPackFile()) {
                    readUtfSafe(in);
                    choiceIndices[idIndex++] = i;
                } else {
                    readUtfSafe(in);
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    private static void resetTextState(int lang) {
        currentPage = (byte) lang;
        pageCount = 0;
        for (int i = 0; i < 37; i++) {
            pageStarts[i] = -1;
        }
        for (int i = 0; i < 13; i++) {
            if (pageInfo[i] != -1) {
                loadPackPage(i);
            }
        }
        for (int i = 0; i < 5; i++) {
            wrapCache[i] = null;
        }
        if (pageTexts != null) {
            for (int i = 0; i < 37; i++) {
                pageTexts[i] = null;
            }
        }
        if (texts != null) {
            // Only the first 27 of the 37 text entries are cleared.
            for (int i = 0; i < 27; i++) {
                texts[i] = null;
            }
        }
    }

    private static boolean hasPackFile() {
        boolean exists = false;
        try {
            DataInputStream stream = openResource("PACK0");
            if (stream != null) {
                exists = true;
                stream.close();
            }
        } catch (Exception e) {
            exists = false;
        }
        return exists;
    }

    private static void loadPackPage(int pack) {
        // A pack page that is already loaded for the current language is skipped. pageInfo holds
        // the language at 0..12, the first key at 13..25 and the count at 26..38.
        if (pageInfo[pack] == currentPage)
            return;
        try {
            DataInputStream in = openResource("PACK0");
            // The header holds one unsigned short offset per pack. This skip reaches pack's own
            // offset, which is then skipped relative to that point.
            int skipLen = pack * 2;
            in.skip(skipLen);
            int offset = in.readUnsignedShort();
            in.skip(offset);
            short key = 0;
            short count = 0;
            try {
                key = in.readShort();
                count = in.readShort();
            } catch (Exception e) {
            }
            pageInfo[pack + 13] = key;
            pageInfo[pack + 26] = count;
            for (int i = 0; i < count; i++) {
                int idx = key + i;
                labels[idx] = langStrings[idx];
            }
            in.close();
            System.gc();
            pageInfo[pack] = (short) currentPage;
            if (!canPause) {
                canPause = true;
            }
        } catch (Exception ex) {
        }
    }

    private static String[] readLines(String name) {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(ImageLoader.getInstance().loadBytes(name));
            Vector<String> lines = new Vector<>();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int ch = in.read();
            while (ch != -1) {
                if (ch != 10) {
                    line.write(ch);
                }
                if (ch == 10) {
                    lines.addElement(new String(line.toByteArray(), "UTF-8"));
                    line.reset();
                }
                ch = in.read();
            }
            String[] result = new String[lines.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = lines.elementAt(i);
                result[i] = replaceAll(result[i], "^", "\n");
                // A carriage return at the end is removed so that CRLF files give the same lines
                // as LF files. Bytes after the last newline are never turned into a line.
                if (result[i].endsWith("\r")) {
                    result[i] = result[i].substring(0, result[i].length() - 1);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static String replaceAll(String source, String token, String replacement) {
        if (source.length() == 0)
            return source;
        int tokenLen = token.length();
        if (tokenLen == 0)
            return source;
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        while ((index = source.indexOf(token)) != -1) {
            // The part is exactly the text before the token, because -tokenLen and +token.length()
            // cancel out.
            String part = source.substring(0, index - tokenLen + token.length());
            if (index != 0) {
                buffer.append((new StringBuffer()).append(part).append(replacement).toString());
            } else {
                buffer.append(replacement);
            }
            source = source.substring(index + tokenLen);
        }
        buffer.append(source);
        return buffer.toString();
    }

    private static void releasePackPages() {
        for (int i = 0; i < 13; i++) {
            if (pageInfo[i] != -1) {
                int key = pageInfo[i + 13];
                short count = pageInfo[i + 26];
                // Each label in the pack is cleared and its wrap table evicted before the page is
                // marked as unloaded.
                for (int j = 0; j < count; j++) {
                    labels[key] = null;
                    int slot = findCacheSlot(key, false);
                    evictCacheSlot(slot);
                    key++;
                }
                pageInfo[i] = -1;
            }
        }
    }

    private static void drawTextRight(Graphics g, String text, int x, int y, int anchor) {
        drawTextAlignedRange(g, text, 0, text.length(), x, y, anchor);
    }

    private static void drawStringEntry(Graphics g, int id, int x, int y, int anchor) {
        String text = labels[id];
        drawTextAlignedRange(g, text, 0, text.length(), x, y, anchor);
    }

    private static void drawTextAlignedRange(Graphics g, String text, int start, int end, int x, int y, int anchor) {
        // The text is always cut from index 0, so the start argument is not used. The horizontal
        // anchor bits are cleared after x is adjusted, and top-anchor bit 16 is forced on.
        String substr = text.substring(0, end);
        int adjustedX = x;
        int adjustedAnchor = anchor;
        if ((anchor & 1) != 0) {
            adjustedX = x - (font.stringWidth(substr) >> 1);
            adjustedAnchor = anchor & -2;
        } else if ((anchor & 8) != 0) {
            adjustedX = x - font.stringWidth(substr);
            adjustedAnchor = anchor & -9;
        }
        drawTextRange(g, substr, adjustedX, y, 0, end, adjustedAnchor | 0x10);
    }

    private static boolean drawCharEntry(Graphics g, int id, int x, int y, int width, int endIndex, int lineOffset, int align) {
        // Menus 22 and 23 wrap 4 pixels narrower and draw 4 pixels further left. Menus 25 to 27
        // wrap 6 pixels narrower, and all others 4 pixels narrower.
        if (currentMenu == 22 || currentMenu == 23) {
            return drawTextBlock(g, labels[id], getWrapCache(id, width), x - 4, y, width, endIndex, lineOffset, align);
        }
        if (currentMenu == 25 || currentMenu == 26 || currentMenu == 27) {
            return drawTextBlock(g, labels[id], getWrapCache(id, width - 6), x, y, width, endIndex, lineOffset, align);
        }
        return drawTextBlock(g, labels[id], getWrapCache(id, width - 4), x, y, width, endIndex, lineOffset, align);
    }

    private static boolean drawWrappedText(Graphics g, String text, int x, int y, int width, int endIndex, int lineOffset, int align) {
        // The table is built on every call and never cached. The block is drawn with line offset 0
        // and alignment 3, whatever arguments were passed.
        short[] table = buildWrapTable(text, width);
        return drawTextBlock(g, text, table, x, y, width, endIndex, 0, 3);
    }
}

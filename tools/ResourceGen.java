import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes every binary data file the game reads, and checks lang.dat.
 * Usage (JDK 17, not part of the MIDlet):  java tools/ResourceGen.java src/main/resources
 *
 * This file is the documentation of the formats: one method per file type, citing the code that
 * reads it. Output is byte-for-byte reproducible: no AWT/ImageIO, PNG chunks
 * are built here with CRC32 and a fixed-level Deflater.
 * lang.dat is hand-written (one text per line); this program only validates it.
 */
public class ResourceGen {
    /**
     * Set once in main; write() resolves every name against it.
     */
    static Path out;

    public static void main(String[] args) throws IOException {
        out = Paths.get(args.length > 0 ? args[0] : "src/main/resources");
        // Creating x/ also creates the output directory itself.
        Files.createDirectories(out.resolve("x"));
        write("x/fn0.bin", fontPack());
        write("x/I.bin", languageIndex());
        write("x/PACK0.bin", pageTable());
        write("BitMap.bin", bitmapFont());
        // flat-colour PNGs, loaded by ImageLoader ("/"+name); sizes are not read by the code.
        write("menu_BG.png", flatPng(240, 320, 0x1C2A44));
        write("last.png", flatPng(240, 320, 0x2A1C44));
        write("defeat.png", flatPng(240, 320, 0x501818));
        write("victory.png", flatPng(240, 320, 0x185028));
        int[] buttons = {0x806020, 0x208060, 0x602080, 0x808020, 0x206080, 0x802060};
        for (int i = 0; i < 6; i++) write("button" + (i + 1) + ".png", flatPng(48, 20, buttons[i]));
        // ACTIVE_INDEX never exceeds 88, so packOf is at most 44 and s0..s44 cover every sheet.
        for (int k = 0; k < 45; k++) write("x/s" + k + ".bin", spritePack(k));
        write("x/t0.bin", tilesets());
        Level[] levels = levels();
        // A kind that appears in no level fails here, before any level file is written.
        checkKinds(levels);
        for (int n = 0; n < 10; n++) write("x/l" + n + ".bin", levels[n].build());
        for (int i = 0; i <= 20; i++) write("x/a" + i + ".bin", isMidi(i) ? midi(i) : wav());
        // Checked last. If the file does not exist, only a note is printed and nothing fails.
        checkLang(out.resolve("lang.dat"));
    }

    static void write(String name, byte[] data) throws IOException {
        Files.write(out.resolve(name), data);
    }

    /** Little byte writer: b = u8s, le/be = u16, le32/be32 = u32. */
    static final class Buf extends ByteArrayOutputStream {
        /**
         * write(int) keeps the low 8 bits, so b() truncates any int. le, be, le32 and be32 rely on
         * that.
         */
        Buf b(int... v) { for (int x : v) write(x); return this; }
        Buf le(int v) { return b(v, v >> 8); }
        Buf be(int v) { return b(v >> 8, v); }
        /**
         * Low half first: le32(300) gives 2C 01 00 00.
         */
        Buf le32(int v) { return le(v).le(v >>> 16); }
        Buf be32(int v) { return be(v >>> 16).be(v); }
        Buf a(byte[] d) { write(d, 0, d.length); return this; }
        /**
         * ISO-8859-1 gives one byte per char below 256.
         */
        Buf s(String t) { return a(t.getBytes(StandardCharsets.ISO_8859_1)); }
    }

    /** Pack container (readEntry): N x u32 LE entry sizes, then the entries. N comes
     *  from the bounds array in the code, not from the file. */
    static byte[] pack(byte[]... entries) {
        Buf b = new Buf();
        for (byte[] e : entries) b.le32(e.length);
        for (byte[] e : entries) b.a(e);
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- text and fonts

    /** fn0.bin, 5 entries (initFonts, loadFontSlot). 1684 bytes. */
    static byte[] fontPack() {
        // 2 + 256 × 2 = 514 bytes.
        Buf table = new Buf().be(256);                 // u16 BE N, then N x u16 BE char codes
        for (int c = 0; c < 256; c++) table.be(c);     // identity: charWidths is indexed by raw bytes
        // Plain header (must not start with "FAC"): u8 unused, s8 baseline 11, s8 blankWidth 8,
        // u16 BE count, count x {charIndex, width, flagsA, code, offset, flagsB}. Width 8 with the
        // spacing -1 gives the 7 px per char that buildWrapTable assumes (= BitMap advance 6 + gap 1).
        Buf metrics = new Buf().b(0, 11, 8).be(0x7F - 0x20);
        for (int c = 0x20; c < 0x7F; c++) metrics.b(c, 8, 0, 0, 0, 0);
        byte[] m = metrics.toByteArray(), none = new byte[0];
        // Entries 1 and 3 are the same metrics bytes.
        return pack(table.toByteArray(), m, none, m, none);   // entries 2 and 4 are never read
    }

    /** I.bin, raw (loadStringTables): s8 fileCount, s8 langCount, then per file
     *  {s8 langId, readUTF name}. A record counts only if /x/PACK0.bin exists. 12 bytes. */
    static byte[] languageIndex() {
        byte[] name = "ENGLISH".getBytes(StandardCharsets.US_ASCII);
        // Bytes 1, 1, langId 0, then u16 BE length 7 and the ASCII name: 3 + 2 + 7 = 12 bytes. For
        // ASCII that length-prefixed form is what DataInput.readUTF reads.
        return new Buf().b(1, 1, 0).be(name.length).a(name).toByteArray();
    }

    /** PACK0.bin, raw (loadPackPage): 13 x u16 BE rel[p]; page p's record {s16 BE firstId,
     *  s16 BE count} is at 2p+2+rel[p]. Everything sits in page 0 (ids 0..245 = lang.dat lines);
     *  pages 1..12 are empty. 78 bytes. */
    static byte[] pageTable() {
        Buf b = new Buf();
        // rel[p] = 24 + 2p puts page p's record at 2p + 2 + rel[p] = 26 + 4p. Page 0's record sits
        // right after the 26-byte table, and each record is 4 bytes: 26 + 13 × 4 = 78.
        for (int p = 0; p < 13; p++) b.be(24 + 2 * p);
        // Page 0: first id 0, 246 ids.
        b.be(0).be(246);
        for (int p = 1; p < 13; p++) b.be(0).be(0);
        return b.toByteArray();
    }

    /** Own 5x7 glyphs for 0x20..0x7E, one token per char: 7 rows top-down, 2 hex digits each,
     *  bit 4 = leftmost column. */
    static final String GLYPHS =
          "00000000000000 04040404040004 0A0A0000000000 0A0A1F0A1F0A0A 040F140E051E04 18190204081303 "
        + "0814140815120D 04040000000000 02040808080402 08040202020408 0004150E150400 0004041F040400 "
        + "00000000000C04 0000001F000000 00000000000C0C 01010204081010 0E11131519110E 040C040404040E "
        + "0E11010204081F 1F02040201110E 02060A121F0202 1F101E0101110E 0608101E11110E 1F010204080808 "
        + "0E11110E11110E 0E11110F01020C 000C0C000C0C00 000C0C000C0408 02040810080402 00001F001F0000 "
        + "08040201020408 0E110102040004 0E11010D15150E 0E1111111F1111 1E11111E11111E 0E11101010110E "
        + "1C12111111121C 1F10101E10101F 1F10101E101010 0E11101711110F 1111111F111111 0E04040404040E "
        + "0702020202120C 11121418141211 1010101010101F 111B1515111111 11111915131111 0E11111111110E "
        + "1E11111E101010 0E11111115120D 1E11111E141211 0F10100E01011E 1F040404040404 1111111111110E "
        + "11111111110A04 1111111515150A 11110A040A1111 1111110A040404 1F01020408101F 0E08080808080E "
        + "10100804020101 0E02020202020E 040A1100000000 0000000000001F 08040200000000 00000E010F110F "
        + "1010161911111E 00000E1010110E 01010D1311110F 00000E111F100E 0609081C080808 0F11110F01110E "
        + "10101619111111 04000C0404040E 0200060202120C 10101214181412 0C04040404040E 00001A15151111 "
        + "00001619111111 00000E1111110E 1E11111E101010 0F11110F010101 00001619101010 00000E100E011E "
        + "08081C08080906 0000111111130D 00001111110A04 0000111115150A 0000110A040A11 1111110F01110E "
        + "00001F0204081F 02040408040402 04040404040404 08040402040408 00000815020000";
    static final String DESCENDERS = "gpqy";   // drawn 2 rows lower: bowl on the x-height, tail below

    /** BitMap.bin (TextFont.create; format chosen here), big-endian:
     *  u8 height 14, u8 ascent 11, u8 descent 3, s8 charGap 1, u8 styleCount, styleCount x RGB,
     *  u16 glyphCount, per glyph {u16 char, u8 advance 6, 14 rows x 1 byte, MSB = leftmost}.
     *  Row 0 is baseline-ascent; letters occupy rows 4..10 (last ink row just above the baseline). */
    static byte[] bitmapFont() {
        // One token per char 0x20..0x7E, so exactly 95.
        String[] g = GLYPHS.split(" ");
        if (g.length != 95) throw new IllegalStateException("glyph table has " + g.length);
        // Height 14 = ascent 11 + descent 3; gap 1; 4 styles.
        Buf b = new Buf().b(14, 11, 3, 1, 4);
        for (int rgb : new int[] {0xFFFFFF, 0xFFD040, 0xA0C8FF, 0xFF8000}) b.b(rgb >> 16, rgb >> 8, rgb);
        b.be(95);
        for (int i = 0; i < 95; i++) {
            char c = (char) (0x20 + i);
            // Plain glyphs use rows 4..10, ending just above baseline row 11. Descenders use rows
            // 6..12, two rows below it.
            int top = DESCENDERS.indexOf(c) >= 0 ? 6 : 4;
            b.be(c).b(6);
            for (int r = 0; r < 14; r++) {
                int gr = r - top;
                // Glyph bits 4..0 move to bits 7..3 (MSB = leftmost): "1F" becomes 0xF8. Five ink
                // columns and advance 6 leave one blank column.
                b.b(gr >= 0 && gr < 7 ? Integer.parseInt(g[i].substring(2 * gr, 2 * gr + 2), 16) << 3 : 0);
            }
        }
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- PNG pieces

    static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    /**
     * Length 0, 4 type bytes, 4 CRC bytes.
     */
    static final byte[] IEND = chunk("IEND", new byte[0]);   // 12 bytes

    /** One PNG chunk: u32 BE length, type, data, CRC32 over type+data. */
    static byte[] chunk(String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        // The CRC covers type and data but not the length. The cast keeps the low 32 bits of the
        // unsigned value.
        return new Buf().be32(data.length).a(t).a(data).be32((int) crc.getValue()).toByteArray();
    }

    /** The 33-byte prefix the tileset and Decoder code splice in: signature + IHDR
     *  (8-bit, colour type 3 = palette). */
    static byte[] signatureAndHeader(int w, int h) {
        // 13 data bytes: width, height, depth 8, colour type 3, and compression, filter and
        // interlace 0. The 25-byte chunk plus the 8-byte signature gives 33.
        return new Buf().a(SIGNATURE).a(chunk("IHDR", new Buf().be32(w).be32(h).b(8, 3, 0, 0, 0).toByteArray()))
                .toByteArray();
    }

    static byte[] palette(int... rgb) {
        Buf b = new Buf();
        for (int c : rgb) b.b(c >> 16, c >> 8, c);
        // 3 bytes per colour; the chunk is 12 + 3n bytes (18 for two colours).
        return chunk("PLTE", b.toByteArray());
    }

    /** IDAT chunk of a w x h 8-bit indexed image; px(x, y) = palette index; filter 0 per row. */
    static byte[] imageData(int w, int h, IntBinaryOperator px) {
        Buf raw = new Buf();
        for (int y = 0; y < h; y++) {
            // Each scanline starts with filter byte 0, so the raw data is h × (w + 1) bytes.
            raw.b(0);
            for (int x = 0; x < w; x++) raw.b(px.applyAsInt(x, y));
        }
        Deflater d = new Deflater(9);
        d.setInput(raw.toByteArray());
        d.finish();
        Buf z = new Buf();
        byte[] tmp = new byte[4096];
        while (!d.finished()) z.write(tmp, 0, d.deflate(tmp));
        d.end();
        return chunk("IDAT", z.toByteArray());
    }

    /** A complete one-colour PNG. */
    static byte[] flatPng(int w, int h, int rgb) {
        // A one-colour palette, every pixel index 0.
        return new Buf().a(signatureAndHeader(w, h)).a(palette(rgb)).a(imageData(w, h, (x, y) -> 0)).a(IEND)
                .toByteArray();
    }

    // ---------------------------------------------------------------- sprite packs

    /** s<k>.bin = {Animation entry, Decoder entry} (loadSprite). The same placeholder
     *  sheet in every pack, each pack its own colour so sheets can be told apart on screen. */
    static byte[] spritePack(int k) {
        boolean markers = false;
        // Sheet 22 has entry 42, so pack 21 gets the marker animation; sheet 29 has entry 56, so
        // pack 28 does too.
        for (int sheet : MARKER_SHEETS) markers |= packOf(sheet) == k;
        // Entry 0 is the animation and entry 1 the decoder, the order SpriteTest relies on for the
        // PLTE offset.
        return pack(markers ? markerAnimation() : animation(), decoder(colour(k)));
    }

    /** GameCanvas.sheetFileIndex: sheet -> first entry of its pack in the "s" pack set (2 per file). */
    static final int[] ACTIVE_INDEX = {10, 0, 2, 12, 14, 58, 0, 6, 4, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36,
        38, 40, 42, 44, 46, 48, 50, 52, 54, 56, 60, 62, 64, 66, 68, 70, 72, 8, 74, 76, 78, 0, 80, 82, 84, 0, 86, 88};

    static int packOf(int sheet) { return ACTIVE_INDEX[sheet] / 2; }

    /** Sheets of doors (121) and gates (125): they block only through marker parts (Actor.setMarkerTileFlags). */
    static final int[] MARKER_SHEETS = {22, 29};

    static boolean isMarkerSheet(int sheet) {
        for (int m : MARKER_SHEETS) if (m == sheet) return true;
        return false;
    }

    /** A bright colour per pack: hue k*137 degrees (all 45 distinct), channels 64..255. */
    static int colour(int k) {
        // 137 and 360 share no factor, so k × 137 mod 360 differs for every k below 360. For k =
        // 1: h = 137, f = 17 × 191 / 60 = 54, up = 118, sector 2, giving 0x40FF76.
        int h = k * 137 % 360, f = h % 60 * 191 / 60, lo = 64, hi = 255, up = lo + f, dn = hi - f;
        int[][] c = {{hi, up, lo}, {dn, hi, lo}, {lo, hi, up}, {lo, dn, hi}, {up, lo, hi}, {hi, lo, dn}};
        int[] r = c[h / 60];
        return r[0] << 16 | r[1] << 8 | r[2];
    }

    /** Animation entry (loadSprite). Every array is written whole before the next (no interleaving);
     *  widths: "1B" unless a flag bit selects u16 LE. Placeholder: flags 0x0080 (frame sizes present,
     *  everything 1 byte); 255 modules (0,0,16,16); 255 frames 16x16 with pivot (8,16), frame i = one
     *  part = module i at (0,0); 255 animations of 6 steps of frame i, duration 2; remapCount 0.
     *  So module/frame/animation index i is valid for every i < 255. 6636 bytes. */
    static byte[] animation() {
        int n = 255;
        // Flags 0x0080 are written as the bytes 80 00. SpriteTest checks bit 128 and that the
        // width bits are clear.
        Buf b = new Buf().le(0x0080).b(n);                        // u16 LE flags, moduleCount
        fill(b, n, 0); fill(b, n, 0); fill(b, n, 16); fill(b, n, 16);   // moduleX, Y, W, H (inside 16x16)
        b.b(n);                                                   // frameCount
        fill(b, n, 16); fill(b, n, 16);                           // frameW, frameH (flag 128)
        fill(b, n, 8); fill(b, n, 16);                            // frameX, frameY: pivot bottom-centre
        fill(b, n, 1);                                            // partCount per frame
        for (int i = 0; i < n; i++) b.le(i);                      // partModule, always u16 LE
        fill(b, n, 0); fill(b, n, 0);                             // partX, partY
        b.b(n); fill(b, n, 6);                                    // animCount, animLength
        for (int i = 0; i < n; i++) fill(b, 6, i);                // animFrames
        fill(b, 6 * n, 2);                                        // durations (255 would mean 0)
        return b.b(0).toByteArray();                              // remapCount
    }

    /** Animation entry of the door and gate sheets (flags 0x0080 as animation()). Module 0 is 1x1,
     *  which makes every part using it a marker (loadSprite: sentinel; not drawn, Animation.drawFrame);
     *  module 1 is a 12x12 block; modules 2..254 are (0,0,16,16) as in the placeholder. Every frame
     *  is 12 x 36 with the pivot at (6, 36), the bottom centre, and carries three markers at
     *  (6, 12), (6, 24), (6, 36) = marker offsets (0, -24), (0, -12), (0, 0) from the actor's
     *  (posX, posY): with x = col*12+6 and rawY = the floor top (posY = rawY - 6) they are the
     *  centres of the 3 tiles above the floor (Actor.setMarkerTileFlags). Frame 0 (closed) shows
     *  three blocks, frame 1 (open) one block at the top, frame i >= 2 module i; each frame keeps
     *  the markers, so whichever animation is current, setMarkerTileFlags(0, 1) closes and setMarkerTileFlags(0, 0)
     *  opens the same three tiles. Animation i = 6 steps of frame i, duration 2. 9704 bytes. */
    static byte[] markerAnimation() {
        int n = 255;
        Buf b = new Buf().le(0x0080).b(n);
        // Every module's x and y is 0; only the sizes differ.
        b.b(0); fill(b, n - 1, 0); b.b(0); fill(b, n - 1, 0);    // moduleX, Y
        // Width and height: module 0 is 1, module 1 is 12, the rest 16.
        b.b(1, 12); fill(b, n - 2, 16); b.b(1, 12); fill(b, n - 2, 16);   // moduleW, H
        b.b(n);
        fill(b, n, 12); fill(b, n, 36);                           // frameW, frameH
        fill(b, n, 6); fill(b, n, 36);                            // pivot
        List<int[]> parts = new ArrayList<>();                    // per frame: {module, x, y}...
        for (int i = 0; i < n; i++) {
            // Frame 0 has three 12 × 12 blocks at y 0, 12 and 24. Frame 1 has one at the top.
            // Frame i ≥ 2 shows module i.
            int[] p = i == 0 ? new int[] {1, 0, 0, 1, 0, 12, 1, 0, 24} : new int[] {i == 1 ? 1 : i, 0, 0};
            int[] all = java.util.Arrays.copyOf(p, p.length + 9);
            for (int k = 0; k < 3; k++) {
                // Three module-0 markers at (6, 12), (6, 24) and (6, 36), after the visible parts
                // of every frame.
                all[p.length + 3 * k] = 0;
                all[p.length + 3 * k + 1] = 6;
                all[p.length + 3 * k + 2] = 12 * (k + 1);
            }
            parts.add(all);
        }
        // Frame 0 has 6 parts and every other frame 4, so 1022 parts. That gives the 9704 bytes.
        for (int[] p : parts) b.b(p.length / 3);                  // partCount
        for (int[] p : parts) for (int k = 0; k < p.length; k += 3) b.le(p[k]);   // partModule
        for (int[] p : parts) for (int k = 0; k < p.length; k += 3) b.b(p[k + 1]); // partX
        for (int[] p : parts) for (int k = 0; k < p.length; k += 3) b.b(p[k + 2]); // partY
        b.b(n); fill(b, n, 6);
        for (int i = 0; i < n; i++) fill(b, 6, i);
        fill(b, 6 * n, 2);
        return b.b(0).toByteArray();
    }

    static void fill(Buf b, int count, int v) {
        for (int i = 0; i < count; i++) b.b(v);
    }

    /** Decoder entry (Decoder.load): u8 paletteCount|0x80 (0x80 = add tRNS making
     *  index 0 transparent), u16 LE blockSize, the PLTE chunks, 33 B signature+IHDR, 12 B IEND,
     *  u8 1, u16 LE idatSize, IDAT. Image: 16x16, every pixel palette index 1. */
    static byte[] decoder(int rgb) {
        // Index 0 is black and turned transparent by the 0x80 flag. Every pixel uses index 1, the
        // pack colour.
        byte[] plte = palette(0x000000, rgb), idat = imageData(16, 16, (x, y) -> 1);
        // blockSize is the PLTE chunk length: 12 + 2 × 3 = 18.
        return new Buf().b(1 | 0x80).le(plte.length).a(plte).a(signatureAndHeader(16, 16)).a(IEND)
                .b(1).le(idat.length).a(idat).toByteArray();
    }

    // ---------------------------------------------------------------- tilesets

    /** Sky, ground, ground edge per tileset 0..3. */
    static final int[][] TILESET_COLOURS = {
        {0x284050, 0x785028, 0x503418}, {0x102030, 0x506070, 0x30404C},
        {0x406048, 0x5A4020, 0x3A2810}, {0x301828, 0x806060, 0x584040}};

    /** t0.bin: 4 entries = tilesets 0..3 (advanceLoadStage; the cursor starts at 0, the += 4 is dead):
     *  u8 variantCount, u16 LE blockSize, variantCount x block (PLTE), 33 B signature+IHDR (12x12),
     *  12 B IEND, u8 tileCount, tileCount x {u16 LE size, IDAT chunk}. A tile image is
     *  prefix + block[variant] + chunk + IEND. Tile 0 = sky (flat), tile 1 = ground (edge lines
     *  at the bottom and right make a brick grid). Map bytes must be < tileCount. */
    static byte[] tilesets() {
        byte[][] sets = new byte[4][];
        byte[] sky = imageData(12, 12, (x, y) -> 0);
        // The right column and bottom row use edge colour 2; the rest uses ground colour 1.
        byte[] ground = imageData(12, 12, (x, y) -> x == 11 || y == 11 ? 2 : 1);
        for (int t = 0; t < 4; t++) {
            // Palette index 0 = sky, 1 = ground, 2 = edge, matching the pixel indices above.
            byte[] plte = palette(TILESET_COLOURS[t]);
            // One palette variant and two tiles. So map bytes 0 (SKY) and 1 (GROUND) are the only
            // ones allowed.
            sets[t] = new Buf().b(1).le(plte.length).a(plte).a(signatureAndHeader(12, 12)).a(IEND)
                    .b(2).le(sky.length).a(sky).le(ground.length).a(ground).toByteArray();
        }
        return pack(sets);
    }

    // ---------------------------------------------------------------- levels

    static final int SKY = 0, GROUND = 1, ROWS = 25, FLOOR = (ROWS - 3) * 12;   // floor top y = 264

    /** Sheets of the records (all < 48, none of the boot sheets 0, 2, 6, 13, 17, 37, none of the
     *  always-loaded 3, 27, 36, 43, 44, none of the tile-marking 18, 19, 21). Each is its own pack
     *  colour, so kinds can be told apart on screen. DOOR and GATE use markerAnimation(). */
    static final int ITEM = 9, ITEM31 = 10, DECOR11 = 11, DECOR25 = 12, DECOR128 = 14, DECOR201 = 15,
            DECOR253 = 16, ENEMY = 20, DOOR = 22, PATROL = 24, TURRET = 25, SHOOTER = 26, NPC = 28,
            GATE = 29, BLOCK = 30, SCORE = 31, PLATFORM = 32, LEVER = 33, CHECKPOINT = 34, START = 35,
            BOSS = 38;
    /** "No dialog": subIndex 255 gives dialogId (byte) 256 = 0 (parseObjects). */
    static final int SILENT = 255;

    /** The 10 levels, 60..96 columns, all with the floor top at y = 264 and the player at x = 24
     *  facing right (except level 3, whose start is further right). Human jump ~ 42 px, so every
     *  step on the way is at most 2 tiles; every level can be walked to its goal (right end) without
     *  relying on doors/gates opening, except the door of levels 2 and 9 (its lever stands before
     *  it). Which kinds go where: the comment on each level below.
     *  Level 5 gives the player animation 134 and level 8 runs in phase 5 ("seen" slots): both are
     *  done by the code (parseObjects, advanceLoadStage), no data is needed; music too (advanceLoadStage). */
    static Level[] levels() {
        Level[] l = new Level[10];
        // top = 204: a 60-px area from y 204 reaches the floor top at 264.
        int f = FLOOR, top = FLOOR - 60;                      // top = a 60-px area standing on the floor

        // 0: the first level: 3 collectibles (12), one 31 counted (s3 = 3), one patrol, a checkpoint.
        l[0] = new Level(60, ROWS).look(0, 0, 0, 0).player(24, f, 0, 0)
                .solid(20, 20, 6, 2)                          // a 2-tile step, y = 240
                .add(11, 60, f, 0, DECOR11, 0)               // decor
                .area(98, 72, top, 48, 60, 5)                 // key hint: '5' attacks
                .add(12, 150, f - 12, 0, ITEM, 0).add(12, 186, f - 12, 0, ITEM, 0)
                .add(31, 276, 240, 0, ITEM31, 0, 0, 3, 0)      // collectible 31 on the step
                .add(250, 384, f, 0, PATROL, 0, 6, SILENT, 0)   // patrol 6 tiles right, HP 1
                .add(127, 480, f, 0, CHECKPOINT, 0)
                .add(12, 540, f - 12, 0, ITEM, 0)
                .goal();

        // 1: decor kinds, NPC with a dialog, text panel, score item, push area, kill pit, enemy 50.
        l[1] = new Level(64, ROWS).look(1, 0, 0, 0).player(24, f, 0, 0)
                .pit(34, 2)                                   // x 408..431, 24 px deep
                .area(115, 48, top, 36, 60, 107)              // one-shot text 107
                .add(25, 96, f, 0, DECOR25, 0, 0)
                .add(128, 120, f, 0, DECOR128, 0)
                .add(201, 144, f, 0, DECOR201, 0)
                .add(253, 168, f, 0, DECOR253, 0)
                .add(51, 216, f, 0, NPC, 0, 0)               // talks dialog 0 when hit
                .dialog(131, 132, 133, 134)
                .add(123, 264, f - 12, 0, SCORE, 0, 1, 50, 0, 0) // visible score item, +50 energy
                .area(109, 300, top, 72, 60, 4)               // push right, 4 << 7 per frame
                .area(98, 360, top, 36, 60, 2)                // key hint: '2' jumps
                .area(108, 408, f, 24, 24)                    // kill zone in the pit
                .add(50, 540, f, 0, ENEMY, 0, 0, 5, 2, 2, 0, 0, 0, SILENT)   // level 0, 5 tiles
                .goal();

        // 2: lever + door (channel 1, stays open), crumbling step, moving platform, inert 102/106,
        //    turret.
        l[2] = new Level(68, ROWS).look(2, 0, 0, 0).player(24, f, 0, 0)
                .solid(16, 20, 6, 2)                          // ledge y = 240
                .pit(26, 6)                                   // x 312..383, shallow (row 24 stays)
                .solid(42, 0, 1, 18)                          // wall above the door: rows 0-17 (hero 48 px)
                .area(102, 60, top, 24, 60, 0)
                .area(106, 96, top, 24, 60, 0)
                .add(122, 186, 264, 0, BLOCK, 0, 0, 0, 2, 1)  // crumbling step, tile (15,21), 30 frames
                .add(124, 318, 264, 0, PLATFORM, 0, 1, 48, 1, 0) // horizontal, 48 px, 15-frame waits
                .add(126, 444, f, 0, LEVER, 0, 1, 0, 0)       // lever, channel 1
                .area(115, 456, top, 24, 60, 114)             // "A locked door..."
                .add(121, 510, f, 0, DOOR, 0, 0, 0, 0, 1, 0)  // door at col 42, channel 1
                .add(251, 636, f, 0, TURRET, 0, 45)           // fires every 45 frames
                .goal();

        // 3: timed start (phase 1), rain, gate alcove behind the start, shooter, inert 117-120,
        //    enemy 50 level 2.
        l[3] = new Level(72, ROWS).look(3, 1, 0, 0).player(108, f, 0, 0)
                .solid(5, 0, 1, 17)                           // wall above the gate: rows 0-16 (wolf 60 px)
                .add(123, 30, f - 12, 0, SCORE, 0, 1, 100, 0, 0) // bonus inside the alcove
                .add(125, 66, f, 0, GATE, 0, 1, 0, 0, 0)      // gate at col 5, s3 = 1
                .add(123, 90, f - 12, 0, SCORE, 0, 1, 200, 0, 0) // full energy for the wolf
                .add(203, 144, f, 0, START, 0, 0)             // the clock starts when passed
                .dialog(116)                                  // its one-shot talk
                .area(117, 192, top, 24, 60, 0, 0, 0, 0, 0, 0)
                .area(118, 228, top, 24, 60)
                .area(119, 264, top, 24, 60)
                .area(120, 300, top, 24, 60, 0)
                .solid(30, 20, 4, 2)
                .add(252, 420, f, 0, SHOOTER, 0, 5, 2, 0)     // patrol 5 tiles, shoots every 30
                .add(50, 600, f, 0, ENEMY, 0, 2, 4, 2, 2, 0, 0, 0, SILENT)   // level 2: HP 2
                .goal();

        // 4: darkness (ambient 1) with 6 lit cells, a spawner of patrols (sheet listed).
        l[4] = new Level(76, ROWS).look(0, 0, 1, 1).player(24, f, 0, 0)
                .solid(40, 20, 5, 2);
        // Cells at x 12, 156, ..., 732. From y 180, 84 px down reach the floor top at 264.
        for (int i = 0; i < 6; i++) l[4].area(99, 12 + 144 * i, top - 24, 84, 84);
        l[4].area(116, 360, top, 120, 60, 250, PATROL, 420, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0)
                .sheets(PATROL)
                .add(12, 300, f - 12, 0, ITEM, 0).add(12, 600, f - 12, 0, ITEM, 0)
                .goal();

        // 5: the linked boss mainBoss (level byte 6): records 1-4 are its boss/anchor/anchor2/leader,
        //    which die with it; its death wins the level. The goal stays as a second way out.
        l[5] = new Level(80, ROWS).look(1, 0, 0, 0).player(24, f, 0, 0).solid(30, 20, 6, 2);
        // Only the player is recorded before this, so first = 1. The four records after it get ids
        // 1..4, and the boss names them.
        int first = l[5].next();
        l[5].add(50, 600, f, 0, ENEMY, 0, 0, 3, 2, 2, 0, 0, 0, SILENT)
                .add(50, 660, f, 0, ENEMY, 0, 1, 3, 2, 2, 0, 0, 0, SILENT)
                .add(250, 700, f, 0, PATROL, 0, 3, SILENT, 0)
                .add(250, 820, f, 0, PATROL, 0, 3, SILENT, 0)
                .add(50, 780, f, 0, BOSS, 0, 6, 4, 1, 1, 0, 0, 0, 0, 3, 0,
                        first, first + 1, first + 2, first + 3, 0)     // HP 3, talks dialog 0
                .dialog(137)
                .goal();

        // 6: an arena (114): the camera and the walls clamp to x 360..720 until its 3 enemies are
        //    gone; checkpoint before it.
        l[6] = new Level(84, ROWS).look(2, 0, 1, 0).player(24, f, 0, 0).solid(18, 20, 4, 2)
                .add(127, 300, f, 0, CHECKPOINT, 0)
                .add(12, 240, 228, 0, ITEM, 0)
                .area(114, 420, top, 48, 60, 360, 720)
                .add(250, 540, f, 0, PATROL, 0, 4, SILENT, 0)
                .add(250, 612, f, 0, PATROL, 0, 4, SILENT, 0)
                .add(50, 660, f, 0, ENEMY, 0, 3, 3, 2, 2, 0, 0, 0, SILENT)   // level 3: HP 2
                .goal();

        // 7: phase 4 (111 visit rectangles, no actors; all visited wins), band weather, text panel.
        l[7] = new Level(88, ROWS).look(3, 3, 0, 0).player(24, f, 0, 0)
                .solid(30, 20, 6, 2).solid(60, 20, 4, 2)
                .area(115, 60, top, 24, 60, 142)
                .area(111, 240, top, 36, 60).area(111, 540, top, 36, 60).area(111, 900, top, 36, 60)
                .add(12, 372, 228, 0, ITEM, 0).add(12, 732, 228, 0, ITEM, 0)
                .add(50, 480, f, 0, ENEMY, 0, 1, 4, 2, 2, 0, 0, 0, SILENT)
                .goal();

        // 8: phase 5 (the code sets it): 10 guards, as 10 distinct sightings fill the slots and
        //    fail the level.
        l[8] = new Level(92, ROWS).look(0, 0, 0, 0).player(24, f, 0, 0)
                .solid(24, 20, 4, 2).solid(54, 20, 4, 2)
                .area(115, 60, top, 24, 60, 112)
                .add(250, 200, f, 0, PATROL, 0, 5, SILENT, 0).add(250, 420, f, 0, PATROL, 0, 5, SILENT, 0)
                .add(250, 560, f, 0, PATROL, 0, 5, SILENT, 0).add(250, 620, f, 0, PATROL, 0, 5, SILENT, 0)
                .add(250, 740, f, 0, PATROL, 0, 5, SILENT, 0).add(250, 960, f, 0, PATROL, 0, 5, SILENT, 0)
                .add(250, 360, f, 0, PATROL, 0, 5, SILENT, 0)
                .add(252, 480, f, 0, SHOOTER, 0, 4, 3, 0)
                .add(250, 780, f, 0, PATROL, 0, 5, SILENT, 0)
                .add(50, 900, f, 0, ENEMY, 0, 0, 4, 2, 2, 0, 0, 0, SILENT)
                .add(12, 300, 228, 0, ITEM, 0).add(12, 672, 228, 0, ITEM, 0)
                .goal();

        // 9: the last level, rain: checkpoint, lever + door on channel 2 (closes again after
        //    90 frames), a 31 that is only decor (s3 = 0), shooter, turret, and the boss
        //    mainBoss with level byte 5 (the "mode" layout).
        l[9] = new Level(96, ROWS).look(1, 1, 1, 0).player(24, f, 0, 0)
                .solid(20, 20, 4, 2).solid(44, 0, 1, 18)          // wall above the door: rows 0-17
                .add(31, 120, f, 0, ITEM31, 0, 0, 0, 0)         // not counted: decor
                .add(12, 180, f - 12, 0, ITEM, 0).add(12, 264, 228, 0, ITEM, 0)
                .add(127, 360, f, 0, CHECKPOINT, 0)
                .add(252, 420, f, 0, SHOOTER, 0, 3, 2, 0)
                .add(126, 492, f, 0, LEVER, 0, 2, 0, 0)
                .add(121, 534, f, 0, DOOR, 0, 0, 6, 0, 2, 0)   // col 44, channel 2, open 0 + 6 * 15 frames
                .add(251, 720, f, 0, TURRET, 0, 60)
                .add(50, 1020, f, 0, BOSS, 0, 5, 4, 1, 1, 0, 0, 0, 0, 4, 0, 0, 0)   // HP 4, mode 0, dialog 0
                .dialog(137)
                .goal();
        return l;
    }

    /** Every record kind Actor implements appears in some level. */
    static final int[] KINDS = {0, 11, 12, 25, 31, 50, 51, 98, 99, 100, 102, 106, 108, 109, 111, 114, 115, 116,
        117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 201, 203, 250, 251, 252, 253};

    /**
     * Throws on the first kind in KINDS that no level uses.
     */
    static void checkKinds(Level[] levels) {
        for (int k : KINDS) {
            boolean found = false;
            for (Level l : levels) found |= l.types.contains(k);
            if (!found) throw new IllegalStateException("no level has a record of kind " + k);
        }
    }

    /** Record layouts of parseObjects, after the common "u8 type, u16 LE x, u16 LE rawY".
     *  Tokens are the values in the order add() takes them; ":h" = u16 LE, else u8; "-" is the skipped
     *  header byte, written as 0 and not passed. Non-area types (not 98..120) start with HDR.
     *  The game uses y = rawY - 6 (parseObjects): rawY is an actor's feet, an area's top + 6. */
    static final String HDR = "startAnim sheet - subType ";

    static String layout(int type, int[] v) {
        switch (type) {
            case 0: return HDR + "facing startMode";                       // player; facing 1 = left
            case 25: return HDR + "s6";
            case 31: return HDR + "animOffset s3 s6";                     // collectible if s3 = 3
            case 50: {                                                    // enemy; size by its level byte
                // v[3] is the level byte: v holds startAnim, sheet, subType and level, with the
                // "-" byte skipped.
                int level = v.length > 3 ? v[3] : 0;
                // 5 common bytes + 4 header + 9 fields + subIndex = 19. Level 5 or above adds
                // alert, cooldown:h and camOffset (+4). Level 6 then adds four u16 ids (31); any
                // other such level adds mode (24).
                return HDR + "level rangeTiles s7 s8 s11 s12:h s17:h"
                        + (level < 5 ? "" : " alert cooldown:h camOffset"
                        + (level == 6 ? " bossId:h anchorId:h anchor2Id:h leaderId:h" : " mode"))
                        + " subIndex";
            }
            case 51: return HDR + "subIndex";                             // NPC dialog
            case 98: return "s1 s2 keyDigit";                             // key-hint area (key not 1 or 3)
            case 99: case 100: case 108: case 111: case 118: case 119:   // w x h px areas
                return "width height";                                    // 99 lit cell, 100 goal, 108 kill, 111 visit
            case 102: case 106: case 109: case 115: case 120:            // 109 signed
                return "width height s";
            case 114: return "s1 s2 s3:h s4:h";                           // arena camera clamp
            case 116: return "width height s3:h s4 s5:h s6:h s7:h s13 s8 s9 s10 s12 s11 s14 s15 s16"; // spawner
            case 117: return "s1 s2 s3 s7:h s4:h s5:h s6:h s8";
            case 121: return HDR + "s1 s3 s4 s6:h s2";                    // door
            case 122: case 124: return HDR + "s3 s2:h s1 s4";            // crumbling block, platform
            case 123: return HDR + "s5 s1:h s3 s4";                       // score item
            case 125: return HDR + "s3 s2 s1 s4";                         // gate (use s3 = 1)
            case 126: return HDR + "s1 s2 s3";                            // lever
            case 203: return HDR + "facing -";                            // timed level
            case 250: return HDR + "s1 subIndex s8";                      // patrol
            case 251: return HDR + "s4:h";                                // turret
            case 252: return HDR + "s2 s5 s6";                            // shooter
            case 101: case 103: case 104: case 105: case 107: case 110: case 112: case 113:
                // These kinds are refused before any byte is written.
                throw new IllegalArgumentException("type " + type + " has no case (animations[-1])");
            default:                                                      // 11, 12, 127, 128, 201, 253...
                // Every other area type without its own case is refused too.
                if (type >= 98 && type <= 120) throw new IllegalArgumentException("area type " + type);
                return HDR.trim();
        }
    }

    /** Record sizes measured on GameCanvas.parseObjects, as a cross-check. */
    static int expectedSize(int type, byte[] r) {
        switch (type) {
            case 0: case 114: case 203: case 251: return 11;
            case 25: case 51: return 10;
            case 31: case 126: case 250: case 252: return 12;
            // r[9] is the level byte: type 0, x 1-2, rawY 3-4, startAnim 5, sheet 6, skipped byte
            // 7, subType 8.
            case 50: { int lv = r[9] & 0xFF; return lv < 5 ? 19 : lv == 6 ? 31 : 24; }
            case 98: case 102: case 106: case 109: case 115: case 120: return 8;
            case 99: case 100: case 108: case 111: case 118: case 119: return 7;
            case 116: return 25;
            case 117: return 17;
            case 121: return 15;
            case 122: case 123: case 124: return 14;
            case 125: return 13;
            default: return 9;
        }
    }

    /** One level = l<n>.bin with 3 entries: map, tile attributes, level info. */
    static final class Level {
        final int cols, rows;
        final byte[] map;
        int tileset, weather, variant, ambient;
        final Buf records = new Buf();
        int count;
        boolean hasPlayer;
        final List<Integer> extraSheets = new ArrayList<>();
        final List<int[]> dialogs = new ArrayList<>();
        final java.util.Set<Integer> types = new java.util.TreeSet<>();

        /** Sky everywhere, solid edge columns and a 3-row floor (off-map reads as empty in
         *  getTileFlagsAt). At least 21 x 25 for 240x320 (ring buffer, updateCamera). */
        Level(int cols, int rows) {
            if (cols < 21 || rows < 25) throw new IllegalArgumentException("map below 21x25");
            this.cols = cols;
            this.rows = rows;
            map = new byte[cols * rows];
            // Both edge columns and the bottom 3 rows are ground.
            solid(0, 0, 1, rows).solid(cols - 1, 0, 1, rows).solid(0, rows - 3, cols, 3);
        }

        /** Map header: tilesetId 0..3, weather (0 none, 1 rain, 3 band of sheet 13), tileset
         *  variant, ambient (1 = darkness: needs type-99 lit cells). */
        Level look(int tileset, int weather, int variant, int ambient) {
            this.tileset = tileset; this.weather = weather; this.variant = variant; this.ambient = ambient;
            return this;
        }

        /** A solid (ground) rectangle, in tiles. */
        Level solid(int col, int row, int w, int h) { return fill(col, row, w, h, GROUND); }

        /** An empty (sky) rectangle, in tiles: cuts holes. */
        Level clear(int col, int row, int w, int h) { return fill(col, row, w, h, SKY); }

        Level fill(int col, int row, int w, int h, int tile) {
            // The rectangle must stay inside the map: a column past cols − 1 writes into the next
            // row.
            for (int r = row; r < row + h; r++)
                for (int c = col; c < col + w; c++) map[r * cols + c] = (byte) tile;
            return this;
        }

        /** Adds one object record: type, x, rawY (px), then the values named by layout(type).
         *  Example: add(121, 300, FLOOR, 0, 21, 0, 1, 2, 3, 400, 1) = a door on sheet 21. */
        Level add(int type, int x, int rawY, int... v) {
            // layout() runs first, so a refused type throws before the player check and before any
            // bytes are built.
            String spec = layout(type, v);
            if (type == 0 && hasPlayer) throw new IllegalArgumentException("second player record");
            hasPlayer |= type == 0;
            Buf r = new Buf().b(type).le(x).le(rawY);
            int i = 0;
            for (String f : spec.split(" ")) {
                // "-" writes a 0 and takes no value from v.
                if (f.equals("-")) { r.b(0); continue; }
                if (i >= v.length) throw new IllegalArgumentException("type " + type + " needs: " + spec);
                if (f.equals("sheet") && (type == 121 || type == 125) && !isMarkerSheet(v[i]))
                    throw new IllegalArgumentException("type " + type + " needs a marker sheet, not " + v[i]);
                if (f.equals("sheet") && (v[i] >= 48 || v[i] == 2 || v[i] == 6 || v[i] == 13 || v[i] == 37))
                    throw new IllegalArgumentException("sheet " + v[i] + " not allowed in records");
                // A u8 field keeps the low 8 bits of the value and a u16 field the low 16, so
                // larger values wrap with no error.
                if (f.endsWith(":h")) r.le(v[i++]); else r.b(v[i++]);
            }
            if (i != v.length) throw new IllegalArgumentException("type " + type + " takes: " + spec);
            byte[] rec = r.toByteArray();
            // Compares the built record with the size measured on parseObjects.
            if (rec.length != expectedSize(type, rec)) throw new IllegalStateException("size of type " + type);
            records.a(rec);
            types.add(type);
            // The count is written as one byte in infoEntry, so 255 records is the limit.
            if (++count > 255) throw new IllegalStateException("more than 255 records");
            return this;
        }

        /** Type 0, the mandatory player (sheet 0, resident); rawY = floor top under its feet. */
        Level player(int x, int rawY, int facing, int startMode) {
            // startAnim 0, sheet 0, subType 0.
            return add(0, x, rawY, 0, 0, 0, facing, startMode);
        }

        /** An area record (types 98-120, 114, 117) by its top: rawY = top + 6 (parseObjects). */
        Level area(int type, int x, int top, int... v) { return add(type, x, top + 6, v); }

        /** The index the next record gets = its actor's saveId (Actor(): saveId = nextSaveId++,
         *  which parseObjects resets to 0 and type 111 also counts): what type-50 link ids name. */
        int next() { return count; }

        /** A 2-tile-deep hole in the floor, w tiles wide, x from col*12; the bottom row stays. */
        Level pit(int col, int w) { return clear(col, rows - 3, w, 2); }

        /** Type 100 goal area (x, top, w, h in px). */
        Level goal(int x, int top, int w, int h) { return add(100, x, top + 6, w, h); }

        /** Default goal: 24 x 60 px standing on the floor, one tile before the right wall. */
        Level goal() { return goal(cols * 12 - 36, FLOOR - 60, 24, 60); }

        /** Sheets Actor.readSheetsAndDialogs must load in addition (e.g. what a type-116 spawner makes). */
        Level sheets(int... ids) { for (int s : ids) extraSheets.add(s); return this; }

        /** One dialog (text ids) for Actor.readSheetsAndDialogs. */
        Level dialog(int... textIds) { dialogs.add(textIds); return this; }

        /** Entry 3n (advanceLoadStage): 4 B skipped, u8 H = 4, header {tileset, weather, variant, ambient},
         *  1 B ignored, u8 hasTransform 0, u16 LE cols, u16 LE rows, 2 B ignored, cells (255 -> 0). */
        byte[] mapEntry() {
            // 11 header bytes, cols, rows and 2 more bytes, then the map: 17 + cols × rows bytes.
            return new Buf().b(0, 0, 0, 0, 4, tileset, weather, variant, ambient, 0, 0)
                    .le(cols).le(rows).b(0, 0).a(map).toByteArray();
        }

        /** Entry 3n+1 (advanceLoadStage): 4 unused bytes, then attr[tile]: bits 7-5 = flag (0 empty,
         *  1 solid). Sky 00, ground 21. */
        byte[] attributeEntry() {
            // 0x21 >> 5 = 1, so ground is solid; 0x00 gives flag 0, empty.
            return new Buf().b(0, 0, 0, 0, 0x00, 0x21).toByteArray();
        }

        /** Entry 3n+2 (advanceLoadStage, parseObjects): 4 B zero, u8 layerRepeat 1 (must be 0/1), 1 B zero,
         *  u8 objectCount, the records, then the Actor.readSheetsAndDialogs section (our format): u8 extraSheetCount,
         *  sheet ids, u8 dialogCount, {u8 n, n x u16 LE textId}. */
        byte[] infoEntry() {
            if (!hasPlayer) throw new IllegalStateException("no player record");
            // 4 zero bytes, layerRepeat 1, a zero byte, then the u8 record count.
            Buf b = new Buf().b(0, 0, 0, 0, 1, 0, count).a(records.toByteArray()).b(extraSheets.size());
            for (int s : extraSheets) b.b(s);
            b.b(dialogs.size());
            for (int[] d : dialogs) {
                b.b(d.length);
                for (int id : d) b.le(id);
            }
            return b.toByteArray();
        }

        byte[] build() { return pack(mapEntry(), attributeEntry(), infoEntry()); }
    }

    // ---------------------------------------------------------------- sounds

    /** a<n>.bin = raw stream, n = id & 0x1FF, type = (id >> 13) & 3 (createPlayer). MIDI: a0 menu,
     *  a1-a5 level music, a14 complete, a15 failed. WAV (effects): the rest, a20 = menu cursor. */
    static boolean isMidi(int n) { return n <= 5 || n == 14 || n == 15; }

    /** Format 0 MIDI, one track: program 0, one note (pitch differs per file), end of track. 37 bytes. */
    static byte[] midi(int n) {
        // A different pitch per file within one octave: a0 plays 0x3C, a14 plays 0x3E.
        int note = 0x3C + n % 12;
        // Header length 6, format 0, one track, 0x60 = 96 ticks per quarter note. The track's 15
        // bytes are a program change, note on, note off after 0x60 ticks, and end of track. 14 + 8
        // + 15 = 37.
        return new Buf().s("MThd").be32(6).be(0).be(1).be(0x60)
                .s("MTrk").be32(15).b(0x00, 0xC0, 0x00, 0x00, 0x90, note, 0x40, 0x60, 0x80, note, 0x40, 0x00, 0xFF, 0x2F, 0x00)
                .toByteArray();
    }

    /** PCM WAV, 8 kHz, 8-bit mono, 800 samples of silence (0x80). 844 bytes. */
    static byte[] wav() {
        int n = 800;
        // The RIFF size is the file length minus 8 (836). PCM format 1, mono, 8000 Hz, byte rate
        // 8000, block align 1, 8 bits.
        Buf b = new Buf().s("RIFF").le32(36 + n).s("WAVE").s("fmt ").le32(16).le(1).le(1).le32(8000).le32(8000)
                .le(1).le(8).s("data").le32(n);
        // In unsigned 8-bit PCM, 0x80 is the zero level.
        fill(b, n, 0x80);
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- lang.dat check

    /** lang.dat (readLines): line i = text id i, split on LF, file must end with LF, at least
     *  246 lines, printable ASCII only, no backslash, '^' = line break, line 207 empty. */
    static void checkLang(Path p) throws IOException {
        if (!Files.exists(p)) { System.out.println("note: " + p + " missing"); return; }
        byte[] d = Files.readAllBytes(p);
        int lines = 0, start = 0;
        for (int i = 0; i < d.length; i++) {
            if (d[i] == '\n') {
                if (lines == 207 && i != start) throw new IllegalStateException("lang.dat: line 207 must be empty");
                lines++;
                start = i + 1;
            } else if (d[i] < 0x20 || d[i] > 0x7E || d[i] == '\\') {
                throw new IllegalStateException("lang.dat: bad byte on line " + lines);
            }
        }
        // lines counts LFs, so an empty file, a last line without LF or fewer than 246 lines all
        // fail.
        if (d.length == 0 || d[d.length - 1] != '\n' || lines < 246)
            throw new IllegalStateException("lang.dat: needs >= 246 LF-terminated lines, has " + lines);
    }
}

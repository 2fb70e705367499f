import javax.microedition.lcdui.Image;

/**
 * One sheet's indexed PNG, stored split (ResourceGen.decoder):
 * u8 paletteCount|0x80 (tRNS), u16 LE blockSize, PLTE chunks, 33 B sig+IHDR, 12 B IEND,
 * u8 1, u16 LE idatSize, IDAT chunk(s). prepare(p) joins them with palette p.
 */
final class Decoder {
    /** tRNS chunk making index 0 transparent, with its CRC. */
    private static final byte[] TRNS = {0, 0, 0, 1, 't', 'R', 'N', 'S', 0, 0x40, (byte) 0xE6, (byte) 0xD8, 0x66};
    Image image;
    private byte[] data;
    private int paletteCount, blockSize, plteOff, headOff, iendOff, idatOff, idatSize;
    private boolean trns;

    /** Keeps d and records where each part lies. b is ignored. */
    void load(byte[] d, int o, boolean b) {
        data = d;
        // The low 7 bits count the palettes. The top bit says whether a tRNS chunk is added.
        paletteCount = d[o] & 0x7F;
        trns = (d[o] & 0x80) != 0;
        blockSize = (d[o + 1] & 255) | (d[o + 2] & 255) << 8;
        plteOff = o + 3;
        // Every palette block is blockSize bytes, so palette p starts at plteOff + p * blockSize.
        headOff = plteOff + paletteCount * blockSize;
        iendOff = headOff + 33;
        int p = iendOff + 12 + 1; // skip the u8 1
        idatSize = (d[p] & 255) | (d[p + 1] & 255) << 8;
        idatOff = p + 2;
    }

    /** Builds the PNG with palette p (clamped) and decodes it into image. */
    void prepare(int p) {
        if (data == null) return;
        // Out-of-range palettes are clamped. With 3 palettes, p 5 uses 2 and p -1 uses 0.
        if (p >= paletteCount) p = paletteCount - 1;
        if (p < 0) p = 0;
        // With no palettes, no PLTE bytes are copied.
        int plte = paletteCount > 0 ? blockSize : 0;
        // The copy order follows the PNG chunk order: signature and IHDR, PLTE, tRNS, IDAT, IEND.
        // tRNS has to sit between PLTE and IDAT.
        byte[] png = new byte[33 + plte + (trns ? TRNS.length : 0) + idatSize + 12];
        int n = 0;
        System.arraycopy(data, headOff, png, n, 33); n += 33;
        System.arraycopy(data, plteOff + p * blockSize, png, n, plte); n += plte;
        if (trns) { System.arraycopy(TRNS, 0, png, n, TRNS.length); n += TRNS.length; }
        System.arraycopy(data, idatOff, png, n, idatSize); n += idatSize;
        System.arraycopy(data, iendOff, png, n, 12); n += 12;
        image = Image.createImage(png, 0, n);
    }
}

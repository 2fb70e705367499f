import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

/** A 1 bpp bitmap font with colour styles, parsed from /BitMap.bin (ResourceGen.bitmapFont). */
final class TextFont {
    int height, ascent, descent, charGap;
    private int style;
    private int[] colors;
    private final byte[][] glyphs = new byte[256][];
    private final int[] advances = new int[256];

    static byte[] loadData(String n) {
        return ImageLoader.getInstance().loadBytes(n);
    }

    /** Parses the font; b and n are ignored. Null if d is null or malformed. */
    static TextFont create(byte[] d, boolean b, int n) {
        if (d == null) return null;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(d));
            TextFont f = new TextFont();
            f.height = in.readUnsignedByte();
            f.ascent = in.readUnsignedByte();
            f.descent = in.readUnsignedByte();
            // The gap is signed, so a negative value makes glyphs overlap.
            f.charGap = in.readByte();
            f.colors = new int[in.readUnsignedByte()];
            for (int i = 0; i < f.colors.length; i++)
                f.colors[i] = in.readUnsignedByte() << 16 | in.readUnsignedByte() << 8 | in.readUnsignedByte();
            // Each glyph record is a u16 char code, a u8 advance, then height rows of
            // (advance+7)/8 bytes. For example, advance 9 takes 2 bytes per row.
            for (int i = in.readUnsignedShort(); i > 0; i--) {
                int c = in.readUnsignedShort(), adv = in.readUnsignedByte();
                byte[] bits = new byte[f.height * ((adv + 7) >> 3)];
                in.readFully(bits);
                // Codes 256 and above are still read so the stream stays aligned, then dropped.
                if (c < 256) { f.glyphs[c] = bits; f.advances[c] = adv; }
            }
            return f;
        } catch (Exception e) {
            return null;
        }
    }

    /** Selects colour style s, clamped to the styles in the file. */
    void setStyle(int s) {
        // With an empty colour table the style ends up as -1, which drawChar never reads.
        style = s < 0 ? 0 : s >= colors.length ? colors.length - 1 : s;
    }

    /** Draws c with its baseline at y; returns the advance (0 without a glyph). */
    int drawChar(Graphics g, char c, int x, int y) {
        byte[] bits = c < 256 ? glyphs[c] : null;
        if (bits == null) return 0;
        // Rows start ascent pixels above the baseline.
        int adv = advances[c], stride = (adv + 7) >> 3, top = y - ascent;
        if (colors.length > 0) g.setColor(colors[style]);
        for (int r = 0; r < height; r++) {
            int start = -1;
            // col runs one past adv so that a run reaching the right edge is flushed.
            for (int col = 0; col <= adv; col++) {
                boolean on = col < adv && (bits[r * stride + (col >> 3)] & (0x80 >> (col & 7))) != 0;
                if (on && start < 0) start = col;
                else if (!on && start >= 0) { g.fillRect(x + start, top + r, col - start, 1); start = -1; }
            }
        }
        return adv;
    }

    /** Sum of advance + charGap over c[off..off+len), len clamped to the array. */
    int charsWidth(char[] c, int o, int l) {
        // Clamps to the end of the array. A negative length gives a width of 0.
        if (l > c.length - o) l = c.length - o;
        int w = 0;
        // charGap is added after every char, including the last one and chars without a glyph.
        for (int i = o; i < o + l; i++) w += (c[i] < 256 ? advances[c[i]] : 0) + charGap;
        return w;
    }

    int charsWidth(char[] c) {
        return charsWidth(c, 0, c.length);
    }

    int stringWidth(String s) {
        return charsWidth(s.toCharArray(), 0, s.length());
    }
}

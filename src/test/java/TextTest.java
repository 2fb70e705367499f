/*
 * Boots fonts and texts through the game's own stage calls once, then checks them: font metrics
 * against BitMap.bin, labels against lang.dat, wrap tables built at 7 px per char, a font slot
 * reloaded after an extended one, and text drawn by drawTextBlock and drawTextRange under
 * different anchors. resource() reads raw files so expectations come from the data, not from the
 * code under test.
 */
import static org.junit.Assert.*;

import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** TextFont and the texts, loaded through the game's own boot stages 0 and 1. */
public class TextTest {

    @BeforeClass
    public static void boot() {
        H.init();
        // boot stage 0 (fonts, font slots) and the text part of stage 1
        H.call("initFonts");
        H.call("resetSlots");
        H.call("loadFontSlot", 0);
        H.call("loadFontSlot", 1);
        H.call("resetSlot", 0, -1);
        H.call("initTextBuffers");
        H.set("langStrings", H.call("readLines", "lang.dat"));
        H.call("loadStringTables");
        H.call("loadPackPage", 12);
        H.call("loadPackPage", 11);
        H.call("loadPackPage", 0);
    }

    static byte[] resource(String name) throws Exception {
        InputStream in = TextTest.class.getResourceAsStream(name);
        // available() is only an estimate, so the buffer gets 64 KiB of slack and the result is
        // trimmed to the bytes actually read.
        byte[] b = new byte[in.available() + 65536];
        int n = 0, r;
        while ((r = in.read(b, n, b.length - n)) > 0) n += r;
        in.close();
        byte[] out = new byte[n];
        System.arraycopy(b, 0, out, 0, n);
        return out;
    }

    static String label(int id) {
        return ((String[]) H.get("labels"))[id];
    }

    @Test
    public void fontMetricsAndLabelsComeFromTheFiles() throws Exception {
        byte[] bm = resource("/BitMap.bin");
        TextFont f = (TextFont) H.get("font");
        // Height, ascent and descent are unsigned bytes; charGap is compared signed, unmasked.
        assertEquals(bm[0] & 255, f.height);
        assertEquals(bm[1] & 255, f.ascent);
        assertEquals(bm[2] & 255, f.descent);
        assertEquals(bm[3], f.charGap);
        assertEquals(f.height, ((Integer) H.get("lineHeight")).intValue());
        String[] lines = new String(resource("/lang.dat"), "UTF-8").split("\n");
        // Every 17th id is sampled; each '^' in lang.dat becomes a newline in the label.
        for (int id = 0; id < lines.length; id += 17)
            assertEquals(lines[id].replace("^", "\n"), label(id));
        assertEquals(lines[4].replace("^", "\n"), label(4));
    }

    @Test
    public void wrapBreaksAtSpacesAndCarets() {
        String s = label(4); // three ^-lines, the first wider than 100 px
        short[] t = (short[]) H.call("getWrapCache", 4, 100);
        // A wrap table starts with four shorts, the first being the text id; then pairs whose
        // first short is a line's inclusive end index, so (length - 4) / 2 is the line count.
        assertEquals(4, t[0]);
        int n = (t.length - 4) / 2, start = 0, newlines = 0;
        // More lines than '^' segments proves at least one break was made for width.
        assertTrue("lines: " + n, n > s.split("\n").length);
        for (int i = 0; i < n; i++) {
            int end = t[4 + 2 * i];
            if (i < n - 1) {
                char c = s.charAt(end);
                assertTrue("break at '" + c + "'", c == ' ' || c == '\n');
                if (c == '\n') newlines++;
            } else {
                assertEquals(s.length() - 1, end);
            }
            // 7 px per char means each trimmed line holds at most 14 chars in 100 px.
            assertTrue(s.substring(start, end + 1).trim().length() * 7 <= 100);
            start = end + 1;
        }
        assertEquals(s.split("\n").length - 1, newlines); // every ^ ends a line
        // the end indices count chars, also where a char takes several bytes
        s = "Caf\u00e9 cr\u00e8me br\u00fbl\u00e9e";
        t = (short[]) H.call("buildWrapTable", s, 50);
        assertEquals(s.length() - 1, t[t.length - 2]);
        assertEquals(' ', s.charAt(t[4]));
    }

    @Test
    public void fontSlotWithoutExtraEntriesAfterOneWithThem() {
        ((Decoder[]) H.get("slotDecoders"))[1] = null;
        // A stale extraCount from an extended slot must not leak into slot 1, whose metric [3] is
        // expected 0.
        H.set("extraCount", new Integer(2)); // left by an extended slot
        H.call("loadFontSlot", 1);
        assertEquals(0, ((int[][]) H.get("slotMetrics"))[1][3]);
        // Restores slot 0 as the boot left it for the other tests.
        H.call("resetSlot", 0, -1);
    }

    /** Renders text with drawTextRange onto a white image; returns its pixels. */
    static int[] render(String text, int x, int y, int anchor) {
        Image img = Image.createImage(240, 40);
        Graphics g = img.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 40);
        ((TextFont) H.get("font")).setStyle(1);
        GameCanvas.drawTextRange(g, text, x, y, 0, text.length(), anchor);
        int[] px = new int[240 * 40];
        img.getRGB(px, 0, 240, 0, 0, 240, 40);
        return px;
    }

    /** Draws text 4 wrapped to 100 px with drawTextBlock into a 240x40 image. */
    static int[] block(int h, int startLine, int anchor) {
        Image img = SpriteTest.white(240, 40);
        ((TextFont) H.get("font")).setStyle(1);
        // Box at (10, 5), 100 px wide and h high, drawing from startLine down.
        H.call("drawTextBlock", img.getGraphics(), label(4), H.call("getWrapCache", 4, 100), 10, 5, 100, h, startLine, anchor);
        return SpriteTest.pixels(img);
    }

    @Test
    public void bottomAnchoredBlockTallerThanItsBoxShowsItsLastLines() {
        // The same line count as (length - 4) / 2; a 12-short table gives 4 lines.
        int lines = ((short[]) H.call("getWrapCache", 4, 100)).length / 2 - 2, lh = ((Integer) H.get("lineHeight")).intValue();
        // Anchor 32 with a box two lines high must show what top-anchored drawing from the
        // second-to-last line shows: the last two lines.
        assertArrayEquals(block(2 * lh, lines - 2, 0), block(2 * lh, 0, 32));
    }

    @Test
    public void drawTextRangeHonoursCentreAndRightAnchors() {
        String text = label(3); // "MORE GAMES"
        TextFont f = (TextFont) H.get("font");
        int w = f.charsWidth(text.toCharArray()), x0 = 20, y = 25;
        assertTrue(w > 0);
        int[] left = render(text, x0, y, 0);
        int lit = 0;
        for (int i = 0; i < left.length; i++) {
            if ((left[i] & 0xFFFFFF) == 0xFFFFFF) continue;
            lit++;
            int px = i % 240, py = i / 240;
            assertTrue("x " + px, px >= x0 && px < x0 + w);
            // y is the baseline: ink lies from y - ascent over height rows.
            assertTrue("y " + py, py >= y - f.ascent && py < y - f.ascent + f.height);
        }
        assertTrue(lit > 0);
        // Anchor 1 centres on x and anchor 8 right-aligns on x, so both must reproduce the
        // left-anchored pixels exactly.
        assertArrayEquals(left, render(text, x0 + w / 2, y, 1)); // centre
        assertArrayEquals(left, render(text, x0 + w, y, 8));     // right
    }
}

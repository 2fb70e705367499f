/*
 * Checks sprite sheets end to end: sheet 36 is loaded through the game's pack set and loadSprite,
 * its frame sizes and image colour are compared with the raw pack bytes, frames are drawn onto
 * white images and probed pixel by pixel (plain and mirrored), and the slot is released. A white
 * background makes every drawn pixel detectable, and pixels() drops alpha so colours compare as
 * plain RGB.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sprite sheets: loading through GameCanvas.loadSprite, drawing frames, releasing slots. */
public class SpriteTest {

    @BeforeClass
    public static void setUp() {
        H.init();
        // A fresh 51-slot array, so slot 36 read back by load() holds only what loadSprite stored
        // there.
        H.set("animations", new Animation[51]);
    }

    /** Loads sheet 36 (pack s36) with frames and image, as the level loader does. */
    static Animation load(int palette) {
        // Pack calls must bracket loadSprite: the pack set is opened before it and closed after.
        int file = ((int[]) H.get("sheetFileIndex"))[36];
        H.call("openPackSet", "s", 90, H.get("spritePackBounds"));
        H.call("loadSprite", file, 36, true, true, palette);
        H.call("closePack");
        return ((Animation[]) H.get("animations"))[36];
    }

    /**
     * Masking each byte with 255 stops sign extension; bytes 0x10 0x01 0 0 give 0x0110 = 272.
     */
    static int le32(byte[] b, int o) {
        return b[o] & 255 | (b[o + 1] & 255) << 8 | (b[o + 2] & 255) << 16 | (b[o + 3] & 255) << 24;
    }

    static int[] pixels(Image img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        // Alpha is dropped so expected colours can be written as plain 0xRRGGBB.
        for (int i = 0; i < px.length; i++) px[i] &= 0xFFFFFF;
        return px;
    }

    static Image white(int w, int h) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        return img;
    }

    @Test
    public void generatedSheetLoadsAndDrawsAtItsPivot() throws Exception {
        Animation a = load(2); // palette 2 is clamped to the file's last
        int file = ((int[]) H.get("sheetFileIndex"))[36];
        // Each file holds two entries (Animation, Decoder), so the pack file number is the entry
        // index halved.
        byte[] pack = TextTest.resource("/x/s" + (file / 2) + ".bin");
        // entry 0 follows the 8-byte size table; read frame sizes with the narrow layout
        int e = 8, flags = (pack[e] & 255) | (pack[e + 1] & 255) << 8;
        // With these bits clear every array is one byte per item, which the offsets below rely on;
        // bit 128 means frame sizes are present.
        assertEquals(0, flags & (1 | 2 | 4 | 8 | 256 | 512 | 1024 | 2048));
        assertTrue((flags & 128) != 0);
        // After u16 flags and u8 moduleCount come four module arrays of m bytes, then u8
        // frameCount; frame widths start right after it, heights frames bytes later. With m = 255,
        // sizes = 8 + 3 + 1020 + 1 = 1032.
        int m = pack[e + 2] & 255, sizes = e + 3 + 4 * m + 1, frames = pack[sizes - 1] & 255;
        for (int anim = 0; anim < a.animCount; anim += 7) {
            int f = a.getFrameId(anim, 0);
            assertEquals(pack[sizes + f], a.frameWidth(anim, 0));
            assertEquals(pack[sizes + frames + f], a.frameHeight(anim, 0));
        }
        // the decoded image has the sheet's colour (palette entry 1) where module 0 lies
        assertNotNull(a.decoder.image);
        // Sampled at module 0's top-left corner in the decoded sheet.
        int colour = pixels(a.decoder.image)[a.moduleY[0] * a.decoder.image.getWidth() + a.moduleX[0]];
        // Entry 1 (the Decoder entry) starts after entry 0; skip its count byte and u16 block size
        // (3), the PLTE length and type (8), then palette entry 0 (3).
        int plte = e + le32(pack, 0) + 3 + 8 + 3; // entry 1 of the first PLTE chunk
        assertEquals((pack[plte] & 255) << 16 | (pack[plte + 1] & 255) << 8 | pack[plte + 2] & 255, colour);
        Image img = white(64, 64);
        int f = a.getFrameId(0, 0), x = 30, y = 40;
        a.drawAnimStep(img.getGraphics(), 0, 0, x, y, 0);
        int[] px = pixels(img);
        // The first part's top-left is the draw point plus the part offset minus the frame pivot.
        int left = x + a.partX(f, 0) - a.getFrameOffsetX(f), top = y + a.partY(f, 0) - a.getFrameOffsetY(f);
        int mw = a.moduleWidth[a.partModule[f][0]], mh = a.moduleHeight[a.partModule[f][0]];
        assertEquals(colour, px[top * 64 + left]);
        assertEquals(colour, px[(top + mh - 1) * 64 + left + mw - 1]);
        // The pixels just left of and just below the part stay white, so the module is drawn at
        // its exact size.
        assertEquals(0xFFFFFF, px[top * 64 + left - 1]);
        assertEquals(0xFFFFFF, px[(top + mh) * 64 + left]);
    }

    @Test
    public void frameIsMirroredAroundThePivotWithFlag1() {
        // an 8x4 module, red left half, blue right half, placed at (12,0) in a frame with pivot (10,4)
        Image sheet = white(8, 4);
        Graphics sg = sheet.getGraphics();
        sg.setColor(0xFF0000); sg.fillRect(0, 0, 4, 4);
        sg.setColor(0x0000FF); sg.fillRect(4, 0, 4, 4);
        Animation a = new Animation();
        a.moduleCount = 1; a.frameCount = 1; a.animCount = 1;
        a.moduleX = new short[] {0}; a.moduleY = new short[] {0};
        a.moduleWidth = new short[] {8}; a.moduleHeight = new short[] {4};
        a.widths = new short[] {20}; a.heights = new short[] {4};
        a.frameXByte = new byte[] {10}; a.frameYByte = new byte[] {4};
        a.framePartCount = new short[] {1};
        a.partModule = new short[][] {{0}};
        a.partXByte = new byte[][] {{12}}; a.partYByte = new byte[][] {{0}};
        a.animFrames = new short[][] {{0}};
        a.decoder = new Decoder();
        a.decoder.image = sheet;
        int x = 20, y = 10;
        Image img = white(40, 20);
        a.drawAnimStep(img.getGraphics(), 0, 0, x, y, 0);
        int[] px = pixels(img);
        // Pivot y 4 and part y 0 put the module's top row 4 above y.
        int row = (y - 4) * 40;
        assertEquals(0xFFFFFF, px[row + x + 1]);
        assertEquals(0xFF0000, px[row + x + 2]);   // dx = 12 - 10
        assertEquals(0x0000FF, px[row + x + 9]);
        assertEquals(0xFFFFFF, px[row + x + 10]);
        assertEquals(0xFFFFFF, px[row + x - 3]);
        img = white(40, 20);
        // Last argument 1 mirrors around the pivot: the part moves to -(12 - 10) - 8 = -10 from x
        // and its halves swap.
        a.drawAnimStep(img.getGraphics(), 0, 0, x, y, 1);
        px = pixels(img);
        assertEquals(0xFFFFFF, px[row + x - 11]);
        assertEquals(0x0000FF, px[row + x - 10]);  // dx = -2 - 8, content mirrored
        assertEquals(0xFF0000, px[row + x - 3]);
        assertEquals(0xFFFFFF, px[row + x - 2]);
        assertEquals(0xFFFFFF, px[row + x + 2]);
    }

    @Test
    public void releaseAnimationFreesTheSlot() {
        Animation a = load(0);
        assertNotNull(a.decoder);
        // Release must both empty the slot and clear the Animation's own decoder, frames and
        // count.
        H.call("releaseAnimation", 36);
        assertNull(((Animation[]) H.get("animations"))[36]);
        assertNull(a.decoder);
        assertNull(a.animFrames);
        assertEquals(0, a.frameCount);
    }
}

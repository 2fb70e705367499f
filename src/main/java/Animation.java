import javax.microedition.lcdui.Graphics;

/**
 * One sprite sheet: modules (rectangles of the decoder's image), frames (lists of placed modules
 * around a pivot) and animations (lists of frames). GameCanvas.loadSprite fills the fields.
 * Flags 1 and 2 of the drawing methods flip X and Y.
 */
final class Animation {
    /** drawRegion transform for flip bits 0..3: none, X, Y, both. */
    private static final int[] TRANSFORMS = {0, 2, 1, 3}; // TRANS_NONE, MIRROR, MIRROR_ROT180, ROT180
    /**
     * Flag bits 4096, 8192, 16384 and 32768 choose the short rather than the byte coordinate
     * arrays, as the accessors below show.
     */
    short flags, remapCount; int moduleCount, frameCount, animCount, decoderMode;
    short[] moduleX, moduleY, moduleWidth, moduleHeight, widths, heights, frameXShort, frameYShort, framePartCount, animLength;
    byte[] frameXByte, frameYByte;
    short[][] partModule, partXShort, partYShort, markerX, markerY, animFrames, animDuration, animOffsetX, animOffsetY, moduleRemap;
    byte[][] partFlags, partXByte, partYByte, animFlags;
    Decoder decoder;

    /** Nulls the arrays and zeroes the counts; the caller drops the decoder. */
    void clear() {
        flags = remapCount = 0; moduleCount = frameCount = animCount = 0;
        moduleX = moduleY = moduleWidth = moduleHeight = widths = heights = null;
        frameXShort = frameYShort = framePartCount = animLength = null;
        frameXByte = frameYByte = null;
        partModule = partXShort = partYShort = markerX = markerY = null;
        animFrames = animDuration = animOffsetX = animOffsetY = moduleRemap = null;
        partFlags = partXByte = partYByte = animFlags = null;
    }

    /** The pivot inside frame f; flag 4096/8192 picks the short arrays. */
    int getFrameOffsetX(int f) {
        // Without the flag the byte array is used. A missing array reads as 0 for either width.
        if ((flags & 4096) == 0) return frameXByte == null ? 0 : frameXByte[f];
        return frameXShort == null ? 0 : frameXShort[f];
    }

    int getFrameOffsetY(int f) {
        if ((flags & 8192) == 0) return frameYByte == null ? 0 : frameYByte[f];
        return frameYShort == null ? 0 : frameYShort[f];
    }

    /** Position of part n of frame f in the frame box; flag 16384/32768 picks the short arrays. */
    int partX(int f, int n) {
        if ((flags & 16384) == 0) return partXByte == null ? 0 : partXByte[f][n];
        return partXShort == null ? 0 : partXShort[f][n];
    }

    int partY(int f, int n) {
        if ((flags & 32768) == 0) return partYByte == null ? 0 : partYByte[f][n];
        return partYShort == null ? 0 : partYShort[f][n];
    }

    /**
     * s indexes the animation's step list. The result indexes the frame arrays.
     */
    int getFrameId(int a, int s) { return animFrames[a][s]; }

    /**
     * widths and heights are indexed by frame id, not by animation.
     */
    int frameWidth(int a, int s) { return widths[animFrames[a][s]]; }

    int frameHeight(int a, int s) { return heights[animFrames[a][s]]; }

    /** Draws module m with its top-left at (x, y), flipped by fl&3. */
    void paintTile(Graphics g, int m, int x, int y, int fl) {
        // Nothing is drawn until the decoder has an image and the modules are loaded.
        if (decoder == null || decoder.image == null || moduleX == null) return;
        int w = moduleWidth[m], h = moduleHeight[m];
        // Zero or negative sizes are skipped before drawRegion is called.
        if (w <= 0 || h <= 0) return;
        g.drawRegion(decoder.image, moduleX[m], moduleY[m], w, h, TRANSFORMS[fl & 3], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws frame f with its pivot at (x, y). */
    void drawFrame(Graphics g, int f, int x, int y, int fl) {
        if (partModule == null || partModule[f] == null) return;
        // a 1x1 module 0 marks marker parts, which are not drawn
        boolean markers = moduleWidth[0] == 1 && moduleHeight[0] == 1;
        for (int n = 0; n < partModule[f].length; n++) {
            int m = partModule[f][n];
            if (m == 0 && markers) continue;
            // Part positions are relative to the frame box. Subtracting the pivot makes (x, y) the
            // pivot.
            int dx = partX(f, n) - getFrameOffsetX(f), dy = partY(f, n) - getFrameOffsetY(f);
            // The flip mirrors the offset around the pivot and then shifts by the module width.
            // For example, dx 10 with width 8 gives -18.
            if ((fl & 1) != 0) dx = -dx - moduleWidth[m];
            if ((fl & 2) != 0) dy = -dy - moduleHeight[m];
            // The part's own flip is XORed with the frame flip, so flipping a flipped part
            // restores it.
            int pf = partFlags == null || partFlags[f] == null ? 0 : partFlags[f][n] & 3;
            paintTile(g, m, x + dx, y + dy, fl ^ pf);
        }
    }

    /** Draws step s of animation a with its pivot at (x, y). */
    void drawAnimStep(Graphics g, int a, int s, int x, int y, int fl) {
        drawFrame(g, animFrames[a][s], x, y, fl);
    }
}

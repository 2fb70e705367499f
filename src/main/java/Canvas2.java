import javax.microedition.lcdui.Graphics;

/** The screen Graphics plus the clip it had when attached (the base clip). */
final class Canvas2 {
    Graphics graphics;
    private int baseX, baseY, baseW, baseH;

    /** Stores g and records its current clip as the base clip. */
    void attach(Graphics g) {
        graphics = g;
        // A null g leaves the previously recorded base clip unchanged.
        if (g == null) return;
        baseX = g.getClipX(); baseY = g.getClipY();
        baseW = g.getClipWidth(); baseH = g.getClipHeight();
    }

    /** Replaces the clip (not an intersection). */
    void setClip(int x, int y, int w, int h) {
        if (graphics != null) graphics.setClip(x, y, w, h);
    }

    /** Restores the base clip. */
    void reset() {
        // Undoes any setClip made since attach.
        if (graphics != null) graphics.setClip(baseX, baseY, baseW, baseH);
    }
}

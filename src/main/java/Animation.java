import javax.microedition.lcdui.Graphics;
final class Animation {
    short flags, remapCount; int moduleCount, frameCount, animCount, decoderMode;
    short[] moduleX, moduleY, moduleWidth, moduleHeight, widths, heights, frameXShort, frameYShort, framePartCount, animLength;
    byte[] frameXByte, frameYByte;
    short[][] partModule, partXShort, partYShort, markerX, markerY, animFrames, animDuration, animOffsetX, animOffsetY, moduleRemap;
    byte[][] partFlags, partXByte, partYByte, animFlags;
    Decoder decoder;
    void clear() {}
    int getFrameOffsetX(int f) { return 0; } int getFrameOffsetY(int f) { return 0; }
    int partX(int f, int n) { return 0; } int partY(int f, int n) { return 0; }
    int getFrameId(int a, int s) { return 0; } int frameWidth(int a, int s) { return 0; } int frameHeight(int a, int s) { return 0; }
    void paintTile(Graphics g, int m, int x, int y, int fl) {} void drawFrame(Graphics g, int f, int x, int y, int fl) {}
    void drawModule(Graphics g, int a, int s, int x, int y, int fl) {}
}

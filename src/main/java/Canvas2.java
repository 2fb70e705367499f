import javax.microedition.lcdui.Graphics;
final class Canvas2 { Graphics graphics; void attach(Graphics g) {} void setClip(int x, int y, int w, int h) {} void reset() {} }

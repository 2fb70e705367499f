import javax.microedition.lcdui.Graphics;
final class TextFont { int height, ascent, descent, charGap;
 static byte[] loadData(String n) { return null; } static TextFont create(byte[] d, boolean b, int n) { return null; }
 void setStyle(int s) {} int drawChar(Graphics g, char c, int x, int y) { return 0; } int charsWidth(char[] c, int o, int l) { return 0; }
 int charsWidth(char[] c) { return 0; } int stringWidth(String s) { return 0; } }

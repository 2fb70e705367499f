import javax.microedition.lcdui.Image;
final class Decoder { Image image; void load(byte[] d, int o, boolean b) {} void prepare(int p) {} }

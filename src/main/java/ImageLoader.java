import javax.microedition.lcdui.Image;
final class ImageLoader { static ImageLoader getInstance() { return null; } byte[] loadBytes(String n) { return null; } static void prepare() {} static Image load(String n) { return null; } }

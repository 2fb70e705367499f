import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/** The MIDlet's Display, set by Wolfman.startApp before the canvas is created. */
final class DisplayHelper {
    static Display display;

    /**
     * display has to be set first; Wolfman.startApp sets it before creating the canvas.
     */
    static void setCurrent(Displayable d) {
        display.setCurrent(d);
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts (MIDlet-1: Wolfman,,Wolfman). GameCanvas finds its resources
 * through this class name, and uses it for platformRequest, notifyDestroyed and getAppProperty.
 */
public class Wolfman extends MIDlet {

    protected void startApp() {
        if (GameCanvas.instance == null) {
            // The display is set first: the constructor starts the game thread, which shows the
            // canvas at once.
            DisplayHelper.display = Display.getDisplay(this);
            new GameCanvas(this, DisplayHelper.display);
        } else {
            // On a later startApp, such as a resume after pauseApp, the existing canvas is shown
            // again instead of a new one being built.
            DisplayHelper.setCurrent(GameCanvas.instance);
        }
    }

    protected void pauseApp() {
        GameCanvas.pause();
    }

    public void destroyApp(boolean unconditional) {
        // unconditional is ignored; shutdown runs either way.
        GameCanvas.shutdown();
    }
}

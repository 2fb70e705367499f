import javax.microedition.lcdui.Graphics;

/**
 * A screen that takes every key press and all painting while GameCanvas.currentScreen holds it.
 * Nothing in the game sets currentScreen, so nothing subclasses this.
 */
abstract class KeyHandler {

    abstract void keyPressed(int keyCode);

    abstract void paint(Graphics g);
}

/** Runs GameCanvas.run(), the game loop, on its own thread. */
final class GameLoop {

    GameLoop(GameCanvas canvas) {
        // The thread is started here and no reference to it is kept.
        new Thread(canvas).start();
    }
}

/** The music thread, started at boot state 0: it runs GameCanvas.musicLoop, which never returns. */
final class Level implements Runnable {

    /**
     * canvas is not kept; the loop works through GameCanvas statics.
     */
    Level(GameCanvas canvas) {
    }

    public void run() {
        GameCanvas.musicLoop();
    }
}

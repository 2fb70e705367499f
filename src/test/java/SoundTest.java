import static org.junit.Assert.*;

import javax.microedition.media.Player;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sound jobs, driven on the music thread alone (Level runs GameCanvas.musicLoop): commands go
 * through the one-slot queue, the thread builds one MMAPI Player at a time. On this host a MIDI
 * player is silent but reaches STARTED (400); an audio/x-wav player cannot be created.
 */
public class SoundTest {

    /**
     * n = id & 0x1FF and type = (id >> 13) & 3. So 32768 = 0x8000 gives a0, type 0, and 8212 =
     * 0x2014 gives a20, type 1.
     */
    static final int MENU = 32768;      // a0.bin, MIDI, loop class, priority 10
    static final int LEVEL1 = 32769;    // a1.bin, MIDI, loop class, priority 10
    static final int JINGLE = 32782;    // a14.bin, MIDI, loop class, priority 1
    static final int CLICK = 8212;      // a20.bin, WAV, one-shot effect

    @BeforeClass
    public static void startMusicThread() {
        H.init();
        // A daemon thread, so its endless loop does not keep the JVM alive after the tests.
        Thread t = new Thread(new Level(null));
        t.setDaemon(true);
        t.start();
        // No command is queued until the music thread has reached its idle wait.
        H.waitFor("threadIdle", Boolean.TRUE, 5000);
    }

    @Before
    public void silence() {
        // Every test starts unpaused with no player. The assert checks that stopMusic(true)
        // dropped it.
        H.set("paused", Boolean.FALSE);
        H.call("stopMusic", Boolean.TRUE);
        H.call("setMusicFlags", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE);
        assertNull(H.get("musicPlayer"));
    }

    static Player player() {
        return (Player) H.get("musicPlayer");
    }

    /** Waits until the music thread's player plays the song; fails after 3 s. */
    static Player waitPlaying(int song) {
        // Polls every 20 ms. The state and currentSong must match in the same pass, because the
        // player's state alone does not tell which song it plays.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Player p = player();
            if (p != null && p.getState() == Player.STARTED
                    && ((Integer) H.get("currentSong")).intValue() == song) {
                return p;
            }
            H.sleep(20);
        }
        fail("song " + song + " not playing; currentSong " + H.get("currentSong") + ", player " + player());
        // Never reached after fail(); the return only satisfies the compiler.
        return null;
    }

    /** Lets the music thread take the queued command and run one more turn. */
    static void settle() {
        // The slot reads -1 once the thread has taken the command. The 150 ms sleep gives that
        // turn time to act; it is a margin, not a signal.
        H.waitFor("requestedId", new Integer(-1), 3000);
        H.sleep(150);
    }

    @Test
    public void menuMusicPlaysA0WhenMusicOn() {
        H.call("playMenuMusic");
        Player p = waitPlaying(MENU);
        assertEquals("audio/midi", p.getContentType());
        assertEquals(0, ((Integer) H.get("playerType")).intValue());
        assertEquals(-1, ((Integer) H.get("playCount")).intValue()); // loops forever
    }

    @Test
    public void soundOptionOffStartsNoMusic() {
        // Menu state 10, menu 7 and no level in progress make applySoundOption re-send the menu
        // music. Option 0 must then still leave no player.
        H.set("gameState", new Integer(10));
        H.set("currentMenu", new Integer(7));
        H.set("levelInProgress", Boolean.FALSE);
        H.call("applySoundOption", new Integer(0)); // option 0: silent; re-sends the menu music
        settle();
        assertNull(player());
        H.call("applySoundOption", new Integer(1)); // option 1: music on
        waitPlaying(MENU);
    }

    @Test
    public void effectNeverCutsMusicAndAFailedWavLeavesTheThreadRunning() {
        H.call("playMenuMusic");
        Player menu = waitPlaying(MENU);
        H.call("queueSound", new Integer(CLICK), new Integer(1)); // menu cursor click
        settle();
        // A one-shot click must leave the looping menu player in place and still STARTED.
        assertSame(menu, player());
        assertEquals(Player.STARTED, menu.getState());

        // With no music playing, the WAV player cannot be created here. The thread must survive
        // that: the next menu music still plays.
        H.call("stopMusic", Boolean.TRUE);
        H.call("queueSound", new Integer(CLICK), new Integer(1)); // no audio/x-wav player here
        settle();
        H.call("playMenuMusic");
        waitPlaying(MENU);
    }

    @Test
    public void higherPriorityTrackReplacesLowerNotTheOtherWay() {
        // JINGLE has priority 1 and LEVEL1 priority 10, so the level track takes over.
        H.call("queueSound", new Integer(JINGLE), new Integer(1));
        Player jingle = waitPlaying(JINGLE);
        H.call("queueSound", new Integer(LEVEL1), new Integer(-1));
        Player level = waitPlaying(LEVEL1);
        assertNotSame(jingle, level);
        // The replaced player is closed, not just stopped.
        assertEquals(Player.CLOSED, jingle.getState());

        // A lower-priority request while LEVEL1 plays is dropped: same player, same song, still
        // STARTED.
        H.call("queueSound", new Integer(JINGLE), new Integer(1));
        settle();
        assertSame(level, player());
        assertEquals(LEVEL1, ((Integer) H.get("currentSong")).intValue());
        assertEquals(Player.STARTED, level.getState());
    }

    @Test
    public void pauseStopsMusicAndResumeRestartsTrack() {
        H.set("musicTrack", new Integer(LEVEL1));
        H.call("playLevelMusic");
        Player p = waitPlaying(LEVEL1);

        // pause menu (states 20/101): the player stops, the track is kept for the resume
        H.call("pauseMusic");
        // Pausing only stops the player (PREFETCHED), so the same player could start again.
        assertEquals(Player.PREFETCHED, p.getState());
        H.call("playLevelMusic"); // resume (command 18) re-sends the level music
        waitPlaying(LEVEL1);

        // suspend (hideNotify outside play): the player is closed, the looping track remembered
        H.set("stateFlags", new Integer(1 | 4));
        H.set("canPause", Boolean.TRUE);
        H.set("pauseMenuOpen", Boolean.FALSE);
        H.set("gameState", new Integer(10));
        H.set("currentMenu", new Integer(3));
        Player before = player();
        H.call("pause");
        assertEquals(Boolean.TRUE, H.get("paused"));
        assertEquals(Player.CLOSED, before.getState());
        H.call("resumeMusic");
        Player after = waitPlaying(LEVEL1);
        // The old player was closed, so resuming has to build a new one.
        assertNotSame(before, after);
    }
}

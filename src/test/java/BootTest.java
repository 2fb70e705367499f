/*
 * Drives the game through H in name order, so a boots first and c, which ends the MIDlet, runs
 * last. Test a leaves the title with key 53 for menu 3, b checks that hideNotify stops
 * frameCounter until a key clears the pause, and c presses the right soft key through menus 10 and
 * 31.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start job: Wolfman boots to the title, a key opens the main menu; hideNotify; exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BootTest {

    @Test
    public void a_bootsToTitleThenMainMenuWithNoTrial() {
        H.boot();
        assertTrue(GameCanvas.instance == H.display().getCurrent());
        H.press(53);
        H.waitFor("currentMenu", new Integer(3), 5000);
        // With no PR-MAXDAYS property the promo menu 29 stays shut.
        assertEquals(Boolean.FALSE, H.call("isTrialValid"));
        int[] rows = (int[]) H.get("currentRow");
        assertEquals(16, rows[2]);
    }

    @Test
    public void b_hideNotifySuspendsAndAKeyResumes() {
        H.mainMenu();
        GameCanvas.instance.hideNotify();
        // Bit 2 of stateFlags is the pause flag; an unchanged frameCounter over 300 ms shows the
        // loop stopped.
        assertEquals(2, ((Integer) H.get("stateFlags")).intValue() & 2);
        long frames = ((Long) H.get("frameCounter")).longValue();
        H.sleep(300);
        assertEquals(frames, ((Long) H.get("frameCounter")).longValue());
        H.press(53);
        assertEquals(0, ((Integer) H.get("stateFlags")).intValue() & 2);
        H.sleep(300);
        assertTrue(((Long) H.get("frameCounter")).longValue() > frames);
    }

    @Test
    public void c_exitConfirmsThenDestroysTheMidlet() {
        H.mainMenu();
        H.press(-7);
        H.waitFor("currentMenu", new Integer(10), 3000);
        H.press(-7);
        H.waitFor("currentMenu", new Integer(31), 3000);
        H.press(-7);
        long end = System.currentTimeMillis() + 5000;
        // H's emulator counts each notifyDestroyed call in destroyed; this polls for up to 5 s and
        // expects exactly one.
        while (H.destroyed == 0 && System.currentTimeMillis() < end) {
            H.sleep(20);
        }
        assertEquals(1, H.destroyed);
    }
}

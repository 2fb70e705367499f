import static org.junit.Assert.*;

import org.junit.Test;

/** The start job: Wolfman boots to the title, a key opens the main menu, hideNotify pauses. */
public class BootTest {

    @Test
    public void bootsToTitleThenMainMenu() {
        H.boot();
        assertTrue(GameCanvas.instance == H.display().getCurrent());
        H.press(53);
        H.waitFor("currentMenu", new Integer(3), 5000);
        assertEquals(Boolean.FALSE, H.call("isTrialValid"));
    }
}

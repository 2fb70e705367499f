/*
 * Drives the running game as a player does, through H key presses and reflection on GameCanvas
 * statics. Each test first returns to the main menu (menu 3), then checks currentMenu, fields or
 * painted pixels. All tests share one booted game, and their order is not fixed, so tests that
 * change saved progress or store failure set it back before they end.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Menus, commands and saved progress, driven with key presses as a player does. */
public class MenuTest {
    /**
     * Key codes handed to H.press, which sends a press and a release to the current screen.
     */
    static final int SELECT = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, RIGHT = -4;

    private static void toMainMenu() {
        H.mainMenu();
    }

    /** Presses down (wrapping) until the row is selected. */
    private static void moveTo(int row) {
        // Has no step limit: it ends only when selectedItem reaches row, relying on down wrapping
        // past the last row.
        while (selected() != row) {
            H.press(DOWN);
        }
    }

    private static int selected() {
        return ((Integer) H.get("selectedItem")).intValue();
    }

    @Test
    public void navigationWrapsAndSkipsTheHiddenContinueRow() {
        toMainMenu();
        // With no level reached, CONTINUE (row 1) is hidden: up from NEW GAME (row 2) wraps to
        // the last row, and down from there skips row 1.
        moveTo(2);
        H.press(UP);
        assertEquals(7, selected());
        H.press(DOWN);
        assertEquals(2, selected());
    }

    @Test
    public void eachMainMenuRowReachesItsScreen() {
        toMainMenu();
        // Pairs of main menu row and the menu it opens; the right soft key then returns to menu 3
        // before the next pair.
        int[][] rowToMenu = {{3, 6}, {5, 7}, {6, 13}, {7, 28}};
        for (int i = 0; i < rowToMenu.length; i++) {
            moveTo(rowToMenu[i][0]);
            H.press(SELECT);
            H.waitFor("currentMenu", new Integer(rowToMenu[i][1]), 3000);
            H.press(RIGHT_SOFT);
            H.waitFor("currentMenu", new Integer(3), 3000);
        }
        // Row 4 opens no menu: its URL goes to platformRequest, which H records in lastRequest and
        // answers false, so menu 3 stays current.
        moveTo(4);
        H.press(SELECT);
        assertEquals("http://portal.example/go/more", H.lastRequest);
        assertEquals(new Integer(3), H.get("currentMenu"));
    }

    /** True when the lit shape of img (non-white pixels, 240 wide) shows somewhere in screen:
     *  lit pixels in one colour, the unlit ones of its bounds in others. */
    private static boolean shows(int[] screen, int[] img) {
        // First finds the bounding box of img's non-white pixels, then stores each box pixel as an
        // offset from the box's top left, lit ones in lit (n of them) and white ones in unlit (m).
        // For example, lit pixels at (10,5) and (12,5) with white (11,5) give lit offsets 0 and 2
        // and unlit offset 1.
        int n = 0, m = 0;
        int[] lit = new int[img.length], unlit = new int[img.length];
        int x0 = 240, x1 = 0, y0 = img.length, y1 = 0;
        for (int i = 0; i < img.length; i++) {
            if ((img[i] & 0xFFFFFF) == 0xFFFFFF) continue;
            x0 = Math.min(x0, i % 240); x1 = Math.max(x1, i % 240);
            y0 = Math.min(y0, i / 240); y1 = Math.max(y1, i / 240);
        }
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++)
                if ((img[y * 240 + x] & 0xFFFFFF) == 0xFFFFFF) unlit[m++] = (y - y0) * 240 + x - x0; else lit[n++] = (y - y0) * 240 + x - x0;
        // Tries every screen offset whose box still fits; a match needs every lit pixel to share
        // the colour of the first and every unlit one to differ from it.
        for (int at = 0; at + (y1 - y0) * 240 + x1 - x0 < screen.length; at++) {
            int c = screen[at + lit[0]], k = 0, j = 0;
            while (k < n && screen[at + lit[k]] == c) k++;
            while (k == n && j < m && screen[at + unlit[j]] != c) j++;
            if (k == n && j == m) return true;
        }
        return false;
    }

    /** Menu 2 (languages, opened by command 44) shows each language's name. */
    @Test
    public void languageMenuShowsTheLanguageNames() {
        toMainMenu();
        H.call("handleCommand", new Integer(44));
        H.waitFor("currentMenu", new Integer(2), 3000);
        // Waits for the menu to settle, then paints one frame into an off-screen 240x320 image to
        // search it for the rendered name.
        H.sleep(1000);
        Image img = Image.createImage(240, 320);
        GameCanvas.instance.paint(img.getGraphics());
        assertTrue(shows(SpriteTest.pixels(img), TextTest.render("ENGLISH", 0, 20, 0)));
        H.press(RIGHT_SOFT);
    }

    @Test
    public void optionsAndProgressPersistInTheRecordStore() {
        toMainMenu();
        moveTo(5);
        H.press(SELECT);
        H.waitFor("currentMenu", new Integer(7), 3000);
        H.press(DOWN);
        H.press(RIGHT);
        // Down then right on menu 7 turns hintsEnabled off; the values are then saved, overwritten
        // and reloaded to prove they came back from the record store.
        assertEquals(Boolean.FALSE, H.get("hintsEnabled"));
        H.set("unlockedLevel", new Integer(4));
        H.set("continueLevel", new Integer(3));
        H.call("saveSettings");
        H.set("hintsEnabled", Boolean.TRUE);
        H.set("unlockedLevel", new Integer(0));
        H.set("continueLevel", new Integer(0));
        H.call("loadSettings");
        assertEquals(Boolean.FALSE, H.get("hintsEnabled"));
        assertEquals(new Integer(4), H.get("unlockedLevel"));
        assertEquals(new Integer(3), H.get("continueLevel"));
        // Resets progress so CONTINUE stays hidden for tests that run later.
        H.set("unlockedLevel", new Integer(0));
        H.set("continueLevel", new Integer(0));
    }

    @Test
    public void aFailedSaveShowsThePromptThatAKeyAnswers() {
        toMainMenu();
        // With failWrites set, H's record store throws on saveChanges, which raises overlayState
        // 1; a select press must clear it, and both flags are reset afterwards.
        H.failWrites = true;
        H.call("saveSettings");
        assertEquals(new Byte((byte) 1), H.get("overlayState"));
        H.sleep(300);
        H.press(SELECT);
        H.waitFor("overlayState", new Byte((byte) 0), 3000);
        H.failWrites = false;
        H.set("storeFailed", Boolean.FALSE);
    }

    @Test
    public void cheatDigitsSetTheirFlags() {
        toMainMenu();
        for (int i = 0; i < 8; i++) {
            // Eight presses of key 49 must set bit 0 of cheatFlags.
            H.press(49);
        }
        assertEquals(1, ((Integer) H.get("cheatFlags")).intValue() & 1);
    }

    @Test
    public void pauseAndResumeKeepTheLevelThenQuitConfirms() {
        toMainMenu();
        moveTo(2);
        H.press(SELECT);
        // Row 2 starts a game; loading may take up to 20 s before state 101.
        H.waitState(101, 20000);
        H.sleep(2000);
        H.press(RIGHT_SOFT);
        H.waitFor("currentMenu", new Integer(12), 3000);
        // Records the player's x and level while paused in menu 12, so the checks after resuming
        // show that nothing moved or reloaded.
        int x = Actor.player.posX;
        int level = GameCanvas.currentLevel;
        H.sleep(700);
        H.press(SELECT);
        H.waitState(101, 3000);
        assertEquals(x, Actor.player.posX);
        assertEquals(level, GameCanvas.currentLevel);
        // Input is discarded for a few frames after a menu closes.
        H.sleep(1000);
        H.press(RIGHT_SOFT);
        H.waitFor("currentMenu", new Integer(12), 3000);
        H.sleep(700);
        // Row 5 of the pause menu opens menu 17; up then select must lead back to the main menu.
        moveTo(5);
        H.press(SELECT);
        H.waitFor("currentMenu", new Integer(17), 3000);
        H.press(UP);
        H.press(SELECT);
        H.waitFor("currentMenu", new Integer(3), 3000);
    }
}

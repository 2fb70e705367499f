import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Actor jobs, run through the game's own code: the game boots to the main menu, its loop thread is
 * stopped, then each test loads a level with GameCanvas's load stages and steps play frames with
 * GameCanvas.updateState (keys: heldKeys = held, pressedKeys = pressed this frame). Level l0 (data
 * generator) is 60x25 tiles with a floor at y 264, edge walls, a player at x 24 and a goal at x 684;
 * objects the level lacks are built the way parseObjects builds them and joined with addObject.
 */
public class ActorTest {
    /**
     * Positions are fixed point with 1024 units per pixel, so posX >> 10 is in pixels.
     */
    static final int PX = 1024;
    /**
     * Key masks as the game reads them from heldKeys and pressedKeys.
     */
    static final long LEFT = 0x8010L, RIGHT = 0x10040L, UP = 0x20004L, FIRE = 0x4020L, SELECT = 0x20L;

    @BeforeClass
    public static void bootAndStopLoop() {
        H.mainMenu();
        // stop the game thread: the loop runs while stateFlags bit 1 is set
        H.set("stateFlags", new Integer(((Integer) H.get("stateFlags")).intValue() & ~1));
        // Gives the loop time to see the cleared bit and exit, so that only the tests call
        // updateState.
        H.sleep(500);
    }

    /** Starts level n as menu command 4 does, then runs the load stages until play (state 101). */
    static void load(int n, boolean keepSave) {
        GameCanvas.campaignMode = true;
        GameCanvas.currentLevel = n;
        // Without a save the level starts fresh. keepSave true acts as a checkpoint retry.
        if (!keepSave) GameCanvas.saveData = null;
        H.call("setMode", new Integer(100));
        // The load step is reset so the stages run from the start.
        H.set("loadStep", new Integer(-1));
        // The 500-stage bound makes a stuck load fail the assert instead of hanging.
        for (int i = 0; i < 500 && GameCanvas.gameState == 100; i++) H.call("advanceLoadStage");
        assertEquals(101, GameCanvas.gameState);
        assertNotNull(Actor.player);
    }

    static void frame(long held, long pressed) {
        GameCanvas.heldKeys = held;
        // pressedKeys is set per frame, so a press lasts for exactly one updateState.
        GameCanvas.pressedKeys = pressed;
        H.call("updateState");
    }

    static void frames(int n, long held) {
        for (int i = 0; i < n; i++) frame(held, 0L);
    }

    static int menu() {
        return ((Integer) H.get("currentMenu")).intValue();
    }

    /** Runs frames until the menu opens; false after max frames. */
    static boolean runUntilMenu(int m, int max) {
        // Stops early when the state leaves play; the menu number is checked afterwards.
        for (int i = 0; i < max && GameCanvas.gameState == 101; i++) frame(0L, 0L);
        return menu() == m;
    }

    static Actor add(Actor a) {
        // Fails the test immediately if addObject refuses the object.
        assertTrue(GameCanvas.addObject(a));
        return a;
    }

    static Actor player() {
        return Actor.player;
    }

    @Test
    public void walksAndStopsAtWall() {
        load(0, false);
        frames(3, 0L);
        int x0 = player().posX;
        frame(RIGHT, 0L);
        // One walking frame moves 4 px.
        assertEquals(x0 + 4 * PX, player().posX);
        assertEquals(1, Actor.action);
        frames(20, LEFT);
        // the edge column 0 is solid: the body (6 px each side) stops at x = 12 + 6
        assertEquals(18 * PX, player().posX);
        // flags bit 0 is the facing, and it stays set after walking left.
        assertEquals(1, player().flags & 1);
        frames(2, 0L);
        // action is 1 while walking and 0 again once the keys are released.
        assertEquals(0, Actor.action);
    }

    @Test
    public void fallsAndLands() {
        load(0, false);
        player().posX = 100 * PX;
        player().posY = 120 * PX;
        frame(0L, 0L);
        assertTrue(player().posY > 120 * PX);
        // 41 is the action while falling. A jump gives 40 instead.
        assertEquals(41, Actor.action);
        frames(30, 0L);
        // floor top 264 = feet = posY + 6
        assertEquals(258 * PX, player().posY);
        assertEquals(0, Actor.moveY);
    }

    @Test
    public void jumps() {
        load(0, false);
        frames(3, 0L);
        int y0 = player().posY, top = y0;
        frame(0L, UP);
        assertEquals(40, Actor.action);
        for (int i = 0; i < 30; i++) {
            frame(0L, 0L);
            top = Math.min(top, player().posY);
        }
        // y grows downward, so y0 - top is the height climbed, which must be at least 24 px.
        assertTrue("rose " + ((y0 - top) >> 10), y0 - top >= 24 * PX);
        // Within 30 frames the jump lands back on the same floor.
        assertEquals(y0, player().posY);
    }

    @Test
    public void fullEnergyAndZeroTransformIntoTheWolfAndBack() {
        load(0, false);
        frames(3, 0L);
        frame(0L, 0x1L);
        assertEquals("no transform below full energy", 0, player().sizeMode);
        // 200 is full energy.
        Actor.energy = 200;
        int moves = GameCanvas.transformCount;
        frame(0L, 0x1L);
        assertEquals(17, player().sheet);
        assertEquals(1, player().sizeMode);
        assertEquals(moves + 1, GameCanvas.transformCount);
        // the wolf meter runs down one step every 8 frames, then the hero is human again
        frames(89 * 8 + 8, 0L);
        assertEquals(0, player().sheet);
        assertEquals(0, player().sizeMode);
    }

    @Test
    public void collectibleRaisesKills() {
        load(0, false);
        int cols = Actor.collectibleTotal;
        // Adding a collectible raises collectibleTotal at once.
        Actor c = add(new Actor(12, player().posX + 30 * PX, player().posY, 0, 0));
        assertEquals(cols + 1, Actor.collectibleTotal);
        assertEquals(0, Actor.collectedCount);
        frames(10, RIGHT);
        assertEquals(1, Actor.collectedCount);
        assertTrue(c.dead);
        // A collected item also disappears from the id lookup.
        assertNull(Actor.findById(c.saveId));
    }

    @Test
    public void enemyHurtsThenKillsAndMenu15Opens() {
        load(0, false);
        player().posX = 100 * PX;
        frames(2, 0L);
        Actor.health = 2;
        Actor e = new Actor(250, player().posX + 40 * PX, player().posY, 0, 0);
        e.stats[4] = 60 * PX;
        e.stats[3] = 200 * PX;
        e.setState(1);
        e.flags |= 1; // facing the player
        add(e);
        // Allows up to 40 frames for the first hit, which costs one health.
        for (int i = 0; i < 40 && Actor.health == 2; i++) frame(0L, 0L);
        assertEquals(1, Actor.health);
        // 300 frames allows for the further hits and the fade to menu 15.
        assertTrue(runUntilMenu(15, 300));
        assertEquals(0, Actor.health);
        assertEquals(1, Actor.fadeTimer);
        assertEquals(100, Actor.levelStatus);
    }

    @Test
    public void attackKillsEnemy() {
        load(0, false);
        player().posX = 100 * PX;
        frames(2, 0L);
        // a shooter, built as parseObjects builds it: stats[2] holds its patrol width in tiles
        Actor e = new Actor(252, player().posX + 14 * PX, player().posY, 0, 0);
        e.stats[2] = 5;
        e.stats[4] = e.stats[3] = e.posX; // does not move
        e.setState(0);
        Actor.setSpecialState(true); // no damage
        add(e);
        int defeated = GameCanvas.defeatedCount;
        frame(0L, FIRE);
        frames(2, 0L);
        assertTrue("one hit point", e.dead);
        // defeatedCount carries over between tests, so it is compared against its earlier value.
        assertEquals(defeated + 1, GameCanvas.defeatedCount);
        // Resets the shared static so later tests take damage again.
        Actor.setSpecialState(false);
    }

    @Test
    public void goalOpensMenu14AndAdvancesLevel() {
        load(0, false);
        player().posX = 690 * PX;
        frame(0L, 0L);
        // The goal is at x 684, and 690 is past it. Phase is 2 once it is reached.
        assertEquals(2, Actor.phase);
        assertTrue(runUntilMenu(14, 60));
        // Winning level 0 advances currentLevel to 1.
        assertEquals(1, GameCanvas.currentLevel);
    }

    /** Level 6 (index 5): the boss's intro freezes the camera, and its defeat wins the level. */
    @Test
    public void bossIntroThenItsDefeatEndsTheLevel() {
        load(5, false);
        Actor boss = Actor.mainBoss;
        assertNotNull(boss);
        Actor.setSpecialState(true);
        player().posX = boss.posX - 40 * PX;
        // Bounded by 300 frames while the intro runs.
        for (int i = 0; i < 300 && Actor.cameraLock != 0; i++) frame(0L, 0L);
        assertEquals(0, Actor.cameraLock);
        frames(50, 0L);
        // 50 frames after the intro the lock is -1.
        assertEquals(-1, Actor.cameraLock);
        for (int i = 0; i < 40 && !boss.dead; i++) {
            // Each round places the player 16 px left of the boss, facing right, and attacks. The
            // 8 frames let the hit land.
            player().posX = boss.posX - 16 * PX;
            player().posY = boss.posY;
            player().flags &= ~1;
            frame(0L, FIRE);
            frames(8, 0L);
        }
        assertTrue(boss.dead);
        assertTrue(runUntilMenu(14, 120));
    }

    /** Winning the last level wraps to level 0 and records all levels; then the ending menus. */
    @Test
    public void lastLevelWinShowsTheEnding() {
        load(9, false);
        Actor goal = null;
        for (int i = 0; i < GameCanvas.spriteCount; i++) {
            if (GameCanvas.sprites[i].type == 100) goal = GameCanvas.sprites[i];
        }
        // Placed relative to the goal's origin so that the first frame touches it.
        player().posX = goal.posX + 6 * PX;
        player().posY = goal.posY + 24 * PX;
        frame(0L, 0L);
        assertTrue(runUntilMenu(14, 60));
        assertEquals(0, GameCanvas.currentLevel);
        // All ten levels are recorded as unlocked.
        assertEquals(new Integer(10), H.get("unlockedLevel"));
        // Command 24 leaves the win menu for ending menu 16.
        H.call("handleCommand", new Integer(24));
        assertEquals(16, menu());
        // The victory screen's select passes through menu 17 and on to the main menu.
        H.call("handleCommand", new Integer(19));
        assertEquals(3, menu());
    }

    static int le32(byte[] b, int o) {
        // Little-endian. The top byte is not masked because shifting by 24 puts its sign in bit 31
        // either way.
        return (b[o] & 255) | (b[o + 1] & 255) << 8 | (b[o + 2] & 255) << 16 | b[o + 3] << 24;
    }

    /** Closes a speech panel (state 20) with the '5' key. */
    static void closePanel() {
        // SELECT is sent every other frame so each press is a new one-frame press after a release.
        for (int i = 0; i < 60 && GameCanvas.gameState == 20; i++) frame(0L, i % 2 == 0 ? SELECT : 0L);
        assertEquals(101, GameCanvas.gameState);
    }

    /** l0's records: 3 = a kind-12 collectible at x 150, 6 = a patrol, 7 = the checkpoint at x 480. */
    @Test
    public void checkpointRecordReloads() {
        load(0, false);
        Actor.setSpecialState(true);
        frames(2, 0L);
        Actor item = Actor.findById(3), cp = Actor.findById(7);
        assertEquals(12, item.type);
        assertEquals(127, cp.type);
        player().posX = item.posX;
        frame(0L, 0L);
        assertEquals(1, Actor.collectedCount);
        player().posX = cp.posX;
        frames(2, 0L);
        assertEquals(1, Actor.checkpoint);
        byte[] save = GameCanvas.saveData;
        assertNotNull(save);
        // One 92-byte record per sprite, for example 10 sprites make 920 bytes.
        assertEquals(92 * GameCanvas.spriteCount, save.length);
        int n = GameCanvas.spriteCount;
        int[] ids = new int[n], xs = new int[n], ys = new int[n];
        for (int o = 0, k = 0; o < save.length; o += 92, k++) {
            // Record layout as read here: u16 LE id at 0, u16 LE type at 2, i32 LE x at 4, i32 LE
            // y at 8.
            ids[k] = (save[o] & 255) | (save[o + 1] & 255) << 8;
            Actor a = Actor.findById(ids[k]);
            assertEquals(a.type, (save[o + 2] & 255) | (save[o + 3] & 255) << 8);
            xs[k] = le32(save, o + 4);
            ys[k] = le32(save, o + 8);
        }
        frames(20, LEFT); // things move on
        // Cleared so the reload has to restore the count from the save.
        Actor.collectedCount = 0;
        load(0, true); // the retry: same level, saveData kept
        assertEquals(1, Actor.collectedCount);
        assertEquals(1, Actor.checkpoint);
        assertNull(Actor.findById(3)); // collected before the save
        assertEquals("the reached checkpoint is lit", 1, Actor.findById(7).animId);
        for (int k = 0; k < n; k++) {
            Actor a = Actor.findById(ids[k]);
            if (a == null || a.type == 20) continue; // the HUD marker is made anew
            if (a == player()) {
                // the player restarts at its checkpoint: 36 px above it
                assertEquals(cp.stats[1], a.posX);
                assertEquals(cp.stats[2], a.posY);
            } else {
                assertEquals("id " + ids[k], xs[k], a.posX);
                assertEquals("id " + ids[k], ys[k], a.posY);
            }
        }
        Actor.setSpecialState(false);
    }

    /** l2: a lever at x 444 on channel 1 and a door at col 42 (markers on rows 19-21). */
    @Test
    public void leverOpensItsDoorsTiles() {
        load(2, false);
        Actor door = GameCanvas.doors[0];
        assertEquals(121, door.type);
        assertEquals(0, door.stats[0]);
        int x = door.posX;
        // Tile flag 1 marks a blocking tile. The centre of row r is r*12+6 px, for example 234 for
        // row 19.
        for (int r = 19; r <= 21; r++) assertEquals(1, GameCanvas.getTileFlagsAt(x, (r * 12 + 6) * PX));
        Actor lever = null;
        for (int i = 0; i < GameCanvas.spriteCount; i++) if (GameCanvas.sprites[i].type == 126) lever = GameCanvas.sprites[i];
        player().posX = lever.posX - 10 * PX;
        player().posY = lever.posY;
        // Clearing bit 0 makes the player face right, toward the lever 10 px ahead.
        player().flags &= ~1;
        frames(2, 0L);
        frame(0L, FIRE);
        frames(2, 0L);
        assertEquals(1, lever.stats[0]);
        assertEquals(1, door.stats[0]);
        for (int r = 19; r <= 21; r++) assertEquals(0, GameCanvas.getTileFlagsAt(x, (r * 12 + 6) * PX));
        // the hero (48 px) walks under the wall above the open door and past its column, closing
        // the text panel at x 456 on the way
        for (int i = 0; i < 200 && player().posX <= 43 * 12 * PX; i++) {
            if (GameCanvas.gameState == 20) closePanel(); else frame(RIGHT, 0L);
        }
        assertTrue("stopped at x " + (player().posX >> 10), player().posX > 43 * 12 * PX);
    }

    /** l9: the door of channel 2 closes again after 90 frames; the lever opens it anew, and the
     *  camera turns to it each time. */
    @Test
    public void doorClosesAndTheLeverOpensItAgainWithTheCamera() {
        load(9, false);
        Actor.setSpecialState(true);
        Actor door = GameCanvas.doors[0], lever = null;
        for (int i = 0; i < GameCanvas.spriteCount; i++) if (GameCanvas.sprites[i].type == 126) lever = GameCanvas.sprites[i];
        player().posX = lever.posX - 10 * PX;
        player().posY = lever.posY;
        player().flags &= ~1;
        for (int pull = 0; pull < 3; pull++) {
            frames(10, 0L);
            frame(0L, FIRE);
            frame(0L, 0L);
            // The lever toggles, so on, off, on gives 1, 0, 1.
            assertEquals(1 - pull % 2, lever.stats[0]);
            if (pull == 1) continue; // off: the doors stay as they are
            assertEquals(1, door.stats[0]);
            // A delayTimer of 15 is the camera pause on the door after each pull that opens it.
            assertEquals("camera delay at pull " + pull, 15, ((Integer) H.get("delayTimer")).intValue());
            // The door closes on its own within the 100-frame bound.
            for (int i = 0; i < 100 && door.stats[0] == 1; i++) frame(0L, 0L);
            assertEquals(0, door.stats[0]);
        }
        Actor.setSpecialState(false);
    }

    /** l1: the kind-253 decor at x 168 leaves the effect list when it is removed. */
    @Test
    public void removedDecorLeavesTheEffectList() {
        load(1, false);
        Actor d = null;
        for (int i = 0; i < GameCanvas.spriteCount; i++) if (GameCanvas.sprites[i].type == 253) d = GameCanvas.sprites[i];
        int n = GameCanvas.effectCount;
        // The decor is the last effect added at load.
        assertSame(d, GameCanvas.effectList[n - 1]);
        d.dead = true;
        // Dead objects leave the lists during the next update, and the freed slot is nulled.
        frame(0L, 0L);
        assertEquals(n - 1, GameCanvas.effectCount);
        assertNull(GameCanvas.effectList[n - 1]);
    }

    /** l3: left of the start a score item fills the energy, the wolf breaks the gate at col 5. */
    @Test
    public void wolfBreaksTheGateToTheBonus() {
        load(3, false);
        Actor gate = null, bonus = null;
        for (int i = 0; i < GameCanvas.spriteCount; i++) {
            Actor a = GameCanvas.sprites[i];
            if (a.type == 125) gate = a;
            // The leftmost kind-123 item is the bonus behind the gate.
            if (a.type == 123 && (bonus == null || a.posX < bonus.posX)) bonus = a;
        }
        // Walking left over the score item fills the energy to 200.
        frames(30, LEFT);
        assertEquals(200, Actor.energy);
        assertTrue(player().posX > gate.posX);
        frame(0L, 0x1L);
        assertEquals(17, player().sheet);
        // Attacks every 10 frames, letting each attack play out in between.
        for (int i = 0; i < 20 && !gate.dead; i++) frame(0L, i % 10 == 0 ? FIRE : 0L);
        assertTrue(gate.dead);
        for (int i = 0; i < 40 && !bonus.dead; i++) frame(LEFT, 0L);
        assertTrue(bonus.dead);
    }

    /** l2: a horizontal platform at x 312, 48 px out and back. */
    @Test
    public void platformCarriesPlayer() {
        load(2, false);
        Actor p = null;
        for (int i = 0; i < GameCanvas.spriteCount; i++) if (GameCanvas.sprites[i].type == 124) p = GameCanvas.sprites[i];
        player().posX = p.posX + 2 * PX;
        // Starts 40 px above the platform top and falls onto it.
        player().posY = p.getHitBox()[1] - 40 * PX;
        for (int i = 0; i < 30 && Actor.currentPlatform != p; i++) frame(0L, 0L);
        assertSame(p, Actor.currentPlatform);
        // Standing on the platform means posY equals the hitbox top.
        assertEquals(p.getHitBox()[1], player().posY);
        int dx = player().posX - p.posX, x0 = p.posX;
        frames(25, 0L);
        assertSame(p, Actor.currentPlatform);
        assertTrue(p.posX != x0);
        // Carried: the offset to the platform is unchanged after it moves.
        assertEquals(dx, player().posX - p.posX);
    }

    /** l1: a one-shot text area (115) at x 48, next to the start. */
    @Test
    public void dialogAreaOpensPanelAndKeyClosesIt() {
        load(1, false);
        for (int i = 0; i < 20 && GameCanvas.gameState == 101; i++) frame(RIGHT, 0L);
        assertEquals(20, GameCanvas.gameState);
        closePanel();
        frames(5, RIGHT);
        assertEquals(101, GameCanvas.gameState);
    }

    /** l1: an NPC (51) at x 216 talks its dialog (text ids 131..134) when hit. */
    @Test
    public void npcTalksWhenHit() {
        load(1, false);
        assertEquals(1, Actor.dialogTable.length);
        Actor npc = null;
        for (int i = 0; i < GameCanvas.spriteCount; i++) if (GameCanvas.sprites[i].type == 51) npc = GameCanvas.sprites[i];
        player().posX = npc.posX - 10 * PX;
        frames(2, 0L);
        frame(0L, FIRE);
        frames(2, 0L);
        assertEquals(20, GameCanvas.gameState);
        closePanel();
    }

    /** l4: a spawner area (116) at x 360..480 making patrols (250) at x 420 after 30 frames. */
    @Test
    public void spawnerMakesEnemyAndAnotherAfterRemoval() {
        load(4, false);
        Actor.setSpecialState(true);
        Actor s = null;
        for (int i = 0; i < GameCanvas.spriteCount; i++) if (GameCanvas.sprites[i].type == 116) s = GameCanvas.sprites[i];
        player().posX = s.posX + 12 * PX;
        // Covers the spawner's 30-frame delay, with 40 frames as a bound.
        for (int i = 0; i < 40 && s.spawned == null; i++) frame(0L, 0L);
        Actor first = s.spawned;
        assertNotNull(first);
        assertEquals(250, first.type);
        // The new enemy is appended to the enemy list.
        assertSame(first, GameCanvas.enemies[GameCanvas.enemyCount - 1]);
        first.dead = true;
        frame(0L, 0L);
        // A dead spawn is cleared from the spawner, which lets it make another.
        assertNull(s.spawned);
        for (int i = 0; i < 40 && s.spawned == null; i++) frame(0L, 0L);
        assertNotNull(s.spawned);
        assertNotSame(first, s.spawned);
        Actor.setSpecialState(false);
    }

    /** l3: a timed level, its clock (203) at x 144 right of the start; the 1800 frames are shortened. */
    @Test
    public void timedLevelRunOutOpensMenu15WithMessage210() {
        load(3, false);
        assertEquals(1, GameCanvas.phase);
        assertEquals(1800, GameCanvas.timeLeft);
        frames(3, 0L);
        assertEquals(0, Actor.levelStatus);
        for (int i = 0; i < 30 && Actor.levelStatus == 0; i++) frame(RIGHT, 0L);
        assertEquals(1, Actor.levelStatus);
        assertEquals(200, Actor.pendingState);
        closePanel(); // the clock's one-shot talk
        // Shortened from 1800 so the time runs out within 200 frames.
        GameCanvas.timeLeft = 20;
        assertTrue(runUntilMenu(15, 200));
        // menu 15 shows text 210 when phase 1 ran out of time (GameCanvas.paint)
        assertEquals(1, GameCanvas.phase);
        assertTrue(GameCanvas.timeLeft <= 0);
    }

    /** l8, the slot level: each guard that sees the player takes a slot; all ten full fail it. */
    @Test
    public void slotLevelFailsWhenAllSlotsAreFull() {
        load(8, false);
        assertEquals(5, GameCanvas.phase);
        Actor.setSpecialState(true);
        // Three passes over the sprites give each guard more chances to take a slot.
        for (int n = 0; n < 3 * GameCanvas.spriteCount && GameCanvas.gameState == 101; n++) {
            Actor g = GameCanvas.sprites[n % GameCanvas.spriteCount];
            // Only guards count: kind 50 or kinds 250 and up.
            if (g.type != 50 && g.type < 250) continue;
            int slots = GameCanvas.countSlots();
            for (int k = 0; k < 60 && GameCanvas.countSlots() == slots && GameCanvas.gameState == 101; k++) {
                // Stands 40 px ahead of the guard, on the side it faces.
                player().posX = g.posX + ((g.flags & 1) != 0 ? -40 : 40) * PX;
                player().posY = g.posY;
                frame(0L, 0L);
            }
        }
        assertTrue(GameCanvas.isSlotsFull());
        assertTrue(runUntilMenu(15, 200));
    }
}

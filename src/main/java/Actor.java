/**
 * Every object of a level (player, enemies, items, doors, areas...) plus the HUD and menu sprites.
 * Positions are fixed point (<< 10) "posY space": the sprite is drawn 6 px lower, so the feet of an
 * actor standing on a tile are at posY + 6144 in tile space. The statics hold the player and level
 * state that GameCanvas reads.
 *
 * A play frame: GameCanvas calls player.computeAttackBox(), then update() on every sprite in depth
 * order (areas, objects, enemies, player), then player.lateUpdate() (level flow).
 */
final class Actor {
    int type, posX, posY, sheet, variant, flags, depth, animId, animStep, dialogId, saveId, sizeMode;
    /** Per-kind parameters from the level record; stats[0] is the state (never written by the parser). */
    int[] stats = new int[18];
    boolean dead, dormant, stale, engaged;
    /** Kind 116: the spawn that is alive (removeObject clears it). */
    Actor spawned;

    static Actor attackerRef, player, currentPlatform, hintArea, hintIcon, wolfHintIcon, focusMarker, focus;
    static Actor mainBoss, boss, anchor, anchor2, leader, target, focusActor, lockedActor, linkedActor, dialogActor;
    static int levelStatus, action, lastAction, moveX, moveY, pendingState, stateParam, busyTimer, cameraLock, cameraTargetX, cameraTargetY;
    static int health, statusFrame, savedStatusFrame, wolfMeter, energy, collectedCount, collectibleTotal, savedCollectedCount, coinsCollected, fadeTimer, messageIndex, messageState, activeIndex, cameraX;
    static int timer, checkpoint, nextSaveId, alertLevel, bossHealth, cameraOffset, mode, difficultyLevel, fadeLevel, levelScore, levelKills;
    static int phase, subPhase, selectedIndex, lastEventId, pendingEventId, frameCounter;
    static boolean timerStopped, timerHidden, dialogSkipped, markerShown, blinking, bossActive, cutsceneActive, beyondLastMarker;
    static boolean[] letterboxFlags; static String[] labels; static int[] progress, enemyHealth;
    static Object spawnQueue, effectList, shadowTable, lightTable, linkTable, groupTable, scratchTable;
    static boolean[] visitAreaReached; static int[][] dialogTable;

    /** Key masks (bit i = GameCanvas keyGroups row i): '4'/LEFT, '6'/RIGHT, '2'/UP, '8'/DOWN, '5'/FIRE, '0'. */
    private static final long K_LEFT = 0x8010L, K_RIGHT = 0x10040L, K_UP = 0x20004L, K_DOWN = 0x40100L, K_FIRE = 0x4020L, K_WOLF = 0x1L;
    /**
     * PX is one pixel and TILE one 12-px tile in fixed point. NONE fills the attack box when no
     * attack is live.
     */
    private static final int PX = 1024, TILE = 12288, NONE = Integer.MIN_VALUE;

    /** The state timer (frames in the current state; the player's attack/hurt countdown). */
    private int stateTimer;
    private int animTimer, wakeL, wakeR, fireTimer;
    /** {left, top, right, bottom}; getHitBox returns this array. */
    private int[] box = new int[4];
    /** Enemies: saw the player last frame. */
    private boolean seen;

    /** No damage (cheat '3'). */
    private static boolean special;
    private static boolean grounded;
    /**
     * One set of statics, so only one player is supported.
     */
    private static int invuln, landTimer, shownAction, pushX, wolfTick;
    /** The player's attack box: set only on the frame after an attack starts, so it hits once. */
    private static final int[] attackBox = {NONE, NONE, NONE, NONE};

    static {
        labels = new String[10];
        letterboxFlags = new boolean[] {true};
        progress = new int[3];
        enemyHealth = new int[] {1, 1, 2, 2, 3, 6};
        activeIndex = messageIndex = cameraLock = cameraTargetX = cameraTargetY = fadeTimer = -1;
    }

    Actor() {
    }

    Actor(int t, int x, int y, int s, int v) {
        this(t, x, y, s, v, defaultDepth(t));
    }

    Actor(int t, int x, int y, int s, int v, int d) {
        type = t;
        posX = x;
        posY = y;
        sheet = s;
        variant = v;
        depth = d;
        // Unique per construction. findById and the save record use it.
        saveId = nextSaveId++;
        wakeL = wakeR = x;
    }

    private static int defaultDepth(int t) {
        if (t >= 98 && t <= 120) return 0;
        if (t >= 121 && t <= 127) return 10;
        if (t == 50 || (t >= 250 && t <= 252)) return 30;
        if (t == 0) return 40;
        if (t == 60) return 45;
        if (t == 20 || t == 190 || t == 200) return 50;
        return 20;
    }

    // ------------------------------------------------------------------ animation and drawing

    void setAnim(int a) {
        if (a != animId) {
            animId = a;
            animStep = animTimer = 0;
        }
    }

    void resetAnim() {
        animStep = animTimer = 0;
    }

    /** One animation tick: steps to the next frame once the step's duration has passed. */
    void advanceFrame() {
        Animation a = anim();
        if (a == null || a.animDuration == null || a.animLength == null || animId < 0 || animId >= a.animDuration.length
                || a.animDuration[animId] == null || animStep >= a.animDuration[animId].length) {
            return;
        }
        int d = a.animDuration[animId][animStep];
        // A duration of 0 holds the step forever. Duration 3 moves on every third call.
        if (d != 0 && ++animTimer >= d) {
            animTimer = 0;
            int n = a.animLength[animId];
            // Wraps to step 0 after the last step. A length of 0 or less keeps step 0.
            animStep = n > 0 ? (animStep + 1) % n : 0;
        }
    }

    /** The loaded sheet, or null. */
    private Animation anim() {
        Animation[] all = GameCanvas.animations;
        return sheet < 0 || all == null || sheet >= all.length ? null : all[sheet];
    }

    /** The current frame id, or -1 when the sheet has no such animation step. */
    private int frame() {
        Animation a = anim();
        if (a == null || a.animFrames == null || animId < 0 || animId >= a.animFrames.length) return -1;
        short[] steps = a.animFrames[animId];
        return steps == null || animStep >= steps.length ? -1 : steps[animStep];
    }

    /** World paint: skips hidden (0x100), area and off-screen actors. */
    void paint(Canvas2 c) {
        if ((flags & 0x100) == 0 && sheet >= 0 && isOnScreen()) {
            draw(c);
        }
    }

    /** Draws at the camera-relative position (6 px below posY). */
    void draw(Canvas2 c) {
        drawAt(c, (posX - GameCanvas.cameraX) >> 10, ((posY - GameCanvas.cameraY) >> 10) + 6);
    }

    /** Draws at the screen position (posX, posY) >> 10, with no camera. */
    void paintSprite(Canvas2 c) {
        drawAt(c, posX >> 10, posY >> 10);
    }

    private void drawAt(Canvas2 c, int x, int y) {
        if (c == null || c.graphics == null || frame() < 0) return;
        anim().drawAnimStep(c.graphics, animId, animStep, x, y, flags & 3);
    }

    /** The letterbox with its caption, drawn over play while a letterboxed cinematic runs. */
    static void paintLetterbox(Canvas2 c) {
        GameCanvas.paintLetterbox(c.graphics, 36);
    }

    // ------------------------------------------------------------------ boxes

    /** Recomputes box; for the player also the attack box (live on the frame after an attack starts). */
    void computeAttackBox() {
        getHitBox();
        if (type == 0 && this == player) {
            // The attack box is live only when the attack began last frame. updatePlayer sets
            // stateTimer to 6 when an attack starts, and computeAttackBox runs before update in
            // the next frame, while the timer still reads 6. Then update decrements it, so each
            // attack can hit on one frame only.
            if (action == 2 && stateTimer == 6) {
                // Facing left (bit 0) puts the 24 x 36 px box left of the pivot, otherwise right,
                // with its bottom at posY.
                int l = (flags & 1) != 0 ? posX - 24 * PX : posX;
                setBox(attackBox, l, posY - 36 * PX, l + 24 * PX, posY);
            } else {
                setBox(attackBox, NONE, NONE, NONE, NONE);
            }
        }
    }

    /** {l, t, r, b}: the player's body, an area's rectangle, or the current frame's box. */
    int[] getHitBox() {
        if (type == 0) {
            setBox(box, posX - 8 * PX, posY - bodyHeight(), posX + 8 * PX, posY);
        } else if (sheet < 0) {
            // Areas have no sheet: posX and posY are the top-left corner, and stats[1] and
            // stats[2] the size in pixels.
            setBox(box, posX, posY, posX + (stats[1] << 10), posY + (stats[2] << 10));
        } else {
            int f = frame();
            Animation a = anim();
            if (f >= 0 && a.widths != null && a.heights != null && f < a.widths.length && a.widths[f] > 0 && a.heights[f] > 0) {
                int w = a.widths[f], h = a.heights[f], ox = a.getFrameOffsetX(f);
                // Mirrored frames measure the offset from the right edge. Example: w 20, ox 5
                // gives left edge posX - 5 px unmirrored and posX - 15 px mirrored.
                int l = (flags & 1) != 0 ? posX - ((w - ox) << 10) : posX - (ox << 10);
                int t = posY - (a.getFrameOffsetY(f) << 10);
                setBox(box, l, t, l + (w << 10), t + (h << 10));
            } else {
                setBox(box, posX - 8 * PX, posY - 16 * PX, posX + 8 * PX, posY);
            }
        }
        return box;
    }

    private static void setBox(int[] b, int l, int t, int r, int bottom) {
        b[0] = l;
        b[1] = t;
        b[2] = r;
        b[3] = bottom;
    }

    /** The box, moved down the 6 drawn pixels, meets the play view. */
    boolean isOnScreen() {
        int[] b = getHitBox();
        int cx = GameCanvas.cameraX, cy = GameCanvas.cameraY;
        // The play view is screenHeight - 35 px tall. The box is moved down 6 px to where it is
        // drawn.
        return b[2] >= cx && b[0] < cx + (GameCanvas.screenWidth << 10)
                && b[3] + 6 * PX >= cy && b[1] + 6 * PX < cy + ((GameCanvas.screenHeight - 35) << 10);
    }

    /** The player is in this actor's box (areas: the player is in the area). */
    boolean touchesPlayer() {
        // Uses player.box as last computed: at the start of the frame by computeAttackBox, or in
        // lateUpdate. Movement made during the player's own update is not seen until the next
        // call.
        return player != null && GameCanvas.intersects(getHitBox(), player.box);
    }

    private boolean isHit() {
        return GameCanvas.intersects(getHitBox(), attackBox);
    }

    private int bodyHeight() {
        // 48 px normally, 60 px with sizeMode 1 (wolf form).
        return (sizeMode == 0 ? 48 : 60) << 10;
    }

    static Actor findById(int id) {
        for (int i = 0; i < GameCanvas.spriteCount; i++) {
            Actor a = GameCanvas.sprites[i];
            if (a != null && a.saveId == id) return a;
        }
        return null;
    }

    // ------------------------------------------------------------------ placement helpers (parser)

    /** Drops onto the first non-empty tile below the feet; stops off the map. */
    void adjustHeight() {
        // Tile index -100 means off the map. If nothing is found there, posY is unchanged.
        for (int feet = posY + 6 * PX; GameCanvas.tileIndexAt(posX, feet) != -100; feet += TILE) {
            if (GameCanvas.getTileFlagsAt(posX, feet) != 0) {
                // Puts the feet (posY + 6 px) on the tile's top edge.
                posY = tileStart(feet) - 6 * PX;
                return;
            }
        }
    }

    /** The fixed-point start of the 12-px tile containing v. */
    private static int tileStart(int v) {
        // Rounds down to a multiple of 12 px and drops the sub-pixel fraction. Example: 30.5 px
        // gives 24 px. Negative values round toward zero.
        return ((v >> 10) / 12 * 12) << 10;
    }

    void snapXLeft() {
        posX = tileStart(posX);
    }

    void snapXRight() {
        posX = tileStart(posX) + TILE;
    }

    void snapYBottom() {
        posY = tileStart(posY) + TILE;
    }

    void snapYMid() {
        posY = tileStart(posY) + 6 * PX;
    }

    /** Kind 50: wake over the whole patrol span. */
    void expandBounds() {
        wakeL = Math.min(wakeL, stats[5]);
        wakeR = Math.max(wakeR, stats[6]);
    }

    boolean hasLinkedActors() {
        return stats[14] == 1;
    }

    /** Writes fl into the tiles under the current frame's marker points from index from on. */
    void setMarkerTileFlags(int from, byte fl) {
        int f = frame();
        Animation a = anim();
        if (f < 0 || a.markerX == null || a.markerY == null || f >= a.markerX.length || a.markerX[f] == null) return;
        for (int k = from; k < a.markerX[f].length; k++) {
            int mx = a.markerX[f][k] << 10, my = a.markerY[f][k] << 10;
            // Marker points mirror with facing bit 0 horizontally and bit 1 vertically.
            int x = (flags & 1) == 0 ? posX + mx : posX - mx;
            int y = (flags & 2) == 0 ? posY + my : posY - my;
            GameCanvas.setTileFlags(GameCanvas.tileIndexAt(x, y), fl);
        }
    }

    // ------------------------------------------------------------------ state entries

    /** Enters state s (stats[0]) and runs the kind's entry; the player's argument is an action. */
    void setState(int s) {
        if (type == 0) {
            setPlayerAction(s);
            return;
        }
        // The state and timer are set before the kind's entry, which may read them.
        stats[0] = s;
        stateTimer = 0;
        switch (type) {
            case 121: // door
                setAnim(s);
                if (s == 0) {
                    setMarkerTileFlags(0, (byte) 1);
                } else if (s == 1) {
                    setMarkerTileFlags(0, (byte) 0);
                    GameCanvas.playDoorSound();
                    // Points the camera so the door is centred in the play view, clamped at 0.
                    // Example: width 240 puts it 120 px right of the camera's left edge.
                    cameraTargetX = Math.max(0, posX - (GameCanvas.screenWidth / 2 << 10));
                    cameraTargetY = Math.max(0, posY - ((GameCanvas.screenHeight - 35) / 2 << 10));
                    GameCanvas.startDelay(1000);
                }
                break;
            case 122: // crumbling block
                if (s == 1 || s == 2) GameCanvas.setTileFlags(GameCanvas.tileIndexAt(posX, posY), (byte) 1);
                break;
            case 123: // score item; 2 = hidden until hit
                if (s == 2) flags |= 0x100; else flags &= ~0x100;
                break;
            case 124: // platform: offset and direction
                stats[10] = 0;
                stats[11] = 1;
                break;
            case 125: // gate
                if (s == 1) setMarkerTileFlags(0, (byte) 1);
                break;
            case 126: // lever: on opens the closed doors of its channel
                setAnim(s);
                if (s == 1) {
                    for (int i = 0; i < GameCanvas.doorCount; i++) {
                        Actor d = GameCanvas.doors[i];
                        // Opens only live, closed (state 0) doors whose stats[6] matches this
                        // lever's channel stats[1]. Turning the lever off closes nothing.
                        if (d != null && !d.dead && d.stats[0] == 0 && d.stats[6] == stats[1]) d.setState(1);
                    }
                }
                break;
            case 250:
            case 251:
            case 252:
                stats[2] = 1; // HP
                break;
            default:
                break;
        }
    }

    /** Kind 126 after a restore: re-enter the saved state (a lever that was on re-opens its doors). */
    void reset() {
        // A lever restored as on re-opens its doors through the entry.
        setState(stats[0]);
    }

    /** After the load: the attack box, and the tiles of the restored states. */
    void onLevelStart() {
        computeAttackBox();
        switch (type) {
            case 121:
                // Door tiles are rewritten from the restored state, because restoring does not run
                // setState.
                setMarkerTileFlags(0, (byte) (stats[0] == 0 ? 1 : 0));
                break;
            case 122:
                // State 4 has already cleared its tile when it began falling.
                if (stats[0] != 4) GameCanvas.setTileFlags(GameCanvas.tileIndexAt(posX, posY), (byte) 1);
                break;
            case 125:
                setMarkerTileFlags(0, (byte) 1);
                break;
            case 127:
                // stats[3] + 1 matches checkpoint because checkpoint 0 means none. On a restore
                // the player starts on the saved checkpoint.
                if (GameCanvas.saveData != null && stats[3] + 1 == checkpoint && player != null) {
                    player.posX = stats[1];
                    player.posY = stats[2];
                }
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ the frame

    void update() {
        if (dead) return;
        // Areas (98..120) and markers (20) never sleep. Others wake when their wake span meets a
        // window from one screen left of the camera to three screens right of that. Example: width
        // 240 gives [cameraX - 240 px, cameraX + 480 px]. Once woken, an actor stays awake.
        if (dormant && !(type >= 98 && type <= 120) && type != 20) {
            int l = GameCanvas.cameraX - (GameCanvas.screenWidth << 10);
            if (wakeR < l || wakeL > l + (3 * GameCanvas.screenWidth << 10)) return;
            dormant = false;
        }
        switch (type) {
            case 0:
                if (this == player) updatePlayer();
                break;
            case 12:
                if (touchesPlayer()) collect(this);
                break;
            case 31:
                if (stats[3] == 3 && touchesPlayer()) collect(this);
                break;
            case 20:
                if (this == focusMarker) updateMarker();
                break;
            case 50:
            case 250:
            case 251:
            case 252:
                updateEnemy();
                break;
            case 51: // NPC: the attack is the talk key
                if (isHit()) talk();
                break;
            case 60:
                updateBullet();
                break;
            case 100:
                if (touchesPlayer()) win();
                break;
            case 108: // kill zone
                // Limited to phase 1 so the fail starts once. stateParam sets a 30-frame delay.
                if (phase == 1 && touchesPlayer()) {
                    stateParam = 30;
                    player.setState(200);
                }
                break;
            case 109: // push
                // stats[3] << 7 is stats[3] / 8 px per frame (8 gives 1 px). Pushes from several
                // areas add up, and move() uses the sum once.
                if (touchesPlayer()) pushX += stats[3] << 7;
                break;
            case 114:
                updateArena();
                break;
            case 115: // one-shot text
                if (phase == 1 && touchesPlayer()) {
                    // Marked dead before the panel opens, so the text shows once.
                    dead = true;
                    GameCanvas.showPanel(new int[] {stats[3]}, 1000, true, false);
                }
                break;
            case 116:
                updateSpawner();
                break;
            case 121:
                // An open door closes after stats[7] frames unless stats[10] is 1.
                if (stats[0] == 1 && stats[10] != 1 && ++stateTimer >= stats[7]) setState(0);
                break;
            case 122:
                updateBlock();
                break;
            case 123:
                if (stats[0] == 1 && touchesPlayer()) {
                    energy = Math.min(200, energy + stats[1]);
                    GameCanvas.playCollectSound();
                    dead = true;
                } else if (stats[0] == 2 && isHit()) {
                    setState(1);
                }
                break;
            case 124:
                updatePlatform();
                break;
            case 125:
                // Only the wolf form's attack (sheet 17) breaks a gate.
                if (stats[0] == 1 && player.sheet == 17 && isHit()) {
                    GameCanvas.startShake(0);
                    GameCanvas.playBreakSound();
                    if (stats[2] == 8) {
                        setMarkerTileFlags(0, (byte) 7);
                        setMarkerTileFlags(9, (byte) 0);
                    } else {
                        setMarkerTileFlags(0, (byte) 0);
                    }
                    dead = true;
                }
                break;
            case 126:
                if (isHit()) {
                    setState(1 - stats[0]);
                    GameCanvas.playLeverSound();
                }
                break;
            case 127: // checkpoint
                // Only a checkpoint past the current one saves, so each one fires once.
                if (phase == 1 && stats[3] + 1 > checkpoint && touchesPlayer()) {
                    setAnim(1);
                    saveCheckpoint();
                    GameCanvas.playCheckpointSound();
                }
                break;
            case 203:
                updateClock();
                break;
            default: // decor
                break;
        }
        advanceFrame();
    }

    /** The player's level flow (win/fail endings, hints, phase 4); any other actor: one animation tick. */
    void lateUpdate() {
        if (type != 0 || this != player) {
            advanceFrame();
            return;
        }
        frameCounter++;
        if (busyTimer > 0) busyTimer--;
        // Endings wait for busyTimer to run out. phase is cleared first, so the menu opens only
        // once.
        if ((phase == 2 || phase == 3) && busyTimer <= 0) {
            boolean won = phase == 2;
            phase = 0;
            if (won) {
                GameCanvas.frameTick += GameCanvas.playTicks - GameCanvas.lastTick;
                GameCanvas.lastTick = GameCanvas.playTicks;
                GameCanvas.advanceStage();
                GameCanvas.stopAll();
                GameCanvas.enterMenu(14, 1, true);
            } else {
                GameCanvas.stopAll();
                GameCanvas.loadEndingImage(30);
                GameCanvas.enterMenu(15, 1, true);
                fadeTimer = 1;
            }
            return;
        }
        // the boss intro ends after its 45 frames or on the skip key
        if (bossActive && activeIndex == 0 && (busyTimer <= 0 || (GameCanvas.pressedKeys & 0x2000L) != 0)) {
            activeIndex = cameraLock = -1;
            busyTimer = 0;
        }
        hintArea = null;
        for (int i = 0; i < GameCanvas.areaCount; i++) {
            Actor e = GameCanvas.areas[i];
            // Picks the first live type-98 area under the player with a label index 0..9 that has
            // a label.
            if (e != null && e.type == 98 && !e.dead && e.stats[3] >= 0 && e.stats[3] < 10 && labels[e.stats[3]] != null
                    && e.touchesPlayer()) {
                hintArea = e;
                break;
            }
        }
        int top = getHitBox()[1];
        if (hintIcon != null) {
            hintIcon.posX = posX;
            hintIcon.posY = top - 12 * PX;
        }
        if (wolfHintIcon != null) {
            // The wolf icon shows only when the transform is available: not in wolf form and
            // energy full.
            if (sheet != 17 && energy == 200) wolfHintIcon.flags &= ~0x100; else wolfHintIcon.flags |= 0x100;
            wolfHintIcon.posX = posX;
            wolfHintIcon.posY = top - 24 * PX;
        }
        // phase 4: visit every rectangle
        if (GameCanvas.phase == 4 && visitAreaReached != null && phase == 1) {
            // all starts false when there are no rectangles, so an empty visit table never wins. A
            // reached rectangle stays reached; bounds are inclusive pixels {l, t, r, b}.
            boolean all = GameCanvas.visitAreaCount > 0;
            int px = posX >> 10, py = posY >> 10;
            for (int i = 0; i < GameCanvas.visitAreaCount && i < visitAreaReached.length; i++) {
                short[] r = GameCanvas.visitAreas[i];
                if (r != null && px >= r[0] && px <= r[2] && py >= r[1] && py <= r[3]) visitAreaReached[i] = true;
                all &= visitAreaReached[i];
            }
            if (all) win();
        }
    }

    // ------------------------------------------------------------------ the player

    /** Actions: 0 stand, 1 walk, 2 attack, 32 crouch, 40/41/42 rise/fall/land, 99 hurt, 100 won, 200 failed. */
    private void setPlayerAction(int m) {
        // A fail acts only in phase 1, so it runs once, but pendingState is cleared in any phase.
        // Phase 3 makes lateUpdate open menu 15 after busyTimer frames.
        if (m == 200) {
            pendingState = 0;
            if (phase != 1) return;
            timerStopped = true;
            levelStatus = 100;
            statusFrame = (int) GameCanvas.frameCounter;
            timerHidden = true;
            messageIndex = 0;
            messageState = 3;
            phase = 3;
            // stateParam is the delay in frames before the fail menu. It defaults to 30 when
            // unset.
            busyTimer = stateParam > 0 ? stateParam : 30;
            moveX = 0;
        }
        if (m != action) lastAction = action;
        // Keeping shownAction equal to the action stops updatePlayer from calling setAnim again
        // for the same action.
        action = shownAction = m;
        setAnim(m);
    }

    private void updatePlayer() {
        // Input is ignored during the boss intro (activeIndex >= 0) and outside phase 1. Movement
        // and gravity still run.
        boolean input = activeIndex < 0 && phase == 1;
        long held = input ? GameCanvas.heldKeys : 0L, pressed = input ? GameCanvas.pressedKeys : 0L;
        if (invuln > 0) invuln--;
        if (sheet == 17) {
            // The wolf meter drains one point every 8 frames, so a full 89 points lasts 712
            // frames. energy mirrors the meter on a 0..200 scale (89 gives 200, 45 gives 101).
            if (++wolfTick >= 8) {
                wolfTick = 0;
                if (wolfMeter > 0) wolfMeter--;
                energy = wolfMeter * 200 / 89;
            }
            if (wolfMeter <= 0) {
                sheet = 0;
                sizeMode = 0;
                GameCanvas.setTimer(false);
            }
        } else if ((pressed & K_WOLF) != 0 && energy == 200) {
            sheet = 17;
            sizeMode = 1;
            wolfMeter = 89;
            wolfTick = 0;
            GameCanvas.setTimer(false);
            GameCanvas.startShake(0);
            GameCanvas.playTransformSound();
            GameCanvas.transformCount++;
        }
        int act = action;
        boolean crouch = false;
        if (act == 100 || act == 200) {
            moveX = 0;
        } else if (act == 99) {
            if (--stateTimer <= 0 && grounded) {
                act = 0;
                moveX = 0;
            }
        } else {
            moveX = 0;
            if (act == 2 && --stateTimer <= 0) act = 0;
            if ((pressed & K_FIRE) != 0 && act != 2) {
                act = 2;
                stateTimer = 6;
                GameCanvas.playAttackSound();
            }
            crouch = grounded && act != 2 && (held & K_DOWN) != 0;
            int speed = (sheet == 17 ? 6 : 4) * PX;
            if (!crouch && (held & K_LEFT) != 0) {
                moveX = -speed;
                flags |= 1;
            } else if (!crouch && (held & K_RIGHT) != 0) {
                moveX = speed;
                flags &= ~1;
            }
            if ((pressed & K_UP) != 0 && grounded) {
                // Worked example: -13 px/frame with 2 px of gravity applied in the same frame
                // gives rises of 11+9+7+5+3+1 = 36 px. The wolf's -15 px/frame gives 49 px.
                moveY = -(sheet == 17 ? 15 : 13) * PX;
                grounded = false;
                currentPlatform = null;
                GameCanvas.playJumpSound();
            }
        }
        boolean was = grounded;
        move();
        // Attack, hurt, won and failed keep their action. Otherwise the action comes from
        // movement. The landing pose (42) lasts 3 frames: the landing frame plus landTimer 2.
        if (act != 2 && act != 99 && act != 100 && act != 200) {
            if (!grounded) {
                act = moveY < 0 ? 40 : 41;
            } else if (!was) {
                act = 42;
                landTimer = 2;
            } else if (landTimer > 0) {
                landTimer--;
                act = 42;
            } else {
                act = crouch ? 32 : moveX != 0 ? 1 : 0;
            }
        }
        if (act != action) {
            lastAction = action;
            action = act;
        }
        if (action != shownAction) {
            shownAction = action;
            setAnim(action);
        }
        // below the map: fail
        if (phase == 1 && (posY >> 10) > GameCanvas.mapHeight * 12 + 48) {
            stateParam = 30;
            setState(200);
        }
    }

    /** Walls, gravity, floors (flag 1 solid; 3, 5, 7 one-way), ceilings and platforms. */
    private void move() {
        int h = bodyHeight();
        int dx = moveX + pushX;
        pushX = 0;
        // Platforms update before the player in depth order, so stats[8] holds this frame's
        // platform motion and the rider moves with it.
        if (currentPlatform != null) dx += currentPlatform.stats[8];
        if (dx != 0) {
            int nx = posX + dx, edge = nx + (dx > 0 ? 6 * PX : -6 * PX), feet = posY + 6 * PX;
            if (solidColumn(edge, feet - h + PX, feet - PX)) {
                int col = (edge >> 10) / 12;
                // Snaps the leading edge to the tile boundary. Moving right into column 10 (120
                // px), the pivot ends at 120 - 6 px minus one unit. Moving left, the edge lands on
                // the right side of the blocking tile.
                nx = dx > 0 ? (col * 12 << 10) - 6 * PX - 1 : ((col + 1) * 12 << 10) + 6 * PX;
                moveX = 0;
            }
            posX = nx;
        }
        if (currentPlatform != null) {
            int[] pb = currentPlatform.getHitBox();
            if (moveY < 0 || currentPlatform.dead || posX < pb[0] || posX > pb[2]) {
                currentPlatform = null;
            } else {
                // A platform's box is also in posY space, so its top is used directly here. Tile
                // landings instead subtract the 6-px drawing offset.
                posY = pb[1];
                moveY = 0;
                grounded = true;
                return;
            }
        }
        // Gravity adds 2 px/frame each frame, up to 11 px/frame. This top speed stays under one
        // 12-px tile, so the feet cannot pass through a whole floor tile in a single frame.
        moveY = Math.min(moveY + 2048, 11264);
        int oldFeet = posY + 6 * PX, newFeet = oldFeet + moveY;
        grounded = false;
        if (moveY > 0) {
            int top = tileStart(newFeet);
            int f1 = GameCanvas.getTileFlagsAt(posX - 5 * PX, newFeet), f2 = GameCanvas.getTileFlagsAt(posX + 5 * PX, newFeet);
            // Flag 1 always stops a fall. The other non-zero flags (one-way) stop it only when the
            // feet were at or above the tile top last frame, so the player can jump up through
            // them and land on top.
            if (f1 == 1 || f2 == 1 || ((f1 != 0 || f2 != 0) && oldFeet <= top)) {
                land(top - 6 * PX);
                return;
            }
            for (int i = 0; i < GameCanvas.spriteCount; i++) {
                Actor p = GameCanvas.sprites[i];
                if (p != null && p.type == 124 && !p.dead) {
                    int[] pb = p.getHitBox();
                    if (posX >= pb[0] && posX <= pb[2] && posY <= pb[1] && posY + moveY >= pb[1]) {
                        land(pb[1]);
                        currentPlatform = p;
                        return;
                    }
                }
            }
            posY += moveY;
        } else {
            int head = newFeet - h;
            if (GameCanvas.getTileFlagsAt(posX - 5 * PX, head) == 1 || GameCanvas.getTileFlagsAt(posX + 5 * PX, head) == 1) {
                moveY = 0;
                // On a head bump, the player is placed so the head (feet - h) sits on the bottom
                // edge of the blocking tile. Only flag 1 blocks upward movement, so one-way tiles
                // are passed from below.
                posY = tileStart(head) + TILE + h - 6 * PX;
            } else {
                posY += moveY;
            }
        }
    }

    private void land(int y) {
        posY = y;
        moveY = 0;
        grounded = true;
    }

    /** A flag-1 tile at x anywhere from top to bottom (sampled every 11 px). */
    private static boolean solidColumn(int x, int top, int bottom) {
        // Samples every 11 px, less than a tile, so no tile between bottom and top is skipped. The
        // top is then checked exactly.
        for (int y = bottom; y > top; y -= 11 * PX) {
            if (GameCanvas.getTileFlagsAt(x, y) == 1) return true;
        }
        return GameCanvas.getTileFlagsAt(x, top) == 1;
    }

    private static void hurtPlayer() {
        if (special || invuln > 0 || phase != 1 || player == null) return;
        if (player.sheet == 17) {
            // In wolf form a hit costs 10 meter points (80 frames of drain) instead of health.
            wolfMeter = Math.max(0, wolfMeter - 10);
            GameCanvas.setTimer(true);
        } else {
            health--;
        }
        if (action != 99) lastAction = action;
        action = 99;
        player.stateTimer = 4;
        // Knockback goes against the facing: facing left pushes right at 4 px/frame.
        moveX = (player.flags & 1) != 0 ? 4 * PX : -4 * PX;
        moveY = -6 * PX;
        invuln = 20;
        GameCanvas.playHurtSound();
        // Checked in wolf form too, where health is unchanged.
        if (health <= 0) {
            stateParam = 30;
            player.setState(200);
        }
    }

    /** Kinds 12 and 31: counted in collectedCount/collectibleTotal, with the "+10%" popup. */
    private static void collect(Actor a) {
        collectedCount++;
        // 20 energy is 10% of 200, matching the popup.
        energy = Math.min(200, energy + 20);
        GameCanvas.collectBannerActive = true;
        GameCanvas.blinkT = 30;
        GameCanvas.popupActive = true;
        GameCanvas.popupX = a.posX;
        GameCanvas.popupY = a.posY;
        GameCanvas.popupPercent = 10;
        GameCanvas.popupTimer = 15;
        GameCanvas.playCollectSound();
        a.dead = true;
    }

    static void setSpecialState(boolean b) {
        special = b;
    }

    // ------------------------------------------------------------------ level flow

    /** Starts the win sequence (once, in phase 1); lateUpdate opens menu 14 after 30 frames. */
    static void win() {
        if (phase != 1) return;
        levelStatus = 100;
        statusFrame = (int) GameCanvas.frameCounter;
        timerStopped = true;
        pendingState = 0;
        timerHidden = true;
        messageIndex = 0;
        messageState = 3;
        phase = 2;
        busyTimer = 30;
        moveX = 0;
        if (player != null) {
            if (action != 100) lastAction = action;
            action = shownAction = 100;
            player.setAnim(100);
        }
        GameCanvas.winSoundPending = true;
        coinsCollected = collectedCount;
    }

    /** Kind 127: remember the checkpoint and snapshot every sprite into saveData. */
    private void saveCheckpoint() {
        // Stored as index + 1 so that 0 stays "no checkpoint".
        checkpoint = stats[3] + 1;
        savedStatusFrame = statusFrame;
        GameCanvas.savedDefeatedCount = GameCanvas.defeatedCount;
        GameCanvas.savedTransformCount = GameCanvas.transformCount;
        if (GameCanvas.phase == 5) GameCanvas.backupSlots(); // the slot tables exist only then
        GameCanvas.saveData = GameCanvas.serializeSprites();
    }

    /** One 92-byte record (LE): u16 id, u16 type, s32 x, s32 y, u16 flags, s8 sheet, u8 anim,
     *  u8 step, s16 stateTimer, u8 bits (1 dead, 2 sizeMode), 18 x s32 stats. */
    int saveState(byte[] b, int o) {
        // The player's statics go into stats[1..4] so the record carries them. loadState copies
        // them back.
        if (type == 0 && this == player) {
            stats[1] = collectedCount;
            stats[2] = energy;
            stats[3] = wolfMeter;
            stats[4] = health;
        }
        o = put(b, o, saveId, 2);
        o = put(b, o, type, 2);
        o = put(b, o, posX, 4);
        o = put(b, o, posY, 4);
        o = put(b, o, flags, 2);
        o = put(b, o, sheet, 1);
        o = put(b, o, animId, 1);
        o = put(b, o, animStep, 1);
        o = put(b, o, stateTimer, 2);
        o = put(b, o, (dead ? 1 : 0) | (sizeMode != 0 ? 2 : 0), 1);
        for (int i = 0; i < 18; i++) o = put(b, o, stats[i], 4);
        // 2+2+4+4+2+1+1+1+2+1 bytes plus 18 x 4 = 92. put keeps only the low n bytes, so saveId
        // must fit in u16 and animId and animStep in u8.
        return 92;
    }

    /** Reads a record from its posX on (GameCanvas has read id and type); returns 88. */
    int loadState(byte[] b, int o) {
        posX = GameCanvas.readIntLE(b, o);
        posY = GameCanvas.readIntLE(b, o + 4);
        flags = GameCanvas.readShortLE(b, o + 8) & 0xFFFF;
        // Read signed, so sheet -1 (an area) comes back as -1.
        sheet = b[o + 10];
        animId = GameCanvas.readUByte(b, o + 11);
        animStep = GameCanvas.readUByte(b, o + 12);
        stateTimer = GameCanvas.readShortLE(b, o + 13);
        int bits = b[o + 15];
        dead = (bits & 1) != 0;
        sizeMode = (bits >> 1) & 1;
        for (int i = 0; i < 18; i++) stats[i] = GameCanvas.readIntLE(b, o + 16 + 4 * i);
        animTimer = 0;
        stale = false;
        if (type == 0 && this == player) {
            collectedCount = stats[1];
            energy = stats[2];
            wolfMeter = stats[3];
            health = stats[4];
            // Keeps the restored animation: setAnim is not called until the action changes.
            shownAction = action;
        }
        // 92 minus the 4-byte id and type header that GameCanvas read.
        return 88;
    }

    private static int put(byte[] b, int o, int v, int n) {
        for (int i = 0; i < n; i++) b[o++] = (byte) (v >> (8 * i));
        return o;
    }

    // ------------------------------------------------------------------ enemies and bullets

    private void updateEnemy() {
        // The boss intro starts the first time the main boss is on screen. It freezes every enemy
        // and player input for 45 frames, or until skipped in lateUpdate.
        if (this == mainBoss && !bossActive && isOnScreen()) {
            bossActive = true;
            activeIndex = 0;
            cameraLock = 0;
            busyTimer = 45;
        }
        if (activeIndex >= 0 || player == null) return; // frozen during the intro
        // Patrol bounds in fixed point: kind 50 uses stats[5]..[6], other kinds stats[4]..[3].
        // updateSpawner writes the same slots.
        int l = type == 50 ? stats[5] : stats[4], r = type == 50 ? stats[6] : stats[3];
        if (type == 251) face(player.posX - posX);
        boolean sees = sees();
        // Runs only on the first frame of a sighting: marker focus, sound, the phase-5 slot and a
        // one-time dialog (dialogId is then cleared).
        if (sees && !seen) {
            focus = this;
            GameCanvas.playEnemySound(type);
            if (GameCanvas.phase == 5) GameCanvas.addSlot((short) saveId);
            if (dialogId > 0) {
                talk();
                dialogId = 0;
            }
        } else if (!sees && seen && focus == this) {
            focus = null;
        }
        seen = sees;
        if (type == 251) {
            if (stats[8] > 0) stats[8]--;
            if (stats[8] <= 0 && sees && isOnScreen()) {
                fire();
                stats[8] = stats[4];
            }
        } else if (sees) {
            int dir = face(player.posX - posX);
            int nx = posX + dir * 2 * PX;
            // Chases at 2 px/frame inside the patrol bounds. It stops within 2 px of the player
            // and before walls and ledges.
            if (nx >= l && nx <= r && Math.abs(player.posX - posX) > 2 * PX && !blocked(dir)) posX = nx;
            // Kind 252 fires every stats[5] * 15 frames while chasing. Example: stats[5] = 2 gives
            // one shot every 30 frames.
            if (type == 252 && ++fireTimer >= stats[5] * 15) {
                fireTimer = 0;
                fire();
            }
        } else if (stateTimer > 0) {
            stateTimer--; // waiting at an end
        } else {
            // Patrols at 1 px/frame and turns at a bound or obstacle. Kind 50 waits stats[7]
            // frames at each turn.
            int dir = (flags & 1) != 0 ? -1 : 1, nx = posX + dir * PX;
            if (nx < l || nx > r || blocked(dir)) {
                flags ^= 1;
                if (type == 50) stateTimer = stats[7];
            } else {
                posX = nx;
            }
        }
        // Contact hurts the player whether or not the enemy sees them.
        if (touchesPlayer()) hurtPlayer();
        if (isHit()) {
            // stats[2] is HP. A wolf-form hit removes 2, a normal hit 1.
            stats[2] -= player.sheet == 17 ? 2 : 1;
            if (stats[2] <= 0) die();
        }
    }

    /** Faces the sign of dx; returns the direction (-1 left, 1 right). */
    private int face(int dx) {
        if (dx < 0) flags |= 1; else if (dx > 0) flags &= ~1;
        return (flags & 1) != 0 ? -1 : 1;
    }

    /** A wall or a ledge 8 px ahead. */
    private boolean blocked(int dir) {
        int probe = posX + dir * 8 * PX, feet = posY + 6 * PX;
        return !GameCanvas.isPathClear(posX, probe, feet - PX, true) || !GameCanvas.isPathClear(posX, probe, feet - TILE, false);
    }

    /** The player is in front, within 6 tiles, less than 24 px higher or lower, with no wall between. */
    private boolean sees() {
        if (phase != 1) return false;
        int dx = player.posX - posX;
        if ((flags & 1) != 0 ? dx > 0 : dx < 0) return false;
        // Sight range is 6 tiles (72 px) ahead, less than 24 px apart vertically, and only in
        // front of the facing.
        if (Math.abs(dx) > 6 * TILE || Math.abs(player.posY - posY) >= 24 * PX) return false;
        return dx == 0 || GameCanvas.isPathClear(posX, player.posX, posY, true);
    }

    private void die() {
        dead = true;
        GameCanvas.playEnemySound(type);
        GameCanvas.defeatedCount++;
        energy = Math.min(200, energy + 10);
        if (this == mainBoss) {
            if (hasLinkedActors()) {
                kill(boss);
                kill(anchor);
                kill(anchor2);
                kill(leader);
            }
            win();
        }
    }

    private static void kill(Actor a) {
        if (a != null) a.dead = true;
    }

    /** A kind-60 bullet from 18 px above the pivot, in the facing direction (at most 3 at a time). */
    private void fire() {
        // At most 3 bullets exist. Each travels 6 px/frame in the facing direction.
        if (GameCanvas.bulletCount >= 3) return;
        Actor b = new Actor(60, posX, posY - 18 * PX, sheet, 0);
        b.setAnim(1);
        b.flags = flags & 1;
        b.stats[1] = (flags & 1) != 0 ? -6 * PX : 6 * PX;
        GameCanvas.addObject(b);
    }

    private void updateBullet() {
        posX += stats[1];
        if (touchesPlayer()) {
            hurtPlayer();
            dead = true;
        } else if (GameCanvas.getTileFlagsAt(posX, posY) == 1 || !isOnScreen()) {
            dead = true;
        }
    }

    /** Opens this actor's dialog (dialogTable[dialogId - 1]) as a speech panel. */
    private void talk() {
        // dialogId is 1-based. 0 means no dialog.
        int i = dialogId - 1;
        if (dialogTable != null && i >= 0 && i < dialogTable.length && dialogTable[i] != null && dialogTable[i].length > 0) {
            GameCanvas.showPanel(dialogTable[i], saveId, false, true);
        }
    }

    /** The marker over the engaging enemy. */
    private void updateMarker() {
        if (focus != null && !focus.dead) {
            posX = focus.posX;
            posY = focus.getHitBox()[1] - 8 * PX;
            flags &= ~0x100;
            markerShown = true;
        } else {
            flags |= 0x100;
            markerShown = false;
        }
    }

    // ------------------------------------------------------------------ objects and areas

    /** Kind 122: 1 armed, 2 static, 3 counting down under the player, 4 falling. */
    private void updateBlock() {
        if (stats[0] == 1) {
            int tile = GameCanvas.tileIndexAt(posX, posY);
            // An armed block starts its countdown when the player's feet are in its tile, unless
            // stats[9] is -500.
            if (stats[9] != -500 && GameCanvas.tileIndexAt(player.posX, player.posY + 6 * PX) == tile) setState(3);
        } else if (stats[0] == 3) {
            if (++stateTimer >= stats[1]) {
                GameCanvas.playBreakSound();
                GameCanvas.setTileFlags(GameCanvas.tileIndexAt(posX, posY), (byte) 0);
                setState(4);
            }
        } else if (stats[0] == 4) {
            // A falling block drops 2, 4, 6, 8, 10, then 11 px per frame, and is removed once off
            // screen.
            posY += Math.min(++stateTimer * 2, 11) * PX;
            if (!isOnScreen()) dead = true;
        }
    }

    /** Kind 124: 1 px per frame, [2] px out (right, or up) and back, waiting [5] frames at the ends. */
    private void updatePlatform() {
        int dx = 0, dy = 0;
        if (stateTimer > 0) {
            stateTimer--;
        } else if (stats[2] > 0) {
            // stats[10] is the offset and stats[11] the direction (+1/-1). stats[0] == 1 moves
            // right, else up. Example: stats[2] = 24 gives 24 frames out, a stats[5] wait, then 24
            // frames back. stats[2] <= 0 stays still.
            stats[10] += stats[11];
            if (stats[0] == 1) dx = stats[11] * PX; else dy = -stats[11] * PX;
            if (stats[10] >= stats[2] || stats[10] <= 0) {
                stats[11] = -stats[11];
                if (stats[5] > 0) stateTimer = stats[5];
            }
        }
        posX += dx;
        posY += dy;
        // Riders read this frame's motion from stats[8] and stats[9].
        stats[8] = dx;
        stats[9] = dy;
    }

    /** Kind 114: clamps the camera and the walkable span to [3]..[4] px until its enemies are gone. */
    private void updateArena() {
        if (stats[0] == 0) {
            if (phase == 1 && touchesPlayer()) {
                GameCanvas.clampMinX = stats[3];
                GameCanvas.clampMaxX = stats[4];
                GameCanvas.clampCamera = true;
                GameCanvas.clockPaused = true;
                stats[0] = 1;
            }
        } else if (stats[0] == 1) {
            for (int i = 0; i < GameCanvas.enemyCount; i++) {
                Actor a = GameCanvas.enemies[i];
                // The lock holds while any live enemy stands inside the span. stats[3] and
                // stats[4] are pixels, hence << 10 here.
                if (a != null && !a.dead && a.posX >= stats[3] << 10 && a.posX <= stats[4] << 10) return;
            }
            GameCanvas.clampCamera = false;
            GameCanvas.clockPaused = false;
            stats[0] = 2;
        }
    }

    /** Kind 116: while the player is inside and its spawn is gone, makes a new one after [13] frames. */
    private void updateSpawner() {
        // At most one spawn at a time. spawned is cleared by removeObject, and the timer counts
        // only while the player is inside.
        if (spawned != null || !touchesPlayer()) return;
        if (++stateTimer < stats[13]) return;
        stateTimer = 0;
        int k = stats[3];
        Actor a = new Actor(k, stats[5] << 10, posY + (stats[2] << 10), stats[4], 0);
        a.adjustHeight();
        // The spawn patrols the spawner's width (stats[1] px) from its left edge.
        int l = posX, r = posX + (stats[1] << 10);
        if (k == 50) {
            a.stats[5] = l;
            a.stats[6] = r;
            a.expandBounds();
        } else {
            a.stats[4] = l;
            a.stats[3] = r;
        }
        // Kind 251 starts in state 0, others in 1. HP is then forced to 1.
        a.setState(k == 251 ? 0 : 1);
        a.stats[2] = 1;
        GameCanvas.addObject(a);
        spawned = a;
    }

    /** Kind 203: the clock of a timed level starts once the player passes it. */
    private void updateClock() {
        if (GameCanvas.phase == 1 && levelStatus == 0 && player != null
                && ((flags & 1) != 0 ? player.posX < posX : player.posX > posX)) {
            levelStatus = 1;
            statusFrame = (int) GameCanvas.frameCounter;
            // Arms a deferred fail (action 200) with an 80-frame delay.
            pendingState = 200;
            stateParam = 80;
            if (dialogId > 0) {
                talk();
                dialogId = 0;
            }
        }
    }

    // ------------------------------------------------------------------ level hooks

    /** Reads the section after the object records: u8 n, n x u8 sheet, u8 d, d x {u8 k, k x u16 LE text id}. */
    static void readSheetsAndDialogs(boolean create, int off) {
        byte[] d = GameCanvas.levelInfo;
        dialogTable = null;
        if (d == null || off >= d.length) return;
        int n = d[off++] & 0xFF;
        // create false only marks needed sheets. create true skips them and builds the dialog
        // table. Truncated data leaves zeros.
        for (int i = 0; i < n && off < d.length; i++, off++) {
            int s = d[off] & 0xFF;
            if (!create && s < GameCanvas.sheetNeeded.length) GameCanvas.sheetNeeded[s] = true;
        }
        if (!create || off >= d.length) return;
        int count = d[off++] & 0xFF;
        dialogTable = new int[count][];
        for (int i = 0; i < count && off < d.length; i++) {
            int k = d[off++] & 0xFF;
            dialogTable[i] = new int[k];
            for (int j = 0; j < k && off + 1 < d.length; j++, off += 2) {
                // Little-endian u16: bytes 0x34, 0x12 give 0x1234.
                dialogTable[i][j] = (d[off] & 0xFF) | (d[off + 1] & 0xFF) << 8;
            }
        }
    }

    /** Before the parse: the per-level statics. */
    static void resetState() {
        collectibleTotal = collectedCount = coinsCollected = energy = wolfMeter = pendingState = stateParam = busyTimer = 0;
        moveX = moveY = action = lastAction = levelStatus = messageState = 0;
        shownAction = invuln = landTimer = pushX = wolfTick = 0;
        activeIndex = messageIndex = cameraLock = cameraTargetX = cameraTargetY = fadeTimer = -1;
        timerStopped = timerHidden = markerShown = special = false;
        grounded = true; // no landing animation on the first frame (keeps level 5's animation 134)
        mainBoss = boss = anchor = anchor2 = leader = hintArea = focus = currentPlatform = null;
        visitAreaReached = null;
        dialogTable = null;
        // A restore keeps the checkpoint. A fresh start clears it.
        if (GameCanvas.saveData == null) checkpoint = 0;
    }

    /** Centres the camera on the (possibly restored) player, as the parser does. */
    static void initCamera() {
        // Puts the player 3/4 across the screen and vertically centred in the play view, clamped
        // to the map.
        int x = player.posX - (3 * GameCanvas.screenWidth / 4 << 10);
        int y = player.posY - ((GameCanvas.screenHeight - 35) / 2 << 10);
        x = Math.max(0, Math.min(x, GameCanvas.cameraMaxX));
        y = Math.max(0, Math.min(y, GameCanvas.cameraMaxY));
        GameCanvas.cameraX = x;
        // Rounded down to a whole pixel.
        GameCanvas.cameraY = y & -1024;
        cameraLock = -1;
    }

    /** Drops links the stale removal may have broken. */
    static void releaseAll() {
        focus = currentPlatform = hintArea = null;
        moveX = moveY = 0;
    }

    /** Start of play: phase 4 visit table, phase 5 armed fail, or an immediate win. */
    static void finishLoading() {
        if (GameCanvas.phase == 4) visitAreaReached = new boolean[GameCanvas.visitAreaCount];
        if (GameCanvas.phase == 5) {
            pendingState = 200;
            stateParam = 80;
        }
        if (beyondLastMarker) win();
    }
}

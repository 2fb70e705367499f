import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Game's Main Canvas which handles all the low level drawing and interaction
 * with the lower layers of the phone.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static TextFont font;
    private static int lineHeight;
    private static boolean bannerShown;
    private static String[] labels;
    private static boolean musicEnabled;
    private static boolean sfxEnabled;
    public static long startTime;
    public static long endTime;
    private static int cheatFlags;
    public static GameCanvas instance;
    public static int WIDTH;
    public static int HEIGHT;
    public static short versionCode;
    static long lastTick;
    static int stepCount;
    static int stepTotal;
    static int stepIndex;
    private static int hintLevel;
    static int optionIndex;
    static int pageIndex;
    static int queueIndex;
    private static int currentLevel;
    public static int gameState;
    static boolean hasFlag;
    static boolean textVisible;
    static int originX;
    static int originY;
    static int extentW;
    static int extentH;
    static int blinkT;
    static int animFrame;
    static boolean dead;
    static long frameCounter;
    private static boolean codeReady;
    private static boolean cheatsEnabled;
    private static int frameCounter2;
    private static Actor backdropB;
    private static Canvas2 canvasBuffer;
    static int poolSize;
    static Actor[] enemies;
    static Actor[] items;
    static Actor[] effects;
    static int enemyCount;
    static int itemCount;
    static Actor[] projectiles;
    static int projectileCount;
    static Actor[] decorations;
    static Actor focusActor;
    static int cameraX;
    static int cameraY;
    static int cameraTargetX;
    static int cameraTargetY;
    static Animation[] animations;
    private static Image backgroundImage;
    static byte[] levelData;
    static int phase;
    static int comboTimer;
    public static int blinkCount;
    private static Actor[] buttons;
    private static int[] barPositions;
    private static int iconBlinkTimer;
    private static int labelWidth;
    private static boolean fullRedraw;
    private static int lastMenuMark;
    private static int lastAmmo;
    public static boolean flashRequested;
    private static int lastKeyCount;
    private static boolean quitMode;
    private static int listScroll;
    private static int listCursor;
    private static int[] listData;
    private static int entId;
    private static int h_sq;
    private static int h_sq_inc;
    private static int size_sq;
    private static int listOffset;
    private static boolean hasCoins;
    private static int[] _x_sq_arr;
    private static int[] y_sq_arr;
    private static int y_sq;
    private static boolean l_playSfx;
    private static int pendingKeyCode;
    private static boolean inputReady;
    private static boolean defaultsLoaded;
    private static int defaultLives;
    private static int maxLives;
    private static int levelTime;
    private static int defaultTimer;
    private static int[] currentRow;
    private static int itemTotal;
    private static int selectedItem;
    private static int[] parentHistory;
    private static int currentMenu;
    private static int[] levelHistory;
    private static int currentTop;
    private static int maxScroll;
    private static int menuStyle;
    private static boolean altFlag;
    private static byte[] enabledFlags;
    private static boolean keyLocked;
    private static Actor[] childSprites;
    private static Actor cursorNode;
    private static int flashA;
    private static int flashB;
    private static int hudX;
    static int difficulty;
    private static int[] menuRowIds;
    private static int visibleCount;
    private static int firstFree;
    private static int rowPixelOffset;
    private static byte cursorDir;
    private static byte cursorDirNeg;
    private static boolean cursorToggled;
    private static int idleFrames;
    private static boolean savedSoundOn;
    private static boolean savedVibeOn;
    private static boolean autoFire;
    private static int[][] menuRows;
    private static byte[][] menuActions;

    private static void paintOverlay(Canvas2 canvas2) {
        // fullRedraw is forced on at the start of every call and cleared at the end, so every
        // panel section below is repainted each frame; the change checks only matter if this
        // assignment is removed.
        fullRedraw = true;
        if (hasFlag) {
            resetSlot(0 , -1);
            font.select(0);
            final String s;
            int sw = font.stringWidth(s = "" + Actor.kills + " / " + Actor.colCount);

            // The box is centred by starting sw to the left of centre and drawing 2*sw wide; the
            // text is then drawn centred at bx + sw, which is the screen centre.
            int bx = (WIDTH / 2) - sw;
            int by = (2 * lineHeight) / 3;
            drawBox(canvas2.graphics, bx, by, sw << 1, lineHeight);

            // The text is shown for two ticks and hidden for two, giving a blink while blinkT
            // counts down; once it goes below zero the banner is dismissed and the icon animation
            // restarts from frame 0.
            if (blinkT%4 < 2) {
                drawTextLine(canvas2.graphics, s, bx+ sw, by+lineHeight-2, Graphics.HCENTER);
            }
            blinkT--;
            if (blinkT < 0) {
                hasFlag = false;
                animFrame = 0;
                resetSelection();
            }
        }
        
        // --- BOTTOM UI PANEL ---
        canvas2.graphics.setColor(0x000000);
        canvas2.graphics.setClip(0 , HEIGHT - 35, WIDTH, 35);
        if (fullRedraw){
        canvas2.graphics.fillRect(0 , HEIGHT - 35, WIDTH, 35);
        }
        // When message state 3 is active only the black panel fill is painted and everything else
        // is skipped.
        if (Actor.messageIndex >= 0 && Actor.messageState == 3){
            return;
        }
 
        // 1. Panel background
        if (fullRedraw) {
                // Note: cy = HEIGHT - 35
                Animation  bg2 = animations[3];
                int h = bg2.frameHeight(0 , 0);
                canvas2.setClip(0 , HEIGHT - bg2.frameOffset(0), WIDTH, h);
                buttons[0].draw(canvas2);
        }
 
        // 2. Ammo Bar
        if (fullRedraw || Actor.ammo2 != lastAmmo) {
            int w = barPositions[2] - barPositions[0];
            // Bar length uses pixel width (w >> 10) scaled by ammo out of 200; e.g. a 100px bar at
            // ammo 50 gives 100*50/200 = 25px. The division comes last so small widths are not
            // truncated to zero before scaling.
            int w1 = (w >> 10) *(Actor.ammo2) / 200;
            int w2 = (w >> 10) * (lastAmmo) / 200;
            // Any nonzero ammo keeps at least one pixel of fill visible, so a nearly empty bar
            // never looks empty.
            if (w1 == 0 && Actor.ammo2 != 0) {
                w1 = 1;
            }
            // This checks the current ammo, not lastAmmo, so w2 is lifted to one pixel only while
            // ammo is nonzero; that keeps the changed strip from including a pixel that is still
            // filled.
            if (w2 == 0 && Actor.ammo2 != 0) {
                w2 = 1;
            }
            if (fullRedraw) {
                // On a full redraw the empty-bar sprite is clipped to the region right of the
                // fill, then the full-bar sprite to the fill itself, so the two never overdraw
                // each other.
                canvas2.setClip((barPositions[0] >> 10) + w1, HEIGHT - 35, (barPositions[2] >> 10) - w1, 35);
                buttons[2].draw(canvas2);
 
                canvas2.setClip(barPositions[0] >> 10, HEIGHT - 35, w1, 35);
                buttons[3].draw(canvas2);
            } else {
                // only the changed part of the bar is redrawn
                canvas2.setClip((barPositions[0] >> 10) + Math.min(w1,w2), HEIGHT - 35, Math.abs(w1-w2), 35);
 
                if (w1 > w2) {
                    buttons[3].draw(canvas2);
                } else {
                    buttons[2].draw(canvas2);
                }
            }
            // The clip is widened back to the whole panel before the border overlay, because the
            // border must cover both halves of the bar.
            canvas2.setClip(0, HEIGHT - 35, WIDTH, 35);
            buttons[1].draw(canvas2); // The overlay for the bar border
 
            // lastAmmo must be updated only after drawing, since the partial redraw above needs
            // the previous value to size the strip.
            lastAmmo = Actor.ammo2;
        }
 
        // 4. Icons
        canvas2.setClip(0 , HEIGHT - 35, WIDTH, 35);
        if (Actor.player.sheet == 17) {
            // While iconBlinkTimer is still positive the icon blinks (drawn two ticks of every
            // four); after it runs out the icon is drawn steadily, but only on a full redraw or
            // when a flash is requested, which is then consumed.
            if (--iconBlinkTimer > 0) {
                if (iconBlinkTimer%4 < 2) {
                    buttons[4].draw(canvas2);
                }
            } else if (fullRedraw || flashRequested) {
                buttons[4].draw(canvas2);
                flashRequested = false;
            }
        }
 
        // 5. Timer Bar Fill
        if (phase == 1 && !Actor.activeFlag) {
            // comboTimer counts up to 1800, so the bar shows the remaining share; e.g. comboTimer
            // 450 gives 100 - 25 = 75 percent. Values above 1800 give a negative percent.
            int percent = 100 - ((comboTimer * 100) / 1800);
            drawHealthBar(canvas2, percent);
        }
 
        // 6. Text: Labels & Score
        resetSlot(0 , -1);
        font.select(0);
        if (fullRedraw) {
            labelWidth = 0;
            String s = labels[20];
            int width1 = font.stringWidth(s);
            labelWidth = drawHeader(canvas2.graphics, 1, 20, width1);
        }
        // The area right of the label is blacked out while the bomb countdown (1..29) runs or a
        // message is shown, so the stale score is erased before it is redrawn.
        if ((Actor.bombs < 30 && Actor.bombs > 0) || Actor.messageIndex >= 0) {
            canvas2.graphics.setColor(0x000000);
            canvas2.graphics.fillRect(WIDTH - labelWidth, HEIGHT- 35, labelWidth, 35);    
        }
        if ((fullRedraw || (Actor.kills != lastMenuMark)) || hasFlag) {
            String s1 = "10/10";
            int width3 = animations[36].frameWidth(24 ,0);
            int width = font.stringWidth(s1);

            canvas2.graphics.setColor(0x000000);
            canvas2.graphics.setClip(0 , HEIGHT - 35, WIDTH, 35);
            buttons[1].draw(canvas2); // The overlay for the bar border
            drawTextLine(canvas2.graphics, Actor.kills + "/" + Actor.colCount, WIDTH - labelWidth - 4, HEIGHT + 3, Graphics.BOTTOM|Graphics.RIGHT);
            canvas2.graphics.setClip(0, 0, WIDTH, HEIGHT);
            Animation level = animations[36];
            Animation  levelAnims = level;
            int level1 = 24;
            short animFrameCount = levelAnims.frameLengths[level1];
            animations[36].drawAt(canvas2.graphics, 24, animFrame, WIDTH - labelWidth - width -4 - (width3>>1), HEIGHT , 0);
            // The frame only advances while the banner flag is set, and wraps at the frame count
            // of sequence 24 so drawAt is never given an index past the end.
            if (hasFlag) {
                    animFrame++;
                    if (animFrame == animFrameCount) {
                            animFrame = 0;
                    }
            }
            lastMenuMark = Actor.kills;
        }
 
        if (phase == 5) {
            resetSlot(0 , -1);

            int keysLocked = countSlots();
            if (fullRedraw || keysLocked != lastKeyCount || blinkCount > 0) {
                // While blinkCount is positive, odd values skip drawing, which makes the key count
                // blink; zero or negative always draws.
                if (blinkCount%2 <= 0){
                    String s2 = "10/10";
                    font.stringWidth("10/10");
                    int width3 = animations[3].frameWidth(0, 0);
                    canvas2.graphics.setClip(0, HEIGHT - 35, WIDTH, 35);
                    drawTextLine(canvas2.graphics, keysLocked + "/" + 10, width3 + 5, HEIGHT + 5, Graphics.BOTTOM|Graphics.LEFT);
                }    
                lastKeyCount = keysLocked;    
            }
        }  
        fullRedraw = false;
 
    }

    /**
     * Shows a scrollable panel with several options.
     *
     * @param   options     the entries of the list
     * @param   ent         the id of the actor related to this list, or -1
     * @param   isTextOnly  not used here
     * @param   playSfx     stored for when the list is closed
     */
    static void showPanel(final int[] options, int ent, boolean isTextOnly, boolean playSfx) {
        resetSlot(0 , -1);
        quitMode = false;
        setMode(20);
        listScroll = 0;
        listCursor = 0;

        listData = options;
        menuStyle = 0;
        layoutList(listData, WIDTH - 12 - 4, true);
        listOffset = 0;
        y_sq = 6;
        entId = ent;
        l_playSfx = playSfx;

        setStringEntry(11, 105);
        setStringEntry(16, 129);
        
        hasCoins = false;    
        // Entries in the ranges 106..116 and 130..144 mark a coin list; those lists skip the
        // speech-bubble positioning below and use a tighter height.
        if ((129 < options[0] && options[0] <= 144) || (105 < options[0] && options[0] <= 116)) {
            hasCoins = true;
        }

        // vertical alignment of the list items
        if (!(quitMode) && entId != 1000 && ! hasCoins) {
            size_sq = Math.min(3, maxScroll);
            h_sq = lineHeight * size_sq + 7;
            if ((entId >= 0 && entId != 1000)) {
                Actor actor = Actor.findById(entId);
                int[] box = actor.getHitBox();
                // Positions are fixed point with 10 fractional bits, so >> 10 turns world units
                // minus camera into screen pixels. The x is the middle of the hit box; the y is
                // its top plus 6.
                int _x_sq = ((box[2] + box[0] >> 1) - cameraX) >> 10;
                int y_sq_dest = ((box[1] - cameraY) >> 10) + 6;
                // The panel is placed 48 pixels above the actor's head when there is room;
                // otherwise it stays at its default top of 6.
                int h_aligned = y_sq_dest - 48 - h_sq;
                if (h_aligned > y_sq) {
                    y_sq = h_aligned;
                }
                int dest_y = y_sq + h_sq;
                int center_x = WIDTH>>1;
                for(int i = 0; i < 3; i ++) {
                    // The three tail dots are spread evenly from the actor towards the panel
                    // centre at 1/4, 2/4 and 3/4 of the way; e.g. actor x 40 and centre 120 give
                    // 60, 80 and 100.
                    _x_sq_arr[i] = (_x_sq * (3 - i) + center_x * (i + 1)) / 4;
                    y_sq_arr[i] = (y_sq_dest * (3 - i) + dest_y * (i + 1)) / 4;
                }
            }
        } else {
            size_sq = Math.min(3, maxScroll);
            h_sq = lineHeight * size_sq + 4;
        }
        // h_sq_inc is one fifth of the panel height, so the open animation grows the panel in five
        // steps.
        h_sq_inc = h_sq / 5;
    }
    
    private static void paintIcons(Graphics g) {
        if ((entId >= 0 && entId != 1000)  && ! hasCoins) {
            for (int i = 0; i < 3; i ++) {
                int width = animations[36].frameWidth(i+29, 0);
                int height = animations[36].frameHeight(i+29, 0);

                g.setColor(0x344F);
                g.fillRect((_x_sq_arr[i] - (width >> 1)) + i + 1 , (y_sq_arr[i]  - (height>>1)) + i + 1, (width >> 1) + i + 2, (height >> 1) + i + 2);
                animations[36].drawAt(g, i + 29, 0,  _x_sq_arr[i], y_sq_arr[i] , 0);
            }
        }
    }

    /**
     * Blacks out the top and bottom part of the screen.
     *
     * @param   g   the graphics object for which the effect needs to be drawn
     * @param   y_sq    the height of each black band
     */
    static void paintFade(Graphics g, int y_sq) {
        int y_sqq = y_sq;
        g.setColor(0);
        g.setClip(0 , 0, WIDTH, HEIGHT);
        // The bottom band uses the same height as the top band. The caption is only drawn once the
        // bands are at least 14 pixels tall, so it never shows over a band too thin to hold it.
        g.fillRect(0 , 0, WIDTH, y_sq);
        g.fillRect(0 , HEIGHT - y_sqq, WIDTH, y_sqq);

        if (y_sq < 14) {
            return;
        }
        resetSlot(0 , -1);
        font.select(0);
        if (!hasCoins) {
            String s = labels[219];
            int width = font.stringWidth(s);
           drawHeader(g, 1, 219, width);
        }
    }

    static void refreshScreen() {
        resetInput();
        measureFrameTime();
    }
    
    private static void initOnce() {
        // This runs only once until resetInput clears inputReady again.
        if (inputReady) {
            return;
        }
        resetInput();
        measureFrameTime();

        inputReady = true;
    }

    private static void sendStartKey() {
        queueCommand(32768, -1);
        measureFrameTime();
    }

    private static void sendPendingKey() {
        if (pendingKeyCode != -1) {
            queueCommand(pendingKeyCode, -1);
        }
        measureFrameTime();
    }

    private static void runTransition(boolean isBroom) {
        savedSoundOn = musicEnabled;
        savedVibeOn = sfxEnabled;
        
        // Sound is switched fully on only for the length of the cue and then put back to its saved
        // state; the sleep gives the cue about 51 ms to start before the old flags return.
        if (musicEnabled || sfxEnabled) {
            setMusicFlags(true, true, true);
        }
        queueCommand(isBroom ? 32782 : 32783, 1);

        try {
            Thread.sleep(51L);
        } catch (Exception ignored) {}

        setMusicFlags(savedSoundOn, savedVibeOn, false);
    }
    
    private static void resetInput() {
        stopMusic(true);
        pendingKeyCode = -1;

        inputReady = false;
    }

    static void handleSoftKey(int code) {
        if (code == 252) {
            queueCommand(8202, 1);
        } else if (code == 251) {
            queueCommand(8202, 1);
        } else if (code == 50) {
            queueCommand(8200, 1);
        }
    }
    
    static void pressFire() { queueCommand(8198, 1); }
    
    static void pressLeft() { 
        if (gameState == 100) {
            return;
        }
        queueCommand(8208, 1);
    }

    static void pressRight() {
        if (gameState == 100) {
            return; 
        }
        queueCommand(8211, 1);
    }
    
    static void pressUp() { queueCommand(8205, 1); }

    static void pressDown() { queueCommand(8199, 1); }
    
    static void pressSelect() { queueCommand(8204, 1); }

    static void pressBack() { 
        if (gameState == 100) {
            return;
        }
        queueCommand(8203, 1);
    }
    

    static void pressMenu() {
        if (gameState == 100) {
            return;
        }
        queueCommand(8209, 1);
    }
    
    static void pressHelp() {
        if (gameState == 100) {
            return;
        }
        queueCommand(8210, 1);
    }

    static void pressStart() {
        queueCommand(8201, 1);
    }
    
    

    private static void initCursor() {
        backdropB = new Actor(190,
                ((WIDTH >> 1) << 10), 0, 31, -1, 1);
        cursorNode = new Actor(190,
                ((WIDTH >> 1) << 10), ((HEIGHT >> 1) << 10), 37, -1, 3);
        cursorNode.setAnim(0);
        if ((cursorNode.flags & 1) == 0) {
            cursorNode.flags |= 1;
            cursorDirNeg = 1;
        } else {
            cursorDirNeg = -1;
        }
        cursorToggled = false;

        measureFrameTime();
    }
    
    private static void paintBackground(Graphics g) {
        if (backgroundImage == null) {
            ImageLoader.init();
            backgroundImage = ImageLoader.load("menu_BG.png");
        }
        g.drawImage(backgroundImage, (WIDTH>>1), (HEIGHT>>1), Graphics.HCENTER|Graphics.VCENTER);
    }

    static void ensureDefaults(int penalty) {
        if (defaultsLoaded) {
            return;
        }
        defaultLives = 2;
        maxLives = 2;
        levelTime = 1000;
        defaultTimer = 1000;
        defaultsLoaded = true;
    }
    
    private static void clearScreen(Graphics g, int col) {
        g.setColor(col);
        g.setClip(0 , 0, WIDTH, HEIGHT);
        g.fillRect(0 , 0, WIDTH, (HEIGHT));
        
        g.setColor(0, 0, 0);
    }
    
    public static void clearKeys() {
        endTime = 0L;
        startTime = 0L;
    }
    
    private static void resetHistory() {
        selectedItem = -1;
        currentMenu = -1;
        for (int i = 0; i < 3; i ++) { 
            parentHistory[i] = -1;
            levelHistory[i] = -1;
        }
    }

    private static void pushHistory(int value, int[] levelHistory2) {
        // The history works as a fixed-length stack: pushing shifts every entry down one and drops
        // the oldest, so only the last history.length entries are kept.
        for (int i = levelHistory2.length-1; i > 0; i--) {
            levelHistory2[i] = levelHistory2[i-1];
        }
        levelHistory2[0] = value;
    }

    private static int popHistory(int[] is) {
        int t = is[0];
        for (int i = 0; i < is.length-1; i++) {
            is[i] = is[i+1];
        }
        // An empty slot (-1) pops as 3, so backing out past the recorded history always lands on
        // menu 3.
        return  (t < 0)? 3 : t;
    }

    private static void restartRound() {
        setMode(50);
        saveSettings();
    }
    
    private static void queueMenu(int menu, int sel) {
        enterMenu(menu, sel, true);
    }
    
    public static void enterMenu(int menu, int sel, boolean hist) {
        // Each menu change flips the cursor's facing bit and records the matching direction, so
        // successive changes alternate the cursor animation.
        if ((cursorNode.flags & 1) == 0) {
            cursorNode.flags |= 1;
            cursorDirNeg = 1;
        } else {
            cursorNode.flags &= ~1;
            cursorDirNeg = -1;
        }
        cursorToggled = false;
        cursorNode.setAnim(0);
        cursorNode.resetAnim();
        flashA = 0;
        flashB = 0;
        // Images loaded for menu 16 are released when leaving it, before the new menu is entered;
        // loadEndingImage reloads them when it is entered again.
        if (currentMenu == 16) {
            releaseImages(31);
        }
        
        // The previous menu and its selection are pushed in pairs so the two history stacks always
        // stay aligned for popping.
        if (hist) {
            pushHistory(currentMenu, levelHistory);
        }
        currentMenu = menu;

        if (hist) {
            pushHistory(selectedItem, parentHistory);
        }
        selectedItem = sel;

        if (menu == 7) {
            selectedItem = 2;
        }
        currentRow = menuRows[currentMenu];
        currentTop = 0;
        maxScroll = 0;
            
        setMode(10);

        resetSlot(0, -1);
        font.select(0);
        rowPixelOffset = 0;
        // Layout scales with the screen height against a 320-pixel reference; rows that do not fit
        // between the header and footer space are not shown, and at least two rows are always
        // visible.
        int uiH = HEIGHT - (55 * HEIGHT / 320 + 20 * HEIGHT / 320) - (17 + 30 * HEIGHT / 320);
        int rowGap = lineHeight + 6 * HEIGHT / 320;
        visibleCount = (uiH / rowGap) - 2;
        if ((uiH / rowGap) - 2 < 2) {
            visibleCount = 2;
        }
        
        // Menu 7 moves two rows per step, so it needs an even row count; one row is dropped and
        // its height becomes a top offset.
        if (currentMenu == 7 && (visibleCount % 2) != 0) {
            visibleCount--;
            rowPixelOffset = rowGap;
        }
        
        switch (menu) {
        case 3:
            keyLocked = false;
            if (currentLevel != 0) {
                // Bit 0x10000 marks a menu row as disabled; here row 1 of menu 3 is enabled only
                // when currentLevel is not 0.
                menuRows[3][1] &= ~0x10000;
            } else {
                menuRows[3][1] |= 0x10000;
            }
            break;
            
        case 6:
            if (enabledFlags == null) {
                enabledFlags = new byte[(currentRow.length)];
            }
            for (int i = 1; i < (currentRow.length-2); i ++) {
                // Rows up to hintLevel are enabled; the last two entries of a row array hold the
                // back and select actions, not items, so they are left out.
                if (i - 1 <= hintLevel-1) {
                    enabledFlags[i] = 1;
                } else {
                    enabledFlags[i] = 0;
                }
            }
            break;
        case 7:
        case 10:
        case 12:
            break;
            
        case 14:
            if (difficulty == 1) {
                runTransition(true);
            }
            menuStyle = 1;
            
            break;
        case 15:
            if (difficulty == 1) {
                runTransition(false);
            }
            break;
        case 16:
            
            layoutList(menuRowIds, hudX, false); 
            menuStyle = 4;
            loadEndingImage(31);
            
            break;
        case 29:
            menuStyle = 1;
            if (codeReady) {
                showList(204);
                if (altFlag) {
                    startTrack(203, 0x41);
                } else {
                    startTrack(204, 0x41);
                }
                bannerShown = true;
            } else {
                showList(206);
                startTrack(203, 0x41);
                bannerShown = true;
            }
            break;
        case 30:
            menuStyle = 1;
            showList(205);
            break;
        default:
            menuStyle = 0;
            break;
        }
        
        itemTotal = 0;
        firstFree = -1;
        // Only indices 1..length-3 are items: index 0 is the header and the last two are the back
        // and select actions. firstFree is the first item without the disabled bit.
        for (int i = 1; i <= currentRow.length - 3; i ++) {
            if ((currentRow[i] & 0x10000) == 0) {
                if (firstFree == -1) {
                    firstFree = i;
                }
               itemTotal++;
            } 
        }
        cursorDir = (byte) (currentMenu != 7 && currentMenu != 1 ? 12 : 24);
        idleFrames = 0;
    }

    private static int computeScrollLimit() {
        int vertGap = lineHeight + 6 * HEIGHT / 320;
        return Math.min(0, ((HEIGHT - (55 * HEIGHT / 320 + vertGap) - (17 + 30 * HEIGHT / 320)) / lineHeight - 5) * lineHeight / 2);
    }

    private static void paintCursor(Graphics g, int y) {
        g.setClip(0 , 0, WIDTH, HEIGHT);
        cursorNode.posX = ((WIDTH >> 1) << 10);
        cursorNode.posY = (y + (lineHeight >> 1)) << 10;
        canvasBuffer.bind(g);
        canvasBuffer.setClip(0, 0, WIDTH, HEIGHT);
        
        cursorNode.paintSprite(canvasBuffer);
    }
    
    private static void updateGame() {        
        if (currentMenu == 29 && bannerShown) {
            return;
        }
        if (cheatsEnabled && (cheatFlags & 0x01) != 0) {
            if (!isKeyPressed(2L, 2L)) {
                if (isKeyPressed(8L, 8L)) {
                    Actor.savedKills = Actor.kills;
                    Actor.kills = 0;
                    hintLevel = 10;
                    currentLevel = 9;
                    enterMenu(3, 1, true);
                    return;
                }
            }
        }
        frameCounter++;
        if (currentMenu != 15 && currentMenu != 16) {
            for (int i = 0; i < childSprites.length-1; i ++) {
                if (childSprites[i] != null) {
                    childSprites[i].advanceFrame();
                }
            }
        }
        if (currentMenu == 15 && (Actor.bombs < 30 && Actor.bombs > 0)) {
            if (++Actor.bombs == 30) {
                Actor.bombs = -1;
            }
            return;
        }
 
        if (((cheatFlags & 0x02)) != 0) {
            cheatFlags &= ~(0x01 | 0x02);
        }
        if (itemTotal > 0) {
            cursorNode.update2();
            int step = 1;
            

            if (currentMenu == 7) {
                step = 2;
            }
            if ((endTime & 0x20004L) != 0L) {
                // Moving up wraps from the first item to the last and keeps skipping disabled
                // rows. If every item were disabled this loop would never end, so it is guarded by
                // itemTotal > 0.
                do {
                    selectedItem -= step;
                    if (selectedItem <= 0) {
                        selectedItem = currentRow.length - 3;
                    }    
                    
                } while ((currentRow[selectedItem] & 0x10000)  != 0);
                if ((cursorNode.flags & 1) == 0) {
                    cursorNode.flags |= 1;
                    cursorDirNeg = 1;
                } else {
                    cursorNode.flags &= ~1;
                    cursorDirNeg = -1;
                }
                cursorToggled = false;
                cursorNode.setAnim(0);
                cursorNode.resetAnim();
                idleFrames = 0;
                if (currentMenu != 7 && currentMenu != 1) {
                    queueCommand(8212, 1);
                }
                flashA = 5;
            } else if ((endTime & 0x40100L) != 0L) {
                do {
                    selectedItem += step;
                    if (selectedItem > (currentRow.length - 3)) {
                        // Wrapping down restarts at index step, so menu 7 (step 2) stays on even
                        // rows.
                        selectedItem = step;
                    }    
                } while ((currentRow[selectedItem] & 0x10000)  != 0);
                
                if ((cursorNode.flags & 1) == 0) {
                    cursorNode.flags |= 1;
                    cursorDirNeg = 1;
                } else {
                    cursorNode.flags &= ~1;
                    cursorDirNeg = -1;
                }
                cursorToggled = false;
                cursorNode.setAnim(0);
                cursorNode.resetAnim();
                
                
               
                idleFrames = 0;
                if (currentMenu != 7 && currentMenu != 1) {
                    queueCommand(8212, 1);
                }
                flashB = 5;
            } else if ((endTime & 0x8010L) != 0L) {
                if (currentMenu == 7 && selectedItem != 6) {
                    autoFire = true;
                    handleCommand(menuActions[currentMenu][selectedItem]);
                }
            } else if ((endTime & 0x10040L) != 0L) {
                if (currentMenu == 7 && selectedItem != 6) {
                    autoFire = false;
                    handleCommand(menuActions[currentMenu][selectedItem]);
                }
            }
        }
        
        // Scrolling only happens when there are more rows than fit; the visible count is
        // recomputed inline with the same layout formula.
        if (maxScroll > (HEIGHT - (55 * HEIGHT / 320 + lineHeight + 6 * HEIGHT / 320) - (17 + 30 * HEIGHT / 320)) / lineHeight) { 
            if (currentTop < maxScroll - (HEIGHT - (55 * HEIGHT / 320 + lineHeight + 6 * HEIGHT / 320) - (17 + 30 * HEIGHT / 320)) / lineHeight
                   && ((startTime & 0x40100L) != 0L || (endTime & 0x40100L) != 0L)) {
                currentTop++;
            } else if (currentTop > 0
                    && ((startTime & 0x20004L) != 0L || (endTime & 0x20004L) != 0L)) {
                currentTop--;
            }
             
        }
        
        // The action stored at length-2 is the default select and the one at length-1 is back; a
        // row with action 0 falls back to the default select.
        if ((endTime & 0x1000L) != 0L) {
            handleCommand(menuActions[currentMenu][currentRow.length-2]);
        } else if ((endTime & 0x5020L) != 0L) {
            if (menuActions[currentMenu][selectedItem] !=  0) {
                if (currentMenu == 1) {
                    handleCommand(menuActions[currentMenu][currentRow.length-2]);
                } else {
                    handleCommand(menuActions[currentMenu][selectedItem]);
                }
            } else {
                handleCommand(menuActions[currentMenu][currentRow.length-2]); 
            }
        } else if ((endTime & 0x2000L) != 0L) {
            // While keyLocked is set, back is ignored on a row whose action is 18.
            if (keyLocked && menuActions[currentMenu][selectedItem] == 18) {
                return;
            }
            handleCommand(menuActions[currentMenu][currentRow.length-1]);
        }
    }

    private static void handleAction(int code) {
        // Bit 1 controls the music flag and bit 0 the sfx flag; the chosen option also sets the
        // label entry (code + 99) shown in menus 1 and 7.
        boolean flag = (code & 0x02) != 0;
        boolean flag2 = (code & 0x01) != 0;
        setMusicFlags(flag2, flag, true);
        if (gameState == 101) {
            sendPendingKey();
        } else if (gameState == 10 && !keyLocked && currentMenu == 7) {
            sendStartKey();
        }
        
        int entry = code + 99;
        
        if (currentMenu == 1) {
            selectedItem = code + 1;
        } else {
            menuRows[1][1] = entry;
        }
        menuRows[7][2] = entry;
    }

    private static void updateFlags() {
        menuRows[7][4] = dead ? 7 : 8;
    }

    private static void resetStage() {
        setMode(100);
        frameCounter2 = 0;
        pauseMusic(); 
    }
}

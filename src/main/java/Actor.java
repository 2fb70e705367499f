final class Actor {
    int type, posX, posY, sheet, variant, flags, depth, animId, actionType, actionSub, saveId, sizeMode;
    int[] stats = new int[18];
    boolean dead, dormant, stale, engaged;
    Actor attacker;
    static Actor attackerRef, player, current, activeSprite, hudIndicator, hudIndicatorAlt, hudMarker, focus;
    static Actor player2, boss, anchor, anchor2, leader, target, focusActor, lockedActor, linkedActor, dialogActor;
    static int kind, action, lastAction, moveX, moveY, pendingState, stateParam, busyTimer, cameraLock, cameraTargetX, cameraTargetY;
    static int health, score, savedScore, index, ammo2, kills, colCount, savedKills, coinsCollected, bombs, messageIndex, messageState, activeIndex, cameraX;
    static int timer, checkpoint, lastTargetId, alertLevel, cooldown3, cameraOffset, mode, difficultyLevel, fadeLevel, levelScore, levelKills;
    static int phase, subPhase, selectedIndex, lastEventId, pendingEventId, frameCounter;
    static boolean paused, activeFlag, debug, gameOver, blinking, bossActive, cutsceneActive, beyondLastMarker;
    static boolean[] loopFlags; static String[] labels; static int[] progress, levelLimits;
    static Object spawnQueue, effectList, shadowTable, lightTable, linkTable, groupTable, scratchTable;
    static boolean[] pathTable; static int[][] triggerTable;
    Actor() {}
    Actor(int t, int x, int y, int s, int v) {}
    Actor(int t, int x, int y, int s, int v, int d) {}
    void setAnim(int a) {} void resetAnim() {} void advanceFrame() {} void update() {} void update2() {}
    void paint(Canvas2 c) {} void draw(Canvas2 c) {} void paintSprite(Canvas2 c) {} void computeAttackBox() {}
    int[] getHitBox() { return null; } boolean isOnScreen() { return false; } boolean isActive() { return false; }
    int saveState(byte[] b, int o) { return 0; } int loadState(byte[] b, int o) { return 0; }
    void onLevelStart() {} void reset() {} void adjustHeight() {} void snapXLeft() {} void snapXRight() {} void snapYBottom() {} void snapYMid() {}
    void expandBounds() {} boolean isOwned() { return false; } void paintTiles(int f, byte fl) {} void setState(int s) {}
    static void setSpecialState(boolean b) {} static Actor findById(int id) { return null; } static void loadFrames(boolean c, int o) {}
    static void resetState() {} static void initCamera() {} static void releaseAll() {} static void finishLoading() {} static void paintBackground(Canvas2 c) {}
}

/*
 * Runs a grid naval battle on a MIDP device. The MIDlet builds the canvas and starts a thread
 * whose run() calls runGame, which loads resources and then loops the main menu. Each screen
 * (menus, name entry, commander choice, ship placement, story text, the match) is a blocking loop:
 * it draws, steps the shared curtain through animateScreenTransition, reads keys only while the
 * curtain is open, and stops when its done flag is set. Screens call one another, so resetFlags,
 * which sets every flag, unwinds the whole nest back to the main menu. The match always draws and
 * fires at players[opponentIndex].board, whose integer codes record ships, shots, special-weapon
 * marks, hits and wrecks. The CPU plays through updateGameTurn, and settings and story progress
 * persist in the TBSett record store.
 */
package BattleShip;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * All game state lives in fields that every screen shares. Methods pass results through these
 * fields rather than through return values: targetX/targetY and direction from the aim scorers,
 * pendingMessage from the hit code, and the done flags from the input handlers. A caller therefore
 * reads such a result from the field after the call that sets it, and a change to one screen can
 * affect any other screen that reads the same field.
 */
public class MainPRG extends MIDlet implements Runnable
{
    /**
     * True while a special weapon's cells (or a landed shell) are being resolved. In that state
     * drawBoard stops showing +200 cells as aim marks and animates them, and animateHit and
     * drawFireAnimation drop the rule that lets only one cell play at a time. advanceTurn also
     * compares turnCount with specialCells instead of with the volley size, and runMatch uses the
     * weapon's own frame delay in place of 110.
     */
    boolean specialLanded;
    /**
     * Index, 0 or 1, into players of the side on turn. opponentIndex holds the other index.
     * runMatch swaps the two after the turn-over screen by setting opponentIndex = currentPlayer
     * and currentPlayer = 1 - currentPlayer.
     */
    int currentPlayer;
    /**
     * Counts the cells resolved so far this turn, one per call of advanceTurn. It is compared with
     * shipsAfloat × shotsPerShip for a normal volley, or with specialCells for a landed special
     * weapon, to decide when the turn's shots are done.
     */
    int turnCount;
    /**
     * Flat index 13*y + x of the cell whose hit or miss animation is playing. It addresses the
     * per-cell frame arrays animFrames, frameTimes, cellIndexes and cellTimes. Example: cell (3,2)
     * has index 29.
     */
    int hitCell;
    /**
     * Flat cell index used by drawSplashAnimation to address frameIndex and frameStamps, computed
     * the same way as hitCell.
     */
    int splashCell;
    int propellerFrame;
    int bomberIconFrame;
    long propellerTime;
    boolean quitPromptDone;
    /**
     * Milliseconds each page of the current message stays on screen. wrapText sets it from the
     * digit written just before the message's "*" terminator, divided by the page count.
     */
    int messageDelay;
    /**
     * First image slot of the menu pictures: +2 + era holds the three era pictures, +6 the small
     * grid tile, +7..+9 the mode pictures, as loaded by loadMenuAssets.
     */
    int menuImageBase;
    /**
     * First image slot of the ship sprites. Slot shipImageBase + size holds the horizontal sprite
     * and shipImageBase + size + 10 the vertical one. Example: 20 + 5 + 10 = 35 is the upright
     * five-cell ship.
     */
    int shipImageBase;
    int blinkCycles;
    int blinkFrame;
    int bottomMargin;
    int boardTop;
    int cellWidth;
    int cellHeight;
    int messageWidth;
    int boardLeft;
    int boardMarginX;
    int shotsFired;
    int scoreValue;
    int blinkCount;
    /**
     * The firing frame (4 or 5) of the era-3 line weapon. It is chosen from the side the line
     * enters, and it also selects whether the muzzle sprite is drawn above or below the submarine.
     */
    int shotEndFrame;
    long lastTickTime;
    /**
     * The CPU side of the comparison in shouldUseSpecial; playerAdvantage holds the human side.
     */
    int cpuScore;
    /**
     * One flag per hit run: whether the hunt has already switched from its guessed axis to the
     * other one. Once it is set, a second blocked axis makes switchTargetAxis fall back to axis 2,
     * which tries all four directions.
     */
    boolean[] otherAxisTried;
    /**
     * Board cell the CPU is about to fire at, as first and second board index. findNextTarget
     * walks it forward to an untouched cell, and tryMove sets it next to a hit run.
     */
    int cpuY;
    /**
     * Set when a CPU volley has been spent. The next updateGameTurn call only clears it and marks
     * the hit runs stale, so the runs are collected afresh before the next turn's first shot.
     */
    boolean firstMove;
    /**
     * Guessed orientation of each hit run. 0 steps along the first board index, 1 along the
     * second, and 2 tries every direction. It is filled by guessShipOrientation and changed by
     * switchTargetAxis.
     */
    int[] targetAxis;
    /**
     * Start cells of the hit runs found by collectHitRuns. originCount entries are valid, and
     * originIndex walks them in order.
     */
    int[] originXs;
    int[] originYs;
    int cpuX;
    /**
     * Slot in the current player's shotXs/shotYs where the CPU records its next shot. It follows
     * shotsAimed once each shot's delay has passed.
     */
    int currentShipIdx;
    boolean moveFound;
    /**
     * When true, collectHitRuns rebuilds the list of hit runs before the CPU picks its next shot.
     */
    boolean targetsStale;
    /**
     * -1 until updateShotTimer first sees a pending shot; after that, the time at which the wait
     * began.
     */
    long lastShotTime;
    int shotDelay;
    int cellValue;
    /**
     * True from the moment a CPU shot is marked on the board until its shotDelay wait ends. While
     * it is set, updateGameTurn only runs the timer.
     */
    boolean shotPending;
    int scanX;
    int scanY;
    /**
     * Offset into captainNames for the era: 0, 3 or 6, as set by configureLevel. A commander's
     * captain is captainNames[captainNameBase + commander - 1].
     */
    int captainNameBase;
    int captainChoice;
    String[] captainNames;
    /**
     * The two sides' fleets, boards and per-turn shot state. initGame creates both entries, and
     * startNewRound(false) replaces them.
     */
    GameState[] players;
    int messageX;
    int messageY;
    /**
     * Curtain modes stored in canvas.curtainMode: curtainOpen 0, curtainClosing 1 and
     * curtainOpening 2, all set in the constructor. animateScreenTransition switches on these
     * values, and screen loops read keys only in curtainOpen.
     */
    int curtainClosing;
    int cloudFrame;
    boolean probeFinished;
    long animStartTime;
    /**
     * Flat index of the cell whose shot animation currently owns the screen, or -1 when none does.
     * animateHit and drawFireAnimation advance only the matching cell, so a normal volley's cells
     * play one after another.
     */
    int lastFireCell;
    int cursorX;
    int cursorY;
    public BattleCanvas canvas;
    /**
     * Guards the console prints. handlePlacementInput sets it to true just before each match, and
     * the same test then calls startRound(1).
     */
    boolean debugLog;
    /**
     * 0 (easy) or 1 (hard), chosen on the options screen. On 0 the CPU's random bias in
     * shouldUseSpecial is wider, and randomlyClearFlag may reopen an axis switch.
     */
    int difficulty;
    /**
     * Direction values 1..4 (dirUp, dirRight, dirDown, dirLeft), set in the constructor. For the
     * line weapon the value names the board edge the line starts from: top, right, bottom or left
     * (see setStartCursor).
     */
    int dirDown;
    boolean gameEnded;
    int boxX;
    int boxY;
    boolean exitRequested;
    /**
     * Loop-exit flags of the screen loops. Each screen clears its own flag before it is entered,
     * and resetFlags sets all of them at once to unwind to the main menu.
     */
    boolean eraSelectDone;
    boolean leaveMatch;
    boolean mainMenuDone;
    boolean modeMenuDone;
    boolean playerCountDone;
    boolean nameEntryDone;
    boolean deploymentDone;
    boolean commanderMenuDone;
    boolean storyScreenDone;
    /**
     * Per-cell frame number and last frame time of the hit explosion in animateHit, indexed by the
     * flat cell index.
     */
    int[] animFrames;
    long[] frameTimes;
    int frameLimit;
    /**
     * Number of the message to show next, or 0 for none; runMatch shows it before anything else.
     * animateHit raises it to at least 1 on a hit and replaces it with the ship's size (2..5) when
     * that ship sinks. showMessage reads text canvas.lineCache[number - 1].
     */
    int pendingMessage;
    /**
     * Story page fade: 1 fading in, 2 fading out before turning by pageStep, 0 steady.
     */
    int fadeState;
    /**
     * Grey level of the story text, from 0 to 240 in steps of 40.
     */
    int fadeLevel;
    boolean isAnimating;
    /**
     * Index in lines of the first line on the shown story page: linesPerPage × storyPage.
     */
    int scrollLine;
    /**
     * When set, the next drawBackground call pins the sea's sideways wobble to 0 for one frame and
     * clears the flag.
     */
    boolean resetWobble;
    int clipHeight;
    int clipWidth;
    int gridRight;
    int gridBottom;
    int hudOffsetY;
    /**
     * 1 for a quick game, 2 for the story.
     */
    int gameModality;
    /**
     * 1 for a human against the CPU (players[1]), 2 for two humans sharing the device.
     */
    int playerCount;
    /**
     * Pixel position of the board's top-left cell, set in loadBattleAssets.
     */
    int boardX;
    int boardY;
    /**
     * Era 1..3. It selects the graphics, colours, ship offsets, captain names and which animation
     * each special weapon plays.
     */
    int currentEra;
    /**
     * Step sign (-1, 0 or 1) on each axis that drawBeamStrike uses to fly the plane toward the
     * target corner.
     */
    int planeDirX;
    int planeDirY;
    int planeY;
    int launchSpriteY;
    int liftSpriteY;
    int animStep;
    int animSpeed;
    int animPhase;
    int animDuration;
    int planeX;
    int gridLine;
    /**
     * Side of the playable sea in cells, so coordinates run 0..12. clearBoard and dumpBoard cover
     * a 15 × 15 array.
     */
    static int boardSize = 13;
    /**
     * Orientation values: HORIZONTAL 0 lays a ship along the first board index, VERTICAL 1 along
     * the second.
     */
    int HORIZONTAL = 0;
    int originCount;
    int originIndex;
    int hurricaneIconFrame;
    /**
     * True while runMatch is running. animateScreenTransition checks it before redrawing the sea
     * in the opening gap.
     */
    boolean matchRunning;
    /**
     * Set by markWeaponArea so that animateTrail computes its start position on its first frame.
     */
    boolean trailInitPending;
    /**
     * Key codes compared with canvas.isKeyHeld, assigned in initGame. The handlers also test MIDP
     * number-key codes directly: 48 '0', 53 '5', 55 '7', 35 '#', and starKey 42 '*'.
     */
    int downKey;
    int fireKey;
    int leftKey;
    int rightKey;
    int starKey;
    int upKey;
    int splashFrame;
    long splashInterval;
    /**
     * Counts the large splash steps of the era-1 cross animation, 0..8.
     */
    int splashStep;
    long splashTime;
    int dirLeft;
    int probeFrameToggle;
    int probeIndex;
    long probeToggleTime;
    boolean probeRunning;
    /**
     * True while a saved story is being restored. The screens then skip drawing and their key
     * tests treat the flag as a confirm, so control passes straight through to the match.
     */
    boolean loadingStory;
    int randomCell;
    int leftRun;
    int downRun;
    int upRun;
    int rightRun;
    int wobbleX;
    /**
     * Vertical scroll of the era-3 star tiles in pixels; it wraps at the tile's height.
     */
    int tileScrollY;
    /**
     * Armed when the curtain finishes opening, unless skipHudSwitch is set. After the next
     * message, showMessage turns it into showOpponent.
     */
    boolean hudSwitchPending;
    int dirX;
    int dirY;
    int savedX;
    int savedY;
    int turnMessage;
    int curtainOpening;
    int opponentIndex;
    int storyPage;
    int pageStep;
    /**
     * Set by the pause key so that the curtain reopening after the pause does not arm the HUD
     * switch.
     */
    boolean skipHudSwitch;
    int playerAdvantage;
    /**
     * Spread of the random bonus the CPU gets in shouldUseSpecial: 200 on easy, 100 on hard.
     */
    int cpuDelay;
    /**
     * Name being edited on the name-entry screen, and the name stored as record 3 of the settings.
     */
    String playerName;
    /**
     * Ship placement progress: 1..4 while placing the ships of length 5, 4, 3 and 2; 5 when all
     * four are down and the next confirm moves on; 0 makes the next confirm restart placement.
     */
    int placementStep;
    boolean targetsExhausted;
    int dirRight;
    boolean showHelpText;
    /**
     * 0 until the placement hint's two lines have been read from the help file, then -1.
     * deploymentScreen resets it to 0 on exit.
     */
    int helpLinesState;
    /**
     * Index of the last row filled by wrapText. drawTextLines draws rows 0..1 directly when it is
     * 0 or 1, and pages otherwise.
     */
    int lastMessageRow;
    int rightSoftKey;
    int leftSoftKey;
    boolean optionsDone;
    int lineHeight;
    /**
     * Pixel nudges for each ship sprite, indexed [era - 1][size - 2], horizontal (H) and vertical
     * (V), filled by initTables.
     */
    int[][] shipOffsetXH;
    int[][] shipOffsetYH;
    int[][] shipOffsetXV;
    int[][] shipOffsetYV;
    /**
     * Per-ship placement state of the human, indexed 0..3 for the ships of size 5..2: orientation
     * and top-left cell.
     */
    int[] shipOrientations;
    int shipIndex;
    int shipLength;
    int[] shipXs;
    int[] shipYs;
    /**
     * Shots granted per ship still afloat. A full fleet of four gets 4 × 2 = 8 shots, which is the
     * length of the shotXs lists reset in startRound; each sunk ship removes 2.
     */
    static int shotsPerShip = 2;
    /**
     * Number of valid entries in strikeXs/strikeYs/cellFlags for the line weapon.
     */
    int markedCount;
    /**
     * Target column and row shifted by 2, as used by the cross and strike animations. The line
     * weapon stores the unshifted target here.
     */
    int cellCol;
    int pixelX;
    int cellRow;
    int pixelY;
    int direction;
    boolean animDone;
    /**
     * Special-weapon aim step. At 0 the arrow keys turn the pattern; at 1 they move it, and fire
     * launches. The cross has no turning step and launches at once.
     */
    int aimStage;
    /**
     * Cell the special weapon is aimed at. Once the cells are marked, the line-weapon animations
     * reuse these fields as a pixel offset.
     */
    int targetX;
    int targetY;
    int trailX;
    int trailY;
    int shellX;
    int shellY;
    int curtainOpen;
    /**
     * Story text, one wrapped line per entry, up to 500 lines; loadStory fills it.
     */
    String[] lines;
    int storyLineCount;
    int storyChapter;
    int[] frameIndex;
    int delayTicks;
    long[] frameStamps;
    int splashFrameLimit;
    int effectFrame;
    /**
     * One flag per entry of strikeXs/strikeYs. It is set when the line weapon's animation reaches
     * that cell, and drawBoard and drawFireAnimation resolve only flagged cells.
     */
    boolean[] cellFlags;
    int effectBlinks;
    boolean flashing;
    int submarineIconFrame;
    boolean animStarted;
    int effectSprite;
    int drawIndex;
    long effectStamp;
    int[] strikeXs;
    int[] strikeYs;
    boolean effectPlaying;
    long effectStart;
    /**
     * When true, the HUD shows the other side's name and shot count, and runMatch waits on the
     * press-0 box.
     */
    boolean showOpponent;
    int borderWidth;
    /**
     * Set once the CPU has weighed its special weapon this turn. It keeps the test from repeating,
     * and its reset block runs in updateShotTimer.
     */
    boolean aiUsedSpecial;
    int boxWidth;
    boolean helpOnStart;
    String helpTextTop;
    String footerLine;
    int slidePlaneX;
    int slidePlaneY;
    int slidePlaneFrame;
    int dirUp;
    /**
     * Set when a turn's shots are all resolved or a special weapon has finished. runMatch then
     * shows the turn-over screen, or the end screens when gameEnded is also set.
     */
    boolean roundOver;
    int turnOverFrames;
    boolean foundCell;
    /**
     * -1 means no error. A blocked placement sets it to 0; deploymentScreen then counts it up once
     * per frame and returns it to -1 after it passes 15, and the current ship's frame is drawn red
     * in the meantime.
     */
    int placementError;
    int VERTICAL = 1;
    int hudTextX;
    /**
     * Frame number and last frame time of the water (miss) animation per flat cell index.
     * cellCount is the last frame number before the cell becomes a miss mark.
     */
    int[] cellIndexes;
    long[] cellTimes;
    int cellCount;
    boolean pauseDone;
    /**
     * Pages of the current message. Each page shows two rows, so four rows make two pages.
     */
    int messagePages;
    public Display display;
    /**
     * Battles won in the story. Every even value above 0 moves the story to the next era.
     */
    int storyProgress;
    int linesPerPage;
    /**
     * Main menu entry 1..5, which also indexes canvas.texts for its label.
     */
    int menuChoice;
    int optionsIndex;
    int trailIndex;
    int markerIndex;
    public Thread gameThread;
    int countdown;
    
    /**
     * Sets fixed sizes and the direction and curtain constants, makes a full-screen canvas
     * requested at 176 × 220, and starts the game thread at once. All loading and every screen
     * loop therefore run on that thread, while startApp only makes the canvas current.
     */
    public MainPRG() {
        leaveMatch = false;
        exitRequested = false;
        mainMenuDone = false;
        menuChoice = 0;
        linesPerPage = 0;
        lines = new String[500];
        pageStep = 0;
        hudTextX = 10;
        shipXs = new int[4];
        shipYs = new int[4];
        shipOrientations = new int[4];
        captainNames = new String[9];
        menuImageBase = 70;
        shipImageBase = 20;
        players = new GameState[2];
        dirUp = 1;
        dirRight = 2;
        dirDown = 3;
        dirLeft = 4;
        frameIndex = new int[255];
        frameStamps = new long[255];
        delayTicks = 0;
        splashFrameLimit = 0;
        splashCell = 0;
        // 225 = 15 × 15 slots, enough for every flat index 13*y + x, whose largest value is 13·12
        // + 12 = 168.
        cellTimes = new long[225];
        cellIndexes = new int[225];
        hitCell = 0;
        lastFireCell = -1;
        turnCount = 0;
        turnMessage = 0;
        animFrames = new int[255];
        frameTimes = new long[255];
        frameLimit = 0;
        hudSwitchPending = false;
        roundOver = false;
        turnOverFrames = 0;
        curtainOpen = 0;
        curtainClosing = 1;
        curtainOpening = 2;
        isAnimating = false;
        hudOffsetY = 4;
        messagePages = 8;
        borderWidth = 2;
        resetWobble = false;
        tileScrollY = 0;
        animPhase = 0;
        animDuration = 0;
        animStep = 0;
        animSpeed = 10;
        strikeXs = new int[10];
        strikeYs = new int[10];
        cellFlags = new boolean[10];
        propellerFrame = 0;
        propellerTime = 0L;
        specialLanded = false;
        debugLog = false;
        wobbleX = 0;
        otherAxisTried = new boolean[10];
        originXs = new int[10];
        originYs = new int[10];
        targetAxis = new int[10];
        originCount = 0;
        originIndex = 0;
        targetsExhausted = false;
        upRun = 0;
        downRun = 0;
        leftRun = 0;
        rightRun = 0;
        moveFound = false;
        display = Display.getDisplay(this);
        canvas = new BattleCanvas();
        canvas.setFullScreenMode(true);
        canvas.setCanvasSize(176, 220);
        // The thread's run() calls runGame, which does not return until the player quits.
        gameThread = new Thread(this);
        gameThread.start();
    }
    
    // Opens or closes the two-part curtain between screens
    final void animateScreenTransition() {
        // The first call in opening mode turns suppressText on, so later calls take the else
        // branch and open the curtain one step per call. isAnimating marks this first step.
        if (canvas.curtainMode == curtainOpening & !canvas.suppressText) {
            canvas.suppressText = true;
            isAnimating = true;
        }
        // With suppressText off, mode 0 resets to a fully open curtain with a full clip, and mode
        // 1 closes the curtain inside its own draw-and-flush loop, so closing blocks until it is
        // done.
        if (!canvas.suppressText) {
            switch (canvas.curtainMode) {
                case 0: {
                    canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                    canvas.curtainTop = 0;
                    canvas.curtainBottom = canvas.canvasHeight;
                    canvas.suppressText = false;
                    break;
                }
                case 1: {
                    // Each pass moves both halves 10 pixels toward the middle until the top half's
                    // lower edge and the bottom half's upper edge meet at centerY. The last step
                    // is clamped so neither half overshoots.
                    while (canvas.curtainTop < canvas.centerY - canvas.getBobHeight(16) & canvas.curtainBottom > canvas.centerY + canvas.getBobHeight(17)) {
                        canvas.curtainTop += 10;
                        if (canvas.curtainTop > canvas.centerY - canvas.getBobHeight(16)) {
                            canvas.curtainTop = canvas.centerY - canvas.getBobHeight(16);
                        }
                        canvas.curtainBottom -= 10;
                        if (canvas.curtainBottom < canvas.centerY + canvas.getBobHeight(17)) {
                            canvas.curtainBottom = canvas.centerY + canvas.getBobHeight(17);
                        }
                        canvas.graphics.setColor(173, 173, 173);
                        canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.curtainTop);
                        canvas.drawBob(16, canvas.centerX, canvas.curtainTop, canvas.anchorTopCenter);
                        canvas.drawBob(17, canvas.centerX, canvas.curtainBottom, canvas.anchorBottomCenter);
                        canvas.graphics.fillRect(0, canvas.curtainBottom, canvas.canvasWidth, canvas.canvasHeight - canvas.curtainBottom);
                        redrawFrame();
                        canvas.frameDelay(110);
                    }
                    canvas.suppressText = false;
                    break;
                }
            }
        }
        else {
            // Opening advances 10 pixels per call, so each screen loop calls this once per frame
            // while it draws its own content in the gap.
            pauseDone = true;
            canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
            if (canvas.curtainTop > 0) {
                canvas.curtainTop -= 10;
            }
            if (canvas.curtainBottom < canvas.canvasHeight) {
                canvas.curtainBottom += 10;
            }
            canvas.graphics.setColor(173, 173, 173);
            // Once either half reaches its screen edge the curtain is fully open. The mode returns
            // to curtainOpen, the state in which screen loops read keys; an extra turn queues
            // message 13, and the HUD switch is armed unless a pause asked to skip it.
            if (canvas.curtainTop <= 0 | canvas.curtainBottom >= canvas.canvasHeight) {
                canvas.curtainTop = 0;
                canvas.curtainBottom = canvas.canvasHeight;
                canvas.suppressText = false;
                canvas.curtainMode = curtainOpen;
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                if (players[currentPlayer].extraTurn & !gameEnded) {
                    pendingMessage = 13;
                }
                if (!skipHudSwitch) {
                    hudSwitchPending = true;
                }
                else {
                    skipHudSwitch = false;
                }
            }
            else {
                // On the first opening step inside a match with deferred text, the sea and the
                // board are redrawn once in the gap, so the opening reveals a complete picture.
                if (isAnimating) {
                    isAnimating = false;
                    if (canvas.deferText & matchRunning) {
                        canvas.graphics.setClip(0, canvas.curtainTop, canvas.canvasWidth, canvas.curtainBottom - canvas.getBobHeight(17) - (canvas.curtainTop - canvas.getBobHeight(16)));
                        drawBackground(0, 0, false);
                        drawBoard();
                    }
                }
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                canvas.graphics.setColor(173, 173, 173);
                canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.curtainTop);
                canvas.graphics.fillRect(0, canvas.curtainBottom, canvas.canvasWidth, canvas.canvasHeight - canvas.curtainBottom);
            }
            canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
            canvas.drawBob(16, canvas.centerX, canvas.curtainTop, canvas.anchorTopCenter);
            canvas.drawBob(17, canvas.centerX, canvas.curtainBottom, canvas.anchorBottomCenter);
            // While opening, the clip is narrowed to the band between the halves, so the caller's
            // drawing this frame stays inside the gap.
            if (canvas.suppressText) {
                canvas.graphics.setClip(0, canvas.curtainTop, canvas.canvasWidth, canvas.curtainBottom - canvas.getBobHeight(17) - (canvas.curtainTop - canvas.getBobHeight(16)));
            }
        }
    }
    
    /**
     * Sets every screen loop's exit flag, and leaveMatch, so each nested screen loop ends at its
     * next test and control falls back to the main menu loop. That loop keeps running because
     * mainMenuDone is left alone. The story is rewound to chapter 1.
     */
    final void resetFlags() {
        quitPromptDone = true;
        leaveMatch = true;
        deploymentDone = true;
        commanderMenuDone = true;
        eraSelectDone = true;
        nameEntryDone = true;
        playerCountDone = true;
        storyScreenDone = true;
        modeMenuDone = true;
        pauseDone = true;
        storyChapter = 1;
    }
    
    // Moves the coordinate back until a ship of the given size fits on the board
    final int fitOnBoard(int coordValue, final int shipSize) {
        // Example: start 11 for a 4-cell ship gives 11 + 4 = 15 > 13, so the start steps back to
        // 9, the last start where cells 9..12 fit.
        if (coordValue + shipSize > MainPRG.boardSize) {
            while (coordValue + shipSize > MainPRG.boardSize) {
                --coordValue;
            }
        }
        return coordValue;
    }
    
    /**
     * Gives the CPU side (opponentIndex) a commander 1..3 that differs from playerLevel and from
     * excludedLevel. When both are ruled out only one value is left; with excludedLevel -1 it
     * picks at random between the other two. Example: player 1 with -1 gives 2 + randomInt(2);
     * player 2 with 3 excluded gives 1.
     */
    final void pickCpuCommander(final int playerLevel, final int excludedLevel) {
        switch (playerLevel) {
            case 1: {
                switch (excludedLevel) {
                    case 2: {
                        players[opponentIndex].commander = 3;
                        break;
                    }
                    case 3: {
                        players[opponentIndex].commander = 2;
                        break;
                    }
                    default: {
                        players[opponentIndex].commander = playerLevel + 1 + canvas.randomInt(2);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (excludedLevel) {
                    case 1: {
                        players[opponentIndex].commander = 3;
                        break;
                    }
                    case 3: {
                        players[opponentIndex].commander = 1;
                        break;
                    }
                    default: {
                        if (canvas.randomInt(2) == 0) {
                            players[opponentIndex].commander = playerLevel + 1;
                            break;
                        }
                        players[opponentIndex].commander = playerLevel - 1;
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (excludedLevel) {
                    case 1: {
                        players[opponentIndex].commander = 2;
                        break;
                    }
                    case 2: {
                        players[opponentIndex].commander = 1;
                        break;
                    }
                    default: {
                        players[opponentIndex].commander = playerLevel - 1 - canvas.randomInt(2);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Places the CPU's four ships of sizes 5, 4, 3 and 2 on players[opponentIndex].board. Each
     * gets a random orientation and start, pulled back by fitOnBoard along its length, and then a
     * search from there finds the first position whose cells are all still 0.
     */
    final void placeShipsRandomly() {
        for (int i = 0, shipSize = 5; i < 4; ++i, --shipSize) {
            final int dir = canvas.randomInt(2);
            int coordX = canvas.randomInt(MainPRG.boardSize);
            int coordY = canvas.randomInt(MainPRG.boardSize);
            if (dir == 0) {
                coordX = fitOnBoard(coordX, shipSize);
            }
            else {
                coordY = fitOnBoard(coordY, shipSize);
            }
            boolean spotFound = false;
            boolean canPlaceShip = true;
            // On overlap, a horizontal ship advances coordY first and then moves to the next
            // coordX, going back to 0 when the ship would run off the board; a vertical ship does
            // the same with the roles swapped. The search therefore cycles through legal starts
            // until one is free.
            switch (dir) {
                case 0: {
                    while (!spotFound) {
                        for (int j = 0; j < shipSize; ++j) {
                            if (players[opponentIndex].board[coordX + j][coordY] != 0) {
                                canPlaceShip = false;
                            }
                        }
                        if (canPlaceShip) {
                            spotFound = true;
                        }
                        else {
                            canPlaceShip = true;
                            if (++coordY > MainPRG.boardSize - 1) {
                                coordY = 0;
                                if (++coordX + shipSize > MainPRG.boardSize) {
                                    coordX = 0;
                                }
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    while (!spotFound) {
                        for (int j = 0; j < shipSize; ++j) {
                            if (players[opponentIndex].board[coordX][coordY + j] != 0) {
                                canPlaceShip = false;
                            }
                        }
                        if (canPlaceShip) {
                            spotFound = true;
                        }
                        else {
                            canPlaceShip = true;
                            if (++coordX > MainPRG.boardSize - 1) {
                                coordX = 0;
                                if (++coordY + shipSize > MainPRG.boardSize) {
                                    coordY = 0;
                                }
                            }
                        }
                    }
                    break;
                }
            }
            // placeShip writes the size into each cell and records the ship's orientation and full
            // health in slot size - 2.
            placeShip(coordX, coordY, shipSize, dir);
        }
    }
    
    // One step of the CPU's turn: pick a shot, or wait until the last shot's delay has passed
    final void updateGameTurn() {
        // Called once per frame by runMatch on the CPU's turn. While a shot is pending only the
        // timer runs. The call after a volley ends only marks the runs stale. Any other call
        // either launches the special weapon or, after rebuilding stale runs, picks one shot.
        if (!shotPending) {
            if (!firstMove) {
                if (shouldUseSpecial()) {
                    runAiStrategy();
                }
                else {
                    if (targetsStale) {
                        collectHitRuns();
                        targetsStale = false;
                    }
                    chooseNextShot();
                }
            }
            else {
                firstMove = false;
                targetsStale = true;
            }
        }
        else {
            updateShotTimer();
        }
    }
    
    /**
     * On easy only: when randomInt(10) exceeds randomInt(5), the current run's other-axis flag is
     * cleared. switchTargetAxis then flips the axis again instead of falling back to all four
     * directions.
     */
    final void randomlyClearFlag() {
        final int randomValue = canvas.randomInt(10);
        final int threshold = canvas.randomInt(5);
        if (difficulty == 0 && randomValue > threshold) {
            otherAxisTried[originIndex] = false;
        }
    }
    
    /**
     * Draws one number for the whole 13 × 13 board and splits it, e.g. 40 gives cpuX = 40 / 13 = 3
     * and cpuY = 40 % 13 = 1. findNextTarget then moves on from there to the first untouched cell.
     */
    final void pickRandomCell() {
        randomCell = canvas.randomInt(MainPRG.boardSize * MainPRG.boardSize);
        cpuX = randomCell / MainPRG.boardSize;
        cpuY = randomCell % MainPRG.boardSize;
        findNextTarget(false);
    }
    
    /**
     * With no hit run to follow the CPU shoots at random; otherwise the hunt state machine chooses
     * a cell next to a run.
     */
    final void chooseNextShot() {
        if (originCount == 0) {
            pickRandomCell();
        }
        else {
            runStateMachine();
        }
    }
    
    /**
     * CPU special weapon. The commander's scorer leaves targetX/targetY in the fields (and
     * direction for commanders 2 and 3). The weapon is then launched the same way handleAimInput
     * does for a human, by marking its cells with markWeaponArea.
     */
    final void runAiStrategy() {
        switch (players[currentPlayer].commander) {
            case 1: {
                computeBestTarget();
                break;
            }
            case 2: {
                chooseAirStrikeTarget();
                break;
            }
            case 3: {
                evaluateLines();
                break;
            }
        }
        players[currentPlayer].specialLaunched = true;
        players[currentPlayer].aiming = false;
        markWeaponArea();
    }
    
    // Walks from the cursor to the next cell that has not been shot yet and marks it (+99) as shot
    final void findNextTarget(final boolean force) {
        foundCell = false;
        cellValue = players[opponentIndex].board[cpuX][cpuY];
        while (!foundCell) {
            // A cell qualifies if it is water (0) or an unhit ship cell (2..5); force skips this
            // test for a cell the hunt has already chosen. Adding 99 marks the cell as aimed this
            // turn (99 for water, 101..104 for a ship), so it cannot be chosen twice.
            if (cellValue == 0 | (cellValue >= 2 & cellValue <= 5) | force) {
                foundCell = true;
                players[currentPlayer].shotXs[currentShipIdx] = cpuX;
                players[currentPlayer].shotYs[currentShipIdx] = cpuY;
                players[opponentIndex].board[cpuX][cpuY] += 99;
                randomCell = -1;
                shotPending = true;
                // The CPU waits 500 ms after each shot, and updateShotTimer counts the shot when
                // the wait ends.
                shotDelay = 500;
                continue;
            }
            // Otherwise the cursor steps along the first index, wraps to the next value of the
            // second, and wraps from the last cell back to (0,0). The loop ends only once an
            // untouched cell is found.
            if (cpuX < MainPRG.boardSize - 1) {
                ++cpuX;
            }
            else if (cpuY < MainPRG.boardSize - 1) {
                cpuX = 0;
                ++cpuY;
            }
            else {
                cpuY = 0;
                cpuX = 0;
            }
            cellValue = players[opponentIndex].board[cpuX][cpuY];
        }
    }
    
    final void updateShotTimer() {
        // The wait starts on the first call after the shot. When it ends, the shot is counted and
        // currentShipIdx follows shotsAimed, so the next shot goes into the next slot.
        if (lastShotTime == -1L) {
            lastShotTime = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() > lastShotTime + shotDelay) {
            lastShotTime = -1L;
            shotPending = false;
            ++players[currentPlayer].shotsAimed;
            currentShipIdx = players[currentPlayer].shotsAimed;
            // When the volley is spent (shipsAfloat × 2 shots), or the special weapon has been
            // weighed this turn, the hunt state is cleared. firstMove then makes the next call
            // start by collecting the hit runs again.
            if (players[currentPlayer].shotsAimed == players[currentPlayer].shipsAfloat * MainPRG.shotsPerShip | aiUsedSpecial) {
                aiUsedSpecial = false;
                firstMove = true;
                targetsStale = false;
                upRun = 0;
                downRun = 0;
                leftRun = 0;
                rightRun = 0;
                currentShipIdx = 0;
                originIndex = 0;
                for (int i = 0; i < 10; ++i) {
                    otherAxisTried[i] = false;
                }
            }
        }
    }
    
    /**
     * Sets where the special-weapon aim starts. Commanders 1 and 2 start at the cursor facing
     * dirUp. Commander 3 picks the board edge nearest the cursor by quadrant, then setStartCursor
     * moves targetX/targetY to the middle of that edge.
     */
    final void chooseDirection() {
        switch (players[currentPlayer].commander) {
            case 1: {
                targetX = cursorX;
                targetY = cursorY;
                direction = dirUp;
                break;
            }
            case 2: {
                targetX = cursorX;
                targetY = cursorY;
                direction = dirUp;
                break;
            }
            case 3: {
                direction = -1;
                // Example: cursor (2,4) lies in the top-left quadrant, since both values are below
                // 6. max(2,4) is 4, not cursorX, so the left edge is nearer than the top; the line
                // takes dirLeft and starts at (0,6).
                if (cursorX < (MainPRG.boardSize - 1) / 2) {
                    if (cursorY < (MainPRG.boardSize - 1) / 2) {
                        if (max(cursorX, cursorY) == cursorX) {
                            direction = dirUp;
                        }
                        else {
                            direction = dirLeft;
                        }
                    }
                    else if (max(cursorX, MainPRG.boardSize - 1 - cursorY) == cursorX) {
                        direction = dirDown;
                    }
                    else {
                        direction = dirLeft;
                    }
                }
                else if (cursorY < (MainPRG.boardSize - 1) / 2) {
                    if (max(MainPRG.boardSize - 1 - cursorX, cursorY) == MainPRG.boardSize - 1 - cursorX) {
                        direction = dirUp;
                    }
                    else {
                        direction = dirRight;
                    }
                }
                else if (min(cursorX, cursorY) == cursorX) {
                    direction = dirDown;
                }
                else {
                    direction = dirRight;
                }
                setStartCursor();
                break;
            }
        }
    }
    
    // Higher for cells closer to the board's centre
    final int scoreCell(final int row, final int col) {
        final int rowDistance = canvas.absolute((MainPRG.boardSize - 1 >> 1) - row);
        final int colDistance = canvas.absolute((MainPRG.boardSize - 1 >> 1) - col);
        // With the centre at 6: (6,6) scores 6 + 6 = 12, (2,2) scores 2 + 2 = 4, and a corner
        // scores 0. The scorers add this weight for each useful cell, so among spots that cover
        // equal cells the more central one wins.
        return (MainPRG.boardSize - 1 >> 1) - rowDistance + ((MainPRG.boardSize - 1 >> 1) - colDistance);
    }
    
    final boolean shouldUseSpecial() {
        // The test only runs while the weapon is still available, no shot has been fired yet this
        // turn, and no decision was taken earlier in the turn.
        boolean useSpecialWeapon = false;
        if (players[currentPlayer].specialAvailable & players[currentPlayer].shotsAimed == 0 & !aiUsedSpecial) {
            if (difficulty == 0) {
                cpuDelay = 200;
            }
            else {
                cpuDelay = 100;
            }
            // It only goes ahead when the target board shows no hit ship cell (20..50). While a
            // wounded ship remains to be finished, the CPU keeps hunting with single shots.
            if (!hasHitCells()) {
                playerAdvantage = 500;
                cpuScore = 500 + canvas.randomInt(cpuDelay);
                // Each side scores 500 plus its remaining health weighted by ship size, so a full
                // fleet adds 2·2 + 3·3 + 4·4 + 5·5 = 54, and the CPU also gets
                // randomInt(cpuDelay). Example: an intact human fleet scores 554 against a CPU
                // whose five-cell ship has 1 cell left (534 plus the draw); the CPU fires unless
                // its draw is 20 or more.
                for (int i = 0; i < 4; ++i) {
                    playerAdvantage += players[opponentIndex].shipHealth[i] * (i + 2);
                    cpuScore += players[currentPlayer].shipHealth[i] * (i + 2);
                }
                aiUsedSpecial = true;
                if (debugLog) {
                    System.out.println("PlayerAdvantage: " + playerAdvantage);
                    System.out.println("CPUAdvantage: " + cpuScore);
                    System.out.println("");
                }
                // The special is also fired when the human has at least two more ships afloat than
                // the CPU.
                if (playerAdvantage > cpuScore | players[opponentIndex].shipsAfloat - players[currentPlayer].shipsAfloat >= 2) {
                    useSpecialWeapon = true;
                }
            }
        }
        return useSpecialWeapon;
    }
    
    /**
     * Left and right step currentEra within 1..3 and redraw its picture. The left soft key ends
     * this screen. Confirm sets up the battle for the chosen era: commander 1 by default, era
     * parameters, graphics and empty boards, and then the commander screen for the current player
     * runs as a nested loop.
     */
    final void handleEraSelectInput() {
        if (canvas.isKeyHeld(leftKey)) {
            canvas.clearKey(leftKey);
            if (currentEra > 1) {
                --currentEra;
            }
            drawEraLogo();
        }
        if (canvas.isKeyHeld(rightKey)) {
            canvas.clearKey(rightKey);
            if (currentEra < 3) {
                ++currentEra;
            }
            drawEraLogo();
        }
        if (canvas.isKeyHeld(leftSoftKey)) {
            canvas.clearKey(leftSoftKey);
            eraSelectDone = true;
            canvas.graphics.setColor(0, 0, 0);
            canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);
            canvas.drawBob(16, canvas.centerX, 0, canvas.anchorTopCenter);
            canvas.drawBob(17, canvas.centerX, canvas.canvasHeight, canvas.anchorBottomCenter);
            canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
        }
        if (canvas.isKeyHeld(rightSoftKey) | canvas.isKeyHeld(53) | canvas.isKeyHeld(fireKey)) {
            canvas.clearKey(rightSoftKey);
            canvas.clearKey(53);
            canvas.clearKey(fireKey);
            players[currentPlayer].commander = 1;
            configureLevel();
            captainChoice = 0;
            canvas.drawTransitionNoText(1, 0, 0, 0);
            loadBattleAssets();
            startNewRound(true);
            commanderMenuDone = false;
            pauseDone = true;
            commanderScreen(currentPlayer);
        }
    }
    
    // Finds the cell whose neighbours (two in each direction) hold the most untouched cells
    final void computeBestTarget() {
        // Best spot for the cross weapon, which hits the centre and two cells in each direction.
        int score = 0;
        int bestScore = 0;
        int bestY = 0;
        int bestX = 0;
        boolean halt = false;
        // Centres stay within 2..10, so every arm of the cross stays on the 13-cell board.
        final int minCoord = 2;
        final int maxCoord = MainPRG.boardSize - 3;
        targetX = minCoord;
        targetY = minCoord;
        int weight = scoreCell(targetX, targetY);
        while (!halt) {
            // Each of the eight arm cells that is still untouched (water 0 or unhit ship 2..5)
            // adds the centre's weight; the centre itself is not counted.
            if (players[opponentIndex].board[targetX - 1][targetY] == 0 | (players[opponentIndex].board[targetX - 1][targetY] >= 2 & players[opponentIndex].board[targetX - 1][targetY] <= 5)) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX - 2][targetY] == 0 | (players[opponentIndex].board[targetX - 2][targetY] >= 2 & players[opponentIndex].board[targetX - 2][targetY] <= 5)) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX + 1][targetY] == 0 | (players[opponentIndex].board[targetX + 1][targetY] >= 2 & players[opponentIndex].board[targetX + 1][targetY] <= 5)) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX + 2][targetY] == 0 | (players[opponentIndex].board[targetX + 2][targetY] >= 2 & players[opponentIndex].board[targetX + 2][targetY] <= 5)) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX][targetY - 1] == 0 | (players[opponentIndex].board[targetX][targetY - 1] >= 2 & players[opponentIndex].board[targetX][targetY - 1] <= 5)) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX][targetY - 2] == 0 | (players[opponentIndex].board[targetX][targetY - 2] >= 2 & players[opponentIndex].board[targetX][targetY - 2] <= 5)) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX][targetY + 1] == 0 | (players[opponentIndex].board[targetX][targetY + 1] >= 2 & players[opponentIndex].board[targetX][targetY + 1] <= 5)) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX][targetY + 2] == 0 | (players[opponentIndex].board[targetX][targetY + 2] >= 2 & players[opponentIndex].board[targetX][targetY + 2] <= 5)) {
                score += weight;
            }
            // The sum is scaled by 100/9 with integer division. Since each free arm cell adds the
            // same weight, the ranking follows free arms × centrality; e.g. 8 free arms at (6,6)
            // give 100·96/9 = 1066.
            score = 100 * score / 9;
            // A strict comparison keeps the first best spot in scan order.
            if (score > bestScore) {
                bestScore = score;
                bestX = targetX;
                bestY = targetY;
            }
            if (targetX < maxCoord) {
                ++targetX;
                score = 0;
            }
            else {
                targetX = minCoord;
                if (targetY < maxCoord) {
                    ++targetY;
                    score = 0;
                }
            }
            weight = scoreCell(targetX, targetY);
            if (targetX == maxCoord & targetY == maxCoord) {
                halt = true;
            }
        }
        targetX = bestX;
        targetY = bestY;
    }
    
    final void advanceTurn() {
        // Called when one cell's animation ends. It keeps the highest message of the turn in
        // turnMessage and counts the cell. When the count reaches the volley size (shipsAfloat ×
        // 2, e.g. 8 with four ships) or the special's specialCells, the shot lists are cleared and
        // the kept message is restored.
        if (turnMessage < pendingMessage) {
            turnMessage = pendingMessage;
        }
        pendingMessage = 0;
        ++turnCount;
        if ((!specialLanded & turnCount == players[currentPlayer].shipsAfloat * MainPRG.shotsPerShip) | (specialLanded & turnCount == players[currentPlayer].specialCells)) {
            for (int i = 0; i < 4; ++i) {
                players[currentPlayer].shotXs[i] = -1;
                players[currentPlayer].shotYs[i] = -1;
            }
            // A special weapon ends the turn from its own animation, which sets roundOver, so here
            // only its counters are cleared. For commander 1 they are left for that animation to
            // clear.
            if (specialLanded & turnCount == players[currentPlayer].specialCells) {
                if (players[currentPlayer].commander != 1) {
                    players[currentPlayer].shotsAimed = 0;
                    players[currentPlayer].specialCells = 0;
                    specialLanded = false;
                    players[currentPlayer].shotsLanding = false;
                    turnCount = 0;
                    if (turnMessage > pendingMessage) {
                        pendingMessage = turnMessage;
                    }
                    else {
                        pendingMessage = 0;
                    }
                }
            }
            else {
                // A normal volley is done: the counters go back to zero, and roundOver lets
                // runMatch show the turn-over screen.
                players[currentPlayer].shotsAimed = 0;
                players[currentPlayer].specialCells = 0;
                specialLanded = false;
                players[currentPlayer].shotsLanding = false;
                turnCount = 0;
                roundOver = true;
                if (turnMessage > pendingMessage) {
                    pendingMessage = turnMessage;
                }
                else {
                    pendingMessage = 0;
                }
            }
        }
    }
    
    final void handleGameKeys() {
        // '*' hides the canvas, so the next redrawFrame shows the pause screen; skipHudSwitch
        // stops the curtain that reopens afterwards from switching the HUD.
        if (canvas.isKeyHeld(starKey)) {
            canvas.clearKey(starKey);
            canvas.hidden = true;
            skipHudSwitch = true;
        }
        // Arrow keys are tested without being cleared, so a held key moves the cursor one cell per
        // frame, clamped to 0..12.
        if (canvas.isKeyHeld(upKey) && cursorY > 0) {
            --cursorY;
        }
        if (canvas.isKeyHeld(downKey) && cursorY < MainPRG.boardSize - 1) {
            ++cursorY;
        }
        if (canvas.isKeyHeld(leftKey) && cursorX > 0) {
            --cursorX;
        }
        if (canvas.isKeyHeld(rightKey) && cursorX < MainPRG.boardSize - 1) {
            ++cursorX;
        }
        // Fire or '5' aims a shot at the cursor only if the cell is untouched. The old value is
        // saved in cellsUnderShots for undo, the spot goes into shotXs/shotYs, and +99 marks it as
        // aimed.
        if (canvas.isKeyHeld(fireKey) | canvas.isKeyHeld(53)) {
            canvas.clearKey(fireKey);
            canvas.clearKey(53);
            final int shotIndex = players[currentPlayer].shotsAimed;
            final int cell;
            if ((cell = players[opponentIndex].board[cursorX][cursorY]) == 0 | (cell >= 2 & cell <= 5)) {
                players[currentPlayer].cellsUnderShots[shotIndex] = players[opponentIndex].board[cursorX][cursorY];
                players[currentPlayer].shotXs[shotIndex] = cursorX;
                players[currentPlayer].shotYs[shotIndex] = cursorY;
                players[opponentIndex].board[cursorX][cursorY] += 99;
                ++players[currentPlayer].shotsAimed;
                if (debugLog) {
                    dumpBoard(1);
                }
            }
        }
        // '#' opens a quit prompt in its own loop. The left soft key or '#' again returns to the
        // game; the right soft key closes the curtain and unwinds all screens with resetFlags.
        if (canvas.isKeyHeld(35)) {
            canvas.clearKey(35);
            this.quitPromptDone = false;
            while (!this.quitPromptDone) {
                canvas.graphics.setColor(0, 0, 0);
                canvas.graphics.fillRect(0, canvas.canvasHeight - 16, canvas.canvasWidth, 16);
                // The grey band's shade pulses with the sine of the current time.
                final int shade = canvas.absolute(canvas.sin((int)(System.currentTimeMillis() / 10L % 360L)));
                canvas.graphics.setColor(shade, shade, shade);
                canvas.graphics.fillRect(0, canvas.centerY - 4, canvas.canvasWidth, 18);
                canvas.graphics.setColor(255, 255, 255);
                canvas.drawText(0, 4, canvas.canvasHeight - 1, canvas.texts[42], 2);
                canvas.drawText(0, canvas.canvasWidth - 4, canvas.canvasHeight - 1, canvas.texts[41], -2);
                canvas.drawText(0, canvas.centerX, canvas.centerY, canvas.texts[16] + " " + canvas.texts[17] + " ?", 0);
                drawHud(false);
                if (canvas.isKeyHeld(leftSoftKey) | canvas.isKeyHeld(35)) {
                    canvas.clearKey(leftSoftKey);
                    canvas.clearKey(35);
                    this.quitPromptDone = true;
                }
                if (canvas.isKeyHeld(rightSoftKey)) {
                    canvas.clearKey(rightSoftKey);
                    canvas.curtainMode = curtainOpen;
                    animateScreenTransition();
                    canvas.curtainMode = curtainClosing;
                    animateScreenTransition();
                    canvas.curtainMode = curtainOpening;
                    resetFlags();
                }
                redrawFrame();
                canvas.frameDelay(110);
            }
        }
        // '7' with the special still available and no shot fired yet starts aiming, if isAimValid
        // accepts the start. In every other case it takes back the last shot.
        if (canvas.isKeyHeld(55)) {
            canvas.clearKey(55);
            if (players[currentPlayer].specialAvailable) {
                if (players[currentPlayer].shotsAimed == 0) {
                    if (isAimValid()) {
                        players[currentPlayer].aiming = true;
                    }
                }
                else {
                    undoLastShot();
                }
            }
            else {
                undoLastShot();
            }
        }
        // '0' shows the help text for the current language and then turns the music off.
        if (canvas.isKeyHeld(48)) {
            canvas.clearKey(48);
            canvas.showScroller("/help0" + Integer.toString(canvas.languageIndex) + ".txt", 0, true);
            canvas.setSoundOn(1, false);
        }
    }
    

    // Cerca, per ognuna delle quattro direzioni, la linea di 10 celle che parte dal bordo
    // con il punteggio piu' alto sulla griglia dell'avversario
    final void evaluateLines() {
        int downBestX = 0;
        int downBestScore = 0;
        int rightBestY = 0;
        int rightBestScore = 0;
        int upBestX = 0;
        int upBestY = 0;
        int upBestScore = 0;
        int leftBestX = 0;
        int leftBestY = 0;
        int leftBestScore = 0;
        targetX = 0;
        targetY = 0;
        int downScore = 0;
        int downWeight = scoreCell(targetX, targetY);
        // Lines entering from the top edge: for each column x from 0 to 11, the untouched cells
        // among its first ten count, each weighted by the start cell's centrality scoreCell(x, 0).
        while (targetX < boardSize - 1) {
            for (int offset = 0; offset < 10; offset++) {
                if (((players[opponentIndex].board[targetX][targetY + offset] == 0 ? 1 : 0)
                        | (players[opponentIndex].board[targetX][targetY + offset] >= 2 ? 1 : 0) & (players[opponentIndex].board[targetX][targetY + offset] <= 5 ? 1 : 0)) != 0) {
                    downScore += downWeight;
                }
            }
            if (downScore > downBestScore) {
                downBestScore = downScore;
                downBestX = targetX;
            }
            targetX++;
            downWeight = scoreCell(targetX, targetY);
            downScore = 0;
        }
        // Lines entering from the right edge: for each row, ten cells toward smaller x.
        targetX = boardSize - 1;
        targetY = 0;
        int leftScore = 0;
        int leftWeight = scoreCell(targetX, targetY);
        while (targetY < boardSize - 1) {
            for (int offset = 0; offset < 10; offset++) {
                if (((players[opponentIndex].board[targetX - offset][targetY] == 0 ? 1 : 0)
                        | (players[opponentIndex].board[targetX - offset][targetY] >= 2 ? 1 : 0) & (players[opponentIndex].board[targetX - offset][targetY] <= 5 ? 1 : 0)) != 0) {
                    leftScore += leftWeight;
                }
            }
            if (leftScore > leftBestScore) {
                leftBestScore = leftScore;
                leftBestX = targetX;
                leftBestY = targetY;
            }
            targetY++;
            leftWeight = scoreCell(targetX, targetY);
            leftScore = 0;
        }
        // Lines entering from the bottom edge: for each column, ten cells toward smaller y.
        targetX = 0;
        targetY = boardSize - 1;
        int upScore = 0;
        int upWeight = scoreCell(targetX, targetY);
        while (targetX < boardSize - 1) {
            for (int offset = 0; offset < 10; offset++) {
                if (((players[opponentIndex].board[targetX][targetY - offset] == 0 ? 1 : 0)
                        | (players[opponentIndex].board[targetX][targetY - offset] >= 2 ? 1 : 0) & (players[opponentIndex].board[targetX][targetY - offset] <= 5 ? 1 : 0)) != 0) {
                    upScore += upWeight;
                }
            }
            if (upScore > upBestScore) {
                upBestScore = upScore;
                upBestX = targetX;
                upBestY = targetY;
            }
            targetX++;
            upWeight = scoreCell(targetX, targetY);
            upScore = 0;
        }
        // Lines entering from the left edge: for each row, ten cells toward larger x.
        targetX = 0;
        targetY = 0;
        int rightScore = 0;
        int rightWeight = scoreCell(targetX, targetY);
        while (targetY < boardSize - 1) {
            for (int offset = 0; offset < 10; offset++) {
                if (((players[opponentIndex].board[targetX + offset][targetY] == 0 ? 1 : 0)
                        | (players[opponentIndex].board[targetX + offset][targetY] >= 2 ? 1 : 0) & (players[opponentIndex].board[targetX + offset][targetY] <= 5 ? 1 : 0)) != 0) {
                    rightScore += rightWeight;
                }
            }
            if (rightScore > rightBestScore) {
                rightBestScore = rightScore;
                rightBestY = targetY;
            }
            targetY++;
            rightWeight = scoreCell(targetX, targetY);
            rightScore = 0;
        }
        // keepBest folds the four winners into one, taking a later one when it scores higher or,
        // on a tie, at random. The direction passed names the entry edge the way setStartCursor
        // and markWeaponArea read it: dirUp for the top, dirRight for the right, dirDown for the
        // bottom, dirLeft for the left.
        keepBest(rightBestScore, keepBest(upBestScore, keepBest(leftBestScore, keepBest(downBestScore, 0, downBestX, 0, dirUp, true), leftBestX, leftBestY, dirRight, true), upBestX, upBestY, dirDown, true), 0, rightBestY, dirLeft, true);
    }

    // Input del menu principale
    final void handleMainMenuInput() {
        // Left and right step menuChoice within 1..5; the label is canvas.texts[menuChoice].
        if (canvas.isKeyHeld(leftKey)) {
            canvas.clearKey(leftKey);
            if (menuChoice > 1) {
                menuChoice--;
            }
        }
        if (canvas.isKeyHeld(rightKey)) {
            canvas.clearKey(rightKey);
            if (menuChoice < 5) {
                menuChoice++;
            }
        }
        if (canvas.isKeyHeld(fireKey) | canvas.isKeyHeld(53)) {
            canvas.clearKey(fireKey);
            canvas.clearKey(53);
            // Choices: 1 closes the curtain and opens the mode menu with fresh players; 2 opens
            // the options; 3 and 4 show the help and about texts for the language; 5 ends the menu
            // loop and sets exitRequested so runGame quits.
            switch (menuChoice) {
                case 1:
                    canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                    canvas.curtainMode = curtainClosing;
                    animateScreenTransition();
                    canvas.curtainMode = curtainOpen;
                    modeMenuDone = false;
                    startNewRound(false);
                    gameModeScreen();
                    return;
                case 2:
                    optionsDone = false;
                    canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
                    canvas.drawTransitionNoText(1, 0, 0, 0);
                    optionsScreen();
                    return;
                case 3:
                    canvas.showScroller(new StringBuffer().append("/help0").append(Integer.toString(canvas.languageIndex)).append(".txt").toString(),
                            0, true);
                    return;
                case 4:
                    canvas.showScroller(new StringBuffer().append("/about0").append(Integer.toString(canvas.languageIndex)).append(".txt").toString(),
                            0, true);
                    return;
                case 5:
                    mainMenuDone = true;
                    exitRequested = true;
                    break;
                default:
                    break;
            }
        }
    }

    // Input del menu di scelta della modalita di gioco
    final void handleModeMenuInput() {
        // Left picks the quick game (1) and right the story (2); confirm keys act on the current
        // choice.
        if (canvas.isKeyHeld(leftKey)) {
            canvas.clearKey(leftKey);
            gameModality = 1;
        }
        if (canvas.isKeyHeld(rightKey)) {
            canvas.clearKey(rightKey);
            gameModality = 2;
        }
        if (canvas.isKeyHeld(fireKey) | canvas.isKeyHeld(53) | canvas.isKeyHeld(rightSoftKey)) {
            canvas.clearKey(fireKey);
            canvas.clearKey(53);
            canvas.clearKey(rightSoftKey);
            switch (gameModality) {
                // Quick game: the curtain is set closed at the middle and opens onto the
                // player-count screen.
                case 1:
                    canvas.curtainTop = canvas.centerY - canvas.getBobHeight(16);
                    canvas.curtainBottom = canvas.centerY + canvas.getBobHeight(17);
                    canvas.curtainMode = curtainOpening;
                    playerCountDone = false;
                    playerCountScreen();
                    break;
                // Story: a saved story is offered first. Unless one is being loaded, play starts
                // at era 1 with commander 1, the era's graphics and empty boards. The commander
                // screen follows either way.
                case 2:
                    offerSavedStory();
                    commanderMenuDone = false;
                    pauseDone = true;
                    if (!loadingStory) {
                        storyProgress = 0;
                        currentEra = 1;
                        players[currentPlayer].commander = 1;
                        resetMatch();
                        startNewRound(true);
                        canvas.drawTransitionNoText(1, 0, 0, 0);
                    }
                    commanderScreen(currentPlayer);
                    break;
                default:
                    break;
            }
        }
        // The left soft key returns to the main menu.
        if (canvas.isKeyHeld(leftSoftKey)) {
            canvas.clearKey(leftSoftKey);
            modeMenuDone = true;
            canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
            canvas.curtainMode = curtainOpening;
        }
    }

    // Input della scelta del numero di giocatori
    final void handlePlayerCountInput() {
        // Up and down choose one or two players.
        if (canvas.isKeyHeld(upKey)) {
            canvas.clearKey(upKey);
            if (playerCount > 1) {
                playerCount--;
            }
        }
        if (canvas.isKeyHeld(downKey)) {
            canvas.clearKey(downKey);
            if (playerCount < 2) {
                playerCount++;
            }
        }
        // Confirm goes to name entry for the current player; initNameEntry first loads the stored
        // name as the default.
        if (canvas.isKeyHeld(fireKey) | canvas.isKeyHeld(53) | canvas.isKeyHeld(rightSoftKey)) {
            canvas.clearKey(fireKey);
            canvas.clearKey(53);
            canvas.clearKey(rightSoftKey);
            canvas.curtainMode = curtainOpen;
            nameEntryDone = false;
            initNameEntry();
            enterPlayerName(currentPlayer);
        }
        // The left soft key closes and reopens the curtain and ends this screen.
        if (canvas.isKeyHeld(leftSoftKey)) {
            canvas.clearKey(leftSoftKey);
            playerCountDone = true;
            canvas.curtainMode = curtainClosing;
            animateScreenTransition();
            canvas.curtainMode = curtainOpen;
            animateScreenTransition();
        }
    }

    // Input dell'inserimento del nome del giocatore
    final void handleNameEntryInput(int player) {
        // Back, which is ignored while a story is being restored, ends this screen. In a quick
        // game it reloads the stored settings and clears the band; in the story it closes the
        // curtain.
        if (!loadingStory && canvas.isKeyHeld(leftSoftKey)) {
            canvas.clearKey(leftSoftKey);
            nameEntryDone = true;
            canvas.clearKeysOnRelease = true;
            switch (gameModality) {
                case 1:
                    canvas.graphics.setColor(0, 0, 0);
                    canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                    canvas.drawBob(16, canvas.centerX, 0, canvas.anchorTopCenter);
                    canvas.drawBob(17, canvas.centerX, canvas.canvasHeight, canvas.anchorBottomCenter);
                    canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
                    canvas.drawTransitionNoText(1, 0, 0, 0);
                    loadSettings();
                    canvas.curtainMode = curtainOpen;
                    break;
                case 2:
                    loadSettings();
                    nameEntryDone = true;
                    pauseDone = true;
                    canvas.curtainMode = curtainClosing;
                    animateScreenTransition();
                    canvas.curtainMode = curtainOpening;
                    break;
                default:
                    break;
            }
        }
        // Confirm, or a story being restored, commits the name.
        if (canvas.isKeyHeld(rightSoftKey) | canvas.isKeyHeld(fireKey) | loadingStory) {
            canvas.clearKey(rightSoftKey);
            canvas.clearKey(fireKey);
            canvas.clearKeysOnRelease = true;
            if (!loadingStory) {
                // Only player 1's name is saved as the default: always with one player, and with
                // two only while currentPlayer is entering.
                if (((playerCount == 1 ? 1 : 0) | (playerCount == 2 ? 1 : 0) & (player == currentPlayer ? 1 : 0)) != 0) {
                    saveSettings();
                }
                players[player].playerName = playerName;
                // Against the CPU (a one-player quick game, or any story game) the other side is
                // named "CPU".
                if (((gameModality == 1 ? 1 : 0) & (playerCount == 1 ? 1 : 0) & (player == currentPlayer ? 1 : 0) | (gameModality == 2 ? 1 : 0)) != 0) {
                    players[opponentIndex].playerName = "CPU";
                }
            }
            // The last name is in once there is one player, or when the second of two players has
            // finished. The quick game then moves on to the era choice, and the story sets up ship
            // placement, picks the CPU commander and shows the story text.
            if (((playerCount != 2 ? 1 : 0) | (playerCount == 2 ? 1 : 0) & (player == opponentIndex ? 1 : 0)) != 0) {
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                if (!loadingStory) {
                    canvas.curtainMode = curtainClosing;
                    animateScreenTransition();
                }
                switch (gameModality) {
                    case 1:
                        canvas.modeOneText = false;
                        canvas.curtainMode = curtainOpening;
                        eraSelectDone = false;
                        currentEra = 1;
                        eraSelectScreen();
                        break;
                    case 2:
                        shipIndex = 0;
                        shipOrientations[shipIndex] = VERTICAL;
                        shipXs[shipIndex] = boardSize >> 1;
                        shipYs[shipIndex] = boardSize >> 1;
                        clearBoard(player);
                        placementError = -1;
                        placementStep = 1;
                        shipLength = 5;
                        placementError = -1;
                        deploymentDone = false;
                        resetWobble = true;
                        pickCpuCommander(players[0].commander, -1);
                        canvas.curtainMode = curtainOpening;
                        storyScreenDone = false;
                        storyScreen();
                        break;
                    default:
                        break;
                }
                return;
            }
            // With two players, the second player's name is entered in a nested call of
            // enterPlayerName before this call returns.
            nameEntryDone = true;
            canvas.clearKeysOnRelease = true;
            // Con due giocatori si passa al nome del secondo
            if (playerCount == 2) {
                canvas.curtainMode = curtainOpen;
                nameEntryDone = false;
                enterPlayerName(opponentIndex);
                if (!leaveMatch) {
                    nameEntryDone = false;
                }
            }
        }
    }

    // Input del menu delle opzioni
    final void handleOptionsInput() {
        // Rows: 1 difficulty (left easy, right hard); 2 volume in steps of 10 within 0..100,
        // applied at once; 3 help on start (left on, right off); 4 save; 5 cancel. The soft keys
        // save (left) or cancel (right) from any row.
        if (canvas.isKeyHeld(leftKey)) {
            canvas.clearKey(leftKey);
            switch (optionsIndex) {
                case 1:
                    difficulty = 0;
                    break;
                case 2:
                    if (canvas.volumeLevel > 0) {
                        canvas.volumeLevel -= 10;
                    }
                    canvas.setVolume(1, canvas.volumeLevel);
                    break;
                case 3:
                    helpOnStart = true;
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyHeld(rightKey)) {
            canvas.clearKey(rightKey);
            switch (optionsIndex) {
                case 1:
                    difficulty = 1;
                    break;
                case 2:
                    if (canvas.volumeLevel < 100) {
                        canvas.volumeLevel += 10;
                    }
                    canvas.setVolume(1, canvas.volumeLevel);
                    break;
                case 3:
                    helpOnStart = false;
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyHeld(upKey)) {
            canvas.clearKey(upKey);
            if (optionsIndex > 1) {
                optionsIndex--;
            }
        }
        if (canvas.isKeyHeld(downKey)) {
            canvas.clearKey(downKey);
            if (optionsIndex < 5) {
                optionsIndex++;
            }
        }
        if (canvas.isKeyHeld(leftSoftKey)) {
            canvas.clearKey(leftSoftKey);
            saveSettings();
            optionsDone = true;
        }
        if (canvas.isKeyHeld(rightSoftKey)) {
            canvas.clearKey(rightSoftKey);
            loadSettings();
            optionsDone = true;
        }
        if (canvas.isKeyHeld(fireKey)) {
            canvas.clearKey(fireKey);
            if (optionsIndex == 4) {
                saveSettings();
                optionsDone = true;
            }
            if (optionsIndex == 5) {
                loadSettings();
                optionsDone = true;
            }
        }
    }

    // Stima l'orientamento della nave colpita in base alle celle vicine
    final void guessShipOrientation(int x, int y) {
        // Fills targetAxis for the run being added (slot originCount). It takes axis 0 if a hit
        // lies before or after the cell along the first index, else axis 1 if one lies along the
        // second, else axis 2. With axis 2, otherAxisTried is set at once because there is no
        // other axis to switch to.
        targetAxis[originCount] = -1;
        targetAxis[originCount] = checkHorizontalHit(x, y);
        if (targetAxis[originCount] == -1) {
            targetAxis[originCount] = checkVerticalHit(x, y);
        }
        otherAxisTried[originCount] = false;
        if (targetAxis[originCount] == -1) {
            targetAxis[originCount] = 2;
            otherAxisTried[originCount] = true;
        }
    }

    // Restituisce HORIZONTAL se una cella vicina sull'asse x e' gia' colpita, altrimenti -1
    final int checkHorizontalHit(int x, int y) {
        // Edge cells look only inward, so index x ± 1 stays on the board; a neighbour holding
        // 20..50 counts, whether or not its ship has sunk.
        if (x == 0) {
            if (((players[opponentIndex].board[x + 1][y] >= 20 ? 1 : 0) & (players[opponentIndex].board[x + 1][y] <= 50 ? 1 : 0)) != 0) {
                return HORIZONTAL;
            }
        } else if (x == boardSize - 1) {
            if (((players[opponentIndex].board[x - 1][y] >= 20 ? 1 : 0) & (players[opponentIndex].board[x - 1][y] <= 50 ? 1 : 0)) != 0) {
                return HORIZONTAL;
            }
        } else if (((x > 0 ? 1 : 0) & (x < boardSize - 1 ? 1 : 0)) != 0 && ((players[opponentIndex].board[x - 1][y] >= 20 ? 1 : 0)
                & (players[opponentIndex].board[x - 1][y] <= 50 ? 1 : 0)
                | (players[opponentIndex].board[x + 1][y] >= 20 ? 1 : 0) & (players[opponentIndex].board[x + 1][y] <= 50 ? 1 : 0)) != 0) {
            return HORIZONTAL;
        }
        return -1;
    }

    // Input del posizionamento delle navi
    final void handlePlacementInput(int player) {
        // Moving and turning only work while a ship is being placed (steps 1..4). Arrow keys are
        // not cleared, so a held key moves one cell per frame. The far-side limit depends on
        // orientation so the whole ship stays within 0..12.
        if (placementStep != 5) {
            if (canvas.isKeyHeld(upKey) && shipYs[shipIndex] > 0) {
                shipYs[shipIndex]--;
                placementError = -1;
            }
            if (canvas.isKeyHeld(downKey)) {
                switch (shipOrientations[shipIndex]) {
                    case 0:
                        if (shipYs[shipIndex] < boardSize - 1) {
                            shipYs[shipIndex]++;
                            placementError = -1;
                        }
                        break;
                    case 1:
                        // Example: a vertical 5-cell ship at y = 7 covers rows 7..11. Since 7 + 5
                        // = 12, it may move once more to 8 (rows 8..12), after which 8 + 5 = 13
                        // stops it.
                        if (shipYs[shipIndex] + shipLength <= boardSize - 1) {
                            shipYs[shipIndex]++;
                            placementError = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (canvas.isKeyHeld(leftKey) && shipXs[shipIndex] > 0) {
                shipXs[shipIndex]--;
                placementError = -1;
            }
            if (canvas.isKeyHeld(rightKey)) {
                switch (shipOrientations[shipIndex]) {
                    case 0:
                        if (shipXs[shipIndex] + shipLength <= boardSize - 1) {
                            shipXs[shipIndex]++;
                            placementError = -1;
                        }
                        break;
                    case 1:
                        if (shipXs[shipIndex] < boardSize - 1) {
                            shipXs[shipIndex]++;
                            placementError = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Rotazione della nave
            if (canvas.isKeyHeld(55)) {
                canvas.clearKey(55);
                // '7' turns the ship only if the turned ship still ends inside the board, i.e.
                // start + length - 1 ≤ 12.
                if (placementStep > 0) {
                    if (shipOrientations[shipIndex] == VERTICAL) {
                        if (shipXs[shipIndex] + shipLength - 1 <= boardSize - 1) {
                            shipOrientations[shipIndex] = HORIZONTAL;
                        }
                    } else if (shipYs[shipIndex] + shipLength - 1 <= boardSize - 1) {
                        shipOrientations[shipIndex] = VERTICAL;
                    }
                }
            }
        }
        // The left soft key works at every step.
        if (canvas.isKeyHeld(leftSoftKey)) {
            canvas.clearKey(leftSoftKey);
            // Back on the first ship abandons placement: the placement state and the board are
            // reset and this screen's loop ends, returning to the screen that opened it.
            if (placementStep == 1) {
                deploymentDone = true;
                placementStep = 1;
                shipIndex = 0;
                shipOrientations[shipIndex] = VERTICAL;
                shipXs[shipIndex] = boardSize >> 1;
                shipYs[shipIndex] = boardSize >> 1;
                clearBoard(currentPlayer);
                placementError = -1;
                shipLength = 5;
                canvas.drawTransitionNoText(1, 0, 0, 0);
                clearBoard(player);
                commanderMenuDone = false;
                pauseDone = true;
                if (loadingStory) {
                    resetFlags();
                }
            } else {
                // Annulla l'ultima nave posizionata
                if (placementStep != 5) {
                    // Back on a later step removes the previous ship. At step 5 the index already
                    // points at the last ship; otherwise the index and length step back to the
                    // ship before.
                    shipIndex--;
                    shipLength++;
                }
                placementStep--;
                updateShipCells(shipXs[shipIndex], shipYs[shipIndex], shipLength, shipOrientations[shipIndex], player, true);
                if (placementStep == 1) {
                    clearBoard(player);
                }
            }
        }
        // Fire, '5' or the right soft key confirm, depending on placementStep.
        if (canvas.isKeyHeld(fireKey) | canvas.isKeyHeld(53) | canvas.isKeyHeld(rightSoftKey)) {
            canvas.clearKey(fireKey);
            canvas.clearKey(53);
            canvas.clearKey(rightSoftKey);
            switch (placementStep) {
                // Step 0 restarts placement with the first ship in the middle.
                case 0:
                    shipIndex = 0;
                    shipOrientations[shipIndex] = VERTICAL;
                    shipXs[shipIndex] = boardSize >> 1;
                    shipYs[shipIndex] = boardSize >> 1;
                    clearBoard(currentPlayer);
                    placementError = -1;
                    placementStep = 1;
                    return;
                case 5:
                    // Tutte le navi posizionate: si avvia la partita o si passa al secondo giocatore
                    if (((playerCount == 1 ? 1 : 0) | (playerCount == 2 ? 1 : 0) & (player == opponentIndex ? 1 : 0) | (gameModality == 2 ? 1 : 0)) != 0) {
                        // All ships are down. The game starts when this was the last human
                        // placement (one player, the second of two, or the story); otherwise the
                        // second player places after a hand-over screen. Both sides receive their
                        // special weapon here.
                        players[0].specialAvailable = true;
                        players[1].specialAvailable = true;
                        canvas.curtainMode = curtainClosing;
                        canvas.suppressText = false;
                        canvas.modeOneText = false;
                        animateScreenTransition();
                        canvas.curtainMode = curtainOpening;
                        leaveMatch = false;
                        pendingMessage = 0;
                        showOpponent = false;
                        hudSwitchPending = false;
                        resetWobble = true;
                        specialLanded = false;
                        if (gameModality == 2) {
                            playerCount = 1;
                            prepareStoryOpponent();
                        }
                        // The CPU's ships are placed now in one-player games, on
                        // players[opponentIndex].
                        if (playerCount == 1) {
                            placeShipsRandomly();
                        }
                        canvas.setSoundOn(1, false);
                        canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                        // The help text is shown before quick games when help is on, and before
                        // the first story battle.
                        if (helpOnStart & gameModality == 1 | gameModality == 2 & storyProgress == 0 & helpOnStart) {
                            canvas.curtainMode = curtainOpen;
                            canvas.showScroller(new StringBuffer().append("/help0").append(Integer.toString(canvas.languageIndex)).append(".txt")
                                    .toString(), 0, true);
                            canvas.setSoundOn(1, false);
                            canvas.curtainMode = curtainClosing;
                            animateScreenTransition();
                            canvas.curtainMode = curtainOpening;
                        }
                        if (loadingStory & storyProgress == 0) {
                            if (debugLog) {
                                System.out.println("METTO LOADSTORY A FALSE");
                            }
                            loadingStory = false;
                        }
                        // debugLog is switched on here and gates startRound(1), which resets both
                        // fleets and the turn state; runMatch returns only once the match is left.
                        debugLog = true;
                        if (debugLog) {
                            startRound(1);
                        }
                        runMatch();
                        return;
                    }
                    // Hand-over to the second player, who then places on their own board.
                    canvas.curtainMode = curtainClosing;
                    animateScreenTransition();
                    canvas.curtainMode = curtainOpen;
                    showPlayerSwitch();
                    canvas.curtainMode = curtainOpening;
                    prepareBoard();
                    deploymentDone = false;
                    deploymentScreen(opponentIndex);
                    if (!leaveMatch) {
                        deploymentDone = false;
                    }
                    return;
                default:
                    {
                        // Verifica che le celle occupate dalla nave siano libere
                        int free = 1;
                        switch (shipOrientations[shipIndex]) {
                            case 0:
                                for (int offset = 0; offset < shipLength; offset++) {
                                    if (players[player].board[shipXs[shipIndex] + offset][shipYs[shipIndex]] != 0) {
                                        free = 0;
                                    }
                                }
                                break;
                            case 1:
                                for (int offset = 0; offset < shipLength; offset++) {
                                    if (players[player].board[shipXs[shipIndex]][shipYs[shipIndex] + offset] != 0) {
                                        free = 0;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // updateShipCells writes the size into the ship's cells and moves on to
                        // the next ship in the middle. The length shrinks 5, 4, 3, 2, and each new
                        // ship starts vertical.
                        if (free != 0) {
                            updateShipCells(shipXs[shipIndex], shipYs[shipIndex], shipLength, shipOrientations[shipIndex], player, false);
                            placementStep++;
                            if (placementStep <= 4) {
                                shipLength--;
                                shipOrientations[shipIndex] = VERTICAL;
                            }
                            placementError = -1;
                            return;
                        }
                        // Blocked: placementError 0 starts the red-frame countdown in
                        // deploymentScreen.
                        placementError = 0;
                        break;
                    }
            }
        }
    }

    // Restituisce VERTICAL se una cella vicina sull'asse y e' gia' colpita, altrimenti -1
    final int checkVerticalHit(int x, int y) {
        // Same tests as checkHorizontalHit, along the second board index.
        if (y == 0) {
            if (((players[opponentIndex].board[x][y + 1] >= 20 ? 1 : 0) & (players[opponentIndex].board[x][y + 1] <= 50 ? 1 : 0)) != 0) {
                return VERTICAL;
            }
        } else if (y == boardSize - 1) {
            if (((players[opponentIndex].board[x][y - 1] >= 20 ? 1 : 0) & (players[opponentIndex].board[x][y - 1] <= 50 ? 1 : 0)) != 0) {
                return VERTICAL;
            }
        } else if (((y > 0 ? 1 : 0) & (y < boardSize - 1 ? 1 : 0)) != 0 && ((players[opponentIndex].board[x][y - 1] >= 20 ? 1 : 0)
                & (players[opponentIndex].board[x][y - 1] <= 50 ? 1 : 0)
                | (players[opponentIndex].board[x][y + 1] >= 20 ? 1 : 0) & (players[opponentIndex].board[x][y + 1] <= 50 ? 1 : 0)) != 0) {
            return VERTICAL;
        }
        return -1;
    }

    // Input della mira durante il turno
    final void handleAimInput() {
        // Arrows are cleared after use, so aiming moves one step per key press; the commander
        // decides which mover handles the key.
        if (canvas.isKeyHeld(upKey)) {
            canvas.clearKey(upKey);
            switch (players[currentPlayer].commander) {
                case 1:
                    moveCrossAim(dirUp);
                    break;
                case 2:
                    moveStrikeAim(dirUp);
                    break;
                case 3:
                    moveLineAim(dirUp);
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyHeld(rightKey)) {
            canvas.clearKey(rightKey);
            switch (players[currentPlayer].commander) {
                case 1:
                    moveCrossAim(dirRight);
                    break;
                case 2:
                    moveStrikeAim(dirRight);
                    break;
                case 3:
                    moveLineAim(dirRight);
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyHeld(downKey)) {
            canvas.clearKey(downKey);
            switch (players[currentPlayer].commander) {
                case 1:
                    moveCrossAim(dirDown);
                    break;
                case 2:
                    moveStrikeAim(dirDown);
                    break;
                case 3:
                    moveLineAim(dirDown);
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyHeld(leftKey)) {
            canvas.clearKey(leftKey);
            switch (players[currentPlayer].commander) {
                case 1:
                    moveCrossAim(dirLeft);
                    break;
                case 2:
                    moveStrikeAim(dirLeft);
                    break;
                case 3:
                    moveLineAim(dirLeft);
                    break;
                default:
                    break;
            }
        }
        // Fire launches on the second press (aimStage 1), or on the first for the cross, which has
        // no turning step. For commanders 2 and 3 the first press fixes the direction and switches
        // to moving. Launching queues message 6 and marks the weapon's cells.
        if (canvas.isKeyHeld(fireKey) | canvas.isKeyHeld(53)) {
            canvas.clearKey(fireKey);
            canvas.clearKey(53);
            if (((aimStage == 1 ? 1 : 0) | (players[currentPlayer].commander == 1 ? 1 : 0)) != 0) {
                players[currentPlayer].specialLaunched = true;
                players[currentPlayer].aiming = false;
                pendingMessage = 6;
                markWeaponArea();
            } else {
                aimStage = 1;
            }
        }
        // '7' at stage 0, or with the cross, leaves aiming and resets the aim; at stage 1 it
        // returns to turning.
        if (canvas.isKeyHeld(55)) {
            canvas.clearKey(55);
            if (((aimStage == 0 ? 1 : 0) | (players[currentPlayer].commander == 1 ? 1 : 0)) != 0) {
                players[currentPlayer].aiming = false;
                pendingMessage = 0;
                cancelAim();
                return;
            }
            aimStage = 0;
        }
    }

    // Input della schermata della storia; lastPage indica l'ultima pagina del testo
    final void handleStoryInput(boolean lastPage) {
        // Confirm skips to ship placement. After every second battle (storyProgress 2, 4, ...) the
        // era advances; while it is still 1..3, the new era's graphics and a fresh enemy commander
        // are prepared first.
        if (canvas.isKeyHeld(53) | canvas.isKeyHeld(fireKey) | canvas.isKeyHeld(rightSoftKey) | loadingStory) {
            canvas.clearKey(53);
            canvas.clearKey(fireKey);
            canvas.clearKey(rightSoftKey);
            if (!loadingStory) {
                prepareBoard();
                deploymentDone = false;
                if (((storyProgress % 2 == 0 ? 1 : 0) & (storyProgress != 0 ? 1 : 0)) != 0) {
                    currentEra++;
                    if (currentEra <= 3) {
                        canvas.drawTransitionNoText(1, 0, 0, 0);
                        resetMatch();
                        prepareStoryLevel();
                        deploymentScreen(0);
                    }
                } else {
                    canvas.drawTransitionNoText(1, 0, 0, 0);
                    deploymentScreen(0);
                }
            } else {
                deploymentDone = false;
                deploymentScreen(0);
            }
        }
        // Right turns the page with a fade-out, or on the last page acts like confirm.
        if (canvas.isKeyHeld(rightKey)) {
            canvas.clearKey(rightKey);
            pageStep = 1;
            if (!lastPage) {
                if (fadeState == 0) {
                    fadeState = 2;
                }
            } else {
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                prepareBoard();
                deploymentDone = false;
                if (((storyProgress % 2 == 0 ? 1 : 0) & (storyProgress != 0 ? 1 : 0)) != 0) {
                    currentEra++;
                    if (currentEra <= 3) {
                        canvas.drawTransitionNoText(1, 0, 0, 0);
                        resetMatch();
                        prepareStoryLevel();
                        deploymentScreen(0);
                    }
                } else {
                    canvas.drawTransitionNoText(1, 0, 0, 0);
                    deploymentScreen(0);
                }
            }
        }
        // Left goes back one page, except on the first.
        if (canvas.isKeyHeld(leftKey)) {
            canvas.clearKey(leftKey);
            if (storyPage > 0) {
                pageStep = -1;
                fadeState = 2;
            }
        }
        // The left soft key unwinds to the main menu.
        if (canvas.isKeyHeld(leftSoftKey)) {
            canvas.clearKey(leftSoftKey);
            resetFlags();
            storyScreenDone = true;
        }
    }

    // Chiude il messaggio a schermo
    final void handleMessageInput() {
        // '0' or fire closes the press-0 box shown while showOpponent is set, and redraws what the
        // box covered.
        if (canvas.isKeyHeld(48) | canvas.isKeyHeld(fireKey)) {
            canvas.clearKey(48);
            canvas.clearKey(fireKey);
            showOpponent = false;
            closeMessage();
        }
    }

    // Hit ship cells hold values 20..50, the tens digit being the ship's size.
    // True when the cell is a hit with no hit cell to its left or above, on a ship that is still afloat.
    final boolean startsHitRun(int x, int y) {
        // neighbours stays -1 unless the cell is a hit on a live ship, and each hit neighbour on
        // the left or above adds 1.
        int neighbours = -1;
        int cell;
        if ((cell = players[opponentIndex].board[x][y]) >= 20 & cell <= 50) {
            if (players[opponentIndex].shipHealth[cell / 10 - 2] > 0) {
                neighbours = 0;
            }
            int leftCell;
            if (x > 0 && ((leftCell = players[opponentIndex].board[x - 1][y]) >= 20 & leftCell <= 50)
                    && players[opponentIndex].shipHealth[cell / 10 - 2] > 0) {
                neighbours++;
            }
            int aboveCell;
            if (y > 0 && ((aboveCell = players[opponentIndex].board[x][y - 1]) >= 20 & aboveCell <= 50)
                    && players[opponentIndex].shipHealth[cell / 10 - 2] > 0) {
                neighbours++;
            }
        }
        // Example: a horizontal ship hit at (4,7) and (5,7). (4,7) starts a run; (5,7) does not,
        // because the cell before it is a hit. A sunk ship's cells never start one.
        if (neighbours == 0) {
            return true;
        }
        return false;
    }

    /**
     * Commander screen input for one player. Left and right pick commander 1..3, with the captain
     * name index following; back leaves the screen; confirm, or a story being restored, moves on.
     */
    final void handleSetupInput(int player) {
        if (!loadingStory) {
            if (canvas.isKeyHeld(leftKey)) {
                canvas.clearKey(leftKey);
                if (players[player].commander > 1) {
                    players[player].commander--;
                    captainChoice--;
                }
            }
            if (canvas.isKeyHeld(rightKey)) {
                canvas.clearKey(rightKey);
                if (players[player].commander < 3) {
                    players[player].commander++;
                    captainChoice++;
                }
            }
            if (canvas.isKeyHeld(leftSoftKey)) {
                canvas.clearKey(leftSoftKey);
                commanderMenuDone = true;
                if (gameModality == 1) {
                    canvas.drawTransitionNoText(1, 0, 0, 0);
                } else {
                    canvas.curtainMode = curtainOpen;
                    animateScreenTransition();
                    canvas.curtainMode = curtainClosing;
                    animateScreenTransition();
                    canvas.curtainMode = curtainOpen;
                }
            }
        }
        // 53 is the key code of the '5' key
        if (canvas.isKeyHeld(rightSoftKey) | canvas.isKeyHeld(53) | canvas.isKeyHeld(fireKey) | loadingStory) {
            // The right soft key, '5' or fire confirm the chosen commander.
            canvas.clearKey(rightSoftKey);
            canvas.clearKey(53);
            canvas.clearKey(fireKey);
            switch (gameModality) {
                case 1:
                    // Quick game, after the only or the second human commander: ship placement
                    // starts for the current player, and with one human the CPU gets a commander
                    // other than player 1's.
                    if (playerCount == 1 | playerCount == 2 & player == opponentIndex) {
                        canvas.drawTransitionNoText(1, 0, 0, 0);
                        shipIndex = 0;
                        shipOrientations[shipIndex] = VERTICAL;
                        shipXs[shipIndex] = boardSize >> 1;
                        shipYs[shipIndex] = boardSize >> 1;
                        clearBoard(player);
                        placementError = -1;
                        placementStep = 1;
                        shipLength = 5;
                        placementError = -1;
                        deploymentDone = false;
                        resetWobble = true;
                        if (playerCount == 1) {
                            pickCpuCommander(players[0].commander, -1);
                        }
                        showHelpText = true;
                        deploymentScreen(currentPlayer);
                        return;
                    }
                    // After the first of two players' commanders, the second player's commander
                    // screen runs nested.
                    if (playerCount == 2) {
                        commanderMenuDone = false;
                        pauseDone = true;
                        canvas.drawTransitionNoText(1, 0, 0, 0);
                        commanderScreen(opponentIndex);
                        if (!leaveMatch) {
                            commanderMenuDone = false;
                            pauseDone = true;
                        }
                    }
                    return;
                case 2:
                    // Story restore: records 6..14 are read, the era's graphics and parameters
                    // reloaded and both boards emptied, and then name entry is passed through
                    // without drawing.
                    if (loadingStory) {
                        loadStoryState();
                        if (debugLog) {
                            System.out.println("Dopo LOADSTORYSTATE");
                            System.out.println(new StringBuffer().append("GameMode: ").append(playerCount).toString());
                            System.out.println(new StringBuffer().append("GameModality: ").append(gameModality).toString());
                            System.out.println(new StringBuffer().append("GameType: ").append(currentEra).toString());
                            System.out.println(new StringBuffer().append("nBattle: ").append(storyProgress).toString());
                        }
                        pendingMessage = 0;
                        loadBattleAssets();
                        configureLevel();
                        startNewRound(true);
                    }
                    if (!loadingStory) {
                        canvas.curtainMode = curtainOpen;
                        animateScreenTransition();
                        canvas.curtainMode = curtainClosing;
                        animateScreenTransition();
                        canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                        canvas.drawBob(16, canvas.centerX, 0, canvas.anchorTopCenter);
                        canvas.drawBob(17, canvas.centerX, canvas.canvasHeight, canvas.anchorBottomCenter);
                        drawFrameOverlay();
                        canvas.curtainMode = curtainOpening;
                        loadBattleAssets();
                    }
                    nameEntryDone = false;
                    enterPlayerName(currentPlayer);
                    break;
                default:
                    break;
            }
        }
    }

    // Scans the target board for the four strike patterns and keeps the spot
    // covering the most untouched water.
    final void chooseAirStrikeTarget() {
        int bestUpX = 0;
        int bestUpY = 0;
        int bestUpScore = 0;
        int bestLeftX = 0;
        int bestLeftY = 0;
        int bestLeftScore = 0;
        int bestDownX = 0;
        int bestDownY = 0;
        int bestDownScore = 0;
        int bestRightX = 0;
        int bestRightY = 0;
        int bestRightScore = 0;
        // Pattern entering from below: centre (x,y), (x±2,y), (x±1,y-1) and (x±3,y-1), a
        // seven-cell zigzag. Centres run x 3..9 and y 1..12, so every offset stays on the board.
        // Only water cells (0) count.
        targetX = 3;
        targetY = 1;
        int score = 0;
        int weight = scoreCell(targetX, targetY);
        boolean done = false;
        while (!done) {
            // This first test assigns rather than adds; score was set back to 0 at the end of the
            // previous spot.
            if (players[opponentIndex].board[targetX][targetY] == 0) {
                score = 0 + weight;
            }
            if (players[opponentIndex].board[targetX - 1][targetY - 1] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX - 2][targetY] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX - 3][targetY - 1] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX + 1][targetY - 1] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX + 2][targetY] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX + 3][targetY - 1] == 0) {
                score += weight;
            }
            if (score > bestUpScore) {
                bestUpScore = score;
                bestUpX = targetX;
                bestUpY = targetY;
            }
            if (targetX < boardSize - 4) {
                targetX++;
            } else if (targetY < boardSize - 1) {
                targetY++;
                targetX = 3;
            }
            if (targetX == boardSize - 4 & targetY == boardSize - 1) {
                done = true;
            }
            weight = scoreCell(targetX, targetY);
            score = 0;
        }
        // Zigzag to the right: (x,y), (x,y±2), (x+1,y±1) and (x+1,y±3), with x 0..11 and y 3..9.
        targetX = 0;
        targetY = 3;
        score = 0;
        weight = scoreCell(targetX, targetY);
        done = false;
        while (!done) {
            if (players[opponentIndex].board[targetX][targetY] == 0) {
                score = 0 + weight;
            }
            if (players[opponentIndex].board[targetX + 1][targetY - 1] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX][targetY - 2] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX + 1][targetY - 3] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX + 1][targetY + 1] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX][targetY + 2] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX + 1][targetY + 3] == 0) {
                score += weight;
            }
            if (score > bestRightScore) {
                bestRightScore = score;
                bestRightX = targetX;
                bestRightY = targetY;
            }
            if (targetX < boardSize - 2) {
                targetX++;
            } else if (targetY < boardSize - 4) {
                targetY++;
                targetX = 0;
            }
            if (targetX == boardSize - 2 & targetY == boardSize - 4) {
                done = true;
            }
            weight = scoreCell(targetX, targetY);
            score = 0;
        }
        // Pattern entering from above: (x,y), (x±2,y), (x±1,y+1) and (x±3,y+1), with x 3..9 and y
        // 0..11.
        targetX = 3;
        targetY = 0;
        score = 0;
        weight = scoreCell(targetX, targetY);
        done = false;
        while (!done) {
            if (players[opponentIndex].board[targetX][targetY] == 0) {
                score = 0 + weight;
            }
            if (players[opponentIndex].board[targetX - 1][targetY + 1] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX - 2][targetY] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX - 3][targetY + 1] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX + 1][targetY + 1] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX + 2][targetY] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX + 3][targetY + 1] == 0) {
                score += weight;
            }
            if (score > bestDownScore) {
                bestDownScore = score;
                bestDownX = targetX;
                bestDownY = targetY;
            }
            if (targetX < boardSize - 4) {
                targetX++;
            } else if (targetY < boardSize - 2) {
                targetY++;
                targetX = 3;
            }
            if (targetX == boardSize - 4 & targetY == boardSize - 2) {
                done = true;
            }
            weight = scoreCell(targetX, targetY);
            score = 0;
        }
        // Zigzag to the left: (x,y), (x,y±2), (x-1,y±1) and (x-1,y±3), with x 1..12 and y 3..9.
        targetX = 1;
        targetY = 3;
        score = 0;
        weight = scoreCell(targetX, targetY);
        done = false;
        while (!done) {
            if (players[opponentIndex].board[targetX][targetY] == 0) {
                score = 0 + weight;
            }
            if (players[opponentIndex].board[targetX - 1][targetY - 1] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX][targetY - 2] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX - 1][targetY - 3] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX - 1][targetY + 1] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX][targetY + 2] == 0) {
                score += weight;
            }
            if (players[opponentIndex].board[targetX - 1][targetY + 3] == 0) {
                score += weight;
            }
            if (score > bestLeftScore) {
                bestLeftScore = score;
                bestLeftX = targetX;
                bestLeftY = targetY;
            }
            if (targetX < boardSize - 1) {
                targetX++;
            } else if (targetY < boardSize - 4) {
                targetY++;
                targetX = 1;
            }
            if (targetX == boardSize - 1 & targetY == boardSize - 4) {
                done = true;
            }
            weight = scoreCell(targetX, targetY);
            score = 0;
        }
        // Chains the four results without random ties, so an equal later pattern does not replace
        // an earlier one. targetX, targetY and direction are left set for markWeaponArea, which
        // marks these same offsets.
        keepBest(bestLeftScore,
                keepBest(bestDownScore,
                        keepBest(bestRightScore,
                                keepBest(bestUpScore, 0, bestUpX, bestUpY, dirUp, false),
                                bestRightX, bestRightY, dirRight, false),
                        bestDownX, bestDownY, dirDown, false),
                bestLeftX, bestLeftY, dirLeft, false);
    }

    /**
     * Called when '7' starts aiming. chooseDirection sets the start position. The cross must then
     * sit two cells from every edge, and the zigzag facing dirUp needs x 3..9 and y ≥ 1. A failure
     * queues message 8 and aiming does not start; the line weapon always fits.
     */
    final boolean isAimValid() {
        chooseDirection();
        boolean valid = false;
        switch (players[currentPlayer].commander) {
            case 1:
                if (targetY >= 2 & targetY < boardSize - 2 & targetX < boardSize - 2 & targetX >= 2) {
                    valid = true;
                    break;
                }
                pendingMessage = 8;
                break;
            case 2:
                if (direction == dirUp) {
                    if (targetX >= 3 & targetX <= boardSize - 1 - 3 & targetY >= 1) {
                        valid = true;
                        break;
                    }
                    pendingMessage = 8;
                }
                break;
            case 3:
                valid = true;
                break;
            default:
                break;
        }
        return valid;
    }

    // Takes the new spot when it scores higher; on a tie, optionally at random.
    final int keepBest(int score, int bestScore, int spotX, int spotY, int spotDirection, boolean randomOnTie) {
        if (score > bestScore) {
            bestScore = score;
            this.targetX = spotX;
            this.targetY = spotY;
            this.direction = spotDirection;
        } else if (score == bestScore & randomOnTie && canvas.randomInt(10) >= 5) {
            bestScore = score;
            this.targetX = spotX;
            this.targetY = spotY;
            this.direction = spotDirection;
        }
        return bestScore;
    }

    /**
     * Scans the whole board, first index outer, and records every cell that starts a hit run,
     * guessing each run's axis. The arrays hold ten runs. originIndex goes back to the first run.
     */
    final void collectHitRuns() {
        scanX = 0;
        scanY = 0;
        originCount = 0;
        while (scanX < boardSize) {
            while (scanY < boardSize) {
                if (startsHitRun(scanX, scanY)) {
                    originXs[originCount] = scanX;
                    originYs[originCount] = scanY;
                    guessShipOrientation(scanX, scanY);
                    originCount++;
                }
                scanY++;
            }
            scanY = 0;
            scanX++;
        }
        originIndex = 0;
        targetsStale = false;
    }

    // Draws small triangular arrows at the left and/or right screen edge.
    final void drawArrows(int x, int y, boolean left, boolean right, int red, int green, int blue) {
        if (!canvas.drawEnabled) {
            return;
        }
        canvas.graphics.setColor(red, green, blue);
        if (left) {
            canvas.graphics.drawLine(x, y, x, y + 7);
            canvas.graphics.drawLine(x - 1, y + 1, x - 1, y + 6);
            canvas.graphics.drawLine(x - 2, y + 2, x - 2, y + 5);
            canvas.graphics.drawLine(x - 3, y + 3, x - 3, y + 4);
        }
        if (right) {
            canvas.graphics.drawLine(canvas.canvasWidth - x, y, canvas.canvasWidth - x, y + 7);
            canvas.graphics.drawLine(canvas.canvasWidth - (x - 1), y + 1, canvas.canvasWidth - (x - 1), y + 6);
            canvas.graphics.drawLine(canvas.canvasWidth - (x - 2), y + 2, canvas.canvasWidth - (x - 2), y + 5);
            canvas.graphics.drawLine(canvas.canvasWidth - (x - 3), y + 3, canvas.canvasWidth - (x - 3), y + 4);
        }
    }

    /**
     * Blocking yes/no question about continuing a saved story. The left soft key declines. Confirm
     * sets loadingStory, empties the players, and rewinds progress and chapter; loadStoryState
     * later overwrites them from the records.
     */
    final void showLoadStoryPrompt() {
        boolean answered = false;
        loadingStory = false;
        while (!answered) {
            canvas.setFont(0, 1, 16);
            drawOutlinedText(canvas.centerX, 25, new StringBuffer().append(canvas.texts[30]).append(" ").append(canvas.texts[43]).toString(), 0);
            canvas.graphics.setColor(255, 174, 0);
            canvas.drawText(1, canvas.centerX, 25, new StringBuffer().append(canvas.texts[30]).append(" ").append(canvas.texts[43]).toString(), 0);
            canvas.graphics.setColor(250, 250, 250);
            canvas.setFont(0, 1, 8);
            canvas.graphics.setColor(0, 0, 0);
            canvas.graphics.fillRect(0, canvas.canvasHeight - 16, canvas.canvasWidth, 16);
            // pulsing grey band behind the question
            int shade = canvas.absolute(canvas.sin((int) (System.currentTimeMillis() / 10L % 360L)));
            canvas.graphics.setColor(shade, shade, shade);
            canvas.graphics.fillRect(0, canvas.centerY - 10, canvas.canvasWidth, 18);
            canvas.graphics.setColor(255, 255, 255);
            canvas.drawText(0, 4, canvas.canvasHeight - 1, canvas.texts[42], 2);
            canvas.drawText(0, canvas.canvasWidth - 4, canvas.canvasHeight - 1, canvas.texts[41], -2);
            canvas.drawText(0, canvas.centerX, canvas.centerY - 6,
                    new StringBuffer().append(canvas.texts[49]).append(" ").append(canvas.texts[45]).append(" ?").toString(), 0);
            if (canvas.isKeyHeld(leftSoftKey)) {
                canvas.clearKey(leftSoftKey);
                answered = true;
                loadingStory = false;
            }
            if (canvas.isKeyHeld(rightSoftKey) | canvas.isKeyHeld(53) | canvas.isKeyHeld(fireKey)) {
                canvas.clearKey(rightSoftKey);
                canvas.clearKey(53);
                canvas.clearKey(fireKey);
                answered = true;
                System.out.println("METTO LOADSTORY A TRUE");
                loadingStory = true;
                startNewRound(false);
                storyProgress = 0;
                storyChapter = 1;
            }
            redrawFrame();
            canvas.frameDelay(110);
        }
    }

    // Moves the strike plane and its shadow across the field, drawing the propellers.
    final void drawAirStrike() {
        if (!canvas.drawEnabled) {
            return;
        }
        if (propellerTime == 0L) {
            propellerTime = System.currentTimeMillis();
            propellerFrame = 0;
        }
        // pixelX/pixelY locate the aimed cell from cellCol = targetX + 2 and cellRow = targetY +
        // 2, which markWeaponArea sets.
        pixelX = boardX + cellWidth * (cellCol - 2) + (cellCol - 1);
        pixelY = boardY + cellHeight * (cellRow - 1) + (cellRow - 1);
        canvas.pushClip();
        canvas.graphics.setClip(boardLeft, boardTop, clipWidth, clipHeight);
        int frameOffset = 0;
        // Up and down strikes fly upward from below the screen. The plane moves a third of a cell
        // per frame and its shadow a quarter, so the shadow lags behind. The cells land once the
        // plane passes the target row, and the turn ends when the shadow leaves the top of the
        // board.
        if (direction == 1 | direction == 3) {
            shellY -= cellHeight / 3;
            trailY -= cellHeight / 4;
            canvas.drawBobCell(44, 6, trailX, trailY, 0, 0);
            if (shellY <= pixelY) {
                specialLanded = true;
                players[currentPlayer].shotsLanding = true;
            }
            if (trailY + canvas.getBobHeight(44) / 3 < boardTop) {
                animDone = true;
                pendingMessage = 9;
                resetCounters();
                roundOver = true;
                players[currentPlayer].shotsAimed = 0;
                players[currentPlayer].specialCells = 0;
                specialLanded = false;
                players[currentPlayer].shotsLanding = false;
                turnCount = 0;
            }
        } else {
            // Left and right strikes fly leftward from the right edge in the same way, using the
            // sideways frames (frameOffset 4).
            frameOffset = 4;
            shellX -= cellWidth / 3;
            trailX -= cellWidth / 4;
            canvas.drawBobCell(44, 10, trailX, trailY, 0, 0);
            if (shellX <= pixelX + cellWidth * 3) {
                specialLanded = true;
                players[currentPlayer].shotsLanding = true;
            }
            if (trailX + canvas.getBobWidth(44) / 3 < boardLeft) {
                animDone = true;
                pendingMessage = 9;
                resetCounters();
                roundOver = true;
                players[currentPlayer].shotsAimed = 0;
                players[currentPlayer].specialCells = 0;
                specialLanded = false;
                players[currentPlayer].shotsLanding = false;
                turnCount = 0;
            }
        }
        canvas.drawBobCell(44, 5 + frameOffset, shellX, shellY, 0, 0);
        // The propellers swap frames every 100 ms; four are drawn at fixed offsets around the
        // plane.
        if (System.currentTimeMillis() >= propellerTime + 100L) {
            propellerTime = System.currentTimeMillis();
            if (propellerFrame == 0) {
                propellerFrame = 1;
            } else {
                propellerFrame = 0;
            }
        }
        switch (frameOffset) {
            case 0:
                canvas.drawBobCell(44, 7 + frameOffset + propellerFrame, shellX - 39 + (1 - propellerFrame), shellY - 20, 0, 0);
                canvas.drawBobCell(44, 7 + frameOffset + propellerFrame, shellX - 21 + (1 - propellerFrame), shellY - 23, 0, 0);
                canvas.drawBobCell(44, 7 + frameOffset + propellerFrame, shellX + 38 + (1 - propellerFrame), shellY - 20, 0, 0);
                canvas.drawBobCell(44, 7 + frameOffset + propellerFrame, shellX + 20 + (1 - propellerFrame), shellY - 23, 0, 0);
                break;
            case 4:
                canvas.drawBobCell(44, 7 + frameOffset + propellerFrame, shellX - 20, shellY + 38 + (1 - propellerFrame), 0, 0);
                canvas.drawBobCell(44, 7 + frameOffset + propellerFrame, shellX - 23, shellY + 20 + (1 - propellerFrame), 0, 0);
                canvas.drawBobCell(44, 7 + frameOffset + propellerFrame, shellX - 20, shellY - 39 + (1 - propellerFrame), 0, 0);
                canvas.drawBobCell(44, 7 + frameOffset + propellerFrame, shellX - 23, shellY - 21 + (1 - propellerFrame), 0, 0);
                break;
            default:
                break;
        }
        canvas.popClip();
    }

    // Highlights the cells the strike will cover: a zigzag of seven cells along
    // the aim line, every other cell shifted one row or column to the chosen side.
    final void drawStrikeArea() {
        int x = this.targetX;
        int y = this.targetY;
        int cell;
        // Only untouched cells get a mark. The image is 36 or 37 depending on aimStage, so turning
        // and moving look different.
        if ((cell = players[opponentIndex].board[x][y]) == 0 | cell >= 2 & cell <= 5) {
            canvas.drawBob(36 + aimStage, boardX + this.cellWidth * x + x - 1, boardY + this.cellHeight * y + y - 1, canvas.anchorTopLeft);
        }
        // For a left or right pattern the cells run up and down the column, with the first and
        // third step each way shifted one column toward the pattern's side. Example: target (5,6)
        // facing right marks (5,6), (6,7), (5,8), (6,9), (6,5), (5,4) and (6,3).
        if (direction == dirLeft | direction == dirRight) {
            int downX = this.targetX;
            int downY = this.targetY;
            int shifted = 1;
            for (int step = 0; step < 3; step++) {
                downY++;
                int downCell = players[opponentIndex].board[downX][downY];
                int offsetX;
                if (shifted != 0) {
                    offsetX = this.cellWidth;
                    if (direction == dirRight) {
                        downCell = players[opponentIndex].board[downX + 1][downY];
                    }
                    if (direction == dirLeft) {
                        offsetX = -offsetX;
                        downCell = players[opponentIndex].board[downX - 1][downY];
                    }
                    shifted = 0;
                } else {
                    shifted = 1;
                    offsetX = 0;
                }
                if (downCell == 0 | downCell >= 2 & downCell <= 5) {
                    canvas.drawBob(36 + aimStage, boardX + this.cellWidth * downX + downX - 1 + offsetX, boardY + this.cellHeight * downY + downY - 1 + 0, canvas.anchorTopLeft);
                }
            }
            int upShifted = 1;
            int upX = this.targetX;
            int upY = this.targetY;
            for (int step = 0; step < 3; step++) {
                upY--;
                int upCell = players[opponentIndex].board[upX][upY];
                int offsetX;
                if (upShifted != 0) {
                    offsetX = this.cellWidth;
                    if (direction == dirRight) {
                        upCell = players[opponentIndex].board[upX + 1][upY];
                    }
                    if (direction == dirLeft) {
                        offsetX = -offsetX;
                        upCell = players[opponentIndex].board[upX - 1][upY];
                    }
                    upShifted = 0;
                } else {
                    upShifted = 1;
                    offsetX = 0;
                }
                if (upCell == 0 | upCell >= 2 & upCell <= 5) {
                    canvas.drawBob(36 + aimStage, boardX + this.cellWidth * upX + upX - 1 + offsetX, boardY + this.cellHeight * upY + upY - 1 + 0, canvas.anchorTopLeft);
                }
            }
            return;
        }
        // For an up or down pattern the cells run along the row, with the first and third step
        // each way shifted one row up (dirUp) or down (dirDown).
        int shifted = 1;
        int leftX = this.targetX;
        int leftY = this.targetY;
        for (int step = 0; step < 3; step++) {
            leftX--;
            int leftCell = players[opponentIndex].board[leftX][leftY];
            int offsetY;
            if (shifted != 0) {
                offsetY = this.cellHeight;
                if (direction == dirDown) {
                    leftCell = players[opponentIndex].board[leftX][leftY + 1];
                }
                if (direction == dirUp) {
                    offsetY = -offsetY;
                    leftCell = players[opponentIndex].board[leftX][leftY - 1];
                }
                shifted = 0;
            } else {
                shifted = 1;
                offsetY = 0;
            }
            if (leftCell == 0 | leftCell >= 2 & leftCell <= 5) {
                canvas.drawBob(36 + aimStage, boardX + this.cellWidth * leftX + leftX - 1 + 0, boardY + this.cellHeight * leftY + leftY - 1 + offsetY, canvas.anchorTopLeft);
            }
        }
        int rightShifted = 1;
        int rightX = this.targetX;
        int rightY = this.targetY;
        for (int step = 0; step < 3; step++) {
            rightX++;
            int rightCell = players[opponentIndex].board[rightX][rightY];
            int offsetY;
            if (rightShifted != 0) {
                offsetY = this.cellHeight;
                if (direction == dirDown) {
                    rightCell = players[opponentIndex].board[rightX][rightY + 1];
                }
                if (direction == dirUp) {
                    offsetY = -offsetY;
                    rightCell = players[opponentIndex].board[rightX][rightY - 1];
                }
                rightShifted = 0;
            } else {
                rightShifted = 1;
                offsetY = 0;
            }
            if (rightCell == 0 | rightCell >= 2 & rightCell <= 5) {
                canvas.drawBob(36 + aimStage, boardX + this.cellWidth * rightX + rightX - 1 + 0, boardY + this.cellHeight * rightY + rightY - 1 + offsetY, canvas.anchorTopLeft);
            }
        }
    }

    // Draws every cell of the opponent's grid according to its state code.
    final void drawBoard() {
        if (!canvas.drawEnabled) {
            return;
        }
        canvas.pushClip();
        for (int x = 0; x < boardSize; x++) {
            for (int y = 0; y < boardSize; y++) {
                int cell;
                // Cell codes: 0 water; 2..5 an unhit ship of that size; +99 a normal shot aimed
                // this turn; +200 a cell marked by a special weapon; 1 a missed cell; 20..50 a hit
                // ship cell (size × 10); -20..-50 the single cell carrying a sunk ship's sprite.
                // Special marks show as markers until the weapon lands.
                if ((((cell = players[opponentIndex].board[x][y]) >= 200 ? 1 : 0) & (!specialLanded ? 1 : 0)) != 0) {
                    drawHitMarker(x, y);
                } else if (((cell >= 99 ? 1 : 0) & (cell <= 199 ? 1 : 0) & (players[currentPlayer].shotsAimed < players[currentPlayer].shipsAfloat * shotsPerShip ? 1 : 0)) != 0) {
                    // Aimed shots show as markers until the volley is complete; shotsLanding then
                    // lets the misses (99) and hits (101..104) play one at a time.
                    markCellHit(x, y);
                } else if (cell == 99 & players[currentPlayer].shotsLanding | cell == 200 & specialLanded) {
                    // Misses of a volley (99) or of a landed special (200) play the water
                    // animation and then become 1.
                    drawFireAnimation(x, y);
                } else if (cell >= 101 & cell <= 104 | cell > 200 & specialLanded) {
                    // Hits: 101..104 from a volley, or 202..205 from a landed special. For the
                    // line weapon only cells its animation has already reached explode, and
                    // continue skips the remaining branches for this cell.
                    if (players[currentPlayer].commander == 3 & players[currentPlayer].specialLaunched) {
                        // only cells in the revealed list are animated
                        markerIndex = 0;
                        while (markerIndex < markedCount) {
                            if (strikeXs[markerIndex] == x & strikeYs[markerIndex] == y & cellFlags[markerIndex]) {
                                animateHit(x, y);
                            }
                            markerIndex++;
                        }
                        continue;
                    }
                    animateHit(x, y);
                } else if (cell == 1) {
                    // A missed cell keeps its marker.
                    drawCellMarker(x, y);
                } else if (((cell >= 20 ? 1 : 0) & (cell <= 50 ? 1 : 0)) != 0 && players[opponentIndex].shipHealth[cell / 10 - 2] > 0) {
                    // Hit cells of ships still afloat keep burning; a sunk ship's cells stop
                    // drawing here.
                    drawSplashAnimation(x, y);
                }
            }
        }
        // sunk ships are drawn on top of the other cells
        for (int x = 0; x < boardSize; x++) {
            for (int y = 0; y < boardSize; y++) {
                int cell;
                if ((((cell = players[opponentIndex].board[x][y]) >= -50 ? 1 : 0) & (cell <= -20 ? 1 : 0)) != 0) {
                    drawPiece(x, y, cell);
                }
            }
        }
        canvas.popClip();
    }

    /**
     * Era choice picture: a white frame sized from the first era image, the picture for currentEra
     * from slot menuImageBase + 2 + era, the era's label below it, and arrows only toward eras
     * that exist.
     */
    final void drawEraLogo() {
        int halfWidth = canvas.getBobWidth(menuImageBase + 3) >> 1;
        if (!canvas.drawEnabled) {
            return;
        }
        canvas.graphics.setColor(255, 255, 255);
        canvas.graphics.fillRect(canvas.centerX - halfWidth - 1, canvas.centerY - canvas.getBobHeight(menuImageBase + 3) / 2 - 1, halfWidth * 2 + 2, canvas.getBobHeight(menuImageBase + 3) + 2);
        canvas.drawBob(menuImageBase + 2 + currentEra, canvas.centerX, canvas.centerY, canvas.anchorCenter);
        canvas.graphics.setColor(0, 0, 0);
        canvas.graphics.fillRect(canvas.centerX - 10, canvas.centerY + canvas.getBobHeight(menuImageBase + 3) / 2 + 1, 20, 10);
        canvas.graphics.setColor(255, 255, 255);
        switch (currentEra) {
            case 1:
                canvas.drawText(1, canvas.centerX, canvas.centerY + canvas.getBobHeight(menuImageBase + 3) / 2 + 5, "1603", 0);
                drawArrows(canvas.centerX - canvas.getBobWidth(menuImageBase + 3) / 2 - 5, canvas.centerX + 15, false, true, 255, 255, 255);
                return;
            case 2:
                canvas.drawText(1, canvas.centerX, canvas.centerY + canvas.getBobHeight(menuImageBase + 3) / 2 + 5, "1942", 0);
                drawArrows(canvas.centerX - canvas.getBobWidth(menuImageBase + 3) / 2 - 5, canvas.centerX + 15, true, true, 255, 255, 255);
                return;
            case 3:
                canvas.drawText(1, canvas.centerX, canvas.centerY + canvas.getBobHeight(menuImageBase + 3) / 2 + 5, "2323", 0);
                drawArrows(canvas.centerX - canvas.getBobWidth(menuImageBase + 3) / 2 - 5, canvas.centerX + 15, true, false, 255, 255, 255);
                break;
            default:
                break;
        }
    }

    // Pulsing cursor frame around the selected cell.
    final void drawCursor() {
        // The frame colour's green channel pulses with the sine of the time. With 10-pixel cells,
        // cell 3 starts 3·10 + 3 = 33 pixels right of boardX, because each grid line adds a pixel.
        canvas.graphics.setColor(255, 255 - canvas.absolute(canvas.sin((int) ((System.currentTimeMillis() >> 3) % 360L))), 155);
        canvas.graphics.drawRect(boardX + cellWidth * cursorX + cursorX, boardY + cellHeight * cursorY + cursorY, cellWidth - 1, cellHeight - 1);
        canvas.graphics.drawRect(boardX + cellWidth * cursorX + cursorX + 1, boardY + cellHeight * cursorY + cursorY + 1, cellWidth - 3, cellHeight - 3);
    }

    /**
     * Options row 1: the label turns yellow when selected, an underline has a shadow line, and the
     * current difficulty's name is texts[26 + difficulty].
     */
    final void drawDifficulty(int x, int y) {
        canvas.setFont(0, 1, 8);
        if (optionsIndex == 1) {
            canvas.graphics.setColor(255, 255, 0);
        } else {
            canvas.graphics.setColor(255, 255, 255);
        }
        canvas.drawText(1, x, y, new StringBuffer().append(canvas.texts[23]).append(":").toString(), 1);
        canvas.graphics.drawLine(x + 5, y + lineHeight * 2 + 6, canvas.canvasWidth - x - 5, y + lineHeight * 2 + 6);
        canvas.graphics.setColor(0, 0, 0);
        canvas.graphics.drawLine(x + 6, y + lineHeight * 2 + 5, canvas.canvasWidth - x - 4, y + lineHeight * 2 + 5);
        canvas.setFont(0, 0, 8);
        canvas.graphics.setColor(255, 255, 255);
        canvas.drawText(1, canvas.canvasWidth - x, y + lineHeight, canvas.texts[26 + difficulty], -1);
    }

    // Plays the hit animation of one cell and resolves the hit once the last frame is reached.
    final void animateHit(int x, int y) {
        // Flat index 13*y + x, e.g. cell (3,2) gives 13·3 - 10 = 29.
        hitCell = boardSize * (y + 1) - (boardSize - x);
        // Only the cell that owns lastFireCell plays, or any cell when none does, so a volley's
        // hits run one at a time; a landed special plays all its cells together.
        if (lastFireCell == hitCell | lastFireCell == -1 | specialLanded) {
            lastFireCell = hitCell;
            int drawX = boardX + (cellWidth * x + x - 6);
            int drawY = boardY + (cellHeight * y + y - 13 - 2);
            switch (currentEra) {
                case 1:
                    {
                        int lowerY = boardY + (cellHeight * (y + 1) + y - 13 - 2);
                        canvas.graphics.setClip(drawX + 3, lowerY, 17, 17);
                        canvas.drawBob(20, drawX + 3 - 17 * animFrames[hitCell], lowerY, canvas.anchorTopLeft);
                        canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                        break;
                    }
                case 2:
                    canvas.graphics.setClip(drawX, drawY, 23, 26);
                    canvas.drawBob(20, drawX - 23 * animFrames[hitCell], drawY, canvas.anchorTopLeft);
                    canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                    break;
                case 3:
                    canvas.graphics.setClip(drawX, drawY + cellHeight / 2, 23, 26);
                    canvas.drawBob(20, drawX - 23 * animFrames[hitCell], drawY + cellHeight / 2, canvas.anchorTopLeft);
                    canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                    break;
                default:
                    break;
            }
            // Near its last frames the burning animation starts on top of the explosion.
            if (animFrames[hitCell] >= frameLimit - 2) {
                drawSplashAnimation(x, y);
            }
            // Frames advance every specialFrameDelay ms (40 during a special). After frameLimit
            // the hit is resolved and the cell's frame count starts again from 0.
            if (System.currentTimeMillis() > frameTimes[hitCell] + players[currentPlayer].specialFrameDelay) {
                frameTimes[hitCell] = System.currentTimeMillis();
                if (animFrames[hitCell] < frameLimit) {
                    animFrames[hitCell]++;
                    return;
                }
                animFrames[hitCell] = 0;
                lastFireCell = -1;
                if (specialLanded) {
                    // The mark is removed and the size turns into a hit code. Example: 103 - 99 =
                    // 4 becomes 40, a hit on the four-cell ship, whose health slot is 40 / 10 - 2
                    // = 2.
                    players[opponentIndex].board[x][y] = (players[opponentIndex].board[x][y] - 200) * 10;
                } else {
                    players[opponentIndex].board[x][y] = (players[opponentIndex].board[x][y] - 99) * 10;
                }
                int ship = players[opponentIndex].board[x][y] / 10 - 2;
                players[opponentIndex].shipHealth[ship]--;
                if (pendingMessage < 1) {
                    pendingMessage = 1;
                }
                // The ship sinks at zero health: one fewer ship afloat, which also removes 2 shots
                // from that side's volleys; the largest-ship count follows; one of its cells
                // carries the wreck sprite; and the message for that ship's size replaces the hit
                // message. With no ships left the game ends.
                if (players[opponentIndex].shipHealth[ship] == 0) {
                    players[opponentIndex].shipsAfloat--;
                    if (ship + 2 == players[opponentIndex].largestShipAfloat) {
                        players[opponentIndex].largestShipAfloat--;
                    }
                    markShipSunk(players[opponentIndex].board[x][y]);
                    pendingMessage = ship + 2;
                    if (players[opponentIndex].shipsAfloat * shotsPerShip == 0) {
                        gameEnded = true;
                    }
                }
                advanceTurn();
            }
        }
    }

    // Shows a message letter by letter over the board until it times out or is skipped.
    final void showMessage(int message) {
        if (!canvas.drawEnabled) {
            return;
        }
        // Blocking message loop over the live board: the portrait blinks, the text pages two rows
        // at a time, and the loop ends on a timeout or a key press.
        int blinkTicks = 0;
        int portraitFrame = 0;
        int blinkInterval = canvas.randomInt(2);
        // Splits the message's text from the line cache into rows that fit messageWidth; wrapText
        // also sets messageDelay, messagePages and lastMessageRow.
        String[] messageLines = wrapText(canvas.lineCache[message - 1], messageWidth - 1);
        int shownChars = 0;
        long start = System.currentTimeMillis();
        long lastStep = System.currentTimeMillis();
        int running = 1;
        while (running != 0) {
            // The message closes by itself after messageDelay × messagePages ms, which is the
            // digit's seconds in total.
            if (System.currentTimeMillis() >= start + messageDelay * messagePages) {
                running = 0;
            }
            drawBackground(0, 0, false);
            drawBoard();
            drawHud(true);
            // The portrait is that of the side on turn; message 7 shows the opponent's commander
            // instead.
            if (message != 7) {
                canvas.drawBobCell(61, 29 + (players[currentPlayer].commander * 2 - 1) + portraitFrame, messageX, messageY, 1, 1);
            } else {
                canvas.drawBobCell(61, 29 + (players[opponentIndex].commander * 2 - 1) + portraitFrame, messageX, messageY, 1, 1);
            }
            if (canvas.isKeyHeld(53) | canvas.isKeyHeld(fireKey)) {
                canvas.clearKey(fireKey);
                canvas.clearKey(53);
                // shownChars is the first row shown and grows by 2 per page. A press once it has
                // reached messagePages, or on a one-page message, closes the box; an earlier press
                // moves the last step's time back so the next page comes at once.
                if (((shownChars >= messagePages ? 1 : 0) | (messagePages == 1 ? 1 : 0)) != 0) {
                    running = 0;
                } else {
                    lastStep = System.currentTimeMillis() - messageDelay - 1000L;
                    if (System.currentTimeMillis() >= lastStep + messageDelay) {
                        lastStep = System.currentTimeMillis();
                        shownChars += 2;
                    }
                }
            } else if (System.currentTimeMillis() >= lastStep + messageDelay) {
                lastStep = System.currentTimeMillis();
                shownChars += 2;
            }
            if (running != 0) {
                canvas.graphics.setColor(50, 50, 50);
                canvas.graphics.fillRect(messageX + canvas.frameWidths[30] + canvas.getBobWidth(15) + 2, messageY - 3, messageWidth + 1, canvas.frameHeights[30] + 6);
                canvas.graphics.setColor(250, 250, 250);
                canvas.graphics.fillRect(messageX + canvas.frameWidths[30] + canvas.getBobWidth(15) + 3, messageY - 2, messageWidth - 1, canvas.frameHeights[30] + 4);
                canvas.drawBob(15, messageX + canvas.frameWidths[30] + 3, messageY + canvas.frameHeights[30] / 2, canvas.anchorLeftCenter);
                drawTextLines(messageX + canvas.frameWidths[30] + canvas.getBobWidth(15) + 7, messageY - 2, messageLines, shownChars);
            }
            // The portrait flips between two frames after 1 + randomInt(2) frames.
            if (++blinkTicks >= blinkInterval) {
                blinkTicks = 0;
                portraitFrame = 1 - portraitFrame;
                blinkInterval = 1 + canvas.randomInt(2);
            }
            canvas.graphics.setColor(0, 0, 0);
            canvas.graphics.drawRect(1, 1, canvas.canvasWidth - 1, canvas.frameHeights[30] + 10);
            canvas.graphics.setColor(255, 255, 255);
            canvas.graphics.drawLine(canvas.canvasWidth - 1, 0, canvas.canvasWidth - 1, canvas.frameHeights[30] + 10 + 1);
            canvas.graphics.drawLine(1, canvas.frameHeights[30] + 10 + 1, canvas.canvasWidth - 1, canvas.frameHeights[30] + 10 + 1);
            redrawFrame();
            canvas.frameDelay(110);
        }
        // Afterwards the HUD switch armed by the curtain becomes showOpponent, so the next frames
        // wait on the press-0 box. An extra turn clears both instead, and spends the extra turn.
        if (!players[currentPlayer].extraTurn) {
            if (hudSwitchPending) {
                hudSwitchPending = false;
                showOpponent = true;
            }
            if (players[currentPlayer].specialLaunched) {
                System.currentTimeMillis();
                animDone = false;
            }
        } else {
            players[currentPlayer].extraTurn = false;
            hudSwitchPending = false;
            showOpponent = false;
        }
        // The message is done; runMatch moves on to the next activity.
        pendingMessage = 0;
        turnMessage = 0;
        lastMessageRow = 0;
    }

    /**
     * Top bar: commander icon, player name, the special-weapon indicator (a red dot with
     * specialCount while available, an empty ring otherwise) and, on the right, the shots left,
     * shipsAfloat × 2 - shotsAimed (8 at the start). With showOpponent set the other side's name
     * and numbers show; shotsOnly draws only the shot count.
     */
    final void drawHud(boolean shotsOnly) {
        if (!canvas.drawEnabled) {
            return;
        }
        if (!shotsOnly) {
            canvas.setFont(0, 1, 8);
            canvas.graphics.setColor(255, 255, 64);
            if (!showOpponent) {
                canvas.drawText(1, canvas.getBobWidth(49 + players[currentPlayer].commander) + hudTextX, 2 + hudOffsetY, players[currentPlayer].playerName, 1);
            } else {
                canvas.drawText(1, canvas.getBobWidth(49 + players[currentPlayer].commander) + hudTextX, 2 + hudOffsetY, players[opponentIndex].playerName, 1);
            }
            canvas.setFont(0, 1, 8);
            if (!showOpponent) {
                if (players[currentPlayer].specialAvailable) {
                    canvas.graphics.setColor(250, 50, 50);
                    canvas.graphics.fillArc(canvas.getBobWidth(49 + players[currentPlayer].commander) + hudTextX + 1
                            + canvas.getStringWidth(new StringBuffer().append(canvas.texts[8]).append(" ").toString()), canvas.getFontHeight() + 4 + hudOffsetY, 6, 6,
                            0, 360);
                    canvas.graphics.setColor(255, 255, 255);
                    canvas.drawText(1, canvas.getBobWidth(49 + players[currentPlayer].commander) + hudTextX + 1
                            + canvas.getStringWidth(new StringBuffer().append(canvas.texts[8]).append(" ").toString()) + 15, canvas.getFontHeight() + 2 + hudOffsetY,
                            Integer.toString(players[currentPlayer].specialCount), 1);
                } else {
                    canvas.setFont(0, 0, 8);
                }
            } else if (players[opponentIndex].specialAvailable) {
                canvas.graphics.setColor(250, 50, 50);
                canvas.graphics.fillArc(canvas.getBobWidth(49 + players[currentPlayer].commander) + hudTextX + 1
                        + canvas.getStringWidth(new StringBuffer().append(canvas.texts[8]).append(" ").toString()), canvas.getFontHeight() + 4 + hudOffsetY, 6, 6, 0,
                        360);
                canvas.graphics.setColor(255, 255, 255);
                canvas.drawText(1, canvas.getBobWidth(49 + players[currentPlayer].commander) + hudTextX + 1 + canvas.getStringWidth(new StringBuffer().append(canvas.texts[8]).append(" ").toString())
                        + 15, canvas.getFontHeight() + 2 + hudOffsetY, Integer.toString(players[opponentIndex].specialCount), 1);
            } else {
                canvas.setFont(0, 0, 8);
            }
            // The icon belongs to the other side while the HUD is switched or the curtain is
            // opening, except during an extra turn.
            if (!showOpponent & !hudSwitchPending & !canvas.suppressText | players[currentPlayer].extraTurn) {
                canvas.drawBob(49 + players[currentPlayer].commander, 1, 1 + hudOffsetY, canvas.anchorTopLeft);
            } else {
                canvas.drawBob(49 + players[opponentIndex].commander, 1, 1 + hudOffsetY, canvas.anchorTopLeft);
            }
            canvas.graphics.setColor(250, 250, 250);
            canvas.drawText(1, canvas.getBobWidth(49 + players[currentPlayer].commander) + hudTextX, canvas.getFontHeight() + 2 + hudOffsetY, canvas.texts[8], 1);
            canvas.setFont(0, 1, 8);
            canvas.graphics.setColor(250, 250, 250);
            canvas.graphics.drawArc(canvas.getBobWidth(49 + players[currentPlayer].commander) + hudTextX + 1 + canvas.getStringWidth(new StringBuffer().append(canvas.texts[8]).append(" ").toString()),
                    canvas.getFontHeight() + 4 + hudOffsetY, 6, 6, 0, 360);
        }
        canvas.graphics.setColor(250, 250, 250);
        canvas.setFont(0, 1, 8);
        // remaining shots of the shown player
        if (!showOpponent) {
            // The shot count of the side the HUD is showing.
            canvas.drawText(1, canvas.canvasWidth - canvas.getStringWidth(canvas.texts[10]) / 2 - 1, 1 + canvas.getFontHeight() + 2 + hudOffsetY, Integer.toString(players[currentPlayer].shipsAfloat * shotsPerShip - players[currentPlayer].shotsAimed), -1);
        } else {
            canvas.drawText(1, canvas.canvasWidth - canvas.getStringWidth(canvas.texts[10]) / 2 - 1, 1 + canvas.getFontHeight() + 2 + hudOffsetY, Integer.toString(players[opponentIndex].shipsAfloat * shotsPerShip - players[opponentIndex].shotsAimed), -1);
        }
        canvas.drawText(1, canvas.canvasWidth - 4, 1 + hudOffsetY, canvas.texts[10], -1);
    }

    /**
     * Mode menu loop: title, the current mode's name, soft-key labels and arrows. The curtain
     * opens while the menu draws, and keys are read only once it is open.
     */
    final void gameModeScreen() {
        if (!canvas.drawEnabled) {
            return;
        }
        gameModality = 1;
        while (!modeMenuDone) {
            canvas.setSoundOn(1, true);
            canvas.setFont(0, 1, 16);
            drawOutlinedText(canvas.centerX, 25, new StringBuffer().append(canvas.texts[30]).append(" ").append(canvas.texts[43]).toString(), 0);
            canvas.graphics.setColor(255, 174, 0);
            canvas.drawText(1, canvas.centerX, 25, new StringBuffer().append(canvas.texts[30]).append(" ").append(canvas.texts[43]).toString(), 0);
            canvas.graphics.setColor(250, 250, 250);
            canvas.graphics.setColor(255, 255, 255);
            canvas.setFont(0, 1, 8);
            canvas.drawText(1, canvas.centerX, canvas.centerY - canvas.getFontHeight() / 2,
                    new StringBuffer().append(canvas.texts[43 + gameModality]).append(" ").append(canvas.texts[31]).toString(), 0);
            canvas.graphics.setColor(255, 255, 255);
            canvas.setFont(0, 1, 8);
            canvas.drawText(1, 4, canvas.canvasHeight - 1, canvas.texts[16], 2);
            canvas.drawText(1, canvas.canvasWidth - 4, canvas.canvasHeight - 1, canvas.texts[18], -2);
            drawArrows(10, canvas.centerY - 5, true, true, 255, 255, 255);
            if (canvas.curtainMode == curtainOpening) {
                animateScreenTransition();
            }
            if (canvas.curtainMode == curtainOpen) {
                handleModeMenuInput();
            }
            redrawFrame();
            canvas.frameDelay(110);
        }
        canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
    }

    /**
     * Player-count loop starting at one player; each option is drawn grey unless it is the current
     * choice.
     */
    final void playerCountScreen() {
        if (!canvas.drawEnabled) {
            return;
        }
        playerCount = 1;
        while (!playerCountDone) {
            canvas.setSoundOn(1, true);
            canvas.graphics.setColor(30, 30, 30);
            canvas.graphics.fillRect(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
            canvas.graphics.setColor(255, 174, 0);
            canvas.setFont(0, 1, 16);
            canvas.drawText(1, canvas.centerX, 25, new StringBuffer().append(canvas.texts[30]).append(" ").append(canvas.texts[31]).toString(), 0);
            drawOnePlayerOption(canvas.centerX);
            drawTwoPlayerOption(canvas.centerX + 35);
            canvas.graphics.setColor(255, 255, 255);
            canvas.setFont(0, 1, 8);
            canvas.drawText(1, 4, canvas.canvasHeight - canvas.getBobHeight(17) - 1, canvas.texts[16], 2);
            canvas.drawText(1, canvas.canvasWidth - 4, canvas.canvasHeight - canvas.getBobHeight(17) - 1, canvas.texts[18], -2);
            animateScreenTransition();
            if (canvas.curtainMode == curtainOpen) {
                handlePlayerCountInput();
            }
            redrawFrame();
            canvas.frameDelay(110);
        }
        canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
    }

    // Air strike animation: the plane launches, flies to the target cell, blinks there and leaves the board.
    final void drawBeamStrike() {
        if (!canvas.drawEnabled) {
            return;
        }
        // Phases 5..10 show fixed sprite frames for animDuration frames each, with phases 8 and 10
        // a few frames longer. At the end of phase 10 the step signs point the plane at the
        // target.
        switch (animPhase) {
            case 5:
                if (animStep == 0) {
                    planeY += 10;
                }
                canvas.drawBobCell(44, 8, planeX, planeY, 0, 0);
                if (animStep == animDuration) {
                    animStep = 0;
                    animPhase = 6;
                    break;
                }
                animStep++;
                break;
            case 6:
                canvas.drawBobCell(44, 9, planeX, planeY, 0, 0);
                if (animStep == animDuration) {
                    animStep = 0;
                    animPhase = 7;
                    break;
                }
                animStep++;
                break;
            case 7:
                canvas.drawBobCell(44, 9, planeX, planeY, 0, 0);
                if (animStep == animDuration) {
                    animStep = 0;
                    animPhase = 8;
                    break;
                }
                animStep++;
                break;
            case 8:
                canvas.drawBobCell(44, 10, planeX, planeY, 0, 0);
                if (animStep == animDuration + 6) {
                    animStep = 0;
                    animPhase = 9;
                    break;
                }
                animStep++;
                break;
            case 9:
                canvas.drawBobCell(44, 11, planeX, planeY, 0, 0);
                if (animStep == animDuration) {
                    animStep = 0;
                    animPhase = 10;
                    break;
                }
                animStep++;
                break;
            case 10:
                canvas.drawBobCell(44, 12, planeX, planeY, 0, 0);
                if (animStep == animDuration + 2) {
                    animStep = 0;
                    animPhase = 11;
                    if (planeX > pixelX - cellWidth / 2) {
                        planeDirX = -1;
                    }
                    if (planeX < pixelX - cellWidth / 2) {
                        planeDirX = 1;
                    }
                    if (planeY > pixelY - cellHeight / 2) {
                        planeDirY = -1;
                    }
                    if (planeY < pixelY - cellHeight / 2) {
                        planeDirY = 1;
                    }
                    break;
                }
                animStep++;
                break;
            case 11:
                // Phase 11 moves the plane by animSpeed / 2 on each axis, snapping to the target
                // when it would pass it; when both axes arrive, phase 12 starts.
                canvas.drawBobCell(44, 12, planeX, planeY, 0, 0);
                if (planeDirX == -1) {
                    if (planeX > pixelX - cellWidth / 2) {
                        planeX -= animSpeed / 2;
                    } else {
                        planeX = pixelX - cellWidth / 2;
                    }
                }
                if (planeDirX == 1) {
                    if (planeX < pixelX - cellWidth / 2) {
                        planeX += animSpeed / 2;
                    } else {
                        planeX = pixelX - cellWidth / 2;
                    }
                }
                if (planeDirY == -1) {
                    if (planeY > pixelY - cellHeight / 2) {
                        planeY -= animSpeed / 2;
                    } else {
                        planeY = pixelY - cellHeight / 2;
                    }
                }
                if (planeDirY == 1) {
                    if (planeY < pixelY - cellHeight / 2) {
                        planeY += animSpeed / 2;
                    } else {
                        planeY = pixelY - cellHeight / 2;
                    }
                }
                if (((planeY == pixelY - cellHeight / 2 ? 1 : 0) & (planeX == pixelX - cellWidth / 2 ? 1 : 0)) != 0) {
                    animPhase = 12;
                    animStep = 0;
                }
                break;
            case 12:
                // Phase 12 cycles a four-frame blink. After two full cycles the cells land, and
                // after five the plane leaves.
                if (((blinkFrame == 0 ? 1 : 0) | (blinkFrame == 1 ? 1 : 0) | (blinkFrame == 2 ? 1 : 0)) != 0) {
                    canvas.drawBobCell(41, 13, planeX, planeY, 0, 0);
                }
                if (((blinkFrame == 1 ? 1 : 0) | (blinkFrame == 2 ? 1 : 0)) != 0) {
                    canvas.drawBobCell(41, 14, planeX, planeY, 0, 0);
                }
                if (blinkFrame == 2) {
                    canvas.drawBobCell(41, 15, planeX, planeY, 0, 0);
                }
                if (blinkFrame < 3) {
                    blinkFrame++;
                } else {
                    blinkFrame = 0;
                    blinkCycles++;
                    if (blinkCycles == 2) {
                        specialLanded = true;
                        players[currentPlayer].shotsLanding = true;
                    }
                }
                canvas.drawBobCell(44, 12, planeX, planeY, 0, 0);
                if (blinkCycles == 5) {
                    animPhase = 13;
                }
                break;
            case 13:
                // Phase 13 climbs off the top of the board, then the weapon and the turn end.
                canvas.graphics.setClip(boardX, boardY, clipWidth, clipHeight);
                canvas.drawBobCell(44, 11, planeX, planeY, 0, 0);
                if (planeY > boardY - canvas.frameHeights[11]) {
                    planeY -= animSpeed / 2;
                    break;
                }
                animDone = true;
                pendingMessage = 9;
                resetCounters();
                roundOver = true;
                players[currentPlayer].shotsAimed = 0;
                players[currentPlayer].specialCells = 0;
                specialLanded = false;
                players[currentPlayer].shotsLanding = false;
                turnCount = 0;
                break;
            default:
                break;
        }
        // Phases 0 and 1: the plane rises from below the screen at animSpeed per frame to centerY,
        // then the launch sprite rises under it and holds for animDuration + 1 frames.
        if (((animPhase >= 1 ? 1 : 0) & (animPhase < 2 ? 1 : 0)) != 0) {
            canvas.drawBobCell(44, 4, planeX, launchSpriteY, 0, 0);
            if (launchSpriteY > canvas.centerY + canvas.frameHeights[4] / 2) {
                launchSpriteY -= animSpeed;
            } else {
                launchSpriteY = canvas.centerY + canvas.frameHeights[4] / 2;
                if (animStep == animDuration + 1) {
                    animPhase = 2;
                    planeY += 2;
                    animStep = 0;
                } else {
                    animStep++;
                    launchSpriteY += 2;
                }
            }
        }
        if (animPhase < 2) {
            canvas.drawBobCell(44, 3, planeX, planeY, 0, 0);
            if (planeY >= canvas.centerY + animSpeed) {
                planeY -= animSpeed;
            } else {
                planeY = canvas.centerY;
                animPhase = 1;
            }
        }
        // Phases 2 and 3 add the lift sprite in the same way, showing the plane's frame 6 and then
        // 7, before phase 5.
        if (((animPhase >= 2 ? 1 : 0) & (animPhase < 4 ? 1 : 0)) != 0) {
            canvas.drawBobCell(44, 5, planeX, liftSpriteY, 0, 0);
            if (liftSpriteY > canvas.centerY + canvas.frameHeights[4] / 2 + canvas.frameHeights[5] / 2 - 6) {
                liftSpriteY -= animSpeed;
            } else {
                liftSpriteY = canvas.centerY + canvas.frameHeights[4] / 2 + canvas.frameHeights[5] / 2 - 6;
                if (animStep == animDuration + 1) {
                    animStep = 0;
                    animPhase = 5;
                } else {
                    animStep++;
                    liftSpriteY += 2;
                }
            }
            if (animPhase < 3) {
                canvas.drawBobCell(44, 6, planeX, planeY, 0, 0);
                if (animStep == animDuration) {
                    animStep = 0;
                    animPhase = 3;
                } else {
                    animStep++;
                }
                return;
            }
            canvas.drawBobCell(44, 7, planeX, planeY, 0, 0);
        }
    }

    // Grid lines in the era's colour; horizontal lines end at gridRight, vertical ones at gridBottom.
    final void drawGrid(int x, int y, int count, int stepX, int stepY) {
        switch (currentEra) {
            case 1:
                canvas.graphics.setColor(69, 148, 198);
                break;
            case 2:
                canvas.graphics.setColor(69, 148, 198);
                break;
            case 3:
                canvas.graphics.setColor(97, 58, 80);
                break;
            default:
                break;
        }
        // The pitch is step + 1 for the one-pixel line, and count - 1 lines are drawn each way.
        // With 13 cells of 10 pixels that gives 12 interior lines, 11 pixels apart.
        stepY++;
        y--;
        count--;
        gridLine = 1;
        while (gridLine <= count) {
            canvas.graphics.drawLine(x, y + stepY * gridLine, gridRight - 1, y + stepY * gridLine);
            gridLine++;
        }
        stepX++;
        x--;
        gridLine = 1;
        while (gridLine <= count) {
            canvas.graphics.drawLine(x + stepX * gridLine, y, x + stepX * gridLine, gridBottom - 1);
            gridLine++;
        }
    }

    /** Draw a shot flying towards the target cell. */
    final void animateShot() {
        if (!canvas.drawEnabled) {
            return;
        }

        // The shot's target pixel comes from cellCol/cellRow, which markWeaponArea set to the
        // target + 2.
        pixelX = boardX + (cellWidth * (cellCol - 2)) + (cellCol - 1);
        pixelY = boardY + (cellHeight * (cellRow - 1)) + (cellRow - 1);

        canvas.pushClip();
        canvas.graphics.setClip(boardLeft, boardTop, clipWidth, clipHeight);

        int shellFrame;
        // A target in the upper half (12 - row > row) is reached from below: the shell climbs half
        // a cell per frame and the trail a third. Otherwise it comes from the left in the same
        // way. markWeaponArea places the shell with the same test.
        if ((boardSize - 1 - (cellRow - 2)) > (cellRow - 2)) {
            shellFrame = 1;
            shellY -= cellHeight / 2;
            trailY -= cellHeight / 3;

            switch (currentEra) {
                case 2:
                    canvas.drawBobCell(43, 3, trailX, trailY, 0, 0);
                    break;

                case 3:
                    // Era 3 adds a sideways wobble from waveOffset to the shell.
                    int jitter = waveOffset(14, false, 10);
                    canvas.drawBobCell(43, 1, shellX + (cellWidth / 2) + jitter,
                            shellY, -1, 0);
                    break;

                default:
                    break;
            }

            if (shellY <= pixelY) {
                specialLanded = true;
                players[currentPlayer].shotsLanding = true;
            }

            // The cells landed when the shell passed the target; the weapon and the turn end once
            // the trail leaves the board.
            if (trailY + canvas.getBobHeight(43) < boardTop) {
                animDone = true;
                pendingMessage = 9;
                resetCounters();
                roundOver = true;
                players[currentPlayer].shotsAimed = 0;
                players[currentPlayer].specialCells = 0;
                specialLanded = false;
                players[currentPlayer].shotsLanding = false;
                turnCount = 0;
            }
        } else {
            shellFrame = 2;
            shellX += cellWidth / 2;
            trailX += cellWidth / 3;

            switch (currentEra) {
                case 2:
                    canvas.drawBobCell(43, 4, trailX, trailY, 0, 0);
                    break;
                case 3:
                    int jitter = this.waveOffset(14, false, 10);
                    canvas.drawBobCell(43, 2, shellX - 30,
                            shellY - (cellWidth / 2) + jitter, 0, 0);
                    break;

                default:
                    break;
            }

            if (shellX >= pixelX) {
                specialLanded = true;
                players[currentPlayer].shotsLanding = true;
            }

            // Same ending for the sideways flight, once the trail passes the right edge.
            if ((trailX - ((canvas.getBobWidth(43)) / 3)) >
                    (canvas.canvasWidth - boardLeft)) {
                animDone = true;
                pendingMessage = 9;
                resetCounters();
                roundOver = true;
                players[currentPlayer].shotsAimed = 0;
                players[currentPlayer].specialCells = 0;
                specialLanded = false;
                players[currentPlayer].shotsLanding = false;
                turnCount = 0;
            }
        }
        if (currentEra == 2) {
            canvas.drawBobCell(43, shellFrame, shellX, shellY, 0, 0);
        }

        canvas.popClip();
    }

    /** Draw markers along the cursor's row and column of the opponent's board. */
    final void drawTargetMarkers() {
        // Cross aim: marks the untouched cells of the five-cell row and five-cell column through
        // the target. isAimValid and moveCrossAim keep the target within 2..10, so the indexes
        // stay on the board.
        int rowCell;
        int colCell;
        int pos;
        int j;

        pos = targetX - 2;
        j = 0;
        while (j < 5) {
            rowCell = players[opponentIndex].board[pos][targetY];
            if ((rowCell == 0) | (rowCell >= 2) & (rowCell <= 5)) {
                canvas.drawBob(37, boardX + (cellWidth * pos) +
                            pos - 1,
                        boardY + (cellHeight * targetY) + targetY - 1,
                        canvas.anchorTopLeft);
            }
            pos++;
            j++;
        }

        pos = targetY - 2;
        j = 0;
        while (j < 5) {
            colCell = players[opponentIndex].board[targetX][pos];
            if ((colCell == 0) | (colCell >= 2) & (colCell <= 5)) {
                canvas.drawBob(37, boardX + (cellWidth * targetX) +
                            targetX - 1,
                        boardY + (cellHeight * pos) + pos - 1,
                        canvas.anchorTopLeft);
            }
            pos++;
            j++;
        }
    }

    /** Draw a splash animation at the target cell. */
    final void animateSplash() {
        if (!canvas.drawEnabled) {
            return;
        }

        // Setup splash with random number of frames and length

        if (splashTime == 0) {
            // Era-1 cross animation. Each frame change waits 100 + randomInt(201) ms.
            splashTime = System.currentTimeMillis();
            splashInterval = 100 + canvas.randomInt(201);
        }

        pixelX = boardX + (cellWidth * (cellCol - 2)) + cellCol + 4;
        pixelY = boardY + (cellHeight * (cellRow - 2)) + cellRow;

        // Draw the splash frame
        canvas.drawBobCell(43, 1 + splashFrame, pixelX, pixelY, 0, 0);

        // Compute time elapsed since splash
        if (System.currentTimeMillis() > (splashTime + splashInterval)) {
            splashTime = System.currentTimeMillis();
            splashInterval = 100 + canvas.randomInt(201);

            // Animate through the small animation frames
            if ((splashFrame < 3) & (splashStep == 0)) {
                // The frame first counts 0..3, then alternates between 2 and 3 for eight steps.
                // The cells land at step 6, and at step 8 the frame counts back down to 0, ending
                // the weapon and the turn.
                splashFrame++;
            } else {
                // Animate through the large animation frames
                if (splashStep < 8) {
                    splashStep++;
                    if (splashFrame == 2) {
                        splashFrame = 3;
                    } else {
                        splashFrame = 2;
                    }
                }
            }

            if (splashStep == 6) {
                specialLanded = true;
                players[currentPlayer].shotsLanding = true;
            }

            if (splashStep == 8) {
                if (splashFrame > 0) {
                    splashFrame--;
                } else {
                    animDone = true;
                    pendingMessage = 9;
                    resetCounters();
                    roundOver = true;
                    players[currentPlayer].shotsAimed = 0;
                    players[currentPlayer].specialCells = 0;
                    specialLanded = false;
                    players[currentPlayer].shotsLanding = false;
                    turnCount = 0;
                }
            }
        }
    }

    /** Draw a trail animation moving across the board. */
    final void animateTrail() {
        if (!canvas.drawEnabled) {
            return;
        }

        // First frame: the start is set 12 cells back from the target along the direction, shifted
        // half a cell toward the board's middle, and the sprite set for that direction is chosen.
        if (trailInitPending) {
            switch (direction) {
                case 1:
                    if (targetX >= ((boardSize - 1) / 2)) {
                        pixelX = boardX + (cellWidth * targetX) + targetX - (cellWidth / 2);
                    } else {
                        pixelX = boardX + (cellWidth * targetX) + targetX + (cellWidth / 2);
                    }

                    pixelY = pixelY + (12 * cellHeight) + ((canvas.getBobHeight(41)) / 2);
                    dirX = 0;
                    dirY = -1;
                    probeIndex = 7;
                    break;
                case 2:
                    pixelX = pixelX - (12 * cellHeight) - (((canvas.getBobWidth(41)) / 3) / 2);

                    if (targetY >= ((boardSize - 1) / 2)) {
                        pixelY = boardY + (cellHeight * targetY) + targetY - (cellHeight / 2);
                    } else {
                        pixelY = boardY + (cellHeight * targetY) + targetY + (cellHeight / 2);
                    }

                    dirX = 1;
                    dirY = 0;
                    probeIndex = 11;
                    break;
                case 3:
                    if (targetX >= ((boardSize - 1) / 2)) {
                        pixelX = boardX + (cellWidth * targetX) + targetX - (cellWidth / 2);
                    } else {
                        pixelX = boardX + (cellWidth * targetX) + targetX + (cellWidth / 2);
                    }

                    pixelY = pixelY - (12 * cellHeight) - ((canvas.getBobHeight(41)) / 2);
                    dirX = 0;
                    dirY = 1;
                    probeIndex = 5;
                    break;
                case 4:
                    pixelX = pixelX + (12 * cellHeight) + (((canvas.getBobWidth(41)) / 3) / 2);

                    if (targetY >= ((boardSize - 1) / 2)) {
                        pixelY = boardY + (cellHeight * targetY) + targetY - (cellHeight / 2);
                    } else {
                        pixelY = boardY + (cellHeight * targetY) + targetY + (cellHeight / 2);
                    }

                    dirX = -1;
                    dirY = 0;
                    probeIndex = 9;
                    break;
            }
            trailIndex = 0;
            trailInitPending = false;
            probeRunning = false;
            animStartTime = System.currentTimeMillis();
            probeFinished = false;
        }

        // 250 + random phase time
        if (System.currentTimeMillis() > (animStartTime + 250L +
                canvas.randomInt(500))) {
            // The cloud grows through frames 1..2 at random intervals of at least 250 ms, and then
            // the probe runs. After the probe the cloud shrinks back and the weapon and turn end.
            animStartTime = System.currentTimeMillis();

            if (!probeFinished) {
                if (cloudFrame < 2) {
                    cloudFrame++;
                } else {
                    cloudFrame = 1;
                    if (!probeRunning) {
                        probeRunning = true;
                    }
                }
            } else {
                if (cloudFrame > 0) {
                    cloudFrame--;
                } else {
                    animDone = true;
                    pendingMessage = 9;
                    resetCounters();
                    roundOver = true;
                    players[currentPlayer].specialCells = 0;
                    specialLanded = false;
                    players[currentPlayer].shotsLanding = false;
                    turnCount = 0;
                }
            }
        }

        canvas.pushClip();
        canvas.graphics.setClip(boardLeft, boardTop, clipWidth, clipHeight);

        // While the weapon runs, the probe toggles its frame at random intervals and is drawn
        // inside the board's clip.
        if (!animDone) {
            if (probeRunning) {
                specialLanded = true;
                players[currentPlayer].shotsLanding = true;

                // 50 + random phase length
                if (System.currentTimeMillis() > (probeToggleTime + 50L +
                        canvas.randomInt(200))) {
                    probeToggleTime = System.currentTimeMillis();
                    if (probeFrameToggle == 1) {
                        probeFrameToggle = 0;
                    } else {
                        probeFrameToggle = 1;
                    }
                }

                // targetX/targetY now serve as the probe's pixel offset from pixelX/pixelY. After
                // the first three frames it moves 2 pixels per frame in the direction.
                if (trailIndex >= 3) {
                    switch (direction) {
                        case 1:
                            targetY -= 2;
                            break;
                        case 2:
                            targetX += 2;
                            break;
                        case 3:
                            targetY += 2;
                            break;
                        case 4:
                            targetX -= 2;
                            break;
                    }
                }

                // Each of the first three frames, and then every 10 pixels of travel, reveals the
                // next marked cell by setting its cellFlags entry; after ten the probe stops.
                if (((targetX != 0) & ((targetX % 10) == 0)) |
                        ((targetY != 0) & ((targetY % 10) == 0)) |
                        (trailIndex < 3)) {
                    if (trailIndex < 10) {
                        cellFlags[trailIndex] = true;
                        trailIndex++;
                    } else {
                        probeFinished = true;
                    }
                }

                if (!probeFinished) {
                    canvas.drawBobCell(40, probeIndex + probeFrameToggle,
                        pixelX + targetX, pixelY + targetY, dirX, dirY);
                }
            }

            canvas.drawBobCell(41, 13 + cloudFrame, pixelX + targetX, pixelY + targetY, 0, 0);
        }

        canvas.popClip();
    }

    /**
     * Displays a centered message box on the screen with rounded edges and
     * customizable vertical offset.
     *
     * @param message The message text to display in the box.
     * @param offset Vertical offset to adjust the box position from the center.
     */
    final void drawMessageBox(String message, int offset) {
        // modeOneText is forced on while the box draws and restored afterwards, so the caller's
        // setting is unchanged.
        boolean savedModeOneText = canvas.modeOneText;

        canvas.modeOneText = true;

        // Set and calculate the dimensions of the message box
        this.boxX = canvas.centerX - (canvas.getStringWidth(message) / 2) - 6;
        this.boxY = canvas.centerY - 4;
        this.boxWidth = canvas.getStringWidth(message) + 12;

        canvas.setFont(0, 1, 8);
        canvas.graphics.setColor(100, 100, 100);
        canvas.graphics.fillRoundRect(boxX, boxY + offset, boxWidth,
            canvas.getFontHeight() + 8, 50, 50);
        canvas.graphics.setColor(250, 250, 250);
        canvas.graphics.fillRoundRect(boxX + 2, boxY + offset + 2,
            boxWidth - 4, canvas.getFontHeight() + 4, 20, 20);
        canvas.graphics.setColor(0, 0, 0);
        canvas.drawText(0, canvas.centerX, canvas.centerY + 2 + offset, message, 0);
        canvas.modeOneText = savedModeOneText;
    }

    /** Draw the volume label and its percentage. */
    final void drawVolumeOption(int x, int y) {
        canvas.setFont(0, 1, 8);

        if (optionsIndex == 2) {
            canvas.graphics.setColor(255, 255, 0);
        } else {
            canvas.graphics.setColor(255, 255, 255);
        }

        canvas.drawText(1, x, y, canvas.texts[24] + ":", 1);
        canvas.graphics.drawLine(x + 5, y + (lineHeight * 2) + 6,
            canvas.canvasWidth - x - 5, y + (lineHeight * 2) + 6);
        canvas.graphics.setColor(0, 0, 0);
        canvas.graphics.drawLine(x + 6, y + (lineHeight * 2) + 5,
            canvas.canvasWidth - x - 4, y + (lineHeight * 2) + 5);
        canvas.setFont(0, 0, 8);
        canvas.graphics.setColor(255, 255, 255);
        canvas.drawText(1, canvas.canvasWidth - x, y + lineHeight,
            Integer.toString(canvas.volumeLevel) + " %", -1);
    }

    /**
     * Draws a cell marker on the game board at a specified position.
     */
    final void drawCellMarker(int col, int row) {
        // The increments and the -1 cancel out: the marker sits at boardX + col·cellWidth + col.
        col++;
        row++;

        canvas.drawBob(9, boardX + (cellWidth * (col - 1)) + (col - 1),
            boardY + (cellHeight * (row - 1)) + (row - 1), canvas.anchorTopLeft);
    }

    /** Draw the first option. */
    final void drawOnePlayerOption(int y) {
        // One-player option in white when chosen, grey otherwise, drawn as three staggered texts.
        if (playerCount == 1) {
            canvas.graphics.setColor(255, 255, 255);
        } else {
            canvas.graphics.setColor(150, 150, 150);
        }

        canvas.setFont(0, 1, 8);
        canvas.drawText(1, canvas.centerX - 14, y, canvas.texts[32], -1);
        canvas.drawText(1, canvas.centerX, y + 4, canvas.texts[35], 0);
        canvas.drawText(1, canvas.centerX + 14, y + 8, canvas.texts[33], 1);
    }

    /** Draw the second option. */
    final void drawTwoPlayerOption(int y) {
        // Two-player option, drawn the same way with texts[32] in the last position.
        if (playerCount == 2) {
            canvas.graphics.setColor(255, 255, 255);
        } else {
            canvas.graphics.setColor(150, 150, 150);
        }

        canvas.setFont(0, 1, 8);
        canvas.drawText(1, canvas.centerX - 14, y, canvas.texts[32], -1);
        canvas.drawText(1, canvas.centerX, y + 4, canvas.texts[35], 0);
        canvas.drawText(1, canvas.centerX + 14, y + 8, canvas.texts[32], 1);
    }

    /**
     * Utility function to draw default screen margins
     */
    final void drawBorders() {
        // Paints the era's colour over the four margins around the board: the top boardTop, the
        // left boardLeft, the right boardMarginX and the bottom bottomMargin.
        if (!canvas.drawEnabled) {
            return;
        }

        switch (currentEra) {
            case 1:
                canvas.graphics.setColor(206, 156, 49);
                break;
            case 2:
                canvas.graphics.setColor(100, 110, 110);
                break;
            case 3:
                canvas.graphics.setColor(170, 180, 180);
                break;
        }

        canvas.graphics.fillRect(0, 0, canvas.canvasWidth, boardTop);
        canvas.graphics.fillRect(0, 0, boardLeft, canvas.canvasHeight);
        canvas.graphics.fillRect(canvas.canvasWidth - boardMarginX, 0, boardMarginX,
            canvas.canvasHeight);
        canvas.graphics.fillRect(0, canvas.canvasHeight - bottomMargin,
            canvas.canvasWidth, bottomMargin);
    }

    /** Show the pause screen when the game is paused. */
    final void showPauseScreen() {
        // Blocking pause: a closed curtain with the pause text is drawn every frame until '*' is
        // pressed. Clearing hidden then stops redrawFrame from calling this again.
        boolean done = false;

        while (!done) {
            canvas.curtainTop = canvas.centerY - canvas.getBobHeight(16);
            canvas.curtainBottom = canvas.centerY + canvas.getBobHeight(17);

            canvas.graphics.setColor(173, 173, 173);
            canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);
            canvas.drawBob(16, canvas.centerX, canvas.curtainTop, canvas.anchorTopCenter);
            canvas.drawBob(17, canvas.centerX, canvas.curtainBottom, canvas.anchorBottomCenter);

            canvas.setFont(0, 1, 16);
            drawOutlinedText(canvas.centerX, canvas.centerY - (canvas.canvasHeight / 3), "Pause", 0);
            canvas.graphics.setColor(250, 250, 250);
            canvas.drawText(0, canvas.centerX, canvas.centerY - (canvas.canvasHeight / 3), "Pause", 0);

            canvas.setFont(0, 1, 8);
            canvas.graphics.setColor(250, 250, 250);

            if (canvas.getStringWidth(canvas.texts[12] + " * " +
                canvas.texts[13]) < canvas.canvasWidth) {
                canvas.drawText(0, canvas.centerX, canvas.centerY - (canvas.getFontHeight() / 2) + 1,
                    canvas.texts[12] + " * " + canvas.texts[13], 0);
            } else {
                canvas.drawText(0, canvas.centerX, canvas.centerY, canvas.texts[12] + " *", 0);
                canvas.drawText(0, canvas.centerX, canvas.centerY + (canvas.getFontHeight() * 2) + 1,
                    canvas.texts[13], 0);
            }

            if (canvas.isKeyHeld(starKey)) {
                canvas.clearKey(starKey);
                done = true;
            }

            canvas.flush();
            canvas.frameDelay(110);
        }

        pauseDone = true;
        canvas.hidden = false;
    }

    /** Prompt the player to enter their name. */
    final void enterPlayerName(int playerIndex) {
        // Name-entry loop for one player; drawing is skipped while a story is restored.
        // canvas.handleTextInput edits playerName, and a hint with a small arrow explains the
        // keys.
        int hintWidth = 0;
        int hintX = 0;

        if (!canvas.drawEnabled) {
            return;
        }

        if (!loadingStory) {
            if (canvas.curtainMode == curtainOpen) {
                canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
                canvas.drawTransitionNoText(1, 0, 0, 0);
            }

            // The second of two players starts from a fixed default name.
            if ((playerCount == 2) & (playerIndex == opponentIndex)) {
                playerName = "Player 2";
            }
        }

        hintWidth = 0;
        hintX = 0;

        while (!nameEntryDone) {
            if (!loadingStory) {
                canvas.setSoundOn(1, true);
                if (canvas.curtainMode == curtainOpen) {
                    canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
                }
                canvas.graphics.setColor(30, 30, 30);
                canvas.graphics.fillRect(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));

                canvas.graphics.setColor(255, 174, 0);
                canvas.setFont(0, 1, 16);
                if ((currentEra == 2) & (playerCount == 1)) {
                    canvas.drawText(1, canvas.centerX, 30,
                        canvas.texts[25] + " " + canvas.texts[29], 0);
                } else {
                    canvas.drawText(1, canvas.centerX, 30,
                        canvas.texts[25] + " " +
                        Integer.toString(playerIndex + 1) + " " +
                        canvas.texts[29], 0);
                }

                canvas.graphics.setColor(255, 255, 255);
                canvas.setFont(0, 1, 8);
                canvas.drawText(1, canvas.centerX, canvas.centerY, playerName + "_", 0);

                playerName = canvas.handleTextInput(playerName);

                canvas.graphics.setColor(255, 255, 255);
                canvas.setFont(0, 1, 8);
                canvas.drawText(1, 4, canvas.canvasHeight -
                    canvas.getBobHeight(17) - 1, canvas.texts[16], 2);
                canvas.drawText(1, canvas.canvasWidth - 4,
                    canvas.canvasHeight - canvas.getBobHeight(17) - 1,
                    canvas.texts[18], -2);

                // The hint dims while the name is empty.
                if (((playerName.equals("")) ? 1 : 0) != 0) {
                    canvas.graphics.setColor(150, 150, 150);
                } else {
                    canvas.graphics.setColor(220, 220, 220);
                }

                hintWidth = canvas.getStringWidth("(" + canvas.texts[12]) +
                    17 +
                    canvas.getStringWidth(canvas.texts[40] + ")");
                hintX = (canvas.canvasWidth - hintWidth) >> 1;
                canvas.drawText(1, hintX, canvas.centerY + 30, "(" + canvas.texts[12], 1);
                canvas.drawText(1, hintX + canvas.getStringWidth("(" + canvas.texts[12]) + 17,
                    canvas.centerY + 30, canvas.texts[40] + ")", 1);

                if (((!canvas.deferText) | canvas.deferText & canvas.curtainMode == curtainOpen)) {
                    canvas.graphics.drawLine(hintX + 5 +
                        canvas.getStringWidth("(" + canvas.texts[12]) + 0,
                        canvas.centerY + 20 + 15,
                        hintX + 5 +
                        canvas.getStringWidth("(" + canvas.texts[12]) + 0,
                        canvas.centerY + 20 + 15);
                    canvas.graphics.drawLine(hintX + 6 +
                        canvas.getStringWidth("(" + canvas.texts[12]) + 0,
                        canvas.centerY + 20 - 1 + 15,
                        hintX + 6 +
                        canvas.getStringWidth("(" + canvas.texts[12]) + 0,
                        canvas.centerY + 20 + 1 + 15);
                    canvas.graphics.drawLine(hintX + 7 +
                        canvas.getStringWidth("(" + canvas.texts[12]) + 0,
                        canvas.centerY + 20 - 2 + 15,
                        hintX + 7 +
                        canvas.getStringWidth("(" + canvas.texts[12]) + 0,
                        canvas.centerY + 20 + 2 + 15);
                    canvas.graphics.drawLine(hintX + 8 +
                        canvas.getStringWidth("(" + canvas.texts[12]) + 0,
                        canvas.centerY + 20 - 3 + 15,
                        hintX + 8 +
                        canvas.getStringWidth("(" + canvas.texts[12]) + 0,
                        canvas.centerY + 20 + 3 + 15);
                    canvas.graphics.drawLine(hintX + 9 +
                        canvas.getStringWidth("(" + canvas.texts[12]) + 0,
                        canvas.centerY + 20 - 4 + 15,
                        hintX + 9 +
                        canvas.getStringWidth("(" + canvas.texts[12]) + 0,
                        canvas.centerY + 20 + 4 + 15);
                }

                playerName = canvas.handleTextInput(playerName);

                animateScreenTransition();
            }

            // Keys are handled once the curtain is open, or straight away while a story is
            // restored.
            if ((canvas.curtainMode == curtainOpen) | loadingStory) {
                handleNameEntryInput(playerIndex);
            }

            redrawFrame();
            canvas.frameDelay(100);
        }

        canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
    }

    /** Draw a ship cell. */
    final void drawShipCell(int col, int row, int shipSize, int orientation) {
        if (!canvas.drawEnabled) {
            return;
        }

        col++;
        row++;

        // Example: the four-cell ship lying horizontal uses image 20 + 4 = 24.
        int spriteId = shipImageBase + shipSize + (10 * orientation);
        int x = boardX + (cellWidth * (col - 1)) + (col - 1);
        int y = boardY + (cellHeight * (row - 1)) + (row - 1);
        // Sprites start 16 pixels higher because the placement screen draws the board 16 pixels up
        // (drawBackground(0, -16, true)).
        y -= 16;

        if (orientation == VERTICAL) {
            canvas.drawBob(spriteId,
                x + shipOffsetXV[currentEra - 1][shipSize - 2],
                y + shipOffsetYV[currentEra - 1][shipSize - 2] - shipSize + 2,
                canvas.anchorTopLeft);
            // The ship being placed (shipIndex 0 for size 5, through 3 for size 2) gets a frame:
            // white normally, red while placementError counts.
            if ((((5 - shipSize == shipIndex) ? 1 : 0) &
                ((placementStep < 5) ? 1 : 0)) != 0) {
                if (placementError == -1) {
                    canvas.graphics.setColor(255, 255, 255);
                } else {
                    canvas.graphics.setColor(255, 0, 0);
                }
                canvas.graphics.drawRect(x + shipOffsetXV[currentEra - 1][shipSize -
                    2] - 1,
                    y + shipOffsetYV[currentEra - 1][shipSize - 2] -
                    shipSize + 2 - 1,
                    canvas.getBobWidth(spriteId) + 1,
                    canvas.getBobHeight(spriteId) + 1);
            }
        } else {
            canvas.drawBob(spriteId,
                x + shipOffsetXH[currentEra - 1][shipSize - 2],
                y + shipOffsetYH[currentEra - 1][shipSize - 2] - shipSize + 2,
                canvas.anchorTopLeft);
            if ((((5 - shipSize == shipIndex) ? 1 : 0) &
                ((placementStep < 5) ? 1 : 0)) != 0) {
                if (placementError == -1) {
                    canvas.graphics.setColor(255, 255, 255);
                } else {
                    canvas.graphics.setColor(255, 0, 0);
                }
                canvas.graphics.drawRect(x + shipOffsetXH[currentEra - 1][
                    shipSize - 2] - 1,
                    y + shipOffsetYH[currentEra - 1][shipSize - 2] -
                    shipSize + 2 - 1,
                    canvas.getBobWidth(spriteId) + 1,
                    canvas.getBobHeight(spriteId) + 1);
            }
        }
    }

    /** Draw the table grid. */
    final void drawWeaponPattern(int pattern) {
        // Draws a 7 × 11 grid of small tiles near the bottom right and fills red the tiles of the
        // commander's pattern, numbered row by row from 0.
        int tileIndex = 0;
        int col = 0;
        int row = 0;

        int x = (canvas.canvasWidth - 1) -
            (canvas.getBobWidth(menuImageBase + 6) * 6);
        int y = canvas.canvasHeight - 16 -
            (canvas.getBobHeight(menuImageBase + 6) * 10) + 3;

        row = 0;

        while (row < 11) {
            col = 0;
            while (col < 7) {
                // Pattern 1 is a cross centred on tile 38 (row 5, column 3): 24, 31, 45 and 52
                // vertically, 36..40 across, 9 cells. Pattern 2 zigzags through columns 2 and 3 on
                // rows 2..8, 7 cells. Pattern 3 is column 3 on rows 0..9, 10 cells.
                int inCross = (((pattern == 1) ? 1 : 0) &
                    (((tileIndex == 24) ? 1 : 0) | ((tileIndex == 31) ? 1 : 0) | ((tileIndex == 36) ? 1 : 0) | ((tileIndex == 37) ? 1 : 0) | ((tileIndex == 38) ? 1 : 0) | ((tileIndex == 39) ? 1 : 0) | ((tileIndex == 40) ? 1 : 0) | ((tileIndex == 45) ? 1 : 0) | ((tileIndex == 52) ? 1 : 0)));
                int inZigzag = (((pattern == 2) ? 1 : 0) &
                    (((tileIndex == 16) ? 1 : 0) | ((tileIndex == 24) ? 1 : 0) | ((tileIndex == 30) ? 1 : 0) | ((tileIndex == 38) ? 1 : 0) | ((tileIndex == 44) ? 1 : 0) | ((tileIndex == 52) ? 1 : 0) | ((tileIndex == 58) ? 1 : 0)));
                int inColumn = (((pattern == 3) ? 1 : 0) &
                    (((tileIndex == 3) ? 1 : 0) | ((tileIndex == 10) ? 1 : 0) | ((tileIndex == 17) ? 1 : 0) | ((tileIndex == 24) ? 1 : 0) | ((tileIndex == 31) ? 1 : 0) | ((tileIndex == 38) ? 1 : 0) | ((tileIndex == 45) ? 1 : 0) | ((tileIndex == 52) ? 1 : 0) | ((tileIndex == 59) ? 1 : 0) | ((tileIndex == 66) ? 1 : 0)));

                tileIndex++;

                if ((inCross | inZigzag | inColumn) != 0) {
                     canvas.graphics.setColor(250, 0, 0);
                     canvas.graphics.fillRect(x, y,
						 canvas.getBobWidth(menuImageBase + 6) - 1,
						 canvas.getBobHeight(menuImageBase + 6) - 1);
                }

                canvas.drawBob(menuImageBase + 6, x, y, canvas.anchorTopLeft);
                x += ((canvas.getBobWidth(menuImageBase + 6)) - 1);

                col++;
            }
            x = (canvas.canvasWidth - 1) -
                (canvas.getBobWidth(menuImageBase + 6) * 6);
            y += (canvas.getBobHeight(menuImageBase + 6) - 1);

            row++;
        }
    }

    /** Draw the left and right labels on one line. */
    final void drawOptionsSoftKeys(int y) {
        // Options rows 4 (save) and 5 (cancel), highlighted yellow when selected.
        canvas.setFont(0, 1, 8);

        if (optionsIndex == 4) {
            canvas.graphics.setColor(255, 255, 0);
        } else {
            canvas.graphics.setColor(255, 255, 255);
        }

        canvas.drawText(1, 5, y, canvas.texts[28], 2);

        if (optionsIndex == 5) {
            canvas.graphics.setColor(255, 255, 0);
        } else {
            canvas.graphics.setColor(255, 255, 255);
        }

        canvas.drawText(1, canvas.canvasWidth - 5, y, canvas.texts[16], -2);
        canvas.setFont(0, 0, 8);
    }



    /**
     * Sea and grid under the board, clipped to the board, one pixel wider when framed. Eras 1 and
     * 2 slide the sea image sideways by a time-based wobble scaled by 20/128; era 3 scrolls three
     * stacked star tiles down one pixel per call.
     */
    final void drawBackground(int offsetX, int offsetY, boolean framed) {
        if (!canvas.drawEnabled) {
            return;
        }

        canvas.pushClip();

        if (currentEra == 1 | currentEra == 2) {

            // For one call after resetWobble is set, the offset stays at 0.
            if (resetWobble) {
                wobbleX = 0;
                resetWobble = false;
            } else {
                // horizontal wobble of the background
                wobbleX = 128 - canvas.absolute(canvas.sin((int) System.currentTimeMillis() / 50 % 360));
                // Scales the wobble into pixels.
                wobbleX = wobbleX * 20 / 128;
            }

            if (framed) {
                canvas.graphics.setClip(boardLeft - 1 + offsetX, boardTop + offsetY - 1,
                        boardSize * cellWidth + boardSize, boardSize * cellHeight
                                + boardSize);
            } else {
                canvas.graphics.setClip(boardLeft + offsetX, boardTop + offsetY, boardSize * cellWidth + boardSize - 1,
                        boardSize * cellHeight + boardSize - 1);
            }

            canvas.drawBob(1, canvas.canvasWidth + wobbleX + offsetX, boardY + offsetY, canvas.anchorTopRight);
            // draw board
            drawGrid(boardX + offsetX, boardY + offsetY, boardSize, cellWidth, cellHeight);

            if (framed) {
                canvas.graphics.drawRect(boardLeft - 1 + offsetX, boardTop + offsetY - 1, clipWidth + 2,
                        clipHeight + 2);
            }

        } else {

            if (framed) {
                canvas.graphics.setClip(boardLeft - 1 + offsetX, boardTop + offsetY - 1, clipWidth + 3,
                        clipHeight + 3);
            } else {
                canvas.graphics.setClip(boardLeft + offsetX, boardTop + offsetY, clipWidth, clipHeight);
            }

            canvas.drawBob(1, boardLeft, boardY + offsetY, canvas.anchorTopLeft);
            canvas.drawBob(98, boardLeft, boardY - canvas.getBobHeight(98) + tileScrollY + offsetY, canvas.anchorTopLeft);
            canvas.drawBob(98, boardLeft, boardY + tileScrollY + offsetY, canvas.anchorTopLeft);
            canvas.drawBob(98, boardLeft, boardY + canvas.getBobHeight(98) + tileScrollY + offsetY,
                    canvas.anchorTopLeft);
            // draw board
            drawGrid(boardX + offsetX, boardY + offsetY, boardSize, cellWidth, cellHeight);

            if (framed) {
                canvas.graphics.drawRect(boardLeft - 1 + offsetX, boardTop + offsetY - 1, clipWidth + 2,
                        clipHeight + 2);
            }
            // scroll the background tiles
            if (tileScrollY < canvas.getBobHeight(98)) {
                // Wraps at the tile's height, so the three stacked tiles cover the board at every
                // offset.
                tileScrollY++;
            } else {
                tileScrollY = 0;
            }
        }
        canvas.popClip();
    }

    /**
     * Options loop: the background pulses, capped at grey 80, and the rows are drawn with the
     * selection highlighted. Keys are read once the curtain is open, and the loop ends on save or
     * cancel.
     */
    final void optionsScreen() {
        optionsIndex = 1;
        lineHeight = 8;

        canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth,
                canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));

        canvas.drawTransitionNoText(1, 0, 0, 0);
        while (!optionsDone) {

            canvas.setSoundOn(1, true);

            int glow = canvas.absolute(canvas.sin((int) ((System
                    .currentTimeMillis() >> 5) % 360L)));

            if (glow > 80) {
                glow = 80;
            }

            canvas.graphics.setColor(glow, glow, glow);

            canvas.graphics.fillRect(0, canvas.getBobHeight(16), canvas.canvasWidth,
                    canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));

            canvas.graphics.setColor(190, 190, 190);
            canvas.setFont(0, 1, 16);
            canvas.drawText(1, canvas.centerX, 15,
                    canvas.texts[2], 0);
            drawDifficulty(10, 40);
            drawVolumeOption(10, 80);
            drawHeader(10, 120);
            drawOptionsSoftKeys(
                    canvas.canvasHeight - canvas.getBobHeight(17) - 1);

            if (canvas.curtainMode == curtainOpening) {
                animateScreenTransition();
            }

            if (canvas.curtainMode == curtainOpen) {
                handleOptionsInput();
            }
            redrawFrame();

            canvas.frameDelay(100);
        }

        canvas.drawTransitionNoText(1, 0, 0, 0);
        canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
    }

    /**
     * Ship placement loop for one player, on an emptied board: title, the board 16 pixels up,
     * soft-key labels with the ships left (5 - shipIndex), the ships placed so far, and the
     * red-frame countdown.
     */
    final void deploymentScreen(int player) {

        if (!canvas.drawEnabled) {
            return;
        }

        clearBoard(player);

        placementError = -1;

        while (!deploymentDone) {
            canvas.setSoundOn(1, true);

            canvas.clearScreen();

            canvas.graphics.setColor(255, 174, 0);
            canvas.setFont(0, 1, 0);
            canvas.drawText(1, canvas.centerX, 1,
                    canvas.texts[37]
                            + " "
                            + canvas.texts[38],
                    0);
            canvas.graphics.setColor(255, 255, 255);

            canvas.setFont(0, 1, 8);

            drawBackground(0, -16, true);

            canvas.graphics.setColor(255, 255, 255);
            canvas.drawText(1, 4, canvas.canvasHeight - 1,
                    canvas.texts[16],
                    2);
            if (placementStep == 5) {
                canvas.drawText(1, canvas.canvasWidth - 4, canvas.canvasHeight - 1,
                        canvas.texts[39],
                        -2);
            } else {
                canvas.drawText(1, canvas.canvasWidth - 4, canvas.canvasHeight - 1,
                        canvas.texts[9] + " (" + Integer.toString(5 - shipIndex) + ")",
                        -2);
            }

            // ships placed so far
            if (placementStep > 0 && shipLength >= 2) {
                for (int i = 0; i <= shipIndex; i++) {
                    drawShipCell(shipXs[i], shipYs[i], 5 - i, shipOrientations[i]);
                }
            }

            // The error frame counts 0..16, then returns to -1.
            if (placementError >= 0 & placementError <= 15) {
                placementError++;
            } else {
                placementError = -1;
            }

            animateScreenTransition();

            // On the first placement when help applies, a two-line hint (the 7th and 8th lines of
            // the help file, read once) must be dismissed before the keys move ships.
            if (helpOnStart & gameModality == 1 | gameModality == 2 & storyProgress == 0 && showHelpText) {

                if (helpLinesState == 0) {
                    // load the two help lines once
                    canvas.openStream("/help0"
                            + Integer.toString(canvas.languageIndex) + ".txt");
                    for (int i = 0; i < 6; i++) {
                        canvas.readLine();
                    }
                    helpTextTop = canvas.readLine();
                    footerLine = canvas.readLine();

                    canvas.releaseStream();
                    helpLinesState = -1;
                }

                drawMessageBox(helpTextTop, -15);
                drawMessageBox(footerLine, 15);

                if (canvas.isKeyHeld(53) | canvas.isKeyHeld(fireKey) | canvas.isKeyHeld(leftSoftKey)
                        | canvas.isKeyHeld(rightSoftKey)) {
                    showHelpText = false;

                    canvas.clearKey(53);
                    canvas.clearKey(fireKey);
                    canvas.clearKey(leftSoftKey);
                    canvas.clearKey(rightSoftKey);
                }
            }

            // With help in force, keys move ships only after the hint is gone.
            if (canvas.curtainMode == curtainOpen) {

                if (helpOnStart & gameModality == 1 | gameModality == 2 & storyProgress == 0) {
                    if (!showHelpText) {
                        handlePlacementInput(player);
                    }
                } else {
                    handlePlacementInput(player);
                }
            }
            redrawFrame();

            canvas.frameDelay(100);

        }

        // Resets the hint state for the next placement.
        helpLinesState = 0;
        showHelpText = true;
    }

    /**
     * Aimed-shot marker (image 11), one pixel up and left of the cell's corner.
     */
    final void markCellHit(int col, int row) {

        col++;
        row++;

        canvas.drawBob(11, boardX + cellWidth * (col - 1) + (col - 1) - 1,
                boardY + cellHeight * (row - 1) + (row - 1) - 1, canvas.anchorTopLeft);
    }

    /**
     * Special-weapon marker (image 38) at the cell's corner.
     */
    final void drawHitMarker(int col, int row) {

        col++;
        row++;

        canvas.drawBob(38, boardX + cellWidth * (col - 1) + (col - 1),
                boardY + cellHeight * (row - 1) + (row - 1), canvas.anchorTopLeft);
    }

    /**
     * Shown at the end of a match unless the single human won. A picture is loaded into slot 100,
     * the screen waits for any confirm key, the curtain closes, the slot is freed, and resetFlags
     * unwinds to the menu.
     */
    final void showFleetSunkScreen() {

        canvas.progressTotal = 1;
        canvas.progressCount = 0;
        canvas.loadImage(100, "/pics/skull");

        boolean dismissed = false;
        while (!dismissed) {

            canvas.clearScreen();

            int glow = canvas.absolute(canvas.sin((int) ((System
                    .currentTimeMillis() >> 5) % 360L)));

            canvas.graphics.setColor(255, 255, 255 - glow);

            canvas.setFont(0, 1, 8);

            canvas.drawText(1, canvas.centerX, 10, canvas.texts[46], 0);
            canvas.drawText(1, canvas.centerX, 30, canvas.texts[47], 0);
            canvas.graphics.setColor(255, 255, 255);
            canvas.drawText(1, canvas.centerX, canvas.canvasHeight - 5,
                    canvas.texts[16] + " " + canvas.texts[17],
                    3);

            canvas.drawBob(100, canvas.centerX, canvas.centerY, canvas.anchorCenter);

            if (canvas.isKeyHeld(fireKey) | canvas.isKeyHeld(rightSoftKey) | canvas.isKeyHeld(leftSoftKey)
                    | canvas.isKeyHeld(53) | canvas.isKeyHeld(48)) {

                canvas.clearKey(fireKey);
                canvas.clearKey(rightSoftKey);
                canvas.clearKey(leftSoftKey);
                canvas.clearKey(53);
                canvas.clearKey(48);

                dismissed = true;
            }

            animateScreenTransition();

            redrawFrame();
            canvas.frameDelay(110);
        }

        // The curtain is reset and closed here, then left to open on the next screen.
        canvas.curtainMode = curtainOpen;
        animateScreenTransition();
        canvas.curtainMode = curtainClosing;
        animateScreenTransition();

        canvas.curtainMode = curtainOpening;

        // release the splash image
        canvas.bobImages[100] = null;
        System.gc();

        resetFlags();
    }

    final void animateShot2() {

        // First frame: the start pixel is placed off the board on the side the line enters, and
        // shotEndFrame (4 or 5) picks the firing frame that faces the board.
        if (effectStart == 0L) {

            // init effect
            effectStart = System.currentTimeMillis();
            effectFrame = 0;
            effectSprite = 0;

            // start position depends on the direction of the attack
            switch (direction) {

                case 1:
                    pixelX = boardX + cellWidth * targetX
                            + targetX + cellWidth / 2;
                    pixelY = boardTop + 10 * cellHeight + 10 + canvas.getBobHeight(40) / 2 + 5;
                    shotEndFrame = 4;
                    break;

                case 2:
                    pixelX = canvas.canvasWidth - boardLeft - 10 * cellWidth - 10
                            - canvas.getBobWidth(40) / 5;

                    if (cellRow >= (boardSize - 1) / 2) {
                        pixelY = boardY + cellHeight * targetY + targetY
                                - cellHeight;
                        shotEndFrame = 5;
                        break;
                    }
                    pixelY = boardY + cellHeight * targetY + targetY
                            + cellHeight + cellHeight / 2;
                    shotEndFrame = 4;
                    break;

                case 3:
                    pixelX = boardX + cellWidth * targetX
                            + targetX + cellWidth / 2;
                    pixelY = canvas.canvasHeight - bottomMargin - 10 * cellHeight - 10
                            - canvas.getBobHeight(40) / 2 - 5;
                    shotEndFrame = 5;
                    break;

                case 4:
                    pixelX = boardMarginX + 10 * cellWidth + 10
                            + canvas.getBobWidth(40) / 5;

                    if (cellRow >= (boardSize - 1) / 2) {
                        pixelY = boardY + cellHeight * targetY + targetY
                                - cellHeight;
                        shotEndFrame = 5;
                        break;
                    }
                    pixelY = boardY + cellHeight * targetY + targetY
                            + cellHeight + cellHeight / 2;
                    shotEndFrame = 4;
                    break;

                default:
                    break;
            }
        }

        // *** flight animation ***
        if (animStarted) {
            // Flight: frames 0..3 change every 300 ms, then six blinks follow every 250 ms between
            // frame 3 and the firing frame.
            canvas.drawBobCell(40, 39 + effectFrame, pixelX, pixelY, 0, 0);

            if (System.currentTimeMillis() >= effectStart + 300L) {

                effectStart = System.currentTimeMillis();

                if (effectFrame < 3) {
                    effectFrame++;
                } else {
                    effectPlaying = true;
                    lastTickTime = System.currentTimeMillis();
                    blinkCount = 6;
                    animStarted = false;
                    effectFrame = 3;
                }
            }
        }

        // *** blinking indicator ***
        if (effectPlaying) {
            canvas.drawBobCell(40, 39 + effectFrame, pixelX, pixelY, 0, 0);

            if (System.currentTimeMillis() >= lastTickTime + 250L) {

                lastTickTime = System.currentTimeMillis();

                if (blinkCount > 0) {
                    if (effectFrame == 3) {
                        effectFrame = shotEndFrame;
                    } else {
                        effectFrame = 3;
                    }
                    blinkCount--;

                } else {
                    // reset
                    effectPlaying = false;
                    lastTickTime = 0L;

                    blinkCount = 6;
                    effectFrame = -1;
                    effectSprite = 0;
                    effectStamp = 0L;
                    effectBlinks = 8;

                    if (flashing) {
                        effectStart = 0L;
                        effectFrame = 3;
                    }
                }
            }
        }

        //**************************
        //EFFECT
        //**************************
        if (!animStarted & !flashing & !effectPlaying & effectFrame == -1) {
            // Charge, with effectFrame -1: the muzzle sprite toggles every 300 ms eight times;
            // effectFrame -2 then starts the shot, reusing targetX/targetY as its pixel offset.
            canvas.drawBobCell(40, 39 + shotEndFrame, pixelX, pixelY, 0, 0);
            if (shotEndFrame == 4) {
                canvas.drawBobCell(42, 25 + effectSprite, pixelX, pixelY - canvas.getBobHeight(40) / 2, 0, 0);
            } else {
                canvas.drawBobCell(42, 25 + effectSprite, pixelX, pixelY + canvas.getBobHeight(40) / 2, 0, 0);
            }

            if (System.currentTimeMillis() >= effectStamp + 300L) {

                effectStamp = System.currentTimeMillis();

                if (effectBlinks > 0) {
                    if (effectSprite == 0) {
                        effectSprite = 1;
                    } else {
                        effectSprite = 0;
                    }
                    effectBlinks--;
                } else {
                    effectFrame = -2;
                    effectSprite = 2;
                    targetX = 0;
                    targetY = 0;
                    effectStamp = 0L;
                    trailIndex = 0;
                }
            }
        }

        // Shot: the cells land, the projectile moves 5 pixels per frame along the direction, and
        // every 10 pixels reveals the next marked cell. After ten cells it switches to the
        // blink-and-explode ending.
        if (!animStarted & !flashing & !effectPlaying & effectFrame == -2) {

            specialLanded = true;
            players[currentPlayer].shotsLanding = true;

            canvas.drawBobCell(40, 39 + shotEndFrame, pixelX, pixelY, 0, 0);

            switch (direction) {

                case 1:
                    if (shotEndFrame == 4) {
                        canvas.drawBobCell(42, 25 + effectSprite, pixelX + targetX + 2, pixelY
                                - canvas.getBobHeight(40) / 2 + targetY + 4, 0, 0);
                        break;
                    }
                    canvas.drawBobCell(42, 25 + effectSprite, pixelX + targetX + 2, pixelY
                            + canvas.getBobHeight(40) / 2 + targetY, 0, 0);
                    break;

                case 2:
                    if (shotEndFrame == 4) {
                        canvas.drawBobCell(42, 26 + effectSprite, pixelX + targetX, pixelY
                                - canvas.getBobHeight(40) / 2 + targetY + 5, 0, 0);
                        break;
                    }
                    canvas.drawBobCell(42, 26 + effectSprite, pixelX + targetX, pixelY
                            + canvas.getBobHeight(40) / 2 + targetY, 0, 0);
                    break;

                case 3:
                    if (shotEndFrame == 4) {
                        canvas.drawBobCell(42, 25 + effectSprite, pixelX + targetX + 2, pixelY
                                - canvas.getBobHeight(40) / 2 + targetY + 4, 0, 0);
                        break;
                    }
                    canvas.drawBobCell(42, 25 + effectSprite, pixelX + targetX + 2, pixelY
                            + canvas.getBobHeight(40) / 2 + targetY, 0, 0);
                    break;

                case 4:
                    if (shotEndFrame == 4) {
                        canvas.drawBobCell(42, 26 + effectSprite, pixelX + targetX, pixelY
                                - canvas.getBobHeight(40) / 2 + targetY + 5, 0, 0);
                        break;
                    }
                    canvas.drawBobCell(42, 26 + effectSprite, pixelX + targetX, pixelY
                            + canvas.getBobHeight(40) / 2 + targetY, 0, 0);
                    break;

                default:
                    break;
            }

            // move the projectile along the attack direction
            switch (direction) {
                case 1:
                    targetX = 0;
                    targetY -= 5;
                    break;

                case 2:
                    targetX += 5;
                    targetY = 0;
                    break;

                case 3:
                    targetX = 0;
                    targetY += 5;
                    break;

                case 4:
                    targetX -= 5;
                    targetY = 0;
                    break;

                default:
                    break;
            }

            if ((targetX != 0 & targetX % 10 == 0)
                    | (targetY != 0 & targetY % 10 == 0)) {

                if (trailIndex < 10) {

                    cellFlags[trailIndex] = true;
                    trailIndex++;

                } else {

                    effectFrame = 0;
                    effectPlaying = true;
                    lastTickTime = System.currentTimeMillis();
                    blinkCount = 6;
                    animStarted = false;

                    effectFrame = 3;

                    flashing = true;
                }
            }
        }

        //**************************
        //EXPLOSION
        //**************************
        if (flashing & !effectPlaying) {

            // Explosion: effectFrame counts down every 300 ms; at 0 the sequence is marked
            // finished with -5.
            canvas.drawBobCell(40, 39 + effectFrame, pixelX, pixelY, 0, 0);

            if (System.currentTimeMillis() >= effectStart + 300L) {

                effectStart = System.currentTimeMillis();

                if (effectFrame > 0) {
                    effectFrame--;
                } else {
                    effectPlaying = false;
                    animStarted = false;
                    flashing = false;
                    effectFrame = -5;
                }
            }
        }

        //**************************
        //FINISH
        //**************************
        if (!animStarted & !flashing & !effectPlaying & effectFrame == -5) {

            // Finish: the weapon is spent and the turn ends.
            animDone = true;

            pendingMessage = 9;
            resetCounters();
            roundOver = true;

            players[currentPlayer].specialCells = 0;

            specialLanded = false;
            players[currentPlayer].shotsLanding = false;

            turnCount = 0;
        }
    }

    /**
     * Cross weapon animation by era: era 1 animateSplash, eras 2 and 3 animateShot.
     */
    final void animateCrossWeapon() {
        switch (currentEra) {
            case 1:
                animateSplash();
                return;
            case 2:
                animateShot();
                return;
            case 3:
                animateShot();
                break;
            default:
                break;
        }
    }

    /**
     * Strike weapon animation by era: era 1 animateShipSlide, era 2 drawAirStrike, era 3
     * drawBeamStrike.
     */
    final void animateStrikeWeapon() {
        switch (currentEra) {
            case 1:
                animateShipSlide();
                return;
            case 2:
                drawAirStrike();
                return;
            case 3:
                drawBeamStrike();
                break;
            default:
                break;
        }
    }

    /**
     * Line weapon animation by era: era 1 animateTrail, era 2 runCountdown, era 3 animateShot2.
     */
    final void animateLineWeapon() {
        switch (currentEra) {
            case 1:
                animateTrail();
                return;
            case 2:
                runCountdown();
                return;
            case 3:
                animateShot2();
                break;
            default:
                break;
        }
    }

    /**
     * Aim marks by commander: the cross's row and column, the strike's zigzag, or the line's ten
     * cells.
     */
    final void drawSpecialAim() {
        switch (players[currentPlayer].commander) {
            case 1:
                drawTargetMarkers();
                return;
            case 2:
                drawStrikeArea();
                return;
            case 3:
                drawTrail();
                break;
            default:
                break;
        }
    }

    /**
     * Commander screen panel: portrait, an era-coloured lower panel holding the weapon's icon, its
     * cell count as text (9, 7 or 10), and the pattern grid.
     */
    final void drawShipStatus(int playerIndex) {

        if (!canvas.drawEnabled) {
            return;
        }

        canvas.drawBobCell(61, 29 + (players[playerIndex].commander * 2 - 1), 2, 18, 1,
                1);

        int panelTop = canvas.frameHeights[30] + 55;

        switch (currentEra) {

            case 1:
                canvas.graphics.setColor(206, 156, 49);
                break;

            case 2:
                canvas.graphics.setColor(100, 110, 110);
                break;

            case 3:
                canvas.graphics.setColor(170, 180, 180);
                break;

            default:
                break;
        }

        canvas.pushClip();
        canvas.graphics.setClip(0, panelTop, canvas.canvasWidth, canvas.canvasHeight - 15 - panelTop);
        canvas.graphics.fillRect(0, panelTop, canvas.canvasWidth, canvas.canvasHeight - 15 - panelTop);

        int spriteX = (canvas.canvasWidth - 1 - canvas.getBobWidth(menuImageBase + 6) * 8) / 2;
        int spriteY = panelTop + (canvas.canvasHeight - 15 - panelTop) / 2;

        canvas.graphics.setColor(255, 255, 255);

        canvas.setFont(0, 1, 8);

        switch (players[playerIndex].commander) {

            case 1:
                canvas.drawText(0, canvas.canvasWidth - 18, panelTop + 5, "9", 0);
                canvas.drawBobCell(43, hurricaneIconFrame, spriteX, spriteY, 0, 0);
                drawWeaponPattern(1);
                break;

            case 2:
                canvas.drawText(0, canvas.canvasWidth - 18, panelTop + 5,
                        "7", 0);
                canvas.drawBobCell(44, bomberIconFrame, spriteX, spriteY, 0, 0);
                canvas.graphics.setColor(250, 0, 0);
                drawWeaponPattern(2);
                break;

            case 3:
                canvas.drawText(0, canvas.canvasWidth - 18, panelTop + 5,
                        "10", 0);
                canvas.drawBobCell(40, submarineIconFrame, spriteX, spriteY, 0, 0);
                canvas.graphics.setColor(250, 0, 0);
                drawWeaponPattern(3);
                break;

            default:
                break;
        }
        canvas.popClip();
    }

    /**
     * Story text loop. The chapter is loaded wrapped to the screen width, paged with fades, and
     * keys go to handleStoryInput, which is told when the last page shows. While a story is
     * restored, the loop only calls handleStoryInput.
     */
    final void storyScreen() {

        canvas.setFont(0, 0, 8);

        if (!loadingStory) {
            // Lines per page is the band between the two curtain halves divided by the font
            // height; e.g. a 180-pixel band with a 12-pixel font holds 15 lines.
            loadStory(storyChapter, canvas.canvasWidth - 4);

            // number of text lines fitting between header and footer
            linesPerPage = (canvas.canvasHeight - (canvas.getBobHeight(16)
                    + canvas.getBobHeight(17))) / canvas.getFontHeight();
        }

        int pageLine = 0;

        while (!storyScreenDone) {

            if (!loadingStory) {

                canvas.setSoundOn(1, true);

                if (canvas.curtainMode == curtainOpening) {
                    canvas.graphics.setColor(0, 0, 0);
                    canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                    animateScreenTransition();

                    storyPage = 0;
                    fadeLevel = 0;
                    fadeState = 1;
                    scrollLine = 0;
                } else {
                    canvas.drawBob(16, canvas.centerX, 0, canvas.anchorTopCenter);
                    canvas.drawBob(17, canvas.centerX, canvas.canvasHeight, canvas.anchorBottomCenter);
                }

                if (canvas.curtainMode == curtainOpen) {

                    // fade the page in, or out and then on to the next page
                    switch (fadeState) {

                        // Fading in adds 40 per frame up to 240 (six steps from 0). Fading out
                        // goes down to 0, then moves pageStep pages and fades in again.
                        case 1:
                            if (fadeLevel < 240) {
                                fadeLevel += 40;
                            } else {
                                fadeState = 0;
                            }
                            break;

                        case 2:
                            if (fadeLevel > 0) {
                                fadeLevel -= 40;
                            } else {
                                storyPage += pageStep;
                                scrollLine = linesPerPage * storyPage;

                                fadeState = 1;
                            }
                            break;

                        default:
                            break;
                    }

                    canvas.graphics.setColor(fadeLevel, fadeLevel, fadeLevel);

                    // The page shows up to linesPerPage lines starting at scrollLine, stopping at
                    // the end of the text.
                    for (pageLine = 0; pageLine < linesPerPage & scrollLine + pageLine < storyLineCount; pageLine++) {
                        canvas.drawText(0, 1, canvas.getBobHeight(16) + 1
                                + pageLine * canvas.getFontHeight(), lines[scrollLine + pageLine], canvas.anchorTopLeft);
                    }
                }

                int glow = canvas.absolute(canvas.sin((int) ((System
                        .currentTimeMillis() >> 5) % 360L)));

                if (glow > 100) {
                    glow = 100;
                }

                canvas.graphics.setColor(150 + glow, 150 + glow, 0);
                canvas.setFont(0, 1, 8);

                canvas.drawText(1, 4, canvas.canvasHeight - 1,
                        canvas.texts[16],
                        2);

                canvas.drawText(1, canvas.canvasWidth - 4, canvas.canvasHeight - 1,
                        canvas.texts[48],
                        -2);

                canvas.setFont(0, 0, 8);

                drawArrows(canvas.centerX - 15, canvas.canvasHeight - 11, true, true, 150 + glow, 150 + glow, 0);

                // pageLine is left at the number of lines drawn, so reaching storyLineCount means
                // the last page is showing.
                if (scrollLine + pageLine >= storyLineCount) {
                    // last page reached
                    if (canvas.curtainMode == curtainOpen) {
                        handleStoryInput(true);
                    }
                } else if (canvas.curtainMode == curtainOpen) {
                    handleStoryInput(false);
                }

            } else {
                handleStoryInput(true);
            }

            canvas.frameDelay(110);
            redrawFrame();
        }
    }

    /**
     * Burning animation on a hit cell of a ship still afloat: a strip image (slot 10) clipped to
     * one frame.
     */
    final void drawSplashAnimation(int col, int row) {

        // Flat index 13*y + x into frameIndex and frameStamps.
        splashCell = boardSize * (row + 1) - (boardSize - col);

        col++;
        row++;

        int posX = boardX + cellWidth * (col - 1) + (col - 1);
        int posY = boardY + cellHeight * (row - 1) + (row - 1)
                - (canvas.getBobHeight(15) >> 1) - 4;

        switch (currentEra) {

            case 1:
                canvas.graphics.setClip(posX, posY, 11, 21);
                canvas.drawBob(10,
                        posX - 12 * frameIndex[splashCell],
                        posY, canvas.anchorTopLeft);
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                break;

            case 2:
                canvas.graphics.setClip(posX, posY, 11, 21);
                canvas.drawBob(10,
                        posX - 12 * frameIndex[splashCell],
                        posY, canvas.anchorTopLeft);
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                break;

            case 3:
                canvas.graphics.setClip(posX - cellWidth / 2, posY + cellHeight / 2,
                        19, 17);
                canvas.drawBob(10, posX - cellWidth / 2
                                - 20 * frameIndex[splashCell],
                        posY + cellHeight / 2, canvas.anchorTopLeft);
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                break;

            default:
                break;
        }

        // advance the frame after a random delay
        if (System.currentTimeMillis() > frameStamps[splashCell]) {

            // Each cell advances after its own delay of 50 + randomInt(251) ms and cycles through
            // splashFrameLimit frames, so neighbouring fires flicker out of step.
            frameStamps[splashCell] = System.currentTimeMillis();

            delayTicks = 50 + canvas.randomInt(251);
            frameStamps[splashCell] += delayTicks;

            if (frameIndex[splashCell] < splashFrameLimit - 1) {
                frameIndex[splashCell]++;
                return;
            }
            frameIndex[splashCell] = 0;
        }
    }

	/**
	 * Era-2 line weapon. The submarine plays frames 0..6 every 300 ms, with frames past 4 reusing
	 * frame 4. At frame 6 the cells land and a wake grows along the line one cell per 250 ms, each
	 * reached cell flagged. At ten cells the frames run back down, and the weapon and turn end.
	 */
	final void runCountdown() {
		if (!canvas.drawEnabled)
			return;
		if (this.effectStart == 0L) {
			this.effectStart = System.currentTimeMillis();
			this.effectFrame = 0;
		}
		if (this.animStarted) {
			if ((this.direction == 1) | (this.direction == 3)) {
				if (this.effectFrame <= 4) {
					this.canvas.drawBobCell(40, 20 + this.effectFrame, this.pixelX, this.pixelY, 0, 0);
				} else {
					this.canvas.drawBobCell(40, 20 + this.effectFrame - (this.effectFrame - 4), this.pixelX, this.pixelY,
							0, 0);
				}
			} else if (this.effectFrame <= 4) {
				this.canvas.drawBobCell(40, 15 + this.effectFrame, this.pixelX, this.pixelY, 0, 0);
			} else {
				this.canvas.drawBobCell(40, 15 + this.effectFrame - (this.effectFrame - 4), this.pixelX, this.pixelY, 0,
						0);
			}
			if (System.currentTimeMillis() >= this.effectStart + 300L) {
				this.effectStart = System.currentTimeMillis();
				if (this.effectFrame < 6)
					this.effectFrame++;
				else if (this.effectStamp == 0L) {
					this.effectStamp = System.currentTimeMillis();
					trailIndex = 1;
				}
			}
		}
		if (this.animStarted & this.effectFrame == 6) {
			this.specialLanded = true;
			this.players[this.currentPlayer].shotsLanding = true;
			// pixelX/pixelY are borrowed for the wake's position and restored after it is drawn.
			this.savedX = this.pixelX;
			this.savedY = this.pixelY;
			switch (this.direction) {
				case 1:
					this.pixelX = this.boardX + this.cellWidth * this.targetX + this.targetX;
					this.pixelY = this.boardY + this.cellHeight * this.targetY + this.targetY;
					this.cellFlags[0] = true;
					if (trailIndex != 1) {
						for (drawIndex = 2; drawIndex <= trailIndex; drawIndex++) {
							this.canvas.drawBobCell(41, 27, this.pixelX + this.cellWidth / 2,
									this.pixelY + 10 + (drawIndex - 2) * this.canvas.getBobHeight(41), 0, 0);
							this.canvas.drawBobCell(41, 26, this.pixelX + this.cellWidth / 2,
									this.pixelY + 10 + (drawIndex - 1) * this.canvas.getBobHeight(41), 0, 0);
						}

					} else
						this.canvas.drawBobCell(41, 26, this.pixelX + this.cellWidth / 2, this.pixelY + 10, 0, 0);
					cellFlags[trailIndex] = true;
					break;

				case 2:
					this.pixelX = this.boardX + this.cellWidth * (this.targetX + 1) + this.targetX;
					this.pixelY = this.boardY + this.cellHeight * this.targetY + this.targetY;
					this.cellFlags[0] = true;
					if (trailIndex != 1) {
						for (drawIndex = 2; drawIndex <= trailIndex; drawIndex++) {
							this.canvas.drawBobCell(42, 42, this.pixelX - 10 - (drawIndex - 2) * (this.canvas.getBobWidth(42) / 4), this.pixelY + this.cellHeight / 2, 0, 0);
							this.canvas.drawBobCell(42, 43, this.pixelX - 10 - (drawIndex - 1) * (this.canvas.getBobWidth(42) / 4), this.pixelY + this.cellHeight / 2, 0, 0);
						}
					} else {
						this.canvas.drawBobCell(42, 43, this.pixelX - 10, this.pixelY + this.cellHeight / 2, 0, 0);
					}
					cellFlags[trailIndex] = true;
					break;

				case 3:
					this.pixelX = this.boardX + this.cellWidth * this.targetX + this.targetX;
					this.pixelY = this.boardY + this.cellHeight * (this.targetY + 1) + this.targetY;
					this.cellFlags[0] = true;
					if (trailIndex != 1) {
						for (drawIndex = 2; drawIndex <= trailIndex; drawIndex++) {
							this.canvas.drawBobCell(41, 29, this.pixelX + this.cellWidth / 2,
									this.pixelY - 10 - (drawIndex - 2) * this.canvas.getBobHeight(41), 0, 0);
							this.canvas.drawBobCell(41, 28, this.pixelX + this.cellWidth / 2,
									this.pixelY - 10 - (drawIndex - 1) * this.canvas.getBobHeight(41), 0, 0);
						}

					} else
						this.canvas.drawBobCell(41, 28, this.pixelX + this.cellWidth / 2, this.pixelY - 10, 0, 0);
					cellFlags[trailIndex] = true;
					break;

				case 4:
					this.pixelX = this.boardX + this.cellWidth * (this.targetX + 1) + this.targetX;
					this.pixelY = this.boardY + this.cellHeight * this.targetY + this.targetY;
					if (trailIndex != 1) {
						for (drawIndex = 2; drawIndex <= trailIndex; drawIndex++) {
							this.canvas.drawBobCell(42, 41, this.pixelX + 10 + (drawIndex - 1)
									* (this.canvas.getBobWidth(41) / 4), this.pixelY + this.cellHeight / 2, 0, 0);
							this.canvas.drawBobCell(42, 40, this.pixelX + 10 + (drawIndex - 2)
									* (this.canvas.getBobWidth(41) / 4), this.pixelY + this.cellHeight / 2, 0, 0);
						}

					} else
						this.canvas.drawBobCell(42, 41, this.pixelX + 10, this.pixelY + this.cellHeight / 2, 0, 0);
					cellFlags[trailIndex] = true;

					break;
			}
			this.pixelX = this.savedX;
			this.pixelY = this.savedY;
			// One more wake segment, and one more flagged cell, every 250 ms.
			if (System.currentTimeMillis() >= this.effectStamp + 250L) {
				this.effectStamp = System.currentTimeMillis();
				trailIndex++;
				if (trailIndex == 10) {
					this.animStarted = false;
					this.flashing = true;
					this.effectFrame--;
					this.effectFrame--;
				}
			}

		}

		// Winding down: the submarine's frame counts down every 300 ms, and at 0 the finishing
		// block below runs.
		if (this.flashing) {
			if ((this.direction == 1) | (this.direction == 3))
				this.canvas.drawBobCell(40, 20 + this.effectFrame, this.pixelX, this.pixelY, 0, 0);
			else
				this.canvas.drawBobCell(40, 15 + this.effectFrame, this.pixelX, this.pixelY, 0, 0);
			if (System.currentTimeMillis() >= effectStart + 300L) {
				this.effectStart = System.currentTimeMillis();
				if (this.effectFrame > 0)
					this.effectFrame--;
				else
					this.flashing = false;
			}
		}
		if ((!this.flashing) & (!this.animStarted)) {
			this.animDone = true;
			this.pendingMessage = 9;
			resetCounters();
			this.roundOver = true;
			this.players[this.currentPlayer].specialCells = 0;
			this.specialLanded = false;
			this.players[this.currentPlayer].shotsLanding = false;
			this.turnCount = 0;
		}
		return;
	}

	/**
	 * Line aim: marks ten cells from the target, stepping away from the entry edge (down for
	 * dirUp, left for dirRight, up for dirDown, right for dirLeft); only untouched cells are
	 * drawn.
	 */
	final void drawTrail() {
		int col = this.targetX;
		int row = this.targetY;

		int cell = 0;
		for (int step = 0; step < 10; step++) {
			cell = players[opponentIndex].board[col][row];
			if ((cell == 0) | (cell >= 2) & (cell <= 5))
				this.canvas.drawBob(36 + this.aimStage, this.boardX + this.cellWidth * col + col - 1, this.boardY
						+ this.cellHeight * row + row - 1, this.canvas.anchorTopLeft);
			switch (this.direction) {
				default:
					break;

				case 1:
					row++;
					break;

				case 2:
					col--;
					break;

				case 3:
					row--;
					break;

				case 4:
					col++;
					break;
			}
		}

	}

	/**
	 * Draws a sunk ship's whole sprite at the one negated cell (-20..-50) that markShipSunk left,
	 * using that ship's orientation.
	 */
	final void drawPiece(int col, int row, int cell) {
		col++;
		row++;

		// The tens digit gives the size: -40 gives size 4 and image 24 lying down or 34 standing
		// up.
		int shipSlot = (this.canvas.absolute(cell / 10)) - 2;
		int shipSize = (this.canvas.absolute(cell)) / 10;
		int shipId = (this.shipImageBase + shipSize) + 10 * players[opponentIndex].shipOrientations[shipSlot];
		int screenX = (this.boardX + this.cellWidth * (col - 1)) + (col - 1);
		int screenY = (this.boardY + this.cellHeight * (row - 1)) + (row - 1);
		if (players[opponentIndex].shipOrientations[shipSize - 2] != VERTICAL) {
			this.canvas.drawBob(shipId, screenX + this.shipOffsetXH[currentEra - 1][shipSize - 2], screenY + shipOffsetYH[currentEra - 1][shipSize - 2] - shipSize + 2,
					this.canvas.anchorTopLeft);
			return;
		} else {
			this.canvas.drawBob(shipId, screenX + this.shipOffsetXV[currentEra - 1][shipSize - 2], screenY + this.shipOffsetYV[currentEra - 1][shipSize - 2] - shipSize + 2,
					this.canvas.anchorTopLeft);
			return;
		}
	}

	/**
	 * Rounded press-0 box in the middle of the screen; closeMessage redraws that band, from
	 * centerY - 4 and font height + 8 tall.
	 */
	final void drawDialogBox() {
		int x = this.canvas.centerX - this.canvas.getStringWidth(this.canvas.texts[12] + " 0 " + this.canvas.texts[13]) / 2 - 6;
		int y = this.canvas.centerY - 4;
		int width = this.canvas.getStringWidth(this.canvas.texts[12] + " 0 " + this.canvas.texts[13]) + 12;
		this.canvas.setFont(0, 1, 8);
		this.canvas.graphics.setColor(100, 100, 100);
		this.canvas.graphics.fillRoundRect(x, y, width, this.canvas.getFontHeight() + 8, 50, 50);
		this.canvas.graphics.setColor(250, 250, 250);
		this.canvas.graphics.fillRoundRect(x + 2, y + 2, width - 4, this.canvas.getFontHeight() + 4, 20, 20);
		this.canvas.graphics.setColor(0, 0, 0);
		this.canvas.drawText(0, this.canvas.centerX, this.canvas.centerY + 2, this.canvas.texts[12] + " 0 " + this.canvas.texts[13], 0);
	}

	/**
	 * Draws the text four times, offset one pixel each way, in a red that pulses with time; the
	 * caller then draws the text itself on top.
	 */
	final void drawOutlinedText(int x, int y, String text, int anchor) {
		int sin = this.canvas.sin((int) ((System.currentTimeMillis() / 10L) % 360L));
		this.canvas.graphics.setColor(255 - this.canvas.absolute(sin), 0, 0);
		this.canvas.drawText(0, x - 1, y, text, anchor);
		this.canvas.drawText(0, x + 1, y, text, anchor);
		this.canvas.drawText(0, x, y - 1, text, anchor);
		this.canvas.drawText(0, x, y + 1, text, anchor);
	}

	/**
	 * Era-1 strike. The sprite cycles frames 1..4 and moves half a cell per frame: rightward for
	 * up/down strikes, upward for left/right ones. The cells land when it passes the target, and
	 * the weapon and turn end when it leaves the board.
	 */
	final void animateShipSlide() {
		if (!this.canvas.drawEnabled)
			return;
		this.canvas.pushClip();
		this.canvas.graphics.setClip(this.boardLeft, this.boardTop, this.clipWidth, this.clipHeight);
		this.canvas.drawBobCell(44, 17 + this.slidePlaneFrame, this.slidePlaneX, this.slidePlaneY, 0, 0);
		if ((this.direction == 1) | (this.direction == 3)) {
			this.slidePlaneX += this.cellWidth / 2;
			if (this.slidePlaneX >= this.pixelX) {
				this.specialLanded = true;
				this.players[this.currentPlayer].shotsLanding = true;
			}
			if ((this.slidePlaneX - this.canvas.getBobWidth(43) / 4) > (this.canvas.canvasWidth - this.boardLeft)) {
				this.animDone = true;
				this.pendingMessage = 9;
				resetCounters();
				this.roundOver = true;
				this.players[this.currentPlayer].shotsAimed = 0;
				this.players[this.currentPlayer].specialCells = 0;
				this.specialLanded = false;
				this.players[this.currentPlayer].shotsLanding = false;
				this.turnCount = 0;
			}

		} else {
			this.slidePlaneY -= this.cellHeight / 2;
			if (this.slidePlaneY <= this.pixelY) {
				this.specialLanded = true;
				this.players[this.currentPlayer].shotsLanding = true;
			}
			if ((this.slidePlaneY + this.canvas.getBobHeight(43)) < this.boardTop) {
				this.animDone = true;
				this.pendingMessage = 9;
				resetCounters();
				this.roundOver = true;
				this.players[this.currentPlayer].shotsAimed = 0;
				this.players[this.currentPlayer].specialCells = 0;
				this.specialLanded = false;
				this.players[this.currentPlayer].shotsLanding = false;
				this.turnCount = 0;
			}
		}
		if (this.slidePlaneFrame < 4)
			this.slidePlaneFrame++;
		else
			this.slidePlaneFrame = 1;
		this.canvas.popClip();
		return;
	}

	/**
	 * Options row 3, help on start; the value shows as texts[41] or texts[42].
	 */
	final void drawHeader(int x, int y) {
		this.canvas.setFont(0, 1, 8);
		if (this.optionsIndex == 3)
			this.canvas.graphics.setColor(255, 255, 0);
		else
			this.canvas.graphics.setColor(255, 255, 255);
		this.canvas.drawText(1, x, y, this.canvas.texts[3] + ":", 1);
		this.canvas.graphics.drawLine(x + 5, y + this.lineHeight * 2 + 6, this.canvas.canvasWidth - x - 5, y + this.lineHeight * 2 + 6);
		this.canvas.graphics.setColor(0, 0, 0);
		this.canvas.graphics.drawLine(x + 6, y + this.lineHeight * 2 + 5, this.canvas.canvasWidth - x - 4, y + this.lineHeight * 2 + 5);
		this.canvas.setFont(0, 0, 8);
		this.canvas.graphics.setColor(255, 255, 255);
		if (this.helpOnStart)
			this.canvas.drawText(1, this.canvas.canvasWidth - x, y + this.lineHeight, this.canvas.texts[41], -1);
		else
			this.canvas.drawText(1, this.canvas.canvasWidth - x, y + this.lineHeight, this.canvas.texts[42], -1);
		return;
	}

	final void drawFireAnimation(int x, int y) {
		// For the line weapon no water animation plays: each cell the animation has reached
		// becomes 1 (missed) at once.
		if ((players[currentPlayer].commander == 3) & players[currentPlayer].specialLaunched) {
			for (this.markerIndex = 0; this.markerIndex < this.markedCount; this.markerIndex++) {
				if ((this.strikeXs[this.markerIndex] == x) & (this.strikeYs[this.markerIndex] == y)
						& this.cellFlags[this.markerIndex])
					players[opponentIndex].board[x][y] = 1;
			}

			return;
		}
		// Otherwise the water strip plays one cell at a time, gated like animateHit.
		this.hitCell = boardSize * (y + 1) - (boardSize - x);
		if ((this.lastFireCell == this.hitCell) | (this.lastFireCell == -1) | this.specialLanded) {
			this.lastFireCell = this.hitCell;
			int screenX = this.boardX + (this.cellWidth * x + x - 5);
			int screenY = this.boardY + (this.cellHeight * y + y - 5);
			this.canvas.graphics.setClip(screenX, screenY, 21, 21);
			this.canvas.drawBob(19, screenX - 21 * this.cellIndexes[this.hitCell], screenY, this.canvas.anchorTopLeft);
			this.canvas.graphics.setClip(0, 0, this.canvas.canvasWidth, this.canvas.canvasHeight);
			// When the last frame passes, the cell becomes 1 and advanceTurn counts it.
			if (System.currentTimeMillis() > this.cellTimes[this.hitCell] + players[this.currentPlayer].specialFrameDelay) {
				this.cellTimes[this.hitCell] = System.currentTimeMillis();
				if (this.cellIndexes[this.hitCell] < this.cellCount) {
					this.cellIndexes[this.hitCell]++;
					return;
				} else {
					this.cellIndexes[this.hitCell] = 0;
					this.lastFireCell = -1;
					players[opponentIndex].board[x][y] = 1;
					advanceTurn();
					return;
				}
			}
		}
	}

	/**
	 * True in a one-player game when the current player's name equals either of two fixed strings.
	 */
	final boolean isSpecialOpponent() {
		if ((playerCount == 1)
				& ((players[currentPlayer].playerName.compareTo("SKAPPA") == 0) | (players[currentPlayer].playerName.compareTo("INPETTO") == 0)))
			return true;
		else
			return false;
	}

	/**
	 * Era choice loop: dark frame, era picture, title and soft-key labels; keys are read once the
	 * curtain is open.
	 */
	final void eraSelectScreen() {
		if (!this.canvas.drawEnabled)
			return;
		while (!eraSelectDone) {
			this.canvas.setSoundOn(1, true);
			this.canvas.graphics.setColor(50, 50, 50);
			this.canvas.graphics.fillRect(0, 0, this.canvas.canvasWidth, 15);
			this.canvas.graphics.fillRect(0, this.canvas.canvasHeight - 15, this.canvas.canvasWidth, this.canvas.canvasHeight - 15);
			this.canvas.graphics.setColor(0, 0, 0);
			this.canvas.graphics.fillRect(0, 15, this.canvas.canvasWidth, this.canvas.canvasHeight - 30);
			drawEraLogo();
			this.canvas.graphics.setColor(255, 255, 255);
			this.canvas.drawText(0, this.canvas.centerX, 2, this.canvas.texts[19], 0);
			this.canvas.drawText(0, 1, this.canvas.canvasHeight - this.canvas.getFontHeight() + 2, this.canvas.texts[16], 1);
			this.canvas.drawText(0, this.canvas.canvasWidth - 1 - this.canvas.getStringWidth(this.canvas.texts[18]),
					this.canvas.canvasHeight - this.canvas.getFontHeight() + 2, this.canvas.texts[18], 1);
			this.canvas.modeOneText = false;
			animateScreenTransition();
			if (this.canvas.curtainMode == this.curtainOpen) {
				handleEraSelectInput();
			}
			redrawFrame();
			this.canvas.frameDelay(110);
		}
		// The captain name starts at the era's first entry.
		this.captainNameBase = 0;
		this.captainChoice = 0;
	}

	/**
	 * CPU hunt around the current hit run. Depending on targetAxis it tries the cells past both
	 * ends of the run along that axis, or in all four directions; tryMove leaves a found cell in
	 * cpuX/cpuY. A found cell is fired with findNextTarget(true), otherwise a random one.
	 */
	final void runStateMachine() {
		this.targetsExhausted = false;
		this.moveFound = false;
		do {
			// Leave once a move was made or no further target can be tried
			if (!((!this.moveFound) & (!this.targetsExhausted))) {
				if (!this.targetsExhausted) {
					findNextTarget(true);
					return;
				} else {
					pickRandomCell();
					return;
				}
			}
			// The loop repeats until a cell is found or no run is left to try.
			switch (this.targetAxis[this.originIndex]) {
				default:
					break;

				case 0:
					if (tryMoveDown()) {
						this.moveFound = true;
						continue;
					}
					if (tryMoveUp()) {
						this.moveFound = true;
						continue;
					}
					// Both ends are blocked. If the CPU has already fired this turn it moves to
					// the next run, or after the last run gives up to a random shot; on its first
					// shot it switches the axis and tries again.
					if (players[this.currentPlayer].shotsAimed > 0) {
						if (this.originIndex < this.originCount - 1) {
							this.originIndex++;
							this.downRun = 0;
							this.leftRun = 0;
						} else {
							this.targetsExhausted = true;
						}
					} else
						switchTargetAxis(this.originIndex);
					break;

				case 1:
					if (tryMoveRight()) {
						this.moveFound = true;
						continue;
					}
					if (tryMoveLeft()) {
						this.moveFound = true;
						continue;
					}
					if (players[this.currentPlayer].shotsAimed > 0) {
						if (this.originIndex < this.originCount - 1) {
							this.originIndex++;
							this.downRun = 0;
							this.leftRun = 0;
						} else {
							this.targetsExhausted = true;
						}
					} else
						switchTargetAxis(this.originIndex);
					break;

				// Axis 2 tries all four directions and falls back to a random shot when none is
				// open.
				case 2:
					if (tryMoveDown()) {
						this.moveFound = true;
						continue;
					}
					if (tryMoveRight()) {
						this.moveFound = true;
						continue;
					}
					if (tryMoveUp()) {
						this.moveFound = true;
						continue;
					}
					if (tryMoveLeft())
						this.moveFound = true;
					else {
						this.moveFound = false;
						this.targetsExhausted = true;
					}
					break;
			}
		} while (true);
	}

	/**
	 * True if any cell holds 20..50, a hit ship cell; hit cells of sunk ships count as well, apart
	 * from the wreck cell.
	 */
	final boolean hasHitCells() {
		for (int i = 0; i < boardSize; i++) {
			for (int j = 0; j < boardSize; j++) {
				int cell = this.players[this.opponentIndex].board[i][j];
				if ((cell >= 20) & (cell <= 50)) {
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Negates the first cell holding hitValue, scanning the first index in the outer loop. For a
	 * straight ship that cell is its top or left end, where drawPiece anchors the sprite; only one
	 * cell changes.
	 */
	final void markShipSunk(final int hitValue) {
		boolean marked = false;
		int i;
		int j = i = 0;
		for (; (i < boardSize) & !marked; i++) {
			for (; (j < boardSize) & !marked; j++) {
				if (this.players[this.opponentIndex].board[i][j] == hitValue) {
					this.players[this.opponentIndex].board[i][j] = -this.players[this.opponentIndex].board[i][j];
					marked = true;
				}
			}

			j = 0;
		}

	}

	/**
	 * Position of the targetN-th delim in text, or 0 when there are fewer. Example: in "AB CD *"
	 * the first space is at 2 and the second at 5.
	 */
	final int indexOfNthChar(final String text, final int targetN, final char delim) {
		int pos = 0;
		int count = 0;
		for (int i = 0; (i < text.length()) & (count < targetN); i++) {
			if (text.charAt(i) == delim) {
				count++;
				if (count == targetN) {
					pos = i;
				}
			}
		}

		return pos;
	}

	/**
	 * Per-era animation lengths: cellCount and frameLimit are the last frames of the miss and hit
	 * strips, splashFrameLimit the burning strip's frame count, and captainNameBase the era's
	 * first captain name.
	 */
	final void configureLevel() {
		switch (this.currentEra) {
			case 1:
				this.cellCount = 7;
				this.frameLimit = 6;
				this.splashFrameLimit = 3;
				this.captainNameBase = 0;
				return;

			case 2:
				this.cellCount = 7;
				this.frameLimit = 7;
				this.splashFrameLimit = 3;
				this.captainNameBase = 3;
				return;

			case 3:
				this.cellCount = 5;
				this.frameLimit = 6;
				this.splashFrameLimit = 6;
				this.captainNameBase = 6;
				break;
		}
	}

	final String[] wrapText(final String text, final int width) {
		// Up to 50 rows, all starting empty. Each word is appended after a space, so every row
		// begins with one.
		final String[] rows = new String[50];
		for (int i = 0; i < 50; i++) {
			rows[i] = "";
		}

		lastMessageRow = 0;
		boolean done = false;
		int pos = 0;
		int wordIndex = 1;
		int endPos = indexOfNthChar(text, wordIndex, ' ');
		this.messagePages = 0;

		while (!done) {
			// Each word runs from pos to the next space, so the text has to end with a "*" word
			// followed by a space for the loop to stop.
			final String word = text.substring(pos, endPos);

			// A lone "*" ends the text; the digit before it is the display time in seconds
			if (word.compareTo("*") == 0) {
				// Example: rows ending in "... sunk 4" followed by " * " give 4000 ms. With rows
				// 0..3 there are (3 + 2) / 2 = 2 pages, each shown for 2000 ms. The digit is then
				// cut from the row.
				messageDelay = Integer.parseInt(rows[lastMessageRow].substring(rows[lastMessageRow].length() - 1));
				messageDelay *= 1000;
				if (this.lastMessageRow > 1) {
					this.messagePages = (lastMessageRow + 2) / 2;
					messageDelay /= this.messagePages;
				} else {
					this.messagePages = 1;
				}
				rows[lastMessageRow] = rows[lastMessageRow].substring(0, rows[lastMessageRow].length() - 1);
				done = true;
			} else {
				// A word that would make the row wider than width - borderWidth starts a new row.
				if (this.canvas.getStringWidth(rows[lastMessageRow] + " " + word) > width - borderWidth) {
					this.lastMessageRow++;
				}
				rows[lastMessageRow] = rows[lastMessageRow] + " " + word;
				pos = endPos + 1;
				wordIndex++;
			}
			endPos = indexOfNthChar(text, wordIndex, ' ');
		}

		return rows;
	}

	/**
	 * Clears the CPU's shot and hunt state for a new match; targetsStale makes the first turn
	 * collect the hit runs.
	 */
	final void resetTurnState() {
		this.randomCell = -1;
		this.cpuX = -1;
		this.cpuY = -1;
		foundCell = false;
		this.currentShipIdx = 0;
		cellValue = -1;
		this.lastShotTime = -1L;
		this.shotPending = false;
		this.shotDelay = 0;
		this.firstMove = false;
		this.targetsStale = true;
		for (int i = 0; i < 10; i++) {
			this.originXs[i] = -1;
			this.originYs[i] = -1;
			this.targetAxis[i] = -1;
			this.otherAxisTried[i] = false;
		}

	}

	/**
	 * Puts the line weapon's start in the middle of the edge named by direction: top (6,0), right
	 * (12,6), bottom (6,12) or left (0,6).
	 */
	final void setStartCursor() {
		switch (this.direction) {
			default:
				break;

			case 1:
				this.targetX = (boardSize - 1) / 2;
				this.targetY = 0;
				break;

			case 2:
				this.targetX = boardSize - 1;
				this.targetY = (boardSize - 1) / 2;
				break;

			case 3:
				this.targetX = (boardSize - 1) / 2;
				this.targetY = boardSize - 1;
				break;

			case 4:
				this.targetX = 0;
				this.targetY = (boardSize - 1) / 2;
				break;
		}
	}

	/**
	 * One-time set-up after the menu graphics: the ship offset tables, era 1, message texts loaded
	 * into canvas.lineCache, both players, the key codes used by every input handler, and 10-pixel
	 * cells.
	 */
	final void initGame() {
		this.shipOffsetXH = new int[3][4];
		this.shipOffsetYH = new int[3][4];
		this.shipOffsetXV = new int[3][4];
		this.shipOffsetYV = new int[3][4];
		this.currentEra = 1;
		this.canvas.readWrappedLine("/data/cap0" + Integer.toString(this.canvas.languageIndex) + ".dat", -1, -1, canvas.lineCache, 0, 320);
		this.messageX = 4;
		this.messageY = 5;

		this.pendingMessage = 0;
		this.players[0] = new GameState();
		this.players[1] = new GameState();
		// Key codes that the handlers compare with canvas.isKeyHeld.
		this.upKey = -1;
		this.downKey = -2;
		this.leftKey = -3;
		this.rightKey = -4;
		this.leftSoftKey = -6;
		this.rightSoftKey = -7;
		this.fireKey = -5;
		this.starKey = 42;
		this.cellWidth = 10;
		this.cellHeight = 10;
		this.aimStage = 0;
		this.hudSwitchPending = false;
		this.showOpponent = false;
		this.skipHudSwitch = false;
		this.showHelpText = true;
		this.helpLinesState = 0;
		this.boxX = 0;
		this.boxY = 0;
		this.boxWidth = 0;
		initTables();
	}

	/**
	 * Player 1 (index 0) is on turn, and player 2 or the CPU (index 1) is under fire.
	 */
	final void selectPlayers() {
		this.currentPlayer = 0;
		this.opponentIndex = 1;
	}

	/**
	 * Sprite offsets indexed [era - 1][size - 2]; e.g. era 1's upright five-cell ship draws 10
	 * pixels left of its cell (shipOffsetXV[0][3] = -10).
	 */
	final void initTables() {
		this.shipOffsetXH[0][0] = -1;
		this.shipOffsetYH[0][0] = -3;
		this.shipOffsetXH[0][1] = -1;
		this.shipOffsetYH[0][1] = -3;
		this.shipOffsetXH[0][2] = -4;
		this.shipOffsetYH[0][2] = -4;
		this.shipOffsetXH[0][3] = -1;
		this.shipOffsetYH[0][3] = -6;
		this.shipOffsetXV[0][0] = -4;
		this.shipOffsetYV[0][0] = 0;
		this.shipOffsetXV[0][1] = -4;
		this.shipOffsetYV[0][1] = 0;
		this.shipOffsetXV[0][2] = -6;
		this.shipOffsetYV[0][2] = 1;
		this.shipOffsetXV[0][3] = -10;
		this.shipOffsetYV[0][3] = 0;

		this.shipOffsetXH[1][0] = 0;
		this.shipOffsetYH[1][0] = 0;
		this.shipOffsetXH[1][1] = 0;
		this.shipOffsetYH[1][1] = 0;
		this.shipOffsetXH[1][2] = 0;
		this.shipOffsetYH[1][2] = 0;
		this.shipOffsetXH[1][3] = 1;
		this.shipOffsetYH[1][3] = 0;
		this.shipOffsetXV[1][0] = 0;
		this.shipOffsetYV[1][0] = 0;
		this.shipOffsetXV[1][1] = 0;
		this.shipOffsetYV[1][1] = 1;
		this.shipOffsetXV[1][2] = 0;
		this.shipOffsetYV[1][2] = 2;
		this.shipOffsetXV[1][3] = -2;
		this.shipOffsetYV[1][3] = 3;

		this.shipOffsetXH[2][0] = 1;
		this.shipOffsetYH[2][0] = -3;
		this.shipOffsetXH[2][1] = -1;
		this.shipOffsetYH[2][1] = -1;
		this.shipOffsetXH[2][2] = -4;
		this.shipOffsetYH[2][2] = -6;
		this.shipOffsetXH[2][3] = -2;
		this.shipOffsetYH[2][3] = 0;
		this.shipOffsetXV[2][0] = -3;
		this.shipOffsetYV[2][0] = 1;
		this.shipOffsetXV[2][1] = -2;
		this.shipOffsetYV[2][1] = 0;
		this.shipOffsetXV[2][2] = -8;
		this.shipOffsetYV[2][2] = -2;
		this.shipOffsetXV[2][3] = -3;
		this.shipOffsetYV[2][3] = 1;
		return;
	}

   
   
   // Marks the opponent's cells covered by the current player's weapon and sets up its animation.
   final void markWeaponArea()
   {
      
      
      // The +200 marks are read by drawBoard (markers, then animations once specialLanded is set)
      // and turned into hits by animateHit or into misses by drawFireAnimation.
      switch (players[currentPlayer].commander)
      {
      case 1:
                 
             // Cross: adds 200 to each untouched cell among the target and the two cells in each
             // direction, 9 cells in all.
             if (players[opponentIndex].board[ targetX  ][ targetY ]==0  |  players[opponentIndex].board[ targetX  ][ targetY ] >=2 &   players[opponentIndex].board[ targetX  ][ targetY ] <= 5)
                {
                     players[opponentIndex].board[targetX][targetY]  += 200;
                }
                
              if (players[opponentIndex].board[ targetX-1 ][ targetY ]==0  |  players[opponentIndex].board[ targetX-1 ][ targetY ] >=2 &   players[opponentIndex].board[ targetX-1 ][ targetY ] <= 5)
                {
                    players[opponentIndex].board[targetX-1][targetY] += 200;  
                }
              
              if (players[opponentIndex].board[ targetX-2 ][ targetY ]==0  |  players[opponentIndex].board[ targetX-2 ][ targetY ] >=2 &   players[opponentIndex].board[ targetX-2 ][ targetY ] <= 5)
                {
                    players[opponentIndex].board[targetX-2][targetY] += 200;   
                }
             
              if (players[opponentIndex].board[ targetX  ][ targetY-1 ]==0  |  players[opponentIndex].board[ targetX ][ targetY-1 ] >=2 &   players[opponentIndex].board[ targetX  ][ targetY-1 ] <= 5)
                {
                    players[opponentIndex].board[targetX][targetY-1] += 200;    
                }
              
              if (players[opponentIndex].board[ targetX ][ targetY-2 ]==0 | players[opponentIndex].board[ targetX ][ targetY-2 ] >=2 &   players[opponentIndex].board[ targetX ][ targetY-2 ] <= 5)
                {
                    players[opponentIndex].board[targetX][targetY-2] += 200;    
                }
              
              if (players[opponentIndex].board[ targetX+1 ][ targetY ]==0 | players[opponentIndex].board[ targetX+1 ][ targetY ] >=2 &   players[opponentIndex].board[ targetX+1 ][ targetY ] <= 5)
                {
                    players[opponentIndex].board[targetX+1][targetY] += 200; 
                }
              if (players[opponentIndex].board[ targetX+2 ][ targetY ]==0  |  players[opponentIndex].board[ targetX+2 ][ targetY ] >=2 &   players[opponentIndex].board[ targetX+2 ][ targetY ] <= 5)
                {
                    players[opponentIndex].board[targetX+ 2][targetY] += 200;  
                }
             
              if (players[opponentIndex].board[ targetX ][ targetY+1 ]==0  |  players[opponentIndex].board[ targetX ][ targetY+1 ] >=2 &   players[opponentIndex].board[ targetX ][ targetY+1 ] <= 5)
                {
                    players[opponentIndex].board[targetX][targetY+1] += 200;  
                }
              if (players[opponentIndex].board[ targetX ][ targetY+2 ]==0 | players[opponentIndex].board[ targetX ][ targetY+2 ] >=2 &   players[opponentIndex].board[ targetX ][ targetY+2 ] <= 5)
                {
                    players[opponentIndex].board[targetX][targetY+2] += 200;    
                }
                
                // cellCol/cellRow are the target shifted by 2, and pixelX/pixelY are derived from
                // them for the animation.
                cellCol = targetX + 2;
                cellRow = targetY + 2;
                pixelX = boardX + cellWidth * (cellCol - 1) + (cellCol - 1); // translate the x and y to pixels coordinates
                pixelY = boardY + cellHeight * (cellRow - 1) + (cellRow - 1);
                // A target in the upper half (12 - row > row) is reached from below the screen,
                // otherwise from the left edge; animateShot makes the same test.
                if ( (boardSize - 1) - (cellRow - 2) >  cellRow - 2)
                 {
                     shellX = pixelX;
                     shellY = canvas.canvasHeight;
                     trailX = shellX - 5;
                     trailY = canvas.canvasHeight;
                     shellY += canvas.getBobHeight(43 );
                 }
                else
                 {
                    shellX = 0;
                    shellY = pixelY;
                    trailX = 0;
                     trailY = shellY -5;
                     shellX -=  canvas.getBobWidth(43 ) / 3;
                 }
                // Cells play at 40 ms per frame, and nine cells are expected to land.
                players[currentPlayer].specialFrameDelay = 40;
                players[currentPlayer].specialCells = 9;
                splashStep = 0;
                splashFrame = 0;
                splashTime = 0;
                splashInterval = 0;
            break;
            
      // Strike: the same +200 marking for the seven-cell zigzag of the chosen direction (the cells
      // drawStrikeArea shows), plus start positions for each era's plane.
      case 2:
          propellerFrame = 0;
          propellerTime = 0;
          
           cellCol = targetX + 2;
           cellRow = targetY + 2;
           pixelX = boardX + cellWidth * (cellCol - 1) + (cellCol - 1);
           pixelY = boardY + cellHeight * (cellRow - 1) + (cellRow - 1);
           // Up and down strikes start below the screen; left and right strikes start past the
           // right edge.
           if ((direction == dirUp) | (direction == dirDown))
           {
              shellX = pixelX;
              shellY = canvas.canvasHeight;
              
              trailX = shellX -5;
              trailY = shellY;
              
              
              shellY +=  canvas.getBobHeight(44) / 2 - (cellHeight * 2);
           }
           else
           {
              shellX = canvas.canvasWidth;
              shellY = pixelY;
              trailX = shellX;
              trailY = shellY -5;
              shellX += canvas.getBobWidth(44) - (cellWidth * 2);
              
           }
           
          players[currentPlayer].specialFrameDelay = 40;
          players[currentPlayer].specialCells = 9;
          
          if ((players[opponentIndex].board[ targetX ][ targetY ]==0 )  |  ( players[opponentIndex].board[ targetX ][ targetY ] >= 2) & (players[opponentIndex].board[ targetX ][ targetY ] <= 5) )
           {
              players[opponentIndex].board[targetX][targetY]  += 200;
          }
          
          switch (direction) 
           {
           case 1:
             
              if ((players[opponentIndex].board[ targetX -2][ targetY ]== 0 ) | ( players[opponentIndex].board[ targetX -2][ targetY ] >=2) & (players[opponentIndex].board[ targetX -2][ targetY ] <= 5) )
              {
                 players[opponentIndex].board[targetX -2][targetY]  += 200;
              }
              if ((players[opponentIndex].board[ targetX + 2][ targetY ]== 0) |( players[opponentIndex].board[ targetX + 2][ targetY ] >=2) & (players[opponentIndex].board[ targetX + 2][ targetY ] <= 5) )
              {
                 players[opponentIndex].board[targetX+2][targetY]  += 200;
              }
             
              if ((players[opponentIndex].board[ targetX -3][ targetY -1]== 0  ) | ( players[opponentIndex].board[ targetX -3][ targetY -1] >=2) & (players[opponentIndex].board[ targetX -3][ targetY -1] <= 5))
              {
                 players[opponentIndex].board[targetX -3][targetY -1] += 200;
              }
              if ((players[opponentIndex].board[ targetX -1][ targetY -1]== 0)   |( players[opponentIndex].board[ targetX -1][ targetY -1] >=2) & (players[opponentIndex].board[ targetX -1][ targetY -1] <= 5))
              {
                 players[opponentIndex].board[targetX -1][targetY -1] += 200;
              }
              if ((players[opponentIndex].board[ targetX +1][ targetY -1]== 0)   |( players[opponentIndex].board[ targetX +1][ targetY -1] >=2) & (players[opponentIndex].board[ targetX +1][ targetY -1] <= 5))
              {
                 players[opponentIndex].board[targetX +1][targetY -1] += 200;
              }
              if ((players[opponentIndex].board[ targetX +3][ targetY -1]== 0)   |( players[opponentIndex].board[ targetX +3][ targetY -1] >=2) & (players[opponentIndex].board[ targetX +3][ targetY -1] <= 5))
              {
                 players[opponentIndex].board[targetX +3][targetY -1] += 200;
              }
              break;
           case 3:
             
              if ((players[opponentIndex].board[ targetX -2][ targetY ]== 0)   |( players[opponentIndex].board[ targetX -2][ targetY ] >=2) & (players[opponentIndex].board[ targetX -2][ targetY ] <= 5) )
              {
                 players[opponentIndex].board[targetX -2][targetY]  += 200;
              }
              if ((players[opponentIndex].board[ targetX + 2][ targetY ]== 0)   |( players[opponentIndex].board[ targetX + 2][ targetY ] >=2) & (players[opponentIndex].board[ targetX + 2][ targetY ] <= 5) )
              {
                 players[opponentIndex].board[targetX +2][targetY]  += 200;
              }
              
              if ((players[opponentIndex].board[ targetX -3][ targetY +1]== 0)   |( players[opponentIndex].board[ targetX -3][ targetY +1] >=2) & (players[opponentIndex].board[ targetX -3][ targetY + 1] <= 5))
                 {
                 players[opponentIndex].board[targetX -3][targetY +1] += 200;
                 }
              if ((players[opponentIndex].board[ targetX -1][ targetY +1]== 0)   |( players[opponentIndex].board[ targetX -1][ targetY + 1 ] >=2) & (players[opponentIndex].board[ targetX -1][ targetY +1] <= 5))
                 {
                 players[opponentIndex].board[targetX -1][targetY +1] += 200;
                 }
              if ((players[opponentIndex].board[ targetX +1][ targetY +1]== 0)   |( players[opponentIndex].board[ targetX +1][ targetY +1] >=2) & (players[opponentIndex].board[ targetX +1][ targetY +1] <= 5))
              {
                 players[opponentIndex].board[targetX +1][targetY +1] += 200;
              }
              if ((players[opponentIndex].board[ targetX +3][ targetY +1]== 0)   |( players[opponentIndex].board[ targetX +3][ targetY +1 ] >=2) & (players[opponentIndex].board[ targetX +3][ targetY +1] <= 5))
                 {
                 players[opponentIndex].board[targetX +3][targetY +1] += 200;
                 }
           break;
          
           
           case 2:
              
              if ((players[opponentIndex].board[ targetX ][ targetY -2]== 0)   |( players[opponentIndex].board[ targetX][ targetY - 2] >=2) & (players[opponentIndex].board[ targetX ][ targetY-2] <= 5))
              {
                 players[opponentIndex].board[targetX ][targetY-2] += 200;
              }
              if ((players[opponentIndex].board[ targetX ][ targetY +2]== 0)   |( players[opponentIndex].board[ targetX][ targetY + 2] >=2) & (players[opponentIndex].board[ targetX ][ targetY + 2] <= 5))
              {
                 players[opponentIndex].board[targetX ][targetY+2] += 200;
              }
              if ((players[opponentIndex].board[ targetX +1][ targetY +1]== 0)   |( players[opponentIndex].board[ targetX +1][ targetY + 1] >=2) & (players[opponentIndex].board[ targetX +1][ targetY + 1] <= 5))
              {
                 players[opponentIndex].board[targetX +1][targetY+1] += 200;
              }
              if ((players[opponentIndex].board[ targetX +1][ targetY +3]== 0)   |( players[opponentIndex].board[ targetX +1][ targetY + 3] >=2) & (players[opponentIndex].board[ targetX +1][ targetY + 3] <= 5))
              {
                 players[opponentIndex].board[targetX +1][targetY+3] += 200;
              }
              if ((players[opponentIndex].board[ targetX +1][ targetY -1]== 0)   |( players[opponentIndex].board[ targetX +1][ targetY -1] >=2) & (players[opponentIndex].board[ targetX +1][ targetY -1] <= 5))
              {
                 players[opponentIndex].board[targetX +1][targetY-1] += 200;
              }
              if ((players[opponentIndex].board[ targetX +1][ targetY -3]== 0)   |( players[opponentIndex].board[ targetX +1][ targetY -3] >=2) & (players[opponentIndex].board[ targetX +1][ targetY -3] <= 5))
              {
                 players[opponentIndex].board[targetX +1][targetY-3] += 200;
              }
           break;
           
           case 4:
              
              if ((players[opponentIndex].board[ targetX ][ targetY -2]== 0)   |( players[opponentIndex].board[ targetX][ targetY -2] >=2) & (players[opponentIndex].board[ targetX ][ targetY -2] <= 5))
              {
                 players[opponentIndex].board[targetX ][targetY-2] += 200;
              }
              if ((players[opponentIndex].board[ targetX ][ targetY +2]== 0)   |( players[opponentIndex].board[ targetX][ targetY + 2] >=2) & (players[opponentIndex].board[ targetX ][ targetY + 2] <= 5))
              {
                 players[opponentIndex].board[targetX ][targetY+2] += 200;
              }
              if ((players[opponentIndex].board[ targetX -1][ targetY +1]== 0)   |( players[opponentIndex].board[ targetX -1][ targetY + 1] >=2) & (players[opponentIndex].board[ targetX -1][ targetY + 1] <= 5))
              {
                 players[opponentIndex].board[targetX -1][targetY+1] += 200;
              }
              if ((players[opponentIndex].board[ targetX -1][ targetY +3]== 0)   |( players[opponentIndex].board[ targetX -1][ targetY + 3] >=2) & (players[opponentIndex].board[ targetX -1][ targetY + 3] <= 5))
              {
                 players[opponentIndex].board[targetX -1][targetY+3] += 200;
              }
              if ((players[opponentIndex].board[ targetX -1][ targetY -1]== 0)   |( players[opponentIndex].board[ targetX -1][ targetY -1] >=2) & (players[opponentIndex].board[ targetX -1][ targetY -1] <= 5))
              {
                 players[opponentIndex].board[targetX -1][targetY-1] += 200;
              }
              if ((players[opponentIndex].board[ targetX -1][ targetY - 3]== 0)   |( players[opponentIndex].board[ targetX -1][ targetY - 3] >=2) & (players[opponentIndex].board[ targetX -1][ targetY - 3] <= 5))
              {
                 players[opponentIndex].board[targetX -1][targetY-3] += 200;
              }
           break;
           }
          if ((players[opponentIndex].board[ targetX ][ targetY ]== 0)   |( players[opponentIndex].board[ targetX ][ targetY  ] >=2) & (players[opponentIndex].board[ targetX ][ targetY   ] <= 5))
           {
              players[opponentIndex].board[targetX ][targetY  ] += 200;
           }
           
          if ((players[opponentIndex].board[ targetX ][ targetY ]== 0) | (players[opponentIndex].board[ targetX ][ targetY ] >=2) & (players[opponentIndex].board[ targetX ][ targetY ] <= 5))
          {
             players[opponentIndex].board[targetX ][targetY] += 200;
          }
          
          // The era-3 plane starts below the screen at the centre. Era 1's sliding sprite starts
          // at the left edge for up/down strikes, or below the screen for left/right ones.
          planeX = canvas.centerX;
          planeY = launchSpriteY = liftSpriteY = canvas.canvasHeight + animSpeed;
          animPhase = animStep = planeDirX = planeDirY = blinkFrame = 0;
          blinkCycles = 0;
          slidePlaneFrame = 1;
          
          switch (direction) 
           {
              case (1):
                 slidePlaneX = - canvas.getBobWidth(43) / 4;
                 slidePlaneY = pixelY  - cellHeight / 2;
                 break;
              case (2):
                 slidePlaneX = pixelX - cellWidth / 2;
                 slidePlaneY = canvas.canvasHeight + canvas.getBobHeight(43);
                 break;
              case (3):
                 slidePlaneX = -  canvas.getBobWidth(43) / 4;
                 slidePlaneY = pixelY - cellHeight / 2;
                 break;
              case (4):
                 slidePlaneX = pixelX  - cellWidth / 2;
                 slidePlaneY = canvas.canvasHeight + canvas.getBobHeight(43);
                 break;
           }
          
   break;
             
   // Line: resets all three eras' animation state, then marks up to ten untouched cells from the
   // target, away from the entry edge. Each marked cell is listed in strikeXs/strikeYs with its
   // flag clear; era 2 lists them from the target outward, the other eras from the far end back.
   case 3:
        effectFrame = 0;
        effectStart = 0;
        cellCol = targetX;
        cellRow = targetY;
        animStarted = true;
        flashing = false;
        
        markedCount = 0;
        trailIndex = 0;
        effectStamp = 0;
        cloudFrame = 0;
        probeFrameToggle = 0;
        animStartTime = 0;
        probeToggleTime = 0 ;
        trailInitPending = true;
        dirX = 0;
        dirY = 0;
        effectPlaying = false;
        lastTickTime = 0;
        blinkCount = 0;
        shotEndFrame = 0;
        effectSprite = 0;
        effectStamp = 0;
        effectBlinks = 0;
        // mark up to ten cells in a line, remembering each marked cell
        switch (direction)  
        {
        case (1): 
           
           for (int i = 0; i < 10; i++)
           {
              if (currentEra == 2)
              {
                 if ((players[opponentIndex].board[ targetX ][ targetY + i ]== 0)  | (players[opponentIndex].board[ targetX ][ targetY + i ] >= 2) & (players[opponentIndex].board[ targetX ][ targetY + i ] <= 5) )
                 {
                    players[opponentIndex].board[targetX ][targetY + i ]  += 200;
                    strikeXs[markedCount] = targetX ;
                    strikeYs[markedCount] = targetY + i;
                    cellFlags[markedCount] = false;
                    markedCount +=1;
                 }
              }
              else
              {
                 if ((players[opponentIndex].board[ targetX ][ targetY + 9 - i ]== 0)  | (players[opponentIndex].board[ targetX ][ targetY + 9 - i] >=2) & (players[opponentIndex].board[ targetX ][ targetY + 9 - i] <= 5) )
                 {
                    players[opponentIndex].board[targetX ][targetY + 9 - i ]  += 200;
                    strikeXs[markedCount] = targetX ;
                    strikeYs[markedCount] = targetY + 9 - i;
                    cellFlags[markedCount] = false;
                    markedCount +=1;
                 }
              }
           }  
           // The submarine's x is taken from the target column clamped to 2..11.
           if (cellCol < 2)
           {
              pixelX = boardX + cellWidth * (cellCol + (2 - cellCol)) + cellCol;
           }
           else
           {
              if (cellCol > (boardSize - 1) - 1)
              {
                 pixelX = boardX + cellWidth * (cellCol - 1) + cellCol;
              }
              else
              {
                 pixelX = boardX + cellWidth * (cellCol) + cellCol;
              }
           }
           pixelY = boardY + cellHeight * (cellRow) + cellRow;
           
           break;
        case 2:
           
           for (int i = 0; i < 10; i++)
           {
              if (currentEra == 2)
              {
                 if ((players[opponentIndex].board[ targetX - i][ targetY ]== 0)  | (players[opponentIndex].board[ targetX - i][ targetY ] >=2) & (players[opponentIndex].board[ targetX - i][ targetY ] <= 5) )
                 {
                    players[opponentIndex].board[targetX - i][targetY ]  += 200;
                    strikeXs[markedCount] = targetX  - i;
                    strikeYs[markedCount] = targetY;
                    cellFlags[markedCount] = false;
                    markedCount +=1;
                 }
              } 
              else
              {
                 if ((players[opponentIndex].board[ targetX - 9 + i][ targetY ]== 0)  | (players[opponentIndex].board[ targetX - 9 + i][ targetY ] >=2) & (players[opponentIndex].board[ targetX - 9 + i][ targetY ] <= 5) )
                 {
                    players[opponentIndex].board[targetX - 9 + i][targetY ]  += 200;
                    strikeXs[markedCount] = targetX  - 9 + i;
                    strikeYs[markedCount] = targetY;
                    cellFlags[markedCount] = false;
                    markedCount +=1;
                 }
              }
           }
           if (cellRow < 2)
           {
              pixelY = boardY + cellHeight * (cellRow + (2 - cellRow)) + cellRow;
           }
           else
           {
              if (cellRow > (boardSize - 1) - 1)
              {
                 pixelY = boardY + cellHeight * (cellRow - 1) + cellRow;
              }
              else
              {
                 pixelY = boardY + cellHeight * (cellRow) + cellRow;
              }
           }
           // For sideways lines the row is clamped to 2..11 instead, and x follows the target
           // column.
           pixelX = boardX + cellWidth * (cellCol + 1) + cellCol;
           break;
           
         case (3):
            
            for (int i = 0; i < 10; i++)
            {
               if (currentEra == 2)
               {
                  if ((players[opponentIndex].board[ targetX][ targetY - i]== 0)  | (players[opponentIndex].board[ targetX][ targetY - i] >=2) & (players[opponentIndex].board[ targetX ][ targetY - i ] <= 5) )
                  {
                     players[opponentIndex].board[targetX][targetY - i]  += 200;
                     strikeXs[markedCount] = targetX;
                     strikeYs[markedCount] = targetY - i;
                     cellFlags[markedCount] = false;
                     markedCount +=1;
                  }
               } 
               else
               {
                  if ((players[opponentIndex].board[ targetX][ targetY - 9 + i]== 0)  | (players[opponentIndex].board[ targetX][ targetY  - 9 + i] >=2) & (players[opponentIndex].board[ targetX ][ targetY - 9 + i ] <= 5) )
                  {
                     players[opponentIndex].board[targetX][targetY - 9 + i]  += 200;
                     strikeXs[markedCount] = targetX ;
                     strikeYs[markedCount] = targetY - 9 + i;
                     cellFlags[markedCount] = false;
                     markedCount +=1;
                  }
               }
            } 
            if (cellCol < 2)
            {
               pixelX = boardX + cellWidth * (cellCol + (2 - cellCol)) + cellCol;
            }
            else
            {
               if (cellCol > (boardSize - 1) - 1)
               {
                  pixelX = boardX + cellWidth * (cellCol - 1) + cellCol;
               }
               else
               {
                  pixelX = boardX + cellWidth * (cellCol) + cellCol;
               }
            }
            pixelY = boardY + cellHeight * (cellRow) + cellRow + cellHeight;
            break;
            
            case (4):
               
               for (int i = 0; i < 10; i++)
               {
                  if (currentEra == 2)
                  {
                     if ((players[opponentIndex].board[ targetX + i][ targetY ]== 0)  | (players[opponentIndex].board[ targetX + i][ targetY ] >=2) & (players[opponentIndex].board[ targetX + i][ targetY ] <= 5) )
                     {
                        players[opponentIndex].board[targetX + i][targetY ]  += 200;
                        strikeXs[markedCount] = targetX  + i;
                        strikeYs[markedCount] = targetY;
                        cellFlags[markedCount] = false;
                        markedCount +=1;
                     }
                  } 
                  else
                  {
                     if ((players[opponentIndex].board[ targetX + 9 - i][ targetY ]== 0)  | (players[opponentIndex].board[ targetX + 9 - i][ targetY ] >=2) & (players[opponentIndex].board[ targetX + 9 - i][ targetY ] <= 5) )
                     {
                        players[opponentIndex].board[targetX + 9 - i][targetY ]  += 200;
                        strikeXs[markedCount] = targetX  + 9 - i;
                        strikeYs[markedCount] = targetY;
                        cellFlags[markedCount] = false;
                        markedCount +=1;
                     }
                  }
               } 
               if (cellRow < 2)
               {
                  pixelY = boardY + cellHeight * (cellRow + (2 - cellRow)) + cellRow;
               }
               else
               {
                  if (cellRow > (boardSize - 1) - 1)
                  {
                     pixelY = boardY + cellHeight * (cellRow - 1) + cellRow;
                  }
                  else
                  {
                     pixelY = boardY + cellHeight * (cellRow) + cellRow;
                  }
               }
               pixelX = boardX + cellWidth * (cellCol) + cellCol;
               break;
               
            }
        default:
           break;
    }
   }
  
final void loadStory(int storyID, int storyWidth)
   {
        // Reads chapter storyID of the language's story file into lines and sets storyLineCount.
        storyLineCount = 0;
       
       canvas.setFont(0, 0, 8);
        canvas.openStream("/story0" + Integer.toString(canvas.languageIndex) + ".txt");
       
        String buffer = "";
       boolean done = false;
       int line = 0;
      
       // skip the stories before storyID, each one ends with a "#" line
       if (storyID > 1)
       {
          for (int j = 1; j < storyID; j++)
          {
             buffer = "";
             while (buffer.compareTo("#") != 0)
             {
                buffer = canvas.readLine();
                
             }
          }
          
       }
       
       // read one story up to its "#" line, wrapping lines wider than storyWidth
       while (canvas.streamEnded == false & done == false)
       {
          buffer = canvas.readLine();
          
          if (buffer.compareTo("#") == 0)
          {
              done = true;
             break;
          }
          // canvas.wrapText returns the part that fits; it becomes a line, and the rest is wrapped
          // again until it fits.
          while (canvas.getStringWidth(buffer) > storyWidth)
             {
              lines[line] = canvas.wrapText(buffer,  storyWidth);
              buffer = buffer.substring(lines[line].length(), buffer.length());
                line++;
             }
          lines[line] = buffer;
          line++;
       }
       
       
       canvas.releaseStream();
       storyLineCount =line;
}  // end loadStory

    // Loads the captains' names from capname.dat
    final void loadCapNames() {
        // Reads every line of the captain names file into captainNames: nine slots, three per era,
        // selected via captainNameBase.
        canvas.openStream("/data/capname.dat");

        int index = 0;
        while (!canvas.streamEnded) {
            if (!canvas.streamEnded) {
                captainNames[index] = canvas.readLine();
                ++index;
            }
        }

        canvas.releaseStream();
        this.captainChoice = 0;
        this.captainNameBase = 0;
    }

    // Loads the battle's graphics
    final void loadBattleAssets() {
        // Draw the loading screen with its progress animation
        canvas.clearScreen();
        // Loading screen with its progress bar; every drawProgress call below advances it by one
        // step toward progressTotal.
        canvas.drawBob(80, canvas.centerX, canvas.canvasHeight, canvas.anchorBottomCenter);
        canvas.drawBob(81, canvas.centerX, 0, canvas.anchorTopCenter);

        // Set the progress bar's step count for the era
        switch (currentEra) {
            case 1:
                canvas.progressTotal = 47;
                break;
            case 2:
                canvas.progressTotal = 49;
                break;
            case 3:
                canvas.progressTotal = 50;
                break;
        }
        canvas.progressCount = 0;
        canvas.drawProgress(canvas.texts[36], 0);

        // The previous era's images are released first.
        releaseImages();

        this.hurricaneIconFrame = 0;
        this.bomberIconFrame = 0;
        this.submarineIconFrame = 0;

        canvas.loadImage(15, "/pics/balloon");
        canvas.drawProgress(canvas.texts[36], 0);

        // Load the resources of the chosen era
        String prefix = "";
        switch (this.currentEra) {
            case 1:
                canvas.loadImage(1, "/pics/mix_sea");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(36, "/pics/mix_special1");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(37, "/pics/mix_special2");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(38, "/pics/mix_signed_sp");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(11, "/pics/mix_signed");
                canvas.drawProgress(canvas.texts[36], 0);

                // Each sprite sheet comes with a frame table, and the icon frame shown on the
                // commander screen is taken from that sheet.
                canvas.loadImage(40, "/pics/1602submarine");
                canvas.loadSprite(40, "/data/piratesub", 5);
                this.submarineIconFrame = 5;

                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(41, "/pics/1602sub");
                canvas.loadSprite(41, "/data/cloud", 13);

                canvas.loadImage(43, "/pics/1602hurricane");
                canvas.loadSprite(43, "/data/piratehurr", 1);
                this.hurricaneIconFrame = 3;

                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(44, "/pics/1602b29");
                canvas.loadSprite(44, "/data/pirateb29", 18);

                this.bomberIconFrame = 18;
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(61, "/pics/1602captain");
                canvas.loadSprite(61, "/data/captain", 30);
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(19, "/pics/mix_water");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(9, "/pics/mix_nostroke");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(10, "/pics/mix_stroke");
                canvas.drawProgress(canvas.texts[36], 0);

                prefix = "1602";
                break;

            case 2:
                canvas.loadImage(1, "/pics/mix_sea");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(36, "/pics/mix_special1");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(37, "/pics/mix_special2");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(38, "/pics/mix_signed_sp");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(11, "/pics/mix_signed");
                canvas.drawProgress(canvas.texts[36], 0);

                canvas.loadImage(40, "/pics/1942submarine");
                canvas.loadSprite(40, "/data/sub", 15);

                this.submarineIconFrame = 24;

                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(41, "/pics/1942wakev");
                canvas.loadSprite(41, "/data/wakev", 26);

                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(42, "/pics/1942wakeh");
                canvas.loadSprite(42, "/data/wakeh", 40);

                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(43, "/pics/1942hurricane");
                canvas.loadSprite(43, "/data/hurricane", 1);

                this.hurricaneIconFrame = 1;

                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(44, "/pics/1942b29");
                canvas.loadSprite(44, "/data/b29", 5);

                this.bomberIconFrame = 5;

                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(61, "/pics/1942captain");
                canvas.loadSprite(61, "/data/captain", 30);

                // Load the background sprites
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(19, "/pics/mix_water");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(9, "/pics/mix_nostroke");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(10, "/pics/mix_stroke");
                canvas.drawProgress(canvas.texts[36], 0);

                prefix = "1942";
                break;

            case 3:
                canvas.loadImage(1, "/pics/spacesea");
                canvas.drawProgress(canvas.texts[36], 0);
                // Era 3 loads some images through palettes, switched on only for those loads.
                canvas.usePalette = true;

                canvas.loadPalette("/data/special.pal");
                canvas.loadImage(36, "/pics/mix_special1");
                canvas.drawProgress(canvas.texts[36], 0);

                canvas.loadPalette("/data/signed.pal");

                canvas.loadImage(37, "/pics/mix_special2");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(38, "/pics/mix_signed_sp");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(11, "/pics/mix_signed");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.usePalette = false;
                canvas.loadImage(98, "/pics/2323starbg");
                canvas.drawProgress(canvas.texts[36], 0);

                canvas.loadImage(40, "/pics/2323submarine");
                canvas.loadSprite(40, "/data/spacesub", 40);

                this.submarineIconFrame = 42;
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(42, "/pics/2323subshots");
                canvas.loadSprite(42, "/data/subshots", 25);
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(43, "/pics/2323hurricane");
                canvas.loadSprite(43, "/data/spacehurricane", 1);

                this.hurricaneIconFrame = 1;
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(44, "/pics/2323b29");
                canvas.loadSprite(44, "/data/spaceb29", 3);

                this.bomberIconFrame = 11;
                canvas.drawProgress(canvas.texts[36], 0);

                canvas.loadImage(41, "/pics/2323getbeam");
                canvas.loadSprite(41, "/data/beam", 13);

                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(61, "/pics/2323captain");
                canvas.loadSprite(61, "/data/captain", 30);

                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(19, "/pics/2323water");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(9, "/pics/2323nostroke");
                canvas.drawProgress(canvas.texts[36], 0);
                canvas.loadImage(10, "/pics/2323stroke");
                canvas.drawProgress(canvas.texts[36], 0);
                prefix = "2323";
                break;
        }

        // Load the icons
        canvas.loadImage(50, "/pics/" + prefix + "ico_bigbomb");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(51, "/pics/" + prefix + "ico_bomb");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(52, "/pics/" + prefix + "ico_sub");
        canvas.drawProgress(canvas.texts[36], 0);

        // Set the start positions and sizes of the layout
        this.boardMarginX = (canvas.canvasWidth - (this.boardSize * this.cellHeight + (this.boardSize - 1))) >> 1;
        // If the canvas is 176 × 220 as requested in the constructor, the board is 13·10 + 12 =
        // 142 pixels square. Then boardMarginX = (176 - 142) / 2 = 17, boardTop = 220 - 142 - 12 =
        // 66, gridRight = 159 and gridBottom = 208.
        this.boardTop = canvas.canvasHeight - (this.boardSize * this.cellHeight + (this.boardSize - 1)) - 2 - 10;
        this.boardLeft = this.boardMarginX;
        this.bottomMargin = 12;
        this.messageWidth = (canvas.canvasWidth / 3) + 10 + 5;
        this.boardX = this.boardLeft;
        this.boardY = this.boardTop;
        this.clipWidth = this.boardSize * this.cellWidth + this.boardSize - 1;
        this.clipHeight = this.boardSize * this.cellHeight + this.boardSize - 1;
        this.gridRight = this.boardX + this.clipWidth;
        this.gridBottom = this.boardY + this.clipHeight;

        // Load the ship sprites
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(shipImageBase + 2, "/pics/" + prefix + "ship2h");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(shipImageBase + 12, "/pics/" + prefix + "ship2v");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(shipImageBase + 3, "/pics/" + prefix + "ship3h");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(shipImageBase + 13, "/pics/" + prefix + "ship3v");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(shipImageBase + 4, "/pics/" + prefix + "ship4h");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(shipImageBase + 14, "/pics/" + prefix + "ship4v");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(shipImageBase + 5, "/pics/" + prefix + "ship5h");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(shipImageBase + 15, "/pics/" + prefix + "ship5v");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(20, "/pics/" + prefix + "explosion");
        canvas.drawProgress(canvas.texts[36], 0);
    }

    // Loads the main menu's graphics
    final void loadMenuAssets() {
        // Draw the loading screen with its progress animation
        canvas.clearScreen();
        // Menu graphics: captain names, the era pictures, the grid tile, the curtain halves (16
        // and 17) and the mode pictures, counted as 13 progress steps.
        canvas.drawBob(80, canvas.centerX, canvas.canvasHeight, canvas.anchorBottomCenter);
        canvas.drawBob(81, canvas.centerX, 0, canvas.anchorTopCenter);

        // Set the progress bar's step count
        canvas.progressTotal = 13;
        canvas.progressCount = 0;
        canvas.drawProgress(canvas.texts[36], 0);

        loadCapNames();
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.drawProgress(canvas.texts[36], 0);

        canvas.loadImage(this.menuImageBase + 3, "/pics/choice1");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(this.menuImageBase + 4, "/pics/choice2");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(this.menuImageBase + 5, "/pics/choice3");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(this.menuImageBase + 6, "/pics/grid");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(16, "/pics/menu_up");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(17, "/pics/menu_down");
        canvas.drawProgress(canvas.texts[36], 0);

        // Load the images of the mode choice
        canvas.loadImage(this.menuImageBase + 7, "/pics/gamemode01");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(this.menuImageBase + 8, "/pics/gamemode02");
        canvas.drawProgress(canvas.texts[36], 0);
        canvas.loadImage(this.menuImageBase + 9, "/pics/gamemode03");
        canvas.drawProgress(canvas.texts[36], 0);
    }

    // Loads the user's settings
    final void loadSettings() {
        // Record 1 holds the difficulty, 2 the volume, 3 player 1's name and 4 the help flag; an
        // empty store gives the defaults.
        canvas.openRecordStore("TBSett");
        if (canvas.getRecordCount(canvas.recordStore) == 0) {
            this.difficulty = 0;
            canvas.volumeLevel = 100;
            this.playerName = canvas.texts[25] + " 1";
            this.helpOnStart = true;

        } else {
            this.difficulty = Integer.parseInt(canvas.readRecord(1));
            canvas.volumeLevel = Integer.parseInt(canvas.readRecord(2));
            this.playerName = canvas.readRecord(3);

            if (canvas.readRecord(4).compareTo("true") == 0) {
                this.helpOnStart = true;
            } else {
                this.helpOnStart = false;
            }
        }
        canvas.closeRecordStore();
    }

    // Loads the saved story
    final void loadStoryState() {
        // Reads records 6..14 written by saveStoryState: modality, player count, era, both names,
        // chapter, battles won and both commanders.
        if (this.debugLog) {
            System.out.println("LoadStoryState");
        }
        canvas.progressCount = 0;
        canvas.progressTotal = 12;

        // Load the settings
        loadSettings();
        canvas.drawProgress("", -30);
        canvas.openRecordStore("TBSett");

        // Load the game data
        canvas.drawProgress("", -30);
        this.gameModality = Integer.parseInt(canvas.readRecord(6));

        canvas.drawProgress("", -30);
        this.playerCount = Integer.parseInt(canvas.readRecord(7));

        canvas.drawProgress("", -30);
        this.currentEra = Integer.parseInt(canvas.readRecord(8));

        canvas.drawProgress("", -30);

        // Load the names
        this.players[0].playerName = canvas.readRecord(9);
        canvas.drawProgress("", -30);
        this.players[1].playerName = canvas.readRecord(10);

        canvas.drawProgress("", -30);
        this.storyChapter = Integer.parseInt(canvas.readRecord(11));

        canvas.drawProgress("", -30);
        this.storyProgress = Integer.parseInt(canvas.readRecord(12));

        canvas.drawProgress("", -30);
        this.players[0].commander = Integer.parseInt(canvas.readRecord(13));

        canvas.drawProgress("", -30);
        this.players[1].commander = Integer.parseInt(canvas.readRecord(14));

        canvas.closeRecordStore();
        canvas.drawProgress("", -30);
    }

    /**
     * Thread body: resource pack, language, title images, menu graphics, game state, settings and
     * music. The curtain is then reset and closed, left to open on the first menu frame, and the
     * main menu runs until choice 5.
     */
    public final void runGame() {
        canvas.resetTimer();
        canvas.initTrigTables();

        // Initialise the game
        canvas.curtainTop = 0;
        canvas.curtainBottom = canvas.canvasHeight;

        canvas.loadPack("/pics/battleship.res");

        canvas.selectLanguage(1, true);

        // Start image
        canvas.loadImage(81, "/pics/title");
        canvas.loadImage(80, "/pics/splash");

        // Load the main menu
        loadMenuAssets();

        // Initialise the game
        initGame();

        this.exitRequested = false;
        this.eraSelectDone = false;
        this.commanderMenuDone = false;
        this.leaveMatch = false;
        this.mainMenuDone = false;
        this.playerCountDone = false;
        this.optionsDone = false;
        this.deploymentDone = false;
        this.modeMenuDone = false;
        this.storyScreenDone = false;
        this.pageStep = 0;
        this.storyChapter = 1;
        this.menuChoice = 1;

        // Load the settings
        loadSettings();

        canvas.loadSound(1, "/sound/battleship.mid", "audio/midi");

        canvas.curtainMode = this.curtainOpen;
        canvas.curtainMode = this.curtainOpen;
        animateScreenTransition();

        canvas.curtainMode = this.curtainClosing;
        animateScreenTransition();
        canvas.curtainMode = this.curtainOpening;

        // Main menu loop
        while (!this.exitRequested) {
            // Each time the menu loop ends without an exit request, it starts again.
            mainMenuScreen();
        }

        // Stop the sound and quit
        canvas.setSoundOn(1, false);
        canvas.drawTransitionNoText(1, 0, 0, 0);
        destroyApp(false);
    }

    // Main menu
    final void mainMenuScreen() {
        // Main menu loop: title picture, and the current choice's name in a bar with arrows toward
        // the choices that exist.
        while (!this.mainMenuDone) {
            canvas.setSoundOn(1, true);
            canvas.graphics.setColor(0, 0, 0);
            canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);

            // Draw the menu's top and bottom bars
            canvas.drawBob(16, canvas.centerX, 0, canvas.anchorTopCenter);
            canvas.drawBob(17, canvas.centerX, canvas.canvasHeight, canvas.anchorBottomCenter);

            // Redraw the middle of the menu
            canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
            canvas.drawBob(81, canvas.centerX, canvas.centerY, canvas.anchorBottomCenter);

            // Draw the bar with the menu item's name
            canvas.graphics.setColor(255, 255, 255);
            canvas.graphics.drawLine(0, canvas.canvasHeight - canvas.getBobHeight(17) - 61, canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - 61);
            canvas.graphics.drawLine(0, canvas.canvasHeight - canvas.getBobHeight(17) - 40, canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - 40);
            canvas.graphics.setColor(36, 90, 114);
            canvas.graphics.fillRect(0, canvas.canvasHeight - canvas.getBobHeight(17) - 60, canvas.canvasWidth, 20);
            canvas.graphics.setColor(255, 255, 255);
            canvas.setFont(0, 1, 8);
            canvas.drawText(0, canvas.centerX, canvas.canvasHeight - canvas.getBobHeight(17) - 55, canvas.texts[this.menuChoice], 0);

            // Draw the choice arrows: none to the left of the first item, none to the right of the last
            switch (this.menuChoice) {
                case 1:
                    drawArrows(10, canvas.canvasHeight - canvas.getBobHeight(17) - 53, false, true, 255, 255, 255);
                    break;
                case 5:
                    drawArrows(10, canvas.canvasHeight - canvas.getBobHeight(17) - 53, true, false, 255, 255, 255);
                    break;
                default:
                    drawArrows(10, canvas.canvasHeight - canvas.getBobHeight(17) - 53, true, true, 255, 255, 255);
                    break;
            }

            animateScreenTransition();

            if (canvas.curtainMode == this.curtainOpen) {
                handleMainMenuInput();
            }
            redrawFrame();
            canvas.frameDelay(110);
        }
    }

    // The larger of two numbers
    final int max(int first, int second) {
        return first > second ? first : second;
    }

    // The smaller of two numbers
    final int min(int first, int second) {
        return first < second ? first : second;
    }

    // A value from 1 to amplitude + 1, swinging with the sine of the current time
    final int waveOffset(int amplitude, boolean useAbsolute, int speed) {
        // A speed of 0 would divide by zero in 360 / speed.
        if (speed == 0) {
            speed = 1;
        }

        int wave;
        if (useAbsolute) {
            wave = (int) System.currentTimeMillis() / 5 % (360 / speed);
            wave = 128 - canvas.absolute(canvas.sin(wave));
        } else {
            wave = (int) System.currentTimeMillis() / 5 % (360 / speed);
            wave = 128 - canvas.sin(wave);
        }

        // Example: with amplitude 14 and a sine term of 64, wave = 128 - 64 = 64 gives 1 +
        // 64·14/128 = 8.
        wave = 1 + wave * amplitude / 128;
        return wave;
    }

    // Moves the air strike's aim, keeping its pattern on the board
    final void moveStrikeAim(int keyDirection) {
        // At aimStage 0 a key turns the zigzag, but only if the target is at least 3 cells from
        // the side edges (up/down) or from the top and bottom edges (left/right). At stage 1 it
        // moves the target within limits that keep all seven cells on the board for the current
        // direction.
        if (keyDirection == dirUp) {
            switch (this.aimStage) {
                case 0:
                    if (this.targetX > (this.boardSize - 1) / 2) {
                        if ((this.boardSize - 1) - this.targetX > 2) {
                            this.direction = this.dirUp;
                        }
                    } else if (this.targetX > 2) {
                        this.direction = this.dirUp;
                    }
                    break;

                case 1:
                    // For dirUp the zigzag reaches one row up, so y stays ≥ 1; for dirDown it
                    // reaches one row down, so y stays ≤ 11.
                    if ((this.direction == this.dirUp | this.direction == this.dirDown)) {
                        switch (this.direction) {
                            case 1:
                                if (this.targetY > 1) {
                                    --this.targetY;
                                }
                                break;

                            case 3:
                                if (this.targetY > 0) {
                                    --this.targetY;
                                }
                                break;
                        }
                    } else if (this.targetY > 3) {
                        --this.targetY;
                    }
                    break;
            }
        }

        if (keyDirection == dirRight) {
            switch (this.aimStage) {
                case 0:
                    if (this.targetY > (this.boardSize - 1) / 2) {
                        if ((this.boardSize - 1) - this.targetY > 2) {
                            this.direction = this.dirRight;
                        }
                    } else if (this.targetY > 2) {
                        this.direction = this.dirRight;
                    }
                    break;

                case 1:
                    if ((this.direction == this.dirUp | this.direction == this.dirDown)) {
                        // Up and down patterns reach 3 cells sideways, so x stays within 3..9.
                        if (this.targetX < this.boardSize - 1 - 3) {
                            ++this.targetX;
                        }
                    } else {
                        switch (this.direction) {
                            case 2:
                                if (this.targetX < this.boardSize - 1 - 1) {
                                    ++this.targetX;
                                }
                                break;

                            case 4:
                                if (this.targetX < this.boardSize - 1) {
                                    ++this.targetX;
                                }
                                break;
                        }
                    }
                    break;
            }
        }

        if (keyDirection == dirDown) {
            switch (this.aimStage) {
                case 0:
                    if (this.targetX > (this.boardSize - 1) / 2) {
                        if ((this.boardSize - 1) - this.targetX > 2) {
                            this.direction = this.dirDown;
                        }
                    } else if (this.targetX > 2) {
                        this.direction = this.dirDown;
                    }
                    break;

                case 1:
                    if ((this.direction == this.dirUp | this.direction == this.dirDown)) {
                        switch (this.direction) {
                            case 1:
                                if (this.targetY < this.boardSize - 1) {
                                    ++this.targetY;
                                }
                                break;

                            case 3:
                                if (this.targetY < this.boardSize - 1 - 1) {
                                    ++this.targetY;
                                }
                                break;
                        }
                    } else if (this.targetY < this.boardSize - 1 - 3) {
                        ++this.targetY;
                    }
                    break;
            }

        }

        if (keyDirection == dirLeft) {
            switch (this.aimStage) {
                case 0:
                    if (this.targetY > (this.boardSize - 1) / 2) {
                        if ((this.boardSize - 1) - this.targetY > 2) {
                            this.direction = this.dirLeft;
                        }
                    } else if (this.targetY > 2) {
                        this.direction = this.dirLeft;
                    }
                    break;

                case 1:
                    if ((this.direction == this.dirUp | this.direction == this.dirDown)) {
                        if (this.targetX > 3) {
                            --this.targetX;
                        }
                    } else {
                        switch (this.direction) {
                            case 2:
                                if (this.targetX > 0) {
                                    --this.targetX;
                                }
                                break;

                            case 4:
                                if (this.targetX > 1) {
                                    --this.targetX;
                                }
                                break;
                        }
                    }
                    break;
            }
        }
    }

    final void moveCrossAim(int keyDirection) {
        // Move the aim, keeping two cells from the board's edges
        if (keyDirection == dirUp && this.targetY > 2) {
            --this.targetY;
        }

        if (keyDirection == dirRight && this.targetX < this.boardSize - 1 - 2) {
            ++this.targetX;
        }

        if (keyDirection == dirDown && this.targetY < this.boardSize - 1 - 2) {
            ++this.targetY;
        }

        if (keyDirection == dirLeft && this.targetX > 2) {
            --this.targetX;
        }

    }

    /**
     * At stage 0 a key chooses the entry edge and jumps to its middle. At stage 1 it slides the
     * start along that edge; keys across the edge do nothing.
     */
    final void moveLineAim(int keyDirection) {
        if (keyDirection == dirUp) {
            switch (this.aimStage) {
                case 0:
                    this.direction = dirUp;
                    setStartCursor();
                    break;

                case 1:
                    // If the aim has not reached the top edge
                    if (((this.targetY > 0 ? 1 : 0) & (this.direction != dirDown ? 1 : 0)) != 0) {
                        --this.targetY;
                    }
                    break;
            }
        }

        if (keyDirection == dirRight) {
            switch (this.aimStage) {
                case 0:
                    this.direction = dirRight;
                    setStartCursor();
                    break;

                case 1:
                    // If the aim has not reached the right edge
                    if (((this.targetX < this.boardSize - 1 ? 1 : 0) & (this.direction != dirLeft ? 1 : 0)) != 0) {
                        ++this.targetX;
                    }
                    break;
            }
        }

        if (keyDirection == dirDown) {
            switch (this.aimStage) {
                case 0:
                    this.direction = dirDown;
                    setStartCursor();
                    break;

                case 1:
                    // If the aim has not reached the bottom edge
                    if (((this.targetY < this.boardSize - 1 ? 1 : 0) & (this.direction != dirUp ? 1 : 0)) != 0) {
                        ++this.targetY;
                    }
                    break;
            }
        }

        if (keyDirection == dirLeft) {
            switch (this.aimStage) {
                case 0:
                    this.direction = dirLeft;
                    setStartCursor();
                    return;

                case 1:
                    // If the aim has not reached the left edge
                    if (((this.targetX > 0 ? 1 : 0) & (this.direction != dirRight ? 1 : 0)) != 0) {
                        --this.targetX;
                    }
                    break;
            }
        }

    }

    // Draws the lines of a message
    final void drawTextLines(int x, int y, String[] lines, int startIndex) {
        canvas.graphics.setColor(50, 50, 50);
        canvas.setFont(0, 0, 8);

        if (((this.lastMessageRow == 0 ? 1 : 0) | (this.lastMessageRow == 1 ? 1 : 0)) != 0) {
            // One or two lines from the start of the array
            for (int line = 0; line <= this.lastMessageRow; ++line) {
                canvas.drawText(0, x, y + 4 + canvas.getFontHeight() * line, lines[line], 1);
            }
        } else {
            // Two lines from startIndex on
            canvas.drawText(0, x, y + 4, lines[0 + startIndex], 1);
            // Longer messages show two rows starting at startIndex, the page counter kept by
            // showMessage.
            canvas.drawText(0, x, y + 4 + canvas.getFontHeight(), lines[1 + startIndex], 1);
        }
    }

    // Debug print of a player's board
    final void dumpBoard(int player) {
        // Prints a 15 × 15 board with the second index as rows.
        if (player == 0) {
            System.out.println("HUMAN PLAYER");
        } else {
            System.out.println("CPU PLAYER");
        }

        for (int row = 0; row < 15; ++row) {
            for (int col = 0; col < 15; ++col) {
                System.out.print(players[player].board[col][row] + "  ");
            }
            System.out.println("");
        }

        System.out.println("");
        System.out.println("");
    }

  /**
   * Shows the canvas whenever the application starts or resumes; the game thread was already
   * started by the constructor.
   */
  public final void startApp()
  {
    try
    {
      display.setCurrent(canvas);
    } catch (Exception e) {
    }
  }

  /**
   * Hides the canvas and sets hidden, so the next redrawFrame shows the pause screen.
   */
  public final void pauseApp()
  {
    display.setCurrent(null);
    canvas.hidden = true;
    notifyPaused();
  }

  public final void destroyApp(boolean unconditional)
  {
    notifyDestroyed();
  }

  /**
   * Frees the era-dependent image slots before another era loads; each slot also advances the
   * loading bar.
   */
  final void releaseImages()
  {
    canvas.bobImages[1] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[9] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[10] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[11] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[19] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[36] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[37] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[38] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[40] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[41] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[42] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[43] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[44] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[61] = null; canvas.drawProgress(canvas.texts[36], 0);
    canvas.bobImages[98] = null; canvas.drawProgress(canvas.texts[36], 0);
  }

  /**
   * Ends every frame. When hidden was set by pauseApp or '*', the pause loop runs first inside a
   * saved clip and the curtain is set to open again; then the frame is flushed to the screen.
   */
  final void redrawFrame()
  {
    if (canvas.hidden)
    {
      canvas.pushClip();
      showPauseScreen();
      canvas.popClip();
      canvas.curtainMode = curtainOpening;
      canvas.resetTimer();
    }
    canvas.flush();
  }

  /**
   * Called each frame while roundOver is set. It shows the turn-over box for 15 frames, then
   * stores the cursor, closes the curtain and runs a blocking hand-over screen until '0', fire or
   * '5'. Clearing roundOver tells runMatch to swap sides.
   */
  final void showTurnOver()
  {
    drawMessageBox(canvas.texts[11] + " " + canvas.texts[14], 0);

    // the message stays up for 15 frames before the banner screen runs
    this.turnOverFrames += 1;
    if (this.turnOverFrames != 15)
      return;
    // With deferred text, the sea under the box is redrawn before the curtain closes.
    if (canvas.deferText)
    {
      canvas.graphics.setClip(this.boxX - 2, this.boxY - 2, this.boxWidth + 4, canvas.getFontHeight() + 12);
      drawBackground(0, 0, false);
      drawBoard();
      canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
    }
    this.players[this.currentPlayer].savedCursorX = this.cursorX;
    this.players[this.currentPlayer].savedCursorY = this.cursorY;
    this.turnOverFrames = 0;
    this.roundOver = false;
    canvas.modeOneText = false;
    canvas.curtainMode = this.curtainClosing;
    canvas.modeOneText = false;
    animateScreenTransition();
    int bannerWidth = 0;

    int topBannerY = canvas.centerY - canvas.canvasHeight / 3 - canvas.getFontHeight() / 2 + 3;
    int bottomBannerY = canvas.centerY + canvas.canvasHeight / 3 - canvas.getFontHeight() / 2 + 3;

    // textGrey starts low enough to reach 250 just as the banners reach full width. With a
    // 176-pixel screen, 250 - (176/20 + 1)·20 = 70, and nine 20-pixel banner steps add 180.
    int textGrey = 250 - (canvas.canvasWidth / 20 + 1) * 20;
    canvas.modeOneText = true;

    while ((!canvas.isKeyHeld(48)) & (!canvas.isKeyHeld(this.fireKey)) & (!canvas.isKeyHeld(53)))
    {
      animateScreenTransition();

      canvas.graphics.setColor(107, 107, 107);
      canvas.graphics.drawLine(0, topBannerY, bannerWidth - 1, topBannerY);
      canvas.graphics.setColor(82, 82, 82);
      canvas.graphics.fillRect(0, topBannerY + 1, bannerWidth, canvas.getFontHeight() + 4);
      canvas.graphics.setColor(214, 214, 214);
      canvas.graphics.drawLine(0, topBannerY + 1 + canvas.getFontHeight() + 4, bannerWidth - 1, topBannerY + 1 + canvas.getFontHeight() + 4);

      canvas.graphics.setColor(107, 107, 107);
      canvas.graphics.drawLine(canvas.canvasWidth - bannerWidth, bottomBannerY, canvas.canvasWidth, bottomBannerY);
      canvas.graphics.setColor(82, 82, 82);
      canvas.graphics.fillRect(canvas.canvasWidth - bannerWidth, bottomBannerY + 1, bannerWidth, canvas.getFontHeight() + 4);
      canvas.graphics.setColor(214, 214, 214);
      canvas.graphics.drawLine(canvas.canvasWidth, bottomBannerY + 1 + canvas.getFontHeight() + 4, canvas.canvasWidth, bottomBannerY + 1 + canvas.getFontHeight() + 4);

      // Once the banners are full, or the curtain is still opening, the next side's name and turn
      // number show.
      if ((canvas.suppressText) || (bannerWidth >= canvas.canvasWidth)) {
        canvas.setFont(0, 1, 16);
        drawOutlinedText(canvas.centerX, canvas.centerY - canvas.canvasHeight / 3, this.players[this.opponentIndex].playerName, 0);

        canvas.graphics.setColor(250, 250, 250);
        canvas.drawText(0, canvas.centerX, canvas.centerY - canvas.canvasHeight / 3, this.players[this.opponentIndex].playerName, 0);

        canvas.setFont(0, 1, 0);
        canvas.graphics.setColor(255, 255, 100);
        canvas.drawText(1, canvas.centerX, canvas.centerY + canvas.canvasHeight / 3, canvas.texts[14] + " " + Integer.toString(this.players[this.opponentIndex].turnNumber + 1), 0);
      }
      else {
        if (bannerWidth < canvas.canvasWidth)
          bannerWidth += 20;
        if (bannerWidth > canvas.canvasWidth) {
          bannerWidth = canvas.canvasWidth;
        }

        textGrey += 20;
      }

      canvas.setFont(0, 1, 8);

      canvas.graphics.setColor(textGrey, textGrey, textGrey);
      if (canvas.getStringWidth(canvas.texts[12] + " 0 " + canvas.texts[13]) < canvas.canvasWidth) {
        canvas.drawText(0, canvas.centerX, canvas.centerY - canvas.getFontHeight() / 2 + 1, canvas.texts[12] + " 0 " + canvas.texts[13], 0);
      }
      else {
        canvas.drawText(0, canvas.centerX, canvas.centerY, canvas.texts[12] + " 0", 0);

        canvas.drawText(0, canvas.centerX, canvas.centerY + canvas.getFontHeight() * 2 + 1, canvas.texts[13], 0);
      }

      // No new frame is drawn once a key is seen, so the loop test ends the screen.
      if ((!canvas.isKeyHeld(48)) & (!canvas.isKeyHeld(this.fireKey))) {
        redrawFrame();
        canvas.frameDelay(110);
      }
    }

    canvas.modeOneText = false;

    canvas.clearKey(48);

    canvas.clearKey(this.fireKey);

    canvas.clearKey(53);

    // The curtain opens on the next match frame.
    canvas.curtainMode = this.curtainOpening;
  }

  /**
   * Offers to continue only when record 5 says a story is in progress.
   */
  final void offerSavedStory()
  {
    canvas.openRecordStore("TBSett");
    if (canvas.readRecord(5).compareTo("storytrue") == 0) {
      showLoadStoryPrompt();
    }
    canvas.closeRecordStore();
  }

  /**
   * Hand-over screen between the two players' ship placements: banners slide in and the next
   * player's name shows twice, until '0' or fire.
   */
  final void showPlayerSwitch()
  {
    int textGrey = 0;
    int bannerWidth = 0;
    int topBannerY = canvas.centerY - canvas.canvasHeight / 3 - canvas.getFontHeight() / 2 + 3;
    int bottomBannerY = canvas.centerY + canvas.canvasHeight / 3 - canvas.getFontHeight() / 2 + 3;

    canvas.resetTimer();

    while ((!canvas.isKeyHeld(48)) & (!canvas.isKeyHeld(this.fireKey))) {
      if (textGrey < 250)
        textGrey += 50;
      if (bannerWidth < canvas.canvasWidth)
        bannerWidth += 20;
      if (bannerWidth > canvas.canvasWidth) {
        bannerWidth = canvas.canvasWidth;
      }

      canvas.curtainTop = (canvas.centerY - canvas.getBobHeight(16));
      canvas.curtainBottom = (canvas.centerY + canvas.getBobHeight(17));
      canvas.graphics.setColor(173, 173, 173);
      canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);

      canvas.drawBob(16, canvas.centerX, canvas.curtainTop, canvas.anchorTopCenter);

      canvas.drawBob(17, canvas.centerX, canvas.curtainBottom, canvas.anchorBottomCenter);

      canvas.graphics.setColor(107, 107, 107);
      canvas.graphics.drawLine(0, topBannerY, bannerWidth - 1, topBannerY);
      canvas.graphics.setColor(82, 82, 82);
      canvas.graphics.fillRect(0, topBannerY + 1, bannerWidth, canvas.getFontHeight() + 4);
      canvas.graphics.setColor(214, 214, 214);
      canvas.graphics.drawLine(0, topBannerY + 1 + canvas.getFontHeight() + 4, bannerWidth - 1, topBannerY + 1 + canvas.getFontHeight() + 4);

      canvas.graphics.setColor(107, 107, 107);
      canvas.graphics.drawLine(canvas.canvasWidth - bannerWidth, bottomBannerY, canvas.canvasWidth, bottomBannerY);
      canvas.graphics.setColor(82, 82, 82);
      canvas.graphics.fillRect(canvas.canvasWidth - bannerWidth, bottomBannerY + 1, bannerWidth, canvas.getFontHeight() + 4);
      canvas.graphics.setColor(214, 214, 214);
      canvas.graphics.drawLine(canvas.canvasWidth, bottomBannerY + 1 + canvas.getFontHeight() + 4, canvas.canvasWidth, bottomBannerY + 1 + canvas.getFontHeight() + 4);

      canvas.setFont(0, 1, 16);
      drawOutlinedText(canvas.centerX, canvas.centerY - canvas.canvasHeight / 3, this.players[this.opponentIndex].playerName, 0);

      canvas.graphics.setColor(250, 250, 250);
      canvas.drawText(0, canvas.centerX, canvas.centerY - canvas.canvasHeight / 3, this.players[this.opponentIndex].playerName, 0);

      canvas.setFont(0, 1, 16);
      drawOutlinedText(canvas.centerX, canvas.centerY + canvas.canvasHeight / 3 - 1, this.players[this.opponentIndex].playerName, 0);

      canvas.graphics.setColor(250, 250, 250);
      canvas.drawText(0, canvas.centerX, canvas.centerY + canvas.canvasHeight / 3 - 1, this.players[this.opponentIndex].playerName, 0);

      canvas.setFont(0, 1, 8);

      canvas.graphics.setColor(textGrey, textGrey, textGrey);
      canvas.drawText(0, canvas.centerX, canvas.centerY - canvas.getFontHeight() / 2 + 1, canvas.texts[12] + " 0", 0);

      redrawFrame();
      canvas.frameDelay(110);
    }
    canvas.clearKey(48);

    canvas.clearKey(this.fireKey);
  }

  /**
   * CPU placement: writes size into the cells of players[opponentIndex] from (col,row) along the
   * orientation, and records the orientation and health = size in ship slot size - 2.
   */
  final void placeShip(int col, int row, int size, int orientation)
  {
    for (int i = 0; i < size; i++) {
      if (orientation == this.HORIZONTAL)
        this.players[this.opponentIndex].board[(col + i)][row] = size;
      else {
        this.players[this.opponentIndex].board[col][(row + i)] = size;
      }
      this.players[this.opponentIndex].shipOrientations[(size - 2)] = orientation;
      this.players[this.opponentIndex].shipHealth[(size - 2)] = size;
    }
  }

  /**
   * Human placement: writes size, or 0 when remove is set, into the ship's cells on that player's
   * board and records its orientation.
   */
  final void updateShipCells(int col, int row, int size, int orientation, int playerIdx, boolean remove)
  {
    this.players[playerIdx].shipOrientations[(size - 2)] = orientation;
    for (int i = 0; i < size; i++)
      if (orientation == this.HORIZONTAL)
      {
        if (remove)
          this.players[playerIdx].board[(col + i)][row] = 0;
        else
          this.players[playerIdx].board[(col + i)][row] = size;
      }
      else if (remove)
        this.players[playerIdx].board[col][(row + i)] = 0;
      else {
        this.players[playerIdx].board[col][(row + i)] = size;
      }
    // After a placement the next ship, if any, starts in the middle.
    if ((!remove) && (this.shipIndex < 3))
    {
      this.shipIndex += 1;
      this.shipXs[this.shipIndex] += 1;
      this.shipXs[this.shipIndex] = (boardSize >> 1);
      this.shipYs[this.shipIndex] = (boardSize >> 1);
    }
  }

  /**
   * Thread body started in the constructor.
   */
  public final void run() {
    runGame();
  }

    // Commander choice of one player: portrait, captain, weapon and the cells it hits
    final void commanderScreen(int player) {
        // Commander choice loop for one player; captainChoice starts at the commander's index so
        // the captain's name matches.
        captainChoice = players[player].commander - 1;
        while (!commanderMenuDone) {
            if (!loadingStory) {
                canvas.setSoundOn(1, true);
                canvas.graphics.setColor(30, 30, 30);
                canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                drawShipStatus(player);
                canvas.setFont(0, 1, 8);
                canvas.graphics.setColor(255, 174, 0);
                canvas.drawText(1, canvas.frameWidths[30] + 8, 18, players[player].playerName, 1);
                canvas.graphics.setColor(255, 255, 255);
                canvas.drawText(1, canvas.frameWidths[30] + 8, 18 + canvas.getFontHeight() + 2, captainNames[captainNameBase + captainChoice], 1);
                drawArrows(10, canvas.frameHeights[30] + 40, players[player].commander > 1, players[player].commander < 3, 255, 255, 255);
                canvas.drawText(1, 4, canvas.canvasHeight - 1, canvas.texts[16], 2);
                canvas.drawText(1, canvas.canvasWidth - 4, canvas.canvasHeight - 1, canvas.texts[18], -2);
                animateScreenTransition();
            }
            // Keys are handled once the curtain is open, or at once while a story is restored.
            if (canvas.curtainMode == curtainOpen | loadingStory) {
                handleSetupInput(player);
            }
            redrawFrame();
            canvas.frameDelay(110);
        }
    }

    // Empties a player's sea
    final void clearBoard(int player) {
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 15; y++) {
                players[player].board[x][y] = 0;
            }
        }
    }

    // Stores the options as records 1-4 of "TBSett"; an empty store first gets all fourteen records
    final void saveSettings() {
        canvas.openRecordStore("TBSett");
        // Fourteen records: 1..4 settings, 5..14 story state.
        while (canvas.getRecordCount(canvas.recordStore) < 14) {
            canvas.addRecord("0");
        }
        canvas.writeRecord(Integer.toString(difficulty), 1);
        canvas.writeRecord(Integer.toString(canvas.volumeLevel), 2);
        canvas.writeRecord(playerName, 3);
        if (helpOnStart) {
            canvas.writeRecord("true", 4);
        } else {
            canvas.writeRecord("false", 4);
        }
        canvas.closeRecordStore();
    }

    // Stores the story after a won battle as records 5-14, the way loadStoryState reads them
    final void saveStoryState() {
        int era = currentEra;
        // Example: after the second battle storyProgress is 2, so the saved era is one higher;
        // past era 3 the story is marked as ended rather than in progress.
        if (storyProgress % 2 == 0) {
            era++;
        }
        saveSettings();
        canvas.openRecordStore("TBSett");
        if (era <= 3) {
            canvas.writeRecord("storytrue", 5);
        } else {
            canvas.writeRecord("storyend", 5);
        }
        canvas.writeRecord(Integer.toString(gameModality), 6);
        canvas.writeRecord(Integer.toString(playerCount), 7);
        canvas.writeRecord(Integer.toString(era), 8);
        canvas.writeRecord(players[0].playerName, 9);
        canvas.writeRecord(players[1].playerName, 10);
        canvas.writeRecord(Integer.toString(storyChapter), 11);
        canvas.writeRecord(Integer.toString(storyProgress), 12);
        canvas.writeRecord(Integer.toString(players[0].commander), 13);
        canvas.writeRecord(Integer.toString(players[1].commander), 14);
        canvas.closeRecordStore();
    }

    // A quick game's name entry starts from player 1's stored name, and no story is being loaded
    final void initNameEntry() {
        loadingStory = false;
        loadSettings();
    }

    // A new game (false: new players and commanders) or a new battle of the same players (true)
    final void startNewRound(boolean keepPlayers) {
        // Both boards are emptied either way.
        for (int i = 0; i < 2; i++) {
            if (!keepPlayers) {
                players[i] = new GameState();
                players[i].commander = 1;
            }
            clearBoard(i);
        }
        selectPlayers();
    }

    // Story: the graphics and settings of the era the story has reached
    final void resetMatch() {
        configureLevel();
        loadBattleAssets();
    }

    // Story: a new era brings an enemy commander other than the player's and the last one
    final void prepareStoryLevel() {
        // The new enemy commander differs from player 1's and from the previous enemy's.
        pickCpuCommander(players[0].commander, players[opponentIndex].commander);
    }

    // Story: the enemy is the captain of its commander in this era, on an empty sea
    final void prepareStoryOpponent() {
        clearBoard(opponentIndex);
        // The enemy's name is its commander's captain for this era.
        players[opponentIndex].playerName = captainNames[captainNameBase + players[opponentIndex].commander - 1];
    }

    // Placement starts again with the five-cell ship in the middle of the board
    final void prepareBoard() {
        shipIndex = 0;
        shipOrientations[shipIndex] = VERTICAL;
        shipXs[shipIndex] = boardSize >> 1;
        shipYs[shipIndex] = boardSize >> 1;
        shipLength = 5;
        placementStep = 1;
        placementError = -1;
        resetWobble = true;
    }

    // Battle set-up: four ships afloat each, no shots, player 1 fires first from the middle
    final void startRound(int firstTurn) {
        // Both players go back to a full fleet and clean shot state.
        selectPlayers();
        resetTurnState();
        for (int i = 0; i < 2; i++) {
            // specialCount 1 is what the HUD shows; shipHealth[i] = i + 2 gives 2, 3, 4, 5.
            players[i].shipsAfloat = 4;
            players[i].largestShipAfloat = 5;
            players[i].shotsAimed = 0;
            players[i].specialCells = 0;
            players[i].specialFrameDelay = 0;
            players[i].shotsLanding = false;
            players[i].aiming = false;
            players[i].specialLaunched = false;
            players[i].specialCount = 1;
            // turnNumber starts at firstTurn - 1, and the turn-over screen shows turnNumber + 1.
            players[i].turnNumber = firstTurn - 1;
            players[i].savedCursorX = boardSize >> 1;
            players[i].savedCursorY = boardSize >> 1;
            for (int ship = 0; ship < 4; ship++) {
                players[i].shipHealth[ship] = ship + 2;
            }
            for (int shot = 0; shot < 8; shot++) {
                players[i].shotXs[shot] = -1;
                players[i].shotYs[shot] = -1;
            }
        }
        cursorX = boardSize >> 1;
        cursorY = boardSize >> 1;
        turnCount = 0;
        lastFireCell = -1;
        roundOver = false;
        gameEnded = false;
        animDone = false;
        aiUsedSpecial = false;
    }

    // The battle: the board of the player under fire, the shots of the player on turn (or the CPU),
    // the special weapons, the messages, the hand-over between turns and the end of the match
    final void runMatch() {
        matchRunning = true;
        while (!leaveMatch) {
            drawBackground(0, 0, false);
            drawBorders();
            drawBoard();
            drawHud(false);
            // Aim marks are drawn while aiming; otherwise the cursor, except while a special is
            // flying and on the CPU's turn in a one-player game.
            if (players[currentPlayer].aiming) {
                drawSpecialAim();
            } else if (!players[currentPlayer].specialLaunched & !(playerCount == 1 & currentPlayer == 1)) {
                drawCursor();
            }
            animateScreenTransition();
            if (canvas.curtainMode == curtainOpen) {
                // One activity per frame, in priority order: a pending message, the press-0 box, a
                // flying special weapon, the end of the match, the turn-over screen, then
                // shooting. Once the volley is fully aimed, shotsLanding lets drawBoard play its
                // cells.
                if (pendingMessage != 0) {
                    showMessage(pendingMessage);
                } else if (showOpponent) {
                    drawDialogBox();
                    handleMessageInput();
                } else if (players[currentPlayer].specialLaunched & !animDone) {
                    switch (players[currentPlayer].commander) {
                        case 1:
                            animateCrossWeapon();
                            break;
                        case 2:
                            animateStrikeWeapon();
                            break;
                        case 3:
                            animateLineWeapon();
                            break;
                        default:
                            break;
                    }
                } else if (roundOver & gameEnded) {
                    matchRunning = false;
                    // The single human won. In the story the progress is saved and the next story
                    // text shown; otherwise the game returns to the menu.
                    if (playerCount == 1 & currentPlayer == 0) {
                        canvas.curtainMode = curtainClosing;
                        animateScreenTransition();
                        canvas.curtainMode = curtainOpening;
                        if (gameModality == 2) {
                            storyProgress++;
                            storyChapter++;
                            saveStoryState();
                            loadingStory = false;
                            storyScreenDone = false;
                            storyScreen();
                        } else {
                            resetFlags();
                        }
                    } else {
                        showFleetSunkScreen();
                    }
                } else if (roundOver) {
                    // showTurnOver runs one frame at a time until its hand-over screen ends.
                    showTurnOver();
                    // Once showTurnOver clears roundOver, the side that just finished counts its
                    // turn, the sides swap, and the cursor returns to where the new side left it.
                    if (!roundOver) {
                        players[currentPlayer].turnNumber++;
                        opponentIndex = currentPlayer;
                        currentPlayer = 1 - currentPlayer;
                        cursorX = players[currentPlayer].savedCursorX;
                        cursorY = players[currentPlayer].savedCursorY;
                        animDone = false;
                    }
                } else if (players[currentPlayer].shotsAimed < players[currentPlayer].shipsAfloat * shotsPerShip) {
                    // The CPU plays its own turn in one-player games; a human is either aiming the
                    // special or shooting.
                    if (playerCount == 1 & currentPlayer == 1) {
                        updateGameTurn();
                    } else if (players[currentPlayer].aiming) {
                        handleAimInput();
                    } else {
                        handleGameKeys();
                    }
                } else {
                    // All shots are aimed, so they start landing.
                    players[currentPlayer].shotsLanding = true;
                }
            }
            redrawFrame();
            // while a special weapon lands, its cells are played at their own frame delay
            if (specialLanded) {
                // While a special weapon lands, the frame delay becomes its specialFrameDelay.
                canvas.frameDelay(players[currentPlayer].specialFrameDelay);
            } else {
                canvas.frameDelay(110);
            }
        }
        matchRunning = false;
    }

    // The "press 0" box is gone: the sea and the board are drawn again where it stood
    final void closeMessage() {
        // Redraws the band the press-0 box covered.
        canvas.graphics.setClip(0, canvas.centerY - 4, canvas.canvasWidth, canvas.getFontHeight() + 8);
        drawBackground(0, 0, false);
        drawBoard();
        canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
    }

    // End of a special weapon: it is spent, and its marks start afresh
    final void resetCounters() {
        // The weapon is spent (specialAvailable false), and its cell marks and aim state start
        // afresh.
        players[currentPlayer].specialLaunched = false;
        players[currentPlayer].aiming = false;
        players[currentPlayer].specialAvailable = false;
        players[currentPlayer].specialFrameDelay = 0;
        for (int i = 0; i < 10; i++) {
            cellFlags[i] = false;
        }
        markedCount = 0;
        aimStage = 0;
        lastFireCell = -1;
    }

    // Takes back the last shot of the turn
    final void undoLastShot() {
        // Undo only applies while at least one shot is aimed.
        if (players[currentPlayer].shotsAimed > 0) {
            --players[currentPlayer].shotsAimed;
            final int shot = players[currentPlayer].shotsAimed;
            // The cell gets back the value saved when the shot was aimed, which removes the +99
            // mark.
            players[opponentIndex].board[players[currentPlayer].shotXs[shot]][players[currentPlayer].shotYs[shot]] = players[currentPlayer].cellsUnderShots[shot];
            players[currentPlayer].shotXs[shot] = -1;
            players[currentPlayer].shotYs[shot] = -1;
        }
    }

    // Leaves the aim of the special weapon
    final void cancelAim() {
        // The next aim starts by turning, facing dirUp.
        aimStage = 0;
        direction = dirUp;
    }

    // CPU hunt: from the origin of the target ship, past the cells already hit, to the next cell not shot yet
    final boolean tryMoveUp() {
        // tryMoveUp and tryMoveDown step the first board index by -1 and +1; tryMoveLeft and
        // tryMoveRight step the second.
        return tryMove(-1, 0);
    }

    final boolean tryMoveDown() {
        return tryMove(1, 0);
    }

    final boolean tryMoveLeft() {
        return tryMove(0, -1);
    }

    final boolean tryMoveRight() {
        return tryMove(0, 1);
    }

    /**
     * Walks from the run's origin in one step direction.
     */
    final boolean tryMove(int rowStep, int colStep) {
        int row = originXs[originIndex] + rowStep;
        int col = originYs[originIndex] + colStep;
        // The walk passes over hits (20..50) and cells already marked this turn (99 and above); it
        // ends at the board's edge.
        while (row >= 0 & row < MainPRG.boardSize & col >= 0 & col < MainPRG.boardSize) {
            final int cell = players[opponentIndex].board[row][col];
            // The first untouched cell (0 or 2..5) becomes the CPU's target. Example: with (4,7)
            // and (5,7) hit, stepping +1 along the first index finds (6,7) if it is untouched.
            if (cell == 0 | (cell >= 2 & cell <= 5)) {
                cpuX = row;
                cpuY = col;
                return true;
            }
            // A miss (1) or a wreck cell ends the walk with false.
            if (!(cell >= 20 & cell <= 50 | cell >= 99)) {
                return false;
            }
            row += rowStep;
            col += colStep;
        }
        return false;
    }

    // Both ends of the guessed axis are closed: try the other axis once, then every direction
    final void switchTargetAxis(int targetSlot) {
        // On easy, randomlyClearFlag may reopen the switch first.
        randomlyClearFlag();
        if (otherAxisTried[targetSlot]) {
            targetAxis[targetSlot] = 2;
        } else {
            otherAxisTried[targetSlot] = true;
            targetAxis[targetSlot] = 1 - targetAxis[targetSlot];
        }
    }

    // Black under the closed curtain before the next screen
    final void drawFrameOverlay() {
        canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
        canvas.drawTransitionNoText(1, 0, 0, 0);
    }
}

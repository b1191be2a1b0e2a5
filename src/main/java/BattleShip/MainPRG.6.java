package BattleShip;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {

    boolean paused;
    int currentPlayer;
    int turnCount;
    int cellIndex2;
    int shotSprite;
    long timeMark;
    int shotCount;
    int spriteBase;
    int hitCount;
    int missCount;
    int sunkCount;
    int bottomMargin;
    int boardTop;
    int cellWidth;
    int cellHeight;
    int boardLeft;
    int leftMargin;
    int blinkCount;
    int arrowDir;
    long lastTickTime;
    int selection;
    boolean toggled;
    boolean waiting;
    boolean finished;
    long waitUntil;
    int totalScore;
    int bestScore;
    int roundNumber;
    int menuIndex;
    int menuCount;
    String[] messages;
    Player2[] players;
    int boardCols;
    int boardRows;
    int savedMode;
    int timeLeft;
    boolean ready;
    int bonusScore;
    public BattleCanvas canvas;
    boolean placementDone;
    boolean hidden;
    long[] timestamps;
    int nextScreen;
    int scrollStep;
    int scrollDelay;
    int scrollLine;
    boolean resetBob;
    int clipHeight;
    int clipWidth;
    int comboCount;
    int aiMode;
    int boardX;
    int boardY;
    int boardStyle;
    static int boardSize = 13;
    int batX;
    int keyLeft;
    boolean loadingStory;
    int bonusCount;
    int shotFrame;
    int introScreen;
    int scrollIndex;
    int moveDelta;
    int gameModality;
    boolean showHelpText;
    int lastDirection;
    int selectKey;
    int backKey;
    boolean updated;
    int phase;
    int[] shipHits;
    int cellIndex;
    int shipIndex;
    int[] shipXs;
    int[] shipYs;
    int pixelX;
    int cellRow;
    int pixelY;
    int direction;
    boolean animDone;
    int cursorCol2;
    int cursorRow2;
    int gameScreen;
    String[] lines;
    int lineCount;
    int currentPlayer2;
    int[] frameIndex;
    int delayTicks;
    long[] frameStamps;
    int fireLimit;
    int effectFrame;
    boolean[] cellFlags;
    int logSize;
    boolean flashing;
    int logCursor;
    boolean animStarted;
    int effectSprite;
    long effectStamp;
    boolean effectPlaying;
    long lastShotTime;
    boolean helpAvailable;
    String helpTextTop;
    String footerLine;
    boolean roundOver;
    int fireCountdown;
    int aiDifficulty;
    int frameRow;
    int shipY;
    int trailIndex;

    final void drawCursor(int x, int y, boolean inAnim) {
        if (!canvas.drawEnabled) {
            return;
        }

        canvas.pushClip();

        if (boardStyle == 1 | boardStyle == 2) {

            if (resetBob) {
                bonusCount = 0;
                resetBob = false;
            } else {
                // horizontal wobble of the background
                bonusCount = 128 - canvas.absolute(canvas.sin((int) System.currentTimeMillis() / 50 % 360));
                bonusCount = bonusCount * 20 / 128;
            }

            if (inAnim) {
                canvas.graphics.setClip(boardLeft - 1 + x, boardTop + y - 1,
                        boardSize * cellWidth + boardSize, boardSize * cellHeight
                                + boardSize);
            } else {
                canvas.graphics.setClip(boardLeft + x, boardTop + y, boardSize * cellWidth + boardSize - 1,
                        boardSize * cellHeight + boardSize - 1);
            }

            canvas.drawBob(1, canvas.canvasWidth + bonusCount + x, boardY + y, canvas.progress);
            // draw board
            drawGrid(boardX + x, boardY + y, boardSize, cellWidth, cellHeight);

            if (inAnim) {
                canvas.graphics.drawRect(boardLeft - 1 + x, boardTop + y - 1, clipWidth + 2,
                        clipHeight + 2);
            }

        } else {

            if (inAnim) {
                canvas.graphics.setClip(boardLeft - 1 + x, boardTop + y - 1, clipWidth + 3,
                        clipHeight + 3);
            } else {
                canvas.graphics.setClip(boardLeft + x, boardTop + y, clipWidth, clipHeight);
            }

            canvas.drawBob(1, boardLeft, boardY + y, canvas.textSpacing);
            canvas.drawBob(98, boardLeft, boardY - canvas.getBobHeight(98) + shotFrame + y, canvas.textSpacing);
            canvas.drawBob(98, boardLeft, boardY + shotFrame + y, canvas.textSpacing);
            canvas.drawBob(98, boardLeft, boardY + canvas.getBobHeight(98) + shotFrame + y,
                    canvas.textSpacing);
            // draw board
            drawGrid(boardX + x, boardY + y, boardSize, cellWidth, cellHeight);

            if (inAnim) {
                canvas.graphics.drawRect(boardLeft - 1 + x, boardTop + y - 1, clipWidth + 2,
                        clipHeight + 2);
            }
            // scroll the background tiles
            if (shotFrame < canvas.getBobHeight(98)) {
                shotFrame++;
            } else {
                shotFrame = 0;
            }
        }
        canvas.popClip();
    }

    final void runIntro() {
        shipY = 1;
        phase = 8;

        canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth,
                canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));

        canvas.drawTransitionNoText(1, 0, 0, 0);
        while (!updated) {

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
                    canvas.helpLines[2], 0);
            drawScoreLine(10, 40);
            drawScoreHeader(10, 80);
            drawHeader(10, 120);
            drawTopBar(
                    canvas.canvasHeight - canvas.getBobHeight(17) - 1);

            if (canvas.screenMode == introScreen) {
                animateScreenTransition();
            }

            if (canvas.screenMode == gameScreen) {
                updateOptionsMenu();
            }
            redrawFrame();

            canvas.frameDelay(100);
        }

        canvas.drawTransitionNoText(1, 0, 0, 0);
        canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
    }

    final void showHelp(int y) {

        if (!canvas.drawEnabled) {
            return;
        }

        clearBoard(y);

        fireCountdown = -1;

        while (!placementDone) {
            canvas.setSoundOn(1, true);

            canvas.clearScreen();

            canvas.graphics.setColor(255, 174, 0);
            canvas.setFont(0, 1, 0);
            canvas.drawText(1, canvas.centerX, 1,
                    canvas.helpLines[37]
                            + " "
                            + canvas.helpLines[38],
                    0);
            canvas.graphics.setColor(255, 255, 255);

            canvas.setFont(0, 1, 8);

            drawCursor(0, -16, true);

            canvas.graphics.setColor(255, 255, 255);
            canvas.drawText(1, 4, canvas.canvasHeight - 1,
                    canvas.helpLines[16],
                    2);
            if (gameModality == 5) {
                canvas.drawText(1, canvas.canvasWidth - 4, canvas.canvasHeight - 1,
                        canvas.helpLines[39],
                        -2);
            } else {
                canvas.drawText(1, canvas.canvasWidth - 4, canvas.canvasHeight - 1,
                        canvas.helpLines[9] + " (" + Integer.toString(5 - cellIndex) + ")",
                        -2);
            }

            // ships placed so far
            if (gameModality > 0 && shipIndex >= 2) {
                for (int i = 0; i <= cellIndex; i++) {
                    drawShipCell(shipXs[i], shipYs[i], 5 - i, shipHits[i]);
                }
            }

            if (fireCountdown >= 0 & fireCountdown <= 15) {
                fireCountdown++;
            } else {
                fireCountdown = -1;
            }

            animateScreenTransition();

            if (helpAvailable & aiMode == 1 | aiMode == 2 & aiDifficulty == 0 && showHelpText) {

                if (lastDirection == 0) {
                    // load the two help lines once
                    canvas.openStream("/help0"
                            + Integer.toString(canvas.languageIndex) + ".txt");
                    for (int i = 0; i < 6; i++) {
                        canvas.readLine();
                    }
                    helpTextTop = canvas.readLine();
                    footerLine = canvas.readLine();

                    canvas.releaseStream();
                    lastDirection = -1;
                }

                drawMessageBox(helpTextTop, -15);
                drawMessageBox(footerLine, 15);

                if (canvas.isKeyHeld(53) | canvas.isKeyHeld(keyLeft) | canvas.isKeyHeld(backKey)
                        | canvas.isKeyHeld(selectKey)) {
                    showHelpText = false;

                    canvas.clearKey(53);
                    canvas.clearKey(keyLeft);
                    canvas.clearKey(backKey);
                    canvas.clearKey(selectKey);
                }
            }

            if (canvas.screenMode == gameScreen) {

                if (helpAvailable & aiMode == 1 | aiMode == 2 & aiDifficulty == 0) {
                    if (!showHelpText) {
                        updatePlacement(y);
                    }
                } else {
                    updatePlacement(y);
                }
            }
            redrawFrame();

            canvas.frameDelay(100);

        }

        lastDirection = 0;
        showHelpText = true;
    }

    final void markCellHit(int x5, int y5) {

        x5++;
        y5++;

        canvas.drawBob(11, boardX + cellWidth * (x5 - 1) + (x5 - 1) - 1,
                boardY + cellHeight * (y5 - 1) + (y5 - 1) - 1, canvas.textSpacing);
    }

    final void drawHitMarker(int x5, int y5) {

        x5++;
        y5++;

        canvas.drawBob(38, boardX + cellWidth * (x5 - 1) + (x5 - 1),
                boardY + cellHeight * (y5 - 1) + (y5 - 1), canvas.textSpacing);
    }

    final void showSplash() {

        canvas.progressTotal = 1;
        canvas.clipDepth = 0;
        canvas.loadImage(100, "/pics/skull");

        boolean holding = false;
        while (!holding) {

            canvas.clearScreen();

            int glow = canvas.absolute(canvas.sin((int) ((System
                    .currentTimeMillis() >> 5) % 360L)));

            canvas.graphics.setColor(255, 255, 255 - glow);

            canvas.setFont(0, 1, 8);

            canvas.drawText(1, canvas.centerX, 10, canvas.helpLines[46], 0);
            canvas.drawText(1, canvas.centerX, 30, canvas.helpLines[47], 0);
            canvas.graphics.setColor(255, 255, 255);
            canvas.drawText(1, canvas.centerX, canvas.canvasHeight - 5,
                    canvas.helpLines[16] + " " + canvas.helpLines[17],
                    3);

            canvas.drawBob(100, canvas.centerX, canvas.centerY, canvas.bannerIndex);

            if (canvas.isKeyHeld(keyLeft) | canvas.isKeyHeld(selectKey) | canvas.isKeyHeld(backKey)
                    | canvas.isKeyHeld(53) | canvas.isKeyHeld(48)) {

                canvas.clearKey(keyLeft);
                canvas.clearKey(selectKey);
                canvas.clearKey(backKey);
                canvas.clearKey(53);
                canvas.clearKey(48);

                holding = true;
            }

            animateScreenTransition();

            redrawFrame();
            canvas.frameDelay(110);
        }

        canvas.screenMode = gameScreen;
        animateScreenTransition();
        canvas.screenMode = savedMode;
        animateScreenTransition();

        canvas.screenMode = introScreen;

        // release the splash image
        canvas.bobImages[100] = null;
        System.gc();

        resetFlags();
    }

    final void animateShot2() {

        if (lastShotTime == 0L) {

            // init effect
            lastShotTime = System.currentTimeMillis();
            effectFrame = 0;
            effectSprite = 0;

            // start position depends on the direction of the attack
            switch (direction) {

                case 1:
                    pixelX = boardX + cellWidth * cursorCol2
                            + cursorCol2 + cellWidth / 2;
                    pixelY = boardTop + 10 * cellHeight + 10 + canvas.getBobHeight(40) / 2 + 5;
                    arrowDir = 4;
                    break;

                case 2:
                    pixelX = canvas.canvasWidth - boardLeft - 10 * cellWidth - 10
                            - canvas.getBobWidth(40) / 5;

                    if (cellRow >= (boardSize - 1) / 2) {
                        pixelY = boardY + cellHeight * cursorRow2 + cursorRow2
                                - cellHeight;
                        arrowDir = 5;
                        break;
                    }
                    pixelY = boardY + cellHeight * cursorRow2 + cursorRow2
                            + cellHeight + cellHeight / 2;
                    arrowDir = 4;
                    break;

                case 3:
                    pixelX = boardX + cellWidth * cursorCol2
                            + cursorCol2 + cellWidth / 2;
                    pixelY = canvas.canvasHeight - bottomMargin - 10 * cellHeight - 10
                            - canvas.getBobHeight(40) / 2 - 5;
                    arrowDir = 5;
                    break;

                case 4:
                    pixelX = leftMargin + 10 * cellWidth + 10
                            + canvas.getBobWidth(40) / 5;

                    if (cellRow >= (boardSize - 1) / 2) {
                        pixelY = boardY + cellHeight * cursorRow2 + cursorRow2
                                - cellHeight;
                        arrowDir = 5;
                        break;
                    }
                    pixelY = boardY + cellHeight * cursorRow2 + cursorRow2
                            + cellHeight + cellHeight / 2;
                    arrowDir = 4;
                    break;

                default:
                    break;
            }
        }

        // *** flight animation ***
        if (animStarted) {
            canvas.drawBobCell(40, 39 + effectFrame, pixelX, pixelY, 0, 0);

            if (System.currentTimeMillis() >= lastShotTime + 300L) {

                lastShotTime = System.currentTimeMillis();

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
                        effectFrame = arrowDir;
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
                    logSize = 8;

                    if (flashing) {
                        lastShotTime = 0L;
                        effectFrame = 3;
                    }
                }
            }
        }

        //**************************
        //EFFECT
        //**************************
        if (!animStarted & !flashing & !effectPlaying & effectFrame == -1) {
            canvas.drawBobCell(40, 39 + arrowDir, pixelX, pixelY, 0, 0);
            if (arrowDir == 4) {
                canvas.drawBobCell(42, 25 + effectSprite, pixelX, pixelY - canvas.getBobHeight(40) / 2, 0, 0);
            } else {
                canvas.drawBobCell(42, 25 + effectSprite, pixelX, pixelY + canvas.getBobHeight(40) / 2, 0, 0);
            }

            if (System.currentTimeMillis() >= effectStamp + 300L) {

                effectStamp = System.currentTimeMillis();

                if (logSize > 0) {
                    if (effectSprite == 0) {
                        effectSprite = 1;
                    } else {
                        effectSprite = 0;
                    }
                    logSize--;
                } else {
                    effectFrame = -2;
                    effectSprite = 2;
                    cursorCol2 = 0;
                    cursorRow2 = 0;
                    effectStamp = 0L;
                    trailIndex = 0;
                }
            }
        }

        if (!animStarted & !flashing & !effectPlaying & effectFrame == -2) {

            paused = true;
            players[currentPlayer].placing = true;

            canvas.drawBobCell(40, 39 + arrowDir, pixelX, pixelY, 0, 0);

            switch (direction) {

                case 1:
                    if (arrowDir == 4) {
                        canvas.drawBobCell(42, 25 + effectSprite, pixelX + cursorCol2 + 2, pixelY
                                - canvas.getBobHeight(40) / 2 + cursorRow2 + 4, 0, 0);
                        break;
                    }
                    canvas.drawBobCell(42, 25 + effectSprite, pixelX + cursorCol2 + 2, pixelY
                            + canvas.getBobHeight(40) / 2 + cursorRow2, 0, 0);
                    break;

                case 2:
                    if (arrowDir == 4) {
                        canvas.drawBobCell(42, 26 + effectSprite, pixelX + cursorCol2, pixelY
                                - canvas.getBobHeight(40) / 2 + cursorRow2 + 5, 0, 0);
                        break;
                    }
                    canvas.drawBobCell(42, 26 + effectSprite, pixelX + cursorCol2, pixelY
                            + canvas.getBobHeight(40) / 2 + cursorRow2, 0, 0);
                    break;

                case 3:
                    if (arrowDir == 4) {
                        canvas.drawBobCell(42, 25 + effectSprite, pixelX + cursorCol2 + 2, pixelY
                                - canvas.getBobHeight(40) / 2 + cursorRow2 + 4, 0, 0);
                        break;
                    }
                    canvas.drawBobCell(42, 25 + effectSprite, pixelX + cursorCol2 + 2, pixelY
                            + canvas.getBobHeight(40) / 2 + cursorRow2, 0, 0);
                    break;

                case 4:
                    if (arrowDir == 4) {
                        canvas.drawBobCell(42, 26 + effectSprite, pixelX + cursorCol2, pixelY
                                - canvas.getBobHeight(40) / 2 + cursorRow2 + 5, 0, 0);
                        break;
                    }
                    canvas.drawBobCell(42, 26 + effectSprite, pixelX + cursorCol2, pixelY
                            + canvas.getBobHeight(40) / 2 + cursorRow2, 0, 0);
                    break;

                default:
                    break;
            }

            // move the projectile along the attack direction
            switch (direction) {
                case 1:
                    cursorCol2 = 0;
                    cursorRow2 -= 5;
                    break;

                case 2:
                    cursorCol2 += 5;
                    cursorRow2 = 0;
                    break;

                case 3:
                    cursorCol2 = 0;
                    cursorRow2 += 5;
                    break;

                case 4:
                    cursorCol2 -= 5;
                    cursorRow2 = 0;
                    break;

                default:
                    break;
            }

            if ((cursorCol2 != 0 & cursorCol2 % 10 == 0)
                    | (cursorRow2 != 0 & cursorRow2 % 10 == 0)) {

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

            canvas.drawBobCell(40, 39 + effectFrame, pixelX, pixelY, 0, 0);

            if (System.currentTimeMillis() >= lastShotTime + 300L) {

                lastShotTime = System.currentTimeMillis();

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

            animDone = true;

            nextScreen = 9;
            resetCounters();
            roundOver = true;

            players[currentPlayer].hits = 0;

            paused = false;
            players[currentPlayer].placing = false;

            turnCount = 0;
        }
    }

    final void updateBoardStyle() {
        switch (boardStyle) {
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

    final void animateBoardStyle() {
        switch (boardStyle) {
            case 1:
                animateShipSlide();
                return;
            case 2:
                animateFlyby();
                return;
            case 3:
                updateAnimation();
                break;
            default:
                break;
        }
    }

    final void tickBoardStyle() {
        switch (boardStyle) {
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

    final void tickShipKind() {
        switch (players[currentPlayer].level) {
            case 1:
                drawTargetMarkers();
                return;
            case 2:
                drawCursorSprites();
                return;
            case 3:
                drawTrail();
                break;
            default:
                break;
        }
    }

    final void drawShipStatus(int playerIndex) {

        if (!canvas.drawEnabled) {
            return;
        }

        canvas.drawBobCell(61, 29 + (players[playerIndex].level * 2 - 1), 2, 18, 1,
                1);

        int startY = canvas.bobOffsetX[30] + 55;

        switch (boardStyle) {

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
        canvas.graphics.setClip(0, startY, canvas.canvasWidth, canvas.canvasHeight - 15 - startY);
        canvas.graphics.fillRect(0, startY, canvas.canvasWidth, canvas.canvasHeight - 15 - startY);

        int finalX = (canvas.canvasWidth - 1 - canvas.getBobWidth(spriteBase + 6) * 8) / 2;
        int finalY = startY + (canvas.canvasHeight - 15 - startY) / 2;

        canvas.graphics.setColor(255, 255, 255);

        canvas.setFont(0, 1, 8);

        switch (players[playerIndex].level) {

            case 1:
                canvas.drawText(0, canvas.canvasWidth - 18, startY + 5, "9", 0);
                canvas.drawBobCell(43, batX, finalX, finalY, 0, 0);
                drawShipInfo(1);
                break;

            case 2:
                canvas.drawText(0, canvas.canvasWidth - 18, startY + 5,
                        "7", 0);
                canvas.drawBobCell(44, shotSprite, finalX, finalY, 0, 0);
                canvas.graphics.setColor(250, 0, 0);
                drawShipInfo(2);
                break;

            case 3:
                canvas.drawText(0, canvas.canvasWidth - 18, startY + 5,
                        "10", 0);
                canvas.drawBobCell(40, logCursor, finalX, finalY, 0, 0);
                canvas.graphics.setColor(250, 0, 0);
                drawShipInfo(3);
                break;

            default:
                break;
        }
        canvas.popClip();
    }

    final void scrollCredits() {

        canvas.setFont(0, 0, 8);

        if (!loadingStory) {
            loadStory(currentPlayer2, canvas.canvasWidth - 4);

            // number of text lines fitting between header and footer
            frameRow = (canvas.canvasHeight - (canvas.getBobHeight(16)
                    + canvas.getBobHeight(17))) / canvas.getFontHeight();
        }

        int lnCount = 0;

        while (!hidden) {

            if (!loadingStory) {

                canvas.setSoundOn(1, true);

                if (canvas.screenMode == introScreen) {
                    canvas.graphics.setColor(0, 0, 0);
                    canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                    animateScreenTransition();

                    scrollIndex = 0;
                    scrollDelay = 0;
                    scrollStep = 1;
                    scrollLine = 0;
                } else {
                    canvas.drawBob(16, canvas.centerX, 0, canvas.cursorIndex);
                    canvas.drawBob(17, canvas.centerX, canvas.canvasHeight, canvas.mode);
                }

                if (canvas.screenMode == gameScreen) {

                    // fade the page in, or out and then on to the next page
                    switch (scrollStep) {

                        case 1:
                            if (scrollDelay < 240) {
                                scrollDelay += 40;
                            } else {
                                scrollStep = 0;
                            }
                            break;

                        case 2:
                            if (scrollDelay > 0) {
                                scrollDelay -= 40;
                            } else {
                                scrollIndex += moveDelta;
                                scrollLine = frameRow * scrollIndex;

                                scrollStep = 1;
                            }
                            break;

                        default:
                            break;
                    }

                    canvas.graphics.setColor(scrollDelay, scrollDelay, scrollDelay);

                    for (lnCount = 0; lnCount < frameRow & scrollLine + lnCount < lineCount; lnCount++) {
                        canvas.drawText(0, 1, canvas.getBobHeight(16) + 1
                                + lnCount * canvas.getFontHeight(), lines[scrollLine + lnCount], canvas.textSpacing);
                    }
                }

                int deadX = canvas.absolute(canvas.sin((int) ((System
                        .currentTimeMillis() >> 5) % 360L)));

                if (deadX > 100) {
                    deadX = 100;
                }

                canvas.graphics.setColor(150 + deadX, 150 + deadX, 0);
                canvas.setFont(0, 1, 8);

                canvas.drawText(1, 4, canvas.canvasHeight - 1,
                        canvas.helpLines[16],
                        2);

                canvas.drawText(1, canvas.canvasWidth - 4, canvas.canvasHeight - 1,
                        canvas.helpLines[48],
                        -2);

                canvas.setFont(0, 0, 8);

                drawSideMarkers(canvas.centerX - 15, canvas.canvasHeight - 11, true, true, 150 + deadX, 150 + deadX, 0);

                if (scrollLine + lnCount >= lineCount) {
                    // last page reached
                    if (canvas.screenMode == gameScreen) {
                        updateGameInput(true);
                    }
                } else if (canvas.screenMode == gameScreen) {
                    updateGameInput(false);
                }

            } else {
                updateGameInput(true);
            }

            canvas.frameDelay(110);
            redrawFrame();
        }
    }

    final void drawSplashAnimation(int i, int j) {

        cellIndex2 = (boardSize - 1) * (j + 1) - (boardSize - 1 - i);

        i++;
        j++;

        int posX = boardX + cellWidth * (i - 1) + (i - 1);
        int posY = boardY + cellHeight * (j - 1) + (j - 1)
                - (canvas.getBobHeight(15) >> 1) - 4;

        switch (boardStyle) {

            case 1:
                canvas.graphics.setClip(posX, posY, 11, 21);
                canvas.drawBob(10,
                        posX - 12 * frameIndex[cellIndex2],
                        posY, canvas.textSpacing);
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                break;

            case 2:
                canvas.graphics.setClip(posX, posY, 11, 21);
                canvas.drawBob(10,
                        posX - 12 * frameIndex[cellIndex2],
                        posY, canvas.textSpacing);
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                break;

            case 3:
                canvas.graphics.setClip(posX - cellWidth / 2, posY + cellHeight / 2,
                        19, 17);
                canvas.drawBob(10, posX - cellWidth / 2
                                - 20 * frameIndex[cellIndex2],
                        posY + cellHeight / 2, canvas.textSpacing);
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                break;

            default:
                break;
        }

        // advance the frame after a random delay
        if (System.currentTimeMillis() > frameStamps[cellIndex2]) {

            frameStamps[cellIndex2] = System.currentTimeMillis();

            delayTicks = 50 + canvas.randomInt(251);
            frameStamps[cellIndex2] += (long) delayTicks;

            if (frameIndex[cellIndex2] < fireLimit - 1) {
                frameIndex[cellIndex2]++;
                return;
            }
            frameIndex[cellIndex2] = 0;
        }
    }
}

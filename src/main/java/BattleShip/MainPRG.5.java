package BattleShip;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet of the Battleship game.
 */
public class MainPRG extends MIDlet implements Runnable {
    boolean paused;
    int currentPlayer;
    int turnCount;
    int gameState;
    int menuIndex;
    int subState;
    long lastUpdateTime;
    boolean dirty;
    int stepCount;
    int fontIndex;
    int boardX2;
    int bottomMargin;
    int phase;
    int cellWidth;
    int cellHeight;
    int clipX;
    int boardX3;
    boolean paused2;
    long pauseTime;
    int roundCount;
    int levelIndex;
    boolean started;
    int stageIndex;
    GameState[] players;
    int blinkFrame;
    boolean animating;
    long animStartTime;
    public GameCanvas canvas;
    int boxX2;
    int boxY2;
    boolean aiTurn;
    long[] timestamps;
    int nextScreen;
    int clipHeight;
    int clipWidth;
    int frameIndex;
    int aiLevel;
    int boardX;
    int boardY;
    int boardStyle;
    static int boardSize = 13;
    boolean helpShown;
    int menuKey;
    int animFrames2;
    long animStart;
    int animSpeed2;
    long animDelay;
    int missCount;
    int probeIndex;
    long frameStart;
    boolean animating2;
    boolean loadingStory;
    int dirX;
    int dirY;
    int opponentIndex;
    String playerName;
    int hitCount;
    int lineHeight;
    int[][] probabilityMap;
    int[][] hitMap;
    int[][] missMap;
    int[][] shipMap;
    int shipIndex;
    int cellCol;
    int pixelX;
    int cellRow;
    int pixelY;
    int direction;
    boolean animDone;
    int cursorCol2;
    int cursorRow2;
    int trailX;
    int trailY;
    int shellX;
    int shellY;
    int gameScreen;
    boolean[] cellFlags;
    int boxWidth;
    boolean roundOver;
    int flashCount;
    int activeSide = 1;
    boolean pauseDone;
    int frameCol;
    int cellIndex2;

    /** Draw a shot flying towards the target cell. */
    final void animateShot() {
        if (!canvas.drawEnabled) {
            return;
        }

        pixelX = boardX + (cellWidth * (cellCol - 2)) + (cellCol - 1);
        pixelY = boardY + (cellHeight * (cellRow - 1)) + (cellRow - 1);

        canvas.pushClip();
        canvas.graphics.setClip(clipX, phase, clipWidth, clipHeight);

        int frame = 0;
        int sign;
        if ((boardSize - 1 - (cellRow - 2)) > (cellRow - 2)) {
            sign = 1;
            shellY -= cellHeight / 2;
            trailY -= cellHeight / 3;

            switch (boardStyle) {
                case 2:
                    canvas.drawBobCell(43, 3, trailX, trailY, 0, 0);
                    break;

                case 3:
                    int off2 = randomOffset(14, false, 10);
                    canvas.drawBobCell(43, 1, shellX + (cellWidth / 2) + off2,
                            shellY, -1, 0);
                    break;

                default:
                    break;
            }

            if (shellY <= pixelY) {
                paused = true;
                players[currentPlayer].placing = true;
            }

            if (trailY + canvas.getBobHeight(43) < phase) {
                animDone = true;
                nextScreen = 9;
                resetCounters();
                roundOver = true;
                players[currentPlayer].score = 0;
                players[currentPlayer].hits = 0;
                paused = false;
                players[currentPlayer].placing = false;
                turnCount = 0;
            }
        } else {
            sign = 2;
            shellX += cellWidth / 2;
            trailX += cellWidth / 3;

            switch (boardStyle) {
                case 2:
                    canvas.drawBobCell(43, 4, trailX, trailY, 0, 0);
                    break;
                case 3:
                    int off2 = this.randomOffset(14, false, 10);
                    canvas.drawBobCell(43, 2, shellX - 30,
                            shellY - (cellWidth / 2) + off2, 0, 0);
                    break;

                default:
                    break;
            }

            if (shellX >= pixelX) {
                paused = true;
                players[currentPlayer].placing = true;
            }

            if ((trailX - ((canvas.getBobWidth(43)) / 3)) >
                    (canvas.canvasWidth - clipX)) {
                animDone = true;
                nextScreen = 9;
                resetCounters();
                roundOver = true;
                players[currentPlayer].score = 0;
                players[currentPlayer].hits = 0;
                paused = false;
                players[currentPlayer].placing = false;
                turnCount = 0;
            }
        }
        if (boardStyle == 2) {
            canvas.drawBobCell(43, sign, shellX, shellY, 0, 0);
        }

        canvas.popClip();
    }

    /** Draw markers along the cursor's row and column of the opponent's board. */
    final void drawTargetMarkers() {
        int offset1;
        int offset2;
        int offset3;
        int cx;
        int cy;
        int startCol;
        int j;

        offset3 = (offset2 = (offset1 = 0));

        startCol = cursorCol2 - 2;
        j = 0;
        while (j < 5) {
            cx = players[opponentIndex].board[startCol][cursorRow2];
            if ((cx == 0) | (cx >= 2) & (cx <= 5)) {
                canvas.drawBob(37, boardX + (cellWidth * startCol) +
                            startCol - 1,
                        boardY + (cellHeight * cursorRow2) + cursorRow2 - 1,
                        canvas.textSpacing);
            }
            startCol++;
            j++;
        }

        startCol = cursorRow2 - 2;
        j = 0;
        while (j < 5) {
            cy = players[opponentIndex].board[cursorCol2][startCol];
            if ((cy == 0) | (cy >= 2) & (cy <= 5)) {
                canvas.drawBob(37, boardX + (cellWidth * cursorCol2) +
                            cursorCol2 - 1,
                        boardY + (cellHeight * startCol) + startCol - 1,
                        canvas.textSpacing);
            }
            startCol++;
            j++;
        }
    }

    /** Draw a splash animation at the target cell. */
    final void animateSplash() {
        if (!canvas.drawEnabled) {
            return;
        }

        // : Setup splash with random number of frames and length

        if (animDelay == 0) {
            animDelay = System.currentTimeMillis();
            animStart = 100 + canvas.randomInt(201);
        }

        pixelX = boardX + (cellWidth * (cellCol - 2)) + cellCol + 4;
        pixelY = boardY + (cellHeight * (cellRow - 2)) + cellRow;

        // Draw the splash frame
        canvas.drawBobCell(43, 1 + animFrames2, pixelX, pixelY, 0, 0);

        // Compute time elapsed since splash
        if (System.currentTimeMillis() > (animDelay + animStart)) {
            animDelay = System.currentTimeMillis();
            animStart = 100 + canvas.randomInt(201);

            // Animate through the small animation frames
            if ((animFrames2 < 3) & (animSpeed2 == 0)) {
                animFrames2++;
            } else {
                // Animate through the large animation frames
                if (animSpeed2 < 8) {
                    animSpeed2++;
                    if (animFrames2 == 2) {
                        animFrames2 = 3;
                    } else {
                        animFrames2 = 2;
                    }
                }
            }

            if (animSpeed2 == 6) {
                paused = true;
                players[currentPlayer].placing = true;
            }

            if (animSpeed2 == 8) {
                if (animFrames2 > 0) {
                    animFrames2--;
                } else {
                    animDone = true;
                    nextScreen = 9;
                    resetCounters();
                    roundOver = true;
                    players[currentPlayer].score = 0;
                    players[currentPlayer].hits = 0;
                    paused = false;
                    players[currentPlayer].placing = false;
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

        if (helpShown) {
            switch (direction) {
                case 1:
                    if (cursorCol2 >= ((boardSize - 1) / 2)) {
                        pixelX = boardX + (cellWidth * cursorCol2) + cursorCol2 - (cellWidth / 2);
                    } else {
                        pixelX = boardX + (cellWidth * cursorCol2) + cursorCol2 + (cellWidth / 2);
                    }

                    pixelY = pixelY + (12 * cellHeight) + ((canvas.getBobHeight(41)) / 2);
                    dirX = 0;
                    dirY = -1;
                    probeIndex = 7;
                    break;
                case 2:
                    pixelX = pixelX - (12 * cellHeight) - (((canvas.getBobWidth(41)) / 3) / 2);

                    if (cursorRow2 >= ((boardSize - 1) / 2)) {
                        pixelY = boardY + (cellHeight * cursorRow2) + cursorRow2 - (cellHeight / 2);
                    } else {
                        pixelY = boardY + (cellHeight * cursorRow2) + cursorRow2 + (cellHeight / 2);
                    }

                    dirX = 1;
                    dirY = 0;
                    probeIndex = 11;
                    break;
                case 3:
                    if (cursorCol2 >= ((boardSize - 1) / 2)) {
                        pixelX = boardX + (cellWidth * cursorCol2) + cursorCol2 - (cellWidth / 2);
                    } else {
                        pixelX = boardX + (cellWidth * cursorCol2) + cursorCol2 + (cellWidth / 2);
                    }

                    pixelY = pixelY - (12 * cellHeight) - ((canvas.getBobHeight(41)) / 2);
                    dirX = 0;
                    dirY = 1;
                    probeIndex = 5;
                    break;
                case 4:
                    pixelX = pixelX + (12 * cellHeight) + (((canvas.getBobWidth(41)) / 3) / 2);

                    if (cursorRow2 >= ((boardSize - 1) / 2)) {
                        pixelY = boardY + (cellHeight * cursorRow2) + cursorRow2 - (cellHeight / 2);
                    } else {
                        pixelY = boardY + (cellHeight * cursorRow2) + cursorRow2 + (cellHeight / 2);
                    }

                    dirX = -1;
                    dirY = 0;
                    probeIndex = 9;
                    break;
            }
            cellIndex2 = 0;
            helpShown = false;
            animating2 = false;
            animStartTime = System.currentTimeMillis();
            animating = false;
        }

        // : 250 + random phase time
        if (System.currentTimeMillis() > (animStartTime + 250L +
                canvas.randomInt(500))) {
            animStartTime = System.currentTimeMillis();

            if (!animating) {
                if (blinkFrame < 2) {
                    blinkFrame++;
                } else {
                    blinkFrame = 1;
                    if (!animating2) {
                        animating2 = true;
                    }
                }
            } else {
                if (blinkFrame > 0) {
                    blinkFrame--;
                } else {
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
        }

        canvas.pushClip();
        canvas.graphics.setClip(clipX, phase, clipWidth, clipHeight);

        if (!animDone) {
            if (animating2) {
                paused = true;
                players[currentPlayer].placing = true;

                // 50 + random phase length
                if (System.currentTimeMillis() > (frameStart + 50L +
                        canvas.randomInt(200))) {
                    frameStart = System.currentTimeMillis();
                    if (missCount == 1) {
                        missCount = 0;
                    } else {
                        missCount = 1;
                    }
                }

                if (cellIndex2 >= 3) {
                    switch (direction) {
                        case 1:
                            cursorRow2 -= 2;
                            break;
                        case 2:
                            cursorCol2 += 2;
                            break;
                        case 3:
                            cursorRow2 += 2;
                            break;
                        case 4:
                            cursorCol2 -= 2;
                            break;
                    }
                }

                if (((cursorCol2 != 0) & ((cursorCol2 % 10) == 0)) |
                        ((cursorRow2 != 0) & ((cursorRow2 % 10) == 0)) |
                        (cellIndex2 < 3)) {
                    if (cellIndex2 < 10) {
                        cellFlags[cellIndex2] = true;
                        cellIndex2++;
                    } else {
                        animating = true;
                    }
                }

                if (!animating) {
                    canvas.drawBobCell(40, probeIndex + missCount,
                        pixelX + cursorCol2, pixelY + cursorRow2, dirX, dirY);
                }
            }

            canvas.drawBobCell(41, 13 + blinkFrame, pixelX + cursorCol2, pixelY + cursorRow2, 0, 0);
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
        boolean prevSound = false;
        prevSound = canvas.soundEnabled;

        canvas.soundEnabled = true;

        // : Set and calculate the dimensions of the message box
        this.boxX2 = canvas.centerX - (canvas.getStringWidth(message) / 2) - 6;
        this.boxY2 = canvas.centerY - 4;
        this.boxWidth = canvas.getStringWidth(message) + 12;

        canvas.setFont(0, 1, 8);
        canvas.graphics.setColor(100, 100, 100);
        canvas.graphics.fillRoundRect(boxX2, boxY2 + offset, boxWidth,
            canvas.getFontHeight() + 8, 50, 50);
        canvas.graphics.setColor(250, 250, 250);
        canvas.graphics.fillRoundRect(boxX2 + 2, boxY2 + offset + 2,
            boxWidth - 4, canvas.getFontHeight() + 4, 20, 20);
        canvas.graphics.setColor(0, 0, 0);
        canvas.drawText(0, canvas.centerX, canvas.centerY + 2 + offset, message, 0);
        canvas.soundEnabled = prevSound;
    }

    /** Draw the volume label and its percentage. */
    final void drawScoreHeader(int x, int y) {
        canvas.setFont(0, 1, 8);

        if (frameCol == 2) {
            canvas.graphics.setColor(255, 255, 0);
        } else {
            canvas.graphics.setColor(255, 255, 255);
        }

        canvas.drawText(1, x, y, canvas.helpLines[24] + ":", 1);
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
        col++;
        row++;

        canvas.drawBob(9, boardX + (cellWidth * (col - 1)) + (col - 1),
            boardY + (cellHeight * (row - 1)) + (row - 1), canvas.textSpacing);
    }

    /** Draw the first option. */
    final void drawFirstOption(int y) {
        if (aiLevel == 1) {
            canvas.graphics.setColor(255, 255, 255);
        } else {
            canvas.graphics.setColor(150, 150, 150);
        }

        canvas.setFont(0, 1, 8);
        canvas.drawText(1, canvas.centerX - 14, y, canvas.helpLines[32], -1);
        canvas.drawText(1, canvas.centerX, y + 4, canvas.helpLines[35], 0);
        canvas.drawText(1, canvas.centerX + 14, y + 8, canvas.helpLines[33], 1);
    }

    /** Draw the second option. */
    final void drawSecondOption(int y) {
        if (aiLevel == 2) {
            canvas.graphics.setColor(255, 255, 255);
        } else {
            canvas.graphics.setColor(150, 150, 150);
        }

        canvas.setFont(0, 1, 8);
        canvas.drawText(1, canvas.centerX - 14, y, canvas.helpLines[32], -1);
        canvas.drawText(1, canvas.centerX, y + 4, canvas.helpLines[35], 0);
        canvas.drawText(1, canvas.centerX + 14, y + 8, canvas.helpLines[32], 1);
    }

    /**
     * Utility function to draw default screen margins
     */
    final void drawBorders() {
        if (!canvas.drawEnabled) {
            return;
        }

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
        }

        canvas.graphics.fillRect(0, 0, canvas.canvasWidth, phase);
        canvas.graphics.fillRect(0, 0, clipX, canvas.canvasHeight);
        canvas.graphics.fillRect(canvas.canvasWidth - boardX3, 0, boardX3,
            canvas.canvasHeight);
        canvas.graphics.fillRect(0, canvas.canvasHeight - bottomMargin,
            canvas.canvasWidth, bottomMargin);
    }

    /** Show the pause screen when the game is paused. */
    final void showPauseScreen() {
        boolean done = false;

        while (!done) {
            canvas.lastSoundSlot = canvas.centerY - canvas.getBobHeight(16);
            canvas.progressCounter = canvas.centerY + canvas.getBobHeight(17);

            canvas.graphics.setColor(173, 173, 173);
            canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);
            canvas.drawBob(16, canvas.centerX, canvas.lastSoundSlot, canvas.cursorIndex);
            canvas.drawBob(17, canvas.centerX, canvas.progressCounter, canvas.mode);

            canvas.setFont(0, 1, 16);
            drawOutlinedText(canvas.centerX, canvas.centerY - (canvas.canvasHeight / 3), "Pause", 0);
            canvas.graphics.setColor(250, 250, 250);
            canvas.drawText(0, canvas.centerX, canvas.centerY - (canvas.canvasHeight / 3), "Pause", 0);

            canvas.setFont(0, 1, 8);
            canvas.graphics.setColor(250, 250, 250);

            if (canvas.getStringWidth(canvas.helpLines[12] + " * " +
                canvas.helpLines[13]) < canvas.canvasWidth) {
                canvas.drawText(0, canvas.centerX, canvas.centerY - (canvas.getFontHeight() / 2) + 1,
                    canvas.helpLines[12] + " * " + canvas.helpLines[13], 0);
            } else {
                canvas.drawText(0, canvas.centerX, canvas.centerY, canvas.helpLines[12] + " *", 0);
                canvas.drawText(0, canvas.centerX, canvas.centerY + (canvas.getFontHeight() * 2) + 1,
                    canvas.helpLines[13], 0);
            }

            if (canvas.isKeyHeld(menuKey)) {
                canvas.clearKey(menuKey);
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
        int quitWidth = 0;
        int backWidth = 0;

        if (!canvas.drawEnabled) {
            return;
        }

        if (!loadingStory) {
            if (canvas.screenMode == gameScreen) {
                canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
                canvas.drawTransitionNoText(1, 0, 0, 0);
            }

            if ((aiLevel == 2) & (playerIndex == opponentIndex)) {
                playerName = "Player 2";
            }
        }

        quitWidth = 0;
        backWidth = 0;

        while (!aiTurn) {
            if (!loadingStory) {
                canvas.setSoundOn(1, true);
                if (canvas.screenMode == gameScreen) {
                    canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
                }
                canvas.graphics.setColor(30, 30, 30);
                canvas.graphics.fillRect(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));

                canvas.graphics.setColor(255, 174, 0);
                canvas.setFont(0, 1, 16);
                if ((boardStyle == 2) & (aiLevel == 1)) {
                    canvas.drawText(1, canvas.centerX, 30,
                        canvas.helpLines[25] + " " + canvas.helpLines[29], 0);
                } else {
                    canvas.drawText(1, canvas.centerX, 30,
                        canvas.helpLines[25] + " " +
                        Integer.toString(playerIndex + 1) + " " +
                        canvas.helpLines[29], 0);
                }

                canvas.graphics.setColor(255, 255, 255);
                canvas.setFont(0, 1, 8);
                canvas.drawText(1, canvas.centerX, canvas.centerY, playerName + "_", 0);

                playerName = canvas.handleTextInput(playerName);

                canvas.graphics.setColor(255, 255, 255);
                canvas.setFont(0, 1, 8);
                canvas.drawText(1, 4, canvas.canvasHeight -
                    canvas.getBobHeight(17) - 1, canvas.helpLines[16], 2);
                canvas.drawText(1, canvas.canvasWidth - 4,
                    canvas.canvasHeight - canvas.getBobHeight(17) - 1,
                    canvas.helpLines[18], -2);

                if (((playerName == "") ? 1 : 0) != 0) {
                    canvas.graphics.setColor(150, 150, 150);
                } else {
                    canvas.graphics.setColor(220, 220, 220);
                }

                quitWidth = canvas.getStringWidth("(" + canvas.helpLines[12]) +
                    17 +
                    canvas.getStringWidth(canvas.helpLines[40] + ")");
                backWidth = (canvas.canvasWidth - quitWidth) >> 1;
                canvas.drawText(1, backWidth, canvas.centerY + 30, "(" + canvas.helpLines[12], 1);
                canvas.drawText(1, backWidth + canvas.getStringWidth("(" + canvas.helpLines[12]) + 17,
                    canvas.centerY + 30, canvas.helpLines[40] + ")", 1);

                if (((!canvas.wideScreen) | canvas.wideScreen & canvas.screenMode == gameScreen)) {
                    canvas.graphics.drawLine(backWidth + 5 +
                        canvas.getStringWidth("(" + canvas.helpLines[12]) + 0,
                        canvas.centerY + 20 + 15,
                        backWidth + 5 +
                        canvas.getStringWidth("(" + canvas.helpLines[12]) + 0,
                        canvas.centerY + 20 + 15);
                    canvas.graphics.drawLine(backWidth + 6 +
                        canvas.getStringWidth("(" + canvas.helpLines[12]) + 0,
                        canvas.centerY + 20 - 1 + 15,
                        backWidth + 6 +
                        canvas.getStringWidth("(" + canvas.helpLines[12]) + 0,
                        canvas.centerY + 20 + 1 + 15);
                    canvas.graphics.drawLine(backWidth + 7 +
                        canvas.getStringWidth("(" + canvas.helpLines[12]) + 0,
                        canvas.centerY + 20 - 2 + 15,
                        backWidth + 7 +
                        canvas.getStringWidth("(" + canvas.helpLines[12]) + 0,
                        canvas.centerY + 20 + 2 + 15);
                    canvas.graphics.drawLine(backWidth + 8 +
                        canvas.getStringWidth("(" + canvas.helpLines[12]) + 0,
                        canvas.centerY + 20 - 3 + 15,
                        backWidth + 8 +
                        canvas.getStringWidth("(" + canvas.helpLines[12]) + 0,
                        canvas.centerY + 20 + 3 + 15);
                    canvas.graphics.drawLine(backWidth + 9 +
                        canvas.getStringWidth("(" + canvas.helpLines[12]) + 0,
                        canvas.centerY + 20 - 4 + 15,
                        backWidth + 9 +
                        canvas.getStringWidth("(" + canvas.helpLines[12]) + 0,
                        canvas.centerY + 20 + 4 + 15);
                }

                playerName = canvas.handleTextInput(playerName);

                animateScreenTransition();
            }

            if ((canvas.screenMode == gameScreen) | loadingStory) {
                handleFireInput(playerIndex);
            }

            redrawFrame();
            canvas.frameDelay(100);
        }

        canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
    }

    /** Draw a ship cell. */
    final void drawShipCell(int col, int row, int shipSize, int side) {
        if (!canvas.drawEnabled) {
            return;
        }

        col++;
        row++;

        int shipId = boardX2 + shipSize + (10 * side);
        int x = boardX + (cellWidth * (col - 1)) + (col - 1);
        int y = boardY + (cellHeight * (row - 1)) + (row - 1);
        y -= 16;

        if (side == activeSide) {
            canvas.drawBob(shipId,
                x + missMap[boardStyle - 1][shipSize - 2],
                y + shipMap[boardStyle - 1][shipSize - 2] - shipSize + 2,
                canvas.textSpacing);
            if ((((5 - shipSize == shipIndex) ? 1 : 0) &
                ((hitCount < 5) ? 1 : 0)) != 0) {
                if (flashCount == -1) {
                    canvas.graphics.setColor(255, 255, 255);
                } else {
                    canvas.graphics.setColor(255, 0, 0);
                }
                canvas.graphics.drawRect(x + missMap[boardStyle - 1][shipSize -
                    2] - 1,
                    y + shipMap[boardStyle - 1][shipSize - 2] -
                    shipSize + 2 - 1,
                    canvas.getBobWidth(shipId) + 1,
                    canvas.getBobHeight(shipId) + 1);
            }
        } else {
            canvas.drawBob(shipId,
                x + probabilityMap[boardStyle - 1][shipSize - 2],
                y + hitMap[boardStyle - 1][shipSize - 2] - shipSize + 2,
                canvas.textSpacing);
            if ((((5 - shipSize == shipIndex) ? 1 : 0) &
                ((hitCount < 5) ? 1 : 0)) != 0) {
                if (flashCount == -1) {
                    canvas.graphics.setColor(255, 255, 255);
                } else {
                    canvas.graphics.setColor(255, 0, 0);
                }
                canvas.graphics.drawRect(x + probabilityMap[boardStyle - 1][
                    shipSize - 2] - 1,
                    y + hitMap[boardStyle - 1][shipSize - 2] -
                    shipSize + 2 - 1,
                    canvas.getBobWidth(shipId) + 1,
                    canvas.getBobHeight(shipId) + 1);
            }
        }
    }

    /** Draw the table grid. */
    final void drawGrid(int mode) {
        int cnt = 0;
        int z2 = 0;
        int z3 = 0;

        int x = (canvas.canvasWidth - 1) -
            (canvas.getBobWidth(fontIndex + 6) * 6);
        int y = canvas.canvasHeight - 16 -
            (canvas.getBobHeight(fontIndex + 6) * 10) + 3;

        z3 = 0;

        while (z3 < 11) {
            z2 = 0;
            while (z2 < 7) {
                int condA = (((mode == 1) ? 1 : 0) &
                    (((cnt == 24) ? 1 : 0) | ((cnt == 31) ? 1 : 0) | ((cnt == 36) ? 1 : 0) | ((cnt == 37) ? 1 : 0) | ((cnt == 38) ? 1 : 0) | ((cnt == 39) ? 1 : 0) | ((cnt == 40) ? 1 : 0) | ((cnt == 45) ? 1 : 0) | ((cnt == 52) ? 1 : 0)));
                int condB = (((mode == 2) ? 1 : 0) &
                    (((cnt == 16) ? 1 : 0) | ((cnt == 24) ? 1 : 0) | ((cnt == 30) ? 1 : 0) | ((cnt == 38) ? 1 : 0) | ((cnt == 44) ? 1 : 0) | ((cnt == 52) ? 1 : 0) | ((cnt == 58) ? 1 : 0)));
                int condC = (((mode == 3) ? 1 : 0) &
                    (((cnt == 3) ? 1 : 0) | ((cnt == 10) ? 1 : 0) | ((cnt == 17) ? 1 : 0) | ((cnt == 24) ? 1 : 0) | ((cnt == 31) ? 1 : 0) | ((cnt == 38) ? 1 : 0) | ((cnt == 45) ? 1 : 0) | ((cnt == 52) ? 1 : 0) | ((cnt == 59) ? 1 : 0) | ((cnt == 66) ? 1 : 0)));

                cnt++;

                if ((condA | condB | condC) != 0) {
                     canvas.graphics.setColor(250, 0, 0);
                     canvas.graphics.fillRect(x, y,
						 canvas.getBobWidth(fontIndex + 6) - 1,
						 canvas.getBobHeight(fontIndex + 6) - 1);
                }

                canvas.drawBob(fontIndex + 6, x, y, canvas.textSpacing);
                x += ((canvas.getBobWidth(fontIndex + 6)) - 1);

                z2++;
            }
            x = (canvas.canvasWidth - 1) -
                (canvas.getBobWidth(fontIndex + 6) * 6);
            y += (canvas.getBobHeight(fontIndex + 6) - 1);

            z3++;
        }
    }

    /** Draw the left and right labels on one line. */
    final void drawTopBar(int y) {
        canvas.setFont(0, 1, 8);

        if (frameCol == 4) {
            canvas.graphics.setColor(255, 255, 0);
        } else {
            canvas.graphics.setColor(255, 255, 255);
        }

        canvas.drawText(1, 5, y, canvas.helpLines[28], 2);

        if (frameCol == 5) {
            canvas.graphics.setColor(255, 255, 0);
        } else {
            canvas.graphics.setColor(255, 255, 255);
        }

        canvas.drawText(1, canvas.canvasWidth - 5, y, canvas.helpLines[16], -2);
        canvas.setFont(0, 0, 8);
    }


}

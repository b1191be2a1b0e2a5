package BattleShip;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
    boolean bombReleased;
    int currentPlayer;
    int airStrikeState;
    int turnPhase;
    int propellerFrame;
    int gameState;
    long propellerTime;
    int selectedOption;
    int fieldClipY;
    int cellWidth;
    int cellHeight;
    int fieldClipX;
    int menuIndex;
    long lastTickTime;
    int scrollOffset;
    boolean[] optionFlags;
    int animationStep;
    boolean paused;
    int[] shipOriginX;
    int[] shipOriginY;
    boolean hasAimTarget;
    int scanX;
    int scanY;
    int weaponCounter;
    PlayerBoard[] boards;
    int gameScreenId;
    public GameCanvas canvas;
    boolean debug;
    int orientationDown;
    int difficulty;
    boolean turnInProgress;
    boolean soundEnabled;
    boolean vibrationEnabled;
    boolean helpVisible;
    boolean shotFired;
    boolean confirmExit;
    long[] timers;
    int messageId;
    boolean setupFinished;
    int fieldClipHeight;
    int fieldClipWidth;
    int scoreValue;
    int gameModality;
    int gameMode;
    int gridX;
    int gridY;
    int gameType;
    static int gridSize = 13;
    int originCount;
    int originIndex;
    int keyFire;
    int keyLeft;
    int keyRight;
    int orientationLeft;
    boolean loadStory;
    int menuScreenId;
    int targetBoard;
    int shotsPerTurn;
    int orientationRight;
    boolean turnStarted;
    int keyConfirm;
    int keyBack;
    int[] cursorTypes;
    int cursorCount;
    int cursorDelay;
    int[] cursorX;
    int[] cursorY;
    int targetColumn;
    int targetPixelX;
    int targetRow;
    int targetPixelY;
    int orientation;
    boolean planeGone;
    int highlightFrame;
    int aimX;
    int aimY;
    int shadowX;
    int shadowY;
    int planeX;
    int planeY;
    int backgroundScreenId;
    int storyLevel;
    int orientationUp;
    boolean airStrikeEnded;
    int selectedShip;
    int defaultCursorType = 1;
    boolean turnPassed;
    int battleNumber;

    // Ship cells hold values 20..50, the tens digit telling which ship it is.
    // True when the cell is the first (top-left) cell of a ship that is still afloat.
    final boolean isShipOrigin(int x, int y) {
        int neighbours = -1;
        int cell;
        if ((cell = boards[targetBoard].grid[x][y]) >= 20 & cell <= 50) {
            if (boards[targetBoard].shipHealth[cell / 10 - 2] > 0) {
                neighbours = 0;
            }
            int left;
            if (x > 0 && ((left = boards[targetBoard].grid[x - 1][y]) >= 20 & left <= 50)
                    && boards[targetBoard].shipHealth[cell / 10 - 2] > 0) {
                neighbours++;
            }
            int above;
            if (y > 0 && ((above = boards[targetBoard].grid[x][y - 1]) >= 20 & above <= 50)
                    && boards[targetBoard].shipHealth[cell / 10 - 2] > 0) {
                neighbours++;
            }
        }
        if (neighbours == 0) {
            return true;
        }
        return false;
    }

    final void handleSetupInput(int player) {
        if (!loadStory) {
            if (canvas.isKeyPressed(keyLeft)) {
                canvas.releaseKey(keyLeft);
                if (boards[player].weaponType > 1) {
                    boards[player].weaponType--;
                    weaponCounter--;
                }
            }
            if (canvas.isKeyPressed(keyRight)) {
                canvas.releaseKey(keyRight);
                if (boards[player].weaponType < 3) {
                    boards[player].weaponType++;
                    weaponCounter++;
                }
            }
            if (canvas.isKeyPressed(keyBack)) {
                canvas.releaseKey(keyBack);
                confirmExit = true;
                if (gameModality == 1) {
                    canvas.startTransition(1, 0, 0, 0);
                } else {
                    canvas.currentScreen = backgroundScreenId;
                    drawCurrentScreen();
                    canvas.currentScreen = gameScreenId;
                    drawCurrentScreen();
                    canvas.currentScreen = backgroundScreenId;
                }
            }
        }
        // 53 is the key code of the '5' key
        if (canvas.isKeyPressed(keyConfirm) | canvas.isKeyPressed(53) | canvas.isKeyPressed(keyFire) | loadStory) {
            canvas.releaseKey(keyConfirm);
            canvas.releaseKey(53);
            canvas.releaseKey(keyFire);
            switch (gameModality) {
                case 1:
                    if (gameMode == 1 | gameMode == 2 & player == targetBoard) {
                        canvas.startTransition(1, 0, 0, 0);
                        cursorCount = 0;
                        cursorTypes[cursorCount] = defaultCursorType;
                        cursorX[cursorCount] = gridSize >> 1;
                        cursorY[cursorCount] = gridSize >> 1;
                        resetCursor(player);
                        selectedShip = -1;
                        shotsPerTurn = 1;
                        cursorDelay = 5;
                        selectedShip = -1;
                        shotFired = false;
                        setupFinished = true;
                        if (gameMode == 1) {
                            applyWeapon(boards[0].weaponType, -1);
                        }
                        turnStarted = true;
                        beginTurn(currentPlayer);
                        return;
                    }
                    if (gameMode == 2) {
                        confirmExit = false;
                        turnPassed = true;
                        canvas.startTransition(1, 0, 0, 0);
                        switchToBoard(targetBoard);
                        if (!turnInProgress) {
                            confirmExit = false;
                            turnPassed = true;
                        }
                    }
                    return;
                case 2:
                    if (loadStory) {
                        loadStoryState();
                        if (debug) {
                            System.out.println("Dopo LOADSTORYSTATE");
                            System.out.println(new StringBuffer().append("GameMode: ").append(gameMode).toString());
                            System.out.println(new StringBuffer().append("GameModality: ").append(gameModality).toString());
                            System.out.println(new StringBuffer().append("GameType: ").append(gameType).toString());
                            System.out.println(new StringBuffer().append("nBattle: ").append(battleNumber).toString());
                        }
                        messageId = 0;
                        drawMenuScreen();
                        initBattle();
                        resetGame(true);
                    }
                    if (!loadStory) {
                        canvas.currentScreen = backgroundScreenId;
                        drawCurrentScreen();
                        canvas.currentScreen = gameScreenId;
                        drawCurrentScreen();
                        canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                        canvas.drawImage(16, canvas.centerX, 0, canvas.anchorTop);
                        canvas.drawImage(17, canvas.centerX, canvas.canvasHeight, canvas.anchorBottom);
                        drawFrameOverlay();
                        canvas.currentScreen = menuScreenId;
                        drawMenuScreen();
                    }
                    helpVisible = false;
                    startGame(currentPlayer);
                    break;
                default:
                    break;
            }
        }
    }

    // Scans the target board for the four strike patterns and keeps the spot
    // covering the most untouched water.
    final void chooseAirStrikeTarget() {
        int bestX1 = 0;
        int bestY1 = 0;
        int bestScore1 = 0;
        int bestX4 = 0;
        int bestY4 = 0;
        int bestScore4 = 0;
        int bestX3 = 0;
        int bestY3 = 0;
        int bestScore3 = 0;
        int bestX2 = 0;
        int bestY2 = 0;
        int bestScore2 = 0;
        aimX = 3;
        aimY = 1;
        int score = 0;
        int weight = cellWeight(aimX, aimY);
        boolean done = false;
        while (!done) {
            if (boards[targetBoard].grid[aimX][aimY] == 0) {
                score = 0 + weight;
            }
            if (boards[targetBoard].grid[aimX - 1][aimY - 1] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX - 2][aimY] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX - 3][aimY - 1] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX + 1][aimY - 1] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX + 2][aimY] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX + 3][aimY - 1] == 0) {
                score += weight;
            }
            if (score > bestScore1) {
                bestScore1 = score;
                bestX1 = aimX;
                bestY1 = aimY;
            }
            if (aimX < gridSize - 4) {
                aimX++;
            } else if (aimY < gridSize - 1) {
                aimY++;
                aimX = 3;
            }
            if (aimX == gridSize - 4 & aimY == gridSize - 1) {
                done = true;
            }
            weight = cellWeight(aimX, aimY);
            score = 0;
        }
        aimX = 0;
        aimY = 3;
        score = 0;
        weight = cellWeight(aimX, aimY);
        done = false;
        while (!done) {
            if (boards[targetBoard].grid[aimX][aimY] == 0) {
                score = 0 + weight;
            }
            if (boards[targetBoard].grid[aimX + 1][aimY - 1] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX][aimY - 2] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX + 1][aimY - 3] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX + 1][aimY + 1] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX][aimY + 2] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX + 1][aimY + 3] == 0) {
                score += weight;
            }
            if (score > bestScore2) {
                bestScore2 = score;
                bestX2 = aimX;
                bestY2 = aimY;
            }
            if (aimX < gridSize - 2) {
                aimX++;
            } else if (aimY < gridSize - 4) {
                aimY++;
                aimX = 0;
            }
            if (aimX == gridSize - 2 & aimY == gridSize - 4) {
                done = true;
            }
            weight = cellWeight(aimX, aimY);
            score = 0;
        }
        aimX = 3;
        aimY = 0;
        score = 0;
        weight = cellWeight(aimX, aimY);
        done = false;
        while (!done) {
            if (boards[targetBoard].grid[aimX][aimY] == 0) {
                score = 0 + weight;
            }
            if (boards[targetBoard].grid[aimX - 1][aimY + 1] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX - 2][aimY] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX - 3][aimY + 1] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX + 1][aimY + 1] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX + 2][aimY] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX + 3][aimY + 1] == 0) {
                score += weight;
            }
            if (score > bestScore3) {
                bestScore3 = score;
                bestX3 = aimX;
                bestY3 = aimY;
            }
            if (aimX < gridSize - 4) {
                aimX++;
            } else if (aimY < gridSize - 2) {
                aimY++;
                aimX = 3;
            }
            if (aimX == gridSize - 4 & aimY == gridSize - 2) {
                done = true;
            }
            weight = cellWeight(aimX, aimY);
            score = 0;
        }
        aimX = 1;
        aimY = 3;
        score = 0;
        weight = cellWeight(aimX, aimY);
        done = false;
        while (!done) {
            if (boards[targetBoard].grid[aimX][aimY] == 0) {
                score = 0 + weight;
            }
            if (boards[targetBoard].grid[aimX - 1][aimY - 1] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX][aimY - 2] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX - 1][aimY - 3] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX - 1][aimY + 1] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX][aimY + 2] == 0) {
                score += weight;
            }
            if (boards[targetBoard].grid[aimX - 1][aimY + 3] == 0) {
                score += weight;
            }
            if (score > bestScore4) {
                bestScore4 = score;
                bestX4 = aimX;
                bestY4 = aimY;
            }
            if (aimX < gridSize - 1) {
                aimX++;
            } else if (aimY < gridSize - 4) {
                aimY++;
                aimX = 1;
            }
            if (aimX == gridSize - 1 & aimY == gridSize - 4) {
                done = true;
            }
            weight = cellWeight(aimX, aimY);
            score = 0;
        }
        keepBest(bestScore4,
                keepBest(bestScore3,
                        keepBest(bestScore2,
                                keepBest(bestScore1, 0, bestX1, bestY1, 1, false),
                                bestX2, bestY2, 2, false),
                        bestX3, bestY3, 3, false),
                bestX4, bestY4, 4, false);
    }

    final boolean isAimValid() {
        updateAim();
        boolean valid = false;
        switch (boards[currentPlayer].weaponType) {
            case 1:
                if (aimY >= 2 & aimY < gridSize - 2 & aimX < gridSize - 2 & aimX >= 2) {
                    valid = true;
                    break;
                }
                messageId = 8;
                break;
            case 2:
                if (orientation == orientationUp) {
                    if (aimX >= 3 & aimX <= gridSize - 1 - 3 & aimY >= 1) {
                        valid = true;
                        break;
                    }
                    messageId = 8;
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
    final int keepBest(int score, int bestScore, int aimX, int aimY, int orientation, boolean randomOnTie) {
        if (score > bestScore) {
            bestScore = score;
            this.aimX = aimX;
            this.aimY = aimY;
            this.orientation = orientation;
        } else if (score == bestScore & randomOnTie && canvas.randomInt(10) >= 5) {
            bestScore = score;
            this.aimX = aimX;
            this.aimY = aimY;
            this.orientation = orientation;
        }
        return bestScore;
    }

    final void collectShipOrigins() {
        scanX = 0;
        scanY = 0;
        originCount = 0;
        while (scanX < gridSize) {
            while (scanY < gridSize) {
                if (isShipOrigin(scanX, scanY)) {
                    shipOriginX[originCount] = scanX;
                    shipOriginY[originCount] = scanY;
                    markShipOrigin(scanX, scanY);
                    originCount++;
                }
                scanY++;
            }
            scanY = 0;
            scanX++;
        }
        originIndex = 0;
        hasAimTarget = false;
    }

    // Draws small triangular arrows at the left and/or right screen edge.
    final void drawArrows(int x, int y, boolean left, boolean right, int red, int green, int blue) {
        if (!canvas.canDraw) {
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

    final void showLoadStoryPrompt() {
        boolean answered = false;
        loadStory = false;
        while (!answered) {
            canvas.setFont(0, 1, 16);
            drawTextShadow(canvas.centerX, 25, new StringBuffer().append(canvas.texts[30]).append(" ").append(canvas.texts[43]).toString(), 0);
            canvas.graphics.setColor(255, 174, 0);
            canvas.drawText(1, canvas.centerX, 25, new StringBuffer().append(canvas.texts[30]).append(" ").append(canvas.texts[43]).toString(), 0);
            canvas.graphics.setColor(250, 250, 250);
            canvas.setFont(0, 1, 8);
            canvas.graphics.setColor(0, 0, 0);
            canvas.graphics.fillRect(0, canvas.canvasHeight - 16, canvas.canvasWidth, 16);
            // pulsing grey band behind the question
            int shade = canvas.abs(canvas.sin((int) (System.currentTimeMillis() / 10L % 360L)));
            canvas.graphics.setColor(shade, shade, shade);
            canvas.graphics.fillRect(0, canvas.centerY - 10, canvas.canvasWidth, 18);
            canvas.graphics.setColor(255, 255, 255);
            canvas.drawText(0, 4, canvas.canvasHeight - 1, canvas.texts[42], 2);
            canvas.drawText(0, canvas.canvasWidth - 4, canvas.canvasHeight - 1, canvas.texts[41], -2);
            canvas.drawText(0, canvas.centerX, canvas.centerY - 6,
                    new StringBuffer().append(canvas.texts[49]).append(" ").append(canvas.texts[45]).append(" ?").toString(), 0);
            if (canvas.isKeyPressed(keyBack)) {
                canvas.releaseKey(keyBack);
                answered = true;
                loadStory = false;
            }
            if (canvas.isKeyPressed(keyConfirm) | canvas.isKeyPressed(53) | canvas.isKeyPressed(keyFire)) {
                canvas.releaseKey(keyConfirm);
                canvas.releaseKey(53);
                canvas.releaseKey(keyFire);
                answered = true;
                System.out.println("METTO LOADSTORY A TRUE");
                loadStory = true;
                resetGame(false);
                battleNumber = 0;
                storyLevel = 1;
            }
            repaintNow();
            canvas.delay(110);
        }
    }

    // Moves the strike plane and its shadow across the field, drawing the propellers.
    final void drawAirStrike() {
        if (!canvas.canDraw) {
            return;
        }
        if (propellerTime == 0L) {
            propellerTime = System.currentTimeMillis();
            propellerFrame = 0;
        }
        targetPixelX = gridX + cellWidth * (targetColumn - 2) + (targetColumn - 1);
        targetPixelY = gridY + cellHeight * (targetRow - 1) + (targetRow - 1);
        canvas.saveClip();
        canvas.graphics.setClip(fieldClipX, fieldClipY, fieldClipWidth, fieldClipHeight);
        int frameOffset = 0;
        if (orientation == 1 | orientation == 3) {
            planeY -= cellHeight / 3;
            shadowY -= cellHeight / 4;
            canvas.drawFrame(44, 6, shadowX, shadowY, 0, 0);
            if (planeY <= targetPixelY) {
                bombReleased = true;
                boards[currentPlayer].bombDropped = true;
            }
            if (shadowY + canvas.frameHeight(44) / 3 < fieldClipY) {
                planeGone = true;
                messageId = 9;
                endAirStrike();
                airStrikeEnded = true;
                boards[currentPlayer].strikeTimer = 0;
                boards[currentPlayer].strikeFrame = 0;
                bombReleased = false;
                boards[currentPlayer].bombDropped = false;
                airStrikeState = 0;
            }
        } else {
            frameOffset = 4;
            planeX -= cellWidth / 3;
            shadowX -= cellWidth / 4;
            canvas.drawFrame(44, 10, shadowX, shadowY, 0, 0);
            if (planeX <= targetPixelX + cellWidth * 3) {
                bombReleased = true;
                boards[currentPlayer].bombDropped = true;
            }
            if (shadowX + canvas.frameWidth(44) / 3 < fieldClipX) {
                planeGone = true;
                messageId = 9;
                endAirStrike();
                airStrikeEnded = true;
                boards[currentPlayer].strikeTimer = 0;
                boards[currentPlayer].strikeFrame = 0;
                bombReleased = false;
                boards[currentPlayer].bombDropped = false;
                airStrikeState = 0;
            }
        }
        canvas.drawFrame(44, 5 + frameOffset, planeX, planeY, 0, 0);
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
                canvas.drawFrame(44, 7 + frameOffset + propellerFrame, planeX - 39 + (1 - propellerFrame), planeY - 20, 0, 0);
                canvas.drawFrame(44, 7 + frameOffset + propellerFrame, planeX - 21 + (1 - propellerFrame), planeY - 23, 0, 0);
                canvas.drawFrame(44, 7 + frameOffset + propellerFrame, planeX + 38 + (1 - propellerFrame), planeY - 20, 0, 0);
                canvas.drawFrame(44, 7 + frameOffset + propellerFrame, planeX + 20 + (1 - propellerFrame), planeY - 23, 0, 0);
                break;
            case 4:
                canvas.drawFrame(44, 7 + frameOffset + propellerFrame, planeX - 20, planeY + 38 + (1 - propellerFrame), 0, 0);
                canvas.drawFrame(44, 7 + frameOffset + propellerFrame, planeX - 23, planeY + 20 + (1 - propellerFrame), 0, 0);
                canvas.drawFrame(44, 7 + frameOffset + propellerFrame, planeX - 20, planeY - 39 + (1 - propellerFrame), 0, 0);
                canvas.drawFrame(44, 7 + frameOffset + propellerFrame, planeX - 23, planeY - 21 + (1 - propellerFrame), 0, 0);
                break;
            default:
                break;
        }
        canvas.restoreClip();
    }

    // Highlights the cells the strike will cover: a zigzag of seven cells along
    // the aim line, every other cell shifted one row or column to the chosen side.
    final void drawStrikeArea() {
        int x = this.aimX;
        int y = this.aimY;
        int cell;
        if ((cell = boards[targetBoard].grid[x][y]) == 0 | cell >= 2 & cell <= 5) {
            canvas.drawImage(36 + highlightFrame, gridX + this.cellWidth * x + x - 1, gridY + this.cellHeight * y + y - 1, canvas.anchorTopLeft);
        }
        if (orientation == orientationLeft | orientation == orientationRight) {
            int downX = this.aimX;
            int downY = this.aimY;
            int shifted = 1;
            for (int step = 0; step < 3; step++) {
                downY++;
                int downCell = boards[targetBoard].grid[downX][downY];
                int offsetX;
                if (shifted != 0) {
                    offsetX = this.cellWidth;
                    if (orientation == orientationRight) {
                        downCell = boards[targetBoard].grid[downX + 1][downY];
                    }
                    if (orientation == orientationLeft) {
                        offsetX = -offsetX;
                        downCell = boards[targetBoard].grid[downX - 1][downY];
                    }
                    shifted = 0;
                } else {
                    shifted = 1;
                    offsetX = 0;
                }
                if (downCell == 0 | downCell >= 2 & downCell <= 5) {
                    canvas.drawImage(36 + highlightFrame, gridX + this.cellWidth * downX + downX - 1 + offsetX, gridY + this.cellHeight * downY + downY - 1 + 0, canvas.anchorTopLeft);
                }
            }
            int upShifted = 1;
            int upX = this.aimX;
            int upY = this.aimY;
            for (int step = 0; step < 3; step++) {
                upY--;
                int upCell = boards[targetBoard].grid[upX][upY];
                int offsetX;
                if (upShifted != 0) {
                    offsetX = this.cellWidth;
                    if (orientation == orientationRight) {
                        upCell = boards[targetBoard].grid[upX + 1][upY];
                    }
                    if (orientation == orientationLeft) {
                        offsetX = -offsetX;
                        upCell = boards[targetBoard].grid[upX - 1][upY];
                    }
                    upShifted = 0;
                } else {
                    upShifted = 1;
                    offsetX = 0;
                }
                if (upCell == 0 | upCell >= 2 & upCell <= 5) {
                    canvas.drawImage(36 + highlightFrame, gridX + this.cellWidth * upX + upX - 1 + offsetX, gridY + this.cellHeight * upY + upY - 1 + 0, canvas.anchorTopLeft);
                }
            }
            return;
        }
        int shifted = 1;
        int leftX = this.aimX;
        int leftY = this.aimY;
        for (int step = 0; step < 3; step++) {
            leftX--;
            int leftCell = boards[targetBoard].grid[leftX][leftY];
            int offsetY;
            if (shifted != 0) {
                offsetY = this.cellHeight;
                if (orientation == orientationDown) {
                    leftCell = boards[targetBoard].grid[leftX][leftY + 1];
                }
                if (orientation == orientationUp) {
                    offsetY = -offsetY;
                    leftCell = boards[targetBoard].grid[leftX][leftY - 1];
                }
                shifted = 0;
            } else {
                shifted = 1;
                offsetY = 0;
            }
            if (leftCell == 0 | leftCell >= 2 & leftCell <= 5) {
                canvas.drawImage(36 + highlightFrame, gridX + this.cellWidth * leftX + leftX - 1 + 0, gridY + this.cellHeight * leftY + leftY - 1 + offsetY, canvas.anchorTopLeft);
            }
        }
        int rightShifted = 1;
        int rightX = this.aimX;
        int rightY = this.aimY;
        for (int step = 0; step < 3; step++) {
            rightX++;
            int rightCell = boards[targetBoard].grid[rightX][rightY];
            int offsetY;
            if (rightShifted != 0) {
                offsetY = this.cellHeight;
                if (orientation == orientationDown) {
                    rightCell = boards[targetBoard].grid[rightX][rightY + 1];
                }
                if (orientation == orientationUp) {
                    offsetY = -offsetY;
                    rightCell = boards[targetBoard].grid[rightX][rightY - 1];
                }
                rightShifted = 0;
            } else {
                rightShifted = 1;
                offsetY = 0;
            }
            if (rightCell == 0 | rightCell >= 2 & rightCell <= 5) {
                canvas.drawImage(36 + highlightFrame, gridX + this.cellWidth * rightX + rightX - 1 + 0, gridY + this.cellHeight * rightY + rightY - 1 + offsetY, canvas.anchorTopLeft);
            }
        }
    }
}

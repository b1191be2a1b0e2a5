package BattleShip;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
    boolean strikeMode;
    int currentPlayer;
    int strikeState;
    int cellIndex;
    int settingValue;
    int settingIndex;
    long lastTime;
    boolean waiting;
    int messageDelay;
    int logoImageBase;
    int menuIndex;
    int blinkCycles;
    int blinkFrame;
    int selectionIndex;
    int cellWidth;
    int cellHeight;
    int messageWidth;
    int[] rowData;
    int[] columnData;
    int[] cellData;
    int offsetX;
    int offsetY;
    boolean visible;
    Player[] players;
    int messageX;
    int messageY;
    int animatingCell;
    int cursorCol;
    int cursorRow;
    public GameCanvas canvas;
    int difficulty;
    boolean gameOver;
    boolean eraScreenDone;
    boolean setupScreenDone;
    int[] cellFrames;
    long[] cellFrameTimes;
    int lastFrame;
    int lastHitSize;
    int boardHeight;
    int boardWidth;
    int gridRight;
    int gridBottom;
    int hudOffsetY;
    int eraChoice;
    int setupChoice;
    int boardX;
    int boardY;
    int era;
    int planeDirX;
    int planeDirY;
    int planeY;
    int launchSpriteY;
    int liftSpriteY;
    int stageStep;
    int planeSpeed;
    int strikeStage;
    int stageLength;
    int planeX;
    int gridLine;
    static int gridSize = 13;
    int fireKey;
    boolean switchPending;
    int hitStreak;
    int leftSoftKey;
    int opponent;
    int missStreak;
    int lineHeight;
    static int shotsPerShip = 2;
    int revealedCount;
    int targetX;
    int targetY;
    boolean turnOver;
    int rightSoftKey;
    boolean[] revealedActive;
    int[] revealedX;
    int[] revealedY;
    boolean showOpponent;
    boolean strikeFinished;
    int hudTextOffset;
    int messageLength;
    int selectedOption;
    int revealIndex;

    // Draws every cell of the opponent's grid according to its state code.
    final void drawBoard() {
        if (!canvas.active) {
            return;
        }
        canvas.beginBoard();
        int index = 0;
        for (int x = 0; x < gridSize; x++) {
            for (int y = 0; y < gridSize; y++) {
                int cell;
                if ((((cell = players[opponent].grid[x][y]) >= 200 ? 1 : 0) & (!strikeMode ? 1 : 0)) != 0) {
                    drawLockedCell(x, y);
                } else if (((cell >= 99 ? 1 : 0) & (cell <= 199 ? 1 : 0) & (players[currentPlayer].shotsFired < players[currentPlayer].shipsLeft * shotsPerShip ? 1 : 0)) != 0) {
                    drawCoveredCell(x, y);
                } else if (cell == 99 & players[currentPlayer].strikeActive | cell == 200 & strikeMode) {
                    drawStrikeCell(x, y);
                } else if (cell >= 101 & cell <= 104 | cell > 200 & strikeMode) {
                    if (players[currentPlayer].commander == 3 & players[currentPlayer].specialActive) {
                        // only cells in the revealed list are animated
                        revealIndex = 0;
                        while (revealIndex < revealedCount) {
                            if (revealedX[revealIndex] == x & revealedY[revealIndex] == y & revealedActive[revealIndex]) {
                                animateHit(x, y);
                            }
                            revealIndex++;
                        }
                        continue;
                    }
                    animateHit(x, y);
                } else if (cell == 1) {
                    drawMissCell(x, y);
                } else if (((cell >= 20 ? 1 : 0) & (cell <= 50 ? 1 : 0)) != 0 && players[opponent].shipParts[cell / 10 - 2] > 0) {
                    drawHitCell(x, y);
                }
            }
        }
        // sunk ships are drawn on top of the other cells
        for (int x = 0; x < gridSize; x++) {
            for (int y = 0; y < gridSize; y++) {
                int cell;
                if ((((cell = players[opponent].grid[x][y]) >= -50 ? 1 : 0) & (cell <= -20 ? 1 : 0)) != 0) {
                    drawSunkCell(x, y, cell);
                }
            }
        }
        canvas.endBoard();
    }

    final void drawEraLogo() {
        int halfWidth = canvas.imageWidth(logoImageBase + 3) >> 1;
        if (!canvas.active) {
            return;
        }
        canvas.graphics.setColor(255, 255, 255);
        canvas.graphics.fillRect(canvas.centerX - halfWidth - 1, canvas.centerY - canvas.imageHeight(logoImageBase + 3) / 2 - 1, halfWidth * 2 + 2, canvas.imageHeight(logoImageBase + 3) + 2);
        canvas.drawImage(logoImageBase + 2 + era, canvas.centerX, canvas.centerY, canvas.centerAnchor);
        canvas.graphics.setColor(0, 0, 0);
        canvas.graphics.fillRect(canvas.centerX - 10, canvas.centerY + canvas.imageHeight(logoImageBase + 3) / 2 + 1, 20, 10);
        canvas.graphics.setColor(255, 255, 255);
        switch (era) {
            case 1:
                canvas.drawText(1, canvas.centerX, canvas.centerY + canvas.imageHeight(logoImageBase + 3) / 2 + 5, "1603", 0);
                drawArrows(canvas.centerX - canvas.imageWidth(logoImageBase + 3) / 2 - 5, canvas.centerX + 15, false, true, 255, 255, 255);
                return;
            case 2:
                canvas.drawText(1, canvas.centerX, canvas.centerY + canvas.imageHeight(logoImageBase + 3) / 2 + 5, "1942", 0);
                drawArrows(canvas.centerX - canvas.imageWidth(logoImageBase + 3) / 2 - 5, canvas.centerX + 15, true, true, 255, 255, 255);
                return;
            case 3:
                canvas.drawText(1, canvas.centerX, canvas.centerY + canvas.imageHeight(logoImageBase + 3) / 2 + 5, "2323", 0);
                drawArrows(canvas.centerX - canvas.imageWidth(logoImageBase + 3) / 2 - 5, canvas.centerX + 15, true, false, 255, 255, 255);
                break;
            default:
                break;
        }
    }

    // Pulsing cursor frame around the selected cell.
    final void drawCursor() {
        canvas.graphics.setColor(255, 255 - canvas.fromFixed(canvas.sin((int) ((System.currentTimeMillis() >> 3) % 360L))), 155);
        canvas.graphics.drawRect(boardX + cellWidth * cursorCol + cursorCol, boardY + cellHeight * cursorRow + cursorRow, cellWidth - 1, cellHeight - 1);
        canvas.graphics.drawRect(boardX + cellWidth * cursorCol + cursorCol + 1, boardY + cellHeight * cursorRow + cursorRow + 1, cellWidth - 3, cellHeight - 3);
    }

    final void drawDifficulty(int x, int y) {
        canvas.setFont(0, 1, 8);
        if (selectedOption == 1) {
            canvas.graphics.setColor(255, 255, 0);
        } else {
            canvas.graphics.setColor(255, 255, 255);
        }
        canvas.drawText(1, x, y, new StringBuffer().append(canvas.texts[23]).append(":").toString(), 1);
        canvas.graphics.drawLine(x + 5, y + lineHeight * 2 + 6, canvas.width - x - 5, y + lineHeight * 2 + 6);
        canvas.graphics.setColor(0, 0, 0);
        canvas.graphics.drawLine(x + 6, y + lineHeight * 2 + 5, canvas.width - x - 4, y + lineHeight * 2 + 5);
        canvas.setFont(0, 0, 8);
        canvas.graphics.setColor(255, 255, 255);
        canvas.drawText(1, canvas.width - x, y + lineHeight, canvas.texts[26 + difficulty], -1);
    }

    // Plays the hit animation of one cell and resolves the hit once the last frame is reached.
    final void animateHit(int x, int y) {
        cellIndex = (gridSize - 1) * (y + 1) - (gridSize - 1 - x);
        if (animatingCell == cellIndex | animatingCell == -1 | strikeMode) {
            animatingCell = cellIndex;
            int spareX = 0;
            int spareY = 0;
            int drawX = boardX + (cellWidth * x + x - 6);
            int drawY = boardY + (cellHeight * y + y - 13 - 2);
            switch (era) {
                case 1:
                    {
                        int lowerY = boardY + (cellHeight * (y + 1) + y - 13 - 2);
                        canvas.graphics.setClip(drawX + 3, lowerY, 17, 17);
                        canvas.drawImage(20, drawX + 3 - 17 * cellFrames[cellIndex], lowerY, canvas.topLeftAnchor);
                        canvas.graphics.setClip(0, 0, canvas.width, canvas.height);
                        break;
                    }
                case 2:
                    canvas.graphics.setClip(drawX, drawY, 23, 26);
                    canvas.drawImage(20, drawX - 23 * cellFrames[cellIndex], drawY, canvas.topLeftAnchor);
                    canvas.graphics.setClip(0, 0, canvas.width, canvas.height);
                    break;
                case 3:
                    canvas.graphics.setClip(drawX, drawY + cellHeight / 2, 23, 26);
                    canvas.drawImage(20, drawX - 23 * cellFrames[cellIndex], drawY + cellHeight / 2, canvas.topLeftAnchor);
                    canvas.graphics.setClip(0, 0, canvas.width, canvas.height);
                    break;
                default:
                    break;
            }
            if (cellFrames[cellIndex] >= lastFrame - 2) {
                drawHitCell(x, y);
            }
            if (System.currentTimeMillis() > cellFrameTimes[cellIndex] + players[currentPlayer].frameDelay) {
                cellFrameTimes[cellIndex] = System.currentTimeMillis();
                if (cellFrames[cellIndex] < lastFrame) {
                    cellFrames[cellIndex]++;
                    return;
                }
                cellFrames[cellIndex] = 0;
                animatingCell = -1;
                if (strikeMode) {
                    players[opponent].grid[x][y] = (players[opponent].grid[x][y] - 200) * 10;
                } else {
                    players[opponent].grid[x][y] = (players[opponent].grid[x][y] - 99) * 10;
                }
                int ship = players[opponent].grid[x][y] / 10 - 2;
                players[opponent].shipParts[ship]--;
                if (lastHitSize < 1) {
                    lastHitSize = 1;
                }
                if (players[opponent].shipParts[ship] == 0) {
                    players[opponent].shipsLeft--;
                    if (ship + 2 == players[opponent].largestShip) {
                        players[opponent].largestShip--;
                    }
                    markShipSunk(players[opponent].grid[x][y]);
                    lastHitSize = ship + 2;
                    if (players[opponent].shipsLeft * shotsPerShip == 0) {
                        gameOver = true;
                    }
                }
                onHitResolved();
            }
        }
    }

    // Shows a message letter by letter over the board until it times out or is skipped.
    final void showMessage(int message) {
        if (!canvas.active) {
            return;
        }
        int blinkTicks = 0;
        int portraitFrame = 0;
        int blinkInterval = canvas.random(2);
        Object spare = null;
        String[] lines = wrapText(canvas.messages[message - 1], messageWidth - 1);
        int shownChars = 0;
        long start = System.currentTimeMillis();
        long lastStep = System.currentTimeMillis();
        int running = 1;
        while (running != 0) {
            if (System.currentTimeMillis() >= start + messageDelay * messageLength) {
                running = 0;
            }
            drawBackground(0, 0, false);
            drawBoard();
            drawHud(true);
            if (message != 7) {
                canvas.drawFrame(61, 29 + (players[currentPlayer].commander * 2 - 1) + portraitFrame, messageX, messageY, 1, 1);
            } else {
                canvas.drawFrame(61, 29 + (players[opponent].commander * 2 - 1) + portraitFrame, messageX, messageY, 1, 1);
            }
            if (canvas.isKeyDown(53) | canvas.isKeyDown(fireKey)) {
                canvas.releaseKey(fireKey);
                canvas.releaseKey(53);
                if (((shownChars >= messageLength ? 1 : 0) | (messageLength == 1 ? 1 : 0)) != 0) {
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
                canvas.graphics.fillRect(messageX + canvas.frameWidths[30] + canvas.imageWidth(15) + 2, messageY - 3, messageWidth + 1, canvas.frameHeights[30] + 6);
                canvas.graphics.setColor(250, 250, 250);
                canvas.graphics.fillRect(messageX + canvas.frameWidths[30] + canvas.imageWidth(15) + 3, messageY - 2, messageWidth - 1, canvas.frameHeights[30] + 4);
                canvas.drawImage(15, messageX + canvas.frameWidths[30] + 3, messageY + canvas.frameHeights[30] / 2, canvas.leftAnchor);
                drawMessageLines(messageX + canvas.frameWidths[30] + canvas.imageWidth(15) + 7, messageY - 2, lines, shownChars);
            }
            if (++blinkTicks >= blinkInterval) {
                blinkTicks = 0;
                portraitFrame = 1 - portraitFrame;
                blinkInterval = 1 + canvas.random(2);
            }
            canvas.graphics.setColor(0, 0, 0);
            canvas.graphics.drawRect(1, 1, canvas.width - 1, canvas.frameHeights[30] + 10);
            canvas.graphics.setColor(255, 255, 255);
            canvas.graphics.drawLine(canvas.width - 1, 0, canvas.width - 1, canvas.frameHeights[30] + 10 + 1);
            canvas.graphics.drawLine(1, canvas.frameHeights[30] + 10 + 1, canvas.width - 1, canvas.frameHeights[30] + 10 + 1);
            flushScreen();
            canvas.sleep(110);
        }
        if (!players[currentPlayer].extraTurn) {
            if (switchPending) {
                switchPending = false;
                showOpponent = true;
            }
            if (players[currentPlayer].specialActive) {
                System.currentTimeMillis();
                turnOver = false;
            }
        } else {
            players[currentPlayer].extraTurn = false;
            switchPending = false;
            showOpponent = false;
        }
        lastHitSize = 0;
        hitStreak = 0;
        missStreak = 0;
    }

    final void drawHud(boolean textOnly) {
        if (!canvas.active) {
            return;
        }
        if (!textOnly) {
            canvas.setFont(0, 1, 8);
            canvas.graphics.setColor(255, 255, 64);
            if (!showOpponent) {
                canvas.drawText(1, canvas.imageWidth(49 + players[currentPlayer].commander) + hudTextOffset, 2 + hudOffsetY, players[currentPlayer].name, 1);
            } else {
                canvas.drawText(1, canvas.imageWidth(49 + players[currentPlayer].commander) + hudTextOffset, 2 + hudOffsetY, players[opponent].name, 1);
            }
            canvas.setFont(0, 1, 8);
            if (!showOpponent) {
                if (players[currentPlayer].hasBonus) {
                    canvas.graphics.setColor(250, 50, 50);
                    canvas.graphics.fillArc(canvas.imageWidth(49 + players[currentPlayer].commander) + hudTextOffset + 1
                            + canvas.stringWidth(new StringBuffer().append(canvas.texts[8]).append(" ").toString()), canvas.fontHeight() + 4 + hudOffsetY, 6, 6,
                            0, 360);
                    canvas.graphics.setColor(255, 255, 255);
                    canvas.drawText(1, canvas.imageWidth(49 + players[currentPlayer].commander) + hudTextOffset + 1
                            + canvas.stringWidth(new StringBuffer().append(canvas.texts[8]).append(" ").toString()) + 15, canvas.fontHeight() + 2 + hudOffsetY,
                            Integer.toString(players[currentPlayer].bonusCount), 1);
                } else {
                    canvas.setFont(0, 0, 8);
                }
            } else if (players[opponent].hasBonus) {
                canvas.graphics.setColor(250, 50, 50);
                canvas.graphics.fillArc(canvas.imageWidth(49 + players[currentPlayer].commander) + hudTextOffset + 1
                        + canvas.stringWidth(new StringBuffer().append(canvas.texts[8]).append(" ").toString()), canvas.fontHeight() + 4 + hudOffsetY, 6, 6, 0,
                        360);
                canvas.graphics.setColor(255, 255, 255);
                canvas.drawText(1, canvas.imageWidth(49 + players[currentPlayer].commander) + hudTextOffset + 1 + canvas.stringWidth(new StringBuffer().append(canvas.texts[8]).append(" ").toString())
                        + 15, canvas.fontHeight() + 2 + hudOffsetY, Integer.toString(players[opponent].bonusCount), 1);
            } else {
                canvas.setFont(0, 0, 8);
            }
            if (!showOpponent & !switchPending & !canvas.opponentView | players[currentPlayer].extraTurn) {
                canvas.drawImage(49 + players[currentPlayer].commander, 1, 1 + hudOffsetY, canvas.topLeftAnchor);
            } else {
                canvas.drawImage(49 + players[opponent].commander, 1, 1 + hudOffsetY, canvas.topLeftAnchor);
            }
            canvas.graphics.setColor(250, 250, 250);
            canvas.drawText(1, canvas.imageWidth(49 + players[currentPlayer].commander) + hudTextOffset, canvas.fontHeight() + 2 + hudOffsetY, canvas.texts[8], 1);
            canvas.setFont(0, 1, 8);
            canvas.graphics.setColor(250, 250, 250);
            canvas.graphics.drawArc(canvas.imageWidth(49 + players[currentPlayer].commander) + hudTextOffset + 1 + canvas.stringWidth(new StringBuffer().append(canvas.texts[8]).append(" ").toString()),
                    canvas.fontHeight() + 4 + hudOffsetY, 6, 6, 0, 360);
        }
        canvas.graphics.setColor(250, 250, 250);
        canvas.setFont(0, 1, 8);
        // remaining shots of the shown player
        if (!showOpponent) {
            canvas.drawText(1, canvas.width - canvas.stringWidth(canvas.texts[10]) / 2 - 1, 1 + canvas.fontHeight() + 2 + hudOffsetY, Integer.toString(players[currentPlayer].shipsLeft * shotsPerShip - players[currentPlayer].shotsFired), -1);
        } else {
            canvas.drawText(1, canvas.width - canvas.stringWidth(canvas.texts[10]) / 2 - 1, 1 + canvas.fontHeight() + 2 + hudOffsetY, Integer.toString(players[opponent].shipsLeft * shotsPerShip - players[opponent].shotsFired), -1);
        }
        canvas.drawText(1, canvas.width - 4, 1 + hudOffsetY, canvas.texts[10], -1);
    }

    final void eraScreen() {
        if (!canvas.active) {
            return;
        }
        eraChoice = 1;
        while (!eraScreenDone) {
            canvas.drawMenuBackground(1, true);
            canvas.setFont(0, 1, 16);
            drawShadowText(canvas.centerX, 25, new StringBuffer().append(canvas.texts[30]).append(" ").append(canvas.texts[43]).toString(), 0);
            canvas.graphics.setColor(255, 174, 0);
            canvas.drawText(1, canvas.centerX, 25, new StringBuffer().append(canvas.texts[30]).append(" ").append(canvas.texts[43]).toString(), 0);
            canvas.graphics.setColor(250, 250, 250);
            canvas.graphics.setColor(255, 255, 255);
            canvas.setFont(0, 1, 8);
            canvas.drawText(1, canvas.centerX, canvas.centerY - canvas.fontHeight() / 2,
                    new StringBuffer().append(canvas.texts[43 + eraChoice]).append(" ").append(canvas.texts[31]).toString(), 0);
            canvas.graphics.setColor(255, 255, 255);
            canvas.setFont(0, 1, 8);
            canvas.drawText(1, 4, canvas.height - 1, canvas.texts[16], 2);
            canvas.drawText(1, canvas.width - 4, canvas.height - 1, canvas.texts[18], -2);
            drawArrows(10, canvas.centerY - 5, true, true, 255, 255, 255);
            if (canvas.lastKey == leftSoftKey) {
                processMenuKeys();
            }
            if (canvas.lastKey == rightSoftKey) {
                confirmEra();
            }
            flushScreen();
            canvas.sleep(110);
        }
        canvas.graphics.setClip(0, 0, canvas.width, canvas.height);
    }

    final void setupScreen() {
        if (!canvas.active) {
            return;
        }
        setupChoice = 1;
        while (!setupScreenDone) {
            canvas.drawMenuBackground(1, true);
            canvas.graphics.setColor(30, 30, 30);
            canvas.graphics.fillRect(0, canvas.imageHeight(16), canvas.width, canvas.height - canvas.imageHeight(17) - canvas.imageHeight(16));
            canvas.graphics.setColor(255, 174, 0);
            canvas.setFont(0, 1, 16);
            canvas.drawText(1, canvas.centerX, 25, new StringBuffer().append(canvas.texts[30]).append(" ").append(canvas.texts[31]).toString(), 0);
            drawOptionLabels(canvas.centerX);
            drawOptionValues(canvas.centerX + 35);
            canvas.graphics.setColor(255, 255, 255);
            canvas.setFont(0, 1, 8);
            canvas.drawText(1, 4, canvas.height - canvas.imageHeight(17) - 1, canvas.texts[16], 2);
            canvas.drawText(1, canvas.width - 4, canvas.height - canvas.imageHeight(17) - 1, canvas.texts[18], -2);
            processMenuKeys();
            if (canvas.lastKey == rightSoftKey) {
                confirmSetup();
            }
            flushScreen();
            canvas.sleep(110);
        }
        canvas.graphics.setClip(0, 0, canvas.width, canvas.height);
    }

    // Air strike animation: the plane launches, flies to the target cell, blinks there and leaves the board.
    final void drawAirStrike() {
        if (!canvas.active) {
            return;
        }
        switch (strikeStage) {
            case 5:
                if (stageStep == 0) {
                    planeY += 10;
                }
                canvas.drawFrame(44, 8, planeX, planeY, 0, 0);
                if (stageStep == stageLength) {
                    stageStep = 0;
                    strikeStage = 6;
                    break;
                }
                stageStep++;
                break;
            case 6:
                canvas.drawFrame(44, 9, planeX, planeY, 0, 0);
                if (stageStep == stageLength) {
                    stageStep = 0;
                    strikeStage = 7;
                    break;
                }
                stageStep++;
                break;
            case 7:
                canvas.drawFrame(44, 9, planeX, planeY, 0, 0);
                if (stageStep == stageLength) {
                    stageStep = 0;
                    strikeStage = 8;
                    break;
                }
                stageStep++;
                break;
            case 8:
                canvas.drawFrame(44, 10, planeX, planeY, 0, 0);
                if (stageStep == stageLength + 6) {
                    stageStep = 0;
                    strikeStage = 9;
                    break;
                }
                stageStep++;
                break;
            case 9:
                canvas.drawFrame(44, 11, planeX, planeY, 0, 0);
                if (stageStep == stageLength) {
                    stageStep = 0;
                    strikeStage = 10;
                    break;
                }
                stageStep++;
                break;
            case 10:
                canvas.drawFrame(44, 12, planeX, planeY, 0, 0);
                if (stageStep == stageLength + 2) {
                    stageStep = 0;
                    strikeStage = 11;
                    if (planeX > targetX - cellWidth / 2) {
                        planeDirX = -1;
                    }
                    if (planeX < targetX - cellWidth / 2) {
                        planeDirX = 1;
                    }
                    if (planeY > targetY - cellHeight / 2) {
                        planeDirY = -1;
                    }
                    if (planeY < targetY - cellHeight / 2) {
                        planeDirY = 1;
                    }
                    break;
                }
                stageStep++;
                break;
            case 11:
                canvas.drawFrame(44, 12, planeX, planeY, 0, 0);
                if (planeDirX == -1) {
                    if (planeX > targetX - cellWidth / 2) {
                        planeX -= planeSpeed / 2;
                    } else {
                        planeX = targetX - cellWidth / 2;
                    }
                }
                if (planeDirX == 1) {
                    if (planeX < targetX - cellWidth / 2) {
                        planeX += planeSpeed / 2;
                    } else {
                        planeX = targetX - cellWidth / 2;
                    }
                }
                if (planeDirY == -1) {
                    if (planeY > targetY - cellHeight / 2) {
                        planeY -= planeSpeed / 2;
                    } else {
                        planeY = targetY - cellHeight / 2;
                    }
                }
                if (planeDirY == 1) {
                    if (planeY < targetY - cellHeight / 2) {
                        planeY += planeSpeed / 2;
                    } else {
                        planeY = targetY - cellHeight / 2;
                    }
                }
                if (((planeY == targetY - cellHeight / 2 ? 1 : 0) & (planeX == targetX - cellWidth / 2 ? 1 : 0)) != 0) {
                    strikeStage = 12;
                    stageStep = 0;
                }
                break;
            case 12:
                if (((blinkFrame == 0 ? 1 : 0) | (blinkFrame == 1 ? 1 : 0) | (blinkFrame == 2 ? 1 : 0)) != 0) {
                    canvas.drawFrame(41, 13, planeX, planeY, 0, 0);
                }
                if (((blinkFrame == 1 ? 1 : 0) | (blinkFrame == 2 ? 1 : 0)) != 0) {
                    canvas.drawFrame(41, 14, planeX, planeY, 0, 0);
                }
                if (blinkFrame == 2) {
                    canvas.drawFrame(41, 15, planeX, planeY, 0, 0);
                }
                if (blinkFrame < 3) {
                    blinkFrame++;
                } else {
                    blinkFrame = 0;
                    blinkCycles++;
                    if (blinkCycles == 2) {
                        strikeMode = true;
                        players[currentPlayer].strikeActive = true;
                    }
                }
                canvas.drawFrame(44, 12, planeX, planeY, 0, 0);
                if (blinkCycles == 5) {
                    strikeStage = 13;
                }
                break;
            case 13:
                canvas.graphics.setClip(boardX, boardY, boardWidth, boardHeight);
                canvas.drawFrame(44, 11, planeX, planeY, 0, 0);
                if (planeY > boardY - canvas.frameHeights[11]) {
                    planeY -= planeSpeed / 2;
                    break;
                }
                turnOver = true;
                lastHitSize = 9;
                finishTurn();
                strikeFinished = true;
                players[currentPlayer].shotsFired = 0;
                players[currentPlayer].hits = 0;
                strikeMode = false;
                players[currentPlayer].strikeActive = false;
                strikeState = 0;
                break;
            default:
                break;
        }
        if (((strikeStage >= 1 ? 1 : 0) & (strikeStage < 2 ? 1 : 0)) != 0) {
            canvas.drawFrame(44, 4, planeX, launchSpriteY, 0, 0);
            if (launchSpriteY > canvas.centerY + canvas.frameHeights[4] / 2) {
                launchSpriteY -= planeSpeed;
            } else {
                launchSpriteY = canvas.centerY + canvas.frameHeights[4] / 2;
                if (stageStep == stageLength + 1) {
                    strikeStage = 2;
                    planeY += 2;
                    stageStep = 0;
                } else {
                    stageStep++;
                    launchSpriteY += 2;
                }
            }
        }
        if (strikeStage < 2) {
            canvas.drawFrame(44, 3, planeX, planeY, 0, 0);
            if (planeY >= canvas.centerY + planeSpeed) {
                planeY -= planeSpeed;
            } else {
                planeY = canvas.centerY;
                strikeStage = 1;
            }
        }
        if (((strikeStage >= 2 ? 1 : 0) & (strikeStage < 4 ? 1 : 0)) != 0) {
            canvas.drawFrame(44, 5, planeX, liftSpriteY, 0, 0);
            if (liftSpriteY > canvas.centerY + canvas.frameHeights[4] / 2 + canvas.frameHeights[5] / 2 - 6) {
                liftSpriteY -= planeSpeed;
            } else {
                liftSpriteY = canvas.centerY + canvas.frameHeights[4] / 2 + canvas.frameHeights[5] / 2 - 6;
                if (stageStep == stageLength + 1) {
                    stageStep = 0;
                    strikeStage = 5;
                } else {
                    stageStep++;
                    liftSpriteY += 2;
                }
            }
            if (strikeStage < 3) {
                canvas.drawFrame(44, 6, planeX, planeY, 0, 0);
                if (stageStep == stageLength) {
                    stageStep = 0;
                    strikeStage = 3;
                } else {
                    stageStep++;
                }
                return;
            }
            canvas.drawFrame(44, 7, planeX, planeY, 0, 0);
        }
    }

    // Grid lines in the era's colour; horizontal lines end at gridRight, vertical ones at gridBottom.
    final void drawGrid(int x, int y, int count, int stepX, int stepY) {
        switch (era) {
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
}

package BattleShip;

import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
    boolean gameOver;
    int playerIndex;
    int cursorX;
    int cursorY;
    int boardOffsetX;
    int boardOffsetY;
    int cellSize;
    int hitCount;
    int missCount;
    int shotCount;
    int sunkCount;
    int turnCount;
    int timer;
    int animFrame;
    int animDelay;
    int localScore;
    int remoteScore;
    int winner;
    boolean[] orientationUnknown;
    int[] aiOrientation;
    int selectedItem;
    int itemCount;
    int messageTimer;
    Player2[] players;
    int fadeScreenMode;
    int roundCount;
    public BattleCanvas canvas;
    boolean gameStarted;
    int soundOption;
    int dirDown;
    int menuTimer;
    boolean menuLoopDone;
    boolean matchDone;
    boolean abortToMenu;
    boolean exitRequested;
    boolean modeMenuDone;
    boolean playerMenuDone;
    boolean nameEntryDone;
    boolean placementDone;
    boolean storyMenuDone;
    boolean storyScreenDone;
    int[] animFrames;
    long[] frameTimes;
    int stateTimer;
    int gameState;
    int scrollSteps;
    boolean newRound;
    int targetX;
    int targetY;
    int gameMode;
    int playerCount;
    int currentLevel;
    static int boardSize = 13;
    int HORIZONTAL = 0;
    int aiTargetIndex;
    int keyDown;
    int keyFire;
    int keyLeft;
    int keyRight;
    int keyUp;
    int dirLeft;
    boolean loadingStory;
    boolean lastShotHit;
    int gameScreenMode;
    int opponentIndex;
    int currentPage;
    int scrollDirection;
    String playerName;
    int placementStep;
    int dirRight;
    int softKeyLeft;
    int softKeyRight;
    boolean optionsDone;
    int[] shipOrientation;
    int shipIndex;
    int shipLength;
    int[] shipX;
    int[] shipY;
    int aimStage;
    int scanX;
    int scanY;
    int menuScreenMode;
    boolean messageShown;
    boolean helpOnStart;
    int dirUp;
    int placementError;
    int VERTICAL = 1;
    boolean storyActive;
    int storyProgress;
    int mainMenuIndex;
    int optionsIndex;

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
        scanX = 0;
        scanY = 0;
        int downScore = 0;
        int downWeight = cellWeight(scanX, scanY);
        while (scanX < boardSize - 1) {
            for (int k = 0; k < 10; k++) {
                if (((players[opponentIndex].grid[scanX][scanY + k] == 0 ? 1 : 0)
                        | (players[opponentIndex].grid[scanX][scanY + k] >= 2 ? 1 : 0) & (players[opponentIndex].grid[scanX][scanY + k] <= 5 ? 1 : 0)) != 0) {
                    downScore += downWeight;
                }
            }
            if (downScore > downBestScore) {
                downBestScore = downScore;
                downBestX = scanX;
            }
            scanX++;
            downWeight = cellWeight(scanX, scanY);
            downScore = 0;
        }
        scanX = boardSize - 1;
        scanY = 0;
        int leftScore = 0;
        int leftWeight = cellWeight(scanX, scanY);
        while (scanY < boardSize - 1) {
            for (int k = 0; k < 10; k++) {
                if (((players[opponentIndex].grid[scanX - k][scanY] == 0 ? 1 : 0)
                        | (players[opponentIndex].grid[scanX - k][scanY] >= 2 ? 1 : 0) & (players[opponentIndex].grid[scanX - k][scanY] <= 5 ? 1 : 0)) != 0) {
                    leftScore += leftWeight;
                }
            }
            if (leftScore > leftBestScore) {
                leftBestScore = leftScore;
                leftBestX = scanX;
                leftBestY = scanY;
            }
            scanY++;
            leftWeight = cellWeight(scanX, scanY);
            leftScore = 0;
        }
        scanX = 0;
        scanY = boardSize - 1;
        int upScore = 0;
        int upWeight = cellWeight(scanX, scanY);
        while (scanX < boardSize - 1) {
            for (int k = 0; k < 10; k++) {
                if (((players[opponentIndex].grid[scanX][scanY - k] == 0 ? 1 : 0)
                        | (players[opponentIndex].grid[scanX][scanY - k] >= 2 ? 1 : 0) & (players[opponentIndex].grid[scanX][scanY - k] <= 5 ? 1 : 0)) != 0) {
                    upScore += upWeight;
                }
            }
            if (upScore > upBestScore) {
                upBestScore = upScore;
                upBestX = scanX;
                upBestY = scanY;
            }
            scanX++;
            upWeight = cellWeight(scanX, scanY);
            upScore = 0;
        }
        scanX = 0;
        scanY = 0;
        int rightScore = 0;
        int rightWeight = cellWeight(scanX, scanY);
        while (scanY < boardSize - 1) {
            for (int k = 0; k < 10; k++) {
                if (((players[opponentIndex].grid[scanX + k][scanY] == 0 ? 1 : 0)
                        | (players[opponentIndex].grid[scanX + k][scanY] >= 2 ? 1 : 0) & (players[opponentIndex].grid[scanX + k][scanY] <= 5 ? 1 : 0)) != 0) {
                    rightScore += rightWeight;
                }
            }
            if (rightScore > rightBestScore) {
                rightBestScore = rightScore;
                rightBestY = scanY;
            }
            scanY++;
            rightWeight = cellWeight(scanX, scanY);
            rightScore = 0;
        }
        keepBest(rightBestScore, keepBest(upBestScore, keepBest(leftBestScore, keepBest(downBestScore, 0, downBestX, 0, 1, true), leftBestX, leftBestY, 2, true), upBestX, upBestY, 3, true), 0, rightBestY, 4, true);
    }

    // Input del menu principale
    final void handleMainMenuInput() {
        if (canvas.isKeyDown(keyLeft)) {
            canvas.clearKey(keyLeft);
            if (mainMenuIndex > 1) {
                mainMenuIndex--;
            }
        }
        if (canvas.isKeyDown(keyRight)) {
            canvas.clearKey(keyRight);
            if (mainMenuIndex < 5) {
                mainMenuIndex++;
            }
        }
        if (canvas.isKeyDown(keyFire) | canvas.isKeyDown(53)) {
            canvas.clearKey(keyFire);
            canvas.clearKey(53);
            switch (mainMenuIndex) {
                case 1:
                    canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                    canvas.screenMode = fadeScreenMode;
                    runTransition();
                    canvas.screenMode = menuScreenMode;
                    modeMenuDone = false;
                    initScene(false);
                    runModeMenu();
                    return;
                case 2:
                    optionsDone = false;
                    canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
                    canvas.drawTransitionNoText(1, 0, 0, 0);
                    runOptionsMenu();
                    return;
                case 3:
                    canvas.showTextFile(new StringBuffer().append("/help0").append(Integer.toString(canvas.language)).append(".txt").toString(),
                            0, true);
                    return;
                case 4:
                    canvas.showTextFile(new StringBuffer().append("/about0").append(Integer.toString(canvas.language)).append(".txt").toString(),
                            0, true);
                    return;
                case 5:
                    exitRequested = true;
                    menuLoopDone = true;
                    break;
                default:
                    break;
            }
        }
    }

    // Input del menu di scelta della modalita di gioco
    final void handleModeMenuInput() {
        if (canvas.isKeyDown(keyLeft)) {
            canvas.clearKey(keyLeft);
            gameMode = 1;
        }
        if (canvas.isKeyDown(keyRight)) {
            canvas.clearKey(keyRight);
            gameMode = 2;
        }
        if (canvas.isKeyDown(keyFire) | canvas.isKeyDown(53) | canvas.isKeyDown(softKeyLeft)) {
            canvas.clearKey(keyFire);
            canvas.clearKey(53);
            canvas.clearKey(softKeyLeft);
            switch (gameMode) {
                case 1:
                    canvas.lastSoundSlot = canvas.centerY - canvas.getBobHeight(16);
                    canvas.progressCounter = canvas.centerY + canvas.getBobHeight(17);
                    canvas.screenMode = gameScreenMode;
                    playerMenuDone = false;
                    runPlayerCountMenu();
                    break;
                case 2:
                    initStoryMode();
                    storyMenuDone = false;
                    storyActive = true;
                    if (!loadingStory) {
                        storyProgress = 0;
                        currentLevel = 1;
                        players[playerIndex].weaponType = 1;
                        resetMatch();
                        initScene(true);
                        canvas.drawTransitionNoText(1, 0, 0, 0);
                    }
                    runCampaign(playerIndex);
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyDown(softKeyRight)) {
            canvas.clearKey(softKeyRight);
            modeMenuDone = true;
            canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
            canvas.screenMode = gameScreenMode;
        }
    }

    // Input della scelta del numero di giocatori
    final void handlePlayerCountInput() {
        if (canvas.isKeyDown(keyUp)) {
            canvas.clearKey(keyUp);
            if (playerCount > 1) {
                playerCount--;
            }
        }
        if (canvas.isKeyDown(keyDown)) {
            canvas.clearKey(keyDown);
            if (playerCount < 2) {
                playerCount++;
            }
        }
        if (canvas.isKeyDown(keyFire) | canvas.isKeyDown(53) | canvas.isKeyDown(softKeyLeft)) {
            canvas.clearKey(keyFire);
            canvas.clearKey(53);
            canvas.clearKey(softKeyLeft);
            canvas.screenMode = menuScreenMode;
            nameEntryDone = false;
            initNameEntry();
            runNameEntry(playerIndex);
        }
        if (canvas.isKeyDown(softKeyRight)) {
            canvas.clearKey(softKeyRight);
            playerMenuDone = true;
            canvas.screenMode = fadeScreenMode;
            runTransition();
            canvas.screenMode = menuScreenMode;
            runTransition();
        }
    }

    // Input dell'inserimento del nome del giocatore
    final void handleNameEntryInput(int player) {
        if (!loadingStory && canvas.isKeyDown(softKeyRight)) {
            canvas.clearKey(softKeyRight);
            nameEntryDone = true;
            canvas.fullRedraw = true;
            switch (gameMode) {
                case 1:
                    canvas.graphics.setColor(0, 0, 0);
                    canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                    canvas.drawBob(16, canvas.centerX, 0, canvas.anchorTop);
                    canvas.drawBob(17, canvas.centerX, canvas.canvasHeight, canvas.anchorBottom);
                    canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
                    canvas.drawTransitionNoText(1, 0, 0, 0);
                    loadSettings();
                    canvas.screenMode = menuScreenMode;
                    break;
                case 2:
                    loadSettings();
                    nameEntryDone = true;
                    storyActive = true;
                    canvas.screenMode = fadeScreenMode;
                    runTransition();
                    canvas.screenMode = gameScreenMode;
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyDown(softKeyLeft) | canvas.isKeyDown(keyFire) | loadingStory) {
            canvas.clearKey(softKeyLeft);
            canvas.clearKey(keyFire);
            canvas.fullRedraw = true;
            if (!loadingStory) {
                if (((playerCount == 1 ? 1 : 0) | (playerCount == 2 ? 1 : 0) & (player == playerIndex ? 1 : 0)) != 0) {
                    saveSettings();
                }
                players[player].name = playerName;
                if (((gameMode == 1 ? 1 : 0) & (playerCount == 1 ? 1 : 0) & (player == playerIndex ? 1 : 0) | (gameMode == 2 ? 1 : 0)) != 0) {
                    players[opponentIndex].name = "CPU";
                }
            }
            if (((playerCount != 2 ? 1 : 0) | (playerCount == 2 ? 1 : 0) & (player == opponentIndex ? 1 : 0)) != 0) {
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                if (!loadingStory) {
                    canvas.screenMode = fadeScreenMode;
                    runTransition();
                }
                switch (gameMode) {
                    case 1:
                        canvas.menuBarVisible = false;
                        canvas.screenMode = gameScreenMode;
                        matchDone = false;
                        currentLevel = 1;
                        runLocalGame();
                        break;
                    case 2:
                        shipIndex = 0;
                        shipOrientation[shipIndex] = VERTICAL;
                        shipX[shipIndex] = boardSize >> 1;
                        shipY[shipIndex] = boardSize >> 1;
                        clearBoard(player);
                        placementError = -1;
                        placementStep = 1;
                        shipLength = 5;
                        placementError = -1;
                        placementDone = false;
                        newRound = true;
                        setupRound(players[0].weaponType, -1);
                        canvas.screenMode = gameScreenMode;
                        storyScreenDone = false;
                        runStoryScreen();
                        break;
                    default:
                        break;
                }
                return;
            }
            nameEntryDone = true;
            canvas.fullRedraw = true;
            // Con due giocatori si passa al nome del secondo
            if (playerCount == 2) {
                canvas.screenMode = menuScreenMode;
                nameEntryDone = false;
                runNameEntry(opponentIndex);
                if (!abortToMenu) {
                    nameEntryDone = false;
                }
            }
        }
    }

    // Input del menu delle opzioni
    final void handleOptionsInput() {
        if (canvas.isKeyDown(keyLeft)) {
            canvas.clearKey(keyLeft);
            switch (optionsIndex) {
                case 1:
                    soundOption = 0;
                    break;
                case 2:
                    if (canvas.volume > 0) {
                        canvas.volume -= 10;
                    }
                    canvas.setVolume(1, canvas.volume);
                    break;
                case 3:
                    helpOnStart = true;
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyDown(keyRight)) {
            canvas.clearKey(keyRight);
            switch (optionsIndex) {
                case 1:
                    soundOption = 1;
                    break;
                case 2:
                    if (canvas.volume < 100) {
                        canvas.volume += 10;
                    }
                    canvas.setVolume(1, canvas.volume);
                    break;
                case 3:
                    helpOnStart = false;
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyDown(keyUp)) {
            canvas.clearKey(keyUp);
            if (optionsIndex > 1) {
                optionsIndex--;
            }
        }
        if (canvas.isKeyDown(keyDown)) {
            canvas.clearKey(keyDown);
            if (optionsIndex < 5) {
                optionsIndex++;
            }
        }
        if (canvas.isKeyDown(softKeyRight)) {
            canvas.clearKey(softKeyRight);
            saveSettings();
            optionsDone = true;
        }
        if (canvas.isKeyDown(softKeyLeft)) {
            canvas.clearKey(softKeyLeft);
            loadSettings();
            optionsDone = true;
        }
        if (canvas.isKeyDown(keyFire)) {
            canvas.clearKey(keyFire);
            if (optionsIndex == 3) {
                saveSettings();
                optionsDone = true;
            }
            if (optionsIndex == 4) {
                loadSettings();
                optionsDone = true;
            }
        }
    }

    // Stima l'orientamento della nave colpita in base alle celle vicine
    final void guessShipOrientation(int x, int y) {
        aiOrientation[aiTargetIndex] = -1;
        aiOrientation[aiTargetIndex] = checkHorizontalHit(x, y);
        if (aiOrientation[aiTargetIndex] == -1) {
            aiOrientation[aiTargetIndex] = checkVerticalHit(x, y);
        }
        orientationUnknown[aiTargetIndex] = false;
        if (aiOrientation[aiTargetIndex] == -1) {
            aiOrientation[aiTargetIndex] = 2;
            orientationUnknown[aiTargetIndex] = true;
        }
    }

    // Restituisce HORIZONTAL se una cella vicina sull'asse x e' gia' colpita, altrimenti -1
    final int checkHorizontalHit(int x, int y) {
        if (x == 0) {
            if (((players[opponentIndex].grid[x + 1][y] >= 20 ? 1 : 0) & (players[opponentIndex].grid[x + 1][y] <= 50 ? 1 : 0)) != 0) {
                return HORIZONTAL;
            }
        } else if (x == boardSize - 1) {
            if (((players[opponentIndex].grid[x - 1][y] >= 20 ? 1 : 0) & (players[opponentIndex].grid[x - 1][y] <= 50 ? 1 : 0)) != 0) {
                return HORIZONTAL;
            }
        } else if (((x > 0 ? 1 : 0) & (x < boardSize - 1 ? 1 : 0)) != 0 && ((players[opponentIndex].grid[x - 1][y] >= 20 ? 1 : 0)
                & (players[opponentIndex].grid[x - 1][y] <= 50 ? 1 : 0)
                | (players[opponentIndex].grid[x + 1][y] >= 20 ? 1 : 0) & (players[opponentIndex].grid[x + 1][y] <= 50 ? 1 : 0)) != 0) {
            return HORIZONTAL;
        }
        return -1;
    }

    // Input del posizionamento delle navi
    final void handlePlacementInput(int player) {
        if (placementStep != 5) {
            if (canvas.isKeyDown(keyUp) && shipY[shipIndex] > 0) {
                shipY[shipIndex]--;
                placementError = -1;
            }
            if (canvas.isKeyDown(keyDown)) {
                switch (shipOrientation[shipIndex]) {
                    case 0:
                        if (shipY[shipIndex] < boardSize - 1) {
                            shipY[shipIndex]++;
                            placementError = -1;
                        }
                        break;
                    case 1:
                        if (shipY[shipIndex] + shipLength <= boardSize - 1) {
                            shipY[shipIndex]++;
                            placementError = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (canvas.isKeyDown(keyLeft) && shipX[shipIndex] > 0) {
                shipX[shipIndex]--;
                placementError = -1;
            }
            if (canvas.isKeyDown(keyRight)) {
                switch (shipOrientation[shipIndex]) {
                    case 0:
                        if (shipX[shipIndex] + shipLength <= boardSize - 1) {
                            shipX[shipIndex]++;
                            placementError = -1;
                        }
                        break;
                    case 1:
                        if (shipX[shipIndex] < boardSize - 1) {
                            shipX[shipIndex]++;
                            placementError = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Rotazione della nave
            if (canvas.isKeyDown(55)) {
                canvas.clearKey(55);
                if (placementStep > 0) {
                    if (shipOrientation[shipIndex] == VERTICAL) {
                        if (shipX[shipIndex] + shipLength - 1 <= boardSize - 1) {
                            shipOrientation[shipIndex] = HORIZONTAL;
                        }
                    } else if (shipY[shipIndex] + shipLength - 1 <= boardSize - 1) {
                        shipOrientation[shipIndex] = VERTICAL;
                    }
                }
            }
        }
        if (canvas.isKeyDown(softKeyRight)) {
            canvas.clearKey(softKeyRight);
            if (placementStep == 1) {
                placementDone = true;
                placementStep = 1;
                shipIndex = 0;
                shipOrientation[shipIndex] = VERTICAL;
                shipX[shipIndex] = boardSize >> 1;
                shipY[shipIndex] = boardSize >> 1;
                clearBoard(playerIndex);
                placementError = -1;
                shipLength = 5;
                canvas.drawTransitionNoText(1, 0, 0, 0);
                clearBoard(player);
                storyMenuDone = false;
                storyActive = true;
                if (loadingStory) {
                    returnToMenu();
                }
            } else {
                // Annulla l'ultima nave posizionata
                if (placementStep != 5) {
                    shipIndex--;
                    shipLength++;
                }
                placementStep--;
                placeShip(shipX[shipIndex], shipY[shipIndex], shipLength, shipOrientation[shipIndex], player, true);
                if (placementStep == 1) {
                    clearBoard(player);
                }
            }
        }
        if (canvas.isKeyDown(keyFire) | canvas.isKeyDown(53) | canvas.isKeyDown(softKeyLeft)) {
            canvas.clearKey(keyFire);
            canvas.clearKey(53);
            canvas.clearKey(softKeyLeft);
            switch (placementStep) {
                case 0:
                    shipIndex = 0;
                    shipOrientation[shipIndex] = VERTICAL;
                    shipX[shipIndex] = boardSize >> 1;
                    shipY[shipIndex] = boardSize >> 1;
                    clearBoard(playerIndex);
                    placementError = -1;
                    placementStep = 1;
                    return;
                case 5:
                    // Tutte le navi posizionate: si avvia la partita o si passa al secondo giocatore
                    if (((playerCount == 1 ? 1 : 0) | (playerCount == 2 ? 1 : 0) & (player == opponentIndex ? 1 : 0) | (gameMode == 2 ? 1 : 0)) != 0) {
                        players[0].ready = true;
                        players[1].ready = true;
                        canvas.screenMode = fadeScreenMode;
                        canvas.overlayVisible = false;
                        canvas.menuBarVisible = false;
                        runTransition();
                        canvas.screenMode = gameScreenMode;
                        abortToMenu = false;
                        gameState = 0;
                        messageShown = false;
                        lastShotHit = false;
                        newRound = true;
                        gameOver = false;
                        if (gameMode == 2) {
                            playerCount = 1;
                            prepareStoryOpponent();
                        }
                        if (playerCount == 1) {
                            placeCpuShips();
                        }
                        canvas.setSoundOn(1, false);
                        canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                        if (helpOnStart & gameMode == 1 | gameMode == 2 & storyProgress == 0 & helpOnStart) {
                            canvas.screenMode = menuScreenMode;
                            canvas.showTextFile(new StringBuffer().append("/help0").append(Integer.toString(canvas.language)).append(".txt")
                                    .toString(), 0, true);
                            canvas.setSoundOn(1, false);
                            canvas.screenMode = fadeScreenMode;
                            runTransition();
                            canvas.screenMode = gameScreenMode;
                        }
                        if (loadingStory & storyProgress == 0) {
                            if (gameStarted) {
                                System.out.println("METTO LOADSTORY A FALSE");
                            }
                            loadingStory = false;
                        }
                        gameStarted = true;
                        if (gameStarted) {
                            startRound(1);
                        }
                        runMatch();
                        return;
                    }
                    canvas.screenMode = fadeScreenMode;
                    runTransition();
                    canvas.screenMode = menuScreenMode;
                    showSwitchPlayerScreen();
                    canvas.screenMode = gameScreenMode;
                    prepareBoard();
                    placementDone = false;
                    runPlacement(opponentIndex);
                    if (!abortToMenu) {
                        placementDone = false;
                    }
                    return;
                default:
                    {
                        // Verifica che le celle occupate dalla nave siano libere
                        int free = 1;
                        switch (shipOrientation[shipIndex]) {
                            case 0:
                                for (int k = 0; k < shipLength; k++) {
                                    if (players[player].grid[shipX[shipIndex] + k][shipY[shipIndex]] != 0) {
                                        free = 0;
                                    }
                                }
                                break;
                            case 1:
                                for (int k = 0; k < shipLength; k++) {
                                    if (players[player].grid[shipX[shipIndex]][shipY[shipIndex] + k] != 0) {
                                        free = 0;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        if (free != 0) {
                            placeShip(shipX[shipIndex], shipY[shipIndex], shipLength, shipOrientation[shipIndex], player, false);
                            placementStep++;
                            if (placementStep <= 4) {
                                shipLength--;
                                shipOrientation[shipIndex] = VERTICAL;
                            }
                            placementError = -1;
                            return;
                        }
                        placementError = 0;
                        break;
                    }
            }
        }
    }

    // Restituisce VERTICAL se una cella vicina sull'asse y e' gia' colpita, altrimenti -1
    final int checkVerticalHit(int x, int y) {
        if (y == 0) {
            if (((players[opponentIndex].grid[x][y + 1] >= 20 ? 1 : 0) & (players[opponentIndex].grid[x][y + 1] <= 50 ? 1 : 0)) != 0) {
                return VERTICAL;
            }
        } else if (y == boardSize - 1) {
            if (((players[opponentIndex].grid[x][y - 1] >= 20 ? 1 : 0) & (players[opponentIndex].grid[x][y - 1] <= 50 ? 1 : 0)) != 0) {
                return VERTICAL;
            }
        } else if (((y > 0 ? 1 : 0) & (y < boardSize - 1 ? 1 : 0)) != 0 && ((players[opponentIndex].grid[x][y - 1] >= 20 ? 1 : 0)
                & (players[opponentIndex].grid[x][y - 1] <= 50 ? 1 : 0)
                | (players[opponentIndex].grid[x][y + 1] >= 20 ? 1 : 0) & (players[opponentIndex].grid[x][y + 1] <= 50 ? 1 : 0)) != 0) {
            return VERTICAL;
        }
        return -1;
    }

    // Input della mira durante il turno
    final void handleAimInput() {
        if (canvas.isKeyDown(keyUp)) {
            canvas.clearKey(keyUp);
            switch (players[playerIndex].weaponType) {
                case 1:
                    moveAimSingle(dirUp);
                    break;
                case 2:
                    moveAimDouble(dirUp);
                    break;
                case 3:
                    moveAimTriple(dirUp);
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyDown(keyRight)) {
            canvas.clearKey(keyRight);
            switch (players[playerIndex].weaponType) {
                case 1:
                    moveAimSingle(dirRight);
                    break;
                case 2:
                    moveAimDouble(dirRight);
                    break;
                case 3:
                    moveAimTriple(dirRight);
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyDown(keyDown)) {
            canvas.clearKey(keyDown);
            switch (players[playerIndex].weaponType) {
                case 1:
                    moveAimSingle(dirDown);
                    break;
                case 2:
                    moveAimDouble(dirDown);
                    break;
                case 3:
                    moveAimTriple(dirDown);
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyDown(keyLeft)) {
            canvas.clearKey(keyLeft);
            switch (players[playerIndex].weaponType) {
                case 1:
                    moveAimSingle(dirLeft);
                    break;
                case 2:
                    moveAimDouble(dirLeft);
                    break;
                case 3:
                    moveAimTriple(dirLeft);
                    break;
                default:
                    break;
            }
        }
        if (canvas.isKeyDown(keyFire) | canvas.isKeyDown(53)) {
            canvas.clearKey(keyFire);
            canvas.clearKey(53);
            if (((aimStage == 1 ? 1 : 0) | (players[playerIndex].weaponType == 1 ? 1 : 0)) != 0) {
                players[playerIndex].shotConfirmed = true;
                players[playerIndex].aiming = false;
                gameState = 6;
                executeShot();
            } else {
                aimStage = 1;
            }
        }
        if (canvas.isKeyDown(55)) {
            canvas.clearKey(55);
            if (((aimStage == 0 ? 1 : 0) | (players[playerIndex].weaponType == 1 ? 1 : 0)) != 0) {
                players[playerIndex].aiming = false;
                gameState = 0;
                cancelAim();
                return;
            }
            aimStage = 0;
        }
    }

    // Input della schermata della storia; lastPage indica l'ultima pagina del testo
    final void handleStoryInput(boolean lastPage) {
        if (canvas.isKeyDown(53) | canvas.isKeyDown(keyFire) | canvas.isKeyDown(softKeyLeft) | loadingStory) {
            canvas.clearKey(53);
            canvas.clearKey(keyFire);
            canvas.clearKey(softKeyLeft);
            if (!loadingStory) {
                prepareBoard();
                placementDone = false;
                if (((storyProgress % 2 == 0 ? 1 : 0) & (storyProgress != 0 ? 1 : 0)) != 0) {
                    currentLevel++;
                    if (currentLevel <= 3) {
                        canvas.drawTransitionNoText(1, 0, 0, 0);
                        resetMatch();
                        prepareStoryLevel();
                        runPlacement(0);
                    }
                } else {
                    canvas.drawTransitionNoText(1, 0, 0, 0);
                    runPlacement(0);
                }
            } else {
                placementDone = false;
                runPlacement(0);
            }
        }
        if (canvas.isKeyDown(keyRight)) {
            canvas.clearKey(keyRight);
            scrollDirection = 1;
            if (!lastPage) {
                if (scrollSteps == 0) {
                    scrollSteps = 2;
                }
            } else {
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                prepareBoard();
                placementDone = false;
                if (((storyProgress % 2 == 0 ? 1 : 0) & (storyProgress != 0 ? 1 : 0)) != 0) {
                    currentLevel++;
                    if (currentLevel <= 3) {
                        canvas.drawTransitionNoText(1, 0, 0, 0);
                        resetMatch();
                        prepareStoryLevel();
                        runPlacement(0);
                    }
                } else {
                    canvas.drawTransitionNoText(1, 0, 0, 0);
                    runPlacement(0);
                }
            }
        }
        if (canvas.isKeyDown(keyLeft)) {
            canvas.clearKey(keyLeft);
            if (currentPage > 0) {
                scrollDirection = -1;
                scrollSteps = 2;
            }
        }
        if (canvas.isKeyDown(softKeyRight)) {
            canvas.clearKey(softKeyRight);
            returnToMenu();
            storyScreenDone = true;
        }
    }

    // Chiude il messaggio a schermo
    final void handleMessageInput() {
        if (canvas.isKeyDown(48) | canvas.isKeyDown(keyFire)) {
            canvas.clearKey(48);
            canvas.clearKey(keyFire);
            messageShown = false;
            closeMessage();
        }
    }
}

package BattleShip;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable
{
    boolean bonusRound;
    int currentPlayer;
    int turnCount;
    int cellIndex;
    int cellIndex2;
    int frameCount;
    int gameMode;
    long frameStart;
    boolean leavePause;
    int frameNumber;
    int fontIndex;
    int boardX2;
    int boardLeft;
    int boardTop;
    int cellWidth;
    int cellHeight;
    int shipCount;
    int hitCount;
    int missCount;
    int shotsFired;
    int scoreValue;
    int levelNumber;
    int messageTimer;
    long lastFrameTime;
    int cpuScore;
    boolean[] hitFlags;
    int cursorCol;
    boolean firstMove;
    int[] flagIds;
    int[] cellRows;
    int[] cellCols;
    int cursorRow;
    int currentShipIdx;
    boolean gameOver;
    boolean dirty;
    long lastShotTime;
    int hitStreak;
    int cellValue;
    boolean shotPending;
    int textX;
    int textY;
    int textWidth;
    int keyRepeat;
    String[] menuItems;
    GameState[] players;
    int scrollOffset;
    int scrollMax;
    int savedMode;
    int selectedItem;
    boolean soundOn;
    long messageStart;
    int lastFireCell;
    int cursorX;
    int cursorY;
    public GameCanvas canvas;
    boolean debugLog;
    int difficulty;
    int dirDown;
    boolean gameEnded;
    int posX;
    int posY;
    boolean exitRequested;
    boolean hasWon;
    boolean allSunk;
    boolean inPlacement;
    boolean exitMenu;
    boolean boardReady;
    boolean aiTurn;
    boolean firing;
    boolean boardDirty;
    boolean autoPlay;
    int[] animFrames;
    long[] frameTimes;
    int frameLimit;
    int nextScreen;
    int labelX;
    int labelY;
    boolean isAnimating;
    int animFrame;
    boolean autoFire;
    int headerY;
    int headerX;
    int frameDelay;
    int footerY;
    int radius;
    int hudX;
    int hudY;
    int hudWidth;
    int hudHeight;
    int boardStyle;
    int boardX;
    int boardY;
    int boardWidth;
    int boardHeight;
    int gridSpacing;
    int animStep;
    int animSpeed;
    int animPhase;
    int animDuration;
    int clipX;
    int clipY;
    static int boardSize = 13;
    int blinkFrame = 0;
    int cpuSlot;
    int cursorIndex;
    int shipIndex;
    boolean hasTarget;
    boolean shaking;
    int keyDown;
    int cancelKey;
    int keyPrev;
    int keyDown2;
    int menuKey;
    int downKey;
    int keyHoldTime;
    long keyPressTime;
    int explosionFrame;
    long explosionStart;
    int dirLeft;
    int explosionX;
    int explosionY;
    long effectStart;
    boolean effectPlaying;
    boolean flashing;
    int lastAction;
    int leftRun;
    int downRun;
    int upRun;
    int rightRun;
    int shotCounter;
    int bonusIndex;
    boolean attackPending;
    int bonusX;
    int bonusY;
    int bonusTimer;
    int bonusCount;
    int bestStreak;
    int directionNorth;
    int opponentIndex;
    int comboCount;
    int lineCount;
    boolean introDone;
    int playerAdvantage;
    int cpuDelay;
    String playerName;
    int heartWidth;
    boolean gotHit;
    int dirRight;
    boolean muted;
    int menuX;
    int menuY;
    int keyLeft;
    int backKey;
    boolean menuOpen;
    int menuSelection;
    int[][] probabilityMap;
    int[][] shotMap;
    int[][] targetMap;
    int[][] shipMap;
    int[] shipHits;
    int startX;
    int startY;
    int[] shipXs;
    int[] shipYs;
    static int cellsPerShip = 2;
    int hudTextY;
    int hitDisplayX;
    int hitDisplayY;
    int missDisplayX;
    int missDisplayY;
    int direction;
    boolean placingShip;
    int placeDirection;
    int targetX;
    int targetY;
    int dropX;
    int dropY;
    int altRow;
    int altCol;
    int gameScreen;
    String[] lines;
    int lineIndex;
    int refreshStage;
    int[] frameIndex;
    int delayTicks;
    long[] frameStamps;
    int fireLimit;
    int frameCounter;
    boolean[] cellFlags;
    int flagCount;
    boolean flagsShown;
    int dialogTimer;
    boolean dialogOpen;
    int quitHighLightX;
    int quitHighLightY;
    long dialogStart;
    int[] cellRows2;
    int[] cellCols2;
    boolean vibrate;
    long vibrateStart;
    boolean newRecord;
    int borderWidth;
    boolean aiThinking;
    int bestScore;
    boolean scoreSaved;
    String levelText;
    String footerLine;
    int pauseXOffset;
    int pauseYOffset;
    int pauseGlyphTimer;
    int dirUp;
    boolean roundOver;
    int roundWins;
    boolean foundCell;
    int spaceBarTimer;
    int stage = 1;
    int extraSlots;
    int[] cellIndexes;
    long[] cellTimes;
    int minShipSize;
    boolean pauseDone;
    int maxSteps;
    public Display display;
    int highLightX;
    int highLightY;
    int menuChoice;
    int keyDebounceCount;
    int minCoordX;
    int minCoordY;
    public Thread gameThread;
    int countdown;
    
    public MainPRG() {
        allSunk = false;
        exitRequested = false;
        inPlacement = false;
        menuChoice = 0;
        highLightY = 0;
        lines = new String[500];
        lineCount = 0;
        extraSlots = 10;
        shipXs = new int[4];
        shipYs = new int[4];
        shipHits = new int[4];
        menuItems = new String[9];
        fontIndex = 70;
        boardX2 = 20;
        players = new GameState[2];
        dirUp = 1;
        dirRight = 2;
        dirDown = 3;
        dirLeft = 4;
        frameIndex = new int[255];
        frameStamps = new long[255];
        delayTicks = 0;
        fireLimit = 0;
        cellIndex2 = 0;
        cellTimes = new long[225];
        cellIndexes = new int[225];
        cellIndex = 0;
        lastFireCell = -1;
        turnCount = 0;
        bestStreak = 0;
        animFrames = new int[255];
        frameTimes = new long[255];
        frameLimit = 0;
        attackPending = false;
        roundOver = false;
        roundWins = 0;
        gameScreen = 0;
        savedMode = 1;
        directionNorth = 2;
        isAnimating = false;
        radius = 4;
        maxSteps = 8;
        borderWidth = 2;
        autoFire = false;
        bonusIndex = 0;
        animPhase = 0;
        animDuration = 0;
        animStep = 0;
        animSpeed = 10;
        cellRows2 = new int[10];
        cellCols2 = new int[10];
        cellFlags = new boolean[10];
        frameCount = 0;
        frameStart = 0L;
        bonusRound = false;
        debugLog = false;
        shotCounter = 0;
        hitFlags = new boolean[10];
        cellRows = new int[10];
        cellCols = new int[10];
        flagIds = new int[10];
        cpuSlot = 0;
        cursorIndex = 0;
        gotHit = false;
        upRun = 0;
        downRun = 0;
        leftRun = 0;
        rightRun = 0;
        gameOver = false;
        display = Display.getDisplay(this);
        canvas = new GameCanvas();
        canvas.setFullScreenMode(true);
        canvas.setCanvasSize(176, 220);
        gameThread = new Thread(this);
        gameThread.start();
    }
    
    // Opens or closes the two-part curtain between screens
    final void animateScreenTransition() {
        if (canvas.screenMode == directionNorth & !canvas.resourceLoaded) {
            canvas.resourceLoaded = true;
            isAnimating = true;
        }
        if (!canvas.resourceLoaded) {
            switch (canvas.screenMode) {
                case 0: {
                    canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                    canvas.lastSoundSlot = 0;
                    canvas.progressCounter = canvas.canvasHeight;
                    canvas.resourceLoaded = false;
                    break;
                }
                case 1: {
                    while (canvas.lastSoundSlot < canvas.centerY - canvas.getBobHeight(16) & canvas.progressCounter > canvas.centerY + canvas.getBobHeight(17)) {
                        canvas.lastSoundSlot += 10;
                        if (canvas.lastSoundSlot > canvas.centerY - canvas.getBobHeight(16)) {
                            canvas.lastSoundSlot = canvas.centerY - canvas.getBobHeight(16);
                        }
                        canvas.progressCounter -= 10;
                        if (canvas.progressCounter < canvas.centerY + canvas.getBobHeight(17)) {
                            canvas.progressCounter = canvas.centerY + canvas.getBobHeight(17);
                        }
                        canvas.graphics.setColor(173, 173, 173);
                        canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.lastSoundSlot);
                        canvas.drawBob(16, canvas.centerX, canvas.lastSoundSlot, canvas.cursorIndex);
                        canvas.drawBob(17, canvas.centerX, canvas.progressCounter, canvas.mode);
                        canvas.graphics.fillRect(0, canvas.progressCounter, canvas.canvasWidth, canvas.canvasHeight - canvas.progressCounter);
                        redrawFrame();
                        canvas.frameDelay(110);
                    }
                    canvas.resourceLoaded = false;
                    break;
                }
            }
        }
        else {
            pauseDone = true;
            canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
            if (canvas.lastSoundSlot > 0) {
                canvas.lastSoundSlot -= 10;
            }
            if (canvas.progressCounter < canvas.canvasHeight) {
                canvas.progressCounter += 10;
            }
            canvas.graphics.setColor(173, 173, 173);
            if (canvas.lastSoundSlot <= 0 | canvas.progressCounter >= canvas.canvasHeight) {
                canvas.lastSoundSlot = 0;
                canvas.progressCounter = canvas.canvasHeight;
                canvas.resourceLoaded = false;
                canvas.screenMode = gameScreen;
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                if (players[currentPlayer].horizontal & !gameEnded) {
                    nextScreen = 13;
                }
                if (!introDone) {
                    attackPending = true;
                }
                else {
                    introDone = false;
                }
            }
            else {
                if (isAnimating) {
                    isAnimating = false;
                    if (canvas.wideScreen & hasTarget) {
                        canvas.graphics.setClip(0, canvas.lastSoundSlot, canvas.canvasWidth, canvas.progressCounter - canvas.getBobHeight(17) - (canvas.lastSoundSlot - canvas.getBobHeight(16)));
                        drawCursor(0, 0, false);
                        drawBoard();
                    }
                }
                canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
                canvas.graphics.setColor(173, 173, 173);
                canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.lastSoundSlot);
                canvas.graphics.fillRect(0, canvas.progressCounter, canvas.canvasWidth, canvas.canvasHeight - canvas.progressCounter);
            }
            canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
            canvas.drawBob(16, canvas.centerX, canvas.lastSoundSlot, canvas.cursorIndex);
            canvas.drawBob(17, canvas.centerX, canvas.progressCounter, canvas.mode);
            if (canvas.resourceLoaded) {
                canvas.graphics.setClip(0, canvas.lastSoundSlot, canvas.canvasWidth, canvas.progressCounter - canvas.getBobHeight(17) - (canvas.lastSoundSlot - canvas.getBobHeight(16)));
            }
        }
    }
    
    final void resetFlags() {
        leavePause = true;
        allSunk = true;
        firing = true;
        boardDirty = true;
        hasWon = true;
        aiTurn = true;
        boardReady = true;
        autoPlay = true;
        exitMenu = true;
        pauseDone = true;
        refreshStage = 1;
    }
    
    // Moves the coordinate back until a ship of the given size fits on the board
    final int limitSum(int coordValue, final int shipSize) {
        if (coordValue + shipSize >= MainPRG.boardSize - 1) {
            while (coordValue + shipSize >= MainPRG.boardSize - 1) {
                --coordValue;
            }
        }
        return coordValue;
    }
    
    final void rotateShipDirection(final int currentDir, final int invalidDir) {
        switch (currentDir) {
            case 1: {
                switch (invalidDir) {
                    case 2: {
                        players[opponentIndex].level = 3;
                        break;
                    }
                    case 3: {
                        players[opponentIndex].level = 2;
                        break;
                    }
                    default: {
                        players[opponentIndex].level = currentDir + 1 + canvas.randomInt(2);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (invalidDir) {
                    case 1: {
                        players[opponentIndex].level = 3;
                        break;
                    }
                    case 3: {
                        players[opponentIndex].level = 1;
                        break;
                    }
                    default: {
                        if (canvas.randomInt(2) == 0) {
                            players[opponentIndex].level = currentDir + 1;
                            break;
                        }
                        players[opponentIndex].level = currentDir - 1;
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (invalidDir) {
                    case 1: {
                        players[opponentIndex].level = 2;
                        break;
                    }
                    case 2: {
                        players[opponentIndex].level = 1;
                        break;
                    }
                    default: {
                        players[opponentIndex].level = currentDir - 1 - canvas.randomInt(2);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    final void placeShipsRandomly() {
        for (int i = 0, shipSize = 5; i < 4; ++i, --shipSize) {
            final int dir = canvas.randomInt(2);
            int coordX = canvas.randomInt(MainPRG.boardSize);
            int coordY = canvas.randomInt(MainPRG.boardSize);
            if (dir == 0) {
                coordX = limitSum(coordX, shipSize);
            }
            else {
                coordY = limitSum(coordY, shipSize);
            }
            boolean loopExit = false;
            boolean canPlaceShip = true;
            switch (dir) {
                case 0: {
                    while (!loopExit) {
                        for (int j = 0; j < shipSize; ++j) {
                            if (players[opponentIndex].board[coordX + j][coordY] != 0) {
                                canPlaceShip = false;
                            }
                        }
                        if (canPlaceShip) {
                            loopExit = true;
                        }
                        else {
                            canPlaceShip = true;
                            if (++coordY > MainPRG.boardSize - 1) {
                                coordY = 0;
                                if (++coordX + shipSize > MainPRG.boardSize - 1) {
                                    coordX = 0;
                                }
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    while (!loopExit) {
                        for (int j = 0; j < shipSize; ++j) {
                            if (players[opponentIndex].board[coordX][coordY + j] != 0) {
                                canPlaceShip = false;
                            }
                        }
                        if (canPlaceShip) {
                            loopExit = true;
                        }
                        else {
                            canPlaceShip = true;
                            if (++coordX > MainPRG.boardSize - 1) {
                                coordX = 0;
                                if (++coordY + shipSize > MainPRG.boardSize - 1) {
                                    coordY = 0;
                                }
                            }
                        }
                    }
                    break;
                }
            }
            placeShip(coordX, coordY, shipSize, dir);
        }
    }
    
    // One step of the CPU's turn: pick a shot, or wait until the last shot's delay has passed
    final void updateGameTurn() {
        if (!shotPending) {
            if (!firstMove) {
                if (decideAttackPhase()) {
                    runAiStrategy();
                }
                else {
                    if (dirty) {
                        collectTargets();
                        dirty = false;
                    }
                    chooseNextShot();
                }
            }
            else {
                firstMove = false;
                dirty = true;
            }
        }
        else {
            updateShotTimer();
        }
    }
    
    final void randomlyClearFlag() {
        final int randomValue = canvas.randomInt(10);
        final int difficultyThreshold = canvas.randomInt(5);
        if (difficulty == 0 && randomValue > difficultyThreshold) {
            hitFlags[cursorIndex] = false;
        }
    }
    
    final void pickRandomCell() {
        lastAction = canvas.randomInt(MainPRG.boardSize * MainPRG.boardSize);
        cursorRow = lastAction / MainPRG.boardSize;
        cursorCol = lastAction % MainPRG.boardSize;
        findNextTarget(false);
    }
    
    final void chooseNextShot() {
        if (cpuSlot == 0) {
            pickRandomCell();
        }
        else {
            runStateMachine();
        }
    }
    
    final void runAiStrategy() {
        switch (players[currentPlayer].level) {
            case 1: {
                computeBestTarget();
                break;
            }
            case 2: {
                computeBestShot();
                break;
            }
            case 3: {
                findBestAttackLine();
                break;
            }
        }
        players[currentPlayer].strategyChosen = true;
        players[currentPlayer].started = false;
        handleState();
    }
    
    // Walks from the cursor to the next cell that has not been shot yet and marks it (+99) as shot
    final void findNextTarget(final boolean force) {
        foundCell = false;
        cellValue = players[opponentIndex].board[cursorRow][cursorCol];
        while (!foundCell) {
            if (cellValue == 0 | (cellValue >= 2 & cellValue <= 5) | force) {
                foundCell = true;
                players[currentPlayer].shotRows[currentShipIdx] = cursorRow;
                players[currentPlayer].shotCols[currentShipIdx] = cursorCol;
                players[opponentIndex].board[cursorRow][cursorCol] += 99;
                lastAction = -1;
                shotPending = true;
                hitStreak = 500;
                continue;
            }
            if (cursorRow < MainPRG.boardSize - 1) {
                ++cursorRow;
            }
            else if (cursorCol < MainPRG.boardSize - 1) {
                ++cursorCol;
            }
            else {
                cursorCol = 0;
                cursorRow = 0;
            }
            cellValue = players[opponentIndex].board[cursorRow][cursorCol];
        }
    }
    
    final void updateShotTimer() {
        if (lastShotTime == -1L) {
            lastShotTime = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() > lastShotTime + hitStreak) {
            lastShotTime = -1L;
            shotPending = false;
            ++players[currentPlayer].score;
            currentShipIdx = players[currentPlayer].score;
            if (players[currentPlayer].score == players[currentPlayer].turn * MainPRG.cellsPerShip | aiThinking) {
                aiThinking = false;
                firstMove = true;
                dirty = false;
                upRun = 0;
                downRun = 0;
                leftRun = 0;
                rightRun = 0;
                currentShipIdx = 0;
                cursorIndex = 0;
                for (int i = 0; i < 10; ++i) {
                    hitFlags[i] = false;
                }
            }
        }
    }
    
    final void chooseDirection() {
        switch (players[currentPlayer].level) {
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
        final int xOffset = canvas.absolute((MainPRG.boardSize - 1 >> 1) - row);
        final int yOffset = canvas.absolute((MainPRG.boardSize - 1 >> 1) - col);
        return (MainPRG.boardSize - 1 >> 1) - xOffset + ((MainPRG.boardSize - 1 >> 1) - yOffset);
    }
    
    final boolean decideAttackPhase() {
        boolean mode = false;
        if (players[currentPlayer].ready & players[currentPlayer].score == 0 & !aiThinking) {
            if (difficulty == 0) {
                cpuDelay = 200;
            }
            else {
                cpuDelay = 100;
            }
            if (!hasHitCells()) {
                for (int i = 0; i < 4; ++i) {
                    playerAdvantage = 500 + players[opponentIndex].shipHealth[i] * (i + 2);
                    cpuScore = 500 + players[opponentIndex].shipHealth[i] * (i + 2) + canvas.randomInt(cpuDelay);
                }
                aiThinking = true;
                if (debugLog) {
                    System.out.println("PlayerAdvantage: " + playerAdvantage);
                    System.out.println("CPUAdvantage: " + cpuScore);
                    System.out.println("");
                }
                if (playerAdvantage > cpuScore | players[opponentIndex].turn - players[currentPlayer].turn >= 2) {
                    mode = true;
                }
            }
        }
        return mode;
    }
    
    final void handleMenuKeys() {
        if (canvas.isKeyHeld(keyPrev)) {
            canvas.clearKey(keyPrev);
            if (boardStyle > 1) {
                --boardStyle;
            }
            drawLabel();
        }
        if (canvas.isKeyHeld(keyDown2)) {
            canvas.clearKey(keyDown2);
            if (boardStyle < 3) {
                ++boardStyle;
            }
            drawLabel();
        }
        if (canvas.isKeyHeld(backKey)) {
            canvas.clearKey(backKey);
            hasWon = true;
            canvas.graphics.setColor(0, 0, 0);
            canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);
            canvas.drawBob(16, canvas.centerX, 0, canvas.cursorIndex);
            canvas.drawBob(17, canvas.centerX, canvas.canvasHeight, canvas.mode);
            canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
        }
        if (canvas.isKeyHeld(keyLeft) | canvas.isKeyHeld(53) | canvas.isKeyHeld(cancelKey)) {
            canvas.clearKey(keyLeft);
            canvas.clearKey(53);
            canvas.clearKey(cancelKey);
            players[currentPlayer].level = 1;
            configureLevel();
            keyRepeat = 0;
            canvas.drawTransitionNoText(1, 0, 0, 0);
            loadBattleAssets();
            startNewRound(true);
            boardDirty = false;
            pauseDone = true;
            runTurnScreen(currentPlayer);
        }
    }
    
    // Finds the cell whose neighbours (two in each direction) hold the most untouched cells
    final void computeBestTarget() {
        int ShipScore = 0;
        int BestShipScore = 0;
        int BestShotX = 0;
        int BestShotY = 0;
        boolean halt = false;
        final int MinSearchSize = 2;
        final int MaxSearchSize = MainPRG.boardSize - 3;
        targetX = MinSearchSize;
        targetY = MinSearchSize;
        int boardScore = scoreCell(targetX, targetY);
        while (!halt) {
            if (players[opponentIndex].board[targetX - 1][targetY] == 0 | (players[opponentIndex].board[targetX - 1][targetY] >= 2 & players[opponentIndex].board[targetX - 1][targetY] <= 5)) {
                ShipScore += boardScore;
            }
            if (players[opponentIndex].board[targetX - 2][targetY] == 0 | (players[opponentIndex].board[targetX - 2][targetY] >= 2 & players[opponentIndex].board[targetX - 2][targetY] <= 5)) {
                ShipScore += boardScore;
            }
            if (players[opponentIndex].board[targetX + 1][targetY] == 0 | (players[opponentIndex].board[targetX + 1][targetY] >= 2 & players[opponentIndex].board[targetX + 1][targetY] <= 5)) {
                ShipScore += boardScore;
            }
            if (players[opponentIndex].board[targetX + 2][targetY] == 0 | (players[opponentIndex].board[targetX + 2][targetY] >= 2 & players[opponentIndex].board[targetX + 2][targetY] <= 5)) {
                ShipScore += boardScore;
            }
            if (players[opponentIndex].board[targetX][targetY - 1] == 0 | (players[opponentIndex].board[targetX][targetY - 1] >= 2 & players[opponentIndex].board[targetX][targetY - 1] <= 5)) {
                ShipScore += boardScore;
            }
            if (players[opponentIndex].board[targetX][targetY - 2] == 0 | (players[opponentIndex].board[targetX][targetY - 2] >= 2 & players[opponentIndex].board[targetX][targetY - 2] <= 5)) {
                ShipScore += boardScore;
            }
            if (players[opponentIndex].board[targetX][targetY + 1] == 0 | (players[opponentIndex].board[targetX][targetY + 1] >= 2 & players[opponentIndex].board[targetX][targetY + 1] <= 5)) {
                ShipScore += boardScore;
            }
            if (players[opponentIndex].board[targetX][targetY + 2] == 0 | (players[opponentIndex].board[targetX][targetY + 2] >= 2 & players[opponentIndex].board[targetX][targetY + 2] <= 5)) {
                ShipScore += boardScore;
            }
            ShipScore = 100 * ShipScore / 9;
            if (ShipScore > BestShipScore) {
                BestShipScore = ShipScore;
                BestShotY = targetX;
                BestShotX = targetY;
            }
            if (targetX < MaxSearchSize) {
                ++targetX;
                ShipScore = 0;
            }
            else {
                targetX = MinSearchSize;
                if (targetY < MaxSearchSize) {
                    ++targetY;
                    ShipScore = 0;
                }
            }
            boardScore = scoreCell(targetX, targetY);
            if (targetX == MaxSearchSize & targetY == MaxSearchSize) {
                halt = true;
            }
        }
        targetX = BestShotY;
        targetY = BestShotX;
    }
    
    final void advanceTurn() {
        if (bestStreak < nextScreen) {
            bestStreak = nextScreen;
        }
        nextScreen = 0;
        ++turnCount;
        if ((!bonusRound & turnCount == players[currentPlayer].turn * MainPRG.cellsPerShip) | (bonusRound & turnCount == players[currentPlayer].hits)) {
            for (int i = 0; i < 4; ++i) {
                players[currentPlayer].shotRows[i] = -1;
                players[currentPlayer].shotCols[i] = -1;
            }
            if (bonusRound & turnCount == players[currentPlayer].hits) {
                if (players[currentPlayer].level != 1) {
                    players[currentPlayer].score = 0;
                    players[currentPlayer].hits = 0;
                    bonusRound = false;
                    players[currentPlayer].placing = false;
                    turnCount = 0;
                    if (bestStreak > nextScreen) {
                        nextScreen = bestStreak;
                    }
                    else {
                        nextScreen = 0;
                    }
                }
            }
            else {
                players[currentPlayer].score = 0;
                players[currentPlayer].hits = 0;
                bonusRound = false;
                players[currentPlayer].placing = false;
                turnCount = 0;
                roundOver = true;
                if (bestStreak > nextScreen) {
                    nextScreen = bestStreak;
                }
                else {
                    nextScreen = 0;
                }
            }
        }
    }
    
    final void handleGameKeys() {
        if (canvas.isKeyHeld(menuKey)) {
            canvas.clearKey(menuKey);
            canvas.hidden = true;
            introDone = true;
        }
        if (canvas.isKeyHeld(downKey) && cursorY > 0) {
            --cursorY;
        }
        if (canvas.isKeyHeld(keyDown) && cursorY < MainPRG.boardSize - 1) {
            ++cursorY;
        }
        if (canvas.isKeyHeld(keyPrev) && cursorX > 0) {
            --cursorX;
        }
        if (canvas.isKeyHeld(keyDown2) && cursorX < MainPRG.boardSize - 1) {
            ++cursorX;
        }
        if (canvas.isKeyHeld(cancelKey) | canvas.isKeyHeld(53)) {
            canvas.clearKey(cancelKey);
            canvas.clearKey(53);
            final int shotIndex = players[currentPlayer].score;
            final int cell;
            if ((cell = players[opponentIndex].board[cursorX][cursorY]) == 0 | (cell >= 2 & cell <= 5)) {
                players[currentPlayer].shotResults[shotIndex] = players[opponentIndex].board[cursorX][cursorY];
                players[currentPlayer].shotRows[shotIndex] = cursorX;
                players[currentPlayer].shotCols[shotIndex] = cursorY;
                players[opponentIndex].board[cursorX][cursorY] += 99;
                ++players[currentPlayer].score;
                if (debugLog) {
                    dumpBoard(1);
                }
            }
        }
        if (canvas.isKeyHeld(35)) {
            canvas.clearKey(35);
            this.leavePause = false;
            while (!this.leavePause) {
                canvas.graphics.setColor(0, 0, 0);
                canvas.graphics.fillRect(0, canvas.canvasHeight - 16, canvas.canvasWidth, 16);
                final int shade = canvas.absolute(canvas.sin((int)(System.currentTimeMillis() / 10L % 360L)));
                canvas.graphics.setColor(shade, shade, shade);
                canvas.graphics.fillRect(0, canvas.centerY - 4, canvas.canvasWidth, 18);
                canvas.graphics.setColor(255, 255, 255);
                canvas.drawText(0, 4, canvas.canvasHeight - 1, canvas.helpLines[42], 2);
                canvas.drawText(0, canvas.canvasWidth - 4, canvas.canvasHeight - 1, canvas.helpLines[41], -2);
                canvas.drawText(0, canvas.centerX, canvas.centerY, canvas.helpLines[16] + " " + canvas.helpLines[17] + " ?", 0);
                drawStatusBar(false);
                if (canvas.isKeyHeld(backKey) | canvas.isKeyHeld(35)) {
                    canvas.clearKey(backKey);
                    canvas.clearKey(35);
                    this.leavePause = true;
                }
                if (canvas.isKeyHeld(keyLeft)) {
                    canvas.clearKey(keyLeft);
                    canvas.screenMode = gameScreen;
                    animateScreenTransition();
                    canvas.screenMode = savedMode;
                    animateScreenTransition();
                    canvas.screenMode = directionNorth;
                    resetFlags();
                }
                redrawFrame();
                canvas.frameDelay(110);
            }
        }
        if (canvas.isKeyHeld(55)) {
            canvas.clearKey(55);
            if (players[currentPlayer].ready) {
                if (players[currentPlayer].score == 0) {
                    if (isPlacementValid()) {
                        players[currentPlayer].started = true;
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
        if (canvas.isKeyHeld(48)) {
            canvas.clearKey(48);
            canvas.showMenu("/help0" + Integer.toString(canvas.languageIndex) + ".txt", 0, true);
            canvas.setSoundOn(1, false);
        }
    }
    
}

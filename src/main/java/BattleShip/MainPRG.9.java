package BattleShip;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {

    boolean autos;
    int gameState;
    int fontIndex;
    int boardX2;
    int inset1;
    int inset2;
    int inset8;
    int inset5;
    int inset3;
    int cellHeight;
    int boxWidth2;
    int inset6;
    int inset4;
    int hits;
    int capCursor;
    String[] capNames;
    Player2[] players;
    int savedMode;
    public BattleCanvas canvas;
    boolean debugLog;
    int mode;
    int dirDown;
    boolean gameEnded;
    int insetUp;
    boolean exitRequested;
    boolean hasWon;
    boolean allSunk;
    boolean isVertical;
    boolean exitMenu;
    boolean boardReady;
    boolean aiTurn;
    boolean isPlayer;
    boolean boardMovement;
    boolean offset;
    int cpuState;
    int viewMode;
    int gameModality;
    int aiLevel;
    int boardStyle;

    // Размер игрового поля в клетках
    static int boardSize = 13;
    int battleshipFrame;
    int dirLeft;
    int directionNorth;
    int dirOffset;
    String playerName;
    int dirRight;
    int comboCount2;
    boolean inputMode2;
    int direction;
    int cellSprite;
    int cursorCol2;
    int cursorRow2;
    int gameScreen;
    int currentPlayer2;
    int cpuBrain;
    boolean helpAvailable;
    int dirUp;
    int aiDifficulty;
    int menuChoice;

    // Метод для загрузки данных из файла capname.dat
    final void loadCapNames() {
        canvas.openStream("/data/capname.dat");

        int index = 0;
        while (!canvas.streamEnded) {
            if (!canvas.streamEnded) {
                capNames[index] = canvas.readLine();
                ++index;
            }
        }

        canvas.releaseStream();
        this.capCursor = 0;
        this.hits = 0;
    }

    // Метод для загрузки графических ресурсов для игры
    final void loadBattleAssets() {
        // Рисуем начальный экран с анимацией загрузки
        canvas.clearScreen();
        canvas.drawBob(80, canvas.centerX, canvas.canvasHeight, canvas.mode);
        canvas.drawBob(81, canvas.centerX, 0, canvas.cursorIndex);

        // Устанавливаем количество шагов для прогресс-бара в зависимости от сцены
        switch (boardStyle) {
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
        canvas.clipDepth = 0;
        canvas.drawProgress(canvas.helpLines[36], 0);

        clearMarks();

        this.battleshipFrame = 0;
        this.gameState = 0;
        this.cpuBrain = 0;

        canvas.loadImage(15, "/pics/balloon");
        canvas.drawProgress(canvas.helpLines[36], 0);

        // Загружаем ресурсы в зависимости от выбранной сцены
        String prefix = "";
        switch (this.boardStyle) {
            case 1:
                canvas.loadImage(1, "/pics/mix_sea");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(36, "/pics/mix_special1");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(37, "/pics/mix_special2");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(38, "/pics/mix_signed_sp");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(11, "/pics/mix_signed");
                canvas.drawProgress(canvas.helpLines[36], 0);

                canvas.loadImage(40, "/pics/1602submarine");
                canvas.loadSprite(40, "/data/piratesub", 5);
                this.cpuBrain = 5;

                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(41, "/pics/1602sub");
                canvas.loadSprite(41, "/data/cloud", 13);

                canvas.loadImage(43, "/pics/1602hurricane");
                canvas.loadSprite(43, "/data/piratehurr", 1);
                this.battleshipFrame = 3;

                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(44, "/pics/1602b29");
                canvas.loadSprite(44, "/data/pirateb29", 18);

                this.gameState = 18;
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(61, "/pics/1602captain");
                canvas.loadSprite(61, "/data/captain", 30);
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(19, "/pics/mix_water");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(9, "/pics/mix_nostroke");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(10, "/pics/mix_stroke");
                canvas.drawProgress(canvas.helpLines[36], 0);

                prefix = "1602";
                break;

            case 2:
                canvas.loadImage(1, "/pics/mix_sea");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(36, "/pics/mix_special1");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(37, "/pics/mix_special2");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(38, "/pics/mix_signed_sp");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(11, "/pics/mix_signed");
                canvas.drawProgress(canvas.helpLines[36], 0);

                canvas.loadImage(40, "/pics/1942submarine");
                canvas.loadSprite(40, "/data/sub", 15);

                this.cpuBrain = 24;

                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(41, "/pics/1942wakev");
                canvas.loadSprite(41, "/data/wakev", 26);

                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(42, "/pics/1942wakeh");
                canvas.loadSprite(42, "/data/wakeh", 40);

                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(43, "/pics/1942hurricane");
                canvas.loadSprite(43, "/data/hurricane", 1);

                this.battleshipFrame = 1;

                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(44, "/pics/1942b29");
                canvas.loadSprite(44, "/data/b29", 5);

                this.gameState = 5;

                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(61, "/pics/1942captain");
                canvas.loadSprite(61, "/data/captain", 30);

                // Загружаем спрайты для фона
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(19, "/pics/mix_water");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(9, "/pics/mix_nostroke");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(10, "/pics/mix_stroke");
                canvas.drawProgress(canvas.helpLines[36], 0);

                prefix = "1942";
                break;

            case 3:
                canvas.loadImage(1, "/pics/spacesea");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.useRawImages = true;

                canvas.loadPalette("/data/special.pal");
                canvas.loadImage(36, "/pics/mix_special1");
                canvas.drawProgress(canvas.helpLines[36], 0);

                canvas.loadPalette("/data/signed.pal");

                canvas.loadImage(37, "/pics/mix_special2");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(38, "/pics/mix_signed_sp");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(11, "/pics/mix_signed");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.useRawImages = false;
                canvas.loadImage(98, "/pics/2323starbg");
                canvas.drawProgress(canvas.helpLines[36], 0);

                canvas.loadImage(40, "/pics/2323submarine");
                canvas.loadSprite(40, "/data/spacesub", 40);

                this.cpuBrain = 42;
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(42, "/pics/2323subshots");
                canvas.loadSprite(42, "/data/subshots", 25);
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(43, "/pics/2323hurricane");
                canvas.loadSprite(43, "/data/spacehurricane", 1);

                this.battleshipFrame = 1;
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(44, "/pics/2323b29");
                canvas.loadSprite(44, "/data/spaceb29", 3);

                this.gameState = 11;
                canvas.drawProgress(canvas.helpLines[36], 0);

                canvas.loadImage(41, "/pics/2323getbeam");
                canvas.loadSprite(41, "/data/beam", 13);

                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(61, "/pics/2323captain");
                canvas.loadSprite(61, "/data/captain", 30);

                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(19, "/pics/2323water");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(9, "/pics/2323nostroke");
                canvas.drawProgress(canvas.helpLines[36], 0);
                canvas.loadImage(10, "/pics/2323stroke");
                canvas.drawProgress(canvas.helpLines[36], 0);
                prefix = "2323";
                break;
        }

        // Загружаем иконки
        canvas.loadImage(50, "/pics/" + prefix + "ico_bigbomb");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(51, "/pics/" + prefix + "ico_bomb");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(52, "/pics/" + prefix + "ico_sub");
        canvas.drawProgress(canvas.helpLines[36], 0);

        // Устанавливаем начальные координаты и размеры элементов
        this.inset4 = (canvas.canvasWidth - (this.boardSize * this.cellHeight + (this.boardSize - 1))) >> 1;
        this.inset5 = canvas.canvasHeight - (this.boardSize * this.cellHeight + (this.boardSize - 1)) - 2 - 10;
        this.inset6 = this.inset4;
        this.inset8 = 12;
        this.boxWidth2 = (canvas.canvasWidth / 3) + 10 + 5;

        // Загружаем спрайты для кораблей
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(boardX2 + 2, "/pics/" + prefix + "ship2h");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(boardX2 + 12, "/pics/" + prefix + "ship2v");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(boardX2 + 3, "/pics/" + prefix + "ship3h");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(boardX2 + 13, "/pics/" + prefix + "ship3v");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(boardX2 + 4, "/pics/" + prefix + "ship4h");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(boardX2 + 14, "/pics/" + prefix + "ship4v");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(boardX2 + 5, "/pics/" + prefix + "ship5h");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(boardX2 + 15, "/pics/" + prefix + "ship5v");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(20, "/pics/" + prefix + "explosion");
        canvas.drawProgress(canvas.helpLines[36], 0);
    }

    // Метод загрузки главного меню
    final void loadMenuAssets() {
        // Рисуем начальный экран с анимацией загрузки
        canvas.clearScreen();
        canvas.drawBob(80, canvas.centerX, canvas.canvasHeight, canvas.mode);
        canvas.drawBob(81, canvas.centerX, 0, canvas.cursorIndex);

        // Устанавливаем количество шагов для прогресс-бара
        canvas.progressTotal = 13;
        canvas.clipDepth = 0;
        canvas.drawProgress(canvas.helpLines[36], 0);

        loadCapNames();
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.drawProgress(canvas.helpLines[36], 0);

        canvas.loadImage(this.fontIndex + 3, "/pics/choice1");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(this.fontIndex + 4, "/pics/choice2");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(this.fontIndex + 5, "/pics/choice3");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(this.fontIndex + 6, "/pics/grid");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(16, "/pics/menu_up");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(17, "/pics/menu_down");
        canvas.drawProgress(canvas.helpLines[36], 0);

        // Загружаем изображения для выбора режимов
        canvas.loadImage(this.fontIndex + 7, "/pics/gamemode01");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(this.fontIndex + 8, "/pics/gamemode02");
        canvas.drawProgress(canvas.helpLines[36], 0);
        canvas.loadImage(this.fontIndex + 9, "/pics/gamemode03");
        canvas.drawProgress(canvas.helpLines[36], 0);
    }

    // Метод для загрузки настроек пользователя
    final void loadSettings2() {
        canvas.openRecordStore("TBSett");
        if (canvas.getRecordCount(canvas.recordStore) == 0) {
            this.mode = 0;
            canvas.volume = 100;
            this.playerName = canvas.helpLines[25] + " 1";
            this.helpAvailable = true;

        } else {
            this.mode = Integer.parseInt(canvas.readRecord(1));
            canvas.volume = Integer.parseInt(canvas.readRecord(2));
            this.playerName = canvas.readRecord(3);

            if (canvas.readRecord(4).compareTo("true") == 0) {
                this.helpAvailable = true;
            } else {
                this.helpAvailable = false;
            }
        }
        canvas.closeRecordStore();
    }

    // Метод для загрузки прогресса игры
    final void loadStoryState() {
        if (this.debugLog) {
            System.out.println("LoadStoryState");
        }
        canvas.clipDepth = 0;
        canvas.progressTotal = 12;

        // Загружаем настройки
        loadSettings2();
        canvas.drawProgress("", -30);
        canvas.openRecordStore("TBSett");
        int index = 0;

        // Загружаем данные игры
        canvas.drawProgress("", -30);
        this.gameModality = Integer.parseInt(canvas.readRecord(6));

        canvas.drawProgress("", -30);
        this.aiLevel = Integer.parseInt(canvas.readRecord(7));

        canvas.drawProgress("", -30);
        this.boardStyle = Integer.parseInt(canvas.readRecord(8));

        canvas.drawProgress("", -30);

        // Загружаем имена
        this.players[0].playerName = canvas.readRecord(9);
        canvas.drawProgress("", -30);
        this.players[1].playerName = canvas.readRecord(10);

        canvas.drawProgress("", -30);
        this.currentPlayer2 = Integer.parseInt(canvas.readRecord(11));

        canvas.drawProgress("", -30);
        this.aiDifficulty = Integer.parseInt(canvas.readRecord(12));

        canvas.drawProgress("", -30);
        this.players[0].level = Integer.parseInt(canvas.readRecord(13));

        canvas.drawProgress("", -30);
        this.players[1].level = Integer.parseInt(canvas.readRecord(14));

        canvas.closeRecordStore();
        canvas.drawProgress("", -30);
    }

    public final void runGame() {
        canvas.resetTimer();
        canvas.initSinTables();

        // Инициализация игры
        canvas.lastSoundSlot = 0;
        canvas.progressCounter = canvas.canvasHeight;

        canvas.loadResourceIndex("/pics/battleship.res");

        canvas.initSound(1, true);

        // Начальное изображение
        canvas.loadImage(81, "/pics/title");
        canvas.loadImage(80, "/pics/splash");

        // Загрузка главного меню
        loadMenuAssets();

        // Инициализация игры
        initGame();

        this.exitRequested = false;
        this.hasWon = false;
        this.boardMovement = false;
        this.allSunk = false;
        this.isVertical = false;
        this.boardReady = false;
        this.inputMode2 = false;
        this.isPlayer = false;
        this.exitMenu = false;
        this.offset = false;
        this.dirOffset = 0;
        this.currentPlayer2 = 1;
        this.menuChoice = 1;

        // Загрузка настроек
        loadSettings2();

        canvas.playSound(1, "/sound/battleship.mid", "audio/midi");

        canvas.screenMode = this.gameScreen;
        canvas.screenMode = this.gameScreen;
        animateScreenTransition();

        canvas.screenMode = this.savedMode;
        animateScreenTransition();
        canvas.screenMode = this.directionNorth;

        // Главный цикл меню
        while (!this.exitRequested) {
            runMenuLoop2();
        }

        // Выключаем звук и выходим
        canvas.setSoundOn(1, false);
        canvas.playLoop(1, 0, 0, 0);
        destroyApp(false);
    }

    // Главное меню
    final void runMenuLoop2() {
        while (!this.isVertical) {
            canvas.setSoundOn(1, true);
            canvas.graphics.setColor(0, 0, 0);
            canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);

            // Рисуем верхнюю и нижнюю панели меню
            canvas.drawBob(16, canvas.centerX, 0, canvas.cursorIndex);
            canvas.drawBob(17, canvas.centerX, canvas.canvasHeight, canvas.mode);

            // Перерисовываем центр меню
            canvas.graphics.setClip(0, canvas.getBobHeight(16), canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - canvas.getBobHeight(16));
            canvas.drawBob(81, canvas.centerX, canvas.centerY, canvas.mode);

            // Рисуем полосу с названием пункта меню
            canvas.graphics.setColor(255, 255, 255);
            canvas.graphics.drawLine(0, canvas.canvasHeight - canvas.getBobHeight(17) - 61, canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - 61);
            canvas.graphics.drawLine(0, canvas.canvasHeight - canvas.getBobHeight(17) - 40, canvas.canvasWidth, canvas.canvasHeight - canvas.getBobHeight(17) - 40);
            canvas.graphics.setColor(36, 90, 114);
            canvas.graphics.fillRect(0, canvas.canvasHeight - canvas.getBobHeight(17) - 60, canvas.canvasWidth, 20);
            canvas.graphics.setColor(255, 255, 255);
            canvas.setFont(0, 1, 8);
            canvas.drawText(0, canvas.centerX, canvas.canvasHeight - canvas.getBobHeight(17) - 55, canvas.helpLines[this.menuChoice], 0);

            // Рисуем стрелки выбора: у первого пункта нет левой, у последнего нет правой
            switch (this.menuChoice) {
                case 1:
                    drawSideMarkers(10, canvas.canvasHeight - canvas.getBobHeight(17) - 53, false, true, 255, 255, 255);
                    break;
                case 5:
                    drawSideMarkers(10, canvas.canvasHeight - canvas.getBobHeight(17) - 53, true, false, 255, 255, 255);
                    break;
                default:
                    drawSideMarkers(10, canvas.canvasHeight - canvas.getBobHeight(17) - 53, true, true, 255, 255, 255);
                    break;
            }

            animateScreenTransition();

            if (canvas.screenMode == this.gameScreen) {
                updateMainMenu();
            }
            redrawFrame();
            canvas.frameDelay(110);
        }
    }

    // Определение максимального числа
    final int max(int first, int second) {
        return first > second ? first : second;
    }

    // Определение минимального числа
    final int min(int first, int second) {
        return first < second ? first : second;
    }

    // Значение от 1 до amplitude + 1, колеблющееся по синусу от текущего времени
    final int randomOffset(int amplitude, boolean useAbsolute, int speed) {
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

        wave = 1 + wave * amplitude / 128;
        return wave;
    }

    // Перемещение курсора размещения с учётом ориентации корабля и границ поля
    final void moveSelection(int direction) {
        if (direction == dirUp) {
            switch (this.cellSprite) {
                case 0:
                    if (this.cursorCol2 > (this.boardSize - 1) / 2) {
                        if ((this.boardSize - 1) - this.cursorCol2 > 2) {
                            this.direction = this.dirUp;
                        }
                    } else if (this.cursorCol2 > 2) {
                        this.direction = this.dirUp;
                    }
                    break;

                case 1:
                    if ((this.direction == this.dirUp | this.direction == this.dirDown)) {
                        switch (this.direction) {
                            case 1:
                                if (this.cursorRow2 > 1) {
                                    --this.cursorRow2;
                                }
                                break;

                            case 3:
                                if (this.cursorRow2 > 0) {
                                    --this.cursorRow2;
                                }
                                break;
                        }
                    } else if (this.cursorRow2 > 3) {
                        --this.cursorRow2;
                    }
                    break;
            }
        }

        if (direction == dirRight) {
            switch (this.cellSprite) {
                case 0:
                    if (this.cursorRow2 > (this.boardSize - 1) / 2) {
                        if ((this.boardSize - 1) - this.cursorRow2 > 2) {
                            this.direction = this.dirRight;
                        }
                    } else if (this.cursorRow2 > 2) {
                        this.direction = this.dirRight;
                    }
                    break;

                case 1:
                    if ((this.direction == this.dirUp | this.direction == this.dirDown)) {
                        if (this.cursorCol2 < this.boardSize - 1 - 3) {
                            ++this.cursorCol2;
                        }
                    } else {
                        switch (this.direction) {
                            case 2:
                                if (this.cursorCol2 < this.boardSize - 1 - 1) {
                                    ++this.cursorCol2;
                                }
                                break;

                            case 4:
                                if (this.cursorCol2 < this.boardSize - 1) {
                                    ++this.cursorCol2;
                                }
                                break;
                        }
                    }
                    break;
            }
        }

        if (direction == dirDown) {
            switch (this.cellSprite) {
                case 0:
                    if (this.cursorCol2 > (this.boardSize - 1) / 2) {
                        if ((this.boardSize - 1) - this.cursorCol2 > 2) {
                            this.direction = this.dirDown;
                        }
                    } else if (this.cursorCol2 > 2) {
                        this.direction = this.dirDown;
                    }
                    break;

                case 1:
                    if ((this.direction == this.dirUp | this.direction == this.dirDown)) {
                        switch (this.direction) {
                            case 1:
                                if (this.cursorRow2 < this.boardSize - 1) {
                                    ++this.cursorRow2;
                                }
                                break;

                            case 3:
                                if (this.cursorRow2 < this.boardSize - 1 - 1) {
                                    ++this.cursorRow2;
                                }
                                break;
                        }
                    } else if (this.cursorRow2 < this.boardSize - 1 - 3) {
                        ++this.cursorRow2;
                    }
                    break;
            }

        }

        if (direction == dirLeft) {
            switch (this.cellSprite) {
                case 0:
                    if (this.cursorRow2 > (this.boardSize - 1) / 2) {
                        if ((this.boardSize - 1) - this.cursorRow2 > 2) {
                            this.direction = this.dirLeft;
                        }
                    } else if (this.cursorRow2 > 2) {
                        this.direction = this.dirLeft;
                    }
                    break;

                case 1:
                    if ((this.direction == this.dirUp | this.direction == this.dirDown)) {
                        if (this.cursorCol2 > 3) {
                            --this.cursorCol2;
                        }
                    } else {
                        switch (this.direction) {
                            case 2:
                                if (this.cursorCol2 > 0) {
                                    --this.cursorCol2;
                                }
                                break;

                            case 4:
                                if (this.cursorCol2 > 1) {
                                    --this.cursorCol2;
                                }
                                break;
                        }
                    }
                    break;
            }
        }
    }

    final void nudgeCursor(int keyDirection) {
        // Сдвигаем курсор, не подходя к краям поля ближе чем на две клетки
        if (keyDirection == dirUp && this.cursorRow2 > 2) {
            --this.cursorRow2;
        }

        if (keyDirection == dirRight && this.cursorCol2 < this.boardSize - 1 - 2) {
            ++this.cursorCol2;
        }

        if (keyDirection == dirDown && this.cursorRow2 < this.boardSize - 1 - 2) {
            ++this.cursorRow2;
        }

        if (keyDirection == dirLeft && this.cursorCol2 > 2) {
            --this.cursorCol2;
        }

    }

    final void pressDirection(int dir) {
        if (dir == dirUp) {
            switch (this.cellSprite) {
                case 0:
                    this.direction = dirUp;
                    setStartCursor();
                    break;

                case 1:
                    // Если корабль не дошёл до верхней границы
                    if (((this.cursorRow2 > 0 ? 1 : 0) & (this.direction != 3 ? 1 : 0)) != 0) {
                        --this.cursorRow2;
                    }
                    break;
            }
        }

        if (dir == dirRight) {
            switch (this.cellSprite) {
                case 0:
                    this.direction = dirRight;
                    setStartCursor();
                    break;

                case 1:
                    // Если корабль не дошёл до правого края
                    if (((this.cursorCol2 < this.boardSize - 1 ? 1 : 0) & (this.direction != 4 ? 1 : 0)) != 0) {
                        ++this.cursorCol2;
                    }
                    break;
            }
        }

        if (dir == dirDown) {
            switch (this.cellSprite) {
                case 0:
                    this.direction = dirDown;
                    setStartCursor();
                    break;

                case 1:
                    // Если корабль не дошёл до нижней границы
                    if (((this.cursorRow2 < this.boardSize - 1 ? 1 : 0) & (this.direction != 1 ? 1 : 0)) != 0) {
                        ++this.cursorRow2;
                    }
                    break;
            }
        }

        if (dir == dirLeft) {
            switch (this.cellSprite) {
                case 0:
                    this.direction = dirLeft;
                    setStartCursor();
                    return;

                case 1:
                    // Если корабль не дошёл до левого края
                    if (((this.cursorCol2 > 0 ? 1 : 0) & (this.direction != 2 ? 1 : 0)) != 0) {
                        --this.cursorCol2;
                    }
                    break;
            }
        }

    }

    // Метод для отображения текста
    final void drawTextLines(int x, int y, String[] lines, int startIndex) {
        canvas.graphics.setColor(50, 50, 50);
        canvas.setFont(0, 0, 8);

        if (((this.comboCount2 == 0 ? 1 : 0) | (this.comboCount2 == 1 ? 1 : 0)) != 0) {
            // Одна или две строки с начала массива
            for (int line = 0; line <= this.comboCount2; ++line) {
                canvas.drawText(0, x, y + 4 + canvas.getFontHeight() * line, lines[line], 1);
            }
        } else {
            // Две строки начиная с startIndex
            canvas.drawText(0, x, y + 4, lines[0 + startIndex], 1);
            canvas.drawText(0, x, y + 4 + canvas.getFontHeight(), lines[1 + startIndex], 1);
        }
    }

    // Отладочный вывод поля игрока
    final void dumpBoard(int player) {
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
}

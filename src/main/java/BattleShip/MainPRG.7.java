package BattleShip;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {
	boolean animating;
	int currentPlayer;
	int turnCount;
	int cellIndex;
	int frameCount2;
	boolean paused2;
	int menuIndex;
	int boardX2;
	int animStep2;
	int bottomMargin;
	int phase;
	int cellWidth;
	int cellHeight;
	int boxWidth2;
	int clipX;
	boolean[] hitFlags;
	int cursorCol;
	boolean hasTarget;
	int[] counts;
	int[] cellRows;
	int[] cellCols;
	int cursorRow;
	int currentShipIdx;
	boolean gameOver;
	boolean firstMove;
	long lastShotTime;
	int hitStreak;
	int cellValue;
	boolean dirty;
	int cpuHits;
	int KEYUNPRESSED;
	GameState[] players;
	int boxX;
	int boxY;
	int blinkFrame;
	boolean paused;
	long animStartTime;
	int lastFireCell;
	int cellSpacingX;
	int bannerHeight;
	public GameCanvas canvas;
	boolean debugLog;
	int animFrame;
	int frameCount;
	boolean isAnimating;
	int boxX2;
	int boxY2;
	boolean started;
	boolean hasWon;
	long[] timestamps;
	int frameLimit;
	int nextScreen;
	int stepX;
	int stepY;
	boolean visible;
	int selection;
	int clipHeight;
	int clipWidth;
	int stage;
	int aiLevel;
	int boardX;
	int boardY;
	int boardStyle;
	static int boardSize = 13;
	int cpuSlot;
	int cursorIndex;
	int KEYBACK;
	int KEYFIRE2;
	int KEYFIRE;
	int KEYDOWN2;
	int KEYDOWN;
	int KEYPRESSED;
	int lastAction;
	int resetCounterC;
	int downRun;
	boolean attackPending;
	int savedX;
	int savedY;
	int opponentIndex;
	boolean introDone;
	boolean gotHit;
	boolean aiEnabled;
	int lastDirection;
	int comboCount2;
	int KEYMENU;
	int KEYCANCEL;
	int lineHeight;
	int probabilityMap[][];
	int hitMap[][];
	int missMap[][];
	int shipMap[][];
	int markedCount;
	int pixelX;
	int pixelY;
	int direction;
	boolean animDone;
	int cellSprite;
	int cursorCol2;
	int cursorRow2;
	int gameScreen;
	int fireLimit;
	int effectFrame;
	boolean[] cellFlags;
	boolean flashing;
	boolean animStarted;
	int drawIndex;
	long effectStamp;
	int[] cellRows2;
	int[] cellCols2;
	long effectStart;
	boolean muted;
	int borderWidth;
	int boxWidth;
	boolean helpAvailable;
	int headerRow;
	int headerCol;
	int footerRow;
	boolean roundOver;
	boolean foundCell;
	int activeSide = 1;
	int[] cellIndexes;
	long[] cellTimes;
	int cellCount;
	int displayRow;
	int frameCol;
	int fireCountdown;
	int markerIndex;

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
					fireCountdown = 1;
				}
			}
		}
		if (this.animStarted & this.effectFrame == 6) {
			this.animating = true;
			this.players[this.currentPlayer].placing = true;
			this.savedX = this.pixelX;
			this.savedY = this.pixelY;
			switch (this.direction) {
				case 1: // '\001'
					this.pixelX = this.boardX + this.cellWidth * this.cursorCol2 + this.cursorCol2;
					this.pixelY = this.boardY + this.cellHeight * this.cursorRow2 + this.cursorRow2;
					this.cellFlags[0] = true;
					if (fireCountdown != 1) {
						for (drawIndex = 2; drawIndex <= fireCountdown; drawIndex++) {
							this.canvas.drawBobCell(41, 27, this.pixelX + this.cellWidth / 2,
									this.pixelY + 10 + (drawIndex - 2) * this.canvas.getBobHeight(41), 0, 0);
							this.canvas.drawBobCell(41, 26, this.pixelX + this.cellWidth / 2,
									this.pixelY + 10 + (drawIndex - 1) * this.canvas.getBobHeight(41), 0, 0);
						}

					} else
						this.canvas.drawBobCell(41, 26, this.pixelX + this.cellWidth / 2, this.pixelY + 10, 0, 0);
					cellFlags[fireCountdown] = true;
					break;

				case 2: // '\002'
					this.pixelX = this.boardX + this.cellWidth * (this.cursorCol2 + 1) + this.cursorCol2;
					this.pixelY = this.boardY + this.cellHeight * this.cursorRow2 + this.cursorRow2;
					this.cellFlags[0] = true;
					if (fireCountdown != 1) {
						for (drawIndex = 2; drawIndex <= fireCountdown; drawIndex++) {
							this.canvas.drawBobCell(42, 42, this.pixelX - 10 - (drawIndex - 2) * (this.canvas.getBobWidth(42) / 4), this.pixelY + this.cellHeight / 2, 0, 0);
							this.canvas.drawBobCell(42, 43, this.pixelX - 10 - (drawIndex - 1) * (this.canvas.getBobWidth(42) / 4), this.pixelY + this.cellHeight / 2, 0, 0);
						}
					} else {
						this.canvas.drawBobCell(42, 43, this.pixelX - 10, this.pixelY + this.cellHeight / 2, 0, 0);
					}
					cellFlags[fireCountdown] = true;
					break;

				case 3: // '\003'
					this.pixelX = this.boardX + this.cellWidth * this.cursorCol2 + this.cursorCol2;
					this.pixelY = this.boardY + this.cellHeight * (this.cursorRow2 + 1) + this.cursorRow2;
					this.cellFlags[0] = true;
					if (fireCountdown != 1) {
						for (drawIndex = 2; drawIndex <= fireCountdown; drawIndex++) {
							this.canvas.drawBobCell(41, 29, this.pixelX + this.cellWidth / 2,
									this.pixelY - 10 - (drawIndex - 2) * this.canvas.getBobHeight(41), 0, 0);
							this.canvas.drawBobCell(41, 28, this.pixelX + this.cellWidth / 2,
									this.pixelY - 10 - (drawIndex - 1) * this.canvas.getBobHeight(41), 0, 0);
						}

					} else
						this.canvas.drawBobCell(41, 28, this.pixelX + this.cellWidth / 2, this.pixelY - 10, 0, 0);
					cellFlags[fireCountdown] = true;
					break;

				case 4: // '\004'
					this.pixelX = this.boardX + this.cellWidth * (this.cursorCol2 + 1) + this.cursorCol2;
					this.pixelY = this.boardY + this.cellHeight * this.cursorRow2 + this.cursorRow2;
					if (fireCountdown != 1) {
						for (drawIndex = 2; drawIndex <= fireCountdown; drawIndex++) {
							this.canvas.drawBobCell(42, 41, this.pixelX + 10 + (drawIndex - 1)
									* (this.canvas.getBobWidth(41) / 4), this.pixelY + this.cellHeight / 2, 0, 0);
							this.canvas.drawBobCell(42, 40, this.pixelX + 10 + (drawIndex - 2)
									* (this.canvas.getBobWidth(41) / 4), this.pixelY + this.cellHeight / 2, 0, 0);
						}

					} else
						this.canvas.drawBobCell(42, 41, this.pixelX + 10, this.pixelY + this.cellHeight / 2, 0, 0);
					cellFlags[fireCountdown] = true;

					break;
			}
			this.pixelX = this.savedX;
			this.pixelY = this.savedY;
			if (System.currentTimeMillis() >= this.effectStamp + 250L) {
				this.effectStamp = System.currentTimeMillis();
				fireCountdown++;
				if (fireCountdown == 10) {
					this.animStarted = false;
					this.flashing = true;
					this.effectFrame--;
					this.effectFrame--;
				}
			}

		}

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
			this.nextScreen = 9;
			resetCounters();
			this.roundOver = true;
			this.players[this.currentPlayer].hits = 0;
			this.animating = false;
			this.players[this.currentPlayer].placing = false;
			this.turnCount = 0;
		}
		return;
	}

	final void drawTrail() {
		int j = this.cursorCol2;
		int k = this.cursorRow2;

		int l = 0;
		for (int i1 = 0; i1 < 10; i1++) {
			l = players[opponentIndex].board[j][k];
			if ((l == 0) | (l >= 2) & (l <= 5))
				this.canvas.drawBob(36 + this.cellSprite, this.boardX + this.cellWidth * j + j - 1, this.boardY
						+ this.cellHeight * k + k - 1, this.canvas.textSpacing);
			switch (this.direction) {
				default:
					break;

				case 1: // '\001'
					k++;
					break;

				case 2: // '\002'
					j--;
					break;

				case 3: // '\003'
					k--;
					break;

				case 4: // '\004'
					j++;
					break;
			}
		}

	}

	final void drawPiece(int x, int y, int frame) {
		x++;
		y++;

		int j = (this.canvas.absolute(frame / 10)) - 2;
		int k = (this.canvas.absolute(frame)) / 10;
		int l = (this.boardX2 + k) + 10 * players[opponentIndex].shipSizes[j];
		int i1 = (this.boardX + this.cellWidth * (x - 1)) + (x - 1);
		int cp1 = (this.boardY + this.cellHeight * (y - 1)) + (y - 1);
		if (players[opponentIndex].shipSizes[k - 2] != activeSide) {
			this.canvas.drawBob(l, i1 + this.probabilityMap[boardStyle - 1][k - 2], cp1 + hitMap[boardStyle - 1][k - 2] - k + 2,
					this.canvas.textSpacing);
			return;
		} else {
			this.canvas.drawBob(l, i1 + this.missMap[boardStyle - 1][k - 2], cp1 + this.shipMap[boardStyle - 1][k - 2] - k + 2,
					this.canvas.textSpacing);
			return;
		}
	}

	final void drawDialogBox() {
		int x = this.canvas.centerX - this.canvas.getStringWidth(this.canvas.helpLines[12] + " 0 " + this.canvas.helpLines[13]) / 2 - 6;
		int y = this.canvas.centerY - 4;
		int width = this.canvas.getStringWidth(this.canvas.helpLines[12] + " 0 " + this.canvas.helpLines[13]) + 12;
		this.canvas.setFont(0, 1, 8);
		this.canvas.graphics.setColor(100, 100, 100);
		this.canvas.graphics.fillRoundRect(x, y, width, this.canvas.getFontHeight() + 8, 50, 50);
		this.canvas.graphics.setColor(250, 250, 250);
		this.canvas.graphics.fillRoundRect(x + 2, y + 2, width - 4, this.canvas.getFontHeight() + 4, 20, 20);
		this.canvas.graphics.setColor(0, 0, 0);
		this.canvas.drawText(0, this.canvas.centerX, this.canvas.centerY + 2, this.canvas.helpLines[12] + " 0 " + this.canvas.helpLines[13], 0);
	}

	final void drawOutlinedText(int x, int y, String s, int anchor) {
		int sin = this.canvas.sin((int) ((System.currentTimeMillis() / 10L) % 360L));
		this.canvas.graphics.setColor(255 - this.canvas.absolute(sin), 0, 0);
		this.canvas.drawText(0, x - 1, y, s, anchor);
		this.canvas.drawText(0, x + 1, y, s, anchor);
		this.canvas.drawText(0, x, y - 1, s, anchor);
		this.canvas.drawText(0, x, y + 1, s, anchor);
	}

	final void animateShipSlide() {
		if (!this.canvas.drawEnabled)
			return;
		this.canvas.pushClip();
		this.canvas.graphics.setClip(this.clipX, this.phase, this.clipWidth, this.clipHeight);
		this.canvas.drawBobCell(44, 17 + this.footerRow, this.headerRow, this.headerCol, 0, 0);
		if ((this.direction == 1) | (this.direction == 3)) {
			this.headerRow += this.cellWidth / 2;
			if (this.headerRow >= this.pixelX) {
				this.animating = true;
				this.players[this.currentPlayer].placing = true;
			}
			if ((this.headerRow - this.canvas.getBobWidth(43) / 4) > (this.canvas.canvasWidth - this.clipX)) {
				this.animDone = true;
				this.nextScreen = 9;
				resetCounters();
				this.roundOver = true;
				this.players[this.currentPlayer].score = 0;
				this.players[this.currentPlayer].hits = 0;
				this.animating = false;
				this.players[this.currentPlayer].placing = false;
				this.turnCount = 0;
			}

		} else {
			this.headerCol -= this.cellHeight / 2;
			if (this.headerCol <= this.pixelY) {
				this.animating = true;
				this.players[this.currentPlayer].placing = true;
			}
			if ((this.headerCol + this.canvas.getBobHeight(43)) < this.phase) {
				this.animDone = true;
				this.nextScreen = 9;
				resetCounters();
				this.roundOver = true;
				this.players[this.currentPlayer].score = 0;
				this.players[this.currentPlayer].hits = 0;
				this.animating = false;
				this.players[this.currentPlayer].placing = false;
				this.turnCount = 0;
			}
		}
		if (this.footerRow < 4)
			this.footerRow++;
		else
			this.footerRow = 1;
		this.canvas.popClip();
		return;
	}

	final void drawHeader(int x, int y) {
		this.canvas.setFont(0, 1, 8);
		if (this.frameCol == 3)
			this.canvas.graphics.setColor(255, 255, 0);
		else
			this.canvas.graphics.setColor(255, 255, 255);
		this.canvas.drawText(1, x, y, this.canvas.helpLines[3] + ":", 1);
		this.canvas.graphics.drawLine(x + 5, y + this.lineHeight * 2 + 6, this.canvas.canvasWidth - x - 5, y + this.lineHeight * 2 + 6);
		this.canvas.graphics.setColor(0, 0, 0);
		this.canvas.graphics.drawLine(x + 6, y + this.lineHeight * 2 + 5, this.canvas.canvasWidth - x - 4, y + this.lineHeight * 2 + 5);
		this.canvas.setFont(0, 0, 8);
		this.canvas.graphics.setColor(255, 255, 255);
		if (this.helpAvailable)
			this.canvas.drawText(1, this.canvas.canvasWidth - x, y + this.lineHeight, this.canvas.helpLines[41], -1);
		else
			this.canvas.drawText(1, this.canvas.canvasWidth - x, y + this.lineHeight, this.canvas.helpLines[42], -1);
		return;
	}

	final void drawFireAnimation(int x, int y) {
		if ((players[currentPlayer].level == 3) & players[currentPlayer].won) {
			for (this.markerIndex = 0; this.markerIndex < this.markedCount; this.markerIndex++) {
				if ((this.cellRows2[this.markerIndex] == x) & (this.cellCols2[this.markerIndex] == y)
						& this.cellFlags[this.markerIndex])
					players[opponentIndex].board[x][y] = 1;
			}

			return;
		}
		this.cellIndex = (boardSize - 1) * (y + 1) - (boardSize - 1 - x);
		if ((this.lastFireCell == this.cellIndex) | (this.lastFireCell == -1) | this.animating) {
			this.lastFireCell = this.cellIndex;
			int i1 = 0;
			int j1 = 0;
			int k1 = this.boardX + (this.cellWidth * x + x - 5);
			int l1 = this.boardY + (this.cellHeight * y + y - 5);
			this.canvas.graphics.setClip(k1, l1, 21, 21);
			this.canvas.drawBob(19, k1 - 21 * this.cellIndexes[this.cellIndex], l1, this.canvas.textSpacing);
			this.canvas.graphics.setClip(0, 0, this.canvas.canvasWidth, this.canvas.canvasHeight);
			if (System.currentTimeMillis() > this.cellTimes[this.cellIndex] + players[this.currentPlayer].misses) {
				this.cellTimes[this.cellIndex] = System.currentTimeMillis();
				if (this.cellIndexes[this.cellIndex] < this.cellCount) {
					this.cellIndexes[this.cellIndex]++;
					return;
				} else {
					this.cellIndexes[this.cellIndex] = 0;
					this.lastFireCell = -1;
					players[opponentIndex].board[x][y] = 1;
					advanceTurn();
					return;
				}
			}
		}
	}

	final boolean isSpecialOpponent() {
		if ((aiLevel == 1)
				& ((players[currentPlayer].playerName.compareTo("SKAPPA") == 0) | (players[currentPlayer].playerName.compareTo("INPETTO") == 0)))
			return true;
		else
			return false;
	}

	final void runMenuLoop() {
		if (!this.canvas.drawEnabled)
			return;
		while (!hasWon) {
			this.canvas.setSoundOn(1, true);
			this.canvas.graphics.setColor(50, 50, 50);
			this.canvas.graphics.fillRect(0, 0, this.canvas.canvasWidth, 15);
			this.canvas.graphics.fillRect(0, this.canvas.canvasHeight - 15, this.canvas.canvasWidth, this.canvas.canvasHeight - 15);
			this.canvas.graphics.setColor(0, 0, 0);
			this.canvas.graphics.fillRect(0, 15, this.canvas.canvasWidth, this.canvas.canvasHeight - 30);
			drawLabel();
			this.canvas.graphics.setColor(255, 255, 255);
			this.canvas.drawText(0, this.canvas.centerX, 2, this.canvas.helpLines[19], 0);
			this.canvas.drawText(0, 1, this.canvas.canvasHeight - this.canvas.getFontHeight() + 2, this.canvas.helpLines[16], 1);
			this.canvas.drawText(0, this.canvas.canvasWidth - 1 - this.canvas.getStringWidth(this.canvas.helpLines[18]),
					this.canvas.canvasHeight - this.canvas.getFontHeight() + 2, this.canvas.helpLines[18], 1);
			this.canvas.soundEnabled = false;
			handleMenuKeys();
			if (this.canvas.screenMode == this.gameScreen) {
				updateGameScreen();
			}
			redrawFrame();
			this.canvas.frameDelay(110);
		}
		this.cpuHits = 0;
		this.KEYUNPRESSED = 0;
	}

	final void runStateMachine() {
		this.gotHit = false;
		this.gameOver = false;
		do {
			// Leave once a move was made or no further target can be tried
			if (!((!this.gameOver) & (!this.gotHit))) {
				if (!this.gotHit) {
					findNextTarget(true);
					return;
				} else {
					pickRandomCell();
					return;
				}
			}
			switch (this.counts[this.cursorIndex]) {
				default:
					break;

				case 0: // '\0'
					if (tryMoveDown()) {
						this.gameOver = true;
						continue;
					}
					if (tryMoveUp()) {
						this.gameOver = true;
						continue;
					}
					if (players[this.currentPlayer].score > 0) {
						if (this.cursorIndex < this.cpuSlot - 1) {
							this.cursorIndex++;
							this.downRun = 0;
							this.resetCounterC = 0;
						} else {
							this.gotHit = true;
						}
					} else
						toggleFlag(this.cursorIndex);
					break;

				case 1: // '\001'
					if (tryMoveRight()) {
						this.gameOver = true;
						continue;
					}
					if (tryMoveLeft()) {
						this.gameOver = true;
						continue;
					}
					if (players[this.currentPlayer].score > 0) {
						if (this.cursorIndex < this.cpuSlot - 1) {
							this.cursorIndex++;
							this.downRun = 0;
							this.resetCounterC = 0;
						} else {
							this.gotHit = true;
						}
					} else
						toggleFlag(this.cursorIndex);
					break;

				case 2: // '\002'
					if (tryMoveDown()) {
						this.gameOver = true;
						continue;
					}
					if (tryMoveRight()) {
						this.gameOver = true;
						continue;
					}
					if (tryMoveUp()) {
						this.gameOver = true;
						continue;
					}
					if (tryMoveLeft())
						this.gameOver = true;
					else {
						this.gameOver = false;
						this.gotHit = true;
					}
					break;
			}
		} while (true);
	}

	final boolean hasHitCells() {
		for (int i = 0; i < boardSize; i++) {
			for (int j = 0; j < boardSize; j++) {
				int k = this.players[this.opponentIndex].board[i][j];
				if ((k >= 20) & (k <= 50)) {
					return true;
				}
			}

		}

		return false;
	}

	final void markCellHit(final int hitValue) {
		boolean hasHit = false;
		int i;
		int j = i = 0;
		for (; (i < boardSize) & !hasHit; i++) {
			for (; (j < boardSize) & !hasHit; j++) {
				if (this.players[this.opponentIndex].board[i][j] == hitValue) {
					this.players[this.opponentIndex].board[i][j] = -this.players[this.opponentIndex].board[i][j];
					hasHit = true;
				}
			}

			j = 0;
		}

	}

	final int indexOfNthChar(final String s, final int targetN, final char delim) {
		int pos = 0;
		int count = 0;
		for (int i = 0; (i < s.length()) & (count < targetN); i++) {
			if (s.charAt(i) == delim) {
				count++;
				if (count == targetN) {
					pos = i;
				}
			}
		}

		return pos;
	}

	final void configureLevel() {
		switch (this.boardStyle) {
			case 1: // '\001'
				this.cellCount = 7;
				this.frameLimit = 6;
				this.fireLimit = 3;
				this.cpuHits = 0;
				return;

			case 2: // '\002'
				this.cellCount = 7;
				this.frameLimit = 7;
				this.fireLimit = 3;
				this.cpuHits = 3;
				return;

			case 3: // '\003'
				this.cellCount = 5;
				this.frameLimit = 6;
				this.fireLimit = 6;
				this.cpuHits = 6;
				break;
		}
	}

	final String[] wrapText(final String text, final int width) {
		final String[] rows = new String[50];
		for (int i = 0; i < 50; i++) {
			rows[i] = "";
		}

		comboCount2 = 0;
		boolean done = false;
		int pos = 0;
		int wordIndex = 1;
		int endPos = indexOfNthChar(text, wordIndex, ' ');
		this.displayRow = 0;

		while (!done) {
			final String word = text.substring(pos, endPos);

			// A lone "*" ends the text; the digit before it is the display time in seconds
			if (word.compareTo("*") == 0) {
				menuIndex = Integer.parseInt(rows[comboCount2].substring(rows[comboCount2].length() - 1));
				menuIndex *= 1000;
				if (this.comboCount2 > 1) {
					this.displayRow = (comboCount2 + 2) / 2;
					menuIndex /= this.displayRow;
				} else {
					this.displayRow = 1;
				}
				rows[comboCount2] = rows[comboCount2].substring(0, rows[comboCount2].length() - 1);
				done = true;
			} else {
				if (this.canvas.getStringWidth(rows[comboCount2] + " " + word) > width - borderWidth) {
					this.comboCount2++;
				}
				rows[comboCount2] = rows[comboCount2] + " " + word;
				pos = endPos + 1;
				wordIndex++;
			}
			endPos = indexOfNthChar(text, wordIndex, ' ');
		}

		return rows;
	}

	final void resetTurnState() {
		this.lastAction = -1;
		this.cursorRow = -1;
		this.cursorCol = -1;
		foundCell = false;
		this.currentShipIdx = 0;
		cellValue = -1;
		this.lastShotTime = -1L;
		this.dirty = false;
		this.hitStreak = 0;
		this.hasTarget = false;
		this.firstMove = true;
		for (int i = 0; i < 10; i++) {
			this.cellRows[i] = -1;
			this.cellCols[i] = -1;
			this.counts[i] = -1;
			this.hitFlags[i] = false;
		}

	}

	final void setStartCursor() {
		switch (this.direction) {
			default:
				break;

			case 1: // '\001'
				this.cursorCol2 = (boardSize - 1) / 2;
				this.cursorRow2 = 0;
				break;

			case 2: // '\002'
				this.cursorCol2 = boardSize - 1;
				this.cursorRow2 = (boardSize - 1) / 2;
				break;

			case 3: // '\003'
				this.cursorCol2 = (boardSize - 1) / 2;
				this.cursorRow2 = boardSize - 1;
				break;

			case 4: // '\004'
				this.cursorCol2 = 0;
				this.cursorRow2 = (boardSize - 1) / 2;
				break;
		}
	}

	final void initGame() {
		this.probabilityMap = new int[3][4];
		this.hitMap = new int[3][4];
		this.missMap = new int[3][4];
		this.shipMap = new int[3][4];
		this.boardStyle = 1;
		this.canvas.readWrappedLine("/data/cap0" + Integer.toString(this.canvas.languageIndex) + ".dat", -1, -1, canvas.menuLabels, 0, 320);
		this.boxX = 4;
		this.boxY = 5;

		this.nextScreen = 0;
		this.players[0] = new GameState();
		this.players[1] = new GameState();
		this.KEYPRESSED = -1;
		this.KEYBACK = -2;
		this.KEYFIRE = -3;
		this.KEYDOWN2 = -4;
		this.KEYCANCEL = -6;
		this.KEYMENU = -7;
		this.KEYFIRE2 = -5;
		this.KEYDOWN = 42;
		this.cellWidth = 10;
		this.cellHeight = 10;
		this.cellSprite = 0;
		this.attackPending = false;
		this.muted = false;
		this.introDone = false;
		this.aiEnabled = true;
		this.lastDirection = 0;
		this.boxX2 = 0;
		this.boxY2 = 0;
		this.boxWidth = 0;
		initTables();
	}

	final void selectPlayers() {
		this.currentPlayer = 0;
		this.opponentIndex = 1;
	}

	final void initTables() {
		this.probabilityMap[0][0] = -1;
		this.hitMap[0][0] = -3;
		this.probabilityMap[0][1] = -1;
		this.hitMap[0][1] = -3;
		this.probabilityMap[0][2] = -4;
		this.hitMap[0][2] = -4;
		this.probabilityMap[0][3] = -1;
		this.hitMap[0][3] = -6;
		this.missMap[0][0] = -4;
		this.shipMap[0][0] = 0;
		this.missMap[0][1] = -4;
		this.shipMap[0][1] = 0;
		this.missMap[0][2] = -6;
		this.shipMap[0][2] = 1;
		this.missMap[0][3] = -10;
		this.shipMap[0][3] = 0;

		this.probabilityMap[1][0] = 0;
		this.hitMap[1][0] = 0;
		this.probabilityMap[1][1] = 0;
		this.hitMap[1][1] = 0;
		this.probabilityMap[1][2] = 0;
		this.hitMap[1][2] = 0;
		this.probabilityMap[1][3] = 1;
		this.hitMap[1][3] = 0;
		this.missMap[1][0] = 0;
		this.shipMap[1][0] = 0;
		this.missMap[1][1] = 0;
		this.shipMap[1][1] = 1;
		this.missMap[1][2] = 0;
		this.shipMap[1][2] = 2;
		this.missMap[1][3] = -2;
		this.shipMap[1][3] = 3;

		this.probabilityMap[2][0] = 1;
		this.hitMap[2][0] = -3;
		this.probabilityMap[2][1] = -1;
		this.hitMap[2][1] = -1;
		this.probabilityMap[2][2] = -4;
		this.hitMap[2][2] = -6;
		this.probabilityMap[2][3] = -2;
		this.hitMap[2][3] = 0;
		this.missMap[2][0] = -3;
		this.shipMap[2][0] = 1;
		this.missMap[2][1] = -2;
		this.shipMap[2][1] = 0;
		this.missMap[2][2] = -8;
		this.shipMap[2][2] = -2;
		this.missMap[2][3] = -3;
		this.shipMap[2][3] = 1;
		return;
	}

}

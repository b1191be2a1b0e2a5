package BattleShip;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet
  implements Runnable
{
  static int boardSize = 13;

  public Display display;
  public GameCanvas canvas;

  int HORIZONTAL = 0;

  int count;
  int[] counts;
  int boxWidth;
  int boxX;
  int boxY;
  int opponentIndex;
  int cellSpacingX;
  int bannerHeight;
  int currentPlayer;
  int shipIndex;
  int savedMode;
  boolean preparing;
  boolean cancelled;
  boolean roundOver;
  int roundWins;
  int spinOffset;
  int cancelKey;
  boolean[] hitFlags;
  boolean paused;
  int frameCount;
  int clipTop;
  int clipHeight;
  int clipWidth;
  int directionNorth;
  GameState[] players;
  int[] shipXs;
  int[] shipYs;

  public final void startApp()
  {
    try
    {
      display.setCurrent(canvas);
    } catch (Exception e) {
    }
  }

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

  final void clearMarks()
  {
    canvas.bobImages[1] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[9] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[10] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[11] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[19] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[36] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[37] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[38] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[40] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[41] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[42] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[43] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[44] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[61] = null; canvas.drawProgress(canvas.helpLines[36], 0);
    canvas.bobImages[98] = null; canvas.drawProgress(canvas.helpLines[36], 0);
  }

  final void redrawFrame()
  {
    if (canvas.hidden)
    {
      canvas.pushClip();
      showPauseScreen();
      canvas.popClip();
      canvas.nextScreen = directionNorth;
      canvas.resetTimer();
    }
    canvas.flush();
  }

  final void showPlacementScreen()
  {
    drawMessageBox(canvas.helpLines[11] + " " + canvas.helpLines[14], 0);

    // the message stays up for 15 frames before the banner screen runs
    this.roundWins += 1;
    if (this.roundWins != 15)
      return;
    if (canvas.wideScreen)
    {
      canvas.graphics.setClip(this.boxX - 2, this.boxY - 2, this.boxWidth + 4, canvas.getFontHeight() + 12);
      drawCursor(0, 0, false);
      drawBoard();
      canvas.graphics.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
    }
    this.players[this.currentPlayer].cellSpacingX = this.cellSpacingX;
    this.players[this.currentPlayer].bannerHeight = this.bannerHeight;
    this.roundWins = 0;
    this.roundOver = false;
    canvas.soundEnabled = false;
    canvas.nextScreen = this.savedMode;
    canvas.soundEnabled = false;
    animateScreenTransition();
    int ww = 0;

    int y = canvas.centerY - canvas.canvasHeight / 3 - canvas.getFontHeight() / 2 + 3;
    int y2 = canvas.centerY + canvas.canvasHeight / 3 - canvas.getFontHeight() / 2 + 3;

    int spinCounter = 0;
    int fade = 250 - (canvas.canvasWidth / 20 + 1) * 20;
    canvas.soundEnabled = true;

    while ((!canvas.isKeyHeld(48)) & (!canvas.isKeyHeld(this.cancelKey)) & (!canvas.isKeyHeld(53)))
    {
      animateScreenTransition();

      canvas.graphics.setColor(107, 107, 107);
      canvas.graphics.drawLine(0, y, ww - 1, y);
      canvas.graphics.setColor(82, 82, 82);
      canvas.graphics.fillRect(0, y + 1, ww, canvas.getFontHeight() + 4);
      canvas.graphics.setColor(214, 214, 214);
      canvas.graphics.drawLine(0, y + 1 + canvas.getFontHeight() + 4, ww - 1, y + 1 + canvas.getFontHeight() + 4);

      canvas.graphics.setColor(107, 107, 107);
      canvas.graphics.drawLine(canvas.canvasWidth - ww, y2, canvas.canvasWidth, y2);
      canvas.graphics.setColor(82, 82, 82);
      canvas.graphics.fillRect(canvas.canvasWidth - ww, y2 + 1, ww, canvas.getFontHeight() + 4);
      canvas.graphics.setColor(214, 214, 214);
      canvas.graphics.drawLine(canvas.canvasWidth, y2 + 1 + canvas.getFontHeight() + 4, canvas.canvasWidth, y2 + 1 + canvas.getFontHeight() + 4);

      if ((canvas.resourceLoaded) || (ww >= canvas.canvasWidth)) {
        canvas.setFont(0, 1, 16);
        drawOutlinedText(canvas.centerX, canvas.centerY - canvas.canvasHeight / 3, this.players[this.opponentIndex].playerName, 0);

        canvas.graphics.setColor(250, 250, 250);
        canvas.drawText(0, canvas.centerX, canvas.centerY - canvas.canvasHeight / 3, this.players[this.opponentIndex].playerName, 0);

        canvas.setFont(0, 1, 0);
        canvas.graphics.setColor(255, 255, 100);
        canvas.drawText(1, canvas.centerX, canvas.centerY + canvas.canvasHeight / 3, canvas.helpLines[14] + " " + Integer.toString(this.players[this.opponentIndex].level + 1), 0);
      }
      else {
        if (ww < canvas.canvasWidth)
          ww += 20;
        if (ww > canvas.canvasWidth) {
          ww = canvas.canvasWidth;
        }

        fade += 20;
      }

      canvas.setFont(0, 1, 8);

      canvas.graphics.setColor(fade, fade, fade);
      if (canvas.getStringWidth(canvas.helpLines[12] + " 0 " + canvas.helpLines[13]) < canvas.canvasWidth) {
        canvas.drawText(0, canvas.centerX, canvas.centerY - canvas.getFontHeight() / 2 + 1, canvas.helpLines[12] + " 0 " + canvas.helpLines[13], 0);
      }
      else {
        canvas.drawText(0, canvas.centerX, canvas.centerY, canvas.helpLines[12] + " 0", 0);

        canvas.drawText(0, canvas.centerX, canvas.centerY + canvas.getFontHeight() * 2 + 1, canvas.helpLines[13], 0);
      }

      if ((!canvas.isKeyHeld(48)) & (!canvas.isKeyHeld(this.cancelKey))) {
        redrawFrame();
        canvas.frameDelay(110);
      }
    }

    canvas.soundEnabled = false;

    canvas.clearKey(48);

    canvas.clearKey(this.cancelKey);

    canvas.clearKey(53);

    canvas.nextScreen = this.directionNorth;
  }

  final void loadSettings()
  {
    canvas.openRecordStore("TBSett");
    if (canvas.readRecord(5).compareTo("storytrue") == 0) {
      runStoryScreen();
    }
    canvas.closeRecordStore();
  }

  final void showIntro()
  {
    int spinCounter = 0;
    int ww = 0;
    int offset = 0;
    int y = canvas.centerY - canvas.canvasHeight / 3 - canvas.getFontHeight() / 2 + 3;
    int y2 = canvas.centerY + canvas.canvasHeight / 3 - canvas.getFontHeight() / 2 + 3;

    canvas.resetTimer();

    while ((!canvas.isKeyHeld(48)) & (!canvas.isKeyHeld(this.cancelKey))) {
      if (spinCounter < 250)
        spinCounter += 50;
      if (ww < canvas.canvasWidth)
        ww += 20;
      if (ww > canvas.canvasWidth) {
        ww = canvas.canvasWidth;
      }

      canvas.lastSoundSlot = (canvas.centerY - canvas.getBobHeight(16));
      canvas.progressCounter = (canvas.centerY + canvas.getBobHeight(17));
      canvas.graphics.setColor(173, 173, 173);
      canvas.graphics.fillRect(0, 0, canvas.canvasWidth, canvas.canvasHeight);

      canvas.drawBob(16, canvas.centerX, canvas.lastSoundSlot, canvas.cursorIndex);

      canvas.drawBob(17, canvas.centerX, canvas.progressCounter, canvas.mode);

      canvas.graphics.setColor(107, 107, 107);
      canvas.graphics.drawLine(0, y, ww - 1, y);
      canvas.graphics.setColor(82, 82, 82);
      canvas.graphics.fillRect(0, y + 1, ww, canvas.getFontHeight() + 4);
      canvas.graphics.setColor(214, 214, 214);
      canvas.graphics.drawLine(0, y + 1 + canvas.getFontHeight() + 4, ww - 1, y + 1 + canvas.getFontHeight() + 4);

      canvas.graphics.setColor(107, 107, 107);
      canvas.graphics.drawLine(canvas.canvasWidth - ww, y2, canvas.canvasWidth, y2);
      canvas.graphics.setColor(82, 82, 82);
      canvas.graphics.fillRect(canvas.canvasWidth - ww, y2 + 1, ww, canvas.getFontHeight() + 4);
      canvas.graphics.setColor(214, 214, 214);
      canvas.graphics.drawLine(canvas.canvasWidth, y2 + 1 + canvas.getFontHeight() + 4, canvas.canvasWidth, y2 + 1 + canvas.getFontHeight() + 4);

      canvas.setFont(0, 1, 16);
      drawOutlinedText(canvas.centerX, canvas.centerY - canvas.canvasHeight / 3, this.players[this.opponentIndex].playerName, 0);

      canvas.graphics.setColor(250, 250, 250);
      canvas.drawText(0, canvas.centerX, canvas.centerY - canvas.canvasHeight / 3, this.players[this.opponentIndex].playerName, 0);

      canvas.setFont(0, 1, 16);
      drawOutlinedText(canvas.centerX, canvas.centerY + canvas.canvasHeight / 3 - 1, this.players[this.opponentIndex].playerName, 0);

      canvas.graphics.setColor(250, 250, 250);
      canvas.drawText(0, canvas.centerX, canvas.centerY + canvas.canvasHeight / 3 - 1, this.players[this.opponentIndex].playerName, 0);

      canvas.setFont(0, 1, 8);

      canvas.graphics.setColor(spinCounter, spinCounter, spinCounter);
      canvas.drawText(0, canvas.centerX, canvas.centerY - canvas.getFontHeight() / 2 + 1, canvas.helpLines[12] + " 0", 0);

      redrawFrame();
      canvas.frameDelay(110);
    }
    canvas.clearKey(48);

    canvas.clearKey(this.cancelKey);
  }

  final void placeShip(int col, int row, int size, int direction)
  {
    for (int i = 0; i < size; i++) {
      if (direction == this.HORIZONTAL)
        this.players[this.opponentIndex].grid[(col + i)][row] = size;
      else {
        this.players[this.opponentIndex].grid[col][(row + i)] = size;
      }
      this.players[this.opponentIndex].shipDirections[(size - 2)] = direction;
      this.players[this.opponentIndex].shipSizes[(size - 2)] = size;
    }
  }

  final void updateShipCells(int col, int row, int size, int direction, int playerIdx, boolean remove)
  {
    this.players[playerIdx].shipDirections[(size - 2)] = direction;
    for (int i = 0; i < size; i++)
      if (direction == this.HORIZONTAL)
      {
        if (remove)
          this.players[playerIdx].grid[(col + i)][row] = 0;
        else
          this.players[playerIdx].grid[(col + i)][row] = size;
      }
      else if (remove)
        this.players[playerIdx].grid[col][(row + i)] = 0;
      else {
        this.players[playerIdx].grid[col][(row + i)] = size;
      }
    if ((!remove) && (this.shipIndex < 3))
    {
      this.shipIndex += 1;
      this.shipXs[this.shipIndex] += 1;
      this.shipXs[this.shipIndex] = (boardSize >> 1);
      this.shipYs[this.shipIndex] = (boardSize >> 1);
    }
  }

  public final void run() {
    runGame();
  }
}

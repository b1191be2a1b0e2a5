/*
 * Holds mutable game state: a 15 by 15 integer board, turn and shot flags, counters, eight-entry
 * shot arrays and four-slot ship arrays, which the constructor resets to zero, false or empty.
 */
package BattleShip;

final class GameState
{
  int[][] board = new int[15][15];

  boolean shotsLanding;

  boolean aiming;

  boolean specialLaunched;

  int commander;

  int shipsAfloat;

  int shotsAimed;

  int[] cellsUnderShots;

  int specialCells;

  int specialFrameDelay;

  int largestShipAfloat;

  int[] shotXs;

  int[] shotYs;

  int specialCount = 0;

  String playerName;

  int turnNumber;

  int[] shipHealth;

  int[] shipOrientations;

  int savedCursorX;

  int savedCursorY;

  boolean specialAvailable = false;

  boolean extraTurn;


  GameState()
  {
    aiming = false;
    specialLaunched = false;
    shotsLanding = false;
    extraTurn = false;
    // The chained assignment evaluates right to left, so all six counters end at 0.
    specialFrameDelay = specialCells = largestShipAfloat = commander = shipsAfloat = shotsAimed = 0;
    cellsUnderShots = new int[8];
    // shotXs and shotYs share the length eight of cellsUnderShots.
    shotXs = new int[8];
    shotYs = new int[8];
    playerName = "";
    // shipHealth and shipOrientations both have four entries.
    shipHealth = new int[4];
    shipOrientations = new int[4];
    turnNumber = savedCursorX = savedCursorY = 0;
  }
}

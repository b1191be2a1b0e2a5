package BattleShip;

final class GameState
{
  int[][] board = new int[15][15];

  boolean placing;

  boolean started;

  boolean won;

  int level;

  int turn;

  int score;

  int[] shotResults;

  int hits;

  int misses;

  int shipsSunk;

  int[] shotRows;

  int[] shotCols;

  int count = 0;

  String playerName;

  int selectedShip;

  int[] shipHealth;

  int[] shipSizes;

  int row;

  int col;

  boolean ready = false;

  boolean horizontal;


  GameState()
  {
    started = false;
    won = false;
    placing = false;
    horizontal = false;
    misses = hits = shipsSunk = level = turn = score = 0;
    shotResults = new int[8];
    shotRows = new int[8];
    shotCols = new int[8];
    playerName = "";
    shipHealth = new int[4];
    shipSizes = new int[4];
    selectedShip = row = col = 0;
  }
}

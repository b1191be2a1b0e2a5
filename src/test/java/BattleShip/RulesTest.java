package BattleShip;

import static BattleShip.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest {

    @Test
    public void theCpusRandomFleetNeverOverlapsNorLeavesTheBoard() {
        mainMenu();
        game.selectPlayers();
        int[][] board = game.players[1].board;
        // 300 random fleets, each laid on a freshly cleared board.
        for (int round = 0; round < 300; round++) {
            game.clearBoard(1);
            game.placeShipsRandomly();
            for (int size = 2; size <= 5; size++) {
                assertEquals(size, count(board, size, size));
                int x = 0;
                int y = 0;
                // Scanning x first, then y, finds the ship's first cell, so the rest of it runs
                // toward +x or +y.
                while (board[x][y] != size) {
                    if (++y == 15) {
                        y = 0;
                        x++;
                    }
                }
                // A same-sized right neighbour can only be the same ship, as each size occurs
                // once.
                boolean flat = x + 1 < 15 && board[x + 1][y] == size;
                for (int i = 0; i < size; i++) {
                    assertEquals(size, flat ? board[x + i][y] : board[x][y + i]);
                    assertTrue((flat ? x + i : y + i) < MainPRG.boardSize);
                }
            }
        }
    }

    @Test(timeout = 60000)
    public void theCpusHuntAfterAHitFollowsTheShipsAxis() {
        mainMenu();
        // a flat ship hit twice: the next shot goes on along the row of hits
        assertEquals(5 * 100 + 5, hunt(new int[][] {{3, 5, 40}, {4, 5, 40}, {5, 5, 4}, {6, 5, 4}}));
        // an upright ship: along its column
        assertEquals(3 * 100 + 7, hunt(new int[][] {{3, 5, 40}, {3, 6, 40}, {3, 7, 4}, {3, 8, 4}}));
        // the far end already missed: the other end
        assertEquals(2 * 100 + 5, hunt(new int[][] {{2, 5, 3}, {3, 5, 30}, {4, 5, 30}, {5, 5, 1}}));
        // one lone hit: a neighbour
        int next = hunt(new int[][] {{8, 8, 20}, {8, 9, 2}});
        // The next shot is one step away, across or down.
        assertEquals(1, Math.abs(next / 100 - 8) + Math.abs(next % 100 - 8));
        // no hit: from a random cell the walk goes on to a free cell, also past a shot first column and last row
        game.clearBoard(0);
        for (int i = 0; i < MainPRG.boardSize; i++) {
            game.players[0].board[i][0] = 1;
            game.players[0].board[MainPRG.boardSize - 1][i] = 1;
        }
        // The walk starts at (boardSize-1, 0), a cell already shot, and must go on to a free cell,
        // marked 99 once chosen.
        game.cpuX = MainPRG.boardSize - 1;
        game.cpuY = 0;
        game.findNextTarget(false);
        assertEquals(99, game.players[0].board[game.cpuX][game.cpuY]);
    }

    /** The CPU (player 2) chooses its first shot at player 1's board holding these {x, y, value} cells; returns x*100+y. */
    static int hunt(int[][] cells) {
        game.currentPlayer = 1;
        game.opponentIndex = 0;
        game.clearBoard(0);
        for (int i = 0; i < 4; i++) {
            // Every ship starts at full health, sizes 2 to 5.
            game.players[0].shipHealth[i] = i + 2;
        }
        for (int[] cell : cells) {
            game.players[0].board[cell[0]][cell[1]] = cell[2];
        }
        game.players[1].shotsAimed = 0;
        game.resetTurnState();
        game.collectHitRuns();
        game.chooseNextShot();
        // The chosen cell must also be the first shot the CPU queues.
        assertEquals(game.cpuX * 100 + game.cpuY, game.players[1].shotXs[0] * 100 + game.players[1].shotYs[0]);
        return game.cpuX * 100 + game.cpuY;
    }

    @Test
    public void multiTapCyclesAKeysLettersAndStartsANewOneAfterAPause() {
        mainMenu();
        String text = "";
        // Five presses of key '2' cycle through A, B, C, 2 and Ç, each replacing the last.
        for (String expected : new String[] {"A", "B", "C", "2", "\u00c7"}) {
            canvas.keyPressed(50);
            text = canvas.handleTextInput(text);
            assertEquals(expected, text);
        }
        // A different key starts a new letter at once.
        canvas.keyPressed(51);
        text = canvas.handleTextInput(text);
        assertEquals("\u00c7D", text);
        // Ten calls without a key press let the pause pass, so the same key starts a new letter.
        for (int i = 0; i < 10; i++) {
            text = canvas.handleTextInput(text);
        }
        canvas.keyPressed(51);
        text = canvas.handleTextInput(text);
        assertEquals("\u00c7DD", text);
        canvas.clearKeysOnRelease = true;
    }
}

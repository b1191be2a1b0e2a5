/*
 * Plays quick games through the Phone helpers: the setup screens, ship placement, a battle against
 * the CPU, two players taking turns, and leaving a match with '#'. Most tests reach player 1's
 * placement with quickGame, then use placeFleetAndStart, untilTurnOf and fireAt and read the
 * boards of game.players directly. The assertions show the cell values in use: 0 for water, 2 to 5
 * for a ship of that size, 1 for a miss, ten times the size for a hit, and 99 or more while a shot
 * is aimed but has not landed.
 */
package BattleShip;

import static BattleShip.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class QuickGameTest {

    @Test
    public void setUpTakesModePlayersATypedNameEraAndCommander() throws Exception {
        mainMenu();
        tap(FIRE);
        waitScreen("gameModeScreen");
        tap(RIGHT);
        assertEquals(2, game.gameModality);
        tap(LEFT);
        assertEquals(1, game.gameModality);
        tap(FIRE);
        waitScreen("playerCountScreen");
        tap(DOWN);
        assertEquals(2, game.playerCount);
        tap(UP);
        assertEquals(1, game.playerCount);
        tap(FIRE);
        waitScreen("enterPlayerName");
        // Each LEFT erases one character, so the default name is emptied first.
        while (game.playerName.length() > 0) {
            tap(LEFT);
        }
        // With multi-tap, key 50 pressed twice gives B, 54 once gives M and 51 once gives D; the
        // LEFT after that erases the D, so "BM" is kept, also in record 3.
        tap(50);
        tap(50);
        tap(54);
        tap(51);
        assertEquals("BMD", game.playerName);
        tap(LEFT);
        tap(SOFT_RIGHT);
        waitScreen("eraSelectScreen");
        assertEquals("BM", game.players[0].playerName);
        assertEquals("CPU", game.players[1].playerName);
        assertEquals("BM", MenuTest.record(3));

        tap(RIGHT);
        assertEquals(2, game.currentEra);
        tap(FIRE);
        waitScreen("commanderScreen");
        tap(RIGHT);
        assertEquals(2, game.players[0].commander);
        tap(FIRE);
        waitScreen("deploymentScreen");
        assertNotEquals(2, game.players[1].commander);
    }

    @Test
    public void placementPutsShipsWhereMovedAndTurnedRefusesOverlapAndUndoes() {
        quickGame(1, 1, 1);
        int[][] board = game.players[0].board;
        // After these two FIREs the first ship, of size 5, stands upright in column 6, rows 6 to
        // 10.
        tap(FIRE);
        tap(FIRE);
        for (int y = 6; y <= 10; y++) {
            assertEquals(5, board[6][y]);
        }
        // Turned flat, ship 1 would overlap that ship, so the FIRE is refused: placementStep stays
        // 2 and cell 7,6 stays water.
        tap(KEY_7);
        assertEquals(game.HORIZONTAL, game.shipOrientations[1]);
        tap(FIRE);
        assertEquals(2, game.placementStep);
        assertEquals(0, board[7][6]);

        moveTo(() -> game.shipYs[1], 2, UP, DOWN);
        tap(FIRE);
        assertEquals(3, game.placementStep);
        for (int x = 6; x <= 9; x++) {
            assertEquals(4, board[x][2]);
        }
        // SOFT_LEFT takes back the last ship, lowering placementStep and clearing its cells; the
        // next FIRE puts it back in the same place.
        tap(SOFT_LEFT);
        assertEquals(2, game.placementStep);
        assertEquals(0, count(board, 4, 4));
        tap(FIRE);
        assertEquals(4, count(board, 4, 4));

        moveTo(() -> game.shipXs[2], 1, LEFT, RIGHT);
        tap(FIRE);
        moveTo(() -> game.shipXs[3], 11, LEFT, RIGHT);
        tap(FIRE);
        assertEquals(5, game.placementStep);
        assertEquals(5, count(board, 5, 5));
        assertEquals(3, count(board, 3, 3));
        assertEquals(2, count(board, 2, 2));
        assertEquals(2, board[11][7]);
    }

    @Test
    public void battleAgainstTheCpuMarksShotsSinksShipsAndEndsWithTheFleet() {
        quickGame(1, 1, 1);
        placeFleetAndStart();
        untilTurnOf(0);
        int[][] cpu = game.players[1].board;
        // Four ships afloat give 8 shots: one miss, both cells of the size-2 ship, four of the
        // five cells of the size-5 ship, and a second miss.
        assertEquals(8, game.players[0].shipsAfloat * MainPRG.shotsPerShip);
        int water = 0;
        // The first water cell of row 12 is a sure miss; the second search starts past it, so no
        // cell is shot twice.
        while (cpu[water][12] != 0) {
            water++;
        }
        fireAt(water, 12);
        int fives = 0;
        int[] two = null;
        int[] five = null;
        for (int x = 0; x < 13; x++) {
            for (int y = 0; y < 13; y++) {
                if (cpu[x][y] == 2) {
                    fireAt(x, y);
                    two = new int[] {x, y};
                }
                if (cpu[x][y] == 5 & fives < 4) {
                    fireAt(x, y);
                    fives++;
                    five = new int[] {x, y};
                }
            }
        }
        int water2 = water + 1;
        while (cpu[water2][12] != 0) {
            water2++;
        }
        fireAt(water2, 12);
        assertEquals(8, game.players[0].shotsAimed);
        waitFor(() -> game.roundOver, "the shots to land", 60000);
        assertEquals(1, cpu[water][12]);
        // After four hits the size-5 ship stays afloat while the size-2 ship sinks, leaving 3
        // ships.
        assertEquals(50, cpu[five[0]][five[1]]);
        assertEquals(1, count(cpu, -20, -20));
        assertEquals(20, cpu[two[0]][two[1]]);
        assertEquals(3, game.players[1].shipsAfloat);

        untilTurnOf(0);
        int[][] mine = game.players[0].board;
        // two shots per ship afloat, or the pattern of the CPU's special weapon when it used it
        int shots = game.players[1].specialAvailable ? 6 : SpecialWeaponTest.PATTERN[game.players[1].commander - 1];
        assertEquals(shots, count(mine, 1, 1) + count(mine, 20, 50) + count(mine, -50, -20));

        sinkCpuFleet();
        passMessagesUntil(() -> onScreen("mainMenuScreen"), "the main menu");
        assertEquals(0, game.players[1].shipsAfloat);
        assertEquals(0, count(cpu, 2, 5));
    }

    @Test
    public void twoPlayersPlaceInTurnAndFireInTurn() {
        quickGame(2, 1, 1);
        placeFleetAndStart();
        waitFor(() -> screen().equals("showPlayerSwitch"), "the switch-player screen", 30000);
        assertEquals("Player 2", game.players[game.opponentIndex].playerName);
        tap(KEY_0);
        waitFor(() -> onScreen("deploymentScreen") && depth("deploymentScreen") == 2, "player 2's placement", 30000);
        placeFleetAndStart();
        // 14 is 2+3+4+5, the cells of player 2's whole fleet.
        assertEquals(14, count(game.players[1].board, 2, 5));

        untilTurnOf(0);
        // Player 1's eight shots along row 0 use up that turn and hand it to player 2.
        for (int x = 0; x < 8; x++) {
            fireAt(x, 0);
        }
        untilTurnOf(1);
        assertEquals(0, game.opponentIndex);
        fireAt(0, 0);
        assertEquals(1, game.players[1].shotsAimed);
        // Aiming raises the cell to 99 or more; KEY_7 withdraws the shot and the mark.
        assertTrue(game.players[0].board[0][0] >= 99);
        tap(KEY_7);
        assertEquals(0, game.players[1].shotsAimed);
        assertTrue(game.players[0].board[0][0] < 99);
    }

    @Test
    public void hashAsksToQuitNoReturnsToTheBattleYesToTheMainMenu() {
        quickGame(1, 1, 1);
        placeFleetAndStart();
        untilTurnOf(0);
        // '#' opens the quit prompt, where SOFT_LEFT answers No and SOFT_RIGHT answers Yes; only
        // Yes sets leaveMatch.
        tap(KEY_HASH);
        assertFalse(game.quitPromptDone);
        tap(SOFT_LEFT);
        waitFor(() -> onScreen("runMatch") && game.quitPromptDone, "the battle", 10000);
        assertFalse(game.leaveMatch);
        tap(KEY_HASH);
        tap(SOFT_RIGHT);
        waitScreen("mainMenuScreen");
        assertTrue(game.leaveMatch);
    }
}

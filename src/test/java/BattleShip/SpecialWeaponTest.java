/*
 * Checks the commanders' special weapons: the player's weapon in each era, the CPU's weapon for
 * every era and commander, and the reach check on an aim. While a weapon is aimed, its cells read
 * 200 to 205. PATTERN gives the number of cells each commander's weapon covers, for commanders 1
 * to 3, and QuickGameTest uses it too.
 */
package BattleShip;

import static BattleShip.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SpecialWeaponTest {
    static final int[] PATTERN = {9, 7, 10};

    @Test
    public void eachCommandersWeaponMarksItsPatternAndLandsInItsEra() {
        for (int era = 1; era <= 3; era++) {
            // The commander follows the era, so each of the three weapons is fired once, each in
            // its own era.
            final int commander = era;
            quickGame(1, era, commander);
            placeFleetAndStart();
            untilTurnOf(0);
            int[][] cpu = game.players[1].board;
            moveTo(() -> game.cursorX, 6, LEFT, RIGHT);
            moveTo(() -> game.cursorY, 6, UP, DOWN);
            tap(KEY_7);
            assertTrue(game.players[0].aiming);
            // Commanders 2 and 3 take one more FIRE than commander 1 before the weapon is fired.
            if (commander != 1) {
                tap(FIRE);
            }
            tap(FIRE);
            waitFor(() -> screen().equals("showMessage"), "the fire message", 10000);
            assertEquals(PATTERN[commander - 1], count(cpu, 200, 205));
            if (commander == 1) {
                // Commander 1's pattern is a cross of radius 2 around 6,6: 5 cells in the row plus
                // 5 in the column, sharing the centre, make 9.
                for (int d = -2; d <= 2; d++) {
                    assertTrue(cpu[6 + d][6] >= 200 & cpu[6][6 + d] >= 200);
                }
            }
            // Commander 3 covers 10 of the 13 cells of one line, row or column, through the
            // target.
            if (commander == 3) {
                int inColumn = 0;
                int inRow = 0;
                for (int i = 0; i < 13; i++) {
                    inColumn += cpu[game.targetX][i] >= 200 ? 1 : 0;
                    inRow += cpu[i][game.targetY] >= 200 ? 1 : 0;
                }
                assertEquals(10, Math.max(inColumn, inRow));
            }
            passMessagesUntil(() -> game.roundOver & !game.players[0].specialLaunched, "the weapon to land");
            // Once the weapon lands, no aim marks remain and each pattern cell has become a miss
            // or a hit; specialAvailable then stays false.
            assertEquals(0, count(cpu, 99, 205));
            assertEquals(PATTERN[commander - 1], count(cpu, 1, 1) + count(cpu, 20, 50) + count(cpu, -50, -20));
            assertFalse(game.players[0].specialAvailable);
        }
    }

    @Test
    public void theCpusWeaponsMarkTheSamePatternsInEachEra() {
        mainMenu();
        // The CPU, player 2, fires at player 1's board, and clearing the board each time counts
        // only that weapon's marks.
        game.currentPlayer = 1;
        game.opponentIndex = 0;
        for (int era = 1; era <= 3; era++) {
            for (int commander = 1; commander <= 3; commander++) {
                game.currentEra = era;
                game.clearBoard(0);
                game.players[1].commander = commander;
                game.runAiStrategy();
                assertEquals(PATTERN[commander - 1], count(game.players[0].board, 200, 205));
            }
        }
    }

    @Test
    public void anAimOutOfTheWeaponsReachIsRefusedWithItsMessage() {
        mainMenu();
        game.selectPlayers();
        game.cursorY = 6;
        game.players[0].commander = 1;
        game.cursorX = 1;
        assertFalse(game.isAimValid());
        assertEquals(8, game.pendingMessage);
        // pendingMessage is zeroed so that each check sees only its own message.
        game.pendingMessage = 0;
        game.players[0].commander = 2;
        game.cursorX = 2;
        assertFalse(game.isAimValid());
        assertEquals(8, game.pendingMessage);
        game.pendingMessage = 0;
        game.players[0].commander = 3;
        game.cursorX = 0;
        assertTrue(game.isAimValid());
        assertEquals(0, game.pendingMessage);
        assertTrue(canvas.lineCache[8 - 1].startsWith("Can't aim there!"));
    }
}

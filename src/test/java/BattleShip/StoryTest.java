/*
 * Plays story mode from the menu: commander, name, the first chapter's text, a battle won against
 * the CPU, then the next chapter. A restart then offers to load the saved game. The save is
 * checked both in the TBSett records and in the state of the new MIDlet.
 */
package BattleShip;

import static BattleShip.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StoryTest {

    @Test
    public void storyTellsAChapterSavesAWonBattleAndContinuesFromItAtTheNextStart() throws Exception {
        mainMenu();
        tap(FIRE);
        waitScreen("gameModeScreen");
        tap(RIGHT);
        tap(FIRE);
        waitScreen("commanderScreen");
        tap(FIRE);
        waitScreen("enterPlayerName");
        tap(SOFT_RIGHT);
        waitScreen("storyScreen");
        assertEquals("1603: Pirates raid", game.lines[0]);
        String name = game.players[0].playerName;
        tap(FIRE);
        waitScreen("deploymentScreen");
        placeFleetAndStart();
        untilTurnOf(0);
        // In story mode the CPU takes its commander's captain name.
        assertEquals(game.captainNames[game.players[1].commander - 1], game.players[1].playerName);

        sinkCpuFleet();
        passMessagesUntil(() -> onScreen("storyScreen"), "the next chapter");
        assertEquals("1603: The pirate admiral", game.lines[0]);
        assertEquals("storytrue", MenuTest.record(5));
        assertEquals("1", MenuTest.record(8));
        assertEquals(name, MenuTest.record(9));
        assertEquals("2", MenuTest.record(11));
        assertEquals("1", MenuTest.record(12));

        tap(SOFT_LEFT);
        waitScreen("mainMenuScreen");
        // Four presses from item 1 reach item 5, Exit, which exitGame requires.
        for (int i = 0; i < 4; i++) {
            tap(RIGHT);
        }
        MenuTest.exitGame();
        start();
        tap(FIRE);
        waitScreen("gameModeScreen");
        tap(RIGHT);
        tap(FIRE);
        waitScreen("showLoadStoryPrompt");
        // SOFT_RIGHT at the prompt loads the save, so chapter 2, progress 1, era 1 and the same
        // name come back.
        tap(SOFT_RIGHT);
        waitScreen("deploymentScreen");
        assertEquals(2, game.storyChapter);
        assertEquals(1, game.storyProgress);
        assertEquals(1, game.currentEra);
        assertEquals(name, game.players[0].playerName);
    }
}

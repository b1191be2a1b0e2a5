/*
 * Drives the real MIDlet through the Phone helpers to check the main menu, its help and about
 * scrollers, the options screen, and how the canvas loads text and images. Each test first calls
 * mainMenu, which starts the MIDlet if none is running and leaves it on item 1. exitGame ends the
 * MIDlet from item 5. The start() that follows builds a new MIDlet over the same record store,
 * which is how saved options are read back.
 */
package BattleShip;

import static BattleShip.Phone.*;
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    @Test
    public void startShowsTheLanguageWheelThenTheMainMenuWithItsTexts() {
        mainMenu();
        assertTrue(wheelShown);
        assertEquals("New game", canvas.texts[game.menuChoice]);
        assertEquals(1, game.menuChoice);

        // a text that arrives a few bytes per read gives the same lines
        String[] lines = new String[100];
        // Reading the whole text once in the usual way gives the reference lines and their count.
        canvas.readWrappedLine("/lang01.txt", -1, -1, lines, 0, 1000);
        int count = canvas.lineCount;
        canvas.openStream("/lang01.txt");
        // Capping every read at 7 bytes makes readLine join lines that arrive split across many
        // small buffers.
        canvas.resourceStream = new FilterInputStream(canvas.resourceStream) {
            public int read(byte[] buffer) throws IOException {
                return super.read(buffer, 0, 7);
            }
        };
        for (int i = 0; i < count; i++) {
            assertEquals(lines[i], canvas.readLine());
        }
        canvas.releaseStream();
        // a missing text reads as empty, and an image without a palette chunk loads as it is in palette mode
        assertEquals("", canvas.readWrappedLine("/lang09.txt", 0, -1, new String[100], 0, 1000));
        assertEquals(2, canvas.createPalettedImage("/truecolor.png", canvas.paletteData).getWidth());
    }

    @Test
    public void mainMenuMovesThroughItsFiveItemsAndExitEndsTheMidlet() {
        mainMenu();
        // Six presses from item 1 would run past the last item, yet the choice ends at 5, so it
        // stops there instead of wrapping round.
        for (int i = 0; i < 6; i++) {
            tap(RIGHT);
        }
        assertEquals(5, game.menuChoice);
        tap(LEFT);
        assertEquals(4, game.menuChoice);
        tap(RIGHT);
        exitGame();
    }

    @Test
    public void helpAndAboutShowTheirFileAndReturnOnAKey() {
        mainMenu();
        // with music that failed to load, then loaded again
        canvas.loadSound(1, "/lang01.txt", "text/plain");
        // From item 1, two presses reach item 3, whose scroller shows 10 lines; one more press
        // reaches item 4, with 3 lines.
        tap(RIGHT);
        tap(RIGHT);
        assertEquals(10, scrollerLines());
        canvas.loadSound(1, "/sound/battleship.mid", "audio/midi");
        assertNotNull(canvas.soundPlayers[1]);
        tap(RIGHT);
        assertEquals(3, scrollerLines());
    }

    @Test
    public void optionsAreSavedBackKeepsTheStoredValueAndTheNextStartReadsIt() throws Exception {
        mainMenu();
        tap(RIGHT);
        tap(FIRE);
        waitScreen("optionsScreen");
        // difficulty is taken to be 0 or 1, and changed is the other value; for example, 0 gives 1
        // and a RIGHT press.
        int changed = 1 - game.difficulty;
        tap(changed == 1 ? RIGHT : LEFT);
        // SOFT_LEFT saves, so record 1 of TBSett then holds the new value as decimal text.
        tap(SOFT_LEFT);
        waitScreen("mainMenuScreen");
        assertEquals(Integer.toString(changed), record(1));

        tap(FIRE);
        waitScreen("optionsScreen");
        tap(changed == 1 ? LEFT : RIGHT);
        assertEquals(1 - changed, game.difficulty);
        // SOFT_RIGHT leaves without saving, so difficulty goes back to the stored value.
        tap(SOFT_RIGHT);
        waitScreen("mainMenuScreen");
        assertEquals(changed, game.difficulty);

        for (int i = 0; i < 3; i++) {
            tap(RIGHT);
        }
        exitGame();
        start();
        assertEquals(changed, game.difficulty);
    }

    /** Opens the scroller of the chosen menu item; it must close on a key well before it would end by itself. */
    static int scrollerLines() {
        // Zeroing the count first keeps the wait from passing on the count left by an earlier
        // text.
        canvas.lineCount = 0;
        tap(FIRE);
        waitFor(() -> screen().equals("showScroller") && canvas.lineCount > 0, "the scroller", 10000);
        int lines = canvas.lineCount;
        tap(FIRE);
        waitFor(() -> onScreen("mainMenuScreen"), "the main menu after the key", 3000);
        return lines;
    }

    static void exitGame() {
        // The next start() replaces the game field, so the instance being ended is kept here.
        MainPRG ended = game;
        assertEquals(5, game.menuChoice);
        tap(FIRE);
        waitFor(() -> !ended.gameThread.isAlive(), "the MIDlet to end", 30000);
        assertNotSame(ended, MIDletBridge.getCurrentMIDlet());
    }

    static String record(int id) throws Exception {
        // The store is opened without being created, so a missing store fails; the finally closes
        // it even if reading the record throws.
        RecordStore store = RecordStore.openRecordStore("TBSett", false);
        try {
            return new String(store.getRecord(id));
        } finally {
            store.closeRecordStore();
        }
    }
}

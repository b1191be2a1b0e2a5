package BattleShip;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs the real MIDlet headless in MicroEmulator, presses its keys the way a player does and tells which screen is up. */
final class Phone {
    /**
     * The negative values are the emulator's codes for arrows, fire and soft keys; the KEY_ values
     * are the character codes of '0', '5', '7' and '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_0 = 48, KEY_5 = 53, KEY_7 = 55, KEY_HASH = 35;

    // the game's screen loops; the deepest one on the game thread's stack is the screen shown
    static final List<String> SCREENS = Arrays.asList("selectLanguage", "mainMenuScreen", "gameModeScreen", "playerCountScreen",
            "enterPlayerName", "eraSelectScreen", "commanderScreen", "deploymentScreen", "runMatch", "storyScreen", "optionsScreen",
            "showScroller", "showPlayerSwitch", "showTurnOver", "showLoadStoryPrompt", "showFleetSunkScreen", "showMessage");

    static MainPRG game;
    static BattleCanvas canvas;
    static boolean wheelShown;

    /** Starts the MIDlet (again, after it ended), keeping the phone's record store, and reaches the main menu. */
    static synchronized void start() {
        // All tests share one running MIDlet, and start does nothing while its thread is alive.
        if (game != null && game.gameThread.isAlive()) {
            return;
        }
        final Object old = MIDletBridge.getCurrentMIDlet();
        // This is null on the first start; otherwise the store manager of the ended run is set
        // again below so that saved records survive.
        final RecordStoreManager store = old == null ? null : MIDletBridge.getRecordStoreManager();
        // Headless.main does not return while the MIDlet runs, so it gets its own thread.
        new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "BattleShip.MainPRG"})).start();
        // The new MIDlet must differ from the one that ended, or the test would keep using the old
        // instance.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MainPRG && MIDletBridge.getCurrentMIDlet() != old, "the MIDlet", 30000);
        game = (MainPRG) MIDletBridge.getCurrentMIDlet();
        canvas = game.canvas;
        if (store != null) {
            ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(store);
        }
        waitFor(() -> screen().equals("selectLanguage"), "the language wheel", 30000);
        wheelShown = true;
        // FIRE picks the language on the wheel.
        tap(FIRE);
        waitScreen("mainMenuScreen");
    }

    /** The main menu, reached from wherever the last test left the game the way '#' and Yes do it: every loop unwinds. */
    static void mainMenu() {
        start();
        if (!screen().equals("mainMenuScreen")) {
            // With these flags set, the screen loops leave by themselves; screens that wait for a
            // key get one below.
            game.resetFlags();
            canvas.curtainMode = game.curtainOpening;
            // This gives up after 30 s, and then the waitScreen below reports the failure with the
            // game's state.
            for (long end = System.currentTimeMillis() + 30000; !onScreen("mainMenuScreen") && System.currentTimeMillis() < end; ) {
                pressIfHeldBy("showTurnOver", "showPlayerSwitch", "showFleetSunkScreen", "showScroller", "showMessage", "showLoadStoryPrompt");
            }
        }
        waitScreen("mainMenuScreen");
        // Menu choices start at 1, so every test begins on the first item.
        while (game.menuChoice > 1) {
            tap(LEFT);
        }
    }

    static String screen() {
        // getStackTrace lists the innermost call first, so the first match is the deepest loop. ""
        // means no screen loop is on the stack.
        for (StackTraceElement frame : game.gameThread.getStackTrace()) {
            if (SCREENS.contains(frame.getMethodName())) {
                return frame.getMethodName();
            }
        }
        return "";
    }

    /**
     * Counts nested calls of a loop, e.g. 2 while the second player's placement runs inside the
     * first's.
     */
    static int depth(String screen) {
        int n = 0;
        for (StackTraceElement frame : game.gameThread.getStackTrace()) {
            if (frame.getMethodName().equals(screen)) {
                n++;
            }
        }
        return n;
    }

    static boolean onScreen(String screen) {
        // A screen counts as shown only once curtainMode is back to 0.
        return screen().equals(screen) && canvas.curtainMode == 0;
    }

    static void waitScreen(String screen) {
        waitFor(() -> onScreen(screen), screen, 30000);
    }

    /**
     * Polls every 10 ms; on timeout the message carries the screen and turn state to show where
     * the game stopped.
     */
    static void waitFor(BooleanSupplier condition, String what, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + screen() + ", player " + game.currentPlayer
                        + ", cursor " + game.cursorX + "," + game.cursorY + ", round over " + game.roundOver + ", message " + game.pendingMessage + ")");
            }
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses a key until the game takes it (clears it), then lets it go. */
    static void tap(int key) {
        canvas.keyPressed(key);
        // The key is held until the game clears it, so the press is seen however slow the game
        // loop is.
        waitFor(() -> !canvas.isKeyHeld(key), "key " + key + " to be taken", 10000);
        canvas.keyReleased(key);
        sleep(30);
    }

    /** Holds a key that moves something until the value has moved by one, then lets it go. */
    static void step(int key, IntSupplier value) {
        int before = value.getAsInt();
        canvas.keyPressed(key);
        // A movement key is judged by the value it moves, not by the key being cleared.
        waitFor(() -> value.getAsInt() != before, "key " + key + " to move", 10000);
        canvas.keyReleased(key);
        sleep(20);
    }

    static void moveTo(IntSupplier value, int target, int lessKey, int moreKey) {
        while (value.getAsInt() != target) {
            // If the target can't be reached, the 10 s timeout in step fails the test.
            step(value.getAsInt() > target ? lessKey : moreKey, value);
        }
    }

    static void pressIfHeldBy(String... screens) {
        if (Arrays.asList(screens).contains(screen())) {
            // 0 and FIRE go together because each waiting screen takes one or the other; they are
            // held for 150 ms.
            canvas.keyPressed(KEY_0);
            canvas.keyPressed(FIRE);
            sleep(150);
            canvas.keyReleased(KEY_0);
            canvas.keyReleased(FIRE);
        }
        sleep(30);
    }

    /** Quick game from the main menu up to player 1's placement: players 1 or 2, era 1-3, commander 1-3. */
    static void quickGame(int players, int era, int commander) {
        mainMenu();
        tap(FIRE);
        waitScreen("gameModeScreen");
        tap(FIRE);
        waitScreen("playerCountScreen");
        if (players == 2) {
            tap(DOWN);
        }
        tap(FIRE);
        waitScreen("enterPlayerName");
        tap(SOFT_RIGHT);
        if (players == 2) {
            // Waits until the second name screen shows "Player 2", so the next SOFT_RIGHT isn't
            // taken by the first screen.
            waitFor(() -> onScreen("enterPlayerName") && "Player 2".equals(game.playerName), "player 2's name", 30000);
            tap(SOFT_RIGHT);
        }
        waitScreen("eraSelectScreen");
        for (int i = 1; i < era; i++) {
            tap(RIGHT);
        }
        tap(FIRE);
        chooseCommander(1, commander);
        if (players == 2) {
            chooseCommander(2, commander);
        }
        waitScreen("deploymentScreen");
    }

    static void chooseCommander(int screens, int commander) {
        // The second player's commander screen runs inside the first's, so screens is the nesting
        // depth, 1 or 2.
        waitFor(() -> onScreen("commanderScreen") && depth("commanderScreen") == screens, "the commander screen", 30000);
        for (int i = 1; i < commander; i++) {
            tap(RIGHT);
        }
        tap(FIRE);
    }

    /** Places the four ships upright side by side at columns 1, 4, 7 and 10, then starts the battle. */
    static void placeFleetAndStart() {
        // If the help text is shown at the start, FIRE closes it before the first ship moves.
        if (game.showHelpText & game.helpOnStart) {
            tap(FIRE);
        }
        for (int ship = 0; ship < 4; ship++) {
            final int index = ship;
            // Columns 1, 4, 7 and 10 keep the upright ships 3 apart, so they never overlap.
            moveTo(() -> game.shipXs[index], 1 + 3 * ship, LEFT, RIGHT);
            tap(FIRE);
        }
        // placementStep is 5 after all four ships are placed.
        waitFor(() -> game.placementStep == 5, "the fleet placed", 10000);
        tap(FIRE);
        // Depth 2 means the second player's placement has begun inside the first's.
        waitFor(() -> !screen().equals("deploymentScreen") || depth("deploymentScreen") == 2, "the battle or the next player", 30000);
    }

    /** After the start of a battle: passes the help scroller, messages, the "press 0" box and turn banners until the player is to fire. */
    static void untilTurnOf(int player) {
        // The player is to fire only when no message or opponent view is up, no shot or weapon is
        // landing, and shots are left: shotsAimed < shipsAfloat * shotsPerShip.
        passMessagesUntil(() -> onScreen("runMatch") && game.currentPlayer == player && !game.roundOver && game.pendingMessage == 0
                && !game.showOpponent && !game.players[player].shotsLanding && !game.players[player].specialLaunched
                && game.players[player].shotsAimed < game.players[player].shipsAfloat * MainPRG.shotsPerShip, "player " + player + "'s turn");
    }

    static void passMessagesUntil(BooleanSupplier condition, String what) {
        // 120 s in all, enough for several turns of the CPU.
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + screen() + ")");
            }
            // 0 closes the opponent's board.
            if (game.showOpponent & onScreen("runMatch")) {
                tap(KEY_0);
            }
            pressIfHeldBy("showScroller", "showMessage", "showPlayerSwitch");
            // Turn banners are passed only while the round is not over.
            if (screen().equals("showTurnOver") && !game.roundOver) {
                tap(KEY_0);
            }
        }
    }

    /** Fires one shot of the player on turn at a cell of the board under fire. */
    static void fireAt(int x, int y) {
        moveTo(() -> game.cursorX, x, LEFT, RIGHT);
        moveTo(() -> game.cursorY, y, UP, DOWN);
        tap(KEY_5);
    }

    /** The cells of a board holding a value from..to. */
    static int count(int[][] board, int from, int to) {
        int n = 0;
        // Counts over the whole 15x15 array, not just the playing area.
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 15; y++) {
                if (board[x][y] >= from & board[x][y] <= to) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Plays the human's turns against the CPU, firing only at the CPU's ships, until its fleet is sunk. */
    static void sinkCpuFleet() {
        // Ship cells hold the ship's size, 2 to 5.
        while (count(game.players[1].board, 2, 5) > 0 && !game.gameEnded) {
            untilTurnOf(0);
            int shots = game.players[0].shipsAfloat * MainPRG.shotsPerShip;
            // First the shots go at the CPU's ship cells in the 13x13 area.
            for (int x = 0; x < 13 && shots > 0; x++) {
                for (int y = 0; y < 13 && shots > 0; y++) {
                    int cell = game.players[1].board[x][y];
                    if (cell >= 2 & cell <= 5) {
                        fireAt(x, y);
                        shots--;
                    }
                }
            }
            // Shots left over go into water (0), starting from the far corner.
            for (int x = 12; x >= 0 && shots > 0; x--) {
                for (int y = 12; y >= 0 && shots > 0; y--) {
                    if (game.players[1].board[x][y] == 0) {
                        fireAt(x, y);
                        shots--;
                    }
                }
            }
            // Shots have landed when the round is over or the turn has passed.
            waitFor(() -> game.roundOver | game.currentPlayer != 0, "the shots to land", 60000);
        }
    }
}

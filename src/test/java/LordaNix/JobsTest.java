/*
 * Walks the game through its screens the way a player would. Each test starts the MIDlet through
 * Phone, sends keys, and waits for the state or picture each step should bring. The helpers
 * playing and gameOver build on atMenu to reach a running slope or the end of a game, and later
 * tests reuse them. Hidden SnowGame fields are read and written by reflection, and snapshot
 * gathers the state that a saved game must bring back.
 */
package LordaNix;

import static LordaNix.Phone.DOWN;
import static LordaNix.Phone.FIRE;
import static LordaNix.Phone.RIGHT;
import static LordaNix.Phone.RIGHT_SOFT;
import static LordaNix.Phone.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One short test for each job in ../shared/JOBS.md, through the MIDlet as MicroEmulator runs it. */
public class JobsTest
{
    @Test
    public void startShowsSplashThenMenuOnAKey()
    {
        Phone phone = Phone.start(true);
        // Start goes straight to the splash state, and the colour is checked only after
        // splashPhase reaches 1.
        assertEquals(phone.game.STATE_SPLASH, phone.game.currentState);
        Phone.waitFor("the splash picture", () -> phone.game.splashPhase == 1);
        assertEquals(0x80a0e0, phone.pixel(5, 5));
        // Once the splash picture is up, a single key opens the menu.
        phone.keys('1');
        phone.waitState(phone.game.STATE_MENU);
    }

    @Test
    public void mainMenuCursorWrapsAndFireOpensTheItem()
    {
        Phone phone = Phone.atMenu();
        phone.keys(UP);
        // UP from item 0 wraps to item 5, so the main menu runs from 0 to 5.
        assertEquals(5, phone.game.cursorIndex);
        // '8' is expected to move down like DOWN: 5 wraps to 0, then DOWN gives 1, the Options
        // item.
        phone.keys('8', DOWN);
        assertEquals(1, phone.game.cursorIndex);
        phone.keys(FIRE);
        phone.waitState(phone.game.STATE_OPTIONS);
    }

    @Test
    public void optionsAreSavedOnLeavingAndLoadedOnTheNextStart()
    {
        Phone phone = Phone.atMenu();
        phone.keys(DOWN, FIRE);
        phone.waitState(phone.game.STATE_OPTIONS);
        // From the first row, these three keys are expected to leave level 1 selected and sound
        // off.
        phone.keys(FIRE, DOWN, '5');
        assertEquals(1, phone.game.levelIndex);
        assertEquals(0, GameScreen.soundEnabled);
        phone.keys(RIGHT_SOFT);
        phone.waitState(phone.game.STATE_MENU);

        // A start without wiping the stores must read back what leaving the options screen wrote.
        phone = Phone.start(false);
        assertEquals(1, phone.game.levelIndex);
        assertEquals(0, GameScreen.soundEnabled);
    }

    @Test
    public void manualPagesAndStopsAtBothEnds()
    {
        Phone phone = Phone.atMenu();
        phone.keys(DOWN, DOWN, FIRE);
        phone.waitState(phone.game.STATE_HELP);
        // One DOWN moves cursorIndex by some positive step, and the test keeps that value as page.
        phone.keys(DOWN);
        int page = phone.game.cursorIndex;
        assertTrue(page > 0);
        phone.keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        // Seven more DOWNs must stop at helpLines.length minus page rather than run past the end.
        assertEquals(phone.game.helpLines.length - page, phone.game.cursorIndex);
        // '2' acts as UP here, and eight steps up must bring the cursor back to 0 and keep it
        // there.
        phone.keys(UP, '2', UP, UP, UP, UP, UP, UP);
        assertEquals(0, phone.game.cursorIndex);
        phone.keys(RIGHT_SOFT);
        phone.waitState(phone.game.STATE_MENU);
    }

    @Test
    public void hiScoreTableShowsTheStoreHighestFirst()
    {
        Phone phone = Phone.atMenu();
        // Scores are written straight to the record store before the table screen opens, so the
        // screen has to load them and sort them highest first.
        HiScores store = new HiScores();
        String[] names = {"Ann", "Bob", "Cy", "Di", "Ed"};
        int[] scores = {300, 900, 100, 500, 700};
        for (int i = 0; i < 5; i++)
        {
            store.saveScore(scores[i], names[i]);
        }
        // UP three times from item 0 goes to 5, 4, then 3, the high-score item.
        phone.keys(UP, UP, UP, FIRE);
        phone.waitState(phone.game.STATE_HIGH_SCORES);
        assertArrayEquals(new String[] {"Bob", "Ed", "Di", "Ann", "Cy"}, phone.game.highScores.names);
        assertArrayEquals(new int[] {900, 700, 500, 300, 100}, phone.game.highScores.scores);
        phone.keys('0');
        phone.waitState(phone.game.STATE_MENU);
    }

    @Test
    public void creditsTurnAndWrapRound()
    {
        Phone phone = Phone.atMenu();
        phone.keys(UP, UP, FIRE);
        phone.waitState(phone.game.STATE_CREDITS);
        // The credits turn to page 1 without any key.
        Phone.waitFor("the second page", () -> phone.game.creditsPage == 1);
        // Jumping to the last page on the event thread lets the wrap back to page 0 be checked
        // without waiting through every page.
        phone.between(() -> phone.game.creditsPage = Resources.credits.length - 1);
        Phone.waitFor("the first page again", () -> phone.game.creditsPage == 0);
        phone.keys(FIRE);
        phone.waitState(phone.game.STATE_MENU);
    }

    @Test
    public void quitEndsTheMidlet()
    {
        Phone phone = Phone.atMenu();
        // UP from item 0 wraps to item 5, which is expected to end the MIDlet.
        phone.keys(UP, FIRE);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }

    @Test
    public void playMenuSkipsLoadGameUntilAGameIsSaved() throws Exception
    {
        Phone phone = Phone.atMenu();
        phone.keys(FIRE);
        phone.waitState(phone.game.STATE_PLAY_MENU);
        // With no saved game, DOWN skips item 1 and UP skips it again on the way back to 0.
        phone.keys(DOWN);
        assertEquals(2, phone.game.cursorIndex);
        phone.keys(UP);
        assertEquals(0, phone.game.cursorIndex);

        // A single one-byte record in the store named gameName is expected to make item 1
        // reachable.
        RecordStore saved = RecordStore.openRecordStore(phone.game.gameName, true);
        saved.addRecord(new byte[1], 0, 1);
        phone.keys(DOWN);
        assertEquals(1, phone.game.cursorIndex);
        // Item 2 leads back to the main menu.
        phone.keys(DOWN, FIRE);
        phone.waitState(phone.game.STATE_MENU);
    }

    /** Starts a new game from the menu and skips the intro story with a key. */
    static Phone playing()
    {
        Phone phone = Phone.atMenu();
        phone.keys(FIRE);
        phone.waitState(phone.game.STATE_PLAY_MENU);
        phone.keys(FIRE);
        phone.waitState(phone.game.STATE_GAME);
        // Per the checks here, gameState 1 is the intro story and 2 is play; '1' is held until
        // play begins.
        Phone.waitFor("the intro story", () -> (Integer) Phone.get(SnowGame.class, "gameState") == 1);
        phone.hold('1', "play", () -> (Integer) Phone.get(SnowGame.class, "gameState") == 2);
        return phone;
    }

    @Test
    public void newGameScrollsTheSlopeAndSteers()
    {
        Phone phone = playing();
        SnowGame world = phone.game.gameWorld;
        int offset = world.worldOffset;
        // Three frames must move worldOffset, so the slope scrolls without any key.
        phone.frames(3);
        assertNotEquals(offset, world.worldOffset);
        assertEquals(0x404040, phone.pixel(30, 195));

        TiledSprite santa = (TiledSprite) Phone.get(SnowGame.class, "santaSprite");
        int x = santa.getX();
        // Play reads held keys, so each key is held until its effect shows: the x position grows,
        // scrollSpeed passes 4, and santaState comes back to 0.
        phone.hold(RIGHT, "steering", () -> santa.getX() > x);
        phone.hold(DOWN, "speed", () -> (Integer) Phone.get(SnowGame.class, "scrollSpeed") > 4);
        phone.hold('5', "a hop", () -> (Integer) Phone.get(SnowGame.class, "santaState") == 0);
    }

    @Test
    public void pauseMenuResumesAndExits()
    {
        Phone phone = playing();
        // The right soft key pauses at once, and the pause menu's colour shows at (5, 5).
        phone.keys(RIGHT_SOFT);
        assertTrue(phone.game.paused);
        assertEquals(0x203060, phone.pixel(5, 5));
        // Item 1 of the pause menu resumes.
        phone.keys(DOWN, FIRE);
        assertFalse(phone.game.paused);

        // Hiding the canvas is expected to pause the game within two frames.
        phone.screen.hideNotify();
        phone.frames(2);
        assertTrue(phone.game.paused);
        // The pause cursor starts at 0 again, so two DOWNs reach item 2, which leaves for the main
        // menu.
        phone.keys(DOWN, DOWN, FIRE);
        phone.waitState(phone.game.STATE_MENU);
    }

    @Test
    public void savedGameLoadsBack()
    {
        Phone phone = playing();
        phone.keys(RIGHT_SOFT, FIRE);
        // FIRE on pause item 0 saves, and the before snapshot is taken while savingFrames reads 7.
        Phone.waitFor("the save", () -> phone.game.pauseMenu.savingFrames == 7);
        Object[] before = snapshot(phone.game.gameWorld);
        Phone.waitFor("the saving animation", () -> phone.game.pauseMenu.savingFrames == 0);
        // After the saving animation, item 2 leaves for the main menu.
        phone.keys(DOWN, DOWN, FIRE);
        phone.waitState(phone.game.STATE_MENU);
        // FIRE opens the play menu, and DOWN now stops on item 1 because a saved game exists.
        phone.keys(FIRE, DOWN);
        final Object[][] after = new Object[1][];
        // The key and the frame that loads the game run together, so the snapshot is taken
        // before the loaded game plays on.
        phone.between(() -> {
            phone.screen.keyPressed(FIRE);
            phone.screen.keyReleased(FIRE);
            phone.game.paint(Image.createImage(176, 220).getGraphics());
            after[0] = snapshot(phone.game.gameWorld);
        });
        assertArrayEquals(before, after[0]);
    }

    /** Score, lives, presents, Santa's and the yeti's place and the visible map rows. */
    private static Object[] snapshot(SnowGame world)
    {
        // SnowGame keeps these as static fields, hence the Class target.
        TiledSprite santa = (TiledSprite) Phone.get(SnowGame.class, "santaSprite");
        TiledSprite yeti = (TiledSprite) Phone.get(SnowGame.class, "yetiSprite");
        TileMap map = (TileMap) Phone.get(SnowGame.class, "obstacleMap");
        StringBuffer rows = new StringBuffer();
        // Map cells are flattened row by row into one comma-separated string, so assertArrayEquals
        // compares the whole map as one element.
        for (int y = 0; y < map.getRows(); y++)
        {
            for (int x = 0; x < map.getColumns(); x++)
            {
                rows.append(map.getCell(x, y)).append(',');
            }
        }
        return new Object[] {SnowGame.score, Phone.get(SnowGame.class, "lives"),
                Phone.get(SnowGame.class, "presentCount"), santa.getX(), santa.getY(),
                yeti.getX(), yeti.getY(), rows.toString()};
    }

    /** Lets Santa lie dead on his last life with the given score, so the game ends. */
    static Phone gameOver(int score)
    {
        Phone phone = playing();
        phone.between(() -> {
            // These values are expected to lead to gameState 8, the game-over picture, which is
            // checked by its colour; the score is set in the same event-thread turn.
            Phone.set(SnowGame.class, "lives", 0);
            Phone.set(SnowGame.class, "santaState", 6);
            Phone.set(SnowGame.class, "fallTimer", 30);
            SnowGame.score = score;
        });
        Phone.waitFor("the game-over picture", () -> (Integer) Phone.get(SnowGame.class, "gameState") == 8);
        assertEquals(0x600000, phone.pixel(5, 5));
        return phone;
    }

    @Test
    public void gameOverWithALowScoreShowsTheTable()
    {
        Phone phone = gameOver(100);
        phone.waitState(phone.game.STATE_HIGH_SCORES);
        // A score of 100 does not beat the lowest default entry, 200, so the table opens without
        // name entry and keeps 200 last.
        assertEquals(200, phone.game.highScores.scores[4]);
    }

    @Test
    public void enteredNameGoesIntoTheTableInOrder()
    {
        Phone phone = gameOver(700);
        phone.waitState(phone.game.STATE_ENTER_NAME);
        // UP sets the first letter to A, RIGHT moves on, and DOWN sets Z; the two '4' keys and
        // FIRE are expected to end the entry.
        phone.keys(UP, RIGHT, DOWN, '4', '4', FIRE);
        phone.waitState(phone.game.STATE_HIGH_SCORES);
        // A score of 700 goes in third, above 600, and the old last entry of 200 drops off.
        assertArrayEquals(new String[] {"Max", "Maxima", "AZ      ", "Hans", "Mary"},
                phone.game.highScores.names);
        assertArrayEquals(new int[] {1000, 800, 700, 600, 400}, phone.game.highScores.scores);
    }
}

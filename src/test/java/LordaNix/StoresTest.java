/*
 * Checks the record-store classes straight after a start on wiped stores. Values are read back
 * through fresh HiScores objects and the fields the game loaded.
 */
package LordaNix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The high-score table, the saved game and the options in their record stores. */
public class StoresTest
{
    @Test
    public void insertScoreKeepsFiveInOrderWithTiesBehindTheOlderEntry()
    {
        Phone.start(true);
        new HiScores().insertScore(600, "New");
        HiScores table = new HiScores();
        table.loadScores();
        // The default table holds 1000, 800, 600, 400 and one lower entry; the new 600 goes behind
        // the older 600 and pushes the lowest entry out.
        assertArrayEquals(new String[] {"Max", "Maxima", "Hans", "New", "Mary"}, table.names);
        assertArrayEquals(new int[] {1000, 800, 600, 600, 400}, table.scores);
        assertEquals(400, new HiScores().getLowestScore());
    }

    @Test
    public void emptyStoresHoldNoSavedGameAndGiveTheDefaultOptions()
    {
        // It is set to 0 first, so the 1 read after start must come from loading the defaults.
        GameScreen.soundEnabled = 0;
        Phone phone = Phone.start(true);
        assertFalse(phone.game.pauseMenu.hasSavedGame());
        assertEquals(0, phone.game.levelIndex);
        assertEquals(1, GameScreen.soundEnabled);
    }
}

/*
 * Drives key events straight into the game screen and its name-entry state, with each step run on
 * the display's event thread so the checks see the game between frames. The first test reads the
 * game's key tables right after the events. The second test steers the cursor over a prepared name
 * and checks the letters and the cursor index after each batch.
 */
package LordaNix;

import static LordaNix.Phone.DOWN;
import static LordaNix.Phone.FIRE;
import static LordaNix.Phone.LEFT;
import static LordaNix.Phone.RIGHT;
import static LordaNix.Phone.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** How the phone's keys reach the game, and the name entry they drive. */
public class ControlsTest
{
    @Test
    public void keysReachTheGameAsCodesGameActionsOrTheSoftKey120()
    {
        Phone phone = Phone.start(true);
        phone.between(() -> {
            phone.screen.keyPressed(-20);
            phone.screen.keyPressed(-7);
            phone.screen.keyPressed(DOWN);
            phone.screen.keyPressed(Canvas.KEY_STAR);
        });
        // The code -7, RIGHT_SOFT in Phone, is expected to show up as 120, while DOWN and the star
        // key keep their own values.
        assertTrue(phone.game.isKeyPressed(120));
        assertTrue(phone.game.isKeyPressed(Canvas.DOWN));
        assertTrue(phone.game.isKeyPressed(Canvas.KEY_STAR));
        phone.between(() -> {
            phone.screen.keyReleased(-7);
            phone.screen.keyReleased(DOWN);
            phone.screen.keyReleased(Canvas.KEY_STAR);
            // The code -20 is pressed and never released, yet KEY_ANY must read false, so the game
            // is expected to hold no key for it.
            assertFalse(phone.game.isKeyPressed(phone.game.KEY_ANY));
            assertTrue(phone.game.isKeyReleased(120));
        });
    }

    @Test
    public void nameEntryWrapsLettersCyclesTheCursorAndClears()
    {
        Phone phone = Phone.atMenu();
        phone.between(() -> {
            phone.game.score = 5000;
            phone.game.setState(phone.game.STATE_ENTER_NAME);
            phone.game.names[0] = "Z A     ";
        });
        phone.waitState(phone.game.STATE_ENTER_NAME);
        // UP turns the Z at index 0 round to A, and DOWN turns the A at index 2 back to Z, so
        // letters wrap both ways.
        phone.keys(UP, RIGHT, RIGHT, DOWN);
        assertEquals("A Z     ", phone.game.names[0]);
        phone.keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        // From index 2, eight steps right land on 0, so the cursor cycles over ten positions; two
        // steps left from 0 give 9, then 8.
        assertEquals(0, phone.game.letterIndex);
        phone.keys(LEFT, LEFT);
        assertEquals(8, phone.game.letterIndex);
        phone.keys(FIRE);
        assertEquals("A       ", phone.game.names[0]);
    }
}

/*
 * Builds a SnowGame of its own on a phone waiting in the menu and drives its private update and
 * paint methods by reflection and direct calls. Each test then checks SnowGame.score against a
 * fixed sum. SnowGame keeps Santa, the pickups and the score in static fields, so each test sets
 * those right before the calls it checks.
 */
package LordaNix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * What pickups, tricks and the bonus screen score, on a slope of the test's own while the phone
 * waits in its menu.
 */
public class ScoringTest
{
    private static SnowGame slope(int level)
    {
        Phone phone = Phone.atMenu();
        // levelIndex is set before initialize so that the new slope is built for that level.
        phone.game.levelIndex = level;
        SnowGame world = new SnowGame();
        world.initialize(phone.game);
        return world;
    }

    @Test
    public void pickupScoresByLevelAndCountsAPresent()
    {
        SnowGame world = slope(1);
        TiledSprite santa = (TiledSprite) Phone.get(SnowGame.class, "santaSprite");
        TiledSprite pickup = ((TiledSprite[]) Phone.get(SnowGame.class, "pickupSprites"))[0];
        ((boolean[]) Phone.get(world, "pickupActive"))[0] = true;
        Phone.set(SnowGame.class, "blinking", false);
        // A third of the way across and halfway down Santa puts the pickup inside his box.
        pickup.setPosition(santa.getX() + santa.getWidth() / 3, santa.getY() + santa.getHeight() / 2);
        Phone.call(world, "updateSanta");
        assertEquals(50, SnowGame.score);
        assertEquals(1, Phone.get(SnowGame.class, "presentCount"));
    }

    @Test
    public void eachTrickScoresWithItsOwnBonus()
    {
        SnowGame world = slope(0);
        String[] tricks = {"launchPresent", "launchSnowball", "launchBomb"};
        int[] scores = new int[3];
        for (int i = 0; i < tricks.length; i++)
        {
            // Each trick starts from santaState 2 and runs until state 0. Only what updateSanta
            // adds after the launch call is counted.
            Phone.set(SnowGame.class, "santaState", 2);
            Phone.call(world, tricks[i]);
            int before = SnowGame.score;
            while ((Integer) Phone.get(SnowGame.class, "santaState") != 0)
            {
                Phone.call(world, "updateSanta");
            }
            scores[i] = SnowGame.score - before;
        }
        assertArrayEquals(new int[] {85, 95, 75}, scores);
    }

    @Test
    public void bonusScreenPaysEachRowOnceByItsWeight()
    {
        SnowGame world = slope(0);
        Phone.set(SnowGame.class, "bonusCounts", new int[] {1, 2, 3, 4, 5, 6});
        Phone.set(SnowGame.class, "gameState", 9);
        Graphics g = Image.createImage(176, 220).getGraphics();
        for (int frame = 0; frame < 150; frame++)
        {
            world.paint(g);
        }
        // Weights 5, 15, 10, 5, 10 and 15 times counts 1 to 6 give 5 + 30 + 30 + 20 + 50 + 90 =
        // 225, and 150 frames must pay every row and no row twice.
        assertEquals(5 * 1 + 15 * 2 + 10 * 3 + 5 * 4 + 10 * 5 + 15 * 6, SnowGame.score);
    }
}

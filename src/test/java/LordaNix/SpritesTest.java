/*
 * Checks LayerManager, TileMap and TiledSprite on images made in the headless emulator, with no
 * MIDlet screen involved. Layer adds itself to the test's list on each paint, so the order of that
 * list is the drawing order. The pixel helper reads a colour back from an image to show what was
 * drawn or kept out.
 */
package LordaNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The layer order, the tile maps and the frame-animated sprites the slope is drawn with. */
public class SpritesTest
{
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<Sprite> painted = new ArrayList<Sprite>();

    /**
     * A one-by-one sprite whose paint only records itself in painted.
     */
    private class Layer extends Sprite
    {
        Layer()
        {
            super(1, 1);
        }

        public void paint(Graphics g)
        {
            painted.add(this);
        }
    }

    private static Image image(int width, int height)
    {
        // Image.createImage needs the emulator to be set up first.
        Phone.emulator();
        return Image.createImage(width, height);
    }

    @Test
    public void layerManagerHoldsEachSpriteOnceAndPaintsIndexZeroLast()
    {
        LayerManager layers = new LayerManager();
        Layer[] six = {new Layer(), new Layer(), new Layer(), new Layer(), new Layer(), new Layer()};
        for (int i = 0; i < 4; i++)
        {
            layers.append(six[i]);
        }
        // Held order: the appends give 0,1,2,3; addAt(4,1) gives 0,4,1,2,3; appending 0 again
        // moves it to the end, giving 4,1,2,3,0; addAt(5,2) gives 4,1,5,2,3,0; addAt(2,0) takes 2
        // out first and gives 2,4,1,5,3,0.
        layers.addAt(six[4], 1);
        layers.append(six[0]);
        layers.addAt(six[5], 2);
        layers.addAt(six[2], 0);
        try
        {
            // With six sprites held, index 7 is past the end and must throw.
            layers.addAt(new Layer(), 7);
            fail("addAt past the end");
        }
        catch (IndexOutOfBoundsException expected)
        {
        }
        layers.paint(image(4, 4).getGraphics(), 0, 0);
        // held from index 0: 2, 4, 1, 5, 3, 0
        assertEquals(Arrays.asList(six[0], six[3], six[5], six[1], six[4], six[2]), painted);
    }

    @Test
    public void tileMapChecksItsCellsAndSpritesCollideWithFilledOnes()
    {
        // A 32-by-32 image cut into 16-by-16 tiles gives four tiles, so tile values 0 to 4 are
        // accepted and cells run from 0 to 3 each way.
        TileMap map = new TileMap(4, 4, image(32, 32), 16, 16);
        map.setCell(1, 1, 4);
        // Each row is column, row, tile: column 4, row -1, tile 5 and tile -1 each fall outside.
        int[][] refused = {{4, 0, 1}, {0, -1, 1}, {0, 0, 5}, {0, 0, -1}};
        for (int i = 0; i < refused.length; i++)
        {
            try
            {
                map.setCell(refused[i][0], refused[i][1], refused[i][2]);
                fail("setCell " + Arrays.toString(refused[i]));
            }
            catch (IndexOutOfBoundsException expected)
            {
            }
        }

        TiledSprite sprite = new TiledSprite(image(16, 16), 16, 16);
        sprite.setPosition(20, 20);
        // At (20, 20) the sprite covers pixels 20 to 35 and overlaps cell (1, 1) at 16 to 31,
        // which holds tile 4; at (0, 0) it lies on the empty cell (0, 0).
        assertTrue(sprite.collidesWith(map, true));
        sprite.setPosition(0, 0);
        assertFalse(sprite.collidesWith(map, true));
        sprite.setPosition(20, 20);
        // A hidden map is expected to collide with nothing.
        map.setVisible(false);
        assertFalse(sprite.collidesWith(map, true));
    }

    @Test
    public void spritesCollideByTheBoxesSetWithSetGeometry()
    {
        TiledSprite a = new TiledSprite(image(16, 16), 16, 16);
        TiledSprite b = new TiledSprite(image(16, 16), 16, 16);
        b.setPosition(8, 8);
        assertTrue(a.collidesWithSprite(b, true));
        // The box from 0 to 3 falls short of b at 8, while the box from 6 to 9 reaches it.
        a.setGeometry(0, 0, 4, 4);
        assertFalse(a.collidesWithSprite(b, true));
        a.setGeometry(6, 6, 4, 4);
        assertTrue(a.collidesWithSprite(b, true));
    }

    @Test
    public void frameSequenceIsCheckedAndNextFrameWrapsOverIt()
    {
        // A 64-by-16 image gives frames 0 to 3, so 4 is out of range.
        TiledSprite sprite = new TiledSprite(image(64, 16), 16, 16);
        try
        {
            sprite.setFrameSequence(new int[0]);
            fail("empty sequence");
        }
        catch (IllegalArgumentException expected)
        {
        }
        try
        {
            sprite.setFrameSequence(new int[] {0, 4});
            fail("frame 4 of 4");
        }
        catch (ArrayIndexOutOfBoundsException expected)
        {
        }
        sprite.setFrameSequence(new int[] {3, 1});
        // getCurrentIndex is the place in the sequence, not the frame number: it goes from 0 to 1,
        // then wraps back to 0.
        sprite.nextFrame();
        assertEquals(1, sprite.getCurrentIndex());
        sprite.nextFrame();
        assertEquals(0, sprite.getCurrentIndex());
    }

    @Test
    public void tileMapsAndSpritesKeepToTheCallersClipAndRestoreIt()
    {
        Image tiles = image(16, 16);
        Graphics t = tiles.getGraphics();
        t.setColor(0xff0000);
        t.fillRect(0, 0, 16, 16);
        TileMap map = new TileMap(2, 1, tiles, 16, 16);
        map.setCell(0, 0, 1);
        map.setCell(1, 0, 1);
        TiledSprite sprite = new TiledSprite(tiles, 16, 16);
        sprite.setPosition(16, 0);
        Image screen = image(32, 16);
        Graphics g = screen.getGraphics();
        // The clip covers only the first cell, and the second cell and the sprite at x = 16 lie
        // outside it, so (20, 5) must keep the new image's white.
        g.setClip(0, 0, 16, 16);
        map.paint(g);
        sprite.paint(g);
        assertEquals(0xffffff, pixel(screen, 20, 5));

        // If the sprite left the clip at its own 16-wide box, the blue fill would stop short of x
        // = 20.
        g.setClip(0, 0, 32, 16);
        sprite.setPosition(0, 0);
        sprite.paint(g);
        g.setColor(0x0000ff);
        g.fillRect(0, 0, 32, 16);
        assertEquals(0x0000ff, pixel(screen, 20, 5));
    }

    private static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so that the value compares as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }
}

/*
 * Draws a grid of tiles cut from one tileset image, placed at the sprite position. The tileset is
 * split row by row into frames numbered from 1. A cell holds 0 for empty, a frame number, or a
 * negative number that resolveSlot maps through the slot table. setCell checks each value and
 * marks the map dirty. paint then recounts the non-empty cells, fills scratch arrays with source
 * and target coordinates for each one, and drawTiles draws every tile through a clip.
 */
package LordaNix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap extends Sprite
{
    private int frameCount;
    private int tileWidth;
    private int tileHeight;
    private int[][] cells;
    private int rows;
    private int columns;
    Image tileset;
    int[] frameX;
    int[] frameY;
    private int[] slots;
    private int slotCount;

    private boolean dirty = true;
    /**
     * Number of non-empty cells at the last recount; drawTiles draws exactly this many entries.
     */
    private int visibleCount;

    /**
     * Scratch arrays reused across paints. They only grow, so they can be longer than
     * visibleCount.
     */
    private int[] srcX = null;
    private int[] srcY = null;
    private int[] dstX = null;
    private int[] dstY = null;

    /**
     * Records the top-left corner of every frame in the tileset, row by row from index 1. For
     * example, a 64 by 32 image with 16 by 16 frames puts frame 1 at (0,0), frame 4 at (48,0) and
     * frame 5 at (0,16). With copyContent false, the cells are cleared and the slot table is
     * dropped.
     */
    private void initTiles(Image imgSrc, int frameCount, int fw, int fh, boolean copyContent)
    {
        this.tileWidth = fw;
        this.tileHeight = fh;
        int imgw = imgSrc.getWidth();
        int imgh = imgSrc.getHeight();
        this.tileset = imgSrc;
        this.frameCount = frameCount;
        this.frameX = new int[this.frameCount];
        this.frameY = new int[this.frameCount];
        if (copyContent == false)
        {
            for(int r = 0; r < this.cells.length; r ++)
            {
                int rlen = this.cells[r].length;
                for(int c = 0; c < rlen; c ++)
                {
                    this.cells[r][c] = 0;
                }
            }
            this.slots = null;
        }
        // tile index 0 stands for an empty cell, so frames start at 1
        int index = 1;
        for(int y = 0; y < imgh; y += fh)
        {
            for(int x = 0; x < imgw; x += fw)
            {
                this.frameX[index] = x;
                this.frameY[index] = y;
                index ++;
            }
        }
    }

    /**
     * Draws each tile by narrowing the caller's clip to its target cell and offsetting the whole
     * tileset image, then restores the caller's clip.
     */
    private void drawTiles(Graphics g, Image src, int tileCount, int[] sx, int[] sy, int w, int h, int transform, int[] dx, int[] dy,int anchor)
    {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        for(int i = 0; i < tileCount; i ++)
        {
            // Each tile starts again from the caller's clip, because clipRect only narrows it. For
            // example, frame (16,0) drawn into cell (32,48) places the image at (16,48), clipped
            // to 32,48,16,16.
            g.setClip(cx, cy, cw, ch);
            g.clipRect(dx[i], dy[i], w, h);
            g.drawImage(src, dx[i] - sx[i], dy[i] - sy[i], anchor);
        }
        g.setClip(cx, cy, cw, ch);
    }

    // negative cell values refer to entries of the slot table
    public int resolveSlot(int slot)
    {
        // After negation the slot must lie between 1 and slotCount-1. With no slot table, every
        // negative value throws IndexOutOfBoundsException.
        slot = -slot;
        if (this.slots != null && slot > 0 && slot < this.slotCount)
        {
            return this.slots[slot];
        }
        throw new IndexOutOfBoundsException();
    }

    public TileMap(int columns, int rows, Image tileSrc, int fw, int fh)
    {
        // Passing -1 makes the Sprite setters throw IllegalArgumentException when the column
        // count, row count or frame size is below 1.
        super(columns >= 1 && fw >= 1 ? columns * fw : -1, rows >= 1 && fh >= 1 ? rows * fh : -1);
        this.srcX = null;
        this.srcY = null;
        this.dstX = null;
        this.dstY = null;
        if (tileSrc.getWidth() % fw != 0 || tileSrc.getHeight() % fh != 0)
        {
            throw new IllegalArgumentException();
        }
        this.columns = columns;
        this.rows = rows;
        this.cells = new int[rows][columns];
        // The frame count is one more than the number of frames, because index 0 is reserved for
        // empty cells; a 64 by 32 tileset in 16 by 16 frames gives 9.
        this.initTiles(tileSrc, tileSrc.getWidth() / fw * (tileSrc.getHeight() / fh) + 1, fw, fh, true);
    }

    public int getCell(int x, int y)
    {
        // x is the column and y is the row, and cells are stored row first.
        if (x >= 0 && x < this.columns && y >= 0 && y < this.rows)
        {
            return this.cells[y][x];
        }
        throw new IndexOutOfBoundsException();
    }
    
    public final int getTileHeight()
    {
        return tileHeight;
    }

    public final int getTileWidth()
    {
        return tileWidth;
    }

    public final int getColumns()
    {
        return columns;
    }

    public final int getRows()
    {
        return rows;
    }
    
    public final void paint(Graphics g)
    {
        if (g == null)
        {
            throw new NullPointerException();
        }
        if (visible)
        {
            int dst, d;
            int tid;
            int col;
            int row;
            // The count is redone only after setCell has marked the map dirty, because it depends
            // only on which cells are non-empty.
            if (dirty)
            {
                d = 0;
                for(int r = 0; r < this.cells.length; r ++)
                {
                    int rlen = this.cells[r].length;
                    for(int c = 0; c < rlen; c ++)
                    {
                        if (cells[r][c] != 0)
                        {
                            d++;
                        }
                    }
                }
                if (srcX == null || d > srcX.length)
                {
                    srcX = new int[d];
                    srcY = new int[d];
                    dstX = new int[d];
                    dstY = new int[d];
                }
                visibleCount = d;
                dirty = false;
            }
            dst = 0;
            row = y;
            for(int r = 0; r < this.cells.length; r ++)
            {
                // Targets start at the sprite position and advance by one tile width per column
                // and one tile height per row.
                col = this.x;
                int rlen = this.cells[r].length;
                for(int c = 0; c < rlen; c ++)
                {
                    tid = this.cells[r][c];
                    if (tid != 0)
                    {
                        if (tid < 0)
                        {
                            // Negative cells are resolved through the slot table before the frame
                            // lookup.
                            tid = this.resolveSlot(tid);
                        }
                        srcX[dst] = frameX[tid];
                        srcY[dst] = frameY[tid];
                        dstX[dst] = col;
                        dstY[dst] = row;
                        dst++;
                    }
                    col += tileWidth;
                }
                row += tileHeight;
            }
            drawTiles(g, tileset, visibleCount, srcX, srcY, tileWidth, tileHeight, 0, dstX, dstY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void setCell(int col, int row, int tileIndex)
    {
        if (col >= 0 && col < this.columns && row >= 0 && row < this.rows)
        {
            // Zero always passes and clears the cell. A positive index must be below frameCount,
            // and a negative one needs a slot table entry.
            if (tileIndex > 0)
            {
                if (tileIndex >= this.frameCount)
                {
                    throw new IndexOutOfBoundsException();
                }
            }
            else if (tileIndex < 0)
            {
                if (this.slots == null || -tileIndex >= this.slotCount)
                {
                     throw new IndexOutOfBoundsException();
                }
            }
            this.cells[row][col] = tileIndex;
            // Marks the non-empty count for recounting on the next paint.
            this.dirty = true;
            return;
        }
        throw new IndexOutOfBoundsException();
    }
}

package LordaNix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames are equal cells of one image. frameOrder maps a sequence position to a frame number.
 * originX/originY/frameWidth/frameHeight give the collision box in frame coordinates, and
 * offsetX/offsetY/boundWidth/boundHeight hold the same box after the transform.
 */
public class TiledSprite
        extends Sprite {

    int cellHeight;
    int cellWidth;
    int anchorX;
    int anchorY;
    private int currentIndex;
    int[] frameOffsetX;
    int[] frameOffsetY;
    int boundHeight;
    int boundWidth;
    public int frameWidth;
    public int frameHeight;
    Image image;
    public int originX; // x position within the original frame
    public int originY; // y position within the original frame
    private boolean fixedFrames;
    int frameCount;
    int[] frameOrder;
    int offsetX;
    int offsetY;
    int transform;

    /**
     * Creates a new tiled sprite whose frames are cells of the given size.
     *
     * @param image the frame data. Its width must be evenly divisible by
     *              the cell width and its height by the cell height.
     * @param cellWidth the width in pixels of a single frame
     * @param cellHeight the height in pixels of a single frame
     */
    public TiledSprite(Image image, int cellWidth, int cellHeight) {
        super(cellWidth, cellHeight);

        // The cell size is tested first so that % never runs with a zero divisor. An image that is
        // not a whole number of cells is rejected, because initFrames relies on x reaching exactly
        // imgw.
        if (cellWidth < 1 || cellHeight < 1 ||
                image.getWidth() % cellWidth != 0 ||
                image.getHeight() % cellHeight != 0)
            throw new IllegalArgumentException();

        initFrames(image, cellWidth, cellHeight, false);

        // Reads width and height as they stand after the super call. It must precede
        // changeTransform, which derives the bounds from frameWidth/frameHeight.
        resetOrigin();

        // this.transform is still 0 here, so x and y move by zero and only the offsets and bounds
        // get filled in.
        changeTransform(0);
    }

    /**
     * Check whether this sprite's bounds overlap a non-empty cell of a
     * tiled layer.
     *
     * @param tilemap the tiled layer.
     * @param pixelLevel not consulted; only the cell test is run.
     * @return true if any part of this sprite collides with
     * the specified tiled layer.
     */
    public final boolean collidesWith(TileMap tilemap, boolean pixelLevel) {
        // testMode is always 0, so only the cell test below runs.
        int testMode = 0;
        if (!tilemap.visible || !this.visible)
            return false;

        int mapX = tilemap.x;
        int mapY = tilemap.y;
        int mapX2 = tilemap.x + tilemap.width;
        int mapY2 = tilemap.y + tilemap.height;

        int cellWidth = tilemap.getTileWidth();
        int cellHeight = tilemap.getTileHeight();

        // Collision box in the same coordinates as the map: position plus the transformed offset.
        int boxX1 = x + offsetX;
        int boxY1 = y + offsetY;
        int boxX2 = boxX1 + boundWidth;
        int boxY2 = boxY1 + boundHeight;

        int colCount = tilemap.getColumns();
        int rowCount = tilemap.getRows();

        // Quick rectangular intersection test first.
        if (!rectsOverlap(mapX, mapY, mapX2, mapY2, boxX1, boxY1, boxX2, boxY2))
            return false;

        // Worked example with 16-pixel cells and mapX 0: a box from 20 to 40 gives columns 20/16=1
        // through 39/16=2. The -1 is there because right and bottom edges are exclusive. The
        // earlier overlap test keeps every numerator non-negative.
        int firstCol = (boxX1 > mapX) ? (boxX1 - mapX) / cellWidth : 0;
        int firstRow = (boxY1 > mapY) ? (boxY1 - mapY) / cellHeight : 0;
        int lastCol = (boxX2 >= mapX2) ? colCount - 1 : (boxX2 - 1 - mapX) / cellWidth;
        int lastRow = (boxY2 >= mapY2) ? rowCount - 1 : (boxY2 - 1 - mapY) / cellHeight;

        if (testMode == 0) {
            // Any non-empty cell under the bounds counts as a hit.
            for (int ty = firstRow; ty <= lastRow; ++ty) {
                for (int tx = firstCol; tx <= lastCol; ++tx) {
                    // Check if the cell at column tx, row ty is empty.
                    int cidx = tilemap.getCell(tx, ty);
                    // A cell value of 0 counts as empty; any other value is a hit.
                    if (cidx == 0)
                        continue;
                    return true;
                }
            }
            // All cells were empty!
            return false;
        }

        // For the pixel test the box is limited to the sprite's own area, since no pixels exist
        // outside the cell.
        if (offsetX < 0)
            boxX1 = x;
        if (offsetY < 0)
            boxY1 = y;
        if (offsetX + boundWidth > this.width)
            boxX2 = x + this.width;
        if (offsetY + boundHeight > this.height)
            boxY2 = y + this.height;

        if (!rectsOverlap(mapX, mapY, mapX2, mapY2, boxX1, boxY1, boxX2, boxY2))
            return false;

        firstCol = (boxX1 > mapX) ? (boxX1 - mapX) / cellWidth : 0;
        firstRow = (boxY1 > mapY) ? (boxY1 - mapY) / cellHeight : 0;
        lastCol = (boxX2 >= mapX2) ? colCount - 1 : (boxX2 - 1 - mapX) / cellWidth;
        lastRow = (boxY2 >= mapY2) ? rowCount - 1 : (boxY2 - 1 - mapY) / cellHeight;

        // py1 and py2 track the top and bottom of the current tile row and advance with ty.
        int py1 = mapY + firstRow * cellHeight;
        int py2 = py1 + cellHeight;

        for (int ty = firstRow; ty <= lastRow; ++ty, py1 += cellHeight, py2 += cellHeight) {
            int px1 = mapX + firstCol * cellWidth,
                    px2 = px1 + cellWidth,
                    tx = firstCol;

            // Compute the overlap rectangle.
            for (; tx <= lastCol; ++tx, px1 += cellWidth, px2 += cellWidth) {
                int cellIdx = tilemap.getCell(tx, ty);
                if (cellIdx == 0)
                    continue;

                int hx1 = (boxX1 >= px1) ? boxX1 : px1;
                int hy1 = (boxY1 >= py1) ? boxY1 : py1;
                int hx2 = (boxX2 >= px2) ? px2 : boxX2;
                int hy2 = (boxY2 >= py2) ? py2 : boxY2;
                // The swaps keep hw and hh from going negative, because they size the pixel
                // buffers.
                if (hx1 > hx2) {
                    int t = hx2;
                    hx2 = hx1;
                    hx1 = t;
                }
                if (hy1 > hy2) {
                    int t = hy2;
                    hy2 = hy1;
                    hy1 = t;
                }

                int hw = hx2 - hx1;
                int hh = hy2 - hy1;
                // Overlap rectangle is now (hx,hy,hw,hh).

                // Check if the source sprite intersects the destination tile.
                int frx1 = computeFrameX(hx1, hy1, hx2, hy2);
                int fry1 = computeFrameY(hx1, hy1, hx2, hy2);

                int tilx1 = tilemap.frameX[cellIdx] + (hx1 - px1);
                int tily1 = tilemap.frameY[cellIdx] + (hy1 - py1);

                if (pixelsOverlap(frx1, fry1, tilx1, tily1,
                        this.image, this.transform,
                        tilemap.tileset,
                        0, hw, hh))
                    return true;
            }
        }

        return false;
    }

    /**
     * Check whether the bounding rectangle of this sprite intersects the
     * bounding rectangle of the specified sprite.
     *
     * @param ts another sprite.
     * @param pixelLvl not consulted; only the rectangles are compared.
     * @return true if any part of this sprite collides with
     * the specified sprite.
     */
    public final boolean collidesWithSprite(TiledSprite ts,
                                            boolean pixelLvl) {
        if (!ts.visible || !this.visible)
            return false;

        // Both boxes are the transformed bounds, so each sprite's transform and collision box
        // count.
        int otherX1 = ts.x + ts.offsetX;
        int otherY1 = ts.y + ts.offsetY;
        int otherX2 = otherX1 + ts.boundWidth;
        int otherY2 = otherY1 + ts.boundHeight;

        // Bounding rectangle of the source sprite.
        int boxX1 = x + offsetX;
        int boxY1 = y + offsetY;
        int boxX2 = boxX1 + boundWidth;
        int boxY2 = boxY1 + boundHeight;

        return rectsOverlap(otherX1, otherY1, otherX2, otherY2, boxX1, boxY1, boxX2, boxY2);
    }

    /**
     * Computes the bounding offsets and the sprite size for the given
     * transform (0 to 7); transforms 4 to 7 swap width and height.
     */
    private void applyTransform(int transform) {

        // Bit 1 mirrors vertically, bit 2 mirrors horizontally and bit 4 swaps axes. Example for
        // transform 1 with cellHeight 32, originY 4, frameHeight 20: offsetY = 32 - 24 = 8.
        switch (transform) {
            case 0:
                offsetX = originX;
                offsetY = originY;
                boundWidth = frameWidth;
                boundHeight = frameHeight;
                width = cellWidth;
                height = cellHeight;
                break;

            case 1:
                offsetY = cellHeight -
                        (originY + frameHeight);
                offsetX = originX;
                boundWidth = frameWidth;
                boundHeight = frameHeight;
                width = cellWidth;
                height = cellHeight;
                break;

            case 2:
                offsetX = cellWidth -
                        (originX + frameWidth);
                offsetY = originY;
                boundWidth = frameWidth;
                boundHeight = frameHeight;
                width = cellWidth;
                height = cellHeight;
                break;

            case 3:
                offsetX = cellWidth -
                        (frameWidth + originX);
                offsetY = cellHeight -
                        (frameHeight + originY);
                boundWidth = frameWidth;
                boundHeight = frameHeight;
                width = cellWidth;
                height = cellHeight;
                break;

            case 4:
                offsetY = originX;
                offsetX = originY;
                boundHeight = frameWidth;
                boundWidth = frameHeight;
                width = cellHeight;
                height = cellWidth;
                break;

            case 5:
                offsetX = cellHeight -
                        (frameHeight + originY);
                offsetY = originX;
                boundHeight = frameWidth;
                boundWidth = frameHeight;
                width = cellHeight;
                height = cellWidth;
                break;

            case 6:
                offsetX = originY;
                offsetY = cellWidth -
                        (frameWidth + originX);
                boundHeight = frameWidth;
                boundWidth = frameHeight;
                width = cellHeight;
                height = cellWidth;
                break;

            case 7:
                offsetX = cellHeight -
                        (frameHeight + originY);
                offsetY = cellWidth -
                        (frameWidth + originX);
                boundHeight = frameWidth;
                boundWidth = frameHeight;
                width = cellHeight;
                height = cellWidth;
                break;

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Defines the rectangle (x,y)-(x+w,y+h), relative to the top left
     * corner of a frame, that is used as the sprite's bounds for collisions.
     * @param originX the x offset
     * @param originY the y offset
     * @param boundWidth the width
     * @param boundHeight the height
     * @exception IllegalArgumentException if
     * <code>boundWidth&lt;0</code> or <code>boundHeight&lt;0</code>.
     */
    public void setGeometry(int originX, int originY, int boundWidth, int boundHeight) {
        // Negative or oversized origins are allowed, so the box may reach outside the cell. The
        // fields are stored before changeTransform so it recomputes bounds; with an unchanged
        // transform, x and y stay put.
        if (boundWidth < 0 || boundHeight < 0)
            throw new IllegalArgumentException();

        this.originX = originX;
        this.originY = originY;
        this.frameWidth = boundWidth;
        this.frameHeight = boundHeight;
        changeTransform(transform);
    }

    /**
     * Checks whether two areas of the given size share an opaque pixel,
     * the first read under transform t1 and the second under t2.
     * The pixel buffers are never filled, so this always returns false.
     */
    private static boolean pixelsOverlap(int i1x1, int i1y1,
                                         int i2x1, int i2y1,
                                         Image f1,
                                         int t1,
                                         Image f2,
                                         int t2,
                                         int frameWidth,
                                         int frameHeight)
    {
        int sx1, sdx, sdy;
        int tx1, tdx, tdy;
        int st;

        System.out.println("do piex level");
        // Pixel buffers for both areas; they are not filled from the images.

        int argb1[] = new int[frameWidth * frameHeight];

        int argb2[] = new int[frameWidth * frameHeight];

        // Compute the source iteration constants.

        if (0 != (t1 & 4)) {
            // Bit 4: rows and columns are swapped.
            if (0 != (t1 & 1)) {
                sdy = -frameHeight;
                st = argb1.length - frameHeight;
            } else {
                sdy = frameHeight;
                st = 0;
            }

            // Bit 2: the row direction is reversed.
            if (0 != (t1 & 2)) {
                sdx = -1;
                st += frameHeight - 1;
            } else
                sdx = 1;
        } else {
            if (0 != (t1 & 1)) {
                st = argb1.length - frameWidth;
                sdx = -frameWidth;
            } else {
                st = 0;
                sdx = frameWidth;
            }

            if (0 != (t1 & 2)) {
                sdy = -1;
                st += frameWidth - 1;
            } else
                sdy = 1;
        }

        sx1 = st;

        // Compute the destination iteration constants.

        if (0 != (t2 & 4)) {
            if (0 != (t2 & 1)) {
                tdy = -frameHeight;
                st = argb2.length - frameHeight;
            } else {
                tdy = frameHeight;
                st = 0;
            }

            if (0 != (t2 & 2)) {
                tdx = -1;
                st += frameHeight - 1;
            } else
                tdx = 1;
        } else {
            if (0 != (t2 & 1)) {
                st = argb2.length - frameWidth;
                tdx = -frameWidth;
            } else {
                st = 0;
                tdx = frameWidth;
            }

            if (0 != (t2 & 2)) {
                tdy = -1;
                st += frameWidth - 1;
            } else
                tdy = 1;
        }

        tx1 = st;

        // Check the intersection.

        for (int y = 0; y < frameHeight; ++y, sx1 += sdx, tx1 += tdx) {
            // The inner loop steps by sdy/tdy, not sdx/tdx; the names are swapped relative to x
            // and y.
            for (int x = 0, sx = sx1, tx = tx1;
                 x < frameWidth;
                 ++x, sx += sdy, tx += tdy) {
                if ((argb1[sx] & 0xff000000) != 0 &&
                        (argb2[tx] & 0xff000000) != 0)
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns the current position in the frame sequence.
     *
     * @return the current frame index.
     */
    public final int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Helper method for computing the x coordinate, inside the current
     * frame, of the given overlap rectangle.
     */
    private int computeFrameX(int x1, int y1,
                              int x2, int y2) {
        int rx = 0;

        switch (transform) {
            case 0:
            case 1:
                rx = x1 - this.x;
                break;

            case 2:
            case 3:
                rx = this.x + width - x2;
                break;

            case 4:
            case 5:
                rx = y1 - this.y;
                break;

            case 6:
            case 7:
                rx = this.y + height - y2;
                break;
        }

        // Adding the current frame's corner turns a cell-relative position into image coordinates.
        return rx + frameOffsetX[frameOrder[currentIndex]];
    }


    /**
     * Helper method for computing the y coordinate, inside the current
     * frame, of the given overlap rectangle.
     */
    private int computeFrameY(int x1, int y1,
                              int x2, int y2) {
        int ry = 0;

        switch (transform) {
            case 0:
            case 2:
                ry = y1 - this.y;
                break;

            case 1:
            case 3:
                ry = this.y + height - y2;
                break;

            case 4:
            case 6:
                ry = x1 - this.x;
                break;

            case 5:
            case 7:
                ry = this.x + width - x2;
                break;
        }

        return ry + frameOffsetY[frameOrder[currentIndex]];
    }

    /**
     * Maps the point (dx,dy) inside a cell to its x coordinate under
     * the transform src.
     */
    int transformX(int dx, int dy, int src) {
        int p = 0;

        switch (src) {
            case 0:
                p = dx;
                break;

            case 1:
                p = dx;
                break;

            case 2:
                // Mirrors within the cell. For example, cellWidth 16 and dx 3 give 12.
                p = cellWidth - dx - 1;
                break;

            case 3:
                p = cellWidth - dx - 1;
                break;

            case 4:
                p = dy;
                break;

            case 5:
                p = cellHeight - dy - 1;
                break;

            case 6:
                p = dy;
                break;

            case 7:
                p = cellHeight - dy - 1;
                break;

            default:
                throw new IllegalArgumentException();
        }

        return p;
    }

    /**
     * Maps the point (dx,dy) inside a cell to its y coordinate under
     * the transform src.
     */
    int transformY(int dx, int dy, int src) {
        int p = 0;

        switch (src) {
            case 0:
                p = dy;
                break;

            case 1:
                p = cellHeight - dy - 1;
                break;

            case 2:
                p = dy;
                break;

            case 3:
                p = cellHeight - dy - 1;
                break;

            case 4:
                p = dx;
                break;

            case 5:
                p = dx;
                break;

            case 6:
                p = cellWidth - dx - 1;
                break;

            case 7:
                p = cellWidth - dx - 1;
                break;

            default:
                throw new IllegalArgumentException();
        }

        return p;
    }

    /**
     * Helper method for setting origin (0,0) and dimensions (w,h).
     */
    private void resetOrigin() {
        originX = 0;
        originY = 0;
        // The default collision box is the whole cell.
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * Helper method for initializing the frames.
     * Frames are laid out row by row, so frame <i>k</i> starts at column
     * <code>k % (img.getWidth() / w)</code> and row
     * <code>k / (img.getWidth() / w)</code>.
     */
    private void initFrames(Image img,
                            int w, int h,
                            boolean cont) {
        int imgw = img.getWidth();
        int imgh = img.getHeight();
        int incx = w;
        int incy = h;

        this.image = img;
        cellWidth = w;
        cellHeight = h;
        // Example: a 64x32 image with 16x16 cells gives 4*2 = 8 frames, and frame 5 starts at
        // (16,16).
        frameCount = (imgw / w) * (imgh / h);
        frameOffsetX = new int[frameCount];
        frameOffsetY = new int[frameCount];
        if (!cont)
            currentIndex = 0;
        // A custom sequence set through setFrameSequence survives re-initialisation, and cont
        // keeps the current position.
        if (!fixedFrames)
            frameOrder = new int[frameCount];

        for (int i = 0, x = 0, y = 0; i < frameCount; ++i) {
            frameOffsetX[i] = x;
            frameOffsetY[i] = y;
            if (!fixedFrames)
                frameOrder[i] = i;

            x += incx;
            if (x == imgw) {
                x = 0;
                y += incy;
            }

        }
    }

    /**
     * Test if the rectangles (x1,y1)-(x2,y2) and (u1,v1)-(u2,v2) overlap.
     */
    private boolean rectsOverlap(int x1, int y1,
                                 int x2, int y2,
                                 int u1, int v1,
                                 int u2, int v2) {
        return
                ((u1 < x2) && (v1 < y2) &&
                        (u2 > x1) && (v2 > y1));
    }

    /**
     * Advances to the next entry of the frame sequence, wrapping back to 0
     * after the last one.
     */
    public void nextFrame() {
        // Wraps over the sequence length rather than frameCount, so a custom sequence loops on its
        // own entries.
        currentIndex = (currentIndex + 1) % frameOrder.length;
    }

    /**
     * Draws the current frame at the sprite's position, clipped to one cell.
     * Nothing is drawn while the sprite is hidden.
     */
    public final void paint(Graphics g) {
        // The null check comes before the visibility test, so a null Graphics throws even when the
        // sprite is hidden.
        if (g == null)
            throw new NullPointerException();

        if (!visible)
            return;

        // Narrow the caller's clip to a single cell of the image, and restore it afterwards.
        int clipX = g.getClipX(), clipY = g.getClipY();
        int clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(x, y, this.cellWidth, this.cellHeight);

        // Paint
        g.drawImage(image, x - frameOffsetX[frameOrder[currentIndex]], y
                - frameOffsetY[frameOrder[currentIndex]], Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);

    }

    /**
     * Sets the current position in the frame sequence.
     *
     * @param frameNum - the frame index.
     * @exception IndexOutOfBoundsException - if index is outside of the sequence range
     */
    public void setFrameIndex(int frameNum) {
        // The index is a position in frameOrder, not a frame number.
        if (frameNum < 0 || frameNum >= frameOrder.length)
            throw new IndexOutOfBoundsException ();

        currentIndex = frameNum;
    }

    /**
     * Sets the order in which the frames are shown and resets the current
     * index to 0.
     * @param sequence - the order in which the frames should be animated.
     * <br> Setting sequence to null restores the default order.
     * @exception ArrayIndexOutOfBoundsException - if any entry is not a valid frame number
     * @exception IllegalArgumentException - if the sequence is empty.
     */
    public void setFrameSequence(int[] sequence) {
        // If the given frame sequence is null, dismiss the custom frame sequence.

        if (sequence == null) {
            // null goes back to the identity order 0..frameCount-1 and lets initFrames rebuild it
            // again.
            currentIndex = 0;
            fixedFrames = false;
            frameOrder = new int[frameCount];
            for (int i = 0; i < frameCount; ++i)
                frameOrder[i] = i;
            return;
        }

        // An empty sequence is refused so that the % in nextFrame never divides by zero.
        if (sequence.length < 1)
            throw new IllegalArgumentException();

        // Check each frame index against the size of the frame list.
        for (int i = 0; i < sequence.length; ++i) {
            // Every entry is checked before any field changes, so a failed call keeps the old
            // sequence.
            if (sequence[i] < 0 || sequence[i] >= frameCount)
                throw new ArrayIndexOutOfBoundsException();
        }


        fixedFrames = true;
        frameOrder = new int[sequence.length];
        // The copy means later writes to the caller's array do not change the animation.
        System.arraycopy(sequence, 0, frameOrder, 0, sequence.length);

        currentIndex = 0;
    }

    /**
     * Switches to the given transform, moving the sprite so that the
     * anchor point keeps its place.
     */
    private void changeTransform(int transform) {
        // Update (x,y) before changing the transform.
        x += transformX(anchorX, anchorY, this.transform) -
                transformX(anchorX, anchorY, transform);
        y += transformY(anchorX, anchorY, this.transform) -
                transformY(anchorX, anchorY, transform);

        // Compute sprite geometry.
        applyTransform(transform);

        this.transform = transform;
    }
}

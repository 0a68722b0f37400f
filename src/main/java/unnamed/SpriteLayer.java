/*
 * Draws one image as a set of frames; each frame is a destination rectangle filled from a source
 * region, clipped to the layer's width and height and shifted by a shared offset. Callers load the
 * image first, then place frames with layout, placeFrame, setAnimFrame, setFrameRect or
 * setFrameData. paint draws every visible frame whose source offset is non-negative. A frame is
 * drawn once through Graphics.drawRegion, tiled across or down by its mode, or, with caching on,
 * from its own pixel buffer. release drops the image and frame arrays, after which paint does
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteLayer implements Drawable {
    private int offsetX;
    private int offsetY;
    private int height;
    /**
     * One anchor for the whole layer, overwritten by layout, placeFrame, setAnimFrame and
     * setFrameData (which sets 0); the last call decides how every frame is anchored.
     */
    private int anchor;
    /**
     * Eight ints per frame, read by paint in this order: destination x, y, width, height, then
     * source x, y, width, height. Whole-image placements set the destination and source sizes
     * equal.
     */
    private int[][] frameRects;
    private int[] frameTransforms;
    /**
     * Per-frame draw mode: -1 tiles horizontally, 1 tiles vertically, and any other value draws
     * the frame once.
     */
    private int[] frameModes;
    /**
     * Allocated only by loadImage when caching is on, as one image-sized ARGB array per frame;
     * paint draws from these instead of the image in that case.
     */
    private int[][] pixelBuffers;
    private int width;
    private int frameCount;
    /**
     * Only the four-argument constructor sets it; it decides whether loadImage allocates pixel
     * buffers and whether placeFrame and layout convert anchored points to top-left corners.
     */
    private boolean cacheEnabled;
    public final void setFrameTransform(final int frameIdx, final int transform) {
        frameTransforms[0] = 2;
    }

    /**
     * If loading throws, the stack trace is printed and image keeps its previous value; paint
     * skips drawing while image is null.
     */
    public final void loadImage(final String res) {
        try {
            image = Image.createImage(res);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        
        if (cacheEnabled) {
            // Each frame gets one buffer of width*height ints; a 40x30 image gives frameCount
            // arrays of 1200.
            pixelBuffers = new int[frameCount][image.getWidth() *image.getHeight()];
        }
    }
    
    private Image image;
    public final int[] getSize() {
	return new int[]{image.getWidth(), image.getHeight()};
    }
    
    /**
     * Writes into pixelBuffers[0], so it needs caching on and a prior loadImage; buffers of other
     * frames are left alone. With color 0x80000000, every pixel whose RGB differs from pixel (0,0)
     * keeps its RGB and gets alpha 0x80.
     */
    public final void tintImage(final int unused, final int color) {
        /* pixels of the first pixel's colour become transparent, the rest take the alpha of color */
        image.getRGB(pixelBuffers[0], 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        for (int i = 0; i < pixelBuffers[0].length; i++) {
            if ((0x00FFFFFF & pixelBuffers[0][i]) == (0x00FFFFFF & pixelBuffers[0][0])) {
                pixelBuffers[0][i] &= 0x00FFFFFF;
            } else {
                pixelBuffers[0][i] = (0x00FFFFFF & pixelBuffers[0][i]) | (0xFF000000 & color);
            }
        }
    }           
    /**
     * srcX, srcY and dstW are ignored. rect is stored as given and must follow the 8-entry layout of
     * frameRects. Resets the shared offset and anchor.
     */
    public final Drawable setFrameData(final int srcX, final int srcY, final int dstW,
            final int frameIdx, final int[] rect, final int frameMode) {
        offsetX = offsetY = 0;
        anchor = 0;
        frameRects[frameIdx] = rect;
        frameModes[frameIdx] = frameMode;
        frameVisible[frameIdx] = true;
        return this;
    }

    /**
     * Writes the source offset of frame frameIdx; a negative value hides that frame.
     */
    public final void setSourceOffset(final int frameIdx, final int srcX, final int srcY) {
        frameRects[frameIdx][4] = srcX;
        frameRects[frameIdx][5] = srcY;
    }

    /**
     * Writes destination x (entry 0) and destination width (entry 2) of frame frameIdx.
     */
    public final void setFrameOrigin(final int frameIdx, final int x, final int width) {
        frameRects[frameIdx][0] = x;
        frameRects[frameIdx][2] = width;
    }
    
    /**
     * Sets the destination size and an equal source size with source origin 0, so the frame shows
     * the top-left width by height of the image. The last two arguments, the layer anchor and the
     * layer offset are left untouched.
     */
    public final void setFrameRect(final int frameIdx, final int x, final int y, final int width,
            final int height, final int ignoreA, final int ignoreB) {
        frameRects[frameIdx][0] = x;
        frameRects[frameIdx][1] = y;
        frameRects[frameIdx][2] = frameRects[frameIdx][6] = width;
        frameRects[frameIdx][3] = frameRects[frameIdx][7] = height;
        frameRects[frameIdx][4] = 0;
        frameRects[frameIdx][5] = 0;
        frameVisible[frameIdx] = true;
    }

    /**
     * Cuts the image into dstW equal cells, across or down, and shows cell srcIdx, so dstW acts as
     * a cell count. For example, a 300x50 image with dstW 3 and srcIdx 2 shows the 100x50 cell at
     * source x 200. Also resets the offset, sets the layer anchor and sets mode 0.
     */
    public final Drawable setAnimFrame(final int x, final int y, final int anchor,
            final int dstW, final int srcIdx, final int frameIdx,
            final boolean vertical) {
        offsetX = offsetY = 0;
        this.anchor = anchor;
        frameRects[frameIdx][0] = x;
        frameRects[frameIdx][1] = y;
        if (vertical) {
            frameRects[frameIdx][2] = frameRects[frameIdx][6] = image.getWidth();
            frameRects[frameIdx][3] = frameRects[frameIdx][7] = image.getHeight() / dstW;

            frameRects[frameIdx][4] = 0;
            frameRects[frameIdx][5] = srcIdx * frameRects[frameIdx][3];
        } else {
            frameRects[frameIdx][2] = frameRects[frameIdx][6] = image.getWidth() / dstW;
            frameRects[frameIdx][3] = frameRects[frameIdx][7] = image.getHeight();

            frameRects[frameIdx][4] = srcIdx * frameRects[frameIdx][2];
            frameRects[frameIdx][5] = 0;
        }
        frameModes[frameIdx] = 0;
        frameVisible[frameIdx] = true;
        return this;
    }

    private boolean[] frameVisible;
    /**
     * An out-of-range index is caught and printed with the array length instead of propagating.
     */
    public final void setFrameVisible(final int frameIdx, final boolean visible) {
        try {
            frameVisible[frameIdx] = visible;
        } catch (final Exception e) {
            System.out.println("id: "+ frameIdx +"/"+ frameVisible.length);
            e.printStackTrace();
        }
    }

    /**
     * Shows the whole image in frame idx at (origX, origY) and sets the layer anchor; unlike
     * layout, it keeps the layer offset.
     */
    public final void placeFrame(final int idx, final int origX, final int origY, final int anchor) {
        frameRects[idx][0] = origX;
        frameRects[idx][1] = origY;

        frameRects[idx][2] = frameRects[idx][6] = image.getWidth();
        frameRects[idx][3] = frameRects[idx][7] = image.getHeight();
        frameRects[idx][4] = 0;
        frameRects[idx][5] = 0;

        this.anchor = anchor; 
        frameVisible[idx] = true;

        // The cached path calls GameUtil.drawRgb without an anchor, so the anchor is turned into a
        // top-left corner here: a 60x40 image at (100, 100) with anchor 3 becomes (70, 80).
        if (cacheEnabled) {
            // adjust coordinates by anchor and dimensions
            if ((anchor & Graphics.HCENTER) != 0) {
                frameRects[idx][0] -= frameRects[idx][2] >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                frameRects[idx][0] -= frameRects[idx][2];
            }

            if ((anchor & Graphics.VCENTER) != 0) {
                frameRects[idx][1] -= frameRects[idx][3] >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                frameRects[idx][1] -= frameRects[idx][3];
            }
        }
    }

    public SpriteLayer(final int w, final int h, final int frameCount) {
        width = w;
        height = h;
        this.frameCount = frameCount;
        frameRects = new int[frameCount][8];
        frameModes = new int[frameCount];
        frameVisible = new boolean[frameCount];
        frameTransforms = new int[frameCount];
    }

    public SpriteLayer(final int ignoreA, final int ignoreB, final int ignoreC, final boolean cacheEnabled) {
        // the size arguments are ignored: always a full-screen layer with one frame
        this(240, 320, 1);
        this.cacheEnabled = cacheEnabled;
    }

    // Sets the layer offset and anchor and resets every frame to the whole image.
    public final Drawable layout(final int x, final int y, final int anchor) {

        offsetX = x; offsetY = y; this.anchor = anchor;


        // Every frame gets origin 0, so all frames stack at the layer offset; with caching on, the
        // origin is shifted by the anchor as in placeFrame.
        for (int i = 0; i < frameCount; i++) {
            frameRects[i][4] = 0;
            frameRects[i][0] = 0;
            frameRects[i][5] = 0;
            frameRects[i][1] = 0;
            frameRects[i][2] = frameRects[i][6] = image.getWidth();
            frameRects[i][3] = frameRects[i][7] = image.getHeight();
            frameModes[i] = 0;
            frameVisible[i] = true;
            if (cacheEnabled) {
                // adjust coordinates by anchor and dimensions
                if ((anchor & Graphics.HCENTER) != 0) {
                    frameRects[i][0] -= frameRects[i][2] >> 1;
                } else if ((anchor & Graphics.RIGHT) != 0) {
                    frameRects[i][0] -= frameRects[i][2];
                }

                if ((anchor & Graphics.VCENTER) != 0) {
                    frameRects[i][1] -= frameRects[i][3] >> 1;
                } else if ((anchor & Graphics.BOTTOM) != 0) {
                    frameRects[i][1] -= frameRects[i][3];
                }
            }
        }
        return this;
    }
    
    /**
     * Each frame is drawn inside its own try block, so a failing frame prints its eight rect
     * values and the remaining frames still draw. Before each frame the clip is set to the layer
     * area at (x, y), and afterwards it is reset to the full 240x320 screen.
     */
    public final void paint(final Graphics g, final int x, final int y) {
        if (frameRects == null || image == null) {
            return;
        }

        for (int i = 0; i < frameCount; i++) {
            /* a negative source offset hides the frame */
            if (frameRects[i][4] < 0 || frameRects[i][5] < 0) {
               continue;
            }

            g.setClip(x, y, width, height);
            
            try {
                final int dstX = offsetX +x +frameRects[i][0],
                        dstY = offsetY +y +frameRects[i][1],
                        dstW = frameRects[i][2],
                        dstH = frameRects[i][3],
                        srcX = frameRects[i][4],
                        srcY = frameRects[i][5],
                        srcW = frameRects[i][6],
                        srcH = frameRects[i][7];

                if (frameVisible[i]) {
                    if (cacheEnabled) {
                        GameUtil.drawRgb(g, pixelBuffers[i],
                                0, dstW, dstX, dstY, dstW, dstH, true);
                    } else if (frameModes[i] == -1) {
                        /* tile the source region horizontally */
                        int tileX = dstX;
                        int tileY = dstY;
                        // Only whole tiles are drawn: dstW 100 with srcW 30 draws 3 tiles and
                        // leaves the last 10 pixels empty. srcW 0 throws and is caught below. The
                        // tiling paths ignore frameTransforms.
                        final int count = dstW / srcW;
                        // The first tile's corner is worked out from the anchor here, and the clip
                        // is then narrowed to the destination rectangle so that tiles stay inside
                        // it.
                        if ((anchor & Graphics.RIGHT) != 0) {
                            tileX -= dstW;
                        } else if ((anchor & Graphics.HCENTER) != 0) {
                            tileX -= dstW >> 1;
                        }
                        if ((anchor & Graphics.BOTTOM) != 0) {
                            tileY -= dstH;
                        } else if ((anchor & Graphics.VCENTER) != 0) {
                            tileY -= dstH >> 1;
                        }
                        g.setClip(tileX, tileY, dstW, dstH);
                        for (int k = 0; k < count; k++) {
                            GameUtil.drawRegion(g, image, tileX, tileY, srcW, srcH, srcX, srcY, anchor);
                            tileX += srcW;
                        }
                        g.setClip(0, 0, 240, 320);
                    } else if (frameModes[i] == 1) {
                        /* tile the source region vertically */
                        int tileX = dstX;
                        int tileY = dstY;
                        // Vertical counterpart of the horizontal tiling: dstH 100 with srcH 25
                        // draws 4 tiles stacked downwards.
                        final int count = dstH / srcH;
                        if ((anchor & Graphics.RIGHT) != 0) {
                            tileX -= dstW;
                        } else if ((anchor & Graphics.HCENTER) != 0) {
                            tileX -= dstW >> 1;
                        }
                        if ((anchor & Graphics.BOTTOM) != 0) {
                            tileY -= dstH;
                        } else if ((anchor & Graphics.VCENTER) != 0) {
                            tileY -= dstH >> 1;
                        }
                        g.setClip(tileX, tileY, dstW, dstH);
                        for (int k = 0; k < count; k++) {
                            GameUtil.drawRegion(g, image, tileX, tileY, srcW, srcH, srcX, srcY, anchor);
                            tileY += srcH;
                        }
                        g.setClip(0, 0, 240, 320);
                    } else {
                        // The only path that applies frameTransforms as a transform.
                        g.drawRegion(image, srcX, srcY, srcW, srcH, frameTransforms[i], dstX, dstY, anchor);
                        g.setClip(0, 0, 240, 320);
                    }
                }
            } catch (final Exception e) {
                System.out.println("ui paint err x: "+ frameRects[i][0] +"/"+ i);
                System.out.println("ui paint err y: "+ frameRects[i][1] +"/"+ i);
                System.out.println("ui paint err w: "+ frameRects[i][2] +"/"+ i);
                System.out.println("ui paint err h: "+ frameRects[i][3] +"/"+ i);
                System.out.println("ui paint err sx: "+ frameRects[i][4] +"/"+ i);
                System.out.println("ui paint err sy: "+ frameRects[i][5] +"/"+ i);
                System.out.println("ui paint err sw: "+ frameRects[i][6] +"/"+ i);
                System.out.println("ui paint err sh: "+ frameRects[i][7] +"/"+ i);

                e.printStackTrace();
            }
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Only paint stays usable afterwards, through its null check; the other methods would
     * dereference the nulled arrays.
     */
    public final void release() {
        image = null;
        frameRects = null;
        frameModes = null;
        pixelBuffers = null;
        frameVisible = null;
        frameTransforms = null;
    }
}

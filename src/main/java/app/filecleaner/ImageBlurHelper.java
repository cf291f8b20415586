/*
 * Builds a width x height icon background. A source drawable is rendered to a bitmap, and its
 * opaque content box and corner size are measured, as are those of a sample bitmap and the held
 * mask drawable. The source is then clipped to the sample with DST_IN and layered between the mask
 * drawable and a white or black outline. makeBackground hands the held mask to buildBackground,
 * which uses measureBorder, built on scanEdge and CornerPoints, to read edges by alpha. When the
 * measurements disagree or fall out of range, composeFallback fits the content inside the sample's
 * box instead. A shared canvas, savedBounds and the lazily decoded sample are instance state
 * reused across calls; static helpers convert EXIF orientation, rotate bitmaps and read image
 * sizes.
 */
package app.filecleaner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Size;
import app.compat.util.XSpaceLog;

/**
 * Shared through getInstance; its width and height, read from the mask drawable, size every bitmap
 * makeBackground returns.
 */
public class ImageBlurHelper {

    private static ImageBlurHelper instance;
    private static final Config defaultConfig = Config.RGB_565;
    /**
     * Mask drawable fixed by the constructor; makeBackground passes it to buildBackground as
     * resourceDrawable.
     */
    private Drawable drawable;

    /**
     * true selects outline_white as the outer edge, false selects outline_black; the constructor
     * sets true.
     */
    protected boolean preferLight = true;
    /**
     * Corner size of the mask drawable rendered to a bitmap; stays INVALID until the first
     * buildBackground call measures it.
     */
    private int drawableEdge = INVALID;

    private Rect cornerRect =  new Rect();

    /**
     * Corner size of the decoded sample bitmap, with its content box in resourceRect; both are
     * measured once, when resourceBitmap is first decoded.
     */
    private int resourceEdge = INVALID;
    private int width = 0;
    private int height = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Decoded on the first buildBackground call and kept, so later calls reuse it and the
     * measurements taken from it.
     */
    private Bitmap resourceBitmap = null;
    private Rect resourceRect = new Rect();
    /**
     * Scratch canvas reused across calls; buildBackground holds the instance lock while it and
     * savedBounds are in use, so its calls do not interleave.
     */
    private Canvas canvas = new Canvas();
    private Rect savedBounds = new Rect();

    /**
     * Each composed bitmap is created at the mask's intrinsic size, so a mask without a positive
     * intrinsic size makes Bitmap.createBitmap throw later.
     */
    protected ImageBlurHelper(Drawable drawable) {
        setDrawable(drawable);
        setPreferLight(true);
        this.width = this.drawable.getIntrinsicWidth();
        this.height = this.drawable.getIntrinsicHeight();
    }

    /**
     * Picks one of two paths. When the sample and mask measurements agree and the source corner is
     * under a quarter of its content box, the source is scaled to cover the mask's content box and
     * clipped to the sample. Otherwise composeFallback fits the content inside the sample's box.
     * Synchronized because the shared canvas, savedBounds and the lazily set fields are touched
     * here.
     */
    private synchronized Bitmap buildBackground(Drawable sourceDrawable, Drawable resourceDrawable, Context context) {

        // The sample and mask measurements are taken only on the first call and read from fields
        // after that.
        if (resourceBitmap == null) {
            resourceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_default_sample);
            resourceEdge = measureBorder(resourceBitmap, resourceRect, 1 );
            // drawableToBitmap also leaves resourceDrawable's bounds set to its intrinsic size.
            drawableEdge = measureBorder(drawableToBitmap(resourceDrawable), cornerRect, 1);
        }

        Rect      contentRect =  new Rect();
        Bitmap    sourceBitmap = drawableToBitmap(sourceDrawable);

        int dw, dh;
        dw = sourceDrawable.getIntrinsicWidth();
        dh = sourceDrawable.getIntrinsicHeight();

        // Caps the longer side at 500 and keeps the aspect ratio: a 1000x600 source gets mm = 0.5
        // and becomes 500x300.
        if (dw > 500 || dh > 500 ){
            Matrix matrix = new Matrix();
            float mm = 500.0f / (dw > dh ? dw : dh );
            matrix.postScale(mm, mm );
            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, dw, dh, matrix, true);
        }

        boolean invalidEdge;
        // Rejects the path when the sample is missing, or when either measured corner is negative
        // or reaches a third of its box's width or height; a 90-pixel box accepts corners 0 to 29.
        // A fully transparent image measures as a zero box, so even a corner of 0 fails.
        invalidEdge = resourceBitmap == null || resourceEdge < 0 || resourceEdge >= resourceRect.height() / 3
                || resourceEdge >= resourceRect.width() / 3
                || drawableEdge < 0 || drawableEdge >= cornerRect.width() / 3
                || drawableEdge >= cornerRect.height() / 3;

        if (!invalidEdge) {
            // Corner sizes and content box sizes of sample and mask must match exactly; because of
            // this, the mask-scaling factors computed below are 1 on this path.
            invalidEdge = resourceEdge != drawableEdge
                    || resourceRect.height() != cornerRect.height()
                    || resourceRect.width() != cornerRect.width();
        }

        if (!invalidEdge) {

            // Measures the possibly downscaled source, filling contentRect with its opaque box;
            // edge is the corner size or INVALID.
            int edge = measureBorder(sourceBitmap, contentRect, 1);
            // A corner reaching 30% of the content width or height takes the fallback; with
            // content 100 wide, an edge of 30 or more goes that way.
            if (edge < 0 || edge >= contentRect.height() * 0.3f
                    || edge >= contentRect.width() * 0.3f) {
                return composeFallback(context, sourceDrawable, sourceBitmap, contentRect, resourceBitmap, resourceDrawable, 0.8f);
            } else {

                Bitmap field;
                Canvas canvas = this.canvas;
                /* 生成mask */
                field = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                canvas.setBitmap(field);
                // Only corners under a quarter of each side go on; an edge between a quarter and
                // 30% falls through to the 0.85 fallback below.
                if (edge >= 0 && edge < contentRect.height() / 4 && edge < contentRect.width() / 4) {


                    // 左上的横纵坐标，如果有差距，则选取最大的那个，得出放大的比例
                    final float icon2BgScale = 1.1f;
                    // Cover scale, the larger ratio, so the source box is at least as tall and as
                    // wide as the mask's: cornerRect 100x100 and contentRect 50 wide by 40 tall
                    // give max(2.5, 2) = 2.5.
                    float scale = Math.max(cornerRect.height() * 1.0f / contentRect.height(), cornerRect.width() * 1.0f / contentRect.width());
                    float scaledContentX = edge * scale;
                    float scaledContentWidth = contentRect.width() * scale;
                    float scaledContentHeight = contentRect.height() * scale;
                    // If the scaled source corner is rounder than the mask's, twice the difference
                    // is added as padding: cornerRect 100x100, contentRect 50x50, edge 10 give
                    // scale 2 and scaledContentX 20; with drawableEdge 12 the padding is 16 and
                    // scale becomes 2 * 116 / 100 = 2.32. Otherwise icon2BgScale enlarges the
                    // content 10% past the mask box.
                    if (scaledContentX > drawableEdge) {
                        float paddings = 2f * (scaledContentX - drawableEdge);
                        scale *= Math.max((cornerRect.width() + paddings) * 1.0f / scaledContentWidth, (cornerRect.height() + paddings) * 1.0f / scaledContentHeight);
                    } else {
                        scale *= Math.max(cornerRect.height() * icon2BgScale / scaledContentHeight, cornerRect.width() * icon2BgScale / scaledContentWidth);
                    }

                    float fIcon = 0f;
                    float realIconOffsetX = 0f;
                    float realIconOffsetY = 0f;

                    float drawableWidth = scale * sourceBitmap.getWidth();
                    float drawableHeight = scale * sourceBitmap.getHeight();

                    float canvasOffsetX =0;
                    float canvasOffsetY =0;

                    /* we need to compute the icon center position first,
                     * and then do the offset compensated to locate the content zone. */
                    if ((contentRect.left != sourceBitmap.getWidth() - contentRect.right)) {
                        // Moves the drawable so the content centre, not the bitmap centre, lands
                        // on the canvas centre: content from 10 to 30 in a 50-wide bitmap gives
                        // (50 - 30 - 10) * scale / 2 = 5 * scale to the right.
                        fIcon = (sourceBitmap.getWidth() - contentRect.right - contentRect.left) * scale / 2;
                        realIconOffsetX = canvasOffsetX + fIcon;
                    }
                    // bottom holds the last opaque row, so vertically centred content has top + 1
                    // equal to height - bottom and gets no shift.
                    if (contentRect.top + 1 != sourceBitmap.getHeight() - contentRect.bottom) {
                        fIcon = (sourceBitmap.getHeight() - contentRect.bottom - contentRect.top) * scale / 2;
                        realIconOffsetY = canvasOffsetY + fIcon;
                    }


                    // Top-left of the scaled source: centred on the canvas, then moved by the
                    // content offsets.
                    float bridgeLeft = (this.width - drawableWidth) / 2f + realIconOffsetX;
                    float bridgeTop =  (height - drawableHeight) / 2f + realIconOffsetY;

                    scale = cornerRect.width() * 1.0f / resourceRect.width();
                    float scaleY = cornerRect.height() * 1.0f / resourceRect.height();

                    // Centres the sample bitmap horizontally on the canvas; maskTop does the same
                    // vertically.
                    float maskLeft = this.width - resourceBitmap.getWidth() * scale;
                    maskLeft /= 2f;

                    float maskTop = height - resourceBitmap.getHeight() * scaleY;
                    maskTop  /= 2f;

                    // 生成mask区域 , 缩放
                    savedBounds.set(sourceDrawable.getBounds());
                    // Draws at the computed bounds, then puts back the bounds saved just before,
                    // which drawableToBitmap had set to the intrinsic size.
                    sourceDrawable.setBounds((int) (bridgeLeft), (int) (bridgeTop),
                            (int) (bridgeLeft + drawableWidth), (int) (bridgeTop + drawableHeight));
                    sourceDrawable.draw(canvas);
                    sourceDrawable.setBounds(savedBounds);

                    // 裁剪
                    Matrix matrix = new Matrix();
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    matrix.postScale(scale, scaleY);
                    matrix.postTranslate(maskLeft, maskTop);

                    // DST_IN keeps what is already in field only where the sample is opaque,
                    // weighted by its alpha, so everything outside the sample's shape turns
                    // transparent.
                    paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
                    canvas.drawBitmap(resourceBitmap, matrix, paint);

                    /*compose the result.*/
                    Bitmap result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                    Canvas canvas2 = new Canvas();
                    canvas2.setBitmap(result);

                    // 绘制出mask区域
                    savedBounds.set(resourceDrawable.getBounds());
                    // Layer order: mask drawable stretched over the whole canvas at the bottom,
                    // clipped source over it, outline on top.
                    resourceDrawable.setBounds(0, 0, width + 0, height);
                    resourceDrawable.draw(canvas2);
                    resourceDrawable.setBounds(savedBounds);
                    canvas2.drawBitmap(field, 0, 0, null);

                    final Drawable outerEdgeDrawable;
                    if(preferLight) {
                        outerEdgeDrawable = context.getResources().getDrawable(R.drawable.outline_white, null);
                    } else{
                        outerEdgeDrawable = context.getResources().getDrawable(R.drawable.outline_black, null);
                    }

                    outerEdgeDrawable.setBounds(0, 0, width + 0, height);
                    outerEdgeDrawable.draw(canvas2);


                    // 清除图层
                    canvas.setBitmap(null);
                    // sourceBitmap was rendered here only for measuring; result draws from the
                    // drawable, so its pixel memory is freed now.
                    sourceBitmap.recycle();
                    return result;
                }
                return composeFallback(context,sourceDrawable, sourceBitmap, contentRect, resourceBitmap, resourceDrawable, 0.85f);
            }
        }

        // Run only to fill contentRect for the fallback; the returned corner size is not used on
        // this path.
        measureBorder(sourceBitmap, contentRect, 1);
        return composeFallback(context, sourceDrawable, sourceBitmap, contentRect, resourceBitmap, resourceDrawable, 0f);
    }

    /**
     * Draws a drawable into a new bitmap at its intrinsic size, using 500 for any side reported as
     * zero or negative.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0) {
            w = 500;
        }

        if (h <= 0) {
            h = 500;
        }
        // Opaque drawables get RGB_565, which has no alpha, so every pixel reads back as opaque
        // and measureBorder returns the full bitmap as the box with a corner of 0.
        Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Config.ARGB_8888 : Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these bounds after the call; nothing here restores them.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * INVALID marks an unmeasured value; the other four pick the start side and direction of each
     * scanEdge axis.
     */
    private final static int INVALID = -1;
    private final static int FROM_LEFT = 1001;
    private final static int TO_RIGHT = 1002;
    private final static int FROM_TOP = 1003;
    private final static int TO_BOTTOM = 1004;

    /**
     * Without reverse it goes row by row, so FROM_LEFT with FROM_TOP returns the leftmost opaque
     * pixel of the topmost opaque row; with reverse it goes column by column and returns the
     * topmost pixel of the leftmost opaque column.
     */
    private static int[] scanEdge(int startX, int startY, int horizontal, int vertical, boolean reverse, int[] pixels, int width, int height) {
        int endX;
        int incX;
        int endY = height;
        int incY;
        int[] result = new int[2];
        // FROM_LEFT and TO_RIGHT set x to step up from startX or down to 0; FROM_TOP and TO_BOTTOM
        // do the same for y. Any pairing not matched above takes the last branch.
        if (horizontal == FROM_LEFT && vertical == FROM_TOP) {
            endX = width;
            incX = 1;
            incY = 1;
        } else if (horizontal == FROM_LEFT && vertical == TO_BOTTOM) {
            endX = width;
            incX = 1;
            // With a negative step the loops run while y >= endY, so row 0 is included.
            endY = 0;
            incY = -1;
        } else if (horizontal == TO_RIGHT && vertical == FROM_TOP) {
            endX = 0;
            incX = -1;
            incY = 1;
        } else {
            endX = 0;
            incX = -1;
            endY = 0;
            incY = -1;
        }

        // reverse scans column by column, otherwise row by row;
        // the result is {x, y} of the first pixel whose alpha is at least 0x80
        if (reverse) {
            for (int x = startX; incX > 0 ? x < endX : x >= endX; x += incX) {
                for (int y = startY; incY > 0 ? y < endY : y >= endY; y += incY) {
                    if (pixels[y * width + x] < 0) {
                        result[0] = x;
                        result[1] = y;
                        return result;
                    }
                }
            }
            // No qualifying pixel leaves {0, 0}, the same as a hit at the origin; a fully
            // transparent bitmap thus measures as a zero-sized box.
            return result;
        }
        for (int y = startY; incY > 0 ? y < endY : y >= endY; y += incY) {
            for (int x = startX; incX > 0 ? x < endX : x >= endX; x += incX) {
                if (pixels[y * width + x] < 0) {
                    result[0] = x;
                    result[1] = y;
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Maps the three EXIF rotation constants to degrees; normal, flipped, transposed and undefined
     * orientations give 0.
     */
    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * With inJustDecodeBounds set, BitmapFactory reads only the header and allocates no pixels; a
     * file it cannot decode leaves both sizes at -1.
     */
    public static Size getImageSize(String path) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * Double-checked lazy creation under the class lock; the context is used only on the first
     * call, to load the mask drawable.
     */
    public static ImageBlurHelper getInstance(Context context) {

        if (instance == null) {
            synchronized (ImageBlurHelper.class) {
                if (instance == null) {
                    instance = new ImageBlurHelper(context.getResources().getDrawable(R.drawable.source_background_mask, null));
                }
            }
        }

        return instance;
    }

    /**
     * Working state for one measureBorder call: eight edge hits, their copies as corners, the
     * bounds box and the corner size.
     */
    static class CornerPoints {

        Rect bounds = new Rect(INVALID, INVALID, INVALID, INVALID);
        int result = INVALID;

        /**
         * Each array is an {x, y} point; Corner entries start as the Edge hits and are what
         * computeWidth compares.
         */
        int[] topLeftCorner = {INVALID, INVALID};
        int[] topRightCorner = {INVALID, INVALID};
        int[] leftTopCorner = {INVALID, INVALID};
        int[] leftBottomCorner = {INVALID, INVALID};
        int[] bottomLeftCorner = {INVALID, INVALID};
        int[] bottomRightCorner = {INVALID, INVALID};
        int[] rightTopCorner = {INVALID, INVALID};
        int[] rightBottomCorner = {INVALID, INVALID};

        int[] topLeftEdge = {INVALID, INVALID};
        int[] topRightEdge = {INVALID, INVALID};
        int[] leftTopEdge = {INVALID, INVALID};
        int[] leftBottomEdge = {INVALID, INVALID};
        int[] bottomLeftEdge = {INVALID, INVALID};
        int[] bottomRightEdge = {INVALID, INVALID};
        int[] rightTopEdge = {INVALID, INVALID};
        int[] rightBottomEdge = {INVALID, INVALID};

        public CornerPoints() {}

        /**
         * right and bottom are the last opaque column and row, not one past them; bounds keeps a
         * copy for the 30% checks in computeWidth.
         */
        private void fillBounds(Rect rect) {
            rect.left = Math.min(leftTopEdge[0], leftBottomEdge[0]);
            rect.top = Math.min(topLeftEdge[1], topRightEdge[1]);
            rect.right = Math.max(rightTopEdge[0], rightBottomEdge[0]);
            rect.bottom = Math.max(bottomLeftEdge[1], bottomRightEdge[1]);
            bounds = new Rect(rect);
        }

        /**
         * For each corner, compares how far in the first opaque pixel sits along the top or bottom
         * row and along the side column. A corner counts only if the two differ by at most 6; top
         * corners keep the larger, bottom corners the average. result stays INVALID unless all
         * four corners count.
         */
        public int computeWidth() {

            int d0 = 2 * 3; // max acceptable val

            int widthTopLeft = INVALID;
            // A top-row hit at (12, 0) and a left-column hit at (0, 10) give tl = 12 and ll = 10;
            // they differ by 2, so widthTopLeft = 12.
            int tl = Math.abs(topLeftCorner[0] - leftTopCorner[0]);
            int ll = Math.abs(leftTopCorner[1] - topLeftCorner[1]);
            boolean tlV = Math.abs(tl - ll) <= d0;
            if (tlV) {
                widthTopLeft = Math.max(tl, ll);
            }

            int widthTopRight = INVALID;
            int tr = Math.abs(rightTopCorner[0] - topRightCorner[0]);
            int rr = Math.abs(rightTopCorner[1] - topRightCorner[1]);
            boolean trV = Math.abs(tr - rr) <= d0;
            if (trV) {
                widthTopRight = Math.max(tr, rr);
            }

            int widthBottomLeft = INVALID;
            int bl = Math.abs(bottomLeftCorner[1] - leftBottomCorner[1]);
            int lb = Math.abs(bottomLeftCorner[0] - leftBottomCorner[0]);
            boolean lbV = Math.abs(bl - lb) <= d0;
            if (lbV) {
                // bl = 12 and lb = 10 give 11; integer division drops any half.
                widthBottomLeft = (bl + lb) / 2;
            }

            int widthBottomRight = INVALID;
            int br = Math.abs(bottomRightCorner[0] - rightBottomCorner[0]);
            int rb = Math.abs(rightBottomCorner[1] - bottomRightCorner[1]);
            boolean rbV = Math.abs(br - rb) <= d0;
            if (rbV) {
                widthBottomRight = (br + rb) / 2;
            }


            if (widthBottomLeft >= 0 && widthTopLeft >= 0 && widthBottomRight >= 0 &&
                    widthTopRight >= 0) {
                int d1 = 2; // max delta
                // All six pairs must lie within 2; then the largest is taken, so 12, 12, 11, 11
                // gives 12.
                if (Math.abs(widthBottomLeft - widthTopLeft) <= d1 && Math.abs(widthBottomRight - widthTopRight) <= d1 && Math.abs(widthBottomLeft - widthBottomRight) <= d1
                        && Math.abs(widthBottomLeft - widthTopRight) <= d1 && Math.abs(widthBottomRight - widthTopLeft) <= d1 && Math.abs(widthTopRight - widthTopLeft) <= d1) {
                    result = Math.max(Math.max(widthBottomRight, Math.max(widthBottomLeft, widthTopLeft)), widthTopRight);
                } else if (widthBottomLeft < bounds.height()*0.3f && widthTopLeft < bounds.height()*0.3 && widthBottomRight < bounds.width()*0.3f && widthTopRight < bounds.width()*0.3f) {
                    result = (widthBottomLeft + widthTopLeft + widthBottomRight + widthTopRight) / 4;
                } else {
                    result = INVALID;
                }
            }

            return result;
        }

        @Override
        public String toString() {
            return "topLRector = [" + topLeftCorner[0] + "," + topLeftCorner[1] + "] ,\n "
                    + "topRRector = [" + topRightCorner[0] + "," + topRightCorner[1] + "] ,\n "
                    + "leftTRector = [" + leftTopCorner[0] + "," + leftTopCorner[1] + "] ,\n "
                    + "leftBRector = [" + leftBottomCorner[0] + "," + leftBottomCorner[1] + "] ,\n "
                    + "bottomLRector = [" + bottomLeftCorner[0] + "," + bottomLeftCorner[1] + "] ,\n "
                    + "bottomRRector = [" + bottomRightCorner[0] + "," + bottomRightCorner[1] + "] ,\n "
                    + "rightTRector = [" + rightTopCorner[0] + "," + rightTopCorner[1] + "] ,\n "
                    + "rightBRector = [" + rightBottomCorner[0] + "," + rightBottomCorner[1] + "].";
        }
    }


    /**
     * Reads every pixel once, runs the eight edge scans, fills rectResult with the opaque box and
     * returns computeWidth's corner size or INVALID. Every call in this class passes maxLoop 1, so
     * only the first pass runs.
     */
    private static int measureBorder(Bitmap bitmap, Rect rectResult, int maxLoop) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        CornerPoints cp = null;
        int latestResult = INVALID;
        for (int i = 0; i < maxLoop; i++) {
            if (i == 0) {
                cp = new CornerPoints();
                cp.topLeftEdge = scanEdge(0, 0, FROM_LEFT, FROM_TOP, false, pixels, width, height);
                cp.topRightEdge = scanEdge(width - 1, 0, TO_RIGHT, FROM_TOP, false, pixels, width, height);
                cp.leftTopEdge = scanEdge(0, 0, FROM_LEFT, FROM_TOP, true, pixels, width, height);
                cp.leftBottomEdge = scanEdge(0, height - 1, FROM_LEFT, TO_BOTTOM, true, pixels, width, height);
                cp.rightTopEdge = scanEdge(width - 1, 0, TO_RIGHT, FROM_TOP, true, pixels, width, height);
                cp.rightBottomEdge = scanEdge(width - 1, height - 1, TO_RIGHT, TO_BOTTOM, true, pixels, width, height);
                cp.bottomLeftEdge = scanEdge(0, height - 1, FROM_LEFT, TO_BOTTOM, false, pixels, width, height);
                cp.bottomRightEdge = scanEdge(width - 1, height - 1, TO_RIGHT, TO_BOTTOM, false, pixels, width, height);

                cp.fillBounds(rectResult);

                cp.topLeftCorner = cp.topLeftEdge;
                cp.topRightCorner = cp.topRightEdge;
                cp.leftTopCorner = cp.leftTopEdge;
                cp.leftBottomCorner = cp.leftBottomEdge;
                cp.rightTopCorner = cp.rightTopEdge;
                cp.rightBottomCorner = cp.rightBottomEdge;
                cp.bottomLeftCorner = cp.bottomLeftEdge;
                cp.bottomRightCorner = cp.bottomRightEdge;
            } else {
                // Later passes restart each scan one row or column inward from the previous corner
                // hit.
                cp.topLeftCorner = scanEdge(0, cp.topLeftCorner[1] + 1, FROM_LEFT, FROM_TOP, false, pixels, width, height);
                cp.topRightCorner = scanEdge(width - 1, cp.topRightCorner[1] + 1, TO_RIGHT, FROM_TOP, false, pixels, width, height);
                cp.leftTopCorner = scanEdge(cp.leftTopCorner[0] + 1, 0, FROM_LEFT, FROM_TOP, true, pixels, width, height);
                cp.leftBottomCorner = scanEdge(cp.leftBottomCorner[0] + 1, height - 1, FROM_LEFT, TO_BOTTOM, true, pixels, width, height);
                cp.rightTopCorner = scanEdge(cp.rightTopCorner[0] - 1, 0, TO_RIGHT, FROM_TOP, true, pixels, width, height);
                cp.rightBottomCorner = scanEdge(cp.rightBottomCorner[0] - 1, height - 1, TO_RIGHT, TO_BOTTOM, true, pixels, width, height);
                cp.bottomLeftCorner = scanEdge(0, cp.bottomLeftCorner[1] - 1, FROM_LEFT, TO_BOTTOM, false, pixels, width, height);
                cp.bottomRightCorner = scanEdge(width - 1, cp.bottomRightCorner[1] - 1, TO_RIGHT, TO_BOTTOM, false, pixels, width, height);

            }
            latestResult = cp.computeWidth();
            // A negative result retries while passes remain; any other result, or the last pass,
            // ends the loop.
            if (latestResult < 0 && i != maxLoop - 1) {
                continue;
            } else {
                break;
            }
        }

        return latestResult;
    }

    /**
     * A null source is logged and gives null.
     */
    public static Bitmap rotateBitmap(Bitmap cameraBitmap, int degrees) {

        if (cameraBitmap == null) {
            XSpaceLog.logError("ImageUtil", "transferBitmap failed: null source!");
            return null;
        }

        Matrix matrix = new Matrix();
        // The cases are EXIF orientation constants, not degrees, so a value such as 90 from
        // exifToDegrees matches none and returns the input. ROTATE_270 is done as -90, the same
        // turn.
        switch (degrees) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90);
                break;
            default:
                // Returns the same bitmap object, not a copy.
                return cameraBitmap;
        }
        return Bitmap.createBitmap(cameraBitmap, 0, 0, cameraBitmap.getWidth(), cameraBitmap.getHeight(), matrix, true);
    }


    /**
     * Scales the source so its content box fits inside the sample's box with centres aligned,
     * clips it with the sample at the canvas origin, and layers it over the mask drawable centred
     * at intrinsic size, outline on top.
     */
    Bitmap composeFallback(Context context, Drawable sourceDrawable, Bitmap sourceBitmap, Rect rectSource , Bitmap resourceBitmap , Drawable resourceDrawable , float ratio) {
        Canvas canvas = this.canvas;
        Bitmap field = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        canvas.setBitmap(field);
        // Contain scale, the smaller ratio, so both sides of the source box fit in the sample box.
        float r = Math.min(resourceRect.height() * 1.0f / rectSource.height(), resourceRect.width() * 1.0f / rectSource.width());
        // Sample box centre minus scaled source box centre: resourceRect (10, 10, 90, 90) and
        // rectSource (20, 20, 60, 60) give r = 2 and x0 = 50 - 40 * 2 = -30, putting the content's
        // left at -30 + 20 * 2 = 10. Halves use integer division.
        float x0 = resourceRect.width() / 2 + resourceRect.left - (rectSource.width() / 2 + rectSource.left) * r;
        float y0 = resourceRect.height() / 2 + resourceRect.top - (rectSource.height() / 2 + rectSource.top) * r;
        float scaledContentWidth = r * sourceBitmap.getWidth();
        float scaledContentHeight = r * sourceBitmap.getHeight();

        savedBounds.set(sourceDrawable.getBounds());
        sourceDrawable.setBounds((int) (x0), (int) (y0),
                (int) (x0 + scaledContentWidth), (int) (y0 + scaledContentHeight));
        sourceDrawable.draw(canvas);
        sourceDrawable.setBounds(savedBounds);


        Matrix matrix = new Matrix();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        // Identity matrix: the sample applies unscaled from the origin, the coordinates the
        // content was aligned in above.
        canvas.drawBitmap(resourceBitmap, matrix, paint);

        Bitmap result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas2 = new Canvas();
        canvas2.setBitmap(result);

        // Centres the mask drawable; field is drawn at the same offset so the clipped content
        // lines up with it.
        int x = (width - resourceDrawable.getIntrinsicWidth()) / 2;
        int y = (height - resourceDrawable.getIntrinsicHeight()) / 2;
        savedBounds.set(resourceDrawable.getBounds());
        resourceDrawable.setBounds(x, y, x + resourceDrawable.getIntrinsicWidth(), y + resourceDrawable.getIntrinsicHeight());
        resourceDrawable.draw(canvas2);
        resourceDrawable.setBounds(savedBounds);

        canvas2.drawBitmap(field, x, y, null);

        final Drawable outerEdgeDrawable;
        if(preferLight) {
            outerEdgeDrawable = context.getResources().getDrawable(R.drawable.outline_white, null);
        } else{
            outerEdgeDrawable = context.getResources().getDrawable(R.drawable.outline_black, null);
        }

        outerEdgeDrawable.setBounds(x, y, x + resourceDrawable.getIntrinsicWidth(),
                y + resourceDrawable.getIntrinsicHeight());
        outerEdgeDrawable.draw(canvas2);

        field.recycle();
        canvas2.setBitmap(null);

        return result;
    }

    /**
     * Returns a new width x height ARGB_8888 bitmap composed against the held mask.
     */
    public Bitmap makeBackground(Drawable sourceDrawable, Context context) {
        return buildBackground(sourceDrawable, drawable, context);
    }

    /**
     * Assigns only while no drawable is held, so the first non-null value stays and later calls do
     * nothing.
     */
    protected void setDrawable(Drawable drawable) {
        if (this.drawable == null) {
            this.drawable = drawable;
        }
    }

    /**
     * Stores the flag in preferLight; true selects the white outline.
     */
    protected void setPreferLight(boolean isDarkIcon) {
        this.preferLight = isDarkIcon;
    }
}

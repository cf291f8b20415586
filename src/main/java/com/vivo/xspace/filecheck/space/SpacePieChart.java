/*
 * Draws storage use as a ring: a background disc, seven colored wedges laid clockwise from 12
 * o'clock, then an inner disc painted over the center to leave a ring. updateData converts sizes
 * keyed by SpaceItemType.type codes into whole-degree angles and redraws. Until updateData runs,
 * each wedge uses the starting angle of 5 degrees.
 */
package com.vivo.xspace.filecheck.space;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.xspace.R;

public class SpacePieChart extends View {

    float outerRadium;
    float innerRadium;
    float ringRadium;

    int colorBg;
    int colorImage;
    int colorVideo;
    int colorDocument;
    int colorApplication;
    int colorSecret;
    int colorOthers;
    int colorMainSystem;
    int colorInnerBg;
    RectF rectF;
    Paint paint;

    /**
     * Every slice starts at the minimum, so a chart drawn before any data shows seven 5-degree
     * slivers.
     */
    int angleImage = 5;
    int angleVideo = 5;
    int angleDocument = 5;
    int angleApplication = 5;
    int angleMainSystem = 5;
    int angleSecret = 5;
    int angleOthers = 5;

    private static final int MIN_ANGLE = 5;

    /**
     * Integer share of 360 degrees with a 5-degree floor: 10e9 of 128e9 gives 3.6e12/128e9 = 28
     * (28.125 truncated), 0.1e9 gives 0 and is raised to 5, and a size of 0 or less gives 0 so its
     * slice disappears. With no total every slice gets 5, even empty ones.
     */
    private int getAngle(long size, long totalSize) {
        if (totalSize <= 0) {
            return Math.max(0, MIN_ANGLE);
        }
        if (size <= 0) {
            return 0;
        }
        return Math.max((int) (size * 360 / totalSize), MIN_ANGLE);
    }
    public SpacePieChart(Context context) {
        this(context, null);
    }

    public SpacePieChart(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SpacePieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPainter();
    }

    private void initPainter() {
        outerRadium = getResources().getDimension(R.dimen.space_pie_outer_radius);
        innerRadium = getResources().getDimension(R.dimen.space_pie_inner_radius);
        ringRadium = getResources().getDimension(R.dimen.space_pie_ring_radius);

        colorBg = getResources().getColor(R.color.space_pie_bg, getContext().getTheme());
        colorImage = getResources().getColor(R.color.space_pie_image, getContext().getTheme());
        colorVideo= getResources().getColor(R.color.space_pie_video, getContext().getTheme());
        colorDocument = getResources().getColor(R.color.space_pie_document, getContext().getTheme());
        colorApplication = getResources().getColor(R.color.space_pie_application, getContext().getTheme());
        colorOthers = getResources().getColor(R.color.space_pie_others, getContext().getTheme());
        colorSecret = getResources().getColor(R.color.space_pie_secret, getContext().getTheme());
        colorInnerBg = getResources().getColor(R.color.space_pie_inner_bg, getContext().getTheme());
        colorMainSystem = getResources().getColor(R.color.space_pie_main_system, getContext().getTheme());

        // Bounding square of side 2 * outerRadium at the view's origin, matching the circles
        // centered at (outerRadium, outerRadium).
        rectF = new RectF(0,0, outerRadium * 2, outerRadium * 2);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Order is required: the wedges are painted over the background disc and the inner disc is
     * painted last to cut the hole; each wedge starts where the previous one ended.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(colorBg);
        canvas.drawCircle(outerRadium, outerRadium, outerRadium, paint);

        paint.setColor(colorImage);
        // In Android canvas angles 0 points to 3 o'clock and positive sweeps run clockwise, so 270
        // starts at 12 o'clock; useCenter true draws filled wedges.
        canvas.drawArc(rectF, 270, angleImage, true, paint);

        paint.setColor(colorVideo);
        canvas.drawArc(rectF, 270 + angleImage, angleVideo, true, paint);

        paint.setColor(colorDocument);
        canvas.drawArc(rectF, 270 + angleImage + angleVideo, angleDocument, true, paint);

        paint.setColor(colorApplication);
        canvas.drawArc(rectF, 270 + angleImage + angleVideo + angleDocument, angleApplication, true, paint);

        paint.setColor(colorOthers);
        canvas.drawArc(rectF, 270 + angleImage + angleVideo + angleDocument + angleApplication, angleOthers, true, paint);

        paint.setColor(colorSecret);
        canvas.drawArc(rectF, 270 + angleImage + angleVideo + angleDocument + angleApplication + angleOthers, angleSecret, true, paint);

        paint.setColor(colorMainSystem);
        canvas.drawArc(rectF, 270 + angleImage + angleVideo + angleDocument + angleApplication + angleOthers + angleSecret, angleMainSystem, true, paint);

        paint.setColor(colorInnerBg);
        canvas.drawCircle(outerRadium, outerRadium, innerRadium, paint);
    }

    /**
     * The four values go directly to setMargins as pixels; when the view has no margin-capable
     * layout params nothing changes and no layout is requested.
     */
    public void setMargins(int leftDimenID, int topDimenID, int rightDimenID, int bottomDimenID) {
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            layoutParams.setMargins(leftDimenID, topDimenID, rightDimenID, bottomDimenID);

            requestLayout();
        }
    }

    /**
     * Keys are SpaceItemType.type codes: 1 image, 2 video, 3 document, 5 apps, 10 main system, 6
     * secret, 9 total, and 4, 12, 11, 13 are merged into one others slice; missing keys count as
     * 0.
     */
    public void updateData(SparseArray<Long> data) {
        long loadSize = data.get(1, Long.valueOf(0));
        long videoSize = data.get(2, Long.valueOf(0));
        long docSize = data.get(3, Long.valueOf(0));
        long appSize = data.get(5, Long.valueOf(0));
        long mainSystemSize = data.get(10, Long.valueOf(0));

        long otherSize = data.get(4, Long.valueOf(0))
                + data.get(12, Long.valueOf(0))
                + data.get(11, Long.valueOf(0))
                + data.get(13, Long.valueOf(0));
        long secretSize = data.get(6, Long.valueOf(0));
        long totalTmp = data.get(9, Long.valueOf(0));
        // The total is rounded through getNominalCapacity and scaled back to bytes just as
        // TYPE_MAIN_SYSTEM.compute does, so angles share the denominator the system remainder was
        // derived from.
        long totalSize = totalTmp <= 0 ? 0 : SpaceStorageHelper.scaleToBytes(SpaceStorageHelper.getNominalCapacity(totalTmp, false).first);

        angleImage = getAngle(loadSize, totalSize);
        angleVideo = getAngle(videoSize, totalSize);
        angleDocument = getAngle(docSize, totalSize);
        angleApplication = getAngle(appSize, totalSize);
        angleOthers = getAngle(otherSize, totalSize);
        angleSecret = getAngle(secretSize, totalSize);
        angleMainSystem = getAngle(mainSystemSize, totalSize);

        // Requests a redraw so onDraw uses the new angles.
        invalidate();
    }
}

/*
 * Plays a sequence of bitmaps as a frame animation inside an image view. Upcoming frames are
 * decoded on background threads while the UI thread draws the current one. Frames come from
 * drawable resource ids or from file names, set by setFrameIds or setFiles; both also read the
 * first frame's bounds for measuring, and both must be called before any decoder threads exist.
 * start decodes the first frame synchronously to size a ring of reusable bitmaps and primes the
 * pipeline. Each onDraw then takes the oldest finished frame from one thread, hands the next frame
 * to another, advances the ring indices and schedules the next redraw. DecoderThread passes
 * results through a lock-guarded request/decoded handshake and reaches the view only through a
 * weak reference; release stops and joins every thread and drops the bitmaps.
 */
package com.vivo.animationhelper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * SequentialFrameView , 以模仿帧动画的方式绘制Bitmap 序列 。
 * <p/>
 * 本方案组成结构如下:
 * <ul>
 * <li>{@link SequentialFrameView} 包含解码线程的view， 真正的绘制段。
 * <li>{@link SequentialFrameView.DecoderThread} 解码线程，线程个数可以设置。
 * <li>{@link SequentialFrameView.BitmapProvider} 提供图片，原始图片可以来自 R.drawable，也可以来自 assets 目录下文件或普通文件。
 * </ul>
 * <b>Usage:</b><br/>
 * <ul>
 * <li>绘制区域： 调用 {@link #setDrawArea(int, int, int, int)}，未设置时在 onLayout() 中使用整个 View 的区域。
 * <li>图片提供:
 * <ul>
 * <li>来自 R.drawable： 调用 {@link #setFrameIds(int[])}
 * <li>来自 assets 目录下文件或普通文件： 调用 {@link #setFiles(List, boolean)}
 * </ul>
 * <li>绘制间隔： 调用 {@link #setInvalidateInterval(int)} 或 {@link #setInvalidateIntervalFromArray(int[])}
 * <li>paint : {@link #setPaint(Paint)}
 * <li>解码线程个数 ： {@link #setThreadCount(int)}
 * <li>开始结束： {@link #start()} , {@link #stop()}
 * <li>资源释放 ： {@link #release()}
 * <li>接口: {@link SequentialFrameAnimationListener}
 * </ul>
 */
public class SequentialFrameView extends AppCompatImageView {
    public static final boolean IS_ENG = Build.TYPE.equals("eng");
    public static final String KEY_VIVO_LOG_CTRL = "persist.sys.log.ctrl";
    private static final String TAG = "SequentialFrameView";
    public static final boolean DEBUG_SWITCH = false;
    private static final String VERSION = "1.0.0.6";
    /**
     * Turns on the per-frame timing logs in onDraw for engineering builds or when the tag is
     * loggable at VERBOSE; being public and non-final, other code may switch it at runtime.
     */
    public static boolean sbLogEnable = IS_ENG || Log.isLoggable(TAG, Log.VERBOSE);

    /**
     * 表示重复播放，没有重复次数的限制。
     */
    public static final int INFINITE = 0;
    /**
     * 默认的每帧绘制间隔（ms）。
     */
    public static final int INVALIDATE_INTERVAL_DEFAULT = 16;
    /**
     * Bounds accepted by setThreadCount; a value outside them leaves the current count, which is 1
     * by default.
     */
    private static final int THREADS_COUNT_MIN = 1;
    private static final int THREADS_COUNT_MAX = 8;

    private SequentialFrameAnimationListener mSequentialFrameAnimationListener;
    private final int MSG_INVALIDATE = 0;
    private Paint mPaint = null;
    /**
     * One Options per ring slot. After start each slot holds an inBitmap sized like the first
     * frame, so decodes reuse that memory instead of allocating; mBitmapAndOptionDecodingIndex
     * picks the slot written next.
     */
    private BitmapFactory.Options[] mBitmapOptions = null;
    /**
     * Bounds-only options used by setFiles and setFrameIds to read the first frame's outWidth and
     * outHeight for onMeasure.
     */
    private BitmapFactory.Options mBitmapOptionForMeasure = new BitmapFactory.Options();
    private long mStartTime = 0;
    private long mEndTime = 0;

    /**
     * weakReference 的意义在于当 View 已经被 GC ， DecoderThread 随之 退出。
     */
    private final WeakReference<SequentialFrameView> mThisWeakRef
            = new WeakReference<SequentialFrameView>(this);
    private Context mContext;
    /**
     * 如果使用 R.drawable, mDrawableIds 将生效，
     */
    private int[] mDrawableIds = null;
    /**
     * 如果使用 文件， mFiles 将生效。
     */
    private List<String> mFiles = null;
    private int mFrameCount = 0;
    private int mThreadsCount = 1;
    /**
     * Number of bitmap/option slots in the ring: two by default, raised to the thread count by
     * setThreadCount, so it equals max(2, threads).
     */
    private int mBitmapAndOptionCount = 1 + 1;
    /**
     * How many frames ahead of the drawn frame onDraw requests a decode; start recomputes it after
     * setThreadCount may have changed the slot count.
     */
    private int mBitmapAndOptionCountMinus1 = mBitmapAndOptionCount - 1;
    /**
     * Frame that the next onDraw shows, wrapping to 0 after the last frame.
     */
    private int mDrawingFrameId = 0;
    /**
     * Thread that gets the next decode request in onDraw; results are read from the following
     * thread in round-robin order, which got its request the longest time ago.
     */
    private int mThreadIndex = 0;
    /**
     * Ring slot whose Options and inBitmap the next decode writes into; it advances once per drawn
     * frame.
     */
    private int mBitmapAndOptionDecodingIndex = mBitmapAndOptionCountMinus1;
    private DecoderThread[] mDecoderThreads = null;
    private BitmapProvider mBitmapProvider = null;
    /**
     * Gates onDraw: set by start, cleared by stop or by reaching the repeat count.
     */
    private boolean mCanDraw = false;
    private boolean mCanDrawLast = false;
    /**
     * True once start has primed the pipeline, so later start calls only resume.
     */
    private boolean mHasStarted = false;
    private Bitmap mBitmap = null;
    private Rect mRectSrc = null;// null 表示绘制整张图片
    /**
     * Destination rectangle, set by setDrawArea or else in onLayout to the whole view; onDraw
     * draws nothing while it is null.
     */
    private Rect mRectDst = null;
    private int mInvalidateInterval = INVALIDATE_INTERVAL_DEFAULT;
    /**
     * Extra delay posted after each frame: the wanted interval minus the 16 ms default frame time;
     * zero or less means invalidate at once.
     */
    private int mInvalidateIntervalDelay = -INVALIDATE_INTERVAL_DEFAULT;
    /**
     * Optional per-frame intervals indexed by frame number; when set they take precedence over
     * mInvalidateInterval.
     */
    private int[] mInvalidateIntervalFromArray = null;
    /**
     * 若 重复次数设置为 0 ，则无限制的重复 播放
     */
    private int mRepeatCount = INFINITE;
    /**
     * Loops completed through all frames since the last start; compared with mRepeatCount in
     * onDraw.
     */
    private int mRepeatingTimes = 0;
    private long mLastOndrawTime = 0;
    /**
     * First-frame size used by onMeasure; MAX_VALUE until a frame source is set, so min() then
     * yields the spec size.
     */
    private int mMeasureWidth = Integer.MAX_VALUE;
    private int mMeasureHeight = Integer.MAX_VALUE;

    public SequentialFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Log.d(TAG, "SequentialFrameView constructor version:" + VERSION);
        //必须 在 read bitmap 之前。
        mBitmapOptionForMeasure.inJustDecodeBounds = true;
    }

    /**
     * EXACTLY returns the parent's size; any other mode caps the first frame's width or height by
     * the spec size. Example: a 300x200 first frame with 1080x1920 available measures 300x200.
     */
    private int getMeasureSize(int measureSpec, boolean isWidth) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        if (specMode == View.MeasureSpec.EXACTLY) {
            return specSize;
        } else {
            return isWidth ? Math.min(mMeasureWidth, specSize) : Math.min(mMeasureHeight, specSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While stopped, nothing is fetched or requested and no further invalidate is posted, so
        // the draw loop ends here until start posts one.
        if (!mCanDraw) {
            return;
        }
        // The frame to decode now is mBitmapAndOptionCountMinus1 ahead of the drawn one, wrapped
        // once. Example: 10 frames, 3 slots, drawing frame 9 gives 9 + 2 - 10 = 1.
        int newDecodingIndex = (mDrawingFrameId + mBitmapAndOptionCountMinus1) >= mFrameCount ?
                (mDrawingFrameId + mBitmapAndOptionCountMinus1 - mFrameCount)
                : (mDrawingFrameId + mBitmapAndOptionCountMinus1);
        // Reads from the thread after mThreadIndex, which was given its frame several draws
        // earlier or primed in start; with 3 threads and mThreadIndex 2 this is thread 0.
        int obtainingBitmapThreadId = (mThreadIndex + 1) >= mThreadsCount ? (mThreadIndex + 1 - mThreadsCount)
                : mThreadIndex + 1;
        if (sbLogEnable) {
            mStartTime = System.currentTimeMillis();
        }
        try {
            // Blocks the UI thread until that thread's decode finishes, so a decode slower than
            // the interval delays drawing rather than skipping frames.
            mBitmap = mDecoderThreads[obtainingBitmapThreadId].getBitmap();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mBitmap != null && mRectDst != null) {
            canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
        }
        // The request goes to mThreadIndex only after the read above, and writes into a slot other
        // than the one holding the bitmap just drawn.
        if (mDrawableIds != null) {
            mDecoderThreads[mThreadIndex].requestDecodeFrame
                    (mDrawableIds[newDecodingIndex], mBitmapOptions[mBitmapAndOptionDecodingIndex]);
        } else {
            mDecoderThreads[mThreadIndex].requestDecodeFile(mFiles.get(newDecodingIndex),
                    mBitmapOptions[mBitmapAndOptionDecodingIndex]);
        }
        if (sbLogEnable) {
            mEndTime = System.currentTimeMillis();
            Log.d(TAG, "SequentialFrameView onDraw    version:" + VERSION
                    + ", mDrawingFrameId:" + mDrawingFrameId
                    + ", decodingFrameId:" + newDecodingIndex
                    + ", obtainingBitmapThreadId:" + obtainingBitmapThreadId
                    + ", mThreadIndex:" + mThreadIndex
                    + ", mFrameCount:" + mFrameCount
                    + ", mThreadsCount:" + mThreadsCount
                    + ", mBitmap:" + mBitmap + ", mRectDst" + mRectDst
                    + ", mBitmapAndOptionDecodingIndex:" + mBitmapAndOptionDecodingIndex
                    + ", decode take time:" + (mEndTime - mStartTime)
                    + ", onDrawRealInterval:" + (mEndTime - mLastOndrawTime));
            mLastOndrawTime = mEndTime;
        }
        // Both ring indices advance by one with a single-subtraction wrap, which holds because
        // each stays below its bound.
        mThreadIndex = (mThreadIndex + 1) >= mThreadsCount ? (mThreadIndex + 1 - mThreadsCount)
                : mThreadIndex + 1;
        mBitmapAndOptionDecodingIndex = (mBitmapAndOptionDecodingIndex + 1) >= mBitmapAndOptionCount ?
                (mBitmapAndOptionDecodingIndex + 1 - mBitmapAndOptionCount)
                : (mBitmapAndOptionDecodingIndex + 1);

        // Wrapping to the first frame counts one loop. Example: repeat count 2 and 10 frames stop
        // drawing after the 20th draw, and onDraw returns early from then on.
        if (mDrawingFrameId + 1 >= mFrameCount) {
            mDrawingFrameId = mDrawingFrameId + 1 - mFrameCount;
            // 每播放完一轮计数一次，达到重复次数后停止绘制
            if (++mRepeatingTimes >= mRepeatCount && mRepeatCount != 0) {
                mCanDrawLast = mCanDraw;
                mCanDraw = false;
            }
        } else {
            mDrawingFrameId = mDrawingFrameId + 1;
        }
        mCanDrawLast = mCanDraw;
        // The delay uses the interval of the frame about to be drawn, minus the 16 ms default.
        // Example: an interval of 50 posts after 34 ms, while 16 or less invalidates immediately.
        if (mInvalidateIntervalFromArray != null) {
            mInvalidateIntervalDelay = mInvalidateIntervalFromArray[mDrawingFrameId]
                    - INVALIDATE_INTERVAL_DEFAULT;
        } else {
            mInvalidateIntervalDelay = mInvalidateInterval - INVALIDATE_INTERVAL_DEFAULT;
        }
        if (mInvalidateIntervalDelay > 0) {
            postInvalidateDelayed(mInvalidateIntervalDelay);
        } else {
            invalidate();
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps an area from setDrawArea; otherwise fills the view, using the size from the first
        // layout that runs while the area is still null.
        if (mRectDst == null) {
            mRectDst = new Rect(0, 0, getWidth(), getHeight());
        }
        Log.d(TAG, "SequentialFrameView onLayout mRectDst" + mRectDst);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The image view's own measurement is overwritten with the first-frame-based size from
        // getMeasureSize.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = getMeasureSize(widthMeasureSpec, true);
        int measureHeight = getMeasureSize(heightMeasureSpec, false);
        setMeasuredDimension(measureWidth, measureHeight);
        Log.d(TAG, "SequentialFrameView onMeasure widthMeasureSpec mode:" + View.MeasureSpec.getMode(widthMeasureSpec)
                + ", specSize:" + View.MeasureSpec.getSize(widthMeasureSpec)
                + ", heightMeasureSpec mode:" + View.MeasureSpec.getMode(heightMeasureSpec)
                + ", specSize:" + View.MeasureSpec.getSize(heightMeasureSpec)
                + ", setMeasuredDimension width:" + measureWidth
                + ", height:" + measureHeight
                + ", mMeasureWidth:" + mMeasureWidth
                + ", mMeasureHeight:" + mMeasureHeight);
    }

    /**
     * 帧动画监听接口。
     */
    public interface SequentialFrameAnimationListener {

    }

    /**
     * 设置解码线程个数（{@value #THREADS_COUNT_MIN} ~ {@value #THREADS_COUNT_MAX}），
     * 只在解码线程创建之前生效。
     * <br/>
     *
     * @param threadCount
     */
    public void setThreadCount(int threadCount) {
        // Only the first call has any effect, because the threads are created and started right
        // here. setFiles and setFrameIds refuse once threads exist, so the frame source must be
        // set before this or start.
        if (mDecoderThreads != null) {//只允许第一次
            return;
        }
        if (threadCount >= THREADS_COUNT_MIN && threadCount <= THREADS_COUNT_MAX) {
            mThreadsCount = threadCount;
        }
        // The ring needs at least one slot per thread and never fewer than two.
        if (mBitmapAndOptionCount < mThreadsCount) {
            mBitmapAndOptionCount = mThreadsCount;
        }
        mDecoderThreads = new DecoderThread[mThreadsCount];
        for (int i = 0; i < mThreadsCount; i++) {
            mDecoderThreads[i] = new DecoderThread(mThisWeakRef, i);
            mDecoderThreads[i].start();
        }
        // Options are created empty here; start attaches the reusable bitmaps.
        mBitmapOptions = new BitmapFactory.Options[mBitmapAndOptionCount];
        for (int i = 0; i < mBitmapAndOptionCount; i++) {
            mBitmapOptions[i] = new BitmapFactory.Options();
        }
    }

    /**
     * 从文件读取的 需要调用此函数
     * <br/>
     *
     * @param files
     * @param isAssets
     */
    public void setFiles(List<String> files, boolean isAssets) {
        if (files == null) {
            return;
        }
        if (mDecoderThreads != null) {//只允许第一次
            return;
        }
        // true selects file mode in BitmapProvider, and isAssets chooses between AssetManager
        // names and plain filesystem paths.
        mBitmapProvider = new BitmapProvider(mContext, true, isAssets);
        mFiles = files;
        mDrawableIds = null;
        mFrameCount = mFiles.size();
        try {
            // Only bounds are decoded because of inJustDecodeBounds, so mBitmap receives no pixels
            // here; outWidth and outHeight feed onMeasure.
            mBitmap = mBitmapProvider.decodeFile(mFiles.get(0), mBitmapOptionForMeasure);
        } catch (IOException e) {
            Log.e(TAG, "IOException when setFiles ! cause : " + e.getCause());
        }
        mMeasureWidth = mBitmapOptionForMeasure.outWidth;
        mMeasureHeight = mBitmapOptionForMeasure.outHeight;
        Log.d(TAG, "SequentialFrameView setFiles mMeasureWidth:" + mMeasureWidth + ", mMeasureHeight:" + mMeasureHeight + ", mBitmap:" + mBitmap);
    }

    /**
     * use resources , such as R.drawable, called when using resources
     * <br/>
     *
     * @param frameIds ：The frame ids array for View(R.drawable.*).
     */
    public void setFrameIds(int[] frameIds) {
        if (frameIds == null) {
            return;
        }
        if (mDecoderThreads != null) {//只允许第一次
            return;
        }
        mBitmapProvider = new BitmapProvider(mContext, false, false);
        mDrawableIds = frameIds;
        mFiles = null;
        mFrameCount = mDrawableIds.length;
        // Same bounds-only read as in setFiles, taken from the first drawable.
        mBitmap = mBitmapProvider.decodeResource(mDrawableIds[0], mBitmapOptionForMeasure);
        mMeasureWidth = mBitmapOptionForMeasure.outWidth;
        mMeasureHeight = mBitmapOptionForMeasure.outHeight;
        Log.d(TAG, "SequentialFrameView setFrameIds mMeasureWidth:" + mMeasureWidth + ", mMeasureHeight:" + mMeasureHeight + ", mBitmap:" + mBitmap);
    }

    /**
     * 设置绘制区域，宽高为负时不生效。
     * @param left
     * @param top
     * @param width
     * @param height
     */
    public void setDrawArea(int left, int top, int width, int height) {
        // Zero width or height is accepted and gives an empty area; negative values keep the
        // previous area or the onLayout default.
        if (width >= 0 && height >= 0) {
            mRectDst = new Rect(left, top, left + width, top + height);
        }
        Log.d(TAG, "SequentialFrameView setDrawArea left:" + left + ", top:" + top + ", width:" + width + ", height:" + height
                + ", mRectDst" + mRectDst);
    }

    /**
     * 设置 绘制时延间隔。
     * <br/>
     *
     * @param invalidateInterval : time:ms.
     */
    public void setInvalidateInterval(int invalidateInterval) {
        // Non-positive values are ignored; a valid fixed interval replaces any per-frame array.
        if (invalidateInterval > 0) {
            mInvalidateInterval = invalidateInterval;
            mInvalidateIntervalFromArray = null;
            mInvalidateIntervalDelay = -INVALIDATE_INTERVAL_DEFAULT;
        }
    }

    /**
     * 为每一帧单独设置绘制时延间隔。已设置帧时，数组长度须与帧数相同，否则清除该设置。
     * <br/>
     *
     * @param invalidateIntervalArray : . time:ms.
     */
    public void setInvalidateIntervalFromArray(int[] invalidateIntervalArray) {
        if (invalidateIntervalArray != null) {
            // Before frames are set the frame count is 0 and any length is accepted; start later
            // refuses to run if the lengths differ.
            if (mFrameCount > 0 && mFrameCount != invalidateIntervalArray.length) {
                mInvalidateIntervalFromArray = null;
                return;
            }
            mInvalidateIntervalFromArray = invalidateIntervalArray;
            mInvalidateInterval = INVALIDATE_INTERVAL_DEFAULT;
        }

    }

    /**
     * 设置的 Listener，目前不生效。
     * <br/>
     *
     * @param listener
     */
    public void setSequentialFrameAnimationListener(SequentialFrameAnimationListener listener) {
    }

    /**
     * 预设画笔
     * <br/>
     *
     * @param paint
     */
    public void setPaint(Paint paint) {
        // A null paint, the default, draws with the canvas defaults.
        mPaint = paint;
    }

    /**
     * 开始绘制。开始前需通过 setFrameIds() 或 setFiles() 设置图片；未设置线程个数时使用单线程。
     * 已开始过且已停止时，重新开始绘制。
     */
    public void start() {
        // Does nothing at all when a per-frame interval array does not match the frame count.
        if ((mInvalidateIntervalFromArray != null && (mFrameCount > 0 && mInvalidateIntervalFromArray.length != mFrameCount))) {
            return;
        }
        // Uses one decoder thread by default; this also fixes the frame source, since setFiles and
        // setFrameIds refuse once threads exist.
        if (mDecoderThreads == null) {
            setThreadCount(1);
        }
        // Without a source there is nothing to do. Once primed, start only resumes a stopped
        // animation from its current frame and resets the loop counter.
        if ((mDrawableIds == null && mFiles == null) || mHasStarted) {
            if (mHasStarted && !mCanDraw) {//已开启过动画绘制.需重新开启
                mCanDrawLast = mCanDraw;
                mCanDraw = true;
                mRepeatingTimes = 0;
                postInvalidate();
            }
            return;
        }
        // A frame count of zero leaves the view unstarted, so a later start can try again.
        if (mFrameCount > 0) {
            mBitmapAndOptionCountMinus1 = mBitmapAndOptionCount - 1;
            // 先同步解码第一帧，用其尺寸和格式创建可复用的 Bitmap
            if (mDrawableIds != null) {
                mDecoderThreads[0].requestDecodeFrame(mDrawableIds[(mDrawingFrameId + 0) % mFrameCount], mBitmapOptions[0]);
            } else {
                mDecoderThreads[0].requestDecodeFile(mFiles.get((mDrawingFrameId + 0) % mFrameCount), mBitmapOptions[0]);
            }
            try {
                // getBitmap blocks the caller until thread 0 has decoded, so start waits for one
                // full decode.
                mBitmapOptions[0].inBitmap = mDecoderThreads[0].getBitmap();
                if (mBitmapOptions[0].inBitmap == null) {
                    Log.e(TAG, "SequentialFrameView start mBitmapOptions[" + 0 + "].inBitmap is null");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Slots before the last hold the first frames, so the first onDraw decodes into the
            // last slot. mThreadIndex sits one thread before thread 0 so that the first onDraw
            // reads thread 0's result; 3 threads give 2 and 1 thread gives 0.
            mBitmapAndOptionDecodingIndex = mBitmapAndOptionCountMinus1;
            mThreadIndex = mBitmapAndOptionCountMinus1;
            if (mBitmapAndOptionCountMinus1 >= mThreadsCount) {
                mThreadIndex = mBitmapAndOptionCountMinus1 - mThreadsCount;
            }
            for (int i = 0; i <= mBitmapAndOptionCountMinus1; i++) {
                // Every slot, slot 0 included, gets a new bitmap with the first frame's size and
                // config for decoders to reuse, so the first frame held by thread 0 is not
                // overwritten.
                mBitmapOptions[i].inBitmap = Bitmap.createBitmap(mBitmapOptions[0].inBitmap.getWidth(),
                        mBitmapOptions[0].inBitmap.getHeight(), mBitmapOptions[0].inBitmap.getConfig());
            }
            if (mDrawableIds != null) {
                // Primes threads 1 to count-2 with the following frames; thread 0 already holds
                // frame 0. With two slots nothing is primed here.
                for (int i = 1; i < mBitmapAndOptionCountMinus1; i++) {
                    mDecoderThreads[i].requestDecodeFrame(mDrawableIds[(mDrawingFrameId + i) % mFrameCount], mBitmapOptions[i]);
                }
            } else {
                for (int i = 1; i < mBitmapAndOptionCountMinus1; i++) {
                    mDecoderThreads[i].requestDecodeFile(mFiles.get((mDrawingFrameId + i) % mFrameCount), mBitmapOptions[i]);
                }
            }
            mCanDrawLast = mCanDraw;
            mCanDraw = true;
            mHasStarted = true;
            mRepeatingTimes = 0;
            // Schedules the first onDraw, which then keeps rescheduling itself.
            postInvalidate();
        }
    }

    /**
     * 对应 start , 停止绘制。不释放资源。
     */
    public void stop() {
        // Only clears the flag. Threads, bitmaps and the frame position are kept for a later
        // start.
        if (mCanDraw) {
            mCanDrawLast = mCanDraw;
            mCanDraw = false;
        }
    }

    public void setRepeatCount(int repeatCount) {
        // Negative counts are treated as INFINITE.
        mRepeatCount = repeatCount < 0 ? INFINITE : repeatCount;
    }

    /**
     * 结束所有解码线程并释放与此 View 相关的 Bitmap 及解码参数。
     */
    public void release() {
        if (mDecoderThreads != null) {
            // Exit is requested on every thread before waiting on any, so they wind down together.
            for (int i = 0; i < mThreadsCount; i++) {
                DecoderThread dt = mDecoderThreads[i];
                if (dt != null) {
                    dt.requestExit();
                }
            }
            for (int i = 0; i < mThreadsCount; i++) {
                DecoderThread dt = mDecoderThreads[i];
                if (dt != null) {
                    // Returns after that thread's run has finished, after which its array entry is
                    // cleared.
                    dt.awaitTermination();
                    mDecoderThreads[i] = null;
                }
            }
        }
        if (mBitmapOptions != null) {
            // Dropping the inBitmap references lets the ring bitmaps be collected.
            for (int i = 0; i < mBitmapAndOptionCount; i++) {
                if (mBitmapOptions[i] != null) {
                    mBitmapOptions[i].inBitmap = null;
                    mBitmapOptions[i] = null;
                }
            }
        }
        mDecoderThreads = null;
        mPaint = null;
        mBitmapOptions = null;
        mBitmapOptionForMeasure = null;
        mBitmap = null;
        mDrawableIds = null;
        mFiles = null;
        mInvalidateIntervalFromArray = null;
    }

    /*******************************inner class DecoderThread*******************************/
    /**
     * 解码线程，通过弱引用持有 View，避免阻止 View 被回收。
     */
    static class DecoderThread extends Thread {
        /**
         * Guards the request and result fields below; both sides wait and notify on it.
         */
        private final Object lock = new Object();
        private int frameId = -1;
        private String fileName = null;
        /**
         * needDecode marks a pending request; decoded means bitmap holds the latest result and is
         * what getBitmap waits on.
         */
        private boolean needDecode = false;
        private boolean decoded = false;
        /**
         * exitRequested ends decodeLoop; exited is set only in the finally block of run and is
         * what awaitTermination waits for.
         */
        private boolean exitRequested = false;
        private boolean exited = false;
        private WeakReference<SequentialFrameView> viewRef;
        private Bitmap bitmap = null;
        private BitmapFactory.Options options = null;
        private int threadId;

        /**
         * Creates a computation thread.
         * @param weakReference  the weak reference to the view
         * @param threadId the id for recognize each thread
         */
        public DecoderThread(WeakReference<SequentialFrameView> weakReference, int threadId) {
            viewRef = weakReference;
            this.threadId = threadId;
        }

        private void decodeLoop() throws IOException, InterruptedException {
            // The loop runs holding lock and releases it only inside wait, so a decode runs with
            // the lock held and UI-thread requests or getBitmap calls block until it ends.
            synchronized (lock) {
                while (!exitRequested) {
                    if (!needDecode) {
                        // Sleeps until a request or another notify arrives.
                        lock.wait();
                    }
                    // The view is looked up for each job; once it has been collected the thread
                    // ends.
                    SequentialFrameView sfv = viewRef.get();
                    if (sfv == null) {
                        lock.notifyAll();
                        return;
                    }
                    // fileName takes precedence. Each request method clears the other source, and
                    // a frameId of -1 means no resource id.
                    if (fileName != null) {
                        bitmap = sfv.mBitmapProvider.decodeFile(fileName, options);
                    } else if (frameId != -1) {
                        bitmap = sfv.mBitmapProvider.decodeResource(frameId, options);
                    } else {
                        bitmap = null;
                    }
                    // Clearing needDecode sends the loop back to waiting, and notifyAll wakes a
                    // getBitmap caller.
                    decoded = true;
                    needDecode = false;
                    lock.notifyAll();
                }
            }
        }

        /**
         * 等待线程退出，确保返回后线程已不再持有 {@link #viewRef}。
         */
        public void awaitTermination() {
            synchronized (lock) {
                // Wakes a thread that is waiting for work so it can see exitRequested, then waits
                // until run sets exited.
                lock.notifyAll();
                while (!exited) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i("DecoderThread", "tid=" + getId() + " awaitTerminationDone"
                            + " mThreadId:" + threadId
                            + ", mFrameId:" + frameId
                            + ", mFileName:" + fileName
                            + ", mExit:" + exitRequested
                            + ", mNeedDecode:" + needDecode
                            + " mDecoded:" + decoded
                            + ", mExited:" + exited);
                }
            }
        }

        /**
         * 发起对分配到的线程的 解码 resource 请求。
         * @param frameId      需要解码的 原始 资源 R.drawable 对应 id。
         * @param options 线程 对应的 {@link BitmapFactory.Options}
         */
        public void requestDecodeFrame(int frameId, BitmapFactory.Options options) {
            // Replaces any earlier pending request; the options come from the caller's ring slot,
            // so decoding fills that slot's inBitmap.
            synchronized (lock) {
                this.frameId = frameId;
                fileName = null;
                needDecode = true;
                decoded = false;
                this.options = options;
                lock.notifyAll();
            }
        }

        /**
         * 发起对分配到的线程的 解码 file 请求。
         * @param fileName     file path.
         * @param options 线程 对应的 {@link BitmapFactory.Options}
         */
        public void requestDecodeFile(String fileName, BitmapFactory.Options options) {
            synchronized (lock) {
                this.fileName = fileName;
                frameId = -1;
                needDecode = true;
                decoded = false;
                this.options = options;
                lock.notifyAll();
            }
        }

        /**
         * 阻塞调用者直到 线程解码完毕。
         * @return the result of decode bitmap
         * @throws InterruptedException decode 被中断
         */
        public Bitmap getBitmap() throws InterruptedException {
            synchronized (lock) {
                // The finally block of run also sets decoded, so a caller is not left waiting
                // after the thread ends; bitmap then holds whatever the last decode left.
                while (!decoded) {
                    lock.wait();
                }
            }
            return bitmap;
        }

        public void requestExit() {
            // Only sets the flag; the loop sees it after its next wake-up, which awaitTermination
            // triggers.
            exitRequested = true;
        }

        @Override
        public void run() {
            setName("DecoderThread " + threadId);

            Log.i("DecoderThread", "starting tid=" + getId());
            try {
                decodeLoop();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                // Runs even after an exception, marking the thread done so that getBitmap and
                // awaitTermination callers wake up.
                synchronized (lock) {
                    decoded = true;
                    exited = true;
                    lock.notifyAll();
                }
                viewRef = null;
            }
        }
    }

    /*******************************inner class BitmapProvider*******************************/

    /**
     * BitmapProvider get bitmap by file or resources
     */
    static class BitmapProvider {
        private Resources resources = null;
        private AssetManager assets = null;
        private boolean useAssets = true;

        /**
         * Creates BitmapProvider, userAssets is available only if isFile is true.
         * @param context the context when init
         * @param isFile if provide bitmap from file
         * @param userAssets if provide from file, use assets or not
         */
        public BitmapProvider(Context context, boolean isFile, boolean userAssets) {
            // With a null context no source is set up. Resource mode keeps Resources, and file
            // mode keeps the AssetManager only when userAssets is true.
            if (context != null) {
                if (isFile) {
                    useAssets = userAssets;
                    if (useAssets) {
                        assets = context.getAssets();
                    }
                } else {
                    resources = context.getResources();
                }
            }
        }

        /**
         * provide bitmap from resource id
         * @param frameId the id of resource
         * @param options including bitmap recycle, OS requiring meta
         * @return bitmap the result of decode bitmap
         */
        public Bitmap decodeResource(int frameId, BitmapFactory.Options options) {
            return BitmapFactory.decodeResource(resources, frameId, options);
        }

        /**
         * provide bitmap from file, in assets or not
         * @param fileName the name of bitmap file
         * @param options including bitmap recycle, OS requiring meta
         * @return bitmap the result of decode bitmap
         * @throws IOException can't open the asset file
         */
        public Bitmap decodeFile(String fileName, BitmapFactory.Options options)
                throws IOException {
            if (useAssets) {
                // In assets mode the name is looked up in the app's assets and open throws
                // IOException if it is missing; otherwise it is used as a filesystem path.
                return BitmapFactory.decodeStream(assets.open(fileName), null, options);
            } else {
                return BitmapFactory.decodeFile(fileName, options);
            }
        }
    }
}

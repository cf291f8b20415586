/*
 * Pull-to-refresh layout that moves a header view and the content child together by the current
 * pull distance. dispatchTouchEvent turns finger movement into mPullDownY or mPullUpY and steps
 * the state from INIT to RELEASE_TO_REFRESH, then to REFRESHING on release. It always passes the
 * event on to the children and always reports it handled. Each change to a distance calls
 * requestLayout, and onLayout places the header, the Pullable child and any empty view at that
 * offset. After a refresh, refreshFinish schedules a result message on RefreshHandler, which sets
 * DONE and lets hide() animate the distance back to zero. toRefreshingState starts a refresh from
 * code, with a 15-second fallback that finishes it.
 */
package com.vivo.xspace.filecheck.widget.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.components.progress.VProgressBar;
import com.vivo.xspace.R;

import java.lang.ref.WeakReference;

import app.compat.util.UiUtils;
import app.compat.util.VersionUtils;

public class PullRefreshContainer extends RelativeLayout {
    /**
     * 下拉刷新 / 释放刷新
     */
    public static final int INIT = 0;
    public static final int RELEASE_TO_REFRESH = 1;
    /**
     * 正在刷新
     */
    public static final int REFRESHING = 2;
    /**
     * 释放加载更多 / 上拉加载更多
     */
    public static final int RELEASE_TO_LOAD = 3;
    /**
     * 正在加载更多
     */
    public static final int LOADING = 4;
    /**
     * 成功
     */
    public static final int SUCCEED = 0;
    /**
     * SUCCEED and FAIL are refresh results passed to refreshFinish, not states, though they share
     * values with INIT and RELEASE_TO_REFRESH.
     */
    public static final int FAIL = 1;
    /**
     * done状态
     */
    public static final int DONE = 5;
    public static final String TAG = "PullToRefreshLayout";
    /**
     * 刷新状态
     */
    private int mState = INIT;
    /**
     * 事件监听器
     */
    private OnPullListener mListener;
    /**
     * 按下Y坐标，上一个事件点Y坐标
     */
    private float mDownY, mLastY;
    /**
     * 按下X坐标
     */
    private float mDownX;
    /**
     * 下拉的距离
     */
    public float mPullDownY = 0;
    /**
     * 上拉的距离
     */
    private float mPullUpY = 0;
    /**
     * 释放刷新的距离
     */
    private float mRefreshDist = 200;
    /**
     * 释放加载的距离
     */
    private float mLoadmoreDist = 200;
    /**
     * Set on the first onLayout so child discovery and header measuring happen only once.
     */
    private boolean mIsLayout = false;
    /**
     * True while the user drags during REFRESHING or LOADING; hide() then collapses fully instead
     * of holding the header at the trigger distance.
     */
    private boolean mIsTouch = false;
    /**
     * 手指滑动距离与下拉头的滑动距离比，中间会随正切函数变化
     */
    private float mRadio = 2;
    private String mRefreshText = "";
    private boolean mCanPullDown = true;
    private boolean mCanPullUp = true;
    /**
     * 第一个事件标记，多指按下或抬起时置为-1，跳过下一次移动
     */
    private int mEvents;
    private View mPullableView;
    private View mEmptyView;
    private View mRefreshView;
    private View mCustomRefreshView;
    private View mDefaultRefreshView;
    private VProgressBar mLoadingProgressBar;
    private TextView mRefreshStateTextView;

    private boolean mPreparedPullDown = false;
    private boolean mPullDownEnable = true;
    private boolean mPullUpEnable = true;

    private static final int MSG_ROLL_BACK_DELAY = 1;
    /**
     * Fallback used only by toRefreshingState: if refreshFinish is not called within 15 000 ms,
     * the handler calls it with SUCCEED.
     */
    private static final int ROLL_BACK_DELAY = 15000;// 刷新超时回弹延迟
    private RefreshHandler mHandler;

    private boolean isNeedToPaddingTop = false;
    private long startTime;

    public PullRefreshContainer(Context context) {
        this(context, null);
    }

    public PullRefreshContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRefreshContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        mDefaultRefreshView = LayoutInflater.from(context).inflate(R.layout.bt_window_refresh_head_view, this, false);
        mRefreshView = mDefaultRefreshView;

        this.addView(mRefreshView);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullRefreshContainer);
        // Defaults to true, so list, scroll and recycler children get the 16 dp top shift in
        // onLayout unless the attribute turns it off.
        isNeedToPaddingTop = a.getBoolean(R.styleable.PullRefreshContainer_needToPaddingTop, true);
        a.recycle();
        mHandler = new RefreshHandler(this);
    }

    public int getState() {
        return mState;
    }

    /**
     * 更新状态
     */
    private void changeState(int to) {
        // The default header's progress bar and text are updated only when no custom header is
        // set; a custom header gets no visual changes from here except being made visible in DONE.
        mState = to;
        switch (mState) {
            case INIT:
                if (null != mLoadingProgressBar) {
                    mLoadingProgressBar.setVisibility(GONE);
                }
                mPreparedPullDown = false;
                if (mCustomRefreshView == null && mRefreshStateTextView != null) {
                    mRefreshStateTextView.setText(R.string.plugin_download_viv_pull_to_refresh);
                }
                break;
            case REFRESHING:
                if (mCustomRefreshView == null) {
                    // The progress bar is shown only when the ROM version is 10 or above; below
                    // that only the text changes.
                    if (null != mLoadingProgressBar && VersionUtils.getRomVersion() >= 10) {
                        mLoadingProgressBar.setVisibility(VISIBLE);
                    }
                    if (null != mRefreshStateTextView) {
                        if (VersionUtils.getRomVersion() < 10) {
                            mRefreshStateTextView.setText(R.string.window_viv_refreshing);
                        } else {
                            mRefreshStateTextView.setText(R.string.xspace_refreshing);
                        }
                    }
                }
                // Start of the refresh, used by refreshFinish to keep the refreshing state on
                // screen for at least one second.
                startTime = System.currentTimeMillis();
                break;
            case RELEASE_TO_REFRESH:
                if (mCustomRefreshView == null) {
                    if (null != mRefreshStateTextView) {
                        mRefreshStateTextView.setText(R.string.plugin_download_viv_release_refresh);
                    }
                }
                break;
            case DONE:
                if (null != mRefreshView) {
                    mRefreshView.setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 自动回弹效果
     */
    private ValueAnimator getReboundAnimator(float start, float end, final boolean isPullDown) {
        // 500 ms rebound. Each frame writes the animated value into the pull distance chosen by
        // isPullDown and requests a layout, so onLayout moves the header and content frame by
        // frame.
        PathInterpolator pathInterpolator = new PathInterpolator(0.3f, 0.977f, 0.32f, 1f);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(pathInterpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isPullDown) {
                    mPullDownY = (float) animation.getAnimatedValue();
                } else {
                    mPullUpY = (float) animation.getAnimatedValue();
                }
                requestLayout();
            }
        });
        return valueAnimator;
    }

    private void hide() {
        // When released past the trigger during a refresh or load, the header springs back only to
        // the trigger distance and stays fully shown; a drag made during the refresh sets mIsTouch
        // and skips this, so the header collapses to zero.
        if (!mIsTouch) {
            if (mState == REFRESHING && mPullDownY > mRefreshDist) {
                getReboundAnimator(mPullDownY, mRefreshDist, true).start();
                return;
            }
            if (mState == LOADING && -mPullUpY > mLoadmoreDist) {
                getReboundAnimator(mPullUpY, -mLoadmoreDist, false).start();
                return;
            }
        }
        // A collapse returns to INIT at the end unless a refresh or load is still running, so an
        // active refresh keeps its state even when the header is hidden.
        if (mPullDownY > 0) {
            ValueAnimator valueAnimator = getReboundAnimator(mPullDownY, 0, true);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mPullDownY = 0;
                    if (mState != REFRESHING && mState != LOADING) {
                        changeState(INIT);
                    }
                }
            });
            valueAnimator.start();
        } else if (mPullUpY < 0) {
            ValueAnimator valueAnimator = getReboundAnimator(mPullUpY, 0, false);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mPullUpY = 0;
                    if (mState != REFRESHING && mState != LOADING) {
                        changeState(INIT);
                    }
                }
            });
            valueAnimator.start();
        }
    }

    private void releasePull() {
        mCanPullDown = true;
        mCanPullUp = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every action is passed to super, and the method always returns true, so this layout
        // keeps receiving the whole gesture even if no child consumes it.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = ev.getY();
                mDownX = ev.getX();
                mEvents = 0;
                releasePull();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger going down or up marks the next move to be skipped, so the jump
                // in Y between pointers is not added to the pull.
                mEvents = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEvents == 0) {
                    // 可以下拉
                    if (mPullDownY > 0 || (isCanPullDown(mDownX, mDownY) && mCanPullDown && mPullDownEnable && mState != LOADING)) {
                        // Finger movement is divided by mRadio: at a ratio of 2, a 40 px finger
                        // move adds 20 px of pull.
                        mPullDownY += (ev.getY() - mLastY) / mRadio;

                        if (mListener != null) {
                            // Sent before the distance is clamped, so it reports idle as soon as
                            // the user pushes back past zero.
                            mListener.onPullStateChanged(mPullDownY <= 0);
                        }

                        // Pushing back past zero clamps to zero and hands later moves to the
                        // pull-up branch by swapping the two flags.
                        if (mPullDownY < 0) {
                            mPullDownY = 0;
                            mCanPullUp = true;

                            mCanPullDown = false;
                        }

                        // The pull can never exceed this view's measured height.
                        if (mPullDownY > getMeasuredHeight()) {
                            mPullDownY = getMeasuredHeight();
                        }
                        if (mState == REFRESHING) {
                            mIsTouch = true;
                        }
                    }
                    // 可以上拉
                    else if (mPullUpY < 0 || (isCanPullUp() && mCanPullUp && mPullUpEnable && mState != REFRESHING)) {
                        mPullUpY += (ev.getY() - mLastY) / mRadio;
                        if (mPullUpY > 0) {
                            mPullUpY = 0;
                            mCanPullDown = true;
                            mCanPullUp = false;
                        }
                        if (mPullUpY < -getMeasuredHeight()) {
                            mPullUpY = -getMeasuredHeight();
                        }

                        if (mState == LOADING) {
                            mIsTouch = true;
                        }
                    } else {
                        // Neither direction applies, so both flags are restored for the next move.
                        releasePull();
                    }
                } else {
                    // Skipped move after a pointer change; mLastY is still updated below so the
                    // next move starts from the new position.
                    mEvents = 0;
                }
                mLastY = ev.getY();
                // 根据下拉距离改变比例
                mRadio = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (mPullDownY + Math.abs(mPullUpY))));
                if (mPullDownY > 0 || mPullUpY < 0) {
                    requestLayout();
                }

                if (mPullDownY > 0) {

                    // With a trigger distance of 150, pulling to 160 moves INIT to
                    // RELEASE_TO_REFRESH, and going back to 140 returns INIT. At exactly 150, this
                    // check resets the state and the next one sets it again, so 150 counts as
                    // release.
                    if (mPullDownY <= mRefreshDist
                            && (mState == RELEASE_TO_REFRESH || mState == DONE)) {
                        changeState(INIT);
                    }
                    // 如果下拉距离大于下拉刷新所需要的距离
                    if (mPullDownY >= mRefreshDist && mState == INIT) {
                        changeState(RELEASE_TO_REFRESH);
                    }
                } else if (mPullUpY < 0) {
                    // 下面是判断上拉加载的，同上，注意pullUpY是负值
                    if (-mPullUpY <= mLoadmoreDist
                            && (mState == RELEASE_TO_LOAD || mState == DONE)) {
                        changeState(INIT);
                    }
                    // 上拉加载更多
                    if (-mPullUpY >= mLoadmoreDist && mState == INIT) {
                        changeState(RELEASE_TO_LOAD);
                    }

                }
                // 拉动超过一定距离后，把事件改为取消再分发给子视图
                if (mPullDownY + Math.abs(mPullUpY) > 20) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a release beyond the trigger distance clears mIsTouch; a release short of
                // it leaves the flag as set by the drag.
                if (mPullDownY > mRefreshDist || -mPullUpY > mLoadmoreDist) {
                    // 正在刷新时往下拉或正在加载时往上拉
                    mIsTouch = false;
                }
                // onRefresh is called on release only for a pull-triggered refresh; no timeout is
                // scheduled here, unlike toRefreshingState.
                if (mState == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    // 刷新操作
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (mState == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                }
                hide();
            default:
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    private boolean isCanPullDown(float firstX, float firstY) {
        if (mPullableView != null) {
            if (mPullableView.getVisibility() != VISIBLE) {
                return true;
            } else {
                // The cast holds because mPullableView is assigned only from children that
                // implement Pullable.
                return ((Pullable) mPullableView).canPullDown(firstX, firstY);
            }
        } else {
            // With no Pullable child, or with it hidden (for example while the empty view shows),
            // pulling down is always allowed.
            return true;
        }
    }

    private boolean isCanPullUp() {
        return false;
    }

    /**
     * Resets the state and both distances at once, without the rebound animation.
     */
    public void onStop() {
        changeState(INIT);
        mPullUpY = 0;
        mPullDownY = 0;
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public View getPullableView() {
        // Returns the first child that implements Pullable and caches it; with none, it returns
        // the earlier cached view, which may be null.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Pullable) {
                this.mPullableView = child;
                return child;
            }
        }
        return mPullableView;
    }

    public View getEmptyView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EmptyView || child instanceof NewEmptyView) {
                this.mEmptyView = child;
                return child;
            }
        }
        return mEmptyView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!mIsLayout) {
            this.getPullableView();
            this.getEmptyView();
            mIsLayout = true;
            initView();
            // Measure specs of 0 mean unspecified, so the header reports its natural height, which
            // becomes the refresh trigger distance in place of the default 200.
            mRefreshView.measure(0, 0);
            mRefreshDist = mRefreshView.getMeasuredHeight();
        }
        // The header's bottom edge sits at the pull offset, so at offset 0 it lies entirely above
        // the top edge and slides in as the pull grows.
        mRefreshView.layout(0,
                (int) (mPullDownY + mPullUpY) - mRefreshView.getMeasuredHeight(),
                mRefreshView.getMeasuredWidth(), (int) (mPullDownY + mPullUpY));
        if ((mPullableView instanceof AbsListView || mPullableView instanceof ScrollView || mPullableView instanceof RecyclerView) && isNeedToPaddingTop) {
            // The top moves down by 16 dp but the bottom stays at offset plus measured height, so
            // the child is laid out 16 dp shorter than it measured.
            mPullableView.layout(0,
                    (int) (mPullDownY + mPullUpY) + UiUtils.dp2px(getContext(), 16),
                    mPullableView.getMeasuredWidth(), (int) (mPullDownY + mPullUpY) + mPullableView.getMeasuredHeight());
        } else {
            mPullableView.layout(0,
                    (int) (mPullDownY + mPullUpY),
                    mPullableView.getMeasuredWidth(), (int) (mPullDownY + mPullUpY) + mPullableView.getMeasuredHeight());
        }
        if (mEmptyView != null) {
            mEmptyView.layout(0,
                    (int) (mPullDownY + mPullUpY), mEmptyView.getMeasuredWidth(), (int) (mPullDownY + mPullUpY) + mEmptyView.getMeasuredHeight());
        }
    }

    private void initView() {
        if (mCustomRefreshView == null) {
            // Resolves the default header's text and progress bar; it does nothing once a custom
            // header is set.
            mRefreshStateTextView = (TextView) mDefaultRefreshView.findViewById(R.id.bt_window_tip);
            mLoadingProgressBar = (VProgressBar) mDefaultRefreshView.findViewById(R.id.loadingprogressbar);
        }
    }

    public void toRefreshingState() {
        if (mRefreshStateTextView == null) {
            initView();
        }

        if (mState != REFRESHING) {
            // Shows the header at exactly the trigger distance, then arms the 15-second fallback,
            // replacing any earlier one.
            mPullDownY = mRefreshDist;
            changeState(REFRESHING);
            if (mHandler != null) {
                mHandler.removeMessages(MSG_ROLL_BACK_DELAY);
                mHandler.sendEmptyMessageDelayed(MSG_ROLL_BACK_DELAY, ROLL_BACK_DELAY);
            }
            requestLayout();
        }
    }

    /**
     * 刷新加载结束
     */
    public void refreshFinish(int refreshResult) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_ROLL_BACK_DELAY);
        }

        // Keeps the refreshing state visible for at least one second: a refresh that took 300 ms
        // gives a delay of 700, so the result text appears at 700 ms and the collapse message
        // fires at 1700 ms. A refresh of one second or more gives a delay of 0.
        long delay = 1000 - (System.currentTimeMillis() - startTime);
        if (delay <= 0) {
            delay = 0;
        }
        if (mCustomRefreshView == null) {
            if (null != mRefreshStateTextView) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshResult != SUCCEED) {
                            mRefreshStateTextView.setText(R.string.plugin_download_viv_refresh_faild);
                        } else {
                            if (!TextUtils.isEmpty(mRefreshText)) {
                                mRefreshStateTextView.setText(mRefreshText);
                            } else {
                                mRefreshStateTextView.setText(R.string.plugin_download_viv_refresh_success);
                            }
                        }
                    }
                }, delay);
            }
        }
        if (mPullDownY > 0) {
            // The message uses SUCCEED (0) as its what, which falls into the handler's default
            // branch, setting DONE and collapsing the header.
            mHandler.sendEmptyMessageDelayed(SUCCEED, delay + 1000);
        } else {
            // With the header already hidden there is nothing to show, so DONE is set and hide()
            // runs at once.
            changeState(DONE);
            hide();
        }

    }

    public void setOnPullListener(OnPullListener listener) {
        this.mListener = listener;
    }

    public void setRefreshText(String refreshText) {
        this.mRefreshText = refreshText;
    }

    /**
     * Swaps the header: the default view is removed, and changeState and initView stop updating it
     * because mCustomRefreshView is now non-null.
     */
    public void setmCustomRefreshView(View customRefreshView) {
        //如果自定义，则把下拉刷新默认的布局删除
        mCustomRefreshView = customRefreshView;
        this.removeView(mDefaultRefreshView);
        this.addView(mCustomRefreshView);
        mRefreshView = mCustomRefreshView;
    }

    public void setPullDownEnable(boolean enable) {
        this.mPullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        this.mPullUpEnable = enable;
    }

    public interface OnPullListener {
        void onRefresh();

        /**
         * isIdle is true when the pull-down distance has reached zero or below during a move.
         */
        void onPullStateChanged(boolean isIdle);
    }

    /**
     * Holds the container only weakly, so a pending message does not keep it reachable; if it has
     * been cleared, the message is dropped.
     */
    static class RefreshHandler extends Handler {
        private WeakReference<PullRefreshContainer> container;

        public RefreshHandler(PullRefreshContainer host) {
            container = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                PullRefreshContainer host = container.get();
                if (host == null) {
                    return;
                }

                switch (msg.what) {
                    // The refresh timeout finishes the refresh as a success. Any other what,
                    // including the SUCCEED message from refreshFinish, sets DONE and collapses
                    // the header.
                    case MSG_ROLL_BACK_DELAY:
                        host.refreshFinish(SUCCEED);
                        break;
                    default:
                        host.changeState(DONE);
                        host.hide();
                        break;
                }
            }
        }
    }
}

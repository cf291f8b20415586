/*
 * Shows the paths in DeletedPathHolder.deletedPaths as a horizontal full-screen image pager,
 * opening at the index passed in the intent, with a title such as 3/10. A tap toggles the top bar
 * (a fade on rootLayout) together with the system bars. A handler message hides them again
 * HIDE_DELAY_MILLIS after they appear. The flags controlsVisible and animating are updated by the
 * animation callbacks and gate both taps and the auto-hide. zoomedImage holds the current page's
 * TouchImageView, flagged with setWindowChanged(true) while the window layout changes.
 */
package com.vivo.xspace.filecheck;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.filecleaner.DeletedPathHolder;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.xspace.R;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.filecheck.widget.image.TouchImageView;

import java.util.ArrayList;

import app.compat.util.SecureSettings;
import app.compat.util.XSpaceLog;

public class ImagePreviewActivity extends BaseActivity {
    private RelativeLayout rootLayout;
    private VToolbar toolbar;
    private ViewPager2 viewPager;
    private PreviewPagerAdapter adapter;
    private ArrayList<String> imagePaths;
    private int currentIndex;
    /**
     * Message code for the delayed auto-hide, queued on handler and removed on touch down and
     * destroy.
     */
    private final int MSG_HIDE_CONTROLS = 1;
    private final int HIDE_DELAY_MILLIS = 4000;

    /**
     * Starts true because onCreate shows the system bars and the toolbar is laid out visible.
     */
    private boolean controlsVisible = true;
    private boolean animating = false;
    private float downX, downY, upX, upY;
    private int touchSlop = 0;
    /**
     * Set by showControls and hideControls. It is cleared when the show animation ends, or by
     * resetZoomRunnable after a hide.
     */
    TouchImageView zoomedImage = null;

    /**
     * Content is laid out behind the status and navigation bars with a light status bar, while
     * both bars stay visible.
     */
    private void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private void showControls() {
        showSystemUi();
        Animation animation = null;
        try {
            animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_top);
        } catch (Resources.NotFoundException e) {
            XSpaceLog.logErrorWithCause("ImagePreviewActivity", "====slideInTopLayout====", e);
        }

        // ViewPager2's first child is its internal RecyclerView, so looking up currentIndex finds
        // the shown page's holder. It is null if that page is not laid out.
        final View child = viewPager.getChildAt(0);
        if (child instanceof RecyclerView) {
            final RecyclerView.ViewHolder viewHolder = ((RecyclerView) child).findViewHolderForAdapterPosition(currentIndex);
            if (viewHolder instanceof PreviewPagerAdapter.ImageViewHolder) {
                zoomedImage = ((PreviewPagerAdapter.ImageViewHolder) viewHolder).thumbnail;
            }
        }
        if (zoomedImage != null) {
            zoomedImage.setWindowChanged(true);
        }

        // The flags change only in these callbacks. If the animation failed to load,
        // controlsVisible and animating keep their values.
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (zoomedImage != null) {
                        zoomedImage.setWindowChanged(false);
                        zoomedImage = null;
                    }
                    controlsVisible = true;
                    animating = false;
                    toolbar.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            rootLayout.startAnimation(animation);
        }
    }

    /**
     * Mirror of showControls: fades the bar out, then hides the system bars and clears the zoom
     * flag shortly after.
     */
    private void hideControls() {
        Animation animation = null;
        try {
            animation = AnimationUtils.loadAnimation(this, R.anim.fade_out_top);
        } catch (Resources.NotFoundException e) {
            XSpaceLog.logErrorWithCause("ImagePreviewActivity", "====slideInTopLayout====", e);
        }

        final View child = viewPager.getChildAt(0);
        if (child instanceof RecyclerView) {
            final RecyclerView.ViewHolder viewHolder = ((RecyclerView) child).findViewHolderForAdapterPosition(currentIndex);
            if (viewHolder instanceof PreviewPagerAdapter.ImageViewHolder) {
                zoomedImage = ((PreviewPagerAdapter.ImageViewHolder) viewHolder).thumbnail;
            }
        }
        if (zoomedImage != null) {
            zoomedImage.setWindowChanged(true);
        }

        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The system bars are hidden only once the fade has ended, and the zoom flag
                    // is cleared 300 ms after that.
                    hideSystemUi();
                    handler.postDelayed(resetZoomRunnable, 300);
                    controlsVisible = false;
                    animating = false;
                    toolbar.setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            rootLayout.startAnimation(animation);
        }
    }

    /**
     * Adds FULLSCREEN, HIDE_NAVIGATION and IMMERSIVE to the layout flags, so both bars go away and
     * stay hidden while the user interacts.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    /**
     * Also removed in onDestroy, so it never runs after the activity is gone.
     */
    private Runnable resetZoomRunnable = new Runnable() {
        @Override
        public void run() {
            if (zoomedImage != null) {
                zoomedImage.setWindowChanged(false);
                zoomedImage = null;
            }
        }
    };

    /**
     * Both the navigation icon and the left button close the screen. The title is set only when
     * there is at least one path, e.g. index 2 of 10 paths gives "3/10".
     */
    private void initToolbar() {
        rootLayout = findViewById(R.id.full_screen_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.showInCenter(false);
        toolbar.setNavigationIcon(3859);
        toolbar.setTitleMarginDimen(48);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (imagePaths != null && !imagePaths.isEmpty()) {
            toolbar.setTitle((currentIndex + 1)+"/"+imagePaths.size());
        }
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.view_pager);
        // Keeps one page on each side bound, so neighbours are decoded before a swipe.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOrientation(RecyclerView.HORIZONTAL);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex equal to the shown page, which showControls and hideControls
                // rely on to find its holder.
                currentIndex = position;
                toolbar.setTitle((position + 1) + "/" + imagePaths.size());
            }
        });
        adapter = new PreviewPagerAdapter(this, imagePaths);
        viewPager.setAdapter(adapter);
        // false jumps straight to the start page without a smooth scroll.
        viewPager.setCurrentItem(currentIndex, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The action is not masked, so multi-pointer actions fall through to default and never
        // toggle the controls.
        int action = ev.getAction();
        XSpaceLog.logDebug("ImagePreviewActivity", "dispatchTouchEvent===="+ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touch down cancels any pending auto-hide, so the bar cannot vanish mid-gesture.
                handler.removeMessages(MSG_HIDE_CONTROLS);
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = ev.getX();
                upY = ev.getY();
                // A tap needs a down-to-up distance no greater than touchSlop. Example: down
                // (100,100) and up (103,104) is 5 px, a tap, since touchSlop is the system touch
                // slop. After a drag no hide is posted again.
                double moveDistance = Math.sqrt((upX - downX) * (upX - downX) + (upY - downY) * (upY - downY));
                if (!(moveDistance > touchSlop) && !animating) {
                    // Hidden bars are shown and a new auto-hide is queued. Visible bars are hidden
                    // at once, after dropping the queued hide.
                    if (!controlsVisible) {
                        showControls();
                        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MILLIS);
                    } else {
                        handler.removeMessages(MSG_HIDE_CONTROLS);
                        hideControls();
                    }
                }
                break;
            default:
                break;
        }
        // Every event still goes to the normal dispatch, so paging and zooming work alongside the
        // tap toggle.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_preview);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // Registers this screen in the shared activity stack and unregisters it in onDestroy.
        SecureSettings.activityStack.add(ImagePreviewActivity.this);
        getWindow().setNavigationBarColor(0xfff6f6f6);
        showSystemUi();
        imagePaths = DeletedPathHolder.deletedPaths;
        currentIndex = getIntent().getIntExtra("type_image_index",0);
        initToolbar();
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        // Dropping queued work first keeps hideControls and resetZoomRunnable from touching views
        // of a destroyed activity.
        handler.removeMessages(MSG_HIDE_CONTROLS);
        handler.removeCallbacks(resetZoomRunnable);
        super.onDestroy();
        SecureSettings.activityStack.remove(ImagePreviewActivity.this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        XSpaceLog.logDebug("ImagePreviewActivity", "onMultiWindowModeChanged");
        // Leaving multi-window mode shows the controls, but no auto-hide is queued here.
        if (!isInMultiWindowMode) {
            showControls();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume queues one auto-hide 4000 ms later. The handler skips it if the bar is
        // already hidden or animating.
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MILLIS);
    }

    /**
     * Built during field initialisation, so it uses the looper of the thread creating the
     * activity. Returning false lets the default handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_HIDE_CONTROLS && controlsVisible && !animating) {
                hideControls();
            }
            return false;
        }
    });

}

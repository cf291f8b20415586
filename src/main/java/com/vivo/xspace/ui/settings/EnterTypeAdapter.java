/*
 * Feeds a ViewPager2 with intro pages, each a title plus a Lottie animation, and makes sure only
 * the page in view animates. A page-change callback registered in the constructor cancels the
 * previous page's animation when a page is selected. It then looks up the new page's holder and
 * plays its animation through playEnterAnim. When that animation ends, an empty message is posted
 * to the caller's Handler after 500 ms. The currentAnimation field is the state shared by the
 * callback and the public play and cancel methods.
 */
package com.vivo.xspace.ui.settings;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.xspace.R;

import java.util.List;
import java.util.Locale;

import app.compat.util.EnvironmentUtils;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;

public class EnterTypeAdapter extends RecyclerView.Adapter<EnterTypeAdapter.EnterTypeViewHolder> {
    /**
     * Read once from the default locale at construction time; a locale change later does not
     * update it.
     */
    private boolean isRtl;
    private Context context;
    private List<EnterTypeItem> items;
    private final String logTag = "EnterTypeSettingAdapter";
    /**
     * The single animation view currently owned by the adapter. It is set only in onPageSelected
     * and cleared there before a new page takes over.
     */
    private LottieAnimationView currentAnimation;
    private Handler handler;
    private boolean fixedEntrance;

    public EnterTypeAdapter(Context context, List<EnterTypeItem> items, ViewPager2 pager,
                            Handler handler, boolean addFixedEntrance) {
        this.context = context;
        this.items = items;
        isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
        this.handler = handler;
        fixedEntrance = addFixedEntrance;
        // The callback is tied to the pager passed in, so this adapter should be the one set on
        // that pager, or positions will not match holders.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (currentAnimation != null) {
                    currentAnimation.cancelAnimation();
                    currentAnimation.removeAllAnimatorListeners();
                    currentAnimation = null;
                }
                // ViewPager2 keeps its pages in an internal RecyclerView as its first child. If
                // the holder for the position is not laid out yet, lookup returns null and nothing
                // plays.
                View first = pager.getChildAt(0);
                if (first instanceof RecyclerView) {
                    RecyclerView rv = (RecyclerView) first;
                    RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
                    if (holder instanceof EnterTypeViewHolder) {
                        EnterTypeViewHolder icHolder = (EnterTypeViewHolder) holder;
                        currentAnimation = icHolder.animationView;
                        playEnterAnim();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull EnterTypeViewHolder holder, int position) {
        EnterTypeItem item = items.get(position);
        if (isRtl) {
            // Flips the title about its vertical axis in right-to-left locales. isRtl never
            // changes, so recycled holders never need the rotation reset.
            holder.title.setRotationY(180);
        }
        holder.title.setText(item.text);
        // only apply fixed entrance here for item 0
        if (position == 0 && fixedEntrance) {
            // Page 0 with the fixed entrance loads its images from one of four asset folders,
            // picked by the ROM flag and the English-guide resource flag.
            if (EnvironmentUtils.isFtRom141Plus) {
                holder.animationView.setImageAssetsFolder(context.getResources().getBoolean(R.bool.settings_fixed_entrance_guide_eng) ?
                        "os41_fixed_entrance_eng/" : "os41_fixed_entrance/");
            } else {
                holder.animationView.setImageAssetsFolder(context.getResources().getBoolean(R.bool.settings_fixed_entrance_guide_eng) ?
                        "fixed_entrance_eng/" : "fixed_entrance/");
            }
        } else {
            // Holders are recycled, so other pages must clear the folder, or a holder last bound
            // at position 0 would keep loading its images.
            holder.animationView.setImageAssetsFolder(null);
        }
        holder.animationView.setAnimation(item.animationAsset);
        UiUtils.disableNightMode(holder.animationView);
    }

    @NonNull
    @Override
    public EnterTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_enter_type_intro, parent, false);
        return new EnterTypeViewHolder(view);
    }

    /**
     * Existing listeners are removed before one is added, so each play posts at most one delayed
     * message to the handler when it ends.
     */
    public void playEnterAnim() {
        if (currentAnimation != null) {
            XSpaceLog.logDebug(logTag, "playEnterAnim start");
            currentAnimation.cancelAnimation();
            currentAnimation.removeAllAnimatorListeners();
            currentAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    XSpaceLog.logDebug(logTag, "playEnterAnim end");
                    // Message what = 0, sent 500 ms after the animation ends; the owner of the
                    // handler decides what follows.
                    handler.sendEmptyMessageDelayed(0, 500);
                }

                @Override public void onAnimationCancel(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
            });
            currentAnimation.playAnimation();
        }
    }

    /**
     * Stops only an animation that is running, while clearAnimation stops it regardless. Neither
     * clears currentAnimation, so playEnterAnim can replay the same page later.
     */
    public void cancelRunningAnimation() {
        if (currentAnimation != null && currentAnimation.isAnimating()) {
            currentAnimation.cancelAnimation();
            currentAnimation.removeAllAnimatorListeners();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clearAnimation() {
        if (currentAnimation != null) {
            currentAnimation.cancelAnimation();
            currentAnimation.removeAllAnimatorListeners();
        }
    }

    public static class EnterTypeItem {
        public String text;
        public String animationAsset;
    }

    /**
     * Non-static inner holder that caches the title and animation views found in the item layout,
     * so binding does no lookups.
     */
    public class EnterTypeViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        LottieAnimationView animationView;

        public EnterTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.enter_type_intro_title);
            animationView = itemView.findViewById(R.id.enter_type_intro_lottie);
        }
    }
}

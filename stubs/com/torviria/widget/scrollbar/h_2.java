// Stand-in for the vendor fast-scroller builder com.torviria.widget.scrollbar.h_2 (obfuscated name;
// not on Maven Central). d(left, top, right, bottom) sets the thumb's padding, a() builds the
// VFastScroller with the default bar, drag thumb, preview bubble and fade animations.
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class h_2 {
    private final ViewGroup view;
    private final VFastScroller.FastScrollViewHelper helper;
    private final Rect padding = new Rect();

    public h_2(RecyclerView recyclerView) {
        this(recyclerView, new RecyclerViewFastHelper(recyclerView));
    }

    h_2(ViewGroup view, VFastScroller.FastScrollViewHelper helper) {
        this.view = view;
        this.helper = helper;
    }

    public h_2 d(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
        return this;
    }

    public VFastScroller a() {
        Context context = view.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int color = context.getResources().getColor(R.color.torviria_vscrollbar_thumbDrawable_color_rom13_5, context.getTheme());
        GradientDrawable fastThumb = new GradientDrawable();
        fastThumb.setColor(color);
        fastThumb.setCornerRadius(12 * density);
        fastThumb.setSize(Math.round(24 * density), Math.round(48 * density));
        return new VFastScroller(view, helper, padding,
                CacheFileIo.h(context, View.LAYOUT_DIRECTION_LTR, color), fastThumb,
                h_2::configurePreview, new FadeAnimationHelper());
    }

    /** The bubble behind the popup text: a rounded, shadowed card. */
    private static void configurePreview(TextView preview) {
        Context context = preview.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(8 * density);
        preview.setBackground(background);
        preview.setElevation(4 * density);
        int h = Math.round(12 * density);
        int v = Math.round(8 * density);
        preview.setPadding(h, v, h, v);
        preview.setGravity(Gravity.CENTER);
        preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    /** Fades the thumbs and popups in and out; the bars hide 1.5 s after the last scroll. */
    static class FadeAnimationHelper implements VFastScroller.FastScrollAnimationHelper {
        private static final int DURATION = 150;

        @Override
        public boolean isAutoHideEnabled() {
            return true;
        }

        @Override
        public int getAutoHideDelay() {
            return 1500;
        }

        @Override
        public void showFastThumb(View fastThumbView) {
            fade(fastThumbView, 1f);
        }

        @Override
        public void hideFastThumb(View fastThumbView) {
            fade(fastThumbView, 0f);
        }

        @Override
        public void showPopupViews(View sectionView, View previewView) {
            fade(sectionView, 1f);
            fade(previewView, 1f);
        }

        @Override
        public void hidePopupViews(View sectionView, View previewView) {
            fade(sectionView, 0f);
            fade(previewView, 0f);
        }

        @Override
        public void showThumb(View thumbView) {
            fade(thumbView, 1f);
        }

        @Override
        public void hideThumb(View thumbView) {
            fade(thumbView, 0f);
        }

        private static void fade(View view, float alpha) {
            view.animate().cancel();
            view.animate().alpha(alpha).setDuration(DURATION).start();
        }
    }
}

/*
 * Card layout that, once inflated, tunes three counter labels and a divider and record item to the
 * screen class reported by CommonUtils. For the labels it sets text size, typeface weight and
 * auto-size; for the divider and record item it sets width and margins. onFinishInflate drives it
 * all: it picks text sizes by resolution, hands them to TextSizeUtils, then takes either the 1260P
 * margin path or the fold/high-resolution path. The RemoteView annotation lets the view be
 * inflated inside RemoteViews.
 */
package com.vivo.xspace.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.xspace.R;
import com.vivo.xspace.utils.CommonUtils;

import app.compat.util.FontCompat;
import app.compat.util.FontUtils;
import app.compat.util.TextSizeUtils;

@RemoteViews.RemoteView
public class SecuritySettingCard extends ConstraintLayout {


    public SecuritySettingCard(Context context) {
        super(context);
    }

    public SecuritySettingCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecuritySettingCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SecuritySettingCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, TextView view) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setSecurityCount(int count) {
    }

    /**
     * Only on fold devices, or when highFresolution is true, is the record item's top margin
     * replaced with dp16; otherwise the layout's own values stand. The cast relies on the parent
     * handing out margin-capable layout params, as ConstraintLayout does.
     */
    private void resetItemMargin(boolean highFresolution) {
        if (CommonUtils.sFoldDevice || highFresolution) {
            View itemView = findViewById(R.id.perm_record_item);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.dp16);
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Sets the left margin of the given view and adds per-view extras. For perm_record_item it
     * also sets top and bottom margins, for safe_app_divider a bottom margin, and for
     * imageview_virpermDivider a fixed dp224 width. Any other id gets only the left margin.
     */
    private void resetMargin1260P(int id, int margin) {
        View view = findViewById(id);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = margin;
        if (id == R.id.perm_record_item ){
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.setting_card_marginTop);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.app_default_padding);
        } else if( id == R.id.safe_app_divider) {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp25);
        }

        if( id == R.id.imageview_virpermDivider ) {
            params.width = getResources().getDimensionPixelSize(R.dimen.dp224);
        }
        view.setLayoutParams(params);
    }



    /**
     * The fold width is used whenever the device is a fold device; every other device gets the
     * default width.
     */
    private void setImageDividerWidth(ImageView imageView, int defWidth, int foldWidth) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (CommonUtils.sFoldDevice) {
            layoutParams.width = foldWidth;
        } else {
            layoutParams.width = defWidth;
        }
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // over1440P picks the larger first font size and, on the non-1260P path below, also
        // triggers the dp16 record-item top margin.
        boolean over1440P = CommonUtils.isOver1440P(getContext());
        Resources resources = getContext().getResources();
        // Dimension pixel sizes are ints widened to float here. The same set of sizes is passed
        // for all three labels, so they always stay consistent with each other.
        float fsize1 = over1440P ? resources.getDimensionPixelSize(R.dimen.font_size_fatty) : resources.getDimensionPixelSize(R.dimen.font_size_big_for_setting_card);
        float fsize2 = CommonUtils.isUnder720P(getContext()) ?  resources.getDimensionPixelSize(R.dimen.font_size_unity) :resources.getDimensionPixelSize(R.dimen.font_size_mid_for_setting_card);
        float fsize3 = resources.getDimensionPixelSize(R.dimen.px32);
        float fsize4 = resources.getDimensionPixelSize(R.dimen.px26);

        // Decides which of the two layout branches below runs.
        boolean bigFontStyle1260P = CommonUtils.is1260P_PD224x(getContext());
        float fsize5 = resources.getDimensionPixelSize(R.dimen.setting_item_textsize8);
        float fsize6 = resources.getDimensionPixelSize(R.dimen.setting_item_textsize9);

        TextView headTip = (TextView) findViewById(R.id.textview_virpermheart_head);
        TextSizeUtils.applyTextSize(headTip, fsize1, fsize2, fsize3, fsize4, 3, bigFontStyle1260P, fsize5, fsize6);
        FontCompat.getInstance().applyTypefaceWeight95(headTip);

        TextView tip1 = (TextView) findViewById(R.id.safe_app_check_num);
        FontCompat.getInstance().applyTypefaceWeight95(tip1);
        TextSizeUtils.applyTextSize(tip1, fsize1, fsize2, fsize3, fsize4, 3, bigFontStyle1260P, fsize5, fsize6);

        TextView tip2 = (TextView) findViewById(R.id.perm_safe_check_num);
        FontCompat.getInstance().applyTypefaceWeight95(tip2);
        TextSizeUtils.applyTextSize(tip2, fsize1, fsize2, fsize3, fsize4, 3, bigFontStyle1260P, fsize5, fsize6);

        // Non-1260P screens size the divider by device type and may raise the record item. 1260P
        // screens instead get the same gap as left margin on all three views through
        // resetMargin1260P.
        if(!bigFontStyle1260P) {
            ImageView divider = (ImageView) findViewById(R.id.imageview_virpermDivider);
            int defWidth = resources.getDimensionPixelSize(R.dimen.setting_item_divider_width);
            int foldWidth = resources.getDimensionPixelSize(R.dimen.fold_view_dimen341);
            setImageDividerWidth(divider, defWidth, foldWidth);
            resetItemMargin(over1440P);


        } else {
            int margin162gap = getResources().getDimensionPixelSize(R.dimen.setting_item_gap_162);
            resetMargin1260P(R.id.safe_app_divider,  margin162gap);
            resetMargin1260P(R.id.imageview_virpermDivider, margin162gap);
            resetMargin1260P(R.id.perm_record_item,  margin162gap);
        }
        // With a non-default system font, the three labels switch to TextView uniform auto-sizing
        // (type 1), so their text scales to fit the view bounds.
        if (FontUtils.isSystemDefaultFont(getContext()) == false) {
            headTip.setAutoSizeTextTypeWithDefaults(1);
            tip1.setAutoSizeTextTypeWithDefaults(1);
            tip2.setAutoSizeTextTypeWithDefaults(1);
        }
    }
}

/*
 * Builds a file-category card that can be placed in a RemoteViews layout. After inflation it looks
 * up two sets of category tiles, gives them backgrounds, sizes and weights their labels, and, when
 * CommonUtils.is1260P_PD224x is true or CommonUtils.sFoldDevice is set, resizes icons and adjusts
 * margins. A red point's visibility depends on a recycle-bin flag computed in every constructor, a
 * shared-preference first-entry flag and a system setting. It is checked once after inflation and
 * again on each window-focus gain, which can also broadcast an entrance action. The constructors
 * must set the flag before onFinishInflate reads it.
 */
package com.vivo.xspace.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.utils.CommonUtils;

import java.util.Arrays;
import java.util.List;

import app.compat.util.EnvironmentUtils;
import app.compat.util.FontCompat;
import app.compat.util.TextSizeUtils;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

/**
 * RemoteViews only inflates view classes that carry this annotation, so it is what lets the card
 * appear in a RemoteViews layout.
 */
@RemoteViews.RemoteView
public class FileSafeBoxCard extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "FileSafeBoxCard";

    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_DOCUMENT = 3;
    public static final int TYPE_OTHER = 4;
    public static final int TYPE_PICTURE_VIDEO = 6;
    public static final int TYPE_AUDIO = 7;
    /**
     * Picture, video, document and other tiles found in onFinishInflate; these four are the ones
     * registered with this card as click listener.
     */
    View picture;
    View video;
    View document;
    View other;
    /**
     * Second tile set, with ids ending in _2_5, found in onFinishInflate; it receives backgrounds
     * here but no click listener.
     */
    View pictureVideo25View;
    View document25View;
    View audio25View;
    View other25View;

    ClickCallback callback;

    /**
     * Filled in every constructor from EnvironmentUtils.isFileManagerSupportRecycler; when false,
     * checkRedPointVisible leaves the red point as the layout declared it.
     */
    private boolean mRecycleBinSupportVersion;
    /**
     * Null until onFinishInflate finds it, so checkRedPointVisible is only called from that point
     * on.
     */
    private View mRedPoint;


    /**
     * Each of the four constructors ends with initRecycleBinSupportVersion, so the flag is ready
     * before inflation finishes and the red point is first checked.
     */
    public FileSafeBoxCard(Context context) {
        super(context);
        initRecycleBinSupportVersion(context);
    }

    public FileSafeBoxCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRecycleBinSupportVersion(context);
    }

    public FileSafeBoxCard(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRecycleBinSupportVersion(context);
    }

    public FileSafeBoxCard(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initRecycleBinSupportVersion(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();

        picture = findViewById(R.id.picture_layout);
        // This background is a fallback: it stays only if the list selector drawable fetched below
        // turns out to be null.
        picture.setBackground(UiUtils.getVivoDrawable(context, "vigour_item_bg_light"));
        video = findViewById(R.id.video_layout);
        video.setBackground(UiUtils.getVivoDrawable(context, "vigour_item_bg_light"));
        document = findViewById(R.id.document_layout);
        document.setBackground(UiUtils.getVivoDrawable(context, "vigour_item_bg_light"));
        other = findViewById(R.id.other_layout);
        other.setBackground(UiUtils.getVivoDrawable(context, "vigour_item_bg_light"));

        pictureVideo25View = findViewById(R.id.picture_video_layout_2_5);
        pictureVideo25View.setBackground(UiUtils.getVivoDrawable(context, "vigour_item_bg_light"));
        document25View = findViewById(R.id.document_layout_2_5);
        document25View.setBackground(UiUtils.getVivoDrawable(context, "vigour_item_bg_light"));
        audio25View = findViewById(R.id.audio_layout_2_5);
        audio25View.setBackground(UiUtils.getVivoDrawable(context, "vigour_item_bg_light"));
        other25View = findViewById(R.id.other_layout_2_5);
        other25View.setBackground(UiUtils.getVivoDrawable(context, "vigour_item_bg_light"));

        // Runs after mRedPoint is assigned, because checkRedPointVisible dereferences it whenever
        // its gating conditions hold.
        mRedPoint = findViewById(R.id.red_point);
        checkRedPointVisible();

        // When a selector drawable exists it replaces every tile background. Only picture uses d;
        // each other view calls the getter again rather than reusing d, because one Drawable
        // object keeps the state of the single view it is attached to.
        Drawable d = UiUtils.getListViewSelectorDrawable(context);
        if (d != null) {
            picture.setBackground(d);
            video.setBackground(UiUtils.getListViewSelectorDrawable(context));
            document.setBackground(UiUtils.getListViewSelectorDrawable(context));
            other.setBackground(UiUtils.getListViewSelectorDrawable(context));

            pictureVideo25View.setBackground(UiUtils.getListViewSelectorDrawable(context));
            document25View.setBackground(UiUtils.getListViewSelectorDrawable(context));
            audio25View.setBackground(UiUtils.getListViewSelectorDrawable(context));
            other25View.setBackground(UiUtils.getListViewSelectorDrawable(context));
        }

        picture.setOnClickListener(this);
        video.setOnClickListener(this);
        document.setOnClickListener(this);
        other.setOnClickListener(this);

        Resources res = context.getResources();

        // Dimension pixel sizes are read as ints and widened to float. The same base size, three
        // step sizes, the literal 4, the is1260P flag and two bubble sizes go unchanged to every
        // label below; both bubble sizes are read from the same dimension.
        final float textSize = res.getDimensionPixelSize(
                R.dimen.file_type_card_item_text_size);
        final float textSizeStep1 = res.getDimensionPixelSize(R.dimen.safebox_card_text_size_step1);
        final float textSizeStep2 = res.getDimensionPixelSize(R.dimen.safebox_card_text_size_step2);
        final float textSizeStep3 = res.getDimensionPixelSize(R.dimen.safebox_card_text_size_step3);
        final boolean is1260P = CommonUtils.is1260P_PD224x(context);
        final float textBubbleSize = res.getDimensionPixelSize(
                R.dimen.unread_blubble_size_1260P_PD224);
        final float textBubbleSize2 = res.getDimensionPixelSize(
                R.dimen.unread_blubble_size_1260P_PD224);

        // Each of the eight labels, four per tile set, gets identical sizing through
        // TextSizeUtils.applyTextSize and the same weight through FontCompat.
        TextView textView1 = (TextView) findViewById(R.id.name_dochui2);
        TextSizeUtils.applyTextSize(textView1, textSize, textSizeStep1, textSizeStep2,
                textSizeStep3, 4, is1260P, textBubbleSize, textBubbleSize2);
        FontCompat.getInstance().applyTypefaceWeight85(textView1);

        TextView textView2 = (TextView) findViewById(R.id.video_name_dochui2);
        TextSizeUtils.applyTextSize(textView2, textSize, textSizeStep1, textSizeStep2,
                textSizeStep3, 4, is1260P, textBubbleSize, textBubbleSize2);
        FontCompat.getInstance().applyTypefaceWeight85(textView2);

        TextView textView3 = (TextView) findViewById(R.id.document_name_dochui2);
        TextSizeUtils.applyTextSize(textView3, textSize, textSizeStep1, textSizeStep2,
                textSizeStep3, 4, is1260P, textBubbleSize, textBubbleSize2);
        FontCompat.getInstance().applyTypefaceWeight85(textView3);

        TextView textView4 = (TextView) findViewById(R.id.other_name_dochui2);
        TextSizeUtils.applyTextSize(textView4, textSize, textSizeStep1, textSizeStep2,
                textSizeStep3, 4, is1260P, textBubbleSize, textBubbleSize2);
        FontCompat.getInstance().applyTypefaceWeight85(textView4);

        TextView textView5 = (TextView) findViewById(R.id.name_dochui2_2_5);
        TextSizeUtils.applyTextSize(textView5, textSize, textSizeStep1, textSizeStep2,
                textSizeStep3, 4, is1260P, textBubbleSize, textBubbleSize2);
        FontCompat.getInstance().applyTypefaceWeight85(textView5);

        TextView textView6 = (TextView) findViewById(R.id.video_name_dochui2_2_5);
        TextSizeUtils.applyTextSize(textView6, textSize, textSizeStep1, textSizeStep2,
                textSizeStep3, 4, is1260P, textBubbleSize, textBubbleSize2);
        FontCompat.getInstance().applyTypefaceWeight85(textView6);

        TextView textView7 = (TextView) findViewById(R.id.document_name_dochui2_2_5);
        TextSizeUtils.applyTextSize(textView7, textSize, textSizeStep1, textSizeStep2,
                textSizeStep3, 4, is1260P, textBubbleSize, textBubbleSize2);
        FontCompat.getInstance().applyTypefaceWeight85(textView7);

        TextView textView8 = (TextView) findViewById(R.id.other_name_dochui2_2_5);
        TextSizeUtils.applyTextSize(textView8, textSize, textSizeStep1, textSizeStep2,
                textSizeStep3, 4, is1260P, textBubbleSize, textBubbleSize2);
        FontCompat.getInstance().applyTypefaceWeight85(textView8);

        // Only on this configuration do icon sizes, divider margins and container margins all
        // change; the fold branch below touches icon sizes only.
        if (is1260P) {
            final int dividerMargin = getResources().getDimensionPixelSize(
                    R.dimen.page_info_layout_divider_margin
            );

            // Icons in this list get a square size and, because isRight is false, a start margin
            // of dividerMargin.
            List<Integer> leftIconIds = Arrays.asList(
                    R.id.picture_icon_1260P_PD224x,
                    R.id.pictureandvideo_icon_right_1260P_PD224x,
                    R.id.document_icon_1260P_PD224x,
                    R.id.other_icon_1260P_PD224x,
                    R.id.document_icon_1260P_PD224x2_5,
                    R.id.audio_icon_1260P_PD224x2_5,
                    R.id.other_icon_normal_1260P_PD224x2_5,
                    R.id.pictureorvideo_icon_normal_1260P_PD224x2_5
            );
            int width = getResources().getDimensionPixelSize(R.dimen.file_type_icon_1260P_PD224_size);
            for (Integer iconId : leftIconIds) {
                resetIconSize1260P(iconId, width, width, false, dividerMargin);
            }

            // Icons in this list get separate width and height and, because isRight is true, an
            // end margin of dividerMargin.
            List<Integer> rightIconIds = Arrays.asList(
                    R.id.picture_icon_dochui2_1260P_PD224x,
                    R.id.pictureandvideo_icon_right_dochui2_1260P_PD224x,
                    R.id.document_icon_dochui2_1260P_PD224x,
                    R.id.other_icon_dochui2_1260P_PD224x,
                    R.id.document_icon_dochui2_1260P_PD224x2_5,
                    R.id.audio_icon_dochui2_1260P_PD224x2_5,
                    R.id.other_icon_normal_dochui2_1260P_PD224x2_5,
                    R.id.pictureorvideo_icon_normal_dochui2_1260P_PD224x2_5
            );
            int innerWidth = getResources().getDimensionPixelSize(R.dimen.file_type_inner_icon_1260P_PD224_width);
            int innerHeight = getResources().getDimensionPixelSize(R.dimen.file_type_inner_icon_1260P_PD224_height);
            for (Integer iconId : rightIconIds) {
                resetIconSize1260P(iconId, innerWidth, innerHeight, true, dividerMargin);
            }

            // Every divider gets dividerMargin on both its start and end sides.
            List<Integer> dividerIds = Arrays.asList(
                    R.id.line_1260P_PD224x,
                    R.id.line_1260P_PD224x_2,
                    R.id.line_1260P_PD224x_3,
                    R.id.line_1260P_PD224x_4,
                    R.id.line_1260P_PD224x_5,
                    R.id.line_1260P_PD224x_6
            );
            for (Integer dividerId : dividerIds) {
                resetDividerMargin(dividerId, dividerMargin);
            }

            // Both containers get the same top and bottom margin; their start and end margins are
            // left alone.
            int containerMargin = getResources().getDimensionPixelSize(R.dimen.device_card_layout_margin_1260P_PD224);
            resetContainer1260P(R.id.sb_container_1260P_PD224, containerMargin);
            resetContainer1260P(R.id.sb_container_dochui2_1260P_PD224, containerMargin);
        } else if(CommonUtils.sFoldDevice) {
            List<Integer> leftIconIds = Arrays.asList(
                    R.id.picture_icon_1260P_PD224x,
                    R.id.pictureandvideo_icon_right_1260P_PD224x,
                    R.id.document_icon_1260P_PD224x,
                    R.id.other_icon_1260P_PD224x,
                    R.id.document_icon_1260P_PD224x2_5,
                    R.id.audio_icon_1260P_PD224x2_5,
                    R.id.other_icon_normal_1260P_PD224x2_5,
                    R.id.pictureorvideo_icon_normal_1260P_PD224x2_5
            );
            int width = getResources().getDimensionPixelSize(R.dimen.file_type_icon_1260P_Fold_PD224_size);
            for (Integer iconId : leftIconIds) {
                // Passing 0 makes the margin > 0 test in resetIconSize1260P fail, so only width
                // and height change and existing margins are kept.
                resetIconSize1260P(iconId, width, width, false, 0);
            }
        }
    }

    /**
     * Does nothing unless the recycle-bin flag is true and XSpaceSPUtils reports a first entry. It
     * then reads "isFirstTimeToOther" from system settings, defaulting to -1 when the key is
     * absent. A value of 1 hides the point and resets the preference; any other value, absent
     * included, shows it. Example: setting missing gives -1, so the point becomes VISIBLE.
     */
    private void checkRedPointVisible(){
        VLog.d(TAG, "RECYCLE_BIN_SUPPORT_VERSION: " + mRecycleBinSupportVersion);
        if (mRecycleBinSupportVersion && XSpaceSPUtils.isFirstEnterXspaceOther(getContext())) {
            int isFirst = Settings.System.getInt(getContext().getContentResolver(), "isFirstTimeToOther", -1);
            VLog.d(TAG, "isFirstTimeToOther: " + isFirst);
            if (isFirst == 1) {
                mRedPoint.setVisibility(GONE);
                XSpaceSPUtils.resetFirstEnterXspaceOther(getContext());
            } else {
                mRedPoint.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Stores the result in a field so later checks reuse it without querying EnvironmentUtils
     * again.
     */
    private void initRecycleBinSupportVersion(Context context){
        mRecycleBinSupportVersion = EnvironmentUtils.isFileManagerSupportRecycler(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        XSpaceLog.logDebug(TAG, "onWindowFocusChanged");
        // Sends the broadcast on every focus gain unless
        // EnvironmentUtils.isUninstallableInLauncher returns true. setPackage restricts delivery
        // to receivers in that package.
        if (hasWindowFocus && !EnvironmentUtils.isUninstallableInLauncher()) {
            XSpaceLog.logDebug(TAG, "hasWindowFocus");
            Intent intent = new Intent("com.vivo.xspace.action.FILE_TYPE_ENTRANCE_ACTION");
            intent.setPackage("com.vivo.xspace");
            getContext().sendBroadcast(intent);
        }
        // Re-checks on every focus gain, so a change to the system setting made while the card was
        // unfocused is reflected the next time it gains focus.
        if(hasWindowFocus){
            checkRedPointVisible();
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void setClickCallback(ClickCallback callback){

    }

    public interface ClickCallback{

    }

    /**
     * The id must resolve to a view inside this card whose layout params are MarginLayoutParams;
     * otherwise findViewById returns null or the cast fails and this throws. Width and height are
     * always applied, while a margin is applied only when positive: to the end side for right
     * icons and to the start side otherwise.
     */
    private void resetIconSize1260P(int id, int width, int height, boolean isRight, int margin){
        View v = findViewById(id);
        MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
        lp.width = width;
        lp.height = height;
        if(margin > 0){
            if(isRight){
                lp.setMarginEnd(margin);
            } else {
                lp.setMarginStart(margin);
            }
        }
        // Editing the params object alone does not request a new layout; handing it back through
        // setLayoutParams does.
        v.setLayoutParams(lp);
    }

    /**
     * Sets equal start and end margins, so the divider is inset by the same amount on both sides;
     * it has the same id and cast preconditions as resetIconSize1260P.
     */
    private void resetDividerMargin(Integer id, int margin) {
        View divider = findViewById(id);
        MarginLayoutParams lp = (MarginLayoutParams) divider.getLayoutParams();
        lp.setMarginStart(margin);
        lp.setMarginEnd(margin);
        divider.setLayoutParams(lp);
    }

    /**
     * Sets only top and bottom margins, keeping the container's horizontal margins, and reapplies
     * the params so the change is laid out.
     */
    private void resetContainer1260P(int id, int margin){
        View v = findViewById(id);
        MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        v.setLayoutParams(lp);
    }
}

/*
 * Preference row that, on every bind, turns off night-mode handling on its arrow image. When the
 * gallery supports picking an image, it also shows a tag icon at the end of the summary. The icon
 * stays until XSpaceSPUtils records that the wallpaper entry has been clicked. The icon drawable
 * is loaded once and reused across binds.
 */
package com.vivo.xspace.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import app.compat.util.EnvironmentUtils;
import app.compat.util.UiUtils;

public class WallPaperPreference extends Preference {
    private Drawable icon;
    private TextView summaryView;

    public WallPaperPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayoutResource(R.layout.vivo_xspace_settings_wallpaper_preference);
    }

    public WallPaperPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLayoutResource(R.layout.vivo_xspace_settings_wallpaper_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        summaryView = (TextView) view.findViewById(R.id.settings_summary);
        UiUtils.disableNightMode((ImageView) view.findViewById(R.id.arrow_img));
        // Without gallery image picking, the summary's compound drawables are left as they are.
        if (!EnvironmentUtils.isGallerySupportChooseImg()) {
            return;
        }

        Context context = view.getContext();
        loadIcon(context);
        if (!XSpaceSPUtils.isWallpaperClicked(context)) {
            summaryView.setCompoundDrawables(null, null , icon, null);
        } else {
            summaryView.setCompoundDrawables(null, null , null, null);
        }
    }

    /**
     * Loads the drawable once and caches it. Bounds are set here because setCompoundDrawables,
     * unlike its WithIntrinsicBounds variant, draws the drawable with the bounds it already has.
     */
    private void loadIcon(Context context) {
        if (icon == null) {
            icon = ContextCompat.getDrawable(context, R.drawable.new_icon_tag_font_style);
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
        }
    }
}

/*
 * Picks the menu's colors, stroke width, item limits and sizes from resources. The tabletpad
 * variant is chosen whenever the responsive state is non-null with deviceType 2, and the default
 * variant otherwise, including for a null state. The three background getters return resource ids
 * for the caller to resolve. The remaining getters resolve the chosen resource against the given
 * context and return the value itself. A paddingType of 1 selects the immesive size resources in
 * getHeight and getWidth.
 */
package com.torviria.widget.vlinearmenu;

import android.content.Context;
import android.view.ViewGroup;

import com.torviria.core.utils.VResUtils;
import com.torviria.widget.responsive.ResponsiveState;

/**
 * @description: 样式解析类
 */
public class MenuStyleResolver {

    public static int getBackgroundColor(ResponsiveState state) {
        if (state != null && state.deviceType == 2) {
            // Returns a color resource id, not a resolved color value.
            return R.color.torviria_vlinearmenu_tabletpad_background_color_rom13_5;
        }
        return R.color.torviria_vlinearmenu_background_color_rom13_5;
    }

    public static int getBackgroundStrokeColor(ResponsiveState state) {
        if (state != null && state.deviceType == 2) {
            return R.color.torviria_vlinearmenu_tabletpad_background_stroke_color_rom13_5;
        }
        return R.color.torviria_vlinearmenu_background_stroke_color_rom13_5;
    }

    public static int getBackgroundStrokeWidth(ResponsiveState state) {
        if (state != null && state.deviceType == 2) {
            return R.dimen.torviria_vlinearmenu_tabletpad_background_stroke_width_rom13_5;
        }
        // Returns a dimension resource id; the caller converts it to pixels.
        return R.dimen.torviria_vlinearmenu_background_stroke_width_rom13_5;
    }

    public static int getMaxItemCount(Context context, ResponsiveState state) {
        int maxItemCount;
        if (state != null && state.deviceType == 2) {
            // Returns whatever integer the chosen resource holds, with no extra bound applied
            // here.
            maxItemCount = VResUtils.getInteger(context, R.integer.torviria_vlinearmenu_tabletpad_max_itemcount_rom13_5);
        } else {
            maxItemCount = VResUtils.getInteger(context, R.integer.torviria_vlinearmenu_max_itemcount_rom13_5);
        }
        return maxItemCount;
    }

    public static int getMinItemWidth(Context context, int minItemUserWidth, ResponsiveState state) {
        int minItemWidth;
        // A positive user-supplied width overrides both resource values; zero or a negative value
        // falls through to the resources.
        if (minItemUserWidth > 0) {
            minItemWidth = minItemUserWidth;
        } else if (state != null && state.deviceType == 2) {
            minItemWidth = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_tabletpad_menuitem_minwidth_rom13_5);
        } else {
            minItemWidth = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_menuitem_minwidth_rom13_5);
        }
        return minItemWidth;
    }

    public static int getHeight(Context context, ResponsiveState state, int paddingType) {
        int height;
        if (state != null && state.deviceType == 2) {
            // Any paddingType other than 1 selects the standard height.
            height = paddingType == 1 ?
                    VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_tabletpad_height_immesive_rom13_5) :
                    VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_tabletpad_height_rom13_5);
        } else {
            height = paddingType == 1 ?
                    VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_height_immesive_rom13_5) :
                    VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_height_rom13_5);
        }
        return height;
    }

    public static int getWidth(Context context, ResponsiveState state, int paddingType, int itemCount) {
        int width;
        if (state != null && state.deviceType == 2) {
            // For deviceType 2, the immersive width ignores the item count.
            if (paddingType == 1) {
                width = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_tabletpad_width_immesive_rom13_5);
            } else {
                // Non-immersive widths step with the item count: 7 or more, 5 to 6, and 1 to 4
                // items each read their own dimension, so 6 items uses the 5_6 resource.
                if (itemCount >= 7) {
                    width = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_tabletpad_maxwidth_7_rom13_5);
                } else if (itemCount >= 5) {
                    width = VResUtils.getDimensionPixelSize(context, R.dimen.originui_vlinearmenu_tabletpad_maxwidth_5_6_rom13_5);
                } else if (itemCount >= 1) {
                    width = VResUtils.getDimensionPixelSize(context, R.dimen.originui_vlinearmenu_tabletpad_maxwidth_1_4_rom13_5);
                } else {
                    // An item count of zero or less yields WRAP_CONTENT, a negative layout
                    // constant, rather than a pixel size.
                    width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        } else {
            // Outside deviceType 2 the width does not depend on the item count.
            width = paddingType == 1 ?
                    VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_width_immesive_rom13_5) :
                    VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_width_rom13_5);
        }
        return width;
    }
}

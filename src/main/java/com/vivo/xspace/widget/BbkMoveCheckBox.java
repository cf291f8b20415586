/*
 * A switch widget whose three constructors each apply a ROM-dependent color set right after the
 * superclass is built, so every inflation path gets the same colors. changeThemeColor loads six
 * color state lists from resources, turns on following the system color, and then passes the lists
 * to setSwitchColors.
 */
package com.vivo.xspace.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.torviria.widget.components.switches.VMoveBoolButton;
import com.vivo.xspace.R;
import com.vivo.xspace.utils.CommonUtils;

public class BbkMoveCheckBox extends VMoveBoolButton {
    public BbkMoveCheckBox(Context context) {
        super(context);
        changeThemeColor(context);
    }

    public BbkMoveCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeThemeColor(context);
    }

    public BbkMoveCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeThemeColor(context);
    }

    private void changeThemeColor(Context context) {
        ColorStateList mMarkOn;
        ColorStateList mMarkOff;
        ColorStateList mMarkFillInOn;
        ColorStateList mMarkFillInOff;
        ColorStateList mMarkStroke;
        ColorStateList mMarkFillOutside;
        // getFtRomVersion returns 0 when the version cannot be read, so such devices take the os12
        // branch; version 13 and above takes the os13 resources. Both branches fill the same six
        // variables, which are passed in the same order.
        if (CommonUtils.getFtRomVersion() < 13) {
            mMarkOn = context.getResources().getColorStateList(R.color.os12_mark_on);
            mMarkOff = context.getResources().getColorStateList(R.color.os12_mark_off);
            mMarkFillInOn = context.getResources().getColorStateList(R.color.os12_mark_fill_in_on);
            mMarkFillInOff = context.getResources().getColorStateList(R.color.os12_mark_fill_in_off);
            mMarkStroke = context.getResources().getColorStateList(R.color.os12_mark_stroke);
            mMarkFillOutside = context.getResources().getColorStateList(R.color.os12_mark_fill_outside);
        } else {
            mMarkOn = context.getResources().getColorStateList(R.color.os13_mark_on);
            mMarkOff = context.getResources().getColorStateList(R.color.os13_mark_off);
            mMarkFillInOn = context.getResources().getColorStateList(R.color.os13_mark_fill_in_on);
            mMarkFillInOff = context.getResources().getColorStateList(R.color.os13_mark_fill_in_off);
            mMarkStroke = context.getResources().getColorStateList(R.color.os13_mark_stroke);
            mMarkFillOutside = context.getResources().getColorStateList(R.color.os13_mark_fill_outside);
        }
        //设置强制使用主题色
        this.enableFollowSystemColor(true);
        //设置开关属性值
        this.setSwitchColors(
                mMarkOn,
                mMarkOff,
                mMarkFillInOn,
                mMarkFillInOff,
                mMarkStroke,
                mMarkFillOutside);
    }
}

// Stand-in for the vendor popup library's list entry com.torviria.widget.popup.PopupMenuItem (not on Maven Central).
package com.torviria.widget.popup;

import android.graphics.drawable.Drawable;

/** One row of a VListPopupWindow: title, optional icons, enabled and selected state. */
public class PopupMenuItem {
    private CharSequence title;
    private Drawable icon;
    private Drawable secondaryIcon;
    private boolean enable = true;
    private boolean selected;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getSecondaryIcon() {
        return secondaryIcon;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

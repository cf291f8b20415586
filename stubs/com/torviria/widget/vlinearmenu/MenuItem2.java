// Stand-in for the vendor bottom-menu item com.torviria.widget.vlinearmenu.MenuItem2 (not on Maven Central;
// the app's code also knew it under the obfuscated name a_2). Holds icon, title, id, type and
// enabled/selected/visible state; VLinearMenuView binds it to the row views it inflates.
package com.torviria.widget.vlinearmenu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuItem2 {
    private Drawable icon;
    private String title;
    private int id;
    private int index;
    private int itemType;
    private boolean enable = true;
    private boolean selected;
    private boolean visible = true;
    private View container;
    private View rootView;
    private View anchorView;
    private ImageView iconView;
    private TextView titleView;

    public MenuItem2(Drawable icon, String title, int id) {
        this.icon = icon;
        this.title = title;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The item's place in the menu after VLinearMenuView sorted it. */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        setViewsEnabled(enable);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** 0 a normal item, 1 the "more" entry that opens the popup. */
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /** The clickable row view of the item. */
    public View getRootView() {
        return rootView;
    }

    void bindViews(View container, View root, View anchor, ImageView icon, TextView title) {
        this.container = container;
        this.rootView = root;
        this.anchorView = anchor;
        this.iconView = icon;
        this.titleView = title;
    }

    /** Puts the item's enabled and selected state on its bound views. */
    void refreshViewState() {
        setViewsEnabled(enable);
        updateViewSelected(selected);
    }

    void updateViewSelected(boolean selected) {
        for (View view : new View[]{container, rootView, iconView, titleView}) {
            if (view != null) {
                view.setSelected(selected);
            }
        }
    }

    private void setViewsEnabled(boolean enabled) {
        for (View view : new View[]{rootView, iconView, titleView}) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }
}

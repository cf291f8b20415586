// Stand-in for the vendor title bar com.torviria.widget.toolbar.VToolbar (not on Maven Central).
// A horizontal bar: navigation button, title, menu buttons; in edit mode a left text button, a
// centre title and a right text button replace them. Icon codes are the vendor's built-in icons.
package com.torviria.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.VToolbarInternal;

public class VToolbar extends LinearLayout {
    /** Key of the colour of the bar's vertical divider line (read by VSearchView before it scales the title). */
    public static final String TORVIRIA_TOOLBAR_VERTICAL_LINE_COLOR = "torviria_toolbar_vertical_line_color";
    private final Button navigationButton;
    private final TextView titleView;
    private final LinearLayout menuContainer;
    private final Button leftButton;
    private final TextView centerTitleView;
    private final Button rightButton;
    private final Menu menu;
    private VToolbarInternal.OnMenuItemClickListener menuItemClickListener;
    private boolean editMode;
    private int nextMenuId = 1;

    public VToolbar(Context context) {
        this(context, null);
    }

    public VToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        navigationButton = new Button(context);
        navigationButton.setVisibility(GONE);
        titleView = new TextView(context);
        menuContainer = new LinearLayout(context);
        leftButton = new Button(context);
        centerTitleView = new TextView(context);
        centerTitleView.setGravity(Gravity.CENTER);
        rightButton = new Button(context);
        addView(navigationButton);
        addView(leftButton);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(centerTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(menuContainer);
        addView(rightButton);
        menu = new PopupMenu(context, this).getMenu();
        applyEditMode();
    }

    /** Scales the title about its centre; VSearchView calls it by reflection while it slides the bar away. */
    private void scaleTitle(float scale) {
        titleView.setScaleX(scale);
        titleView.setScaleY(scale);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void showInCenter(boolean center) {
        titleView.setGravity(center ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /** The callers pass the margin in dp (48), not a resource id. */
    public void setTitleMarginDimen(int dimenDp) {
        int margin = Math.round(dimenDp * getResources().getDisplayMetrics().density);
        titleView.setPadding(margin, 0, margin, 0);
    }

    public void setNavigationIcon(int iconCode) {
        navigationButton.setText(iconName(iconCode));
        navigationButton.setVisibility(editMode ? GONE : VISIBLE);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        navigationButton.setOnClickListener(listener);
    }

    /** Tints the navigation button's text and icon. */
    public void setNavigationIconTint(android.content.res.ColorStateList tint, android.graphics.PorterDuff.Mode mode) {
        navigationButton.setTextColor(tint);
        navigationButton.setCompoundDrawableTintList(tint);
        navigationButton.setCompoundDrawableTintMode(mode);
    }

    private boolean titleDividerVisible;
    private final android.graphics.Paint titleDividerPaint = new android.graphics.Paint();

    /** Shows or hides a thin line under the bar. */
    public void setTitleDividerVisibility(boolean visible) {
        titleDividerVisible = visible;
        invalidate();
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        super.dispatchDraw(canvas);
        if (titleDividerVisible) {
            titleDividerPaint.setColor(0x1F000000);
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), titleDividerPaint);
        }
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        titleView.setOnClickListener(listener);
        centerTitleView.setOnClickListener(listener);
    }

    public void startAddMenu() {
    }

    public void endAddMenu() {
    }

    /** Adds a menu button with a new id and returns the id. */
    public int addMenuItem(int iconCode) {
        while (menu.findItem(nextMenuId) != null) {
            nextMenuId++;
        }
        int id = nextMenuId++;
        addMenuItem(iconCode, id);
        return id;
    }

    public void addMenuItem(int iconCode, final int menuItemId) {
        final MenuItem item = menu.add(Menu.NONE, menuItemId, Menu.NONE, iconName(iconCode));
        Button button = new Button(getContext());
        button.setText(item.getTitle());
        button.setId(menuItemId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(item);
                }
            }
        });
        menuContainer.addView(button);
    }

    public boolean containsMenuItem(int menuItemId) {
        return menu.findItem(menuItemId) != null;
    }

    public void setMenuItemContentDescription(int menuItemId, CharSequence description) {
        View button = menuContainer.findViewById(menuItemId);
        if (button != null) {
            button.setContentDescription(description);
        }
    }

    public void setMenuItemVisibility(int menuItemId, boolean visible) {
        MenuItem item = menu.findItem(menuItemId);
        if (item != null) {
            item.setVisible(visible);
        }
        View button = menuContainer.findViewById(menuItemId);
        if (button != null) {
            button.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setMenuItemClickListener(VToolbarInternal.OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setCenterTitleText(CharSequence text) {
        centerTitleView.setText(text);
    }

    public CharSequence getCenterTitleText() {
        return centerTitleView.getText();
    }

    public void setLeftButtonText(CharSequence text) {
        leftButton.setText(text);
    }

    public CharSequence getLeftButtonText() {
        return leftButton.getText();
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public CharSequence getRightButtonText() {
        return rightButton.getText();
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        applyEditMode();
    }

    public boolean isEditMode() {
        return editMode;
    }

    private void applyEditMode() {
        int normal = editMode ? GONE : VISIBLE;
        int edit = editMode ? VISIBLE : GONE;
        navigationButton.setVisibility(editMode || navigationButton.getText().length() == 0 ? GONE : VISIBLE);
        titleView.setVisibility(normal);
        menuContainer.setVisibility(normal);
        leftButton.setVisibility(edit);
        centerTitleView.setVisibility(edit);
        rightButton.setVisibility(edit);
    }

    private static String iconName(int iconCode) {
        switch (iconCode) {
            case 3859:
                return "Back";
            case 3873:
                return "Search";
            case 3878:
                return "Edit";
            case 3901:
                return "More";
            default:
                return "Menu";
        }
    }
}

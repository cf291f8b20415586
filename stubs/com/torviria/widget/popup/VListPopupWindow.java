// Stand-in for the vendor popup library's list popup com.torviria.widget.popup.VListPopupWindow (not on Maven Central).
package com.torviria.widget.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListPopupWindow showing PopupMenuItem rows (icon + title), sized between a minimum and a
 * maximum width; an "auto" offset leaves the placement to the window, and the anchor's top
 * margin is taken off the vertical offset so the list lines up with the anchor's content.
 */
public class VListPopupWindow extends ListPopupWindow {
    private final Context context;
    private final List<PopupMenuItem> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();
    private int maxWidth;
    private int minWidth;
    private int horizontalOffset;
    private int verticalOffset;
    private boolean autoHorizontalOffset;
    private boolean autoVerticalOffset;
    private int anchorMarginTop;
    private int choiceMode = AbsListView.CHOICE_MODE_NONE;
    private int animationType;

    public VListPopupWindow(Context context) {
        super(context);
        this.context = context;
        setModal(true);
        setAdapter(adapter);
    }

    public void setItems(List<PopupMenuItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public List<PopupMenuItem> getItems() {
        return items;
    }

    /** 0 the window's own animation, 1 the popup grows from its anchor. */
    public void setAnimationType(int type) {
        animationType = type;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    @Override
    public void setHorizontalOffset(int offset) {
        horizontalOffset = offset;
        super.setHorizontalOffset(offset);
    }

    @Override
    public void setVerticalOffset(int offset) {
        verticalOffset = offset;
        super.setVerticalOffset(offset);
    }

    public void setAutoHorizontalOffset(boolean auto) {
        autoHorizontalOffset = auto;
    }

    public void setAutoVerticalOffset(boolean auto) {
        autoVerticalOffset = auto;
    }

    public void setAnchorMarginTop(int marginTop) {
        anchorMarginTop = marginTop;
    }

    /** An AbsListView choice mode; the selected items are shown checked. */
    public void setChoiceMode(int mode) {
        choiceMode = mode;
    }

    @Override
    public void show() {
        super.setHorizontalOffset(autoHorizontalOffset ? 0 : horizontalOffset);
        super.setVerticalOffset((autoVerticalOffset ? 0 : verticalOffset) - anchorMarginTop);
        if (animationType == 1) {
            setAnimationStyle(android.R.style.Animation_Dialog);
        }
        int width = measureContentWidth();
        if (maxWidth > 0) {
            width = Math.min(width, maxWidth);
        }
        setContentWidth(Math.max(width, minWidth));
        super.show();
        ListView listView = getListView();
        if (listView != null) {
            listView.setChoiceMode(choiceMode);
            for (int i = 0; i < items.size(); i++) {
                listView.setItemChecked(i, choiceMode != AbsListView.CHOICE_MODE_NONE && items.get(i).isSelected());
            }
        }
    }

    private int measureContentWidth() {
        int width = 0;
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            row.measure(spec, spec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        return width;
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return items.get(position).isEnable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            PopupMenuItem item = items.get(position);
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setMinHeight(Math.round(48 * context.getResources().getDisplayMetrics().density));
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setText(item.getTitle());
            row.setCompoundDrawablePadding(padding / 2);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, item.getSecondaryIcon(), null);
            row.setEnabled(item.isEnable());
            row.setSelected(item.isSelected());
            row.setAlpha(item.isEnable() ? 1f : 0.3f);
            return row;
        }
    }
}

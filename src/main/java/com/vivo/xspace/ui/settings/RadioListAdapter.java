/*
 * Shows a list of two-line rows, each with a radio button that marks the single selected position.
 * getView builds or reuses a VListContent row, fills its title and subtitle from an item array and
 * checks the radio when the row's position equals selectedPosition. A row click is routed through
 * onClick, which passes the row's position to the registered listener. Changing the selection is
 * left to the caller via setSelectedPosition.
 */
package com.vivo.xspace.ui.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.torviria.widget.listitem.VListContent;
import com.vivo.xspace.R;

import java.util.List;

public class RadioListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<CharSequence[]> items;
    /**
     * Not range-checked: a value outside 0 to count-1, such as -1, leaves every row unchecked.
     */
    private int selectedPosition;
    private RadioItemClickListener listener;

    public interface RadioItemClickListener {
        void onItemClick(View view, int position);
    }

    public RadioListAdapter(Context context, List<CharSequence[]> items, int defaultSelected) {
        this.context = context;
        this.items = items;
        this.selectedPosition = defaultSelected;
    }

    /**
     * notifyDataSetChanged makes every visible row rerun getView, so the old radio clears and the
     * new one checks.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RadioItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // 创建 VListContent 并关联 RadioButton
            VListContent listContent = new VListContent(context);
            listContent.showListItemSelector();

            // 添加 RadioButton 组件
            RadioButton radioButton = new RadioButton(context);
            listContent.setCustomWidgetView(radioButton);

            view = listContent;
        } else {
            view = convertView;
        }

        VListContent listContent = (VListContent) view;
        // Each array needs at least two entries: index 0 is the title and index 1 the subtitle; a
        // shorter array throws.
        CharSequence[] item = items.get(position);
        listContent.setTitle(item[0]);
        listContent.setSubtitle(item[1]);

        // 设置 RadioButton 状态
        RadioButton radioButton = (RadioButton) listContent.getCustomWidget();
        radioButton.setChecked(position == selectedPosition);
        // The radio ignores taps and focus so the touch reaches the row's click listener and the
        // check state follows selectedPosition only.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);

        // The position is stored on the row because recycled rows change position; onClick reads
        // it back.
        listContent.setTag(R.id.recyclerview, position);
        listContent.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are dropped.
        if (v instanceof VListContent && listener != null) {
            int position = (Integer) v.getTag(R.id.recyclerview);
            listener.onItemClick(v, position);
        }
    }
}

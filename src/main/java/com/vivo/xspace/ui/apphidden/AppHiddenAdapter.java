/*
 * Backs a list of apps through a BaseAdapter, one row per AppItem with its icon, label and a
 * switch showing whether the item is hidden. Each switch carries its row position as its tag. When
 * a switch changes, a() maps that position back to the AppItem and hands both to the
 * OnSwitchChangeListener set through setListener. setCheckedSilently lets callers move a switch
 * without that listener firing.
 */
package com.vivo.xspace.ui.apphidden;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.vivo.xspace.R;

import model.AppItem;

import java.util.List;

import devicepolicy.CustomTypeHelper;
import app.compat.util.AccessibilityUtils;
import app.compat.util.IconLoader;

public class AppHiddenAdapter extends BaseAdapter
        implements VMoveBoolButton.OnBBKCheckedChangeListener {
    /**
     * Used as passed, not copied; positions in this list are what the switch tags refer to.
     */
    List<AppItem> items;
    Context context;
    LayoutInflater inflater;
    IconLoader helper;
    OnSwitchChangeListener listener;

    public AppHiddenAdapter(Context context, List<AppItem> items, IconLoader helper) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.helper = helper;
    }

    @Override
    // 这里通过传入监听者，将开关事件传递给监听者处理
    public void a(VMoveBoolButton vmoveButton, boolean isChecked) {
        // The tag is the row position set in getView; the size check drops events whose position
        // is past the end of the list, and the accessibility state below is updated either way.
        int index = (int) vmoveButton.getTag();
        if(null != items && items.size()>index) {
            AppItem item = items.get(index);
            if (null != listener) {
                listener.onSwitchChanged(vmoveButton, item, isChecked);
            }
        }

        AccessibilityUtils.setSwitchState(vmoveButton, vmoveButton.isChecked());
    }

    public void setListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Detaches this adapter as listener while setting the state and reattaches it, so the change
     * reaches neither a() nor the OnSwitchChangeListener.
     */
    public void setCheckedSilently(VMoveBoolButton vmoveButton, boolean checked) {
        vmoveButton.setOnBBKCheckedChangeListener(null);
        vmoveButton.setCheckedDirectly(checked);
        vmoveButton.setOnBBKCheckedChangeListener(this);
    }

    public interface OnSwitchChangeListener {
        void onSwitchChanged(VMoveBoolButton vmoveButton, AppItem item, boolean b);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids, so ids are not stable across list changes.
        return i;
    }

    private void loadIcon(ImageView view, AppItem app) {
        Glide.with(view.getContext()).load(app).into(view);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are recycled: the holder and this adapter as switch listener are set up once at
        // inflation, and every bind below rewrites the position tag, state and enablement so a
        // reused row shows the new item.
        if (view == null) {
            view = inflater.inflate(R.layout.app_hiddden_list_item, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.icon);
            holder.title = view.findViewById(R.id.title);
            holder.toggle = view.findViewById(R.id.toggle);
            holder.toggle.setCallbackType(1);
            holder.toggle.setOnBBKCheckedChangeListener(this);
            view.setTag(holder);
        }
        AppItem item = items.get(i);

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.toggle.enableFollowSystemColor(true);
        holder.toggle.setTag(i);
        holder.toggle.setCheckedDirectly(item.hidden);
        // While CustomTypeHelper.enabled is set, the switch can be neither clicked nor used.
        holder.toggle.setClickable(!CustomTypeHelper.enabled);
        holder.toggle.setEnabled(!CustomTypeHelper.enabled);
        holder.title.setText(item.label);
        loadIcon(holder.icon, item);
        AccessibilityUtils.setupItemAccessibility(view);
        AccessibilityUtils.setSwitchState(holder.toggle, holder.toggle.isChecked());

        return view;
    }

    public static class ViewHolder {
        ImageView icon;
        TextView title;
        VMoveBoolButton toggle;
    }
}

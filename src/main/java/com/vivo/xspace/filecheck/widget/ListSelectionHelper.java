/*
 * Couples a VFastListView with a ListAnimatorManager to run edit-mode animations and
 * multi-selection. The constructor installs a hook that registers each row's checkbox and
 * description views for animation, applies checkbox margins from resources and tracks whether an
 * animation is running. enterEditMode and exitEditMode switch the list's choice mode together with
 * the animator state; callers read or drive the animator directly through getAnimatorManager.
 */
package com.vivo.xspace.filecheck.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torviria.widget.scrollbar.VFastListView;
import com.vivo.common.animation.ListAnimatorManager;
import com.vivo.common.animation.ListEditControl;
import com.vivo.xspace.R;

import app.compat.util.VersionUtils;

import app.filecheck.list.FileListAdapter;

/**
 * FileList module
 *
 * @Description listview 帮助类
 */

public class ListSelectionHelper {
    private ListAnimatorManager animatorManager = null;
    private VFastListView listView;
    /**
     * True between onAnimationStart and onAnimationEnd callbacks from the animator.
     */
    private boolean idle = true;
    private Context context;

    public ListSelectionHelper(Context context, VFastListView listView) {
        this.listView = listView;
        this.context = context;
        animatorManager = new ListAnimatorManager(this.context);
        animatorManager.setListView(this.listView);
        animatorManager.setListControlHook(new ListAnimatorManager.IListControlHook() {

            @Override
            public void onInitalListEditControl(ListEditControl listControl, View view) {
                View checkBoxView = view.findViewById(R.id.app_select_icon);
                View descriptorView = view.findViewById(R.id.item_right_side_view_desc);
                // The two views are registered only as a pair; a row missing either one gets no
                // child animation but is still made visible.
                if (descriptorView != null && checkBoxView != null) {
                    listControl.addAnimateChildView(checkBoxView);
                    listControl.addAnimateChildView(descriptorView);
                }
                listControl.setVisible(View.VISIBLE);
                if (ListSelectionHelper.this.context != null) {
                    Resources mResources = ListSelectionHelper.this.context.getResources();
                    listControl.setCheckMarginLeft(mResources.getDimensionPixelSize(R.dimen.app_select_icon_margin_left));
                    listControl.setCheckMarginRight(mResources.getDimensionPixelSize(R.dimen.app_select_icon_margin_right));
                }
            }

            @Override
            public void onAnimationStart(boolean isEditState) {
                idle = false;
            }

            @Override
            public void onAnimationEnd(boolean isEditState) {
                idle = true;
            }

            @Override
            public void onAmProgress(float progress, boolean isEditState) {
            }

        });
        // Multi-selection is enabled only when the ROM version is at least 5.0.
        if (supportsMultiSelect()) {
            animatorManager.setMultiSelectionEnable(true);
        }
    }

    public boolean supportsMultiSelect() {
        return VersionUtils.getRomVersion() >= 5.0f;
    }

    public ListAnimatorManager getAnimatorManager() {
        return animatorManager;
    }

    public void setAdapter(FileListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }

    public void setMultiSelectionListener(ListAnimatorManager.MultiSelectionPositionListener listener) {
        animatorManager.setOnMultiSelectionPositionListener(listener);
    }

    public void selectAll() {
        // getCount includes header and footer views, so they are checked too.
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, true);
        }
    }

    public void deselectAll() {
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, false);
        }
    }

    public void setSelection(int selection) {
        if (listView != null)
            listView.setSelection(selection);
    }

    /**
     * Clears old choices and finishes any running animation before checking state; the mode switch
     * happens only from STATE_IN_NORMAL. On a false return the choice mode is still left as
     * multiple.
     */
    public boolean enterEditMode() {
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.clearChoices();
        animatorManager.endCurrentAnimate();
        if (animatorManager.getListState() == ListAnimatorManager.STATE_IN_NORMAL) {
            animatorManager.switchToEditModel();
            return true;
        }
        return false;
    }

    /**
     * The choice mode is reset to none and choices are cleared. LkListViewWithHeaderAndFooter
     * refuses pulls while it stays multiple.
     */
    public boolean exitEditMode() {
        if (animatorManager != null) {
            // Finishing the current animation first makes the switch start from a settled state.
            animatorManager.endCurrentAnimate();
            animatorManager.swtichToNormal();
            listView.clearChoices();
            // The choice mode is reset after clearing choices, so no checked positions remain once
            // selection is off.
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            return true;
        }
        return false;
    }
}

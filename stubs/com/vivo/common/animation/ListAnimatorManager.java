// Stand-in for the vendor framework's com.vivo.common.animation.ListAnimatorManager (device framework,
// not on Maven Central): switches a ListView between normal and edit state, keeps one ListEditControl
// per row (set up through IListControlHook) and, with multi-selection on, reports the positions a
// finger slides over in edit state: on reaching the second row both rows, after that each new row once.
package com.vivo.common.animation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Switches state at once: changeState applies the new state to each visible row's control, then
 * reports progress 1 and the end straight after the start, and endCurrentAnimate does nothing.
 * Each row's control is made on first use and stored on the row, inside a CheckableLinearLayout or
 * otherwise in a view tag keyed by the class's hash code, and only a newly made control is passed
 * to the hook's init call. The touch listener returns false in every case, so the list still gets
 * its scrolls and clicks.
 */
public class ListAnimatorManager {
    public static final int STATE_IN_NORMAL = 0;
    public static final int STATE_IN_EDIT = 1;

    public interface IListControlHook {
        void onInitalListEditControl(ListEditControl listControl, View view);

        void onAnimationStart(boolean isEditState);

        void onAnimationEnd(boolean isEditState);

        void onAmProgress(float progress, boolean isEditState);
    }

    public interface MultiSelectionPositionListener {
        void onSelectedPosition(List<Integer> positions, boolean isOnly);
    }

    private final Context context;
    private AbsListView listView;
    private IListControlHook hook;
    private MultiSelectionPositionListener selectionListener;
    private boolean multiSelectionEnable;
    private int listState = STATE_IN_NORMAL;
    private final List<Integer> slidPositions = new ArrayList<>();

    public ListAnimatorManager(Context context) {
        this.context = context;
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onListTouch(event);
            }
        });
    }

    public void setListControlHook(IListControlHook hook) {
        this.hook = hook;
    }

    public void setMultiSelectionEnable(boolean enable) {
        multiSelectionEnable = enable;
    }

    public void setOnMultiSelectionPositionListener(MultiSelectionPositionListener listener) {
        selectionListener = listener;
    }

    public int getListState() {
        return listState;
    }

    public void endCurrentAnimate() {
    }

    public void switchToEditModel() {
        changeState(STATE_IN_EDIT);
    }

    public void swtichToNormal() {
        changeState(STATE_IN_NORMAL);
    }

    /** Called for each row the adapter binds: sets up its control and the current state. */
    public void updateControlList(View row) {
        controlOf(row).applyState(listState == STATE_IN_EDIT);
    }

    private ListEditControl controlOf(View row) {
        ListEditControl control = null;
        if (row instanceof CheckableLinearLayout) {
            control = ((CheckableLinearLayout) row).getListEditControl();
        } else if (row.getTag(ListEditControl.class.hashCode()) instanceof ListEditControl) {
            control = (ListEditControl) row.getTag(ListEditControl.class.hashCode());
        }
        if (control == null) {
            control = new ListEditControl(row);
            if (row instanceof CheckableLinearLayout) {
                ((CheckableLinearLayout) row).setListEditControl(control);
            } else {
                row.setTag(ListEditControl.class.hashCode(), control);
            }
            if (hook != null) {
                hook.onInitalListEditControl(control, row);
            }
        }
        return control;
    }

    private void changeState(int state) {
        if (listState == state) {
            return;
        }
        listState = state;
        boolean editing = state == STATE_IN_EDIT;
        if (hook != null) {
            hook.onAnimationStart(editing);
        }
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                controlOf(listView.getChildAt(i)).applyState(editing);
            }
        }
        if (hook != null) {
            hook.onAmProgress(1f, editing);
            hook.onAnimationEnd(editing);
        }
    }

    private boolean onListTouch(MotionEvent event) {
        if (!multiSelectionEnable || listState != STATE_IN_EDIT || selectionListener == null || listView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                slidPositions.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != AbsListView.INVALID_POSITION && !slidPositions.contains(position)) {
                    slidPositions.add(position);
                    if (slidPositions.size() > 1) {
                        selectionListener.onSelectedPosition(slidPositions.size() == 2
                                ? new ArrayList<>(slidPositions) : Collections.singletonList(position), false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                slidPositions.clear();
                break;
            default:
                break;
        }
        return false;
    }
}

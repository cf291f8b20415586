package app.filecheck.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.filecleaner.DeleteProgressListener;
import app.filecleaner.DeleteTaskManager;
import app.filecleaner.FileOpenUtils;

import app.filecheck.list.FileListAdapter;
import app.sort.FileSorter;
import app.compat.util.AccessibilityUtils;
import app.compat.util.XSpaceLog;

import com.android.internal.util.CollectionUtils;
import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.scrollbar.VFastListView;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.vivo.common.animation.ListAnimatorManager;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.filecheck.AppFileActivity;
import com.vivo.xspace.filecheck.FileListActivity;
import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;
import com.vivo.xspace.filecheck.widget.ListSelectionHelper;
import com.vivo.xspace.filecheck.widget.refresh.NewEmptyView;
import com.vivo.xspace.filecheck.widget.refresh.PullRefreshContainer;
import com.vivo.xspace.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class FileListBaseFragment extends Fragment implements DeleteProgressListener {
    private static final String LOG_TAG = "b2.d";
    /**
     * Set on the first onResume so that only that first resume triggers reloadData; later resumes
     * just redraw the adapter.
     */
    public boolean hasResumed;
    /**
     * Holds the current sort type as a 1-based value matching the sort dialog's rows; it is read
     * from preferences in onCreateView only in app-file mode and otherwise stays 0 until
     * setSortType runs.
     */
    private int spanCount;
    /**
     * Must be true for refreshTitleIfVisible to touch the toolbar.
     */
    public boolean titleVisible = false;
    public NewEmptyView emptyView;
    protected View contentView;
    private Context appContext;
    private View rootView;
    private boolean confirmDialogShown;
    private Dialog confirmDeleteDialog;
    private Dialog deleteProgressDialog;
    /**
     * True between enterEditMode and a successful exitEditMode; while set, taps toggle rows
     * instead of opening files and the bottom menu's first item acts as Delete.
     */
    private boolean selectMode = false;
    public PullRefreshContainer refreshContainer;
    /**
     * While true, long presses neither start selection nor are consumed.
     */
    protected boolean operating = false;
    protected VFastListView listView;
    protected MenuItem2 deleteMenuItem;
    protected MenuItem2 secondMenuItem;
    public VLinearMenuView bottomMenu;
    protected FileListAdapter adapter;
    public boolean refreshing;
    private long lastClickTime = 0;
    /**
     * Passed to the adapter when it is built; the methods below edit this list in place and then
     * notify the adapter, so the adapter must be created before any of them run.
     */
    public List<ItemEntity> fileItems = new ArrayList();
    /**
     * Toolbar menu item ids whose visibility refreshTitleView ties to whether the list is empty.
     */
    protected int selectAllItemId = 0;
    protected int deleteItemId = 1;
    // Hides the fast scroll bar when almost every item already fits on screen.
    protected Runnable fastScrollChecker = new Runnable() {
        public void run() {
            ViewGroup listGroup = FileListBaseFragment.this.listView;
            if (listGroup != null) {
                int childCount = listGroup.getChildCount();
                int count = FileListBaseFragment.this.listView.getCount();
                // An empty list leaves the fast-scroll setting unchanged. childCount counts only
                // the rows currently laid out, so comparing it with a share of the full count
                // tells whether nearly everything is already on screen.
                if (count > 0) {
                    if (childCount >= count * CommonUtils.SCROLL_VISIBLE) {
                        FileListBaseFragment.this.listView.setFastScrollBarEnabled(false);
                    } else {
                        FileListBaseFragment.this.listView.setFastScrollBarEnabled(true);
                    }
                }

            }
        }
    };
    /**
     * Wraps listView and dispatches its click, long-click and multi-select events to this
     * fragment; it also provides the animator manager the adapter uses.
     */
    protected ListSelectionHelper selectionHelper;
    private boolean isAppFileMode;
    protected ListAnimatorManager animatorManager;
    public VToolbar toolbar;
    public DeleteTaskManager fileDeleteController;
    /**
     * Bottom padding and scrollbar inset applied to the list whenever the bottom menu is shown.
     */
    public int listPadding;
    /**
     * View used as the anchor for accessibility announcements of checked and unchecked rows.
     */
    public TextView hintView;

    // Returns true when called again within 500 ms of the previous call.
    private boolean isRapidClick() {
        long now = System.currentTimeMillis();
        boolean rapid;
        if (now - this.lastClickTime <= 500L) {
            rapid = true;
        } else {
            rapid = false;
        }

        // The timestamp is updated on every call, including rejected ones. With taps at 0, 400 and
        // 800 ms, the first passes if the previous tap was more than 500 ms earlier, but the
        // second and third are both rejected, because each is 400 ms after the one before.
        this.lastClickTime = now;
        return rapid;
    }

    /**
     * Treats a null fragment, a fragment with no activity, or one whose activity is finishing as
     * detached.
     */
    public static boolean isFragmentDetached(FileListBaseFragment fragment) {
        if (fragment == null) {
            return true;
        } else {
            Activity activity = fragment.getActivity();
            boolean detached;
            if (activity != null && !activity.isFinishing()) {
                detached = false;
            } else {
                detached = true;
            }

            return detached;
        }
    }

    /**
     * Positions at or past the end of fileItems are ignored. Outside select mode a tap opens the
     * file and reports its type, with 1 for app-file mode and 2 otherwise. In select mode the tap
     * toggles the row instead.
     */
    private void openFile(int position) {
        if (this.fileItems != null && this.fileItems.size() > position) {
            // The rapid-click guard is evaluated only outside select mode, so quick successive
            // toggles all count and do not update lastClickTime.
            if (!this.selectMode && this.isRapidClick()) {
                return;
            }

            if (!this.selectMode) {
                ItemEntity item = this.fileItems.get(position);
                XSpaceLog.logDebug(LOG_TAG, "OPEN FILE >> " + item.name);
                FileOpenUtils.openFile(this.appContext, item);
                VCodeEventUtils.reportSuffixType(item.type, this.isAppFileMode ? 1 : 2, item.name);
            } else {
                this.toggleItemChecked(position);
            }
        }

    }

    /**
     * In select mode a long press behaves like a tap. Otherwise, unless an operation is running,
     * the host is switched to editing and the pressed row becomes the first checked item.
     */
    private void onItemLongPress(int position, AdapterView<?> adapterView) {
        if (this.selectMode) {
            this.toggleItemChecked(position);
        } else {
            if (this.operating) {
                return;
            }

            this.setActivityEditing(true);
            this.toggleItemChecked(position);
            if (this.isAppFileMode) {
                VCodeEventUtils.reportFromType(this.getFileType(), 2);
            } else {
                VCodeEventUtils.reportExpTypeClick(this.getFileType(), 2);
            }
        }

    }

    /**
     * Each reported position is toggled rather than set to the reported checked value, so a
     * position that is already checked becomes unchecked. Nothing happens outside select mode or
     * when the list of positions is empty.
     */
    private void onSelectedPositions(List<Integer> positions, boolean checked) {
        if (this.selectMode && !CollectionUtils.isEmpty(positions)) {
            Iterator iterator = positions.iterator();

            while(iterator.hasNext()) {
                Integer position = (Integer)iterator.next();
                this.toggleItemChecked(position);
            }

        }
    }

    /**
     * Hides the list from accessibility services while the empty view is showing, and exposes it
     * again otherwise.
     */
    private void updateListVisibility() {
        if (this.emptyView.getVisibility() == View.VISIBLE) {
            AccessibilityUtils.setImportantForAccessibility(this.listView, false);
        } else {
            AccessibilityUtils.setImportantForAccessibility(this.listView, true);
        }

    }

    /**
     * Any progress dialog still showing is dismissed and dropped first, so the field only ever
     * refers to the latest dialog.
     */
    private void showDeleteProgressDialog() {
        if (this.deleteProgressDialog != null && this.deleteProgressDialog.isShowing()) {
            this.deleteProgressDialog.dismiss();
            this.deleteProgressDialog = null;
        }

        o_2 builder = new o_2(this.appContext, -1);
        n_2.q(true);
        builder.q(this.getResources().getString(R.string.file_list_deleting));
        this.deleteProgressDialog = builder.a();
        this.deleteProgressDialog.setCanceledOnTouchOutside(false);
        this.deleteProgressDialog.setCancelable(true);
        this.deleteProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
        this.deleteProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // keyCode 4 is KeyEvent.KEYCODE_BACK and action 1 is ACTION_UP. On release of
                // Back, the dialog is closed and the running delete task is stopped, and the event
                // is consumed; other keys are left to the dialog.
                if (keyCode == 4 && event.getAction() == 1) {
                    XSpaceLog.logInfo(FileListBaseFragment.LOG_TAG, "==stopListener==onCancel==");
                    if (FileListBaseFragment.this.deleteProgressDialog != null) {
                        FileListBaseFragment.this.deleteProgressDialog.setCancelable(true);
                        FileListBaseFragment.this.deleteProgressDialog.dismiss();
                    }

                    FileListBaseFragment.this.cancelDelete();
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.deleteProgressDialog.show();
    }

    /**
     * Wires the list through selectionHelper and builds the adapter over fileItems. In app-file
     * mode the top padding is removed, and the bottom padding is set at once because the bottom
     * menu is always visible there.
     */
    private void initListView(View rootView) {
        listPadding = (int) getResources().getDimension(R.dimen.file_list_padding);
        listView = rootView.findViewById(R.id.file_list_view);
        if (isAppFileMode) {
            listView.setPadding(listView.getPaddingLeft(), 0, listView.getPaddingRight(), listView.getPaddingBottom());
        }
        selectionHelper = new ListSelectionHelper(appContext, listView);
        selectionHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FileListBaseFragment.this.openFile(position);
            }
        });
        selectionHelper.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning false while an operation runs leaves the long press unconsumed and
                // skips selection.
                if (operating) {
                    return false;
                } else {
                    FileListBaseFragment.this.onItemLongPress(position, adapterView);
                    return true;
                }
            }
        });
        selectionHelper.setMultiSelectionListener(new ListAnimatorManager.MultiSelectionPositionListener() {
            @Override
            public void onSelectedPosition(List<Integer> selectedPositions, boolean isChecked) {
                onSelectedPositions(selectedPositions, isChecked);
            }
        });
        animatorManager = selectionHelper.getAnimatorManager();
        adapter = new FileListAdapter(getActivity(), fileItems, animatorManager);
        selectionHelper.setAdapter(adapter);

        // The scrollbar starts disabled; fastScrollChecker later turns the fast-scroll bar on or
        // off according to list length.
        listView.setScrollBarEnabled(false);
        if (isAppFileMode) {
            setListPadding(listView, listPadding, listPadding);
        }
    }

    /**
     * Subclasses override this to choose the icon and text of secondMenuItem in initMenu.
     */
    protected boolean isDefaultMenuEnabled() {
        return true;
    }

    /**
     * Flips one row's check flag and mirrors it into the list view's checked state, then redraws,
     * recounts the menus and announces the new state. For example, unchecked row 3 becomes checked
     * in both places and "checked" is announced. A position past the end only redraws the adapter.
     */
    public void toggleItemChecked(int position) {
        XSpaceLog.logDebug(LOG_TAG, "==markLongFileByPosition=====" + position);
        if (this.fileItems == null) {
            return;
        }
        if (position >= this.fileItems.size()) {
            notifyAdapterChanged();
            return;
        }
        ItemEntity item = this.fileItems.get(position);
        boolean isChecked = item.isChecked();
        this.listView.setItemChecked(position, !isChecked);
        this.fileItems.get(position).setCheck(!isChecked);

        notifyAdapterChanged();
        this.refreshSelectionState();
        AccessibilityUtils.announce(this.hintView, this.getString(!isChecked ? R.string.talkback_item_checked : R.string.talkback_item_unchecked));
    }

    protected void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when the helper lacks multi-select support. In app-file mode the first menu
     * item becomes a disabled Delete item. Otherwise the menu is shown with list padding and its
     * item is disabled until something is checked.
     */
    public void enterEditMode() {
        if (!selectionHelper.supportsMultiSelect()) {
            return;
        }

        selectMode = true;
        selectionHelper.enterEditMode();
        adapter.setSelectionMode(true);
        if (isAppFileMode) {
            updateMenuItem(bottomMenu, R.string.file_list_menu_delete, R.drawable.file_list_menu_delete_icon, true);
        } else {
            setListPadding(listView, listPadding, listPadding);
            bottomMenu.setVisibility(View.VISIBLE);
            setMenuVisible(false);
        }
    }

    /**
     * The helper is called even for an empty list. With zero items, refreshSelectionState counts 0
     * checked and disables the menu.
     */
    public void selectAllFiles() {
        XSpaceLog.logDebug(LOG_TAG, "==markAllFiles=====id===");
        if (this.fileItems == null) {
            return;
        } else {
            for (int i = 0; i < this.fileItems.size(); i++) {
                fileItems.get(i).setCheck(true);
            }
            selectionHelper.selectAll();
        }

        this.notifyAdapterChanged();
        this.refreshSelectionState();
    }

    /**
     * Mirrors selectAllFiles: clears every flag and the helper's selection, then recounts so the
     * menu is disabled.
     */
    public void deselectAllFiles() {
        XSpaceLog.logDebug(LOG_TAG, "==unmarkAllFiles=====id===");
        if (this.fileItems == null) {
            return;
        } else {
            for (int i = 0; i < fileItems.size(); i++) {
                fileItems.get(i).setCheck(false);
            }
            selectionHelper.deselectAll();
        }

        this.notifyAdapterChanged();
        this.refreshSelectionState();
    }

    /**
     * Acts only when the helper reports that it left edit mode. It clears every flag, then
     * restores the enabled Sort item in app-file mode, or hides the menu and removes the list
     * padding otherwise.
     */
    public void exitEditMode() {
        if (selectionHelper.exitEditMode()) {
            selectMode = false;
            adapter.setSelectionMode(false);
            clearSelectedState();
            if (isAppFileMode) {
                updateMenuItem(bottomMenu, R.string.file_list_menu_sort, R.drawable.file_list_menu_sort_icon, false);
            } else {
                setListPadding(listView, 0, 0);
                bottomMenu.setVisibility(View.GONE);
            }
        }
    }

    public void removeFiles(List<ItemEntity> selectedList) {
        if (this.fileItems == null || adapter == null) {
            return;
        }

        // Matching relies on ItemEntity equality; entries in selectedList that are absent from
        // fileItems are ignored.
        this.fileItems.removeAll(selectedList);
        adapter.notifyDataSetChanged();
    }

    public void finishRefresh() {
        this.refreshContainer.refreshFinish(0);
    }

    protected void updateActivityEditMode() {
        this.setActivityEditing(false);
    }

    /**
     * Counts checked rows to drive both the menu and the host title. For example, with 5 rows: 0
     * checked disables the menu and sends allChecked false; 5 checked enables it with allChecked
     * true; 2 checked enables it with allChecked false. An empty list takes the first branch.
     */
    protected void refreshSelectionState() {
        int total = this.fileItems.size();
        int checkedCount = 0;

        for (int i = 0; i < total; i++) {
            if (fileItems.get(i).isChecked()) {
                checkedCount++;
            }
        }
        if (checkedCount == 0) {
            this.setMenuVisible(false);
            this.updateActivityMenu(false, checkedCount);
        } else if (checkedCount >= total) {
            this.setMenuVisible(true);
            this.updateActivityMenu(true, checkedCount);
        } else {
            this.setMenuVisible(true);
            this.updateActivityMenu(false, checkedCount);
        }
    }

    /**
     * Shows the empty view when fileItems is null or empty and hides it otherwise, then updates
     * list accessibility. In app-file mode the bottom menu item is enabled only when there are
     * rows.
     */
    public void refreshEmptyView(int type) {
        XSpaceLog.logDebug(LOG_TAG, "refreshEmptyView:" + this.fileItems.size());
        boolean isEmpty;
        if (this.fileItems == null || this.fileItems.size() == 0) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        if (!isEmpty) {
            this.emptyView.dismiss();
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyView.show();
        }
        updateListVisibility();
        if (this.isAppFileMode) {
            this.setMenuVisible(!isEmpty);
        }
    }

    /**
     * Hides both toolbar items when the list is empty and shows them otherwise; nothing happens
     * before the toolbar is fetched in onActivityCreated.
     */
    public void refreshTitleView() {
        if (this.toolbar != null) {
            XSpaceLog.logDebug(LOG_TAG, "refreshTitleView >> :" + this.fileItems.size());
            if (this.fileItems.isEmpty()) {
                this.toolbar.setMenuItemVisibility(this.selectAllItemId, false);
                this.toolbar.setMenuItemVisibility(this.deleteItemId, false);
            } else {
                this.toolbar.setMenuItemVisibility(this.selectAllItemId, true);
                this.toolbar.setMenuItemVisibility(this.deleteItemId, true);
            }
        }
    }

    public void resetSelection() {
        ListSelectionHelper helper = selectionHelper;
        if (helper != null) {
            helper.setSelection(0);
        }

    }

    /**
     * Outside app-file mode only the enabled state changes, and the item is enabled when not
     * editing. In app-file mode the first item's title and icon are rewritten, the menu is
     * re-initialised and the title colour is applied after init. The item is enabled only when not
     * editing, and the Delete title gets the button description.
     */
    protected void updateMenuItem(VLinearMenuView menuView, int titleRes, int iconRes, boolean editing) {
        if (menuView == null) {
            return;
        }
        if (!this.isAppFileMode) {
            this.setMenuVisible(!editing);
            return;
        }

        MenuItem2 menuItem = this.bottomMenu.getListMenu().get(0);
        menuItem.setTitle(this.getString(titleRes));
        menuItem.setIcon(ContextCompat.getDrawable(this.appContext, iconRes));
        this.bottomMenu.init();
        menuItem.getTitleView().setTextColor(ContextCompat.getColorStateList(this.appContext, R.color.file_list_menu_title_color));
        menuItem.setEnable(!editing);
        AccessibilityUtils.setButtonDescription(menuItem.getRootView(), titleRes == R.string.file_list_menu_delete);
        menuItem.getIconView().setFocusable(false);
    }

    /**
     * Despite the name, this always makes the menu visible and only switches the first item
     * between enabled and disabled.
     */
    protected void setMenuVisible(boolean enabled) {
        View menuView = this.bottomMenu;
        if (menuView != null) {
            menuView.setVisibility(View.VISIBLE);
            this.bottomMenu.getListMenu().get(0).setEnable(enabled);
        }

    }

    public void setTitleVisible(boolean visible) {
        this.titleVisible = visible;
    }

    /**
     * One file uses the singular title and message; for several, the count is formatted into the
     * plural title. Confirming starts deletion of exactly selectedFiles and reports 0, while
     * cancelling reports 1. The dialog cannot be dismissed by touch or Back, so one of the two
     * buttons must be pressed.
     */
    protected void showDeleteConfirmDialog(List<ItemEntity> selectedFiles) {
        int count = selectedFiles.size();
        this.confirmDialogShown = true;
        if (this.confirmDeleteDialog != null && this.confirmDeleteDialog.isShowing()) {
            this.confirmDeleteDialog.dismiss();
            this.confirmDeleteDialog = null;
        }

        o_2 builder = new o_2(this.appContext, -3);
        n_2.q(true);
        String title;
        String message;
        if (count == 1) {
            title = getResources().getString(R.string.file_list_delete_one_title);
            message = getResources().getString(R.string.file_list_delete_one_message);
        } else {
            title = getResources().getString(R.string.file_list_delete_many_title, count);
            message = getResources().getString(R.string.file_list_delete_many_message);
        }
        builder.n(title);
        builder.e(message);
        builder.i(R.string.file_list_delete_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileListBaseFragment.this.fileDeleteController.startDelete(selectedFiles, XSpaceApp.getInstance().getPackageName());
                if (FileListBaseFragment.this.isAppFileMode) {
                    VCodeEventUtils.reportFromTypeClick(FileListBaseFragment.this.getFileType(), 0);
                } else {
                    VCodeEventUtils.reportExpTypeClickAlt(FileListBaseFragment.this.getFileType(), 0);
                }

            }
        });
        builder.g(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (FileListBaseFragment.this.isAppFileMode) {
                    VCodeEventUtils.reportFromTypeClick(FileListBaseFragment.this.getFileType(), 1);
                } else {
                    VCodeEventUtils.reportExpTypeClickAlt(FileListBaseFragment.this.getFileType(), 1);
                }

            }
        });
        this.confirmDeleteDialog = builder.a();
        this.confirmDeleteDialog.setCanceledOnTouchOutside(false);
        this.confirmDeleteDialog.setCancelable(false);
        this.confirmDeleteDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.confirmDeleteDialog.getWindow().setDimAmount(0.4F);
        this.confirmDeleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton(-1) and getButton(-2) are AlertDialog's BUTTON_POSITIVE and
                // BUTTON_NEGATIVE. The delete button gets font weight 700 and the cancel button
                // weight 600. Styling is skipped if the built dialog is not an AlertDialog.
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog)dialog;
                    Button positiveButton = alertDialog.getButton(-1);
                    positiveButton.setBackground(FileListBaseFragment.this.getResources().getDrawable(R.drawable.dialog_delete_button_background, null));
                    positiveButton.setTextColor(FileListBaseFragment.this.getResources().getColorStateList(R.color.dialog_delete_button_text_color, null));
                    positiveButton.getPaint().setFontVariationSettings("'wght' 700");
                    TextView negativeButton = alertDialog.getButton(-2);
                    negativeButton.setTextColor(FileListBaseFragment.this.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
                    negativeButton.getPaint().setFontVariationSettings("'wght' 600");
                }

            }
        });
        this.confirmDeleteDialog.show();
    }

    /**
     * Posting defers the check until after the list has laid out its children, so getChildCount
     * reflects the rows actually shown.
     */
    protected void postFastScrollCheck() {
        if (this.listView != null) {
            this.listView.post(this.fastScrollChecker);
        }

    }

    /**
     * Changes only the bottom padding of the given view. The scrollbar's bottom inset is always
     * applied to listView, whatever view is passed.
     */
    protected void setListPadding(View view, int scrollbarBottom, int bottomPadding) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomPadding);
        this.listView.setScrollbarPadding(0, scrollbarBottom);
    }

    /**
     * A stored order outside 1 to 6 falls back to 6; for example, a stored 0 sorts with type 6.
     */
    public void sortFiles(List<ItemEntity> items) {
        int sortType = XSpaceSPUtils.getLastSortOrder(this.getFileType());
        if (sortType < 1 || sortType > 6) {
            sortType = 6;
        }

        FileSorter.sortItems(items, sortType);
    }

    /**
     * Forwards the editing flag to whichever of the two known host activities contains this
     * fragment; any other host is ignored.
     */
    protected void setActivityEditing(boolean editing) {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof FileListActivity) {
            ((FileListActivity)activity).setEditMode(editing);
        } else if (activity instanceof AppFileActivity) {
            ((AppFileActivity)activity).setEditMode(editing);
        }

    }

    @Override
    public int onProgress(int totalFileNum, int progress, String path) {
        XSpaceLog.logDebug(LOG_TAG, "onDeleteFileProgress >> totalFileNum = " + totalFileNum + " ,progress = " + progress);
        // Runs on the delete task's thread; the list and its adapter belong to the main thread.
        XSpaceApp.getMainHandler().post(() -> {
            // Only checked items with a matching path are removed, so an unchecked item sharing the
            // path stays.
            Iterator<ItemEntity> iterator = this.fileItems.iterator();
            while (iterator.hasNext()) {
                ItemEntity item = iterator.next();
                if (TextUtils.equals(item.path, path) && item.isChecked()) {
                    iterator.remove();
                }
            }
            adapter.notifyDataSetChanged();
        });

        return 0;
    }

    /**
     * In FileListActivity only the fragment that is currently shown updates the toolbar, which all
     * its fragments fetch from that activity. Elsewhere the fragment must be attached, visible and
     * have titleVisible set.
     */
    public void refreshTitleIfVisible() {
        if (this.getActivity() instanceof FileListActivity && ((FileListActivity)this.getActivity()).getCurrentFragment() != this) {
            return;
        } else {
            if (this.getActivity() != null && this.isVisible() && this.titleVisible) {
                this.refreshTitleView();
            }

        }
    }

    /**
     * Opens the progress dialog that onProgress and onFinish work under.
     */
    @Override
    public int onDeleteStart() {
        XSpaceLog.logDebug(LOG_TAG, "OnDeleteFileStart");
        this.showDeleteProgressDialog();
        return 0;
    }

    @Override
    public int onFinish(int deletedCount) {
        XSpaceLog.logDebug(LOG_TAG, "OnDeleteFileFinish");
        // The plural form is chosen by deletedCount, and the same number is formatted into the
        // text.
        String message = this.getResources().getQuantityString(R.plurals.file_list_deleted, deletedCount, deletedCount);
        Toast.makeText(this.appContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        this.updateActivityEditMode();
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                if (FileListBaseFragment.this.deleteProgressDialog != null && FileListBaseFragment.this.deleteProgressDialog.isShowing()) {
                    FileListBaseFragment.this.deleteProgressDialog.dismiss();
                    FileListBaseFragment.this.deleteProgressDialog = null;
                }

            }
        }, 300L);
        return 0;
    }

    /**
     * A no-op after onDestroy, which clears the controller.
     */
    public void cancelDelete() {
        if (this.fileDeleteController != null) {
            this.fileDeleteController.stop();
        }

    }

    /**
     * Clears only the item flags and redraws; it does not recount the menus or touch the list
     * view's own checked states.
     */
    protected void clearSelectedState() {
        XSpaceLog.logDebug(LOG_TAG, "==clearArraySelectedState=====id===");
        for (int i = 0; i < fileItems.size(); i++) {
            fileItems.get(i).setCheck(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is created once with this fragment as its progress listener, and is
        // reused across later onActivityCreated calls.
        if (this.fileDeleteController == null) {
            this.fileDeleteController = new DeleteTaskManager(this);
        }

        // The toolbar belongs to the host activity; it stays null under any other host, which
        // makes refreshTitleView a no-op.
        if (this.toolbar == null) {
            FragmentActivity activity = this.getActivity();
            if (activity instanceof FileListActivity) {
                this.toolbar = ((FileListActivity)activity).getToolbar();
            } else if (activity instanceof AppFileActivity) {
                this.toolbar = ((AppFileActivity)activity).getToolbar();
            }
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for dialogs, drawables, toasts and file opening; it is the context the fragment is
        // attached to.
        this.appContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Recomputed on every call, before the cached-view check, so the mode always matches the
        // current host.
        this.isAppFileMode = this.getActivity() instanceof AppFileActivity;
        // The root view is built once and reused; later calls return it unchanged and skip all
        // setup, including initData.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_file_list, (ViewGroup)null, false);
            this.refreshContainer = (PullRefreshContainer)this.rootView.findViewById(R.id.file_list_refresh_container);
            this.refreshContainer.setOnPullListener(new PullRefreshContainer.OnPullListener() {
                @Override
                public void onPullStateChanged(boolean releaseDrag) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof FileListActivity) {
                        FileListActivity fileListActivity = (FileListActivity)activity;
                        fileListActivity.viewPager.setUserInputEnabled(releaseDrag);
                    }

                }

                @Override
                public void onRefresh() {
                    FileListBaseFragment.this.refreshing = true;
                    XSpaceLog.logDebug(FileListBaseFragment.LOG_TAG, "PullRefreshContainer click onRefresh");
                    FileListBaseFragment.this.reloadData();
                }
            });
            this.contentView = this.rootView.findViewById(R.id.file_list_content_view);
            this.emptyView = (NewEmptyView)this.rootView.findViewById(R.id.file_list_empty_view);
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XSpaceLog.logDebug(FileListBaseFragment.LOG_TAG, "EmptyView click onRefresh");
                    FileListBaseFragment.this.reloadData();
                }
            };
            // File types 1 to 6 each get their own empty text and image; any other type uses the
            // generic text with the documents image.
            switch (this.getFileType()) {
                case 1:
                    this.emptyView.init(this.getString(R.string.file_list_empty_images), R.drawable.file_empty_images, ocl);
                    break;
                case 2:
                    this.emptyView.init(this.getString(R.string.file_list_empty_videos), R.drawable.file_empty_videos, ocl);
                    break;
                case 3:
                    this.emptyView.init(this.getString(R.string.file_list_empty_documents), R.drawable.file_empty_documents, ocl);
                    break;
                case 4:
                    this.emptyView.init(this.getString(R.string.file_list_empty_audio), R.drawable.file_empty_audio, ocl);
                    break;
                case 5:
                    this.emptyView.init(this.getString(R.string.file_list_empty_compressed), R.drawable.file_empty_compressed, ocl);
                    break;
                case 6:
                    this.emptyView.init(this.getString(R.string.file_list_empty_apk), R.drawable.file_empty_apk, ocl);
                    break;
                default:
                    this.emptyView.init(this.getString(R.string.file_list_empty_other), R.drawable.file_empty_documents, ocl);
            }

            if (this.isAppFileMode) {
                this.spanCount = XSpaceSPUtils.getLastSortOrder(this.getFileType());
                if (this.spanCount < 1 || this.spanCount > 6) {
                    this.spanCount = 6;
                }
            }

            // Order matters: initListView creates the adapter and initMenu creates bottomMenu, so
            // both exist before the subclass's initData runs.
            this.initListView(this.rootView);
            this.initMenu(this.rootView);
            this.initData();
        }

        return this.rootView;
    }

    /**
     * Called once, when the root view is first built.
     */
    public abstract void initData();

    /**
     * Drives the empty-view text, the stored sort-order key and every reported event.
     */
    public abstract int getFileType();

    public abstract List<ItemEntity> getFileList();
    /**
     * Called on pull-to-refresh, on an empty-view tap and on the first onResume.
     */
    public abstract void reloadData();

    @Override
    public void onDestroy() {
        // Cancels any running delete task and drops the controller, so later cancelDelete calls do
        // nothing.
        super.onDestroy();
        if (this.adapter != null) {
            this.adapter.clearCache();
        }

        if (this.fileDeleteController != null) {
            this.fileDeleteController.cancel();
            this.fileDeleteController = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads data, and later resumes only redraw. Because the root view is
        // cached, initData runs in onCreateView before this first reload.
        if (!this.hasResumed) {
            this.hasResumed = true;
            reloadData();
        } else {
            this.notifyAdapterChanged();
        }

    }

    /**
     * Skipped while the activity is missing or finishing; otherwise the checked count goes to the
     * host-specific title or selection update.
     */
    protected void updateActivityMenu(boolean allChecked, int checkedCount) {
        Activity activity = this.getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof FileListActivity) {
                FileListActivity fileListActivity = (FileListActivity)activity;
                fileListActivity.updateTitleBar(allChecked, checkedCount);
            } else if (activity instanceof AppFileActivity) {
                AppFileActivity appFileActivity = (AppFileActivity)activity;
                appFileActivity.updateSelectionState(allChecked, checkedCount);
            }

        }
    }

    public FileListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Collects checked rows in list order; the list object is passed on unchanged to the confirm
     * dialog and then to startDelete. With nothing checked, no dialog appears and nothing is
     * reported.
     */
    protected void handleDelete() {
        XSpaceLog.logDebug(LOG_TAG, "handleClickDelete");
        List<ItemEntity> selectedFiles = new ArrayList();
        for (int i = 0; i < this.fileItems.size(); i++) {
            ItemEntity item = this.fileItems.get(i);
            if (item.isChecked()) {
                XSpaceLog.logDebug(LOG_TAG, "handleClickDelete >> " + item.name);
                selectedFiles.add(item);
            }
        }
        if (selectedFiles.size() <= 0) {
            XSpaceLog.logDebug(LOG_TAG, "no delete file !");
            return;
        } else {
            this.showDeleteConfirmDialog(selectedFiles);
            if (isAppFileMode) {
                VCodeEventUtils.reportFromType(this.getFileType(), 0);
            } else {
                VCodeEventUtils.reportExpTypeClick(this.getFileType(), 0);
            }
        }
    }

    /**
     * The pre-checked row is spanCount - 1, and a choice of row index which is stored as which +
     * 1; for example, choosing the third row gives which 2 and sort type 3. The dialog closes 140
     * ms after the choice.
     */
    protected void showSortDialog() {
        o_2 builder = new o_2(appContext, -4);
        n_2.q(true);
        builder.m(R.string.file_list_menu_sort);
        builder.k(R.array.sort_type, spanCount - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                bottomMenu.postDelayed(new Runnable() {
                    public void run() {
                        CommonUtils.closeDialog(dialog);
                    }
                }, 140L);
                setSortType(which + 1);
                AccessibilityUtils.announce(bottomMenu, getString(R.string.talkback_item_checked));
            }
        });
        builder.g(R.string.cancel, null);
        Dialog sortDialog = builder.a();
        sortDialog.setCanceledOnTouchOutside(true);
        // Gravity 80 is Gravity.BOTTOM, width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, so
        // the dialog sits full-width at the bottom of the screen.
        WindowManager.LayoutParams attributes = sortDialog.getWindow().getAttributes();
        if (attributes != null) {
            attributes.gravity = 80;
            attributes.width = -1;
            attributes.height = -2;
        }

        sortDialog.show();
    }

    /**
     * Stores the choice per file type, sorts fileItems in place and redraws.
     */
    protected void setSortType(int sortType) {
        spanCount = sortType;
        XSpaceSPUtils.setLastSortOrder(this.getFileType(), spanCount);
        FileSorter.sortItems(this.fileItems, spanCount);
        adapter.notifyDataSetChanged();
    }

    @SuppressLint({"UseCompatLoadingForDrawables"})
    protected void initMenu(View rootView) {
        this.bottomMenu = rootView.findViewById(R.id.file_list_bottom_menu);
        bottomMenu.setMaxFontLevel(4);
        if (isAppFileMode) {
            bottomMenu.setVisibility(View.VISIBLE);
            this.deleteMenuItem = new MenuItem2(getResources().getDrawable(R.drawable.file_list_menu_sort_icon, null),
                    getResources().getString(R.string.file_list_menu_sort), 0);
        } else {
            bottomMenu.setVisibility(View.GONE);
            this.deleteMenuItem = new MenuItem2(getResources().getDrawable(R.drawable.file_list_menu_delete_icon, null),
                    getResources().getString(R.string.file_list_menu_delete), 0);
        }
        this.secondMenuItem = new MenuItem2(getResources().getDrawable(isDefaultMenuEnabled() ? R.drawable.file_list_menu_view_grid_icon : R.drawable.file_list_menu_view_list_icon, null),
                getResources().getString(isDefaultMenuEnabled() ? R.string.file_list_menu_view_grid : R.string.file_list_menu_view_list), 0);
        this.bottomMenu.setShowPopItemIcon(true);
        this.bottomMenu.addMenu(this.deleteMenuItem);
        this.bottomMenu.setItemClickListener(new VLinearMenuView.ItemClickListener() {
            @Override
            public void onMenuItemClickById(int position) {
                // In app-file mode the item deletes while in select mode and opens the sort dialog
                // otherwise; under the other host it always deletes.
                if (position == 0) {
                    if (isAppFileMode) {
                        if (selectMode) {
                            handleDelete();
                        } else {
                            showSortDialog();
                        }
                    } else {
                        handleDelete();
                    }
                }

            }
        });
        this.bottomMenu.setMode(2);
        this.bottomMenu.init();
        this.bottomMenu.setMaxItems(1);
        this.bottomMenu.setSeletedState(false);
        this.bottomMenu.tintMenuTitle(ContextCompat.getColorStateList(this.appContext, R.color.file_list_menu_title_color));
        if (isAppFileMode) {
            this.setMenuVisible(false);
        }

    }
}

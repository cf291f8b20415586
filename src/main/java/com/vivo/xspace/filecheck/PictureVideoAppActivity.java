/*
 * Shows the pictures and videos that belong to one app, as a grid in a RecyclerView or as a list
 * in a ListView, and lets the user sort, search, multi-select and delete them. onResume calls
 * reloadData, which starts a LoadFilesTask: its background step reads the first group from
 * FileScanHelper, sorts it and re-checks remembered ids, then onPostExecute refills itemList and
 * sends message 1 to UiHandler, whose onDataLoaded refreshes the empty view, adapters and edit UI.
 * Both adapters share the single itemList, and the visible view decides isGridMode, so each change
 * to order or check flags is followed by a notify on whichever adapter is showing. setEditMode
 * switches selection on or off and rebuilds the bottom menu and toolbar. Deletion goes through
 * DeleteTaskManager, which calls back onDeleteStart, onProgress and onFinish here.
 */
package com.vivo.xspace.filecheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.VToolbarInternal;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import animator.ListItemAnimator;
import ui.grid.GridSpacingDecoration;
import dragselect.DragSelectTouchListener;
import dragselect.SelectionCallbackImpl;
import app.filecleaner.DeleteProgressListener;
import app.filecleaner.DeleteTaskManager;
import app.filecleaner.FileOpenUtils;
import app.filecleaner.FileScanHelper;
import app.filecheck.list.FileListAdapter;
import app.sort.FileSorter;
import app.compat.util.AccessibilityUtils;
import app.compat.util.EnvironmentUtils;
import app.compat.util.FfpmReporter;
import app.compat.util.PermissionManagerUtil;
import app.compat.util.SecureSettings;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;

import com.android.internal.util.CollectionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.scrollbar.VFastListView;
import com.torviria.widget.scrollbar.VFastScroller;
import com.torviria.widget.scrollbar.h_2;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.vivo.common.animation.ListAnimatorManager;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.filecheck.data.AppInfoEntity;
import com.vivo.xspace.filecheck.data.FileEntity;
import com.vivo.xspace.filecheck.search.widget.NewSearchFragment;
import com.vivo.xspace.filecheck.widget.ListSelectionHelper;
import com.vivo.xspace.filecheck.widget.RecyclerViewWithHeaderAndFooter;
import com.vivo.xspace.filecheck.widget.refresh.NewEmptyView;
import com.vivo.xspace.filecheck.widget.refresh.PullRefreshContainer;
import com.vivo.xspace.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vivo.util.VLog;

/**
 * Serves as the delete listener passed to DeleteTaskManager and as the callback of the search
 * fragment, so those callbacks all land on this activity's fields.
 */
public class PictureVideoAppActivity extends BaseActivity implements DeleteProgressListener, NewSearchFragment.SearchCallback {
    private static final String TAG = "PictureVideoAppActivity";
    private PullRefreshContainer pullRefreshContainer;
    /**
     * True while items can be checked; it is written only by setEditMode and
     * onRestoreInstanceState, and leaving edit mode through setEditMode clears every item's check
     * flag.
     */
    private boolean editMode;
    /**
     * Bundle keys used by onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private final String editModeKey = "EDIT_MODE";
    private final String selectedIdsKey = "ITEM_SELECTED_ARRAYLIST";
    /**
     * LoadFilesTask clears and refills this same object instead of assigning a new list; it is the
     * object handed to both gridAdapter.setItems and the FileListAdapter constructor.
     */
    private List<FileEntity.ItemEntity> itemList = new ArrayList<>();

    /**
     * Constructed in onCreate with this activity as its listener.
     */
    public DeleteTaskManager deleteTaskManager;
    public VLinearMenuView menuView;

    /**
     * deleteDialog is the confirm dialog and progressDialog the stop-wait dialog shown during
     * deletion; each is dismissed and nulled before a new one is built.
     */
    private Dialog deleteDialog,progressDialog;
    /**
     * One-based sort choice: showSortDialog checks row sortType - 1 and stores which + 1. onCreate
     * copies the stored value as read, while LoadFilesTask clamps its own copy to 1..6.
     */
    private int sortType;

    private LinearLayout normalContainer;
    private FrameLayout searchContainer;
    private NewSearchFragment searchFragment;

    private UiHandler uiHandler;
    private FragmentManager fragmentManager;
    private RecyclerViewWithHeaderAndFooter recyclerView;
    private GridLayoutManager gridLayoutManager;

    private FileCheckAdapter gridAdapter;

    private FileListAdapter listAdapter;
    /**
     * Ids of items to re-check after the next load, filled from the saved state or from a result
     * for request code 1; LoadFilesTask consumes them and sets the field to null.
     */
    private ArrayList selectedIds = new ArrayList();

    private AppInfoEntity appInfo;
    private NewEmptyView emptyView;
    /**
     * The load in flight, if any; reloadData cancels it before starting a new one, so at most one
     * task is meant to apply its result.
     */
    private LoadFilesTask loadTask;
    private View progressView;

    private VToolbar toolbar;
    /**
     * Ids returned by addMenuItem in initToolbar, compared against item ids in the toolbar click
     * listener.
     */
    private int searchMenuId;
    private int editMenuId;

    private ListSelectionHelper listSelectionHelper;
    private VFastListView listView;
    /**
     * Fast scroller for the grid only; the list uses its own bar on listView.
     */
    private VFastScroller fastScroller;

    // Enables the list's fast scroll bar only when the items do not fit on the screen
    protected Runnable listScrollUpdater = new Runnable() {
        @Override
        public void run() {
            if (listView != null) {
                // Callers post this with View.post so the child count reflects a laid-out list; an
                // empty list leaves the bar as it was.
                int visibleItemCount = listView.getChildCount();
                int totalItemCount = listView.getCount();
                VLog.d("PictureVideoAppActivity", "totalItemCount: "+ totalItemCount + "; visibleItemCount: " + visibleItemCount);
                if (totalItemCount > 0) {
                    boolean enable = visibleItemCount < totalItemCount * CommonUtils.SCROLL_VISIBLE;
                    if (!enable) {
                        listView.setFastScrollBarEnabled(false);
                    } else {
                        listView.setFastScrollBarEnabled(true);
                    }
                }
            }
        }
    };

    // Enables the grid's fast scroll bar only when the items do not fit on the screen
    private Runnable gridScrollUpdater = new Runnable() {
        @Override
        public void run() {
            if (recyclerView != null) {
                int rows = 0;
                // Column count must match the span count set in onCreate and
                // onConfigurationChanged, 7 in the wide layout and 4 otherwise.
                boolean isLowerFoldWideScreen = isWideLayout();
                int columns = isLowerFoldWideScreen ? 7 : 4;
                // Treats cells as square, width / columns pixels a side, and counts whole rows
                // that fit: on a 1080x1920 view with 4 columns, 1080 / 4 = 270 and 1920 / 270 = 7
                // rows, so 28 cells.
                int visibleItemCount = recyclerView.getHeight() / (recyclerView.getWidth() / columns) * columns;
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                // Rounds the item count up to whole rows, so 30 items in 4 columns become 8 rows
                // and are counted as 32.
                if(totalItemCount%columns > 0) {
                    rows = totalItemCount / columns + 1;
                } else {
                    rows = totalItemCount / columns;
                }
                totalItemCount = rows * columns;
                VLog.d("PictureVideoAppActivity", "totalItemCount: "+ totalItemCount + "; visibleItemCount: " + visibleItemCount);
                if (totalItemCount > 0) {
                    boolean enable = visibleItemCount < totalItemCount * CommonUtils.SCROLL_VISIBLE;
                    if (!enable) {
                        fastScroller.setFastScrollBarEnabled(false);
                    } else {
                        fastScroller.setFastScrollBarEnabled(true);
                    }
                }
            }
        }
    };

    /**
     * Builds the grid's fast scroller from the h_2 builder attached to the given view; onCreate
     * turns its bar off, pads it and binds it to recyclerView.
     */
    private VFastScroller createFastScroller(RecyclerView recyclerView) {
        VFastScroller mFastScroller;
        h_2 fastScrollerBuilder = new h_2(recyclerView).d(0, 0, 0, 0);
        mFastScroller = fastScrollerBuilder.a();
        return mFastScroller;
    }

    /**
     * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Only the "homekey" reason reacts; the task is finished and removed unless the
            // activity is in split screen, but the exit transition is overridden in both cases.
            if ("homekey".equals(reason)) {
                if (!EnvironmentUtils.isInSplitScreen(PictureVideoAppActivity.this)) {
                    finishAndRemoveTask();
                }
                overridePendingTransition(0, R.anim.zoom_exit_with_grid);
            }
        }
    };

    /**
     * Shows a single-choice sort dialog with the current order preselected; picking a row applies
     * the sort at once and closes the dialog 140 ms later through a post on menuView.
     */
    private void showSortDialog() {
        o_2 builder = new o_2(this, -4);
        n_2.q(true);
        builder.m(R.string.dialog_sort_by);
        builder.k(R.array.sort_by, sortType - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                menuView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.closeDialog(dialog);
                    }
                }, 140);
                // which is the zero-based row, so the first row becomes sort type 1.
                setSortType(which + 1);
                AccessibilityUtils.announce(menuView, getString(R.string.toast_sort_by));
            }
        });
        builder.g(R.string.cancel,null);
        Dialog dialog = builder.a();
        dialog.setCanceledOnTouchOutside(true);

        // Anchors the dialog to the bottom at full width by editing its window attributes before
        // show.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        if (lp != null) {
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dialog.show();
    }

    private DragSelectTouchListener dragSelectListener;
    /**
     * Connects drag selection to the grid; the callback reads and writes isCheck on itemList by
     * adapter position, so grid positions must equal itemList indices. Needs gridLayoutManager and
     * recyclerView set first, and onConfigurationChanged keeps its span count in step.
     */
    private void initDragSelect(final int spacingHorizontal) {
        SelectionCallbackImpl callback = new SelectionCallbackImpl(new SelectionCallbackImpl.SelectionAdapter() {
            @Override
            public boolean isSelected(int index) {
                return itemList.get(index).isCheck;
            }
            @Override
            public void setSelected(int index, int end, boolean isSelected, boolean isMiddle) {
                // The range is inclusive and clipped to the list size: index 3, end 6 checks items
                // 3 to 6, then four items are rebound from position 3 with the "checkChanged"
                // payload.
                for (int i = index; i <= end && i < itemList.size(); i++) {
                    itemList.get(i).setCheck(isSelected);
                }
                gridAdapter.notifyItemRangeChanged(index, end-index + 1, "checkChanged");
                updateSelectionState();
            }
        });
        dragSelectListener = new DragSelectTouchListener(this).setCallback(callback);
        dragSelectListener.setColumnOffset(spacingHorizontal);
        dragSelectListener.setSpanCount(gridLayoutManager.getSpanCount());
        recyclerView.addOnItemTouchListener(dragSelectListener);
    }

    private MenuItem2 sortMenuItem;
    private MenuItem2 viewModeMenuItem;

    /**
     * Builds the bottom menu with the view-mode item first (id 0) and the sort item second (id 1);
     * the ids double as indices into the menu list used by the click handler.
     */
    private void initMenu() {
        menuView = (VLinearMenuView) findViewById(R.id.menu_view);
        menuView.setMaxFontLevel(4);

        Drawable iconDrawable = getResources().getDrawable(R.drawable.vigour_operate_order, null);
        String sortIconName = getResources().getString(R.string.dialog_sort_by);
        sortMenuItem = new MenuItem2(iconDrawable, sortIconName, 1);

        Drawable modeIconDrawable = getResources().getDrawable(isGridMode() ? R.drawable.vigour_icon_table : R.drawable.vigour_icon_list, null);
        String modeIconName = getResources().getString(isGridMode() ? R.string.choose_mode_grid : R.string.choose_mode_list);
        viewModeMenuItem = new MenuItem2(modeIconDrawable, modeIconName, 0);
        menuView.setShowPopItemIcon(true);
        menuView.addMenu(viewModeMenuItem);
        menuView.addMenu(sortMenuItem);
        menuView.setItemClickListener(new VLinearMenuView.ItemClickListener() {
            @Override
            public void onMenuItemClickById(int id) {
                // Looks the item up by its id as a list index, which holds because ids 0 and 1
                // match positions, and updateMenuForEditMode gives the lone edit-mode item id 0.
                MenuItem2 menuItem = menuView.getListMenu().get(id);
                if(menuItem.equals(viewModeMenuItem)) {
                    VCodeEventUtils.reportFromType(17, 4);
                    // isGrid is the mode being left; that flag is stored and passed to
                    // switchViewMode, and onCreate passes the stored flag back to switchViewMode,
                    // so the page reopens in the view the user switched to.
                    boolean isGrid = isGridMode();
                    XSpaceSPUtils.setLastViewMode(appInfo.getValue(), isGrid);
                    switchViewMode(isGrid);
                } else {
                    // In edit mode the non-view-mode entry is sortMenuItem relabelled as delete,
                    // so the same item either deletes or sorts depending on editMode.
                    if (editMode) {
                        handleClickDelete();
                    } else {
                        showSortDialog();
                    }
                }
            }
        });
        menuView.setMode(2);
        menuView.init();
        menuView.setSeletedState(false);
        menuView.setShowPopItemIcon(true);
        menuView.tintMenuTitle(ContextCompat.getColorStateList(this, R.color.xspace_common_icon_secondary_color));
    }

    private ListAnimatorManager animatorManager;
    /**
     * Sets up the list view: a tap toggles the item in edit mode and otherwise opens the gallery
     * at that position, a long press enters edit mode then toggles the item, and multi-selection
     * gestures are routed through onSelectionChanged.
     */
    private void initListView() {
        listView = (VFastListView) findViewById(R.id.lv_file_list);
        listSelectionHelper = new ListSelectionHelper(this, listView);
        listSelectionHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    toggleItem(position);
                } else {
                    FileOpenUtils.openGalleryPrivacy(PictureVideoAppActivity.this, 32, position);
                }
            }
        });
        listSelectionHelper.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!editMode) {
                    setEditMode(true);
                }
                toggleItem(position);
                return true;
            }
        });
        listSelectionHelper.setMultiSelectionListener(new ListAnimatorManager.MultiSelectionPositionListener() {
            public void onSelectedPosition(List<Integer> selectedPositions, boolean isAll) {
                onSelectionChanged(selectedPositions, isAll);
            }
        });
        animatorManager = listSelectionHelper.getAnimatorManager();
        // The list adapter shares itemList with the grid adapter, so a check flag set in either
        // view shows in the other after a notify.
        listAdapter = new FileListAdapter(this, itemList, animatorManager);
        listSelectionHelper.setAdapter(listAdapter);
        listView.setScrollBarEnabled(false);
        listView.setScrollbarPadding(0, (int) getResources().getDimension(R.dimen.filecheck_list_item_content_margin_vertical));
    }

    private View permissionBanner;
    private boolean needRefresh;
    /**
     * Builds the banner text with the settings label made clickable; a tap sets needRefresh, which
     * finish passes back to the caller, and opens the photo control page on API 33 and above or
     * the app permission settings below it.
     */
    private void initPermissionBanner() {
        permissionBanner = findViewById(R.id.permission_banner);
        TextView permissionBannerContent = (TextView) findViewById(R.id.permission_content);

        final String text2 = getString(R.string.xspace_settings);
        final String text = getString(R.string.restrictes_permission_banner_photo, text2);
        final SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append(text);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                needRefresh = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    PermissionManagerUtil.openPicControlPage(PictureVideoAppActivity.this, getPackageName(), getString(R.string.photo_picture), false);
                } else {
                    PermissionManagerUtil.openAppPermissionSettings(PictureVideoAppActivity.this, getPackageName());
                }
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Link colour is the app colour, replaced by the system primary colour when system
                // colour mode is on, or by entry 1 (dark mode) or entry 2 of the system colour
                // list when that list exists.
                ds.setColor(getColor(R.color.xspace_app_color));
                ds.setUnderlineText(false);
                if(VThemeIconUtils.isSystemColorModeEnable()){
                    int fontcolorList[] = VThemeIconUtils.getSystemColorList();
                    int color = VThemeIconUtils.getSystemPrimaryColor();
                    if(null != fontcolorList){
                        color = (UiUtils.isDarkMode(PictureVideoAppActivity.this) ? fontcolorList[1] : fontcolorList[2]);
                    }
                    ds.setColor(color);
                }
            }
        };

        // The span starts at the first occurrence of the settings label, so the formatted text
        // must contain it; indexOf returning -1 would give setSpan an invalid range.
        spannableBuilder.setSpan(clickableSpan, text.indexOf(text2), text.indexOf(text2) + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        permissionBannerContent.setMovementMethod(LinkMovementMethod.getInstance());
        permissionBannerContent.setText(spannableBuilder);
        // A transparent highlight keeps the tapped link from being painted with a selection
        // colour.
        permissionBannerContent.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Checks every item; the grid only needs a payload rebind, while the list view also has its
     * own checked state that selectAll keeps in step.
     */
    private View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemList == null) {
                return;
            }

            VCodeEventUtils.reportFromType(17, 1);
            for (int i=0; i<itemList.size(); i++) {
                itemList.get(i).isCheck = true;
            }
            if (isGridMode()) {
                gridAdapter.notifyItemRangeChanged(0, itemList.size(), "checkChanged");
            } else {
                listSelectionHelper.selectAll();
                listAdapter.notifyDataSetChanged();
            }
            updateSelectionState();
        }
    };

    /**
     * Mirror of selectAllListener: unchecks every item and clears the list view's checked state.
     */
    private View.OnClickListener deselectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemList == null) {
                return;
            }

            VCodeEventUtils.reportFromType(17, 1);
            for (int i=0; i<itemList.size(); i++) {
                itemList.get(i).isCheck = false;
            }

            if (isGridMode()) {
                gridAdapter.notifyItemRangeChanged(0, itemList.size(), "checkChanged");
            } else {
                listSelectionHelper.deselectAll();
                listAdapter.notifyDataSetChanged();
            }
            updateSelectionState();
        }
    };

    private View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    /**
     * The search and edit actions start hidden and become visible through exitEditUi only when the
     * list has items; a title tap scrolls the visible view to the top, and the right button leaves
     * edit mode.
     */
    private void initToolbar() {
        toolbar = findViewById(androidx.loader.R.id.title);
        toolbar.setTitle(appInfo.getName());
        toolbar.showInCenter(false);
        toolbar.setNavigationIcon(3859);
        toolbar.setTitleMarginDimen(48);
        toolbar.setNavigationOnClickListener(navigationListener);
        toolbar.startAddMenu();
        searchMenuId = toolbar.addMenuItem(3873);
        editMenuId = toolbar.addMenuItem(3878);
        toolbar.endAddMenu();
        toolbar.setMenuItemContentDescription(searchMenuId, getString(R.string.action_search));
        toolbar.setMenuItemContentDescription(editMenuId, getString(R.string.edit_items));
        toolbar.setMenuItemVisibility(searchMenuId, false);
        toolbar.setMenuItemVisibility(editMenuId, false);
        toolbar.setMenuItemClickListener(new VToolbarInternal.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == searchMenuId) {
                    // A search tap is ignored while the search fragment is still animating, so a
                    // second fragment is not opened mid-transition.
                    if (searchFragment != null && searchFragment.isAnimating()) {
                        return false;
                    }
                    openSearch();
                } else if(item.getItemId() == editMenuId) {
                    setEditMode(true);
                }
                // The handler returns false for every item, including the handled ones.
                return false;
            }
        });
        toolbar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGridMode()) {
                    recyclerView.scrollToPosition(0);
                } else {
                    listView.setSelection(0);
                }
            }
        });
        toolbar.setRightButtonText(getString(R.string.action_done));
        toolbar.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });
    }

    private void setRecyclerAccessibility() {
        AccessibilityUtils.setDescriptionAndClassName(recyclerView, "", "");
    }

    private boolean isFoldDevice;
    /**
     * Wide layout means a fold device that is not currently folded, and selects 7 grid columns
     * instead of 4.
     */
    private boolean isWideLayout() {
        return isFoldDevice && !CommonUtils.isFold();
    }

    /**
     * There is no separate mode flag: the grid counts as shown whenever the list view is not
     * visible, so switchViewMode is what changes the mode.
     */
    private boolean isGridMode(){
        return listView.getVisibility() != View.VISIBLE;
    }

    /**
     * Ignored outside edit mode or when no positions are given; each position is toggled, so a
     * position listed twice ends up unchanged.
     */
    private void onSelectionChanged(List<Integer> selectedPositions, boolean isAll) {
        if (!editMode || CollectionUtils.isEmpty(selectedPositions)) {
            return;
        }
        for (Integer position : selectedPositions) {
            this.toggleItem(position);
        }
    }

    /**
     * isGrid is the mode being left: true shows the list and false shows the grid. The hidden
     * view's fast scroll bar is turned off and the shown view's updater is posted, then the menu
     * is re-initialised so the new icon and title appear.
     */
    private void switchViewMode(boolean isGrid){
        if(isGrid){
            viewModeMenuItem.setIcon(getResources().getDrawable(R.drawable.vigour_icon_list, null));
            String iconName = getResources().getString(R.string.choose_mode_list);
            viewModeMenuItem.setTitle(iconName);
            listView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            listAdapter.notifyDataSetChanged();
            fastScroller.setFastScrollBarEnabled(false);
            listView.post(listScrollUpdater);
        }else{
            viewModeMenuItem.setIcon(getResources().getDrawable(R.drawable.vigour_icon_table, null));
            String iconName = getResources().getString(R.string.choose_mode_grid);
            viewModeMenuItem.setTitle(iconName);
            recyclerView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gridAdapter.notifyDataSetChanged();
            listView.setFastScrollBarEnabled(false);
            recyclerView.post(gridScrollUpdater);
        }
        menuView.init();
        menuView.tintMenuTitle(ContextCompat.getColorStateList(this, R.color.xspace_common_icon_secondary_color));
    }

    /**
     * Runs on the main thread through UiHandler after each load. A non-empty list hides the empty
     * view and is handed to FileScanHelper; an empty list shows the empty view and leaves edit
     * mode. The visible adapter is then refreshed, and the edit UI and selection state are
     * recomputed so checks restored from selectedIds show in the title.
     */
    private void onDataLoaded() {
        XSpaceLog.logDebug(TAG, "mImageList.size()=" + itemList.size());
        if (itemList.size() > 0) {
            emptyView.dismiss();
            emptyView.setVisibility(View.GONE);
            // saving the list to the FileScanHelper
            FileScanHelper.setVideoList(itemList);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.show();

            // leaving the edit mode if the list is empty
            if (editMode) {
                setEditMode(false);
            }
        }
        updateAccessibility();

        if (isGridMode()) {
            gridAdapter.notifyDataSetChanged();
            recyclerView.post(gridScrollUpdater);
        } else {
            listAdapter.notifyDataSetChanged();
            listView.post(listScrollUpdater);
        }
        updateEditUi();
        updateSelectionState();
    }

    /**
     * Hides the grid from accessibility while the empty view is visible so screen readers do not
     * reach the hidden content.
     */
    private void updateAccessibility() {
        if (emptyView.getVisibility() == View.VISIBLE) {
            AccessibilityUtils.setImportantForAccessibility(recyclerView, false);
        } else {
            AccessibilityUtils.setImportantForAccessibility(recyclerView, true);
        }
    }

    /**
     * Starts with the plain "select items" title and a select-all button; updateSelectionState
     * replaces both once the check count is known.
     */
    private void enterEditUi() {
        toolbar.setCenterTitleText(this.getString(R.string.select_items));
        toolbar.setLeftButtonText(getString(R.string.select_all));
        toolbar.setLeftButtonClickListener(selectAllListener);
        toolbar.setEditMode(true);
        AccessibilityUtils.announce(toolbar, this.getString(R.string.enter_mode_edit));
    }

    /**
     * Replaces any showing progress dialog with a stop-wait dialog that outside touches cannot
     * close; releasing the back key dismisses it and stops the delete task, and onFinish dismisses
     * it 300 ms after deletion ends.
     */
    private void showStopDeleteDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        o_2 customBuilder = new o_2(this, -1);
        n_2.q(true);
        customBuilder.q(getResources().getString(R.string.delete_stop_wait));
        progressDialog = customBuilder.a();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        });

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacts only on key release so one back press triggers a single stop.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        XSpaceLog.logInfo(TAG, "==stopListener==onCancel==");
                        if (progressDialog != null) {
                            progressDialog.setCancelable(true);
                            progressDialog.dismiss();
                        }
                        if (deleteTaskManager != null) {
                            deleteTaskManager.stop();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        progressDialog.show();
    }

    /**
     * The search and edit actions are offered only when there is something to search or select.
     */
    private void exitEditUi() {
        toolbar.setEditMode(false);
        toolbar.setMenuItemVisibility(searchMenuId, !itemList.isEmpty());
        toolbar.setMenuItemVisibility(editMenuId, !itemList.isEmpty());
    }

    private void openSearch() {
        VCodeEventUtils.reportFromType(17, 3);

        // Detaches any previous fragment's callback so it cannot reach this activity once
        // replaced.
        if (null != searchFragment) {
            searchFragment.setCallback(null);
            searchFragment = null;
        }
        // The fragment gets its own list holding the same item objects, so removals in either list
        // do not affect the other but flag changes on an item are seen by both.
        List<FileEntity.ItemEntity> dataCopy = new ArrayList<FileEntity.ItemEntity>();
        for (int i = 0; i < itemList.size(); i++) {
            dataCopy.add(itemList.get(i));
        }

        searchFragment = new NewSearchFragment(this, dataCopy, 17);
        searchFragment.setCallback(this);
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, where commit would throw.
        fragmentManager.beginTransaction().replace(R.id.searchFragment, searchFragment).commitAllowingStateLoss();
    }

    /**
     * Holds the activity weakly; it is created in onCreate, so it handles messages on the main
     * looper.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<PictureVideoAppActivity> activityRef;

        UiHandler(PictureVideoAppActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PictureVideoAppActivity activity = activityRef.get();
            if (activity.isDestroyed()) {
                return;
            }

            // Message 1, sent by LoadFilesTask.onPostExecute, hides the progress view and runs
            // onDataLoaded.
            switch (msg.what) {
                case 1:
                    activity.progressView.setVisibility(View.GONE);
                    activity.onDataLoaded();
                    break;
            }
        }
    }

    /**
     * Loads the app's media off the main thread and applies it on the main thread; it holds the
     * activity weakly and does nothing if the activity is gone, destroyed or the task was
     * cancelled.
     */
    private static class LoadFilesTask extends AsyncTask<Void, Void, Void> {
        private List<FileEntity.ItemEntity> files = new ArrayList<FileEntity.ItemEntity>();
        private final WeakReference<PictureVideoAppActivity> activityRef;

        public LoadFilesTask(PictureVideoAppActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... args) {
            PictureVideoAppActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || isCancelled()) {
                return null;
            }
            List<Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>>> groups = FileScanHelper.getImageVideoData(activity.getBaseContext(), activity.appInfo.getValue());

            // Only the first group is used; when there are no groups files stays an empty list and
            // the page shows the empty view.
            if (!groups.isEmpty()) {
                Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>> group = groups.get(0);
                files = group.second;
            }

            // A stored order outside 1..6 falls back to 6, so a stored 0 or 9 both sort as 6.
            int sortType = XSpaceSPUtils.getLastSortOrder(17);
            if (sortType < 1 || sortType > 6)
                sortType = 6;

            FileSorter.sortItems(files, sortType);
            // Re-checks items whose id is in selectedIds and then sets the field to null, so saved
            // ids are applied to a single load only.
            if (activity.selectedIds != null && !activity.selectedIds.isEmpty()) {
                for (int i = 0; i < files.size(); i++) {
                    if (activity.selectedIds.contains(files.get(i).id)) {
                        files.get(i).setCheck(true);
                    }
                }
                activity.selectedIds = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            PictureVideoAppActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || isCancelled()) {
                return;
            }

            // Refills in place so the list object shared with both adapters keeps its identity.
            activity.itemList.clear();
            activity.itemList.addAll(files);

            if (activity.uiHandler != null) {
                activity.uiHandler.sendEmptyMessage(1);
            }

            // Ends the pull-to-refresh animation only when this load came from a pull.
            if (activity.refreshing) {
                activity.refreshing = false;
                activity.finishRefresh();
            }

            try {
                // hand the reloaded files to the open search page
                if (null != activity.searchContainer && activity.searchContainer.getVisibility() == View.VISIBLE) {
                    if (null != activity.searchFragment) {
                        List<FileEntity.ItemEntity> dataCopy = new ArrayList<FileEntity.ItemEntity>();
                        for (int i = 0; i < activity.itemList.size(); i++) {
                            dataCopy.add(activity.itemList.get(i));
                        }

                        activity.searchFragment.setAllFiles(dataCopy);
                    }
                }
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "refresh error: " + e.getMessage());
            }
        }
    }

    /**
     * Called from onResume, the empty view, pull-to-refresh and onCancel. Cancelling the old task
     * makes its isCancelled checks return early and, per AsyncTask, skips its onPostExecute, so a
     * stale result cannot overwrite a newer one.
     */
    private void reloadData() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadFilesTask(this);
        loadTask.execute();
    }

    /**
     * @param allSelected
     *            all items are selected
     * @param count
     *            the selected number
     */
    public void updateSelectionTitle(boolean allSelected, int count) {
        // With no checks the title reads "select items"; otherwise the plural form gets the count,
        // so 3 checked items use the quantity string for 3.
        toolbar.setCenterTitleText(count == 0 ? this.getString(R.string.select_items) : this.getResources().getQuantityString(R.plurals.bottom_menu_number_selected, count, count));
        // The left button swaps between deselect-all and select-all along with its listener.
        if (allSelected) {
            toolbar.setLeftButtonText(this.getString(R.string.deselect_all));
            toolbar.setLeftButtonClickListener(deselectAllListener);
        } else {
            toolbar.setLeftButtonText(this.getString(R.string.select_all));
            toolbar.setLeftButtonClickListener(selectAllListener);
        }
    }

    /**
     * Collects checked items in list order; with none checked it returns without showing a dialog.
     */
    protected void handleClickDelete() {
        XSpaceLog.logDebug(TAG, "handleClickDelete");

        List<FileEntity.ItemEntity> totalImageList = new ArrayList<FileEntity.ItemEntity>();
        for (int i = 0; i < itemList.size(); i++) {
            FileEntity.ItemEntity currentImage = itemList.get(i);
            if (currentImage.isCheck) {
                totalImageList.add(currentImage);
            }
        }

        if (totalImageList.size() <= 0) {
            XSpaceLog.logDebug(TAG, "no delete file !");
            return;
        }

        // show the delete confirm dialog
        showDeleteConfirmDialog(totalImageList);
        VCodeEventUtils.reportFromType(17, 0);
    }

    /**
     * Persists the choice, sorts itemList in place and refreshes the visible adapter.
     */
    protected void setSortType(int type) {
        this.sortType = type;
        XSpaceSPUtils.setLastSortOrder(17, sortType);
        FileSorter.sortItems(itemList, sortType);
        if (isGridMode()) {
            gridAdapter.notifyDataSetChanged();
        }else{
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearchAnimation(boolean intoSearch, boolean isStart) {
        if(isStart){
            if (intoSearch) {
                searchContainer.setVisibility(View.VISIBLE);
            } else {
                normalContainer.setVisibility(View.VISIBLE);
            }
        }else{
            if (intoSearch) {
                normalContainer.setVisibility(View.GONE);
            } else{
                searchContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDeleteFinished(@NonNull List<FileEntity.ItemEntity> files) {
        if (files != null && files.size() > 0) {
            needReload = true;
        } else {
            needReload = false;
        }
    }

    @Override
    public int onProgress(int totalFileNum, int progress, String filePath) {
        XSpaceLog.logDebug(TAG, "onDeleteFileProgress >> totalFileNum = " + totalFileNum + " ,progress = " + progress);
        // Runs on the delete task's thread; the list and its adapter belong to the main thread.
        XSpaceApp.getMainHandler().post(() -> {
            // Removes every checked item whose path matches the finished file, through the
            // iterator so the loop can remove while walking the list.
            Iterator<FileEntity.ItemEntity> iterator = itemList.iterator();
            while (iterator.hasNext()){
                FileEntity.ItemEntity elymentItem = iterator.next();
                if(elymentItem.isCheck && filePath.equals(elymentItem.path)) {
                    iterator.remove();
                }
            }
            // The visible adapter is refreshed after each deleted file.
            if (isGridMode()) {
                gridAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }
        });
        return 0;
    }

    @Override
    public void finish() {
        try {
            Intent result = new Intent();
            result.putExtra("refresh", this.needRefresh);
            result.putExtra("uid", (null == appInfo) ? -1 : (appInfo.getValue()));
            PictureVideoIndexActivity.sItemList.clear();
            PictureVideoIndexActivity.sItemList.addAll(itemList);
            setResult(Activity.RESULT_CANCELED, result);
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
        super.finish();

        // override the animation
        overridePendingTransition(BaseActivity.closeEnterAnimId, BaseActivity.closeExitAnimId);
    }

    @Override
    public int onDeleteStart() {
        XSpaceLog.logDebug(TAG, "OnDeleteFileStart");
        showStopDeleteDialog();
        return 0;
    }

    @Override
    public int onFinish(int deletedNum) {
        XSpaceLog.logDebug(TAG, "OnDeleteFileFinish");
        String toastMsg = getResources().getQuantityString(R.plurals.toast_deleted, deletedNum, deletedNum);
        Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
        // Must come before the menu lookups below: leaving edit mode restores the two-item menu,
        // while in edit mode index 1 would not exist.
        setEditMode(false);

        FileScanHelper.setVideoList(itemList);
        if (isGridMode()) {
            recyclerView.post(gridScrollUpdater);
        }else{
            listView.post(listScrollUpdater);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    VLog.e(TAG, "dialog dismiss error:" + e.toString());
                }
            }
        }, 300);

        if (itemList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.show();
            updateAccessibility();
        }

        // Both menu entries are enabled only while items remain.
        menuView.getListMenu().get(1).setEnable(!itemList.isEmpty());
        menuView.getListMenu().get(0).setEnable(!itemList.isEmpty());
        return 0;
    }

    public void finishRefresh() {
        pullRefreshContainer.refreshFinish(0);
    }

    /**
     * Set when a pull-to-refresh starts and cleared by LoadFilesTask.onPostExecute when it ends
     * the refresh.
     */
    private boolean refreshing;
    /**
     * Update the UI for the state of selection, based on the current number of
     * selected items, and notify the view UI if needed.
     */
    protected void updateSelectionState() {
        // Selection state exists only in edit mode, so this is a no-op otherwise.
        if (!editMode) {
            return;
        }
        int totalNum = itemList.size();
        int selectedNum = 0;
        for (FileEntity.ItemEntity entity : itemList) {
            if (entity.isCheck) {
                selectedNum++;
            }
        }
        // With 10 items, 0 checked disables menu entry 0, which in edit mode is the delete item; 3
        // checked enable it with a "3 selected" title and select-all button; 10 checked switch the
        // button to deselect-all. An empty list takes the first branch.
        if (selectedNum == 0) {// none selected
            updateSelectAllMenu(false);
            updateSelectionTitle(false, selectedNum);
        } else if (selectedNum >= totalNum) {// all selected
            updateSelectAllMenu(true);
            updateSelectionTitle(true, selectedNum);
        } else {// some selected
            updateSelectAllMenu(true);
            updateSelectionTitle(false, selectedNum);
        }
    }

    /**
     * position must be a valid itemList index; the grid rebinds one cell with a payload, while the
     * list also updates the list view's checked state.
     */
    public void toggleItem(int position) {
        boolean selected = itemList.get(position).isChecked();
        itemList.get(position).setCheck(!selected);
        if (isGridMode()) {
            gridAdapter.notifyItemRangeChanged(position, 1, "checkChanged");
        } else {
            listView.setItemChecked(position, !selected);
            listAdapter.notifyDataSetChanged();
        }
        updateSelectionState();
    }

    /**
     * Enables or disables menu entry 0; returns when the menu is not built yet.
     */
    protected void updateSelectAllMenu(boolean enable) {
        if (null == menuView) {
            return;
        }
        menuView.getListMenu().get(0).setEnable(enable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                selectedIds = data.getIntegerArrayListExtra("selected_ids_list");
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if(searchContainer != null && searchContainer.getVisibility() == View.VISIBLE) {
                if (null != searchFragment) {
                    searchFragment.onSearchCancel(true);
                } else {
                    searchContainer.setVisibility(View.GONE);
                    normalContainer.setVisibility(View.VISIBLE);
                }
            } else if (editMode) {
                setEditMode(!editMode);
            } else {
                super.onBackPressed();
            }
        } catch (Throwable e) {
            XSpaceLog.logError(TAG, "onBackPressed: " + e.getMessage());
        }
    }

    private boolean needReload;
    @Override
    public void onCancel() {
        searchFragment.setCallback(null);
        searchFragment = null;
        if (needReload) {
            reloadData();
        }
        needReload = false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView == null || listView == null) {
            return;
        }

        gridLayoutManager.setSpanCount(isWideLayout() ? 7 : 4);
        dragSelectListener.setSpanCount(gridLayoutManager.getSpanCount());
        gridAdapter.setSpanCount(gridLayoutManager.getSpanCount());
        gridAdapter.notifyDataSetChanged();
        if (isGridMode()) {
            recyclerView.post(gridScrollUpdater);
        }else{
            listView.post(listScrollUpdater);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //open activity animation
        if(savedInstanceState == null) {
            overridePendingTransition(BaseActivity.openEnterAnimId, BaseActivity.openExitAnimId);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_video_index_layout);
        SecureSettings.activityStack.add(this);

        try {
            appInfo = (AppInfoEntity) getIntent().getParcelableExtra("APP_PICTURE_VIDEO_INDEX");
        } catch (Exception e) {
            finish();
            return;
        }

        // A missing or unreadable app extra ends the page at once, leaving most fields unset;
        // onDestroy and onConfigurationChanged guard against that.
        if (appInfo == null) {
            XSpaceLog.logDebug(TAG, "mAppInfo null");
            finish();
            return;
        }
        EnvironmentUtils.pendingFlag = EnvironmentUtils.isGalleryEditEnlargeSupported(this);
        VCodeEventUtils.reportExpState(16);
        initToolbar();
        initPermissionBanner();
        initListView();
        initMenu();

        recyclerView = (RecyclerViewWithHeaderAndFooter) findViewById(R.id.image_videos_grid_view);
        progressView = findViewById(R.id.filechk_progress_view);
        progressView.setVisibility(View.GONE);
        emptyView = (NewEmptyView) findViewById(R.id.empty_view);
        // Tapping the empty view reloads and hides itself until onDataLoaded decides again.
        emptyView.init(getString(R.string.empty_pictures), R.drawable.xspace_generic_empty, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XSpaceLog.logDebug(TAG, "EmptyView click onRefresh");
                reloadData();
                emptyView.dismiss();
                emptyView.setVisibility(View.GONE);
                updateAccessibility();
            }
        });

        isFoldDevice = CommonUtils.sFoldDevice;
        gridLayoutManager = new GridLayoutManager(this, isWideLayout() ? 7 : 4);
        gridLayoutManager.setUsingSpansToEstimateScrollbarDimensions(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(new ListItemAnimator());

        // pull to refresh
        pullRefreshContainer = (PullRefreshContainer) findViewById(R.id.pull_refresh_container);
        pullRefreshContainer.setOnPullListener(new PullRefreshContainer.OnPullListener() {
            @Override
            public void onPullStateChanged(boolean isPullDown) {
            }

            @Override
            public void onRefresh() {
                // Marks the load as pull-triggered so onPostExecute ends the refresh animation.
                refreshing = true;
                XSpaceLog.logDebug(TAG, "PullRefreshContainer click onRefresh");
                reloadData();
            }
        });

        gridAdapter = new FileCheckAdapter(this);
        gridAdapter.setSpanCount(gridLayoutManager.getSpanCount());
        gridAdapter.setOnItemClickListener(new FileCheckAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (editMode) {
                    toggleItem(position);
                } else {
                    FileOpenUtils.openGalleryPrivacy(PictureVideoAppActivity.this, 32, position);
                }
            }
        });
        gridAdapter.setOnItemLongClickListener(new FileCheckAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                if (!editMode) {
                    setEditMode(true);
                    // Only the long press that enters edit mode is reported.
                    VCodeEventUtils.reportFromType(17, 2);
                }
                toggleItem(position);
            }
        });
        gridAdapter.setItems(itemList);
        recyclerView.setAdapter(gridAdapter);
        int spacingHorizontal = getResources().getDimensionPixelSize(R.dimen.list_item_spacing);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacingHorizontal));
        fastScroller = createFastScroller(recyclerView);
        fastScroller.setScrollBarEnabled(false);
        fastScroller.setScrollbarPadding(0, (int)getResources().getDimension(R.dimen.filecheck_list_item_content_margin_vertical));

        // Called after gridLayoutManager and recyclerView are set, as initDragSelect needs both.
        initDragSelect(spacingHorizontal);
        recyclerView.setVFastScroller(fastScroller);
        setRecyclerAccessibility();

        uiHandler = new UiHandler(this);
        fragmentManager = getSupportFragmentManager();

        normalContainer = (LinearLayout) findViewById(R.id.filechk_container);
        searchContainer = (FrameLayout) findViewById(R.id.searchFragment);

        // Read as stored, without the 1..6 clamp LoadFilesTask applies.
        sortType = XSpaceSPUtils.getLastSortOrder(17);
        deleteTaskManager = new DeleteTaskManager(this);

        // close the page when the HOME key is pressed
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // The stored flag is the mode to leave, as switchViewMode expects, so true opens the list.
        boolean isGrid = XSpaceSPUtils.isLastViewMode(appInfo.getValue());
        switchViewMode(isGrid);
    }

    @Override
    protected void onDestroy() {
        // Clears the lists published to FileScanHelper so they do not outlive the page.
        super.onDestroy();
        if (listAdapter != null) {
            listAdapter.clearCache();
        }
        FileScanHelper.setVideoList(null);
        FileScanHelper.setMediaList(null);
        try {
            // The receiver is not registered when onCreate finished early, so the
            // IllegalArgumentException from unregistering is caught and logged.
            unregisterReceiver(homeKeyReceiver);
        } catch (IllegalArgumentException e) {
            // the receiver is not registered when onCreate finished early
            VLog.e(TAG, "unregisterReceiver error:" + e.toString());
        }
        SecureSettings.activityStack.remove(this);
    }
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Runs after onCreate and before onResume, so the restored ids are ready for the reload
        // that onResume starts.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            selectedIds = savedInstanceState.getIntegerArrayList(selectedIdsKey);
            this.editMode = savedInstanceState.getBoolean(editModeKey);
            // Edit mode is re-entered through setEditMode so the views and menu match the restored
            // flag.
            if (this.editMode) {
                setEditMode(true);
            }
        }
    }

    @Override
    protected void onResume() {
        // The permission banner shows when media file access is supported and both access flags
        // are set; the persisted flag makes each event be recorded once per change between the two
        // states.
        EnvironmentUtils.pendingFlag = EnvironmentUtils.isGalleryEditEnlargeSupported(this);
        boolean isMediaFileAccessSupported = PermissionManagerUtil.isMediaFileAccessSupported(this);
        boolean[] imgAccessState = PermissionManagerUtil.getImgAccessState(this, getPackageName(),false);
        boolean hasImagePermissionGranted = isMediaFileAccessSupported && imgAccessState[0] && imgAccessState[1];
        if (hasImagePermissionGranted) {
            permissionBanner.setVisibility(View.VISIBLE);
            if (!XSpaceSPUtils.isImgPermissionFfpmUpload(this)) {
                VLog.d(TAG, "xspace_img_permission_restrict");
                FfpmReporter.recordEvent(2, 1, "10113_13", "xspace_img_permission_restrict");
                XSpaceSPUtils.setImgPermissionFfpmUpload(this,true);
            }
        } else {
            permissionBanner.setVisibility(View.GONE);
            if (XSpaceSPUtils.isImgPermissionFfpmUpload(this)) {
                VLog.d(TAG, "xspace_img_permission_restrict_change_to_all");
                FfpmReporter.recordEvent(2, 1, "10113_13", "xspace_img_permission_restrict_change_to_all");
                XSpaceSPUtils.setImgPermissionFfpmUpload(this,false);
            }
        }
        // Every resume reloads, so returning from settings, the gallery or another app shows
        // current files.
        reloadData();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ids of checked items are saved only in edit mode, as they are only restored together
        // with edit mode.
        if (this.editMode) {
            selectedIds = new ArrayList();
            for (int i = 0; i < itemList.size(); i++) {
                if(itemList.get(i).isCheck) {
                    selectedIds.add(itemList.get(i).id);
                }
            }
            outState.putIntegerArrayList(selectedIdsKey, selectedIds);
        }
        outState.putBoolean(editModeKey, this.editMode);
    }

    /**
     * Builds a non-cancelable confirm dialog whose title is singular for one item and plural with
     * the count otherwise; confirming hands the list to deleteTaskManager.
     */
    protected void showDeleteConfirmDialog(final List<FileEntity.ItemEntity> totalDeleteList) {
        int totalSize = totalDeleteList.size();

        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        o_2 builder = new o_2(this, -3);
        n_2.q(true);

        String title;
        if (totalSize == 1) {
            title = getResources().getString(R.string.video_delete_dialog_title_singular);
        } else {
            title = getResources().getString(R.string.video_delete_dialog_title_plural, totalSize);
        }

        String description = getResources().getString(R.string.videos_delete_dialog_description, getResources().getString(R.string.photo_picture));
        builder.n(title);
        builder.e(description);
        builder.i(R.string.secure_space_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion runs in DeleteTaskManager and reports back through onDeleteStart,
                // onProgress and onFinish on this activity.
                deleteTaskManager.startDelete(totalDeleteList, XSpaceApp.getAppContext().getPackageName());
                VCodeEventUtils.reportFromTypeClick(17, 0);
            }
        });
        builder.g(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VCodeEventUtils.reportFromTypeClick(17, 1);
            }
        });

        deleteDialog = builder.a();
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setCancelable(false);
        deleteDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        deleteDialog.getWindow().setDimAmount(0.4f);
        // Restyles the buttons once shown, when the dialog is an AlertDialog: a red-backed
        // positive button at weight 700 and a negative button at weight 600.
        deleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setBackground(getResources().getDrawable(R.drawable.xspace_dialog_deep_red_button_background, null));
                    positiveButton.setTextColor(getResources().getColorStateList(R.color.xspace_delete_button_bg_class, null));
                    positiveButton.getPaint().setFontVariationSettings("'wght' 700");

                    TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(getResources().getColorStateList(R.color.xspace_dialog_cancel_button_text_class, null));
                    negativeButton.getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * In edit mode the menu holds only sortMenuItem, relabelled as delete, so index 0 of the menu
     * list is the delete item. Leaving edit mode rebuilds it as view mode then sort, the same
     * order as in initMenu.
     */
    protected void updateMenuForEditMode(boolean isStartEdit) {
        if (isStartEdit) {
            sortMenuItem.setTitle(getResources().getString(R.string.edit_delete));
            sortMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.vigour_operate_delete));
            // Id 0 lets the menu click handler find this item at index 0 of the one-item edit
            // menu.
            sortMenuItem.setId(0);
            menuView.reset();
            menuView.addMenu(sortMenuItem);
            menuView.init();
            menuView.tintMenuTitle(ContextCompat.getColorStateList(this, R.color.xspace_common_icon_secondary_color));
            // Delete starts disabled until updateSelectionState sees a checked item.
            sortMenuItem.setEnable(false);
        } else {
            sortMenuItem.setTitle(getResources().getString(R.string.dialog_sort_by));
            sortMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.vigour_operate_order));
            // Back to id 1 to match its second position in the normal menu.
            sortMenuItem.setId(1);
            menuView.reset();
            menuView.addMenu(viewModeMenuItem);
            menuView.addMenu(sortMenuItem);
            menuView.init();
            menuView.tintMenuTitle(ContextCompat.getColorStateList(this, R.color.xspace_common_icon_secondary_color));
            sortMenuItem.setEnable(true);
        }
    }

    /**
     * Switches only the visible view's selection machinery; leaving edit mode clears every check
     * flag before the menu and toolbar are rebuilt.
     */
    public void setEditMode(boolean isEditMode) {
        this.editMode = isEditMode;
        if (isGridMode()) {
            recyclerView.setEditState(isEditMode);
            dragSelectListener.setInterceptDrag(isEditMode);
            gridAdapter.setSelectionMode(isEditMode);
        }else{
            if (this.editMode) {
                listSelectionHelper.enterEditMode();
            }else {
                listSelectionHelper.exitEditMode();
            }
            listAdapter.setSelectionMode(this.editMode);
        }

        if (!isEditMode) {
            for (FileEntity.ItemEntity item : itemList) {
                item.isCheck = false;
            }
        }
        updateMenuForEditMode(isEditMode);
        updateEditUi();
    }

    /**
     * Toolbar state follows editMode; exitEditUi also shows the search and edit actions only when
     * items exist.
     */
    public void updateEditUi() {
        if (editMode) {
            enterEditUi();
        } else {
            exitEditUi();
        }
    }
}

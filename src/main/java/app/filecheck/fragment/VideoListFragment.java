/*
 * Shows videos as either a grid (RecyclerView with FileListAdapter2) or a list (ListView with
 * FileListAdapter), both backed by the same videoList, and handles selection, deletion and
 * switching between the two views. LoadTask scans off the main thread and reaches the list only
 * through UiHandler message 1, which refills videoList and calls onDataLoaded to refresh the empty
 * view, menu, adapters and any saved selection. isDefaultMenuEnabled decides which view is active.
 * In edit mode, tap, long press, drag and multi-select toggle each item's isCheck, and
 * refreshSelectionState reports the count to the host activity's title bar.
 */
package app.filecheck.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.compat.util.AccessibilityUtils;
import app.compat.util.EnvironmentUtils;
import app.compat.util.XSpaceLog;
import app.filecleaner.FileOpenUtils;
import app.filecleaner.FileScanHelper;
import app.filecheck.list.FileCardAdapter;
import app.filecheck.list.FileListAdapter;
import app.filecheck.list.FileListAdapter2;

import com.android.internal.util.CollectionUtils;
import com.torviria.widget.scrollbar.VFastScroller;
import com.torviria.widget.scrollbar.h_2;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.vivo.common.animation.ListAnimatorManager;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.filecheck.FileListActivity;
import com.vivo.xspace.filecheck.data.FileEntity;
import com.vivo.xspace.filecheck.widget.ListSelectionHelper;
import com.vivo.xspace.filecheck.widget.RecyclerViewWithHeaderAndFooter;
import com.vivo.xspace.filecheck.widget.refresh.NewEmptyView;
import com.vivo.xspace.filecheck.widget.refresh.PullRefreshContainer;
import com.vivo.xspace.utils.CommonUtils;

import dragselect.DragSelectTouchListener;
import dragselect.SelectionCallbackImpl;
import ui.grid.GridSpacingDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 视频列表
 */
public class VideoListFragment extends FileListBaseFragment {
    private static final String TAG = "b2.f";
    /**
     * Copied from CommonUtils.sFoldDevice in onCreateView; isFoldLayout combines it with the
     * current fold state to choose 7 or 4 columns.
     */
    private boolean foldDevice;
    private View rootView;
    private RecyclerViewWithHeaderAndFooter recyclerView;
    private FileListAdapter2 listAdapter;
    private VFastScroller fastScroller;
    private GridLayoutManager gridLayoutManager;
    private DragSelectTouchListener dragSelectTouchListener;
    private View loadingView;
    private NewEmptyView videoEmptyView;
    private PullRefreshContainer videoRefreshContainer;
    /**
     * Set by the pull listener's onRefresh; LoadTask clears it and calls finishRefresh, so the
     * pull indicator is stopped only for loads that a pull started.
     */
    private boolean videoRefreshing;
    private UiHandler uiHandler;
    private LoadTask loadTask;
    private final String editModeKey = "EDIT_MODE";
    private final String selectedListKey = "ITEM_SELECTED_ARRAYLIST";
    /**
     * Ids of checked items carried through saved state or an activity result; each is set back to
     * null once it has been applied to videoList.
     */
    private ArrayList selectedIds;
    /**
     * Both adapters are built with this same instance, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<FileEntity.ItemEntity> videoList = new ArrayList<>();
    /**
     * Set by enterEditMode and exitEditMode and by restoreEditState; it decides whether a tap
     * opens a file or toggles its check.
     */
    protected boolean editMode = false;

    //region 状态恢复
    public void saveEditState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Selection is saved only in edit mode; after the next load onDataLoaded checks the items
        // whose id is in this list.
        if (editMode) {
            selectedIds = new ArrayList();
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).isCheck) {
                    /*选择的条目*/
                    selectedIds.add(videoList.get(i).id);
                }
            }
            outState.putIntegerArrayList(selectedListKey, selectedIds);
        }
        outState.putBoolean(editModeKey, editMode);
    }

    public void restoreEditState(@NonNull Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getBoolean yields false when the key is absent, so a bundle without it leaves edit
            // mode off.
            editMode = savedInstanceState.getBoolean(editModeKey);
            if (editMode) {
                // Held until onDataLoaded runs in edit mode, which checks matching items and then
                // drops the ids.
                selectedIds = savedInstanceState.getIntegerArrayList(selectedListKey);
            }
        }
    }
    //endregion

    //region 点击
    /**
     * 点击条目，选择/取消选择
     *
     * @param position 位置
     */
    private void toggleVideoChecked(int position) {
        FileEntity.ItemEntity itemEntity = videoList.get(position);
        itemEntity.isCheck = !itemEntity.isCheck;
        // The grid updates one cell with a "checkChanged" payload; the list also syncs the
        // ListView's own checked state and then redraws every row.
        if (isDefaultMenuEnabled()) {
            listAdapter.notifyItemChanged(position, "checkChanged");
        } else {
            listView.setItemChecked(position, videoList.get(position).isCheck);
            adapter.notifyDataSetChanged();
        }
        // Runs after every toggle so the menu and title bar follow the new count.
        refreshSelectionState();
    }
    //endregion

    @Override
    protected void refreshSelectionState() {
        // Maps the checked count to three cases: zero hides the menu; all items (selected >= cnt)
        // shows it with the all-selected flag true; anything in between shows it with the flag
        // false. Example: of 10 videos, 3 checked gives updateTitleBar(false, 3), and 10 checked
        // gives updateTitleBar(true, 10). An empty list counts 0, so the first case applies.
        int cnt = videoList.size();
        int selected = 0;
        for (FileEntity.ItemEntity f : videoList) {
            if (f.isChecked()) {
                selected += 1;
            }
        }
        if (selected == 0) {
            setMenuVisible(false);
            // The cast needs a FileListActivity host; the null check skips the title update when
            // no activity is attached.
            if (getActivity() != null) {
                ((FileListActivity) getActivity()).updateTitleBar(false, selected);
            }
        } else if (selected >= cnt) {
            setMenuVisible(true);
            if (getActivity() != null) {
                ((FileListActivity) getActivity()).updateTitleBar(true, selected);
            }
        } else {
            setMenuVisible(true);
            if (getActivity() != null) {
                ((FileListActivity) getActivity()).updateTitleBar(false, selected);
            }
        }
    }

    //region 数据加载
    @Override
    protected void updateActivityEditMode() {
        // Reruns the whole post-load refresh so that the empty view, menu and adapters follow the
        // new mode.
        super.updateActivityEditMode();
        onDataLoaded();
    }

    private void onDataLoaded() {
        setTitleVisible(true);
        XSpaceLog.logDebug(TAG, "mVideoList.size()=" + videoList.size());
        // A non-empty list hides the empty view and shows the bottom menu. An empty list shows the
        // empty view, hides the menu and leaves edit mode, because there is nothing to select.
        if (videoList != null && videoList.size() > 0) {
            videoEmptyView.dismiss();
            videoEmptyView.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
        } else {
            videoEmptyView.setVisibility(View.VISIBLE);
            videoEmptyView.show();
            bottomMenu.setVisibility(View.GONE);
            if (editMode) {
                setActivityEditing(false);
            }
        }
        // Must run after the empty view's visibility is set, because updateListVisibility reads
        // that visibility.
        updateListVisibility();
        refreshTitleIfVisible();
        FileScanHelper.setDocumentList(videoList);
        // Only the active view's adapter is notified here; updateEmptyState notifies the other
        // adapter when the mode switches.
        if (isDefaultMenuEnabled()) {
            listAdapter.notifyDataSetChanged();
            recyclerView.post(scrollCheckRunnable);
        } else {
            adapter.notifyDataSetChanged();
            postFastScrollCheck();
        }
        // Restores a saved or returned selection: each item is checked exactly when its id is in
        // selectedIds. The ids are then dropped so that a later load does not apply them again,
        // and edit mode is entered before the count is refreshed.
        if (selectedIds != null && !selectedIds.isEmpty() && editMode) {
            for (int i = 0; i < videoList.size(); i++) {
                if (selectedIds.contains(videoList.get(i).id)) {
                    videoList.get(i).setCheck(true);
                } else {
                    videoList.get(i).setCheck(false);
                }
            }
            selectedIds = null;
            setActivityEditing(true);
            refreshSelectionState();
        }
    }

    /**
     * Scans videos off the main thread and passes the result to the fragment through UiHandler;
     * the fragment is held weakly, so a pending scan does not keep a finished fragment alive.
     */
    private static class LoadTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<VideoListFragment> fragmentRef;
        private List<FileEntity.ItemEntity> result;

        public LoadTask(VideoListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            VideoListFragment fragment = fragmentRef.get();
            if (isFragmentDetached(fragment)) {
                return null;
            }
            if (!isCancelled()) {
                // Wrapped in a new ArrayList, so the list handed to the handler is a separate copy
                // of the scan result.
                result = new ArrayList<FileEntity.ItemEntity>(FileScanHelper.getVideoData(fragment.getActivity()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            VideoListFragment fragment = fragmentRef.get();
            if (isFragmentDetached(fragment)) {
                return;
            }
            if (!isCancelled()) {
                if (fragment.uiHandler != null) {
                    // The result travels as msg.obj of message 1 instead of being applied here, so
                    // every load result reaches videoList through UiHandler.
                    fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(1, result));
                }
                if (fragment.videoRefreshing) {
                    fragment.videoRefreshing = false;
                    fragment.finishRefresh();
                }
            }
        }
    }

    private static class UiHandler extends Handler {
        private WeakReference<VideoListFragment> fragmentRef;

        UiHandler(VideoListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            VideoListFragment fragment = fragmentRef.get();
            if (isFragmentDetached(fragment)) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // A null obj, meaning the scan was skipped, leaves the current list in place;
                    // the loading view is still hidden and onDataLoaded still runs.
                    if (msg.obj != null) {
                        fragment.videoList.clear();
                        fragment.videoList.addAll((List<FileEntity.ItemEntity>) msg.obj);
                    }
                    fragment.loadingView.setVisibility(View.GONE);
                    fragment.onDataLoaded();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void reloadData() {
        // hasResumed makes this a one-time load; later reloads go through loadVideos directly
        // (pull refresh, empty-view tap, request code 2).
        if (!hasResumed) {
            hasResumed = true;
            loadVideos();
        }
    }

    @Override
    public void finishRefresh() {
        videoRefreshContainer.refreshFinish(0);
    }

    @Override
    public void refreshTitleView() {
        if (toolbar != null) {
            XSpaceLog.logDebug(TAG, "refreshTitleView >> mVideoList.size" + videoList.size());
            // Select-all and delete are offered in the toolbar only while there are videos.
            if (videoList.isEmpty()) {
                toolbar.setMenuItemVisibility(selectAllItemId, false);
                toolbar.setMenuItemVisibility(deleteItemId, false);
            } else {
                toolbar.setMenuItemVisibility(selectAllItemId, true);
                toolbar.setMenuItemVisibility(deleteItemId, true);
            }
        }
    }

    @Override
    public void resetSelection() {
        if (recyclerView != null && listView != null) {
            // Scrolls whichever view is active back to the first item.
            if (isDefaultMenuEnabled()) {
                recyclerView.scrollToPosition(0);
            } else {
                listView.setSelection(0);
            }
        }
    }

    private void updateListVisibility() {
        // While the empty view is showing, the grid is excluded from accessibility, so screen
        // readers do not stop on an empty list.
        if (videoEmptyView.getVisibility() == View.VISIBLE) {
            AccessibilityUtils.setImportantForAccessibility(recyclerView, false);
        } else {
            AccessibilityUtils.setImportantForAccessibility(recyclerView, true);
        }
    }

    public void loadVideos() {
        // Cancelling the older task suppresses its onPostExecute, so only the newest scan reaches
        // the handler.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTask(this);
        loadTask.execute();
    }
    //endregion

    @Override
    public boolean isDefaultMenuEnabled() {
        // The ListView's visibility is the only flag for the view mode: true (grid) when the list
        // is hidden or gone, false when the list is visible.
        return listView.getVisibility() != View.VISIBLE;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null && listView != null) {
            // The column count is recomputed (7 in fold layout, otherwise 4) and pushed to the
            // adapter and the drag listener, so cell sizing and drag hit-testing match the layout
            // manager.
            gridLayoutManager.setSpanCount(isFoldLayout() ? 7 : 4);
            listAdapter.setColumnCount(gridLayoutManager.getSpanCount());
            dragSelectTouchListener.setSpanCount(gridLayoutManager.getSpanCount());
            listAdapter.notifyDataSetChanged();
            // The layout change alters how many items fit, so the fast scroller check is run again
            // for the active view.
            if (isDefaultMenuEnabled()) {
                recyclerView.post(scrollCheckRunnable);
            } else {
                postFastScrollCheck();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views are built only once; later calls return the cached root, so each setup step below
        // runs once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_file_recycler_view, null, false);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            // listPadding is used as the scrollbar padding of both the grid's fast scroller and
            // the list.
            listPadding = (int) getResources().getDimension(R.dimen.xb2_control_padding);
            // Creates listView, selectionHelper and the list adapter, which isDefaultMenuEnabled
            // and updateEmptyState at the end of this method depend on.
            initListView();
            initMenu(rootView);
            loadingView = rootView.findViewById(R.id.layout_loading);
            videoEmptyView = rootView.findViewById(R.id.empty_view2);
            videoEmptyView.init(getString(R.string.no_video_no_refresh_hint),
                    R.drawable.file_content_empty_video_pic, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            XSpaceLog.logDebug(TAG, "EmptyView click onRefresh");
                            loadVideos();
                        }
                    });
            videoRefreshContainer = rootView.findViewById(R.id.refresh_container2);
            videoRefreshContainer.setOnPullListener(new PullRefreshContainer.OnPullListener() {
                @Override
                public void onPullStateChanged(boolean needAnim) {
                    // needAnim is passed to the pager's user-input flag, so pager swipes are
                    // enabled or disabled by the pull container's callback.
                    if (getActivity() != null) {
                        ((FileListActivity) getActivity()).viewPager.setUserInputEnabled(needAnim);
                    }
                }

                @Override
                public void onRefresh() {
                    videoRefreshing = true;
                    loadVideos();
                }
            });

            foldDevice = CommonUtils.sFoldDevice;
            // Same rule as isFoldLayout everywhere else: 7 columns in fold layout, otherwise 4.
            gridLayoutManager = new GridLayoutManager(getActivity(), isFoldLayout() ? 7 : 4);
            gridLayoutManager.setUsingSpansToEstimateScrollbarDimensions(true);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setHasFixedSize(true);
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            // Turns off change animations, so toggling a check does not cross-fade the cell.
            itemAnimator.setSupportsChangeAnimations(false);

            // Creates uiHandler before reloadData below starts the first load, so the load result
            // has a handler to receive it.
            initData();
            listAdapter = new FileListAdapter2(getActivity(), videoList);
            listAdapter.setColumnCount(gridLayoutManager.getSpanCount());
            listAdapter.setClickListener(new FileCardAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // In edit mode a tap toggles the check. Otherwise it opens the video, through
                    // the gallery with 64 and the position when isPfManageSupported is true, or by
                    // the item itself, and then reports the item's type and name.
                    if (editMode) {
                        toggleVideoChecked(position);
                    } else {
                        if (EnvironmentUtils.isPfManageSupported(getContext())) {
                            FileOpenUtils.openGalleryPrivacy(getActivity(), 64, position);
                        } else {
                            FileOpenUtils.openFile(getContext(), videoList.get(position));
                        }
                        FileEntity.ItemEntity f = videoList.get(position);
                        VCodeEventUtils.reportSuffixType(f.type, 2, f.name);
                    }
                }
            });
            listAdapter.setLongClickListener(new FileCardAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View v, int position) {
                    if (!editMode) {
                        // While operating is set, a long press in normal mode does nothing; in
                        // edit mode a long press toggles like a tap.
                        if (operating) {
                            return;
                        }
                        ((FileListActivity) getActivity()).setEditMode(true);
                        VCodeEventUtils.reportExpTypeClick(getFileType(), 2);
                    }
                    toggleVideoChecked(position);
                }
            });
            recyclerView.setAdapter(listAdapter);
            int decorationValue = getResources().getDimensionPixelSize(R.dimen.normal_11dp);
            recyclerView.addItemDecoration(new GridSpacingDecoration(decorationValue));

            fastScroller = createFastScroller(recyclerView);
            fastScroller.setScrollBarEnabled(false);
            fastScroller.setScrollbarPadding(0, listPadding);

            // The grid's spacing value is also used as the drag listener's column offset, so drag
            // positions line up with the decorated cells.
            initSelectionTouch(decorationValue);

            // Runs only on the first creation, because of the hasResumed guard in reloadData.
            reloadData();
            initPullHint();
            // Restores the last view mode stored for this file type: true shows the list, false
            // the grid.
            updateEmptyState(XSpaceSPUtils.isLastViewMode(getFileType()));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView != null) {
            // Applies the column rule again on resume, because isFoldLayout reads the current fold
            // state.
            gridLayoutManager.setSpanCount(isFoldLayout() ? 7 : 4);
        }
    }

    //region 拖动
    private void initSelectionTouch(int decorationValue) {
        SelectionCallbackImpl.SelectionAdapter adapter = new SelectionCallbackImpl.SelectionAdapter() {
            @Override
            public boolean isSelected(int i) {
                return fileItems.get(i).isCheck;
            }

            @Override
            public void setSelected(int start, int end, boolean isSelected, boolean calledFromOutside) {
                // The drag range is inclusive at both ends and clipped to the list size; for
                // example start 2, end 5 checks items 2 through 5 and notifies 4 items from
                // position 2.
                for (int i = start; i <= end && i < videoList.size(); i++) {
                    videoList.get(i).setCheck(isSelected);
                }
                listAdapter.notifyItemRangeChanged(start, end - start + 1, "checkChanged");
                refreshSelectionState();
            }
        };
        SelectionCallbackImpl callback = new SelectionCallbackImpl(adapter);
        dragSelectTouchListener = new DragSelectTouchListener(getActivity()).setCallback(callback);
        dragSelectTouchListener.setColumnOffset(decorationValue);
        // Span count is taken here and updated on configuration changes.
        dragSelectTouchListener.setSpanCount(gridLayoutManager.getSpanCount());
        recyclerView.addOnItemTouchListener(dragSelectTouchListener);
    }
    //endregion

    //region 初始化
    @Override
    protected void initMenu(View rootView) {
        super.initMenu(rootView);
        // Outside edit mode the bottom menu holds only the view-mode switch, secondMenuItem;
        // enterEditMode replaces it with the delete item.
        bottomMenu.reset();
        bottomMenu.addMenu(secondMenuItem);
        bottomMenu.setItemClickListener(new VLinearMenuView.ItemClickListener() {
            /**
             * menu item click method
             *
             * @param position :  the position of the item that is clicked in the menu.
             */
            @Override
            public void onMenuItemClickById(int position) {
                if (bottomMenu.getListMenu().get(position).equals(deleteMenuItem)) {
                    handleDelete();
                } else {
                    VCodeEventUtils.reportExpTypeClick(getFileType(), 4);
                    // The current mode is both stored and passed on: with the grid active (true),
                    // updateEmptyState shows the list, and the reverse, so each tap flips the mode
                    // and remembers it for this file type.
                    boolean newMode = isDefaultMenuEnabled();
                    XSpaceSPUtils.setLastViewMode(getFileType(), newMode);
                    updateEmptyState(newMode);
                }
            }
        });
        bottomMenu.init();
        bottomMenu.tintMenuTitle(ContextCompat.getColorStateList(getContext(), R.color.forcibly_by_xosl));
    }

    private void updateEmptyState(boolean defaultMenuEnabled) {
        // True shows the list and hides the grid, false the reverse. The switch item's icon and
        // title follow the mode, the hidden view's fast scroll bar is turned off, and the shown
        // view is checked again.
        if (defaultMenuEnabled) {
            secondMenuItem.setIcon(getResources().getDrawable(R.drawable.file_viewtype_sel_list_item, null));
            secondMenuItem.setTitle(getResources().getString(R.string.filecontroller_listview));
            listView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            fastScroller.setFastScrollBarEnabled(false);
            postFastScrollCheck();
        } else {
            secondMenuItem.setIcon(getResources().getDrawable(R.drawable.file_viewtype_sel_grid_item, null));
            secondMenuItem.setTitle(getResources().getString(R.string.filecontroller_gridview));
            recyclerView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            listAdapter.notifyDataSetChanged();
            listView.setFastScrollBarEnabled(false);
            recyclerView.post(scrollCheckRunnable);
        }
        bottomMenu.init();
        bottomMenu.tintMenuTitle(ContextCompat.getColorStateList(getContext(), R.color.forcibly_by_xosl));
    }

    //region fastScroller
    private Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (recyclerView != null) {
                int spanCount = isFoldLayout() ? 7 : 4;
                // Items are treated as square, so visible rows are height divided by column width,
                // and the total is rounded up to a full row. Example: width 1080, height 1600, 4
                // columns gives itemWidth 270, 5 rows and 20 visible; 21 items round up to 24.
                int itemWidth = recyclerView.getWidth() / spanCount;
                int visibleItemCount = recyclerView.getHeight() / itemWidth * spanCount;
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                if (totalItemCount % spanCount > 0) {
                    totalItemCount = (totalItemCount / spanCount + 1) * spanCount;
                }

                XSpaceLog.logDebug(TAG, "totalItemCount: " + totalItemCount + "; visibleItemCount: " + visibleItemCount);
                // With no items the scrollbar is left as it is; otherwise it is turned on only
                // when fewer than SCROLL_VISIBLE times the total fit on screen.
                if (totalItemCount > 0) {
                    if (visibleItemCount >= (totalItemCount * CommonUtils.SCROLL_VISIBLE)) {
                        fastScroller.setFastScrollBarEnabled(false);
                    } else {
                        fastScroller.setFastScrollBarEnabled(true);
                    }
                }
            }
        }
    };

    private VFastScroller createFastScroller(RecyclerView recyclerView) {
        return new h_2(recyclerView)
                .d(0, 0, 0, 0)
                .a();
    }
    //endregion

    private void initListView() {
        listView = rootView.findViewById(R.id.common_listview);
        // Clicks, long presses and multi-select on the list go through selectionHelper, which also
        // provides the animator manager that FileListAdapter is built with.
        selectionHelper = new ListSelectionHelper(getActivity(), listView);
        selectionHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    toggleVideoChecked(position);
                } else {
                    if (EnvironmentUtils.isPfManageSupported(getContext())) {
                        FileOpenUtils.openGalleryPrivacy(VideoListFragment.this.getActivity(), 64, position);
                    } else {
                        FileOpenUtils.openFile(getContext(), videoList.get(position));
                    }
                }
            }
        });
        selectionHelper.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!editMode) {
                    ((FileListActivity) getActivity()).setEditMode(true);
                    VCodeEventUtils.reportExpTypeClick(getFileType(), 2);
                }
                toggleVideoChecked(position);
                return true;
            }
        });
        // Positions chosen by a multi-select gesture are passed to onSelectedPositions.
        selectionHelper.setMultiSelectionListener(new ListAnimatorManager.MultiSelectionPositionListener() {
            public void onSelectedPosition(List<Integer> list, boolean select) {
                onSelectedPositions(list, select);
            }
        });
        animatorManager = selectionHelper.getAnimatorManager();
        adapter = new FileListAdapter(getActivity(), videoList, animatorManager);
        selectionHelper.setAdapter(adapter);
        listView.setScrollBarEnabled(false);
        listView.setScrollbarPadding(0, listPadding);
    }

    private void onSelectedPositions(List<Integer> list, boolean select) {
        // Each position is toggled, not set, so a position already checked becomes unchecked;
        // nothing happens outside edit mode or for an empty list.
        if (editMode && !CollectionUtils.isEmpty(list)) {
            for (Integer position : list) {
                toggleVideoChecked(position);
            }
        }
    }

    private void initPullHint() {
        AccessibilityUtils.setDescriptionAndClassName(recyclerView, "", "");
    }

    @Override
    public void enterEditMode() {
        // The drag listener intercepts drags only in edit mode, which enables drag-to-select
        // there.
        dragSelectTouchListener.setInterceptDrag(true);
        editMode = true;
        if (isDefaultMenuEnabled()) {
            listAdapter.setSelectMode(true);
            recyclerView.setEditState(true);
        } else {
            selectionHelper.enterEditMode();
            adapter.setSelectionMode(true);
        }
        bottomMenu.reset();
        bottomMenu.addMenu(deleteMenuItem);
        bottomMenu.init();
        bottomMenu.tintMenuTitle(ContextCompat.getColorStateList(getContext(), R.color.forcibly_by_xosl));
        // The bottom menu stays hidden until refreshSelectionState finds at least one checked
        // item.
        setMenuVisible(false);
    }

    @Override
    public void exitEditMode() {
        dragSelectTouchListener.setInterceptDrag(false);
        editMode = false;
        bottomMenu.reset();
        bottomMenu.addMenu(secondMenuItem);
        bottomMenu.init();
        bottomMenu.tintMenuTitle(ContextCompat.getColorStateList(getContext(), R.color.forcibly_by_xosl));
        // Every check is cleared here, so no selection is carried into normal mode.
        for (FileEntity.ItemEntity itemEntity : videoList) {
            itemEntity.isCheck = false;
        }
        if (isDefaultMenuEnabled()) {
            listAdapter.setSelectMode(false);
            recyclerView.setEditState(false);
        } else {
            selectionHelper.exitEditMode();
            adapter.setSelectionMode(false);
        }
    }

    @Override
    public void selectAllFiles() {
        for (FileEntity.ItemEntity itemEntity : videoList) {
            itemEntity.isCheck = true;
        }
        if (isDefaultMenuEnabled()) {
            // The grid rebinds every cell's check through a payload range; the list also tells
            // selectionHelper to mark all rows.
            listAdapter.notifyItemRangeChanged(0, videoList.size(), "checkChanged");
        } else {
            selectionHelper.selectAll();
            adapter.notifyDataSetChanged();
        }
        refreshSelectionState();
    }

    @Override
    public void deselectAllFiles() {
        for (FileEntity.ItemEntity itemEntity : videoList) {
            itemEntity.isCheck = false;
        }
        if (isDefaultMenuEnabled()) {
            listAdapter.notifyItemRangeChanged(0, videoList.size(), "checkChanged");
        } else {
            selectionHelper.deselectAll();
            adapter.notifyDataSetChanged();
        }
        refreshSelectionState();
    }

    @Override
    public int onProgress(int fileCount, int progress, String fileName) {
        XSpaceLog.logDebug(TAG, "onDeleteFileProgress >> totalFileNum = " + fileCount
                + " ,progress = " + progress);
        // Runs on the delete task's thread; the list and its adapter belong to the main thread.
        XSpaceApp.getMainHandler().post(() -> {
            // The iterator allows removal during the loop; only checked items with a matching path
            // are removed.
            Iterator<FileEntity.ItemEntity> iterator = videoList.iterator();
            while (iterator.hasNext()) {
                FileEntity.ItemEntity itemEntity = iterator.next();
                if (TextUtils.equals(itemEntity.path, fileName) && itemEntity.isChecked()) {
                    iterator.remove();
                }
            }
            // Refreshes only the adapter of the active view after the removals.
            if (isDefaultMenuEnabled()) {
                listAdapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
        });
        return 0;
    }
    //endregion

    //region fold
    private boolean isFoldLayout() {
        // True on a fold device while CommonUtils.isFold() is false; that case gets 7 columns.
        return foldDevice && !CommonUtils.isFold();
    }
    //endregion

    @Override
    public int getFileType() {
        return 2;
    }

    @Override
    public List<FileEntity.ItemEntity> getFileList() {
        return videoList;
    }

    @Override
    protected void handleDelete() {
        XSpaceLog.logDebug(TAG, "handleClickDelete");
        List<FileEntity.ItemEntity> delFileInfos = new ArrayList<>();
        // Collects checked items in list order; when none are checked it returns before showing
        // the dialog or reporting the event.
        for (int i = 0; i < videoList.size(); i++) {
            FileEntity.ItemEntity listFileInfo = videoList.get(i);
            if (listFileInfo.isChecked()) {
                XSpaceLog.logDebug(TAG, "handleClickDelete >> " + listFileInfo.name);
                delFileInfos.add(listFileInfo);
            }
        }
        if (delFileInfos.size() <= 0) {
            XSpaceLog.logDebug(TAG, "no delete file !");
            return;
        }
        showDeleteConfirmDialog(delFileInfos);
        VCodeEventUtils.reportExpTypeClick(getFileType(), 0);
    }

    @Override
    public void initData() {
        uiHandler = new UiHandler(this);
    }

    public void onResultReceived(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 brings a selection in the "selected_ids_list" extra and applies it as
        // onDataLoaded does; request code 2 starts a fresh load.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            selectedIds = data.getIntegerArrayListExtra("selected_ids_list");
            // When videoList is empty the ids stay in selectedIds, so onDataLoaded can apply them
            // after a load in edit mode.
            if (selectedIds != null && !selectedIds.isEmpty() && videoList != null && !videoList.isEmpty()) {
                for (int i = 0; i < videoList.size(); i++) {
                    if (selectedIds.contains(videoList.get(i).id)) {
                        videoList.get(i).setCheck(true);
                    } else {
                        videoList.get(i).setCheck(false);
                    }
                }
                selectedIds = null;
            }
            if (isDefaultMenuEnabled()) {
                listAdapter.notifyDataSetChanged();
            } else {
                // In list mode the ListView's own checked state is synced row by row to match each
                // isCheck.
                for (int i = 0; i < videoList.size(); i++) {
                    listView.setItemChecked(i, videoList.get(i).isCheck);
                }
                adapter.notifyDataSetChanged();
            }
            refreshSelectionState();
        } else if (requestCode == 2) {
            loadVideos();
        }
    }
}

/*
 * Shows the scanned images in one tab of the file list, as a grid or as a plain list, and handles
 * selection, editing, preview and deletion. loadImages runs LoadImagesTask off the main thread;
 * its onPostExecute refills imageList and imagePaths and messages FragmentHandler, which hides the
 * progress view and calls updateImageList to refresh the empty view, menus and the visible
 * adapter. isDefaultMenuEnabled, true while the list view is hidden, chooses the grid branch in
 * every refresh and selection change. Check state lives on the items themselves, and
 * refreshSelectionState recounts it after each change to drive the delete menu and the title bar.
 */
package file.image;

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

import app.filecheck.fragment.FileListBaseFragment;

import app.filecleaner.DeletedPathHolder;
import app.filecleaner.FileOpenUtils;
import app.filecleaner.FileScanHelper;

import app.compat.util.AccessibilityUtils;
import app.compat.util.EnvironmentUtils;
import app.compat.util.XSpaceLog;

import app.filecheck.list.FileCardAdapter;
import app.filecheck.list.FileListAdapter;

import dragselect.DragSelectTouchListener;
import dragselect.SelectionCallbackImpl;

import ui.grid.GridSpacingDecoration;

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
import com.vivo.xspace.filecheck.ImagePreviewActivity;
import com.vivo.xspace.filecheck.data.FileEntity;
import com.vivo.xspace.filecheck.widget.ListSelectionHelper;
import com.vivo.xspace.filecheck.widget.RecyclerViewWithHeaderAndFooter;
import com.vivo.xspace.filecheck.widget.refresh.NewEmptyView;
import com.vivo.xspace.filecheck.widget.refresh.PullRefreshContainer;
import com.vivo.xspace.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Image tab of the file list. The same imageList backs both the grid (recyclerView with cardAdapter)
 * and the list (listView with adapter), so an item's check state shows in whichever view is
 * visible.
 */
public class ImageFragment extends FileListBaseFragment {

    private static final String TAG = "ImageFragment";

    /**
     * Receives message 1 from LoadImagesTask once new results are in place; it is created in
     * onCreateView, and onPostExecute skips sending while it is still null.
     */
    private FragmentHandler handler;
    private View rootView;
    private View progressView;
    private NewEmptyView imageEmptyView;
    /**
     * Ids of checked items, either restored by restoreEditState or returned with request code 1;
     * updateImageList and handleActivityResult apply them to imageList and then set this back to
     * null, so each set is applied once.
     */
    private ArrayList selectedIds;
    private PullRefreshContainer imageRefreshContainer;
    private GridLayoutManager gridLayoutManager;
    private RecyclerViewWithHeaderAndFooter recyclerView;
    //管理所有item的选中状态，负责item的刷新
    private DragSelectTouchListener selectionTouchListener;
    private FileCardAdapter cardAdapter;
    /**
     * The load in flight; loadImages cancels it before starting another, and onPostExecute checks
     * isCancelled, so a cancelled scan's results are not applied.
     */
    private LoadImagesTask loadTask;
    private VFastScroller fastScroller;
    /**
     * Bundle keys shared by saveEditState and restoreEditState; the two must match for edit state
     * to survive recreation.
     */
    private final String editModeKey = "EDIT_MODE";
    private final String selectedListKey = "ITEM_SELECTED_ARRAYLIST";
    /**
     * Set by a pull-to-refresh so the task's onPostExecute ends the pull through finishRefresh;
     * loads started from the empty view or an activity result leave it false.
     */
    private boolean imageRefreshing;
    /**
     * Copied from CommonUtils.sFoldDevice in onCreateView; together with CommonUtils.isFold() it
     * decides between 7 and 4 grid columns.
     */
    private boolean foldScreen;
    /**
     * Both adapters receive this same list object, so loads clear and refill it in place instead
     * of assigning a new list.
     */
    private List<FileEntity.ItemEntity> imageList = new ArrayList<>();
    /**
     * Replaced wholesale by each load and handed to DeletedPathHolder.deletedPaths before
     * ImagePreviewActivity starts, so the index put in the intent matches this list.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    //是否关闭GridView的FastScroller
    private Runnable updateScrollbarTask = new Runnable() {
        @Override
        public void run() {
            if (recyclerView != null) {
                int spanCount;
                if (useWideLayout()) {
                    spanCount = 7;
                } else {
                    spanCount = 4;
                }
                // With 4 columns, a 1080 by 1800 grid gives columnWidth 1080/4 = 270 and
                // visibleItemCount 1800/270*4 = 6*4 = 24 cells, using integer division.
                final int columnWidth = recyclerView.getWidth() / spanCount;
                final int visibleItemCount = recyclerView.getHeight() / columnWidth * spanCount;
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                // Rounds the item count up to whole rows; 10 items over 4 columns becomes
                // (10/4+1)*4 = 12.
                if (totalItemCount % spanCount > 0) {
                    totalItemCount = (totalItemCount / spanCount + 1) * spanCount;
                }
                XSpaceLog.logDebug(TAG, "totalItemCount: " + totalItemCount + "; visibleItemCount: " + visibleItemCount);
                // An empty adapter leaves the scroller's current state untouched.
                if (totalItemCount > 0) {
                    // The fast scroller is turned off when the visible cells cover at least
                    // CommonUtils.SCROLL_VISIBLE times the rounded total, and on otherwise.
                    if (visibleItemCount >= totalItemCount * CommonUtils.SCROLL_VISIBLE) {
                        // disable GridView FastScroller
                        fastScroller.setFastScrollBarEnabled(false);
                    } else {
                        // enable GridView FastScroller
                        fastScroller.setFastScrollBarEnabled(true);
                    }
                }
            }
        }
    };

    /**
     * True between enterEditMode and exitEditMode; click handlers use it to toggle checks instead
     * of opening images, and saveEditState stores it.
     */
    protected boolean editMode;

    @Override
    public boolean isDefaultMenuEnabled() {
        // Reports grid mode: every grid-or-list branch in this class follows the list view's
        // visibility rather than a separate flag.
        return listView.getVisibility() != View.VISIBLE;
    }

    @Override
    public int getFileType() {
        // Type code 1 keys this tab's saved view mode in XSpaceSPUtils and is passed to the
        // VCodeEventUtils reports.
        return 1;
    }

    @Override
    public List<FileEntity.ItemEntity> getFileList() {
        return imageList;
    }

    @Override
    public void enterEditMode() {
        // 进入编辑模式后，由 DragSelectTouchListener 监听 item 点击和拖拽操作
        selectionTouchListener.setInterceptDrag(true);
        editMode = true;
        // Only the visible view is put into selection mode; exitEditMode takes the same branch to
        // switch it back.
        if (isDefaultMenuEnabled()) {
            cardAdapter.setSelectionMode(true);
            recyclerView.setEditState(true);
        } else {
            selectionHelper.enterEditMode();
            adapter.setSelectionMode(true);
        }

        // The bottom menu is rebuilt to hold only the delete item; exitEditMode rebuilds it with
        // secondMenuItem in the same reset, add, init, tint order.
        bottomMenu.reset();
        bottomMenu.addMenu(deleteMenuItem);
        bottomMenu.init();
        bottomMenu.tintMenuTitle(ContextCompat.getColorStateList(getContext(), R.color.torviria_vlinearmenuview_listitem_warning_title_color_rom13_0));
        // Stays hidden until refreshSelectionState counts at least one checked item.
        setMenuVisible(false);
    }

    @Override
    public void initData() {
    }

    @Override
    public void reloadData() {
        // hasResumed lets this path start the scan only once; later reloads call loadImages
        // directly from pull-to-refresh, the empty view or request code 2.
        if (!hasResumed) {
            hasResumed = true;
            loadImages();
        }
    }

    /**
     * Runs on the main thread after each load through FragmentHandler, and again from
     * updateActivityEditMode.
     */
    private void updateImageList() {
        setTitleVisible(true);
        XSpaceLog.logDebug(TAG, "mImageList.size()=" + imageList.size());
        if (imageList != null && imageList.size() > 0) {
            imageEmptyView.dismiss();
            imageEmptyView.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
        } else {
            imageEmptyView.setVisibility(View.VISIBLE);
            imageEmptyView.show();
            bottomMenu.setVisibility(View.GONE);
            // An empty result switches the activity out of editing if edit mode is on.
            if (editMode) {
                setActivityEditing(false);
            }
        }
        updateListVisibility();

        refreshTitleIfVisible();

        FileScanHelper.setApkList(imageList);

        // Only the visible adapter is notified here; updateToolbarState notifies the other one
        // when the view mode switches.
        if (isDefaultMenuEnabled()) {
            cardAdapter.notifyDataSetChanged();
            recyclerView.post(updateScrollbarTask);
        } else {
            adapter.notifyDataSetChanged();
            postFastScrollCheck();
        }

        // Applies ids from restoreEditState, or ids that handleActivityResult received while
        // imageList was still empty, once a reload has refilled the list; clearing them afterwards
        // keeps later reloads from overwriting the user's current checks.
        if (selectedIds != null && !selectedIds.isEmpty() && editMode) {
            for (int i = 0; i < imageList.size(); i++) {
                if (selectedIds.contains(imageList.get(i).id)) {
                    imageList.get(i).setCheck(true);
                } else {
                    imageList.get(i).setCheck(false);
                }
            }
            selectedIds = null;
            setActivityEditing(true);
            refreshSelectionState();
        }
    }

    /**
     * Switches away from the mode named by the flag: true (grid showing) brings up the list view,
     * false brings up the grid, and the menu item then offers the way back. The hidden view's fast
     * scroll bar is turned off and the shown view's is rechecked.
     */
    private void updateToolbarState(boolean isDefaultMenuEnabled) {
        if (isDefaultMenuEnabled) {
            secondMenuItem.setIcon(getResources().getDrawable(R.drawable.non_linear_grid_mode_selector, null));
            secondMenuItem.setTitle(getResources().getString(R.string.activity_btn_linear));
            listView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            fastScroller.setFastScrollBarEnabled(false);
            postFastScrollCheck();
        } else {
            secondMenuItem.setIcon(getResources().getDrawable(R.drawable.non_linear_list_mode_selector, null));
            secondMenuItem.setTitle(getResources().getString(R.string.activity_btn_grid));
            recyclerView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            cardAdapter.notifyDataSetChanged();
            listView.setFastScrollBarEnabled(false);
            recyclerView.post(updateScrollbarTask);
        }
        bottomMenu.init();
        bottomMenu.tintMenuTitle(ContextCompat.getColorStateList(getContext(), R.color.torviria_vlinearmenuview_listitem_warning_title_color_rom13_0));
    }

    private void onSelectedPositions(List<Integer> positions, boolean isOnly) {
        // Ignored outside edit mode or when no positions are reported.
        if (!editMode || CollectionUtils.isEmpty(positions)) {
            return;
        }

        // Each position is toggled rather than set, so a position reported twice ends up
        // unchanged.
        for (Integer position : positions) {
            toggleImageChecked(position);
        }
    }

    private void updateListVisibility() {
        if (recyclerView.getVisibility() == View.VISIBLE) {
            AccessibilityUtils.setImportantForAccessibility(recyclerView, false);
        } else {
            AccessibilityUtils.setImportantForAccessibility(recyclerView, true);
        }
    }

    private static class FragmentHandler extends Handler {
        //弱引用
        private final WeakReference<ImageFragment> activityRef;

        FragmentHandler(ImageFragment videoFragment) {
            // The no-argument constructor binds to the calling thread's looper, which is the main
            // thread here since onCreateView creates the handler.
            super();
            // The weak reference lets the fragment be collected while messages are queued;
            // handleMessage then finds it missing and returns.
            activityRef = new WeakReference<>(videoFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ImageFragment fragment = activityRef.get();
            if (isFragmentDetached(fragment)) {
                return;
            }

            // Message 1 is sent only by LoadImagesTask.onPostExecute, after imageList and
            // imagePaths have been refilled.
            if (msg.what == 1) {
                fragment.progressView.setVisibility(View.GONE);
                fragment.updateImageList();
            }
        }
    }

    /**
     * Scans images off the main thread. imagePaths and imageList are only replaced in
     * onPostExecute on the main thread.
     */
    private static class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        //弱引用
        private final WeakReference<ImageFragment> fragmentRef;

        /**
         * Filled in doInBackground and read in onPostExecute, which AsyncTask runs strictly after
         * it.
         */
        List<FileEntity.ItemEntity> resultList = new ArrayList<>();
        ArrayList<String> resultPaths = new ArrayList<>();

        public LoadImagesTask(ImageFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ImageFragment fragment = fragmentRef.get();
            // Checked before scanning so a detached fragment or a cancelled task skips the scan.
            if (isFragmentDetached(fragment) || isCancelled()) {
                return null;
            }

            resultList = FileScanHelper.getImageData(fragment.getActivity());
            // Paths are added in the same order as resultList, so a position in imageList is also
            // a valid index into imagePaths for the preview.
            for (int i = 0; i < resultList.size(); i++) {
                resultPaths.add(resultList.get(i).path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ImageFragment fragment = fragmentRef.get();
            if (isFragmentDetached(fragment) || isCancelled()) {
                return;
            }

            // Refilled in place because both adapters hold this list object; imagePaths is simply
            // replaced since it is only read on later clicks.
            fragment.imageList.clear();
            fragment.imageList.addAll(resultList);
            fragment.imagePaths = resultPaths;

            if (fragment.handler != null) {
                fragment.handler.sendEmptyMessage(1);
            }

            // Only a load started by pull-to-refresh ends the pull here, and the flag is reset so
            // later loads do not.
            if (fragment.imageRefreshing) {
                fragment.imageRefreshing = false;
                fragment.finishRefresh();
            }

        }
    }

    public void loadImages() {
        if (loadTask != null) {
            // cancel(true) may interrupt a running scan; a cancelled task's results are then
            // dropped in onPostExecute.
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadImagesTask(this);
        loadTask.execute();
    }

    public void toggleImageChecked(int position) {
        // position indexes imageList directly, so an out-of-range position throws
        // IndexOutOfBoundsException.
        imageList.get(position).isCheck = !imageList.get(position).isCheck;
        if (isDefaultMenuEnabled()) {
            // The grid refreshes just this cell with the "checkChanged" payload; the list also
            // mirrors the flag into listView's checked state before a full refresh.
            cardAdapter.notifyItemChanged(position, "checkChanged");
        } else {
            listView.setItemChecked(position, imageList.get(position).isCheck);
            adapter.notifyDataSetChanged();
        }
        refreshSelectionState();
    }

    @Override
    public void selectAllFiles() {
        for (FileEntity.ItemEntity x : imageList) {
            x.isCheck = true;
        }

        if (isDefaultMenuEnabled()) {
            // Notifies every position, 0 to imageList.size() - 1, with the same "checkChanged"
            // payload that single toggles use.
            cardAdapter.notifyItemRangeChanged(0, imageList.size(), "checkChanged");
        } else {
            selectionHelper.selectAll();
            adapter.notifyDataSetChanged();
        }

        refreshSelectionState();
    }

    @Override
    public void deselectAllFiles() {
        for (FileEntity.ItemEntity x : imageList) {
            x.isCheck = false;
        }

        if (isDefaultMenuEnabled()) {
            cardAdapter.notifyItemRangeChanged(0, imageList.size(), "checkChanged");
        } else {
            selectionHelper.deselectAll();
            adapter.notifyDataSetChanged();
        }

        refreshSelectionState();
    }

    @Override
    public void exitEditMode() {
        selectionTouchListener.setInterceptDrag(false);
        editMode = false;
        bottomMenu.reset();
        bottomMenu.addMenu(secondMenuItem);
        bottomMenu.init();
        bottomMenu.tintMenuTitle(ContextCompat.getColorStateList(getContext(), R.color.torviria_vlinearmenuview_listitem_warning_title_color_rom13_0));
        // Checks are cleared on the items themselves, so both views show no selection when next
        // bound.
        for (FileEntity.ItemEntity x : imageList) {
            x.isCheck = false;
        }

        if (isDefaultMenuEnabled()) {
            cardAdapter.setSelectionMode(false);
            recyclerView.setEditState(false);
        } else {
            selectionHelper.exitEditMode();
            adapter.setSelectionMode(false);
        }
    }

    @Override
    public void finishRefresh() {
        imageRefreshContainer.refreshFinish(0);
    }

    @Override
    protected void updateActivityEditMode() {
        // Renders the list again after the base class updates edit mode, which also lets
        // updateImageList apply any pending selectedIds.
        super.updateActivityEditMode();
        updateImageList();
    }

    @Override
    protected void refreshSelectionState() {
        // Recounts checked items on every call. With 3 of 10 checked the menu shows and the title
        // gets (false, 3); with 10 of 10 it gets (true, 10). An empty list gives checkNum 0, so
        // the first branch wins even though checkNum also equals totalNum.
        int totalNum = imageList.size();
        int checkNum = 0;
        for (FileEntity.ItemEntity x : imageList) {
            if (x.isChecked())
                checkNum++;
        }
        // The host activity must be a FileListActivity, or the casts in these branches throw
        // ClassCastException.
        if (checkNum == 0) {
            setMenuVisible(false);
            if (getActivity() != null) {
                ((FileListActivity) getActivity()).updateTitleBar(false, checkNum);
            }
        } else if (checkNum >= totalNum) {
            setMenuVisible(true);
            if (getActivity() != null) {
                ((FileListActivity) getActivity()).updateTitleBar(true, checkNum);
            }
        } else {
            setMenuVisible(true);
            if (getActivity() != null) {
                ((FileListActivity) getActivity()).updateTitleBar(false, checkNum);
            }
        }
    }

    @Override
    public void refreshTitleIfVisible() {
        if (toolbar != null) {
            XSpaceLog.logDebug(TAG, "refreshTitleView >> mImageList.size = " + imageList.size());
            // Select-all and delete toolbar items both follow whether imageList is empty; nothing
            // happens while toolbar is null.
            if (imageList.isEmpty()) {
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
        // Does nothing until onCreateView has created both views; otherwise scrolls whichever view
        // is visible back to its first item.
        if (recyclerView == null || listView == null) {
            return;
        }
        if (isDefaultMenuEnabled()) {
            recyclerView.scrollToPosition(0);
        } else {
            listView.setSelection(0);
        }
    }

    /**
     * 用于删除文件的回调
     */
    @Override
    public int onProgress(int totalFileNum, int progress, String filePath) {
        XSpaceLog.logDebug(TAG, "onDeleteFileProgress >> totalFileNum = " + totalFileNum + " ,progress = " + progress);
        // Runs on the delete task's thread; the list and its adapter belong to the main thread.
        XSpaceApp.getMainHandler().post(() -> {
            // Removes every checked entry whose path equals filePath, so an unchecked entry with
            // the same path stays; removal goes through the iterator because removing inside a
            // for-each loop would throw ConcurrentModificationException.
            Iterator<FileEntity.ItemEntity> sListFileEntity = imageList.iterator();
            while (sListFileEntity.hasNext()) {
                FileEntity.ItemEntity entity = sListFileEntity.next();
                if (TextUtils.equals(entity.path, filePath)) {
                    if (entity.isChecked()) {
                        sListFileEntity.remove();
                    }
                }
            }
            if (isDefaultMenuEnabled()) {
                cardAdapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
        });
        return 0;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView == null || listView == null) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            // Same test as useWideLayout: 7 columns when foldScreen is set and
            // CommonUtils.isFold() is false, otherwise 4.
            if (foldScreen && !CommonUtils.isFold()) {
                ((GridLayoutManager) lm).setSpanCount(7);
            } else {
                ((GridLayoutManager) lm).setSpanCount(4);
            }
            // The drag listener keeps its own column count, so it is given the new count alongside
            // the layout manager.
            selectionTouchListener.setSpanCount(((GridLayoutManager) lm).getSpanCount());
            cardAdapter.notifyDataSetChanged();
        }
        if (isDefaultMenuEnabled()) {
            recyclerView.post(updateScrollbarTask);
        } else {
            postFastScrollCheck();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree is built once and returned again when the view is recreated, so listeners
        // and adapters are attached only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_grid, null, false);
            handler = new FragmentHandler(this);
            recyclerView = rootView.findViewById(R.id.list);
            progressView = rootView.findViewById(R.id.progress_view);
            imageEmptyView = rootView.findViewById(R.id.empty_view);
            imageEmptyView.init(getString(R.string.xspace_file_no_image), R.drawable.xspace_no_pic_new_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XSpaceLog.logDebug(TAG, "EmptyView click onRefresh");
                    loadImages();
                }
            });
            listPadding = (int) getResources().getDimension(R.dimen.torviria_vfastscroll_distance_to_container_sides_basic_rom13_0);
            // initListView must run before initMenu and updateToolbarState, which read listView,
            // adapter and selectionHelper.
            initListView();

            initMenu(rootView);

            // Must be set before useWideLayout is called just below to choose the column count.
            foldScreen = CommonUtils.sFoldDevice;

            gridLayoutManager = new GridLayoutManager(getActivity(), useWideLayout() ? 7 : 4);
            gridLayoutManager.setUsingSpansToEstimateScrollbarDimensions(true);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setHasFixedSize(true);
            SimpleItemAnimator defaultItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            // Without change animations, "checkChanged" notifications redraw cells in place
            // instead of cross-fading them.
            defaultItemAnimator.setSupportsChangeAnimations(false);

            imageRefreshContainer = (PullRefreshContainer) rootView.findViewById(R.id.refresh_container);
            imageRefreshContainer.setOnPullListener(new PullRefreshContainer.OnPullListener() {
                @Override
                public void onPullStateChanged(boolean enable) {
                    // Passes the container's enable flag to the activity's viewPager so paging
                    // follows the pull state.
                    if (getActivity() != null) {
                        ((FileListActivity) getActivity()).viewPager.setUserInputEnabled(enable);
                    }
                }

                @Override
                public void onRefresh() {
                    // Set before loadImages so the task's onPostExecute knows to end the pull.
                    imageRefreshing = true;
                    XSpaceLog.logDebug(TAG, "PullRefreshContainer click onRefresh");
                    loadImages();
                }
            });

            cardAdapter = new FileCardAdapter(getActivity(), imageList);
            // The adapter gets the column count only here; onConfigurationChanged changes the
            // layout manager and the drag listener.
            cardAdapter.setColumns(gridLayoutManager.getSpanCount());
            cardAdapter.setItemClickListener(new FileCardAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View othersView, int position) {
                    if (editMode) {
                        toggleImageChecked(position);
                    } else {
                        if (EnvironmentUtils.isPfManageSupported(getContext())) {
                            FileOpenUtils.openGalleryPrivacy(getActivity(), 48, position);
                        } else {
                            Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                            // The index in the intent is valid for imagePaths because
                            // LoadImagesTask builds it in the same order as imageList.
                            DeletedPathHolder.deletedPaths = imagePaths;
                            intent.putExtra("type_image_index", position);
                            startActivity(intent);
                        }
                        // The report is sent after either way of opening the image.
                        FileEntity.ItemEntity item = imageList.get(position);
                        VCodeEventUtils.reportSuffixType(item.type, 2, item.name);
                    }
                }
            });
            cardAdapter.setItemLongClickListener(new FileCardAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View itemView, int position) {
                    if (!editMode) {
                        // A long press while operating is set neither enters edit mode nor toggles
                        // a check.
                        if (operating) {
                            return;
                        }
                        ((FileListActivity) getActivity()).setEditMode(true);
                        VCodeEventUtils.reportExpTypeClick(ImageFragment.this.getFileType(), 2);
                    }
                    // Outside edit mode the activity is asked to enter it first, then the pressed
                    // item is checked; in edit mode the long press only toggles.
                    toggleImageChecked(position);
                }
            });
            recyclerView.setAdapter(cardAdapter);

            int listGridPadding =
                getResources().getDimensionPixelSize(R.dimen.grid_spacing_full);
            // The same spacing is given to the drag listener as its column offset in
            // initTouchSelection.
            recyclerView.addItemDecoration(new GridSpacingDecoration(listGridPadding));

            fastScroller = createFastScroller(recyclerView);
            fastScroller.setScrollBarEnabled(false);
            fastScroller.setScrollbarPadding(0, listPadding);

            // Runs after gridLayoutManager is set, since it reads the span count from it.
            initTouchSelection(listGridPadding);
            reloadData();
            initRecyclerStyle();

            // Runs last because it touches both views, both adapters and fastScroller. In initMenu
            // the flag saved with setLastViewMode is the grid state before that toggle, and
            // passing true here shows the list.
            updateToolbarState(XSpaceSPUtils.isLastViewMode(getFileType()));

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early if onCreateView has not yet built the views.
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            // Reapplies the 7-or-4 column rule on each resume.
            if (foldScreen && !CommonUtils.isFold()) {
                ((GridLayoutManager) lm).setSpanCount(7);
            } else {
                ((GridLayoutManager) lm).setSpanCount(4);
            }
        }
    }

    private void initListView() {
        listView = rootView.findViewById(R.id.list_view);
        selectionHelper = new ListSelectionHelper(getActivity(), listView);
        selectionHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the grid's click handling: toggle in edit mode, otherwise open the image
                // at this position.
                if (editMode) {
                    toggleImageChecked(position);
                } else {
                    if (EnvironmentUtils.isPfManageSupported(getContext())) {
                        FileOpenUtils.openGalleryPrivacy(getActivity(), 48, position);
                    } else {
                        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class); 
                        DeletedPathHolder.deletedPaths = imagePaths;
                        intent.putExtra("type_image_index", position);
                        startActivity(intent);
                    }
                }
            }
        });
        selectionHelper.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                if (!editMode) {
                    ((FileListActivity) getActivity()).setEditMode(true);
                }
                toggleImageChecked(position);
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
        selectionHelper.setMultiSelectionListener(new ListAnimatorManager.MultiSelectionPositionListener() {
            public void onSelectedPosition(List<Integer> positions, boolean isOnly) {
                // Multi-selection positions go through onSelectedPositions, which toggles each
                // one.
                onSelectedPositions(positions, isOnly);
            }
        });
        // Taken from selectionHelper before the list adapter is built, since the adapter
        // constructor receives it.
        animatorManager = selectionHelper.getAnimatorManager();

        adapter = new FileListAdapter(getActivity(), imageList, animatorManager);
        // 把 adapter 交给 selectionHelper
        selectionHelper.setAdapter(adapter);
        listView.setScrollBarEnabled(false);

        listView.setScrollbarPadding(0, listPadding);
    }

    private VFastScroller createFastScroller(RecyclerView listView) {
        return new h_2(listView)
            .d(0,0,0,0)
            .a();
    }

    private void initTouchSelection(int listGridPadding) {
        // 选中mImageList的状态和item更新的时机
        SelectionCallbackImpl selectionCallback = new SelectionCallbackImpl(
            new SelectionCallbackImpl.
                SelectionAdapter() {
                @Override
                public boolean isSelected(int index) {
                    return fileItems.get(index).isCheck;
                }

                @Override
                public void setSelected(int index, int end, boolean isSelected,
                                        boolean isReverse) {
                    // DragSelectTouchListener detected an item changed selection state
                    for (int i = index; i <= end; i++) {
                        if (i < imageList.size()) {
                            imageList.get(i).setCheck(isSelected);
                        }
                    }
                    cardAdapter.notifyItemRangeChanged(index, end - index + 1, "checkChanged");
                    // Recounted after each drag range so the menu and title follow the selection
                    // while dragging.
                    refreshSelectionState();
                }

            });

        // 整个 drag touch 的事件监听
        selectionTouchListener = new DragSelectTouchListener(getActivity())
            .setCallback(selectionCallback);

        selectionTouchListener.setColumnOffset(listGridPadding);
        // Takes the span count chosen in onCreateView; onConfigurationChanged sets it again when
        // the count changes.
        selectionTouchListener.setSpanCount(gridLayoutManager.getSpanCount());
        recyclerView.addOnItemTouchListener(selectionTouchListener);
    }

    private void initRecyclerStyle() {
        AccessibilityUtils.setDescriptionAndClassName(recyclerView, "", "");
    }

    @Override
    protected void initMenu(View rootView) {
        super.initMenu(rootView);
        bottomMenu.reset();
        bottomMenu.addMenu(secondMenuItem);

        bottomMenu.setItemClickListener(new VLinearMenuView.ItemClickListener() {
            @Override
            public void onMenuItemClickById(int position) {
                // The bottom menu holds either deleteMenuItem in edit mode or secondMenuItem, so
                // any other item is handled as the view-mode toggle.
                if (bottomMenu.getListMenu().get(position).equals(deleteMenuItem)) {
                    handleDelete();
                } else {
                    VCodeEventUtils.reportExpTypeClick(ImageFragment.this.getFileType(), 4);
                    boolean isDefaultMenuEnabled = isDefaultMenuEnabled();
                    // The saved flag is the grid state before the toggle; updateToolbarState then
                    // switches to the other view.
                    XSpaceSPUtils.setLastViewMode(ImageFragment.this.getFileType(), isDefaultMenuEnabled);
                    updateToolbarState(isDefaultMenuEnabled);
                }
            }
        });
        bottomMenu.init();
        bottomMenu.tintMenuTitle(ContextCompat.getColorStateList(getContext(), R.color.torviria_vlinearmenuview_listitem_warning_title_color_rom13_0));
    }

    @Override
    protected void handleDelete() {
        XSpaceLog.logDebug(TAG, "handleClickDelete");

        // Collects checked items in list order; onProgress later removes them from imageList one
        // reported path at a time.
        List<FileEntity.ItemEntity> deleteList = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            FileEntity.ItemEntity item = imageList.get(i);
            if (item.isChecked()) {
                XSpaceLog.logDebug(TAG, "handleClickDelete >> " + item.name);
                deleteList.add(item);
            }
        }

        // With nothing checked no dialog is shown and nothing is reported.
        if (deleteList.size() <= 0) {
            XSpaceLog.logDebug(TAG, "no delete file !");
            return;
        }
        showDeleteConfirmDialog(deleteList);
        VCodeEventUtils.reportExpTypeClick(getFileType(), 0);

    }

    //判断当前界面是不是用更宽的布局展示图片
    private boolean useWideLayout() {
        return foldScreen && !CommonUtils.isFold();
    }

    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 applies the returned ids to the check flags; request code 2 reloads the
        // images.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            selectedIds = data.getIntegerArrayListExtra("selected_ids_list");

            // Ids that arrive while imageList is empty stay in selectedIds, and updateImageList
            // applies them after the next load if edit mode is on.
            if ((selectedIds != null) && !selectedIds.isEmpty() && (imageList != null) && !imageList.isEmpty()) {
                for (int i = 0; i < imageList.size(); i++) {
                    if (selectedIds.contains(imageList.get(i).id)) {
                        imageList.get(i).setCheck(true);
                    } else {
                        imageList.get(i).setCheck(false);
                    }
                }
                selectedIds = null;
            }
            if (isDefaultMenuEnabled()) {
                cardAdapter.notifyDataSetChanged();
            } else {
                // In list mode each flag is mirrored into listView's checked state before the
                // refresh.
                for (int i = 0; i < imageList.size(); i++) {
                    listView.setItemChecked(i, imageList.get(i).isCheck);
                }
                adapter.notifyDataSetChanged();
            }
            refreshSelectionState();
        } else if (requestCode == 2) {
            loadImages();
        }
    }

    public void saveEditState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only ids of checked items are stored, and only in edit mode; restoreEditState reads them
        // back into selectedIds for updateImageList to apply.
        if (editMode) {
            selectedIds = new ArrayList<>();
            for (int i = 0; i < imageList.size(); i++) {
                if (imageList.get(i).isCheck) {
                    selectedIds.add(imageList.get(i).id);
                }
            }

            outState.putIntegerArrayList(selectedListKey, selectedIds);
        }
        outState.putBoolean(editModeKey, editMode);
    }

    public void restoreEditState(@NonNull Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key gives false, the Bundle default, so the selection list is then not
            // read.
            editMode = savedInstanceState.getBoolean(editModeKey);
            if (editMode) {
                selectedIds = savedInstanceState.getIntegerArrayList(selectedListKey);
            }
        }
    }

}

/*
 * Shows picture and video files grouped by their owning app in a grid, lets the user select whole
 * groups and delete their files, and guards all of it behind a storage permission check.
 * LoadDataTask fills ownerGroups off the main thread, then MessageHandler calls refreshList, which
 * hands the same list to FileGroupAdapter. Edit mode drives three things: the per-group isCheck
 * flags, the toolbar state and the bottom delete bar. Selection comes from taps, long presses,
 * drag selection or the select-all button, and each path ends in updateSelectionState. Deletion
 * runs through DeleteTaskManager, which reports back through the DeleteProgressListener callbacks.
 * Search opens NewSearchFragment over a flattened copy of the items, and closing it reloads if a
 * delete left pendingReload set.
 */
package com.vivo.xspace.filecheck;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.VToolbarInternal;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.filecleaner.DeleteProgressListener;
import app.filecleaner.DeleteTaskManager;
import app.filecleaner.FileScanHelper;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.filecheck.data.AppInfoEntity;
import com.vivo.xspace.filecheck.data.FileEntity;
import com.vivo.xspace.filecheck.search.widget.NewSearchFragment;
import com.vivo.xspace.filecheck.widget.RecyclerViewWithHeaderAndFooter;
import com.vivo.xspace.filecheck.widget.refresh.NewEmptyView;
import com.vivo.xspace.filecheck.widget.refresh.PullRefreshContainer;
import com.vivo.xspace.utils.CommonUtils;

import dragselect.DragSelectTouchListener;
import dragselect.SelectionCallbackImpl;

import animator.ListItemAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.compat.util.AccessibilityUtils;
import app.compat.util.EnvironmentUtils;
import app.compat.util.FfpmReporter;
import app.compat.util.PermissionManagerUtil;
import app.compat.util.SecureSettings;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;

import ui.grid.GridSpacingDecoration;

import vivo.util.VLog;

public class PictureVideoIndexActivity extends BaseActivity implements DeleteProgressListener, NewSearchFragment.SearchCallback {

    private static final String TAG = "PictureVideoIndexActivity";
    /**
     * Read by onActivityResult as the new item list for the uid returned by the detail screen.
     * Nothing in this class assigns it, so its contents are whatever was last stored there.
     */
    public static List<FileEntity.ItemEntity> sItemList = new ArrayList<>();
    /**
     * Created in onCreate with this activity as its progress listener. The confirm dialog starts
     * it, and the back key in the progress dialog stops it.
     */
    public DeleteTaskManager deleteHelper;
    /**
     * Extra bottom padding that showEditToolbar gives the list while the bottom delete bar is
     * visible. showNormalToolbar resets it to 0.
     */
    public int bottomPadding;
    private VToolbar toolbar;
    private MenuItem2 deleteMenuItem;
    private VLinearMenuView bottomMenuView;

    private PullRefreshContainer pullRefreshContainer;
    private RecyclerViewWithHeaderAndFooter recyclerView;
    private LinearLayout listContainer;
    private FrameLayout searchContainer;
    private GridLayoutManager gridLayoutManager;
    private FragmentManager fragmentManager;
    /**
     * Only the latest load task is kept. loadData cancels the previous one, and AsyncTask then
     * skips onPostExecute for it, so an older scan never overwrites a newer one.
     */
    private LoadDataTask loadTask;
    // 总列表
    private List<Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>>> ownerGroups = new ArrayList<>();

    /**
     * Built over the same ownerGroups instance that the activity mutates in place. Every in-place
     * change must be followed by a notify call, or the grid shows stale rows.
     */
    private FileGroupAdapter adapter;
    /**
     * Holds only a weak reference to this activity. Load results and the delayed close after a
     * permission denial both go through it.
     */
    private MessageHandler messageHandler;
    /**
     * Drag selection over the grid. setEditMode turns its drag interception on and off, and
     * onConfigurationChanged keeps its span count equal to the grid's.
     */
    private DragSelectTouchListener selectionTouchListener;
    /**
     * Non-null while a search fragment is attached. startSearch and onCancel both clear its
     * callback before dropping it, so a replaced fragment cannot call back into this activity.
     */
    private NewSearchFragment searchWidget;
    private NewEmptyView emptyView;
    // 加载view
    private View loadingView;
    // 权限提示view
    private View permissionTipView;

    /**
     * Set when a pull-to-refresh starts. onPostExecute clears it and stops the refresh animation,
     * so a load started any other way leaves the pull container alone.
     */
    private boolean isPullRefreshing;
    /**
     * Read by item clicks, back handling, refreshList and refreshEditUi to choose between
     * selecting groups and opening them.
     */
    private boolean isEditMode;
    private Dialog progressDialog;
    private Dialog deleteDialog;
    /**
     * Set by onDeleteFinished when the delete task reports a non-empty list. It is consumed only
     * when a search closes (onCancel), which then reloads the data.
     */
    private boolean pendingReload;
    /**
     * Captured once in onCreate. Together with CommonUtils.isFold() it picks 5 columns for an
     * unfolded foldable, otherwise 3.
     */
    private boolean isFoldDevice;

    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult. The
     * detail screen uses 1 instead, so the two results never collide.
     */
    private final int requestCode = 100;
    private boolean hasStoragePermission;
    /**
     * Set when the permission-tip link is tapped, so the next onResume reloads even if the list is
     * not empty.
     */
    private boolean needRefreshOnResume;
    /**
     * Set only by the permission dialog's allow button. The dismiss listener then opens settings
     * instead of finishing, and onStart checks the permission on return and finishes if it is
     * still missing.
     */
    private boolean jumpedToSettings = false;

    /**
     * Runs only on Android R and newer. The first time, it requests the permission directly. Later
     * it requests again only while the system would still show its prompt. Otherwise it falls back
     * to showPermissionDialog, which sends the user to settings or finishes the activity.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            XSpaceLog.logDebug(TAG, "checkPermission hasPermission=" + hasStoragePermission);
            if (!hasStoragePermission) {
                // The preference flag is set by onRequestPermissionsResult, so until a request has
                // been recorded the system prompt is always tried first.
                if (!XSpaceSPUtils.isAlreadyRequestPermission(this)) {
                    XSpaceLog.logDebug(TAG, "not alreadyRequestPermission so request");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    return;
                }
                // After an earlier request, a true rationale means the system prompt can still
                // appear. A false one means it will not, so only the settings route is left.
                boolean originalNeedRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                XSpaceLog.logDebug(TAG, "checkPermission needRequest=" + originalNeedRequest);
                if (originalNeedRequest) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    return;
                }
                showPermissionDialog();
            }
        }
    }

    /**
     * Applies the detail screen's result for one owner without a full rescan. It finds the first
     * group whose owner uid matches, then does nothing if the paths are unchanged. An empty list
     * removes the group; any other list replaces the group's items in place. If no group has this
     * uid, nothing happens. Example: with 5 groups and the match at index 2 emptied, the group is
     * removed, notifyItemRemoved(2) is called and positions 2 to 4 are marked changed.
     */
    private void updateOwnerItems(int uid, List<FileEntity.ItemEntity> items) {
        int listSize = ownerGroups.size();
        for (int i = 0; i < listSize; i++) {
            Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>> group = ownerGroups.get(i);
            if (uid == group.first.uid) {
                boolean isSame = isSameContent(items, group.second);
                if (isSame) {
                    XSpaceLog.logDebug(TAG, "same data, no need refresh");
                } else {
                    XSpaceLog.logDebug(TAG, "data changed, need refresh");
                    if (items.size() == 0) {
                        ownerGroups.remove(i);
                        adapter.notifyItemRemoved(i);
                        adapter.notifyItemRangeChanged(i, listSize - i);
                    } else {
                        // The owner's count and its list are updated in place because the adapter
                        // holds the same Pair objects, so a single notifyItemChanged redraws the
                        // tile.
                        group.first.ownerCount = items.size();
                        group.second.clear();
                        group.second.addAll(items);
                        adapter.notifyItemChanged(i);
                    }
                }
                // Stops at the first matching uid, so any later group with the same uid is left
                // untouched.
                return;
            }
        }
    }

    /**
     * Linear search by path. TextUtils.equals treats two nulls as equal, so a null path matches an
     * item whose path is null.
     */
    private boolean containsPath(List<FileEntity.ItemEntity> list, String path) {
        for (FileEntity.ItemEntity item : list) {
            if (TextUtils.equals(path, item.path)){
                return true;
            }
        }
        return false;
    }

    /**
     * Connects drag selection to the isCheck flags in ownerGroups. The grid spacing becomes the
     * column offset, and the span count is read from gridLayoutManager, so this must run after the
     * layout manager and adapter exist. Every range change is followed by updateSelectionState,
     * which keeps the toolbar and the delete button in step.
     */
    private void initTouchSelection(int spacing) {
        SelectionCallbackImpl.SelectionAdapter selectionAdapter = new SelectionCallbackImpl.SelectionAdapter() {
            @Override
            public boolean isSelected(int i) {
                return ownerGroups.get(i).first.isCheck;
            }

            @Override
            public void setSelected(int start, int end, boolean isSelected, boolean calledFromOnStart) {
                // The drag callback may report an end past the last group, so the loop is also
                // bounded by the list size.
                for (int i = start; i <= end && i < ownerGroups.size(); i++) {
                    ownerGroups.get(i).first.isCheck = isSelected;
                }
                // The "checkChanged" payload lets the adapter rebind only the check state instead
                // of the whole tile.
                adapter.notifyItemRangeChanged(start, end - start + 1, "checkChanged");
                updateSelectionState();
            }
        };
        selectionTouchListener = new DragSelectTouchListener(this).setCallback(new SelectionCallbackImpl(selectionAdapter));
        selectionTouchListener.setColumnOffset(spacing);
        selectionTouchListener.setSpanCount(gridLayoutManager.getSpanCount());
        recyclerView.addOnItemTouchListener(selectionTouchListener);
    }

    /**
     * Builds the permission tip with the settings phrase as a tappable link. The span covers the
     * first occurrence of toSettings inside the formatted tip, found with indexOf. The tip's
     * visibility is decided separately in updatePermissionTip.
     */
    private void initPermissionTip() {
        permissionTipView = findViewById(R.id.permission_tip);
        TextView permissionTipTV = findViewById(R.id.permission_tip_tv);
        String toSettings = getString(R.string.storage_tool_permission);
        String tip = getString(R.string.image_permission_tip, toSettings);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(tip);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Flags a reload for when the user comes back, since access may have changed in
                // the page opened below.
                needRefreshOnResume = true;
                Context context = PictureVideoIndexActivity.this;
                // From Android 13 (TIRAMISU) the picture access control page is opened; on older
                // versions the generic app permission settings are opened.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    PermissionManagerUtil.openPicControlPage(context, context.getPackageName(), getString(R.string.app_name), false);
                } else {
                    PermissionManagerUtil.openAppPermissionSettings(context, context.getPackageName());
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link in the primary color without an underline. When system color mode
                // is on, it uses entry 1 of the system color list in dark mode and entry 2
                // otherwise, falling back to the system primary color when the list is null.
                super.updateDrawState(ds);
                ds.setColor(getColor(R.color.primary));
                ds.setUnderlineText(false);
                if (VThemeIconUtils.isSystemColorModeEnable()) {
                    int[] systemColorList = VThemeIconUtils.getSystemColorList();
                    int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
                    ds.setColor(systemColorList != null ? (UiUtils.isDarkMode(PictureVideoIndexActivity.this) ? systemColorList[1] : systemColorList[2]) : systemPrimaryColor);
                }
            }
        }, tip.indexOf(toSettings), tip.indexOf(toSettings) + toSettings.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan receives taps only with LinkMovementMethod set, and the transparent
        // highlight stops a colored box appearing behind the link while it is pressed.
        permissionTipTV.setMovementMethod(LinkMovementMethod.getInstance());
        permissionTipTV.setText(builder);
        permissionTipTV.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Sets up the toolbar, with both menu item ids kept in fields for the click listener and for
     * later visibility changes. The search and edit items start hidden, and only showNormalToolbar
     * reveals them once ownerGroups has content. title and editTitle are also filled here for use
     * by the edit toolbar.
     */
    private void initToolbar() {
        toolbar = findViewById(androidx.loader.R.id.title);
        title = getString(R.string.storage_tips_pic_video);
        editTitle = getString(R.string.select);
        toolbar.setTitle(title);
        toolbar.showInCenter(false);
        toolbar.setNavigationIcon(3859);
        toolbar.setTitleMarginDimen(48);
        toolbar.setNavigationOnClickListener(backClickListener);   // 点击事件
        toolbar.startAddMenu();
        searchMenuItemId = toolbar.addMenuItem(3873);
        editMenuItemId = toolbar.addMenuItem(3878);
        toolbar.endAddMenu();
        toolbar.setMenuItemContentDescription(searchMenuItemId, getString(R.string.search));
        toolbar.setMenuItemContentDescription(editMenuItemId, getString(R.string.edit_pic_and_video_title));
        toolbar.setMenuItemVisibility(searchMenuItemId, false);
        toolbar.setMenuItemVisibility(editMenuItemId, false);
        toolbar.setMenuItemClickListener(new VToolbarInternal.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == searchMenuItemId) {
                    // A tap while the search fragment is still animating is ignored, so a new
                    // fragment is not swapped in mid-transition.
                    if(searchWidget != null && searchWidget.isAnimating()) {
                        return false;
                    }
                    startSearch();
                }else if (item.getItemId() == editMenuItemId) {
                    setEditMode(true);
                }
                return false;
            }
        });
        // The right button is the "finish" action of edit mode and always returns to normal mode,
        // which also clears every check.
        toolbar.setRightButtonText(this.getString(R.string.storage_finish));
        toolbar.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });
        toolbar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title jumps the grid back to the first group.
                recyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Opens search over every item of every group, flattened in group order. An earlier search
     * fragment is detached from its callback first. commitAllowingStateLoss lets the replace go
     * through even after the activity state has been saved. The search and list containers are
     * switched by onSearchAnimation, not here.
     */
    private void startSearch() {
        VCodeEventUtils.reportFromType(16,3);
        //开始搜索
        if (searchWidget != null) {
            searchWidget.setCallback(null);
            searchWidget = null;
        }
        List<FileEntity.ItemEntity> itemList = new ArrayList<>();
        for (int i = 0; i < ownerGroups.size(); i++) {
            Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>> group = ownerGroups.get(i);
            for (int j = 0; j < group.second.size(); j++) {
                itemList.add(group.second.get(j));
            }
        }
        searchWidget = new NewSearchFragment(this, itemList, 16);
        searchWidget.setCallback(this);
        fragmentManager.beginTransaction().replace(R.id.search_container_stub, searchWidget).commitAllowingStateLoss();
    }

    private void initRecyclerBehavior() {
        AccessibilityUtils.setDescriptionAndClassName(recyclerView, "", "");
    }

    /**
     * Shows the tip only when media file access is supported and both flags returned by
     * getImgAccessState are true, and hides it otherwise. The preference flag makes each reporting
     * event fire once per change of state. Entering the restricted state reports and sets the
     * flag. Leaving it reports the change and clears the flag, so repeated onResume calls do not
     * report again.
     */
    private void updatePermissionTip() {
        boolean isMediaFileAccessSupported = PermissionManagerUtil.isMediaFileAccessSupported(this);
        boolean[] imgAllow = PermissionManagerUtil.getImgAccessState(this, getPackageName(), false);

        if (isMediaFileAccessSupported && imgAllow[0] && imgAllow[1]) {
            permissionTipView.setVisibility(View.VISIBLE);
            if (!XSpaceSPUtils.isImgPermissionFfpmUpload(this)) {
                VLog.d(TAG, "xspace_img_permission_restrict");
                FfpmReporter.recordEvent(2, 1, "10113_13", "xspace_img_permission_restrict");
                XSpaceSPUtils.setImgPermissionFfpmUpload(this, true);
            }
        } else {
            permissionTipView.setVisibility(View.GONE);
            if (XSpaceSPUtils.isImgPermissionFfpmUpload(this)) {
                VLog.d(TAG, "xspace_img_permission_restrict_change_to_all");
                FfpmReporter.recordEvent(2, 1, "10113_13", "xspace_img_permission_restrict_change_to_all");
                XSpaceSPUtils.setImgPermissionFfpmUpload(this, false);
            }
        }
    }

    /**
     * Compares two lists by size and then by path membership, costing sizes A times B. Duplicates
     * are not counted: A = [p, p] against B = [p, q] has equal sizes and each of A's paths is in
     * B, so this returns true.
     */
    private boolean isSameContent(List<FileEntity.ItemEntity> listA, List<FileEntity.ItemEntity> listB) {
        if (listA.size() != listB.size()) {
            return false;
        }
        for (FileEntity.ItemEntity a : listA) {
            if (!containsPath(listB, a.path)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called after each load through MessageHandler. It toggles the empty view, leaves edit mode
     * when nothing is left to select, updates accessibility, pushes the list to the adapter and
     * redraws the toolbar for the current mode.
     */
    private void refreshList() {
        XSpaceLog.logDebug(TAG, "mImageList.size()=" + ownerGroups.size());
        if (ownerGroups.size() > 0) {
            emptyView.dismiss();
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.show();
            // Leaving edit mode here hides the bottom bar and restores the normal toolbar, which
            // then hides search and edit because the list is empty.
            if (isEditMode) {
                setEditMode(false);
            }
        }
        updateScrollState();
        adapter.setData(ownerGroups);
        refreshEditUi();
    }

    /**
     * While the empty view is showing, the grid is marked not important for accessibility, so
     * screen readers skip the empty list.
     */
    private void updateScrollState() {
        if (emptyView.getVisibility() == View.VISIBLE) {
            AccessibilityUtils.setImportantForAccessibility(recyclerView, false);
        } else {
            AccessibilityUtils.setImportantForAccessibility(recyclerView, true);
        }
    }

    /**
     * Puts the toolbar into selection mode, always starting with the select-all action.
     * updateSelectionState later swaps it for deselect-all as needed. The bottom padding keeps the
     * last row from sitting under the delete bar.
     */
    private void showEditToolbar() {
        toolbar.setCenterTitleText(editTitle);
        toolbar.setLeftButtonText(this.getString(R.string.select_all));
        toolbar.setLeftButtonClickListener(selectAllListener);
        toolbar.setEditMode(true);
        recyclerView.setPadding(recyclerView.getPaddingStart(), recyclerView.getPaddingTop(), recyclerView.getPaddingEnd(),
                bottomPadding);
        AccessibilityUtils.announce(toolbar, getString(R.string.list_change));
    }

    /**
     * Checks every group, rebinds them all with the check payload, then lets updateSelectionState
     * enable delete and switch the left button to deselect-all.
     */
    private final View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ownerGroups == null) {
                return;
            }
            VCodeEventUtils.reportFromType(16,1);
            for (int i = 0; i < ownerGroups.size(); i++) {
                ownerGroups.get(i).first.isCheck = true;
            }
            adapter.notifyItemRangeChanged(0, ownerGroups.size(), "checkChanged");
            updateSelectionState();
        }
    };

    /**
     * Mirror of selectAllListener. It clears every check, and updateSelectionState then disables
     * delete and restores the select-all button.
     */
    private final View.OnClickListener deselectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ownerGroups == null) {
                return;
            }
            VCodeEventUtils.reportFromType(16,1);
            for (int i = 0; i < ownerGroups.size(); i++) {
                ownerGroups.get(i).first.isCheck = false;
            }
            adapter.notifyItemRangeChanged(0, ownerGroups.size(), "checkChanged");
            updateSelectionState();
        }
    };

    /**
     * Collects every item of each checked group and counts the checked groups for the dialog
     * title. Example: A with 3 items checked, B with 2 unchecked and C with 4 checked give 7 items
     * and an ownerCount of 2. If the checked groups hold no items, no dialog appears and nothing
     * is reported.
     */
    protected void deleteCheckedFiles() {
        XSpaceLog.logDebug(TAG, "handleClickDelete");
        List<FileEntity.ItemEntity> itemList = new ArrayList<>();
        int ownerCount = 0;
        for (int i = 0; i < ownerGroups.size(); i++) {
            Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>> group = ownerGroups.get(i);
            if (group.first.isCheck) {
                for (int j = 0; j < group.second.size(); j++) {
                    FileEntity.ItemEntity itemEntity = group.second.get(j);
                    XSpaceLog.logDebug(TAG, "handleClickDelete >> " + itemEntity.name);
                    itemList.add(itemEntity);
                }
                ownerCount++;
            }
        }
        if (itemList.size() <= 0) {
            XSpaceLog.logDebug(TAG, "no delete file !");
            return;
        }
        showDeleteConfirmDialog(itemList, ownerCount);
        VCodeEventUtils.reportFromType(16, 0);
    }

    /**
     * Stops the pull-to-refresh animation. It is called from onPostExecute only when the load was
     * started by a pull.
     */
    public void finishRefresh() {
        pullRefreshContainer.refreshFinish(0);
    }

    /**
     * Shown by onDeleteStart and dismissed by onFinish after a short delay. Any earlier progress
     * dialog is dismissed first, so at most one is referenced. Outside touches are ignored, but
     * the back key dismisses it and stops the running delete.
     */
    private void showDeleteProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        o_2 vDialogBuilder = new o_2(this, -1);
        n_2.q(true);
        vDialogBuilder.q(getResources().getString(R.string.deleting));
        progressDialog = vDialogBuilder.a();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP means one back press triggers the stop once rather than
                // on both the down and up events. Returning true consumes the key.
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                    XSpaceLog.logInfo(TAG, "==stopListener==onCancel==");
                    if (progressDialog != null) {
                        progressDialog.setCancelable(true);
                        progressDialog.dismiss();
                    }
                    if (deleteHelper != null) {
                        deleteHelper.stop();
                    }
                    return true;
                }
                return false;
            }
        });
        progressDialog.show();
    }

    /**
     * Search and edit are offered only when there is at least one group, and the edit-mode bottom
     * padding is removed.
     */
    private void showNormalToolbar() {
        toolbar.setEditMode(false);
        toolbar.setMenuItemVisibility(searchMenuItemId, !ownerGroups.isEmpty());
        toolbar.setMenuItemVisibility(editMenuItemId, !ownerGroups.isEmpty());
        recyclerView.setPadding(recyclerView.getPaddingStart(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingEnd(), 0);
    }

    /**
     * Recomputes the selection UI from the isCheck flags. With none checked, delete is disabled
     * and the title reads "select". With all checked, delete is enabled and the left button
     * becomes deselect-all. Otherwise delete is enabled and select-all stays. Example: 5 groups
     * with 2 checked give a plural "2 selected" title and a select-all button.
     */
    protected void updateSelectionState() {
        int ownerCount = ownerGroups.size();
        int checkedCount = 0;
        for (Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>> group : ownerGroups) {
            if (group.first.isCheck) {
                checkedCount++;
            }
        }
        if (checkedCount == 0) {
            setMenuSelectAll(false);
            updateSelectTitle(false, checkedCount);
        } else {
            // With zero groups, checkedCount is 0 and the first branch was already taken, so
            // reaching this point means at least one group exists.
            if(checkedCount >= ownerCount){
                setMenuSelectAll(true);
                updateSelectTitle(true, checkedCount);
            } else {
                setMenuSelectAll(true);
                updateSelectTitle(false, checkedCount);
            }
        }
    }

    /**
     * The index is the adapter position. The flag is flipped in place, only that tile is rebound
     * with the check payload, and the toolbar and delete state are refreshed.
     */
    public void toggleOwnerChecked(int index) {
        ownerGroups.get(index).first.isCheck = !ownerGroups.get(index).first.isCheck;
        adapter.notifyItemRangeChanged(index, 1, "checkChanged");
        updateSelectionState();
    }

    /**
     * The title uses a plural resource with the count as its argument, or the plain "select" text
     * when the count is 0. The left button's text and listener always change together, so the
     * label matches its action.
     */
    public void updateSelectTitle(boolean isSelectAll, int selectedNum) {
        toolbar.setCenterTitleText(selectedNum == 0 ? getString(R.string.select)
                : getResources().getQuantityString(R.plurals.select_packages, selectedNum, selectedNum));
        if (isSelectAll) {
            toolbar.setLeftButtonText(this.getString(R.string.deselect_all));
            toolbar.setLeftButtonClickListener(deselectAllListener);
        } else {
            toolbar.setLeftButtonText(this.getString(R.string.select_all));
            toolbar.setLeftButtonClickListener(selectAllListener);
        }
    }

    /**
     * Enables or disables entry 0 of the bottom menu, which is the delete item added in onCreate.
     * It does nothing before the bottom menu view is set.
     */
    protected void setMenuSelectAll(boolean enable) {
        if (bottomMenuView != null)
            bottomMenuView.getListMenu().get(0).setEnable(enable);
    }

    @Override
    public void onSearchAnimation(boolean isOpen, boolean isPreStart) {
        if (isPreStart) {
            if (isOpen) {
                searchContainer.setVisibility(View.VISIBLE);
            } else {
                listContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (isOpen) {
                listContainer.setVisibility(View.GONE);
            } else {
                searchContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the user to confirm deleting the collected items. The list is captured by the confirm
     * listener and passed to deleteHelper together with this app's package name. The dialog cannot
     * be dismissed by outside touch or back, so one of the two buttons must be chosen. Button
     * styling is applied in onShow because the buttons only exist once the dialog is shown.
     */
    protected void showDeleteConfirmDialog(List<FileEntity.ItemEntity> itemList, int ownerCount) {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        o_2 vDialogBuilder = new o_2(this, -3);
        n_2.q(true);
        String title = getResources().getQuantityString(R.plurals.delete_packages, ownerCount, ownerCount);
        String content = getResources().getString(R.string.storage_tool_delete_pkg_dialog_content,
                getResources().getString(R.string.app_name));
        vDialogBuilder.n(title);
        vDialogBuilder.e(content);
        vDialogBuilder.i(R.string.delete_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteHelper.startDelete(itemList, XSpaceApp.getAppContext().getPackageName());
                VCodeEventUtils.reportFromTypeClick(16, 0);
            }
        });
        vDialogBuilder.g(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VCodeEventUtils.reportFromTypeClick(16, 1);
            }
        });
        deleteDialog = vDialogBuilder.a();
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setCancelable(false);
        deleteDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        deleteDialog.getWindow().setDimAmount(0.4f); //0.0f完全不暗，1.0f全暗
        deleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The styling is skipped when the dialog is not an AlertDialog, since the buttons
                // can only be reached through that type.
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    TextView positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Drawable drawable = getResources().getDrawable(R.drawable.torviria_dialog_button_background_rom14_0, null);
                    positive.setBackground(drawable);
                    ColorStateList delete_text_color = getResources().getColorStateList(R.color.dialog_delete_text_color, null);
                    positive.setTextColor(delete_text_color);
                    positive.getPaint().setFontVariationSettings("'wght' 700");

                    TextView negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    ColorStateList cancel_text_color = getResources().getColorStateList(R.color.dialog_cancel_text_color, null);
                    negative.setTextColor(cancel_text_color);
                    negative.getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });
        deleteDialog.show();
    }

    @Override
    public void onDeleteFinished(@NonNull List<FileEntity.ItemEntity> currentCacheModules) {
        if (currentCacheModules != null && currentCacheModules.size() > 0) {
            pendingReload = true;
        } else {
            pendingReload = false;
        }
    }

    @Override
    public int onProgress(int totalFileNum, int pos, String pkgName) {
        XSpaceLog.logDebug(TAG, "onDeleteFileProgress >> totalFileNum = " + totalFileNum + " ,progress = " + pos);
        // Runs on the delete task's thread; the list and its adapter belong to the main thread.
        XSpaceApp.getMainHandler().post(() -> {
            Iterator<Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>>> iterator1 = ownerGroups.iterator();
            while (iterator1.hasNext()) {
                Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>> group = iterator1.next();
                if (group.first.isCheck) {
                    Iterator<FileEntity.ItemEntity> iterator2 = group.second.iterator();
                    while (iterator2.hasNext()) {
                        FileEntity.ItemEntity delItem = iterator2.next();
                        if (pkgName.equals(delItem.path)) {
                            iterator2.remove();
                        }
                    }
                    if (group.second.isEmpty()) {
                        iterator1.remove();
                    }
                }
            }
            adapter.notifyDataSetChanged();
        });
        return 0;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(BaseActivity.closeEnterAnimId, BaseActivity.closeExitAnimId);
    }

    @Override
    public int onDeleteStart() {
        XSpaceLog.logDebug(TAG, "OnDeleteFileStart");
        showDeleteProgressDialog();
        return 0;
    }

    @Override
    public int onFinish(int totalFileNum) {
        XSpaceLog.logDebug(TAG, "OnDeleteFileFinish");
        String toast = getResources().getQuantityString(R.plurals.delete_complete_packages, totalFileNum, totalFileNum);
        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
        setEditMode(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }, 300);
        if (ownerGroups.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.show();
            updateScrollState();
        }
        return 0;
    }

    /**
     * Switches the grid, adapter, drag listener, bottom bar and toolbar between modes. Leaving
     * edit mode clears every check. Entering it keeps existing checks but still disables delete,
     * so callers such as the long-press handler follow up with toggleOwnerChecked, which
     * re-enables it through updateSelectionState.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        recyclerView.setEditState(editMode);
        adapter.setSelectMode(editMode);
        selectionTouchListener.setInterceptDrag(editMode);
        if (!editMode) {
            for (int i = 0; i < ownerGroups.size(); i++) {
                ownerGroups.get(i).first.isCheck = false;
            }
        }
        setMenuSelectAll(false);
        bottomMenuView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        refreshEditUi();
    }

    public void refreshEditUi() {
        // Picks the toolbar layout from isEditMode, so every caller gets the toolbar that matches
        // the current mode.
        if (isEditMode) {
            showEditToolbar();
        } else {
            showNormalToolbar();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            try {
                boolean refresh = data.getBooleanExtra("refresh", false);
                if (refresh) {
                    loadData();
                } else {
                    int uid = data.getIntExtra("uid", -1);
                    if (uid != -1) {
                        List<FileEntity.ItemEntity> itemList = sItemList;
                        if (itemList == null) {
                            itemList = new ArrayList<>();
                        }
                        updateOwnerItems(uid, itemList);
                    }
                }
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
            }
        }
    }

    private void loadData() {
        // Cancelling the old task means AsyncTask calls onCancelled instead of onPostExecute for
        // it, so its result is never applied.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadDataTask(PictureVideoIndexActivity.this);
        loadTask.execute();
    }

    /**
     * Scans off the main thread and applies the result on it. The weak reference stops a pending
     * task from keeping a destroyed activity alive, and both phases bail out if the activity is
     * gone or the task was cancelled.
     */
    private static class LoadDataTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<PictureVideoIndexActivity> activityRef;
        private List<Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>>> loadedOwners;

        public LoadDataTask(PictureVideoIndexActivity host) {
            activityRef = new WeakReference<>(host);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PictureVideoIndexActivity host = activityRef.get();
            if (host == null || host.isDestroyed() || isCancelled()) {
                return null;
            }
            // The scan result is only kept in the task here; the activity's list is left untouched
            // until onPostExecute runs on the main thread.
            loadedOwners = FileScanHelper.getImageVideoData(host.getBaseContext(), -10000);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            PictureVideoIndexActivity host = activityRef.get();
            if (host == null || host.isDestroyed() || isCancelled()) {
                return;
            }

            // The list is replaced in place rather than reassigned, because the adapter and the
            // selection callbacks hold this same instance.
            host.ownerGroups.clear();
            host.ownerGroups.addAll(loadedOwners);

            // The refresh goes through the handler, which also hides the loading view before
            // calling refreshList.
            if (host.messageHandler != null) {
                host.messageHandler.sendEmptyMessage(MessageHandler.MSG_UPDATE_LIST);
            }
            if (host.isPullRefreshing) {
                host.isPullRefreshing = false;
                host.finishRefresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (searchContainer != null && searchContainer.getVisibility() == View.VISIBLE) {
                if(searchWidget != null){
                    searchWidget.onSearchCancel(true);
                } else {
                    searchContainer.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (isEditMode) {
                setEditMode(false);
                return;
            }
            super.onBackPressed();
        } catch (Throwable e) {
            XSpaceLog.logError(TAG, "onBackPressed: " + e.getMessage());
        }
    }

    @Override
    public void onCancel() {
        searchWidget.setCallback(null);
        searchWidget = null;
        if (pendingReload) {
            loadData();
        }
        pendingReload = false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                if (isFoldDevice && !CommonUtils.isFold()) {
                    // 折叠屏展开，5列
                    ((GridLayoutManager) layoutManager).setSpanCount(5);
                } else {
                    ((GridLayoutManager) layoutManager).setSpanCount(3);
                }
                selectionTouchListener.setSpanCount(((GridLayoutManager) layoutManager).getSpanCount());
                adapter.notifyDataSetChanged();
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The opening transition is applied only on a fresh start, not when the activity is
        // recreated from saved state.
        if (null == savedInstanceState) {
            overridePendingTransition(BaseActivity.openEnterAnimId, BaseActivity.openExitAnimId);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_video_index);
        SecureSettings.activityStack.add(this);

        VCodeEventUtils.reportExpState(16);

        // The broadcast is sent at most once. The status flag is set before sending, so later
        // launches skip it, and the block is skipped entirely when the cancel status is set.
        if (!XSpaceSPUtils.isSpatialIsoCancelStatus() && !XSpaceSPUtils.isSpatialIsoStatus(this)) {
            XSpaceSPUtils.setSpatialIsoStatus(this, true);
            Intent intent = new Intent("com.vivo.xspace.action.HANDLE_HIDE_APP_DATA_RESTRICT");
            intent.putExtra("HANDLE_HIDE_APP_DATA_RESTRICT_ENABLE", true);
            intent.setPackage("com.vivo.xspace");
            sendBroadcast(intent);
        }
        /*
         * VToolbar
         */
        initToolbar();
        /*
         * permission
         */
        initPermissionTip();
        /* 底部操作条 */
        deleteMenuItem = new MenuItem2(getResources().getDrawable(R.drawable.fx_bottom_bar_delete, null),
                getResources().getString(R.string.delete), 0);
        bottomMenuView = findViewById(R.id.bottom_app_bar);
        bottomMenuView.setMaxFontLevel(4);
        bottomMenuView.setVisibility(View.GONE);
        bottomMenuView.setShowPopItemIcon(true);
        bottomMenuView.addMenu(deleteMenuItem);
        bottomMenuView.setItemClickListener(new VLinearMenuView.ItemClickListener() {
            @Override
            public void onMenuItemClickById(int position) {
                if (position == 0) {
                    deleteCheckedFiles();
                }
            }
        });
        bottomMenuView.setMode(2);
        bottomMenuView.init();
        bottomMenuView.setMaxItems(1);
        bottomMenuView.setSeletedState(false);
        bottomMenuView.tintMenuTitle(ContextCompat.getColorStateList(this, R.color.color_package_load_text_attach));
        deleteMenuItem.setEnable(false);

        messageHandler = new MessageHandler(this);
        recyclerView = findViewById(R.id.pk_list);
        loadingView = findViewById(R.id.loading_layout);
        emptyView = findViewById(R.id.empty_view);
        emptyView.init(getString(R.string.be_empty), com.torviria.widget.emptyview.R.drawable.torviria_empty_no_content_icon_black_rom13_5, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XSpaceLog.logDebug(TAG, "EmptyView click onRefresh");
                loadData();
                emptyView.dismiss();
                emptyView.setVisibility(View.GONE);
                updateScrollState();
            }
        });

        isFoldDevice = CommonUtils.sFoldDevice;
        if (isFoldDevice && !CommonUtils.isFold()) {
            // 折叠屏展开，5列
            gridLayoutManager = new GridLayoutManager(this, 5);
        } else {
            gridLayoutManager = new GridLayoutManager(this, 3);
        }
        gridLayoutManager.setUsingSpansToEstimateScrollbarDimensions(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations were turned off on the default animator just before, and then
        // ListItemAnimator replaces it.
        recyclerView.setItemAnimator(new ListItemAnimator());
        pullRefreshContainer = findViewById(R.id.pull_refresh_view);
        pullRefreshContainer.setOnPullListener(new PullRefreshContainer.OnPullListener() {
            @Override
            public void onRefresh() {
                // Marks the load as pull-initiated, so onPostExecute knows to stop the refresh
                // animation.
                isPullRefreshing = true;
                XSpaceLog.logDebug(TAG, "PullRefreshContainer click onRefresh");
                loadData();
            }

            @Override
            public void onPullStateChanged(boolean b) {

            }
        });

        // The adapter is given the live list, and its page size is the column count at creation
        // time.
        adapter = new FileGroupAdapter(this, ownerGroups);
        adapter.setPageSize(gridLayoutManager.getSpanCount());
        adapter.setOnItemClickListener(new FileGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps and long presses are ignored while the list is empty.
                if (ownerGroups.size() == 0) {
                    return;
                }
                if (isEditMode) {
                    toggleOwnerChecked(position);
                } else {
                    // Opens the owner's detail screen with request code 1. Its result comes back
                    // to onActivityResult, which refreshes or patches that owner's group.
                    Intent intent = new Intent(PictureVideoIndexActivity.this, PictureVideoAppActivity.class);
                    intent.putExtra("APP_PICTURE_VIDEO_INDEX", new AppInfoEntity(adapter.getData().get(position).first.ownerName, adapter.getData().get(position).first.uid));
                    startActivityForResult(intent, 1);
                }
            }
        });
        adapter.setOnItemLongClickListener(new FileGroupAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                if (ownerGroups.size() == 0) {
                    return;
                }
                // A long press outside edit mode enters it and then also checks the pressed group,
                // so one gesture both starts selection and selects.
                if (!isEditMode) {
                    setEditMode(true);
                    VCodeEventUtils.reportFromType(16, 2);
                }
                toggleOwnerChecked(position);
            }
        });
        recyclerView.setAdapter(adapter);
        int spacing = getResources().getDimensionPixelSize(R.dimen.file_check_item_decoration);
        // The permission check can show a dialog whose dismissal finishes the activity. The
        // remaining setup still runs, so the views and listeners exist either way.
        checkStoragePermission();
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        // Must come after the adapter and grid layout manager are set, because the drag callbacks
        // read ownerGroups through the adapter and the span count from the layout manager.
        initTouchSelection(spacing);
        initRecyclerBehavior();

        // Assigned before search can open; the search menu stays hidden until data loads.
        fragmentManager = getSupportFragmentManager();
        listContainer = findViewById(R.id.list_container);
        searchContainer = findViewById(R.id.search_container_stub);
        bottomPadding = (int) getResources().getDimension(R.dimen.bottom_card_list_padding);
        deleteHelper = new DeleteTaskManager(this);

        // Registered here and unregistered in onDestroy. Home key presses arrive as system dialog
        // close broadcasts.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        EnvironmentUtils.xspaceLauncherRunning = EnvironmentUtils.isDefaultHomeVirtualLauncher(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the lists FileScanHelper keeps statically.
        FileScanHelper.setImageList(null);
        FileScanHelper.setOtherList(null);
        unregisterReceiver(homeKeyReceiver);
        SecureSettings.activityStack.remove(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            if (hasStoragePermission || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                XSpaceSPUtils.markAlreadyRequestPermission(this);
            }
            XSpaceLog.logDebug(TAG, "checkSelfPermission result=" + hasStoragePermission);
            if (!hasStoragePermission) {
                messageHandler.sendEmptyMessageDelayed(MessageHandler.MSG_CLOSE_ACTIVITY, 350);
            }
        }
    }

    @Override
    protected void onResume() {
        hasStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Without the permission nothing loads. With it, the tip is refreshed and data loads when
        // the list is still empty or the tip link flagged a reload, which also covers the first
        // resume after onCreate.
        if (hasStoragePermission) {
            updatePermissionTip();

            if ((adapter != null && ownerGroups.size() == 0) || needRefreshOnResume) {
                needRefreshOnResume = false;
                loadData();
            }
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (jumpedToSettings) {
            jumpedToSettings = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                boolean hasPermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                XSpaceLog.logDebug(TAG, "JumpSetting return hasPermission=" + hasPermission);
                if (!hasPermission) {
                    finish();
                }
            }
        }
    }

    /**
     * Explains why the permission is needed. The title depends on the SDK level and on
     * EnvironmentUtils.isGallerySupportChooseImg, and the body on whether the launcher has
     * started. Every dismissal, including cancel and back, finishes the activity unless the allow
     * button set jumpedToSettings, in which case the settings page opens instead.
     */
    private void showPermissionDialog() {
        o_2 builder = new o_2(this, -2);
        n_2.q(true);
        builder.n(getString(R.string.photo_permission_dialog_title));

        View dialogContent = getLayoutInflater().inflate(R.layout.photo_permission_dialog_content, null);
        TextView titleTxt = dialogContent.findViewById(R.id.dialog_title);
        TextView contentTxt = dialogContent.findViewById(R.id.dialog_content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (EnvironmentUtils.isGallerySupportChooseImg()) {
                titleTxt.setText(getString(R.string.photo_permission_dialog_media_title));
            } else {
                titleTxt.setText(getString(R.string.photo_permission_dialog_title_tips_media));
            }
        } else {
            if (EnvironmentUtils.isGallerySupportChooseImg()) {
                titleTxt.setText(getString(R.string.photo_permission_dialog_files_title));
            } else {
                titleTxt.setText(getString(R.string.photo_permission_dialog_title_tips_files));
            }
        }

        if (EnvironmentUtils.isLauncherStarted()) {
            contentTxt.setText(R.string.photo_permission_dialog_content_other);
        } else {
            contentTxt.setText(R.string.photo_permission_dialog_content);
        }
        builder.p(dialogContent);
        builder.g(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.i(R.string.common_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only sets the flag; the dialog's own dismiss triggers the dismiss listener,
                // which performs the jump.
                jumpedToSettings = true;
            }
        });
        Dialog dialog = builder.a();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.4f); //0.0f完全不暗，1.0f全暗
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Drawable drawable = getResources().getDrawable(R.drawable.dialog_positive_button_background, null);
                    positive.setBackground(drawable);
                    ColorStateList primary_text_color = getResources().getColorStateList(R.color.dialog_positive_text_color, null);
                    positive.setTextColor(primary_text_color);

                    Button negtive = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    ColorStateList secondary_text_color = getResources().getColorStateList(R.color.dialog_cancel_text_color, null);
                    negtive.setTextColor(secondary_text_color);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (jumpedToSettings) {
                    openAppPermissionSettings();
                } else {
                    finish();
                }
            }
        });
        dialog.show();
    }

    private void openAppPermissionSettings() {
        // Opens this app's details page in system settings with a bundle pointing at
        // permission_settings. NEW_TASK and CLEAR_TASK start it in a fresh task, and onStart
        // checks the result when the user comes back.
        Intent permission = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this.getPackageName(), null));
        Bundle args = new Bundle();
        args.putString(":settings:fragment_args_key", "permission_settings");
        permission.putExtra(":settings:show_fragment_args", args);
        permission.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(permission);
    }

    /**
     * The navigation icon runs the same logic as the back key: close search, leave edit mode, then
     * finish.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Ids returned by addMenuItem in initToolbar, used for click routing and for visibility
     * changes.
     */
    private int searchMenuItemId;
    private int editMenuItemId;
    private String title;
    private String editTitle;

    /**
     * Created on the main thread in onCreate, so messages are handled there. Both messages are
     * dropped once the activity is gone or destroyed.
     */
    private static class MessageHandler extends Handler {
        private static final int MSG_UPDATE_LIST = 1;
        private static final int MSG_CLOSE_ACTIVITY = 2;
        private final WeakReference<PictureVideoIndexActivity> activityRef;

        MessageHandler(PictureVideoIndexActivity packageActivity) {
            activityRef = new WeakReference<>(packageActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            PictureVideoIndexActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            switch (msg.what) {

                case MSG_CLOSE_ACTIVITY:
                    activity.finish();
                    break;
                case MSG_UPDATE_LIST:
                    // The loading view is hidden on the first completed load and stays hidden for
                    // later ones.
                    activity.loadingView.setVisibility(View.GONE);
                    activity.refreshList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Listens for system dialog close broadcasts. When the reason is "homekey", the activity
     * finishes and removes its task unless the screen is split. The close transition is set in
     * both cases.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                if (!EnvironmentUtils.isInSplitScreen(PictureVideoIndexActivity.this)) {
                    finishAndRemoveTask();
                }
                overridePendingTransition(0, R.anim.close);
            }
        }
    };

}

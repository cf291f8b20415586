/*
 * Shows one category of files, picked by the "fileType" intent extra, once write access to
 * external storage is granted. onCreate reads the type, builds the toolbar and calls
 * checkStoragePermission. On API R and above, a grant can arrive at once, from the request
 * callback or on return from the settings screen in onStart, and each of these calls initFragment,
 * which creates the matching list fragment and places it in the container. The toolbar's search
 * item opens a search fragment over the list's current files, and that fragment reports back
 * through the SearchCallback methods. setEditMode keeps the list fragment and the toolbar in step,
 * and onBackPressed unwinds search edit mode, then search, then list edit mode, before leaving.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.VToolbarInternal;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.loader.R;

import app.filecheck.fragment.AudioFileFragment;
import app.filecheck.fragment.DocFileFragment;
import app.filecheck.fragment.DocumentListFragment;
import app.filecheck.fragment.FileListBaseFragment;
import app.filecheck.fragment.PicFileFragment;
import fragment.VideoFileFragment;
import app.filecleaner.FileScanHelper;
import app.compat.util.AccessibilityUtils;
import app.compat.util.EnvironmentUtils;
import app.compat.util.SecureSettings;
import app.compat.util.XSpaceLog;

import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;
import com.vivo.xspace.filecheck.search.widget.NewSearchFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppFileActivity extends BaseActivity implements NewSearchFragment.SearchCallback {
    private static final String TAG = "AppFileActivity";
    /**
     * Stays null until initFragment runs. The title, edit, select-all and search handlers call it
     * directly, so they rely on a permission grant having come first.
     */
    private FileListBaseFragment contentFragment;
    /**
     * Matched in onRequestPermissionsResult, so results of other requests are ignored.
     */
    private final int requestCode = 1;
    private BroadcastReceiver homeKeyReceiver;
    /**
     * -1 means the intent carried no type, and onCreate then finishes at once.
     */
    private int fileType = -1;
    private LinearLayout contentLayout;
    private FrameLayout searchContainer;
    private VToolbar toolbar;
    private int toolbarColor;
    /**
     * Read by onBackPressed and refreshEditToolbar, so it must be set before the toolbar is
     * refreshed.
     */
    private boolean editMode;
    private FragmentManager fragmentManager;
    private NewSearchFragment searchView;
    private AppFileHandler handler;
    View emptyView;
    /**
     * Set by the permission dialog's settings button. The dialog's dismiss listener reads it to
     * choose between opening settings and finishing, and onStart reads and clears it so the
     * permission is checked again only once after coming back.
     */
    private boolean jumpedToSettings = false;
    private boolean permissionAsked = false;
    /**
     * Both ids are used twice: when the items are added, and to route clicks in the menu listener.
     */
    private int searchMenuId = 0;
    private int editMenuId = 1;

    private void initToolbar() {
        toolbarColor = getColor(R.color.app_file_toolbar_color);
        toolbar = (VToolbar) findViewById(R.id.title);
        toolbar.setTitle(getString(R.string.app_file_title));
        toolbar.showInCenter(false);

        toolbar.setNavigationIcon(3859);
        toolbar.setTitleMarginDimen(48);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.startAddMenu();
        toolbar.addMenuItem(3873, searchMenuId);
        toolbar.addMenuItem(3878, editMenuId);
        toolbar.endAddMenu();
        toolbar.setMenuItemContentDescription(searchMenuId,
            getString(R.string.talkback_menu_search));
        toolbar.setMenuItemContentDescription(editMenuId, getString(R.string.talkback_menu_edit));

        // Both items start hidden, so their click handlers below can only fire once something
        // makes them visible.
        toolbar.setMenuItemVisibility(searchMenuId, false);
        toolbar.setMenuItemVisibility(editMenuId, false);

        toolbar.setMenuItemClickListener(new VToolbarInternal.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == searchMenuId) {
                    // Ignores the tap while the current search fragment is still animating, so a
                    // new fragment is not swapped in mid-transition. The listener returns false on
                    // every path.
                    if (searchView != null && searchView.isAnimating()) {
                        return false;
                    }
                    showSearchFragment();
                } else if (item.getItemId() == editMenuId) {
                    setEditMode(true);
                }
                return false;
            }
        });
        toolbar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title asks the list fragment to reset its selection.
                contentFragment.resetSelection();
            }
        });

    }

    /**
     * Reached only when the permission was requested before and the system no longer shows a
     * rationale. The user must then grant access from the settings screen.
     */
    private void showPermissionDialog() {
        o_2 builder = new o_2(this, -2);
        n_2.q(true);
        builder.n(getString(R.string.permission_dialog_title));
        View view = getLayoutInflater().inflate(R.layout.dialog_storage_permission, null);
        TextView title = view.findViewById(R.id.permission_dialog_title_text);
        TextView action = view.findViewById(R.id.permission_dialog_action_text);
        // The tip depends on two things. The API level picks media wording (TIRAMISU and up) or
        // storage wording, and gallery image-choosing support picks the "choose" variant. For
        // example, API 33 with that support gives permission_dialog_media_tip_choose.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            if (EnvironmentUtils.isGallerySupportChooseImg()) {
                title.setText(getString(R.string.permission_dialog_media_tip_choose));
            } else {
                title.setText(getString(R.string.permission_dialog_media_tip));
            }
        } else {
            if (EnvironmentUtils.isGallerySupportChooseImg()) {
                title.setText(getString(R.string.permission_dialog_storage_tip_choose));
            } else {
                title.setText(getString(R.string.permission_dialog_storage_tip));
            }
        }
        if (EnvironmentUtils.isLauncherStarted()) {
            action.setText(R.string.permission_dialog_action_launcher);
        } else {
            action.setText(R.string.permission_dialog_action_settings);
        }
        builder.p(view);
        builder.g(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.i(R.string.permission_dialog_go_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only records the choice; the dismiss listener below acts on it.
                jumpedToSettings = true;
            }
        });

        Dialog dialog = builder.a();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow()
            .setDimAmount(0.4f);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The buttons are restyled only when the built dialog is an AlertDialog; otherwise
                // they keep their default look.
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button positiveButton = alertDialog.getButton(
                        DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setBackground(getResources().getDrawable(
                        R.drawable.vigour_alert_dialog_btn_background_ok, null));
                    positiveButton.setTextColor(getResources().getColorStateList(
                        R.color.vigour_alert_dialog_btn_text_ok, null));

                    Button negativeButton = alertDialog.getButton(
                        DialogInterface.BUTTON_NEGATIVE);

                    negativeButton.setTextColor(getResources().getColorStateList(
                        R.color.vigour_alert_dialog_btn_text_cancel, null));
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal while the flag is still false, such as through the cancel
                // listener, finishes the activity. After a settings-button click it opens settings
                // instead, and onStart checks the permission again on return.
                if (jumpedToSettings) {
                    openAppSettings();
                } else {
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Logs a search event (type 3). It then detaches the callback from any earlier search
     * fragment, so a stale instance cannot call back into this activity, and builds a new one over
     * the list fragment's current files.
     */
    private void showSearchFragment() {
        VCodeEventUtils.reportFromType(fileType, 3);
        if (searchView != null) {
            searchView.setCallback(null);
            searchView = null;
        }
        searchView = new NewSearchFragment(this, contentFragment.getFileList(),
            fileType);
        searchView.setCallback(AppFileActivity.this);

        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved, instead of throwing.
        fragmentManager.beginTransaction().replace(R.id.search_container, searchView)
            .commitAllowingStateLoss();
    }

    /**
     * Opens the system app-details page for this package. The ":settings:" extras carry a bundle
     * naming the permission_settings fragment argument. NEW_TASK with CLEAR_TASK starts that page
     * in a fresh task.
     */
    private void openAppSettings() {
        Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", getPackageName(), null));
        Bundle bundle = new Bundle();
        bundle.putString(":settings:fragment_args_key", "permission_settings");
        appIntent.putExtra(":settings:show_fragment_args", bundle);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(appIntent);
    }

    private void onPermissionGranted() {
        initFragment();
    }

    /**
     * On API R and above, a granted permission goes straight to onPermissionGranted. If it is not
     * granted and no request has been recorded, it is requested. If a request was recorded, it is
     * requested again only while the system would show a rationale; otherwise the settings dialog
     * is shown. Below R none of these branches run, so no fragment is created.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean hasPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
            XSpaceLog.logDebug(TAG, "checkPermission hasPermission=" + hasPermission);
            if (!hasPermission) {
                if (!XSpaceSPUtils.isAlreadyRequestPermission(this)) {
                    // request
                    XSpaceLog.logDebug(TAG, "not alreadyRequestPermission so request");
                    ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                } else {
                    boolean needRequest = ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    XSpaceLog.logDebug(TAG, "checkPermission needRequest="
                        + needRequest);
                    if (needRequest) {
                        //request
                        ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    } else {
                        // setting
                        showPermissionDialog();
                    }
                }
            } else {
                onPermissionGranted();
            }
        }
    }

    /**
     * Maps the type to a fragment: 3 document list, 4 doc, 5 video, 6 audio, 7 picture. Any other
     * value, such as 8, is logged and finishes the activity before any transaction is made.
     */
    private void initFragment() {
        switch (fileType) {
            case 3:
                contentFragment = new DocumentListFragment();
                break;
            case 4:
                contentFragment = new DocFileFragment();
                break;
            case 5:
                contentFragment = new VideoFileFragment();
                break;
            case 6:
                contentFragment = new AudioFileFragment();
                break;
            case 7:
                contentFragment = new PicFileFragment();
                break;
            default:
                XSpaceLog.logError(TAG, "Unsupported file type: " + fileType);
                finish();
                return;
        }
        fragmentManager.beginTransaction().replace(R.id.app_file_fragment_container, contentFragment)
            .commitAllowingStateLoss();
        // emptyView is hidden only after the list fragment has been committed.
        emptyView.setVisibility(View.GONE);
    }

    /**
     * The system sends ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" when Home is pressed. The
     * task is then finished and removed unless the app is in split screen, and the exit transition
     * is overridden in both cases. onDestroy unregisters this receiver.
     */
    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    if (!EnvironmentUtils.isInSplitScreen(AppFileActivity.this)) {
                        finishAndRemoveTask();
                    }
                    overridePendingTransition(0, 2130771980);
                }
            }
        };
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Stores the flag before refreshEditToolbar, because that method reads editMode to pick its
     * layout.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        if (edit) {
            contentFragment.enterEditMode();
        } else {
            contentFragment.exitEditMode();
        }
        refreshEditToolbar();
    }

    /**
     * Entering edit mode resets the centre title to the selection prompt and sets the left button
     * to select-all and the right button to cancel, which calls setEditMode(false). It also
     * announces the mode for accessibility. updateSelectionState later swaps the title and the
     * left button as the selection changes.
     */
    public void refreshEditToolbar() {
        if (editMode) {
            toolbar.setCenterTitleText(getString(R.string.edit_select_items));
            toolbar.setLeftButtonText(getString(R.string.edit_select_all));
            toolbar.setLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentFragment.selectAllFiles();
                    VCodeEventUtils.reportFromType(fileType, 1);
                }
            });
            toolbar.setEditMode(true);
            toolbar.setRightButtonText(getString(R.string.edit_cancel));
            toolbar.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditMode(false);
                }
            });
            AccessibilityUtils.announce(toolbar, getString(R.string.talkback_edit_mode));
        } else {
            toolbar.setEditMode(false);
        }
    }

    @Override
    public void onSearchAnimation(boolean enter, boolean cancel) {
        if (cancel) {
            if (enter) {
                searchContainer.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (enter) {
                contentLayout.setVisibility(View.GONE);
            } else {
                searchContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDeleteFinished(@NonNull List<ItemEntity> deleteFiles) {
        // Files deleted from the search view are also removed from the list. The null check covers
        // a list fragment that was never created.
        if (contentFragment != null) {
            contentFragment.removeFiles(deleteFiles);
        }
    }

    @Override
    public void finish() {
        // The close animation is applied after every finish, whether from a permission denial, the
        // handler or the home key.
        super.finish();
        overridePendingTransition(BaseActivity.closeEnterAnimId, BaseActivity.closeExitAnimId);
    }

    @Override
    public void onBackPressed() {
        try {
            // A visible search container means search is showing: its edit mode is left first, and
            // search itself is cancelled on the next press. Any exception thrown while unwinding
            // is logged, not passed on.
            if (searchContainer != null && searchContainer.getVisibility() == View.VISIBLE) {
                // 搜索界面，退出编辑模式/退出搜索界面
                if (searchView.mEditMode) {
                    searchView.switchEditMode(false);
                } else {
                    searchView.onSearchCancel(true);
                }
            } else if (editMode) {
                // 非搜索界面，退出编辑模式
                setEditMode(false);
            } else {
                // 正常
                super.onBackPressed();
            }
        } catch (Throwable th) {
            XSpaceLog.logError(TAG, "onBackPressed: " + th.getMessage());
        }
    }

    @Override
    public void onCancel() {
        // The callback is dropped and the reference cleared after search is cancelled, so the next
        // showSearchFragment starts fresh.
        searchView.setCallback(null);
        searchView = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The open animation runs only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(BaseActivity.openEnterAnimId, BaseActivity.openExitAnimId);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_file);
        // Registered here and removed in onDestroy.
        SecureSettings.activityStack.add(this);
        handler = new AppFileHandler(this);
        // Registered before the fileType check, so onDestroy finds it set even when onCreate
        // returns early.
        registerHomeKeyReceiver();
        // The stored status is set before the enable broadcast is sent, so later launches skip it.
        // The broadcast is skipped if the status was cancelled or already set.
        if (!XSpaceSPUtils.isSpatialIsoCancelStatus() && !XSpaceSPUtils.isSpatialIsoStatus(this)) {
            XSpaceSPUtils.setSpatialIsoStatus(this, true);
            final Intent intent = new Intent("com.vivo.xspace.action.HANDLE_HIDE_APP_DATA_RESTRICT");
            intent.putExtra("HANDLE_HIDE_APP_DATA_RESTRICT_ENABLE", true);
            intent.setPackage("com.vivo.xspace");
            sendBroadcast(intent);
        }
        if (getIntent() != null) {
            fileType = getIntent().getIntExtra("fileType", -1);
        }
        XSpaceLog.logDebug(TAG, "fileType = " + fileType);
        if (fileType == -1) {
            finish();
            return;
        }
        VCodeEventUtils.reportExpState(fileType);
        fragmentManager = getSupportFragmentManager();
        searchContainer = findViewById(R.id.search_container);
        contentLayout = findViewById(R.id.app_file_content_layout);

        // The toolbar, fragmentManager and emptyView are ready before the permission check,
        // because an immediate grant calls initFragment, which uses them.
        initToolbar();
        emptyView = findViewById(R.id.file_list_content_view);
        checkStoragePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the scan helper's caches, then leaves the activity stack, then unregisters the
        // home-key receiver if one exists.
        FileScanHelper.clearCaches();
        SecureSettings.activityStack.remove(this);
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request is recorded when access is granted or when the system would show a
        // rationale, as after a first plain denial. After a "don't ask again" denial there is no
        // rationale, so the next launch only reaches the settings dialog if a request was already
        // recorded.
        if (requestCode == this.requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                int ret = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                XSpaceLog.logDebug(TAG, "checkSelfPermission result=" + ret);
                if (ret == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // has authorized OR refuse first time then mark already request
                    XSpaceSPUtils.markAlreadyRequestPermission(this);
                }
                if (ret == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                } else {
                    // A denial finishes the activity through message 2 after 350 ms.
                    handler.sendEmptyMessageDelayed(2, 350);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Acts only on return from the settings screen, and clears the flag so later starts skip
        // the check. A grant builds the list; anything else finishes.
        if (jumpedToSettings) {
            jumpedToSettings = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                boolean ret = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
                XSpaceLog.logDebug(TAG, "JumpSetting return hasPermission=" + ret);
                if (!ret) {
                    finish();
                } else {
                    onPermissionGranted();
                }
                return;
            }
        }
    }

    /**
     * Holds the activity weakly, so a pending delayed message does not keep it alive. Message 2
     * finishes it unless it is gone or destroyed.
     */
    private static class AppFileHandler extends Handler {

        private final WeakReference<AppFileActivity> activityRef;

        AppFileHandler(AppFileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppFileActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            if (msg.what == 2) {
                activity.finish();
            }
        }
    }

    public VToolbar getToolbar() {
        return toolbar;
    }

    public void updateSelectionState(boolean selected, int count) {
        // 更新数量
        if (count == 0) {
            toolbar.setCenterTitleText(
                    getString(R.string.edit_select_items));
        } else {
            toolbar.setCenterTitleText(getResources()
                    .getQuantityString(R.plurals.file_list_selected, count, count));
        }
        // 更新左按钮和点击事件
        if (selected) {
            // 切换为取消全选
            toolbar.setLeftButtonText(getString(R.string.edit_deselect_all));
            // With everything selected, the left button deselects all; otherwise it selects all.
            // Both log event type 1.
            toolbar.setLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentFragment.deselectAllFiles();
                    VCodeEventUtils.reportFromType(fileType, 1);
                }
            });
        } else {
            // 切换为全选
            toolbar.setLeftButtonText(getString(R.string.edit_select_all));
            toolbar.setLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentFragment.selectAllFiles();
                    VCodeEventUtils.reportFromType(fileType, 1);
                }
            });
        }
    }

}

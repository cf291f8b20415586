/*
 * Shows the wallpaper images stored in the app's private "wallpaper" directory as a grid, opens a
 * full-size preview for a tapped item, and offers a toolbar action that picks a new image through
 * an external gallery. onCreate scans the directory into two lists: thumbnailPaths feeds the grid
 * adapter and originalPaths goes to WallpaperPreviewActivity, so one grid position indexes both.
 * The preview sends back the applied position, and onActivityResult moves the highlight to it. The
 * gallery action goes through checkPermission, which requests storage permission, shows a dialog
 * leading to app settings, or opens the gallery at once. After a granted request, the gallery
 * opens later through the main-thread handler.
 */
package com.vivo.xspace.ui.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.VToolbarInternal;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.R;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.compat.util.AccessibilityUtils;
import app.compat.util.EnvironmentUtils;
import app.compat.util.ThreadPools;
import app.compat.util.XSpaceLog;
import app.compat.util.SecureSettings;
import widget.WallpaperItemAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallPaperListActivity extends BaseActivity {
    private RecyclerView wallpaperList;
    private WallpaperAdapter wallpaperAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * The grid shows this list, while a click passes originalPaths with the same position to the
     * preview. Both lists are sorted by the same comparator, and the pairing by index relies on
     * that shared order.
     */
    private ArrayList<String> thumbnailPaths; // 壁纸路径列表 缩略图
    private ArrayList<String> originalPaths; // 原始壁纸路径列表
    /**
     * Image types passed to the gallery picker as the "imageFormatList" array built by
     * createFilterJson.
     */
    private static final String[] MIME_TYPES = new String[]{"image/jpeg", "image/png", "image/webp"};
    private static final String TAG = "WallPaperListActivity";
    /**
     * Id of the gallery menu item, compared in the menu click listener. It is only read in this
     * class, so it stays 0.
     */
    private static int menuItemId = 0;
    /**
     * Index into originalPaths of the applied wallpaper. It is -1 when no listed file matches the
     * saved path, or when a custom wallpaper path is saved (see onResume).
     */
    private int selectedPosition=-1;
    /**
     * Copied from CommonUtils.sFoldDevice in onCreate. isFoldLayout combines it with
     * CommonUtils.isFold() to choose the column count.
     */
    private boolean foldDevice;

    private Context activityContext;
    /**
     * Request code 100 for the storage permission request; onRequestPermissionsResult ignores
     * results with other codes.
     */
    private final int permissionRequestCode = 100;
    /**
     * Message 1 opens the gallery. It is sent with a 500 ms delay once permission is granted, and
     * onDestroy removes any pending message so the gallery is not opened after the activity is
     * gone.
     */
    private  Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                openGallery();
            }
        }
    };
    /**
     * Registered for ACTION_CLOSE_SYSTEM_DIALOGS in onCreate and unregistered in onDestroy. It
     * acts only when the "reason" extra is "homekey": outside split screen it finishes and removes
     * the task, and in both cases it overrides the exit transition.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("reason");
            if (action != null) {
                if (action.equals("homekey")) {
                    //按下Home键发生
                    if (!EnvironmentUtils.isInSplitScreen(WallPaperListActivity.this)) {
                        finishAndRemoveTask();
                    }
                    overridePendingTransition(0, 2130771980);
                }
            }
        }
    };

    /**
     * Reached only from the permission dialog's dismiss listener when the user chose settings. It
     * opens the system app-details screen for this package, passing "permission_settings" under
     * ":settings:fragment_args_key" as fragment arguments, and starts it in a fresh task because
     * of NEW_TASK plus CLEAR_TASK.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        Bundle bundle = new Bundle();
        bundle.putString(":settings:fragment_args_key", "permission_settings");
        intent.putExtra(":settings:show_fragment_args", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 点击按钮时检查所需的存储权限
     */
    private void checkPermission() {
        // Every branch is inside this version check, so on versions below Android 10 a click on
        // the gallery item does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean hasPermission = ContextCompat.checkSelfPermission(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? true : false;
            XSpaceLog.logDebug(TAG, "checkPermission hasPermission=" + hasPermission);
            if (!hasPermission) {
                // The saved flag tells the first request apart from later ones. If no earlier
                // request is recorded, the system permission dialog is shown directly.
                if (!XSpaceSPUtils.isAlreadyRequestPermission(activityContext)) {
                    XSpaceLog.logDebug(TAG, "not alreadyRequestPermission so request");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                } else {
                    // 判断用户是拒绝一次还是拒绝两次，拒绝两次就需要自己弹框跳转设置
                    boolean needRequest = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    XSpaceLog.logDebug(TAG, "checkPermission needRequest=" + needRequest);
                    // shouldShowRequestPermissionRationale is true after a single denial, so the
                    // system dialog can be shown again. It is false after a permanent denial, when
                    // only the settings dialog can lead the user to grant it.
                    if (needRequest) {
                        //拒绝一次再次申请权限
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    } else {
                        showPermissionDialog();
                    }
                }
            } else {
                // Permission is already granted, so the gallery opens immediately, without the
                // handler delay used after a request.
                openGallery();
            }
        }
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.gallery", "com.android.gallery3d.app.Gallery"));
        intent.setAction("android.intent.action.PICK");
        intent.putExtra("isFromXspace", true);
        intent.setType("image/*");
        // The JSON from createFilterJson lists the MIME types the picker is given.
        intent.putExtra("filter_json_string", createFilterJson());
        intent.putExtra("event_package_name", this.getPackageName());
        intent.putExtra("event_func_name", "xspace-wall-pager-choose");
        intent.putExtra("custom_package_name", this.getPackageName());
        intent.putExtra("custom_activity", "com.vivo.xspace.ui.wallpaper.crop.ImageCropActivity");
        startActivity(intent);
    }

    /**
     * 创建相册图片格式过滤条件
     */
    private String createFilterJson() {
        // Builds an object with showImageFormat set to true and imageFormatList holding the three
        // MIME_TYPES entries. If a put throws, the error is logged and whatever was added before
        // it is still returned as the string.
        JSONObject json = new JSONObject();
        try {
            json.put("showImageFormat", true);
            JSONArray jsonArray = new JSONArray(MIME_TYPES);
            json.put("imageFormatList", jsonArray);
        } catch (JSONException e1) {
            XSpaceLog.logError(TAG, "createFilterJson failed: " + e1);
        }

        String jsonFilter = json.toString();
        XSpaceLog.logError(TAG, "createFilterJson : " + jsonFilter);
        return jsonFilter;
    }

    /**
     * Back navigation finishes the activity. The gallery menu item and its click listener are
     * added only when the gallery supports choosing images. A tap on the title scrolls the grid to
     * the first item.
     */
    private void initToolbar() {
        VToolbar toolbar = (VToolbar) findViewById(R.id.title);
        toolbar.setTitle(getString(R.string.xspace_setting_wallpaper_title));
        toolbar.setNavigationIcon(3859);
        toolbar.setTitleMarginDimen(48);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (EnvironmentUtils.isGallerySupportChooseImg()) {
            toolbar.addMenuItem(3901, menuItemId);
            toolbar.setMenuItemClickListener(new VToolbarInternal.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int itemId = menuItem.getItemId();
                    // Only the gallery item reports the click event and starts the permission
                    // check.
                    if (itemId == menuItemId) {
                        VCodeEventUtils.reportClickTertiary("1");
                        checkPermission();
                    }
                    return false;
                }
            });
            // The content description is set only when the item was really added, since adding
            // depends on the gallery check above.
            if (toolbar.containsMenuItem(menuItemId)) {
                toolbar.setMenuItemContentDescription(menuItemId, getString(R.string.xspace_wallpaper_add_from_gallery));
            }
        }
        toolbar.setOnTitleClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                    // initToolbar runs in onCreate before wallpaperList is assigned, so the title
                    // listener must tolerate a null list.
                    if(wallpaperList!=null){
                        wallpaperList.scrollToPosition(0);
                    }
            }

        });
    }

    /**
     * True only when foldDevice is true and CommonUtils.isFold() is false, which gives a 6-column
     * grid. For example, foldDevice true with isFold() true gives false, and so 3 columns.
     */
    private boolean isFoldLayout() {
        return foldDevice && !CommonUtils.isFold();
    }

    /**
     * 创建申请存储权限对话框
     */
    private void showPermissionDialog() {
        // Shown after a permanent denial. The buttons only set openSettingsOnDismiss, and the
        // dismiss listener does the work: it opens app settings when the flag is true and finishes
        // this activity otherwise.
        o_2 builder = new o_2(this, -2);
        n_2.q(true);
        builder.n(getString(R.string.permission_dialog_title));
        View view = getLayoutInflater().inflate(R.layout.dialog_storage_permission, null);
        TextView title = view.findViewById(R.id.permission_dialog_title_text);
        TextView description = view.findViewById(R.id.permission_dialog_action_text);
        // The tip text depends on two checks. Android 13 (TIRAMISU) or later uses the media
        // wording and earlier versions the storage wording, and each has a variant for galleries
        // that support choosing images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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
            description.setText(getString(R.string.permission_dialog_action_launcher));
        } else {
            description.setText(getString(R.string.permission_dialog_action_settings));
        }
        builder.p(view);
        builder.g(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With the flag false, the dismiss listener finishes the activity instead of
                // opening settings.
                openSettingsOnDismiss = false;
                dialog.dismiss();
            }
        });
        builder.i(R.string.permission_dialog_go_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This only sets the flag; the listener below reads it when the dialog is
                // dismissed.
                openSettingsOnDismiss = true;
            }
        });

        Dialog permissionDialog = builder.a();
        // Dims the content behind the dialog to 40 percent.
        permissionDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        permissionDialog.getWindow().setDimAmount(0.4F);
        permissionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The restyling applies only when the built dialog is a platform AlertDialog. Its
                // buttons exist only once it is shown, which is why this runs in an
                // OnShowListener.
                if (dialog instanceof AlertDialog) {
                    AlertDialog dg = (AlertDialog) dialog;
                    Button positiveBtn = dg.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveBtn.setBackground(getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
                    positiveBtn.setTextColor(getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
                    dg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
                }
            }
        });
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including a back press. Whenever the flag is false, the
                // wallpaper list itself is closed.
                if (openSettingsOnDismiss) {
                    openAppSettings();
                } else {
                    finish();
                }

            }

        });
        permissionDialog.show();
    }

    /**
     * Handles the preview's result (request code 1000). The preview returns the applied index as
     * "currentPos". The default of selectedPosition means a missing extra changes nothing, and the
     * adapter is told only when the index changes. Example: with 2 selected and index 5 applied,
     * selectedPosition becomes 5 and the adapter highlights item 5.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            int newSelectPos = data.getIntExtra("currentPos", selectedPosition);
            if (newSelectPos != selectedPosition) {
                selectedPosition = newSelectPos;
                wallpaperAdapter.setSelectedPosition(newSelectPos);
            }
        }
    }

    /**
     * Recomputes the column count (6 or 3 via isFoldLayout) and gives it to the adapter as its
     * page size before rebinding all items. The null check covers a call before onCreate has built
     * the list.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (wallpaperList != null) {
            int spanCount = isFoldLayout() ? 6 : 3;
            gridLayoutManager.setSpanCount(spanCount);
            wallpaperAdapter.setPageSize(gridLayoutManager.getSpanCount());
            wallpaperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the saved wallpaper path and the version folder name, moves the saved path under
     * "<version>_res" if needed, and scans that folder into the two path lists. It then sorts
     * them, finds the applied index and builds the grid, and registers the home-key receiver last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_list);
        SecureSettings.activityStack.add(this);
        activityContext = this;
        initToolbar();
        foldDevice = CommonUtils.sFoldDevice;
        // 按壁纸资源版本划分目录
        String wallpaperPath = XSpaceSPUtils.getWallpaperPath(this);
        // The version name is kept in a static field, and the cleanup thread below reads it from
        // there. An empty name means the flat "wallpaper" directory is used.
        EnvironmentUtils.sThemeWallPaperFolderName = XSpaceSPUtils.getWallpaperLoadVersionName(this);
        if (!TextUtils.isEmpty(EnvironmentUtils.sThemeWallPaperFolderName)) {
            // When the saved path is outside the current version folder, its file name is kept and
            // re-rooted there. Example: version "v2" and saved path ".../v1_res/a.png" become
            // "<wallpaper dir>/v2_res/a.png". If the path has no separator, lastIndexOf gives -1
            // and the whole path is used as the name.
            if (!wallpaperPath.contains(EnvironmentUtils.sThemeWallPaperFolderName + "_res")) {
                // 重新指定壁纸壁纸版本名
                String name = wallpaperPath.substring(wallpaperPath.lastIndexOf(File.separatorChar) + 1);
                XSpaceSPUtils.setWallpaperPath(this, getDir("wallpaper", MODE_PRIVATE).getPath() + File.separator + EnvironmentUtils.sThemeWallPaperFolderName
                        + "_res" + File.separator + name);
                //清理旧版本目录
                ThreadPools.namedThreadFactory("wallpaper_delete_useless").newThread(new Runnable() {
                    @Override
                    public void run() {
                        XSpaceApp.deleteOldWallpaperVersions(EnvironmentUtils.sThemeWallPaperFolderName + "_res");
                    }
                }).start();
            }
        }
        thumbnailPaths = new ArrayList<>();
        originalPaths = new ArrayList<>();
        // On foldable devices, this flag decides which naming scheme for other files is read in
        // the loop below.
        EnvironmentUtils.needMigrateFlag = EnvironmentUtils.isWallpaperFoldSupported();
        File wallpaperDir = getDir("wallpaper", MODE_PRIVATE);
        // With a version name, files come from its "_res" subfolder; otherwise they come from the
        // wallpaper directory itself.
        if (!TextUtils.isEmpty(EnvironmentUtils.sThemeWallPaperFolderName)) {
            wallpaperDir = new File(getDir("wallpaper", MODE_PRIVATE).getPath() + File.separator + EnvironmentUtils.sThemeWallPaperFolderName
                    + "_res");
        }
        if (wallpaperDir.exists()) {
            File[] files = wallpaperDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // Only non-empty regular files are listed, so folders and zero-length files
                    // are skipped.
                    if (null != file && file.isFile() && file.length() > 0) {
                        // Without a version folder, each file serves as both its thumbnail and its
                        // original.
                        if (TextUtils.isEmpty(EnvironmentUtils.sThemeWallPaperFolderName)) {
                            thumbnailPaths.add(file.getAbsolutePath());
                            originalPaths.add(file.getAbsolutePath());
                        } else {
                            // For built-in "inner_wallpaper" files on foldable devices, a name
                            // containing "_small" is the thumbnail and any other is the original.
                            // On other devices the same file goes into both lists.
                            if (file.getName().startsWith("inner_wallpaper")) {
                                if (CommonUtils.sFoldDevice) {
                                    if (file.getName().contains("_small")) {
                                        thumbnailPaths.add(file.getAbsolutePath());
                                    } else {
                                        originalPaths.add(file.getAbsolutePath());
                                    }
                                } else {
                                    thumbnailPaths.add(file.getAbsolutePath());
                                    originalPaths.add(file.getAbsolutePath());
                                }
                            } else {
                                // On foldable devices, default.png gets a thumbnail path built for
                                // default_small.png in the same folder. The check below skips
                                // default_small.png itself so it is not added again.
                                if (file.getName().equalsIgnoreCase("default.png")) {
                                    if (CommonUtils.sFoldDevice) {
                                        thumbnailPaths.add(wallpaperDir + File.separator + "default_small.png");
                                        originalPaths.add(file.getAbsolutePath());
                                    } else {
                                        thumbnailPaths.add(file.getAbsolutePath());
                                        originalPaths.add(file.getAbsolutePath());
                                    }
                                } else if (!file.getName().equalsIgnoreCase("default_small.png")) {
                                    if (CommonUtils.sFoldDevice) {
                                        // With needMigrateFlag set, "_small" paths are thumbnails
                                        // and paths without "_fold" are originals, so "_fold"
                                        // files are left out. Without it, only paths containing
                                        // "cropflag0_small" (thumbnails) and names ending in
                                        // "cropflag0" (originals) are used.
                                        if (EnvironmentUtils.needMigrateFlag) {
                                            if (file.getAbsolutePath().contains("_small")) {
                                                thumbnailPaths.add(file.getAbsolutePath());
                                            } else if (!file.getAbsolutePath().contains("_fold")) {
                                                originalPaths.add(file.getAbsolutePath());
                                            }
                                        } else {
                                            if (file.getAbsolutePath().contains("cropflag0_small")) {
                                                thumbnailPaths.add(file.getAbsolutePath());
                                            } else if (file.getName().endsWith("cropflag0")) {
                                                originalPaths.add(file.getAbsolutePath());
                                            }
                                        }
                                    } else {
                                        // On non-foldable devices, a path containing "_small" is a
                                        // thumbnail and any other is an original.
                                        if (file.getAbsolutePath().contains("_small")) {
                                            thumbnailPaths.add(file.getAbsolutePath());
                                        } else {
                                            originalPaths.add(file.getAbsolutePath());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Both lists use pathComparator, so inner_wallpaper entries come first and the
                // rest follow in string order.
                Collections.sort(thumbnailPaths, pathComparator);
                Collections.sort(originalPaths, pathComparator);
                // A selection is searched only when no custom wallpaper path is saved. The first
                // original equal to the saved path becomes selectedPosition; with no match it
                // stays -1.
                if (TextUtils.isEmpty(XSpaceSPUtils.getCustWallpaperPath())) {
                    String wallpaperPath2 = XSpaceSPUtils.getWallpaperPath(this);
                    for (int i = 0; i < originalPaths.size(); i++) {
                        String originalPath = originalPaths.get(i);
                        if (originalPath != null && TextUtils.equals(wallpaperPath2, originalPath)) {
                            selectedPosition = i;
                            break;
                        }
                    }
                }
            }
        }
        wallpaperList = findViewById(R.id.wallpaper_list);
        // The adapter gets the thumbnail list and the initial selection.
        wallpaperAdapter = new WallpaperAdapter(this, thumbnailPaths, selectedPosition);
        wallpaperAdapter.setItemClickListener(new WallpaperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The preview receives the whole original list and the tapped position, and its
                // answer returns through onActivityResult with code 1000.
                Intent intent = new Intent(WallPaperListActivity.this, WallpaperPreviewActivity.class);
                intent.putStringArrayListExtra("wallpaper", originalPaths);
                intent.putExtra("index", position);
                startActivityForResult(intent, 1000);
            }
        });
        // The grid starts with 6 columns in the fold layout and 3 otherwise, and
        // onConfigurationChanged keeps this up to date.
        gridLayoutManager = new GridLayoutManager(this, isFoldLayout() ? 6 : 3);
        wallpaperList.setLayoutManager(gridLayoutManager);
        AccessibilityUtils.setDescriptionAndClassName(wallpaperList, "", "");
        wallpaperAdapter.setPageSize(gridLayoutManager.getSpanCount());
        wallpaperList.setHasFixedSize(true);
        wallpaperList.setAdapter(wallpaperAdapter);
        ((SimpleItemAnimator) wallpaperList.getItemAnimator()).setSupportsChangeAnimations(false);
        wallpaperList.setItemAnimator(new WallpaperItemAnimator());
        // This is unregistered in onDestroy, which relies on it having been registered here.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onCreate by removing the receiver and the activityStack entry, and drops any
        // delayed gallery open still queued.
        unregisterReceiver(homeKeyReceiver);
        SecureSettings.activityStack.remove(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Records that permission was requested when it was granted or denied only once (rationale
     * still allowed), so checkPermission can tell a first request from later ones. After a
     * permanent denial, nothing is recorded here. When permission is granted, the gallery opens
     * 500 ms later through handler message 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int checkSelfPermissionResult = ContextCompat.checkSelfPermission(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                XSpaceLog.logDebug(TAG, "checkSelfPermission result=" + checkSelfPermissionResult);
                if (checkSelfPermissionResult == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    XSpaceSPUtils.markAlreadyRequestPermission(activityContext);
                }
                if (checkSelfPermissionResult == PackageManager.PERMISSION_GRANTED) {
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        }

    }

    /**
     * A saved custom wallpaper path means none of the listed files is applied, so the highlight is
     * cleared on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String wallpaperPath = XSpaceSPUtils.getCustWallpaperPath();
        if (!TextUtils.isEmpty(wallpaperPath)) {
            selectedPosition = -1;
            wallpaperAdapter.setSelectedPosition(selectedPosition);
        }
    }

    /**
     * Set by the permission dialog's buttons and read by its dismiss listener. It starts false, so
     * dismissing without a button finishes the activity.
     */
    private boolean openSettingsOnDismiss = false;
    // 定义Comparator实现自定义排序
    Comparator<String> pathComparator = new Comparator<String>() {
        @Override
        public int compare(String path1, String path2) {
            // Any path containing "inner_wallpaper" sorts before the rest, and ties use
            // String.compareTo. The comparison is character by character, so "inner_wallpaper_10"
            // sorts before "inner_wallpaper_2", and "a.png" comes after both.
            if (path1.contains("inner_wallpaper") && path2.contains("inner_wallpaper")) {
                return path1.compareTo(path2);
            }
            // 含 inner_wallpaper 的排在前面，其余按字典序
            if (path1.contains("inner_wallpaper")) {
                return -1;
            } else if (path2.contains("inner_wallpaper")) {
                return 1;
            } else {
                return path1.compareTo(path2);
            }
        }
    };

}

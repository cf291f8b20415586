/*
 * Lets the user pick pictures or files to move between the normal user and the private space. The
 * direction comes from the integer extra "widget_come_to" read in onCreate: 0 closes the screen at
 * once, 1 moves files in, and any other value moves them out. Each list row is bound to a prebuilt
 * picker intent and a pair of request codes. In move-in mode the picker runs for the current user;
 * otherwise it runs for ProfileUserUtils.profileUserId. onActivityResult turns the returned
 * selection into media ids and passes them, with the direction, to the verify page.
 */
package com.vivo.xspace.ui.widget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vivo.xspace.R;

import app.filecleaner.FileOpenUtils;

import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;

import app.fileutil.ProInitUtils;
import app.fileutil.ProfileUserUtils;

import java.util.ArrayList;
import java.util.List;

import app.compat.util.EnvironmentUtils;
import app.compat.util.UiUtils;
import app.compat.util.SecureSettings;

import nordezo.NordeZoUtil;

import vivo.util.VLog;

public class MoveInToActivity extends BaseActivity {
    private VToolbar toolbar;
    /**
     * Read once in onCreate before initViews; the toolbar title, the hint's visibility and the
     * click routing all branch on it.
     */
    private int comeFrom; //来自桌面小部件是私有到公开还是公开到私有

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS; only the reason "homekey" acts, and a missing or
     * different reason is ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String reason = null;
            try {
                reason = intent.getStringExtra("reason");
            } catch (Exception e) {
                VLog.e("MoveInToActivity", e.toString());
            }
            if (reason == null) {
                return;
            }
            if ("homekey".equals(reason)) { // 按了home键
                // In split screen the task is kept and only the exit animation is applied.
                if (!EnvironmentUtils.isInSplitScreen(MoveInToActivity.this)) {
                    finishAndRemoveTask();
                }
                overridePendingTransition(0, R.anim.anim_slide_out_bottom);
            }
        }
    };

    /**
     * isMoveIn is sent as 1 or 0. The page is reached through an implicit action limited to this
     * app's package.
     */
    private void startVerifyPage(long[] mediaIds, boolean isMoveIn) {
        Intent verfiyIntent = new Intent();
        verfiyIntent .setAction("com.vivo.xspace.action.VERIFY_PAGE");
        verfiyIntent .setPackage("com.vivo.xspace");
        verfiyIntent.putExtra("from_source", "99");
        verfiyIntent.putExtra("xspace_move_file_in_or_out", isMoveIn ? 1 : 0);
        verfiyIntent.putExtra("location_select_type", 1);
        verfiyIntent.putExtra("mediaId_list", mediaIds);
        startActivity(verfiyIntent);
    }

    /**
     * The key "file_manager_all_file" sends neither a target page nor a file type, so the
     * all-files row's value 0 is never used. file_num set to Integer.MAX_VALUE puts no practical
     * limit on the selection count.
     */
    private Intent buildFileSelectIntent(String key, int value) {
        Intent intent = new Intent();
        intent.setAction("com.android.filemanager.select.files");
        intent.putExtra("from", getPackageName());
        intent.putExtra("mutiSelection", true);
        intent.putExtra("file_num", Integer.MAX_VALUE);
        if (!TextUtils.equals(key, "file_manager_all_file")) {
            intent.putExtra("key_target_page", key);
            intent.putExtra("file_type", value);
        }
        intent.putExtra("isFromXspace", true);
        return intent;
    }

    /**
     * Names an explicit gallery component; if it cannot be started, startActivityForResult throws
     * and bindItemClick logs the error.
     */
    private Intent buildGalleryPickIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.gallery",
                "com.android.gallery3d.app.Gallery"));
        intent.setAction("com.vivo.gallery.ACTION_PICK_MULTI");
        intent.putExtra("from-safebox-choose-image", true);
        intent.putExtra("isFromXspace", true);
        return intent;
    }

    private void initToolbar() {
        if (comeFrom == 1) { //从桌面到私密空间
            toolbar.setTitle(getString(R.string.moveto_securitybox));
        } else { //从私密空间到桌面
            toolbar.setTitle(getString(R.string.moveto_desktop));
        }
        toolbar.setNavigationIcon(3859);
        toolbar.setTitleMarginDimen(48);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoveInToActivity.this.finish();
            }
        });
    }

    /**
     * The same intent instance is started on every click. requestCodeMoveIn tags results in
     * move-in mode and requestCodeMoveOut in the other mode; onActivityResult reads codes 1 and 3
     * in the gallery format and codes 2 and 4 in the file-manager format.
     */
    private void bindItemClick(VListContent listContentView, Intent intent, int requestCodeMoveIn, int requestCodeMoveOut) {
        UiUtils.disableNightMode(listContentView); //设置为浅色模式，即恢复原来样式
        listContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (comeFrom == 1) {
                    VLog.d("MoveInToActivity", "requestCodeMoveIn: " + requestCodeMoveIn);

                    // Only the picture row passes code 1, so only that row calls
                    // FileOpenUtils.openGalleryOrInstall before the pick starts.
                    if (requestCodeMoveIn == 1) { //跳转到图库
                        FileOpenUtils.openGalleryOrInstall(MoveInToActivity.this);
                    }
                    try {
                        MoveInToActivity.this.startActivityForResult(intent, requestCodeMoveIn);
                    } catch (Exception e) {
                        VLog.e("MoveInToActivity", "start to file selection error: ,error=" + e);
                    }
                } else {
                    VLog.d("MoveInToActivity", "requestCodeMoveOut: " + requestCodeMoveOut);
                    try {
                        // A failure to start the picker for the profile user is only logged, and
                        // the screen stays open.
                        MoveInToActivity.this.startActivityForResultAsUser(intent, requestCodeMoveOut, UserHandle.of(ProfileUserUtils.profileUserId));
                    } catch (Exception e) {
                        VLog.e("MoveInToActivity", "start to file selection error,userset=" + ProInitUtils.proUserReady + ",USERID=" + ProfileUserUtils.profileUserId + ",error=" + e);
                    }
                }
            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.title);
        TextView hintTv = (TextView) findViewById(R.id.move_to_securitybox_hint);

        VListContent moveInToPic = (VListContent) findViewById(R.id.move_in_to_pic);
        VListContent moveInToCompress = (VListContent) findViewById(R.id.move_in_to_compress);
        VListContent moveInToApps = (VListContent) findViewById(R.id.move_in_to_apps);
        VListContent moveInToMore = (VListContent) findViewById(R.id.move_in_to_more);
        VListContent moveInToFile = (VListContent) findViewById(R.id.move_in_to_file);
        VListContent moveInToAll = (VListContent) findViewById(R.id.move_in_to_all);

        initToolbar();

        //将列表的icon设置为不支持夜间模式，始终为非夜间模式
        try {
            // If one of these calls throws, the calls after it are skipped; the exception is
            // logged below.
            UiUtils.disableNightMode(moveInToPic.getIconView());
            UiUtils.disableNightMode(moveInToMore.getIconView());
            UiUtils.disableNightMode(moveInToCompress.getIconView());
            UiUtils.disableNightMode(moveInToApps.getIconView());
            UiUtils.disableNightMode(moveInToFile.getIconView());
            UiUtils.disableNightMode(moveInToAll.getIconView());
        } catch (Exception e) {
            VLog.e("MoveInToActivity", "disable view reflect color error:" + e);
        }

        if (comeFrom == 1) { //从桌面到私密空间显示文字提示
            hintTv.setVisibility(View.VISIBLE);
        }

        //图片
        bindItemClick(moveInToPic, buildGalleryPickIntent(), 1, 3);

        //压缩包、文档、应用、其他
        bindItemClick(moveInToCompress, buildFileSelectIntent("4", 4), 2, 4);
        // Each file row sends its own page key and file type, but all of their results come back
        // under code 2 or 4.
        bindItemClick(moveInToApps, buildFileSelectIntent("5", 3), 2, 4);
        bindItemClick(moveInToMore, buildFileSelectIntent("6", 5), 2, 4);
        bindItemClick(moveInToFile, buildFileSelectIntent("7", 6), 2, 4);
        bindItemClick(moveInToAll, buildFileSelectIntent("file_manager_all_file", 0), 2, 4);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.anim_slide_out_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VLog.d("MoveInToActivity", "requestCode: " + requestCode + "resultCode: " + resultCode + "; data != null ? " + (data != null));
        // Gallery results carry Integer ids in "selected_media_ids". Code 1 comes from the picture
        // row in move-in mode and code 3 from the same row in move-out mode.
        if ((requestCode == 1 || requestCode == 3) && resultCode == RESULT_OK && data != null) {
            try {
                // A missing list throws, which is logged, and no page opens. An empty list still
                // opens the verify page, with an empty array.
                ArrayList<Integer> fileNames = data.getIntegerArrayListExtra("selected_media_ids");
                int size = fileNames.size();
                long[] selectedMediaIds = new long[size];
                for (int i = 0; i < fileNames.size(); i++) {
                    selectedMediaIds[i] = fileNames.get(i);
                }
                VLog.d("MoveInToActivity", "size: " + size);
                //跳转到验证界面
                startVerifyPage(selectedMediaIds, requestCode == 1);
            } catch (Exception e) {
                VLog.e("MoveInToActivity", e.toString());
            }
        }

        // File-manager results carry content Uris. ContentUris.parseId takes the numeric last path
        // segment, so ".../files/42" gives 42; a non-numeric segment throws and drops the whole
        // batch.
        if ((requestCode == 2 || requestCode == 4) && resultCode == RESULT_OK && data != null) {
            try {
                List<Uri> uris = data.getParcelableArrayListExtra("uris");
                int size = uris.size();
                long[] selectedMediaIds = new long[size];
                for (int i = 0; i < uris.size(); i++) {
                    Uri uri = uris.get(i);
                    long id = ContentUris.parseId(uri);
                    selectedMediaIds[i] = id;
                }
                VLog.d("MoveInToActivity", "size: " + size);
                //跳转到验证界面
                startVerifyPage(selectedMediaIds, requestCode == 2);
            } catch (Exception e) {
                VLog.e("MoveInToActivity", e.toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the slide-in entry transition, which pairs with the slide-out transition in finish.
        overridePendingTransition(R.anim.anim_slide_in_bottom_more_direct, R.anim.anim_static);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moveinto_layout);
        if (NordeZoUtil.ftRomAtLeast14) {
            NordeZoUtil.saveRunningList("");
        }

        // Reads the secure setting with a default of 0 and writes 1 only when it reads 0, so an
        // existing nonzero value is left as it is. A failed read or write, for example from a
        // missing permission, is only logged.
        try {
            int secureSatus = Settings.Secure.getInt(XSpaceApp.getAppContext().getContentResolver(),
                    "xspace_launcher_status", 0);
            VLog.d("MoveInToActivity", "xspace_launcher_status: " + secureSatus);
            if (secureSatus == 0) {
                Settings.Secure.putInt(XSpaceApp.getAppContext().getContentResolver(),
                        "xspace_launcher_status", 1);//1为隐藏
            }
        } catch (Exception e) {
            VLog.e("MoveInToActivity", "xspace-launcher set Exception: " + e.getMessage());
        }

        // Both registrations happen before the comeFrom check, so onDestroy, which removes and
        // unregisters them, also balances the early finish.
        SecureSettings.activityStack.add(this);
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra yields 0, which closes the screen below.
                comeFrom = intent.getIntExtra("widget_come_to", 0);
                VLog.d("MoveInToActivity", "mComeFrom = " + comeFrom);
            }
        } catch (Exception e) {
            VLog.e("MoveInToActivity", e.getMessage(), e);
        }

        // Values other than 0, 1 and 2 send no click report but still build the views in move-out
        // mode.
        if (comeFrom == 0) {
            finish();
            return;
        } else if (comeFrom == 1) {
            VCodeEventUtils.reportClick("8");
        } else if(comeFrom == 2) {
            VCodeEventUtils.reportClick("9");
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SecureSettings.activityStack.remove(this);

        unregisterReceiver(homeKeyReceiver);
    }
}

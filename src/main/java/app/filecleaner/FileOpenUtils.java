/*
 * Opens this app's hidden files in other installed apps, and offers to install a bundled system
 * APK when the needed app is missing. openFile picks a target by entity type and by which packages
 * are installed. It builds an explicit intent that carries the data provider authority and method
 * name as extras instead of a file URI, and it shows a toast when no intent is built. The gallery
 * methods send the ids of a scanned category to the gallery's privacy viewer. Installs go through
 * requestInstall, which either starts the system installer at once or first shows a confirmation
 * dialog kept in the static field.
 */
package app.filecleaner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.vivo.xspace.R;
import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;
import com.vivo.xspace.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.compat.util.EnvironmentUtils;
import app.compat.util.ToastUtils;
import app.compat.util.XSpaceLog;
import app.qualevia.QualeVia;
import file.image.FileEntityCache;
import net.weldavik.NetUtils;

import vivo.util.VLog;

public class FileOpenUtils {
    /**
     * These APKs on the system partition are install sources for a missing gallery or office app,
     * and each is used only after fileExists finds it.
     */
    private static final String GALLERY_APK_PATH = "/system/custom/app/VivoGallery/VivoGallery.apk";
    private static final String OFFICE_APK_PATH = "/system/custom/priv-app/vivoOffice/vivoOffice.apk";
    private static final String SMART_OFFICE_APK_PATH = "/system/custom/app/SmartOffice/SmartOffice.apk";
    private static final String TAG = "FileOpenUtils";
    /**
     * Holds the install dialog currently tracked. showInstallDialog dismisses and replaces it, and
     * the cancel listener dismisses whatever this field holds at click time.
     */
    private static Dialog dialog;

    public static boolean isAppInstalled(String pkg, Context context) {
        // A null or empty name is rejected without asking the package manager. Any other absent
        // package shows up as NameNotFoundException and also yields false.
        if (pkg == null || "".equals(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(pkg, 8192);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    private static void requestInstall(String apkPath, Context context) {
        // When the package installer is not supported, the user confirms in a dialog whose install
        // button then calls startSystemInstall. Otherwise the installer starts at once.
        if (!EnvironmentUtils.isPackageInstallerSupported()) {
            showInstallDialog(apkPath, context);
        } else {
            startSystemInstall(apkPath, context);
        }
    }

    private static int getOfficeFileType(String filePath) {
        // Folds FileMetaUtils' file-type codes into the small range sent as the "file_type" extra;
        // for example, 403, 404 and 410 all become 3. Any unlisted code gives -1, which openFile
        // treats as no office target, so it builds no intent.
        int type = FileMetaUtils.getFileTypeCode(filePath);
        switch (type) {
            case 400:
                return 0;
            case 402:
                return 4;
            case 403:
            case 404:
            case 410:
                return 3;
            case 405:
            case 406:
            case 407:
                return 2;
            case 408:
            case 409:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Ranks a package name: the listed pairs give 4, 3 or 2, and an empty or unlisted name gives
     * -1.
     */
    public static int getPlayerPriority(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return -1;
        }
        switch (pkg) {
            case "com.android.bbkmusic":
            case "com.vivo.base.player":
                return 4;
            case "com.vivo.smartoffice":
            case "com.yozo.vivo.office":
                return 3;
            case "com.android.VideoPlayer":
            case "com.vivo.defaultPlayer":
                return 2;
            default:
                return -1;
        }
    }

    private static void startSystemInstall(String apkPath, Context context) {
        // The installer tip names the gallery only for the gallery APK path; every other path gets
        // the generic install string.
        String title = !apkPath.equals(GALLERY_APK_PATH)
                ? context.getResources().getString(R.string.fc_install_app)
                : context.getResources().getString(R.string.open_way_gallery);
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("system_install", true);
        intent.putExtra("install_tip", title);
        intent.setDataAndType(Uri.fromFile(file),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
        context.startActivity(intent);
    }

    private static boolean fileExists(String filePath) {
        // Any exception from building or probing the File, such as from a null path, is swallowed
        // and reported as false.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void openFile(Context context, ItemEntity entity) {
        Intent intent = null;
        boolean mayThrowException = false;
        int fileType = -1;
        int type = entity.type;
        // The entity is put in FileEntityCache before any target is chosen, so it is added even
        // when the toast path runs.
        FileEntityCache.getInstance().addEntity(entity);
        // Type 2 uses the video player builders, type 3 the office ones and type 4 the audio ones.
        // Any other type leaves intent null and ends in the toast.
        if (type == 2) {
            if (isAppInstalled("com.vivo.defaultPlayer", context)) {
                intent = buildDefaultPlayerIntent(entity);
            } else {
                intent = buildVideoPlayerIntent(entity);
            }
        } else if (type == 3) {
            fileType = getOfficeFileType(entity.path);
            // The office order is: installed SmartOffice, then installed Yozo, then installing the
            // SmartOffice APK, then the Yozo APK. The install branches return before the start
            // block below. If no branch applies, intent stays null and the toast shows.
            if (-1 != fileType) {
                if (isAppInstalled("com.vivo.smartoffice", context)) {
                    intent = buildSmartOfficeIntent(entity, fileType);
                } else if (isAppInstalled("com.yozo.vivo.office", context)) {
                    // Marks that this first attempt targets the Yozo alias component, so that the
                    // catch block below can retry with the plain activity class.
                    mayThrowException = true;
                    intent = buildYozoOfficeIntent(entity, fileType, true);
                } else if (fileExists(SMART_OFFICE_APK_PATH)) {
                    XSpaceLog.logDebug(TAG, "smart office isPathExist");
                    requestInstall(SMART_OFFICE_APK_PATH, context);
                    return;
                } else if (fileExists(OFFICE_APK_PATH)) {
                    XSpaceLog.logDebug(TAG, "yozo office isPathExist");
                    requestInstall(OFFICE_APK_PATH, context);
                    return;
                }
            }
        } else if (type == 4) {
            if (isAppInstalled("com.android.bbkmusic", context)) {
                intent = buildMusicIntent(entity);
            } else {
                intent = buildBasePlayerIntent(entity);
            }
        }
        try {
            if (intent != null) {
                context.startActivity(intent);
            } else {
                ToastUtils.getInstance().showToastText(context, context.getResources().getString(R.string.fc_open_by_other_apk));
            }
        } catch (Exception e) {
            // A failed start is always logged. For the Yozo route with a valid fileType, the
            // intent is rebuilt with useAlias false and started once more, and a second failure is
            // only logged.
            XSpaceLog.logError(TAG, "error = " + e.getMessage()
                    + " ,needCatchException = " + mayThrowException);
            if (mayThrowException && -1 != fileType) {
                try {
                    Intent yozoIntent = buildYozoOfficeIntent(entity, fileType, false);
                    if (yozoIntent != null) {
                        context.startActivity(yozoIntent);
                    } else {
                        ToastUtils.getInstance().showToastText(context, context.getResources().getString(R.string.fc_open_by_other_apk));
                    }
                } catch (Exception e2) {
                    XSpaceLog.logError(TAG, "error = " + e.getMessage());
                }
            }
        }
    }

    /**
     * Builds the audio intent for the bbkmusic package. It has no data URI, only the provider
     * authority, the provider method name, a source tag and the song and artist names as extras.
     */
    private static Intent buildMusicIntent(ItemEntity entity) {
        Intent intent = new Intent();
        intent.setPackage("com.android.bbkmusic");
        intent.setAction("com.android.music.XSPACE_PLAY");
        intent.putExtra("provider", "content://com.vivo.xspace.dataprovider");
        intent.putExtra("method", "method_xspace_iso_file_fd_get");
        intent.putExtra("from", "com.vivo.xspace.open_hide_file");
        intent.putExtra("songName", entity.name);
        intent.putExtra("artistName", entity.artist);
        return intent;
    }

    /**
     * Uses the same action and extras as buildMusicIntent, aimed at the base player package that
     * openFile uses when bbkmusic is absent.
     */
    private static Intent buildBasePlayerIntent(ItemEntity entity) {
        Intent intent = new Intent();
        intent.setPackage("com.vivo.base.player");
        intent.setAction("com.android.music.XSPACE_PLAY");
        intent.putExtra("provider", "content://com.vivo.xspace.dataprovider");
        intent.putExtra("method", "method_xspace_iso_file_fd_get");
        intent.putExtra("from", "com.vivo.xspace.open_hide_file");
        intent.putExtra("songName", entity.name);
        intent.putExtra("artistName", entity.artist);
        return intent;
    }

    /**
     * useAlias picks the ".Alias" component on the first attempt and the plain AppFrameActivity
     * class on the retry; fileType comes from getOfficeFileType.
     */
    private static Intent buildYozoOfficeIntent(ItemEntity entity, int fileType, boolean useAlias) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.yozo.vivo.office",
                useAlias ? "com.yozo.office.AppFrameActivity.Alias"
                         : "com.yozo.office.AppFrameActivity");
        intent.putExtra("provider", "content://com.vivo.xspace.dataprovider");
        intent.putExtra("method", "method_xspace_iso_file_fd_get");
        intent.putExtra("from", "com.vivo.xspace.open_hide_file");
        intent.putExtra("from_xspace", true);
        intent.putExtra("Show_Other_Open", false);
        intent.putExtra("file_type", fileType);
        return intent;
    }

    private static Intent buildSmartOfficeIntent(ItemEntity entity, int fileType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.vivo.smartoffice",
                "com.vivo.smartoffice.reader.viewer.launch.LauncherActivity");
        intent.putExtra("provider", "content://com.vivo.xspace.dataprovider");
        intent.putExtra("method", "method_xspace_iso_file_fd_get");
        intent.putExtra("from", "com.vivo.xspace.open_hide_file");
        intent.putExtra("file_type", fileType);
        // On API 33 (TIRAMISU) and later, the intent also carries the MIME type FileMetaUtils
        // gives for the entity's path, with the data URI left null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String mime = FileMetaUtils.getMimeType(entity.path);
            XSpaceLog.logInfo(TAG, "openHiddenDocumentBySmartOffice: " + mime);
            intent.setDataAndType(null, mime);
        }
        return intent;
    }

    /**
     * The video intents target a fixed activity and carry only the provider extras;
     * buildVideoPlayerIntent does the same for the other player package.
     */
    private static Intent buildDefaultPlayerIntent(ItemEntity entity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.vivo.defaultPlayer",
                "com.vivo.defaultPlayer.SystemVideoPlayActivity");
        intent.putExtra("provider", "content://com.vivo.xspace.dataprovider");
        intent.putExtra("method", "method_xspace_iso_file_fd_get");
        intent.putExtra("from", "com.vivo.xspace.open_hide_file");
        return intent;
    }

    private static Intent buildVideoPlayerIntent(ItemEntity entity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.android.VideoPlayer",
                "com.android.VideoPlayer.MovieViewPublicActivity");
        intent.putExtra("provider", "content://com.vivo.xspace.dataprovider");
        intent.putExtra("method", "method_xspace_iso_file_fd_get");
        intent.putExtra("from", "com.vivo.xspace.open_hide_file");
        return intent;
    }

    public static void openGalleryOrInstall(Context context) {
        // Uses NetUtils.isPackageInstalled rather than isAppInstalled. When the gallery is already
        // installed, the method does nothing.
        if (!NetUtils.isPackageInstalled("com.vivo.gallery", context)) {
            VLog.d(TAG, "gallery need install");
            if (fileExists(GALLERY_APK_PATH)) {
                XSpaceLog.logDebug(TAG, "gallery-apk Exist");
                requestInstall(GALLERY_APK_PATH, context);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.open_way_none),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void openGalleryPrivacy(Context context, int sourceType, int index) {
        if (!isAppInstalled("com.vivo.gallery", context)) {
            if (fileExists(GALLERY_APK_PATH)) {
                XSpaceLog.logDebug(TAG, "gallery-apk Exist");
                requestInstall(GALLERY_APK_PATH, context);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.open_way_none),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Any exception from the scan lookup through startActivity is logged and not rethrown.
        try {
            ArrayList<Integer> idList = new ArrayList<>();
            // Takes the second field of FileScanHelper's result for category -10000 and this
            // sourceType, cast without a check to a list of entities.
            List<ItemEntity> entities = (List<ItemEntity>) FileScanHelper
                    .findEntityInCategory(-10000, sourceType).second;
            boolean isVideo = false;
            // ids_list keeps scan order, so position index in it is the tapped item. isVideo
            // reflects only that entity and stays false when index is out of range, for example
            // index 5 with 3 entities.
            for (int i = 0; i < entities.size(); i++) {
                idList.add(Integer.valueOf(entities.get(i).id));
                if (index == i) {
                    isVideo = entities.get(i).type == 2;
                }
            }
            Intent intent = new Intent("com.vivo.gallery.ACTION_VIEW_PRIVACY");
            intent.setPackage("com.vivo.gallery");
            intent.putExtra("xspace_file_check", true);
            intent.putExtra("from_privacy_isolation", true);
            intent.putExtra("isolation_source", sourceType);
            intent.putExtra("index_hint", index);
            intent.putExtra("index_is_video", isVideo);
            intent.putIntegerArrayListExtra("ids_list", idList);
            Bundle extra = new Bundle();
            // A new QualeVia binder is nested in a Bundle under "bundle_binder".
            extra.putBinder("bundle_binder", new QualeVia());
            intent.putExtra("extra_bundle", extra);
            intent.putExtra("isFromXspace", EnvironmentUtils.isDefaultHomeVirtualLauncher(context));
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // An Activity context starts for result with request code 2, while
            // openGalleryMultiSelect uses 1, so the caller's onActivityResult can tell them apart.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 2);
            } else {
                context.startActivity(intent);
            }
            VLog.i(TAG, "sourceType:" + sourceType + " ,index:" + index + " ,isVideo:" + isVideo);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "openViaGallery error:" + e.toString());
        }
    }

    public static void openGalleryMultiSelect(Context context, int sourceType, int index,
            boolean isMultiSelect, ArrayList<Integer> preSelectedIds) {
        if (!isAppInstalled("com.vivo.gallery", context)) {
            if (fileExists(GALLERY_APK_PATH)) {
                XSpaceLog.logDebug(TAG, "gallery-apk Exist");
                requestInstall(GALLERY_APK_PATH, context);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.open_way_none),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }
        try {
            ArrayList<Integer> idList = new ArrayList<>();
            List<ItemEntity> entities = (List<ItemEntity>) FileScanHelper
                    .findEntityInCategory(-10000, sourceType).second;
            boolean isVideo = false;
            for (int i = 0; i < entities.size(); i++) {
                idList.add(Integer.valueOf(entities.get(i).id));
                if (index == i) {
                    isVideo = entities.get(i).type == 2;
                }
            }
            Intent intent = new Intent("com.vivo.gallery.ACTION_VIEW_PRIVACY");
            intent.setPackage("com.vivo.gallery");
            intent.putExtra("xspace_file_check", true);
            intent.putExtra("from_privacy_isolation", true);
            intent.putExtra("isolation_source", sourceType);
            intent.putExtra("index_hint", index);
            intent.putExtra("index_is_video", isVideo);
            intent.putIntegerArrayListExtra("ids_list", idList);
            // selected_ids_list is sent only when at least one id is preselected, so null and
            // empty lists both leave it out.
            if (preSelectedIds != null && !preSelectedIds.isEmpty()) {
                intent.putIntegerArrayListExtra("selected_ids_list", preSelectedIds);
            }
            // Unlike openGalleryPrivacy, this adds the "get-multi" flag and the preselected ids,
            // and uses request code 1.
            intent.putExtra("get-multi", isMultiSelect);
            Bundle extra = new Bundle();
            extra.putBinder("bundle_binder", new QualeVia());
            intent.putExtra("extra_bundle", extra);
            intent.putExtra("isFromXspace", EnvironmentUtils.isDefaultHomeVirtualLauncher(context));
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 1);
            } else {
                context.startActivity(intent);
            }
            VLog.i(TAG, "sourceType:" + sourceType + " ,index:" + index + " ,isVideo:" + isVideo);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "openViaGallery error:" + e.toString());
        }
    }


    private static void showInstallDialog(final String apkPath, final Context context) {
        // A still-visible earlier dialog is dismissed and cleared first, so the static field
        // tracks only the newest one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        o_2 builder = new o_2(context, -2);
        n_2.q(true);
        String appName = CommonUtils.getAppNameByApkPath(apkPath);
        builder.n(context.getResources().getString(R.string.install_content_with_name, appName));
        builder.e(context.getResources().getString(R.string.fc_install_app));
        // The listener registered with the fc_install label starts the system install with the
        // same path and context.
        builder.i(R.string.fc_install, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileOpenUtils.startSystemInstall(apkPath, context);
            }
        });
        builder.g(R.string.fc_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the static field, which holds this dialog unless a later
                // showInstallDialog call has replaced it.
                FileOpenUtils.dialog.dismiss();
            }
        });
        dialog = builder.a();
        // The dialog closes only from its buttons: outside taps and the back key are ignored, and
        // the window behind it dims to 0.4.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.4f);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onShow(DialogInterface dialog) {
                // The restyling runs after show, when getButton can return the buttons, and only
                // if the built dialog is an AlertDialog. The positive button gets a background,
                // text colors and weight 700; the negative button gets text colors and weight 600.
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button button = alertDialog.getButton(
                            DialogInterface.BUTTON_POSITIVE);
                    button.setBackground(context.getResources().getDrawable(
                            R.drawable.torviria_dialog_btn_text_bg_vigour_rom13_0, null));
                    button.setTextColor(context.getResources().getColorStateList(
                            R.color.torviria_dialog_btn_text_color_rom13_0, null));
                    button.getPaint().setFontVariationSettings("'wght' 700");
                    TextView textView = alertDialog.getButton(
                            DialogInterface.BUTTON_NEGATIVE);
                    textView.setTextColor(context.getResources().getColorStateList(
                            R.color.torviria_dialog_negative_button_text_color_rom13_0, null));
                    textView.getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });
        dialog.show();
    }
}

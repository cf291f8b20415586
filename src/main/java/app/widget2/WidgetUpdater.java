/*
 * Builds the RemoteViews for the app's home-screen widgets and pushes them through
 * AppWidgetManager, with one method per widget provider; update() refreshes them in turn. A lazily
 * created singleton holds the application context and the manager. Each method picks a layout and
 * wires click targets to PendingIntents. For the file-safe and security-setting widgets, the
 * target depends on mirror mode, a stored secret password and the face-detection setting. Each
 * method sets fonts and colors through bundle calls on views and then replaces the provider's
 * views. The statistics widget reads its size on a new named thread, while the other methods run
 * on the caller's thread.
 */
package app.widget2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.vivo.xspace.R;
import com.vivo.xspace.appwidget.FileSafeAppWidgetProvider;
import com.vivo.xspace.appwidget.FileStatisticsAppWidgetProvider;
import com.vivo.xspace.appwidget.NewOsMoveInWidgetProvider;
import com.vivo.xspace.appwidget.NewOsMoveOutWidgetProvider;
import com.vivo.xspace.appwidget.NewOsTimeWidgetProvider;
import com.vivo.xspace.appwidget.SecuritySettingAppWidgetProvider;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.filecheck.space.StorageManager2;
import com.vivo.xspace.utils.SizeResult;

import java.util.Locale;

import app.compat.util.AccessibilityUtils;
import app.compat.util.EnvironmentUtils;
import app.compat.util.SecureSettings;
import app.compat.util.ThreadPools;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;
import app.compat.util.XSpaceUtils;

import org.json.JSONObject;

import vivo.util.VLog;

public class WidgetUpdater {
  private static final String TAG = "UpdateWidgetManager";
  /**
   * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
   * threads.
   */
  private static volatile WidgetUpdater instance = null;
  private Context context;
  private AppWidgetManager appWidgetManager;

  /**
   * Only the context passed on the first call is kept, and later arguments are ignored. Update
   * methods build views and PendingIntents with their own context, while the stored one supplies
   * the time widget's colors and component.
   */
  public static WidgetUpdater getInstance(Context context) {
    if (instance == null) {
      synchronized (WidgetUpdater.class) {
        if (instance == null) {
          instance = new WidgetUpdater(context);
        }
      }
    }
    return instance;
  }

  /**
   * Prefers the application context so the singleton does not hold a shorter-lived context, and
   * falls back to the given one when there is none.
   */
  private WidgetUpdater(Context context) {
    if (context.getApplicationContext() != null) {
      this.context = context.getApplicationContext();
    } else {
      this.context = context;
    }
    initAppWidgetManager();
  }

  private void initAppWidgetManager() {
    appWidgetManager = (AppWidgetManager) context.getSystemService(Context.APPWIDGET_SERVICE);
  }

  /**
   * Used when mirror mode is off and no secret password exists; it carries fixed extras for a
   * source and two secret-setting flags.
   */
  private Intent createVerifyIntent() {
    Intent intent = new Intent();
    intent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
    intent.setPackage("com.vivo.xspace");
    intent.putExtra("from_source", "12");
    intent.putExtra("entrance_set_secret", true);
    intent.putExtra("set_secret_from_inner", true);
    return intent;
  }

  /**
   * Callers add their own from_widget extra so each widget's request can be told apart.
   */
  private Intent createFaceDetectIntent() {
    Intent intent = new Intent("com.vivo.xspace.action.APP_LAUNCH_FACE_DETECT_PAGE");
    intent.setPackage("com.vivo.xspace");
    return intent;
  }

  private Intent createSecuritySettingIntent() {
    Intent intent =
      new Intent("com.vivo.xspace.action.SECURITY_SETTING_WIDGET_TRANSIT");
    intent.setPackage("com.vivo.xspace");
    return intent;
  }

  /**
   * Rebuilds every widget this updater knows.
   */
  public void update(Context context) {
    updateFileSafeWidget(context);
    updateFileStatisticsWidget(context);
    updateNewOsAppWidget(context, 1);
    updateNewOsAppWidget(context, 2);
    updateSecuritySettingWidget(context);
    updateTimeWidget(context, "");
  }

  public void updateFileSafeWidget(Context context) {
    XSpaceLog.logDebug(TAG, "updateFileSafeWidget");
    // Where isPfManageSupported holds, the layout with a merged picture/video slot and an audio
    // slot is used instead.
    if (EnvironmentUtils.isPfManageSupported(context)) {
      updateFileSafeWidgetForOS25(context);
      return;
    }
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
      R.layout.app_widget_size2x2_filesafe);
    remoteViews.setViewVisibility(R.id.iv_file, View.VISIBLE);
    remoteViews.setViewVisibility(R.id.iv_file_os25, View.GONE);

    Intent intentPic;
    Intent intentVideo;
    Intent intentDoc;
    Intent intentOther;
    boolean isSecretPwdExist = SecureSettings.hasSecretPassword(context);
    // Mirror mode and an existing password lead to the same targets: face detection when enabled,
    // otherwise jump codes 1 to 4. With neither, every slot opens the verify page. For example,
    // mirror mode off, a password set and face detection off send the document slot to jump code
    // 3.
    if (EnvironmentUtils.mirrorFlag) {
      if (XSpaceSPUtils.isFaceDetectEnable(context)) {
        intentPic = createFaceDetectIntent();
        intentPic.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_PIC");
        intentVideo = createFaceDetectIntent();
        intentVideo.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_VIDEO");
        intentDoc = createFaceDetectIntent();
        intentDoc.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_DOC");
        intentOther = createFaceDetectIntent();
        intentOther.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_OTHER");
      } else {
        intentPic = XSpaceUtils.createOpenXSpaceIntentForJump(1);
        intentVideo = XSpaceUtils.createOpenXSpaceIntentForJump(2);
        intentDoc = XSpaceUtils.createOpenXSpaceIntentForJump(3);
        intentOther = XSpaceUtils.createOpenXSpaceIntentForJump(4);
      }
    } else if (isSecretPwdExist) {
      if (XSpaceSPUtils.isFaceDetectEnable(context)) {
        intentPic = createFaceDetectIntent();
        intentPic.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_PIC");
        intentVideo = createFaceDetectIntent();
        intentVideo.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_VIDEO");
        intentDoc = createFaceDetectIntent();
        intentDoc.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_DOC");
        intentOther = createFaceDetectIntent();
        intentOther.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_OTHER");
      } else {
        intentPic = XSpaceUtils.createOpenXSpaceIntentForJump(1);
        intentVideo = XSpaceUtils.createOpenXSpaceIntentForJump(2);
        intentDoc = XSpaceUtils.createOpenXSpaceIntentForJump(3);
        intentOther = XSpaceUtils.createOpenXSpaceIntentForJump(4);
      }
    } else {
      intentPic = createVerifyIntent();
      intentVideo = createVerifyIntent();
      intentDoc = createVerifyIntent();
      intentOther = createVerifyIntent();
    }
    // isFromXspace is added after the branch so every target carries it. Request codes 1 to 4 keep
    // the four PendingIntents apart, because the system matches them by request code and intent
    // filter, not by extras. With FLAG_UPDATE_CURRENT, an existing match only has its extras
    // replaced.
    intentPic.putExtra("isFromXspace", true);
    remoteViews.setOnClickPendingIntent(R.id.picLinearLayout,
      PendingIntent.getActivity(context, 1, intentPic, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

    intentVideo.putExtra("isFromXspace", true);
    remoteViews.setOnClickPendingIntent(R.id.videoLinearLayout,
      PendingIntent.getActivity(context, 2, intentVideo, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

    intentDoc.putExtra("isFromXspace", true);
    remoteViews.setOnClickPendingIntent(R.id.docLinearLayout,
      PendingIntent.getActivity(context, 3, intentDoc, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

    intentOther.putExtra("isFromXspace", true);
    remoteViews.setOnClickPendingIntent(R.id.otherLinearLayout,
      PendingIntent.getActivity(context, 4, intentOther, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

    // Updating by ComponentName replaces the views of every placed instance of this provider.
    ComponentName provider = new ComponentName(context, FileSafeAppWidgetProvider.class);
    appWidgetManager.updateAppWidget(provider, remoteViews);
  }

  public void updateFileSafeWidgetForOS25(Context context) {
    XSpaceLog.logDebug(TAG, "updateFileSafeWidgetForOS25");
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
      R.layout.app_widget_size2x2_filesafe);
    // The same layout is reused; only the icon pair is swapped relative to the older branch.
    remoteViews.setViewVisibility(R.id.iv_file, View.GONE);
    remoteViews.setViewVisibility(R.id.iv_file_os25, View.VISIBLE);

    Intent intentPicVideo;
    Intent intentAudio;
    Intent intentDoc;
    Intent intentOther;
    boolean isSecretPwdExist = SecureSettings.hasSecretPassword(context);
    // Without face detection, mirror mode maps picture/video, audio, document and other to jump
    // codes 1, 2, 3 and 4, while the password branch uses 6, 7, 3 and 4.
    if (EnvironmentUtils.mirrorFlag) {
      if (XSpaceSPUtils.isFaceDetectEnable(context)) {
        intentPicVideo = createFaceDetectIntent();
        intentPicVideo.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_PIC_VIDEO");
        intentDoc = createFaceDetectIntent();
        intentDoc.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_DOC");
        intentAudio = createFaceDetectIntent();
        intentAudio.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_AUDIO");
        intentOther = createFaceDetectIntent();
        intentOther.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_OTHER");
      } else {
        intentPicVideo = XSpaceUtils.createOpenXSpaceIntentForJump(1);
        intentDoc = XSpaceUtils.createOpenXSpaceIntentForJump(3);
        intentAudio = XSpaceUtils.createOpenXSpaceIntentForJump(2);
        intentOther = XSpaceUtils.createOpenXSpaceIntentForJump(4);
      }
    } else if (isSecretPwdExist) {
      if (XSpaceSPUtils.isFaceDetectEnable(context)) {
        intentPicVideo = createFaceDetectIntent();
        intentPicVideo.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_PIC_VIDEO");
        intentDoc = createFaceDetectIntent();
        intentDoc.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_DOC");
        intentAudio = createFaceDetectIntent();
        intentAudio.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_AUDIO");
        intentOther = createFaceDetectIntent();
        intentOther.putExtra("from_widget", "FILE_SAFE_WIDGET_TYPE_OTHER");
      } else {
        intentPicVideo = XSpaceUtils.createOpenXSpaceIntentForJump(6);
        intentAudio = XSpaceUtils.createOpenXSpaceIntentForJump(7);
        intentDoc = XSpaceUtils.createOpenXSpaceIntentForJump(3);
        intentOther = XSpaceUtils.createOpenXSpaceIntentForJump(4);
      }
    } else {
      intentPicVideo = createVerifyIntent();
      intentAudio = createVerifyIntent();
      intentDoc = createVerifyIntent();
      intentOther = createVerifyIntent();
    }
    // Request codes 6 and 7 are used only here, while 3 and 4 are the same codes the older layout
    // uses for its document and other slots.
    int xSpaceWidgetFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    intentPicVideo.putExtra("isFromXspace", true);
    remoteViews.setOnClickPendingIntent(R.id.margePicVideLL,
      PendingIntent.getActivity(context, 6, intentPicVideo, xSpaceWidgetFlag));

    intentAudio.putExtra("isFromXspace", true);
    remoteViews.setOnClickPendingIntent(R.id.audioLL,
      PendingIntent.getActivity(context, 7, intentAudio, xSpaceWidgetFlag));

    intentDoc.putExtra("isFromXspace", true);
    remoteViews.setOnClickPendingIntent(R.id.docLL,
      PendingIntent.getActivity(context, 3, intentDoc, xSpaceWidgetFlag));

    intentOther.putExtra("isFromXspace", true);
    remoteViews.setOnClickPendingIntent(R.id.otherLL,
      PendingIntent.getActivity(context, 4, intentOther, xSpaceWidgetFlag));

    // Content descriptions are set only while TalkBack is on, each formatted as the file-safe
    // label, a dash and the category label.
    if (AccessibilityUtils.isTalkBackEnabled()) {
      String showString = String.format("%s-%s", context.getString(R.string.file_safe),
        context.getString(R.string.xspace_file_photo));
      remoteViews.setContentDescription(R.id.margePicVideLL, showString);
      showString = String.format("%s-%s", context.getString(R.string.file_safe),
        context.getString(R.string.xspace_file_doc));
      remoteViews.setContentDescription(R.id.docLL, showString);
      showString = String.format("%s-%s", context.getString(R.string.file_safe),
        context.getString(R.string.xspace_file_audio));
      remoteViews.setContentDescription(R.id.audioLL, showString);
      showString = String.format("%s-%s", context.getString(R.string.file_safe),
        context.getString(R.string.xspace_file_other));
      remoteViews.setContentDescription(R.id.otherLL, showString);
    }
    ComponentName provider = new ComponentName(context, FileSafeAppWidgetProvider.class);
    appWidgetManager.updateAppWidget(provider, remoteViews);
  }

  public void updateFileStatisticsWidget(final Context context) {
    XSpaceLog.logDebug(TAG, "updateFileStatisticsWidget");
    final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
      R.layout.app_widget_size2x2_filestatistics);
    // A fresh thread is started on each call. An exception there is only logged and leaves the
    // widget unchanged. The RemoteViews is created on the caller's thread and filled in on the
    // worker.
    ThreadPools.optionalNamedThreadFactory("xspace-getSizeFromFileManager")
      .newThread(new Runnable() {
        @Override
        public void run() {
          try {
            updateFileStatisticsWidgetSync(context, remoteViews);
          } catch (Exception e) {
            XSpaceLog.logError(TAG, "updateFileStatisticsWidgetAsync failed: " + e);
          }
        }
      }).start();
  }

  private void updateFileStatisticsWidgetSync(Context context, RemoteViews remoteViews) {
    if (context == null || remoteViews == null) {
      return;
    }

    boolean dataSizeValid;
    // On this branch only the size under key 7 of computeDefaultSizes is checked and reported, and
    // no widget views are pushed.
    if (EnvironmentUtils.isFtRom141Plus) {
      long xspace = StorageManager2.getInstance(context).computeDefaultSizes().get(7, 0L);
      dataSizeValid = xspace > 0;
      if (!dataSizeValid) {
        XSpaceLog.logDebug(TAG, "above 14.1 updateFileStatisticsWidget >> sizeResult is null");
      }
    } else {
      SizeResult sizeResult = XSpaceUtils.getSizeFromFileManager(context);
      if (sizeResult == null) {
        XSpaceLog.logDebug(TAG, "below 14.1 updateFileStatisticsWidget >> sizeResult is null");
        return;
      }
      // A used size of 0 still updates the widget but is reported as invalid.
      dataSizeValid = sizeResult.usedSize > 0;
      Bundle extras = new Bundle();
      extras.putSerializable("sizeResult", sizeResult);
      // The view with this id receives the serialized SizeResult through its
      // setStatisticsInfoWithAnimByRemote method, so that view renders the figures.
      remoteViews.setBundle(R.id.layout_filestatistics, "setStatisticsInfoWithAnimByRemote", extras);

      ComponentName provider = new ComponentName(context, FileStatisticsAppWidgetProvider.class);
      Intent intent = XSpaceUtils.createOpenXSpaceIntent();
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 5,
        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      remoteViews.setOnClickPendingIntent(R.id.layout_filestatistics, pendingIntent);
      if (AccessibilityUtils.isTalkBackEnabled()) {
        // With showSize "1.2" and showUnit "GB", this yields "<title>-<summary>1.2GB".
        String content = String.format("%s-%s", context.getString(R.string.xspace_file_safe_title),
          context.getString(R.string.used_size_summary)) + sizeResult.showSize + sizeResult.showUnit;
        remoteViews.setContentDescription(R.id.layout_filestatistics, content);
      }
      appWidgetManager.updateAppWidget(provider, remoteViews);
    }
    // Reached on both branches, except when SizeResult is null on the older branch, which returns
    // before reporting.
    VCodeEventUtils.reportFileStatistics(context, dataSizeValid);
  }

  /**
   * Value 1 selects the move-in provider and 2 the move-out provider. Request code widget + 7
   * gives 8 or 9. Any other value builds nothing and updates no widget.
   */
  public void updateNewOsAppWidget(Context context, int widget) {
    XSpaceLog.logDebug(TAG, "updateNewOsAppWidget type: " + widget);
    Intent intent = createFaceDetectIntent();
    intent.putExtra("from_widget", "MOVE_IN_OR_TO_FILE_WIDGET");
    intent.putExtra("widget_come_to", widget);
    PendingIntent contentIntent = PendingIntent.getActivity(context, widget + 7, intent,
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    RemoteViews remoteViews = null;
    ComponentName componentName = null;
    /**
     * 加粗字体（wght 600）
     */
    Bundle boldModeBundle = new Bundle();
    // Both bundles go to the text views' textViewRemoteMethod with a method name and typeface
    // path. Only the title bundle adds a weight variation, so subtitles use the font's default
    // weight.
    boldModeBundle.putString("method", "setTypeface");
    boldModeBundle.putString("typeface_path", "system/fonts/DroidSansFallbackMonster.ttf");
    boldModeBundle.putString("font_variation_settings", "'wght' 600");

    /**
     * 普通字体
     */
    Bundle medium = new Bundle();
    medium.putString("method", "setTypeface");
    medium.putString("typeface_path", "system/fonts/DroidSansFallbackMonster.ttf");

    // The round layout is used when supported, otherwise the big one. Both must contain
    // widget_button_layout and the title and subtitle ids used below.
    boolean isNewLayout = EnvironmentUtils.isNewLayoutSupported();
    switch (widget) {
      case 1:
        componentName = new ComponentName(context, NewOsMoveInWidgetProvider.class);
        if (isNewLayout) {
          remoteViews = new RemoteViews(context.getPackageName(),
              R.layout.app_widget_new_os_move_in_round);
        } else {
          remoteViews = new RemoteViews(context.getPackageName(),
              R.layout.app_widget_new_os_move_in_big);
        }
        remoteViews.setOnClickPendingIntent(R.id.widget_button_layout,
            contentIntent);

        remoteViews.setBundle(R.id.move_in_title, "textViewRemoteMethod", boldModeBundle);
        remoteViews.setBundle(R.id.move_in_subtitle, "textViewRemoteMethod", medium);
        break;
      case 2:
        componentName = new ComponentName(context, NewOsMoveOutWidgetProvider.class);
        if (isNewLayout) {
          remoteViews = new RemoteViews(context.getPackageName(),
              R.layout.app_widget_new_os_move_out_round);
        } else {
          remoteViews = new RemoteViews(context.getPackageName(),
              R.layout.app_widget_new_os_move_out_big);
        }
        remoteViews.setOnClickPendingIntent(R.id.widget_button_layout,
            contentIntent);

        remoteViews.setBundle(R.id.move_out_title, "textViewRemoteMethod", boldModeBundle);
        remoteViews.setBundle(R.id.move_out_subtitle, "textViewRemoteMethod", medium);
        break;
      default:
    }
    if (remoteViews != null && componentName != null) {
      appWidgetManager.updateAppWidget(componentName, remoteViews);
    }
  }

  public void updateSecuritySettingWidget(Context context) {
    XSpaceLog.logDebug(TAG, "updateSecuritySettingWidget");
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
        R.layout.app_widget_size4x1_security_setting);
    ComponentName provider = new ComponentName(context, SecuritySettingAppWidgetProvider.class);
    Intent intent;
    // When face detection is enabled, it is opened first and tagged with this widget. Otherwise
    // the settings transit action opens directly. Request code 1001 keeps this PendingIntent apart
    // from the other widgets.
    if (XSpaceSPUtils.isFaceDetectEnable(context)) {
      intent = createFaceDetectIntent();
      intent.putExtra("from_widget", "SECURITY_SETTING_WIDGET");
    } else {
      intent = createSecuritySettingIntent();
    }
    remoteViews.setOnClickPendingIntent(R.id.security_app_widget_root_rl,
        PendingIntent.getActivity(context,
            1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    appWidgetManager.updateAppWidget(provider, remoteViews);
  }

  /**
   * An empty text_style reads the saved wallpaper flag from the provider. JSON with a text_style
   * key saves a new flag, where 0 means a white wallpaper and any other value, or one that is not
   * a number, means not white. For example, {"text_style":0} stores and uses white. JSON without
   * the key falls back to reading the saved flag.
   */
  public void updateTimeWidget(Context context, String text_style) {
    VLog.d(TAG, "on UpdateTimeWidget begin");
    // Any failure, such as invalid JSON or a failed provider call, is caught and logged, and the
    // widget is left unchanged.
    try {
      boolean isWallPaperWhite = false;
      if (TextUtils.isEmpty(text_style)) {
        Bundle bundleSp = new Bundle();
        bundleSp.putBoolean("save_action", false);
        Bundle spBundle = context.getContentResolver().call(
                Uri.parse("content://com.vivo.xspace.dataprovider"), "method_wallpaper_action", null, bundleSp);
        isWallPaperWhite = spBundle.getBoolean("wallpaper_white", false);
      } else {
        JSONObject swTimeJSONObject = new JSONObject(text_style);
        if (swTimeJSONObject.has(SW_TEXT_STYLE)) {
          int statusBar = swTimeJSONObject.optInt(SW_TEXT_STYLE, 2);
          isWallPaperWhite = (statusBar == 0);
          Bundle bundleSp = new Bundle();
          bundleSp.putBoolean("save_action", true);
          bundleSp.putBoolean("wallpaper_white", isWallPaperWhite);
          context.getContentResolver().call(
            Uri.parse("content://com.vivo.xspace.dataprovider"), "method_wallpaper_action", null, bundleSp);
        } else {
          Bundle bundleSp = new Bundle();
          bundleSp.putBoolean("save_action", false);
          Bundle spBundle = context.getContentResolver().call(
                  Uri.parse("content://com.vivo.xspace.dataprovider"), "method_wallpaper_action", null, bundleSp);
          isWallPaperWhite = spBundle.getBoolean("wallpaper_white", false);
        }
      }
      RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
        R.layout.app_widget_size2x2_time);
      // A white wallpaper gets the dark color and any other wallpaper the light one, applied to
      // both date and time.
      if (isWallPaperWhite) {
        remoteViews.setTextColor(R.id.time_date, this.context.getColor(R.color.systemFillColorTertiaryDark));
        remoteViews.setTextColor(R.id.time_time, this.context.getColor(R.color.systemFillColorTertiaryDark));
      } else {
        remoteViews.setTextColor(R.id.time_date, this.context.getColor(R.color.systemFillColorTertiaryLight));
        remoteViews.setTextColor(R.id.time_time, this.context.getColor(R.color.systemFillColorTertiaryLight));
      }
      Bundle medium_monster_bundle = new Bundle();
      medium_monster_bundle.putString("method", "setTypeface");
      medium_monster_bundle.putString("typeface_path",
        "system/fonts/DroidSansFallbackMonster.ttf");
      medium_monster_bundle.putString("font_variation_settings",
        "'wght' 500");

      Bundle regular_monster_bundle = new Bundle();
      regular_monster_bundle.putString("method", "setTypeface");
      regular_monster_bundle.putString("typeface_path",
        "system/fonts/vivoSansClock-Light.ttf");
      regular_monster_bundle.putString("font_variation_settings",
        "'wght' 400");

      // The date gets the bundle with weight 400 on its own typeface path, and the time gets the
      // one with weight 500.
      remoteViews.setBundle(R.id.time_date, "textViewRemoteMethod",
        regular_monster_bundle);
      remoteViews.setBundle(R.id.time_time, "textViewRemoteMethod",
        medium_monster_bundle);
     // The same pattern is set for both 12-hour and 24-hour modes, so the clock view shows it
     // whatever the system's hour setting is.
     remoteViews.setCharSequence(R.id.time_time, "setFormat12Hour", getTimeFormatPattern());
     remoteViews.setCharSequence(R.id.time_time, "setFormat24Hour", getTimeFormatPattern());
     ComponentName provider = new ComponentName(this.context, NewOsTimeWidgetProvider.class);
     appWidgetManager.updateAppWidget(provider, remoteViews);
    } catch (Exception e) {
      VLog.e(TAG, "update time widget failure :" + e);
    }
  }

  private static final String SW_TEXT_STYLE = "text_style";

  /**
   * Chinese uses a fixed resource pattern. Other languages get the locale's best ordering of
   * weekday, abbreviated month name and day of month.
   */
  private String getTimeFormatPattern() {
    if (UiUtils.isChineseLanguage()) {
      return context.getString(R.string.time_full_format_pattern);
    } else {
      return DateFormat.getBestDateTimePattern(Locale.getDefault(),
        "eeeMMMd");
    }
  }
}

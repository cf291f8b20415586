/*
 * Shows and tracks the status-bar notifications for file moves into and out of the space, driven
 * through a binder callback returned by getMoveInOutNotificationService. A caller's start creates
 * a ProcessNotification keyed by a random UUID, updateProgress rewrites it, and complete swaps it
 * for a MoveResultNotification keyed by its notification ID. Both kinds live in two shared maps,
 * post into one group whose summary is cancelled once both maps are empty, and are shown only when
 * the app is initialized or the source is allowed. Cancel and delete taps come back as broadcasts
 * of one package-scoped action to a receiver registered when the object is first used.
 */
package com.vivo.xspace.common.data

import aidl.MoveProcessController
import aidl.MoveProcessHandle
import aidl.NotifyManager
import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.RemoteCallback
import android.os.UserHandle
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.torviria.core.utils.VStringUtils
import com.vivo.xspace.R
import com.vivo.xspace.XSpaceApp
import com.vivo.xspace.common.data.utils.UserHandleUtils
import com.vivo.xspace.common.data.utils.getPendingActivityAsUser
import com.vivo.xspace.common.data.utils.getPluralsResId
import com.vivo.xspace.common.data.utils.getPluralsStringOrEmpty
import com.vivo.xspace.common.data.utils.getStringOrEmpty
import com.vivo.xspace.common.data.utils.getStringResId
import com.vivo.xspace.common.data.utils.ofUserHandle
import com.vivo.xspace.ui.provide.MoveInOutProcessDialogActivity
import com.vivo.xspace.ui.provide.PermissionRequestActivity
import app.compat.util.ReflectionUtils
import app.compat.util.VersionUtils
import app.filecleaner.FileMetaUtils
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.fileutil.ProfileUserUtils
import startup.AppInitializer
import vivo.util.VLog

@SuppressLint("UnspecifiedRegisterReceiverFlag")
object XSpaceMoveInOutNotificationManager {
    private const val TAG = "XSpaceMoveInOutService"

    // --- ID / Channel 常量 ---
    private const val CHANNEL_ID = "com.vivo.xspace.servercontrol"
    private const val CHANNEL_NAME = "x_space"
    private const val GROUP_ID = CHANNEL_ID
    /**
     * Summary notification ID; requestCodeCounter starts at 1000, so counter-issued IDs stay clear
     * of 999 until the counter wraps.
     */
    private const val NOTIFY_GROUP_ID = 999

    // --- Intent action ---
    private const val MOVE_IN_OUT_NOTIFICATION_ACTION_OP =
        "com.vivo.xspace.action.MOVE_IN_OUT_NOTIFICATION_ACTION_OP"

    /**
     * Only this source gets the tap-to-open dialog on progress and the built verify-page jump on
     * results, and it is the sole entry in allowedSources.
     */
    private const val FROM_SOURCE_SMART_SHOT = "23"
    private const val MOVE_IN = 1

    /**
     * A source listed here may show notifications even before AppInitializer reports the app
     * initialized.
     */
    private val allowedSources = listOf(
        FROM_SOURCE_SMART_SHOT
    )

    // 请求码与通知 ID 计数
    private val requestCodeCounter = AtomicInteger(1000)

    /**
     * One in-flight move's progress notification; fields hold the latest counts and texts so
     * refreshProgress can repost them, and builder/notificationManager stay null until the first
     * successful show.
     */
    private class ProcessNotification(
        private val notifyKey: String,
        private var totalCount: Int,
        private var doneCount: Int,
        private var notifyTitle: String?,
        private var progressText: String?,
        val from: String,
        private val locationType: Int,
        val moveInOrOut: Int,
        private val notifyId: Int,
        private val extras: Bundle?,
    ) {
        private val context: Context = XSpaceApp.getAppContext()
        private var notificationManager: NotificationManagerCompat? = null
        private var builder: NotificationCompat.Builder? = null
        // Set by showProgressNotification and never cleared, so onStateChanged refreshes rather
        // than rebuilds once posted, even after a cancel.
        private var shown = false
        // Handle handed over by the progress dialog's controller; it receives onUpdate on each
        // posted update and complete when the notification is cancelled.
        private var listener: MoveProcessHandle? = null

        // --- 工具方法：统一标题/文案获取 ---
        private val defaultTitle: String
            get() = if (moveInOrOut == MOVE_IN) {
                getText(R.string.xspace_move_in_file_notification_progress_title)
            } else {
                getText(R.string.xspace_move_out_file_notification_progress_title)
            }

        // Formats the string resource with the given arguments against the application context.
        private fun getText(@StringRes resId: Int, vararg args: Any?): String {
            return context.getString(resId, *args)
        }

        // Called before every progress post; recreating a channel with the same ID and importance
        // leaves the existing channel in place.
        private fun createChannel(channelId: String, channelName: String) {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        // Builds the tap target for smart-shot move-in progress: a dialog activity that can
        // control the move and report a user cancel.
        private fun createDialogIntent(
            title: String,
            totalSize: Int,
            extra: Bundle?
        ): PendingIntent {
            // The dialog calls back with a MoveProcessHandle; keeping it as listener is what links
            // later updateProgress and cancelNotification calls to the dialog.
            val processListener = object : MoveProcessController.Stub() {
                override fun onProcessHandle(handle: MoveProcessHandle?) {
                    this@ProcessNotification.listener = handle
                    try {
                        // Errors from start are swallowed so a failing remote handle does not
                        // break the caller's binder thread.
                        handle?.start()
                    } catch (e: Throwable) {
                        // ignore
                    }
                }
            }

            // Missing ID becomes an empty string rather than null.
            val xId = extra?.getString("key_x_space_unique_id") ?: ""

            // NEW_TASK is needed because the activity is started from the application context via
            // the notification; CLEAR_TASK replaces any earlier dialog task.
            val intent = MoveInOutProcessDialogActivity.createIntent(
                title,
                totalSize,
                processListener,
                xId,
                RemoteCallback(
                    object : RemoteCallback.OnResultListener {
                        override fun onResult(result: Bundle?) {
                            val actionOp = result?.getString("actionOp")
                            // Only a "cancel" result is forwarded; it is rebroadcast to this
                            // package with the original extras so actionReceiver handles it like
                            // the notification's cancel button.
                            if ("cancel" == actionOp) {
                                XSpaceApp.getAppContext().sendBroadcast(
                                    Intent(MOVE_IN_OUT_NOTIFICATION_ACTION_OP).apply {
                                        setPackage(XSpaceApp.getAppContext().packageName)
                                        putExtra("actionName", actionOp)
                                        extra?.let { putExtras(it) }
                                    }
                                )
                            }
                        }
                    })
            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

            // Android 12 requires each PendingIntent to declare mutability; UPDATE_CURRENT lets a
            // reused intent take the newest extras.
            val flags =
                if (VersionUtils.isAtLeastAndroid12()) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else PendingIntent.FLAG_UPDATE_CURRENT
            return PendingIntent.getActivity(
                XSpaceApp.getAppContext(),
                requestCodeCounter.getAndIncrement(),
                intent,
                flags
            )
        }

        // Posts the ongoing group summary under the fixed ID 999; reposting it for every progress
        // notification simply replaces it.
        private fun showGroupSummary(notificationManager: NotificationManagerCompat) {
            val subBuilder = NotificationCompat.Builder(XSpaceApp.getAppContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.xspace_status_bar_icon)
            val extras = Bundle().apply {
                putInt("vivo.summaryIconRes", R.drawable.xspace_notification_icon)
            }
            val summaryNotify = subBuilder.setExtras(extras)
                .setGroup(GROUP_ID)
                .setStyle(NotificationCompat.InboxStyle())
                .setGroupSummary(true)
                .setOngoing(true)
                .build()

            notificationManager.notify(NOTIFY_GROUP_ID, summaryNotify)
            VLog.i(TAG, "XSpaceMoveInOutProcessNotification#showNotificationGroupSummary")
        }

        // Reposts the stored state without extras, so the dialog listener gets onUpdate with null
        // extras on refresh.
        private fun refreshProgress() {
            updateProgress(totalCount, doneCount, notifyTitle, progressText, null)
        }

        // Does nothing to the status bar if never shown, since notificationManager is still null,
        // but still tells any dialog handle the move is complete, ignoring its errors.
        fun cancelNotification() {
            notificationManager?.cancel(notifyId)
            runCatching { listener?.complete() }
        }

        // canShowNow or an allowed source decides visibility; otherwise the notification is
        // cancelled while its entry stays in processNotifications for a later refresh.
        fun onStateChanged(canShowNow: Boolean) {
            if (canShowNow || isSourceAllowed(from)) {
                if (shown) {
                    refreshProgress()
                } else {
                    showProgressNotification()
                }
            } else {
                cancelNotification()
            }
        }

        fun showProgressNotification() {
            // Returning here leaves shown false and builder null, so later updateProgress calls
            // post nothing until onStateChanged shows it.
            if (!canShowNotification(from)) return

            createChannel(CHANNEL_ID, CHANNEL_NAME)

            // Percentage truncates toward zero, e.g. 3 of 8 done gives 0.375 × 100 = 37.5, shown
            // as 37.
            val progress = ((doneCount.toFloat() / totalCount.toFloat()) * 100).toInt()

            // Empty-or-null title falls back to the move-in or move-out default; empty text falls
            // back to "done/total", e.g. "3/8".
            val title = if (VStringUtils.isEmpty(notifyTitle)) defaultTitle else notifyTitle
            val textContent = if (VStringUtils.isEmpty(progressText)) {
                "$doneCount/$totalCount"
            } else progressText

            // A single-file move uses an indeterminate bar because per-file percentage would jump
            // from 0 to 100.
            val subBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(textContent)
                .setProgress(100, progress, totalCount == 1)
                .setSmallIcon(R.drawable.xspace_status_bar_icon)

            val extras = Bundle().apply {
                putInt("vivo.summaryIconRes", R.drawable.xspace_notification_icon)
            }

            val baseBuilder = subBuilder.setExtras(extras)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroup(GROUP_ID)
                .setAutoCancel(false)
                .setOngoing(true)

            // The dialog content intent is attached only for smart-shot move-ins; other progress
            // notifications have no tap action.
            if (FROM_SOURCE_SMART_SHOT == from &&
                MOVE_IN == moveInOrOut
            ) {
                val dialogTitle = if (notifyTitle.isNullOrEmpty()) defaultTitle else notifyTitle!!
                val contentIntent: PendingIntent = createDialogIntent(dialogTitle, totalCount, this.extras)
                baseBuilder.setContentIntent(contentIntent)
            }

            // The cancel button appears only for batches of two or more; its broadcast carries
            // notifyKey so the receiver can name the move being cancelled.
            if (totalCount > 1) {
                // When the caller supplied extras, notifyKey is written into that same Bundle
                // object.
                val cancelExtras = this.extras ?: Bundle()
                cancelExtras.putString("notifyKey", notifyKey)
                val dismissPending = createActionPendingIntent("cancel", cancelExtras)
                baseBuilder.addAction(
                    R.drawable.xspace_notification_icon,
                    getText(R.string.xspace_cancel),
                    dismissPending
                )
            }

            // Kept so updateProgress can edit title, text and progress and rebuild without
            // recreating intents and actions.
            this.builder = baseBuilder

            val notificationManager = NotificationManagerCompat.from(context)

            // 先显示组 summary，再显示子进度
            showGroupSummary(notificationManager)
            // Posted after the summary so the child joins an existing group.
            notificationManager.notify(notifyId, baseBuilder.build())

            this.notificationManager = notificationManager
            shown = true

            VLog.i(TAG, "XSpaceMoveInOutProcessNotification#showMoveProcessNotification")
        }

        // Entry for both the binder's updateProgress and refreshProgress; the builder keeps the
        // intents and actions from the first show.
        fun updateProgress(
            totalCount: Int,
            doneCount: Int,
            notifyTitle: String?,
            progressText: String?,
            extras: Bundle?
        ) {
            // State is stored before any check so a refresh after a hidden period reposts the
            // latest values.
            this.totalCount = totalCount
            this.doneCount = doneCount
            this.notifyTitle = notifyTitle
            this.progressText = progressText

            // Hiding here also signals complete to the dialog listener via cancelNotification.
            if (!canShowNotification(from)) {
                cancelNotification()
                return
            }
            // Zero or negative totals keep the stored values but post nothing, avoiding division
            // by zero below.
            if (totalCount <= 0) return

            val progress: Int =
                ((doneCount.toFloat() / totalCount.toFloat()) * 100).toInt()

            // Unlike the first show, the bar is never indeterminate here, even when totalCount is
            // 1.
            builder?.setContentTitle(notifyTitle.takeIf { !VStringUtils.isEmpty(it) }
                ?: defaultTitle)
            builder?.setProgress(100, progress, false)
            builder?.setContentText(
                if (VStringUtils.isEmpty(progressText)) "$doneCount/$totalCount" else progressText
            )

            // A null builder means the notification was never shown, so neither the post nor the
            // listener update happens.
            val notification: Notification? = builder?.build()
            if (notification != null) {
                notificationManager?.notify(notifyId, notification)
                runCatching { listener?.onUpdate(totalCount, doneCount, extras) }
            }
        }
    }

    /**
     * Final outcome of one move, posted once, auto-cancelled on tap, and tracked by notifyId in
     * resultNotifications until dismissed or cleared.
     */
    private class MoveResultNotification(
        private val inMove: Boolean,
        private val from: String,
        private val successCount: Int,
        private val failCount: Int,
        private val resultText: String?,
        private val notifyId: Int,
        private val extras: Bundle?,
    ) {
        /**
         * Once true it stays true, so refresh never reposts a result, even after
         * cancelNotification removed it.
         */
        private var shown = false

        fun isShown(): Boolean = shown

        /**
         * Cancels when neither canShowNow nor the source allows it; otherwise posts only if not
         * yet shown.
         */
        fun refresh(canShowNow: Boolean) {
            if (!canShowNow && !isSourceAllowed(from)) {
                cancelNotification()
            } else if (!shown) {
                show()
            }
        }

        private fun cancelNotification() {
            NotificationManagerCompat.from(XSpaceApp.getAppContext()).cancel(notifyId)
        }

        private fun show() = showResultNotification()

        /**
         * Also called directly when the move completes, before the entry is stored in
         * resultNotifications.
         */
        fun showResultNotification() {
            if (!canShowNotification(from)) return

            // Caller text wins; without it the count-based text is used, and a null from that
            // skips posting and leaves shown false.
            val finalText: String? = when {
                !VStringUtils.isEmpty(resultText) -> resultText
                else -> getFileMoveResultText() ?: return
            }

            // 用户移除通知时回调 delete 动作
            val dismissExtra = extras ?: Bundle()
            // The delete broadcast carries notifyId so actionReceiver can drop this entry when the
            // user swipes it away; the caller's Bundle is written into when present.
            dismissExtra.putInt("notifyId", notifyId)
            val deleteIntent = createActionPendingIntent("delete", dismissExtra)

            // The content intent may be null, in which case tapping just dismisses the
            // notification.
            val builder = NotificationCompat.Builder(XSpaceApp.getAppContext(), CHANNEL_ID)
                .setContentText(finalText)
                .setContentIntent(createJumpPendingIntent(from, inMove, extras))
                .setSmallIcon(R.drawable.xspace_status_bar_icon)
            val iconExtras = Bundle().apply {
                putInt("vivo.summaryIconRes", R.drawable.xspace_notification_icon)
            }
            val resultBuilder = builder.setExtras(iconExtras)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroup(GROUP_ID)
                .setAutoCancel(true)
                .setDeleteIntent(deleteIntent)

            // Unlike progress, results do not repost the group summary; the existing summary stays
            // until cancelGroupIfEmpty.
            NotificationManagerCompat.from(XSpaceApp.getAppContext()).notify(notifyId, resultBuilder.build())
            shown = true
            VLog.i(TAG, "XSpaceMoveInOutNotification#showMoveResultNotification notifyId:$notifyId")
        }

        /**
         * 根据成功/失败数量拼出结果文案；两者均非 0 且无法归类时返回 null，此时不显示通知。
         */
        private fun getFileMoveResultText(): String? {
            // Zero or negative counts only log here; the text is still built, e.g. 0 and 0 yield
            // the "success" plural with quantity 0.
            if (successCount <= 0 && failCount <= 0) {
                VLog.wtf(
                    TAG,
                    "XSpaceMoveInOutNotification #showMoveInOutResultNotification " +
                            "successCount <= 0 && failCount <= 0"
                )
            }

            // Resource names are assembled at runtime, e.g. a move-in with 3 successes resolves
            // "xspace_move_in_notification_success_result".
            val key = if (inMove) "in" else "out"

            var successOrFailCountType = "success"
            // Any failure selects the "fail" family, even when successes are also present.
            if (failCount != 0) {
                successOrFailCountType = "fail"
            }

            // The nonzero count goes first; e.g. 0 successes and 2 failures give (2, 0), so the
            // plural gets quantity 2.
            val countPair = if (successCount != 0) {
                Pair(successCount, failCount)
            } else {
                Pair(failCount, successCount)
            }

            // One count being zero means a single-outcome plural; mixed outcomes fall through to
            // the named-string variants.
            if (countPair.first == 0 || countPair.second == 0) {
                val pluralsResId = ("xspace_move_" + key + "_" +
                        "notification_" + successOrFailCountType + "_result").getPluralsResId()
                return getPluralsStringOrEmpty(pluralsResId, countPair.first, countPair.first)
            }

            // Pair is (success shape, fail shape); e.g. 2 successes and 1 failure give ("multi",
            // "single") and "xspace_move_in_notification_fail_result_multi_single" formatted with
            // 2 and 1.
            val successFailCountType = if (failCount == 1 && successCount == 1) {
                Pair("single", "single")
            } else if (failCount == 1 && successCount > 1) {
                Pair("multi", "single")
            } else if (failCount > 1 && successCount == 1) {
                Pair("single", "multi")
            } else if (failCount > 1 && successCount > 1) {
                Pair("multi", "multi")
            } else {
                return null
            }

            val pluralsName = ("xspace_move_" + key + "_notification_" +
                    successOrFailCountType + "_result_" +
                    successFailCountType.first +
                    "_" + successFailCountType.second).getStringResId()

            return getStringOrEmpty(pluralsName, countPair.first, countPair.second)
        }
    }

    /**
     * Handles both notification action broadcasts: "cancel" from the progress button or dialog,
     * and "delete" when a result notification is swiped away.
     */
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val op = intent?.getStringExtra("actionName")
            if ("cancel" == op) {
                // Reading the parcelable can throw on a malformed intent; failure is treated the
                // same as an absent callback.
                val callback = runCatching<RemoteCallback?> {
                    intent?.getParcelableExtra("actionOp")
                }.getOrNull()

                if (callback == null) {
                    VLog.wtf(
                        TAG,
                        "notification actionCallback is null, please ask for module owner"
                    )
                }

                // The reply names the cancelled move through notifyKey.
                callback?.sendResult(
                    Bundle().apply {
                        putString("actionOp", op)
                        putString("notifyKey", intent?.getStringExtra("notifyKey"))
                    }
                )
                VLog.i(
                    TAG,
                    "xspace >>>> set cancel ${intent?.getStringExtra("notifyKey")}"
                )
            } else if ("delete" == op) {
                // A missing ID defaults to 999, which matches no result entry, so only the
                // empty-group check runs.
                val nid = intent?.getIntExtra("notifyId", NOTIFY_GROUP_ID) ?: NOTIFY_GROUP_ID
                removeResultNotification(nid)
            }
            VLog.i(TAG, "xspace moveInOutNotification actionOp $op")
        }
    }

    /**
     * Runs on first access of the object, so the receiver is registered before any notification
     * can send an action.
     */
    init {
        XSpaceApp.getAppContext().registerReceiver(
            actionReceiver,
            IntentFilter(MOVE_IN_OUT_NOTIFICATION_ACTION_OP)
        )
    }

    /**
     * Each call returns a new binder object whose own from/moveInOrOut remember the most recent
     * start on that object.
     */
    fun getMoveInOutNotificationService(): NotifyManager {
        return object : NotifyManager.Callback() {
            /**
             * Fallbacks for complete when the key has no progress entry, such as when start
             * returned an empty key.
             */
            private var from = ""
            private var moveInOrOut = MOVE_IN

            override fun start(
                totalCount: Int,
                doneCount: Int,
                notifyTitle: String,
                progressText: String,
                from: String,
                locationType: Int,
                moveInOrOut: Int,
                extras: Bundle?,
            ): String {
                val manager = NotificationManagerCompat.from(XSpaceApp.getAppContext())
                // Without notification permission no entry is created and an empty key is
                // returned, so later updateProgress calls with it match nothing.
                if (!manager.areNotificationsEnabled()) {
                    VLog.e(
                        TAG,
                        "XSpaceMoveInOutNotification#start-> not has notification permission"
                    )
                    return ""
                }

                VLog.i(
                    TAG,
                    "XSpaceMoveInOutNotification#start-> totalCount:$totalCount, notifyTitle:$notifyTitle, progressText:$progressText, from:$from, locationType:$locationType, moveInOrOut:$moveInOrOut, extra:${extras?.toString()}"
                )
                this.from = from
                this.moveInOrOut = moveInOrOut
                // A UUID key lets several moves run at once; callers must pass it back to
                // updateProgress and complete.
                val key = UUID.randomUUID().toString()
                // Notification IDs share the counter with request codes, so each move gets an ID
                // not reused by other notifications from this counter.
                val notifyId = requestCodeCounter.getAndIncrement()
                processNotifications[key] = ProcessNotification(
                    notifyKey = key,
                    totalCount = totalCount,
                    doneCount = doneCount,
                    notifyTitle = notifyTitle,
                    progressText = progressText,
                    from = from,
                    locationType = locationType,
                    moveInOrOut = moveInOrOut,
                    notifyId = notifyId,
                    extras = extras
                )

                // May post nothing if the app is not initialized and the source is not allowed;
                // the entry is still kept for updateNotifications.
                processNotifications[key]?.showProgressNotification()
                return key
            }

            override fun updateProgress(
                notifyKey: String,
                totalCount: Int,
                doneCount: Int,
                notifyTitle: String,
                progressText: String,
                extras: Bundle?,
            ) {
                // Unknown keys are ignored.
                processNotifications[notifyKey]?.updateProgress(
                    totalCount, doneCount, notifyTitle, progressText, extras
                )
            }

            override fun complete(
                notifyKey: String,
                successCount: Int,
                failCount: Int,
                resultText: String,
                extras: Bundle?,
            ) {
                VLog.i(
                    TAG,
                    "XSpaceMoveInOutNotification#complete-> notifyKey:$notifyKey, " +
                            "successCount:$successCount, " +
                            "failCount:$failCount, " +
                            "resultText:$resultText, " +
                            "extra:${extras?.toString()}"
                )
                // 先移除进度通知
                val process = processNotifications.remove(notifyKey)
                // The progress entry is removed and cancelled before the result is posted, so the
                // two never show together.
                process?.cancelNotification()

                // 再记录结果通知
                storeResultNotification(
                    MOVE_IN == (process?.moveInOrOut ?: moveInOrOut),
                    process?.from ?: from,
                    successCount,
                    failCount,
                    resultText,
                    requestCodeCounter.getAndIncrement(),
                    extras
                )
            }

            /**
             * The extra Bundle is not consulted.
             */
            override fun checkPermission(extra: Bundle?): Boolean {
                return NotificationManagerCompat.from(
                    XSpaceApp.getAppContext()
                ).areNotificationsEnabled()
            }

            override fun requestPermission(permissionResult: RemoteCallback) {
                // The permission constant is read by reflection so this also runs where
                // POST_NOTIFICATIONS is absent, falling back to an empty name.
                val permission: String = ReflectionUtils.getStaticProperty(
                    Manifest.permission::class.java.name, "POST_NOTIFICATIONS"
                ) as String? ?: ""

                // The request activity is started on the main thread; the binder call returns
                // immediately and the outcome arrives later through permissionResult.
                GlobalScope.launch(Dispatchers.Main) {
                    PermissionRequestActivity.startRequest(
                        XSpaceApp.getAppContext(),
                        listOf(permission),
                        PermissionRequestActivity.getNotificationSettingsIntent(
                            XSpaceApp.getAppContext()
                        )
                    ) { resultList ->
                        val list = listOf<Boolean>(resultList.getOrNull(0) ?: false)
                        // The first grant result is reported under "checkPermission", false when
                        // the list is empty.
                        permissionResult.sendResult(Bundle().apply {
                            putBoolean("checkPermission", list[0])
                        })
                    }
                }
            }
        }
    }

    /**
     * Keyed by the UUID from start; entries leave only through complete.
     */
    private val processNotifications = mutableMapOf<String, ProcessNotification>()
    /**
     * Keyed by notification ID; entries leave on swipe deletion or when a hidden state clears
     * already shown results.
     */
    private val resultNotifications = mutableMapOf<Int, MoveResultNotification>()

    /**
     * Reapplies visibility to every tracked notification when the show condition changes, then
     * cancels the summary if nothing is tracked.
     */
    fun updateNotifications(canShowNow: Boolean) {
        // 刷新进度通知
        processNotifications.forEach { (key, value) -> value.onStateChanged(canShowNow) }
        // 刷新结果通知
        resultNotifications.forEach { (key, value) -> value.refresh(canShowNow) }

        // 如果不能显示，移除已显示过的结果通知记录
        if (!canShowNow) {
            // filter builds a new map, so removing from resultNotifications during this forEach
            // does not modify the map being iterated.
            resultNotifications.filter { it.value.isShown() }
                .forEach { (key, value) -> resultNotifications.remove(key) }
        }
        // Only an empty progress map and an empty result map together remove the summary.
        cancelGroupIfEmpty()
    }

    /**
     * Called for swipe deletions; the notification itself is already gone from the status bar.
     */
    private fun removeResultNotification(notifyId: Int) {
        resultNotifications.remove(notifyId)
        cancelGroupIfEmpty()
    }

    /**
     * 当没有任何进度/结果通知时，移除组 summary 通知。
     */
    private fun cancelGroupIfEmpty() {
        // The summary is ongoing, so it must be removed here explicitly.
        if (processNotifications.isEmpty() && resultNotifications.isEmpty()) {
            NotificationManagerCompat.from(XSpaceApp.getAppContext()).cancel(NOTIFY_GROUP_ID)
        }
    }

    /**
     * The entry is stored even when showResultNotification posted nothing, so a later refresh can
     * still show it.
     */
    private fun storeResultNotification(
        inMove: Boolean,
        from: String,
        successCount: Int,
        failCount: Int,
        resultText: String?,
        notifyId: Int,
        extras: Bundle?,
    ) {
        val resultNotification = MoveResultNotification(
            inMove,
            from,
            successCount,
            failCount,
            resultText,
            notifyId,
            extras
        )
        resultNotification.showResultNotification()
        resultNotifications.put(notifyId, resultNotification)
    }

    /**
     * Builds the result tap target: a caller-supplied jump intent, or for smart shot a verify-page
     * intent built from the destination paths, launched as a chosen user.
     */
    private fun createJumpPendingIntent(
        from: String?,
        inMoveInOrOut: Boolean,
        extra: Bundle?,
    ): PendingIntent? {
        // A supplied jump intent must resolve to an exported activity, otherwise the result has no
        // tap action.
        val data: Intent? = extra?.getParcelable("move_in_out_result_jump_link")
        if (data != null && !isLaunchableJumpIntent(data)) return null
        val isSmartShotNotify =
            FROM_SOURCE_SMART_SHOT == from

        // EXTRA_USER is honoured only if it is the profile user or the current user; otherwise
        // move-ins from non-smart-shot sources open in the profile and everything else in the
        // current user.
        val userHandle: UserHandle? =
            data?.getParcelableExtra<UserHandle>(Intent.EXTRA_USER)
                ?.takeIf {
                    it == ofUserHandle(ProfileUserUtils.profileUserId) ||
                            it == ofUserHandle(UserHandleUtils.getMyUserId())
                }
                ?: ofUserHandle(
                    if (inMoveInOrOut && !isSmartShotNotify) ProfileUserUtils.profileUserId
                    else UserHandleUtils.getMyUserId()
                )

        if (userHandle == null) return null

        // Without a supplied intent, both the media type array and destination path array must be
        // present; these returns exit createJumpPendingIntent itself because run is inline.
        val target: Intent? = data ?: run {
            if (extra == null || extra.getIntArray("xspace_media_file_types") == null) return null
            val desPathList: Array<String>? =
                extra.getStringArray("xspace_des_file_paths")
            if (desPathList == null) return null

            // Only smart shot builds a fallback intent; any other source without a supplied intent
            // gets no tap action.
            when (from) {
                FROM_SOURCE_SMART_SHOT -> {
                    Intent().apply {
                        // Only the first destination path is used; a null path leaves the URI
                        // extra unset.
                        val path: String? = desPathList.firstOrNull()
                        this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        this.action = "com.vivo.xspace.action.VERIFY_PAGE"
                        this.setPackage("com.vivo.xspace")
                        this.putExtra(
                            "from_source",
                            FROM_SOURCE_SMART_SHOT
                        )
                        this.putExtra("smart_shot_xspace_noti", true)
                        // File metadata decides the GIF flag; missing info counts as not a GIF.
                        val metaInfo = FileMetaUtils.getFileInfo(path)
                        // 文件类型 32 表示 GIF
                        this.putExtra(
                            "smart_shot_file_is_gif",
                            null != metaInfo && metaInfo.fileType == 32
                        )
                        // A path that fails to convert leaves a null URI extra instead of
                        // throwing.
                        path?.let { p ->
                            val uri = runCatching {
                                Uri.fromFile(File(p)).toString()
                            }.getOrNull()
                            this.putExtra("smart_shot_file_uri", uri)
                        }
                    }
                }

                else -> null
            }
        }

        val flags =
            if (VersionUtils.isAtLeastAndroid12()) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT

        return if (target != null) {
            target.getPendingActivityAsUser(
                requestCodeCounter.getAndIncrement(),
                flags,
                Bundle(),
                userHandle
            )
        } else {
            null
        }
    }

    /**
     * Notification action buttons and delete intents all broadcast the shared action to this
     * package, with the operation name added after the caller's extras so it cannot be overwritten
     * by them.
     */
    private fun createActionPendingIntent(op: String, actionExtra: Bundle?): PendingIntent {
        val flags =
            if (VersionUtils.isAtLeastAndroid12()) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT

        val intent = Intent(MOVE_IN_OUT_NOTIFICATION_ACTION_OP).apply {
            setPackage(XSpaceApp.getAppContext().packageName)
            actionExtra?.let { putExtras(it) }
            putExtra("actionName", op)
        }

        // A distinct request code per call keeps each notification's extras, such as notifyKey or
        // notifyId, from being replaced by another's.
        return PendingIntent.getBroadcast(
            XSpaceApp.getAppContext(),
            requestCodeCounter.getAndIncrement(),
            intent,
            flags
        )
    }

    /**
     * Mutates the given intent: URI grant flags are stripped so launching it through this app's
     * PendingIntent passes no URI permissions.
     */
    private fun isLaunchableJumpIntent(intent: Intent): Boolean {
        intent.removeFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        )
        val context = XSpaceApp.getAppContext()
        // A resolve failure or no matching activity counts as not launchable; only exported
        // activities pass.
        val info = runCatching {
            intent.resolveActivityInfo(context.packageManager, 0)
        }.getOrNull() ?: return false
        return info.exported
    }

    private fun isSourceAllowed(from: String) = allowedSources.contains(from)

    /**
     * Gate checked before every progress or result post and on each progress update.
     */
    private fun canShowNotification(from: String): Boolean {
        return AppInitializer.isAppInitialized() || isSourceAllowed(from)
    }
}

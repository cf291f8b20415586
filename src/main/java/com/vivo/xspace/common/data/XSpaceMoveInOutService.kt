/*
 * Runs the move-in and move-out flows started from a VerifyActivity. startMoveInOrOut reads the
 * host intent and chooses one of four paths: single-file isolate, the older safe-box path, moveIn
 * or moveOut. Each step that needs another screen is a suspendCoroutine block. That block observes
 * the MutableLiveData for the step and starts the screen through an ActivityResultLauncher
 * registered in init, so the coroutine in host.lifecycleScope reads as a plain sequence of waits.
 * The host intent is shared state: its extras configure every step, and the same intent or a move
 * result carries break_in, message and file lists back to the caller through setResult.
 * handleActivityResult and pendingResults let the host route onActivityResult codes here,
 * processDialogs tracks progress dialogs per task id, and each move is time-stamped in a secure
 * setting at its start and end.
 */
package com.vivo.xspace.common.data

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.RemoteCallback
import android.os.UserHandle
import android.provider.Settings
import android.text.TextUtils
import android.util.SparseArray
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.vivo.xspace.XSpaceApp
import app.compat.util.EnvironmentUtils
import app.compat.util.PermissionManagerUtil
import app.compat.util.SecureSettings
import com.vivo.xspace.common.VerifyActivity
import com.vivo.xspace.common.data.utils.ReflectionUtils
import com.vivo.xspace.common.data.utils.UserHandleUtils
import com.vivo.xspace.common.data.utils.VCodeEventUtils
import com.vivo.xspace.common.data.utils.XSpaceSPUtils
import com.vivo.xspace.common.data.utils.createActivityResult
import com.vivo.xspace.common.data.utils.createEmptyActivityResult
import com.vivo.xspace.common.data.utils.postDelayedOnMain
import com.vivo.xspace.common.data.utils.runBackgroundTask
import com.vivo.xspace.common.data.utils.startActivityAsUser
import com.vivo.xspace.common.data.utils.toStringWithAllData
import com.vivo.xspace.common.data.utils.toast
import aidl.MoveProcessHandle
import kotlin.jvm.internal.Ref
import com.vivo.xspace.isolate.IsolateUtils
import com.vivo.xspace.ui.provide.MoveInCloudSyncDialogActivity
import com.vivo.xspace.ui.provide.MoveInEntryGuideDialogActivity
import com.vivo.xspace.ui.provide.MoveInLocationSelectDialogActivity
import com.vivo.xspace.ui.provide.MoveInOutProcessDialogActivity
import com.vivo.xspace.utils.CommonUtils
import app.fileutil.ProfileUserUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import vivo.util.VLog
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * One instance serves one host activity and uses that host for launching, observing, reading
 * extras and finishing. Because the constructor registers launchers on host, it has to be built
 * while the host is still being created.
 */
class XSpaceMoveInOutService(val host: VerifyActivity) {

    companion object {
        private const val TAG = "XSpaceMoveInOutService"
        /**
         * moveIn compares the from_source extra against this list with contains; a match skips
         * verifyBeforeMoveIn and counts as RESULT_OK. A missing extra is null and never matches.
         */
        private val sourcesToSkipVerify: List<String> = listOf(
            "23"
        )

        /**
         * 移入/移出的进度弹窗实例缓存
         */
        val processDialogs = mutableMapOf<String, WeakReference<MoveInOutProcessDialogActivity>>()

        /**
         * Moves each path in turn through IsolateUtils.moveFileByPath with state 1 on the
         * application context. An exception is caught by runCatching and leaves the result null,
         * so that path gets no log line. A returned failure is only logged. The loop never stops
         * early and returns nothing, so callers get no per-file outcome.
         */
        @RequiresApi(Build.VERSION_CODES.R)
        fun moveFilesInIsolate(pathList: List<String>) {
            val startTime = System.currentTimeMillis()

            VLog.i(TAG, "moveFilesInIsolate: start pathList size:${pathList.size}")
            for (path in pathList) {
                var isolateResult: IsolateUtils.IsolateResult? = null
                runCatching {
                    isolateResult =
                        IsolateUtils.moveFileByPath(XSpaceApp.getAppContext(), path, 1, null)
                }

                isolateResult?.let { isolateResult ->
                    if (!isolateResult.isSuccess) {
                        VLog.i(TAG, "moveFilesInIsolate fail reason is: $isolateResult")
                    }
                }
            }
            VLog.i(
                TAG, "moveFilesInIsolate: end time is ${System.currentTimeMillis() - startTime}ms"
            )
        }

    }

    /**
     * There is one launcher for each kind of screen. Each launcher's callback only posts into the
     * LiveData of the matching name below, and the suspend function waiting on that screen
     * observes it.
     */
    private val moveInEntryLauncher: ActivityResultLauncher<Intent>
    private val cloudSyncLauncher: ActivityResultLauncher<Intent>
    private val locationSelectLauncher: ActivityResultLauncher<Intent>
    private val fileManagerLauncher: ActivityResultLauncher<Intent>
    private val verifyLauncher: ActivityResultLauncher<Intent>
    private val fileMoveLauncher: ActivityResultLauncher<Intent>
    private val permissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Internal so other classes in the module can launch through it. Its results are posted to
     * fallbackResult.
     */
    internal val fallbackLauncher: ActivityResultLauncher<Intent>

    internal var processingState = MutableLiveData(false)
    /**
     * Every result arrives through postValue, so observers run on the main thread. Like any
     * LiveData, these also hand their last held value to an observer as soon as it becomes active.
     */
    private val entryGuideResult = MutableLiveData<ActivityResult>()
    private val cloudSyncResult = MutableLiveData<ActivityResult>()
    private val locationSelectResult = MutableLiveData<ActivityResult>()
    private val fileManagerResult = MutableLiveData<ActivityResult>()
    private val verifyResult = MutableLiveData<ActivityResult>()
    private val moveOutResult = MutableLiveData<ActivityResult>()
    private val fileMoveResult = MutableLiveData<ActivityResult>()
    /**
     * Maps each requested permission name to whether it was granted.
     */
    private val permissionResult = MutableLiveData<Map<String, Boolean>>()
    private val fallbackResult = MutableLiveData<ActivityResult>()

    /**
     * Request codes that are waiting for the host's onActivityResult. A null value marks a code
     * owned by a registered launcher, whose result already arrives through the launcher callback.
     * A non-null value is the LiveData that should receive the result; moveInSafeBox sets one for
     * its cross-user start.
     */
    private val pendingResults = mutableMapOf<Int, MutableLiveData<ActivityResult>?>()
    /**
     * Supplies request codes for the startActivityAsUser call in moveInSafeBox; getAndIncrement
     * hands out 0, 1, 2 and so on.
     */
    private val requestCodeCounter = AtomicInteger(0)

    internal var notifier = MoveInOutNotifier()

    /**
     * AndroidX throws if registerForActivityResult is called after the activity has reached
     * STARTED, so every launcher is registered here. A callback only posts its result; the
     * suspended step resumes from its observer, not from inside the callback.
     */
    init {
        // 移入引导UI结果响应
        moveInEntryLauncher = host.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            entryGuideResult.postValue(result)
        }
        // 云同步弹窗结果响应
        cloudSyncLauncher = host.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            cloudSyncResult.postValue(result)
        }
        // 移入位置选择UI结果响应
        locationSelectLauncher = host.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            locationSelectResult.postValue(result)
        }
        // 文件管理结果响应
        fileManagerLauncher = host.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            fileManagerResult.postValue(result)
        }
        // 验证结果响应
        verifyLauncher = host.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            verifyResult.postValue(result)
            // Only the verification result is also copied into the host's own result. If the host
            // finishes without setting another result, the caller receives the verification code
            // and data.
            host.setResult(result.resultCode, result.data)
        }
        // 文件移动结果响应
        fileMoveLauncher = host.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            fileMoveResult.postValue(result)
        }
        // 权限请求结果响应
        permissionLauncher = host.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result: Map<String, Boolean> ->
            permissionResult.postValue(result)
        }
        // 其他异步操作结果响应
        fallbackLauncher = host.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            fallbackResult.postValue(result)
        }
    }

    /**
     * 文件结果上报
     */
    internal fun recordMoveFinishEvent(result: ActivityResult, isMoveIn: Boolean) {
        // Any exception while reading extras or reporting is caught and logged, so reporting never
        // interrupts the flow.
        try {
            val data = host.intent
            val source = data.getStringExtra("from_source")
            val makeSingleFile = data.getBooleanExtra("is_folder", false)
            // Missing result data or a missing flag counts as by-id mode, the same default that
            // countMoveResults uses.
            val isMoveInById =
                result.data?.getBooleanExtra("is_move_in_by_id", true) ?: true

            // The file count comes from the host intent, not the result: encryfile_list in by-path
            // mode and mediaId_list in by-id mode. A missing list counts as 0, and more than one
            // file means multi-file.
            val isMultiFile = (if (!isMoveInById) {
                val size = host.intent.getStringArrayListExtra("encryfile_list")?.size
                size
            } else {
                host.intent.getLongArrayExtra("mediaId_list")?.size
            } ?: 0) > 1

            // Successes are read from successList with the array type that matches the mode; a
            // missing list counts as 0.
            val successNum = if (isMoveInById) {
                result.data?.getLongArrayExtra("successList")?.size
            } else {
                result.data?.getStringArrayListExtra("successList")?.size
            } ?: 0

            // 1 means full success, 2 means partial success (not OK but some files succeeded) and
            // 0 means nothing moved. Example: RESULT_CANCELED with a successList of two ids gives
            // 2.
            val errorCode = when {
                result.resultCode == Activity.RESULT_OK -> 1
                successNum > 0 -> 2
                else -> 0
            }

            // The event id depends on direction and from_source, and a source not in the table
            // returns without reporting. Example: a move-in from source "3" with is_folder false
            // gives "3" for three media ids and "2" for one. is_folder true gives "4" whatever the
            // count.
            val eventId = if (isMoveIn) {
                when (source) {
                    "99" -> "1"
                    "3" -> if (makeSingleFile) "4" else (if (isMultiFile) "3" else "2")
                    "4" -> "5"
                    "5" -> "7"
                    "18" -> "6"
                    else -> return
                }
            } else {
                // Move-out only reports sources "3", "99" and "4"; the source "3" split follows
                // the same folder and count rules as move-in.
                when (source) {
                    "3" -> if (makeSingleFile) "104" else (if (isMultiFile) "103" else "102")
                    "99" -> "101"
                    "4" -> "105"
                    else -> return
                }
            }

            // Both path lists are passed on exactly as the result carries them, and either may be
            // null.
            val successPathList = result.data?.getStringExtra("successPathList")
            val errorPathList = result.data?.getStringExtra("failedPathList")

            VCodeEventUtils.reportFileResult(
                isMoveIn, eventId, errorCode, successPathList, errorPathList
            )
        } catch (e: Exception) {
            VLog.e(TAG, "record file move finish event error: $e")
        }
    }

    /**
     * 移入移出弹窗事件
     */
    private fun recordMoveDialogEvent(source: String) {
        try {
            val data = host.intent
            // The count falls back to encryfile_list only when mediaId_list is missing or empty.
            // With neither list present, no event is sent.
            var fileNum = data.getLongArrayExtra("mediaId_list")?.size ?: 0
            val encryFileNum = data.getStringArrayListExtra("encryfile_list")?.size ?: 0
            if (fileNum == 0) {
                fileNum = encryFileNum
            }
            if (fileNum <= 0) {
                return
            }

            val isSystemFolder = data.getBooleanExtra("is_folder", false)

            // Example for source "3": one file gives "1", five files give "2" and is_folder gives
            // "3". Unknown sources report nothing. recordMoveDialogSelectEvent repeats this table,
            // so the two must change together.
            val dialogId = when (source) {
                "3" -> if (isSystemFolder) "3" else (if (fileNum > 1) "2" else "1")
                "4" -> "4"
                "5" -> "6"
                "18" -> "5"
                "19" -> "7"
                else -> {
                    return
                }
            }
            VCodeEventUtils.reportTypeOnly(dialogId)
        } catch (e: Exception) {
            VLog.e(TAG, "record move dialog event error:$e")
        }
    }

    /**
     * 移动弹窗选择事件
     */
    private fun recordMoveDialogSelectEvent(
        moveIn: Boolean, actionType: Int
    ) {
        try {
            val isSystemFolder = host.intent.getBooleanExtra("is_folder", false)
            val source = host.intent.getStringExtra("from_source")
            var fileNum = host.intent.getLongArrayExtra("mediaId_list")?.size ?: 0
            val encryFileNum = host.intent.getStringArrayListExtra("encryfile_list")?.size ?: 0
            if (fileNum == 0) {
                fileNum = encryFileNum
            }
            if (fileNum <= 0) {
                return
            }

            // True when getMoveInLocation returns anything other than the -1 passed to it here.
            val keepInAppVOne = XSpaceSPUtils.getMoveInLocation(host, -1) != -1
            // handleLocationResult passes the chosen location type here, where 1 is the isolated
            // space and 2 the safe box. Type 1 is reported with selectDialog true. Type 2 is
            // reported with selectDialog false and moveToVault true. Any other value reports
            // nothing.
            val selectDialog = when (actionType) {
                1 -> true
                2 -> false
                else -> return
            }
            val moveToVault = actionType == 2

            // This is the same source-to-dialog table as in recordMoveDialogEvent.
            val dialogId = when (source) {
                "3" -> if (isSystemFolder) "3" else (if (fileNum > 1) "2" else "1")
                "4" -> "4"
                "5" -> "6"
                "18" -> "5"
                "19" -> "7"
                else -> {
                    return
                }
            }

            VCodeEventUtils.reportFromStates(
                dialogId,
                moveIn,
                selectDialog,
                moveToVault,
                keepInAppVOne
            )
        } catch (e: Exception) {
            VLog.e(TAG, "record move dialog select event error:$e")
        }
    }

    /**
     * 将稀疏数组转为以下格式的字符串
     * key_value,key_value,key_value
     * 最后一组结尾没有","
     */
    internal fun sparseToString(sparseArray: SparseArray<Long>?): String {
        // Null or empty gives the empty string. Entries come out in SparseArray key order: keys
        // 3→10 and 7→20 give "3_10,7_20".
        if (sparseArray == null || sparseArray.size() == 0) {
            return ""
        }

        val builder = StringBuilder()
        for (i in 0 until sparseArray.size()) {
            val key = sparseArray.keyAt(i)
            val value = sparseArray.valueAt(i)
            builder.append("${key}_${value}")
            // The comma goes only between entries, so a single entry gives just "3_10".
            if (i < sparseArray.size() - 1) {
                builder.append(",")
            }
        }
        return builder.toString()
    }

    /**
     * Adds break_in and message to the host's own intent and returns that intent as the result
     * before finishing. In moveIn the break type names the step that stopped the flow: 1 entry
     * guide, 2 cloud sync, 3 location select, 4 verification. finishWithResult uses 5 for a failed
     * move.
     */
    private fun finishWithBreakIn(resultCode: Int, breakType: Int, message: String) {
        val data = host.intent.apply {
            putExtra("break_in", breakType)
            putExtra("message", message)
        }
        host.setResult(resultCode, data)
        host.finishSelf()
    }

    /**
     * Keeps the move result's code and data and puts the new text in front of any earlier message.
     * With an earlier message "x" the sent message is "<message> x"; without one, the string
     * template inserts "null". When result.data is null, setResult gets null data and no break_in.
     */
    private fun finishWithResult(result: ActivityResult, breakType: Int, message: String) {
        val resultCode = result.resultCode
        val data = result.data?.apply {
            putExtra("break_in", breakType)
            putExtra("message", "$message ${getStringExtra("message")}")
        }
        host.setResult(resultCode, data)
        host.finishSelf()
    }

    /**
     * Both read optional texts from the host intent and fall back to an empty string.
     */
    private fun notifyResultText() = host.intent.getStringExtra("move_in_out_notify_result_txt") ?: ""
    internal fun notifyTitleText() = host.intent.getStringExtra("move_in_out_notify_title_txt") ?: ""

    /**
     * 返回值为文件成功失败的数量
     * @return Pair<成功的文件数量, 失败的文件数量>
     */
    private fun countMoveResults(result: ActivityResult): Pair<Int, Int> {
        // Uses the same by-id or by-path switch as recordMoveFinishEvent: long arrays of media ids
        // or string lists of paths. Missing lists count as 0.
        val isMoveInById = result.data?.getBooleanExtra("is_move_in_by_id", true) ?: true
        val successItems = if (isMoveInById) {
            result.data?.getLongArrayExtra("successList")?.size
        } else {
            result.data?.getStringArrayListExtra("successList")?.size
        } ?: 0

        val failedItems = if (isMoveInById) {
            result.data?.getLongArrayExtra("failList")?.size
        } else {
            result.data?.getStringArrayListExtra("failList")?.size
        } ?: 0
        return Pair(successItems, failedItems)
    }

    /**
     * 获取当前移入移出场景的唯一id
     * 用来做弹窗与当前任务绑定
     */
    private fun uniqueIdExtra() = host.intent.getStringExtra("key_x_space_unique_id") ?: ""

    /**
     * 判断调用方所在的用户是否为分身用户
     */
    private fun isCallerInSafeBoxUser(activity: Activity = host): Boolean {
        // Compares the user id derived from the calling uid with ProfileUserUtils.profileUserId.
        // Callers running in that user skip the entry guide and verification, and always move into
        // the safe box.
        return UserHandleUtils.getUserIdFromUid(ReflectUtils.getCallingUid(activity)) == ProfileUserUtils.profileUserId
    }


    /**
     * 检查当前任务的进度弹窗是否已不存在
     */
    internal fun isProcessDialogGone(): Boolean {
        // True when no dialog is registered under this task's id, when the weak reference has been
        // cleared, or when the activity is finishing or destroyed. Only a live dialog that is not
        // finishing gives false.
        return processDialogs[uniqueIdExtra()]?.get()?.let {
            it.isDestroyed || it.isFinishing
        } ?: true
    }

    /**
     * 来源判断为 23
     */
    private fun isFromSource23(): Boolean {
        // Checks the same single value that sourcesToSkipVerify holds.
        return host.intent.getStringExtra("from_source") == "23"
    }

    /**
     * 验证后是否交由调用方内部处理
     */
    private fun shouldHandleInnerAfterVerify(): Boolean {
        // When true, moveIn skips the location dialog and finishes right after verification,
        // returning the host intent with RESULT_OK.
        return host.intent.getBooleanExtra("handle_inner_after_verify", false)
    }

    /**
     * 登记launcher的requestCode, 供handleActivityResult识别, 因为registerForActivityResult()不能携带requestCode
     */
    internal fun <I> ActivityResultLauncher<I>.launchWithRequestCode(
        input: I
    ) {
        // Reads the request code that the AndroidX launcher keeps in a captured field, found by
        // reflection under this synthetic name. On success the code is stored with a null value,
        // so handleActivityResult recognises it and consumes it without posting. If the read
        // fails, only a log line is written and the launch still happens; handleActivityResult
        // then returns false for that code.
        val requestCode = ReflectionUtils.getFieldValue(
            this.javaClass, this, "val\$requestCode"
        ) as Int?
        if (requestCode != null) {
            pendingResults[requestCode] = null
        } else {
            VLog.wtf(
                TAG,
                "launch# use reflect to get ActivityResultLauncher's requestCode  is null"
            )
        }
        launch(input)
    }

    private fun moveIn() {
        // The steps run in a fixed order, and each waits for its screen: permissions, photo
        // access, entry guide, cloud sync, location choice, verification, then the move itself.
        // From the entry guide on, a step that does not return RESULT_OK finishes the host with
        // break type 1 to 4.
        host.lifecycleScope.launch {
            VLog.i(TAG, "move in start")
            // The outcome is only logged; the flow goes on even without these permissions.
            val requestMediaPermissionsResult = requestMediaPermissions()
            if (requestMediaPermissionsResult.resultCode == Activity.RESULT_OK) {
                VLog.i(TAG, "image and video ,audio permission is ok")
            } else {
                VLog.i(TAG, "image and video ,audio permission is not allowed")
            }

            // Also only logged; a limited photo scope does not stop the flow.
            val resultCode = requestPhotoAccess(true)
            if (resultCode == Activity.RESULT_OK) {
                VLog.i(TAG, "照片访问范围为全部")
            } else {
                VLog.i(TAG, "照片访问范围受限")
            }
            // 首次进入移入，引导文案弹窗
            var resultCodeFirstData = showMoveInEntryGuide()
            if (resultCodeFirstData != Activity.RESULT_OK) {
                VLog.i(
                    TAG, "move in start -- x-space entry guide dialog canceled so now return"
                )
                finishWithBreakIn(
                    resultCode = resultCodeFirstData,
                    breakType = 1,
                    message = "x-space entry guide dialog canceled"
                )
                return@launch
            }

            // 云同步删除弹窗
            resultCodeFirstData = Activity.RESULT_OK
            val cloudSyncDialogEnable =
                host.intent.getBooleanExtra("cloud_sync_dialog_enable", false)
            if (cloudSyncDialogEnable) {
                resultCodeFirstData = showCloudSyncDialog()
            }
            if (resultCodeFirstData != Activity.RESULT_OK) {
                VLog.i(
                    TAG, "move in start -- cloud sync delete dialog canceled so now return"
                )
                finishWithBreakIn(
                    resultCode = resultCodeFirstData,
                    breakType = 2,
                    message = "Cloud sync delete dialog canceled"
                )
                return@launch
            }
            val locationSelectTypeExtra: Int = host.intent.getIntExtra("location_select_type", -1)
            // With handle_inner_after_verify set, the dialog is skipped and an empty Intent is
            // used as its result. The flow returns after verification, before any location is read
            // from that Intent.
            val (resultCodeData, locationTypeData) = if (shouldHandleInnerAfterVerify()) {
                Pair(Activity.RESULT_OK, Intent())
            } else {
                showLocationSelectDialog(locationSelectTypeExtra)
            }
            if (resultCodeData != Activity.RESULT_OK) {
                VLog.i(
                    TAG, "move in start -- location select dialog canceled so now return"
                )
                finishWithBreakIn(
                    resultCode = resultCodeData,
                    breakType = 3,
                    message = "location select dialog canceled"
                )
                return@launch
            }

            val fromSource = host.intent.getStringExtra("from_source")
            // A from_source listed in sourcesToSkipVerify counts as verified without showing
            // anything.
            val resultCode2 = if (sourcesToSkipVerify.contains(fromSource)) {
                // 某来源的移入操作不弹验证弹窗
                Activity.RESULT_OK
            } else {
                verifyBeforeMoveIn()
            }
            // This reads the same flag as shouldHandleInnerAfterVerify.
            val handleInnerAfterVerify = host.intent.getBooleanExtra(
                "handle_inner_after_verify", false
            )
            if (resultCode2 != Activity.RESULT_OK) {
                VLog.i(TAG, "move in start -- verify fail so now return")
                finishWithBreakIn(
                    resultCode = resultCode2,
                    breakType = 4,
                    message = "the authentication fail , maybe canceled"
                )
                return@launch
            }

            if (handleInnerAfterVerify) {
                VLog.i(TAG, "move in start -- handleInnerAfterVerify = true so now return")
                host.setResult(resultCode2, host.intent)
                host.finishSelf()
                return@launch
            }

            // -1 means the location result carried no type. The host then finishes with
            // RESULT_CANCELED and a message but no break_in.
            val locationSelectType = locationTypeData?.getIntExtra("location_select_type", -1) ?: -1
            if (locationSelectType == -1) {
                VLog.wtf(TAG, "move in start -- the location selection is happen the fuck exception")
                host.intent.putExtra("message", "move in location select is exception")
                host.setResult(Activity.RESULT_CANCELED, host.intent)
                host.finishSelf()
                return@launch
            }
            VLog.i(
                TAG,
                "move in start -- will move in ${if (locationSelectType == 2) "safe-box" else if (locationSelectType == 1) "isolate" else "un-know"}"
            )
            // 2 moves into the safe box and 1 into the isolated space. The safe-box branch reports
            // no finish event and shows no toast; the isolated-space branch does both.
            if (locationSelectType == 2) {
                val result = moveInSafeBox()
                if (result.resultCode != Activity.RESULT_OK) {
                    VLog.i(TAG, "move in end -- move in safe-box fail")
                    finishWithResult(result, 5, "move files into safe-box fail")
                    return@launch
                }
                host.intent.putExtra("location_select_type", locationSelectType)
                host.setResult(Activity.RESULT_OK, host.intent)
                host.finishSelf()
                VLog.i(TAG, "move in end -- move in safe-box success")
            } else if (locationSelectType == 1) {
                // Below Android R the isolated-space move is not available. A canceled result
                // built on the host intent then goes down the normal failure path.
                val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    moveFilesInXSpace()
                } else {
                    VLog.i(
                        TAG,
                        "move in end --  so said the os is under Android R no support so now return"
                    )
                    createActivityResult(Activity.RESULT_CANCELED, host.intent)
                }
                // The event is reported before the result code is checked, so both successes and
                // failures are counted; the toast is shown only on failure.
                recordMoveFinishEvent(result, true)
                if (result.resultCode != Activity.RESULT_OK) {
                    toastMoveResult(true, result)
                }
                if (result.resultCode != Activity.RESULT_OK) {
                    VLog.i(TAG, "move in end -- fail")
                    finishWithResult(result, 5, "move files into x-space fail")
                    return@launch
                }
                // The move's result data, not the host intent, goes back to the caller, tagged
                // with the chosen location.
                val data = result.data?.apply {
                    putExtra("location_select_type", locationSelectType)
                }
                host.setResult(Activity.RESULT_OK, data)
                host.finishSelf()
                VLog.i(TAG, "move in end --  success")
            }
        }
    }

    /**
     * 标记移入移出流程的完成
     */
    internal fun markMoveInOutEnd(isMoveIn: Boolean) {
        // Start and end write the same key with the current time, so the setting holds the latest
        // boundary. putLong returning false or throwing (caught as null) is only logged. isMoveIn
        // affects only the log text.
        val result = runCatching {
            Settings.Secure.putLong(
                XSpaceApp.getAppContext().getContentResolver(),
                "xspace_move_inout_event_time",
                System.currentTimeMillis()
            )
        }.getOrNull()
        if (result == null || !result) {
            VLog.wtf(
                TAG,
                "moveInOrOutEnd#param isMoveIn:" + isMoveIn + "  set xspace_move_inout_event_time into Settings.Secure fail "
            )
        }
    }

    /**
     * 标记移入移出流程的开始
     */
    internal fun markMoveInOutStart(isMoveIn: Boolean) {
        // Writes the same key as markMoveInOutEnd. In moveOutSafeBox and singleFileIsolate this
        // runs before the host finishes and the end stamp follows.
        val result = runCatching {
            Settings.Secure.putLong(
                XSpaceApp.getAppContext().getContentResolver(),
                "xspace_move_inout_event_time",
                System.currentTimeMillis()
            )
        }.getOrNull()
        if (result == null || !result) {
            VLog.wtf(
                TAG,
                "moveInOrOutStart#param isMoveIn:" + isMoveIn + " set xspace_move_inout_event_time into Settings.Secure fail "

            )
        }
    }

    /**
     * Runs when no direction was given or the ROM check fails. Only verification comes first; then
     * moveFilesToSafeBoxOld hands the work to the file manager. There is no entry guide,
     * permission or location step.
     */
    private fun moveInSafeBoxOld() {
        VLog.i(
            TAG,
            "old logic move into safe-box start  OS Version " + CommonUtils.getFtRomVersion()
        )
        host.lifecycleScope.launch {
            val verifyResult = verifyBeforeMoveIn()
            if (verifyResult != Activity.RESULT_OK) {
                VLog.i(
                    TAG,
                    "old logic move into safe-box start -- verify fail so now return"
                )
                finishWithBreakIn(
                    resultCode = verifyResult,
                    breakType = 4,
                    message = "the authentication fail , maybe canceled"
                )
                return@launch
            }
            moveFilesToSafeBoxOld()
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun moveIsolateOut() {
        host.lifecycleScope.launch {
            // MoveIsolateOutAction receives this service and carries out the move-out from the
            // isolated space.
            MoveIsolateOutAction(this@XSpaceMoveInOutService).moveFileOut()
        }
    }

    /**
     * 移出
     */
    private fun moveOut() {
        VLog.i(TAG, "move out start")
        val fromSource = host.intent.getStringExtra("from_source")
        // Source "20" takes the safe-box path. Every other source, including a missing one, takes
        // the isolated-space path, which needs Android R.
        if (fromSource == "20") {
            VLog.i(TAG, "move out start --- from safe-box")
            moveOutSafeBox()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                VLog.i(TAG, "move out start --- from isolate")
                moveIsolateOut()
            } else {
                VLog.i(
                    TAG,
                    "move out start --- so said the os is under Android R no support so now return"
                )
                host.intent.putExtra("message", "un-support current os < Android R")
                host.setResult(Activity.RESULT_CANCELED, host.intent)
                host.finishSelf()
            }
        }
    }

    private fun moveOutSafeBox() {
        // No files move here. After verification the host returns RESULT_OK with its own intent,
        // and the start and end stamps are written around finishing.
        host.lifecycleScope.launch {
            val verifyResult = verifyBeforeMoveIn()
            if (verifyResult != Activity.RESULT_OK) {
                VLog.i(TAG, "move out start --- from safe-box verify fail so now return")
                finishWithBreakIn(
                    resultCode = verifyResult,
                    breakType = 4,
                    message = "the authentication fail , maybe canceled"
                )
                return@launch
            }
            markMoveInOutStart(false)
            host.setResult(Activity.RESULT_OK, host.intent)
            host.finishSelf()
            markMoveInOutEnd(false)
            VLog.i(TAG, "move out end --- from safe-box verify success")
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun singleFileIsolate() {
        // A non-empty mediaId_list is required. targetPath_list may be missing and is matched to
        // ids by index. single_file_isolate_state defaults to 1, and isoState == 1 is what the
        // start and end stamps receive as their direction flag.
        val mediaIds = host.intent.getLongArrayExtra("mediaId_list")?.toList()
        val targetPathList =  host.intent.getStringArrayListExtra("targetPath_list") ?: ArrayList()


        val isoState = host.intent.getIntExtra(
            "single_file_isolate_state",
            1
        )

        if (mediaIds.isNullOrEmpty()) {
            VLog.i(TAG, "start single file isolate --- the mediaIds is empty so now return")
            host.intent.putExtra("message", "the mediaId_list cannot be empty")
            host.setResult(Activity.RESULT_CANCELED, host.intent)
            host.finishSelf()
            return
        }
        host.lifecycleScope.launch {
            val extra = host.intent?.getBundleExtra("extra")
            // The caller can pass a MoveProcessHandle binder inside the "extra" bundle. Without
            // one, the generated asInterface returns null and realSingleFileIsolate skips progress
            // updates through ?.
            val binder = extra?.getBinder("move_process_handle")
            val processHandle = MoveProcessHandle.Stub.asInterface(binder)
            markMoveInOutStart(isoState == 1)


            val result = realSingleFileIsolate(mediaIds, targetPathList, isoState, processHandle)
            // The result goes back before the end stamp is written; the log line is written last.
            host.setResult(result.resultCode, result.data)
            host.finishSelf()
            markMoveInOutEnd(isoState == 1)
            val data = result.data
            VLog.i(
                TAG, "single file isolate complete and the result : ${
                    if (result.resultCode == Activity.RESULT_OK) "success" else "fail"
                } (return intent.toUri = ${data?.toStringWithAllData()})"
            )
        }
    }


    internal fun toastMoveResult(isMoveIn: Boolean, result: ActivityResult) {
        val (successNum, failNum) = countMoveResults(result)
        // With no successes, the plural resource xspace_move_in_fail or xspace_move_out_fail is
        // used and failNum selects the form. Resource lookup failure returns without a toast.
        if (successNum == 0) {
            val resName = "xspace_move_${if (isMoveIn) "in" else "out"}_fail"
            val stringResId = runCatching {
                host.resources.getIdentifier(resName, "plurals", host.packageName)
            }.getOrNull()
            if (stringResId == null || stringResId == 0) {
                VLog.wtf(TAG, "#toastMoveFail cannot find String resId: $resName")
                return
            }
            // failNum is both the quantity and the format argument, so 3 failures select the form
            // for 3 and insert 3.
            val message = host.resources.getQuantityString(stringResId, failNum, failNum)
            toast(message)
            return
        }

        // Otherwise a string resource named from both counts is used. Since 0 successes returned
        // above, "single" here means exactly one success. Example: 3 successes and 1 failure in a
        // move-in give xspace_move_in_fail_multi_single.
        val resName = "xspace_move_${if (isMoveIn) "in" else "out"}_fail_${
            when {
                successNum <= 1 -> "single"
                else -> "multi"
            }
        }_${
            when {
                failNum > 1 -> "multi"
                else -> "single"
            }
        }"

        val stringResId = runCatching {
            host.resources.getIdentifier(resName, "string", host.packageName)
        }.getOrNull()
        if (stringResId == null || stringResId == 0) {
            VLog.wtf(TAG, "#toastMoveFail cannot find String resId: $resName")
            return
        }

        // The format arguments are passed in the order success count, then failure count.
        val message: String = host.getString(stringResId,successNum, failNum)
        toast(message)
    }

    internal suspend fun requestPhotoAccess(isMoveIn: Boolean) = suspendCoroutine<Int> { continuation ->
        val isDpiSupported = PermissionManagerUtil.isMediaFileAccessSupported(host)
        val imgAccessState =
            PermissionManagerUtil.getImgAccessState(host, host.packageName, false)


        // Only when media-file access is supported and both flags from getImgAccessState are true
        // does the host show the photo-access dialog. Its outcome must come back through
        // postMoveOutResult, which feeds moveOutResult. In every other case the call resumes at
        // once with RESULT_OK.
        if (isDpiSupported && imgAccessState[0] && imgAccessState[1]) {
            VLog.i(TAG, "引导修改照片访问权限")
            moveOutResult.observeForever(ResultCodeObserver(continuation))
            try {
                host.showPhotoAccessDialog(isMoveIn)
            } catch (e: Exception) {
                VLog.e(TAG, e.message, e)
                // If the dialog cannot be shown, the call resumes with RESULT_CANCELED.
                continuation.resume(Activity.RESULT_CANCELED)
            }
        } else {
            continuation.resume(Activity.RESULT_OK)
        }
    }

    /**
     * 按requestCode分发登记过的结果
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Called with codes from the host's onActivityResult. Returns true whenever the code was
        // registered: a null entry (launcher-owned) is consumed silently and a LiveData entry
        // receives the result. The code is removed, so a second delivery of the same code returns
        // false.
        val hasPending = pendingResults.containsKey(requestCode)
        if (hasPending) {
            val result = pendingResults.remove(requestCode)
            result?.postValue(ActivityResult(resultCode, data))
        }
        return hasPending
    }

    /**
     * 云同步弹窗
     */
    private suspend fun showCloudSyncDialog() = suspendCoroutine<Int> { continuation ->
        if (host.intent.getBooleanExtra("is_gallery_drag_scenes_enable", false)
            || !isCallerInSafeBoxUser(host)
        ) {
            // The dialog is shown only for gallery drag scenes or for callers outside the profile
            // user; otherwise it counts as accepted. The observer is bound to the host lifecycle.
            // Texts missing from the intent are passed as empty strings.
            cloudSyncResult.observe(host, ResultCodeReplyObserver(continuation))
            try {
                val title = host.intent.getStringExtra("xspace_cloud_sync_dialog_title")
                    ?: ""
                val description =
                    host.intent.getStringExtra("xspace_cloud_sync_dialog_description")
                        ?: ""
                val btnCommitTxt =
                    host.intent.getStringExtra("xspace_cloud_sync_dialog_btn_commit")
                        ?: ""
                cloudSyncLauncher.launchWithRequestCode(
                    MoveInCloudSyncDialogActivity.createIntent(
                        title, description, btnCommitTxt
                    )
                )
            } catch (e: Exception) {
                VLog.e(TAG, e.message, e)
                continuation.resume(Activity.RESULT_CANCELED)
            }
        } else {
            continuation.resume(Activity.RESULT_OK)
        }
    }

    /**
     * 选择移入位置的弹窗
     *
     * @return Pair<是否成功, 选择的位置>
     */
    private suspend fun showLocationSelectDialog(
        locationSelect: Int
    ) = suspendCoroutine<Pair<Int, Intent?>> { continuation ->
        if (locationSelect in listOf(2, 1)) {
            // A preset type of 1 or 2 is used directly, with no dialog and no event.
            continuation.resume(Pair(Activity.RESULT_OK, Intent().apply {
                putExtra("location_select_type", locationSelect)
            }))
        } else {
            // Callers in the profile user always get the safe box (2).
            val safeBox = isCallerInSafeBoxUser(host)
            if (safeBox) {
                continuation.resume(Pair(Activity.RESULT_OK, Intent().apply {
                    putExtra("location_select_type", 2)
                }))
                return@suspendCoroutine
            }

            // A returned location other than 0 is used without asking, so only 0 leads to the
            // dialog. For example, a return of 1 selects the isolated space silently.
            val defaultMoveInLocation = XSpaceSPUtils.getMoveInLocation(host, 1)
            if (defaultMoveInLocation != 0) {
                continuation.resume(Pair(Activity.RESULT_OK, Intent().apply {
                    putExtra("location_select_type", defaultMoveInLocation)
                }))
                return@suspendCoroutine
            }

            // LocationSelectObserver receives the continuation, this service and the preset value.
            locationSelectResult.observe(host, LocationSelectObserver(continuation, this, locationSelect))
            try {
                val fromSource = (host.intent.getStringExtra("from_source") ?: "")
                // The event for the shown dialog is recorded just before the launch; unknown
                // sources record nothing.
                recordMoveDialogEvent(fromSource)
                locationSelectLauncher.launchWithRequestCode(
                    MoveInLocationSelectDialogActivity.createIntent()
                )
            } catch (e: Exception) {
                VLog.e(TAG, e.message, e)
                continuation.resume(Pair(Activity.RESULT_CANCELED, Intent()))
            }
        }
    }

    /**
     * 首次进入移入，引导文案弹窗
     */
    private suspend fun showMoveInEntryGuide() = suspendCoroutine<Int> { continuation ->
        if (isCallerInSafeBoxUser(host) || host.packageName == ReflectUtils.getCallingPackage(host)) {
            // Callers in the profile user, and calls coming from this same package, skip the
            // guide.
            continuation.resume(Activity.RESULT_OK)
        } else {
            // When isMoveInEntryGuide returns true, the guide is not shown again and the step
            // counts as accepted.
            val entryGuideShow = XSpaceSPUtils.isMoveInEntryGuide(host)
            if (entryGuideShow) {
                continuation.resume(Activity.RESULT_OK)
            } else {
                // ConfirmResultObserver receives the continuation and this service. The observer
                // is bound to the host lifecycle.
                entryGuideResult.observe(host, ConfirmResultObserver(continuation, this))
                try {
                    moveInEntryLauncher.launchWithRequestCode(
                        MoveInEntryGuideDialogActivity.createIntent()
                    )
                } catch (e: Exception) {
                    VLog.e(TAG, e.message, e)
                    continuation.resume(Activity.RESULT_CANCELED)
                }
            }
        }
    }

    /**
     * 移入前的验证
     *   - 设置密码
     *   - 验证凭证
     */
    private suspend fun verifyBeforeMoveIn() = suspendCoroutine<Int> { continuation ->
        if (isCallerInSafeBoxUser(host)) {
            // Callers in the profile user need no verification.
            continuation.resume(Activity.RESULT_OK)
        } else {
            // When EnvironmentUtils reports the launcher as not started and a secret password
            // exists, verification counts as passed without a screen.
            if (!EnvironmentUtils.isLauncherStarted() && SecureSettings.hasSecretPassword(host)) {
                continuation.resume(Activity.RESULT_OK)
                return@suspendCoroutine
            }
            // observeForever is not tied to the host's lifecycle state. ResultCodeListener
            // receives the continuation.
            verifyResult.observeForever(ResultCodeListener(continuation))
            try {
                // An existing secret password leads to the choose-secret screen. Without one, a
                // secure device leads to the set-password screen. Otherwise the host shows its
                // retry dialog, whose outcome must be posted through postVerifyResult.
                if (SecureSettings.hasSecretPassword(host)) {
                    val intent = host.buildChooseSecretIntent()
                    verifyLauncher.launchWithRequestCode(intent)
                } else if (SecureSettings.isDeviceSecure(host)) {
                    val intent = host.buildSetPasswordIntent()
                    verifyLauncher.launchWithRequestCode(intent)
                } else {
                    host.showRetryDialog(17)
                }
            } catch (e: Exception) {
                VLog.e(TAG, e.message, e)
                continuation.resume(Activity.RESULT_CANCELED)
            }
        }
    }

    /**
     * For outcomes of dialogs shown by the host itself; posts the code with null data into
     * moveOutResult, which requestPhotoAccess observes.
     */
    fun postMoveOutResult(resultCode: Int) {
        moveOutResult.postValue(ActivityResult(resultCode, null))
    }

    /**
     * Posts into verifyResult, the LiveData that verifyBeforeMoveIn observes; used when
     * verification ends in a host dialog rather than through verifyLauncher.
     */
    fun postVerifyResult(resultCode: Int) {
        verifyResult.postValue(ActivityResult(resultCode, null))
    }

    internal suspend fun launchProgressDialog(
        progressType: Int,
        type: String,
        onStarted: ((MoveProcessHandle?) -> Unit)? = null,
        onDismissed: RemoteCallback? = null
    ) = suspendCoroutine<MoveProcessHandle?> { continuation ->
        var isLaunchBlockHasCall = false
        // The same flag object and continuation go to both ProgressCallbackStub and
        // ProgressDialogFallback.
        val isReturn = Ref.BooleanRef()
        val callback = ProgressCallbackStub(
            isReturn, continuation, this, onStarted, type, progressType, onDismissed
        )
        // 3秒后仍未拿到MoveProcessHandle则做超时处理
        postDelayedOnMain({ ProgressDialogFallback(isReturn, continuation)() }, 3000L)
        // A new dialog is started only when isProcessDialogGone is true. If a dialog for this task
        // is still alive, only the fallback posted above runs, 3000 ms later on the main thread.
        host.lifecycleScope.launch {
            if (isProcessDialogGone()) {
                startProgressDialog(callback, isReturn, continuation, onStarted, type, progressType, onDismissed)
                isLaunchBlockHasCall = true
            }
        }
    }

    fun startMoveInOrOut() {
        VLog.i(TAG,"------------------------------start move in or move out------------------------------")
        // A task whose unique id is already marked by XSpaceUniqueIds finishes the host at once,
        // so the same request does not start twice.
        if (XSpaceUniqueIds.checkAndMarkDuplicate(host.intent)) {
            host.finishSelf()
            VLog.i(TAG, "move in  or move out task has started, so now return")
            return
        }
        VLog.i(TAG, "intent data is ${host.intent.toStringWithAllData()}")

        // single_file_isolate on a supported ROM takes its own path. It also needs Android R and
        // otherwise finishes canceled with a message.
        if (host.intent.getBooleanExtra("single_file_isolate", false)
            && EnvironmentUtils.isFtRom141Plus
        ) {
            VLog.i(TAG, "start single file isolate")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                singleFileIsolate()
            } else {
                VLog.i(
                    TAG,
                    "start single file isolate --- so said the os is under Android R no support so now return"
                )
                host.intent.putExtra("message", "un-support current os < Android R")
                host.setResult(Activity.RESULT_CANCELED, host.intent)
                host.finishSelf()
            }
            return
        }
        val moveBehavior = host.intent.getIntExtra("xspace_move_file_in_or_out", -1)
        VLog.i(
            TAG,
            "move in or out config is $moveBehavior ( 0: move out    1: move in   -1: un-know (will execute old logic, move into safe-box))"
        )
        // A direction of -1 or an older ROM uses the old safe-box logic. On a newer ROM, 1 runs
        // moveIn and 0 runs moveOut.
        if (moveBehavior == -1 || !EnvironmentUtils.isFtRom141Plus) {
            moveInSafeBoxOld()
            return
        }
        if (moveBehavior == 1) {
            moveIn()
        } else if (moveBehavior == 0) {
            moveOut()
        }

    }

    fun moveFilesToSafeBoxOld(): Int {
        val start = System.currentTimeMillis()
        markMoveInOutStart(true)
        // The observer finishes the host with the file manager's result code only, without data,
        // and then writes the end stamp.
        fileMoveResult.observe(host, Observer { result ->
            VLog.i(
                TAG,
                "old logic move files into safe-box  resolved fileManager response result and use time is ${System.currentTimeMillis() - start}ms"
            )
            host.setResult(result.resultCode)
            host.finishSelf()
            markMoveInOutEnd(true)
        })
        fileMoveLauncher.launchWithRequestCode(host.buildMoveFilesIntent())
        host.isMoveFile = false
        // The return value is whatever VLog.i returns; the actual result reaches the caller later
        // through the observer above.
        return VLog.i(
            TAG,
            "old logic move files into safe-box  wait for fileManger response result..."
        )
    }

    /**
     * 文件移入小精灵
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private suspend fun moveFilesInXSpace() = suspendCoroutine<ActivityResult> { continuation ->
        val from = host.intent.getStringExtra("from_source") ?: ""
        val mediaIds = host.intent.getLongArrayExtra("mediaId_list")?.toList() ?: listOf()
        val encryFiles = host.intent.getStringArrayListExtra("encryfile_list") ?: ArrayList()
        val targetPathList = host.intent.getStringArrayListExtra("targetPath_list") ?: ArrayList()

        // Source "4" with a non-empty encryfile_list counts encrypted files; every other case
        // counts media ids. Example: source "4" with 2 encrypted files and no ids gives 2.
        val listSize = if (TextUtils.equals(
                from, "4"
            ) && encryFiles.isNotEmpty()
        ) encryFiles.size else mediaIds.size
        // With nothing to move, the call resumes at once with RESULT_CANCELED and a message,
        // before any start stamp is written.
        if (listSize == 0) {
            VLog.i(
                TAG,
                "move in start -- mediaId_list or encryfile_list is empty so now return"
            )
            host.intent.putExtra("message", "the mediaId_list cannot be empty")
            continuation.resume(createActivityResult(Activity.RESULT_CANCELED, host.intent))
            return@suspendCoroutine
        }
        // The refs let MoveFilesCancelAction and the task reach the job and the progress handle
        // that are filled in later.
        val moveJob = Ref.ObjectRef<Job?>()
        val processHandle = Ref.ObjectRef<MoveProcessHandle?>()
        val isCanceled: () -> Boolean = {
            moveJob.element?.isCancelled == true || (processHandle.element != null && isProcessDialogGone())
        }
        markMoveInOutStart(true)
        // The move runs on Dispatchers.IO in the host's lifecycle scope, so the job is cancelled
        // when the host is destroyed. MoveFilesInXSpaceTask receives the continuation of this
        // call.
        moveJob.element = host.lifecycleScope.launch(Dispatchers.IO) {
            MoveFilesInXSpaceTask(
                processHandle, listSize, MoveFilesCancelAction(processHandle, moveJob, this@XSpaceMoveInOutService),
                from, encryFiles, targetPathList, mediaIds, continuation, this@XSpaceMoveInOutService
            ).run()
        }
    }

    /**
     * 将图库媒体库文件移入小精灵
     */
    @RequiresApi(Build.VERSION_CODES.R)
    internal suspend fun realMoveFileInXSpaceByFileId(
        mediaIdList: List<Long>,
        targetPathList: List<String>,
        isCanceled: () -> Boolean,
        call: () -> MoveProcessHandle?
    ) = suspendCoroutine<ActivityResult> { continuation ->
        val failedList: MutableList<Long> = ArrayList()
        // This is a copy, so the caller's list is not the one that MoveInIntentProvider and the
        // task work with.
        val originList = ArrayList<Long>()
        originList.addAll(mediaIdList)

        val successCallMap = SparseArray<Long>()
        val errorCallMap = SparseArray<Long>()

        val movingCallBack = MoveInIntentProvider(failedList, originList, successCallMap, errorCallMap, this)

        // The handle from the caller's extras gets the start and complete notices; call() supplies
        // the progress dialog's handle.
        val extra = host.intent?.getBundleExtra("extra")
        val binder = extra?.getBinder("move_process_handle")
        val processHandle = MoveProcessHandle.Stub.asInterface(binder)

        // 显示移动中进度条
        runBackgroundTask { call()?.start() }
        // 通知移动开始
        runBackgroundTask { MoveStartAction(processHandle)() }

        VLog.i(TAG, "move in start --  now is starting mediaIdList size is ${mediaIdList.size}")
        val beginTime = System.currentTimeMillis()
        val total = mediaIdList.size
        val movedCount = FileMoveData()
        val finishedSet = LinkedHashSet<Int>()
        val finishedList = ArrayList<String>()
        // runBlocking holds the thread running this block until FileIdMoveTask finishes. The
        // timing, completion notice and delayed step below therefore come after every file has
        // been handled.
        runBlocking {
            FileIdMoveTask(finishedSet, finishedList, movedCount, successCallMap, failedList, originList, errorCallMap, total, beginTime, processHandle, movingCallBack, this@XSpaceMoveInOutService, mediaIdList, call, isCanceled, targetPathList).run(this)
        }

        val endTime = System.currentTimeMillis()
        val useTime = endTime - beginTime
        VLog.i(TAG, "move in end --  now is end , the time is $useTime ms")

        val mediaIdUsedTime = useTime

        // 通知移动结束
        runBackgroundTask { MoveCompleteAction(processHandle)() }
        // 防止消失任务与展示任务之间的空档期
        val needPostTime = if (mediaIdUsedTime < 1000) 1000 - mediaIdUsedTime else 0L
        // needPostTime makes the completion run no sooner than 1000 ms after beginTime. A 300 ms
        // move waits 700 ms; a move of 1000 ms or more runs with no delay. The completion receives
        // the continuation.
        postDelayedOnMain({
            FileIdMoveCompletion(failedList, originList, finishedSet, finishedList, continuation, movingCallBack, this, call)()
        }, needPostTime)
    }

    /**
     * 将文件夹下的文件移入小精灵
     */
    @RequiresApi(Build.VERSION_CODES.R)
    internal suspend fun realMoveFileInXSpaceByPath(
        pathList: List<String>,
        targetPathList: List<String>,
        isCanceled: () -> Boolean,
        call: () -> MoveProcessHandle?
    ) = suspendCoroutine<ActivityResult> { continuation ->
        val failedList = ArrayList<String>()
        // Works on a copy of pathList; ByPathIntentBuilder and the task use these lists.
        val originList = ArrayList<String>()
        originList.addAll(pathList)

        val successCallMap = SparseArray<Long>()
        val errorCallMap = SparseArray<Long>()

        val movingCallBack = ByPathIntentBuilder(failedList, originList, successCallMap, errorCallMap, this)

        val extra = host.intent?.getBundleExtra("extra")
        val binder = extra?.getBinder("move_process_handle")
        val processHandle = MoveProcessHandle.Stub.asInterface(binder)

        // 显示移动中进度条
        runBackgroundTask { call()?.start() }
        // 通知移动开始
        runBackgroundTask { MoveStartAction(processHandle)() }

        VLog.i(TAG, "move in start --  now is starting fileList size is ${pathList.size}")
        val beginTime = System.currentTimeMillis()
        val total = pathList.size
        val finishedSet = LinkedHashSet<Int>()
        val finishedList = ArrayList<String>()
        // As in the by-id variant, runBlocking holds this thread until every path has been
        // handled.
        runBlocking {
            MoveFileInXSpaceByPathTask(finishedSet, finishedList, successCallMap, failedList, originList, errorCallMap, total, beginTime, processHandle, movingCallBack, this@XSpaceMoveInOutService, pathList, call, isCanceled, targetPathList).run(this)
        }

        val endTime = System.currentTimeMillis()
        val useTime = endTime - beginTime
        VLog.i(TAG, "move in end --  now is end , the time is $useTime ms")

        val mediaIdUsedTime = useTime


        // 通知移动结束
        runBackgroundTask { MoveCompleteAction(processHandle)() }
        // 防止消失任务与展示任务之间的空档期
        val needPostTime = if (mediaIdUsedTime < 1000) 1000 - mediaIdUsedTime else 0L
        // Uses the same 1000 ms minimum before the completion step, which also receives the
        // original lists and isCanceled.
        postDelayedOnMain({
            MoveFileInXSpaceByPathCompletion(failedList, originList, finishedSet, finishedList, continuation, movingCallBack, this, pathList, call, isCanceled, targetPathList)()
        }, needPostTime)
    }

    /**
     * 移出小精灵
     */
    @RequiresApi(Build.VERSION_CODES.R)
    internal suspend fun realMoveFileOutXSpace(
        mediaIdList: List<Long>,
        targetPathList: List<String>,
        isCanceled: () -> Boolean,
        call: () -> MoveProcessHandle?
    ) = suspendCoroutine<ActivityResult> { continuation ->
        val failedList: MutableList<Long> = ArrayList()
        val originList = ArrayList<Long>()
        originList.addAll(mediaIdList)
        val successCallMap = SparseArray<Long>()

        val errorCallMap = SparseArray<Long>()

        // Unlike the move-in variants, the intent provider here also receives the id list, the
        // target paths, call and isCanceled.
        val movingCallBack = MoveFileOutIntentProvider(failedList, originList, successCallMap, errorCallMap, this, mediaIdList, call, isCanceled, targetPathList)

        val extra = host.intent?.getBundleExtra("extra")
        val binder = extra?.getBinder("move_process_handle")
        val processHandle = MoveProcessHandle.Stub.asInterface(binder)

        val total = mediaIdList.size

        // 显示移动中进度条
        runBackgroundTask { call()?.start() }
        // 通知移动开始
        runBackgroundTask { MoveStartAction(processHandle)() }

        VLog.i(TAG, "move out start --- now is starting mediaIdList size is ${mediaIdList.size}")
        val movedCount = FileMoveData()
        val beginTime = System.currentTimeMillis()
        val finishedSet = LinkedHashSet<Int>()
        val finishedList = ArrayList<String>()
        // runBlocking waits for MoveFileOutCoroutine to handle every id before timing and
        // completion.
        runBlocking {
            MoveFileOutCoroutine(finishedSet, finishedList, movedCount, successCallMap, failedList, originList, errorCallMap, processHandle, total, movingCallBack, this@XSpaceMoveInOutService, mediaIdList, call, isCanceled, targetPathList)(this)
        }

        val endTime = System.currentTimeMillis()
        val useTime = endTime - beginTime
        VLog.i(TAG, "move out start ---  now is end the time is $useTime ms")

        val realUseTime = useTime

        // 通知移动结束
        runBackgroundTask { MoveCompleteAction(processHandle)() }
        // 防止消失任务与展示任务之间的空档期
        val needPostTime = if (realUseTime < 1000) 1000 - realUseTime else 0L
        // Uses the same 1000 ms minimum as move-in: a 250 ms move-out waits 750 ms before the
        // completion runs.
        postDelayedOnMain({
            MoveFileOutCompleteAction(failedList, originList, finishedSet, finishedList, continuation, movingCallBack, this, call)()
        }, needPostTime)
    }

    /**
     * Runs on Dispatchers.IO and handles one media id at a time. Each id takes the target path at
     * its index, which is null when the list is shorter.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private suspend fun realSingleFileIsolate(mediaIds: List<Long>, targetPathList: List<String>, isoState: Int, remoteProcessCall: MoveProcessHandle?) = withContext(
        Dispatchers.IO){
        val successList = ArrayList<Long>()
        val failList = ArrayList<Long>()
        val startSingleFileIsolateTime = System.currentTimeMillis()
        VLog.i(TAG, "single file isolate start, list size is ${mediaIds.size}")
        mediaIds.forEachIndexed { index, mediaId ->
            var isolateResult = IsolateUtils.moveFileByMediaIdWithName(
                host.applicationContext, mediaId, isoState,
                targetPathList.getOrNull(index),TAG
            )
            if (isolateResult.isSuccess) {
                successList.add(mediaId)
            } else {
                failList.add(mediaId)
            }
            // Every failure is logged; a success is logged only when it is the sole item.
            if (!isolateResult.isSuccess || mediaIds.size == 1) {
                VLog.i(TAG, "single file isolate processing --  isolateResult:$isolateResult")
            }
            // Sends one progress update per item: the total, a 0-based index, the success flag,
            // the id and the destination path. Exceptions from the remote call are swallowed.
            runCatching {
                remoteProcessCall?.onUpdate(mediaIds.size, index, Bundle().apply {
                    putBoolean("isSuccess", isolateResult.isSuccess)
                    putLong("mediaId", mediaId)
                    putString("resPath", isolateResult.desPath)
                })
            }
        }
        VLog.i(
            TAG, "single file isolate complete and use time is ${
                (System.currentTimeMillis() - startSingleFileIsolateTime)
            }ms"
        )
        // RESULT_OK only when every id succeeded; any failure gives RESULT_CANCELED. Example: 4
        // ids with 1 failure give RESULT_CANCELED with a successList of 3 and a failList of 1.
        val resultCode = if (successList.isNotEmpty() && failList.isEmpty()) {
            Activity.RESULT_OK
        } else {
            Activity.RESULT_CANCELED
        }
        // Both lists are written into the host intent, which becomes the result data.
        val data = host.intent.apply {
            putExtra("successList", successList.toLongArray())
            putExtra("failList", failList.toLongArray())
        }
        createActivityResult(resultCode, data)
    }

    internal suspend fun requestMediaPermissions() = suspendCoroutine<ActivityResult> { continuation ->
        val permissionsToRequest = mutableListOf<String>()
        // The choice follows this app's target SDK, not the device version. Below 33 it checks
        // read and write storage; otherwise it checks the three media permissions.
        val targetSdkVersion = host.application.applicationInfo.targetSdkVersion
        if (targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
            val hasReadPermission = ContextCompat.checkSelfPermission(
                host, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            val hasWritePermission = ContextCompat.checkSelfPermission(
                host, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED

            // When everything is already granted, the call resumes with RESULT_OK and launches
            // nothing.
            if (hasReadPermission && hasWritePermission) {
                continuation.resume(createEmptyActivityResult(Activity.RESULT_OK))
                return@suspendCoroutine
            }
            if (!hasReadPermission) {
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (!hasWritePermission) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        } else {
            val hasImagePermission = ContextCompat.checkSelfPermission(
                host, Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED
            val hasAudioPermission = ContextCompat.checkSelfPermission(
                host, Manifest.permission.READ_MEDIA_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
            val hasVideoPermission = ContextCompat.checkSelfPermission(
                host, Manifest.permission.READ_MEDIA_VIDEO
            ) == PackageManager.PERMISSION_GRANTED

            if (hasImagePermission && hasAudioPermission && hasVideoPermission) {
                continuation.resume(createEmptyActivityResult(Activity.RESULT_OK))
                return@suspendCoroutine
            }
            // Only missing permissions are requested. Example: with only audio denied, the request
            // holds just READ_MEDIA_AUDIO.
            if (!hasVideoPermission) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_VIDEO)
            }
            if (!hasAudioPermission) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_AUDIO)
            }
            if (!hasImagePermission) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES)
            }
        }

        // AllGrantedObserver receives the continuation and reads the permission-to-granted map.
        permissionResult.observe(host, AllGrantedObserver(continuation))
        VLog.i(TAG, "request permissions: ${permissionsToRequest.joinToString(", ")}")
        permissionLauncher.launchWithRequestCode(permissionsToRequest.toTypedArray())
    }

    /**
     * 移入保险箱
     */
    private suspend fun moveInSafeBox() = suspendCoroutine<ActivityResult> { continuation ->
        val start = System.currentTimeMillis()

        // The start stamp is written before the file manager is launched; the end stamp is not
        // written in this method.
        markMoveInOutStart(true)
        // FileManagerResultObserver receives the start time, the continuation and this service.
        fileMoveResult.observe(
            host, FileManagerResultObserver(start, continuation, this@XSpaceMoveInOutService)
        )


        try {
            val intent = host.buildMoveFilesIntent()
            val callingUid = ReflectUtils.getCallingUid(host)

            VLog.i(
                TAG,
                "the calling userId is  ${
                    UserHandleUtils.getUserIdFromUid(
                        callingUid
                    )
                }  ,the x-space app userId is ${ProfileUserUtils.profileUserId}"
            )

            // For callers in the profile user, the file manager starts in the caller's user
            // through startActivityAsUser. A counter code is registered to fileMoveResult so the
            // result reaches the same observer through handleActivityResult.
            if (isCallerInSafeBoxUser(host)) {
                intent.action = "com.android.filemanager.action.import.xspace.privacy.file"

                VLog.i(TAG, "move in start -- cross user move in safe-box start")
                val requestCode = requestCodeCounter.getAndIncrement()
                pendingResults[requestCode] = fileMoveResult

                try {
                    val userHandle = UserHandle.getUserHandleForUid(callingUid)
                    host.startActivityAsUser(intent, requestCode, userHandle)
                    VLog.i(
                        TAG,
                        "move in start -- cross user move in safe-box start waiting for fileManger response result... "
                    )
                } catch (e: Exception) {
                    VLog.e(TAG, e.message, e)
                    // If the start fails, the registration is removed and RESULT_CANCELED is
                    // posted, so the observer still resumes the call.
                    val result = pendingResults.remove(requestCode)
                    result?.postValue(ActivityResult(Activity.RESULT_CANCELED, null))
                }
            } else {
                // Other callers go through the registered launcher, whose callback posts to
                // fileMoveResult.
                fileMoveLauncher.launchWithRequestCode(intent)
                VLog.i(
                    TAG,
                    "move in start -- move in safe-box start waiting for fileManger response result... "
                )
                host.isMoveFile = false
            }
        } catch (e: Exception) {
            // A failure before either launch resumes the call directly with RESULT_CANCELED and an
            // empty Intent.
            VLog.e(TAG, e.message, e)
            continuation.resume(
                createActivityResult(Activity.RESULT_CANCELED, Intent())
            )
        }
    }

    /**
     * 移入保险箱的流程已收到文件管理的结果
     */
    var isMoveOutEnd = false

    /**
     * 文件移入小精灵的流程已结束
     */
    internal var isMoveInEnd = false

    /**
     * 移入位置为小精灵 (location_select_type 不为 2 保险箱)
     */
    internal val isIsolate get() = host.intent.getIntExtra("location_select_type", -1) != 2

    /**
     * 移入位置选择弹窗的结果, 上报选择事件
     */
    fun handleLocationResult(isSuccess: Boolean, locationSelectType: Int) {
        // Only successful choices are reported, always as move-in, with the location type used as
        // the action type.
        if (isSuccess) {
            recordMoveDialogSelectEvent(true, locationSelectType)
        }
    }
}

/**
 * 关闭当前任务的进度弹窗, 弹窗已不存在时不做处理
 */
internal fun VerifyActivity.dismissProcessDialog() {
    // Looks the dialog up by the same key_x_space_unique_id extra that the service uses, with an
    // empty string when it is absent. A missing entry or a cleared reference does nothing.
    XSpaceMoveInOutService.processDialogs[intent.getStringExtra("key_x_space_unique_id") ?: ""]?.get()?.finish()
}

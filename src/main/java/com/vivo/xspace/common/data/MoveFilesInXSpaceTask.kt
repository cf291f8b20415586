/*
 * Performs a move of files into the space. It shows a progress dialog whose handle lives in a
 * shared reference, runs the copy by media id or by path, and resumes the suspended caller with
 * the ActivityResult. A RemoteCallback from the dialog routes its "cancel", "dismiss" and
 * "complete" actions back here. Cancellation is polled through the service's processingState.
 */
package com.vivo.xspace.common.data

import android.os.RemoteCallback
import android.text.TextUtils
import com.vivo.xspace.R
import androidx.activity.result.ActivityResult
import com.vivo.xspace.common.data.utils.toStringWithAllData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import aidl.MoveProcessHandle
import vivo.util.VLog

/**
 * 执行拷贝动作
 */
internal class MoveFilesInXSpaceTask(
    private val updateProcessHandle: Ref.ObjectRef<MoveProcessHandle?>,
    private val fileListSize: Int,
    private val cancelFunc: () -> Any?,
    private val sourceFrom: String,
    private val pathList: ArrayList<String>,
    private val targetPathList: ArrayList<String>,
    private val mediaIdList: List<Long>,
    private val continuation: Continuation<ActivityResult>,
    private val service: XSpaceMoveInOutService,

    ) {

    suspend fun run() {

        // For isolate mode a non-empty notification title wins; an empty one, or non-isolate mode,
        // falls back to the same string resource.
        val progressTitle =
            if (service.isIsolate) {
                service.notifyTitleText().ifEmpty {
                    service.host.getString(R.string.xspace_move_in_isolate_process)
                }
            } else {
                service.host.getString(R.string.xspace_move_in_isolate_process)
            }
        val callback =
            RemoteCallback { bundle ->
                when (bundle?.getString("actionOp")) {
                    "cancel" -> {
                        // Runs the injected cancel action, which posts the cancelled state the
                        // copy loop polls.
                        cancelFunc.invoke()
                    }
                    "dismiss" -> {
                        service.host.dismissProcessDialog()
                        // Only a "23" source keeps progress going as a notification after the
                        // dialog closes, starting from the dialog's current index.
                        if (sourceFrom == "23") {
                            val currentIndex = bundle?.getInt("currentIndex", 0) ?: 0
                            service.notifier.showNotification(
                                fileListSize,
                                currentIndex,
                                sourceFrom,
                                1,
                                service.notifyTitleText(),
                                service.host.intent.extras
                            ) { isCanceled ->
                                service.processingState.postValue(isCanceled)
                            }
                        }
                    }
                    "complete" -> {
                        VLog.i("XSpaceMoveInOutService", "move in complete")
                    }
                }
                VLog.i(
                    "XSpaceMoveInOutService",
                    "Process dialog finishType:${bundle?.getString("actionOp")}"
                )
            }

        // The setter lambda lets the dialog swap in a newer handle, keeping the reference current.
        updateProcessHandle.element =
            service.launchProgressDialog(
                fileListSize, progressTitle, {
                    updateProcessHandle.element = it
                }, callback
            )
        // A null state, before anything is posted, counts as not cancelled.
        val isCancel = { service.processingState.value ?: false }
        // The path route is taken only when sourceFrom is "4" and paths exist; e.g. source "4"
        // with an empty pathList still goes by media id.
        val result: ActivityResult =
            if (!TextUtils.equals(sourceFrom, "4") || pathList.isEmpty()) {
                VLog.i("XSpaceMoveInOutService", "move in start --  by mediaId")
                service.realMoveFileInXSpaceByFileId(
                    mediaIdList,
                    targetPathList,
                    { isCancel() },
                    { updateProcessHandle.element })
            } else {
                VLog.i("XSpaceMoveInOutService", "move in start --  by path")
                service.realMoveFileInXSpaceByPath(
                    pathList,
                    targetPathList,
                    { isCancel() },
                    { updateProcessHandle.element })
            }
        // Set before resuming, so code running after the caller wakes already sees the move as
        // ended.
        service.isMoveInEnd = true
        VLog.i(
            "XSpaceMoveInOutService",
            "move in end --  end, the result data is ${result.data?.toStringWithAllData()}"
        )
        // Resumes the caller suspended on this continuation; run must therefore complete only once
        // per task.
        continuation.resume(result)
    }
}

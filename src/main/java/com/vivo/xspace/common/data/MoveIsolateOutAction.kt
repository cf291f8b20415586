package com.vivo.xspace.common.data

import android.app.Activity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vivo.util.VLog

internal class MoveIsolateOutAction(
    private val moveInOutService: XSpaceMoveInOutService
) {

    /** 以下为移出相关代码 */
    suspend fun moveFileOut() {
        // Suspends only until the move job is launched. The move itself keeps running on IO
        // afterwards.
        MoveIsolateOutTask(moveInOutService).invokeSuspend()
    }

    private class MoveIsolateOutTask(private val moveInOutService: XSpaceMoveInOutService) {
        suspend fun invokeSuspend() {
            val fromSource = moveInOutService.getMoveProcessActivity().intent
                .getStringExtra("from_source") ?: ""

            val mediaIdList = moveInOutService.getMoveProcessActivity().intent
                .getLongArrayExtra("mediaId_list")?.toList()
            val targetPathList = moveInOutService.getMoveProcessActivity().intent
                .getStringArrayListExtra("targetPath_list") ?: arrayListOf()

            // A null or empty id list cancels the page with a "message" extra, and no job is
            // started.
            if (mediaIdList.isNullOrEmpty()) {
                moveInOutService.getMoveProcessActivity().intent.putExtra(
                    "message",
                    "the mediaId_list cannot be empty"
                )
                moveInOutService.getMoveProcessActivity().setResult(
                    Activity.RESULT_CANCELED,
                    moveInOutService.getMoveProcessActivity().intent
                )
                moveInOutService.getMoveProcessActivity().finishPage()

                VLog.i("XSpaceMoveInOutService", "move out start --- the mediaId_list is empty so now return")
                return
            }

            // The permission result is only logged. A denied result does not stop the move.
            when (moveInOutService.checkIsAllPermissionsGranted().resultCode) {
                Activity.RESULT_OK -> VLog.i("XSpaceMoveInOutService", "image and video ,audio permission is ok")
                else -> VLog.i("XSpaceMoveInOutService", "image and video ,audio permission is not allowed")
            }

            // Per the log text, -1 means photo access covers everything. Any other value means
            // access is limited.
            val videoAccessResult = moveInOutService.checkPhotoAccessCount(false)
            if (videoAccessResult == -1) {
                VLog.i("XSpaceMoveInOutService", "照片访问范围为全部")
            } else {
                VLog.i("XSpaceMoveInOutService", "照片访问范围受限")
            }

            var cancel: Cancel? = null
            var job: Job? = null
            // Re-read on every call, so the move loop sees a cancelled job as soon as it happens.
            val cancelFunc = { cancel?.isCanceled() ?: false || job?.isCancelled ?: false }

            moveInOutService.isCanceled = false
            // Bound to the activity's lifecycleScope, so the move is cancelled when the activity
            // is destroyed.
            job = moveInOutService.getMoveProcessActivity().lifecycleScope.launch(Dispatchers.IO) {
                moveIsolateOutBlock(mediaIdList, cancelFunc, fromSource, targetPathList)
            }
        }
    }
}

/*
 * Starts moving selected media out of the isolated space. It reads the media ids, target paths and
 * source from the host's intent, and finishes with RESULT_CANCELED when the id list is empty. It
 * then requests media permissions and photo access and launches a MoveIsolateOutJob on the IO
 * dispatcher in the host's lifecycle scope. A CancelFunc shares holders for the process handle and
 * the job with that launched work.
 */
package com.vivo.xspace.common.data

import android.app.Activity
import androidx.lifecycle.lifecycleScope
import aidl.MoveProcessHandle
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vivo.util.VLog

internal class MoveIsolateOutAction(
    private val moveInOutService: XSpaceMoveInOutService
) {

    /** 以下为移出相关代码 */
    suspend fun moveFileOut() {
        MoveIsolateOutTask(moveInOutService).start()
    }

    private class MoveIsolateOutTask(private val moveInOutService: XSpaceMoveInOutService) {
        suspend fun start() {
            val fromSource = moveInOutService.host.intent
                .getStringExtra("from_source") ?: ""

            val mediaIdList = moveInOutService.host.intent
                .getLongArrayExtra("mediaId_list")?.toList()
            val targetPathList = moveInOutService.host.intent
                .getStringArrayListExtra("targetPath_list") ?: arrayListOf()

            // A missing extra and an empty array are both rejected, and the message extra tells
            // the caller why.
            if (mediaIdList.isNullOrEmpty()) {
                moveInOutService.host.intent.putExtra(
                    "message",
                    "the mediaId_list cannot be empty"
                )
                moveInOutService.host.setResult(
                    Activity.RESULT_CANCELED,
                    moveInOutService.host.intent
                )
                moveInOutService.host.finishSelf()

                VLog.i("XSpaceMoveInOutService", "move out start --- the mediaId_list is empty so now return")
                return
            }

            // The permission outcome is only logged, and the move goes on either way.
            when (moveInOutService.requestMediaPermissions().resultCode) {
                Activity.RESULT_OK -> VLog.i("XSpaceMoveInOutService", "image and video ,audio permission is ok")
                else -> VLog.i("XSpaceMoveInOutService", "image and video ,audio permission is not allowed")
            }

            val videoAccessResult = moveInOutService.requestPhotoAccess(false)
            // -1 is logged as full photo access and any other value as limited; the move continues
            // in both cases.
            if (videoAccessResult == -1) {
                VLog.i("XSpaceMoveInOutService", "照片访问范围为全部")
            } else {
                VLog.i("XSpaceMoveInOutService", "照片访问范围受限")
            }

            // These holders let cancelFunc reach a handle and a job that only exist after it is
            // built; job.element is set once launch returns.
            val updateProcessHandle = Ref.ObjectRef<MoveProcessHandle?>()
            val job = Ref.ObjectRef<Job?>()
            // The cancel button of the progress dialog cancels the move through this.
            val cancelFunc = CancelFunc(moveInOutService, updateProcessHandle, job)

            moveInOutService.processingState.value = false
            job.element = moveInOutService.host.lifecycleScope.launch(Dispatchers.IO) {
                MoveIsolateOutJob(moveInOutService, updateProcessHandle, mediaIdList, cancelFunc, fromSource, targetPathList)()
            }
        }
    }
}

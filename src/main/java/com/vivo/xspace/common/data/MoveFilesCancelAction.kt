/*
 * Handles the user cancelling a move into the space: it marks the shared processing state as
 * cancelled, then shows a one-step canceling dialog and finishes its handle if the move job is
 * still running.
 */
package com.vivo.xspace.common.data

import androidx.lifecycle.lifecycleScope
import com.vivo.xspace.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import aidl.MoveProcessHandle
import vivo.util.VLog

/**
 * 文件移入分身空间时的取消逻辑
 */
internal class MoveFilesCancelAction(
    private val updateProcessHandle: Ref.ObjectRef<MoveProcessHandle?>,
    private val moveJob: Ref.ObjectRef<Job?>,
    private val service: XSpaceMoveInOutService,
) : () -> Job {


    override fun invoke(): Job {
         VLog.i(
             "XSpaceMoveInOutService",
             "move in start -- the user click the cancel " +
                     "button and now will finish the process of move in"
         )
         // The move-in task's isCancel check reads this value, so the copy stops once the main
         // thread applies the posted true.
         service.processingState.postValue(true)
         return service.host.lifecycleScope.launch {
             // Writes into the same reference the copy loop reads its handle from, so later
             // progress goes to the canceling dialog.
             updateProcessHandle.element = service.launchProgressDialog(
                 1,
                 service.host.getString(R.string.xspace_canceling),
                 MoveProcessHandleSetter(updateProcessHandle)
             )
             // Skipped when the job is null or already completed.
             if (moveJob.element?.isActive == true) {
                 GlobalScope.launch(Dispatchers.Main) { finishProcessHandle(updateProcessHandle) }
             }
             VLog.i("XSpaceMoveInOutService", "cancel is op ing ${moveJob.element?.isActive}")
         }
    }
}

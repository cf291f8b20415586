/*
 * Runs the user's cancel request for a move-out and returns the coroutine Job it launches. It
 * first sets the service's processingState to true, which the move job's cancel check reads. It
 * then shows a one-step canceling dialog and keeps its handle in the shared ref. If the move job
 * is still active, it finishes that dialog on an IO thread.
 */
package com.vivo.xspace.common.data

import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import aidl.MoveProcessHandle
import vivo.util.VLog

class CancelFunc(
    private val service: XSpaceMoveInOutService,
    private val updateProcessHandle: Ref.ObjectRef<MoveProcessHandle?>,
    private val moveJob: Ref.ObjectRef<Job?>
) : () -> Job {
    override fun invoke(): Job {
        VLog.i(
            "XSpaceMoveInOutService",
            "move out start --- the user is click cancel button and now will finish the process of move out"
        )
        service.processingState.postValue(true)
        return service.host.lifecycleScope.launch {
            updateProcessHandle.element =
                service.launchProgressDialog(
                    1,
                    // R.string.xspace_canceling
                    service.host.getString(R.string.xspace_canceling),
                    {
                        // The dialog can hand back a new handle, and storing it in the shared ref
                        // lets both this class and the move job use the current one.
                        updateProcessHandle.element = it
                    }
                )
            // The dialog is finished only while the move job is running: progress goes to 1 of 1,
            // then complete. Each call has its own catch, so complete still runs if onUpdate
            // throws.
            if (moveJob.element?.isActive == true) {
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        updateProcessHandle.element?.onUpdate(1, 1, null)
                    } catch (e: Throwable) {

                    }
                    try {
                        updateProcessHandle.element?.complete()
                    } catch (e: Throwable) {

                    }
                }
            }
            VLog.i("XSpaceMoveInOutService", "cancel is op ing ${moveJob.element?.isActive}")
        }
    }
}

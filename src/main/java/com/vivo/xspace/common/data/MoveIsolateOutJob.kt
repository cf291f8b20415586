/*
 * Moves the given media IDs out of the isolated space while a progress dialog tracks them, then
 * returns a result to the host and closes it. Data passes through the service: it shows the
 * dialog, runs realMoveFileOutXSpace, records the finish event, and on failure shows a toast. The
 * dialog handle sits in a ref shared with the cancel function, which can replace it. A cancel
 * request reaches the move through the service's processingState.
 */
package com.vivo.xspace.common.data

import android.app.Activity
import android.os.RemoteCallback
import androidx.lifecycle.lifecycleScope
import com.vivo.xspace.common.data.utils.toStringWithAllData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import aidl.MoveProcessHandle
import vivo.util.VLog

class MoveIsolateOutJob(
    val service: XSpaceMoveInOutService,
    private val updateProcessHandle: Ref.ObjectRef<MoveProcessHandle?>,
    val mediaIdList: List<Long>,
    val cancelFunc: () -> Job?,
    val sourceFrom: String,
    private val targetPathList: ArrayList<String>
) {
    suspend operator fun invoke() {
        // Returns true once processingState holds true, as after the cancel function posts it, and
        // a null value counts as not cancelled.
        val cancelJudge = fun(): Boolean {
            return service.processingState.value ?: false
        }
        // The dialog's total is the number of media IDs, so three IDs give a total of 3.
        this.updateProcessHandle.element = service.launchProgressDialog(
            mediaIdList.size,
            // Progress text for moving files out of the isolated space
            service.host.getString(R.string.xspace_move_out_isolate_process),
            { this.updateProcessHandle.element = it },
            RemoteCallback(MoveIsolateOutResultListener(this))
        )
        // Both lambdas read their value on each call, so a handle replaced partway through the
        // move, or a cancel posted then, is still picked up.
        val result = service.realMoveFileOutXSpace(
            mediaIdList,
            targetPathList,
            { cancelJudge() },
            { this.updateProcessHandle.element }
        )
        VLog.i("XSpaceMoveInOutService", "move out end ---  the result is ${result.data?.toStringWithAllData()}")
        service.recordMoveFinishEvent(result, false)
        // The service calls above run in the caller's context, and only the result handling moves
        // to the main thread.
        service.host.lifecycleScope.launch(Dispatchers.Main) {
            if (result.resultCode != Activity.RESULT_OK) {
                service.toastMoveResult(false, result)
            }
            if (result.resultCode == Activity.RESULT_OK) {
                VLog.i("XSpaceMoveInOutService", "move out end ---  success")
                service.host.setResult(
                    Activity.RESULT_OK,
                    result.data?.apply { putExtra("message", "move files out finish") }
                )
            } else {
                VLog.i("XSpaceMoveInOutService", "move out end ---  fail")
                service.host.setResult(
                    Activity.RESULT_CANCELED,
                    result.data?.apply { putExtra("message", "move files out fail from isolate") }
                )
            }
            // The host closes on success and on failure alike.
            service.host.finishSelf()
        }
    }
}

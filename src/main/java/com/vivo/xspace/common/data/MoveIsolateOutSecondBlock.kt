package com.vivo.xspace.common.data

import android.app.Activity
import android.os.RemoteCallback
import androidx.lifecycle.lifecycleScope
import com.vivo.xspace.common.data.utils.toStringWithAllData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import progress.MoveProcessHandle
import vivo.util.VLog

class MoveIsolateOutSecondBlock(
    private val service: XSpaceMoveInOutService,
    private val updateProcessHandle: Ref.ObjectRef<MoveProcessHandle?>,
    private val mediaIdList: List<Long>,
    private val cancelFunc: () -> Job?,
    private val sourceFrom: String,
    private val targetPathList: ArrayList<String>
) {
    suspend operator fun invoke() {
        // Read again on each poll from moveFiles, so a cancel posted later still stops the move;
        // an unset LiveData value counts as not cancelled.
        val cancelJudge = fun(): Boolean {
            return XSpaceMoveInOutService.getCancelLiveData(service).value ?: false
        }
        this.updateProcessHandle.element = service.startMoveProcess(
            mediaIdList.size,
            // Progress text for moving files out of the isolated space
            XSpaceMoveInOutService.getHost(service).getString(2131690098),
            { this.updateProcessHandle.element = it },
            RemoteCallback { cancelFunc() }
        )
        val result = service.moveFiles(
            mediaIdList,
            targetPathList,
            { cancelJudge() },
            { this.updateProcessHandle.element }
        )
        VLog.i("XSpaceMoveInOutService", "move out end ---  the result is ${result.data?.toStringWithAllData()}")
        XSpaceMoveInOutService.onMoveOutResult(service, result, false)
        // The result and page close run on the main thread in the host's lifecycle scope, so they
        // are dropped if the host is destroyed first.
        XSpaceMoveInOutService.getHost(service).lifecycleScope.launch(Dispatchers.Main) {
            // Only failures are reported here.
            if (result.resultCode != Activity.RESULT_OK) {
                XSpaceMoveInOutService.reportMoveResult(service, false, result)
            }
            if (result.resultCode == Activity.RESULT_OK) {
                VLog.i("XSpaceMoveInOutService", "move out end ---  success")
                // If result.data is null, setResult gets a null intent and the message extra is
                // lost.
                XSpaceMoveInOutService.getHost(service).setResult(
                    Activity.RESULT_OK,
                    result.data?.apply { putExtra("message", "move files out finish") }
                )
            } else {
                VLog.i("XSpaceMoveInOutService", "move out end ---  fail")
                XSpaceMoveInOutService.getHost(service).setResult(
                    Activity.RESULT_CANCELED,
                    result.data?.apply { putExtra("message", "move files out fail from isolate") }
                )
            }
            XSpaceMoveInOutService.getHost(service).finishPage()
        }
    }
}

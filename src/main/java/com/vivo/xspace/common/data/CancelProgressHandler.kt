/*
 * Handles each item's result by logging it when it failed or when only one media id is moved,
 * posting a CancelProgressAction to the main thread and advancing the notifier to this index.
 */
package com.vivo.xspace.common.data

import com.vivo.xspace.common.data.utils.runOnMainThread
import com.vivo.xspace.isolate.IsolateUtils
import vivo.util.VLog

class CancelProgressHandler(
    val outer: RealMoveFileLambda3
) : (Int, Int, Long, IsolateUtils.IsolateResult) -> Unit {
    override fun invoke(
        total: Int,
        index: Int,
        mediaId: Long,
        isolateResult: IsolateUtils.IsolateResult
    ) {
        if (!isolateResult.isSuccess || outer.mediaIdList.size == 1) {
            VLog.i(
                "XSpaceMoveInOutService",
                "move in processing --  isolateResult:" + isolateResult.toString()
            )
        }
        runOnMainThread { CancelProgressAction(this, index, mediaId, isolateResult).invoke() }
        // Runs on the invoking thread, not inside the posted action.
        outer.service.notifier.updateProgress(index)
    }
}

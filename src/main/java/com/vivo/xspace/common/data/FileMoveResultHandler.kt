/*
 * Records each item's move result on the shared task: it tallies the file's category into the
 * success or failure array, tracks successful ids, and posts a ProgressReportAction to the main
 * thread.
 */
package com.vivo.xspace.common.data

import com.vivo.xspace.common.data.utils.runOnMainThread
import com.vivo.xspace.filecheck.space.SpaceStorageHelper
import com.vivo.xspace.isolate.IsolateUtils

class FileMoveResultHandler(
    val outer: RealMoveFileLambda3
) : (Int, Long, IsolateUtils.IsolateResult) -> Unit {
    override fun invoke(
        index: Int,
        mediaId: Long,
        isolateResult: IsolateUtils.IsolateResult
    ) {
        // fileMove is shared, so its paths must be set before toTypePath reads them.
        outer.fileMove.fromPath = isolateResult.ramPath
        outer.fileMove.destPath = isolateResult.desPath
        if (isolateResult.isSuccess) {
            SpaceStorageHelper.countByCategory(outer.successTypePathArray, outer.fileMove.toTypePath())
            outer.successList.add(mediaId)
            // Only a success removes an id, so ids that never report success stay in failList.
            outer.failList.remove(mediaId)
        } else {
            SpaceStorageHelper.countByCategory(outer.faileTypePathArray, outer.fileMove.toTypePath())
        }

        runOnMainThread { ProgressReportAction(this, index, mediaId, isolateResult).invoke() }
    }
}

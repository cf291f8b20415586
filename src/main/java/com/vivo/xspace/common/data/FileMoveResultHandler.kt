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
        // fileMove is shared, so type and path must be set before toTypePath reads them.
        outer.fileMove.setFileType(isolateResult.fileType)
        outer.fileMove.setTargetPath(isolateResult.targetPath)
        if (isolateResult.isSuccess) {
            SpaceStorageHelper.addTypePath(outer.successTypePathArray, outer.fileMove.toTypePath())
            // A success moves the id out of failList. A failure leaves both lists unchanged.
            outer.successList.add(mediaId)
            outer.failList.remove(mediaId)
        } else {
            SpaceStorageHelper.addTypePath(outer.faileTypePathArray, outer.fileMove.toTypePath())
        }

        // Remote progress is reported on the main thread.
        runOnMainThread { ProgressReportAction(this, index, mediaId, isolateResult).invoke() }
    }
}

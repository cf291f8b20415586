package com.vivo.xspace.common.data

import android.os.Bundle
import com.vivo.xspace.common.data.utils.runOnBackgroundThread
import com.vivo.xspace.filecheck.space.SpaceStorageHelper
import com.vivo.xspace.isolate.IsolateUtils

/**
 * Per-file callback that counts each result by file type and reports progress to the remote
 * handle.
 */
class MoveFileOutProgressCallback(private val block: MoveFileOutBlock): (Int, Long, IsolateUtils.IsolateResult) -> Unit {
    override fun invoke(count: Int, mediaId: Long, result: IsolateUtils.IsolateResult) {
        block.fileMove.apply {
            setRamPath(result.ramPath)
            setDesPath(result.desPath)
        }
        if (result.isSuccess) {
            SpaceStorageHelper.addFileCount(block.successTypePathArray, block.fileMove.getFileType())
            block.successList.add(mediaId)
            // A later success removes the id from failList, so a file that failed and then
            // succeeded appears only in successList.
            block.failList.remove(mediaId)
        } else {
            SpaceStorageHelper.addFileCount(block.faileTypePathArray, block.fileMove.getFileType())
        }
        // Progress is posted to a background thread and carries the media id and outcome.
        runOnBackgroundThread {
            block.remoteProcessCall?.reportProgress(
                block.totalSize, count,
                Bundle().apply {
                    putLong("mediaId", mediaId)
                    putBoolean("isSuccess", result.isSuccess)
                }
            )
        }

    }

}

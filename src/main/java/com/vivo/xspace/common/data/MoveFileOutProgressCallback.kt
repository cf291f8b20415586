/*
 * Handles one per-file result of a move-out. It stores the paths on the shared fileMove, counts
 * the file by category into the success or failure array, and on success moves the media id from
 * failList to successList. It then reports progress to the remote handle on a background thread.
 */
package com.vivo.xspace.common.data

import android.os.Bundle
import com.vivo.xspace.common.data.utils.runBackgroundTask
import com.vivo.xspace.filecheck.space.SpaceStorageHelper
import com.vivo.xspace.isolate.IsolateUtils

class MoveFileOutProgressCallback(private val block: MoveFileOutCoroutine): (Int, Long, IsolateUtils.IsolateResult) -> Unit {
    override fun invoke(count: Int, mediaId: Long, result: IsolateUtils.IsolateResult) {
        // fileMove is overwritten for every result, so toTypePath below describes only the current
        // file.
        block.fileMove.apply {
            fromPath = result.ramPath
            destPath = result.desPath
        }
        if (result.isSuccess) {
            SpaceStorageHelper.countByCategory(block.successTypePathArray, block.fileMove.toTypePath())
            block.successList.add(mediaId)
            // This clears an id that was already in failList; a failed result leaves both lists
            // unchanged.
            block.failList.remove(mediaId)
        } else {
            SpaceStorageHelper.countByCategory(block.faileTypePathArray, block.fileMove.toTypePath())
        }
        // totalSize and count give the remote side its position, such as 3 of 10.
        runBackgroundTask {
            block.remoteProcessCall?.onUpdate(
                block.totalSize, count,
                Bundle().apply {
                    putLong("mediaId", mediaId)
                    putBoolean("isSuccess", result.isSuccess)
                }
            )
        }

    }

}

/*
 * Receives each path's move result for a MoveFileInXSpaceByPathTask. It updates the owner's
 * success and fail lists and per-category counts, then sends a progress update through the owner's
 * remote handle. If the progress dialog is still showing, the last result goes out later on the
 * main thread via ByPathDelayedProgress. Every other result is sent at once.
 */
package com.vivo.xspace.common.data

import com.vivo.xspace.common.data.utils.postDelayedOnMain
import com.vivo.xspace.filecheck.space.SpaceStorageHelper
import com.vivo.xspace.isolate.IsolateUtils

/**
 * Handles each per-path result of a MoveFileInXSpaceByPathTask and writes the counts into the owner's shared
 * lists.
 */
class ByPathResultCallback(
    val owner: MoveFileInXSpaceByPathTask
) : (Int, String, IsolateUtils.IsolateResult) -> Unit {
    override fun invoke(
        index: Int,
        path: String,
        result: IsolateUtils.IsolateResult
    ) {
        if (result.isSuccess) {
            SpaceStorageHelper.countByCategory(owner.successTypePathArray, path)
            owner.successList.add(path)
            // Removing the path keeps a path that succeeded from also being listed as failed.
            owner.failList.remove(path)
        } else {
            SpaceStorageHelper.countByCategory(owner.faileTypePathArray, path)
        }
        // The index is zero-based, so with totalSize 5 only index 4 counts as complete.
        val isComplete = owner.totalSize == index + 1

        fun action() {
            owner.remoteProcessCall?.onUpdate(
                owner.totalSize,
                index,
                android.os.Bundle().apply {
                    putString("resPath", path)
                    putString("targetPath", result.desPath)
                    putBoolean("isSuccess", result.isSuccess)
                    putBoolean("isComplete", isComplete)
                    putBoolean("isMoveProcessInBackground", owner.service.isProcessDialogGone())
                }
            )
        }
        // The final progress is held back until at least one second after the start
        if (!owner.service.isProcessDialogGone() && isComplete) {
            val duration = System.currentTimeMillis() - owner.start
            val delayDuration = 1000L
            // For example, a move that finished 300 ms after start waits 700 ms, while one that
            // took 1500 ms is sent with no delay.
            val delay = if (duration < delayDuration) delayDuration - duration else 0L
            postDelayedOnMain(ByPathDelayedProgress(this, index, path, result, isComplete), delay)
        } else {
            action()
        }

    }
}

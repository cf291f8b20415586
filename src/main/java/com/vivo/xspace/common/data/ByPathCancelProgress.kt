/*
 * Sends one per-path progress update through the owner's callback handle, including whether the
 * owner has been canceled. Nothing is sent when call() returns null.
 */
package com.vivo.xspace.common.data

import com.vivo.xspace.isolate.IsolateUtils

class ByPathCancelProgress(
    private val owner: MoveFileInXSpaceByPathTask,
    private val completeCount: Int,
    private val path: String,
    private val result: IsolateUtils.IsolateResult,
) : () -> Unit {
    override fun invoke() {
        val holder = owner
        holder.call()?.onUpdate(
            holder.totalSize,
            completeCount,
            android.os.Bundle().apply {
                putString("resPath", path)
                putBoolean("isSuccess", result.isSuccess)
                // The cancel flag is read when this runs, not when the object is built.
                putBoolean("isCancel", holder.isCanceled())
            }
        )
    }
}

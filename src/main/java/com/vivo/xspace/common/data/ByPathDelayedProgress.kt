/*
 * Sends the final per-path progress update of a by-path move once the delay posted by
 * ByPathResultCallback has passed. It builds the same bundle as that callback's immediate update
 * and reaches the task through the callback's owner.
 */
package com.vivo.xspace.common.data

import com.vivo.xspace.isolate.IsolateUtils

class ByPathDelayedProgress(
    private val owner: ByPathResultCallback,
    private val index: Int,
    private val path: String,
    private val result: IsolateUtils.IsolateResult,
    private val isComplete: Boolean,
) : () -> Unit {
    override fun invoke() {
        val holder = owner.owner
        holder.remoteProcessCall?.onUpdate(
            holder.totalSize,
            index,
            android.os.Bundle().apply {
                putString("resPath", path)
                putString("targetPath", result.desPath)
                putBoolean("isSuccess", result.isSuccess)
                putBoolean("isComplete", isComplete)
                // This is read at run time, so if the dialog is hidden during the delay, the
                // update reports a background move.
                putBoolean("isMoveProcessInBackground", holder.service.isProcessDialogGone())
            }
        )
    }
}

/*
 * Forwards one item's move result to the remote progress callback with its media id, target path,
 * success flag, completion flag and whether the progress dialog is gone; the final report may be
 * delayed.
 */
package com.vivo.xspace.common.data

import android.os.Bundle
import com.vivo.xspace.common.data.utils.postDelayedOnMain
import com.vivo.xspace.isolate.IsolateUtils

class ProgressReportAction(
    private val handler: FileMoveResultHandler,
    private val index: Int,
    private val mediaId: Long,
    private val isolateResult: IsolateUtils.IsolateResult
) : () -> Unit {
    override fun invoke() {
        val outer = handler.outer
        // index is zero-based, so with totalSize 5 only index 4 is last.
        val isLast = outer.totalSize == index + 1
        if (!outer.service.isProcessDialogGone() && isLast) {
            // The final report is sent no earlier than 1000 ms after the move started
            val timeOffset = System.currentTimeMillis() - outer.start
            // For example, 300 ms elapsed gives a 700 ms delay, and 1500 ms elapsed gives 0.
            val remainTime = if (timeOffset < 1000) 1000 - timeOffset else 0L

            val action = object : () -> Unit {
                override fun invoke() {
                    // With no remote callback the report is dropped.
                    val callback = outer.remoteProcessCall
                    if (callback == null) {
                        return
                    }
                    val bundle = Bundle()
                    bundle.putLong("mediaId", mediaId)
                    bundle.putString("targetPath", isolateResult.targetPath)
                    bundle.putBoolean("isSuccess", isolateResult.isSuccess)
                    bundle.putBoolean("isComplete", isLast)
                    bundle.putBoolean(
                        "isMoveProcessInBackground",
                        outer.service.isProcessDialogGone()
                    )
                    val totalSize = outer.totalSize
                    callback.onUpdate(totalSize, index, bundle)
                }
            }
            postDelayedOnMain(action, remainTime)
        } else {
            // Non-final items, and the final one once the dialog is gone, are reported at once
            // with no minimum time.
            val callback = outer.remoteProcessCall
            if (callback == null) {
                return
            }
            val bundle = Bundle()
            bundle.putLong("mediaId", mediaId)
            bundle.putString("targetPath", isolateResult.targetPath)
            bundle.putBoolean("isSuccess", isolateResult.isSuccess)
            bundle.putBoolean("isComplete", isLast)
            bundle.putBoolean("isMoveProcessInBackground", outer.service.isProcessDialogGone())

            val totalSize = outer.totalSize
            callback.onUpdate(totalSize, index, bundle)
        }
    }
}

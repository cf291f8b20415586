/*
 * Reports one moved item to the callback returned by outer.call(), with its media id, success flag
 * and whether the move is cancelled; CancelProgressHandler posts it to the main thread.
 */
package com.vivo.xspace.common.data

import android.os.Bundle
import com.vivo.xspace.isolate.IsolateUtils

class CancelProgressAction(
    private val handler: CancelProgressHandler,
    private val index: Int,
    private val mediaId: Long,
    private val isolateResult: IsolateUtils.IsolateResult
) : () -> Unit {
        override fun invoke() {
            // Without a callback nothing is reported.
            val callback = handler.outer.call() ?: return
            val bundle = Bundle()
            bundle.putLong("mediaId", mediaId)
            bundle.putBoolean("isSuccess", isolateResult.isSuccess)
            bundle.putBoolean("isCancel", handler.outer.isCanceled())
            callback.onUpdate(handler.outer.totalSize, index, bundle)
        }
}

/*
 * Builds the result Intent for a move-out run. It writes the success and failure media id arrays
 * and the per-category path summaries.
 */
package com.vivo.xspace.common.data

import android.content.Intent
import android.util.SparseArray
import aidl.MoveProcessHandle

class MoveFileOutIntentProvider(
    private val successList: List<Long>,
    private val failList: List<Long>,
    private val successTypePathArray: SparseArray<Long>,
    private val faileTypePathArray: SparseArray<Long>,
    private val service: XSpaceMoveInOutService,
    private val mediaIdList: List<Long>,
    private val call: () -> MoveProcessHandle?,
    private val isCanceled: () -> Boolean,
    private val targetPathList: List<String>
): () -> Intent {

    override fun invoke(): Intent {
        // The extras are written onto the Intent that service.host.intent returns, not onto a new
        // one. Each putExtra replaces any earlier value under its key, so a second call refreshes
        // the extras with the current list contents.
        return service.host.intent.apply {
            putExtra("successList", successList.toLongArray())
            putExtra("failList", failList.toLongArray())
            putExtra("successPathList", service.sparseToString(successTypePathArray))
            putExtra("failedPathList", service.sparseToString(faileTypePathArray))
        }
    }
}

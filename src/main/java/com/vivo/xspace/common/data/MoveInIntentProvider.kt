/*
 * Builds the move-in result intent by writing the success and failure id lists, a move-by-id flag
 * and both per-category tallies into the host's intent.
 */
package com.vivo.xspace.common.data

import android.content.Intent
import android.util.SparseArray

class MoveInIntentProvider(
    private val successList: List<Long>,
    private val failList: List<Long>,
    private val successTypePathArray: SparseArray<Long>,
    private val faileTypePathArray: SparseArray<Long>,
    private val moveInOutService: XSpaceMoveInOutService
) : () -> Intent {
    override fun invoke(): Intent {
        // Extras are put on the intent that host.intent returns, and that same reference is
        // returned.
        val intent = moveInOutService.host.intent
        intent.putExtra("successList", successList.toLongArray())
        intent.putExtra("failList", failList.toLongArray())
        intent.putExtra("is_move_in_by_id", true)
        // sparseToString is a member of the service, hence the apply scope.
        moveInOutService.apply {
            // The service turns each SparseArray into a string before it is stored.
            intent.putExtra("successPathList", sparseToString(successTypePathArray))
            intent.putExtra("failedPathList", sparseToString(faileTypePathArray))
        }
        return intent
    }
}

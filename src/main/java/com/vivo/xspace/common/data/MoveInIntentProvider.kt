package com.vivo.xspace.common.data

import android.content.Intent
import android.util.SparseArray

/**
 * Builds the move-in result by adding id and path lists as extras.
 */
class MoveInIntentProvider(
    private val successList: List<Long>,
    private val failList: List<Long>,
    private val successTypePathArray: SparseArray<ArrayList<String>>,
    private val faileTypePathArray: SparseArray<ArrayList<String>>,
    private val moveInOutService: XSpaceMoveInOutService
) : () -> Intent {
    override fun invoke(): Intent {
        // Extras go onto the activity's intent, and that same object is returned.
        val intent = moveInOutService.getMoveProcessActivity().intent
        intent.putExtra("successList", successList.toLongArray())
        intent.putExtra("failList", failList.toLongArray())
        intent.putExtra("is_move_in_by_id", true)
        // convertTypePathArray is a member of the service, hence the apply scope.
        moveInOutService.apply {
            intent.putExtra("successPathList", convertTypePathArray(successTypePathArray))
            intent.putExtra("failedPathList", convertTypePathArray(faileTypePathArray))
        }
        return intent
    }
}

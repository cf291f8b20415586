/*
 * Builds the result of a by-path move. It puts the success and fail path lists and the
 * per-category counts, turned into strings by the service, onto the Intent from
 * service.host.intent, and returns that same object.
 */
package com.vivo.xspace.common.data

import android.content.Intent
import android.util.SparseArray

class ByPathIntentBuilder(
    private val successList: ArrayList<String>,
    private val failList: ArrayList<String>,
    private val successTypePathArray: SparseArray<Long>,
    private val faileTypePathArray: SparseArray<Long>,
    private val service: XSpaceMoveInOutService,
) : () -> Intent {
    override fun invoke(): Intent {
        return service.host.intent.apply {
            putStringArrayListExtra("successList", successList)
            putStringArrayListExtra("failList", failList)
            // False marks this result as coming from the by-path flow.
            putExtra("is_move_in_by_id", false)
            putExtra("successPathList", service.sparseToString(successTypePathArray))
            putExtra("failedPathList", service.sparseToString(faileTypePathArray))
        }
    }

}

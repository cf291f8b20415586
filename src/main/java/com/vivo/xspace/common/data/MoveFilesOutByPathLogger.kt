/*
 * Takes an index, an id string and an IsolateResult, and logs only failed results under the
 * XSpaceMoveInOutService tag. Each log line holds the result's string form but not the index or
 * id.
 */
package com.vivo.xspace.common.data

import com.vivo.xspace.isolate.IsolateUtils
import vivo.util.VLog

internal object MoveFilesOutByPathLogger : (Int, String, IsolateUtils.IsolateResult) -> Unit {
    override fun invoke(i: Int, fId: String, result: IsolateUtils.IsolateResult) {
        if (!result.isSuccess) {
            VLog.i(
                "XSpaceMoveInOutService",
                "moveFilesOut" +
                        " fail reason is: $result"
            )
        }
    }
}

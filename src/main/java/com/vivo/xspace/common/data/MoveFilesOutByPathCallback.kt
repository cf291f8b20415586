/*
 * Accepts an index, a counter, a path string and an IsolateResult, and ignores all four, so
 * invoking it does nothing.
 */
package com.vivo.xspace.common.data

import com.vivo.xspace.isolate.IsolateUtils

internal object MoveFilesOutByPathCallback : (Int, Int, String, IsolateUtils.IsolateResult) -> Unit {
    override fun invoke(
        idx: Int,
        counter: Int,
        _it: String,
        _result: IsolateUtils.IsolateResult
    ) {
    }
}

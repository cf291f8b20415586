/*
 * Moves the file at the given path through IsolateUtils.moveFileByPath with the app context, 0 and
 * null, then returns its IsolateResult. The index argument has no effect.
 */
package com.vivo.xspace.common.data

import com.vivo.xspace.XSpaceApp
import com.vivo.xspace.isolate.IsolateUtils

internal object MoveFilesOutByPathResult : (Int, String) -> IsolateUtils.IsolateResult {
    override fun invoke(i: Int, it: String) = IsolateUtils.moveFileByPath(
        XSpaceApp.appContext,
        it, 0, null
    )
}

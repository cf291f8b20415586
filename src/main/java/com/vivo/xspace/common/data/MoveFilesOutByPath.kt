/*
 * Runs the move-out for each path in parallel on the receiver scope through ParallelExecuteTool.
 * It then logs the time measured from the caller's start timestamp.
 */
package com.vivo.xspace.common.data

import com.vivo.xspace.common.data.utils.ParallelExecuteTool
import com.vivo.xspace.isolate.IsolateUtils
import kotlinx.coroutines.CoroutineScope
import vivo.util.VLog

suspend fun CoroutineScope.moveFilesOutByPath(pathList : List<String>, startTimeStamp: Long) {
    val parallelExecuteTool = ParallelExecuteTool<String, IsolateUtils.IsolateResult>()
    // Passing this as executeCoroutineScope runs the work in the caller's scope instead of a scope
    // owned by the tool.
    parallelExecuteTool.parallelExecute(pathList,
        MoveFilesOutByPathFlag,
        MoveFilesOutByPathResult,
        MoveFilesOutByPathLogger,
        MoveFilesOutByPathCallback,
        MoveFilesOutByPathNoOp,
        executeCoroutineScope = this)
    val endTimeStamp = System.currentTimeMillis()
    // The logged time covers everything since the caller's startTimeStamp, not only this call. For
    // example, a start of 1000 and an end of 1450 logs 450ms.
    VLog.i("XSpaceMoveInOutService", "moveFilesOut: end time is ${endTimeStamp - startTimeStamp}ms")
}

package com.vivo.xspace.common.data

import com.vivo.xspace.common.data.utils.ParallelExecuteTool
import kotlinx.coroutines.CoroutineScope
import vivo.util.VLog

suspend fun CoroutineScope.moveFilesOutByPath(pathList : List<String>, startTimeStamp: Long) {
    val parallelExecuteTool = ParallelExecuteTool<String>()
    parallelExecuteTool.executeByGroup(pathList,
        { item, context -> MoveFilesOutByPathStep1(item, context) },
        { result, item, _ -> MoveFilesOutByPathStep2(result, item) },
        { item, context -> MoveFilesOutByPathStep3(item, context) },
        { item, context -> MoveFilesOutByPathStep4(item, context) },
        { item, context -> MoveFilesOutByPathStep5(item, context) },
        coroutineScope = this)
    // Taken once executeByGroup returns, so the logged time counts from the caller's
    // startTimeStamp, not from this call.
    val endTimeStamp = System.currentTimeMillis()
    VLog.i("XSpaceMoveInOutService", "moveFilesOut: end time is ${endTimeStamp - startTimeStamp}ms")
}

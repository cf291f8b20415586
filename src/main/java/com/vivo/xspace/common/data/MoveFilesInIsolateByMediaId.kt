package com.vivo.xspace.common.data

import com.vivo.xspace.XSpaceApp
import com.vivo.xspace.common.data.utils.ParallelExecuteTool
import com.vivo.xspace.isolate.IsolateUtils
import kotlinx.coroutines.CoroutineScope
import vivo.util.VLog

/**
 * Differs from moveFilesOutByMediaId only in passing 1 instead of 0 to moveFileByMediaIdWithName and in
 * its log text. start must be a System.currentTimeMillis() reading, because the end log subtracts
 * it.
 */
private suspend fun CoroutineScope.moveFilesInIsolateByMediaId(
    mediaIdList: List<Long>,
    start: Long
) {
    val asyncProcess = ParallelExecuteTool<Long, IsolateUtils.IsolateResult>()
    asyncProcess.parallelExecute(mediaIdList,
        { false },
        { idx, it ->
            val result = IsolateUtils.moveFileByMediaIdWithName(
                XSpaceApp.appContext,
                it, 1, null, "XSpaceMoveInOutService"
            )
            return@parallelExecute result
        },
        { idx, fId, result ->
            if (!result.isSuccess) {
                // Only failed results are logged. Successes, progress and completion produce no
                // output.
                VLog.i(
                    "XSpaceMoveInOutService",
                    "moveFilesInIsolate" +
                            " fail reason is: $result"
                )
            }
        },
        { idx, counter, total, succ -> },
        {},
        executeCoroutineScope = this
    )
    // Elapsed milliseconds since start, taken once executeByGroup returns.
    VLog.i(
        "XSpaceMoveInOutService",
        "moveFilesInIsolate: end time is ${System.currentTimeMillis() - start}ms"
    )
}

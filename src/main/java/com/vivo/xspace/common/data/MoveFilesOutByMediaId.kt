/*
 * Sends every media id in the list through IsolateUtils.moveFileByMediaIdWithName by way of
 * ParallelExecuteTool, with the caller's coroutine scope as executeCoroutineScope. It logs each
 * failed IsolateResult, then logs the time since start.
 */
package com.vivo.xspace.common.data

import com.vivo.xspace.XSpaceApp
import com.vivo.xspace.common.data.utils.ParallelExecuteTool
import com.vivo.xspace.isolate.IsolateUtils
import kotlinx.coroutines.CoroutineScope
import vivo.util.VLog

/**
 * Differs from moveFilesInIsolateByMediaId only in passing 0 instead of 1 to moveFileByMediaIdWithName and
 * in its log text. start must be a System.currentTimeMillis() reading for the elapsed log.
 */
private suspend fun CoroutineScope.moveFilesOutByMediaId(
    mediaIdList: List<Long>,
    start: Long
) {
    val asyncProcess = ParallelExecuteTool<Long, IsolateUtils.IsolateResult>()
    // The lambdas are passed in this order: a flag that returns false, the move for one id, a
    // failure check, and two empty callbacks.
    asyncProcess.parallelExecute(mediaIdList,
        { false },
        { idx, it ->
            val result = IsolateUtils.moveFileByMediaIdWithName(
                XSpaceApp.appContext,
                it, 0, null, "XSpaceMoveInOutService"
            )
            return@parallelExecute result
        },
        { idx, fId, result ->
            if (!result.isSuccess) {
                // Only failures reach the log, so a batch where every move succeeds prints just
                // the timing line.
                VLog.i(
                    "XSpaceMoveInOutService",
                    "moveFilesOut" +
                            " fail reason is: $result"
                )
            }
        },
        { idx, counter, total, succ -> },
        {},
        executeCoroutineScope = this
    )
    // This is logged once parallelExecute returns, so it measures the whole parallelExecute call
    // plus any delay before this function was called.
    VLog.i(
        "XSpaceMoveInOutService",
        "moveFilesOut:" +
                " end time is ${System.currentTimeMillis() - start}ms"
    )
}

/*
 * Moves a list of media files by id, running the per-file work through ParallelExecuteTool. Each
 * file is moved with IsolateUtils and retried once on failure. Its file category and target path
 * are then recorded in the sets and lists the caller supplied. Per-item results go to
 * FileMoveResultHandler and cancellation goes to CancelProgressHandler; both are built around this
 * task, whose public fields expose its lists, counts and handles.
 */
package com.vivo.xspace.common.data

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import com.vivo.xspace.common.data.utils.ParallelExecuteTool
import com.vivo.xspace.common.data.utils.postDelayedOnMain
import com.vivo.xspace.filecheck.space.SpaceStorageHelper
import com.vivo.xspace.isolate.IsolateUtils
import kotlinx.coroutines.CoroutineScope
import aidl.MoveProcessHandle
import vivo.util.VLog

class FileIdMoveTask(
    private val mediaFileTypes: MutableSet<Int>,
    private val desPathList: MutableList<String>,
    val fileMove: FileMoveData,
    val successTypePathArray: SparseArray<Long>,
    val successList: MutableList<Long>,
    val failList: MutableList<Long>,
    val faileTypePathArray: SparseArray<Long>,
    val totalSize: Int,
    val start: Long,
    val remoteProcessCall: MoveProcessHandle?,
    private val resultData: () -> Intent,
    val service: XSpaceMoveInOutService,
    val mediaIdList: List<Long>,
    val call: () -> MoveProcessHandle?,
    val isCanceled: () -> Boolean,
    private val targetPathList: List<String>
) {
    suspend fun run(scope: CoroutineScope) {
        val tool = ParallelExecuteTool<Long, IsolateUtils.IsolateResult>()

        // The index picks the matching target path, and if targetPathList is shorter than the id
        // list, the remaining files get null.
        val onProgress: (Int, Long) -> IsolateUtils.IsolateResult = f@{ index, mediaId ->

            val targetPath = targetPathList.getOrNull(index)
            var res = IsolateUtils.moveFileByMediaIdWithName(
                service.host,
                mediaId,
                1,
                targetPath,
                "XSpaceMoveInOutService"
            )

            // A failed move is tried once more
            if (!res.isSuccess) {
                res = IsolateUtils.moveFileByMediaIdWithName(service.host, mediaId, 1, targetPath, "XSpaceMoveInOutService")
            }
            // The category comes from the first non-empty of desPath, ramPath and targetPath, with
            // an empty string as the fallback. It is also stored on the result as its mode.
            val fileCategory = SpaceStorageHelper.getFileCategory(listOf(res.desPath, res.ramPath, res.targetPath).firstOrNull { !it.isNullOrEmpty() } ?: "")
            res.mode = fileCategory
            mediaFileTypes.add(fileCategory)
            // Only desPath or targetPath are used here, so ramPath never reaches desPathList.
            desPathList.add(listOf(res.desPath, res.targetPath).firstOrNull { !it.isNullOrEmpty() } ?: "")
            return@f res
        }

        val onEachResult = FileMoveResultHandler(this)
        val onCancel = CancelProgressHandler(this)
        // Passed as the last callback to parallelExecute, it adds a cancel message to the intent
        // from resultData() and logs.
        val finallyTask: () -> Unit = {
            resultData().putExtra("message", "the user cancel move in process")
            VLog.i("XSpaceMoveInOutService", "move in start -- now is canceling")
        }

        tool.parallelExecute(
            mediaIdList,
            isCanceled,
            onProgress,
            onEachResult,
            onCancel,
            finallyTask,
            2,
            scope
        )
    }
}

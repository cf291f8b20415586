/*
 * Moves each listed path into the other space through ParallelExecuteTool, which checks
 * isCanceled, maps each path to an IsolateResult and passes results on. While mapping each path,
 * the map lambda adds that file's category to mediaFileTypes and its destination to desPathList,
 * and the service's completion step reads those two collections. Each progress event posts a
 * ByPathCancelProgress and updates the notifier. A cancel adds a message extra to the result
 * Intent.
 */
package com.vivo.xspace.common.data

import android.content.Intent
import android.util.SparseArray
import com.vivo.xspace.common.data.utils.ParallelExecuteTool
import com.vivo.xspace.common.data.utils.runBackgroundTask
import com.vivo.xspace.filecheck.space.SpaceStorageHelper
import com.vivo.xspace.isolate.IsolateUtils
import com.vivo.xspace.isolate.IsolateUtils.IsolateResult
import kotlinx.coroutines.CoroutineScope
import aidl.MoveProcessHandle
import vivo.util.VLog

/**
 * The public counters and lists are read and changed by ByPathResultCallback and
 * ByPathCancelProgress, which both receive this task.
 */
class MoveFileInXSpaceByPathTask(
    private val mediaFileTypes: MutableSet<Int>,
    private val desPathList: MutableList<String>,
    val successTypePathArray: SparseArray<Long>,
    val successList: MutableList<String>,
    val failList: MutableList<String>,
    val faileTypePathArray: SparseArray<Long>,
    val totalSize: Int,
    val start: Long,
    val remoteProcessCall: MoveProcessHandle?,
    private val resultData: () -> Intent,
    val service: XSpaceMoveInOutService,
    private val pathList: List<String>,
    val call: () -> MoveProcessHandle?,
    val isCanceled: () -> Boolean,
    private val targetPathList: List<String>
) {
    suspend fun run(scope: CoroutineScope) {
        val parallelExecuteTool = ParallelExecuteTool<String, IsolateResult>()
        // The target name is matched to the path by index, so if targetPathList has two entries,
        // position 2 gets null. The category comes from the first non-empty value among desPath,
        // ramPath and targetPath, or from "" if all are empty. desPathList gets one entry per
        // path: desPath, else targetPath, else "".
        val map = { position: Int, path: String ->
            val targetName = targetPathList.getOrNull(position)
            var result = IsolateUtils.moveFileByPathWithName(service.host, path, 1, targetName, "XSpaceMoveInOutService")
            // A failed cross-user move is attempted once more
            if (!result.isSuccess) {
                result = IsolateUtils.moveFileByPathWithName(service.host, path, 1, targetName, "XSpaceMoveInOutService")
            }
            val fileInfoPath = result.desPath?.takeIf { it.isNotEmpty() } ?: result.ramPath?.takeIf { it.isNotEmpty() } ?: result.targetPath?.takeIf { it.isNotEmpty() }
            result.mode = SpaceStorageHelper.getFileCategory(fileInfoPath ?: "")
            mediaFileTypes.add(result.mode)
            desPathList.add(result.desPath?.takeIf { it.isNotEmpty() } ?: result.targetPath?.takeIf { it.isNotEmpty() } ?: "")
            result
        }

        val block = ByPathResultCallback(this)

        // The lambdas are, in order: the cancel check, the mapper, the result callback, per-item
        // progress and the cancel handler.
        parallelExecuteTool.parallelExecute(
            pathList,
            { isCanceled() },
            map,
            block,
            { position: Int, total: Int, path: String, result: IsolateResult ->
                if (!result.isSuccess || pathList.size == 1) {
                    // Every failure is logged, and every result is logged when only one path is
                    // moved.
                    VLog.i("XSpaceMoveInOutService", "move in processing --  isolateResult:" + result.toString())
                }
                // ByPathCancelProgress is posted to a background thread, so updateProgress below may
                // run before it.
                runBackgroundTask(ByPathCancelProgress(this, total, path, result))
                service.notifier.updateProgress(total)
            },
            {
                // The extra is put on whatever Intent resultData returns at this moment.
                resultData().putExtra("message", "the user cancel move in process")
                VLog.i("XSpaceMoveInOutService", "move in start --  now is canceling")
            },
            2,
            scope
        )
    }
}

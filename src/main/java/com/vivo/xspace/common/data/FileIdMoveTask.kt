package com.vivo.xspace.common.data

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import com.vivo.xspace.common.data.utils.ParallelExecuteTool
import com.vivo.xspace.common.data.utils.postDelayed2
import com.vivo.xspace.filecheck.space.SpaceStorageHelper
import com.vivo.xspace.isolate.IsolateUtils
import kotlinx.coroutines.CoroutineScope
import remote.MoveProcessHandle
import vivo.util.VLog

/**
 * Moves files by media ID and records the results in collections owned by the caller; it never
 * clears them first, so they must be fresh for each run.
 */
class FileIdMoveTask(
    private val mediaFileTypes: MutableSet<Int>,
    private val desPathList: MutableList<String>,
    private val fileMove: FileMoveData,
    private val successTypePathArray: SparseArray<MutableList<String>>,
    private val successList: MutableList<String>,
    private val failList: MutableList<String>,
    private val faileTypePathArray: SparseArray<MutableList<String>>,
    private val totalSize: Int,
    private val start: Long,
    private val remoteProcessCall: MoveProcessHandle?,
    private val resultData: () -> Intent,
    private val service: XSpaceMoveInOutService,
    private val mediaIdList: List<Long>,
    private val call: () -> MoveProcessHandle?,
    private val isCanceled: () -> Boolean,
    private val targetPathList: List<String>
) {
    suspend fun run(scope: CoroutineScope) {
        val tool = ParallelExecuteTool()

        val onProgress: (Int, Long) -> IsolateUtils.IsolateResult = f@{ index, mediaId ->

            val targetPath = targetPathList.getOrNull(index)
            var res = IsolateUtils.moveFileByMediaIdWithName(
                service.hostActivity,
                mediaId,
                1,
                targetPath,
                "XSpaceMoveInOutService"
            )

            // A failed move is tried once more
            if (!res.isSuccess) {
                res = IsolateUtils.moveFileByMediaIdWithName(service.hostActivity, mediaId, 1, targetPath, "XSpaceMoveInOutService")
            }
            // The category comes from the first non-empty of desPath, ramPath and targetPath, or
            // from "" when all three are empty.
            val fileCategory = SpaceStorageHelper.getFileCategory(listOf(res.desPath, res.ramPath, res.targetPath).firstOrNull { !it.isNullOrEmpty() } ?: "")
            res.mode = fileCategory
            mediaFileTypes.add(fileCategory)
            // One entry is added per attempt, including failed ones, so the list matches the
            // number of files tried rather than successes.
            desPathList.add(listOf(res.desPath, res.targetPath).firstOrNull { !it.isNullOrEmpty() } ?: "")
            return@f res
        }

        val onEachResult: (Int, String, IsolateUtils.IsolateResult) -> Unit = { index, path, result ->
            var delayMills = 0L
            if (result.isSuccess) {
                SpaceStorageHelper.addFileCount(successTypePathArray, path)
                successList.add(path)
                // A path that succeeds drops out of failList, so the fail count reflects only
                // paths that never succeeded.
                failList.remove(path)
            } else {
                SpaceStorageHelper.addFileCount(faileTypePathArray, path)
            }
            val isComplete = totalSize == index + 1

            fun action() {
                // The index is sent as it is, so the last update carries totalSize - 1 together
                // with isComplete.
                remoteProcessCall?.updateProgress(
                    totalSize,
                    index,
                    Bundle().apply {
                        putString("resPath", path)
                        putString("targetPath", result.desPath)
                        putBoolean("isSuccess", result.isSuccess)
                        putBoolean("isComplete", isComplete)
                        putBoolean("isMoveProcessInBackground", XSpaceMoveInOutService.isMoveProcessInBackground(service))
                    })
            }
            // The final progress is held back until at least one second after the start
            if (XSpaceMoveInOutService.shouldDelayCompletion(service) && isComplete) {
                val duration = System.currentTimeMillis() - start
                val delayDuration = 1000L

                // For example, finishing 300 ms after start gives a 700 ms delay, and finishing
                // after 1000 ms or more gives no delay.
                if (duration < delayDuration) {
                    delayMills = delayDuration - duration
                }
                postDelayed2({
                    action()
                }, delayMills)
            } else action()
        }
        val onCancel: (Int, String, IsolateUtils.IsolateResult) -> Unit = { completeCount, path, result ->
            call()?.updateProgress(
                totalSize,
                completeCount,
                Bundle().apply {
                    putString("resPath", path)
                    putBoolean("isSuccess", result.isSuccess)
                    putBoolean("isCancel", isCanceled())
                }
            )
        }
        // Writes the cancel message into the shared result intent that the completion later
        // returns.
        val finallyTask = {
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

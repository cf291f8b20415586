/*
 * Moves every id in mediaIdList out through IsolateUtils using ParallelExecuteTool, with
 * parallelNum 2, inside the caller's scope. For each item it records a file category into
 * mediaFileTypes and a destination path into desPathList; the completion step reads both later.
 * Each result goes to MoveFileOutProgressCallback, which receives this whole object with its
 * shared lists and arrays, and also to the unordered callback. The unordered callback forwards
 * per-item status to the remote handle and the notifier. On cancel, a message is written into the
 * intent that resultData returns.
 */
package com.vivo.xspace.common.data

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import com.vivo.xspace.common.data.utils.ParallelExecuteTool
import com.vivo.xspace.common.data.utils.runOnMainThread
import com.vivo.xspace.filecheck.space.SpaceStorageHelper
import com.vivo.xspace.isolate.IsolateUtils
import kotlinx.coroutines.CoroutineScope
import aidl.MoveProcessHandle
import vivo.util.VLog

/**
 * 并行移出文件的协程流程
 * */
class MoveFileOutCoroutine(
    private val mediaFileTypes: MutableSet<Int>,
    private val desPathList: MutableList<String>,
    val fileMove: FileMoveData,
    val successTypePathArray: SparseArray<Long>,
    val successList: MutableList<Long>,
    val failList: MutableList<Long>,
    val faileTypePathArray: SparseArray<Long>,
    val remoteProcessCall: MoveProcessHandle?,
    val totalSize: Int,
    private val resultData: () -> Intent,
    private val service: XSpaceMoveInOutService,
    private val mediaIdList: List<Long>,
    private val call: () -> MoveProcessHandle?,
    private val isCanceled:() -> Boolean,
    private val targetPathList: List<String>
){
    suspend operator fun invoke(scope: CoroutineScope) {
        // position is the item's index in mediaIdList; it also picks the item's target path, which
        // is null when targetPathList is shorter.
        ParallelExecuteTool<Long, IsolateUtils.IsolateResult>().parallelExecute(
            list = mediaIdList,
            isCanceled = {
                isCanceled()
            },
            executeCallback = { position, mediaId ->
                val targetPath = targetPathList.getOrNull(position)
                var isolateResult = IsolateUtils.moveFileByMediaIdWithName(
                    service.host, mediaId, 0,
                    targetPath, "XSpaceMoveInOutService")
                if (!isolateResult.isSuccess) {
                    // Tries once more with the same arguments after a failed attempt, and keeps
                    // the second result whatever it says. The category then comes from the first
                    // non-empty path among desPath, ramPath and targetPath. With desPath null and
                    // targetPath "/a.jpg", both the category and desPathList use "/a.jpg". If
                    // every path is empty, "" is used.
                    isolateResult = IsolateUtils.moveFileByMediaIdWithName(
                        service.host, mediaId, 0, targetPath,
                        "XSpaceMoveInOutService"
                    )
                }
                isolateResult.mode = SpaceStorageHelper.getFileCategory(
                    listOf(
                        isolateResult.desPath,
                        isolateResult.ramPath,
                        isolateResult.targetPath
                    ).firstOrNull { it.isNullOrEmpty().not() } ?: ""
                )
                mediaFileTypes.add(isolateResult.mode)
                desPathList.add(
                    listOf(isolateResult.desPath, isolateResult.targetPath).firstOrNull { it.isNullOrEmpty().not() }?:""
                )
                isolateResult
            },
            orderCallback = MoveFileOutProgressCallback(this),
            unOrderCallback = { _, position, mediaId, isolateResult ->
                if (!isolateResult.isSuccess || mediaIdList.size == 1){
                    // Logs only failed items, or every item when the list holds exactly one id.
                    VLog.i("XSpaceMoveInOutService",
                        "move out processing -- " +
                                " isolateResult:$isolateResult")
                }
                runOnMainThread {
                    // When call() returns null the remote side gets no update, but the notifier
                    // progress below still advances.
                    call()?.also { handle ->
                        Bundle().also {
                            it.putLong("mediaId", mediaId)
                            it.putBoolean("isSuccess", isolateResult.isSuccess)
                            // The cancel flag is read when this block runs, so an item that
                            // finished earlier can still report isCancel true.
                            it.putBoolean("isCancel", isCanceled())
                        }.let { result ->
                            handle.onUpdate(totalSize, position, result)
                        }
                    }
                }
                service.notifier.updateProgress(position)
            },
            cancelCallback = {
                resultData().putExtra(
                    "message", "the " +
                            "user cancel move out process"
                )
                VLog.i("XSpaceMoveInOutService", "move out start --- now is canceling")
            },
            parallelNum = 2,
            executeCoroutineScope = scope
        )
    }
}

package com.vivo.xspace.common.data

import android.app.Activity
import android.content.Intent
import com.vivo.xspace.common.data.utils.createActivityResult
import com.vivo.xspace.common.data.utils.runOnBackgroundThread
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import remote.MoveProcessHandle

/**
 * Runs after the moves end: reports counts, completes the remote handle and resumes the waiting
 * caller with the result.
 */
class MoveFileInXSpaceByPathCompletion(
    private val successList: ArrayList<Long>,
    private val failList: ArrayList<Long>,
    private val mediaFileTypes: Set<Int>,
    private val desPathList: List<String>,
    private val continuation: Continuation<Intent>,
    private val resultData: () -> Intent,
    private val service: XSpaceMoveInOutService,
    private val pathList: List<String>,
    private val call: () -> MoveProcessHandle?,
    private val isCanceled: () -> Boolean,
    private val targetPathList: List<String>
) : () -> Unit {
    override fun invoke() {
        service.notifier.notifyMoveResult(
            successList.size,
            failList.size,
            service.moveSource,
            mediaFileTypes.toList(),
            desPathList
        )
        // complete() is posted to a background thread, so the continuation may resume first.
        runOnBackgroundThread {
            call()?.complete()
        }
        // Any failure gives result code 0, even when other files succeeded.
        continuation.resume(
            createActivityResult(
                if (failList.isNotEmpty()) 0 else Activity.RESULT_OK,
                resultData()
            )
        )
    }
}

/*
 * Finishes a by-path move run. It sends the success count, failure count, media types and
 * destination paths to the service notifier, and tells the remote handle on a background thread
 * that the process is complete. It then resumes the waiting coroutine with an ActivityResult built
 * from the result Intent.
 */
package com.vivo.xspace.common.data

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import com.vivo.xspace.common.data.utils.createActivityResult
import com.vivo.xspace.common.data.utils.runBackgroundTask
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import aidl.MoveProcessHandle

class MoveFileInXSpaceByPathCompletion(
    private val successList: List<String>,
    private val failList: List<String>,
    private val mediaFileTypes: Set<Int>,
    private val desPathList: List<String>,
    private val continuation: Continuation<ActivityResult>,
    private val resultData: () -> Intent,
    private val service: XSpaceMoveInOutService,
    private val pathList: List<String>,
    private val call: () -> MoveProcessHandle?,
    private val isCanceled: () -> Boolean,
    private val targetPathList: List<String>
) : () -> Unit {
    override fun invoke() {
        service.notifier.sendResult(
            successList.size,
            failList.size,
            fileTypes = mediaFileTypes.toIntArray(),
            desFilePathList = desPathList
        )
        // complete() runs off the calling thread, so the coroutine below can resume before the
        // remote side has been told.
        runBackgroundTask {
            call()?.complete()
        }
        // Any failure gives code 0 (RESULT_CANCELED): for example, 4 successes and 1 failure give
        // 0, and 5 successes with no failures give RESULT_OK.
        continuation.resume(
            createActivityResult(
                if (failList.isNotEmpty()) 0 else Activity.RESULT_OK,
                resultData()
            )
        )
    }
}

/*
 * Final step of a move-out. It reports the success count, failure count, file categories and
 * destination paths to the service notifier. It then asks the remote handle, on the main thread,
 * to complete. Last, it resumes the suspended caller with an ActivityResult built from resultData.
 */
package com.vivo.xspace.common.data

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import com.vivo.xspace.common.data.utils.createActivityResult
import com.vivo.xspace.common.data.utils.runOnMainThread
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import aidl.MoveProcessHandle

class MoveFileOutCompleteAction(
    private val successList: List<Long>,
    private val failList: List<Long>,
    private val mediaFileTypes: Set<Int>,
    private val desPathList: List<String>,
    private val continuation: Continuation<ActivityResult>,
    private val resultData: () -> Intent,
    private val service: XSpaceMoveInOutService,
    private val call:() -> MoveProcessHandle?
) :() -> Unit {
    override fun invoke() {
        service.notifier.sendResult(successList.size, failList.size, fileTypes = mediaFileTypes.toIntArray(), desFilePathList = desPathList)
        // call() runs inside the posted block, so the handle used is the one it returns at that
        // moment, not one captured when this action was built.
        runOnMainThread {
            call()?.complete()
        }
        // A single failure makes the whole result RESULT_CANCELED; for example, 9 successes and 1
        // failure still cancel, and only an empty failList gives RESULT_OK.
        continuation.resume(
            createActivityResult(
                if(failList.isNotEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK,
                resultData()
            )
        )
    }
}

package com.vivo.xspace.common.data

import android.app.Activity
import android.content.Intent
import com.vivo.xspace.common.data.utils.createActivityResult
import com.vivo.xspace.common.data.utils.runOnMainThread
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import process.MoveProcessHandle

/**
 * Final step of a move-out: it reports the counts, completes the remote handle on the main thread,
 * then resumes the suspended caller.
 */
class MoveFileOutCompleteAction(
    private val successList: List<String>,
    private val failList: List<String>,
    private val mediaFileTypes: Set<Int>,
    private val desPathList: List<String>,
    private val continuation: Continuation<Any?>,
    private val resultData: () -> Intent,
    private val service: XSpaceMoveInOutService,
    private val call:() -> MoveProcessHandle?
) :() -> Unit {
    override fun invoke() {
        service.requestId.notifyFinish(successList.size, failList.size, service.targetPackage, mediaFileTypes.toList(), desPathList)
        runOnMainThread {
            call()?.complete()
        }
        // Any entry in failList turns the whole result into RESULT_CANCELED, even if other files
        // moved.
        continuation.resume(
            createActivityResult(
                if(failList.isNotEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK,
                resultData()
            )
        )
    }
}

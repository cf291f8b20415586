/*
 * Finishes a by-media-id move. It sends the result counts, file categories and target paths to the
 * service notifier, then tells the remote handle the move is complete on the main thread. Finally
 * it resumes the waiting coroutine with an ActivityResult.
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

class FileIdMoveCompletion(
    private val successList: MutableList<Long>,
    private val failList: MutableList<Long>,
    private val mediaFileTypes: MutableSet<Int>,
    private val desPathList: MutableList<String>,
    private val continuation: Continuation<ActivityResult>,
    private val resultData: () -> Intent,
    private val service: XSpaceMoveInOutService,
    private val call: () -> MoveProcessHandle?,
) : () -> Unit {
    override fun invoke() {
        service.notifier.sendResult(
            successList.size,
            failList.size,
            fileTypes = mediaFileTypes.toIntArray(),
            desFilePathList = desPathList
        )
        runOnMainThread {
            call()?.complete()
        }

        // Any failure gives RESULT_CANCELED even when others succeeded, so 3 successes and 1
        // failure still resume as canceled.
        continuation.resume(
            createActivityResult(
                if (failList.isNotEmpty())
                    Activity.RESULT_CANCELED
                else Activity.RESULT_OK,
                resultData()
            )
        )
    }

}

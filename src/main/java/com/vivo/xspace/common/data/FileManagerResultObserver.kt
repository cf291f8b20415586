/*
 * Resumes a suspended caller once the file manager returns an activity result, logs how long the
 * wait took since startTime, and then marks the move-out as ended on the service.
 */
package com.vivo.xspace.common.data

import androidx.activity.result.ActivityResult
import androidx.lifecycle.Observer
import com.vivo.xspace.common.data.utils.createActivityResult
import vivo.util.VLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FileManagerResultObserver(
    private val startTime: Long,
    private val continuation: Continuation<ActivityResult>,
    private val moveInOutService: XSpaceMoveInOutService
) : Observer<ActivityResult> {
    override fun onChanged(result: ActivityResult) {
        VLog.i(
            "XSpaceMoveInOutService",
            "move in start -- move in safe-box start resolved fileManger response result and use time is " +
                "${(System.currentTimeMillis() - startTime)}ms "
        )
        // Only the result code is kept; the host's intent takes the place of the returned data.
        continuation.resume(
            createActivityResult(result.resultCode, moveInOutService.host.intent)
        )
        moveInOutService.isMoveOutEnd = true
    }
}

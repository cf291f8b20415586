/*
 * Resumes a suspended caller with the result code of a confirmation activity. On RESULT_OK it
 * first sets the move-in entry guide flag for the service's host.
 */
package com.vivo.xspace.common.data

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.lifecycle.Observer
import com.vivo.xspace.common.data.utils.XSpaceSPUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ConfirmResultObserver(
    private val continuation: Continuation<Int>,
    private val service: XSpaceMoveInOutService
) : Observer<ActivityResult> {
    override fun onChanged(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            XSpaceSPUtils.setMoveInEntryGuide(service.host, true)
        }
        // Resumes on every result code, not only RESULT_OK, so a cancel still wakes the caller.
        continuation.resume(result.resultCode)
    }
}

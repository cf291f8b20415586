/*
 * Resumes a suspended caller with the code of an activity result and discards the data. A repeated
 * onChanged would throw on the second resume.
 */
package com.vivo.xspace.common.data

import androidx.activity.result.ActivityResult
import androidx.lifecycle.Observer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResultCodeReplyObserver(private val continuation: Continuation<Int>) :
    Observer<ActivityResult> {
    override fun onChanged(result: ActivityResult) {
        continuation.resume(result.resultCode)
    }
}

/*
 * Resumes a suspended caller with an activity result's code and drops its data. A second onChanged
 * would resume twice and throw.
 */
package com.vivo.xspace.common.data

import androidx.activity.result.ActivityResult
import androidx.lifecycle.Observer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResultCodeListener(private val continuation: Continuation<Int>) :
    Observer<ActivityResult> {
    override fun onChanged(result: ActivityResult) {
        continuation.resume(result.resultCode)
    }
}

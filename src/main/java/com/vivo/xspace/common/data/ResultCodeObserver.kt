/*
 * Resumes a suspended caller with an activity result's code and ignores its data. Only one
 * onChanged call is allowed per continuation.
 */
package com.vivo.xspace.common.data

import androidx.activity.result.ActivityResult
import androidx.lifecycle.Observer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResultCodeObserver(private val continuation: Continuation<Int>) :
    Observer<ActivityResult> {
    override fun onChanged(result: ActivityResult) {
        continuation.resume(result.resultCode)
    }
}

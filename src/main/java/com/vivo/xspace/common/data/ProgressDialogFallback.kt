/*
 * A manual way out when launching the progress dialog fails. If nothing has resumed the
 * continuation yet, it resumes with null, sets the shared flag and logs.
 */
package com.vivo.xspace.common.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import aidl.MoveProcessHandle
import vivo.util.VLog

internal class ProgressDialogFallback(
    private val isReturn: Ref.BooleanRef,
    private val continuation: Continuation<MoveProcessHandle?>
) : () -> Unit {
    override fun invoke() {
        // Checking and setting the flag first keeps a later listener from resuming the
        // continuation a second time.
        if (!isReturn.element) {
            isReturn.element = true
            continuation.resume(null)
            VLog.i("XSpaceMoveInOutService", "launchProgressDialog maybe happen exception, now manual return ")
        }
    }
}

/*
 * Handles the final result the progress dialog sends back. It resumes the waiting coroutine with
 * null unless something has already resumed it.
 */
package com.vivo.xspace.common.data

import android.os.Bundle
import android.os.RemoteCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import aidl.MoveProcessHandle

internal class ProgressResultListener(
    private val isReturn: Ref.BooleanRef,
    private val continuation: Continuation<MoveProcessHandle?>,
    private val actionOpCallback: RemoteCallback?
) : RemoteCallback.OnResultListener {
    override fun onResult(bundle: Bundle?) {
        if (!isReturn.element) {
            isReturn.element = true
            continuation.resume(null)
        }
        // The bundle is forwarded even when the continuation was already resumed, for example
        // after a handle arrived.
        actionOpCallback?.sendResult(bundle)
    }
}

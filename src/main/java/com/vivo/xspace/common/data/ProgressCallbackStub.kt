/*
 * A binder stub through which the progress dialog hands back process handles. The first handle
 * resumes the coroutine waiting for it. Later handles go to updateCallback if one is set, so the
 * caller can keep tracking the current handle.
 */
package com.vivo.xspace.common.data

import android.os.RemoteCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import aidl.MoveProcessController
import aidl.MoveProcessHandle

class ProgressCallbackStub(
    private val resumed: Ref.BooleanRef,
    private val continuation: Continuation<MoveProcessHandle?>,
    private val service: XSpaceMoveInOutService,
    private val updateCallback: ((MoveProcessHandle?) -> Unit)?,
    private val progressTitle: String,
    private val totalCount: Int,
    private val actionCallback: RemoteCallback?
) : MoveProcessController.Stub() {
    override fun onProcessHandle(processHandle: MoveProcessHandle?) {
        // The resumed flag guards the continuation because resuming it a second time would throw
        // IllegalStateException.
        if (!resumed.element) {
            resumed.element = true
            continuation.resume(processHandle)
        } else updateCallback?.invoke(processHandle)
    }
}

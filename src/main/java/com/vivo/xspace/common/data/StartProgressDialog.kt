/*
 * Launches the move progress dialog activity through the service's fallbackLauncher. It hands the
 * activity a title, a count, the progress stub's binder and a RemoteCallback. The dialog can then
 * send process handles and a final result back to the suspended caller.
 */
package com.vivo.xspace.common.data

import android.os.RemoteCallback
import com.vivo.xspace.ui.provide.MoveInOutProcessDialogActivity
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import aidl.MoveProcessHandle

internal fun XSpaceMoveInOutService.startProgressDialog(
    progressCallback: ProgressCallbackStub,
    isReturn: Ref.BooleanRef,
    continuation: Continuation<MoveProcessHandle?>,
    updateCallback: ((MoveProcessHandle?) -> Unit)?,
    progressTitle: String,
    totalCount: Int,
    actionCallback: RemoteCallback?
) {
    fallbackLauncher.launchWithRequestCode(
        MoveInOutProcessDialogActivity.createIntent(
            progressTitle,
            totalCount,
            progressCallback.asBinder(),
            host.intent.getStringExtra("key_x_space_unique_id") ?: "",
            RemoteCallback(
                ProgressResultListener(
                    isReturn,
                    continuation,
                    actionCallback
                )
            )
        )
    )
}

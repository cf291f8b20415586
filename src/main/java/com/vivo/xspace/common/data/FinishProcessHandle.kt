/*
 * Reports progress as 1 of 1 and then completes the handle held in the shared Ref. Each call has
 * its own try, so a throw from onUpdate still lets complete run.
 */
package com.vivo.xspace.common.data

import kotlin.jvm.internal.Ref
import aidl.MoveProcessHandle

internal fun finishProcessHandle(updateProcessHandle: Ref.ObjectRef<MoveProcessHandle?>) {
    try {
        updateProcessHandle.element?.onUpdate(1, 1, null)
    } catch (e: Throwable) {
    }
    try {
        updateProcessHandle.element?.complete()
    } catch (e: Throwable) {
    }
}

/*
 * A function object that writes whatever handle it receives, null included, into a shared Ref.
 * finishProcessHandle then acts on the newest handle.
 */
package com.vivo.xspace.common.data

import kotlin.jvm.internal.Ref
import aidl.MoveProcessHandle

internal class MoveProcessHandleSetter(
    private val updateProcessHandle: Ref.ObjectRef<MoveProcessHandle?>
) : (MoveProcessHandle?) -> Unit {
    override fun invoke(handle: MoveProcessHandle?) {
        updateProcessHandle.element = handle
    }
}

/*
 * Tells the remote move handle, if one is present, that the move process has started.
 */
package com.vivo.xspace.common.data

import aidl.MoveProcessHandle

class MoveProcessStartAction(
    private val remoteProcessCall: MoveProcessHandle?
): () -> Unit {
    override fun invoke() {
        remoteProcessCall?.start()
    }
}

/*
 * Calls start() on the remote move handle when invoked, and does nothing if the handle is null.
 */
package com.vivo.xspace.common.data

import aidl.MoveProcessHandle

class MoveStartAction(
    private val remoteProcessCall: MoveProcessHandle?,

) : () -> Unit {
    override fun invoke() {
        remoteProcessCall?.start()
    }

}

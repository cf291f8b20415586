/*
 * A no-argument function that does nothing when invoked and returns Unit.
 */
package com.vivo.xspace.common.data

internal object MoveFilesOutByPathNoOp : () -> Unit {
    override fun invoke() {
    }
}

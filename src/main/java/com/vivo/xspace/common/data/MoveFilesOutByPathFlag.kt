/*
 * A no-argument predicate that always returns false whenever it is invoked.
 */
package com.vivo.xspace.common.data

internal object MoveFilesOutByPathFlag : () -> Boolean {
    override fun invoke() = false
}

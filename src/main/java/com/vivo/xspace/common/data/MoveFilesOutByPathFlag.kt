package com.vivo.xspace.common.data

/**
 * Always returns false, like the { false } argument given to executeByGroup.
 */
private object MoveFilesOutByPathFlag : () -> Boolean {
    override fun invoke() = false
}

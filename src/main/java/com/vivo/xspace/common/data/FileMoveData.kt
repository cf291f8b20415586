package com.vivo.xspace.common.data

/**
 * Move-out progress unwraps fromPath and destPath with !!, so set both before it starts.
 */
data class FileMoveData(
    var fromPath: String? = null,
    var destPath: String? = null,
    var move_status: Boolean = false
)

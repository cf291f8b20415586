package com.vivo.xspace.common.data

/**
 * fromPath and destPath hold the paths of the file last reported; toTypePath picks one of them.
 */
data class FileMoveData(
    var fromPath: String? = null,
    var destPath: String? = null,
    var move_status: Boolean = false
) {
    /**
     * 按类别统计用的路径: 移动后的路径, 没有时取原路径
     */
    fun toTypePath() = listOf(destPath, fromPath).firstOrNull { !it.isNullOrEmpty() }
}

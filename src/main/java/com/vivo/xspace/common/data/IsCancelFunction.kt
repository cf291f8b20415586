/*
 * Wraps a Boolean lambda so callers can pass it as a cancel check.
 */
package com.vivo.xspace.common.data

/**
 * 是否终止拷贝的方法引用
 */
internal class IsCancelFunction(
    private val isCancel: () -> Boolean
) : () -> Boolean {

    override fun invoke(): Boolean {
        return isCancel()
    }
}

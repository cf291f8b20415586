package com.vivo.xspace.common.data.utils

/**
 * Adapts a Kotlin lambda to Runnable for the Handler post in postDelayedOnMain.
 */
internal class InvokeRunnable(private val call: () -> Unit) : Runnable {
    override fun run() {
        call()
    }
}

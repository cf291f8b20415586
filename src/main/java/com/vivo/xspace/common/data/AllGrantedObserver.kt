package com.vivo.xspace.common.data

import androidx.lifecycle.Observer
import com.vivo.xspace.common.data.utils.boxed
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting coroutine with -1 when every permission is granted, otherwise with 0.
 */
class AllGrantedObserver(
    private val continuation: Continuation<Int>
) : Observer<Map<String, Boolean>> {
    override fun onChanged(map: Map<String, Boolean>) {
        // An empty map counts as all granted.
        val isAllGranted = map.none { !it.value }
        if (isAllGranted) {
            continuation.resume((-1).boxed())
        } else {
            continuation.resume(0.boxed())
        }
    }
}

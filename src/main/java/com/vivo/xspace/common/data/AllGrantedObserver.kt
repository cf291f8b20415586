/*
 * Bridges a permission-result LiveData to a suspended caller by resuming its continuation with
 * RESULT_OK (-1) when every permission is granted, else RESULT_CANCELED (0).
 */
package com.vivo.xspace.common.data

import androidx.activity.result.ActivityResult
import androidx.lifecycle.Observer
import com.vivo.xspace.common.data.utils.createEmptyActivityResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AllGrantedObserver(
    private val continuation: Continuation<ActivityResult>
) : Observer<Map<String, Boolean>> {
    override fun onChanged(map: Map<String, Boolean>) {
        // An empty map counts as all granted.
        val isAllGranted = map.none { !it.value }
        if (isAllGranted) {
            continuation.resume(createEmptyActivityResult(-1))
        } else {
            continuation.resume(createEmptyActivityResult(0))
        }
    }
}

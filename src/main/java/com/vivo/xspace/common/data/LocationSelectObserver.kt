/*
 * Turns a location picker's activity result into a resumed continuation carrying the result code
 * and data. It then tells the service whether the selection succeeded and which type was chosen.
 */
package com.vivo.xspace.common.data

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.lifecycle.Observer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LocationSelectObserver(
    private val continuation: Continuation<Pair<Int, Intent?>>,
    private val service: XSpaceMoveInOutService,
    private val selectCode: Int
) : Observer<ActivityResult> {
    override fun onChanged(result: ActivityResult) {
        continuation.resume(Pair(result.resultCode, result.data))
        val isSuccess = result.resultCode == android.app.Activity.RESULT_OK
        service.handleLocationResult(
            isSuccess,
            result.data?.getIntExtra("location_select_type", -1) ?: -1
        )
    }
}

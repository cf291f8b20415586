/*
 * Drives one move-in/out notification through the notification service. showNotification must run
 * first: it stores the request id and extras and receives the key that sendResult and
 * updateProgress need. Until then, both of those return without effect. A cancel action sent back
 * through the RemoteCallback invokes the caller's cancel lambda.
 */
package com.vivo.xspace.common.data

import android.os.Bundle
import android.os.RemoteCallback

class MoveInOutNotifier {
    private var requestId: Int = 0
    private var extras: Bundle? = null
    private var notifyKey: String? = null
    private val notifier = XSpaceMoveInOutNotificationManager.getMoveInOutNotificationService()

    fun sendResult(
        result: Int, type: Int,
        resultTxt: String = this.extras?.getString("move_in_out_notify_result_txt") ?: "",
        fileTypes: IntArray,
        desFilePathList: List<String>,
        extras: Bundle? = this.extras,
    ) {
        val key = notifyKey ?: return
        // When extras is null, target is null and the file types and paths are not sent. Otherwise
        // they are written into that Bundle itself, which by default is the stored one.
        val target = extras?.apply {
            putIntArray("xspace_media_file_types", fileTypes)
            putStringArray("xspace_des_file_paths", desFilePathList.toTypedArray())
        }
        notifier.complete(key, result, type, resultTxt, target)
    }

    /**
     * The default progress text pairs type with the stored request id, e.g. type 2 and requestId 5
     * give "2/5".
     */
    fun updateProgress(
        type: Int,
        notifyTitle: String = this.extras?.getString("move_in_out_notify_title_txt") ?: "",
        progressTxt: String = "$type/$requestId",
        extras: Bundle? = this.extras
    ) {
        val key = notifyKey ?: return
        notifier.updateProgress(key, requestId, type, notifyTitle, progressTxt, extras)
    }

    fun showNotification(
        requestId: Int,
        moveType: Int,
        from: String,
        result: Int,
        notifyTitle: String,
        bundle: Bundle?,
        cancel: (Boolean) -> Unit,
    ) {
        this.requestId = requestId
        extras = bundle
        val progressTxt = "$moveType/$requestId"

        // A copy is used, so the callback entry is not added to the stored extras.
        val actionBundle = Bundle(bundle).apply {
            putParcelable("actionOp", RemoteCallback(CancelResultListener(cancel)))
        }
        this.notifyKey = notifier.start(
            requestId, moveType,
            notifyTitle, progressTxt, from,
            1, result, actionBundle
        )
    }

    private class CancelResultListener(private val cancel: (Boolean) -> Unit) : RemoteCallback.OnResultListener {
        override fun onResult(result: Bundle?) {
            val actionOp = result?.getString("actionOp")
            result?.getString("notifyKey")
            // Only an actionOp of "cancel" triggers the lambda, always with true; other results
            // are ignored.
            if ("cancel" == actionOp) {
                cancel(true)
            }
        }
    }
}

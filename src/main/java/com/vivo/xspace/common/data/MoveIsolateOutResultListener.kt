/*
 * Receives the result actions sent by the progress dialog while files move out of the isolated
 * space, and forwards them to the owning MoveIsolateOutJob's cancel action, dialog and notifier.
 */
package com.vivo.xspace.common.data

import android.os.Bundle
import android.os.RemoteCallback
import vivo.util.VLog

/**
 * 分身空间传出拷贝的监听类
 */
internal class MoveIsolateOutResultListener(
    private val handler: MoveIsolateOutJob
) : RemoteCallback.OnResultListener {


    override fun onResult(bundle: Bundle?) {
        when (bundle?.getString("actionOp")) {
            "cancel" -> {
                // Delegates to the job's cancel action rather than handling cancellation here.
                handler.cancelFunc.invoke()
            }
            "dismiss" -> {
                handler.service.host.dismissProcessDialog()
                // As in the move-in callback, only a "23" source continues as a notification,
                // sized by the media id count.
                if (handler.sourceFrom == "23") {
                    val currentIndex = bundle?.getInt("currentIndex", 0) ?: 0
                    handler.service.notifier.showNotification(
                        handler.mediaIdList.size,
                        currentIndex,
                        handler.sourceFrom,
                        0,
                        handler.service.notifyTitleText(),
                        handler.service.host.intent.extras
                    ) { isCanceled ->
                        handler.service.processingState.postValue(isCanceled)
                    }
                }
            }
            "complete" -> {
                VLog.i("XSpaceMoveInOutService", "move out complete")
            }
        }
        VLog.i(
            "XSpaceMoveInOutService",
            "Process dialog finishType:${bundle?.getString("actionOp")}"
        )
    }
}

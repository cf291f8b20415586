/*
 * Shows the move-in/out progress dialog as its own activity, which is started with the intent that
 * createIntent builds. On create, the activity registers itself in
 * XSpaceMoveInOutService.processDialogs under the task's unique id and sets a default result. Once
 * idle, it shows either a loading dialog or a progress dialog, depending on the total count. A
 * close-system-dialogs receiver forwards home-key presses to the dialog's key listener. On
 * destroy, the activity reports cancel, complete or dismiss through the caller's RemoteCallback,
 * unregisters the receiver and removes itself from the map.
 */
package com.vivo.xspace.ui.provide

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteCallback

import androidx.activity.ComponentActivity

import com.vivo.xspace.XSpaceApp
import com.vivo.xspace.common.data.XSpaceMoveInOutService
import com.vivo.xspace.common.data.utils.runOnIdle

import java.lang.ref.WeakReference

import vivo.util.VLog

class MoveInOutProcessDialogActivity : ComponentActivity() {

    private var processDialog: MoveInOutProcessDialog? = null
    /**
     * The lambda reads processDialog each time a broadcast arrives, so it sees the dialog created
     * later in runOnIdle and gets null before then.
     */
    private val keyCodeWatcherReceiver = XSpaceKeyCodeWatcherReceiver { processDialog }
    /**
     * onDestroy runs even after the early return in onCreate, which skips registration, so this
     * flag keeps unregisterReceiver from being called for a receiver that was never registered.
     */
    private var receiverRegistered = false

    companion object {
        private const val KEY_DIALOG_TITLE = "key_dialog_title"
        private const val KEY_TOTAL_COUNT = "key_total_count"
        private const val EXTRA = "extra"
        private const val GET_UPDATE_MOVE_PROCESS_HANDLE = "get_update_move_process_handle"
        private const val KEY_X_SPACE_UNIQUE_ID = "key_x_space_unique_id"
        private const val KEY_ACTION_OP_CALLBACK = "key_action_op_callback"
        private const val KEY_FINISH_TYPE = "finish_type"
        fun createIntent(
            dialogTitle: String,
            totalCount: Int,
            getUpdateMoveProcessHandle: IBinder,
            uniqueTaskId: String,
            actionOpCallback: RemoteCallback?
        ): Intent {
            return Intent(
                XSpaceApp.getAppContext(),
                MoveInOutProcessDialogActivity::class.java
            ).apply {
                putExtra(KEY_DIALOG_TITLE, dialogTitle)
                putExtra(KEY_TOTAL_COUNT, totalCount)
                putExtra(KEY_X_SPACE_UNIQUE_ID, uniqueTaskId)
                putExtra(KEY_ACTION_OP_CALLBACK, actionOpCallback)
                // The binder is nested in a Bundle under EXTRA, so a reader must fetch EXTRA first
                // and then GET_UPDATE_MOVE_PROCESS_HANDLE from it.
                val extra = Bundle()
                extra.putBinder(GET_UPDATE_MOVE_PROCESS_HANDLE, getUpdateMoveProcessHandle)
                putExtra(EXTRA, extra)
            }
        }

    }

    @SuppressLint("SetTextI18n", "UnspecifiedRegisterReceiverFlag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id falls back to the empty-string key; onDestroy uses the same fallback, so
        // the removal always matches this entry.
        XSpaceMoveInOutService.processDialogs[intent.getStringExtra(KEY_X_SPACE_UNIQUE_ID) ?: ""] =
            WeakReference(this)
        // This default reason and RESULT_OK stand for any finish path that does not set its own
        // reason.
        intent.putExtra(KEY_FINISH_TYPE, "unknown")
        setResult(RESULT_OK, intent)
        // "hasShow" is written only in onSaveInstanceState, so true here means the activity is
        // being recreated; no dialog is rebuilt and it finishes as cancelled.
        if (savedInstanceState?.getBoolean("hasShow") == true) {
            // Activity被销毁重建，这里直接移除
            intent.putExtra(KEY_FINISH_TYPE, "process page restore from background")
            setResult(RESULT_CANCELED, intent)
            finish()
            return
        }
        // Dialog creation is deferred, so processDialog stays null until this block runs; a
        // destroy before that point reports "dismiss".
        runOnIdle {
            val totalCount = intent.getIntExtra(KEY_TOTAL_COUNT, 0)
            // A missing count extra defaults to 0 and lands here, so the activity finishes
            // cancelled.
            if (totalCount <= 0) {
                intent.putExtra(KEY_FINISH_TYPE, "total_count <= 0")
                setResult(RESULT_CANCELED, intent)
                finish()
                VLog.wtf(
                    "XSpaceMoveInOutService",
                    "MoveInOutProcessDialogActivity now start finish because of totalCount <= 0"
                )
                return@runOnIdle
            }
            // For example, totalCount 1 shows the loading dialog and totalCount 5 shows the
            // progress dialog.
            if (totalCount == 1) {
                processDialog = MoveInOutProcessDialog()
                processDialog?.showMoveInOutLoadingDialog(this@MoveInOutProcessDialogActivity)
            } else {
                processDialog = MoveInOutProcessDialog()
                processDialog?.showMoveInOutProcessDialog(this@MoveInOutProcessDialogActivity)
            }
        }
        registerReceiver(
            keyCodeWatcherReceiver,
            IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS")
        )
        receiverRegistered = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The branch order means a cancel request wins even when progress is also done; any throw
        // from sendResult is swallowed, so the unregister and map removal below still run.
        intent.getParcelableExtra<RemoteCallback>(KEY_ACTION_OP_CALLBACK)?.let {
            try {
                val bundle = Bundle()
                bundle.putString(
                    "actionOp", when {
                        processDialog?.isCancelRequested == true -> "cancel"
                        processDialog?.isProgressDone == true -> "complete"
                        else -> "dismiss"
                    }
                )
                it.sendResult(bundle)
            } catch (e: Throwable) {
            }
        }
        if (receiverRegistered) {
            unregisterReceiver(keyCodeWatcherReceiver)
        }
        XSpaceMoveInOutService.processDialogs
            .remove(intent.getStringExtra(KEY_X_SPACE_UNIQUE_ID) ?: "")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("hasShow", true)
    }

    /**
     * Describe: 按键广播
     */
    class XSpaceKeyCodeWatcherReceiver(private val processDialog: () -> MoveInOutProcessDialog?) :
        BroadcastReceiver() {
        companion object {
            private const val SYSTEM_DIALOG_REASON_KEY = "reason"
            private const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
        }

        /**
         * Only close-system-dialogs broadcasts with reason "homekey" reach the dialog, and the
         * same string is passed on so that it passes HomeKeyDismissListener's check.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                if (SYSTEM_DIALOG_REASON_HOME_KEY == intent.getStringExtra(
                        SYSTEM_DIALOG_REASON_KEY
                    )
                ) {
                    val dialog = processDialog()
                    dialog?.keyListener?.dispatchHomeKey(SYSTEM_DIALOG_REASON_HOME_KEY)
                }
            }
        }
    }
}

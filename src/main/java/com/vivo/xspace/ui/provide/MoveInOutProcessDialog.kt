/*
 * Shows a dialog that follows a move-in or move-out operation run by a remote process over Binder,
 * then finishes the hosting activity with a result that says how it ended. Each show method builds
 * its dialog inside a lifecycle coroutine and installs a Back/Home key listener. It then registers
 * a MoveProcessHandle with the MoveProcessController binder carried in the intent's "extra"
 * bundle, and the remote side drives it through start, onUpdate and complete. Every exit path
 * writes "finish_type" into the launching intent before setResult and finish, so the caller can
 * tell completion, cancel and key dismissal apart.
 */
package com.vivo.xspace.ui.provide

import aidl.MoveProcessController
import aidl.MoveProcessHandle
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.RemoteException
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.torviria.widget.components.progress.VProgressBar
import com.torviria.widget.dialog.k_2
import com.torviria.widget.dialog.l_2
import com.torviria.widget.dialog.n_2
import com.vivo.xspace.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.compat.util.ReflectionUtils
import vivo.util.VLog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Each show method replaces keyListener with a new listener, so a value passed to the constructor
 * is overwritten once a dialog is shown.
 */
class MoveInOutProcessDialog(var keyListener: HomeKeyDismissListener? = null) {
    /**
     * Only the progress dialog's cancel button sets this flag.
     */
    var isCancelRequested = false
    /**
     * Set when a progress update reports current equal to total.
     */
    var isProgressDone = false
    /**
     * Last current value from the progress dialog's updates, returned as "currentIndex" when Back
     * or Home closes that dialog.
     */
    var progressCurrent = 0

    companion object

    /**
     * When needWaitForSubview is true, complete waits until an update has reported the end, then
     * pauses 200 ms before callbackComplete, so the final count can be shown before the dialog
     * closes.
     */
    private fun returnMoveInOutUpdateProcessHandle(
        intent: Intent,
        activity: ComponentActivity,
        callbackStart: () -> Unit,
        callbackProcess: (total: Int, current: Int, extra: Bundle?) -> Unit,
        callbackComplete: () -> Unit,
        needWaitForSubview: Boolean
    ) {

        val extra = intent.getBundleExtra("extra")

        // This is null when either the "extra" bundle or the binder under this key is missing.
        val processHandle =
            extra?.getBinder("get_update_move_process_handle")

        try {
            // Binder callbacks can arrive off the main thread, so complete and onUpdate move their
            // work onto Main through lifecycleScope. A RemoteException from registering is only
            // logged.
            MoveProcessController.Stub.asInterface(processHandle)?.onProcessHandle(object :
                MoveProcessHandle.Stub() {
                // Becomes true once an update shows total equal to current or carries isCancel set
                // to true, and awaitResult suspends on it.
                val moveDataResultInfo =
                    MutableLiveData<Boolean>()

                override fun complete() {
                    // The order is: optional wait, then callbackComplete, then a 300 ms pause,
                    // then RESULT_OK with "from_complete". Because this runs in lifecycleScope,
                    // the activity's destruction cancels it.
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        if (needWaitForSubview) {
                            awaitResult()
                            delay(200)
                        }
                        callbackComplete()
                        delay(300)
                        intent.putExtra("finish_type", "from_complete")
                       activity.setResult(Activity.RESULT_OK, intent)
                        activity.finish()
                    }
                }

                override fun start() {
                    // Runs callbackStart on the calling binder thread, not on Main. Both callers
                    // pass an empty lambda.
                    callbackStart()
                }

                override fun onUpdate(total: Int, current: Int, extra: Bundle?) {
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        callbackProcess(total, current, extra)
                        // For example, total 10 and current 10 posts true. postValue delivers the
                        // value later on the main thread.
                        if (total == current) {
                            moveDataResultInfo.postValue(true)
                        } else if (extra != null && extra.getBoolean("isCancel")) {
                            moveDataResultInfo.postValue(true)
                        }
                    }
                }

                // This resumes at once if the value is already true. Otherwise it observes with
                // the activity as lifecycle owner and resumes with the first value delivered.
                private suspend fun awaitResult(): Boolean? =
                    suspendCoroutine { continuation ->
                        if (moveDataResultInfo.value == true) {
                            continuation.resume(true)
                        } else {
                            moveDataResultInfo.observe(
                                activity,
                                Observer<Boolean> { result ->
                                    continuation.resume(result)
                                })
                        }
                    }
            })
        } catch (e: RemoteException) {
            VLog.e("MoveInOutProcessDialog", e.message, e)
        }
    }

   fun showMoveInOutLoadingDialog(act: ComponentActivity) {
        n_2.q(true)

        act.lifecycleScope.launch {
            // This stays null until the built dialog is assigned. The key listener and the
            // complete callback read it through lambdas, so they see the dialog once it exists.
            var dialog: k_2? = null
            val lBuilder = l_2(act, -1)
            val intent = act.intent
            keyListener =
                object : HomeKeyDismissListener({ dialog }) {
                    override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
                        // Back or Home dismisses the dialog, then after 300 ms finishes with
                        // RESULT_OK, "back_key_click" and currentIndex 0, because this dialog
                        // tracks no count. Returning true consumes the key.
                        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                            dialogInterface?.dismiss()
                            act.lifecycleScope.launch {
                                delay(300)
                                intent.putExtra("finish_type", "back_key_click")
                                intent.putExtra("currentIndex", 0)
                                act.setResult(Activity.RESULT_OK, intent)
                                act.finish()
                            }
                            true
                        } else {
                            false
                        }
                    }
                }
            lBuilder.Y(keyListener)

            lBuilder.P(false)
            // needWaitForSubview is false, so complete dismisses this dialog without waiting for a
            // final update.
            returnMoveInOutUpdateProcessHandle(intent, act, {

            }, { total: Int, current: Int, _: Bundle? ->
                // 进度回调
                if (total == current) {
                    isProgressDone = true
                }
            }, {
                dialog?.dismiss()
            }, false)

            lBuilder.m0(intent.getStringExtra("key_dialog_title"))
            val vDialog = lBuilder.a()
            // The dialog is stored before show() so that callbacks arriving from then on can
            // dismiss it.
            dialog = vDialog
            vDialog.show()
            VLog.i("XSpaceMoveInOutService", "showMoveInOutLoadingDialog is starting show")
        }
    }

    fun showMoveInOutProcessDialog(act: ComponentActivity) {
        n_2.q(true)

        act.lifecycleScope.launch {
            var dialog: k_2? = null
            var pbProcess: VProgressBar? = null
            val lBuilder = l_2(act, -2)

            lBuilder.o0()
            val intent = act.intent
            val dialogTitle = intent.getStringExtra("key_dialog_title")
            // This defaults to 0 when the extra is absent. The counter starts as, for example,
            // "0/5" for five items.
            val itemCount = intent.getIntExtra("key_total_count", 0)

            lBuilder.z(dialogTitle)
            // Cancel dismisses the dialog and sets the flag. After 300 ms it finishes with
            // RESULT_CANCELED and "cancel_btn_click".
            lBuilder.X(
                R.string.xos_public_cancle,
                DialogInterface.OnClickListener { dialog2: DialogInterface, _: Int ->
                    dialog2.dismiss()
                    isCancelRequested = true
                    act.lifecycleScope.launch {

                        delay(300)
                        intent.putExtra("finish_type", "cancel_btn_click")
                        act.setResult(Activity.RESULT_CANCELED, intent)
                        act.finish()
                    }
                })
            keyListener =
                object : HomeKeyDismissListener({ dialog }) {
                    override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
                        // This matches the loading dialog's key handling but reports
                        // progressCurrent as currentIndex.
                        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                            dialogInterface?.dismiss()
                            act.lifecycleScope.launch {
                                delay(300)
                                intent.putExtra("finish_type", "back_key_click")
                                intent.putExtra("currentIndex", progressCurrent)
                                act.setResult(Activity.RESULT_OK, intent)
                                act.finish()
                            }
                            return true
                        }
                        return false
                    }
                }
            lBuilder.Y(keyListener)
            val messageView = lBuilder.e()
            messageView.text = "0/$itemCount"
            val contentView = lBuilder.d()
            contentView.setText("")
            returnMoveInOutUpdateProcessHandle(intent, act, {

            }, { total: Int, current: Int, _: Bundle? ->
                // 进度回调
                progressCurrent = current
                // For example, current 3 of total 8 gives 37.5, which is truncated to 37. Until
                // pbProcess is assigned below, updates only change the counter text to
                // "current/total".
                val processProgress = (current.toFloat() / total.toFloat()) * 100
                pbProcess?.setProgress(processProgress.toInt(), true)
                lBuilder.e().text = StringBuilder().apply {
                    append(current)
                    append("/")
                    append(total)
                }.toString()

                if (total == current) {
                    isProgressDone = true
                }
            }, {
                dialog?.dismiss()
            }, true)

            val progressView = lBuilder.g()
            // pbProcess is set only when the view is a VProgressBar. Otherwise it stays null and
            // the ?. calls below are skipped.
            if (progressView is VProgressBar) {
                pbProcess = progressView
            }

            ReflectionUtils.setViewNightMode(pbProcess, 0)
            pbProcess?.setProgress(0, false)
            pbProcess?.setFollowSystemColor(true)
            // The drawable uses the same transient bar color that the cancel button's text gets
            // below.
            pbProcess?.setProgressDrawableAlternative(
                0,
                act.getColor(R.color._basic_primary_color_bg),
                act.getColor(R.color._basic_primary_color_transient_bar)
            )
            lBuilder.P(false)
            val vDialog = lBuilder.p0()
            dialog = vDialog

            // cancel按钮的颜色调整
            val button = vDialog.c(DialogInterface.BUTTON_NEUTRAL)
            button?.let {
                it.setTextColor(
                    act.getColor(R.color._basic_primary_color_transient_bar)
                )
                it.setFollowColor(true)
            }

            VLog.i("XSpaceMoveInOutService", "moveInOrOutProcessDialog is starting show")
        }
    }
}

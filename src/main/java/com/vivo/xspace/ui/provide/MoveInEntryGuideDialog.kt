/*
 * Shows the move-in entry guide dialog over a caller activity and turns the user's choice into
 * that activity's result. showEntryGuideDialog works inside the activity's lifecycleScope. It
 * inflates GuideDialogBinding and picks one of eight Lottie files by OS check, night mode and
 * layout direction. It loops that animation and wires three exits: the back key and the
 * cancel-string button set RESULT_CANCELED, and the x_move_entry_guide_dialog_btn button sets
 * RESULT_OK. Each exit dismisses the dialog first, then sets the result and finishes the activity
 * after 300 ms.
 */
package com.vivo.xspace.ui.provide

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieDrawable
import com.torviria.widget.dialog.l_2
import com.torviria.widget.dialog.n_2
import com.vivo.xspace.R
import ui.dialog.binding.GuideDialogBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.compat.util.EnvironmentUtils
import app.compat.util.UiUtils
import vivo.util.VLog
import java.util.Locale

class MoveInEntryGuideDialog {

    fun showEntryGuideDialog(act: ComponentActivity) {
        n_2.q(true)
        // Launching in lifecycleScope ties this block and the delayed finish calls below to the
        // activity, so they are cancelled if it is destroyed.
        act.lifecycleScope.launch {
            val builder: l_2 = l_2(act, -2)
            builder.y(R.string.move_in_entry_guide_title)
            val dialogBinding = GuideDialogBinding.inflate(LayoutInflater.from(act))
            val gif = dialogBinding.guideGif
            // Pick the guide animation by OS style, night mode and layout direction
            if (EnvironmentUtils.isFtRom141Plus) {
                if (!UiUtils.isNightModeUsed(act)) {
                    // Every direction other than RTL takes the plain file; for example, an Arabic
                    // default locale resolves to RTL and selects the _rtl_ variant.
                    gif.setAnimation(if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_RTL) {
                        "lottie/os41_left_slide_introduce_new.json"
                    } else {
                        "lottie/os41_left_slide_introduce_rtl_new.json"
                    })
                } else {
                    gif.setAnimation(if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_RTL) {
                        "lottie/os41_left_slide_introduce_black.json"
                    } else {
                        "lottie/os41_left_slide_introduce_rtl_black.json"
                    })
                }
            } else {
                if (!UiUtils.isNightModeUsed(act)) {
                    gif.setAnimation(if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_RTL) {
                        "lottie/left_slide_introduce_new.json"
                    } else {
                        "lottie/left_slide_introduce_rtl_new.json"
                    })
                } else {
                    gif.setAnimation(if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_RTL) {
                        "lottie/left_slide_introduce_black.json"
                    } else {
                        "lottie/left_slide_introduce_rtl_black.json"
                    })
                }
            }
            UiUtils.disableNightMode(gif)
            // Stops any running playback and drops old listeners before restarting. INFINITE with
            // REVERSE then plays forward and backward endlessly.
            gif.cancelAnimation()
            gif.removeAllAnimatorListeners()
            gif.repeatCount = LottieDrawable.INFINITE
            gif.repeatMode = LottieDrawable.REVERSE
            gif.playAnimation()
            // Returning true consumes only the back key, so default back handling does not run;
            // every other key returns false and passes through. Back ends with the same
            // RESULT_CANCELED as the cancel button.
            builder.Y(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog?.dismiss()
                    act.lifecycleScope.launch {
                        // The result and finish come 300 ms after dismiss, not at once. If the
                        // activity is destroyed within that wait, the coroutine is cancelled and
                        // neither runs.
                        delay(300L)
                        act.setResult(Activity.RESULT_CANCELED)
                        act.finish()
                    }
                    true
                } else {
                    false
                }
            })
            builder.j0(dialogBinding.root)
            builder.k0(R.string.x_move_entry_guide_dialog_title)
            builder.u(R.string.x_move_entry_guide_dialog_btn,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    act.lifecycleScope.launch {
                        delay(300L)
                        act.setResult(Activity.RESULT_OK)
                        act.finish()
                    }
                })
            builder.X(com.torviria.core.R.string.torviria_vdialog_cancel_rom14_0,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    act.lifecycleScope.launch {
                        delay(300L)
                        act.setResult(Activity.RESULT_CANCELED)
                        act.finish()
                    }
                })
            builder.P(false)
            builder.p0()
            VLog.i(TAG, "moveInEntryGuideDialog is starting show")
        }
    }

    companion object {
        /**
         * Log lines from this dialog appear under XSpaceMoveInOutService, not under the class
         * name.
         */
        private const val TAG = "XSpaceMoveInOutService"
    }
}

/*
 * Builds and shows a dialog for MoveInCloudSyncDialogActivity from its intent extras and turns the
 * user's choice into the activity's result. The commit button finishes with RESULT_OK; the second
 * button and the back key finish with RESULT_CANCELED. Each path dismisses the dialog first and
 * finishes the activity 300 ms later in lifecycleScope. That delayed step is dropped if the
 * activity is destroyed before it runs.
 */
package com.vivo.xspace.ui.provide

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import androidx.lifecycle.lifecycleScope
import com.torviria.core.utils.VStringUtils
import com.torviria.widget.dialog.l_2
import com.torviria.widget.dialog.n_2
import com.vivo.xspace.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vivo.util.VLog

class MoveInCloudSyncDialog {

    fun showCloudSyncDialog(act: MoveInCloudSyncDialogActivity) {
        n_2.q(true)
        // lifecycleScope runs this on the main thread and cancels it when the activity is
        // destroyed.
        act.lifecycleScope.launch {
            val intent: Intent = act.intent
            val cloudSyncDialog: l_2 = l_2(act, -3)

            cloudSyncDialog.z(intent.getStringExtra("key_dialog_title"))
            cloudSyncDialog.p(intent.getStringExtra("key_dialog_description"))

            val stringExtra: String? = intent.getStringExtra("key_dialog_btn_commit")
            // When VStringUtils finds the commit extra empty, the label falls back to
            // R.string.vigour_dialog_positive.
            cloudSyncDialog.v(
                if (VStringUtils.isEmpty(stringExtra)) act.getString(R.string.vigour_dialog_positive) else stringExtra,
                DialogInterface.OnClickListener { dialog, i ->
                    dialog.dismiss()
                    act.lifecycleScope.launch {
                        delay(300L)
                        act.setResult(Activity.RESULT_OK)
                        act.finish()
                    }
                }
            )
            cloudSyncDialog.r(
                R.string.remind_next_time,
                DialogInterface.OnClickListener { dialog, i ->
                    dialog.dismiss()
                    act.lifecycleScope.launch {
                        delay(300L)
                        act.setResult(Activity.RESULT_CANCELED)
                        act.finish()
                    }
                }
            )
            cloudSyncDialog.Y(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog?.dismiss()
                    act.lifecycleScope.launch {
                        delay(300L)
                        act.setResult(Activity.RESULT_CANCELED)
                        act.finish()
                    }
                    // Returning true consumes the back key; any other key returns false and keeps
                    // its default handling.
                    true
                } else {
                    false
                }
            })

            cloudSyncDialog.P(false)
            cloudSyncDialog.p0()
            VLog.i(
                "XSpaceMoveInOutService",
                "moveInCloudSyncDialog is starting show"
            )
        }
    }

}

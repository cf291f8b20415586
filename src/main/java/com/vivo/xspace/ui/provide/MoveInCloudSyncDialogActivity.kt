/*
 * Shows the cloud-sync dialog from a bare activity. On first creation, onCreate calls
 * showCloudSyncDialog inside runOnIdle. onSaveInstanceState always writes hasShow, so a recreated
 * instance finishes at once instead of showing the dialog a second time.
 */
package com.vivo.xspace.ui.provide

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.vivo.xspace.XSpaceApp
import com.vivo.xspace.common.data.utils.runOnIdle

class MoveInCloudSyncDialogActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first launch savedInstanceState is null, so the ?. call yields null, which is not
        // true, and the dialog path runs.
        if (savedInstanceState?.getBoolean("hasShow") == true) {
            finish()
        } else {
            runOnIdle {
                MoveInCloudSyncDialog().showCloudSyncDialog(this@MoveInCloudSyncDialogActivity)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("hasShow", true)
    }

    companion object {
        fun createIntent(
            dialogTitle: String,
            dialogDescription: String,
            commitBtnTxt: String
        ): Intent = Intent(XSpaceApp.getAppContext(), MoveInCloudSyncDialogActivity::class.java).apply {
            // The keys are plain literals here, so any reader of these extras must use exactly the
            // same strings.
            putExtra("key_dialog_title", dialogTitle)
            putExtra("key_dialog_description", dialogDescription)
            putExtra("key_dialog_btn_commit", commitBtnTxt)
        }
    }
}

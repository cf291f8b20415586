/*
 * Hosts MoveInEntryGuideDialog in its own activity, which the dialog itself finishes with
 * RESULT_OK or RESULT_CANCELED. The hasShow flag saved in onSaveInstanceState makes a recreated
 * instance finish at once rather than run showEntryGuideDialog again. createIntent adds no extras.
 */
package com.vivo.xspace.ui.provide

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.vivo.xspace.XSpaceApp
import com.vivo.xspace.common.data.utils.runOnIdle

class MoveInEntryGuideDialogActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState?.getBoolean("hasShow") == true) {
            finish()
        } else {
            runOnIdle {
                MoveInEntryGuideDialog().showEntryGuideDialog(this@MoveInEntryGuideDialogActivity)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("hasShow", true)
    }

    companion object {
        fun createIntent(): Intent =
            Intent(XSpaceApp.getAppContext(), MoveInEntryGuideDialogActivity::class.java)
    }
}

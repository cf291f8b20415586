/*
 * Follows the same pattern for MoveInLocationSelectDialog: on first creation onCreate shows it
 * through runOnIdle, and the hasShow flag written by onSaveInstanceState makes a recreated
 * instance finish without showing it again. Unlike the entry guide, this dialog receives the
 * activity in its constructor.
 */
package com.vivo.xspace.ui.provide

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.vivo.xspace.XSpaceApp
import com.vivo.xspace.common.data.utils.runOnIdle

class MoveInLocationSelectDialogActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState?.getBoolean("hasShow") == true) {
            finish()
        } else {
            runOnIdle {
                MoveInLocationSelectDialog(this@MoveInLocationSelectDialogActivity).showMoveInLocationSelectDialog()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("hasShow", true)
    }

    companion object {
        fun createIntent(): Intent =
            Intent(XSpaceApp.getAppContext(), MoveInLocationSelectDialogActivity::class.java)
    }
}

/*
 * Converts a "homekey" reason string into a synthetic home-key down event for this listener's own
 * onKey, fetching the dialog lazily at that moment.
 */
package com.vivo.xspace.ui.provide

import android.content.DialogInterface
import android.view.KeyEvent

import com.torviria.widget.dialog.k_2

abstract class HomeKeyDismissListener(private val getDialog: () -> k_2?) :
    DialogInterface.OnKeyListener {
    /**
     * Any other key string is ignored, and the dialog passed to onKey may be null when the
     * supplier has none yet.
     */
    fun dispatchHomeKey(key: String) {
        if ("homekey" == key) {
            val dialog = getDialog()
            onKey(dialog, KeyEvent.KEYCODE_HOME, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME))
        }
    }
}

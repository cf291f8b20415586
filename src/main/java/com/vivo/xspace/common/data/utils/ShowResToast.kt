/*
 * Wraps a string resource id as a lambda that shows it as a short toast.
 */
package com.vivo.xspace.common.data.utils

import android.widget.Toast
import com.vivo.xspace.XSpaceApp

private class ShowResToast(private val resId: Int) : () -> Unit {
    override fun invoke() {
        Toast.makeText(XSpaceApp.getAppContext(), resId, Toast.LENGTH_SHORT).show()
    }
}
